import java.util.function.BooleanSupplier;

import javax.microedition.media.control.VolumeControl;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet (Main) in MicroEmulator's headless host inside this JVM and
 * feeds key codes to the canvas the way the host does. Surefire gives every test class its own
 * JVM, so each class starts from a first launch with an empty record store.
 */
public final class Midlet {
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;

   private static boolean started;

   /** Launches the MIDlet once per JVM and waits for the splash screens to begin. */
   public static synchronized void start() {
      if (!started) {
         started = true;
         // A home of its own, so the emulator's settings and stores from other runs stay out.
         try {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("darts").toString());
         } catch (java.io.IOException e) {
            throw new AssertionError(e);
         }
         Headless.main(new String[]{"--propertiesjad", System.getProperty("midlet.jad", "src/main/jad/Darts.jad"),
               "--appclassloader", "system", "Main"});
      }
      until("the canvas", 20000, () -> GameScreen.instance != null && Main.currentCommand == 1);
   }

   /**
    * First launch: picks the language row and answers the sound question (row 0 = sound on, row 1 =
    * off), then waits for the menu wheel.
    */
   public static void toWheel(int language, boolean sound) {
      start();
      screen(11);
      for (int i = 0; i < language; i++) {
         key(DOWN);
      }
      key(FIRE);
      screen(16);
      if (!sound) {
         key(DOWN);
      }
      key(FIRE);
      screen(10);
   }

   /** Waits until the condition holds, failing with a description of where the game stands. */
   public static void until(String what, long millis, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + millis;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (screen " + MenuScreen.currentScreen
                  + ", state " + GameScene.currentState + ", command " + Main.currentCommand + ")");
         }
         pause(20);
      }
   }

   public static void screen(int screen) {
      until("menu screen " + screen, 15000, () -> Main.currentCommand == 1 && MenuScreen.currentScreen == screen
            && MenuScreen.nextScreen == screen);
   }

   public static void state(int state) {
      // updateDepth is raised while enterState still sets the state up.
      until("game state " + state, 15000, () -> Main.currentCommand == 2 && GameScene.currentState == state
            && GameScene.updateDepth == 0);
   }

   /** Presses and releases one key, holding it for a few frames. */
   public static void key(int code) {
      GameScreen.instance.keyPressed(code);
      pause(120);
      GameScreen.instance.keyReleased(code);
      pause(120);
   }

   public static void keys(int... codes) {
      for (int code : codes) {
         key(code);
      }
   }

   /**
    * Puts a volume control that records the level set on it in place of the live player's: the
    * host's control keeps no level. Returns the one-element record, -1 until a level is set.
    */
   public static int[] recordVolume() {
      int[] level = {-1};
      MusicPlayer.volumeControl = new VolumeControl() {
         public int setLevel(int value) {
            return level[0] = value;
         }

         public int getLevel() {
            return level[0];
         }

         public void setMute(boolean mute) {
         }

         public boolean isMuted() {
            return false;
         }
      };
      return level;
   }

   public static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
