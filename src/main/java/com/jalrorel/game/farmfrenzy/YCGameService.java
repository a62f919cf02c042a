/*
 * Sets up and drives an embedded overlay made of a logo window and a news window for a host MIDlet
 * game. initialize builds the single instance, stores it in the static self, opens and closes one
 * HTTP connection and starts the thread. run then picks the asset resolution, builds the windows
 * once setLocalization has supplied strings, creates the file and network services and finally
 * sets initialized. Until that flag is set, most of the input, draw and process calls return at
 * once. The host forwards pointer events through press, release and drag, then calls process to
 * turn the buffered stylus state into window actions, and calls draw each frame.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Vector;

public class YCGameService extends Thread {
    private static final String ID_WINDOW_LOGO = "ID_WINDOW_LOGO";
    private static final String ID_WINDOW_NEWS = "ID_WINDOW_NEWS";

    /**
     * Global access point used by the other services, for example for debug output; it is set in
     * the constructor.
     */
    public static YCGameService self = null;

    public static YCNetworkService  network = null;
    public static YCFileService     filesystem = null;

    public static MIDlet application = null;
    /**
     * When true, manualGc logs memory use and requests garbage collection.
     */
    protected static boolean manualGc = false;

    public static YCGameService initialize(MIDlet application, int gameId, String gameVersion, int portId, int deviceId, int userId, String language, int[] additionalNews, int logoX, int logoY, int logoLayout) {
        YCGameService service = new YCGameService(application, gameId, gameVersion, portId, deviceId, userId, language, additionalNews, logoX, logoY, logoLayout);

        manualGc();

        // open a first network connection from the calling thread
        HttpConnection hc = null;
        try {
            hc = (HttpConnection)Connector.open("http://gameportal.example", Connector.READ);
        } catch (Exception e) {
            try{ hc.close(); } catch(Exception e_) {}
        }
        finally {
            try{ hc.close(); } catch(Exception e_) {}
        }

        // The thread starts only after the constructor has set self, because run and the services
        // call back through it.
        service.start();

        return service;
    }

    public String[] localizations;
    /**
     * Indexes into localizations; LOCALIZATION_N is the array length.
     */
    public final int LOCALIZATION_BACK = 0;
    public final int LOCALIZATION_MORE = 1;
    public final int LOCALIZATION_N = 2;

    protected boolean initialized = false;

    protected boolean debugShowConsole = false;
    protected boolean debugShowOnCanvas = false;
    protected Vector debug = new Vector();

    private int userId = -1;

    private GWindowManager winManager = null;
    protected LogoWindow logoWindow = null;
    protected NewsWindow newsWindow = null;

    protected int gameId;
    protected int portId;
    protected int deviceId;
    protected String gameVersion;
    protected String language;
    protected int[] additionalNews;
    
    private int logoX;
    private int logoY;
    private int logoLayout;

    protected YCGameService(MIDlet application, int gameId, String gameVersion, int portId, int deviceId, int userId, String language, int[] additionalNews, int logoX, int logoY, int logoLayout) {
        self = this;
        this.application = application;
        
        this.gameId = gameId;
        this.portId = portId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.gameVersion = gameVersion;
        this.language = language;
        this.additionalNews = additionalNews;
        
        this.logoX = logoX;
        this.logoY = logoY;
        this.logoLayout = logoLayout;
    }
    
    /**
     * Copies only the first two entries, so values needs at least two elements; setting this field
     * also releases the wait in run.
     */
    public void setLocalization(String[] values) {
        localizations = new String[LOCALIZATION_N];
        
        localizations[LOCALIZATION_BACK] = values[LOCALIZATION_BACK];
        localizations[LOCALIZATION_MORE] = values[LOCALIZATION_MORE];
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Maps the language codes tr, ru, pt, pl, it, hr, fr, es, en and de to 0 through 9 in that
     * order; any other code gives -1.
     */
    public int getLanguageCode() {
        return
            language.equals("tr") ? 0 :
            language.equals("ru") ? 1 :
            language.equals("pt") ? 2 :
            language.equals("pl") ? 3 :
            language.equals("it") ? 4 :
            language.equals("hr") ? 5 :
            language.equals("fr") ? 6 :
            language.equals("es") ? 7 :
            language.equals("en") ? 8 :
            language.equals("de") ? 9 : -1;
    }

    public void run() {
        winManager = new GWindowManager();
        winManager.setFullScreenMode(true);
        
        // determine actual drawing resolution
        int minDim = Math.min(winManager.getWidth(), winManager.getHeight());
        // Uses the 480 assets only when both sides are large enough: 800x480 qualifies, while
        // 640x360 falls back to the 240 assets.
        if (Math.max(winManager.getWidth(), winManager.getHeight()) >= 640 && minDim >= 480)
        {
            Res480Config.set();            
            YCAnimation.load("/yourcraft/480/anims", 0);
        }
        else
        {
            Res240Config.set();
            YCAnimation.load("/yourcraft/anims", 0); 
        }        

        logoWindow = new LogoWindow(ID_WINDOW_LOGO, winManager);
        logoWindow.move(logoX, logoY, logoLayout);
        logoWindow.show(false);

        // NewsWindow reads localizations, which the caller sets after initialize has started us
        while (localizations == null) {
            try {Thread.sleep(50);} catch (Exception e) {}
        }
        newsWindow = new NewsWindow(ID_WINDOW_NEWS, winManager);
        newsWindow.hide();

        winManager.add(logoWindow);
        winManager.add(newsWindow);

        filesystem = new YCFileService();
        filesystem.initialize();

        // userId is still the value given to initialize, since login returns early until
        // initialized is set at the end of run.
        network = new YCNetworkService(gameId, gameVersion, portId, deviceId, userId, 1, language, additionalNews);
        network.start();

        manualGc();

        // Set last, so every guarded method sees fully built windows and services.
        initialized = true;
    }

    public void onDisplayResize(int width, int height) {
        if (!initialized || winManager == null)
            return;

        winManager.onDisplayResize(width, height);
    }

    /**
     * Ignored before initialization completes.
     */
    public void login(int userId) {
        if (!initialized)
            return;

        this.userId = userId;
    }

    /**
     * Blocks the calling thread, polling every 50 ms, until run finishes; nothing happens if the
     * language is unchanged.
     */
    public void switchLanguage(String newLanguage, String[] newLocalization) {
        while(!initialized) {
            try {Thread.sleep(50);} catch (Exception e) {}
        }
        
        if (!language.equals(newLanguage)) {
            language = newLanguage;
            
            network.switchLanguage(language);
            
            setLocalization(newLocalization);            
            
            // Re-runs layout at the current size so the windows pick up the new strings.
            onDisplayResize(winManager.getWidth(), winManager.getHeight());
        }
    }

    public void draw(Graphics g, int vsXOff) {
        if (!initialized)
            return;
        
        // this code switches (next) interface language to English
        boolean LANGUAGE_DEBUG = false;
        if (LANGUAGE_DEBUG) {
            switchLanguage("en", new String[]{"str1","str2"});
        }
        
        YCTimer.update();
        winManager.draw(g, vsXOff);

        if (debugShowOnCanvas) {
            synchronized(debug) {
                Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                int c = g.getColor();
                // Inverts the current colour, but passes its low byte as the red argument, so red
                // and blue trade places: black (0x000000) becomes white, and red (0xFF0000)
                // becomes yellow.
                g.setColor((c ^ 0xFFFFFF) & 0xFF, ((c ^ 0xFFFFFF) >> 8) & 0xFF, ((c ^ 0xFFFFFF) >> 16) & 0xFF);
                g.setFont(f);
                // Draws the newest messages first, one per line, until the screen height is used
                // up.
                for (int i = 0, y = 0; i < debug.size() && y < winManager.getHeight(); y += f.getBaselinePosition() + 4, ++i) {
                    String str = (String) debug.elementAt(i);
                    // A line too wide for the screen is split in half, and the second half goes on
                    // the next line, indented 24 pixels.
                    if (f.stringWidth(str) > winManager.getWidth()) {
                        g.drawString(str.substring(0, str.length()/2), 0, y, 0);
                        str = str.substring(str.length()/2);
                        y += f.getBaselinePosition() + 4;
                        g.drawString(str, 24, y, 0);
                    }
                    else {
                        g.drawString(str, 0, y, 0);
                    }
                }
            }
        }

        return;
    }

    /**
     * A drag or an unfinished smooth scroll takes priority over press and release in the same
     * call.
     */
    public void process() {
        if (!initialized)
            return;
        
        YCStylus.getStylusParam();

        if (YCStylus.isDragged() || YCStylus.smoothScrollNotEnded()) {
            // The vertical delta is negated, while the horizontal one is passed as is.
            winManager.scroll(( YCStylus.stX - YCStylus.stLastX - YCStylus.stSpeedX),
                    -(YCStylus.stY - YCStylus.stLastY - YCStylus.stSpeedY));
        } else if (YCStylus.isPressed()) {
            winManager.pointerPressed(YCStylus.stX, YCStylus.stY);
        } else if (YCStylus.isReleased()) {
            winManager.pointerReleased(YCStylus.stX, YCStylus.stY);
        }


        return;
    }

    /**
     * These calls only record the stylus state (1 press, 0 release, 2 drag); process acts on it
     * later.
     */
    public void press(int x, int y) {
        if (!initialized)
            return;

        YCStylus.setNewState(x, y, 1);
    }

    public void release(int x, int y) {
        if (!initialized)
            return;

        YCStylus.setNewState(x, y, 0);
    }

    public void onBack() {
        winManager.onBack();
    }
    
    public void drag(int x, int y) {
        if (!initialized)
            return;

        YCStylus.setNewState(x, y, 2);
    }

    public void drag_d(int xDelta, int yDelta) {
        if (!initialized)
            return;

        winManager.scroll(xDelta, yDelta);
    }

    /**
     * True once initialized and the logo window is hidden.
     */
    public boolean isYCStateActive() {
        if (!initialized) return false;
        if (logoWindow == null)
            return false;

        return (!logoWindow.isVisible());
    }

    /**
     * The on-canvas list keeps the 20 newest messages, with the newest at index 0, and is guarded
     * by the same lock that draw uses.
     */
    public void debug(String s) {
        if (debugShowConsole) {
            System.out.print(s+"\n");
        }
        if (debugShowOnCanvas) {
            synchronized (debug) {
                debug.insertElementAt(s, 0);
                if (debug.size() > 20)
                    debug.setSize(20);
            }
        }
    }

    public static void manualGc() {
        if (manualGc) {
            long freeMem = Runtime.getRuntime().freeMemory()/1024;
            long totalMem = Runtime.getRuntime().totalMemory()/1024;
            long usedMem = totalMem - freeMem;
            // Fraction of memory that is free; for example, 300k free of 1000k total logs as 700k
            // used and 0.3.
            float unused = (float)freeMem/(float)totalMem;

            self.debug("MemSatus: " + usedMem + "k used / "
                    + freeMem + "k free (" + unused + ")");

            System.gc();
        }
    }

    /**
     * Forwards the new count to the logo window and the list to the news window, skipping either
     * one that run has not built yet.
     */
    public void onUpdateNews(int newNewsCount, Vector news, boolean lastNot) {
        if (logoWindow != null)
            logoWindow.onNewsUpdate(newNewsCount);

        if (newsWindow != null)
            newsWindow.updateNews(news, lastNot);
    }
}
