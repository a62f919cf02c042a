package com.jalrorel.game.farmfrenzy;

import java.util.Vector;

public class YCNetworkService extends Thread {

    public YCNetworkService(int gameId, String gameVersion, int portId, int deviceId, int userId, int ycId, String language, int[] additionalNews) {
        this.gameId = gameId;
        this.gameVersion = gameVersion;
        this.portId = portId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.language = language;
        this.ycId = ycId;
        this.additionalNews = additionalNews;
        loadNews(this.language);
    }

    protected void loadNews(String language) {
        this.language = language;
        // Storage keys carry the language suffix, so each language keeps its own last id, count
        // and news buffer.
        lastNewsIdStorage = this.LAST_NEWS_ID_STORAGE + language;
        numStoredNewsStorage = this.NUM_STORED_NEWS_STORAGE + language;
        newsBufferStorage = this.NEWS_BUFFER_STORAGE + language;
        lastNewsId = YCGameService.filesystem.getLong(lastNewsIdStorage, 0L);
        numStoredNews = YCGameService.filesystem.getLong(numStoredNewsStorage, 0L);
        YCGameService.self.debug("YCNetworkService.loadNews(): " + lastNewsId + ", " + numStoredNews);
        // A stored count of zero means no buffer is read and news stays null; callers must handle
        // null.
        if (numStoredNews != 0) {
            news = YCGameService.filesystem.getNews(newsBufferStorage, (int) numStoredNews);
        } else {
            news = null;
        }
        // The final false marks this as a load from storage, not a download result.
        YCGameService.self.onUpdateNews(getNumNewNews(), news, false);
    }
    private final String LAST_NEWS_ID_STORAGE = "lstnid";
    private final String NUM_STORED_NEWS_STORAGE = "strnid";
    private final String NEWS_BUFFER_STORAGE = "newsst";

    public void saveNews() {
        // Nothing is written when no item is savable, so the stored count and last id keep their
        // previous values.
        if (getNumSavableNews() != 0) {
            YCGameService.filesystem.saveLong(lastNewsIdStorage, getLastSavableNewsId());
            YCGameService.filesystem.saveNews(newsBufferStorage, news);
            // The stored count is the number of savable items, not news.size(); loadNews reads
            // back that many.
            numStoredNews = getNumSavableNews();
            YCGameService.filesystem.saveLong(numStoredNewsStorage, numStoredNews);
            YCGameService.self.debug("YCNetworkService.saveNews(): " + getLastSavableNewsId() + ", " + numStoredNews);
        }
    }

    public void switchLanguage(String language) {
        // Saving before loadNews matters: loadNews overwrites the storage keys, so saving
        // afterwards would write the old language's news under the new keys.
        if (!this.language.equals(language)) {
            saveNews();
            loadNews(language);
            downloadNews(false);
        }
    }

    public int getNumNews() {
        return (news != null ? news.size() : 0);
    }

    private int getNumSavableNews() {
        int n = 0;
        if (news != null) {
            for (int i = 0; i < news.size(); i++) {
                News elem = (News) news.elementAt(i);
                if (elem.savable()) {
                    ++n;
                }
            }
        }
        return n;
    }

    /**
     * Scans from the end, so this is the id of the last savable item in list order, or 0 if none
     * is savable.
     */
    private int getLastSavableNewsId() {
        if (news != null) {
            int id = 0;
            for (int i = (news.size() - 1); i >= 0; i--) {
                News elem = (News) news.elementAt(i);
                if (elem.savable()) {
                    id = elem.id;
                    break;
                }
            }
            return id;
        }
        return 0;
    }

    public int getNumNewNews() {
        int n = 0;
        if (news != null) {
            for (int i = 0; i < news.size(); i++) {
                News elem = (News) news.elementAt(i);
                if (!elem.read) {
                    ++n;
                }
            }
        }
        return n;
    }

    public Vector getNews() {
        return news;
    }

    public void setRead(int id) {
        // Throws NullPointerException when no news is loaded. The whole list is rewritten to
        // storage on the first id match only.
        for (int i = 0; i < news.size(); i++) {
            News elem = (News) news.elementAt(i);
            if (elem.id == id) {
                elem.read = true;
                YCGameService.filesystem.saveNews(newsBufferStorage, news);
                break;
            }
        }
    }

    protected void downloadNews(boolean init) {
        // last_id is the value read from storage in loadNews. It is not updated after a download,
        // so it only changes on the next loadNews.
        String url = System.getProperty("yc.news.url", "http://news.example/external/api/news/latest/") + "?" + "user_id=" + userId + "&game_version=" + gameVersion + "&lang=" + language + "&game_id=" + gameId + "&api_version=" + ycId + "&last_id=" + lastNewsId;
        if (additionalNews != null) {
            for (int i = 0; i < additionalNews.length; i++) {
                // Adds one special parameter per entry, for example {3, 7} gives
                // "&special=3&special=7".
                url += "&special=" + additionalNews[i];
            }
        }
        feed = NewsFeed.download(url, init);
    }

    public void onUpdateNews(Vector newNews, boolean init) {
        // Null or empty results change nothing and trigger no save.
        if ((newNews != null) && (newNews.size() != 0)) {
            int newNewsNum = newNews.size();
            YCGameService.self.debug("numNewNews = " + newNewsNum);
            YCGameService.self.debug("numStoredNews = " + numStoredNews);
            if (news == null) {
                news = new Vector();
            }
            for (int i = 0; i < newNewsNum; i++) {
                news.addElement(newNews.elementAt(i));
            }
            saveNews();
        }
    }
    protected int gameId;
    protected String gameVersion;
    protected int portId;
    protected int deviceId;
    protected int userId;
    protected String language;
    protected int ycId;
    protected int[] additionalNews;
    protected NewsFeed feed;
    protected String lastNewsIdStorage;
    protected String numStoredNewsStorage;
    protected String newsBufferStorage;
    private long lastNewsId;
    private long numStoredNews;
    private Vector news = null;
    /**
     * Written by terminate() and read by run() on another thread; the field is not volatile, so
     * the loop may not see the change promptly.
     */
    private boolean terminate = false;

    @Override
    public void run() {
        downloadNews(true);
        // Only the first download happens in this thread; later ones come from switchLanguage. The
        // loop just sleeps until terminate() or an interrupt, then stops the downloader.
        while (!terminate) {
            try {
                Thread.sleep(300000); //5 minutes
            } catch (InterruptedException e) {
                YCGameService.self.debug(this.getClass().getName() + ": interrupted (" + e.getMessage() + ")");
                terminate();
            }
        }
        YCNetworkDownloader.terminate();
    }

    public void terminate() {
        terminate = true;
    }
}
