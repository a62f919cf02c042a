/*
 * Turns a connection name into a Connection object for the game's network code. Names with the sms
 * prefix give null. Any other name is parsed as a URL and opened with caching off. HTTP
 * connections are wrapped as AndroidHttpConnection, other URL connections as
 * AndroidStreamConnection. The stream helpers open with READ_WRITE and return null when the result
 * lacks the needed input or output interface. The inner classes form a chain: stream, then content
 * metadata, then HTTP headers and request methods. Only the HTTP class releases anything on close.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Connector {

	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	private static String SMS_CONNECTION_PREFIX = "sms://";


	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE);
	}

	public static Connection open(String name, int mode) throws IOException {

		// Stays null for sms names, and that null is what open returns for them.
		AndroidStreamConnection connection = null;

		// Null names and any mode other than 1, 2 or 3 are rejected before anything is opened.
		if (name == null
				|| (mode != READ
				&& mode != READ_WRITE
				&& mode != WRITE)) {
			throw new IllegalArgumentException();
		}

		if (name.startsWith(SMS_CONNECTION_PREFIX)) {
			// SMS connections are not supported, null is returned
		} else {
			URL url;
			try {
				url = new URL(name);
			} catch (MalformedURLException e) {
				// A name that URL cannot parse is reported as ConnectionNotFoundException, not
				// MalformedURLException.
				throw new ConnectionNotFoundException();
			}
			URLConnection urlConnection = url.openConnection();
			// Caching is turned off for every URL connection before it is wrapped.
			urlConnection.setUseCaches(false);

			if (urlConnection instanceof HttpURLConnection) {

				//the read/write mode is set only on SDK < 14
				if (AppCtrl.sdkVersion < 14) {
					connectionSetMode(urlConnection, mode);
				}

				connection = new AndroidHttpConnection((HttpURLConnection) urlConnection);

			} else if (urlConnection instanceof URLConnection) {
				//set the read/write mode
				connectionSetMode(urlConnection, mode);

				// Non-HTTP connections always get their input and output flags from the requested
				// mode.
				connection = new AndroidStreamConnection(urlConnection);

			}
		}

		return connection;
	}


	/*
	 * Setup flags for read/write operation
	 */
	private static void connectionSetMode(URLConnection connection, int mode) {
		// e.g. READ_WRITE sets both flags true, while WRITE sets input false and output true.
		connection.setDoInput(mode == READ || mode == READ_WRITE);
		connection.setDoOutput(mode == WRITE || mode == READ_WRITE);
	}


	//timeouts flag is ignored
	public static Connection open(String name, int mode, boolean timeouts)
			throws IOException {
		return open(name, mode);
	}


	public static DataInputStream openDataInputStream(String name)
			throws IOException {

		// The connection is opened in READ_WRITE mode.
		Connection conn = open(name);

		//return input stream only for input connection
		return conn != null && conn instanceof InputConnection
				? ((InputConnection) conn).openDataInputStream()
				: null;
	}


	public static DataOutputStream openDataOutputStream(String name)
			throws IOException {

		Connection conn = open(name);

		//return output stream only for output connection
		return conn != null && conn instanceof OutputConnection
				? ((OutputConnection) conn).openDataOutputStream()
				: null;
	}


	public static InputStream openInputStream(String name) throws IOException {

		Connection conn = open(name);

		//return input stream only for input connection
		return conn != null && conn instanceof InputConnection
				? ((InputConnection) conn).openInputStream()
				: null;
	}

	public static OutputStream openOutputStream(String name)
			throws IOException {

		Connection conn = open(name);

		//return output stream only for output connection
		return conn != null && conn instanceof OutputConnection
				? ((OutputConnection) conn).openOutputStream()
				: null;
	}


	/*
 * Basic implementation of Connection.
 */
	private static class AndroidStreamConnection implements StreamConnection {

		/**
		 * Shared by all three connection classes; subclasses read metadata straight from it.
		 */
		protected URLConnection urlConnection = null;


		protected AndroidStreamConnection(URLConnection conn) {
			urlConnection = conn;
		}


		/**
		 * The underlying URLConnection is left open here; only the HTTP subclass overrides this.
		 */
		public void close() throws IOException {
			//do nothing
		}


		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}


		public InputStream openInputStream() throws IOException {
			return urlConnection.getInputStream();
		}


		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}


		public OutputStream openOutputStream() throws IOException {
			// Output is enabled here whatever mode open was given, so an output stream can be had
			// even from a READ connection.
			urlConnection.setDoOutput(true);
			return urlConnection.getOutputStream();
		}
	}


	/*
 * Implementation of ContentConnection.
 */
	private static class AndroidContentConnection extends AndroidStreamConnection
			implements ContentConnection {

		protected AndroidContentConnection(URLConnection conn) {
			super(conn);
		}


		public String getEncoding() {
			return urlConnection.getContentEncoding();
		}


		public long getLength() {
			// URLConnection reports the length as an int, -1 when unknown, and it is widened to
			// long here.
			return urlConnection.getContentLength();
		}


		public String getType() {
			return urlConnection.getContentType();
		}
	}


	/*
 * Implementation of HttpConnection for wrapping HttpURLConnection.
 */
	private static class AndroidHttpConnection extends AndroidContentConnection
			implements HttpConnection {

		protected HttpURLConnection httpURLConnection = null;


		protected AndroidHttpConnection(HttpURLConnection conn) {
			super(conn);

			// Kept as a typed reference so the HTTP-only calls need no casts of urlConnection.
			httpURLConnection = conn;
		}


		public long getDate() throws IOException {
			return httpURLConnection.getDate();
		}


		public long getExpiration() throws IOException {
			return httpURLConnection.getExpiration();
		}


		public String getFile() {
			return httpURLConnection.getURL().getFile();
		}


		/**
		 * Index n counts the response header fields in order.
		 */
		public String getHeaderField(int n) throws IOException {
			return httpURLConnection.getHeaderField(n);
		}


		public String getHeaderField(String name) throws IOException {
			return httpURLConnection.getHeaderField(name);
		}


		public long getHeaderFieldDate(String name, long def) throws IOException {
			return httpURLConnection.getHeaderFieldDate(name, def);
		}


		public int getHeaderFieldInt(String name, int def) throws IOException {
			return httpURLConnection.getHeaderFieldInt(name, def);
		}


		public String getHeaderFieldKey(int n) throws IOException {
			return httpURLConnection.getHeaderFieldKey(n);
		}


		public String getHost() {
			return httpURLConnection.getURL().getHost();
		}


		public long getLastModified() throws IOException {
			return httpURLConnection.getLastModified();
		}


		/**
		 * URL.getPort returns -1 when the name gave no explicit port.
		 */
		public int getPort() {
			return httpURLConnection.getURL().getPort();
		}


		public String getProtocol() {
			return httpURLConnection.getURL().getProtocol();
		}


		public String getQuery() {
			return httpURLConnection.getURL().getQuery();
		}


		public String getRef() {
			return httpURLConnection.getURL().getRef();
		}


		public String getRequestMethod() {
			return httpURLConnection.getRequestMethod();
		}


		public String getRequestProperty(String key) {
			return httpURLConnection.getRequestProperty(key);
		}


		public int getResponseCode() throws IOException {
			return httpURLConnection.getResponseCode();
		}


		public String getResponseMessage() throws IOException {
			return httpURLConnection.getResponseMessage();
		}


		public String getURL() {
			return httpURLConnection.getURL().toString();
		}


		public void setRequestMethod(String method) throws IOException {
			httpURLConnection.setRequestMethod(method);
		}


		public void setRequestProperty(String key, String value)
				throws IOException {
			httpURLConnection.setRequestProperty(key, value);
		}


		@Override
		public void close() throws IOException {
			// Disconnecting the HttpURLConnection is the only close action in these classes that
			// frees the connection.
			httpURLConnection.disconnect();
		}
	}
}
