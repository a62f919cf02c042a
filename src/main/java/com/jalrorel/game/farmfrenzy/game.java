package com.jalrorel.game.farmfrenzy;

import java.util.Random;

/**
 * The game canvas: owns the game thread, the start-up sequence, the per-mode drawing and touch
 * handling, the saved data and the music. Nearly everything is static, because the helpers
 * (GetResource, Loader, farmSim and the farm objects) reach it through the class name.
 */
public class game extends ScreenCanvas implements Runnable {

	// ---------------------------------------------------------------- files and names
	public static final String MENU_FILE = "/menu.l";
	public static final String[] LANG_FILES = { "/lang/en.txt" };
	public static final String MENU_BACK_FILE = "/img/mback.png";
	public static final String KNOPI_FILE = "/img/knopi.png";
	// music: 0 menu/map, 2 level lost, 4.. level music (soundGame + 4), 7 gold, 8 silver
	private static final String[] MUSIC = { "/mus/0", "/mus/1", "/mus/2", "/mus/3", "/mus/4", "/mus/5", "/mus/6",
			"/mus/7", "/mus/8" };
	private static final String RS_NOLIMIT = "nl";
	private static final String RS_VIP = "farmvip";

	private static final int ANDROID_KEY_BACK = 1048560;

	private static final int FRAME_TIME = 40;

	// numMenu -> layout mode (awards 7, help pages 5, VIP 6, the rest 0)
	private static final int[] MENU_MODE = { 0, 7, 0, 0, 5, 5, 6, 0, 5, 5, 0, 6 };

	// animations of the menu layout used for the "new" dialogs: box tiles and the Yes/No buttons
	private static final int DIAL_BOX_ANIM = 35;
	private static final int DIAL_KNOP_ANIM = 37;

	// ---------------------------------------------------------------- display, size, clip
	public static int clipX, clipY, clipW, clipH;
	public static int correctStageX = 0;
	public static int correctStageY = 0;
	public static int correctStageTouch = 0;
	public static boolean forBorder15 = false;
	public static boolean isUsedImgBuffer = false;
	public static int nNotRotate = 0;

	// ---------------------------------------------------------------- fonts and images
	public static ImageFont[] imgFnt = new ImageFont[5];
	public static boolean IMAGE_FONT = true;
	public static boolean needDefFont = false;
	public static char[] abc = " 0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,:;!?-+%/()'\"".toCharArray();
	public static boolean isFarsi = false;
	public static Image[] Img = new Image[10];
	public static Image iMenuBack;
	public static Image iNameChi;
	public static Image iKnopi;
	public static Image iKoreaInfo;
	public static Image iKoreaTopR;
	public static boolean isSmallCaption = false;
	public Image ImgBuffer;

	// ---------------------------------------------------------------- screens, menus, dialogs
	public static int numMenu = 0;
	public static int[] openMenu = new int[10];
	public static int[] animModel;
	public static int touch_flash = -1;
	public static int touch_flashDown = -1;
	public static boolean isSelectLanguage = false;
	public static boolean proLang = false;
	public static int isButtonMain = 0;
	public static int animKeyboard = -1;
	public static int animIcon = -1;
	// the more-games balloon (menu 0 entry 1, frame 3): x, y, width, height
	public static int[] flyBallonRect = { 30, 150, 180, 60 };
	public static boolean korea = false;
	public static int LANG_NUM = LANG_FILES.length;
	public static int isFlash = 0;
	public static boolean bVIBRATE = true;
	public static boolean myDial = false;
	public static int iMyDial = -1;
	public static boolean myDialNew = false;
	public static int iMyDialNew = -1;
	public static int kvoStrokDialNew = -1;
	public static boolean myDialGame = false;
	public static int iMyDialGame = -1;
	public static boolean isKeyboard = false;
	public static int posSymbol = -1;
	public static int isRepeetedProfile = -1;
	public static boolean pokaNet = false;
	public static boolean konec = false;
	public static boolean nepause = false;
	public static int kakajaTablRec = 1;
	public static int saveVelocityX = 0;
	public static int saveVelocityY = 0;

	// Yes/No (or OK) buttons of the "new" dialog on screen, {x, y, w, h}
	private static int[] dialYesRect;
	private static int[] dialNoRect;

