/*
 * Draws one row of the news list and handles clicks on it. A click toggles the row between
 * collapsed, at defHeight, and expanded, adding the body text and store animation over 750 ms.
 * Opening an unread item marks it read, tells the network and the logo window, and fades the
 * background from the unread colour to the read colour. While a row is selected, a click in its
 * lower right area opens the purchase URL instead. Images are loaded by show and released by hide.
 */
package com.jalrorel.game.farmfrenzy;

public class NewsTab extends GNode implements IClickable, IRenderable, IResizeable {
	
	/**
	 * These are read from IGUIConfig once, when the class is initialised.
	 */
	static protected int defHeight 			= IGUIConfig.get().newsTabHeight();
	static protected int bgColorRead		= IGUIConfig.get().newsTabReadBgColor();
	static protected int bgColorNew			= IGUIConfig.get().newsTabsUnreadBgColor();
	static protected final int slideAnimTime = 750;
	static protected final int colorAnimTime = 750;
	
	protected News news;
	protected boolean animatingOpeningColor = false;
	protected boolean selected;
	protected int selectionTimer = 0, colorTimer = 0;
	protected int selectionTimerStart = 0;
	
	protected GText caption, body, details;
	protected GText unreadCaption;
	
	protected ImageFromAnimation newsBgSegment;
	protected ImageFromAnimation androidMarketAnim;
	protected GImage tabGrayed, tabActive;
	protected GImage arrow;
	protected GImage icon;
	
	public NewsTab(GNode parent, String id, News news) {
		super(1, 1);
		this.parent = parent;
		this.news = news;
		// Both timers start full, so nothing animates on the first render.
		selectionTimer = colorTimer = slideAnimTime;
		onResize(parent.getWidth(), defHeight);
	}
	
	@Override
	public void onClick(int x, int y) {
		// The hit area is the right third and lower half of a selected tab. For example, at width
		// 300 and height 120 that means x ≥ 200 and y ≥ 60. Without a purchase URL, these clicks
		// toggle the tab instead.
		if (selected && x >= (getWidth() * 2 / 3) && y >= (getHeight() / 2)
			&& news.purchaseUrl != null && news.purchaseUrl.length() > 0) {
			
			try {
				YCGameService.application.platformRequest(news.purchaseUrl);
			} catch (Exception e) {
				YCGameService.self.debug("UrlButton::onClick: cannot connect to " + news.purchaseUrl);
			}
		} else {
			Toggle();
			if (!news.read) {
				animatingOpeningColor = true;
				news.read = true;
				
				YCGameService.network.setRead(news.id);
			}
			
			// The local name shadows the news field. The parent must be a NewsWindow.
			NewsWindow news = (NewsWindow) parent;
			LogoWindow logo = (LogoWindow) news.windowManager.getWindow("ID_WINDOW_LOGO");
			logo.onNewsUpdate(YCGameService.network.getNumNewNews());
		}
		
	}
	
	/**
	 * Mixes each channel in a straight line between the two colours: alpha 0 gives the base colour
	 * and 1 gives the blending colour. For example, base blue 0, blend blue 200 and alpha 0.25
	 * give 50. The result is always fully opaque.
	 */
	protected int blend(int baseColor, int blendingColor, float alpha) {
		int b0 = baseColor & 0xFF;
		int g0 = (baseColor >> 8) & 0xFF;
		int r0 = (baseColor >> 16 ) & 0xFF;
		
		int b1 = blendingColor & 0xFF;
		int g1 = (blendingColor >> 8) & 0xFF;
		int r1 = (blendingColor >> 16 ) & 0xFF;
		
		int b = (int)(b1 * alpha + (1.0 - alpha) * b0) & 0xFF;
		int g = (int)(g1 * alpha + (1.0 - alpha) * g0) & 0xFF;
		int r = (int)(r1 * alpha + (1.0 - alpha) * r0) & 0xFF;
		
		return (0xFF << 24) | (r << 16) | (g << 8) | b;
	}
	
