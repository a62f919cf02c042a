/*
 * Models a purchasable upgrade for another farm object (a house, well, store or car) held in p.obj
 * at index parentObject. Each frame next() asks farmSim.getInfoUpgrade for the parent's price row
 * and current step. It then fills the render array with the price, whether it can be afforded, and
 * the position. addEvent reads that state when the upgrade is clicked, and a confirmed purchase
 * goes through setUpgrade, which raises the parent's level, charges the cached price and refreshes
 * isMax. info() and the byte[] constructors save and restore the fields in the same order.
 */
package com.jalrorel.game.farmfrenzy;

public class upgrade extends objFarm {
    /**
     * Rows are chosen by getInfoUpgrade's info[0] and columns by info[1], the current step; the
     * table is only read while info[1] is below 5, so for example info {2,1} costs 3000.
     */
    private static int[][] price = new int[][]{{200, 300, 400, 500, 600}, {400, 600, 800, 1000, 1200}, {2000, 3000, 4000, 5000, 6000}, {4000, 6000, 8000, 10000, 12000}, {2000, 3000, 40000, 50000, 60000}, {40000, 60000, 80000, 100000, 120000}, {0, 300, 600, 1200, 5000, 0, 0, 0}, {0, 150, 500, 1000, 12000}, {0, 300, 800, 1500, 5000, 0, 0, 0}};
    private farmSim p;
    private byte levelMax;
    private byte isMax;
    public int parentObject = 0;

    public upgrade(int _id, farmSim _p, int _p_parentObject, int _p_levelMax) {

        p = _p;

        id = _id;
        dx = dConst.CS_NUM_12;
        dy = dConst.CS_NUM_12;
        levelMax = (byte) _p_levelMax;
        parentObject = _p_parentObject;

        isMax = 0;

        // info[2] and info[3] give this upgrade's own position, which next() uses once the first
        // step has been bought.
        int[] info = p.getInfoUpgrade(parentObject);

        x = info[2];
        y = info[3];

        // calcMax reads p and parentObject, so it has to come after the assignments above.
        calcMax();

        init();
    }

    public upgrade(farmSim _p, byte[] data) {
        super(data);
        p = _p;

        // Skips the type tag 4 that info() writes first; the remaining reads follow info()'s
        // order.
        db.read();
        parentObject = db.read();
        levelMax = db.readByte();
        isMax = db.readByte();
        db = null;

        init();
    }

    public upgrade(byte[] data) {
        super(data);

        db.read();
        parentObject = db.read();
        levelMax = db.readByte();
        isMax = db.readByte();
        db = null;
    }

    private void init() {
        // render[0] is the type tag and render[7] the parent index; slots 1 to 6 are filled by
        // next().
        render = new int[8];

        render[0] = 4;
        render[7] = parentObject;
    }

    protected byte[] info() {
        return new byte[]{4, (byte) parentObject, levelMax, isMax};
    }

    protected void addEvent() {
        //пока авто работает нельзя покупать улучшения!
        if (parentObject != 4 || !((car) p.obj[4]).isWorked) {
            // render[3] comes from next(): 0 means the price cannot be afforded and 3 means every
            // step is bought.
            if (render[3] == 0) {
                return;
            }
            if (render[3] == 3) {
                return;
            }

            // render[4] is the price cached by the last next() call.
            if (p.money >= render[4]) {
                boolean pay = isUpgrade();

                // Nothing is charged here: the upgrade id goes into game.isPay, p.isLesson and
                // p.strN are reset to -1 and the sim is paused; the money is taken later in
                // setUpgrade.
                if (pay && p.isEndGame == -1) {
                    game.isPay = id;
                    p.isLesson = -1;
                    p.strN = -1;
                    p.pause(true);
                }
            }
        }
    }

