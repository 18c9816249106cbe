import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 24 (music and sounds) and 25 (vibration), launched with sound on. The stand-in
 * DeviceControl writes "vibra 50 150" to standard output for each buzz, which the tests capture.
 * Uses MatchTest's helpers to start matches and place darts.
 */
public class SoundVibrationTest {
   private static final String BUZZ = "vibra 50 150";
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private PrintStream console;

   @BeforeClass
   public static void launch() {
      Midlet.toWheel(0, true);
   }

   @Before
   public void capture() {
      console = System.out;
      System.setOut(new PrintStream(out, true));
   }

   @After
   public void restore() {
      System.setOut(console);
   }

   @Test
   public void musicAndSounds() {
      // Menu music on the wheel; a new career: the briefing, then the venue intro with its music.
      MatchTest.wheel(0);
      playing(0);
      // A player closed without an event (the host posts none) still gives way to the next track.
      MusicPlayer.currentPlayer.close();
      Midlet.key(Midlet.FIRE);
      Midlet.screen(0);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(21);
      Midlet.key(Midlet.FIRE);
      Midlet.state(14);
      Midlet.key(Midlet.FIRE);
      Midlet.state(8);
      playing(1);
      fireUntil(9);
      fireUntil(18);
      Midlet.key(Midlet.FIRE);
      Midlet.until("the rules page", 3000, () -> GameScene.rulesShown);
      Midlet.key(Midlet.FIRE);
      Midlet.until("the bull-off", 15000, () -> GameScene.currentState == 2 && GameScene.isBullOff);
      MatchTest.hold(() -> GameScene.isBullOff = false);
      // An ordinary throw sounds track 3, a perfect one track 2.
      Midlet.key(Midlet.FIRE);
      Midlet.state(3);
      Midlet.key(Midlet.FIRE);
      Midlet.state(5);
      played(3);
      MatchTest.throwAt(0, -2900, true);
      played(2);
      // Checking out 40 ends the leg, and the leg music plays. It gives way to a sound effect
      // still playing, so the loop is held until the throw sound ends.
      MatchTest.hold(() -> GameScene.scoreTable[2][0] = GameScene.baseScore = 40);
      MatchTest.throwAt(0, -4700, false);
      MatchTest.hold(() -> Midlet.until("the throw sound to end", 3000, () -> MusicPlayer.state == 1));
      Midlet.state(13);
      playing(4);
      // The next leg, opened by player 1 to keep the computer out: the pause menu's music row sets
      // the playing track's volume (seen through a stand-in for the host's control, which keeps
      // no level), and its first option stops it.
      MatchTest.hold(() -> GameScene.startingPlayer = 1);
      Midlet.key(Midlet.FIRE);
      MatchTest.turnOf(0);
      Midlet.key(Midlet.BACK);
      Midlet.state(15);
      Midlet.keys(Midlet.DOWN, Midlet.DOWN);
      int[] level = Midlet.recordVolume();
      int volume = MusicPlayer.volumeIndex;
      Midlet.key(volume > 1 ? Midlet.LEFT : Midlet.RIGHT);
      assertTrue("a new volume", MusicPlayer.volumeIndex != volume && MusicPlayer.enabled);
      assertEquals(MusicPlayer.volumeLevels[MusicPlayer.volumeIndex], level[0]);
      playing(4);
      while (MusicPlayer.enabled) {
         Midlet.key(Midlet.LEFT);
      }
      Midlet.until("the music to stop", 3000, () -> MusicPlayer.currentPlayer == null
            || MusicPlayer.currentPlayer.getState() != Player.STARTED);
   }

   @Test
   public void vibration() {
      // Settings: vibration off is silent, turning it on buzzes once.
      MatchTest.wheel(2);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(3);
      while (WheelMenu.cursorIndex != MenuScreen.vibraItem) {
         Midlet.key(Midlet.DOWN);
      }
      Midlet.key(Midlet.LEFT);
      assertFalse(GameScreen.vibrationEnabled);
      Midlet.key(Midlet.RIGHT);
      assertTrue(GameScreen.vibrationEnabled);
      assertEquals(BUZZ + System.lineSeparator(), out.toString());
      Midlet.key(Midlet.BACK);
      // A perfect throw buzzes; ordinary ones do not; a 180 does.
      MatchTest.match(0, false);
      out.reset();
      MatchTest.throwAt(0, -2900, true);
      assertTrue(out.toString().contains(BUZZ));
      out.reset();
      MatchTest.throwAt(0, -2900, false);
      assertEquals("", out.toString());
      MatchTest.throwAt(0, -2900, false);
      Midlet.state(11);
      Midlet.until("a buzz", 3000, () -> out.toString().contains(BUZZ));
   }

   /** Waits for the track to be the one playing. */
   static void playing(int track) {
      Midlet.until("track " + track + " to play", 5000, () -> MusicPlayer.trackIndex == track && MusicPlayer.state == 4);
   }

   /**
    * Waits for a short sound to have started: the game itself waits at the throw until it plays,
    * and it may already have ended.
    */
   static void played(int track) {
      Midlet.until("track " + track + " to have played", 5000, () -> MusicPlayer.trackIndex == track
            && !MusicPlayer.requestPending && MusicPlayer.state != 2 && MusicPlayer.state != 3);
   }

   /** Presses FIRE until the game reaches the state (screens open to FIRE only once settled). */
   static void fireUntil(int state) {
      long end = System.currentTimeMillis() + 15000;
      while (GameScene.currentState != state && System.currentTimeMillis() < end) {
         Midlet.key(Midlet.FIRE);
      }
      Midlet.state(state);
   }
}
