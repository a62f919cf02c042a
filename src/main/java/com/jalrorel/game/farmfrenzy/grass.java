/*
 * Models a grass field as a 10 by 10 grid, where each cell holds from 0 (bare) to 32 (full). A
 * watering click goes through add, which uses getBoxes to find the cells a splash covers and each
 * cell's share, and stores the result in pp. Each later call to next moves at most 8 units per
 * cell from pp into point, caps each cell at 32 and totals the field into all. Animals call
 * getGrass to find the nearest non-empty cell and getEatGrass to consume it. info saves marker 7
 * followed by the 100 cell bytes, and the byte-array constructors read them back in the same
 * row-major order.
 */
package com.jalrorel.game.farmfrenzy;

import java.lang.reflect.Array;

public class grass extends objFarm{
    private int[] center;
    /**
     * Set by init to dx / 10 and dy / 10, so it is the pixel size of one grid cell; pixels left
     * over by the integer division belong to no cell.
     */
    public int oneX = 0;            //ширина квадратов в которые заматривется мир
    public int oneY = 0;
    private int widthOneX = 0;
    private int widthOneY = 0;
    /**
     * Pending water, one row {cellX, cellY, remaining} per cell. Each add replaces the whole
     * array, and next sets it back to null once it is empty.
     */
    public int[][] pp = null;
    /**
     * Sum of all cells, rebuilt in every next; it ranges from 0 to 100 * 32 = 3200.
     */
    public int all = 0;
    
    private farmSim p;
    
    /**
     * Not read anywhere in this class.
     */
    private int[] water = {6, 16, 16, 6};
    
