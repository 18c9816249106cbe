/*
 * Steers the game by key presses through the Midlet helper and checks what it shows against the
 * language source files, which source() reads, waiting on the static fields of MenuScreen,
 * WheelMenu, MusicPlayer and GameScreen between steps. Every test shares one MIDlet and its static
 * state, so job03 finishes in English for the tests after it, and job06CreditsSequenceRules relies
 * on cheatUsed still being true from job06Credits, which name order runs first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 2 (menu wheel), 3 (language), 4 (settings), 5 (help), 6 (credits and the unlock-all
 * sequence) and 23 (exit), on one launch with sound on, each test starting and ending on the
 * wheel; exit runs last because it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
   private static final int UP = Midlet.UP, DOWN = Midlet.DOWN, LEFT = Midlet.LEFT, RIGHT = Midlet.RIGHT,
         FIRE = Midlet.FIRE, BACK = Midlet.BACK;

   /** The text of one key ("h17", "m0", "l48") in src/main/lng/file.txt. */
   static String source(String file, String key) throws IOException {
      for (String line : Files.readAllLines(Paths.get("src/main/lng", file + ".txt"), StandardCharsets.UTF_8)) {
         // The prefix includes the space and opening quote so that key "h1" cannot match a line
         // for "h17".
         if (line.startsWith(key + " \"")) {
            // Skips the key, the space and the opening quote, drops the closing quote and
            // unescapes quotes: for the line m0 "Play" and key m0 this gives substring(4, 10),
            // Play.
            return line.substring(key.length() + 2, line.length() - 1).replace("\\\"", "\"");
         }
      }
      // A missing key fails the test instead of returning null.
      throw new AssertionError("no " + key + " in " + file);
   }

   @BeforeClass
   public static void launch() {
      // Language row 0 with sound on, so the music checks in job04 and job23 have something
      // playing.
      Midlet.toWheel(0, true);
   }

   /** Back to the wheel, should an earlier test have stopped elsewhere. */
   @Before
   public void wheel() {
      // At most three BACK presses, each followed by 600 ms to settle; if the wheel is still not
      // reached, screen(10) fails and reports where the game stands.
      for (int i = 0; i < 3 && MenuScreen.currentScreen != 10; i++) {
         Midlet.key(BACK);
         Midlet.pause(600);
      }
      Midlet.screen(10);
   }

   private static boolean playing() {
      // currentPlayer is null until a track has been started.
      return MusicPlayer.currentPlayer != null && MusicPlayer.currentPlayer.getState() == Player.STARTED;
   }

   /** Turns the wheel to the position and zooms into the screen it opens. */
   private static void open(int position, int screen) {
      Midlet.screen(10);
      // Capped at five LEFT presses: five are enough to bring any start position round to any
      // target on the five-position wheel, and the assertion below reports a wrong position
      // instead of looping forever.
      for (int i = 0; i < 5 && WheelMenu.cursorIndex != position; i++) {
         Midlet.key(LEFT);
      }
      assertEquals(position, WheelMenu.cursorIndex);
      Midlet.key(FIRE);
      Midlet.screen(screen);
   }

   private static void backToWheel() {
      Midlet.key(BACK);
      // BACK passes through screen 13 before the wheel, so both are awaited in that order.
      Midlet.screen(13);
      Midlet.screen(10);
   }

   /** The caption screen 10 draws under the wheel. */
   private static String wheelCaption() {
      // menuData[10] maps a wheel position and its current frame to an index into hints.
      return Main.hints[MenuScreen.menuData[10][WheelMenu.cursorIndex][WheelMenu.frameIndices[WheelMenu.cursorIndex]]];
   }

   @Test
   public void job02MenuWheel() throws Exception {
      // Caption keys and the screens opened by wheel positions 0 to 4; every zoom passes through
      // screen 12 first.
      String[] captions = {"h1", "h2", "h4", "h5", "h7"};
      int[] screens = {0, 23, 3, 4, 5};
      for (int p = 0; p < 5; p++) {
         if (p > 0) {
            Midlet.key(LEFT);
         }
         assertEquals(p, WheelMenu.cursorIndex);
         assertEquals(source("en", captions[p]), wheelCaption());
         Midlet.key(FIRE);
         Midlet.screen(12);
         Midlet.screen(screens[p]);
         backToWheel();
         assertEquals("wheel position after back", p, WheelMenu.cursorIndex);
      }
      // The wheel wraps both ways: LEFT from 4 gives 0, RIGHT from 0 gives 4.
      Midlet.key(LEFT);
      assertEquals(0, WheelMenu.cursorIndex);
      Midlet.key(RIGHT);
      assertEquals(4, WheelMenu.cursorIndex);
   }

   /** Italian from the settings, then English again: each load replaces the strings, version once. */
   @Test
   public void job03Language() throws Exception {
      String[] codes = {"it", "en"};
      // Rows in the language list: Italian is row 4, English row 0.
      int[] rows = {4, 0};
      for (int i = 0; i < 2; i++) {
         open(2, 3);
         // UP from the row the settings screen opens on reaches the language row, lastMenuItem.
         Midlet.key(UP);
         assertEquals(MenuScreen.lastMenuItem, WheelMenu.cursorIndex);
         Midlet.key(FIRE);
         Midlet.screen(11);
         for (int k = 0; k < rows[i]; k++) {
            Midlet.key(DOWN);
         }
         assertEquals(rows[i], WheelMenu.cursorIndex);
         Midlet.key(FIRE);
         Midlet.screen(3);
         assertEquals(source(codes[i], "m0"), Main.messages[0]);
         // Comparing the whole string catches a version appended a second time on reload.
         assertEquals(source(codes[i], "h215") + "1.0.0", Main.hints[215]);
         assertEquals(source(codes[i], "h17"),
               WheelMenu.labelTable[WheelMenu.frames[MenuScreen.lastMenuItem][0]]);
         backToWheel();
         // The wheel caption follows the newly loaded language too.
         assertEquals(source(codes[i], "h4"), wheelCaption());
      }
   }

   @Test
   public void job04Settings() throws Exception {
      // Music must be playing first, so the next assertion shows that turning sound off stops it.
      Midlet.until("the menu music", 5000, () -> MusicPlayer.state == 4 && playing());
      open(2, 3);
      assertEquals(MenuScreen.soundItem, WheelMenu.cursorIndex);
      assertEquals(3, WheelMenu.frameIndices[MenuScreen.soundItem]);

      // Sound row: off stops the music at once; volume 1 previews the menu music; volume 2 is
      // applied to the playing track.
      Midlet.key(RIGHT);
      assertFalse(MusicPlayer.enabled);
      Midlet.until("the music to stop", 1000, () -> !playing());
      Midlet.key(RIGHT);
      assertTrue(MusicPlayer.enabled);
      assertEquals(1, MusicPlayer.volumeIndex);
      Midlet.until("the preview", 5000, () -> MusicPlayer.state == 4 && MusicPlayer.trackIndex == 0 && playing());
      // The host's volume control ignores levels: record what the game sets on the live player.
      int[] level = Midlet.recordVolume();
      Midlet.key(RIGHT);
      assertEquals(2, MusicPlayer.volumeIndex);
      Midlet.until("volume 60 on the playing track", 1000, () -> level[0] == 60);

      // Vibration row: off is silent, on buzzes once.
      Midlet.key(DOWN);
      assertTrue(GameScreen.vibrationAvailable);
      assertEquals(MenuScreen.vibraItem, WheelMenu.cursorIndex);
      assertTrue(GameScreen.vibrationEnabled);
      PrintStream out = System.out;
      ByteArrayOutputStream captured = new ByteArrayOutputStream();
      // The host prints vibration as a line of text on standard output, so that output is captured
      // here; the finally block restores it even when an assertion fails.
      System.setOut(new PrintStream(captured, true));
      try {
         Midlet.key(RIGHT);
         assertFalse(GameScreen.vibrationEnabled);
         Midlet.key(RIGHT);
         Midlet.until("the buzz", 1000, () -> captured.toString().contains("vibra"));
         // Gives a possible second buzz time to print, so the exact-output check below counts one
         // buzz only.
         Midlet.pause(200);
      } finally {
         System.setOut(out);
      }
      assertTrue(GameScreen.vibrationEnabled);
      assertEquals("vibra 50 150", captured.toString().trim());

      // Language row opens the list; back returns to that row.
      Midlet.key(DOWN);
      Midlet.key(FIRE);
      Midlet.screen(11);
      Midlet.key(BACK);
      Midlet.screen(3);
      // Back from the language list returns the cursor to the language row.
      assertEquals(MenuScreen.lastMenuItem, WheelMenu.cursorIndex);
      backToWheel();
   }

   @Test
   public void job05Help() {
      open(3, 4);
      Midlet.key(FIRE);
      Midlet.screen(6);
      // LEFT on the first page leaves it at page 0.
      Midlet.key(LEFT);
      assertEquals(0, MenuScreen.helpPage);
      Midlet.until("only the right arrow", 1000, () -> !MenuScreen.showLeftArrow && MenuScreen.showRightArrow);
      for (int page = 1; page < 8; page++) {
         Midlet.key(RIGHT);
         assertEquals(page, MenuScreen.helpPage);
      }
      // RIGHT on the last of the eight pages (0 to 7) leaves it at 7.
      Midlet.key(RIGHT);
      assertEquals(7, MenuScreen.helpPage);
      Midlet.until("only the left arrow", 1000, () -> MenuScreen.showLeftArrow && !MenuScreen.showRightArrow);
      // FIRE turns the page before the last and leaves from the last.
      Midlet.key(LEFT);
      Midlet.key(FIRE);
      assertEquals(7, MenuScreen.helpPage);
      Midlet.screen(6);
      Midlet.key(FIRE);
      Midlet.screen(4);
      backToWheel();
   }

   @Test
   public void job06Credits() throws Exception {
      open(3, 4);
      Midlet.key(DOWN);
      Midlet.key(FIRE);
      Midlet.screen(8);
      for (int page = 1; page < 7; page++) {
         Midlet.key(RIGHT);
         assertEquals(page, MenuScreen.creditsPage);
      }
      Midlet.key(RIGHT);
      assertEquals(6, MenuScreen.creditsPage);
      Midlet.until("only the left arrow", 1000, () -> MenuScreen.creditsLeftArrow && !MenuScreen.creditsRightArrow);
      int fromLabels = 0;
      // An entry with bit 0x8000 set is a label index: 0x8005 ^ 0x8000 = 5 is compared with key l5
      // of labels.txt. Only pages whose first entry carries the bit are counted.
      for (int[] page : MenuScreen.creditsPages) {
         if ((page[0] & 0x8000) != 0) {
            fromLabels++;
            for (int entry : page) {
               if ((entry & 0x8000) != 0) {
                  assertEquals(source("labels", "l" + (entry ^ 0x8000)), Main.labels[entry ^ 0x8000]);
               }
            }
         }
      }
      assertEquals(2, fromLabels);
      Midlet.key(FIRE);
      Midlet.screen(4);

      // The cursor is still on the credits row, so FIRE reopens the credits.
      Midlet.key(FIRE);
      Midlet.screen(8);
      // Twelve keys: UP, DOWN, LEFT, RIGHT three times.
      for (int i = 0; i < 3; i++) {
         Midlet.keys(UP, DOWN, LEFT, RIGHT);
      }
      assertTrue(MenuScreen.cheatUsed);
      // 2047 is the low eleven bits all set.
      assertEquals(2047, MenuScreen.unlockedModes);
      assertEquals(2047, MenuScreen.unlockedExtras);
      assertEquals(2047, MenuScreen.unlockedLevels);
      for (boolean open : MenuScreen.levelUnlocked) {
         assertTrue(open);
      }
      Midlet.key(BACK);
      Midlet.screen(4);
      backToWheel();
   }

   /** The sequence works once; a wrong key starts it over. */
   @Test
   public void job06CreditsSequenceRules() {
      // Set below 2047 so that a second unlock would show; cheatUsed is still true from
      // job06Credits, so the sequence is expected to change nothing.
      MenuScreen.unlockedModes = 3;
      open(3, 4);
      Midlet.key(DOWN);
      Midlet.key(FIRE);
      Midlet.screen(8);
      for (int i = 0; i < 3; i++) {
         Midlet.keys(UP, DOWN, LEFT, RIGHT);
      }
      assertEquals(3, MenuScreen.unlockedModes);

      MenuScreen.cheatUsed = false;
      // The twelfth key is LEFT instead of RIGHT, which must reset the progress to 0.
      Midlet.keys(UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, LEFT);
      assertEquals(0, MenuScreen.cheatProgress);
      assertFalse(MenuScreen.cheatUsed);
      assertEquals(3, MenuScreen.unlockedModes);
      Midlet.key(BACK);
      Midlet.screen(4);
      backToWheel();
   }

   @Test
   public void job23Exit() {
      // "No" goes back to the wheel.
      open(4, 5);
      // Exit opens on "No".
      Midlet.key(FIRE);
      Midlet.screen(13);
      Midlet.screen(10);
      assertTrue(Main.ms_Main != null);

      Midlet.until("the menu music", 5000, () -> MusicPlayer.state == 4 && playing());
      // Kept so it can be compared with the host's current MIDlet after ms_Main is cleared.
      Main midlet = Main.ms_Main;
      open(4, 5);
      // DOWN selects "Yes".
      Midlet.key(DOWN);
      Midlet.key(FIRE);
      Midlet.until("the MIDlet to end", 5000, () -> Main.ms_Main == null);
      assertTrue("the host still runs the game", MIDletBridge.getCurrentMIDlet() != midlet);
      // Ending the MIDlet also stops the music that was playing.
      assertFalse(playing());
   }
}
