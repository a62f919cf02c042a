/*
 * Builds and lays out the detail page for one News item: a caption, an optional banner, the
 * description, up to two link buttons, a rotating screenshot and a back button. onResize creates
 * all of these parts and computes a first set of y positions. onRender then recomputes those
 * positions every frame from the measured heights, moves the button children to match, and shows
 * one screenshot per second. The fields bannerY through footerY form a chain, each derived from
 * the one before it. onRender sizes the page and its parent to footerY, so the page height follows
 * its content.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Calendar;

public class NewsPage extends GNode implements IRenderable, IResizeable {
	
	protected News 				news;
	protected int				bgColor = 0xFFFFFFFF;
	
	protected GText 			caption, details, buyDesc, demoDesc;
	protected UrlButton 		btnBuy, btnDemo;
	protected ButtonBack 		btnBack;
	
	protected GImage 			banner;
	protected GImage[] 			screenshots;
	protected long 				lastScreenshotSwap = 0;
	
	protected int 				bannerY, detailsY, buyY, demoY, screenshotY, backY, footerY;
	
	protected GImage rightBorder;
	
	public NewsPage(GNode parent, News news) {
		super(1, 1);
		this.parent = parent;
		this.news = news;
		
		// The 54 pixels taken off the parent width match the width that NewsWindow passes when it
		// resizes the page.
		onResize(parent.getWidth() - 54, parent.getHeight());
	}
	
	@Override
	public void onRender(Graphics g) {
		
		// footerY still holds the value from the last render or resize, so any height change shows
		// up one frame after the content changes.
		parent.onResize(parent.getWidth(), footerY);
		onResize(getWidth(), footerY);
		
		int i;
		
		g.setColor(bgColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// When set, the border image is tiled down the left edge at x = 0 until the whole current
		// height is covered.
		for (i = 0; rightBorder != null && i < getHeight(); i += rightBorder.getHeight()) {
			rightBorder.drawTo(g, 0, i, 0);
		}
		
		caption.onRender(g);
		
		if (banner != null) {
			// The banner is centred, and the offset is clamped at 0 when the banner is wider than
			// the page, so it then starts at the left edge.
			int x = Math.max(0, (getWidth() - banner.getWidth()) / 2);
			banner.drawTo(g, x, bannerY, 0);
		}
		
		// This is recomputed every frame from the current banner and details heights rather than
		// reusing the value set in onResize.
		detailsY = bannerY + (banner != null ? banner.getHeight() : 0) + 4;
		details.setPosition(14, detailsY);
		details.onRender(g);
		
		buyY = detailsY + details.getHeight() + 20;
		
		final int BUTTONWIDTH = 200, BUTTONHEIGHT = 38;
		final int MINBUTTONWIDTH = BUTTONWIDTH * 2 + 32;
		int buyX, demoX;
		
		// Wide layout: the buttons sit side by side and centred. For example, at width 600
		// MINBUTTONWIDTH is 432, so buyX is 84 and demoX is 300. With no buy button, the demo
		// button takes the buy slot. Narrow layout: the buttons stack at x 15.
		if (getWidth() > MINBUTTONWIDTH) {
			buyX = (getWidth() - MINBUTTONWIDTH) / 2;
			if (btnBuy != null) {
				demoX = buyX + BUTTONWIDTH + 16;
			} else {
				demoX = buyX;
			}
			demoY = buyY;
		}
		else {
			buyX = 15;
			demoX = 15;
			if (btnBuy != null ) {
				demoY = buyY + BUTTONHEIGHT + 16;
			} else {
				demoY = buyY;
			}
		}
		
		// A button is moved only if onResize added it. Removing it and adding it again places it
		// at the new coordinates.
		if (getChild("BTN_BUY") != null) {
			removeChild("BTN_BUY");
			addChild("BTN_BUY", btnBuy, buyX, buyY);
		}
		if (getChild("BTN_DEMO") != null) {
			removeChild("BTN_DEMO");
			addChild("BTN_DEMO", btnDemo, demoX, demoY);
		}
		
		// The 34 matches the height the UrlButtons are built with, and 12 is the gap below them.
		screenshotY = demoY + 34 + 12;
		int sx, maxHeight;
		
		if (screenshots != null) {
			// The tallest screenshot sets backY, so the back button stays put as the images
			// rotate.
			maxHeight = screenshots[0].getHeight();
			for (i = 1; i < screenshots.length; ++i) {
				maxHeight = Math.max(maxHeight, screenshots[i].getHeight());
			}
			backY = screenshotY + maxHeight + 8;
			
			long now;
			Calendar calendar = Calendar.getInstance();
			now = calendar.getTime().getTime();
			// On the first frame lastScreenshotSwap is 0, so the gap is large and the cycle
			// restarts. With 3 screenshots and delta 4500, the base resets and delta becomes 1500,
			// which gives index 1. Delta 2400 without a reset gives index 2. The index always
			// stays below the array length.
			long delta = now - lastScreenshotSwap;
			if (delta >= screenshots.length * 1000) {
				lastScreenshotSwap = now;
				delta %= (long) (screenshots.length * 1000);
			}
			int screenshotIndex = (int) (delta / 1000);
			
			sx = Math.max(0, (getWidth() - screenshots[screenshotIndex].getWidth()) / 2);
			screenshots[screenshotIndex].drawTo(g, sx, screenshotY, 0);
		} else {
			backY = screenshotY + 8;
		}
		
		
		// The back button is re-added every frame at the current backY.
		removeChild("BACK");
		addChild("BACK", btnBack, 16, backY);
		
		// 40 is the back button height, plus a 4 pixel margin.
		footerY = backY + 40 + 4;
		
	}

	@Override
	public void onResize(int width, int height) {
		
		this.width = width;
		this.height = height;
		
		GFont fontCaption = GFontManager.get("YCHeadlineRed/1");
		GFontManager.get("YCDate/1");
		GFont fontMain = GFontManager.get("YCMain/1");
		GFont fontButton = GFontManager.get("Droid_Sans_w/Droid Sans_w");
		
		int h, w;
		
		String strCaption;
		// The caption prefers the game name and falls back to the news title.
		if (news.gameName != null) {
			strCaption = news.gameName;
		} else {
			strCaption = news.title;
		}
		h = GText.getTextHeight(strCaption, fontCaption, getWidth());
		// The caption text is the same string its height was measured from.
		caption = new GText(strCaption, fontCaption, 16, 10, getWidth(), h + 10, 2);
		
		if (news.gameBanner != null && !news.gameBanner.equals("")) {
			banner = DownloadableImage.download(news.gameBanner, news.gameBannerCache, 128, 40);
			// The banner starts below the caption height, its 10 pixel padding and an 8 pixel gap.
			bannerY = h + 10 + 8;
		} else {
			bannerY = 0;
		}
		
		detailsY = bannerY + (banner != null ? banner.getHeight() : 0) + 4;
		h = GText.getTextHeight(news.gameDesc, fontMain, getWidth() - 16) + 16;
		details = new GText(news.gameDesc, fontMain, 14, detailsY, getWidth() - 16, h, 2);
		
		buyY = detailsY + h + 20;
		
		final int BUTTONWIDTH = 200, BUTTONHEIGHT = 38;
		final int MINBUTTONWIDTH = BUTTONWIDTH * 2 + 16;
		int buttonsHeight = BUTTONHEIGHT;
		int buyX, demoX;
		
		// The buttons are reset to null, so an item with empty text gets no button.
		btnBuy = null;
		if (news.purchaseText != null && !news.purchaseText.equals("")) {
			w = 202;
			h = 34;
			btnBuy = new UrlButton(w, h, 
							ImageFromAnimation.load(12, 0), ImageFromAnimation.load(13, 0), ImageFromAnimation.load(14, 0), 
							new GText(news.purchaseText, fontButton, 26, 7, w - 48, 30, 32),
							ImageFromAnimation.load(17, 0), 8, -15, news.purchaseUrl);
		}
			
		btnDemo = null;
		if (news.demoText != null && !news.demoText.equals("")) {
			w = 202;
			h = 34;
			btnDemo = new UrlButton(w, h, 
							ImageFromAnimation.load(12, 0), ImageFromAnimation.load(13, 0), ImageFromAnimation.load(14, 0), 
							new GText(news.demoText, fontButton, 16, 2, w - 48, 30, 96),
							ImageFromAnimation.load(19, 0), 0, -17, news.demoUrl);
		}
		
		// For example, at width 480 MINBUTTONWIDTH is 416, so buyX is 32 and demoX is 248.
		if (getWidth() > MINBUTTONWIDTH) {
			buyX = (getWidth() - MINBUTTONWIDTH) / 2;
			demoX = buyX + BUTTONWIDTH + 16;
			demoY = buyY;
			if (btnBuy != null)
				addChild("BTN_BUY", btnBuy, buyX, buyY);
			if (btnDemo != null)
				addChild("BTN_DEMO", btnDemo, demoX, buyY);
		}
		else {
			buyX = 15;
			demoX = 15;
			if (btnBuy != null ) {
				addChild("BTN_BUY", btnBuy, buyX, buyY);
				demoY = buyY + BUTTONHEIGHT + 16;
			} else {
				demoY = buyY;
			}
			if (btnDemo != null) {
				addChild("BTN_DEMO", btnDemo, demoX, demoY);
			}
			// The stacked layout reserves room for two rows, which is 88 pixels.
			buttonsHeight = BUTTONHEIGHT * 2 + 12;
		}
		
		if (news.screenshots != null && !news.screenshots.equals("")) {
			screenshots = new DownloadableImage[news.screenshotCount];
			// '#' in the URL and cache path is replaced by the one-based index. For index 0,
			// "shot#.png" becomes "shot1.png".
			for (int i = 0; i < news.screenshotCount; ++i) {
				char c = String.valueOf(i + 1).charAt(0);
				String url = news.screenshots.replace('#', c);
				String cache = news.screenshotCache.replace('#', c);
				screenshots[i] = DownloadableImage.download(url, cache, 32, 32);
			}
			
			screenshotY = buyY + buttonsHeight + 12;
			// Only the first screenshot is measured here; onRender later uses the tallest one.
			backY = screenshotY + screenshots[0].getHeight() + 8;
		} else {
			// With no screenshots, screenshotY keeps its previous value, which is 0 on the first
			// build.
			backY = screenshotY + 8;
		}
		
		w = 80; h = 40;
		btnBack = new ButtonBack(w, h, 
				ImageFromAnimation.load(12, 0), ImageFromAnimation.load(13, 0), ImageFromAnimation.load(14, 0), 
				new GText("\u041d\u0430\u0437\u0430\u0434", fontButton, 4, 2, w - 24, h - 10, 96));
		addChild("BACK", btnBack, 16, backY);
		
		footerY = backY + 40 + 4;
	}
	
	/**
	 * Drops the image references and asks the runtime to run garbage collection.
	 */
	protected void Dispose() {
		banner = null;
		screenshots = null;
		
		System.gc();
	}

}
