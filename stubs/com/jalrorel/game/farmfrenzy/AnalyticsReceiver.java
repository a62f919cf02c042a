package com.jalrorel.game.farmfrenzy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Stand-in for the analytics server HCAnalyticsProvider posts to (the URL_PROP setting): keeps the
 * body of each POST (a JSON array: the header, then the events) and answers "0", which tells the
 * provider to drop the sent events from its queue. Started by hand it prints each body:
 * java -cp target/classes com.jalrorel.game.farmfrenzy.AnalyticsReceiver [PORT [SECONDS]]
 */
public class AnalyticsReceiver extends LoopbackHttpServer {

	/** The posted bodies, in order. */
	public final Vector posts = new Vector();

	public AnalyticsReceiver(int port) throws IOException {
		super(port);
	}

	protected byte[] answer(String method, String path, byte[] body) {
		if (!method.equals("POST")) {
			return null;
		}
		try {
			posts.addElement(new String(body, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		System.out.println("analytics: " + posts.lastElement());
		return "0".getBytes();
	}

	public static void main(String[] args) throws Exception {
		serveFor(new AnalyticsReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 0), args, 1);
	}
}
