/*
 * The game's full-screen canvas draws each frame and passes input and visibility changes on to the
 * game. paint draws the UI unless HCLib reports the screen as blocked, then the HCLib layer, then
 * a game message overlay when one is active. Key presses go to GetResource, hiding pauses the
 * game, and showing starts it. Static fields hold the current mode, key constants and the screen
 * size.
 */
package com.jalrorel.game.farmfrenzy;

public class ScreenCanvas extends Canvas{

    public static boolean nachalo = true; 
    /**
     * Starts at 2, which equals MODE_START.
     */
    public static int    mode = 2;
    
    public static final byte MODE_MENU = 0;
    public static final byte MODE_GAME  = 1;
    public static final byte MODE_START = 2;
    public static final byte MODE_MAP = 3;
    public static final byte MODE_SHOP = 4;
    public static final byte MODE_HELP = 5;
    public static final byte MODE_VIP= 6;
    public static final byte MODE_AWARD= 7;
    
    
	
	public static final boolean NOTKEYRELEASE = false;
	public static int KEY_LEFTSOFT;
	public static int KEY_RIGHTSOFT;
	public static int KEY_LEFTSOFT2;
	public static int KEY_RIGHTSOFT2;
	public static final byte KEY_RIGHT = 0;
	public static final byte KEY_LEFT  = 1;
	public static final byte KEY_UP    = 2;
	public static final byte KEY_DOWN  = 3;
	public static final byte KEY_SELECT= 4;
    public static final byte KEY_OK    = 5;
    public static final byte KEY_BACK   = 6;
    public static final byte KEY_DEBUG   = 7;
    public static final byte KEY_CHEAT = 8;
    public static final byte KEY_LEYKA = 9;
    public static final byte KEY_MASH = 10;
    public static final byte KEY_SLKAD = 11;
    public static final byte KEY_KOLOD = 12;
    public static final byte KEY_UPGR = 13;
	
	public int keyCode = 0;
	
	/**
	 * Default logical size of 640x360.
	 */
	public static int Width=640, Height=360;
    
    public ScreenCanvas(){
        setFullScreenMode(true);
    }
    
    public void Init(){
    	
    }
    
    
	
    public void paint(Graphics g){
    	// Layers drawn later appear on top, so the HCLib layer and the message overlay cover the
    	// UI.
    	if (!HCLib.isScreenBlocked()) paintUI(g);
    	HCLib.draw( g );
        if(game.isAMmess) game.drawAMmess(g);
    }
	
    
    public void paintUI(Graphics g){
    	
    }

    public void redraw(){
        // serviceRepaints makes the pending paint finish before this method returns.
        repaint();
        serviceRepaints();
    }
    
    public static boolean platformRequest(String URL) {
        boolean result = false;
        try {
            result = gameMIDlet.instance.platformRequest(URL);
        } catch (Exception ignored) {
        }
        // Stays false when the request throws.
        return result;
    }
    
    public void sizeChanged(int w, int h)
    {
    	// Size changes reach StringManager only when nNotRotate is non-zero.
    	if(game.nNotRotate!=0)
    	StringManager.sizeChanged(w, h);
    }

    public static void setScreen(Displayable displayable) {
        Display.getDisplay(gameMIDlet.instance).setCurrent(displayable);
    }
    
    public void keyPressed(int keyCode){
    	GetResource.AndroidkeyPressed(keyCode);
    	
    }
    public void keyReleased(int keyCode){
    }
    
    protected void keyRepeated(int keyCode){

    }      

	protected void hideNotify(){
        if (gameMIDlet.Game != null){
            // Marks startMusic when pausing; the null check lets a hide before the game exists
            // pass without effect.
            gameMIDlet.Game.setPause();
            gameMIDlet.Game.startMusic = true;
        }
    
    }

    protected void showNotify(){
      gameMIDlet.Game.start();
    }
}
