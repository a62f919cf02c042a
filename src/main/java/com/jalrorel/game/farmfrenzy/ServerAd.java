/*
 * Shows downloadable ad banners of two kinds, with one controller per kind held in a static array.
 * init creates a controller and starts a thread that gets the banner list, either by downloading
 * and parsing XML on the type's first run or by reading the copy saved in storage. Game code calls
 * play and stop, and the app calls update each frame. update runs process, which handles a pending
 * tap, rotates banners, advances a four-state slide-in/slide-out animation and moves the window.
 * Per-type state is guarded by SYNC[type], while destroy sends the show counts and unloads all
 * images.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runnable is used for the loading thread that init starts. OnResultListener lets the banner
 * window report taps back as an int[2] point.
 */
public class ServerAd implements Runnable, OnResultListener {
    //Instances
    private static final ServerAd[] BANNER_CONROLLERS = new ServerAd[ServerAd.BANNER_TYPE_QTY];
    /**
     * Per-type lock around controller creation, play state and the banner list. It is taken by the
     * public accessors, by update and by the state handlers.
     */
    private static final Object[] SYNC = new Object[ServerAd.BANNER_TYPE_QTY];
    /**
     * Per-type lock held for the whole of run, so two loader threads for the same type, started
     * after destroy and a new init, run one after the other.
     */
    private static final Object[] SYNC_TREAD = new Object[ServerAd.BANNER_TYPE_QTY];
    static {
    	// Built in a static block so both lock arrays are filled before any static method can
    	// synchronise on them.
    	for (int i = 0; i < ServerAd.BANNER_TYPE_QTY; i++) {
    		SYNC[i] = new Object();
    		SYNC_TREAD[i] = new Object();
    	}
    }
    
    //Callbacks
    public static final Object ON_BANNER_SHOW = new Integer(0);
    /**
     * Sent by hideCurrentBanner when an open window is closed. ON_BANNER_SHOW is sent by
     * showBanner once a window opens.
     */
    public static final Object ON_BANNER_HIDE = new Integer(1);
    
    //Banner Types
    public static final int BANNER_TYPE_SIMPLE = 0;
    /**
     * Banner types double as indexes into every per-type array below, and BANNER_TYPE_QTY sizes
     * those arrays.
     */
    public static final int BANNER_TYPE_FULLSCREEN = 1;
    private static final int BANNER_TYPE_QTY = 2;

    private static final byte[] DEFAULT_URL_OLD = {};
	private static final byte[] DEFAULT_URL_SIMPLE = {};
    private static final byte[] DEFAULT_URL_FULLSCREEN = {};
    
    /**
     * Per-type flag set after the first run. Later runs for that type read the saved list from
     * storage instead of the network.
     */
    private static final boolean[] DOWNLOADED = new boolean[BANNER_TYPE_QTY];

    /**
     * URL templates indexed by banner type. download replaces placeholders such as [uid] and
     * [width] before making the request.
     */
    private static final String[] DEFAULT_URLS = new String[] {
    	new String(DEFAULT_URL_SIMPLE),
    	new String(DEFAULT_URL_FULLSCREEN),
    };
    
    private static final int SERVER_API_VERSION_FULLSCREEN = 1;
    private static final int SERVER_API_VERSION_SIMPLE = 2;
    /**
     * Indexed by banner type, like DEFAULT_URLS, and sent to the server in the download URL.
     */
    private static final int[] SERVER_API_VERSIONS = new int[] {
    	SERVER_API_VERSION_SIMPLE,
    	SERVER_API_VERSION_FULLSCREEN
    };

    //Every banner type needs its URL and API version
    static {
    	// Runs when the class loads, so a banner type added without both a URL and an API version
    	// fails at once with a RuntimeException.
    	if (DEFAULT_URLS.length != BANNER_TYPE_QTY || SERVER_API_VERSIONS.length != BANNER_TYPE_QTY) {
    		throw new RuntimeException("SAD dev err!");
    	}
    }
   
    //Timings
    private static final long FULLSCREEN_BANNER_LOAD_TIMEOUT = 5000L;

    
    /**
     * Set when the first controller is created. update and destroy do nothing while it is false,
     * and nothing here sets it back.
     */
    private static boolean bInited = false;
    
    //Params constants
    public static final int AD_MOVE_TYPE_FROM_TOP = 0;
    /**
     * Move types choose the side a banner slides in from. FROM_TOP and FROM_BOTTOM move along Y;
     * the four corner types move along X (see prepareMove).
     */
    public static final int AD_MOVE_TYPE_FROM_BOTTOM = 1;
    public static final int AD_MOVE_TYPE_FROM_LEFT_TOP = 2;
    public static final int AD_MOVE_TYPE_FROM_LEFT_BOTTOM = 3;
    public static final int AD_MOVE_TYPE_FROM_RIGHT_TOP = 4;
    public static final int AD_MOVE_TYPE_FROM_RIGHT_BOTTOM = 5;
    
    /**
     * Alignment picks the resting position across the screen: the left edge, flush to the right
     * edge, or centred.
     */
    public static final int AD_ALIGN_LEFT = 0;
    public static final int AD_ALIGN_RIGHT = 1;
    public static final int AD_ALIGN_CENTER = 2;

    /**
     * Besides building record names, this String object is the lock for load, save and
     * deleteAllCache, so storage access is serialised across both types.
     */
    private static final String RMS_SUFFIX = new String(new byte[] {});
       
    //Params
    private int AD_MOVE_TYPE = AD_MOVE_TYPE_FROM_LEFT_TOP;
    private int AD_ALIGN = AD_ALIGN_CENTER;
    /**
     * Both times are in seconds. processStateHidden and processStateShown multiply them by 1000 to
     * compare with millisecond clocks.
     */
    private long AD_SHOW_TIME = 5L; //5 sec
    private long AD_HIDE_TIME = 1L; //1 sec
    /**
     * Speed is the base step per tick. Acceleration is added to an accumulator each tick, and a
     * tenth of that accumulator is added to the step.
     */
    private int AD_MOVE_SPEED = 1;
    private int AD_MOVE_ACCELERATION = 5;
    /**
     * When true, a horizontal banner leaves the way it came. When false, it carries on and exits
     * past the opposite edge.
     */
    private boolean AD_HORIZONTAL_MOVE_BACK = false;
    /**
     * When true and the list holds a single banner, processStateShown leaves it on screen after
     * AD_SHOW_TIME instead of sliding it out.
     */
    private boolean AD_SINGLE_BANNER_KEEP = true;

    /**
     * Stays -1 only until the constructor calls setParams. After that it indexes SYNC, SYNC_TREAD,
     * DOWNLOADED and the URL tables.
     */
    private int bannerType = -1;
    /**
     * May be null. Each callback checks it before calling.
     */
    private OnResultListener eventListener = null;
    
    //Move variables 
    private int imgState = IMG_STATE_HIDDEN;
    /**
     * imgState cycles HIDDEN, MOVE_2_SHOW, SHOWN, MOVE_2_HIDE and back to HIDDEN, advanced once
     * per process tick.
     */
    private static final int IMG_STATE_HIDDEN = 0;
    private static final int IMG_STATE_SHOWN = 1;
    private static final int IMG_STATE_MOVE_2_SHOW = 2;
    private static final int IMG_STATE_MOVE_2_HIDE = 3;
    /**
     * Banner rectangle in screen coordinates, indexed by X, Y, W and H. The array is also the lock
     * that init holds while changing parameters and that process holds for each tick.
     */
    private final int[] iiImgBounds = {0, 0, 0, 0};
    private static final int X=0, Y=1, W=2, H=3;


