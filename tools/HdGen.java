/*
 * Converts the 800x480 assets into the HD set. Each font is rescaled into a multi-row atlas, and
 * each layout is parsed from its pointer-table binary form into a Lay, edited, scaled and written
 * back. The sheets are redrawn at HD scale. main keeps a fixed order. First, small, copy and sized
 * mark frames, and each marked frame gets a copy appended to its collection. Then sheet lays out
 * every sheet and records each copy's HD rectangle in the shared placed map. Only after that does
 * scale rewrite the layouts, replacing each copy with its placed rectangle. The static maps
 * placed, smallPieces, smallOf and sizedOf carry this state between the calls.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Makes the HD data under src/main/assets/s5/ (screens above 1024x600, canvas 1280x752) from the
 * 800x480 files AssetGen wrote: fonts in the HD .dat layout, sheets and layouts scaled by
 * 1280/800 x 752/480, sheets placed in the HD image slots of Loader.zamenaCol, and img/back.png
 * (the level background farmSim draws in HD). See tools/README.md. Run from the project root
 * after AssetGen: java tools/HdGen.java
 */
public class HdGen {
	static final String IN = "src/main/assets/", OUT = IN + "s5/";
	/**
	 * SX is 1.6 and SY is about 1.5667, so the 800x480 corner maps exactly onto 1280x752.
	 */
	static final double SX = 1280 / 800.0, SY = 752 / 480.0;
	/**
	 * Source sheets are loaded once by src() and reused by sheet, back and the menu-button crop.
	 */
	static Map<String, BufferedImage> src = new HashMap<>();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// Fonts f0 to f4 are converted first because they use no layout data.
		for (int n = 0; n < 5; n++) {
			font("f" + n + "/font_0");
		}
		// The map and shop layouts are read with mapShop true, so their section 4 is parsed as a
		// marker list instead of as menus.
		Lay menu = read("menu.l", false), level = read("level.l", false), map = read("mapb.l", true);
		Lay shop = read("shopc.l", true);
		// what the HD code draws at 1.5x (Loader.drawAnimationScale, drawMosaicScale, the map's
		// markers) is kept at 1/1.5 of its HD size and place, in frames of its own
		pad(menu.cols.get(2), 189); // Loader draws col 2 frames 182 and 188 on stage 15
		// Animation 23 is shrunk by the small() call below. The unshrunk copy keeps full-size
		// frames, and menus 8 and 9 are pointed at it.
		int help = copy(menu, 23, false); // animations 20-27 are drawn at 1.5x in help menus 4 and 5 only
		entry(menu, 8, 23, help);
		entry(menu, 9, 23, help);
		// Only menu 1's entries move to the shrunk copy of 14, so every other user of animation 14
		// keeps the full-size frames.
		entry(menu, 1, 14, copy(menu, 14, true)); // every entry of menu 1 is drawn at 1.5x
		small(menu, null, 5, 7, 12, 36, 37, 21, 23);
		small(menu, new int[] { 3 }, 1);
		small(menu, new int[] { 2, 3, 4 }, 8, 9, 10, 11, 45); // the main buttons opening
		// This has to run before the sheet calls, because sheet places only the sized copies that
		// already exist.
		stage15Frames(menu);
		small(level, null, 2, 5, 6, 8, 9, 10, 11, 12, 14, 15, 17, 20, 21, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 34,
				36, 37, 40, 41, 43, 46, 47);
		small(map, null, 36);
		for (int[] m : map.markers) { // the windmill and the level signs
			small(map, null, m[0]);
		}
		for (int[] p : map.mosaics.get(0)) {
			smallPiece(map, p);
		}
		// Markers are not frames, so no copy is made for them. Adding them here only makes scale
		// divide their positions by 1.5.
		smallPieces.addAll(map.markers); // Loader.drawLevel places the map's markers at 1.5x
		// HD slot letter <- the 800x480 sheets stacked in it (with a collection holding their pieces):
		// menus col n -> slot n, level col n -> n+2, shop col 1 -> 2 and col n -> n+2, map col 1 -> 2
		// and col 2 -> 9 (j)
		sheet("c", "c", menu.cols.get(2));
		sheet("d", "d", menu.cols.get(3));
		sheet("e", "e", level.cols.get(2));
		sheet("f", "f", level.cols.get(3));
		sheet("g", "b", level.cols.get(1));
		// Slot j stacks sheet g and then sheet e. sheet adds g's height to e's y, which matches
		// move(map, 4, 2, g's height) further down.
		sheet("j", "g", map.cols.get(2), "e", map.cols.get(4));
		// back reads mosaic 0 while the level still holds its 800x480 collections, before move and
		// scale change them.
		back(level);

		scale(menu);
		stage15(menu);
		menu.write("menu.l");

