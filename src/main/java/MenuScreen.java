/*
 * Runs the game's numbered menu screens: a timed splash sequence, a loading screen, an animated
 * icon wheel, scrolling list menus, paged text screens, a level picker with sliding previews, and
 * a ten-letter name entry. All state is static. Each frame, update applies any pending change from
 * nextScreen through menuStateChange and then runs the current screen's logic, handleInput reads
 * keys, and paint draws. Screen changes are only requested by writing nextScreen, so they take
 * effect at the start of the next update. Per-screen tables give each list's rows, confirm
 * targets, back targets and margins, and WheelMenu holds the list or wheel being operated on.
 * Unlocks are kept as bit masks and flags that gate which modes, extras and levels can be chosen.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    /**
     * Shared generator; in this class it only places and times the sparkle in drawSelection.
     */
    public static Random       random          = new Random();
    /**
     * Screen that update, handleInput and paint act on. It differs from nextScreen only while a
     * change is pending.
     */
    public static int          currentScreen;
    /**
     * Written by setNextScreen and by direct assignments. update compares it with currentScreen
     * and calls menuStateChange, which sets both to the same value again.
     */
    public static int          nextScreen;
    /**
     * screenTicks adds Main.ms_iFrameTicks and elapsedTicks adds one per update. Both are cleared
     * on every screen change, and elapsedTicks drives the letter-by-letter title reveal and the
     * row-by-row list reveal.
     */
    public static int          screenTicks;
    public static int          elapsedTicks;
    /**
     * Holds a wheel position on the wheel screens. After case 12 it holds the screen id taken from
     * wheelTargets, which cases 13 and 14 turn back into a position through wheelSelection.
     */
    public static int          savedSelection;
    public static final short  defaultRow[]    = {
17    };
    /**
     * Row arrays for the settings list, rebuilt on each entry to screen 3: the sound row first,
     * the vibration row when supported, and defaultRow last.
     */
    public static short        menuItems[][]   = new short[3][];
    /**
     * Index of the sound row in the settings list, or -1 when the list is not built. vibraItem
     * works the same way, and lastMenuItem is the final row, which is reselected when returning
     * from screen 11.
     */
    public static int          soundItem;
    public static int          vibraItem;
    public static int          lastMenuItem;
    /**
     * -1 means no preview is running. Otherwise it counts frame ticks up to soundPreviewDelay (two
     * seconds' worth at Main.fps), then GameScreen.playMusic(0, 100) is called and the timer
     * goes back to -1.
     */
    public static int          soundPreviewTimer;
    public static int          soundPreviewDelay;
    public static final int    spriteMargin    = 2 + ScreenRenderer.spriteInfo[79][4];
    public static int          language;
    public static int          headerHeight;
    public static int          titleIcon;
    public static int          captionIndex;
    /**
     * Set to 256 on entering screens 12, 13 and 14 and halved on each paint: 256, 128, ... 1, 0
     * after nine frames. At 0 the pending switch is requested.
     */
    public static int          zoomProgress;
    public static int          visibleRows;
    /**
     * Frames since the screen opened. The draw methods cap it at 15, and it scales the header
     * border and the background reveal from nothing to full size.
     */
    public static int          openTicks;
    /**
     * Overwritten for each list screen from margins by menuStateChangeSetup. The list area runs
     * from y = 20 + layoutHeight down to y = 190 + bottomMargin.
     */
    public static int          layoutHeight    = 300;
    public static int          bottomMargin    = 0;
    /**
     * Three colours for the segments of the selection lines. Their widths are linePercents of 177,
     * which gives 177, 17 and 17 pixels.
     */
    public static final int    lineColors[]    = {
16751616, 16732160, 11546672
    };
    public static final int    linePercents[]  = {
100, 10, 10
    };
    /**
     * sparklePhase selects a window of three consecutive colours, so only phases 0 to 2 are drawn.
     */
    public static final int    sparkleColors[] = {
16751616, 16751616, 16764287, 16769458, 16777215
    };
    /**
     * sparkleTicks counts frames since the sparkle started and sparkleLife is when it starts to
     * fade. sparkleStep is +1 or -1 on sparklePhase, and sparkleX moves one pixel right per frame.
     */
    public static int          sparkleTicks;
    public static int          sparkleLife;
    public static int          sparkleStep;
    public static int          sparkleX;
    public static int          sparklePhase;
    public static final int    arrowWidth      = ScreenRenderer.spriteInfo[17][3];
    /**
     * Reset to 256 when the selection changes and cut to two thirds on each paint: 256, 170, 113,
     * 75, 50, 33, 22, 14, 9, 6, 4, 2, 1, 0. drawSelection grows the highlight as it falls and
     * switches to the sparkle only at exactly 0.
     */
    public static int          transitionAlpha;
    public static int          lastSelection;
    public static int          rowHeight;
    public static int          settingsCount;
    /**
     * Bit i enables row i of screen 7. The starting value 3 opens rows 0 and 1, and unlock adds
     * the unlockTable value to it.
     */
    public static int          unlockedModes   = 3;
    /**
     * Bit mask for screen 17. Rows 0 and 1 test bits 0 and 2. Nothing is set at start.
     */
    public static int          unlockedExtras  = 0;
    /**
     * Bits set by unlock for kind 61. The level picker itself checks levelUnlocked.
     */
    public static int          unlockedLevels  = 3;
    public static int          selectedMode;
    /**
     * Set on screen 1 to the row plus one, and to 1 when screen 10 opens. When it is 2, confirming
     * on screen 19 starts a mode at once.
     */
    public static int          gameType;
    /**
     * Set on screen 19 to 3 + 2 × row, so its four rows give 3, 5, 7 and 9.
     */
    public static int          difficulty;
    public static int          reservedValue;
    /**
     * For each screen id, the Main.hints index of the title drawn by drawHeader. Entries of -1
     * belong to screens that never call drawHeader.
     */
    public static final short  titleStrings[]  = {
1, 96, 3, 4, 5, 7, 18, 21, 19, 6, 0, 3, -1, -1, -1, -1, 3, 50, 62, 71, -1, 99, 3, 2
    };
    /**
     * Five icon rows handed to WheelMenu.initRotating, one per wheel position.
     */
    public static final short  spriteTable[][] = {
        {
0, 6
        }, {
1, 7
        }, {
3, 9
        }, {
4, 10
        }, {
5, 11
        }
    };
    /**
     * Screen opened from each wheel position. Case 12 stores it in savedSelection, and the zoom on
     * screen 12 then switches to it; position 1, for example, opens screen 23.
     */
    public static final int    wheelTargets[]  = {
0, 23, 3, 4, 5
    };
    /**
     * Inverse of wheelTargets, indexed by screen id, giving the wheel position to restore. For
     * example, coming back from screen 23 puts the wheel on position 1. 99 marks screens not
     * reached from the wheel.
     */
    public static final int    wheelSelection[] = {
0, 99, 99, 2, 3, 4, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 1
    };
    /**
     * Screen chosen by the back key for each screen id. From screen 3 it goes to 13, where
     * savedSelection (still 3) maps through wheelSelection to position 2, the position that opened
     * screen 3.
     */
    public static final short  backScreens[]   = {
13, 7, -1, 13, 13, 13, 4, 23, 4, -1, -1, 3, -1, -1, -1, -1, -1, 23, 19, 1, -1, 0, -1, 13
    };
    /**
     * Ten one-entry rows. Entering screen 7 rewrites the first seven to 22 + (i + 1) when bit i of
     * unlockedModes is set, and to 22 when it is not.
     */
    public static short        modeItems[][]   = {
        {
-1
        }, {
-1
        }, {
-1
        }, {
-1
        }, {
-1
        }, {
-1
        }, {
-1
        }, {
-1
        }, {
-1
        }, {
-1
        }
    };
    /**
     * Seven labels built by loadLanguage and used as the label table for screen 17. Each pairTable
     * entry picks two of them as a row's options, or the single entry 6.
     */
    public static String       pageLabels[];
    /**
     * For each screen, the screen to open when row i is confirmed. -1 keeps the current screen,
     * and null marks screens without a list.
     */
    public static final short  menuTargets[][];
    public static final short  pairTable[][];
    /**
     * For each screen, its rows. Each row lists option indices into the label table, and
     * WheelMenu.frameIndices selects the current one. menuData[10] also supplies the captions under the
     * wheel.
     */
    public static final short  menuData[][][];
    /**
     * For each screen, the pair [layoutHeight, bottomMargin]. Rows are null only for screens that
     * never reach menuStateChangeSetup.
     */
    public static final int    margins[][];
    public static boolean      showLeftArrow;
    public static boolean      showRightArrow;
    /**
     * Page shown on screen 6. helpPages lists the Main.hints indices of each page's text, and
     * helpStyles has the same shape, filled with zeros.
     */
    public static int          helpPage;
    public static int          helpPages[][];
    public static byte         helpStyles[][];
    /**
     * Applied only while the static block builds unlockTable, so changing it later leaves prices
     * unchanged.
     */
    public static int          pricePercent;
    /**
     * Each row is [kind, ..., price, value]. Kind 60, 61 or 62 decides what unlock changes, and
     * column 5 is the bits added to a mask or the level index to open.
     */
    public static int          unlockTable[][];
    public static int          unlockTitles[];
    /**
     * Prices grouped by kind in table order: row 0 for kind 60, row 1 for kind 61, row 2 for kind
     * 62. Kind 61 has seven entries, the most of any kind, which sets the width of 7.
     */
    public static int          unlockPrices[][];
    public static boolean      creditsLeftArrow;
    public static boolean      creditsRightArrow;
    public static int          creditsPage;
    /**
     * Line count from ScreenRenderer.countLines for the current credits page, used to centre hint
     * lines vertically.
     */
    public static int          creditsLines;
    /**
     * Entries with bit 0x8000 set index Main.labels once the bit is cleared, for example 32821
     * gives labels[53]. All other entries index Main.hints.
     */
    public static final int    creditsPages[][];
    public static final byte   creditsStyles[][];
    public static int          levelIndex;
    public static boolean      levelLeftArrow;
    public static boolean      levelRightArrow;
    /**
     * Level order in the picker. Each id picks sprite 31 + id and the text rows id*3+2 to id*3+4.
     */
    public static final int    levelIds[];
    public static final int    levelCount;
    public static int          previewDelay;
    public static int          previewTimer;
    public static boolean      previewLoaded;
    /**
     * Compared with levelIndex in handleInput to notice a move and restart the preview delay.
     */
    public static int          lastLevelIndex;
    /**
     * Set to 256 when a slide starts and halved on each update. slideOut picks whether the image
     * enters from the left or leaves to the right.
     */
    public static int          slideOffset;
    public static boolean      slideOut;
    public static int          previewLevel;
    /**
     * Index of the extra levelTexts row shown for locked levels. It is set to levelIds.length, the
     * last row.
     */
    public static int          lockedRow;
    public static int          levelSprites[];
    public static boolean      levelUnlocked[];
    public static int          levelTexts[][];
    /**
     * 0 while the splash images are showing, 2 once the last one has had its time.
     */
    public static int          splashState;
    public static long         splashStart;
    public static long         splashNow;
    public static int          splashIndex;
    /**
     * splashImages index ScreenRenderer.images to measure each splash, splashSprites are drawn,
     * and splashBackgrounds are the fill colours for the first two.
     */
    public static final int    splashImages[];
    public static final int    splashSprites[];
    public static final int    splashBackgrounds[];
    public static int          splashHalfWidth;
    public static int          splashHalfHeight;
    /**
     * Stays true until the splash sequence ends. At that point firstLaunch becomes true, which
     * makes loading lead to language choice instead of the wheel.
     */
    public static boolean      showSplash;
    public static boolean      firstLaunch;
    /**
     * letterArrowOffset places the cursor arrows one font height above and below the letters.
     * letterLeft centres nine letter widths in 176.
     */
    public static final int    letterArrowOffset;
    public static int          letterCursor;
    public static final int    letterWidth;
    public static final int    letterLeft;
    /**
     * Index 0 is a space and 1 to 26 are letters. nameLetters holds alphabet indices, copied from
     * defaultName at start.
     */
    public static char         alphabet[];
    public static int          defaultName[];
    public static int          nameLetters[];
    public static String       playerName;
    /**
     * hasScore adds a second row and a score box to screen 0. scoreMode picks both the mode
     * started from that row and the box labels.
     */
    public static boolean      hasScore;
    public static int          scoreMode;
    public static boolean      scorePending;
    public static boolean      settingsLoaded;
    public static int          scoreBoxHeight;
    public static int          scoreBoxTop;
    public static String       scoreValue;
    public static String       quotedScore;
    public static String       scoreLabel;
    /**
     * tickerOffset moves by tickerStep on each draw and turns back at ±tickerLimit. setTicker sets
     * all three.
     */
    public static String       tickerText;
    public static int          tickerOffset;
    public static int          tickerLimit;
    public static int          tickerStep;
    public static int          lastTickerItem;
    public static boolean      itemAvailable;
    /**
     * The ticker bar is one small-font height plus 2, with its bottom edge at y = 189.
     * tickerBaseline is its vertical middle.
     */
    public static final int    tickerHeight;
    public static final int    tickerTop;
    public static final int    tickerBaseline;
    /**
     * One flag per screen 17 option bit, sized to menuTargets[17] (eight entries).
     */
    public static boolean      optionChecked[];
    /**
     * Image ids requested for the menus. The last slot is overwritten with the level preview
     * image, or -1 when loading the plain set.
     */
    public static short        frameSprites[];
    /**
     * Handshake for the loading screen. paint sets loadingDrawn after drawing it once, and only
     * then does update run the blocking image load and set loadingDone so it happens a single
     * time.
     */
    public static boolean      loadingDrawn;
    public static boolean      loadingDone;
    /**
     * Twelve expected key codes. cheatProgress counts how many have been matched in a row.
     */
    public static final int    cheatSequence[];
    public static int          cheatProgress;
    public static boolean      cheatUsed;

    /**
     * Builds the tables that depend on others, so the order matters. pricePercent is set before
     * unlockTable, unlockPrices is filled after it, and levelIds comes before the arrays sized
     * from it. ScreenRenderer's font and sprite data are read here, so they must already be
     * available when this class initialises.
     */
    static
    {
        pageLabels = new String[7];
        menuTargets = new short[][] {{21, -1}, {19, 19}, {-1}, {11, 11, 11}, {6, 8}, {13, 15}, null, {1, 1, 1, 1, 1, 1, 1, 1, 1},
                null, null, null, {3, 3, 3, 3, 3}, null, null, null, null, {14, 14}, {-1, -1, -1, -1, -1, -1, -1, -1},
                {-1, -1, -1, -1, -1, -1, -1}, {18, 18, 18, 18}, null, null, null, {7, 17}};
        pairTable = new short[][] {{0, 1}, {2, 3}, {4, 5}, {6}};
        menuData = new short[][][] {{{8}, {9}}, {{10}, {11}}, null, {{12, 13, 14}, {15, 16}, {17}}, {{18}, {19}},
                {{40}, {39}}, null, {{22}, {23}, {24}, {25}, {26}, {27}, {28}, {29}, {30}},
                null, {{3}, {50}}, {{1}, {2}, {4}, {5}, {7}}, {{48}, {49}, {50}, {51}, {52}},
                null, null, null, null, {{52, 53, 54}, {16}},
                {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}},
                {{42}, {41}, {40}, {39}, {38}, {37}, {36}}, {{73}, {74}, {75}, {76}}, null,
                null, null, {{21}, {50}}};
        margins = new int[][] {{0, 0}, {0, 0}, {60, 0}, {0, 0}, {0, 0}, {0, 0}, null, {0, 0}, null, {0, 0}, null, {0, 0},
                null, null, null, {0, 0}, {0, 0}, {0, 0}, null, {0, 0}, null, null, null, {0, 0}};
        helpPages = new int[][] {{193, 194, 195}, {196, 194, 197}, {196, 194, 198}, {199, 194, 200}, {201, 194, 202},
                {203, 194, 204}, {205, 194, 206, 194, 207, 208, 209}, {205, 194, 210, 194, 211, 212, 213}};
        pricePercent = 100;
        unlockTable = new int[][] {{60, 0, 25, 0, 20000 * pricePercent / 100, 4}, {61, 0, 32, 1, 35000 * pricePercent / 100, 2},
                {61, 0, 33, 1, 70000 * pricePercent / 100, 3}, {62, 0, 158, 0, 110000 * pricePercent / 100, 1},
                {61, 0, 34, 1, 150000 * pricePercent / 100, 4}, {61, 0, 35, 1, 190000 * pricePercent / 100, 5},
                {60, 0, 26, 0, 230000 * pricePercent / 100, 8}, {61, 0, 36, 1, 270000 * pricePercent / 100, 6},
                {60, 0, 27, 0, 310000 * pricePercent / 100, 16}, {61, 0, 37, 1, 350000 * pricePercent / 100, 7},
                {60, 0, 28, 0, 410000 * pricePercent / 100, 32}, {61, 0, 29, 1, 470000 * pricePercent / 100, 8},
                {62, 0, 160, 0, 530000 * pricePercent / 100, 4}, {60, 0, 29, 0, 590000 * pricePercent / 100, 64}};
        unlockTitles = new int[] {120, 121, 122};
        unlockPrices = new int[3][7];

        // Sort the prices by unlock kind (60, 61, 62)
        byte counts[] = new byte[3];

        for (int i = 0; i < unlockTable.length; i++)
        {
            // counts holds the next free slot for each kind. For example, the first row (kind 60)
            // goes to unlockPrices[0][0] = 20000, and the second row (kind 61) goes to
            // unlockPrices[1][0] = 35000.
            unlockPrices[unlockTable[i][0] - 60][counts[unlockTable[i][0] - 60]] = unlockTable[i][4];
            counts[unlockTable[i][0] - 60]++;
        }

        creditsPages = new int[][] {{214, 194, 215}, {216, 217, 194, 218, 219, 194, 220, 221}, {223, 224, 194, 225, 226},
                {32821, 32822, 32823, 194, 32824, 32825, 32826},
                {32827, 32828, 32829, 32830, 32831, 194, 32832, 32833, 32834}, {227, 194, 228, 229},
                {230, 194, 231, 232, 194, 233, 234, 194, 235, 236, 194, 237, 238}};
        creditsStyles = new byte[][] {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        levelIds = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 0};
        levelCount = levelIds.length;
        lockedRow = levelIds.length;
        levelSprites = new int[levelIds.length];
        levelUnlocked = new boolean[levelIds.length];
        levelTexts = new int[levelIds.length + 1][3];
        splashImages = new int[] {9, 10, 11};
        splashSprites = new int[] {57, 58, 59};
        splashBackgrounds = new int[] {-1, 0, 0};
        showSplash = true;
        firstLaunch = false;
        letterArrowOffset = ScreenRenderer.fontHeights[0];
        // Width of the 'W' glyph in font 0, used as the fixed cell width for every letter of the
        // name.
        letterWidth = ScreenRenderer.glyphs[0][ScreenRenderer.glyphIndex(87) & 0xff][1];
        letterLeft = (176 - letterWidth * 9) / 2;
        alphabet = new char[27];
        defaultName = new int[] {16, 12, 1, 25, 5, 18, 0, 15, 14, 5};
        nameLetters = new int[10];
        alphabet[0] = ' ';

        for (int i = 1; i < alphabet.length; i++)
        {
            // 65 is 'A' in ASCII, so alphabet[1] is 'A' and alphabet[26] is 'Z'.
            alphabet[i] = (char) (65 + (i - 1));
        }

        for (int i = 0; i < defaultName.length; i++)
        {
            nameLetters[i] = defaultName[i];
        }

        for (int i = 0; i < levelIds.length; i++)
        {
            // Level id 1 uses sprite 32, and the final id 0 uses sprite 31.
            levelSprites[i] = 31 + levelIds[i];
        }

        for (int i = 0; i < levelIds.length; i++)
        {
            // Only the first two picker entries start open; the rest need unlock or the credits
            // key sequence.
            levelUnlocked[i] = i < 2;
        }

        for (int i = 0; i < levelIds.length; i++)
        {
            // Three consecutive Main.labels indices per level; level 1 gets 5, 6 and 7.
            levelTexts[i][0] = levelIds[i] * 3 + 2 + 0;
            levelTexts[i][1] = levelIds[i] * 3 + 2 + 1;
            levelTexts[i][2] = levelIds[i] * 3 + 2 + 2;
        }

        // Extra row for locked levels. paint draws it from Main.hints instead of Main.labels.
        levelTexts[levelTexts.length - 1][0] = 3;
        levelTexts[levelTexts.length - 1][1] = 22;
        levelTexts[levelTexts.length - 1][2] = 3;
        helpStyles = new byte[helpPages.length][];

        for (int i = 0; i < helpStyles.length; i++)
        {
            helpStyles[i] = new byte[helpPages[i].length];

            for (int j = 0; j < helpStyles[i].length; j++)
            {
                helpStyles[i][j] = 0;
            }
        }

        hasScore = false;
        scoreMode = 0;
        scorePending = false;
        settingsLoaded = false;
        scoreValue = "";
        tickerHeight = ScreenRenderer.fontHeights[1] + 2;
        tickerTop = 190 - tickerHeight - 1;
        tickerBaseline = tickerTop + 1 + tickerHeight / 2;
        // Sized from menuTargets[17], so screen 17 options are limited to eight bits.
        optionChecked = new boolean[menuTargets[17].length];
        frameSprites = new short[] {0, 6, 1, 23, 2, 5, 7, 4, -1};
        cheatSequence = new int[] {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
        cheatUsed = false;
    }

    public MenuScreen()
    {
    }

    /**
     * Schedules the splash screen if it has not run yet. Otherwise it resets the wheel position,
     * counts the settings rows (sound plus vibration when supported), sets screen 4 margins, loads
     * settings once, and enters the loading screen 22 directly. The splash screen calls this again
     * once showSplash is false.
     */
    public static void start()
    {
        if (MenuScreen.showSplash)
        {
            setNextScreen(20);
            return;
        }

        MenuScreen.savedSelection = 0;
        Main.setFps(20);
        MenuScreen.settingsCount = 0;
        ++MenuScreen.settingsCount;

        if (GameScreen.vibrationAvailable)
        {
            ++MenuScreen.settingsCount;
        }

        menuStateChangeSetup(4);

        if (!MenuScreen.settingsLoaded)
        {
            Main.loadSettings();
            MenuScreen.settingsLoaded = true;
        }

        // Called directly rather than through setNextScreen, so currentScreen becomes 22 at once.
        menuStateChange(22);
    }

    private static void setNextScreen(int screen)
    {
        nextScreen = screen;
    }

    /**
     * Runs the entry work for screen n, then makes n both current and next. previous is captured
     * first because several cases choose the initial selection by where the player came from.
     */
    private static void menuStateChange(final int n)
    {
        final int previous = MenuScreen.currentScreen;
        MenuScreen.elapsedTicks   = 0;
        MenuScreen.screenTicks    = 0;
        // -1 never matches a row, so update rebuilds the ticker on the first frame of the new
        // screen.
        MenuScreen.lastTickerItem = -1;
        MenuScreen.itemAvailable  = true;

        switch (n)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 11:
            case 16:
            case 17:
            case 19:
            case 23:
            {
                short rows[][] = null;
                int rowCount   = 0;
                int listY;
                int listHeight;
                menuStateChangeSetup(n);

                if (n == 0) // MAIN MENU
                {
                    rows = menuData[n];
                    // One row normally, or two when a score exists. The score box below the list
                    // is sized here from the small font: 17 + 4 lines - 1.
                    rowCount   = MenuScreen.hasScore ? 2 : 1;

                    if (MenuScreen.hasScore)
                    {
                        MenuScreen.scoreBoxHeight = 17 + (-1 + 4 * ScreenRenderer.fontHeights[1]);
                        // scoreMode / 3 * 2 selects a pair of hints: modes 0 to 2 use 123 and 124,
                        // and modes 3 to 5 use 125 and 126.
                        MenuScreen.scoreLabel = Main.hints[123 + scoreMode / 3 * 2] + " " + Main.hints[124 + scoreMode / 3 * 2];
                        MenuScreen.quotedScore    = "'" + MenuScreen.scoreValue + "'";
                    }
                }
                else if (n == 3) // SETTINGS
                {
                    MenuScreen.vibraItem = -1;
                    MenuScreen.soundItem = -1;
                    MenuScreen.soundPreviewDelay = Main.fps * 2;
                    MenuScreen.soundPreviewTimer = -1;
                    // Sound is always row 0, vibration row 1 when supported, and defaultRow last.
                    // Without vibration that gives two rows with lastMenuItem = 1.
                    rowCount++;
                    MenuScreen.soundItem = 0;
                    MenuScreen.menuItems[0] = GameScene.soundRow;

                    if (GameScreen.vibrationAvailable)
                    {
                        rowCount++;
                        MenuScreen.vibraItem = 1;
                        MenuScreen.menuItems[1] = GameScene.vibraRow;
                    }

                    MenuScreen.lastMenuItem = rowCount;
                    MenuScreen.menuItems[rowCount] = MenuScreen.defaultRow;
                    rowCount++;
                }
                else if (n == 7)
                {
                    for (int i = 0; i < 7; ++i)
                    {
                        if ((MenuScreen.unlockedModes & 1 << i) != 0)
                        {
                            MenuScreen.modeItems[i][0] = (short)(22 + (i + 1));
                        }
                        else
                        {
                            MenuScreen.modeItems[i][0] = 22;
                        }
                    }

                    rowCount = 7;
                    rows  = MenuScreen.modeItems;
                }
                else if (n == 17)
                {
                    for (int i = 0; i < 2; ++i)
                    {
                        // Rows 0 and 1 test bits 0 and 2. An unlocked row gets the two-option pair
                        // 0 or 2, and a locked one gets pairTable[3], whose single option cannot
                        // be toggled.
                        if ((MenuScreen.unlockedExtras & 1 << i * 2) != 0)
                        {
                            menuData[n][i] = pairTable[i * 2];
                        }
                        else
                        {
                            menuData[n][i] = pairTable[3];
                        }
                    }

                    rows = menuData[n];
                    rowCount   = 2;
                }
                else
                {
                    rows = menuData[n];
                    rowCount   = rows.length;
                }

                MenuScreen.rowHeight = 20;
                MenuScreen.visibleRows  = 5;
                // Height from the first baseline to the bottom of the last visible row, with at
                // most five rows. For example, three rows with a font height of 10 give 2 × 20 +
                // 10 = 50.
                listHeight  = MenuScreen.rowHeight * Math.min(MenuScreen.visibleRows - 1, rowCount - 1) + ScreenRenderer.fontHeights[1];
                // Baseline of the first row, centring the list in the area from 20 + layoutHeight
                // to 190 + bottomMargin. With both margins 0 and listHeight = 50, it starts at
                // 20 + (170 - 50) / 2 = 80 plus the font baseline.
                listY = 20 + MenuScreen.layoutHeight + (190 + MenuScreen.bottomMargin - (20 + MenuScreen.layoutHeight) - listHeight) / 2 + ScreenRenderer.fontBaselines[1];

                if (n == 0)
                {
                    // Leave room for the score box below the list
                    listY -= (MenuScreen.scoreBoxHeight + 10) / 2;
                    // The list moves up by half the box plus gap, and the box starts 10 pixels
                    // below the list's last row.
                    MenuScreen.scoreBoxTop = listY + listHeight + 10;
                }

                MenuScreen.lastSelection = 0;
                MenuScreen.transitionAlpha  = 256;
                short items[][];
                String labels[];

                // Chooses the label table by nextScreen. When called from update, nextScreen
                // already equals n.
                if (MenuScreen.nextScreen == 11)
                {
                    items = rows;
                    labels    = Main.labels;
                }
                else if (MenuScreen.nextScreen == 3)
                {
                    items = MenuScreen.menuItems;
                    labels    = Main.hints;
                }
                else if (MenuScreen.nextScreen == 17)
                {
                    items = rows;
                    labels    = MenuScreen.pageLabels;
                }
                else if (MenuScreen.nextScreen == 19)
                {
                    items = rows;
                    labels    = Main.hints;
                }
                else
                {
                    items = rows;
                    labels    = Main.hints;
                }

                // The final argument is false only for screen 16.
                WheelMenu.initMenu(items, labels, 88, listY, MenuScreen.rowHeight, 0, rowCount, MenuScreen.visibleRows, 65535, 9, 1, 0, 0, 0, 0, n != 16);

                // Preselects the second row when coming back to 23 from 17, or on the main menu
                // when a score exists.
                if (n == 23 && previous == 17 || n == 0 && MenuScreen.hasScore)
                {
                    WheelMenu.cursorIndex = 1;
                }
                else if (n == 3)
                {
                    // Sets the sound and vibration rows to show the current volume and vibration
                    // setting before the player changes anything.
                    WheelMenu.setFrameIndex(MenuScreen.soundItem, MusicPlayer.volumeIndex);

                    if (GameScreen.vibrationAvailable)
                    {
                        WheelMenu.setFrameIndex(MenuScreen.vibraItem, GameScreen.vibrationEnabled ? 1 : 0);
                    }

                    if (previous == 11)
                    {
                        WheelMenu.cursorIndex = (byte) MenuScreen.lastMenuItem;
                    }
                }
                else if (n == 16)
                {
                    WheelMenu.setFrameIndex(0, 2);
                }
                else if (n == 17)
                {
                    for (int i = 0; i < WheelMenu.slotCount; ++i)
                    {
                        // Row i shows the flag of option bit i * 2, matching the bits tested when
                        // the rows were built.
                        WheelMenu.setFrameIndex(i, MenuScreen.optionChecked[i * 2] ? 1 : 0);
                    }
                }
                else if (n == 4 && previous == 8)
                {
                    WheelMenu.cursorIndex = 1;
                }

                // A negative phase makes drawSelection choose a new sparkle before drawing one.
                MenuScreen.sparklePhase = -2;
                break;
            }

            case 13:
                MenuScreen.zoomProgress = 256;
                // Uses position 0 on first launch. Otherwise savedSelection holds the screen id
                // last opened from the wheel and wheelSelection turns it back into a position.
                // Afterwards savedSelection holds that position.
                WheelMenu.initRotating(MenuScreen.spriteTable, null, 88, 145, 75, -42, MenuScreen.firstLaunch ? 0 : MenuScreen.wheelSelection[MenuScreen.savedSelection], 88, 189, 17, 0, 0, -1);
                MenuScreen.titleIcon = WheelMenu.itemTable[WheelMenu.cursorIndex][0];
                MenuScreen.savedSelection              = WheelMenu.cursorIndex;
                break;

            case 18:
                MenuScreen.levelIndex = 0;

                if (n == 18)
                {
                    // One second of frames. previewTimer starts past the delay and previewLoaded
                    // is true, because the first preview is loaded right here.
                    MenuScreen.previewDelay = 1000 * Main.fps / 1000;
                    MenuScreen.previewTimer = MenuScreen.previewDelay + 1;
                    MenuScreen.previewLoaded = true;
                    MenuScreen.lastLevelIndex = 0;
                    MenuScreen.levelIndex = 0;
                    MenuScreen.previewLevel = MenuScreen.levelIds[0];
                    // Puts the first level's preview image in the last request slot so it loads
                    // along with the menu images.
                    MenuScreen.frameSprites[MenuScreen.frameSprites.length - 1] = ScreenRenderer.spriteInfo[31 + MenuScreen.previewLevel][0];
                    ScreenRenderer.requestImages(MenuScreen.frameSprites);
                    ScreenRenderer.loadImages();
                    MenuScreen.slideOut = true;
                    MenuScreen.slideOffset = 0;
                }

                break;

            case 21:
                MenuScreen.letterCursor = 0;
                break;

            case 10:
                MenuScreen.firstLaunch = false;
                MenuScreen.gameType    = 1;
                // savedSelection holds a wheel position here, set by case 13 or 14.
                WheelMenu.initRotating(MenuScreen.spriteTable, null, 88, 145, 75, -42, MenuScreen.savedSelection, 88, 189, 17, 0, 0, -1);
                break;

            case 8:
                MenuScreen.creditsPage = 0;
                MenuScreen.cheatProgress = 0;
                MenuScreen.creditsLines  = ScreenRenderer.countLines(MenuScreen.creditsPages[MenuScreen.creditsPage], Main.hints, MenuScreen.creditsStyles[0], 147, 1, 0);
                break;

            case 12:
                MenuScreen.titleIcon = WheelMenu.itemTable[WheelMenu.cursorIndex][0];
                // The caption is the current choice's hint for this wheel position. savedSelection
                // becomes the screen that the zoom on screen 12 will open.
                MenuScreen.captionIndex = MenuScreen.menuData[10][WheelMenu.cursorIndex][WheelMenu.frameIndices[WheelMenu.cursorIndex]];
                MenuScreen.savedSelection              = MenuScreen.wheelTargets[WheelMenu.cursorIndex];
                MenuScreen.zoomProgress  = 256;
                break;

            case 14:
                // Uses the first caption of position 0 while the wheel zooms in.
                MenuScreen.captionIndex = MenuScreen.menuData[10][0][0];
                MenuScreen.zoomProgress = 256;
                WheelMenu.initRotating(MenuScreen.spriteTable, null, 88, 145, 75, -42, MenuScreen.firstLaunch ? 0 : MenuScreen.wheelSelection[MenuScreen.savedSelection], 88, 189, 17, 0, 0, -1);
                MenuScreen.titleIcon = WheelMenu.itemTable[WheelMenu.cursorIndex][0];
                MenuScreen.savedSelection              = WheelMenu.cursorIndex;
                break;

            case 6:
                MenuScreen.helpPage = 0;
                break;

            case 15:
                Main.ms_Main.exit();
                break;

            case 22:
                // The progress bar counts out of 10, and loadingDrawn is cleared so paint draws
                // the screen before update starts loading.
                ScreenRenderer.loading = true;
                ScreenRenderer.loadProgress  = 0;
                ScreenRenderer.loadTotal   = 10;
                MenuScreen.loadingDone    = false;
                MenuScreen.loadingDrawn = false;
                break;

            case 20:
                ScreenRenderer.requestImages(new short[]
                                  {
                                      6, 1, 23, 2, 5, 4
                                  });
                ScreenRenderer.loadImages();
                ScreenRenderer.requestImages(new short[]
                                  {
                                      9, 10, 11, 6, 1, 23, 2, 5, 4
                                  });
                ScreenRenderer.loadImages();
                MenuScreen.splashStart = System.currentTimeMillis();
                MenuScreen.splashState   = 0;
                // Half of the first splash image's size, used to centre it at (88, 104).
                MenuScreen.splashHalfWidth = ((Image)ScreenRenderer.images[MenuScreen.splashImages[MenuScreen.splashIndex]][0]).getWidth() / 2;
                MenuScreen.splashHalfHeight = ((Image)ScreenRenderer.images[MenuScreen.splashImages[MenuScreen.splashIndex]][0]).getHeight() / 2;

                // Probe for vibration support
                try
                {
                    // Calls startVibra with zero duration and intensity. Any exception from the
                    // device API marks vibration as unsupported and off.
                    GameScreen.vibrationAvailable = true;
                    DeviceControl.startVibra(0, 0L);
                }
                catch (Exception ex)
                {
                    GameScreen.vibrationEnabled  = false;
                    GameScreen.vibrationAvailable = false;
                }

                break;

            default:
                break;
        }

        // Leaving settings for 11 or 13 while a volume preview is pending ends the preview at once
        // with the same playMusic call the timer would make.
        if (MenuScreen.soundPreviewTimer != -1 && previous == 3 && (n == 11 || n == 13))
        {
            MenuScreen.soundPreviewTimer = -1;
            GameScreen.playMusic(0, 100);
        }

        MenuScreen.nextScreen = n;
        MenuScreen.currentScreen = n;
    }

    /**
     * Applies any pending screen change first, so a screen never runs its per-frame logic before
     * its entry work. Then it runs the current screen and advances the tick counters.
     */
    public static void update()
    {
        if (nextScreen != currentScreen)
        {
            menuStateChange(nextScreen);
        }

        // Wheel screens 10, 12 and 13 leave openTicks alone, so the header and background
        // animation continues where it was.
        if (currentScreen != 10 && currentScreen != 12 && currentScreen != 13)
        {
            openTicks += Main.ms_iFrameTicks;
        }

        switch (currentScreen)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 11:
            case 16:
            case 17:
            case 19:
            case 23:
            {
                itemAvailable = true;
                // Builds 1 << cursorIndex by shifting.
                int mask = 1;

                for (int i = 0; i < WheelMenu.cursorIndex; i++)
                {
                    mask <<= 1;
                }

                String text;

                if (currentScreen == 7)
                {
                    itemAvailable = (unlockedModes & mask) != 0;

                    if (!itemAvailable && lastTickerItem != WheelMenu.cursorIndex)
                    {
                        // Rows 0 and 1 start unlocked, so row 2 reads the first kind-60 price. The
                        // ticker then shows 20000 followed by hints[139].
                        text = unlockPrices[0][WheelMenu.cursorIndex - 2] + Main.hints[139];
                        setTicker(text);
                        lastTickerItem = WheelMenu.cursorIndex;
                    }
                }
                else if (currentScreen == 17)
                {
                    // Row 1 of screen 17 maps to bit 2, the same bit menuStateChange tests.
                    if (mask == 2)
                    {
                        mask <<= 1;
                    }

                    itemAvailable = (unlockedExtras & mask) != 0;

                    if (lastTickerItem != WheelMenu.cursorIndex)
                    {
                        // A locked row shows its kind-62 price. An unlocked row shows its
                        // description, hints[140 + 2 × row].
                        text = !itemAvailable ? unlockPrices[2][WheelMenu.cursorIndex] + Main.hints[139]
                                : Main.hints[140 + WheelMenu.cursorIndex * 2];
                        setTicker(text);
                        lastTickerItem = WheelMenu.cursorIndex;
                    }
                }

                if (WheelMenu.finished)
                {
                    if (currentScreen == 0)
                    {
                        // Row 0 sets mode 0, and menuTargets then opens name entry (21). Row 1
                        // starts the score mode directly; its target is -1, so the confirm flag is
                        // cleared below.
                        if (WheelMenu.cursorIndex == 0)
                        {
                            GameScene.gameMode = 0;
                        }

                        if (WheelMenu.cursorIndex == 1)
                        {
                            Main.StartMode(2, scoreMode, true, true, 0);
                        }
                    }
                    else if (currentScreen == 19)
                    {
                        difficulty = 3 + 2 * WheelMenu.cursorIndex;

                        if (gameType == 2)
                        {
                            Main.StartMode(2, -1, false, false, 0);
                        }
                    }
                    else if (currentScreen == 1)
                    {
                        gameType = WheelMenu.cursorIndex + 1;
                    }
                    else if (currentScreen == 7)
                    {
                        selectedMode = WheelMenu.cursorIndex;
                    }
                    else if (currentScreen == 3)
                    {
                        if (GameScreen.vibrationAvailable)
                        {
                            // Vibration is read from its row even when the confirmed row is sound.
                            GameScreen.vibrationEnabled = WheelMenu.frameIndices[vibraItem] == 1;
                        }

                        if (WheelMenu.cursorIndex == soundItem)
                        {
                            MusicPlayer.enabled = WheelMenu.frameIndices[soundItem] != 0;
                            MusicPlayer.volumeIndex = WheelMenu.frameIndices[soundItem];
                            MusicPlayer.applySettings();
                            soundPreviewTimer = MusicPlayer.enabled ? 0 : -1;
                        }
                    }
                    else if (currentScreen == 16)
                    {
                        // Row 0 turns music on with volume frameIndices[0] + 1; the other row turns
                        // it off.
                        MusicPlayer.enabled = WheelMenu.cursorIndex == 0;

                        if (MusicPlayer.enabled)
                        {
                            MusicPlayer.volumeIndex = WheelMenu.frameIndices[0] + 1;
                            GameScreen.playMusic(0, 100);
                        }

                        setNextScreen(menuTargets[currentScreen][WheelMenu.cursorIndex]);
                    }

                    if (currentScreen == 11)
                    {
                        // The new language is loaded before the target is chosen, so the next
                        // screen is built with new strings.
                        language = WheelMenu.cursorIndex;
                        loadLanguage();
                    }

                    if (menuTargets[currentScreen][WheelMenu.cursorIndex] != -1)
                    {
                        if (currentScreen == 7)
                        {
                            if (itemAvailable)
                            {
                                // Rows 5 and above start play at once on the current levelIndex.
                                // Rows 2 to 4 only go to their screen when unlocked.
                                if (WheelMenu.cursorIndex >= 5)
                                {
                                    Main.StartMode(2, -1, true, false, levelIds[levelIndex]);
                                }
                                else
                                {
                                    setNextScreen(menuTargets[currentScreen][WheelMenu.cursorIndex]);
                                }
                            }
                            else
                            {
                                // Confirming a locked row is dropped, so the player must confirm
                                // again.
                                WheelMenu.finished = false;
                            }
                        }
                        else if (currentScreen == 11 && firstLaunch)
                        {
                            // On first launch, the language choice leads to screen 16 instead of
                            // settings.
                            setNextScreen(16);
                        }
                        else
                        {
                            setNextScreen(menuTargets[currentScreen][WheelMenu.cursorIndex]);
                        }
                    }
                    else
                    {
                        WheelMenu.finished = false;
                    }
                }
                else if (WheelMenu.moved)
                {
                    if (currentScreen == 3)
                    {
                        if (GameScreen.vibrationAvailable)
                        {
                            GameScreen.vibrationEnabled = WheelMenu.frameIndices[vibraItem] == 1;

                            if (GameScreen.vibrationEnabled && WheelMenu.cursorIndex == vibraItem)
                            {
                                // A short buzz confirms vibration was just turned on.
                                GameScreen.vibrate(150);
                            }
                        }

                        if (WheelMenu.cursorIndex == soundItem)
                        {
                            MusicPlayer.enabled = WheelMenu.frameIndices[soundItem] != 0;
                            MusicPlayer.volumeIndex = WheelMenu.frameIndices[soundItem];
                            MusicPlayer.applySettings();
                            soundPreviewTimer = MusicPlayer.enabled ? 0 : -1;
                        }
                    }
                    else if (currentScreen == 17)
                    {
                        // Row i stores option bit i * 2, as the row build and the match read it.
                        optionChecked[WheelMenu.cursorIndex * 2] = WheelMenu.frameIndices[WheelMenu.cursorIndex] != 0;
                    }

                    WheelMenu.moved = false;
                }

                // Counts the preview towards its delay only while one is running (timer at least
                // 0).
                if (currentScreen == 3 && soundPreviewTimer >= 0)
                {
                    soundPreviewTimer += Main.ms_iFrameTicks;

                    if (soundPreviewTimer >= soundPreviewDelay)
                    {
                        soundPreviewTimer = -1;
                        GameScreen.playMusic(0, 100);
                    }
                }

                break;
            }

            // The left arrow is hidden on the first page and the right arrow on the last.
            case 6:
                if (helpPage == 0)
                {
                    showLeftArrow = false;
                    showRightArrow = true;
                    break;
                }

                if (helpPage == helpPages.length - 1)
                {
                    showLeftArrow = true;
                    showRightArrow = false;
                    break;
                }

                showLeftArrow = true;
                showRightArrow = true;
                break;

            case 8:
                if (creditsPage == 0)
                {
                    creditsLeftArrow = false;
                    creditsRightArrow = true;
                    break;
                }

                if (creditsPage == creditsPages.length - 1)
                {
                    creditsLeftArrow = true;
                    creditsRightArrow = false;
                    break;
                }

                creditsLeftArrow = true;
                creditsRightArrow = true;
                break;

            case 10:
                if (WheelMenu.finished)
                {
                    setNextScreen(12);
                    // Resets openTicks because screen 12 does not advance it.
                    openTicks = 0;
                }

                break;

            case 18:
            {
                itemAvailable = true;

                if (currentScreen == 18)
                {
                    itemAvailable = levelUnlocked[levelIndex];

                    if (!itemAvailable && lastTickerItem != levelIndex)
                    {
                        // The first two levels start open, so level index 2 reads the first
                        // kind-61 price. That is 35000, the row that unlocks level index 2.
                        setTicker(unlockPrices[1][levelIndex - 2] + Main.hints[139]);
                        lastTickerItem = levelIndex;
                    }
                }

                // Halving takes 256 to 0 in nine updates; max keeps it from going below 0.
                slideOffset = Math.max(0, slideOffset >> 1);

                if (!previewLoaded)
                {
                    previewTimer += Main.ms_iFrameTicks;

                    // A new preview loads only after the index has stayed put for previewDelay
                    // ticks, so scrolling quickly does not load each image. Locked levels show
                    // preview 9.
                    if (previewTimer >= previewDelay)
                    {
                        slideOffset = 256;
                        slideOut = true;
                        previewLevel = levelUnlocked[levelIndex] ? levelIds[levelIndex] : 9;
                        frameSprites[frameSprites.length - 1] = ScreenRenderer.spriteInfo[31 + previewLevel][0];
                        ScreenRenderer.requestImages(frameSprites);
                        ScreenRenderer.loadImages();
                        previewLoaded = true;
                    }
                }

                if (levelIndex == 0)
                {
                    levelLeftArrow = false;
                    levelRightArrow = true;
                    break;
                }

                if (levelIndex == levelUnlocked.length - 1)
                {
                    levelLeftArrow = true;
                    levelRightArrow = false;
                    break;
                }

                levelLeftArrow = true;
                levelRightArrow = true;
                break;
            }

            case 20:
                if (splashState == 2)
                {
                    // Ends the splash sequence: loads section 0 into Main.labels and restarts the
                    // menu through start, which now goes to loading. The return skips the tick
                    // counting, since currentScreen has already changed.
                    showSplash = false;
                    firstLaunch = true;
                    loadStrings(9999, 0, Main.labels);
                    start();
                    return;
                }

                splashNow = System.currentTimeMillis();

                // Each splash image stays 2000 ms. After the third one the state becomes 2 and the
                // next update finishes.
                if (splashNow - splashStart > 2000L)
                {
                    if (splashIndex == 2)
                    {
                        splashState = 2;
                        break;
                    }

                    splashStart = System.currentTimeMillis();
                    splashIndex = Math.min(2, splashIndex + 1);
                    splashHalfWidth = ((Image) ScreenRenderer.images[splashImages[splashIndex]][0]).getWidth() / 2;
                    splashHalfHeight = ((Image) ScreenRenderer.images[splashImages[splashIndex]][0]).getHeight() / 2;
                }

                break;

            case 22:
                // Runs only on the first update after paint has drawn the loading screen. With the
                // last slot set to -1, only the common menu images are loaded.
                if (loadingDrawn && !loadingDone)
                {
                    loadingDone = true;
                    frameSprites[frameSprites.length - 1] = -1;
                    ScreenRenderer.requestImages(frameSprites);
                    ScreenRenderer.loadImages();
                    ScreenRenderer.loading = false;
                    // Height of the header sprite, which drawHeader uses to place it so it ends at
                    // y = 20.
                    headerHeight = ((Image) ScreenRenderer.images[ScreenRenderer.spriteInfo[21][0]][0]).getHeight();

                    if (firstLaunch)
                    {
                        setNextScreen(11);
                        break;
                    }

                    // Goes to the zooming wheel, and GameScreen.playMusic is called as the menu
                    // first appears.
                    setNextScreen(14);
                    GameScreen.playMusic(0, 100);
                }

                break;

            default:
                break;
        }

        screenTicks += Main.ms_iFrameTicks;
        elapsedTicks++;
    }

    /**
     * Tiles sprite 12 in 36-pixel steps. The last tile of each row and column is pulled back to
     * end exactly at the edge, overlapping its neighbour. With width 100 the tiles go at 0, 36 and
     * 64.
     */
    public static void drawBackground(int x, int y, int width, int height)
    {
        int offsetY = 0;

        for (int row = 0; row < (height + 35) / 36; row++)
        {
            int offsetX = 0;

            for (int column = 0; column < (width + 35) / 36; column++)
            {
                ScreenRenderer.drawSprite(12, x + offsetX, y + offsetY, 0, 0);
                offsetX += 36;

                if (offsetX + 36 > width)
                {
                    offsetX = width - 36;
                }
            }

            offsetY += 36;

            if (offsetY + 36 > height)
            {
                offsetY = height - 36;
            }
        }
    }

    private static void drawHeader(Graphics graphics)
    {
        if (openTicks > 15)
        {
            openTicks = 15;
        }

        // The border grows by 347 = 177 + 170 pixels in 15 frames, along two paths at once. One
        // path runs across the top then down the right side, the other down the left side then
        // across the bottom. At openTicks 10 the length is 231: the top is full and the right side
        // 55 tall.
        int length = 347 * openTicks / 15;
        ScreenRenderer.drawSprite(21, 0, 20 - headerHeight, 0, 0);
        graphics.setColor(11546672);

        if (length > 177)
        {
            graphics.fillRect(-1, 20, 177, 1);
            graphics.fillRect(176, 20, 1, 1 + length - 177);
        }
        else
        {
            graphics.fillRect(-1, 20, length, 1);
        }

        if (length > 170)
        {
            graphics.fillRect(-1, 20, 1, 170);
            graphics.fillRect(-1, 190, 1 + length - 170, 1);
        }
        else
        {
            graphics.fillRect(-1, 20, 1, length);
        }

        if (currentScreen != 16 && (currentScreen != 11 || !firstLaunch))
        {
            ScreenRenderer.drawSprite(titleIcon, 22, 20, 0, 0);
        }

        if (currentScreen != 11)
        {
            // Reveals one more title character per update, through elapsedTicks.
            int count = Math.min(elapsedTicks, Main.hints[titleStrings[currentScreen]].length());
            ScreenRenderer.drawString(graphics, 0, Main.hints[titleStrings[currentScreen]].substring(0, count), 57, 10, 0, 16);
        }
    }

    public static void drawSelection(Graphics graphics)
    {
        // Top of the highlight band: the selected row's baseline, minus the font baseline, minus
        // half the spare row height, taking scrolling into account.
        int top = WheelMenu.offsetY - ScreenRenderer.fontBaselines[1] - (rowHeight - ScreenRenderer.fontBaselines[1]) / 2
                + (WheelMenu.cursorIndex - WheelMenu.scrollOffset) * rowHeight;
        int bottom = top + rowHeight;
        boolean settled = false;

        if (openTicks > 15)
        {
            openTicks = 15;
        }

        graphics.setClip(-1, 0, 177, 208);
        // The black highlight grows from the centre as transitionAlpha falls. At 128 it is 88
        // pixels wide.
        int width = 177 * (256 - transitionAlpha) / 256;
        int height = (bottom - top) * (256 - transitionAlpha) / 256;
        graphics.setColor(0);
        graphics.fillRect(87 - (width >> 1), top + (bottom - top + 1 - height >> 1), width, height);
        // The top line's 177, 17 and 17 pixel segments start fully left of the screen and slide
        // in. The bottom line's segments come in from the right in reversed colour order.
        int lineX = -178 + 177 * (256 - transitionAlpha) / 256;

        if (transitionAlpha == 0)
        {
            settled = true;
        }

        if (!settled)
        {
            // Lines sliding in from both sides
            for (int i = 0; i < 3; i++)
            {
                graphics.setColor(lineColors[i]);
                graphics.fillRect(lineX, top, 177 * linePercents[i] / 100, 1);
                lineX += 177 * linePercents[i] / 100;
            }

            int bottomX = 176 - 177 * (256 - transitionAlpha) / 256 - 177 * linePercents[1] / 100 * 2;

            for (int i = 0; i < 3; i++)
            {
                graphics.setColor(lineColors[2 - i]);
                graphics.fillRect(bottomX, bottom, 177 * linePercents[2 - i] / 100, 1);
                bottomX += 177 * linePercents[2 - i] / 100;
            }
        }
        else
        {
            graphics.setColor(lineColors[0]);
            graphics.fillRect(-1, top, 177, 1);
            graphics.fillRect(-1, bottom, 177, 1);
            sparkleX++;

            if (++sparkleTicks > sparkleLife)
            {
                sparkleStep = -1;
            }

            // A negative phase restarts the sparkle at x 0 to 140 with a life of 30 to 49 frames,
            // climbing through -2, -1 before it shows. After the life runs out the step turns to
            // -1 and the phase falls back below 0.
            if (sparklePhase < 0)
            {
                sparkleTicks = 0;
                sparkleX = Math.abs(random.nextInt()) % 141;
                sparkleLife = 30 + Math.abs(random.nextInt()) % 20;
                sparkleStep = 1;
            }
            else
            {
                for (int i = 0; i <= 2; i++)
                {
                    // Segments i and 4 - i share colour phase + i, so the five segments mirror
                    // around the middle one. The bottom copy is shifted left by the band height.
                    graphics.setColor(sparkleColors[sparklePhase + i]);
                    graphics.fillRect(-1 + 5 * i + sparkleX, top, 5, 1);
                    graphics.fillRect(-1 + 5 * (4 - i) + sparkleX, top, 5, 1);
                    graphics.fillRect(-1 - (bottom - top) + 5 * i + sparkleX, bottom, 5, 1);
                    graphics.fillRect(-1 - (bottom - top) + 5 * (4 - i) + sparkleX, bottom, 5, 1);
                }
            }

            sparklePhase += sparkleStep;

            if (sparklePhase >= sparkleColors.length - 3)
            {
                sparklePhase = sparkleColors.length - 3;
            }
        }

        // Scroll arrows show for two of every four frames and only when the list has more rows
        // than fit.
        if (WheelMenu.slotCount > WheelMenu.windowSize && (Main.ms_iFrame & 3) < 2)
        {
            int arrowGap = WheelMenu.offsetY - (20 + layoutHeight) - ScreenRenderer.fontBaselines[1] >> 1;

            if (WheelMenu.scrollOffset > 0)
            {
                ScreenRenderer.drawSprite(16, 87, 20 + layoutHeight + arrowGap, 0, 0);
            }

            if (WheelMenu.scrollOffset + WheelMenu.windowSize < WheelMenu.slotCount)
            {
                ScreenRenderer.drawSprite(17, 87, 190 + bottomMargin - arrowGap, 0, 0);
            }
        }

        // Left and right arrows appear only for rows with more than one option, wobbling up to
        // three pixels.
        if (WheelMenu.frames[WheelMenu.cursorIndex].length > 1)
        {
            ScreenRenderer.drawSprite(18, -1 + arrowWidth * 2 - (Main.ms_iFrame & 3), top + (bottom - top >> 1), 0, 0);
            ScreenRenderer.drawSprite(19, 176 - arrowWidth * 2 + (Main.ms_iFrame & 3), top + (bottom - top >> 1), 0, 0);
        }
    }

    private static void drawMenu(Graphics graphics)
    {
        // Reveals one row per two updates. The background grows with openTicks, rounded down to an
        // even size.
        int count = Math.min(elapsedTicks / 2, WheelMenu.frames.length);

        if (openTicks > 15)
        {
            openTicks = 15;
        }

        drawBackground(-1, 20, 177 * openTicks / 15 >> 1 << 1, 170 * openTicks / 15 >> 1 << 1);
        drawSelection(graphics);
        WheelMenu.paint(graphics, count);
        graphics.setClip(0, 0, 176, 208);
    }

    public static void drawLoading(Graphics graphics)
    {
        int barY;

        // On first launch only the bar at the bottom is drawn. Otherwise the full panel is drawn
        // once, before loadingDrawn becomes true.
        if (firstLaunch)
        {
            graphics.setColor(16777215);
            barY = 198;
            graphics.fillRect(10, 198, 156, 5);
        }
        else
        {
            barY = 114;
        }

        if (!loadingDrawn && !firstLaunch)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setColor(16744448);
            graphics.fillRect(0, 70, 176, 1);
            graphics.fillRect(0, 138, 176, 1);
            ScreenRenderer.drawString(graphics, 0, Main.hints[63], 88, 92, 0, 17);
            graphics.setColor(16777215);
            graphics.fillRect(10, barY, 156, 5);
        }

        graphics.setColor(16711680);
        // Red fill proportional to loadProgress out of loadTotal, on a 156-pixel track.
        graphics.fillRect(10, barY, 156 * ScreenRenderer.loadProgress / ScreenRenderer.loadTotal, 5);
        loadingDrawn = true;
    }

    public static void drawSoftKeys(int left, int right)
    {
        if (left != -1)
        {
            ScreenRenderer.drawSprite(left, 2, 206, 0, 0);
        }

        if (right != -1)
        {
            ScreenRenderer.drawSprite(right, 174, 206, 0, 0);
        }
    }

    public static void drawBackdrop()
    {
        if (currentScreen != 22 && currentScreen != 20)
        {
            ScreenRenderer.screenGraphics.drawImage((Image) ScreenRenderer.images[4][0], 0, 0, 0);
        }
    }

    public static void paint(Graphics graphics)
    {
        // Reduces to firstLaunch or no splash pending, so the backdrop is skipped while the splash
        // is due.
        if (firstLaunch || !firstLaunch && !showSplash)
        {
            drawBackdrop();
        }

        // On the wheel screens, sprite 66 blinks for 12 frames out of every 24.
        if ((currentScreen == 10 || currentScreen == 13 || currentScreen == 12) && Main.ms_iFrame % 24 < 12)
        {
            ScreenRenderer.drawSprite(66, 0, 24, 0, 0);
        }

        switch (currentScreen)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 11:
            case 16:
            case 19:
            case 23:
                drawMenu(graphics);
                drawHeader(graphics);
                // Decay happens here in paint, so the highlight animation follows paint calls, not
                // updates.
                transitionAlpha = transitionAlpha * 2 / 3;

                if (currentScreen == 0 && hasScore && WheelMenu.cursorIndex == 1)
                {
                    byte lineHeight = ScreenRenderer.fontHeights[1];
                    graphics.setColor(0);
                    graphics.fillRect(4, scoreBoxTop - 1, 167, scoreBoxHeight);
                    graphics.setColor(16744448);
                    graphics.fillRect(4, scoreBoxTop - 1 + lineHeight + 8, 167, 1);
                    graphics.setColor(11579568);
                    graphics.drawRect(4, scoreBoxTop - 1, 167, scoreBoxHeight);
                    int titleY = scoreBoxTop + 4;
                    ScreenRenderer.drawString(graphics, 1, Main.hints[102], 88, titleY, 0, 5);
                    int scoreY = titleY + (lineHeight + 1 + 8);
                    ScreenRenderer.drawString(graphics, 1, quotedScore, 88, scoreY, 0, 5);
                    int labelY = scoreY + (lineHeight + 1);
                    ScreenRenderer.drawString(graphics, 1, scoreLabel, 88, labelY, 0, 5);
                    ScreenRenderer.drawString(graphics, 1, Main.hints[47 + scoreMode % 3], 88, labelY + (lineHeight - 3), 0, 5);
                }

                if (currentScreen == 7 && !itemAvailable)
                {
                    drawTicker(graphics, tickerText);
                }

                // The right soft key is hidden on first launch, matching handleInput, which
                // ignores back on screen 11 then.
                drawSoftKeys(77, firstLaunch ? -1 : 78);
                return;

            case 6:
                drawBackground(-1, 20, 177 * openTicks / openTicks >> 1 << 1, 170 * openTicks / openTicks >> 1 << 1);
                drawHeader(graphics);

                if (showLeftArrow && Main.ms_iFrame % 20 != 1)
                {
                    ScreenRenderer.drawSprite(18, 5, 104, 0, 0);
                }

                if (showRightArrow && Main.ms_iFrame % 20 != 1)
                {
                    ScreenRenderer.drawSprite(19, 170, 104, 0, 0);
                }

                ScreenRenderer.drawText(graphics, helpPages[helpPage], Main.hints, helpStyles[helpPage], 18, 49, 147, 1, 0, 9, 8);
                drawSoftKeys(80, 78);
                return;

            case 8:
                drawBackground(-1, 20, 177 * openTicks / openTicks >> 1 << 1, 170 * openTicks / openTicks >> 1 << 1);
                drawHeader(graphics);

                if (creditsLeftArrow && Main.ms_iFrame % 20 != 1)
                {
                    ScreenRenderer.drawSprite(18, 5, 104, 0, 0);
                }

                if (creditsRightArrow && Main.ms_iFrame % 20 != 1)
                {
                    ScreenRenderer.drawSprite(19, 170, 104, 0, 0);
                }

                for (int i = 0; i < creditsPages[creditsPage].length; i++)
                {
                    String strings[];
                    int index;

                    // Entries with the high bit set come from the label table
                    if ((creditsPages[creditsPage][i] & 0x8000) != 0)
                    {
                        strings = Main.labels;
                        index = creditsPages[creditsPage][i] ^ 0x8000;
                    }
                    else
                    {
                        strings = Main.hints;
                        index = creditsPages[creditsPage][i];
                    }

                    // Lines step 9 pixels and are centred in the 170-pixel area. Label entries use
                    // the page's entry count, and hint entries use creditsLines.
                    ScreenRenderer.drawString(graphics, 1, strings[index], 88,
                            20 + (170 - ((creditsPages[creditsPage][i] & 0x8000) != 0 ? creditsPages[creditsPage].length : creditsLines) * 9) / 2 + i * 9, 0, 5);
                }

                drawSoftKeys(80, 78);
                return;

            case 10:
                WheelMenu.paint(graphics, -1);
                ScreenRenderer.drawString(graphics, 0, Main.hints[menuData[currentScreen][WheelMenu.cursorIndex][WheelMenu.frameIndices[WheelMenu.cursorIndex]]], 88, 189, 0, 17);
                drawSoftKeys(77, -1);
                return;

            case 12:
            case 13:
            case 14:
            {
                // On screen 12 progress falls from 256 to 0, moving the wheel out. Screens 13 and
                // 14 invert it so the wheel moves in. The caption drops by up to 64 pixels as
                // progress nears 0.
                int progress = currentScreen == 12 ? zoomProgress : 256 - zoomProgress;
                int captionShift = 64 * (256 - progress) / 256;
                zoomProgress >>= 1;

                if (zoomProgress <= 0)
                {
                    // When the zoom ends, screen 12 opens the screen id in savedSelection, and 13
                    // and 14 settle on the interactive wheel 10.
                    setNextScreen(currentScreen == 12 ? savedSelection : 10);
                }

                if (currentScreen != 14)
                {
                    ScreenRenderer.drawSprite(21, -(176 * progress) / 256, 20 - headerHeight, 0, 0);
                }

                if (currentScreen != 14)
                {
                    ScreenRenderer.drawSprite(titleIcon, Math.max(22, 22 + 66 * progress / 256), Math.max(20, 20 + 125 * progress / 256), 0, 0);
                }

                // The wheel centre moves between (75, -42) at progress 256 and (163, -91) at
                // progress 0.
                WheelMenu.stepX = 75 + 88 * (256 - progress) / 256;
                WheelMenu.stepY = -42 + -49 * (256 - progress) / 256;
                WheelMenu.paint(graphics, currentScreen == 14 ? 0 : 1);
                ScreenRenderer.drawString(graphics, 0, Main.hints[captionIndex], 88, 189 + captionShift, 0, 17);
                drawSoftKeys(77, -1);
                return;
            }

            case 17:
                drawMenu(graphics);
                drawHeader(graphics);
                transitionAlpha = transitionAlpha * 2 / 3;
                drawTicker(graphics, tickerText);
                drawSoftKeys(itemAvailable ? 77 : -1, 78);
                return;

            case 18:
            {
                drawBackground(-1, 20, 177 * openTicks / openTicks >> 1 << 1, 170 * openTicks / openTicks >> 1 << 1);
                drawHeader(graphics);
                fillBar(graphics, 0, 82, 176, 46, 0, 1, 16751616);
                // With slideOut true and the offset at 256, a new preview enters from x - 176 and
                // settles at centre. With slideOut false it starts centred and drifts 176 pixels
                // right as the offset halves.
                int slide = slideOut ? -(slideOffset * 176 / 256) : 176 - slideOffset * 176 / 256;
                ScreenRenderer.drawSprite(31 + previewLevel, 88 + slide, 126, 0, 0);

                if (levelLeftArrow && Main.ms_iFrame % 6 != 1)
                {
                    ScreenRenderer.drawSprite(26, 15, 105, 0, 0);
                }

                if (levelRightArrow && Main.ms_iFrame % 6 != 1)
                {
                    ScreenRenderer.drawSprite(27, 160, 105, 0, 0);
                }

                int row;

                if (!levelUnlocked[levelIndex])
                {
                    row = lockedRow;
                }
                else
                {
                    row = levelIndex;
                }

                // Locked levels show the extra row from Main.hints; open ones show their own row
                // from Main.labels.
                ScreenRenderer.drawText(graphics, levelTexts[row], !levelUnlocked[levelIndex] ? Main.hints : Main.labels, helpStyles[0], 88, 105, 147, 0, 0, 14, 1);

                if (!itemAvailable)
                {
                    drawTicker(graphics, tickerText);
                }
                else
                {
                    // Groups the nine levels in threes: indices 0 to 2 use hints[145], 3 to 5 use
                    // hints[146], and 6 to 8 use hints[147].
                    ScreenRenderer.drawString(graphics, 0, Main.hints[145 + levelIndex * 3 / levelIds.length], 88, 159, 0, 5);
                }

                drawSoftKeys(77, 78);
                return;
            }

            case 20:
                if (splashIndex < 2)
                {
                    graphics.setColor(splashBackgrounds[splashIndex]);
                    graphics.fillRect(0, 0, 176, 208);
                }

                ScreenRenderer.drawSprite(splashSprites[splashIndex], 88 - splashHalfWidth, 104 - splashHalfHeight, 0, 0);
                graphics.drawString(" ", 0, 0, 0);
                break;

            case 21:
                drawBackground(-1, 20, 177 * openTicks / openTicks >> 1 << 1, 170 * openTicks / openTicks >> 1 << 1);
                drawHeader(graphics);
                fillBar(graphics, 0, 82, 176, 46, 0, 1, 16751616);

                if (Main.ms_iFrame % 6 != 1)
                {
                    // Arrows above and below the cursor letter blink off one frame in six.
                    ScreenRenderer.drawSprite(16, letterLeft + letterWidth * letterCursor, 105 - letterArrowOffset, 0, 0);
                }

                if (Main.ms_iFrame % 6 != 1)
                {
                    ScreenRenderer.drawSprite(17, letterLeft + letterWidth * letterCursor, 105 + letterArrowOffset, 0, 0);
                }

                for (int i = 0; i < 10; i++)
                {
                    ScreenRenderer.drawString(graphics, 0, String.valueOf(alphabet[nameLetters[i]]), letterLeft + 1 + letterWidth * i, 105, letterWidth, 17);
                }

                drawSoftKeys(77, 78);
                return;

            case 22:
                drawLoading(graphics);
                return;

            default:
                break;
        }
    }

    /**
     * Text at least 176 pixels wide bounces, with limit half the overflow plus 8: a width of 216
     * gives 28. Shorter text gets step 0, so it stays centred.
     */
    private static void setTicker(String text)
    {
        tickerText = text;
        int width;

        if ((width = ScreenRenderer.stringWidth(1, tickerText, 0)) >= 176)
        {
            tickerLimit = (width - 176) / 2 + 8;
            tickerStep = 1;
        }
        else
        {
            tickerStep = 0;
            tickerLimit = 1000;
        }

        tickerOffset = 0;
    }

    private static void drawTicker(Graphics graphics, String text)
    {
        fillBar(graphics, -1, tickerTop, 177, tickerHeight, 0, 1, 16751616);
        graphics.setColor(16777215);
        tickerOffset += tickerStep;

        // On passing the limit, the offset is clamped and the direction reversed. With limit 28 it
        // runs 0 up to 28, then down to -28, and back.
        if (Math.abs(tickerOffset) > tickerLimit)
        {
            tickerOffset = tickerLimit * tickerStep;
            tickerStep = -tickerStep;
        }

        ScreenRenderer.drawString(graphics, 1, text, 88 + tickerOffset, tickerBaseline, 0, 17);
    }

    private static void menuStateChangeSetup(int screen)
    {
        layoutHeight = margins[screen][0];
        bottomMargin = margins[screen][1];
    }

    /**
     * Fills the rectangle, then draws border strips only along its top and bottom edges.
     */
    public static void fillBar(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderSize, int borderColor)
    {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        graphics.fillRect(x, y, width, borderSize);
        graphics.fillRect(x, y + height - borderSize, width, borderSize);
    }

    /**
     * Section 0 always reads entry 0; other sections read entry index * 2 + section, so language
     * 1, section 2 reads entry 4. Lengths are one byte, or two when the high bit is set (low 7
     * bits plus the next byte shifted by 7). Characters are unsigned bytes. On any exception,
     * reading stops and strings already stored stay in target.
     */
    private static void loadStrings(int index, int section, String target[])
    {
        int entry = section == 0 ? 0 : index * 2 + section;

        try
        {
            DataInputStream stream = new DataInputStream(Main.ms_Main.getClass().getResourceAsStream(Main.resourcePaths[0]));
            // The file starts with a table of section offsets
            stream.skipBytes(entry * 4);
            // Skips from just past the offset just read to the absolute offset it names.
            // skipBytes, unlike skip, does not stop at the end of a buffered stream's buffer.
            stream.skipBytes(stream.readInt() - entry * 4 - 4);
            short count = stream.readShort();
            int lengths[] = new int[count];
            short maxLength = stream.readShort();
            char chars[] = new char[maxLength];

            for (int i = 0; i < count; i++)
            {
                lengths[i] = stream.readByte();

                if ((lengths[i] & 0x80) != 0)
                {
                    lengths[i] = lengths[i] & 0x7f | stream.readByte() << 7;
                }
            }

            for (int i = 0; i < count; i++)
            {
                for (int j = 0; j < lengths[i]; j++)
                {
                    int value;

                    if ((value = stream.readByte()) < 0)
                    {
                        value = 256 + value;
                    }

                    chars[j] = (char) value;
                }

                target[i] = new String(chars, 0, lengths[i]);
            }

            stream.close();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Reads sections 1 and 2 for the current language. It then builds the screen 17 labels and
     * rewrites hints 73 to 76, the screen 19 rows, from Main.labels, so Main.labels must already
     * be loaded. It also appends the MIDlet-Version property to hints[215].
     */
    public static void loadLanguage()
    {
        loadStrings(language, 1, Main.messages);
        loadStrings(language, 2, Main.hints);

        for (int i = 0; i < 3; i++)
        {
            pageLabels[i * 2] = Main.hints[158 + i] + Main.hints[117];
            pageLabels[i * 2 + 1] = Main.hints[158 + i] + Main.hints[116];
        }

        pageLabels[6] = Main.hints[22];

        for (int i = 0; i < menuData[19].length; i++)
        {
            Main.hints[73 + i] = Main.labels[44 + i] + " " + Main.hints[72];
        }

        Main.hints[215] = Main.hints[215] + Main.ms_Main.getAppProperty("MIDlet-Version");
    }

    /**
     * Kind 60 adds the column 5 bits to unlockedModes; the first row adds 4, opening row 2 of
     * screen 7. Kind 61 opens one picker level and sets its bit. Kind 62 adds to unlockedExtras;
     * its two rows add 1 and 4, the bits screen 17 tests.
     */
    public static void unlock(int item)
    {
        switch (unlockTable[item][0])
        {
            case 60:
                unlockedModes += unlockTable[item][5];
                return;

            case 61:
                levelUnlocked[unlockTable[item][5]] = true;
                unlockedLevels |= 1 << unlockTable[item][5];
                return;

            case 62:
                unlockedExtras += unlockTable[item][5];
                break;

            default:
                break;
        }
    }

    public static void handleInput()
    {
        // The back key uses backScreens for these screens. Screen 11 is excluded on first launch,
        // so a language must be chosen.
        if ((currentScreen == 0 || currentScreen == 3 || currentScreen == 1 || currentScreen == 23 || currentScreen == 4
                || currentScreen == 7 || currentScreen == 11 && !firstLaunch || currentScreen == 5 || currentScreen == 6
                || currentScreen == 8 || currentScreen == 17 || currentScreen == 18 || currentScreen == 19
                || currentScreen == 21) && Main.isInputActive(5, true))
        {
            setNextScreen(backScreens[currentScreen]);
        }

        switch (currentScreen)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 17:
            case 19:
            case 23:
                WheelMenu.update();

                // A new selection restarts the highlight grow and the sparkle.
                if (WheelMenu.cursorIndex != lastSelection)
                {
                    transitionAlpha = 256;
                    lastSelection = WheelMenu.cursorIndex;
                    sparklePhase = -2;
                    return;
                }

                break;

            case 6:
                if (Main.isInputActive(2, true) && helpPage > 0)
                {
                    helpPage--;
                    return;
                }

                if (Main.isInputActive(3, true) && helpPage < helpPages.length - 1)
                {
                    helpPage++;
                    return;
                }

                // The select key moves to the next page, and on the last page it leaves like the
                // back key.
                if (Main.isInputActive(4, true))
                {
                    if (helpPage < helpPages.length - 1)
                    {
                        helpPage++;
                        return;
                    }

                    setNextScreen(backScreens[currentScreen]);
                    return;
                }

                break;

            case 7:
                WheelMenu.update();

                if (WheelMenu.cursorIndex != lastSelection)
                {
                    transitionAlpha = 256;
                    lastSelection = WheelMenu.cursorIndex;
                    sparklePhase = -2;
                    return;
                }

                break;

            case 8:
            {
                // Key sequence on the credits screen unlocks everything
                if (!cheatUsed)
                {
                    // Progress advances when a pressed key matches the expected code. When none of
                    // the four checks matches, progress returns to 0.
                    cheatProgress = Main.isInputActive(0, false) && cheatSequence[cheatProgress] == 0
                            || Main.isInputActive(1, false) && cheatSequence[cheatProgress] == 1
                            || Main.isInputActive(2, false) && cheatSequence[cheatProgress] == 2
                            || Main.isInputActive(3, false) && cheatSequence[cheatProgress] == 3 ? cheatProgress + 1 : 0;

                    // The full sequence sets mask bits 0 to 10 and opens every level, and it can
                    // fire only once.
                    if (cheatProgress == cheatSequence.length)
                    {
                        cheatUsed = true;
                        unlockedModes = 2047;
                        unlockedExtras = 2047;
                        unlockedLevels = 2047;

                        for (int i = 0; i < levelUnlocked.length; i++)
                        {
                            levelUnlocked[i] = true;
                        }
                    }
                }

                int previousPage = creditsPage;

                if (Main.isInputActive(2, true) && creditsPage > 0)
                {
                    creditsPage--;
                }
                else if (Main.isInputActive(3, true) && creditsPage < creditsPages.length - 1)
                {
                    creditsPage++;
                }
                else if (Main.isInputActive(4, true))
                {
                    if (creditsPage < creditsPages.length - 1)
                    {
                        creditsPage++;
                    }
                    else
                    {
                        setNextScreen(backScreens[currentScreen]);
                    }
                }

                if (previousPage != creditsPage)
                {
                    // Recounts lines so the new page is centred correctly.
                    creditsLines = ScreenRenderer.countLines(creditsPages[creditsPage], Main.hints, creditsStyles[0], 147, 1, 0);
                    return;
                }

                break;
            }

            case 16:
                WheelMenu.update();
                break;

            case 18:
                if (Main.isInputActive(2, true) && levelIndex > 0)
                {
                    levelIndex--;

                    // If a preview is in place, it starts leaving to the right. The next image
                    // loads after the delay through update.
                    if (slideOut)
                    {
                        slideOffset = 256;
                        slideOut = false;
                    }
                }

                if (Main.isInputActive(3, true) && levelIndex < levelUnlocked.length - 1)
                {
                    levelIndex++;

                    if (slideOut)
                    {
                        slideOffset = 256;
                        slideOut = false;
                    }
                }

                // Play starts only on open levels; locked ones show their price in the ticker
                // instead.
                if (Main.isInputActive(4, true) && levelUnlocked[levelIndex])
                {
                    Main.StartMode(2, -1, true, false, levelIds[levelIndex]);
                }

                // Any index change restarts the preview delay, so update loads the new preview
                // once the index has stayed put for previewDelay ticks.
                if (levelIndex != lastLevelIndex)
                {
                    lastLevelIndex = levelIndex;
                    previewTimer = 0;
                    previewLoaded = false;
                    return;
                }

                break;

            case 21:
            {
                if (Main.isInputActive(2, true) && letterCursor > 0)
                {
                    letterCursor = letterCursor - 1;
                }
                else if (Main.isInputActive(3, true) && letterCursor < 9)
                {
                    letterCursor = letterCursor + 1;
                }

                if (Main.isInputActive(0, true))
                {
                    // Adding length - 1 modulo length steps back one letter with wrap-around, so a
                    // space (0) becomes 'Z' (26).
                    nameLetters[letterCursor] = (nameLetters[letterCursor] + (alphabet.length - 1)) % alphabet.length;
                }
                else if (Main.isInputActive(1, true))
                {
                    // Steps forward one letter, so 'Z' (26) wraps around to a space (0).
                    nameLetters[letterCursor] = (nameLetters[letterCursor] + 1) % alphabet.length;
                }

                if (Main.isInputActive(4, true))
                {
                    char name[] = new char[10];

                    for (int i = 0; i < 10; i++)
                    {
                        name[i] = alphabet[nameLetters[i]];
                    }

                    // Trimming drops spaces at either end, so unused cells at the ends are not
                    // kept in the name.
                    playerName = new String(name).trim();
                    Main.StartMode(2, 0, true, false, 0);
                    return;
                }

                break;
            }

            default:
                break;
        }
    }
}
