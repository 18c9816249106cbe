import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: scoring by board position (job 8), bust and double-out (9), checkout
 * validity (10, 18), the deciding condition and winner of modes 2 to 4 (14-16; the game over that
 * ends modes 5 and 6 is the last step of jobs 17 and 18), unlock progress (11) and the save record
 * (11, 12). Matches are two-player quick matches started the way screen 19 starts them; every dart
 * is a perfect throw (the power circle never leaves its start radius), so it lands on the aim.
 */
public class RulesTest {
   /** Board numbers clockwise from the top; number i of this list sits at 270 + 18 i degrees. */
   private static final int[] NUMBERS = {20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5};
   /** Radii in board units, one in each ring from the centre out, and one off the board. */
   private static final int BULL = 0, OUTER_BULL = 480, INNER = 1600, TREBLE = 2976, OUTER = 3900, DOUBLE = 4768,
         OFF = 5600;

   @BeforeClass
   public static void launch() {
      Midlet.toWheel(0, false);
   }

   /** Waits until the state's entry has run. */
   private static void at(int state) {
      Midlet.until("state " + state, 15000, () -> Main.currentCommand == 2 && GameScene.currentState == state
            && GameScene.pendingState == state && GameScene.updateDepth == 0);
   }

   /** Starts a two-player quick match of the mode, to three legs, and waits for player 0's first aim. */
   private static void match(int mode) {
      MenuScreen.selectedMode = mode;
      MenuScreen.difficulty = 3;
      MenuScreen.gameType = 2;
      Main.StartMode(2, -1, false, false, 0);
      Midlet.until("the match intro", 15000, () -> Main.syncDone && Main.currentCommand == 2
            && GameScene.currentState == 28);
      GameScene.startSpeed = GameScene.altStartSpeed = 0;
      GameScene.startAcceleration = GameScene.altStartAcceleration = 0;
      Midlet.until("the first aim", 20000, () -> {
         int state = GameScene.currentState;
         if (state == 28 || state == 18) {
            Midlet.key(Midlet.FIRE);
         }
         return state == 2;
      });
      // Player 0 starts without the bull-off.
      GameScene.isBullOff = false;
   }

   /** Throws at the middle of the number's wedge at the radius and waits until the dart is scored. */
   private static void dart(int number, int radius) {
      at(2);
      int i = 0;
      while (NUMBERS[i] != number) {
         i++;
      }
      double angle = Math.toRadians(270 + 18 * i);
      // The aim stays where it is put: no snap onto the bull, treble or double.
      GameScene.isMarkAnimating = true;
      GameScene.isMarkHit = false;
      Midlet.pause(100);
      GameScene.isMarkHit = false;
      GameScene.aimX = (int) Math.round(radius * Math.cos(angle));
      GameScene.aimY = (int) Math.round(radius * Math.sin(angle));
      Midlet.key(Midlet.FIRE);
      Midlet.state(3);
      Midlet.key(Midlet.FIRE);
      at(5);
   }

   /** An X01 dart: the points and ring flags it scores and the remaining score it leaves. */
   private static void hit(int number, int radius, int points, int flags) {
      at(2);
      int player = GameScene.currentPlayer;
      int left = GameScene.scoreTable[2][player];
      dart(number, radius);
      assertEquals(points, GameScene.lastRoll);
      assertEquals(flags, GameScene.lastFlags);
      assertEquals(left - points, GameScene.scoreTable[2][player]);
   }

   /** Sets the remaining score at the start of the player's turn. */
   private static void turn(int player, int left) {
      at(2);
      assertEquals(player, GameScene.currentPlayer);
      GameScene.scoreTable[2][player] = left;
      GameScene.baseScore = left;
   }

   @Test
   public void scoringByBoardPosition() {
      match(0);
      hit(20, TREBLE, 60, 0x200);
      hit(3, DOUBLE, 6, 0x100);
      hit(11, INNER, 11, 0x400);
      assertEquals(424, GameScene.scoreTable[2][0]);
      at(2);
      assertEquals(1, GameScene.currentPlayer);
      hit(20, BULL, 50, 0x100);
      hit(20, OUTER_BULL, 25, 0);
      hit(6, OUTER, 6, 0x800);
      hit(19, OFF, 0, 0);
   }

