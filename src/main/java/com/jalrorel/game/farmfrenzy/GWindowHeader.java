/*
 * A button used as a window title bar, with a child label keyed "GWINDOWHEADER_TEXT" that resize
 * stretches to the full header size.
 */
package com.jalrorel.game.farmfrenzy;

public class GWindowHeader extends GButton
{
	public void setText(String text)
	{
		this.string = text;
	}
	
	public void resize(int width, int height)
	{
		this.width = width;
		this.height = height;
		
		GChild textNode = getChild("GWINDOWHEADER_TEXT");
		GLabel headerText = (GLabel)getChild("GWINDOWHEADER_TEXT").node;
		headerText.onResize(width, height);
		headerText.setStringAlignment(3);
		textNode.processLayout();
	}
	
	public GWindowHeader(int width, int height, String text)
	{
		super(width, height, "");
		// The text is kept as the node id, not displayed; the button and the label both start with
		// empty strings.
		root.id = text;
				
		GLabel headerText = new GLabel(width, height, "");
		GChild t = new GChild(headerText, "GWINDOWHEADER_TEXT");
		t.processLayout();
		addChild(t);
	}
}
