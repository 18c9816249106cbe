import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8 (throwing), 9 (501/301 rules), 10 (computer opponent) and 20 (pause menu), played in
 * quick games with sound off. Darts that must land on a known spot are thrown with the power
 * circle held still, so they land on the aim.
 */
public class MatchTest {
   @Test
   public void throwing() {
      match(0, false);
      // A held arrow moves the crosshair faster and faster; letting go stops it.
      GameScreen.instance.keyPressed(Midlet.RIGHT);
      Midlet.until("the aim to speed up", 3000, () -> GameScene.velocityX >= 256 && GameScene.aimX > 0);
      GameScreen.instance.keyReleased(Midlet.RIGHT);
      assertEquals(0, GameScene.velocityX);
      // Key 7 (code 55) aims down-left; code 23, 32 lower, is another key, pressed or let go.
      GameScreen.instance.keyPressed(55);
      GameScreen.instance.keyPressed(23);
      GameScreen.instance.keyReleased(23);
      assertTrue(Main.isInputActive(7, false));
      GameScreen.instance.keyReleased(55);
      GameScreen.instance.keyPressed(23);
      assertFalse(Main.isInputActive(7, false));
      GameScreen.instance.keyReleased(23);
      // Resting near the treble 20 the aim snaps onto it.
      aim(150, -2850);
      assertEquals(0, GameScene.aimX);
      assertEquals(-GameScene.snapRadii[1], GameScene.aimY);
      Midlet.key(Midlet.FIRE);
      Midlet.state(3);
      Midlet.until("the power circle to pulse", 3000, () -> GameScene.dartDistance > GameScene.maxDistance);
      release(true);
      // The dart lands on the aim, scores the treble 20 there and shows it floating.
      assertEquals(GameScene.aimX, GameScene.targetX);
      assertEquals(GameScene.aimY, GameScene.targetY);
      assertEquals(60 | 0x200, GameScene.lastRoll | GameScene.lastFlags);
      assertEquals("60", GameScene.scoreText);
      assertEquals(501 - 60, GameScene.scoreTable[2][0]);
      assertEquals(1, GameScene.dartsThrown);
   }

   @Test
   public void rules501and301() {
      match(1, false);
      assertEquals(301, GameScene.scoreTable[2][0]);
      // Three treble 20s: the score goes down each dart, and the 180 spins until a key.
      for (int left : new int[]{241, 181, 121}) {
         throwAt(0, -2900, true);
         assertEquals(left, GameScene.scoreTable[2][0]);
      }
      Midlet.state(11);
      Midlet.key(Midlet.FIRE);
      turnOf(1);
      // Player 2 from 70: 10 left, then below 0 is a bust back to 70, and the turn passes.
      hold(() -> GameScene.scoreTable[2][1] = GameScene.baseScore = 70);
      throwAt(0, -2900, true);
      assertEquals(10, GameScene.scoreTable[2][1]);
      throwAt(0, -2900, true);
      assertEquals(70, GameScene.scoreTable[2][1]);
      turnOf(0);
      // Player 1 checks out 40 on the double 20: the leg is his, and the next leg starts.
      hold(() -> GameScene.scoreTable[2][0] = GameScene.baseScore = 40);
      throwAt(0, -4700, true);
      Midlet.state(13);
      assertEquals(0, GameScene.winnerIndex);
      assertEquals(1, GameScene.legWins[0]);
      Midlet.key(Midlet.FIRE);
      turnOf(1);
      assertEquals(301, GameScene.scoreTable[2][0]);
      assertEquals(301, GameScene.scoreTable[2][1]);
      // The leg that reaches the legs chosen wins the match; two players then return to the menu.
      hold(() -> {
         GameScene.scoreTable[2][1] = GameScene.baseScore = 40;
         GameScene.legWins[1] = GameScene.legsToWin - 1;
      });
      throwAt(0, -4700, true);
      Midlet.state(13);
      assertEquals(1, GameScene.winnerIndex);
      assertEquals(GameScene.legsToWin, GameScene.legWins[1]);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(10);
   }

   @Test
   public void computerOpponent() throws Exception {
      match(0, true);
      // One dart for player 1, then the computer, who needs 169.
      hold(() -> {
         GameScene.dartsLeft = 1;
         GameScene.scoreTable[2][1] = 169;
      });
      Midlet.key(Midlet.FIRE);
      Midlet.state(3);
      Midlet.key(Midlet.FIRE);
      turnOf(1);
      long start = System.currentTimeMillis();
      Midlet.state(4);
      assertTrue("waits about a second", System.currentTimeMillis() - start >= 900);
      // 60 would leave 109, which two darts cannot finish, so it aims at the treble 19.
      Method score = GameScene.class.getDeclaredMethod("computeScore", int.class, int.class);
      score.setAccessible(true);
      assertEquals(57 | 0x200, score.invoke(null, GameScene.aimX, GameScene.aimY));
      int[] level = GameScene.levelTable[12 + MenuScreen.levelIndex];
      assertTrue("scatter of its level", GameScene.dartDistance >= level[1] && GameScene.dartDistance < level[2]);
      long dx = GameScene.targetX - GameScene.aimX, dy = GameScene.targetY - GameScene.aimY;
      assertTrue("lands within it", dx * dx + dy * dy <= (long) GameScene.dartDistance * GameScene.dartDistance);
      Midlet.state(5);
      assertEquals(169 - GameScene.lastRoll, GameScene.scoreTable[2][1]);
      Midlet.until("its second dart", 5000, () -> GameScene.throwCounts[1] == 2);
   }

