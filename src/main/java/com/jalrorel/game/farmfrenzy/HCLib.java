/*
 * Static runtime library that stores the app's identity from init(), runs a guarded update/draw
 * loop, passes input to one active GUI, and keeps a global string property table. init() must run
 * first, because update, draw and both input methods do nothing until bActive is set. The
 * bUpdating and bDrawing flags keep update() and draw() from re-entering themselves. update()
 * refreshes lNow, which isAppOnBackground() reads to decide when the background state ends. Server
 * parameters come from an HTTP fetch that downloadServerParams__ saves to a record store, then
 * readServerParams() parses that record into GLOBAL_PROPS, which the getGlobalProperty overloads
 * read with fallbacks.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class HCLib {
	public static final int KEY_EVENT_PRESSED = 0x00;
	public static final int KEY_EVENT_RELEASED = 0x01;
	public static final int KEY_EVENT_REPEATED = 0x02;

	public static final int KEY_ACTION_UP = 0x00;
	public static final int KEY_ACTION_DOWN = 0x01;
	public static final int KEY_ACTION_LEFT = 0x02;
	public static final int KEY_ACTION_RIGHT = 0x03;
	public static final int KEY_ACTION_FIRE = 0x04;
	public static final int KEY_ACTION_LSK = 0x05;
	public static final int KEY_ACTION_RSK = 0x06;
	public static final int KEY_ACTION_BACK = 0x07;
	public static final int KEY_ACTION_NONE = 0x77FFFFFF;

	public static final int POINTER_EVENT_PRESSED = 0x00;
	public static final int POINTER_EVENT_RELEASED = 0x01;
	public static final int POINTER_EVENT_DRAGGED = 0x02;

	public static int XOR_KEY;

	public static boolean globalPropInited = false;

	static final int RMS_PROTOCOL_VER = 0x04;

	public static int iAppID = 0;
	static int iProviderID = 0;
	static int iPortID = 0;
	static String strAppVersion = null;
	static String strAppLangID = null;

	private static boolean bActive = false;
	private static boolean bInited = false;
	private static boolean bDestroyed = false;

	/**
	 * Both soft-key codes start at KEY_ACTION_NONE.
	 */
	static int iLSKCode = KEY_ACTION_NONE;
	static int iRSKCode = KEY_ACTION_NONE;

	/**
	 * Seeded from the current time masked to 31 bits, so the value is never negative; init() also
	 * locks on this object.
	 */
	static final XInt UNIQUE_ID = new XInt((int) (System.currentTimeMillis() & 0x7fffffffL));
	static int rms_protocol_ver = -1;
	static long initTime = 0;
	private static boolean bTheFirstAppLaunch = true;

	private static final Hashtable GLOBAL_PROPS = new Hashtable();
	private static final byte[] GLOBAL_PROPS_RMS_SUFFIX = new byte[]{ 71,80,48,49,51,86 };

	/**
	 * Running this again installs a fresh DefaultGUI, resets both re-entry flags and clears
	 * bDestroyed.
	 */
	public static final void init( int gameId, int provId, int portId, String vers, String lang, int xor_key ) {
		if( MidletAppConfig.DEBUG )
			System.out.println("!!! HCLib   init()");
		iAppID = gameId;
		iProviderID = provId;
		iPortID = portId;
		strAppVersion = vers;
		strAppLangID = lang;
		HCLib.XOR_KEY = xor_key;
		synchronized(UNIQUE_ID) {
			bUpdating = false;
			bDrawing = false;
			setGUI( new DefaultGUI( AppCtrl.midlet ));
			initTime = System.currentTimeMillis();
			libThread = Thread.currentThread();
			bActive = bInited = true;
			bDestroyed = false;
		}
	}

	/**
	 * Milliseconds past lAppOnBackgroundOffTime during which a counter of 0 still reports
	 * background.
	 */
	private final static long APP_ON_BG_DELAY = 600L;
	static long lNow = System.currentTimeMillis();
	private static long lLastUpdateTime = lNow;
	private static boolean bUpdating = false;
	private static boolean bDrawing = false;

	/**
	 * Background is reported while this is above -1; the code here only moves it from 0 back to
	 * -1.
	 */
	private static byte appOnBackgroundCounter = -1;
	private static long lAppOnBackgroundOffTime = 0L;

	private static final Random RND = new Random( System.currentTimeMillis() );

	/**
	 * Returns isAppOnBackground() as of this tick, or false when the library is inactive or an
	 * update is already running.
	 */
	public static final boolean update() {
		libThread = Thread.currentThread();
		boolean isAppOnBg = false;
		if( isActive() && !bUpdating ) {
			try {
				bUpdating = true;
				lNow = System.currentTimeMillis();
				
				ServerAd.update();

				// Math.abs keeps the elapsed time positive if the clock goes backwards: lNow 1000
				// after lLastUpdateTime 1200 gives 200.
				updateProc( Math.abs(lNow - lLastUpdateTime) );
				lLastUpdateTime = lNow;

				if( getGUI().isActive() )
					getGUI().onUpdate();
				
				isAppOnBg = isAppOnBackground();
			}
			finally {
				// Cleared in finally so that an exception thrown by the GUI does not block every
				// later update.
				bUpdating = false;
			}
		}
		return isAppOnBg;
	}

	private static final void updateProc(long dt) {
		ServerAd.update();
	}

	/**
	 * Checks the counter again inside the lock on RND before changing it. Example: an off time of
	 * 1000 and lNow 1700 gives 700 > 600, so the counter becomes -1 and the result is false. At
	 * lNow 1500 the gap is 500, so the result stays true.
	 */
	static boolean isAppOnBackground() {
		if( appOnBackgroundCounter == 0 ) {
			synchronized (RND) {
				if( appOnBackgroundCounter == 0 ) {
					if( lNow - lAppOnBackgroundOffTime > APP_ON_BG_DELAY )
						appOnBackgroundCounter = -1;
				}
			}
		}
		return appOnBackgroundCounter > -1;
	}

	public static final boolean isScreenBlocked() {
		return isActive() && getGUI().isFullScreen();
	}

	private static final RenderContext RC = new RenderContext(null);

	private static GUI tmpGUI = null;

	/**
	 * A null Graphics is allowed only when the GUI reports that it does not use graphics.
	 */
	public static final void draw( Graphics g ) {
		if( isActive() && (g != null || !getGUI().isUseGraphics()) && !bDrawing ) {
			try {
				bDrawing = true;
				
				if( g != null ) {
					// Outside HD mode, drawing is clipped to the AppCtrl screen size.
					if( !AppCtrl.HD )
						g.setClip(0,0,AppCtrl.Width,AppCtrl.Height);
				}
				
				RC.setGraphics( g );
				tmpGUI = getGUI();
				// The GUI's background flag is brought in line before drawing, so a GUI that is
				// not active still draws while the app is in the background.
				if( tmpGUI.isAppOnBackground() != isAppOnBackground() )
					tmpGUI.setAppOnBackground( isAppOnBackground() );
				if( tmpGUI.isActive() || tmpGUI.isAppOnBackground() )
					tmpGUI.onDraw( RC );
				// Clears the temporary reference once the draw finishes.
				tmpGUI = null;
			}
			finally {
				bDrawing = false;
			}
		}
	}

	/**
	 * Returns true when the GUI consumes the pointer event or the app is in the background;
	 * returns false while the library is inactive.
	 */
	public static boolean pointerEvent(int event, int x, int y) {
		boolean ret = false;
		if( isActive() ) {
			if( getGUI().isActive() ) {
				ret = getGUI().onPointerEvent( event, x, y ) || isAppOnBackground();
			} else {
				ret = isAppOnBackground();
			}
		}
		return ret;
	}

	public static boolean keyEvent(int event, int keyCode) {
		boolean ret = false;
		if( isActive() ) {
			if( getGUI().isActive() ) {
				// The raw key code is turned into an action by the midlet's getKeyAction before it
				// reaches the GUI.
				ret = getGUI().onKeyEvent( event, AppCtrl.midlet.getKeyAction(keyCode) ) || isAppOnBackground();
			} else {
				ret = isAppOnBackground();
			}
		}
		return ret;
	}

	static GUI activeGUI = null;

	static int iGUIWidth = 0;
	static int iGUIHeight = 0;

	static Thread libThread = null;

	/**
	 * Saves the AppCtrl size at the moment the GUI is installed.
	 */
	static final void setGUI( GUI g ) {
		iGUIWidth = AppCtrl.Width;
		iGUIHeight = AppCtrl.Height;
		activeGUI = g;
	}

	/**
	 * Creates a DefaultGUI when none is set, so callers always get a GUI.
	 */
	public static final GUI getGUI() {
		if( activeGUI == null )
			setGUI( new DefaultGUI( AppCtrl.midlet ) );
		return activeGUI;
	}

	static final boolean isActive() {return bActive;}
	static final boolean isInited(){return bInited;}
	static final boolean isDestroyed(){return bDestroyed;}

	static final String getRSName() {
		// A fixed byte-encoded prefix followed by the decimal iAppID, giving each app id its own
		// store name.
		return Utils.utfBytes2String( new byte[]{ 0,2,104,99 }, true ) + iAppID;
	}

	//-----------------------------------------------------

	// record store name for the downloaded server params
	static final byte[] SERVER_PROPS_RMS_NAME = new byte[]{ 78,80,68,95,49,57,57,53,48,50 };

	/**
	 * Byte-encoded request template whose [gid] and [pid] placeholders downloadServerParams__
	 * fills in.
	 */
	static final byte[] SERVER_PROPS_URL = new byte[] { 104,116,116,112,58,47,47,109,46,104,101,114,111,99,114,97,102,116,46,99,111,109,47,101,120,116,101,114,110,97,108,47,97,112,105,47,103,97,109,101,47,103,101,116,95,99,111,110,115,116,97,110,116,115,63,103,97,109,101,95,105,100,61,91,103,105,100,93,38,112,114,111,118,95,105,100,61,91,112,105,100,93 };
	public final static String HCSDK_URL_PROTOCOL = new String( new byte[]{ 104,99,115,100,107,58,47,47 } );					

	/**
	 * Runs the download on a new thread, then yields so that thread can start.
	 */
	public static final void downloadServerParams() {
		(new Thread( new Runnable() { public void run() { HCLib.downloadServerParams__(); } } )).start();
		Thread.yield();
	}

	/**
	 * The save runs under the same lock as readServerParams. If the response is null, nothing is
	 * saved, but any record saved earlier is still read. globalPropInited is set in finally, so it
	 * becomes true even when the request fails.
	 */
	public static final void downloadServerParams__() {
		String URL = new String( SERVER_PROPS_URL );
		URL = Utils.stringReplace( URL, new String[] { "[gid]", "[pid]" }, new String[] { ""+HCLib.iAppID, ""+HCLib.iProviderID } );
		Utils.debug_print( "downloadServerParams() URL: "+URL, false );
		try {
			byte[] data = Utils.httpRequest( URL, "GET", null );
			Utils.debug_print( "   downloadServerParams() data: "+data, false );
			synchronized( SERVER_PROPS_RMS_NAME ) {
				if( data != null )
					Utils.saveData( new String( SERVER_PROPS_RMS_NAME ), data );
			}
			if( MidletAppConfig.DEBUG && data != null ) {
				Utils.debug_print( "   downloadServerParams() data size: "+data.length, false );
				if( data.length > 0 ) {
					try {
						DataInputStream dis = new DataInputStream( new ByteArrayInputStream(data) );
						int i = 0;
						// This debug loop ends only when readUTF throws EOFException at the end of
						// the data.
						while(true) {
							Utils.debug_print( "      downloadServerParams() item("+(i++)+")='"+dis.readUTF()+"'", false );
						}
					} catch(EOFException eofe) {
						; // E O F
					} catch(Exception e2) {
						Utils.debug_print( "      downloadServerParams() error"+data, true, e2 );
					}
				}
			}
			readServerParams();
		} catch(Exception ex) {
			Utils.debug_print( "   downloadServerParams()", true, ex );
			return;
		} finally {
			globalPropInited = true;
		}

	}

	public static final void readServerParams() {
		synchronized( SERVER_PROPS_RMS_NAME ) {
			try {
				DataInputStreamEx disx = Utils.loadData( new String(SERVER_PROPS_RMS_NAME) );
				if( disx != null ) {
					Utils.debug_print( "readServerParams(): found server params!", false );
					readStream( disx, null, null, null, false, false );
				}
			} catch( Exception exc ) {
				Utils.debug_print( "readServerParams()", true, exc );
			}
		}
	}

	/**
	 * True reads each entry with readUTF until EOFException; false reads lines until readLineToEnd
	 * returns null.
	 */
	private static boolean bUTFReadMode = true;

	/**
	 * Entries have the form "key: value". key_suffix keeps only keys ending in it, with the suffix
	 * removed. key_from skips entries until that key appears. key_until stops reading after that
	 * key. decript is not read here.
	 */
	private final static void readStream( final DataInputStream dis, final String key_suffix, final String key_from, final String key_until, final boolean decript, final boolean create_index ) {
		if( MidletAppConfig.DEBUG )
			Utils.debug_print( "Strings.readStream("+dis+", "+key_suffix+", "+key_from+", "+key_until+", "+decript+", "+create_index+")", false );
		synchronized( GLOBAL_PROPS ) {
			Vector vIndex = null;
			try {
				if( create_index )
					vIndex = new Vector();
				try {
					DataInputStreamEx disx = new DataInputStreamEx( dis );
					boolean skip = (key_from != null);
					while( true ) {
						String str = (bUTFReadMode ? disx.readUTF() : disx.readLineToEnd());
						if( !bUTFReadMode && str == null )
							break;
						// Entries without a colon are skipped.
						int index = str.indexOf( ':' );
						if( index == -1 ) {
							if( MidletAppConfig.DEBUG )
								Utils.debug_print( "skip str " + str, false );
							continue;
						}

						String key = str.substring( 0, index );
						// For "speed: 5" the colon is at 5, so the value starts at 7 and is "5".
						// For "a:" the start is min(3, 2) = 2, which gives "".
						String value = str.substring( Math.min( index + 2, str.length() ), str.length() ); // skip ':' and ' '
						if( MidletAppConfig.DEBUG )
							Utils.debug_print( "    Strings found prop: " + key + "\t=\t" + value, false );
						boolean wrong_suff = false;
						if( key_suffix != null ) {
							// With key_suffix "_en", "title_en" becomes "title", while "title_fr"
							// is marked wrong and not stored.
							if( key.endsWith(key_suffix) )
								key = key.substring( 0, key.length() - key_suffix.length() );
							else wrong_suff = true;
						}
						// The key_from entry itself is stored.
						if( skip && key_from != null && key_from.equals(key) )
							skip = false;
						if( !skip && !wrong_suff ) {
							// A repeated key overwrites its earlier value.
							GLOBAL_PROPS.put( key, value );
							if( create_index )
								vIndex.addElement( value );
						}
						// The key_until entry is stored before reading stops.
						if( key_until != null && key_until.equals(key) )
							break;
					}
				} catch( EOFException e1 ) {
					;// E O F
				}
			} catch( Exception exc ) {
				if( MidletAppConfig.DEBUG )
					Utils.debug_print( "Strings.readStream", true, exc );
			}
		}
	}
 
	//------------------------------------
	
	private final static String STR_1 = new String( new byte[]{ 49 } );
	private final static String STR_TRUE = new String( new byte[]{ 116,114,117,101 } );
	
	private final static String PRP_DESTROY_LIB = new String( new byte[]{ 107,111,115,116,105,108,95,100,115,116,114,121,95,108,98 } );

	/**
	 * Returns null when the key is absent.
	 */
	public static final String getGlobalProperty( String key ) {
		synchronized( GLOBAL_PROPS ) {
			String ret_val = (String) GLOBAL_PROPS.get( key );
			return ret_val;
		}
	}
	public static final String getGlobalProperty( final String key, final String def_val ) {
		final String ret_val = getGlobalProperty(key);
		return ret_val == null ? def_val : ret_val;
	}
	/**
	 * The raw value, possibly null, and the default are passed to Utils.str2int.
	 */
	public static int getGlobalProperty(String key, int def_val) {
		return Utils.str2int( getGlobalProperty(key), def_val );
	}
	/**
	 * An absent key returns def_val. A present value is true only when it equals STR_1 or
	 * STR_TRUE, so any other text gives false.
	 */
	public static boolean getGlobalProperty(String key, boolean def_val) {
		final String val = getGlobalProperty(key);
		if( val != null ) {
			def_val = STR_1.equals(val)||STR_TRUE.equals(val);
		}
		return def_val;
	}
	
}
