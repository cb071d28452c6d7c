/*
 * Drives the title and main menu with emulated key presses and checks GameScreen's static fields
 * after each. gameState 1 with menuState 0, 1 and 2 is the title, the menu and the stage select,
 * and menu entries 2 to 5 open gameState 5, 6, 3 and -3. Each test starts a fresh MIDlet, so no
 * state carries over between tests. Only the records test keeps a record store, across a restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title, the main menu and the screens its entries open. */
public class MenuTest {
    @Test
    public void titleTogglesMusicAndMenuWrapsAround() throws Exception {
        Emulator e = Game.toTitle();
        // Left soft on the title flips musicMuted on each press, so two presses bring it back to
        // 0.
        assertTrue(e.pressUntil(Game.LEFT_SOFT, () -> e.i("musicMuted") == 1));
        assertTrue(e.pressUntil(Game.LEFT_SOFT, () -> e.i("musicMuted") == 0));
        assertTrue("menu", e.pressUntil(Game.FIRE, () -> Game.at(e, 1, 1)));
        // The menu's six entries wrap both ways: left from 0 gives 5, and right from 5 gives 0.
        e.press(Emulator.LEFT);
        assertEquals(5, e.i("cursor"));
        e.press(Emulator.RIGHT);
        assertEquals(0, e.i("cursor"));
        e.press(Emulator.RIGHT);
        assertEquals(1, e.i("cursor"));
        e.press(Emulator.LEFT);
        assertTrue("entry 0 opens the stage select", e.pressUntil(Game.FIRE, () -> Game.at(e, 1, 2)));
    }

    @Test
    public void soundEntryTurnsMusicOffAndReturnsToTheMenu() throws Exception {
        Emulator e = Game.toTitle();
        Game.toMenuEntry(e, 1);
        // Choosing the sound entry mutes the music and leaves the menu up, with the cursor still
        // on entry 1.
        assertTrue(e.pressUntil(Game.FIRE, () -> e.i("musicMuted") == 1));
        assertTrue(Emulator.waitUntil(() -> Game.at(e, 1, 1) && e.i("cursor") == 1, 2000));
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        Emulator e = Game.toTitle();
        Game.toMenuEntry(e, 2);
        assertTrue(e.pressUntil(Game.FIRE, () -> Game.at(e, 5, 0)));
        // The help screen reuses cursor as its line: down, down, up moves it 0, 1, 2, 1.
        e.press(Emulator.DOWN);
        e.press(Emulator.DOWN);
        e.press(Emulator.UP);
        assertEquals(1, e.i("cursor"));
        assertTrue(e.pressUntil(Game.RIGHT_SOFT, () -> Game.at(e, 1, 1)));
        assertEquals(2, e.i("cursor"));
    }

    @Test
    public void aboutScrollsTheCreditsAndGoesBack() throws Exception {
        Emulator e = Game.toTitle();
        Game.toMenuEntry(e, 3);
        assertTrue(e.pressUntil(Game.FIRE, () -> Game.at(e, 6, 0)));
        e.press(Emulator.UP);
        assertEquals("clamped at the first line", 0, e.i("cursor"));
        e.press(Emulator.DOWN);
        assertEquals(1, e.i("cursor"));
        assertTrue(e.pressUntil(Game.RIGHT_SOFT, () -> Game.at(e, 1, 1)));
        assertEquals(3, e.i("cursor"));
    }

    @Test
    public void recordsLastAcrossARestartAndTheCursorWraps() throws Exception {
        Emulator first = Game.toTitle();
        ((int[]) first.field("bestScores"))[0] = 12345;
        ((int[]) first.field("bestTimes"))[0] = 61230;
        // Saves through the game's own method; restart keeps the same in-memory record store, so
        // the new run must read the records back.
        first.call("GameScreen", "saveRecords", new Class<?>[0]);
        Emulator e = Game.toTitle(first.restart(), Game.FIRE);
        Game.toMenuEntry(e, 4);
        assertTrue(e.pressUntil(Game.FIRE, () -> Game.at(e, 3, 0)));
        assertArrayEquals(new int[] {12345, 0, 0, 0, 0, 0}, (int[]) e.field("bestScores"));
        assertEquals(61230, ((int[]) e.field("bestTimes"))[0]);
        // The records screen has seven cursor positions, 0 for the totals and 1 to 6 for the
        // stages. Left from 0 wraps to 6, and two rights go 6, 0, 1.
        e.press(Emulator.LEFT);
        assertEquals("from the totals to the last stage", 6, e.i("cursor"));
        e.press(Emulator.RIGHT);
        e.press(Emulator.RIGHT);
        assertEquals(1, e.i("cursor"));
        assertTrue(e.pressUntil(Game.RIGHT_SOFT, () -> Game.at(e, 1, 1)));
    }

    @Test
    public void exitAsksFirstThenShowsTheLogoAndEnds() throws Exception {
        Emulator e = Game.toTitle();
        Game.toMenuEntry(e, 5);
        assertTrue(e.pressUntil(Game.FIRE, () -> e.i("gameState") == -3));
        assertTrue("no: back to the menu", e.pressUntil(Game.FIRE, () -> Game.at(e, 1, 1)));
        assertEquals(5, e.i("cursor"));
        assertTrue(e.pressUntil(Game.FIRE, () -> e.i("gameState") == -3));
        // The first fire kept the default answer and went back; right sets the choice to yes, held
        // in the canvas's own exitConfirm field rather than a static one.
        e.press(Emulator.RIGHT);
        assertEquals(true, Emulator.read(e.cls("GameScreen"), e.current(), "exitConfirm"));
        assertTrue(e.pressUntil(Game.FIRE, () -> e.i("gameState") == -2));
        assertTrue("logo for 2 s, then the MIDlet ends", Emulator.waitUntil(e::destroyed, 5000));
    }
}
