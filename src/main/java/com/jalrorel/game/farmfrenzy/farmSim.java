/*
 * Runs one level of the farm game. It keeps every farm object in a 100-slot array, advances those
 * objects by elapsed real time in process(), and paints the scene plus any open panel in draw(). A
 * level is built either from level parameters or from bytes that getGameData wrote. The two byte
 * paths must read and write fields in the same order. Touches go through click() for the playfield
 * and clickMenu() for panel buttons. Panel flags such as isInfoStart, isDrawSale, isMenuGame,
 * isLesson and isEndGame decide what draw() overlays and when time is paused. The static posArray
 * holds layout points that are shared across levels.
 */
package com.jalrorel.game.farmfrenzy;

public class farmSim
{
  public static final int SIZELOADBUFFER = 512;
  /**
   * Type tags. The same values appear as the tag byte t[11] that the saved-data constructor maps,
   * in this order, to house, animal, product, store, upgrade, well, car, grass, newAnimal and
   * animalExt.
   */
  public static final byte TYPE_HOUSE = 0;
  public static final byte TYPE_ANIMAL = 1;
  public static final byte TYPE_PRODUCT = 2;
  public static final byte TYPE_STORE = 3;
  public static final byte TYPE_UPGRADE = 4;
  public static final byte TYPE_WELL = 5;
  public static final byte TYPE_CAR = 6;
  public static final byte TYPE_GRASS = 7;
  public static final byte TYPE_NEWANIMAL = 8;
  public static final byte TYPE_ANIMALEXT = 9;
  /**
   * Names for the kind code in element 0 of an addAnimation request. drawAnim switches on the same
   * values: 4 runs left, 5 runs right, 6 rises upward, and 7 is spawned when a rising animal
   * reaches the top.
   */
  public static final int ANIM_WELLAUTO = 0;
  public static final int ANIM_TOSTORE = 1;
  public static final int ANIM_TOHOUSE = 2;
  public static final int ANIM_WATERING = 3;
  public static final int ANIM_BEARRUNLEFT = 4;
  public static final int ANIM_BEARRUNRIGHT = 5;
  public static final int ANIM_FLYANIMAL = 6;
  public static final int ANIM_BOOM = 7;
  /**
   * Sound codes for addSound. The literals used in this class line up with them: addSound(12) on a
   * met goal is PLAY_COMPLETE, addSound(8) when a bear catches an animal is PLAY_FLYANIMAL, and
   * addSound(2) when goods reach the store is PLAY_PRODUCT_ON.
   */
  public static final int PLAY_BEARCAGE = 0;
  public static final int PLAY_BEARWALK = 1;
  public static final int PLAY_PRODUCT_ON = 2;
  public static final int PLAY_UPGRADE = 3;
  public static final int PLAY_WELL_ON = 4;
  public static final int PLAY_WATERING = 5;
  public static final int PLAY_TIPS = 6;
  public static final int PLAY_NEWANIMAL = 7;
  public static final int PLAY_FLYANIMAL = 8;
  public static final int PLAY_RUNDUCK = 9;
  public static final int PLAY_RUNSHEEP = 10;
  public static final int PLAY_RUNCOW = 11;
  public static final int PLAY_COMPLETE = 12;
  public static final int PLAY_CASH = 13;
  public static final int PLAY_DOG = 14;
  public static final int PLAY_CLICKBEAR = 15;
  public static final int PLAY_BUY = 16;
  public static final int PLAY_CLEAR = 17;
  public game p;
  /**
   * All farm objects by slot. Slot 0 is the store, 2 the well, 4 the car, 6 the grass, 7
   * newAnimal, and 1, 3 and 5 their upgrades; code throughout casts these slots directly. Houses,
   * animals and products take later slots, and null marks a free slot for searchEmpty.
   */
  public objFarm[] obj;
  /**
   * Vertical distance between grass cells when draw lays out the 10x10 grass grid.
   */
  public int grassHeight;
  /**
   * Life-bar anchor for animal types 0..2, read from frame 31 of each animal animation.
   */
  private int[][] lifeAnimalPos = new int[3][2];
  /**
   * Anchor subtracted from an animal's position before drawing, per type 0..5, read from frame 0.
   * Without it sprites would be placed by their corner.
   */
  public int[][] downAnimalPos = new int[6][4];
  /**
   * Where the overlay frame of animation 44 goes on a rising caught animal, per type. It comes
   * from frame 32 for types 0..2 and from frame 18 for the others.
   */
  public int[][] downEyelPos = new int[6][4];
  /**
   * Grass field box (x, y, width, height) copied from the grass object. Animal and bear
   * coordinates are relative to area[0], area[1], so every animal draw adds them.
   */
  public int[] area;
  /**
   * True only when the latest click() sent a product to the store.
   */
  public boolean isGetProductNow = false;

  /**
   * isFlash is a frame counter that runs while unpaused and is reset to 0 by pause(true); modulo
   * cycles of it drive blinking and walk frames. oldTime is the wall-clock time of the last tick,
   * and elapsed time is now minus oldTime.
   */
  private int isFlash = 0; private long oldTime;
  private int[] endOkRect;
  /**
   * Yes/No button boxes of the pay dialog and the in-game dialogs. They are rebuilt on every draw
   * of those dialogs. clickMenu types 5 to 7 return 201 for Yes and 200 for No.
   */
  private int[] mapYesRect;
  private int[] mapNoRect;
  public boolean isSoundAward = false;

  /**
   * Square in the bottom-right corner that opens the game menu.
   */
  private int[] menuRect = null;

  /**
   * Tapping this box opens the goal list and pauses. It is anchored to layout point 13.
   */
  public int[] targetOpenRect = null;
  /**
   * OK box of the goal list. It is null until drawInfoTarget first builds it.
   */
  public int[] targetCloseRect = null;

  /**
   * Per-row animation frame state of the end panel. drawAnimation returns the next frame and it is
   * fed back on the following frame. It is saved with the game.
   */
  private short[] animFinal = new short[4];
  /**
   * First free slot once the constructor has placed houses, before animals. It is only saved and
   * restored.
   */
  private int minSort;
  public int money;
  public int level;
  public int levelCage;
  /**
   * Level time in milliseconds. It grows only while unpaused, by wall-clock deltas in process().
   */
  public long currentTime;
  /**
   * Medal deadlines in milliseconds, from level parameters given in seconds.
   */
  private int timeGold;
  private int timeSilver;
  /**
   * Rewards: [0] base, [1] gold bonus, [2] silver bonus.
   */
  private int[] moneyPlus;
  /**
   * Goal counters indexed by goal type. Entries 0..9 count goods stored per item type, 10..12 are
   * live counts of animal types 0..2, and 13 is current money. statCurrent compares
   * statGame[target[i][0]] with each goal.
   */
  private int[] statGame;
  /**
   * End-of-level result, built once by statCurrent. [0] money, [1] time, [2] reward, [3] bank, [4]
   * medal 1..3, [5] reward copy, [6] money copy, [7] base score 1000, [8] time bonus, [9] total.
   * drawInfoEnd counts several of these down for display.
   */
  public int[] resultGame = null;
  /**
   * Last tap position, with -1 meaning none pending. While the sale panel is open and paused, draw
   * hands it to the car once and then clears it.
   */
  public int clickX;
  public int clickY;
  /**
   * -1 while playing. When every goal is met it becomes 10 and process counts it down once per
   * frame. At 0 the end panel shows and the level pauses.
   */
  public int isEndGame;
  /**
   * Counter that runs only while paused; it animates the lesson pointer.
   */
  private int isFlash2;
  private boolean isPause = false;
  /**
   * Scheduled bears: [0] spawn time in ms, [1] set to 1 once the bear was actually added.
   */
  private int[][] bearTime;
  /**
   * Slot of each built house place. A zero entry means no house.
   */
  private int[] placeHouse;
  /**
   * Per-level flags read by testAward when the level ends.
   */
  public boolean isGetBear;
  public boolean isGetProduct;
  public boolean isBuyBear;
  public boolean isAnimalDeath;
  /**
   * Four game-menu button boxes, built on the first drawGameMenu and reused after that.
   */
  private int[][] menuGameRect;
  /**
   * Sale panel of the car is open. drawObject sets it when the car reports a request, and click()
   * then routes every tap to the car.
   */
  public boolean isDrawSale;
  /**
   * OK box of the current lesson bubble. drawLessons rebuilds it every frame; setPause clears it.
   */
  public int[] lessonOkRect;
  /**
   * OK box shared by the start and end panels. Whichever panel draws first fixes its position.
   */
  private int[] startOkRect = null;
  /**
   * Frame index of the last upgrade button drawn.
   */
  public int isUpgrade;
  public boolean isInfoTarget;
  public boolean isMenuGame;
  /**
   * Up to 30 running effects. Each is an int array whose [0] is the kind and [1] the remaining
   * frames; a null entry is a free slot.
   */
  private int[][] anim = new int[30][];
  /**
   * Frames left of the goal-met burst, -1 when none. It starts at 7, so draw shows frames 0 to 7.
   */
  private int boomSuccsses;
  public boolean isTip;
  /**
   * Remaining frames of the two tip pointers. addTip sets an entry to 30.
   */
  private int[] tip = new int[2];
  /**
   * Cached line count of the lesson text. -1 forces drawLessons to measure it again.
   */
  public int strN;
  /**
   * currentTime when the last lesson was shown. testLesson waits 3000 or 5000 ms after it before
   * the next one.
   */
  private long timeLesson;
  public boolean toMap;
  /**
   * Goals: [0] statGame index, [1] amount needed, [2] current amount, [3] 1 when met, [4] drawn y,
   * [5] y that [4] eases toward.
   */
  private int[][] target;
  public boolean isInfoStart;
  /**
   * Index of the lesson on screen, -1 when none.
   */
  public int isLesson;
  /**
   * When set, the saved-data constructor opens the pause menu through setPause and clears the
   * flag.
   */
  public static boolean vMenu = false;
  public boolean isWatering;

  /**
   * Animation id per object type 0..5. Animals use 0..2, animalExt uses 3..5, and bears are type
   * 5.
   */
  private static final int[] animalAnim = { 
    15, 20, 21, 23, 24, 25 };

  /**
   * Extra draw offsets for scaled animal sprites, filled from sprite sizes on the first process()
   * call.
   */
  private static int[][] animalAnimDXY = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

  /**
   * Vertical shake sequence for a rattling bear cage, indexed by isFlash % 4.
   */
  private static final int[] zzzCageInfo = { 3, -3, 5, -5 };

  /**
   * Scaled-draw offsets measured in process(). A value of -1 in correctAnim6x means not measured
   * yet. 8x keeps its start value because process never writes it.
   */
  private static int correctAnim5x = -1; private static int correctAnim5y = -1;
  private static int correctAnim6x = -1; private static int correctAnim6y = -1;

  private static int correctAnim8x = 0; private static int correctAnim8y = -1;
  private static int correctAnim40x = -1; private static int correctAnim40y = -1;
  private static int correctAnim2x = 0; private static int correctAnim2y = -1;

  private static int[][] smallRect = null;

  /**
   * Recomputes layout values that both constructors need: animal anchors, touch boxes, grass
   * spacing and, once per run, the lesson pointer points in game.lessonPos adjusted for stage and
   * screen size. posArray must be set before this runs, because targetOpenRect reads point 13.
   */
  private void init()
  {
    this.isSoundAward = false;
    int k = 0; int i = 0;
    int k2 = 0; int k3 = 0;

    // Loops over all six object types. k, k2 and k3 each equal i, since k only advances for types
    // 0..2 and only those fill lifeAnimalPos.
    for (i = 0; i < 6; i++) {
      if (i < 3) {
        int[][] posAnimal = Loader.getPosFromAnimation(animalAnim[i], 31, 0, 0);
        this.lifeAnimalPos[k][0] = posAnimal[0][0];
        this.lifeAnimalPos[k][1] = posAnimal[0][1];
        k++;
      }
      int[][] posAnimal = Loader.getPosFromAnimation(animalAnim[i], 0, 0, 0);
      this.downAnimalPos[k2][0] = posAnimal[0][0];
      this.downAnimalPos[k2][1] = posAnimal[0][1];
      k2++;

      // Eye overlay frame: 32 for types 0..2, 18 for the others.
      int eye = 18;
      if (i < 3)
        eye = 32;
      posAnimal = Loader.getPosFromAnimation(animalAnim[i], eye, 0, 0);
      this.downEyelPos[k3][0] = posAnimal[0][0];
      this.downEyelPos[k3][1] = posAnimal[0][1];
      k3++;
    }

    this.toMap = false;
    // No pending tap.
    this.clickX = (this.clickY = -1);
    this.isWatering = true;
    this.isFlash = 0;

    this.boomSuccsses = -1;
    this.isLesson = -1;
    this.strN = -1;
    this.timeLesson = 0L;
    this.endOkRect = new int[] { 
      415, 270, 55, 30 };
    // Square of CS_NUM_256 pixels flush with the bottom-right screen corner.
    this.menuRect = new int[] { 
      game.Width - dConst.CS_NUM_256, game.Height - dConst.CS_NUM_256, dConst.CS_NUM_256, dConst.CS_NUM_256 };
   
    // When scaled, the box is moved 100 left and widened to 400x150 instead of 300x40, so the
    // larger goal icons stay inside it.
    this.targetOpenRect = new int[] { 
      posArray[13][0] - (dConst.NADOSCALE ? 100 : 0), posArray[13][1], dConst.NADOSCALE ? 400 : 300, dConst.NADOSCALE ? 150 : 40 };
  this.targetCloseRect = null;
    this.isUpgrade = 0;
    this.isInfoTarget = false;

    this.grassHeight = dConst.CS_NUM_187;
    // Touch layout 1 uses a taller grass row step.
    if (game.correctStageTouch == 1) {
      this.grassHeight = dConst.CS_NUM_207;
    }

    // lessonPos lives on game and is built only while null, so the screen offsets below are
    // applied once and not again for each level.
    if (game.lessonPos == null) {
      game.lessonPos = Loader.getPosFromAnimation(42, game.correctStageTouch, 0, 0);
      // Stage 15 below 1280x800: most pointers move down by twice correctStageY. Indexes 2, 4, 9,
      // 10, 14, 16 and 31 are kept, and a set of x values shift left.
      if ((dConst.STAGE == 15) && ((game.Height < 800) || (game.Width < 1280))) {
        if (game.Height < 800) {
          for (int ii = 0; ii < game.lessonPos.length; ii++) {
            if ((ii != 2) && (ii != 4) && (ii != 9) && (ii != 10) && (ii != 14) && (ii != 16) && (ii != 31)) {
              game.lessonPos[ii][1] += (game.correctStageY << 1);
            }
          }
        }
        if ((game.Width < 1280) && (game.Width < 1280)) {
          game.lessonPos[4][0] -= (game.correctStageX << 1);
          game.lessonPos[5][0] -= game.correctStageX;
          game.lessonPos[7][0] -= game.correctStageX;
          game.lessonPos[8][0] -= game.correctStageX;
          game.lessonPos[9][0] -= game.correctStageX;
          game.lessonPos[10][0] -= game.correctStageX;
          game.lessonPos[19][0] -= game.correctStageX;
        }
        // Pointer 31 reuses the adjusted position of pointer 5.
        game.lessonPos[31][0] = game.lessonPos[5][0];
        game.lessonPos[31][1] = game.lessonPos[5][1];
        game.lessonPos[9][1] += 20;
        game.lessonPos[10][1] += 20;
      }

      // Stage 12 below 1024x600 gets the same treatment as stage 15, with the smaller thresholds.
      if ((dConst.STAGE == 12) && ((game.Height < 600) || (game.Width < 1024))) {
        if (game.Height < 600) {
          for (int ii = 0; ii < game.lessonPos.length; ii++) {
            if ((ii != 2) && (ii != 4) && (ii != 9) && (ii != 10) && (ii != 14) && (ii != 16) && (ii != 31)) {
              game.lessonPos[ii][1] += (game.correctStageY << 1);
            }
          }
        }
        if ((game.Width < 1024) && (game.Width < 1280)) {
          game.lessonPos[4][0] -= (game.correctStageX << 1);
          game.lessonPos[5][0] -= game.correctStageX;
          game.lessonPos[7][0] -= game.correctStageX;
          game.lessonPos[8][0] -= game.correctStageX;
          game.lessonPos[9][0] -= game.correctStageX;
          game.lessonPos[10][0] -= game.correctStageX;
          game.lessonPos[19][0] -= game.correctStageX;
        }
        game.lessonPos[31][0] = game.lessonPos[5][0];
        game.lessonPos[31][1] = game.lessonPos[5][1];
      }

      // Stage 14 narrower than 960: pointer 4 moves left by the whole shortfall, e.g. width 800
      // moves it 160. The others move by correctStageX.
      if ((dConst.STAGE == 14) && (game.Width < 960)) {
        game.lessonPos[4][0] -= 960 - game.Width;

        game.lessonPos[5][0] -= game.correctStageX;
        game.lessonPos[7][0] -= game.correctStageX;
        game.lessonPos[8][0] -= game.correctStageX;
        game.lessonPos[9][0] -= game.correctStageX;
        game.lessonPos[10][0] -= game.correctStageX;
        game.lessonPos[19][0] -= game.correctStageX;
        game.lessonPos[31][0] = game.lessonPos[5][0];
      }
      if ((dConst.STAGE == 11) || (dConst.STAGE == 12)) {
        game.lessonPos[31][0] = game.lessonPos[5][0];
        game.lessonPos[31][1] = game.lessonPos[5][1];
      }
      if ((dConst.STAGE == 10) && 
        (game.Height < 360)) {
        // Very short screens on stage 10 pin pointer 16 to y 157.
        game.lessonPos[16][1] = 157;
        game.lessonPos[16][0] -= 20;
      }
      if (dConst.STAGE == 9) {
        game.lessonPos[16][1] -= 12;
      }
      if (dConst.STAGE == 6) {
        game.lessonPos[16][1] += 10;
        game.lessonPos[31][0] -= 10;

        game.lessonPos[7][0] -= 20;
        game.lessonPos[8][0] -= 20;
      }
      // Scaled mode pushes pointer 6 to 1.5 times its x, e.g. 200 becomes 300, and raises it by
      // 120.
      if (dConst.NADOSCALE) {
        game.lessonPos[6][0] += (game.lessonPos[6][0] >> 1);
        game.lessonPos[6][1] -= 120;
      }
    }
  }