		// The button rectangle is taken before move and scale, so r still holds sheet b
		// coordinates for the unscaled crop into img/i.png.
		int[] knop = level.anims.get(48).get(0).get(0); // menu button (farmSim.menuRect)
		int[] r = level.cols.get(knop[0]).get(knop[1]);
		move(level, 1, 4, 0); // field sheet b: slot 6
		scale(level);
		// farmSim draws col 6 frame 127 at 1.5x as the HD menu button: slot 8 holds it unscaled
		level.cols.add(new ArrayList<>());
		level.cols.add(new ArrayList<>());
		pad(level.cols.get(6), 127);
		level.cols.get(6).add(new int[] { 0, 0, r[2], r[3] });
		png(src("b").getSubimage(r[0], r[1], r[2], r[3]), "img/i.png");
		level.write("level.l");

		// The dy of g's height shifts sheet e's frames below g, matching the way sheet stacked
		// them in slot j.
		move(map, 4, 2, src("g").getHeight()); // panels sheet e: under g in slot 9
		scale(map);
		map.write("mapb.l");

		move(shop, 5, 3, 0); // houses sheet f: slot 5
		scale(shop);
		shop.write("shopc.l");
	}

	static final double K = 1.5; // the 1.5x of Loader.drawAnimationScale and drawCollectionWithSlale
	/**
	 * Keys are the frame record arrays themselves. Identity lookup keeps two copies with equal
	 * values apart, and it still finds a record after move, because move reuses small records as
	 * they are.
	 */
	static Map<int[], int[]> placed = new IdentityHashMap<>(); // small frame -> its rectangle in the HD sheet
	/**
	 * This holds the pieces and markers whose positions scale divides by 1.5. Identity membership
	 * is per array, so an array added twice is only processed once.
	 */
	static Set<int[]> smallPieces = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Per layout, this maps (collection << 16) | frame to the index of that frame's small copy, so
	 * every piece sharing a frame shares one copy.
	 */
	static Map<Lay, Map<Integer, Integer>> smallOf = new HashMap<>();

	/**
	 * This gives the HD value at 1/1.5. For example, sx(30) = round(20 * 1.6) = 32.
	 */
	static int sx(double v) { // the 1/1.5 of HD sizes and places
		return rx(v / K);
	}

	static int sy(double v) {
		return ry(v / K);
	}

	/** Frames of animations (null: all) kept small. */
	static void small(Lay l, int[] frames, int... anims) {
		for (int a : anims) {
			List<List<int[]>> an = l.anims.get(a);
			for (int f = 0; f < an.size(); f++) {
				final int ff = f;
				if ((frames == null) || Arrays.stream(frames).anyMatch(v -> v == ff)) {
					for (int[] p : an.get(f)) {
						smallPiece(l, p);
					}
				}
			}
		}
	}

	/** The piece points at a small copy of its frame, and its place shrinks with it. */
	static void smallPiece(Lay l, int[] p) {
		// add returns false for a piece already handled. Without this check, a second call would
		// re-point the piece at a copy of its own copy.
		if (smallPieces.add(p)) {
			Map<Integer, Integer> m = smallOf.computeIfAbsent(l, k -> new HashMap<>());
			List<int[]> c = l.cols.get(p[0]);
			int[] r = c.get(p[1]);
			p[1] = m.computeIfAbsent((p[0] << 16) | p[1], k -> {
				// The trailing 1 makes the record length 5. sheet and scale use that length to
				// recognise a small copy that still holds its 800x480 rectangle.
				c.add(new int[] { r[0], r[1], r[2], r[3], 1 });
				return c.size() - 1;
			});
		}
	}

	/** A copy of animation a at the end of the layout's animations, small or not; its number. */
	static int copy(Lay l, int a, boolean small) {
		// The pieces are cloned so that shrinking the copy re-points only the copy's pieces and
		// leaves the original animation's p[1] unchanged.
		List<List<int[]>> c = new ArrayList<>();
		for (List<int[]> f : l.anims.get(a)) {
			List<int[]> cf = new ArrayList<>();
			for (int[] p : f) {
				cf.add(p.clone());
			}
			c.add(cf);
		}
		l.anims.add(c);
		if (small) {
			small(l, null, l.anims.size() - 1);
		}
		return l.anims.size() - 1;
	}

	/** The animation entries of menu num showing animation from show animation to. */
	static void entry(Lay l, int num, int from, int to) {
		// e skips the entries of all earlier menus. c[0] then skips this menu's mosaic part, so
		// only its animation records are scanned, and en[0] is the animation id.
		int e = 0;
		for (int k = 0; k < num; k++) {
			e += menuSize(l, k);
		}
		int[] c = l.menus.get(num);
		for (int[] en : l.entries.subList(e + c[0], e + c[0] + c[1])) {
			if (en[0] == from) {
				en[0] = to;
			}
		}
	}

	static int menuSize(Lay l, int k) {
		return l.menus.get(k)[0] + l.menus.get(k)[1] + l.menus.get(k)[2];
	}

	/** Index in the entries of menu num's part j (0 mosaics, 1 animations, 2 texts). */
	static int start(Lay l, int num, int j) {
		int e = 0;
		for (int k = 0; k < num; k++) {
			e += menuSize(l, k);
		}
		for (int k = 0; k < j; k++) {
			e += l.menus.get(num)[k];
		}
		return e;
	}

	static int[] rec(Lay l, int num, int j, int i) {
		return l.entries.get(start(l, num, j) + i);
	}

	/** Record r at the end of menu num's part j. */
	static void add(Lay l, int num, int j, int[] r) {
		// The post-increment inserts at the current end of part j and raises that count in place.
		// Every later entry shifts by one, and because start() recomputes from the counts, later
		// rec() calls stay consistent.
		l.entries.add(start(l, num, j) + l.menus.get(num)[j]++, r);
	}

	// Loader.correctMnStage15 and correctMnStage15ColB, which game.loadLayout runs on the HD menu
	// layout, set fixed HD places: the main buttons in a column at x 473 (entries 11, 10, 12, 14, 13
	// at y 190..510, 80 apart, pieces relative to the entry, 333x57), their texts, the options
	// rows as a grid of 333x57 entries, 18 dialog texts and more. The HD menu is made for them.
	static final int[][] OPENING = { { 74, 13, 74, 13 }, { 148, 25, 37, 6 }, { 200, 34, 11, 2 } }; // frames 2-4 at 1/1.5: w, h, x, y
	/**
	 * The key includes w x h, so the same frame requested at two sizes gets two copies, while
	 * repeated requests at one size share a copy.
	 */
	static Map<String, Integer> sizedOf = new HashMap<>();

	/** The piece points at a copy of its frame kept at w x h in the HD sheet. */
	static void sized(Lay l, int[] p, int w, int h) {
		List<int[]> c = l.cols.get(p[0]);
		int[] r = c.get(p[1]);
		p[1] = sizedOf.computeIfAbsent(p[0] + "/" + p[1] + "/" + w + "x" + h, k -> {
			// The 7-long record carries its exact HD width and height, which sheet uses instead of
			// deriving them from r[2] and r[3].
			c.add(new int[] { r[0], r[1], r[2], r[3], 1, w, h });
			return c.size() - 1;
		});
	}

	/** Before the sheets: the main buttons and the options rows at the sizes the fix gives them. */
	static void stage15Frames(Lay l) {
		for (int a : new int[] { 7, 8, 9, 10, 11, 45 }) {
			List<List<int[]>> an = l.anims.get(a);
			for (int f = 0; f < an.size(); f++) {
				for (int[] p : an.get(f)) {
					if ((f >= 2) && (f <= 4)) { // the opening, drawn at 1.5x
						sized(l, p, OPENING[f - 2][0], OPENING[f - 2][1]);
					} else { // Loader draws the play button at 1.5x
						// 222x38 is 333x57 divided by 1.5, which leaves room for the 1.5x drawing
						// of the play button (animation 7).
						sized(l, p, (a == 7) ? 222 : 333, (a == 7) ? 38 : 57);
					}
				}
			}
		}
		for (int a = 16; a <= 20; a++) {
			for (int f = 6; f <= 7; f++) {
				for (int[] p : l.anims.get(a).get(f)) {
					sized(l, p, 333, 57);
				}
			}
		}
	}

	/** n pieces of no size (collection 0 frame 1) at 0, y. */
	static List<int[]> pads(int n, int y) {
		// Every pad references collection 0 frame 1. Pads only extend the piece lists up to the
		// indexes stage15 addresses.
		List<int[]> l = new ArrayList<>();
		for (int k = 0; k < n; k++) {
			l.add(new int[] { 0, 1, 0, y });
		}
		return l;
	}

	/** After scale: places and the pieces, entries and texts the fix sets, in HD units. */
	static void stage15(Lay l) {
		// The padded records are zero-size 4-element arrays, so sheet skips them and scale keeps
		// them at zero.
		pad(l.cols.get(0), 43); // frames 3-19, 41, 42 grow 1.5x: empty ones stay empty
		pad(l.cols.get(1), 33); // ColB's frames 22-32; nothing draws collection 1
		for (int a : new int[] { 7, 8, 9, 10, 11, 45 }) {
			List<List<int[]>> an = l.anims.get(a);
			for (int f = 0; f < an.size(); f++) {
				for (int[] p : an.get(f)) {
					boolean open = (f >= 2) && (f <= 4);
					// This runs after scale, so the values are HD units. Non-opening pieces sit at
					// 0,0 relative to their menu entry.
					p[2] = open ? OPENING[f - 2][2] : 0;
					p[3] = open ? OPENING[f - 2][3] : 0;
				}
			}
		}
		List<List<int[]>> play = l.anims.get(7); // frame 8: 3 pieces the fix moves
		// Empty frames fill indexes 0 to 7 where missing, so the appended frame lands at index 8.
		while (play.size() < 8) {
			play.add(new ArrayList<>());
		}
		play.add(pads(3, 0));
		List<int[]> options = l.anims.get(8).get(0); // pieces 0-17 moved: piece 0 comes back to 0,0
		options.get(0)[2] = 56;
		options.get(0)[3] = 40;
		options.addAll(pads(17, 0));
		// the scenery's pieces 0-3, 5 go to the end; the fix puts those numbers in the button
		// column as (undrawn) touch boxes
		List<int[]> scenery = l.anims.get(0).get(0);
		int[] y = { 190, 350, 510, 430, 0, 270 };
		// Each chosen piece is copied to the end, and its index is replaced by collection 0 frame
		// 0 at x 473 and y[k]. y[4] is never read because 4 is not in the list.
		for (int k : new int[] { 0, 1, 2, 3, 5 }) {
			scenery.add(scenery.get(k));
			scenery.set(k, new int[] { 0, 0, 473, y[k] });
		}
		// no stage shift in HD: the scenery goes back to entry 0, under the title and balloon (entry 1)
		Collections.swap(l.entries, start(l, 0, 1), start(l, 0, 1) + 2);
		int[] button = { 11, 10, 12, 14, 13, 15 }; // play, no limit, options, about, awards, records/help
		int[] text = { 0, 5, 6, 3, 2, 4 }; // their texts (1 and 6 change places: the fix's 1 is Options)
		// Text 1 is cloned before being overwritten, so texts 1 and 6 trade places without losing
		// either record.
		int[] title = rec(l, 0, 2, 1).clone();
		l.entries.set(start(l, 0, 2) + 1, rec(l, 0, 2, 6));
		l.entries.set(start(l, 0, 2) + 6, title);
		for (int k = 0; k < button.length; k++) {
			// Animation records hold x and y in e[3] and e[4], and texts hold them in t[2] and
			// t[3]. For example, k = 2 (button 12, text 6, now at 1) gives the button 473,350 and
			// the text 640,357.
			int[] e = rec(l, 0, 1, button[k]), t = rec(l, 0, 2, (text[k] == 6) ? 1 : text[k]);
			e[3] = 473;
			e[4] = 190 + 80 * k;
			t[2] = 640;
			t[3] = 197 + 80 * k;
		}
		// options rows at their entries (the fix's grid: text 2, sound effects, on entry 7, text 4,
		// music, on entry 8)
		for (int a = 16; a <= 20; a++) {
			for (List<int[]> f : l.anims.get(a)) {
				for (int[] p : f) {
					p[2] = 0;
					p[3] = 0;
				}
			}
		}
		// This moves every piece of animation 5 up by 60 HD pixels.
		for (List<int[]> f : l.anims.get(5)) { // the options icon (drawn at 1.5x) above the grid
			for (int[] p : f) {
				p[3] -= 60;
			}
		}
		// the 7th text (640,667, under the options panel): the version; menu 10's text 0 (110,690):
		// "Player", at the bottom left of the players screen; the players' title goes to a 4th text
		add(l, 2, 2, new int[] { 1, 71, 640, 667, 17, 0, 255, 0 });
		// The old text 0 is appended as the fourth text before slot 0 is overwritten.
		add(l, 10, 2, rec(l, 10, 2, 0).clone());
		l.entries.set(start(l, 10, 2), new int[] { 1, 12, 110, 690, 17, 0, 255, 0 });
		// dialog: the caption, 17 texts drawMyDial never draws (id 5), then the body
		int[] body = rec(l, 3, 2, 1);
		l.entries.set(start(l, 3, 2) + 1, new int[] { 1, 5, 640, 94, 17, 0, 255, 0 });
		for (int k = 2; k <= 17; k++) {
			add(l, 3, 2, new int[] { 1, 5, 640, 94, 17, 0, 255, 0 });
		}
		add(l, 3, 2, body);
		// help: entries 4-12 (9-12 come back from -23 to 0,0); texts 1-4 moved back by what the fix
		// adds, texts 3 and 4 below the screen
		for (int m = 4; m <= 5; m++) {
			for (int k = 4; k <= 12; k++) {
				// Each new record clones entry 0 of the animation part. For k 9 to 12 it gets
				// offset 23,23, and for k 4 to 8 it gets 0,0.
				int[] e = rec(l, m, 1, 0).clone();
				e[3] = (k >= 9) ? 23 : 0;
				e[4] = e[3];
				add(l, m, 1, e);
			}
			for (int k = 3; k <= 4; k++) {
				add(l, m, 2, new int[] { 1, 14, 640, 2000, 20, 0, 255, 0 });
			}
			for (int k = 1; k <= 2; k++) {
				int[] t = rec(l, m, 2, k);
				// Subtracting -5 moves menu 4's text 2 right by 5, while the other texts move left
				// by 8. All of them move down by 20.
				t[2] -= ((m == 4) && (k == 2)) ? -5 : 8;
				t[3] += 20;
			}
		}
		for (int f = 0; f < 3; f++) { // award pictures: piece 11 moves up 1
			l.anims.get(22).get(f).addAll(pads(11, 1));
		}
		List<List<int[]>> previous = l.anims.get(25); // VIP previous: frames 0-3, piece 14 moves up 1
		previous.get(0).addAll(pads(14, 1));
		// Frames 1 to 3 are created as clones of frame 0, including its 14 appended pads.
		while (previous.size() < 4) {
			List<int[]> f = new ArrayList<>();
			for (int[] p : previous.get(0)) {
				f.add(p.clone());
			}
			previous.add(f);
		}
		l.anims.get(27).get(0).addAll(pads(2, 1)); // VIP item pictures: piece 2 moves up 1
	}

	static int rx(double v) {
		return (int) Math.round(v * SX);
	}

	static int ry(double v) {
		return (int) Math.round(v * SY);
	}

	/**
	 * The 1e-6 stops a floating product such as 5 * 1.6, which can land just above 8, from adding
	 * a pixel. 3 gives ceil(4.8) = 5.
	 */
	static int cx(double v) { // sizes round up, so scaled pieces laid side by side leave no gaps
		return (int) Math.ceil(v * SX - 1e-6);
	}

	static int cy(double v) {
		return (int) Math.ceil(v * SY - 1e-6);
	}

	static BufferedImage load(String name) throws IOException {
		return ImageIO.read(new File(IN + name));
	}

	static BufferedImage src(String sheet) throws IOException {
		if (!src.containsKey(sheet)) {
			src.put(sheet, load("img/" + sheet + ".png"));
		}
		return src.get(sheet);
	}

	/** Part x, y, w, h of s scaled to dw x dh, on its own (its edges take nothing from the neighbours). */
	static BufferedImage scaled(BufferedImage s, int x, int y, int w, int h, int dw, int dh) {
		// The part is copied into a standalone image so that bilinear filtering at its borders
		// cannot sample pixels outside the rectangle.
		BufferedImage part = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		part.createGraphics().drawImage(s.getSubimage(x, y, w, h), 0, 0, null);
		BufferedImage d = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = d.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(part, 0, 0, dw, dh, null);
		g.dispose();
		// channels to steps of 16: the smoothed edges otherwise triple the PNG sizes
		for (int j = 0; j < dh; j++) {
			for (int i = 0; i < dw; i++) {
				int p = d.getRGB(i, j), q = 0;
				// The loop is skipped when alpha is 0, so a fully transparent pixel becomes 0.
				// Otherwise each channel rounds to a multiple of 16, for example 123 → 131 & ~15 =
				// 128, and 248 → 256 is clamped to 255.
				for (int sh = 0; (sh < 32) && (p >>> 24 != 0); sh += 8) {
					q |= Math.min(255, (((p >> sh) & 255) + 8) & ~15) << sh;
				}
				d.setRGB(i, j, q);
			}
		}
		return d;
	}

	static void png(BufferedImage img, String name) throws IOException {
		File f = new File(OUT + name);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
	}

	/**
	 * HD sheet out: 800x480 sheets (name, then the collection of their pieces) one under another,
	 * scaled; under them the small frames (see small), in rows.
	 */
	static void sheet(String out, Object... ins) throws IOException {
		int h = 0, right = 0, bottom = 0;
		// The first pass finds the bounds of the scaled full-size frames. h adds each source
		// sheet's height, so a stacked sheet's rows land below the previous one.
		for (int k = 0; k < ins.length; k += 2) {
			for (int[] r : (List<int[]>) ins[k + 1]) {
				if ((r.length == 4) && (r[2] > 0) && (r[3] > 0)) {
					right = Math.max(right, rx(r[0]) + cx(r[2]));
					bottom = Math.max(bottom, ry(h + r[1]) + cy(r[3]));
				}
			}
			h += src((String) ins[k]).getHeight();
		}
		// Small copies start 1 pixel under the scaled sheets, with 1-pixel gaps. Rows wrap at
		// cx(1024) = ceil(1638.4) = 1639.
		int x = 0, y = bottom + 1, row = 0;
		for (int k = 1; k < ins.length; k += 2) {
			for (int[] r : (List<int[]>) ins[k]) {
				if (r.length >= 5) {
					// A frame 60x30 gives cx(40) = 64 and cy(20) = 32. Sized records use their
					// stored w and h.
					int w = (r.length == 7) ? r[5] : Math.max(1, cx(r[2] / K));
					int hh = (r.length == 7) ? r[6] : Math.max(1, cy(r[3] / K));
					if (x + w > cx(1024)) {
						x = 0;
						y += row + 1;
						row = 0;
					}
					placed.put(r, new int[] { x, y, w, hh });
					right = Math.max(right, x + w);
					bottom = Math.max(bottom, y + hh);
					row = Math.max(row, hh);
					x += w + 1;
				}
			}
		}
		BufferedImage img = new BufferedImage(right, bottom, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		h = 0;
		// The last pass draws every frame with a positive size, at its placed slot if it has one
		// and otherwise at its scaled 800x480 position.
		for (int k = 0; k < ins.length; k += 2) {
			BufferedImage s = src((String) ins[k]);
			for (int[] r : (List<int[]>) ins[k + 1]) {
				if ((r[2] > 0) && (r[3] > 0)) {
					int[] d = placed.containsKey(r) ? placed.get(r) : new int[] { rx(r[0]), ry(h + r[1]), cx(r[2]), cy(r[3]) };
					g.drawImage(scaled(s, r[0], r[1], r[2], r[3], d[2], d[3]), d[0], d[1], null);
				}
			}
			h += s.getHeight();
		}
		png(img, "img/" + out + ".png");
	}

	/**
	 * Non-HD .dat (u8 count, s8 tracing, space, baseline, {UTF glyph, s8 width}, glyphs in one row)
	 * to the HD one (u8 count, s8 tracing, space, baseline, letter height, {UTF glyph, s32 x, s32 y,
	 * s8 width}); scaled glyphs go in rows of at most 1024 pixels. Most HD text is drawn at 1.5x
	 * (drawStringScale, drawBlockTextScale), so the glyphs are 1/1.5 of their HD size.
	 */
	static void font(String name) throws IOException {
		BufferedImage row = load(name + ".png");
		DataInputStream in = new DataInputStream(new FileInputStream(IN + name + ".dat"));
		int n = in.readUnsignedByte(), tracing = in.readByte(), space = in.readByte(), baseline = in.readByte();
		// h is the glyph height at 1/1.5 of HD. For example, a 30-pixel row gives round(20 *
		// 1.5667) = 31.
		int h = sy(row.getHeight()), x = 0, ax = 0, ay = 0;
		String[] ch = new String[n];
		int[][] cell = new int[n][];
		for (int i = 0; i < n; i++) {
			ch[i] = in.readUTF();
			int w = in.readByte();
			int w2 = sx(w);
			// The atlas wraps at 1024 pixels with 1-pixel gaps between glyphs and rows.
			if (ax + w2 > 1024) {
				ax = 0;
				ay += h + 1;
			}
			// A cell holds the source x, atlas x, atlas y, new width and old width.
			cell[i] = new int[] { x, ax, ay, w2, w };
			ax += w2 + 1;
			x += w;
		}
		in.close();
		BufferedImage atlas = new BufferedImage(1024, ay + h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = atlas.createGraphics();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// The five header bytes are written raw, so tracing, space and baseline are scaled like
		// glyph sizes and cast to signed bytes.
		o.write(new byte[] { (byte) n, (byte) sx(tracing), (byte) sx(space), (byte) sy(baseline), (byte) h });
		for (int i = 0; i < n; i++) {
			int[] c = cell[i];
			// Each glyph is cut from the single source row by its old width and scaled to w2 x h.
			g.drawImage(scaled(row, c[0], 0, c[4], row.getHeight(), c[3], h), c[1], c[2], null);
			o.writeUTF(ch[i]);
			o.writeInt(c[1]);
			o.writeInt(c[2]);
			o.writeByte(c[3]);
		}
		png(atlas, name + ".png");
		try (FileOutputStream f = new FileOutputStream(OUT + name + ".dat")) {
			f.write(b.toByteArray());
		}
	}

	/** The 800x480 level's mosaic 0 (meadow, field, yard) as one 1280x752 picture. */
	static void back(Lay l) throws IOException {
		// The array is indexed by the level's collection number and gives the 800x480 sheet file
		// that collection's frames come from.
		String[] sheetOf = { null, "b", "e", "f", "e", "f", "g" }; // level col -> non-HD sheet
		BufferedImage img = new BufferedImage(800, 480, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int[] p : l.mosaics.get(0)) {
			int[] r = l.cols.get(p[0]).get(p[1]);
			g.drawImage(src(sheetOf[p[0]]).getSubimage(r[0], r[1], r[2], r[3]), p[2], p[3], null);
		}
		// The pieces are composed at 800x480 and then scaled once, so the background comes out as
		// a single 1280x752 image.
		png(scaled(img, 0, 0, 800, 480, 1280, 752), "img/back.png");
	}

	static void pad(List<int[]> col, int n) {
		while (col.size() < n) {
			col.add(new int[4]);
		}
	}

	static List<int[]> pieces(Lay l) {
		List<int[]> all = new ArrayList<>();
		for (List<int[]> m : l.mosaics) {
			all.addAll(m);
		}
		for (List<List<int[]>> a : l.anims) {
			for (List<int[]> f : a) {
				all.addAll(f);
			}
		}
		return all;
	}

	/** Collection from goes after the entries of collection to (emptied first when nothing uses it), dy lower. */
	static void move(Lay l, int from, int to, int dy) {
		while (l.cols.size() <= to) {
			l.cols.add(new ArrayList<>());
		}
		List<int[]> dst = l.cols.get(to);
		if (pieces(l).stream().noneMatch(p -> p[0] == to)) {
			dst.clear();
		}
		int base = dst.size();
		for (int[] r : l.cols.get(from)) {
			// Small copies are moved as the same array, because placed and scale look them up by
			// identity. Other records are rebuilt with y moved by dy.
			int[] n = (r.length == 5) ? r : new int[] { r[0], r[1] + dy, r[2], r[3] };
			dst.add(n);
		}
		// The source slot is left empty rather than removed, so the numbers of later collections
		// do not shift.
		l.cols.set(from, new ArrayList<>());
		for (int[] p : pieces(l)) {
			if (p[0] == from) {
				p[0] = to;
				p[1] += base;
			}
		}
	}

	static void scale(Lay l) {
		for (List<int[]> c : l.cols) {
			for (int i = 0; i < c.size(); i++) {
				int[] r = c.get(i);
				if (r.length >= 5) { // a small or sized frame; in collection 0 (boxes and points) only its size
					// An unplaced copy, such as one in collection 0, gets only its scaled 1/1.5
					// size at 0,0.
					c.set(i, placed.getOrDefault(r, new int[] { 0, 0, sx(r[2]), sy(r[3]) }));
				} else {
					c.set(i, new int[] { rx(r[0]), ry(r[1]), cx(r[2]), cy(r[3]) });
				}
			}
		}
		for (int[] p : pieces(l)) {
			boolean s = smallPieces.contains(p);
			p[2] = s ? sx(p[2]) : rx(p[2]);
			p[3] = s ? sy(p[3]) : ry(p[3]);
		}
		for (int[] m : l.markers) {
			boolean s = smallPieces.contains(m);
			m[1] = s ? sx(m[1]) : rx(m[1]);
			m[2] = s ? sy(m[2]) : ry(m[2]);
		}
		// A record of length 5 is a mosaic or animation entry. Any other length is a text.
		for (int[] e : l.entries) { // menu mosaic/animation: id, flag, height, x, y; text: font, id, x, y, anchor, type, width, gap
			if (e.length == 5) {
				e[2] = ry(e[2]);
				e[3] = rx(e[3]);
				e[4] = ry(e[4]);
			} else {
				e[2] = rx(e[2]);
				e[3] = ry(e[3]);
				// Widths below 247 scale but cap at 246 so they never turn into a code. For
				// example, 200 → 320 → 246.
				e[6] = e[6] < 247 ? Math.min(246, rx(e[6])) : e[6]; // 247, 250, 255 are width codes
			}
		}
		if (l.size != null) {
			l.size = new int[] { rx(l.size[0]), ry(l.size[1]) };
		}
	}

	static Lay read(String name, boolean mapShop) throws IOException {
		return new Lay(new DataInputStream(new FileInputStream(IN + name)).readAllBytes(), mapShop);
	}

	/** A layout in the Loader.init format (see tools/README.md and Loader.init). */
	static class Lay {
		List<List<int[]>> cols = new ArrayList<>(), mosaics = new ArrayList<>();
		List<List<List<int[]>>> anims = new ArrayList<>();
		List<int[]> markers = new ArrayList<>(), entries = new ArrayList<>();
		List<int[]> menus = new ArrayList<>(); // per menu: mosaic, animation, text counts
		/**
		 * These are the 10 raw bytes following a menu's text records, copied verbatim and only
		 * when the menu has texts.
		 */
		List<byte[]> uprav = new ArrayList<>();
		int[] size;
		boolean mapShop;
		byte[] d;
		/**
		 * i is the read cursor that u8 and u16 advance. Each section loop first sets it to a
		 * pointer-table offset.
		 */
		int i;

		int u8() {
			return d[i++] & 255;
		}

		int u16() {
			return (u8() << 8) | u8();
		}

		List<int[]> read(int n, int... widths) { // n records of u8 (1) / u16 (2) fields
			List<int[]> l = new ArrayList<>();
			for (int k = 0; k < n; k++) {
				int[] r = new int[widths.length];
				for (int f = 0; f < r.length; f++) {
					r[f] = widths[f] == 1 ? u8() : u16();
				}
				l.add(r);
			}
			return l;
		}

		Lay(byte[] data, boolean mapShop) {
			d = data;
			this.mapShop = mapShop;
			// The head has 6 sections, each a count byte followed by that many big-endian u16
			// offsets into the data.
			int[][] ptr = new int[6][];
			for (int t = 0; t < 6; t++) {
				ptr[t] = new int[u8()];
				for (int k = 0; k < ptr[t].length; k++) {
					ptr[t][k] = u16();
				}
			}
			for (int o : ptr[0]) {
				i = o;
				cols.add(read(u16(), 2, 2, 2, 2));
			}
			for (int o : ptr[1]) {
				i = o;
				mosaics.add(read(u8(), 1, 2, 2, 2));
			}
			for (int o : ptr[2]) {
				i = o;
				List<List<int[]>> a = new ArrayList<>();
				for (int f = u8(); f > 0; f--) {
					a.add(read(u8(), 1, 2, 2, 2));
				}
				anims.add(a);
			}
			for (int o : ptr[4]) {
				i = o;
				if (mapShop) {
					markers = read(u8(), 1, 2, 2, 1);
					continue;
				}
				int[] c = new int[3];
				for (int k = 0; k < 3; k++) {
					c[k] = u8();
					// Mosaic and animation records have 5 fields and text records have 8. All of
					// them go into one flat list in file order, with the counts kept in menus.
					entries.addAll(k < 2 ? read(c[k], 1, 1, 2, 2, 2) : read(c[k], 1, 1, 2, 2, 1, 1, 1, 1));
				}
				menus.add(c);
				uprav.add(c[2] > 0 ? Arrays.copyOfRange(d, i, i + 10) : new byte[0]);
			}
			if (ptr[5].length > 0) {
				i = ptr[5][0];
				size = new int[] { u16(), u16() };
			}
		}

		void write(String name) throws IOException {
			List<byte[]>[] sec = new List[6];
			for (int t = 0; t < 6; t++) {
				sec[t] = new ArrayList<>();
			}
			for (List<int[]> c : cols) {
				sec[0].add(rec(new int[] { c.size() }, 2, c, 2, 2, 2, 2));
			}
			for (List<int[]> m : mosaics) {
				sec[1].add(rec(new int[] { m.size() }, 1, m, 1, 2, 2, 2));
			}
			for (List<List<int[]>> a : anims) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(a.size());
				for (List<int[]> f : a) {
					b.write(rec(new int[] { f.size() }, 1, f, 1, 2, 2, 2));
				}
				sec[2].add(b.toByteArray());
			}
			if (mapShop) {
				sec[4].add(rec(new int[] { markers.size() }, 1, markers, 1, 2, 2, 1));
			}
			int e = 0;
			for (int k = 0; k < menus.size(); k++) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int j = 0; j < 3; j++) {
					int n = menus.get(k)[j];
					List<int[]> l = entries.subList(e, e + n);
					b.write(j < 2 ? rec(new int[] { n }, 1, l, 1, 1, 2, 2, 2) : rec(new int[] { n }, 1, l, 1, 1, 2, 2, 1, 1, 1, 1));
					e += n;
				}
				b.write(uprav.get(k));
				sec[4].add(b.toByteArray());
			}
			if (size != null) {
				sec[5].add(rec(size, 2, new ArrayList<>()));
			}
			// The head takes 6 count bytes plus 2 per record, so the first record's offset is pos,
			// and each later offset adds the body written so far.
			int pos = 6;
			for (List<byte[]> s : sec) {
				pos += 2 * s.size();
			}
			ByteArrayOutputStream head = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
			for (List<byte[]> s : sec) {
				head.write(s.size());
				for (byte[] r : s) {
					// Offsets are written as big-endian u16 values. The size check below keeps
					// every offset well under 65536.
					head.write((pos + body.size()) >> 8);
					head.write(pos + body.size());
					body.write(r);
				}
			}
			body.writeTo(head);
			if (head.size() > 36000) {
				throw new IllegalStateException(name + " is over Loader.MAX_BYTE");
			}
			try (FileOutputStream f = new FileOutputStream(OUT + name)) {
				head.writeTo(f);
			}
		}

		/** The head values (each hw bytes) then the records, each field u8 (1) or u16 (2). */
		static byte[] rec(int[] head, int hw, List<int[]> l, int... widths) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int v : head) {
				if (hw == 2) {
					b.write(v >> 8);
				}
				b.write(v);
			}
			for (int[] r : l) {
				for (int f = 0; f < r.length; f++) {
					if (widths[f] == 2) {
						b.write(r[f] >> 8);
					}
					b.write(r[f]);
				}
			}
			return b.toByteArray();
		}
	}
}
