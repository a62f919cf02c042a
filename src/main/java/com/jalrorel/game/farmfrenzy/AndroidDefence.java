/*
 * Runs a licence-activation gate for the game and reports the outcome by writing a signed number
 * into a shared Hashtable under the activateURLRes key. init reads ids from the table and picks a
 * check type, then activateURL either accepts an encrypted activation file already on the device
 * or runs the chosen check. The hero check posts the build id over HTTP and compares a CRC32
 * answer. The store check starts a background run() thread and a LicenseChecker whose callback
 * sets the volatile license_check_result. On failure without a network connection, a blocking
 * dialog is shown and the app is destroyed.
 */
package com.jalrorel.game.farmfrenzy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Instances exist only to serve as the Runnable for the store check's watcher thread; all other
 * state and methods are static and shared across threads.
 */
public class AndroidDefence implements Runnable, AndroidDefenceFlag {
    
    // You must use the public key belonging to your publisher account
private static final String BASE64_PUBLIC_KEY = ""; 

    private static final int DEFTYPE_HERO=0;
    private static final int DEFTYPE_AMARKET=1;
    private static final int DEFTYPE_NONE=-1;
    
    
    private static final int MSG_EXIT = 0;
    private static final byte[][] defParams = {};
    
    private static final byte[] cipherName = {};
    private static final byte[] AM_FIRST_START_KEY = {};
    private static int defType=DEFTYPE_NONE;
    public static Hashtable htHashtable=null;
    public static final Random rand = new Random(System.currentTimeMillis());
    public static byte[] activateURLRes = {};
    private static final byte[] buildIdFName = {};
    private static final byte[] SALT = {};

    private static final Object LICENSE_CHECK_RESULT_NONE = new Object();
    private static final Object LICENSE_CHECK_RESULT_ALLOW = new Object();
    private static final Object LICENSE_CHECK_RESULT_DONTALLOW = new Object();
    private static final Object LICENSE_CHECK_RESULT_ERROR = new Object();
    /**
     * Holds one of the four sentinel objects, compared by identity; the licence callback writes it
     * and activateURL and run() poll it, so it must stay volatile.
     */
    private static volatile Object license_check_result = LICENSE_CHECK_RESULT_NONE;

    private static LicenseChecker mChecker = null;

    private static boolean bAmarketActivateURL = false;
    //default amarket coefficient
    private static int iAmarketDefTime = farmSim.getRandomDelay() / 2;
    //coefficient for dispersion of registration failure
    private static int iAmarketDefCoef = farmSim.getRandomDelay() * 2;
    private static boolean bFirst = false;
    
    private static final byte[] www_google_com = {};
    private static final byte[] jalrorel_com_ping = {};
    private static final byte[] need_inet_connection = {};
    private static final byte[] need_inet_connection_ru = {};
    private static final byte[] need_setting_account = {};
    private static final byte[] warning = {};
    private static final byte[] warning_ru = {};
    private static final byte[] OK = new byte[]{79, 75};

    /**
     * Cached result of the last connectivity probe, holding one of the ICIO_ values; ICIO_NONE
     * means no probe has been cached yet.
     */
    private static byte inetConnectionIsOnCache = 0;
    
    private static final byte ICIO_NONE = 0, ICIO_ON = 1, ICIO_OFF = 2;
    private static volatile boolean bMessageBoxWait = false;//please, wait
    private static volatile AlertDialog adMessageBox = null;
    private static volatile Handler handlerMessageBox = null;
    private static volatile Object oSynch = new Object();

    private static int productId = 1234;
    private static int portId = 13766;
    private static int gameId = 321;
    
    private static boolean bRussianLang=false;
    
    final static int timeDelay = 297987;
    final static int timeMinimumDelay = 199876;
    
    static byte[] str_bdContentTypeName = {};
    static byte[] str_beContentTypeValue = {};
    static byte[] str_disableActivate = {};
    
    private static String RES_ALLOW = "0";
    private static String RES_DONT_ALLOW = "1";
    private static String RES_ERROR = "2 ";

    private static final int PROTO_AMARKET_NAME = 0;
    private static final int PROTO_VERSION = 0;

    private String str_need_inet_connection = new String(need_inet_connection);
    private String str_warning = new String(warning);
    private String str_OK = new String(OK);
    private String str_need_setting_account = new String(need_setting_account);

