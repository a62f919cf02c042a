/*
 * Loads a packed binary layout file into a shared byte buffer and eight offset tables, decodes
 * numbered bitmap packs, and draws from them: collection pieces, mosaics built from pieces,
 * multi-frame animations built from pieces, menu screens, tiled dialog boxes and scrolling levels.
 * init must run first, since it fills data and ptr; every read advances the shared cursor index,
 * and the methods that jump to a table entry save and restore it so they can be called in the
 * middle of another method's parsing. Drawing flows from drawItemMenu or drawLevel through
 * drawMosaic and drawAnimation down to drawCollection, which maps a collection number onto a
 * bitmap pack chosen by game.mode. Besides drawing, it offers hit tests against animation frames,
 * camera easing clamped to the level size, word-wrapped text, time formatting and integer angle
 * helpers.
 */
package com.jalrorel.game.farmfrenzy.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrorel.game.farmfrenzy.DataBuffer;
import com.jalrorel.game.farmfrenzy.game;

public class Loader {

    /**
     * Decoded bitmap packs indexed [pack][piece]; static, so a pack decoded by one Loader stays
     * available to every later instance and is decoded at most once.
     */
    private static Bitmap colBuf[][] = new Bitmap[7][];
    /**
     * The whole layout file, shared by all instances; getByte reads it at index, and the offsets
     * in ptr point into it.
     */
    private static byte data[];
    private int index;
    private byte symbol;
    /**
     * Offset tables read by init: row 0 locates collection piece records, row 1 mosaics, row 2
     * animations, row 4 menu screens and the level object list, and ptr[5][0] the level size.
     */
    public int ptr[][] = new int[8][];
    public static int widthLevel;
    public static int heightLevel;
    /**
     * Cut line for clipped drawing: 0 draws normally, a positive value hides everything at or
     * below that y, a negative value hides everything at or right of x = -isCut.
     */
    public static int isCut = 0;
    /**
     * Added to the animation number in drawAnimation and getPosFromAnimation, shifting to another
     * animation set; downTouch and getSizeColl do not add it.
     */
    public static int cc = 0;
    // frame offsets of the cow animation in the options menu
    private static final int animCow[][] = {{0, 9}, {4, 5}, {11, 0}, {18, 5}, {22, 9}, {18, 5}, {11, 0}, {4, 5}};
    private int animCowN = 0;
    /**
     * Current frame per animation slot of the shown screen or level, fed back into drawAnimation
     * on the next call so each animation advances one frame per draw.
     */
    private int cadrAnim[] = new int[160];
    /**
     * Screen drawn last by drawItemMenu; a change resets cadrAnim and forces the key bytes to be
     * read again.
     */
    private int lastItem = -1;
    private boolean isKey = true;
    /**
     * Ten bytes read from the end of a menu screen record; key[8] is a target screen, 255 meaning
     * none, and key[9] a countdown before switching to it.
     */
    public int key[] = new int[10];
    public int map_point[][] = new int[7][2];
    /**
     * Scroll offsets into the level, computed by calcVelocity.
     */
    public int velocityX = 0;
    public int velocityY = 0;
    private int focusX = 0;
    private int focusY = 0;
    private int focusWidth = 0;
    private int focusHeight = 0;
    /**
     * Most pixels the focus moves per calcVelocity call; 0 makes setFocus jump straight to the
     * target.
     */
    private int focusSlow = 0;
    private int focusType = 0;
    private static final int FOCUS_ALIGN = 0;
    public static final int FOCUS_CENTER = 0;
    public static final int FOCUS_LEFT = 1;
    public static final int FOCUS_RIGHT = 2;
    private int focusNewX = 0;
    private int focusNewY = 0;
    private int currentSlowDirect = 0;
    private int newSlowDirect = 0;
    private static final int STEP_DIRECT = 0;
    private static int[][] collectionData = null;

    private int[][] picCoordinate = null;

    /**
     * Construction runs init, so a Loader is ready to draw as soon as it exists.
     */
    public Loader(String filename, int num) {
        init(filename, num);

    }

    /**
     * Parses the header and offset tables and loads the needed packs; it must precede any drawing.
     * num becomes game.mode, which picks the packs here and the pack remapping in the draw
     * methods.
     */
    public void init(final String mosFileName, int num) {
        // Drops the cached images and the previous file unless game.isCacheImg is set.
        clear();
        collectionData = new int[10][];
        data = readData(mosFileName, -1);
        index = 0;
        // This byte only moves the cursor past the first header field; game.mode is set from num
        // below.
        game.mode = (byte) getByte();
        int len = getByte();
        if (game.Img == null) {
            game.Img = new Bitmap[10];
        }
        game.mode = num;
        // The second header byte gave the count of bytes to skip, so the cursor now lands on the
        // first offset table.
        index += len;
        game.imgName = new int[10];

        // Each list gives, per collection number (list position), the pack to load, -1 meaning
        // none; e.g. num 1 loads packs 4 and 5. Any other num keeps the ten zeros from the line
        // above, so pack 0 is requested.
        if (num == 6) {
            game.imgName = new int[]{-1, 2, -1, 5};
        } else if (num == 0) {
            game.imgName = new int[]{-1, 1, 2, -1};
        } else if (num == 1) {
            game.imgName = new int[]{-1, -1, 4, 5};
        } else if (num == 3) {
            game.imgName = new int[]{-1, 2, 6, -1};
        } else if (num == 7) {
            game.imgName = new int[]{-1, -1, 2, 3};
        } else if (num == 4 | num == 5) {
            game.imgName = new int[]{-1, 2, 4, -1};
        }

        loadImg(game.imgName);

        // Eight tables follow, each a count byte then that many two-byte offsets; e.g. bytes 02 00
        // 10 01 2C give the offsets 16 and 300.
        for (int idx = 0; idx < ptr.length; idx++) {
            ptr[idx] = new int[getByte()];
            for (int ix = 0; ix < ptr[idx].length; ix++) {
                ptr[idx][ix] = getInt();
            }
        }

        // Modes 0, 5, 6 and 7 have no level size; the others read width and height as two two-byte
        // values at ptr[5][0].
        if (game.mode != 0 && game.mode != 5 && game.mode != 6 && game.mode != 7) {

            index = ptr[5][0];
            widthLevel = getInt();
            heightLevel = getInt();

        }
        // Start every animation slot at frame 0.
        for (int idx = 0; idx < cadrAnim.length; idx++) {
            cadrAnim[idx] = 0;
        }


    }


