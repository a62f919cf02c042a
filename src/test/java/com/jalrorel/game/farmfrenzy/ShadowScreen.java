/*
 * Gives every SurfaceView a holder whose lockCanvas draws into the static screen bitmap, so tests
 * can read back what the game drew. Tests set screen before anything draws. While screen is null,
 * lockCanvas gives null, and getSurfaceFrame needs screen set.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the host's part for MidletView: Robolectric gives a SurfaceView no surface, so this shadow
 * hands out a holder whose canvas draws into {@link #screen}.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {

	/**
	 * volatile, so a bitmap set on one thread is seen by another thread that locks the holder.
	 */
	public static volatile Bitmap screen;

	/**
	 * getHolder and Robolectric's getFakeSurfaceHolder both return this one holder.
	 */
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	static class Holder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			// Each lock wraps the current bitmap in a new Canvas, so a bitmap replaced by the test
			// is used from the next lock on.
			return screen == null ? null : new Canvas(screen);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored: the whole bitmap is always handed out.
			return lockCanvas();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, screen.getWidth(), screen.getHeight());
		}
	}
}
