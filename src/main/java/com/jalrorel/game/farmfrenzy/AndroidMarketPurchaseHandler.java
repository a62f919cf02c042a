/*
 * Forwards purchased or canceled notifications that carry an order id to game.addAMPurchase,
 * flagging purchased ones; refunds are ignored and true is always returned.
 */
package com.jalrorel.game.farmfrenzy;

public class AndroidMarketPurchaseHandler implements AndroidMarketBilling.Callback
{
	public boolean onPurchaseStateChanged(int purchaseState, String productId, String orderId, long purchaseTime, String developerPayload)
	{
		if(purchaseState == AndroidMarketBilling.STATE_PURCHASED || purchaseState == AndroidMarketBilling.STATE_CANCELED)
		{
			if(orderId != null)
			{
				game.addAMPurchase(productId, orderId, developerPayload, purchaseState == AndroidMarketBilling.STATE_PURCHASED);
			}
		}
		return true;
	}
}
