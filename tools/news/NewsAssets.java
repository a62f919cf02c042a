/*
 * Generates placeholder news assets at scale 1 and at scale 2, which goes into a 480 subfolder: an
 * animation pack of drawn sprites, five bitmap fonts and a 32x32 placeholder picture. anims and
 * font draw their images into a list, write a .dat index that names images only by their place in
 * that list, and give the list to pack. pack deflates raw RGBA rows into one .pak file. The index
 * and the pack must therefore be built from the same list in the same order.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the news service's local data under ASSETS/yourcraft (and yourcraft/480, twice the size):
 * animation package 0 (anims0.dat + .pak), the five bitmap fonts (fonts/NAME/10.dat + .pak) and
 * images/no_image.png. Packs hold true-colour RGBA images and no palette.
 * Run from the project folder: java -Djava.awt.headless=true tools/news/NewsAssets.java [ASSETS]
 */
public class NewsAssets {

	public static void main(String[] a) throws Exception {
		String out = (a.length > 0 ? a[0] : "src/main/assets") + "/yourcraft";
		for (int s = 1; s <= 2; s++) {
			String dir = out + (s == 2 ? "/480" : "");
			anims(dir + "/anims0", s);
			// The four sizes are for the main, headline, plain and counter fonts. Both headline
			// fonts share size[1].
			int[] size = (s == 1) ? new int[] {10, 12, 12, 10} : new int[] {13, 15, 16, 13};
			font(dir + "/fonts/YCMain/10", size[0], Font.PLAIN, 0x333333);
			font(dir + "/fonts/YCHeadlineRed/10", size[1], Font.PLAIN, 0xC0282D);
			font(dir + "/fonts/YCHeadlineRed_Bold/10", size[1], Font.BOLD, 0xC0282D);
			font(dir + "/fonts/DroidSans/10", size[2], Font.PLAIN, 0xFFFFFF);
			font(dir + "/fonts/YCLogoCounter/10", size[3], Font.BOLD, 0xFFFFFF);
		}
		// The placeholder is written once, in the base folder only, not per scale.
		BufferedImage no = image(32, 32);
		Graphics2D g = no.createGraphics();
		g.setColor(new Color(0xDDDDDD));
		g.fillRect(0, 0, 32, 32);
		g.setColor(new Color(0x999999));
		g.setStroke(new BasicStroke(2));
		g.drawRect(1, 1, 29, 29);
		g.drawLine(4, 4, 27, 27);
		g.drawLine(27, 4, 4, 27);
		new File(out + "/images").mkdirs();
		ImageIO.write(no, "png", new File(out + "/images/no_image.png"));
	}

	// Animation ids: 12/13/14 button left/body/right, 17 Buy, 19 Demo, 22 arrow, 24 spinner (12
	// frames), 25 market, 26 logo, 27 counter background, 35 list footer strip; one layer a frame.
	static void anims(String name, int s) throws Exception {
		List<BufferedImage> sprites = new ArrayList<>();
		// The 36 slots are indexed by animation id. Ids left null are written with a frame count
		// of 0.
		int[][] frames = new int[36][];
		BufferedImage button = image(16 * s, 24 * s);
		Graphics2D g = paint(button);
		g.setColor(new Color(0x3B7A2A));
		g.fillRoundRect(0, 0, 16 * s, 24 * s, 10 * s, 10 * s);
		g.setColor(new Color(0x5FA84A));
		g.fillRoundRect(s, s, 16 * s - 2 * s, 10 * s, 8 * s, 8 * s);
		// The one rounded button image is cut into 6, 4 and 6 pixel (times s) slices for the left
		// end, body and right end.
		frames[12] = add(sprites, button.getSubimage(0, 0, 6 * s, 24 * s));
		frames[13] = add(sprites, button.getSubimage(6 * s, 0, 4 * s, 24 * s));
		frames[14] = add(sprites, button.getSubimage(10 * s, 0, 6 * s, 24 * s));
		frames[17] = add(sprites, badge(16 * s, 16 * s, 0x2E9E3E, "$", s));
		frames[19] = add(sprites, badge(16 * s, 16 * s, 0x2F6DB5, "D", s));
		BufferedImage arrow = image(8 * s, 8 * s);
		g = paint(arrow);
		g.setColor(new Color(0x888888));
		g.fillPolygon(new int[] {0, 8 * s, 4 * s}, new int[] {2 * s, 2 * s, 7 * s}, 3);
		frames[22] = add(sprites, arrow);
		frames[24] = new int[12];
		for (int f = 0; f < 12; f++) {
			BufferedImage spin = image(16 * s, 16 * s);
			g = paint(spin);
			for (int d = 0; d < 12; d++) {
				// The 12 dots are spaced 30 degrees apart on a radius of 5.5*s. Frame f darkens
				// dot f, so playing the frames in order moves the dark dot around.
				double r = Math.PI * d / 6;
				g.setColor(new Color(d == f ? 0x444444 : 0xC8C8C8));
				g.fillOval((int) Math.round((6.5 + 5.5 * Math.sin(r)) * s), (int) Math.round((6.5 - 5.5 * Math.cos(r)) * s),
						3 * s, 3 * s);
			}
			frames[24][f] = add(sprites, spin)[0];
		}
		frames[25] = add(sprites, badge(40 * s, 14 * s, 0x2E9E3E, "GET", s));
		frames[26] = add(sprites, badge(36 * s, 36 * s, 0xE8861A, "NEWS", s));
		BufferedImage counter = image(16 * s, 16 * s);
		g = paint(counter);
		g.setColor(Color.WHITE);
		g.fillOval(0, 0, 16 * s, 16 * s);
		g.setColor(new Color(0xD22B2B));
		g.fillOval(s, s, 14 * s, 14 * s);
		frames[27] = add(sprites, counter);
		BufferedImage strip = image(8 * s, 18 * s);
		for (int y = 0; y < 18 * s; y++) {
			// The grey fades from 0xB0 at the top. At s = 1 and y = 17, c = 176 - 816/18 = 131.
			int c = 0xB0 - y * 0x30 / (18 * s);
			for (int x = 0; x < 8 * s; x++) {
				strip.setRGB(x, y, 0xFF000000 | c << 16 | c << 8 | c);
			}
		}
		frames[35] = add(sprites, strip);

		ByteArrayOutputStream dat = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(dat);
		d.writeShort(frames.length);
		for (int[] anim : frames) {
			// An animation's frame count is written as its number of sprites, and each frame holds
			// one layer.
			d.writeByte(anim == null ? 0 : anim.length);
			for (int i = 0; anim != null && i < anim.length; i++) {
				d.writeByte(1); // delay
				d.writeByte(1); // layers
				// The sprite index is shifted into the bits from 23 up, leaving the lower bits 0.
				d.writeInt(anim[i] << 23); // sprite, x 0, y 0, no transform
			}
		}
		write(name + ".dat", dat.toByteArray());
		write(name + ".pak", pack(sprites));
	}

