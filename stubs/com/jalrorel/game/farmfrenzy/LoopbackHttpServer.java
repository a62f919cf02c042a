package com.jalrorel.game.farmfrenzy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Base of the stand-ins for the outside web servers of the news service and of the analytics
 * (NewsFeedServer, AnalyticsReceiver): a small HTTP/1.0 server on the loopback address only, one
 * connection at a time, each closed after its answer; it stops after MAX_REQUESTS requests or on
 * stop(). Port 0 takes a free port.
 */
public abstract class LoopbackHttpServer implements Runnable {

	private static final int MAX_REQUESTS = 1000;

	private final ServerSocket server;

	/** "METHOD /path?query" of each request, in order. */
	public final Vector requests = new Vector();

	protected LoopbackHttpServer(int port) throws IOException {
		server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getLocalPort() + path;
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	/** The body answered with status 200, or null for 404. */
	protected abstract byte[] answer(String method, String path, byte[] body);

	public void run() {
		while (!server.isClosed() && requests.size() < MAX_REQUESTS) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				String[] request = readLine(in).split(" ");
				// Only Content-Length sets the body; a chunked body, which full HTTP servers
				// accept, is read as empty here.
				int length = 0;
				for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
					if (h.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(h.substring(15).trim());
					}
				}
				byte[] body = new byte[length];
				in.readFully(body);
				requests.addElement(request[0] + " " + request[1]);
				byte[] data = answer(request[0], request[1], body);
				OutputStream out = s.getOutputStream();
				out.write(((data != null ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Length: "
						+ (data != null ? data.length : 0) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				if (data != null) {
					out.write(data);
				}
				out.flush();
			} catch (Exception e) {
				// a broken or timed-out connection: wait for the next one
			}
		}
		stop();
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return b.toString();
	}

	/** Serves for the given seconds (600 if none), then stops: for runs started by hand. */
	static void serveFor(LoopbackHttpServer server, String[] args, int secondsArg) throws Exception {
		System.out.println(server.url("/"));
		Thread.sleep(1000L * (args.length > secondsArg ? Integer.parseInt(args[secondsArg]) : 600));
		server.stop();
	}
}
