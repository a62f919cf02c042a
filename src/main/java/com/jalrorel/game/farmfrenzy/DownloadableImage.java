/*
 * Image that is fetched from a URL in the background and shown as a looping progress animation
 * until its bytes arrive. download builds the instance and hands it to YCNetworkDownloader, which
 * later calls onDownloadComplete with the payload. That callback decodes the bytes into the
 * inherited img and moves state to STATE_OK. Drawing and size queries all switch on state: nothing
 * while there is no URL, the animation and estimated size while loading, and the real image once
 * decoded.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Calendar;

public class DownloadableImage extends GImage implements IDownloadable {

    protected static ImageFromAnimation downloadingAnim = ImageFromAnimation.load(24, 0);

    /**
     * A null or empty URL leaves the image in STATE_NO_IMG, so it draws nothing and reports zero
     * size; any other URL starts in STATE_IN_PROGRESS.
     */
    protected DownloadableImage(String _url, String _cacheName, int _estimatedWidth, int _estimatedHeight) {
        // Starting at zero makes the first progress draw see a delta of at least 1200 ms, which
        // resets the timer to the current time.
        donwloadAnimTimer = 0;
        url= _url;
        cacheName = _cacheName;
        estimatedWidth = _estimatedWidth;
        estimatedHeight = _estimatedHeight;
        
        state = STATE_NO_IMG;
        if (url!=null && url.length()>0) {
            state = STATE_IN_PROGRESS;
        }
    }
    
    private final int STATE_NO_IMG = 0;
    private final int STATE_IN_PROGRESS = 1;
    private final int STATE_OK = 2;
    
    protected long donwloadAnimTimer;
    protected String url;
    protected String cacheName;
    protected int estimatedWidth, estimatedHeight;


    public String getUrl() {
        return url;
    }

    public String getCacheName() {
        return cacheName;
    }
    
    public static DownloadableImage download(String url, String cachedName, int estimatedWidth, int estimatedHeight) {
        DownloadableImage img = new DownloadableImage(url, cachedName, estimatedWidth, estimatedHeight);
        YCNetworkDownloader.download(img);
        return img;
    }
    
    /**
     * Only a non-null payload whose info starts with "Ok" is decoded; a failed download or
     * undecodable data is only logged and leaves state unchanged.
     */
    public void onDownloadComplete(byte[] data, String info) {
        if (data!=null && info.startsWith("Ok")) {
            YCGameService.self.debug("Img("+cacheName+") dl: " + info);
            try {
                // img and state are assigned inside one block, and state moves to STATE_OK only
                // after decoding succeeds.
                synchronized (this) {
                    img = Image.createImage(data, 0, data.length);
                    state = STATE_OK;
                }
            } catch (Exception e) {
                YCGameService.self.debug("DlImg::onDlCmplt: invalid image received ("+cacheName+", " + url + " " + e.getMessage());
            }
        } else {
            YCGameService.self.debug("Img("+cacheName+") dl: failed/" + info);
        }
    }


    private int state;

    public void drawTo(Graphics g, int x, int y, int anchor) {
        switch (state) {
            default:
            case STATE_NO_IMG:
                break;
            case STATE_IN_PROGRESS:
                drawDonwloadingProgress(g, x, y, anchor);
                break;
            case STATE_OK:
                super.drawTo(g, x, y, anchor);
                break;
        }
    }

    public void drawRegion(Graphics g, int src_x, int src_y, int src_width, int src_height, int trans, int x_dest, int y_dest, int anchor) {
        switch (state) {
            default:
            case STATE_NO_IMG:
                break;
            case STATE_IN_PROGRESS:
                drawDonwloadingProgress(g, x_dest, y_dest, anchor);
                break;
            case STATE_OK:
                super.drawRegion(g, src_x, src_y, src_width, src_height, trans, x_dest, y_dest, anchor);
                break;
        }
    }

    /**
     * The frame index is the elapsed milliseconds divided by 100, giving frames 0 to 11 over a
     * 1200 ms cycle; once 1200 ms pass, the timer restarts and the remainder is kept, e.g. a delta
     * of 1350 resets the timer and draws frame 1.
     */
    protected void drawDonwloadingProgress(Graphics g, int x, int y, int anchor) {
        Calendar cal = Calendar.getInstance();
        long timeCurrent = cal.getTime().getTime();
        long timeDelta = timeCurrent - donwloadAnimTimer;
        if (timeDelta>=1200) { //12 frames
            donwloadAnimTimer = timeCurrent;
            timeDelta = timeDelta % 1200;
        }
        downloadingAnim.drawTo(g, x, y, anchor, (int)(timeDelta/100));
    }

    /**
     * While loading, the estimated size is reported so layout can reserve space before the real
     * dimensions are known.
     */
    public int getWidth() {
        int res = 0;
        switch (state) {
            default:
            case STATE_NO_IMG:
                break;
            case STATE_IN_PROGRESS:
                res = estimatedWidth;
                break;
            case STATE_OK:
                res = super.getWidth();
                break;
        }
        return res;
    }

    public int getHeight() {
        int res = 0;
        switch (state) {
            default:
            case STATE_NO_IMG:
                break;
            case STATE_IN_PROGRESS:
                res = estimatedHeight;
                break;
            case STATE_OK:
                res = super.getHeight();
                break;
        }
        return res;
    }

}
