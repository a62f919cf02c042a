/*
 * Common base for farm objects: an id, a position and a size, plus a render array that subclasses
 * fill. getInfo writes the id and four shorts, then appends the subclass's info bytes; the
 * byte-array constructor reads the id and those shorts, then one more short, before the subclass
 * goes on reading from db. Subclasses implement next, getInfoRender and addEvent, and testClick
 * calls addEvent when a point falls inside the object's rectangle.
 */
package com.jalrorel.game.farmfrenzy;

public abstract class objFarm {
    protected int[] render;
    
    /**
     * Holds the reader between the base constructor and the subclass constructor; subclasses set
     * it to null once parsing is done.
     */
    protected DataBuffer db;
    
    protected int id;
    
    protected int x;
    protected int y;
    protected int dx;
    protected int dy;
    
    public objFarm() {
    }
    
    public objFarm(byte[] data) {
        db = new DataBuffer(data);
        id = db.read();
        x = db.readShort();
        y = db.readShort();
        dx = db.readShort();
        dy = db.readShort();
        // Reads one more short after the header, before the subclass payload is read.
        db.readShort();
    }
    protected abstract byte[] info();
    protected abstract void next(int quant);
    protected abstract int[] getInfoRender();
    protected abstract void addEvent();
    
    /**
     * The base object is never removed; product overrides this.
     */
    protected boolean isDelete(){
        return false;
    }

    public boolean testClick(int downX, int downY) {
        boolean ret = false;
        
        if (Loader.collisionRect(downX, downY, new int[]{x, y, dx, dy})){
            addEvent();
            ret = true;
        }
        
        return ret;
    }
    
    public final byte[] getInfo(){
        DataBuffer dbi = new DataBuffer(512);
        
        dbi.write((byte)id);
        dbi.write((short)x);
        dbi.write((short)y);
        dbi.write((short)dx);
        dbi.write((short)dy);
        dbi.write(info());
        
        return dbi.getData();
    }
}