   @Test
   public void bustAndDoubleOut() {
      match(1);
      assertEquals(301, GameScene.scoreTable[2][0]);
      // Below 0 on the second dart: back to the score the turn started with, and the turn ends.
      turn(0, 50);
      dart(20, INNER);
      assertEquals(30, GameScene.scoreTable[2][0]);
      dart(20, TREBLE);
      assertEquals(50, GameScene.scoreTable[2][0]);
      // Exactly 1 left.
      turn(1, 21);
      dart(20, INNER);
      assertEquals(21, GameScene.scoreTable[2][1]);
      // 0 on a single.
      turn(0, 20);
      dart(20, INNER);
      assertEquals(20, GameScene.scoreTable[2][0]);
      // 0 on a double wins the leg.
      turn(1, 40);
      dart(20, DOUBLE);
      at(13);
      assertEquals(1, GameScene.winnerIndex);
      assertArrayEquals(new int[]{0, 1}, GameScene.legWins);
      // Next leg, started by player 1: 0 on the bull wins it too.
      Midlet.key(Midlet.FIRE);
      turn(1, 50);
      dart(20, BULL);
      at(13);
      assertEquals(1, GameScene.winnerIndex);
      assertArrayEquals(new int[]{0, 2}, GameScene.legWins);
   }

   @Test
   public void checkoutValidity() throws Exception {
      Method valid = GameScene.class.getDeclaredMethod("isValidCheckout", int.class, int.class);
      valid.setAccessible(true);
      int[][] yes = {{2, 1}, {40, 1}, {50, 1}, {100, 2}, {107, 2}, {110, 2}, {160, 3}, {164, 3}, {167, 3}, {170, 3}};
      int[][] no = {{1, 1}, {3, 1}, {42, 1}, {49, 1}, {99, 2}, {109, 2}, {111, 2}, {159, 3}, {168, 3}, {169, 3},
            {171, 3}};
      for (int[] c : yes) {
         assertTrue(c[0] + " in " + c[1], (Boolean) valid.invoke(null, c[0], c[1]));
      }
      for (int[] c : no) {
         assertFalse(c[0] + " in " + c[1], (Boolean) valid.invoke(null, c[0], c[1]));
      }
   }

   @Test
   public void modeLegEndsAndWinners() {
      // Mode 2: the bull does not count before it is the target; a treble from 18 done makes it the
      // target, and then the bull wins the leg.
      match(2);
      GameScene.playerScores[0] = 19;
      GameScene.playerBonus[0] = 18;
      dart(20, BULL);
      assertEquals(19, GameScene.playerScores[0]);
      dart(19, TREBLE);
      assertEquals(50, GameScene.playerScores[0]);
      dart(20, BULL);
      at(13);
      assertEquals(0, GameScene.winnerIndex);
      assertArrayEquals(new int[]{1, 0}, GameScene.legWins);

      // Mode 3, the last turn: a double on the target costs 1 stroke, standing ends the leg and the
      // lower total wins.
      match(3);
      assertEquals(1, GameScene.playerScores[0]);
      GameScene.turnCount = 17;
      GameScene.scoreTable[3][0] = GameScene.roundBase = 40;
      GameScene.scoreTable[3][1] = 45;
      dart(1, DOUBLE);
      assertEquals(41, GameScene.scoreTable[3][0]);
      at(2);
      Midlet.key(Midlet.OK);
      at(13);
      assertEquals(0, GameScene.winnerIndex);
      assertArrayEquals(new int[]{1, 0}, GameScene.legWins);

      // Mode 4, the last turn, darts 2 and 3: each dart's own target counts, the leg ends after the
      // third dart and the higher total wins.
      match(4);
      GameScene.aiDarts[0] = 5;
      GameScene.aiDarts[1] = 12;
      GameScene.aiDarts[2] = 17;
      GameScene.dartsLeft = 2;
      GameScene.turnCount = 15;
      GameScene.scoreTable[3][0] = 10;
      GameScene.scoreTable[3][1] = 12;
      dart(12, INNER);
      assertEquals(11, GameScene.scoreTable[3][0]);
      dart(17, TREBLE);
      assertEquals(14, GameScene.scoreTable[3][0]);
      at(13);
      assertEquals(0, GameScene.winnerIndex);
      assertArrayEquals(new int[]{1, 0}, GameScene.legWins);
   }