	// ---------------------------------------------------------------- profiles and saves
	public static profile[] PROFILE;
	public static int currentProfile = 0;
	public static boolean vlivali = false;
	public static byte[] isOption;
	public static byte[] levelState;
	public static int[] levelScore;
	public static byte[] awardGame;
	public static byte[] lessons;
	public static byte[] accessVIP;
	public static int[] cardVIP;
	public static byte[] chooseVIP;
	public static int bankGame = 0;
	public static int moneyGame = 0;
	public static int[] infoLevel;
	public static byte[][] shopInfo = new byte[10][];
	public static int[] fullStatistic;
	public static byte[] gameData;
	public static byte[] gameDataNolimit;

	// ---------------------------------------------------------------- levels, map, awards
	public static final int LEVELS = 48;
	public static int[][] balans;
	public static int[][] lessonPos;
	public static int[] lessonOkRect;
	public static int isLesson = -1;
	public static int selectLevelForGame = -1;
	public static int levelComplete = -1;
	public static boolean bVseGag = false;
	public static int stageVseGag = 0;
	public static int vseRol = 0;
	public static boolean isNowStartNolimit = false;
	public static boolean isOpenNolimit = false;
	public static int scoresNoLimit = 0;
	public static int isPay = -1;

	// ---------------------------------------------------------------- sound
	public static SoundManager soundManager;
	public static int soundGame = 0;
	public static boolean nadoSound = false;
	public static boolean proSound = false;
	public static int TIME_VIBRATE = 100;
	public boolean startMusic = false;
	private static int currentMusic = 0;

	// ---------------------------------------------------------------- purchase, VIP
	public static Market androidMarket = null;
	public static String[] AM_PURCHASE_PREFIX_GOODS = {};
	public static boolean isAMmess = false;
	public static String strAMmess = null;
	public static int selectVIP = 0;
	public static byte[] accessVIPob = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	public static int[] cardVIPob = { -1, 0, 0 };
	public static boolean isVIP = false;
	public static boolean isVIPold = false;

	// ---------------------------------------------------------------- instance
	public farmSim FarmSim;
	public int animN = 0;
	public int currentAwardN = 0;
	public int isDeleteProfile = -1;
	public int isNotDeleteProfile = -1;
	public Object listStart;

	private boolean[] awardNow = new boolean[18];
	private Thread thread;
	private boolean paused = false;
	private int initStep = 0;
	private static final int INIT_STEPS = 30;

	private static Random rnd = new Random();

	public game(gameMIDlet midlet) {
		super();
		// Width/Height must be final before dConst.Init runs in the game thread.
		Width = AppCtrl.Width;
		Height = AppCtrl.Height;
		setClip(0, 0, Width, Height);
		mode = MODE_START;
		clearOpenMenu();
	}

	/**
	 * The first call starts the game thread (which runs the init sequence); later calls resume.
	 */
	public void start() {
		boolean resume = paused || startMusic;
		paused = false;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else if (resume) {
			// music stopped by setPause starts again where it should play
			startMusic = false;
			if (nadoSound && (mode != MODE_START)) {
				sound(currentMusic, true);
			}
		}
	}

	public void setPause() {
		if ((mode == MODE_GAME) && (FarmSim != null)) {
			FarmSim.setPause();
		} else {
			if (soundManager != null) {
				soundManager.stop();
			}
		}
		paused = true;
	}

	// ================================================================ init and loop

