/*
 * Caches the wall clock on update() and exposes it as non-negative int milliseconds for timing
 * intervals.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Calendar;

public class YCTimer {

    protected static long current;
    
    public static int time() {
        return (int)current < 0 ? -(int)current : (int)current;
    }
    
    public static int timeSince(int last) {
        // Absolute difference, so the order of readings doesn't matter.
        return (time() - last) < 0 ? -(time() - last) :  (time() - last);
    }
    
    public static void update() {
        Calendar cal = Calendar.getInstance();
        current = cal.getTime().getTime();
    }
}
