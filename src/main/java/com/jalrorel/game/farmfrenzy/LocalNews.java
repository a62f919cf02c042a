/*
 * A news item kept only in memory: it reports itself as not savable and reads and writes no
 * fields.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LocalNews extends News {

    public LocalNews() {
    }

    /**
     * Reads nothing from the stream and leaves every inherited field at its default.
     */
    public LocalNews(DataInputStream dis) {
    }

    @Override
    public boolean savable() {
        return false;
    }

    @Override
    public void save(DataOutputStream dos) {
    }
}
