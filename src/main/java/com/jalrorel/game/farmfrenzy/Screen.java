/*
 * Wraps an Android Dialog as a displayable screen whose every view change runs on the UI thread.
 * Each change is posted as an action code plus parameter through one shared Runnable, and the
 * calling thread blocks until the UI thread has finished it. The constructor sends ACT_INIT, which
 * builds the dialog, a scrolling content area and a row of command buttons. onSetCurrent and
 * onUnsetCurrent show and hide the dialog, and commands become buttons whose clicks reach the
 * screen's commandListener. Subclasses hook in through onInit and through onAction, which receives
 * any action code the built-in switch does not handle.
 */
package com.jalrorel.game.farmfrenzy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public abstract class Screen extends Displayable {

    protected volatile Dialog dialogScreen = null;     // screen visible Dialog
    
    protected ScrollView scrollView = null; // screen scrolling container
    protected LinearLayout layoutScreenDialog = null; // container for commands and screen
    protected LinearLayout layoutScreenCommands = null; // container for commands
    protected LinearLayout layoutScreen = null; // container for screen
    protected ItemStateListener itemStateListener = null; 
    protected Drawable icon = null; // screen icon
    
   
    /**
     * Action codes for requests to the UI thread. ACT_NONE means no request is pending: run()
     * resets runAction to it when it finishes, and action() polls for that reset, so subclasses
     * passing their own codes to onAction must avoid 0.
     */
    private static final byte ACT_NONE = 0;
    private static final byte ACT_INIT = 1;
    private static final byte ACT_SHOW = 2;
    private static final byte ACT_HIDE = 3;
    private static final byte ACT_SET_TITLE = 4;
    private static final byte ACT_ADD_COMMAND = 5;
    private static final byte ACT_REMOVE_COMMAND = 6;
    
    /**
     * A single instance serves as the posted Runnable, the click listener for every command button
     * and the dialog's key listener.
     */
    private ScreenInternals recipient = null;

    /**
     * Written by the calling thread and cleared by the UI thread in run(), so it is volatile for
     * action()'s polling loop to see the reset.
     */
    private volatile byte runAction = ACT_NONE;
    private Object runParam = null;
    private final Object actionLock = new Object();


    /**
     * The flags reach run() as a Boolean array in the order {app_icon, mini}, which is the order
     * ACT_INIT reads them: app_icon puts the application icon in the title, and mini selects the
     * smaller dialog sizing.
     */
    public Screen(final boolean app_icon, final boolean mini) {
        super();
        recipient = new ScreenInternals(this);
        action(ACT_INIT, new Boolean[]{new Boolean(app_icon),new Boolean(mini)});
    }

    public Screen() {
        this(false, false);
    }

    /**
     * The Displayable keeps the title first, then the visible dialog title is updated on the UI
     * thread.
     */
    public void setTitle(final String s) {
        super.setTitle(s);
        action(ACT_SET_TITLE, s);
    }

    protected void onInit() {
    }

    protected void onAction(final byte action, final Object param) {
    }

    protected void onSetCurrent() {
        // layoutScreenDialog is created by the constructor's ACT_INIT, so it exists whenever this
        // runs on a constructed screen.
        synchronized (layoutScreenDialog) 
        {
            action(ACT_SHOW, null);
        }
    }

    protected void onUnsetCurrent() {
        synchronized (layoutScreenDialog) 
        {
            action(ACT_HIDE, null);    
        }
    }

    public int getWidth() {
        // View sizes are 0 until the content container has been laid out.
        return layoutScreen.getWidth();
    }

    public int getHeight() {
        return layoutScreen.getHeight();
    }

    public boolean isShown() {
        return dialogScreen.isShowing();
    }

    public void addCommand(Command cmd) { 
        // Locking on the commands row serialises add and remove requests, so the stored command
        // list and the button row change in the same order.
        synchronized (layoutScreenCommands) {
            super.addCommand(cmd);
            action(ACT_ADD_COMMAND, cmd);
        }
    }
    
    public void removeCommand(final Command cmd) {
        synchronized (layoutScreenCommands) 
        {
            super.removeCommand(cmd);
            action(ACT_REMOVE_COMMAND, cmd);
        }
    }

    // runs the action on the UI thread and waits until it is done
    protected final void action(final byte act, final Object param) 
    {
        // While actionLock is held, a second caller waits for the whole request, including the
        // show or hide polling below, to finish.
        synchronized (actionLock) {
        // runParam and runAction are guarded by actionLock, so only one request uses them at a time.
        runAction = act;
        runParam = param;
        AppCtrl.context.runOnUiThread(recipient);
        
        // Gives the UI thread a chance to pick up the posted request before polling starts.
        Thread.yield();
        
        // Polls every 5 ms until run() has finished, including when run() threw, because of its
        // finally block.
        while (runAction != ACT_NONE) {
            SystemClock.sleep(5);
        }
        // For show and hide the caller waits on top of that, polling every 10 ms until the
        // dialog's showing state matches the request.
        if (act == ACT_SHOW) {
            while (!dialogScreen.isShowing()) {
                SystemClock.sleep(10);
            }
        } else if (act == ACT_HIDE) {
            while (dialogScreen.isShowing()) {
                SystemClock.sleep(10);
            }
        }
        }
    }

    private final class ScreenInternals implements Runnable, View.OnClickListener, DialogInterface.OnKeyListener {

        private Screen screen = null;

        public ScreenInternals(final Screen screen_) 
        {
            screen = screen_;
        }

        public void run() 
        {
            try {
                // Reads the code and parameter that action() stored before posting this Runnable.
                switch (runAction) {
                    case ACT_INIT: {
                        dialogScreen = new Dialog(AppCtrl.context);
                        Boolean[] pp = (Boolean[])runParam;
                        Boolean bIcon = pp[0];
                        Boolean bMini = pp[1];
                        
                        if (bIcon) {
                            try {
                                PackageManager pm = AppCtrl.context.getPackageManager();

                                PackageInfo pi = pm.getPackageInfo(
                                     AppCtrl.context.getPackageName(), 0);
                                icon = pi.applicationInfo.loadIcon(pm);

                                if (icon != null) {
                                    // Android accepts window features only before content is set,
                                    // which is why this comes before setContentView. If the
                                    // feature is refused, the icon is cleared so ACT_SHOW will not
                                    // try to set it.
                                    if (!dialogScreen.requestWindowFeature(Window.FEATURE_LEFT_ICON)) {
                                        icon = null;
                                    }
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }

                        // enable multi-line title
                        try {
                            // If the title view cannot be found or cast, the resulting exception
                            // is ignored and the title stays as it is.
                            TextView t = (TextView)dialogScreen.findViewById(
                                    android.R.id.title);
                            t.setSingleLine(false);
                        } catch (Exception exc) {}
                        
                        scrollView = new ScrollView(AppCtrl.context);
                        scrollView.setPadding(3, 3, 3, 3);
                        layoutScreenDialog = new LinearLayout(AppCtrl.context);
                        layoutScreenCommands = new LinearLayout(AppCtrl.context);
                        layoutScreen = new LinearLayout(AppCtrl.context);
                        layoutScreen.setOrientation(LinearLayout.VERTICAL);
                        // The content column fills the width and wraps its height inside the
                        // scroll view, so tall content scrolls.
                        scrollView.addView(layoutScreen,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
                        layoutScreenCommands.setOrientation(LinearLayout.HORIZONTAL);
                        // actual screen size
                        DisplayMetrics metrics = new DisplayMetrics();
                        AppCtrl.context.getWindowManager().getDefaultDisplay().
                                getMetrics(metrics);
                        // screen size w/o borders
                        int border_w = metrics.widthPixels / 7;
                        // The default border on each axis is one seventh of the display width, for
                        // example 182 px on a 1280-px-wide display.
                        int border_h = border_w; 
                        
                        // Worked example for a 1280x720 display. Non-mini: border_w 182 becomes
                        // 273 because the width is at least 1024, while border_h stays 182, giving
                        // a minimum size of 1007x538. Mini: border_w is 844 and border_h is 620,
                        // giving a minimum of 436x100. The compound *= 1.5 truncates back to int.
                        if (bMini) {
                            border_w = (int)(metrics.widthPixels * 0.66);
                            border_h = metrics.heightPixels - 100;
                        } else {
                            if (metrics.widthPixels >= 1024) {
                                border_w *= 1.5;
                            }
                            if (metrics.heightPixels >= 1024) {
                                border_h *= 1.5;
                            }
                        }
                        
                        layoutScreenDialog.setLayoutParams(new LinearLayout.
                                LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        layoutScreenDialog.setOrientation(LinearLayout.VERTICAL);
                        // The minimum size is the display size less the borders.
                        layoutScreenDialog.setMinimumWidth(metrics.widthPixels - border_w);
                        layoutScreenDialog.setMinimumHeight(metrics.heightPixels - border_h);
                        layoutScreenDialog.setPadding(2, 2, 2, 2);
                        // Weight 1.0 gives the scroll view the leftover height, so the button row
                        // sits below it at its natural height.
                        layoutScreenDialog.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
                        layoutScreenDialog.addView(layoutScreenCommands, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        
                        dialogScreen.setTitle(strTitle);
                        // setFlags(flags, mask) sets exactly the fullscreen and blur-behind bits.
                        dialogScreen.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                        // A dialog that is not cancelable is not dismissed by the back key or by
                        // touching outside it; keys also pass through onKey.
                        dialogScreen.setCancelable(false);
                        dialogScreen.setOnKeyListener(this);
                        dialogScreen.setContentView(layoutScreenDialog);

                        // This runs on the UI thread inside the Screen constructor, before any
                        // subclass constructor body or field initialiser has run.
                        onInit();

                        break;
                    }
                    case ACT_SHOW:
                        dialogScreen.show();
                        try {
                            // The left-icon drawable is applied after show(), and only when
                            // ACT_INIT kept an icon.
                            if (icon != null) dialogScreen.setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        
                        break;
                    case ACT_HIDE:
                        dialogScreen.dismiss();
                        break;
                    case ACT_SET_TITLE:
                        dialogScreen.setTitle((String)runParam);
                        break;
                    case ACT_ADD_COMMAND: {
                        Command cmd2add = (Command)runParam;
                        Button b = new Button(AppCtrl.context); 
                        b.setTag(cmd2add);
                        b.setText((cmd2add.strLongLabel != null) ? cmd2add.strLongLabel : cmd2add.strShortLabel);
                        b.setOnClickListener(this);
                        
                        // The command's priority is used as the button's position. With 3 buttons,
                        // priority 2 inserts at index 2; priority 0, a negative value or 5 appends
                        // at index 3. No priority value places a button at index 0 in front of
                        // existing buttons.
                        int index = cmd2add.iPriority;
                        if (index <= 0 || index > layoutScreenCommands.getChildCount()) {
                            index = layoutScreenCommands.getChildCount();
                        }
                        
                        // create and add command button
                        layoutScreenCommands.addView(b, index, 
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                        
                        break;
                    }
                    case ACT_REMOVE_COMMAND: {
                        Command cmd2remove = (Command)runParam;
                        int size = layoutScreenCommands.getChildCount();
                        
                        for (int i = 0; i < size; i++) {
                            // Buttons are matched by identity against the tag set in
                            // ACT_ADD_COMMAND. Only the first match is removed, and nothing
                            // happens if none matches.
                            if (layoutScreenCommands.getChildAt(i).getTag() == cmd2remove) {
                                layoutScreenCommands.removeViewAt(i);
                                
                                break;
                            }
                        }
                        
                        break;
                    }
                    default:
                        // Codes outside the built-in set are passed to the subclass hook, still on
                        // the UI thread.
                        onAction(runAction, runParam);
                }
            } finally {
                // Clearing this in finally releases the waiting caller even when a step throws,
                // though the exception itself stays on the UI thread.
                runAction = ACT_NONE;
            }
        }

        public void onClick(final View v) {
            // A click is forwarded only when a listener is set and the view carries a Command tag.
            if (v != null && screen.commandListener != null && 
                v.getTag() instanceof Command) {

                screen.commandListener.commandAction((Command)v.getTag(), screen);
            }
        }

        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) 
        {
            // The search key is consumed; every other key returns false so the dialog handles it
            // normally.
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }

            return false;
        }
    }
}