   @Test
   public void unlockProgress() {
      match(0);
      MenuScreen.reservedValue = 0;
      MenuScreen.unlockedModes = 3;
      MenuScreen.unlockedExtras = 0;
      MenuScreen.unlockedLevels = 3;
      Arrays.fill(MenuScreen.levelUnlocked, false);
      MenuScreen.levelUnlocked[0] = MenuScreen.levelUnlocked[1] = true;
      // A won match of 10000 points (one leg lost: x 1) on top of 100000 reaches the fourth price,
      // 110000, exactly, and not the fifth (150000).
      GameScene.totalScore = 100000;
      GameScene.roundPoints = 10000;
      GameScene.legsLost = 3;
      GameScene.pendingState = 21;
      GameScene.stateChanged = true;
      Midlet.until("the unlock screen", 10000, () -> {
         if (GameScene.currentState == 21) {
            Midlet.key(Midlet.FIRE);
         }
         return GameScene.currentState == 27;
      });
      assertEquals(110000, GameScene.totalScore);
      // Each confirm opens the next item in the unlock table order: mode row 2, levels 2 and 3, the
      // first extra; then the tally goes on (22).
      Midlet.until("mode row 2", 5000, () -> MenuScreen.unlockedModes == 7);
      Midlet.key(Midlet.FIRE);
      Midlet.until("level 2", 5000, () -> MenuScreen.unlockedLevels == 7);
      Midlet.key(Midlet.FIRE);
      Midlet.until("level 3", 5000, () -> MenuScreen.unlockedLevels == 15);
      Midlet.key(Midlet.FIRE);
      Midlet.until("the first extra", 5000, () -> MenuScreen.unlockedExtras == 1);
      Midlet.key(Midlet.FIRE);
      at(22);
      assertEquals(4, MenuScreen.reservedValue);
      assertEquals(7, MenuScreen.unlockedModes);
      assertEquals(15, MenuScreen.unlockedLevels);
      assertEquals(1, MenuScreen.unlockedExtras);
      assertArrayEquals(new boolean[]{true, true, true, true, false, false, false, false, false},
            MenuScreen.levelUnlocked);
   }

   @Test
   public void saveRecordRoundTrip() {
      // Five unlocks: mode row 2, levels 2, 3 and 4, the first extra.
      GameScene.totalScore = 123456;
      MenuScreen.unlockedModes = 7;
      MenuScreen.unlockedExtras = 1;
      MenuScreen.unlockedLevels = 31;
      MenuScreen.hasScore = true;
      MenuScreen.scoreMode = 4;
      GameScene.playerNames[0] = "ANNA";
      MenuScreen.scorePending = true;
      Main.saveSettings();
      assertArrayEquals(new byte[]{0, 1, (byte) 0xe2, 0x40, 7, 1, 7, 1, 4, 'A', 'N', 'N', 'A', ' ', ' ', ' ', ' ', ' ',
            ' ', 1}, Main.loadRecord("PT2"));

      GameScene.totalScore = 0;
      MenuScreen.unlockedModes = MenuScreen.unlockedLevels = 3;
      MenuScreen.unlockedExtras = MenuScreen.scoreMode = MenuScreen.reservedValue = 0;
      Arrays.fill(MenuScreen.levelUnlocked, false);
      MenuScreen.hasScore = MenuScreen.scorePending = false;
      MenuScreen.scoreValue = "";
      Main.loadSettings();
      assertEquals(123456, GameScene.totalScore);
      assertEquals(7, MenuScreen.unlockedModes);
      assertEquals(1, MenuScreen.unlockedExtras);
      assertEquals(31, MenuScreen.unlockedLevels);
      assertArrayEquals(new boolean[]{true, true, true, true, true, false, false, false, false},
            MenuScreen.levelUnlocked);
      assertEquals(5, MenuScreen.reservedValue);
      assertTrue(MenuScreen.hasScore);
      assertEquals(4, MenuScreen.scoreMode);
      assertEquals("ANNA", MenuScreen.scoreValue);
      assertTrue(MenuScreen.scorePending);

      // Without a saved career the name is left out and the last flag follows the name flag.
      MenuScreen.hasScore = false;
      Main.saveSettings();
      assertEquals(9, Main.loadRecord("PT2").length);
      MenuScreen.hasScore = true;
      MenuScreen.scorePending = false;
      Main.loadSettings();
      assertFalse(MenuScreen.hasScore);
      assertTrue(MenuScreen.scorePending);
   }

   /** Each save replaces the store's record: two saves leave one. */
   @Test
   public void saveKeepsOneRecord() throws Exception {
      Main.saveSettings();
      Main.saveSettings();
      RecordStore store = RecordStore.openRecordStore("PT2", false);
      assertEquals(1, store.getNumRecords());
      store.closeRecordStore();
   }
}
