/*
 * Base class that only stores a title, ticker, command listener and size, and turns changes of
 * shown state into onSetCurrent and onUnsetCurrent calls for subclasses.
 */
package com.jalrorel.game.farmfrenzy;

public abstract class Displayable {
	protected String strTitle = null;
	protected Ticker tickerDisp = null;
	protected CommandListener commandListener = null;
	protected int iWidth = 0;
	protected int iHeight = 0;
	protected boolean stateShow = false;

	public String getTitle()  {
		return strTitle;
	}

	public void setTitle(String s) {
		strTitle = s;
	}

	public Ticker getTicker() {
		return tickerDisp;
	}

	public void setTicker(Ticker ticker) {
		tickerDisp = ticker;
	}

	public boolean isShown() {
		return false;
	}

	/**
	 * Rejects null but keeps no record of the command here.
	 */
	public void addCommand(Command cmd) {
		if (cmd == null) {
			throw new NullPointerException();
		}
	}

	public void removeCommand(Command cmd) {
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	protected void sizeChanged(int w, int h) {
		iWidth = w;
		iHeight = h;
	}

	protected void setStateCurrent(boolean bShow) {
		// The hooks fire only on a real change, so setting the same state twice calls nothing.
		if (bShow != stateShow) {
			stateShow = bShow;
			if (bShow)
				onSetCurrent();
			else
				onUnsetCurrent();
		}
	}

	protected void onSetCurrent() {
	}

	protected void onUnsetCurrent() {
	}
}