	public void run() {
		init();
		while (!konec) {
			long t = System.currentTimeMillis();
			if (!paused) {
				try {
					if (keyCode != 0) {
						int k = keyCode;
						keyCode = 0;
						if ((k == ANDROID_KEY_BACK) && newsOn() && YCGameService.self.isYCStateActive()) {
							YCGameService.self.onBack();
						} else {
							GetResource.androidProcessKey(k);
						}
					}
					if (touchItem != -1) {
						int item = touchItem;
						touchItem = -1;
						menuAction(item);
					}
					HCLib.update();
					process();
					redraw();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			long d = System.currentTimeMillis() - t;
			Sleep(d < FRAME_TIME - 10 ? FRAME_TIME - d : 10);
		}
	}

	private void init() {
		redrawInInit0(true);
		dConst.Init();
		correctStage();
		StringManager.init(LANG_FILES[0], false);
		redrawInInit0(false);
		GetResource.getFont();
		redrawInInit0(false);

		boolean firstRun = (loadData(GetResource.RSNAME) == null);
		GetResource.loadProfile();
		if (!loadGame(PROFILE[currentProfile].ID)) {
			initNewGame();
			save();
		}
		loadNolimit();
		loadVIPob();
		if ((isOption[2] > 0) && (isOption[2] < LANG_NUM)) {
			StringManager.init(LANG_FILES[isOption[2]], false);
		}
		SoundManager.SoundIsOn = (isOption[0] == 1);
		SoundManager.VibraIsOn = (isOption[1] == 1);
		redrawInInit0(false);

		GetResource.InitSoundPool();
		Loader.loadVseImg();
		if (dConst.HD) {
			iMenuBack = loadImage(MENU_BACK_FILE);
		}
		iKnopi = loadImage(KNOPI_FILE);
		soundManager = new SoundManager(MUSIC, 0);
		redrawInInit0(false);

		GetResource.bannerInit();
		YCGameService.initialize(gameMIDlet.instance, StringManager.getProperty("gameID", 0), gameMIDlet.strVersion,
				StringManager.getProperty("PORT_ID", 0), 0, YourCraft.UID, StringManager.getProperty("langID"), null,
				Width - 4, 4, GNode.ANCHOR_RIGHT | GNode.ANCHOR_TOP);
		YCGameService.self.setLocalization(new String[] { StringManager.getProperty("YCBACK", "Back"),
				StringManager.getProperty("YCMORE", "More") });

		proSound = firstRun;
		proLang = firstRun && (LANG_NUM > 1);
		if (!GetResource.hibernateRestore()) {
			firstScreen();
		}
	}

	private static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * First run: the language list (when there is more than one language), then the sound
	 * question (dialog 16) over the main menu; otherwise the main menu with its music.
	 */
	private void firstScreen() {
		if (proLang) {
			toMenu(2);
			isSelectLanguage = true;
		} else if (proSound) {
			toMenu(0);
			myDialNew = true;
			kvoStrokDialNew = -1;
			iMyDialNew = 16;
		} else {
			toMenu(0);
			sound(0, true);
		}
	}

	// Design size of each stage; the offsets centre a design on a screen of another size.
	private static void correctStage() {
		int dw = Width;
		int dh = Height;
		switch (dConst.STAGE) {
			case 15:
				dw = 1280;
				dh = 800;
				break;
			case 12:
				dw = 1024;
				dh = 600;
				break;
			case 14:
				dw = 960;
				dh = 540;
				break;
			case 11:
				dw = 800;
				dh = 480;
				break;
			case 10:
				dw = 480;
				dh = 320;
				break;
		}
		correctStageX = (dw - Width) >> 1;
		correctStageY = (Height - dh) >> 1;
	}

	/**
	 * Loading screen progress: one step per call; reset starts the bar again.
	 */
	public void redrawInInit0(boolean reset) {
		if (reset) {
			initStep = 0;
		} else {
			initStep++;
		}
		redraw();
	}

	private void process() {
		isFlash++;
		switch (mode) {
			case MODE_MENU:
			case MODE_HELP:
			case MODE_VIP:
			case MODE_AWARD:
				if (newsOn()) {
					YCGameService.self.process();
				}
				if ((numMenu == 0) && !myDialNew) {
					// Buttons open one after another: a button starts once the previous one
					// has reached state 2.
					for (int k = 0; k < 6; k++) {
						if (openMenu[k] < 4) {
							if ((k == 0) || (openMenu[k - 1] >= 2)) {
								openMenu[k]++;
							}
						}
					}
				}
				break;
			case MODE_GAME:
				if (FarmSim != null) {
					FarmSim.process();
				}
				break;
			case MODE_MAP:
			case MODE_SHOP:
				Loader.calcVelocity();
				break;
		}
	}

	// ================================================================ drawing

	public void paintUI(Graphics g) {
		setClip(0, 0, Width, Height);
		g.setClip(0, 0, Width, Height);
		switch (mode) {
			case MODE_START:
				drawLoading(g);
				break;
			case MODE_MENU:
			case MODE_HELP:
			case MODE_VIP:
			case MODE_AWARD:
				g.setColor(0);
				g.fillRect(0, 0, Width, Height);
				if ((numMenu == 3) && myDial) {
					if ((iMyDial == 13) && dConst.NADOSCALE) {
						Loader.drawMyDialScale13(g);
					} else {
						Loader.drawMyDial(g);
					}
				} else {
					Loader.drawItemMenu(g, numMenu);
				}
				if (myDialNew) {
					drawMyDialNew(g);
				}
				if (newsOn()) {
					YCGameService.self.draw(g, 0);
				}
				break;
			case MODE_GAME:
				if (FarmSim != null) {
					FarmSim.draw(g);
				}
				break;
			case MODE_MAP:
				Loader.drawLevel(g, Loader.velocityX, Loader.velocityY, true);
				break;
			case MODE_SHOP:
				Loader.drawLevel(g, Loader.velocityX, Loader.velocityY, false);
				break;
		}
		if (pokaNet) {
			drawNote(g, StringManager.getProperty("NONET"));
		}
	}

	private void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Width, Height);
		int w = Width >> 1;
		int h = Height >> 5;
		int x = (Width - w) >> 1;
		int y = (Height * 3) >> 2;
		g.setColor(0x808080);
		g.drawRect(x, y, w, h);
		int step = initStep > INIT_STEPS ? INIT_STEPS : initStep;
		g.setColor(0xffcc00);
		g.fillRect(x + 1, y + 1, (w - 1) * step / INIT_STEPS, h - 1);
	}

