/*
 * Shows, hides, rotates and times an ad banner view on a background worker thread that hands each
 * view change to the UI thread. Callers set static flags through show, hide, rotate and deinit,
 * and prepare starts the worker once; the worker polls those flags and turns each change into a
 * task code in runTask. run() executes that task on the UI thread and resets runTask, which
 * releases the waiting worker. A subclass supplies the view, banner rotation and teardown, and
 * must call received() once the first ad load succeeds or fails.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
* Base class for Ads
*/
//-----------------------------------------------------------------------------
public abstract class AndroidAdsBase implements Runnable, Animation.AnimationListener
{
    /** Auto Show time in seconds(0 to not auto show/hide) */
    protected static int ads_auto_show_time = 0;

    /** Auto Hide time in seconds */
    protected static int ads_auto_hide_time = 0;

    /** refresh banner time in seconds */
    protected static int ads_auto_refresh_seconds = 180;

    /** banner position(top/bottom) */
    protected static boolean ads_location_top = true;

    /** banner position relative the ui(overlay/resize window) */
    protected static boolean ads_overlay = true;

    private static Animation anmShow = null;
    private static Animation anmHide = null;

    private static View adView = null;

    /**
     * These flags are written by callers and read by the polling worker thread, so they are
     * volatile.
     */
    private static volatile boolean bEnabled = false;
    private static volatile boolean bStateShow = false;
    private static volatile boolean bStateShowInternal = false;
    private static volatile boolean bRotate = false;
    /**
     * Cached measured banner height, taken on the first show when not in overlay mode and reused
     * to shift and resize the game canvas.
     */
    private static volatile int iAdHeight = 0; // for non overlay
    private static volatile boolean bWorkRun = false;
    private static final int TASK_NONE = 0;
    private static final int TASK_WORKING_THREAD = -1;
    private static final int TASK_SHOW = 1;
    private static final int TASK_HIDE = 2;
    private static final int TASK_ROTATE = 3;
    private static final int TASK_INIT = 4;
    private static LinearLayout mainLayout = null;

    /**
     * Current task code, shared by the worker and the UI thread; TASK_NONE means the last posted
     * task has finished.
     */
    private int runTask = 0;
    private int receiveStatus = 0;
    private static final int RECEIVE_STATUS_NONE = 0;
    private static final int RECEIVE_STATUS_FAILED = 1;
    private static final int RECEIVE_STATUS_RECEIVED = 2;

    //-----------------------------------------------------------------------------
    public static void init(int show_time, int hide_time, int refresh_seconds, boolean location_top, boolean overlay)
    {
        // The base version always throws; setup with a concrete instance goes through prepare.
        throw new RuntimeException("empty init()");
    }

    /**
    * stops the working thread
    */
    //-----------------------------------------------------------------------------
    public static final void deinit()
    {
        // The worker notices this within about 100 ms, leaves its loop and calls onDestroy.
        bWorkRun = false;
        Thread.yield();
    }

    //-----------------------------------------------------------------------------
    public final static void show(){
        // In auto mode this turns the on/off cycle back on; otherwise it only requests the shown
        // state, and the worker applies it.
        if( ! isBannerShown() ) {
              bEnabled = true;
              bStateShow = true;
        }
    }

    //-----------------------------------------------------------------------------
    public final static void hide(){
        if( isBannerShown() ) {
              bEnabled = false;
              bStateShow = false;
        }
    }

    //-----------------------------------------------------------------------------
    public final static void rotate(){
        bRotate = true;
    }

    //-----------------------------------------------------------------------------
    public static final boolean isBannerShown()
    {
        // With auto-show, bStateShow flips on its own timer, so "shown" means the cycle is
        // enabled; without it, it is the requested state.
        return (ads_auto_show_time > 0) ? bEnabled : bStateShow;
    }

