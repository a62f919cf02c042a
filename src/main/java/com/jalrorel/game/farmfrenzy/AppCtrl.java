/*
 * Runs a MIDlet-style game inside an Android activity and keeps nearly all shared state in static
 * fields, so the constructor must run before any static helper that touches context. onCreate
 * configures the window, picks a screen-size bucket that sets the asset prefix, orientation and HD
 * scaling, creates the view and overlay, and publishes system properties. onStart either loads the
 * demo module or starts a background thread that waits for the view, creates gameMIDlet and sets
 * bStateReady. Later lifecycle callbacks forward pause and resume to the midlet through
 * setState(2) and setState(1) and notify registered listeners. getActivityResult blocks its caller
 * until onActivityResult clears the wait flag.
 */
package com.jalrorel.game.farmfrenzy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * Implements Runnable so that start() can run the midlet start-up in run() on threadMidletStart
 * instead of the UI thread.
 */
public class AppCtrl implements Runnable
{
	public static MidletView midletview = null;
	public static MIDlet midlet = null;
	public static AppCtrl appcontrol = null;
	public static Activity context = null;

	/**
	 * Set true only in run() once a midlet exists; onStart, onPause and onNewIntent check it
	 * before touching midlet.
	 */
	public static boolean bStateReady = false;
	public static boolean bStatePause = false;

	public static boolean _market3Enabled = false;

	public static boolean HD = false;
	
	public static boolean SMSenabled = false;
	
	/**
	 * Filled by setScreenSizeDependences only when at least one screen-size config array is
	 * non-empty; otherwise both stay 0.
	 */
	public static int WIDTHPIXELS = 0;
	public static int HEIGHTPIXELS = 0;
	public static float scaleX;
	public static float scaleY;
	
	/**
	 * Logical game size: the real pixel size, or 1280x752 once HD is set.
	 */
	public static int Width, Height;

	/**
	 * Prepended to asset names by both resource lookups; chosen from SCREEN_SIZE_RES_PREFS by the
	 * screen bucket index.
	 */
	public static String strGetResourceAsStreamPrefix = "";

	/**
	 * Keeps the exact-table match from getScreenSizeIndex, before the width fallback, so it stays
	 * -1 for sizes not in the table.
	 */
	public static int resourceIndex = -1;
	
	/**
	 * Static and never reset to null here, so start() creates at most one start-up thread per
	 * process.
	 */
	private static Thread threadMidletStart = null;

	/**
	 * Holds ApplicationStatusListener objects; every access synchronizes on the Vector itself.
	 */
	private static Vector applicationStatusListeners = new Vector();
	
	private static boolean bLibCanStart = false;
	
	public static int sdkVersion;	// android SDK version
	