	private static String dialText(int n) {
		return StringManager.getProperty("DN" + n);
	}

	private static boolean isYesNoDial(int n) {
		return (n == 14) || (n == 16);
	}

	/**
	 * The "new" dialogs over the menus: a box with the text of key "DN"+kind and Yes/No buttons
	 * (kinds 14 and 16) or one OK button, laid out like farmSim.drawMyDialInGame.
	 */
	private void drawMyDialNew(Graphics g) {
		int dx = dConst.CS_NUM_105;
		int dy = dConst.CS_NUM_106;
		int[] t = Loader.drawBox(g, dx, dy, StringManager.getProperty("M8"), DIAL_BOX_ANIM, 0, false);
		int cx = t[0];
		int cy = t[1];
		int n = Loader.drawBlockText(g, dialText(iMyDialNew), 0, cx + (dx >> 1), cy + dConst.CS_NUM_117, 17, dx
				- dConst.CS_NUM_117, 0);
		if (kvoStrokDialNew == -1) {
			kvoStrokDialNew = n;
		}
		int by = cy + dy - dConst.CS_NUM_94 - (dConst.CS_NUM_96 >> 1);
		if (isYesNoDial(iMyDialNew)) {
			dialYesRect = new int[] { cx + dConst.CS_NUM_97, by, dConst.CS_NUM_95, dConst.CS_NUM_96 };
			dialNoRect = new int[] { cx + dx - dConst.CS_NUM_97 - dConst.CS_NUM_95, by, dConst.CS_NUM_95, dConst.CS_NUM_96 };
			drawDialKnop(g, dialNoRect, touch_flash == 200, "T114");
			drawDialKnop(g, dialYesRect, touch_flash == 201, "T115");
		} else {
			dialYesRect = new int[] { cx + ((dx - dConst.CS_NUM_95) >> 1), by, dConst.CS_NUM_95, dConst.CS_NUM_96 };
			dialNoRect = null;
			drawDialKnop(g, dialYesRect, touch_flash == 201, "T5");
		}
	}

	private static void drawDialKnop(Graphics g, int[] r, boolean down, String key) {
		String s = StringManager.getProperty(key);
		if (dConst.NADOSCALE) {
			Loader.drawAnimationScale(g, DIAL_KNOP_ANIM, down ? 6 : 5, r[0], r[1]);
			imgFnt[1].drawStringScale(g, s, r[0] + dConst.CS_NUM_282, r[1] + dConst.CS_NUM_165, 17);
		} else {
			Loader.drawAnimation(g, DIAL_KNOP_ANIM, down ? 6 : 5, r[0], r[1]);
			imgFnt[1].drawString(g, s, r[0] + dConst.CS_NUM_282, r[1] + dConst.CS_NUM_165, 17);
		}
	}

