import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Job 12 (continue career). This JVM plays a new career through its first win (as CareerTest does)
 * with a file record store under a temporary user.home; a second JVM then starts the MIDlet on the
 * same store (main below) and reports what the main menu's continue row and the match it starts
 * hold.
 */
public class ContinueCareerTest {
   /** Launches the MIDlet with a file record store and goes through the first-launch questions to the wheel. */
   static void launch() {
      Headless.main(new String[]{"--propertiesjad", System.getProperty("midlet.jad", "src/main/jad/Darts.jad"),
            "--appclassloader", "system", "--rms", "file", "Main"});
      Midlet.until("the canvas", 20000, () -> GameScreen.instance != null && Main.currentCommand == 1);
      Midlet.screen(11);
      Midlet.key(Midlet.FIRE);
      Midlet.screen(16);
      Midlet.keys(Midlet.DOWN, Midlet.FIRE);
      Midlet.screen(10);
   }

   /** The restarted MIDlet: prints the continue row and the started match on one line. */
   public static void main(String[] args) {
      try {
         launch();
         Midlet.key(Midlet.FIRE);
         Midlet.screen(0);
         String row = WheelMenu.slotCount + "|" + WheelMenu.cursorIndex + "|" + MenuScreen.quotedScore + "|"
               + MenuScreen.scoreLabel + "|" + GameScene.totalScore + "|" + MenuScreen.unlockedModes + "|"
               + MenuScreen.unlockedLevels + "|" + MenuScreen.reservedValue;
         Midlet.key(Midlet.FIRE);
         Midlet.state(14);
         System.out.println("CONTINUE|" + row + "|" + GameScene.selectedLevel + "|" + GameScene.playerNames[0]);
         System.exit(0);
      } catch (Throwable e) {
         e.printStackTrace();
         System.exit(1);
      }
   }

   @Test
   public void job12ContinueCareer() throws Exception {
      File home = Files.createTempDirectory("darts-home").toFile();
      System.setProperty("user.home", home.getPath());
      launch();
      // New career, first win, saved at the level 1 briefing.
      CareerTest career = new CareerTest();
      career.job07NewCareer();
      career.job11CareerProgress();
      // Menu rows, the preselected row, the saved name and venue (as the briefing shows it), points,
      // unlock masks and progress count, then the level and name the continue row starts.
      String expected = "CONTINUE|2|1|'" + CareerTest.NAME + "'|" + GameScene.statusLines[1] + " "
            + GameScene.statusLines[2] + "|" + GameScene.totalScore + "|" + MenuScreen.unlockedModes + "|"
            + MenuScreen.unlockedLevels + "|" + MenuScreen.reservedValue + "|1|" + CareerTest.NAME;

      File out = new File(home, "child.txt");
      Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djava.awt.headless=true",
            "-Dmidlet.jad=" + System.getProperty("midlet.jad", "src/main/jad/Darts.jad"), "ContinueCareerTest")
            .redirectErrorStream(true).redirectOutput(out).start();
      if (!child.waitFor(60, TimeUnit.SECONDS)) {
         child.destroyForcibly();
      }
      String report = new String(Files.readAllBytes(out.toPath()));
      String line = Arrays.stream(report.split("\n")).filter(l -> l.startsWith("CONTINUE|")).findFirst().orElse(report);
      Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      assertEquals(expected, line);
   }
}