    /**
     * Offsets added to X and Y whenever the window is placed, in showBanner and move.
     */
    private int iImgDrawDX = 0, iImgDrawDY = 0;
    /**
     * Time of the last state change, from which AD_HIDE_TIME and AD_SHOW_TIME are measured. A
     * value of zero makes the hide delay count as already passed.
     */
    private long lImgTime = 0L;
    
    /**
     * Current step and accumulated acceleration. With speed 1 and acceleration 5, the steps run 1,
     * 1, 2, 2, 3 as the accumulator goes 0, 5, 10, 15, 20.
     */
    private long iDeltaCurrentMove = 0L, iDeltaCurrentMoveA = 0L;
    /**
     * Coordinate on the move axis that the current slide aims for, and the off-screen coordinate
     * the banner goes to when hiding.
     */
    private int iImgMoveTarget = 0, iImgMoveTargetBack = 0;
    private int iImgMoveAxis = X;
    /**
     * True means the moving coordinate grows each tick.
     */
    private boolean bImgMoveForward = false;
    
    /**
     * Soft stop requested by stop(false) or a close tap. The banner slides out, and then play ends
     * instead of rotating to the next banner.
     */
    private boolean bForceStop = false;
    private boolean bPlay = false;
    /**
     * Set by play and used only for the fullscreen loading timeout in process.
     */
    private long lPlayStartTime = 0L;
    
    //Banners
    private int iInitialBannersQty = 0; 
    /**
     * Count of pending rotations. play and next raise it, and rotate uses up the whole count in
     * one pass, advancing curBannerIndex once per unit.
     */
    private int iPrepareNext = 0;

    /**
     * Last tap stored by onResult; process takes it and clears it.
     */
    private int[] touchPoint = null;
    /**
     * Null until run publishes a list. While it is null or empty, process only checks the
     * fullscreen timeout.
     */
    private Vector banners = null;
    private WindowController curWindow = null;
    private Banner curBanner = null;
    /**
     * Starts at -1 so the first advance in rotate lands on index 0.
     */
    private int curBannerIndex = -1;
    private int iShownTimes = 0;

    /**
     * Width and height taken from the slideshow tag, {-1, -1} until one is parsed. They are also
     * passed to each AsyncImage.
     */
    private final int[] declaredSlideSize = {-1, -1};

    
    //Statistic
    private final Hashtable STATISTIC = new Hashtable();
    
    
    /**
     * Only init creates controllers, and all configuration passes through setParams.
     */
    private ServerAd(int banner_type, int ad_move_type, int ad_align, long ad_show_time, long ad_hide_time, int ad_move_speed, int ad_move_acceleration, boolean ad_horizontal_move_back, boolean ad_single_banner_keep, int draw_dx, int draw_dy, OnResultListener event_listener) {
        setParams(banner_type, ad_move_type, ad_align, ad_show_time, ad_hide_time, ad_move_speed, ad_move_acceleration, ad_horizontal_move_back, ad_single_banner_keep, draw_dx, draw_dy, event_listener);    	
    }
    
    /**
     * A mean method for simple entry point
     * @see init(int, int, int, long, long, int, int, boolean, boolean, int, int, OnResultListener)
     */
    public static final void init(int banner_type, int ad_move_type, int ad_align, int draw_dx, int draw_dy) {
    	// Fills in defaults that match the field initialisers: 5 s show, 1 s hide, speed 1,
    	// acceleration 5, no move back, single banner kept.
    	init(banner_type, ad_move_type, ad_align, 5L, 1L, 1, 5, false, true, draw_dx, draw_dy);    	
    }
    
    /**
     * Initialize the library. Note: async operation!
     * @param ad_move_type  pre-defined constant
     * @param ad_align      pre-defined constant
     * @param ad_show_time  show time in seconds
     * @param ad_hide_time  hide time in seconds
     * @param ad_move_speed animation speed prefactor
     * @param ad_move_acceleration acceleration prefactor
     * @param ad_horizontal_move_back allows the object to move backwards
     * @param ad_single_banner_keep leaves single banner on screen without hiding
     * @param draw_dx     draw offset x
     * @param draw_dy     draw offset y
     * @see init(int, int, int, int, int)
     */
    public static final void init(int banner_type, int ad_move_type, int ad_align, long ad_show_time, long ad_hide_time, int ad_move_speed, int ad_move_acceleration, boolean ad_horizontal_move_back, boolean ad_single_banner_keep, int draw_dx, int draw_dy) {
    	// Same as the full form, with no event listener.
    	init(banner_type, ad_move_type, ad_align, ad_show_time, ad_hide_time, ad_move_speed, ad_move_acceleration, ad_horizontal_move_back, ad_single_banner_keep, draw_dx, draw_dy, null);
    }
    
    public static final void init(int banner_type, int ad_move_type, int ad_align, long ad_show_time, long ad_hide_time, int ad_move_speed, int ad_move_acceleration, boolean ad_horizontal_move_back, boolean ad_single_banner_keep, int draw_dx, int draw_dy, OnResultListener event_listener) {
    	synchronized (SYNC[banner_type]) {
    		if (MidletAppConfig.DEBUG) {
    			Utils.debug_print("ServerAd.init(" + banner_type + ", " + ad_move_type + ", " + ad_align + ", " + draw_dx + ", " + draw_dy + ", " + event_listener + ")", false);
    			if (isInited(banner_type)) {
    				Utils.debug_print("ServerAd.init !!! REINIT !!! banner_type=" + banner_type, false);    				
    			}
    		}
    		
            if (banner_type < 0 || banner_type >= BANNER_TYPE_QTY) return;

    		// A second init for a type only replaces parameters, under the bounds lock. No new
    		// thread or download starts, and the banner list, animation state and statistics are
    		// kept.
    		if (isInited(banner_type)) {
                synchronized (BANNER_CONROLLERS[banner_type].iiImgBounds) {
                	BANNER_CONROLLERS[banner_type].setParams(banner_type, ad_move_type, ad_align, ad_show_time, ad_hide_time, ad_move_speed, ad_move_acceleration, ad_horizontal_move_back, ad_single_banner_keep, draw_dx, draw_dy, event_listener);
    			}
    		} else {
                // The new controller has no banners until its thread finishes run. play may be
                // called before then, and process waits for the list.
                BANNER_CONROLLERS[banner_type] = new ServerAd(banner_type, ad_move_type, ad_align, ad_show_time, ad_hide_time, ad_move_speed, ad_move_acceleration, ad_horizontal_move_back, ad_single_banner_keep, draw_dx, draw_dy, event_listener);
                bInited  = true;
                new Thread(BANNER_CONROLLERS[banner_type]).start();
            }
    	}
    	Utils.sleep(5L);            	
    }

    public static final int getBannersQty(int banner_type) {
    	synchronized (ServerAd.SYNC[banner_type]) {
        	// Returns the count from the last successful load, or 0 before init. It does not drop
        	// when rotate removes banners whose image failed.
        	return isInited(banner_type) ? BANNER_CONROLLERS[banner_type].iInitialBannersQty : 0;
    	}
    }
    
