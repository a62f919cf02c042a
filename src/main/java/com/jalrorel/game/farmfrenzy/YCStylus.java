/*
 * Tracks a single touch pointer through static state. setNewState records raw events as a pending
 * state and position. getStylusParam, polled once per frame, promotes that pending state into
 * stState, computes per-poll movement and a damped drag velocity, and optionally runs flick
 * scrolling with a decaying speed. Pending press and release states are consumed on read, so
 * isReleased holds for only one poll. checkDoubleTap compares a tap with the previous one and
 * shares stTime with the scroll logic, which uses it to stop a running flick.
 */
package com.jalrorel.game.farmfrenzy;

public class YCStylus {

    public static final int ST_RELEASED = 0;
    public static final int ST_PRESSED = 1;
    public static final int ST_DRAGGED = 2;
    public static final int ST_NONE = -1;
    /**
     * Pending state after getParam has consumed a press; it keeps stState at pressed until a drag
     * or release arrives.
     */
    public static final int ST_AFTER_PRESSED = -2;
    public static boolean ST_NEED_SMOOTH_SCROLL = true;
    public static boolean ST_NEED_CORRECT_PRESSED = true;
    public static boolean ST_NEED_AUTO_RESET_DT = false;
    /**
     * Pixel radius within which a drag right after a press is ignored as jitter;
     * ST_CORRECT_DOUBLE_TAP is the radius two taps may differ by and still pair.
     */
    public static int ST_CORRECT_PRESSED = 10;
    public static int ST_CORRECT_DOUBLE_TAP = 40;

    /**
     * Records a raw event as the pending state; each case filters it against the pending state
     * that no poll has consumed yet.
     */
    public static final void setNewState(int x, int y, int state) {
        switch (stCurrState) {
            case ST_AFTER_PRESSED:
                if (ST_NEED_CORRECT_PRESSED) {
                    // A drag closer than ST_CORRECT_PRESSED on both axes is dropped together with
                    // its position, e.g. 4 px right and 3 px down with the default 10, so a shaky
                    // press stays a press.
                    if (state == ST_DRAGGED) {
                        int dx = x - stCurrX;
                        int dy = y - stCurrY;
                        if (Math.abs(dx) < ST_CORRECT_PRESSED && Math.abs(dy) < ST_CORRECT_PRESSED) {
                            // correct press
                            break;
                        }
                    }
                }
                stCurrX = x;
                stCurrY = y;
                stCurrState = state;
                break;
            case ST_PRESSED:
                if (ST_NEED_CORRECT_PRESSED) {
                    if (state == ST_DRAGGED) {
                        int dx = x - stCurrX;
                        int dy = y - stCurrY;
                        if (Math.abs(dx) < ST_CORRECT_PRESSED && Math.abs(dy) < ST_CORRECT_PRESSED) {
                            // correct press
                            break;
                        }
                    }
                }
                stCurrX = x;
                stCurrY = y;
                // A drag arriving before the press was polled only moves the position, so the
                // press is not lost.
                if (state != ST_DRAGGED) {
                    stCurrState = state;
                } else {
                    stCurrState = ST_PRESSED;
                }
                break;
            case ST_RELEASED:
                stCurrX = x;
                stCurrY = y;
                // A drag following an unpolled release is turned into a press.
                if (state != ST_DRAGGED) {
                    stCurrState = state;
                } else {
                    stCurrState = ST_PRESSED;
                }
                break;
            case ST_DRAGGED:
                stCurrX = x;
                stCurrY = y;
                // A press arriving while a drag is pending is folded into the drag.
                if (state != ST_PRESSED) {
                    stCurrState = state;
                } else {
                    stCurrState = ST_DRAGGED;
                }
                break;
            case ST_NONE:
                stCurrX = x;
                stCurrY = y;
                stCurrState = state;
                break;
        }
    }
    public static int stLastX, stLastY, stX, stY;
    public static int stLastState, stState = ST_NONE;
    /**
     * Pending position and state written by setNewState and consumed by getParam.
     */
    private static int stCurrX, stCurrY, stCurrState = ST_NONE;
    // double tap and smooth scrolling
    private static int stDX = 0, stDY = 0;
    private static int stLastDX, stLastDY;
    /**
     * Flick speed, decayed each poll; it is seeded on release from the damped drag velocity
     * stVelX/stVelY.
     */
    public static int stSpeedX, stSpeedY;
    public static int stVelX = 0, stVelY = 0;
    public static long stTime = 0;
    private static long stCureTime, stDraggTime;
    public static boolean stDoubleTap = false;
    /**
     * -1 when no double tap awaits auto-reset, otherwise the number of polls since detection.
     */
    private static int stDTDelay = -1;
    private static int stDTPressX, stDTPressY;
    public static int stPressX, stPressY;
    private static long stPressTime;
    private static boolean stDragged = false;

    /**
     * Call once per frame before the query methods; the timestamp is taken first so smoothScroll
     * measures against the start of this poll.
     */
    public static final void getStylusParam() {
        stCureTime = System.currentTimeMillis();
        getParam();
        if (ST_NEED_SMOOTH_SCROLL) {
            smoothScroll();
        }
    }

