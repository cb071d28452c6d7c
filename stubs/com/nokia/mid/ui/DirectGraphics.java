// Stand-in for the phone vendor's UI API (com.nokia.mid.ui), written for running
// under MicroEmulator. It holds only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;

    // Draws the image at (x, y) with a MIDP anchor; manipulation FLIP_HORIZONTAL mirrors it.
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
