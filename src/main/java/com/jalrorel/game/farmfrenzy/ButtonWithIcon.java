/*
 * Adds an icon, drawn at a fixed offset, on top of the segmented button. After the icon, the label
 * is drawn again, so it sits above the icon.
 */
package com.jalrorel.game.farmfrenzy;

public abstract class ButtonWithIcon extends Button implements IClickable, IRenderable
{
    protected GImage icon;
    protected int iconx;
    protected int icony;
    
    // IRenderable interface implementation
    public void onRender(Graphics g)
    {
        super.onRender(g);
     
        // iconx and icony are relative to the button's own origin, like the segments drawn in
        // super.onRender.
        icon.drawTo(g, iconx, icony, 0);
        
        if (text != null)
        {
            text.onRender(g);
        }
    }
    
    // CONSTRUCTOR
    public ButtonWithIcon(int width, int height, GImage segLeft, GImage segBody, GImage segRight, GText text, GImage icon, int iconx, int icony)
    {
        // Button
        super(width, height, segLeft, segBody, segRight, text);
        
        // ButtonWithIcon
        this.icon = icon;
        this.iconx = iconx;
        this.icony = icony;
    }
}
