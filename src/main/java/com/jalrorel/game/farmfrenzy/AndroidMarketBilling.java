/*
 * Contract for in-app billing: start a purchase directly or from a selection dialog, query owned
 * quantities and verified history, and release the service. State changes arrive through Callback,
 * and the integer constants describe purchase states and result codes.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Hashtable;

public interface AndroidMarketBilling
{
	public interface Callback
	{
		/**
		 * Its boolean result is handed back unchanged to whoever delivered the notification.
		 */
		public boolean onPurchaseStateChanged(int purchaseState, String productId, String orderId, long purchaseTime, String developerPayload);
	}
	
	abstract public int purchase(String itemName, String payload);
	/**
	 * Shows the given rows in a dialog and buys the chosen one; the return value is one of the
	 * RESULT_ codes.
	 */
	abstract public int purchaseSelected(String[][] items, String strTitle, String strCancel);

	abstract public int getPurchaseItemQty(String productId);
	abstract public Hashtable getPurchases();
	abstract public AndroidMarketPurchaseRecord[] getPurchasesHistory();
	
	public void destroy();
	
	/**
	 * purchaseState values, as reported to Callback and stored in history records.
	 */
	public static final int STATE_PURCHASED	= 0x00;
	public static final int STATE_CANCELED	= 0x01;
	public static final int STATE_REFUNDED	= 0x02;
	
	public static final int RESULT_OK							= 0x00;
	public static final int RESULT_USER_CANCELED				= 0x01;
	public static final int RESULT_SERVICE_UNAVAILABLE			= 0x02;
	public static final int RESULT_BILLING_UNAVAILABLE			= 0x03;
	public static final int RESULT_ITEM_UNAVAILABLE				= 0x04;
	public static final int RESULT_DEVELOPER_ERROR				= 0x05;
	public static final int RESULT_ERROR						= 0x06;
	public static final int RESULT_RESPONSE_TIMEOUT				= 0x07;
	public static final int RESULT_ERROR_CONNECTING_TO_ANDROID_MARKET	= 0x08;
}
