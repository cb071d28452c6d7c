import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void logosLeadToTheSoundPrompt() throws Exception {
        Emulator e = Emulator.start();
        assertTrue("LoadingScreen reaches state 2, the sound prompt", Emulator.waitUntil(() -> {
            Object loading = Emulator.read(e.cls("GameScreen"), e.current(), "loadingScreen");
            return loading != null && (Integer) Emulator.read(loading, "state") == 2;
        }, 20000));
    }
}
