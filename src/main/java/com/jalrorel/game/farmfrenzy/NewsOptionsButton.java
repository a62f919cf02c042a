package com.jalrorel.game.farmfrenzy;

/**
 * Options button on the news screen; a click toggles the logo window's flash flag.
 */
public class NewsOptionsButton extends Button {
    public NewsOptionsButton(int _width, int _height,
                             GImage _segLeft, GImage _segBody,
                             GImage _segRight, GText _text) {
        super(_width, _height, _segLeft, _segBody, _segRight, _text);
    }

    public void onClick(int _x, int _y) {
        NewsWindow news = (NewsWindow)parent;
        // Requires a NewsWindow as parent and a LogoWindow registered under this id with the same
        // window manager.
        LogoWindow logo = (LogoWindow)news.windowManager.getWindow("ID_WINDOW_LOGO");
        logo.toggleFlash();
    }
}