    static
    {
    	// Parses the legacy string SDK field; if parsing fails, sdkVersion stays 0.
    	try
		{ sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK); }
		catch(Exception e) {}
    }
	private static byte[] MEP = new byte[]{
		0, 21, 109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112,
		108, 97, 116, 102, 111, 114, 109};
	/**
	 * These byte arrays are turned into strings by Font.UTFBytes2String(..., true) before use, as
	 * System property keys or, for PERMISSION_BILLING, as a permission name.
	 */
	private static byte[] KEEP_ALIVE = new byte[]{
		0, 14, 104, 116, 116, 112, 46, 107, 101, 101, 112, 65, 108, 105, 118, 101};
	private static byte[] PHONE_IMEI = new byte[]{
	 0, 10, 112, 104, 111, 110, 101, 46, 105, 109, 101, 105};
	private static byte[] microedition_locale = new byte[]{
	 0, 19, 109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 108, 111, 99, 97, 108, 101};
	private static byte[] SMSC = new byte[]{
	 0, 27, 119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101, 115, 115, 97, 103, 105, 110, 103,
	 46, 115, 109, 115, 46, 115, 109, 115, 99};
	private static byte[] PERMISSION_BILLING = new byte[]{
	 0, 27, 99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 118, 101, 110,
	 100, 105, 110, 103, 46, 66, 73, 76, 76, 73, 78, 71};
	/**
	 * Filled by the first getDeviceUniqueString call that finds a value; reset to null when that
	 * value trims to under 2 characters, so a later call retries.
	 */
	private static String getDeviceUniqueString_cache = null;
	/**
	 * File name and directory under external storage where a generated ID is kept; both are built
	 * from byte arrays.
	 */
	private static final String getDeviceUniqueString_FILE = new String(new byte[] { 104, 99, 68, 73, 68, 107, 101, 101, 112 });
	private static final String SHARED_DIR = new String(new byte[] { 104, 101, 114, 111, 99, 114, 97, 102, 116 });
	/**
	 * Starts true, but setIsDemo overwrites it at the start of onCreate.
	 */
	public static boolean IS_DEMO = true;
	public static Canvas currentCanvas = null;
	public static Displayable currentDisplayable = null;
	private static LinearLayout addLayout;

	private final String DEBUG_TAG = "Strtr";

	public static final Canvas getCurrentCanvas()
	{
		return currentCanvas;
	}
	/**
	 * Strips one leading slash, then tries the prefixed path before the plain one and returns the
	 * first stream that opens, or null. With prefix "p/" and name "/a.png" it tries "p/a.png",
	 * then "a.png". An empty name throws from charAt(0).
	 */
	public static InputStream getResourceAsStream(String name)
	{
		String realPath;
		if(name.charAt(0) == '/') realPath = name.substring(1);
		else realPath = name;
		
		InputStream res = null;
		
		String[] set;
		if(strGetResourceAsStreamPrefix.length() == 0)
		{
			set = new String[] {realPath};
		}
		else
		{
			set = new String[] {strGetResourceAsStreamPrefix + realPath, realPath};
		}
		
	    for(int i = 0; i < set.length; i++)
	    {
	    	try
	        { res = context.getAssets().open(set[i]); }
	        catch (Exception e) 
	        {}
	        
	        // Open failures are swallowed, so a missing asset leaves res null and the loop moves
	        // on to the next candidate.
	        if(res != null) break;
	    }
	        
    	return res;
	}
	
	/**
	 * Uses the same candidate order as getResourceAsStream, but openFd also throws for assets
	 * stored compressed, and that failure is likewise turned into null.
	 */
	public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String name)
	{
		String realPath;
		if(name.charAt(0) == '/') realPath = name.substring(1);
		else realPath = name;

		AssetFileDescriptor res = null;
		
		String[] set;
		if(strGetResourceAsStreamPrefix.length() == 0)
		{
			set = new String[] {realPath};
		}
		else
		{
			set = new String[] {strGetResourceAsStreamPrefix + realPath, realPath};
		}
		
	    for(int i = 0; i < set.length; i++)
	    {
	    	try
	        {
	    		res = context.getAssets().openFd(set[i]);
	        }
	        catch (Exception e) 
	        {}
	        
	        if(res != null) break;
	    }
	    
    	return res;
	}
	
	/**
	 * Returns null until initAddLayout has run in onCreate.
	 */
	public static final synchronized LinearLayout getAddLayout()
	{
		return addLayout;
	}

	/**
	 * Adds a hidden, window-filling layout on top of midletview; it must run after setContentView
	 * so that it stacks above the game view.
	 */
	private void initAddLayout()
	{
		addLayout = new LinearLayout(context);
		addLayout.setVisibility(View.GONE);
		context.addContentView(addLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT
		));
	
	}
	
	/**
	 * Resets every static reference so a new activity instance does not see the previous run's
	 * midlet or canvas; a null activity is rejected with a RuntimeException.
	 */
	public AppCtrl(Activity ctx)
	{
		if(ctx == null)
		{
			throw new RuntimeException("activity == null, sex impossible!"); 
		}
		
		bStateReady = false;
		bStatePause = false;
		bLibCanStart = false;
		appcontrol = this;
		context = ctx;
		
		midlet = null;
		midletview = null;
		currentDisplayable = null;
		currentCanvas = null;
	}

	/**
	 * context is cleared last because finish() still needs it; afterwards any static helper that
	 * uses context throws a NullPointerException.
	 */
	public void destroy()
	{
		clear();
		
		context.setResult(Activity.RESULT_OK);
		context.finish();
		context = null;
	}
	
	/**
	 * Drops references and destroys the view, but does not call destroyApp; onDestroy does that
	 * before calling here.
	 */
	private void clear()
	{
		bStateReady = false;
		
		appcontrol = null;
		midlet = null;

		if(midletview != null)
		{
			midletview.destroy();
		}
		midletview = null;

		currentDisplayable = null;
		currentCanvas = null;
	}
	
	public HCAnalyticsProvider analit;

	/**
	 * Order matters: requestWindowFeature must come before setContentView, and
	 * setScreenSizeDependences must come before the view is created because getScreenSizeIndex can
	 * switch ENABLE_OPENGL on.
	 */
	public void onCreate()
	{
		setIsDemo();
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context.requestWindowFeature(Window.FEATURE_PROGRESS);
		int window_flags = 0;
		
        try
        {
        	// Only whether the ksoff asset opens matters; a missing asset throws, and
        	// KEEP_SCREEN_ON keeps its configured value.
        	context.getAssets().open("ksoff");
        	MidletAppConfig.KEEP_SCREEN_ON = false;
        }
        catch (Exception e1) {}
        
		// fullscreen
		window_flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		// keep screen on
		if(MidletAppConfig.KEEP_SCREEN_ON)
		{
			window_flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
		
		// set window params
		if(window_flags != 0)
		{
			// Passing the same value as flags and mask sets exactly the collected bits and leaves
			// other window flags untouched.
			context.getWindow().setFlags(window_flags, window_flags);
		}
		
		// hide system UI --- hide navigation bar if available
		checkNavigationBarState();

		// set scale x & y values, and bitmap resource prefix
		setScreenSizeDependences();
		
		// ENABLE_OPENGL is read here, after an HD screen may have forced it true, choosing the
		// OpenGL view over the canvas view.
		midletview = MidletAppConfig.ENABLE_OPENGL ? new MidletViewOGL(context) : new MidletViewCanvas(context);
		context.setContentView(midletview);
		
		initAddLayout();
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null)
				System.setProperty(Font.UTFBytes2String(SMSC, true), telephonyManager.getNetworkOperator());
		}
		catch(Exception ex) {}
		
		initAndroidMarketBilling();
		analit = new HCAnalyticsProvider();
		
		initSystemProperties();
		
		try
		{
			// SMSenabled only reflects the telephony feature; isSMSEnabled applies its own,
			// stricter checks.
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
				SMSenabled = true;
			else
				SMSenabled = false;
		}
		catch(Exception ex) {} 
	}

	/**
	 * Each property is set in its own try block, so one failure does not stop the rest. A null
	 * device string makes System.setProperty throw, which is caught, and the property stays unset.
	 */
	private static final void initSystemProperties()
	{
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	    
			if(telephonyManager != null)
				System.setProperty(Font.UTFBytes2String(SMSC, true), telephonyManager.getNetworkOperator());
		}
		catch(Exception ex) {}

		try
		{
			System.setProperty(Font.UTFBytes2String(KEEP_ALIVE, true), "false");
		}
		catch(Exception ex) {}

		try
		{
			System.setProperty(Font.UTFBytes2String(PHONE_IMEI, true), getDeviceUniqueString());
		}
		catch(Exception ex) {}

		try
		{
			// Stores only the language code, for example "en" for an en_US default locale.
			System.setProperty(Font.UTFBytes2String(microedition_locale, true), Locale.getDefault().getLanguage());
		}
		catch(Exception ex) {}
	}

	/**
	 * Tries three sources in turn: the telephony device ID, then ANDROID_ID, then a UUID kept in a
	 * file. Each later step runs only when the value so far is null or trims to under 2
	 * characters; the file step also runs when the value equals a fixed string. The result is
	 * cached.
	 */
	public static final String getDeviceUniqueString()
	{
		if(getDeviceUniqueString_cache == null)
		{
			// try get device ID
			try
			{
				TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				getDeviceUniqueString_cache = mngr.getDeviceId();
				if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString-getDeviceId: " + getDeviceUniqueString_cache, false);
			}
			catch(Exception e)
			{
				if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString-getDeviceId", true);
			}
			
			// try get android ID
			if(getDeviceUniqueString_cache == null || getDeviceUniqueString_cache.trim().length() < 2)
			{
				try
				{
					getDeviceUniqueString_cache = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString-ANDROID_ID: " + getDeviceUniqueString_cache, false);
				}
				catch(Exception e)
				{
					if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString-ANDROID_ID", true);
				}
			}
			
			// try generate
			if(getDeviceUniqueString_cache == null || getDeviceUniqueString_cache.trim().length() < 2 || "9774d56d682e549c".equals(getDeviceUniqueString_cache))
			{
				try
				{
					// The UUID is written only when the file is missing, so later runs read back
					// the same ID while the file exists.
					File fileID = new File(
							Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + SHARED_DIR,
							getDeviceUniqueString_FILE);
					
					if(!fileID.exists())
					{
						writeToFile(fileID, Utils.string2UtfBytes(UUID.randomUUID().toString(), true));
					}
					else
					{
						if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString: found saved ID file!", false);
					}
					
					// Both branches read the file back, so a fresh and an existing ID go through
					// the same decoding.
					getDeviceUniqueString_cache = Font.UTFBytes2String(readFromFile(fileID), true);
					
					if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString-FILE: " + getDeviceUniqueString_cache, false);
				}
				catch(Exception e)
				{
					if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString-FILE", true);
				}
			}
			
			if(MidletAppConfig.DEBUG) Utils.debug_print("getDeviceUniqueString() RESULT: " + getDeviceUniqueString_cache, false);
		}
		if(getDeviceUniqueString_cache != null && getDeviceUniqueString_cache.trim().length() < 2)
		{
			getDeviceUniqueString_cache = null;
		}
		return getDeviceUniqueString_cache;
	}
	
	private static byte[] readFromFile(File file) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(file, "r");
		// Reads the whole file in one buffer whose size comes from casting the length to int.
		byte[] bytes = new byte[(int)f.length()];
		f.readFully(bytes);
		f.close();
		return bytes;
	}
	
	/**
	 * Creates missing parent directories, then overwrites the file's whole content with data; the
	 * stream is closed in finally even when the write fails.
	 */
	private static void writeToFile(File file, byte[] data) throws IOException
	{
		File dir = file.getParentFile();
		if(dir != null && !dir.exists())
		{
			dir.mkdirs();
		}
		if(!file.exists())
		{
			file.createNewFile();
		}
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
		}
		finally
		{
			Utils.closeOutputStream(out);
		}
	}
	
	private final void initAndroidMarketBilling()
	{
		try 
		{
			// _market3Enabled turns true only when the permission is granted; on a denial or an
			// exception it keeps its previous value.
			if(Utils.checkPermission(Font.UTFBytes2String(PERMISSION_BILLING, true)))
			{
				_market3Enabled = true;
			}
		}
		catch(Exception ex) {}
	}

	/**
	 * Stops the midlet with destroyApp(true), clears references, then ends the process, so no
	 * static state survives into the next launch.
	 */
	public void onDestroy()
	{
		bStateReady = false;

		if(midlet != null) midlet.destroyApp(true);

		clear();
		
		// hack for clear memory
		System.exit(0);
	}

	/**
	 * In demo mode the demo module is loaded instead of calling start(). On the first start run()
	 * has not finished, bStateReady is still false, and run() sets the midlet's state itself.
	 */
	public void onStart()
	{
		if(AppCtrl.IS_DEMO) processDemo_onStart();
		else appcontrol.start();
		
		if(bStateReady && midlet != null)
		{
			midlet.setState(1);
			
			bStatePause = false;
			
			callApplicationStatusListeners(true);
		}
	}

	/**
	 * Repeated calls only set bLibCanStart again; the thread is created once.
	 */
	public final void start()
	{
		bLibCanStart = true;
		
		if(threadMidletStart == null) 
		{
			threadMidletStart = new Thread(this);
			threadMidletStart.setPriority(Thread.MAX_PRIORITY);
			threadMidletStart.start();
		}
	}

	public void onResume()
	{
		// Calls onStart again, so resuming repeats setState(1) and the listeners' onStart.
		onStart();
		
		checkNavigationBarState();
	}

	public void onStop()
	{
		// Delegates to onPause, so a pause followed by a stop notifies listeners twice.
		onPause();
	}

	public void onPause()
	{
		if(bStateReady && midlet != null)
		{
			midlet.setState(2);
			
			bStatePause = true;
			
			callApplicationStatusListeners(false);
		}
	}

	/**
	 * Only request code 113 received while getActivityResult is waiting releases that wait; a
	 * non-OK result yields null. Every result is still passed on to Utils' listeners.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(bActivityResultWait && requestCode == ACTIVITY_RESULT_REQ_CODE)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				intentActivityResult = data;
			}
			else
			{
				intentActivityResult = null;
			}
		
			bActivityResultWait = false;
		}
		Utils.callActivityResultListeners(requestCode, resultCode, data);
	}

	
	// =======================================
	// thread for start midlet
	//
	public void run()
	{
		// wait for midletview ready 
		while(!midletview.bStateReady)
		{
			// Polls every 200 ms; midletview must already have been created by onCreate, or this
			// loop throws a NullPointerException.
			SystemClock.sleep(200);
		}
		
		//MEMORY
		gc();

		// On the first run gameMIDlet is created. If that fails, the error is logged and
		// bStateReady stays false, so lifecycle calls skip the midlet. If a midlet already exists,
		// it is only reactivated; both success paths end with Application.hibernateRestore().
		synchronized(this)
		{
			if(midlet == null)
			{
				Exception error = null;
				MIDlet newGameMIDlet = null;
				
				try 
				{
					newGameMIDlet = new gameMIDlet();
				} 
				catch (Exception e) {
					error = e;
				}
				
				if(newGameMIDlet != null) 
				{
					midlet = newGameMIDlet;
					midlet.setState(1);
					bStateReady = true;
					
					Application.hibernateRestore();
					
					return;
				}
				else if(error == null) error = new Exception("mdl i n");
				
				Log.e("Strtr", "mdlt!");
				error.printStackTrace();
			}
			else
			{
				midlet.setState(1);
				bStateReady = true;
				
				Application.hibernateRestore();
			}
		}
	}

	/**
	 * Requests a collection and pauses 50 ms to give the collector time to run.
	 */
	public static final void gc()
	{
		System.gc();
		try { Thread.sleep(50); } catch (Exception e) {}
	}

	// set the screen size dependences, like prefixed resource files
	private final void setScreenSizeDependences()
	{
		// When both config arrays are empty it returns at once, so the screen is never measured
		// and HD, Width and Height keep their defaults.
		if((MidletAppConfig.SCREEN_SIZE_RES_PREFS == null || MidletAppConfig.SCREEN_SIZE_RES_PREFS.length == 0)
				&&
				(MidletAppConfig.SCREEN_SIZE_ORIENTATIONS == null || MidletAppConfig.SCREEN_SIZE_ORIENTATIONS.length == 0))
		{
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTHPIXELS = dm.widthPixels;
		HEIGHTPIXELS = dm.heightPixels;

		int index = getScreenSizeIndex(dm.widthPixels, dm.heightPixels);
		
		if(index < 0) return;

		if(MidletAppConfig.SCREEN_SIZE_RES_PREFS != null && MidletAppConfig.SCREEN_SIZE_RES_PREFS.length > 0)
		{
			try
			{
				// An index past the array's end throws, which is caught, and the prefix stays
				// unchanged.
				strGetResourceAsStreamPrefix = MidletAppConfig.SCREEN_SIZE_RES_PREFS[index];
			} catch(Exception e) {}
		}
		
		if(MidletAppConfig.SCREEN_SIZE_ORIENTATIONS != null && MidletAppConfig.SCREEN_SIZE_ORIENTATIONS.length > 0)
		{
			try
			{
				int orient = MidletAppConfig.SCREEN_SIZE_ORIENTATIONS[index];
				context.setRequestedOrientation(orient);
			} catch(Exception e) {}
		}
	}

	/**
	 * Matches exact sizes first, then falls back by width alone, so the result is always 0 to 5.
	 * Examples: 800x480 gives 2; 1280x720 gives 5 with scaleX 1.0 and scaleY 720/752, about 0.957;
	 * 600x360 has no match, leaving resourceIndex -1, and falls back to 1. A portrait 480x800
	 * gives 5, since h > 600.
	 */
	private final int getScreenSizeIndex(int w, int h)
	{
		int size_index = -1;

		// get value from table
		
		// QVGA 320x240 or WQVGA 400x240
		if(h == 240 && (w == 320 || w == 400))
		{
			size_index = 0;
		}
		// HVGA 480x320 
		else if(h == 320 && w == 480)
		{
			size_index = 1;
		}
		// WVGA 800x480
		else if(h == 480 && (w == 800 || w == 854 || w > 750))
		{
			size_index = 2;
		}
		// qHD 960x540
		else if(h == 540 && w <= 960 && w >= 880)
		{
			size_index = 3;
		}
		// 1024x600 tablets
		else if((h == 600 && w > 924 && w <= 1024) || (w == 1024 && h > 500 && h <= 600))
		{
			size_index = 4;
		}
		// HD and larger
		else if(h > 600 || w > 1024)
		{
			size_index = 5;
			HD = true;
			MidletAppConfig.ENABLE_OPENGL = true;
			scaleX = w / 1280f;
			scaleY = h / 752f;
		}
		
		// store data
		resourceIndex = size_index;
		
		// fallback for screen sizes not listed above
		if(size_index == -1)
		{
			if(w < 480) size_index = 0;
			else if(w < 750) size_index = 1;
			else if(w < 900) size_index = 2;
			else if(w < 1000) size_index = 3;
			else if(w < 1100) size_index = 4;
			else 
			{
				HD = true;
				MidletAppConfig.ENABLE_OPENGL = true;
				scaleX = w / 1280f;
				scaleY = h / 752f;
				size_index = 5;
			}
		}
		
		// HD screens report the fixed 1280x752 design size, and scaleX/scaleY map it onto the real
		// pixels.
		Width = w;
		Height = h;
		if(HD)
		{
			Width = 1280;
			Height = 752;
		}
		
		return size_index;
	}

	/**
	 * Recomputes the scale from the stored pixel size and asks the OpenGL graphics to reinitialize
	 * its frame; it does nothing when HD is false.
	 */
	public static void reCreateScale()
	{
		if(HD)
		{
			scaleX = WIDTHPIXELS / 1280f;
			scaleY = HEIGHTPIXELS / 752f;
			GraphicsOGL.bFrameReInit = true;
		}
	}
	// =======================================

	// ==============================================================
	// технические данные для обработки получения данных из MidletActivity
	//  (синхронно)
	private static final int ACTIVITY_RESULT_REQ_CODE = 113;
	private static final Object ACTIVITY_RESULT_SYNCH = new Object();
	private static volatile Intent intentActivityResult = null;
	/**
	 * Set by getActivityResult and cleared by onActivityResult.
	 */
	private static boolean bActivityResultWait = false;

	// запуск активити и обработка результата - синхронно
	public static Intent getActivityResult(Intent intent)
	{
		// The lock lets one request run at a time. Calling this on the UI thread would never
		// return, because onActivityResult is delivered on that same thread and could not clear
		// the flag.
		synchronized(ACTIVITY_RESULT_SYNCH)
		{
			try
			{
				intentActivityResult = null;
				bActivityResultWait = true;
				context.startActivityForResult(intent, ACTIVITY_RESULT_REQ_CODE);

				while(bActivityResultWait)
				{
					SystemClock.sleep(50);
				}
			}
			catch (Exception exc) 
			{
				exc.printStackTrace();
				return null;
			}

			return intentActivityResult;
		}
	}
	// конец технические данные для обработки получения данных из MidletActivity (синхронно)
	// ==============================================================

	// notify listeners about switching to foreground (true) or background (false)
	private static void callApplicationStatusListeners(boolean bStart)
	{
		synchronized(applicationStatusListeners)
		{
			// The size is read once, and listeners are called while the lock is held.
			int size = applicationStatusListeners.size();
			
			if(size > 0)
			{
				for(int i=0; i<size; i++)
				{
					Object obj = applicationStatusListeners.get(i);
					
					if(obj != null)
					{
						if(bStart)
						{
							((ApplicationStatusListener)obj).onStart();
						}
						else
						{
							((ApplicationStatusListener)obj).onStop();
						}
					}
				}
			}
		}
	}
	
	public static void addApplicationStatusListener(ApplicationStatusListener asl)
	{
		synchronized(applicationStatusListeners)
		{
			// Duplicates are allowed, and a listener added twice is notified twice.
			applicationStatusListeners.addElement(asl);
		}
	}

	public static void removeApplicationStatusListener(ApplicationStatusListener asl)
	{
		synchronized(applicationStatusListeners)
		{
			// removeElement drops only the first matching entry.
			applicationStatusListeners.removeElement(asl);
		}
	}
	
	public static interface ApplicationStatusListener
	{
		public void onStart();
		public void onStop();
	}
	
	public static final boolean checkPermission(String _perm) 
	{
		boolean ret_val = false;
		try 
		{
			// Returns false on any exception, such as a null context.
			ret_val = 
					(context.getPackageManager().checkPermission(_perm, context.getPackageName()) 
							== PackageManager.PERMISSION_GRANTED);
		}
		catch(Exception ex) {}
		
		return ret_val;
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if(MidletAppConfig.DEBUG) Utils.debug_print("AppCtrl.onWindowFocusChanged(" + hasFocus + ")", false);
		
		// hide system UI --- hide navigation bar if available
		if(hasFocus)
			checkNavigationBarState();
	}

	private final void checkNavigationBarState()
	{
		// hide system UI --- hide navigation bar if available
		if(MidletAppConfig.HIDE_NAVIGATION)
		{
			if(MidletAppConfig.DEBUG) Utils.debug_print("AppCtrl checkNavigationBarState()", false);
			
			hideSystemUI();
		}
	}
	
	@SuppressLint("InlinedApi")
	private final void hideSystemUI()
	{
		if(MidletAppConfig.DEBUG) Utils.debug_print("AppCtrl hideSystemUI() SDK_INT=" + android.os.Build.VERSION.SDK_INT, false);
		
		// hide system UI --- hide navigation bar if available
		if(android.os.Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				int hint_flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		
				context.getWindow().getDecorView().setSystemUiVisibility(hint_flags);
			}
			catch(Throwable th)
			{
				if(MidletAppConfig.DEBUG) Utils.debug_print("AppCtrl hideSystemUI() exception: " + th, true);
				else th.printStackTrace();
			}
		}
	}
	
	public boolean onBackPressed()
	{
		return false;
	}
	
	public static final boolean isSMSEnabled()
	{
		// Starts true. It becomes false without the SEND_SMS permission, with no phone type, or
		// when both the SIM serial and the line number are null. An exception leaves true.
		boolean ret_val = true;
		
		try
		{
			if(Utils.checkPermission("android.permission.SEND_SMS"))
			{
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);    
		        if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE 
		        	|| 
		        	(tm.getSimSerialNumber() == null && tm.getLine1Number() == null))
		        {
		        	ret_val = false;
		        }
			}
			else
			{
				ret_val = false;
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		
		return ret_val;
	}
	
	/** get string value from AndroidManifest.xml file meta-data tags */
	public static String getStringValueFromManifest(String paramName, String defaultValue)
	{
		try
		{
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(ai != null)
			{
				Bundle aBundle = ai.metaData;
				if(aBundle != null)
				{
					// A missing key makes get() return null, and the resulting
					// NullPointerException is caught, so the default is returned.
					defaultValue = aBundle.get(paramName).toString();
				}
			}
		} 
		catch (Exception e)
		{
			System.out.println("!!! Failed to load meta-data for param " + paramName + ", error: " + e.getMessage());
		}
		return defaultValue;
	}
	
	/**
	 * passes a new intent to the midlet once it is ready
	 */
	public void onNewIntent(Intent intent)
	{
		// Intents that arrive before the midlet is ready are dropped.
		if(bStateReady && midlet != null)
		{
			if(midlet != null) midlet.onNewIntent(intent);
		}
	}
	
	public int getNeedWhile()
	{
		// Requires the hosting activity to be an Application instance, or the cast throws.
		return ((Application)context).getNeedWhile();
	}
	
	public static final boolean isLibCanStart()
	{
		return bLibCanStart;
	}