  /**
   * Builds a new level from parameters. param[0..5] is a house code per place (-1 none),
   * param[6..10] the starting count of each animal type, [11] money, [18]/[20]/[22] base, gold and
   * silver rewards, [19]/[21] gold and silver seconds, and from [23] goal pairs ended by -1.
   * moneyTime entries go to the upgrade objects, and [8] is the bear cage level.
   */
  public farmSim(game gameClass, int level, int[] param, int[] bearTime, int[] moneyTime) {
    this.p = gameClass;
    this.level = level;
    this.levelCage = moneyTime[8];

    // posArray is static and built only when null, so a later level keeps the adjusted points of
    // the first.
    if (posArray == null) {
      if (dConst.STAGE == 15) {
        posArray = Loader.getPosFromAnimation(7, game.correctStageTouch, 0, 0);
        // Stage 15 nudges points 0..2 by (20, 25) and points 3..5 by (30, 25) before the
        // screen-size shifts.
        posArray[0][0] += 20; posArray[0][1] += 25;
        posArray[1][0] += 20; posArray[1][1] += 25;
        posArray[2][0] += 20; posArray[2][1] += 25;

        posArray[3][0] += 30; posArray[3][1] += 25;
        posArray[4][0] += 30; posArray[4][1] += 25;
        posArray[5][0] += 30; posArray[5][1] += 25;
        if ((game.Height < 800) || (game.Width < 1280)) {
          if (game.Height < 800) {
            // The vertical shift skips point 13 and the horizontal shift skips point 11.
            for (int ii = 0; ii < posArray.length; ii++)
              if (ii != 13)
                posArray[ii][1] += (game.correctStageY << 1);
          }
          if (game.Width < 1280) {
            for (int ii = 0; ii < posArray.length; ii++)
              if (ii != 11)
                posArray[ii][0] -= game.correctStageX;
          }
        }
        if (dConst.NADOSCALE)
          posArray[11][1] -= 35;
      }
      else if ((dConst.STAGE == 12) && 
        ((game.Height < 600) || (game.Width < 1024))) {
        posArray = Loader.getPosFromAnimation(7, game.correctStageTouch, 0, 0);

        if (game.Height < 600) {
          for (int ii = 0; ii < posArray.length; ii++) {
            if (ii != 13) {
              posArray[ii][1] += (game.correctStageY << 1);
            }
          }
        }

        if (game.Width < 1024) {
          for (int ii = 0; ii < posArray.length; ii++) {
            if (ii != 11) {
              posArray[ii][0] -= game.correctStageX;
            }
          }
        }
      } else if ((dConst.STAGE == 14) && (game.Width < 960)) {
        posArray = Loader.getPosFromAnimation(7, game.correctStageTouch, 0, 0);
        for (int ii = 0; ii < posArray.length; ii++)
          if (ii != 11)
            posArray[ii][0] -= game.correctStageX;
      }
      else {
        posArray = Loader.getPosFromAnimation(7, game.correctStageTouch, 0, 0);
      }
    }

    // Spawn times are given in tenths of a second. A value of 300 becomes 30000 ms, compared
    // against currentTime in maybeAddBear.
    this.bearTime = new int[bearTime.length][2];
    for (int i = 0; i < this.bearTime.length; i++) {
      this.bearTime[i][0] = (bearTime[i] * 100);
    }

    this.obj = new objFarm[100];
    this.obj[0] = new store(this, posArray[6]);

    this.obj[1] = new upgrade(1, this, 0, moneyTime[7]);
    // Stays -1 unless a VIP choice applies. The first VIP entry wins with 6 over the second with
    // 7.
    int maxWell = -1;
    if (game.chooseVIP[0] == 1)
      maxWell = 6;
    else if (game.chooseVIP[1] == 1) {
      maxWell = 7;
    }
    // Slots 0 to 7 are filled in a fixed order that other methods rely on, through direct casts
    // such as (car) obj[4].
    this.obj[2] = new well(2, this, posArray[7], maxWell);

    this.obj[3] = new upgrade(3, this, 2, moneyTime[6]);
    int maxCar = -1;
    if (game.chooseVIP[2] == 1)
      maxCar = 6;
    else if (game.chooseVIP[3] == 1) {
      maxCar = 7;
    }
    this.obj[4] = new car(4, this, posArray[8], maxCar);

    this.obj[5] = new upgrade(5, this, 4, moneyTime[9]);

    this.obj[6] = new grass(6, this, posArray[12]);

    this.obj[7] = new newAnimal(7, this);

    // Caches the grass box so that animal coordinates can be turned into screen coordinates.
    this.area = new int[] { ((grass)this.obj[6]).x, ((grass)this.obj[6]).y, ((grass)this.obj[6]).dx, ((grass)this.obj[6]).dy };

    // houses and their upgrade buttons start after the fixed objects
    int n = 8;
    int num = 0; int i = 0;
    this.placeHouse = new int[6];
    for (; i < 6; i++) {
      if (param[i] != -1) {
        // A house code is level*10 + type. Code 23 builds a level 2 house of type 3, and the
        // upgrade placed in the next slot receives moneyTime[3].
        this.obj[n] = new house(n, this, i, param[i]);
        this.placeHouse[(num++)] = n;
        n++;

        int houseLevel = param[i] / 10;
        int type = param[i] - houseLevel * 10;
        this.obj[n] = new upgrade(n, this, n - 1, moneyTime[type]);
        n++;
      }
    }
    // Taken after houses and before animals, so it is the first slot animals will use.
    this.minSort = searchEmpty();

    for (i = 0; i < 5; i++) {
      if (param[(i + 6)] != 0) {
        for (int j = 0; j < param[(i + 6)]; j++) {
          // Types 0..2 become animal and types 3..4 become animalExt in addAnimal. When slots run
          // out, extra animals are dropped.
          addAnimal(i);
        }
      }
    }

    this.money = param[11];

    // Seconds to milliseconds.
    this.timeGold = (param[19] * 1000);

    this.timeSilver = (param[21] * 1000);

    this.moneyPlus = new int[] { param[18], param[20], param[22] };
    this.statGame = new int[14];

    int[][] temp = new int[4][2];
    int count = 0;
    // Reads at most four goal pairs starting at param[23] and stops at the first -1. With pairs
    // (10, 5) and (13, 500) followed by -1, count is 2.
    for (i = 0; (i < 4) && (param[(i * 2 + 23)] != -1); i++) {
      temp[count][0] = param[(23 + (i << 1))];
      temp[count][1] = param[(23 + (i << 1) + 1)];
      count++;
    }
    this.target = new int[count][6];
    for (i = 0; i < count; i++) {
      this.target[i][0] = temp[i][0];
      this.target[i][1] = temp[i][1];

      // Goals start above the screen at y -30, -45, -60, with [5] equal to [4] so they stay there
      // until startGame gives them a target on screen.
      this.target[i][4] = (-30 - 15 * i);
      this.target[i][5] = this.target[i][4];
    }
    this.isDrawSale = false;
    this.isInfoStart = true;
    this.isMenuGame = false;
    this.isTip = false;
    this.isEndGame = -1;
    this.isGetBear = false;
    this.isGetProduct = false;
    this.isBuyBear = false;
    this.isAnimalDeath = false;

    // init runs last because it needs posArray and the grass object.
    init();

    // The level waits paused behind the start panel until startGame.
    pause(true);
  }

  /**
   * Restores a level from bytes written by getGameData. Every read must match the write order
   * there, because any mismatch shifts all following fields.
   */
  public farmSim(game gameClass, byte[] paramData)
  {
    this.p = gameClass;
    int i = 0; int n = 0;

    DataBuffer db = new DataBuffer(paramData);

    this.level = db.read();
    this.minSort = db.read();
    this.levelCage = db.read();

    this.money = db.readInt();

    this.timeGold = db.readInt();

    this.timeSilver = db.readInt();
    this.isEndGame = db.readByte();
    this.isDrawSale = db.readBoolean();
    this.isGetBear = db.readBoolean();
    this.isGetProduct = db.readBoolean();
    this.isTip = db.readBoolean();
    this.isBuyBear = db.readBoolean();
    this.isAnimalDeath = db.readBoolean();

    // Array counts are stored as single bytes before each group.
    n = db.read();
    this.target = new int[n][6];
    for (i = 0; i < n; i++) {
      this.target[i] = db.readIntArray();
    }

    this.currentTime = db.readLong();
    this.oldTime = db.readLong();

    n = db.read();
    this.bearTime = new int[n][2];
    for (i = 0; i < n; i++) {
      this.bearTime[i] = db.readIntArray();
    }

    this.moneyPlus = db.readIntArray();
    this.statGame = db.readIntArray();
    this.area = db.readIntArray();
    this.animFinal = db.readShortArray();

    n = db.read();

    // Replaces the shared layout points with the saved ones.
    posArray = new int[n][];
    for (i = 0; i < n; i++) {
      posArray[i] = db.readIntArray();
    }
    n = db.read();

    // Saved effects are packed, so they fill the first n of 30 fresh slots.
    this.anim = new int[30][];
    for (i = 0; i < n; i++) {
      this.anim[i] = db.readIntArray();
    }
    this.placeHouse = db.readIntArray();

    this.obj = new objFarm[100];
    n = db.read();
    for (i = 0; i < n; i++)
    {
      // Each object record carries its slot in t[0] and its type tag in t[11]. Null records are
      // skipped and unknown tags leave the slot empty.
      byte[] t = db.readArray();
      if (t != null) {
        if (t[11] == 0) {
          this.obj[t[0]] = new house(this, t);
        } else if (t[11] == 1) {
          this.obj[t[0]] = new animal(this, t);
        } else if (t[11] == 2) {
          this.obj[t[0]] = new product(this, t);
        } else if (t[11] == 3) {
          this.obj[t[0]] = new store(this, t);
        } else if (t[11] == 4) {
          this.obj[t[0]] = new upgrade(this, t);
        } else if (t[11] == 5) {
          this.obj[t[0]] = new well(this, t);
        } else if (t[11] == 6) {
          this.obj[t[0]] = new car(this, t);
        } else if (t[11] == 7) {
          this.obj[t[0]] = new grass(this, t);
        } else if (t[11] == 8) {
          this.obj[t[0]] = new newAnimal(this, t);
        } else if (t[11] == 9) {
          this.obj[t[0]] = new animalExt(this, t);
        }
      }
    }
    // Panels are closed whatever state was saved.
    this.isInfoStart = false;
    this.isMenuGame = false;
    this.isDrawSale = false;
    // Goals kept while the start panel was up are still above the screen; they slide in now.
    for (i = 0; i < this.target.length; i++) {
      if (this.target[i][3] == 0) this.target[i][5] = dConst.CS_NUM_287;
    }

    init();
    // Unpausing resets oldTime, so time spent while the game was saved is not counted.
    pause(false);

    // In no-limit mode the level opens into the paused menu. A pending vMenu opens it through
    // setPause. Otherwise music restarts.
    if (game.isNowStartNolimit) {
      this.isMenuGame = true;
      pause(true);
    } else if (vMenu) {
      vMenu = false;
      setPause();
      if (!this.isMenuGame)
        game.sound(game.soundGame + 4, true);
    }
    else {
      game.sound(game.soundGame + 4, true);
    }
  }

  /**
   * First null slot, or -1 when all 100 are taken. Callers skip creating the object on -1.
   */
  private int searchEmpty() {
    int all = this.obj.length;
    for (int i = 0; i < all; i++)
      if (this.obj[i] == null)
        return i;
    return -1;
  }

  /**
   * Returns the first product the store can accept and that is not yet marked isCat, and marks it
   * so later calls skip it. Returns -1 when none qualify.
   */
  public int getProduct()
  {
    int all = this.obj.length;
    for (int i = 0; i < all; i++) {
      if ((this.obj[i] != null) && ((this.obj[i] instanceof product)) && 
        (((store)this.obj[0]).isAddProduct(((product)this.obj[i]).type)) && 
        (!((product)this.obj[i]).isCat)) {
        ((product)this.obj[i]).isCat = true;

        return i;
      }
    }
    return -1;
  }

  /**
   * Checks every bear against every animal and product. An animal that is hit turns into a rising
   * animation and is removed; a hit product turns into a burst. Entry [4] of each crossing record
   * is the object's slot, so hits clear obj directly.
   */
  private void crossingBear()
  {
    int[][] animal = new int[this.obj.length][];
    int[][] product = new int[this.obj.length][];
    int[][] bear = new int[50][];

    int nAnimal = 0; int nProduct = 0; int nBear = 0;
    int all = this.obj.length;
    for (int i = 0; i < all; i++) {
      if (this.obj[i] != null)
      {
        if ((this.obj[i] instanceof animal)) {
          animal[(nAnimal++)] = ((animal)this.obj[i]).getInfoCrossing();
        } else if ((this.obj[i] instanceof product)) {
          product[(nProduct++)] = ((product)this.obj[i]).getInfoCrossing();
        }
        else if ((this.obj[i] instanceof animalExt)) {
          // animalExt records with [5] 0 are treated like animals that bears can catch, and those
          // with [5] 1 act as bears.
          int[] temp = ((animalExt)this.obj[i]).getInfoCrossing();
          if (temp[5] == 0)
            animal[(nAnimal++)] = ((animalExt)this.obj[i]).getInfoCrossing();
          if (temp[5] == 1)
            bear[(nBear++)] = ((animalExt)this.obj[i]).getInfoCrossing();
        }
      }
    }
    for (int i = 0; i < nBear; i++) {
      int j;
      for (j = 0; j < nAnimal; j++) {
        // The null check matters because an earlier bear in the loop may already have removed this
        // object.
        if ((this.obj[animal[j][4]] != null) && Loader.collision(bear[i], animal[j])) {
          // Kind 6 takes the start lift 10, the position and the animal type from record [6].
          // drawAnim uses that type to pick the sprite.
          addAnimation(new int[] { 
            6, 10, this.obj[animal[j][4]].x, this.obj[animal[j][4]].y, animal[j][6] });

          this.obj[animal[j][4]] = null;
          this.isAnimalDeath = true;
          addSound(8);
        }
      }
      for (j = 0; j < nProduct; j++) {
        if ((this.obj[product[j][4]] != null) && Loader.collision(bear[i], product[j])) {
          addAnimation(new int[] { 
            7, this.obj[product[j][4]].x, this.obj[product[j][4]].y });

          this.obj[product[j][4]] = null;
        }
      }
    }
  }

  /**
   * Refreshes goal counters once per frame. It recounts live animals from slot 8 upward, copies
   * money, marks goals that reached their amount, and once every goal is met closes panels, starts
   * the end countdown and builds resultGame once.
   */
  private void statCurrent()
  {
    int[] temp = new int[3];
    int all = this.obj.length;
    for (int i = 8; i < all; i++) {
      if ((this.obj[i] != null) && ((this.obj[i] instanceof animal)))
      {
        temp[((animal)this.obj[i]).type] += 1;
      }
    }
    for (int i = 0; i < 3; i++) {
      this.statGame[(i + 10)] = temp[i];
    }
    this.statGame[13] = this.money;

    for (int i = 0; i < this.target.length; i++) {
      if (this.target[i][3] == 0)
      {
        this.target[i][2] = this.statGame[this.target[i][0]];
        // A met goal gets y target -10. drawOneTarget treats a drawn y of exactly -10 as hidden
        // numbers.
        if (this.target[i][2] >= this.target[i][1]) {
          this.target[i][3] = 1;
          this.target[i][5] = -10;

          this.boomSuccsses = 7;
          addSound(12);
        }
      }
    }
    if (this.isEndGame == -1) {
      // the level continues while any target is still open
      for (int i = 0; i < this.target.length; i++) {
        if (this.target[i][3] == 0) {
          this.isEndGame = -1;
          return;
        }
      }
      // Closing every panel and lesson keeps them from covering the end panel.
      this.isInfoStart = (this.isInfoTarget = this.isDrawSale = this.isMenuGame = false);

      this.strN = (this.isLesson = -1);
      game.isPay = -1;
      this.isEndGame = 10;
    }

    if (this.resultGame == null) {
      this.resultGame = new int[10];
      this.resultGame[0] = this.money;

      this.resultGame[1] = ((int)this.currentTime);

      // Reward is the base plus the gold bonus when time is under the gold deadline, else plus the
      // silver bonus when under the silver deadline. Base 100, gold 50 and time 90 s against a 120
      // s gold deadline give 150 and medal 3.
      int result = this.moneyPlus[0];

      this.resultGame[4] = 1;

      if (this.currentTime < this.timeGold) {
        result += this.moneyPlus[1];
        this.resultGame[4] = 3;
      } else if (this.currentTime < this.timeSilver) {
        result += this.moneyPlus[2];
        this.resultGame[4] = 2;
      }
      this.resultGame[2] = result;
      this.resultGame[3] = game.bankGame;

      this.resultGame[5] = result;
      this.resultGame[6] = this.money;
      this.resultGame[7] = 1000;
      this.resultGame[8] = 0;
      // Time bonus is a twentieth of the time left before the silver deadline. 180000 ms silver
      // minus 90000 ms taken gives 4500, added to the base 1000 for a total of 5500.
      if (this.currentTime < this.timeSilver)
        this.resultGame[8] = ((int)((this.timeSilver - this.currentTime) / 20L));
      this.resultGame[9] = (this.resultGame[7] + this.resultGame[8]);
    }
  }

  /**
   * Draw order for slots 8 and up, painted back to front. Objects are ordered by y with products
   * treated as CS_NUM_49 higher. Products of types 0..5 that share a y are then ordered by falling
   * x. Returns only the used entries.
   */
  private int[] sortObj()
  {
    int numSort = 0; int kolProd = 0;
    int[] sort = new int[this.obj.length - 8];
    for (int i = 8; i < this.obj.length; i++) {
      if (this.obj[i] != null) {
        sort[(numSort++)] = i;
        if ((this.obj[i] instanceof product)) {
          int temp = ((product)this.obj[i]).type;
          if ((temp >= 0) && (temp <= 5))
            kolProd++;
        }
      }
    }
    // Pairwise swap sort. With at most 92 entries, the quadratic cost is small.
    for (int i = 0; i < numSort - 1; i++) {
      for (int j = i + 1; j < numSort; j++) {
        int yA = this.obj[sort[i]].y;
        int yB = this.obj[sort[j]].y;
        if ((this.obj[sort[i]] instanceof product))
          yA -= dConst.CS_NUM_49;
        if ((this.obj[sort[j]] instanceof product))
          yB -= dConst.CS_NUM_49;
        if (yA > yB) {
          int t = sort[i];
          sort[i] = sort[j];
          sort[j] = t;
        }
      }
    }

    if (kolProd > 0) {
      int[] sortProd = new int[kolProd];

      int ii = 0;
      // sortProd keeps positions inside sort, not slots, so the second pass swaps entries of sort
      // in place.
      for (int i = 0; i < sort.length; i++) {
        if ((this.obj[sort[i]] instanceof product)) {
          int temp = ((product)this.obj[sort[i]]).type;
          if ((temp >= 0) && (temp <= 5)) {
            sortProd[(ii++)] = i;
          }
        }
      }
      for (int i = 0; i < sortProd.length - 1; i++) {
        for (int j = i + 1; j < sortProd.length; j++) {
          // At equal y the product with the larger x is drawn first. Products at x 10 and 40 end
          // up as 40 then 10.
          if ((this.obj[sort[sortProd[i]]].y == this.obj[sort[sortProd[j]]].y) && 
            (this.obj[sort[sortProd[i]]].x < this.obj[sort[sortProd[j]]].x)) {
            int t = sort[sortProd[i]];
            sort[sortProd[i]] = sort[sortProd[j]];
            sort[sortProd[j]] = t;
          }
        }
      }
    }

    int[] ret = new int[numSort];
    for (int i = 0; i < numSort; i++) {
      ret[i] = sort[i];
    }
    return ret;
  }

  /**
   * Spawns each scheduled bear whose time has passed. The entry is marked only if a slot was free,
   * so a full array retries on the next frame.
   */
  private void maybeAddBear(long currentTime) {
    for (int i = 0; i < this.bearTime.length; i++)
      if ((this.bearTime[i][1] == 0) && 
        (this.bearTime[i][0] < currentTime) && 
        (addAnimal(5)))
      {
        this.bearTime[i][1] = 1;
      }
  }

  /**
   * Called when the start panel is dismissed. It closes the panel, gives each goal an on-screen y
   * target to slide to, and resumes time.
   */
  public void startGame()
  {
    game.sound(game.soundGame + 4, true);
    this.isInfoStart = false;
    for (int i = 0; i < this.target.length; i++) {
      this.target[i][5] = dConst.CS_NUM_287;
    }
    pause(false);
  }

  /**
   * Types 0..2 create an animal; higher types create an animalExt at the cage level. Returns false
   * and adds nothing when the array is full.
   */
  public boolean addAnimal(int type) {
    boolean result = false;
    int n = searchEmpty();
    if (n != -1) {
      if (type <= 2)
        this.obj[n] = new animal(n, this, type);
      else {
        this.obj[n] = new animalExt(n, this, type, this.levelCage);
      }
      result = true;
    }
    return result;
  }

  /**
   * The product is silently lost when no slot is free.
   */
  public void addProduct(int type, int x, int y) {
    int n = searchEmpty();
    if (n != -1)
      this.obj[n] = new product(this, n, type, new int[] { x, y });
  }