	private static void drawNote(Graphics g, String s) {
		int h = imgFnt[0].getHeight() << 1;
		g.setColor(0);
		g.fillRect(0, (Height - h) >> 1, Width, h);
		imgFnt[0].drawString(g, s, Width >> 1, (Height - imgFnt[0].getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
	}

	public static void drawAMmess(Graphics g) {
		if (strAMmess != null) {
			drawNote(g, strAMmess);
		}
	}

	// Stage 12 on a smaller screen: the two halves of a border animation, each clipped to its
	// side of the screen and the right one moved in by the missing width.
	public static void drawLeftBorderStage15(Graphics g, int anim) {
		forBorder15 = true;
		g.setClip(0, 0, Width >> 1, Height);
		Loader.drawAnimation(g, anim, 0, 0, 0);
		g.setClip(0, 0, Width, Height);
		forBorder15 = false;
	}

	public static void drawRightBorderStage15(Graphics g, int anim, int fl) {
		forBorder15 = true;
		g.setClip(Width >> 1, 0, Width - (Width >> 1), Height);
		Loader.drawAnimationBez(g, anim, 0, -(correctStageX << 1), 0, fl);
		g.setClip(0, 0, Width, Height);
		forBorder15 = false;
	}

	public static void clipRect(int x, int y, int w, int h) {
		int x2 = Math.min(clipX + clipW, x + w);
		int y2 = Math.min(clipY + clipH, y + h);
		clipX = Math.max(clipX, x);
		clipY = Math.max(clipY, y);
		clipW = x2 - clipX;
		clipH = y2 - clipY;
	}

	public static void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	// ================================================================ touch

	private int scaleX(int x) {
		return dConst.HD ? GetResource.getScaledPosX(x) : x;
	}

	private int scaleY(int y) {
		return dConst.HD ? GetResource.getScaledPosY(y) : y;
	}

	// the news service runs while the main menu shows (logo in the corner, news window on top)
	private static boolean newsOn() {
		return (mode == MODE_MENU) && (numMenu == 0) && !myDialNew && (YCGameService.self != null);
	}

	public void keyPressed(int keyCode) {
		if (!HCLib.keyEvent(HCLib.KEY_EVENT_PRESSED, keyCode)) {
			super.keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		if (!HCLib.keyEvent(HCLib.KEY_EVENT_RELEASED, keyCode)) {
			super.keyReleased(keyCode);
		}
	}

	private static boolean inRect(int x, int y, int[] r) {
		return (r != null) && (x >= r[0]) && (y >= r[1]) && (x < r[0] + r[2]) && (y < r[1] + r[3]);
	}

	// Menu animations are placed at the origin with screen positions in their pieces; entries
	// drawn shifted by correctStageX are tested with the same shift.
	private static boolean hitEntry(int i, int x, int y, int shift) {
		if ((animModel == null) || (i >= animModel.length)) {
			return false;
		}
		return Loader.downTouch(animModel[i], x + shift, y) != -1;
	}

	private static int menuShift(int num, int i) {
		if (num == 0) {
			return ((i == 2) || (i == 6)) ? 0 : correctStageX;
		}
		if ((num >= 1) && (num <= 3)) {
			return (i == 3) ? (correctStageX << 1) : correctStageX;
		}
		if ((num == 6) && (i == 9)) {
			return correctStageX << 1;
		}
		if ((num == 4) || (num == 5) || (num == 8) || (num == 9)) {
			return (i == 3) ? (correctStageX << 1) : correctStageX;
		}
		return 0;
	}

	// Back/OK entry of each menu (touch_flash 101), -1 for none.
	private static int backEntry(int num) {
		switch (num) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 8:
			case 9:
				return 3;
			case 6:
				return 9;
			case 10:
				return 1;
			case 11:
				return 6;
		}
		return -1;
	}

	// Options rows (touch_flash 0..4: language, sound effects, vibration, music, profile) and
	// the menu 2 entries drawing them.
	private static final int[] OPTION_ENTRY = { 6, 8, 11, 7, 12 };

	/**
	 * The item under the point on the current menu screen: main-menu button k (0..5), option
	 * row, 101 back, 200/201 dialog No/Yes; -1 for none.
	 */
	private int findItem(int x, int y) {
		if (myDialNew) {
			if (inRect(x, y, dialYesRect)) {
				return 201;
			}
			if (inRect(x, y, dialNoRect)) {
				return 200;
			}
			return -1;
		}
		int be = backEntry(numMenu);
		if ((be != -1) && hitEntry(be, x, y, menuShift(numMenu, be))) {
			return 101;
		}
		if (numMenu == 0) {
			for (int k = 0; k < 6; k++) {
				int e = (k < 5) ? 11 + k : 10;
				if ((openMenu[k] == 4) && hitEntry(e, x, y, menuShift(0, e))) {
					if ((k == 4) && !StringManager.isRecordy && !StringManager.isHELP) {
						continue;
					}
					if ((k == 5) && !isOpenNolimit) {
						continue;
					}
					return k;
				}
			}
		} else if ((numMenu == 2) && !isSelectLanguage) {
			for (int k = 0; k < OPTION_ENTRY.length; k++) {
				if (hitEntry(OPTION_ENTRY[k], x, y, menuShift(2, OPTION_ENTRY[k]))) {
					return k;
				}
			}
		}
		return -1;
	}

	public void pointerPressed(int x, int y) {
		x = scaleX(x);
		y = scaleY(y);
		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_PRESSED, x, y)) {
			return;
		}
		if (konec || nepause) {
			return;
		}
		if (newsOn()) {
			YCGameService.self.press(x, y);
			if (YCGameService.self.isYCStateActive()) {
				return;
			}
		}
		switch (mode) {
			case MODE_MENU:
			case MODE_HELP:
			case MODE_VIP:
			case MODE_AWARD:
				touch_flashDown = -1;
				touch_flash = findItem(x, y);
				break;
			case MODE_GAME:
				if (FarmSim != null) {
					FarmSim.click(x, y);
				}
				break;
		}
	}