    /**
     * Parse failures or missing keys are swallowed, so any id parsed before the failure keeps its
     * new value and the later ones keep their defaults.
     */
    public static void init(Hashtable hash, String property,int xorp) {
        try {
            productId = Integer.parseInt((String) hash.get("PROD_ID"));
            portId = Integer.parseInt((String) hash.get("PORT_ID"));
            gameId = Integer.parseInt((String) hash.get("gameID"));
            
            bRussianLang=(new String(new byte[]{114,117})).equals((String)hash.get("langID"));
            
            // Both ids feed later key and file-name derivation, so init must run before
            // activateURL or needDialog.
            animal.uniqId = getDeviceId();
            animal.buildId = getBuildID();


            
            String strDefType=(String)hash.get(property);
            // The property value is hex-decoded with xorp, and its position among defParams picks
            // the matching entry of defTypes; with no match defType stays DEFTYPE_NONE.
            String strDefType1=new String(StringManager.hexToBytes(strDefType ,xorp, false));
            int[] defTypes={DEFTYPE_HERO,DEFTYPE_AMARKET};
            for(int i=0;i<defParams.length;i++)
                if(strDefType1.equals(new String(defParams[i]))){
                    defType=defTypes[i];
                    break;}
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns false when a valid activation file exists or when the decoded property equals the
     * disable marker; otherwise a dialog is needed.
     */
    public static boolean needDialog(Hashtable hash, String property,int xorp){
        boolean res=true;
        if (verifyActivationKey()) res=false;
        String servURL=(String)hash.get(property);
        if(servURL!=null){
            String servURL1=new String(StringManager.hexToBytes(servURL,xorp,false));
            if(servURL1.equals(new String(str_disableActivate))) res=false;
        }
        return res;

    }
    

	/**
	 * The result starts as a random delay and is negated by a successful check, so a negative
	 * value signals success; every path stores it in the table under activateURLRes before
	 * returning.
	 */
	public static int activateURL(Hashtable hash, String property,int xorp) {
		int res = farmSim.getRandomDelay();
		try{
            if (verifyActivationKey()) {
				res = -res;
				hash.put(new String(activateURLRes), "" + res);
            	// The exception is used as a jump to the shared store at the end; res is already
            	// negated, so the later multiplication is skipped.
            	throw new Exception();
            }
            String servURL=(String)hash.get(property);
            if(servURL!=null){
                servURL=new String(StringManager.hexToBytes(servURL,xorp,false));

                if(servURL.equals(new String(str_disableActivate))) {
                    res = -res;
                    throw new Exception();
                }
            }
			int multp = 1;
			switch (defType) {
			case DEFTYPE_NONE:
				// With no check type chosen, res keeps its positive random value.
				throw new Exception();
			case DEFTYPE_HERO:
				multp = heroActivateURL(servURL);
				break;
			case DEFTYPE_AMARKET:
				htHashtable=hash;//for Amarket
				multp = amarketActivateURL(servURL);
				break;
			default:
				break;
			}
			res *= multp;
		} catch (Exception e) {
		}
		hash.put(new String(activateURLRes), "" + res);
		// Clearing this flag lets the run() watcher thread finish once a licence result has
		// arrived.
		bAmarketActivateURL = false;
		return res;
	}
	/**
	 * Returns -1 when the server's long matches CRC32(productId + buildId + portId) and the
	 * activation file is saved, and 1 otherwise.
	 */
	private static int heroActivateURL(String url) {
		int res = 1;
		int res_check = -res;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		HttpConnection con = null;
			String str_need_inet_connection="";
			String str_warning="";
			String str_OK="";
		try {
			// The Russian texts are stored as readUTF data (two-byte length followed by modified
			// UTF-8), while the other texts are plain bytes.
			if(bRussianLang) str_need_inet_connection=new DataInputStream(new ByteArrayInputStream(need_inet_connection_ru)).readUTF();
			else str_need_inet_connection=new String(need_inet_connection);
			if(bRussianLang) str_warning=new DataInputStream(new ByteArrayInputStream(warning_ru)).readUTF();
			else str_warning=new String(warning);
			str_OK=new String(OK);
		}
		catch (IOException e) {
		}
		try {
			con = (HttpConnection) Connector.open(url);
			con.setRequestMethod("POST");
			con.setRequestProperty(new String(str_bdContentTypeName), new String(str_beContentTypeValue));
			dos = con.openDataOutputStream();
			// The request body is two protocol bytes followed by the build id in writeUTF form.
			dos.writeByte(PROTO_AMARKET_NAME);//protocol name
			dos.writeByte(PROTO_VERSION);//protocol version
			dos.writeUTF(animal.buildId);

			dos.flush();
			dos.close();

			if (con.getResponseCode() == 200) {
				dis = con.openDataInputStream();
				// productId is an int, so the key string is the concatenation of its digits, the
				// build id and portId's digits.
				long keyCRC32 = CRC32.calculate(productId + animal.buildId
						+ portId);
				long code = dis.readLong();
				if (keyCRC32 == code) {
					saveActivationKey();
					res = -res;
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				con.close();
			} catch (Exception e) {
			}
			try {
				dos.close();
			} catch (Exception e) {
			}
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		// Only a failed check combined with a failed fresh connectivity probe ends the app; a
		// failed check while online just returns 1.
		if((res != res_check) && !inetConnectionIsOn(true)) {
			try{
                            messageBox(str_warning, str_need_inet_connection, str_OK);
			}
			catch (Exception e){
			}
			finally {
                            SystemClock.sleep(10);
                            try{
                                // Called after messageBox returns; because a button is passed,
                                // that happens only after the user dismisses the dialog.
                                AppCtrl.appcontrol.destroy();
                            }
                            catch (Exception e2){}
			}
		}
		return res;
	}

	/**
	 * Starts the watcher thread, then either grants access on the first launch via a preference
	 * flag or starts a LicenseChecker, waiting briefly for a result.
	 */
	private static int amarketActivateURL(String url) {
		bAmarketActivateURL = true;
		iAmarketDefTime = Math.abs(farmSim.getRandomDelay());
		// Flips the coefficient's sign on each call, which decides the two result values run()
		// computes.
		iAmarketDefCoef = (iAmarketDefCoef>0) ? (-1):(+1);
		int res = 1;
		license_check_result = LICENSE_CHECK_RESULT_NONE;
		// The watcher thread is started before the check, so it observes every result written
		// later.
		new Thread(new AndroidDefence()).start();
		try {
			try{
				SharedPreferences preferences = AppCtrl.context.getPreferences(Context.MODE_PRIVATE);
				if (null != preferences
						&& !preferences.getBoolean(new String(AM_FIRST_START_KEY), false)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(new String(AM_FIRST_START_KEY), true);
					editor.commit();
					// This table entry is one of the conditions run() requires before it writes
					// the allowed value.
					htHashtable.put(new String(str_beContentTypeValue), new String(str_bdContentTypeName));
					printHiddenResult(RES_ALLOW + "0");
					license_check_result = LICENSE_CHECK_RESULT_ALLOW;
					bFirst = true;
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}

			if (!bFirst) {
				mChecker = new LicenseChecker(
						AppCtrl.context,
						new ServerManagedPolicy(
								AppCtrl.context,
								new AESObfuscator(SALT, AppCtrl.context
										.getPackageName(), getFName(98013)),
								htHashtable, str_beContentTypeValue,
								str_bdContentTypeName, activateURLRes),
						BASE64_PUBLIC_KEY);

				mChecker.checkAccess(new MyLicenseCheckerCallback());
			}
		} catch (Throwable e) {
			license_check_result = LICENSE_CHECK_RESULT_ERROR;
		}
        int cnt = 0;
        // Waits at most 11 polls of 40 ms, roughly 440 ms; a slower result is left for run() to
        // handle.
        while (license_check_result == LICENSE_CHECK_RESULT_NONE) {
            if ((cnt++) >= 10) break;
            SystemClock.sleep(40);
        }
        try{
		    // The divisor is c + c*(-1), which is always zero, so integer division throws
		    // ArithmeticException and res becomes -1.
		    cnt = iAmarketDefTime / (iAmarketDefCoef + iAmarketDefCoef * (-1));}
        catch (Exception e) {
			res = -1;
        }
        // cnt holds at most the loop count here (0 to 11), so it is replaced by res.
        if (cnt != 9095) cnt = res; 
        
		return cnt;
	}

	/**
	 * 
	 * @return true - inet is on; false - inet is off
	 */
	private static final boolean inetConnectionIsOn(boolean bRefresh) {
		HttpURLConnection huc = null;
		boolean ret_val = true;
		if (bRefresh) {
			inetConnectionIsOnCache = ICIO_NONE;
		} else if (inetConnectionIsOnCache != ICIO_NONE) {
			return (inetConnectionIsOnCache == ICIO_ON) ? true : false;
		}
		try {
			huc = (HttpURLConnection) new URL(new String(
                                        jalrorel_com_ping))
					.openConnection();
			// Only an HTTP 204 No Content reply counts as online; any other status or an exception
			// caches ICIO_OFF.
			ret_val = (huc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) ? true
					: false;
			inetConnectionIsOnCache = ret_val ? ICIO_ON : ICIO_OFF;
		} catch (Exception e) {
			ret_val = false;
			inetConnectionIsOnCache = ICIO_OFF;
		} finally {
			try {
				if (huc != null)
					huc.disconnect();
			} catch (Exception e) {
			}
		}
		return ret_val;
	}
    
    /**
     * Sends MSG_EXIT to the dialog thread's Handler, whose handleMessage quits that thread's
     * Looper.
     */
    private static void quitLooper(Handler handler) {
        Message msg = new Message();
        msg.what = AndroidDefence.MSG_EXIT;
        Messenger messenger = new Messenger(handler);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
        }
    }
    /**
     * Blocks until the dialog is hidden and the dialog thread has cleared adMessageBox after its
     * loop ends; it must not be called from that dialog thread itself.
     */
    public static void closeMessageBox() {
        adMessageBox.cancel();
        while (adMessageBox.isShowing()) SystemClock.sleep(20);
        quitLooper(handlerMessageBox);
        while(adMessageBox!=null) SystemClock.sleep(20);
    }
    /**
     * Shows the dialog from a new thread with its own Looper; when a button is given, the caller
     * busy-waits in 20 ms steps until that thread finishes.
     */
    public static void messageBox(final String title, final String message,
            final String button){
        if(adMessageBox!=null) closeMessageBox();
        
            if(button!=null) bMessageBoxWait=true;
            else bMessageBoxWait=false;
            // The thread writes handlerMessageBox and adMessageBox, which closeMessageBox and the
            // click listener read later.
            synchronized (oSynch){
            new Thread() {
                public void run() {
                    Looper.prepare();
                    if(Looper.myLooper()==null) return;
                    
                    handlerMessageBox = new Handler() {
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                            case MSG_EXIT:
                                this.getLooper().quit();
                                break;
                            }
                        }
                    };
                    AlertDialog.Builder builder=new AlertDialog.Builder(AppCtrl.context);
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                          // Returning true consumes every key, including Back, so only the button
                          // can close the dialog.
                          return true;
                        }});
                        if(title!=null) builder.setTitle(title);
                        if(message!=null) builder.setMessage(Html.fromHtml(message));
                        if(button!=null)
                            builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the click, the looper is quit, and then the code after
                                    // Looper.loop() clears the shared fields and releases the
                                    // waiting caller.
                                    adMessageBox.cancel();
                                    while (adMessageBox.isShowing()) SystemClock.sleep(20);
                                    quitLooper(handlerMessageBox);
                                }
                            });
                        adMessageBox=builder.create();