   @Test
   public void pauseMenu() {
      match(0, false);
      Midlet.key(Midlet.BACK);
      Midlet.state(15);
      Midlet.key(Midlet.FIRE);
      Midlet.state(2);
      Midlet.key(Midlet.BACK);
      Midlet.state(15);
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.state(18);
      Midlet.key(Midlet.FIRE);
      Midlet.state(15);
      // Music row: a volume turns music on at that level, the first option turns it off.
      Midlet.keys(Midlet.DOWN, Midlet.RIGHT);
      assertTrue(MusicPlayer.enabled);
      assertEquals(1, MusicPlayer.volumeIndex);
      Midlet.key(Midlet.LEFT);
      assertFalse(MusicPlayer.enabled);
      // Vibration row.
      Midlet.keys(Midlet.DOWN, Midlet.LEFT);
      assertFalse(GameScreen.vibrationEnabled);
      Midlet.key(Midlet.RIGHT);
      assertTrue(GameScreen.vibrationEnabled);
      // Quit asks first: no returns to the menu, yes to the main menu.
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.state(16);
      Midlet.key(Midlet.FIRE);
      Midlet.state(15);
      Midlet.key(Midlet.FIRE);
      Midlet.state(16);
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.screen(10);
   }

   @BeforeClass
   public static void launch() {
      Midlet.toWheel(0, false);
   }

   /** Leaves a match for the main menu the way the game does, and turns the wheel to the position. */
   static void wheel(int position) {
      if (Main.currentCommand != 1) {
         Main.StartMode(1, 0, false, false, 0);
      }
      Midlet.screen(10);
      while (WheelMenu.cursorIndex != position) {
         Midlet.key(Midlet.LEFT);
      }
      Midlet.pause(300);
   }

   /**
    * Starts a quick game of mode row 0 (501) or 1 (301) from the wheel, against the computer or
    * for two players, and skips the bull-off: player 1 starts.
    */
   static void match(int mode, boolean computer) {
      wheel(1);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(23);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(7);
      if (mode == 1) {
         Midlet.key(Midlet.DOWN);
      }
      Midlet.key(Midlet.FIRE);
      Midlet.screen(1);
      if (!computer) {
         Midlet.key(Midlet.DOWN);
      }
      Midlet.key(Midlet.FIRE);
      Midlet.screen(19);
      Midlet.key(Midlet.FIRE);
      if (computer) {
         Midlet.screen(18);
         Midlet.key(Midlet.FIRE);
      }
      Midlet.state(28);
      Midlet.key(Midlet.FIRE);
      Midlet.state(18);
      Midlet.key(Midlet.FIRE);
      Midlet.until("the rules page", 3000, () -> GameScene.rulesShown);
      Midlet.key(Midlet.FIRE);
      Midlet.until("the bull-off", 15000, () -> GameScene.currentState == 2 && GameScene.isBullOff);
      hold(() -> GameScene.isBullOff = false);
   }

   /** Waits for the given player's turn to begin aiming. */
   static void turnOf(int player) {
      Midlet.until("the turn of player " + (player + 1), 15000,
            () -> GameScene.currentState == 2 && GameScene.currentPlayer == player && GameScene.dartsLeft == 3);
   }

   /** Holds the game loop while fields are set, so no frame sees them half done. */
   static void hold(Runnable change) {
      Main.ms_bRequestPause = true;
      Midlet.until("the loop to pause", 3000, () -> Main.ms_bPausado);
      change.run();
      Main.requestUnpause();
      Midlet.until("the loop to go on", 3000, () -> !Main.ms_bPausado);
   }

   /** Puts the resting aim near (x, y) and waits for it to snap onto the bull, treble or double. */
   static void aim(int x, int y) {
      hold(() -> {
         GameScene.aimX = x;
         GameScene.aimY = y;
         GameScene.velocityX = GameScene.velocityY = 0;
         GameScene.isMarkAnimating = false;
         GameScene.isMarkHit = false;
      });
      Midlet.until("the aim to snap", 3000, () -> GameScene.isMarkHit && GameScene.aimX == GameScene.targetMarkX
            && GameScene.aimY == GameScene.targetMarkY);
   }

   /**
    * In the power circle: holds it still at the start radius (a perfect throw) or at a radius of
    * two (an ordinary throw, off the aim by at most one unit), presses FIRE and waits for the
    * landing.
    */
   static void release(boolean perfect) {
      hold(() -> {
         GameScene.circleAccel = GameScene.circleSpeed = GameScene.turnStartSpeed = 0;
         GameScene.hitCount = GameScene.spreadGrowth = 0;
         if (!perfect) {
            GameScene.maxDistance = 0;
         }
         GameScene.dartDistance = perfect ? GameScene.maxDistance : 2;
      });
      Midlet.key(Midlet.FIRE);
      Midlet.state(5);
   }

   static void throwAt(int x, int y, boolean perfect) {
      aim(x, y);
      Midlet.key(Midlet.FIRE);
      Midlet.state(3);
      release(perfect);
   }
}
