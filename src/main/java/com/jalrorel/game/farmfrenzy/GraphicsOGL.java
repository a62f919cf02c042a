/*
 * Implements the game's drawing interface on OpenGL ES 1.x, queuing draw calls instead of issuing
 * them one at a time. Each image, triangle, rectangle or line call adds the current translation,
 * sets up the frame through initFrame if needed, and appends 16.16 fixed-point vertex data to one
 * of four typed buffers owned by a single static RenderBuffer, which also keeps a command list of
 * kind, texture and offset. The RenderBuffer flushes when any buffer runs out of room, around
 * partially clipped shapes, and in endPaint or endGLFrame_NoMIDPLayerMode, merging adjacent
 * commands of one kind and texture into a single glDrawArrays. Textures are built on demand from
 * each image's bitmap at power-of-two sizes and are deleted either at once or through a fixed-size
 * queue. GL, EGL, clip and buffer state are all static, so every instance shares them.
 */
package com.jalrorel.game.farmfrenzy;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GraphicsOGL extends AndroidExtendedGraphics {
	private static final String DEBUG_TAG 								= "OGL_GRAPHX";
	
	private static final boolean useDrawTexOES 							= false;
	public  static boolean etoRap = false;
	/**
	 * Capacity of the pending-deletion queue; queueTextureToDelete flushes the queue when all 200
	 * slots are filled.
	 */
	protected static final int TEXTURES_TO_DELETE_QUEUE_SIZE 			= 200;
	/**
	 * updateImage flushes queued deletions once more than 100 ids are pending, before any new
	 * texture is created.
	 */
	protected static final int TEXTURES_TO_FORCE_DELETE      			= 100;
	
	public  static int screenWidth;
	public  static int screenHeight;
	/**
	 * When set, the next drawing call's initFrame first draws pending batches under the old
	 * matrices, then resets the matrices and GL state.
	 */
	public  static boolean bFrameReInit 								= false;
	
	/**
	 * Scratch rectangle for setClip and clipRect, holding the requested clip in translated screen
	 * coordinates.
	 */
	private static final Rect tmpRect1 									= new Rect();
	private static final Rect tmpRect2 									= new Rect();
	public 	static boolean bFrameInited 								= false;
	private static boolean bGlobalInited 								= false;
	/**
	 * Filled by initFrame and written back by deinitFrame, so the GL state around the game's frame
	 * is restored after it.
	 */
	private static final GLState glState 								= new GLState();
	/**
	 * Texture id last bound through bindTexture; it is consulted only while currentTextureSet is
	 * true.
	 */
	private static int currentTexture 									= 0;
	/**
	 * Cleared at frame start, at init and by beginPaint, so the first bindTexture of a frame
	 * always calls glBindTexture whatever the cache holds.
	 */
	private static boolean currentTextureSet 							= false;
	/**
	 * Recomputed in initGlobal from the GL version string; its earlier value only shows up in the
	 * debug config string.
	 */
	private static boolean useGL11 										= true;
	private static final RenderBuffer renderBuffer 						= new RenderBuffer();
	private static Image imgFog 										= null;
	private static Image imgFont 										= null;
	private static Font fFont 											= null;
	/**
	 * Maps each atlas character to {x, y, width, height} inside imgFont; it is filled by
	 * generateFont.
	 */
	private static final HashMap<Character, int[]> fontMap 				= new HashMap<Character, int[]>();
	/**
	 * Characters drawn into the font atlas; drawString skips any character that is not in this
	 * string.
	 */
	private static final String abc 									= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\ ";
	public static boolean bStateReady 									= false;
	/**
	 * When true, deinitFrame pops the matrices and restores state after each frame, so the next
	 * drawing call sets the frame up again; init passes false.
	 */
	private static boolean bInitEveryFrame 								= true;
	private static GL11 gl 												= null;
	private static EGL10 egl 											= null;
	private static EGLDisplay display 									= null;
	private static EGLSurface surface 									= null;
	private static EGLContext glc 										= null;
	/**
	 * Set by endPaint when eglGetError reports EGL_CONTEXT_LOST after a buffer swap.
	 */
	public static boolean bNeedReinitGL									= false;
	public static boolean bNeedResetTextures							= false;
	/**
	 * Crop rectangle {u, v, w, h} stored with each new texture; v = image height together with h =
	 * -height selects the region upside down.
	 */
	private static final int[] mCropWorkspace 							= new int[4];
	private static final int[] mTextureNameWorkspace 					= new int[1];
	
	private static final Paint paintOGL 								= new Paint();
	private static final android.graphics.Canvas canvasOGL 				= new android.graphics.Canvas();
	
	/**
	 * Current clip in screen pixels with translation already applied; its right and bottom edges
	 * are exclusive, as in android.graphics.Rect.
	 */
	protected static final Rect clipRect 								= new Rect(0,0,0,0);
	/**
	 * Full drawable area. When clipRect equals it, image clipping and the partial-clip flush for
	 * shapes are skipped.
	 */
	protected static final Rect screenRect 								= new Rect(0,0,0,0);
	/**
	 * Outputs of createTexture that initImageTexture copies into the image right after the call;
	 * they are shared scratch values, so the two steps must run back to back.
	 */
	private static int texWidth 										= 0;
	private static int texHeight 										= 0;
	private static int imgWidth 										= 0;
	private static int imgHeight 										= 0;
	private static final int[] texturesToDelete 						= new int[1];
	/**
	 * Texture names waiting for one batched glDeleteTextures; texturesToDeleteQueue_pointer holds
	 * how many slots are in use.
	 */
	protected static final int[] texturesToDeleteQueue 					= new int[TEXTURES_TO_DELETE_QUEUE_SIZE];
	protected static int texturesToDeleteQueue_pointer 					= 0;
	protected static final Vector<ImageOGL> imagesToCreateTextures 		= new Vector<ImageOGL>();
	/**
	 * Iterated under its own lock by queueActiveTexturesToDelete and resetTextures.
	 */
	protected static final Vector<TextureInfo> activeTextures 			= new Vector<TextureInfo>();
	
	/**
	 * Frames still to skip after the GL object changes; starting at 4, it makes
	 * beginGLFrame_NoMIDPLayerMode return false three times.
	 */
	private static int beginGLFrame_NoMIDPLayerMode_skip 				= 0;
	
	private static final int W 											= 64;
	private static final int H 											= 64;
	private static final int COLOR 										= 0x14000000;
	/**
	 * Fixed-point shift: with 16, buffered values are GL_FIXED 16.16, so 1.0 is 65536 and pixel 5
	 * is stored as 327680.
	 */
	private static final int PRESISION 									= 16;//0-32

	private boolean bColorModulationEnabled = false;
	
	@Override
	public void setColor(int red, int green, int blue) {
		super.setColor(red, green, blue);
		int color = getColor();
		// Each 8-bit channel is scaled to 0..1 for glColor4f, e.g. 0x80 gives 128/255 ≈ 0.502, and
		// alpha is passed as 0. The batched buffers take their colour from getColor() at call time
		// instead.
		gl.glColor4f( ((color>>16)&0xff)/255.0f, ((color>>8)&0xff)/255.0f, (color&0xff)/255.0f, 0.0f);
	}

	@Override
	public void setColor(int RGB) {
		super.setColor(RGB);
		int color = getColor();
		gl.glColor4f( ((color>>16)&0xff)/255.0f, ((color>>8)&0xff)/255.0f, (color&0xff)/255.0f, 0.0f);
	}
	
	@Override
	public void setClip(int x, int y, int width, int height) {
		// The frame must be set up before the new clip is stored, because initFrame resets
		// clipRect to screenRect and would overwrite it.
		if(!bFrameInited || bFrameReInit)initFrame();
		x += iTranslateX;
		y += iTranslateY;
		tmpRect1.set(x, y, x+width, y+height);
		// Replaces the clip with request ∩ screen. A negative size or no overlap gives a 1x1 clip
		// at the origin rather than an empty one; e.g. setClip(-10, -10, 30, 30) with no
		// translation gives clip 0..20 on both axes.
		if(width < 0 || height < 0 || !clipRect.setIntersect(screenRect, tmpRect1)){
			clipRect.set(0, 0, 1, 1);
		}
		setClipRect();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		if(!bFrameInited || bFrameReInit)initFrame();
		x += iTranslateX;
		y += iTranslateY;
		tmpRect1.set(x, y, x+width, y+height);
		// Intersects with the existing clip, so this call can only shrink it; the same 1x1
		// fallback applies when nothing is left.
		if(width < 0 || height < 0 || !clipRect.setIntersect(clipRect, tmpRect1)){
			clipRect.set(0, 0, 1, 1);
		}
		setClipRect();
	}
	
	@Override
	public void drawImage(Image img, int x, int y, int anchor) throws IllegalArgumentException, NullPointerException {
		// The whole image is drawn as one region with no transform, so anchor handling happens in
		// ImageBuffer.add.
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}
	
	@Override
	public void drawImageFade() {
		// The fog image is built once, on the first call, and kept for later calls.
		if (imgFog == null) {
			// 4096 entries fill the whole W x H = 64 x 64 image with one colour.
			int[] argb = new int[4096];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = COLOR;
			}
			imgFog = Image.createRGBImage(argb, W, H, true);
		}
		// The region asked for is the full logical screen, larger than the 64x64 image. Texture
		// coordinates then run past 1.0 and CLAMP_TO_EDGE repeats the edge texels, which all hold
		// the same colour, so the screen is tinted evenly.
		drawRegion(imgFog, 0, 0, AppCtrl.Width, AppCtrl.Height, 0, 0, 0, 0);
	}
	
	private static final ImageOGL updateImage(Image img) {
		// Pending deletions are flushed before any texture work once the queue holds more than
		// TEXTURES_TO_FORCE_DELETE ids.
		if(texturesToDeleteQueue_pointer>TEXTURES_TO_FORCE_DELETE)deleteQueuedTextures();
		// Every Image passed to the drawing methods has to be an ImageOGL, or this cast throws
		// ClassCastException.
		final ImageOGL ret_val = (ImageOGL)img;
		// The texture is rebuilt when the image is flagged as changed or its texture has been
		// marked inactive, for example after resetTextures or a queued delete.
		if(ret_val.bUpdated || !ret_val.textureInfo.textureActive)initImageTexture(ret_val);
		return ret_val;
	}
	
	public static void bindTexture(int textureIndex) {
		// glBindTexture is skipped when the same id is already bound in this frame; a cleared
		// currentTextureSet forces the call.
		if( (textureIndex != currentTexture) || !currentTextureSet ) {
			currentTexture = textureIndex;
			currentTextureSet = true;
			gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIndex);
		}
	}
	
	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// Lines, triangles and filled rectangles are moved by translation plus one pixel on each
		// axis; images get the translation only.
		x1 += iTranslateX+1;
		y1 += iTranslateY+1;
		x2 += iTranslateX+1;
		y2 += iTranslateY+1;
		if(!bFrameInited || bFrameReInit)initFrame();
		// The colour is taken when the call is made, so a later setColor does not change a line
		// that is already queued.
		renderBuffer.addLine(x1, y1, x2, y2, getColor());
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		x1 += iTranslateX+1;
		y1 += iTranslateY+1;
		x2 += iTranslateX+1;
		y2 += iTranslateY+1;
		x3 += iTranslateX+1;
		y3 += iTranslateY+1;
		if(!bFrameInited || bFrameReInit)initFrame();
		renderBuffer.addTrangle(x1, y1, x2, y2, x3, y3, getColor());
	}
	
	@Override
	public void fillRect(int x, int y, int width, int height) {
		x += iTranslateX+1;
		y += iTranslateY+1;
		if(!bFrameInited || bFrameReInit)initFrame();
		// The width and height become right and bottom corners; addRect clips them to clipRect and
		// splits the result into two triangles.
		renderBuffer.addRect(x, y, x+width, y+height, getColor());
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		// The outline is four drawLine calls, and each call applies the translation and the
		// one-pixel offset on its own.
		if(!bFrameInited || bFrameReInit)initFrame();
		drawLine(x, y, x+width, y);
		drawLine(x+width, y, x+width, y+height);
		drawLine(x+width, y+height, x, y+height);
		drawLine(x, y+height, x, y);
	}
	
	@Override
	public int getClipY() {
		// clipRect is kept in translated coordinates, so the translation is subtracted to return
		// the caller's coordinates; width and height need no change.
		return clipRect.top-iTranslateY;
	}

	@Override
	public int getClipHeight() {
		return clipRect.height();
	}

	@Override
	public int getClipX() {
		return clipRect.left-iTranslateX;
	}

	@Override
	public int getClipWidth() {
		return clipRect.width();
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		drawRect(x, y, width, height);
	}

	@Override
	public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		// Every corner is a fan of 5 slices with a fixed radius of delta = 40 pixels; arcWidth and
		// arcHeight are not read.
		final int numSections = 5;
		final float delta = 40.0f;
		// Two triangles for each of the two crossing strips plus 5 slices in each of 4 corners
		// gives 24 triangles of 6 floats, 144 floats in all.
		int numTris = 4 + numSections * 4;
		float vertices[] = new float[ numTris * 6];
		int idx = 0;
		// Vertical strip from x+40 to x+w-40 across the full height, as two triangles.
		vertices[idx++] = x+delta; // centre, vertical strip
		vertices[idx++] = y;
		vertices[idx++] = x+delta;
		vertices[idx++] = y+h;
		vertices[idx++] = x+w-delta;
		vertices[idx++] = y+h;
		
		vertices[idx++] = x+w-delta;
		vertices[idx++] = y+h;
		vertices[idx++] = x+w-delta;
		vertices[idx++] = y;
		vertices[idx++] = x+delta;
		vertices[idx++] = y;
		
		// Horizontal strip across the full width between y+40 and y+h-40; where it overlaps the
		// vertical strip both fill with the same colour, and triangle batches draw with blending
		// off.
		vertices[idx++] = x; // centre, horizontal strip
		vertices[idx++] = y+delta;
		vertices[idx++] = x;
		vertices[idx++] = y+h-delta;
		vertices[idx++] = x+w;
		vertices[idx++] = y+h-delta;
		
		vertices[idx++] = x+w;
		vertices[idx++] = y+h-delta;
		vertices[idx++] = x+w;
		vertices[idx++] = y+delta;
		vertices[idx++] = x;
		vertices[idx++] = y+delta;
		// a4
		float angle = 0.0f;
		// dAngle = π/2 / 5 = 18°, so five slices cover exactly one quarter circle.
		float dAngle = (float)(Math.PI/2.0f/numSections);
		for(int i=0; i<numSections; i++) {
			// Top-left fan centred at (x+40, y+40): angle 0 gives the point (x, y+40) and 90°
			// gives (x+40, y), because both cos and sin are subtracted.
			vertices[idx++] = x+delta;
			vertices[idx++] = y+delta; // centr
			
			vertices[idx++] = (float)(x + delta - delta * Math.cos( angle+dAngle) );
			vertices[idx++] = (float)(y + delta - delta * Math.sin( angle+dAngle) );
			vertices[idx++] = (float)(x + delta - delta * Math.cos( angle ) );
			vertices[idx++] = (float)(y + delta - delta * Math.sin( angle ) );
			
			angle += dAngle;
		}
		
		// a1
		angle = 0.0f;
		// Top-right fan: cos is added and sin subtracted, so angle 0 is (x+w, y+40) and 90° is
		// (x+w-40, y).
		for(int i=0; i<numSections; i++) {
			vertices[idx++] = x+w-delta;
			vertices[idx++] = y+delta; // centr
			
			vertices[idx++] = (float)(x+w-delta +delta * Math.cos( angle ) );
			vertices[idx++] = (float)(y+delta -delta * Math.sin( angle ) );
			vertices[idx++] = (float)(x+w-delta +delta * Math.cos( angle+dAngle ) );
			vertices[idx++] = (float)(y+delta -delta * Math.sin( angle+dAngle ) );
			
			angle += dAngle;
		}
		
		// a3
		angle = 0.0f;
		// Bottom-left fan: cos is subtracted and sin added, sweeping from (x, y+h-40) down to
		// (x+40, y+h).
		for(int i=0; i<numSections; i++) {
			vertices[idx++] = x+delta;
			vertices[idx++] = y+h-delta; // centr
			
			vertices[idx++] = (float)(x+delta -delta * Math.cos( angle ) );
			vertices[idx++] = (float)(y+h-delta +delta * Math.sin( angle ) );
			vertices[idx++] = (float)(x+delta -delta * Math.cos( angle+dAngle ) );
			vertices[idx++] = (float)(y+h-delta +delta * Math.sin( angle+dAngle ) );
			
			angle += dAngle;
		}
		
		// a2
		angle = 0.0f;
		// Bottom-right fan: both are added, sweeping from (x+w, y+h-40) to (x+w-40, y+h).
		for(int i=0; i<numSections; i++) {
			vertices[idx++] = x+w-delta;
			vertices[idx++] = y+h-delta; // centr
			
			vertices[idx++] = (float)(x+w-delta +delta * Math.cos( angle+dAngle ) );
			vertices[idx++] = (float)(y+h-delta +delta * Math.sin( angle+dAngle ) );
			vertices[idx++] = (float)(x+w-delta +delta * Math.cos( angle ) );
			vertices[idx++] = (float)(y+h-delta +delta * Math.sin( angle ) );
			
			angle += dAngle;
		}
		
		// Each triangle goes out with its vertices reversed and truncated to int; fillTriangle
		// then adds the translation and the one-pixel offset.
		for(int i=0; i<numTris; i++)
			fillTriangle((int)vertices[i*6+4], (int)vertices[i*6+5], (int)vertices[i*6+2], (int)vertices[i*6+3], (int)vertices[i*6+0]-0, (int)vertices[i*6+1]);
	}

	@Override
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		if(!bFrameInited || bFrameReInit)initFrame();
		// The texture is made current before queuing, so the texture id recorded in the command is
		// the one that will be bound at draw time.
		ImageOGL imgOGL = updateImage(src);
		if(imgOGL != null) {
			x_dest += iTranslateX;
			// Only the destination is translated; the anchor is applied later, inside
			// ImageBuffer.add.
			y_dest += iTranslateY;
			renderBuffer.addImage(imgOGL, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
		}
	}

	@Override
	public void drawRegionWithScale(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor, float scaleX, float scaleY) {
		if(!bFrameInited || bFrameReInit)initFrame();
		ImageOGL imgOGL = updateImage(src);
		if(imgOGL != null) {
			x_dest += iTranslateX;
			y_dest += iTranslateY;
			// Same path as drawRegion, except the destination size is width*scaleX by
			// height*scaleY while the texture region keeps its unscaled size.
			renderBuffer.addImageWithScale(imgOGL, x_src, y_src, width, height, transform, x_dest, y_dest, anchor, scaleX, scaleY);
		}
	}
	
	@Override
	public void drawImageTR(Image img, int xT, int yT, int wT, int hT, int xS, int yS, int cnt, int[] arr) {
		// arr holds cnt groups of 6 ints, each group the three screen points (x, y) of one
		// triangle; texture coordinates are found by shifting each point by (xT - xS, yT - yS).
		if(!bFrameInited || bFrameReInit)initFrame();
		ImageOGL imgOGL = updateImage(img);
		if(imgOGL != null) {
			xS += iTranslateX;
			// The translation is added to the reference point only. The points in arr are buffered
			// as given, and only their texture offset depends on xS and yS.
			yS += iTranslateY;
			int offset = 0;
			for (int n=0; n<cnt; n++) {
				// Each triangle's six values are copied into a new array before buffering.
				renderBuffer.addImage3(imgOGL, xT, yT, wT, hT, xS, yS, new int[] { arr[offset+0], arr[offset+1], arr[offset+2], arr[offset+3], arr[offset+4], arr[offset+5] });
				offset += 6;
			}
		}
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		// A null string draws nothing and does not build the font.
		if (str == null) {
			return;
		}

		// The glyph atlas and fontMap are built the first time any string is drawn.
		if (imgFont == null) {
			generateFont();
		}

		// Anchor bit 1 centres the whole string horizontally, e.g. a 50-pixel string moves 25 to
		// the left.
		if ((anchor & 1) == 1) {
			x -= fFont.stringWidth(str) >> 1;
		}
		// Bit 8 right-aligns the string, moving it left by its full width.
		if ((anchor & 8) == 8) {
			x -= fFont.stringWidth(str);
		}
		// Bit 0x40 raises the string by half the font height.
		if ((anchor & 0x40) == 0x40) {
			y -= fFont.getHeight() >> 1;
		}
		// Bit 0x20 raises it by the full font height, so y becomes the bottom edge.
		if ((anchor & 0x20) == 0x20) {
			y -= fFont.getHeight();
		}

		int[] rect;
		char ch;

		// inc_x starts at the anchored x and moves right by each drawn glyph's width.
		for (int i = 0, inc_x = x; i < str.length(); ++i) {
			ch = str.charAt(i);
			rect = fontMap.get(ch);
			if (rect != null) {
				// Each glyph is drawn from its top-left corner, since the anchor was already applied
				// to the whole string. Characters missing from the atlas are skipped and take no width.
				drawRegion(imgFont, rect[0], rect[1], rect[2], rect[3], 0, inc_x, y, 20);
				// Advancing by the atlas cell width keeps the spacing that generateFont measured
				// for each character.
				inc_x += rect[2];
			}
		}
	}

	private static final void generateFont() {
		// The atlas uses the default font, and fFont also supplies the widths and height that
		// drawString uses for anchoring.
		fFont = Font.getDefaultFont();

		// calc img size and create image and font map 
		Vector v = Utils.splitText(abc, fFont, 128, new char[0]);
		// splitText wraps abc into lines no wider than 128 pixels; the atlas is 128 wide and one
		// font height tall per line.
		int imgH = v.size() * fFont.getHeight();

		if (MidletAppConfig.DEBUG){
			Utils.debug_print("[GL] Gen font: 128x" + imgH, false);
		}

		// The atlas image is drawn white, glyph by glyph, with each glyph's cell saved in fontMap.
		Image img = Image.createImage(128, imgH);
		Graphics imgG = img.getGraphics();
		imgG.setColor(0x00ffffff);
		imgG.setFont(fFont);

		String curLine;
		char curChr;
		int curX, curY = 0, w;

		for (int line = 0; line < v.size(); ++line) {
			curLine = (String)v.elementAt(line);
			curX = 0;

			for (int chr = 0; chr < curLine.length(); ++chr) {
				curChr = curLine.charAt(chr);
				w = fFont.stringWidth(String.valueOf(curChr));
				imgG.drawChar(curChr, curX, curY, 20);
				// Each cell is the glyph's left edge, the line's top, the glyph's own width and
				// the full font height.
				fontMap.put(Character.valueOf(curChr), new int[] { curX, curY, w, fFont.getHeight() });
				curX += w;
			}
			// Each wrapped line of abc takes the next row of the atlas.
			curY += fFont.getHeight();
		}

		// imgFont is set last, after fontMap is complete, and drawString tests this field to
		// decide whether to build the font.
		imgFont = img;
	}

	public static final void setScreenSize_LIB(int width, int height, boolean initEveryFrame) {
		// The mode chosen here decides whether deinitFrame tears the frame down after each frame.
		bInitEveryFrame = initEveryFrame;
		screenWidth = width;
		screenHeight = height;
		// A landscape surface smaller than the logical AppCtrl size on either axis gets a
		// screenRect of the logical size; otherwise screenRect matches the surface. For example, a
		// 800x480 surface with a logical size of 854x480 gives an 854x480 screenRect.
		if(screenWidth > screenHeight && (screenWidth<AppCtrl.Width || screenHeight<AppCtrl.Height)) // Landscape
			screenRect.set(0, 0, AppCtrl.Width, AppCtrl.Height);
		else
			screenRect.set(0, 0, screenWidth, screenHeight);
	}
	
	public static final boolean beginGLFrame_NoMIDPLayerMode(GL11 newGl) {
		boolean result = false;
		
		// A different GL object means the old texture names cannot be deleted through it, so every
		// texture is marked inactive, the deletion queue is dropped, the skip counter is armed and
		// the buffers are bound to the new GL.
		if(gl != newGl) {
			resetTextures();
			beginGLFrame_NoMIDPLayerMode_skip = 4;
			renderBuffer.init(newGl);
		}
		gl = newGl;
		// Forces the first bindTexture of this frame to call GL.
		currentTextureSet = false;
		
		// skip a few frames after the textures were reset
		if(beginGLFrame_NoMIDPLayerMode_skip > 0) {
			// With skip 4: frames one to three take it to 3, 2 and 1 and return false without
			// clearing; frame four takes it to 0, clears the buffers and returns true.
			if(--beginGLFrame_NoMIDPLayerMode_skip > 0) {
				if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] skip frame (" + beginGLFrame_NoMIDPLayerMode_skip + ")", false);
			} else {
				renderBuffer.clear(); // clear buffers on first frame after skip was completed
				result = true;
			}
		} else {
			// Normal path: leftovers from the last frame are discarded and the frame may draw.
			renderBuffer.clear();
			result = true;
		}
		
		return result;
	}
	
	public static final void endGLFrame_NoMIDPLayerMode() {
		// Queued commands are drawn, then deinitFrame restores the host's matrices and state only
		// when bInitEveryFrame is true.
		renderBuffer.draw();
		renderBuffer.clear();
		
		deinitFrame();
	}
	
	public static void init(SurfaceHolder surfaceHolder, int width, int height) {
		if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] ====== GraphicsGL.init(" + surfaceHolder + ", " + width + ", " + height + ") BEGIN", false);
		
		// Clearing these makes initFrame below run its full setup against the new context.
		bFrameInited 			= false;
		currentTextureSet 		= false;
		
		// The EGL context has to exist first, because initFrame does nothing while gl is null.
		initGL(surfaceHolder);
		// Screen size and screenRect are set before initFrame, which uses them for the viewport
		// and the clip; false keeps the frame set up from one frame to the next.
		setScreenSize_LIB(width, height, false);
		initFrame();
		renderBuffer.init(gl);
		
		// delete active textures, prepare to reconstruct them
		queueActiveTexturesToDelete();
		// queueTextureToDelete only queues while bStateReady is true, so the first init queues
		// nothing. On a re-init every active texture is deleted and marked inactive, so
		// updateImage rebuilds each one on its next draw.
		deleteQueuedTextures();
		// Any GL error at this point throws a RuntimeException.
		checkGL("init", true);
		
		// From here on queueTextureToDelete accepts requests, and isGLInited can return true.
		bStateReady = true;
		if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] ====== GraphicsGL.init(" + surfaceHolder + ", " + width + ", " + height + ") END", false);
	}
	
	public static void initGL(SurfaceHolder surfaceHolder) {
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];
		egl.eglInitialize(display, version);
		// Asks for a config with no depth buffer; eglChooseConfig fills at most one config and
		// that one is used.
		int[] configSpec = { EGL10.EGL_DEPTH_SIZE,
				0, EGL10.EGL_NONE };

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfig = new int[1];
		egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
		EGLConfig config = configs[0];

		// The context shares nothing with other contexts and uses default attributes.
		glc = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		surface = egl.eglCreateWindowSurface(display, config, surfaceHolder, null);
		
		// Binding the context to the calling thread makes the GL calls below and later drawing
		// apply to this surface.
		egl.eglMakeCurrent(display, surface, surface, glc);
		// The context's GL object is used as GL11 for all calls in this class.
		gl = (GL11) glc.getGL();
		
		checkGL("initGL", true);
	}
	
	public static void destroy() {
		
		try {
			// GL teardown happens only when both handles exist; otherwise the method just clears
			// them.
			if (egl != null && gl != null) {
				Utils.gc();

				// Textures are queued and deleted while bStateReady is still true, because
				// queueTextureToDelete ignores requests once it is false.
				queueActiveTexturesToDelete();
				deleteQueuedTextures();
				bStateReady = false;
				// With bStateReady false, any later queue request is dropped, so nothing else
				// joins the queue before teardown.
				deleteQueuedTextures();

				Utils.gc();

				// The context is unbound first, then the surface and the context are destroyed and
				// the display connection terminated.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, glc);
				egl.eglTerminate(display);
			}
			// These lines sit inside the try, so an exception during teardown leaves gl and egl
			// set.
			gl = null;
			egl = null;
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	public static final void initImageTexture(ImageOGL img) {
		// Without a GL, an image or a source bitmap the call does nothing and the image keeps its
		// update flag.
		if( (gl != null) && (img != null) && (img.textureInfo.textureBitmap != null)) {
			// An existing texture is deleted at once, not queued, before it is replaced.
			if(img.textureInfo.textureActive) deleteTexture(img.textureInfo);
			// Queued ids are deleted before the new name is generated.
			if(texturesToDeleteQueue_pointer>0)deleteQueuedTextures();
			
			createTexture(img.textureInfo);
			
			// Copies the padded texture size and the source bitmap size that createTexture just
			// stored in the static scratch fields, then clears the update flag.
			img.texWidth = texWidth;
			img.texHeight = texHeight;
			img.width = imgWidth;
			img.height = imgHeight;
			img.bUpdated = false;
		}
	}
	
	public static void createTexture(TextureInfo ti) {
		if(gl != null) {
			// One new texture name is generated into the workspace array and bound, so the
			// parameters and upload below apply to it.
			gl.glGenTextures(1, mTextureNameWorkspace, 0);
			final int textureName = mTextureNameWorkspace[0];
			
			gl.glBindTexture(GL11.GL_TEXTURE_2D, textureName);

			// Nearest filtering when shrinking, linear when enlarging, clamping at both edges, and
			// REPLACE so texel colour is used as it is.
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
			gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
			
			// The size starts at 2 and doubles until it covers the bitmap, e.g. 100x30 gives
			// 128x32, and even a 1x1 bitmap gets a 2x2 texture.
			texHeight = 2;
			texWidth = 2;
			imgWidth = ti.textureBitmap.getWidth();
			imgHeight = ti.textureBitmap.getHeight();
			
			// texture sizes are powers of two
			while(texWidth < imgWidth) { texWidth <<= 1; }
			while(texHeight < imgHeight) { texHeight <<= 1; }
			
			if (MidletAppConfig.DEBUG){
				Utils.debug_print("[GL] New tex: " + textureName + "(" + texWidth + ", " + texHeight + ")", false);	
			}
			
			// The source is drawn at the origin of a padded bitmap, so texture coordinates for the
			// image run from 0 to imgWidth/texWidth.
			final Bitmap bitmapTex = Bitmap.createBitmap(texWidth, texHeight, MidletAppConfig.TEXTURES_IMAGE_CONFIG);
			
			canvasOGL.setBitmap(bitmapTex);
			canvasOGL.drawBitmap(ti.textureBitmap, 0, 0, paintOGL);
			
			// Uploads the padded bitmap as mipmap level 0 of the bound texture.
			GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmapTex, 0);
			mCropWorkspace[0] = 0; // u
			mCropWorkspace[1] = imgHeight; // v
			mCropWorkspace[2] = imgWidth;   // w 
			mCropWorkspace[3] = -imgHeight; // h
			
			// The bitmap is recycled right after the upload because GL has taken its own copy.
			bitmapTex.recycle();
			
			// Stores the crop rectangle with the texture as the draw-texture extension's crop
			// parameter.
			gl.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCropWorkspace, 0);
			
			// From here on updateImage treats the texture as usable until it is deleted or reset.
			ti.textureID = textureName;
			ti.textureActive = true;
			
			checkGL("GLErr4", false);
		}
		else {
			Log.e("GL", "GL is NULL");
		}
	}
	
	protected static final void deleteTexture(TextureInfo ti) {
		// Locking the one-element scratch array keeps two deleting callers from overwriting each
		// other's id.
		synchronized(texturesToDelete) {
			if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] Del tex: " + ti.textureID, false);
			texturesToDelete[0] = ti.textureID;
			// The texture is marked inactive before deletion, so the next updateImage rebuilds it.
			ti.textureActive = false;
			gl.glDeleteTextures(1, texturesToDelete, 0);
		}
	}
	
	protected static final void deleteQueuedTextures() {
		// Shares its lock with queueTextureToDelete, so the ids and the count cannot change during
		// the batched delete.
		synchronized (texturesToDeleteQueue) {
			if(texturesToDeleteQueue_pointer > 0) {
				if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] Del texes, cnt: " + texturesToDeleteQueue_pointer, false);
				// All pending ids go in one glDeleteTextures call, and then the queue is emptied.
				gl.glDeleteTextures(texturesToDeleteQueue_pointer, texturesToDeleteQueue, 0);
				texturesToDeleteQueue_pointer = 0;
			}
		}
	}
	
	public static final void queueTextureToDelete(final TextureInfo ti) {
		// Requests before init or after destroy are ignored, as are textures already inactive, so
		// a texture is queued only once until it is rebuilt.
		if(bStateReady && ti.textureActive) {
			synchronized (texturesToDeleteQueue) {
				// A full queue is flushed first; that call takes the same lock again, which Java
				// allows because monitors are reentrant.
				if(texturesToDeleteQueue_pointer>=texturesToDeleteQueue.length)deleteQueuedTextures();
				ti.textureActive = false;
				texturesToDeleteQueue[texturesToDeleteQueue_pointer++] = ti.textureID;
			}
		}
	}
	
	private static final void queueActiveTexturesToDelete() {
		// Takes the activeTextures lock and then the queue lock, in that order; null entries are
		// skipped and inactive ones are ignored by queueTextureToDelete.
		synchronized (activeTextures) {
			final int texturesSize = activeTextures.size();
			TextureInfo tex;
			if(texturesSize > 0) {
				for(int i = 0; i<texturesSize; i++) {
					tex = activeTextures.get(i);
					if(tex != null)queueTextureToDelete(tex);
				}
			}
		}
	}
	
	/**
	 * Marks every texture inactive without deleting it, since the caller has switched to a
	 * different GL object and the old names cannot be deleted through it.
	 */
	private static final void resetTextures() {
		if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] *** Reset textures ***", false);
		TextureInfo tex;
		synchronized (activeTextures) {
			final int texturesSize = activeTextures.size();
			if(texturesSize > 0) {
				for(int i = 0; i<texturesSize; i++) {
					tex = activeTextures.elementAt(i);
					tex.textureActive = false;
				}
			}
		}
		// Queued ids are dropped without being deleted, and this reset runs outside the queue
		// lock.
		texturesToDeleteQueue_pointer = 0;
	}
	
	protected static final void precreateTextures() {
	}
	
	public static final void beginPaint() {
		// Clears colour and depth, resets the clip to the full screen and drops anything not yet
		// drawn, so each painted frame starts empty.
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		clipRect.set(screenRect);
		
		// The GL binding may have changed since the last frame, so the first bind is forced.
		currentTextureSet = false;
		renderBuffer.clear();
	}
	
	public static final void endPaint() {
		// The batch is drawn before the swap so it lands in the frame being shown.
		renderBuffer.draw();
		renderBuffer.clear();
		
		egl.eglSwapBuffers(display, surface);
	
		// Only a lost context is acted on: the flag is set and the method returns normally.
		if (egl.eglGetError() == EGL11.EGL_CONTEXT_LOST){
			System.out.println("EGL11.EGL_CONTEXT_LOST");
			bNeedReinitGL = true;
		}
	}
	
	public static final boolean isGLInited() {
		// glGetError also clears the GL error flag, so one call to this method consumes any
		// pending error.
		return (bStateReady && checkGL(null, false));
	}

	public static boolean checkGL(String message, boolean fatal) {
		// -1 is reported when there is no GL object at all.
		int error = -1;
		if (gl != null){
			error = gl.glGetError();
			if (error == 0){
				return true;
			}
		}
		Log.e(DEBUG_TAG, message + " error: " + error);
		// A fatal check throws; otherwise the error is only logged and false is returned.
		if (fatal){
			throw new RuntimeException("MidletOGL " + message + " error: " + error);
		}
		return false;
	}

	private static final void setClipRect(int x, int y, int w, int h) {
		// Width and height become right and bottom, e.g. (10, 20, 30, 40) gives 10..40 by 20..60;
		// no translation is applied here.
		clipRect.set(x, y, x+w, y+h);
		setClipRect();
	}

	private static final void setClipRect() {
	}

	public static final void onStart() {
	}
	
	public static final void onStop() {
	}

	public static final void initFrame() {
		// Runs only when no frame is set up or a re-init was asked for; while gl is null it
		// changes nothing, so the next call tries again.
		if(!bFrameInited || bFrameReInit) {
			if(gl != null) {
				// The renderer and version probe runs once per process, guarded by a static flag.
				if(!bGlobalInited) {
					initGlobal(gl);
					bGlobalInited = true;
				}
				
				// Pending commands were built for the old matrices, so they are drawn before those
				// matrices are replaced.
				if(bFrameReInit)	{
					renderBuffer.draw();
					renderBuffer.clear();
				}
				
				// State is saved and then each of the three matrix stacks is pushed and reset, in
				// the order deinitFrame undoes them.
				glState.save(gl);
				
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				// Sets the viewport, the 2D projection and the blend, texture and client-array
				// state that the batches rely on.
				initGL_Polyg(gl, screenWidth, screenHeight);
				
				// Each new frame starts with the clip covering the whole screen.
				clipRect.set(screenRect);
				setClipRect();
				
				bFrameInited = true;
				bFrameReInit = false;
			}
		}
	}
	
	public static final void deinitFrame() {
		// Tears the frame down only in per-frame mode; when init has set bInitEveryFrame to false,
		// the frame stays set up across frames.
		if(bInitEveryFrame && bFrameInited) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
			
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPopMatrix();
			
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glPopMatrix();
			
			// The saved state is restored after the three stacks are popped, the reverse of
			// initFrame's order.
			glState.load(gl);
			
			// The next drawing call runs initFrame again.
			bFrameInited = false;
		}
	}
	
	private static final void initGlobal(GL10 gl) {
		// Concatenating with "" turns a null string from glGetString into "null" instead of
		// throwing.
		final String extensions = "" + gl.glGetString(GL10.GL_EXTENSIONS);
		final String version = "" + gl.glGetString(GL10.GL_VERSION);
		// A renderer name containing "PixelFlinger", Android's software renderer, marks the
		// context as software.
		final boolean bSoftwareRenderer = ("" + gl.glGetString(GL10.GL_RENDERER)).contains("PixelFlinger");
		// Any version string containing "1.0" counts as OpenGL ES 1.0.
		final boolean bOpenGL_1x = (version.indexOf("1.0") != -1);
		// VBO support means a hardware renderer that is newer than 1.0 or lists a
		// vertex_buffer_object extension.
		final boolean bVBOs_support = !bSoftwareRenderer && (!bOpenGL_1x || extensions.contains("vertex_buffer_object"));
		
		String config = "";
		// Four flag digits for the debug log; the useGL11 digit is its value before the update
		// below.
		config = config + (bSoftwareRenderer ? "1" : "0");
		config = config + (bOpenGL_1x ? "1" : "0");
		config = config + (bVBOs_support ? "1" : "0");
		config = config + (useGL11 ? "1" : "0");
		
		// Only a version string without "1.0" enables useGL11.
		useGL11 = !bOpenGL_1x;
		
		if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] config=" + config + " useDrawTexOES=" + useDrawTexOES + " useGL11=" + useGL11 , false);
		
		if (!useGL11) {
			Log.e("[GL]", "OpenGL 1.0 is not supported!");
		}
	}
	
	private static void initGL_TexExt(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0.0f, width, height, 0.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glFrontFace(GL10.GL_CCW);
		
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glLineWidthx(1 << 16);
	}
	
	private static void initGL_Polyg(GL10 gl, int width, int height) {
		// The viewport covers the whole surface, and the projection has its origin at the top-left
		// with y growing downward.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// With AppCtrl.HD the projection spans logical units: the fixed WIDTHPIXELS x HEIGHTPIXELS
		// when etoRap is set, otherwise the surface size divided by the scale factors, e.g. 960 /
		// 2.0 = 480 units across. Without HD one unit is one pixel.
		if(AppCtrl.HD) {
			if (etoRap){
				GLU.gluOrtho2D(gl,0.0f, AppCtrl.WIDTHPIXELS, AppCtrl.HEIGHTPIXELS,0.0f);
			}
			else
				GLU.gluOrtho2D(gl,0.0f, width / AppCtrl.scaleX, height / AppCtrl.scaleY,0.0f);
		}
		else
		    GLU.gluOrtho2D(gl,0.0f,width,height,0.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		
		// Clears to opaque black.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Clockwise front faces. Culling is off, so triangles of either winding are drawn.
		gl.glFrontFace(GL10.GL_CW); 
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		
		gl.glEnable(GL10.GL_BLEND);
		// ONE, ONE_MINUS_SRC_ALPHA blending suits premultiplied-alpha textures, which is how
		// Android bitmaps are stored.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Vertex and texture-coordinate arrays start enabled; each batch draw still enables and
		// disables what it needs.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		
		// These filter settings apply to whatever texture is bound at this moment.
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		gl.glLineWidthx(1 << 16);
	}

	public final GL10 getGL() {
		return (GL10)gl;
	}
	
	/**
	 * Buffers free-form textured triangles: every entry takes 12 ints, of which the first six are
	 * one triangle's three points.
	 */
	private static final class ImageBuffer3 {
		private static final int BUFFER_SIZE = 30000;
		private static final int BUFFER_STEP = 2*3*2;
		
		/**
		 * 30000 ints hold 2500 entries of 12.
		 */
		private final int[] GEOMETRY = new int[BUFFER_SIZE];
		private final int[] TEXTURES = new int[BUFFER_SIZE];
		
		/**
		 * Direct buffers that GL reads from; draw copies the used part of the Java arrays into
		 * them for each batch.
		 */
		private final IntBuffer geometryBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		private final IntBuffer textureBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		
		private int bufferPointer = 0;
		private int currentOffset = 0;
		private int textureWidth = 0;
		private int textureHeight = 0;
		
		public final void init() {
			clear();
		}
		
		public final int add(final ImageOGL image, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int[] arr) {
			// The offset returned is where this entry starts in GEOMETRY and TEXTURES; the
			// RenderBuffer keeps it in the command.
			currentOffset = bufferPointer;
			textureWidth = image.texWidth;
			textureHeight = image.texHeight;
			for (int i=0; i<BUFFER_STEP; ++i) {
				// Slots 0..5 copy arr as given; slots 6..11 take arr[i & 1], which is the first
				// point's x or y again.
				GEOMETRY[bufferPointer+i] = (arr[i<6 ? i : (i&1)]<<PRESISION);
			}
			// A texture coordinate is the screen point plus (x_src - x_dest), divided by the
			// padded texture size in 16.16. E.g. point x 110, x_dest 100, x_src 32, texWidth 128:
			// 110 - 68 = 42, and (42 << 16) / 128 = 21504 ≈ 0.328.
			final int deltaX = (x_src-x_dest);
			final int deltaY = (y_src-y_dest);
			for (int j=0; j<BUFFER_STEP; j+=2) {
				// For slots 6 and up the index falls back to 0, so the extra vertices take the
				// first point's texture coordinate.
				TEXTURES[bufferPointer+j+0] = (((arr[(j<6 ? j : 0)+0]+deltaX)<<PRESISION)/textureWidth);
				TEXTURES[bufferPointer+j+1] = (((arr[(j<6 ? j : 0)+1]+deltaY)<<PRESISION)/textureHeight);
			}
			
			// The step is 12 and draw() renders count * 6 vertices, so the second half of each
			// entry holds the first vertex three times, a degenerate triangle that draws nothing.
			bufferPointer += BUFFER_STEP;
			
			return currentOffset;
		}
		
		public final void draw(GL11 gl, int tex, int offset, int count) {
			geometryBuf.position(0);
			// Copies count consecutive entries starting at offset, then rewinds each buffer so GL
			// reads from its start.
			geometryBuf.put(GEOMETRY, offset, count * BUFFER_STEP);
			geometryBuf.position(0);
			
			textureBuf.position(0);
			textureBuf.put(TEXTURES, offset, count * BUFFER_STEP);
			textureBuf.position(0);
			
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			
			gl.glVertexPointer(2, GL11.GL_FIXED, 0, geometryBuf);
			gl.glTexCoordPointer(2, GL11.GL_FIXED, 0, textureBuf);
			
			GraphicsOGL.bindTexture(tex);
			
			// Six vertices per entry: the real triangle followed by the degenerate one.
			gl.glDrawArrays(GL11.GL_TRIANGLES, 0, count*3*2);
			
			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY); 
			gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		}
		
		public final void clear() {
			bufferPointer = 0;
		}
		
		public final boolean isFull() {
			// Full once fewer than one entry's worth of ints is left.
			return bufferPointer>(BUFFER_SIZE-BUFFER_STEP);
		}
	}
	
	/**
	 * Buffers solid-colour lines: each line takes 8 ints, two vertices of 4 slots, with x and y in
	 * the first two geometry slots and RGBA in the colour slots.
	 */
	private static final class LineBuffer {
		private static final int BUFFER_SIZE = 800;
		/**
		 * 800 ints hold 100 lines.
		 */
		private static final int BUFFER_STEP = 8;
		
		private final int[] GEOMETRY = new int[BUFFER_SIZE];
		private final int[] COLORS = new int[BUFFER_SIZE];
		private final IntBuffer geometryBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		private final IntBuffer colorsBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		
		private int bufferPointer = 0;
		private int tmp_currentOffset = 0;
		
		public final void init() {
			clear();
		}
		
		public final int add(final int x1, final int y1, final int x2, final int y2, final int color_r, final int color_g, final int color_b, final int color_a) {
			tmp_currentOffset = bufferPointer;
			
			// Geometry slots 2, 3, 6 and 7 are left as they are; the 16-byte stride in draw skips
			// them.
			GEOMETRY[bufferPointer+0] = (x1<<PRESISION);
			GEOMETRY[bufferPointer+1] = (y1<<PRESISION);
			
			GEOMETRY[bufferPointer+4] = (x2<<PRESISION);
			GEOMETRY[bufferPointer+5] = (y2<<PRESISION);
			
			// Each 0..255 channel becomes 16.16 fixed point: 255 gives 65536, 128 gives (128 <<
			// 16) / 255 = 32896.
			final int scaledR = (color_r<<PRESISION)/255;
			final int scaledG = (color_g<<PRESISION)/255;
			final int scaledB = (color_b<<PRESISION)/255;
			final int scaledA = (color_a<<PRESISION)/255;
			COLORS[bufferPointer+0] = scaledR; COLORS[bufferPointer+1] = scaledG; COLORS[bufferPointer+2] = scaledB; COLORS[bufferPointer+3] = scaledA;
			COLORS[bufferPointer+4] = scaledR; COLORS[bufferPointer+5] = scaledG; COLORS[bufferPointer+6] = scaledB; COLORS[bufferPointer+7] = scaledA;
			
			bufferPointer += BUFFER_STEP;
			
			return tmp_currentOffset;
		}
		
		public final void draw(GL11 gl, int offset, int count) {
			geometryBuf.position(0);
			geometryBuf.put(GEOMETRY, offset, count * BUFFER_STEP);
			geometryBuf.position(0);
			
			colorsBuf.position(0);
			colorsBuf.put(COLORS, offset, count * BUFFER_STEP);
			colorsBuf.position(0);
			
			gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL11.GL_COLOR_ARRAY);

			// Texturing and blending are turned off for flat colour and turned back on afterwards,
			// as initGL_Polyg set them.
			gl.glDisable(GL11.GL_TEXTURE_2D);
			gl.glDisable(GL11.GL_BLEND);
			
			// each vertex takes 4 ints in GEOMETRY, only the first two are used
			gl.glVertexPointer(2, GL11.GL_FIXED, 16, geometryBuf);
			gl.glColorPointer(4, GL11.GL_FIXED, 0, colorsBuf);
			
			// Two vertices per line.
			gl.glDrawArrays(GL11.GL_LINES, 0, count * (BUFFER_STEP/4));
			
			gl.glEnable(GL11.GL_BLEND);
			gl.glEnable(GL11.GL_TEXTURE_2D);
			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		}
		
		public final void clear() {
			bufferPointer = 0;
		}
		
		public final boolean isFull() {
			return bufferPointer>(BUFFER_SIZE-BUFFER_STEP);
		}
	}
	
	/**
	 * Same layout as LineBuffer with three vertices per entry; 1200 ints hold 100 solid-colour
	 * triangles.
	 */
	private static final class TrangleBuffer {
		private static final int BUFFER_SIZE = 1200;
		private static final int BUFFER_STEP = 12;
		
		private final int[] GEOMETRY = new int[BUFFER_SIZE];
		private final int[] COLORS = new int[BUFFER_SIZE];
		private final IntBuffer geometryBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		private final IntBuffer colorsBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		
		private int bufferPointer = 0;
		private int tmp_currentOffset = 0;
		
		public final void init() {
			clear();
		}
		
		public final int add(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int color_r, final int color_g, final int color_b, final int color_a) {
			tmp_currentOffset = bufferPointer;
			
			GEOMETRY[bufferPointer+0] = (x1<<PRESISION);
			GEOMETRY[bufferPointer+1] = (y1<<PRESISION);
			
			GEOMETRY[bufferPointer+4] = (x2<<PRESISION);
			GEOMETRY[bufferPointer+5] = (y2<<PRESISION);
			
			GEOMETRY[bufferPointer+8] = (x3<<PRESISION);
			GEOMETRY[bufferPointer+9] = (y3<<PRESISION);
			
			// Callers always pass alpha 255, which becomes 65536, fully opaque.
			final int scaledR = (color_r<<PRESISION)/255;
			final int scaledG = (color_g<<PRESISION)/255;
			final int scaledB = (color_b<<PRESISION)/255;
			final int scaledA = (color_a<<PRESISION)/255;
			COLORS[bufferPointer+0] = scaledR; COLORS[bufferPointer+1] = scaledG; COLORS[bufferPointer+2] = scaledB; COLORS[bufferPointer+3] = scaledA;
			COLORS[bufferPointer+4] = scaledR; COLORS[bufferPointer+5] = scaledG; COLORS[bufferPointer+6] = scaledB; COLORS[bufferPointer+7] = scaledA;
			COLORS[bufferPointer+8] = scaledR; COLORS[bufferPointer+9] = scaledG; COLORS[bufferPointer+10] = scaledB; COLORS[bufferPointer+11] = scaledA;
			
			bufferPointer += BUFFER_STEP;
			
			return tmp_currentOffset;
		}
		
		public final void draw(GL11 gl, int offset, int count) {
			geometryBuf.position(0);
			geometryBuf.put(GEOMETRY, offset, count * BUFFER_STEP);
			geometryBuf.position(0);
			
			colorsBuf.position(0);
			colorsBuf.put(COLORS, offset, count * BUFFER_STEP);
			colorsBuf.position(0);
			
			gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL11.GL_COLOR_ARRAY);

			gl.glDisable(GL11.GL_TEXTURE_2D);
			gl.glDisable(GL11.GL_BLEND);
			
			// each vertex takes 4 ints in GEOMETRY, only the first two are used
			gl.glVertexPointer(2, GL11.GL_FIXED, 16, geometryBuf);
			gl.glColorPointer(4, GL11.GL_FIXED, 0, colorsBuf);
			
			// Three vertices per triangle, drawn with blending off.
			gl.glDrawArrays(GL11.GL_TRIANGLES, 0, count * (BUFFER_STEP/4));
			
			gl.glEnable(GL11.GL_BLEND);
			gl.glEnable(GL11.GL_TEXTURE_2D);
			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		}
		
		public final void clear() {
			bufferPointer = 0;
		}
		
		public final boolean isFull() {
			return bufferPointer>(BUFFER_SIZE-BUFFER_STEP);
		}
	}
	
	/**
	 * Buffers axis-aligned textured quads after applying the transform, anchor and clip; each quad
	 * is two triangles.
	 */
	private static final class ImageBuffer {
		/**
		 * 30000 / 12 = 2500 quads, the same as the RenderBuffer's command capacity.
		 */
		private static final int BUFFER_SIZE = 30000;
		private static final int BUFFER_STEP = 12;
		
		// 2 triangles x 3 vertices x (x, y)
		private final int[] GEOMETRY = new int[BUFFER_SIZE];
		private final int[] TEXTURES = new int[BUFFER_SIZE];
		
		private final IntBuffer geometryBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		private final IntBuffer textureBuf = Utils.createDirectIntBuffer(BUFFER_SIZE);
		
		private static final int X = 0;
		private static final int Y = 1;
		
		private int bufferPointer = 0;
		/**
		 * Scratch state is kept in fields and overwritten by every add call.
		 */
		private int i, order_i;
		private int tx1, tx2, ty1, ty2;
		private int[] currentOrder = null;
		private final Matrix[] currentMatrixes = new Matrix[2]; // transform matrix and its inverse
		private static final int MATRIX_TRANSFORM = 0;
		private static final int MATRIX_INVERSE = 1;
		private int currentOffset = 0;
		private final int[][] rect = new int[4][2];
		private final Rect positionRect = new Rect();
		private final RectF textureRect = new RectF();
		private int dp = 0;
		private boolean clipTexture = false;
		private int textureWidth = 0;
		private int textureHeight = 0;
		private float left = 0;
		private boolean flip = false;
		
		/**
		 * Indices of the four screen corners in rect, used by the ORDER_ tables.
		 */
		private static final int A = 0;
		private static final int B = 1;
		private static final int C = 2;
		private static final int D = 3;
		/**
		 * Vertex orders for the two triangles of a quad. Each rotation shifts the corner sequence
		 * by one, so the fixed texture coordinates at the end of add() land rotated on screen.
		 */
		private static final int[] ORDER_TRANS_NONE = new int[] {A, B, C, A, C, D};
		private static final int[] ORDER_TRANS_ROT90 = new int[] {B, C, D, B, D, A};
		private static final int[] ORDER_TRANS_ROT180 = new int[] {C, D, A, C, A, B};
		private static final int[] ORDER_TRANS_ROT270 = new int[] {D, A, B, D, B, C};
		
		// 0 - trans matrix, 1 - inverse trans matrix, order of traverse
		private static final Matrix MATRIX_TRANS_NONE = Utils.getTransformMatrix(0,0,0);
		/**
		 * The inverses are filled once in the static block below and map a clipped texture
		 * rectangle back into source orientation.
		 */
		private static final Matrix MATRIX_INVERSE_TRANS_NONE = new Matrix();
		private static final Matrix MATRIX_TRANS_ROT90 = Utils.getTransformMatrix(5,0,0);
		private static final Matrix MATRIX_INVERSE_TRANS_ROT90 = new Matrix();
		private static final Matrix MATRIX_TRANS_ROT180 = Utils.getTransformMatrix(3,0,0);
		private static final Matrix MATRIX_INVERSE_TRANS_ROT180 = new Matrix();
		private static final Matrix MATRIX_TRANS_ROT270 = Utils.getTransformMatrix(6,0,0);
		private static final Matrix MATRIX_INVERSE_TRANS_ROT270 = new Matrix();
		
		static {
			MATRIX_TRANS_NONE.invert(MATRIX_INVERSE_TRANS_NONE);
			MATRIX_TRANS_ROT90.invert(MATRIX_INVERSE_TRANS_ROT90);
			MATRIX_TRANS_ROT180.invert(MATRIX_INVERSE_TRANS_ROT180);
			MATRIX_TRANS_ROT270.invert(MATRIX_INVERSE_TRANS_ROT270);
		}
		
		private ImageBuffer() {
		}
		
		public final void init() {
			clear();
		}
		
		/**
		 * Returns the start offset of the quad, or -1 when the clip leaves nothing to draw.
		 */
		public final int add(final ImageOGL image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
			currentOffset = bufferPointer;
			
			textureWidth = image.texWidth;
			textureHeight = image.texHeight;
			
			// Both rectangles start as width x height; the switch below swaps the screen size for
			// quarter turns.
			positionRect.set(x_dest, y_dest, x_dest+width, y_dest+height);
			textureRect.set(x_src, y_src, x_src+width, y_src+height);
			
			flip = false;
			
			// vertex order and texture matrices by transform
			switch(transform) {
				// Transforms come in pairs sharing one rotation, the second of each pair also
				// mirrored: 0/2 none, 5/7 a quarter turn, 3/1 a half turn, 6/4 three quarters. Any
				// other value keeps currentOrder and the matrices from the previous call.
				case 0:
				case 2:
					currentOrder = ORDER_TRANS_NONE;
					currentMatrixes[MATRIX_TRANSFORM] = null;
					currentMatrixes[MATRIX_INVERSE] = null;
					if(transform == 2)flip = true;
					break;
					
				case 5:
				case 7:
					// A quarter turn swaps the on-screen size, so a 30x10 source region covers
					// 10x30 pixels.
					positionRect.right = positionRect.left+height;
					positionRect.bottom = positionRect.top+width;
					currentOrder = ORDER_TRANS_ROT90;
					currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT90;
					currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT90;
					if(transform == 7)flip = true;
					break;
					
				case 3:
				case 1:
					currentOrder = ORDER_TRANS_ROT180;
					currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT180;
					currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT180;
					if(transform == 1)flip = true;
					break;
					
				case 6:
				case 4:
					positionRect.right = positionRect.left+height;
					positionRect.bottom = positionRect.top+width;
					currentOrder = ORDER_TRANS_ROT270;
					currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT270;
					currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT270;
					if(transform == 4)flip = true;
					break;
			}

			// horisontal alignment
			if ( (anchor & 1) == 1 ) {
				// Anchor bit 1 centres horizontally and bit 8 right-aligns; e.g. a 40-wide quad at
				// x 100 with bit 1 spans 80..120. Without either bit x is the left edge.
				dp = positionRect.width()>>1;
				positionRect.left -= dp;
				positionRect.right -= dp;
			} else if ( (anchor & 8) == 8 ) {
				dp = positionRect.width();
				positionRect.left -= dp;
				positionRect.right -= dp;
			}
			
			// vertical alignment
			if ( (anchor & 2) == 2 ) {
				// Bit 2 centres vertically and 0x20 bottom-aligns; without either, y is the top
				// edge.
				dp = positionRect.height()>>1;
				positionRect.top -= dp;
				positionRect.bottom -= dp;
			} else if ( (anchor & 0x20) == 0x20 ) {
				dp = positionRect.height();
				positionRect.top -= dp;
				positionRect.bottom -= dp;
			}
			
			// clip
			clipTexture = false;
			// Clipping runs only when the clip is narrower than the full screen. The texture rect
			// is mapped into the transformed orientation once, trimmed edge by edge in screen
			// space, and mapped back by currentMatrixes[MATRIX_INVERSE].
			if(!clipRect.equals(screenRect)) {
				// Clipping touches only the edges that stick out, and the texture rectangle is
				// mapped into screen orientation once, on the first trimmed edge.
				if(positionRect.left < clipRect.left) {
					if(!clipTexture) {
						// Without a transform matrix, the transform 0 and 2 cases, texture and
						// screen orientation already match and no mapping is needed.
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					if(flip) {
						// When mirrored, cutting the left screen edge removes texels from the
						// right end of the texture; e.g. left 90 against clip left 100 removes 10
						// texels from textureRect.right.
						textureRect.right -= clipRect.left-positionRect.left;
					} else {
						textureRect.left += clipRect.left-positionRect.left;
					}
					positionRect.left = clipRect.left;
				}
				
				if(positionRect.top < clipRect.top) {
					if(!clipTexture) {
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					// Cuts the texture by the same number of pixels as the screen, one texel per
					// pixel.
					textureRect.top += clipRect.top-positionRect.top;
					positionRect.top = clipRect.top;
				}
				
				if(positionRect.right > clipRect.right) {
					if(!clipTexture) {
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					if(flip) {
						textureRect.left += positionRect.right-clipRect.right;
					} else {
						textureRect.right -= positionRect.right-clipRect.right;
					}
					positionRect.right = clipRect.right;
				}
				
				if(positionRect.bottom > clipRect.bottom) {
					if(!clipTexture) {
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					textureRect.bottom -= positionRect.bottom-clipRect.bottom;
					positionRect.bottom = clipRect.bottom;
				}
			}
			
			// A quad clipped away completely writes nothing, and the caller records no command.
			if(positionRect.isEmpty())return -1;

			// Converts the corners to 16.16 fixed point only after clipping has finished in whole
			// pixels.
			if(PRESISION != 0) {
				positionRect.left <<= PRESISION;
				positionRect.top <<= PRESISION;
				positionRect.right <<= PRESISION;
				positionRect.bottom <<= PRESISION;
			}
			
			// A - bottom-left, B - top-left, C - top-right, D - bottom-right
			rect[A][X] = positionRect.left; rect[A][Y] = positionRect.bottom;
			// A is bottom-left, B top-left, C top-right, D bottom-right.
			rect[B][X] = positionRect.left; rect[B][Y] = positionRect.top;
			rect[C][X] = positionRect.right; rect[C][Y] = positionRect.top;
			rect[D][X] = positionRect.right; rect[D][Y] = positionRect.bottom;
			
			// Writes six vertices in currentOrder, so the two triangles start from a corner
			// rotated by the transform.
			i = 0;
			order_i = 0;
			while(i<BUFFER_STEP) {
				GEOMETRY[bufferPointer+i] = rect[currentOrder[order_i]][X]; GEOMETRY[bufferPointer+i+1] = rect[currentOrder[order_i]][Y];
				i+=2;
				order_i++;
			}
			
			// texture coordinates
			if(clipTexture && currentMatrixes[MATRIX_INVERSE] != null)currentMatrixes[MATRIX_INVERSE].mapRect(textureRect);
			// Mirroring swaps the left and right texture edges, so u decreases across the quad.
			if(flip) {
				left = textureRect.left;
				textureRect.left = textureRect.right;
				textureRect.right = left;
			}
			
			// Each edge is converted to 16.16 and nudged inward by one unit; e.g. texels 0..64 of
			// a 128-wide texture give tx1 = 1 and tx2 = 32767.
			tx1 = (((int)textureRect.left)<<PRESISION)/textureWidth+1;
			ty1 = (((int)textureRect.top)<<PRESISION)/textureHeight+1;
			tx2 = (((int)textureRect.right)<<PRESISION)/textureWidth-1;
			ty2 = (((int)textureRect.bottom)<<PRESISION)/textureHeight-1;
			
			// Texture coordinates are always written in the unrotated A, B, C, A, C, D order,
			// while the vertices follow currentOrder, so the picture appears rotated.
			TEXTURES[bufferPointer+0] = tx1; TEXTURES[bufferPointer+1] = ty2;
			TEXTURES[bufferPointer+2] = tx1; TEXTURES[bufferPointer+3] = ty1;
			TEXTURES[bufferPointer+4] = tx2; TEXTURES[bufferPointer+5] = ty1;
			
			TEXTURES[bufferPointer+6] = tx1; TEXTURES[bufferPointer+7] = ty2;
			TEXTURES[bufferPointer+8] = tx2; TEXTURES[bufferPointer+9] = ty1;
			TEXTURES[bufferPointer+10] = tx2; TEXTURES[bufferPointer+11] = ty2;
			
			bufferPointer += BUFFER_STEP;
			
			return currentOffset;
		}
		
		/**
		 * Same steps as add, except the screen size is the region size multiplied by the scale and
		 * truncated.
		 */
		public final int addWithScale(final ImageOGL image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor, float scaleX, float scaleY) {
			currentOffset = bufferPointer;
			
			textureWidth = image.texWidth;
			textureHeight = image.texHeight;
			
			// E.g. width 50 with scaleX 1.5 gives a 75-pixel-wide quad, while the texture
			// rectangle stays 50 wide.
			positionRect.set(x_dest, y_dest, x_dest + (int)(width*scaleX), y_dest + (int)(height*scaleY));
			textureRect.set(x_src, y_src, x_src+width, y_src+height);
			
			flip = false;
			
			// vertex order and texture matrices by transform
			switch(transform) {
				case 0:
				case 2:
					currentOrder = ORDER_TRANS_NONE;
					currentMatrixes[MATRIX_TRANSFORM] = null;
					currentMatrixes[MATRIX_INVERSE] = null;
					if(transform == 2)flip = true;
					break;
					
				case 5:
				case 7:
					// For quarter turns the scaled sizes swap, just as the unscaled ones do in
					// add.
					positionRect.right = positionRect.left + (int)(height*scaleY);
					positionRect.bottom = positionRect.top + (int)(width*scaleX);
					currentOrder = ORDER_TRANS_ROT90;
					currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT90;
					currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT90;
					if(transform == 7)flip = true;
					break;
					
				case 3:
				case 1:
					currentOrder = ORDER_TRANS_ROT180;
					currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT180;
					currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT180;
					if(transform == 1)flip = true;
					break;
					
				case 6:
				case 4:
					positionRect.right = positionRect.left + (int)(height*scaleY);
					positionRect.bottom = positionRect.top + (int)(width*scaleX);
					currentOrder = ORDER_TRANS_ROT270;
					currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT270;
					currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT270;
					if(transform == 4)flip = true;
					break;
			}

			// horisontal alignment
			if ( (anchor & 1) == 1 ) {
				dp = positionRect.width()>>1;
				positionRect.left -= dp;
				positionRect.right -= dp;
			} else if ( (anchor & 8) == 8 ) {
				dp = positionRect.width();
				positionRect.left -= dp;
				positionRect.right -= dp;
			}
			
			// vertical alignment
			if ( (anchor & 2) == 2 ) {
				dp = positionRect.height()>>1;
				positionRect.top -= dp;
				positionRect.bottom -= dp;
			} else if ( (anchor & 0x20) == 0x20 ) {
				dp = positionRect.height();
				positionRect.top -= dp;
				positionRect.bottom -= dp;
			}
			
			// clip
			clipTexture = false;
			// The edge-by-edge trim below moves the texture rectangle by screen-pixel distances,
			// as in add.
			if(!clipRect.equals(screenRect)) {
				if(positionRect.left < clipRect.left) {
					if(!clipTexture) {
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					if(flip) {
						textureRect.right -= clipRect.left-positionRect.left;
					} else {
						textureRect.left += clipRect.left-positionRect.left;
					}
					positionRect.left = clipRect.left;
				}
				
				if(positionRect.top < clipRect.top) {
					if(!clipTexture) {
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					textureRect.top += clipRect.top-positionRect.top;
					positionRect.top = clipRect.top;
				}
				
				if(positionRect.right > clipRect.right) {
					if(!clipTexture) {
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					if(flip) {
						textureRect.left += positionRect.right-clipRect.right;
					} else {
						textureRect.right -= positionRect.right-clipRect.right;
					}
					positionRect.right = clipRect.right;
				}
				
				if(positionRect.bottom > clipRect.bottom) {
					if(!clipTexture) {
						if(currentMatrixes[MATRIX_TRANSFORM] != null) currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
						clipTexture = true;
					}
					
					textureRect.bottom -= positionRect.bottom-clipRect.bottom;
					positionRect.bottom = clipRect.bottom;
				}
			}
			
			if(positionRect.isEmpty())return -1;

			if(PRESISION != 0) {
				positionRect.left <<= PRESISION;
				positionRect.top <<= PRESISION;
				positionRect.right <<= PRESISION;
				positionRect.bottom <<= PRESISION;
			}
			
			// A - bottom-left, B - top-left, C - top-right, D - bottom-right
			rect[A][X] = positionRect.left; rect[A][Y] = positionRect.bottom;
			rect[B][X] = positionRect.left; rect[B][Y] = positionRect.top;
			rect[C][X] = positionRect.right; rect[C][Y] = positionRect.top;
			rect[D][X] = positionRect.right; rect[D][Y] = positionRect.bottom;
			
			i = 0;
			order_i = 0;
			while(i<BUFFER_STEP) {
				GEOMETRY[bufferPointer+i] = rect[currentOrder[order_i]][X]; GEOMETRY[bufferPointer+i+1] = rect[currentOrder[order_i]][Y];
				i+=2;
				order_i++;
			}
			
			// texture coordinates
			if(clipTexture && currentMatrixes[MATRIX_INVERSE] != null)currentMatrixes[MATRIX_INVERSE].mapRect(textureRect);
			if(flip) {
				left = textureRect.left;
				textureRect.left = textureRect.right;
				textureRect.right = left;
			}
			
			// Same inward-nudged 16.16 conversion as in add.
			tx1 = (((int)textureRect.left)<<PRESISION)/textureWidth+1;
			ty1 = (((int)textureRect.top)<<PRESISION)/textureHeight+1;
			tx2 = (((int)textureRect.right)<<PRESISION)/textureWidth-1;
			ty2 = (((int)textureRect.bottom)<<PRESISION)/textureHeight-1;
			
			TEXTURES[bufferPointer+0] = tx1; TEXTURES[bufferPointer+1] = ty2;
			TEXTURES[bufferPointer+2] = tx1; TEXTURES[bufferPointer+3] = ty1;
			TEXTURES[bufferPointer+4] = tx2; TEXTURES[bufferPointer+5] = ty1;
			
			TEXTURES[bufferPointer+6] = tx1; TEXTURES[bufferPointer+7] = ty2;
			TEXTURES[bufferPointer+8] = tx2; TEXTURES[bufferPointer+9] = ty1;
			TEXTURES[bufferPointer+10] = tx2; TEXTURES[bufferPointer+11] = ty2;
			
			bufferPointer += BUFFER_STEP;
			
			return currentOffset;
		}
		
		/**
		 * Binds the entries' texture through bindTexture and draws count quads of six vertices
		 * from the given offset.
		 */
		public final void draw(GL11 gl, int tex, int offset, int count) {
			geometryBuf.position(0);
			geometryBuf.put(GEOMETRY, offset, count * BUFFER_STEP);
			geometryBuf.position(0);
			
			textureBuf.position(0);
			textureBuf.put(TEXTURES, offset, count * BUFFER_STEP);
			textureBuf.position(0);
			
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			
			gl.glVertexPointer(2, GL11.GL_FIXED, 0, geometryBuf);
			gl.glTexCoordPointer(2, GL11.GL_FIXED, 0, textureBuf);
			
			GraphicsOGL.bindTexture(tex);
			
			gl.glDrawArrays(GL11.GL_TRIANGLES, 0, count*3*2);
			
			gl.glDisableClientState(GL11.GL_VERTEX_ARRAY); 
			gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		}
		
		public final void clear() {
			bufferPointer = 0;
		}
		
		public final boolean isFull() {
			return bufferPointer>(BUFFER_SIZE-BUFFER_STEP);
		}
	}
	
	/**
	 * Holds the ordered command list and the four geometry buffers, and replays the commands in
	 * call order so later drawing stays on top.
	 */
	private static final class RenderBuffer {
		private static final int RENDER_OBJECT_TEXTURES = 0;
		private static final int RENDER_OBJECT_TRANGLES = 1;
		private static final int RENDER_OBJECT_LINES = 2;
		private static final int RENDER_OBJECT_TEXTURES3 = 3;
		
		/**
		 * Up to 2500 commands are queued before checkBuffers forces a flush.
		 */
		private static final int BUFFER_SIZE = 2500;
		
		private final ImageBuffer imageBuffer = new ImageBuffer();
		private final TrangleBuffer trangleBuffer = new TrangleBuffer();
		private final LineBuffer lineBuffer = new LineBuffer();
		private final ImageBuffer3 imageBuffer3 = new ImageBuffer3();
		
		// 0-1 - object, texture; 2 - offset in current buffer
		private final int[][] buffer = new int[BUFFER_SIZE][11]; // object, texID, offset
		/**
		 * Number of commands recorded since the last clear.
		 */
		private int bufferPointer = 0;
		private GL11 gl = null;
		
		private final Rect tmpRect = new Rect();
		private final Rect addRect_rect = new Rect();
		
		private int offset = 0;
		private int tmp_bufferOffset = 0;
		private int tmp_object = 0;
		private int tmp_textureID = 0;
		private int drawBuffers_count = 0;
		private int drawBuffers_imageBufferCurrentOffset = 0;
		private boolean tmp_clip = false;
		
		private RenderBuffer() {
		}
		
		/**
		 * Stores the GL object used by every later draw and empties all buffers; a garbage
		 * collection and a 10 ms sleep run first.
		 */
		public final void init(GL11 gl) {
			if(MidletAppConfig.DEBUG)Utils.debug_print("[GL] init RenderBuffer", false);
			System.gc();
			Utils.sleep(10);
			
			this.gl = gl;
			imageBuffer.init();
			trangleBuffer.init();
			lineBuffer.init();
			imageBuffer3.init();
		}
		
		public final void addImage(ImageOGL src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
			// Room is made before adding, so neither the command list nor any buffer can overflow
			// during the add.
			checkBuffers();
			
			offset = imageBuffer.add(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
			
			// An image clipped away (offset -1) records no command.
			if(offset >= 0) {
				buffer[bufferPointer][0] = RENDER_OBJECT_TEXTURES;
				buffer[bufferPointer][1] = src.textureInfo.textureID;
				buffer[bufferPointer][2] = offset;
				bufferPointer++;
			}
		}
		
		public final void addImageWithScale(ImageOGL src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor, float scaleX, float scaleY) {
			checkBuffers();
			
			offset = imageBuffer.addWithScale(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor, scaleX, scaleY);
			
			if(offset >= 0) {
				buffer[bufferPointer][0] = RENDER_OBJECT_TEXTURES;
				buffer[bufferPointer][1] = src.textureInfo.textureID;
				buffer[bufferPointer][2] = offset;
				bufferPointer++;
			}
		}
		
		public final void addImage3(ImageOGL src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int[] arr) {
			checkBuffers();
			
			// ImageBuffer3 does no clipping and always returns an offset of 0 or more.
			offset = imageBuffer3.add(src, x_src, y_src, width, height, x_dest, y_dest, arr);
			
			if(offset >= 0) {
				buffer[bufferPointer][0] = RENDER_OBJECT_TEXTURES3;
				buffer[bufferPointer][1] = src.textureInfo.textureID;
				buffer[bufferPointer][2] = offset;
				bufferPointer++;
			}
		}
		
		public final void addRect(int x1, int y1, int x2, int y2, int color) {
			addRect_rect.set(x1, y1, x2, y2);
			// The rectangle is clipped to clipRect first, so its two triangles lie inside the clip
			// and addTrangle never flushes for them; e.g. x 0..10 against clip 5..20 becomes
			// 5..10.
			if(addRect_rect.intersect(clipRect)) {
				// Split along the bottom-left to top-right diagonal into (l, b)-(l, t)-(r, t) and
				// (l, b)-(r, t)-(r, b).
				addTrangle(addRect_rect.left, addRect_rect.bottom, addRect_rect.left, addRect_rect.top, addRect_rect.right, addRect_rect.top, color);
				addTrangle(addRect_rect.left, addRect_rect.bottom, addRect_rect.right, addRect_rect.top, addRect_rect.right, addRect_rect.bottom, color);
			}
		}
		
		public final void addTrangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
			// The triangle's bounding box is what decides whether it is dropped, accepted as is,
			// or flushed on its own.
			tmpRect.set(Math.min(x1, Math.min(x2, x3)), 
						Math.min(y1, Math.min(y2, y3)), 
						Math.max(x1, Math.max(x2, x3)), 
						Math.max(y1, Math.max(y2, y3)));
			
			// A triangle whose box misses the clip entirely is dropped.
			if(Rect.intersects(clipRect, tmpRect)) {
				checkBuffers();
				
				tmp_clip = false;
				// A triangle only partly inside a clip smaller than the screen is stored uncut;
				// beginClip flushes everything queued before it, endClip draws it alone and turns
				// GL_SCISSOR_TEST off.
				if(!clipRect.contains(tmpRect) && !clipRect.equals(screenRect)) {
					tmp_clip = true;
					beginClip();
				}
				
				// Alpha is fixed at 255; the colour comes from the RGB bits of the packed int.
				offset = trangleBuffer.add(x1, y1, x2, y2, x3, y3, (color>>16)&0xFF, (color>>8)&0xFF, color&0xFF, 255);
				
				if(offset >= 0) {
					buffer[bufferPointer][0] = RENDER_OBJECT_TRANGLES;
					buffer[bufferPointer][2] = offset;
					bufferPointer++;
				}
				
				if(tmp_clip)endClip();
			}
		}
		
		public final void addLine(int x1, int y1, int x2, int y2, int color) {
			tmpRect.set(Math.min(x1, x2), 
						Math.min(y1, y2), 
						Math.max(x1, x2), 
						Math.max(y1, y2));
			
			if(Rect.intersects(clipRect, tmpRect)) {
				checkBuffers();
				
				tmp_clip = false;
				if(!clipRect.contains(tmpRect) && !clipRect.equals(screenRect)) {
					tmp_clip = true;
					beginClip();
				}
				
				// Only tmpRect is narrowed here; the line keeps its original endpoints.
				if(tmpRect.intersect(clipRect)) {
					offset = lineBuffer.add(x1, y1, x2, y2, (color>>16)&0xFF, (color>>8)&0xFF, color&0xFF, 255);
					
					if(offset >= 0) {
						buffer[bufferPointer][0] = RENDER_OBJECT_LINES;
						buffer[bufferPointer][2] = offset;
						bufferPointer++;
					}
				}
				
				if(tmp_clip)endClip();
			}
		}
		
		public final void draw() {
			// Nothing is drawn when no command is queued; otherwise the modelview is reset to
			// identity just for this replay and restored afterwards.
			if(bufferPointer > 0) {
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				drawBuffers();
				
				gl.glPopMatrix();
			}
		}
					
		public final void clear() {
			// Only the counters are reset; old data in the arrays is overwritten by the next adds.
			bufferPointer = 0;
			imageBuffer.clear();
			trangleBuffer.clear();
			lineBuffer.clear();
			imageBuffer3.clear();
		}
		
		private final void checkBuffers() {
			// Flushes when the command list or any buffer has no room left for one more entry; the
			// commands so far are drawn first, so drawing order holds.
			if( (bufferPointer>=(BUFFER_SIZE)) || imageBuffer.isFull() || trangleBuffer.isFull() || lineBuffer.isFull() || imageBuffer3.isFull()) {
				draw();
				clear();
			}
		}
		
		// draws consecutive entries of the same kind (and texture) in one batch
		private void drawBuffers() {
			// Adjacent commands of one kind and texture are merged into one draw call, using the
			// first command's offset and a count. This works because each buffer only appends, so
			// such commands sit next to each other; e.g. [image tex 5 @0, image tex 5 @12,
			// triangle @0, image tex 5 @24] draws images 0 with count 2, then the triangle, then
			// images 24 with count 1.
			drawBuffers_count = 0;
			drawBuffers_imageBufferCurrentOffset = 0;
			
			for(int i = 0; i<bufferPointer; i++) {
				tmp_object = buffer[i][0];
				if(tmp_object == RENDER_OBJECT_TEXTURES) {
					tmp_textureID = buffer[i][1];
					tmp_bufferOffset = buffer[i][2];
					
					if(drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					
					drawBuffers_count++;
					
					// The i == bufferPointer-1 test comes first so that buffer[i+1] is never read
					// past the last command.
					if( i == bufferPointer-1 || (buffer[i+1][0] != tmp_object) || buffer[i+1][1] != tmp_textureID) {
						imageBuffer.draw(gl, tmp_textureID, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				}
				else if(tmp_object == RENDER_OBJECT_TEXTURES3) {
					tmp_textureID = buffer[i][1];
					tmp_bufferOffset = buffer[i][2];
					
					if(drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					
					drawBuffers_count++;
					
					if( i == bufferPointer-1 || (buffer[i+1][0] != tmp_object) || buffer[i+1][1] != tmp_textureID) {
						imageBuffer3.draw(gl, tmp_textureID, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				}
				else if(tmp_object == RENDER_OBJECT_TRANGLES) {
					tmp_bufferOffset = buffer[i][2];
					
					if(drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					
					drawBuffers_count++;
					
					// Triangle and line batches carry no texture, so only a change of kind ends
					// them.
					if( i == bufferPointer-1 || (buffer[i+1][0] != tmp_object)) {
						trangleBuffer.draw(gl, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				}
				else if(tmp_object == RENDER_OBJECT_LINES) {
					tmp_bufferOffset = buffer[i][2];
					
					if(drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					
					drawBuffers_count++;
					
					if( i == bufferPointer-1 || (buffer[i+1][0] != tmp_object)) {
						lineBuffer.draw(gl, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				}
			}
		}
		
		/**
		 * Draws and empties everything queued so far, so the partly clipped shape is drawn in its
		 * own batch.
		 */
		private final void beginClip() {
			draw();
			clear();
		}
		
		private final void endClip() {
			draw();
			clear();
			// After its own batch is drawn, the scissor test is left off.
			gl.glDisable(GL11.GL_SCISSOR_TEST);
		}
	}
	
	@Override
	public boolean isColorModulationSupported() {
		return true;
	}
	
	@Override
	public void setColorModulationEnabled(boolean enabled) {
		bColorModulationEnabled = enabled;
	}
	
	@Override
	public boolean isColorModulationEnabled() {
		return bColorModulationEnabled;
	}

	/**
	 * A GL texture for one image: textureID is valid only while textureActive is true, and
	 * textureBitmap is the source uploaded again each time the texture is rebuilt.
	 */
	public static class TextureInfo {
		/**
		 * Set by createTexture; a queue or delete leaves the number in place but marks it
		 * inactive.
		 */
		public int textureID = 0;
		public boolean textureActive = false;
		
		/**
		 * initImageTexture does nothing while this is null.
		 */
		public Bitmap textureBitmap = null;
		
		public TextureInfo(int texID, Bitmap texBitmap) {
			this.textureID = texID;
			this.textureBitmap = texBitmap;
		}
		
		@Override
		public String toString() {
			return "{TextureInfo: " + textureID + " / " + textureBitmap + "}";
		}
	}
	
	int sprite_x = 0;
	int sprite_y = 0;
	int final_w = 0;
	int final_h = 0;
	int rotate_angle = 0;
	boolean flip = false;
	int flip_delta = 0;
	int tmp = 0;
}
