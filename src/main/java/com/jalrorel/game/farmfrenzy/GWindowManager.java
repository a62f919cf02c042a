/*
 * A Canvas that holds a stack of windows, paints them bottom to top shifted by the scroll offset
 * vy, and routes pointer input to them. A press goes to the topmost visible window under the
 * point, and its final recipient is remembered. Drags go to the top of the stack. A release goes
 * to the topmost visible window under the point, tagged with the remembered recipient. lastMessage
 * holds the kind of the previous pointer event (1 press, 2 release, 3 drag).
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class GWindowManager extends Canvas
								implements GMessageTransferNode
{
	public static final String MSG_OPT_POINTERRELEASEDAFTERDRAG = "MSG_OPT_POINTERRELEASEDAFTERDRAG";

	public Stack windowStack = new Stack();
	
	private int pointerPressedX, pointerPressedY, pointerDraggedX, pointerDraggedY;
	private int pointerDraggedDX = 0, pointerDraggedDY = 0;
	private GNode pointerPressedRecipient = null;
	
	private GNode keyPressedRecipient = null;
	
	private GMessage lastMessage = null;
	
	/**
	 * Only messages addressed to the manager are handled, and of those only type 7, which triggers
	 * a repaint.
	 */
	public void receiveMessage(GMessage msg) 
	{
		if (msg.recipient == this)
		{
			ProcessMessage(msg);
		}
	}
	
	public GWindowManager()
	{
	}
	
	public int bgColor = 0xFFFFFF;
    
    protected GWindow desktop = null;
     
    public void onDisplayResize(int width, int height)
    {
		for (Enumeration en = windowStack.elements(); en.hasMoreElements(); )
		{
			GWindow window = (GWindow)en.nextElement();
			window.onDisplayResize(width, height);
		}
		
		// Nudging down and back up reruns the clamp in scroll against the new sizes; for example,
		// vy 0 goes to 1 and then back to 0.
		scroll(0, 1);
		scroll(0, -1);
    }	
    
    public GWindow getDesktop()
    {
    	return desktop;
    }
    
    public void setDesktop(GWindow desktop)
    {
    	this.desktop = desktop;
    	vx = vy = 0;
    }
    
    public void onBack()
    {
    	if (desktop != null) 
    			desktop.onBack();
    }
    	
    int vx = 0, vy = 0;
    
    public void scroll(int dx, int dy)
    {
    	if (desktop != null) 
    	{
    		GMessage msg = new GMessage(this, desktop, null, false, 3, 0, 0, dx, dy, 0);
    		lastMessage = msg;

    		if (desktop.onScroll(dx, dy))
    			return;
    			
    		if (dy != 0)
    		{
    			// vy stays between 0 and the desktop height minus the canvas height; for example,
    			// with desktop 800 and canvas 320, vy 470 scrolled by 20 clamps to 480.
    			vy += dy;
    			if (vy < 0)
    				vy = 0;
    			else
    			if (vy + getHeight() > desktop.getHeight())
    				vy = desktop.getHeight() - getHeight();
    		}	
    	}	
    }	
    
	public void routeMessage(GMessage msg) {}
	public void sendDescendingMessage(GMessage msg, boolean ascendingOnly) {} 
	
	private void ProcessMessage(GMessage msg)
	{
		if (msg.type == 7)
		{
			repaint();
		}
	}
	
	public void add(GWindow window)
	{
		windowStack.push(window);
	}
	
	public void paint(Graphics g)
	{
		draw(g, 0);
	}

	public void draw(Graphics g, int dt) {
		if (desktop != null) g.translate(-vx, -vy);
		
		Enumeration en = windowStack.elements();	
		while (en.hasMoreElements())
		{ 
			GWindow window = (GWindow)en.nextElement();
			if (window.isVisible())
			{
				window.paint(g, dt);
			}	
		}	
		
		if (desktop != null) g.translate(vx, vy);
	}
	
	public GWindow getWindow(String id)
	{
		for (Enumeration en = windowStack.elements(); en.hasMoreElements(); )
		{ 
			GWindow window = (GWindow)en.nextElement();
			// Matching is by reference (==), so id must be the same String object as the window's
			// root id.
			if (window.root.id == id)
				return window;
		}		
		return null;
	}	
	
	public void pointerPressed(int x, int y) {
		
		// Screen coordinates are shifted into scrolled desktop space; the message then gets
		// window-local coordinates.
		x += vx;
		y += vy;
		
		pointerPressedX = x; 
		pointerPressedY = y; 
		// Stack order is searched from the top, so the topmost visible window hit receives the
		// press.
		for (int i = windowStack.size() - 1; i >= 0; i--)
		{ 
			GWindow window = (GWindow)windowStack.elementAt(i);
			if (!window.isVisible()) continue;
			
			int l = window.getX();
			int t = window.getY();
			int r = window.getX() + window.getWidth();
			int b = window.getY() + window.getHeight();
			
			if (YCUtils.pointInRect(x, y, l, t, r - l, b - t))
			{
				GMessage msg = new GMessage(this, window, null, false, 1, x - window.getX(), y - window.getY(), 0);
				lastMessage = msg;
				window.receiveMessage(msg);
				
				// Whatever recipient the message holds after delivery becomes the target named in
				// the later release message.
				if (msg.recipient instanceof GNode)
					pointerPressedRecipient = (GNode)msg.recipient;
				
				break;
			}
		}		
	}
	
	public void pointerReleased(int x, int y) {
		
		x += vx;
		y += vy;
		
		// A release before any press has reached a window is ignored.
		if (lastMessage == null || pointerPressedRecipient == null) return;
		
		for (int i = windowStack.size() - 1; i >= 0; i--)
		{ 
			GWindow window = (GWindow)windowStack.elementAt(i);
			if (window.isVisible() && YCUtils.pointInRect(x, y, window.getX(), window.getY(), window.getWidth(), window.getHeight()))
			{
				GMessage msg = new GMessage(this, window, pointerPressedRecipient, false, 2, x - window.getX(), y - window.getY(), 0);
				if (lastMessage.type != 3)
				{
					window.receiveMessage(msg);
				}
				else
				{
					// pointer was dragged, so the message carries the drag distance
					// instead of being delivered as "pointer released"
					msg.options = new Hashtable();
					// The value is the length of the summed absolute drag steps; for example, 30
					// across and 40 down give 50.
					msg.options.put(MSG_OPT_POINTERRELEASEDAFTERDRAG, new Integer((int)Math.sqrt(pointerDraggedDX * pointerDraggedDX + pointerDraggedDY * pointerDraggedDY)));
				}	
				
				lastMessage = msg;
				
				// The totals restart so the next drag sequence is measured from zero.
				pointerDraggedDY = pointerDraggedDX = 0;
				break;
			}	
		}		
	}	
	
	public void pointerDragged(int x, int y) {
		if (windowStack.empty() || lastMessage == null)
			return;
		
		GWindow window = (GWindow)windowStack.peek();
		
		int dx, dy;
		// The first drag after a press measures from the press point in scrolled space; later
		// drags measure from the previous drag point in screen coordinates.
		if (lastMessage.type == 1)
		{
			dx = x + vx - pointerPressedX;
			dy = y + vy - pointerPressedY;	
		}	
		else
		if (lastMessage.type == 3)
		{
			dx = x - pointerDraggedX; 
			dy = y - pointerDraggedY;
		}	
		else
			return;

		pointerDraggedX = x;
		pointerDraggedY = y;

		// Drag messages carry raw screen coordinates and always go to the window on top of the
		// stack.
		GMessage msg = new GMessage(this, window, null, false, 3, x, y, dx, dy, 0);
		lastMessage = msg;		
		
		pointerDraggedDX += Math.abs(dx);
		pointerDraggedDY += Math.abs(dy);
		
		window.receiveMessage(msg);
	}
}
