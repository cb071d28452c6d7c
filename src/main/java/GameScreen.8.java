import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas whose paint draws one of several screens, chosen by frameDelay. Nearly all state is
 * static, so it is shared by every instance.
 */
public final class GameScreen extends GameCanvas implements Runnable  {
    private LoadingScreen controller;
    private static boolean running = true;
    private static int screenHeight = 240;
    private static int screenWidth = 240;
    private static boolean musicMuted;
    /**
     * Six per-level best times in milliseconds. The record screen splits them into mm:ss:hh
     * digits.
     */
    private static int[] bestTimes = new int[6];
    private static int[] bestScores = new int[6];
    /**
     * Seven entries, because the record screen reads it with cursor, which runs 0..6 there.
     */
    private static int[] levelProgress = new int[7];
    private static boolean repaintNeeded;
    /**
     * paint switches on this value to pick which screen to draw. The status bar is skipped for 20,
     * 25, 99 and all values of 0 or below.
     */
    private static int frameDelay;
    private static int dialogX;
    private static int dialogY;
    private static int dialogSize;
    private static int cursor;
    private static int fontHeight;
    private static int menuState;
    private static int maxScore;
    private static int animFrame2;
    private static boolean isTimerPaused;
    /**
     * paint reads indexes 0..251, which is why the array holds 252 entries.
     */
    private static Image[] images = new Image[252];
    private static boolean dirty;
    private static String leftStatus = "";
    private static String messageLine2 = "";
    private boolean exitConfirm = false;
    private boolean connectSelected = false;
    private boolean frozen;

