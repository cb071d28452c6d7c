/*
 * Plays stage 1 from the stage select with emulated keys and checks GameScreen's static fields.
 * gameState 2 is play, with menuState 0 the story, 2 the running stage, 3 the retry prompt and 9
 * the pause menu. gameState 99 is the pause the game enters when hidden or turned to landscape.
 * Each test starts from a fresh MIDlet with empty record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The stage select, play, falling out and the pause. */
public class PlayTest {
    @Test
    public void stageSelectOpensTheStoryWhichFireTurnsAndLeftSoftSkips() throws Exception {
        Emulator e = Game.toTitle();
        Game.toMenuEntry(e, 0);
        assertTrue(e.pressUntil(Game.FIRE, () -> Game.at(e, 1, 2)));
        // With empty record stores only the first stage is open, so down cannot move the cursor.
        e.press(Emulator.DOWN);
        assertEquals("only stage 1 is unlocked", 0, e.i("cursor"));
        assertTrue(e.pressUntil(Game.FIRE, () -> Game.at(e, 2, 0)));
        assertTrue("the opening story is loaded", Emulator.waitUntil(() -> e.i("storyPageCount") == 13, 10000));
        e.set("storyTypePos", 0);
        // Draws page 0 into an off-screen image of the screen's 240x320 size, on the test's
        // thread, with the type position reset to its start.
        e.call("GameScreen", "drawStoryPage", new Class<?>[] {int.class, Graphics.class}, 0, Image.createImage(240, 320).getGraphics());
        assertTrue("a page is turned", e.pressUntil(Game.FIRE, () -> e.i("storyPage") == 1));
        assertTrue(e.pressUntil(Game.LEFT_SOFT, () -> e.i("menuState") != 0));
        assertTrue("stage 1 starts", Emulator.waitUntil(() -> Game.at(e, 2, 2), 20000));
        assertEquals(0, e.i("levelNumber"));
    }

    @Test
    public void thePlayerBouncesUpSteersScoresAndTheTimeCounts() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        int x = e.i("playerX");
        e.hold(Emulator.RIGHT);
        boolean steered = Emulator.waitUntil(() -> e.i("playerX") > x, 10000);
        // Right is released before the assertion, so a failure does not leave it held.
        e.release(Emulator.RIGHT);
        assertTrue("right steers right", steered);
        // No key is held from here on; the climb, the rings and a gate score are expected to come
        // within 30 s without input.
        assertTrue("the screen scrolls up with the climb, rings and a gate score", Emulator.waitUntil(
                () -> e.i("scrollY") > 300 && e.i("heldRings") > 0 && e.i("gateScore") > 0, 30000));
        assertTrue(e.i("elapsedTime") > 0);
    }

    @Test
    public void fallingOutLeadsToTheRetryPrompt() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        Game.fallOut(e);
        assertEquals("retry prompt", 3, e.i("menuState"));
        assertTrue("fire plays again", e.pressUntil(Game.FIRE, () -> e.i("menuState") != 3));
        // A retry starts the stage over, so the scroll is back at 0.
        assertTrue(Emulator.waitUntil(() -> Game.at(e, 2, 2) && e.i("scrollY") == 0, 20000));
        Game.fallOut(e);
        assertTrue("right soft goes to the title", e.pressUntil(Game.RIGHT_SOFT, () -> Game.at(e, 1, 0)));
        // deathCount counts both falls: the retried one and the one ended by right soft.
        assertEquals(2, e.i("deathCount"));
    }

    @Test
    public void pauseMenuHidingAndLandscapePause() throws Exception {
        Emulator e = Game.toTitle();
        Game.startStage(e, 0);
        assertTrue("pause menu", e.pressUntil(Game.LEFT_SOFT, () -> e.i("menuState") == 9));
        int time = e.i("elapsedTime");
        Thread.sleep(500);
        assertEquals("time stands still", time, e.i("elapsedTime"));
        assertTrue("left soft resumes", e.pressUntil(Game.LEFT_SOFT, () -> e.i("menuState") == 2));

        Displayable canvas = e.current();
        // Putting another screen in front hides the canvas, and the game answers by pausing into
        // gameState 99.
        Display.getDisplay(e.midlet).setCurrent(new Form("away"));
        assertTrue("hidden: paused", Emulator.waitUntil(() -> e.i("gameState") == 99, 3000));
        Display.getDisplay(e.midlet).setCurrent(canvas);
        assertTrue("shown again, fire restores play", e.pressUntil(Game.FIRE, () -> Game.at(e, 2, 2)));

        java.lang.reflect.Method sizeChanged = e.cls("GameScreen").getDeclaredMethod("sizeChanged", int.class, int.class);
        sizeChanged.setAccessible(true);
        // sizeChanged is called directly on the canvas, since the emulated device does not turn;
        // 320x240 is wider than tall.
        sizeChanged.invoke(canvas, 320, 240);
        assertTrue("landscape: paused", Emulator.waitUntil(() -> e.i("gameState") == 99, 3000));
        e.press(Game.FIRE);
        // While landscape, fire cannot leave the pause; only once the size is back to 240x320 does
        // fire resume play.
        assertEquals("no return while landscape", 99, e.i("gameState"));
        sizeChanged.invoke(canvas, 240, 320);
        assertTrue(e.pressUntil(Game.FIRE, () -> Game.at(e, 2, 2)));

        assertTrue(e.pressUntil(Game.LEFT_SOFT, () -> e.i("menuState") == 9));
        assertTrue("right soft goes to the title", e.pressUntil(Game.RIGHT_SOFT, () -> Game.at(e, 1, 0)));
    }
}
