/*
 * Builds a game's binary assets from the tables and drawing code in this class: glyph-strip fonts,
 * packed sprite sheets, layout files, an extra pair of images, a terms file and, unless told not
 * to, sound effects and music, all written below OUT. main runs the stages in a fixed order, and
 * that order matters. The menu layout fills collections 0-3 and the sprite index that the map and
 * shop later read. After it, the level, map and shop layouts add collections 4-8. Sprites are
 * requested through spr(), which deduplicates them and hands out indexes. sheet() later packs each
 * collection into a PNG and gives each sprite its x and y, so a layout may only be written once
 * its sheets are packed. The static anims and mosaics maps are what anim() writes into, and
 * begin() points them at each new layout in turn.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Makes the binary assets under src/main/assets from the tables below (see tools/README.md).
 * Run from the project root: java tools/AssetGen.java [nosound]
 * Needs DejaVu Sans Bold (Debian fonts-dejavu-core) and, for sounds, oggenc (vorbis-tools).
 */
public class AssetGen {
	/**
	 * Output root. Every path given to out(), png() and ogg() is appended to it, so files resolve
	 * against the working directory.
	 */
	static final String OUT = "src/main/assets/";
	/**
	 * Font file that main reads once. All glyph strips and sprite labels are derived from it at
	 * different sizes.
	 */
	static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
	/**
	 * Set by main before any stage runs. fonts() and paint() call deriveFont on it, so it must be
	 * loaded before either is used.
	 */
	static Font base;

	public static void main(String[] args) throws Exception {
		// Set before any AWT class is touched, so fonts and images can be drawn without a display.
		System.setProperty("java.awt.headless", "true");
		base = Font.createFont(Font.TRUETYPE_FONT, new File(TTF));
		// layout() must run before areas(). areas() appends collections 4-8 after the four that
		// layout() creates, and the map and shop look up menu sprites in sprIndex, which layout()
		// fills.
		fonts();
		layout();
		areas();
		extraImages();
		terms();
		// Sounds are skipped only when the first argument is exactly "nosound"; any other first
		// argument still runs sounds().
		if (args.length == 0 || !args[0].equals("nosound")) {
			sounds();
		}
	}

	// ================================================================ fonts /f0../f4

	/** font n: pixel size, fill colour, outline colour (-1 none), outline width */
	static final int[][] FONTS = { { 17, 0xFFFFFF, 0x202020, 1 }, // f0 text: dialogs, captions, records
			{ 14, 0xFFFFFF, 0x202020, 1 }, // f1 labels: buttons, panels, lessons (20 a line with its gap)
			{ 14, 0x202020, -1, 0 }, // f2 small dark text
			{ 17, 0x102880, -1, 0 }, // f3 dark blue text on light panels
			{ 27, 0xFFE040, 0x402000, 2 } }; // f4 titles

