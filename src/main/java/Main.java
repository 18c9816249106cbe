/*
 * Runs the MIDlet and its fixed-rate main loop: the constructor builds the GameScreen canvas, the
 * first startApp shows it, queues the menu mode and starts a thread whose run loop updates the
 * current mode and repaints each pass. Modes are requested through StartMode from any thread and
 * only begin on the loop thread, in InitModoSincrono, under syncLock. Settings are kept as one
 * big-endian record in the record store "PT2", built in the shared recordBuffer. isInputActive
 * turns the numbered actions that menus use into GameScreen key queries.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Main extends MIDlet implements Runnable {
   /**
    * Counts only passes that were not paused; WheelMenu uses its low bits to blink the focused
    * entry.
    */
   public static int ms_iFrame = 0;
   public static int ms_iFrameTicks = 0;
   public static int ms_iFrameRemainder = 0;
   public static long now = 0L;
   public static long lastTickTime = 0L;
   public static long ms_lStartTime = 0L;
   public static int fps = 30;
   /**
    * Whole milliseconds per tick: 1000 / 30 truncates to 33, so the loop runs slightly above 30
    * ticks a second.
    */
   public static int ms_iMillisPerTick = 1000 / fps;
   /**
    * A gap longer than this many milliseconds counts as a stall, but only while
    * ms_iAutopauseAvailable is set.
    */
   public static final int MAX_FRAMETIME = 1500;
   public static long ms_lTickTime = 0L;
   public static int ms_iSecondFPS;
   public static int ms_iFPS;
   public static int ms_iSeconds;
   public static Display display;
   public static boolean ms_iAutopauseAvailable = false;
   public static boolean ms_bPausado;
   public static boolean ms_bRequestPause;
   public static boolean ms_bRequestUnpause;
   public static boolean ms_bMidletStarted;
   public static boolean ms_bUnpauseFirstFrame;
   public static boolean stopRequested = false;
   public static boolean pendingFlag = false;
   public static String[] resourcePaths = new String[]{"/lng"};
   /**
    * Lengths of the labels (67), messages (34) and hints (239) arrays, by index 0, 1 and 2.
    */
   public static final int[] arraySizes = new int[]{67, 34, 239};
   public static String[] messages = new String[arraySizes[1]];
   public static String[] labels = new String[arraySizes[0]];
   public static String[] hints = new String[arraySizes[2]];
   public static Main ms_Main;
   /**
    * Mode numbers queued by StartMode and not yet started; queueSize counts the filled slots and
    * InitModoSincrono empties them.
    */
   public static int[] commandQueue = new int[4];
   public static int currentCommand;
   public static byte queueSize = 0;
   public static boolean syncDone;
   public static Object syncLock = new Object();
   /**
    * Filled by saveSettings and written by saveRecord, which stores its first length bytes; the
    * longest settings record is exactly 20 bytes.
    */
   public static byte[] recordBuffer = new byte[20];
   private static RecordStore recordStore = null;

   public Main() {
      System.gc();
      ms_Main = this;
      ms_bPausado = false;
      ms_bRequestPause = false;
      ms_iFrame = 0;
      ms_bMidletStarted = false;
      System.gc();
      new GameScreen();
   }

   public void startApp() {
      System.gc();
      ms_bUnpauseFirstFrame = true;
      // startApp runs on first launch and again after each resume; only the first call sets up the
      // display and loop thread, later calls just ask the loop to unpause.
      if (!ms_bMidletStarted) {
         ms_bMidletStarted = true;
         display = Display.getDisplay(this);
         display.setCurrent(GameScreen.instance);
         System.gc();
         // Queues the menu mode before the loop thread exists, so the first loop pass runs
         // MenuScreen.start.
         StartMode(1, 0, false, false, 0);
         (new Thread(this)).start();
      } else {
         requestUnpause();
      }

   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   /**
    * Music is stopped before the platform is told the MIDlet is gone, and any exception is
    * swallowed so exit never throws.
    */
   public final void exit() {
      try {
         GameScreen.stopMusic();
         this.destroyApp(true);
         this.notifyDestroyed();
         ms_Main = null;
      } catch (Exception e) {
      }

   }

   public static void setFps(int newFps) {
      fps = newFps;
      ms_iMillisPerTick = 1000 / fps;
   }

   /**
    * Runs the start routine of every queued mode in queue order, so currentCommand ends as the
    * last queued mode and the loop updates that mode from then on. It is a no-op when nothing is
    * queued, so calling it every pass is cheap.
    */
   public static void InitModoSincrono() {
      synchronized(syncLock) {
         if (queueSize > 0) {
            for(int i = 0; i < queueSize; ++i) {
               currentCommand = commandQueue[i];
               switch(currentCommand) {
               case 1:
                  MenuScreen.start();
                  break;
               case 2:
                  GameScene.startGame();
               }
            }

            queueSize = 0;
            syncDone = true;
         }
      }
   }

   /**
    * Only queues the mode; the start routine runs later on the loop thread. The four parameters
    * overwrite GameScene's pending fields at once, so if two modes are queued before a drain, both
    * starts see the later call's values.
    */
   public static void StartMode(int mode, int value, boolean flag, boolean secondFlag, int extra) {
      synchronized(syncLock) {
         syncDone = false;
         commandQueue[queueSize] = mode;
         ++queueSize;
         GameScene.pendingLevel = value;
         GameScene.forceVsComputer = flag;
         GameScene.useSavedName = secondFlag;
         GameScene.pendingOpponent = extra;
      }
   }

   public void run() {
      ms_iFrameTicks = 1;
      lastTickTime = System.currentTimeMillis();

      try {
         while(!stopRequested) {
            // Pause and unpause requests from other threads take effect only here, between frames,
            // never halfway through an update.
            if (ms_bRequestPause) {
               ms_bPausado = true;
               ms_bRequestPause = false;
            }

            if (ms_bRequestUnpause) {
               ms_bPausado = false;
               ms_bRequestUnpause = false;
            }

            InitModoSincrono();
            if (!ms_bPausado) {
               if (currentCommand > 0) {
                  try {
                     // An exception from one update is dropped so the loop keeps running; the
                     // repaint still follows.
                     switch(currentCommand) {
                     case 1:
                        MenuScreen.update();
                        break;
                     case 2:
                        GameScene.update();
                     }
                  } catch (Exception e) {
                  }
               }

               ++ms_iFrame;
               // serviceRepaints blocks until paint has finished, so drawing time falls inside the
               // measured frame.
               GameScreen.instance.repaint();
               GameScreen.instance.serviceRepaints();
            }

            // After a stall the clock restarts one tick back, so the count below comes to 1.
            now = System.currentTimeMillis();
            if (now - lastTickTime > MAX_FRAMETIME && ms_iAutopauseAvailable) {
               lastTickTime = now - ms_iMillisPerTick;
            }

            // Whole ticks elapsed since lastTickTime; at 33 ms a tick, 70 ms elapsed gives 2.
            ms_iFrameTicks = (int)((now - lastTickTime) / ms_iMillisPerTick);
            // Less than one tick has passed, so the thread spins, yielding, until a full tick is
            // reached and counts exactly one.
            if (ms_iFrameTicks <= 0) {
               // busy-wait until a full tick has elapsed
               for(ms_iFrameTicks = 1; (ms_lTickTime = System.currentTimeMillis() - lastTickTime) < ms_iMillisPerTick; Thread.yield()) {
               }
            }

            try {
               Thread.sleep(5L);
            } catch (InterruptedException e) {
            }

            // Advancing by whole ticks keeps the leftover: 70 ms at 2 ticks moves lastTickTime on
            // by 66, and the other 4 ms count toward the next tick.
            lastTickTime += ms_iFrameTicks * ms_iMillisPerTick;
         }
      } catch (Exception e) {
      }

      // Reached when stopRequested is set or an exception escapes the loop.
      ms_Main = null;
   }

   /**
    * Makes the next tick count start from now, so time spent away from the loop is not counted.
    */
   public static void resetTimer() {
      lastTickTime = System.currentTimeMillis();
   }

   public static void requestUnpause() {
      ms_bRequestUnpause = true;
   }

   /**
    * Reads four bytes, most significant first: bytes 0, 0, 1, 2 give 258.
    */
   public static int readInt(byte[] data, int offset) {
      int value = 0;
      value += (data[offset++] & 255) << 24;
      value += (data[offset++] & 255) << 16;
      value += (data[offset++] & 255) << 8;
      value += data[offset++] & 255;
      return value;
   }

   /**
    * Writes value big-endian at offset; the return value of 4 is the number of bytes written,
    * which saveSettings uses as the next write position.
    */
   public static int writeInt(int value, byte[] data, int offset) {
      data[offset++] = (byte)((value >> 24) & 255);
      data[offset++] = (byte)((value >> 16) & 255);
      data[offset++] = (byte)((value >> 8) & 255);
      data[offset] = (byte)(value & 255);
      return 4;
   }

   /**
    * Opening with create set to true means a missing store is first created and then deleted. A
    * RecordStoreException still returns true; only other exceptions return false, and saveRecord
    * stops on false.
    */
   public static boolean deleteRecord(String name) {
      recordStore = null;

      try {
         recordStore = RecordStore.openRecordStore(name, true);
         if (recordStore != null) {
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(name);
            recordStore = null;
         }

         return true;
      } catch (RecordStoreException e) {
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Returns the last record in the store, or null when the store is missing or empty. An empty
    * store or a failed read deletes the store.
    */
   public static byte[] loadRecord(String name) {
      byte[] data = null;
      recordStore = null;

      try {
         recordStore = RecordStore.openRecordStore(name, false);
         int numRecords = recordStore.getNumRecords();
         if (numRecords == 0) {
            recordStore.closeRecordStore();
            deleteRecord(name);
            return null;
         }

         for(int i = 0; i < numRecords; ++i) {
            data = recordStore.getRecord(i + 1);
         }

         recordStore.closeRecordStore();
      } catch (Exception e) {
         deleteRecord(name);
      }

      return data;
   }

   /**
    * Deleting first leaves the store holding at most this one record. If length exceeds the space
    * left, the new store stays empty.
    */
   public static void saveRecord(String name, int length) {
      if (deleteRecord(name)) {
         recordStore = null;

         try {
            recordStore = RecordStore.openRecordStore(name, true);
            if (length > recordStore.getSizeAvailable()) {
               recordStore.closeRecordStore();
               return;
            }

            recordStore.addRecord(recordBuffer, 0, length);
            recordStore.closeRecordStore();
         } catch (Exception e) {
            deleteRecord(name);
         }

      }
   }

   // Record layout: 4-byte score, two progress bytes, option bits, name flag,
   // then (if named) a name index and a 10-char name, then a final flag byte.
   public static void loadSettings() {
      // Offsets: score 0 to 3, modes 4, extras 5, levels 6, name flag 7; with a name, index 8,
      // name 9 to 18 and the final flag at 19, otherwise the final flag sits at 8.
      int pos = 0;
      byte[] data = loadRecord("PT2");
      if (data != null) {
         GameScene.totalScore = readInt(data, 0);
         pos += 4;
         ++pos;
         MenuScreen.unlockedModes = data[4];
         ++pos;
         MenuScreen.unlockedExtras = data[5];
         ++pos;
         MenuScreen.unlockedLevels = data[6];
         // The stored byte drops the two lowest level bits, which are always set again here:
         // stored 5 becomes 5 << 2 | 3 = 23, unlocking levels 0, 1, 2 and 4.
         MenuScreen.unlockedLevels = MenuScreen.unlockedLevels << 2 | 3;

         for(int bit = 0; bit < MenuScreen.levelUnlocked.length; ++bit) {
            MenuScreen.levelUnlocked[bit] = (MenuScreen.unlockedLevels & 1 << bit) != 0;
         }

         ++pos;
         MenuScreen.hasScore = data[7] != 0;
         if (MenuScreen.hasScore) {
            ++pos;
            MenuScreen.scoreMode = data[8];
            char[] chars = new char[10];

            for(int k = 0; k < 10; ++k) {
               chars[k] = (char)data[pos++];
            }

            // trim drops the space padding that saveSettings adds to names shorter than 10.
            MenuScreen.scoreValue = (new String(chars)).trim();
         }

         MenuScreen.reservedValue = 0;

         // reservedValue adds up the bit lengths of both progress bytes and the option bits.
         // Example: 3, 1 and 7 give 2+1+3, minus 4 is 2.
         for(int bits = MenuScreen.unlockedExtras; bits > 0; bits >>= 1) {
            ++MenuScreen.reservedValue;
         }

         for(int bits = MenuScreen.unlockedModes; bits > 0; bits >>= 1) {
            ++MenuScreen.reservedValue;
         }

         for(int bits = MenuScreen.unlockedLevels; bits > 0; bits >>= 1) {
            ++MenuScreen.reservedValue;
         }

         MenuScreen.reservedValue -= 4;
         MenuScreen.scorePending = data[pos] != 0;
      }
   }

   public static void saveSettings() {
      int pos = writeInt(GameScene.totalScore, recordBuffer, 0);
      recordBuffer[pos++] = (byte)MenuScreen.unlockedModes;
      recordBuffer[pos++] = (byte)MenuScreen.unlockedExtras;
      recordBuffer[pos++] = (byte)(MenuScreen.unlockedLevels >> 2);
      recordBuffer[pos++] = (byte)(MenuScreen.hasScore ? 1 : 0);
      if (MenuScreen.hasScore) {
         recordBuffer[pos++] = (byte)MenuScreen.scoreMode;
         // The saved name is always the first player name, padded with spaces to 10; each char
         // keeps only its low 8 bits.
         MenuScreen.scoreValue = GameScene.playerNames[0];
         char[] chars = MenuScreen.scoreValue.toCharArray();

         for(int k = 0; k < chars.length; ++k) {
            recordBuffer[pos++] = (byte)chars[k];
         }

         for(int k = chars.length; k < 10; ++k) {
            recordBuffer[pos++] = 32;
         }
      }

      // The record length comes to 20 bytes with a name or 9 without.
      recordBuffer[pos++] = (byte)(MenuScreen.scorePending ? 1 : 0);
      saveRecord("PT2", pos);
   }

   /**
    * Action numbers: 0 to 3 are the game actions 1, 6, 2 and 5 (Canvas UP, DOWN, LEFT and RIGHT),
    * 6 is FIRE, 5 is soft key 1, and 7 to 10 are the digit keys 7, 9, 1 and 3.
    */
   public static boolean isInputActive(int action, boolean justPressed) {
      boolean active = false;
      switch(action) {
      case 0:
         active = GameScreen.isGameActionPressed(1, justPressed);
         break;
      case 1:
         active = GameScreen.isGameActionPressed(6, justPressed);
         break;
      case 2:
         active = GameScreen.isGameActionPressed(2, justPressed);
         break;
      case 3:
         active = GameScreen.isGameActionPressed(5, justPressed);
         break;
      case 4:
         // Short-circuit: when soft key 0 is reported, FIRE is not queried in that call.
         return GameScreen.consumeSoftKey(0) || GameScreen.isGameActionPressed(8, justPressed);
      case 5:
         active = GameScreen.consumeSoftKey(1);
         break;
      case 6:
         active = GameScreen.isGameActionPressed(8, justPressed);
         break;
      case 7:
         active = GameScreen.isKeyPressed(55, justPressed);
         break;
      case 8:
         active = GameScreen.isKeyPressed(57, justPressed);
         break;
      case 9:
         active = GameScreen.isKeyPressed(49, justPressed);
         break;
      case 10:
         active = GameScreen.isKeyPressed(51, justPressed);
      }

      return active;
   }
}
