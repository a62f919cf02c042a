/*
 * A Screen that stacks each Item's view under the previous ones. append records the form as the
 * item's container and passes the item to Screen.action with ACT_APPEND. onAction, called back
 * with that code, adds the item's view to layoutScreen.
 */
package com.jalrorel.game.farmfrenzy;

/**
 * Screen listing items one under another. Like every Screen it waits for the UI thread, so it
 * must not be built or changed there.
 */
public class Form extends Screen {
	/**
	 * Action code private to this class; onAction ignores every other code.
	 */
	private static final byte ACT_APPEND = 7;

	public Form(String title) {
		super();
		// Screen's init has already run with no title.
		setTitle(title);
	}

	public void append(Item item) {
		item.container = this;
		action(ACT_APPEND, item);
	}

	protected void onAction(final byte action, final Object param) {
		if (action == ACT_APPEND) {
			layoutScreen.addView(((Item)param).getView());
		}
	}
}
