/*
 * Implements GUI with two kinds of windows: modal forms (message and select boxes) that take over
 * the display, and overlays (async images, a wait spinner and a background fog) painted from
 * onDraw. Each modal box is a Window thread: show starts it, and run puts its form on the display
 * after recording the previous form and window. run then polls until close, hands the result to
 * the listener, and restores the previous state once this window is on top again. Overlay windows
 * are never started; they sit in DRAWABLES, which onDraw paints oldest first and the input
 * handlers query newest first. The static currentWindow, articles-button fields and wait-screen
 * counter are shared by all instances.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Vector;

public class DefaultGUI implements GUI {
	/**
	 * Lock that makes each window's swap of the display and currentWindow, and its later restore,
	 * atomic with respect to other window threads.
	 */
	private static final Object RUN_SYNC = new Object();
	/**
	 * Topmost modal window, or null. Each run saves the previous value and puts it back when it
	 * finishes.
	 */
	private static Window currentWindow = null;
	private static Image imgFog = null;
	/**
	 * Number of open wait screens; the spinner is drawn while this is above zero.
	 */
	private static int iWaitScreens = 0;
	/**
	 * Hit rectangle of the articles button as left, right, top, bottom, in the order
	 * onPointerEvent compares them.
	 */
	private static final int[] articlesButtonDim = { 0, 0, 0, 0 };
	/**
	 * -1 means there is no articles button. Any other value makes onPointerEvent route taps only
	 * to that button's rectangle.
	 */
	private static int articlesButtonQty = -1;
	private static OnResultListener articlesButtonOnPressListener = null;
	private static OnResultListener articlesButtonListener = null;

	private MIDlet midlet = null;
	private final Vector DRAWABLES = new Vector(); //INFO: Window instances
	private int iScreenWidth = 0;
	private int iScreenHeight = 0;
	private boolean bAppOnBackground = false;
	private int waitScreenAngle = 0;

	public DefaultGUI(final MIDlet midlet) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.<init>", false);
		}

		this.midlet = midlet;
	}
/*
------------------------------------------------------------------
   showMessageBox
------------------------------------------------------------------
*/
	public WindowController showMessageBox(final Label l_title, final Label l_text, final ButtonRu[] buttons, int onBackButtonIndex, final OnResultListener listener) {
		String title = null, text = null;
		if (l_title == null) title = null; else title = l_title.text;
		if (l_text == null) text = null; else text = l_text.text;

		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.showMessageBox V2", false, new Object[] {title, text, buttons, "" + onBackButtonIndex, listener});
		}

		final Form form = new Form(title);

		if (text != null) {
			form.append(new StringItem(null, text));
		}

		// One command per button. The one at onBackButtonIndex gets type 3, which processBackKey
		// looks for, and the rest get type 4. Priority i+1 lets commandAction recover the index as
		// priority-1. For {Yes, No} with index 1, No becomes type 3 priority 2, and pressing it
		// yields Integer(1).
		Command[] cmds = null;
		if (buttons != null) {
			if (buttons.length > 0) {
				cmds = new Command[buttons.length];
				for (int i=0; i<buttons.length; i++) {
					cmds[i] = new Command(buttons[i].text, onBackButtonIndex == i ? 3 : 4, i+1);
					form.addCommand(cmds[i]);
				}
			}
		}

		// show blocks until the window thread has made the form current.
		Window window = new Window(Window.TYPE_MESSAGE_BOX, form, cmds, null, listener);
		window.show();
		return window;
	}

	public WindowController showMessageBox(final Label title, final Label text, final ButtonRu[] buttons, final OnResultListener listener) {
		// A single button doubles as the back button at index 0. With zero or several buttons, -1
		// matches no index, so there is no back command.
		return showMessageBox(title, text, buttons, (buttons == null || buttons.length != 1 ? -1 : 0), listener);
	}
