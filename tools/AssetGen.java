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
	static final String OUT = "src/main/assets/";
	static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
	static Font base;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		base = Font.createFont(Font.TRUETYPE_FONT, new File(TTF));
		fonts();
		layout();
		extraImages();
		terms();
		if (args.length == 0 || !args[0].equals("nosound")) {
			sounds();
		}
	}

	// ================================================================ fonts /f0../f4

	/** font n: pixel size, fill colour, outline colour (-1 none), outline width */
	static final int[][] FONTS = { { 17, 0xFFFFFF, 0x202020, 1 }, // f0 text: dialogs, captions, records
			{ 20, 0xFFFFFF, 0x202020, 1 }, // f1 labels: buttons, panels
			{ 14, 0x202020, -1, 0 }, // f2 small dark text
			{ 17, 0x102880, -1, 0 }, // f3 dark blue text on light panels
			{ 27, 0xFFE040, 0x402000, 2 } }; // f4 titles

	static void fonts() throws Exception {
		StringBuilder cs = new StringBuilder();
		for (char c = 33; c < 127; c++) {
			if ("^|~`".indexOf(c) < 0) { // ^ | ~ ` are line-break markup, never drawn
				cs.append(c);
			}
		}
		for (int n = 0; n < FONTS.length; n++) {
			int[] f = FONTS[n];
			Font font = base.deriveFont((float) f[0]);
			BufferedImage tmp = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			FontMetrics fm = tmp.createGraphics().getFontMetrics(font);
			int ow = f[3], h = fm.getAscent() + fm.getDescent() + 2 * ow;
			int[] w = new int[cs.length()];
			int total = 0;
			for (int i = 0; i < w.length; i++) {
				char c = cs.charAt(i);
				w[i] = (c == '[' || c == ']') ? h * 3 / 4 + 2 : fm.charWidth(c) + 2 * ow;
				total += w[i];
			}
			BufferedImage img = new BufferedImage(total, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = gfx(img);
			g.setFont(font);
			DataOutputStream dat = out("f" + n + "/font_0.dat");
			dat.writeByte(w.length);
			dat.writeByte(-ow); // tracing: outlines of neighbours overlap
			dat.writeByte(fm.charWidth(' ') + ow); // space width
			dat.writeByte(2); // baseline: extra line gap of wrapped text
			int x = 0;
			for (int i = 0; i < w.length; i++) {
				char c = cs.charAt(i);
				if (c == '[' || c == ']') { // money signs: coin / note
					int s = h * 3 / 4;
					shape(g, c == '[' ? "O" : "RR", x + 1, (h - s) / 2, s, s, c == '[' ? 0xFFD23F : 0x6DBE45, 0x404000);
				} else {
					g.setClip(x, 0, w[i], h); // a glyph may not reach into its neighbours' cells
					int y = ow + fm.getAscent();
					if (f[2] >= 0) {
						g.setColor(new Color(f[2]));
						for (int dx = -ow; dx <= ow; dx++) {
							for (int dy = -ow; dy <= ow; dy++) {
								g.drawString("" + c, x + ow + dx, y + dy);
							}
						}
					}
					g.setColor(new Color(f[1]));
					g.drawString("" + c, x + ow, y);
				}
				g.setClip(null);
				dat.writeUTF("" + c);
				dat.writeByte(w[i]);
				x += w[i];
			}
			dat.close();
			png(img, "f" + n + "/font_0.png");
		}
	}

	// ================================================================ sprites and sheets

	/** A piece of a sprite sheet: collection col (2 = /img/c.png, 3 = /img/d.png, 0 = touch box). */
	static class Spr {
		int col, w, h, fill, line, x, y;
		String kind, label;
	}

	static List<List<Spr>> cols = new ArrayList<>();
	static Map<String, Integer> sprIndex = new HashMap<>();

	/**
	 * Kinds: R rect, RR round rect, O oval, TU/TD/TL/TR triangles, F flat fill, BOX touch box
	 * (collection 0, not drawn), T0..T8 tiles of a 150x150 panel, LOCK round rect with a padlock,
	 * BACK round rect with a left arrow. The label is drawn in the middle.
	 */
	static int spr(int col, String kind, int w, int h, int fill, int line, String label) {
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
		s.label = label;
		List<Spr> l = cols.get(col);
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

	static int[] p(int col, int num, int x, int y) {
		return new int[] { col, num, x, y };
	}

	static Graphics2D gfx(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	static void shape(Graphics2D g, String kind, int x, int y, int w, int h, int fill, int line) {
		Shape s;
		switch (kind) {
		case "O":
			s = new Ellipse2D.Double(x + 1, y + 1, w - 2, h - 2);
			break;
		case "R":
		case "F":
			s = new Rectangle(x, y, w, h);
			break;
		case "TU":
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
		default:
			s = new RoundRectangle2D.Double(x + 1, y + 1, w - 2, h - 2, 16, 16);
		}
		g.setColor(new Color(fill));
		g.fill(s);
		if (!kind.equals("F")) {
			g.setColor(new Color(line));
			g.setStroke(new BasicStroke(3));
			g.draw(s);
		}
	}

	static void paint(Graphics2D g, Spr s) {
		int x = s.x, y = s.y, w = s.w, h = s.h;
		if (s.kind.startsWith("T") && s.kind.length() == 2 && Character.isDigit(s.kind.charAt(1))) {
			int t = s.kind.charAt(1) - '0'; // tile t of a 3x3 cut of one 150x150 panel
			Shape old = g.getClip();
			g.clipRect(x, y, w, h);
			shape(g, "RR", x - (t % 3) * w, y - (t / 3) * h, 3 * w, 3 * h, s.fill, s.line);
			g.setClip(old);
			return;
		}
		shape(g, s.kind.equals("LOCK") || s.kind.equals("BACK") ? "RR" : s.kind, x, y, w, h, s.fill, s.line);
		if (s.kind.equals("LOCK")) { // padlock at the right end
			int lx = x + w - h, ly = y + h / 4;
			g.setColor(new Color(0x303030));
			g.setStroke(new BasicStroke(4));
			g.drawArc(lx + h / 6, ly - h / 8, h / 3, h / 3, 0, 180);
			g.fillRect(lx + h / 8, ly + h / 12, h * 5 / 12, h / 3);
		}
		if (s.kind.equals("BACK")) {
			g.setColor(Color.WHITE);
			g.fillPolygon(new int[] { x + w / 4, x + w / 2, x + w / 2 }, new int[] { y + h / 2, y + h / 5, y + h * 4 / 5 }, 3);
			g.fillRect(x + w / 2, y + h * 2 / 5, w / 4, h / 5);
		}
		if (s.label != null) {
			Font f = base.deriveFont((float) Math.min(h * 0.5f, 30f));
			g.setFont(f);
			FontMetrics fm = g.getFontMetrics();
			int lum = ((s.fill >> 16) & 255) * 3 + ((s.fill >> 8) & 255) * 6 + (s.fill & 255);
			g.setColor(new Color(lum > 1500 ? 0x202020 : 0xFFFFFF));
			g.drawString(s.label, x + (w - fm.stringWidth(s.label)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
		}
	}

	/** Shelf-packs the collection's sprites into one PNG and sets their X, Y. */
	static void sheet(int col, String name) throws Exception {
		List<Spr> l = new ArrayList<>();
		for (Spr s : cols.get(col)) {
			if (s != null) {
				l.add(s);
			}
		}
		l.sort((a, b) -> b.h - a.h);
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
	static Map<Integer, List<int[]>> mosaics = new TreeMap<>();
	static List<int[]>[][] menus = new List[12][3]; // per menu: mosaics, animations, texts

	/** Animation id; each frame is a list of pieces {col, num, x, y} or null (empty frame). */
	@SafeVarargs
	static void anim(int id, List<int[]>... frames) {
		anims.put(id, Arrays.asList(frames));
	}

	static List<int[]> fr(int[]... pieces) {
		return new ArrayList<>(Arrays.asList(pieces));
	}

	static void menu(int n, int[] moz, int[] anim, int[][] txt) {
		menus[n][0] = new ArrayList<>();
		for (int m : moz) {
			menus[n][0].add(new int[] { m, 0, 0 });
		}
		menus[n][1] = new ArrayList<>();
		for (int a : anim) {
			menus[n][1].add(new int[] { a, 0, 0 });
		}
		menus[n][2] = Arrays.asList(txt);
	}

	/** text entry: font, string id (key "T"+id), x, y, anchor (17 top|hcenter, 20 top|left), wrap width code */
	static int[] t(int font, int id, int x, int y, int anchor, int width) {
		return new int[] { font, id, x, y, anchor, width };
	}

	static int[] t(int font, int id, int x, int y) {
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

	static int tile(int t) {
		return c2("T" + t, 50, 50, PANEL, BROWN);
	}

	/** A panel of 50x50 tiles (tile order as Loader.drawBoxFree: TL, T, TR, L, fill, R, BL, B, BR). */
	static List<int[]> panel(int x, int y, int w, int h) {
		List<int[]> l = new ArrayList<>();
		List<Integer> xs = new ArrayList<>(), ys = new ArrayList<>();
		for (int i = x + 50; i < x + w - 50; i += 50) {
			xs.add(Math.min(i, x + w - 100));
		}
		for (int j = y + 50; j < y + h - 50; j += 50) {
			ys.add(Math.min(j, y + h - 100));
		}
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
		List<List<int[]>> f = new ArrayList<>();
		f.add(fr(p(2, c2("RR", 300, 52, GREEN, DKGREEN), x, y)));
		f.add(fr(p(2, c2("RR", 300, 52, AMBER, DKAMBER), x, y)));
		int[][] grow = { { 100, 18 }, { 200, 35 }, { 270, 47 } };
		for (int[] s : grow) {
			f.add(fr(p(2, c2("RR", s[0], s[1], 0x8FC27F, DKGREEN), x + (300 - s[0]) / 2, y + (52 - s[1]) / 2)));
		}
		if (lock) {
			f.addAll(Arrays.asList(null, null, null));
			f.add(fr(p(2, spr(2, "LOCK", 300, 52, 0x8A8A8A, 0x444444, null), x, y)));
		}
		anims.put(id, f);
	}

	/** Two-frame control: 0 normal, 1 pressed, both at x, y. */
	static void twoState(int id, String kind, int w, int h, int x, int y, int fill, int line) {
		anim(id, fr(p(2, spr(2, kind, w, h, fill, line, null), x, y)), fr(p(2, spr(2, kind, w, h, AMBER, DKAMBER, null), x, y)));
	}

	/** Options row: frame 0 invisible touch box, 6 normal, 7 pressed. */
	static void row(int id, int y) {
		int box = spr(0, "BOX", 400, 48, 0, 0, null);
		anim(id, fr(p(0, box, 260, y)), null, null, null, null, null, fr(p(2, c2("RR", 400, 48, BLUE, DKBLUE), 260, y)),
				fr(p(2, c2("RR", 400, 48, AMBER, DKAMBER), 260, y)));
	}

	static void layout() throws Exception {
		for (int i = 0; i < 4; i++) {
			cols.add(new ArrayList<>());
		}
		for (int i = 0; i < 28; i++) {
			cols.get(2).add(null); // Loader.drawMyDial draws collection 2 frames 22 / 27 as scroll arrows
		}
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
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 4; i++) {
				bg.add(p(2, c2("F", 200, 110, 0x8DD5F7, 0), 200 * i, 110 * j));
			}
		}
		for (int i = 0; i < 4; i++) {
			bg.add(p(2, c2("F", 200, 150, 0x6DBE45, 0), 200 * i, 330));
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
		anim(1, null, fr(p(2, banner, 200, 0)), fr(p(2, banner, 200, 0)), fr(p(2, c2("O", 180, 60, 0xF070A0, 0x80304F), 0, 0)));
		anim(2, (List<int[]>) null);
		anim(3, fr(p(2, c2("O", 56, 40, 0xFF8FB0, 0xA04060), 8, 430)));
		anim(4, fr(p(2, c2("RR", 60, 50, 0xE8C65A, 0x9A7A20), 0, 0)));
		int icon = c3("O", 96, 96, 0xFFE0B0, BROWN, ":)");
		anim(5, fr(p(3, c3("O", 36, 36, GREEN, DKGREEN, "\u266A"), 150, 190)), fr(p(3, c3("O", 36, 36, RED, DKRED, "\u2248"), 90, 190)),
				fr(p(3, c3("O", 36, 36, RED, DKRED, "\u2248"), 94, 194)), fr(p(3, c3("R", 96, 64, 0x2A4BA0, 0x101840, "EN"), 90, 206)),
				fr(p(3, icon, 90, 190)), fr(p(3, icon, 90, 190)), fr(p(3, icon, 90, 190)), fr(p(3, icon, 90, 190)),
				fr(p(3, icon, 90, 190)), fr(p(3, icon, 90, 190)));
		anim(6, fr(p(3, c3("O", 96, 96, 0x7FB3E0, DKBLUE, "A"), 0, 0)), fr(p(3, c3("O", 96, 96, 0xF0A0C0, 0x904060, "B"), 0, 0)));
		button(7, 250, 96, false); // play
		button(8, 250, 282, false); // options
		button(9, 250, 220, false); // awards
		button(10, 250, 344, false); // about
		button(11, 250, 406, false); // records / help
		anim(12, fr(p(2, c2("RR", 222, 32, BROWN, DKBROWN), 0, 0)));
		button(13, 250, 158, true); // no limit
		twoState(14, "BACK", 100, 50, 690, 420, RED, DKRED);
		row(16, 110); // language
		row(17, 170); // sound effects
		row(18, 230); // vibration
		row(19, 290); // music
		row(20, 350); // profile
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
		for (int k = 0; k < 9; k++) {
			vip.add(fr(p(3, c3("RR", 96, 96, 0x9B59B6, 0x4A2060, "V" + (k + 1)), 112, 124)));
		}
		anims.put(27, vip);
		anim(28, fr(p(3, c3("O", 48, 48, AMBER, DKAMBER, "#"), 0, 0)));
		twoState(29, "RR", 240, 52, 500, 100, BLUE, DKBLUE); // profiles: new player
		List<int[]> keys = fr(), keysP = fr(), back = panel(30, 110, 740, 330);
		back.add(p(2, c2("RR", 560, 56, 0xFFFFFF, 0x404040), 60, 122));
		for (int k = 0; k < 30; k++) {
			String l = k < 26 ? "" + (char) ('A' + k) : new String[] { "<", "OK", "SPACE", "\u00D7" }[k - 26];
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
		anim(30, keys, keysP, back);
		List<int[]> rows = fr(), rowsH = fr();
		for (int k = 0; k < 9; k++) {
			rows.add(p(2, c2("RR", 400, 34, 0xE8D9A8, BROWN), 60, 70 + 38 * k));
			rowsH.add(p(2, c2("RR", 400, 34, AMBER, DKAMBER), 60, 70 + 38 * k));
		}
		rows.add(p(2, c2("RR", 240, 52, RED, DKRED), 500, 170)); // piece 9: delete button
		anim(31, rows);
		anim(32, rowsH);
		List<List<int[]>> box = new ArrayList<>();
		for (int t : new int[] { 0, 2, 8, 6, 1, 5, 7, 3, 4, 0, 2 }) {
			box.add(fr(p(2, tile(t), 0, 0)));
		}
		anims.put(35, box); // Loader.drawBox tiles
		anim(36, fr(p(2, c2("RR", 260, 32, BROWN, DKBROWN), 0, 0)), fr(p(2, c2("RR", 200, 28, BROWN, DKBROWN), 30, 2)));
		List<int[]> db = fr(p(2, c2("RR", 70, 30, GREEN, DKGREEN), 0, 0)), dbP = fr(p(2, c2("RR", 70, 30, AMBER, DKAMBER), 0, 0));
		anim(37, null, null, null, null, null, db, dbP, null, null, db, dbP);
		for (int k = 0; k < 6; k++) {
			twoState(38 + k, "RR", 300, 52, 250, 60 + 62 * k, GREEN, DKGREEN); // menu 11 buttons
		}
		anim(44, fr(p(2, spr(2, "BACK", 100, 50, RED, DKRED, null), 690, 420)));

		// ---- menus: mosaic ids, animation entry ids (entry index = position), texts
		menu(0, new int[] { 0 }, new int[] { 0, 1, 2, 2, 2, 2, 2, 2, 4, 3, 13, 7, 8, 9, 10, 11 },
				new int[][] { t(1, 6, 400, 109), t(4, 1, 400, 24), t(1, 3, 400, 233), t(1, 4, 400, 357), t(1, 0, 400, 419),
						t(1, 7, 400, 171), t(1, 2, 400, 295) });
		menus[0][1].get(8)[2] = 424; // hay bale: drawn at x = Width-70 (STAGE 11), y = 424
		menu(1, new int[] { 0, 1 }, new int[] { 2, 2, 2, 14, 21, 22, 21 },
				new int[][] { t(4, 3, 400, 12), t(4, 3, 400, 12), t(0, 13, 360, 432) });
		menu(2, new int[] { 0, 2 }, new int[] { 2, 2, 2, 14, 2, 5, 16, 19, 17, 2, 2, 18, 20 },
				new int[][] { t(4, 2, 400, 14), t(1, 12, 460, 121), t(1, 9, 460, 181), t(1, 10, 460, 241), t(1, 11, 460, 301),
						t(1, 12, 460, 361) });
		menu(3, new int[] { 0, 3 }, new int[] { 2, 2, 2, 14, 2 }, new int[][] { t(4, 4, 400, 8), t(0, 151, 400, 60) });
		for (int h = 0; h < 4; h++) {
			menu(new int[] { 4, 5, 8, 9 }[h], new int[] { 0, 4 }, new int[] { 2, 2, 2, 23 },
					new int[][] { t(4, 47, 400, 12), t(1, 180 + h, 40, 80, 20, 255), t(1, 14, 400, 427) });
		}
		menu(6, new int[] { 0, 5 }, new int[] { 2, 27, 2, 24, 28, 25, 26, 2, 2, 14 },
				new int[][] { t(4, 120, 410, 66), t(0, 119, 230, 124, 20, 255), t(1, 136, 400, 343), t(4, 116, 400, 10),
						t(0, 134, 490, 320) });
		menu(7, new int[] { 0 }, new int[] { 2 }, new int[][] { t(4, 2, 400, 10) });
		menu(10, new int[] { 0, 6 }, new int[] { 31, 44, 29, 30, 6 },
				new int[][] { t(4, 15, 400, 10), t(4, 17, 620, 108), t(1, 18, 620, 183) });
		int[][] t11 = new int[7][];
		for (int k = 0; k < 6; k++) {
			t11[k] = t(1, 36 + k, 400, 73 + 62 * k);
		}
		t11[6] = t(4, 42, 400, 10);
		menu(11, new int[] { 0 }, new int[] { 38, 39, 40, 41, 42, 43, 14 }, t11);

		sheet(2, "img/c.png");
		sheet(3, "img/d.png");
		writeLayout("menu.l");
	}

	static void writeLayout(String name) throws Exception {
		int na = ((TreeMap<Integer, ?>) anims).lastKey() + 1;
		List<byte[]>[] sec = new List[6];
		for (int i = 0; i < 6; i++) {
			sec[i] = new ArrayList<>();
		}
		for (List<Spr> l : cols) { // section 0: collections
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeShort(l.size());
			for (Spr s : l) {
				o.writeShort(s == null ? 0 : s.x);
				o.writeShort(s == null ? 0 : s.y);
				o.writeShort(s == null ? 1 : s.w);
				o.writeShort(s == null ? 1 : s.h);
			}
			sec[0].add(b.toByteArray());
		}
		for (int m = 0; m <= ((TreeMap<Integer, ?>) mosaics).lastKey(); m++) { // section 1: mosaics
			sec[1].add(pieces(mosaics.get(m)));
		}
		for (int a = 0; a < na; a++) { // section 2: animations
			List<List<int[]>> fs = anims.getOrDefault(a, Arrays.asList((List<int[]>) null));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(fs.size());
			for (List<int[]> f : fs) {
				b.write(pieces(f));
			}
			sec[2].add(b.toByteArray());
		}
		for (List<int[]>[] m : menus) { // section 4: menus
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			for (int k = 0; k < 2; k++) {
				o.writeByte(m[k].size());
				for (int[] e : m[k]) {
					o.writeByte(e[0]);
					o.writeByte(0); // anchor flag
					o.writeShort(0); // height
					o.writeShort(e[1]);
					o.writeShort(e[2]);
				}
			}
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
		int pos = 6;
		for (List<byte[]> s : sec) {
			pos += 2 * s.size();
		}
		DataOutputStream o = out(name);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (List<byte[]> s : sec) {
			o.writeByte(s.size());
			for (byte[] r : s) {
				o.writeShort(pos + body.size());
				body.write(r);
			}
		}
		o.write(body.toByteArray());
		o.close();
		if (o.size() > 36000) {
			throw new IllegalStateException(name + " is over Loader.MAX_BYTE: " + o.size());
		}
	}

	/** u8 count, then per piece u8 col, u16 num, x, y; a null list is an empty frame. */
	static byte[] pieces(List<int[]> l) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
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

	// ================================================================ other images, terms

	static void extraImages() throws Exception {
		BufferedImage k = new BufferedImage(180, 45, BufferedImage.TYPE_INT_ARGB); // soft keys: nom 0, 1 x normal, pressed
		Graphics2D g = gfx(k);
		for (int i = 0; i < 4; i++) {
			Spr s = new Spr();
			s.kind = "RR";
			s.x = 45 * i;
			s.w = s.h = 45;
			s.fill = (i & 1) == 0 ? BLUE : AMBER;
			s.line = DKBLUE;
			s.label = i < 2 ? "=" : "@";
			paint(g, s);
		}
		png(k, "img/knopi.png");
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
		Random r = new Random(7);
		double ph = 0;
		int s0 = (int) (at * RATE), n = (int) (dur * RATE);
		for (int i = 0; i < n && s0 + i < b.length; i++) {
			double t = (double) i / n, f = f0 + (f1 - f0) * t;
			ph += f / RATE;
			double v, x = ph - Math.floor(ph);
			v = wave == 0 ? Math.sin(2 * Math.PI * x) : wave == 1 ? (x < 0.5 ? 1 : -1) * 0.6 : wave == 2 ? (2 * x - 1) * 0.7
					: r.nextDouble() * 2 - 1;
			double env = Math.min(1, i / (0.005 * RATE)) * (1 - t) * (1 - t * 0.3);
			b[s0 + i] += v * vol * env;
		}
	}

	static void ogg(float[] b, String name) throws Exception {
		File wav = File.createTempFile("snd", ".wav");
		DataOutputStream o = new DataOutputStream(new FileOutputStream(wav));
		int n = b.length;
		o.writeBytes("RIFF");
		o.writeInt(Integer.reverseBytes(36 + 2 * n));
		o.writeBytes("WAVEfmt ");
		o.writeInt(Integer.reverseBytes(16));
		o.writeInt(Integer.reverseBytes(0x10001)); // PCM, mono
		o.writeInt(Integer.reverseBytes(RATE));
		o.writeInt(Integer.reverseBytes(2 * RATE));
		o.writeInt(Integer.reverseBytes(0x100002)); // block 2, 16 bits
		o.writeBytes("data");
		o.writeInt(Integer.reverseBytes(2 * n));
		for (float v : b) {
			o.writeShort(Short.reverseBytes((short) (Math.max(-1, Math.min(1, v)) * 30000)));
		}
		o.close();
		new File(OUT + name).getParentFile().mkdirs();
		Process p = new ProcessBuilder("oggenc", "-Q", "-s", "1", "-q", "1", "-o", OUT + name, wav.getPath()).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("oggenc failed for " + name);
		}
		wav.delete();
	}

	static double hz(int midi) {
		return 440 * Math.pow(2, (midi - 69) / 12.0);
	}

	/** A tune of eighth notes (midi numbers, 0 rest) over a bass of quarter notes. */
	static float[] tune(int bpm, int wave, int[] mel, int[] bass) {
		double e = 30.0 / bpm;
		float[] b = new float[(int) (mel.length * e * RATE) + RATE / 4];
		for (int i = 0; i < mel.length; i++) {
			if (mel[i] > 0) {
				tone(b, i * e, e * 1.6, hz(mel[i]), hz(mel[i]), wave, 0.3);
			}
		}
		for (int i = 0; bass != null && i < bass.length; i++) {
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
		f.getParentFile().mkdirs();
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
	}

	static void png(BufferedImage img, String name) throws IOException {
		File f = new File(OUT + name);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
	}
}