    public final void paint(Graphics graphics) {

				Graphics g=graphics;
				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        // paint draws only while this flag is set and clears it at the end. A second paint with no
        // new request draws nothing and leaves the previous frame on screen.
        if (!isTimerPaused)
            return;

				// One-shot full clear to black. The colour is left at white for whatever the
				// screen below draws first.
				if(dirty) {
						dirty=false;
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFFFFFF);
				}
        // Anchor values used below are Graphics constants: 20 is TOP|LEFT, 17 is TOP|HCENTER, 24
        // is TOP|RIGHT, 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
        switch (frameDelay) {
            // Record screen. cursor 0 shows the totals over all six levels, and cursor 1..6 shows
            // the level at index cursor - 1.
            case 3:
                graphics.setColor(0x0000FF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(images[42], 5, 11, 20);
                g.setColor(0x00C8F0);
                g.fillRect(22, 75, 194, 26);

                g.drawImage(images[0], 6, 47, 20);
                g.drawImage(images[1], 216, 47, 20);
                g.drawImage(images[2], 6, 101, 20);
                g.drawImage(images[3], 216, 101, 20);

                // The border is built from 4-pixel tiles. 49 tiles run from x 22 to 214 between
                // the corners at 6 and 216, and 7 tiles run from y 75 to 99 between the corners at
                // 47 and 101.
                for (int i = 0; i < 49; ++i) {
                    g.drawImage(images[4], 22 + (i * 4), 47, 20);
                    g.drawImage(images[5], 22 + (i * 4), 101, 20);

                    if (i < 7) {
                        g.drawImage(images[6], 6, 75 + (i * 4), 20);
                        g.drawImage(images[7], 216, 75 + (i * 4), 20);
                    }
                }

                // blink the selection markers
                if (++animFrame2 > 5) {
                    // After the increment, animFrame2 values 1..5 show the markers and 6..10 hide
                    // them, with a reset at 10. That gives a 10-frame blink, visible for half of
                    // it.
                    if (animFrame2 >= 10) {
                        animFrame2 = 0;
                    }
                } else {
                    g.drawImage(images[31], 27, 53, 20);
                    g.drawImage(images[32], 204, 53, 20);
                }
                switch (cursor) {
                    case 0:
                        g.drawImage(images[10], 46, 53, 20);
                        g.drawImage(images[136], 101, 54, 20);

                        // The total appears only once the last level has a non-zero best score.
                        // Until then every slot gets a placeholder.
                        if (bestScores[5] != 0) {
                            int totalMs = 0;
                            int totalScore = 0;
                            for (int k = 0; k < 6; ++k) {
                                totalMs += bestTimes[k];
                                totalScore += bestScores[k];
                            }
                            // 3599990 ms is 59:59.99, the largest value the two minute digits can
                            // show.
                            if (totalMs > 3599990) {
                                totalMs = 3599990;
                            }
                            // Digit d is images[11 + d]. For example, 83456 ms gives 01:23:45: 83
                            // s is 1 min 23 s, and 83456 / 100 and / 10 give the last two digits 4
                            // and 5. The final millisecond digit is dropped.
                            int totalMinTens = ((totalMs / 1000) / 60 / 10) % 10;
                            g.drawImage(images[totalMinTens + 11], 32, 81, 20);
                            int totalMinOnes = (totalMs / 1000) / 60 % 10;
                            g.drawImage(images[totalMinOnes + 11], 42, 81, 20);

                            g.drawImage(images[22], 49, 80, 20);
                            int totalSecTens = (totalMs / 1000 % 60) / 10 % 10;
                            g.drawImage(images[totalSecTens + 11], 56, 81, 20);
                            int totalSecOnes = (totalMs / 1000 % 60) % 10;
                            g.drawImage(images[totalSecOnes + 11], 66, 81, 20);
                            g.drawImage(images[22], 73, 80, 20);
                            int totalMsHundreds = (totalMs / 100) % 10;
                            g.drawImage(images[totalMsHundreds + 11], 80, 81, 20);
                            int totalMsTens = (totalMs / 10) % 10;
                            g.drawImage(images[totalMsTens + 11], 90, 81, 20);

                            // Eight right-aligned slots, 10 px apart from x 127 to 197, with
                            // leading zeros suppressed. For example, 4051 draws 4, 0, 5, 1 at x
                            // 167, 177, 187 and 197. Only the low eight digits of larger values
                            // are drawn.
                            if (totalScore >= 10000000) {
                                g.drawImage(images[(11 + ((totalScore / 10000000) % 10))], 127, 81, 20);
                            }
                            if (totalScore >= 1000000) {
                                g.drawImage(images[(11 + ((totalScore / 1000000) % 10))], 137, 81, 20);
                            }
                            if (totalScore >= 100000) {
                                g.drawImage(images[(11 + ((totalScore / 100000) % 10))], 147, 81, 20);
                            }
                            if (totalScore >= 10000) {
                                g.drawImage(images[(11 + ((totalScore / 10000) % 10))], 157, 81, 20);
                            }
                            if (totalScore >= 1000) {
                                g.drawImage(images[(11 + ((totalScore / 1000) % 10))], 167, 81, 20);
                            }
                            if (totalScore >= 100) {
                                g.drawImage(images[(11 + ((totalScore / 100) % 10))], 177, 81, 20);
                            }
                            if (totalScore >= 10) {
                                g.drawImage(images[(11 + ((totalScore / 10) % 10))], 187, 81, 20);
                            }
                            g.drawImage(images[(11 + (totalScore % 10))], 197, 81, 20);
                        } else {
                            // A placeholder glyph in every time and score slot, drawn 4 px lower
                            // than the digits.
                            g.drawImage(images[21], 32, 85, 20);
                            g.drawImage(images[21], 42, 85, 20);

                            g.drawImage(images[22], 49, 80, 20);
                            g.drawImage(images[21], 56, 85, 20);
                            g.drawImage(images[21], 66, 85, 20);
                            g.drawImage(images[22], 73, 80, 20);
                            g.drawImage(images[21], 80, 85, 20);
                            g.drawImage(images[21], 90, 85, 20);

                            for (int i = 0; i < 8; ++i) {
                                g.drawImage(images[21], 124 + (i * 10), 85, 20);
                            }
                        }
                        break;
                    default:
                        // Levels with index cursor - 1 at most maxScore count as unlocked. Any
                        // other level gets the row of images[244] and placeholders instead of its
                        // name and record.
                        if (maxScore >= (cursor - 1)) {
                            g.drawImage(images[(43 + (cursor - 1))], 47, 54, 20);
                            if (bestScores[cursor - 1] != 0) {

                                // Same mm:ss:hh split as the total above, applied to this level's
                                // best time.
                                int levelMinTens = (bestTimes[cursor - 1] / 1000 / 60 / 10) % 10;
                                g.drawImage(images[levelMinTens + 11], 32, 81, 20);
                                int levelMinOnes = (bestTimes[cursor - 1] / 1000 / 60) % 10;
                                g.drawImage(images[levelMinOnes + 11], 42, 81, 20);

                                g.drawImage(images[22], 49, 82, 20);
                                int levelSecTens = (bestTimes[cursor - 1] / 1000 % 60) / 10 % 10;
                                g.drawImage(images[levelSecTens + 11], 56, 81, 20);
                                int levelSecOnes = (bestTimes[cursor - 1] / 1000 % 60) % 10;
                                g.drawImage(images[levelSecOnes + 11], 66, 81, 20);
                                g.drawImage(images[22], 73, 80, 20);
                                int levelMsHundreds = (bestTimes[cursor - 1] / 100) % 10;
                                g.drawImage(images[levelMsHundreds + 11], 80, 81, 20);
                                int levelMsTens = (bestTimes[cursor - 1] / 10) % 10;
                                g.drawImage(images[levelMsTens + 11], 90, 81, 20);
                                if (bestScores[cursor - 1] >= 10000000) {
                                    g.drawImage(images[11 + ((bestScores[cursor - 1] / 10000000) % 10)], 127, 81, 20);
                                }
                                if (bestScores[cursor - 1] >= 1000000) {
                                    g.drawImage(images[11 + ((bestScores[cursor - 1] / 1000000) % 10)], 137, 81, 20);
                                }
                                if (bestScores[cursor - 1] >= 100000) {
                                    g.drawImage(images[11 + ((bestScores[cursor - 1] / 100000) % 10)], 147, 81, 20);
                                }
                                if (bestScores[cursor - 1] >= 10000) {
                                    g.drawImage(images[11 + ((bestScores[cursor - 1] / 10000) % 10)], 157, 81, 20);
                                }
                                if (bestScores[cursor - 1] >= 1000) {
                                    g.drawImage(images[11 + ((bestScores[cursor - 1] / 1000) % 10)], 167, 81, 20);
                                }
                                if (bestScores[cursor - 1] >= 100) {
                                    g.drawImage(images[11 + ((bestScores[cursor - 1] / 100) % 10)], 177, 81, 20);
                                }
                                if (bestScores[cursor - 1] >= 10) {
                                    g.drawImage(images[11 + ((bestScores[cursor - 1] / 10) % 10)], 187, 81, 20);
                                }

                                g.drawImage(images[(11 + (bestScores[cursor - 1] % 10))], 197, 81, 20);
                            } else {
                                g.drawImage(images[21], 32, 85, 20);
                                g.drawImage(images[21], 42, 85, 20);

                                g.drawImage(images[22], 49, 80, 20);
                                g.drawImage(images[21], 56, 85, 20);
                                g.drawImage(images[21], 66, 85, 20);
                                g.drawImage(images[22], 73, 80, 20);
                                g.drawImage(images[21], 80, 85, 20);
                                g.drawImage(images[21], 90, 85, 20);

                                for (int i = 0; i < 8; ++i) {
                                    g.drawImage(images[21], 124 + (i * 10), 85, 20);
                                }
                            }
                        } else {
                            // level still locked
                            for (int j = 0; j < 6; ++j) {
                                g.drawImage(images[244], 84 + (j * 12), 54, 20);
                            }

                            g.drawImage(images[21], 32, 85, 20);
                            g.drawImage(images[21], 42, 85, 20);

                            g.drawImage(images[22], 49, 80, 20);
                            g.drawImage(images[21], 56, 85, 20);
                            g.drawImage(images[21], 66, 85, 20);
                            g.drawImage(images[22], 73, 80, 20);
                            g.drawImage(images[21], 80, 85, 20);
                            g.drawImage(images[21], 90, 85, 20);

                            for (int i = 0; i < 8; ++i) {
                                g.drawImage(images[21], 124 + (i * 10), 85, 20);
                            }
                        }
                        break;
                }
                if (levelProgress[cursor] > 0 || menuState == 1) {
                    graphics.setColor(0x0A0369);
                }
                break;
            case 1:
                // Sub-screens of frameDelay 1, chosen by menuState.
                switch (menuState) {
                    case 0:
                        g.drawImage(images[25], 0, 0, 20);
                        // Same 10-frame blink as on the record screen. It shares the animFrame2
                        // counter, so switching screens can start mid-cycle.
                        if (++animFrame2 > 5) {
                            if (animFrame2 >= 10) {
                                animFrame2 = 0;
                            }
                        } else {
                            g.drawImage(images[27], screenWidth / 2 - images[27].getWidth() / 2, 254, 20);
                        }
                        break;
                    case 1:
                        // This panel is drawn only when repaintNeeded is set and is cleared right
                        // after. Later paints leave it as it is until the flag is set again.
                        if (repaintNeeded) {
                            repaintNeeded = false;

                            g.drawImage(images[25], screenWidth / 2 - 120, screenHeight / 2 - 160, 20);
                            g.setColor(0x00C8F0);
                            g.fillRect(71, 154, 107, 45);

                            // 27 four-pixel tiles cover x 71 to 175, matching the 107-wide fill.
                            // 11 tiles cover y 154 to 194.
                            for (int i = 0; i < 27; ++i) {
                                g.drawImage(images[4], 71 + (i * 4), 126, 20);
                                g.drawImage(images[5], 71 + (i * 4), 198, 20);
                            }
                            for (int i = 0; i < 11; ++i) {
                                g.drawImage(images[6], 55, 154 + (i * 4), 20);
                                g.drawImage(images[7], 178, 154 + (i * 4), 20);
                            }

                            g.drawImage(images[0], 55, 126, 20);
                            g.drawImage(images[1], 178, 126, 20);
                            g.drawImage(images[2], 55, 198, 20);
                            g.drawImage(images[3], 178, 198, 20);

                            g.drawImage(images[28], screenWidth / 2, 132, 17);

                            g.setColor(0xFFFFFF);

                            int left_marker_X = 0, right_marker_X = 0, left_right_marker_Y 
                                = 0;
                            // Each option draws its label centred just right of mid-screen. The
                            // marker x pair is matched to that label's width.
                            switch (cursor) {
                                case 1:
                                    g.setColor(0x00C8F0);
                                    // The label image follows musicMuted: 246 when sound is on,
                                    // 247 when muted.
                                    if (musicMuted == false) {
                                        g.drawImage(images[246], screenWidth / 2 + 3, 166, 17);
                                    } else {
                                        g.drawImage(images[247], screenWidth / 2 + 3, 166, 17);
                                    }
                                    left_marker_X = 81;
                                    right_marker_X = 158;
                                    left_right_marker_Y = 166;
                                    break;
                                case 3:
                                    g.drawImage(images[248], screenWidth / 2 + 1, (166), 17);
                                    left_marker_X = 90;
                                    right_marker_X = 145;
                                    left_right_marker_Y = (166);
                                    break;
                                case 2:
                                    g.drawImage(images[249], screenWidth / 2 + 1, (166), 17);
                                    left_marker_X = 90;
                                    right_marker_X = 145;
                                    left_right_marker_Y = (166);
                                    break;
                                case 5:
                              	  g.drawImage(images[250], screenWidth / 2 + 1, (166), 17);
		                          left_marker_X = 90;
		                          right_marker_X = 145;
		                          left_right_marker_Y = (166);
                                    break;
                                case -2010:
                                    g.drawImage(images[251], (screenWidth / 2) + 1, 166, 17);
                                    left_marker_X = 81;
                                    right_marker_X = 158;
                                    left_right_marker_Y = 166;
                                    break;
                                case 0:
                                    g.drawImage(images[29], screenWidth / 2 + 2, 166, 17);
                                    left_marker_X = 78;
                                    right_marker_X = 159;
                                    left_right_marker_Y = 166;
                                    break;
                                case 4:
                                    g.drawImage(images[30], screenWidth / 2 + 4, 166, 17);
                                    left_marker_X = 87;
                                    right_marker_X = 154;
                                    left_right_marker_Y = 166;
                                    break;
                                // For any other cursor value the markers keep their initial 0, 0
                                // and are drawn at the top-left corner.
                                default:
                                    break;
                            }
                            g.drawImage(images[31], left_marker_X, left_right_marker_Y, 20);
                            g.drawImage(images[32], right_marker_X, left_right_marker_Y, 20);
                        }
                        break;
                    case 2:
                        int i, j;
                        // The six level rows are drawn only on request. The animated cursor frame
                        // after this block is drawn on every paint.
                        if (repaintNeeded) {
                            repaintNeeded = false;

                            g.setColor(0x000000);
                            g.fillRect(0, 0, screenWidth, (screenHeight + 30));
                            g.setColor(0x0000FF);
                            g.fillRect(0, 30, 240, 240);
                            g.drawImage(images[41], -20, 41, 20);
                            // rows alternate between two styles; locked levels get placeholder tiles
                            for (i = 0; i < 6; ++i) {
                                if (i % 2 == 0) {
                                    if (maxScore >= i) {
                                        g.drawImage(images[37], screenWidth / 2, (41 + i * 30) + 30, 17);
                                        g.drawImage(images[i + 43], 86, (48 + i * 30) + 30 + 1, 20);
                                        g.drawImage(images[55], 6, (49 + i * 30) + 30, 20);
                                    } else {
                                        g.drawImage(images[39], screenWidth / 2, (41 + i * 30) + 30, 17);
                                        for (j = 0; j < 3; ++j) {
                                            g.drawImage(images[64], 13 + j * 17, (47 + i * 30) + 30, 20);
                                        }
                                        for (j = 0; j < 6; ++j) {
                                            g.drawImage(images[64], 97 + j * 17, (47 + i * 30) + 30, 20);
                                        }
                                    }
                                } else {
                                    if (maxScore >= i) {
                                        g.drawImage(images[38], screenWidth / 2, (41 + i * 30) + 30, 17);
                                        g.drawImage(images[i + 43], 86, (48 + i * 30) + 30 + 1, 20);
                                        g.drawImage(images[56], 6, (49 + i * 30) + 30, 20);
                                    } else {
                                        g.drawImage(images[40], screenWidth / 2, (41 + i * 30) + 30, 17);
                                        for (j = 0; j < 3; ++j) {
                                            g.drawImage(images[65], 13 + j * 17, (47 + i * 30) + 30, 20);
                                        }
                                        for (j = 0; j < 6; ++j) {
                                            g.drawImage(images[65], 97 + j * 17, (47 + i * 30) + 30, 20);
                                        }
                                    }
                                }

                                // Unlocked rows show their own images i + 49 and i + 57. Locked
                                // rows show the single images[63] on the right.
                                if (maxScore >= i) {
                                    g.drawImage(images[i + 49], 52, (48 + i * 30) + 30 + 1, 20);
                                    g.drawImage(images[i + 57], 214, (44 + i * 30) + 30, 20);
                                } else {
                                    g.drawImage(images[63], 214, (44 + i * 30) + 30, 20);
                                }
                            }
                        }
                        // Cycles 0, 1, 2 through images 33..35. A larger value left over from
                        // another screen's blink is reset here first.
                        if (animFrame2 > 2) {
                            animFrame2 = 0;
                        }
                        // Same y as row cursor in the list above, so cursor must stay within 0..5
                        // to land on a row.
                        g.drawImage(images[(33 + animFrame2)], screenWidth / 2, (41 + cursor * 30) + 30, 17);
                        animFrame2++;

                        break;
                    default:
                        break;
                }
                break;
            // Two-state confirmation dialog. The answer text shown follows connectSelected.
            case -4:
                g.drawImage(images[25], screenWidth / 2 - 120, screenHeight / 2 - 160, 20);
                g.setColor(0x00C8F0);
                g.fillRect(71, 126, 107, 73);

                for (int i = 0; i < 27; ++i) {
                    g.drawImage(images[4], 71 + (i * 4), 98, 20);
                    g.drawImage(images[5], 71 + (i * 4), 198, 20);
                }
                for (int i = 0; i < 20; ++i) {
                    g.drawImage(images[6], 55, 126 + (i * 4), 20);
                    g.drawImage(images[7], 178, 126 + (i * 4), 20);
                }

                g.drawImage(images[0], 55, 98, 20);
                g.drawImage(images[1], 178, 98, 20);
                g.drawImage(images[2], 55, 198, 20);
                g.drawImage(images[3], 178, 198, 20);

                // Anchor 17 centres the text horizontally on screenWidth / 2.
                drawOutlinedText(g,"连接网络", screenWidth / 2, 130, 17, 0, 0xFFFFFF);
                if (connectSelected) {
                		drawOutlinedText(g,"是", screenWidth / 2, 166, 17, 0, 0xFFFFFF);
                }
                else {
	            drawOutlinedText(g,"否", screenWidth / 2, 166, 17, 0, 0xFFFFFF);
                }
                
    	 		// Anchor 24 puts the left marker's right edge 20 px left of centre. The right
    	 		// marker starts 20 px right of centre, framing the answer.
    	 		g.drawImage(images[31], screenWidth / 2 - 20, 166, 24);
                g.drawImage(images[32], screenWidth / 2 + 20, 166, 20);
                break;
            // Same dialog layout as above, with the answer following exitConfirm.
            case -3:
                g.drawImage(images[25], screenWidth / 2 - 120, screenHeight / 2 - 160, 20);
                g.setColor(0x00C8F0);
                g.fillRect(71, 126, 107, 73);

                for (int i = 0; i < 27; ++i) {
                    g.drawImage(images[4], 71 + (i * 4), 98, 20);
                    g.drawImage(images[5], 71 + (i * 4), 198, 20);
                }
                for (int i = 0; i < 20; ++i) {
                    g.drawImage(images[6], 55, 126 + (i * 4), 20);
                    g.drawImage(images[7], 178, 126 + (i * 4), 20);
                }

                g.drawImage(images[0], 55, 98, 20);
                g.drawImage(images[1], 178, 98, 20);
                g.drawImage(images[2], 55, 198, 20);
                g.drawImage(images[3], 178, 198, 20);

                drawOutlinedText(g,"退出游戏", screenWidth / 2, 130, 17, 0, 0xFFFFFF);
                if (exitConfirm) {
                		drawOutlinedText(g,"是", screenWidth / 2, 166, 17, 0, 0xFFFFFF);
                }
                else {
	            drawOutlinedText(g,"否", screenWidth / 2, 166, 17, 0, 0xFFFFFF);
                }
                
    	 		g.drawImage(images[31], screenWidth / 2 - 20, 166, 24);
                g.drawImage(images[32], screenWidth / 2 + 20, 166, 20);
                break;
                
            case -2:
                controller.paintFrame(graphics);
                break;
                
            case -1:
                controller.paint(graphics);
                break;
                
            // 25 uses dialogSize for the third argument, while 20 passes a fixed 26.
            case 25:
                drawLoadProgress(dialogX, dialogY, dialogSize, true, graphics);
                break;
            case 20:
                drawLoadProgress(dialogX, dialogY, 26, false, graphics);
                break;
            case 2:
                paintScene(graphics);
                break;
            // Scrolling text screen with a fixed layout that assumes 320 px of height. The frame
            // bottom sits at y 290, and the side tiles run y 24 to 272.
            case 5:
            {
                	Graphics gfx = graphics;

                graphics.setColor(0x0000FF);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.setColor(0x00C8F0);
                // 320 - 34 gives a 286-high inner fill starting at y 2.
                gfx.fillRect(2, 2, screenWidth - 2, 320 - 34);

                gfx.drawImage(images[0], 0, (0), 20);
                gfx.drawImage(images[1], (screenWidth), (0), 24);
                gfx.drawImage(images[2], 0, 290, 18 + 18);
                gfx.drawImage(images[3], (screenWidth), (288 + 2), 22 + 18);

                for (int i = 0; i < 54; ++i) {
                    gfx.drawImage(images[4], (10 + (i * 4)), (0), 20);
                    gfx.drawImage(images[5], (10 + (i * 4)), (288 + 2), 18 + 18);
                }
                for (int i = 0; i < 63; ++i) {
                    gfx.drawImage(images[6], (0), (24 + (i * 4)), 20);
                    gfx.drawImage(images[7], (screenWidth), (24 + (i * 4)), 24);
                }

                gfx.drawImage(images[249], (screenWidth / 2), (5), 17);

                gfx.setColor(0x000000);
																// Eleven lines are shown starting at line cursor,
																// spaced by fontHeight from y 31. The bounds check
																// turns lines past either end into blanks instead of
																// an exception.
																for (int i=0; i<11; i++ ) {
                	if(0 <=i+cursor && i+cursor < helpLines.length)
											gfx.drawString(helpLines[i+cursor], (screenWidth / 2), 26+fontHeight*i+5, 17);
																}
																gfx.setColor(0xFFFFFF);
                // scroll indicators
                if(cursor>0) {
                	for(int i=0;i<3;i++)
                		gfx.drawLine((120-1)-i, 24+i, 120+i, 24+i);
                }
                // The down arrow shows while cursor is below the fixed value 67.
                if(cursor<67) {
                	for(int i=0;i<3;i++)
                		gfx.drawLine((120-1)-i, 277-i, 120+i, 277-i);
                }
                break;
            }
            // Same frame and scrolling as the help screen, with the text taken from creditsLines.
            case 6:
            {
                	Graphics gfx = graphics;

                graphics.setColor(0x0000FF);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.setColor(0x00C8F0);
                gfx.fillRect(2, 2, screenWidth - 2, 320 - 34);

                gfx.drawImage(images[0], 0, (0), 20);
                gfx.drawImage(images[1], (screenWidth), (0), 24);
                gfx.drawImage(images[2], 0, 290, 18 + 18);
                gfx.drawImage(images[3], (screenWidth), (288 + 2), 22 + 18);

                for (int i = 0; i < 54; ++i) {
                    gfx.drawImage(images[4], (10 + (i * 4)), (0), 20);
                    gfx.drawImage(images[5], (10 + (i * 4)), (288 + 2), 18 + 18);
                }
                for (int i = 0; i < 63; ++i) {
                    gfx.drawImage(images[6], (0), (24 + (i * 4)), 20);
                    gfx.drawImage(images[7], (screenWidth), (24 + (i * 4)), 24);
                }

                gfx.drawImage(images[248], (screenWidth / 2), (5), 17);

                gfx.setColor(0x000000);
																for (int i=0; i<11; i++ ) {
                	if(0 <=i+cursor && i+cursor < creditsLines.length)
											gfx.drawString(creditsLines[i+cursor], (screenWidth / 2), 26+fontHeight*i+5, 17);
																}
																gfx.setColor(0xFFFFFF);
                // scroll indicators
                if(cursor>0) {
                	for(int i=0;i<3;i++)
                		gfx.drawLine((120-1)-i, 24+i, 120+i, 24+i);
                }
                // The limit here is creditsLines.length - 11, the last start that still fills all
                // eleven rows.
                if(cursor<creditsLines.length-11) {
                	for(int i=0;i<3;i++)
                		gfx.drawLine((120-1)-i, 277-i, 120+i, 277-i);
                }
                break;
            }
            case 99:
            {	
            	// When frozen, a fixed 320 x 240 layout centred at x 160 is drawn, independent of
            	// screenWidth and screenHeight.
            	if(frozen) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    graphics.setColor(16777215);
                    graphics.drawString("应用程序不支持该画面方向的显示，", 160, 105, 17);
                    graphics.drawString("请旋转您的手机至正确方向。", 160, 135, 17);
                    break;
            	}
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.drawString("请按确认键返回游戏", screenWidth / 2, screenHeight / 2, 17);
                    break;
                
            }
            default:
                break;
        }
				// With menuState 111, LoadingScreen's background is painted after, and over, the
				// screen drawn above.
				if(menuState==111)
					LoadingScreen.paintBackground(graphics);
				// status bar with a dark shadow under the text
				if(frameDelay!=20 && frameDelay!=25 && frameDelay!=99 && frameDelay>0) {
					g=graphics;
					graphics.setColor(0x000000);
					// == compares references, so the black strip is drawn only while messageLine2
					// is the same object as the "" literal, as it is at field init, and menuState
					// is 0.
					if (messageLine2=="" && menuState==0) {
						g.fillRect(0, screenHeight-28,screenWidth, screenHeight);
					}
					
					// Each text is drawn twice in dark blue, one pixel right and one pixel down,
					// and then once in white. The white pass must come last to sit on top of the
					// shadow.
					g.setColor(0x000055);
					g.drawString(leftStatus, 2, screenHeight-25-1,20);
					g.drawString(leftStatus, 2-1, (screenHeight-25-1)+1,20);
					// Right-aligned: x = screenWidth - text width - 1, plus 1 for the shadow pass.
					// The width comes from the same small proportional font set at the start of
					// paint.
					g.drawString(messageLine2, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(messageLine2)-1)+1, screenHeight-25-1,20);
					g.drawString(messageLine2, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(messageLine2)-1), (screenHeight-25-1)+1,20);
					g.setColor(0xFFFFFF);
					g.drawString(leftStatus, 1, screenHeight-25-1,20);
					g.drawString(messageLine2, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(messageLine2)-1), screenHeight-25-1,20);
				}

		// Clearing the flag here makes each request produce exactly one drawn frame.
		isTimerPaused = false;

        graphics.setColor(0xFF0000);
				graphics.drawString("", 10, 10, 0);
    }
}
