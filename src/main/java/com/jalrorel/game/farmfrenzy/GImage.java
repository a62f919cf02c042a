/*
 * Wraps a platform Image so nodes can load, create, draw and sample pictures through one type. A
 * class initializer loads a fallback picture that loadFromJar hands back when a named file cannot
 * be read, so one shared instance may stand in for many missing files. Drawing into an image goes
 * through getRenderTarget, and getWriteable supplies a mutable copy when the wrapped image cannot
 * be drawn into.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;

public class GImage {
    private static GImage genericImage;
    protected Image img;

    static {
        genericImage = loadFromJar("no_image");
    }

    public GImage() {
        img = null;
    }

    public static GImage loadFromJar(String imgFilename) {
        GImage result;
        // The name gets a fixed folder prefix here and the .png extension below, so "tree" is read
        // from /yourcraft/images/tree.png.
        String imgFullName = "/yourcraft/images/" + imgFilename;
        try {
            result = new GImage();
            result.img = Image.createImage(imgFullName + ".png");
        } catch (IOException e) {
            YCGameService.self.debug("GImage: \"" + imgFullName + "\" not found");
            // Only IOException falls back, and the caller then receives the shared fallback object
            // rather than a new one.
            result = getGenericImage();
        }
        return result;
    }

    public static GImage create(int width, int height) {
        GImage result = new GImage();
        result.img = Image.createImage(width, height);
        return result;
    }

    public static GImage create(int width, int height, int[] argbPixels) {
        GImage result = new GImage();
        result.img = Image.createRGBImage(argbPixels, width, height, true);
        return result;
    }

    public static GImage getGenericImage() {
        return genericImage;
    }

    /**
     * Draws src at the top-left corner of dst with anchor 0, so dst must be drawable, which
     * getWriteable arranges.
     */
    public static void Copy(GImage dst, GImage src) {
        dst.draw(src, 0, 0, 0);
    }

    public void drawTo(Graphics g, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public void draw(GImage source, int x, int y, int anchor) {
        getRenderTarget().drawImage(source.img, x, y, anchor);
    }

    /**
     * Saves the target's clip, draws through the given clip rectangle, then puts the old clip back
     * so later draws are not cut.
     */
    public void draw(GImage source, int x, int y, int anchor, int clipX, int clipY, int clipWidth, int clipHeight) {
        int oldClipX = getRenderTarget().getClipX();
        int oldClipY = getRenderTarget().getClipY();
        int oldClipWidth = getRenderTarget().getClipWidth();
        int oldClipHeight = getRenderTarget().getClipHeight();
        getRenderTarget().setClip(clipX, clipY, clipWidth, clipHeight);
        getRenderTarget().drawImage(source.img, x, y, anchor);
        getRenderTarget().setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public void drawRegion(Graphics g, int srcX, int srcY, int srcZ, int srcW, int transform, int dstX, int dstY, int anchor) {
        g.drawRegion(this.img, srcX, srcY, srcZ, srcW, transform, dstX, dstY, anchor);
    }

    public int getWidth() {
        return img.getWidth();
    }

    public int getHeight() {
        return img.getHeight();
    }

    /**
     * A width or height of -1 means the full image extent; for example a 16x8 image sampled with
     * (0, 0, -1, -1) gives 128 ARGB values, row after row.
     */
    public int[] getARGB(int x, int y, int width, int height) {
        if (width == -1) {
            width = getWidth();
        }

        if (height == -1) {
            height = getHeight();
        }

        int[] pixels = new int[width * height];
        img.getRGB(pixels, 0, width, x, y, width, height);
        return pixels;
    }

    /**
     * Returns this when already mutable; otherwise a blank image of the same size gets the
     * contents copied in, leaving the original untouched.
     */
    public GImage getWriteable() {
        GImage mutable;
        if (img.isMutable()) {
            mutable = this;
        } else {
            mutable = create(this.getWidth(), this.getHeight());
            Copy(mutable, this);
        }
        return mutable;
    }

    public boolean isMutable() {
        return img.isMutable();
    }

    public Graphics getRenderTarget() {
        return img.getGraphics();
    }
}
