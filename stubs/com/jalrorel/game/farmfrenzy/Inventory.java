package com.jalrorel.game.farmfrenzy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Inventory of the Google Play in-app billing v3 helper; no billing service is
 * rebuilt: it holds no purchase and no product details.
 */
public class Inventory {

	public List<Purchase> getAllPurchases() {
		// Always empty, unlike the helper's, which lists the purchases it was given.
		return new ArrayList<Purchase>();
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
