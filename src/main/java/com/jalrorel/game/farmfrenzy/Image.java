/*
 * Wraps an Android Bitmap as a game image, with static factories that build one from a size,
 * another image, a resource name, a file path, bytes, a stream, a pixel array or a transformed
 * region. Each factory picks ImageOGL or this class from MidletAppConfig.ENABLE_OPENGL, assigns
 * bitmap, then calls init(), which flags the image updated and creates a GraphicsCanvas only when
 * the bitmap is mutable. Name- and path-based loaders may redraw the decoded bitmap into another
 * config through convertBitmap, and they record the name so reloadBitmap can decode it again.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// Simple root class for use on android and as base for OpenGL class
//
public class Image
{
	private static final String DEBUG_TAG = "ROOT_IMAGE";

	protected String filename = null;
	protected Bitmap bitmap = null;

    protected Graphics graphics = null;
    /**
     * Set true by init and by a successful reload whenever the bitmap is replaced; nothing in this
     * class clears it.
     */
    protected boolean bUpdated = false;
    /**
     * Shared scratch matrix, refilled by Graphics.fillTransformMatrix on every region copy before
     * it is used.
     */
    private static Matrix mtrxTransformMatrix = new Matrix();

    public static final boolean CREATE_IMAGE_ALPHA_1 = true;
    public static final boolean CREATE_IMAGE_ALPHA_2 = true;
    public static final boolean CREATE_IMAGE_ALPHA_3 = true;
    public static final boolean CREATE_IMAGE_ALPHA_4 = true;
    public static final boolean CREATE_IMAGE_ALPHA_5 = false;
    public static final boolean CREATE_IMAGE_ALPHA_6 = true;    

    /**
     * Reused by every convertBitmap call; the canvas is pointed at each new target bitmap in turn.
     */
    static private volatile android.graphics.Canvas canvasConverter = new android.graphics.Canvas();
    static private volatile Paint paintConverter = new Paint();
    
	protected Image()
	{
	}
	
    /**
     * Requires bitmap to be set first; a null bitmap throws NullPointerException here. Immutable
     * bitmaps get no Graphics, so getGraphics returns null for them.
     */
    protected void init()
    {
        bUpdated = true;
        
        if (bitmap.isMutable())
            graphics = new GraphicsCanvas(this);
        else
            graphics = null;
    }

    /**
     * Clears bitmap before loading, so a missing resource or failed decode leaves it null and
     * returns false. It neither reruns convertBitmap nor init, so graphics keeps its old value.
     */
    protected boolean reloadBitmap()
    {
        boolean ret_val = false;
        
        if (filename != null) {
            bitmap = null;
            InputStream is = AppCtrl.getResourceAsStream(filename);
            
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                try { is.close(); } catch (IOException ignored) {}
                if (bitmap != null) {
                    ret_val = true;
                    bUpdated = true;
                }
            }
        }
        
        return ret_val;
    }
    
	public static Image createImage(int width, int height) throws IllegalArgumentException
	{
		if (width < 1 || height < 1)
			throw new IllegalArgumentException("wrong width or height");

		Image image;
		if (MidletAppConfig.ENABLE_OPENGL)
		    image = new ImageOGL();
		else
		    image = new Image();

		// A blank bitmap of this kind is mutable, so init gives it a Graphics; RGB_565 stores no
		// alpha.
		image.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        image.init();
					
		return image;
	}
	
	public static Image createImage(Image source) throws NullPointerException
	{
		if (source == null)
			throw new NullPointerException("source image is null");
		
		if (MidletAppConfig.ENABLE_OPENGL) {}
		
		Image image;
		if (MidletAppConfig.ENABLE_OPENGL)
		    image = new ImageOGL();
		else
		    image = new Image();

		image.bitmap = Bitmap.createBitmap(source.bitmap); 
		image.init();
				
		if (MidletAppConfig.ENABLE_OPENGL) {}
				
		return image;
	}

	public static Image createImage(String name) throws IOException
	{
		if (name == null)
			throw new NullPointerException("name is null");
		
		InputStream is = AppCtrl.getResourceAsStream(name);
		if (is == null)
			throw new IOException("can't read file " + name);
		
		Image image;
		if (MidletAppConfig.ENABLE_OPENGL)
		    image = new ImageOGL();
		else
		    image = new Image();

		try {
		    // The finally block closes the stream even if decoding throws.
		    image.bitmap = BitmapFactory.decodeStream(is);
		} finally {
		    is.close();
		}
        if (image.bitmap == null)
            throw new IOException("can't create bitmap");
        // With OpenGL, only an ARGB_4444 texture config causes a redraw. Without it, only names
        // listed as no-alpha are forced to RGB_565, e.g. an ARGB_8888 decode becomes RGB_565 and
        // the original is recycled. An ARGB_8888 answer from the alpha list causes no conversion.
        if (MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.ARGB_4444.equals(MidletAppConfig.TEXTURES_IMAGE_CONFIG))
            image.bitmap = convertBitmap(image.bitmap, MidletAppConfig.TEXTURES_IMAGE_CONFIG, true);
        else if (!MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.RGB_565.equals(getBitmapFilenameConfig(name))) {
          image.bitmap = convertBitmap(image.bitmap, Bitmap.Config.RGB_565, true);
        }
        image.init();
        // Stored after init so reloadBitmap can decode the same name later.
        image.filename = name;
                
		return image;
	}
	
    public static Image createImageRecl(String name) throws IOException
    {
        if (name == null)
            throw new NullPointerException("name is null");
        
        Image image;
        if (MidletAppConfig.ENABLE_OPENGL)
            image = new ImageOGL();
        else
            image = new Image();

        File fname = new File(name);
        // A missing file leaves bitmap null, which turns into the IOException below.
        if (fname.exists()) image.bitmap = BitmapFactory.decodeFile(fname.getAbsolutePath());
        if (image.bitmap == null)
            throw new IOException("can't create bitmap");
        if (MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.ARGB_4444.equals(MidletAppConfig.TEXTURES_IMAGE_CONFIG))
            image.bitmap = convertBitmap(image.bitmap, MidletAppConfig.TEXTURES_IMAGE_CONFIG, true);
        else if (!MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.RGB_565.equals(getBitmapFilenameConfig(name))) {
          image.bitmap = convertBitmap(image.bitmap, Bitmap.Config.RGB_565, true);
        }
        image.init();
        image.filename = name;
                
        return image;
    }
	
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength)
	{
		if (imageData == null)
			throw new NullPointerException("imageData is null");

		Image image;
		if (MidletAppConfig.ENABLE_OPENGL)
		    image = new ImageOGL();
		else
		    image = new Image();
		
		// No null check on the decode result here, so undecodable data makes init throw
		// NullPointerException.
		image.bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength); 
		image.init();
				
		return image;
	}

	public static Image createImage(Image imageSrc, int x, int y, int width, int height, int transform)
	{
		if (imageSrc == null)
			throw new NullPointerException("imageSrc is null");
		if (width < 1 || height < 1)
			throw new IllegalArgumentException("wrong width or height");

		if (MidletAppConfig.ENABLE_OPENGL) {}

		Image image;
		if (MidletAppConfig.ENABLE_OPENGL)
		    image = new ImageOGL();
		else
		    image = new Image();
		
		// The matrix carries the rotation or mirroring for transform; createBitmap applies it to
		// the region, so a quarter turn swaps the result's width and height.
		Graphics.fillTransformMatrix(mtrxTransformMatrix, transform, imageSrc.bitmap);
		// The region must lie inside the source, or createBitmap throws IllegalArgumentException;
		// filtering is off, so pixels are copied without smoothing.
		image.bitmap = Bitmap.createBitmap(imageSrc.bitmap, x, y, width, height, mtrxTransformMatrix, false);
		image.init();
		
		if (MidletAppConfig.ENABLE_OPENGL) {}
		
		return image;
	}

	public static Image createImage(InputStream stream) throws NullPointerException, IOException
	{
		if (stream == null)
			throw new NullPointerException("stream is null");
		
		Image image;
		if (MidletAppConfig.ENABLE_OPENGL)
		    image = new ImageOGL();
		else
		    image = new Image();

		// The stream is not closed here; the caller keeps ownership of it.
		image.bitmap = BitmapFactory.decodeStream(stream);
        if (image.bitmap == null)
            throw new IOException("can't create bitmap");
		image.init();
						
		return image;
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) throws NullPointerException, IllegalArgumentException, ArrayIndexOutOfBoundsException
	{
		if (rgb == null)
			throw new NullPointerException("rgb is null");
		if (width < 1 || height < 1)
			throw new IllegalArgumentException("wrong width or height");
		// For example width 4 and height 3 need at least 12 entries; extra entries are ignored.
		if (rgb.length < width*height)
			throw new ArrayIndexOutOfBoundsException("wrong rgb.length");

		Image image;
		if (MidletAppConfig.ENABLE_OPENGL)
		    image = new ImageOGL();
		else
		    image = new Image();

		// Without processAlpha the alpha bytes of rgb are dropped by RGB_565.
		image.bitmap = Bitmap.createBitmap(rgb, width, height, processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565); 
		    
		image.init();
				
		return image;
	}
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, IllegalArgumentException, NullPointerException 
	{
		if (rgbData == null)
			throw new NullPointerException("rgbData is null");
		// Only scanlength against width is checked; offset and region bounds are left to
		// getPixels.
		if (scanlength < width)
			throw new IllegalArgumentException("scanlength < width");
		
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	/**
	 * Returns null rather than throwing for images whose bitmap is immutable.
	 */
	public Graphics getGraphics() throws IllegalStateException
	{
        return graphics;
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}

	public boolean isMutable()
	{
	    return bitmap.isMutable();
	}
	
	// Redraws the bitmap into a new one with the given config, optionally recycling the source.
	// Returns the source unchanged when no conversion applies.
	
	protected static Bitmap convertBitmap(Bitmap srcBitmap, Bitmap.Config destConfig, boolean bRecycleSrcBitmap)
	{
	    Bitmap ret_val = srcBitmap;
	    
		// Converts only when the target differs from the source, the source is not RGB_565, and
		// either the target is RGB_565 or the source config is known. E.g. ARGB_8888 to ARGB_4444
		// converts, while an RGB_565 source is always returned as is.
		if (srcBitmap != null && destConfig != null && !destConfig.equals(srcBitmap.getConfig())
		    && (destConfig == Bitmap.Config.RGB_565 || srcBitmap.getConfig() != null)
		    && srcBitmap.getConfig() != Bitmap.Config.RGB_565)
		{ 
		    ret_val = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), destConfig);
		    canvasConverter.setBitmap(ret_val);
		    // Drawing at the origin with a default Paint copies every pixel into the new config.
		    canvasConverter.drawBitmap(srcBitmap, 0.0f, 0.0f, paintConverter);
		    if (bRecycleSrcBitmap)
		        srcBitmap.recycle();
		}

		return ret_val; 
	}
	
	/**
	 * Looks the name up in two config lists: the no-alpha list is searched first, so a name in
	 * both yields RGB_565; a null name or one in neither list gives null, which callers treat as
	 * no conversion.
	 */
	protected static Bitmap.Config getBitmapFilenameConfig(String filename)
	{
	    if (filename != null) {
	        if (MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES != null && MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES.length > 0) {
	            for (int i = 0; i < MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES.length; ++i) {
	                if (filename.equals(MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES[i]))
	                    return Bitmap.Config.RGB_565;
	            }
	        }
	        
            if (MidletAppConfig.ALPHA_BITMAP_FILENAMES != null && MidletAppConfig.ALPHA_BITMAP_FILENAMES.length > 0) {
                for (int i = 0; i < MidletAppConfig.ALPHA_BITMAP_FILENAMES.length; ++i) {
                    if (filename.equals(MidletAppConfig.ALPHA_BITMAP_FILENAMES[i]))
                        return Bitmap.Config.ARGB_8888;
                }
            }
	    }
	    
	    return null;    
	}
	
    public static Image createImageTr(int width, int height) throws IllegalArgumentException
    {
        if (width < 1 || height < 1)
            throw new IllegalArgumentException("wrong width or height");

        Image image;
        if (MidletAppConfig.ENABLE_OPENGL)
            image = new ImageOGL();
        else
            image = new Image();

        // ARGB_4444 keeps an alpha channel, so the transparent fill below survives.
        image.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        
        image.init();
                    
        // Runs after init, so the new bitmap starts fully transparent rather than with whatever it
        // held.
        image.bitmap.eraseColor(Color.TRANSPARENT);
        
        return image;
    }
    
}
