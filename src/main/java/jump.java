/*
 * MIDlet entry point: the constructor stores the single instance in app and shows a new
 * GameScreen, and quit uses app to end the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class jump
extends MIDlet {
    static jump app;
    private GameScreen screen;

    public jump() {
        app = this;
        this.screen = new GameScreen();
        Display.getDisplay(this).setCurrent(this.screen);
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    public static void quit() {
        app.destroyApp(true);
        app.notifyDestroyed();
        app = null;
    }
}