// DEMO
//	
	private final static byte[]
	//демо версия APK
	_APK = new byte[] 
	                { 46,  97, 112, 107 };

  	/**
  	 * Name of the class that loadDemoModule instantiates from the unpacked demo archive.
  	 */
  	private static final byte[] DEMO_MODULE_CLASS_NAME = new byte[]
    	{ 99, 111, 109,  46, 104, 101, 114, 111,  99, 114,  97, 102, 116,  46, 100, 101,
           109, 111,  46,  65, 110, 100, 114, 111, 105, 100,  68, 101, 109, 111,  83, 116,
	       97, 114, 116, 101, 114 };
  	
  	// IS DEMO version
  	public static void setIsDemo()
  	{
	  	try
	  	{
	  		// IS_DEMO becomes true when the DeL asset opens and false when opening fails.
	  		InputStream in = context.getAssets().open("DeL");
	  		IS_DEMO = in != null;
		  	in.close();
	  	}
	  	catch(Exception e)
	  	{
	  		IS_DEMO = false;
	  	}
  	}
  	
  	public static Object androidDemoModule = null;

  	public static final void processDemo_onStart()
  	{
  		// Loads the module once per process and ends the process if loading fails. The loaded
  		// object takes commands through equals(): first the activity, then the action strings from
  		// callDemoModule.
  		if(androidDemoModule == null)
	  	{
	  		androidDemoModule = loadDemoModule(new String(new byte[]{ 100, 97, 112,  107 }));
	  		if(androidDemoModule == null)
	  			System.exit(0);
	  		else
	  			androidDemoModule.equals(context);
	  	}
  	}

  	/**
  	 * Copies the dapk asset into the private d_f directory under apk_name plus the _APK suffix,
  	 * replacing any older copy. It then loads that file with a DexClassLoader whose parent is this
  	 * class's loader and instantiates the named class; any Throwable gives null.
  	 */
  	private final static Object loadDemoModule(String apk_name)
	{
		Object o = null;

		try
		{
			File outputDir = context.getDir("d_f", 0);
			File demoAPK = new File(outputDir, apk_name + new String(_APK));

			if (demoAPK.exists()) 
			{
				demoAPK.delete();
			}
	
			final int BUFLEN = 4096;
			byte[] buf = new byte[BUFLEN];
			InputStream fis = null;
			FileOutputStream out = null;
			try 
			{
				fis = context.getAssets().open("dapk");
				out = new FileOutputStream(demoAPK);
				for (;;) 
				{
					int len = fis.read(buf);
					if (len > 0) out.write(buf, 0, len);
					else break;
				}
				fis.close();
				out.flush();
				
				out.close();
				out.flush();
			} 
			catch(Exception e1) 
			{
				demoAPK.delete();
				throw e1;
			} 
			finally 
			{
				fis.close();
				out.flush();
				out.close();
				out.flush();
			}

			DexClassLoader dc = null; 
			dc = new dalvik.system.DexClassLoader(demoAPK.getAbsolutePath(), 
				outputDir.getAbsolutePath(), null, appcontrol.getClass().getClassLoader());

			o = dc.loadClass(new String(DEMO_MODULE_CLASS_NAME)).newInstance();
		} 
		catch (Throwable e) {}
		
		return o;
	}

  	/**
  	 * Action names, turned into Strings and passed to callDemoModule.
  	 */
  	static final byte[]
	   	DEMO_ACTION_init        = new byte[]{ 105,110, 105,116 },
	   	DEMO_ACTION_is_demo     = new byte[]{ 105,115, 95,100,101,109,111 },
	   	DEMO_ACTION_time_ended  = new byte[]{ 116,105,109,101, 95,101,110,100,101,100 },
	   	DEMO_ACTION_purchase    = new byte[]{ 112,117,114, 99,104, 97,115,  101 },
	   	DEMO_ACTION_exit        = new byte[]{ 101,120,105,116 };

  	public final static boolean isDemoVersion()
  	{
  	 	// Returns true only when the module throws SecurityException; it returns false otherwise,
  	 	// including when no module is loaded.
  	 	try { callDemoModule(new String(DEMO_ACTION_is_demo)); return false; }
	 	catch (SecurityException e) { return true; }
  	}

  	public final static void demoEnd()
  	{
  		callDemoModule(new String (DEMO_ACTION_time_ended));
  	}

  	public final static void demoExit()
  	{
  		callDemoModule(new String(DEMO_ACTION_exit));
  	}

  	public final static void demoPurchase()
  	{
  		callDemoModule(new String(DEMO_ACTION_purchase));
  	}

  	public final static byte 
  		DEMO_ACTION_lang_[] = new byte[]{ 108,97,110,103,58 };

  	public final static boolean callDemoModule(Object param)
  	{
  		// Returns false when no demo module is loaded; otherwise it returns whatever the module's
  		// equals() reports for the parameter.
  		return androidDemoModule != null ? androidDemoModule.equals(param) : false;
  	}
//
// END DEMO
}
