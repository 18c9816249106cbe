/*
 * Runs one darts match as a tick-driven state machine: startGame sets up the players and the
 * aiming tables and enters the loading state, and from then on update, paint and handleInput are
 * called each frame and branch on currentState. Transitions are recorded with requestState and
 * applied by enterState at the top of the next update, so per-state setup lives in enterState,
 * per-tick logic in update, drawing in paint and input mapping in handleInput, while updateDepth
 * makes the last three return during a transition. A throw goes from aiming (2) through the
 * pulsing power circle (3) and flight (4) to landing (5), where checkTurnEnd scores the dart
 * according to gameMode, checkLegWon and checkRoundOver pick the next state, and state 12 hands
 * over darts, turns or legs. All match data is kept in static fields shared by these methods, and
 * board positions use units where 6400 maps to 86 screen pixels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Darts match scene: state machine, aiming and throwing, scoring and the
 * intro, result and menu screens around a match.
 */
public final class GameScene
{

	/**
	 * Screen whose branches currently run in update, paint and handleInput; only enterState
	 * assigns it.
	 */
	public static int currentState;

	/**
	 * Target of the latest requestState. update enters it before doing anything else, so when
	 * several requests are made in one frame, the last one wins.
	 */
	public static int pendingState;

	/**
	 * State that was current before the last enterState. Entries read it: state 2 keeps the
	 * power-shot timer when coming back from 3, state 15 restores the cursor, and state 22 picks
	 * its background.
	 */
	public static int previousState;

	/**
	 * Forces update to re-enter pendingState even when it equals currentState, which lets state 18
	 * re-run its own entry to switch to the rules page.
	 */
	public static boolean stateChanged;

	/**
	 * Game ticks since the current state was entered. enterState resets it after its switch and
	 * update adds Main.ms_iFrameTicks at the end of every call.
	 */
	public static int stateTicks;

	/**
	 * update calls since entry. The slide animations wait until it exceeds 1 before they move.
	 */
	public static int stateFrames;

	/**
	 * Nonzero only while enterState is running; update, paint and handleInput return at once while
	 * it is set.
	 */
	public static int updateDepth;

	/**
	 * Rule set index 0 to 6. Modes 0 and 1 count down from 501 and 301, 2 to 4 are number-target
	 * games, 5 is the memory sequence and 6 the timed target score.
	 */
	public static int gameMode;

	/**
	 * True for modes 5 and 6: the scoreboard has a single row, players never swap and the leg
	 * checks in checkLegWon do not apply.
	 */
	public static boolean isSpecialMode;

	/**
	 * Set to 1 when the level passed to startGame is negative. It selects the option flags, the
	 * backgrounds, the scoring bonuses and the level table rows used for the opponent.
	 */
	public static int quickMatch;

	/**
	 * selectedLevel % 3; the third level of each venue (variant 2) leads to the ending screen when
	 * won.
	 */
	public static int variantIndex;

	public static int selectedLevel;

	/**
	 * Top of the opponent sprite area on the quick-match intro; the text box is drawn one pixel
	 * below it at textBoxY2.
	 */
	public static int textBoxY;

	public static int textBoxY2;

	/**
	 * Aim point in board units, kept within ±6400 by update. Every conversion to pixels uses value
	 * * 86 / 6400, so the full range covers ±86 pixels.
	 */
	public static int aimX;

	public static int aimY;

	/**
	 * Per-update aim step. handleInput starts it at ±64 and update grows its size by 64 each
	 * update up to 512, so held keys accelerate the crosshair.
	 */
	public static int velocityX;

	public static int velocityY;

	/**
	 * Colors cycled by drawRings across the five crosshair bars.
	 */
	public static final int[] ringColors =
	{
	  16777215, 13684991, 10526975, 7368959, 4210943, 16777215, 16765136, 16752800, 16740464, 16728128
	};

	/**
	 * Length of the power-shot countdown, set to five seconds of ticks when aiming starts fresh.
	 */
	public static int timeLimit;

	/**
	 * Ticks used from timeLimit. It accumulates in state 2 only when hasPowerShot is set.
	 */
	public static int elapsedTime;

	/**
	 * Output of sectorPoint: offset from the board centre in board units.
	 */
	public static int shotOffsetX;

	public static int shotOffsetY;

	/**
	 * Side length in pixels of the cached board image drawn during the power circle. It is
	 * computed once in startGame and comes out at 147.
	 */
	public static int boardSize;

	public static int boardHalf;

	public static Image boardImage;

	/**
	 * Draws into boardImage; enterState(3) swaps it into ScreenRenderer.drawTarget while rendering
	 * the board.
	 */
	public static Graphics boardGraphics;

	public static Graphics savedTarget;

	/**
	 * Current radius of the pulsing power circle in board units. On release it becomes the scatter
	 * radius of the throw.
	 */
	public static int dartDistance;

	/**
	 * Current growth rate of dartDistance. circleAccel is added to it every tick, so the circle
	 * expands, slows down and then shrinks.
	 */
	public static int circleSpeed;

	/**
	 * Pixel radius of the circle currently shown, recomputed in paint for states 3 and 4.
	 */
	public static int displayedDistance;

	/**
	 * Start and reset radius of the power circle. Releasing while dartDistance equals it gives
	 * throwSpread 1, a perfect throw.
	 */
	public static int maxDistance;

	/**
	 * Radius at which startGame's integration ended; paint draws it as the outer guide circle when
	 * auto aim is off.
	 */
	public static int turnPeakDistance;

	public static int turnStartSpeed;

	public static int circleAccel;

	/**
	 * Extra radius added to every circle once the pulse has cycled twice. It grows by 12 per
	 * update up to 1280 and is reset when aiming starts fresh.
	 */
	public static int spreadGrowth;

	/**
	 * Number of completed pulse cycles during this aim; spreadGrowth starts once it reaches 2.
	 */
	public static int hitCount;

	public static boolean spreadEnabled;

	public static boolean isAutoAim;

	public static boolean hasPowerShot;

	/**
	 * Power circle parameters for player 0 (radius, speed, acceleration). The alt set below serves
	 * player 1, and startGame fills both from aimTable row 0.
	 */
	public static int startDistance;

	public static int startSpeed;

	public static int startAcceleration;

	public static int peakDistance;

	public static int altStartDistance;

	public static int altStartSpeed;

	public static int altStartAcceleration;

	public static int altPeakDistance;

	/**
	 * Landing point in board units, chosen by aimThrow as the aim plus a random offset inside
	 * throwSpread.
	 */
	public static int targetX;

	public static int targetY;

	/**
	 * Scatter radius used by aimThrow. The special value 1 marks a perfect throw: zero scatter,
	 * sparks, vibration and combo bonuses.
	 */
	public static int throwSpread;

	/**
	 * Vertical speed of the flying dart. It starts at -1280 and gains 128 per tick, so the dart
	 * rises and then falls back to targetY.
	 */
	public static int dartVelocity;

	public static int dartHeight;

	/**
	 * Last argument passed to drawSprite for the flying dart; state 4 resets it to 0.
	 */
	public static int dartSpriteFlags;

	public static int flightTicks;

	/**
	 * Ticks from launch to landing. The static block computes it from the same motion that state 4
	 * runs, so paint can interpolate x with flightTicks / flightDuration.
	 */
	public static int flightDuration;

	public static int sparkAngle;

	/**
	 * How long the floating score text stays in state 5: 20 ticks normally and 40 at the end of an
	 * X01 turn.
	 */
	public static int scoreDisplayTicks;

	/**
	 * Ring boundary radii in board units, from the centre outward. computeScore counts how many of
	 * them a point lies beyond: 0 bull, 1 outer bull, 2 inner single, 3 treble, 4 outer single, 5
	 * double, 6 off the board.
	 */
	public static final int[] sectorSizes =
	{
	  320, 640, 2752, 3200, 4608, 4928
	};

	/**
	 * Squares of sectorSizes so computeScore can compare against x*x + y*y without a square root;
	 * the first entry is 320 * 320 = 102400.
	 */
	public static final int[] sectorSizeSquares = new int[sectorSizes.length];

	/**
	 * Numbers around the board, indexed by the wedge that findSector returns.
	 */
	public static final int[] dartOrder =
	{
	  10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6
	};

	/**
	 * Twenty (x, y) boundary directions between wedges, each about 1000 long (987² + 156² ≈
	 * 1000²). findSector tests points against consecutive pairs with crossProduct.
	 */
	public static final int[] sectorAngles =
	{
	  987, 156, 891, 453, 707, 707, 453, 891, 156, 987, -156,
	  987, -453, 891, -707, 707, -891, 453, -987, 156, -987, -156,
	  -891, -453, -707, -707, -453, -891, -156, -987, 156, -987, 453,
	  -891, 707, -707, 891, -453, 987, -156
	};

	/**
	 * For number n at index n - 1, the angle of that wedge's middle on the 512-step sine table.
	 * For example, number 20 sits at wedge 14 of dartOrder and sectorPoint gives 15 * 512 / 20 =
	 * 384, the value stored here.
	 */
	public static final int[] sectorAngleIndex =
	{
	  410, 77, 128, 461, 358, 0, 179, 230, 307, 26, 256,
	  333, 486, 282, 51, 205, 102, 435, 154, 384
	};

	/**
	 * Single-dart scores the computer may aim for in X01, from largest to smallest; chooseAiTarget
	 * scans it in both directions.
	 */
	public static final int[] checkoutScores =
	{
	  60, 57, 54, 51, 50, 48, 45, 42, 40, 39, 38, 36, 34, 33, 32, 30, 27, 28, 26,
	  25, 24, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5,
	  4, 3, 2, 1
	};

	/**
	 * Highest remaining score that isValidCheckout allows with 1, 2 and 3 darts.
	 */
	public static final int[] checkoutThresholds =
	{
	  50, 110, 170
	};

	/**
	 * Remaining scores at or under the 2-dart and 3-dart thresholds that still cannot be finished.
	 * Row 0 is null because the one-dart case is tested directly.
	 */
	public static final int[][] checkoutTable =
	{
		null,
		{109, 108, 106, 105, 103, 102, 99},
		{169, 168, 166, 165, 163, 162, 159}
	};

	/**
	 * Squared distance from the centre of each player's latest dart, written by computeScore; the
	 * bull-off compares the two entries.
	 */
	public static int[] lastDistanceSq = new int[2];

	/**
	 * Player now throwing, 0 or 1. When vsComputer is set, player 1 is played by chooseAiTarget.
	 */
	public static int currentPlayer;

	public static int startingPlayer;

	/**
	 * True when player 1 is computer-controlled; isHumanTurn reads it.
	 */
	public static boolean vsComputer;

	/**
	 * Cleared when a dart ends the turn early (bust, finish, miss, or the target reached). State
	 * 12 then skips the remaining darts.
	 */
	public static boolean isWaitingForThrow;

	public static int dartsLeft;

	/**
	 * Darts landed this turn. It also indexes the next free slot in the marks arrays.
	 */
	public static int dartsThrown;

	/**
	 * X01 remaining score at the start of the turn. It is used to restore the score on a bust and
	 * to compute the turn total.
	 */
	public static int baseScore;

	/**
	 * Mode 3 total at the start of the turn; each dart's penalty is added to it, replacing the
	 * previous dart's value.
	 */
	public static int roundBase;

	/**
	 * Three distinct target numbers for the current mode 4 turn, one per dart.
	 */
	public static int[] aiDarts = new int[3];

	public static String roundInfo;

	/**
	 * Points of the latest dart, taken from the low byte of computeScore. The number modes divide
	 * it back to the bare number.
	 */
	public static int lastRoll;

	/**
	 * Ring flags of the latest dart: 0x100 double, 0x200 treble, 0x400 inner single, 0x800 outer
	 * single.
	 */
	public static int lastFlags;

	public static boolean isHighScoreText;

	/**
	 * Consecutive perfect throws within a turn; it picks the bonus multiplier in state 4.
	 */
	public static int comboCount;

	/**
	 * True while the two players throw one dart each to decide who starts the leg.
	 */
	public static boolean isBullOff;

	/**
	 * When true, each turn change in state 12 advances turnCount.
	 */
	public static boolean isTurnAdvancing;

	public static String scoreText;

	public static String subScoreText;

	/**
	 * Stays true while the current leg is undecided. checkLegWon clears it and checkRoundOver then
	 * returns 13.
	 */
	public static boolean isTurnOpen;

	/**
	 * Leg number; state 10 sets -1 so the first leg's increment in state 0 makes it 0.
	 */
	public static int legCount;

	public static int winnerIndex;

	public static int[] legWins = new int[2];

	/**
	 * Set once the first leg starts; state 18 then returns to the pause menu instead of starting a
	 * leg.
	 */
	public static boolean gameStarted;

	public static boolean rulesShown;

	/**
	 * Turns played in this leg. Modes 3 and 4 end the leg on it, and mode 4 shows turnCount / 2 +
	 * 1 as the round.
	 */
	public static int turnCount;

	/**
	 * Darts thrown by each player this leg; values 8 and 9 trigger extra texts in mode 0.
	 */
	public static int[] throwCounts = new int[2];

	public static int legsToWin;

	/**
	 * Legs the career player has lost in this match; it indexes roundPercents in state 21.
	 */
	public static int legsLost;

	/**
	 * Per-player target number in modes 2 and 3.
	 */
	public static int[] playerScores = new int[2];

	/**
	 * Mode 2 progress beyond the start; reaching 20 or more switches the target to the bull (50).
	 */
	public static int[] playerBonus = new int[2];

	/**
	 * Two cell color schemes, each holding a gradient top, a gradient bottom and a border color.
	 */
	public static final int[][] colorTable =
	{
		{67429, 7065086, 39423}, {6250848, 12829635, 16777215}
	};

	/**
	 * Per gameMode, pairs of (label key, font) describing the scoreboard columns; a key with
	 * 0x8000 set reads Main.labels instead of Main.hints.
	 */
	public static final int[][] columnLayout =
	{
		{32768, 1, 41, 1, 42, 1}, {32768, 1, 41, 1, 42, 1}, {32768, 1, 41, 1, 65, 1},
		{32768, 1, 41, 1, 66, 1, 67, 1}, {32768, 1, 41, 1, 68, 1, 69, 1}, {166, 1, 167, 1},
		{172, 1, 173, 1, 174, 1, 175, 1, 176, 1}
	};

	/**
	 * Header hint per column for each mode; the first column also gets legsToWin appended outside
	 * the special modes.
	 */
	public static final int[][] columnTitles =
	{
		{51, 41, 42}, {51, 41, 42}, {51, 41, 65}, {51, 41, 66, 67}, {51, 41, 68, 69}, {166, 167},
		{172, 173, 174, 175, 176}
	};

	/**
	 * Color scheme per column: row 0 serves modes 0 to 4, row 1 mode 5 and row 2 mode 6.
	 */
	public static final int[][] columnColors =
	{
		{0, 1, 1, 1}, {1, 1, 1}, {1, 1, 1, 1, 0}
	};

	/**
	 * Values shown on the scoreboard as [column][player], sized by buildScoreboard to the number
	 * of columns in the current mode.
	 */
	public static int[][] scoreTable;

	/**
	 * Per-column pixel width, centre and left edge inside scoreImage, filled by buildScoreboard.
	 */
	public static int[] cellWidths = new int[5];

	public static int boardX;

	public static int panelY;

	public static int boardHeight;

	public static int boardWidth;

	public static Image scoreImage;

	public static Graphics scoreGraphics;

	public static int titleY;

	public static int rowHeight;

	public static int headerHeight;

	public static int[] cellCenters = new int[5];

	public static int[] cellLeft = new int[5];

	/**
	 * Per player: the remaining X01 score can be checked out with the darts available, so
	 * drawScoreboard blinks it.
	 */
	public static boolean[] rowActive = new boolean[2];

	/**
	 * Last non-empty text drawn in each cell, restored on the visible phase of a blink.
	 */
	public static String[][] cellText;

	/**
	 * Pre-rendered bottom message bar, rebuilt only when its height changes.
	 */
	public static Image messageImage;

	public static Graphics messageGraphics;

	public static int messageHeight;

	/**
	 * Up to three message lines shown one after another; a null entry ends the chain.
	 */
	public static String[] messageLines = new String[3];

	public static int messageIndex;

	public static int panelLeft;

	public static int messageWidth;

	public static int panelRight;

	/**
	 * True while the current message line has time left; drawScoreboard updates it every frame.
	 */
	public static boolean isMessageShowing;

	/**
	 * While set, state 5 does not move on, so the throw waits until the message has been read.
	 */
	public static boolean isMessageBlocking;

	/**
	 * Makes the bar flash during the first messageDelay ticks of a line.
	 */
	public static boolean isMessageAnimated;

	public static final int messageDelay = Main.fps / 2;

	/**
	 * Ticks the current line has been shown. It advances only inside drawScoreboard, so messages
	 * progress only on screens that draw the scoreboard.
	 */
	public static int messageElapsed;

	public static int messageDuration;

	/**
	 * Frame counter of the message bar; its low bit sets the flash phase.
	 */
	public static int messageOffset;

	public static String[] rowLabels = new String[2];

	public static String[] rowValues = new String[2];

	public static int rowBoxTop;

	public static int rowTextY;

	public static int rowSpacing;

	public static int rowHeightBox;

	public static int rowCenterX;

	public static int rowValueWidth;

	/**
	 * Rotation of the four spinning sprites on the 180 screen, advanced by 8 per tick.
	 */
	public static int spinAngle;

	public static int spinRadius;

	/**
	 * Wall-clock time at which the spin collapsed, or -1 before that; state 11 leaves two seconds
	 * later.
	 */
	public static long lastWinTime;

	/**
	 * Consecutive maximum turns per player. The banner text shows from the second one, and any
	 * other completed turn clears it.
	 */
	public static int[] roundTurns = new int[2];

	public static String[] rowTitles = new String[2];

	public static final int[] boardImageIds =
	{
	  31, 32, 33, 34
	};

	public static final int[] boardIdsBase =
	{
	  41, 42, 43, 44
	};

	public static int overlayX;

	public static int overlayY;

	/**
	 * Open/close progress from 256 to 0, multiplied by 2/3 every update, so it reaches 0 after 13
	 * steps (256, 170, 113, 75, ... 1, 0).
	 */
	public static int openProgress;

	/**
	 * Second-stage progress with the same 256 to 0 decay, used for the opponent sprite, the texts
	 * and the boxes.
	 */
	public static int slideAmount;

	/**
	 * Horizontal slide of banners, where 256 is one screen width; it moves 12 per tick.
	 */
	public static int slideOffset;

	/**
	 * True while a screen is opening. Confirm input clears it, and the same animation values then
	 * play back as closing.
	 */
	public static boolean isSliding;

	public static int boardIndex;

	public static int messageY;

	public static int shotWidthPx;

	public static int shotHeightPx;

	/**
	 * Ticks state 9 waits before its second stage opens by itself.
	 */
	public static final int slideDelay = 3 * Main.ms_iMillisPerTick / 2;

	public static int titleLineY;

	/**
	 * Direction of the background pan; drawBackground flips it at ±12800.
	 */
	public static boolean panForward;

	/**
	 * Per venue sprite ids placed in the sprite list by prepareFrame.
	 */
	public static final int[] venueImages =
	{
	  40, 24, 24, 24
	};

	/**
	 * Per venue stadium sprite drawn by drawBackground.
	 */
	public static final int[] stadiumSprites =
	{
	  64, 68, 68, 68
	};

	public static final byte[] venueFrames =
	{
	  -1, 6, 7, -1
	};

	/**
	 * Used as the y position of each crowd row in drawBackground.
	 */
	public static final int[] crowdRowY =
	{
	  160, 140, 130
	};

	/**
	 * Base sprite of each crowd row; the animation frame is added to it.
	 */
	public static final int[] crowdSprites =
	{
	  47, 47, 69
	};

	/**
	 * Ticks per animation frame for each crowd row. The frame index runs 0 to crowdSteps - 1 and a
	 * 3 is folded back to 1, giving 0, 1, 2, 1 for four-step rows.
	 */
	public static final int[] crowdPeriods =
	{
	  5, 4, 5
	};

	public static final int[] crowdSteps =
	{
	  4, 4, 2
	};

	/**
	 * Parallax percentage for each crowd row; at the pan limit they shift by 96, 68 and 40 pixels.
	 */
	public static final int[] crowdParallax =
	{
	  48, 34, 20
	};

	public static final byte[] crowdFrames =
	{
		-1, 8
	};

	public static final byte[] backCrowdFrames =
	{
		-1, 9
	};

	public static int crowdTicks = 0;

	/**
	 * Background pan position from -12800 to 12800; each layer scales it by its own percentage and
	 * shifts right by 6.
	 */
	public static int panPosition;

	public static int textBoxHeight;

	public static Image textBoxImage;

	public static Graphics textBoxGraphics;

	/**
	 * Single-entry arrays so one message id can be given to countLines and drawText.
	 */
	public static int[] textBoxLines = new int[1];

	public static byte[] textBoxAlign = new byte[1];

	/**
	 * Opponent index, used for sprites 31 + n and 86 + n, the labels, the portraits and
	 * opponentStats.
	 */
	public static int opponentIndex;

	public static String[] playerNames = new String[2];

	public static int selectedMode;

	/**
	 * Crop offsets of each opponent's portrait inside its 40 x 40 image; entry 9 serves the player
	 * portrait.
	 */
	public static final int[][] portraitOffsets =
	{
		{47, 23}, {39, 21}, {42, 18}, {33, 19}, {22, 19}, {56, 18},
		{45, 17}, {42, 19}, {51, 20}, {37, 23}
	};

	public static Image opponentImage;

	public static Graphics opponentGraphics;

	public static Image playerImage;

	public static Graphics playerGraphics;

	/**
	 * Two statistics per opponent, shown in the scrolling ticker of state 9.
	 */
	public static final int[][] opponentStats =
	{
		{46, 1}, {48, 9}, {22, 8}, {36, 7}, {37, 6},
		{37, 5}, {35, 4}, {42, 3}, {24, 2}
	};

	public static String[] statusTexts = new String[4];

	public static int[] statusWidths = new int[4];

	public static int statusTotalWidth;

	public static int statusScroll;

	/**
	 * Per career level: opponent index, minimum and maximum scatter radius of the computer's
	 * throw, and aiming accuracy 0 to 99. Rows from 12 on are read through
	 * MenuScreen.levelIndex.
	 */
	public static final int[][] levelTable =
	{
		{1, 576, 1920, 1}, {2, 512, 1792, 30}, {3, 448, 1664, 30}, {4, 384, 1280, 30},
		{5, 320, 1216, 99}, {6, 320, 1152, 99}, {7, 256, 1088, 30}, {8, 256, 1024, 60}, {0, 192, 960, 99},
		{3, 192, 832, 1}, {6, 128, 768, 50}, {0, 64, 576, 99}, {2, 512, 1792, 30}, {3, 448, 1664, 30},
		{5, 384, 1536, 99}, {6, 320, 1280, 30}, {7, 256, 1152, 30}, {8, 256, 1024, 60}, {0, 192, 960, 99},
		{3, 192, 768, 1}, {0, 64, 576, 99}
	};

