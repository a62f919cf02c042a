/*
 * Draws each frame synchronously on the caller's thread. It locks the view's surface, then clips
 * and translates the locked Android canvas by the view size and global offsets. It hands that
 * canvas to a shared GraphicsCanvas and lets the given Canvas paint through it. The locked canvas
 * is posted in a finally block, so it is released even when painting throws.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Region;
import android.view.SurfaceHolder;

public class MidletViewCanvas extends MidletView {

	private static final String DEBUG_TAG = "MIDLVW_CANVAS";

	private GraphicsCanvas graphMain = null;

	private android.graphics.Canvas canvasBackbuffer = null;
	private Bitmap bitmapBackbuffer = null;

	long lastTime = System.currentTimeMillis();

     public MidletViewCanvas(Context cont) {

       super(cont);

       surfHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);

       /*
        * Create a graphics instance to be used as Graphics instance of
        * the MIDlet::paint()
        */
       graphMain = new GraphicsCanvas();

     }

	@Override
	protected void init() {
	}

	@Override
	public void draw(Canvas c) {

		if(!bStateReady || c == null || AppCtrl.bStatePause)
			return;

		android.graphics.Canvas canv = null;

		try {
			canv = surfHolder.lockCanvas();

			if(canv == null)
				return;

			synchronized (surfHolder) {
				canv.save(android.graphics.Canvas.ALL_SAVE_FLAG);
				// REPLACE discards any earlier clip, so drawing is limited to the iWidth by
				// iHeight area shifted by the global offsets.
				canv.clipRect(0 + iGlobalCanvasDX, 0 + iGlobalCanvasDY, iWidth + iGlobalCanvasDX, iHeight + iGlobalCanvasDY, Region.Op.REPLACE);

				canv.translate(graphMain.iTranslateX + iGlobalCanvasDX, graphMain.iTranslateY + iGlobalCanvasDY);

				// The same GraphicsCanvas is reused every frame and is pointed at the newly locked
				// canvas here.
				graphMain.canvas = canv;
				c.paint(graphMain);

				canv.restore();
			}

		} catch(Exception ignored) {
		} finally {
			if(canv != null) {
				surfHolder.unlockCanvasAndPost(canv);
			}
		}
	}

}