    //-----------------------------------------------------------------------------
    protected final static void prepare(AndroidAdsBase androidAds, int show_time, int hide_time, int refresh_seconds, boolean location_top, boolean overlay)
    {
        // Runs only once: later calls while a view exists or a worker is running change nothing.
        if( adView == null && !bWorkRun ) {
            ads_auto_show_time = show_time;
            ads_auto_hide_time = hide_time;
            ads_auto_refresh_seconds = refresh_seconds;
            ads_location_top = location_top;
            ads_overlay = overlay;
            mainLayout = AppCtrl.getAddLayout();

            // Without auto-show there is no timed cycle to enable, so the banner counts as enabled
            // from the start.
            if( ads_auto_show_time < 1 ) {
                bEnabled = true;
            }

            // the new thread runs the working loop
            androidAds.runTask = TASK_WORKING_THREAD;

            // run() sees TASK_WORKING_THREAD on this new thread and enters workingThread instead
            // of a UI task.
            bWorkRun = true;
            new Thread(androidAds).start();
            Thread.yield();
        }
    }


    //-----------------------------------------------------------------------------
    protected void received(boolean is_ok)
    {
        receiveStatus = is_ok ? RECEIVE_STATUS_RECEIVED : RECEIVE_STATUS_FAILED;
    }

    //-----------------------------------------------------------------------------
    private boolean isReceived()
    {
        // Blocks the worker with 40 ms polls until the subclass calls received(); there is no
        // timeout.
        while( receiveStatus == RECEIVE_STATUS_NONE ) {
            SystemClock.sleep(40);
        }
        return (receiveStatus == RECEIVE_STATUS_RECEIVED);
    }

    //-----------------------------------------------------------------------------
    public void setVisibility(int visibility)
    {
        if( mainLayout != null )
            mainLayout.setVisibility(visibility);
        if( adView != null )
            adView.setVisibility(visibility);
    }

    //-----------------------------------------------------------------------------
    /**
    * runs a task on the ui thread and waits for it (except init)
    */
    private final synchronized void runTask(int task)
    {
        // Waits for any earlier task, posts this Runnable to the UI thread, then waits until run()
        // resets runTask. TASK_INIT is not awaited here because the worker waits for received()
        // instead.
        waitTask();
        runTask = task;
        AppCtrl.context.runOnUiThread(this);
        Thread.yield();
        if( task != TASK_INIT ) {
            waitTask();
        }
    }

    //-----------------------------------------------------------------------------
    private final void waitTask() {
        while( runTask != TASK_NONE ) {
            SystemClock.sleep(10);
        }
    }

