/*
 * Warehouse holding a count for each of ten product types in list. current tracks total weighted
 * volume, the sum of count * PROD_SIZE, against a capacity of STORE_SIZE[level - 1]. addProduct
 * only stores when isAddProduct allows it, and getProduct removes up to the number requested,
 * updating current each time. getInfoRender packs level, counts, fill percentage and the down
 * offset.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * склад с продуктами
 */
public class store extends objFarm{
    /**
     * Capacity for levels 1 to 5; level must stay in that range for indexing.
     */
    private static final int[] STORE_SIZE = {120, 200, 400, 800, 2000};
    
    private farmSim p;        //указатель на нашу игру
    
    public int level;               //уровень склада
    public short[] list;             //список продуктов
    public int current;             //текущий занятый объём
    
    /**
     * Volume taken by one unit of each type.
     */
    private static final int[] PROD_SIZE = {5, 2, 20, 10, 60, 40, 10, 30, 80, 60};        //сколько весит продукт
    
    public int down;
    public int downStep;
    
    public boolean isAdd;           //возможность добавить
    //----------------------------------------------------------------------------------------------------------------
    public store(farmSim p, int[] pos) {
        this.p = p;
        
        x = pos[0];
        // Shifted down 20 for hit testing; init takes the 20 back off for drawing.
        y = pos[1] + 20;
        dx = 114;
        dy = 70;
        
        level = 1;
        
        list = new short[10];
        current = 0;
        init();
    }
    public store(farmSim p, byte[] data){
        super(data);
        this.p = p;
        
        db.read(); //id
        
        level = db.read();
        current = db.readInt();

        list = db.readShortArray();
        
        db = null;
        init();
    }
    public store(byte[] data){
        super(data);
        
        db.read(); //id
        
        level = db.read();
        current = db.readInt();

        // Reads the list as bytes and widens each one to a short; this variant also skips init.
        byte[] h = db.readArray();
        list = new short[h.length];
        for (int i = 0; i < h.length; i++){
            list[i] = h[i];
        }
        
        db = null;
    }
    private void init(){
        isAdd = true;
        
        render = new int[16];
        render[0] = 3;
        render[1] = x;
        render[2] = y - 20;
    }
    protected byte[] info() {
        DataBuffer dbi = new DataBuffer(512);
        dbi.write((byte)3);
        
        dbi.write((byte)level);
        dbi.write(current);
        dbi.write(list);
        
        return dbi.getData();
    }
    /**
     * Example: with 3 in stock and n = 5, it returns 3 and current drops by 3 * PROD_SIZE[type].
     */
    public int getProduct(int type, int n){
        int ret = list[type];
        if (ret > n){
            ret = n;
        }
        
        list[type] -= ret;
        current -= (PROD_SIZE[type] * ret);
        
        return ret;
    }
    public boolean isGetProduct(int type){
        return (list[type] > 0);
    }
    public boolean addProduct(int type){
        if (isAddProduct(type)){
            list[type] += 1;
            current += PROD_SIZE[type];
            
            return true;
        } else {
            return false;
        }
    }
    public boolean isAddProduct(int type){
        // Strictly less, so the store never fills to exactly its capacity: at level 1 with current
        // 115, a type 0 unit (5) is refused because 120 is not less than 120. A refusal also
        // raises tip 1.
        isAdd = (current + PROD_SIZE[type] < STORE_SIZE[level - 1]);
        
        if (isAdd == false){
            p.addTip(1);
        }
        
        return isAdd;
    }
    public int getBoxStore(int type){
        int all = list[type] * PROD_SIZE[type];
        
        // Fill of this type scaled by 1000 / 35; for example, 10 units of type 2 (200) at level 2
        // (capacity 200) give 200000 / 200 / 35 = 28.
        all = (all * 1000) / STORE_SIZE[level - 1] / 35;
        
        return all;
    }
    protected void addEvent() {
        // When slot 4 is occupied, the click goes to that object; otherwise the farm stores
        // products at this store level.
        if (p.obj[4] != null){
            p.obj[4].addEvent();
        } else {
            p.toStoreProduct(level);
        }
    }
    protected void next(int quant) {
        if (down != 0){
            down = game.slowEffect(down, 0, downStep);
            downStep += dConst.CS_NUM_255;
        } else {
            downStep = 0;
        }
    }
    protected int[] getInfoRender() {
        render[3] = level;
        
        for (int i = 0; i < 10; i++){
            render[i + 4] = list[i];
        }
        
        // Fill percentage; for example, 60 out of 120 gives 50.
        render[14] = (current * 100) / STORE_SIZE[level - 1];
        
        render[15] = down;
        
        return render;
    }
}
