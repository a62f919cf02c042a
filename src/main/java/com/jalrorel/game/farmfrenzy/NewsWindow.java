/*
 * A window showing a scrollable list of NewsTab rows above a tiled footer and a back button.
 * updateNews fills the tabs Vector. Rendering, hit testing and resizing all walk that Vector under
 * its lock, stacking the tabs at the running sum of their heights minus scrollY. A click reaches
 * either the back button or the tab under the pointer, converted to that tab's local y. In tabbed
 * mode a NEWS_PAGE child is shown, and the footer and grey fill are skipped.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Hashtable;
import java.util.Vector;

public class NewsWindow extends GWindow implements IRenderable, IClickable {
	
	/**
	 * scrollY is the number of pixels by which the list is scrolled up.
	 */
	protected int scrollY = 0;
	protected int footerY, buttonsY;
	protected GImage menuHeader = null;
	protected int 	numNewsPerPage;
	protected int 	numNewsPerTabbedPage;
	private Vector 	tabs;
	
	protected Button 	btnToggleOptions = null;
	protected Button 	btnBack = null;
	
	protected boolean tabbed = false;
	
	public NewsWindow(String id, GWindowManager winManager) {
		
		this.root.id = id;
		this.windowManager = winManager;
		menuHeader = ImageFromAnimation.load(35, 0);
		
		onResize(winManager.getWidth(), winManager.getHeight());
		
		messageHandlers.appendItem("CLICK", new GNodeHandler() {
			@Override
			public void handleNode(GNode node, Hashtable args) {
				GMessage msg = (GMessage) args.get("ARG_MSG");
				if (msg.type == 2) {
					((IClickable) node).onClick(msg.x, msg.y);
				}
			}
		});
	}
	
	@Override
	public boolean onBack() {
		close();
		((LogoWindow)windowManager.getWindow("ID_WINDOW_LOGO")).show(false);
		windowManager.setDesktop(null);
		return true;
	}
	
	@Override
	public boolean onScroll(int dx, int dy) {
		if (dy <= 0) {
			scrollY = Math.max(0, scrollY + dy);
		} else {
			// The largest scroll is the total tab height minus the visible area. For example, with
			// tabs 600 high and footerY 400, that is 182.
			int maxScroll = getTabsHeight() - footerY - 18;
			if (maxScroll < 0) {
				maxScroll = 0;
			}
			scrollY = Math.min(maxScroll, scrollY + dy);
		}
		return true;
	}
	
	@Override
	public void onClick(int x, int y) {
		// Edges count as hits. Coordinates are converted to be local to the button.
		if (btnBack != null && (x >= btnBack.getX() && x <= btnBack.getX() + btnBack.getWidth())
				&& (y >= btnBack.getY() && y <= btnBack.getY() + btnBack.getHeight())) {
			btnBack.onClick(x - btnBack.getX(), y - btnBack.getY());
		}
		else {
			// The tab gets a y relative to its own top.
			int tab = getTabIdxAtY(y);
			if (tabs != null && tab != -1) {
				((NewsTab) tabs.elementAt(tab)).onClick(x, y - getTabYAtY(y));
			}
		}
	}

	@Override
	public void onDisplayResize(int newWidth, int newHeight) {
		onResize(newWidth, newHeight);
	}
	
	@Override
	public void onResize(int width, int height) {
		
		this.width = width;
		this.height = height;
		
		GFont fontButton = GFontManager.get(IGUIConfig.get().getDroidSansFont());
		
		int buttonHeight = ImageFromAnimation.load(13, 0).getHeight();
		int footerHeight = menuHeader.getHeight();
		int spaceForNews = height - buttonHeight - 4;
		
		// Each row is given 60 pixels.
		numNewsPerPage = spaceForNews / 60;
		numNewsPerTabbedPage = width / 60;
		
		// For example, with height 480 and button height 40, spaceForNews is 436. A 30 pixel
		// footer then gives footerY 406 and buttonsY 440.
		footerY = spaceForNews - footerHeight;
		buttonsY = footerY + footerHeight + 4;
		
		String buttonLabel = YCGameService.self.localizations[0];
		
		btnBack = new NewsBackButton(this, getWidth() - 16, buttonHeight, 
				ImageFromAnimation.load(12, 0), ImageFromAnimation.load(13, 0), ImageFromAnimation.load(14, 0), 
				new GText(buttonLabel, fontButton, 2, 2, getWidth() - 8 - 2, buttonHeight - 6, 96));
		btnBack.move(getWidth() >> 1, buttonsY, 17);
		
		if (tabs != null) {
			if (tabbed) {
				// The page gets the same 54 pixel width reduction as in its constructor, and the
				// back button is hidden.
				NewsPage page = (NewsPage) getChild("NEWS_PAGE").node;
				page.onResize(width - 54, height);
				btnBack.hide();
			} else {
				synchronized (tabs) {
					for (int i = 0; i < tabs.size(); ++i) {
						NewsTab tab = (NewsTab) tabs.elementAt(i);
						if (tab != null) {
							tab.onResize(width, 60);
						}
					}
				}
			}
		}
	}
	
	protected boolean getTabbed() {
		return tabbed;
	}
	
	protected void setTabbed(boolean tabbed) {
		this.tabbed = tabbed;
	}
	
	protected void fitTabsInWindow() {
		// Pulls the list down when the tabs no longer fill the visible area, such as after a tab
		// collapses. For example, with total 500, h 420 and scrollY 200, scrollY becomes 80, so
		// the list ends exactly at the bottom.
		int h = footerY + 18;
		final int totalHeight = getTabsHeight();
		if (totalHeight > 0 && scrollY > 0 && (scrollY + h) > totalHeight) {
			scrollY = Math.max(0, scrollY - (h- (totalHeight - scrollY)));
		}
	}
	
	protected int getTabsHeight() {
		int h = 0;
		if (tabs != null) {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); ++i) {
					NewsTab tab = (NewsTab) tabs.elementAt(i);
					h += tab.getHeight();
				}
			}
		}
		
		return h;
	}
	
	protected int getTabIdxAtY(int y) {
		int ty = -scrollY;
		
		if (tabs != null) {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); ++i) {
					NewsTab tab = (NewsTab) tabs.elementAt(i);
					// Both bounds are inclusive, so a y on the boundary between two tabs matches
					// the earlier one. getTabYAtY uses the same rule, so the two methods agree.
					if (y >= ty && y <= ty + tab.getHeight()) {
						return i;
					}
					ty += tab.getHeight();
				}
			}
		}
		
		return -1;
	}
	
	protected int getTabYAtY(int y) {
		int ty = -scrollY;
		
		if (tabs != null) {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); ++i) {
					NewsTab tab = (NewsTab) tabs.elementAt(i);
					if (y >= ty && y <= ty + tab.getHeight()) {
						return ty;
					}
					ty += tab.getHeight();
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Without append, a null list clears the tabs, but an empty list changes nothing. With append,
	 * existing tabs stay and scrollY grows by the default height of each new row, because new rows
	 * go on top. Each item is inserted at index 0, so the last item in the Vector ends up first.
	 */
	public synchronized void updateNews(Vector news, boolean append) {
		
		if (!append && news == null) {
			tabs = null;
		}
		
		if (news == null || news.size() == 0) {
			return;
		}
		
		if (!append) {
			tabs = null;
		}
		if (!append) {
			scrollY = 0;
		} else if (tabs != null) {
			scrollY += news.size() * IGUIConfig.get().newsTabHeight();
		}
		
		if (tabs == null) {
			tabs = new Vector();
		}
		
		News n;
		for (int i = 0; i < news.size(); ++i) {
			n = (News) news.elementAt(i);
				
			NewsTab tab = new NewsTab(this, "TAB" + i, n);
			tabs.insertElementAt(tab, 0);
			
			// Each tab gets a CLICK handler that passes type 2 messages to its onClick.
			tab.messageHandlers.appendItem("CLICK", new GNodeHandler() {
				@Override
				public void handleNode(GNode node, Hashtable args) {
					GMessage msg = (GMessage) args.get("ARG_MSG");
					if (msg.type == 2) {
						((IClickable) node).onClick(msg.x, msg.y);
					}
				}
			});
		}
		
	}
	
	@Override
	public void onRender(Graphics g) {
		
		g.setColor(0xFFFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Scrolling is corrected before drawing, so the tabs are drawn with a valid scrollY.
		fitTabsInWindow();
		int y = footerY + 18;
		g.setClip(0, 0, getWidth(), y);
		
		y = -scrollY;
		if (tabs != null) {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); ++i) {
					NewsTab tab = (NewsTab) tabs.elementAt(i);
					g.translate(0, y);
					tab.onRender(g);
					g.translate(0, -y);
					y += tab.getHeight();
				}
			}
		}
		
		g.setClip(0, 0, getWidth(), getHeight());
		// The grey fill and tiled footer are drawn only when no detail page is shown.
		if (getChild("NEWS_PAGE") == null) {
			g.setColor(0xFFCAC3C3);
			g.fillRect(0, footerY + 18, getWidth(), getHeight() - footerY - 18);
			
			// Each tile is stepped one pixel short of its width, so neighbouring tiles overlap.
			for (int x = 0; x < getWidth(); x += menuHeader.getWidth() - 1) {
				menuHeader.drawTo(g, x, footerY, 0);
			}
		}
		
		g.translate(btnBack.getX(), btnBack.getY());
		btnBack.onRender(g);
		g.translate(-btnBack.getX(), -btnBack.getY());
		
	}
	
	@Override
	public void show(boolean force) {
		// Showing each tab reloads its images.
		callNodeHandlers(showHandlers, null);

		root.visible = true;
		if (tabs != null) {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); ++i) {
					((NewsTab) tabs.elementAt(i)).show(false);
				}
			}
		}
	}
	
	@Override
	public void hide() {
		callNodeHandlers(hideHandlers, null);
		
		root.visible = false;
	}
	
	/**
	 * Leaves tabbed mode, removes the page, releases the tab images, then hides the window.
	 */
	public void close() {
		
		setTabbed(false);
		removeChild("NEWS_PAGE");
		if (tabs != null) {
			synchronized (tabs) {
				for (int i = 0; i < tabs.size(); ++i) {
					NewsTab tab = (NewsTab) tabs.elementAt(i);
					tab.hide();
				}
			}
		}
		
		hide();
	}

	public void closeDetails() {
	}

}