	/**
	 * Makes one glyph-strip PNG and one metrics file per FONTS row. Every font gets the same
	 * character set: 90 printable ASCII characters plus 7 German letters, 97 in all, so the first
	 * byte of each .dat is 97. Glyph i is drawn right after glyph i-1 in the strip, so a reader
	 * finds its x by adding up the widths written before it.
	 */
	static void fonts() throws Exception {
		StringBuilder cs = new StringBuilder();
		// Starting at 33 leaves out the space; its width goes into the header instead.
		for (char c = 33; c < 127; c++) {
			if ("^|~`".indexOf(c) < 0) { // ^ | ~ ` are line-break markup, never drawn
				cs.append(c);
			}
		}
		// German letters of lang/de.txt (ISO-8859-1): StringManager.readLine turns a byte b >= 0x80
		// into (char) b, i.e. 0xFF00 | b, so the glyph of letter c is kept under that char
		for (char c : "\u00C4\u00D6\u00DC\u00DF\u00E4\u00F6\u00FC".toCharArray()) {
			// Example: Ä is 0xC4 and is stored as char 0xFFC4. shown() maps it back to 0xC4 for
			// drawing, while the key written to the .dat stays 0xFFC4.
			cs.append((char) (0xFF00 | c));
		}
		for (int n = 0; n < FONTS.length; n++) {
			int[] f = FONTS[n];
			Font font = base.deriveFont((float) f[0]);
			// A 1x1 image only provides a Graphics for reading font metrics, before the strip's
			// width is known.
			BufferedImage tmp = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			FontMetrics fm = tmp.createGraphics().getFontMetrics(font);
			// Cell height adds the outline above and below. For f4, outline width 2 adds 4 pixels
			// to ascent plus descent.
			int ow = f[3], h = fm.getAscent() + fm.getDescent() + 2 * ow;
			int[] w = new int[cs.length()];
			int total = 0;
			for (int i = 0; i < w.length; i++) {
				char c = shown(cs.charAt(i));
				// [ and ] are drawn as money icons, not letters, so their cell is a square three
				// quarters of the height plus 2. Other cells add the outline on both sides.
				// Example: with h 24, a money cell is 20 wide and holds an 18-pixel icon.
				w[i] = (c == '[' || c == ']') ? h * 3 / 4 + 2 : fm.charWidth(c) + 2 * ow;
				total += w[i];
			}
			// The strip is exactly as wide as the sum of all cell widths and one cell high.
			BufferedImage img = new BufferedImage(total, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = gfx(img);
			g.setFont(font);
			// Header bytes come first: glyph count, signed tracing, space width and extra line
			// gap. Then, per glyph, the key char as a modified-UTF-8 string followed by its width
			// byte.
			DataOutputStream dat = out("f" + n + "/font_0.dat");
			dat.writeByte(w.length);
			dat.writeByte(-ow); // tracing: outlines of neighbours overlap
			dat.writeByte(fm.charWidth(' ') + ow); // space width
			dat.writeByte(2); // baseline: extra line gap of wrapped text
			int x = 0;
			for (int i = 0; i < w.length; i++) {
				char c = shown(cs.charAt(i));
				if (c == '[' || c == ']') { // money signs: coin / note
					int s = h * 3 / 4;
					// The coin for [ is an oval and the note for ] is a round rect, centred
					// vertically. With h 24, s is 18 and the icon starts at y 3.
					shape(g, c == '[' ? "O" : "RR", x + 1, (h - s) / 2, s, s, c == '[' ? 0xFFD23F : 0x6DBE45, 0x404000);
				} else {
					g.setClip(x, 0, w[i], h); // a glyph may not reach into its neighbours' cells
					int y = ow + fm.getAscent();
					if (f[2] >= 0) {
						g.setColor(new Color(f[2]));
						// The outline stamps the glyph at every offset in a (2*ow+1) square, 9
						// stamps for ow 1 and 25 for ow 2. The fill is then drawn once on top at
						// the centre.
						for (int dx = -ow; dx <= ow; dx++) {
							for (int dy = -ow; dy <= ow; dy++) {
								g.drawString("" + c, x + ow + dx, y + dy);
							}
						}
					}
					g.setColor(new Color(f[1]));
					g.drawString("" + c, x + ow, y);
				}
				// Clears the clip before the next cell. The money branch never set one, so this
				// changes nothing there.
				g.setClip(null);
				// The key written is the stored char, not shown(). The German glyphs are therefore
				// found under the 0xFF00 | b chars described above.
				dat.writeUTF("" + cs.charAt(i));
				dat.writeByte(w[i]);
				x += w[i];
			}
			dat.close();
			png(img, "f" + n + "/font_0.png");
		}
	}

	/** the letter a glyph char shows: 0xFF00 | b is the ISO-8859-1 letter b */
	static char shown(char c) {
		// Example: 0xFFDF gives 0xDF, which is ß. Chars below 0xFF00 pass through unchanged.
		return (c >= 0xFF00) ? (char) (c & 0xFF) : c;
	}

	// ================================================================ sprites and sheets

	/** A piece of a sprite sheet: collection col (2 = /img/c.png, 3 = /img/d.png, 0 = touch box). */
	static class Spr {
		/**
		 * x and y stay 0 until sheet() packs the collection. w and h are the drawn size. fill and
		 * line are colours read through col(), so an alpha byte makes them translucent.
		 */
		int col, w, h, fill, line, x, y;
		/**
		 * kind selects the drawing in paint() and shape(). label may hold several lines split on
		 * \n, and a leading > right-aligns it.
		 */
		String kind, label;
	}

	/**
	 * Collections by index: 0-3 belong to menu.l (0 touch boxes, 1 empty, 2 c.png, 3 d.png), and
	 * areas() adds 4-8 for BX, SB, SE, SF and SG. A list may hold null slots, which spr() reuses
	 * before it appends.
	 */
	static List<List<Spr>> cols = new ArrayList<>();
	/**
	 * Maps a sprite's full description key to its index within its collection, so identical
	 * requests share one sprite and one place on the sheet.
	 */
	static Map<String, Integer> sprIndex = new HashMap<>();

	/**
	 * Kinds: R rect, RR round rect, O oval, TU/TD/TL/TR triangles, F flat fill, BOX touch box
	 * (collection 0, not drawn), T0..T8 tiles of a 150x150 panel, LOCK round rect with a padlock,
	 * BACK round rect with the word Back. The label is drawn in the middle.
	 */
	static int spr(int col, String kind, int w, int h, int fill, int line, String label) {
		// The key joins every attribute, the collection included, so the same shape in two
		// collections gives two sprites. A null label becomes the text "null" in the key.
		String key = col + kind + w + "x" + h + fill + "/" + line + label;
		Integer have = sprIndex.get(key);
		if (have != null) {
			return have;
		}
		Spr s = new Spr();
		s.col = col;
		s.kind = kind;
		s.w = w;
		s.h = h;
		s.fill = fill;
		s.line = line;
		// A BACK sprite always carries the word Back, whatever label is passed. The key still uses
		// the passed label.
		s.label = kind.equals("BACK") ? "Back" : label;
		List<Spr> l = cols.get(col);
		// The first null slot is filled before the list grows. In collection 2, layout() leaves
		// slots 0-27 null except 22 and 27, so the first 26 new sprites take 0-21 and 23-26, and
		// the 27th is appended at 28.
		int i = l.indexOf(null);
		if (i < 0) {
			i = l.size();
			l.add(s);
		} else {
			l.set(i, s);
		}
		sprIndex.put(key, i);
		return i;
	}

	/**
	 * Makes a piece placement {collection, sprite index, x, y}, the element type of frames and
	 * mosaics. pieces() writes it as u8, u16, u16, u16.
	 */
	static int[] p(int col, int num, int x, int y) {
		return new int[] { col, num, x, y };
	}

	/**
	 * Every sheet and extra image is drawn through this, so shapes and text come out anti-aliased.
	 */
	static Graphics2D gfx(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	/**
	 * Draws kind into the w x h box at x, y with the fill colour and a 3-pixel outline in line. F
	 * and OF are filled without an outline, and RING and FRAME are an outline only. Any kind not
	 * listed here, RR among them, falls to the default round rect with 16-pixel arcs.
	 */
	static void shape(Graphics2D g, String kind, int x, int y, int w, int h, int fill, int line) {
		Shape s;
		switch (kind) {
		case "O":
		case "OF":
			// Ovals and round rects are inset by 1 on every side, so their stroke lies closer
			// inside the box.
			s = new Ellipse2D.Double(x + 1, y + 1, w - 2, h - 2);
			break;
		case "R":
		case "F":
			s = new Rectangle(x, y, w, h);
			break;
		case "TU":
			// Triangle corners use w-1 and h-1, so the far corners land on the box's last pixel
			// rather than one past it.
			s = new Polygon(new int[] { x + w / 2, x + w - 1, x }, new int[] { y, y + h - 1, y + h - 1 }, 3);
			break;
		case "TD":
			s = new Polygon(new int[] { x, x + w - 1, x + w / 2 }, new int[] { y, y, y + h - 1 }, 3);
			break;
		case "TL":
			s = new Polygon(new int[] { x + w - 1, x + w - 1, x }, new int[] { y, y + h - 1, y + h / 2 }, 3);
			break;
		case "TR":
			s = new Polygon(new int[] { x, x + w - 1, x }, new int[] { y, y + h / 2, y + h - 1 }, 3);
			break;
		case "NW": // right triangles, the right angle (an arrow tip) in that corner
			s = new Polygon(new int[] { x, x + w - 1, x }, new int[] { y, y, y + h - 1 }, 3);
			break;
		case "NE":
			s = new Polygon(new int[] { x, x + w - 1, x + w - 1 }, new int[] { y, y, y + h - 1 }, 3);
			break;
		case "SW":
			s = new Polygon(new int[] { x, x + w - 1, x }, new int[] { y, y + h - 1, y + h - 1 }, 3);
			break;
		case "SE":
			s = new Polygon(new int[] { x + w - 1, x + w - 1, x }, new int[] { y, y + h - 1, y + h - 1 }, 3);
			break;
		case "STAR":
			// Ten points alternate between outer radius 0.5 and inner radius 0.22 of the box. They
			// start at the top (angle -90 degrees) and step 36 degrees, so a 24x24 star has its
			// tip at (x+12, y).
			Polygon st = new Polygon();
			for (int i = 0; i < 10; i++) {
				double a = Math.PI * i / 5 - Math.PI / 2, r = (i & 1) == 0 ? 0.5 : 0.22;
				st.addPoint((int) Math.round(x + w / 2.0 + Math.cos(a) * r * w), (int) Math.round(y + h / 2.0 + Math.sin(a) * r * h));
			}
			s = st;
			break;
		default:
			s = new RoundRectangle2D.Double(x + 1, y + 1, w - 2, h - 2, 16, 16);
		}
		// The shape s chosen above is not used in this case. The 6-pixel stroke follows a box
		// inset by 3, so its outer edge stays inside w x h.
		if (kind.equals("RING") || kind.equals("FRAME")) { // outline only, in the fill colour
			g.setColor(col(fill));
			g.setStroke(new BasicStroke(6));
			g.draw(kind.equals("RING") ? new Ellipse2D.Double(x + 3, y + 3, w - 6, h - 6)
					: new RoundRectangle2D.Double(x + 3, y + 3, w - 6, h - 6, 16, 16));
			return;
		}
		g.setColor(col(fill));
		g.fill(s);
		if (!kind.equals("F") && !kind.equals("OF")) {
			g.setColor(col(line));
			g.setStroke(new BasicStroke(3));
			g.draw(s);
		}
	}

	/** A colour with alpha when the value has an alpha byte (0xAARRGGBB), else opaque. */
	static Color col(int c) {
		// Only a nonzero top byte turns alpha on: 0x50000000 gives black at alpha 0x50, while
		// 0xFFFFFF is opaque white. A value whose alpha byte is 0 is therefore always opaque.
		return new Color(c, (c >>> 24) != 0);
	}

	/**
	 * Draws one sprite at its packed position s.x, s.y. The background shape, the padlock extras
	 * and the label are layered in that order.
	 */
	static void paint(Graphics2D g, Spr s) {
		int x = s.x, y = s.y, w = s.w, h = s.h;
		if (s.kind.startsWith("T") && s.kind.length() == 2 && Character.isDigit(s.kind.charAt(1))) {
			// Tile t is cut from a 150x150 panel when tiles are 50x50. The whole round rect is
			// drawn shifted by column t % 3 and row t / 3, under a clip of this tile. Example: t 5
			// is column 2, row 1, so the panel starts 100 left and 50 above, and only its
			// right-middle part shows.
			int t = s.kind.charAt(1) - '0'; // tile t of a 3x3 cut of one 150x150 panel
			Shape old = g.getClip();
			g.clipRect(x, y, w, h);
			shape(g, "RR", x - (t % 3) * w, y - (t / 3) * h, 3 * w, 3 * h, s.fill, s.line);
			g.setClip(old);
			return;
		}
		if (s.kind.equals("PADLOCK")) { // shackle over a body with a keyhole
			g.setColor(col(s.line));
			g.setStroke(new BasicStroke(Math.max(3, w / 8)));
			// The shackle arc spans 3/5 of the width. Its two legs run from the arc's middle
			// height down to the body, which starts at 9/20 of the height.
			g.drawArc(x + w / 5, y + w / 10, w * 3 / 5, h * 9 / 10 - h * 11 / 20, 0, 180);
			g.drawLine(x + w / 5, y + w / 10 + (h * 9 / 10 - h * 11 / 20) / 2, x + w / 5, y + h * 9 / 20);
			g.drawLine(x + w * 4 / 5, y + w / 10 + (h * 9 / 10 - h * 11 / 20) / 2, x + w * 4 / 5, y + h * 9 / 20);
			shape(g, "RR", x, y + h * 9 / 20, w, h * 11 / 20, s.fill, s.line);
			g.setColor(col(s.line));
			g.fillOval(x + w / 2 - w / 10, y + h * 13 / 20, w / 5, w / 5);
		} else if (!s.kind.equals("TEXT")) {
			// LOCK and BACK are drawn as round rects. TEXT gets no background, only its label.
			shape(g, s.kind.equals("LOCK") || s.kind.equals("BACK") ? "RR" : s.kind, x, y, w, h, s.fill, s.line);
		}
		if (s.kind.equals("LOCK")) { // padlock at the right end
			// The lock sits in an h x h square at the sprite's right end, one quarter of the
			// height down.
			int lx = x + w - h, ly = y + h / 4;
			g.setColor(new Color(0x303030));
			g.setStroke(new BasicStroke(4));
			g.drawArc(lx + h / 6, ly - h / 8, h / 3, h / 3, 0, 180);
			g.fillRect(lx + h / 8, ly + h / 12, h * 5 / 12, h / 3);
		}
		if (s.label != null) {
			boolean right = s.label.startsWith(">"); // ">text": right-aligned, leaving the left part free
			String[] lines = (right ? s.label.substring(1) : s.label).split("\n");
			// A one-line label starts at half the height; several lines share 80% of the height;
			// both cap at 30. Example: a 300x52 button label starts at 26, and a three-line label
			// on a 100x75 sprite at 20.
			float size = lines.length > 1 || s.kind.equals("TEXT") ? Math.min(h * 0.8f / lines.length, 30f) : Math.min(h * 0.5f, 30f);
			Font f = base.deriveFont(size);
			g.setFont(f);
			FontMetrics fm = g.getFontMetrics();
			// Shrinks one point at a time, never below 8, until the widest line fits in w - 4, or
			// in 2/5 of w for a right-aligned label.
			while (size > 8 && widest(fm, lines) > (right ? w * 2 / 5 : w - 4)) { // shrink a label wider than its sprite
				f = base.deriveFont(--size);
				g.setFont(f);
				fm = g.getFontMetrics();
			}
			// Brightness of the fill weighted 3:6:1, from 0 to 2550, with any alpha byte ignored.
			// Example: PANEL 0xF4E8C8 gives 732 + 1392 + 200 = 2324, above 1500, so its label is
			// dark. GREEN 0x3C8D2F gives 1073, so its label is white.
			int lum = ((s.fill >> 16) & 255) * 3 + ((s.fill >> 8) & 255) * 6 + (s.fill & 255);
			g.setColor(new Color(lum > 1500 ? 0x202020 : 0xFFFFFF));
			if (lines.length == 1 && !s.kind.equals("TEXT")) {
				// A single line is centred vertically using ascent minus descent. A right-aligned
				// line ends 8 pixels before the right edge.
				g.drawString(lines[0], right ? x + w - 8 - fm.stringWidth(lines[0]) : x + (w - fm.stringWidth(lines[0])) / 2,
						y + (h + fm.getAscent() - fm.getDescent()) / 2);
			} else {
				// Several lines are stacked one ascent plus descent apart, and the block is
				// centred in h.
				int lh = fm.getAscent() + fm.getDescent(), ty = y + (h - lh * lines.length) / 2 + fm.getAscent();
				for (String l : lines) {
					int tx = x + (w - fm.stringWidth(l)) / 2;
					if (s.kind.equals("TEXT")) { // text only: fill colour, outlined in the line colour
						g.setColor(col(s.line));
						for (int d = 0; d < 4; d++) {
							// Four outline stamps: d 0 and 1 move x by -1 and +1, and d 2 and 3
							// move y by -1 and +1.
							g.drawString(l, tx + (d < 2 ? d * 2 - 1 : 0), ty + (d < 2 ? 0 : d * 2 - 5));
						}
						g.setColor(col(s.fill));
					}
					g.drawString(l, tx, ty);
					ty += lh;
				}
			}
		}
	}

	/**
	 * Returns the pixel width of the widest line in fm, or 0 for an empty array.
	 */
	static int widest(FontMetrics fm, String[] lines) {
		int m = 0;
		for (String l : lines) {
			m = Math.max(m, fm.stringWidth(l));
		}
		return m;
	}

	/** Shelf-packs the collection's sprites into one PNG and sets their X, Y. */
	static void sheet(int col, String name) throws Exception {
		// Null slots are left out of the image but keep their index. writeLayout gives each of
		// them a 1x1 rectangle at 0, 0.
		List<Spr> l = new ArrayList<>();
		for (Spr s : cols.get(col)) {
			if (s != null) {
				l.add(s);
			}
		}
		// Tallest first. List.sort is stable, so sprites of equal height keep their creation order
		// and repeated runs pack the same way.
		l.sort((a, b) -> b.h - a.h);
		// Shelf packing on a 1024-pixel width. A sprite that would pass the right edge opens a new
		// row below the tallest sprite so far, with 2-pixel gaps between sprites and between rows.
		// The image is just tall enough for the last row, so a collection must hold at least one
		// sprite, or its height is 0 and BufferedImage rejects it.
		int W = 1024, x = 0, y = 0, rowH = 0;
		for (Spr s : l) {
			if (x + s.w > W) {
				x = 0;
				y += rowH + 2;
				rowH = 0;
			}
			s.x = x;
			s.y = y;
			x += s.w + 2;
			rowH = Math.max(rowH, s.h);
		}
		BufferedImage img = new BufferedImage(W, y + rowH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = gfx(img);
		for (Spr s : l) {
			paint(g, s);
		}
		png(img, name);
	}

	// ================================================================ layout /menu.l

	static Map<Integer, List<List<int[]>>> anims = new TreeMap<>();
	/**
	 * Maps a mosaic id to its pieces. Like anims, this field is pointed at each layout's own map
	 * in turn by begin() and areas(), so anim() and mosaics.put always write into the current
	 * layout.
	 */
	static Map<Integer, List<int[]>> mosaics = new TreeMap<>();
	/**
	 * menus[n][0] holds mosaic entries and [1] animation entries, each as {id, x, y}; [2] holds
	 * text entries from t(). areas() swaps in a zero-length array, so the later layouts write no
	 * menu records.
	 */
	static List<int[]>[][] menus = new List[12][3]; // per menu: mosaics, animations, texts

	/** Animation id; each frame is a list of pieces {col, num, x, y} or null (empty frame). */
	@SafeVarargs
	static void anim(int id, List<int[]>... frames) {
		// Arrays.asList keeps the frame list fixed-size. A single null frame needs the cast
		// (List<int[]>) null, as the callers write it; a bare null would be taken as the array
		// itself, and Arrays.asList would then throw.
		anims.put(id, Arrays.asList(frames));
	}

	static List<int[]> fr(int[]... pieces) {
		// Returns a growable copy, so loops can add pieces after creation. fr() with no arguments
		// starts an empty frame.
		return new ArrayList<>(Arrays.asList(pieces));
	}

	static void menu(int n, int[] moz, int[] anim, int[][] txt) {
		menus[n][0] = new ArrayList<>();
		for (int m : moz) {
			// Entries start at 0, 0. A caller may set x or y afterwards, as menu 0 does for its
			// hay bale.
			menus[n][0].add(new int[] { m, 0, 0 });
		}
		menus[n][1] = new ArrayList<>();
		for (int a : anim) {
			menus[n][1].add(new int[] { a, 0, 0 });
		}
		// Arrays.asList shares the caller's array, so the y shift below is visible through
		// menus[n][2].
		menus[n][2] = Arrays.asList(txt);
		for (int[] t : txt) { // y is for a 26-high font: font 1 (19 high) sits 3 lower, on the same middle
			// Example: t(1, 6, 400, 109) is stored with y 112.
			t[3] += (t[0] == 1) ? 3 : 0;
		}
	}

	/** text entry: font, string id (key "T"+id), x, y, anchor (17 top|hcenter, 20 top|left), wrap width code */
	static int[] t(int font, int id, int x, int y, int anchor, int width) {
		return new int[] { font, id, x, y, anchor, width };
	}

	static int[] t(int font, int id, int x, int y) {
		// Uses the default anchor 17 and width code 255.
		return t(font, id, x, y, 17, 255);
	}

	// colours
	static final int GREEN = 0x3C8D2F, DKGREEN = 0x1E4D17, AMBER = 0xF0B030, DKAMBER = 0x8A5A00, BLUE = 0x4A7FB5,
			DKBLUE = 0x1D3F66, RED = 0xB04030, DKRED = 0x5A1A10, BROWN = 0x8B5A2B, DKBROWN = 0x4A2A10, PANEL = 0xF4E8C8,
			GREY = 0xC8C8C8, DKGREY = 0x606060;

	static int c2(String kind, int w, int h, int fill, int line) {
		return spr(2, kind, w, h, fill, line, null);
	}

	static int c3(String kind, int w, int h, int fill, int line, String label) {
		return spr(3, kind, w, h, fill, line, label);
	}

	/**
	 * Gives panel tile t of collection 2 at 50x50, with the PANEL fill and a BROWN border. The
	 * same t always yields the same sprite.
	 */
	static int tile(int t) {
		return c2("T" + t, 50, 50, PANEL, BROWN);
	}

	/** A panel of 50x50 tiles (tile order as Loader.drawBoxFree: TL, T, TR, L, fill, R, BL, B, BR). */
	static List<int[]> panel(int x, int y, int w, int h) {
		List<int[]> l = new ArrayList<>();
		List<Integer> xs = new ArrayList<>(), ys = new ArrayList<>();
		// Inner columns and rows step by 50, and the last one is pulled back to end at the border,
		// so tiles may overlap instead of leaving a gap. Example, panel(20, 60, 760, 340): xs runs
		// 70, 120 … 670 and then 680 instead of 720, and ys runs 110 … 260 and then 300 instead of
		// 310. The right edge goes at x 730 and the bottom at y 350.
		for (int i = x + 50; i < x + w - 50; i += 50) {
			xs.add(Math.min(i, x + w - 100));
		}
		for (int j = y + 50; j < y + h - 50; j += 50) {
			ys.add(Math.min(j, y + h - 100));
		}
		// Fill tiles first, then the edges, then the four corners, so the later pieces are drawn
		// over any overlap.
		for (int j : ys) {
			for (int i : xs) {
				l.add(p(2, tile(4), i, j));
			}
		}
		for (int i : xs) {
			l.add(p(2, tile(1), i, y));
			l.add(p(2, tile(7), i, y + h - 50));
		}
		for (int j : ys) {
			l.add(p(2, tile(3), x, j));
			l.add(p(2, tile(5), x + w - 50, j));
		}
		l.add(p(2, tile(0), x, y));
		l.add(p(2, tile(2), x + w - 50, y));
		l.add(p(2, tile(6), x, y + h - 50));
		l.add(p(2, tile(8), x + w - 50, y + h - 50));
		return l;
	}

	/** A main-menu style button at x, y: frames 0 normal, 1 pressed, 2-4 opening, 8 locked if lock. */
	static void button(int id, int x, int y, boolean lock) {
		// Frame list for the button's animation id; it replaces any earlier animation under that
		// id.
		List<List<int[]>> f = new ArrayList<>();
		f.add(fr(p(2, c2("RR", 300, 52, GREEN, DKGREEN), x, y)));
		f.add(fr(p(2, c2("RR", 300, 52, AMBER, DKAMBER), x, y)));
		// Opening frames 2-4 grow from 100x18 to 270x47, each centred on the 300x52 button. The
		// first is at x + 100, y + 17.
		int[][] grow = { { 100, 18 }, { 200, 35 }, { 270, 47 } };
		for (int[] s : grow) {
			f.add(fr(p(2, c2("RR", s[0], s[1], 0x8FC27F, DKGREEN), x + (300 - s[0]) / 2, y + (52 - s[1]) / 2)));
		}
		if (lock) {
			// Frames 5-7 stay empty so the locked look lands at index 8.
			f.addAll(Arrays.asList(null, null, null));
			f.add(fr(p(2, spr(2, "LOCK", 300, 52, 0x8A8A8A, 0x444444, null), x, y)));
		}
		anims.put(id, f);
	}

	/** Two-frame control: 0 normal, 1 pressed, both at x, y. */
	static void twoState(int id, String kind, int w, int h, int x, int y, int fill, int line) {
		// Both frames use the same size and position and differ only in colour.
		anim(id, fr(p(2, spr(2, kind, w, h, fill, line, null), x, y)), fr(p(2, spr(2, kind, w, h, AMBER, DKAMBER, null), x, y)));
	}

	/** Options row: frame 0 invisible touch box, 6 normal, 7 pressed. */
	static void row(int id, int y) {
		// Collection 0 holds invisible touch boxes. sheet() is never run on it, so its rectangles
		// keep x, y 0 and only their size matters.
		int box = spr(0, "BOX", 400, 48, 0, 0, null);
		// Frames 1-5 are empty; only frames 0, 6 and 7 carry pieces.
		anim(id, fr(p(0, box, 260, y)), null, null, null, null, null, fr(p(2, c2("RR", 400, 48, BLUE, DKBLUE), 260, y)),
				fr(p(2, c2("RR", 400, 48, AMBER, DKAMBER), 260, y)));
	}

	static void layout() throws Exception {
		// Creates collections 0-3. Collection 1 stays empty in menu.l.
		for (int i = 0; i < 4; i++) {
			cols.add(new ArrayList<>());
		}
		for (int i = 0; i < 28; i++) {
			cols.get(2).add(null); // Loader.drawMyDial draws collection 2 frames 22 / 27 as scroll arrows
		}
		// The two arrows are put straight into slots 22 and 27 without going through spr(), so
		// they are not in sprIndex. The other null slots below 28 are taken by the next spr()
		// calls in collection 2.
		cols.get(2).set(22, new Spr());
		cols.get(2).set(27, new Spr());
		Spr d = cols.get(2).get(22), u = cols.get(2).get(27);
		d.col = u.col = 2;
		d.kind = "TD";
		u.kind = "TU";
		d.w = u.w = 46;
		d.h = u.h = 22;
		d.fill = u.fill = 0xFFFFFF;
		d.line = u.line = 0x404040;

		// ---- mosaics: 0 background, 1.. panels
		List<int[]> bg = new ArrayList<>();
		// Sky tiles, 4x3 of 200x110, cover 800x330, and the grass row of 200x150 covers y 330-480.
		// All of them share two sprites, because c2 deduplicates.
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 4; i++) {
				bg.add(p(2, c2("F", 200, 110, 0x8DD5F7, 0), 200 * i, 110 * j));
			}
		}
		for (int i = 0; i < 4; i++) {
			bg.add(p(2, c2("F", 200, 150, 0x6DBE45, 0), 200 * i, 330));
		}
		// Columns 4 and 5 (x 800-1200) get both the sky and the grass rows, and every column gets
		// a second grass row at y 480, reaching 1200x630.
		for (int i = 0; i < 6; i++) { // larger screens (up to 1200x630) show the background too
			for (int j = (i < 4) ? 3 : 0; j < 3; j++) {
				bg.add(p(2, c2("F", 200, 110, 0x8DD5F7, 0), 200 * i, 110 * j));
			}
			if (i >= 4) {
				bg.add(p(2, c2("F", 200, 150, 0x6DBE45, 0), 200 * i, 330));
			}
			bg.add(p(2, c2("F", 200, 150, 0x6DBE45, 0), 200 * i, 480));
		}
		mosaics.put(0, bg);
		mosaics.put(1, panel(20, 60, 760, 340)); // awards
		mosaics.put(2, panel(40, 96, 720, 318)); // options
		mosaics.put(3, panel(15, 48, 770, 366)); // dialog
		mosaics.put(4, panel(15, 56, 770, 340)); // help pages
		mosaics.put(5, panel(20, 56, 760, 350)); // VIP
		mosaics.put(6, panel(40, 56, 440, 360)); // profiles list

		// ---- animations (pieces at screen positions, entries at 0,0, unless noted "relative")
		anim(0, fr(p(2, c2("O", 64, 64, 0xFFD23F, 0xE0A000), 30, 14), p(2, c2("O", 150, 40, 0xFFFFFF, 0xD0E8F8), 50, 100),
				p(2, c2("O", 150, 40, 0xFFFFFF, 0xD0E8F8), 600, 96), p(2, c2("TU", 160, 44, 0x8E2B20, 0x4A1410), 40, 196),
				p(2, c2("R", 140, 110, 0xC0392B, 0x6E1F17), 50, 240), p(2, c2("R", 24, 60, 0x7A4A1E, DKBROWN), 673, 290),
				p(2, c2("O", 120, 100, 0x2E8B3A, 0x1B5A22), 625, 200), p(2, c2("O", 80, 40, 0x3FA34D, 0x1B5A22), 720, 330)));
		int banner = c2("RR", 400, 64, BROWN, DKBROWN);
		// Frame 0 is empty, frames 1 and 2 show the same banner, and frame 3 is an oval at 0, 0.
		anim(1, null, fr(p(2, banner, 200, 0)), fr(p(2, banner, 200, 0)), fr(p(2, c2("O", 180, 60, 0xF070A0, 0x80304F), 0, 0)));
		anim(2, (List<int[]>) null);
		anim(3, fr(p(2, c2("O", 56, 40, 0xFF8FB0, 0xA04060), 8, 430)));
		anim(4, fr(p(2, c2("RR", 60, 50, 0xE8C65A, 0x9A7A20), 0, 0)));
		// One face sprite is shared by frames 5-9 of animation 5.
		int icon = c3("O", 96, 96, 0xFFE0B0, BROWN, ":)");
		anim(5, fr(p(3, c3("O", 36, 36, GREEN, DKGREEN, "\u266A"), 150, 190)), fr(p(3, c3("O", 36, 36, RED, DKRED, "\u2248"), 90, 190)),
				fr(p(3, c3("O", 36, 36, RED, DKRED, "\u2248"), 94, 194)), fr(p(3, c3("R", 96, 64, 0x2A4BA0, 0x101840, "EN"), 90, 206)),
				fr(p(3, c3("R", 96, 64, 0xC02050, 0x500820, "DE"), 90, 206)), fr(p(3, icon, 90, 190)), fr(p(3, icon, 90, 190)),
				fr(p(3, icon, 90, 190)), fr(p(3, icon, 90, 190)), fr(p(3, icon, 90, 190)));
		anim(6, fr(p(3, c3("O", 96, 96, 0x7FB3E0, DKBLUE, "A"), 0, 0)), fr(p(3, c3("O", 96, 96, 0xF0A0C0, 0x904060, "B"), 0, 0)));
		button(7, 250, 96, false); // play
		button(8, 250, 282, false); // options
		button(9, 250, 220, false); // awards
		button(10, 250, 344, false); // about
		button(11, 250, 406, false); // records / help
		anim(12, fr(p(2, c2("RR", 222, 32, BROWN, DKBROWN), 0, 0)));
		button(45, 250, 158, true); // no limit
		// options rows' touch boxes: stage 12 and 15 fixes (Loader.correctMnStage12/15) move them
		int rowBox = spr(0, "BOX", 400, 48, 0, 0, null);
		// Five touch boxes share one sprite. Their y follow the five option rows, from 110 to 350,
		// 60 apart.
		anim(13, fr(p(0, rowBox, 260, 110), p(0, rowBox, 260, 170), p(0, rowBox, 260, 230), p(0, rowBox, 260, 290),
				p(0, rowBox, 260, 350)));
		twoState(14, "BACK", 100, 50, 690, 420, RED, DKRED);
		row(16, 110); // language
		row(17, 170); // sound effects
		row(18, 230); // vibration
		row(19, 290); // music
		row(20, 350); // profile
		// 18 grey cells, 6 per row, placed 120 across and 112 down from (52, 76); cell 7 is at
		// (172, 188). Animation 22 gets numbered medals in frames 0-17 and a grey question mark in
		// frame 18.
		List<int[]> cells = fr();
		List<List<int[]>> aw = new ArrayList<>();
		for (int k = 0; k < 18; k++) {
			cells.add(p(2, c2("RR", 96, 96, GREY, 0x808080), 52 + 120 * (k % 6), 76 + 112 * (k / 6)));
			aw.add(fr(p(3, c3("O", 96, 96, 0xFFD23F, 0xB08000, "" + (k + 1)), 0, 0)));
		}
		aw.add(fr(p(3, c3("O", 96, 96, 0x9A9A9A, DKGREY, "?"), 0, 0)));
		anim(21, cells);
		anims.put(22, aw);
		twoState(23, "RR", 300, 52, 250, 414, GREEN, DKGREEN); // help: continue
		twoState(24, "RR", 300, 52, 250, 330, GREEN, DKGREEN); // VIP: buy
		anim(25, fr(p(2, c2("TL", 60, 80, AMBER, DKAMBER), 30, 190)));
		anim(26, fr(p(2, c2("TR", 60, 80, AMBER, DKAMBER), 710, 190)));
		List<List<int[]>> vip = new ArrayList<>();
		// Nine VIP pictures, one per frame, all at the same position.
		for (int k = 0; k < 9; k++) {
			vip.add(fr(p(3, c3("RR", 96, 96, 0x9B59B6, 0x4A2060, "V" + (k + 1)), 112, 124)));
		}
		anims.put(27, vip);
		anim(28, fr(p(3, c3("O", 48, 48, AMBER, DKAMBER, "#"), 0, 0)));
		twoState(29, "RR", 240, 52, 500, 100, BLUE, DKBLUE); // profiles: new player
		List<int[]> keys = fr(), keysP = fr(), back = panel(30, 110, 740, 330);
		back.add(p(2, c2("RR", 560, 56, 0xFFFFFF, 0x404040), 60, 122));
		// Keys 0-25 are letters in rows of 9, spaced 64 across from x 60 and 60 down from y 250,
		// so Z (k 25) sits at (508, 370). Keys 26-29 are <, OK, SPACE and ×, each with its own
		// width and position from the tables.
		for (int k = 0; k < 30; k++) {
			String l = k < 26 ? "" + (char) ('A' + k) : new String[] { "<", "OK", "SPACE", "\u00D7" }[k - 26];
			// For a letter, the width taken from the table is replaced by 60 just below.
			int w = new int[] { 100, 164, 188, 60 }[Math.max(0, k - 26)], kx, ky;
			if (k < 26) {
				w = 60;
				kx = 60 + 64 * (k % 9);
				ky = 250 + 60 * (k / 9);
			} else {
				kx = new int[] { 640, 576, 380, 572 }[k - 26];
				ky = new int[] { 250, 370, 190, 190 }[k - 26];
			}
			keys.add(p(3, c3("RR", w, 50, 0xFFFFFF, 0x404040, l), kx, ky));
			keysP.add(p(3, c3("RR", w, 50, AMBER, DKAMBER, l), kx, ky));
		}
		// Frame 0 holds the normal keys, frame 1 the pressed keys, and frame 2 the backdrop panel
		// with its input field.
		anim(30, keys, keysP, back);
		List<int[]> rows = fr(), rowsH = fr();
		for (int k = 0; k < 9; k++) {
			// Nine rows 38 apart from y 70; the last sits at y 374.
			rows.add(p(2, c2("RR", 400, 34, 0xE8D9A8, BROWN), 60, 70 + 38 * k));
			rowsH.add(p(2, c2("RR", 400, 34, AMBER, DKAMBER), 60, 70 + 38 * k));
		}
		rows.add(p(2, c2("RR", 240, 52, RED, DKRED), 500, 170)); // piece 9: delete button
		anim(31, rows);
		anim(32, rowsH);
		List<List<int[]>> box = new ArrayList<>();
		// Frame k holds tile t in the order 0, 2, 8, 6, 1, 5, 7, 3, 4, then 0 and 2 again.
		for (int t : new int[] { 0, 2, 8, 6, 1, 5, 7, 3, 4, 0, 2 }) {
			box.add(fr(p(2, tile(t), 0, 0)));
		}
		anims.put(35, box); // Loader.drawBox tiles
		anim(36, fr(p(2, c2("RR", 260, 32, BROWN, DKBROWN), 0, 0)), fr(p(2, c2("RR", 200, 28, BROWN, DKBROWN), 30, 2)));
		List<int[]> db = fr(p(2, c2("RR", 70, 30, GREEN, DKGREEN), 0, 0)), dbP = fr(p(2, c2("RR", 70, 30, AMBER, DKAMBER), 0, 0));
		// 11 frames: db at 5 and 9, its pressed form at 6 and 10, the rest empty.
		anim(37, null, null, null, null, null, db, dbP, null, null, db, dbP);
		for (int k = 0; k < 6; k++) {
			// Six buttons with ids 38-43, 62 apart from y 60.
			twoState(38 + k, "RR", 300, 52, 250, 60 + 62 * k, GREEN, DKGREEN); // menu 11 buttons
		}
		anim(44, fr(p(2, spr(2, "BACK", 100, 50, RED, DKRED, null), 690, 420)));

		// ---- menus: mosaic ids, animation entry ids (entry index = position), texts
		// scenery in entry 2, which Loader draws unshifted: the stage fixes place its pieces
		menu(0, new int[] { 0 }, new int[] { 2, 1, 0, 2, 2, 2, 2, 2, 4, 3, 45, 7, 8, 9, 10, 11 },
				new int[][] { t(1, 6, 400, 109), t(4, 1, 400, 24), t(1, 3, 400, 233), t(1, 4, 400, 357), t(1, 0, 400, 419),
						t(1, 7, 400, 171), t(1, 2, 400, 295) });
		// Entry 8 of menu 0's animation list is animation 4. Only its y is set here; x stays 0.
		menus[0][1].get(8)[2] = 424; // hay bale: drawn at x = Width-70 (STAGE 11), y = 424
		menu(1, new int[] { 0, 1 }, new int[] { 2, 2, 2, 14, 21, 22, 21 },
				new int[][] { t(4, 3, 400, 12), t(4, 3, 400, 12), t(0, 13, 360, 432) });
		menu(2, new int[] { 0, 2 }, new int[] { 2, 2, 2, 14, 2, 5, 16, 17, 19, 2, 2, 18, 20 },
				new int[][] { t(4, 2, 400, 14), t(1, 12, 460, 121), t(1, 9, 460, 181), t(1, 10, 460, 241), t(1, 11, 460, 301),
						t(1, 12, 460, 361) });
		menu(3, new int[] { 0, 3 }, new int[] { 2, 2, 2, 14, 2 }, new int[][] { t(4, 4, 400, 8), t(0, 151, 400, 60) });
		// Menus 4, 5, 8 and 9 differ only in their help text id, 180 to 183.
		for (int h = 0; h < 4; h++) {
			menu(new int[] { 4, 5, 8, 9 }[h], new int[] { 0, 4 }, new int[] { 2, 2, 2, 23 },
					new int[][] { t(4, 47, 400, 12), t(1, 180 + h, 40, 80, 20, 255), t(1, 14, 400, 427) });
		}
		menu(6, new int[] { 0, 5 }, new int[] { 2, 27, 2, 24, 28, 25, 26, 2, 2, 14 },
				new int[][] { t(4, 120, 410, 66), t(0, 135, 230, 124, 20, 255), t(1, 136, 400, 343), t(4, 116, 400, 10),
						t(0, 134, 490, 320) });
		menu(7, new int[] { 0 }, new int[] { 2 }, new int[][] { t(4, 2, 400, 10) });
		menu(10, new int[] { 0, 6 }, new int[] { 31, 44, 29, 30, 6 },
				new int[][] { t(4, 15, 400, 10), t(4, 17, 620, 108), t(1, 18, 620, 183) });
		// Captions for the six buttons of animations 38-43, 62 apart like them. Being font 1, they
		// get the 3-pixel shift in menu().
		int[][] t11 = new int[7][];
		for (int k = 0; k < 6; k++) {
			t11[k] = t(1, 36 + k, 400, 73 + 62 * k);
		}
		t11[6] = t(4, 42, 400, 10);
		menu(11, new int[] { 0 }, new int[] { 38, 39, 40, 41, 42, 43, 14 }, t11);

		// Both sheets must be packed before writeLayout, which reads each sprite's x and y.
		sheet(2, "img/c.png");
		sheet(3, "img/d.png");
		writeLayout("menu.l");
	}

	static void writeLayout(String name) throws Exception {
		// Writes every collection in cols. At this point that is only collections 0-3.
		writeLayout(name, cols, null, null);
	}

	/**
	 * Writes a layout: colList are its collections 0.., markers its map/shop records {anim, x, y,
	 * condition} (null: the menus), size its level size {w, h} (null: none).
	 */
	static void writeLayout(String name, List<List<Spr>> colList, List<int[]> markers, int[] size) throws Exception {
		// Animation ids run from 0 to the highest key, and an id with no entry gets a record with
		// one empty frame. Example: menu.l's highest id is 45, so it has 46 animation records.
		int na = ((TreeMap<Integer, ?>) anims).lastKey() + 1;
		// Six sections of records. Section 3 is never filled here, so it is written with count 0.
		List<byte[]>[] sec = new List[6];
		for (int i = 0; i < 6; i++) {
			sec[i] = new ArrayList<>();
		}
		for (List<Spr> l : colList) { // section 0: collections
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			// u16 sprite count, then x, y, w and h as u16 each. A null slot is written as a 1x1
			// rectangle at 0, 0.
			o.writeShort(l.size());
			for (Spr s : l) {
				o.writeShort(s == null ? 0 : s.x);
				o.writeShort(s == null ? 0 : s.y);
				o.writeShort(s == null ? 1 : s.w);
				o.writeShort(s == null ? 1 : s.h);
			}
			sec[0].add(b.toByteArray());
		}
		// Ids run from 0 to the highest key. A missing id reaches pieces() as null and is written
		// as an empty record.
		for (int m = 0; m <= ((TreeMap<Integer, ?>) mosaics).lastKey(); m++) { // section 1: mosaics
			sec[1].add(pieces(mosaics.get(m)));
		}
		for (int a = 0; a < na; a++) { // section 2: animations
			List<List<int[]>> fs = anims.getOrDefault(a, Arrays.asList((List<int[]>) null));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The frame count is a single byte.
			b.write(fs.size());
			for (List<int[]> f : fs) {
				b.write(pieces(f));
			}
			sec[2].add(b.toByteArray());
		}
		if (markers != null) { // section 4 of a map/shop layout: u8 count, {u8 anim, u16 x, y, u8 condition}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeByte(markers.size());
			for (int[] m : markers) {
				o.writeByte(m[0]);
				o.writeShort(m[1]);
				o.writeShort(m[2]);
				o.writeByte(m[3]);
			}
			sec[4].add(b.toByteArray());
		}
		if (size != null) { // section 5: level size
			// Width and height as big-endian u16.
			sec[5].add(new byte[] { (byte) (size[0] >> 8), (byte) size[0], (byte) (size[1] >> 8), (byte) size[1] });
		}
		// For menu.l, markers is null, so one record is written per menus entry. The map and shop
		// layouts iterate an empty array; areas() has also emptied menus.
		for (List<int[]>[] m : markers == null ? menus : new List[0][]) { // section 4: menus
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			for (int k = 0; k < 2; k++) {
				// Mosaic entries first, then animation entries. Each block is a u8 count, then per
				// entry a u8 id, a zero flag byte, a zero u16, and u16 x and y.
				o.writeByte(m[k].size());
				for (int[] e : m[k]) {
					o.writeByte(e[0]);
					o.writeByte(0); // anchor flag
					o.writeShort(0); // height
					o.writeShort(e[1]);
					o.writeShort(e[2]);
				}
			}
			// Texts: a u8 count, then per text a u8 font, a u8 string id, u16 x and y, and four
			// more bytes.
			o.writeByte(m[2].size());
			for (int[] t : m[2]) {
				o.write(new byte[] { (byte) t[0], (byte) t[1] });
				o.writeShort(t[2]);
				o.writeShort(t[3]);
				o.write(new byte[] { (byte) t[4], 0, (byte) t[5], 0 }); // anchor, typeF, width, line gap
			}
			o.write(new byte[] { 1, 1, 1, 1, 0, 0, 0, 0, (byte) 255, 0 }); // uprav: no auto-advance
			sec[4].add(b.toByteArray());
		}
		// The header holds, per section, a count byte and a u16 offset for each record, so the
		// body starts at 6 + 2 × records. Example, menu.l: 4 collections, 7 mosaics, 46
		// animations, none, 12 menus and none make 69 records, so its body starts at byte 144.
		int pos = 6;
		for (List<byte[]> s : sec) {
			pos += 2 * s.size();
		}
		DataOutputStream o = out(name);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (List<byte[]> s : sec) {
			o.writeByte(s.size());
			for (byte[] r : s) {
				// Offsets are absolute within the file, each record following the one before. As
				// u16 values they only hold below 65536 bytes.
				o.writeShort(pos + body.size());
				body.write(r);
			}
		}
		o.write(body.toByteArray());
		o.close();
		// The size is checked after the file is closed, so an oversized layout still leaves its
		// file on disk when this throws.
		if (o.size() > 36000) {
			throw new IllegalStateException(name + " is over Loader.MAX_BYTE: " + o.size());
		}
	}

	/** u8 count, then per piece u8 col, u16 num, x, y; a null list is an empty frame. */
	static byte[] pieces(List<int[]> l) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// The count is one byte, so a list must hold at most 255 pieces; map() checks its mosaic
		// against this.
		o.writeByte(l == null ? 0 : l.size());
		if (l != null) {
			for (int[] p : l) {
				o.writeByte(p[0]);
				o.writeShort(p[1]);
				o.writeShort(p[2]);
				o.writeShort(p[3]);
			}
		}
		return b.toByteArray();
	}