  /**
   * True for a bear (type 5) on the ground (z 0) whose modeBear is 1 or more, when the store still
   * takes item 9. Such a bear can be sent to the store like goods.
   */
  private boolean isStopBear(objFarm ff) {
    boolean result = false;
    if ((ff != null) && ((ff instanceof animalExt))) {
      if ((((animalExt)ff).type == 5) && (((animalExt)ff).z == 0) && 
        (((animalExt)ff).modeBear >= 1) && 
        (((store)this.obj[0]).isAddProduct(9))) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Sends up to quantProd items to the store. It collects up to 20 candidates, products first and
   * then bears that can be stored, and sends them in that order. With quantProd 3, two products
   * and one bear, all three go.
   */
  public void toStoreProduct(int quantProd) {
    int[][] res = new int[20][2];
    int all = 0;
    for (int i = 0; i < this.obj.length; i++) {
      if ((this.obj[i] != null) && ((this.obj[i] instanceof product)) && 
        (((store)this.obj[0]).isAddProduct(((product)this.obj[i]).type))) {
        res[all][0] = i;
        res[all][1] = 0;
        all++;
        if (all >= res.length)
          break;
      }
    }
    if (all < res.length) {
      for (int i = 0; i < this.obj.length; i++) {
        if ((this.obj[i] != null) && 
          (isStopBear(this.obj[i]))) {
          res[all][0] = i;
          res[all][1] = 1;
          all++;
          if (all >= res.length) {
            break;
          }
        }
      }

    }

    for (int i = 0; (i < quantProd) && (i < all); 
      i++)
    {
      if (res[i][1] == 0) {
        toStoreProd(res[i][0]);
        this.isGetProduct = true;
      } else {
        toStoreBear(res[i][0]);
      }
    }
  }
  /**
   * Does nothing when the store is full, since addProduct returns false. A stored item adds to
   * statGame for its type and to the lifetime count, starts a kind 1 fly-to-store effect and frees
   * the slot.
   */
  public void toStoreProd(int n) {
    int type = ((product)this.obj[n]).type;
    if ((this.obj[n] != null) && (((store)this.obj[0]).addProduct(type))) {
      addAnimation(new int[] { 
        1, type, this.obj[n].x, this.obj[n].y });

      this.statGame[type] += 1;
      game.fullStatistic[0] += 1;

      this.obj[n] = null;

      addSound(2);
    }
  }

  /**
   * Stores a caught bear as item 9. Its position is relative to the grass, so the grass offset is
   * added for the effect. Any dog linked to the bear is released before the slot is freed.
   */
  public void toStoreBear(int n) {
    int type = 9;
    if ((this.obj[n] != null) && (((store)this.obj[0]).addProduct(type))) {
      addAnimation(new int[] { 
        1, type, this.obj[n].x + this.obj[6].x, this.obj[n].y + this.obj[6].y });

      this.statGame[type] += 1;
      clearLinkDog(n);
      this.obj[n] = null;

      this.isWatering = false;

      addSound(2);
    }
  }

  public void addGrass(int x, int y) {
    ((grass)this.obj[6]).add(x, y);

    addSound(5);
  }
  /**
   * Returns {kind, level, x1, y1, x2, y2} for an object that can be upgraded. kind is the house
   * type for houses and 6, 7 and 8 for well, store and car. Returns null for other slots.
   */
  public int[] getInfoUpgrade(int num) {
    int[] info = (int[])null;
    if ((this.obj[num] instanceof house)) {
      house h = (house)this.obj[num];
      info = new int[] { h.type, h.level, h.x + h.pointSupport[3], h.y + h.pointSupport[4], h.x + h.pointSupport[5], h.y + h.pointSupport[6] };
    } else if ((this.obj[num] instanceof well)) {
      well wl = (well)this.obj[num];
      info = new int[] { 6, wl.level, wl.x + dConst.CS_NUM_21, wl.y + dConst.CS_NUM_22, wl.x + dConst.CS_NUM_23, wl.y + dConst.CS_NUM_24 };
    } else if ((this.obj[num] instanceof store)) {
      store s = (store)this.obj[num];
      info = new int[] { 7, s.level, s.x + dConst.CS_NUM_25, s.y + dConst.CS_NUM_26, s.x + dConst.CS_NUM_27, s.y + dConst.CS_NUM_28 };
    }
    else if ((this.obj[num] instanceof car)) {
      car c = (car)this.obj[num];
      info = new int[] { 8, c.level, c.x + dConst.CS_NUM_29, c.y + dConst.CS_NUM_30, c.x + dConst.CS_NUM_31, c.y + dConst.CS_NUM_32 };
    }

    return info;
  }

  /**
   * Draws the goals and the level clock. The clock frame and deadline show gold, then silver, then
   * nothing once both are missed.
   */
  private void drawInfoPanel(Graphics g)
  {
    int time1 = 0;

    // mirror picks the clock face: 0 gold, 1 silver, 2 no medal left. time1 is the deadline shown
    // next to the clock, 0 when none.
    int mirror = 2; int mirror2 = 0;
    int ypos = 0;
    if (this.currentTime < this.timeGold) {
      time1 = this.timeGold;
      if (this.currentTime > this.timeGold - 20000)
        mirror2 = 1;
      mirror = 0;
    }
    else if (this.currentTime < this.timeSilver) {
      time1 = this.timeSilver;
      if (this.currentTime > this.timeSilver - 20000)
        mirror2 = 1;
      mirror = 1;
    }

    // Stage 6 shows only the first unmet goal, or goal 0 when all are met. The other stages ease
    // every goal's y toward its target by slowEffect with step 8 and draw it.
    if (dConst.STAGE == 6) {
      int t = 0;
      for (int i = 0; i < this.target.length; i++) {
        if (this.target[i][3] == 0) {
          t = i;
          break;
        }
      }
      drawOneTarget(g, t, this.target[t][4]);
    }
    else {
      for (int i = 0; i < this.target.length; i++) {
        this.target[i][4] = Loader.slowEffect(this.target[i][4], this.target[i][5], 8);
        drawOneTarget(g, i, this.target[i][4]);
      }
    }

    if (dConst.NADOSCALE)
      Loader.drawAnimationScale(g, 31, mirror, game.Width - dConst.CS_NUM_189, ypos);
    else {
      Loader.drawAnimation(g, 31, mirror, game.Width - dConst.CS_NUM_189, ypos);
    }
    int cadrTime = 3;

    // blink the clock during the last 20 seconds of a medal time
    if (mirror2 == 1)
      cadrTime += this.isFlash % 12;
    int fnt = 1;

    if (dConst.NADOSCALE) {
      Loader.drawAnimationScale(g, 31, cadrTime, game.Width - dConst.CS_NUM_189, ypos);

      game.imgFnt[fnt].drawStringScale(g, Loader.getTime(this.currentTime), game.Width - dConst.CS_NUM_190, dConst.CS_NUM_281, 24);

      if (time1 != 0)
        game.imgFnt[fnt].drawStringScale(g, Loader.getTime(time1), game.Width - dConst.CS_NUM_191, dConst.CS_NUM_281, 24);
    }
    else {
      Loader.drawAnimation(g, 31, cadrTime, game.Width - dConst.CS_NUM_189, ypos);

      game.imgFnt[fnt].drawString(g, Loader.getTime(this.currentTime), game.Width - dConst.CS_NUM_190, dConst.CS_NUM_281, 24);

      if (time1 != 0)
        game.imgFnt[fnt].drawString(g, Loader.getTime(time1), game.Width - dConst.CS_NUM_191, dConst.CS_NUM_281, 24);
    }
  }

  /**
   * Numbers at or above max lose their last three digits and get a K, so 12345 with max 10000
   * shows 12K. Smaller numbers print in full.
   */
  private String toStringKilo(int m, int max)
  {
    String ret = "";
    if (m < max)
      ret = new Integer(m).toString();
    else
      ret = new Integer(m / 1000).toString() + "K";
    return ret;
  }

  /**
   * Draws the empty bar, then the full bar with Loader.isCut as a y limit, so 100 percent shows
   * all of it and 0 shows none. isCut is reset to 0 so later draws are not clipped.
   */
  private void drawProgressHouse(Graphics g, int x, int y, int proc) {
    Loader.drawAnimation(g, 3, 1, x, y);
    Loader.isCut = (y + dConst.CS_NUM_11 * (100 - proc) / 100);

    Loader.drawAnimation(g, 3, 0, x, y);
    Loader.isCut = 0;
  }

  private void drawProgressBox(Graphics g, int x, int y, int proc) {
    Loader.drawAnimation(g, 12, 1, x, y);
    Loader.isCut = (y + dConst.CS_NUM_37 * (100 - proc) / 100);

    Loader.drawAnimation(g, 12, 0, x, y);
    Loader.isCut = 0;
  }

  private void drawProgressBoxScale(Graphics g, int x, int y, int proc) {
    Loader.drawAnimationScale(g, 12, 1, x, y);
    Loader.isCut = (y + dConst.CS_NUM_37 * (100 - proc) / 100);

    Loader.drawAnimationScale(g, 12, 0, x, y);
    Loader.isCut = 0;
  }

  private void drawProgressStore(Graphics g, int x, int y, int proc) {
    Loader.drawAnimation(g, 16, 0, x, y);
    // The horizontal bars pass the x limit negated, so the full frame only shows up to x plus the
    // filled share.
    Loader.isCut = (-(x + dConst.CS_NUM_11 * proc / 100));

    Loader.drawAnimation(g, 16, 1, x, y);
    Loader.isCut = 0;
  }

  private void drawProgressAnimal(Graphics g, int x, int y, int proc) {
    Loader.drawAnimation(g, 19, 0, x, y);
    Loader.isCut = (-(x + dConst.CS_NUM_45 * proc / 100));

    Loader.drawAnimation(g, 19, 1, x, y);
    Loader.isCut = 0;
  }

  /**
   * Lays out the stored goods as icons in a 7-column by 4-row grid. The store counts are first
   * expanded into a list of item ids: 2 of item 0 and 1 of item 3 become 0, 0, 3. Each column is
   * filled from its bottom row up.
   */
  private void drawProgressStoreAdvansed(Graphics g, int x, int y, int[] inf)
  {
    int[] box = new int[28];
    int n = 0;
    for (int i = 0; i < 10; i++) {
      int nn = ((store)this.obj[0]).getBoxStore(i);
      for (int j = 0; j < nn; j++) {
        box[(n++)] = i;
      }
    }
    int nn = 0;
    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 4; j++) {
        if (nn >= n) break;
        // Scaled mode multiplies the cell offsets by 1.5 through x + (x >> 1).
        if (dConst.NADOSCALE)
          Loader.drawAnimationScale(g, 17, box[(nn++)], x + dConst.CS_NUM_57 * i - 4 + (dConst.CS_NUM_57 * i - 4 >> 1), y + dConst.CS_NUM_57 * (3 - j) + 15 + (dConst.CS_NUM_57 * (3 - j) + 15 >> 1));
        else {
          Loader.drawAnimation(g, 17, box[(nn++)], x + dConst.CS_NUM_57 * i - 4, y + dConst.CS_NUM_57 * (3 - j) + 15);
        }
      }
    }
  }

  /**
   * Draws the ground plot under a house, picking frame inf[9] plus 6 per touch layout and shifting
   * it like the layout points on small screens. A house with a level also gets a marker frame.
   */
  private void drawHousePlace(Graphics g, int num) {
    int[] inf = this.obj[num].getInfoRender();
    if (inf[0] == 0) {
      int correct = 0;
      if (game.correctStageTouch > 0)
        correct = game.correctStageTouch * 6;
      if ((dConst.STAGE == 15) && ((game.Height < 800) || (game.Width < 1280))) {
        if (game.Width < 1280)
          Loader.drawAnimation(g, 39, inf[9] + correct, -game.correctStageX, game.correctStageY << 1);
        else {
          Loader.drawAnimation(g, 39, inf[9] + correct, 0, game.correctStageY << 1);
        }
      }
      else if ((dConst.STAGE == 12) && ((game.Height < 600) || (game.Width < 1024))) {
        if (game.Width < 1024)
          Loader.drawAnimation(g, 39, inf[9] + correct, -game.correctStageX, game.correctStageY << 1);
        else {
          Loader.drawAnimation(g, 39, inf[9] + correct, 0, game.correctStageY << 1);
        }
      }
      else if ((dConst.STAGE == 14) && (game.Width < 960)) {
        Loader.drawAnimation(g, 39, inf[9] + correct, -game.correctStageX, 0);
      }
      else {
        Loader.drawAnimation(g, 39, inf[9] + correct, 0, 0);
      }
      if (inf[6] != 0) {
        int cadr;
        if (dConst.STAGE < 12 && dConst.STAGE!= 13)
          cadr = 126;
        else {
          cadr = 186;
        }Loader.drawAnimation(g, 1, cadr, inf[1], inf[2]);
      }
    }
  }

