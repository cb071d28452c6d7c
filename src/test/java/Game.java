import static org.junit.Assert.assertTrue;

/** The ways a player gets through the game's screens, used by the tests. */
public class Game {
    public static final int FIRE = Emulator.FIRE, LEFT_SOFT = Emulator.LEFT_SOFT, RIGHT_SOFT = Emulator.RIGHT_SOFT;

    /** The state that run() and paint() switch on, and its sub-step. */
    public static boolean at(Emulator e, int gameState, int menuState) throws Exception {
        return e.i("gameState") == gameState && e.i("menuState") == menuState;
    }

    /** LoadingScreen's state: 4 shows the logos, 2 the sound prompt; -1 before it exists. */
    public static int loadingState(Emulator e) throws Exception {
        // loadingScreen is an instance field, read on the Displayable now shown. This works only
        // while that is the GameScreen canvas.
        Object loading = Emulator.read(e.cls("GameScreen"), e.current(), "loadingScreen");
        return loading == null ? -1 : (Integer) Emulator.read(loading, "state");
    }

    /** Start-up to the title screen, answering the sound prompt with the key given. */
    public static Emulator toTitle(Emulator e, int soundKey) throws Exception {
        assertTrue("sound prompt", Emulator.waitUntil(() -> loadingState(e) == 2, 20000));
        // Title is gameState 1, menuState 0.
        assertTrue("title", e.pressUntil(soundKey, () -> at(e, 1, 0)));
        // loadTitleAssets, the last of the loads, ends by setting this
        assertTrue("loaded", Emulator.waitUntil(() -> ((int[]) e.field("animFrame4"))[1] == 2, 20000));
        return e;
    }

    public static Emulator toTitle() throws Exception {
        return toTitle(Emulator.start(), FIRE);
    }

    /** From the title to the main menu, with the cursor moved to the entry. */
    public static void toMenuEntry(Emulator e, int entry) throws Exception {
        assertTrue("menu", e.pressUntil(FIRE, () -> at(e, 1, 1)));
        // The menu wraps (see MenuTest), so pressing RIGHT reaches every entry from any start.
        while (e.i("cursor") != entry) {
            e.press(Emulator.RIGHT);
        }
    }

    /** From the title into play of stage index `stage`, skipping the opening story of stage 1. */
    public static void startStage(Emulator e, int stage) throws Exception {
        toMenuEntry(e, 0);
        assertTrue("stage select", e.pressUntil(FIRE, () -> at(e, 1, 2)));
        for (int n = 0; n < stage; n++) {
            e.press(Emulator.DOWN);
        }
        assertTrue("stage chosen", e.pressUntil(FIRE, () -> e.i("gameState") == 2));
        // Only stage 1 opens on a story here. LEFT_SOFT skips it by moving menuState off 0.
        if (stage == 0) {
            assertTrue("story skipped", e.pressUntil(LEFT_SOFT, () -> e.i("menuState") != 0));
        }
        // Play is gameState 2, menuState 2. Loading the stage can take many seconds.
        assertTrue("play", Emulator.waitUntil(() -> at(e, 2, 2), 20000));
    }

    /** Holds right until the player has fallen out of the screen and the next prompt is up. */
    public static void fallOut(Emulator e) throws Exception {
        e.hold(Emulator.RIGHT);
        // menuState leaves 2 once the player is out of play. The player may take up to 60 s to
        // fall while only RIGHT is held.
        assertTrue("fell", Emulator.waitUntil(() -> e.i("menuState") != 2, 60000));
        e.release(Emulator.RIGHT);
    }

    /**
     * Plays the boss arena as a player would: fire held, steering under the boss while rising and
     * over the nearest platform below while falling, until the stage is cleared. A fall is
     * retried (fire on the retry prompt), twice at most. With `oneLife`, the test shortens the
     * fight once a hit has taken a life.
     */
    public static void fightBoss(Emulator e, boolean oneLife) throws Exception {
        for (int attempt = 0; attempt < 3; attempt++) {
            // The arena counts as ready once arenaScrollStep has reached 24 and the scroll has
            // stopped.
            assertTrue("arena", Emulator.waitUntil(() -> e.i("arenaScrollStep") == 24 && e.i("arenaScrolling") == 0, 120000));
            int startLives = e.i("bossLives");
            int held = 0;
            long end = System.currentTimeMillis() + 240000;
            while (e.i("menuState") == 2 && System.currentTimeMillis() < end) {
                // Only after a hit has taken a life and more than one is left: setting 1 makes the
                // next hit end the fight.
                if (oneLife && e.i("bossLives") < startLives && e.i("bossLives") > 1) {
                    e.set("bossLives", 1);
                }
                int x = e.i("playerX");
                // bossOffsetX is divided by 100 to bring it to the scale of bossX and playerX.
                int target = e.i("bossX") + e.i("bossOffsetX") / 100;
                if (e.i("speedY") > 0) {
                    int[][] tiles = (int[][]) e.field("platforms");
                    int[] offsets = (int[]) e.field("platformOffsets");
                    // 9999 is farther than any platform. If none qualifies, the target stays 9999
                    // and RIGHT is held.
                    target = 9999;
                    for (int k = 0; k < tiles.length; k++) {
                        int tx = tiles[k][1] + offsets[k];
                        // A platform's height counts up from the bottom of the 320-pixel screen.
                        // Adding scrollY puts it on the same scale as playerY, where larger means
                        // lower.
                        boolean below = 320 - tiles[k][2] + e.i("scrollY") > e.i("playerY");
                        // Entries with height 0 or kind 2 are never steered to.
                        if (tiles[k][2] > 0 && tiles[k][0] != 2 && below && Math.abs(tx - x) < Math.abs(target - x)) {
                            target = tx;
                        }
                    }
                }
                // A ±6 px dead zone. With x 100, a target of 106 keeps only FIRE held, and 107
                // adds RIGHT.
                int key = target > x + 6 ? Emulator.RIGHT : target < x - 6 ? Emulator.LEFT : FIRE;
                if (key != held) {
                    // Releasing any key clears them all in the game, so FIRE is held again
                    // together with the new direction.
                    e.release(FIRE);
                    e.hold(FIRE, key);
                    held = key;
                }
                Thread.sleep(30);
            }
            e.release(FIRE);
            // 3 is the retry prompt. Any other state (cleared, purchase screen, or still 2 after
            // the 240 s) ends the fight here.
            if (e.i("menuState") != 3) {
                return;
            }
            assertTrue("retry", e.pressUntil(FIRE, () -> at(e, 2, 2)));
        }
    }
}
