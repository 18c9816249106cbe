/*
 * Plays the game's music on its own thread so callers never wait on the media API. request stores
 * a track and loop count in static fields and sets requestPending; the run loop polls for that,
 * stops any track that is playing, then loads the track's bytes and starts a Player. The shared
 * state field is moved both by this thread and by the platform's playerUpdate callbacks. init must
 * run before any request or playback, since it creates the listener instance and starts the
 * thread.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer extends Thread implements PlayerListener {
   /**
    * Starts at 0; 1 means idle, 2 a request taken while idle, 3 a request taken while a track
    * plays, and 4 playing.
    */
   public static int state;
   public static boolean enabled = false;
   public static int volumeIndex;
   /**
    * Set by request and cleared by run after each playback attempt, successful or not; while set,
    * request ignores new calls.
    */
   public static boolean requestPending;
   public static boolean running = true;
   public static MusicPlayer instance;
   public static byte trackIndex;
   public static byte loopCount;
   public static byte loopsDone;
   public static byte currentPriority;
   /**
    * volumeIndex, from 0 to 3, picks one of these levels for the VolumeControl.
    */
   public static final int[] volumeLevels = new int[]{0, 30, 60, 100};
   public static final String[] trackPaths = new String[]{"/Relax2.mid", "/Incoming.mid", "/Perf.mid", "/Throw.mid", "/Inter.mid"};
   /**
    * Per track, column 0 is the format (1 content type "t", 2 WAV, 3 MIDI) and column 1 the byte
    * length read from trackPaths. Column 4 holds flags, bit 0 to keep the bytes and bit 1 to keep
    * a prefetched player, and also serves as the priority.
    */
   public static final short[][] trackTable = new short[][]{{3, 5176, 0, 90, 0, 5}, {3, 3653, 0, 90, 0, 5}, {3, 168, 0, 90, 1, 6}, {3, 139, 0, 90, 1, 6}, {3, 3724, 0, 90, 0, 7}};
   public static Player[] players = new Player[trackTable.length];
   public static VolumeControl volumeControl;
   public static Player currentPlayer;
   /**
    * Each track's bytes as a stream; kept between plays only for tracks with flag bit 0.
    */
   public static ByteArrayInputStream[] trackData = new ByteArrayInputStream[trackTable.length];

   public static void init() {
      instance = new MusicPlayer();

      for(int i = 0; i < trackTable.length; ++i) {
         try {
            // With the table as given, tracks 2 and 3 (flags 1) are read into memory here and no
            // track gets a prefetched player.
            if ((trackTable[i][4] & 3) != 0) {
               loadTrack(i);
            }

            // tracks flagged with bit 1 keep a prefetched player
            if ((trackTable[i][4] & 2) != 0) {
               players[i] = Manager.createPlayer(trackData[i], trackTable[i][0] == 1 ? "t" : "audio/midi");
               players[i].addPlayerListener(instance);
               players[i].prefetch();
               if ((trackTable[i][4] & 1) == 0) {
                  trackData[i] = null;
               }
            }
         } catch (Exception e) {
         }
      }

      instance.start();
   }

   public final void run() {
      while(running) {
         try {
            // The 100 ms sleep is skipped when a request is already waiting, so it starts on this
            // pass.
            if (!requestPending) {
               Thread.sleep(100L);
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         Thread.yield();
         if (requestPending) {
            try {
               // A running track is stopped first and the thread waits for state 1 before starting
               // the next. stopPlayer sets it itself, since a host need not post a closed or stopped
               // event, and a player may be gone already or fail to close.
               if (state == 3) {
                  stopPlayer();

                  while(state != 1) {
                     Thread.yield();
                  }
               }

               playTrack(trackIndex, loopCount);
            } catch (Exception e) {
            }

            requestPending = false;
         }
      }

   }

   public static void request(int track, int loops) {
      if (enabled) {
         if (!requestPending) {
            // A lower-priority request cannot cut in on a playing track: while track 2 (priority
            // 1) plays, a request for track 0 (priority 0) is dropped but one for track 3
            // (priority 1) is taken.
            if (state == 4 && currentPriority > trackTable[track][4]) {
               return;
            }

            // States 2 and 3 mean a request is taken but not yet started, so a second one is
            // refused until then.
            if (state != 2 && state != 3) {
               state = state == 4 ? 3 : 2;
               currentPriority = (byte)trackTable[track][4];
               trackIndex = (byte)track;
               loopCount = (byte)loops;
               requestPending = true;
            }

         }
      }
   }

   public static void stopPlayer() {
      try {
         if (currentPlayer != null) {
            int playerState = currentPlayer.getState();
            // Prefetched players are only deallocated so they can be reused.
            if (playerState == Player.STARTED || playerState == Player.PREFETCHED) {
               if ((trackTable[trackIndex][4] & 2) == 0) {
                  currentPlayer.close();
                  // Calling the listener by hand clears currentPlayer through the CLOSED branch of
                  // playerUpdate.
                  instance.playerUpdate(currentPlayer, PlayerListener.CLOSED, null);
               } else {
                  currentPlayer.deallocate();
               }

            }
         }
      } catch (Exception e) {
      }

      state = 1;
   }

   /**
    * Applies enabled and volumeIndex as the caller just set them, without waiting: music off stops
    * the track that is playing, music on gives a live player the new level.
    */
   public static void applySettings() {
      try {
         if (!enabled) {
            stopPlayer();
         } else if (currentPlayer != null) {
            volumeControl.setLevel(volumeLevels[volumeIndex]);
         }
      } catch (Exception e) {
      }
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      // Events from any player other than the current one are ignored.
      if (player == currentPlayer) {
         // Event names are compared by reference against the PlayerListener constants, which works
         // because the platform passes those same string objects.
         if (event == PlayerListener.CLOSED) {
            currentPlayer = null;
            state = 1;
         } else if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
            // A loop count of -1 means endless and never counts; otherwise the track is released
            // only on the END_OF_MEDIA that makes loopsDone reach loopCount, so with 3 the first
            // two events return here.
            if (event == PlayerListener.END_OF_MEDIA && loopCount != -1) {
               ++loopsDone;
               if (loopsDone < loopCount) {
                  return;
               }
            }

            try {
               if ((trackTable[trackIndex][4] & 2) != 0) {
                  currentPlayer.deallocate();
               } else {
                  currentPlayer.close();
                  currentPlayer = null;
               }
            } catch (Exception e) {
            }

            state = 1;
         } else {
            if (event == PlayerListener.STARTED) {
               state = 4;
            }

         }
      }
   }

   /**
    * Only the three known formats are loaded and played; any other format value does nothing.
    */
   private static void playTrack(byte track, byte loops) {
      if (enabled) {
         try {
            switch(trackTable[track][0]) {
            case 1:
            case 2:
            case 3:
               loadTrack(track);
            }

            switch(trackTable[track][0]) {
            case 1:
               startPlayer(track, loops, "t");
               break;
            case 2:
               startPlayer(track, loops, "audio/x-wav");
               break;
            case 3:
               startPlayer(track, loops, "audio/midi");
            }

         } catch (Exception e) {
         }
      }
   }

   private static boolean loadTrack(int track) {
      boolean ok = true;

      try {
         // Kept bytes are rewound and reused; otherwise the track is read again from its resource.
         if ((trackTable[track][4] & 1) != 0 && trackData[track] != null) {
            trackData[track].reset();
         } else {
            byte[] bytes = new byte[trackTable[track][1]];
            InputStream in = instance.getClass().getResourceAsStream(trackPaths[track]);
            int read = 0;

            // A single read may return fewer bytes than asked, so reading repeats until the table
            // length is reached.
            while(read < trackTable[track][1]) {
               read += in.read(bytes, read, trackTable[track][1] - read);
            }

            in.close();
            trackData[track] = new ByteArrayInputStream(bytes);
         }
      } catch (Exception e) {
         ok = false;
      }

      return ok;
   }

   private static boolean startPlayer(int track, int loops, String contentType) {
      boolean ok = true;

      try {
         if ((trackTable[track][4] & 2) != 0) {
            currentPlayer = players[track];
         } else {
            currentPlayer = Manager.createPlayer(trackData[track], contentType);
            currentPlayer.addPlayerListener(instance);
         }

         // Bytes without the keep flag are dropped once the player has them, so the next play
         // reads the resource again.
         if ((trackTable[track][4] & 1) == 0) {
            trackData[track] = null;
         }

         currentPlayer.realize();
         volumeControl = (VolumeControl)currentPlayer.getControl("VolumeControl");
         volumeControl.setLevel(volumeLevels[volumeIndex]);
         currentPlayer.setLoopCount(loops);
         currentPlayer.start();
         loopsDone = 0;
         // State 4 is set as soon as start returns, not only on the STARTED event, so waitFor can
         // return right after this.
         state = 4;
      } catch (Exception e) {
         ok = false;
         state = 1;
      }

      return ok;
   }

   /**
    * Blocks the calling thread, checking every 100 ms, until the given track is the one playing;
    * with music off it returns at once.
    */
   public static void waitFor(int track) {
      if (enabled && running) {
         try {
            while(state != 4 || trackIndex != track) {
               Thread.sleep(100L);
            }
         } catch (Exception e) {
         }

      }
   }
}
