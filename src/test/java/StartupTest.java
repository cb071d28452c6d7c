/*
 * Checks start-up: LoadingScreen shows the logos in state 4, then the sound prompt. There left
 * soft keeps the music on and right soft mutes it before the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The logos, the sound prompt, the loading bar, the title screen. */
public class StartupTest {
    @Test
    public void logosThenSoundPromptThenTitleWithMusicOn() throws Exception {
        Emulator e = Emulator.start();
        assertTrue("logos", Emulator.waitUntil(() -> Game.loadingState(e) == 4, 10000));
        Game.toTitle(e, Game.LEFT_SOFT);
        assertEquals("music on", 0, e.i("musicMuted"));
    }

    @Test
    public void rightSoftAtThePromptTurnsMusicOff() throws Exception {
        Emulator e = Game.toTitle(Emulator.start(), Game.RIGHT_SOFT);
        assertEquals(1, e.i("musicMuted"));
    }
}