    //массив, в котором содержится информация о наличии травы 0-нет, 32-полно
    public int[][] point;
    //----------------------------------------------------------------------------------------------------------------
    public grass(int id, farmSim p, int[] pos) {
        this.id = id;
        this.p = p;
        
        x = pos[0];
        y = pos[1];
        dx = dConst.CS_NUM_39;
        dy = dConst.CS_NUM_40;
        // On this layout the field is given a different height, which init then divides into rows.
        if (game.correctStageTouch == 1){
            dy = dConst.CS_NUM_206;
        }
        point = new int[10][10];
        
        
        // Runs after dx and dy are set, because the cell sizes come from them.
        init();
    }
    public grass(farmSim p, byte[] data){
        super(data);
        this.p = p;
        
        db.read(); //id 
        point = new int[10][10];
        for (int i = 0; i < 10; i++){
            for (int j = 0; j < 10; j++){
                point[i][j] = db.read();
            }
        }
        db = null;
        init();
    }
    /**
     * Does not call init, so oneX, oneY, center and render stay unset and only the parsed point
     * grid is filled.
     */
    public grass(byte[] data){
        super(data);
        
        db.read(); //id 
        point = new int[10][10];
        for (int i = 0; i < 10; i++){
            for (int j = 0; j < 10; j++){
                point[i][j] = db.read();
            }
        }
        
        db = null;
    }
    private void init(){
        widthOneX = dConst.CS_NUM_41;
        widthOneY = dConst.CS_NUM_42;
        
        center = new int[2];
        center[0] = widthOneX >> 1;
        center[1] = widthOneY >> 1;
        
        // Example: if dx were 200, oneX would be 20 pixels per column.
        oneX = dx / 10;
        oneY = dy / 10;
        render = new int[10];
        render[0] = 7;
    }
    protected byte[] info() {
        DataBuffer dbi = new DataBuffer(512);
        dbi.write((byte)7);
        for (int i = 0; i < 10; i++){
            for (int j = 0; j < 10; j++){
                dbi.write((byte)point[i][j]);
            }
        }
        return dbi.getData();
    }
    /**
     * Returns the first row whose column 0 is zero, or -1 when every row has grass there.
     */
    private int findEmpty(){
        for (int i = 0; i < point.length; i++){
            if (point[i][0] == 0){
                return i;
            }
        }
        return -1;
    }
    protected void next(int quant) {
        //поглощение воды
        if (pp != null){
            // Counts entries that still held water at the start of this tick. pp is dropped only
            // on a tick where every entry is already zero, which is one tick after the last
            // delivery.
            int n = 0;
            for (int i = 0; i < pp.length; i++){
                int add = pp[i][2];
                
                if (add != 0){
                    n++;
                }
                
                // Delivers at most 8 per tick; a share of 20 arrives as 8, 8 and 4 over three
                // ticks.
                if (add > 8){
                    add = 8;
                }
                
                pp[i][2] -= add;
                
                int cx = pp[i][0];
                int cy = pp[i][1];
                
                // An entry outside the grid is still drained, so its water is lost without
                // changing any cell.
                if (cx < 0 || cx >= 10 || cy < 0 || cy >= 10){
                    continue;
                }
                
                point[cx][cy] += add;
                
                if (point[cx][cy] > 32){
                    point[cx][cy] = 32;
                }
            }
            
            if (n == 0){
                pp = null;
            }
        }
        
        all = 0;
        for (int i = 0; i < 10; i++){
            for (int j = 0; j < 10; j++){
                if (point[i][j] != 0){
                    all += point[i][j];
                }
            }
        }
    }
    public void add(int xx, int yy) {
        //передаваемые координаты это координаты лейки и HeroX=xx+x, HeroY=yy+y
        int cx = xx - center[0];
        int cy = yy - center[1];
        
        p.addAnimation(new int[]{3, x + xx - dConst.CS_NUM_47, y + yy - dConst.CS_NUM_48});  
        
        // Replaces any earlier pp, so water not yet delivered from a previous watering is
        // discarded.
        pp = getBoxes(cx - dConst.CS_NUM_262, cy - dConst.CS_NUM_262);
    }
    public short[] getGrass(int xx, int yy){
        //возвращает координату ближайшей травы
        int currentX = xx / oneX;
        int currentY = yy / oneY;
        
        short[] ret = new short[3];
        ret[2] = 1000;
        
        
        for (int i = 0; i < 10; i++){
            for (int j = 0; j < 10; j++){
                if (point[i][j] != 0){
                    int dx = currentX - i;
                    int dy = currentY - j;
                    
                    int delta = Loader.sqrt(dx * dx + dy * dy);
                    if (delta < 0){
                        delta = -delta;
                    }
                    if (ret[2] > delta){
                        ret[0] = (short)i;
                        ret[1] = (short)j;
                        ret[2] = (short)delta;
                    }
                }
            }
        }
        if (ret[2] == 1000){
            ret = null;
        }
        return ret;
    }
    /**
     * Takes min(n, cell) from the cell and returns it. Example: a cell holding 5 asked for 8
     * returns 5 and is left at 0.
     */
    public int getEatGrass(int x, int y, int n){
        int ret = n;
        if (point[x][y] < ret){
            ret = point[x][y];
        }
        point[x][y] -= ret;
        return ret;
    }
    /**
     * Takes the splash's top-left pixel relative to the field. Example for X, with oneX 20,
     * widthOneX 30 and x 15: startX is 0. Columns at 0, 20 and 40 start before 45, giving 5, 20
     * and 20; the last is then reset to 30 - 25 = 5, so the pieces are 5, 20 and 5.
     */
    private int[][] getBoxes(int x, int y){
        //возвращает координаты участков травы над которым капнули водой
        //возвращается массив {{x, y, delta},{x, y, delta},{x, y, delta}...}
        //delta - доля попавшей воды от 0 до 32
        int[][] ret = new int[16][3];
        
        int startX = x / oneX;
        int startY = y / oneY;
        
        //высчитываем разряды
        int doneX = 0;
        int[] lenX = new int[4];
        
        for (int i = 0; i < 4; i++){
            int posX = (startX + i) * oneX;
            if (posX < widthOneX + x){
                // Stops at the field's right edge, so columns past dx get no piece.
                if (posX < dx){
                    if (doneX == 0){
                        lenX[doneX] = oneX - (x - posX);
                    } else {
                        lenX[doneX] = oneX;
                    }
                    doneX++;
                }
            }
        }
        
        //дополняем до последней
        int ns = 0;
        // The last piece takes whatever is left so the pieces add up to the splash width, and each
        // piece is then capped at one cell.
        for (int i = 0; i < doneX - 1; i++){
            ns += lenX[i];
        }
        if (doneX > 0){
            lenX[doneX - 1] = widthOneX - ns;
        }
        for (int i = 0; i < doneX; i++){
            if (lenX[i] > oneX){
                lenX[i] = oneX;
            }
        }
        
        
        //высчитываем разряды
        int doneY = 0;
        int[] lenY = new int[4];
        
        // Only up to three rows are examined vertically, while up to four columns are examined
        // horizontally.
        for (int i = 0; i < 3; i++){
            int posY = (startY + i) * oneY;
            if (posY < widthOneY + y){
                if (posY < dy){
                    if (doneY == 0){
                        lenY[doneY] = oneY - (y - posY);
                    } else {
                        lenY[doneY] = oneY;
                    }
                    doneY++;
                }
            }
        }
        
        //дополняем до последней
        ns = 0;
        for (int i = 0; i < doneY - 1; i++){
            ns += lenY[i];
        }
        
        if (doneY > 0){
            lenY[doneY - 1] = widthOneY - ns;
        }
        for (int i = 0; i < doneY; i++){
            if (lenY[i] > oneY){
                lenY[i] = oneY;
            }
        }
        
        int sizeOriginal = oneX * oneY;
        int n = 0;
        
        for (int i = 0; i < doneY; i++){
            for (int j = 0; j < doneX; j++){
                ret[n][0] = startX + j;
                ret[n][1] = startY + i;
                // The share is the covered fraction of the cell scaled to 32. With 20-pixel cells,
                // a 20 by 20 overlap gives 32 and a 5 by 20 overlap gives 8.
                ret[n][2] = (lenX[j] * lenY[i] * 32) / sizeOriginal;
                // Only entries at index -1 are dropped here; other out-of-range entries stay in
                // and are skipped by next.
                if (ret[n][0] != -1 && ret[n][1] != -1){
                    n++;
                }
            }
        }
        
        
        // Copies out just the n kept entries, so the array has no unused rows.
        int[][] ret2 = new int[n][3];
        for (int i = 0; i < ret2.length; i++){
            ret2[i][0] = ret[i][0];
            ret2[i][1] = ret[i][1];
            ret2[i][2] = ret[i][2];
        }
        return ret2;
    }
    protected void addEvent() {
        // Passes the click, relative to the field's origin, to the object in slot 2, cast as the
        // well.
        well w = (well)p.obj[2];
        w.watering(p.clickX - x, p.clickY - y);
    }
    protected int[] getInfoRender() {
        return render;
    }
}
