import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The boss arena, the fight, the result screen and the saved record. */
public class BossTest {
    @Test
    public void beatingTheBossCountsUpTheResultAndSavesTheRecord() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        Game.fightBoss(e, true);
        assertEquals("result screen", 4, e.i("menuState"));
        assertEquals(0, e.i("bossLives"));
        int[][] results = (int[][]) e.field("results");
        // Row 0 holds the final figures: its fourth entry is the sum of the other three. Row 1 is
        // the count shown on screen, which fire finishes further down.
        assertEquals(results[0][0] + results[0][1] + results[0][2], results[0][3]);
        // the step that opens the result screen saves the records, then sets this sound id
        assertTrue("saved", Emulator.waitUntil(() -> ((int[]) e.field("soundIds"))[1] == 21, 2000));
        assertEquals(results[0][3], ((int[]) e.field("bestScores"))[0]);
        // Both arrays are emptied first, so the values seen after loadRecords can only have come
        // from the record store.
        e.set("bestTimes", new int[6]);
        e.set("bestScores", new int[6]);
        e.call("GameScreen", "loadRecords", new Class<?>[0]);
        assertEquals(e.i("elapsedTime"), ((int[]) e.field("bestTimes"))[0]);
        assertEquals(results[0][3], ((int[]) e.field("bestScores"))[0]);
        assertTrue("fire finishes the count", e.pressUntil(Game.FIRE, () -> results[1][3] == results[0][3]));
    }
}
