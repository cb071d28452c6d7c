/*
 * Runs a start-up sequence and a short exit logo, and passes purchase prompts on to SmsPurchase.
 * The host calls update once per frame and paint to draw. The instance loads its images one per
 * call, shows them as a timed splash, then shows a prompt and reports which key answered it.
 * Screen size and font are static, are set by the constructor, and are shared with the static
 * purchase-screen methods, so an instance must exist before paintPurchaseScreen runs.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LoadingScreen {
    private static int screenWidth;
    private static int screenHeight;
    private static Font font;
    private static boolean platformEnabled;
    /**
     * Maps the splash slot elapsed / 2000 to an index into images, so its two entries cover the
     * 4000 ms splash.
     */
    private static int[] frameIndices;
    private Image[] images;
    /**
     * Static and set to null once update returns 3.
     */
    private static String[] imagePaths;
    private int loadIndex;
    /**
     * Counted at a fixed 50 per call, so the timings assume one call every 50 ms.
     */
    private int elapsed;
    /**
     * Step order is 0 allocate, 1 load, 4 splash, 2 prompt, 5 finished.
     */
    private int state;

    /**
     * True only when the stored purchase count equals 2.
     */
    public static boolean isBought() {
        return SmsPurchase.loadPurchaseState();
    }

    private LoadingScreen(int width, int height, boolean triggerLoad) {
        LoadingScreen.screenWidth = width;
        LoadingScreen.screenHeight = height;
        font = Font.getFont(0, 0, 8);
        this.state = 0;
    }

    public LoadingScreen(int width, int height) {
        this(width, height, true);
    }

    /**
     * Returns 0 while running, 1 or 2 for the prompt answer, then 3 on the next call, when the
     * image references are dropped.
     */
    public final int update(int input) {
        int result;
        if ((result = this.advance(input)) == 3) {
            for (int i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }
            this.images = null;
            imagePaths = null;
        }
        return result;
    }

    private int advance(int input) {
        switch (this.state) {
            case 0: {
                this.images = new Image[imagePaths.length];
                this.loadIndex = 0;
                this.state = 1;
                this.elapsed = 0;
                break;
            }
            case 1: {
                // Loads one image per call; with two paths the third call moves to the splash.
                if (this.loadIndex < this.images.length) {
                    try {
                        this.images[this.loadIndex] = Image.createImage(imagePaths[this.loadIndex]);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    ++this.loadIndex;
                    break;
                }
                this.state = 4;
                break;
            }
            case 4: {
                // Reaches 4000 on the 80th call.
                this.elapsed += 50;
                if (this.elapsed < 4000) break;
                this.state = 2;
                break;
            }
            case 2: {
                // Bit 0x40 or 0x10 gives 1 and takes precedence over 0x80, which gives 2.
                if ((input & 0x40) != 0 || (input & 0x10) != 0) {
                    this.state = 5;
                    return 1;
                }
                if ((input & 0x80) == 0) break;
                this.state = 5;
                return 2;
            }
            case 5: {
                return 3;
            }
        }
        return 0;
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 4: {
                // Step 4 is left in the same call that reaches 4000, so the index is 0 or 1, e.g.
                // elapsed 2500 shows images[frameIndices[1]]; anchor 3 centres the image.
                graphics.drawImage(this.images[frameIndices[this.elapsed / 2000]], screenWidth / 2, screenHeight / 2, 3);
                break;
            }
            case 2: {
                graphics.setColor(0);
                graphics.drawString("\u5f00\u542f\u58f0\u97f3?", screenWidth / 2, screenHeight / 2 + 20, 17);
                // The 64-pixel rounded icon starts 32 left of centre and 48 above it, inside a
                // 66-pixel grey border and around a 60-pixel inner fill.
                int x = (screenWidth >> 1) - 32;
                int y = (screenHeight >> 1) - 48;
                graphics.setColor(0x505050);
                graphics.fillRoundRect(x - 1, y - 1, 66, 66, 16, 16);
                graphics.setColor(0xFFFFFF);
                graphics.fillRoundRect(x, y, 64, 64, 16, 16);
                graphics.setColor(0x58B4);
                graphics.fillRoundRect(x + 2, y + 2, 60, 60, 16, 16);
                graphics.setColor(0x505050);
                // The grey copy sits 2 pixels right and down of the white one drawn after it,
                // which makes it a shadow.
                y += 2;
                graphics.fillArc(x + 12, y + 36, 16, 16, 0, 360);
                graphics.fillArc(x + 36, y + 32, 16, 16, 0, 360);
                graphics.drawLine(x + 12 + 8, y + 36 + 8, x + 12 + 16, y + 36 + 8);
                graphics.drawLine(x + 36 + 8, y + 32 + 8, x + 36 + 16, y + 32 + 8);
                graphics.fillRect(x + 24, y + 12, 4, 34);
                graphics.fillRect(x + 24, y + 12, 24, 4);
                graphics.fillRect(x + 48, y + 12, 4, 26);
                graphics.setColor(0xFFFFFF);
                x -= 2;
                y -= 2;
                graphics.fillArc(x + 12, y + 36, 16, 16, 0, 360);
                graphics.fillArc(x + 36, y + 32, 16, 16, 0, 360);
                graphics.fillRect(x + 24, y + 12, 4, 34);
                graphics.fillRect(x + 24, y + 12, 24, 4);
                graphics.fillRect(x + 48, y + 12, 4, 26);
                graphics.setColor(0);
                // Anchor 36 is bottom-left and 40 is bottom-right.
                graphics.drawString("\u662f", 1, screenHeight - 1, 36);
                graphics.drawString("\u5426", screenWidth - 1, screenHeight - 1, 40);
                break;
            }
        }
    }

    /**
     * Result 2 means bought or just purchased, 1 means the offer was left, 0 means still running;
     * keysDown is used as the new-key mask.
     */
    public static int pollPurchase(int keysDown) {
        int result;
        if ((result = SmsPurchase.handleInput(keysDown, 0)) == 2) {
            return 2;
        }
        if (result == 1) {
            return 1;
        }
        return 0;
    }

    public static void paintPurchaseScreen(Graphics canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, screenWidth, screenHeight);
        // Line spacing is the font height plus one.
        SmsPurchase.paintDialog(canvas, screenWidth / 2, screenHeight / 2, font.getHeight() + 1, 0);
    }

    /**
     * A load failure is ignored and leaves the slot null.
     */
    public final void loadExitLogo() {
        this.images = new Image[1];
        try {
            this.images[0] = Image.createImage("/standard/sp1.png");
        }
        catch (Exception exs) {
        }
        this.elapsed = 0;
    }

    public final int tickExitLogo() {
        // Returns -1 for 39 calls and 0 from the 40th.
        this.elapsed += 50;
        if (this.elapsed >= 2000) {
            return 0;
        }
        return -1;
    }

    public final void paintExitLogo(Graphics g) {
        if (this.elapsed <= 2000 && this.images != null) {
            g.drawImage(this.images[0], screenWidth / 2, screenHeight / 2, 3);
        }
    }

    /**
     * Does nothing until enablePlatformRequest has run; exceptions are printed and swallowed.
     */
    public static void openPlatformUrl(MIDlet mid) {
        if (platformEnabled) {
            try {
                mid.platformRequest("");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void enablePlatformRequest() {
        platformEnabled = true;
    }

    static {
        LoadingScreen.platformEnabled = false;
        LoadingScreen.frameIndices = new int[]{0, 1};
        // The first path is the same file loadExitLogo loads.
        LoadingScreen.imagePaths = new String[]{"/standard/sp1.png", "/standard/cp.png"};
    }
}
