/*
 * A feed item that describes one announced game. deserialize fills it from an XML item, the stream
 * constructor fills it from a binary record, and save writes it back. Optional links come in
 * pairs: banner url and cache, demo text and url, purchase text and url, and screenshots with
 * their cache and count. The loading paths clear both halves of a pair when one half is missing.
 * save writes absent pairs as empty strings, which the stream constructor turns back into null.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.kxml2.io.KXmlParser;

public class News implements IFeedItem {
    /**
     * Written first by save; the stream constructor starts at id, so whoever reads a saved record
     * must consume this int before calling it.
     */
    public int version = 0x00000100;
    public int id = -1; // unique number of news, or -1
    public String title = null; // title
    public String date = null; // release date
    public String gameName = null;
    public String gameBanner = null; // banner url
    public String gameBannerCache = null; // banner cache name
    public String gameDesc = null; // description
    public String gameIcon = null; // icon url
    public String gameIconCache = null; // icon cache name
    public String screenshots = null; // screenshots pattern url
    public String screenshotCache = null; // screenshot pattern cache name
    public int screenshotCount = 0; // screenshots count
    public String demoText = null; // link to demo version text or null
    public String demoUrl = null; // link to demo version url or null
    public String purchaseText = null; // link to purchase version text
    public String purchaseUrl = null; // link to purchase version url
    /**
     * Saved and restored with the item, so read state survives reloads.
     */
    public boolean read = false;

    public News() {
    }

    /**
     * Reads fields in the exact order save writes them after the version int; an IOException stops
     * reading and leaves the remaining fields at their defaults.
     */
    public News(DataInputStream is) {
        try {
            id = is.readInt();
            title = is.readUTF();
            date = is.readUTF();
            gameName = is.readUTF();
            if (gameName.equals("")) {
                gameName = null;
            }
            gameBanner = is.readUTF();
            gameBannerCache = is.readUTF();
            // An empty banner url clears the cache name too, so the pair stays consistent.
            if (gameBanner.equals("")) {
                gameBanner = null;
                gameBannerCache = null;
            }
            gameDesc = is.readUTF();
            gameIcon = is.readUTF();
            gameIconCache = is.readUTF();
            screenshots = is.readUTF();
            screenshotCache = is.readUTF();
            screenshotCount = is.readInt();
            // A screenshot count of zero means no screenshots, so both screenshot strings are
            // cleared.
            if (screenshotCount == 0) {
                screenshots = null;
                screenshotCache = null;
            }
            demoText = is.readUTF();
            demoUrl = is.readUTF();
            if (demoUrl.equals("")) {
                demoUrl = null;
                demoText = null;
            }
            purchaseText = is.readUTF();
            purchaseUrl = is.readUTF();
            if (purchaseUrl.equals("")) {
                purchaseUrl = null;
                purchaseText = null;
            }
            read = is.readBoolean();
        } catch (IOException e) {
            YCGameService.self.debug("News::News:  cannot deserialize from file");
        }
    }

    /**
     * Expects the parser on the item's start tag and returns with it on the item's end tag, which
     * NewsFeed then requires.
     */
    public IFeedItem deserialize(KXmlParser parser) throws Exception {
        parser.nextTag();
        String elementName;
        while (true) {
            parser.require(KXmlParser.START_TAG, null, null); // start element
            elementName = parser.getName();
            if (elementName.equals("guid")) {
                // A guid that is not a number throws here, and the exception passes to the caller.
                id = Integer.valueOf(parser.nextText()).intValue();
            } else if (elementName.equals("title")) {
                title = parser.nextText();
            } else if (elementName.equals("pubDate")) {
                date = parser.nextText();
            } else if (elementName.equals("gameName")) {
                gameName = parser.nextText();
            } else if (elementName.equals("banner")) {
                gameBanner = parser.getAttributeValue(null, "url");
                gameBannerCache = parser.getAttributeValue(null, "cache");
                // nextText moves the parser to this element's end tag, so the nextTag below
                // reaches the next child or the item's end tag.
                parser.nextText();
            } else if (elementName.equals("description")) {
                gameDesc = parser.nextText();
            } else if (elementName.equals("image")) {
                gameIcon = parser.getAttributeValue(null, "url");
                gameIconCache = parser.getAttributeValue(null, "cache");
                parser.nextText();
            } else if (elementName.equals("screenshots")) {
                screenshots = parser.getAttributeValue(null, "url");
                screenshotCount = Integer.valueOf(parser.getAttributeValue(null, "count")).intValue();
                screenshotCache = parser.getAttributeValue(null, "cache");
                parser.nextText();
            } else if (elementName.equals("more")) {
                demoText = parser.getAttributeValue(null, "text");
                demoUrl = parser.getAttributeValue(null, "action");
                parser.nextText();
            } else if (elementName.equals("download")) {
                purchaseText = parser.getAttributeValue(null, "text");
                purchaseUrl = parser.getAttributeValue(null, "action");
                parser.nextText();
            }
            // An end tag here is the item's own end, since every known child has already been
            // consumed up to its end tag.
            if (parser.nextTag() == KXmlParser.END_TAG) {
                break;
            }
        }

        // A pair with one half missing is cleared in full; for example text="Try" with no action
        // leaves both demo fields null.
        if (gameBanner == null || gameBannerCache == null) {
            gameBanner = gameBannerCache = null;
        }
        if (gameIcon == null || gameIconCache == null) {
            gameIconCache = gameIcon = null;
        }
        // Screenshots need a url, a cache name and a nonzero count; if any is missing, all three
        // are reset.
        if (screenshots == null || screenshotCache == null || screenshotCount == 0) {
            screenshots = screenshotCache = null;
            screenshotCount = 0;
        }
        if (demoUrl == null || demoText == null) {
            demoText = demoUrl = null;
        }
        if (purchaseUrl == null || purchaseText == null) {
            purchaseText = purchaseUrl = null;
        }
        return this;
    }

    public boolean savable() {
        return true;
    }

    /**
     * Writes null pairs as empty strings, which the stream constructor reads back as null; an
     * IOException is only logged.
     */
    public void save(DataOutputStream dos) {
        try {
            dos.writeInt(version);
            dos.writeInt(id);
            dos.writeUTF(title);
            dos.writeUTF(date);
            if (gameName != null) {
                dos.writeUTF(gameName);
            } else {
                dos.writeUTF("");
            }
            if (gameBanner != null) {
                dos.writeUTF(gameBanner);
                dos.writeUTF(gameBannerCache);
            } else {
                dos.writeUTF("");
                dos.writeUTF("");
            }
            dos.writeUTF(gameDesc);
            dos.writeUTF(gameIcon);
            dos.writeUTF(gameIconCache);
            if (screenshots != null) {
                dos.writeUTF(screenshots);
                dos.writeUTF(screenshotCache);
                dos.writeInt(screenshotCount);
            } else {
                dos.writeUTF("");
                dos.writeUTF("");
                dos.writeInt(0);
            }
            if (demoUrl != null) {
                dos.writeUTF(demoText);
                dos.writeUTF(demoUrl);
            } else {
                dos.writeUTF("");
                dos.writeUTF("");
            }
            if (purchaseUrl != null) {
                dos.writeUTF(purchaseText);
                dos.writeUTF(purchaseUrl);
            } else {
                dos.writeUTF("");
                dos.writeUTF("");
            }
            dos.writeBoolean(read);
        } catch (IOException e) {
            YCGameService.self.debug("News::save:  cannot serialize to file");
        }
    }
}
