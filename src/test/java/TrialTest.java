/*
 * Checks the trial's limit and the bought game. With fresh stores, the third fall in stage 1 opens
 * the purchase screen, menuState 111, whose SmsPurchase states are read statically: 1 is the
 * offer, 4 the failure. The second test saves the bought flag and a reached stage, then restarts
 * with those records. It then plays stages 5 and 6 through to the ending story and picture,
 * menuState 7 and 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The trial's purchase screen, and the bought game going on to the ending. */
public class TrialTest {
    static int purchaseState(Emulator e) throws Exception {
        return (Integer) Emulator.read(e.cls("SmsPurchase"), null, "state");
    }

    @Test
    public void theThirdFallOpensThePurchaseWhichFailsHere() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        // The first two falls are retried with fire; the third goes to the purchase screen instead
        // of the retry prompt.
        for (int fall = 1; fall < 3; fall++) {
            Game.fallOut(e);
            assertTrue(e.pressUntil(Game.FIRE, () -> Game.at(e, 2, 2)));
        }
        Game.fallOut(e);
        assertEquals("purchase screen", 111, e.i("menuState"));
        assertTrue("the offer", Emulator.waitUntil(() -> purchaseState(e) == 1, 3000));
        assertTrue("sending", e.pressUntil(Game.LEFT_SOFT, () -> purchaseState(e) != 1));
        assertTrue("the failure screen", Emulator.waitUntil(() -> purchaseState(e) == 4, 10000));
        assertTrue("the offer again", e.pressUntil(Game.LEFT_SOFT, () -> purchaseState(e) == 1));
        assertTrue("back to the title", e.pressUntil(Game.RIGHT_SOFT, () -> Game.at(e, 1, 0)));
        assertEquals("still a trial", 0, e.i("bossDefeated"));
    }

    @Test
    public void boughtGameUnlocksTheNextStageAndEndsWithTheEnding() throws Exception {
        Emulator first = Game.toTitle();
        first.set("bossDefeated", true);
        // maxScore 4 opens the stage at index 4, the fifth, which startStage below picks by
        // pressing down four times.
        first.set("maxScore", 4);
        first.call("GameScreen", "saveRecords", new Class<?>[0]);
        Emulator e = Game.toTitle(first.restart(), Game.FIRE);
        assertTrue("the bought state is read at start", Emulator.waitUntil(() -> e.i("bossDefeated") == 1, 5000));

        Game.startStage(e, 4);
        Game.fightBoss(e, true);
        assertEquals("stage 5 cleared", 4, e.i("menuState"));
        assertTrue("the next stage's story", e.pressUntil(Game.FIRE, () -> e.i("menuState") == 5));
        assertTrue(e.pressUntil(Game.LEFT_SOFT, () -> Game.at(e, 1, 2)));
        // Clearing stage 5 raises maxScore to 5, and the stage select comes back with the cursor
        // on the newly opened sixth stage.
        assertEquals("stage 6 unlocked", 5, e.i("maxScore"));
        assertEquals(5, e.i("cursor"));

        assertTrue(e.pressUntil(Game.FIRE, () -> e.i("gameState") == 2));
        assertTrue(Emulator.waitUntil(() -> Game.at(e, 2, 2), 20000));
        Game.fightBoss(e, true);
        assertTrue(e.pressUntil(Game.FIRE, () -> e.i("menuState") == 5));
        assertTrue("the ending story", e.pressUntil(Game.LEFT_SOFT, () -> e.i("menuState") == 7));
        assertTrue("the ending picture", e.pressUntil(Game.LEFT_SOFT, () -> e.i("menuState") == 8));
        assertTrue("the title", e.pressUntil(Game.FIRE, () -> Game.at(e, 1, 0)));
    }
}
