/*
 * Turns a stored resource into products over time. When the house is idle, a click takes up to
 * level units of resDev[type] from the store in p.obj[0] and records how many in productN. next
 * then adds quant to the timer until it passes 10000, drops productN products at points spaced by
 * pointSupport, and goes idle again. A level 0 house never works and hands its clicks to the next
 * object. info writes marker 0, then type, level, place, working flag, timer and count, which the
 * byte constructors read back in that order.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * дом, перерабатывающий ресурс со склада в продукт
 */
public class house extends objFarm{
    /**
     * Indexed by house type 0 to 5; each value is an index into the store's product list.
     */
    private static int[] resDev = {6, 0, 7, 2, 8, 4};    //тип дома -> тип ресурса, забираемого со склада
    
    private farmSim p;
    
    public int level;        //уровень дома
    public int type;        //тип дома
    
    public int place;
    
    private static final int TIME_WORKED = 10000;
    private boolean isWorked;
    private int timeWorked;
    
    private int productN;
    
    /**
     * An offset eased back toward 0 by next; downStep grows each tick so the easing speeds up.
     */
    public int down;
    public int downStep;
    //----------------------------------------------------------------------------------------------------------------
    public house(int id, farmSim p, int place, int type) {
        this.id = id;
        this.p = p;
        
        x = farmSim.posArray[place][0];
        y = farmSim.posArray[place][1];
        dx = dConst.CS_NUM_00;
        dy = dConst.CS_NUM_01;
        // The type argument packs level * 10 + type; for example, 23 gives level 2 and type 3.
        level = type / 10;
        this.type = type - level * 10;
        
        this.place = place;
        
        isWorked = false;
        timeWorked = 0;
        productN = 0;
        
        init();
    }
    public house(farmSim p, byte[] data){
        super(data);
        this.p = p;
        
        db.read(); //id
        
        type = db.read();
        
        level = db.read();
        place = db.read();
        
        isWorked = db.readBoolean();
        timeWorked = db.readInt();
        productN = db.read();
        
        db = null;
        init();
    }
    public house(byte[] data){
        super(data);
        
        db.read(); //id
        
        type = db.read();
        
        level = db.read();
        place = db.read();
        
        isWorked = db.readBoolean();
        timeWorked = db.readInt();
        productN = db.read();
        
        db = null;
    }
    
    /**
     * [0] and [1] are the offset of the first product drop, and [2] is the horizontal step between
     * products, which is negative for places 3 and up so drops fan the other way. [5] is half the
     * building width.
     */
    public int[] pointSupport;
    
    private void init(){
        //render[6] level
        //render[8] isWorked
        //render[9] place
        //render[10] down
        render = new int[11];
        
        down = 0;
        
        pointSupport = new int[7];
        
        // Places 0 to 2 and places 3 and up use mirrored offsets.
        if (place < 3){
            pointSupport[0] = dConst.CS_NUM_04;
            pointSupport[1] = dConst.CS_NUM_06;
            pointSupport[2] = dConst.CS_NUM_07;
            pointSupport[3] = dConst.CS_NUM_13;
            pointSupport[4] = dConst.CS_NUM_15;
            render[4] =  dConst.CS_NUM_08 + x;
        } else {
            pointSupport[0] = dConst.CS_NUM_05;
            pointSupport[1] = dConst.CS_NUM_06;
            pointSupport[2] = -dConst.CS_NUM_07;
            pointSupport[3] = dConst.CS_NUM_14;
            pointSupport[4] = dConst.CS_NUM_15;
            render[4] =  dConst.CS_NUM_09 + x;
        }
        
        pointSupport[5] = dConst.CS_NUM_00 >> 1;
        pointSupport[6] = dConst.CS_NUM_16;
        
        render[0] = 0;
        render[1] = x;
        render[2] = y;
        
        if (dConst.STAGE == 15){
            render[2] -= 20;
            
            if (place < 3){
               render[1] -= 20; 
            } else {
                render[1] -= 30; 
            }
        }
        
        // Start frame for this type: the stride per type is 6 * 5 + 1 = 31 or 4 * 5 + 1 = 21, so
        // type 2 at stride 31 gives 62.
        render[3] = ((dConst.STAGE >= 12 && dConst.STAGE != 13)?6:4) * 5 * type + 1 * type;
        render[5] =  dConst.CS_NUM_10 + y;
        render[9] = place;
    }
    protected byte[] info() {
        DataBuffer dbi = new DataBuffer(512);
        dbi.write((byte)0);
        
        dbi.write((byte)type);
        dbi.write((byte)level);
        dbi.write((byte)place);
        dbi.write(isWorked);
        dbi.write(timeWorked);
        dbi.write((byte)productN);
        
        return dbi.getData();
    }
    public void next(int quant) {
        if (down != 0){
            down = game.slowEffect(down, 0, downStep);
            downStep += dConst.CS_NUM_255;
        } else {
            downStep = 0;
        }
        
        // Idle houses and level 0 houses only run the down easing.
        if (isWorked !=  true || level == 0){
            return;
        }
        timeWorked += quant;
        // Strictly greater, so more than 10000 must accumulate before output appears.
        if (timeWorked > TIME_WORKED){
            for (int i = 0; i < productN; i++){
                p.addProduct(type, x + pointSupport[0] + pointSupport[2]*i, y + pointSupport[1]);
            }
            isWorked = false;
            timeWorked = 0;
        }
    }
    public int[] getInfoRender(){
        render[6] =  level;
        // Progress in hundreds of time units, rising to about 100.
        render[7] = timeWorked / 100;
        render[8] = (isWorked == true? 1:0);
        render[10] = down;
        return render;
    }
    public boolean isGetProduct(){
        if (isWorked == false){
            // True only when the house is idle and the store has at least one unit of its input.
            return  ((store)p.obj[0]).isGetProduct(resDev[type]);
        } else {
            return false;
        }
    }
    public void addEvent() {
        if (level == 0){
            // Level 0 hands the click to the object in the next slot of p.obj.
            p.obj[id + 1].addEvent();
            return;
        }
        
        if (isWorked == false){
            // n is between 0 and level; 0 means the store was empty and nothing starts.
            int n = ((store)p.obj[0]).getProduct(resDev[type], level);
            if (n != 0){
                int xx = 0;
                int yy = 0;
                
                if (dConst.STAGE >= 12 && dConst.STAGE != 13){
                    yy = 100;
                    if (place < 3){
                        xx = 150;
                    } else {
                        xx = -150;
                    }
                }
                
                p.addAnimation(new int[]{2, n, resDev[type], render[4] + xx, y + yy});  //анимация ресурса
                
                isWorked = true;
                productN = n;
                timeWorked = 0;
            }
        }
    }

    /**
     * Same hit test as the base class, but on stage 12 the box is shifted by 40 and 50.
     */
    public boolean testClick(int downX, int downY) {
        boolean ret = false;
        
        int xx = 0;
        int yy = 0;
        if (dConst.STAGE == 12){
            xx = 40;
            yy = 50;
        }
        
        if (Loader.collisionRect(downX, downY, new int[]{x + xx, y + yy, dx, dy})){
            addEvent();
            ret = true;
        }
        return ret;
    }
}
