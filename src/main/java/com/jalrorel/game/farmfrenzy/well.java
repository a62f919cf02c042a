/*
 * Models a well whose water store, kept in timeWorked, is spent by watering and refilled for
 * money. Below level 5 a click in addEvent buys a refill. next() then counts timeWorked up from
 * zero while isWorked is set and stops at TIME_WORKED, after which each watering call takes
 * WATERING[level-1] away and adds grass until the store is empty. From level 5 the well runs by
 * itself while isStart is on, charging price[level-1] and adding grass at a random spot each time
 * TIME_WORKED_AUTO of step time passes. getInfoRender packs the state for drawing, and info() and
 * the byte[] constructors save and restore it in the same order.
 */
package com.jalrorel.game.farmfrenzy;

public class well extends objFarm {

    /**
     * Highlight value set by upgrade.setUpgrade and faded toward zero in next(), with downStep
     * growing while it fades.
     */
    public int down;
    public int downStep;
    private farmSim p;
    public int level;
    private boolean isWorked;
    public boolean isStart;
    public int timeWorked;
    private static final int TIME_WORKED = 3000;
		private static final int TIME_WORKED_AUTO = 1000;
    /**
     * Indexed by level-1: the refill price below level 5, and the cost of one automatic tick from
     * level 5.
     */
    private static int[] price = {19, 17, 15, 14, 7, 3 , 0};
    /**
     * Amount one watering takes from timeWorked at each level below 5; at level 1, 3000 / 600
     * gives five waterings from full to empty.
     */
    private static int[] WATERING = {600, 440, 300, 200, 7, 3,0};

    public well(int _id, farmSim _p, int[] _p_pos, int _p_level) {
        p = _p;

        id = _id;
        x = _p_pos[0];
        y = _p_pos[1];
        level = 1;
        // -1 means no level was supplied, so level stays 1.
        if (_p_level != -1) {
            level = _p_level;
        }
        isWorked = false;
        isStart = true;
        // Starting at TIME_WORKED means the well begins full.
        timeWorked = TIME_WORKED;

        init();
    }

    public well(farmSim _p, byte[] data) {
        super(data);
        p = _p;

        // Skips the type tag 5 that info() writes first.
        db.read();
        level = db.read();
        isWorked = db.readBoolean();
        isStart = db.readBoolean();
        timeWorked = db.readInt();
        db = null;

        init();
    }

    public well(byte[] data) {
        super(data);

        db.read();
        level = db.read();
        isWorked = db.readBoolean();
        isStart = db.readBoolean();
        timeWorked = db.readInt();
        db = null;
    }

    private void init() {
        render = new int[10];

        render[0] = 5;
        render[1] = x;
        render[2] = y;
        render[3] = x + dConst.CS_NUM_19;
        render[4] = y + dConst.CS_NUM_20;

        dx = dConst.CS_NUM_17;
        dy = dConst.CS_NUM_18;
    }

    protected byte[] info() {
        DataBuffer dbi = new DataBuffer(512);

        dbi.write((byte) 5);
        dbi.write((byte) level);
        dbi.write(isWorked);
        dbi.write(isStart);
        dbi.write(timeWorked);
        return dbi.getData();
    }

    protected void next(int step) {
        //плавное затухание эффекта после улучшения
        if (down != 0) {
            down = p.p.slowEffect(down, 0, downStep);
            downStep += dConst.CS_NUM_255;
        } else {
            downStep = 0;
        }

        if (level >= 5) {

            // In automatic mode isWorked just mirrors isStart.
            isWorked = isStart;
			if(isStart) {
                timeWorked += step;
                // Each time more than 1000 ms have built up, one tick is charged; when the money
                // runs out, automatic mode switches itself off, and timeWorked restarts at 0
                // either way.
                if (timeWorked > TIME_WORKED_AUTO) {
                    if (p.money >= price[level - 1]) {
                        p.money -= price[level - 1];
                        
                        p.addAnimation( new int[]{0,price[level - 1]});
                        
                        p.addGrass(game.getRandom(dConst.CS_NUM_39), game.getRandom(dConst.CS_NUM_40));
                    } else {
												isStart = false;
										}
										timeWorked=0;
                }
            }
        } else {
            // A refill runs from 0 until it passes TIME_WORKED, then is capped at TIME_WORKED and
            // the well is ready for watering.
            if (isWorked) {
                timeWorked += step;
                if (timeWorked > TIME_WORKED) {
                    isWorked = false;
                    timeWorked = TIME_WORKED;
                }
            }
        }
    }  
    