	// ================================================================ layouts /level.l, /mapb.l, /shopc.l

	/** Sheets of the new layouts, as indexes into cols: touch boxes, /img/b.png, e.png, f.png, g.png. */
	static final int BX = 4, SB = 5, SE = 6, SF = 7, SG = 8;

	static int box(int w, int h) {
		// Makes a touch box of any size in collection BX; boxes of the same size share one sprite.
		return spr(BX, "BOX", w, h, 0, 0, null);
	}

	static int sb(String kind, int w, int h, int fill, int line, String label) {
		return spr(SB, kind, w, h, fill, line, label);
	}

	static int se(String kind, int w, int h, int fill, int line, String label) {
		return spr(SE, kind, w, h, fill, line, label);
	}

	static int sf(String kind, int w, int h, int fill, int line, String label) {
		return spr(SF, kind, w, h, fill, line, label);
	}

	static int sg(String kind, int w, int h, int fill, int line, String label) {
		return spr(SG, kind, w, h, fill, line, label);
	}

	/** A sprite of menu collection col (c.png 2, d.png 3) that menu.l already has. */
	static int menuSpr(int col, String kind, int w, int h, int fill, int line, String label) {
		// Returns the index that layout() stored. Unboxing throws NullPointerException if no such
		// sprite was made, so the arguments must match the menu's call exactly.
		return sprIndex.get(col + kind + w + "x" + h + fill + "/" + line + label);
	}