    public static final int[] getImagesSize(int banner_type) {
    	synchronized (ServerAd.SYNC[banner_type]) {
    		// Returns a new array, so callers cannot change declaredSlideSize. The result is {-1,
    		// -1} before init or before a slideshow tag was parsed.
    		return (BANNER_CONROLLERS[banner_type] == null) 
					? new int[]{-1, -1} 
					: new int[]{BANNER_CONROLLERS[banner_type].declaredSlideSize[X], BANNER_CONROLLERS[banner_type].declaredSlideSize[Y]};
    	}
    }
    

    //TODO Make real setters
    private final void setParams(int banner_type, int ad_move_type, int ad_align, long ad_show_time, long ad_hide_time, int ad_move_speed, int ad_move_acceleration, boolean ad_horizontal_move_back, boolean ad_single_banner_keep, int draw_dx, int draw_dy, OnResultListener event_listener) {
    	// Values are stored as given, without checks. prepareMove and processStateShown interpret
    	// them on later ticks.
    	this.bannerType = banner_type;
    	this.AD_MOVE_TYPE = ad_move_type;
    	this.AD_ALIGN = ad_align;
    	this.AD_SHOW_TIME = ad_show_time;
    	this.AD_HIDE_TIME = ad_hide_time;
    	this.AD_MOVE_SPEED = ad_move_speed;
    	this.AD_MOVE_ACCELERATION = ad_move_acceleration;
    	this.AD_HORIZONTAL_MOVE_BACK = ad_horizontal_move_back;
    	this.AD_SINGLE_BANNER_KEEP = ad_single_banner_keep;
    	this.eventListener = event_listener;
    }

    private static final boolean isInited(int banner_type) {
    	// A type counts as initialised exactly while its controller slot is non-null.
    	return (BANNER_CONROLLERS[banner_type] != null);
    }
    
    private final void next() {
    	synchronized (SYNC[bannerType]) {
            // Restarting lImgTime makes the next banner wait AD_HIDE_TIME before it slides in. The
            // raised count is used up by rotate on the next tick.
            this.lImgTime = System.currentTimeMillis();
            this.iPrepareNext++;
		}
    }
    