  /**
   * Draws one object by the kind in inf[0]: 0 house, 1 animal, 2 product, 3 store, 4 upgrade, 5
   * well, 6 car, 8 animal shop bar, 9 animalExt. The meaning of the other inf entries depends on
   * the kind.
   */
  private void drawObject(Graphics g, int num) {
    int cadr = 0;

    int[] inf = this.obj[num].getInfoRender();

    if (inf[0] == 0) {
      cadr = inf[6];
      if (cadr != 0) {
        // House frame = (level - 1) * frames per level + 1, plus the type in inf[3]. Frames per
        // level are 6 from stage 12 (except 13) and 4 otherwise, so level 2 with 4 per level
        // starts at frame 5.
        cadr--;
        cadr *= ((dConst.STAGE >= 12) && (dConst.STAGE != 13) ? 6 : 4);
        cadr++;
      }

      if ((inf[8] != 0) && (dConst.STAGE >= 9)) {
        cadr += this.isFlash % ((dConst.STAGE >= 12) && (dConst.STAGE != 13) ? 6 : 4);
      }

      // A lift of CS_NUM_254 hides the sprite while the bar is still drawn.
      if (inf[10] != dConst.CS_NUM_254) {
        Loader.drawAnimation(g, 1, cadr + inf[3], inf[1], inf[2] - inf[10]);
        if ((inf[8] != 0) && (dConst.STAGE == 6)) {
          Loader.drawAnimation(g, 1, 127 + this.isFlash % 3, inf[1], inf[2] - inf[10]);
        }
      }

      if (inf[6] != 0)
        drawProgressHouse(g, inf[4], inf[5], inf[7]);
    } else if (inf[0] == 2) {
      int flash = 0;
      // A blinking product alternates frames every two ticks through isFlash % 4.
      if (inf[4] == 1)
        if (this.isFlash % 4 > 1)
          flash = 1;
        else {
          flash = 0;
        }
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 2, inf[3] * 2 + flash, inf[1] + correctAnim2x, inf[2] + correctAnim2y);
      else
        Loader.drawAnimation(g, 2, inf[3] * 2 + flash, inf[1], inf[2]);
    }
    else if (inf[0] == 3) {
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 6, 5, inf[1] + correctAnim6x, inf[2] + correctAnim6y);
      }
      else {
        Loader.drawAnimation(g, 6, 5, inf[1], inf[2]);
      }
      if (inf[15] != dConst.CS_NUM_254) {
        if (dConst.NADOSCALE)
          Loader.drawAnimationScale(g, 6, inf[3] - 1, inf[1] + correctAnim6x, inf[2] - inf[15] + correctAnim6y);
        else
          Loader.drawAnimation(g, 6, inf[3] - 1, inf[1], inf[2] - inf[15]);
        if (dConst.NADOSCALE)
          drawProgressStoreAdvansed(g, inf[1] + dConst.CS_NUM_173 + (dConst.CS_NUM_173 >> 1) + correctAnim6x, inf[2] + dConst.CS_NUM_174 + (dConst.CS_NUM_174 >> 1) - inf[15] + correctAnim6y, inf);
        else {
          drawProgressStoreAdvansed(g, inf[1] + dConst.CS_NUM_173, inf[2] + dConst.CS_NUM_174 - inf[15], inf);
        }

      }

      drawProgressStore(g, inf[1] + dConst.CS_NUM_171, inf[2] + dConst.CS_NUM_172, inf[14]);
    }
    else if (inf[0] == 4) {
      // Only shown upgrades are drawn, and on level 0 the car's upgrade in slot 5 stays hidden.
      // Only frames 0 and 1 carry a price label.
      if ((inf[5] != 1) || ((this.level == 0) && (num == 5)))
        return;
      if (inf[6] == 1) {
        Loader.drawAnimation(g, 4, inf[3], inf[1], inf[2]);
        this.isUpgrade = inf[3];
      }
      if (inf[3] <= 1) {
        drawMoney(g, inf[4], inf[3], inf[1] + dConst.CS_NUM_257, inf[2] + dConst.CS_NUM_258, dConst.CS_NUM_261);
      }
    }
    else if (inf[0] == 5) {
      // Well frames use the same per-level block size as houses, offset by the level in inf[5].
      int cadr2 = (inf[5] - 1) * ((dConst.STAGE >= 12)&& (dConst.STAGE != 13) ? 6 : 4);
      if ((inf[8] == 1) && ((dConst.STAGE == 9) || (dConst.STAGE == 10) || (dConst.STAGE >= 12))) {
        cadr2 += this.isFlash % ((dConst.STAGE >= 12) && (dConst.STAGE != 13) ? 6 : 4);
      }
      int cadr1 = (dConst.STAGE >= 12)&& (dConst.STAGE != 13) ? 42 : 28;
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 5, cadr1, inf[1] + correctAnim5x, inf[2] + correctAnim5y);
        Loader.drawAnimationScale(g, 5, cadr2, inf[1] + correctAnim5x, inf[2] - inf[9] + correctAnim5y);
      } else {
        Loader.drawAnimation(g, 5, cadr1, inf[1], inf[2]);
        Loader.drawAnimation(g, 5, cadr2, inf[1], inf[2] - inf[9]);
      }
      if ((inf[8] == 1) && (dConst.STAGE == 6)) {
        Loader.drawAnimation(g, 5, 29 + this.isFlash % 3, inf[1], inf[2] - inf[9]);
      }
      // No timer bar is drawn at level 7.
      if (inf[5] != 7)
        drawProgressHouse(g, inf[3], inf[4], inf[6]);
      if (inf[7] > 0) {
        game.imgFnt[dConst.CS_NUM_259].drawString(g, new Integer(inf[7]).toString(), dConst.CS_NUM_260 + inf[3], inf[4], 33);
      }
    }
    else if (inf[0] == 6)
    {
      if ((inf[5] == 1) && (this.level != 0)) {
        if (dConst.NADOSCALE) {
          Loader.drawAnimationScale(g, 8, 7, inf[1] + correctAnim8x, inf[2] + correctAnim8y);
        }
        else {
          Loader.drawAnimation(g, 8, 7, inf[1], inf[2]);
        }
        if (inf[8] != dConst.CS_NUM_254) {
          if (dConst.NADOSCALE) {
            Loader.drawAnimationScale(g, 8, inf[3] - 1, inf[1] + correctAnim8x, inf[2] - inf[8] + correctAnim8y);
          }
          else {
            Loader.drawAnimation(g, 8, inf[3] - 1, inf[1], inf[2] - inf[8]);
          }

        }

      }

      // The car asks for the sale panel through inf[4]. It opens only while playing, and only once
      // until it is closed.
      if ((inf[4] == 1) && (!this.isDrawSale) && (this.isEndGame == -1))
        this.isDrawSale = true;
    }
    else if (inf[0] == 8) {
      // Five animal shop buttons along the top. Available ones use frame i+5 with a 3-step glow
      // overlay; unavailable ones use frame 10.
      for (int i = 0; i < 5; i++) {
        if (inf[(i + 3)] == 1) {
          if (dConst.NADOSCALE) {
            Loader.drawAnimationScale(g, 14, i + 5, i * dConst.CS_NUM_43, inf[2]);
          }
          else {
            Loader.drawAnimation(g, 14, i + 5, i * dConst.CS_NUM_43, inf[2]);
          }
          if (dConst.STAGE != 6) {
            if (dConst.NADOSCALE) {
              Loader.drawAnimationScale(g, 14, 11 + (this.isFlash % 6 >> 1), i * dConst.CS_NUM_43, inf[2]);
            }
            else
              Loader.drawAnimation(g, 14, 11 + (this.isFlash % 6 >> 1), i * dConst.CS_NUM_43, inf[2]);
          }
        }
        else if (dConst.NADOSCALE)
          Loader.drawAnimationScale(g, 14, 10, i * dConst.CS_NUM_43, inf[2]);
        else
          Loader.drawAnimation(g, 14, 10, i * dConst.CS_NUM_43, inf[2]);
      }
    }
    else if (inf[0] == 1) {
      // Walk frame = direction * 4 + 2 + a 0..3 step cycle. An action in inf[7] (+18) or a state
      // in inf[8] (+28) replaces it, and inf[8] also adds overlay frame 33.
      cadr = (inf[5] << 2) + 2 + (this.isFlash % 8 >> 1);
      if (inf[7] != -1)
        cadr = inf[7] + 18;
      if (inf[8] != -1)
      {
        cadr = inf[8] + 28;
      }
      int xx = inf[1] + this.area[0] - this.downAnimalPos[inf[3]][0];
      int yy = inf[2] + this.area[1] - this.downAnimalPos[inf[3]][1];

      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, this.animalAnim[inf[3]], cadr, xx + this.animalAnimDXY[inf[3]][0], yy + this.animalAnimDXY[inf[3]][1]);
      else {
        Loader.drawAnimation(g, this.animalAnim[inf[3]], cadr, xx, yy);
      }
      if (inf[8] != -1) {
        if (dConst.NADOSCALE)
          Loader.drawAnimationScale(g, this.animalAnim[inf[3]], 33, xx + this.animalAnimDXY[inf[3]][0], yy + this.animalAnimDXY[inf[3]][1]);
        else {
          Loader.drawAnimation(g, this.animalAnim[inf[3]], 33, xx, yy);
        }
      }
      // The life bar shows only in the normal state, and only when inf[10] is 0.
      if ((inf[8] == -1) && (inf[10] == 0))
        drawProgressAnimal(g, inf[1] + this.area[0] + this.lifeAnimalPos[inf[3]][0], inf[2] + this.area[1] + this.lifeAnimalPos[inf[3]][1], inf[6]);
    }
    else if (inf[0] == 9) {
      cadr = (inf[5] << 2) + 2 + (this.isFlash % 8 >> 1);

      int xx = inf[1] + this.area[0] - this.downAnimalPos[inf[3]][0];
      int yy = inf[2] + this.area[1] - this.downAnimalPos[inf[3]][1];
      // A bear in a cage state (inf[12] not 0) uses frame 9. In state 2 it shakes through
      // zzzCageInfo and plays the cage sound unless paused. Cage art from animation 40 is drawn
      // when inf[6] is set.
      if (inf[3] == 5) {
        int zzzCage = 0;
        if (inf[12] == 2) {
          zzzCage = zzzCageInfo[(this.isFlash % 4)];
          if (!this.isPause)
            addSound(0);
        }
        if (inf[12] != 0)
          cadr = 9;
        if (dConst.NADOSCALE) {
          Loader.drawAnimationScale(g, this.animalAnim[inf[3]], cadr, xx + this.animalAnimDXY[inf[3]][0], yy + this.animalAnimDXY[inf[3]][1] + (zzzCage >> 1), 0, 0);
        }
        else {
          Loader.drawAnimation(g, this.animalAnim[inf[3]], cadr, xx, yy + (zzzCage >> 1), 0, 0);
        }
        if (inf[6] != -1) {
          if (dConst.NADOSCALE)
            Loader.drawAnimationScale(g, 40, inf[11], xx + correctAnim40x, yy + zzzCage + correctAnim40y, -1, -1, inf[6], 0, 0);
          else {
            Loader.drawAnimation(g, 40, inf[11], xx, yy + zzzCage, -1, -1, inf[6], 0, 0);
          }
        }
      }
      else if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, this.animalAnim[inf[3]], cadr, xx + this.animalAnimDXY[inf[3]][0], yy + this.animalAnimDXY[inf[3]][1]);
      else
        Loader.drawAnimation(g, this.animalAnim[inf[3]], cadr, xx, yy);
    }
  }

  /**
   * Position of the first animal of the type on the ground (z 0) in slot order, or null.
   */
  public int[] searchAnimal(int type)
  {
    int all = this.obj.length;
    int[] info = (int[])null;
    for (int i = 0; i < all; i++) {
      if (((this.obj[i] instanceof animal)) && (((animal)this.obj[i]).type == type) && (((animal)this.obj[i]).z == 0)) {
        info = new int[] { this.obj[i].x, this.obj[i].y };
        break;
      }
    }
    return info;
  }

  /**
   * Position and type of the first product of the type, or null.
   */
  public int[] searchProduct(int type)
  {
    int all = this.obj.length;
    int[] info = (int[])null;
    for (int i = 0; i < all; i++) {
      if (((this.obj[i] instanceof product)) && (((product)this.obj[i]).type == type)) {
        info = new int[] { this.obj[i].x, this.obj[i].y, ((product)this.obj[i]).type };

        break;
      }
    }

    return info;
  }

  /**
   * Position and level of the first house of the type whose down is 0, or null.
   */
  public int[] searchHouse(int type)
  {
    int all = this.obj.length;
    int[] info = (int[])null;
    for (int i = 0; i < all; i++) {
      if (((this.obj[i] instanceof house)) && (((house)this.obj[i]).type == type) && (((house)this.obj[i]).down == 0)) {
        info = new int[] { this.obj[i].x, this.obj[i].y, ((house)this.obj[i]).level };

        break;
      }
    }

    return info;
  }

  /**
   * Position and frame flag of the first shown house upgrade with render flags [3], [5] and [6]
   * all 1 whose house has down 0. Returns null otherwise. Lesson 18 points at it.
   */
  public int[] searchUpgrade() {
    int all = this.obj.length;
    for (int i = 8; i < all; i++) {
      if (((this.obj[i] instanceof upgrade)) && ((this.obj[((upgrade)this.obj[i]).parentObject] instanceof house))) {
        int ddd = ((house)this.obj[((upgrade)this.obj[i]).parentObject]).down;
        int[] p = ((upgrade)this.obj[i]).getInfoRender();
        if ((ddd == 0) && (p[5] == 1) && (p[6] == 1) && (p[3] == 1)) {
          return new int[] { this.obj[i].x, this.obj[i].y, p[6] };
        }
      }
    }

    return (int[])null;
  }

  /**
   * Claims the first free bear on the ground for id by writing id into its link. Returns its slot,
   * or -1 when none is free. The claim is released by clearLinkDog when the bear leaves.
   */
  public int searchBear(int id) {
    int all = this.obj.length;
    int info = -1;
    for (int i = 0; i < all; i++) {
      if (((this.obj[i] instanceof animalExt)) && (((animalExt)this.obj[i]).type == 5) && (((animalExt)this.obj[i]).z == 0) && (((animalExt)this.obj[i]).link == -1)) {
        info = i;
        ((animalExt)this.obj[i]).link = id;
        break;
      }
    }
    return info;
  }

  /**
   * Position of the first animalExt of the type on the ground, with its render entry [12] (the
   * bear's cage state), or null.
   */
  public int[] searchAnimalExt(int type) {
    int all = this.obj.length;
    int[] info = (int[])null;
    for (int i = 0; i < all; i++) {
      if (((this.obj[i] instanceof animalExt)) && (((animalExt)this.obj[i]).type == type) && (((animalExt)this.obj[i]).z == 0)) {
        int[] p = ((animalExt)this.obj[i]).getInfoRender();
        info = new int[] { this.obj[i].x, this.obj[i].y, p[12] };

        break;
      }
    }

    return info;
  }

  /**
   * Frees the first dog (animalExt type 3) whose link is id, so it can be given another bear.
   */
  public void clearLinkDog(int id) {
    int all = this.obj.length;
    for (int i = 0; i < all; i++)
      if ((this.obj[i] != null) && 
        ((this.obj[i] instanceof animalExt)) && (((animalExt)this.obj[i]).type == 3) && (((animalExt)this.obj[i]).link == id))
      {
        ((animalExt)this.obj[i]).link = -1;
        break;
      }
  }

  /**
   * Draws a price with one of two prefix glyphs by type, shortened by toStringKilo. On stage 6 it
   * is pushed back inside the screen with a 2-pixel margin.
   */
  private void drawMoney(Graphics g, int money, int type, int x, int y, int line)
  {
    String mS = "[";
    if (type == 0)
      mS = "]";
    if (dConst.STAGE == 6) {
      int ww2 = game.imgFnt[dConst.CS_NUM_259].stringWidth(mS + toStringKilo(money, line)) >> 1;
      if (x - ww2 < 2)
        x = ww2 + 2;
      else if (x + ww2 > game.Width) {
        x = game.Width - 2 - ww2;
      }
    }
    if (dConst.NADOSCALE)
      game.imgFnt[dConst.CS_NUM_259].drawStringScale(g, mS + toStringKilo(money, line), x, y, 17);
    else
      game.imgFnt[dConst.CS_NUM_259].drawString(g, mS + toStringKilo(money, line), x, y, 17);
  }

  /**
   * Menu panel with four buttons. Labels come from T45 to T48; the third becomes T162 in no-limit
   * mode. The touched button shows its pressed frame.
   */
  private void drawGameMenu(Graphics g)
  {
    int[] t = Loader.drawBox(g, dConst.CS_NUM_98, dConst.CS_NUM_99, null, 35, 0, false);
    int cx = t[0]; int cy = t[1];
    if (this.menuGameRect == null) {
      this.menuGameRect = new int[4][4];
      for (int i = 0; i < 4; i++) {
        this.menuGameRect[i][0] = (dConst.CS_NUM_100 + cx);
        this.menuGameRect[i][1] = (cy + 25 + dConst.CS_NUM_101 * i);
        this.menuGameRect[i][2] = dConst.CS_NUM_102;
        this.menuGameRect[i][3] = dConst.CS_NUM_103;
      }
    }
    for (int i = 0; i < 4; i++) {
      int cadr;
      if (dConst.NADOSCALE) {
        cadr = game.touch_flash == i ? 1 : 0;
        cadr += 9;
        Loader.drawAnimationScale(g, 37, cadr, this.menuGameRect[i][0], this.menuGameRect[i][1]);
      } else {
        cadr = game.touch_flash == i ? 1 : 0;
        cadr += 9;
        Loader.drawAnimation(g, 37, cadr, this.menuGameRect[i][0], this.menuGameRect[i][1]);
      }
      String text = StringManager.getProperty("T" + (45 + i));
      if ((game.isNowStartNolimit) && (i == 2)) {
        text = StringManager.getProperty("T162");
      }
      if (dConst.NADOSCALE)
        game.imgFnt[1].drawStringScale(g, text, cx + (dConst.CS_NUM_98 >> 1), this.menuGameRect[i][1] + dConst.CS_NUM_104, 17);
      else
        game.imgFnt[1].drawString(g, text, cx + (dConst.CS_NUM_98 >> 1), this.menuGameRect[i][1] + dConst.CS_NUM_104, 17);
    }
  }

  /**
   * End panel. Each frame it moves part of the time bonus into the score, then counts the time
   * down, then moves the level money into the bank. Each stage starts only after the previous one
   * reaches 0, which gives the tally its order.
   */
  private void drawInfoEnd(Graphics g)
  {
    int[] t = Loader.drawBox(g, dConst.CS_NUM_148, dConst.CS_NUM_149, StringManager.getProperty("T27"), 35, 0, false);

    int cx = t[0]; int cy = t[1];
    // Divisor is a tenth of the remaining bonus but at least 10. The time stage uses at least 5000
    // and the money stage at least 10.
    int div = this.resultGame[8] / 10;
    if (div < 10)
      div = 10;
    int old;
    this.resultGame[8] = game.slowEffect(old = this.resultGame[8], 0, div);
    this.resultGame[7] += old - this.resultGame[8];

    if (this.resultGame[8] == 0) {
      div = this.resultGame[1] / 10;
      if (div < 5000)
        div = 5000;
      this.resultGame[1] = game.slowEffect(old = this.resultGame[1], 0, div);
    }
    if (this.resultGame[1] == 0) {
      div = this.resultGame[0] / 10;
      if (div < 10)
        div = 10;
      this.resultGame[0] = game.slowEffect(old = this.resultGame[0], 0, div);
      this.resultGame[3] += old - this.resultGame[0];
    }

    int fnt = 1;
    if (dConst.NADOSCALE) {
      Loader.drawAnimationScale(g, 37, 4, cx + dConst.CS_NUM_151, cy + dConst.CS_NUM_152);
    } else {
      Loader.drawAnimation(g, 37, 4, cx + dConst.CS_NUM_151, cy + dConst.CS_NUM_152);
    }
    int ww = 0;
    // Language 10 right-aligns labels by the widest value, measured over the score, a 00:00 time,
    // the reward and the final bank.
    if (StringManager.getProperty("ILANG", 0) == 10) {
      int temp = game.imgFnt[fnt].stringWidth(new Integer(this.resultGame[9]).toString());
      if (ww < temp) ww = temp;
      temp = game.imgFnt[fnt].stringWidth("00:00");
      if (ww < temp) ww = temp;
      temp = game.imgFnt[fnt].stringWidth(new Integer(this.resultGame[2]).toString());
      if (ww < temp) ww = temp;
      temp = game.imgFnt[fnt].stringWidth(new Integer(this.resultGame[3] + this.resultGame[0]).toString());
      if (ww < temp) ww = temp;
    }

    for (int i = 0; i < 4; i++) {
      int yy = dConst.CS_NUM_252 + cy + dConst.CS_NUM_153 * i;
      if (i > 1) {
        yy += dConst.CS_NUM_154;
      }
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 37, 1, cx + dConst.CS_NUM_150, yy - dConst.CS_NUM_155);
        Loader.drawAnimationScale(g, 37, 2, cx + dConst.CS_NUM_150, yy - dConst.CS_NUM_155);
      } else {
        Loader.drawAnimation(g, 37, 2, cx + dConst.CS_NUM_150, yy - dConst.CS_NUM_155);
      }
      if (StringManager.getProperty("ILANG", 0) == 10) {
        game.imgFnt[1].drawString(g, StringManager.getProperty("T" + (28 + i)), cx + dConst.CS_NUM_159 - ww, yy + dConst.CS_NUM_157, 24);

        this.animFinal[i] = ((short)Loader.drawAnimation(g, 26 + i, this.animFinal[i], cx + dConst.CS_NUM_150, yy));
      } else if (dConst.NADOSCALE) {
        game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T" + (28 + i)), cx + dConst.CS_NUM_156, yy + dConst.CS_NUM_157, 24);

        this.animFinal[i] = ((short)Loader.drawAnimationScale(g, 26 + i, this.animFinal[i], cx + dConst.CS_NUM_158, yy));
      } else {
        game.imgFnt[1].drawString(g, StringManager.getProperty("T" + (28 + i)), cx + dConst.CS_NUM_156, yy + dConst.CS_NUM_157, 24);

        this.animFinal[i] = ((short)Loader.drawAnimation(g, 26 + i, this.animFinal[i], cx + dConst.CS_NUM_158, yy));
      }

      String value = "";
      if (i == 0)
        value = new Integer(this.resultGame[7]).toString();
      else if (i == 1)
        value = Loader.getTime(this.resultGame[i]);
      else {
        value = new Integer(this.resultGame[i]).toString();
      }
      if (dConst.NADOSCALE)
        game.imgFnt[fnt].drawStringScale(g, value, cx + dConst.CS_NUM_159, yy + dConst.CS_NUM_160, 24);
      else
        game.imgFnt[fnt].drawString(g, value, cx + dConst.CS_NUM_159, yy + dConst.CS_NUM_160, 24);
    }
    // The gold or silver medal appears only when the medal is above 1 and the time tally has
    // finished. Otherwise frame 16 is drawn in its place.
    if ((this.resultGame[4] > 1) && (this.resultGame[1] == 0)) {
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 37, this.resultGame[4] == 2 ? 12 : 11, cx + dConst.CS_NUM_151, cy + dConst.CS_NUM_152);
      else {
        Loader.drawAnimation(g, 37, this.resultGame[4] == 2 ? 12 : 11, cx + dConst.CS_NUM_151, cy + dConst.CS_NUM_152);
      }
    }
    else
    {
      int[] razmerGM = Loader.getZelGalPos(37, 12, 16);
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 37, 16, cx + dConst.CS_NUM_151 - 236, cy + dConst.CS_NUM_152 + 27);
      else
        Loader.drawAnimation(g, 37, 16, cx + dConst.CS_NUM_151 + razmerGM[0], cy + dConst.CS_NUM_152 + razmerGM[1]);
    }
    int xxOK = cx + (dConst.CS_NUM_148 - dConst.CS_NUM_95 >> 1);
    int yyOK = cy + dConst.CS_NUM_116;
    if (this.startOkRect == null) {
      this.startOkRect = new int[] { xxOK, yyOK, dConst.CS_NUM_95, dConst.CS_NUM_96 };
    }

    if (dConst.NADOSCALE) {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimationScale(g, 37, i, xxOK, yyOK);

      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T5"), cx + (dConst.CS_NUM_148 >> 1), yyOK + dConst.CS_NUM_205, 17);
    }
    else
    {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimation(g, 37, i, xxOK, cy + dConst.CS_NUM_116);

      game.imgFnt[1].drawString(g, StringManager.getProperty("T5"), (dConst.CS_NUM_148 >> 1) + cx + dConst.CS_NUM_121, cy + dConst.CS_NUM_116 + dConst.CS_NUM_253, 17);
    }
  }

  /**
   * Goal list panel, tall enough for all goals. Met goals show needed/needed, so values past the
   * goal are not shown.
   */
  private void drawInfoTarget(Graphics g)
  {
    int all = this.target.length;
    int dx = dConst.CS_NUM_241;
    int dy = dConst.CS_NUM_242 + dConst.CS_NUM_243 * all;
    int[] t = Loader.drawBox(g, dx, dy, null, 35, 1, false);

    int cx = t[0]; int cy = t[1];
    int fnt = 1;
    if (dConst.STAGE == 6)
      fnt = 2;
    for (int i = 0; i < all; i++) {
      int yyT = cy + 20 + dConst.CS_NUM_243 * i;
      String text = toStringKilo(this.target[i][2], 10000) + "/" + toStringKilo(this.target[i][1], 10000);

      if (dConst.NADOSCALE) {
        yyT += 10;

        Loader.drawAnimationScale(g, 37, 1, cx + dConst.CS_NUM_247, yyT);
        Loader.drawAnimationScale(g, 37, 14, cx + dConst.CS_NUM_247, yyT);
        Loader.drawAnimationScale(g, 33, this.target[i][0], cx + dConst.CS_NUM_245, yyT);
        Loader.drawAnimationScale(g, 37, this.target[i][3] == 0 ? 15 : 16, cx + dConst.CS_NUM_247, yyT);
        if (this.target[i][3] == 1)
          text = toStringKilo(this.target[i][1], 10000) + "/" + toStringKilo(this.target[i][1], 10000);
        game.imgFnt[fnt].drawStringScale(g, text, cx + dConst.CS_NUM_244, yyT + dConst.CS_NUM_248, 24);
      }
      else
      {
        Loader.drawAnimation(g, 37, 14, cx + dConst.CS_NUM_247, yyT);
        Loader.drawAnimation(g, 33, this.target[i][0], cx + dConst.CS_NUM_245, yyT);
        Loader.drawAnimation(g, 37, this.target[i][3] == 0 ? 15 : 16, cx + dConst.CS_NUM_247, yyT);
        if (this.target[i][3] == 1)
          text = toStringKilo(this.target[i][1], 10000) + "/" + toStringKilo(this.target[i][1], 10000);
        game.imgFnt[fnt].drawString(g, text, cx + dConst.CS_NUM_244, yyT + dConst.CS_NUM_248, 24);
      }
    }

    int xxOK = cx + (dx - dConst.CS_NUM_95 >> 1);
    int yyOK = cy + dy - dConst.CS_NUM_246;
    if (this.targetCloseRect == null) {
      this.targetCloseRect = new int[] { xxOK, yyOK, dConst.CS_NUM_95, dConst.CS_NUM_96 };
    }
    int yy = 4;
    if (dConst.STAGE == 6)
      yy = 2;

    if (dConst.NADOSCALE) {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimationScale(g, 37, i, xxOK, yyOK);

      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T5"), cx + (dx >> 1), yyOK + dConst.CS_NUM_205, 17);
    }
    else
    {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimation(g, 37, i, xxOK, cy + dy - dConst.CS_NUM_246);

      game.imgFnt[1].drawString(g, StringManager.getProperty("T5"), cx + (dx >> 1), cy + dy - dConst.CS_NUM_246 + yy, 17);
    }
  }

  /**
   * Start panel listing each goal, the base reward, and the gold and silver bonuses with their
   * deadlines. Stages 5 and 6 use font 2 and lift the coin icon by 4.
   */
  private void drawInfoStart(Graphics g) {
    int[] t = Loader.drawBox(g, dConst.CS_NUM_105, dConst.CS_NUM_106, StringManager.getProperty("T24"), 35, 0, false);

    int cx = t[0]; int cy = t[1];
    int yC = 0;
    int fnt = 1;
    if ((dConst.STAGE == 5) || (dConst.STAGE == 6)) {
      fnt = 2;
      yC = 4;
    }
    int temp;

    if (StringManager.getProperty("ILANG", 0) == 9 && (dConst.STAGE == 6)) {
      temp = 4;
    }else {
      temp = 0;
    }
    
    if (dConst.NADOSCALE) {
      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T25"), cx + dConst.CS_NUM_118, cy + dConst.CS_NUM_117 - temp, 20);

      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T26"), cx + dConst.CS_NUM_119, cy + dConst.CS_NUM_117 - temp, 20);
    }
    else {
      game.imgFnt[1].drawString(g, StringManager.getProperty("T25"), cx + dConst.CS_NUM_118, cy + dConst.CS_NUM_117 - temp, 20);

      game.imgFnt[1].drawString(g, StringManager.getProperty("T26"), cx + dConst.CS_NUM_119, cy + dConst.CS_NUM_117 - temp, 20);
    }

    int all = this.target.length;
    for (int i = 0; i < all; i++) {
      int yyT = cy + dConst.CS_NUM_108 + dConst.CS_NUM_107 * i;
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 37, 1, cx + dConst.CS_NUM_109, yyT);
        Loader.drawAnimationScale(g, 33, this.target[i][0], cx + dConst.CS_NUM_110, yyT);
        game.imgFnt[fnt].drawStringScale(g, "X", cx + dConst.CS_NUM_111, yyT + dConst.CS_NUM_113, 20);
        game.imgFnt[fnt].drawStringScale(g, toStringKilo(this.target[i][1], 10000), cx + dConst.CS_NUM_112, yyT + dConst.CS_NUM_113, 24);
      }
      else {
        Loader.drawAnimation(g, 37, 1, cx + dConst.CS_NUM_109, yyT);
        Loader.drawAnimation(g, 33, this.target[i][0], cx + dConst.CS_NUM_110, yyT);
        game.imgFnt[fnt].drawString(g, "X", cx + dConst.CS_NUM_111, yyT + dConst.CS_NUM_113, 20);
        game.imgFnt[fnt].drawString(g, toStringKilo(this.target[i][1], 10000), cx + dConst.CS_NUM_112, yyT + dConst.CS_NUM_113, 24);
      }
    }

    int xx = dConst.CS_NUM_105 + cx - dConst.CS_NUM_120;

    // Row 0 is the base reward. Rows 1 and 2 skip one extra row and add a clock with the gold or
    // silver deadline, and their amount gets a plus sign.
    for (int i = 0; i < 3; i++) {
      int yy = dConst.CS_NUM_108 + cy + dConst.CS_NUM_107 * i;
      if (i > 0) {
        yy += dConst.CS_NUM_107;
      }
      String money = new Integer(this.moneyPlus[i]).toString();
      if (i != 0) {
        money = "+" + toStringKilo(this.moneyPlus[i], 10000);
        String times = Loader.getTime(this.timeGold);
        if (i == 2)
          times = Loader.getTime(this.timeSilver);
        if (dConst.NADOSCALE) {
          Loader.drawAnimationScale(g, 37, 0, cx + dConst.CS_NUM_114, yy);

          game.imgFnt[fnt].drawStringScale(g, times, xx - dConst.CS_NUM_115, yy + dConst.CS_NUM_113, 24);
        }
        else {
          Loader.drawAnimation(g, 37, 0, cx + dConst.CS_NUM_114, yy);

          game.imgFnt[fnt].drawString(g, times, xx - dConst.CS_NUM_115, yy + dConst.CS_NUM_113, 24);
        }

      }

      if (dConst.NADOSCALE) {
        game.imgFnt[fnt].drawStringScale(g, money, xx - dConst.CS_NUM_240, yy + dConst.CS_NUM_113, 24);

        Loader.drawAnimationScale(g, 28, 0, xx, dConst.CS_NUM_113 + yy - yC);
      }
      else {
        game.imgFnt[fnt].drawString(g, money, xx - dConst.CS_NUM_240, yy + dConst.CS_NUM_113, 24);

        Loader.drawAnimation(g, 28, 0, xx, dConst.CS_NUM_113 + yy - yC);
      }

    }

    int xxOK = cx + (dConst.CS_NUM_105 - dConst.CS_NUM_95 >> 1);
    int yyOK = cy + dConst.CS_NUM_116;
    if (this.startOkRect == null) {
      this.startOkRect = new int[] { xxOK, yyOK, dConst.CS_NUM_95, dConst.CS_NUM_96 };
    }

    if (dConst.NADOSCALE) {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimationScale(g, 37, i, xxOK, yyOK);

      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T5"), cx + (dConst.CS_NUM_105 >> 1), yyOK + dConst.CS_NUM_205, 17);
    }
    else
    {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimation(g, 37, i, xxOK, yyOK);

      game.imgFnt[1].drawString(g, StringManager.getProperty("T5"), (dConst.CS_NUM_105 >> 1) + cx + dConst.CS_NUM_121, yyOK + dConst.CS_NUM_113 - yC, 17);
    }
  }

  /**
   * Sale panel of the car. It lists goods with stock in two columns (list[i][3] is 0 or 1) over
   * pages of five, shows the amount, and shows the car's load boxes with fill bars.
   */
  private void drawSale(Graphics g)
  {
    int[] t = Loader.drawBox(g, dConst.CS_NUM_122, dConst.CS_NUM_123, StringManager.getProperty("T49"), 35, 0, false);

    int cx = t[0]; int cy = t[1];

    int[][] button = ((car)this.obj[4]).button;
    int[][] list = ((car)this.obj[4]).list;

    int sizeA = 5;

    int[] column = new int[2];
    for (int i = 0; i < 13; i++) {
      if (list[i][1] != 0)
      {
        column[list[i][3]] += 1;
      }
    }
    int min = 0;

    // Column 0 spans two pages. With 7 items, page 0 shows 5 and page 1 shows 2. With topUP 1,
    // column 1 follows right after column 0.
    if (((car)this.obj[4]).page == 1) {
      min = 5;
      sizeA = column[0] - 5;
    }
    else if (column[0] < 5) {
      sizeA = column[0];
    }

    if (((car)this.obj[4]).topUP == 1) {
      sizeA = column[1];
      min = column[0];
    }

    if ((dConst.STAGE != 9) || (dConst.STAGE != 13) || (dConst.STAGE != 14)) {
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 46, 6, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
      else {
        Loader.drawAnimation(g, 46, 6, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
      }
    }
    if (dConst.NADOSCALE)
      Loader.drawAnimationScale(g, 46, ((car)this.obj[4]).topUP, cx + dConst.CS_NUM_225 - 1, cy + dConst.CS_NUM_226);
    else {
      Loader.drawAnimation(g, 46, ((car)this.obj[4]).topUP, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
    }
    if (dConst.STAGE != 10) {
      for (int i = 0; i < 5; i++) {
        int yy = dConst.CS_NUM_124 * i + cy + dConst.CS_NUM_128;

        if (dConst.NADOSCALE)
          Loader.drawAnimationScale(g, 37, 3, cx + dConst.CS_NUM_127, yy);
        else {
          Loader.drawAnimation(g, 37, 3, cx + dConst.CS_NUM_127, yy);
        }
      }
    }

    for (int i = 0; i < sizeA; i++) {
      int yy = dConst.CS_NUM_124 * i + cy + dConst.CS_NUM_128;
      drawItemSale(g, cx + dConst.CS_NUM_127, yy, list[(i + min)]);
    }

    if (((car)this.obj[4]).page == 1) {
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 46, 3, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
      else {
        Loader.drawAnimation(g, 46, 3, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
      }
    }
    if ((((car)this.obj[4]).page == 0) && (column[0] > 5) && (((car)this.obj[4]).topUP == 0)) {
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 46, 4, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
      else {
        Loader.drawAnimation(g, 46, 4, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
      }
    }
    if (dConst.NADOSCALE) {
      Loader.drawAnimationScale(g, 37, 7, button[10][0], button[10][1]);
      game.imgFnt[0].drawStringScale(g, StringManager.getProperty("T146"), button[10][0] + (button[10][2] >> 1), button[10][1] + 2, 17);

      int cor = 10;
      game.imgFnt[0].drawStringScale(g, StringManager.getProperty("T149"), button[12][0] + (button[12][2] >> 1), button[12][1] + cor, 17);

      game.imgFnt[0].drawStringScale(g, StringManager.getProperty("T150"), button[13][0] + (button[13][2] >> 1), button[13][1] + cor, 17);
    }
    else
    {
      Loader.drawAnimation(g, 37, 7, button[10][0], button[10][1]);
      game.imgFnt[0].drawString(g, StringManager.getProperty("T146"), button[10][0] + (button[10][2] >> 1), button[10][1] + 2, 17);

      int cor = 0;
      if (dConst.STAGE == 6)
        cor = 0;
      else {
        cor = 2;
      }
      game.imgFnt[0].drawString(g, StringManager.getProperty("T149"), button[12][0] + (button[12][2] >> 1), button[12][1] + cor, 17);

      game.imgFnt[0].drawString(g, StringManager.getProperty("T150"), button[13][0] + (button[13][2] >> 1), button[13][1] + cor, 17);
    }

    if (((car)this.obj[4]).amount > 0) {
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 46, 2, cx + dConst.CS_NUM_225 + 20, cy + dConst.CS_NUM_226);
        int i = game.touch_flash == 11 ? 1 : 0;
        i += 5;
        Loader.drawAnimationScale(g, 37, i, button[11][0], button[11][1]);

        game.imgFnt[0].drawStringScale(g, StringManager.getProperty("T5"), button[11][0] + (button[11][2] >> 1), button[11][1] + 2, 17);
      }
      else
      {
        Loader.drawAnimation(g, 46, 2, cx + dConst.CS_NUM_225, cy + dConst.CS_NUM_226);
        int i = game.touch_flash == 11 ? 1 : 0;
        i += 5;
        Loader.drawAnimation(g, 37, i, button[11][0], button[11][1]);

        game.imgFnt[0].drawString(g, StringManager.getProperty("T5"), button[11][0] + (button[11][2] >> 1), button[11][1] + 2, 17);
      }

    }

    if (dConst.NADOSCALE)
      game.imgFnt[0].drawStringScale(g, new Integer(((car)this.obj[4]).amount).toString(), cx + dConst.CS_NUM_137, cy + dConst.CS_NUM_138, 17);
    else {
      game.imgFnt[0].drawString(g, new Integer(((car)this.obj[4]).amount).toString(), cx + dConst.CS_NUM_137, cy + dConst.CS_NUM_138, 17);
    }
    // Car look comes from its render frame, and the box slots come from animation 38 for that car.
    // Scaled mode multiplies them by 1.5.
    int typeCar = this.obj[4].getInfoRender()[3] - 1;
    if (dConst.NADOSCALE)
      Loader.drawAnimationScale(g, 8, typeCar, cx + dConst.CS_NUM_125, cy + dConst.CS_NUM_126);
    else {
      Loader.drawAnimation(g, 8, typeCar, cx + dConst.CS_NUM_125, cy + dConst.CS_NUM_126);
    }
    int[][] pos = Loader.getPosFromAnimation(38, typeCar, 0, 0);
    if (dConst.NADOSCALE) {
      for (int i = 0; i < pos.length; i++) {
        pos[i][0] += (pos[i][0] >> 1);
        pos[i][1] += (pos[i][1] >> 1);
      }
    }

    int[][] box = ((car)this.obj[4]).box;
    int all = box.length;
    for (int i = 0; i < all; i++) {
      int xx = pos[i][0] + dConst.CS_NUM_129 + cx;
      int yy = pos[i][1] + dConst.CS_NUM_130 + cy;
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 10, 0, xx, yy);

        if (box[i][0] != -1) {
          Loader.drawAnimationScale(g, 11, box[i][0], xx, yy + dConst.CS_NUM_249);
        }

        drawProgressBoxScale(g, xx + dConst.CS_NUM_250, yy + dConst.CS_NUM_251, box[i][2]);
      }
      else
      {
        Loader.drawAnimation(g, 10, 0, xx, yy);

        if (box[i][0] != -1) {
          Loader.drawAnimation(g, 11, box[i][0], xx, yy + dConst.CS_NUM_249);
        }

        drawProgressBox(g, xx + dConst.CS_NUM_250, yy + dConst.CS_NUM_251, box[i][2]);
      }
    }
  }

  /**
   * One sale row: icon param[0], count param[1] with an X prefix, and param[2] as a number.
   */
  private void drawItemSale(Graphics g, int x, int y, int[] param)
  {
    if (dConst.NADOSCALE) {
      Loader.drawAnimationScale(g, 47, param[0], x + dConst.CS_NUM_131, y + 2);
      Loader.drawAnimationScale(g, 47, 13, x + dConst.CS_NUM_132, y + 2);
      Loader.drawAnimationScale(g, 37, 13, x, y);

      game.imgFnt[1].drawStringScale(g, "X" + new Integer(param[1]).toString(), x + dConst.CS_NUM_133, y + dConst.CS_NUM_136, 0);

      game.imgFnt[1].drawStringScale(g, new Integer(param[2]).toString(), x + dConst.CS_NUM_134, y + dConst.CS_NUM_136, 0);
    }
    else
    {
      Loader.drawAnimation(g, 47, param[0], x + dConst.CS_NUM_131, y + 2);
      Loader.drawAnimation(g, 47, 13, x + dConst.CS_NUM_132, y + 2);
      Loader.drawAnimation(g, 37, 13, x, y);

      game.imgFnt[1].drawString(g, "X" + new Integer(param[1]).toString(), x + dConst.CS_NUM_133, y + dConst.CS_NUM_136, 0);

      game.imgFnt[1].drawString(g, new Integer(param[2]).toString(), x + dConst.CS_NUM_134, y + dConst.CS_NUM_136, 0);
    }
  }

  /**
   * 13 counts: entries 0..9 are store stock per item, 10..12 live animals of types 0..2.
   */
  public int[] getListProduct()
  {
    int[] list = new int[13];
    int all = this.obj.length;
    for (int i = 0; i < all; i++)
    {
      if ((this.obj[i] != null) && ((this.obj[i] instanceof animal))) {
        int type = ((animal)this.obj[i]).type;
        if (type <= 2)
          list[(type + 10)] += 1;
      }
    }
    for (int i = 0; i < 10; i++) {
      list[i] = ((store)this.obj[0]).list[i];
    }

    return list;
  }

  /**
   * Removes up to n animals of the type, in slot order. Fewer are removed if fewer exist.
   */
  public void getAnimal(int type, int n) {
    int num = 0; int all = this.obj.length;
    for (int i = 0; i < all; i++) {
      if ((this.obj[i] != null) && 
        ((this.obj[i] instanceof animal)) && (type == ((animal)this.obj[i]).type)) {
        this.obj[i] = null;
        num++;
        if (num == n)
          return;
      }
    }
  }

  /**
   * Draws and ages each running effect. [1] counts frames down while unpaused and frees the slot
   * at 0. Moving kinds end early by setting [1] to 1.
   */
  public void drawAnim(Graphics g)
  {
    int all = this.anim.length;
    for (int i = 0; i < all; i++)
      if (this.anim[i] != null)
      {
        if (this.anim[i][0] == 0) {
          int temp;
          // Kind 0 is a number that rises toward layout point 9 as frames run out. By default the
          // offset is frames * 3, so 21 down to 3.
          if (dConst.STAGE == 3)
            temp = this.anim[i][1] * this.anim[i][2] - 10;
          else if (dConst.STAGE == 4)
            temp = this.anim[i][1] * 2 - 20;
          else {
            temp = this.anim[i][1] * this.anim[i][2];
          }
          game.imgFnt[0].drawString(g, new Integer(this.anim[i][3]).toString(), posArray[9][0], posArray[9][1] + temp, 0);

        }
        else if (this.anim[i][0] == 1) {
          int[] pos = Loader.getLinePos(this.anim[i][2], this.anim[i][3], this.anim[i][4], this.anim[i][5], 5, this.anim[i][1]);
          Loader.drawAnimation(g, 45, this.anim[i][6], pos[0], pos[1]);
        }
        else if (this.anim[i][0] == 2) {
          // Kind 2 draws a moving window of [8] icons along 10 steps from point 10 to the target.
          // The window starts before the line and slides through it over [8]+10 frames.
          int[] t = new int[this.anim[i][7]];
          for (int j = 0; j < this.anim[i][8]; j++) {
            int nn = this.anim[i][1] + j - this.anim[i][8];
            if ((nn >= 0) && (nn < this.anim[i][7]))
              t[nn] = 1;
          }
          for (int j = 0; j < this.anim[i][7]; j++) {
            if (t[j] == 1) {
              int[] pos = Loader.getLinePos(this.anim[i][2], this.anim[i][3], this.anim[i][4], this.anim[i][5], 10, j);
              Loader.drawAnimation(g, 45, this.anim[i][6], pos[0], pos[1]);
            }
          }
        }
        else if (this.anim[i][0] == 3) {
          Loader.drawAnimation(g, 13, 4 - this.anim[i][1], this.anim[i][2], this.anim[i][3]);
        }
        else if (this.anim[i][0] == 7) {
          if (dConst.NADOSCALE)
            Loader.drawAnimationScale(g, 2, 4 - this.anim[i][1] + 21, this.anim[i][2] + correctAnim2x, this.anim[i][3] + correctAnim2y);
          else
            Loader.drawAnimation(g, 2, 4 - this.anim[i][1] + 21, this.anim[i][2], this.anim[i][3]);
        }
        else if (this.anim[i][0] == 4) {
          // Running bears accelerate: the step grows by 5 each frame to the left and by 2 to the
          // right. They end once off-screen.
          if (!this.isPause) {
            this.anim[i][2] -= this.anim[i][4];
            this.anim[i][4] += 5;
          }
          int xx = this.anim[i][2] + this.area[0] - this.downAnimalPos[5][0];
          int yy = this.anim[i][3] + this.area[1] - this.downAnimalPos[5][1];
          if (dConst.NADOSCALE)
            Loader.drawAnimationScale(g, this.animalAnim[5], this.isFlash % 4 + 10, xx + this.animalAnimDXY[5][0], yy + this.animalAnimDXY[5][1]);
          else {
            Loader.drawAnimation(g, this.animalAnim[5], this.isFlash % 4 + 10, xx, yy);
          }
          if (xx < -50)
            this.anim[i][1] = 1;
        } else if (this.anim[i][0] == 5) {
          if (!this.isPause) {
            this.anim[i][2] += this.anim[i][4];
            this.anim[i][4] += 2;
          }
          int xx = this.anim[i][2] + this.area[0] - this.downAnimalPos[5][0];
          int yy = this.anim[i][3] + this.area[1] - this.downAnimalPos[5][1];
          if (dConst.NADOSCALE)
            Loader.drawAnimationScale(g, this.animalAnim[5], this.isFlash % 4 + 2, xx + this.animalAnimDXY[5][0], yy + this.animalAnimDXY[5][1]);
          else {
            Loader.drawAnimation(g, this.animalAnim[5], this.isFlash % 4 + 2, xx, yy);
          }
          if (xx > game.Width)
            this.anim[i][1] = 1;
        }
        else {
          int xx;
          int yy;
          if (this.anim[i][0] == 6) {
            // A caught animal rises with the step growing by 4 each frame. Its overlay frame
            // advances to 2. Near the top it leaves a burst and ends.
            this.anim[i][3] -= this.anim[i][4];
            this.anim[i][4] += 4;
            xx = this.anim[i][2] + this.area[0] - this.downAnimalPos[this.anim[i][5]][0];
            yy = this.anim[i][3] + this.area[1] - this.downAnimalPos[this.anim[i][5]][1];
            Loader.drawAnimation(g, this.animalAnim[this.anim[i][5]], 9, xx, yy);
            Loader.drawAnimation(g, 44, this.anim[i][6], xx + this.downEyelPos[this.anim[i][5]][0], yy + this.downEyelPos[this.anim[i][5]][1]);

            if (this.anim[i][6] < 2) {
              this.anim[i][6] += 1;
            }
            if (yy < 30) {
              addAnimation(new int[] { 7, xx + this.downEyelPos[this.anim[i][5]][0], 10 });
              this.anim[i][1] = 1;
            }

          }

        }

        // Only unpaused frames count down, so effects freeze with the game.
        if (!this.isPause) {
          this.anim[i][1]--;
          if (this.anim[i][1] == 0)
            this.anim[i] = null;
        }
      }
  }

  /**
   * Layout points from animation 7 adjusted for screen size. Point 9 anchors the rising numbers,
   * point 10 the store end of fly lines, point 11 the car, point 13 the goal touch box.
   */
  public static int[][] posArray = (int[][])null;

  /**
   * Pause from outside, for example when the app is interrupted. The menu opens only if no other
   * panel or dialog is up. Sound is stopped between short sleeps, and lessons and the pay dialog
   * are closed.
   */
  public void setPause()
  {
    if ((this.isEndGame == -1) && (!this.isInfoStart) && (!this.isDrawSale) && (!this.isInfoTarget) && (!game.myDialGame)) {
      this.isMenuGame = true;
      game.nadoSound = false;
    }
    if (game.soundManager != null) {
     game.Sleep(50L);
      game.soundManager.stop();
     game.Sleep(50L);
    }

    game.isPay = -1;
    this.isLesson = -1;
    this.strN = -1;
    this.lessonOkRect = ((int[])null);
    pause(true);
  }

  /**
   * Starts an effect in the first free of 30 slots; when all are busy the request is dropped.
   * Frame counts: kind 0 gets 7, 1 gets 5, 2 gets count+10, 3 and 7 get 4, and 4 to 6 get 1000
   * because their position ends them.
   */
  public void addAnimation(int[] param) {
    int all = this.anim.length;
    for (int i = 0; i < all; i++) {
      if (this.anim[i] != null)
        continue;
      if (param[0] == 0) {
        // A kind 0 number with value 0 is not shown.
        if (param[1] == 0) break;
        this.anim[i] = new int[4];
        this.anim[i][0] = param[0];
        this.anim[i][1] = 7;
        this.anim[i][2] = 3;
        this.anim[i][3] = param[1];
      } else if (param[0] == 1) {
        this.anim[i] = new int[7];
        this.anim[i][0] = param[0];
        this.anim[i][1] = 5;
        this.anim[i][2] = param[2];
        this.anim[i][3] = param[3];
        this.anim[i][4] = posArray[10][0];
        this.anim[i][5] = posArray[10][1];
        this.anim[i][6] = param[1];
      } else if (param[0] == 2) {
        this.anim[i] = new int[9];
        this.anim[i][0] = param[0];
        this.anim[i][1] = (param[1] + 10);
        this.anim[i][2] = posArray[10][0];
        this.anim[i][3] = posArray[10][1];
        this.anim[i][4] = param[3];
        this.anim[i][5] = param[4];
        this.anim[i][6] = param[2];
        this.anim[i][7] = 10;
        this.anim[i][8] = param[1];
      } else if (param[0] == 3) {
        this.anim[i] = new int[4];
        this.anim[i][0] = param[0];
        this.anim[i][1] = 4;
        this.anim[i][2] = param[1];
        this.anim[i][3] = param[2];
      } else if (param[0] == 7) {
        SoundManager.vibrate(game.TIME_VIBRATE);

        this.anim[i] = new int[4];
        this.anim[i][0] = param[0];
        this.anim[i][1] = 4;
        this.anim[i][2] = param[1];
        this.anim[i][3] = param[2];
      } else if ((param[0] == 4) || (param[0] == 5)) {
        this.anim[i] = new int[5];
        this.anim[i][0] = param[0];
        this.anim[i][1] = 1000;
        this.anim[i][2] = param[1];
        this.anim[i][3] = param[2];
        this.anim[i][4] = param[3];
      } else if (param[0] == 6) {
        SoundManager.vibrate(game.TIME_VIBRATE);

        this.anim[i] = new int[7];
        this.anim[i][0] = param[0];
        this.anim[i][1] = 1000;
        this.anim[i][2] = param[2];
        this.anim[i][3] = param[3];
        this.anim[i][4] = param[1];
        this.anim[i][5] = param[4];
        this.anim[i][6] = 0;
      }
      break;
    }
  }

  /**
   * Resuming resets oldTime, so the next tick does not count the paused span. Pausing resets the
   * blink counter.
   */
  public void pause(boolean isPause)
  {
    if (!isPause) {
      this.oldTime = System.currentTimeMillis();
    }
    else {
      this.isFlash = 0;
    }
    this.isPause = isPause;
  }

  /**
   * Serialises the level in the exact order the byte constructor reads it. Counts are written as
   * single bytes, and only non-null effects and objects are written, each object as its own
   * getInfo record.
   */
  public byte[] getGameData()
  {
    DataBuffer db = new DataBuffer(6494);
    db.write((byte)this.level);
    db.write((byte)this.minSort);
    db.write((byte)this.levelCage);

    db.write(this.money);

    db.write(this.timeGold);

    db.write(this.timeSilver);
    db.write((byte)this.isEndGame);
    db.write(this.isDrawSale);
    db.write(this.isGetBear);
    db.write(this.isGetProduct);
    db.write(this.isTip);
    db.write(this.isBuyBear);
    db.write(this.isAnimalDeath);

    db.write((byte)this.target.length);
    for (int i = 0; i < this.target.length; i++) {
      db.write(this.target[i]);
    }

    db.write(this.currentTime);
    db.write(this.oldTime);
    db.write((byte)this.bearTime.length);
    for (int i = 0; i < this.bearTime.length; i++) {
      db.write(this.bearTime[i]);
    }
    db.write(this.moneyPlus);
    db.write(this.statGame);
    db.write(this.area);
    db.write(this.animFinal);

    db.write((byte)posArray.length);
    for (int i = 0; i < posArray.length; i++) {
      db.write(posArray[i]);
    }
    int n = 0;
    for (int i = 0; i < this.anim.length; i++) {
      if (this.anim[i] != null) {
        n++;
      }
    }
    db.write((byte)n);
    for (int i = 0; i < this.anim.length; i++) {
      if (this.anim[i] != null) {
        db.write(this.anim[i]);
      }
    }
    db.write(this.placeHouse);

    n = 0;
    for (int i = 0; i < this.obj.length; i++) {
      if (this.obj[i] != null) {
        n++;
      }
    }
    db.write((byte)n);
    for (int i = 0; i < this.obj.length; i++) {
      if (this.obj[i] != null) {
        db.write(this.obj[i].getInfo());
      }
    }

    return db.getData();
  }

  /**
   * Checks awards. In game it only checks the seven-bears award. After the level it checks
   * per-level and lifetime conditions. Each award is skipped when already owned or pending through
   * isTestAward.
   */
  public void testAward(boolean isInnerGame)
  {
    if (isInnerGame) {
      if ((game.awardGame[11] == 0) && (!this.p.isTestAward(11))) {
        int nBear = 0;
        int all = this.obj.length;
        for (int i = 0; i < all; i++) {
          if ((this.obj[i] != null) && ((this.obj[i] instanceof animalExt)) && 
            (((animalExt)this.obj[i]).type == 5) && (((animalExt)this.obj[i]).z == 0)) {
            nBear++;
          }
        }
        if (nBear >= 7) {
          this.p.addAward(11);
        }
      }
    }
    else {
      int i;
      if ((game.awardGame[14] == 0) && (!this.p.isTestAward(14)) && 
        (this.isEndGame >= 0)) {
        // Counts this level once toward the lifetime total of statistic 4, using isAnimalDeath as
        // the marker so repeated calls do not add again.
        if (!this.isAnimalDeath) {
          game.fullStatistic[4] += 1;
          this.isAnimalDeath = true;
        }

        if (game.fullStatistic[4] >= 10) {
          this.p.addAward(14);
        }
      }

      if ((game.awardGame[0] == 0) && (!this.p.isTestAward(0)) && 
        (this.isEndGame >= 0) && (!this.isGetProduct)) {
        this.p.addAward(0);
      }

      if ((game.awardGame[8] == 0) && 
        (!this.p.isTestAward(8))) {
        if ((this.isEndGame >= 0) && (!this.isTip)) {
          game.fullStatistic[8] += 1;
        }

        if (game.fullStatistic[8] >= 3) {
          this.p.addAward(8);
        }
      }

      // Same once-per-level counting for statistic 3, marked through isBuyBear and only on levels
      // above 0.
      if ((game.awardGame[9] == 0) && (!this.p.isTestAward(9)) && 
        (this.level > 0) && (this.isEndGame >= 0) && (!this.isBuyBear)) {
        game.fullStatistic[3] += 1;
        this.isBuyBear = true;

        if (game.fullStatistic[3] >= 3) {
          this.p.addAward(9);
        }
      }

      if ((game.awardGame[1] == 0) && 
        (!this.p.isTestAward(1)) && 
        (this.currentTime >= 2400000L)) {
        this.p.addAward(1);
      }

      if ((game.awardGame[2] == 0) && (!this.p.isTestAward(2))) {
        boolean isAll = true;
        // 16 * 3 = 48 level states. Award 2 needs all of them non-zero, award 6 needs all of them
        // 3.
        int all = 16 * 3;
        for (i = 0; i < all; i++)
          if (game.levelState[i] == 0) {
            isAll = false;
            break;
          }
        if (isAll)
          this.p.addAward(2);
      }
      if ((game.awardGame[6] == 0) && (!this.p.isTestAward(6))) {
        boolean isAllGold = true;
        int all = 16 * 3;
        for (i = 0; i < all; i++)
          if (game.levelState[i] != 3) {
            isAllGold = false;
            break;
          }
        if (isAllGold)
          this.p.addAward(6);
      }
      if ((game.awardGame[7] == 0) && (!this.p.isTestAward(7)))
      {
        if (game.bankGame >= 1000000)
          this.p.addAward(7);
      }
      if ((game.awardGame[15] == 0) && (!this.p.isTestAward(15))) {
        boolean isFullHouse = true;
        for (i = 0; i < game.shopInfo.length; i++) {
          if (game.shopInfo[i][0] != game.shopInfo[i][1]) {
            isFullHouse = false;
            break;
          }
        }
        if (isFullHouse) {
          this.p.addAward(15);
        }
      }

      if ((game.awardGame[4] == 0) && (!this.p.isTestAward(4)) && 
        (game.fullStatistic[1] >= 100)) {
        this.p.addAward(4);
      }

      if ((game.awardGame[10] == 0) && (!this.p.isTestAward(10)) && 
        (game.fullStatistic[2] >= 100)) {
        this.p.addAward(10);
      }

      if ((game.awardGame[5] == 0) && (!this.p.isTestAward(5)) && 
        (!this.isGetBear) && (this.isEndGame >= 0) && (this.level > 0)) {
        this.p.addAward(5);
      }

      if ((game.awardGame[13] == 0) && (!this.p.isTestAward(13)) && 
        (game.fullStatistic[0] >= 500)) {
        this.p.addAward(13);
      }

      if ((game.awardGame[16] == 0) && (!this.p.isTestAward(16)) && 
        (this.isEndGame >= 0) && (game.chooseVIP[3] == 1)) {
        this.p.addAward(16);
      }

      if ((game.awardGame[17] == 0) && (!this.p.isTestAward(17)) && 
        (this.isEndGame >= 0) && (game.chooseVIP[1] == 1)) {
        this.p.addAward(17);
      }

      if ((game.awardGame[3] == 0) && (!this.p.isTestAward(3))) {
        boolean isAll = true;
        int all;
        // The collector award needs every other award owned or pending: all of them for VIP,
        // otherwise the first 16.
        if (game.isVIP)
          all = game.awardGame.length;
        else {
          all = 16;
        }
        for (i = 0; i < all; i++)
          if ((game.awardGame[i] == 0) && (i != 3) && (!this.p.isTestAward(i))) {
            isAll = false;
            break;
          }
        if (isAll)
          this.p.addAward(3);
      }
    }
  }

  /**
   * Confirmation dialog for buying the upgrade in slot id. inf[7] names the parent object drawn as
   * a preview, and the price comes from inf[4]. The Yes and No boxes are rebuilt every frame.
   */
  private void drawIsPay(Graphics g, int id)
  {
    int cx = game.Width - dConst.CS_NUM_265 >> 1;
    int cy = game.Height - dConst.CS_NUM_266 >> 1;
    game.isSmallCaption = true;
    Loader.drawBox(g, dConst.CS_NUM_265, dConst.CS_NUM_266, StringManager.getProperty("T118"), 35, 0, false);
    game.isSmallCaption = false;
    int[] inf = this.obj[id].getInfoRender();

    Loader.drawAnimation(g, 46, 5, cx + dConst.CS_NUM_269, cy + dConst.CS_NUM_270);

    int[] infHouse = this.obj[inf[7]].getInfoRender();
    if (infHouse[0] == 0) {
      int houseType = infHouse[3];
      int houseLevel = infHouse[6];
      Loader.drawAnimation(g, 1, ((dConst.STAGE >= 12) && (dConst.STAGE != 13) ? 6 : 4) * houseLevel + houseType + 1, cx + dConst.CS_NUM_271, cy + dConst.CS_NUM_272);
    }

    if (infHouse[0] == 5) {
      int houseCadr = infHouse[5];
      Loader.drawAnimation(g, 5, ((dConst.STAGE >= 12) && (dConst.STAGE != 13) ? 6 : 4) * houseCadr, cx + dConst.CS_NUM_279, cy + dConst.CS_NUM_280);
    }

    if (infHouse[0] == 3) {
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 6, infHouse[3], cx + dConst.CS_NUM_277 + correctAnim6x, cy + dConst.CS_NUM_278 + correctAnim6y);
      else {
        Loader.drawAnimation(g, 6, infHouse[3], cx + dConst.CS_NUM_277, cy + dConst.CS_NUM_278);
      }
    }

    if (infHouse[0] == 6) {
      if (dConst.NADOSCALE)
        Loader.drawAnimationScale(g, 8, infHouse[3], cx + dConst.CS_NUM_275 + correctAnim8x, cy + dConst.CS_NUM_276 + correctAnim8y);
      else {
        Loader.drawAnimation(g, 8, infHouse[3], cx + dConst.CS_NUM_275, cy + dConst.CS_NUM_276);
      }
    }
    drawMoney(g, inf[4], inf[3], cx + dConst.CS_NUM_273, cy + dConst.CS_NUM_274, dConst.CS_NUM_261);

    this.mapYesRect = new int[] { 
      cx + dConst.CS_NUM_267, cy + dConst.CS_NUM_266 - dConst.CS_NUM_94, dConst.CS_NUM_95, dConst.CS_NUM_96 };

    this.mapNoRect = new int[] { 
      cx + dConst.CS_NUM_268, cy + dConst.CS_NUM_266 - dConst.CS_NUM_94, dConst.CS_NUM_95, dConst.CS_NUM_96 };

    if (dConst.NADOSCALE) {
      int i = game.touch_flash == 200 ? 1 : 0;

      i += 5;
      Loader.drawAnimationScale(g, 37, i, this.mapNoRect[0], this.mapNoRect[1]);

      i = game.touch_flash == 201 ? 1 : 0;

      i += 5;
      Loader.drawAnimationScale(g, 37, i, this.mapYesRect[0], this.mapYesRect[1]);

      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T114"), this.mapNoRect[0] + dConst.CS_NUM_282, this.mapNoRect[1] + dConst.CS_NUM_165, 17);

      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T115"), this.mapYesRect[0] + dConst.CS_NUM_282, this.mapYesRect[1] + dConst.CS_NUM_165, 17);
    }
    else
    {
      int i = game.touch_flash == 200 ? 1 : 0;

      i += 5;
      Loader.drawAnimation(g, 37, i, this.mapNoRect[0], this.mapNoRect[1]);

      i = game.touch_flash == 201 ? 1 : 0;

      i += 5;
      Loader.drawAnimation(g, 37, i, this.mapYesRect[0], this.mapYesRect[1]);

      game.imgFnt[1].drawString(g, StringManager.getProperty("T114"), this.mapNoRect[0] + dConst.CS_NUM_282, this.mapNoRect[1] + dConst.CS_NUM_165, 17);

      game.imgFnt[1].drawString(g, StringManager.getProperty("T115"), this.mapYesRect[0] + dConst.CS_NUM_282, this.mapYesRect[1] + dConst.CS_NUM_165, 17);
    }
  }

  /**
   * Lesson bubble: a text box sized to the text with an OK button and a pointer that bounces
   * toward what the lesson talks about. For most lessons the pointer follows a live object found
   * by the search methods; the rest use fixed points in lessonPos.
   */
  public void drawLessons(Graphics g, int num, boolean isType)
  {
    int pp = 0;
    if (dConst.STAGE == 10) {
      pp = -2;
    }
    if (this.strN == -1)
    {
      // off-screen pass only counts the lines of the lesson text
      this.strN = Loader.drawBlockText(g, StringManager.getProperty("T" + (82 + num)), 1, 10000, 1000, 17, dConst.CS_NUM_201old, pp);
    }
    int dx = dConst.CS_NUM_198;
    int temp = dConst.CS_NUM_199;
    if ((StringManager.getProperty("ILANG", 0) >= 9) && 
      (temp < game.imgFnt[0].getHeight() + 2))
      temp = game.imgFnt[0].getHeight() + 2;
    // Height is the line count times the line step plus padding, but never below CS_NUM_283.
    int dy = this.strN * temp + dConst.CS_NUM_200;
    if (dy < dConst.CS_NUM_283)
      dy = dConst.CS_NUM_283;
    int xx = game.lessonPos[num][0]; int yy = game.lessonPos[num][1];

    // Animal lessons point 10 right and 24 above the animal in screen space. The search methods
    // return grass-relative positions, so area is added.
    if (num == 1) {
      int[] p = searchAnimal(0);
      xx = p[0] + this.area[0] + 10; yy = p[1] + this.area[1] - 24;
    } else if ((num >= 20) && (num <= 22)) {
      int[] p = searchAnimal(num - 20);
      xx = p[0] + this.area[0] + 10; yy = p[1] + this.area[1] - 24;
    } else if (num == 3) {
      int[] p = searchProduct(6);
      xx = p[0] + 20; yy = p[1] + 17;
    }
    else if ((num == 11) || (num == 12) || (num == 13)) {
      int[] p = searchAnimalExt(5);
      xx = p[0] + this.area[0] + 10; yy = p[1] + this.area[1] - 25;
    } else {
      if ((num == 23) || (num == 24)) {
        int[] p = searchAnimalExt(num - 23 + 3);
        xx = p[0] + this.area[0] + 10; yy = p[1] + this.area[1] - 25;
      }
      else if (num == 17) {
        int[] p = searchHouse(0);
        xx = p[0] + 40; yy = p[1] + 40;
        if ((dConst.STAGE >= 12)&& (dConst.STAGE != 13)) {
          xx += 40; yy += 40;
        }
      }
      else if ((num >= 25) && (num <= 30)) {
        int[] p = searchHouse(num - 25);
        xx = p[0] + 40; yy = p[1] + 40;
        if ((dConst.STAGE >= 12)&& (dConst.STAGE != 13)) {
          xx += 40; yy += 40;
        }
        if (dConst.STAGE == 6) {
          xx -= 20; yy -= 20;
        }
      }
      else if (num == 18) {
        int[] p = searchUpgrade();
        xx = p[0]; yy = p[1] + 10;

        if (dConst.STAGE == 9) {
          if (p[2] == 1) {
            if (p[0] < ScreenCanvas.Width >> 1)
              xx += 30;
            else
              xx += 10;
          }
          else
            xx += 20;
        }
        else if (dConst.STAGE == 6) {
          if (p[2] == 1) {
            if (p[0] < ScreenCanvas.Width >> 1)
              xx += 20;
            else
              xx += 10;
          }
          else
            xx += 20;
        }
        else if (dConst.STAGE == 10) {
          if (p[2] == 1) {
            if (p[0] < ScreenCanvas.Width >> 1)
              xx += 20;
            else
              xx += 10;
          }
          else
            xx += 20;
        }
        else {
          yy += 10; xx += 20;
        }
      }
    }
    // getQuadrant returns the box corner in [0] and [1], the pointer frame in [2] and the pointer
    // tip in [3] and [4]. The box is then clamped inside the screen with a 5-pixel margin.
    int[] pos = this.p.getQuadrant(xx, yy, dx, dy);
    xx = pos[3]; yy = pos[4];
    if (pos[0] < 0)
      pos[0] = 0;
    if (pos[1] < 0)
      pos[1] = 0;
    if (pos[0] + dx > game.Width)
      pos[0] = (game.Width - 5 - dx);
    if (pos[1] + dy > game.Height)
      pos[1] = (game.Height - 5 - dy);

    if ((!dConst.HD) && (isType)) {
      g.setClip(0, 0, game.Width, game.Height);
      g.setColor(18848);
      g.fillRect(pos[0] + dConst.CS_NUM_236, pos[1] + dConst.CS_NUM_236, dConst.CS_NUM_198 - (dConst.CS_NUM_236 << 1), dy - (dConst.CS_NUM_236 << 1));
    }

    // HD path scales the box and widens it when the horizontal scale exceeds 1 so the text still
    // fits.
    if ((dConst.HD) && (GetResource.EtoRap())) {
      GetResource.toRap();

      int[] retRap = { pos[0], pos[1] };
      int dxNew = dx;
      if (AppCtrl.scaleX > 1.0F) {
        int ishDx = dx;
        int realDx = (int)(ishDx * AppCtrl.scaleX);
        // widen the box in whole tiles until it covers the scaled width
        for (dxNew += dConst.CS_NUM_230; dxNew < realDx; dxNew += dConst.CS_NUM_230);
        retRap[0] -= (dxNew - ishDx >> 1);
      }
      int[] ret_ = GetResource.ScaleRect(retRap, dxNew, dy);
      Loader.drawBoxFree(g, dxNew, dy, null, 35, 1, ret_, false);
      GetResource.fromRap();
    } else {
      Loader.drawBoxFree(g, dx, dy, null, 35, 1, pos, false);
    }
    if (dConst.NADOSCALE)
      Loader.drawBlockTextScale(g, StringManager.getProperty("T" + (82 + num)), 1, (dx >> 1) + pos[0], dConst.CS_NUM_285 + pos[1], 17, dConst.CS_NUM_201, pp);
    else {
      Loader.drawBlockText(g, StringManager.getProperty("T" + (82 + num)), 1, (dx >> 1) + pos[0], dConst.CS_NUM_285 + pos[1], 17, dConst.CS_NUM_201, pp);
    }

    int xxOK = pos[0] + (dConst.CS_NUM_198 - dConst.CS_NUM_95 >> 1);
    int yyOK = pos[1] + dy - dConst.CS_NUM_204;
    this.lessonOkRect = new int[] { xxOK, yyOK, dConst.CS_NUM_95, dConst.CS_NUM_96 };

    if (dConst.NADOSCALE) {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimationScale(g, 37, i, xxOK, yyOK);

      game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T5"), pos[0] + (dConst.CS_NUM_198 >> 1), yyOK + dConst.CS_NUM_205, 17);

      int[] amp = game.ampltude(this.isFlash2, pos[2]);
      Loader.drawAnimationScale(g, 41, pos[2], amp[0] + xx, amp[1] + yy);
    }
    else
    {
      int i = game.touch_flash == -1 ? 0 : 1;

      i += 5;
      Loader.drawAnimation(g, 37, i, xxOK, yyOK);

      game.imgFnt[1].drawString(g, StringManager.getProperty("T5"), pos[0] + (dConst.CS_NUM_198 >> 1), yyOK + dConst.CS_NUM_205, 17);

      int[] amp = game.ampltude(this.isFlash2, pos[2]);
      Loader.drawAnimation(g, 41, pos[2], amp[0] + xx, amp[1] + yy);
    }
  }

  /**
   * Shows a lesson: pauses, marks it seen for the whole game, and starts the gap timer for the
   * next lesson.
   */
  public void setLesson(int num) {
    this.isLesson = num;
    pause(true);
    game.lessons[num] = 1;
    this.timeLesson = this.currentTime;
  }

  /**
   * Picks at most one new lesson per call, and only while no panel, dialog or lesson is up and the
   * level is running. The early lessons form a chain where each needs the previous one seen and a
   * 3-second gap.
   */
  public void testLesson() {
    if ((this.isLesson == -1) && 
      (!this.isInfoStart) && 
      (!game.myDialGame) && 
      (game.isPay == -1) && 
      (!this.isMenuGame) && 
      (this.isEndGame == -1)) {
      int time = (int)(this.currentTime - this.timeLesson);

      // The very first lesson needs 3 seconds of level time, not a gap since the last lesson.
      if ((game.lessons[0] == 0) && (this.currentTime > 3000L)) {
        setLesson(0);
      }
      else if ((game.lessons[20] == 0) && (time > 3000) && (searchAnimal(0) != null)) {
        setLesson(20);
      }
      else if ((game.lessons[1] == 0) && (game.lessons[0] == 1) && (time > 3000) && (searchAnimal(0) != null)) {
        setLesson(1);
      }
      else if ((game.lessons[2] == 0) && (game.lessons[1] == 1) && (time > 3000)) {
        setLesson(2);
      }
      else if ((game.lessons[3] == 0) && (game.lessons[2] == 1) && (time > 3000)) {
        int[] info = searchProduct(6);
        if ((info != null) && (info[2] == 6)) {
          setLesson(3);
        }
      }
      else if ((game.lessons[4] == 0) && (game.lessons[3] == 1) && (time > 3000)) {
        setLesson(4);
      }
      else if ((game.lessons[5] == 0) && (game.lessons[4] == 1) && (((well)this.obj[2]).timeWorked == 0) && (time > 3000)) {
        setLesson(5);
      }
      else if ((game.lessons[7] == 0) && (time > 5000) && (this.level == 1) && (!((car)this.obj[4]).isWorked)) {
        setLesson(7);
      }
      else if ((game.lessons[8] == 0) && (time > 5000) && (this.level == 1) && (((store)this.obj[0]).current > 0) && (this.anim[0] == null)) {
        setLesson(8);
      }
      else if ((game.lessons[9] == 0) && (game.lessons[8] == 1) && (((store)this.obj[0]).current > 0) && (this.isDrawSale)) {
        setLesson(9);
      }
      else if ((game.lessons[10] == 0) && (game.lessons[9] == 1) && (this.isDrawSale) && (this.isLesson == -1)) {
        setLesson(10);
      }
      else if ((game.lessons[11] == 0) && (searchAnimalExt(5) != null)) {
        setLesson(11);
      }
      else if ((game.lessons[12] == 0) && (game.lessons[11] == 1) && (this.isLesson == -1) && (searchAnimalExt(5) != null)) {
        setLesson(12);
      }
      else if ((game.lessons[13] == 0) && (this.isLesson == -1) && (searchAnimalExt(5) != null))
      {
        int[] p = searchAnimalExt(5);
        if (p[2] != 0)
          setLesson(13);
      }
      else {
        // These later lessons each return once set. The house level lessons 25 to 30 only fire
        // when that house already has a level above 0.
        if ((game.lessons[17] == 0) && (this.money >= 200) && (searchHouse(0) != null)) {
          setLesson(17); return;
        }if ((game.lessons[18] == 0) && (time > 3000) && (searchUpgrade() != null)) {
          setLesson(18); return;
        }if ((game.lessons[19] == 0) && (!((store)this.obj[0]).isAdd)) {
          setLesson(19); return;
        }if ((game.lessons[21] == 0) && (time > 5000) && (searchAnimal(1) != null)) {
          setLesson(21); return;
        }if ((game.lessons[22] == 0) && (time > 5000) && (searchAnimal(2) != null)) {
          setLesson(22); return;
        }if ((game.lessons[23] == 0) && (time > 5000) && (searchAnimalExt(3) != null)) {
          setLesson(23); return;
        }if ((game.lessons[24] == 0) && (time > 5000) && (searchAnimalExt(4) != null)) {
          setLesson(24); return;
        }if ((game.lessons[25] == 0) && (time > 5000) && (searchHouse(0) != null)) {
          int[] info = searchHouse(0);
          if (info[2] > 0)
            setLesson(25);
        }
        else if ((game.lessons[26] == 0) && (time > 5000) && (searchHouse(1) != null)) {
          int[] info = searchHouse(1);
          if (info[2] > 0)
            setLesson(26);
        }
        else if ((game.lessons[27] == 0) && (time > 5000) && (searchHouse(2) != null)) {
          int[] info = searchHouse(2);
          if (info[2] > 0)
            setLesson(27);
        }
        else if ((game.lessons[28] == 0) && (time > 5000) && (searchHouse(3) != null)) {
          int[] info = searchHouse(3);
          if (info[2] > 0)
            setLesson(28);
        }
        else if ((game.lessons[29] == 0) && (time > 5000) && (searchHouse(4) != null)) {
          int[] info = searchHouse(4);
          if (info[2] > 0)
            setLesson(29);
        }
        else if ((game.lessons[30] == 0) && (time > 5000) && (searchHouse(5) != null)) {
          int[] info = searchHouse(5);
          if (info[2] > 0)
            setLesson(30);
        }
        else if ((game.lessons[31] == 0) && (((well)this.obj[2]).level == 5) && (((well)this.obj[2]).down == 0))
          setLesson(31);
      }
    }
  }
  /**
   * Shows tip pointer type for 30 frames and records that a tip was used this level. The sound
   * plays only when the pointer was not already showing.
   */
  public void addTip(int type) {
    this.isTip = true;
    if (this.tip[type] == 0) {
      addSound(6);
      this.tip[type] = 30;
    }
  }

  private void drawTip(Graphics g) {
    for (int i = 0; i < this.tip.length; i++)
      if (this.tip[i] > 0) {
        // Pointers jitter by one pixel with isFlash, mirrored in x for the second. Their first and
        // last frames use the alternate sprite, index +2.
        int stepX = this.isFlash % 2; int stepY = stepX;
        if (i == 1)
          stepX = -stepX;
        int vis = i;
        if ((this.tip[i] < 2) || (this.tip[i] > 29)) {
          vis += 2;
        }
        if (dConst.NADOSCALE) {
          if (i == 0) {
            stepX -= 30; stepY -= 30;
          } else {
            stepY -= 30;
          }Loader.drawAnimationScale(g, 43, vis, game.lessonPos[(32 + i)][0] + stepX, game.lessonPos[(32 + i)][1] + stepY);
        }
        else {
          Loader.drawAnimation(g, 43, vis, game.lessonPos[(32 + i)][0] + stepX, game.lessonPos[(32 + i)][1] + stepY);
        }

        this.tip[i]--;
      }
  }

  public static void addSound(int type)
  {
    GetResource.addSound(type);
  }

  /**
   * Hit test for panel buttons. type 0 returns the menu button index, types 1 to 3 return 0 for
   * the start, end or lesson OK, types 5 to 7 return 201 for Yes and 200 for No. Type 4, or an
   * open goal list, tests its OK. A miss returns -1.
   */
  public int clickMenu(int x, int y, int type)
  {
    return clickMenu(x, y, type, false);
  }
  public int clickMenu(int x, int y, int type, boolean needSound) {
    int i = 0;
    if (type == 0) {
      for (i = 0; i < this.menuGameRect.length; i++)
        if (testClick(x, y, this.menuGameRect[i])) {
          if (needSound) {
            SoundManager.vibrate(game.TIME_VIBRATE);
          }
          return i;
        }
    }
    else if ((type == 1) && (this.startOkRect != null)) {
      if (testClick(x, y, this.startOkRect)) {
        return i;
      }
    }
    else if ((type == 2) && (this.startOkRect != null)) {
      if (testClick(x, y, this.startOkRect)) {
        return i;
      }
    }
    else if ((type == 3) && (this.lessonOkRect != null)) {
      if (testClick(x, y, this.lessonOkRect)) {
        if (needSound) {
          SoundManager.vibrate(game.TIME_VIBRATE);
        }
        return i;
      }
    }
    else if ((type != 4) && ((!this.isInfoTarget) || (this.targetCloseRect == null))) {
      if (type == 5) {
        if (testClick(x, y, this.mapYesRect)) {
          if (needSound) {
            addSound(3);
          }
          return 201;
        }
        if (testClick(x, y, this.mapNoRect))
          return 200;
      }
      else if (type == 6) {
        if (testClick(x, y, this.mapYesRect)) {
          return 201;
        }
        if (testClick(x, y, this.mapNoRect))
          return 200;
      }
      else if ((type == 7) && 
        (testClick(x, y, this.mapYesRect)))
        return 201;
    } else {
      if (testClick(x, y, this.targetCloseRect)) {
        return i;
      }
    }
    return -1;
  }

  public boolean testClick(int downX, int downY, int[] rect)
  {
    return Loader.collisionRect(downX, downY, rect);
  }

  /**
   * Routes a playfield tap, in priority order: an open sale panel takes it, then the goal box,
   * then the menu box, then cheat zones, then objects from the highest slot down. An upgrade hit
   * ends the scan; a bear hit or a stored product turns off watering.
   */
  public void click(int x, int y) {
    this.isWatering = true;
    this.clickX = x;
    this.clickY = y;

    if (this.isDrawSale) {
      ((car)this.obj[4]).testClick(x, y);
      return;
    }

    if (testClick(x, y, this.targetOpenRect)) {
      this.isInfoTarget = true;
      pause(true);
      return;
    }

    if ((this.isEndGame == -1) && (testClick(x, y, this.menuRect))) {
      this.isMenuGame = true;
      game.soundStop();
      game.nadoSound = false;
      pause(true);

      return;
    }

    // cheat zones: bottom-left corner finishes the level, left edge adds money
    if (StringManager.isCheat) {
      int ddd = dConst.CS_NUM_256 << 1;
      if (testClick(x, y, new int[] { 0, game.Height - ddd, ddd, ddd })) {
        this.isInfoStart = (this.isInfoTarget = this.isDrawSale = this.isMenuGame = false);

        this.strN = (this.isLesson = -1);
        game.isPay = -1;
        this.isEndGame = 10;
        return;
      }
      if (testClick(x, y, new int[] { 0, game.Height >> 1, dConst.CS_NUM_256, dConst.CS_NUM_256 })) {
        this.money += 20000;
        return;
      }

    }

    this.isGetProductNow = false;
    int all = this.obj.length - 1;
    for (int i = all; i >= 0; i--) {
      if ((this.obj[i] != null) && (this.obj[i].testClick(x, y)))
      {
        if ((this.obj[i] instanceof upgrade)){
          break;
        }if (((this.obj[i] instanceof animalExt)) && (((animalExt)this.obj[i]).type == 5)) {
          this.isWatering = false;
        } else {
          // Products that do not go to the store, and other objects, leave the scan going, so a
          // lower object under the tap can still take it.
          if ((!(this.obj[i] instanceof product)) || 
            (!((product)this.obj[i]).toStore)) continue;
          toStoreProd(i);
          this.isGetProduct = true;
          this.isGetProductNow = true;
          this.isWatering = false;
        }
      }
    }
  }

  /**
   * One frame of logic. The first call measures sprite sizes for the scaled offsets. Then the end
   * countdown runs, bears are checked against animals, time advances by the wall-clock delta,
   * bears spawn, objects move, deleted objects are cleared, and goals and lessons are updated.
   */
  public void process()
  {
    if (correctAnim6x == -1) {
      int[] razmerBox = Loader.getSizeFromFullAnimation(6);
      // Offsets are a quarter of the width and half of the height, negated.
      correctAnim6x = -(razmerBox[0] >> 2);
      correctAnim6y = -(razmerBox[1] >> 1);

      razmerBox = Loader.getSizeFromFullAnimation(8);
      correctAnim8y = -(razmerBox[1] >> 1);

      razmerBox = Loader.getSizeFromFullAnimation(5);
      correctAnim5x = -(razmerBox[0] >> 1);
      correctAnim5y = -(razmerBox[1] >> 1);

      razmerBox = Loader.getSizeFromFullAnimation(2);
      correctAnim2x = -(razmerBox[0] >> 2);
      correctAnim2y = -(razmerBox[1] >> 1);

      razmerBox = Loader.getSizeFromFullAnimation(40);
      correctAnim40x = -(razmerBox[0] >> 2);
      correctAnim40y = -(razmerBox[1] >> 1);

      for (int ii = 0; ii < 6; ii++) {
        razmerBox = Loader.getSizeFromFullAnimation(this.animalAnim[ii]);
        this.animalAnimDXY[ii][0] = -(razmerBox[0] >> 2);
        this.animalAnimDXY[ii][1] = -(razmerBox[1] >> 1);
      }
    }

    if (!this.isPause)
      this.isFlash += 1;
    else {
      this.isFlash2 += 1;
    }
    if (!game.myDialGame) {
      // During the end countdown every panel is forced shut each frame. At 0 the medal jingle
      // plays once, guarded by isSoundAward, and the level pauses.
      if (this.isEndGame > 0) {
        this.isEndGame--;
        this.isLesson = -1;
        this.strN = -1;
        this.isDrawSale = false;
        this.isInfoStart = false;
        this.isInfoTarget = false;
        this.isMenuGame = false;
        game.isPay = -1;
        if (this.isEndGame == 0) {
          game.soundStop();
          game.nadoSound = false;
          if (!this.isSoundAward) {
            if (StringManager.maloSound) {
              game.sound(2, false);
            } else if (this.resultGame[4] == 1) {
              game.sound(2, false);
            } else if (this.resultGame[4] == 2) {
              game.sound(8, false);
            } else if (this.resultGame[4] == 3) {
              game.sound(7, false);
            }

            this.isSoundAward = true;
          }
          pause(true);
        }
      }

      crossingBear();

      testAward(true);

      if (!this.isPause) {
        // Elapsed real time since the last tick. oldTime is refreshed after the objects move, so
        // the time they take to update is carried into the next frame.
        int quantTime = (int)(System.currentTimeMillis() - this.oldTime);

        this.currentTime += quantTime;
        maybeAddBear(this.currentTime);

        int all = this.obj.length;
        for (int i = 0; i < all; i++) {
          if (this.obj[i] == null)
            continue;
          this.obj[i].next(quantTime);
          if (this.obj[i].isDelete()) {
            // A removed bear releases its dog, and a removed product leaves a burst.
            if (((this.obj[i] instanceof animalExt)) && (((animalExt)this.obj[i]).type == 5)) {
              clearLinkDog(i);
            }

            if ((this.obj[i] instanceof product)) {
              addAnimation(new int[] { 7, this.obj[i].x, this.obj[i].y });
            }

            this.obj[i] = null;
          }
        }
        this.oldTime = System.currentTimeMillis();
      }
      statCurrent();
      testLesson();
    }
  }

  /**
   * True when there is a sellable animal (type 0..2) or any stock in the store.
   */
  private boolean isForSale()
  {
    int all = this.obj.length;

    for (int i = 0; i < all; i++) {
      if ((this.obj[i] == null) || (!(this.obj[i] instanceof animal)) || (((animal)this.obj[i]).type > 2)) continue;
      return true;
    }

    for (int i = 0; i < 10; i++) {
      if (((store)this.obj[0]).list[i] > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Paints a frame in layers: background, animal shadows, grass, well and its upgrade, slot 7,
   * objects sorted by depth, the remaining fixed objects, clock and money, the car's trip,
   * effects, tips, goal burst, and the open panels with the dialog on top.
   */
  public void draw(Graphics g) {
    // With an image buffer the static background is drawn into it once and copied each frame.
    // Nothing here clears the buffer, so it stays as first drawn.
    if (game.isUsedImgBuffer) {
      if (this.p.ImgBuffer == null) {
        this.p.ImgBuffer = Image.createImage(game.Width, game.Height);
        Graphics dg = this.p.ImgBuffer.getGraphics();
        drawStatic(dg);
      }
      g.drawImage(this.p.ImgBuffer, 0, 0, 0);
    } else {
      drawStatic(g);
    }

    int[] sort = sortObj();

    int length = sort.length;

    for (int i = 0; i < this.obj.length; i++) {
      if (this.obj[i] != null) {
        int[] inf = this.obj[i].getInfoRender();
        // Shadows are frame 1 at the ground y in inf[4], so they stay down while an animal is
        // lifted.
        if ((inf[0] == 1) || (inf[0] == 9)) {
          if (dConst.NADOSCALE)
            Loader.drawAnimationScale(g, this.animalAnim[inf[3]], 1, inf[1] + this.area[0] - this.downAnimalPos[inf[3]][0] + this.animalAnimDXY[inf[3]][0], inf[4] + this.area[1] - this.downAnimalPos[inf[3]][1] + this.animalAnimDXY[inf[3]][1]);
          else
            Loader.drawAnimation(g, this.animalAnim[inf[3]], 1, inf[1] + this.area[0] - this.downAnimalPos[inf[3]][0], inf[4] + this.area[1] - this.downAnimalPos[inf[3]][1]);
        }
      }
    }
    int[][] pt = ((grass)this.obj[6]).point;
    int corX = dConst.CS_NUM_186;
    for (int i = 0; i < 10; i++)
      for (int j = 0; j < 10; j++)
        if (pt[i][j] != 0) {
          // Grass size frame is (value - 1) >> 2, so a cell value of 9 uses frame 2.
          int size = pt[i][j] - 1 >> 2;
          Loader.drawAnimation(g, 22, size, i * corX + this.obj[6].x, this.grassHeight * j + this.obj[6].y);
        }
    drawObject(g, 2);
    drawObject(g, 3);

    // Slot 7 is drawn before the sorted objects when present, and the closing loop skips it.
    boolean nado7 = true;
    if (this.obj[7] != null) {
      drawObject(g, 7);
      nado7 = false;
    }

    int all = sort.length;
    for (int i = 0; i < all; i++) {
      if (this.obj[sort[i]] == null)
        continue;
      drawObject(g, sort[i]);
    }

    for (int i = 0; i < 8; i++) {
      if ((this.obj[i] == null) || (i == 2) || (i == 3))
        continue;
      if ((i != 7) || (
        (i == 7) && (nado7)))
      {
        drawObject(g, i);
      }
    }
    drawInfoPanel(g);

    if (dConst.NADOSCALE) {
      Loader.drawAnimationScale(g, 26, this.isFlash % 8, dConst.CS_NUM_168, game.Height - dConst.CS_NUM_167);

      game.imgFnt[1].drawStringScale(g, new Integer(this.money).toString(), dConst.CS_NUM_169, game.Height - dConst.CS_NUM_170, 0);
    }
    else {
      Loader.drawAnimation(g, 26, this.isFlash % 8, dConst.CS_NUM_168, game.Height - dConst.CS_NUM_167);

      game.imgFnt[1].drawString(g, new Integer(this.money).toString(), dConst.CS_NUM_169, game.Height - dConst.CS_NUM_170, 0);
    }

    if (this.obj[4] != null) {
      // The car's trip returns progress, frame, label side and a y bob; the progress moves the car
      // left of point 11 by CS_NUM_38 percent.
      int[] pos = ((car)this.obj[4]).isAvtoPos();
      if (pos != null) {
        if (dConst.NADOSCALE) {
          int xx = dConst.CS_NUM_38 * pos[0] / 100;
          Loader.drawAnimationScale(g, 9, pos[1] + 1, posArray[11][0] + dConst.CS_NUM_175 - xx, posArray[11][1] + dConst.CS_NUM_176 + pos[3]);
          if (pos[2] == 0) {
            game.imgFnt[2].drawStringScale(g, new Integer(((car)this.obj[4]).amount).toString(), posArray[11][0] + dConst.CS_NUM_175 - xx + dConst.CS_NUM_178, posArray[11][1] + dConst.CS_NUM_177 + pos[3], 20);
          }
          else
          {
            game.imgFnt[2].drawStringScale(g, new Integer(((car)this.obj[4]).amount).toString(), posArray[11][0] + dConst.CS_NUM_175 - xx - 1, posArray[11][1] + dConst.CS_NUM_177 + pos[3], 24);
          }
        }
        else
        {
          int xx = dConst.CS_NUM_38 * pos[0] / 100;
          Loader.drawAnimation(g, 9, pos[1] + 1, posArray[11][0] + dConst.CS_NUM_175 - xx, posArray[11][1] + dConst.CS_NUM_176 + pos[3]);
          if (pos[2] == 0) {
            game.imgFnt[2].drawString(g, new Integer(((car)this.obj[4]).amount).toString(), posArray[11][0] + dConst.CS_NUM_175 - xx + dConst.CS_NUM_178, posArray[11][1] + dConst.CS_NUM_177 + pos[3], 20);
          }
          else
          {
            game.imgFnt[2].drawString(g, new Integer(((car)this.obj[4]).amount).toString(), posArray[11][0] + dConst.CS_NUM_175 - xx - 1, posArray[11][1] + dConst.CS_NUM_177 + pos[3], 24);
          }
        }
      }

    }

    // While the sale panel is open and paused the pending tap goes to the car once and is cleared.
    if ((this.isPause) && (this.isDrawSale) && (this.clickX != -1)) {
      ((car)this.obj[4]).saleSet(this.clickX, this.clickY);
      this.clickX = -1;
    }

    drawAnim(g);

    drawTip(g);

    if (this.boomSuccsses != -1) {
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 34, 7 - this.boomSuccsses, game.Width - 140 - 70, 0);
      }
      else {
        Loader.drawAnimation(g, 34, 7 - this.boomSuccsses, game.Width - 140, 0);
      }
      this.boomSuccsses -= 1;
    }

    if (this.isDrawSale) {
      drawSale(g);
    }
    if (this.isInfoStart)
      drawInfoStart(g);
    if ((this.isEndGame == 0) && (dConst.STAGE != 3)) {
      drawInfoEnd(g);
    }
    if (this.isMenuGame) {
      drawGameMenu(g);
    }

    if (this.isLesson != -1) {
      boolean flag = false;
      if ((dConst.STAGE == 6) && ((this.isLesson == 9) || (this.isLesson == 10))) {
        flag = true;
      }
      drawLessons(g, this.isLesson, flag);
    }

    if (this.isInfoTarget) {
      drawInfoTarget(g);
    }

    if (game.isPay != -1) {
      drawIsPay(g, game.isPay);
    }

    if (game.myDialGame)
      drawMyDialInGame(g, game.iMyDialGame);
  }

  /**
   * Background layer: the scaled stage picture in HD or a mosaic otherwise, a frame per touch
   * layout, the car stand at point 11, house plots, and the five shop slots with a price frame set
   * that a VIP card moves from 15 to 20.
   */
  public void drawStatic(Graphics g)
  {
    if (dConst.HD) {
      float widthPic = game.Img[0].getWidth() * AppCtrl.scaleX;
      float heightPic = game.Img[0].getHeight() * AppCtrl.scaleY;

      float scaleX = AppCtrl.WIDTHPIXELS / widthPic;
      float scaleY = AppCtrl.HEIGHTPIXELS / heightPic;
      g.drawRegionWithScale(game.Img[0], 0, 0, game.Img[0].getWidth(), game.Img[0].getHeight(), 0, -game.correctStageX, game.correctStageY << 1, 20, scaleX, scaleY);

      if (!this.isMenuGame) {
        if (dConst.NADOSCALE)
          Loader.drawCollectionWithSlale(g, 6, 127, 1210, 688, -1, -1, 0, 0);
        else
          Loader.drawCollection(g, 6, 127, 1234, 710);
      }
    }
    else {
      if ((dConst.STAGE == 12) && (game.Height < 600))
        Loader.drawMosaic(g, 0, -game.correctStageX, game.correctStageY << 1);
      else {
        Loader.drawMosaic(g, 0, -game.correctStageX, 0);
      }
      if ((dConst.STAGE != 11) || (StringManager.getProperty("PROZVUK", 0) != 1) || (!this.isMenuGame)) {
        if (game.correctStageTouch == 1)
          Loader.drawAnimation(g, 48, 0, 0, 0);
        else if (game.correctStageTouch == 2)
          Loader.drawAnimation(g, 48, 3, 0, 0);
        else if (game.correctStageTouch == 3)
          Loader.drawAnimation(g, 48, 2, 0, 0);
        else if ((dConst.STAGE == 6) || (dConst.STAGE == 11)) {
          if ((dConst.STAGE == 11) && (game.Width < 800))
            Loader.drawAnimation(g, 48, 1, 0 - (800 - game.Width), 0);
          else
            Loader.drawAnimation(g, 48, 1, 0, 0);
        }
      }
    }
    if (dConst.NADOSCALE)
      Loader.drawAnimationScale(g, 9, 0, posArray[11][0], posArray[11][1]);
    else {
      Loader.drawAnimation(g, 9, 0, posArray[11][0], posArray[11][1]);
    }
    for (int i = 0; i < 6; i++) {
      if ((this.placeHouse != null) && (this.placeHouse[i] != 0)) {
        drawHousePlace(g, this.placeHouse[i]);
      }
    }
    int pay = 15;
    if (game.cardVIPob[2] != 0)
      pay = 20;
    for (int i = 0; i < 5; i++) {
      int xx = i * dConst.CS_NUM_43;
      if (dConst.NADOSCALE) {
        Loader.drawAnimationScale(g, 14, i, xx, 0);
        Loader.drawAnimationScale(g, 14, i + pay, xx, 0);
      } else {
        Loader.drawAnimation(g, 14, i, xx, 0);
        Loader.drawAnimation(g, 14, i + pay, xx, 0);
      }
    }
  }

  /**
   * One goal badge. Stage 6 shows a single fixed badge. Other stages place badge n from the right
   * edge at the eased y, and hide the numbers once a met goal has settled at -10.
   */
  private void drawOneTarget(Graphics g, int n, int yy)
  {
    if (dConst.STAGE == 6) {
      int xx = game.Width - 87;
      Loader.drawAnimation(g, 32, 0, xx, 16);
      Loader.drawAnimation(g, 11, this.target[n][0], xx + 2, 12);
      game.imgFnt[2].drawString(g, toStringKilo(this.target[n][2], 1000) + "/" + toStringKilo(this.target[n][1], 1000), game.Width - 2, 21, 24);

    }
    else
    {
      int xx = game.Width - (n + 1) * dConst.CS_NUM_192 - 1;
      if (dConst.NADOSCALE) {
        yy += (yy >> 1);
        Loader.drawAnimationScale(g, 32, 0, xx, yy);
        Loader.drawAnimationScale(g, 11, this.target[n][0], xx + dConst.CS_NUM_193, yy);
      }
      else {
        Loader.drawAnimation(g, 32, 0, xx, yy);
        Loader.drawAnimation(g, 11, this.target[n][0], xx + dConst.CS_NUM_193, yy);
      }
      if (this.target[n][4] != -10) {
        if (dConst.NADOSCALE) {
          game.imgFnt[dConst.CS_NUM_288].drawStringScale(g, toStringKilo(this.target[n][2], 1000), xx + dConst.CS_NUM_194, yy + dConst.CS_NUM_195, 20);

          game.imgFnt[dConst.CS_NUM_288].drawStringScale(g, "/" + toStringKilo(this.target[n][1], 1000), xx + dConst.CS_NUM_196, yy + dConst.CS_NUM_197, 24);
        }
        else
        {
          game.imgFnt[dConst.CS_NUM_288].drawString(g, toStringKilo(this.target[n][2], 1000), xx + dConst.CS_NUM_194, yy + dConst.CS_NUM_195, 20);

          game.imgFnt[dConst.CS_NUM_288].drawString(g, "/" + toStringKilo(this.target[n][1], 1000), xx + dConst.CS_NUM_196, yy + dConst.CS_NUM_197, 24);
        }
      }
    }
  }

  // debug overlay of all touch areas
  public void risTouch(Graphics g, int x, int y, int type)
  {
    // Outlines each touch box built so far with a short label; boxes not built yet are skipped.
    if (this.menuGameRect != null) {
      for (int i = 0; i < this.menuGameRect.length; i++) {
        g.drawRect(this.menuGameRect[i][0], this.menuGameRect[i][1], this.menuGameRect[i][2], this.menuGameRect[i][3]);

        game.imgFnt[0].drawString(g, "M" + i, this.menuGameRect[i][0], this.menuGameRect[i][1], 0);
      }
    }
    if (this.startOkRect != null) {
      g.drawRect(this.startOkRect[0], this.startOkRect[1], this.startOkRect[2], this.startOkRect[3]);

      game.imgFnt[0].drawString(g, "SOK", this.startOkRect[0], this.startOkRect[1], 0);
    }

    if (this.lessonOkRect != null) {
      g.drawRect(this.lessonOkRect[0], this.lessonOkRect[1], this.lessonOkRect[2], this.lessonOkRect[3]);

      game.imgFnt[0].drawString(g, "OK", this.lessonOkRect[0], this.lessonOkRect[1], 0);
    }

    if (this.targetCloseRect != null) {
      g.drawRect(this.targetCloseRect[0], this.targetCloseRect[1], this.targetCloseRect[2], this.targetCloseRect[3]);

      game.imgFnt[0].drawString(g, "OK", this.targetCloseRect[0], this.targetCloseRect[1], 0);
    }

    if (this.mapNoRect != null) {
      g.drawRect(this.mapNoRect[0], this.mapNoRect[1], this.mapNoRect[2], this.mapNoRect[3]);

      game.imgFnt[0].drawString(g, "NO", this.mapNoRect[0], this.mapNoRect[1], 0);
    }

    if (this.mapYesRect != null) {
      g.drawRect(this.mapYesRect[0], this.mapYesRect[1], this.mapYesRect[2], this.mapYesRect[3]);

      game.imgFnt[0].drawString(g, "YES", this.mapYesRect[0], this.mapYesRect[1], 0);
    }

    if (this.targetOpenRect != null) {
      g.drawRect(this.targetOpenRect[0], this.targetOpenRect[1], this.targetOpenRect[2], this.targetOpenRect[3]);

      game.imgFnt[0].drawString(g, "TAR", this.targetOpenRect[0], this.targetOpenRect[1], 0);
    }

    if (this.menuRect != null) {
      g.drawRect(this.menuRect[0], this.menuRect[1], this.menuRect[2], this.menuRect[3]);

      game.imgFnt[0].drawString(g, "ME", this.menuRect[0], this.menuRect[1], 0);
    }

    int all = this.obj.length - 1;
    for (int i = all; i >= 0; i--) {
      if (this.obj[i] != null)
      {
        if (i == 4) {
          car c = (car)this.obj[i];
          for (int ii = 0; ii < 17; ii++) {
            g.drawRect(c.button[ii][0], c.button[ii][1], c.button[ii][2], c.button[ii][3]);

            game.imgFnt[0].drawString(g, "B" + ii, c.button[ii][0], c.button[ii][1], 0);
          }

        }
        else if (i == 7) {
          g.drawRect(this.obj[i].x, this.obj[i].y, this.obj[i].dx, this.obj[i].dy);

          game.imgFnt[0].drawString(g, "+" + i, this.obj[i].x, this.obj[i].y, 0);
          g.setColor(0, 255, 0);
          g.drawRect(this.obj[i].x - dConst.CS_NUM_211, this.obj[i].y - dConst.CS_NUM_211, this.obj[i].dx + dConst.CS_NUM_212, this.obj[i].dy + dConst.CS_NUM_212);

          g.setColor(255, 0, 0);
        }
        else
        {
          g.drawRect(this.obj[i].x, this.obj[i].y, this.obj[i].dx, this.obj[i].dy);

          game.imgFnt[0].drawString(g, "O" + i, this.obj[i].x, this.obj[i].y, 0);
          g.setColor(0, 255, 0);
          g.drawRect(this.obj[i].x - dConst.CS_NUM_211, this.obj[i].y - dConst.CS_NUM_211, this.obj[i].dx + dConst.CS_NUM_212, this.obj[i].dy + dConst.CS_NUM_212);

          g.setColor(255, 0, 0);
        }
      }
    }
  }

  /**
   * In-game dialog by number. It picks a title and a text, replaces the %ss% and %pr%
   * placeholders, and shows Yes/No for dialogs 1, 2, 6, 8 and 9 or a centred OK otherwise, setting
   * the boxes clickMenu tests.
   */
  public void drawMyDialInGame(Graphics g, int nomDial) {
    int anim = 35;
    int dx = dConst.CS_NUM_105; int dy = dConst.CS_NUM_106;
    String tit = "";
    if (nomDial == 6)
      tit = StringManager.getProperty("T48");
    else if (nomDial == 8)
      tit = StringManager.getProperty("ONLINE");
    else if (nomDial == 9)
      tit = StringManager.getProperty("T1");
    else
      tit = StringManager.getProperty("M8");
    int[] t = Loader.drawBox(g, dx, dy, tit, anim, 0, false);
    int cx = t[0]; int cy = t[1];
    String txt = " ";
    if (nomDial == 1) {
      if (StringManager.isRecordyScoring)
        txt = StringManager.getProperty("SCR_SMS_QWE");
      else {
        txt = StringManager.getProperty("GTSQ");
      }
      int pos = txt.indexOf("%ss%");
      if (pos != -1)
      {
        // The score substituted depends on which record table is in use: the profile's score or
        // the no-limit score.
        if (game.kakajaTablRec == 1)
          txt = txt.substring(0, pos) + game.PROFILE[game.currentProfile].scores + txt.substring(pos + "%ss%".length());
        else {
          txt = txt.substring(0, pos) + game.scoresNoLimit + txt.substring(pos + "%ss%".length());
        }

      }

      pos = txt.indexOf("%pr%");
      if (pos != -1)
        txt = txt.substring(0, pos) + StringManager.getProperty("SCR_SMS_PR") + txt.substring(pos + "%pr%".length());
    }
    else if (nomDial == 2)
      txt = StringManager.getProperty("VIPREG");
    else if ((nomDial != 3) && (nomDial != 7))
    {
      if (nomDial == 4)
        txt = StringManager.getProperty("sms_ok");
      else if (nomDial == 5)
        txt = StringManager.getProperty("sms_fail");
      else if (nomDial == 6)
        txt = StringManager.getProperty("T170");
      else if (nomDial == 8)
        txt = StringManager.getProperty("XSIP");
      else if (nomDial == 9)
        txt = StringManager.getProperty("EXTQ");
    }
    else {
      txt = StringManager.getProperty("er" + YourCraft.nError);
    }
    this.strN = Loader.drawBlockText(g, txt, 0, cx + (dx >> 1), cy + dConst.CS_NUM_117, 17, dx - dConst.CS_NUM_117, 0);
    anim = 37;
    if ((nomDial == 1) || (nomDial == 2) || (nomDial == 6) || (nomDial == 8) || (nomDial == 9)) {
      this.mapYesRect = new int[] { 
        cx + dConst.CS_NUM_97, cy + dy - dConst.CS_NUM_94 - (dConst.CS_NUM_96 >> 1), dConst.CS_NUM_95, dConst.CS_NUM_96 };

      this.mapNoRect = new int[] { 
        cx + dx - dConst.CS_NUM_97 - dConst.CS_NUM_95, cy + dy - dConst.CS_NUM_94 - (dConst.CS_NUM_96 >> 1), dConst.CS_NUM_95, dConst.CS_NUM_96 };

      if (dConst.NADOSCALE) {
        int i = game.touch_flash == 200 ? 1 : 0;

        i += 5;
        Loader.drawAnimationScale(g, anim, i, this.mapNoRect[0], this.mapNoRect[1]);

        i = game.touch_flash == 201 ? 1 : 0;

        i += 5;
        Loader.drawAnimationScale(g, anim, i, this.mapYesRect[0], this.mapYesRect[1]);

        game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T114"), this.mapNoRect[0] + dConst.CS_NUM_282, this.mapNoRect[1] + dConst.CS_NUM_165, 17);

        game.imgFnt[1].drawStringScale(g, StringManager.getProperty("T115"), this.mapYesRect[0] + dConst.CS_NUM_282, this.mapYesRect[1] + dConst.CS_NUM_165, 17);
      }
      else
      {
        int i = game.touch_flash == 200 ? 1 : 0;

        i += 5;
        Loader.drawAnimation(g, anim, i, this.mapNoRect[0], this.mapNoRect[1]);

        i = game.touch_flash == 201 ? 1 : 0;

        i += 5;
        Loader.drawAnimation(g, anim, i, this.mapYesRect[0], this.mapYesRect[1]);

        game.imgFnt[1].drawString(g, StringManager.getProperty("T114"), this.mapNoRect[0] + dConst.CS_NUM_282, this.mapNoRect[1] + dConst.CS_NUM_165, 17);

        game.imgFnt[1].drawString(g, StringManager.getProperty("T115"), this.mapYesRect[0] + dConst.CS_NUM_282, this.mapYesRect[1] + dConst.CS_NUM_165, 17);
      }

    }
    else
    {
      int x_ = game.Width - dConst.CS_NUM_95 >> 1;
      this.mapYesRect = new int[] { 
        x_, cy + dy - dConst.CS_NUM_94 - (dConst.CS_NUM_96 >> 1), dConst.CS_NUM_95, dConst.CS_NUM_96 };

      if (dConst.NADOSCALE) {
        int i = game.touch_flash == 201 ? 1 : 0;

        i += 5;
        Loader.drawAnimation(g, anim, i, this.mapYesRect[0], this.mapYesRect[1]);

        game.imgFnt[1].drawString(g, StringManager.getProperty("T5"), this.mapYesRect[0] + dConst.CS_NUM_282, this.mapYesRect[1] + dConst.CS_NUM_165, 17);
      }
      else
      {
        int i = game.touch_flash == 201 ? 1 : 0;

        i += 5;
        Loader.drawAnimation(g, anim, i, this.mapYesRect[0], this.mapYesRect[1]);

        game.imgFnt[1].drawString(g, StringManager.getProperty("T5"), this.mapYesRect[0] + dConst.CS_NUM_282, this.mapYesRect[1] + dConst.CS_NUM_165, 17);
      }
    }
  }
}
