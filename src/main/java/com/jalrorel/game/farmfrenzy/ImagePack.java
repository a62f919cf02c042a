/*
 * Holds a pack of palette-based images stored as bare PNG chunk bodies and rebuilds a full PNG for
 * one image when asked. The constructor reads the whole stream up front, in this order: the shared
 * palette and transparency chunks, then a palette index, width and height and compressed data for
 * each image. Every count and length in the stream uses the variable-length format of
 * readPackShort. getImage joins a fixed signature-and-header template, the chosen palette chunks,
 * the image data and a fixed trailer into one byte array. It patches size, colour type and header
 * CRC, decodes the array with Image.createImage and caches the result by index.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class ImagePack {
    /**
     * Template for the start of every rebuilt file; getImage copies it verbatim and then
     * overwrites only the width, height, colour type and CRC bytes.
     */
    static final byte[] baSygnatureIHDR = {
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 
        0, 0, 0, 13, 0, 0, 0, 13, 8, 3, 0, 0, 0, 0, 0, 0,
        0
    };
    /**
     * Trailer chunk appended unchanged after the image data of every rebuilt file.
     */
    static final byte[] baIEND = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };
    private static final boolean DEBUG = false;
    public int imagesNum;
    /**
     * Transparency chunk per palette; an entry stays null when the stream gives it length zero,
     * and getImage then writes no such chunk.
     */
    private byte[][] baTRNS;
    /**
     * Palette chunk bodies, indexed by the values in baPal, each holding four bytes more than the
     * length written into its chunk header.
     */
    private byte[][] baPLTE;
    private byte[][] baIDAT;
    /**
     * Palette index for each image; a negative value means the image has no palette and is rebuilt
     * with colour type 6.
     */
    private byte[] baPal;
    /**
     * Decoded images by index, filled lazily by getImage; an entry stays null until a decode
     * succeeds.
     */
    private Image[] imgAll;
    private short[] saWidth;
    private short[] saHeihgt;
    /**
     * CRC lookup table, built on the first CRC calculation and then shared by all packs.
     */
    private static int[] crcTable = null;    
    
    /**
     * Reads the stream strictly in sequence, so the order of the blocks below must match the
     * packer output exactly.
     */
    ImagePack(final InputStream is) {
        super();
        try {
            final DataInputStream dis = new DataInputStream(is);
            // On a wrong magic number or version, nothing else is read and every array field stays
            // null.
            if (dis.readInt() != 0x4847494D) {
                System.out.println("ERROR: (ImagePack) incorrect file, signature error...");
            }
            else {
                final byte[] version = { 0, 0, 0, 0 };
                dis.read(version);
                // Only the last version byte is checked; the first three are just printed in the
                // error text.
                if (version[3] != 9) {
                    System.out.println("ERROR: (ImagePack) incorrect file format, packer version " + version[0] + "." + version[1] + "." + version[2]);
                }
                else {
                    final int palettesNum = readPackShort(dis);
                    this.baPLTE = new byte[palettesNum][];
                    this.baTRNS = new byte[palettesNum][];
                    int i = 0;
                    while (i < palettesNum) {
                        int len = readPackShort(dis);
                        this.baPLTE[i] = new byte[len];
                        dis.readFully(this.baPLTE[i]);
                        // A zero length leaves baTRNS[i] null, which getImage uses to skip the
                        // transparency chunk.
                        len = readPackShort(dis);
                        if (len > 0) {
                            dis.readFully(this.baTRNS[i] = new byte[len]);
                        }
                        ++i;
                    }
                    this.imagesNum = readPackShort(dis);
                    this.baPal = new byte[this.imagesNum];
                    this.saWidth = new short[this.imagesNum];
                    this.saHeihgt = new short[this.imagesNum];
                    this.baIDAT = new byte[this.imagesNum][];
                    // All palette indices come as one block of imagesNum bytes, ahead of the width
                    // and height pairs.
                    dis.readFully(this.baPal);
                    i = 0;
                    while (i < this.imagesNum) {
                        this.saWidth[i] = (short)readPackShort(dis);
                        this.saHeihgt[i] = (short)readPackShort(dis);
                        ++i;
                    }
                    i = 0;
                    while (i < this.imagesNum) {
                        final int len = readPackShort(dis);
                        final byte[] data = new byte[len];
                        dis.readFully(data);
                        this.baIDAT[i] = data;
                        ++i;
                    }
                    // The cache is created only after every image has been read in full.
                    this.imgAll = new Image[this.imagesNum];
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the cached image or builds it, with the same null results as the two-argument form.
     */
    Image getImage(final int nImg) {
        return this.getImage(nImg, false);
    }
    
    // Rebuilds a PNG file from the packed chunks and caches the decoded image
    Image getImage(final int nImg, final boolean deleteFromCash) {
        // An index out of range gives null rather than an exception.
        if (nImg < 0 || nImg >= this.baIDAT.length) {
            return null;
        }
        if (this.imgAll[nImg] != null) {
            return this.imgAll[nImg];
        }
        try {
            // signature and IHDR, plus the PLTE and tRNS chunk headers
            int iHeaderSize = 8 + 25 + 8 + 8;
            // A negative palette index selects colour type 6, so no palette chunk sizes are added.
            if (this.baPal[nImg] >= 0 && this.baPLTE[this.baPal[nImg]] != null) {
                // Example: a 52-byte palette chunk and a 20-byte transparency chunk raise the
                // header size from 49 to 121.
                iHeaderSize += this.baPLTE[this.baPal[nImg]].length;
            }
            if (this.baPal[nImg] >= 0 && this.baTRNS[this.baPal[nImg]] != null) {
                iHeaderSize += this.baTRNS[this.baPal[nImg]].length;
            }
            // Header part, plus image data with its 8-byte length and type header, plus the
            // 12-byte trailer; with the example above and 100 data bytes the buffer is 121 + 108 +
            // 12 = 241 bytes.
            final byte[] baImage = new byte[iHeaderSize + (this.baIDAT[nImg].length + 8) + 12];
            System.arraycopy(ImagePack.baSygnatureIHDR, 0, baImage, 0, ImagePack.baSygnatureIHDR.length);
            // Width and height fill the low two bytes of the header's big-endian fields; width 300
            // (0x12C) writes 0x01 at offset 18 and 0x2C at offset 19.
            baImage[18] = (byte)(this.saWidth[nImg] >> 8 & 0xFF);
            baImage[19] = (byte)(this.saWidth[nImg] & 0xFF);
            baImage[22] = (byte)(this.saHeihgt[nImg] >> 8 & 0xFF);
            baImage[23] = (byte)(this.saHeihgt[nImg] & 0xFF);
            // Colour type: indexed when the image has a palette, otherwise colour type 6.
            baImage[25] = (byte)((this.baPal[nImg] >= 0) ? 3 : 6);
            // The CRC covers the 17 bytes from offset 12, the chunk type and its 13 data bytes, so
            // it must be computed after width, height and colour type are patched.
            final int crc32 = calculateCRC32(baImage, 12, 17);
            baImage[29] = (byte)(crc32 >> 24 & 0xFF);
            baImage[30] = (byte)(crc32 >> 16 & 0xFF);
            baImage[31] = (byte)(crc32 >> 8 & 0xFF);
            baImage[32] = (byte)(crc32 & 0xFF);
            // Offset 33 is where the header chunk ends (8 signature bytes plus 25 chunk bytes).
            int pos = 33;
            if (this.baPal[nImg] >= 0) {
                if (this.baPLTE[this.baPal[nImg]] != null) {
                    final int pos2 = pos;
                    pos = pos2 + 1;
                    // The length field is the stored length minus four, because the last four
                    // stored bytes follow the data in the chunk's CRC slot.
                    baImage[pos2] = (byte)(this.baPLTE[this.baPal[nImg]].length - 4 >> 24 & 0xFF);
                    final int pos3 = pos;
                    pos = pos3 + 1;
                    baImage[pos3] = (byte)(this.baPLTE[this.baPal[nImg]].length - 4 >> 16 & 0xFF);
                    final int pos4 = pos;
                    pos = pos4 + 1;
                    baImage[pos4] = (byte)(this.baPLTE[this.baPal[nImg]].length - 4 >> 8 & 0xFF);
                    final int pos5 = pos;
                    pos = pos5 + 1;
                    baImage[pos5] = (byte)(this.baPLTE[this.baPal[nImg]].length - 4 & 0xFF);
                    final int pos6 = pos;
                    pos = pos6 + 1;
                    baImage[pos6] = 80;
                    final int pos7 = pos;
                    pos = pos7 + 1;
                    baImage[pos7] = 76;
                    final int pos8 = pos;
                    pos = pos8 + 1;
                    baImage[pos8] = 84;
                    final int pos9 = pos;
                    pos = pos9 + 1;
                    baImage[pos9] = 69;
                    // The stored chunk is copied whole, CRC bytes included, straight after the
                    // chunk type.
                    System.arraycopy(this.baPLTE[this.baPal[nImg]], 0, baImage, pos, this.baPLTE[this.baPal[nImg]].length);
                    pos += this.baPLTE[this.baPal[nImg]].length;
                }
                // A transparency chunk is written only for images that have a palette, after its
                // palette chunk.
                if (this.baTRNS[this.baPal[nImg]] != null) {
                    final int pos2 = pos;
                    pos = pos2 + 1;
                    baImage[pos2] = (byte)(this.baTRNS[this.baPal[nImg]].length - 4 >> 24 & 0xFF);
                    final int pos3 = pos;
                    pos = pos3 + 1;
                    baImage[pos3] = (byte)(this.baTRNS[this.baPal[nImg]].length - 4 >> 16 & 0xFF);
                    final int pos4 = pos;
                    pos = pos4 + 1;
                    baImage[pos4] = (byte)(this.baTRNS[this.baPal[nImg]].length - 4 >> 8 & 0xFF);
                    final int pos5 = pos;
                    pos = pos5 + 1;
                    baImage[pos5] = (byte)(this.baTRNS[this.baPal[nImg]].length - 4 & 0xFF);
                    final int pos6 = pos;
                    pos = pos6 + 1;
                    baImage[pos6] = 116;
                    final int pos7 = pos;
                    pos = pos7 + 1;
                    baImage[pos7] = 82;
                    final int pos8 = pos;
                    pos = pos8 + 1;
                    baImage[pos8] = 78;
                    final int pos9 = pos;
                    pos = pos9 + 1;
                    baImage[pos9] = 83;
                    System.arraycopy(this.baTRNS[this.baPal[nImg]], 0, baImage, pos, this.baTRNS[this.baPal[nImg]].length);
                    pos += this.baTRNS[this.baPal[nImg]].length;
                }
            }
            final int pos2 = pos;
            pos = pos2 + 1;
            // The image data chunk uses the same length-minus-four layout as the palette chunks.
            baImage[pos2] = (byte)(this.baIDAT[nImg].length - 4 >> 24 & 0xFF);
            final int pos3 = pos;
            pos = pos3 + 1;
            baImage[pos3] = (byte)(this.baIDAT[nImg].length - 4 >> 16 & 0xFF);
            final int pos4 = pos;
            pos = pos4 + 1;
            baImage[pos4] = (byte)(this.baIDAT[nImg].length - 4 >> 8 & 0xFF);
            final int pos5 = pos;
            pos = pos5 + 1;
            baImage[pos5] = (byte)(this.baIDAT[nImg].length - 4 & 0xFF);
            final int pos6 = pos;
            pos = pos6 + 1;
            baImage[pos6] = 73;
            final int pos7 = pos;
            pos = pos7 + 1;
            baImage[pos7] = 68;
            final int pos8 = pos;
            pos = pos8 + 1;
            baImage[pos8] = 65;
            final int pos9 = pos;
            pos = pos9 + 1;
            baImage[pos9] = 84;
            System.arraycopy(this.baIDAT[nImg], 0, baImage, pos, this.baIDAT[nImg].length);
            pos += this.baIDAT[nImg].length;
            System.arraycopy(ImagePack.baIEND, 0, baImage, pos, ImagePack.baIEND.length);
            pos += ImagePack.baIEND.length;
            // A decode failure lands in the catch below and returns null without caching, so a
            // later call tries again.
            final Image img = Image.createImage(baImage, 0, baImage.length);
            this.imgAll[nImg] = img;
            return img;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Reads a variable-length value in 7-bit groups, lowest group first; a set high bit means
     * another byte follows. Example: bytes 0x85 0x02 give 5 | (2 << 7) = 261.
     */
    static int readPackShort(final DataInputStream dis) throws IOException {
        int iRet = dis.readByte();
        // readByte returns a signed value, so the mask below also clears the sign-extended bits of
        // a continuation byte.
        if ((iRet & 0x80) != 0x0) {
            iRet &= 0x7F;
            iRet |= readPackShort(dis) << 7;
        }
        return iRet;
    }

    /**
     * Fills the 256-entry lookup table for the standard reflected CRC-32 used by PNG.
     */
    private static final void makeCrcTable() {
        crcTable = new int[256];
        for (int n = 0 ; n < 256 ; n++) {
            int c = n;
            for (int k = 0 ; k < 8 ; k++) {
                if ((c&1) != 0)
                    c = 0xedb88320 ^ (c>>>1);
                else
                    c = c>>>1;
            }
            crcTable[n] = c;
        }
    }

    /**
     * Returns the CRC-32 of _len bytes starting at _startpos, building the table on the first
     * call.
     */
    private static final int calculateCRC32(byte[] _array, int _startpos, int _len) {
        if (crcTable == null)
            makeCrcTable();

        // Starts from all ones and inverts the result at the end, as standard CRC-32 requires.
        int c = 0xffffffff;
        for (int n = _startpos, i_end = _startpos + _len ; n < i_end ; n++)
             c = crcTable[(c ^ _array[n]) & 0xff] ^ (c>>>8);
        return c ^ 0xffffffff;
     }
}
