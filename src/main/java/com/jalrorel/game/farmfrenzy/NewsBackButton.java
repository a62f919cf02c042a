package com.jalrorel.game.farmfrenzy;

/**
 * Back button on the news screen; a click calls onBack of the parent, which must be a NewsWindow.
 */
public class NewsBackButton extends Button {
    public NewsBackButton(GNode _parent, int _width, int _height,
                          GImage _segLeft, GImage _segBody,
                          GImage _segRight, GText _text) {
        super(_width, _height, _segLeft, _segBody, _segRight, _text);
        this.parent = _parent;
    }
    public void onClick(int _x, int _y) {
        // Casts the parent, so the button only works inside a NewsWindow.
        NewsWindow news = (NewsWindow)parent;
        news.onBack();
    }
}