    private static final void getParam() {
        // get touch parameters
        if (ST_NEED_AUTO_RESET_DT && stDTDelay != -1) {
            if (stDTDelay > 0) {
                stDTDelay = -1;
                stDoubleTap = false;
            } else {
                stDTDelay++;
            }
        }
        // While touching, the old position shifts into stLast* and the delta is taken, e.g. moving
        // from 100 to 90 gives stDX 10. After a release, both positions snap to the pending point
        // and the delta is left as it was.
        if (stState != ST_RELEASED) {
            stLastX = stX;
            stLastY = stY;
            stLastDX = stDX;
            stLastDY = stDY;
            stDX = stLastX - stCurrX;
            stDY = stLastY - stCurrY;
            stX = stCurrX;
            stY = stCurrY;
        } else {
            stLastX = stX = stCurrX;
            stLastY = stY = stCurrY;
        }
        // With no new event the promoted state stays. Once it is released, stLastState catches up,
        // which ends isReleased.
        if (stCurrState == ST_NONE || stCurrState == ST_AFTER_PRESSED) {
            if (stState == ST_RELEASED) {
                stLastState = stState;
            }
            // lastState can be only up, down, none
        } else {
            stLastState = stState;
            // update current state
            switch (stCurrState) {
                case ST_RELEASED:
                    stState = ST_RELEASED;
                    break;
                case ST_PRESSED:
                    stVelY = 0;
                    stVelX = 0;
                    stState = ST_PRESSED;
                    break;
                case ST_DRAGGED:
                    stState = ST_DRAGGED;
                    stVelX += stDX;
                    stVelY += stDY;
                    // Damped running sum: add the delta, then remove a third. For example, 0 plus
                    // 9 gives 9 - 3 = 6, and with no further motion 6 falls to 4.
                    stVelX -= stVelX / 3;
                    stVelY -= stVelY / 3;
                    break;
            }
            // Released and pressed are one-shot and consumed here; a pending drag stays, so every
            // poll during a drag updates the velocity.
            if (stCurrState == ST_RELEASED) {
                stCurrState = ST_NONE;
            }
            if (stCurrState == ST_PRESSED) {
                stCurrState = ST_AFTER_PRESSED;
            }
        }
    }

    /**
     * A tap within 300 ms and ST_CORRECT_DOUBLE_TAP px of the previous one sets stDoubleTap.
     * stTime is then zeroed, so a third tap starts a new pair instead of pairing again.
     */
    public static final void checkDoubleTap(int x, int y) {
        if (System.currentTimeMillis() - stTime < 300 && Math.abs(stDTPressX - x) < ST_CORRECT_DOUBLE_TAP && Math.abs(stDTPressY - y) < ST_CORRECT_DOUBLE_TAP) {
            stTime = 0;
            stDTDelay = 0;
            stDoubleTap = true;
        } else {
            stDoubleTap = false;
            stDTDelay = -1;
            stTime = System.currentTimeMillis();
        }
        stDTPressX = x;
        stDTPressY = y;
    }

    private static final void smoothScroll() {
        // smooth scrolling
        if (stSpeedX != 0) {
            // Truncating toward zero makes the speed reach 0, e.g. 16 becomes 14, and both 1 and
            // -1 become 0.
            stSpeedX = (stSpeedX * 7) / 8;
        }
        if (stSpeedY != 0) {
            stSpeedY = (stSpeedY * 7) / 8;
        }
        if (isPressed()) {
            stDragged = false;
            stPressX = stX;
            stPressY = stY;
            if (stPressTime == -1) {
                stPressTime = stCureTime;
            }
            // Touching during a flick stops it once more than 70 ms have passed since stTime as
            // set by checkDoubleTap.
            if (smoothScrollNotEnded()) {
                if (stCureTime - stTime > 70) {
                    stSpeedY = 0;
                    stSpeedX = 0;
                }
            }
        } else if (isDragged()) {
            stDragged = true;
            stSpeedY = 0;
            stSpeedX = 0;
        } else if (isReleased()) {
            // Only a touch that included a drag flicks; a speed under 15 on both axes is
            // discarded.
            if (stDragged) {
                stSpeedX += stVelX;
                stSpeedY += stVelY;
                if (Math.abs(stSpeedX) < 15 && Math.abs(stSpeedY) < 15) {
                    stSpeedX = 0;
                    stSpeedY = 0;
                }
            } else {
                stSpeedX = 0;
                stSpeedY = 0;
            }
            stPressTime = -1;
        }
    }

    public static final boolean smoothScrollInRect(int x, int y, int w, int h) {
        // Uses the last press position with strict bounds, so a press on an edge is outside.
        return stPressX < x + w && stPressX > x && stPressY < y + h && stPressY > y;
    }

    public static final boolean smoothScrollNotEnded() {
        return stSpeedX != 0 || stSpeedY != 0;
    }

    public static final boolean smoothScrollYNotEnded() {
        return stSpeedY != 0;
    }

    public static final boolean smoothScrollXNotEnded() {
        return stSpeedX != 0;
    }

    public static final boolean isPressed() {
        return stState == YCStylus.ST_PRESSED;
    }

    public static final boolean isDragged() {
        return stState == YCStylus.ST_DRAGGED;
    }

    public static final boolean isReleased() {
        // True only on the poll that first promotes the release, because the next poll sets
        // stLastState to released.
        return stState == ST_RELEASED && stLastState != ST_RELEASED;
    }

    public static final boolean isNotOnTheScreen() {
        // Unlike isReleased, true on every poll from a release until the next press.
        return stState == ST_RELEASED;
    }

    public static final boolean isDoubleTap() {
        return stDoubleTap;
    }

    public static final void resetDoubleTap() {
        stDoubleTap = false;
    }
}
