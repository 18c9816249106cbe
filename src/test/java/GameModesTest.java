import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 14 to 18: modes 2 to 6, opened by the career unlocks and started from their quick game
 * mode row, each decided by real throws. The power circle is made still (speed 0), so every
 * dart lands exactly on the aim.
 */
public class GameModesTest {
   /** Radii in board units: the treble and double snap rings, the inner single middle, off the board. */
   private static final int TREBLE = 2976, DOUBLE = 4768, SINGLE = 1696, MISS = 6000;

   /** Opens modes 2 to 6 with the career unlocks of the mode kind (60). */
   @BeforeClass
   public static void unlock() {
      Midlet.toWheel(0, false);
      assertEquals(3, MenuScreen.unlockedModes);
      for (int item = 0; item < MenuScreen.unlockTable.length; item++) {
         if (MenuScreen.unlockTable[item][0] == 60) {
            MenuScreen.unlock(item);
         }
      }
      assertEquals(0x7f, MenuScreen.unlockedModes);
   }

   /** Each test starts on the wheel; a match left running goes back the way quitting does. */
   @Before
   public void wheel() {
      if (Main.currentCommand == 2) {
         Main.StartMode(1, 0, false, false, 0);
      }
      Midlet.screen(10);
   }

   /**
    * Quick game, mode row, then for rows 2 to 4 two players and three legs; rows 5 and 6 start at
    * once. Passes the intro and the rules (and for rows 2 and 4 the rules' second page).
    */
   private static void start(int row) {
      Midlet.keys(Midlet.LEFT, Midlet.FIRE);
      Midlet.screen(23);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(7);
      // Rows 5 and 6 are nearer going up from row 0 (the list wraps).
      for (int i = 0; i < (row < 5 ? row : 7 - row); i++) {
         Midlet.key(row < 5 ? Midlet.DOWN : Midlet.UP);
      }
      Midlet.key(Midlet.FIRE);
      if (row < 5) {
         Midlet.screen(1);
         Midlet.keys(Midlet.DOWN, Midlet.FIRE);
         Midlet.screen(19);
         Midlet.key(Midlet.FIRE);
      }
      Midlet.state(28);
      assertEquals(row, GameScene.gameMode);
      GameScene.startSpeed = GameScene.startAcceleration = GameScene.altStartSpeed = GameScene.altStartAcceleration = 0;
      Midlet.key(Midlet.FIRE);
      Midlet.state(18);
      Midlet.key(Midlet.FIRE);
      if (row == 2 || row == 4) {
         Midlet.key(Midlet.FIRE);
      }
   }

   /** Aims at the middle of the number's wedge at the given radius (0: the bull) and throws. */
   private static void throwAt(int number, int radius) {
      Midlet.state(2);
      int wedge = 0;
      while (GameScene.dartOrder[wedge] != number) {
         wedge++;
      }
      int angle = (wedge + 1) * 512 / 20 % 512;
      int x = ScreenRenderer.sineTable[(128 + angle) % 512] * radius >> 14;
      int y = ScreenRenderer.sineTable[angle] * radius >> 14;
      // Points on the snap rings stay put; the others are far from them.
      for (int i = 0; i < 10 && (i == 0 || GameScene.aimX != x || GameScene.aimY != y); i++) {
         GameScene.aimX = x;
         GameScene.aimY = y;
         GameScene.isMarkHit = false;
         GameScene.isMarkAnimating = false;
         Midlet.pause(60);
      }
      Midlet.key(Midlet.FIRE);
      Midlet.state(3);
      Midlet.key(Midlet.FIRE);
      Midlet.until("the dart to land", 5000, () -> GameScene.currentState != 3 && GameScene.currentState != 4);
   }

   /** Player 0 on the bull, player 1 on treble 20: player 0 opens. */
   private static void bullOff() {
      throwAt(20, 0);
      Midlet.until("player 1's bull-off dart", 5000, () -> GameScene.currentState == 2 && GameScene.currentPlayer == 1);
      throwAt(20, TREBLE);
      Midlet.until("player 0 to open", 8000,
            () -> !GameScene.isBullOff && GameScene.currentState == 2 && GameScene.currentPlayer == 0);
   }

   private static void legWonBy(int player) {
      Midlet.state(13);
      assertEquals(player, GameScene.winnerIndex);
      assertEquals(1, GameScene.legWins[player]);
   }

   @Test
   public void job14NumbersThenBull() {
      start(2);
      // Player 0's bull-off dart becomes the first turn's (the bull-off is job 9's).
      Midlet.state(2);
      GameScene.isBullOff = false;
      assertEquals(1, GameScene.playerScores[0]);
      // Target 19: a double advances 2, past 20, so the target becomes the bull.
      GameScene.playerScores[0] = GameScene.playerBonus[0] = 19;
      throwAt(19, DOUBLE);
      Midlet.until("the bull as target past 20", 3000, () -> GameScene.playerScores[0] == 50);
      throwAt(20, 0);
      legWonBy(0);
   }