    /**
     * Without image caching, game.Img slots marked -1 are released before loading. A pack is
     * requested only while its game.Img entry is null; loadImgPak fills colBuf and skips packs
     * already there, and any failure is swallowed so loading goes on with the next entry.
     */
    public void loadImg(int nums[]) {
        if (!game.isCacheImg) {
            for (int i = 0; i < nums.length; i++) {
                if (nums[i] == -1) {
                    game.Img[i] = null;
                }
            }
            System.gc();
        }
        for (int i = 0; i < nums.length; i++) {
            if (nums[i] != -1 && game.Img[nums[i]] == null) {
                try {
                    loadImgPak(nums[i]);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Pack n is the resource named by the letter 'a' + n, so pack 2 is c.res. Its layout is a
     * short image count, one int offset per image, then at each offset a byte block decoded into a
     * Bitmap.
     */
    private void loadImgPak(int stageImage) {
        if (colBuf[stageImage] == null) {
            String pakName = String.valueOf((char) (stageImage + 97)) + ".res";
            try {
                byte array[] = RM.get(pakName);
                DataBuffer db = new DataBuffer(array);
                short imgCount = db.readShort();
                colBuf[stageImage] = new Bitmap[imgCount];
                int pos[] = new int[imgCount];
                for (int i = 0; i < imgCount; i++) {
                    pos[i] = db.readInt();
                }
                for (int i = 0; i < imgCount; i++) {
                    db.setPos(pos[i]);
                    byte[] img = db.readBigArray();
                    colBuf[stageImage][i] = BitmapFactory.decodeByteArray(img, 0, img.length);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Releases only when images are not cached; with caching on, both the images and the file stay
     * in memory.
     */
    public void clear() {
        if (!game.isCacheImg) {
            game.Img = null;
            data = null;
            System.gc();
        }
    }

    /**
     * Left-pads the decimal form with zeros to len characters: addZero(7, 2) gives 07, while 123
     * with len 2 stays 123, since nothing is cut.
     */
    public static String addZero(long input, int len) {
        String numOne = new Long(input).toString();
        String numTwo = "";
        if (numOne.length() < len) {
            for (int i = 0; i < len - numOne.length(); i++) {
                numTwo += "0";
            }
        }
        numTwo += numOne;
        return numTwo;
    }

    /**
     * Formats milliseconds as minutes:seconds with two-digit fields: 125000 ms is 125 s, so 2 min
     * 5 s, giving 02:05; minutes are not capped, so 6000000 ms gives 100:00.
     */
    public static String getTime(long time) {
        int seconds = (int) (time / 1000L);
        int min = seconds / 60;
        int sec = seconds - min * 60;
        return addZero(min, 2) + ":" + addZero(sec, 2);
    }

    public byte[] readData(String filename, int len) {
        return RM.get(filename);
    }

    /**
     * Returns the byte at the cursor as 0..255 and advances one.
     */
    private int getByte() {
        return data[index++] & 0xff;
    }

    /**
     * Reads a big-endian unsigned 16-bit value, 0..65535: bytes 01 2C give 300.
     */
    private int getInt() {
        return (getByte() << 8) + getByte();
    }

    /**
     * Reads an 8-byte placement entry and returns {id, x, y}. When the second byte is 1, y is
     * measured up from the screen bottom using the first two-byte field, e.g. Height 480, field 50
     * and y 100 give 480 - 50 - 100 = 330; otherwise that field is skipped.
     */
    private int[] getData() {
        int[] p = new int[3];
        p[0] = getByte();
        int temp = getByte();
        int y = getInt();
        p[1] = getInt();
        p[2] = getInt();
        if (temp == 1) {
            p[2] = ScreenCanvas.Height - y - p[2];
        }
        return p;
    }

    /**
     * Collection 0 means an empty piece and draws nothing.
     */
    public void drawCollection(Graphics g, int col, int num, int x, int y) {
        drawCollection(g, col, num, x, y, -1, -1);
    }

    public void drawCollection(Graphics g, int col, int num, int x, int y, int wLvl, int hLvl) {
        if (col != 0) {
            // Modes 1, 3, 4 and 5 remap some collection numbers to other packs, e.g. in mode 1 col
            // 2 draws from pack 4; in any other mode col is the pack number.
            int gg = col;
            if (game.mode == 1) {
                if (col == 2) {
                    gg = 4;
                } else if (col == 3) {
                    gg = 5;
                }
            } else if (game.mode == 3) {
                if (col == 1) {
                    gg = 2;
                } else if (col == 2) {
                    gg = 6;
                }
            } else if (game.mode == 4) {
                if (col == 1) {
                    gg = 2;
                } else if (col == 2) {
                    gg = 4;
                }
            } else if (game.mode == 5) {
                if (col == 1) {
                    gg = 2;
                } else if (col == 3) {
                    gg = 4;
                }
            }
            g.drawImage(colBuf[gg][num], x, y, 20);
        }
    }

    /**
     * Like drawCollection, but honours isCut by reading the piece size from its record and
     * shrinking the clip to the cut line.
     */
    public void drawCollectionClip(Graphics g, int col, int num, int x, int y, int wLvl, int hLvl) {
        if (col != 0) {
            // The cursor is borrowed to read the record and put back, so a caller mid-way through
            // parsing goes on where it was.
            int restore = index;
            index = ptr[0][col];
            // Each piece record is 9 bytes: a byte, then source x, source y, width and height as
            // two-byte values; only width and height are used here.
            index += num * 9;
            getByte();
            getInt();
            getInt();
            int sDX = getInt();
            int sDY = getInt();
            index = restore;
            if (isCut != 0) {
                // Horizontal cut: a piece starting at or below isCut is skipped, one crossing it
                // is trimmed, e.g. isCut 200, y 180 and height 50 leave a 20-pixel clip.
                if (isCut > 0) {
                    if (y >= isCut) {
                        return;
                    }
                    if (y + sDY > isCut) {
                        sDY = isCut - y;
                    }
                } else {
                    // Vertical cut at x = -isCut, same rule on the other axis: isCut -300, x 280
                    // and width 40 leave 20 pixels.
                    if (x >= -isCut) {
                        return;
                    }
                    if (x + sDX > -isCut) {
                        sDX = -isCut - x;
                    }
                }
            }
            int gg = col;
            if (game.mode == 1) {
                if (col == 2) {
                    gg = 4;
                } else if (col == 3) {
                    gg = 5;
                }
            } else if (game.mode == 3) {
                if (col == 1) {
                    gg = 2;
                } else if (col == 2) {
                    gg = 6;
                }
            } else if (game.mode == 4) {
                if (col == 1) {
                    gg = 2;
                } else if (col == 2) {
                    gg = 4;
                }
            } else if (game.mode == 5) {
                if (col == 1) {
                    gg = 2;
                } else if (col == 3) {
                    gg = 4;
                }
            }
            // The clip limits drawing to the piece rectangle and restore follows right after, so
            // later draws are not clipped.
            g.setClip(x, y, sDX, sDY);
            g.drawImage(colBuf[gg][num], x, y, 20);
            g.restore();
        }
    }

    /**
     * Draws the piece from one large image per pack in game.Img instead of colBuf: the image is
     * shifted by the piece's source x and y so that region lands at x, y, and the clip crops the
     * rest. Collection 0 is not skipped here, and when that image is null only the clip is set and
     * restored.
     */
    public void drawCollectionOld(Graphics g, int col, int num, int x, int y, int wLvl, int hLvl) {
        int restore = index;

        index = ptr[0][col];
        index += num * 9;
        getByte();
        int sX = getInt();
        int sY = getInt();
        int sDX = getInt();
        int sDY = getInt();
        index = restore;
        if (isCut != 0) {
            if (isCut > 0) {
                if (y >= isCut) {
                    return;
                }
                if (y + sDY > isCut) {
                    sDY = isCut - y;
                }
            } else {
                if (x >= -isCut) {
                    return;
                }
                if (x + sDX > -isCut) {
                    sDX = -isCut - x;
                }
            }
        }
        int gg = col;
        if (game.mode == 1) {
            if (col == 2) {
                gg = 4;
            } else if (col == 3) {
                gg = 5;
            }
        } else if (game.mode == 3) {
            if (col == 1) {
                gg = 2;
            } else if (col == 2) {
                gg = 6;
            }
        } else if (game.mode == 4) {
            if (col == 1) {
                gg = 2;
            } else if (col == 2) {
                gg = 4;
            }
        } else if (game.mode == 5) {
            if (col == 1) {
                gg = 2;
            } else if (col == 3) {
                gg = 4;
            }
        }
        g.setClip(x, y, sDX, sDY);
        if (game.Img[gg] != null) {
            g.drawImage(game.Img[gg], x - sX, y - sY, 20);
        }
        g.restore();
    }


    /**
     * A mosaic record is a count byte followed by 7-byte entries (collection byte, piece, x, y),
     * each placed relative to x, y; e.g. an entry at 10, 20 drawn with x 100, y 0 lands at 110,
     * 20.
     */
    public void drawMosaic(Graphics g, int num, int x, int y) {
        int restore = index;

        index = ptr[1][num];
        int count = getByte();
        for (int i = 0; i < count; i++) {
            int col = getByte();
            int num1 = getInt();
            int sX = getInt() + x;
            int sY = getInt() + y;
            drawCollection(g, col, num1, sX, sY);
        }
        index = restore;
    }


    /**
     * Centres a dx by dy box and returns its top-left; half of the part of dy beyond a multiple of
     * 50 is added to the vertical offset. E.g. Width 480, Height 320, dx 300 and dy 220 give
     * correctY 20 and a position of 90, 55.
     */
    public int[] drawBox(Graphics g, int dx, int dy, String caption, int num, int type) {
        int pos[] = new int[2];
        int correctY = dy - (dy / 50) * 50;
        pos[0] = (game.Width - dx) / 2;
        pos[1] = (game.Height - dy + (correctY >> 1)) / 2;
        drawBoxFree(g, dx, dy, caption, num, type, pos);
        return pos;
    }

    /**
     * Tiles the box from 50-pixel frames of animation num at pos: four corners, top and bottom
     * edges, left and right edges and a filled middle; type 1 swaps the top corners for frames 9
     * and 10. Columns come from dx / 50, so a dx that is not a multiple of 50 leaves a gap before
     * the right edge.
     */
    public int[] drawBoxFree(Graphics g, int dx, int dy, String caption, int num, int type, int[] pos) {
        int correctY = dy - (dy / 50) * 50;
        //start box
        int nn = 0;
        if (type == 1) {
            nn = 9;
        }
        //0 1 2 3 angle
        drawAnimation(g, num, nn + 0, pos[0], pos[1]);
        drawAnimation(g, num, nn + 1, pos[0] + dx - 50, pos[1]);
        drawAnimation(g, num, 2, pos[0] + dx - 50, pos[1] + dy - 50);
        drawAnimation(g, num, 3, pos[0], pos[1] + dy - 50);
        //4 6 5 7 8 hor,ver,center
        int tx = (dx / 50) - 2;
        int i;
        for (i = 0; i < tx; i++) {
            drawAnimation(g, num, 4, pos[0] + ((i + 1) * 50), pos[1]);
            drawAnimation(g, num, 6, pos[0] + ((i + 1) * 50), pos[1] + dy - 50);
        }
        // Rows round up when dy is not a multiple of 50, so the last middle row overlaps the
        // bottom edge: dy 220 gives middle rows at +50, +100 and +150, and the bottom edge at
        // +170.
        int ty = (dy / 50) - 2;
        if (correctY != 0) {
            ty++;
        }
        for (i = 0; i < ty; i++) {
            drawAnimation(g, num, 7, pos[0], pos[1] + ((i + 1) * 50));
            drawAnimation(g, num, 5, pos[0] + dx - 50, pos[1] + ((i + 1) * 50));
        }
        for (i = 0; i < tx; i++) {
            for (int j = 0; j < ty; j++) {
                drawAnimation(g, num, 8, pos[0] + ((i + 1) * 50), pos[1] + ((j + 1) * 50));
            }
        }
        //end box

        //caption
        if (caption != null) {
            // The caption plate, frame 0 or the small frame 1 of animation 36, is centred as if
            // 310 pixels wide and raised 12 pixels above the box; the clip is reset to the full
            // screen first so no earlier clip cuts the text.
            drawAnimation(g, 36, (game.isSmallCaption ? 1 : 0), pos[0] + ((dx - 310) >> 1), pos[1] - 12);
            g.setClip(0, 0, game.Width, game.Height);
            game.imgFnt[0].drawString(g, caption, pos[0] + (dx >> 1), pos[1] - 8, 17);
        }
        return pos;
    }


    /**
     * Shorthand passing -1 for wLvl, hLvl and the piece limit, so the whole frame is drawn.
     */
    public int drawAnimation(Graphics g, int num, int cadr, int x, int y) {
        return drawAnimation(g, num, cadr, x, y, -1, -1);
    }

    public int drawAnimation(Graphics g, int num, int cadr, int x, int y, int wLvl, int hLvl) {
        return drawAnimation(g, num, cadr, x, y, -1, -1, -1);
    }

    /**
     * Draws one frame of an animation.
     *
     * @return the index of the next frame
     */
    public int drawAnimation(Graphics g, int num, int cadr, int x, int y, int wLvl, int hLvl, int temp) {

        // cc shifts to another animation set before the lookup.
        num += cc;

        int restore = index;
        // Animation record: a frame count byte, one more byte, 3 bytes per frame (two-byte first
        // piece, piece count byte), then 7-byte piece entries shared by all frames.
        index = ptr[2][num];
        int cadrAll = getByte();
        // An out-of-range frame falls back to frame 0.
        if (cadr >= cadrAll) {
            cadr = 0;
        }
        index += cadr * 3 + 1;
        int flakesN = data[index + 2];
        // temp, when not -1, caps how many pieces of the frame are drawn, e.g. 2 draws only the
        // first two.
        if (temp != -1) {
            flakesN = temp < flakesN ? temp : flakesN;
        }
        // Jumps to the frame's first piece, its number times 7 past the start of the piece area;
        // e.g. with 4 frames and first piece 5 that is ptr + 2 + 12 + 35.
        index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[index] & 0xff) << 8) + (data[index + 1] & 0xff)) * 7);
        for (int i = 0; i < flakesN; i++) {
            int col = getByte();
            int num1 = getInt();
            int sX = getInt() + x;
            int sY = getInt() + y;
            // With a cut line set, pieces take the clipped path.
            if (isCut != 0) {
                drawCollectionClip(g, col, num1, sX, sY, wLvl, hLvl);
            } else {
                drawCollection(g, col, num1, sX, sY, wLvl, hLvl);
            }
        }
        index = restore;
        // Returns the following frame, wrapping after the last: with 4 frames, frame 1 gives 2 and
        // frame 3 gives 0; callers store it to advance the animation.
        cadrAll--;
        if (cadrAll <= cadr) {
            cadr = 0;
        } else {
            cadr++;
        }
        return cadr;
    }

    /**
     * Hit test against frame 0.
     */
    public int downTouch(int num, int x, int y) {
        return downTouch(num, 0, x, y);
    }

    /**
     * @return the index of the touched piece of the animation frame, or -1
     */
    public int downTouch(int num, int cadr, int x, int y) {
        int restore = index;
        // Same record layout as drawAnimation, but without the cc shift or a frame range check, so
        // cadr must be a valid frame.
        index = ptr[2][num];
        int cadrAll = getByte();
        index += cadr * 3 + 1;
        int flakesN = data[index + 2];
        index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[index] & 0xff) << 8) + (data[index + 1] & 0xff)) * 7);
        int returnInt = -1;
        for (int i = 0; i < flakesN; i++) {
            int col = getByte();
            int num1 = getInt();
            // Piece positions are used as stored, with no origin added, so x and y are compared in
            // the animation's own coordinates.
            int sX = getInt();
            int sY = getInt();
            int size[] = getSizeColl(col, num1);
            // On menu 6, piece 1 of the animation stored in animModel[0] is tested 50 pixels above
            // the screen bottom instead of at its stored y.
            if (game.numMenu == 6 && num == game.animModel[0] && i == 1) {
                sY = game.Height - 50;
            }
            boolean flag = collisionRect(
                    x, y,
                    new int[]{sX, sY, size[0], size[1]});
            // The first piece hit wins; later pieces are not tested.
            if (flag) {
                returnInt = i;
                index = restore;
                return returnInt;
            }
        }
        index = restore;
        return returnInt;
    }

