import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Game canvas whose menus, images and music state are all static, so every instance shares one
 * cursor, one menu state and one pair of players.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    private LoadingScreen controller;
    private static boolean running = true;
    private int tick;

    private static int screenHeight = 240;
    private static int screenWidth = 240;
    private static boolean musicMuted;
    private static boolean menuBusy;
    private static boolean repaintNeeded;
    private static int frameDelay;
    private static int keyPressed;

    private static int cursor;
    private static int menuState;
    private static Image[] images = new Image[252];
    private static boolean confirmPending = false;
    private static Player musicPlayer;
    private static Player sfxPlayer;
    private static boolean exitOnQuit = true;
    private static int currentBgmId;

    private static void updateMainMenu() {
        switch (menuState) {
            case 0:
                if ((keyPressed & 0x300020) != 0) {
                    menuState = 1;
                    repaintNeeded = true;
                    return;
                }
                // This key leaves the screen: cursor 3 is handed on, and menuBusy is cleared with
                // a one-frame delay.
                if ((keyPressed & 0x400000) != 0) {
                    cursor = 3;
                    frameDelay = 1;
                    menuState = 1;
                    repaintNeeded = true;
                    setMessageLine(0, "\u786e\u5b9a");
                    setMessageLine(1, " ");
                    menuBusy = false;
                    return;
                }
                if ((keyPressed & 0x20004) != 0) {
                    // scroll up, clamped at the first line
                    if (--cursor < 0) {
                        cursor = 0;
                    }
                    repaintNeeded = true;
                    return;
                }
                if ((keyPressed & 0x80100) != 0) {
                    // scroll down, keeping the last page of lines in view
                    if (++cursor > creditsLines.length - 11) {
                        cursor = creditsLines.length - 11;
                    }
                    repaintNeeded = true;
                    return;
                }
                break;

            // State 1 lasts one update and then returns to state 0.
            case 1:
                menuState = 0;
                repaintNeeded = true;
                break;

            default:
                break;
        }
    }

    private static void updateOptionsMenu() {
        switch (menuState) {
            case 0:
                if ((keyPressed & 0x300020) != 0) {
                    menuState = 1;
                    repaintNeeded = true;
                    return;
                }
                if ((keyPressed & 0x400000) != 0) {
                    cursor = 2;
                    frameDelay = 1;
                    menuState = 1;
                    repaintNeeded = true;
                    setMessageLine(0, "\u786e\u5b9a");
                    setMessageLine(1, " ");
                    menuBusy = false;
                    return;
                }
                if ((keyPressed & 0x20004) != 0) {
                    if (--cursor < 0) {
                        cursor = 0;
                    }
                    repaintNeeded = true;
                    return;
                }
                if ((keyPressed & 0x80100) != 0) {
                    // The cursor stays within 0 to 67.
                    if (++cursor > 67) {
                        cursor = 67;
                    }
                    repaintNeeded = true;
                    return;
                }
                break;

            case 1:
                menuState = 0;
                repaintNeeded = true;
                break;

            default:
                break;
        }
    }

    private static void updateSoundMenu() {
        switch (menuState) {
            case 0:
                cursor = 1;
                if (musicMuted) {
                    musicMuted = false;
                } else {
                    musicMuted = true;
                }
                frameDelay = 1;
                menuState = 1;
                repaintNeeded = true;
                confirmPending = true;
                setMessageLine(0, "\u786e\u5b9a");
                setMessageLine(1, " ");
                if ((keyPressed & 0x10000) != 0) {
                    if (--cursor < 0) {
                        cursor = 1;
                    }
                    if (musicMuted) {
                        musicMuted = false;
                    } else {
                        musicMuted = true;
                    }
                    frameDelay = 1;
                    menuState = 1;
                    repaintNeeded = true;
                    return;
                }
                if ((keyPressed & 0x40000) != 0) {
                    // The cursor wraps between 0 and 1 in either direction.
                    if (++cursor > 1) {
                        cursor = 0;
                    }
                    if (musicMuted) {
                        musicMuted = false;
                    } else {
                        musicMuted = true;
                    }
                    frameDelay = 1;
                    menuState = 1;
                    repaintNeeded = true;
                    return;
                }
                break;

            // State 1 is final here; it stays 1 and no longer asks for a repaint.
            case 1:
                menuState = 1;
                repaintNeeded = false;
                break;

            default:
                break;
        }
    }

    private static void stopMusic() {
        if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
            try {
                // The player is stopped but not closed, so it can still be restarted.
                musicPlayer.stop();
            } catch (MediaException me) {
            }
        }
        exitOnQuit = false;
    }

    private static void resumeMusic() {
        try {
            // Whatever loadAsset last prepared becomes the playing player.
            musicPlayer = sfxPlayer;
            if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
                // Realize, volume and start each have their own catch, so a failure in one still
                // lets the later steps run.
                try {
                    musicPlayer.realize();
                } catch (Exception e) {
                }
                try {
                    ((VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl")).setLevel(30);
                } catch (Exception e) {
                }
                try {
                    musicPlayer.start();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        exitOnQuit = true;
    }

    // type 0 loads an image; type 1 prepares a MIDI player for the allowed track indices
    private static void loadAsset(int index, int type) {
        // A frameDelay of 20 skips all loading, for images and music alike.
        if (frameDelay == 20) {
            return;
        }
        try {
            if (type == 0) {
                images[index] = Image.createImage("/" + resourceNames[index + 23]);
            }
            if (type != 1) {
                return;
            }
            // Only track indices 0, 3 and 11 to 16 get a player; any other index returns here
            // without touching the current one.
            if (index != 0 && (index < 11 | index > 16) && index != 3) {
                return;
            }
            currentBgmId = index;
            // The old player is closed and dropped before the next is created, so at most one
            // prepared track is held at a time.
            if (sfxPlayer != null) {
                sfxPlayer.close();
                sfxPlayer = null;
                System.gc();
            }
            // Music names sit 246 entries after the image names, so track 11 reads
            // resourceNames[11 + 23 + 246], entry 280.
            InputStream is = jump.instance.getClass().getResourceAsStream(resourceNames[currentBgmId + 23 + 246]);
            sfxPlayer = Manager.createPlayer(is, "audio/midi");
            // Track 0 plays once; every other allowed track loops forever (loop count -1).
            if (index != 0) {
                sfxPlayer.setLoopCount(-1);
                return;
            }
            sfxPlayer.setLoopCount(1);
        } catch (Exception e) {
            System.out.println("Img[" + index + "] = is null");
            System.out.println("Img[" + index + "] =" + resourceNames[index + 23]);
        }
    }

    private static void releaseMusic() {
        // Nothing is released while music is muted.
        if (musicMuted || musicPlayer == null || musicPlayer.getState() == Player.CLOSED) {
            return;
        }
        try {
            musicPlayer.stop();
            musicPlayer.close();
            // Nulling the field makes the later null checks in stopMusic and releaseMusic skip the
            // closed player.
            musicPlayer = null;
            System.gc();
        } catch (MediaException me) {
        }
    }

}
