/*
 * Static helpers that fetch a URL's body as bytes and hash a string to lowercase hex.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MarketUtils {

	/**
	 * Returns the body only on HTTP 200, otherwise null; any exception also yields null, and the
	 * connection is disconnected in every case.
	 */
	static final byte[] httpRequest(String sURL) {
		byte[] ret_val = null;
		HttpURLConnection ucon = null;
		try {
			final URL url = new URL(sURL);
			ucon = (HttpURLConnection)url.openConnection();
			ucon.setUseCaches(false);
			final int rc = ucon.getResponseCode();
			Market.debugPrint("!!! G_P U.hR RC=" + rc);
			if(rc == HttpURLConnection.HTTP_OK) {
				final DataInputStream in = new DataInputStream(ucon.getInputStream());
				final int len = ucon.getContentLength();
				Market.debugPrint("!!! ...G_P U.hR c-len=" + len);
				// An unknown length, reported as -1, is read byte by byte to the end of the
				// stream. A known length is read exactly, and a shorter stream throws and yields
				// null.
				if(len < 0) {
					final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					final DataOutputStream dos = new DataOutputStream(bytes);
					int c;
					while((c = in.read()) >= 0) {
						dos.write(c);
					}
					ret_val = bytes.toByteArray();
				} else if(len >= 0) {
					ret_val = new byte[len];
					in.readFully(ret_val);
				}
			} else {
				Market.debugPrint("!!! ...G_P U.hR RC err!");
			}
		} catch (Exception e) {
			Market.debugPrint("!!! ...G_P U.hR exc=" + e);
			e.printStackTrace();
		} finally {
			if(ucon != null) {
				try {
					ucon.disconnect();
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return ret_val;
	}

	static final String MD5(String md5) {
		try {
			String algName = new String(new byte[] {77, 68, 53});
			MessageDigest md = MessageDigest.getInstance(algName);
			md.update(md5.getBytes());
			byte[] array = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// Each byte becomes two hex digits; for example 0x0A gives "a", which is padded to
				// "0a".
				String h = Integer.toHexString(0xFF & array[i]);
				while (h.length() < 2) {
					h = "0" + h;
				}
				sb.append(h);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Returns an empty string when the named digest algorithm is unavailable.
			return "";
		}
	}

}