    /**
     * Tests the rectangle against squares centred on the point with half-sizes 4, 8 and 16, so a
     * touch less than 16 pixels from the rectangle still counts.
     */
    public static boolean collisionRect(int dx, int dy, int size[]) {
        return collision(size, new int[]{dx - 4, dy - 4, 8, 8}) ? true
                : collision(size, new int[]{dx - 8, dy - 8, 16, 16}) ? true
                : collision(size, new int[]{dx - 16, dy - 16, 32, 32});
    }

    /**
     * @return the positions of all pieces of the animation frame
     */
    public int[][] getPosFromAnimation(int num, int cadr, int x, int y) {
        // cc applies as in drawAnimation, so positions match what that method draws for the same
        // arguments.
        num += cc;
        int restore = index;
        index = ptr[2][num];
        int cadrAll = getByte();
        if (cadr >= cadrAll) {
            cadr = 0;
        }
        index += cadr * 3 + 1;
        int flakesN = data[index + 2];
        index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[index] & 0xff) << 8) + (data[index + 1] & 0xff)) * 7);
        int[][] temp = new int[flakesN][2];
        for (int i = 0; i < flakesN; i++) {
            // The collection and piece numbers are read only to step over them.
            getByte();
            getInt();
            int sX = getInt() + x;
            int sY = getInt() + y;
            temp[i][0] = sX;
            temp[i][1] = sY;
        }
        index = restore;
        return temp;
    }

    // rectangles as {x, y, width, height}
    public static boolean collision(int[] red, int[] blue) {
        // Rectangles meet when the distance between centres is less than the sum of half-sizes on
        // both axes. Edges that only touch do not count: {0,0,10,10} and {10,0,10,10} have centres
        // 10 apart and half-sizes summing to 10, so no hit. Halving by shift drops odd pixels.
        int actualX = red[0] + (red[2] >> 1) - (blue[0] + (blue[2] >> 1));
        if (actualX < 0) {
            actualX = -actualX;
        }
        int calcX = (red[2] >> 1) + (blue[2] >> 1);
        boolean result;
        if (calcX <= actualX) {
            result = false;
        } else {
            int actualY = red[1] + (red[3] >> 1) - (blue[1] + (blue[3] >> 1));
            if (actualY < 0) {
                actualY = -actualY;
            }
            int calcY = (red[3] >> 1) + (blue[3] >> 1);
            result = calcY > actualY;
        }
        return result;
    }

    /**
     * Returns {width, height} of a piece from its 9-byte record, leaving the cursor as it was; no
     * cc shift or mode remap applies here.
     */
    public int[] getSizeColl(int col, int num) {
        int restore = index;
        index = ptr[0][col] + num * 9;
        getByte();
        getInt();
        getInt();
        int sDX = getInt();
        int sDY = getInt();
        index = restore;
        return new int[]{sDX, sDY};
    }

    /**
     * Set only when drawBlockText wraps; text drawn on one line leaves the previous values.
     */
    private int widthText, heightText;

    /**
     * Draws text wrapped at width w.
     *
     * @return the number of lines
     */
    public int drawBlockText(Graphics g, String str, int numImg, int xx, int yy, int anchor, int w, int t) {
        // Wraps only text at least w wide that has a space; otherwise one line is drawn and 1
        // returned.
        if (game.imgFnt[numImg].stringWidth(str) >= w && str.indexOf(" ", 0) != -1) {
            boolean end = false;
            int startIndex = 0;
            int currentY = 0;
            int numLines = 0;
            int maxWidth = 0;
            do {
                int oldIndex = startIndex;
                // The candidate line grows one word at a time; once the prefix up to the next
                // space is wider than w, the text up to the previous space is drawn and removed,
                // and the search restarts at the start of what is left.
                startIndex = str.indexOf(" ", startIndex);
                // With no space left the rest of the text is the candidate, and a line is counted.
                if (startIndex == -1) {
                    startIndex = str.length();
                    end = true;
                    numLines++;
                }
                String newStr = str.substring(0, startIndex);
                int newW = game.imgFnt[numImg].stringWidth(newStr);
                if (newW > w && oldIndex > 0) {
                    game.imgFnt[numImg].drawString(g, str.substring(0, oldIndex - 1), xx, yy + currentY, anchor);
                    if (maxWidth < newW) {
                        maxWidth = newW;
                    }
                    str = str.substring(oldIndex, str.length());
                    // Lines step by font height plus baseline plus t, so a negative t tightens
                    // them.
                    currentY += game.imgFnt[numImg].getHeight() + game.imgFnt[numImg].baseline + t;
                    numLines++;
                    // Set to -1 so the increment at the loop end restarts the search at 0.
                    startIndex = -1;
                } else if (end) {
                    game.imgFnt[numImg].drawString(g, str.substring(0, startIndex), xx, yy + currentY, anchor);
                    // A line is counted each time the search runs out of spaces, which can happen
                    // twice, so one is taken back for a space-free last line. E.g. aa bb cc, where
                    // aa bb fits w but the whole does not, draws aa bb and cc and returns 2.
                    if (str.substring(0, startIndex).indexOf(" ") == -1) {
                        numLines--;
                    }
                    widthText = w;
                    heightText = game.imgFnt[numImg].getHeight() + currentY;
                    return numLines;
                }
                startIndex++;
            } while (true);
        } else {
            game.imgFnt[numImg].drawString(g, str, xx, yy, anchor);
            return 1;
        }
    }


    /**
     * Draws menu screen num from its record at ptr[4][num]: a count and 8-byte mosaic entries, a
     * count and 8-byte animation entries, a count and 10-byte text entries, then 10 key bytes.
     * Per-screen rules on slot and text numbers pick frames, hide items and shift x by
     * game.correctStageX.
     */
    public void drawItemMenu(Graphics g, int num) {
        int restore = index;
        index = ptr[4][num];
        int i, mosN = getByte();
        for (i = 0; i < mosN; i++) {
            // Each entry gives {mosaic, x, y} as decoded by getData.
            int data[] = getData();
            drawMosaic(g, data[0], data[1], data[2]);
        }
        int animN = getByte();
        // Switching screens restarts all animations and re-reads the key bytes.
        if (lastItem != num) {
            for (int idx = 0; idx < cadrAnim.length; idx++) {
                cadrAnim[idx] = 0;
            }
            lastItem = num;
            isKey = true;
        }
        map_point = new int[animN][2];
        for (i = 0; i < animN; i++) {
            int data[] = getData();
            int current = cadrAnim[i];
            // A pending touch marks which slot shows as pressed: on screen 0 slot touch + 11 if
            // none is set yet, on screen 2 touches 0 to 3 map to slots 6, 8, 11 and 7.
            if (game.touch_flash != -1) {
                if (game.touch_flashDown == -1 && num == 0) {
                    game.touch_flashDown = (game.touch_flash + 11);

                }
                if (num == 2) {
                    if (game.touch_flash == 0) {
                        game.touch_flashDown = 6;
                    }
                    if (game.touch_flash == 1) {

                        game.touch_flashDown = 8;
                    }

                    if (game.touch_flash == 2) {
                        game.touch_flashDown = 11;
                    }
                    if (game.touch_flash == 3) {

                        game.touch_flashDown = 7;
                    }
                }
            }
            // Pressable slots show frame 1 while they are the pressed slot, else frame 0.
            if (num == 0 && i >= 11 && i <= 15 || num == 4 && i == 3 || num == 5
                    && i == 3 || num == 6 && i == 3 || num == 8 && i == 3
                    || num == 9 && i == 3) {
                current = 0;

                if (game.touch_flashDown == i) {
                    current = 1;

                }
            }

            // Screen 2 buttons use frames 6 and 7 for the same idle and pressed states.
            if (num == 2 && (i >= 6 && i <= 8 || i == 11)) {
                current = 6;

                if (game.touch_flashDown == i) {

                    current = 7;

                }
            }
            boolean isVis = true;
            // These slots show frame 1 while game.touch_flash is 101, else frame 0.
            if (num == 1 && i == 3 || num == 2 && i == 3 || num == 3 && i == 3
                    || (num == 4 || num == 5 || num == 8 || num == 9) && i == 3
                    || num == 6 && i == 9) {
                if (game.touch_flash == 101) {
                    current = 1;
                } else {
                    current = 0;
                }
            }
            if (num == 1 && (i == 4 || i == 5) || num == 2 && i > 3 && i < 5
                    || num == 6 && (i == 1 || i == 4 || i == 8)) {
                isVis = false;
            }
            if (num == 2 && (i > 3 && i < 9 || i == 11)
                    && game.isSelectLanguage) {
                isVis = false;
            }
            // The cow slot steps through animCow once per draw and is drawn further down with
            // those offsets instead of here.
            if (num == 2 && i == 5) {
                animCowN++;
                if (animCowN >= animCow.length) {
                    animCowN = 0;
                }
                isVis = false;
            }
            if (num == 0) {
                if (i == 1) {
                    current = 0;
                }
                // Screen 0 slots from 11 up follow game.openMenu entries: they show with their own
                // frames only at value 4, values 1 to 3 draw frame value + 1 below instead, and 0
                // draws nothing.
                if ((i >= 11)
                        && (game.openMenu[i - 11] != 4)) {
                    isVis = false;
                }
            }
            int xx = data[1];

            // Some slots subtract correctStageX twice and so move twice as far; on screen 0 slot 6
            // moves by 2 × correctStageX, slot 2 not at all and the rest once.
            if (num == 0) {
                if (i != 2) {
                    xx -= game.correctStageX;
                }
                if (i == 6) {
                    xx -= game.correctStageX;
                }
            } else if (num == 1 || num == 2 || num == 3) {
                if (i != 1) {
                    xx -= game.correctStageX;
                }
                if (i == 2 || i == 3) {
                    xx -= game.correctStageX;
                }
            }
            if (num == 6) {
                if (i >= 3 && i <= 9) {
                    xx -= game.correctStageX;
                }
                if (i == 3 || i == 9) {
                    xx -= game.correctStageX;
                }
            }
            if (num == 4 || num == 5 || num == 8 || num == 9) {
                if (i >= 2) {
                    xx -= game.correctStageX;
                }
                if (i == 3 || i == 2) {
                    xx -= game.correctStageX;
                }
            }
            if (isVis) {
                cadrAnim[i] = drawAnimation(g, data[0], current, xx, data[2]);
            }
            if (num == 0 && i >= 11 && game.openMenu[i - 11] != 0
                    && game.openMenu[i - 11] < 4) {
                cadrAnim[i] = drawAnimation(g, data[0],
                        game.openMenu[i - 11] + 1, xx, data[2]);
            }

            // Slot 1 of screen 0 is drawn as extra frames: a balloon with its label when
            // game.isMoreGames is set, then frame 2 or 1 by isOption[2], at y 10.
            if (num == 0 && i == 1) {
                if (game.isMoreGames) {
                    drawAnimation(g, data[0], 3, game.flyBallonRect[0],
                            game.flyBallonRect[1]);
                    game.imgFnt[1]
                            .drawString(
                                    g,
                                    game.text_all[145],
                                    game.flyBallonRect[0]
                                            + (game.flyBallonRect[2] >> 1),
                                    game.flyBallonRect[1] + 4,
                                    17);
                }
                drawAnimation(g, data[0], game.isOption[2] != 0 ? 2 : 1,
                        data[1] - game.correctStageX, 10);
            }
            // The cow is drawn at its stored position plus the current animCow offset; overlay
            // frame 0 and an alternating frame 1 or 2, chosen by isFlash parity, follow depending
            // on isOption values.
            if (num == 2 && i == 5 && !game.isSelectLanguage) {
                xx = animCow[animCowN][0] + data[1] - game.correctStageX;
                int yy = animCow[animCowN][1] + data[2];
                cadrAnim[i] = drawAnimation(g, data[0],
                        game.isOption[2] + 3, xx, yy);
                if (game.isOption[0] == 0 || game.isOption[3] == 0) {
                    drawAnimation(g, data[0], 0, xx, yy);
                }
                if (game.isOption[1] == 0) {
                    drawAnimation(g, data[0], game.isFlash % 2 + 1, xx, yy);
                }
            }
            // animModel keeps each slot's animation number for downTouch; it is reallocated only
            // when the slot count changes.
            if (game.animModel == null || game.animModel != null
                    && game.animModel.length != animN) {

                game.animModel = new int[animN];

            }
            game.animModel[i] = data[0];
        }

        int textN = getByte();

        for (i = 0; i < textN; i++) {
            // Text entry: font, text id, x, y, anchor, placement type, width code, and one skipped
            // byte; width codes 255 and 250 mean 1000 and 300 pixels.
            int font = getByte();
            int id = getByte();
            int posX = getInt();
            int posY = getInt();
            int ancor = getByte();
            int typeF = getByte();
            int widthF = getByte();
            getByte();
            if (widthF == 255) {// auto

                widthF = 1000;
            }
            if (widthF == 250) {// auto

                widthF = 300;
            }
            // typeF combines two rules: 0 to 2 measure y from the top, 3 to 5 from the bottom, and
            // within each, x from the left, centre or right. E.g. typeF 4 with x 10, y 40 on a 480
            // by 320 screen places text at 250, 280.
            if (typeF >= 3) {// snizy + v rast

                posY = ScreenCanvas.Height - posY;
            }

            if (typeF == 1 || typeF == 4) {// from center

                posX += ScreenCanvas.Width >> 1;
            }

            if (typeF == 2 || typeF == 5) {// sprava

                posX = ScreenCanvas.Width - posX;
            }
            int stringF = -1;
            boolean isVis = true;
            String txt = game.text_all[id];
            int addX = 0;
            int addY = 0;
            // On screen 2 text 1 becomes text 50 plus isOption[2], and texts 2 to 4 append a label
            // picked by an option value, text 115 for 0 and 114 for 1.
            if (num == 2) {
                if (i == 1) {
                    txt = game.text_all[game.isOption[2] + 50];
                } else if (i == 4) {
                    txt += " "
                            + game.text_all[1
                            - game.isOption[0] + 114];
                } else if (i == 3) {
                    txt += " "
                            + game.text_all[1
                            - game.isOption[1] + 114];
                } else if (i == 2) {
                    txt += " "
                            + game.text_all[1
                            - game.isOption[3] + 114];
                }
            }
            if (num == 2 && i > 0 && game.isSelectLanguage
                    || num == 1 && i == 0) {
                isVis = false;
            }

            // Screen 6 texts follow game.selectVIP: texts 0 and 1 take ids 120 and 127 plus the
            // selection, text 2 hides at access 0 and becomes text 135 at access 2, and text 4
            // shows cardVIP[1] only at access 2 for selections 4 and up.
            if (num == 6) {
                if (i == 0) {
                    txt = game.text_all[game.selectVIP + 120];
                } else if (i == 1) {
                    txt = game.text_all[game.selectVIP + 127];
                } else if (i == 2) {
                    if (game.accessVIP[game.selectVIP] == 0) {
                        isVis = false;
                    }
                    if (game.accessVIP[game.selectVIP] == 2) {
                        txt = game.text_all[135];
                    }
                } else if (i == 4) {
                    txt += " "
                            + new Integer(game.cardVIP[1]).toString();
                    if (game.accessVIP[game.selectVIP] != 2
                            || game.selectVIP < 4) {
                        isVis = false;
                    }
                }

                if (i <= 4) {
                    addX = -game.correctStageX;
                }
            }
            // On screen 0, text i shows only while game.openMenu[i] is 4.
            if (num == 0 && game.openMenu[i] != 4) {
                isVis = false;
            }

            if (num == 3) {
                addX = -game.correctStageX;
            }
            // stringF is the extra line spacing passed to drawBlockText: -1 normally, -5 on
            // screens 4 and 5 at stage 10.
            if ((num == 4 || num == 5) && game.STAGE == 10) {
                stringF -= 4;
            }
            if (i != 0) {
                if (num == 4 || num == 5 || num == 8 || num == 9) {
                    addX = -game.correctStageX;
                }
            }
            if (isVis) {
                drawBlockText(g, txt, font, posX + addX, posY + addY, ancor, widthF, stringF);
            }
        }
        // The key bytes follow the text entries, so they are read once per screen after the first
        // full pass over its record.
        if (isKey) {
            for (i = 0; i < key.length; i++) {
                key[i] = getByte();
            }
            isKey = false;
        }
        // Unless key[8] is 255, key[9] counts down once per draw and at 0 or below switches
        // game.numMenu to key[8]; e.g. key[9] 30 switches on the 30th draw.
        if (key[8] != 255) {
            key[9]--;
            if (key[9] <= 0) {
                game.numMenu = key[8];
            }
        }
        index = restore;

    }

    /**
     * Draws mosaic 0 scrolled by xx, yy, then the objects listed at ptr[4][0]: each entry is an
     * animation byte, x, y and 10 flag bytes, one per level, and an object is drawn only when the
     * byte for num is 1, so num must be 0 to 9.
     */
    public void drawLevel(Graphics g, int num, int xx, int yy) {
        int restore = index;
        drawMosaic(g, 0, -xx, -yy);
        index = ptr[4][0];
        int animN = getByte();
        for (int i = 0; i < animN; i++) {
            int animLvl = getByte();
            int posX = getInt();
            int posY = getInt();
            // one visibility flag per level
            byte condition = data[index + num];
            // Skips all 10 flags to reach the next entry, whichever one was read.
            index += 10;
            int cadr = cadrAnim[i];
            if (condition == 1) {
                cadrAnim[i] = drawAnimation(g, animLvl, cadr, posX - xx, posY - yy);
            }
        }
        index = restore;
    }

    /**
     * Places both the focus and its target at x, y, so the camera jumps there without easing.
     */
    public void initFocus(int x, int y) {
        focusNewX = x;
        focusNewY = y;
        focusX = x;
        focusY = y;
    }

    /**
     * Sets the target; with focusSlow 0 the focus jumps too, otherwise calcVelocity eases toward
     * it. A change of direct also sets newSlowDirect: centre gives (Width - focusWidth) / 2, left
     * gives Width - focusWidth, right gives 0.
     */
    public void setFocus(int x, int y, int direct) {
        if (focusSlow == 0) {
            focusNewX = x;
            focusNewY = y;
            focusX = x;
            focusY = y;
        } else {
            focusNewX = x;
            focusNewY = y;
        }
        if (focusType != direct) {
            focusType = direct;
            if (focusType == FOCUS_CENTER) {
                newSlowDirect = game.Width - focusWidth >> 1;
            } else if (focusType == FOCUS_LEFT) {
                newSlowDirect = game.Width - 0 - focusWidth;
            } else if (focusType == FOCUS_RIGHT) {
                newSlowDirect = 0;
            }
        }
    }

    /**
     * Stores the type directly, so a following setFocus with the same direct does not update
     * newSlowDirect.
     */
    public void setParamFocus(int width, int height, int slow, int type) {
        focusWidth = width;
        focusHeight = height;
        focusSlow = slow;
        focusType = type;
    }

    // moves b towards a by at most step
    public static int slowEffect(int b, int a, int step) {
        // E.g. b 10, a 50 and step 15 give 25, while a 20 gives 20; step 0 leaves b unchanged.
        return a == b ? a : a > b ? (a > b + step ? b + step : a) : a < b ? (a < b - step ? b - step : a) : a;
    }

    /**
     * Eases the focus toward its target, then derives the scroll offset that centres the focus box
     * on screen, clamped to the level: Width 480, focusWidth 40, focusX 600 and widthLevel 1000
     * give 600 - 220 = 380, inside 0..520.
     */
    public void calcVelocity() {
        if (currentSlowDirect != newSlowDirect) {
            currentSlowDirect = slowEffect(currentSlowDirect, newSlowDirect, STEP_DIRECT);
        }
        if (focusX != focusNewX) {
            focusX = slowEffect(focusX, focusNewX, focusSlow);
        }
        velocityX = focusX - (game.Width - focusWidth >> 1);
        if (velocityX < 0) {
            velocityX = 0;
        }
        // The lower clamp comes first, so for a level narrower than the screen this upper clamp
        // makes the value negative; the check below then replaces it.
        if (velocityX > widthLevel - game.Width) {
            velocityX = widthLevel - game.Width;
        }
        if (focusY != focusNewY) {
            focusY = slowEffect(focusY, focusNewY, focusSlow);
        }
        velocityY = focusY - (game.Height - focusHeight >> 1);
        if (velocityY < 0) {
            velocityY = 0;
        }
        if (velocityY > heightLevel - game.Height) {
            velocityY = heightLevel - game.Height;
        }
        // A level smaller than the screen is centred with a negative offset: widthLevel 400 on a
        // 480 screen gives -40.
        if (widthLevel < game.Width) {
            velocityX = widthLevel - game.Width >> 1;
        }
        if (heightLevel < game.Height) {
            velocityY = heightLevel - game.Height >> 1;
        }
    }

    /**
     * Interpolates from B at step 0 to A at step all: A 100,0, B 0,0, all 4 and step 1 give 25,0.
     * all must not be 0.
     */
    public int[] getLinePos(int xA, int yA, int xB, int yB, int all, int step) {
        int[] pos = {(xA - xB) * step / all + xB, (yA - yB) * step / all + yB};
        return pos;
    }


    // 100 * cos(i degrees), i = 0..179
    private static final int acosdata[] =
            {100, 100, 99, 99, 99, 99, 99, 99, 99, 98, 98, 98, 97, 97, 97, 96, 96, 95, 95, 94, 93,
                    93, 92, 92, 91, 90, 89, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79,
                    78, 77, 76, 75, 74, 73, 71, 70, 69, 68, 66, 65, 64, 62, 61, 60,
                    58, 57, 55, 54, 53, 51, 50, 48, 46, 45, 43, 42, 40, 39, 37,
                    35, 34, 32, 30, 29, 27, 25, 24, 22, 20, 19, 17, 15, 13,
                    12, 10, 8, 7, 5, 3, 1, 0, -1, -3, -5, -6, -8, -10, -12, -13, -15,
                    -17, -18, -20, -22, -24, -25, -27, -29, -30, -32, -34, -35, -37,
                    -38, -40, -42, -43, -45, -46, -48, -49, -51, -52, -54, -55, -57,
                    -58, -60, -61, -62, -64, -65, -66, -68, -69, -70, -71, -73,
                    -74, -75, -76, -77, -78, -79, -80, -81, -82, -83, -84, -85, -86,
                    -87, -88, -89, -89, -90, -91, -91, -92, -93, -93, -94, -95,
                    -95, -96, -96, -96, -97, -97, -98, -98, -98, -99, -99, -99, -99,
                    -99, -99, -99, -100};


    /**
     * Returns the first whole degree i where p lies between table entries i and i+1, p being a
     * cosine in hundredths; p 50 gives 59, since entries 59 and 60 are 51 and 50. A p outside
     * -100..100 gives 0.
     */
    private static int acos(int p) {
        for (int i = 0; i < 179; i++)
            if (acosdata[i] >= p && acosdata[i + 1] <= p)
                return i;
        return 0;
    }


    /**
     * Integer Newton iteration returning the floor of the root; L 10 runs 10, 5, 3 and returns 3.
     * Zero and negative input give 0.
     */
    public static int sqrt(int L) {
        if (L > 0) {
            int last_xn = L;
            int xn;
            while (true) {
                xn = L / last_xn + last_xn >> 1;
                if (last_xn <= xn)
                    return last_xn;
                last_xn = xn;
            }
        }
        return 0;
    }

    /**
     * Angle in degrees from the leftward direction to the vector from ax, ay to x, y, via the
     * cosine in hundredths and acos; targets below the start (larger y) get 360 minus that. A
     * point to the left gives 0, one straight above 89, straight below 271, and the same point 0.
     */
    public static int getAngle(int ax, int ay, int x, int y) {
        if (ax == x && ay == y) {
            return 0;
        }
        int xA = -100;
        int yA = 0;
        int xB = x - ax;
        int yB = y - ay;
        int i;
        int ff;
        ff = (xA * xB + yA * yB) * 100
                / (sqrt(xA * xA + yA * yA) * sqrt(xB * xB + yB * yB));
        i = acos(ff);
        if (xA * yB + yA * xB < 0) {
            i = 360 - i;
        }
        return i;
    }


}
