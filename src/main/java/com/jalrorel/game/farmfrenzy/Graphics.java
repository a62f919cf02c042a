/*
 * Holds the state that drawing calls share: a Paint carrying the colour, a translation offset, a
 * Matrix and one static font. Every shape, text and image call is a no-op here. drawChar and
 * drawChars turn their input into a String and go through drawString, so a subclass that overrides
 * drawString draws both. The clip getters all report 0 at this level.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Base of the drawing adapters. It keeps the colour in paint, the translation and the current
 * font; GraphicsCanvas and GraphicsOGL do the drawing, the bodies here are the fallbacks for the
 * calls one of them does not override.
 */
public class Graphics {
	/**
	 * Anchor bits, combined with | as in TOP | HCENTER (17). Each is a different power of two, so
	 * any mix can be read back bit by bit.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/**
	 * Static, so a font set on any Graphics (an image's too) becomes the font of all of them.
	 */
	static Font fontCurr = Font.getDefaultFont();

	/**
	 * One Paint per Graphics; at this level only setColor changes it.
	 */
	protected Paint paint = new Paint();
	protected int iTranslateX = 0;
	protected int iTranslateY = 0;
	protected Matrix mtrxTransformMatrix = new Matrix();

	/**
	 * Fills matrix with the image transform, turning about the bitmap's centre.
	 */
	public static void fillTransformMatrix(Matrix matrix, int transform, Bitmap bitmap) {
		// >> 1 halves each size, so a 31x21 bitmap turns about (15, 10); odd sizes round down.
		Utils.fillTransformMatrix(matrix, transform, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
	}

	// The colour is always opaque; getColor gives back only its RGB part.
	public void setColor(int RGB) {
		// OR-ing in 0xFF000000 forces alpha to 255. setColor(0x123456) stores 0xFF123456, and any
		// alpha bits the caller passed are overwritten.
		paint.setColor(0xFF000000 | RGB);
	}

	public void setColor(int red, int green, int blue) {
		// Each part is masked to 8 bits before shifting, so setColor(300, 0, 0) keeps 300 & 0xFF =
		// 44 as red instead of spilling into the alpha byte.
		setColor(((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
	}

	public int getColor() {
		// The mask drops the alpha byte that setColor forced to 255.
		return paint.getColor() & 0xFFFFFF;
	}

	public void setFont(Font font) {
		// null falls back to the default font, so fontCurr is never left null by this method.
		fontCurr = (font != null) ? font : Font.getDefaultFont();
	}

	public void translate(int x, int y) {
		// Offsets accumulate: translate(5, 0) twice gives 10. Nothing here resets them, so a shift
		// is undone with translate(-x, -y).
		iTranslateX += x;
		iTranslateY += y;
	}

	public void setClip(int x, int y, int width, int height) {
	}

	public void clipRect(int x, int y, int width, int height) {
	}

	/**
	 * With no clip kept at this level, reading the clip back gives 0 for x, y, width and height
	 * unless a subclass overrides these getters.
	 */
	public int getClipX() {
		return 0;
	}

	public int getClipY() {
		return 0;
	}

	public int getClipWidth() {
		return 0;
	}

	public int getClipHeight() {
		return 0;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public void drawRect(int x, int y, int width, int height) {
	}

	public void fillRect(int x, int y, int width, int height) {
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
	}

	public void drawString(String str, int x, int y, int anchor) {
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		// new String(data, offset, length) throws IndexOutOfBoundsException for a range outside
		// data, before drawString is reached.
		drawString(new String(data, offset, length), x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
	}

	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
	}

	public void drawRegionWithScale(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor, float scaleX, float scaleY) {
	}

	public void drawImageTR(Image img, int xT, int yT, int wT, int hT, int xS, int yS, int cnt, int[] arr) {
	}

	public void drawImageFade() {
	}

	public void drawARGB(int a, int r, int g, int b) {
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
	}
}
