/*
 * Wraps the in-app billing helper so the game can buy products, learn what it already owns, and
 * hear about refunds. init registers the product SKUs and starts asynchronous setup. When setup
 * succeeds, onIabSetupFinished queries the inventory, and processInventoryProc compares owned
 * non-consumables with a list kept in SharedPreferences, reporting additions and removals through
 * toGame. start and purchase launch a purchase flow on a background thread; onIabPurchaseFinished
 * and onActivityResult carry the result back. Every purchase is checked by verifyPurchaseOnline
 * before the game is told about it.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Process-wide singleton, reached through getInstance, which serves as the listener for billing
 * setup, purchase results, purchase-update broadcasts and activity results.
 */
public final class Market implements IabHelper.OnIabSetupFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener,
		IabBroadcastReceiver.IabBroadcastListener,
		Utils.ActivityResultListener {

	public static final boolean DEBUGPR = false;

	public static final int MARKET_START_OK = 0;

	/**
	 * Error codes returned by start and purchase; MARKET_START_OK only means a purchase flow was
	 * scheduled.
	 */
	public static final int MARKET_NOT_INITED = 1;
	public static final int MARKET_PRODUCT_NOT_SUPPORTED = 2;
	public static final int MARKET_GENERAL_ERROR = 3;

	/**
	 * Used both as the SharedPreferences file name and as the key of the stored purchase list.
	 */
	private static final String RMS_NAME = new String(new byte[] { 109, 65,
			114, 107, 101, 116, 51 });

	/**
	 * Codes passed to toGame and on to game.addAMPurchase.
	 */
	public static final int MONETIZATION_STATE_PURCHASED = 0;
	public static final int MONETIZATION_STATE_REFUNDED = 1;
	public static final int MONETIZATION_STATE_FAILED = 2;
	public static final int MONETIZATION_STATE_USER_CANCELED = 3;

	/**
	 * Pseudo-product reported to the game when a failed purchase or consume maps to
	 * MARKET_PRODUCT_NOT_SUPPORTED in whatError.
	 */
	public static final String NEEDRESTORE = "needRestore";

	private static volatile Market inst = null;

	/**
	 * SKUs of non-consumables that passed online verification, persisted by savePurchasedProducts.
	 * It is also the lock for every read or write of that list and of the stored copy.
	 */
	private final Vector<String> alreadyPurchasedNonConsumable = new Vector<String>();

	/**
	 * Set once by init: its keys are the supported SKUs and each value says whether that SKU is
	 * consumable. It stays null until init succeeds, so lookups throw, and the callers catch that
	 * and answer false.
	 */
	private Hashtable<String, Boolean> consumableFlags = null;

	/**
	 * Becomes true only after setup reports success; purchase and getHelper refuse to work until
	 * then.
	 */
	private boolean bReady = false;

	/**
	 * SKU of the purchase flow in progress, set just before launch and cleared when the flow ends
	 * or fails to start.
	 */
	private String activeSku = null;

	/**
	 * Ensures product details are built from the first successful inventory only, for the life of
	 * this instance.
	 */
	private boolean skuDetailsProcessed = false;

	/**
	 * Read from the game properties in init and used in the verification signature and request.
	 */
	private String gameId = null;

	private static final boolean VERIFY_PURCHASE_ONLINE = true;
	private static final int VERIFY_PURCHASE_ONLINE_STORE_ID = 2;

	/**
	 * Appended to the source of the expected server response in verifyPurchaseOnline.
	 */
	private static final byte[] TRUE = new byte[] { 116, 114, 117, 101 };

	private IabHelper mHelper = null;
	// The helper object
	IabBroadcastReceiver mBroadcastReceiver;

	private final String payload = "";

	/**
	 * Request code for launchPurchaseFlow; the helper matches it when onActivityResult passes
	 * results through.
	 */
	private static final int RC_REQUEST = 10011;
	// Some sort of app-defined request code

	private static final byte[] VERIFY_PURCHASE_ONLINE_URL_DEFAULT = { 104,
			116, 116, 112, 58, 47, 47, 99, 104, 107, 46, 104, 101, 114, 111,
			99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 115, 116, 111, 114,
			101, 95, 118, 101, 114, 105, 102, 121, 47 };
	/**
	 * Query template appended to the verification URL; verifyPurchaseOnline fills its bracketed
	 * placeholders.
	 */
	private static final byte[] VERIFY_PURCHASE_ONLINE_URL_PARAMS = { 118, 61,
			50, 38, 97, 99, 116, 105, 111, 110, 61, 115, 116, 111, 114, 101, 95,
			118, 101, 114, 105, 102, 121, 38, 100, 97, 116, 97, 61, 91, 100,
			93, 38, 115, 105, 103, 110, 61, 91, 115, 93, 38, 116, 105, 109, 101,
			61, 91, 116, 93, 38, 103, 97, 109, 101, 95, 105, 100, 61, 91, 103,
			105, 100, 93, 38, 115, 116, 111, 114, 101, 95, 105, 100, 61, 91,
			115, 105, 100, 93, 38, 116, 97, 103, 61, 91, 116, 97, 103, 93 };

	/**
	 * Store listing data for one SKU, as built by processSkuDetailsProc.
	 */
	public static class ProductInfo {
		public String sku = null;

		public String price = null;

		public String name = null;

		public String description = null;

		/**
		 * Price in currency units as a decimal string, derived from the store's micros value.
		 */
		public String priceAmount = null;

		public String priceCurrencyCode = null;

		public ProductInfo() {
		}

		public ProductInfo(String sku, String price, String name,
				String description, String priceAmount, String priceCurrencyCode) {

			this.sku = sku;
			this.price = price;
			this.name = name;
			this.description = description;
			this.priceAmount = priceAmount;
			this.priceCurrencyCode = priceCurrencyCode;
		}

		public String toString() {
			return "{PI: '" + sku + "', '" + price + "','" + name + "','"
					+ description + "','" + priceAmount + "','"
					+ priceCurrencyCode + "'}";
		}
	}

	/**
	 * Listings from the first successful inventory query, or null before that; toGame reads it to
	 * find the display price for tracking.
	 */
	static ProductInfo[] details = null;

	// Called when the inventory query is complete
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized Market getInstance() {
		if (inst == null) {
			inst = new Market();
		}
		return inst;
	}

	private Market() {
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				debugPrint("!!!!! Query inventory was successful." + result + "/"
						+ inventory);

				// Cleared before any other check so that a destroyed helper or a failed query
				// still lets restorePurchases run again.
				inRestore = false;

				if (mHelper == null) // destroyed
					return;

				// A null result or inventory is ignored without any report.
				if (result != null && inventory != null) {

					if (result.isSuccess()) {
						processInventory(inventory);
					} else {
						complain("Failed to query inventory: " + result);
					}
				}

				debugPrint("!!!!! Initial inventory query finished; enabling main UI.");
			}
		};
	}

	/**
	 * Returns false without doing anything when property MT3 is 0, and also when setup cannot
	 * start. consumableType runs parallel to sku, and a value of 1 marks a consumable. For
	 * example, sku {"a", "", "b"} with types {1} gives a consumable, skips the empty SKU, and
	 * makes b non-consumable because index 2 is out of range.
	 */
	public final synchronized boolean init(String sku[], int consumableType[]) {

		if (StringManager.getProperty("MT3", 0) == 0)
			return false;

		boolean ret_val = false;

		try {

			gameId = StringManager.getProperty("gameID");

			Hashtable<String, Boolean> htConsumableFlags = new Hashtable<String, Boolean>();

			for (int i = 0; i < sku.length; i++) {
				String key = sku[i];
				if (key != null && key.length() > 0) {

					boolean val = false;
					// An index past the end of consumableType throws here; the catch leaves the
					// SKU non-consumable.
					try {
						val = (consumableType[i] == 1);
					} catch (Exception exc) {
					}
					htConsumableFlags.put(key, val);
				}
			}

			String base64EncodedPublicKey = Utils.getAM_BASE64_PUBLIC_KEY();

			// A second init throws here, is caught below, and returns false before any field is
			// replaced.
			if ((mHelper != null))
				throw new IllegalStateException("Market inited");
			else if (null == base64EncodedPublicKey)
				throw new NullPointerException("Market null 64");

			this.consumableFlags = htConsumableFlags;

			// The stored list must be loaded before setup so that the first inventory pass
			// compares against it.
			loadPurchasedProducts();

			debugPrint("!!!!! Creating IAB helper.");
			mHelper = new IabHelper(AppCtrl.context, base64EncodedPublicKey);

			// enable debug logging (for a production application, you should
			// set this
			// to false).
			mHelper.enableDebugLogging(MidletAppConfig.DEBUG);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.

			debugPrint("!!!!! Starting setup.");
			// Returns at once; onIabSetupFinished continues the work on success or failure.
			mHelper.startSetup(this);

			android.os.SystemClock.sleep(10);

			// Activity results from the purchase screen reach onActivityResult only after this
			// registration.
			Utils.addActivityResultListener(this);

			ret_val = true;

		} catch (Exception exc) {
			debugPrint("!!!!! Market.init() Exception  " + exc);
			if (MidletAppConfig.DEBUG) {
				exc.printStackTrace();
			}
		}
		return ret_val;
	}

	/**
	 * Once mHelper is null, pending setup, inventory and purchase callbacks return early.
	 */
	public synchronized void deinit() {
		debugPrint("!!!!! Destroying helper.");

		if (mBroadcastReceiver != null) {
			AppCtrl.context.unregisterReceiver(mBroadcastReceiver);
		}

		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}

		Utils.removeActivityResultListener(this);
	}

	/**
	 * Supported means listed in init's sku array; before init the lookup throws and the result is
	 * false.
	 */
	private boolean isProductSupported(String product) {

		boolean ret_val = false;

		try {
			if (consumableFlags.get(product) != null) {
				ret_val = true;
			}

		} catch (Exception exc) {

		}

		return ret_val;
	}

	/**
	 * Returns MARKET_GENERAL_ERROR for unknown SKUs. After the first successful launch it sets
	 * statEnabled in matPrefs, which toGame checks before sending purchase tracking.
	 */
	public int start(String product) {
		debugPrint("!!! Market.start(" + product + ")");

		int ret_val = MARKET_GENERAL_ERROR;

		if (isProductSupported(product)) {
			try {
				ret_val = getInstance().purchase(product);
				if (ret_val != MARKET_START_OK) {
					complain("Start (" + product + ") error: " + ret_val);
				}
			} catch (Exception exc) {
				debugPrint("!!! Market.start(" + product + ")" + exc);
				if (MidletAppConfig.DEBUG) {
					exc.printStackTrace();
				}
			}
		}

		// проверим включена ли статистика
		if (ret_val == MARKET_START_OK) {
			SharedPreferences prefs = AppCtrl.context.getSharedPreferences(
					"matPrefs", Context.MODE_PRIVATE);

			boolean statEnabled = prefs.getBoolean("statEnabled", false);
			debugPrint("!!! statEnabled = " + statEnabled);

			if (!statEnabled) {
				// если статистика еще не включена, включаем и запоминаем

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("statEnabled", true);
				editor.commit();
			}
		}

		return ret_val;
	}

	/**
	 * A MARKET_START_OK result only means startPurchase was scheduled; the outcome arrives later
	 * in onIabPurchaseFinished.
	 */
	public synchronized int purchase(String product) {

		int ret_val;

		if (!bReady || getHelper() == null) {
			ret_val = MARKET_NOT_INITED;
		} else if (product == null || product.length() == 0) {
			ret_val = MARKET_PRODUCT_NOT_SUPPORTED;
		} else {
			ret_val = MARKET_START_OK;
			startPurchase(product);
		}

		return ret_val;

	}

	/**
	 * Success makes the market ready, registers for purchase-update broadcasts and starts the
	 * first inventory query.
	 */
	public void onIabSetupFinished(final IabResult result) {

		debugPrint("!!!!! Setup finished. " + result);

		// In case we were destroyed asynchronously...
		if (mHelper == null)
			return;

		if (!result.isSuccess()) {

			bReady = false;

			complain("Problem setting up in-app billing: " + result);

		} else {

			// Broadcasts reach receivedBroadcast on the singleton, which queries the inventory
			// again.
			mBroadcastReceiver = new IabBroadcastReceiver(
					Market.getInstance());

			IntentFilter broadcastFilter = new IntentFilter(
					"com.android.vending.billing.PURCHASES_UPDATED");

			AppCtrl.context.registerReceiver(mBroadcastReceiver, broadcastFilter);

			debugPrint("!!!!! Setup successful. Querying inventory.");

			bReady = true;

			List<String> moreSkus = null;

			try {

				// Lists every supported SKU so that processSkuDetailsProc can look up their
				// listings in the result.
				if (consumableFlags != null && consumableFlags.size() > 0) {

					moreSkus = new ArrayList<String>();

					Enumeration<String> keys = consumableFlags.keys();

					while (keys.hasMoreElements()) {
						String key = keys.nextElement();
						if (key != null && key.length() > 0) {
							moreSkus.add(key);
						}
					}
				}
				mHelper.queryInventoryAsync(true,
						moreSkus, null, mGotInventoryListener);

			} catch (Exception exc) {
				
				if (MidletAppConfig.DEBUG)
					exc.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a new thread because the processing makes blocking network calls for verification
	 * and consumption.
	 */
	private final void processInventory(final Inventory inventory) {

		new Thread() {
			public void run() {

				if (!skuDetailsProcessed) {
					skuDetailsProcessed = true;
					processSkuDetailsProc(inventory);
				}

				processInventoryProc(inventory);
			}
		}.start();

		Thread.yield();

	}

	/**
	 * A SKU missing from consumableFlags counts as non-consumable, because isConsumable returns
	 * false for it.
	 */
	private final void separatePurchases(List<Purchase> purchases,
			Vector<Purchase> out_consumable, Vector<Purchase> out_nonConsumable) {

		if (purchases != null && out_consumable != null
				&& out_nonConsumable != null) {

			Iterator<Purchase> iter = purchases.iterator();

			while (iter.hasNext()) {

				Purchase purchase = iter.next();

				String sku = purchase.getSku();

				if (sku != null && sku.length() > 0) {

					if (isConsumable(sku)) {
						out_consumable.add(purchase);
					} else {
						out_nonConsumable.add(purchase);
					}
				} else {
					debugPrint("!!!G_P sP bogus sku:" + sku);
				}
			}
		}

	}

	/**
	 * Runs off the UI thread. The first pass records and reports newly verified non-consumables;
	 * the second reports stored ones now absent from the inventory as refunded. Consumables still
	 * owned are then verified and consumed.
	 */
	private final void processInventoryProc(Inventory inventory) {

		debugPrint("!!!!! Market.processInventoryProc " + inventory);

		try {
			List<Purchase> purchases = inventory.getAllPurchases();

			debugPrint("!!!!! Market.processInventoryProc purchases.L = "
					+ purchases.size());

			Vector<Purchase> vNonConsumable = new Vector<Purchase>();
			Vector<Purchase> vConsumable = new Vector<Purchase>();

			separatePurchases(purchases, vConsumable, vNonConsumable);

			// не консумабле покупки проверим с уже проверенными
			synchronized (alreadyPurchasedNonConsumable) {

				boolean bSave = false;

				try {

					// 1. проверим если куплено но еще не зафиксировано

					Iterator<Purchase> iter = vNonConsumable.iterator();

					while (iter.hasNext()) {
						Purchase nextPurchase = iter.next();
						String sku = nextPurchase.getSku();

						debugPrint("!!!!! processInventoryProc perebor1 sku = "
								+ sku);

						// A purchase that fails verification stays unrecorded, so the next
						// inventory query tries it again.
						if (!alreadyPurchasedNonConsumable.contains(sku)) {
							if (verifyPurchaseOnline(nextPurchase)) {
								alreadyPurchasedNonConsumable.add(sku);
								debugPrint("!!!!! processInventoryProc perebor1.add -> MONETIZATION_STATE_PURCHASED  sku = "
										+ sku);
								bSave = true;
								complain("add (" + sku + ")");
								toGame(sku, MONETIZATION_STATE_PURCHASED);
							}
						}
					}

					// 2. проверим было что-то купленно а теперь
					// возвращено/изъято в памяти

					Iterator<String> iter1 = alreadyPurchasedNonConsumable
							.iterator();

					// Iterator.remove is allowed because the whole pass holds the list's lock.
					while (iter1.hasNext()) {
						String sku = iter1.next();

						debugPrint("!!!!! processInventoryProc perebor2 sku = "
								+ sku);

						boolean stillExists = false;

						Iterator<Purchase> iter2 = vNonConsumable.iterator();

						while (iter2.hasNext()) {
							Purchase nextPurchase = iter2.next();
							if (sku.equals(nextPurchase.getSku())) {
								stillExists = true;
								break;
							}
						}

						if (!stillExists) {
							iter1.remove();
							bSave = true;
							debugPrint("!!!!! processInventoryProc perebor2.del -> MONETIZATION_STATE_REFUNDED  sku = "
									+ sku);
							toGame(sku, MONETIZATION_STATE_REFUNDED);
						}
					}

				} catch (Exception exc) {
					debugPrint("!!! Market.processInventoryProc() exc = "
							+ exc);
					
					if (MidletAppConfig.DEBUG)
						exc.printStackTrace();

				} finally {
					// Writes the stored list only when a pass changed it, even if an exception cut
					// the pass short.
					if (bSave) {
						savePurchasedProducts();
					}
				}
			}

			// Check for consumable products that have not been consumed
			// successfully for
			// some reason

			for (Purchase purch : vConsumable) {
				if (verifyPurchaseOnline(purch)) {
					processConsumablePurchase(purch);
				}
			}

		} catch (Exception exc) {
			debugPrint("!!! Market.processInventoryProc() exc1 = " + exc);
			
			if (MidletAppConfig.DEBUG)
				exc.printStackTrace();
		}
	}

	// Consume if consumable
	private final void processConsumablePurchase(Purchase purchase) {
		debugPrint("!!!!! Market.processConsumablePurchase " + purchase);

		if (mHelper != null) {
			IabResult result = null;

			String sku = purchase.getSku();

			try {
				mHelper.consume(purchase);

			} catch (IabException iabexc) {
				debugPrint("!!!!! Market.processConsumablePurchase iabexc = "
						+ iabexc);
			
				if (MidletAppConfig.DEBUG)
					iabexc.printStackTrace();

				result = iabexc.getResult();
						
			} catch (Exception exc) {	
				if (MidletAppConfig.DEBUG)
					exc.printStackTrace();
			}

			if (result != null) {
				complain("Error while consuming (" + sku + "): " + result);

				// A user cancel (response 1) goes to the game as code 3, the same number as
				// MONETIZATION_STATE_USER_CANCELED; any other error asks the game to restore.
				if (whatError(result) == MARKET_PRODUCT_NOT_SUPPORTED) {
					toGame(NEEDRESTORE, MONETIZATION_STATE_PURCHASED);
				} else {
					toGame(sku, whatError(result));
				}

			} else {
				complain("add (" + sku + ")");
				toGame(sku, MONETIZATION_STATE_PURCHASED);
			}
		}
	}

	/**
	 * Maps a billing result to a Market code: response 1 or -1005 gives MARKET_GENERAL_ERROR, and
	 * everything else gives MARKET_PRODUCT_NOT_SUPPORTED.
	 */
	private static int whatError(IabResult result) {

		int ret_val = MARKET_PRODUCT_NOT_SUPPORTED;

		// canceled by the user (billing response code or helper code)
		if (result.getResponse() == 1 || result.getResponse() == -1005) {
			ret_val = MARKET_GENERAL_ERROR;
		}

		return ret_val;
	}

	public void onIabPurchaseFinished(final IabResult result,
			final Purchase purchase) {

		debugPrint("!!!!! Purchase finished: " + result + ", purchase: "
				+ purchase);

		// The active SKU is captured and cleared first, so a new purchase may start whatever
		// happens below.
		final String _activeSku = activeSku;

		activeSku = null;

		// if we were disposed of in the meantime, quit.

		if (mHelper == null) {
			return;
		}

		// Failed flows return here without telling the game.
		if (result.isFailure()) {
			return;
		} else if (purchase != null) {

			// A new thread is needed because verification and consumption block on network calls.
			new Thread() {
				public void run() {
					IabResult myResult = result;
					try {
						if (mHelper == null) {
							return;
						}

						// Purchase was successful.
						if (myResult.isSuccess()) {
							if (verifyPurchaseOnline(purchase)) {
								processPurchase(purchase);
							}
						} // IABHELPER_ITEM_ALREADY_OWNED
						else if (myResult.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
							// An already-owned item is picked up by a fresh inventory query rather
							// than handled here.
							restorePurchases();
						} else {
							handleError(result, purchase);
						}
					} catch (Exception exc) {
						
						exc.printStackTrace();
						
						handleError(result, purchase);
					}
				}
			}.start();

		}

	}

	/**
	 * Set while a restore query is pending, so repeated calls do not start overlapping queries.
	 */
	private static volatile boolean inRestore = false;

	/**
	 * Empties the stored list, so the next inventory pass re-verifies and reports every owned
	 * non-consumable as newly purchased. The query itself is posted to the UI thread.
	 */
	public void restorePurchases() {
		debugPrint("!!!!! Market.restorePurchases inRestore = " + inRestore);

		if (!inRestore) {
			if (bReady) {

				new Thread() {
					public void run() {

						if (mHelper != null) {
							inRestore = true;

							clearPurchasedProducts();

							AppCtrl.context.runOnUiThread(new Runnable() {

								public void run() {

									if (mHelper != null) {
										try {
											mHelper.queryInventoryAsync(mGotInventoryListener);

										} catch (Exception exc) {
											inRestore = false;

											debugPrint("!!!!! Market.restorePurchases exc = "
													+ exc);
											if (MidletAppConfig.DEBUG)
												exc.printStackTrace();
										}
									}
								}
							});

						}

					}
				}.start();

			}
		}
	}

	private final void clearPurchasedProducts() {

		synchronized (alreadyPurchasedNonConsumable) {
			alreadyPurchasedNonConsumable.clear();

			savePurchasedProducts();
		}
	}

	/**
	 * Sends the purchase to consume-and-report or to record-and-report, according to the SKU's
	 * flag from init.
	 */
	private final void processPurchase(Purchase purchase) {

		debugPrint("!!!!! Market.processPurchase: " + purchase);

		try {
			String sku = purchase.getSku();

			if (sku != null && sku.length() > 0) {

				if (isConsumable(sku)) {
					processConsumablePurchase(purchase);
				} else {
					processNonConsumablePurchase(purchase);
				}
			}

		} catch (Exception exc) {
			if (MidletAppConfig.DEBUG)
				exc.printStackTrace();
		}
	}

	/**
	 * Saves in finally, so the list is written even if reporting to the game throws.
	 */
	private final void processNonConsumablePurchase(Purchase purchase) {

		synchronized (alreadyPurchasedNonConsumable) {

			{
				try {
					String sku = purchase.getSku();
					alreadyPurchasedNonConsumable.add(sku);
					toGame(sku, MONETIZATION_STATE_PURCHASED);
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					savePurchasedProducts();
				}
			}
		}
	}

	/**
	 * Hides the helper until setup has succeeded.
	 */
	private final IabHelper getHelper() {
		return bReady ? mHelper : null;
	}

	/**
	 * Waits 500 ms on a new thread before launching. If another async helper operation is in
	 * progress, the launch is dropped and activeSku is cleared.
	 */
	private final void startPurchase(final String sku) {
		new Thread() {

			public void run() {

				try {
					debugPrint("!!!!! Market.startPurchase: " + sku);

					IabHelper mHelper = getHelper();

					if (mHelper != null) {

						android.os.SystemClock.sleep(500);

						activeSku = sku;

						try {
							mHelper.launchPurchaseFlow(AppCtrl.context, sku,
									RC_REQUEST, Market.getInstance(), payload);

						} catch (IabHelper.IabAsyncInProgressException e) {
							debugPrint("!!! Error launching purchase flow. Another async operation in progress.");
							debugPrint("G_P sP exc=" + e);
							e.printStackTrace();
							activeSku = null;
						}
					}

				} catch (Exception exc) {

					activeSku = null;

					debugPrint("!!!!! Market.startPurchase  exc=" + exc);
					if (MidletAppConfig.DEBUG)
						exc.printStackTrace();
				}
			}
		}.start();

		Thread.yield();
	}

	/**
	 * An unknown SKU or a null consumableFlags throws inside; the catch turns that into false.
	 */
	private boolean isConsumable(String sku) {

		boolean ret_val = false;

		try {
			ret_val = consumableFlags.get(sku).booleanValue();

		} catch (Exception exc) {

		}

		return ret_val;
	}

	/**
	 * Reports failures only, mapping them through whatError just as processConsumablePurchase
	 * does.
	 */
	private final void handleError(IabResult result, Purchase purchase) {
		try {

			if (result == null || result.isFailure()) {

				String sku = purchase == null ? null : purchase.getSku();

				complain("Error while purchase (" + sku + "): " + result);

				if (whatError(result) == MARKET_PRODUCT_NOT_SUPPORTED) {
					toGame(NEEDRESTORE, MONETIZATION_STATE_PURCHASED);
				} else {
					toGame(sku, whatError(result));
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Only supported SKUs and NEEDRESTORE reach game.addAMPurchase. A purchase is tracked only if
	 * statEnabled is set, the SKU has details and it appears in game.AM_PURCHASE_PREFIX_GOODS. For
	 * example, SKU index 2 priced "0,99" sends "play,2,0.99".
	 */
	public void toGame(String product, int code) {

		try {

			debugPrint("!!! Market.toGame(" + product + ", " + code + ")");

			if (product != null) {
				if (NEEDRESTORE.equals(product) || isProductSupported(product)) {

					// если сид покупка - проверим включена ли стат и передадим
					// событие подсчета нам
					if (code == MONETIZATION_STATE_PURCHASED
							&& isProductSupported(product) && details != null) {

						SharedPreferences prefs = AppCtrl.context
								.getSharedPreferences("matPrefs",
										Context.MODE_PRIVATE);

						boolean statEnabled = prefs.getBoolean("statEnabled",
								false);

						debugPrint("!!! statEnabled = " + statEnabled);

						if (statEnabled) {

							int nom = -1;
							for (int i = 0; i < details.length; i++) {
								if (details[i].sku.equals(product)) {
									nom = i;
									debugPrint("!!! nasli'" + details[i] + "'");
									break;
								}
							}

							if (nom >= 0) {
								int index = -1;
								for (int i = 0; i < game.AM_PURCHASE_PREFIX_GOODS.length; i++) {
									if (product
											.equals(game.AM_PURCHASE_PREFIX_GOODS[i])) {
										index = i;
										break;
									}
								}

								if (index != -1) {

									String price = "";
									if (details[nom].price != null) {
										price = details[nom].price;
									}

									// Decimal commas become dots so the tracked price keeps one
									// format.
									price = price.replace(",", ".");

									Utils.track("iap_ok", "play," + index
											+ "," + price);
								}

							}
						}
					}

					game.addAMPurchase(product, code);
				}

			}

		} catch (Exception exc) {

			Utils.debug_print("!!!!! Market.toGame exc =  " + exc, false);
			
			if (MidletAppConfig.DEBUG)
				exc.printStackTrace();
		}
	}

	private static void complain(String message) {
		debugPrint("!!!!! " + message);
	}

	/**
	 * Its body is empty, so this call and every complain call produce no output.
	 */
	public static void debugPrint(String str) {
	}

	/**
	 * Stored format: a Base64 string of an int count followed by that many UTF strings. The list
	 * is cleared first; if the data is corrupt, entries read before the failure stay in the list.
	 */
	private final void loadPurchasedProducts() {

		synchronized (alreadyPurchasedNonConsumable) {

			try {

				alreadyPurchasedNonConsumable.clear();

				SharedPreferences preferences = AppCtrl.context
						.getSharedPreferences(RMS_NAME, Context.MODE_PRIVATE);

				String strData = preferences.getString(RMS_NAME, null);

				if (strData != null) {

					byte[] data = Base64.decode(strData);

					if (data != null && data.length > 0) {

						DataInputStream disx = new DataInputStream(
								new ByteArrayInputStream(data));

						int size = disx.readInt();

						for (int i = 0; i < size; i++) {
							String key = disx.readUTF();

							alreadyPurchasedNonConsumable.addElement(key);
						}

					}
				}

			} catch (Exception exc) {

				debugPrint("!!!!! loadPurchasedProducts() exc =  " + exc);
				exc.printStackTrace();
			}

		}
	}

	/**
	 * Writes the exact format that loadPurchasedProducts reads, while holding the same lock, so no
	 * pass changes the list mid-write.
	 */
	private final void savePurchasedProducts() {

		synchronized (alreadyPurchasedNonConsumable) {
			try {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dosx = new DataOutputStream(baos);

				dosx.writeInt(alreadyPurchasedNonConsumable.size());
				for (int i = 0; i < alreadyPurchasedNonConsumable.size(); i++) {
					String key = alreadyPurchasedNonConsumable.elementAt(i);
					dosx.writeUTF(key);
				}

				String data = new String(Base64.encode(baos.toByteArray()));

				SharedPreferences preferences = AppCtrl.context
						.getSharedPreferences(RMS_NAME, Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(RMS_NAME, data);
				editor.commit();

			} catch (Exception exc) {
				debugPrint("!!!!! savePurchasedProducts() exc =  " + exc);
				exc.printStackTrace();

			}
		}

	}

	/**
	 * Results arriving before setup succeeds are ignored, because getHelper returns null then.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		debugPrint("!!!  Market.onActivityResult(" + requestCode + ", "
				+ resultCode + ", " + data + ")");

		try {
			try {

				IabHelper helper = Market.getInstance().getHelper();

				if (helper != null) {
					helper.handleActivityResult(requestCode, resultCode, data);
				}

			} catch (Throwable exc) {
				debugPrint("!!!  Market.onActivityResult() exc=" + exc);
				exc.printStackTrace();
			}
		} catch (Exception exc) {
      exc.printStackTrace();
		}

	}

	/**
	 * Blocking network check. data is the Base64 of "package,sku,token". sign is MD5(MD5(data) +
	 * time + gameId + store id). The server's reply must exactly equal MD5(data + time + gameId +
	 * store id + TRUE). Any exception, an empty reply or a mismatch yields false.
	 */
	private final boolean verifyPurchaseOnline(Purchase purchase) {

		boolean ret = false;

		try {

			if (purchase != null) {

				android.os.SystemClock.sleep(50);

				String sku = purchase.getSku();
				String token = purchase.getToken();
				String purchaseTime = "" + purchase.getPurchaseTime();

				String tag = purchase.getDeveloperPayload();

				String dataParamSrc = "" + AppCtrl.context.getPackageName()
						+ "," + sku + "," + token;

				String dataParam = Base64.encode(dataParamSrc.getBytes());

				String signParamSrc = ""
						+ MarketUtils.MD5(dataParam) + purchaseTime
						+ gameId + VERIFY_PURCHASE_ONLINE_STORE_ID;

				String signParam = MarketUtils.MD5(signParamSrc);

				String positiveResponseSrc = "" + dataParam + purchaseTime
						+ gameId + VERIFY_PURCHASE_ONLINE_STORE_ID
						+ new String(TRUE);

				String positiveResponse = MarketUtils
						.MD5(positiveResponseSrc);

				String URL = new String(VERIFY_PURCHASE_ONLINE_URL_DEFAULT);

				// Adds the right separator before the parameters: a URL without "?" gets "?", one
				// that already has "?" gets "&", and one ending in either is left as it is.
				if (!(URL.endsWith("?") || URL.endsWith("&"))) {
					if (URL.contains("?")) {
						URL += "&";
					} else {
						URL += "?";
					}
				}

				URL += new String(VERIFY_PURCHASE_ONLINE_URL_PARAMS);

				// Every value is URL-encoded before it replaces its placeholder; the store id is a
				// plain number and is inserted as it is.
				URL = URL.replace("[d]", urlEncode(dataParam));
				URL = URL.replace("[s]", urlEncode(signParam));
				URL = URL.replace("[t]", urlEncode(purchaseTime));
				URL = URL.replace("[gid]", urlEncode(gameId));
				URL = URL.replace("[sid]", ""
						+ VERIFY_PURCHASE_ONLINE_STORE_ID);

				if (tag == null) {
					tag = "";
				}
				URL = URL.replace("[tag]", urlEncode(tag));

				byte data[] = MarketUtils.httpRequest(URL);

				if (data != null && data.length > 0) {

					String response = new String(data);
					boolean ok = positiveResponse.equals(response);

					if (ok) {
						ret = true;
					}

				}

			}
		} catch (Exception exc) {
		}

		return ret;
	}

	/**
	 * URLEncoder turns spaces into "+"; replacing that with "%20" gives "a%20b" for "a b". Null
	 * comes back unchanged.
	 */
	private final static String urlEncode(String srcUrl) {

		String ret_val = srcUrl;

		if (srcUrl != null) {

			try {
				ret_val = URLEncoder.encode(srcUrl, "UTF-8").replace("+", "%20");

			} catch (Exception exc) {
				exc.printStackTrace();
			}

		}

		return ret_val;
	}


	/**
	 * details is null while it is rebuilt, and toGame skips tracking meanwhile. Entries follow the
	 * Hashtable's enumeration order, and SKUs with no listing are left out.
	 */
	private final void processSkuDetailsProc(Inventory inventory) {

		details = null;

		try {

			Vector<ProductInfo> v = new Vector<ProductInfo>();

			if (consumableFlags != null && consumableFlags.size() > 0) {

				Enumeration<String> keys = consumableFlags.keys();

				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					if (key != null && key.length() > 0) {

						try {
							SkuDetails sd = inventory.getSkuDetails(key);

							if (sd != null) {

								ProductInfo pi = new ProductInfo();

								pi.sku = key;
								pi.price = sd.getPrice();
								pi.name = sd.getTitle();
								pi.description = sd.getDescription();

								pi.priceAmount = priceAmountMicrosToFloatingPointString(""
										+ sd.getPriceAmountMicros());

								pi.priceCurrencyCode = sd.getPriceCurrencyCode();

								v.add(pi);
							}
						} catch (Throwable t) {
						}
					}
				}
			}

			details = new ProductInfo[v.size()];

			for (int i = 0; i < details.length; i++) {
				details[i] = v.elementAt(i);
			}

		} catch (Throwable t) {
		}
	}

	/**
	 * Divides the micros by one million, so "990000" becomes "0.99"; text that is not a number
	 * gives null.
	 */
	private final static String priceAmountMicrosToFloatingPointString(
			String priceAmountMicros) {
		String ret_val = null;

		try {
			double d_val = Double.parseDouble(priceAmountMicros) / 1000000;
			ret_val = "" + d_val;

		} catch (Exception exc) {
		}

		return ret_val;
	}

	/**
	 * Another inventory query re-runs the two-pass comparison in processInventoryProc. If one is
	 * already running, this call is dropped.
	 */
	public void receivedBroadcast() {
		debugPrint("!!! Received broadcast notification. Querying inventory.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			debugPrint("!!! Error querying inventory. Another async operation in progress.");
		}
	}

}
