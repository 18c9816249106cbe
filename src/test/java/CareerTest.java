import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7 (new career), 11 (career progress), 21 (briefing quit) and 22 (level skip after the
 * unlock-all sequence). The methods run in name order, each starting where the previous one left
 * the game: a new career is played into its first leg, the match is won, the next briefing is
 * quit, and the levels are skipped after the credits sequence.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
   static final String NAME = "OMBYER ONE";

   @BeforeClass
   public static void wheel() {
      Midlet.toWheel(0, false);
   }

   /** Presses the key until the condition holds, for screens that take input only after an animation. */
   static void pressUntil(int code, String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 15000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out pressing " + code + " for " + what + " (state "
                  + GameScene.currentState + ")");
         }
         Midlet.key(code);
      }
   }

   static void pressUntilState(int code, int state) {
      pressUntil(code, "state " + state, () -> Main.currentCommand == 2 && GameScene.currentState == state);
   }

   /**
    * From the briefing (14) through the intro, profile, setup and rules to the first turn of the
    * first leg. Every throw of player 0 lands on the aim (the power circle never leaves its start
    * radius), and the resting aim is the bull, so the player wins the bull-off and opens the leg.
    */
   static void toFirstTurn() {
      pressUntilState(Midlet.FIRE, 8);
      pressUntilState(Midlet.FIRE, 9);
      pressUntilState(Midlet.FIRE, 18);
      GameScene.startSpeed = 0;
      GameScene.startAcceleration = 0;
      GameScene.spreadEnabled = false;
      Midlet.keys(Midlet.FIRE, Midlet.FIRE);
      Midlet.until("the bull-off", 15000, () -> GameScene.isBullOff && GameScene.currentState == 2);
      Midlet.keys(Midlet.FIRE, Midlet.FIRE);
      Midlet.until("the first turn of the leg", 20000, () -> !GameScene.isBullOff && GameScene.currentState == 2
            && GameScene.currentPlayer == 0);
   }

   @Test
   public void job07NewCareer() {
      Midlet.key(Midlet.FIRE);
      Midlet.screen(0);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(21);
      // "PLAYER ONE": P back to O, two cells right, A on to B, one cell left, L on to M.
      Midlet.keys(Midlet.UP, Midlet.RIGHT, Midlet.RIGHT, Midlet.DOWN, Midlet.LEFT, Midlet.DOWN, Midlet.FIRE);
      Midlet.state(14);
      assertEquals(0, GameScene.selectedLevel);
      assertEquals(NAME, GameScene.playerNames[0]);
      toFirstTurn();
      assertEquals(NAME, GameScene.playerNames[0]);
      assertEquals(0, GameScene.quickMatch);
      assertTrue(GameScene.vsComputer);
      assertEquals(0, GameScene.gameMode);
      assertEquals(5, GameScene.legsToWin);
      assertArrayEquals(new int[]{501, 501}, GameScene.scoreTable[2]);
      assertArrayEquals(new int[]{0, 0}, GameScene.legWins);
   }

   @Test
   public void job11CareerProgress() {
      Midlet.state(2);
      // Match point: four legs won, one lost, 50 left and 10000 points so far.
      GameScene.legWins[0] = 4;
      GameScene.legsLost = 1;
      GameScene.scoreTable[2][0] = 50;
      GameScene.baseScore = 50;
      GameScene.roundPoints = 10000;
      Midlet.keys(Midlet.FIRE, Midlet.FIRE);
      Midlet.state(13);
      assertEquals(5, GameScene.legWins[0]);
      pressUntilState(Midlet.FIRE, 21);
      // 10000 + the bull 50 + 50 x 2 for a perfect throw, doubled for one leg lost.
      assertEquals(20300, GameScene.roundPoints);
      pressUntilState(Midlet.FIRE, 27);
      assertEquals(20300, GameScene.totalScore);
      // The first unlock price (20000) opens mode row 2.
      assertEquals(7, MenuScreen.unlockedModes);
      Midlet.key(Midlet.FIRE);
      Midlet.state(22);
      pressUntilState(Midlet.FIRE, 14);
      assertEquals(1, GameScene.selectedLevel);
      byte[] saved = Main.loadRecord("PT2");
      assertEquals(20300, Main.readInt(saved, 0));
      assertEquals(7, saved[4]);
      assertEquals(1, saved[7]);
      assertEquals(1, saved[8]);
      assertEquals(NAME, new String(saved, 9, 10));
   }

   @Test
   public void job21BriefingQuit() {
      Midlet.state(14);
      Midlet.key(Midlet.BACK);
      Midlet.until("the quit dialog", 5000, () -> GameScene.isMenuOpen);
      // Row 0 (no) closes the dialog and stays on the briefing.
      Midlet.key(Midlet.FIRE);
      Midlet.until("the dialog to close", 5000, () -> !GameScene.isMenuOpen);
      assertEquals(14, GameScene.currentState);
      Midlet.key(Midlet.BACK);
      Midlet.until("the quit dialog", 5000, () -> GameScene.isMenuOpen);
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.screen(10);
      assertEquals(1, Main.currentCommand);
   }

   @Test
   public void job22LevelSkip() {
      Midlet.screen(10);
      // Wheel position 3 is info; its row 1 opens the credits.
      Midlet.keys(Midlet.RIGHT, Midlet.RIGHT, Midlet.FIRE);
      Midlet.screen(4);
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.screen(8);
      for (int i = 0; i < 3; i++) {
         Midlet.keys(Midlet.UP, Midlet.DOWN, Midlet.LEFT, Midlet.RIGHT);
      }
      assertTrue(MenuScreen.cheatUsed);
      Midlet.key(Midlet.BACK);
      Midlet.screen(4);
      Midlet.key(Midlet.BACK);
      Midlet.screen(10);
      Midlet.keys(Midlet.LEFT, Midlet.LEFT, Midlet.FIRE);
      Midlet.screen(0);
      // The continue row is preselected and starts the saved level 1.
      Midlet.key(Midlet.FIRE);
      Midlet.state(14);
      assertEquals(1, GameScene.selectedLevel);
      Midlet.key(Midlet.FIRE);
      Midlet.state(8);
      Midlet.key(Midlet.BACK);
      Midlet.state(14);
      assertEquals(2, GameScene.selectedLevel);
      Midlet.key(Midlet.FIRE);
      pressUntilState(Midlet.FIRE, 9);
      Midlet.key(Midlet.BACK);
      Midlet.state(14);
      assertEquals(3, GameScene.selectedLevel);
      // The last level stays the last.
      GameScene.selectedLevel = 11;
      Midlet.key(Midlet.FIRE);
      Midlet.state(8);
      Midlet.key(Midlet.BACK);
      Midlet.state(14);
      assertEquals(11, GameScene.selectedLevel);
   }

   /**
    * Job 11's ending: winning the third level of a venue, here the final (11), opens the ending
    * pages (25), even with FIRE pressed as the result banner settles, saves the progress, and FIRE
    * steps through them back to the main menu.
    */
   @Test
   public void lastLevelEnding() {
      Midlet.state(14);
      assertEquals(11, GameScene.selectedLevel);
      toFirstTurn();
      GameScene.legWins[0] = 4;
      GameScene.scoreTable[2][0] = 50;
      GameScene.baseScore = 50;
      Midlet.keys(Midlet.FIRE, Midlet.FIRE);
      Midlet.state(13);
      pressUntilState(Midlet.FIRE, 22);
      // FIRE in the frame where the banner settles and asks for the ending, before it is entered.
      MatchTest.hold(() -> {
         while (!GameScene.stateChanged) {
            GameScene.update();
         }
         Midlet.key(Midlet.FIRE);
      });
      Midlet.state(25);
      assertEquals(Main.hints[129] + " " + Main.hints[130], GameScene.levelName);
      assertEquals(11, Main.loadRecord("PT2")[8]);
      assertEquals(0, GameScene.titleState);
      Midlet.key(Midlet.FIRE);
      assertEquals(1, GameScene.titleState);
      pressUntil(Midlet.FIRE, "the main menu", () -> Main.currentCommand == 1);
      Midlet.screen(10);
   }
}
