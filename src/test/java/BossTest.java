import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Job 9: the boss arena, the fight, the result screen and the saved record. */
public class BossTest {
    @Test
    public void beatingTheBossCountsUpTheResultAndSavesTheRecord() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        Game.fightBoss(e, true);
        assertEquals("result screen", 4, e.i("menuState"));
        assertEquals(0, e.i("lives"));
        int[][] results = (int[][]) e.field("results");
        assertEquals(results[0][0] + results[0][1] + results[0][2], results[0][3]);
        assertEquals(results[0][3], ((int[]) e.field("bestScores"))[0]);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(e.records("SonicJump")[0]));
        saved.readInt();
        int[] times = new int[6];
        for (int k = 0; k < 6; k++) {
            times[k] = saved.readInt();
        }
        assertEquals(e.i("elapsedTime"), times[0]);
        assertEquals(results[0][3], saved.readInt());
        assertTrue("fire finishes the count", e.pressUntil(Game.FIRE, () -> results[1][3] == results[0][3]));
    }
}
