import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Job 1 (start), launched with sound on: the three splash images, the labels, the loading screen,
 * the language list and the sound question of a first launch, then the wheel with menu music.
 */
public class StartTest {
   @Test
   public void start() throws Exception {
      Midlet.start();
      Midlet.screen(20);
      for (int image : MenuScreen.splashImages) {
         assertNotNull("splash image " + image, ScreenRenderer.images[image]);
      }
      long first = MenuScreen.splashStart;
      Midlet.until("the second splash image", 5000, () -> MenuScreen.splashIndex == 1);
      long second = MenuScreen.splashStart;
      Midlet.until("the third splash image", 5000, () -> MenuScreen.splashIndex == 2);
      assertTrue(second - first >= 2000 && MenuScreen.splashStart - second >= 2000);

      // The loading screen lasts a few frames: watch it without sleeping.
      Set<Integer> progress = new TreeSet<>();
      long end = System.currentTimeMillis() + 10000;
      while (MenuScreen.currentScreen != 11 && System.currentTimeMillis() < end) {
         if (MenuScreen.currentScreen == 22) {
            progress.add(ScreenRenderer.loadProgress);
         }
         Thread.yield();
      }
      assertTrue("bar values seen: " + progress, progress.contains(0) && progress.contains(ScreenRenderer.loadTotal));
      for (int i = 0; i < Main.labels.length; i++) {
         assertEquals("label " + i, MenusTest.source("labels", "l" + i), Main.labels[i]);
      }

      // Language list: five rows from the labels; back is ignored on a first launch.
      Midlet.screen(11);
      assertEquals(5, WheelMenu.slotCount);
      assertTrue(WheelMenu.labelTable == Main.labels);
      Midlet.key(Midlet.BACK);
      Midlet.screen(11);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(16);
      assertEquals(MenusTest.source("en", "h17"), Main.hints[17]);
      assertFalse(MusicPlayer.enabled);

      Midlet.key(Midlet.FIRE);
      Midlet.screen(14);
      Midlet.screen(10);
      assertTrue(MusicPlayer.enabled);
      Midlet.until("the menu music", 5000, () -> MusicPlayer.state == 4 && MusicPlayer.trackIndex == 0);
   }
}