	@Override
	public void onRender(Graphics g) {
		int x = 16, y = defHeight - 6;
		int icsize = (androidMarketAnim == null ? 0 : androidMarketAnim.getWidth()),
			idsize = (androidMarketAnim == null ? 0 : androidMarketAnim.getHeight()),
			ax = getWidth() - icsize - 10,
			ay = y + body.getHeight() + 4,
			sh = body.getHeight() + 4 + idsize;
			
		if (selectionTimer < slideAnimTime) {
			selectionTimer = Math.min(YCTimer.timeSince(selectionTimerStart), slideAnimTime);
			// The height moves in steps between the collapsed and expanded sizes. For example,
			// with sh 100 and the timer at 375, a selected tab is defHeight + 50.
			height = (selected ? defHeight + selectionTimer * sh / slideAnimTime :
								 defHeight + (slideAnimTime - selectionTimer) * sh / slideAnimTime);
		}
		// A tab counts as opened only once it has fully expanded.
		final boolean opened = (selected && selectionTimer == slideAnimTime);
		
		final int rgOld = (animatingOpeningColor ? bgColorNew : bgColorRead);
		final int rg = bgColorRead;
		int rgt;
		// The colour fade shares its start time with the slide, because Toggle sets both timers.
		if (colorTimer < colorAnimTime && animatingOpeningColor) {
			colorTimer = Math.min(YCTimer.timeSince(selectionTimerStart), colorAnimTime);
			rgt = blend(rgOld, rg, (float) colorTimer / colorAnimTime);
		} else {
			// When the fade ends, the flag is cleared and the colour follows the read state.
			animatingOpeningColor = false;
			rgt = (news.read ? bgColorRead : bgColorNew);
		}
		
		g.setColor(rgt);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (icon != null) {
			icon.drawTo(g, defHeight / 2, defHeight / 2, 3);
		}
		
		if (unreadCaption != null && !news.read) {
			unreadCaption.onRender(g);
		} else if (caption != null) {
			caption.onRender(g);
		}
		g.setColor(0xFFD7D7D7);
		g.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2);
		g.setColor(0xFFC7C7C7);
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		
		// Clipping to the tab's current height hides the part of the body that is still sliding
		// in. The earlier clip is restored afterwards.
		if (selectionTimer < slideAnimTime || opened) {
			int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
			g.setClip(0, 0, getWidth(), getHeight());
			
			g.translate(x, y);
			body.onRender(g);
			g.translate(-x, -y);
			
			g.translate(ax, ay);
			if (androidMarketAnim != null) {
				// The animation frame advances every 80 ms of YCTimer time.
				androidMarketAnim.drawTo(g, 0, 0, 20, YCTimer.time() / 80);
			}
			g.translate(-ax, -ay);
			
			g.setClip(cx, cy, cw, ch);
		}
	}

	/**
	 * Restarts both the slide and the colour timers from now.
	 */
	public void Toggle() {
		selected = !selected;

		selectionTimer = 0;
		colorTimer = 0;
		selectionTimerStart = YCTimer.time();
	}

	/**
	 * The store animation is loaded only when a purchase URL exists.
	 */
	public void prepareImages() {
		if (news.purchaseUrl != null && !news.purchaseUrl.equals("")) {
			androidMarketAnim = ImageFromAnimation.load(25, 0);
		}
		arrow = ImageFromAnimation.load(22, 0);
		icon = DownloadableImage.download(news.gameIcon, news.gameIconCache, 32, 35);
	}
	
	public void disposeImages() {
		androidMarketAnim = null;
		arrow = null;
		icon = null;
	}
	
	@Override
	public void onResize(int width, int height) {
		
		this.width = width;
		this.height = height;
		
		GFont fontUnreadCaption = GFontManager.get(IGUIConfig.get().getHeadlineRedBoldFont());
		GFont fontCaption = GFontManager.get(IGUIConfig.get().getHeadlineRedFont());
		GFont fontMain = GFontManager.get(IGUIConfig.get().getMainFont());
		
		caption = new GText(news.title, fontCaption, 55, 23, getWidth() - 75, 17, 2);
		unreadCaption = new GText(news.title, fontUnreadCaption, 55, 23, getWidth() - 75, 17, 2);
		
		int bodyH = GText.getTextHeight(news.gameDesc, fontMain, getWidth() - 32);
		// The body width is reduced by 32 to match the 16 pixel x offset used when it is drawn.
		body = new GText(news.gameDesc, fontMain, 0, 0, getWidth() - 32, bodyH, 2);

		String buttonLabel = YCGameService.self.localizations[1];
		details = new GText(buttonLabel, fontMain, 0, 0, getWidth(), 16, 66);
		
	}
	
	public NewsPage getNewsPage() {
		// A new page is built on every call.
		return new NewsPage(parent, news);
	}
	
	public void show(boolean force) {
		root.visible = true;
		prepareImages();
	}
	
	@Override
	public void hide() {
		root.visible = false;
		disposeImages();
	}
}