	static int[] add(List<BufferedImage> sprites, BufferedImage img) {
		sprites.add(img);
		return new int[] {sprites.size() - 1};
	}

	static BufferedImage badge(int w, int h, int rgb, String text, int s) {
		BufferedImage img = image(w, h);
		Graphics2D g = paint(img);
		g.setColor(new Color(rgb));
		g.fillRoundRect(0, 0, w, h, 8 * s, 8 * s);
		g.setColor(Color.WHITE);
		int size = h * 2 / 3;
		// The post-decrement sets the current size and then lowers it. The loop ends at the first
		// size whose text width fits within w - 4*s.
		do {
			g.setFont(new Font("DejaVu Sans", Font.BOLD, size--));
		} while (g.getFontMetrics().stringWidth(text) > w - 4 * s);
		FontMetrics m = g.getFontMetrics();
		// x centres the text, and y puts the baseline where the ascent-minus-descent box is
		// centred vertically.
		g.drawString(text, (w - m.stringWidth(text)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
		return img;
	}

	// .dat: glyph count, per glyph a char and x offset, y offset, advance; then the height. The
	// .pak holds one image per glyph in the same order.
	static void font(String name, int size, int style, int rgb) throws Exception {
		Font f = new Font("DejaVu Sans", style, size);
		FontMetrics m = paint(image(1, 1)).getFontMetrics(f);
		int h = m.getAscent() + m.getDescent();
		List<BufferedImage> glyphs = new ArrayList<>();
		ByteArrayOutputStream dat = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(dat);
		// The glyph count is 95, the printable characters 0x20 to 0x7E.
		d.writeByte(0x7F - 0x20);
		for (char c = 0x20; c < 0x7F; c++) {
			// A width of at least 1 is needed because BufferedImage rejects a zero width.
			int w = Math.max(1, m.charWidth(c));
			BufferedImage img = image(w, h);
			Graphics2D g = paint(img);
			g.setFont(f);
			g.setColor(new Color(rgb));
			g.drawString(String.valueOf(c), 0, m.getAscent());
			glyphs.add(img);
			// writeChar takes 2 bytes, followed by zero x and y offsets and a one-byte advance.
			d.writeChar(c);
			d.writeByte(0);
			d.writeByte(0);
			d.writeByte(w);
		}
		d.writeByte(h);
		write(name + ".dat", dat.toByteArray());
		write(name + ".pak", pack(glyphs));
	}

	// Pack: magic, version 9, no palettes, image count, palette index -1 (RGBA) per image, sizes,
	// then per image the IDAT data with its CRC.
	static byte[] pack(List<BufferedImage> images) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(0x4847494D);
		d.write(new byte[] {0, 0, 0, 9});
		varint(d, 0);
		varint(d, images.size());
		for (int i = 0; i < images.size(); i++) {
			// Every image is marked -1, meaning no palette, and the header lists no palettes.
			d.writeByte(-1);
		}
		for (BufferedImage img : images) {
			varint(d, img.getWidth());
			varint(d, img.getHeight());
		}
		for (BufferedImage img : images) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream dz = new DeflaterOutputStream(z);
			for (int y = 0; y < img.getHeight(); y++) {
				// Each row starts with filter byte 0, followed by R, G, B, A per pixel. The CRC
				// covers "IDAT" plus the data, and the length counts the 4 CRC bytes.
				dz.write(0);
				for (int x = 0; x < img.getWidth(); x++) {
					int p = img.getRGB(x, y);
					dz.write(new byte[] {(byte) (p >> 16), (byte) (p >> 8), (byte) p, (byte) (p >>> 24)});
				}
			}
			dz.close();
			byte[] idat = z.toByteArray();
			CRC32 crc = new CRC32();
			crc.update("IDAT".getBytes());
			crc.update(idat);
			varint(d, idat.length + 4);
			d.write(idat);
			d.writeInt((int) crc.getValue());
		}
		return out.toByteArray();
	}

	static void varint(DataOutputStream d, int v) throws Exception {
		// The value is written 7 bits at a time, low bits first, with the high bit marking that
		// more follow. For example, 300 becomes 0xAC then 0x02.
		while (v > 0x7F) {
			d.writeByte(0x80 | (v & 0x7F));
			v >>= 7;
		}
		d.writeByte(v);
	}

	static BufferedImage image(int w, int h) {
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	static Graphics2D paint(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	static void write(String name, byte[] data) throws Exception {
		new File(name).getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(name)) {
			f.write(data);
		}
	}
}
