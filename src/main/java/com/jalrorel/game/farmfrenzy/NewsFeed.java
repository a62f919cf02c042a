/*
 * Downloads a news feed, parses it into News and LocalNews items and hands the list to the network
 * layer and the game service. When the download fails, it reads a bundled local XML file instead.
 * All feeds share one static parser, and parsing holds its lock. Callers keep the object returned
 * by download and poll ready(), which becomes true once onDownloadComplete has run, even if
 * parsing failed.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class NewsFeed implements IDownloadable {
    public String getUrl() { return url; }
    public String getCacheName() { return null; }
    
    /**
     * Creates the shared parser on first use, then gives the new feed to the downloader and
     * returns that same object.
     */
    public static NewsFeed download(String _url, boolean _append) {
        if (xml == null)
            xml = new KXmlParser();
        NewsFeed nf = new NewsFeed(_url, _append);
        YCNetworkDownloader.download(nf);
        return nf;
    }
    
//  IDownloadable implementation
    public void onDownloadComplete(byte[] _data, final String _responseCode) {
        // A null body or a response code not starting with "Ok" switches to the bundled feed.
        if (_data == null || !_responseCode.startsWith("Ok")) {
            // in case of connection problem, read internal feed
            InputStream is = null;
            // Only Russian gets its own bundled file; every other language uses the English one.
            String lng = "en";
            if (YCGameService.self.getLanguage().equals("ru"))
                lng = "ru";
            try {
                is = YCUtils.getResourceAsStream("/yourcraft/local_news_" + lng + ".xml");
                _data = YCUtils.dataRead(is);
            } catch (Exception e) {
                // go on and parse whatever is available
            } finally {
                // If the resource could not be opened, is stays null and the close failure is
                // swallowed here.
                try {
                    is.close();
                } catch (Exception e) {}
            }
        }
        Vector items = new Vector();
        // The static parser is shared by every feed, so parses are serialized on it.
        synchronized (xml) {
            try {
                xml.setInput(new ByteArrayInputStream(_data), "UTF8");
                xml.nextTag();
                xml.require(KXmlParser.START_TAG, null, "newsList"); // list element
                // An empty news list fails the item check just below; the exception is logged and
                // an empty list is still reported.
                xml.nextTag(); // <item ...
                while (true) {
                    // element attrs: type
                    xml.require(KXmlParser.START_TAG, null, "item"); // item element
                    // Items without exactly one type attribute, or of an unknown type, are
                    // skipped together with their children.
                    if (xml.getAttributeCount() == 1) {
                        String aname = xml.getAttributeName(0);
                        String avalue = xml.getAttributeValue(0);
                        if (aname.equals("type")) {
                            if (avalue.equals("news_new_game_1")) {
                                News n = new News();
                                n = (News)n.deserialize(xml);
                                items.addElement(n);
                            } else if (avalue.equals("local_news")) {
                                LocalNews ln = new LocalNews();
                                ln = (LocalNews)ln.deserialize(xml);
                                items.addElement(ln);
                            }
                        }
                    }
                    // Skipped items leave the parser on their start tag; this moves it to the
                    // matching end tag so the check below holds for every item.
                    if (xml.getEventType() == KXmlParser.START_TAG)
                        xml.skipSubTree();
                    xml.require(KXmlParser.END_TAG, null, "item"); // item end
                    // An end tag right after an item can only be the end of the list.
                    if (xml.nextTag() == KXmlParser.END_TAG)
                        break;
                }
                xml.require(KXmlParser.END_TAG, null, "newsList"); // newsList
                xml.next();
                xml.require(KXmlParser.END_DOCUMENT, null, null);
            } catch (Exception e) {
                YCGameService.self.debug("NewsFeed::onDlComplete: " + e.getMessage());
            }        
        }
        // Set even after a parse error, so ready() reports that the network stage is over, not
        // that parsing succeeded.
        downloaded = true;
        // Items parsed before an error are still passed on; the network layer gets them before the
        // unread count is read for the game service call.
        YCGameService.network.onUpdateNews(items, append);
        YCGameService.self.onUpdateNews(YCGameService.network.getNumNewNews(), items, append);
    }

    protected NewsFeed(String _url, boolean _append) {
        this.url = _url;
        this.append = _append;
    }

    public boolean ready() {
        return downloaded;
    }
    public String get() {
        return this.newsXml;
    }
    
    protected static KXmlParser xml = null;

    // instance
    protected boolean downloaded = false; // network stage complete
    protected String newsXml; // raw feed xml
    protected String url; // request url
    protected boolean append; // whether to append or insert
}