	/**
	 * Power circle presets {start speed, acceleration, start radius}. Row 0 is the normal circle,
	 * auto aim picks a random row, and row 3 sizes the cached board image.
	 */
	public static final int[][] aimTable =
	{
		{832, -108, 960}, {640, -96, 960}, {640, -106, 960}, {512, -42, 960}, {384, -64, 960}
	};

	/**
	 * Camera offset in pixels. Each frame it moves halfway toward a third of the aim, e.g. for aim
	 * 60 px: 0, 10, 15, 17, 18, 19 and then it stays at 19.
	 */
	public static int cameraX;

	public static int cameraY;

	/**
	 * Screen y of the board centre, centred in the space above the scoreboard and message bar.
	 */
	public static int boardY;

	public static final int boardYOffset = ScreenRenderer.spriteInfo[24][6] - 26;

	/**
	 * Landed darts in pixels relative to the board centre, kept sorted by y so darts lower on
	 * screen are drawn last.
	 */
	public static final int[] marksX = new int[3];

	public static final int[] marksY = new int[3];

	public static final int[] marksId = new int[3];

	public static int lastMarkX;

	public static int lastMarkY;

	public static final byte[] wallFrames =
	{
		-1, 0, 1, 2
	};

	public static int panelHeight;

	public static int panelHalf;

	public static final short[] continueRow =
	{
	  55
	};

	public static final short[] rulesRow =
	{
	  58
	};

	public static final short[] soundRow =
	{
	  16, 52, 53, 54
	};

	public static final short[] vibraRow =
	{
	  13, 12
	};

	public static final short[] quitRow =
	{
	  56
	};

	/**
	 * Entries of the pause menu, assembled in state 15 together with the index fields below.
	 */
	public static short[][] menuItems = new short[6][];

	public static short[][] confirmRows =
	{
		{40}, {39}
	};

	public static int menuTitle;

	public static int continueIndex;

	public static int rulesIndex;

	public static int soundIndex;

	public static int vibraIndex;

	public static int quitIndex;

	public static int panelHeightOffset;

	public static int menuCount;

	/**
	 * Rules text ids for each gameMode; the last row is the extra rules page shown before a
	 * bull-off.
	 */
	public static final int[][] rulesTexts =
	{
		{150}, {150}, {151}, {152}, {153}, {155}, {156}, {154}
	};

	public static final byte[] rulesStyles =
	{
	  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	public static int menuHeight;

	public static int menuTop;

	public static final int menuRowHeight = ScreenRenderer.fontHeights[1] - 2;

	/**
	 * Entries 0 to 4 are indexed by comboCount - 1 as multipliers of the dart score; entry 4 is
	 * also the 150-plus turn bonus and entry 5 the bust penalty.
	 */
	public static final int[] bonusScores =
	{
	  2, 5, 10, 500, 1000, -300
	};

	public static String[] bonusLabels = new String[5];

	/**
	 * Career points earned in this match; it is multiplied by roundPercents in state 21.
	 */
	public static int roundPoints;

	public static int lastPointsShown;

	public static int roundDetailPoints;

	public static String pointsText;

	/**
	 * Career points carried across matches; state 21 adds the match result when confirmed.
	 */
	public static int totalScore = 0;

	public static int tournamentScore = 0;

	public static String roundTitle;

	public static String roundDetail;

	/**
	 * Percentage applied to roundPoints by number of legs lost, with roundSuffixes as the matching
	 * text.
	 */
	public static final int[] roundPercents =
	{
	  300, 200, 150, 100, 50
	};

	public static final String[] roundSuffixes =
	{
	  " x 3", " x 2", " x 1.5", " x 1", " x 0.5"
	};

	public static String levelName;

	public static int titleX;

	public static int titleY2;

	/**
	 * Per ending, three hint ids shown on title page 0; -1 puts levelName there instead.
	 */
	public static final int[][] levelKeys =
	{
		{109, -1, 110}, {109, -1, 110}, {109, 110, -1}, {109, -1, 110}, {109, -1, 110}
	};

	public static final int[] page3Texts =
	{
	  37
	};

	public static final int[] page4Texts =
	{
	  144
	};

	public static final byte[] pageStyles =
	{
	  0
	};

	public static int page3Y;

	public static int page4Y;

	public static int titleState;

	public static String headerText;

	public static String footerText;

	// Radii at which the aim snaps onto a sector: bull, treble ring, double ring
	public static final int[] snapRadii =
	{
	  0, sectorSizes[2] + sectorSizes[3] >> 1, sectorSizes[4] + sectorSizes[5] >> 1
	};

	/**
	 * Snap destination found by the aim snapping in update state 2.
	 */
	public static int targetMarkX;

	public static int targetMarkY;

	public static boolean isMarkHit;

	/**
	 * Set once a snap target has been found, so the search does not run again until the aim moves.
	 */
	public static boolean isMarkAnimating;

	/**
	 * Sprite list passed to ScreenRenderer. Slots 0 to 13 are fixed, and prepareFrame and states
	 * 25 and 26 rewrite the last five.
	 */
	public static short[] shotSprites =
	{
	  6, 1, 23, 2, 5, 8, 25, 4, 18, 21, 39, 20, 22, 27, -1, -1, -1, -1, -1
	};

	public static byte[] spriteFlags;

	public static final byte[] barFrames =
	{
	  -1, 5
	};

	public static final int menuButtonY = (85 - MenuScreen.headerHeight - 1) / 2 * 2;

	public static final int menuButtonY2 = 176 - ScreenRenderer.spriteInfo[31][3] / 4;

	public static final int menuTextY = 123 + ScreenRenderer.fontHeights[1];

	public static int briefingIndex;

	public static boolean isMenuOpen;

	public static boolean menuPressed;

	/**
	 * Message id 28 + i for each briefing entry, chosen through briefingIndex.
	 */
	public static int[][] briefingTexts = new int[6][1];

	public static byte[][] briefingStyles = new byte[6][1];

	public static final int panelLineY = ScreenRenderer.fontHeights[1] + 2;

	public static final int panelTextY = 21 + panelLineY / 2;

	/**
	 * Ticks since the intro panel text last changed; nextPanel runs every panelDuration.
	 */
	public static int panelTimer;

	public static int panelDuration;

	public static boolean isPanelOpen;

	public static int panelIndex;

	public static String panelText;

	public static String endText;

	public static int introTicks;

	/**
	 * Mode 5 misses allowed; each wrong dart costs one.
	 */
	public static int livesLeft;

	public static int roundNumber;

	public static String gameOverText;

	public static boolean isEndScreen;

	public static boolean isEndPressed;

	public static short[][] endMenuItems =
	{
		{39}, {40}
	};

	/**
	 * Mode 5 sequence of numbers. shotCount is its length, shotIndex the next number to hit and
	 * resultIndex the number being shown in state 29.
	 */
	public static int[] shotSeq = new int[20];

	public static int shotCount;

	public static int shotIndex;

	public static int resultIndex;

	public static boolean newSequence;

	/**
	 * Ticks between numbers during the state 29 replay; endNextTime holds when the next one
	 * appears.
	 */
	public static int endTicks;

	public static int endNextTime;

	/**
	 * Mode 6 score to reach with three darts; accumulatedScore sums the current attempt and
	 * newTarget asks state 1 to draw a new one.
	 */
	public static int targetValue;

	public static int accumulatedScore;

	public static boolean newTarget;

	/**
	 * Mode 6 time allowed and used. roundElapsed grows only during states 2 to 5 and sets off the
	 * game over once it reaches the limit.
	 */
	public static int roundTimeLimit;

	public static int roundElapsed;

	public static int gameOverTicks;

	public static String targetText;

	/**
	 * Tournament score thresholds for the five grades on the final ending page.
	 */
	public static final int[] scoreLevels =
	{
	  0, 330000, 370000, 410000, 450000
	};

	public static int pendingLevel;

	public static boolean forceVsComputer;

	public static boolean useSavedName;

	public static int pendingOpponent;

	/**
	 * Five (from, to) color pairs expanded into colorGradients by the static block.
	 */
	public static final int[] colorPalette =
	{
	  13635086, 0, 4210848, 0, 1609752, 0, 10518528, 0, 7368816, 0
	};

	/**
	 * Ten-step blends of each colorPalette pair.
	 */
	public static int[][] colorGradients = new int[5][10];

	public static String[] statusLines = new String[4];

	public static String[] unlockLines = new String[4];

	public static String[] headerLines = new String[3];

	public static String[] resultLines = new String[4];

	public static String[] rowTexts = new String[2];

	/**
	 * Precomputes the dart flight length, the squared ring radii, the briefing ids and the color
	 * ramps before any method runs.
	 */
	static
	{
		// Count the ticks a dart needs to fall back to its start height
		dartHeight = 0;
		dartVelocity = -1280;
		flightDuration = -1;
		// Runs the flight from relative height 0: after n steps the height is -1280n + 64n(n - 1),
		// which is 0 again at n = 21 and positive at 22. The loop therefore runs 22 times and
		// flightDuration, starting from -1, ends at 21. State 4 resets dartHeight and dartVelocity
		// before each flight.
		while (dartHeight <= 0)
		{
			dartHeight += dartVelocity;
			dartVelocity += 128;
			flightDuration++;
		}

		// Squared once so computeScore only needs integer multiplies per dart.
		for (int i = 0; i < sectorSizes.length; i++)
			sectorSizeSquares[i] = sectorSizes[i] * sectorSizes[i];

		for (int i = 0; i < briefingTexts.length; i++)
			briefingTexts[i][0] = 28 + i;

		for (int i = 0; i < briefingStyles.length; i++)
			briefingStyles[i][0] = 0;

		// Each channel moves linearly from the first color of the pair toward the second over 10
		// steps; with the second color 0, a channel of 200 is 100 at step 5 and 20 at step 9.
		for (int i = 0; i < 5; i++)
		{
			int from = colorPalette[i * 2];
			int to = colorPalette[i * 2 + 1];
			for (int step = 0; step < 10; step++)
			{
				colorGradients[i][step] = ((from >> 16) + ((to >> 16) - (from >> 16)) * step / 10 << 16)
						+ ((from >> 8 & 0xff) + ((to >> 8 & 0xff) - (from >> 8 & 0xff)) * step / 10 << 8)
						+ ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * step / 10);
			}
		}
	}

	/**
	 * Only records the target and raises stateChanged; enterState runs from the next update, so
	 * callers may keep changing fields after calling it.
	 */
	private static void requestState(int screenId)
	{
		pendingState = screenId;
		stateChanged = true;
	}

	/**
	 * Sets up a new match from the menu selections: players, names, random seed,
	 * aiming circle parameters and the cached board image, then enters loading.
	 */
	public static void startGame()
	{
		// pendingLevel and pendingOpponent are copied first because every later choice keys off
		// selectedLevel: a negative level sets quickMatch, takes gameMode from the menu and uses
		// MenuScreen.difficulty as legs to win, otherwise mode 0 is played first to 5 legs.
		selectedLevel = pendingLevel;
		selectedMode = pendingOpponent;
		vsComputer = forceVsComputer || selectedLevel >= 0;

		quickMatch = selectedLevel < 0 ? 1 : 0;
		gameMode = quickMatch == 0 ? 0 : MenuScreen.selectedMode;
		isSpecialMode = gameMode == 5 || gameMode == 6;
		legsToWin = selectedLevel < 0 ? MenuScreen.difficulty : 5;

		if (vsComputer)
		{
			// Player 0 is named from the saved name or from the trimmed name typed on entry,
			// depending on useSavedName.
			if (quickMatch == 0)
				playerNames[0] = useSavedName ? MenuScreen.scoreValue : MenuScreen.playerName.trim();
			else
				playerNames[0] = Main.hints[95];
			// Player 1 takes the opponent label for opponentIndex when vsComputer; otherwise both
			// rows use the same hint with a 1 or 2 suffix.
			playerNames[1] = Main.labels[29 + opponentIndex];
		}
		else
		{
			playerNames[0] = Main.hints[95] + " 1";
			playerNames[1] = Main.hints[95] + " 2";
		}

		Main.setFps(30);

		// Seeded from the clock, so the computer's scatter, the mode 4 targets, the mode 6 targets
		// and the memory sequences change every match.
		GameScreen.random.setSeed(System.currentTimeMillis());

		// Both players start from aimTable row 0. State 1 reads the alt set for player 1, so the
		// two sets can differ without further changes.
		startSpeed = aimTable[0][0];
		startAcceleration = aimTable[0][1];
		startDistance = aimTable[0][2];
		altStartSpeed = aimTable[0][0];
		altStartAcceleration = aimTable[0][1];
		altStartDistance = aimTable[0][2];

		// Largest radius the aiming circle reaches
		int speed = startSpeed;
		peakDistance = startDistance;
		// Runs the same integration that state 3 runs per tick. With row 0 (832, -108, 960) the
		// speed falls 724, 616, ... 76, -32; the loop stops after adding the -32 step, leaving
		// 3728.
		while (speed > 0)
		{
			speed += startAcceleration;
			peakDistance += speed;
		}
		altPeakDistance = peakDistance;

		// Sizes the cached board image from row 3: 960 plus the speeds 470 down to -34 gives 3794,
		// and (3794 + 1280) * 86 / 6400 = 68 pixels, doubled and plus 11, gives 147, so boardHalf
		// is 73. The added 1280 equals the cap on spreadGrowth.
		int boardSpeed = aimTable[3][0];
		boardSize = aimTable[3][2];
		while (boardSpeed > 0)
		{
			boardSpeed += aimTable[3][1];
			boardSize += boardSpeed;
		}

		boardSize = (boardSize + 1280) * 86 / 6400 * 2 + 11;
		boardHalf = boardSize / 2;

		// Auto aim and the timed power shot come from menu options only when quickMatch is 1;
		// otherwise both are off.
		if (quickMatch == 1)
		{
			isAutoAim = MenuScreen.optionChecked[0];
			hasPowerShot = MenuScreen.optionChecked[2];
		}
		else
		{
			hasPowerShot = false;
			isAutoAim = false;
		}

		spreadEnabled = true;

		panelHeight = 6 + ScreenRenderer.fontHeights[0];
		panelHalf = panelHeight / 2;

		// Created on the first match only and reused later, which is possible because boardSize
		// comes from constant tables.
		if (boardImage == null)
		{
			boardImage = Image.createImage(boardSize, boardSize);
			boardGraphics = boardImage.getGraphics();
		}

		// Enters loading at once instead of through requestState, so state 26 is already current
		// before the first update.
		stateChanged = false;
		enterState(26);
	}

	// Point at the given radius in the middle of the given board sector
	private static void sectorPoint(int sector, int radius)
	{
		// Gives the middle angle of a wedge on the 512-step circle: wedge 14 gives 15 * 512 / 20 =
		// 384, the angle sectorAngleIndex holds for its number 20, and wedge 19 wraps to 0.
		int angle = (sector + 1) * 512 / 20 % 512;

		// Only during the bull-off on the computer's turn is the radius quartered.
		if (isBullOff && !isHumanTurn())
			radius /= 4;

		// Cosine is read 128 steps (a quarter turn) ahead of sine, and the product is shifted
		// right by 14 like every other sineTable use in this class.
		shotOffsetX = ScreenRenderer.sineTable[(128 + angle) % 512] * radius >> 14;
		shotOffsetY = ScreenRenderer.sineTable[angle % 512] * radius >> 14;
	}

	/**
	 * Latches the backdrop and dart sprites for the current setup into the
	 * ScreenRenderer sprite list so the paint pass can draw them.
	 */
	private static void prepareFrame(boolean skipOpponent)
	{
		// The last slot gets 12 when called with true; otherwise it gets the opponent's sprite, or
		// -1 when MenuScreen.gameType is 2.
		if (skipOpponent)
			shotSprites[shotSprites.length - 1] = 12;
		else
			shotSprites[shotSprites.length - 1] = MenuScreen.gameType == 2 ? -1 : ScreenRenderer.spriteInfo[31 + opponentIndex][0];

		spriteFlags = new byte[] { -1, (byte) (selectedLevel != 8 && selectedLevel != 11 ? 3 : 4) };

		// Career matches also place the venue sprites for boardIndex; the slot five from the end
		// is only filled for venue 0.
		if (quickMatch == 0)
		{
			shotSprites[shotSprites.length - 4] = (short) venueImages[boardIndex];
			shotSprites[shotSprites.length - 5] = (short) (boardIndex == 0 ? 41 : -1);
			shotSprites[shotSprites.length - 2] = ScreenRenderer.spriteInfo[41 + boardIndex][0];
		}

		shotSprites[shotSprites.length - 3] = (short) (quickMatch == 0 ? 28 : 29);

		// The list is set before any setSpriteFrames call and loadImages comes after all of
		// them, so new frame selections belong between the two.
		ScreenRenderer.requestImages(shotSprites);

		if (quickMatch == 0)
		{
			if (boardIndex != 0)
				ScreenRenderer.setSpriteFrames(venueImages[boardIndex], new byte[] { venueFrames[boardIndex] });
			ScreenRenderer.setSpriteFrames(18, crowdFrames);
			ScreenRenderer.setSpriteFrames(25, backCrowdFrames);
		}

		if (quickMatch == 0)
			ScreenRenderer.setSpriteFrames(28, new byte[] { wallFrames[boardIndex] });

		ScreenRenderer.setSpriteFrames(6, barFrames);
		ScreenRenderer.setSpriteFrames(8, spriteFlags);

		ScreenRenderer.loadImages();
	}

