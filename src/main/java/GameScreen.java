/*
 * Full-screen canvas that paints the current screen and routes key events to the menu or the game
 * scene, chosen by Main.currentCommand (1 for menu, 2 for game). Held keys are kept in static
 * bitsets and soft keys in a boolean array, so other code can poll them or read-and-clear them
 * between events. Static helpers also pass music requests to MusicPlayer and start vibration.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends FullCanvas {
    public static GameScreen instance = null;
    
    
    public static boolean vibrationEnabled = true;
    public static boolean vibrationAvailable = false;
    
    public static boolean[] softKeyPressed = new boolean[5];
    
    public static Random random = new Random(0);

    public static final long gameActionBits[] = {0, 0};
    /**
     * Each bitset stores code k in word k >> 6 at bit k % 64, so four words cover key codes 0 to
     * 255 and two words cover game actions 0 to 127.
     */
    public static final long keyCodeBits[] = {0, 0, 0, 0};
    
    /*
     * constructor
     */
    public GameScreen() {
        super();

        // Sets the static instance before the renderer and music player are initialised.
        instance = this;

        setFullScreenMode(true);

        System.gc();
        ScreenRenderer.init();
        System.gc();
        MusicPlayer.init();
    }

    /*
     * paint
     */
    public final void paint(Graphics g) {
        try {
            // The renderer draws first and the active screen paints over it; a failure inside the
            // screen paint is swallowed so the edge strips below are still drawn.
            ScreenRenderer.draw(g);
            try {
                if (Main.currentCommand > 0) {
                    switch (Main.currentCommand) {
                        case 1:
                            MenuScreen.paint(g);
                            break;
                        case 2:
                            GameScene.paint(g);
                            break;
                    }
                }
            } catch (Exception e) {                            	
            }

            // Cleared after every paint, so the flag lasts for only one frame.
            Main.ms_bUnpauseFirstFrame = false;

            // black out the strips along the bottom and right edges
            g.setClip(0, 0, 196, 228);
            g.setColor(0x000000);
            g.fillRect(0, 208, 181, 20);
            g.fillRect(176, 0, 20, 213);
        } // Try
        catch (Exception e) {
        } // Catch
    } // paint()
    /*
     * keyPressed
     */
    @Override
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        boolean softKey = false;

        // Negative codes are soft keys: -6 maps to slot 0, -7 to slot 1 and -8 to slot 2; any
        // other negative code sets no key bit but still sets a game-action bit.
        if (keyCode < 0) {
            switch (keyCode) {
                case -8:
                    softKey = true;
                    softKeyPressed[2] = true;
                    break;
                case -7:
                    softKey = true;
                    softKeyPressed[1] = true;
                    break;
                case -6:
                    softKey = true;
                    softKeyPressed[0] = true;
                    break;
            }
        } else {
            if (keyCode == -6) {
                softKeyPressed[0] = true;
                softKey = true;
            } else if (keyCode == -7) {
                softKeyPressed[1] = true;
                softKey = true;
            } else {
                // Key code 53, for example, sets bit 53 of word 0.
                keyCodeBits[keyCode >> 6] |= (1L << (keyCode % 64));
            }
        }

        if (!softKey) {
            int action = getGameAction(keyCode);
            gameActionBits[action >> 6] |= (1 << (action % 64));
        }

        try {
            // Key and action bits are already recorded above, so a press that arrives while input
            // is blocked can still be polled later.
            if (Main.pendingFlag || Main.currentCommand <= 0 || !Main.syncDone) {
                return;
            }
            switch (Main.currentCommand) {
                case 1:
                    MenuScreen.handleInput();
                    break;
                case 2:
                    GameScene.handleInput();
                    break;
            }
        } catch (Exception e) {	
        } // catch
    } // keyPressed()

    /*
     * keyReleased
     */
    @Override
    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        
        // Negative codes have no key bit to clear, and their soft-key flags stay set until
        // consumeSoftKey reads them.
        if (keyCode >= 0) {
            if (keyCode == -6) {
                softKeyPressed[0] = false;
            } else if (keyCode == -7) {
                softKeyPressed[1] = false;
            } else {
                keyCodeBits[keyCode >> 6] &= ~(1L << (keyCode % 64));
            }
        }
        int action = getGameAction(keyCode);
        gameActionBits[action >> 6] &= ~(1 << (action % 64));

        // Releases go only to the game scene, and unlike presses they are not held back by
        // pendingFlag or syncDone.
        if ((Main.currentCommand > 0) && (Main.currentCommand == 2)) {
            GameScene.handleRelease();
        }
    } // keyReleased()

    /*
     * hideNotify
     */
    @Override
    public final void hideNotify() {
    } // hideNotify()

    /*
     * showNotify
     */
    @Override
    public final void showNotify() {
        Main.requestUnpause();
    } // showNotify()

    /**
     * Soft-key flags are left as they are; only the two bitsets are zeroed.
     */
    public static void clearKeyStates() {
        for (int i = 0; i < gameActionBits.length; i++) {
            gameActionBits[i] = 0;
        }
        for (int i = 0; i < keyCodeBits.length; i++) {
            keyCodeBits[i] = 0;
        }
    }

    /**
     * With consume true, a held key is reported once and then reads false until it is pressed
     * again; keyCode must lie in 0 to 255.
     */
    public static final boolean isKeyPressed(int keyCode, boolean consume) {
        boolean result = (keyCodeBits[keyCode >> 6] & (1L << (keyCode % 64))) != 0;
        if (consume) {
            keyCodeBits[keyCode >> 6] &= ~(1L << (keyCode % 64));
        }
        return result;
    }

    public static final boolean isGameActionPressed(int action, boolean consume) {
        boolean result = (gameActionBits[action >> 6] & (1 << (action % 64))) != 0;
        if (consume) {
            gameActionBits[action >> 6] &= ~(1 << (action % 64));
        }
        return result;
    }

    /**
     * Read-and-clear, so each soft-key press is handled at most once.
     */
    public static final boolean consumeSoftKey(int index) {
        boolean result = softKeyPressed[index];
        softKeyPressed[index] = false;
        return result;
    }

    public static void playMusic(int track, int loops) {
        MusicPlayer.request(track, loops);
    }
    
    public static void stopMusic() {
        MusicPlayer.stopPlayer();
    }
    
    /**
     * Vibrates at intensity 50 only when the device supports it and the user setting allows it;
     * any exception is ignored.
     */
    public static void vibrate(int millis) {
        try {
            if (vibrationAvailable && vibrationEnabled) {
                DeviceControl.startVibra(50, millis);
            }
        } catch (Exception e) {
        }
    }
} // GameScreen class
