/*
 * Holds one public, mutable text value set by its constructor.
 */
package com.jalrorel.game.farmfrenzy;

public class Label {

    public String text = null;

    public Label(String text) {
        this.text = text;
    }
}
