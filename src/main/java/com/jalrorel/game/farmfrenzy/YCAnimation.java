/*
 * Loads packed animation packages into static tables and plays one animation per instance. load
 * fills animationData, delays and sprites at index packageId. An instance id holds the package in
 * the bits above 10 and the animation index in the low 10 bits. Each frame is a list of packed int
 * layers (sprite index, signed x and y offsets, transform code), which drawFrame and getRect
 * decode the same way. An instance keeps play flags plus a frame step in param, and draw advances
 * frames through setNextFrame.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class YCAnimation
{
  /**
   * Indexed [package][animation][frame][layer], with each int a packed layer.
   */
  public static int[][][][] animationData;
  /**
   * Per-frame tick counts, indexed [package][animation][frame] like animationData.
   */
  private static byte[][][] delays;
  public static int numAnimPackages;
  public static Image[][] sprites;
  /**
   * Scratch array returned by getRect; each call overwrites it, so callers copy the values they
   * need before calling again.
   */
  private static int[] rect = new int[4];
  /**
   * Ticks spent on the current frame, compared against delay in setNextFrame.
   */
  public int count;
  public int delay;
  /**
   * rx, ry, rw and rh are the union box of all frames relative to the draw point, set by
   * calcRectAnimation.
   */
  public int rh;
  public int rw;
  public int rx;
  public int ry;
  /**
   * True only after a setNextFrame call that moved the frame.
   */
  public boolean countDelay = false;
  public int currentFrame;
  public int id;
  /**
   * Flag bits kept in param; each _NOT constant is the bitwise complement of its flag and is ANDed
   * in to clear it.
   */
  final static int _SHOW = 0x02000000;
  final static int _PLAY = 0x01000000;
  final static int _NEXT = 0x20000000;
  final static int _END = 0x10000000;
  final static int _PLAYONCE = 0x04000000;
  final static int _AUTOPLAY = 0x08000000;
  final static int _NEXT_NOT = 0xDFFFFFFF;
  final static int _SHOW_NOT = 0xFDFFFFFF;
  final static int _PLAY_NOT = 0xFEFFFFFF;
  final static int _END_NOT = 0xEFFFFFFF;
  final static int _PLAYONCE_NOT = 0xFBFFFFFF;
  final static int _AUTOPLAY_NOT = 0xF7FFFFFF;
  /**
   * Flag bits above bit 23, plus the frame step in bits 16 to 23.
   */
  private int param;
  
  /**
   * An id of -1 skips the bounds calculation, so it can be created before any package is loaded.
   * Any other id needs its package loaded already, or the table lookup throws.
   */
  public YCAnimation(int ID)
  {
    countDelay = false;
    currentFrame = 0;
    id = ID;
    if (id != -1)
      calcRectAnimation();
    // bits 16..23 hold the frame step
    param = (_SHOW | _PLAY | (1 << 16));
  }
  
  /**
   * Unions every frame's getRect box. Example: frame 0 at (-5, 0, 10, 20) and frame 1 at (0, -3,
   * 12, 10) give rx -5, ry -3, rw 17, rh 23.
   */
  private void calcRectAnimation()
  {
    int cnt = getFrameCount();
    int[] r = getRect(id, 0);
    int x0 = r[0];
    int y0 = r[1];
    int x1 = x0 + r[2];
    int y1 = y0 + r[3];
    for (int i = 1; i < cnt; i++)
    {
      r = getRect(id, i);
      if (x0 > r[0]) x0 = r[0];
      if (y0 > r[1]) y0 = r[1];
      if (x1 < r[0] + r[2]) x1 = r[0] + r[2];
      if (y1 < r[1] + r[3]) y1 = r[1] + r[3];
    }
    rx = x0;
    ry = y0;
    rw = (x1 - x0);
    rh = (y1 - y0);
  }
  
  /**
   * Reads name+packageId+".dat" for frame data and ".pak" for images. Loading package 0 resets the
   * arrays to one slot, so package 0 must be loaded first; later ids grow the arrays as needed.
   */
  public static void load(String name, int packageId)
  {
    String resouceName = name + packageId + ".dat";
    try
    {
      // This local shadows the static field, so the static tables below are reached through the
      // class name.
      int[][][] animationData = (int[][][])null;
      InputStream is = YCUtils.getResourceAsStream(resouceName);
      DataInputStream dis = new DataInputStream(is);
      if (dis != null)
      {
        if (packageId == 0)
        {
          numAnimPackages = 1;
          if (animationData == null)
          {
            YCAnimation.animationData = new int[numAnimPackages][][][];
            YCAnimation.delays = new byte[numAnimPackages][][];
            
            sprites = new Image[numAnimPackages][];
          }
        }
        // Layout: a short animation count; then, per animation, an unsigned byte frame count;
        // then, per frame, a signed delay byte, an unsigned byte layer count and one int per
        // layer.
        int numAnim = dis.readShort();
        int[][][] animationData1 = new int[numAnim][][];
        byte[][] delays = new byte[numAnim][];
        for (int i = 0; i < numAnim; i++)
        {
          int numFrames = dis.readByte() & 0xFF;
          animationData1[i] = new int[numFrames][];
          delays[i] = new byte[numFrames];
          for (int j = 0; j < numFrames; j++)
          {
            byte delay = dis.readByte();
            delays[i][j] = delay;
            int numLayers = dis.readByte() & 0xFF;
            animationData1[i][j] = new int[numLayers];
            // A failed layer read is printed and leaves that slot 0, and reading goes on with the
            // next layer.
            for (int k = 0; k < numLayers; k++)
              try
              {
                int index = dis.readInt();
                animationData1[i][j][k] = index;
              }
              catch (Exception e)
              {
                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!");
                System.out.println("packageId: " + packageId + "; anim: " + i + "/" + numAnim + "; frame: " + j + "/" + numFrames + "; layer: " + k + "/" + numLayers);
                
                e.printStackTrace();
              }
          }
        }
        dis.close();
        // Sprite images come from the matching .pak file, decoded by YCImagePack.
        DataInputStream dis1 = new DataInputStream(YCUtils.getResourceAsStream(name + packageId + ".pak"));
        
        YCImagePack imgPack = new YCImagePack(dis1);
        
        // Grows all three tables to packageId + 1 slots, copying the old entries. For example,
        // with 1 slot, loading id 3 gives 4 slots with 1 and 2 left null.
        if (packageId >= YCAnimation.animationData.length)
        {
          int oldLen = YCAnimation.animationData.length;
          int[][][][] newData = new int[packageId + 1][][][];
          byte[][][] newDelays = new byte[packageId + 1][][];
          Image[][] newSprites = new Image[packageId + 1][];
          System.arraycopy(YCAnimation.animationData, 0, newData, 0, oldLen);
          System.arraycopy(YCAnimation.delays, 0, newDelays, 0, oldLen);
          System.arraycopy(sprites, 0, newSprites, 0, oldLen);
          YCAnimation.animationData = newData;
          YCAnimation.delays = newDelays;
          sprites = newSprites;
          numAnimPackages = packageId + 1;
        }
        YCAnimation.animationData[packageId] = animationData1;
        YCAnimation.delays[packageId] = delays;
        sprites[packageId] = imgPack.images;
        // Drops the pack's own reference to the image array after handing it to sprites.
        imgPack.images = null;
        
        dis1.close();
      }
    }
    catch (IOException ioexception)
    {
      ioexception.printStackTrace();
    }
  }
  
  /**
   * Draws nothing while hidden. One frame tick runs per call only when play and autoplay are both
   * set; otherwise frames move only through direct setNextFrame calls.
   */
  public void draw(Graphics g, int x, int y)
  {
    if ((param & _SHOW) != 0)
    {
      drawFrame(g, x, y, id, currentFrame);
      if (((param & _PLAY) != 0) && ((param & _AUTOPLAY) != 0)) {
        setNextFrame();
      }
    }
  }
  
  /**
   * The package is id >> 10 and the animation is the low 10 bits; for example, id 2053 is package
   * 2, animation 5.
   */
  public static int getFrameCount(int id)
  {
    return animationData[(id >> 10)][(id & 0x3FF)].length;
  }
  
  public int getFrameCount()
  {
    return animationData[(id >> 10)][(id & 0x3FF)].length;
  }
  
  /**
   * The delay is read for the frame being left. _END is cleared at the start of each call, so it
   * marks only the tick that ran past the last frame. Past the end, play-once holds the last frame
   * and clears _PLAY; otherwise playback wraps to frame 0. Example: with step 1, delay 3 and 4
   * frames, frame 3 advances on its third tick to 4, which sets _END and wraps.
   */
  public void setNextFrame()
  {
    delay = delays[(id >> 10)][(id & 0x3FF)][currentFrame];
    
    param = (param & _END_NOT);
    this.countDelay = false;
    // A delay of 0 or less, possible since it is a signed byte, advances on every call, because
    // count is at least 1 after the increment.
    if (++count >= delay)
    {
      countDelay = true;
      int[][][] animationData = YCAnimation.animationData[(id >> 10)];
      int animId = id & 0x3FF;
      count = 0;
      // Isolates the step from bits 16 to 23; the default 1 << 16 gives 1.
      currentFrame += (param >> 16 & 0xFF);
      if (currentFrame >= animationData[animId].length)
      {
        param = (param | _END);
        if ((param & _PLAYONCE) != 0)
        {
          param = (param & _PLAY_NOT);
          currentFrame = animationData[animId].length - 1;
        }
        else
        {
          currentFrame = 0;
        }
      }
    }
  }
  
  /**
   * Layer bits: 23 to 31 are the sprite index, 13 to 22 the x offset, 3 to 12 the y offset and 0
   * to 2 the transform code.
   */
  public static void drawFrame(Graphics g, int cx, int cy, int id, int currentFrame)
  {
    int packageId = id >> 10;
    Image[] sprites = YCAnimation.sprites[packageId];
    
    int[] layers = animationData[packageId][(id & 0x3FF)][currentFrame];
    int numLayers = layers.length;
    for (int i = 0; i < numLayers; i++)
    {
      int val = layers[i];
      int spriteId = val >> 23 & 0x1FF;
      
      int tx = val >> 13 & 0x3FF;
      // 10-bit offsets above 512 become -(1023 - t): 1023 gives 0, 1000 gives -23, 513 gives -510,
      // and 512 stays +512.
      if (tx > 512) tx = -(1023 - tx);
      int ty = val >> 3 & 0x3FF;
      if (ty > 512) ty = -(1023 - ty);
      int transform = val & 0x7;
      
      int trans = 0;
      // Codes 1 to 7 pass unchanged into trans, the transform argument of drawRegion.
      switch (transform)
      {
      case 1: 
        trans = 1;
        break;
      case 2: 
        trans = 2;
        break;
      case 3: 
        trans = 3;
        break;
      case 4: 
        trans = 4;
        break;
      case 5: 
        trans = 5;
        break;
      case 6: 
        trans = 6;
        break;
      case 7: 
        trans = 7;
      }
      // Code 0 uses plain drawImage; the others draw the whole sprite through drawRegion. Both
      // paths pass the anchor value 20.
      if (transform != 0)
      {
        Image image = sprites[spriteId];
        int width = sprites[spriteId].getWidth();
        int height = sprites[spriteId].getHeight();
        tx += cx;
        ty += cy;
        g.drawRegion(image, 0, 0, width, height, trans, tx, ty, 20);
      }
      else
      {
        Image image = sprites[spriteId];
        int drawX = cx + tx;
        int drawY = cy + ty;
        g.drawImage(image, drawX, drawY, 20);
      }
    }
  }
  
  public static int getWidth(int id, int frame)
  {
    return getRect(id, frame)[2];
  }
  
  public static int getHeight(int id, int frame)
  {
    return getRect(id, frame)[3];
  }
  
  /**
   * Returns the shared rect: all zeros when the package, animation or frame is out of range,
   * otherwise the union of the layer boxes as x, y, width and height relative to the draw point. A
   * frame with no layers yields 9999, 9999, -19998, -19998.
   */
  public static int[] getRect(int id, int frame)
  {
    int left = 9999;
    int top = 9999;
    int right = -9999;
    int bottom = -9999;
    
    int packageId = id >> 10;
    int id1 = id & 0x3FF;
    
    rect[0] = (rect[1] = rect[2] = rect[3] = 0);
    // A negative id such as -1 gives a negative packageId, because >> keeps the sign, and the
    // range check turns it into the zero rect.
    if ((packageId >= 0) && (packageId < animationData.length))
    {
      Image[] sprites = YCAnimation.sprites[packageId];
      if ((id1 >= 0) && (id1 < animationData[packageId].length))
      {
        if ((frame >= 0) && (frame < animationData[packageId][id1].length))
        {
          int[] layers = animationData[packageId][id1][frame];
          int len = layers.length;
          for (int i = 0; i < len; i++)
          {
            int val = layers[i];
            int spriteId = val >> 23 & 0x1FF;
            
            int tx = val >> 13 & 0x3FF;
            // Offsets here use the same wrap as drawFrame.
            int x = (tx > 512) ? -(1023 - tx) : tx;
            int ty = val >> 3 & 0x3FF;
            int y = (ty > 512) ? -(1023 - ty) : ty;
            int transform = val & 0x7;
            
            int w = sprites[spriteId].getWidth();
            int h = sprites[spriteId].getHeight();
            // Codes 4 to 7 swap width and height in the box; codes 0 to 3 keep them.
            if ((transform == 5) || (transform == 7) || (transform == 6) || (transform == 4))
            {
              int tmp = w;
              w = h;
              h = tmp;
            }
            if (x < left) left = x;
            if (y < top) top = y;
            // Example: a 30x20 sprite at offset (-10, 5) with code 5 counts as 20 wide and 30
            // tall, covering x -10 to 10 and y 5 to 35.
            if (x + w > right) right = x + w;
            if (y + h > bottom) bottom = y + h;
          }
          rect[0] = left;
          rect[1] = top;
          rect[2] = (right - left);
          rect[3] = (bottom - top);
          
          return rect;
        }
      }
    }
    return rect;
  }
  
  /**
   * Returns 2 when the tables are missing or too short for packageId, 1 when the slot or its
   * sprites are null (as after freeData), and 0 when both are present.
   */
  public static int checkPackageId(int packageId)
  {
    if ((animationData == null) || (animationData.length <= packageId))
      return 2;
    if ((animationData[packageId] == null) || (sprites[packageId] == null)) {
      return 1;
    }
    return 0;
  }
  
  /**
   * Restores frame 0, shown and playing with step 1, clears play-once, autoplay and end, then
   * recomputes bounds, so the id's package must already be loaded.
   */
  public void reset()
  {
    currentFrame = 0;
    param = (_SHOW | _PLAY | (1 << 16));
    delay = 1;
    count = 0;
    countDelay = false;
    calcRectAnimation();
  }
  
  public boolean getPlay()
  {
    return (param & _PLAY) != 0;
  }
  
  public void setPlay(boolean val)
  {
    if (val) {
      param = (param | _PLAY);
    } else {
      param = (param & _PLAY_NOT);
    }
  }
  
  public boolean getShow()
  {
    return (param & _SHOW) != 0;
  }
  
  public void setShow(boolean val)
  {
    if (val) {
      param = (param | _SHOW);
    } else {
      param = (param & _SHOW_NOT);
    }
  }
  
  public boolean getPlayOnce()
  {
    return (param & _PLAYONCE) != 0;
  }
  
  public void setPlayOnce(boolean val)
  {
    if (val) {
      param = (param | _PLAYONCE);
    } else {
      param = (param & _PLAYONCE_NOT);
    }
  }
  
  public boolean getAutoPlay()
  {
    return (param & _AUTOPLAY) != 0;
  }
  
  public void setAutoPlay(boolean val)
  {
    if (val) {
      param = (param | _AUTOPLAY);
    } else {
      param = (param & _AUTOPLAY_NOT);
    }
  }
  
  public boolean getEnd()
  {
    return (param & _END) != 0;
  }
  
  public void setEnd(boolean val)
  {
    if (val) {
      param = (param | _END);
    } else {
      param = (param & _END_NOT);
    }
  }
  
  /**
   * Nulls one package's slots but keeps the table lengths, so checkPackageId then reports 1 for
   * it.
   */
  public static void freeData(int packId)
  {
    if ((animationData != null) && (packId < animationData.length) && (animationData[packId] != null))
    {
      animationData[packId] = ((int[][][])null);
      delays[packId] = ((byte[][])null);
      
      sprites[packId] = null;
    }
  }
  
  /**
   * Same body as freeData: it nulls the package's three slots when they exist.
   */
  public static void freeDataWithoutGC(int packId)
  {
    if ((animationData != null) && (packId < animationData.length) && (animationData[packId] != null))
    {
      animationData[packId] = ((int[][][])null);
      delays[packId] = ((byte[][])null);
      
      sprites[packId] = null;
    }
  }
  
  /**
   * Copies playback state and bounds field by field; a null on either side makes it a no-op. The
   * static tables are shared, so both instances draw from the same data.
   */
  public static void copyAnimation(YCAnimation source, YCAnimation target)
  {
    if ((source == null) || (target == null)) {
      return;
    }
    target.id = source.id;
    target.currentFrame = source.currentFrame;
    target.param = source.param;
    target.delay = source.delay;
    target.count = source.count;
    target.countDelay = source.countDelay;
    
    target.rx = source.rx;
    target.ry = source.ry;
    target.rw = source.rw;
    target.rh = source.rh;
  }
}
