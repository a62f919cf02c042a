/*
 * Base class for the game's drawn screens. Subclasses implement paint. repaint only sets a flag,
 * which serviceRepaints clears before it hands the canvas to AppCtrl.midletview.draw.
 * getGameAction turns DPAD key codes into action numbers. The input and visibility hooks are empty
 * defaults for subclasses to override; onSetCurrent and onUnsetCurrent forward to showNotify and
 * hideNotify.
 */
package com.jalrorel.game.farmfrenzy;

import android.view.KeyEvent;

/**
 * Game screen painted by AppCtrl.midletview. repaint() only marks the canvas; serviceRepaints()
 * paints it, and only while it is the current canvas.
 */
public abstract class Canvas extends Displayable {
	/**
	 * Volatile because repaint and serviceRepaints may run on different threads. The flag is
	 * cleared before draw runs, so a repaint asked for during drawing is kept for the next
	 * service.
	 */
	private volatile boolean bRepaintPending = false;

	public Canvas() {
		// A canvas that is not current still reports the view's size.
		if (AppCtrl.midletview != null) {
			iWidth = AppCtrl.midletview.iWidth;
			iHeight = AppCtrl.midletview.iHeight;
		}
	}

	protected abstract void paint(Graphics g);

	public void repaint() {
		bRepaintPending = true;
	}

	public void serviceRepaints() {
		// A canvas that is not current keeps its flag set, so it paints on the first service after
		// it becomes current.
		if (bRepaintPending && (this == AppCtrl.getCurrentCanvas()) && (AppCtrl.midletview != null)) {
			bRepaintPending = false;
			AppCtrl.midletview.draw(this);
		}
	}

	// The view always fills the window.
	public void setFullScreenMode(boolean mode) {
	}

	/**
	 * Maps the view's DPAD codes to the actions UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8; 0 for any
	 * other key.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				return 1;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return 2;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return 5;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return 6;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return 8;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected void onSetCurrent() {
		showNotify();
	}

	protected void onUnsetCurrent() {
		hideNotify();
	}
}
