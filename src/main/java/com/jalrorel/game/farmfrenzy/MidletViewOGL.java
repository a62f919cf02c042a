/*
 * Renders through GL on a dedicated maximum-priority thread, while draw() blocks its caller until
 * each frame is painted. surfaceCreated starts the thread, which initializes GraphicsOGL and then
 * waits on its own monitor for a Canvas. draw() posts the Canvas there and then waits on
 * oDrawWaiter until the thread sets bMainThreadContinue. destroy() clears bRun and joins the
 * thread, which then tears GL down.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.view.SurfaceHolder;

public class MidletViewOGL extends MidletView {

	private static final String DEBUG_TAG = "MIDLVW_OGL";

	private DrawThreadRunnable drawThreadRunnable = null;
	private Thread drawThread = null;

	public GraphicsOGL graphMain = null;

    public MidletViewOGL(final Context cont) {
	    super(cont);

	    surfHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

	    /*
	    * Create a graphics instance to be used as Graphics instance of
	    * the MIDlet::paint()
	    */
	graphMain = new GraphicsOGL();
    }

	@Override
	protected void init() {
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		init();

		// A size change once GL is up is not handled here; the flag makes the draw thread destroy
		// and reinitialize GL before its next frame.
		if(GraphicsOGL.bStateReady && (GraphicsOGL.screenWidth != this.iWidth || GraphicsOGL.screenHeight != this.iHeight))
			GraphicsOGL.bNeedReinitGL = true;
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// Cleared during setup so that draw() returns early instead of touching a runnable that is
		// being replaced.
		bStateReady = false;

		// make initialization
		init();
		// start draw thread
		if(drawThreadRunnable != null)
			destroy();

		drawThreadRunnable = new DrawThreadRunnable();
		drawThread = new Thread(drawThreadRunnable);
		drawThread.setPriority(Thread.MAX_PRIORITY);
		drawThread.start();

		bStateReady = true;
	}

	@Override
	public void draw(final Canvas c) {
		if(!bStateReady || c == null || AppCtrl.bStatePause)	return;

		synchronized(surfHolder) {
			// If the previous frame is still pending, wait for the thread to finish it before
			// posting a new one.
			synchronized(drawThreadRunnable.oDrawWaiter) {
				if(drawThreadRunnable.bRun && drawThreadRunnable.bDraw) {
					try {
						drawThreadRunnable.oDrawWaiter.wait();
					} catch(Exception ignored) {
					}
				}
			}
			synchronized(drawThreadRunnable) {
				drawThreadRunnable.canvas = c;
				drawThreadRunnable.bDraw = true;
				// Reset before notifying, so the wait below ends only once the thread signals this
				// frame.
				drawThreadRunnable.bMainThreadContinue = false;
				drawThreadRunnable.notify();
			}
			synchronized(drawThreadRunnable.oDrawWaiter) {
				if(drawThreadRunnable.bRun && !drawThreadRunnable.bMainThreadContinue) {
					try {
						drawThreadRunnable.oDrawWaiter.wait();
					} catch(Exception ignored) {
					}
				}
			}
		}
	}

	@Override
	public void destroy() {
		super.destroy();

		if(drawThreadRunnable != null) {
			synchronized(drawThreadRunnable) {
				drawThreadRunnable.bDraw = false;
				drawThreadRunnable.bRun = false;
				drawThreadRunnable.notify();
			}
			try {
				drawThread.join();
			} catch(Exception ignored) {
			}
			drawThread = null;
			drawThreadRunnable = null;
		}
	}

	//================================================================
	private class DrawThreadRunnable implements Runnable {

		private final static String DEBUG_TAG = "DRAWTH_CLS";

		public boolean bRun = true;
		public boolean bDraw = false;
		/**
		 * Set by the draw thread once paint() returns, while paused, or on failure; draw() waits
		 * on oDrawWaiter until it is true.
		 */
		public boolean bMainThreadContinue = false;
		public Object oDrawWaiter = new Object();
		public Canvas canvas = null;

		private long lDebugTime = 0;

		@Override
		public void run() {
			// Wait a bit before initializing GL
			Utils.sleep((long)(500));
			try {
				GraphicsOGL.init(getHolder(), iWidth, iHeight);
			} catch (Throwable e) {
				System.out.println("!!!!! V O T");
				// On init failure, stop and release any draw() caller waiting on oDrawWaiter;
				// returning here skips the GL destroy at the end of run().
				synchronized(oDrawWaiter) {
					bRun = false;
					canvas = null;
					bDraw = false;
					bMainThreadContinue = true;
					oDrawWaiter.notifyAll();
				}
				return;
			}
			GraphicsOGL.bNeedReinitGL = false;

	    	while(bRun) {
	    		// While paused, no frame is drawn, and any waiting caller is released after each
	    		// 100 ms sleep.
	    		if(AppCtrl.bStatePause) {
	    			try {
	    				Thread.sleep(100);
	    			} catch(Exception ignored) {
	    			}
	    			synchronized(oDrawWaiter) {
	    				bMainThreadContinue = true;
	    				canvas = null;
	    				bDraw = false;
	    				oDrawWaiter.notify();
	    			}
	    			continue;
	    		}

	    		if(GraphicsOGL.bNeedReinitGL) {
	    			GraphicsOGL.destroy();
	    			try {
	    				GraphicsOGL.init(getHolder(), iWidth, iHeight);
	    			} catch (Throwable e) {
	    				// A failed reinit ends the loop: with bRun false, the wait and the paint
	    				// below are skipped.
	    				bRun = false;
	    			}
	    			GraphicsOGL.bNeedReinitGL = false;
	    		}
	    		synchronized(this) {
	    			if(!bDraw && bRun) {
	    				try {
	    					wait();
	    				} catch(InterruptedException ignored) {
	    				}
	    			}
	    		}
	    		try {
					if(bRun) {
						GraphicsOGL.beginPaint();
						canvas.paint(graphMain);
		    			// The caller is released as soon as paint() returns, so it continues while
		    			// endPaint() finishes the frame.
		    			synchronized(oDrawWaiter) {
		    				bMainThreadContinue = true;
		    				oDrawWaiter.notify();
		    			}
	    				GraphicsOGL.endPaint();
					}
	    		} catch(RuntimeException ignored) {
	    		} finally {
	    		    // Runs even when paint() throws, so a failed frame still releases the caller
	    		    // and clears bDraw for the next post.
	    		    synchronized(oDrawWaiter) {
	    				canvas = null;
	    				bDraw = false;
	    				bMainThreadContinue = true;
	    				oDrawWaiter.notify();
	    			}
	    		}
	    	}

			  GraphicsOGL.destroy();
		}

	  }

}
