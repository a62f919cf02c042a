/*
 * Shop strip of five animal buttons, each step pixels wide. A click picks a button from its
 * horizontal offset, and the purchase goes through only if the player can pay and p.addAnimal
 * accepts it. While a VIP card is active (cardVIPob[2] non-zero) prices are halved and each
 * purchase uses one charge; the last charge resets the card state.
 */
package com.jalrorel.game.farmfrenzy;

public class newAnimal extends objFarm{
    /**
     * Prices indexed by animal type 0 to 4.
     */
    public static final int[] PRICE_ANIMAL = {100, 1000, 10000, 2600, 2500};
    
    private farmSim p;
    
    private int step;
    //----------------------------------------------------------------------------------------------------------------
    public newAnimal(int id, farmSim p) {
        this.id = id;
        this.p = p;
        
        x = 0;
        y = 0;
        
        init();
    }
    public newAnimal(farmSim p, byte[] data){
        super(data);
        this.p = p;
        
        // Nothing beyond the base header is stored, matching info's single marker byte.
        db = null;
        init();
    }
    public newAnimal(byte[] data){
        super(data);
        
        db = null;
    }
    private void init(){
        step = dConst.CS_NUM_43;
        dx = step * 5;
        dy = dConst.CS_NUM_44;
        
        render = new int[10];
        render[0] = 8;
        render[1] = x;
        render[2] = y;
    }
    protected byte[] info() {
        return new byte[] {(byte)8};
    }
    protected void next(int quant) {
    }
    protected void addEvent() {
        // Button index from the offset; for example, with step 40 a click 95 pixels in gives 2.
        // Integer division rounds toward zero, so offsets from -39 to -1 also give 0.
        int type = (p.clickX - x) / step;
        addAnimal(type);
    }
    protected void addAnimal(int type) {
        if (type >= 0 && type < 5){
            if (p.money >= PRICE_ANIMAL[type] || (p.money >= (PRICE_ANIMAL[type] >> 1) && game.cardVIPob[2] != 0)){ //цена в два раза меньше в VIP-обе
                // Money is charged only when the farm accepts the animal.
                if (p.addAnimal(type) == true){
                    int price = PRICE_ANIMAL[type];
                    
                    if (game.cardVIPob[2] != 0){
                        price >>= 1;
                        
                        // cardVIPob[1] counts remaining charges; reaching zero reopens the VIP
                        // choices and clears the active card.
                        game.cardVIPob[1]--;
                        if (game.cardVIPob[1] == 0){
                            game.accessVIPob[4] = 1;
                            game.accessVIPob[5] = 1;
                            game.accessVIPob[6] = 1;
                            
                            game.selectVIP = 5;
                            
                            game.chooseVIP[game.cardVIPob[0] + 4] = 0;
                            
                            game.cardVIPob[0] = -1;
                            game.cardVIPob[2] = 0;
                        }
                        
                        game.utochIsVIPob();
                        game.saveVIPob();
                    }
                    
                    p.money -= price;
                    farmSim.addSound(7);
                    game.fullStatistic[1]++;
                }
            }
        }
    }
    protected int[] getInfoRender() {
        for (int i = 0; i < PRICE_ANIMAL.length; i++){
            // render[3] to render[7] flag whether each animal is affordable; with a VIP card the
            // half-price test replaces the full-price one.
            render[i + 3] = (p.money >= PRICE_ANIMAL[i]?1:0);
            
            if (game.cardVIPob[2] != 0){
                render[i + 3] = (p.money >= (PRICE_ANIMAL[i] >> 1)?1:0);
            }
        }
        
        return render;
    }
}
