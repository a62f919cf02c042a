/*
 * Base class for top-level windows: a GNode whose root holds position, id and visibility, painted
 * by translating to the root origin before onRender. Ascending messages are handed to the owning
 * GWindowManager, and others go down the node tree. show and hide run their handler containers
 * before switching visibility.
 */
package com.jalrorel.game.farmfrenzy;

public abstract class GWindow extends GNode implements IRenderable, IScrollable, IResizeable
{
	public abstract void onDisplayResize(int width, int height);
	protected int style;
	
	public GWindowManager windowManager = null;
	
	public static final String ID_NODEHANDLER_DATA_FACE = "ID_WINDOW_NODEHANDLER_DATA_FACE";
	public static final String ID_FOCUSMGR_DATA = "ID_FOCUSMANAGER_DATA";
	public static final String ID_WINDOW_DATA = "ID_WINDOW_DATA";
	public static final String ARG_CONTROLS_OLDVALUE = "ARG_WINDOW_CONTROLS_OLDVALUE";
	
	public GWindow() {
		super(1, 1);
		
	}

	public GWindow(int width, int height)
	{
		super(width, height);
	}
	
	protected void setDefaultHandlers() 
	{	
	}
	

	/**
	 * The recipient is set to the manager first because GWindowManager.receiveMessage ignores
	 * messages not addressed to itself.
	 */
	public void routeMessage(GMessage m) {
		 
        if (m.ascending) 
        { 
       	 if (windowManager != null)
       	 {
       		m.recipient = windowManager;
       		windowManager.receiveMessage(m);
       	 }	
        }
        else
       	 sendDescendingMessage(m, false);
	}
	
	public Container showHandlers = new Container();
	public Container hideHandlers = new Container();
	public Container controlsHandlers = new Container();
	public int bgColor = 0xFFFFFF;

	public boolean onBack()
	{
		return false;
	}
	
	public boolean onScroll(int dx, int dy) {
		return false;
	} 
	
	public void show(boolean moveToTop)
	{
		if (moveToTop)
			YCGameService.self.debug("WARNING:\tGWindow::show not implemented for moveToTop == true");
		
		// Handlers run while the window is still hidden; likewise, hide runs its handlers while
		// the window is still visible.
		callNodeHandlers(showHandlers, null);
		root.visible = true;
	}
	
	public void hide()
	{
		callNodeHandlers(hideHandlers, null);
		root.visible = false;
	}

	public int getStyle() {
		return style;
	}

	public void paint(Graphics g, int dt)
	{
		// The translation is undone after rendering so later windows draw in screen coordinates.
		g.translate(root.x, root.y);
    	onRender(g);
    	g.translate(-root.x, -root.y);
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
