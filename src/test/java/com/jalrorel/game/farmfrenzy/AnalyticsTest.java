package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private static int queued() throws Exception {
		DataInputStreamEx in = Utils.loadData("hca904619");
		in.readXUTF();
		in.readXUTF();
		return in.readInt();
	}

	@Test
	public void eventsReachTheReceiverAndLeaveTheQueue() throws Exception {
		new AppCtrl(Robolectric.buildActivity(Activity.class).setup().get()).analit = new HCAnalyticsProvider();
		AnalyticsReceiver receiver = new AnalyticsReceiver(0);
		StringManager.items.put("gameID", "7");
		StringManager.items.put("ENABLE_PROP", "1");
		StringManager.items.put("WJ", "1");
		StringManager.items.put("URL_PROP", receiver.url("/game_event/"));
		GetResource.bannerInit();

		Utils.track("level_end", "3,1200");
		assertEquals(1, queued());
		Utils.track("iap_ok", "play,1,0.99"); // a critical event sends the queue
		long end = System.currentTimeMillis() + 10000;
		while ((receiver.posts.isEmpty() || queued() != 0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		receiver.stop();
		assertEquals(0, queued());
		JSONArray sent = new JSONArray((String) receiver.posts.firstElement());
		assertEquals("7", sent.getJSONObject(0).getString("game_id"));
		assertEquals("level_end", sent.getJSONObject(1).getString("type"));
		assertEquals("1200", sent.getJSONObject(1).getString("slot2"));
		assertEquals("iap_ok", sent.getJSONObject(2).getString("type"));
		assertTrue(receiver.requests.contains("POST /game_event/"));
	}
}