    /**
     * One animation tick, run by update while it holds SYNC[bannerType]. The order is: handle a
     * pending tap, let rotate swap banners, advance the state machine, then let move place the
     * window. With no banners yet, a fullscreen banner not shown within
     * FULLSCREEN_BANNER_LOAD_TIMEOUT ends play.
     */
    private void process() {
    	if (this.bPlay && (this.banners != null && this.banners.size() > 0)) {
    		synchronized(this.iiImgBounds) {
    			if (this.touchPoint != null) {
    				final int[] tP = this.touchPoint;
    				// Taking and clearing touchPoint before acting means each tap is handled once,
    				// even if handling it stops play.
    				this.touchPoint = null;
    				
    				final Banner b = this.curBanner;
    				// Taps are ignored during a soft stop or when the point is not an x,y pair.
    				if ((this.bPlay && !this.bForceStop) && (b != null && tP != null && tP.length == 2)) {
    					// Slides with region tags react only inside those areas. Slides without
    					// any rely on the whole-image region built in parse, which catches every
    					// tap.
    					final Banner.Region region = b.getPointRegion(tP[0], tP[1]);
    					
    					if (MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd.getPointRegion(" + tP[0] + ", " + tP[1] + "): " + region, false);
    					if (region != null && region.url != null) {
    						final String URL = region.url;
                           // URLs using the library's own protocol are commands, not links. Only
                           // close is acted on, as a soft stop so the banner slides out.
                           if(URL.startsWith(HCLib.HCSDK_URL_PROTOCOL)) {
                               // HCSDK url
                               try {
                                   String action = URL.substring(HCLib.HCSDK_URL_PROTOCOL.length());
                                   if("close".equals(action)){
                                       //Close banner action                                                                              
                                       stop(false);
                                   }
                               } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                           } else {
                            	// Click tracking sends the banner ID, plus the region ID when
                            	// there is one. For example, banner 12 and region 3 give "12,3".
                            	String params = ""+b.ID;
                            	
                               try {
                                   if(region.ID != null) {
                                   	//Send ref
                                       params += "," + region.ID;
                                   }                                    
                               } catch (Exception exc) {
                                   exc.printStackTrace();
                               }                            
                               Utils.track(new String(new byte[]{}), params);
                            
                            	try {                            		
                            		// Any failure while opening the link is swallowed, so a tap
                            		// never breaks the tick.
                            		AppCtrl.midlet.platformRequest(URL);
								} 
                				catch (Exception e) {}
								
		                        // A tapped fullscreen banner is removed at once, while a simple
		                        // banner keeps playing.
		                        if (bannerType == BANNER_TYPE_FULLSCREEN) {
									// local hide on user tap over active banner
									stop(true);
		                        }                           	                            
							}
    					}            	
            		}       
    			}

    			// Runs on every tick, tap or not, so pending rotations and failed images are
    			// handled promptly.
    			this.rotate();
                
                try {
                    // Same lock as play and stop, taken again here, so a stop request cannot land
                    // in the middle of a state transition.
                    synchronized (SYNC[bannerType]) {
                        if (this.bPlay) {
                            switch (this.imgState) {
                                case IMG_STATE_HIDDEN:
                                    this.processStateHidden();
                                    break;
                                
                                case IMG_STATE_SHOWN:
                                    this.processStateShown();
                                    break;
                                
                                case IMG_STATE_MOVE_2_SHOW:
                                    this.processStateMove(true);
                                    break;
                                
                                case IMG_STATE_MOVE_2_HIDE:
                                    this.processStateMove(false);
                                    break;
                            }
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }                
                
                // Runs after the state step so the window follows the bounds computed on this
                // tick.
                this.move();
            }
        } else {
        	if (this.bPlay && bannerType == BANNER_TYPE_FULLSCREEN) {
        		synchronized (SYNC[bannerType]) {
					// Math.abs keeps the difference positive. For example, if play starts at t and
					// no list has arrived by t+5001 ms, stop(true) ends play.
					if (this.bPlay && (Math.abs(System.currentTimeMillis() - this.lPlayStartTime) > FULLSCREEN_BANNER_LOAD_TIMEOUT)) {
						this.stop(true);
						if (MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd.process BANNER_TYPE_FULLSCREEN timeout!!!", false);
					}
				}
        	}
        }
    }
    
    /**
     * Drops the current banner if its image failed to load and counts one extra rotation to
     * replace it. If rotations are pending, it hides the current banner, advances the index once
     * per pending count, wrapping at the list size, and shows the result unless play has stopped.
     */
    private final void rotate() {
    	try {
        	if (this.curBanner != null && this.curBanner.image.isLoadingError()) {
				this.banners.removeElement(this.curBanner);
				// With the list now empty, process skips its main branch on every later tick.
				if (this.banners.size() == 0) return;
				this.iPrepareNext++; 
        	}
    	} catch (Throwable th) {
    		th.printStackTrace();
    	}
    	
    	if (this.iPrepareNext > 0) {
    		this.hideCurrentBanner();
    		while (true) {
                // Example: with 3 banners, index 2 and two pending rotations, the index goes 2 to
                // 0 to 1. The loop always advances at least once.
                this.curBannerIndex = ++this.curBannerIndex % this.banners.size();
    			if (--this.iPrepareNext <= 0) break;
    		}
    		
            // During a soft stop or after stop(true) nothing new is shown, so curBanner stays
            // null.
            if (this.bPlay && !this.bForceStop){
            	this.showBanner((Banner) this.banners.elementAt(this.curBannerIndex));
            }
    	}
	}

    private final void hideCurrentBanner() {
		// The window is closed first, and the listener hears ON_BANNER_HIDE only if one was open.
		// The image is then unloaded, but the Banner stays in the list and showBanner loads it
		// again when its turn comes.
		synchronized (SYNC[bannerType]) {
        	if (curWindow != null) {
        		curWindow.close();
        		curWindow = null;
        		if (this.eventListener != null) {
        			eventListener.onResult(ON_BANNER_HIDE);
        		}
        	}
			if (curBanner != null) {
				if (curBanner.image != null){
					curBanner.image.unload();
				}
				curBanner = null;
			}
		}
	}

	private final void showBanner(Banner banner) {
		// Counts every show, whether or not the window opens.
		this.iShownTimes++;
		this.curBanner = banner;
		
		this.curBanner.image.load();
		// Both coordinates are parked at -11000 until prepareMove, which runs once the image is
		// ready, sets the real start position.
		this.iiImgBounds[Y] = this.iiImgBounds[X] = -11000;
		this.curWindow = HCLib.getGUI().showAnimation(this.curBanner.image, this.iiImgBounds[X] + this.iImgDrawDX, this.iiImgBounds[Y] + this.iImgDrawDY, 20, (this.bannerType == BANNER_TYPE_FULLSCREEN) ? true : false, this, null);
		// The listener hears ON_BANNER_SHOW only when the GUI actually returned a window.
		if (this.curWindow != null) {
    		if (this.eventListener != null) {
    			this.eventListener.onResult(ON_BANNER_SHOW);
    		}
		}
		
    	//Statistic counter
    	this.STATISTIC.put("" + banner.ID, "" + (Utils.str2int((String)this.STATISTIC.get("" + banner.ID), 0) + 1));		
	}	
    
    private final void move() {
    	// The window is moved and refreshed only when its position differs from the bounds plus
    	// the draw offset, so a resting banner causes no redraw.
    	if (this.curWindow != null 
    			&& (this.curWindow.getX() != this.iiImgBounds[X] + this.iImgDrawDX || this.curWindow.getY() != this.iiImgBounds[Y] + this.iImgDrawDY)
    	) {
    		this.curWindow.setPosition(this.iiImgBounds[X] + this.iImgDrawDX, this.iiImgBounds[Y] + this.iImgDrawDY, 20);
    		this.curWindow.refresh();
    	}    	    	
    }
    
    private final void play() {
    	// A soft stop is cleared even if play is already on, so play after stop(false) cancels the
    	// slide-out. A fresh start records the time for the fullscreen timeout, queues one
    	// rotation, and zeroes lImgTime so the first banner needs no hide delay.
    	synchronized(SYNC[bannerType]) {
    		bForceStop = false;
            if (!this.bPlay) {
            	this.lPlayStartTime = System.currentTimeMillis();
            	this.bPlay = true;
                this.iPrepareNext++;
                this.lImgTime = 0L;                
            }    		
    	}
    }

    private final void stop(boolean immediately) {
    	// With immediately, the window is hidden and the state reset at once. Otherwise only
    	// bForceStop is set, and the state machine slides the banner out before processStateMove
    	// ends play.
    	synchronized(SYNC[bannerType]) {
        	if (immediately == true) {
        		this.imgState = IMG_STATE_HIDDEN;
        		this.bPlay = false;
        		this.hideCurrentBanner();
				this.touchPoint = null;
				this.lImgTime = 0;
        	} else {
        		this.bForceStop = true;
        	}    		
    	}
    }
    
    private final void destroyInstance() {
    	// Sends the show counts before hiding, then unloads every banner image and drops the list.
    	// Failures on single images are ignored so the rest still get unloaded.
    	synchronized(SYNC[bannerType]) {
            this.processStatistic();
    		this.hideCurrentBanner();
    		if (this.banners != null) {
    			for (int i = 0; i < this.banners.size(); i++) {
    				try{
    					((Banner) this.banners.elementAt(i)).image.unload();
    				} catch (Exception exc) {}
    			}            
                this.banners = null;
    		}
    	}    	
    }
    
    
    
    private final void processStateHidden() {
    	// Waits until AD_HIDE_TIME has passed since lImgTime and the image is ready. It then
    	// computes the start and target bounds and begins the slide-in with zero acceleration.
    	if (Math.abs(System.currentTimeMillis() - this.lImgTime) >= (this.AD_HIDE_TIME * 1000L) && this.curBanner != null && this.curBanner.image.isReady()) {
    		this.prepareMove(this.curBanner.image);
    		this.iDeltaCurrentMoveA = 0L;
            this.imgState = IMG_STATE_MOVE_2_SHOW;
    	}
    }
    

    private final void processStateShown() {
    	// Starts the slide-out when the show time has passed and either several banners exist or
    	// keeping a single banner is off. A soft stop starts it at once, without waiting.
    	if ((Math.abs(System.currentTimeMillis() - this.lImgTime) >= (this.AD_SHOW_TIME * 1000L) && (this.banners.size() > 1 || !this.AD_SINGLE_BANNER_KEEP)) || this.bForceStop) {
            this.iImgMoveTarget = this.iImgMoveTargetBack;
    		// On a soft stop of a simple banner, the accumulated acceleration is kept and the exit
    		// continues at the speed already reached. Fullscreen and timed exits restart from
    		// AD_MOVE_SPEED.
    		if (!this.bForceStop || this.bannerType == BANNER_TYPE_FULLSCREEN) {
    			this.iDeltaCurrentMoveA = 0L;    			
    		}
    		// Vertical banners go back past the edge they came from. Horizontal direction follows
    		// AD_HORIZONTAL_MOVE_BACK; for example, FROM_LEFT_TOP without move back keeps moving
    		// forward to Width+1.
    		if (this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_TOP) {
                this.bImgMoveForward = false;
            } else if (this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_BOTTOM) {
                this.bImgMoveForward = true;
            } else {
	            if (this.AD_HORIZONTAL_MOVE_BACK){
	                this.bImgMoveForward = this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_RIGHT_TOP || this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_RIGHT_BOTTOM ? true : false;
	            }
	            else{
	                this.bImgMoveForward = this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_LEFT_TOP || this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_LEFT_BOTTOM ? true : false;
	            }
            }
            this.imgState = IMG_STATE_MOVE_2_HIDE;
        }
    }

    private final void processStateMove(boolean move2show) {
    	// The step uses the accumulator before this tick's acceleration is added. A soft stop on a
    	// simple banner adds the acceleration twice, so the exit speeds up faster.
    	this.iDeltaCurrentMove = this.AD_MOVE_SPEED + (this.iDeltaCurrentMoveA / 10);
        this.iDeltaCurrentMoveA += this.AD_MOVE_ACCELERATION;
        
        if (this.bForceStop && this.bannerType != BANNER_TYPE_FULLSCREEN) this.iDeltaCurrentMoveA += this.AD_MOVE_ACCELERATION;
        this.iiImgBounds[this.iImgMoveAxis] += this.bImgMoveForward ? this.iDeltaCurrentMove : -this.iDeltaCurrentMove;
        
        // Arrival is detected once the coordinate reaches or passes the target in the direction of
        // travel, so a large step may overshoot before the snap below.
        if ((this.bImgMoveForward && this.iiImgBounds[this.iImgMoveAxis] >= this.iImgMoveTarget) || (!this.bImgMoveForward && this.iiImgBounds[this.iImgMoveAxis] <= this.iImgMoveTarget)) {
            this.lImgTime = System.currentTimeMillis();
         
            // The snap is skipped when sliding in under a soft stop, so the banner turns around
            // from wherever the last step left it.
            if (!move2show || !this.bForceStop) this.iiImgBounds[this.iImgMoveAxis] = this.iImgMoveTarget;

            if (move2show) {
                this.imgState = IMG_STATE_SHOWN;
                // A soft stop received during the slide-in turns straight into the slide-out,
                // without waiting for AD_SHOW_TIME.
                if (this.bForceStop) this.processStateShown();
            } else {
            	// A fullscreen banner is shown once: finishing its slide-out always ends play and
            	// hides it.
            	if (this.bannerType == BANNER_TYPE_FULLSCREEN) this.bForceStop = true;
                this.imgState = IMG_STATE_HIDDEN;
                if (this.bForceStop) {
                	this.bPlay = false;
                	this.hideCurrentBanner();
                } else {
                    // Restarts the hide timer and queues a rotation to the next banner.
                    this.next();
                }
            }
        }    	
    }
    
    private final void prepareMove(AsyncImage img) {
        // Sets the size from the loaded image, a start just off one edge, the resting target, and
        // the off-screen return point. Example: FROM_TOP, centred, a 100x40 image on a 240x320
        // screen gives X=70, Y=-41, target 0 and return point -41.
        this.iiImgBounds[W] = img.getWidth();
        this.iiImgBounds[H] = img.getHeight();
       
        //Prepare vertical movings
        if (this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_TOP || this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_BOTTOM) {
            this.iImgMoveAxis = Y;
            
            //X
            switch (this.AD_ALIGN) {
                case AD_ALIGN_LEFT:
                	this.iiImgBounds[X] = 0;
                break;
            
                case AD_ALIGN_RIGHT:
                    this.iiImgBounds[X] = AppCtrl.Width - this.iiImgBounds[W];
                break;
            
                case AD_ALIGN_CENTER:
                    this.iiImgBounds[X] = (AppCtrl.Width - this.iiImgBounds[W]) >> 1;
                break;
            }
            
            //Y
            if (this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_TOP) {
                this.iiImgBounds[Y] = -(this.iiImgBounds[H] + 1);
                this.iImgMoveTarget = 0;
                this.bImgMoveForward = true;
            } else {
                this.iiImgBounds[Y] = AppCtrl.Height + 1;
                this.iImgMoveTarget = AppCtrl.Height - this.iiImgBounds[H];
                this.bImgMoveForward = false;
            }
            this.iImgMoveTargetBack = this.iiImgBounds[Y];
        } 
        //Prepare horizontal movings
        else {
            this.iImgMoveAxis = X;
            
            switch (this.AD_MOVE_TYPE) {
                case AD_MOVE_TYPE_FROM_LEFT_TOP:
                    this.iiImgBounds[X] = -(this.iiImgBounds[W] + 1);
                    this.iiImgBounds[Y] = 0;
                    // The return point is the start position when moving back, or just past the
                    // right edge when passing through.
                    this.iImgMoveTargetBack = this.AD_HORIZONTAL_MOVE_BACK ? this.iiImgBounds[X] : AppCtrl.Width + 1;
                    this.bImgMoveForward = true;
                break;

                case AD_MOVE_TYPE_FROM_LEFT_BOTTOM:
                    this.iiImgBounds[X] = -(this.iiImgBounds[W] + 1);
                    this.iiImgBounds[Y] = AppCtrl.Height - this.iiImgBounds[H];
                    this.iImgMoveTargetBack = this.AD_HORIZONTAL_MOVE_BACK ? this.iiImgBounds[X] : AppCtrl.Width + 1;
                    this.bImgMoveForward = true;
                break;

                case AD_MOVE_TYPE_FROM_RIGHT_TOP:
                    this.iiImgBounds[X] = AppCtrl.Width + 1;
                    this.iiImgBounds[Y] = 0;
                    this.iImgMoveTargetBack = this.AD_HORIZONTAL_MOVE_BACK ? this.iiImgBounds[X] : -(this.iiImgBounds[W] + 1);
                    this.bImgMoveForward = false;
                break;

                case AD_MOVE_TYPE_FROM_RIGHT_BOTTOM:
                    this.iiImgBounds[X] = AppCtrl.Width + 1;
                    this.iiImgBounds[Y] = AppCtrl.Height - this.iiImgBounds[H];
                    this.iImgMoveTargetBack = this.AD_HORIZONTAL_MOVE_BACK ? this.iiImgBounds[X] : -(this.iiImgBounds[W] + 1);
                    this.bImgMoveForward = false;
                break;
            }
            
            switch (this.AD_ALIGN) {
                case AD_ALIGN_LEFT:
                    this.iImgMoveTarget = 0;
                break;
                
                case AD_ALIGN_RIGHT:
                	this.iImgMoveTarget = AppCtrl.Width - this.iiImgBounds[W];
                break;
                
                case AD_ALIGN_CENTER:
                	this.iImgMoveTarget = (AppCtrl.Width - this.iiImgBounds[W]) >> 1;
                break;
            }
        }

        if (this.bannerType == BANNER_TYPE_FULLSCREEN) {
        	// Fullscreen banners are centred vertically: vertical moves stop at the middle, and
        	// horizontal moves travel along it. For example, screen height 320 and image height
        	// 200 give 60.
        	final int TARGET_Y = (AppCtrl.Height - this.iiImgBounds[H]) / 2; 
        	if (this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_TOP || this.AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_BOTTOM) {
                this.iImgMoveTarget = TARGET_Y;
        	} else {
        		this.iiImgBounds[Y] = TARGET_Y;
        	}
		}
    }
    
    
    //Static listener accessors
    public static final void play(int banner_type) {
    	// Ignored before init. It also works before loading has finished, since process waits for
    	// the list and the fullscreen timeout starts counting here.
    	synchronized(SYNC[banner_type]) {
            if (isInited(banner_type)) {
            	BANNER_CONROLLERS[banner_type].play();
            }
        }
    }
    
    public static final void stop(int banner_type, boolean immediately) {
    	// Ignored for a type that has no controller.
    	synchronized(SYNC[banner_type]) {
            if (isInited(banner_type)) {
            	BANNER_CONROLLERS[banner_type].stop(immediately);
            }
        }
    }
    
    public static final boolean isPlayed(int banner_type) {
    	synchronized(SYNC[banner_type]) {
            // Reports false during a soft stop, even while the banner is still sliding out.
            return isInited(banner_type) && BANNER_CONROLLERS[banner_type].bPlay && !BANNER_CONROLLERS[banner_type].bForceStop;
        }    	
    }
    
    
    //Helper threaded methods
    //------------------------------------------------------
    public void run() {
    	// Runs once per controller on its own thread. The first run for a type downloads and saves
    	// the list, and later runs read storage. A fullscreen list is accepted only if its first
    	// image loads; it is polled every 40 ms and then unloaded, and otherwise banners stay null
    	// so play ends by timeout.
    	synchronized (SYNC_TREAD[bannerType]) {
        	if (MidletAppConfig.DEBUG) Utils.debug_print("ServerAd.run() type=" + bannerType + " (" + this + ") BEGIN ==============", false);
    		
        	try {
				Vector bb = null;            
                    if (DOWNLOADED[bannerType]) {
                        bb = this.load();
                    } else {
                        bb = this.download();
                        this.save(bb);
                    }
					
                    // Set even when the download gave nothing. Because save skips a null list, a
                    // later load then returns whatever was saved before, or null.
                    DOWNLOADED[bannerType] = true;
				
                if (bb != null && bb.size() > 0) {
					boolean b = true;
					if (bannerType == ServerAd.BANNER_TYPE_FULLSCREEN) {
						Banner fullScreenBanner = (Banner) bb.elementAt(0);
						if (fullScreenBanner != null) {
							fullScreenBanner.image.load();							
							while (!(fullScreenBanner.image.isReady() || fullScreenBanner.image.isLoadingError())) {
								Utils.sleep(40L);
							}							
						}
						if (fullScreenBanner.image.isReady()) {
							fullScreenBanner.image.unload();
						} else {
							b = false;
						}
					}
					if (b) {
                        // The count and the list are published together under SYNC, so process and
                        // getBannersQty never see one without the other.
                        synchronized (SYNC[bannerType]) {
                        	this.iInitialBannersQty = bb.size();
                            this.banners = bb;
                        }
					}
                }            	
        	} catch (Throwable th) {
        		if (MidletAppConfig.DEBUG) Utils.debug_print("ServerAd.run", true, th);
        	}

        	if (MidletAppConfig.DEBUG) Utils.debug_print("ServerAd.run() type=" + bannerType + " (" + this + ") END ==============", false);
		}
    }
     
    /**
     * Reads a count followed by that many serialised Banners. Any failure, including a missing
     * record, yields null rather than a partial list.
     */
    private final Vector load() {
    	synchronized (RMS_SUFFIX) {
            Vector vector = null;
            try {
                final String rmsName = getRMSName(bannerType);
                if(MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd.load rmsName=" + rmsName, false);
                
                final DataInputStreamEx disx = Utils.loadData(rmsName);
                final int size = disx.readInt();
                vector = new Vector(size);
                for (int i = 0; i < size; i++) {
                	vector.addElement(Banner.createBannerFrom(disx));
                }
                Utils.closeInputStream(disx);
            } catch (Exception e) {
                vector = null;
                if (MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd.load (" + bannerType + ") - RECORD NOT FOUND!", false);
            }
            return vector;
    	}
    }

    /**
     * Writes the format load expects: an int count, then each Banner's writeTo output, stored as
     * one record. Errors are only logged.
     */
    private final void save(Vector banners) {
    	if (banners != null) {
        	synchronized (RMS_SUFFIX) {
                try {           
                	final String rmsName = getRMSName(bannerType); 
                	if(MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd.save rmsName=" + rmsName + " qty=" + banners.size(), false);
                	
                	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                	final DataOutputStreamEx dosx = new DataOutputStreamEx(baos);
                	dosx.writeInt(banners.size());
                 	
                	for (int i = 0; i < banners.size(); i++) {
                		((Banner) banners.elementAt(i)).writeTo(dosx);
                	}                		
                	Utils.closeOutputStream(dosx);
                    Utils.saveData(rmsName, baos.toByteArray());
                } catch (Exception exc) {
                	if (MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd.save error:", true, exc);
                }
            }    		
    	}
    }

    //TODO Add save/load for statistic
    
    /** 
     * Clear in-device banner cache 
     */  
    static final void deleteAllCache() {
    	// Deletes the saved list of every type, under the same lock as load and save. The
    	// DOWNLOADED flags are left unchanged.
    	synchronized (RMS_SUFFIX) {
        	for (int type = 0; type < BANNER_TYPE_QTY; type++) {
                Utils.deleteData(getRMSName(type));
    		}    		
    	}
    }  
    
    private static final String getRMSName(int type) {
		// Record name is the library's record-store name, then the suffix, then the type number.
		return HCLib.getRSName() + RMS_SUFFIX + type;    	
    }
    
    
    /**
     * Builds the request URL by placeholder substitution, fetches it with GET and parses the
     * reply. Returns null when the request fails or no slide was parsed.
     */
    private final Vector download() {
		Vector ret_val = null;

		byte[] dataXML = null;
		try {
			String URL = DEFAULT_URLS[this.bannerType];

			String uid = "-1";
			String device_id = Utils.urlEncode("" + Utils.getDeviceID());

			String[] find = new String[] { "[uid]", "",
					"", "",
					"",
					"[prov]", "[port]",
					"[device_id]", "[width]", "[height]" };
			// Entries pair by index with find. For example, [uid] becomes -1, and [width] and
			// [height] become the screen size.
			String[] replace = new String[] { uid, HCLib.strAppVersion,
					HCLib.strAppLangID, "" + HCLib.iAppID,
					"" + SERVER_API_VERSIONS[this.bannerType],
					"" + HCLib.iProviderID, "" + HCLib.iPortID,
					"" + device_id, "" + AppCtrl.Width, "" + AppCtrl.Height };

			URL = Utils.stringReplace(URL, find, replace);

			if (MidletAppConfig.DEBUG)
				Utils.debug_print("   ServerAd.download(" + URL + ")", false);
			dataXML = Utils.httpRequest(URL, "GET", null);
		} catch (Exception exc) {
			if (MidletAppConfig.DEBUG)
				Utils.debug_print("   ServerAd download error", true, exc);
		}

		if (dataXML != null) {
			final Vector vBanners = this.parse(dataXML);
			if (vBanners != null && vBanners.size() > 0) {
				ret_val = vBanners;
			}
		}
		return ret_val;
    }
    
    
    /**
     * Walks the XML with a pull parser. slideshow sets the declared size, and each slide starts a
     * Banner with a whole-image region for its link. region tags that have a link collect
     * hotspots. At the slide's end tag, any hotspots replace the whole-image region and the banner
     * is appended. A parse error stops the walk, but banners finished so far are returned.
     */
    private final Vector parse(byte[] dataXML) {
    	if (MidletAppConfig.DEBUG) {
    		try{
    			Utils.debug_print("   ServerAd.parse (type:" + this.bannerType + ") XML: " + Utils.utfBytes2String(dataXML, false), false);
    		}catch(Throwable th){th.printStackTrace();}
    	}
    	
        final Vector ret_val = new Vector();
        
        try {
            final KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(dataXML)));
            
            Banner curBanner = null;
            Vector curRegions = new Vector();
            try {
                while (true) {
                    int event = parser.next();
                    
                    if (event == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (event == XmlPullParser.START_TAG) {
                    	final String tagName = parser.getName();
                    	if (TAG_SLIDESHOW.equals(tagName)) {
                    		synchronized (SYNC[this.bannerType]) {
                    			try{
                    				// Missing or non-numeric size attributes are ignored, leaving
                    				// earlier values in place.
                    				this.declaredSlideSize[X] = Integer.parseInt(parser.getAttributeValue(null, ATTR_WIDTH));
                    				this.declaredSlideSize[Y] = Integer.parseInt(parser.getAttributeValue(null, ATTR_HEIGHT));
                    			}catch(Exception exc){}
							}
                    	} else if (TAG_SLIDE.equals(tagName)) {
                    		final String src = parser.getAttributeValue(null, ATTR_SRC);
                    		final String src_dat = parser.getAttributeValue(null, ATTR_SRC_DAT);
                    		
                    		if (MidletAppConfig.DEBUG) {
                    			Utils.debug_print("     ServerAd parse src: " + src, false);
                    			Utils.debug_print("     ServerAd parse src_dat: " + src_dat, false);
                    		}
                    		
                            if (src != null) {
                            	// Joins the timestamp, game and banner attributes with "-", for
                            	// example "100-7-12". A missing attribute appears as the text
                            	// null.
                            	final String cacheID = 
                            		parser.getAttributeValue(null, ATTR_TIMESTAMP) + "-" +
                            		parser.getAttributeValue(null, ATTR_GAMEID) + "-" +
                            		parser.getAttributeValue(null, ATTR_BANNERID);
                    			if (MidletAppConfig.DEBUG) Utils.debug_print("     ServerAd parse cacheID: " + cacheID, false);

                            	final AsyncImage asyncImage;
                            	// The longer constructor is used only when a non-empty second
                            	// source is present.
                            	if (src_dat != null && src_dat.length() > 0) {
                    				asyncImage = new AsyncImage(src, src_dat, this.declaredSlideSize[X], this.declaredSlideSize[Y], cacheID);
                            	} else {
                    				asyncImage = new AsyncImage(src, this.declaredSlideSize[X], this.declaredSlideSize[Y], cacheID);
                            	}
                            	
                            	
                            	// Whole-image region from (0,0) to MAX_VALUE, so any tap point
                            	// hits. Its ID is null, so click tracking sends only the banner
                            	// ID.
                            	final Banner.Region glob = new Banner.Region(parser.getAttributeValue(null, ATTR_LINK), 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
                            	curBanner = new Banner(asyncImage, new Banner.Region[] {glob} , parser.getAttributeValue(null, ATTR_BANNERID));
                            }
                        } else if (TAG_REGION.equals(tagName)) {
                            final String URL = parser.getAttributeValue(null, ATTR_LINK);
                            if (URL != null && URL.length() > 0) {
                            	// A missing position defaults to -1 and a negative size is clamped
                            	// to 0. For example, x=10 and width=50 give x2=60, and
                            	// containsPoint includes both edges.
                            	final int x1 = Utils.str2int(parser.getAttributeValue(null, ATTR_X), -1);
                            	final int y1 = Utils.str2int(parser.getAttributeValue(null, ATTR_Y), -1);
                                final int w = Math.max(Utils.str2int(parser.getAttributeValue(null, ATTR_WIDTH), 0), 0);
                                final int h = Math.max(Utils.str2int(parser.getAttributeValue(null, ATTR_HEIGHT), 0), 0);
                                final int x2 = x1 + w;
                                final int y2 = y1 + h;
                                
                                curRegions.addElement(new Banner.Region(URL, x1, y1, x2, y2, parser.getAttributeValue(null, ATTR_ID)));
                            } else if (MidletAppConfig.DEBUG) Utils.debug_print("     ServerAd parse region: NULL URL !!!", false);                        
                        } 
                        
                    } else if (event == XmlPullParser.END_TAG && TAG_SLIDE.equals(parser.getName())) {
                    	// Slides without src created no Banner here, so their end tag adds
                    	// nothing.
                    	if (curBanner != null) {
                        	if (curRegions.size() > 0) {
                        		final Banner.Region[] regions = new Banner.Region[curRegions.size()];
                        		for (int i = 0; i < regions.length; i++) {
                        			regions[i] = (Banner.Region) curRegions.elementAt(i);
								}
                        		curBanner.regions = regions;
                        	}
                        	ret_val.addElement(curBanner);
                        	curBanner = null;
                        	curRegions.removeAllElements();
                    	}
                    }
                }
            } catch (Exception exc) {
            	if (MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd parse error", true, exc);
            }
        } catch (Exception exc) {
        	if (MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd parse error", true, exc);
        }
        return ret_val;
    }

    private final void processStatistic() {
    	// Sends one tracking call per banner ID with its show count, such as "12,3" for three
    	// shows. The table is then cleared even if sending failed.
    	synchronized (SYNC[this.bannerType]) {
    		if (MidletAppConfig.DEBUG) Utils.debug_print("!!! ServerAd.processStatistic()", false);
    		try {
    			if (STATISTIC.size() > 0) {
    				final Enumeration enm = STATISTIC.keys();
    				while (enm.hasMoreElements()) {
    					final String id = (String) enm.nextElement();
    					final String cnt = (String) STATISTIC.get(id); 
    					if (MidletAppConfig.DEBUG) Utils.debug_print("!!!   ServerAd.processStatistic() '" + id + "':'" + cnt + "'", false);
    					if (Utils.str2int(cnt, 0) > 0) {

                            Utils.track(new String(new byte[]{}), id + "," + cnt);
    					}
    				}
    			}
    		} catch (Throwable th) {
    			th.printStackTrace();
    		}
    		STATISTIC.clear();
    	}    			
    }
    
	static final void update() {
		// Per-frame entry point for the app: runs process for each initialised type that is
		// playing. The slot is checked again under the lock because destroy may clear it in
		// between.
		if (bInited) {
			for (int type = 0; type < BANNER_TYPE_QTY; type++) {
				if (isInited(type)){
					synchronized (SYNC[type]) {
						if (BANNER_CONROLLERS[type] != null) {
							if (BANNER_CONROLLERS[type].bPlay) {
							 	BANNER_CONROLLERS[type].process();
							}
						}
					}
				}
			}			
		}
	}
	
	public static final void destroy() {
    	// Tears down each controller and empties its slot, so a later init creates a new
    	// controller and a new thread.
    	if (bInited) {
        	if (MidletAppConfig.DEBUG) Utils.debug_print("ServerAd.destroy()", false);
        	for (int type = 0; type < BANNER_TYPE_QTY; type++) {
        		if (isInited(type)) {
            		synchronized (SYNC[type]) {
                    	if (BANNER_CONROLLERS[type] != null) {
                    		BANNER_CONROLLERS[type].destroyInstance();
                    		BANNER_CONROLLERS[type] = null;
                    	}
            		}            	
        		}
			}    		
    	}
	}
	
	
	// <OnResultListener>
	@Override
	public void onResult(Object result) {
		// Called by the banner window. A result that is not an int[] is caught and only printed.
		// The point is stored rather than acted on, so the tap is handled inside process under its
		// locks.
		if (result != null) {
			try {
				this.touchPoint = (int[])result;								
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	// </OnResultListener>
	
	
	private static final void drawTouchRegions(Banner banner) {
		// Debug aid that outlines each region on the banner image: white outside, red one pixel
		// inside. An immutable image is swapped for a mutable copy first; animated or unready
		// images, or a failed copy, are left untouched.
		if (MidletAppConfig.DEBUG) Utils.debug_print("   ServerAd.drawTouchRegions(" + banner + ")", false);
		
		try {
			if (banner.regions != null && banner.regions.length > 0 && banner.image.isReady() && !banner.image.isAnimation()) {
				if (MidletAppConfig.DEBUG) Utils.debug_print("      ServerAd.drawTouchRegions regions.length: " + banner.regions.length, false);
				
				if (!banner.image.getImage().isMutable()) {
					if (MidletAppConfig.DEBUG) Utils.debug_print("      ServerAd.drawTouchRegions IMMUTABLE image!!!", false);
					
					final Image mutable = Utils.convertImageToMutable(banner.image.getImage());
					if (mutable != null) {
						banner.image.setImage(mutable);
					} else {
						return;
					}
				}
				
				final Image image = banner.image.getImage();
				final Graphics g = image.getGraphics();				
			
				final Banner.Region[] regions = banner.regions;
				if (regions != null) {
					int x1, y1, x2, y2, w, h;
					for (int i = 0; i < regions.length; i++) {							
						// Each region is clipped to the image, so the whole-image region (0,0 to
						// MAX_VALUE) outlines the image border.
						x1 = Math.max(regions[i].x1, 0);
						y1 = Math.max(regions[i].y1, 0);
						x2 = Math.min(regions[i].x2, image.getWidth() - 1);
						y2 = Math.min(regions[i].y2, image.getHeight() - 1);
						w = Math.max(x2 - x1, 0);
						h = Math.max(y2 - y1, 0);
						g.setColor(0xFFFFFF);
						g.drawRect(x1, y1, w, h);
						g.setColor(0xFF0000);
						g.drawRect(x1 + 1, y1 + 1, w - 2, h - 2);
					}
				}
			}	        	
		} catch (Throwable th) {
			th.printStackTrace();
		}		
	}
	

    private static final String ATTR_SRC_DAT = "";
	private static final String ATTR_SRC = "src";
	private static final String ATTR_LINK = "link";	
    private static final String ATTR_WIDTH = "width";
    private static final String ATTR_HEIGHT = "height";
    private static final String ATTR_X = "";
    private static final String ATTR_Y = "";
    private static final String ATTR_GAMEID = "game_id";    
    private static final String ATTR_BANNERID = "banner_id";
    private static final String ATTR_TIMESTAMP = "timestamp";
    private static final String ATTR_ID = "";
    
    /**
     * Tag names matched by parse. region tags apply to the slide that is currently open.
     */
    private static final String TAG_SLIDESHOW = "slideshow";
    private static final String TAG_SLIDE = "slide";
    private static final String TAG_REGION = "region";

	/**
	 * One slide: its image, its clickable regions and its server ID. writeTo and readFrom mirror
	 * each other, with boolean flags marking a null image or null regions.
	 */
	private static final class Banner {
        public Banner() {}    
    	public Banner(AsyncImage image, Region[] regions, String ID) {
    		this.image = image;
    		this.regions = regions;
    		this.ID = ID;
    	}
    	
        public AsyncImage image = null;
        public Region[] regions = null;
        public String ID = null;

        /**
         * Returns the first region containing the point, so earlier regions win where they
         * overlap. Null entries are skipped.
         */
        public Region getPointRegion(int x, int y) {
        	if (this.regions != null) {
            	Region region = null;
        		for (int i = 0; i < regions.length; i++) {
					region = this.regions[i];					
					if (region != null && region.containsPoint(x, y)) {
						return region;
					}
				}
        	}
        	return null;
        }        
        
        //Util
        public static final class Region {
        	/**
        	 * Rectangle with inclusive corners (x1,y1) to (x2,y2), plus a link and an optional ID
        	 * used in click tracking.
        	 */
        	public Region(){}
        	public Region(String url, int x1, int y1, int x2, int y2, String ID) {
        		this.url = url;
        		this.x1 = x1;
        		this.y1 = y1;
        		this.x2 = x2;
        		this.y2 = y2;
        		this.ID = ID;
        	}
        	public String url = null;
        	public int x1 = -1, y1 = -1, x2 = -1, y2 = -1;
        	public String ID = null;
        	public boolean containsPoint(int x, int y) {
        		// Both corners are inclusive, so a point on any edge counts as inside.
        		return x >= this.x1 && x <= this.x2 && y >= this.y1 && y <= this.y2;
        	}
        	
        	/**
        	 * Field order must match readFrom exactly, or every stored banner after this one is
        	 * misread.
        	 */
        	public void writeTo(DataOutputStreamEx dosx) throws IOException {
            	dosx.writeXUTF(this.url);
            	dosx.writeInt(this.x1);
            	dosx.writeInt(this.y1);
            	dosx.writeInt(this.x2);
            	dosx.writeInt(this.y2);
            	dosx.writeXUTF(this.ID);
        	}
        	
        	public void readFrom(DataInputStreamEx disx) throws IOException {
            	this.url = disx.readXUTF();
            	this.x1 = disx.readInt();
            	this.y1 = disx.readInt();
            	this.x2 = disx.readInt();
            	this.y2 = disx.readInt();
            	this.ID = disx.readXUTF();
        	}        	
			public String toString() {
				if (MidletAppConfig.DEBUG) {
					return "{Region {" + x1 + "; " + y1 + "; " + x2 + "; " + y2 + "; " + this.ID + "; " + this.url + "}}";
				} else {
					return super.toString();
				}			
			}
        }


		public void writeTo(DataOutputStreamEx dosx) throws IOException {
        	// Image and regions each get a presence flag first. The ID is always written and read
        	// back last.
        	dosx.writeBoolean(this.image != null);
        	if (this.image != null) {
        		this.image.writeTo(dosx);
        	}        		
            dosx.writeBoolean(this.regions != null);
        	if (this.regions != null) {
        		dosx.writeInt(this.regions.length);
        		for (int i = 0; i < this.regions.length; i++) {
        			this.regions[i].writeTo(dosx);
				}            		
        	}
        	dosx.writeXUTF(ID);
		}
		
		public void readFrom(DataInputStreamEx disx) throws IOException {
        	if (disx.readBoolean()) {
        		this.image = AsyncImage.createAsyncImageFrom(disx);
        	}
        	if (disx.readBoolean()) {
        		this.regions = new Region[disx.readInt()];
        		for (int i = 0; i < this.regions.length; i++) {
            		this.regions[i] = new Region();
            		this.regions[i].readFrom(disx); 
				}            		
        	}
    		this.ID = disx.readXUTF();
		}
		
		public String toString() {
			if (MidletAppConfig.DEBUG) {
				return "[Banner: {" + image + " | " + this.ID + " | " + this.regions + "}]";
			} else {
				return super.toString();
			}			
		}
    	
    	/**
    	 * Used by load to rebuild each Banner from storage, in the order save wrote them.
    	 */
    	public static final Banner createBannerFrom(DataInputStreamEx disx) throws IOException {
    		final Banner b = new Banner();
    		b.readFrom(disx);
    		return b;
    	}
	}
}
