/*
 * Hosts the game on a SurfaceView and drives it from a background thread. Creating the surface
 * starts or resumes the Animation thread, and destroying it pauses that thread. Touch events and
 * the volume keys go to the game object that the thread owns. Each cycle, Animation paints one
 * frame and then runs the game's event step under a shared lock, aiming at a 100 ms frame. pause,
 * stop and exit all act on that thread, so they need a start to have run first.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalrorel.game.farmfrenzy.UI.RM;

public class GameView extends SurfaceView implements SurfaceHolder.Callback{

	private Context context;

	private SurfaceHolder holder;
	public static int width;
	public static int height;
	private Animation anim = null;

	public GameView(Context context) {
		super(context);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
        setFocusableInTouchMode(true);		
	}
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
        setFocusableInTouchMode(true);
	}
	
	public Animation getThread(){
		return anim;
	}

	public void pause(){
		anim.pause();
	}
	/**
	 * The thread is created and started only once. Later calls just mark it running again, which
	 * also reshows the game if it was paused.
	 */
	public void start(){
		if (anim == null) {
			anim = new Animation(holder);
			anim.setRunning(true);		
			anim.start();
		}else{
			anim.setRunning(true);		
		}
	}
	
	/**
	 * Clearing the run flag ends the loop after its current sleep. The join is retried on every
	 * interrupt until the thread has really finished.
	 */
	public void stop(){
		anim.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				anim.join();
				retry = false;
			}catch (InterruptedException e) {
			}
		}		
	}
	
	public void exit(){
		stop();
		anim.exit();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are not forwarded. Instead the UI thread sleeps 50 ms, which throttles a
		// stream of drags.
		if (ev.getAction() != MotionEvent.ACTION_MOVE) {
			anim.doTouch(ev);
		}else{
			SystemClock.sleep(50);
		}
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, final KeyEvent msg){
		if (anim != null) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) anim.changeVolume(true);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) anim.changeVolume(false);
		}
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, final KeyEvent msg){
        return true;
    }
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}
	public void surfaceCreated(SurfaceHolder holder) {
		start();
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Taking the frame lock waits until any frame in progress has been posted before pause is
		// set. This keeps the loop from locking a canvas on a surface that is going away.
		synchronized (anim.lock) {
			pause();
		}
	}

	class Animation extends Thread{
		private final Object lock = new Object();

		private static final long period = 100L; // target frame time in ms

		private boolean started = true;
		private boolean isRun;
		private boolean isPause = true;

		private game gm;
		
		public Animation(SurfaceHolder surfaceHolder){
			RM.getRM(context);
			gm = new game(context);
		}
		
		public void run(){
			long time;
			long timeToSleep;
			while (isRun) {
				time = System.currentTimeMillis();
				if (!isPause) {
					Canvas c = null;
					synchronized (lock) {						
						try {
							// Pause is checked again inside the lock, because surfaceDestroyed may
							// have set it while this thread was waiting.
							if (!isPause) c = holder.lockCanvas(null);
							if (c != null) {
								gm.paint(c);
								gm.handleEvent();
							}
						} finally {
							if (c != null) holder.unlockCanvasAndPost(c);
						}
						lock.notify();
					}
				}
				
				yield();
				
				time = System.currentTimeMillis() - time;
				// A 40 ms frame sleeps 60 ms. An 85 ms frame leaves only 15 ms, so the 30 ms floor
				// applies.
				timeToSleep = period - time;
				
				try {
					if (timeToSleep < 30) {
						sleep(30);
					}else{
						sleep(timeToSleep);
					}
				} catch (InterruptedException e) {
				}
			}
		}

		public void changeVolume(boolean UP){
			if (gm != null) gm.changeVolume(UP);
		}
		
		public void pause(){
			if (!isPause) gm.hideNotify();
			isPause = true;
		}

		public void setRunning(boolean b){
			if (b) {
				// isPause starts true, so the first start also calls showNotify. pause calls
				// hideNotify only when not already paused, which keeps the two calls paired.
				if (isPause) gm.showNotify();
			}
			isPause = !b;
			isRun = b;
		}
		
		public void exit(){
			gm.exit();
		}
		
		public boolean doTouch(MotionEvent event){
			return gm.doTouch(event);
		}
	}//Animation
}
