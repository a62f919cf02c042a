/*
 * Adapts a drawing API that uses integer coordinates and anchor flags onto an
 * android.graphics.Canvas, which is either passed in or created over an Image's bitmap. Each
 * drawing method sets the style it needs on the shared paint inherited from the superclass and
 * then draws. When the canvas wraps an Image, each draw sets that image's bUpdated flag. The
 * scratch rect and path fields are reused by every call, so two calls running at once would
 * overwrite each other's geometry.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class GraphicsCanvas extends AndroidExtendedGraphics 
{
	private static final String			DEBUG_TAG				= "CANV_GRAPHX";

	/**
	 * The no-argument constructor leaves this null, and every drawing method dereferences it, so a
	 * canvas must exist before any draw.
	 */
	protected android.graphics.Canvas	canvas					= null;
	/**
	 * Non-null only when drawing into an Image, and used only to mark that image as changed after
	 * each draw.
	 */
	protected Image						image					= null;

	/**
	 * The scratch geometry objects are refilled on each call, which avoids allocating a new object
	 * for every primitive drawn.
	 */
	private RectF						tmpRectF				= new RectF();
	private Rect						tmpRect					= new Rect();
	private Rect						tmpClipRect				= new Rect();
	private Path						tmpPath					= new Path();

	public GraphicsCanvas()
	{
		image = null;
		canvas = null;
	}

	public GraphicsCanvas(android.graphics.Canvas in_canvas)
	{
		image = null;
		canvas = in_canvas;
	}

	public GraphicsCanvas(Image in_image)
	{
		image = in_image;
		canvas = new android.graphics.Canvas(image.bitmap);
	}

	@Override
	public void setClip(int x, int y, int width, int height)
	{
		// Negative sizes clamp to zero, which gives an empty clip instead of an inverted
		// rectangle.
		if (width < 0) width = 0;
		if (height < 0) height = 0;

		// REPLACE discards the previous clip, while clipRect below intersects with it.
		canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	}

	@Override
	public void clipRect(int x, int y, int width, int height)
	{
		if (width < 0) width = 0;
		if (height < 0) height = 0;

		canvas.clipRect(x, y, x + width, y + height, Region.Op.INTERSECT);
	}

	@Override
	public void fillRect(int x, int y, int width, int height)
	{
		// The right and bottom edges are x+width and y+height with no -1, unlike the outline
		// methods.
		tmpRect.set(x, y, x + width, y + height);

		// The paint is shared and the outline methods leave it in STROKE, so the style is set
		// again on every fill.
		paint.setStyle(Paint.Style.FILL);

		canvas.drawRect(tmpRect, paint);

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void translate(int x, int y)
	{
		// The superclass translate runs first, then the Canvas matrix is shifted by the same
		// amount.
		super.translate(x, y);

		canvas.translate(x, y);
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) throws IllegalArgumentException, NullPointerException
	{
		if (img == null) throw new NullPointerException("Image is null");
		
		if (MidletAppConfig.ENABLE_OPENGL)
		{
		}
		
		// Horizontal anchor: 1 = center, 8 = right
		if ((anchor & 1) == 1)
			x -= img.getWidth() >> 1;
		else if ((anchor & 8) == 8)
			x -= img.getWidth();

		// Vertical anchor: 2 = center, 32 = bottom
		if ((anchor & 2) == 2)
			y -= img.getHeight() >> 1;
		else if ((anchor & 32) == 32)
			y -= img.getHeight();

		// With anchor 1|2, a 40x20 image at (100,50) is drawn with its top-left at (80,40); with
		// no center, right or bottom bit, x and y stay the top-left.
		canvas.drawBitmap(img.bitmap, x, y, paint);

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void drawString(String s, int x, int y, int anchor)
	{
		// Horizontal anchoring relies on Paint alignment, so x is not shifted. Vertically,
		// ascent() is negative, so subtracting it moves the baseline down and puts the top of the
		// text at y. descent() is positive, so subtracting it puts the bottom of the text at y.
		// With neither bit set, y is the baseline.
		Paint.Align align = Paint.Align.LEFT;

		if ((anchor & 1) == 1)
			align = Paint.Align.CENTER;
		else if ((anchor & 8) == 8)
			align = Paint.Align.RIGHT;

		// Vertical anchor: 16 = top, 32 = bottom
		if ((anchor & 16) == 16)
			y -= fontCurr.paint.ascent();
		else if ((anchor & 32) == 32) y -= fontCurr.paint.descent();

		// The font has its own Paint, so the current colour and the alignment are copied onto it
		// before every draw.
		fontCurr.paint.setColor(paint.getColor());
		fontCurr.paint.setTextAlign(align);

		canvas.drawText(s, x, y, fontCurr.paint);

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// When both endpoints are equal, the call goes through drawPoint so that one pixel is
		// plotted.
		if (x1 == x2 && y1 == y2)
			canvas.drawPoint(x1, y1, paint);
		else
			canvas.drawLine(x1, y1, x2, y2, paint);

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void drawRect(int x, int y, int width, int height)
	{
		if (width == 1 || height == 1)
		{
			canvas.drawLine(x, y, x + width, y + height, paint);
		}
		else
		{
			paint.setStyle(Paint.Style.STROKE);

			// The outline spans x to x+width-1, so drawRect(10,10,5,5) outlines the corners
			// (10,10) and (14,14).
			tmpRect.set(x, y, x + width - 1, y + height - 1);

			canvas.drawRect(tmpRect, paint);
		}

		if (image != null) image.bUpdated = true;
	}

	@Override
	public int getClipY()
	{
		// Each clip getter reads the Canvas's current clip bounds into the shared tmpClipRect. The
		// bounds are in the canvas's current, translated coordinates.
		canvas.getClipBounds(tmpClipRect);

		return tmpClipRect.top;
	}

	@Override
	public int getClipHeight()
	{
		canvas.getClipBounds(tmpClipRect);

		return tmpClipRect.height();
	}

	@Override
	public int getClipX()
	{
		canvas.getClipBounds(tmpClipRect);

		return tmpClipRect.left;
	}

	@Override
	public int getClipWidth()
	{
		canvas.getClipBounds(tmpClipRect);

		return tmpClipRect.width();
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if (width == 1 || height == 1)
		{
			canvas.drawLine(x, y, x + width, y + height, paint);
		}
		else
		{
			// Uses the same -1 inset as drawRect, so the outline stays inside width by height
			// pixels.
			tmpRectF.set(x, y, x + width - 1, y + height - 1);

			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(tmpRectF, arcWidth, arcHeight, paint);
		}

		if (image != null) image.bUpdated = true;
	}
	
	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (width == 1 || height == 1)
		{
			canvas.drawLine(x, y, x + width, y + height, paint);
		}
		else
		{
			tmpRectF.set(x, y, x + width - 1, y + height - 1);

			paint.setStyle(Paint.Style.STROKE);

			// Canvas.drawArc measures degrees clockwise from 3 o'clock, so negating both angles
			// makes positive values run counterclockwise. For example, start 0 with arc 90 sweeps
			// from 3 o'clock up to 12 o'clock. useCenter false draws only the curve.
			canvas.drawArc(tmpRectF, -startAngle, -arcAngle, false, paint);
		}

		if (image != null) image.bUpdated = true;
	}
	
	@Override
	public void drawChar(char character, int x, int y, int anchor) throws IllegalArgumentException
	{
		// The character is wrapped in a one-element String, so anchoring works exactly as in
		// drawString.
		drawString(new String(new char[] { character }), x, y, anchor);
	}
	
	@Override
	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor)
	{
		// The String constructor throws IndexOutOfBoundsException when offset and length fall
		// outside data.
		drawString(new String(data, offset, length), x, y, anchor);
	}
	
	@Override
	public void drawRegion(
			Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
			throws IllegalArgumentException, NullPointerException
	{
		if (src == null) throw new NullPointerException("src is null");
		if (width < 0) width = 0;
		if (height < 0) height = 0;

		if ((anchor & 1) == 1)
			x_dest -= width >> 1;
		else
		if ((anchor & 8) == 8) x_dest -= width;

		if ((anchor & 2) == 2)
			y_dest -= height >> 1;
		else
		if ((anchor & 32) == 32) y_dest -= height;

		// The inherited matrix is refilled for this transform and bitmap on every call, so
		// anything left from an earlier call is overwritten.
		fillTransformMatrix(mtrxTransformMatrix, transform, src.bitmap);

		// Map the source region through the transform and move it to the destination
		tmpRectF.set(x_src, y_src, x_src + width, y_src + height);

		// mapRect turns tmpRectF into the bounding box of the source region after the transform.
		// postTranslate then moves that box's top-left onto (x_dest, y_dest). For example, a
		// region that maps to (16,0) is shifted by (x_dest-16, y_dest).
		mtrxTransformMatrix.mapRect(tmpRectF);
		mtrxTransformMatrix.postTranslate(x_dest - tmpRectF.left, y_dest - tmpRectF.top);

		// The clip is saved so the intersection below lasts only for this draw. restore() pairs
		// with this save; without the pair, clips from successive calls would keep narrowing.
		canvas.save(android.graphics.Canvas.CLIP_SAVE_FLAG);
		// The whole bitmap goes through the matrix, so this clip is what limits the output to the
		// chosen region.
		canvas.clipRect(x_dest, y_dest, x_dest + tmpRectF.width(), y_dest + tmpRectF.height(), Region.Op.INTERSECT);

		canvas.drawBitmap(src.bitmap, mtrxTransformMatrix, paint);

		canvas.restore();

		if (image != null) image.bUpdated = true;
	}
	
	@Override
	public void drawRegionWithScale(
			Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor, float scaleX, float scaleY)
			throws IllegalArgumentException, NullPointerException
	{
		if (src == null) throw new NullPointerException("src is null");
		if (width < 0) width = 0;
		if (height < 0) height = 0;

		if ((anchor & 1) == 1)
			x_dest -= width >> 1;
		else
		if ((anchor & 8) == 8) x_dest -= width;

		if ((anchor & 2) == 2)
			y_dest -= height >> 1;
		else
		if ((anchor & 32) == 32) y_dest -= height;

		fillTransformMatrix(mtrxTransformMatrix, transform, src.bitmap);

		tmpRectF.set(x_src, y_src, x_src + width, y_src + height);

		mtrxTransformMatrix.mapRect(tmpRectF);
		// The scale is applied after the transform, around the transformed region's top-left
		// corner, so both reach the drawn bitmap.
		mtrxTransformMatrix.postScale(scaleX, scaleY, tmpRectF.left, tmpRectF.top);
		mtrxTransformMatrix.postTranslate(x_dest - tmpRectF.left, y_dest - tmpRectF.top);

		canvas.save(android.graphics.Canvas.CLIP_SAVE_FLAG);
		// The clip extents are multiplied by the scale so they match the scaled region on screen.
		canvas.clipRect(x_dest, y_dest, x_dest + tmpRectF.width() * scaleX, y_dest + tmpRectF.height() * scaleY, Region.Op.INTERSECT);

		canvas.drawBitmap(src.bitmap, mtrxTransformMatrix, paint);

		canvas.restore();

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		// There is no -1 inset here, and useCenter true fills a pie wedge back to the centre.
		tmpRectF.set(x, y, x + width, y + height);

		paint.setStyle(Paint.Style.FILL);

		// The signs of both angles are flipped to turn the caller's angle convention
		// into Canvas.drawArc's.
		canvas.drawArc(tmpRectF, -startAngle, -arcAngle, true, paint);

		if (image != null) image.bUpdated = true;
	}
	
	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		tmpRectF.set(x, y, x + width, y + height);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(tmpRectF, arcWidth, arcHeight, paint);

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		tmpPath.reset();
		tmpPath.moveTo(x1, y1);
		tmpPath.lineTo(x2, y2);
		tmpPath.lineTo(x3, y3);
		// The final lineTo back to the first vertex closes the outline before it is filled.
		tmpPath.lineTo(x1, y1);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(tmpPath, paint);

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void drawARGB(int a, int r, int g, int b) throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		// Floods the whole current clip with this colour, without using the shared paint.
		canvas.drawARGB(a, r, g, b);

		if (image != null) image.bUpdated = true;
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
			throws ArrayIndexOutOfBoundsException, NullPointerException
	{
		// Raw pixels are drawn with no paint. processAlpha false treats them as opaque.
		canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);

		if (image != null) image.bUpdated = true;
	}
}