/*
------------------------------------------------------------------
   showSelectBox
------------------------------------------------------------------
*/
	public WindowController showSelectBox(final Label l_title, final Label l_text, final ButtonRu[] items, final boolean exclusive, final ButtonRu buttonOk, final ButtonRu buttonCancel, final OnResultListener listener) {
		String title = null, text = null;
		if (l_title == null) title = null; else title = l_title.text;
		if (l_text == null) text = null; else text = l_text.text;

		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.showSelectBox", false, new Object[] {title, text, items, "" + exclusive, buttonOk, buttonCancel, listener});
		}

		final Form form = new Form(title);

		if (text != null) {
			form.append(new StringItem(null, text));
		}

		ChoiceGroup chg = null;
		if (items != null) {
			if (items.length > 0) {
				// Choice type 1 is used for single choice and 2 for multiple. An exclusive group
				// starts with its first item selected, so OK returns an index even if the user
				// picks nothing.
				chg = new ChoiceGroup(null, exclusive ? 1 : 2);
				form.append(chg);
				for (int i=0; i<items.length; i++) {
					chg.append(items[i].text, null);
				}

				if (exclusive) {
					chg.setSelectedIndex(0, true);
				}
			}
		}

		// OK takes slot 0 and Cancel the last slot, so a lone button sits in slot 0 and with
		// neither no commands are added. With both, cmds is {OK type 4 priority 1, Cancel type 3
		// priority 2}.
		int c_qty = 0;
		if (buttonOk != null) c_qty++;
		if (buttonCancel != null) c_qty++;
		Command[] cmds = null;
		if (c_qty > 0) {
			cmds = new Command[c_qty];
		}

		if (cmds != null) {
			if (buttonOk != null) {
				cmds[0] = new Command(buttonOk.text, 4, 1);
			}
			if (buttonCancel != null) {
				cmds[cmds.length - 1] = new Command(buttonCancel.text, 3, 2);
			}
			for (int i=0; i<cmds.length; i++) {
				form.addCommand(cmds[i]);
			}
		}

		// chg stays null when there are no items, and commandAction then closes with a null
		// result.
		Window window = new Window(Window.TYPE_SELECT_BOX, form, cmds, chg, listener);
		window.show();
		return window;
	}
/*
------------------------------------------------------------------
   showProfileManager
------------------------------------------------------------------
*/
	public WindowController showProfileManager(final OnResultListener listener) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.showProfileManager STUB", false, new Object[] {listener});
		}

		return null;
	}
/*
------------------------------------------------------------------
   showArticlesButton
------------------------------------------------------------------
*/
	public WindowController showArticlesButton(final int channel, final int x, final int y, final int anchor, final int qty, final OnResultListener onPressListener, final OnResultListener listener) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.showNewsButton STUB", false, new Object[] {"" + channel, "" + x, "" + y, "" + anchor, "" + qty, onPressListener, listener});
		}

		return null;
	}
/*
------------------------------------------------------------------
   showWaitScreen
------------------------------------------------------------------
*/
	public WindowController showWaitScreen(final Label text, final OnResultListener listener) {
		// The constructor increments iWaitScreens, so the spinner appears on the next onDraw. This
		// window is not started or added to DRAWABLES; calling close decrements the count and
		// notifies the listener.
		return new Window(Window.TYPE_WAIT_SCREEN, null, null, null, listener);
	}
/*
------------------------------------------------------------------
   showAnimation
------------------------------------------------------------------
*/
	public WindowController showAnimation(final AsyncImage asyncImage, final int x, final int y, final int anchor, final boolean modal, final OnResultListener onClickListener, final OnResultListener listener) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.showAnimation(" + asyncImage + ", " + x + ", " + y + ", " + anchor + ", " + modal + ", " + onClickListener + ", " + listener + ")", false);
		}

		Window window = new Window(Window.TYPE_ASYNC_IMAGE, null, null, asyncImage, listener, onClickListener);
		// setPosition only stages the coordinates. refresh copies them into the live pos array
		// that draw and hit tests read, so the image appears at the right place on the first
		// frame.
		window.setPosition(x, y, anchor);
		window.refresh();
		addDrawable(window);
		return window;
	}

	public WindowController showAsyncImage(final AsyncImage asyncImage, final int x, final int y, final int anchor, final OnResultListener onClickListener, final OnResultListener listener) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.showAsyncImage(" + asyncImage + ", " + x + ", " + y + ", " + anchor + ", " + onClickListener + ", " + listener + ")", false);
		}

		// Same setup as showAnimation: the staged position is published by refresh, then the
		// window is added as the newest drawable, which receives pointer events first.
		Window window = new Window(Window.TYPE_ASYNC_IMAGE, null, null, asyncImage, listener, onClickListener);
		window.setPosition(x, y, anchor);
		window.refresh();
		addDrawable(window);
		return window;
	}
