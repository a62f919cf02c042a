/*
 * Back button. Through its grandparent NewsWindow, it resizes the window to the manager's height,
 * makes it the desktop, closes the details and turns tabs off.
 */
package com.jalrorel.game.farmfrenzy;

public class ButtonBack extends Button
{
    public void onClick(int x, int y)
    {
        // Assumes the button sits two levels below a NewsWindow; the cast fails otherwise.
        NewsWindow news = (NewsWindow)parent.parent;
        GWindowManager winMgr = news.windowManager;
        
        news.onResize(news.getWidth(), winMgr.getHeight());
        
        winMgr.setDesktop(news);
        news.closeDetails();
        news.setTabbed(false);
    }
    
    // CONSTRUCTOR
    public ButtonBack(int width, int height, GImage segLeft, GImage segBody, GImage segRight, GText text)
    {
        // Button
        super(width, height, segLeft, segBody, segRight, text);
    }
}
