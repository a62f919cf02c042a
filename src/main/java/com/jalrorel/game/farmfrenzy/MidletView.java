/*
 * Adapts an Android SurfaceView to the project's Canvas: key and touch events are translated and
 * delivered to the canvas AppCtrl reports as current, and size and focus changes are pushed to it,
 * followed by a repaint. Keys pass through CANVAS_KEY_MAP and then the optional static keyRemap
 * table, and touches are shifted by iGlobalCanvasDX and iGlobalCanvasDY. bStateReady is false
 * while the surface is being initialised or is gone. Subclasses supply init and draw, and init
 * runs again on every size change. The handlers keep their scratch values in fields, so each call
 * overwrites the last.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class MidletView extends SurfaceView implements SurfaceHolder.Callback {
    // debugging constant
	private static final String DEBUG_TAG = "ROOT_MIDLVW";

    /**
     * Optional pairs of from and to codes applied after CANVAS_KEY_MAP; the first matching row
     * wins.
     */
    protected static volatile int[][] keyRemap = null;
    public int iWidth = 0;
    public int iHeight = 0;
    protected Paint paint = new Paint();
    public int iGlobalCanvasDX = 0;
    public int iGlobalCanvasDY = 0;
    public int iGlobalCanvasDW = 0;
    public int iGlobalCanvasDH = 0;
    // Pointer
    private int iPointerX = 0;
    private int iPointerY = 0;
    private final int CANVAS_KEY_UNDEF = 0x0;
    // Android key code -> canvas key code
    private final int[][] CANVAS_KEY_MAP = new int[][] {
        {KeyEvent.KEYCODE_0, 48} // 0
        ,{KeyEvent.KEYCODE_1, 49} // 1
        ,{KeyEvent.KEYCODE_2, 50} // 2
        ,{KeyEvent.KEYCODE_3, 51} // 3
        ,{KeyEvent.KEYCODE_4, 52} // 4
        ,{KeyEvent.KEYCODE_5, 53} // 5
        ,{KeyEvent.KEYCODE_6, 54} // 6
        ,{KeyEvent.KEYCODE_7, 55} // 7
        ,{KeyEvent.KEYCODE_8, 56} // 8
        ,{KeyEvent.KEYCODE_9, 57} // 9
        ,{KeyEvent.KEYCODE_STAR, 42} // *
        ,{KeyEvent.KEYCODE_POUND, 35} // #
        ,{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP}
        ,{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN}
        ,{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT}
        ,{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}
        ,{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER}
        ,{KeyEvent.KEYCODE_BACK, 1048560}
        ,{KeyEvent.KEYCODE_MENU, 1048561}
        ,{KeyEvent.KEYCODE_A, 1048562}
        ,{KeyEvent.KEYCODE_B, 1048563}
        ,{KeyEvent.KEYCODE_X, 1048564}
        ,{KeyEvent.KEYCODE_Y, 1048565}
    };
    public boolean bStateReady = false;
    public SurfaceHolder surfHolder;
    // Constructor
    public MidletView(Context context) {
        super(context);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        surfHolder = getHolder();
        surfHolder.addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	// Cleared before init so readers see the view as not ready until init finishes.
    	bStateReady = false;
        init();
		bStateReady = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	bStateReady = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

    public abstract void draw(Canvas canvas);

    protected abstract void init();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setCanvasSize(w, h);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		final Canvas canv = AppCtrl.getCurrentCanvas();
		if(canv != null) {
			canv.setStateCurrent(hasWindowFocus);
		}
		repaintCurrent();
	}

	protected void repaintCurrent() {
		try {
			final Canvas amc = AppCtrl.getCurrentCanvas();
			if(amc != null) {
				amc.repaint();
			}
		} catch(Exception e) {}
	}

    public void destroy() {
    	bStateReady = false;
    }
    
    public void setCanvasSize(int w, int h) {
		// The screen size in AppCtrl changes only for sizes that are positive, new and wider than
		// tall: 800x480 is stored and rescaled, 480x800 is not.
		if((w>0) && (h>0) && ((AppCtrl.HEIGHTPIXELS != h) || (AppCtrl.WIDTHPIXELS != w)) && (w > h)) {
			AppCtrl.WIDTHPIXELS = w;
			AppCtrl.HEIGHTPIXELS = h;
			AppCtrl.reCreateScale();
		}
    	// Negative sizes fall back to the view's current size, and the global size offsets are
    	// added before the canvas is told.
    	iWidth = (w > -1 ? w : getWidth()) + iGlobalCanvasDW;
    	iHeight = (h > -1 ? h : getHeight()) + iGlobalCanvasDH;
        final Canvas canv = AppCtrl.getCurrentCanvas();
        if(canv != null) {
            canv.iWidth = iWidth;
            canv.iHeight = iHeight;
        	canv.sizeChanged(iWidth, iHeight);
        }
        init();
        repaintCurrent();
    }
    
    private int keyRet = 0;
    private int keyCond = 0;
    private final int getCanvasKey(int keyCode) {
    	keyRet = CANVAS_KEY_UNDEF;
    	for(int i=0; i<CANVAS_KEY_MAP.length; ++i) {
    		if(CANVAS_KEY_MAP[i][0] == keyCode) {
    			keyRet = CANVAS_KEY_MAP[i][1];
    			break;
    		}
    	}
    	if(keyRemap != null) {
    		// The remap matches the mapped code, or the raw Android code when the key is not in
    		// the base map. Example: KEYCODE_5 maps to 53, and a remap row {53, 1048560} would
    		// deliver 1048560; a row mapping to 0 hides the key.
    		keyCond = (keyRet != CANVAS_KEY_UNDEF) ? keyRet : keyCode;
        	for(int i=0; i<keyRemap.length; ++i) {
        		if(keyRemap[i][0] == keyCond) {
        			keyRet = keyRemap[i][1];
        			break;
        		}
        	}
    	}
		return keyRet;
    }
    
	private int dke_keyCodeKeyEvent = 0;
	private int dke_actionKeyEvent = 0;
	private Canvas dke_amc = null;
	private int dke_keyCodeCanvas = 0;
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		dke_keyCodeKeyEvent = event.getKeyCode();
    	// Volume keys return false without calling the superclass.
    	if((dke_keyCodeKeyEvent != KeyEvent.KEYCODE_VOLUME_UP) && (dke_keyCodeKeyEvent != KeyEvent.KEYCODE_VOLUME_DOWN)) {
    		// Repeats are consumed without reaching the canvas.
    		if( event.getRepeatCount() <= 0) {
    			dke_actionKeyEvent = event.getAction();
    			if(((dke_actionKeyEvent == KeyEvent.ACTION_DOWN) || (dke_actionKeyEvent == KeyEvent.ACTION_UP)) && ((dke_amc = AppCtrl.getCurrentCanvas()) != null) && ((dke_keyCodeCanvas = getCanvasKey(dke_keyCodeKeyEvent)) != CANVAS_KEY_UNDEF)) {
    				if(dke_actionKeyEvent == KeyEvent.ACTION_DOWN) {
    					dke_amc.keyPressed(dke_keyCodeCanvas);
    				} else {
    					dke_amc.keyReleased(dke_keyCodeCanvas);
    				}
    				SystemClock.sleep(MidletAppConfig.ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP);
    			} else {
    				// Reached with no current canvas, an unmapped key or another action; the event
    				// goes to the superclass.
    				SystemClock.sleep(MidletAppConfig.ON_KEY_ACTION_UI_THREAD_SLEEP);
    				return super.dispatchKeyEvent(event);
    			}
    		}
    		return true;
    	}
		return false;
	}

	private int dte_action = 0;
	private boolean dte_handled = false;
	private Canvas dte_amc = null;
	private int dte_moveX = 0;
	private int dte_moveY = 0;
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// getAction keeps pointer index bits, so only the exact single-pointer down, up and move
		// values match; other actions return false.
		dte_action = event.getAction();
		if( ((dte_amc = AppCtrl.getCurrentCanvas()) != null) ) {
			dte_handled = false;
			switch (dte_action) {
			case	MotionEvent.ACTION_DOWN:
						iPointerX = ((int)(event.getX())) - iGlobalCanvasDX;
						iPointerY = ((int)(event.getY())) - iGlobalCanvasDY;
						dte_amc.pointerPressed(iPointerX, iPointerY);
						dte_handled = true;
			break;
			case	MotionEvent.ACTION_UP:
					// The stored pointer resets here, while the release uses the event's own
					// position.
					iPointerX = 0;
					iPointerY = 0;
					dte_amc.pointerReleased(((int)(event.getX())) - iGlobalCanvasDX, ((int)(event.getY())) - iGlobalCanvasDY);
					dte_handled = true;
			break;
			case	MotionEvent.ACTION_MOVE:
					dte_moveX = (int)(event.getX()) - iGlobalCanvasDX;
					dte_moveY = (int)(event.getY()) - iGlobalCanvasDY;
					// Moves are measured from the last delivered point, not from the press point.
					if( ((Math.abs(dte_moveX - iPointerX) > MidletAppConfig.ACTION_MOVE_IGNORE_ZONE) || (Math.abs(dte_moveY - iPointerY) > MidletAppConfig.ACTION_MOVE_IGNORE_ZONE))) {
						iPointerX = dte_moveX;
						iPointerY = dte_moveY;
						if(MidletAppConfig.IGNORE_POINTER_DRAGGED) {
							dte_amc.pointerPressed(iPointerX, iPointerY);
							dte_amc.pointerReleased(iPointerX, iPointerY);
						} else {
							dte_amc.pointerDragged(iPointerX, iPointerY);
						}
					}
					dte_handled = true;
					SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP);
			break;
			}
			SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_UI_THREAD_SLEEP);
			return dte_handled;
		} else {
			SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_UI_THREAD_SLEEP);
			return super.dispatchTouchEvent(event);
		}
	}

}
