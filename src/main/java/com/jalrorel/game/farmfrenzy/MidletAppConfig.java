/*
 * Holds app-wide display, input timing and image settings. The non-final flags, such as DEBUG and
 * ENABLE_OPENGL, can be changed at run time; the rest are constants.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class MidletAppConfig {

    public static final boolean CLEAR_SCREEN = false;
    public static final int CLEAR_SCREEN_COLOR = Color.RED;
    public static final boolean FULL_SCREEN = true;
    public static boolean HIDE_NAVIGATION = true;
    public static final boolean SHOW_FPS = false;
    public static final boolean PRINT_FPS = false;
    public static final int DEFAULT_FONT_SIZE_ADD = 6;
    /**
     * When true, MidletView turns each drag into a press and release pair at the new point.
     */
    public static final boolean IGNORE_POINTER_DRAGGED = false;
    /**
     * Milliseconds MidletView sleeps after a key event it passes to the superclass; the UPDOWN
     * value is used after keys delivered to the canvas.
     */
    public static final long ON_KEY_ACTION_UI_THREAD_SLEEP = 20;
    public static final long ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP = 10;
    /**
     * A delivered move sleeps for both this value and the next, 20 ms in total.
     */
    public static final long ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP = 10;
    public static final long ON_TOUCH_ACTION_UI_THREAD_SLEEP = 10;
    /**
     * Pixel distance a move must exceed to be delivered; at 0, a change of one pixel is enough.
     */
    public static final int ACTION_MOVE_IGNORE_ZONE = 0;
    public static final boolean PRECREATE_TEXTURES = false;
    public static final boolean KEEP_IMAGE_BITMAPS = true;
    public static final boolean ENABLE_GOOGLE_ANALYTICS = false;
    public static final boolean ENABLE_BITMAP_BACK_BUFFER = false;
    public static final Bitmap.Config BACK_BUFFER_IMAGE_CONFIG = Bitmap.Config.RGB_565;
    public static boolean ENABLE_OPENGL = false;
    public static boolean KEEP_SCREEN_ON = true;
    public static boolean DEBUG = false;
    public static final boolean CREATE_IMAGE_ALPHA_1 = true;
    public static final boolean CREATE_IMAGE_ALPHA_2 = true;
    public static final boolean CREATE_IMAGE_ALPHA_3 = true;
    public static final boolean CREATE_IMAGE_ALPHA_4 = true;
    public static final boolean CREATE_IMAGE_ALPHA_5 = false;
    public static final boolean CREATE_IMAGE_ALPHA_6 = true;
    // screen size dependent resources
    public static final String[] SCREEN_SIZE_RES_PREFS = new String[] {
        "s0/"
        ,"s1/"
        ,"s2/"
        ,"s3/"
        ,"s4/"
        ,"s5/"
        ,"s6/"
    };
    public static final int[] SCREEN_SIZE_ORIENTATIONS = new int[] {
    };
    public static final String[] NO_ALPHA_BITMAP_FILENAMES = new String[] {
	"/splash.png"
    };
    public static final String[] ALPHA_BITMAP_FILENAMES = new String[] {
    };
    public static final Bitmap.Config TEXTURES_IMAGE_CONFIG = Bitmap.Config.ARGB_8888;
}