    public boolean isUpgrade() {
        boolean ret = false;
        boolean pay = false;
        int[] info = p.getInfoUpgrade(parentObject);
        // A house may rise only while its level is below levelMax, but a well, store or car may
        // still rise at a level equal to levelMax; with levelMax 3, a house at level 3 is refused
        // while a well at level 3 passes.
        if (info[1] < 5) {
            if (price[info[0]][info[1]] <= p.money) {
                if (p.obj[parentObject] instanceof house) {
                    if (((house) p.obj[parentObject]).level <= levelMax - 1) {
                        pay = true;
                    }
                }
                if (p.obj[parentObject] instanceof well) {
                    if (((well) p.obj[parentObject]).level <= levelMax - 0) {
                        pay = true;
                    }
                }
                if (p.obj[parentObject] instanceof store) {
                    if (((store) p.obj[parentObject]).level <= levelMax - 0) {
                        pay = true;
                    }
                }
                if (p.obj[parentObject] instanceof car) {
                    if (((car) p.obj[parentObject]).level <= levelMax - 0) {
                        pay = true;
                    }
                }

                if (pay) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void setUpgrade() {

        if (p.money >= render[4]) {
            if (p.obj[parentObject] instanceof house) {
                // down is set to CS_NUM_254 so the parent can fade the highlight back toward zero
                // in its own next().
                if (((house) p.obj[parentObject]).level <= levelMax - 1) {
                    ((house) p.obj[parentObject]).level++;
                    ((house) p.obj[parentObject]).down = dConst.CS_NUM_254;
                    p.money -= render[4];
                }
            } else if (p.obj[parentObject] instanceof well) {
                if (((well) p.obj[parentObject]).level <= levelMax - 0) {
                    ((well) p.obj[parentObject]).level++;
                    ((well) p.obj[parentObject]).down = dConst.CS_NUM_254;
                    p.money -= render[4];
                }
            } else if (p.obj[parentObject] instanceof store) {
                if (((store) p.obj[parentObject]).level <= levelMax - 0) {
                    ((store) p.obj[parentObject]).level++;
                    ((store) p.obj[parentObject]).down = dConst.CS_NUM_254;
                    p.money -= render[4];
                }
            } else if (p.obj[parentObject] instanceof car) {
                if (((car) p.obj[parentObject]).level <= levelMax - 0) {
                    ((car) p.obj[parentObject]).level++;
                    ((car) p.obj[parentObject]).down = dConst.CS_NUM_254;
                    p.money -= render[4];
                }
            }
        }
        // Runs even when nothing was bought, so isMax follows the parent's current level.
        calcMax();
    }

    /**
     * isMax is only ever set to 1, never cleared; a house counts as maxed at a level equal to
     * levelMax, the others only above it, matching the limits in isUpgrade.
     */
    private void calcMax() {
        if (p.obj[parentObject] instanceof well) {
            if (((well) p.obj[parentObject]).level > levelMax) {
                isMax = 1;
            }
        } else if (p.obj[parentObject] instanceof house) {
            if (((house) p.obj[parentObject]).level >= levelMax) {
                isMax = 1;
            }
        } else if (p.obj[parentObject] instanceof car) {
            if (((car) p.obj[parentObject]).level > levelMax) {
                isMax = 1;
            }
        } else if (p.obj[parentObject] instanceof store) {
            if (((store) p.obj[parentObject]).level > levelMax) {
                isMax = 1;
            }
        }
    }

    protected void next(int step) {
        int[] info = p.getInfoUpgrade(parentObject);
        // Step 5 means all steps are bought; render[3] = 3 makes addEvent ignore clicks, and the
        // other slots keep their last values.
        if (info[1] == 5) {
            render[3] = 3;
        } else {
            render[4] = price[info[0]][info[1]];
            // render[3] becomes 1 when the price is affordable and 0 otherwise.
            render[3] = (p.money >= render[4]) ? 1 : 0;
            // Before the first purchase the icon is placed relative to info[4] and info[5]; after
            // it, at this upgrade's own x and y.
            if (info[1] == 0) {
                render[6] = 0;
                render[1] = info[4] - dConst.CS_NUM_263;
                render[2] = info[5] - dConst.CS_NUM_264;
            } else {
                render[6] = 1;
                render[1] = x;
                render[2] = y;
            }

            // render[5] is cleared while the car in slot 4 is working, the same case addEvent
            // ignores, or once isMax is set.
            render[5] = 1;
            if (parentObject == 4 && ((car) p.obj[4]).isWorked) {
                render[5] = 0;
            }
            if (isMax == 1) {
                render[5] = 0;
            }
        }
    }

    /**
     * Returns the array itself, so callers see every later write made by next().
     */
    protected int[] getInfoRender() {
        return render;
    }
}
