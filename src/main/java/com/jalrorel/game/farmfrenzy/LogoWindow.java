/*
 * Sizes itself to the logo image and keeps the counter label in its bottom-right corner. paint
 * moves the graphics origin to the window and calls onRender. onRender refreshes the label during
 * a short slice of every 1250 ms cycle and shows it only during the later part. paint also forces
 * a refresh every 30 seconds. Clicks reach onClick through the CLICK message handler.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Hashtable;

/**
 * Logo window:
 * - draws the logo
 * - draws a flickering unread news counter
 * - opens the news window on click
 */
public class LogoWindow extends GWindow implements IRenderable, IClickable { // SUPPRESS CHECKSTYLE
    protected GText counter;
    protected boolean flicker = false;
    protected boolean everFlicker = true;
    /**
     * Time at which paint last forced a counter refresh; starts at zero, so the first forced
     * refresh waits until 30000 ms have passed since that time.
     */
    private int newsQueryIntervalStarted = 0;
    protected ImageFromAnimation logo;
    protected GImage counterBg;
    private int counterX, counterY;

    public LogoWindow(String _id, GWindowManager _mgr) {
        super();
        root.id = _id;
        windowManager = _mgr;
        logo = ImageFromAnimation.load(26, 0);
        this.onResize(logo.getWidth(), logo.getHeight());
        counterBg = ImageFromAnimation.load(27, 0);
        onNewsUpdate(0);
        // Calls onClick only for messages of type 2; any other CLICK message is ignored.
        messageHandlers.appendItem("CLICK", new GNodeHandler() {
            public void handleNode(GNode _node, Hashtable _args) {
                GMessage msg = (GMessage)_args.get("ARG_MSG");
                if (msg.type == 2) {
                    ((IClickable)_node).onClick(msg.x, msg.y);
                }
            }
        });
        // Aligns the counter background's bottom-right corner with the window's width and height.
        counterX = width - counterBg.getWidth();
        counterY = height - counterBg.getHeight();
    }

    // implement IRenderable: draw in local coords
    public void onRender(Graphics g) {
        // In each 1250 ms cycle the counter is rebuilt during 0 to 99 ms; for example time 3800
        // gives 50 and triggers a rebuild.
        int flickerTimer = YCTimer.time() % 1250;
        if (flickerTimer < 100) { // update counter
            this.onNewsUpdate(YCGameService.network.getNumNewNews());
        }
        logo.drawTo(g, 0, 0, 0);
        // The counter is shown only from 501 to 1249 ms of each cycle, which makes it blink; time
        // 3200 gives 700, so it is drawn if news is unread.
        if (flickerTimer > 500 && YCGameService.network.getNumNewNews() != 0) {
            // draw unread news counter
            counterBg.drawTo(g, counterX, counterY, 0);
            counter.setPosition(counterX, counterY);
            counter.onRender(g);
        }
    }

    public void toggleFlash() {
        everFlicker = !everFlicker;
    }

    public void paint(Graphics g, int timeDelta) {
        if (YCTimer.timeSince(newsQueryIntervalStarted)  >= 30000) {
            newsQueryIntervalStarted = YCTimer.time();
            this.onNewsUpdate(YCGameService.network.getNumNewNews());
        }
        // The shift to the window origin lets onRender draw at local coordinates, and the shift
        // back leaves the graphics origin as it was for other windows.
        g.translate(root.x, root.y);
        onRender(g);
        g.translate(-root.x, -root.y);
    }

    public void onClick(int _x, int _y) {
        YCGameService.self.debug("EVENT_OPEN_NEWS triggered");
        this.hide();
        // Needs a NewsWindow registered under this id; otherwise the cast or the call fails.
        NewsWindow news = (NewsWindow)windowManager.getWindow("ID_WINDOW_NEWS");
        news.show(false);
        windowManager.setDesktop(news);
    }
    public void onDisplayResize(int _dispWidth, int _dispHeight) {
    }
    public void onNewsUpdate(int _num) {
        flicker = (_num != 0);
        // Builds a new label each time, sized to the counter background.
        counter = new GText(String.valueOf(_num), GFontManager.get(IGUIConfig.get().getLogoCounterFont()), 0, 0, counterBg.getWidth(), counterBg.getHeight(), 96);
    }
}
