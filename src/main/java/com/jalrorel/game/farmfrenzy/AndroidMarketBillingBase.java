/*
 * Keeps the in-app billing state in statics. onCreate builds the BillingService.
 * getAndroidMarketBilling hands out one shared instance and fills HISTORY from the saved record
 * store, or asks for a transactions restore when loading fails. onPurchaseStateChanged appends
 * each verified notification to HISTORY and forwards it to the registered callback. Quantities and
 * history copies are computed from HISTORY under its monitor, with PURCHASES cached until
 * historyUpdated is set. destroy saves HISTORY back to the store and onDestroy unbinds the
 * service. purchase requests and getAndroidMarketBilling need onCreate to have run, since they
 * fail or return null while mBillingService is null.
 */
package com.jalrorel.game.farmfrenzy;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AndroidMarketBillingBase implements AndroidMarketBilling
{
	public static final int RESPONSE_WAIT_TIMEOUT		= 5;			
	
	private static final String TAG = "AndroidMarketBillingBase";
	
	private static final byte RMS_PROTOCOL_VER = 0x01;
	
	/**
	 * Encoded name suffix; getRSName converts it to a string and appends it after the device
	 * string.
	 */
	private static final byte[] RMS_NAME = new byte[] { (byte)0x00, (byte)0x0A, (byte)0x43, (byte)0x38, 
		(byte)0x39, (byte)0x46, (byte)0x79, (byte)0x44, (byte)0x63, (byte)0x34, (byte)0x37, (byte)0x37, };
	
	/**
	 * Version byte read back by loadRMS; saveRMS always writes RMS_PROTOCOL_VER.
	 */
	private static byte rms_protocol = 0;
	
	/**
	 * Single shared instance created by getAndroidMarketBilling and cleared by deinit.
	 */
	protected static AndroidMarketBillingBase amb			= null;
	protected static BillingService mBillingService 		= null;	
	public static AndroidMarketBilling.Callback callback	= null;
	
	private static Method mStartIntentSender				= null;
	/**
	 * Argument array reused for the reflective startIntentSender call and refilled before each
	 * invoke.
	 */
	private static Object[] mStartIntentSenderArgs = new Object[5];
	private static final Class[] START_INTENT_SENDER_SIG 	= new Class[] { 
		IntentSender.class, Intent.class, int.class,
        int.class, int.class 
	};
	
	/**
	 * Every verified notification in arrival order; also the lock taken by history reads, loads
	 * and saves.
	 */
	protected static final Vector<BillingSecurity.VerifiedPurchase> HISTORY		= new Vector<BillingSecurity.VerifiedPurchase>();
	/**
	 * Per-product totals cached from getPurchases.
	 */
	private static Hashtable<String,Integer> PURCHASES 		= new Hashtable<String,Integer>();
	/**
	 * Starts true, so the first quantity query builds PURCHASES.
	 */
	private static boolean historyUpdated = true;
	
	/**
	 * While true, getPurchases and getPurchasesHistory return null and saveRMS writes nothing.
	 */
	protected static boolean restoreTransactionsRequest		= false;
	
	public AndroidMarketBillingBase(){}
	
	
	public int purchase(String itemName, String payload)
	{
		// With no service the request is not attempted; otherwise the service's own result code is
		// passed back.
		return mBillingService != null ? mBillingService.requestPurchase(itemName, payload) : RESULT_ERROR_CONNECTING_TO_ANDROID_MARKET;
	}
	
	public int purchaseSelected(String[][] items, String strTitle, String strCancel)
	{
		if(mBillingService != null)
		{
			if(items != null && items.length > 0)
			{
				ShopDialog shop = ShopDialog.create(items, strTitle, strCancel);
				if(shop != null)
				{
					// Blocks the calling thread, polling every 50 ms until the dialog closes.
					while(shop.isActive())
					{
						SystemClock.sleep(50);
					}
					
					String[] item = shop.getSelectedItem();
					if(item != null)
					{
						// Row index 1 is passed as the item name and index 2 as the payload.
						return purchase(item[1], item[2]);
					}
				}
			}
			// Empty items, a dialog that could not be created, or no selection all count as a user
			// cancel.
			return RESULT_USER_CANCELED;
		}
		return RESULT_ERROR_CONNECTING_TO_ANDROID_MARKET;
	}
	
	public Hashtable getPurchases()
	{
		synchronized (HISTORY)
		{
			if(restoreTransactionsRequest)
			{
				// null, not an empty table, tells callers that history is still being restored.
				return null;
			}
			else
			{
				Hashtable ret_val = new Hashtable();
				int size = HISTORY.size();
				for(int i = 0; i < size; ++i)
				{
					BillingSecurity.VerifiedPurchase item = HISTORY.elementAt(i);
					Integer qty = (Integer)ret_val.get(item.productId);
					int nqty = qty == null ? 0 : qty.intValue();
					// A purchase adds one and a refund subtracts one, while any other state still
					// creates the entry. Example: A purchased twice then refunded once, and B
					// canceled, gives A=1 and B=0.
					if(item.purchaseState == STATE_PURCHASED)
					{
						nqty++;
					}
					else if(item.purchaseState == STATE_REFUNDED)
					{
						nqty--;
					}
					ret_val.put(item.productId, nqty);
				}
				return ret_val;
			}
		}
	}
	
	public int getPurchaseItemQty(String productId)
	{
		synchronized (HISTORY)
		{
			// The cache is rebuilt only after history changed. While a restore is pending the
			// rebuilt table is null, so 0 is returned.
			if(historyUpdated)
			{
				PURCHASES = (Hashtable<String,Integer>)getPurchases();
				historyUpdated = false;
			}
			if(PURCHASES != null)
			{
				try
				{
					Integer ret_val = PURCHASES.get(productId);
					// Unknown products count as zero.
					return ret_val == null ? 0 : ret_val.intValue();
				}
				catch(Exception e){}
			}
			return 0;			
		}
	}
	
	public AndroidMarketPurchaseRecord[] getPurchasesHistory()
	{
		synchronized (HISTORY)
		{
			if(restoreTransactionsRequest)
			{
				return null;
			}
			else
			{
				int size = HISTORY.size();
				AndroidMarketPurchaseRecord[] ret_val = new AndroidMarketPurchaseRecord[size];
				for(int i = 0; i < size; ++i)
				{
					// Each entry is wrapped in a new VerifiedPurchase built from it, instead of
					// handing out HISTORY's own objects.
					ret_val[i] = new BillingSecurity.VerifiedPurchase(HISTORY.elementAt(i));
				}
				return ret_val;
			}
		}
	}
	
	public void destroy()
	{
		// Saves history and drops the instance and callback; the BillingService stays bound until
		// onDestroy.
		deinit();
	}
	
	
	public static final void onCreate()
	{
		// Repeated calls keep the existing service.
		if(mBillingService == null)
		{
			mBillingService = new BillingService();
			mBillingService.setContext(AppCtrl.context);
			
			initCompatibilityLayer();
		}
	}
	
	public static final void onDestroy()
	{
		if (mBillingService != null)
		{
			mBillingService.unbind();
			mBillingService = null;
			// Clearing callback means later notifications are not forwarded to the old listener.
			callback = null;
		}
	}
	
	
	public static final AndroidMarketBilling getAndroidMarketBilling(AndroidMarketBilling.Callback listener)
	{
		if(mBillingService != null)
		{
			// The listener is replaced on every call, even when the cached instance is returned.
			callback = listener;
			
			if(amb != null)
			{
				return amb;
			}
			
			
			amb = new AndroidMarketBillingBase();
			
			if(isSupported())
			{		
				if(!loadRMS())
				{
					// When no saved history can be read, the transactions are restored from the
					// service instead.
					mBillingService.restoreTransactions();
				}
				
				return amb;
			}
		}
		// null when onCreate has not run or billing is not supported.
		return null;
	}
	
	private static final void deinit()
	{
		// History is written out before the instance is dropped.
		saveRMS();
		
		amb = null;
		callback = null;
	}
	
	private static final boolean isSupported()
	{
		if(mBillingService != null)
		{
			return mBillingService.checkBillingSupported();
		}
		return false;
	}
	
	private static void initCompatibilityLayer()
	{
		// Look up startIntentSender by reflection; without it, PendingIntent.send() is used
		try
		{
			mStartIntentSender = AppCtrl.context.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
		}
		catch (SecurityException e)              
		{
			mStartIntentSender = null;
		} 
		catch (NoSuchMethodException e) 
		{
			mStartIntentSender = null;
		}
	}
	
	
	private static final boolean loadRMS()
	{
		synchronized(HISTORY)
		{
			RecordStore rs = null;
			try
			{
				rs = RecordStore.openRecordStore(getRSName(), false);
				
				// Record 1 holds the whole history, laid out as in saveRMS: version byte, entry
				// count, then each VerifiedPurchase in order.
				byte[] rs_buf = rs.getRecord(1);
				DataInputStream myInputStream = new DataInputStream(new ByteArrayInputStream(rs_buf));					
	
				// HISTORY is emptied before entries are read, so an error partway leaves only the
				// entries read so far, and the method returns false.
				HISTORY.clear();
				historyUpdated = true;
				
				rms_protocol = myInputStream.readByte();	
				int data_size = myInputStream.readInt();
				
				if(data_size > 0)
				{
					for(int i = 0; i < data_size; ++i)
					{
						BillingSecurity.VerifiedPurchase vp = BillingSecurity.VerifiedPurchase.load(myInputStream);
						
						HISTORY.add(vp);
					}
				}
				Utils.closeInputStream(myInputStream);
			}
			catch(Exception e)
			{
				// Any exception reports false, which makes getAndroidMarketBilling request a
				// restore.
				return false;
			}
			finally
			{
				Utils.closeRecordStore(rs);
			}
			
			return true;
		}
	}
	
	protected static final void saveRMS()
	{	
		synchronized(HISTORY)
		{
			try
			{
				// The old store is removed first so the save rebuilds it from nothing; an error
				// here is ignored.
				RecordStore.deleteRecordStore(getRSName());
			}
			catch(Exception e){}
		
            // Nothing is written while a transactions restore is pending
			if(!restoreTransactionsRequest)
			{	
				RecordStore rs = null;
				
				try 
				{
					ByteArrayOutputStream myByteOutputStream= new ByteArrayOutputStream();
					DataOutputStream myOutputStream = new DataOutputStream(myByteOutputStream);				
					
					myOutputStream.writeByte(RMS_PROTOCOL_VER);
		
					int data_size = HISTORY.size();
					myOutputStream.writeInt(data_size);
						
					if(data_size > 0)
					{
						Enumeration<BillingSecurity.VerifiedPurchase> enm = HISTORY.elements();
						while(enm.hasMoreElements())
						{
							BillingSecurity.VerifiedPurchase vp = enm.nextElement();
							
							vp.save(myOutputStream);
						}
					}
						
					byte[] data = myByteOutputStream.toByteArray();
	
					Utils.closeOutputStream(myOutputStream);
					
					// true creates the store again after the delete above.
					rs = RecordStore.openRecordStore(getRSName(), true);
					
					rs.addRecord(data, 0, data.length);
				}
				catch (Exception exc) 
				{
					// The error is printed and the save is dropped, with the old store already
					// deleted.
					exc.printStackTrace();
				}
				finally
				{
					Utils.closeRecordStore(rs);
				}
			}
		}
	}
	
	private static final String getRSName()
	{
		// Store name is the device string followed by the decoded RMS_NAME bytes.
		return Utils.getDeviceUniqueString() + Font.UTFBytes2String(RMS_NAME, true);
	}

	
	protected static void onBillingSupportedResponce(boolean supported)
	{
	}
	
	protected static boolean onPurchaseStateChanged(BillingSecurity.VerifiedPurchase vp)
	{
		// Marks the PURCHASES cache stale before adding, so the next quantity query rebuilds it.
		historyUpdated = true;
		HISTORY.add(vp);
		
		boolean ret_val = false;
		
		try
		{
			if(callback != null)
			{
				// The callback's result is returned; it is false when no callback is set or the
				// callback throws.
				ret_val = callback.onPurchaseStateChanged(vp.purchaseState, vp.productId, vp.orderId, vp.purchaseTime, vp.developerPayload);
			}
		}
		catch(Throwable tr)
		{
			tr.printStackTrace();
		}
		
		return ret_val;
	}
	
	protected static void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
        // The reflective path calls startIntentSender(sender, intent, 0, 0, 0) on the context;
        // otherwise the PendingIntent is sent directly with request code 0. Failures on either
        // path are swallowed.
        if (mStartIntentSender != null)
        {
            try
            {
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(AppCtrl.context, mStartIntentSenderArgs);
            }
            catch (Exception e){}
        }
        else
        {
            try
            {
                pendingIntent.send(AppCtrl.context, 0, intent);
            }
            catch (PendingIntent.CanceledException e)
            {
            }
        }
    }
}