	/**
	 * Runs the one-time setup of the new state. Most entries finish by requesting the next state,
	 * which then waits for the following update.
	 */
	private static void enterState(int newState)
	{
		try
		{
			// updateDepth stays raised for the whole switch. pendingState is synced so update does
			// not enter the same state again on the next frame.
			updateDepth++;
			previousState = currentState;
			currentState = newState;
			pendingState = newState;
			stateFrames = 0;
			stateChanged = false;

			switch (newState)
			{
				// New leg: the starting player alternates. State 10 sets it to 1, so the first leg
				// starts with player 0, and legCount rises from -1 to 0 so that resetScores clears
				// the leg counters only then.
				case 0:
					GameScreen.clearKeyStates();
					gameStarted = true;
					startingPlayer = 1 - startingPlayer;
					throwCounts[1] = 0;
					throwCounts[0] = 0;
					currentPlayer = startingPlayer;
					cameraY = 0;
					cameraX = 0;
					legCount++;
					turnCount = 0;
					roundTurns[1] = 0;
					roundTurns[0] = 0;
					drawMessageBar(null, 0, 1);
					isMessageAnimated = false;
					isMessageBlocking = false;
					isMessageShowing = false;
					// resetScores reads legCount, so it must run after the increment above.
					resetScores();
					// The fields below are still set in this call because the request only takes
					// effect on the next update.
					requestState(1);
					rulesShown = false;
					isTurnOpen = true;
					isWaitingForThrow = true;
					// In MenuScreen.gameType 2 a showing message is replaced by an empty one lasting
					// one second.
					if (MenuScreen.gameType == 2 && isMessageShowing)
						showMessage("", null, null, false, false, 1 * Main.fps);
					break;

				// Start of a turn: three darts, aim recentred, combo and spread cleared.
				case 1:
					dartsLeft = 3;
					dartsThrown = 0;
					aimY = 0;
					aimX = 0;
					comboCount = 0;
					isWaitingForThrow = true;
					spreadGrowth = 0;

					// Outside the bull-off every turn change counts toward turnCount in state 12.
					if (!isBullOff)
						isTurnAdvancing = true;

					if (gameMode != 0 && gameMode != 1)
					{
						// Mode 3 raises the target number by one each turn and keeps the running
						// total in roundBase, so each dart in checkTurnEnd can replace this turn's
						// penalty.
						if (gameMode == 3)
						{
							roundBase = scoreTable[3][currentPlayer];
							playerScores[currentPlayer]++;

							scoreTable[2][currentPlayer]++;
							drawScoreCell(2, currentPlayer, null, scoreTable[2][currentPlayer] + 1);
						}
						else if (gameMode == 4)
						{
							String info;
							if (isBullOff)
								info = null;
							else
							{
								// Three distinct numbers 1 to 20; the do-while loops draw again
								// until they differ. They are the targets of darts 1, 2 and 3.
								aiDarts[0] = Math.abs(GameScreen.random.nextInt()) % 20 + 1;
								do
								{
									aiDarts[1] = Math.abs(GameScreen.random.nextInt()) % 20 + 1;
								}
								while (aiDarts[0] == aiDarts[1]);
								do
								{
									aiDarts[2] = Math.abs(GameScreen.random.nextInt()) % 20 + 1;
								}
								while (aiDarts[0] == aiDarts[2] || aiDarts[1] == aiDarts[2]);
								info = Main.hints[70] + aiDarts[0] + " - " + aiDarts[1] + " - " + aiDarts[2];
							}
							roundInfo = info;

							// Both players' turns advance turnCount, so turns 0 and 1 show round 1
							// and turns 2 and 3 show round 2.
							scoreTable[2][0] = turnCount / 2 + 1;
							scoreTable[2][1] = turnCount / 2 + 1;
							for (int playerIdx = 0; playerIdx < 2; playerIdx++)
								drawScoreCell(2, playerIdx, null, turnCount / 2 + 1);
						}
						else if (gameMode == 6)
						{
							accumulatedScore = 0;
							if (newTarget)
							{
								// 61 + |n % 120| spans 61 to 180. isValidCheckout rejects anything
								// above 170 and the values from 159 to 169 listed in
								// checkoutTable, so the target can be reached with three darts.
								do
								{
									targetValue = 61 + Math.abs(GameScreen.random.nextInt() % 120);
								}
								while (!isValidCheckout(targetValue, 3));
								scoreTable[4][0] = targetValue;
								drawScoreCell(4, 0, null, targetValue);

								targetText = Main.hints[137] + targetValue;
								// Computed before roundNumber is raised: round 1 gets 64 seconds,
								// round 2 gets 63, and so on.
								roundTimeLimit = (64 - roundNumber) * Main.fps;
								roundElapsed = 0;

								roundNumber++;
							}

							// The round banner is animated only when a new target was drawn.
							// Clearing newTarget keeps the same target after a failed attempt.
							showMessage(Main.hints[164] + roundNumber, null, null, false,
							newTarget, 1000 * Main.fps);
							newTarget = false;

							// Clears the three per-dart cells and the running total for the new
							// attempt.
							scoreTable[3][0] = 0;
							drawScoreCell(0, 0, "", 1);
							drawScoreCell(1, 0, "", 1);
							drawScoreCell(2, 0, "", 1);
							drawScoreCell(3, 0, null, 0);
						}
					}
					else
						baseScore = scoreTable[2][currentPlayer];

					// Player 1's bull-off dart goes into mark slot 1, so player 0's dart in slot 0
					// stays on the board for comparison.
					if (isBullOff && currentPlayer == 1)
					{
						dartsLeft--;
						dartsThrown++;
					}

					int accel;
					// Loads the current player's power circle parameters, which state 3
					// integrates.
					if (currentPlayer == 0)
					{
						maxDistance = startDistance;
						turnPeakDistance = peakDistance;
						turnStartSpeed = startSpeed;
						accel = startAcceleration;
					}
					else
					{
						maxDistance = altStartDistance;
						turnPeakDistance = altPeakDistance;
						turnStartSpeed = altStartSpeed;
						accel = altStartAcceleration;
					}
					circleAccel = accel;

					// Mode 5 first replays the sequence in state 29 before any aiming.
					if (gameMode == 5)
						requestState(29);
					else
						requestState(2);
					break;

				// Aiming starts here.
				case 2:
					isMarkAnimating = false;
					isMarkHit = false;

					// In mode 5 the dart count is refilled at each aim and state 4 does not
					// decrement it.
					if (gameMode == 5)
					{
						dartsThrown = 0;
						dartsLeft = 3;
					}

					// The power-shot timer and the pulse counters restart only when not coming
					// back from state 3, so backing out of the power circle does not refill the
					// time.
					if (previousState != 3)
					{
						hitCount = 0;
						spreadGrowth = 0;

						timeLimit = 5 * Main.fps;
						elapsedTime = 0;
					}

					// Shows the mode 4 targets for the rest of the turn.
					if (gameMode == 4 && roundInfo != null)
						showMessage(roundInfo, null, null, false, false, 10000 * Main.fps);

					// For the computer, chooseAiTarget sets aimX and aimY. After the first dart of
					// a turn it goes straight to state 3; the first dart waits one second in
					// update. A -1 means chooseAiTarget already requested state 19.
					if (!isHumanTurn() && chooseAiTarget() != -1 && dartsLeft != 3)
						requestState(3);
					break;

				case 3:
				{
					if (isHumanTurn())
					{
						velocityY = 0;
						velocityX = 0;

						// Same camera step that paint applies, so the cached board lines up with
						// the crosshair from the first frame.
						int aimPxX = aimX * 86 / 6400;
						int aimPxY = aimY * 86 / 6400;

						cameraX = (cameraX + aimPxX / 3) / 2;
						cameraY = (cameraY + aimPxY / 3) / 2;

						int aimScreenX = 88 - cameraX + aimPxX;
						int aimScreenY = boardY - cameraY + aimPxY;

						// Render the board once into the cached image used while aiming
						savedTarget = ScreenRenderer.drawTarget;
						ScreenRenderer.drawTarget = boardGraphics;

						drawBoard(aimScreenX - boardHalf, aimScreenY - boardHalf);

						// drawTarget must be restored, otherwise later drawing would go into the
						// cached image.
						ScreenRenderer.drawTarget = savedTarget;

						int startRadius;
						// Auto aim draws a random aimTable row, so each throw gets a different
						// pulse speed, slowdown and start radius; manual aim uses maxDistance and
						// turnStartSpeed.
						if (isAutoAim)
						{
							int aimRow = Math.abs(GameScreen.random.nextInt() % aimTable.length);
							circleSpeed = aimTable[aimRow][0];
							circleAccel = aimTable[aimRow][1];
							startRadius = aimTable[aimRow][2];
						}
						else
						{
							circleSpeed = turnStartSpeed;
							startRadius = maxDistance;
						}

						dartDistance = startRadius;
						break;
					}

					// The computer skips the power circle: its scatter radius is drawn from the
					// level's minimum up to just under its maximum (level 0: 576 to 1919), and
					// aimThrow runs at once.
					int minSpread = levelTable[quickMatch == 0 ? selectedLevel : 12 + MenuScreen.levelIndex][1];
					int maxSpread = levelTable[quickMatch == 0 ? selectedLevel : 12 + MenuScreen.levelIndex][2];

					dartDistance = minSpread + Math.abs(GameScreen.random.nextInt() % (maxSpread - minSpread));

					aimThrow();
					requestState(4);
					break;
				}

				// Launch. The dart starts at the landing height with upward velocity and lands
				// after flightDuration ticks.
				case 4:
				{
					boolean isBust = false;
					// Bull-off darts do not count toward throwCounts.
					if (!isBullOff)
						throwCounts[currentPlayer]++;

					dartVelocity = -1280;
					dartHeight = targetY;
					dartSpriteFlags = 0;
					flightTicks = 0;

					if (gameMode != 5)
						dartsLeft--;

					// A perfect throw fixes the spark direction and vibrates.
					if (throwSpread == 1)
					{
						sparkAngle = Math.abs(GameScreen.random.nextInt() % 512);
						GameScreen.vibrate(150);
					}

					// The dart is scored at launch rather than at landing, so messages and points
					// can change during the flight.
					lastRoll = computeScore(targetX, targetY) & 0xff;
					lastFlags = computeScore(targetX, targetY) & 0xf00;

					// Career points only count for the human in X01 and not in the bull-off. The
					// bust test here is the same one checkTurnEnd applies: remaining below 0,
					// exactly 1, or 0 without the double flag.
					if (quickMatch == 0 && isHumanTurn() && !isBullOff)
					{
						roundPoints += lastRoll;
						int newRemaining;
						if ((newRemaining = scoreTable[2][currentPlayer] - lastRoll) < 0 || newRemaining == 1
								|| newRemaining == 0 && (lastFlags & 0x100) == 0)
							isBust = true;

						if (!isBust)
						{
							int bonusCount = 0;
							String firstLine = null;
							String secondLine = null;

							// Consecutive perfect throws raise comboCount and add the dart score
							// times bonusScores[comboCount - 1]; a second perfect throw scoring 60
							// adds 60 * 5 = 300.
							comboCount = throwSpread == 1 ? comboCount + 1 : 0;
							if (comboCount > 0)
							{
								firstLine = bonusLabels[comboCount - 1] + lastRoll + "x" + bonusScores[comboCount - 1];
								bonusCount++;
								roundPoints += lastRoll * bonusScores[comboCount - 1];
							}
							// After the third dart, a turn worth 150 or more (baseScore minus the
							// new remaining) adds bonusScores[4]; its label goes on the second
							// line when a combo label already took the first.
							if (dartsLeft == 0 && baseScore - newRemaining >= 150)
							{
								if (bonusCount == 0)
									firstLine = bonusLabels[4];
								else
									secondLine = bonusLabels[4];
								bonusCount++;
								roundPoints += bonusScores[4];
							}
							if (bonusCount > 0)
								showMessage(firstLine, secondLine, null, true, true, Main.fps * 3 / 2);
						}
					}

					if (MenuScreen.gameType == 2 && isMessageShowing)
						showMessage("", null, null, false, false, 1 * Main.fps);

					// Each branch requests a sound, waits for it and resets Main's timer before
					// leaving; a perfect throw uses sound 2, any other throw sound 3.
					if (throwSpread == 1)
					{
						MusicPlayer.request(2, 1);
						MusicPlayer.waitFor(2);
						Main.resetTimer();
						break;
					}

					MusicPlayer.request(3, 1);
					MusicPlayer.waitFor(3);
					Main.resetTimer();
					break;
				}

				// Landing: the dart is stored in pixels relative to the board centre, with
				// boardYOffset added to y.
				case 5:
					marksX[dartsThrown] = targetX * 86 / 6400;
					marksY[dartsThrown] = targetY * 86 / 6400 + boardYOffset;
					marksId[dartsThrown] = currentPlayer;
					lastMarkX = marksX[dartsThrown];
					lastMarkY = marksY[dartsThrown];

					// Keep the darts sorted by y so they overlap correctly
					for (int markIdx = dartsThrown - 1; markIdx >= 0; markIdx--)
					{
						// One backward pass is enough because the earlier marks are already
						// sorted; ys 10 and 30 followed by a new 20 swap once to give 10, 20, 30.
						if (marksY[markIdx] > marksY[markIdx + 1])
						{
							int swapValue = marksY[markIdx];
							marksY[markIdx] = marksY[markIdx + 1];
							marksY[markIdx + 1] = swapValue;
							swapValue = marksX[markIdx];
							marksX[markIdx] = marksX[markIdx + 1];
							marksX[markIdx + 1] = swapValue;
							swapValue = marksId[markIdx];
							marksId[markIdx] = marksId[markIdx + 1];
							marksId[markIdx + 1] = swapValue;
						}
					}
					// Incremented after the sort so it points to the next free slot. checkTurnEnd
					// then scores with dartsLeft already reduced by state 4.
					dartsThrown++;

					checkTurnEnd();
					break;

				// Level intro: venue selectedLevel / 3 and variant selectedLevel % 3, so levels 0
				// to 11 give four venues with three variants each.
				case 8:
					GameScreen.clearKeyStates();
					boardIndex = selectedLevel / 3;

					prepareFrame(false);

					drawMessageBar("phil taylor's power darts", 1, 0);
					// The venue picture's size is used to centre it and, when it is narrower than
					// the screen, to frame it.
					shotWidthPx = ((Image) ScreenRenderer.images[boardImageIds[selectedLevel / 3]][0]).getWidth();
					shotHeightPx = ((Image) ScreenRenderer.images[boardImageIds[selectedLevel / 3]][0]).getHeight();

					variantIndex = selectedLevel % 3;

					// The animation values start at 256. Update 8 first slides the banner in, then
					// lets openProgress decay to open the band.
					isSliding = true;

					slideOffset = 256;
					slideAmount = 256;
					openProgress = 256;
					panPosition = 0;
					panForward = true;

					headerLines[0] = Main.hints[123 + boardIndex * 2];
					headerLines[1] = Main.hints[124 + boardIndex * 2];
					headerLines[2] = Main.hints[47 + variantIndex];

					drawTextBox(opponentIndex, Main.messages, 178, 0);
					messageY = 180;

					MusicPlayer.request(1, 1);
					break;

				// Opponent profile: four ticker texts, each with 20 pixels of spacing, and their
				// total width sets the wrap-around of the scroll.
				case 9:
					statusTexts[0] = Main.hints[33] + opponentStats[opponentIndex][0];
					statusTexts[1] = Main.hints[34] + Main.labels[2 + opponentIndex * 3 + 1];
					statusTexts[2] = Main.hints[35] + Main.hints[79 + opponentIndex];
					statusTexts[3] = Main.hints[36] + opponentStats[opponentIndex][1];

					statusTotalWidth = 0;
					for (int textIndex = 0; textIndex < statusTexts.length; textIndex++)
					{
						statusWidths[textIndex] = ScreenRenderer.stringWidth(1, statusTexts[textIndex], 0) + 20;
						statusTotalWidth += statusWidths[textIndex];
					}
					statusScroll = 0;

					isSliding = true;
					slideAmount = 256;
					openProgress = 256;
					slideOffset = 0;
					// Centres three lines of font 0 vertically inside the 98-pixel band that
					// starts at y 55.
					overlayY = 55 + ScreenRenderer.fontBaselines[0] + (98 - 3 * ScreenRenderer.fontHeights[0]) / 2;

					// At least 44, or half the widest label plus 10, so the three centred labels
					// do not pass the left edge.
					overlayX = 44;
					for (int labelIndex = 0; labelIndex < 3; labelIndex++)
					{
						int labelWidth = ScreenRenderer.stringWidth(0, Main.labels[2 + opponentIndex * 3 + labelIndex], 0);

						if (10 + labelWidth / 2 > overlayX)
							overlayX = 10 + labelWidth / 2;
					}

					titleLineY = (55 - messageHeight + ScreenRenderer.fontBaselines[0]) / 2;
					break;

				// Match setup: clears leg, turn and score state, builds the portraits and the
				// scoreboard, then opens the rules panel.
				case 10:
					GameScreen.clearKeyStates();

					legCount = -1;
					startingPlayer = 1;
					cameraY = 0;
					cameraX = 0;
					aimY = 0;
					aimX = 0;
					comboCount = 0;
					dartsThrown = 0;
					legWins[1] = 0;
					legWins[0] = 0;
					isTurnAdvancing = gameMode == 3;
					rulesShown = false;
					gameStarted = false;
					lastPointsShown = 0;

					roundPoints = 0;
					pointsText = String.valueOf(roundPoints);

					// Two seconds of ticks, used for the mode 5 and mode 6 intro banners.
					introTicks = Main.fps * 2000 / 1000;

					gameOverText = null;
					legsLost = 0;

					// Mode 5 starts with three lives and an empty sequence; mode 6 asks for a
					// fresh target.
					if (gameMode == 5)
					{
						newSequence = true;

						shotCount = 0;
						shotIndex = 0;

						livesLeft = 3;
						roundNumber = 0;
						gameOverTicks = 0;
					}
					else if (gameMode == 6)
					{
						newTarget = true;
						roundNumber = 0;
						gameOverTicks = 0;
					}

					// Coming from the quick-match intro, the sprites are loaded again with the
					// opponent slot.
					if (previousState == 28)
						prepareFrame(false);

					if (vsComputer)
						playerNames[1] = Main.labels[29 + opponentIndex];

					// The player portrait never changes, so it is built once and kept.
					if (playerImage == null)
					{
						playerImage = Image.createImage(40, 40);
						playerGraphics = playerImage.getGraphics();
						playerGraphics.setColor(128);
						playerGraphics.fillRect(0, 0, 40, 40);
						playerGraphics.drawImage((Image) ScreenRenderer.images[39][0],
								20 - ScreenRenderer.spriteInfo[40][1] - portraitOffsets[9][0],
								20 - ScreenRenderer.spriteInfo[40][2] - portraitOffsets[9][1], 0);
						playerGraphics.setColor(10526975);
						playerGraphics.drawRect(0, 0, 39, 39);
					}

					// The opponent portrait is redrawn each match because opponentIndex may differ.
					if (vsComputer)
					{
						if (opponentImage == null)
						{
							opponentImage = Image.createImage(40, 40);
							opponentGraphics = opponentImage.getGraphics();
						}

						opponentGraphics.setColor(128);
						opponentGraphics.fillRect(0, 0, 40, 40);
						opponentGraphics.drawImage(
								(Image) ScreenRenderer.images[ScreenRenderer.spriteInfo[31 + opponentIndex][0]][0],
								20 - ScreenRenderer.spriteInfo[31 + opponentIndex][1] - portraitOffsets[opponentIndex][0],
								20 - ScreenRenderer.spriteInfo[31 + opponentIndex][2] - portraitOffsets[opponentIndex][1], 0);
						opponentGraphics.setColor(10526975);
						opponentGraphics.drawRect(0, 0, 39, 39);
					}

					// Career only: the combo labels share one hint, and labels 3 and 4 show their
					// bonus amounts.
					if (quickMatch == 0)
					{
						for (int bonusIdx = 0; bonusIdx < 3; bonusIdx++)
							bonusLabels[bonusIdx] = Main.hints[104];
						bonusLabels[3] = Main.hints[105] + bonusScores[3];
						bonusLabels[4] = Main.hints[106] + bonusScores[4];
					}

					// Banner texts for a maximum turn in X01, one per player.
					if (gameMode == 0 || gameMode == 1)
					{
						rowTitles[0] = playerNames[0] + " " + Main.hints[78];
						rowTitles[1] = playerNames[1] + " " + Main.hints[78];
					}

					drawMessageBar(null, 0, 1);
					buildScoreboard();

					// Needs messageHeight and the boardHeight just set by buildScoreboard.
					boardY = (208 - boardHeight - messageHeight) / 2;
					requestState(18);
					break;

				// Maximum turn celebration: the spin restarts at full radius and the player's
				// streak goes up.
				case 11:
					lastWinTime = -1L;
					slideAmount = 256;
					openProgress = 256;
					panPosition = 0;
					spinAngle = 0;
					spinRadius = 200;

					roundTurns[currentPlayer]++;
					break;

				// Hand-over. If darts remain and the turn is still live, aiming resumes. While the
				// leg is open the players swap (except in the special modes) and a new turn
				// starts; otherwise a new leg starts.
				case 12:
					if (dartsLeft > 0 && isWaitingForThrow)
					{
						requestState(2);
						break;
					}
					if (isTurnOpen)
					{
						if (!isSpecialMode)
						{
							currentPlayer = 1 - currentPlayer;

							if (isTurnAdvancing)
								turnCount++;
						}
						requestState(1);
						break;
					}
					requestState(0);
					break;

				case 13:
					// Career legs lost by the human player, later used as the point multiplier
					// index.
					if (quickMatch == 0 && winnerIndex != 0)
						legsLost++;

					slideAmount = 256;
					openProgress = 256;
					panPosition = 0;
					// Two boxes stacked above the bottom area, with the text baseline inside each
					// box and 6 pixels between boxes.
					rowHeightBox = 8 + ScreenRenderer.fontHeights[0];
					rowBoxTop = 202 - 2 * rowHeightBox - 41;
					rowTextY = rowBoxTop + 4 + ScreenRenderer.fontBaselines[0];
					rowSpacing = rowHeightBox + 6;
					rowCenterX = (55 - messageHeight - (2 * ScreenRenderer.fontHeights[0] + 6)) / 2;
					rowValueWidth = ScreenRenderer.stringWidth(0, playerNames[0], 0);
					rowValueWidth = Math.max(rowValueWidth, ScreenRenderer.stringWidth(0, playerNames[1], 0));
					// Half of the longest name plus the width of four wide letters; names are
					// right-aligned and values left-aligned at that distance from the centre.
					rowValueWidth = (rowValueWidth + ScreenRenderer.stringWidth(0, "WWWW", 0)) / 2;

					rowValues[0] = String.valueOf(legWins[0]);
					rowValues[1] = String.valueOf(legWins[1]);

					rowLabels[0] = playerNames[0];
					rowLabels[1] = playerNames[1];

					rowTexts[0] = rowLabels[winnerIndex];
					// The second line changes when the leg also won the match.
					rowTexts[1] = Main.hints[legWins[winnerIndex] == legsToWin ? 90 : 89];

					MusicPlayer.request(4, 100);
					break;

				// Career briefing: loads the level's opponent and saves progress for every level
				// except the first.
				case 14:
					MusicPlayer.stopPlayer();

					boardIndex = selectedLevel / 3;
					variantIndex = selectedLevel % 3;
					opponentIndex = levelTable[selectedLevel][0];

					if (selectedLevel != 0)
					{
						MenuScreen.hasScore = true;
						MenuScreen.scoreMode = selectedLevel;
						MenuScreen.scoreValue = playerNames[0];
						Main.saveSettings();
					}

					isMenuOpen = false;
					menuPressed = false;
					// Levels 8 and 11 use briefing entry 5 and other levels selectedLevel % 5,
					// each shown as message 28 + entry.
					briefingIndex = selectedLevel != 8 && selectedLevel != 11 ? selectedLevel % 5 : 5;
					statusLines[0] = Main.hints[101] + " " + String.valueOf(totalScore);

					statusLines[1] = Main.hints[123 + boardIndex * 2];
					statusLines[2] = Main.hints[124 + boardIndex * 2];
					statusLines[3] = Main.hints[47 + variantIndex];

					prepareFrame(true);
					break;

				// Pause menu: each entry's position is stored in an index field so update can
				// map the cursor back to an action.
				case 15:
				{
					vibraIndex = -1;
					soundIndex = -1;
					int entryCount = 0;
					menuItems[continueIndex = entryCount++] = continueRow;
					menuItems[rulesIndex = entryCount++] = rulesRow;
					menuItems[soundIndex = entryCount++] = soundRow;
					// Without vibration vibraIndex stays -1 and the quit entry moves up one
					// row.
					if (GameScreen.vibrationAvailable)
						menuItems[vibraIndex = entryCount++] = vibraRow;
					menuItems[quitIndex = entryCount++] = quitRow;

					setMenu(menuItems, entryCount, 59);
					WheelMenu.setFrameIndex(soundIndex, MusicPlayer.volumeIndex);
					if (GameScreen.vibrationAvailable)
						WheelMenu.setFrameIndex(vibraIndex, GameScreen.vibrationEnabled ? 1 : 0);

					// Returning from the quit dialog puts the cursor on back, and coming from the
					// rules panel puts it on the rules entry.
					if (previousState == 16)
					{
						WheelMenu.cursorIndex = (byte) quitIndex;
						break;
					}
					if (previousState == 18)
						WheelMenu.cursorIndex = (byte) rulesIndex;
					break;
				}

				case 16:
					setMenu(confirmRows, 2, 60);
					break;

				// Panel height is (lines - 1) row steps plus one font height, 10 pixels of padding
				// and the title bar, and it is centred on the 208-pixel screen.
				case 18:
				{
					int lines = ScreenRenderer.countLines(rulesTexts[rulesShown ? rulesTexts.length - 1 : gameMode], Main.hints, rulesStyles, 167, 1, 0);
					menuHeight = (lines - 1) * menuRowHeight + ScreenRenderer.fontHeights[1] + 10 + panelHeight;
					menuTop = (208 - menuHeight) / 2;
					break;
				}

				// Mode 3 stand: announces the player and sets dartsLeft to 0 so that state 12 ends
				// the turn.
				case 19:
					showMessage(playerNames[currentPlayer].toUpperCase() + Main.hints[32], null, null, false,
							true, Main.fps);
					dartsLeft = 0;
					break;

				// The result text id is offset by the number of levels once or twice depending on
				// who won the match.
				case 20:
					slideOffset = 256;
					slideAmount = 256;
					openProgress = 256;
					drawTextBox(MenuScreen.levelCount * (winnerIndex == 0 ? 2 : 1) + opponentIndex, Main.messages, 178, 0);
					isSliding = true;

					titleLineY = (55 - messageHeight + ScreenRenderer.fontBaselines[0]) / 2;
					drawMessageBar(" ", 0, 0);
					break;

				// Career tally after a won match.
				case 21:
					roundDetailPoints = 0;
					roundTitle = Main.hints[131] + "  " + legsLost;

					roundDetail = String.valueOf(roundPoints) + roundSuffixes[legsLost] + " : ";

					// For example 1200 points with one leg lost become 1200 * 200 / 100 = 2400.
					// State 21 is entered only after the player wins a match played to 5 legs, so
					// legsLost is at most 4.
					roundPoints = roundPoints * roundPercents[legsLost] / 100;
					tournamentScore += roundPoints;

					resultLines[0] = roundTitle;
					resultLines[1] = Main.hints[91];
					// The lines are filled once here, and update then counts roundDetailPoints up
					// toward roundPoints.
					resultLines[2] = roundDetail + String.valueOf(roundPoints - roundDetailPoints);
					resultLines[3] = Main.hints[92] + " : " + String.valueOf(totalScore + roundDetailPoints);
					break;

				case 22:
					slideOffset = 256;
					slideAmount = 256;
					openProgress = 256;
					break;

				// Ending screen: the venue slots are cleared and the title image is loaded into
				// the last slot.
				case 25:
				{
					shotSprites[shotSprites.length - 5] = -1;
					shotSprites[shotSprites.length - 4] = -1;
					shotSprites[shotSprites.length - 1] = 35;
					if (!MenuScreen.scorePending && selectedLevel == 8)
						shotSprites[shotSprites.length - 2] = (short) boardImageIds[3];
					else
						shotSprites[shotSprites.length - 2] = -1;

					ScreenRenderer.requestImages(shotSprites);
					ScreenRenderer.setSpriteFrames(6, barFrames);
					ScreenRenderer.setSpriteFrames(8, spriteFlags);
					ScreenRenderer.setSpriteFrames(18, crowdFrames);
					ScreenRenderer.setSpriteFrames(25, backCrowdFrames);
					ScreenRenderer.loadImages();

					Image image = (Image) ScreenRenderer.images[35][0];
					titleX = (176 - image.getWidth()) / 2;
					// The title image starts at y 136 and paint raises it one pixel per tick until
					// it rests at titleY2.
					titleY2 = 136 - image.getHeight();

					levelName = Main.hints[123 + selectedLevel / 3 * 2] + " " + Main.hints[124 + selectedLevel / 3 * 2];

					Main.setFps(20);

					titleState = 0;
					// The grade keeps the last threshold met: 380000 meets the thresholds at
					// indexes 0 to 2, so the grade character is 69 - 2, which is C.
					if (selectedLevel == 11)
					{
						headerText = Main.hints[143] + "  " + tournamentScore;
						for (int gradeIndex = 0; gradeIndex < scoreLevels.length; gradeIndex++)
							if (tournamentScore >= scoreLevels[gradeIndex])
								footerText = Main.hints[114] + " " + (char) (69 - gradeIndex);
					}

					if (selectedLevel == 11)
					{
						Main.saveSettings();

						page3Y = (344 - ScreenRenderer.countLines(page3Texts, Main.hints, pageStyles, 166, 0, 0)
								* ScreenRenderer.fontHeights[0]) / 2;
						page4Y = (344 - ScreenRenderer.countLines(page4Texts, Main.hints, pageStyles, 166, 0, 0)
								* ScreenRenderer.fontHeights[0]) / 2;
					}
					break;
				}

				// Loading screen: update waits for MenuScreen.loadingDrawn before choosing the next
				// screen.
				case 26:
					ScreenRenderer.loading = true;
					ScreenRenderer.loadProgress = 0;
					ScreenRenderer.loadTotal = 10;
					MenuScreen.loadingDone = false;
					MenuScreen.loadingDrawn = false;
					shotSprites[shotSprites.length - 5] = -1;
					shotSprites[shotSprites.length - 4] = -1;
					break;

				case 27:
				{
					// The unlock rule's first value minus 60 indexes MenuScreen.unlockTitles for the
					// name line; unlock is applied as the screen opens.
					int titleIndex = MenuScreen.unlockTable[MenuScreen.reservedValue][0] - 60;
					int[] nUnlockData = MenuScreen.unlockTable[MenuScreen.reservedValue];

					unlockLines[0] = Main.hints[119];
					unlockLines[1] = Main.hints[MenuScreen.unlockTitles[titleIndex]];
					unlockLines[2] = nUnlockData[0] == 62 ? Main.hints[149] : Main.hints[148];
					unlockLines[3] = (nUnlockData[3] == 1 ? Main.labels : Main.hints)[nUnlockData[2]];

					MenuScreen.unlock(MenuScreen.reservedValue);
					break;
				}

				// Quick-match intro: special modes show no opponent (board 0), other modes the
				// chosen opponent.
				case 28:
				{
					if (isSpecialMode)
					{
						opponentIndex = 0;
						spriteFlags = new byte[] { -1 };
					}
					else
					{
						opponentIndex = selectedMode;
						spriteFlags = new byte[] { -1, 3 };
					}

					selectedLevel = 0;
					prepareFrame(true);
					drawTextBox(27, Main.messages, 178, 0);
					textBoxY = (208 - ScreenRenderer.spriteInfo[31][4] - textBoxHeight) / 2 + ScreenRenderer.spriteInfo[31][4];
					textBoxY2 = textBoxY + 1;
					messageY = 180;

					if (MenuScreen.pageLabels[0] == null)
						MenuScreen.loadLanguage();
					panelDuration = Main.fps * 1;
					panelTimer = 0;
					isPanelOpen = false;

					// With either option set, a panel cycles its caption once per second through
					// nextPanel.
					if (isAutoAim || hasPowerShot)
					{
						isPanelOpen = true;
						panelIndex = isAutoAim ? 0 : 1;
						panelText = MenuScreen.pageLabels[panelIndex * 2 * 2 + 1];
						nextPanel();
					}
					break;
				}

				// Memory sequence: each replay shows the numbers from the start, then returns to
				// aiming.
				case 29:
				{
					resultIndex = -1;
					shotIndex = 0;
					endTicks = Main.fps * 2000 / 1000;
					endNextTime = -1;
					dartsThrown = 0;
					dartsLeft = 3;
					isTurnOpen = true;
					isWaitingForThrow = true;

					if (newSequence)
					{
						roundNumber++;
						// The first time shotCount is 0, so the outer loop runs until three
						// numbers exist; later rounds run it once and add one number. The inner
						// loop rejects a number equal to the previous one.
						do
						{
							shotCount++;
							do
							{
								shotSeq[shotCount - 1] = Math.abs(GameScreen.random.nextInt() % 20) + 1;
							}
							while (shotCount > 1 && shotSeq[shotCount - 1] == shotSeq[shotCount - 2]);
						}
						while (shotCount < 3);
					}

					showMessage(Main.hints[164] + roundNumber, null, null, false,
							newSequence, 1000 * Main.fps);
					newSequence = false;

					int firstWedge;
					// Linear search for the board wedge holding the first number.
					for (firstWedge = 0; dartOrder[firstWedge] != shotSeq[0]; firstWedge++)
					{
						/* empty */
					}

					sectorPoint(firstWedge, sectorSizes[4] + sectorSizes[3] >> 1);

					aimX = 0;
					aimY = 0;

					// Shows the sequence length and the remaining lives in the single scoreboard
					// row.
					scoreTable[1][0] = shotCount;
					drawScoreCell(1, 0, null, scoreTable[1][0]);

					scoreTable[0][0] = livesLeft;
					drawScoreCell(0, 0, null, scoreTable[0][0]);
					break;
				}

				// Game over for modes 5 and 6: the banner shows how far the player got and the
				// slide animation opens.
				case 30:
					drawMessageBar(null, 0, 1);
					endText = Main.hints[164] + roundNumber;

					isSliding = true;
					slideOffset = 256;
					slideAmount = 256;
					openProgress = 256;
					isEndPressed = false;
					isEndScreen = false;

					MusicPlayer.request(4, 100);
					break;

				default:
					break;
			}

			// The timers are reset after the switch, so time spent inside the entry is not counted
			// for the new state.
			stateTicks = 0;
			updateDepth--;
		}
		catch (Exception exception)
		{
			/* empty */
		}
	}

