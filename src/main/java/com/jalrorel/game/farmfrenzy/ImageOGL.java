/*
 * Image subclass that pairs its bitmap with a GraphicsOGL.TextureInfo record kept in the shared
 * GraphicsOGL.activeTextures list. init registers the record after super.init(), and finalize
 * queues it for deletion and removes it, both while holding the list's lock, and then recycles the
 * bitmap. In debug builds a static counter tracks live instances.
 */
package com.jalrorel.game.farmfrenzy;

class ImageOGL extends Image {
	
	private final static String DEBUG_TAG = "IMAGE_OGL";
	private static int activeImagesCnt = 0;
	
	protected int width = 0;
	protected int height = 0;
	protected int texWidth = 0;
	protected int texHeight = 0;

	protected GraphicsOGL.TextureInfo textureInfo = null;
	
	
	protected ImageOGL() {
		if (MidletAppConfig.DEBUG) activeImagesCnt++;
	}
	
	protected final void init() {
		super.init();

		// bitmap is read only after super.init(); width and height are cached from it here.
		textureInfo = new GraphicsOGL.TextureInfo(0, bitmap);

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		synchronized (GraphicsOGL.activeTextures) {
			GraphicsOGL.activeTextures.addElement(textureInfo);
		}
	}
	
	protected void finalize() {
		if (MidletAppConfig.DEBUG) {
			activeImagesCnt--;
			Utils.debug_print("[GL] ImageOGL.finalize() (total: " + activeImagesCnt + ") oglTextureID=" + textureInfo.textureID + " name=" + filename, false);
		}
		
		if (textureInfo != null) {
			synchronized (GraphicsOGL.activeTextures) {
				GraphicsOGL.queueTextureToDelete(textureInfo);
				GraphicsOGL.activeTextures.removeElement(textureInfo);
			}
		}
		
		if (bitmap != null) {
			try {
				bitmap.recycle();
				bitmap = null;
			} catch (Exception e) {
			}
		}
	}

	
	public String toString() {
		return textureInfo == null ? "null" : "'" + filename + "': texID=" + textureInfo.textureID + " bitmap=" + textureInfo.textureBitmap; 
	}
	
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
