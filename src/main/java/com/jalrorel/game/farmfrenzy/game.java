/*
 * Runs the whole game on one thread. run calls init once, then loops until konec. In each frame,
 * under the canvas lock, it takes the pending key and menu tap, updates HCLib, steps the current
 * mode (menus, map, shop or level) and redraws, sleeping to keep frames about FRAME_TIME ms apart.
 * Touch handlers on the UI thread only record what was hit (touchItem, mapTap, levelTaps), so
 * layouts change only between frames. toMenu, initMap, initShop and startFarm switch modes through
 * loadLayout. Progress lives in static fields saved per profile by save, saveNolimit and
 * saveProfile, plus one app-wide VIP record.
 */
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
	/**
	 * The index into this array is the language number stored in isOption[2]. LANG_NUM is its
	 * length, so each file added here adds a flag to the language list.
	 */
	public static final String[] LANG_FILES = { "/lang/en.txt", "/lang/de.txt" };
	public static final String MENU_BACK_FILE = "/img/mback.png";
	public static final String KNOPI_FILE = "/img/knopi.png";
	// music: 0 menu/map, 2 level lost, 4.. level music (soundGame + 4), 7 gold, 8 silver
	private static final String[] MUSIC = { "/mus/0", "/mus/1", "/mus/2", "/mus/3", "/mus/4", "/mus/5", "/mus/6",
			"/mus/7", "/mus/8" };
	/**
	 * Record store prefix: each profile's no-limit data is kept under RS_NOLIMIT + that profile's
	 * ID.
	 */
	private static final String RS_NOLIMIT = "nl";
	/**
	 * One VIP record for the whole app, not one per profile.
	 */
	private static final String RS_VIP = "farmvip";

	/**
	 * Handed to GetResource.androidProcessKey to get the back key's behaviour. Dialogs, OK buttons
	 * and hints close through that route instead of closing themselves.
	 */
	private static final int ANDROID_KEY_BACK = 1048560;

	/**
	 * Target frame length in ms. A frame that took d < 30 ms sleeps 40 - d, otherwise 10: a 12 ms
	 * frame sleeps 28, a 35 ms frame sleeps 10.
	 */
	private static final int FRAME_TIME = 40;

	// numMenu -> layout mode (awards 7, help pages 5, VIP 6, the rest 0)
	private static final int[] MENU_MODE = { 0, 7, 0, 0, 5, 5, 6, 0, 5, 5, 0, 6 };

	// animations of the menu layout used for the "new" dialogs: box tiles and the Yes/No buttons
	private static final int DIAL_BOX_ANIM = 35;
	private static final int DIAL_KNOP_ANIM = 37;

	// ---------------------------------------------------------------- display, size, clip
	public static int clipX, clipY, clipW, clipH;
	/**
	 * Set once by correctStage to (design width - screen width) / 2. Touch tests add it to the
	 * point through menuShift, and the right border half draws shifted by twice it.
	 */
	public static int correctStageX = 0;
	/**
	 * The sign is the other way round from correctStageX: screen height minus design height. A
	 * 752-high design on an 800-high screen gives 24.
	 */
	public static int correctStageY = 0;
	public static int correctStageTouch = 0;
	/**
	 * True only while drawLeftBorderStage15 or drawRightBorderStage15 draws; each sets it just
	 * before its draw and clears it right after.
	 */
	public static boolean forBorder15 = false;
	public static boolean isUsedImgBuffer = false;
	public static int nNotRotate = 0;

	// ---------------------------------------------------------------- fonts and images
	public static ImageFont[] imgFnt = new ImageFont[5];
	public static boolean IMAGE_FONT = true;
	public static boolean needDefFont = false;
	/**
	 * The characters of the runtime atlas that init builds when needDefFont is on.
	 */
	public static char[] abc = " 0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,:;!?-+%/()'\"".toCharArray();
	public static boolean isFarsi = false;
	public static Image[] Img = new Image[10];
	public static Image iMenuBack;
	public static Image iNameChi;
	public static Image iKnopi;
	public static Image iKoreaInfo;
	public static Image iKoreaTopR;
	public static boolean isSmallCaption = false;
	/**
	 * Set to null when a level starts and after an upgrade is paid for.
	 */
	public Image ImgBuffer;

	// ---------------------------------------------------------------- screens, menus, dialogs
	public static int numMenu = 0;
	/**
	 * Opening state per slot. The six main-menu buttons go from 0 to 4, one step a frame in
	 * process, and findItem only takes a button at 4. clearOpenMenu sets the slots past the sixth
	 * to 4.
	 */
	public static int[] openMenu = new int[10];
	/**
	 * Animation number of each entry of the current menu, by entry index. hitEntry answers false
	 * for an index past its end.
	 */
	public static int[] animModel;
	/**
	 * The item under the finger while pressed, or -1. Drawing lights the matching button, and a
	 * release acts only when it lands on that same item.
	 */
	public static int touch_flash = -1;
	/**
	 * Cleared whenever touch_flash is. drawVip sets it to VIP_ACTION while that button is held.
	 */
	public static int touch_flashDown = -1;
	/**
	 * While true, menu 2 shows and takes the language flags instead of the option rows;
	 * selectLanguage clears it.
	 */
	public static boolean isSelectLanguage = false;
	/**
	 * First-run flag: the language list comes before anything else. Cleared when a language is
	 * chosen.
	 */
	public static boolean proLang = false;
	public static int isButtonMain = 0;
	public static int animKeyboard = -1;
	public static int animIcon = -1;
	// the more-games balloon (menu 0 entry 1, frame 3): x, y, width, height
	public static int[] flyBallonRect = { 30, 150, 180, 60 };
	public static boolean korea = false;
	/**
	 * Equals LANG_FILES.length. With one language, the first run skips the language list (proLang
	 * stays false).
	 */
	public static int LANG_NUM = LANG_FILES.length;
	/**
	 * Frame counter that process bumps in every mode, and blinking reads its bits. isFlash & 8
	 * shows the name cursor for 8 frames and hides it for 8; (isFlash >> 2) & 1 swaps the VIP mark
	 * every 4 frames.
	 */
	public static int isFlash = 0;
	public static boolean bVIBRATE = true;
	/**
	 * On menu 3, shows dialog iMyDial in place of the menu items: 13 from the about button, 12
	 * from the records button.
	 */
	public static boolean myDial = false;
	public static int iMyDial = -1;
	/**
	 * While set, dialog iMyDialNew (text key "DN" + number) covers the menus, and findItem answers
	 * only its Yes/No or OK. It also turns the news service off (newsOn).
	 */
	public static boolean myDialNew = false;
	public static int iMyDialNew = -1;
	/**
	 * Line count of the dialog's text, -1 until the first draw measures it; later draws leave it
	 * unchanged.
	 */
	public static int kvoStrokDialNew = -1;
	/**
	 * In-level dialog iMyDialGame. levelPanel treats dialogs 1, 2, 6, 8 and 9 as Yes/No panel 6
	 * and all others as panel 7.
	 */
	public static boolean myDialGame = false;
	public static int iMyDialGame = -1;
	public static boolean isKeyboard = false;
	/**
	 * Keyboard key lit under the finger, worked out from touch_flash on each draw; -1 for none.
	 */
	public static int posSymbol = -1;
	/**
	 * Index of the existing player whose name was typed again, or -1 while no warning shows.
	 */
	public static int isRepeetedProfile = -1;
	/**
	 * While true, paintUI draws the NONET note over every mode.
	 */
	public static boolean pokaNet = false;
	/**
	 * Ends the game thread's loop and makes presses and releases be ignored.
	 */
	public static boolean konec = false;
	/**
	 * While true, presses and releases are ignored; drags still go through.
	 */
	public static boolean nepause = false;
	/**
	 * The records table a score goes to: 1 for the career, 2 for no-limit.
	 */
	public static int kakajaTablRec = 1;
	/**
	 * Map scroll saved when the VIP screen opens, so initMap returns to the same view.
	 */
	public static int saveVelocityX = 0;
	public static int saveVelocityY = 0;

	// Yes/No (or OK) buttons of the "new" dialog on screen, {x, y, w, h}
	private static int[] dialYesRect;
	/**
	 * Both are set on every drawDialBox call, so touch tests use the box drawn last. dialNoRect is
	 * null for one-button dialogs, and inRect counts null as no hit.
	 */
	private static int[] dialNoRect;

	// ---------------------------------------------------------------- profiles and saves
	public static profile[] PROFILE;
	/**
	 * Index into PROFILE. save, saveNolimit and the record names all use
	 * PROFILE[currentProfile].ID, so change it only after the old player is saved.
	 */
	public static int currentProfile = 0;
	public static boolean vlivali = false;
	/**
	 * Per-profile options: [0] music, [1] vibration, [2] language index, [3] sound effects. The
	 * effects toggle leaves [3] alone when it is -1. A new career keeps the array already loaded.
	 */
	public static byte[] isOption;
	/**
	 * Best result per level: 0 not yet done, above 0 done. drawMap shows frame state + 1.
	 */
	public static byte[] levelState;
	/**
	 * Best score per level. endLevel sums the whole array into the profile's score.
	 */
	public static int[] levelScore;
	/**
	 * 1 per award earned.
	 */
	public static byte[] awardGame;
	/**
	 * 1 per hint already shown. showHint sets it and saves before the hint is drawn, so each hint
	 * appears once.
	 */
	public static byte[] lessons;
	public static byte[] accessVIP;
	public static int[] cardVIP;
	public static byte[] chooseVIP;
	/**
	 * Money kept between levels. endLevel adds a level's money and bonus; shop purchases take from
	 * it.
	 */
	public static int bankGame = 0;
	public static int moneyGame = 0;
	public static int[] infoLevel;
	/**
	 * Per shop item, {levels bought, maximum}; initNewGame starts each at {0, 3}. When a level
	 * starts, the bought count is added to that item's cap.
	 */
	public static byte[][] shopInfo = new byte[10][];
	public static int[] fullStatistic;
	/**
	 * Saved state of a level in progress, or null for none. Byte 0 is its level number, read as &
	 * 0xff so values up to 255 fit. With no state kept, Play goes through the shop.
	 */
	public static byte[] gameData;
	/**
	 * The no-limit farm's saved state, kept in its own per-profile record.
	 */
	public static byte[] gameDataNolimit;

	// ---------------------------------------------------------------- levels, map, awards
	public static final int LEVELS = 48;
	// The level table, one row per level in the layout farmSim reads as param: [0..5] house code
	// of each plot (level * 10 + type, -1 none, level 0 a plot to build on), [6..10] ducks, sheep,
	// cows, dogs, cats at the start, [11] money, [12] hunger (animal.initSpeedDohnut: 2 slow, 1,
	// 0 fast), [13] music (soundGame), [14..17] not used, [18] reward, [19] gold time s, [20] gold
	// bonus, [21] silver time s, [22] silver bonus, [23..30] up to four goals (statGame index,
	// amount) ended by -1. The truck comes from level 1, bears from level 2, the house chains
	// 6-0-1, 7-2-3, 8-4-5 one after another, the well's automatic level 5 in level 5. Levels 7-48 keep
	// level 6's farm; money, times, rewards, goals and bears rise level by level.
	public static int[][] balans = {
			{ 0, -1, -1, -1, -1, -1, 3, 0, 0, 0, 0, 150, 2, 0, 0, 0, 0, 0, 100, 60, 200, 120, 100, 6, 3, -1, 0, -1, 0, -1, 0 },
			{ 0, -1, -1, -1, -1, -1, 3, 0, 0, 0, 0, 250, 2, 0, 0, 0, 0, 0, 150, 120, 300, 240, 150, 0, 2, 13, 400, -1, 0, -1, 0 },
			{ 10, -1, 1, -1, -1, -1, 3, 1, 0, 0, 0, 600, 1, 1, 0, 0, 0, 0, 200, 150, 400, 300, 200, 9, 1, 1, 2, 7, 2, -1, 0 },
			{ 10, 11, 12, 13, -1, -1, 2, 2, 0, 0, 0, 1000, 1, 1, 0, 0, 0, 0, 300, 180, 500, 360, 250, 3, 2, 9, 1, -1, 0, -1, 0 },
			{ 10, 11, 12, 13, 4, 15, 2, 2, 1, 1, 0, 3000, 0, 2, 0, 0, 0, 0, 500, 240, 800, 480, 400, 4, 3, 5, 1, -1, 0, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2000, 0, 2, 0, 0, 0, 0, 800, 300, 1000, 600, 500, 5, 2, 9, 2, 3, 3, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2100, 0, 0, 0, 0, 0, 0, 850, 310, 1050, 620, 525, 1, 2, 3, 2, 9, 1, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2200, 0, 0, 0, 0, 0, 0, 900, 320, 1100, 640, 550, 5, 2, 2, 3, 13, 3200, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2300, 0, 1, 0, 0, 0, 0, 950, 330, 1150, 660, 575, 4, 3, 0, 3, 3, 2, 9, 1 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2400, 0, 1, 0, 0, 0, 0, 1000, 340, 1200, 680, 600, 1, 2, 3, 2, 9, 1, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2500, 0, 2, 0, 0, 0, 0, 1050, 350, 1250, 700, 625, 5, 2, 2, 3, 13, 3800, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2600, 0, 2, 0, 0, 0, 0, 1100, 360, 1300, 720, 650, 4, 4, 0, 4, 3, 3, 9, 1 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2700, 0, 0, 0, 0, 0, 0, 1150, 370, 1350, 740, 675, 1, 3, 3, 3, 9, 1, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2800, 0, 0, 0, 0, 0, 0, 1200, 380, 1400, 760, 700, 5, 3, 2, 4, 13, 4400, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 2900, 0, 1, 0, 0, 0, 0, 1250, 390, 1450, 780, 725, 4, 4, 0, 4, 3, 3, 9, 1 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3000, 0, 1, 0, 0, 0, 0, 1300, 400, 1500, 800, 750, 1, 3, 3, 3, 9, 1, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3100, 0, 2, 0, 0, 0, 0, 1350, 410, 1550, 820, 775, 5, 4, 2, 5, 13, 5000, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3200, 0, 2, 0, 0, 0, 0, 1400, 420, 1600, 840, 800, 4, 5, 0, 5, 3, 4, 9, 1 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3300, 0, 0, 0, 0, 0, 0, 1450, 430, 1650, 860, 825, 1, 4, 3, 4, 9, 1, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3400, 0, 0, 0, 0, 0, 0, 1500, 440, 1700, 880, 850, 5, 4, 2, 5, 13, 5600, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3500, 0, 1, 0, 0, 0, 0, 1550, 450, 1750, 900, 875, 4, 5, 0, 5, 3, 4, 9, 2 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3600, 0, 1, 0, 0, 0, 0, 1600, 460, 1800, 920, 900, 1, 5, 3, 5, 9, 2, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3700, 0, 2, 0, 0, 0, 0, 1650, 470, 1850, 940, 925, 5, 5, 2, 6, 13, 6200, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3800, 0, 2, 0, 0, 0, 0, 1700, 480, 1900, 960, 950, 4, 6, 0, 6, 3, 5, 9, 2 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 3900, 0, 0, 0, 0, 0, 0, 1750, 490, 1950, 980, 975, 1, 5, 3, 5, 9, 2, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4000, 0, 0, 0, 0, 0, 0, 1800, 500, 2000, 1000, 1000, 5, 5, 2, 6, 13, 6800, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4100, 0, 1, 0, 0, 0, 0, 1850, 510, 2050, 1020, 1025, 4, 7, 0, 7, 3, 6, 9, 2 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4200, 0, 1, 0, 0, 0, 0, 1900, 520, 2100, 1040, 1050, 1, 6, 3, 6, 9, 2, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4300, 0, 2, 0, 0, 0, 0, 1950, 530, 2150, 1060, 1075, 5, 6, 2, 7, 13, 7400, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4400, 0, 2, 0, 0, 0, 0, 2000, 540, 2200, 1080, 1100, 4, 7, 0, 7, 3, 6, 9, 2 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4500, 0, 0, 0, 0, 0, 0, 2050, 550, 2250, 1100, 1125, 1, 6, 3, 6, 9, 2, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4600, 0, 0, 0, 0, 0, 0, 2100, 560, 2300, 1120, 1150, 5, 7, 2, 8, 13, 8000, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4700, 0, 1, 0, 0, 0, 0, 2150, 570, 2350, 1140, 1175, 4, 8, 0, 8, 3, 7, 9, 2 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4800, 0, 1, 0, 0, 0, 0, 2200, 580, 2400, 1160, 1200, 1, 7, 3, 7, 9, 2, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 4900, 0, 2, 0, 0, 0, 0, 2250, 590, 2450, 1180, 1225, 5, 7, 2, 8, 13, 8600, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5000, 0, 2, 0, 0, 0, 0, 2300, 600, 2500, 1200, 1250, 4, 8, 0, 8, 3, 7, 9, 3 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5100, 0, 0, 0, 0, 0, 0, 2350, 610, 2550, 1220, 1275, 1, 8, 3, 8, 9, 3, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5200, 0, 0, 0, 0, 0, 0, 2400, 620, 2600, 1240, 1300, 5, 8, 2, 9, 13, 9200, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5300, 0, 1, 0, 0, 0, 0, 2450, 630, 2650, 1260, 1325, 4, 9, 0, 9, 3, 8, 9, 3 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5400, 0, 1, 0, 0, 0, 0, 2500, 640, 2700, 1280, 1350, 1, 8, 3, 8, 9, 3, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5500, 0, 2, 0, 0, 0, 0, 2550, 650, 2750, 1300, 1375, 5, 8, 2, 9, 13, 9800, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5600, 0, 2, 0, 0, 0, 0, 2600, 660, 2800, 1320, 1400, 4, 10, 0, 10, 3, 9, 9, 3 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5700, 0, 0, 0, 0, 0, 0, 2650, 670, 2850, 1340, 1425, 1, 9, 3, 9, 9, 3, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5800, 0, 0, 0, 0, 0, 0, 2700, 680, 2900, 1360, 1450, 5, 9, 2, 10, 13, 10400, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 5900, 0, 1, 0, 0, 0, 0, 2750, 690, 2950, 1380, 1475, 4, 10, 0, 10, 3, 9, 9, 3 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 6000, 0, 1, 0, 0, 0, 0, 2800, 700, 3000, 1400, 1500, 1, 9, 3, 9, 9, 3, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 6100, 0, 2, 0, 0, 0, 0, 2850, 710, 3050, 1420, 1525, 5, 10, 2, 11, 13, 11000, -1, 0 },
			{ 10, 11, 12, 13, 14, 15, 3, 2, 1, 1, 1, 6200, 0, 2, 0, 0, 0, 0, 2900, 720, 3100, 1440, 1550, 4, 11, 0, 11, 3, 10, 9, 3 } };
	// Bear arrival times of each level in 0.1 s of level time.
	public static int[][] bearTimes = { {}, {}, { 200 }, { 300, 1200 }, { 250, 900 }, { 200, 600, 1200 },
			{ 200, 600, 1000 }, { 200, 600, 1000 }, { 200, 600, 1000 }, { 200, 600, 1000 }, { 200, 600, 1000 },
			{ 200, 600, 1000 }, { 200, 600, 1000 }, { 200, 600, 1000, 1400 }, { 200, 600, 1000, 1400 },
			{ 200, 600, 1000, 1400 }, { 200, 600, 1000, 1400 }, { 200, 600, 1000, 1400 }, { 200, 600, 1000, 1400 },
			{ 200, 600, 1000, 1400 }, { 200, 600, 1000, 1400 }, { 200, 600, 1000, 1400, 1800 },
			{ 200, 600, 1000, 1400, 1800 }, { 200, 600, 1000, 1400, 1800 }, { 200, 600, 1000, 1400, 1800 },
			{ 200, 600, 1000, 1400, 1800 }, { 200, 600, 1000, 1400, 1800 }, { 200, 600, 1000, 1400, 1800 },
			{ 200, 600, 1000, 1400, 1800 }, { 200, 600, 1000, 1400, 1800, 2200 }, { 200, 600, 1000, 1400, 1800, 2200 },
			{ 200, 600, 1000, 1400, 1800, 2200 }, { 200, 600, 1000, 1400, 1800, 2200 },
			{ 200, 600, 1000, 1400, 1800, 2200 }, { 200, 600, 1000, 1400, 1800, 2200 },
			{ 200, 600, 1000, 1400, 1800, 2200 }, { 200, 600, 1000, 1400, 1800, 2200 },
			{ 200, 600, 1000, 1400, 1800, 2200, 2600 }, { 200, 600, 1000, 1400, 1800, 2200, 2600 },
			{ 200, 600, 1000, 1400, 1800, 2200, 2600 }, { 200, 600, 1000, 1400, 1800, 2200, 2600 },
			{ 200, 600, 1000, 1400, 1800, 2200, 2600 }, { 200, 600, 1000, 1400, 1800, 2200, 2600 },
			{ 200, 600, 1000, 1400, 1800, 2200, 2600 }, { 200, 600, 1000, 1400, 1800, 2200, 2600 },
			{ 200, 600, 1000, 1400, 1800, 2200, 2600, 3000 }, { 200, 600, 1000, 1400, 1800, 2200, 2600, 3000 },
			{ 200, 600, 1000, 1400, 1800, 2200, 2600, 3000 } };
	// Upgrade caps of each level as farmSim takes them: [0..5] house types, [6] well, [7] store,
	// [8] cage row (animalExt.cageInfo), [9] truck; what the shop sold (shopInfo[i][0]) is added.
	public static int[][] levelCaps = { { 1, 1, 1, 1, 1, 1, 1, 1, 0, 1 }, { 2, 1, 1, 1, 1, 1, 1, 1, 0, 1 },
			{ 2, 2, 1, 1, 1, 1, 2, 2, 0, 2 }, { 2, 2, 2, 2, 1, 1, 2, 2, 0, 2 }, { 3, 3, 3, 3, 2, 2, 3, 3, 0, 3 },
			{ 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 },
			{ 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 }, { 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 }, { 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 },
			{ 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 }, { 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 }, { 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 },
			{ 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 }, { 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 }, { 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 },
			{ 3, 3, 3, 3, 3, 3, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 },
			{ 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 },
			{ 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 },
			{ 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 },
			{ 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 },
			{ 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 },
			{ 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 },
			{ 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 },
			{ 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 },
			{ 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 },
			{ 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 }, { 5, 5, 5, 5, 5, 5, 4, 4, 0, 4 } };
	// The no-limit farm: every plot to build, goal a million in money, bears now and then; it is
	// played as the last level.
	private static final int[] NOLIMIT = { 0, 1, 2, 3, 4, 5, 2, 0, 0, 0, 0, 500, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 13,
			1000000, -1, 0, -1, 0, -1, 0 };
	/**
	 * Bear times for the no-limit farm in the same 0.1 s units as bearTimes, so the first bear
	 * comes at 60 s.
	 */
	private static final int[] NOLIMIT_BEARS = { 600, 1800, 3000, 4200 };
	public static int[][] lessonPos;
	/**
	 * Non-null while a map or shop hint shows; mapHit then answers only its OK button.
	 */
	public static int[] lessonOkRect;
	public static int isLesson = -1;
	/**
	 * Level chosen on the map, or -1. Play on the map and Go in the shop need it set.
	 */
	public static int selectLevelForGame = -1;
	public static int levelComplete = -1;
	public static boolean bVseGag = false;
	public static int stageVseGag = 0;
	public static int vseRol = 0;
	/**
	 * Whether the running farm is the no-limit one; it decides which record savedGame, restart and
	 * quit write.
	 */
	public static boolean isNowStartNolimit = false;
	/**
	 * Set when any career level is finished. Until then, the main menu's no-limit button takes no
	 * taps.
	 */
	public static boolean isOpenNolimit = false;
	/**
	 * Best no-limit money, kept per profile.
	 */
	public static int scoresNoLimit = 0;
	/**
	 * Index into FarmSim.obj of the upgrade whose payment panel shows, or -1. levelPanel gives
	 * that panel type 5.
	 */
	public static int isPay = -1;

	// ---------------------------------------------------------------- sound
	public static SoundManager soundManager;
	/**
	 * Music of the running level, from its row's [13]; sound plays track soundGame + 4.
	 */
	public static int soundGame = 0;
	/**
	 * Whether the last sound call looped. After a pause, start replays currentMusic only when it
	 * did.
	 */
	public static boolean nadoSound = false;
	public static boolean proSound = false;
	public static int TIME_VIBRATE = 100;
	/**
	 * Counts as a pause for start, which then restarts the music and clears it.
	 */
	public boolean startMusic = false;
	/**
	 * Track of the last sound call, replayed by start on resume.
	 */
	private static int currentMusic = 0;

	// ---------------------------------------------------------------- purchase, VIP
	public static Market androidMarket = null;
	// SKUs of the VIP items, index = selectVIP
	public static String[] AM_PURCHASE_PREFIX_GOODS = { "vip_well_6", "vip_well_7", "vip_truck_6", "vip_truck_7",
			"vip_card_duck", "vip_card_sheep", "vip_card_cow", "vip_bonus_1", "vip_bonus_2" };
	/**
	 * While set, any tap on the VIP screen is VIP_MESS, which closes the message through the back
	 * key's route.
	 */
	public static boolean isAMmess = false;
	public static String strAMmess = null;
	/**
	 * Item shown on the VIP screen, 0 to 8; previous and next wrap around.
	 */
	public static int selectVIP = 0;
	/**
	 * Per VIP item: 1 on sale, 2 owned, 0 withheld (the other cards while one is owned).
	 */
	public static byte[] accessVIPob = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	/**
	 * The owned card as {card index 0 to 2 or -1, charges left, active flag}.
	 */
	public static int[] cardVIPob = { -1, 0, 0 };
	/**
	 * True while any accessVIPob entry is 2; utochIsVIPob recomputes it.
	 */
	public static boolean isVIP = false;
	/**
	 * When isVIPold is true and isVIP is false, vipAction starts no purchase.
	 */
	public static boolean isVIPold = false;

	// ---------------------------------------------------------------- instance
	public farmSim FarmSim;
	/**
	 * Frames left of the award blink on menu 1, counted down by process. While it is above 0, no
	 * award description shows.
	 */
	public int animN = 0;
	/**
	 * One more than the lowest award index newly earned in the last level, or 0 for none.
	 * toMenu(1) selects award currentAwardN - 1.
	 */
	public int currentAwardN = 0;
	/**
	 * Player that the delete question is about, or -1 when it is not asked.
	 */
	public int isDeleteProfile = -1;
	public int isNotDeleteProfile = -1;
	public Object listStart;

	/**
	 * Awards reached during the current level. startFarm clears it for a new farm, and endLevel
	 * moves the new ones into awardGame.
	 */
	private boolean[] awardNow = new boolean[18];
	private Thread thread;
	/**
	 * Set by setPause. The loop keeps running and sleeping but skips frames while it is true.
	 */
	private boolean paused = false;
	private int initStep = 0;
	/**
	 * Length of the full loading bar; steps past it still show a full bar.
	 */
	private static final int INIT_STEPS = 30;

	private static Random rnd = new Random();

	public game(gameMIDlet midlet) {
		super();
		// Width/Height must be final before dConst.Init runs in the game thread.
		Width = AppCtrl.Width;
		Height = AppCtrl.Height;
		// The static clip starts at the full screen before anything is drawn.
		setClip(0, 0, Width, Height);
		// paintUI draws the loading bar until init picks the first screen.
		mode = MODE_START;
		// The main-menu buttons start closed so that they open one after another.
		clearOpenMenu();
	}

	/**
	 * The first call starts the game thread (which runs the init sequence); later calls resume.
	 */
	public void start() {
		// Read before paused is cleared. After setPause, or with startMusic set, this call
		// restarts the music.
		boolean resume = paused || startMusic;
		paused = false;
		// thread is assigned only here, so every later call only resumes.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else if (resume) {
			// music stopped by setPause starts again where it should play
			startMusic = false;
			// Nothing is replayed during loading, or when the last track was not looping.
			if (nadoSound && (mode != MODE_START)) {
				sound(currentMusic, true);
			}
		}
	}

	/**
	 * Synchronized with the frame in run, so a pause never falls in the middle of process or
	 * redraw. Outside a level, only the music is stopped.
	 */
	public synchronized void setPause() {
		if ((mode == MODE_GAME) && (FarmSim != null)) {
			FarmSim.setPause();
			// a paused app may be ended without destroyApp: the level is kept
			savedGame();
		} else {
			if (soundManager != null) {
				soundManager.stop();
			}
		}
		paused = true;
	}

	// ================================================================ init and loop

	public void run() {
		// Runs on the game thread, so the loading bar can be redrawn between init steps.
		init();
		while (!konec) {
			long t = System.currentTimeMillis();
			if (!paused) {
				// touches (UI thread) and pauses wait for the frame: a frame may load another layout
				synchronized (this) {
				try {
					// The key is cleared before it is handled, so each pending key is handled in
					// one frame only.
					if (keyCode != 0) {
						int k = keyCode;
						keyCode = 0;
						// The back key goes to the news service while its window is active on the
						// main menu; any other key, and back otherwise, takes the game's own
						// route.
						if ((k == ANDROID_KEY_BACK) && newsOn() && YCGameService.self.isYCStateActive()) {
							YCGameService.self.onBack();
						} else {
							GetResource.androidProcessKey(k);
						}
					}
					// pointerReleased sets touchItem on the UI thread. Acting on it here means
					// menus and layouts change only between frames.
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
			}
			long d = System.currentTimeMillis() - t;
			// The game also sleeps while paused, so a paused thread wakes about every 40 ms to
			// check again.
			Sleep(d < FRAME_TIME - 10 ? FRAME_TIME - d : 10);
		}
	}

	private void init() {
		// Resets the loading bar; each redrawInInit0(false) below moves it one step.
		redrawInInit0(true);
		dConst.Init();
		correctStage();
		// English is loaded first so that the fonts and early screens have strings. The profile's
		// language replaces it once the save is read.
		StringManager.init(LANG_FILES[0], false);
		redrawInInit0(false);
		// HD: languages drawn with the system font (ILANG 9 and up) need the runtime atlas of abc
		needDefFont = dConst.HD && (StringManager.getProperty("ILANG", 0) >= 9);
		GetResource.getFont();
		redrawInInit0(false);

		// A missing profile record means this is the first run. firstRun later decides proSound
		// and proLang.
		boolean firstRun = (loadData(GetResource.RSNAME) == null);
		// an older version's players are read from the sd card: wait for the permission answer
		while (AppCtrl.appcontrol.getNeedWhile() != 0) {
			redraw();
			Sleep(FRAME_TIME);
		}
		GetResource.loadProfile();
		// loadGame fills the static progress fields. A profile without a save starts a new career,
		// saved at once so the next load finds it.
		if (!loadGame(PROFILE[currentProfile].ID)) {
			initNewGame();
			save();
		}
		// The no-limit record is keyed by the profile's ID, so it must be loaded after the profile
		// is chosen.
		loadNolimit();
		loadVIPob();
		// Language 0 is already loaded; an index out of range keeps English.
		if ((isOption[2] > 0) && (isOption[2] < LANG_NUM)) {
			StringManager.init(LANG_FILES[isOption[2]], false);
		}
		// Music follows isOption[0] and vibration follows isOption[1].
		SoundManager.SoundIsOn = (isOption[0] == 1);
		SoundManager.VibraIsOn = (isOption[1] == 1);
		redrawInInit0(false);

		GetResource.InitSoundPool();
		Loader.loadVseImg();
		if (dConst.HD) {
			// Only HD loads the menu background; otherwise iMenuBack stays null.
			iMenuBack = loadImage(MENU_BACK_FILE);
		}
		iKnopi = loadImage(KNOPI_FILE);
		// Until this line soundManager is null, so an earlier sound call only records the track.
		soundManager = new SoundManager(MUSIC, 0);
		redrawInInit0(false);

		GetResource.bannerInit();
		Utils.track("app_start");
		initMarket();
		// The news service's logo sits at the top right, 4 pixels in from both edges.
		YCGameService.initialize(gameMIDlet.instance, StringManager.getProperty("gameID", 0), gameMIDlet.strVersion,
				StringManager.getProperty("PORT_ID", 0), 0, YourCraft.UID, StringManager.getProperty("langID"), null,
				Width - 4, 4, GNode.ANCHOR_RIGHT | GNode.ANCHOR_TOP);
		YCGameService.self.setLocalization(new String[] { StringManager.getProperty("YCBACK", "Back"),
				StringManager.getProperty("YCMORE", "More") });

		proSound = firstRun;
		proLang = firstRun && (LANG_NUM > 1);
		// A restored hibernated state takes the place of the first screen.
		if (!GetResource.hibernateRestore()) {
			firstScreen();
		}
	}

	/**
	 * Any load failure gives null, so a missing image leaves its field null instead of stopping
	 * init.
	 */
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
		// Stages not listed keep the screen size, so both offsets are 0.
		int dw = Width;
		int dh = Height;
		switch (dConst.STAGE) {
			case 15:
				// the HD data (s5/, tools/HdGen.java) is made for the 1280x752 canvas itself
				dw = 1280;
				dh = dConst.HD ? 752 : 800;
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
		// Example: stage 11 on an 854x480 screen gives X = (800 - 854) >> 1 = -27 and Y = (480 -
		// 480) >> 1 = 0.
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
		// Counts every frame in every mode; blinking and the hint arrow's bounce read it.
		isFlash++;
		switch (mode) {
			case MODE_MENU:
			case MODE_HELP:
			case MODE_VIP:
			case MODE_AWARD:
				// The news service runs only on the main menu with no dialog open (see newsOn).
				if (newsOn()) {
					YCGameService.self.process();
					// the balloon's tap opens the news window once the service has had its release,
					// as a tap on the logo does
					if (balloonTapped) {
						YCGameService.self.logoWindow.onClick(0, 0);
					}
				}
				// Cleared on every menu frame, so a balloon tap made while the service is off is
				// dropped.
				balloonTapped = false;
				if ((numMenu == 0) && !myDialNew) {
					// Buttons open one after another: a button starts once the previous one
					// has reached state 2.
					for (int k = 0; k < 6; k++) {
						// k rises within one frame, so a button can start in the same frame its
						// predecessor reaches 2. Button k starts at frame k + 1 and reaches 4 at
						// frame k + 4, so all six are open after 9 frames.
						if (openMenu[k] < 4) {
							if ((k == 0) || (openMenu[k - 1] >= 2)) {
								openMenu[k]++;
							}
						}
					}
				}
				// Counts down the award blink that toMenu(1) set.
				if ((numMenu == 1) && (animN > 0)) {
					animN--;
				}
				break;
			case MODE_GAME:
				levelProcess();
				break;
			case MODE_MAP:
			case MODE_SHOP:
				mapProcess();
				break;
		}
	}

	// ================================================================ drawing

	public void paintUI(Graphics g) {
		// The static clip and the Graphics clip are reset every frame, so a clip left by the last
		// frame does not carry over.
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
				// Menu 3 with myDial shows the about or records dialog in place of its items; the
				// about dialog has its own scaled drawing.
				if ((numMenu == 3) && myDial) {
					if ((iMyDial == 13) && dConst.NADOSCALE) {
						Loader.drawMyDialScale13(g);
					} else {
						Loader.drawMyDial(g);
					}
				} else {
					Loader.drawItemMenu(g, numMenu);
					drawMenuExtras(g);
				}
				// The new-style dialog and the news service are drawn last so that they cover the
				// menu.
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
				// The map's background and signs are drawn with the scroll first, then the game's
				// markers over them.
				Loader.drawLevel(g, Loader.velocityX, Loader.velocityY, true);
				drawMap(g);
				break;
			case MODE_SHOP:
				if (dConst.HD) { // Loader.drawLevel draws no shop background in HD
					Loader.drawMosaic(g, 0, -Loader.velocityX, -Loader.velocityY);
				}
				Loader.drawLevel(g, Loader.velocityX, Loader.velocityY, false);
				drawShop(g);
				break;
		}
		// The no-network note covers whichever mode was drawn.
		if (pokaNet) {
			drawNote(g, StringManager.getProperty("NONET"));
		}
	}

	private void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Width, Height);
		// The bar is half the screen wide and 1/32 high, centred, at three quarters of the height.
		int w = Width >> 1;
		int h = Height >> 5;
		int x = (Width - w) >> 1;
		int y = (Height * 3) >> 2;
		g.setColor(0x808080);
		g.drawRect(x, y, w, h);
		int step = initStep > INIT_STEPS ? INIT_STEPS : initStep;
		g.setColor(0xffcc00);
		// Filled width = (w - 1) * step / INIT_STEPS, multiplied first to keep precision. With w =
		// 240 and step 15, it fills 239 * 15 / 30 = 119 pixels.
		g.fillRect(x + 1, y + 1, (w - 1) * step / INIT_STEPS, h - 1);
	}

	private static String dialText(int n) {
		return StringManager.getProperty("DN" + n);
	}

	/**
	 * Only dialogs 14 and 16 ask a question; every other number gets one OK button.
	 */
	private static boolean isYesNoDial(int n) {
		return (n == 14) || (n == 16);
	}

	/**
	 * The "new" dialogs over the menus: a box with the text of key "DN"+kind and Yes/No buttons
	 * (kinds 14 and 16) or one OK button, laid out like farmSim.drawMyDialInGame.
	 */
	private void drawMyDialNew(Graphics g) {
		int n = drawDialBox(g, StringManager.getProperty("M8"), dialText(iMyDialNew), isYesNoDial(iMyDialNew));
		// Only the first draw after a reset to -1 stores the count.
		if (kvoStrokDialNew == -1) {
			kvoStrokDialNew = n;
		}
	}

	/**
	 * A box in the middle of the screen with a caption, a text and Yes/No or OK buttons (left in
	 * dialYesRect/dialNoRect); returns the text's line count.
	 */
	private static int drawDialBox(Graphics g, String caption, String text, boolean yesNo) {
		int dx = dConst.CS_NUM_105;
		int dy = dConst.CS_NUM_106;
		// The first two values Loader.drawBox returns are used as the box's top-left corner.
		int[] t = Loader.drawBox(g, dx, dy, caption, DIAL_BOX_ANIM, 0, false);
		int cx = t[0];
		int cy = t[1];
		// Anchor 17 is TOP | HCENTER: the text is centred on the box's middle and wrapped to the
		// box width less the inner margin.
		int n = Loader.drawBlockText(g, text, 0, cx + (dx >> 1), cy + dConst.CS_NUM_117, 17, dx - dConst.CS_NUM_117, 0);
		// Buttons sit at the bottom: the box bottom, less CS_NUM_94, less half a button's height.
		int by = cy + dy - dConst.CS_NUM_94 - (dConst.CS_NUM_96 >> 1);
		if (yesNo) {
			// The rectangles are kept for findItem, so the touch areas are exactly where the
			// buttons were last drawn.
			dialYesRect = new int[] { cx + dConst.CS_NUM_97, by, dConst.CS_NUM_95, dConst.CS_NUM_96 };
			dialNoRect = new int[] { cx + dx - dConst.CS_NUM_97 - dConst.CS_NUM_95, by, dConst.CS_NUM_95, dConst.CS_NUM_96 };
			// touch_flash 200 and 201 light No and Yes, the same codes findItem gives for them.
			drawDialKnop(g, dialNoRect, touch_flash == 200, "T114");
			drawDialKnop(g, dialYesRect, touch_flash == 201, "T115");
		} else {
			// A lone OK is centred and stored as dialYesRect, so pressing it reports 201.
			dialYesRect = new int[] { cx + ((dx - dConst.CS_NUM_95) >> 1), by, dConst.CS_NUM_95, dConst.CS_NUM_96 };
			dialNoRect = null;
			drawDialKnop(g, dialYesRect, touch_flash == 201, "T5");
		}
		return n;
	}

	private static void drawDialKnop(Graphics g, int[] r, boolean down, String key) {
		String s = StringManager.getProperty(key);
		// Frame 6 is the pressed look and 5 the plain one; with NADOSCALE the scaled calls are
		// used for both picture and label.
		if (dConst.NADOSCALE) {
			Loader.drawAnimationScale(g, DIAL_KNOP_ANIM, down ? 6 : 5, r[0], r[1]);
			imgFnt[1].drawStringScale(g, s, r[0] + dConst.CS_NUM_282, r[1] + dConst.CS_NUM_165, 17);
		} else {
			Loader.drawAnimation(g, DIAL_KNOP_ANIM, down ? 6 : 5, r[0], r[1]);
			imgFnt[1].drawString(g, s, r[0] + dConst.CS_NUM_282, r[1] + dConst.CS_NUM_165, 17);
		}
	}

	private static void drawNote(Graphics g, String s) {
		// A black band twice the font's height across the middle of the screen, with the text
		// centred in it.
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
		// Only the left half of the screen can be drawn on.
		g.setClip(0, 0, Width >> 1, Height);
		Loader.drawAnimation(g, anim, 0, 0, 0);
		g.setClip(0, 0, Width, Height);
		forBorder15 = false;
	}

	public static void drawRightBorderStage15(Graphics g, int anim, int fl) {
		forBorder15 = true;
		// Width - (Width >> 1) gives the right half the odd pixel: an 853-wide screen splits into
		// 426 and 427.
		g.setClip(Width >> 1, 0, Width - (Width >> 1), Height);
		// Example: a 1024-wide design on an 800-wide screen gives correctStageX 112, so the right
		// half draws 224 pixels further left.
		Loader.drawAnimationBez(g, anim, 0, -(correctStageX << 1), 0, fl);
		g.setClip(0, 0, Width, Height);
		forBorder15 = false;
	}

	public static void clipRect(int x, int y, int w, int h) {
		// Intersects the static clip with the rectangle. A clip of 0,0,100,100 and a rect of
		// 50,60,100,100 give 50,60,50,40. Rectangles that do not overlap give a zero or negative
		// size, which is kept as it is.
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
		// In HD, every touch point is converted here before any hit test, so all the tests below
		// get the converted point.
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
		// HCLib sees keys first; only keys it does not take go on to ScreenCanvas's handling.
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
		// Half-open test: the right and bottom edges are outside, so a 10-wide rect at x 0 takes x
		// 0 to 9. A null rect hits nothing.
		return (r != null) && (x >= r[0]) && (y >= r[1]) && (x < r[0] + r[2]) && (y < r[1] + r[3]);
	}

	// Menu animations are drawn at their entry's place (the origin, but for the HD main buttons
	// and options rows) with the pieces' positions added; entries drawn shifted by correctStageX
	// are tested with the same shift, those Loader.drawMenu draws at 1.5x in HD (scaledEntry) at
	// 1/1.5 of the point.
	private static boolean hitEntry(int i, int x, int y, int shift) {
		if ((animModel == null) || (i >= animModel.length)) {
			return false;
		}
		int[] e = Loader.getMenuAnimPos(numMenu, i);
		// The point is made relative to the entry's place before the animation is asked which
		// piece lies under it.
		return touchEntry(animModel[i], x - e[0], y - e[1], shift) != -1;
	}

	// the piece of a menu entry's animation under the point, -1 for none
	private static int touchEntry(int anim, int x, int y, int shift) {
		if (scaledEntry(numMenu, anim)) {
			// The shift is added first, then * 2 / 3 undoes the 1.5x drawing: x 150 becomes 100.
			return Loader.downTouch(anim, ((x + shift) << 1) / 3, (y << 1) / 3);
		}
		return Loader.downTouch(anim, x + shift, y);
	}

	// the whole awards menu, the play button, animations 20-27 of help menus 4 and 5
	private static boolean scaledEntry(int num, int anim) {
		return dConst.NADOSCALE && ((num == 1) || ((anim == 7) && ((num == 0) || (num == 2)))
				|| (((num == 4) || (num == 5)) && (anim >= 20) && (anim <= 27)));
	}

	/**
	 * How far right the touch point is moved. Twice correctStageX for the back entry of menus 1 to
	 * 5, 6, 8, 9 and 10. Once for the other entries of menus 0 to 5, 8 and 9. Not at all for main
	 * entries 2 and 6 and every other menu.
	 */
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
		if ((num == 10) && (i == 1)) {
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
	private static final int[] OPTION_ENTRY = { 6, 7, 11, 8, 12 };

	/**
	 * The item under the point on the current menu screen: main-menu button k (0..5), option
	 * row, 101 back, 200/201 dialog No/Yes; -1 for none.
	 */
	private int findItem(int x, int y) {
		// A dialog takes every tap: a tap outside its buttons hits nothing.
		if (myDialNew || profileDial()) {
			if (inRect(x, y, dialYesRect)) {
				return 201;
			}
			if (inRect(x, y, dialNoRect)) {
				return 200;
			}
			return -1;
		}
		int be = backEntry(numMenu);
		// The back button is tested before the menu's own items, so it wins where they overlap.
		if ((be != -1) && hitEntry(be, x, y, menuShift(numMenu, be))) {
			return 101;
		}
		if (numMenu == 0) {
			for (int k = 0; k < 6; k++) {
				// Buttons 0 to 4 are entries 11 to 15, and button 5 is entry 10.
				int e = (k < 5) ? 11 + k : 10;
				// A button still opening (state below 4) cannot be pressed.
				if ((openMenu[k] == 4) && hitEntry(e, x, y, menuShift(0, e))) {
					// Button 4 takes taps only when the strings switch on records or help; button
					// 5 only once no-limit is open.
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
		} else if ((numMenu == 1) || (numMenu == 2) || (numMenu == 10)) {
			return menuItem(x, y);
		} else if (numMenu == 6) {
			return vipItem(x, y);
		} else if (mode == MODE_HELP) {
			// a tap on a help page turns it
			return 102;
		}
		return -1;
	}

	/**
	 * Synchronized with the game frame, so touch state never changes in the middle of a frame.
	 */
	public synchronized void pointerPressed(int x, int y) {
		x = scaleX(x);
		y = scaleY(y);
		// An event that HCLib takes goes no further.
		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_PRESSED, x, y)) {
			return;
		}
		if (konec || nepause) {
			return;
		}
		// The news service gets the press first and swallows it while its window is active.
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
				// A drag on the score table is measured from here, starting from the rows shown
				// now.
				dragY = y;
				dragLine = YourCraft.SCORES_FIRST_LINE;
				break;
			case MODE_GAME:
				// In a level, the press (1) is queued for the game thread instead of being handled
				// here.
				levelTaps.addElement(new int[] { 1, x, y });
				break;
			case MODE_MAP:
			case MODE_SHOP:
				mapPressed(x, y);
				break;
		}
	}

	public synchronized void pointerDragged(int x, int y) {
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
		// Only the records dialog on menu 3 scrolls by drag.
		if ((mode == MODE_MENU) && (numMenu == 3) && myDial) {
			scrollScores(y);
		}
		if ((mode == MODE_MAP) || (mode == MODE_SHOP)) {
			mapDragged(x, y);
			return;
		}
		// Sliding off the pressed item unlights it, so the release then does nothing.
		if ((touch_flash != -1) && (mode != MODE_GAME) && (findItem(x, y) != touch_flash)) {
			touch_flash = -1;
			touch_flashDown = -1;
		}
	}

	public synchronized void pointerReleased(int x, int y) {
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
			// The balloon tap is handed to the next frame, where process opens the news window.
			if (StringManager.isMoreGame && inRect(x, y, flyBallonRect) && YCGameService.self.initialized) {
				balloonTapped = true;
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
				// Acts only when the release lands on the item that was pressed; the game thread
				// picks touchItem up in the next frame.
				if ((item != -1) && (findItem(x, y) == item)) {
					touchItem = item;
				}
				break;
			case MODE_GAME:
				levelTaps.addElement(new int[] { 0, x, y });
				break;
			case MODE_MAP:
			case MODE_SHOP:
				mapReleased(x, y);
				break;
		}
	}

	// item released on, acted on by the game thread between frames
	private volatile int touchItem = -1;
	// the more-games balloon was released on: the next frame opens the news window
	private boolean balloonTapped;

	private void menuAction(int item) {
		// A new-style dialog treats 201 as Yes and any other item as No.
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
		} else if ((numMenu == 2) && isSelectLanguage) {
			// Language items arrive as ITEM_LANG + i.
			selectLanguage(item - ITEM_LANG);
		} else if (numMenu == 2) {
			optionAction(item);
		} else if (numMenu == 1) {
			// A tap off every award cell clears the selection.
			selAward = (item == ITEM_NONE) ? -1 : item;
		} else if (numMenu == 10) {
			profileAction(item);
		} else if (numMenu == 6) {
			vipAction(item);
		} else if (item == 102) {
			toMenu(nextHelpPage(numMenu));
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
					// The scores are sent before the records dialog shows.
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
				isSelectLanguage = true;
				// Opening the language list changes nothing saved, so it returns before save.
				return;
			case 1:
				if (isOption[3] != -1) {
					// 1 - v swaps 0 and 1; a value of -1 is never flipped because the toggle is
					// skipped.
					isOption[3] = (byte) (1 - isOption[3]);
					if (isOption[3] == 0) {
						GetResource.StopsoundPool();
					}
				}
				break;
			case 2:
				// With bVIBRATE false, the vibration row does nothing.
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
				initFarmOS();
				toMenu(10);
				// Opening the profile screen changes nothing saved, so no save is made.
				return;
		}
		// Every toggle is saved with the profile at once.
		save();
	}

	private void dialNewAction(boolean yes) {
		// Yes on the sound question turns music and sound effects on, saves, and starts the menu
		// music.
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
			// Yes quits as the back key does on dialog 27
			iMyDialNew = 27;
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		} else {
			// No, and OK on the other dialogs, close the dialog through the back key's route.
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		}
	}

	// ================================================================ menus

	// items of menus 1, 2 and 10 besides the rows and cells: nothing (awards), the first
	// language, the first keyboard key, the look on the keyboard, Delete, New player
	private static final int ITEM_NONE = 100;
	/**
	 * Item codes are spaced so their ranges do not overlap: keyboard keys 0 to 29 give 300 to 329,
	 * below ITEM_ICON, and language items start at 400.
	 */
	private static final int ITEM_LANG = 400;
	private static final int ITEM_KEY = 300;
	private static final int ITEM_ICON = 330;
	private static final int ITEM_DELETE = 20;
	private static final int ITEM_NEW = 21;

	// frames the new awards blink when the awards screen is reached from a level
	private static final int AWARD_FRAMES = 40;
	// animation with the profile rows highlighted
	private static final int ROWS_LIT_ANIM = 32;
	// the player's look on the profiles screen and on the keyboard
	private static final int[] ICON_POS = { 572, 250 };
	private static final int[] KEY_ICON_POS = { 652, 128 };
	/**
	 * Longest name the keyboard builds; letters and spaces past it are ignored.
	 */
	private static final int MAX_NAME = 12;
	// text of a player row and of the name field: from the left, from the top
	private static final int TEXT_PAD = 12;
	private static final int ROW_TEXT_Y = 8;
	private static final int FIELD_TEXT_Y = 20;

	// award whose description shows, -1 none
	private int selAward = -1;
	// the name and look of the new player while the keyboard is open
	private String newName = "";
	/**
	 * 0 or 1, the frame of the look; tapping the look swaps it with 1 - newSex.
	 */
	private int newSex = 0;
	// where a drag on the score table started, and its first row then
	private int dragY = 0;
	private int dragLine = 0;

	private void drawMenuExtras(Graphics g) {
		if (numMenu == 1) {
			drawAwards(g);
		} else if ((numMenu == 2) && isSelectLanguage) {
			// Flag i is frame 3 + i of the options icon animation. The frame's offset is
			// subtracted so the flag's box starts at langRect's x and y.
			for (int i = 0; i < LANG_NUM; i++) {
				int[] r = langRect(i);
				Loader.drawAnimation(g, animModel[5], 3 + i, r[0] - r[4], r[1] - r[5]);
				// The saved language and the flag under the finger both get the frame.
				if ((i == isOption[2]) || (touch_flash == ITEM_LANG + i)) {
					drawFrame(g, r[0], r[1], r[2], r[3]);
				}
			}
		} else if (numMenu == 10) {
			drawProfiles(g);
		} else if (numMenu == 6) {
			drawVip(g);
		}
	}

	// an amber frame 3 pixels wide around the box
	private static void drawFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xffb000);
		// Three rings, 2, 3 and 4 pixels outside the box.
		for (int i = 2; i <= 4; i++) {
			g.drawRect(x - i, y - i, w + (i << 1) - 1, h + (i << 1) - 1);
		}
	}

	// The language list: the flags (options icon frames 3 and on) in a row in the middle.
	private static int[] langRect(int i) {
		int[] p = Loader.getPosFromAnimation(animModel[5], 3 + i, 0, 0)[0];
		int[] s = Loader.getSizeFromAnimation(animModel[5], 3 + i);
		// The size less the frame's offset is taken as the flag's width and height.
		int w = s[0] - p[0];
		int h = s[1] - p[1];
		// Each flag takes its width plus a quarter of it as the gap.
		int step = w + (w >> 2);
		// The row is centred on its width minus the trailing gap. Two 80-wide flags on a 480-wide
		// screen: step 100, x0 = (480 - 200 + 20) >> 1 = 150, x1 = 250.
		int x = ((Width - (LANG_NUM * step) + (w >> 2)) >> 1) + (i * step);
		// r[4] and r[5] keep the frame's offset so the drawing can undo it.
		return new int[] { x, (Height - h) >> 1, w, h, p[0], p[1] };
	}

	/**
	 * The chosen language's texts; on the first run the game then goes on to the sound question.
	 */
	private void selectLanguage(int i) {
		// Stored in the options before save, so the profile keeps the language.
		isOption[2] = (byte) i;
		StringManager.init(LANG_FILES[i], false);
		isSelectLanguage = false;
		save();
		if (proLang) {
			proLang = false;
			firstScreen();
		}
	}

	/**
	 * Award k's picture in cell k when earned, the unknown picture otherwise; the awards the
	 * last level brought blink in, then the chosen award's description shows beside it.
	 */
	private void drawAwards(Graphics g) {
		// awardGame.length is also the frame of the unknown picture.
		int none = awardGame.length;
		// Cell positions are moved left by menuShift, matching the way touches on the cells are
		// tested.
		int[][] cell = Loader.getPosFromAnimation(animModel[6], 0, -menuShift(1, 6), 0);
		for (int k = 0; dConst.NADOSCALE && (k < cell.length); k++) { // cells drawn at 1.5x
			// x + x / 2 is x * 1.5 in integers: 101 becomes 151.
			cell[k][0] += cell[k][0] >> 1;
			cell[k][1] += cell[k][1] >> 1;
		}
		for (int k = 0; (k < cell.length) && (k < none); k++) {
			int f = (awardGame[k] == 1) ? k : none;
			// New awards blink: while animN & 4 is 0 they show the unknown picture, so they
			// alternate every 4 frames until animN runs out.
			if ((currentAwardN > 0) && awardNow[k] && (animN > 0) && ((animN & 4) == 0)) {
				f = none;
			}
			Loader.drawAnimation(g, animModel[5], f, cell[k][0], cell[k][1]);
		}
		// No description during the blink or without a valid selected cell.
		if ((selAward < 0) || (selAward >= cell.length) || (animN > 0)) {
			return;
		}
		int[] size = Loader.getSizeFromAnimation(animModel[5], selAward);
		drawFrame(g, cell[selAward][0], cell[selAward][1], size[0], size[1]);
		int dx = dConst.CS_NUM_230 * 6;
		int dy = dConst.CS_NUM_230 * 2;
		// The box goes beside the cell's centre, on the side with more room, and is then clamped
		// onto the screen.
		int[] pos = getQuadrant(cell[selAward][0] + (size[0] >> 1), cell[selAward][1] + (size[1] >> 1), dx, dy);
		pos[0] = Math.max(0, Math.min(pos[0], Width - dx));
		pos[1] = Math.max(0, Math.min(pos[1], Height - dy));
		Loader.drawBoxFree(g, dx, dy, null, DIAL_BOX_ANIM, 1, pos, false);
		Loader.drawBlockText(g, StringManager.getProperty("T" + (200 + selAward)), 0, pos[0] + (dx >> 1),
				pos[1] + dConst.CS_NUM_117, 17, dx - (dConst.CS_NUM_117 << 1), 0);
	}

	// The delete question, the last-player notice or the used-name warning shows.
	private boolean profileDial() {
		return (numMenu == 10) && ((isDeleteProfile != -1) || (isNotDeleteProfile != -1) || (isRepeetedProfile != -1));
	}

	/**
	 * The players in the rows, the current one lit, and the current player's look; over them the
	 * keyboard with the new name, and the profile dialogs.
	 */
	private void drawProfiles(Graphics g) {
		int[][] row = Loader.getPosFromAnimation(animModel[0], 0, 0, 0);
		// Rows past the layout's KOLVO_PROF are not drawn.
		int n = Math.min(PROFILE.length, dConst.KOLVO_PROF);
		for (int k = 0; k < n; k++) {
			if ((k == currentProfile) || (k == touch_flash)) {
				// Piece k of the lit-rows animation lights row k.
				Loader.drawAnimation(g, ROWS_LIT_ANIM, 0, 0, 0, k);
			}
			String s = isFarsi ? StringManager.farsi(PROFILE[k].name) : PROFILE[k].name;
			imgFnt[3].drawString(g, s, row[k][0] + TEXT_PAD, row[k][1] + ROW_TEXT_Y, Graphics.LEFT | Graphics.TOP);
		}
		Loader.drawAnimation(g, animIcon, PROFILE[currentProfile].sex, ICON_POS[0], ICON_POS[1]);
		if (isKeyboard) {
			// the key under the finger is lit
			posSymbol = ((touch_flash >= ITEM_KEY) && (touch_flash < ITEM_ICON)) ? touch_flash - ITEM_KEY : -1;
			Loader.drawAnimation(g, animKeyboard, 2, 0, 0);
			Loader.drawAnimation(g, animKeyboard, 0, 0, 0);
			if (posSymbol != -1) {
				Loader.drawAnimation(g, animKeyboard, 1, 0, 0, posSymbol);
			}
			// The name field is the last piece of keyboard frame 2.
			int[][] p = Loader.getPosFromAnimation(animKeyboard, 2, 0, 0);
			int[] f = p[p.length - 1];
			imgFnt[3].drawString(g, newName + (((isFlash & 8) != 0) ? "_" : ""), f[0] + TEXT_PAD, f[1] + FIELD_TEXT_Y,
					Graphics.LEFT | Graphics.TOP);
			Loader.drawAnimation(g, animIcon, newSex, KEY_ICON_POS[0], KEY_ICON_POS[1]);
		}
		String t = StringManager.getProperty("T15");
		// Only one profile dialog shows, checked in the same order as profileDial.
		if (isDeleteProfile != -1) {
			drawDialBox(g, t, StringManager.getProperty("PRDEL") + "^" + PROFILE[isDeleteProfile].name, true);
		} else if (isNotDeleteProfile != -1) {
			drawDialBox(g, t, StringManager.getProperty("PRLAST"), false);
		} else if (isRepeetedProfile != -1) {
			drawDialBox(g, t, StringManager.getProperty("PRSAME"), false);
		}
	}

	/**
	 * The award cell, language flag, player row, Delete, New player, keyboard key or look under
	 * the point on menus 1, 2 and 10.
	 */
	private int menuItem(int x, int y) {
		if (numMenu == 1) {
			// A tap off the cells gives ITEM_NONE rather than -1, so its release still reaches
			// menuAction and clears the selection.
			int k = touchEntry(animModel[6], x, y, menuShift(1, 6));
			return (k == -1) ? ITEM_NONE : k;
		}
		if (numMenu == 2) {
			for (int i = 0; i < LANG_NUM; i++) {
				if (inRect(x, y, langRect(i))) {
					return ITEM_LANG + i;
				}
			}
			return -1;
		}
		// With the keyboard open, only its keys and the look take taps.
		if (isKeyboard) {
			int k = Loader.downTouch(animKeyboard, x, y);
			if (k != -1) {
				return ITEM_KEY + k;
			}
			int[] s = Loader.getSizeFromAnimation(animIcon, newSex);
			return inRect(x, y, new int[] { KEY_ICON_POS[0], KEY_ICON_POS[1], s[0], s[1] }) ? ITEM_ICON : -1;
		}
		// Entry 2, the New player button, is tested without a shift.
		if (hitEntry(2, x, y, 0)) {
			return ITEM_NEW;
		}
		int k = Loader.downTouch(animModel[0], x, y);
		// The piece after the last row (index KOLVO_PROF) is the Delete button.
		if (k == dConst.KOLVO_PROF) {
			return ITEM_DELETE;
		}
		// A row with no player in it gives -1.
		return (k < PROFILE.length) ? k : -1;
	}

	/**
	 * Profiles: a row selects that player, Delete asks first (the last player is not deleted),
	 * New player opens the keyboard; the dialogs' No and OK do what the back key does.
	 */
	private void profileAction(int item) {
		if (profileDial()) {
			if ((item == 201) && (isDeleteProfile != -1)) {
				deleteProfile(isDeleteProfile);
			} else {
				GetResource.androidProcessKey(ANDROID_KEY_BACK);
			}
		} else if ((item >= ITEM_KEY) && (item < ITEM_ICON)) {
			keyboardKey(item - ITEM_KEY);
		} else if (item == ITEM_ICON) {
			newSex = 1 - newSex;
		} else if (item == ITEM_NEW) {
			// The keyboard does not open when the list is already full.
			if (PROFILE.length < dConst.KOLVO_PROF) {
				newName = "";
				newSex = 0;
				isKeyboard = true;
			}
		} else if (item == ITEM_DELETE) {
			// The question is always about the current player.
			if (PROFILE.length > 1) {
				isDeleteProfile = currentProfile;
			} else {
				isNotDeleteProfile = currentProfile;
			}
		} else {
			// Any other item is a row number.
			selectProfile(item);
		}
	}

	// Keyboard keys: 0..25 A..Z, 26 backspace, 27 OK, 28 space, 29 close.
	private void keyboardKey(int k) {
		if ((k < 26) || (k == 28)) {
			if (newName.length() < MAX_NAME) {
				// Keys 0 to 25 give 'A' + k and key 28 a space, so key 2 adds 'C'.
				newName += (k == 28) ? ' ' : (char) ('A' + k);
			}
		} else if (k == 26) {
			if (newName.length() > 0) {
				newName = newName.substring(0, newName.length() - 1);
			}
		} else if (k == 27) {
			addNewProfile();
		} else {
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		}
	}

	/**
	 * OK on the keyboard: an empty name is not added, a used one brings the warning; a new player
	 * starts a new career and becomes current.
	 */
	private void addNewProfile() {
		// Trimmed, so a name made only of spaces counts as empty and surrounding spaces do not
		// make a different name.
		String s = newName.trim();
		if (s.length() == 0) {
			return;
		}
		for (int i = 0; i < PROFILE.length; i++) {
			// Exact, case-sensitive match.
			if (PROFILE[i].name.equals(s)) {
				isRepeetedProfile = i;
				return;
			}
		}
		GetResource.addProfile(s, newSex);
		// The keyboard closes only after an add.
		isKeyboard = false;
		posSymbol = -1;
	}

	/**
	 * Player k becomes current: the current player's progress is saved and k's is loaded.
	 */
	private void selectProfile(int k) {
		if (k == currentProfile) {
			return;
		}
		// The old player's career and no-limit farm are written under its ID before currentProfile
		// changes, because both save calls use the current ID.
		save();
		saveNolimit();
		currentProfile = k;
		loadCurrentProfile();
	}

	private void deleteProfile(int k) {
		String id = PROFILE[k].ID;
		// Copies every player but k, then deletes k's career and no-limit records by ID.
		profile[] p = new profile[PROFILE.length - 1];
		for (int i = 0, j = 0; i < PROFILE.length; i++) {
			if (i != k) {
				p[j++] = PROFILE[i];
			}
		}
		PROFILE = p;
		deleteData(id);
		deleteData(RS_NOLIMIT + id);
		boolean cur = (currentProfile == k);
		// The index follows the list: a player after k moves down one, and deleting the current
		// player picks the one before it, or keeps 0 when it was first. Example: with 3 players,
		// current 2, deleting 1 gives current 1, the same player.
		if ((currentProfile > k) || (cur && (k > 0))) {
			currentProfile--;
		}
		// A new current player needs its data loaded, which also saves the list; otherwise only
		// the list is saved.
		if (cur) {
			loadCurrentProfile();
		} else {
			saveProfile();
		}
		// Closes the delete dialog and the keyboard.
		initFarmOS();
	}

	private static void deleteData(String name) {
		try {
			// Failures, such as a store that does not exist, are ignored.
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	/**
	 * The current player's progress, no-limit farm and options (music, vibration, language); a
	 * player without a save starts a new career.
	 */
	private void loadCurrentProfile() {
		// Whether music was on before the switch, so it is started only when the new player turns
		// it on.
		boolean music = (isOption[0] == 1);
		if (!loadGame(PROFILE[currentProfile].ID)) {
			initNewGame();
			save();
		}
		loadNolimit();
		saveProfile();
		SoundManager.VibraIsOn = (isOption[1] == 1);
		// An index out of range keeps the strings already loaded.
		if (isOption[2] < LANG_NUM) {
			StringManager.init(LANG_FILES[isOption[2]], false);
		}
		if (isOption[0] == 0) {
			soundStop();
			SoundManager.SoundIsOn = false;
		} else if (!music) {
			sound(0, true);
		}
	}

	// Dragging the score table moves it by whole rows, within the rows there are.
	private void scrollScores(int y) {
		if ((iMyDial == 12) && YourCraft.SCORES_STRELKI) {
			// Rows that can be scrolled past. With fewer rows than fit on screen, max is negative
			// and the clamp keeps row 0.
			int max = YourCraft.scoresStr.size() - YourCraft.SCORES_ON_SCREEN;
			// Dragging up brings later rows in: a drag 3 SCORES_STEP up that started at row 2
			// shows row 5 first. Division truncates, so only whole steps count.
			int l = dragLine + ((dragY - y) / dConst.SCORES_STEP);
			YourCraft.SCORES_FIRST_LINE = Math.max(0, Math.min(max, l));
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
		// Leaving a level drops its farm.
		FarmSim = null;
		// the awards reached from a level show the new ones coming in
		animN = ((n == 1) && (currentAwardN > 0)) ? AWARD_FRAMES : 0;
		// On the awards screen, the first award that the last level brought is selected;
		// everywhere else, none is.
		selAward = (n == 1) ? currentAwardN - 1 : -1;
	}

	// the layout file Loader holds now
	private static String layout;

	/**
	 * Loader.init wipes the previous tables, so a layout is read again only when the file or
	 * the mode changes; the menu layout gets its stage's fixes once per load, as the map's do.
	 */
	private static void loadLayout(String file, int m) {
		// With the same file and mode, the loaded tables are kept, and so are the stage
		// corrections already applied to them.
		if ((mode != m) || !file.equals(layout)) {
			Loader.init(file, m);
			layout = file;
			if (file.equals(MENU_FILE)) {
				if (dConst.STAGE == 11) {
					Loader.correctMn11();
				} else if (dConst.STAGE == 14) {
					Loader.correctMn14();
				} else if (dConst.STAGE == 12) {
					Loader.correctMnStage12();
				} else if (dConst.STAGE == 15) {
					Loader.correctMnStage15();
					Loader.correctMnStage15ColB();
				}
			}
		}
	}

	public static void clearOpenMenu() {
		for (int i = 0; i < openMenu.length; i++) {
			// Slots past the six buttons are left open (4).
			openMenu[i] = (i < 6) ? 0 : 4;
		}
	}

	// ================================================================ map

	public static final String MAP_FILE = "/mapb.l";
	public static final String SHOP_FILE = "/shopc.l";

	// Map layout (tools/README.md): touch boxes of the levels (piece k = level k), locks (frame 0
	// an area's gate, 1 on the VIP button), level discs (frame 0 locked, 1 open, 2 done, 3
	// silver, 4 gold), the ring of the chosen level, the buttons (frame 1 pressed), the VIP mark,
	// the plates (pieces 0 bank, 1 coin, 2 chosen level, 3 its star) and the hint's arrow.
	private static final int MAP_LEVELS = 1;
	private static final int MAP_LOCK = 3;
	private static final int MAP_DISC = 5;
	private static final int MAP_RING = 6;
	private static final int MAP_KNOP = 8;
	private static final int MAP_VIP = 9;
	private static final int MAP_PLATE = 22;
	private static final int HINT_ARROW = 12;
	// map buttons: back, shop, play, arrows left, up, right, down, VIP; shop buttons: back, buy, go
	private static final int KNOP_BACK = 0;
	private static final int KNOP_SHOP = 1;
	private static final int KNOP_PLAY = 2;
	private static final int KNOP_ARROWS = 3;
	private static final int KNOP_VIP = 7;
	private static final int KNOP_BUY = 1;
	private static final int KNOP_GO = 2;
	// Shop layout: cell touch boxes and highlights (piece i = item i), level dots drawn at a cell
	// (frame = count: empty ones up to the maximum, then the bought ones), the bought-out plate
	// over the price, the buttons and the bank plate (pieces 0 plate, 1 coin).
	private static final int SHOP_CELLS = 1;
	private static final int SHOP_LIT = 2;
	private static final int SHOP_DOTS = 3;
	private static final int SHOP_BOUGHT = 5;
	private static final int SHOP_MAX = 6;
	private static final int SHOP_KNOP = 7;
	private static final int SHOP_BANK = 8;
	// bank sum: from the coin's corner
	private static final int[] BANK_TEXT = { 40, 4 };
	// levels of one area of the map; areas 2 and 3 open when the area before is done
	private static final int AREA_LEVELS = 16;
	// hints seen once (lessons[]): the map's, the shop's
	private static final int LESSON_MAP = 34;
	private static final int LESSON_SHOP = 35;
	// price of an item's first level in the shop (houses by type, well, store, cage, truck);
	// each further level costs that much more
	private static final int[] SHOP_PRICE = { 300, 400, 500, 600, 700, 800, 300, 400, 600, 500 };
	// taps: a level or item is its number, a button 100 + its piece, the hint's OK 200
	private static final int TAP_KNOP = 100;
	private static final int TAP_OK = 200;
	// a press moving further than this scrolls the map
	private static final int DRAG_START = 12;
	// frames the shop's "not enough money" note shows
	private static final int NOTE_FRAMES = 40;

	// item chosen in the shop, -1 none
	private int shopItem = -1;
	/**
	 * Frames left of the no-money note, counted down by mapProcess.
	 */
	private int shopNote = 0;
	// the tap released on the map or shop, acted on by the game thread between frames
	private volatile int mapTap = -1;
	// where a press on the map started and the scroll then; whether it became a drag
	private int pressX, pressY, pressVX, pressVY;
	private boolean dragging = false;
	// lines of the hint's text when last drawn
	private int hintLines = 3;

	/**
	 * The map: its layout with the stage's fixes, the scroll (where it was when the VIP screen
	 * opened, else at the chosen or newest open level) and its hint on the first visit. A saved
	 * level in progress is chosen to be resumed.
	 */
	public void initMap(boolean afterLevel) {
		// Read before openArea changes the mode.
		boolean fromVip = (mode == MODE_VIP);
		openArea(MAP_FILE, MODE_MAP);
		// The stage corrections run after every load, since openArea always reads the file again.
		if (dConst.STAGE == 11) {
			Loader.correctBl11();
		} else if (dConst.STAGE == 14) {
			Loader.correctBl14();
		} else if ((dConst.STAGE == 12) || (dConst.STAGE == 15)) {
			Loader.correctBlStage15_12();
		}
		if (afterLevel) {
			selectLevelForGame = -1;
		}
		// A kept level in progress overrides the choice, so Play resumes it.
		if (gameData != null) {
			selectLevelForGame = gameData[0] & 0xff;
		}
		if (fromVip) {
			Loader.initFocus(saveVelocityX, saveVelocityY);
		} else {
			int k = (selectLevelForGame != -1) ? selectLevelForGame : lastOpenLevel();
			// Level k's touch box; the view is placed so that this point lands in the middle of
			// the screen.
			int[] p = Loader.getPosFromAnimation(MAP_LEVELS, 0, 0, 0)[k];
			Loader.initFocus(p[0] - (Width >> 1), p[1] - (Height >> 1));
		}
		Loader.calcVelocity();
		// Does nothing after the first visit.
		showHint(LESSON_MAP);
	}

	/**
	 * The shop between the map and the level; its Go starts the chosen level.
	 */
	private void initShop() {
		openArea(SHOP_FILE, MODE_SHOP);
		shopItem = -1;
		shopNote = 0;
		// The shop always opens at its top-left corner.
		Loader.initFocus(0, 0);
		Loader.calcVelocity();
		showHint(LESSON_SHOP);
	}

	// Loads a map or shop layout afresh (its fixes apply once per load); the view is the focus.
	private void openArea(String file, int m) {
		// Forgetting the held file makes loadLayout read it again even when it is already loaded.
		layout = null;
		loadLayout(file, m);
		numMenu = -1;
		touch_flash = -1;
		touch_flashDown = -1;
		mapTap = -1;
		dragging = false;
		FarmSim = null;
		Loader.setParamFocus(Width, Height, 0, Loader.FOCUS_CENTER);
	}

	private static int levels() {
		// Levels the map can show: no more than the table has rows and the layout has touch boxes.
		return Math.min(balans.length, Loader.getPosFromAnimation(MAP_LEVELS, 0, 0, 0).length);
	}

	// The first level, and each one after a level that is done, may be played.
	private static boolean playable(int k) {
		return (k == 0) || (levelState[k - 1] > 0);
	}

	private static int lastOpenLevel() {
		int k = levels() - 1;
		// Level 0 is always playable, so the loop stops there at the latest.
		while (!playable(k)) {
			k--;
		}
		return k;
	}

	private static boolean areaOpen(int a) {
		// An area opens once the level just before it is done: area 1 with levelState[15] > 0,
		// area 2 with levelState[31]. The map must also have more than a * 16 levels.
		return (levels() > a * AREA_LEVELS) && (levelState[a * AREA_LEVELS - 1] > 0);
	}

	// The hint of the map or shop, the first time only.
	private static void showHint(int n) {
		if (lessons[n] == 0) {
			lessons[n] = 1;
			save();
			isLesson = n;
			// An empty OK rectangle makes every tap miss until drawHint lays out the box.
			lessonOkRect = new int[4];
		}
	}

	private void mapProcess() {
		int t = mapTap;
		if (t != -1) {
			mapTap = -1;
			// While a hint shows, the tap (its OK) closes it through the back key's route.
			if (lessonOkRect != null) {
				GetResource.androidProcessKey(ANDROID_KEY_BACK);
			} else if (mode == MODE_MAP) {
				mapAction(t);
			} else {
				shopAction(t);
			}
		}
		Loader.calcVelocity();
		if (shopNote > 0) {
			shopNote--;
		}
	}

	// A level that may be played is chosen; Play resumes the saved one or goes to the shop.
	private void mapAction(int t) {
		// Levels come as 0 upward and buttons as 100 + piece.
		if (t < TAP_KNOP) {
			if (playable(t)) {
				selectLevelForGame = t;
			}
		} else if (t == TAP_KNOP + KNOP_BACK) {
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		} else if (t == TAP_KNOP + KNOP_VIP) {
			// The scroll is kept so that initMap can return to it from the VIP screen.
			saveVelocityX = Loader.velocityX;
			saveVelocityY = Loader.velocityY;
			toMenu(6);
			if (androidMarket != null) {
				// Owned items are asked for again each time the VIP screen opens.
				androidMarket.restorePurchases();
			}
		} else if (t == TAP_KNOP + KNOP_SHOP) {
			initShop();
		} else if ((t == TAP_KNOP + KNOP_PLAY) && (selectLevelForGame != -1)) {
			// Play on the level kept in gameData resumes it without the shop; any other level goes
			// through the shop first.
			if ((gameData != null) && ((gameData[0] & 0xff) == selectLevelForGame)) {
				initLevel(-1, false);
			} else {
				initShop();
			}
		}
	}

	private void shopAction(int t) {
		if (t < TAP_KNOP) {
			shopItem = t;
		} else if (t == TAP_KNOP + KNOP_BACK) {
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		} else if ((t == TAP_KNOP + KNOP_BUY) && (shopItem != -1)) {
			buyShop(shopItem);
		} else if ((t == TAP_KNOP + KNOP_GO) && (selectLevelForGame != -1)) {
			initLevel(selectLevelForGame, false);
		}
	}

	private static int shopPrice(int i) {
		// The price grows with each level bought: item 0 costs 300, then 600, then 900.
		return SHOP_PRICE[i] * (shopInfo[i][0] + 1);
	}

	/**
	 * One more level of item i, paid from the bank, up to the item's maximum; without the money
	 * the purchase is refused with a note.
	 */
	private void buyShop(int i) {
		// Nothing is sold past the item's maximum.
		if (shopInfo[i][0] >= shopInfo[i][1]) {
			return;
		}
		int price = shopPrice(i);
		if (bankGame < price) {
			shopNote = NOTE_FRAMES;
			return;
		}
		bankGame -= price;
		shopInfo[i][0]++;
		// The bank and the item's level are saved at once.
		save();
	}

	// What lies under the point: the hint's OK (the only thing while a hint shows), a button,
	// a level (map) or an item (shop); -1 none.
	private static int mapHit(int x, int y) {
		if (lessonOkRect != null) {
			return inRect(x, y, lessonOkRect) ? TAP_OK : -1;
		}
		// Buttons are tested in screen coordinates. Levels and shop cells are tested with the
		// scroll added, since they move with the map.
		int p = Loader.downTouch((mode == MODE_MAP) ? MAP_KNOP : SHOP_KNOP, x, y);
		if (p != -1) {
			return TAP_KNOP + p;
		}
		if (mode == MODE_MAP) {
			int k = Loader.downTouch(MAP_LEVELS, x + Loader.velocityX, y + Loader.velocityY);
			// Touch boxes past the table's levels do not count.
			return (k < levels()) ? k : -1;
		}
		return Loader.downTouch(SHOP_CELLS, x + Loader.velocityX, y + Loader.velocityY);
	}

	private void mapPressed(int x, int y) {
		pressX = x;
		pressY = y;
		pressVX = Loader.velocityX;
		pressVY = Loader.velocityY;
		dragging = false;
		touch_flash = mapHit(x, y);
	}

	// Dragging the map moves its view; calcVelocity keeps it within the layout.
	private void mapDragged(int x, int y) {
		// Once the press has moved more than 12 pixels (dx + dy), it becomes a drag and the lit
		// item drops: 8 right and 5 down (13) is enough.
		if (!dragging && (Math.abs(x - pressX) + Math.abs(y - pressY) > DRAG_START)) {
			dragging = true;
			touch_flash = -1;
		}
		// The shop does not scroll by drag, and neither does the map while a hint shows.
		if (dragging && (mode == MODE_MAP) && (lessonOkRect == null)) {
			// The view follows the finger: moving it 50 right shows what lay 50 to the left.
			Loader.initFocus(pressVX - (x - pressX), pressVY - (y - pressY));
		}
	}

	private void mapReleased(int x, int y) {
		int t = touch_flash;
		touch_flash = -1;
		// A drag never taps; a tap counts only when released on what was pressed.
		if (!dragging && (t != -1) && (mapHit(x, y) == t)) {
			mapTap = t;
		}
		dragging = false;
	}

	private static void drawKnop(Graphics g, int anim, int piece) {
		// Frame 1 while the finger is on this button.
		Loader.drawAnimation(g, anim, (touch_flash == TAP_KNOP + piece) ? 1 : 0, 0, 0, piece);
	}

	private static void drawBank(Graphics g, int anim) {
		Loader.drawAnimation(g, anim, 0, 0, 0, 0);
		Loader.drawAnimation(g, anim, 0, 0, 0, 1);
		int[] c = Loader.getPosFromAnimation(anim, 0, 0, 0)[1];
		imgFnt[0].drawString(g, "" + bankGame, c[0] + BANK_TEXT[0], c[1] + BANK_TEXT[1], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Over the map's background and signs: each level's disc by its state with its best score,
	 * the ring of the chosen level, the gates of the areas still closed, the buttons (the arrows
	 * where the map goes on), the VIP button's lock or mark, the bank, the chosen level's plate
	 * and the hint.
	 */
	private void drawMap(Graphics g) {
		int vx = Loader.velocityX;
		int vy = Loader.velocityY;
		// Screen positions: the layout's positions moved by minus the scroll.
		int[][] p = Loader.getPosFromAnimation(MAP_LEVELS, 0, -vx, -vy);
		// Half a disc's width, used to centre the score under the disc.
		int d = Loader.getSizeFromAnimation(MAP_DISC, 0)[0] >> 1;
		for (int k = 0; k < levels(); k++) {
			// A done level shows frame state + 1 (2 done, 3 silver, 4 gold), an open one frame 1,
			// and a locked one frame 0.
			int f = (levelState[k] > 0) ? levelState[k] + 1 : (playable(k) ? 1 : 0);
			Loader.drawAnimation(g, MAP_DISC, f, p[k][0], p[k][1]);
			if (levelState[k] > 0) {
				imgFnt[0].drawString(g, "" + levelScore[k], p[k][0] + d, p[k][1] + d + dConst.OTSTUP_MAP_SCORE,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
		int sel = selectLevelForGame;
		if (sel != -1) {
			Loader.drawAnimation(g, MAP_RING, 0, p[sel][0], p[sel][1]);
		}
		if (!areaOpen(1)) {
			Loader.drawAnimation(g, MAP_LOCK, 0, dConst.ZAMOK2_X - vx, dConst.ZAMOK2_Y - vy);
		}
		if (!areaOpen(2)) {
			Loader.drawAnimation(g, MAP_LOCK, 0, dConst.ZAMOK3_X - vx, dConst.ZAMOK3_Y - vy);
		}
		// An arrow shows where the view can still move: left once scrolled past 0, right until the
		// layout's right edge is on screen, and the same for up and down.
		boolean[] arrow = { vx > 0, vy > 0, vx < Loader.widthLevel - Width, vy < Loader.heightLevel - Height };
		for (int i = 0; i <= KNOP_VIP; i++) {
			// Play needs a chosen level, and arrows 3 to 6 need their direction open; back, shop
			// and VIP always show.
			if (((i != KNOP_PLAY) || (sel != -1)) && ((i < KNOP_ARROWS) || (i == KNOP_VIP) || arrow[i - KNOP_ARROWS])) {
				drawKnop(g, MAP_KNOP, i);
			}
		}
		int[] v = Loader.getPosFromAnimation(MAP_KNOP, 0, 0, 0)[KNOP_VIP];
		if (isVIP) {
			// The VIP mark's two frames swap every 4 frames.
			Loader.drawAnimation(g, MAP_VIP, (isFlash >> 2) & 1, v[0] + dConst.VIP_ANIM_X, v[1] + dConst.VIP_ANIM_Y);
		} else {
			Loader.drawAnimation(g, MAP_LOCK, 1, v[0] + dConst.ZAMOK_VIP_X, v[1] + dConst.ZAMOK_VIP_Y);
		}
		drawBank(g, MAP_PLATE);
		if (sel != -1) {
			Loader.drawAnimation(g, MAP_PLATE, 0, 0, 0, 2);
			Loader.drawAnimation(g, MAP_PLATE, 0, 0, 0, 3);
			int[] s = Loader.getPosFromAnimation(MAP_PLATE, 0, 0, 0)[3];
			// Levels are numbered from 1 on screen.
			String t = StringManager.getProperty("MAPLV") + " " + (sel + 1);
			if (levelState[sel] > 0) {
				t += "   " + StringManager.getProperty("T28") + " " + levelScore[sel];
			}
			imgFnt[0].drawString(g, t, s[0] + BANK_TEXT[0], s[1] + BANK_TEXT[1], Graphics.TOP | Graphics.LEFT);
		}
		if (isLesson == LESSON_MAP) {
			// The map hint points at the newest open level.
			int k = lastOpenLevel();
			drawHint(g, p[k][0] + d, p[k][1] + d, "HMAP");
		}
	}

	/**
	 * Over the shop's background and item pictures: each item's levels (bought and still to
	 * buy) and the price of its next level or the bought-out plate, the chosen item, the
	 * buttons (Buy with an item chosen, Go with a level chosen), the bank, the refusal note and
	 * the hint.
	 */
	private void drawShop(Graphics g) {
		int vx = -Loader.velocityX;
		int vy = -Loader.velocityY;
		int[][] c = Loader.getPosFromAnimation(SHOP_CELLS, 0, vx, vy);
		int[] m = Loader.getPosFromAnimation(SHOP_MAX, 0, 0, 0)[0];
		int[] ms = Loader.getSizeFromAnimation(SHOP_MAX, 0);
		int tx = (m[0] + ms[0]) >> 1;
		int ty = (m[1] + ms[1] - imgFnt[2].getHeight()) >> 1;
		for (int i = 0; i < shopInfo.length; i++) {
			// Dots for the maximum, then the bought count drawn over them.
			Loader.drawAnimation(g, SHOP_DOTS, shopInfo[i][1], c[i][0], c[i][1]);
			Loader.drawAnimation(g, SHOP_BOUGHT, shopInfo[i][0], c[i][0], c[i][1]);
			if (shopInfo[i][0] >= shopInfo[i][1]) {
				Loader.drawAnimation(g, SHOP_MAX, 0, c[i][0], c[i][1]);
			} else {
				imgFnt[2].drawString(g, "[" + shopPrice(i), c[i][0] + tx, c[i][1] + ty, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (shopItem != -1) {
			Loader.drawAnimation(g, SHOP_LIT, 0, vx, vy, shopItem);
		}
		drawKnop(g, SHOP_KNOP, KNOP_BACK);
		// Buy shows only for an item that can still be bought.
		if ((shopItem != -1) && (shopInfo[shopItem][0] < shopInfo[shopItem][1])) {
			drawKnop(g, SHOP_KNOP, KNOP_BUY);
		}
		if (selectLevelForGame != -1) {
			drawKnop(g, SHOP_KNOP, KNOP_GO);
		}
		drawBank(g, SHOP_BANK);
		if (shopNote > 0) {
			drawNote(g, StringManager.getProperty("SHOPNO"));
		}
		if (isLesson == LESSON_SHOP) {
			drawHint(g, c[0][0] + tx, c[0][1] + ty, "HSHOP");
		}
	}

	/**
	 * A hint box beside the point (getQuadrant) with its text, its OK button (lessonOkRect) and
	 * an arrow bouncing towards the point, as the level's lessons are drawn.
	 */
	private void drawHint(Graphics g, int x, int y, String key) {
		int dx = dConst.CS_NUM_198;
		// Box height grows with the line count measured on the last draw, never below CS_NUM_283;
		// the first draw assumes 3 lines.
		int dy = hintLines * Math.max(dConst.CS_NUM_199, imgFnt[1].getHeight()) + dConst.CS_NUM_200;
		if (dy < dConst.CS_NUM_283) {
			dy = dConst.CS_NUM_283;
		}
		int[] pos = getQuadrant(x, y, dx, dy);
		// Clamped so the box stays 5 pixels inside the right and bottom edges.
		pos[0] = Math.max(0, Math.min(pos[0], Width - 5 - dx));
		pos[1] = Math.max(0, Math.min(pos[1], Height - 5 - dy));
		Loader.drawBoxFree(g, dx, dy, null, DIAL_BOX_ANIM, 1, pos, false);
		// The line count returned here sets the next frame's box height.
		hintLines = Loader.drawBlockText(g, StringManager.getProperty(key), 1, pos[0] + (dx >> 1), pos[1]
				+ dConst.CS_NUM_285, 17, dConst.CS_NUM_201, -1);
		int[] r = { pos[0] + ((dx - dConst.CS_NUM_95) >> 1), pos[1] + dy - dConst.CS_NUM_204, dConst.CS_NUM_95,
				dConst.CS_NUM_96 };
		// The OK rectangle is set on every draw, so taps hit the button where it was last drawn.
		lessonOkRect = r;
		Loader.drawAnimation(g, DIAL_KNOP_ANIM, (touch_flash == TAP_OK) ? 6 : 5, r[0], r[1]);
		imgFnt[1].drawString(g, StringManager.getProperty("T5"), pos[0] + (dx >> 1), r[1] + dConst.CS_NUM_205, 17);
		// The arrow's frame is the direction from getQuadrant, so it points back at the target.
		int[] a = ampltude(isFlash, pos[2]);
		Loader.drawAnimation(g, HINT_ARROW, pos[2], x + a[0], y + a[1]);
	}

	public void initFarmOS() {
		isDeleteProfile = -1;
		isNotDeleteProfile = -1;
		isRepeetedProfile = -1;
		isKeyboard = false;
		posSymbol = -1;
	}

	/**
	 * Keeps the level in progress (or the no-limit level) so it can be resumed.
	 */
	public void savedGame() {
		if ((mode == MODE_GAME) && (FarmSim != null)) {
			// The no-limit farm and the career level are kept in separate records, so one never
			// overwrites the other.
			if (isNowStartNolimit) {
				gameDataNolimit = FarmSim.getGameData();
				saveNolimit();
			} else {
				gameData = FarmSim.getGameData();
				save();
			}
		}
	}

	// ================================================================ level

	public static final String LEVEL_FILE = "/level.l";

	// the help pages in the order a tap turns them
	private static final int[] HELP_PAGES = { 4, 5, 8, 9 };

	// taps on a level, {1 pressed / 0 released, x, y}, played by the game thread between frames
	private final java.util.Vector levelTaps = new java.util.Vector();
	// the panel and the item the last press hit
	private int pressType = -2;
	/**
	 * Together with pressType (-2 for none), what the last press hit; a release acts only on the
	 * same panel and item.
	 */
	private int pressHit = -1;

	/**
	 * Starts level n of the table; -1 resumes the level kept in gameData (back from the help
	 * pages, an app brought back), the main menu when there is none.
	 */
	public void initLevel(int level, boolean b) {
		isNowStartNolimit = false;
		if (level != -1) {
			// A fresh level, built from its table row, bear times and caps.
			startFarm(null, level, balans[level], bearTimes[level], levelCaps[level]);
		} else if (gameData != null) {
			// A kept level: the saved data rebuilds the farm, and only its row's hunger and music
			// are used.
			startFarm(gameData, -1, balans[gameData[0] & 0xff], null, null);
		} else {
			toMenu(0);
		}
	}

	/**
	 * The no-limit farm: the one kept in gameDataNolimit, else a new one.
	 */
	public void startNolimit() {
		isNowStartNolimit = true;
		// The no-limit farm takes the last level's number and caps.
		int last = balans.length - 1;
		startFarm(gameDataNolimit, last, NOLIMIT, NOLIMIT_BEARS, levelCaps[last]);
	}

	// Loads the level layout and builds the farm from saved data or from its row; the hunger of
	// the animals and the music come from the row.
	private void startFarm(byte[] data, int level, int[] param, int[] bears, int[] caps) {
		// The level layout is read only when it is not already loaded in game mode.
		loadLayout(LEVEL_FILE, MODE_GAME);
		numMenu = -1;
		touch_flash = -1;
		isPay = -1;
		myDialGame = false;
		iMyDialGame = -1;
		ImgBuffer = null;
		levelTaps.removeAllElements();
		pressType = -2;
		animal.initSpeedDohnut(param[12]);
		soundGame = param[13];
		if (data != null) {
			FarmSim = new farmSim(this, data);
		} else {
			// A new farm stops the music, and nadoSound false keeps start from replaying it after
			// a pause.
			soundStop();
			nadoSound = false;
			// Awards are counted afresh for a new farm; a resumed farm keeps those already
			// reached.
			awardNow = new boolean[awardNow.length];
			int[] moneyTime = new int[caps.length];
			for (int i = 0; i < caps.length; i++) {
				// Each cap is the level's table value plus the levels bought in the shop: a well
				// cap of 2 with 1 bought gives 3.
				moneyTime[i] = caps[i] + shopInfo[i][0];
			}
			FarmSim = new farmSim(this, level, param, bears, moneyTime);
		}
	}

	private void levelProcess() {
		while (!levelTaps.isEmpty()) {
			// Every tap queued since the last frame is played, in order, before the farm steps.
			int[] t = (int[]) levelTaps.remove(0);
			// Taps still queued after one of them left the level are dropped.
			if ((mode == MODE_GAME) && (FarmSim != null)) {
				levelTap(t[0] == 1, t[1], t[2]);
			}
		}
		if (FarmSim != null) {
			FarmSim.process();
			// When the farm sets toMap, the level ends in the same frame.
			if (FarmSim.toMap) {
				endLevel();
			}
		}
	}

	// The panel over the field that takes a tap, in the order the back key closes them
	// (GetResource.androidProcessKey): its FarmSim.clickMenu type, 8 the sale window, -1 none.
	private static int levelPanel(farmSim f) {
		if (f.isMenuGame) {
			return 0;
		}
		if (f.isDrawSale) {
			return 8;
		}
		if (isPay != -1) {
			return 5;
		}
		if (f.isInfoStart) {
			return 1;
		}
		if (myDialGame) {
			int d = iMyDialGame;
			return ((d == 1) || (d == 2) || (d == 6) || (d == 8) || (d == 9)) ? 6 : 7;
		}
		if (f.isEndGame == 0) {
			return 2;
		}
		if (f.isLesson != -1) {
			return 3;
		}
		if (f.isInfoTarget) {
			return 4;
		}
		return -1;
	}

	/**
	 * The field and the sale window take a tap when pressed; a panel's button lights when
	 * pressed and acts when released on it. OK on a panel does what the back key does.
	 */
	private void levelTap(boolean down, int x, int y) {
		farmSim f = FarmSim;
		int type = levelPanel(f);
		// With no panel, or the sale window, the farm handles presses directly and releases are
		// ignored.
		if ((type == -1) || (type == 8)) {
			if (down) {
				f.click(x, y);
			}
			pressType = -2;
			return;
		}
		// clickMenu's last argument is true on a release.
		int hit = f.clickMenu(x, y, type, !down);
		if (down) {
			pressType = type;
			pressHit = hit;
			// Button 0 of panels 1 to 4 lights as 101, the OK look; any other hit lights as
			// itself.
			touch_flash = ((hit == 0) && (type >= 1) && (type <= 4)) ? 101 : hit;
			return;
		}
		touch_flash = -1;
		// A release acts only on the panel and item that were pressed.
		if ((type != pressType) || (hit != pressHit) || (hit == -1)) {
			return;
		}
		pressType = -2;
		if (type == 0) {
			levelMenuAction(hit);
		} else if ((type == 5) && (hit == 201)) {
			((upgrade) f.obj[isPay]).setUpgrade();
			// Paying closes the panel and unpauses the farm.
			isPay = -1;
			ImgBuffer = null;
			f.pause(false);
		} else if ((type == 6) || (type == 7)) {
			dialGameAction(hit == 201);
		} else {
			// OK on panels 1 to 4, and any other button on the payment panel, go through the back
			// key's route.
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		}
	}

	// In-level menu rows: 0 resume, 1 restart, 2 help (no-limit: save and quit), 3 quit.
	private void levelMenuAction(int row) {
		switch (row) {
			case 0:
				GetResource.androidProcessKey(ANDROID_KEY_BACK);
				break;
			case 1:
				if (isNowStartNolimit) {
					// Restarting no-limit drops its kept state, so a new farm is built.
					gameDataNolimit = null;
					startNolimit();
				} else {
					initLevel(FarmSim.level, false);
				}
				break;
			case 2:
				if (isNowStartNolimit) {
					// Leaving no-limit in the middle of a game still keeps its best money as the
					// score.
					if (FarmSim.money > scoresNoLimit) {
						scoresNoLimit = FarmSim.money;
					}
					savedGame();
					FarmSim.isMenuGame = false;
					toRecords(2);
				} else {
					savedGame();
					// The level is kept so the help pages can go back to it through initLevel(-1).
					toMenu(HELP_PAGES[0]);
				}
				break;
			case 3:
				FarmSim.isMenuGame = false;
				// Quitting asks first, with dialog 6.
				myDialGame = true;
				iMyDialGame = 6;
				break;
		}
	}

	// Yes on "send the score?" sends it and shows the answer, Yes on "quit the level?" quits;
	// the rest do what the back key does.
	private void dialGameAction(boolean yes) {
		if (yes && (iMyDialGame == 1)) {
			YourCraft.sendScores();
			iMyDialGame = 3;
		} else if (yes && (iMyDialGame == 6)) {
			myDialGame = false;
			iMyDialGame = -1;
			// Quitting drops the farm and its kept state, so the level cannot be resumed.
			FarmSim = null;
			if (isNowStartNolimit) {
				isNowStartNolimit = false;
				gameDataNolimit = null;
				saveNolimit();
				toMenu(0);
			} else {
				gameData = null;
				save();
				initMap(false);
			}
			sound(0, true);
		} else {
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
			// After the back route, the music matching where the player ends up plays again.
			if (mode == MODE_MENU) {
				sound(0, true);
			} else if ((mode == MODE_GAME) && !myDialGame && !FarmSim.isMenuGame) {
				sound(soundGame + 4, true);
			}
		}
	}

	// Asks to send the score to the records table (1 career, 2 no-limit) when the game keeps
	// records, else goes on as after that question.
	private void toRecords(int table) {
		kakajaTablRec = table;
		if (StringManager.isRecordy) {
			myDialGame = true;
			iMyDialGame = 1;
		} else if (isNowStartNolimit) {
			FarmSim = null;
			isNowStartNolimit = false;
			toMenu(0);
			sound(0, true);
		} else {
			// A career with no records table goes straight on to the awards or the map.
			posle_otprav_record();
		}
	}

	/**
	 * After the results: medal and best score of the level, money and bonus to the bank, the
	 * profile's score (the sum of the levels' best), the awards earned, then the records and
	 * the awards screen or the map. A no-limit farm keeps its money as its score.
	 */
	private void endLevel() {
		farmSim f = FarmSim;
		// Cleared first so the next frame does not end the level again.
		f.toMap = false;
		// The resultGame slots read here: [4] medal, [5] bonus, [6] money, [9] score.
		int[] r = f.resultGame;
		if (isNowStartNolimit) {
			if (r[6] > scoresNoLimit) {
				scoresNoLimit = r[6];
			}
			saveNolimit();
			toRecords(2);
			return;
		}
		int lv = f.level;
		// Only improvements to medal and score are kept.
		if (r[4] > levelState[lv]) {
			levelState[lv] = (byte) r[4];
		}
		if (r[9] > levelScore[lv]) {
			levelScore[lv] = r[9];
		}
		// The bank gets money and bonus even when the score is no better.
		bankGame += r[6] + r[5];
		int sum = 0;
		for (int i = 0; i < levelScore.length; i++) {
			sum += levelScore[i];
		}
		PROFILE[currentProfile].scores = sum;
		// Finishing any level opens the no-limit farm.
		isOpenNolimit = true;
		levelComplete = lv;
		f.testAward(false);
		currentAwardN = 0;
		// Descending, so currentAwardN ends as the lowest new award + 1: new awards 3 and 7 give
		// 4.
		for (int i = awardNow.length - 1; i >= 0; i--) {
			if (awardNow[i] && (awardGame[i] == 0)) {
				awardGame[i] = 1;
				currentAwardN = i + 1;
			}
		}
		// All three records are saved before the records question shows.
		save();
		saveNolimit();
		saveProfile();
		toRecords(1);
	}

	/**
	 * After the score question: the awards screen when the level brought new awards (its back
	 * goes on to the map), else the map.
	 */
	public void posle_otprav_record() {
		myDialGame = false;
		iMyDialGame = -1;
		FarmSim = null;
		if (currentAwardN > 0) {
			toMenu(1);
		} else {
			initMap(true);
			sound(0, true);
		}
	}

	private static int nextHelpPage(int n) {
		int i = 0;
		// n must be one of HELP_PAGES. The modulo wraps page 9 back to 4.
		while (HELP_PAGES[i] != n) {
			i++;
		}
		return HELP_PAGES[(i + 1) % HELP_PAGES.length];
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
		// On the left half the box goes right of the point; otherwise it goes left and sets
		// direction bit 1.
		if (x < (Width >> 1)) {
			r[0] = x + gap;
		} else {
			r[0] = x - gap - dx;
			dir += 1;
		}
		// On the upper half the box goes below; otherwise above, with direction bit 2. Example:
		// point (100, 600) on a 480x800 screen gives a box to the right and above, direction 2.
		if (y < (Height >> 1)) {
			r[1] = y + gap;
		} else {
			r[1] = y - gap - dy;
			dir += 2;
		}
		r[2] = dir;
		// The point itself, for the arrow.
		r[3] = x;
		r[4] = y;
		return r;
	}

	/**
	 * Bounce of the hint arrow towards its point: 0..6 pixels back and forth over 8 frames.
	 */
	public static int[] ampltude(int t, int dir) {
		// t & 7 runs 0 to 7 and folds to 0,1,2,3,4,3,2,1; 2a - 4 then gives -4,-2,0,2,4,2,0,-2.
		int a = t & 7;
		if (a > 4) {
			a = 8 - a;
		}
		a = (a << 1) - 4;
		int[] r = new int[2];
		// The sign flips for left (bit 1) and up (bit 2) directions, so the arrow moves along its
		// own diagonal.
		r[0] = ((dir & 1) == 0) ? a : -a;
		r[1] = ((dir & 2) == 0) ? a : -a;
		return r;
	}

	// ================================================================ sound

	public static void sound(int idx, boolean loop) {
		// Recorded even with no player yet, so start can replay it later.
		nadoSound = loop;
		currentMusic = idx;
		if (soundManager == null) {
			return;
		}
		// The music option is read again on every call.
		SoundManager.SoundIsOn = (isOption[0] == 1);
		soundManager.stop();
		// -1 loops and 1 plays once.
		soundManager.play(idx, loop ? -1 : 1);
	}

	public static void soundStop() {
		if (soundManager != null) {
			soundManager.stop();
		}
	}

	// ================================================================ purchases, VIP

	// 1 for the items used up (the cards), as Market.init takes them
	private static final int[] AM_CONSUMABLE = { 0, 0, 0, 0, 1, 1, 1, 0, 0 };
	// animals bought at half price with a card
	private static final int CARD_CHARGES = 10;
	// menu 6 entries: the item's picture, its action (buy), a charge mark, previous, next
	private static final int VIP_PICTURE = 1;
	private static final int VIP_ACTION = 3;
	private static final int VIP_CHARGE = 4;
	private static final int VIP_PREV = 5;
	private static final int VIP_NEXT = 6;
	// a tap anywhere closing the store's message
	private static final int VIP_MESS = 99;
	// charge marks: a row centred under the picture, its top and step
	private static final int[] CHARGE_POS = { 232, 44 };

	/**
	 * The store, when the strings' MT3 switches it on (Market.init answers false otherwise).
	 */
	private static void initMarket() {
		// The store's key is set up before init.
		GetResource.initMarketKey();
		// When init fails, androidMarket stays null and vipAction reports MARKET_NOT_INITED.
		if (Market.getInstance().init(AM_PURCHASE_PREFIX_GOODS, AM_CONSUMABLE)) {
			androidMarket = Market.getInstance();
		}
	}

	/**
	 * The store's answer for a VIP item: bought (the item is the player's), refunded (taken
	 * back), failed or cancelled (the player is told); "needRestore" asks for the purchases
	 * again.
	 */
	public static void addAMPurchase(String sku, int code) {
		if (Market.NEEDRESTORE.equals(sku)) {
			androidMarket.restorePurchases();
			return;
		}
		int n = 0;
		// The SKU must be one of AM_PURCHASE_PREFIX_GOODS; its index is the item number.
		while (!AM_PURCHASE_PREFIX_GOODS[n].equals(sku)) {
			n++;
		}
		if (code == Market.MONETIZATION_STATE_PURCHASED) {
			grantVIP(n);
		} else if (code == Market.MONETIZATION_STATE_REFUNDED) {
			// A refund puts the item back on sale and, for a well or truck item, unchooses it.
			accessVIPob[n] = 1;
			if (n < 4) {
				chooseVIP[n] = 0;
			}
		} else {
			// A failure or cancel only tells the player; nothing is saved.
			amMessage("AMF");
			return;
		}
		// isVIP is recomputed, then the app-wide VIP record and the profile are saved.
		utochIsVIPob();
		saveVIPob();
		save();
	}

	/**
	 * Items 0..3 raise the well's or the truck's cap (one of each pair chosen); a card (4..6)
	 * halves an animal's price for its charges, and while it lasts the other cards are not
	 * sold; 7 and 8 are VIP bonuses.
	 */
	private static void grantVIP(int n) {
		accessVIPob[n] = 2;
		if (n < 4) {
			chooseVIP[n] = 1;
			// n ^ 1 is the other item of the pair (0 and 1, 2 and 3), so buying item 1 unchooses
			// item 0.
			chooseVIP[n ^ 1] = 0;
		} else if (n < 7) {
			for (int i = 4; i < 7; i++) {
				if (i != n) {
					accessVIPob[i] = 0;
				}
			}
			chooseVIP[n] = 1;
			// Card items 4, 5 and 6 are stored as 0, 1 and 2, with CARD_CHARGES charges.
			cardVIPob[0] = n - 4;
			cardVIPob[1] = CARD_CHARGES;
			cardVIPob[2] = 1;
		}
	}

	private static void amMessage(String key) {
		strAMmess = StringManager.getProperty(key);
		isAMmess = true;
	}

	// The VIP screen's items under the point; any tap closes the store's message first.
	private static int vipItem(int x, int y) {
		if (isAMmess) {
			return VIP_MESS;
		}
		for (int i = VIP_ACTION; i <= VIP_NEXT; i++) {
			// Entries 3, 5 and 6 take taps. The action entry is tested with the double shift; the
			// charge mark (4) is skipped.
			if ((i != VIP_CHARGE) && hitEntry(i, x, y, (i == VIP_ACTION) ? (correctStageX << 1) : correctStageX)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Browsing the nine items; the action buys one on sale through the store, whose refusal
	 * to start is told to the player.
	 */
	private void vipAction(int item) {
		if (item == VIP_MESS) {
			GetResource.androidProcessKey(ANDROID_KEY_BACK);
		} else if (item == VIP_PREV) {
			// Adding length - 1 keeps the index non-negative: from 0 it wraps to 8.
			selectVIP = (selectVIP + accessVIPob.length - 1) % accessVIPob.length;
		} else if (item == VIP_NEXT) {
			selectVIP = (selectVIP + 1) % accessVIPob.length;
		} else if ((item == VIP_ACTION) && (accessVIPob[selectVIP] == 1) && (isVIP || !isVIPold)) {
			int r = (androidMarket == null) ? Market.MARKET_NOT_INITED : androidMarket
					.start(AM_PURCHASE_PREFIX_GOODS[selectVIP]);
			// Any start result other than OK shows message "AM" + that result.
			if (r != Market.MARKET_START_OK) {
				amMessage("AM" + r);
			}
		}
	}

	// What the menu layout leaves to the game on the VIP screen: the item's picture, the
	// card's charges, the pressed action.
	private void drawVip(Graphics g) {
		// The action button stays lit while it is pressed.
		touch_flashDown = (touch_flash == VIP_ACTION) ? VIP_ACTION : -1;
		Loader.drawAnimation(g, animModel[VIP_PICTURE], selectVIP, 0, 0);
		if ((accessVIPob[selectVIP] == 2) && (selectVIP >= 4) && (selectVIP < 7)) {
			int w = Loader.getSizeFromAnimation(animModel[VIP_CHARGE], 0)[0];
			// Charges in a centred row: n marks of width w at step s take (n - 1) * s + w pixels.
			// With 480, 10 marks, step 44 and w 40, the row starts at 22.
			int x = (Width - (cardVIPob[1] - 1) * CHARGE_POS[1] - w) >> 1;
			for (int i = 0; i < cardVIPob[1]; i++) {
				Loader.drawAnimation(g, animModel[VIP_CHARGE], 0, x + i * CHARGE_POS[1], CHARGE_POS[0]);
			}
		}
	}

	public static void addAMPurchase(String productId, String orderId, String payload, boolean purchased) {
		// Any result other than purchased is handled as a cancel.
		addAMPurchase(productId, purchased ? Market.MONETIZATION_STATE_PURCHASED : Market.MONETIZATION_STATE_USER_CANCELED);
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
		// The fields are written in the order loadVIPob reads them.
		DataBuffer db = new DataBuffer(64);
		db.write(accessVIPob);
		db.write(cardVIPob);
		db.write(isVIP);
		db.write(isVIPold);
		saveData(RS_VIP, db.getData());
	}

	private static void loadVIPob() {
		byte[] data = loadData(RS_VIP);
		// Without a record, the built-in defaults stay.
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
			// The store is opened without being created; any failure gives null.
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
			// Record 1 is overwritten when it exists, otherwise added.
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
		// Fewer than 10 bytes counts as no save.
		if ((data == null) || (data.length < 10)) {
			return false;
		}
		DataBuffer db = new DataBuffer(data);
		// The read order must match the save14 layout field for field.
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
		// Ten shop items, as in shopInfo.
		for (int i = 0; i < 10; i++) {
			shopInfo[i] = db.readArray();
		}
		fullStatistic = db.readIntArray();
		// The kept level, or null, is read last.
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
		// Defaults are set first, so a player without a record does not inherit the previous
		// player's values.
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
			// Only the first career gets default options: music on, vibration on, language 0,
			// effects on.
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
			// Each shop item starts with none bought and a maximum of 3.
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
			// An interrupt cuts the sleep short and is ignored.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	public static int getRandom(int n) {
		// Masking the sign bit keeps the value non-negative before %, so the result is 0 to n - 1;
		// n must be above 0.
		return (rnd.nextInt() & 0x7fffffff) % n;
	}

	public static int slowEffect(int b, int a, int step) {
		return Loader.slowEffect(b, a, step);
	}
}
