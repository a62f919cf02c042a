/*
 * A GImage backed by a YCAnimation frame: animID selects the animation and frame the default
 * frame, and drawing and size calls forward to YCAnimation. load only creates the object and fills
 * these two fields.
 */
package com.jalrorel.game.farmfrenzy;

public class ImageFromAnimation extends GImage {
	
	public int animID;
	public int frame;

	/**
	 * The source region, transform and anchor are ignored; the whole default frame is drawn at the
	 * destination.
	 */
	public void drawRegion(Graphics graphics, int x_src, int y_src, int width,
			int height, int transform, int x_dst, int y_dst, int anchor) {
		YCAnimation.drawFrame(graphics, x_dst, y_dst, animID, frame);
	}

	public void drawTo(Graphics graphics, int x, int y, int anchor, int param) {

		int frameid = param;
		
		// param picks the frame, except that a single-frame animation always uses frame 0.
		if (YCAnimation.getFrameCount(animID) == 1)
		{
			frameid = 0;
		} else if (YCAnimation.getFrameCount(animID) - 1 < frameid)
		{
			// Wraps by the frame count; e.g.
			// 5 frames and param 6 give 6 % 5 = 1.
			frameid = (frameid % YCAnimation.getFrameCount(animID));
		}
	
		YCAnimation.drawFrame(graphics, x, y, animID, frameid);
	}
	
	public void drawTo(Graphics graphics, int x, int y, int anchor) {
		YCAnimation.drawFrame(graphics, x, y, animID, frame);
	}

	/**
	 * The size follows the default frame, not any frame passed to drawTo.
	 */
	public int getWidth() {
		return YCAnimation.getWidth(animID, frame);
	}
	
	public int getHeight() {
		return YCAnimation.getHeight(animID, frame);
	}
	

	public static ImageFromAnimation load(int resIndex, int frame)
	{
        ImageFromAnimation result = null;

        try
        {
        	result = new ImageFromAnimation();
        	result.animID = resIndex;
        	result.frame = frame;
        }
        catch (Exception e)
        {
        	YCGameService.self.debug("GImage::loadFromAnimation: \"" + e.getMessage());
        	result = null;
        }

        return result;
	}
}
