/*
 * Base screen that subclasses extend by overriding paintUI and the pointer hooks. paint(Canvas)
 * renders into a fixed-size off-screen bitmap, then copies it to the target canvas at the origin
 * without scaling.
 */
package com.jalrorel.game.farmfrenzy.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class ScreenCanvas {
	public static int STAGE = 10;
	
	public static int Width = 480;
	public static int Height = 320;
	
	private static final int MAX_TOUCH = 4;
	
	private int touchBuf[][]= new int[MAX_TOUCH][MAX_TOUCH];
	private int touchRead  = 0;
	private int touchWrite = 0;
	
	private Bitmap offScreen;
	Canvas canvas;
	Graphics gr;
	
	public ScreenCanvas(){
		// The size comes from the static Width and Height at construction time. Changing them
		// later does not resize a buffer that already exists.
		offScreen = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
		canvas = new Canvas(offScreen);
		gr = new Graphics(canvas);
	}
	
	public void paint(Graphics g){
		paintUI(g);
	}
	
	public void paint(Canvas c){
		paintUI(gr);
        c.drawBitmap(offScreen, 0f, 0f, null);
	}
	
	public void paintUI(Graphics g){
		
	}
	
	protected void pointerPressed(int x, int y){};
	protected void pointerReleased(int x, int y){};
	protected void pointerDragged(int x, int y){};
	public void handleEvent(){}
	
	public boolean doTouch(MotionEvent event) {
		int type = event.getAction();
        int xx = (int)event.getX();
        int yy = (int)event.getY();
        // Only down and up reach the hooks. Move and cancel are dropped, so pointerDragged is
        // never called from here.
        switch (type) {
            case MotionEvent.ACTION_DOWN:
                pointerPressed(xx, yy);
                break;
            case MotionEvent.ACTION_UP:
                pointerReleased(xx, yy);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }
}
