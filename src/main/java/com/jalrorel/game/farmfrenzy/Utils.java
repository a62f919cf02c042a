/*
 * Collects static helpers for the game runtime: dialogs and toasts run on the Android UI thread,
 * word-wrapping text by a font's pixel width, length-prefixed UTF and hex conversions, blocking
 * HTTP requests with a timeout, single-record persistence, image and matrix helpers, URL encoding
 * and device identification. UI work is done by creating a Utils instance that carries one action
 * code and its input, posting it to the UI thread or a new thread, and polling its action field
 * until run() resets it to -1. The current dialog and the last button result live in static fields
 * shared by run(), the blocking dialog methods and CurrentDialogListener, whose click handler
 * clears currentDialog to end a modal wait. HTTP calls run on a worker thread and hand back a
 * response-or-exception pair through CommonResultListener.
 */
package com.jalrorel.game.farmfrenzy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Serves as a holder of static helpers and, per instance, as a one-shot Runnable; the private
 * constructor means instances are only made by startAction and by run() itself.
 */
public final class Utils
implements Runnable {
    /**
     * Action codes for run(); callers pass the literal values, 0 to show a dialog, 1 to hide it, 2
     * for a toast, and -1 marks an instance whose action has finished.
     */
    private static final int ACT_HIDE_DIALOG = 1;
    private static final int ACT_NONE = -1;
    private static final int ACT_SHOW_DIALOG = 0;
    private static final int ACT_SHOW_TOAST = 2;
    /**
     * Same value as the 25000 ms wait that httpRequest passes to waitResult.
     */
    private static final long HTTP_REQUEST_TIMEOUT = 25000L;
    // Length-prefixed UTF bytes of the licensing public key
    private static final byte[] AM_BASE64_PUBLIC_KEY = new byte[]{0, 15, 'P', 'U', 'B', 'L', 'I', 'C', '_', 'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'};
    /**
     * When set before getAM_BASE64_PUBLIC_KEY is called, replaces the key decoded from the
     * embedded bytes.
     */
    public static String AM_KEY = null;
    /**
     * One listener shared by every dialog built in run(), handling both button clicks and key
     * events.
     */
    private static final CurrentDialogListener currentDialogListener = new CurrentDialogListener();
    /**
     * Sentinel text used by toNullUTF and fromNullUTF to stand for a null string.
     */
    private static final String NULL_UTF = "_nullUTFnull_";
    /**
     * Dialog now on screen, or null; set by run() after show(), cleared by the hide action or by a
     * button click, and polled by the blocking dialog methods.
     */
    private static Dialog currentDialog = null;
    /**
     * True when the last button clicked was the positive one; read by showModalDialog once
     * currentDialog becomes null.
     */
    private static boolean currentDialogResultPositive = false;
    /**
     * Decoded once at class load from a length-prefixed byte array; bytesToHex and
     * generateHexTable index it with 4-bit values 0 to 15.
     */
    private static final String HEXES = Utils.utfBytes2String(new byte[]{0, 16, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70}, true);
    // Length-prefixed UTF names of the system properties probed for a device id
    private static final byte[] phone_imei = new byte[]{0, 10, 112, 104, 111, 110, 101, 46, 105, 109, 101, 105};
    /**
     * Tried by getDeviceID after phone_imei, in declaration order.
     */
    private static final byte[] com_nokia_IMEI = new byte[]{0, 14, 99, 111, 109, 46, 110, 111, 107, 105, 97, 46, 73, 77, 69, 73};
    private static final byte[] com_sonyericsson_imei = new byte[]{0, 21, 99, 111, 109, 46, 115, 111, 110, 121, 101, 114, 105, 99, 115, 115, 111, 110, 46, 105, 109, 101, 105};
    private static final byte[] IMEI = new byte[]{0, 4, 73, 77, 69, 73};
    private static final byte[] com_motorola_IMEI = new byte[]{0, 17, 99, 111, 109, 46, 109, 111, 116, 111, 114, 111, 108, 97, 46, 73, 77, 69, 73};
    private static final byte[] com_samsung_imei = new byte[]{0, 16, 99, 111, 109, 46, 115, 97, 109, 115, 117, 110, 103, 46, 105, 109, 101, 105};
    /**
     * Insertion-ordered set, so listeners are called in registration order and registering the
     * same one twice has no effect.
     */
    private static final Set<ActivityResultListener> activityResultListeners = new LinkedHashSet<ActivityResultListener>();
    /**
     * Action code of this instance; run() sets it to -1 in a finally block even when the action
     * throws, which is what ends the polling loops in doAction and in case 0 of run().
     */
    private int action = -1;
    /**
     * Parameters of the action: a String array of title, text, positive and negative labels for a
     * dialog, or an Object array of text and duration flag for a toast.
     */
    private Object input_data = null;
    private Object output_data = null;

    /**
     * Blocks the calling thread until a dialog button is clicked, polling every 30 ms, and returns
     * whether it was the positive button. It must not be called on the UI thread: the click that
     * clears currentDialog is delivered there, so the loop would never end. With the back key
     * swallowed and the dialog not cancelable, a dialog with neither button label ends the wait
     * only through hideDialog from another thread.
     */
    public static final boolean showModalDialog(String title, String text, String positive, String negative) {
        Utils.showDialog(title, text, positive, negative);
        while (currentDialog != null) {
            SystemClock.sleep(30);
        }
        return currentDialogResultPositive;
    }

    /**
     * Replaces any visible dialog and returns once the show action has run, without waiting for a
     * click; a null title, text or label leaves that part out.
     */
    public static final void showDialog(String title, String text, String positive, String negative) {
        if (currentDialog != null) {
            Utils.hideDialog();
        }
        Utils.doAction(0, new String[]{title, text, positive, negative}, true);
    }

    /**
     * Does nothing if no dialog is shown; otherwise waits for the dismiss action and then until
     * currentDialog is null.
     */
    public static final void hideDialog() {
        if (currentDialog != null) {
            Utils.doAction(1, null, true);
            while (currentDialog != null) {
                SystemClock.sleep(30);
            }
        }
    }

    public static final void showToast(String text, boolean longDuration) {
        // Uses startAction rather than doAction, so the call returns before the toast is shown;
        // the flag becomes 1 or 0, the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
        Utils.startAction(2, new Object[]{text, new Integer(longDuration ? 1 : 0)}, true);
    }

    /**
     * Posts a new instance to the UI thread through the activity held by AppCtrl.context, or
     * starts it on a fresh thread, then yields so the other thread may begin; the returned
     * instance lets the caller poll its action field.
     */
    private static final Utils startAction(int act, Object params, boolean onUiThread) {
        Utils utils = new Utils(act, params);
        if (onUiThread) {
            AppCtrl.context.runOnUiThread(utils);
        } else {
            new Thread(utils).start();
        }
        Thread.yield();
        return utils;
    }

    // Starts the action and waits until run() has reset it to ACT_NONE
    private static final Utils doAction(int act, Object params, boolean onUiThread) {
        Utils utils = Utils.startAction(act, params, onUiThread);
        // Called on the UI thread, runOnUiThread runs the action at once, so the loop ends
        // immediately; from another thread the wait lasts until the UI thread gets to it.
        while (utils.action != -1) {
            SystemClock.sleep(30);
        }
        return utils;
    }

    private Utils(int act, Object data) {
        this.action = act;
        this.input_data = data;
    }

    /**
     * Any code other than 0, 1 and 2 does nothing but reset the action.
     */
    @Override
    public void run() {
        try {
            switch (this.action) {
                case 0: {
                    try {
                        // The hide instance is run inline, so its action is already -1 when the
                        // wait loop checks it and the loop does not spin.
                        if (currentDialog != null) {
                            Utils utils = new Utils(1, null);
                            utils.run();
                            while (utils.action != -1) {
                                SystemClock.sleep(30);
                            }
                        }
                        String[] params = (String[])this.input_data;
                        String title = params[0];
                        String text = params[1];
                        String positive = params[2];
                        String negative = params[3];
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
                        builder.setOnKeyListener(currentDialogListener);
                        if (title != null) {
                            builder.setTitle(title);
                        }
                        if (text != null) {
                            // Html.fromHtml parses the message as HTML markup, so literal markup
                            // characters in it must be escaped by the caller.
                            builder.setMessage(Html.fromHtml(text));
                        }
                        if (positive != null) {
                            builder.setPositiveButton(positive, currentDialogListener);
                        }
                        if (negative != null) {
                            builder.setNegativeButton(negative, currentDialogListener);
                        }
                        Dialog dialog = builder.create();
                        // Not cancelable, so back and outside touches cannot close it; with the
                        // key listener swallowing keys, only the buttons or a hide action end it.
                        dialog.setCancelable(false);
                        dialog.show();
                        // Assigned only after show() succeeds; if building or showing throws, the
                        // error is only printed and currentDialog is not set to the new dialog.
                        currentDialog = dialog;
                    }
                    catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    try {
                        // With no dialog showing, dismiss() throws a NullPointerException that is
                        // caught and printed; the 50 ms pause runs before the field is cleared, so
                        // waiting callers resume only after it.
                        currentDialog.dismiss();
                        SystemClock.sleep(50);
                        currentDialog = null;
                    }
                    catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    Object[] params = (Object[])this.input_data;
                    Toast.makeText(AppCtrl.context, (String)params[0], ((Integer)params[1]).intValue()).show();
                    break;
                }
            }
        }
        finally {
            this.action = -1;
        }
    }

    /**
     * Returns AM_KEY when it is non-null, else decodes the embedded length-prefixed bytes via
     * Font.UTFBytes2String on each call.
     */
    public static final String getAM_BASE64_PUBLIC_KEY() {
        String key = AM_KEY != null ? AM_KEY : Font.UTFBytes2String(AM_BASE64_PUBLIC_KEY, true);
        return key;
    }

	/**
	 * Prints only when MidletAppConfig.DEBUG is true, prefixing the message with "!!! " and, for
	 * errors, with "ERROR: " before that.
	 */
	public static final void debug_print(String message, boolean error) {
		if (MidletAppConfig.DEBUG) {
			System.out.println(new StringBuilder().append(error ? "ERROR: " : "").append("!!! ").append(message).toString());
		}
	}

	/**
	 * Same as the two-argument form, followed by a tab-indented line with the object's string
	 * form.
	 */
	public static final void debug_print(String message, boolean error, Object object) {
		if (MidletAppConfig.DEBUG) {
			Utils.debug_print(message, error);
			System.out.println(new StringBuilder().append("\tdebug object: ").append(object).toString());
		}
	}

    /**
     * Wraps text into lines no wider than width as measured by font.stringWidth, breaking at
     * spaces and always at newlines; those separators do not appear in the returned lines. Width
     * <= 0 gives an empty Vector, and any exception, such as from a null text, ends the loop and
     * returns the lines gathered so far. A null breakChars is replaced by a default set of six
     * characters.
     */
    public static final Vector splitText(String text, Font font, int width, char[] breakChars) {
        if (breakChars == null) {
            breakChars = new char[]{46, 45, 44, 64, 47, 58};
        }
        Vector lines = new Vector();
        if (width <= 0) {
            return lines;
        }
        // End index, exclusive, of the last accepted text; the character there is the separator
        // skipped when the next line starts at lineEnd + 1.
        int lineEnd = -1;
        int lineCount = 0;
        boolean breakWord = false;
        try {
            do {
                int lineStart;
                if (!breakWord) {
                    lineStart = lineEnd + 1;
                } else {
                    // continue right at the cut inside the over-long word
                    breakWord = false;
                    lineStart = lineEnd;
                    // Lowering lineEnd below lineStart makes the word search start at lineStart
                    // and marks that no word has been accepted yet on this line.
                    --lineEnd;
                }
                int newlinePos;
                // Extends the line one word at a time, a word ending at the next space or newline,
                // whichever comes first, until the line reaches a newline or the end of text.
                do {
                    int spacePos = text.indexOf(" ", lineEnd + 1);
                    int wordEnd = -1 == spacePos ? text.length() : spacePos;
                    newlinePos = text.indexOf("\n", lineEnd + 1);
                    if (newlinePos == -1) {
                        newlinePos = text.length();
                    }
                    if (newlinePos < wordEnd) {
                        wordEnd = newlinePos;
                    }
                    // When the text up to the next word end is too wide, the line ends at the
                    // previous word; if no word has been accepted yet, lineEnd is below lineStart
                    // and this word alone is too wide.
                    if (font.stringWidth(text.substring(lineStart, wordEnd)) > width) {
                        if (lineEnd < lineStart) {
                            // a single word is wider than the line: cut it, preferably after a break char
                            int count;
                            // Counts characters until the prefix is no longer narrower than width;
                            // with every character 1 unit wide and width 5, count stops at 5, so
                            // count - 1 = 4 characters fit.
                            for (count = 0; lineStart + count < text.length() && font.stringWidth(text.substring(lineStart, lineStart + count)) < width; ++count) {
                            }
                            // At least one character per piece, so the outer loop always advances
                            // even when a single character is wider than the line.
                            count = Math.max(count, 2);
                            String head = text.substring(lineStart, lineStart + (count - 1));
                            int pos = count - 1;
                            // Scans the fitted head from its end for a break character; if the
                            // second of four fitted characters is one, count becomes 3 and the
                            // piece is the first two characters, ending with that break character.
                            // Without any, the piece keeps all count - 1 characters.
                            while (pos > 0) {
                                for (int i = 0; i < breakChars.length; ++i) {
                                    if (head.charAt(pos - 1) != breakChars[i]) continue;
                                    count = pos + 1;
                                    pos = 0;
                                    break;
                                }
                                --pos;
                            }
                            lineEnd = lineStart + (count - 1);
                            // Makes the next pass start exactly at lineEnd, since no separator
                            // character was consumed at the cut.
                            breakWord = true;
                        }
                        break;
                    }
                    lineEnd = wordEnd;
                } while (lineEnd != newlinePos && lineEnd != text.length());
                if (lines != null) {
                    lines.addElement(text.substring(lineStart, lineEnd));
                }
                ++lineCount;
            } while (lineEnd < text.length());
        }
        catch (Exception exception) {
            // empty catch block
        }
        return lines;
    }

    /**
     * Requests a collection, then pauses 5 ms.
     */
    public static final void gc() {
        System.gc();
        Utils.sleep(5);
    }

    /**
     * An interruption just ends the sleep early; no exception reaches the caller.
     */
    public static final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }
	/**
	 * Encodes with DataOutputStream.writeUTF, which writes a 2-byte big-endian length followed by
	 * modified UTF-8 bytes; with preSize the prefix is kept, otherwise it is stripped. For example
	 * three encoded bytes give five bytes starting {0, 3} or just the three. A null src is encoded
	 * as the empty string, giving {0, 0} or an empty array.
	 */
	public static byte[] string2UtfBytes(String src, boolean preSize) {
		byte[] result;
		if (src == null) {
			src = "";
		}
		byte[] data = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeUTF(src);
			data = byteArrayOutputStream.toByteArray();
			dataOutputStream.close();
			byteArrayOutputStream.close();
		}
		catch (IOException iOException) {
			// empty catch block
		}
		result = preSize ? data : new byte[data.length - 2];
		if (!preSize) {
			System.arraycopy(data, 2, result, 0, result.length);
		}
		return result;
	}

	/**
	 * Inverse of string2UtfBytes: when preSize is false, a 2-byte big-endian length equal to
	 * src.length is prepended so DataInputStream.readUTF can read it. A null src gives the empty
	 * string; malformed input makes readUTF throw, and the method then prints the error and
	 * returns null.
	 */
	public static String utfBytes2String(byte[] src, boolean preSize) {
		String string;
		if (src == null) {
			string = "";
		} else {
			if (!preSize) {
				int size = src.length;
				byte[] sized = new byte[src.length + 2];
				sized[0] = (byte)(255 & size >> 8);
				sized[1] = (byte)(size & 255);
				System.arraycopy(src, 0, sized, 2, src.length);
				src = sized;
			}
			string = null;
			try {
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(src));
				string = dataInputStream.readUTF();
			}
			catch (IOException iOException) {
				iOException.printStackTrace();
			}
		}
		return string;
	}

    /**
     * Same as the four-argument form with no extra headers.
     */
    public static final byte[] httpRequest(String url, String method, byte[] data) throws Exception {
        return Utils.httpRequest(url, method, data, null);
    }

    /**
     * Runs httpRequestProc on a new thread and waits at most 25 seconds through
     * CommonResultListener; a null result from waitResult is reported as an IOException with
     * message "timeout". The worker posts a two-element array of response and exception:
     * Exceptions are rethrown here unchanged, other Throwables arrive wrapped in an Exception
     * carrying only their text. A non-200 status gives a null response, not an exception.
     */
    public static final byte[] httpRequest(final String url, final String method, final byte[] data, final String[][] headers) throws Exception {
        final CommonResultListener commonResultListener = new CommonResultListener();
        new Thread(new Runnable(){

            @Override
            public void run() {
                byte[] response = null;
                Exception exception = null;
                try {
                    response = Utils.httpRequestProc(url, method, data, headers);
                }
                catch (Exception e) {
                    exception = e;
                }
                catch (Throwable throwable) {
                    if (MidletAppConfig.DEBUG) {
                        Utils.debug_print(new StringBuilder().append("httpRequest(").append(url).append(", ").append(method).append(", ").append(data).append(") error:").toString(), true, throwable);
                    } else {
                        throwable.printStackTrace();
                    }
                    exception = new Exception(new StringBuilder().append("").append(throwable).toString());
                }
                commonResultListener.onResult(new Object[]{response, exception});
            }
        }).start();
        Object object = commonResultListener.waitResult((long)25000);
        if (object == null) {
            throw new IOException("timeout");
        }
        Object[] results = (Object[])object;
        byte[] response = (byte[])results[0];
        Exception exception = (Exception)results[1];
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * Performs the request on the calling thread and returns the body only for status 200, else
     * null; the stream and the connection are closed in the finally block whether the read
     * succeeds or not.
     */
    private static final byte[] httpRequestProc(String url, String method, byte[] data, String[][] headers) throws Exception {
        if (MidletAppConfig.DEBUG) {
            Utils.debug_print(new StringBuilder().append("httpRequest(").append(url).append(", ").append(method).append(", ").append(data).append(")").toString(), false);
        }
        byte[] response = null;
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        try {
            // in debug builds "res://" URLs are read from bundled resources
            if (!MidletAppConfig.DEBUG || url == null || !url.startsWith("res://")) {
                httpConnection = Utils.httpConnection(url, method, data, headers);
                if (httpConnection.getResponseCode() == 200) {
                    int length = (int)httpConnection.getLength();
                    dataInputStream = httpConnection.openDataInputStream();
                    // A negative length means no content length was given, so the body is copied
                    // byte by byte until end of stream; otherwise exactly length bytes are read,
                    // and readFully throws if the stream ends early.
                    if (length < 0) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        int c;
                        while ((c = dataInputStream.read()) >= 0) {
                            dataOutputStream.write(c);
                        }
                        response = byteArrayOutputStream.toByteArray();
                    } else if (length >= 0) {
                        response = new byte[length];
                        dataInputStream.readFully(response);
                    }
                }
            } else {
                // The path after the prefix is opened with AppCtrl.getResourceAsStream and read to
                // its end.
                DataInputStreamEx dataInputStreamEx = new DataInputStreamEx(AppCtrl.getResourceAsStream(url.substring("res://".length())));
                dataInputStream = dataInputStreamEx;
                response = dataInputStreamEx.readStreamToEnd();
            }
        }
        catch (Exception exception) {
            if (MidletAppConfig.DEBUG) {
                Utils.debug_print(new StringBuilder().append("   httpRequest").toString(), true, exception);
            }
            throw exception;
        }
        finally {
            Utils.closeInputStream(dataInputStream);
            Utils.closeConnection(httpConnection);
        }
        if (MidletAppConfig.DEBUG) {
            Utils.debug_print(new StringBuilder().append("   httpRequest return:").append(response).toString(), false);
        }
        return response;
    }

    /**
     * Same as the four-argument form with no extra headers.
     */
    public static final HttpConnection httpConnection(String url, String method, byte[] data) throws Exception {
        return Utils.httpConnection(url, method, data, null);
    }

    /**
     * Opens the connection, sets the method and headers, and writes the body if any; the caller
     * owns the returned connection and must close it, as httpRequestProc does. POST requests get a
     * form-urlencoded content type and every request sends a Connection: close header. Headers are
     * set before the body is written.
     */
    public static final HttpConnection httpConnection(String url, String method, byte[] data, String[][] headers) throws Exception {
        HttpConnection httpConnection;
        if (MidletAppConfig.DEBUG) {
            Utils.debug_print(new StringBuilder().append("httpConnection(").append(url).append(", ").append(method).append(", ").append(data).append(")").toString(), false);
        }
        httpConnection = null;
        try {
            httpConnection = (HttpConnection)Utils.openConnection(url, 3);
            httpConnection.setRequestMethod(method);
            if ("POST".equals(method)) {
                httpConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            }
            httpConnection.setRequestProperty("Connection", "close");
            if (headers != null && headers.length > 0) {
                for (int i = 0; i < headers.length; ++i) {
                    String[] header = headers[i];
                    // Skips entries that are null, do not hold exactly a name and a value, or have
                    // a blank name.
                    if (header == null || header.length != 2 || header[0] == null || header[0].trim().length() <= 0) continue;
                    httpConnection.setRequestProperty(header[0], header[1]);
                }
            }
            if (data != null) {
                DataOutputStream dataOutputStream = httpConnection.openDataOutputStream();
                dataOutputStream.write(data);
                dataOutputStream.close();
            }
        }
        catch (Exception exception) {
            if (MidletAppConfig.DEBUG) {
                Utils.debug_print("httpConnection", false, exception);
            }
            // On any failure the partly set-up connection is closed before the exception is
            // rethrown.
            Utils.closeConnection(httpConnection);
            throw exception;
        }
        HttpConnection result = httpConnection;
        if (MidletAppConfig.DEBUG) {
            Utils.debug_print(new StringBuilder().append("   httpConnection return:").append(result).toString(), false);
        }
        return result;
    }

    /**
     * Null-tolerant; errors on close are ignored.
     */
    public static final void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Delegates to Http.openConnection with the given name and mode.
     */
    public static final Connection openConnection(String name, int mode) throws IOException {
        return Http.openConnection(name, mode);
    }

    /**
     * Returns a mutable copy of an immutable image by drawing its bitmap onto a new bitmap of the
     * same size and config; null or already mutable images are returned as they are. If copying
     * fails, the error is printed and null is returned.
     */
    public static final Image convertImageToMutable(Image image) {
        Image result;
        if (image != null && !image.isMutable()) {
            Image mutableImage = null;
            try {
                Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.bitmap.getConfig());
                android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                canvas.drawBitmap(image.bitmap, 0.0f, 0.0f, new Paint());
                mutableImage = Utils.createImage(bitmap);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            result = mutableImage;
        } else {
            result = image;
        }
        return result;
    }

    /**
     * Picks ImageOGL when MidletAppConfig.ENABLE_OPENGL is set, else Image; in both cases the
     * bitmap is assigned before init() is called.
     */
    public static Image createImage(Bitmap bitmap) {
        Image image;
        if (MidletAppConfig.ENABLE_OPENGL) {
            image = new ImageOGL();
            ((ImageOGL)image).bitmap = bitmap;
            image.init();
        } else {
            image = new Image();
            image.bitmap = bitmap;
            image.init();
        }
        return image;
    }

    /**
     * Resets matrix, then mirrors horizontally about (refX, refY) for codes 1, 2, 4 and 7 and
     * rotates about the same point: 90 degrees for 5 and 7, 180 for 1 and 3, 270 for 4 and 6;
     * other codes give the identity. preScale puts the mirror before the rotation added by
     * postRotate, so for code 7 a point is first flipped, then turned 90 degrees.
     */
    public static final void fillTransformMatrix(Matrix matrix, int transform, int refX, int refY) {
        matrix.reset();
        if (transform != 0) {
            if (transform == 2 || transform == 7 || transform == 1 || transform == 4) {
                matrix.preScale(-1.0f, 1.0f, refX, refY);
            }
            if (transform == 5 || transform == 7) {
                matrix.postRotate(90.0f, refX, refY);
            } else if (transform == 3 || transform == 1) {
                matrix.postRotate(180.0f, refX, refY);
            } else if (transform == 6 || transform == 4) {
                matrix.postRotate(270.0f, refX, refY);
            }
        }
    }

    /**
     * Fresh Matrix filled by fillTransformMatrix.
     */
    public static final Matrix getTransformMatrix(int transform, int refX, int refY) {
        Matrix matrix = new Matrix();
        Utils.fillTransformMatrix(matrix, transform, refX, refY);
        return matrix;
    }

    /**
     * Allocates size * 4 bytes, four per int, in native byte order and views them as ints; a
     * negative or overflowing product makes allocateDirect throw.
     */
    public static final IntBuffer createDirectIntBuffer(int size) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.asIntBuffer();
    }

    /**
     * Deletes the named store, ignoring every error, including a missing store.
     */
    public static final void deleteData(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Keeps data as record 1 of the named store, creating the store if needed: record 1 is
     * overwritten if the store has any record, else added. Returns false on any failure; null data
     * is reported as saved without touching the store. The store is closed in either case.
     */
    public static final boolean saveData(String name, byte[] data) {
        boolean saved = false;
        if (data != null) {
            RecordStore recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore(name, true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.setRecord(1, data, 0, data.length);
                } else {
                    recordStore.addRecord(data, 0, data.length);
                }
                saved = true;
            }
            catch (Exception exception) {
                // empty catch block
            }
            Utils.closeRecordStore(recordStore);
        } else {
            saved = true;
        }
        return saved;
    }

    /**
     * Reads record 1 of an existing store into a DataInputStreamEx over the returned byte array,
     * so the store can be closed before returning; null when the store does not exist or reading
     * fails.
     */
    public static final DataInputStreamEx loadData(String name) {
        DataInputStreamEx dataInputStreamEx = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, false);
            dataInputStreamEx = new DataInputStreamEx(new ByteArrayInputStream(recordStore.getRecord(1)));
        }
        catch (Exception exception) {
            // empty catch block
        }
        Utils.closeRecordStore(recordStore);
        return dataInputStreamEx;
    }

    /**
     * Null-tolerant close that ignores errors.
     */
    public static final void closeRecordStore(RecordStore recordStore) {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    /**
     * Null-tolerant close that ignores errors.
     */
    public static final void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    /**
     * Null-tolerant close that ignores errors.
     */
    public static final void closeOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    /**
     * Writes each byte XORed with the low 8 bits of xorParam as two HEXES characters, high nibble
     * first, so the output is twice as long as raw; null gives null. hexToBytes with the same
     * xorParam reverses it.
     */
    public static String bytesToHex(byte[] raw, int xorParam) {
        String string;
        if (raw == null) {
            string = null;
        } else {
            StringBuffer stringBuffer = new StringBuffer(raw.length * 2);
            for (int i = 0; i < raw.length; ++i) {
                byte value = (byte)(raw[i] ^ xorParam);
                stringBuffer.append(HEXES.charAt((value & 240) >> 4)).append(HEXES.charAt(value & 15));
            }
            string = stringBuffer.toString();
        }
        return string;
    }

    /**
     * Parses character pairs into bytes, XORing each with xorParam; with withLength a 2-byte
     * big-endian count of hex.length() / 2 goes in front, the layout utfBytes2String reads with
     * preSize true. For example "0A0B" with withLength and xorParam 0 gives {0, 2, 10, 11}. The
     * hex length must be even: with an odd length the last charAt(i + 1) throws.
     */
    public static byte[] hexToBytes(String hex, int xorParam, boolean withLength) {
        int length = hex.length() >> 1;
        byte[] result = new byte[length + (withLength ? 2 : 0)];
        if (withLength) {
            result[0] = (byte)((65280 & length) >> 8);
            result[1] = (byte)(length & 255);
        }
        int index = withLength ? 2 : 0;
        for (int i = 0; i < hex.length(); i += 2) {
            int high = Utils.getHexValue(hex.charAt(i)) << 4;
            int low = Utils.getHexValue(hex.charAt(i + 1));
            result[index] = (byte)((high & 240 | low & 15) ^ xorParam);
            ++index;
        }
        return result;
    }

    /**
     * Maps ASCII digits to 0 to 9 and letters of either case to 10 and up, 'A' and 'a' giving 10
     * and 'Z' giving 35; any other code gives 0. hexToBytes masks the results to 4 bits.
     */
    public static int getHexValue(int code) {
        return code >= 48 && code <= 57 ? code - 48 : (code >= 65 && code <= 90 ? code - 65 + 10 : (code >= 97 && code <= 122 ? code - 97 + 10 : 0));
    }

    /**
     * Returns def when str is null or not a valid decimal int.
     */
    public static final int str2int(String str, int def) {
        int value = def;
        try {
            value = Integer.parseInt(str);
        }
        catch (Exception exception) {
            // empty catch block
        }
        return value;
    }

    /**
     * Replaces every occurrence of find, scanning on from the end of each inserted replacement so
     * text inside a replacement is not matched again. Example: "aXbX" with "X" to "YY": the hit at
     * 1 gives "aYYbX" and from = 3, the hit at 4 gives "aYYbYY" and from = 6 ends the loop. Null
     * src gives null, null find returns src unchanged, null replace removes matches.
     */
    public static String stringReplace(String src, String find, String replace) {
        String result;
        if (src == null) {
            result = null;
        } else {
            result = src;
            if (find != null) {
                if (replace == null) {
                    replace = "";
                }
                int from = 0;
                try {
                    do {
                        if (from >= result.length()) break;
                        int pos = result.indexOf(find, from);
                        if (pos < 0) break;
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(result.substring(0, pos)).append(replace);
                        stringBuffer.append(result.substring(pos + find.length()));
                        result = stringBuffer.toString();
                        from = pos + replace.length();
                    } while (true);
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
        }
        return result;
    }

    /**
     * Applies the pairs in order, each to the result of the previous, so a later pair can change
     * text inserted by an earlier one; replace needs at least as many entries as find.
     */
    public static String stringReplace(String src, String[] find, String[] replace) {
        String result = src;
        for (int i = 0; i < find.length; ++i) {
            result = Utils.stringReplace(result, find[i], replace[i]);
        }
        return result;
    }

    public static final void track(String what) {
        Utils.track(what, null);
    }

    /**
     * Splits params at commas with splitString and forwards the name and parts to
     * AppCtrl.appcontrol.analit.track; null params are forwarded as null.
     */
    public static final void track(String what, String params) {
        if (MidletAppConfig.DEBUG) {
            Utils.debug_print(new StringBuilder().append("Utils.track('").append(what).append("', '").append(params).append("') enabled: ").toString(), false);
        }
        String[] paramsArray = null;
        if (params != null) {
            try {
                paramsArray = Utils.splitString(params, ',');
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
        AppCtrl.appcontrol.analit.track(what, paramsArray);
    }

    /**
     * Returns one more piece than there are delimiters, keeping empty pieces: "a,,b" gives {"a",
     * "", "b"} and "" gives {""}. Pieces are cut from the end with lastIndexOf, shortening str
     * each step.
     */
    public static final String[] splitString(String str, char delimiter) {
        int count = 1;
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) != delimiter) continue;
            ++count;
        }
        String[] values = new String[count];
        while (--count > 0) {
            values[count] = str.substring(str.lastIndexOf(delimiter) + 1);
            str = str.substring(0, str.lastIndexOf(delimiter));
        }
        values[0] = str;
        return values;
    }

    /**
     * Tries the six property-name constants in declaration order, stopping at the first value
     * whose trimmed length is at least 2; the result is trimmed, and anything shorter than 2
     * characters becomes null.
     */
    public static String getDeviceID() {
        String id = null;
        try {
			id = System.getProperty( Utils.utfBytes2String(phone_imei, true) );
			if ((id == null || id.trim().length() < 2)) {
				id = System.getProperty( Utils.utfBytes2String(com_nokia_IMEI, true) );
			}
			if ((id == null || id.trim().length() < 2)) {
				id = System.getProperty(Utils.utfBytes2String(com_sonyericsson_imei, true));
			}
			if ((id == null || id.trim().length() < 2)) {
				id = System.getProperty(Utils.utfBytes2String(IMEI, true));
			}
			if ((id == null || id.trim().length() < 2)) {
				id = System.getProperty(Utils.utfBytes2String(com_motorola_IMEI, true));
			}
			if ((id == null || id.trim().length() < 2)) {
				id = System.getProperty(Utils.utfBytes2String(com_samsung_imei, true));
			}
        }
        catch (Exception exception) {
            if (MidletAppConfig.DEBUG) {
                Utils.debug_print("getDeviceID error", true);
            }
        }
        if (id != null && (id = id.trim()).length() < 2) {
            id = null;
        }
        if (MidletAppConfig.DEBUG) {
            Utils.debug_print(new StringBuilder().append("getDeviceID(): ").append(id).toString(), false);
        }
        return id;
    }

    /**
     * Asks the telephony service for the device id, falling back to Build.MODEL when that call
     * throws and the model is non-empty, else keeping "9"; all non-word characters are then
     * removed. If getDeviceId returns null, the removal step fails silently and null is returned.
     */
    public static final String getDeviceUniqueString() {
        String result = "9";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)AppCtrl.context.getSystemService("phone");
            result = telephonyManager.getDeviceId();
        }
        catch (Exception exception) {
            if (Build.MODEL != null && Build.MODEL.length() > 0) {
                result = Build.MODEL;
            }
        }
        try {
            result = result.replaceAll("\\W", "");
        }
        catch (Exception exception) {
            // empty catch block
        }
        return result;
    }

    /**
     * Manufacturer and model joined by a space.
     */
    public static final String getDeviceName() {
        String name = null;
        try {
            name = new StringBuilder().append(Build.MANUFACTURER).append(" ").append(Build.MODEL).toString();
        }
        catch (Exception exception) {
            // empty catch block
        }
        return name;
    }

    /**
     * True only when the package manager reports the permission granted, status 0, for this app's
     * package; any error gives false.
     */
    public static final boolean checkPermission(String permission) {
        boolean granted = false;
        try {
            int status = AppCtrl.context.getPackageManager().checkPermission(permission, AppCtrl.context.getPackageName());
            granted = status == 0;
        }
        catch (Exception exception) {
            // empty catch block
        }
        return granted;
    }

    /**
     * toNullUTF and fromNullUTF map null to the NULL_UTF text and back; a real string equal to
     * that text also comes back as null.
     */
    public static final String fromNullUTF(String str) {
        return "_nullUTFnull_".equals(str) ? null : str;
    }

    public static final String toNullUTF(String str) {
        return str == null ? "_nullUTFnull_" : str;
    }

    /**
     * Percent-encodes s: ASCII letters, digits and nine listed marks pass through, other chars
     * become their UTF-8 bytes, each written as a hexTable entry. Example: char 233 is at most
     * 2047, so it becomes hexTable[0xC0 | 3] = hexTable[0xC3] then hexTable[0x80 | 41] =
     * hexTable[0xA9]. Null gives null.
     */
    public static final String urlEncode(String s) {
        String encoded;
        if (s == null) {
            encoded = null;
        } else {
            String[] hexTable = Utils.generateHexTable();
            StringBuffer stringBuffer = new StringBuffer();
            int length = s.length();
            for (int i = 0; i < length; ++i) {
                int c = s.charAt(i);
                if (65 <= c && c <= 90) {
                    stringBuffer.append((char)c);
                    continue;
                }
                if (97 <= c && c <= 122) {
                    stringBuffer.append((char)c);
                    continue;
                }
                if (48 <= c && c <= 57) {
                    stringBuffer.append((char)c);
                    continue;
                }
                if (c == 45 || c == 95 || c == 46 || c == 33 || c == 126 || c == 42 || c == 39 || c == 40 || c == 41) {
                    stringBuffer.append((char)c);
                    continue;
                }
                // other characters are percent-encoded as UTF-8
                if (c <= 127) {
                    stringBuffer.append(hexTable[c]);
                    continue;
                }
                if (c <= 2047) {
                    stringBuffer.append(hexTable[0xC0 | c >> 6]);
                    stringBuffer.append(hexTable[0x80 | c & 63]);
                    continue;
                }
                stringBuffer.append(hexTable[224 | c >> 12]);
                stringBuffer.append(hexTable[128 | c >> 6 & 63]);
                stringBuffer.append(hexTable[128 | c & 63]);
            }
            encoded = stringBuffer.toString();
        }
        return encoded;
    }

    /**
     * Builds all 256 entries as '%' plus the HEXES characters for the high and low nibble; rebuilt
     * on every urlEncode call.
     */
    private static String[] generateHexTable() {
        String[] table = new String[256];
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < table.length; ++i) {
            stringBuffer.setLength(0);
            stringBuffer.append('%');
            stringBuffer.append(HEXES.charAt((i & 240) >> 4));
            stringBuffer.append(HEXES.charAt(i & 15));
            table[i] = stringBuffer.toString();
        }
        return table;
    }

    public static final void addActivityResultListener(ActivityResultListener activityResultListener) {
        activityResultListeners.add(activityResultListener);
    }

    public static final void removeActivityResultListener(ActivityResultListener activityResultListener) {
        activityResultListeners.remove(activityResultListener);
    }

    /**
     * Calls each registered listener in registration order while holding the set's lock.
     */
    public static final void callActivityResultListeners(int requestCode, int resultCode, Intent data) {
        Set<ActivityResultListener> set = activityResultListeners;
        synchronized (set) {
            for (ActivityResultListener activityResultListener : activityResultListeners) {
                activityResultListener.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
    }

    /**
     * Callback for activity results forwarded through callActivityResultListeners.
     */
    public static interface ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    protected static final class CurrentDialogListener
    implements DialogInterface.OnClickListener,
    DialogInterface.OnKeyListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so any other button records false; clearing
            // currentDialog is what releases showModalDialog and hideDialog.
            currentDialogResultPositive = which == -1;
            currentDialog = null;
        }

        // swallows all keys so the dialog can only be closed by its buttons
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
        }
    }

}
