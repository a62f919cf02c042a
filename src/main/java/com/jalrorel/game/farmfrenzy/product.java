/*
 * Product lying on the field. next adds quant to its age; after 5000 it sets render[4] to 1 to
 * signal that it is about to vanish, and after 8000 isDelete becomes true. A click only sets
 * toStore; the owner then takes it to the store. info saves marker 2, type, age and both flags.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * продукт, выпадающий из дома
 */
public class product extends objFarm{
    private farmSim p;
    public int type;         //тип продукта
    
    private static final int TIME_LIFE = 8000;
    private int timeLife;
    
    public boolean toStore;
    public boolean isCat;
    private static final int TIME_FLASH = 5000;
    //----------------------------------------------------------------------------------------------------------------
    public product(farmSim p, int id, int type, int[] pos) {
        this.p = p;
        this.id = id;
        
        x = pos[0];
        y = pos[1];
        dx = dConst.CS_NUM_02;
        dy = dConst.CS_NUM_03;
        this.type = type;
        
        timeLife = 0;
        toStore = false;
        isCat = false;
        
        init();
    }
    public product(farmSim p, byte[] data){
        super(data);
        this.p = p;
        
        db.read(); //id
        
        type = db.read();
        
        timeLife = db.readInt();
        toStore = db.readBoolean();
        isCat = db.readBoolean();
        
        db = null;
        init();
    }
    public product(byte[] data){
        super(data);
        
        db.read(); //id
        
        type = db.read();
        
        timeLife = db.readInt();
        toStore = db.readBoolean();
        isCat = db.readBoolean();
        
        db = null;
    }
    private void init(){
        render = new int[5];
        render[0] = 2;
        render[1] = x;
        render[2] = y;
        render[3] = type;
    }
    protected byte[] info() {
        DataBuffer dbi = new DataBuffer(512);
        dbi.write((byte)2);
        
        dbi.write((byte)type);
        
        dbi.write(timeLife);
        dbi.write(toStore);
        dbi.write(isCat);
        
        return dbi.getData();
    }
    protected boolean isDelete(){
        // Strictly greater, so an age of exactly 8000 still keeps the object.
        return timeLife > TIME_LIFE;
    }
    /**
     * Builds a 7-value record: position relative to p.area with y shifted down 25, the fixed
     * values 30, 3 and 0, the id in slot 4 and the type in slot 6.
     */
    public int[] getInfoCrossing(){
        int[] crossing = new int[7];
        
        crossing[4] = id;
        
        crossing[0] = x - p.area[0];
        crossing[1] = y + 25 - p.area[1];
        crossing[2] = 30;
        crossing[3] = 3;
        crossing[5] = 0;
        crossing[6] = type;
        
        return crossing;
    }
    
    protected void addEvent() {
        toStore = true;
    }
    protected void next(int quant) {
        timeLife += quant;
        
        if (timeLife > TIME_FLASH){
            // Set once and never cleared here.
            render[4] = 1;          //сообщение о том что объект исчезает
        }
    }
    protected int[] getInfoRender() {
        return render;
    }
}
