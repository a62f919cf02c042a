/*
 * Abstract clickable widget drawn from three image segments. The left cap goes at x 0, the body is
 * tiled between the caps under a temporary clip, and the right cap is placed flush with the right
 * edge, with the optional text drawn last. The constructor registers a CLICK handler that passes
 * message coordinates to the subclass's onClick.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Hashtable;

public abstract class Button extends GButton implements IClickable, IRenderable
{
    protected GImage segLeft;
    protected GImage segBody;
    protected GImage segRight;
    protected GText text;
    
    // IRenderable interface implementation
    public void onRender(Graphics g)
    {
        segLeft.drawTo(g, 0, 0, 0);
        
        // The current clip is saved so it can be put back after tiling.
        int cy = g.getClipY(), cx = g.getClipX(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(segLeft.getWidth(), 0, getWidth() - segRight.getWidth(), segBody.getHeight());
        // The body image repeats from the end of the left cap until it reaches the start of the
        // right cap.
        for (int x = segLeft.getWidth(); x < getWidth() - segRight.getWidth(); x += segBody.getWidth())
        {
            segBody.drawTo(g, x, 0, 0);
        }
        // Restores the caller's clip, so the right cap and the text are not limited to the body
        // area.
        g.setClip(cx, cy, cw, ch);

        segRight.drawTo(g, getWidth() - segRight.getWidth(), 0, 0);
        
        if (text != null)
        {
            text.onRender(g);
        }
    }
    
    // CONSTRUCTOR
    public Button(int width, int height, GImage segLeft, GImage segBody, GImage segRight, GText text)
    {
        // GButton
        super(width, height, "");

        // Button
        this.segLeft = segLeft;
        this.segBody = segBody;
        this.segRight = segRight;
        this.text = text;
      
        // register messageHandlers
        messageHandlers.appendItem("CLICK", new GNodeHandler()
        {
            public void handleNode(GNode node, Hashtable args)
            {
                GMessage msg = (GMessage)args.get("ARG_MSG");
                // Only CLICK messages of type 2 reach onClick; other types are ignored.
                if (msg.type == 2)
                    ((IClickable)node).onClick(msg.x, msg.y);
            }
        });
    }
}