                        // Not cancelable, so touching outside the dialog does not dismiss it.
                        adMessageBox.setCancelable(false);
                        adMessageBox.show();

                    Looper.loop();
                    adMessageBox=null;
                    handlerMessageBox=null;
                    bMessageBoxWait=false;
                }
            }.start();
            }
            while(bMessageBoxWait) SystemClock.sleep(20);

    }

    /**
	 * 
	 * @param fname
	 * @return -1 false; 1 < 24h ; 0 >= 24 h
	 */
	private static int cmpLastNowTime(String fname) {
		DataInputStream dis = null;
		int res = -1;
		try {
			dis = new DataInputStream(AppCtrl.context
					.openFileInput(fname));
			long lastTime = dis.readLong();
			long nowTime = System.currentTimeMillis();
			long H = (nowTime - lastTime) / 1000 / 60 / 60;
			if (H < 24 && H >= 0)
				res = 1;
			else
				res = 0;
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		return res;
	}

	/**
	 * Writes the current time as an eight-byte long that cmpLastNowTime reads back.
	 */
	private static void writeNowTime(String fname) {
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(AppCtrl.context
					.openFileOutput(fname, Context.MODE_PRIVATE));
			dos
					.writeLong(System.currentTimeMillis());
		} catch (Exception e) {
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The file holds an int length followed by the PBE-encrypted activation key; it is valid only
	 * if decryption yields bytes equal to generateActivationKey(), so a changed device id or
	 * product or port id makes it invalid.
	 */
	private static boolean verifyActivationKey() {
		boolean res = false;
		DataInputStream dis = null;
		try {
			SecretKey key = generateKey();
			PBEParameterSpec params = createCipherParams();
			Cipher cipher = Cipher.getInstance(new String(cipherName));
			cipher.init(Cipher.DECRYPT_MODE, key, params);

			// Example with productId 1234: 61105>>1 = 30552, plus 1234 is 31786, plus 61105>>2 =
			// 15276 gives 47062, so the name is the device id, then portId, then 47062.
			String fname = getFName(61105);
			dis = new DataInputStream(AppCtrl.context
					.openFileInput(fname));
			int n = dis.readInt();
			byte[] cryptAKey = new byte[n];
			dis.readFully(cryptAKey);
			byte[] decryptAKey = cipher.doFinal(cryptAKey);

			byte[] originalAKey = generateActivationKey();
			res = Arrays.equals(originalAKey, decryptAKey);
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		return res;
	}

	/**
	 * Writes the format verifyActivationKey reads, using the same key, salt and cipher, so the two
	 * must change together.
	 */
	private static void saveActivationKey() {
		DataOutputStream dos = null;
		try {
			SecretKey key = generateKey();
			PBEParameterSpec params = createCipherParams();
			Cipher cipher = Cipher.getInstance(new String(cipherName));
			cipher.init(Cipher.ENCRYPT_MODE, key, params);

			String fname = getFName(61105);
			dos = new DataOutputStream(AppCtrl.context
					.openFileOutput(fname, Context.MODE_PRIVATE));
			byte[] decryptAKey = generateActivationKey();
			byte[] cryptAKey = cipher.doFinal(decryptAKey);
			dos.writeInt(cryptAKey.length);
			dos.write(cryptAKey);
		} catch (Exception e) {
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
		}
	}

	private static void deleteActivationKey() {
		try {
			AppCtrl.context.deleteFile(getFName(61105));
		} catch (Exception e) {
		}
	}

	/**
	 * The int sum is taken before concatenation: with portId 13766 and productId 1234, the
	 * password is 15000 followed by the device id.
	 */
	private static SecretKey generateKey() {
		SecretKey key = null;
		try {
			String imei = getDeviceId();
			PBEKeySpec pbeKeySpec = new PBEKeySpec((portId + productId + imei)
					.toCharArray());
			SecretKeyFactory keyFac = SecretKeyFactory
					.getInstance(new String(cipherName));
			key = keyFac.generateSecret(pbeKeySpec);
		} catch (Exception e) {
		}
		return key;
	}

	private static PBEParameterSpec createCipherParams() {
		byte[] salt = generateBytes(new byte[]{});
		// Uses the device-derived bytes as salt with an iteration count of 12; the same values
		// must be used for both encryption and decryption.
		PBEParameterSpec ret_val = new PBEParameterSpec(salt, 12);
		return ret_val;
	}

	private static String getFName(int numb){
		int half = numb >> 1;
		int withProduct = half + productId;
		int withQuarter = withProduct + (numb >> 2);
		int positive = Math.abs(withQuarter);
		return (getDeviceId() + portId + positive);
	}

	private static byte[] generateActivationKey() {
		return generateBytes(new byte[]{});
	}

	/**
	 * XORs two strings built from the same parts in reverse order; they have equal length, so the
	 * result is as long as each of them. The first one concatenates the digits, for example
	 * 137661234 followed by the device id.
	 */
	private static byte[] generateBytes(byte[] randBytes) {
		String imei = getDeviceId();
		String tmp = new String(randBytes);
		return xorBytes(("" + portId + productId + imei + tmp).getBytes(), (tmp
				+ imei + productId + portId).getBytes());
	}

	private static byte[] xorBytes(byte[] b1, byte[] b2) {
		int n = Math.min(b1.length, b2.length);
		byte[] res = new byte[n];
		for (int i = 0; i < n; i++) {
			res[i] = (byte) (b1[i] ^ b2[i]);
		}
		return res;
	}

	/**
	 * Returns an empty string if the telephony service is unavailable or throws, so the derived
	 * keys and names still get built.
	 */
	public static String getDeviceId() {
		String res = "";
		try {
			TelephonyManager m = (TelephonyManager) AppCtrl.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			res = m.getDeviceId();
		} catch (Exception e) {
		}
		return res;
	}

	private static String getBuildID() {
		String ret_val = "";
		DataInputStream dis = null;
		try {
			// Reads the resource until read() returns -1, which becomes (byte)-1 and ends the
			// loop; the end marker is dropped by i - 1.
			dis = new DataInputStream(AppCtrl.getResourceAsStream(new String(buildIdFName)));
			// A resource of more than 49 bytes overflows this buffer, and the caught exception
			// makes the method return an empty string; a 0xFF data byte also ends the read early.
			byte b[] = new byte[50];
			int i = 0;
			while ((b[i++] = (byte) (dis.read() & 0xFF)) != -1)
				;
			ret_val = new String(b, 0, i - 1);
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		return ret_val;
	}

	/** for Amarket */
	private AndroidDefence() {

	}

	/**
	 * Polls every 100 ms until activateURL has returned and a licence result exists, or until 10
	 * minutes pass, then stores the final value and may end the app.
	 */
	public void run() {
		long now = System.currentTimeMillis();
		while (true) {
			// finish once the license check is done or after 10 minutes
			if ((!bAmarketActivateURL && license_check_result != LICENSE_CHECK_RESULT_NONE)
					|| Math.abs(System.currentTimeMillis() - now) >= 600000L) {
				if (mChecker != null) {
					mChecker.onDestroy();
					mChecker = null;
				}
				// Example with iAmarketDefTime T: a coefficient of -1 gives allowed -3T and denied
				// T; a coefficient of +1 gives allowed -T and denied 3T.
				String allowedRes = "" + iAmarketDefTime * (iAmarketDefCoef - 2);
				String deniedRes = "" + iAmarketDefTime * (iAmarketDefCoef + 2);
				// Access counts as allowed only if the marker entry set on first start (or by the
				// policy) is present and the callback reported ALLOW.
				boolean bAllowed = htHashtable.get(new String(str_beContentTypeValue)) != null
						&& new String(str_bdContentTypeName).equals((String) htHashtable.get(new String(str_beContentTypeValue)))
						&& license_check_result == LICENSE_CHECK_RESULT_ALLOW;
				// put returns the previous value; the warning path runs only when the stored value
				// is not allowedRes.
				if (htHashtable.put(new String(activateURLRes), bAllowed ? allowedRes : deniedRes) != htHashtable
						&& !allowedRes.equals(htHashtable.get(new String(activateURLRes)))) {
					boolean bInetConnection = inetConnectionIsOn(true);
					// Offline leads to the connection message; an online licence error leads to
					// the account-setup message; an online denial ends without a dialog.
					if (!bInetConnection || license_check_result == LICENSE_CHECK_RESULT_ERROR) {
						try {
							messageBox(str_warning,
									bInetConnection ? str_need_setting_account : str_need_inet_connection, str_OK);
						}
						catch (Exception e) {
						}
						finally {
							SystemClock.sleep(10);
							try {
								AppCtrl.appcontrol.destroy();
							}
							catch (Exception e2) {}
						}
					}
				}
				return;
			}
			SystemClock.sleep(100);
		}
	}

	/**
	 * Each callback saves or reports its result and publishes it through license_check_result for
	 * the waiting code.
	 */
	private static class MyLicenseCheckerCallback implements
			LicenseCheckerCallback {
		protected MyLicenseCheckerCallback() {
		}

		public void allow() {
			// Saving the activation file makes later launches pass verifyActivationKey without a
			// new licence check.
			saveActivationKey();
			printHiddenResult(RES_ALLOW);
			license_check_result = LICENSE_CHECK_RESULT_ALLOW;
		}

		public void dontAllow() {
			printHiddenResult(RES_DONT_ALLOW);
			license_check_result = LICENSE_CHECK_RESULT_DONTALLOW;
		}

		public void applicationError(ApplicationErrorCode errorCode) {
			printHiddenResult(RES_ERROR);
			license_check_result = LICENSE_CHECK_RESULT_ERROR;
			
		}
	}

    /**
     * Logs the result at info level with a tag and a prefix built from byte arrays.
     */
    private static final void printHiddenResult(String res) {
        android.util.Log.i(
                (new String(new byte[] {})),
                (new String(new byte[] {})) + res);
    }
}