   @Test
   public void job15RisingTargetStrokes() {
      start(3);
      Midlet.state(2);
      assertEquals(1, GameScene.playerScores[0]);
      throwAt(1, DOUBLE);
      Midlet.until("a double for 1 stroke", 3000, () -> GameScene.scoreTable[3][0] == 1);
      Midlet.state(2);
      Midlet.key(Midlet.OK);
      Midlet.until("player 1's turn", 5000, () -> GameScene.currentState == 2 && GameScene.currentPlayer == 1);
      throwAt(1, MISS);
      Midlet.until("a miss for 5 strokes", 3000, () -> GameScene.scoreTable[3][1] == 5);
      Midlet.state(2);
      Midlet.key(Midlet.OK);
      Midlet.until("player 0's second turn", 5000, () -> GameScene.currentState == 2 && GameScene.currentPlayer == 0);
      assertEquals(2, GameScene.playerScores[0]);
      // The last turn: treble 2 (2 strokes) makes 3 against 5, and standing ends the leg.
      GameScene.turnCount = 17;
      throwAt(2, TREBLE);
      Midlet.until("3 strokes", 3000, () -> GameScene.scoreTable[3][0] == 3);
      Midlet.state(2);
      Midlet.key(Midlet.OK);
      legWonBy(0);
   }

   @Test
   public void job16ThreeTargets() {
      start(4);
      bullOff();
      int[] targets = GameScene.aiDarts.clone();
      assertEquals(Main.hints[70] + targets[0] + " - " + targets[1] + " - " + targets[2], GameScene.roundInfo);
      assertEquals(3, Arrays.stream(targets).filter(t -> t >= 1 && t <= 20).distinct().count());
      throwAt(targets[0], TREBLE);
      Midlet.until("3 points", 3000, () -> GameScene.scoreTable[3][0] == 3);
      throwAt(targets[1], DOUBLE);
      Midlet.until("2 more", 3000, () -> GameScene.scoreTable[3][0] == 5);
      // The last turn: a single on the third target makes 6 against 0.
      GameScene.turnCount = 15;
      throwAt(targets[2], SINGLE);
      Midlet.until("1 more", 3000, () -> GameScene.scoreTable[3][0] == 6);
      legWonBy(0);
   }

   /** Lets the sequence replay (state 29) run, each number shown at once as FIRE does. */
   private static void replay() {
      Midlet.until("the sequence to replay", 10000, () -> {
         GameScene.endNextTime = 0;
         return GameScene.currentState == 2;
      });
   }

   @Test
   public void job17MemorySequence() {
      start(5);
      Midlet.state(29);
      // No two-second banner before each replay.
      GameScene.introTicks = 0;
      assertEquals(3, GameScene.shotCount);
      int[] sequence = Arrays.copyOf(GameScene.shotSeq, 3);
      // The replay shows the player's own portrait: a solo game has no opponent's.
      int[] shown = new int[40 * 40], own = new int[40 * 40];
      MatchTest.hold(() -> {
         Image screen = Image.createImage(176, 208);
         GameScene.paint(screen.getGraphics());
         screen.getRGB(shown, 0, 40, 134, 2, 40, 40);
      });
      GameScene.playerImage.getRGB(own, 0, 40, 0, 0, 40, 40);
      assertArrayEquals(own, shown);
      replay();
      for (int number : sequence) {
         throwAt(number, TREBLE);
      }
      Midlet.until("a longer sequence", 5000, () -> GameScene.currentState == 29 && GameScene.shotCount == 4);
      assertArrayEquals(sequence, Arrays.copyOf(GameScene.shotSeq, 3));
      replay();
      // The last of three lives goes on a wrong number.
      assertEquals(3, GameScene.livesLeft);
      GameScene.livesLeft = 1;
      throwAt(sequence[0] % 20 + 1, TREBLE);
      Midlet.until("game over", 8000, () -> GameScene.currentState == 30 && GameScene.livesLeft == 0);
   }

   private static boolean checkout(int target) {
      return target >= 61 && target <= 170 && Arrays.stream(GameScene.checkoutTable[2]).noneMatch(t -> t == target);
   }

   @Test
   public void job18TimedCheckout() {
      start(6);
      Midlet.state(2);
      int first = GameScene.targetValue;
      int limit = GameScene.roundTimeLimit;
      assertTrue(checkout(first));
      assertEquals(1, GameScene.roundNumber);
      // Darts so far make the target less 60; treble 20 finishes it exactly.
      GameScene.accumulatedScore = first - 60;
      throwAt(20, TREBLE);
      Midlet.until("round 2", 8000, () -> GameScene.currentState == 2 && GameScene.roundNumber == 2);
      assertTrue(checkout(GameScene.targetValue));
      assertEquals(limit - Main.fps, GameScene.roundTimeLimit);
      GameScene.roundElapsed = GameScene.roundTimeLimit;
      Midlet.until("game over", 8000, () -> GameScene.currentState == 30);
   }
}
