/*
 * Holds the plain fields of one purchase notification; VerifiedPurchase is a subtype, and history
 * arrays hold these records.
 */
package com.jalrorel.game.farmfrenzy;

public abstract class AndroidMarketPurchaseRecord
{
	//information used to verify a purchase
	public int purchaseState		= 0;
	public String notificationId 	= null;
	public String productId 		= null;
	public String orderId 			= null;
	public long purchaseTime 		= 0;
	public String developerPayload  = null;   
}
