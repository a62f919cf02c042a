/*
 * Shows a full-screen modal list of product buttons with a cancel button below, for use from a
 * non-UI thread. create posts a Creator to the UI thread and sleeps in 50 ms steps until the
 * dialog is built and shown, then returns it. Clicking a product, cancel or Back all go through
 * close, which records the choice and dismisses the dialog. Callers can poll isActive and, once it
 * is false, read getSelectedItem: the clicked product's row, or null for cancel or Back.
 */
package com.jalrorel.game.farmfrenzy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ShopDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
	/**
	 * Identity sentinel set as the cancel button's tag, so onClick tells it apart from product
	 * rows by reference.
	 */
	private static final Object CANCEL = new Object();

    private boolean active = true;
    /**
     * Row array of the clicked product, or null after cancel or Back.
     */
    private String[] selected_item = null;
    private Drawable icon = null;

    /**
     * Runs on the UI thread through Creator. items[i][0] is a button's label and the whole row
     * items[i] becomes its tag. An empty items array leaves only the cancel button.
     */
    private ShopDialog(String[][] items, String strTitle, String strCancel){
        super(AppCtrl.context);

        // A failed icon lookup is only printed; the dialog is still built, just without the left
        // icon.
        try{
            PackageManager pm = AppCtrl.context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppCtrl.context.getPackageName(), 0);
            icon = pi.applicationInfo.loadIcon(pm);
            if(icon != null){
                // The window feature is requested here, before setContentView; the drawable itself
                // is attached in show.
                requestWindowFeature(Window.FEATURE_LEFT_ICON);
            }
        }catch(Throwable th){
            th.printStackTrace();
        }

        // Not cancelable, so the dialog can't close outside close; Back is routed there by the key
        // listener, which keeps selected_item and active up to date.
        setCancelable(false);
        setOnKeyListener(this);

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN |
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_FULLSCREEN |
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        );

        final LinearLayout.LayoutParams lpWRAP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        final LinearLayout.LayoutParams lpFILL_WRAP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );

        if(strTitle != null){
            setTitle(strTitle);
        }

        LinearLayout productsLayout = new LinearLayout(AppCtrl.context);
        productsLayout.setLayoutParams(lpFILL_WRAP);
        productsLayout.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0; i < items.length; i++){
        	Button product = new Button(AppCtrl.context);
            product.setText(items[i][0]);
            product.setTag(items[i]);
            product.setOnClickListener(this);
            product.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            productsLayout.addView(product, lpFILL_WRAP);
        }

        ScrollView scroll = new ScrollView(AppCtrl.context);
        scroll.setPadding(5, 5, 5, 5);
        scroll.addView(productsLayout, lpFILL_WRAP);
        
        DisplayMetrics dm = new DisplayMetrics();
        AppCtrl.context.getWindowManager()
            .getDefaultDisplay()
            .getMetrics(dm);
        // The margin is one seventh of the screen width and is taken off both dimensions. For
        // example, a 480 px width gives 68, so the minimum width is 412 and the minimum height is
        // the screen height minus 68.
        int border = dm.widthPixels / 7;
        
        LinearLayout mainLayout = new LinearLayout(AppCtrl.context);
        mainLayout.setLayoutParams(lpFILL_WRAP);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setMinimumWidth(dm.widthPixels - border);
        mainLayout.setMinimumHeight(dm.heightPixels - border);
        
        // Weight 1 gives the scroll list the spare height, keeping the cancel row below it.
        mainLayout.addView(scroll, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        ));
        
        LinearLayout buttons = new LinearLayout(AppCtrl.context);
        buttons.setLayoutParams(lpFILL_WRAP);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        buttons.setPadding(10, 10, 10, 10);
        mainLayout.addView(buttons, lpFILL_WRAP);

        Button btnCancel = new Button(AppCtrl.context);
        btnCancel.setText(strCancel);
        btnCancel.setTag(CANCEL);
        btnCancel.setOnClickListener(this);
        btnCancel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        buttons.addView(btnCancel, lpWRAP);

        setContentView(mainLayout, lpFILL_WRAP);
    }

    public final boolean isActive(){
        return active;
    }

    public final String[] getSelectedItem(){
        return selected_item;
    }

    @Override
    public void show(){
    	// The icon drawable is set after super.show; the constructor requests the left-icon
    	// feature only when an icon was found.
    	super.show();
        if(icon != null){
            setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);
        }
    }

    /**
     * Tags are compared by reference with CANCEL, and any other non-null tag is the String[] row
     * set in the constructor. Exceptions such as a failed cast are swallowed, leaving the dialog
     * open.
     */
    public void onClick(View view) {
        try{
        	Button button = (Button)view;
            Object param = button.getTag();
            if(param == CANCEL){
                close(null);
            }else if(param != null){
                close((String[])param);
            }
        }catch(Exception e){}
    }

    /**
     * Returns true for every key, so all keys are consumed and only Back acts, by closing with no
     * selection.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            close(null);
        }
        return(true);
    }

    /**
     * The order is: store the selection, dismiss, then clear active. A thread that sees isActive
     * false therefore already finds selected_item set.
     */
    private final void close(String[] selected){
        selected_item = selected;
        dismiss();
        Thread.yield();
        active = false;
    }

    /** Creates a new instance on the UI thread and waits until it is shown */
    public static final ShopDialog create(String[][] items, String strTitle, String strCancel){
        // Returns null if the constructor or show threw, because Creator's finally still ends the
        // wait with result unset.
        Creator creator = new Creator(items, strTitle, strCancel);
        AppCtrl.context.runOnUiThread(creator);
        // Waits until Creator's finally block clears working.
        while(creator.working){
            SystemClock.sleep(50);
        }
        return(creator.result);
    }

    private static final class Creator implements Runnable {

    	/**
    	 * Cleared in finally, so create stops waiting even when building the dialog fails.
    	 */
    	private boolean working = true;

        private ShopDialog result = null;
        private String[][] items = null;
        private String strTitle = null;
        private String strCancel = null;

        protected Creator(String[][] items, String strTitle, String strCancel){
            this.items = items;
            this.strTitle = strTitle;
            this.strCancel = strCancel;
        }

        public void run() {
            try{
                result = new ShopDialog(items, strTitle, strCancel);
                result.show();
            }finally{
                working = false;
            }
        }
    }
}