//------------------------------------------------------------------
	public void onDisplayResize(final int width, final int height) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print("DefaultGUI.onDisplayResize", false, new Object[] {"" + width, "" + height});
		}

		// These sizes drive fog tiling and spinner placement; both stay 0 until the first resize.
		iScreenWidth = width;
		iScreenHeight = height;
	}
//------------------------------------------------------------------
	public void onUpdate() {
	}

	public void onDraw(final RenderContext rc) {
		if (rc == null) {
			return;
		}

		// Windows paint oldest first, so newer ones land on top. The fog and then the spinner are
		// drawn after all of them.
		if (DRAWABLES.size() > 0) {
			synchronized (DRAWABLES) {
				for (int i=0; i<DRAWABLES.size(); i++) {
					((Window)DRAWABLES.elementAt(i)).draw(rc.graphics);
				}
			}
		}

		if (bAppOnBackground) {
			drawAppOnBackground(rc.graphics);
		}

		if (iWaitScreens > 0) {
			drawWaitScreen(rc.graphics);
		}
	}
//------------------------------------------------------------------
	public boolean onKeyEvent(final int event, final int action) {
		// Event 1 with action 7 only raises the current window's bBack flag and counts as
		// consumed. The window thread acts on it at its next 20 ms poll.
		if (currentWindow != null && event == 1 && action == 7) {
			try {
				currentWindow.bBack = true;
				return true;
			} catch (Exception exc) {}
		} else {
			// Otherwise the newest drawable is asked first, and the first one to return true stops
			// the search. Window.onKeyEvent as written returns false.
			if (DRAWABLES.size() > 0) {
				synchronized (DRAWABLES) {
					for (int i=DRAWABLES.size()-1; i>=0; i--) {
						if (((Window)DRAWABLES.elementAt(i)).onKeyEvent(event, action)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	public boolean onPointerEvent(final int event, final int x, final int y) {
		try {
			// While an articles button exists it takes all pointer input. A tap inside its
			// rectangle fires the press listener and is consumed; any other tap returns false
			// without reaching the drawables.
			if (articlesButtonQty > -1) {
				if (x >= articlesButtonDim[0] && x <= articlesButtonDim[1] && y >= articlesButtonDim[2] && y <= articlesButtonDim[3]) {
					if (articlesButtonOnPressListener != null) {
						articlesButtonOnPressListener.onResult(null);
					}

					return true;
				}

				return false;
			}

			if (DRAWABLES.size() > 0) {
				synchronized (DRAWABLES) {
					// Window.onPointerEvent returns false, so every drawable sees the event,
					// newest first.
					for (int i=DRAWABLES.size()-1; i>=0; i--) {
						if (((Window)DRAWABLES.elementAt(i)).onPointerEvent(event, x, y)) {
							return true;
						}
					}
				}
			}

			// Reports the event as consumed while the GUI is active, unless the current window is
			// an articles button. If only drawables or the fog make the GUI active, currentWindow
			// is null, the field access throws, and the catch returns false.
			return isActive() && (currentWindow.type != Window.TYPE_ARTICLES_BUTTON);
		} catch (Exception exc) {}

		return false;
	}
/*
------------------------------------------------------------------
   ACCESS
------------------------------------------------------------------
*/
	public boolean isActive() {
		// True while a modal window, an articles button, background fog or any overlay image is
		// present. Open wait screens alone do not count.
		return (currentWindow != null || articlesButtonQty > -1 || bAppOnBackground || DRAWABLES.size() > 0);
	}

	public boolean isFullScreen() {
		return false;
	}

	public boolean isUseGraphics() {
		return true;
	}

	public void setAppOnBackground(final boolean enabled) {
		bAppOnBackground = enabled;
	}

	public boolean isAppOnBackground() {
		return bAppOnBackground;
	}
/*
------------------------------------------------------------------
   Drawable
------------------------------------------------------------------
*/
	private void drawAppOnBackground(final Graphics g) {
		try {
			// A 10x10 tile of translucent black pixels (alpha 0x70) is built once and kept in a
			// static field shared by all instances.
			if (imgFog == null) {
				final int[] argb = new int[10 * 10];
				for (int i = 0; i < argb.length; i++) {
					argb[i] = 0x70000000;
				}
				imgFog = Image.createRGBImage(argb, 10, 10, true);
			}

			// The <= bounds with +1 place one more tile starting at or past the edge. At width
			// 240, x runs 0, 10, ..., 240, so the last column extends beyond the screen.
			for (int y = 0; y <= iScreenHeight + 1; y += imgFog.getHeight()) {
				for (int x = 0; x <= iScreenWidth + 1; x += imgFog.getWidth()) {
					g.drawImage(imgFog, x, y, 20);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	private void drawWaitScreen(final Graphics g) {
		try {
			// Radius is a twentieth of the shorter side. On 240x320, r is 12 and the arcs' 24x24
			// bounding box starts at the centre point (120, 160), so the spinner sits just right
			// of and below centre.
			final int r = Math.min(iScreenWidth, iScreenHeight) / 20;
			int x = iScreenWidth/2;
			int y = iScreenHeight/2;
			g.setColor(0xffffff);
			g.setClip(0, 0, iScreenWidth, iScreenHeight);
			int angle = waitScreenAngle;
			// Two 42-degree sectors half a turn apart. Each frame moves them 18 degrees, giving a
			// full turn every 20 frames, and the modulo keeps the angle in 0..359.
			int sector_angle = 42;
			g.fillArc(x, y, r*2, r*2, -angle, sector_angle);
			g.fillArc(x, y, r*2, r*2, -angle + 180, sector_angle);
			waitScreenAngle += 18;
			if (waitScreenAngle >= 360) waitScreenAngle %= 360;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
/*
------------------------------------------------------------------
   Drawable list
------------------------------------------------------------------
*/

	private void addDrawable(final Window window) {
		// Locks the same monitor that onDraw and the input handlers hold while iterating, so the
		// list never changes mid-loop.
		synchronized (DRAWABLES) {
			DRAWABLES.addElement(window);
		}
	}

	private void removeDrawable(final Window window) {
		synchronized (DRAWABLES) {
			DRAWABLES.removeElement(window);
		}
	}
/*
------------------------------------------------------------------
   Window
------------------------------------------------------------------
*/
	private final class Window extends Thread implements WindowController, CommandListener {
		public static final int TYPE_MESSAGE_BOX = 1;
		public static final int TYPE_SELECT_BOX = 2;
		public static final int TYPE_INPUT_BOX = 3;
		public static final int TYPE_STUB = 4;
		public static final int TYPE_ARTICLES_BUTTON = 5;
		public static final int TYPE_ARTICLES_WINDOW = 6;
		public static final int TYPE_WAIT_SCREEN = 7;
		public static final int TYPE_ASYNC_IMAGE = 8;
		private static final int POS_IND_X = 0;
		private static final int POS_IND_Y = 1;
		private static final int POS_IND_A = 2;

		/**
		 * Set by run once the form is on screen; show spins until then.
		 */
		private boolean bRun = false;
		/**
		 * Raised by close to end run's poll loop.
		 */
		private boolean bClose = false;
		/**
		 * Set by onKeyEvent on another thread, then cleared by run after processBackKey.
		 */
		private boolean bBack = false;
		/**
		 * Value passed to the listener when a modal window ends. It is null unless a command or
		 * the back key set it.
		 */
		private Object oCloseResult = null;
		private int type = 0;
		private Displayable displayable = null;
		private Command[] commands = null;
		private Object data = null;
		private OnResultListener onResultListener = null;
		private OnResultListener onClickListener = null;
		/**
		 * pos is what draw and hit tests use. pos_new holds staged values from setPosition until
		 * refresh copies them over; both are accessed under the pos lock.
		 */
		private final int[] pos = new int[3];
		private final int[] pos_new = new int[3];

		public Window(final int type, final Displayable displayable, final Command[] commands, final Object data, final OnResultListener onResultListener, final OnResultListener onClickListener) {
			if (MidletAppConfig.DEBUG) {
				Utils.debug_print("Window(" + type + ", " + displayable + ", " + commands + ", " + data + ", " + onResultListener + ")", false);
			}

			// Accepted only when midlet is non-null and there is either an overlay type or a
			// displayable. Otherwise type stays 0 and displayable stays null, so the window
			// neither draws, handles commands, nor runs.
			if (midlet != null && (type == TYPE_ARTICLES_BUTTON || type == TYPE_WAIT_SCREEN || type == TYPE_ASYNC_IMAGE || displayable != null)) {
				//INFO: Parameters must be not null
				this.type = type;
				this.displayable = displayable;
				if (displayable != null) {
					// Routes the form's commands to this window's commandAction.
					displayable.setCommandListener(this);
				}
				this.commands = commands;
				this.data = data;
				this.onResultListener = onResultListener;
				this.onClickListener = onClickListener;
			} else {
				if (MidletAppConfig.DEBUG) {
					Utils.debug_print("Window(" + midlet + ", " + type + ", " + displayable + ", " + onResultListener + ") create error!", true);
				}
			}

			// Each wait screen adds one to the shared counter, and its close removes it.
			if (type == TYPE_WAIT_SCREEN) {
				iWaitScreens++;
			}
		}

		public Window(final int type, final Displayable displayable, final Command[] commands, final Object data, final OnResultListener onResultListener) {
			this(type, displayable, commands, data, onResultListener, null);
		}

		public boolean onPointerEvent(final int event, final int x, final int y) {
			switch (type) {
				case TYPE_ASYNC_IMAGE:
				{
					final AsyncImage ai = (AsyncImage)this.data;
					if (onClickListener != null && ai != null && ai.isReady() && ai.getImage() != null) {
						synchronized (pos) {
							// Converts the anchored point to the image's top-left. With anchor 3
							// at (100, 50) and a 40x20 image, left is 80 and top is 40, so a tap
							// at (90, 45) reports {10, 5} to the click listener.
							int left = pos[POS_IND_X];
							int top = pos[POS_IND_Y];
							final int a = pos[POS_IND_A];
							// Anchor bits: 1 horizontal centre, 8 right, 2 vertical centre, 32 bottom.
							if ((a & 1) != 0) left -= ai.getWidth() / 2; else if ((a & 8) != 0) left -= ai.getWidth();
							if ((a & 2) != 0) top -= ai.getHeight() / 2; else if ((a & 32) != 0) top -= ai.getHeight();
							if (x >= left && y >= top && x <= left + ai.getWidth() && y <= top + ai.getHeight()) {
								onClickListener.onResult(new int[] {x - left, y - top});
							}
						}
					}
				}
				break;
			}

			// Returns false even after a hit, so windows below still get the event.
			return false;
		}

		public boolean onKeyEvent(final int event, final int action) {
			return false;
		}

		private void show() {
			// Starts the thread, then busy-waits in 5 ms steps until run has made the form
			// current. run only sets bRun when a displayable exists.
			start();
			yield(); //INFO: let the window thread start running
			while (!bRun) {
				Utils.sleep(5);
			}
		}

		public void draw(final Graphics g) {
			switch (type) {
				case TYPE_ASYNC_IMAGE:
				try {
					final AsyncImage ai = (AsyncImage)this.data;
					if (ai != null && ai.isReady() && ai.getImage() != null) {
						synchronized (pos) {
							// The anchor goes straight to drawImage, matching the offset
							// arithmetic in onPointerEvent.
							g.drawImage(ai.getImage(), pos[POS_IND_X], pos[POS_IND_Y], pos[POS_IND_A]);
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
				break;
			}
		}

		public void commandAction(final Command c, final Displayable d) {
			try {
				switch (type) {
					case TYPE_MESSAGE_BOX:
						// Priority was set to index+1 when the box was built, so this recovers the
						// pressed button's index.
						oCloseResult = new Integer(c.getPriority() - 1);
						close();
					break;
					case TYPE_SELECT_BOX:
						// A type-3 command leaves the result null. Otherwise the result is the
						// selected index as an Integer, or, when getSelectedIndex gives -1, the
						// per-item flags as a boolean array.
						if (c.getCommandType() != 3) {
							final ChoiceGroup chg = (ChoiceGroup)data;
							if (chg != null) {
								int selected = chg.getSelectedIndex();
								if (selected > -1) {
									oCloseResult = new Integer(selected);
								} else {
									boolean[] result = new boolean[chg.size()];
									chg.getSelectedFlags(result);
									oCloseResult = result;
								}
							}
						}
						close();
					break;
					case TYPE_INPUT_BOX:
						close();
					break;
					case TYPE_ARTICLES_WINDOW:
						oCloseResult = data;
						close();
					break;
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		public void close() {
			// For modal windows this only ends run's loop, and run reports the result. Overlay
			// types have no running thread, so their cleanup and listener call happen here
			// directly.
			bClose = true;
			if (type == TYPE_ARTICLES_BUTTON) {
				// Resetting the count to -1 ends exclusive pointer routing to the articles button.
				articlesButtonQty = -1;
				if (articlesButtonListener != null) {
					articlesButtonListener.onResult(null);
				}

				articlesButtonListener = null;
				articlesButtonOnPressListener = null;
			} else if (type == TYPE_WAIT_SCREEN) {
				iWaitScreens--;
				if (onResultListener != null) {
					onResultListener.onResult(null);
				}
			} else if (type == TYPE_ASYNC_IMAGE) {
				removeDrawable(this);
				if (onResultListener != null) {
					onResultListener.onResult(null);
				}
			}
		}

		public void refresh() {
			synchronized (pos) {
				for (int i=0; i<pos.length; i++) {
					pos[i] = pos_new[i];
				}
			}
		}

		public void setPosition(final int x, final int y, final int anchor) {
			synchronized (pos) {
				pos_new[POS_IND_X] = x;
				pos_new[POS_IND_Y] = y;
				pos_new[POS_IND_A] = anchor;
			}
		}

		public int getAnchor() {
			// These getters read the staged values, which can differ from what is drawn until
			// refresh runs.
			return pos_new[POS_IND_A];
		}

		public int getX() {
			return pos_new[POS_IND_X];
		}

		public int getY() {
			return pos_new[POS_IND_Y];
		}

		public int getWidth() {
			// Only async images have a size; every other type reports 0.
			switch (type) {
				case TYPE_ASYNC_IMAGE:
					if (this.data != null)
						return ((AsyncImage)this.data).getWidth();
				break;
			}

			return 0;
		}

		public int getHeight() {
			switch (type) {
				case TYPE_ASYNC_IMAGE:
					if (this.data != null)
						return ((AsyncImage)this.data).getHeight();
				break;
			}

			return 0;
		}

		public synchronized void run() {
			// Does nothing without a displayable, so overlay windows never take over the display.
			if (!bRun && displayable != null) {
				bRun = true;
				final Display display = Display.getDisplay(midlet);
				Displayable prevDisplayable = null;
				Window prevWindow = null;
				// Records the current form and window for later restore, then installs this one.
				// Windows opened while this one is showing stack on top the same way.
				synchronized (RUN_SYNC) {
					prevDisplayable = display.getCurrent();
					prevWindow = currentWindow;
					display.setCurrent(displayable);
					currentWindow = this;
					Thread.yield();
				}

				while (!bClose) {
					if (bBack) {
						processBackKey();
						bBack = false;
					}
					Utils.sleep(20);
				}

				// The listener runs on this window thread, before the display is restored.
				if (onResultListener != null) {
					onResultListener.onResult(oCloseResult);
				}

				// Restores only when this is the top window, polling every 15 ms otherwise, so
				// nested windows unwind in reverse order of opening.
				while (true) {
					synchronized (RUN_SYNC) {
						if (currentWindow == this) {
							display.setCurrent(prevDisplayable);
							currentWindow = prevWindow;
							break;
						}
					}
					Utils.sleep(15);
				}
			}
		}

		private void processBackKey() {
			switch (type) {
				case TYPE_MESSAGE_BOX:
				case TYPE_SELECT_BOX:
				case TYPE_INPUT_BOX:
				case TYPE_ARTICLES_WINDOW:
					// Each type-3 command found sets the result and closes. A message box reports
					// that command's index, and other types report null.
					if (commands != null) {
						for (int i=0; i<commands.length; i++) {
							if (commands[i] != null && commands[i].getCommandType() == 3) {
								if (type == TYPE_MESSAGE_BOX) {
									oCloseResult = new Integer(i);
								} else {
									oCloseResult = null;
								}
								close();
							}
						}
					}
				break;
			}
		}
	}
}