	public void pointerDragged(int x, int y) {
		x = scaleX(x);
		y = scaleY(y);
		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_DRAGGED, x, y)) {
			return;
		}
		if (newsOn()) {
			YCGameService.self.drag(x, y);
			if (YCGameService.self.isYCStateActive()) {
				return;
			}
		}
		if ((touch_flash != -1) && (mode != MODE_GAME) && (findItem(x, y) != touch_flash)) {
			touch_flash = -1;
			touch_flashDown = -1;
		}
	}

	public void pointerReleased(int x, int y) {
		x = scaleX(x);
		y = scaleY(y);
		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_RELEASED, x, y)) {
			return;
		}
		if (konec || nepause) {
			return;
		}
		if (newsOn()) {
			YCGameService.self.release(x, y);
			if (YCGameService.self.isYCStateActive()) {
				return;
			}
			// the more-games balloon opens the news window, as a tap on its logo does
			if (StringManager.isMoreGame && inRect(x, y, flyBallonRect) && YCGameService.self.initialized) {
				YCGameService.self.logoWindow.onClick(0, 0);
				return;
			}
		}
		switch (mode) {
			case MODE_MENU:
			case MODE_HELP:
			case MODE_VIP:
			case MODE_AWARD:
				int item = touch_flash;
				touch_flash = -1;
				touch_flashDown = -1;
				if ((item != -1) && (findItem(x, y) == item)) {
					touchItem = item;
				}
				break;
		}
	}

	// item released on, acted on by the game thread between frames
	private volatile int touchItem = -1;

	private void menuAction(int item) {
		if (myDialNew) {
			dialNewAction(item == 201);
			return;
		}
		if (item == 101) {
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
			return;
		}
		if (numMenu == 0) {
			mainMenuAction(item);
		} else if (numMenu == 2) {
			optionAction(item);
		}
	}

	// Main menu buttons: 0 play, 1 options, 2 awards, 3 about, 4 records or help, 5 no-limit.
	private void mainMenuAction(int k) {
		switch (k) {
			case 0:
				initMap(false);
				sound(0, true);
				break;
			case 1:
				toMenu(2);
				break;
			case 2:
				currentAwardN = 0;
				toMenu(1);
				break;
			case 3:
				toMenu(3);
				myDial = true;
				iMyDial = 13;
				break;
			case 4:
				if (StringManager.isRecordy) {
					kakajaTablRec = 1;
					YourCraft.sendScores();
					toMenu(3);
					myDial = true;
					iMyDial = 12;
				} else {
					toMenu(4);
				}
				break;
			case 5:
				startNolimit();
				break;
		}
	}

	private void optionAction(int k) {
		switch (k) {
			case 0:
				if (LANG_NUM > 1) {
					isSelectLanguage = true;
				}
				return;
			case 1:
				if (isOption[3] != -1) {
					isOption[3] = (byte) (1 - isOption[3]);
				}
				break;
			case 2:
				if (bVIBRATE) {
					isOption[1] = (byte) (1 - isOption[1]);
					SoundManager.VibraIsOn = (isOption[1] == 1);
					SoundManager.vibrate(TIME_VIBRATE);
				}
				break;
			case 3:
				isOption[0] = (byte) (1 - isOption[0]);
				if (isOption[0] == 1) {
					sound(0, true);
				} else {
					soundStop();
					SoundManager.SoundIsOn = false;
				}
				break;
			case 4:
				toMenu(10);
				return;
		}
		save();
	}

	private void dialNewAction(boolean yes) {
		if (yes && (iMyDialNew == 16)) {
			myDialNew = false;
			iMyDialNew = -1;
			proSound = false;
			isOption[0] = 1;
			if (isOption[3] != -1) {
				isOption[3] = 1;
			}
			SoundManager.SoundIsOn = true;
			save();
			toMenu(0);
			sound(0, true);
		} else if (yes && (iMyDialNew == 14)) {
			myDialNew = false;
			iMyDialNew = -1;
			gameMIDlet.instance.destroyApp(true);
		} else {
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		}
	}

	// ================================================================ screens

	/**
	 * Shows menu n, loading the menu layout in the mode that menu needs when another layout or
	 * mode is current.
	 */
	public void toMenu(int n) {
		loadLayout(MENU_FILE, MENU_MODE[n]);
		numMenu = n;
		touch_flash = -1;
		touch_flashDown = -1;
		FarmSim = null;
	}

	// the layout file Loader holds now
	private static String layout;

	/**
	 * Loader.init wipes the previous tables, so a layout is read again only when the file or
	 * the mode changes.
	 */
	private static void loadLayout(String file, int m) {
		if ((mode != m) || !file.equals(layout)) {
			Loader.init(file, m);
			layout = file;
		}
	}

	public static void clearOpenMenu() {
		for (int i = 0; i < openMenu.length; i++) {
			openMenu[i] = (i < 6) ? 0 : 4;
		}
	}

	// The map, levels, no-limit, help return and profile screens come with later issues; until
	// then these keep the player on the main menu.
	public void initMap(boolean afterLevel) {
		toMenu(0);
	}

	public void initLevel(int level, boolean b) {
		toMenu(0);
	}

	public void startNolimit() {
		isNowStartNolimit = false;
		toMenu(0);
	}

	public void initFarmOS() {
		isDeleteProfile = -1;
		isNotDeleteProfile = -1;
	}

	public void posle_otprav_record() {
		myDialGame = false;
		iMyDialGame = -1;
		FarmSim = null;
		initMap(true);
	}

	/**
	 * Keeps the level in progress (or the no-limit level) so it can be resumed.
	 */
	public void savedGame() {
		if ((mode == MODE_GAME) && (FarmSim != null)) {
			if (isNowStartNolimit) {
				gameDataNolimit = FarmSim.getGameData();
				saveNolimit();
			} else {
				gameData = FarmSim.getGameData();
				save();
			}
		}
	}

	// ================================================================ awards, hints

	public void addAward(int n) {
		awardNow[n] = true;
	}

	public boolean isTestAward(int n) {
		return awardNow[n];
	}

	/**
	 * Places a dx by dy hint box beside the point, on the side with more room: {boxX, boxY,
	 * arrow direction (0 right-down, 1 left-down, 2 right-up, 3 left-up), arrowX, arrowY}.
	 */
	public int[] getQuadrant(int x, int y, int dx, int dy) {
		int[] r = new int[5];
		int dir = 0;
		int gap = dConst.CS_NUM_230;
		if (x < (Width >> 1)) {
			r[0] = x + gap;
		} else {
			r[0] = x - gap - dx;
			dir += 1;
		}
		if (y < (Height >> 1)) {
			r[1] = y + gap;
		} else {
			r[1] = y - gap - dy;
			dir += 2;
		}
		r[2] = dir;
		r[3] = x;
		r[4] = y;
		return r;
	}

	/**
	 * Bounce of the hint arrow towards its point: 0..6 pixels back and forth over 8 frames.
	 */
	public static int[] ampltude(int t, int dir) {
		int a = t & 7;
		if (a > 4) {
			a = 8 - a;
		}
		a = (a << 1) - 4;
		int[] r = new int[2];
		r[0] = ((dir & 1) == 0) ? a : -a;
		r[1] = ((dir & 2) == 0) ? a : -a;
		return r;
	}

	// ================================================================ sound

	public static void sound(int idx, boolean loop) {
		nadoSound = loop;
		currentMusic = idx;
		if (soundManager == null) {
			return;
		}
		SoundManager.SoundIsOn = (isOption[0] == 1);
		soundManager.stop();
		soundManager.play(idx, loop ? -1 : 1);
	}

	public static void soundStop() {
		if (soundManager != null) {
			soundManager.stop();
		}
	}

	// ================================================================ purchases, VIP

	// Purchases come with the VIP screen in a later issue.
	public static void addAMPurchase(String sku, int code) {
	}

	public static void addAMPurchase(String productId, String orderId, String payload, boolean purchased) {
	}

	/**
	 * VIP player while an item is owned; a spent card is already reset by its caller.
	 */
	public static void utochIsVIPob() {
		isVIP = false;
		for (int i = 0; i < accessVIPob.length; i++) {
			if (accessVIPob[i] == 2) {
				isVIP = true;
			}
		}
	}

	public static void saveVIPob() {
		DataBuffer db = new DataBuffer(64);
		db.write(accessVIPob);
		db.write(cardVIPob);
		db.write(isVIP);
		db.write(isVIPold);
		saveData(RS_VIP, db.getData());
	}

	private static void loadVIPob() {
		byte[] data = loadData(RS_VIP);
		if (data != null) {
			DataBuffer db = new DataBuffer(data);
			accessVIPob = db.readArray();
			cardVIPob = db.readIntArray();
			isVIP = db.readBoolean();
			isVIPold = db.readBoolean();
		}
	}

	// ================================================================ saves

	/**
	 * One record store per name, the data in record 1; null when it does not exist.
	 */
	public static byte[] loadData(String name) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			if (rs.getNumRecords() > 0) {
				data = rs.getRecord(1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public static void saveData(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Profile list in the layout GetResource.loadProfile reads: int UID, byte count, byte
	 * current profile, one array per profile.
	 */
	public static void saveProfile() {
		DataBuffer db = new DataBuffer(16 + 512 * PROFILE.length);
		db.write(YourCraft.UID);
		db.write((byte) PROFILE.length);
		db.write((byte) currentProfile);
		for (int i = 0; i < PROFILE.length; i++) {
			db.write(PROFILE[i].info());
		}
		saveData(GetResource.RSNAME, db.getData());
	}

	/**
	 * The current profile's progress, under its ID, in the save14 layout.
	 */
	public static void save() {
		GetResource.save14(PROFILE[currentProfile].ID);
	}

	/**
	 * Reads what save() wrote (the save14 layout); false when the record is missing or short.
	 */
	private static boolean loadGame(String name) {
		byte[] data = loadData(name);
		if ((data == null) || (data.length < 10)) {
			return false;
		}
		DataBuffer db = new DataBuffer(data);
		isOption = db.readArray();
		levelState = db.readArray();
		levelScore = db.readIntArray();
		awardGame = db.readArray();
		lessons = db.readArray();
		accessVIP = db.readArray();
		chooseVIP = db.readArray();
		bankGame = db.readInt();
		moneyGame = db.readInt();
		cardVIP = db.readIntArray();
		infoLevel = db.readIntArray();
		for (int i = 0; i < 10; i++) {
			shopInfo[i] = db.readArray();
		}
		fullStatistic = db.readIntArray();
		gameData = db.readArray();
		return true;
	}

	public static void saveNolimit() {
		DataBuffer db = new DataBuffer(7000);
		db.write(scoresNoLimit);
		db.write(isOpenNolimit);
		db.write(gameDataNolimit);
		saveData(RS_NOLIMIT + PROFILE[currentProfile].ID, db.getData());
	}

	private static void loadNolimit() {
		scoresNoLimit = 0;
		isOpenNolimit = false;
		gameDataNolimit = null;
		byte[] data = loadData(RS_NOLIMIT + PROFILE[currentProfile].ID);
		if (data != null) {
			DataBuffer db = new DataBuffer(data);
			scoresNoLimit = db.readInt();
			isOpenNolimit = db.readBoolean();
			gameDataNolimit = db.readArray();
		}
	}

	/**
	 * A new career: every progress field back to its start value; the options are kept.
	 */
	public static void initNewGame() {
		if (isOption == null) {
			isOption = new byte[] { 1, 1, 0, 1 };
		}
		levelState = new byte[LEVELS];
		levelScore = new int[72];
		awardGame = new byte[18];
		lessons = new byte[40];
		accessVIP = new byte[9];
		chooseVIP = new byte[7];
		bankGame = 0;
		moneyGame = 0;
		cardVIP = new int[3];
		infoLevel = new int[LEVELS];
		for (int i = 0; i < 10; i++) {
			shopInfo[i] = new byte[] { 0, 3 };
		}
		fullStatistic = new int[10];
		gameData = null;
		gameDataNolimit = null;
		scoresNoLimit = 0;
		isOpenNolimit = false;
	}

	// ================================================================ utilities

	public static void Sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	public static int getRandom(int n) {
		return (rnd.nextInt() & 0x7fffffff) % n;
	}

	public static int slowEffect(int b, int a, int step) {
		return Loader.slowEffect(b, a, step);
	}
}
