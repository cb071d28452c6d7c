import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a MIDlet in MicroEmulator inside the test's JVM, without a window, as
 * org.microemu.app.Headless does, on a 240x320 screen with record stores in memory.
 * The MIDlet's classes come from MicroEmulator's own class loader: reach them
 * through cls(), never by naming them in a test.
 */
public class Emulator {
    /**
     * The key codes the game's keyPressed takes. RulesTest shows which keyMask bit each one sets.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Check {
        boolean ok() throws Exception;
    }

    public final MIDlet midlet;
    private final Common common;

    /** Starts a new instance of the MIDlet class; its record stores are those of `stores`. */
    private Emulator(String midletClass, RecordStoreManager stores) throws Exception {
        // Headless is made only for the Common it sets up, which sits in its private field
        // `emulator`.
        common = (Common) read(Headless.class, new Headless(), "emulator");
        // Set before the MIDlet starts, so any record store it opens at start-up comes from
        // `stores`.
        common.setRecordStoreManager(stores);
        // "--resizableDevice 240 320" gives the screen size. The last argument names the MIDlet
        // class to start.
        common.initParams(new ArrayList<>(Arrays.asList("--logCallLocation", "false",
                "--resizableDevice", "240", "320", midletClass)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // Compared by name because the class comes from MicroEmulator's loader. A Class object
        // held by the test would never be equal to it.
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            throw new IllegalStateException("MIDlet " + midletClass + " did not start");
        }
        // Display.setCurrent in the MIDlet's constructor takes effect a moment later.
        waitUntil(() -> current() != null, 5000);
    }

    /** The game's MIDlet, fresh: new classes (so new static fields) and empty record stores. */
    public static Emulator start() throws Exception {
        return start("jump");
    }

    public static Emulator start(String midletClass) throws Exception {
        return new Emulator(midletClass, new MemoryRecordStoreManager());
    }

    /**
     * Starts the MIDlet again, fresh, keeping the record stores. MicroEmulator drops the old
     * run (its Display is gone) and only interrupts its threads, which the game's loop survives.
     */
    public Emulator restart() throws Exception {
        // Passing the same manager object is what carries the stores over. The new loader gives
        // the new run fresh statics.
        return new Emulator(midlet.getClass().getName(), common.getRecordStoreManager());
    }

    /** A class of the MIDlet, as its own class loader has it. */
    public Class<?> cls(String name) throws ClassNotFoundException {
        // `true` runs the class's static initializers if they have not run yet.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A static field of GameScreen. */
    public Object field(String name) throws Exception {
        return read(cls("GameScreen"), null, name);
    }

    /** A field, of any access, declared by c; target null for a static one. */
    public static Object read(Class<?> c, Object target, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static Object read(Object target, String name) throws Exception {
        return read(target.getClass(), target, name);
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** True once the MIDlet has ended (notifyDestroyed): MicroEmulator then runs its launcher. */
    public boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Presses a key for 150 ms, then waits 150 ms: the game looks at the keys every 100 ms. */
    public void press(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(150);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    /** Polls the check until it holds (true) or the time runs out (false). */
    public static boolean waitUntil(Check check, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The check runs before the clock is read, so a check that already holds returns true even
        // with a timeout of 0. A wait can overrun by one 20 ms sleep.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** An int or boolean static field of GameScreen, as an int (true is 1). */
    public int i(String name) throws Exception {
        Object v = field(name);
        // Any other type, or a null field, throws here rather than returning a number.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** Sets a static field of GameScreen: only for state a test must set up itself. */
    public void set(String name, Object value) throws Exception {
        Field f = cls("GameScreen").getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Calls a static method of a class of the MIDlet, of any access. */
    public Object call(String cls, String name, Class<?>[] types, Object... args) throws Exception {
        java.lang.reflect.Method m = cls(cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** Holds keys down (their bits add up) until release(), which clears them all, as the game does. */
    public void hold(int... codes) {
        // No release between presses, so with hold(FIRE, RIGHT) both bits are set at once.
        for (int code : codes) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        }
    }

    public void release(int code) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
    }

    /** Presses the key, again if need be (the game may be busy loading), until the check holds. */
    public boolean pressUntil(int code, Check check) throws Exception {
        // At most 8 presses, each followed by up to 1 s of polling. That is about 8 × (0.3 + 1) =
        // 10.4 s before giving up.
        for (int n = 0; n < 8; n++) {
            press(code);
            if (waitUntil(check, 1000)) {
                return true;
            }
        }
        return false;
    }
}