    //-----------------------------------------------------------------------------
    public void run()
    {
        try {
            switch(runTask)
            {
                case TASK_WORKING_THREAD:
                    // Reset before the loop starts, because workingThread calls runTask, which
                    // waits for TASK_NONE and would otherwise never proceed.
                    runTask = TASK_NONE;
                    workingThread();
                    break;
                case TASK_INIT:
                    // The view is created only once, even if TASK_INIT runs again.
                    if( adView == null ) {
                        adView = getView();
                        // Overlay banners fade in and out over 800 ms; non-overlay banners get a
                        // black background and are shown or hidden at once.
                        if( ads_overlay ) {
                            anmShow = new AlphaAnimation(0.00f, 1.0f);
                            anmShow.setDuration(800);
                            anmShow.setAnimationListener(this);

                            anmHide = new AlphaAnimation(1.0f, 0.00f);
                            anmHide.setDuration(800);
                            anmHide.setAnimationListener(this);
                        } else {
                            adView.setBackgroundColor(Color.BLACK);
                        }
                        mainLayout.setGravity( ads_location_top ? Gravity.TOP : Gravity.BOTTOM );
                        // Starts hidden; TASK_SHOW makes it visible.
                        setVisibility(View.GONE);
                        mainLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    break;
                case TASK_SHOW:
                        setVisibility(View.VISIBLE);
                        if( ads_overlay ) {
                            adView.startAnimation(anmShow);
                        }
                    break;
                case TASK_HIDE:
                    if( ads_overlay ) {
                        // The view stays visible until the fade ends; onAnimationEnd then sets it
                        // to GONE.
                        adView.startAnimation(anmHide);
                    } else {
                        setVisibility(View.GONE);
                    }
                    break;
                case TASK_ROTATE:
                    setNextBanner(adView);
                    break;
            }
        }
        finally {
            // Always clears the task, even if a UI call throws, so the worker in waitTask is
            // released.
            runTask = TASK_NONE;
        }
    }

    //-----------------------------------------------------------------------------
    protected abstract View getView();
    protected abstract void setNextBanner(View view);
    protected abstract void onDestroy(View view);

    //-----------------------------------------------------------------------------
    private void workingThread()
    {
        runTask(TASK_INIT);
        // If the first load fails, the worker tears the view down and exits without entering the
        // loop.
        if( !isReceived() ) {
            onDestroy(adView);
        } else {
            long lNextTime = 0;
            while(bWorkRun)
            {
                if( bRotate ) {
                    bRotate = false;
                    // UI changes are done while holding the surface holder lock, which keeps them
                    // apart from other code that locks the same object.
                    synchronized ( AppCtrl.midletview.surfHolder ) {
                        runTask(TASK_ROTATE);
                    }
                }
                if( bStateShowInternal != bStateShow ) {
                    if( bStateShow ) {
                        workingThreadShow();
                        // In auto mode this sets when the next flip is due. Example: show_time 30
                        // and hide_time 60 give 30 s shown, then 60 s hidden, and so on.
                        if( ads_auto_show_time > 0 ) {
                            lNextTime = System.currentTimeMillis() + ads_auto_show_time*1000;
                        }
                    } else {
                        workingThreadHide();
                        if( ads_auto_show_time > 0 ) {
                            lNextTime = System.currentTimeMillis() + ads_auto_hide_time*1000;
                        }
                    }
                    bStateShowInternal = bStateShow;
                }
                // Idles in 100 ms steps until the requested state changes, a rotation is asked
                // for, or deinit stops the worker.
                while( bStateShowInternal == bStateShow && bWorkRun && !bRotate ) {
                    // Flips the state itself when the auto timer expires, but only while the cycle
                    // is enabled; hide() clears bEnabled, which stops it.
                    if( ads_auto_show_time > 0 && bStateShowInternal == bStateShow && bEnabled && System.currentTimeMillis() >= lNextTime ) {
                        bStateShow = !bStateShow;
                        break;
                    }
                    SystemClock.sleep(100);
                }
            }
            onDestroy(adView);
        }
    }

    //-----------------------------------------------------------------------------
    private void workingThreadShow()
    {
        if( AppCtrl.midletview != null ) {
            synchronized ( AppCtrl.midletview.surfHolder ) {
                // The view is shown before its height is read, because a view that is GONE has no
                // measured height.
                runTask(TASK_SHOW);
                if( !ads_overlay ) {
                    if( iAdHeight == 0 ) {
                        // Waits for the first layout pass; the height is then cached for later
                        // shows.
                        while( adView.getHeight() < 1 ) {
                            SystemClock.sleep(40);
                        }
                        iAdHeight = adView.getHeight();
                        Log.i("Activity", "ViewCode: " + iAdHeight);
                    }
                    if( ads_location_top ) {
                        // Example: a 50 px banner at the top moves the canvas down by 50 and
                        // shortens it by 50; at the bottom it only shortens it.
                        AppCtrl.midletview.iGlobalCanvasDY += iAdHeight;
                    }
                    AppCtrl.midletview.iGlobalCanvasDH -= iAdHeight;
                    AppCtrl.midletview.setCanvasSize(-1, -1);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------
    private void workingThreadHide()
    {
        if( AppCtrl.midletview != null ) {
            synchronized ( AppCtrl.midletview.surfHolder ) {
                if( !ads_overlay ) {
                    if( ads_location_top ) {
                        // Gives back the space taken in workingThreadShow, using the same cached
                        // height, before the view is hidden.
                        AppCtrl.midletview.iGlobalCanvasDY -= iAdHeight;
                    }
                    AppCtrl.midletview.iGlobalCanvasDH += iAdHeight;
                    AppCtrl.midletview.setCanvasSize(-1, -1);
                }
                runTask(TASK_HIDE);
            }
        }
    }

    //-----------------------------------------------------------------------------
    public void onAnimationRepeat(Animation animation)
    {
    }
    public void onAnimationStart(Animation animation)
    {
    }
    public void onAnimationEnd(Animation animation)
    {
        // Only the hide animation ends with the view set to GONE; the end of the show animation
        // changes nothing.
        if( ads_overlay && (animation == anmHide) ) {
            setVisibility(View.GONE);
        }
    }
}
