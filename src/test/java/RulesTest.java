/*
 * Checks single rules apart from play by setting GameScreen's static fields through reflection and
 * calling the game's own methods. The rules covered are the saved records, the score for a cleared
 * stage and which best is kept, and the sine and angle table. They also cover the stage and story
 * files, the purchase store, the ring loss on a hurt, boss contact and the key bits. Most tests
 * first reach the title, so the start-up loads have finished.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules that play rests on, through the game's own methods. */
public class RulesTest {
    static final Class<?>[] NONE = new Class<?>[0];

    @Test
    public void recordsReadBackWhatWasWrittenWithTheBoughtFlag() throws Exception {
        Emulator e = Game.toTitle();
        e.set("maxScore", 3);
        e.set("bestTimes", new int[] {1, 2, 3, 4, 5, 6});
        e.set("bestScores", new int[] {10, 20, 30, 40, 50, 60});
        // The bought flag is saved with the records, so it is set here and cleared before the load
        // to show it comes back.
        e.set("bossDefeated", true);
        e.call("GameScreen", "saveRecords", NONE);
        e.set("maxScore", 0);
        e.set("bestTimes", new int[6]);
        e.set("bestScores", new int[6]);
        e.set("bossDefeated", false);
        e.call("GameScreen", "loadRecords", NONE);
        assertEquals(3, e.i("maxScore"));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, (int[]) e.field("bestTimes"));
        assertArrayEquals(new int[] {10, 20, 30, 40, 50, 60}, (int[]) e.field("bestScores"));
        assertEquals(1, e.i("bossDefeated"));
    }

    /** Runs the stage-clear step with the given rings, gate bonus and time against a stored best. */
    static int[] clear(Emulator e, int bonus, int rings, int time, int bestScore, int bestTime) throws Exception {
        ((int[]) e.field("bestScores"))[0] = bestScore;
        ((int[]) e.field("bestTimes"))[0] = bestTime;
        // Marks the boss beaten with an exit position, then sets menuState 2 last, so the loop
        // takes the stage-clear step with the other fields already in place.
        e.set("bossBeaten", true);
        e.set("bossExitY", -300);
        e.set("gateScore", bonus);
        e.set("heldRings", rings);
        e.set("elapsedTime", time);
        e.set("menuState", 2);
        assertTrue(Emulator.waitUntil(() -> e.i("menuState") == 4, 3000));
        return new int[] {((int[]) e.field("bestScores"))[0], ((int[]) e.field("bestTimes"))[0]};
    }

    @Test
    public void clearedStageScoreAndTheBestRecordRule() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        // A 2500 gate bonus, 12 rings and 95 s give 22200, above the stored 0, so both the score
        // and the time 95000 are stored.
        assertArrayEquals("a higher score replaces", new int[] {22200, 95000}, clear(e, 2500, 12, 95000, 0, 0));
        // The row holds three parts and their sum: 12500 + 1200 + 8500 = 22200, the 1200 being 12
        // rings at 100 each.
        assertArrayEquals(new int[] {12500, 1200, 8500, 22200}, ((int[][]) e.field("results"))[0]);
        // At 200 s the 8500 time part drops out, leaving 12500 + 1200 = 13700. That equals the
        // stored score, and 200000 beats 250000, so both are replaced.
        assertArrayEquals("no time bonus past 180 s; equal score in less time replaces",
                new int[] {13700, 200000}, clear(e, 2500, 12, 200000, 13700, 250000));
        // Same 13700, but 200000 is slower than the stored 190000, so the stored pair stays.
        assertArrayEquals("equal score in more time stays", new int[] {13700, 190000}, clear(e, 2500, 12, 200000, 13700, 190000));
        assertArrayEquals("a lower score stays", new int[] {99999, 1}, clear(e, 2500, 12, 95000, 99999, 1));
    }

    @Test
    public void sinAndAtan2OnTheShippedTable() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        Class<?>[] one = {int.class};
        Class<?>[] two = {int.class, int.class};
        // A full turn is 720 units: 180 gives the peak 127, 540 the trough -127, and 810 wraps to
        // 90. Each result may be off by 1.
        int[] angles = {0, 90, 180, 360, 540, 630, 810};
        int[] sines = {0, 90, 127, 0, -127, -90, 90};
        for (int k = 0; k < angles.length; k++) {
            int s = (Integer) e.call("GameScreen", "sin", one, angles[k]);
            assertTrue("sin(" + angles[k] + ") = " + s, Math.abs(s - sines[k]) <= 1);
        }
        // atan2Angle takes x then y and measures from straight up, which is negative y. (5, 0)
        // gives 180, a quarter turn, and (1000, -1732), 30 degrees from up, gives 60.
        int[][] vectors = {{0, -5}, {5, 0}, {0, 5}, {-5, 0}, {10, 10}, {-10, -10}, {1000, -1732}};
        int[] directions = {0, 180, 360, 540, 270, 630, 60};
        for (int k = 0; k < vectors.length; k++) {
            assertEquals(directions[k], e.call("GameScreen", "atan2Angle", two, vectors[k][0], vectors[k][1]));
        }
    }

    @Test
    public void everyStageAndStoryFileLoadsAsTheLoadersReadIt() throws Exception {
        Emulator e = Game.toTitle();
        Object canvas = e.current();
        java.lang.reflect.Method data = e.cls("GameScreen").getDeclaredMethod("loadLevelData", int.class);
        java.lang.reflect.Method story = e.cls("GameScreen").getDeclaredMethod("loadStory", int.class);
        data.setAccessible(true);
        story.setAccessible(true);
        for (int stage = 0; stage < 6; stage++) {
            // courseLength is zeroed before each load, so the gauge check shows that this stage's
            // load set it.
            e.set("courseLength", 0);
            data.invoke(canvas, stage);
            assertTrue("platforms", e.i("platformCount") >= 10);
            assertTrue("rings", e.i("ringCount") >= 40);
            int[][] gates = (int[][]) e.field("gateTable");
            assertEquals("the boss marker is the top gate", 2, gates[gates.length - 1][0]);
            assertTrue("the height gauge", e.i("courseLength") >= 100);
        }
        for (int page = 0; page < 8; page++) {
            story.invoke(canvas, page);
            String[] lines = (String[]) e.field("storyPages");
            int[][] cells = (int[][]) e.field("storyPortraits");
            assertTrue(lines.length > 0);
            assertEquals(lines.length, cells.length);
            for (int p = 0; p < lines.length; p++) {
                // The first character is dropped before splitting, and the -1 limit keeps trailing
                // empty fields, so empty last fields still count.
                assertTrue("four lines on page " + p, lines[p].substring(1).split(",", -1).length > 4);
                assertTrue("a map byte for page " + p, cells[p][0] != 15 && cells[p][1] != 15);
            }
        }
    }

    @Test
    public void purchaseEndsInFailureAndTheBoughtStateIsReadFromItsStore() throws Exception {
        Emulator e = Game.toTitle();
        Class<?>[] keys = {int.class, int.class};
        // Drives the purchase input handler directly; the test expects it to end in state 4, the
        // failure screen, within 10 s.
        e.call("SmsPurchase", "handleInput", keys, 0, 0);
        e.call("SmsPurchase", "handleInput", keys, 32, 0);
        e.call("SmsPurchase", "handleInput", keys, 0, 0);
        assertTrue("failure", Emulator.waitUntil(() -> TrialTest.purchaseState(e) == 4, 10000));
        assertEquals(false, e.call("SmsPurchase", "loadPurchaseState", NONE));
        // The bought state is read from record 1 of the store buyGame: a byte of 2 reads as
        // bought, 1 as not.
        RecordStore store = RecordStore.openRecordStore("buyGame", true);
        store.setRecord(1, new byte[] {2}, 0, 1);
        assertEquals(true, e.call("SmsPurchase", "loadPurchaseState", NONE));
        store.setRecord(1, new byte[] {1}, 0, 1);
        store.closeRecordStore();
        assertEquals(false, e.call("LoadingScreen", "isBought", NONE));
    }

    @Test
    public void aHurtCostsTenRingsAndScattersUpToFour() throws Exception {
        Emulator e = Game.toTitle();
        Class<?>[] one = {int.class};
        e.set("heldRings", 12);
        e.set("playerX", 50);
        // The hit at x 100 lies right of the player at 50, so the player ends facing left. Ten of
        // the 12 rings are lost, and the scatter is capped at four.
        e.call("GameScreen", "hurtPlayer", one, 100);
        assertEquals(2, e.i("heldRings"));
        assertArrayEquals(new boolean[] {true, true, true, true}, (boolean[]) e.field("lostRingActive"));
        assertEquals("knocked away from the hit", 1, e.i("facingLeft"));
        assertEquals(1, e.i("hurt"));
        // The scatter slots are reset on each hurt: the last 2 rings fill two slots and the other
        // two are cleared.
        e.call("GameScreen", "hurtPlayer", one, 0);
        assertEquals(0, e.i("heldRings"));
        assertArrayEquals(new boolean[] {true, true, false, false}, (boolean[]) e.field("lostRingActive"));
    }

    @Test
    public void touchingTheBossTakesALifeOnlyInAJump() throws Exception {
        Emulator e = Game.toTitle();
        e.set("playerX", 120);
        e.set("playerY", 150);
        e.set("bossX", 120);
        // Screen y is 320 - y + scrollY, so this puts the boss at screen height 150, level with
        // the player.
        e.set("bossY", 320 + e.i("scrollY") - 150);
        e.set("bossLives", 3);
        e.set("rolling", true);
        e.call("GameScreen", "checkBossCollision", NONE);
        assertEquals(2, e.i("bossLives"));
        assertFalse("no knock-down", (Boolean) e.field("hurt"));
        // bossHit is cleared and the player put back, so the second contact is tested afresh at
        // the same spot.
        e.set("bossHit", false);
        e.set("rolling", false);
        e.set("playerX", 120);
        e.set("playerY", 150);
        e.call("GameScreen", "checkBossCollision", NONE);
        assertEquals(2, e.i("bossLives"));
        assertTrue("knocked down", (Boolean) e.field("hurt"));
    }

    @Test
    public void keyCodesMapToTheBitsTheScreensTest() throws Exception {
        Emulator e = Emulator.start();
        Object canvas = e.current();
        java.lang.reflect.Method press = e.cls("GameScreen").getMethod("keyPressed", int.class);
        java.lang.reflect.Method release = e.cls("GameScreen").getMethod("keyReleased", int.class);
        int[] codes = {-5, -6, -7, -3, -4, -1, -2, 53, 52, 54, 50, 56};
        int[] bits = {0x100000, 0x200000, 0x400000, 0x10000, 0x40000, 0x20000, 0x80000, 0x20, 0x10, 0x40, 0x4, 0x100};
        for (int k = 0; k < codes.length; k++) {
            // Releasing with any code clears the whole mask, so each press is checked alone.
            release.invoke(canvas, 0);
            press.invoke(canvas, codes[k]);
            assertEquals("key " + codes[k], bits[k], e.i("keyMask"));
        }
        // The previous key's bit 0x100 stays held without a release, so the bits add up.
        press.invoke(canvas, -5);
        assertEquals("a negative code adds its bit", 0x100100, e.i("keyMask"));
    }
}
