import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * A landscape size (wider than tall) is handled like the canvas being hidden, and a portrait
     * size like it being shown again.
     */
    protected final void sizeChanged(int w, int h) {
        System.out.println("sizechanged");
        if (w > h) {
            isLotation = true;
            hideNotify();
        } else {
            isLotation = false;
            showNotify();
        }

    }

    private LoadingScreen controller;

    private static boolean running = true;
    private static int screenWidth = 240;

    private static boolean repaintNeeded;
    private static String[] infoLines = new String[2];
    private static int fontHeight;
    /**
     * Must be 0 or 1, since it indexes the two-entry arrays hitboxes and infoLines.
     */
    private static int rblock;
    private static int[][] hitboxes = new int[2][2];
    // number of characters of the info text shown so far; -1 once the whole text is shown
    private static int pendingAction;

    private static Image[] images = new Image[252];

    private boolean isLotation;

    /**
     *
     * @param p selects the panel image to draw
     * @param g graphics object
     */
    private static void drawPanel(int p, Graphics g) {
        int panelImage = 0;
        switch (p) {
            case 0: {
                if (rblock < 4) {
                    panelImage = 85;
                } else if (rblock % 2 == 0) {
                    panelImage = 86;
                    if (rblock == 12) {
                        panelImage = 85;
                    }
                } else {
                    panelImage = 85;
                }

                break;
            }
            case 1: {
                panelImage = 86;
                break;
            }
            case 2: {
                panelImage = 87;
                break;
            }
            case 3: {
                panelImage = 88;
                break;
            }
            case 4: {
                panelImage = 89;
                break;
            }
            case 5: {
                panelImage = 90;
                break;
            }
            case 6: {
                panelImage = 91;
                break;
            }
            case 7: {
                panelImage = 86;
                break;
            }
        }

        // The panel, the overlays and the text box frame are drawn only once per request. The info
        // text below is drawn on every call.
        if (repaintNeeded) {
            repaintNeeded = false;
            g.drawImage(images[panelImage], screenWidth / 2 - (images[panelImage].getWidth() / 2), 30, Graphics.LEFT | Graphics.TOP);

            // When both slots hold the same nonzero value, one combined image at 83 + value is
            // drawn, but only for values of 10 and up. For example, 10 draws image 93.
            if (hitboxes[rblock][0] != 0 && hitboxes[rblock][0] == hitboxes[rblock][1]) {

                int confirmdigit = 0;
                if (hitboxes[rblock][0] >= 10) {
                    confirmdigit = 83 + hitboxes[rblock][0];
                }

                if (confirmdigit != 0) {
                    g.drawImage(images[confirmdigit], 65, 60, Graphics.LEFT | Graphics.TOP);
                }

            } else {
                int movingLeftUpLedge = 0;
                int movingLeftDownLedge = 0;
                // Each slot maps on its own: 14 goes to image 233 and any other nonzero value to
                // value + 71, so 3 gives 74. Zero draws nothing.
                if (hitboxes[rblock][0] == 14) {
                    movingLeftUpLedge = 233;
                } else {
                    if (hitboxes[rblock][0] != 0) {
                        movingLeftUpLedge = hitboxes[rblock][0] + 71;
                    }
                }

                if (hitboxes[rblock][1] == 14) {
                    movingLeftDownLedge = 233;
                } else {
                    if (hitboxes[rblock][1] != 0) {
                        movingLeftDownLedge = hitboxes[rblock][1] + 71;
                    }
                }


                if (hitboxes[rblock][0] != 0) {
                    // Panel 0 redraws its base image beneath each side's overlay.
                    if (p == 0) {
                        g.drawImage(images[85], screenWidth / 2 - (images[panelImage].getWidth() / 2), 30,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    // The left overlay is the mirrored 128x84 top-left region of the image.
                    g.drawRegion(images[movingLeftUpLedge], 0, 0, 128, 84, Sprite.TRANS_MIRROR, 0, 86,
                            Graphics.LEFT | Graphics.TOP);
                }
                if (hitboxes[rblock][1] != 0) {
                    if (p == 0) {
                        g.drawImage(images[86], screenWidth / 2 - (images[panelImage].getWidth() / 2), 30,
                                Graphics.LEFT | Graphics.TOP);

                    }
                    g.drawImage(images[movingLeftDownLedge], 112, 86, Graphics.LEFT | Graphics.TOP);

                }
            }

            // text box background and frame
            g.setColor(255, 186, 23);
            g.fillRect(16, 186, 208, 68);
            // 52 tiles of 4 px span x 16 to 224, matching the 208 px fill. The first 17 also run
            // down both sides, covering y 186 to 254, the 68 px fill height.
            for (int i = 0; i < 52; i++) {
                if (i < 17) {
                    g.drawImage(images[71], 0, (156 + i * 4) + 30, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(images[71], 224, (156 + i * 4) + 30, Graphics.LEFT | Graphics.TOP);
                }

                g.drawImage(images[70], 16 + i * 4, 170, Graphics.LEFT | Graphics.TOP);
                g.drawImage(images[70], 16 + i * 4, 254, Graphics.LEFT | Graphics.TOP);

            }
            g.drawImage(images[66], 0, 170, Graphics.LEFT | Graphics.TOP);
            g.drawImage(images[67], 224, 170, Graphics.LEFT | Graphics.TOP);
            g.drawImage(images[68], 0, 254, Graphics.LEFT | Graphics.TOP);
            g.drawImage(images[69], 224, 254, Graphics.LEFT | Graphics.TOP);

        }

        // draws the comma-separated lines of the info text, typed out up to the current position
        g.setColor(10, 3, 105);
        String infoLine = infoLines[rblock];
        int pos = pendingAction;

        Graphics g1 = g;
        int currentPos = pos;
        int noc = 4;
        int horiforOneline = 167;
        int startForOneline = 24;
        String text = infoLine;
        int[] position = new int[noc];

        int lastPos = 0;
        for (int i = 0; i < noc; i++) {
            // The text is read as a lead character followed by four comma-ended lines. The search
            // starts past index 0, and the text needs four such commas.
            position[i] = text.indexOf(',', lastPos + 1);
            lastPos = position[i];
        }

        if (currentPos < 0) {
            for (int i = 0; i < noc; i++) {

                if (i == 0) {
                    g1.drawString(text.substring(1, position[0]), startForOneline, horiforOneline, Graphics.LEFT | Graphics.TOP);
                } else {
                    g1.drawString(text.substring(position[i - 1] + 1, position[i]), startForOneline, horiforOneline + fontHeight * i, Graphics.LEFT | Graphics.TOP);
                }

            }
        }

        if (currentPos >= 0) {
            // Only the line containing the typed position is drawn, and the position should be at
            // least 1.
            for (int i = 0; i < noc; i++) {
                if (i == 0) {

                    if (currentPos <= position[i]) {
                        g1.drawString(text.substring(1, currentPos), startForOneline, horiforOneline, Graphics.LEFT | Graphics.TOP);
                        break;
                    }

                } else {

                    if (currentPos <= position[i]) {

                        g1.drawString(text.substring(position[i - 1] + 1, currentPos), startForOneline, horiforOneline + fontHeight * i, Graphics.LEFT | Graphics.TOP);
                        break;
                    }

                }
            }
            // Once typing reaches the last comma, every later call draws all four lines in full.
            if (position[noc - 1] <= currentPos) {
                pendingAction = -1;
            }
        }

    }

}
