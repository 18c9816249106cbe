import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 13 (quick game: mode, players, legs and opponent choices reach the match) and 19 (extras:
 * auto aim and power shot, locked until unlocked, then in effect in the quick match).
 */
public class QuickGameTest {
   @BeforeClass
   public static void launch() {
      Midlet.toWheel(0, false);
   }

   /** Each test starts on the wheel; a match left running goes back the way quitting does. */
   @Before
   public void wheel() {
      if (Main.currentCommand == 2) {
         Main.StartMode(1, 0, false, false, 0);
      }
      Midlet.screen(10);
   }

   /** Wheel position 1 opens the quick game screen (23). */
   private static void quickGame() {
      Midlet.keys(Midlet.LEFT, Midlet.FIRE);
      Midlet.screen(23);
   }

   private static void ticker(String text) {
      Midlet.until("ticker " + text, 3000, () -> text.equals(MenuScreen.tickerText));
   }

   @Test
   public void job13QuickGame() {
      quickGame();
      Midlet.key(Midlet.FIRE);
      Midlet.screen(7);
      assertEquals(3, MenuScreen.unlockedModes);
      // Row 2 is locked: its price is in the ticker and confirming it stays on the screen.
      Midlet.keys(Midlet.DOWN, Midlet.DOWN);
      ticker(MenuScreen.unlockPrices[0][0] + Main.hints[139]);
      Midlet.key(Midlet.FIRE);
      Midlet.pause(300);
      assertEquals(7, MenuScreen.nextScreen);
      Midlet.keys(Midlet.UP, Midlet.FIRE);
      Midlet.screen(1);
      assertEquals(1, MenuScreen.selectedMode);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(19);
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.screen(18);

      // The picker slides to a locked opponent: price in the ticker, the locked preview, no start.
      Midlet.keys(Midlet.RIGHT, Midlet.RIGHT);
      ticker(MenuScreen.unlockPrices[1][0] + Main.hints[139]);
      Midlet.until("the locked preview", 3000, () -> MenuScreen.previewLoaded && MenuScreen.previewLevel == 9);
      Midlet.key(Midlet.FIRE);
      Midlet.pause(300);
      assertEquals(1, Main.currentCommand);
      Midlet.key(Midlet.LEFT);
      Midlet.until("opponent 1's preview", 3000,
            () -> MenuScreen.previewLoaded && MenuScreen.previewLevel == MenuScreen.levelIds[1]);
      Midlet.key(Midlet.FIRE);

      Midlet.state(28);
      Midlet.key(Midlet.FIRE);
      Midlet.state(18);
      Midlet.keys(Midlet.FIRE, Midlet.FIRE);
      Midlet.state(2);
      assertEquals(1, GameScene.gameMode);
      assertEquals(5, GameScene.legsToWin);
      assertTrue(GameScene.vsComputer);
      assertEquals(MenuScreen.levelIds[1], GameScene.opponentIndex);
      assertEquals(301, GameScene.scoreTable[2][0]);

      // The computer's bull-off dart takes its scatter radius from the picker row: with a random
      // source that always answers 1 it is that row's minimum plus 1.
      Random random = GameScreen.random;
      GameScreen.random = new Random() {
         @Override
         public int nextInt() {
            return 1;
         }
      };
      try {
         Midlet.keys(Midlet.FIRE, Midlet.FIRE);
         Midlet.until("the computer's dart", 5000, () -> GameScene.currentPlayer == 1 && GameScene.currentState == 5);
      } finally {
         GameScreen.random = random;
      }
      assertEquals(GameScene.levelTable[12 + 1][1] + 1, GameScene.throwSpread);

      // Two players: the match starts as soon as the legs are chosen.
      Main.StartMode(1, 0, false, false, 0);
      Midlet.screen(10);
      quickGame();
      Midlet.key(Midlet.FIRE);
      Midlet.screen(7);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(1);
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.screen(19);
      Midlet.key(Midlet.FIRE);
      Midlet.state(28);
      assertFalse(GameScene.vsComputer);
      assertEquals(0, GameScene.gameMode);
      assertEquals(3, GameScene.legsToWin);
   }

   @Test
   public void job19Extras() {
      quickGame();
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.screen(17);
      ticker(MenuScreen.unlockPrices[2][0] + Main.hints[139]);
      Midlet.key(Midlet.RIGHT);
      assertFalse(MenuScreen.optionChecked[0]);

      // The unlock-all sequence on the credits screen sets every bit, the odd ones too; rows 0 and 1
      // stay bits 0 and 2.
      MenuScreen.unlockedExtras = 2047;
      Midlet.key(Midlet.BACK);
      Midlet.screen(23);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(17);
      ticker(Main.hints[140]);
      Midlet.keys(Midlet.RIGHT, Midlet.DOWN, Midlet.RIGHT);
      assertTrue(MenuScreen.optionChecked[0]);
      assertTrue(MenuScreen.optionChecked[2]);

      Midlet.key(Midlet.BACK);
      Midlet.screen(23);
      Midlet.keys(Midlet.UP, Midlet.FIRE);
      Midlet.screen(7);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(1);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(19);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(18);
      Midlet.key(Midlet.FIRE);
      Midlet.state(28);
      assertTrue(GameScene.isAutoAim);
      assertTrue(GameScene.hasPowerShot);

      // Player 0's own circle gets a slowdown no aimTable row has, so a circle that opens with an
      // aimTable slowdown was drawn by auto aim.
      GameScene.startAcceleration = 0;
      Midlet.key(Midlet.FIRE);
      Midlet.state(18);
      Midlet.keys(Midlet.FIRE, Midlet.FIRE);
      Midlet.state(2);
      long aiming = System.currentTimeMillis();
      Midlet.until("the circle to open by itself", 8000, () -> GameScene.currentState == 3);
      assertTrue(System.currentTimeMillis() - aiming > 4000);
      boolean fromTable = false;
      for (int[] row : GameScene.aimTable) {
         fromTable |= row[1] == GameScene.circleAccel;
      }
      assertTrue(fromTable);
   }
}