	/** One layout: animations, mosaics, map/shop markers {anim, x, y, condition}, size, collections. */
	static class Lay {
		/**
		 * anims and mosaics receive anim() and mosaics.put calls while this layout is current.
		 * cols holds the shared collection lists, so the positions that sheet() sets later reach
		 * this layout too.
		 */
		Map<Integer, List<List<int[]>>> anims = new TreeMap<>();
		Map<Integer, List<int[]>> mosaics = new TreeMap<>();
		List<int[]> markers;
		int[] size;
		List<List<Spr>> cols = new ArrayList<>();
	}

	/** Starts a layout whose collection i is sheet colMap[i]; anim() and mosaics now fill it. */
	static Lay begin(int[] colMap, int w, int h) {
		Lay l = new Lay();
		// From here on, anim() writes into this layout until the next begin(), or until areas()
		// points the fields elsewhere.
		anims = l.anims;
		mosaics = l.mosaics;
		for (int c : colMap) {
			// The layout's collection i is the very list at cols[colMap[i]], not a copy; its
			// pieces refer to it by i.
			l.cols.add(cols.get(c));
		}
		l.size = new int[] { w, h };
		return l;
	}

	static int shade(int c, int pct) { // darker by pct %
		int r = (c >> 16) & 255, gr = (c >> 8) & 255, b = c & 255;
		// Each channel is scaled by (100 - pct) / 100 with integer division, and the alpha byte is
		// dropped. Example: shade(0x4A7FB5, 40) gives 0x2C4C6C.
		return (r * (100 - pct) / 100 << 16) | (gr * (100 - pct) / 100 << 8) | (b * (100 - pct) / 100);
	}

