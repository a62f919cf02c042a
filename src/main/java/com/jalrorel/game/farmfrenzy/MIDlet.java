/*
 * Abstract application base whose setState calls the startApp or pauseApp callback and records the
 * new state. getAppProperty answers version keys from the installed package info and other keys
 * from a key-value resource parsed once into a static table. getKeyAction turns key codes into
 * small action numbers, first through fixed digit codes and then through the current Canvas.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

public abstract class MIDlet {

	protected static final int STATE_NONE = 0;
	protected static final int STATE_RUN = 1;
	protected static final int STATE_PAUSE = 2;

	private static final byte[] resourceNameBytes = new byte[] {47, 114, 115, 117};
	private static Hashtable htAppProperties = null;
	
	public static int GET_SIGNATURES = 0;
	
	protected int state = STATE_NONE;

	protected MIDlet() {
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);
	
	protected abstract void onNewIntent(Intent intent);

	protected void setState(int new_state) {
		// Asking for the current state again calls nothing; STATE_NONE or an unknown value only
		// stores the state.
		if(new_state == state) {
			return;
		}

		// the new state is stored even if the callback fails
		try {
			switch(new_state) {
				case STATE_RUN:
					startApp();
				break;
				case STATE_PAUSE:
					pauseApp();
				break;
				default:
			}
		} finally {
			state = new_state;
		}
	}

	public final void notifyDestroyed() {
		try {
			if(AppCtrl.appcontrol != null) {
				AppCtrl.appcontrol.destroy();
			}
		} catch(Exception e) {}
	}

	public final void notifyPaused() {
	}

	public final int checkPermission(String sPermission) {
		return 1;
	}

	public final String getAppProperty(String key) {
		if(htAppProperties == null) {
			htAppProperties = new Hashtable();
			try {
				// Each line is split at its first colon, and the value starts two characters
				// later, skipping one separator character; for "Name: Farm" the key is "Name" and
				// the value "Farm". A read failure still leaves the table non-null, so it is never
				// reloaded.
				final BufferedReader br = new BufferedReader(new InputStreamReader(AppCtrl.getResourceAsStream(new String(resourceNameBytes))), 8192);
				String line = null;
				while((line = br.readLine()) != null) {
					final int ind = line.indexOf(':');
					if((ind > 0) && (line.length() > ind+2)) {
						htAppProperties.put(line.substring(0, ind), line.substring(ind+2, line.length()));
					}
				}
				br.close();
			} catch(Exception e) {}
		}
		
		String res = null;
		try {
			final PackageManager pm = AppCtrl.context.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(AppCtrl.context.getPackageName(), GET_SIGNATURES);
			// For these keys, package info wins over the resource table. A null key throws inside
			// this try, is caught, and the method returns null.
			if(key.equals("MIDlet-Version") || key.equals("versionName")) {
				res = pi.versionName;
			} else if(key.equals("versionCode")) {
				res = "" + pi.versionCode;
			}
		} catch(PackageManager.NameNotFoundException nnfe) {
		} catch(Exception e) {}
		if( (res == null) && (key != null) ) {
			res = (String)htAppProperties.get(key);
		}
		return res;
	}

	/**
	 * Always returns false; launch failures are swallowed.
	 */
	public final boolean platformRequest(String URL) throws ConnectionNotFoundException {
		try {
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(URL));
			AppCtrl.context.startActivity(intent);
			SystemClock.sleep(10);
		} catch(Exception e) {
		}
		
		return false;
	}

	public final void resumeRequest() {
	}

	// returns 0 up, 1 down, 2 left, 3 right, 4 fire, 7 back
	public int getKeyAction(int key) {
		// Returned unchanged when no branch or game action matches.
		int ret_val = 2013265919;
		if(key == 50) { // 2
			ret_val = 0;
		} else if(key == 56) { // 8
			ret_val = 1;
		} else if(key == 52) { // 4
			ret_val = 2;
		} else if(key == 54) { // 6
			ret_val = 3;
		} else if(key == 53) { // 5
			ret_val = 4;
		} else if(key == 1048560) { // back
			ret_val = 7;
		} else {
			try {
				// If the current displayable is not a Canvas, the cast fails, the exception is
				// swallowed and the default is returned.
				switch(((Canvas)Display.getDisplay(this).getCurrent()).getGameAction(key)) {
					case 1:
						ret_val = 0;
					break;
					case 2:
						ret_val = 2;
					break;
					case 5:
						ret_val = 3;
					break;
					case 6: 
						ret_val = 1;
					break;
					case 8:
						ret_val = 4;
					break;
				}
			} catch(Exception e) {}
		}
		return ret_val;
	}
	
}
