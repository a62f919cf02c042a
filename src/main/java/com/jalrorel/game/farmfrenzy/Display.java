/*
 * A lazily created singleton that switches the current Displayable. The current screen and canvas
 * are kept in AppCtrl's static fields. A switch tells the old screen it is no longer current,
 * gives a Canvas the view's size when its own differs, marks the new screen current, and asks a
 * Canvas to repaint.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * The one display. setCurrent is the only writer of AppCtrl.currentDisplayable and
 * AppCtrl.currentCanvas. Showing a Screen waits for the UI thread, so it must not be called there.
 */
public class Display {
	private static Display display = null;

	private Display() {
	}

	/**
	 * Synchronized so that two first callers cannot create two instances. The MIDlet argument is
	 * not used.
	 */
	public static synchronized Display getDisplay(MIDlet m) {
		if (display == null) {
			display = new Display();
		}
		return display;
	}

	public Displayable getCurrent() {
		return AppCtrl.currentDisplayable;
	}

	public void setCurrent(Displayable next) {
		final Displayable prev = AppCtrl.currentDisplayable;
		// A null screen, or the one already current, is ignored, so setting the current screen
		// again fires no state change.
		if (next == null || next == prev) {
			return;
		}
		// AppCtrl is updated before the old screen is notified, so its setStateCurrent(false)
		// already sees the new screen as current.
		AppCtrl.currentDisplayable = next;
		AppCtrl.currentCanvas = (next instanceof Canvas) ? (Canvas)next : null;
		if (prev != null) {
			prev.setStateCurrent(false);
		}
		if (next instanceof Canvas) {
			final MidletView view = AppCtrl.midletview;
			// The size is updated before setStateCurrent(true), so a canvas already has the view's
			// size when it is told it is current.
			if (view != null && (next.iWidth != view.iWidth || next.iHeight != view.iHeight)) {
				next.iWidth = view.iWidth;
				next.iHeight = view.iHeight;
				next.sizeChanged(view.iWidth, view.iHeight);
			}
		}
		next.setStateCurrent(true);
		if (next instanceof Canvas) {
			((Canvas)next).repaint();
		}
	}
}
