/*
 * Loads images, or two-part animations, in the background from bundled resources, the record store
 * or the web, and caches web downloads in the record store. Callers call load(), which queues the
 * instance in LOADING and starts one Loader thread if none is running. The thread takes queued
 * items in order and fills image or animation through loadImageData. Callers then poll isReady()
 * or block in waitLoad(). The cache index in CACHE maps each URL to a slot number, a save time and
 * an id, and is persisted as one record beside the per-slot data records.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AsyncImage {
	
	private static final String PREF_PROTOCOL_RESOURCE = "res://";
	private static final String PREF_PROTOCOL_RMS = "rms://";
	private static final int PROTOCOL_RESOURCE = 0;
	private static final int PROTOCOL_RMS = 1;
	private static final int PROTOCOL_WEB = 2;
	/**
	 * Base name of the cache index record; each cached body is stored under this name plus its
	 * slot number.
	 */
	private static final String RMS_NAME = "AIRS9067";
	private static final int CACHE_IND_SLOT = 0;
	private static final int CACHE_IND_TIMESTAMP = 1;
	private static final int CACHE_IND_ID = 2;
	private static final int CACHE_PARAMS_LEN = 3;
	/**
	 * 336 hours is 14 days; entries older than this are dropped when the index is read.
	 */
	private static final int CACHE_TIMEOUT_HOURS =  336;
	/**
	 * True once the index has been read from storage, so loadCacheInfo reads it only once until
	 * reset() clears the flag.
	 */
	private static boolean bLoaded = false;
	/**
	 * Keyed by source URL; each value is a String[3] laid out by the CACHE_IND_* indexes. Also
	 * used as the lock for all cache work.
	 */
	private static final Hashtable CACHE = new Hashtable ();
	private static final Object ThreadSynch = new Object();
	/**
	 * Queue of instances waiting to load, shared by callers and the Loader thread and used as
	 * their lock; an item stays in it until the thread has finished with it.
	 */
	private static final Vector LOADING = new Vector();
	/**
	 * The running Loader, or null; add2LoadQueue starts a new one only when this is null.
	 */
	private static Loader loader = null;

	private String URL = null;
	private String URL_frm = null;
	private int width = 0;
	private int height = 0;
	private String cache_id = null;

	private boolean bAnimation = false;
	private Image image = null;
	private byte[][] animation = null ;
	/**
	 * Counts failed web attempts, so one web failure leads to a single retry.
	 */
	private int load_try = 0;

	/**
	 * Set by load() and cleared by unload(), so repeated load() calls do nothing until the next
	 * unload().
	 */
	private boolean bLoad = false;
	private boolean bError = false;
	
	// =========================================== STATIC IMAGE
	//
	public AsyncImage (final Image img)
	{
		image = img;
		bAnimation = false;
	}

	public AsyncImage (final String url, final int width, final int height, final String id)
	{
		super ();
		if	(url == null  ||  url.length () == 0)
			throw new IllegalArgumentException ("null url");
		
		this.URL = url;
		this.width = width;
		this.height = height;
		this.cache_id = id;
		bAnimation = false;
	}
	
	// =========================================== ANIMATION IMAGE
	//
	public AsyncImage    (
		final String       img_url,
		final String       frm_url,
		final int          width,
		final int          height,
		final String       id
	)
	{
		super ();

		if	(  img_url == null  ||  img_url.length () == 0
			|| frm_url == null  ||  frm_url.length () == 0
		)
			throw new IllegalArgumentException ("null url");
		
		this.URL = img_url;
		this.URL_frm = frm_url;
		this.width = width;
		this.height = height;
		this.cache_id = id;
		bAnimation = true;
	}

	/**
	 * Holds ready animation data, so isReady() is true at once when data is non-null; a non-null
	 * array must have exactly two parts, image then frames.
	 */
	public AsyncImage (final byte[][ ] data)
	{
		if (data != null && data.length != 2)
			throw new IllegalArgumentException ("anm size: " + data.length);
		animation = data;
		bAnimation = true;
	}

	// =========================================== WITH AutoLoad parameter
	//
	public AsyncImage (final String url, final int width, final int height, final String id, final boolean load, final boolean wait_load)
	{
		// Same as the URL constructor; with wait_load the caller's thread polls until loading
		// ends, and the result may still be null if loading failed.
		this(url, width, height, id);
		if	(  load)
		{
			load();
			if	(  wait_load) waitLoad();
		}
	}

	public AsyncImage (final String img_url, final String frm_url, final int width, final int height, final String id, final boolean load, final boolean wait_load)
	{
		this(img_url, frm_url, width, height, id);
		if	(  load)
		{
			load();
			if	(  wait_load) waitLoadAnimation();
		}
	}

	/**
	 * Queues the instance only if no data is present yet and a URL exists; the error flag is
	 * cleared so a new try can report a fresh failure.
	 */
	public void load ()
	{
		synchronized (LOADING)
		{
			if	(  !bLoad)
			{
				bError = false;
				if	(  !isReady() && URL != null  &&  URL.length () > 0)
					add2LoadQueue(this);
					
				bLoad = true;
			}
		}
	}

	/**
	 * Only URL-based instances drop their data, because they can fetch it again; instances built
	 * from an Image or byte arrays keep it.
	 */
	public void unload ()
	{
		synchronized (LOADING)
		{
			if	(URL != null  &&  URL.length () > 0)
			{
				LOADING.removeElement (this);
				image = null;
				animation = null;
			}
			bLoad = false;
		}
	}

	/**
	 * Polls every 10 ms until the Loader thread removes this instance from the queue, whether
	 * loading worked or failed.
	 */
	public Image waitLoad()
	{
		while (LOADING.contains (this))
		{
			Utils.sleep (10);
		}
		return getImage ();
	}

	public byte[][ ] waitLoadAnimation()
	{
		waitLoad ();
		return getAnimation ();
	}
	
	public boolean isAnimation ()
	{
		return bAnimation;
	}

	public Image getImage ()
	{
		return image;
	}

	public byte[][ ] getAnimation ()
	{
		return animation;
	}

	public String getURL ()
	{
		return URL;
	}

	/**
	 * A loaded still image reports its real size; animations and images not yet loaded report the
	 * size given to the constructor.
	 */
	public int getWidth ()
	{
		return  (!(isAnimation ()) && image != null)
				? image.getWidth ()
				: width;
	}
	public int getHeight ()
	{
		return  (!(isAnimation ()) && image != null)
				? image.getHeight ()
				: height;
	}

	public boolean isReady ()
	{
		return  (isAnimation () && animation != null)
				|| (!(isAnimation ()) && image != null);
	}

	public boolean isLoadingError ()
	{
		return bError;
	}
	
	// ==========================================================
	public static final void deleteCache (final String url_image)
	{
		synchronized (CACHE)
		{
			if	(url_image != null  &&  url_image.length () > 0)
			{
				loadCacheInfo ();
				final String[] val = ( (String[]) CACHE.get (url_image));
				if	(val != null  &&  val[CACHE_IND_SLOT] != null)
				{
					Utils.deleteData (RMS_NAME + val[CACHE_IND_SLOT]);
					CACHE.remove (url_image);
					saveCacheInfo ();
				}
			}
		}
	}

	public static final void deleteAllCache ()
	{
		if (MidletAppConfig.DEBUG) Utils.debug_print ("AsyncImage.deleteAllCache()", false);
		synchronized (CACHE)
		{
			loadCacheInfo ();
			// A failure on one entry is logged and skipped, so the rest are still deleted; the
			// index is cleared and saved afterwards in any case.
			final Enumeration enm = CACHE.keys ();
			while (enm.hasMoreElements ())
			{
				try
				{
					final String key = (String) enm.nextElement ();
					final String[] val = ( (String[]) CACHE.get (key));
					Utils.deleteData (RMS_NAME + val[CACHE_IND_SLOT]);
				}
				catch (final Exception exc)
				{
					if (MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.deleteAllCache error:" + exc, true);
				}
			}
			CACHE.clear ();
			saveCacheInfo ();
		}
	}

	/**
	 * Clears only memory state, not stored records; the next cache access rereads the index
	 * because bLoaded is false.
	 */
	public static final void reset ()
	{
		synchronized (CACHE)
		{
			CACHE.clear ();
			bLoaded = false;
			LOADING.removeAllElements ();
		}
	}
	
	// ============================================ INPUT-OUTPUT
	public void writeTo (final DataOutputStreamEx dosx) throws java.io.IOException
	{
		dosx.writeBoolean (bAnimation);
		dosx.writeXUTF (URL);		
		dosx.writeXUTF (URL_frm);		
		dosx.writeInt (width);
		dosx.writeInt (height);
		dosx.writeXUTF (cache_id);		
	}

	public void readFrom (final DataInputStreamEx disx) throws java.io.IOException
	{
		bAnimation = disx.readBoolean ();
		URL = disx.readXUTF ();		
		URL_frm = disx.readXUTF ();		
		width = disx.readInt ();
		height = disx.readInt ();
		cache_id = disx.readXUTF ();		
	}

	/**
	 * The result has no data yet, so load() must be called before it can be drawn.
	 */
	public static final AsyncImage createAsyncImageFrom (final DataInputStreamEx disx) throws IOException
	{
		final AsyncImage ai = new AsyncImage ();
		ai.readFrom (disx);
		return ai;
	}

	// =========================================== INTERNAL
	
	private static final class Loader extends Thread
	{
		public void run ()
		{
			if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage start new Loader Thread! 2load=" + LOADING.size (), false);
			// Holding ThreadSynch for the whole loop keeps a second Loader from working until the
			// first one leaves.
			synchronized (ThreadSynch)
			{
				while (true)
				{
					try
					{
						AsyncImage curAsynchImage = null;
						synchronized (LOADING)
						{
							if	(LOADING.size () > 0)
							{
								curAsynchImage = (AsyncImage) LOADING.elementAt (0);
							}
							else
							{
								// Clearing the reference inside the same LOADING lock used by
								// add2LoadQueue means an item added after this point starts a new
								// thread instead of being missed.
								if	(loader == this) loader = null;
								break;
							}
						}
						Utils.sleep (5);
						if	(curAsynchImage != null)
						{
							if	(!(curAsynchImage.isReady ())  &&  curAsynchImage.URL != null)
							{
								if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.Loader start loading: URL: '" + curAsynchImage.URL + "', ani: " + curAsynchImage.isAnimation () + ", try: " + curAsynchImage.load_try, false);
								final boolean ok = curAsynchImage.loadImageData ();
								if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.Loader loading result: " + ok, false);
								if	(!ok)
								{
									// Example: a first web failure raises load_try to 1 and
									// re-adds the item at the end of the queue; a second failure
									// raises it to 2 and sets bError. Resource and record-store
									// failures set bError at once.
									if	(getProtocol (curAsynchImage.URL) == PROTOCOL_WEB  &&  ++curAsynchImage.load_try <= 1)
										add2LoadQueue (curAsynchImage);
									else
										curAsynchImage.bError = true;
								}
							}
							synchronized (LOADING)
							{
								// removeElement drops the first occurrence, the one just handled
								// at the head, so a copy re-added for a retry stays queued.
								LOADING.removeElement (curAsynchImage);
							}
						}
					}
					catch (final Exception exc)
					{
						if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.Loader error:", true, exc);
					}
				}
			} //synchronized
		}
	}
	
	// ================================================================
	private AsyncImage ()
	{}

	// ================================================================
	private boolean loadImageData ()
	{
		boolean ok_loaded = false;
		try
		{
			// One part for a still image and two for an animation, taken from URL and URL_frm in
			// that order.
			byte[][ ] data = new byte[ isAnimation () ? 2 : 1] [];
			final String[] URLs =  isAnimation () ? new String[] {URL, URL_frm} : new String[] {URL};
			for (int i = 0; i < data.length; i++)
			{
				data[i] = loadDataFromCache (URLs[i], cache_id);
				if	(data[i] == null  ||  data[i].length == 0)
				{
					data[i] = loadDataFromURL (URLs[i]);
					// Only web downloads are cached, and only when a cache id is set; resource and
					// record-store data can always be read again.
					if	(data[i] != null  &&  data[i].length > 0)
						if	(cache_id != null  &&  getProtocol (URLs[i]) == PROTOCOL_WEB)
							saveDataToCache (URLs[i], cache_id, data[i]);
				}
				// Any empty part fails the whole load, and neither image nor animation is
				// assigned.
				if	(data[i] == null || data[i].length == 0)
					return false;
			}
			if	(isAnimation ())
				animation = data;
			else
				image = Image.createImage (data[0], 0, data[0].length);
			ok_loaded = true;
		}
		catch (final Exception exc)
		{
			if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.loadImageData()" + exc, true);
		}
		return ok_loaded;
	}

	//
	private static final byte[] loadDataFromURL (final String URL)
	{
		if	(MidletAppConfig.DEBUG) Utils.debug_print ("   AsynchImage load from URL: " + URL, false);
		// load new from URL
		byte[] ret_val = null;
		DataInputStreamEx disx = null;
		try
		{
			switch (getProtocol (URL))
			{
				case PROTOCOL_RESOURCE:
					disx = new DataInputStreamEx (AppCtrl.getResourceAsStream (URL.substring (PREF_PROTOCOL_RESOURCE.length ())));
					ret_val = disx.readStreamToEnd ();
					break;

				case PROTOCOL_RMS:
					disx = Utils.loadData (URL.substring (PREF_PROTOCOL_RMS.length ()));
					ret_val = disx.readStreamToEnd ();
					break;

				case PROTOCOL_WEB:
					ret_val = Utils.httpRequest (URL, "GET", null);
					break;
			}
		}
		catch (final Exception exc)
		{
			if	(MidletAppConfig.DEBUG) Utils.debug_print ("   AsyncImage.loadFromURL error!", true, exc);
		}
		finally
		{
			Utils.closeInputStream (disx);
		}
		if	(MidletAppConfig.DEBUG) Utils.debug_print ("   AsyncImage.loadFromURL result: " + ret_val, false);
		return ret_val;
	}

	private static final byte[] loadDataFromCache (final String URL, final String id)
	{
		byte[] data = null;
		synchronized (CACHE)
		{
			// The do { } while (false) only groups the block under the if; it runs once.
			if	(  URL != null  &&  URL.length () != 0
				&& id != null
			) do
				{			
					if	(MidletAppConfig.DEBUG) Utils.debug_print ("   AsynchImage load from cache ...", false);
					loadCacheInfo ();
					DataInputStreamEx disx1 = null;
					try
					{
						final String[] val =  ( (String[]) CACHE.get (URL));
						if	(val != null  &&  val[CACHE_IND_SLOT] != null)
						{
							// An entry saved with another id counts as outdated: it is deleted and
							// null is returned, so the caller downloads again.
							if	(id.equals (val[CACHE_IND_ID]))
							{
								disx1 = Utils.loadData (RMS_NAME + val[CACHE_IND_SLOT]);
								// Each cached body record holds an int length followed by that
								// many bytes, as saveDataToCache writes it.
								final int size = disx1.readInt ();
								final byte[] buf = new byte[size];
								disx1.readFully (buf);
								data = buf;
							}
							else
								deleteCache (URL);
						}
					}
					catch (final Exception exc)
					{
						if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.loadFromCache error (" + URL + ")", true, exc);
					}
					finally
					{
						Utils.closeInputStream (disx1);
					}
				}
				while (false);
		} //synchronized
		return data;
	}

	private static final void saveDataToCache (final String URL, final String id, final byte[] data)
	{
		if	(  URL != null
			&& id != null
			&& data != null
		)
			synchronized (CACHE)
			{
				if	(MidletAppConfig.DEBUG) Utils.debug_print ("   AsynchImage saveImageToCache() " + URL, false);
				loadCacheInfo ();
				try
				{
					final ByteArrayOutputStream baos = new ByteArrayOutputStream ();
					final DataOutputStreamEx dosx = new DataOutputStreamEx (baos);
					dosx.writeInt (data.length);
					dosx.write (data);
					// Picks the slot before the record is written; if all slots are taken,
					// getFreeSlot empties the whole cache and returns "0".
					final String slot = getFreeSlot ();
					if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.saveImageToCache FreeSlot: " + slot, false);
					Utils.closeOutputStream (dosx);
					Utils.saveData (RMS_NAME + slot, baos.toByteArray ());
					// The value array follows the CACHE_IND_* order: slot, save time in
					// milliseconds, id.
					CACHE.put (URL, new String[] {slot, "" + System.currentTimeMillis (), id});
					saveCacheInfo ();
				}
				catch (final Exception exc)
				{
					if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.saveImageToCache error:", true, exc);
				}
			} //synchronized
	}

	//
	public final void setImage (final Image img)
	{
		image = img;
	}
	
	// ================================================ CACHE ===
	private static final void loadCacheInfo ()
	{
		synchronized (CACHE)
		{
			if	(!bLoaded)
			{
				CACHE.clear ();
				try
				{
					// Index layout: an int count, then for each entry its URL and the three value
					// strings.
					final DataInputStreamEx disx = Utils.loadData (RMS_NAME); 
					final long now = System.currentTimeMillis ();
					final int size = disx.readInt ();
					for (int i = 0; i < size; i++)
					{
						final String url = disx.readXUTF ();
						final String[] val = new String[CACHE_PARAMS_LEN];
						for (int j = 0; j < val.length; j++)
							val[j] = disx.readXUTF ();
						long lTimestamp = 0;
						try
						{
							// A timestamp that fails to parse stays 0, so the entry counts as
							// expired and its slot is deleted.
							lTimestamp = Long.parseLong (val[CACHE_IND_TIMESTAMP]);
						}
						catch (final Exception e) {}
						// не старше 14 дней
						if	(Math.abs (now - lTimestamp) < CACHE_TIMEOUT_HOURS * 1000 * 60 * 60)
						{
							CACHE.put (url, val);
						}
						else
							Utils.deleteData (RMS_NAME + val[CACHE_IND_SLOT]);
					}
					Utils.closeInputStream (disx); // !! CLOSE STREAM !!
				}
				catch (final Exception exc)
				{
					if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.load - RECORD NOT FOUND!", false);
				}
				// Set even when reading fails, for example when no index exists yet, so the empty
				// cache is used instead of trying again on every call.
				bLoaded = true;
			}
		} //synchronized
	}

	private static final void saveCacheInfo ()
	{
		synchronized (CACHE)
		{
			try
			{
				final ByteArrayOutputStream baos = new ByteArrayOutputStream ();
				final DataOutputStreamEx dosx = new DataOutputStreamEx (baos);
				// The whole index is rewritten each time, so it always matches CACHE as it is now.
				dosx.writeInt (CACHE.size ());
				final Enumeration enm = CACHE.keys ();
				while (enm.hasMoreElements ())
				{
					final String key = (String) enm.nextElement ();
					final String[] val = ( (String[]) CACHE.get (key)); //not null due to enum
					dosx.writeXUTF (key);
					for (int i = 0; i < val.length; i++)
						dosx.writeXUTF (val[i]);
				}
				Utils.closeOutputStream (dosx);
				Utils.saveData (RMS_NAME, baos.toByteArray ());
			}
			catch (final Exception exc)
			{
				if	(MidletAppConfig.DEBUG) Utils.debug_print ("AsynchImage.save error:", true, exc);
			}
		} //synch 
	}

	private static final String getFreeSlot ()
	{
		synchronized (CACHE)
		{
			loadCacheInfo ();
			boolean exist = false;
			// Returns the lowest slot from "0" to "99" not used by any entry; for example, with
			// slots "0" and "2" taken it returns "1".
			for (int i = 0; i < 100; i++)
			{
				exist = false;
				final Enumeration enm = CACHE.keys ();
				while (enm.hasMoreElements ())
				{
					final String[] val = ( (String[]) CACHE.get ( (String) enm.nextElement ())); //not null due to enum
					if	(("" + i).equals (val[CACHE_IND_SLOT]))
					{
						exist = true;
						break;
					}
				}
				if	(!exist)
					return "" + i;
			}
			deleteAllCache ();
			return "0";
		} //synch
	}

	// =========================================== HELP
	private static final int getProtocol (final String url)
	{
		return  (url == null  ||  url.length () == 0)
				? -1
				: (url.startsWith (PREF_PROTOCOL_RESOURCE))
				? PROTOCOL_RESOURCE
				: (url.startsWith (PREF_PROTOCOL_RMS))
				? PROTOCOL_RMS
				: PROTOCOL_WEB;
	}
	private static final void add2LoadQueue (final AsyncImage aimage)
	{
		synchronized (LOADING)
		{
			LOADING.addElement (aimage);
			if (loader == null)
			{
				loader = new Loader ();
				loader.start ();
			}
		}
	}

	// ============================================= DEBUG
	public String toString ()
	{
		return  MidletAppConfig.DEBUG
				? "[AsyncImage: {"
				+ isAnimation () + " | "
				+ URL + " | "
				+ width + " | "
				+ height + " | "
				+ cache_id + " | "
				+ image + " | "
				+ animation + " | "
				+ bLoad + "}]"
				:  super.toString ();
	}

}
