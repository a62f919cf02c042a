/*
 * Player profile record with name, sex, id, time, score, login data and flags. A new profile gets
 * a random decimal ID from game.getRandom(100000) and "-" for login and parol. info writes the
 * fields in the order profile(byte[]) reads them; the two-argument constructor reads only name,
 * ID, sex and time and gives the rest default values.
 */
package com.jalrorel.game.farmfrenzy;

public class profile {
    public String name;
    public byte sex;
    public String ID;
    public long time;
    public int scores;
    
    public String login;
    public String parol;
    public boolean isReg;
    public boolean awardNadoSlat;
    public int recordID;
    //----------------------------------------------------------------------------------------------------------------
    public profile(String name, int sex) {
        this.name = name;
        this.sex = (byte)sex;
        ID  = new Integer(game.getRandom(100000)).toString();
        time = 0;
        scores = 0;
        login = "-";
        parol = "-";
        isReg = false;
        awardNadoSlat = false;
        recordID = -1;
    }
    public profile(byte[] data){
        DataBuffer db = new DataBuffer(data);
        
        name = db.readString();
        ID = db.readString();
        
        sex = db.readByte();
        time = db.readLong();
        scores = db.readInt();
        
        login = db.readString();
        parol = db.readString();
        isReg = db.readBoolean();
        awardNadoSlat = db.readBoolean();
        recordID = db.readInt();
    }
    /**
     * ff is never read; only choosing this overload matters.
     */
    public profile(byte[] data, boolean ff){
        DataBuffer db = new DataBuffer(data);
        
        name = db.readString();
        ID = db.readString();
        
        sex = db.readByte();
        time = db.readLong();
        
        login = "-";
        parol = "-";
        isReg = false;
        recordID = -1;
        awardNadoSlat = false;
        scores = 0;
    }
    /**
     * The field order must match profile(byte[]), or a saved profile will be read back wrongly.
     */
    public byte[] info() {
        DataBuffer dbi = new DataBuffer(512);
        dbi.write(name);
        dbi.write(ID);
        dbi.write(sex);
        dbi.write(time);
        dbi.write(scores);
        dbi.write(login);
        dbi.write(parol);
        dbi.write(isReg);
        dbi.write(awardNadoSlat);
        dbi.write(recordID);
        
        return dbi.getData();
    }
}