	/**
	 * Sets up a WheelMenu centred on the screen with a title hint, and resets MenuScreen's
	 * selection fade for it.
	 */
	private static void setMenu(short[][] rows, int entryCount, int titleHint)
	{
		menuCount = entryCount;

		MenuScreen.lastSelection = 0;
		MenuScreen.transitionAlpha = 256;
		MenuScreen.rowHeight = 15;
		menuTitle = titleHint;
		// The panel's half height is half of (entries + 1) rows of 15 pixels, one row for the
		// title; with 5 entries that is 45.
		panelHeightOffset = MenuScreen.rowHeight * (menuCount + 1) / 2;

		int menuY = ScreenRenderer.fontBaselines[1] + (208 - MenuScreen.rowHeight * (menuCount - 1)
				- ScreenRenderer.fontHeights[1]) / 2 + panelHalf;

		WheelMenu.initMenu(rows, Main.hints, 88, menuY, MenuScreen.rowHeight, 0, menuCount, menuCount, 65535, 9, 1, 0, 0, 0, 0, true);
	}

	/**
	 * Resets the per-leg scoreboard cells and counters for the current gameMode.
	 */
	private static void resetScores()
	{
		rowActive[1] = false;
		rowActive[0] = false;

		// Leg counters are cleared only on the first leg of the match.
		if (legCount == 0)
		{
			scoreTable[1][0] = 0;
			scoreTable[1][1] = 0;

			drawScoreCell(1, 0, null, 0);
			drawScoreCell(1, 1, null, 0);
		}

		switch (gameMode)
		{
			case 0:
			case 1:
				scoreTable[2][0] = gameMode == 0 ? 501 : 301;
				scoreTable[2][1] = gameMode == 0 ? 501 : 301;

				drawScoreCell(2, 0, null, scoreTable[2][0]);
				drawScoreCell(2, 1, null, scoreTable[2][1]);
				return;

			case 2:
				// Mode 2 starts both players on target 1 with no progress.
				playerScores[1] = 1;
				playerScores[0] = 1;

				playerBonus[1] = 0;
				playerBonus[0] = 0;

				scoreTable[2][0] = 1;
				scoreTable[2][1] = 1;

				drawScoreCell(2, 0, null, 1);
				drawScoreCell(2, 1, null, 1);
				return;

			case 3:
				for (int playerNo = 0; playerNo < 2; playerNo++)
				{
					playerScores[playerNo] = 0;
					// Mode 3 stores -1 because state 1 adds one before display; the first turn
					// shows 1 with target 1.
					scoreTable[2][playerNo] = -1;
					scoreTable[3][playerNo] = 0;

					drawScoreCell(2, playerNo, null, 1);
					drawScoreCell(3, playerNo, null, 0);
				}
				break;

			case 4:
				for (int playerNo = 0; playerNo < 2; playerNo++)
				{
					scoreTable[3][playerNo] = 0;

					drawScoreCell(2, playerNo, null, 1);
					drawScoreCell(3, playerNo, null, 0);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Starts a chain of up to three lines, each lasting duration ticks. The flags set whether
	 * state 5 waits for it and whether the bar flashes at the start of each line.
	 */
	private static void showMessage(String firstLine, String secondLine,
		String thirdLine, boolean blocking, boolean flashing, int duration)
	{
		isMessageShowing = true;

		isMessageBlocking = blocking;
		isMessageAnimated = flashing;

		messageLines[0] = firstLine;
		messageLines[1] = secondLine;
		messageLines[2] = thirdLine;
		messageIndex = 0;

		messageWidth = ScreenRenderer.stringWidth(0, messageLines[0], 0);
		messageDuration = duration;
		messageElapsed = 0;

		drawMessageBar(messageLines[messageIndex], 1, 1);
	}

	/**
	 * Redraws the bottom bar image with optional text; pad adds two pixels of height, and align
	 * 1 centres the text at x 88, otherwise it is drawn from x 1.
	 */
	private static void drawMessageBar(String text, int align, int pad)
	{
		// The image is recreated only when the requested height differs from the current one.
		if (messageImage == null
				|| messageHeight != ScreenRenderer.fontHeights[1] - 2 + pad * 2)
		{
			messageHeight = ScreenRenderer.fontHeights[1] - 2 + pad * 2;

			messageImage = Image.createImage(176, messageHeight);
			messageGraphics = messageImage.getGraphics();
		}

		messageGraphics.drawImage((Image) ScreenRenderer.images[ScreenRenderer.spriteInfo[21][0]][1], 0, 0, 0);

		messageGraphics.setColor(16744256);
		messageGraphics.fillRect(0, 0, 176, 1);
		if (text != null)
		{
			ScreenRenderer.drawString(messageGraphics, 1, text, align == 1 ? 88 : 1,
					ScreenRenderer.baselineOffsets[1] - 1 + pad, 0, align | 4);
		}
	}

	/**
	 * Renders one message id, wrapped and centred, into the shared text box image.
	 */
	private static void drawTextBox(int textId, String[] textTable, int boxWidth, int textAlign)
	{
		try
		{
			// Created once, two lines of font 0 tall plus padding; the catch keeps later calls
			// from failing here.
			if (textBoxImage == null)
			{
				textBoxHeight = 4 + 2 * ScreenRenderer.fontHeights[0] + 2;

				(new StringBuffer()).append("ms_iTextBoxHeight:").append(textBoxHeight).toString();
				textBoxImage = Image.createImage(178, textBoxHeight);

				(new StringBuffer()).append("Img:").append(textBoxImage).toString();
				textBoxGraphics = textBoxImage.getGraphics();

				(new StringBuffer()).append("Graph:").append(textBoxGraphics).toString();
			}
		}
		catch (Exception exception)
		{
			(new StringBuffer()).append("Textbox ERROR - Exception : ").append(exception.getClass()).append(" - ").append(exception.toString()).toString();
			(new StringBuffer()).append("Img:").append(textBoxImage).append(" Graph:").append(textBoxGraphics).toString();
			(new StringBuffer()).append("ms_iTextBoxHeight:").append(textBoxHeight).toString();
			(new StringBuffer()).append("GfxManager.FNT_MAXHEIGHT[PRES_CHARNAME_FNT]:").append(ScreenRenderer.fontHeights[0]).toString();
		}
		// Cleared over the requested width each call; the text is wrapped to width - 10 and
		// centred vertically by the number of laid-out lines.
		textBoxGraphics.setColor(0);
		textBoxGraphics.fillRect(0, 0, boxWidth, textBoxHeight);

		textBoxLines[0] = textId;
		textBoxAlign[0] = (byte) textAlign;
		int numLines = ScreenRenderer.countLines(textBoxLines, textTable, textBoxAlign, boxWidth - 10, 1, 0);
		int textHeight = ScreenRenderer.fontHeights[1] * numLines;
		int textY = (textBoxHeight - textHeight) / 2 + ScreenRenderer.baselineOffsets[1];

		ScreenRenderer.drawText(textBoxGraphics, textBoxLines, textTable, textBoxAlign, boxWidth / 2,
				textY, boxWidth - 10, 1, 0, ScreenRenderer.fontHeights[1] - 2, 5);

		textBoxGraphics.setColor(16744448);
		textBoxGraphics.drawRect(0, 0, boxWidth - 1, textBoxHeight - 1);
	}

	/**
	 * Lays out and pre-renders the scoreboard for gameMode: column widths from the header texts, a
	 * header bar, and blank cells for one row (special modes) or two.
	 */
	private static void buildScoreboard()
	{
		int rowCount = isSpecialMode ? 1 : 2;

		rowHeight = ScreenRenderer.fontHeights[1] + 2;
		headerHeight = ScreenRenderer.fontHeights[1];

		int columnCount = columnLayout[gameMode].length / 2;
		scoreTable = new int[columnLayout[gameMode].length / 2][2];
		cellText = new String[columnLayout[gameMode].length / 2][2];

		// Header, the rows and 3 or 4 pixels of borders; each row adds one separator pixel as
		// drawScoreCell spaces them.
		boardHeight = headerHeight + rowCount * rowHeight + (isSpecialMode ? 3 : 4);

		boardWidth = 1;
		for (int col = 0; col < columnCount; col++)
		{
			int labelKey = columnLayout[gameMode][col * 2];

			cellLeft[col] = boardWidth;

			// Bit 0x8000 selects the label table instead of the hint table
			String label = (labelKey & 0x8000) == 0 ? Main.hints[labelKey] : Main.labels[labelKey ^ labelKey & 0x8000];
			// A column is as wide as its header text plus 6; one more pixel separates columns.
			cellWidths[col] = ScreenRenderer.stringWidth(columnLayout[gameMode][col * 2 + 1], label, 0) + 6;

			cellCenters[col] = boardWidth + cellWidths[col] / 2;
			boardWidth += cellWidths[col] + 1;
		}

		// Reused when the size has not changed since the last match.
		if (scoreImage == null
				|| scoreImage.getHeight() != boardHeight
				|| scoreImage.getWidth() != boardWidth)
		{
			scoreImage = Image.createImage(boardWidth, boardHeight);
			scoreGraphics = scoreImage.getGraphics();
		}

		titleY = 2 + headerHeight + 1 + ScreenRenderer.fontBaselines[1] + ScreenRenderer.baselineOffsets[1];

		scoreGraphics.setColor(0);
		scoreGraphics.fillRect(0, 0, boardWidth, boardHeight);

		scoreGraphics.setColor(105471);
		scoreGraphics.fillRect(1, 1, boardWidth - 2, headerHeight);

		// Vertical gradient over the header lines from 2 to rowHeight - 5.
		for (int lineY = 2; lineY < rowHeight - 4; lineY++)
		{
			scoreGraphics.setColor(1 + lineY * 106 / rowHeight, 7 + lineY * 198 / rowHeight, 101 + lineY * 153 / rowHeight);

			scoreGraphics.fillRect(2, lineY, boardWidth - 4, 1);
		}

		for (int headerCol = 0; headerCol < columnCount; headerCol++)
		{
			if (columnTitles[gameMode][headerCol] != -1)
				ScreenRenderer.drawString(scoreGraphics, 1,
						headerCol == 0 && !isSpecialMode ? Main.hints[columnTitles[gameMode][headerCol]] + legsToWin
						: Main.hints[columnTitles[gameMode][headerCol]],
						cellCenters[headerCol], 1 + ScreenRenderer.fontBaselines[1] + ScreenRenderer.baselineOffsets[1], 0, 9);
		}

		for (int cellCol = 0; cellCol < columnCount; cellCol++)
			for (int cellRow = 0; cellRow < rowCount; cellRow++)
				drawScoreCell(cellCol, cellRow, " ", 0);

		if (!isSpecialMode)
		{
			drawScoreCell(0, 0, playerNames[0], 0);
			drawScoreCell(0, 1, playerNames[1], 0);
		}

		// Puts the board just above the message bar, right-aligned two pixels from the screen
		// edge.
		panelY = 208 - boardHeight - messageHeight - 1;
		boardX = 176 - boardWidth - 2;

		panelLeft = ScreenRenderer.fontHeights[0] + 4 + 1;

		panelRight = panelY - panelLeft - 3;
	}

	/**
	 * Repaints one cell of scoreImage with its gradient, border and text; a null string shows the
	 * number instead.
	 */
	private static void drawScoreCell(int colIndex, int rowIndex, String text, int cellValue)
	{
		// Row 0 starts just under the header at 2 + headerHeight, and each further row is
		// rowHeight + 1 lower.
		int cellY = 2 + headerHeight + rowIndex * (1 + rowHeight);
		int colorScheme;
		switch (gameMode)
		{
			case 5:
				colorScheme = columnColors[1][colIndex];
				break;

			case 6:
				colorScheme = columnColors[2][colIndex];
				break;

			default:
				colorScheme = columnColors[0][colIndex];
				break;
		}

		// Both gradient ends are split into channels so each pixel line can be blended.
		int topR = colorTable[colorScheme][0] >> 16;
		int topG = colorTable[colorScheme][0] >> 8 & 0xff;
		int topB = colorTable[colorScheme][0] & 0xff;
		int bottomR = colorTable[colorScheme][1] >> 16;
		int bottomG = colorTable[colorScheme][1] >> 8 & 0xff;
		int bottomB = colorTable[colorScheme][1] & 0xff;

		scoreGraphics.setColor(4210943);
		scoreGraphics.fillRect(cellLeft[colIndex], cellY, cellWidths[colIndex], rowHeight);

		for (int gradLine = 0; gradLine < rowHeight; gradLine++)
		{
			scoreGraphics.setColor(
					topR + gradLine * (bottomR - topR) / rowHeight,
					topG + gradLine * (bottomG - topG) / rowHeight,
					topB + gradLine * (bottomB - topB) / rowHeight);

			scoreGraphics.fillRect(cellLeft[colIndex], cellY + gradLine, cellWidths[colIndex], 1);
		}

		scoreGraphics.setColor(colorTable[colorScheme][2]);
		scoreGraphics.drawRect(cellLeft[colIndex], cellY, cellWidths[colIndex] - 1, rowHeight - 1);

		// Empty text, as used for the blink, does not replace the stored cellText, so the text can
		// be redrawn on the visible phase.
		String shown = text != null ? text : String.valueOf(cellValue);
		if (shown != "")
			cellText[colIndex][rowIndex] = shown;

		ScreenRenderer.drawString(scoreGraphics, 1, shown, cellCenters[colIndex], titleY + rowIndex * (1 + rowHeight), 0, 9);
	}

	/**
	 * Draws the scoreboard and the message bar and advances the message timers, so it must be
	 * called once per frame wherever messages have to progress.
	 */
	private static void drawScoreboard(Graphics graphics)
	{
		graphics.drawImage(scoreImage, boardX, panelY, 0);

		// Outlines the name cell of the player whose turn it is.
		if (!isSpecialMode)
		{
			graphics.setColor(16777215);
			graphics.drawRect(boardX + cellLeft[0], panelY + 2 + headerHeight + currentPlayer * (1 + rowHeight),
					cellWidths[0] - 1, rowHeight - 1);
		}

		if (gameMode == 1 || gameMode == 0)
		{
			for (int playerNo = 0; playerNo < 2; playerNo++)
				if (rowActive[playerNo])
				{
					// Blink the remaining score when it can be checked out
					drawScoreCell(2, playerNo, Main.ms_iFrame % 6 >= 2 ? "" : cellText[2][playerNo], 0);
					// In mode 0, once the human player has thrown exactly 8 darts this leg and can
					// check out, two hints alternate every second above the scoreboard.
					if (playerNo == currentPlayer && gameMode == 0 && throwCounts[currentPlayer] == 8
							&& (currentState == 2 || currentState == 3) && isHumanTurn())
					{
						ScreenRenderer.drawString(graphics, 0,
								Main.hints[stateTicks % (2 * Main.fps) <= Main.fps ? 184 : 185],
								88, panelY - 2, 0, 9);
					}
				}
		}

		boolean wasShowing = isMessageShowing;

		// Timing is counted here in paint, not in update.
		messageElapsed += Main.ms_iFrameTicks;
		isMessageShowing = messageElapsed < messageDuration;

		// When a line runs out, the next non-null line starts with a fresh timer.
		if (!isMessageShowing && messageIndex < 2 && messageLines[messageIndex + 1] != null)
		{
			messageIndex++;
			isMessageShowing = true;
			drawMessageBar(messageLines[messageIndex], 1, 1);

			messageOffset = 0;
			messageElapsed = 0;
		}

		// Clears the bar once the last line ends.
		if (wasShowing && !isMessageShowing)
			drawMessageBar(null, 0, 1);

		if (!isMessageShowing)
		{
			isMessageAnimated = false;
			isMessageBlocking = false;
		}

		// During the first half second of an animated line the bar alternates with a filled
		// rectangle every other frame.
		if (isMessageAnimated && messageElapsed <= messageDelay && (messageOffset & 1) == 0)
		{
			graphics.setColor(16777215);
			graphics.fillRect(0, 208 - messageHeight, 176, messageHeight);
		}
		else
			graphics.drawImage(messageImage, 0, 208 - messageHeight, 0);

		// Career play shows the match points in the bar whenever no message is showing.
		if (quickMatch == 0)
		{
			if (roundPoints != lastPointsShown)
			{
				lastPointsShown = roundPoints;
				pointsText = String.valueOf(roundPoints);
			}

			if (!isMessageShowing && roundPoints > 0)
				drawMessageBar(Main.hints[101] + " " + pointsText, 1, 1);
		}

		messageOffset++;
	}

	/**
	 * Draws the stadium backdrop with parallax layers that follow a slow back-and-forth pan;
	 * quickMatch 1 uses MenuScreen's background instead.
	 */
	private static void drawBackground(Graphics graphics)
	{
		if (quickMatch == 1)
		{
			MenuScreen.drawBackdrop();
			return;
		}

		// Pan the stadium back and forth
		panPosition = panForward ? panPosition + Main.ms_iFrameTicks * 64 : panPosition - Main.ms_iFrameTicks * 64;

		// At 64 per tick a full sweep between the limits takes 400 ticks.
		if (panPosition >= 12800)
		{
			panPosition = 12800;
			panForward = false;
		}
		else if (panPosition <= -12800)
		{
			panPosition = -12800;
			panForward = true;
		}

		crowdTicks += Main.ms_iFrameTicks;
		// Wave phase 0 to 4, one step per 5 ticks, used to highlight crowd sprites.
		int wavePhase = crowdTicks / 5 % 5;

		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);

		// The stand moves at 20 percent of the pan: at the limit 12800 * 20 / 100 >> 6 = 40
		// pixels.
		int standShift = panPosition * 20 / 100 >> 6;
		ScreenRenderer.drawSprite(stadiumSprites[boardIndex], 88 + standShift, 60, 0, 0);

		int standX = 88 + (panPosition * 20 / 100 >> 6);
		ScreenRenderer.drawSprite(stadiumSprites[boardIndex], standX, 60, 0, 0);

		// Venue 0 tiles an extra sprite from both sides of the stand to the screen edges.
		if (boardIndex == 0)
		{
			short tileWidth = ScreenRenderer.spriteInfo[63][3];

			for (int rightX = standX + ScreenRenderer.spriteInfo[stadiumSprites[boardIndex]][3]
					- ScreenRenderer.spriteInfo[stadiumSprites[boardIndex]][5]; rightX < 176; rightX += tileWidth)
				ScreenRenderer.drawSprite(63, rightX, 60, 0, 0);

			int tileX;
			for (int prevX = standX - ScreenRenderer.spriteInfo[stadiumSprites[boardIndex]][5];
					(tileX = prevX - tileWidth) > -tileWidth; prevX = tileX)
				ScreenRenderer.drawSprite(63, tileX, 60, 0, 0);
		}

		// The top strip moves at 12 percent and repeats every 80 pixels; a non-zero offset is
		// moved back one tile so the left edge stays covered.
		int stripX = (panPosition * 12 / 100 >> 6) % 80;
		if (stripX != 0)
			stripX -= 80;

		for (; stripX < 176; stripX += 80)
			ScreenRenderer.drawSprite(56, stripX, 10, 0, 0);

		// Rows are drawn back to front, each tiled across the screen at its own parallax.
		for (int crowdRow = crowdRowY.length - 1; crowdRow >= 0; crowdRow--)
		{
			short spriteWidth = ScreenRenderer.spriteInfo[crowdSprites[crowdRow]][3];

			int scrollOffset = (panPosition * crowdParallax[crowdRow] / 100 >> 6) % spriteWidth;
			int scrollTiles = (panPosition * crowdParallax[crowdRow] / 100 >> 6) / spriteWidth;

			// Frame index counts 0 to steps - 1 every period ticks; with 4 steps a 3 becomes 1,
			// giving 0, 1, 2, 1.
			int animFrame = Main.ms_iFrame % (crowdPeriods[crowdRow] * crowdSteps[crowdRow]) / crowdPeriods[crowdRow];
			if (animFrame == 3)
				animFrame = 1;

			int tileIndex = 0;
			for (int spriteX = scrollOffset - spriteWidth; spriteX < 176; spriteX += spriteWidth)
			{
				int waveFlag;
				// The sprite whose position modulo 5 matches the wave phase gets argument 1, only
				// in four-step rows; odd rows run the wave the other way.
				if ((crowdRow & 1) == 0)
					waveFlag = wavePhase == (tileIndex - scrollTiles + 50) % 5 ? (crowdSteps[crowdRow] == 4 ? 1 : 0) : 0;
				else
					waveFlag = 4 - wavePhase == (tileIndex - scrollTiles + 50) % 5 ? (crowdSteps[crowdRow] == 4 ? 1 : 0) : 0;

				ScreenRenderer.drawSprite(crowdSprites[crowdRow] + animFrame, spriteX, crowdRowY[crowdRow], waveFlag, 0);
				tileIndex++;
			}
		}

		// Clears everything outside the 176 x 208 area, then restores the clip to the screen.
		graphics.setClip(0, 0, 1000, 1000);
		graphics.setColor(0);
		graphics.fillRect(176, 0, 100, 300);
		graphics.fillRect(0, 208, 300, 100);
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Per-frame logic: applies a pending transition, then advances the current state, and at the
	 * end counts stateTicks and stateFrames.
	 */
	public static void update()
	{
		if (updateDepth != 0)
			return;

		if (stateChanged || currentState != pendingState)
			enterState(pendingState);

		// Mode 6 time runs only while aiming, charging, flying or landing.
		if (gameMode == 6 && (currentState == 2 || currentState == 3 || currentState == 5 || currentState == 4))
			roundElapsed += Main.ms_iFrameTicks;

		switch (currentState)
		{
			case 2:
				if (!isHumanTurn())
				{
					// The computer waits one second before the first dart of its turn.
					if (stateTicks >= 1 * Main.fps)
						requestState(3);
					break;
				}

				// When the power-shot time runs out the throw is forced into the power circle.
				if (hasPowerShot && (elapsedTime += Main.ms_iFrameTicks) >= timeLimit)
					requestState(3);

				// Modes 6 and 5 end when time or lives run out: the text shows at once and the
				// game over screen follows after three seconds.
				if (gameMode == 6 && roundElapsed >= roundTimeLimit || gameMode == 5 && livesLeft == 0)
				{
					gameOverText = Main.hints[gameMode == 5 ? 180 : 179];
					gameOverTicks += Main.ms_iFrameTicks;
					if (gameOverTicks > 3 * Main.fps)
						requestState(30);
				}

				if (velocityX == 0 && velocityY == 0)
				{
					// Snap the resting aim onto the nearest bull, treble or double of the sector
					if (!isMarkAnimating)
					{
						// Tries the bull, the treble ring and the double ring of the wedge under
						// the aim, in that order, within 320 units (102400 = 320²). For example, a
						// resting aim at (100, 200) is 50000 from the bull and snaps there.
						int aimSector = findSector(aimX, aimY);

						for (int snapIndex = 0; !isMarkAnimating && snapIndex < 3; snapIndex++)
						{
							sectorPoint(aimSector, snapRadii[snapIndex]);
							targetMarkX = shotOffsetX;
							targetMarkY = shotOffsetY;

							int snapDx = targetMarkX - aimX;
							int snapDy = targetMarkY - aimY;

							if (snapDx * snapDx + snapDy * snapDy <= 102400)
							{
								isMarkAnimating = true;
								isMarkHit = true;
							}
						}
					}

					if (isMarkHit)
					{
						int markDx = targetMarkX - aimX;
						int markDy = targetMarkY - aimY;

						// Closes half the distance per update and jumps when within 64 units (4096
						// = 64²): (100, 200) moves to (50, 100), then (25, 50), which is 3125
						// away, then (0, 0).
						if (markDx * markDx + markDy * markDy <= 4096)
						{
							aimX = targetMarkX;
							aimY = targetMarkY;
						}
						else
						{
							aimX += targetMarkX - aimX >> 1;
							aimY = aimY + (targetMarkY - aimY >> 1);
						}
					}
					break;
				}

				// Any movement cancels the snap so it searches again when the aim stops.
				isMarkHit = false;
				isMarkAnimating = false;

				// Each update adds 64 away from zero, with a cap of 512 either way.
				if (velocityX != 0)
					velocityX = velocityX < 0 ? Math.max(velocityX - 64, -512) : Math.min(velocityX + 64, 512);

				if (velocityY != 0)
					velocityY = velocityY < 0 ? Math.max(velocityY - 64, -512) : Math.min(velocityY + 64, 512);

				aimX += velocityX;
				if (aimX >= 6400)
					aimX = 6400;
				else if (aimX < -6400)
					aimX = -6400;

				aimY += velocityY;
				if (aimY >= 6400)
					aimY = 6400;
				else if (aimY < -6400)
					aimY = -6400;
				break;

			// Power circle.
			case 3:
				// After two full pulses the circle widens by 12 per update up to 1280.
				if (spreadEnabled && hitCount >= 2)
					spreadGrowth = Math.min(1280, spreadGrowth + 12);

				// Integrated once per elapsed tick so the pulse speed does not depend on the frame
				// rate.
				for (int spinTick = 0; spinTick < Main.ms_iFrameTicks; spinTick++)
				{
					circleSpeed += circleAccel;
					dartDistance += circleSpeed;
				}

				// The pulse has shrunk back to the start radius: it restarts and counts one cycle.
				if (dartDistance <= maxDistance)
				{
					if (isAutoAim)
					{
						int aimRow = Math.abs(GameScreen.random.nextInt() % aimTable.length);

						circleSpeed = aimTable[aimRow][0];
						circleAccel = aimTable[aimRow][1];
						dartDistance = aimTable[aimRow][2];
					}
					else
					{
						dartDistance = maxDistance;
						circleSpeed = turnStartSpeed;
					}

					hitCount++;
				}
				break;

			case 4:
				flightTicks += Main.ms_iFrameTicks;
				// Same per-tick integration as the static block that computed flightDuration.
				for (int flightTick = 0; flightTick < Main.ms_iFrameTicks; flightTick++)
				{
					dartHeight += dartVelocity;
					dartVelocity += 128;
				}

				// Starting at targetY, the dart reaches it again after 21 ticks, matching
				// flightDuration.
				if (dartHeight >= targetY)
				{
					dartHeight = targetY;
					requestState(5);
				}
				break;

			case 5:
				if (stateTicks >= scoreDisplayTicks && !isMessageBlocking)
				{
					checkLegWon();
					int nextState = checkRoundOver();
					requestState(nextState != -1 ? nextState : 12);
					// After a completed turn that did not lead to the 180 screen, the maximum turn
					// streak ends.
					if (dartsLeft == 0 && nextState != 11)
						roundTurns[currentPlayer] = 0;
				}
				break;

			// Intro banner: the slide moves 12 per tick toward 0. A negative slideOffset keeps
			// going down, which slides the banner out in MenuScreen.gameType 2.
			case 8:
				if (stateFrames > 1)
					slideOffset = slideOffset >= 0 ? Math.max(0, slideOffset - Main.ms_iFrameTicks * 12) : slideOffset - Main.ms_iFrameTicks * 12;

				if (slideOffset == 0)
				{
					// Decays 256, 170, 113, 75, 50, 33, 22, 14, 9, 6, 4, 2, 1, 0, thirteen steps
					// to close.
					openProgress = openProgress * 2 / 3;
					if (openProgress == 0 && !isSliding)
					{
						if (MenuScreen.gameType != 2)
							requestState(9);
						else
							slideOffset = -1;
					}
					break;
				}

				// Once slid out past one screen width after confirmation, setup begins.
				if (slideOffset <= -256 && !isSliding)
					requestState(10);
				break;

			case 9:
				// Ticker scrolls 2 pixels per tick and wraps at the total text width.
				statusScroll = (statusScroll + Main.ms_iFrameTicks * 2) % statusTotalWidth;
				openProgress = openProgress * 2 / 3;
				// Three stages: the band opens (openProgress), the second stage opens after
				// slideDelay or a press (slideAmount), and after confirmation the band closes
				// again and the banner slides out to state 10.
				if (openProgress == 0)
				{
					if (slideAmount == 0 && !isSliding)
					{
						slideOffset = Math.min(256, slideOffset + Main.ms_iFrameTicks * 12);
						if (slideOffset == 256)
							requestState(10);
					}
					else if (stateTicks > slideDelay || !isSliding)
					{
						slideAmount = slideAmount * 2 / 3;
						if (slideAmount == 0 && !isSliding)
							openProgress = 256;
					}
				}
				break;

			case 11:
				// Shrinks by 10/11 per update; spinRadius reaches 0 once openProgress falls
				// below 2.
				openProgress = openProgress * (10 * Main.ms_iFrameTicks) / (11 * Main.ms_iFrameTicks);
				spinAngle += Main.ms_iFrameTicks * 8;
				spinRadius = openProgress * 200 / 256;

				if (spinRadius == 0)
				{
					// After the spin collapses, play continues two seconds later on the wall
					// clock; in MenuScreen.gameType 2 it waits for input instead.
					if (lastWinTime == -1L)
						lastWinTime = System.currentTimeMillis();
					else if (MenuScreen.gameType != 2 && System.currentTimeMillis() - lastWinTime >= 2000L)
						requestState(12);

					if (!isHumanTurn())
						slideAmount = slideAmount * 2 / 3;
				}

				GameScreen.vibrate(150);
				break;

			case 13:
				openProgress = openProgress * (10 * Main.ms_iFrameTicks) / (11 * Main.ms_iFrameTicks);
				break;

			case 14:
				// A press recorded by handleInput opens the quit dialog on the next update.
				if (menuPressed)
				{
					menuPressed = false;
					setMenu(confirmRows, 2, 183);
					isMenuOpen = true;
				}

				if (isMenuOpen)
				{
					MenuScreen.transitionAlpha = MenuScreen.transitionAlpha * 2 / 3;
					WheelMenu.update();

					// A cursor change restarts MenuScreen's highlight fade.
					if (WheelMenu.cursorIndex != MenuScreen.lastSelection)
					{
						MenuScreen.transitionAlpha = 256;
						MenuScreen.lastSelection = WheelMenu.cursorIndex;
						MenuScreen.sparklePhase = -2;
					}

					if (WheelMenu.finished)
					{
						switch (WheelMenu.cursorIndex)
						{
							case 0:
								isMenuOpen = false;
								break;

							case 1:
								Main.StartMode(1, 0, false, false, 0);
								break;

							default:
								break;
						}
					}
				}
				break;

			case 15:
			case 16:
				MenuScreen.transitionAlpha = MenuScreen.transitionAlpha * 2 / 3;

				WheelMenu.update();

				if (WheelMenu.cursorIndex != MenuScreen.lastSelection)
				{
					MenuScreen.transitionAlpha = 256;
					MenuScreen.lastSelection = WheelMenu.cursorIndex;
					MenuScreen.sparklePhase = -2;
				}

				// Entries act on confirm; an unknown entry clears finished so the menu stays open.
				if (WheelMenu.finished)
				{
					switch (currentState)
					{
						case 15:
							if (WheelMenu.cursorIndex == continueIndex)
								requestState(2);
							else if (WheelMenu.cursorIndex == rulesIndex)
								requestState(18);
							else if (WheelMenu.cursorIndex == soundIndex)
							{
								MusicPlayer.enabled = WheelMenu.frameIndices[soundIndex] != 0;
								MusicPlayer.volumeIndex = WheelMenu.frameIndices[soundIndex];
								MusicPlayer.applySettings();
							}
							else if (WheelMenu.cursorIndex == vibraIndex)
							{
								GameScreen.vibrationEnabled = WheelMenu.frameIndices[vibraIndex] != 0;
								if (GameScreen.vibrationEnabled)
									GameScreen.vibrate(150);
							}
							else if (WheelMenu.cursorIndex == quitIndex)
								requestState(16);
							else
								WheelMenu.finished = false;
							break;

						case 16:
							if (WheelMenu.cursorIndex == 0)
								requestState(15);
							else
								Main.StartMode(1, 0, false, false, 0);
							break;

						default:
							break;
					}
					break;
				}

				// Music and vibration apply while the cursor moves over them, before any confirm.
				if (WheelMenu.moved)
				{
					if (WheelMenu.cursorIndex == soundIndex)
					{
						MusicPlayer.enabled = WheelMenu.frameIndices[soundIndex] != 0;
						MusicPlayer.volumeIndex = WheelMenu.frameIndices[soundIndex];
						MusicPlayer.applySettings();
					}
					else if (WheelMenu.cursorIndex == vibraIndex)
					{
						GameScreen.vibrationEnabled = WheelMenu.frameIndices[vibraIndex] != 0;
						if (GameScreen.vibrationEnabled)
							GameScreen.vibrate(150);
					}
				}
				break;

			case 19:
				// Mode 3 stand: after 40 ticks the turn is closed and the next state is entered
				// immediately rather than requested.
				if (stateTicks >= 40)
				{
					isWaitingForThrow = false;
					checkLegWon();
					int nextState = checkRoundOver();
					enterState(nextState != -1 ? nextState : 12);
				}
				break;

			// Match result: slide in, open the band, then the second stage; after confirmation a
			// won career match goes to the points tally, anything else to state 22.
			case 20:
				if (stateFrames > 1)
					slideOffset = Math.max(0, slideOffset - Main.ms_iFrameTicks * 12);

				if (slideOffset == 0)
				{
					openProgress = openProgress * 2 / 3;
					if (openProgress == 0)
					{
						slideAmount = slideAmount * 2 / 3;
						if (slideAmount == 0 && !isSliding)
						{
							if (winnerIndex == 0 && quickMatch == 0)
								requestState(21);
							else
								requestState(22);
						}
					}
				}
				break;

			case 21:
				// Counts up 200 points per tick until it reaches roundPoints.
				roundDetailPoints = Math.min(roundPoints, roundDetailPoints + Main.ms_iFrameTicks * 200);
				resultLines[2] = roundDetail + String.valueOf(roundPoints - roundDetailPoints);
				resultLines[3] = Main.hints[92] + " : " + String.valueOf(totalScore + roundDetailPoints);
				break;

			case 22:
				openProgress = openProgress * 2 / 3;

				if (openProgress == 0)
				{
					// After the band closes, the banner slides in. Once it is in place,
					// quickMatch 1 leaves for the main menu and the third level of a venue, when
					// won, goes to the ending.
					slideOffset = Math.max(0, slideOffset - Main.ms_iFrameTicks * 12);

					if (slideOffset == 0)
					{
						if (quickMatch == 1)
							Main.StartMode(1, 0, false, false, 0);
						else if (winnerIndex == 0 && selectedLevel % 3 == 2)
							requestState(25);
					}
				}
				break;

			case 26:
				// Runs once after loading finishes: the last two sprite slots are cleared before
				// prepareFrame loads the real sprites.
				if (MenuScreen.loadingDrawn && !MenuScreen.loadingDone)
				{
					MenuScreen.loadingDone = true;

					shotSprites[shotSprites.length - 2] = -1;
					shotSprites[shotSprites.length - 1] = -1;

					prepareFrame(true);

					ScreenRenderer.loading = false;
					if (quickMatch == 1)
						requestState(28);
					else
						requestState(14);
				}
				break;

			case 28:
				if (isPanelOpen)
				{
					panelTimer += Main.ms_iFrameTicks;
					if (panelTimer >= panelDuration)
					{
						panelTimer = 0;
						nextPanel();
					}
				}
				break;

			case 29:
				// Shows the next number of the sequence every endTicks after the intro; the input
				// in handleInput makes it show at once.
				if (stateTicks >= introTicks && stateTicks >= endNextTime)
				{
					endNextTime = stateTicks + endTicks;
					resultIndex++;
					if (resultIndex < shotCount)
					{
						int seqSector;
						for (seqSector = 0; dartOrder[seqSector] != shotSeq[resultIndex]; seqSector++)
						{
							/* empty */
						}

						sectorPoint(seqSector, sectorSizes[4] + sectorSizes[3] >> 1);

						aimX = shotOffsetX;
						aimY = shotOffsetY;
					}
					else
					{
						// After the last number the aim is recentred and play begins.
						aimY = 0;
						aimX = 0;

						showMessage(Main.hints[165], null, null, false, true, 1000 * Main.fps);
						requestState(2);
					}
				}
				break;

			case 30:
				// A press opens the retry/quit menu on the next update.
				if (isEndPressed)
				{
					isEndPressed = false;
					setMenu(endMenuItems, 2, 138);
					GameScreen.clearKeyStates();

					isEndScreen = true;
				}

				if (isEndScreen)
				{
					MenuScreen.transitionAlpha = MenuScreen.transitionAlpha * 2 / 3;

					WheelMenu.update();
					if (WheelMenu.cursorIndex != MenuScreen.lastSelection)
					{
						MenuScreen.transitionAlpha = 256;
						MenuScreen.lastSelection = WheelMenu.cursorIndex;
						MenuScreen.sparklePhase = -2;
					}

					if (WheelMenu.finished)
					{
						if (WheelMenu.cursorIndex == 0)
							requestState(10);
						else if (WheelMenu.cursorIndex == 1)
							requestState(22);
					}
					break;
				}

				if (stateFrames > 1)
					slideOffset = Math.max(0, slideOffset - Main.ms_iFrameTicks * 12);

				if (slideOffset == 0)
				{
					openProgress = openProgress * 2 / 3;
					if (openProgress == 0)
					{
						slideAmount = slideAmount * 2 / 3;
						if (slideAmount == 0 && !isSliding)
							requestState(22);
					}
				}
				break;

			default:
				break;
		}

		stateTicks += Main.ms_iFrameTicks;
		stateFrames++;
	}

	/**
	 * Chooses the state after a landed dart: 13 when the leg is decided, 11 for a maximum turn,
	 * mode 5's sequence handling, or -1 for the normal hand-over through state 12.
	 */
	private static int checkRoundOver()
	{
		if (!isTurnOpen)
			return 13;

		// The turn total can only reach 180 with three treble 20s.
		if ((gameMode == 0 || gameMode == 1) && baseScore == scoreTable[2][currentPlayer] + 180)
			return 11;

		if (gameMode != 5 || isWaitingForThrow)
			return -1;

		// The whole sequence was hit: a longer one is flagged. The caller's following
		// requestState(12) replaces this request, and state 12 reaches state 29 again through
		// state 1.
		if (shotIndex >= shotCount)
		{
			newSequence = true;
			requestState(29);
			return -1;
		}

		// A miss replays the sequence while lives remain; otherwise state 2 shows the game over
		// text.
		return livesLeft > 0 ? 29 : 2;
	}

	/**
	 * Scores the landed dart according to gameMode, updates the scoreboard cells and sets the
	 * floating texts; it clears isWaitingForThrow when the dart ends the turn.
	 */
	private static void checkTurnEnd()
	{
		scoreDisplayTicks = 20;

		subScoreText = "";
		scoreText = "";

		// Bull-off: only player 1's dart decides who starts.
		if (isBullOff)
		{
			isWaitingForThrow = false;

			if (currentPlayer == 1)
			{
				if (lastDistanceSq[0] == lastDistanceSq[1])
				{
					showMessage(Main.hints[30], null, null, true, true, 2 * Main.fps);
					return;
				}

				// The lower squared distance wins. currentPlayer is set to the loser because state
				// 12 swaps players next, which hands the first turn to the winner.
				int bullWinner = lastDistanceSq[0] < lastDistanceSq[1] ? 0 : 1;

				showMessage(playerNames[bullWinner] + Main.hints[31], null, null, true, true, 2 * Main.fps);

				currentPlayer = 1 - bullWinner;
				startingPlayer = bullWinner;
				dartsLeft = 0;

				isBullOff = false;
			}
			return;
		}

		isHighScoreText = false;

		switch (gameMode)
		{
			case 0:
			case 1:
			{
				boolean busted = false;
				// X01: subtract, then test for a finish on a double (the bull carries the double
				// flag) or a bust.
				int remainingScore = scoreTable[2][currentPlayer] - lastRoll;
				scoreTable[2][currentPlayer] = remainingScore;

				if (remainingScore == 0 && ((lastFlags & 0x100) != 0 || lastRoll == 50))
					isWaitingForThrow = false;
				else if (remainingScore < 0 || remainingScore == 1 || remainingScore == 0 && (lastFlags & 0x100) == 0)
				{
					// Bust: restore the score from the start of the turn
					remainingScore = baseScore;
					// Bust restores the turn's starting score and costs 300 career points, with a
					// floor of 0; for example remaining 20 hit by 19 leaves 1 and busts.
					scoreTable[2][currentPlayer] = remainingScore;

					showMessage(Main.hints[43] + " " + bonusScores[5], null, null, false, true, Main.fps);
					roundPoints = Math.max(0, roundPoints + bonusScores[5]);
					isWaitingForThrow = false;
					busted = true;
				}

				drawScoreCell(2, currentPlayer, null, remainingScore);

				// With no darts left the next turn has 3, so the blink shows whether the score is
				// finishable next turn.
				rowActive[currentPlayer] = isValidCheckout(remainingScore, dartsLeft == 0 ? 3 : dartsLeft);
				scoreText = String.valueOf(lastRoll);

				// While darts remain and no bust happened, only the dart's score floats up.
				if (!busted && dartsLeft != 0)
				{
					subScoreText = "";
					return;
				}

				scoreDisplayTicks = 40;

				if (busted)
				{
					subScoreText = Main.hints[43];
					if (MenuScreen.gameType == 2)
						showMessage(playerNames[currentPlayer] + Main.hints[182], null, null, false, true,
								1000 * Main.fps);
					return;
				}

				subScoreText = Main.hints[88] + (baseScore - scoreTable[2][currentPlayer]);

				// Turns of 150 or more make the total text flash in paint.
				if (baseScore - scoreTable[2][currentPlayer] >= 150)
					isHighScoreText = true;

				if (MenuScreen.gameType == 2)
					showMessage(playerNames[currentPlayer] + Main.hints[181] + (baseScore - scoreTable[2][currentPlayer]),
							null, null, false, true, 1000 * Main.fps);
				return;
			}

			case 2:
				// Modes 2 to 5 compare bare numbers: doubles are halved and trebles divided by 3;
				// the bull stays 50.
				if ((lastFlags & 0x100) != 0 && lastRoll != 50)
					lastRoll /= 2;
				if ((lastFlags & 0x200) != 0)
					lastRoll /= 3;

				// A hit advances 1, 2 or 3 by ring. Once progress reaches 20 the target becomes
				// the bull, e.g. target 18 with a treble reaches 21 and switches to 50.
				if (lastRoll == playerScores[currentPlayer])
				{
					if (playerBonus[currentPlayer] != 50)
					{
						if ((lastFlags & 0x100) != 0)
						{
							playerBonus[currentPlayer] += 2;
							playerScores[currentPlayer] += 2;
							scoreText = Main.labels[40];
						}
						else if ((lastFlags & 0x200) != 0)
						{
							playerBonus[currentPlayer] += 3;
							playerScores[currentPlayer] += 3;
							scoreText = Main.labels[41];
						}
						else
						{
							playerBonus[currentPlayer]++;
							playerScores[currentPlayer]++;
							scoreText = Main.labels[39];
						}

						if (playerBonus[currentPlayer] >= 20)
						{
							playerBonus[currentPlayer] = 50;
							playerScores[currentPlayer] = 50;
						}

						drawScoreCell(2, currentPlayer, null, playerScores[currentPlayer]);
					}
					else
					{
						isWaitingForThrow = false;
						scoreText = Main.hints[168];
					}
				}
				else
					scoreText = Main.hints[169];

				subScoreText = "";
				return;

			case 3:
			{
				if ((lastFlags & 0x100) != 0 && lastRoll != 50)
					lastRoll /= 2;
				if ((lastFlags & 0x200) != 0)
					lastRoll /= 3;

				int penaltyPts;
				// Mode 3 penalty: double 1, treble 2, inner single 3, outer single 4, anything
				// else 5; the stored total is roundBase plus this dart's penalty.
				if (lastRoll == playerScores[currentPlayer])
				{
					if ((lastFlags & 0x100) != 0 && lastRoll != 50)
						penaltyPts = 1;
					else if ((lastFlags & 0x200) != 0)
						penaltyPts = 2;
					else if ((lastFlags & 0x400) != 0)
						penaltyPts = 3;
					else if ((lastFlags & 0x800) != 0)
						penaltyPts = 4;
					else
						penaltyPts = 5;
				}
				else
					penaltyPts = 5;

				scoreTable[3][currentPlayer] = roundBase + penaltyPts;

				drawScoreCell(3, currentPlayer, null, roundBase + penaltyPts);

				scoreText = Main.labels[39 + (penaltyPts - 1)];
				return;
			}

			case 4:
			{
				if ((lastFlags & 0x100) != 0 && lastRoll != 50)
					lastRoll /= 2;
				if ((lastFlags & 0x200) != 0)
					lastRoll /= 3;

				int hitPoints;
				// Mode 4 points for hitting this dart's target: double 2, treble 3, either single
				// 1, otherwise 0; dartsLeft was already reduced, so 2 - dartsLeft is the dart
				// index.
				if (lastRoll == aiDarts[2 - dartsLeft])
				{
					if ((lastFlags & 0x100) != 0 && lastRoll != 50)
						hitPoints = 2;
					else if ((lastFlags & 0x200) != 0)
						hitPoints = 3;
					else if ((lastFlags & 0xc00) != 0)
						hitPoints = 1;
					else
						hitPoints = 0;
				}
				else
					hitPoints = 0;

				lastRoll = hitPoints;

				scoreTable[3][currentPlayer] += lastRoll;

				drawScoreCell(3, currentPlayer, null, scoreTable[3][currentPlayer]);

				scoreText = Main.labels[38 + lastRoll];
				return;
			}

			case 5:
				if ((lastFlags & 0x100) != 0 && lastRoll != 50)
					lastRoll /= 2;
				if ((lastFlags & 0x200) != 0)
					lastRoll /= 3;

				// Mode 5: a correct number advances the sequence, a wrong one costs a life and
				// ends the attempt.
				if (lastRoll == shotSeq[shotIndex])
				{
					scoreText = Main.hints[168];
					shotIndex++;
					scoreTable[1][0] = shotCount - shotIndex;

					drawScoreCell(1, 0, null, scoreTable[1][0]);
					if (shotIndex >= shotCount)
						isWaitingForThrow = false;
					return;
				}

				scoreText = Main.hints[169];
				livesLeft--;

				scoreTable[0][0] = livesLeft;

				drawScoreCell(0, 0, null, scoreTable[0][0]);
				isWaitingForThrow = false;
				return;

			case 6:
				// Mode 6: dart n fills cell n (0 to 2) and the total goes in cell 3; exact is a
				// success, over fails at once, and under after three darts fails.
				scoreTable[2 - dartsLeft][0] = lastRoll;

				drawScoreCell(2 - dartsLeft, 0, null, lastRoll);
				accumulatedScore += lastRoll;

				scoreTable[3][0] = accumulatedScore;

				drawScoreCell(3, 0, null, accumulatedScore);

				scoreText = String.valueOf(lastRoll);

				if (accumulatedScore == targetValue)
				{
					newTarget = true;
					showMessage(Main.hints[168], null, null, true, true, 3 * Main.fps / 2);
					isWaitingForThrow = false;
					return;
				}

				if (accumulatedScore > targetValue)
				{
					isWaitingForThrow = false;
					showMessage(Main.hints[177], null, null, true, true, 3 * Main.fps / 2);
				}
				else
				{
					if (dartsLeft != 0)
						return;

					isWaitingForThrow = false;
					showMessage(Main.hints[178], null, null, true, true, 3 * Main.fps / 2);
				}
				return;

			default:
				return;
		}
	}

	/**
	 * Decides whether the leg ended after this dart; it updates the leg counters, sets
	 * winnerIndex, and closes the leg with isTurnOpen.
	 */
	private static void checkLegWon()
	{
		if (isBullOff)
			return;

		switch (gameMode)
		{
			case 0:
			case 1:
				// X01: finished only with remaining 0 on a double.
				if (scoreTable[2][currentPlayer] != 0 || (lastFlags & 0x100) == 0)
					return;

				scoreTable[1][currentPlayer]++;

				drawScoreCell(1, currentPlayer, null, scoreTable[1][currentPlayer]);
				winnerIndex = currentPlayer;
				break;

			case 2:
				// Mode 2: finished when the bull is hit after it became the target.
				if (playerBonus[currentPlayer] != 50 || lastRoll != 50)
					return;

				scoreTable[1][currentPlayer]++;

				drawScoreCell(1, currentPlayer, null, scoreTable[1][currentPlayer]);
				winnerIndex = currentPlayer;
				break;

			case 3:
				// Mode 3 ends after turnCount reaches 17 and the turn is over; the lower penalty
				// total wins and a tie goes to player 1.
				if (turnCount != 17 || isWaitingForThrow && dartsLeft != 0)
					return;

				winnerIndex = scoreTable[3][0] < scoreTable[3][1] ? 0 : 1;

				scoreTable[1][winnerIndex]++;

				drawScoreCell(1, winnerIndex, null, scoreTable[1][winnerIndex]);
				break;

			case 4:
				// Mode 4 ends after the third dart once turnCount reaches 15; the higher total
				// wins and a tie goes to player 1.
				if (dartsLeft != 0 || turnCount < 15)
					return;

				winnerIndex = scoreTable[3][0] > scoreTable[3][1] ? 0 : 1;

				scoreTable[1][winnerIndex]++;

				drawScoreCell(1, winnerIndex, null, scoreTable[1][winnerIndex]);
				break;

			default:
				return;
		}

		legWins[winnerIndex]++;

		isTurnOpen = false;
	}

	/**
	 * Aims the computer at the given score. The ring is 0 bull, 1 outer bull,
	 * 3 treble, 5 double, 7 single, or 8 to pick one from the score; lower
	 * accuracy widens the scatter.
	 */
	private static void drawAimedScore(int aimedScore, int requestedRing, int aimAccuracy)
	{
		// Accuracy is capped at 99; that cap makes both scatter terms below collapse to 1, so
		// random % 1 adds nothing.
		int aimRadius = 0;
		int bareNumber = 0;
		int ringKind = requestedRing;
		aimAccuracy = Math.min(aimAccuracy, 99);

		// Automatic ring: 50 becomes bull, 25 outer bull, multiples of 3 treble, other even values
		// double and odd values single; 57 becomes treble 19.
		if (ringKind == 8)
			ringKind = aimedScore == 50 ? 0 : aimedScore == 25 ? 1 : aimedScore % 3 == 0 ? 3 : (aimedScore & 1) == 0 ? 5 : 7;

		switch (ringKind)
		{
			case 0:
				bareNumber = aimedScore;
				aimRadius = 0;
				break;

			case 1:
				bareNumber = aimedScore;
				aimRadius = (sectorSizes[0] + sectorSizes[1]) / 2;
				break;

			case 3:
				bareNumber = aimedScore / 3;
				aimRadius = (sectorSizes[2] + sectorSizes[3]) / 2;
				break;

			case 5:
				bareNumber = aimedScore / 2;
				aimRadius = (sectorSizes[4] + sectorSizes[5]) / 2;
				break;

			case 7:
			{
				bareNumber = aimedScore;
				int innerRadius = sectorSizes[3];
				int outerRadius = sectorSizes[4];

				// Single ring: the radius is midway between 3200 and 4608 (3904), with up to (100
				// - accuracy) percent of half the ring width either way; accuracy 30 gives up to
				// ±491.
				int radiusScatter = Math.max(1, (100 - aimAccuracy) * ((outerRadius - innerRadius) / 2) / 100);

				aimRadius = (innerRadius + outerRadius) / 2 + GameScreen.random.nextInt() % radiusScatter;
				break;
			}

			default:
				break;
		}

		// Angle scatter of up to (100 - accuracy) * 12 / 100 steps out of 512 either way; accuracy
		// 30 gives ±7.
		int angleScatter = Math.max(1, (100 - aimAccuracy) * 12 / 100);

		// Bulls use a random wedge direction; otherwise the wedge of the bare number is used.
		// Adding 512 before the modulo keeps a negative scatter in range.
		int aimAngle = (sectorAngleIndex[ringKind <= 1 ? Math.abs(GameScreen.random.nextInt() % 20) : bareNumber - 1]
				+ GameScreen.random.nextInt() % angleScatter + 512) % 512;

		aimX = ScreenRenderer.sineTable[(aimAngle + 128) % 512] * aimRadius >> 14;
		aimY = ScreenRenderer.sineTable[aimAngle % 512] * aimRadius >> 14;
	}

	/**
	 * True when remainingScore can be finished with dartCount darts: one dart needs 50 or an even
	 * value up to 40; two or three darts need a value within the threshold (110, 170) that is not
	 * listed in checkoutTable. For example (100, 2) is true, (109, 2) false and (171, 3) false.
	 */
	private static boolean isValidCheckout(int remainingScore, int dartCount)
	{
		boolean valid = true;

		if (dartCount == 1)
			valid = remainingScore == 50 || remainingScore <= 40 && (remainingScore & 1) == 0;
		else
		{
			if (remainingScore <= checkoutThresholds[dartCount - 1])
			{
				int entryIdx;
				for (entryIdx = checkoutTable[dartCount - 1].length - 1;
						entryIdx >= 0 && remainingScore != checkoutTable[dartCount - 1][entryIdx]; entryIdx--)
				{
					/* empty */
				}

				if (entryIdx <= -1)
					return valid;
			}
			valid = false;
		}

		return valid;
	}

	/**
	 * Counts halving steps where the value is divisible by its half, halving each time until the
	 * half is 0. 40: 40, 20, 10 divide, 5 does not, 2 does, giving 4; 32 gives 5 and 30 gives 2.
	 */
	private static int countFactors(int startValue)
	{
		int factorCount = 0;
		int dividend;
		int halfValue;

		for (int scanValue = dividend = startValue; (halfValue = scanValue / 2) > 0; scanValue = halfValue)
		{
			if (dividend % halfValue == 0)
				factorCount++;

			dividend /= 2;
		}

		return factorCount;
	}

	/**
	 * Sets the computer's aim for the next dart and returns the score aimed at; -1 means it chose
	 * to stand in mode 3 and requested state 19.
	 */
	private static int chooseAiTarget()
	{
		try
		{
			// Career levels read accuracy from levelTable, other matches use 99.
			int aimAccuracy = quickMatch == 0 ? levelTable[selectedLevel][3] : 99;

			if (isBullOff)
			{
				drawAimedScore(50, 0, aimAccuracy);
				return 0;
			}

			switch (gameMode)
			{
				case 0:
				case 1:
				{
					int remainingScore = scoreTable[2][currentPlayer];
					int bestScore = 0;

					// The remaining score cannot be finished directly: look for a single dart that
					// leaves 50 or an even value up to 40.
					if (remainingScore != 50 && (remainingScore > 40 || (remainingScore & 1) != 0))
					{
						// Prefer a single dart that leaves the most flexible double
						int bestFactors = 0;
						// Scans from the smallest score and keeps the leftover with the highest
						// countFactors; ties keep the smaller score. From 60 it picks 28, leaving
						// 32, which scores 5.
						for (int scoreIdx = checkoutScores.length - 1; scoreIdx >= 0; scoreIdx--)
						{
							int leftAfter;
							int factors;
							if ((leftAfter = remainingScore - checkoutScores[scoreIdx]) > 0
									&& (leftAfter == 50 || leftAfter <= 40 && (leftAfter & 1) == 0)
									&& (factors = countFactors(leftAfter)) > bestFactors)
							{
								bestFactors = factors;
								bestScore = checkoutScores[scoreIdx];
							}
						}

						if (bestFactors > 0)
						{
							drawAimedScore(bestScore, 8, aimAccuracy);
							return bestScore;
						}

						// dartsLeft 3 tests leftovers against the two-dart row, 2 skips the test
						// and aims 60, and 1 tests against the three-dart row. From 169 with three
						// darts, 60 leaves 109, which is listed, so 57 is aimed, leaving 112.
						int tableRow = (dartsLeft - 1 + 2) % 3;
						int aimIdx = 0;
						if (tableRow >= 1)
						{
							for (; aimIdx < checkoutScores.length; aimIdx++)
							{
								int entryIdx;
								for (entryIdx = checkoutTable[tableRow].length - 1;
										entryIdx >= 0 && remainingScore - checkoutScores[aimIdx] != checkoutTable[tableRow][entryIdx];
										entryIdx--)
								{
									/* empty */
								}

								if (entryIdx == -1)
									break;
							}
						}

						drawAimedScore(checkoutScores[aimIdx], 8, aimAccuracy);
						return checkoutScores[aimIdx];
					}

					// Directly finishable: the bull for 50, otherwise the double.
					drawAimedScore(remainingScore, remainingScore == 50 ? 0 : 5, aimAccuracy);
					return remainingScore;
				}

				case 2:
				{
					int aimScore;
					int aimRing;
					// Mode 2: treble of the target number, or the bull once the target has become
					// 50.
					if (playerScores[currentPlayer] == 50)
					{
						aimScore = 50;
						aimRing = 0;
					}
					else
					{
						aimScore = playerScores[currentPlayer] * 3;
						aimRing = 3;
					}

					drawAimedScore(aimScore, aimRing, aimAccuracy);
					return playerScores[currentPlayer];
				}

				case 3:
				{
					// Mode 3 stands once an earlier dart this turn hit the target on a double or
					// treble.
					if (dartsLeft < 3 && lastRoll == playerScores[currentPlayer] && (lastFlags & 0x300) != 0)
					{
						requestState(19);
						return -1;
					}

					int shotScore;
					int shotRing;
					// Mode 3 aims at the double with the first two darts and at the treble with
					// the last.
					if (dartsLeft == 1)
					{
						shotScore = playerScores[currentPlayer] * 3;
						shotRing = 3;
					}
					else
					{
						shotScore = playerScores[currentPlayer] * 2;
						shotRing = 5;
					}

					drawAimedScore(shotScore, shotRing, aimAccuracy);

					return playerScores[currentPlayer];
				}

				case 4:
					// Mode 4 aims at the treble of this dart's target; dartsLeft is not yet
					// reduced here, so 3 - dartsLeft is the dart index.
					drawAimedScore(aiDarts[3 - dartsLeft] * 3, 3, aimAccuracy);
					return 0;

				default:
					return 0;
			}
		}
		catch (Exception exception)
		{
			return 0;
		}
	}

	/**
	 * Returns the wedge 0 to 19 containing the point, for indexing dartOrder.
	 */
	private static int findSector(int pointX, int pointY)
	{
		int wedgeIdx;
		// Stops at the first pair where the point is on the positive side of boundary i and not on
		// the positive side of boundary i + 1; a point between no pair (the wedge from the last
		// boundary back to the first) ends at 19.
		for (wedgeIdx = 0;
				wedgeIdx < sectorAngles.length - 1 >> 1
				&& (crossProduct(0, 0, sectorAngles[wedgeIdx * 2], sectorAngles[1 + wedgeIdx * 2], pointX, pointY) <= 0
				|| crossProduct(0, 0, sectorAngles[(wedgeIdx + 1) * 2], sectorAngles[1 + (wedgeIdx + 1) * 2], pointX, pointY) > 0);
				wedgeIdx++)
		{
			/* empty */
		}
		return wedgeIdx;
	}

	/**
	 * Returns the score at the given board point in the low byte, with 0x100
	 * for a double, 0x200 for a treble and 0x400 / 0x800 for the inner and
	 * outer single areas.
	 */
	private static int computeScore(int pointX, int pointY)
	{
		// For (0, 3000): 9000000 is beyond 2752² but within 3200², so the ring index is 3 and the
		// result is the number times 3 with 0x200.
		int ringIdx = 0;
		int distSq = pointX * pointX + pointY * pointY;

		// Stored per player for the bull-off comparison in checkTurnEnd.
		lastDistanceSq[currentPlayer] = distSq;
		for (; ringIdx < sectorSizeSquares.length && distSq > sectorSizeSquares[ringIdx]; ringIdx++)
		{
			/* empty */
		}

		int scoreCode;
		// Off the board scores 0; the bull scores 306 = 50 | 0x100, so it counts as a double
		// finish; the outer bull is 25 with no flags.
		if (ringIdx == 6)
			scoreCode = 0;
		else if (ringIdx == 0)
			scoreCode = 306;
		else if (ringIdx == 1)
			scoreCode = 25;
		else
		{
			int sectorNumber = dartOrder[findSector(pointX, pointY)];

			if (ringIdx == 3)
				scoreCode = sectorNumber * 3 | 512;
			else if (ringIdx == 5)
				scoreCode = sectorNumber * 2 | 256;
			else if (ringIdx == 2)
				scoreCode = sectorNumber | 1024;
			else if (ringIdx == 4)
				scoreCode = sectorNumber | 2048;
			else
				return sectorNumber;
		}

		return scoreCode;
	}

	// Picks a random landing point inside the current aiming circle
	private static void aimThrow()
	{
		// Releasing at the start radius gives throwSpread 1, so the random distance below is
		// always 0 and the dart lands on the aim.
		throwSpread = dartDistance + spreadGrowth;

		if (throwSpread == maxDistance + spreadGrowth)
			throwSpread = 1;

		// Random direction 0 to 511 and distance below throwSpread; the sine value is shifted by 7
		// before and after the multiply so the product stays within int.
		int dirAngle = Math.abs(GameScreen.random.nextInt() % 512);
		int dist = Math.abs(GameScreen.random.nextInt() % throwSpread);

		targetX = aimX + ((ScreenRenderer.sineTable[128 + dirAngle] >> 7) * dist >> 7);
		targetY = aimY + ((ScreenRenderer.sineTable[dirAngle] >> 7) * dist >> 7);
	}

	/**
	 * Only player 1 in a match against the computer is not human.
	 */
	private static boolean isHumanTurn()
	{
		if (currentPlayer == 1 && vsComputer)
			return false;
		return true;
	}

	/**
	 * Z component of (b - a) × (c - a): positive when c lies counterclockwise from the direction a
	 * to b in maths orientation.
	 */
	private static int crossProduct(int originX, int originY, int dirX, int dirY, int pointX, int pointY)
	{
		return (dirX - originX) * (pointY - originY) - (dirY - originY) * (pointX - originX);
	}

	/**
	 * Draws the tiled backdrop, the board, the landed darts and the remaining-dart icons, shifted
	 * by the camera plus the given offset; state 3 uses the offset to render into the cached
	 * image.
	 */
	private static void drawBoard(int offsetX, int offsetY)
	{
		int viewX = cameraX + offsetX;
		int viewY = cameraY + offsetY;

		if (quickMatch == 1)
		{
			// Wraps the tile start for negative offsets as well, so the first 88-pixel tile starts
			// at or left of the edge.
			int startX = viewX >= 0 ? -(viewX % 88) : -(viewX % 88) - 88;
			int tileLeft = startX;

			for (int tileTop = viewY >= 0 ? -(viewY % 88) : -(viewY % 88) - 88; tileTop < 208; tileTop += 88)
			{
				for (; tileLeft < 176; tileLeft += 88)
					ScreenRenderer.drawSprite(75, tileLeft, tileTop, 0, 0);
				tileLeft = startX;
			}
		}
		else
		{
			for (int tileLeft = viewX >= 0 ? -(viewX % 44) : -(viewX % 44) - 44; tileLeft < 176; tileLeft += 44)
			{
				ScreenRenderer.drawSprite(73, tileLeft, boardY - viewY - 166, 0, 0);
				ScreenRenderer.drawSprite(74, tileLeft, boardY - viewY, 0, 0);
			}
		}

		ScreenRenderer.drawSprite(20, 88 - viewX, boardY - viewY, 0, 0);

		for (int markIdx = 0; markIdx < dartsThrown; markIdx++)
			ScreenRenderer.drawSprite(24, 88 - viewX + marksX[markIdx], boardY - viewY + marksY[markIdx], marksId[markIdx], 0);

		// Remaining-dart icons are hidden in mode 5, in the bull-off and over the menus.
		if (gameMode != 5 && !isBullOff && currentState != 15 && currentState != 16 && currentState != 18)
			for (int iconIdx = 0; iconIdx < dartsLeft; iconIdx++)
				ScreenRenderer.drawSprite(30, 2 + 15 * iconIdx - offsetX, 2 - offsetY, currentPlayer, 0);
	}

	/**
	 * Draws a crosshair at (x, y) with arm length r: a dark cross three pixels thick, then five
	 * nested colored bars, the outermost first.
	 */
	private static void drawRings(Graphics graphics, int centerX, int centerY, int armLength)
	{
		graphics.setColor(0);
		graphics.fillRect(centerX - armLength - 1, centerY - 1, armLength * 2 + 3, 3);
		graphics.fillRect(centerX - 1, centerY - armLength - 1, 3, armLength * 2 + 3);

		int colorCount = ringColors.length;
		// The color index advances every 3 ticks and each inner bar takes the next color, so the
		// colors run along the arms.
		int colorIndex = stateTicks % (3 * colorCount) / 3;

		for (int barIdx = 4; barIdx >= 0; barIdx--)
		{
			int barLength = armLength * (barIdx + 1) / 5;
			graphics.setColor(ringColors[colorIndex]);
			graphics.fillRect(centerX - barLength, centerY, barLength * 2 + 1, 1);
			graphics.fillRect(centerX, centerY - barLength, 1, barLength * 2 + 1);

			colorIndex = (colorIndex + 1) % colorCount;
		}
	}

	/**
	 * Draws remaining time as a bar at a fixed position: width (limit - used) * 58 / limit, so
	 * half used is 29 pixels; after two thirds are used it flashes.
	 */
	private static void drawPowerBar(Graphics graphics, int usedTicks, int totalTicks)
	{
		int used = Math.min(totalTicks, usedTicks);

		graphics.setColor(0);
		graphics.drawRect(60, 19, 57, 7);

		graphics.setColor(used > totalTicks * 2 / 3 && (Main.ms_iFrame & 1) == 0 ? 16711680 : 16776960);
		graphics.fillRect(59, 18, (totalTicks - used) * 58 / totalTicks, 8);

		graphics.setColor(10526975);
		graphics.drawRect(59, 18, 57, 7);
	}

	/**
	 * Draws the open WheelMenu as a centred panel with a title bar showing Main.hints[menuTitle].
	 */
	private static void drawMenuPanel(Graphics graphics)
	{
		graphics.setColor(4982272);
		graphics.fillRect(0, 104 - panelHeightOffset + panelHalf, 176, panelHeightOffset * 2 - 2);

		MenuScreen.drawSelection(graphics);

		WheelMenu.paint(graphics, menuCount);

		graphics.setClip(0, 105 - panelHeightOffset - panelHalf, 175, panelHeight);
		graphics.drawImage((Image) ScreenRenderer.images[ScreenRenderer.spriteInfo[21][0]][0], 0,
				105 - panelHeightOffset - panelHalf, 0);

		graphics.setClip(0, 0, 176, 208);
		ScreenRenderer.drawString(graphics, 0, Main.hints[menuTitle], 88, 104 - panelHeightOffset - panelHalf + 3, 0, 5);

		graphics.setColor(16612360);
		graphics.drawRect(0, 104 - panelHeightOffset - panelHalf, 175, panelHeightOffset * 2 - 4 + panelHeight);
		graphics.fillRect(0, 104 - panelHeightOffset + panelHalf, 175, 1);
	}

	/**
	 * Shows the portrait of whoever is throwing in the top-right corner.
	 */
	private static void drawHud(Graphics graphics)
	{
		graphics.drawImage(isHumanTurn() ? playerImage : opponentImage, 134, 2, 0);
	}

	/**
	 * Spreads lineCount lines evenly down a band, dividing by lines.length + 1; four lines in 96
	 * pixels land at offsets 19, 38, 57 and 76.
	 */
	private static void drawLines(Graphics graphics, String[] lines, int lineCount, int font, int y, int height)
	{
		for (int line = 0; line < lineCount; line++)
			ScreenRenderer.drawString(graphics, font, lines[line], 88,
					y + height * (line + 1) / (lines.length + 1) + ScreenRenderer.baselineOffsets[font], 0, 17);
	}

	/**
	 * Draws the current state. The camera is updated here first, even while updateDepth is set,
	 * and each branch picks the two softkey hints passed to MenuScreen.drawSoftKeys.
	 */
	public static void paint(Graphics graphics)
	{
		int aimScreenX;
		int aimScreenY;

		// Play and menu-over-board states follow the aim with the camera; states 1 and 12 hold it,
		// and all others reset it to the centre.
		if (currentState != 2 && currentState != 29 && currentState != 3 && currentState != 4
				&& currentState != 5 && currentState != 19 && currentState != 15 && currentState != 16
				&& currentState != 18)
		{
			if (currentState != 1 && currentState != 12)
			{
				cameraY = 0;
				cameraX = 0;
				aimScreenY = 0;
				aimScreenX = 0;
				displayedDistance = 0;
			}
			else
			{
				int aimOffsetX = aimX * 86 / 6400;
				int aimOffsetY = aimY * 86 / 6400;
				aimScreenX = 88 - cameraX + aimOffsetX;
				aimScreenY = boardY - cameraY + aimOffsetY;
			}
		}
		else
		{
			int aimOffsetX = aimX * 86 / 6400;
			int aimOffsetY = aimY * 86 / 6400;
			cameraX = (cameraX + aimOffsetX / 3) / 2;
			cameraY = (cameraY + aimOffsetY / 3) / 2;
			aimScreenX = 88 - cameraX + aimOffsetX;
			aimScreenY = boardY - cameraY + aimOffsetY;
		}

		if (updateDepth != 0)
			return;

		int leftKey;
		int rightKey;

		switch (currentState)
		{
			case 2:
				drawBoard(0, 0);
				drawRings(graphics, aimScreenX, aimScreenY, 10);
				drawHud(graphics);

				if (gameMode == 6)
					drawPowerBar(graphics, roundElapsed, roundTimeLimit);
				else if (hasPowerShot)
					drawPowerBar(graphics, elapsedTime, timeLimit);

				drawScoreboard(graphics);

				if (isSpecialMode)
				{
					if (gameOverText != null)
					{
						int bannerHalf = ScreenRenderer.fontHeights[0];

						graphics.setColor(0);
						graphics.fillRect(0, 104 - bannerHalf, 176, bannerHalf * 2);

						graphics.setColor(16612360);
						graphics.fillRect(0, 104 - bannerHalf, 176, 1);
						graphics.fillRect(0, 104 + bannerHalf, 176, 1);
						ScreenRenderer.drawString(graphics, 0, gameOverText, 88, 104, 0, 17);
					}
					else if (gameMode == 6 && stateTicks < introTicks && dartsLeft == 3 && previousState != 3)
					{
						graphics.setColor(0);
						graphics.fillRect(0, 104 - ScreenRenderer.fontHeights[0], 176, 2 * ScreenRenderer.fontHeights[0]);

						graphics.setColor(16612360);
						graphics.fillRect(0, 104 - ScreenRenderer.fontHeights[0], 176, 1);
						graphics.fillRect(0, 104 + ScreenRenderer.fontHeights[0] - 1, 176, 1);
						ScreenRenderer.drawString(graphics, 0, targetText, 88, 104, 0, 17);
					}
				}

				// Only the human gets softkey hints while aiming; the second one appears for mode
				// 3 once a dart has been thrown.
				if (isHumanTurn())
				{
					leftKey = gameMode == 3 && dartsLeft <= 2 ? 82 : -1;
					rightKey = 81;
					break;
				}
				return;

			case 3:
			{
				// Circle radii in pixels: the start radius 960 is 12 pixels and the outer radius
				// 3728 is 50, both widened by spreadGrowth.
				int startRadius = (maxDistance + spreadGrowth) * 86 / 6400;
				int outerRadius = (turnPeakDistance + spreadGrowth) * 86 / 6400;
				displayedDistance = (dartDistance + spreadGrowth) * 86 / 6400;

				// The cached board is used from the third frame on and not on the first frame
				// after unpause; other frames draw the board directly.
				if (!Main.ms_bUnpauseFirstFrame && stateFrames >= 2)
					graphics.drawImage(boardImage, aimScreenX - boardHalf, aimScreenY - boardHalf, 0);
				else
					drawBoard(0, 0);

				drawRings(graphics, aimScreenX, aimScreenY, 5);

				if (isHumanTurn())
				{
					if (!isAutoAim)
						drawCircle(graphics, aimScreenX, aimScreenY, outerRadius, 16711935);
					drawCircle(graphics, aimScreenX, aimScreenY, startRadius, 65280);
					drawCircle(graphics, aimScreenX, aimScreenY, displayedDistance, 5765375);
				}

				drawHud(graphics);

				if (gameMode == 6)
					drawPowerBar(graphics, roundElapsed, roundTimeLimit);
				else if (hasPowerShot)
					drawPowerBar(graphics, elapsedTime, timeLimit);

				drawScoreboard(graphics);

				// The throw hint blinks every 3 ticks while the throw is still allowed.
				if (isHumanTurn() && (!hasPowerShot || elapsedTime < timeLimit) && stateTicks % 6 / 3 == 0)
				{
					leftKey = -1;
					rightKey = 79;
					break;
				}
				return;
			}

			case 4:
			{
				displayedDistance = throwSpread * 86 / 6400;

				// x moves linearly from the aim to the landing point over flightDuration ticks,
				// while the height follows dartHeight.
				int dartX = aimX + (targetX - aimX) * flightTicks / flightDuration;

				drawBoard(0, 0);

				if (throwSpread != 1)
				{
					if ((Main.ms_iFrame & 1) == 0)
						drawCircle(graphics, aimScreenX, aimScreenY, displayedDistance, 16777215);
				}
				else
				{
					// Sparks for a perfect throw
					int sparkDist = flightTicks * 3;
					// Twelve sparks spread outward 3 pixels per tick and shrink from 5 pixels to 0
					// as the flight ends.
					int sparkSize = 5 * (flightDuration - flightTicks) / flightDuration;

					for (int sparkIndex = 0; sparkIndex < 12; sparkIndex++)
					{
						int sparkDir = (sparkAngle + sparkIndex * 42) % 512;
						int sparkY = aimScreenY + (ScreenRenderer.sineTable[sparkDir] * sparkDist >> 14);
						int sparkX = aimScreenX + (ScreenRenderer.sineTable[128 + sparkDir] * sparkDist >> 14);

						graphics.setColor(16777215);
						graphics.fillRect(sparkX - (sparkSize >> 1), sparkY - (sparkSize >> 1), sparkSize, sparkSize);
					}
				}

				// The dart sprite changes frame every 6 ticks, stopping at the third.
				ScreenRenderer.drawSprite(22 + Math.min(2, flightTicks / 6), 88 - cameraX + dartX * 86 / 6400,
						boardY - cameraY + dartHeight * 86 / 6400 + boardYOffset, currentPlayer, dartSpriteFlags);

				if (gameMode == 6)
					drawPowerBar(graphics, roundElapsed, roundTimeLimit);

				drawScoreboard(graphics);
				drawHud(graphics);
				leftKey = -1;
				rightKey = -1;
				break;
			}

			case 5:
				drawBoard(0, 0);

				// The score text rises one pixel per tick above the last dart.
				if (stateTicks < scoreDisplayTicks)
				{
					ScreenRenderer.drawString(graphics, 0, scoreText, 88 - cameraX + lastMarkX, boardY + lastMarkY - stateTicks, 0, 9);
					if (subScoreText != null && subScoreText != "" && (!isHighScoreText || (Main.ms_iFrame & 3) > 0))
					{
						ScreenRenderer.drawString(graphics, 0, subScoreText, 88 - cameraX + lastMarkX,
								boardY + lastMarkY - stateTicks + ScreenRenderer.fontHeights[0], 0, 9);
					}
				}

				if (gameMode == 6)
					drawPowerBar(graphics, roundElapsed, roundTimeLimit);

				drawScoreboard(graphics);
				drawHud(graphics);
				leftKey = -1;
				rightKey = -1;
				break;

			case 8:
			{
				// The band half-height grows from 0 to 49 while opening and shrinks back after
				// confirmation.
				int bandHalf = isSliding ? 49 - openProgress * 49 / 256 : openProgress * 49 / 256;

				drawBackground(graphics);
				graphics.drawImage(messageImage, slideOffset * 176 / 256, 104 - bandHalf - messageHeight, 0);

				graphics.setClip(0, 104 - bandHalf, 176, bandHalf * 2);

				if (shotWidthPx < 176)
				{
					MenuScreen.drawBackdrop();

					graphics.setColor(16777215);
					graphics.drawRect((176 - shotWidthPx >> 1) - 1, 104 - (shotHeightPx >> 1) - 1, shotWidthPx + 1, shotHeightPx + 1);
				}

				graphics.drawImage((Image) ScreenRenderer.images[boardImageIds[boardIndex]][0],
						176 - shotWidthPx >> 1, 104 - (shotHeightPx >> 1), 0);

				graphics.setColor(16744448);
				graphics.fillRect(0, 104 - bandHalf, 176, 1);
				graphics.fillRect(0, 103 + bandHalf, 176, 1);
				graphics.setClip(0, 0, 176, 208);

				drawLines(graphics, headerLines, 3, 0, 0, 55 - messageHeight);

				int boxHeight = ScreenRenderer.fontHeights[0] * 3;
				// The text box below opens and closes the same way, over half of three font lines.
				int boxHalf = isSliding ? boxHeight / 2 - openProgress * (boxHeight / 2) / 256 : openProgress * (boxHeight / 2) / 256;

				graphics.setColor(0);
				graphics.fillRect(-1, messageY - boxHalf, 178, boxHalf * 2);

				graphics.setColor(16744448);
				graphics.drawRect(-1, messageY - boxHalf, 177, boxHalf * 2 - 1);

				if (openProgress == 0 && isSliding)
					ScreenRenderer.drawString(graphics, 0, Main.hints[132 + boardIndex], 88, 180, 0, 17);
				MenuScreen.drawSoftKeys(80, MenuScreen.cheatUsed ? 79 : -1);
				return;
			}

			case 9:
			{
				// The opponent sprite slides in from the left as slideAmount falls, and back out
				// after confirmation.
				int slideX = isSliding ? 176 - slideAmount * 176 / 256 : slideAmount * 176 / 256;

				int bandHalf = !isSliding && (openProgress != 0 || slideOffset != 0)
						? openProgress * 49 / 256
						: 49 - openProgress * 49 / 256;

				drawBackground(graphics);
				graphics.drawImage(messageImage, -(slideOffset * 176) / 256, 104 - bandHalf - messageHeight, 0);

				graphics.setClip(0, 104 - bandHalf, 176, bandHalf * 2);

				MenuScreen.drawBackdrop();

				graphics.setColor(16744448);
				graphics.fillRect(0, 104 - bandHalf, 176, 1);
				graphics.fillRect(0, 103 + bandHalf, 176, 1);

				graphics.setClip(0, 0, 176, 208);

				if (isSliding && openProgress == 0 && slideX < 88)
					ScreenRenderer.drawSprite(86 + opponentIndex, 88 - GameScreen.random.nextInt() % 4,
							104 - GameScreen.random.nextInt() % 4, 0, 0);

				if (slideAmount < 256 && (slideAmount != 0 || isSliding))
				{
					ScreenRenderer.drawSprite(31 + opponentIndex, -44 + slideX, 151, 0, 0);

					for (int infoLine = 0; infoLine < 3; infoLine++)
						ScreenRenderer.drawString(graphics, 0, Main.labels[2 + opponentIndex * 3 + infoLine],
								overlayX + 176 - slideX, overlayY + infoLine * ScreenRenderer.fontHeights[0], 0, 9);

					// Scrolling ticker of the opponent's statistics
					int tickerX = -statusScroll;
					int statIndex = 0;
					while (tickerX < 176)
					{
						if (tickerX + statusWidths[statIndex] > 0)
							ScreenRenderer.drawString(graphics, 1, statusTexts[statIndex], tickerX,
									104 + bandHalf - ScreenRenderer.fontHeights[1], 0, 0);

						tickerX += statusWidths[statIndex];
						statIndex = statIndex + 1 & 3;
					}

					// The full box is drawn when both stages have finished or neither has started;
					// in between, a growing or shrinking empty box is drawn.
					if ((slideAmount == 0) == (openProgress == 0))
						graphics.drawImage(textBoxImage, -1, messageY - textBoxHeight / 2, 0);
					else
					{
						int boxHalf = isSliding ? textBoxHeight / 2 - slideAmount * (textBoxHeight / 2) / 256
								: slideAmount * (textBoxHeight / 2) / 256;

						graphics.setColor(0);
						graphics.fillRect(-1, messageY - boxHalf, 178, boxHalf * 2);

						graphics.setColor(16744448);
						graphics.drawRect(-1, messageY - boxHalf, 177, boxHalf * 2 - 1);
					}
				}

				ScreenRenderer.drawString(graphics, 0, Main.hints[46], 88, titleLineY, 0, 9);
				MenuScreen.drawSoftKeys(80, MenuScreen.cheatUsed ? 79 : -1);
				return;
			}

			case 11:
			{
				// The opponent slides in beside the collapsed spin only when the computer threw
				// the maximum.
				int sideShift = 44 - slideAmount * 44 / 256;
				drawBackground(graphics);

				graphics.setColor(0);
				graphics.fillRect(0, 89, 176, 30);

				graphics.setColor(16744448);
				graphics.drawRect(-1, 89, 178, 29);

				for (int spinner = 0; spinner < 4; spinner++)
				{
					ScreenRenderer.drawSprite(65,
							88 + (ScreenRenderer.sineTable[(spinner * 128 + 128 + spinAngle * 4) % 512] * spinRadius >> 14) - sideShift,
							104 + (ScreenRenderer.sineTable[(spinner * 128 + spinAngle * 4) % 512] * spinRadius >> 14), 0, 0);
				}

				if (roundTurns[currentPlayer] >= 2)
					ScreenRenderer.drawString(graphics, 0, rowTitles[currentPlayer], 88 + GameScreen.random.nextInt() % 3,
							182 + GameScreen.random.nextInt() % 3, 0, 17);

				if (spinRadius == 0 && !isHumanTurn())
					ScreenRenderer.drawSprite(86 + opponentIndex, 88 + sideShift, 104, 0, 0);

				if (MenuScreen.gameType == 2)
				{
					leftKey = 80;
					rightKey = -1;
					break;
				}
				return;
			}

			case 13:
			{
				int rowShift = openProgress * 176 / 256;
				// When the leg also won the match, the winner's row flickers every third frame.
				boolean matchWon = legWins[winnerIndex] == legsToWin;

				drawBackground(graphics);

				// rowBoxTop - (55 - messageHeight) plus the band height places the two lines just
				// above the boxes.
				drawLines(graphics, rowTexts, 2, 0, rowBoxTop - (55 - messageHeight), 55 - messageHeight);

				for (int rowIndex = 0; rowIndex < 2; rowIndex++)
				{
					graphics.setColor(0);
					graphics.fillRect(0, rowBoxTop + rowIndex * rowSpacing, 176, rowHeightBox);

					graphics.setColor(16744448);
					graphics.fillRect(0, rowBoxTop + rowIndex * rowSpacing - 1, 176, 1);
					graphics.fillRect(0, rowBoxTop + rowIndex * rowSpacing + rowHeightBox, 176, 1);

					if (!matchWon || rowIndex != winnerIndex || Main.ms_iFrame % 3 != 0)
					{
						ScreenRenderer.drawString(graphics, 0, rowLabels[rowIndex], 88 - rowValueWidth + rowShift,
								rowTextY + rowIndex * rowSpacing, 0, 8);

						ScreenRenderer.drawString(graphics, 0, rowValues[rowIndex], 88 + rowValueWidth + rowShift,
								rowTextY + rowIndex * rowSpacing, 0, 10);
					}

					// Negating the offset makes the two rows slide in from opposite sides.
					rowShift = -rowShift;
				}

				// Mode 0 with exactly 9 darts thrown shows an extra shaking text.
				if (gameMode == 0 && throwCounts[currentPlayer] == 9)
					ScreenRenderer.drawString(graphics, 0, Main.hints[157], 88 + GameScreen.random.nextInt() % 3,
							208 - ScreenRenderer.fontHeights[0] + GameScreen.random.nextInt() % 3, 0, 5);
				leftKey = 80;
				rightKey = -1;
				break;
			}

			case 14:
				MenuScreen.drawBackdrop();

				if (isMenuOpen)
					drawMenuPanel(graphics);
				else
				{
					ScreenRenderer.drawString(graphics, 0, Main.hints[100], 88, 17, 0, 9);

					MenuScreen.drawBackground(12, 20, 150, 96);
					fillFramedRect(graphics, 12, 20, 150, 96, 1, 11087910);

					MenuScreen.drawBackground(12, 123, 94, menuButtonY);
					fillFramedRect(graphics, 12, 123, 94, menuButtonY, 1, 11087910);

					ScreenRenderer.drawSprite(31, menuButtonY2, 208, 0, 0);

					drawLines(graphics, statusLines, 4, 0, 20, 96);

					ScreenRenderer.drawText(graphics, briefingTexts[briefingIndex], Main.messages,
							briefingStyles[briefingIndex], 15, menuTextY, 91, 1, 0, 8, 8);
				}

				leftKey = 80;
				rightKey = 78;
				break;

			case 15:
			case 16:
				drawBoard(0, 0);
				drawMenuPanel(graphics);
				leftKey = 77;
				rightKey = 78;
				break;

			case 18:
				drawBoard(0, 0);
				graphics.setColor(4982272);
				graphics.fillRect(-1, menuTop + panelHeight, 177, menuHeight - panelHeight);

				graphics.setClip(0, menuTop + 1, 176, panelHeight);
				graphics.drawImage((Image) ScreenRenderer.images[ScreenRenderer.spriteInfo[21][0]][0], 0, menuTop + 1, 0);
				graphics.setClip(0, 0, 176, 208);

				graphics.setColor(16612360);
				graphics.drawRect(0, menuTop, 175, menuHeight - 1);
				graphics.fillRect(0, menuTop + panelHeight, 176, 1);

				ScreenRenderer.drawString(graphics, 0, Main.hints[rulesShown ? 163 : 23 + gameMode], 88, menuTop + 3, 0, 5);
				ScreenRenderer.drawText(graphics, rulesTexts[rulesShown ? rulesTexts.length - 1 : gameMode], Main.hints,
						rulesStyles, 4, menuTop + panelHeight + 5, 167, 1, 0, menuRowHeight, 4);
				leftKey = 77;
				rightKey = -1;
				break;

			case 19:
				drawBoard(0, 0);
				drawScoreboard(graphics);
				drawHud(graphics);
				leftKey = -1;
				rightKey = -1;
				break;

			case 20:
			{
				int slideX = isSliding ? 176 - slideAmount * 176 / 256 : slideAmount * 176 / 256;

				// The title lines slide down from the top toward their resting place above the
				// boxes as slideOffset falls.
				int linesY = slideOffset * (rowBoxTop - (55 - messageHeight)) / 256;

				int bandHalf = 49 - openProgress * 49 / 256;

				drawBackground(graphics);
				graphics.drawImage(messageImage, slideOffset * 176 / 256, 104 - bandHalf - messageHeight, 0);

				graphics.setClip(0, 104 - bandHalf, 176, bandHalf * 2);

				MenuScreen.drawBackdrop();

				graphics.setColor(16744448);
				graphics.fillRect(0, 104 - bandHalf, 176, 1);
				graphics.fillRect(0, 103 + bandHalf, 176, 1);
				graphics.setClip(0, 0, 176, 208);

				if (slideAmount < 256 && (slideAmount != 0 || isSliding))
				{
					ScreenRenderer.drawSprite(31 + opponentIndex, -88 + slideX, 151, 0, 0);

					if ((slideAmount == 0) == (openProgress == 0))
						graphics.drawImage(textBoxImage, -1, messageY - textBoxHeight / 2, 0);
					else
					{
						int boxHalf = isSliding ? textBoxHeight / 2 - slideAmount * (textBoxHeight / 2) / 256
								: slideAmount * (textBoxHeight / 2) / 256;

						graphics.setColor(0);
						graphics.fillRect(-1, messageY - boxHalf, 178, boxHalf * 2);

						graphics.setColor(16744448);
						graphics.drawRect(-1, messageY - boxHalf, 177, boxHalf * 2 - 1);
					}
				}
				drawLines(graphics, rowTexts, 2, 0, linesY, 55 - messageHeight);
				leftKey = 80;
				rightKey = -1;
				break;
			}

			case 21:
				drawBackground(graphics);
				graphics.drawImage(messageImage, 0, 55 - messageHeight, 0);

				graphics.setClip(0, 55, 176, 98);

				MenuScreen.drawBackdrop();
				graphics.setColor(16744448);
				graphics.setClip(0, 0, 176, 208);

				graphics.fillRect(0, 55, 176, 1);
				graphics.fillRect(0, 152, 176, 1);

				graphics.setClip(0, 0, 176, 208);

				drawLines(graphics, resultLines, 4, 0, 55, 98);

				drawLines(graphics, rowTexts, 2, 0, 0, 55 - messageHeight);
				leftKey = 80;
				rightKey = -1;
				break;

			case 22:
			{
				int bandHalf = openProgress * 49 / 256;
				// After the game over screen the background is plain; otherwise the stadium stays.
				if (previousState == 30)
				{
					graphics.setColor(0);
					graphics.fillRect(0, 0, 176, 208);
				}
				else
					drawBackground(graphics);

				graphics.drawImage(messageImage, -((256 - slideOffset) * 176) / 256, 104 - bandHalf - messageHeight, 0);
				graphics.setClip(0, 104 - bandHalf, 176, bandHalf * 2);
				MenuScreen.drawBackdrop();
				graphics.setColor(16744448);
				graphics.fillRect(0, 104 - bandHalf, 176, 1);
				graphics.fillRect(0, 103 + bandHalf, 176, 1);
				graphics.setClip(0, 0, 176, 208);

				// Once the banner is in place, shows the win or loss text, except for the ending
				// path that state 25 takes.
				if (slideOffset == 0 && quickMatch == 0 && (winnerIndex != 0 || selectedLevel % 3 != 2))
				{
					int firstLineY = 88 - ScreenRenderer.fontHeights[0] / 2 + ScreenRenderer.fontBaselines[0];
					int secondLineY = 120 - ScreenRenderer.fontHeights[0] / 2 + ScreenRenderer.fontBaselines[0];
					ScreenRenderer.drawString(graphics, 0, Main.hints[winnerIndex == 0 ? 93 : 107], 88, firstLineY, 0, 5);
					ScreenRenderer.drawString(graphics, 0, Main.hints[winnerIndex == 0 ? 94 : 108], 88, secondLineY, 0, 5);
				}
				leftKey = 80;
				rightKey = -1;
				break;
			}

			case 25:
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);

				if (titleState != 5)
				{
					// The top strip scrolls one pixel per tick, wrapped at 80 like in
					// drawBackground.
					int stripX = -stateTicks % 80;
					if (stripX != 0)
						stripX -= 80;

					for (; stripX < 176; stripX += 80)
						ScreenRenderer.drawSprite(56, stripX, 40, 0, 0);

					for (int burst = 0; burst < 2; burst++)
						ScreenRenderer.drawSprite(84 + burst, 88 + GameScreen.random.nextInt() % 88,
								103 - GameScreen.random.nextInt() % 24, 0, 0);

					graphics.setClip(0, 40, 176, 96);
					graphics.drawImage((Image) ScreenRenderer.images[35][0], titleX, Math.max(titleY2, 136 - stateTicks), 0);
					graphics.setClip(0, 0, 176, 208);
					ScreenRenderer.drawString(graphics, 0, Main.hints[115], 88, 20, 0, 17);
				}

				// Pages 0 to 4 are stepped by input on the final level; page 5 shows once for
				// level 8.
				switch (titleState)
				{
					case 0:
						for (int nameLine = 0; nameLine < 3; nameLine++)
							ScreenRenderer.drawString(graphics, 0,
									levelKeys[MenuScreen.language][nameLine] == -1 ? levelName
									: Main.hints[levelKeys[MenuScreen.language][nameLine]],
									88, 172 - ScreenRenderer.fontHeights[0] + nameLine * ScreenRenderer.fontHeights[0], 0, 17);
						break;

					case 1:
						if ((Main.ms_iFrame & 7) > 1)
						{
							for (int textLine = 0; textLine < 3; textLine++)
								ScreenRenderer.drawString(graphics, 0, Main.hints[111 + textLine], 88,
										172 - ScreenRenderer.fontHeights[0] + textLine * ScreenRenderer.fontHeights[0], 0, 17);
						}
						break;

					case 2:
						ScreenRenderer.drawString(graphics, 0, headerText, 88, 172 - ScreenRenderer.fontHeights[0], 0, 17);
						ScreenRenderer.drawString(graphics, 0, footerText, 88, 172 + ScreenRenderer.fontHeights[0], 0, 17);
						break;

					case 3:
					case 4:
						ScreenRenderer.drawText(graphics, titleState == 3 ? page3Texts : page4Texts, Main.hints, pageStyles, 88,
								titleState == 3 ? page3Y : page4Y, 166, 0, 0, -1024, 5);
						break;

					case 5:
						graphics.setColor(16744448);
						ScreenRenderer.drawSprite(boardIdsBase[3],
								(176 - ((Image) ScreenRenderer.images[boardImageIds[3]][0]).getWidth()) / 2, 55, 0, 0);

						graphics.fillRect(0, 55, 176, 1);
						graphics.fillRect(0, 152, 176, 1);

						ScreenRenderer.drawString(graphics, 0, Main.hints[115], 88, 13, 0, 17);
						ScreenRenderer.drawString(graphics, 0, Main.hints[186], 88, 27, 0, 17);
						ScreenRenderer.drawString(graphics, 0, Main.hints[187], 88, 41, 0, 17);
						ScreenRenderer.drawString(graphics, 0, Main.hints[129], 88, 171, 0, 17);
						ScreenRenderer.drawString(graphics, 0, Main.hints[130], 88, 189, 0, 17);
						break;

					default:
						break;
				}
				leftKey = 80;
				rightKey = -1;
				break;
			}

			case 26:
				MenuScreen.drawLoading(graphics);
				return;

			case 27:
			{
				int unlockIndex = MenuScreen.unlockTable[MenuScreen.reservedValue][0] - 60;

				int[] nUnlockData = MenuScreen.unlockTable[MenuScreen.reservedValue];

				drawBackground(graphics);

				graphics.drawImage(messageImage, slideOffset * 176 / 256, 55 - messageHeight, 0);

				graphics.setClip(0, 55, 176, 98);

				MenuScreen.drawBackdrop();
				graphics.setColor(16744448);
				graphics.fillRect(0, 55, 176, 1);
				graphics.fillRect(0, 152, 176, 1);

				graphics.setClip(0, 0, 176, 208);

				ScreenRenderer.drawSprite(MenuScreen.unlockTable[MenuScreen.reservedValue][0], 17, 104, 0, 0);

				ScreenRenderer.drawString(graphics, 0, Main.hints[119], 102, 63, 0, 5);

				ScreenRenderer.drawString(graphics, 0, Main.hints[MenuScreen.unlockTitles[unlockIndex]], 102, 87, 0, 9);

				if (Main.ms_iFrame % 5 >= 2)
					ScreenRenderer.drawString(graphics, 0, (nUnlockData[3] == 1 ? Main.labels : Main.hints)[nUnlockData[2]],
							102, 111, 0, 9);

				ScreenRenderer.drawString(graphics, 1, Main.hints[nUnlockData[0] == 62 ? 149 : 148], 88,
						153 - ScreenRenderer.fontHeights[1], 0, 5);
				leftKey = 80;
				rightKey = -1;
				break;
			}

			case 28:
				MenuScreen.drawBackdrop();

				// Opponent sprite above the text box, both centred vertically by state 28's entry.
				ScreenRenderer.drawSprite(31, 88, textBoxY, 0, 0);

				graphics.drawImage(textBoxImage, -1, textBoxY2, 0);

				MenuScreen.drawSoftKeys(80, -1);
				if (isPanelOpen)
				{
					MenuScreen.fillBar(graphics, 0, 20, 176, panelLineY, 0, 1, 16751616);

					ScreenRenderer.drawString(graphics, 1, panelText, 88, panelTextY, 0, 17);
				}
				return;

			case 29:
				drawBoard(0, 0);
				// The intro banner covers the replay for the first two seconds.
				if (stateTicks < introTicks)
				{
					graphics.setColor(0);
					graphics.fillRect(0, 104 - ScreenRenderer.fontHeights[0], 176, 2 * ScreenRenderer.fontHeights[0]);

					graphics.setColor(16612360);
					graphics.fillRect(0, 104 - ScreenRenderer.fontHeights[0], 176, 1);
					graphics.fillRect(0, 104 + ScreenRenderer.fontHeights[0] - 1, 176, 1);

					ScreenRenderer.drawString(graphics, 0, Main.hints[136], 88, 104, 0, 17);
				}
				else
					drawRings(graphics, aimScreenX, aimScreenY, 10);

				drawHud(graphics);
				drawScoreboard(graphics);
				leftKey = 80;
				rightKey = -1;
				break;

			case 30:
			{
				int bandHalf = 49 - openProgress * 49 / 256;

				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				graphics.drawImage(messageImage, slideOffset * 176 / 256, 104 - bandHalf - messageHeight, 0);

				graphics.setClip(0, 104 - bandHalf, 176, bandHalf * 2);
				MenuScreen.drawBackdrop();

				graphics.setColor(16744448);
				graphics.fillRect(0, 104 - bandHalf, 176, 1);
				graphics.fillRect(0, 103 + bandHalf, 176, 1);
				graphics.setClip(0, 0, 176, 208);

				// The two lines slide in from opposite sides and the round reached appears once
				// the second stage has finished.
				if (slideAmount < 256 && (slideAmount != 0 || isSliding))
				{
					ScreenRenderer.drawString(graphics, 0, Main.hints[170], 88 - slideAmount * 176 / 256, 104 - (bandHalf >> 1), 0, 17);

					ScreenRenderer.drawString(graphics, 0, Main.hints[171], 88 + slideAmount * 176 / 256, 104, 0, 17);

					if (slideAmount == 0)
						ScreenRenderer.drawString(graphics, 0, endText, 88, 104 + (bandHalf >> 1), 0, 17);
				}

				if (isEndScreen)
					drawMenuPanel(graphics);
				leftKey = 80;
				rightKey = -1;
				break;
			}

			default:
				return;
		}

		MenuScreen.drawSoftKeys(leftKey, rightKey);
	}

	/**
	 * Draws a circle outline of radius r centred on (x, y).
	 */
	private static void drawCircle(Graphics graphics, int centerX, int centerY, int circleRadius, int circleColor)
	{
		graphics.setColor(circleColor);

		graphics.drawArc(centerX - circleRadius, centerY - circleRadius, circleRadius << 1, circleRadius << 1, 0, 360);
	}

	/**
	 * Draws the four edges of a t-thick frame, skipping any edge that lies outside the 176 x 208
	 * screen.
	 */
	private static void fillFramedRect(Graphics graphics, int frameLeft, int frameTop, int frameW, int frameH,
		int thickness, int frameColor)
	{
		graphics.setColor(frameColor);

		if (frameTop >= 0)
			graphics.fillRect(frameLeft, frameTop, frameW, thickness);
		if (frameTop + frameH <= 208)
			graphics.fillRect(frameLeft, frameTop + frameH, frameW, thickness);
		if (frameLeft >= 0)
			graphics.fillRect(frameLeft, frameTop, thickness, frameH);
		if (frameLeft + frameW <= 176)
			graphics.fillRect(frameLeft + frameW, frameTop, thickness, frameH + thickness);
	}

	/**
	 * Alternates between the two option captions only when both options are set; otherwise it
	 * keeps the current one.
	 */
	private static void nextPanel()
	{
		if (MenuScreen.optionChecked[0] && MenuScreen.optionChecked[2])
			panelIndex = 1 - panelIndex;

		panelText = MenuScreen.pageLabels[panelIndex * 2 * 2 + 1];
	}

	/**
	 * Maps input in the current state to actions; most branches end with requestState(nextState) and
	 * the rest return early.
	 */
	public static void handleInput()
	{
		if (updateDepth != 0)
			return;

		int nextState;
		switch (currentState)
		{
			case 2:
				// Human aiming, which stops once a special-mode game over has started.
				if (isHumanTurn() && (!isSpecialMode || gameOverTicks == 0))
				{
					if (Main.isInputActive(5, true))
					{
						nextState = 15;
						break;
					}

					// Each axis starts at 64 in the pressed direction; update then accelerates it.
					if (Main.isInputActive(2, false) || Main.isInputActive(52, false))
						velocityX = -64;
					else if (Main.isInputActive(3, false) || Main.isInputActive(54, false))
						velocityX = 64;

					if (Main.isInputActive(0, false) || Main.isInputActive(56, false))
						velocityY = -64;
					else if (Main.isInputActive(1, false) || Main.isInputActive(50, false))
						velocityY = 64;

					// The diagonal inputs are checked after the single axes, so they override both
					// components.
					if (Main.isInputActive(7, false) || Main.isInputActive(55, false))
					{
						velocityX = -64;
						velocityY = 64;
					}
					else if (Main.isInputActive(8, false) || Main.isInputActive(57, false))
					{
						velocityX = 64;
						velocityY = 64;
					}
					else if (Main.isInputActive(9, false) || Main.isInputActive(49, false))
					{
						velocityX = -64;
						velocityY = -64;
					}
					else if (Main.isInputActive(10, false) || Main.isInputActive(51, false))
					{
						velocityX = 64;
						velocityY = -64;
					}

					if (Main.isInputActive(6, false))
						requestState(3);

					// Mode 3 lets the player stand after throwing at least one dart.
					if (GameScreen.consumeSoftKey(0) && gameMode == 3 && dartsLeft < 3)
					{
						nextState = 19;
						break;
					}
				}
				return;

			case 3:
				if (isHumanTurn())
				{
					// Backing out to aiming is refused once the power-shot time has run out.
					if (Main.isInputActive(5, true) && (!hasPowerShot || elapsedTime < timeLimit))
					{
						nextState = 2;
						break;
					}

					// The scatter point is fixed at the moment of release, using the current
					// circle radius.
					if (Main.isInputActive(4, false))
					{
						aimThrow();
						nextState = 4;
						break;
					}
				}
				return;

			case 8:
				// Skips the intro and jumps to the next level's briefing, but not beyond level 11.
				if (MenuScreen.cheatUsed && Main.isInputActive(5, true))
				{
					if (selectedLevel < 11)
						selectedLevel++;
					nextState = 14;
					break;
				}

				// Confirming when the band has fully opened starts the closing animation.
				if (Main.isInputActive(4, false) && openProgress == 0 && isSliding)
				{
					openProgress = 256;
					isSliding = false;
				}
				return;

			case 9:
				if (MenuScreen.cheatUsed && Main.isInputActive(5, true))
				{
					if (selectedLevel < 11)
						selectedLevel++;
					nextState = 14;
					break;
				}

				if (Main.isInputActive(4, false) && openProgress == 0 && slideAmount == 0 && isSliding)
				{
					slideAmount = 256;
					isSliding = false;
				}
				return;

			case 11:
				if (MenuScreen.gameType == 2 && Main.isInputActive(4, false))
				{
					nextState = 12;
					break;
				}
				return;

			case 13:
				if (Main.isInputActive(4, false))
				{
					// After a match win, state 20 follows, or the main menu for a non-career match
					// in MenuScreen.gameType 2; otherwise the next leg starts.
					if (legWins[winnerIndex] == legsToWin)
					{
						if (quickMatch != 0 && MenuScreen.gameType == 2)
						{
							Main.StartMode(1, 0, false, false, 0);
							return;
						}
						nextState = 20;
						break;
					}
					nextState = 0;
					break;
				}
				return;

			case 14:
				if (Main.isInputActive(5, true))
				{
					// The first press only flags the quit dialog for update to open; a press while
					// it is open closes it.
					if (!menuPressed && !isMenuOpen)
					{
						menuPressed = true;
						return;
					}

					if (isMenuOpen)
						isMenuOpen = false;
					return;
				}

				if (!isMenuOpen && Main.isInputActive(4, false) && !menuPressed && !isMenuOpen)
				{
					nextState = 8;
					break;
				}
				return;

			case 15:
				if (Main.isInputActive(5, true))
				{
					nextState = 2;
					break;
				}
				return;

			case 16:
				if (Main.isInputActive(5, true))
				{
					nextState = 15;
					break;
				}
				return;

			case 18:
				if (Main.isInputActive(4, true))
				{
					if (gameStarted)
					{
						nextState = 15;
						break;
					}

					// X01 and mode 2 show the rules page first and then start the leg with a
					// bull-off; mode 3 and the special modes start at once with turn counting on.
					if (gameMode != 3 && !isSpecialMode)
					{
						if (!rulesShown)
						{
							requestState(18);
							rulesShown = true;
							return;
						}

						requestState(0);
						isBullOff = true;
						isTurnAdvancing = false;
						return;
					}

					requestState(0);
					isBullOff = false;
					isTurnAdvancing = true;
				}
				return;

			case 20:
				if (Main.isInputActive(4, false) && openProgress == 0 && slideAmount == 0 && isSliding)
				{
					slideAmount = 256;
					isSliding = false;
				}
				return;

			case 21:
				if (Main.isInputActive(4, false))
				{
					// The first press finishes the count, the second banks the points and goes to
					// the next unlock when its threshold is met.
					if (roundDetailPoints < roundPoints)
					{
						roundDetailPoints = roundPoints;
						return;
					}

					totalScore += roundPoints;
					nextState = MenuScreen.reservedValue < MenuScreen.unlockTable.length
							&& totalScore >= MenuScreen.unlockTable[MenuScreen.reservedValue][4] ? 27 : 22;
					break;
				}
				return;

			case 22:
				if (slideOffset == 0 && !stateChanged && Main.isInputActive(4, false) && quickMatch != 1)
				{
					if (winnerIndex == 0)
					{
						selectedLevel++;
						nextState = 14;
						break;
					}

					Main.StartMode(1, 0, false, false, 0);
				}
				return;

			case 25:
				if (Main.isInputActive(4, true))
				{
					if (selectedLevel == 11)
					{
						// The final level steps through pages 0 to 4; pages past 1 only appear
						// while unlocks remain, then the game returns to the main menu.
						if (titleState < 4 && (titleState < 2 || MenuScreen.reservedValue < MenuScreen.unlockTable.length))
						{
							titleState++;
							return;
						}

						selectedLevel++;
						Main.setFps(30);
						Main.StartMode(1, 0, false, false, 0);
						return;
					}

					// Level 8 shows page 5 once before continuing and sets
					// MenuScreen.scorePending.
					if (!MenuScreen.scorePending && selectedLevel == 8)
					{
						if (titleState == 0)
						{
							titleState = 5;
							return;
						}

						MenuScreen.scorePending = true;
					}

					selectedLevel++;
					Main.setFps(30);
					nextState = 14;
					break;
				}
				return;

			case 27:
				if (Main.isInputActive(4, false))
				{
					MenuScreen.reservedValue++;
					// Advances to the next unlock rule and shows it if its threshold is also met.
					nextState = MenuScreen.reservedValue < MenuScreen.unlockTable.length
							&& totalScore >= MenuScreen.unlockTable[MenuScreen.reservedValue][4] ? 27 : 22;
					break;
				}
				return;

			case 28:
				if (Main.isInputActive(4, false))
				{
					nextState = 10;
					break;
				}
				return;

			case 29:
				// Zero makes update show the next number on its next pass.
				if (Main.isInputActive(4, false))
					endNextTime = 0;
				return;

			case 30:
				if (Main.isInputActive(4, false) && !isEndPressed && !isEndScreen)
					isEndPressed = true;
				return;

			default:
				return;
		}

		requestState(nextState);
	}

	/**
	 * Stops aim movement on an axis once neither of its direction inputs is held.
	 */
	public static void handleRelease()
	{
		switch (currentState)
		{
			case 2:
				if (!Main.isInputActive(2, false) && !Main.isInputActive(3, false))
					velocityX = 0;
				if (!Main.isInputActive(0, false) && !Main.isInputActive(1, false))
					velocityY = 0;
				break;

			default:
				break;
		}
	}
}
