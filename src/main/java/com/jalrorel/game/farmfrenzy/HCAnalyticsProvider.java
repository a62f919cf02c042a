/*
 * Queues analytics events in memory, persists the queue to a stored record, and posts it as a JSON
 * array to a configured URL from background threads. init loads the saved events and turns
 * tracking on. track appends an event and then either starts a send, when 30 events are queued or
 * a critical type arrives, or saves the queue. run serializes a header object plus one object per
 * event and POSTs them. On a "0" reply it removes the sent events from the front and saves. EVENTS
 * is static and shared by every instance, is guarded by synchronized blocks, and is trimmed to
 * 1000 events after each dispatch attempt.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HCAnalyticsProvider implements Runnable
{
	/**
	 * After each dispatch attempt, the oldest events beyond this count are discarded.
	 */
	private static final int EVENTS_LIMIT = 1000;
	private static final int EVENT_BUFFER_SIZE_TO_SEND = 30;
	/**
	 * The maximum length for the event type and for each slot value in the JSON.
	 */
	private static final int MAX_PARAM_LEN = 255;

	private static String URL;

	/**
	 * Converted to a String to name the stored record. The array object also serves as the lock
	 * between save and load.
	 */
	private static final byte[] RMS_NAME = {'h', 'c', 'a', '9', '0', '4', '6', '1', '9'};
	/**
	 * An event of one of these types starts a send immediately, whatever the queue size.
	 */
	private static final String[] CRITICAL_EVENTS = { "app_start", "iap_ok", "banner_press" };

	/**
	 * Vector synchronizes single calls, but reads that span several steps hold this lock
	 * explicitly.
	 */
	private static final Vector EVENTS = new Vector();
	private static boolean bSupported = false;

	private static String lastLangID = null;
	/**
	 * Restored from storage and written back on save. It becomes user_id in the header, or "" when
	 * null.
	 */
	private static String lastUserID = null;
	private String getGameType_cache = null;
	private boolean bWaitingForDispatch = false;

	public HCAnalyticsProvider()
	{
		super();
	}

	public void init(boolean ENABLE_PROP, boolean isInternetEnabled, String url)
	{
		// The URL is stored even when analytics stays disabled. run later locks on it, so it must
		// be set before any dispatch.
		URL = url;
		if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics.init() " + URL, false);
		if (ENABLE_PROP && isInternetEnabled)
		{
			synchronized (EVENTS)
			{
				// Clearing first means a second init does not duplicate the loaded events.
				EVENTS.removeAllElements();

				load();
				dispatch();

				bSupported = true;
			}
		}
		if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics.init() supported: " + isSupported(), false);
	}

	public void destroy()
	{
		save();
	}

	public static boolean isSupported()
	{
		return bSupported;
	}

	public void track(String what, String[] params)
	{
		// Events are dropped silently until init has enabled support, and a null type is ignored.
		if (isSupported() && what != null)
		{
			synchronized (EVENTS)
			{
				if (MidletAppConfig.DEBUG) Utils.debug_print("!!! (EVENTS.addElement)  HCAnalytics.track(" + what + ", " + params + ")", false);
				Event event = new Event(System.currentTimeMillis(), what, params);
				EVENTS.addElement(event);

				checkDispatchConditions(event);
			}
		}
	}

	public final void dispatch()
	{
		if (MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics.dispatch()...", false);
		if (isSupported()) if (!bWaitingForDispatch)
		{
			// Each dispatch starts a new thread. yield gives that thread a chance to start
			// running.
			new Thread(this).start();
			Thread.yield();
		}
	}

	// Sends when the buffer is full or a critical event arrives, otherwise persists the queue
	private final void checkDispatchConditions(Event lastEvent)
	{
		if (isSupported()) if (!bWaitingForDispatch)
		{
			boolean needSave = true;

			if (MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics.checkDispatchConditions(), EVENTS.size()=" + EVENTS.size(), false);

			// The count includes events restored from storage, so if 30 or more were loaded, the
			// next track starts a send.
			if (EVENTS.size() >= EVENT_BUFFER_SIZE_TO_SEND)
			{
				if (MidletAppConfig.DEBUG) Utils.debug_print("... HCAnalytics.checkDispatchConditions(): EVENTS.size() >= " + EVENT_BUFFER_SIZE_TO_SEND, false);
				needSave = false;
				dispatch();
			}
			else
			if (lastEvent != null)
			{
				for (int i = 0; i < CRITICAL_EVENTS.length; i++)
					if (CRITICAL_EVENTS[i] != null) if (CRITICAL_EVENTS[i].equals(lastEvent.what))
					{
						if (MidletAppConfig.DEBUG) Utils.debug_print("... HCAnalytics.checkDispatchConditions(): critical event was found '" + lastEvent.what + "'", false);
						needSave = false;
						dispatch();
						break;
					}
			}

			// When no send was started, the queue is saved so tracked events survive a restart.
			// After a successful send, run saves instead.
			if (needSave) save();
		}
	}

	public void run()
	{
		String json = null;

		bWaitingForDispatch = true;

		// Locking on the URL string makes sending threads run one at a time. A thread that waits
		// reads the queue again once it gets in.
		synchronized (URL)
		{
			bWaitingForDispatch = false;

			if (MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics starting dispatch thread...", false);

			try
			{
				int size;
				synchronized (EVENTS)
				{
					// Only this snapshot of the first size events goes into the JSON. Events
					// tracked during the request sit after them and stay queued.
					size = EVENTS.size();
					if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics send events, size: " + size, false);

					if (size > 0)
					{
						JSONArray jsonarr = new JSONArray();

						// The header object is always the first element of the array, ahead of the
						// events.
						jsonarr.put(createJSONHeader());

						for (int i = 0; i < size; i++)
						{
							Event eventCurr = (Event) EVENTS.elementAt(i);
							jsonarr.put(eventCurr.toJSONObject());
						}
						json = jsonarr.toString();
					}
				}

				if (json != null)
				{
					if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    send events, json: " + json, false);

					try
					{
						if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    send events, URL: " + URL, false);

						String[][] additionalHeaders = {
								{"Content-type", "application/json; charset=utf-8"}
						};
						
						byte[] retData = Utils.httpRequest(URL, "POST", json.getBytes(), additionalHeaders);
						// A null reply becomes a null response, which fails the "0" check and
						// leaves the events queued.
						String response = (retData == null) ? null : new String(retData);
						if (MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics    send events, response: " + response, false);

						// Server answers "0" on success; drop the events that were sent
						if ("0".equals(response))
						{
							if (MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics    EVENTS.remove(0);", false);
							synchronized (EVENTS)
							{
								// Removes up to size events from the front and stops early if the
								// queue shrank. For example, if 35 events were sent and 3 more
								// were tracked meanwhile, 3 remain.
								for (int i = 0; i < size && EVENTS.size() > 0; i++)
									EVENTS.remove(0);
							}
							save();
						}
					}
					catch (UnknownHostException uhe)
					{
						// Any failure leaves the events queued for the next dispatch.
						if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    httpRequest error", true, uhe);
					}
					catch (Throwable th)
					{
						if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    httpRequest error", true, th); else th.printStackTrace();
					}
				}
			}
			catch (Throwable th)
			{
				if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics    run() error", true, th); else th.printStackTrace();
			}

			synchronized (EVENTS)
			{
				// For example, 1003 queued events lose their 3 oldest.
				while (EVENTS.size() > EVENTS_LIMIT)
					EVENTS.remove(0);
			}
		}
	}

	/**
	 * The record layout is lastLangID, lastUserID, the event count, then each event. load must
	 * read the fields in this same order. Taking the EVENTS lock again inside is allowed because
	 * Java monitors are reentrant.
	 */
	private final void save()
	{
		// save and load lock on RMS_NAME, so a read and a write of the stored record never
		// overlap. EVENTS is taken first, in the order track takes the two locks.
		synchronized (EVENTS)
		{
		synchronized (RMS_NAME)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStreamEx dosx = new DataOutputStreamEx(baos);

				synchronized (EVENTS)
				{
					int i = 0, size = EVENTS.size();
					if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics save, size: " + size, false);

					dosx.writeXUTF(lastLangID);
					dosx.writeXUTF(lastUserID);

					dosx.writeInt(size);

					for (; i < size; i++)
					{
						Event event = (Event) EVENTS.elementAt(i);
						event.writeTo(dosx);
						if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics save, nom: " + i, false);
					}
				}

				byte[] data = baos.toByteArray();
				Utils.saveData(new String(RMS_NAME), data);
			}
			catch (Throwable th)
			{
				// Save errors are only logged, so the previously stored record stays in place.
				if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics save error", true, th); else th.printStackTrace();
			}
		}
		}
	}

	private final void load()
	{
		synchronized (RMS_NAME)
		{
			try
			{
				// When nothing is stored, disx is null and nothing is loaded. Loaded events are
				// appended after any already in the queue.
				DataInputStreamEx disx = Utils.loadData(new String(RMS_NAME));
				synchronized (EVENTS)
				{
					if (disx != null)
					{
						lastLangID = disx.readXUTF();
						lastUserID = disx.readXUTF();

						int i = 0, size = disx.readInt();
						if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics load, size: " + size, false);

						for (; i < size; i++)
						{
							Event event = new Event();
							event.readFrom(disx);
							EVENTS.add(event);
							if (MidletAppConfig.DEBUG) Utils.debug_print("!!! HCAnalytics load, nom: " + i, false);
						}
					}

				}

				Utils.closeInputStream(disx);
			}
			catch (Throwable th)
			{
				if (MidletAppConfig.DEBUG) Utils.debug_print("HCAnalytics load error", true, th); else th.printStackTrace();
			}
		}
	}

	private final JSONObject createJSONHeader() throws JSONException
	{
		JSONObject ret_val = new JSONObject();

		// Each field is a string. normalizeParam truncates to the given length, so a lang value of
		// "en-US-x" is sent as "en-US". The channel is always the empty string.
		ret_val.put("game_id", "" + HCLib.iAppID);
		ret_val.put("game_type", normalizeParam(getGameType(), 24));
		ret_val.put("prov_id", "" + HCLib.iProviderID);
		ret_val.put("port_id", "" + HCLib.iPortID);
		ret_val.put("user_id", "" + getUserID());
		ret_val.put("device_id", normalizeParam(Utils.getDeviceID(), 64));
		ret_val.put("channel", normalizeParam("", 32));
		ret_val.put("phone_sys_id", normalizeParam(Utils.getDeviceName(), 128));
		ret_val.put("version", normalizeParam(HCLib.strAppVersion, 16));
		ret_val.put("lang", normalizeParam(HCLib.strAppLangID, 5));

		return ret_val;
	}

	private final String getGameType()
	{
		// Computed on the first call and then reused for every later header.
		if (getGameType_cache == null)
			if (AppCtrl.isDemoVersion())
				getGameType_cache = "lite";
			else
				getGameType_cache = "full";

		return getGameType_cache;
	}

	private final String getUserID()
	{
		String ret_val = lastUserID;
		if (ret_val == null) ret_val = "";

		return ret_val;
	}

	/**
	 * null becomes "", and a longer value keeps its first max_len characters. For example, a
	 * 300-character device name is cut to 64 for device_id.
	 */
	private static final String normalizeParam(String param, int max_len)
	{
		if (param == null)
			param = "";
		else
		if (param.length() > max_len)
			param = param.substring(0, max_len);

		return param;
	}

	private static final class Event
	{
		/**
		 * Times are formatted in UTC as year-month-day hours:minutes:seconds.
		 */
		private static final DateFormat	DATE_FORMAT	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public long time		= 0;
		public String what		= null;
		public String[] params	= null;
		
		static
		{
			DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		public Event()
		{
			super();
		}

		public Event(long time, String what, String[] params)
		{
			init(time, what, params);
		}

		public final JSONObject toJSONObject() throws JSONException
		{
			JSONObject ret_val = new JSONObject();
			ret_val.put("time", "" + millisToText(time));
			ret_val.put("type", normalizeParam(what, HCAnalyticsProvider.MAX_PARAM_LEN));
			// Up to five parameters become slot1 to slot5. Null entries are skipped without
			// renumbering, so {a, null, c} produces slot1 and slot3.
			if ((params != null) && (params.length > 0))
				for (int i = 0; (i < params.length) && (i < 5); i++)
					if (params[i] != null) ret_val.put("slot" + (i + 1), normalizeParam(params[i], HCAnalyticsProvider.MAX_PARAM_LEN));

			return ret_val;
		}

		public final void readFrom(DataInputStreamEx disx) throws IOException
		{
			// Must read the fields in the same order writeTo writes them, or every later field in
			// the record shifts.
			time = disx.readLong();
			what = disx.readXUTF();
			params = disx.readXUTFs();
		}

		public final void writeTo(DataOutputStreamEx dosx) throws IOException
		{
			dosx.writeLong(time);
			dosx.writeXUTF(what);
			dosx.writeXUTFs(params);
		}

		private final void init(long time, String what, String[] params)
		{
			this.time = time;
			this.what = what;
			this.params = params;
		}

		/**
		 * If formatting fails, the error is logged and the time is sent as the empty string.
		 */
		private static final String millisToText(long ms)
		{
			String ret_val = "";

			try
			{
				ret_val = DATE_FORMAT.format(new Date(ms));
			}
			catch (Throwable th)
			{
				if (MidletAppConfig.DEBUG)
					Utils.debug_print("HCAnalytics millisToText(" + ms + ") error", true, th);
				else
					th.printStackTrace();
			}

			return ret_val;
		}
		
	}
	
}