    public void watering(int _x, int _y) {
        if (level<5) {
        if (p.isWatering) { 
				// Watering draws only from a finished, non-empty store and is clamped at 0, so a
				// level 2 well (440 per use) empties on the seventh watering, after 6 * 440 = 2640
				// left 360; otherwise a tip is shown unless a refill is running.
				if (!isWorked && timeWorked > 0) {
                    timeWorked -= WATERING[level - 1];
                    if (timeWorked < 0) {
                        timeWorked = 0;
                    }
                    p.addGrass(_x, _y);
                } else {
                    if (!isWorked) p.addTip(0);
                }
            }
        }
    }
    
    public void watering(int _y) {
        if (level<5) {
            if (p.isWatering) {
                if (!isWorked && timeWorked > 0) {
                    timeWorked -= WATERING[level-1];
					if(timeWorked < 0){
                        timeWorked=0;
                    }
                    // With _y == -1 a random value below 10 is used; otherwise it comes from _y,
                    // e.g. _y 35 gives (35 - 1) / 10 = 3.
                    int _x = game.getRandom(10);
                    if(_y!=-1) {
                        _x = (_y - 1) / 10;
                    }
                    p.addGrass(game.getRandom(6), _x);
				} else {
                    if (!isWorked) p.addTip(0);
                }
            }
        }
    }


    /**
     * Tells whether a click would do something: from level 5 whenever one tick is affordable,
     * below it only when the store is empty, no refill is running and the refill is affordable.
     */
    public boolean isAction() {
        if (level >= 5) {
            if (p.money >= price[level - 1]) {
                return true;
            }
        } else {
            if (!isWorked && timeWorked == 0) {
                if (p.money >= price[level - 1]) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void addEvent() {
        if (level >= 5) {
            // Toggles automatic mode, but it cannot stay on without enough money for one tick.
            isStart = isStart ? false : true;
            if (p.money < price[level - 1]) {
							isStart = false;
            }
        } else if (!isWorked && timeWorked == 0) {
            if (p.money >= price[level - 1]) {
                p.money -= price[level - 1];
                isWorked = true;
                // timeWorked is already 0 here; next() counts it up from this point.
                timeWorked = 0;
                farmSim.addSound(4);
            }
        }

    }

    protected int[] getInfoRender() {
        render[5] = level;
        // Scales the store down by 30, so a full store (3000) reads 100.
        render[6] = timeWorked / 30;
        // The refill price shows only when the store is empty; in automatic mode the tick cost
        // always shows and the store gauge is hidden.
        if (timeWorked == 0) {
            render[7] = price[level - 1];
        } else {
            render[7] = 0;
        }
        render[8] = isWorked ? 1 : 0;
        if (level >= 5) {
            render[6] = 0;
            render[7] = price[level - 1];
        }
        render[9] = down;
        return render;
    }

    public boolean testClick(int _downX, int _downY) {
        boolean ret = false;

        int xx = 0;
        int yy = 0;
        // On stage 12 the hit box is shifted by 40 and 50, while dx and dy give its size.
        if (dConst.STAGE == 12) {
            xx = 40;
            yy = 50;
        }

        int[] _p_loc = {x + xx, y + yy, dx, dy};
        if (Loader.collisionRect(_downX, _downY, _p_loc)) {
            addEvent();
            ret = true;
        }

        return ret;
    }
}
