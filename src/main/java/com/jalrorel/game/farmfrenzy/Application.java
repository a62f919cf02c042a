/*
 * Activity that hands each lifecycle callback to an AppCtrl object. At start it shows a
 * terms-of-use dialog and then asks for runtime permissions. Each dialog runs on its own
 * background thread with a Looper, and the calling thread polls a volatile flag every 20 ms until
 * that thread's loop ends. Permission results fill static arrays that getNeedWhile checks, and a
 * denied permission shows a blocking notice and then ends the process. Saved instance state is
 * held statically until hibernateRestore hands it to the registered HibernateListener.
 */
package com.jalrorel.game.farmfrenzy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Application extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Save and restore callbacks for application state; only the first listener passed to
	 * hibernateListenerSet is kept.
	 */
	public interface HibernateListener {
		public void save(Bundle b); //save state of application
		public void restore(Bundle b); //restore state of application
	}

	//====================================================================================
	public static Application instance = null;
	
	private AppCtrl gameStarter = null;
	
	private static final boolean DEBUG = false;
	
	/**
	 * terms_of_use_go is set once the terms link has been opened, which makes the terms dialog
	 * reopen when its loop ends; ok_go is set once OK is accepted, which stops that reopening.
	 */
	private static boolean terms_of_use_go = false;
	private static boolean ok_go = false;
	/**
	 * Filled from the terms asset, mapping keys such as "header_de" to display text.
	 */
	private static Map<String, String> translation_ = new HashMap<String, String>();

	/**
	 * Lookup order is key plus "_" plus the device language, then key plus "_en", then the bare
	 * key, then "". For example, with a German locale "ok" tries "ok_de", then "ok_en", then "ok".
	 */
	public static String getStringByParam(String key) {
		String loc = Locale.getDefault().getLanguage().toString();

		String val = translation_.get(key + "_" + loc );
		if ( val == null )
			val = translation_.get(key + "_en" );
		if ( val == null )
			val = translation_.get(key );
		if ( val == null )
			val = "";
		
		return val; 
	}
	
    /**
     * Cleared on the first denied result, after which onRequestPermissionsResult closes the app.
     */
    private static boolean grantResultsIsEmpty = true;
    private int manifestPermissionsCount = 0;
    /**
     * permissionGranted uses the same indexes as manifestPermissions, one slot per requested
     * permission.
     */
    private static boolean[] permissionGranted = null;
    private static String[] manifestPermissions = null;

    /**
     * 1 while permissions are still pending and 0 once all are granted or none need asking;
     * volatile because other threads poll it through getNeedWhile.
     */
    private static volatile int needWhile = 1;

	private static Bundle hibernateSavedState;
	private static boolean hibernateRestore = false;
	private static HibernateListener hibernate = null;
	
	/**
	 * Each dialog has a wait flag, the dialog itself, and the Handler on its looper thread; the
	 * flag is cleared only after that thread's Looper.loop returns.
	 */
	private static volatile boolean bMessageBoxWait = true;
	private static volatile AlertDialog adMessageBox = null;	
	private static volatile Handler handlerMessageBox = null;

	private static volatile boolean bMessageBoxWait_tersm = true;
	private static volatile AlertDialog adMessageBox_tersm = null;	
	private static volatile Handler handlerMessageBox_tersm = null;

	/**
	 * Held only while a dialog thread is being started.
	 */
	private static volatile Object oSynch = new Object();
	/**
	 * Message code that makes a dialog thread's handler quit its Looper.
	 */
	private static final int MSG_EXIT_SIZE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "B站：示例用户", Toast.LENGTH_LONG).show();
		
		super.onCreate(savedInstanceState);
		
		// Non-null only when the activity is recreated; the bundle is copied so hibernateRestore
		// can use it after onCreate returns.
		if (savedInstanceState != null) {
			hibernateRestore = true;
			hibernateSavedState = new Bundle(savedInstanceState);
		}
		
		gameStarter = new AppCtrl(this);
		gameStarter.onCreate();
		instance = this;
		
		// messageBox_tersm returns only after the terms dialog has closed or was already accepted,
		// so the permission request always comes after it. It reads instance, which is set on the
		// line above.
		messageBox_tersm();
		requestMultiplePermissions();
	}
	
	@Override protected void onSaveInstanceState(Bundle outState) {
		// Only the listener writes into outState.
		if (hibernate != null ) hibernate.save(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gameStarter != null) gameStarter.onDestroy();
	}

	public void start() {
		if (gameStarter != null) gameStarter.start();
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		if (gameStarter != null) gameStarter.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gameStarter != null) gameStarter.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (gameStarter != null) gameStarter.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gameStarter != null) gameStarter.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (gameStarter != null) gameStarter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back is passed to the default handling only when AppCtrl is missing or returns false.
		if (gameStarter == null || !gameStarter.onBackPressed()) super.onBackPressed();
	}

	public static void hibernateListenerSet(HibernateListener hibernateListener) {
		if (hibernate == null) hibernate = hibernateListener;
	}

	/**
	 * Runs at most once per recreation because the flag and bundle are cleared after the restore;
	 * a listener must be set by then.
	 */
	public static void hibernateRestore() {
		if (hibernateRestore) {
			hibernate.restore(hibernateSavedState);
			hibernateRestore = false;
			hibernateSavedState = null;		
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (gameStarter != null) gameStarter.onNewIntent(intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (gameStarter != null) gameStarter.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Asks only for the dangerous permissions this app's manifest declares, and only on API 23 or
	 * later; otherwise nothing is pending. Request code 99 matches the check in
	 * onRequestPermissionsResult.
	 */
	private void requestMultiplePermissions(){
		manifestPermissions = getPermissionsList();
        manifestPermissionsCount = manifestPermissions.length;

        if (manifestPermissionsCount > 0 && Build.VERSION.SDK_INT >= 23) {
        	permissionGranted = new boolean[manifestPermissionsCount];
            ActivityCompat.requestPermissions(this, manifestPermissions, 99);
        }
        else{
            needWhile = 0;
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 99) {
			// A granted result marks the matching manifestPermissions slot, compared without case.
			// The first denial sets the flag and stops the scan.
			for(int i = 0; i < grantResults.length; i++){
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					for(int ii = 0; ii < manifestPermissions.length; ii++){
						if (manifestPermissions[ii].equalsIgnoreCase(permissions[i])){
							permissionGranted[ii] = true;
							break;
						}
					}
				} else {
					grantResultsIsEmpty = false;
					break;
				}
			}

			// The notice blocks until its OK is pressed, then the process exits.
			// finishAndRemoveTask is called only from Lollipop on.
			if (!grantResultsIsEmpty) {
				try {
					messageBox();
				} catch (Exception e) {
					// the app is closed below either way
				} finally {
					SystemClock.sleep(10);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAndRemoveTask();
						System.exit(0);
						finish();
					}else {
						System.exit(0);
						finish();
					}
				}
			}

			// True only if every slot is granted; otherwise the same list is requested again.
			boolean retVal = true;
            for(int ii = 0; ii < manifestPermissions.length; ii++){
            	retVal = (retVal && (permissionGranted[ii])) ? true : false;
            }
            
            if (retVal)
            	needWhile = 0; // while off
            else
            	ActivityCompat.requestPermissions(this, manifestPermissions, 99);
		}
	}

	/**
	 * Returns, in manifest order, each requested permission that appears in the fixed list, using
	 * the list's spelling. For example, a manifest declaring INTERNET and CAMERA yields only
	 * "android.permission.CAMERA".
	 */
	public final String[] getPermissionsList() {
        final String[] permissionsList = {
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
                "android.permission.CAMERA",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.READ_CALL_LOG",
                "android.permission.WRITE_CALL_LOG",
                "com.android.voicemail.permission.ADD_VOICEMAIL",
                "android.permission.USE_SIP",
                "android.permission.PROCESS_OUTGOING_CALLS",
                "android.permission.BODY_SENSORS",
                "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.READ_SMS",
                "android.permission.RECEIVE_WAP_PUSH",
                "android.permission.RECEIVE_MMS",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        List<String> permissions = new ArrayList<String>();

        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager()
                    .getPackageInfo(getApplicationContext()
                                    .getPackageName(),
                            PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        final String[] declaredPermissions = packageInfo.requestedPermissions;
        final int len = declaredPermissions.length;
        for (int ii = 0; ii < len; ii++) {
    		for(int jj = 0; jj < permissionsList.length; jj++){
                if (declaredPermissions[ii].equalsIgnoreCase(permissionsList[jj])) {
                    permissions.add(permissionsList[jj]);
                    break;
                }
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }
	
    /**
     * Re-checks the grants while still pending, so callers can poll this until it returns 0.
     */
    public int getNeedWhile(){
        if (needWhile != 0 && manifestPermissions.length > 0){
            boolean retVal = true;
            for(int ii = 0; ii < manifestPermissions.length; ii++){
            	retVal = (retVal && (permissionGranted[ii])) ? true : false;
            }
            if (retVal)
            	needWhile = 0;
        }
        
        return needWhile;
    }

	/**
	 * Waits until the dialog is hidden and until its thread sets adMessageBox to null after its
	 * loop ends, so it must not run on that dialog's own thread.
	 */
	public static void closeMessageBox() {
		adMessageBox.cancel();
		while (adMessageBox.isShowing()) SystemClock.sleep(20);

		quitLooper(handlerMessageBox);
		while (adMessageBox != null) SystemClock.sleep(20);
	}

	public static void closeMessageBox_tersm() {
		adMessageBox_tersm.cancel();
		while (adMessageBox_tersm.isShowing()) SystemClock.sleep(20);

		quitLooper(handlerMessageBox_tersm);
		while (adMessageBox_tersm != null) SystemClock.sleep(20);
	}	
	
	/**
	 * Posts MSG_EXIT_SIZE to the handler's queue; the handler then quits its Looper on its own
	 * thread.
	 */
	private static void quitLooper(Handler handler) {
		Message msg = new Message();
		msg.what = MSG_EXIT_SIZE;
		Messenger messenger = new Messenger(handler);
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Shows the permission notice on a new thread that has its own Looper; the caller sleeps on
	 * bMessageBoxWait until that loop ends.
	 */
	public static void messageBox() {
		if (adMessageBox != null) closeMessageBox(); 

		synchronized (oSynch) { 
			new Thread() { 
				@Override public void run() { 
					Looper.prepare();
					if (Looper.myLooper() != null) { 
						handlerMessageBox = new Handler() { 
							public void handleMessage(Message msg) { 				
								switch (msg.what) { 
									case MSG_EXIT_SIZE: { 
											getLooper().quit(); 
											break;
									}
								}
							} 
						}; 

						AlertDialog.Builder adb;
						// The dialog theme is chosen by API level.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							adb = new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert);
						}else{
							adb = new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						}

						// Consumes every key, so together with setCancelable(false) only the
						// button can close the dialog.
						adb.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
								return true;
							}
						});

						// The message text is chosen by device language, with English for any
						// other language.
						String loc = Locale.getDefault().getLanguage();
						if (loc.equalsIgnoreCase("de")){
							adb.setMessage(Html.fromHtml("Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig."));
						} else if (loc.equalsIgnoreCase("fr")){
							adb.setMessage(Html.fromHtml("Veuillez autoriser toutes les permissions requises pour que le jeu fonctionne normalement."));
						} else if (loc.equalsIgnoreCase("es")){
							adb.setMessage(Html.fromHtml("Acepta todos los permisos solicitados, de lo contrario el juego no funcionar\u0413\u040e correctamente."));
						} else if (loc.equalsIgnoreCase("it")){
							adb.setMessage(Html.fromHtml("Consenti tutti i permessi richiesti, altrimenti il gioco non funzioner\u0413\u00a0 correttamente."));
						} else if (loc.equalsIgnoreCase("ru")){
							adb.setMessage(Html.fromHtml("Пожалуйста, дайте все необходимые разрешения, в противном случае игра не будет работать должным образом."));
						} else {
							adb.setMessage(Html.fromHtml("Please allow all requested permissions otherwise the game will not work properly."));
						}

						// Icon and title come from the app's package info; if that fails, the
						// dialog is shown without them.
						Drawable icon = null;
						CharSequence name = null;	
						try {
							PackageManager pm = instance.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
							icon = pi.applicationInfo.loadIcon(pm);
							name = pi.applicationInfo.loadLabel(pm);
						} catch (Throwable tr) {
							tr.printStackTrace();
						}

						if (icon != null) adb.setIcon(icon);
						if (name != null) adb.setTitle(name);

						// Closes the dialog, waits until it is hidden, then quits this thread's
						// loop.
						adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
					            adMessageBox.cancel();
					            while (adMessageBox.isShowing()) SystemClock.sleep(20);
					    		quitLooper(handlerMessageBox);
							}
						}); 
						
						adMessageBox = adb.create();
						adMessageBox.setCancelable(false);
			            adMessageBox.show();
						// Blocks until quitLooper; the fields are then cleared, which ends
						// closeMessageBox's wait and the caller's poll.
						Looper.loop();		
						adMessageBox = null;
						handlerMessageBox = null;
						bMessageBoxWait = false;	
					} 
				} 
			}.start(); 
		}

		while (bMessageBoxWait) SystemClock.sleep(20);
	}	
	
	public static void messageBox_tersm() {
		// Once the stored flag is true, the dialog is skipped entirely.
		final SharedPreferences preferences = instance.getSharedPreferences("s4ePrivacyGDPR", MODE_PRIVATE);
		Boolean tersms_read = preferences.getBoolean("terms_of_use_read", false);
		
		if(!tersms_read) {
			DataInputStream is_br = null;
			try {
				is_br = new DataInputStream(instance.getAssets().open("terms_cfg.dat"));
				
				// Each record is a readUTF string of the form "name: text". The part before the
				// first colon becomes the map key, and the text starts two characters after it.
				// For example, "ok_de: Ja" maps "ok_de" to "Ja". Any read error stops loading
				// silently, and missing keys then resolve to "".
				while (is_br.available() > 0) {
					String input = is_br.readUTF();
					int end = input.indexOf(':');
					String val = input.substring(0, end); 
					String key = input.substring(end + 2);		
					translation_.put(val, key);			
				}
			} catch (Exception e) { 
			} finally {
				if(is_br != null) { 
					try { 
						is_br.close(); 
					} catch (Exception e) { 
					} 
				} 
			}
			
			// A previous terms dialog is closed unless this call is the reopen after the terms
			// link.
			if (adMessageBox_tersm != null && !terms_of_use_go) closeMessageBox_tersm(); 

			synchronized (oSynch) { 
				new Thread() { 
					@Override public void run() { 
						Looper.prepare();
						if (Looper.myLooper() != null) { 
							handlerMessageBox_tersm = new Handler() { 
								public void handleMessage(Message msg) { 				
									switch (msg.what) { 
										case MSG_EXIT_SIZE: { 
												// Runs on the old dialog's thread, so that thread's
												// loop ends only after the reopened dialog's own
												// wait ends.
												getLooper().quit();
												
												// show the dialog again after returning from the terms link
												if(terms_of_use_go && !ok_go)
														messageBox_tersm();
												
												break;
										}
									}
								} 
							}; 

							AlertDialog.Builder adb;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								adb = new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert);
							} else {
								adb = new AlertDialog.Builder(instance, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							}

							adb.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
									return true;
								}
							});

							adb.setTitle(getStringByParam("header"));
							adb.setMessage(getStringByParam("body"));

							Drawable icon = null;
							CharSequence name = null;	
													
							try {
								PackageManager pm = instance.getPackageManager();
								PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
								icon = pi.applicationInfo.loadIcon(pm);
								name = pi.applicationInfo.loadLabel(pm);
							} catch (Throwable tr) {
								tr.printStackTrace();
							}

							if (icon != null) adb.setIcon(icon);
							// When the app label loads, it replaces the title taken from "header".
							if (name != null) adb.setTitle(name);
							
								// Before OK, this opens terms_url, closes the dialog and sets
								// terms_of_use_go. The quit message is handled only after this
								// click returns, so the handler already sees the flag and reopens
								// the dialog. If no activity can open the link, the dialog stays
								// open.
								adb.setNegativeButton(getStringByParam("terms"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									
									if (!ok_go) {
										try {
											Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStringByParam("terms_url")));
											instance.startActivity(browserIntent); 
											
											adMessageBox_tersm.cancel();
											while (adMessageBox_tersm.isShowing()) SystemClock.sleep(20);

											quitLooper(handlerMessageBox_tersm);	
											
											terms_of_use_go = true;
										} catch (ActivityNotFoundException e) {
											// no activity can open the link
										}
									} else {
										adMessageBox_tersm.cancel();
										quitLooper(handlerMessageBox_tersm);
									}
									
									}
								}); 							
							
							// Stores acceptance and sets ok_go so the dialog is not reopened after
							// the loop quits.
							adb.setPositiveButton(getStringByParam("ok"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
									if (!ok_go) {
							    		SharedPreferences.Editor editor = preferences.edit();
							    		editor.putBoolean("terms_of_use_read", true);
										// apply writes the preference in the background.
										editor.apply();
										
										terms_of_use_go = false;
										ok_go = true; 
									
										adMessageBox_tersm.cancel();
										while (adMessageBox_tersm.isShowing()) SystemClock.sleep(20);
	
										quitLooper(handlerMessageBox_tersm);
									} else {
										adMessageBox_tersm.cancel();
										quitLooper(handlerMessageBox_tersm);
									}
									
								}
							}); 

							adMessageBox_tersm = adb.create();
							adMessageBox_tersm.setCancelable(false);
				            adMessageBox_tersm.show();
						
							// Returns after quitLooper; the fields are then cleared and the wait
							// flag released for the caller.
							Looper.loop();
							adMessageBox_tersm = null;
							handlerMessageBox_tersm = null;
							bMessageBoxWait_tersm = false;
						} 
					} 
				}.start(); 
			}
			
		} else {
			// Terms were already accepted, so there is no dialog and no wait.
			bMessageBoxWait_tersm = false;
		}
		
		while (bMessageBoxWait_tersm) SystemClock.sleep(20); 
	}
}