	/**
	 * Returns n null frames for filling with set(). Indexes never set stay empty frames.
	 */
	static List<List<int[]>> frames(int n) {
		List<List<int[]>> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			l.add(null);
		}
		return l;
	}

	// products and goal numbers (statGame): 0-9 products, 10-12 live duck, sheep, cow, 13 money
	static final String[] PNAME = { "Dough", "Cake", "Yarn", "Coat", "Cheese", "Pizza", "Egg", "Wool", "Milk", "Bear",
			"Duck", "Sheep", "Cow", "Money" };
	static final String[] PCODE = { "Do", "Ca", "Ya", "Co", "Ch", "Pz", "Eg", "Wo", "Mi", "Be", "Du", "Sh", "Cw", "$" };
	static final String[] PSHAPE = { "RR", "R", "RR", "R", "RR", "R", "O", "O", "O", "R", "O", "O", "O", "O" };
	static final int[] PFILL = { 0xF0D090, 0xF08080, 0x9FB8E0, 0x3050A0, 0xFFD040, 0xD05030, 0xFFF8E0, 0xF0F0F0, 0xD8ECFF,
			0x8A6A4A, 0xFFE066, 0xF4F4F4, 0xC8C8C8, 0xFFD23F };

	static int icon(int t, int size) {
		// Product icons live in SB. Equal t and size reuse one sprite, so icon(t, 30) serves both
		// animation 33 and animation 47.
		return sb(PSHAPE[t], size, size, PFILL[t], 0x404040, PCODE[t]);
	}

	// animal kinds 0 duck, 1 sheep, 2 cow, 3 dog, 4 cat, 5 bear: body w, h, fill, line, head size, head fill
	static final int[][] ANIMAL = { { 40, 30, 0xFFE066, 0xB08A00, 16, 0xFFB020 }, { 50, 36, 0xF4F4F4, 0x707070, 16, 0x404040 },
			{ 62, 42, 0xE8E8E8, 0x303030, 20, 0x505050 }, { 46, 30, 0xB07840, 0x5A3A1A, 18, 0x8A5A2A },
			{ 38, 26, 0xF0902A, 0x8A4A10, 16, 0xD07010 }, { 66, 88, 0x6A4020, 0x2A1A0A, 24, 0x8A5A30 } };
	static final String[] ANAME = { "Duck", "Sheep", "Cow", "Dog", "Cat", "Bear" };
	static final int[] AANIM = { 15, 20, 21, 23, 24, 25 };
	static final int[] CAR = { 0x8A9AAA, 0x4A7FB5, 0x3C8D2F, 0xE08A20, 0xB04030, 0x9B59B6, 0xD4A017 };

	/**
	 * Animal animation (farmSim.animalAnim): 0 foot point, 1 shadow, 2-17 walking right, down, left, up
	 * (4 steps each); kinds 0-2: 18-27 eating (right, left), 28-30 dying, 31 life-bar point (from the
	 * foot), 32 eye point, 33 dying mark; kinds 3-5: 18 eye point. Frames are drawn at foot - point 0.
	 */
	static void animal(int k) {
		int[] a = ANIMAL[k];
		// m is half the head size and fw the body plus head width. The body is drawn m pixels in
		// from the left and top, leaving room for the head.
		int w = a[0], h = a[1], hs = a[4], m = hs / 2, fw = w + hs;
		int body = sb(k == 2 || k == 3 ? "RR" : "O", w, h, a[2], a[3], ANAME[k]);
		int head = sb("O", hs, hs, a[5], a[3], null);
		int shadow = sb("OF", w, 10, 0x50000000, 0, null);
		int[] bob = { 2, 1, 0, 1 };
		List<List<int[]>> f = new ArrayList<>();
		// Frame 0 is the foot point: a 1x1 box near the middle of fw, 2 pixels below the body.
		f.add(fr(p(0, box(1, 1), fw / 2 - 9, m + h + 2)));
		f.add(fr(p(1, shadow, m, m + h - 4)));
		for (int d = 0; d < 4; d++) {
			for (int s = 0; s < 4; s++) {
				// Steps 0-3 move the body down by 2, 1, 0 and 1 pixels.
				int by = m + bob[s];
				// hp holds the head's x, y for each d. For d 0 the head is at the body's right end
				// (w - 2), for d 1 at its left (2), for d 2 below the middle, and for d 3 above
				// it. For d 3 the head is listed first, so the body is drawn over it.
				int[] hp = { m + w - m - 2, by + 2, 2, by + 2, m + w / 2 - m, by + h - hs + 4, m + w / 2 - m, bob[s] };
				int[] hd = p(1, head, hp[d * 2], hp[d * 2 + 1]), bd = p(1, body, m, by);
				f.add(d == 3 ? fr(hd, bd) : fr(bd, hd));
			}
		}
		if (k < 3) {
			// Eating frames 18-27: 5 per side, with the head at the right end for v 0 and at the
			// left for v 1. The head drops 2 pixels on odd steps.
			for (int v = 0; v < 2; v++) {
				for (int s = 0; s < 5; s++) {
					f.add(fr(p(1, body, m, m + 2), p(1, head, v == 0 ? m + w - m : 0, m + h - hs + 2 + (s & 1) * 2)));
				}
			}
			int dead = sb(k == 2 ? "RR" : "O", w, h * 2 / 3, 0x9A9A9A, 0x505050, null);
			// Three dying frames show a grey body two thirds as high, sinking 2 pixels each.
			for (int s = 0; s < 3; s++) {
				f.add(fr(p(1, dead, m, m + h / 3 + s * 2)));
			}
			// Points 31 and 32 and the x_x mark at 33 give kinds 0-2 34 frames. Kinds 3-5 end with
			// the eye point at 18, so they have 19 frames.
			f.add(fr(p(0, box(1, 1), 0, 3)));
			f.add(fr(p(0, box(1, 1), m + w / 2 - m, m + h - hs + 4)));
			f.add(fr(p(1, sb("TEXT", 34, 16, 0xFFFFFF, 0x202020, "x_x"), m + w / 2 - 17, m)));
		} else {
			f.add(fr(p(0, box(1, 1), m + w / 2 - m, m + h - hs + 4)));
		}
		anims.put(AANIM[k], f);
	}

	static void areas() throws Exception {
		for (int i = 0; i < 5; i++) {
			cols.add(new ArrayList<>()); // BX, SB, SE, SF, SG
		}
		menus = new List[0][3]; // the new layouts have no menus
		// All three layouts are built first, then the four new sheets are packed, then the files
		// are written. This way every sprite any layout asked for has its position before any file
		// is written.
		Lay lv = level(), mp = map(), sh = shop();
		sheet(SB, "img/b.png");
		sheet(SE, "img/e.png");
		sheet(SF, "img/f.png");
		sheet(SG, "img/g.png");
		// Each layout's own maps are made current again before it is written, because writeLayout
		// reads anims and mosaics.
		for (Object[] o : new Object[][] { { lv, "level.l" }, { mp, "mapb.l" }, { sh, "shopc.l" } }) {
			Lay l = (Lay) o[0];
			anims = l.anims;
			mosaics = l.mosaics;
			writeLayout((String) o[1], l.cols, l.markers, l.size);
		}
	}

	/** Parts the level, map and shop share, in /img/e.png: box tiles 35, captions 36. */
	static void commonUi(int e) {
		List<List<int[]>> box = new ArrayList<>();
		for (int t : new int[] { 0, 2, 8, 6, 1, 5, 7, 3, 4, 0, 2 }) {
			// Same frame order as animation 35 of menu.l, but drawn from this layout's e.png
			// collection.
			box.add(fr(p(e, se("T" + t, 50, 50, PANEL, BROWN, null), 0, 0)));
		}
		anims.put(35, box);
		anim(36, fr(p(e, se("RR", 260, 32, BROWN, DKBROWN, null), 0, 0)), fr(p(e, se("RR", 200, 28, BROWN, DKBROWN, null), 30, 2)));
	}

	/** Hint arrows (28x28) by getQuadrant direction: the tip in corner 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
	static void arrows(int id, int e) {
		List<List<int[]>> a = new ArrayList<>();
		for (String k : new String[] { "NW", "NE", "SW", "SE" }) {
			// Red right triangles in NW, NE, SW, SE order, so the frame index equals the quadrant.
			a.add(fr(p(e, se(k, 28, 28, 0xFF4040, 0x600000, null), 0, 0)));
		}
		anims.put(id, a);
	}

	static int okButton(boolean down) {
		// A 70x30 OK button; the pressed state uses the amber colours.
		return se("RR", 70, 30, down ? AMBER : GREEN, down ? DKAMBER : DKGREEN, null);
	}

	// ---------------------------------------------------------------- /level.l (mode 1, 800x480)

	/** Anchor points (farmSim.posArray): 0-5 house plots, 6 store, 7 well, 8 truck, 9 money text, 10 store door, 11 road, 12 grass, 13 goals. */
	static final int[][] PA = { { 90, 62 }, { 90, 176 }, { 90, 290 }, { 610, 96 }, { 610, 198 }, { 610, 300 }, { 330, 378 },
			{ 420, 60 }, { 650, 392 }, { 220, 400 }, { 380, 385 }, { 465, 390 }, { 220, 150 }, { 500, 27 } };

	static Lay level() {
		// Piece collections in this layout are 0 boxes, 1 b.png, 2 e.png and 3 f.png.
		Lay l = begin(new int[] { BX, SB, SE, SF }, 800, 480);
		final int B = 1, E = 2, F = 3;
		// mosaic 0: meadow, grass field (360x220 at anchor 12), yard, trees
		List<int[]> bg = new ArrayList<>();
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 4; i++) {
				bg.add(p(B, sb("F", 200, 160, 0x86C85A, 0, null), 200 * i, 160 * j));
			}
		}
		// The grass field's top-left corner is anchor 12.
		bg.add(p(B, sb("R", 360, 220, 0xB08A5A, 0x7A5A30, null), PA[12][0], PA[12][1]));
		bg.add(p(B, sb("RR", 480, 100, 0xCDB88E, 0xA08860, null), 300, 376));
		int tree = sb("O", 56, 56, 0x3E8E3A, 0x1E5E1A, null), bush = sb("O", 40, 40, 0x4FA045, 0x1E5E1A, null);
		for (int[] t : new int[][] { { 320, 70 }, { 514, 80 }, { 745, 110 }, { 745, 230 }, { 745, 340 } }) {
			bg.add(p(B, tree, t[0], t[1]));
		}
		for (int y : new int[] { 120, 240, 350 }) {
			bg.add(p(B, bush, 2, y));
		}
		mosaics.put(0, bg);

		anim(0, (List<int[]>) null);
		// 1 houses: per type t (21 frames from 21t): 0 unbuilt plot, then levels 1-5 x 4 frames (idle, working);
		// 126 foundation of a built house
		int[] hf = { 0xE8B060, 0xD87050, 0x7A9CD0, 0x3A5A9A, 0xE8C840, 0xC05040 };
		int smoke = sf("OF", 14, 14, 0xC0FFFFFF, 0, null);
		List<List<int[]>> hs = new ArrayList<>();
		// 21 frames per house type: index 21t is the unbuilt plot, and 21t + 1 + 4(level - 1) + k
		// is frame k of a level. Example: type 2, level 3, k 2 is frame 53. 6 × 21 = 126, which
		// puts the foundation at index 126.
		for (int t = 0; t < 6; t++) {
			hs.add(fr(p(F, sf("RR", 100, 75, 0xE0D0A8, 0x8A6A3A, "Build\nHouse " + (t + 1)), 0, 0)));
			for (int lv = 1; lv <= 5; lv++) {
				// Each level is 10% darker than the one before.
				int s = sf("RR", 100, 75, shade(hf[t], (lv - 1) * 10), 0x402010, "House " + (t + 1) + "\n" + PNAME[t] + "\nLevel " + lv);
				for (int k = 0; k < 4; k++) {
					// Frames with k 1-3 add smoke rising from y 8 to y 0; frame k 0 has none.
					hs.add(k == 0 ? fr(p(F, s, 0, 0)) : fr(p(F, s, 0, 0), p(F, smoke, 80, 12 - 4 * k)));
				}
			}
		}
		hs.add(fr(p(F, sf("R", 104, 12, 0x808080, 0x505050, null), 0, 68)));
		anims.put(1, hs);
		// 2 products on the field: 2t product t, 2t+1 the same fading; 21-24 burst
		List<List<int[]>> pr = new ArrayList<>();
		for (int t = 0; t < 10; t++) {
			pr.add(fr(p(B, sb(PSHAPE[t], 44, 37, PFILL[t], 0x404040, PNAME[t]), 0, 0)));
			// A half-transparent copy (alpha 0x80) of the same product, for the fading frame.
			pr.add(fr(p(B, sb(PSHAPE[t], 44, 37, 0x80000000 | PFILL[t], 0x80404040, PNAME[t]), 0, 0)));
		}
		// Index 20 is left empty so the bursts start at 21.
		pr.add(null);
		for (int k = 0; k < 4; k++) {
			int s = 16 + 6 * k;
			// Four stars of 16, 22, 28 and 34 pixels, each centred on (22, 18) of the 44x37
			// product box.
			pr.add(fr(p(B, sb("STAR", s, s, 0xC0FFF060, 0xC0A08000, null), 22 - s / 2, 18 - s / 2)));
		}
		anims.put(2, pr);
		// 3 house and well timer (vertical 10x70): 1 full, 0 empty (drawn over 1, cut to the part still to go)
		anim(3, fr(p(E, se("F", 10, 70, 0x303030, 0, null), 0, 0)), fr(p(E, se("F", 10, 70, 0x40D040, 0, null), 0, 0)));
		// 4 upgrade button 40x40: 0 too dear, 1 affordable, 3 at its top level
		int up = se("RR", 40, 40, GREEN, DKGREEN, "UP");
		anim(4, fr(p(E, se("RR", 40, 40, 0xA0A0A0, DKGREY, "UP"), 0, 0)), fr(p(E, up, 0, 0)), fr(p(E, up, 0, 0)),
				fr(p(E, se("RR", 40, 40, AMBER, DKAMBER, "MAX"), 0, 0)));
		// 5 well: 4(level-1) level 1..7 (4 frames each), 28 its ground
		List<List<int[]>> wl = new ArrayList<>();
		for (int lv = 1; lv <= 7; lv++) {
			// Each level is 8% darker, and the label switches from Level to Auto at level 5. 7 × 4
			// frames put the ground at index 28.
			int s = sf("RR", 80, 80, shade(0x9AB0C8, (lv - 1) * 8), 0x304050, "Well\n" + (lv >= 5 ? "Auto " : "Level ") + lv);
			for (int k = 0; k < 4; k++) {
				wl.add(fr(p(F, s, 0, 0)));
			}
		}
		wl.add(fr(p(F, sf("OF", 84, 18, 0x50000000, 0, null), 0, 70)));
		anims.put(5, wl);
		// 6 store: 0-4 level 1..5, 5 its ground
		List<List<int[]>> st = new ArrayList<>();
		for (int lv = 1; lv <= 5; lv++) {
			st.add(storeFrame(F, lv));
		}
		st.add(fr(p(F, sf("OF", 114, 16, 0x50000000, 0, null), 0, 72)));
		anims.put(6, st);
		// 7 anchor points
		List<int[]> pts = fr();
		// Piece k is a 1x1 touch box at anchor PA[k].
		for (int[] a : PA) {
			pts.add(p(0, box(1, 1), a[0], a[1]));
		}
		anim(7, pts);
		// 8 truck: 0-6 level 1..7, 7 its parking place
		List<List<int[]>> tr = new ArrayList<>();
		for (int lv = 1; lv <= 7; lv++) {
			tr.add(truckFrame(F, lv));
		}
		tr.add(fr(p(F, sf("OF", 90, 16, 0x50000000, 0, null), 0, 64)));
		anims.put(8, tr);
		// 9 road (0) and the truck on it: 2L+1 level L+1 going (left), 2L+2 coming back
		List<int[]> road = fr(p(B, sb("F", 260, 28, 0x707070, 0, null), 20, 56));
		for (int i = 0; i < 6; i++) {
			// Six 20x3 dashes along the road, 42 apart, at y 69.
			road.add(p(B, sb("F", 20, 3, 0xFFFFFF, 0, null), 30 + 42 * i, 69));
		}
		List<List<int[]>> rd = new ArrayList<>();
		rd.add(road);
		int wheel = sb("OF", 12, 12, 0x202020, 0, null);
		// Two frames per truck level. Frame 2L+1 has the cab at x 0, ahead of the cargo; frame
		// 2L+2 has it at x 44, behind. Both frames share the same sprites.
		for (int lv = 0; lv < 7; lv++) {
			int cargo = sb("R", 44, 28, 0xFFF8E8, CAR[lv], null), cab = sb("RR", 20, 24, CAR[lv], shade(CAR[lv], 40), null);
			rd.add(fr(p(B, cargo, 20, 4), p(B, cab, 0, 8), p(B, wheel, 4, 28), p(B, wheel, 48, 28)));
			rd.add(fr(p(B, cargo, 0, 4), p(B, cab, 44, 8), p(B, wheel, 4, 28), p(B, wheel, 48, 28)));
		}
		anims.put(9, rd);
		// 10 box of the sale window, 11 small icons (goal strip, box contents) by goal number
		anim(10, fr(p(E, se("RR", 34, 40, 0xE0B870, 0x8A6A3A, null), 0, 0)));
		List<List<int[]>> ic = new ArrayList<>(), ic33 = new ArrayList<>(), ic45 = new ArrayList<>(), ic47 = new ArrayList<>(),
				mini = new ArrayList<>();
		// 22-pixel and 30-pixel icons for every goal number. ic45 and mini cover only products
		// 0-9. ic47 covers goals 0-12 and gets a coin frame at index 13.
		for (int t = 0; t < 14; t++) {
			ic.add(fr(p(B, icon(t, 22), 0, 0)));
			ic33.add(fr(p(B, icon(t, 30), 0, 0)));
			if (t < 10) {
				ic45.add(fr(p(B, icon(t, 24), 0, 0)));
				// The egg's fill is swapped for white in its 10x10 shelf square.
				mini.add(fr(p(B, sb("F", 10, 10, PFILL[t] == 0xFFF8E0 ? 0xFFFFFF : PFILL[t], 0, null), 0, 0)));
			}
			if (t < 13) {
				ic47.add(fr(p(B, icon(t, 30), 0, 0)));
			}
		}
		ic47.add(fr(p(B, sb("O", 16, 16, 0xFFD23F, 0x9A7A00, null), 14, 8)));
		anims.put(11, ic);
		anim(12, fr(p(E, se("F", 6, 25, 0x303030, 0, null), 0, 0)), fr(p(E, se("F", 6, 25, 0x40D040, 0, null), 0, 0)));
		// 13 watering splash, 4 frames growing around the tap (+44, +22)
		List<List<int[]>> wa = new ArrayList<>();
		for (int k = 0; k < 4; k++) {
			// Widths 30, 50, 70 and 88 and heights 14-44, each centred in an 88x44 box, so frame 0
			// is at (29, 15) and frame 3 at (0, 0).
			int w = 30 + 20 * k - (k == 3 ? 2 : 0), h = 14 + 10 * k;
			wa.add(fr(p(B, sb("OF", w, h, 0x904080FF, 0, null), (88 - w) / 2, (44 - h) / 2)));
		}
		anims.put(13, wa);
		// 14 animal bar (5 buttons 60x52 at 60i): 0-4 button, 5-9 affordable, 10 too dear, 11-13 sparkle,
		// 15-19 price, 20-24 VIP price
		List<List<int[]>> ab = frames(25);
		// The VIP price frames below use integer halves of these: 100 becomes 50 and 2500 becomes
		// 1250.
		int[] price = { 100, 1000, 10000, 2600, 2500 };
		for (int i = 0; i < 5; i++) {
			ab.set(i, fr(p(E, se("RR", 58, 50, ANIMAL[i][2], ANIMAL[i][3], null), 1, 1),
					p(E, se("TEXT", 56, 20, 0xFFFFFF, 0x202020, ANAME[i]), 2, 4)));
			ab.set(5 + i, fr(p(E, se("FRAME", 58, 50, 0x30E030, 0, null), 1, 1)));
			ab.set(15 + i, fr(p(E, se("TEXT", 56, 18, 0xFFF060, 0x202020, "" + price[i]), 2, 30)));
			ab.set(20 + i, fr(p(E, se("TEXT", 56, 18, 0xF0A0FF, 0x202020, "" + price[i] / 2), 2, 30)));
		}
		// Index 14 is never set, so it stays an empty frame.
		ab.set(10, fr(p(E, se("RR", 58, 50, 0x99707070, 0x99404040, null), 1, 1)));
		for (int k = 0; k < 3; k++) {
			// Three sparkle stars, each 14 pixels further left and 5 lower than the one before.
			ab.set(11 + k, fr(p(E, se("STAR", 12, 12, 0xFFFFFF, 0xFFD040, null), 44 - 14 * k, 3 + 5 * k)));
		}
		anims.put(14, ab);
		// The six animals go under the AANIM ids 15, 20, 21, 23, 24 and 25 of this layout.
		for (int k = 0; k < 6; k++) {
			animal(k);
		}
		// 16 store gauge (horizontal 70x8): 0 back, 1 fill; 17 store shelf boxes by product
		anim(16, fr(p(E, se("F", 70, 8, 0x303030, 0, null), 0, 0)), fr(p(E, se("F", 70, 8, 0xF0A030, 0, null), 0, 0)));
		anims.put(17, mini);
		anim(18, (List<int[]>) null);
		// 19 life bar (18x4): 0 back, 1 fill
		anim(19, fr(p(E, se("F", 18, 4, 0xD03020, 0, null), 0, 0)), fr(p(E, se("F", 18, 4, 0x40D040, 0, null), 0, 0)));
		// 22 grass on a 36x22 cell: size 0..7
		List<List<int[]>> gr = new ArrayList<>();
		for (int k = 0; k < 8; k++) {
			// Sizes from 12x6 to 33x20, centred in the 36x22 cell and 4% darker per step.
			int w = 12 + 3 * k, h = 6 + 2 * k;
			gr.add(fr(p(B, sb("OF", w, h, shade(0x60D040, 4 * k), 0, null), (36 - w) / 2, (22 - h) / 2)));
		}
		anims.put(22, gr);
		// 26 coin (8 frames turning), 27 time, 28 coin, 29 bank: HUD money and result rows
		List<List<int[]>> coin = new ArrayList<>();
		// The turning coin shrinks to 4 pixels wide and grows back, always centred on 22.
		for (int w : new int[] { 22, 18, 12, 6, 4, 6, 12, 18 }) {
			coin.add(fr(p(E, se("O", w, 22, 0xFFD23F, 0x9A7A00, null), (22 - w) / 2, 0)));
		}
		anims.put(26, coin);
		anim(27, fr(p(E, se("O", 22, 22, 0xFFFFFF, 0x303030, "t"), 0, 0)));
		anim(28, fr(p(E, se("O", 22, 22, 0xFFD23F, 0x9A7A00, "+"), 0, 0)));
		anim(29, fr(p(E, se("RR", 22, 22, 0xF070A0, 0x80304F, "B"), 0, 0)));
		// 31 clock panel at (Width-266, 0): 0 gold, 1 silver, 2 no medal left; 3 clock, 4-14 blinking
		List<List<int[]>> ck = new ArrayList<>();
		int panel = se("RR", 266, 30, 0x3A2A10, 0x1A1000, null);
		// Star colours for gold, silver and the grey no-medal case.
		int[][] md = { { 0xFFD23F, 0x9A7A00 }, { 0xD0D0D8, 0x606070 }, { 0x707070, 0x404040 } };
		for (int[] c : md) {
			ck.add(fr(p(E, panel, 0, 0), p(E, se("STAR", 24, 24, c[0], c[1], null), 128, 3)));
		}
		int clock = se("O", 24, 24, 0xFFFFFF, 0x303030, "t"), clockR = se("O", 24, 24, 0xF04030, 0x601010, "t");
		// Frames 3-14 alternate between the white and the red clock, starting white at 3.
		for (int k = 0; k < 12; k++) {
			ck.add(fr(p(E, (k & 1) == 0 ? clock : clockR, 4, 3)));
		}
		anims.put(31, ck);
		// 32 goal slot (62 apart from the right), 33 goal icons of the panels, 34 goal burst at (Width-140, 0)
		anim(32, fr(p(E, se("RR", 60, 58, 0xFFF3D0, BROWN, null), 0, 0)));
		anims.put(33, ic33);
		List<List<int[]>> bu = new ArrayList<>();
		for (int k = 0; k < 8; k++) {
			// Stars from 16 to 86 pixels, centred on (70, 45).
			int s = 16 + 10 * k;
			bu.add(fr(p(E, se("STAR", s, s, 0xA0FFE040, 0xA0A08000, null), 70 - s / 2, 45 - s / 2)));
		}
		anims.put(34, bu);
		commonUi(E);
		// 37 panel parts
		List<List<int[]>> ui = frames(17);
		// [0] (medal time rows of the start panel) stays empty: the time text covers that spot at 800x480
		ui.set(1, fr(p(E, se("RR", 130, 30, 0xFFF3D0, BROWN, null), 0, 0)));
		ui.set(2, fr(p(E, se("RR", 215, 30, 0xFFF3D0, BROWN, null), 0, 0)));
		ui.set(3, fr(p(E, se("RR", 225, 38, 0xFFF3D0, BROWN, null), 0, 0)));
		ui.set(4, fr(p(E, se("RR", 70, 90, 0xE8D9A8, BROWN, null), 0, 0)));
		ui.set(5, fr(p(E, okButton(false), 0, 0)));
		ui.set(6, fr(p(E, okButton(true), 0, 0)));
		ui.set(7, fr(p(E, se("RR", 106, 40, RED, DKRED, null), 0, 0)));
		ui.set(9, fr(p(E, se("RR", 200, 28, BLUE, DKBLUE, null), 0, 0)));
		ui.set(10, fr(p(E, se("RR", 200, 28, AMBER, DKAMBER, null), 0, 0)));
		ui.set(11, fr(p(E, se("O", 56, 56, 0xFFD23F, 0x9A7A00, "Gold"), 7, 17)));
		ui.set(12, fr(p(E, se("O", 56, 56, 0xD0D0D8, 0x606070, "Silver"), 7, 17)));
		ui.set(13, fr(p(E, se("RR", 75, 32, 0xBFE8A0, DKGREEN, null), 91, 3), p(E, se("RR", 47, 32, 0xBFE8A0, DKGREEN, "ALL"), 176, 3)));
		ui.set(14, fr(p(E, se("RR", 210, 32, 0xFFF3D0, BROWN, null), 0, 0)));
		ui.set(15, fr(p(E, se("O", 24, 24, 0xA0A0A0, DKGREY, "-"), 182, 4)));
		// Frames 0 and 8 are never set and stay empty.
		ui.set(16, fr(p(E, se("O", 24, 24, GREEN, DKGREEN, "\u2713"), 182, 4)));
		anims.put(37, ui);
		// 38 box spots of the sale window per truck level (3 x 3, from the box area at (cx+360, cy+145))
		List<List<int[]>> bs = new ArrayList<>();
		for (int lv = 0; lv < 7; lv++) {
			List<int[]> f = fr();
			for (int k = 0; k < 9; k++) {
				// Every truck level gets the same nine 34x40 boxes, spaced 42 across and 44 down.
				f.add(p(0, box(34, 40), 42 * (k % 3), 44 * (k / 3)));
			}
			bs.add(f);
		}
		anims.put(38, bs);
		// 39 plot plates, frame = plot (absolute positions)
		List<List<int[]>> pl = new ArrayList<>();
		for (int k = 0; k < 6; k++) {
			// Each plate starts 5 pixels up and left of its plot and is 10 pixels larger than a
			// house.
			pl.add(fr(p(B, sb("RR", 110, 85, 0xD9BF8C, 0xA08050, null), PA[k][0] - 5, PA[k][1] - 5)));
		}
		anims.put(39, pl);
		// 40 cage over the bear (90x104), frame = cage row; the first n bars are drawn
		List<List<int[]>> cg = new ArrayList<>();
		for (int r = 0; r < 4; r++) {
			// One cage per row, in grey, brown, silver and gold.
			cg.add(cage(F, new int[] { 0x909090, 0xB07840, 0xD0D0D8, 0xE0B020 }[r]));
		}
		anims.put(40, cg);
		// 41 hint arrows by getQuadrant direction (bit 0 box left, bit 1 box above)
		arrows(41, E);
		// 42 hint points: lessons 0-31, tips 32-33
		int[][] lp = new int[34][];
		// Arrays.fill puts one shared array into all 34 slots. The lines below replace slots
		// rather than change that array, so untouched slots stay {400, 240}.
		Arrays.fill(lp, new int[] { 400, 240 });
		lp[0] = new int[] { 400, 260 };
		lp[2] = new int[] { 400, 300 };
		lp[4] = new int[] { 680, 60 };
		lp[5] = lp[31] = new int[] { 460, 100 };
		lp[6] = new int[] { 140, 100 };
		lp[7] = lp[19] = new int[] { 387, 410 };
		lp[8] = new int[] { 690, 420 };
		lp[9] = new int[] { 230, 170 };
		lp[10] = new int[] { 560, 385 };
		lp[14] = new int[] { 640, 15 };
		lp[15] = new int[] { 110, 430 };
		lp[32] = new int[] { 315, 62 };
		lp[33] = new int[] { 236, 392 };
		List<int[]> lps = fr();
		for (int[] a : lp) {
			lps.add(p(0, box(1, 1), a[0], a[1]));
		}
		anim(42, lps);
		// 43 tips: 0 well empty, 1 store full, 2-3 their first/last look
		anim(43, fr(p(E, se("RR", 70, 36, 0x4A90E0, DKBLUE, "Water!"), 0, 0)), fr(p(E, se("RR", 70, 36, 0xE04030, DKRED, "Full!"), 0, 0)),
				fr(p(E, se("RR", 70, 36, 0xA0C8F0, DKBLUE, "Water!"), 0, 0)), fr(p(E, se("RR", 70, 36, 0xF0A090, DKRED, "Full!"), 0, 0)));
		// 44 eyes of a carried-off animal
		List<List<int[]>> ey = new ArrayList<>();
		for (int k = 0; k < 3; k++) {
			int e = sb("O", 8 + 2 * k, 8 + 2 * k, 0xFFFFFF, 0x202020, null);
			ey.add(fr(p(B, e, 0, 0), p(B, e, 10 + 2 * k, 0)));
		}
		anims.put(44, ey);
		anims.put(45, ic45);
		// 46 sale window parts at (cx+15, cy+40): 0/1 goods/animals tab on, 2 unload, 3 page up, 4 page down, 6 back;
		// 5 plate of the upgrade question at (cx+80, cy+60)
		int tabOn = se("RR", 140, 30, AMBER, DKAMBER, null), tabOff = se("RR", 140, 30, 0xC8C8C8, DKGREY, null);
		// Frames 0 and 1 swap which tab is on; the second tab sits 40 pixels below the first.
		anim(46, fr(p(E, tabOn, 241, 30), p(E, tabOff, 241, 70)), fr(p(E, tabOff, 241, 30), p(E, tabOn, 241, 70)),
				fr(p(E, se("RR", 45, 45, RED, DKRED, "Clear"), 418, 35)), fr(p(E, se("TU", 45, 45, AMBER, DKAMBER, null), 100, 5)),
				fr(p(E, se("TD", 45, 45, AMBER, DKAMBER, null), 100, 245)), fr(p(E, se("RR", 150, 100, 0xE8D9A8, BROWN, null), 0, 0)),
				fr(p(E, se("RR", 233, 206, 0xE8D9A8, BROWN, null), 2, 29), p(E, se("RR", 136, 136, 0xE8D9A8, BROWN, null), 342, 102)));
		anims.put(47, ic47);
		// 48 over the background: menu button (menuRect) and the money plate
		List<int[]> ov = fr(p(B, sb("RR", 46, 46, BLUE, DKBLUE, "\u2261"), 752, 432), p(B, sb("RR", 140, 32, 0x4A2A10, 0x2A1A08, null), 68, 413));
		// All four frames share the same list object.
		anim(48, ov, ov, ov, ov);
		return l;
	}

	/** Store of level lv: roof with its name, red body, dark window for the shelf boxes. */
	static List<int[]> storeFrame(int col, int lv) {
		// The red body hangs under the 24-high roof plate, and the dark window is inset 15 from
		// the left.
		return fr(p(col, sf("R", 114, 58, shade(0xC04030, (lv - 1) * 8), 0x5A1A10, null), 0, 22),
				p(col, sf("RR", 114, 24, 0x6A2018, 0x3A1008, "Store level " + lv), 0, 0),
				p(col, sf("F", 80, 46, 0x5A4030, 0, null), 15, 26));
	}

	/** Truck of level lv (82x74): cargo box with its name, cab, wheels. */
	static List<int[]> truckFrame(int col, int lv) {
		int wheel = sf("OF", 16, 16, 0x202020, 0, null);
		return fr(p(col, sf("R", 56, 40, CAR[lv - 1], shade(CAR[lv - 1], 45), "Truck\nLevel " + lv), 0, 18),
				p(col, sf("RR", 26, 30, shade(CAR[lv - 1], 25), shade(CAR[lv - 1], 55), null), 54, 28),
				p(col, wheel, 6, 56), p(col, wheel, 54, 56));
	}

	/** A cage of 20 pieces in drawing order: bottom, corners, top, bars, cross bars, lock. */
	static List<int[]> cage(int col, int c) {
		// hb is a 90x6 horizontal bar and vb a 5x104 vertical bar, both in colour c with a border
		// 50% darker.
		int hb = sf("R", 90, 6, c, shade(c, 50), null), vb = sf("R", 5, 104, c, shade(c, 50), null);
		List<int[]> f = fr(p(col, hb, 0, 98), p(col, vb, 0, 0), p(col, vb, 85, 0), p(col, hb, 0, 0));
		for (int x : new int[] { 43, 22, 64, 11, 32, 54, 75, 6, 17, 27, 38, 48, 59, 69, 80 }) {
			// The frame already holds 4 pieces, so only 13 bars are added: x 43, 22, 64, 11, 32,
			// 54, 75, 6, 17, 27, 38, 48 and 59. 69 and 80 are never reached. The list starts
			// mid-cage and spreads outward.
			if (f.size() < 17) {
				f.add(p(col, vb, x, 0));
			}
		}
		// With the two cross bars and the padlock, the cage has 20 pieces.
		f.add(p(col, hb, 0, 34));
		f.add(p(col, hb, 0, 66));
		f.add(p(col, sf("PADLOCK", 18, 24, c, shade(c, 60), null), 36, 40));
		return f;
	}

	// ---------------------------------------------------------------- /mapb.l (mode 3, 3000x1320)

	/**
	 * Level spots on the map (top-left of the 100x100 level disc), level k = index k, in three areas
	 * of 16: area 1 top left (x < 1816, y < 680), area 2 right (x > 1816 above y 680, x > 1770 below),
	 * area 3 bottom left. The gates (dConst ZAMOK2 1780,500 and ZAMOK3 1730,695 at 800x480, 70x130)
	 * stand in the fences on the way from level 16 to 17 and from level 32 to 33.
	 */
	static final int[][] LEVELS = { { 140, 60 }, { 400, 100 }, { 700, 60 }, { 980, 100 }, { 1260, 60 }, { 1540, 100 },
			{ 1540, 310 }, { 1240, 290 }, { 920, 330 }, { 600, 290 }, { 280, 330 },
			{ 140, 540 }, { 450, 500 }, { 760, 540 }, { 1070, 500 }, { 1380, 540 },
			{ 1900, 380 }, { 1900, 80 }, { 2160, 80 }, { 2420, 80 }, { 2680, 80 }, { 2680, 380 }, { 2420, 380 }, { 2160, 380 },
			{ 2160, 700 }, { 2420, 700 }, { 2680, 700 }, { 2680, 1000 }, { 2420, 1000 }, { 2160, 1000 }, { 1900, 1000 }, { 1900, 700 },
			{ 1580, 760 }, { 1380, 720 }, { 1180, 760 }, { 980, 720 }, { 780, 760 }, { 580, 720 }, { 380, 760 }, { 180, 720 },
			{ 180, 1060 }, { 380, 1120 }, { 580, 1060 }, { 780, 1120 }, { 980, 1060 }, { 1180, 1120 }, { 1380, 1060 }, { 1580, 1120 } };
	/** Centres of the gates of areas 2 and 3, where the road passes them. */
	static final int[][] GATES = { { 1815, 565 }, { 1765, 760 } };

	static Lay map() {
		// Collections here are 0 boxes, 1 c.png, 2 g.png, 3 d.png and 4 e.png. 1 and 3 are menu
		// sheets that are already packed, so their sprites are fetched with menuSpr; a sprite
		// added to them now would keep x, y 0.
		Lay l = begin(new int[] { BX, 2, SG, 3, SE }, 3000, 1320);
		final int C = 1, G = 2, E = 4;
		// mosaic 0: the three areas' meadows, the fences between them, farm, fields, pond, trees,
		// the road between the levels through the gates, area signs by the gates
		List<int[]> bg = new ArrayList<>();
		int m2 = sg("F", 308, 330, 0x5E9E3E, 0, null), m1 = sg("F", 303, 340, 0x7CC44E, 0, null), m3 = sg("F", 295, 320, 0x8CB84A, 0, null);
		// Area 2 has 16 tiles of 308x330 in 4 columns from x 1770, reaching x 3002 and y 1320.
		for (int i = 0; i < 16; i++) {
			bg.add(p(G, m2, 1770 + 308 * (i % 4), 330 * (i / 4)));
		}
		// Areas 1 and 3 have 6x2 tiles each: 303x340 from y 0 to 680, and 295x320 from y 680 to
		// 1320.
		for (int i = 0; i < 12; i++) {
			bg.add(p(G, m1, 303 * (i % 6), 340 * (i / 6)));
			bg.add(p(G, m3, 295 * (i % 6), 680 + 320 * (i / 6)));
		}
		int fence = 0x8B5A2B;
		// Vertical fences at x 1812 above y 680 and at x 1766 below it.
		for (int i = 0; i < 2; i++) {
			bg.add(p(G, sg("F", 8, 340, fence, 0, null), 1812, 340 * i));
			bg.add(p(G, sg("F", 8, 320, fence, 0, null), 1766, 680 + 320 * i));
		}
		// Six 303-wide pieces form the horizontal fence at y 676.
		for (int i = 0; i < 6; i++) {
			bg.add(p(G, sg("F", 303, 8, fence, 0, null), 303 * i + 2, 676));
		}
		bg.add(p(G, sg("R", 140, 90, 0xC0392B, 0x6E1F17, "Farm"), 10, 210));
		bg.add(p(G, sg("TU", 160, 50, 0x8E2B20, 0x4A1410, null), 0, 162));
		for (int[] f : new int[][] { { 2280, 840 }, { 500, 905 }, { 1000, 905 } }) {
			bg.add(p(G, sg("R", 220, 130, 0xE8D060, 0xA08A20, null), f[0], f[1]));
		}
		bg.add(p(G, sg("O", 280, 150, 0x5AA0E0, 0x2A6AA0, null), 2300, 500));
		int tree = sg("O", 70, 70, 0x2E8B3A, 0x1B5A22, null);
		for (int[] t : new int[][] { { 20, 20 }, { 1700, 20 }, { 1700, 230 }, { 2860, 250 }, { 2860, 560 }, { 2880, 880 }, { 2880, 1200 },
				{ 2000, 1200 }, { 2500, 1200 }, { 300, 1240 }, { 900, 1240 }, { 1500, 1240 } }) {
			bg.add(p(G, tree, t[0], t[1]));
		}
		// the road: dots between the discs' centres and through the gates, none under a disc
		int dot = sg("OF", 12, 12, 0xE8D8B0, 0, null);
		List<int[]> path = new ArrayList<>();
		// Each disc centre is a stop that keeps dots 62 pixels away. After levels 16 and 32 (k 15
		// and 31), the gate centre is added as a stop with no clearance, so the road runs straight
		// through it.
		for (int k = 0; k < LEVELS.length; k++) {
			path.add(new int[] { LEVELS[k][0] + 50, LEVELS[k][1] + 50, 62 });
			if (k % 16 == 15 && k / 16 < 2) {
				path.add(new int[] { GATES[k / 16][0], GATES[k / 16][1], 0 });
			}
		}
		for (int k = 0; k + 1 < path.size(); k++) {
			int[] a = path.get(k), b = path.get(k + 1);
			int dx = b[0] - a[0], dy = b[1] - a[1];
			double len = Math.hypot(dx, dy);
			// Dots fall roughly every 44 pixels, and dot i is drawn only if it is at least the
			// clearance of both ends away. Example: levels 1 and 2 have centres (190, 110) and
			// (450, 150), length about 263, so n is 6. Dots 1 and 5 are 44 pixels from a centre
			// and are dropped; dots 2-4 are drawn.
			int n = (int) Math.round(len / 44);
			for (int i = 1; i < n; i++) {
				if (len * i / n >= a[2] && len * (n - i) / n >= b[2]) {
					// The -6 centres the 12-pixel dot. The division truncates toward zero.
					bg.add(p(G, dot, a[0] + dx * i / n - 6, a[1] + dy * i / n - 6));
				}
			}
		}
		bg.add(p(G, sg("RR", 120, 36, BROWN, DKBROWN, "Area 2"), 1660, 450));
		bg.add(p(G, sg("RR", 120, 36, BROWN, DKBROWN, "Area 3"), 1830, 830));
		mosaics.put(0, bg);
		// pieces() stores the count in one byte, hence this check.
		if (bg.size() > 255) {
			throw new IllegalStateException("map mosaic over 255 pieces: " + bg.size());
		}

		anim(0, (List<int[]>) null);
		// 1 touch boxes of the level discs (map coordinates), piece k = level k
		List<int[]> lvb = fr();
		for (int[] a : LEVELS) {
			// Piece k is the 100x100 box of level k at its map position.
			lvb.add(p(0, box(100, 100), a[0], a[1]));
		}
		anim(1, lvb);
		anim(2, (List<int[]>) null);
		// 3 locks (relative): 0 gate of a later area (ZAMOK_W x ZAMOK_H), 1 small lock on the VIP button
		anim(3, fr(p(G, sg("PADLOCK", 70, 130, 0xB0B0B0, 0x404040, null), 0, 0)), fr(p(G, sg("PADLOCK", 26, 30, 0xB0B0B0, 0x303030, null), 0, 0)));
		anim(4, (List<int[]>) null);
		// 5 level disc (relative, 100x100): 0 locked, 1 open, 2 done, 3 silver, 4 gold
		anim(5, fr(p(G, sg("O", 100, 100, 0x8A8A8A, 0x444444, "Locked"), 0, 0)), fr(p(G, sg("O", 100, 100, GREEN, DKGREEN, "Play"), 0, 0)),
				fr(p(G, sg("O", 100, 100, 0xC08040, 0x6A4010, "Done"), 0, 0)), fr(p(G, sg("O", 100, 100, 0xD0D0D8, 0x606070, "Silver"), 0, 0)),
				fr(p(G, sg("O", 100, 100, 0xFFD23F, 0x9A7A00, "Gold"), 0, 0)));
		// 6 selection ring over a disc (relative)
		anim(6, fr(p(G, sg("RING", 100, 100, 0xFFA000, 0, null), 0, 0)));
		anim(7, (List<int[]>) null);
		// 8 HUD (screen positions; 0 normal, 1 pressed): 0 back, 1 shop, 2 play, 3-6 scroll arrows
		// left, up, right, down (not touchable in mode 3), 7 VIP
		int back = menuSpr(2, "BACK", 100, 50, RED, DKRED, null), backP = menuSpr(2, "BACK", 100, 50, AMBER, DKAMBER, null);
		int ar = 0xC0FFFFFF, arl = 0xC0404040;
		// The scroll arrows are translucent, with alpha 0xC0 in both fill and line.
		int[] a3 = p(G, sg("TL", 30, 50, ar, arl, null), 6, 215), a4 = p(G, sg("TU", 50, 30, ar, arl, null), 375, 6),
				a5 = p(G, sg("TR", 30, 50, ar, arl, null), 764, 215), a6 = p(G, sg("TD", 50, 30, ar, arl, null), 375, 444);
		// Frames 0 and 1 differ only in colour. The back button comes from collection 1, the c.png
		// of menu.l.
		anim(8, fr(p(C, back, 10, 10), p(G, sg("RR", 150, 56, BROWN, DKBROWN, "SHOP"), 10, 414), p(G, sg("RR", 150, 56, GREEN, DKGREEN, "PLAY"), 640, 414),
				a3, a4, a5, a6, p(G, sg("RR", 110, 50, 0x9B59B6, 0x4A2060, ">VIP"), 680, 10)),
				fr(p(C, backP, 10, 10), p(G, sg("RR", 150, 56, AMBER, DKAMBER, "SHOP"), 10, 414), p(G, sg("RR", 150, 56, AMBER, DKAMBER, "PLAY"), 640, 414),
						a3, a4, a5, a6, p(G, sg("RR", 110, 50, AMBER, DKAMBER, ">VIP"), 680, 10)));
		// 9 VIP mark (relative, at the VIP button + VIP_ANIM_X/Y): 0, 1 blinking star
		anim(9, fr(p(G, sg("STAR", 26, 26, 0xFFD23F, 0x9A7A00, null), 0, 0)), fr(p(G, sg("STAR", 26, 26, 0xFFF0A0, 0x9A7A00, null), 0, 0)));
		// 22 plates (screen positions): 0 bank, 1 coin, 2 selected level, 3 star on it; 4, 5 spare (the
		// stage patches of Loader.init move pieces 0, 1, 4, 5)
		anim(22, fr(p(G, sg("RR", 200, 44, DKBROWN, 0x2A1A08, null), 470, 10), p(G, sg("O", 30, 30, 0xFFD23F, 0x9A7A00, null), 478, 17),
				p(G, sg("RR", 300, 40, DKBROWN, 0x2A1A08, null), 250, 396), p(G, sg("STAR", 28, 28, 0xFFD23F, 0x9A7A00, null), 256, 402),
				p(0, box(1, 1), 0, 2000), p(0, box(1, 1), 0, 2000)));
		// 30 windmill (marker): sails "+" then "x", 4 frames each
		int tower = sg("TU", 40, 70, 0xE8D9A8, BROWN, null), bar1 = sg("R", 60, 8, 0xFFFFFF, 0x606060, null), bar2 = sg("R", 8, 60, 0xFFFFFF, 0x606060, null),
				sq = sg("R", 14, 14, 0xFFFFFF, 0x606060, null);
		List<List<int[]>> wm = new ArrayList<>();
		for (int k = 0; k < 8; k++) {
			// Frames 0-3 draw the sails as a plus of two bars. Frames 4-7 draw five squares at the
			// four corners and the centre.
			wm.add(k < 4 ? fr(p(G, tower, 10, 30), p(G, bar1, 0, 26), p(G, bar2, 26, 0))
					: fr(p(G, tower, 10, 30), p(G, sq, 4, 4), p(G, sq, 42, 4), p(G, sq, 4, 42), p(G, sq, 42, 42), p(G, sq, 23, 23)));
		}
		anims.put(30, wm);
		commonUi(E);
		// Frames 0-4 are empty; the OK button is at 5 and its pressed form at 6.
		anim(37, null, null, null, null, null, fr(p(E, okButton(false), 0, 0)), fr(p(E, okButton(true), 0, 0)));
		arrows(12, E);
		// 40+k number sign of level k (marker)
		int post = sg("F", 6, 24, 0x6A4A2A, 0, null);
		l.markers = new ArrayList<>();
		// Level k's sign is animation 40 + k, so the 48 levels use ids 40-87. Its marker sits 104
		// right and 30 down from the disc's corner, with condition 1.
		for (int k = 0; k < LEVELS.length; k++) {
			anim(40 + k, fr(p(G, post, 17, 38), p(G, sg("RR", 40, 40, 0xF4E8C8, BROWN, "" + (k + 1)), 0, 0)));
			l.markers.add(new int[] { 40 + k, LEVELS[k][0] + 104, LEVELS[k][1] + 30, 1 });
		}
		// The windmill marker, animation 30, at (40, 900).
		l.markers.add(new int[] { 30, 40, 900, 1 });
		return l;
	}

	// ---------------------------------------------------------------- /shopc.l (mode 4, 800x480)

	static final String[] ITEM = { "House 1", "House 2", "House 3", "House 4", "House 5", "House 6", "Well", "Store", "Cage", "Truck" };

	/** Top-left of shop cell i (146x160): items 0-5 houses by type, 6 well, 7 store, 8 cage, 9 truck. */
	static int[] cell(int i) {
		// Five cells per row, 154 apart, and rows 170 apart, starting at (20, 64). Example: item 7
		// is at (328, 234).
		return new int[] { 20 + 154 * (i % 5), 64 + 170 * (i / 5) };
	}

	static Lay shop() {
		// Collections 2 and 4 both refer to e.png; pieces here use 2 through E.
		Lay l = begin(new int[] { BX, 2, SE, 3, SE, SF }, 800, 480);
		final int C = 1, E = 2, F = 5;
		// mosaic 0: wall, title, the ten cells with name and price plates
		List<int[]> bg = new ArrayList<>();
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 4; i++) {
				bg.add(p(E, se("F", 200, 160, 0xC89860, 0, null), 200 * i, 160 * j));
			}
		}
		bg.add(p(E, se("RR", 300, 50, BROWN, DKBROWN, "SHOP"), 250, 6));
		for (int i = 0; i < 10; i++) {
			int[] c = cell(i);
			bg.add(p(E, se("RR", 146, 160, PANEL, BROWN, null), c[0], c[1]));
			bg.add(p(E, se("RR", 136, 26, BROWN, DKBROWN, ITEM[i]), c[0] + 5, c[1] + 5));
			bg.add(p(E, se("RR", 100, 22, 0xFFFFFF, BROWN, null), c[0] + 23, c[1] + 136));
		}
		mosaics.put(0, bg);

		anim(0, (List<int[]>) null);
		// 1 touch boxes of the cells, piece i = item i; 2 cell highlight, piece i = item i
		List<int[]> cb = fr(), hl = fr();
		for (int i = 0; i < 10; i++) {
			int[] c = cell(i);
			cb.add(p(0, box(146, 160), c[0], c[1]));
			hl.add(p(E, se("FRAME", 146, 160, AMBER, 0, null), c[0], c[1]));
		}
		anim(1, cb);
		anim(2, hl);
		// 3 empty level dots, frame = item maximum; 5 filled dots, frame = level bought (relative to a cell)
		List<List<int[]>> dotsE = new ArrayList<>(), dotsF = new ArrayList<>();
		int de = se("O", 16, 16, 0xFFFFFF, DKGREY, null), df = se("O", 16, 16, 0xFFD23F, 0x9A7A00, null);
		// Frame n holds n dots, 22 apart. Frame 0 is empty, so each list has 6 frames.
		for (int n = 0; n <= 5; n++) {
			List<int[]> a = fr(), b = fr();
			for (int k = 0; k < n; k++) {
				a.add(p(E, de, 8 + 22 * k, 116));
				b.add(p(E, df, 8 + 22 * k, 116));
			}
			dotsE.add(n == 0 ? null : a);
			dotsF.add(n == 0 ? null : b);
		}
		anims.put(3, dotsE);
		anim(4, (List<int[]>) null);
		anims.put(5, dotsF);
		// 6 over the price plate (relative to a cell): 0 bought out
		anim(6, fr(p(E, se("RR", 100, 22, AMBER, DKAMBER, "MAX"), 23, 136)));
		// 7 buttons (screen positions; 0 normal, 1 pressed): 0 back, 1 buy, 2 go
		int back = menuSpr(2, "BACK", 100, 50, RED, DKRED, null), backP = menuSpr(2, "BACK", 100, 50, AMBER, DKAMBER, null);
		// The back button comes from c.png through collection 1, as on the map.
		anim(7, fr(p(C, back, 10, 420), p(E, se("RR", 150, 56, GREEN, DKGREEN, "BUY"), 325, 416), p(E, se("RR", 150, 56, BLUE, DKBLUE, "GO"), 640, 416)),
				fr(p(C, backP, 10, 420), p(E, se("RR", 150, 56, AMBER, DKAMBER, "BUY"), 325, 416), p(E, se("RR", 150, 56, AMBER, DKAMBER, "GO"), 640, 416)));
		// 8 bank plate with its coin (screen positions)
		anim(8, fr(p(E, se("RR", 200, 40, DKBROWN, 0x2A1A08, null), 580, 10), p(E, se("O", 28, 28, 0xFFD23F, 0x9A7A00, null), 588, 16)));
		commonUi(E);
		anim(37, null, null, null, null, null, fr(p(E, okButton(false), 0, 0)), fr(p(E, okButton(true), 0, 0)));
		arrows(12, E);
		// 50+i picture of item i (marker, drawn by Loader.drawLevel): level-1 house, well, store, a cage, truck
		l.markers = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			int[] c = cell(i);
			List<int[]> f;
			int w;
			if (i < 6) {
				// shade by 0 keeps the colour, so the key matches the level-1 house of level.l and
				// the same SF sprite is reused.
				f = fr(p(F, sf("RR", 100, 75, shade(new int[] { 0xE8B060, 0xD87050, 0x7A9CD0, 0x3A5A9A, 0xE8C840, 0xC05040 }[i], 0), 0x402010,
						"House " + (i + 1) + "\n" + PNAME[i] + "\nLevel 1"), 0, 0));
				w = 100;
			} else if (i == 6) {
				f = fr(p(F, sf("RR", 80, 80, 0x9AB0C8, 0x304050, "Well\nLevel 1"), 0, 0));
				w = 80;
			} else if (i == 7) {
				f = storeFrame(F, 1);
				w = 114;
			} else if (i == 8) {
				// A plain 84x78 plate with six 4-pixel bars 13 apart and a label plate, rather
				// than the level's cage.
				f = fr(p(E, se("RR", 84, 78, 0xE8E8E8, DKGREY, null), 0, 0));
				for (int k = 0; k < 6; k++) {
					f.add(p(E, se("F", 4, 78, 0x606060, 0, null), 8 + 13 * k, 0));
				}
				f.add(p(E, se("RR", 60, 24, 0x606060, 0x303030, "Cage"), 12, 27));
				w = 84;
			} else {
				f = truckFrame(F, 1);
				w = 82;
			}
			anims.put(50 + i, Arrays.asList(f));
			// Centred horizontally in the 146-wide cell. Example: the well, w 80, in cell 6 at
			// (174, 234) is placed at (207, 270).
			l.markers.add(new int[] { 50 + i, c[0] + (146 - w) / 2, c[1] + 36, 1 });
		}
		return l;
	}

	// ================================================================ other images, terms

	static void extraImages() throws Exception {
		// Four 45x45 buttons side by side, drawn through paint with y left at 0.
		BufferedImage k = new BufferedImage(180, 45, BufferedImage.TYPE_INT_ARGB); // soft keys: nom 0, 1 x normal, pressed
		Graphics2D g = gfx(k);
		for (int i = 0; i < 4; i++) {
			Spr s = new Spr();
			s.kind = "RR";
			s.x = 45 * i;
			s.w = s.h = 45;
			// Even indexes are blue and odd ones amber; = goes on the first two and @ on the last
			// two.
			s.fill = (i & 1) == 0 ? BLUE : AMBER;
			s.line = DKBLUE;
			s.label = i < 2 ? "=" : "@";
			paint(g, s);
		}
		png(k, "img/knopi.png");
		// RGB with no alpha: sky down to y 414, grass below it.
		BufferedImage m = new BufferedImage(1024, 602, BufferedImage.TYPE_INT_RGB); // HD menu background
		g = gfx(m);
		g.setColor(new Color(0x8DD5F7));
		g.fillRect(0, 0, 1024, 414);
		g.setColor(new Color(0x6DBE45));
		g.fillRect(0, 414, 1024, 188);
		png(m, "img/mback.png");
	}

	static void terms() throws Exception {
		DataOutputStream o = out("terms_cfg.dat");
		// Writes five key: value strings, each as modified UTF-8 with a u16 length in front.
		for (String s : new String[] { "header: Terms of use", "body: By playing you accept the terms of use of this game.",
				"terms: Terms", "terms_url: https://example.com/terms", "ok: Accept" }) {
			o.writeUTF(s);
		}
		o.close();
	}

	// ================================================================ sounds /sn, music /mus

	static final int RATE = 22050;

	/** Adds a tone from f0 to f1 Hz: wave 0 sine, 1 square, 2 saw, 3 noise; decaying envelope. */
	static void tone(float[] b, double at, double dur, double f0, double f1, int wave, double vol) {
		// A fresh generator with the same seed on every call, so noise tones of equal length are
		// identical and every run produces the same files.
		Random r = new Random(7);
		double ph = 0;
		// Example: at 0.1 s and dur 0.08 s, the tone starts at sample 2205 and lasts 1764 samples.
		// Samples past the buffer end are dropped.
		int s0 = (int) (at * RATE), n = (int) (dur * RATE);
		for (int i = 0; i < n && s0 + i < b.length; i++) {
			double t = (double) i / n, f = f0 + (f1 - f0) * t;
			// The phase accumulates the sliding frequency, so a sweep stays continuous instead of
			// jumping.
			ph += f / RATE;
			double v, x = ph - Math.floor(ph);
			v = wave == 0 ? Math.sin(2 * Math.PI * x) : wave == 1 ? (x < 0.5 ? 1 : -1) * 0.6 : wave == 2 ? (2 * x - 1) * 0.7
					: r.nextDouble() * 2 - 1;
			// A linear attack over the first 5 ms (about 110 samples), then a decay by (1 - t)(1 -
			// 0.3t) down to 0 at the end.
			double env = Math.min(1, i / (0.005 * RATE)) * (1 - t) * (1 - t * 0.3);
			// += mixes overlapping tones. The sum may exceed 1; ogg() clamps it.
			b[s0 + i] += v * vol * env;
		}
	}

	static void ogg(float[] b, String name) throws Exception {
		File wav = File.createTempFile("snd", ".wav");
		DataOutputStream o = new DataOutputStream(new FileOutputStream(wav));
		int n = b.length;
		o.writeBytes("RIFF");
		// DataOutputStream writes big-endian, so every WAV field is byte-reversed into
		// little-endian. The RIFF length is 36 plus the data bytes.
		o.writeInt(Integer.reverseBytes(36 + 2 * n));
		o.writeBytes("WAVEfmt ");
		o.writeInt(Integer.reverseBytes(16));
		o.writeInt(Integer.reverseBytes(0x10001)); // PCM, mono
		o.writeInt(Integer.reverseBytes(RATE));
		// Byte rate: 2 bytes per mono sample, 44100 per second.
		o.writeInt(Integer.reverseBytes(2 * RATE));
		o.writeInt(Integer.reverseBytes(0x100002)); // block 2, 16 bits
		o.writeBytes("data");
		o.writeInt(Integer.reverseBytes(2 * n));
		for (float v : b) {
			// Clamped to -1..1 and scaled to ±30000, inside the 16-bit range.
			o.writeShort(Short.reverseBytes((short) (Math.max(-1, Math.min(1, v)) * 30000)));
		}
		o.close();
		new File(OUT + name).getParentFile().mkdirs();
		// oggenc flags: -Q quiet, -s 1 a fixed serial number, -q 1 the quality. Output goes
		// straight to the asset path.
		Process p = new ProcessBuilder("oggenc", "-Q", "-s", "1", "-q", "1", "-o", OUT + name, wav.getPath()).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("oggenc failed for " + name);
		}
		// Reached only after a successful encode; on failure the temporary WAV stays.
		wav.delete();
	}

	static double hz(int midi) {
		// MIDI 69 is 440 Hz and each step is a semitone, so 72 gives about 523.25 Hz.
		return 440 * Math.pow(2, (midi - 69) / 12.0);
	}

	/** A tune of eighth notes (midi numbers, 0 rest) over a bass of quarter notes. */
	static float[] tune(int bpm, int wave, int[] mel, int[] bass) {
		// e is an eighth note in seconds; 120 bpm gives 0.25.
		double e = 30.0 / bpm;
		// Example: m0 has 32 eighths, so at 120 bpm the buffer holds 8 s plus a quarter-second
		// tail, 181912 samples.
		float[] b = new float[(int) (mel.length * e * RATE) + RATE / 4];
		for (int i = 0; i < mel.length; i++) {
			if (mel[i] > 0) {
				// Each note rings for 1.6 eighths, overlapping the next one.
				tone(b, i * e, e * 1.6, hz(mel[i]), hz(mel[i]), wave, 0.3);
			}
		}
		for (int i = 0; bass != null && i < bass.length; i++) {
			// Bass note i starts every second eighth and lasts 1.9 eighths, always as a sine.
			tone(b, i * 2 * e, e * 1.9, hz(bass[i]), hz(bass[i]), 0, 0.35);
		}
		return b;
	}

	static void sounds() throws Exception {
		// effects, by GetResource.addSound index: name, then tones {start s, length s, f0, f1, wave, volume}
		double[][][] fx = {
				{ { 0, .08, 900, 700, 3, .5 }, { .1, .08, 900, 700, 3, .5 }, { .2, .08, 900, 700, 3, .5 } }, // 0 cage shake
				{ { 0, .12, 90, 60, 0, .9 }, { .25, .12, 90, 60, 0, .9 } }, // 1 bear walk
				{ { 0, .12, 600, 1200, 0, .6 } }, // 2 product stored
				{ { 0, .12, 660, 660, 1, .4 }, { .12, .2, 990, 990, 1, .4 } }, // 3 upgrade yes
				{ { 0, .3, 500, 150, 0, .7 } }, // 4 well
				{ { 0, .45, 3000, 2000, 3, .25 } }, // 5 water
				{ { 0, .3, 1320, 1320, 0, .5 } }, // 6 tip
				{ { 0, .1, 523, 523, 1, .35 }, { .1, .1, 659, 659, 1, .35 }, { .2, .15, 784, 784, 1, .35 } }, // 7 new animal
				{ { 0, .25, 900, 300, 2, .5 } }, // 8 animal taken
				{ { 0, .2, 620, 420, 1, .45 } }, // 9 duck
				{ { 0, .45, 330, 300, 2, .5 } }, // 10 sheep
				{ { 0, .7, 150, 115, 2, .6 } }, // 11 cow
				{ { 0, .15, 784, 784, 0, .5 }, { .15, .15, 988, 988, 0, .5 }, { .3, .3, 1175, 1175, 0, .5 } }, // 12 goal
				{ { 0, .8, 60, 140, 2, .5 }, { 0, .8, 40, 80, 3, .15 } }, // 13 car leaves
				{ { 0, .1, 500, 350, 2, .6 }, { .18, .1, 500, 350, 2, .6 } }, // 14 dog
				{ { 0, .06, 2000, 1500, 3, .6 } }, // 15 cage tap
				{ { 0, .1, 200, 800, 0, .6 } } }; // 16 pop
		// The buffer length is the latest tone end plus 50 ms. Effect 0 ends at 0.28 s, so it gets
		// 0.33 s, 7276 samples.
		for (int i = 0; i < fx.length; i++) {
			double len = 0;
			for (double[] t : fx[i]) {
				len = Math.max(len, t[0] + t[1]);
			}
			float[] b = new float[(int) ((len + .05) * RATE)];
			for (double[] t : fx[i]) {
				tone(b, t[0], t[1], t[2], t[3], (int) t[4], t[5]);
			}
			ogg(b, "sn/" + i + ".ogg");
		}
		int[] m0 = { 72, 0, 76, 79, 76, 0, 72, 74, 76, 0, 77, 76, 74, 0, 71, 0, 72, 0, 76, 79, 81, 0, 79, 77, 76, 74, 72, 0, 71, 74, 72, 0 };
		int[] m4 = { 67, 69, 71, 72, 74, 72, 71, 69, 67, 0, 64, 0, 65, 67, 69, 0, 67, 69, 71, 72, 74, 76, 77, 76, 74, 72, 71, 69, 67, 0, 0, 0 };
		int[] m5 = { 60, 64, 67, 64, 62, 65, 69, 65, 64, 67, 71, 67, 65, 62, 60, 0, 60, 64, 67, 72, 71, 67, 65, 64, 62, 65, 64, 62, 60, 0, 0, 0 };
		int[] m6 = { 69, 0, 69, 72, 76, 0, 74, 72, 71, 0, 71, 74, 77, 0, 76, 74, 72, 0, 76, 0, 74, 0, 72, 71, 69, 0, 68, 71, 69, 0, 0, 0 };
		int[] bass = { 48, 43, 45, 43, 41, 43, 48, 43, 48, 43, 45, 40, 41, 43, 48, 48 };
		ogg(tune(120, 0, m0, bass), "mus/0.ogg"); // menu / map
		// Half a second of silence, 11025 zero samples.
		ogg(new float[RATE / 2], "mus/1.ogg");
		ogg(tune(90, 2, new int[] { 67, 66, 65, 64, 0, 60, 0, 0 }, null), "mus/2.ogg"); // level lost
		ogg(new float[RATE / 2], "mus/3.ogg");
		ogg(tune(132, 1, m4, bass), "mus/4.ogg"); // level music
		ogg(tune(116, 0, m5, bass), "mus/5.ogg");
		ogg(tune(140, 1, m6, new int[] { 45, 40, 45, 40, 41, 36, 45, 40, 45, 40, 41, 40, 45, 40, 45, 45 }), "mus/6.ogg");
		ogg(tune(150, 1, new int[] { 72, 76, 79, 84, 0, 79, 84, 84, 0, 0 }, null), "mus/7.ogg"); // gold
		ogg(tune(150, 0, new int[] { 72, 76, 79, 0, 76, 79, 0, 0 }, null), "mus/8.ogg"); // silver
	}

	// ================================================================ files

	static DataOutputStream out(String name) throws IOException {
		File f = new File(OUT + name);
		// Parent directories are created first and any existing file is replaced. The stream is
		// buffered, so callers must close it to flush.
		f.getParentFile().mkdirs();
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
	}

	static void png(BufferedImage img, String name) throws IOException {
		File f = new File(OUT + name);
		f.getParentFile().mkdirs();
		// The image is written as PNG at its full size; parent directories are created first.
		ImageIO.write(img, "png", f);
	}
}
