import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen 
extends GameCanvas
implements Runnable
{

    private LoadingScreen controller;
    private static boolean running = true;
    private int tick;
    private static int screenHeight = 240;
    private static int screenWidth = 240;
    private Graphics graphics = this.getGraphics();
    private static int[] mapTiles = new int[180];
    private static int[] atanThresholds = new int[45];
    private static int backgroundX;
    //Animations.
    private static int[] animFrame3 = new int[2];
    private static int[] animFrame4 = new int[2];
    private static boolean[] animActive = new boolean[2];
    private static boolean musicMuted;
    private static int[][] levelGrid = new int[4][3];
    private static boolean menuBusy;
    private static int[] bestTimes = new int[6];
    private static int[] bestScores = new int[6];
    private static int[][] itemSlots = new int[2][4];
    private static int backgroundScroll;
    private static int groundY;
    private static int bounceTimer;
    private static int jumpTimer;
    private static int angle;
    private static int budgieX;
    private static int landingCount;
    private static int hitTimer;
    private static long bgmPosition;
    private static int lives;
    private static boolean finalStage;
    private static int mode;
    private static boolean flagged;
    private static int[] animCounters = new int[10];
    private static boolean repaintNeeded;
    private static int frameDelay;
    private static int keyPressed;
    private static int baseY;
    private static int levelNumber;
    private static int levelCount;
    private static int cursor;
    private static int menuState;
    private static int maxScore;
    private static int cursorX;
    private static int[][] activeTiles = new int[2][2];
    private static int[] activeTimers = new int[10];
    private static int enemyWidth;
    private static int gateX;
    private static int pendingAction;
    private static Image images[] = new Image[252];
    private static boolean dirty;
    private static int deathCount = 0;
    private static boolean bossDefeated = false;
    private static boolean gameOver = false;

    /**
     * angle ~ [0 -> 719]
     */
    private static int sin(int angle) {
        int sinIndex;
        // Angles run 0..719, two units per degree, and mapTiles holds only the first quarter wave
        // (180 entries), so the other three quarters are mirrored or negated out of it. A negative
        // angle keeps its sign under Java's %, gives a negative index and throws.
        if ((sinIndex = angle % 720) < 180) {            
            return mapTiles[sinIndex];
        }
        //180..359
        if (sinIndex < 360) {
            // Second quarter reads the table backwards, e.g. 200 -> index 159.
            return mapTiles[359 - sinIndex];
        }
        //360..539
        if (sinIndex < 540) {
            sinIndex -= 360;
            return -mapTiles[sinIndex];
        }
        //540..719
        sinIndex = 540 - 1 + 180 - sinIndex;
        return -mapTiles[sinIndex];
    }
    /**
     * return ATan2 angle [0 -> 719]
     */
    private static int atan2Angle(int x, int y) {
        // Both sides are scaled by 2^15 so the ratio below is a fixed-point fraction of 32768. |x|
        // or |y| of 65536 or more overflows this shift.
        int xP = Math.abs(x) << 15, yP = Math.abs(y) << 15;
        //Vertical direction.
        if ((xP >> 15) == 0)
        {
            if (y >= 0)
                return 360;
            return 0;
        }
        //Horizontal direction.
        if ((yP >> 15) == 0)
        {
            if (x >= 0)
                return 180;
            return 540;
        }
        int ratio, xLarger;
        if (xP > yP) {
            // Always the smaller side over the larger, so ratio stays in 0..32768, e.g. x = 10, y
            // = 5 gives 163840 / 10 = 16384, one half. Equal sides take the else branch and give
            // 32768.
            ratio = yP / (xP >> 15);
            xLarger = 1;
        } 
        else {
            ratio = xP / (yP >> 15);
            xLarger = 0;
        }
        //Find angle in 1st quadrant
        int masterAngle;
        // First degree whose threshold exceeds the ratio. If none does, the loop leaves
        // masterAngle at 45.
        for (masterAngle=0; masterAngle<45; masterAngle++) {
            if (ratio < atanThresholds[masterAngle]) {
                break;
            }
        }
        if (xLarger == 1) {
            // The table covers 0..45 degrees of smaller/larger. When x is the larger side the
            // angle is measured from the other axis.
            masterAngle = 90 - masterAngle;
        }       
        //Mirror for y >= 0
        if (y >= 0) {
            masterAngle = 180 - masterAngle;
        }
        //Mirror for x < 0
        if (x < 0) {
                masterAngle = 360 - masterAngle;
        }
        //Multiply by 2.
        return masterAngle<<1;
    }

    /**
     * Resets the per-level state, then places the enemies for layout enemyIdx (0..5). Any other
     * index only gets the reset. Each row: [0] is a kind, [1] a start x, [2] a y, and [1] always
     * lies within [3]..[4]. Every x is shifted by gateX/2.
     */
    private static void setupLevel(int enemyIdx) {
        finalStage = true;
        flagged = false;
        bounceTimer = 0;
        jumpTimer = 0;
        angle = 0;
        budgieX = 0;
        bgmPosition = 0;
        landingCount = 0;             
        hitTimer = 0;
        mode = 0;
                switch(enemyIdx)
                {
                    case 0:
                        activeTiles[0][0] = 0;
                        activeTiles[0][1] = 33 + (gateX/2);
                        // y is baseY + screenHeight + offset - enemyWidth/2 + 10, e.g. offset 20
                        // and enemyWidth 20 give baseY + screenHeight + 20.
                        activeTiles[0][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[0][3] = 33 + (gateX/2);
                        activeTiles[0][4] = 33 + (gateX/2);
                        activeTiles[0][5] = 0;
                        activeTimers[0] = 0; animCounters[0] = 0;

                        activeTiles[1][0] = 0;
                        activeTiles[1][1] = 165 + (gateX/2);
                        activeTiles[1][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[1][3] = 165 + (gateX/2);
                        activeTiles[1][4] = 165 + (gateX/2);
                        activeTiles[1][5] = 0;
                        activeTimers[1] = 0; animCounters[1] = 0;

                        activeTiles[2][0] = 0;
                        activeTiles[2][1] = 99 + (gateX/2);
                        activeTiles[2][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[2][3] = 99 + (gateX/2);
                        activeTiles[2][4] = 99 + (gateX/2);
                        activeTiles[2][5] = 0;
                        activeTimers[2] = 0; animCounters[2] = 0;

                        activeTiles[3][0] = 0;
                        activeTiles[3][1] = 99 + (gateX/2);
                        activeTiles[3][2] = baseY + screenHeight + (80 - (enemyWidth/2)) + 10;
                        activeTiles[3][3] = 57 + (gateX/2);
                        activeTiles[3][4] = 141 + (gateX/2);
                        activeTiles[3][5] = 0;
                        activeTimers[3] = 0; animCounters[3] = 0;

                        backgroundScroll = 120;
                        groundY = baseY + screenHeight + 192;
                        lives = 6;
                        break;
                    case 1:
                        // Four enemies 66 apart: x = 0, 66, 132, 198 before the gateX/2 shift.
                        for(int i=0; i<4; i++)
                        {
                            activeTiles[i][0] = 1;
                            activeTiles[i][1] = (i*66) + (gateX/2);
                            activeTiles[i][2] = baseY + screenHeight + 20 - (enemyWidth/2) + 10;
                            activeTiles[i][3] = (i*66) + (gateX/2);
                            activeTiles[i][4] = (i*66) + (gateX/2);
                            activeTiles[i][5] = 0;
                            activeTimers[i] = 0; animCounters[i] = 0;
                        }
                        activeTiles[4][0] = 0;
                        activeTiles[4][1] = 33 + (gateX/2);
                        activeTiles[4][2] = baseY + screenHeight + 50 - (enemyWidth/2) + 10;
                        activeTiles[4][3] = 33 + (gateX/2);
                        activeTiles[4][4] = 165 + (gateX/2);
                        activeTiles[4][5] = 0;
                        activeTimers[4] = 0; animCounters[4] = 0;

                        activeTiles[5][0] = 0;
                        activeTiles[5][1] = 132 + (gateX/2);
                        activeTiles[5][2] = baseY + screenHeight + (80 - (enemyWidth/2)) + 10;
                        activeTiles[5][3] = 66 + (gateX/2);
                        activeTiles[5][4] = 132 + (gateX/2);
                        activeTiles[5][5] = 1;
                        activeTimers[5] = 0; animCounters[5] = 0; 
                        backgroundScroll = 120;
                        groundY = baseY + screenHeight + 202;
                        lives = 6;
                        break;

                    case 2:
                        activeTiles[0][0] = 0;
                        activeTiles[0][1] = 99 + (gateX/2);
                        activeTiles[0][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[0][3] = 99 + (gateX/2);
                        activeTiles[0][4] = 99 + (gateX/2);
                        activeTiles[0][5] = 0;
                        activeTimers[0] = 0; animCounters[0] = 0;

                        activeTiles[1][0] = 0;
                        activeTiles[1][1] = gateX/2;
                        activeTiles[1][2] = baseY + screenHeight + (50 - (enemyWidth/2)) + 10;
                        activeTiles[1][3] = gateX/2;
                        activeTiles[1][4] = 33 + (gateX/2);
                        activeTiles[1][5] = 0;
                        activeTimers[1] = 0; animCounters[1] = 0;

                        activeTiles[2][0] = 3;
                        activeTiles[2][1] = 198 + (gateX/2);
                        activeTiles[2][2] = baseY + screenHeight + (50 - (enemyWidth/2)) + 10;
                        activeTiles[2][3] = 165 + (gateX/2);
                        activeTiles[2][4] = 198 + (gateX/2);
                        activeTiles[2][5] = 1;
                        activeTimers[2] = 0; animCounters[2] = 0;

                        backgroundScroll = 120;
                        groundY = baseY + screenHeight + 192;
                        lives = 6;
                        break;
                    case 3:
                        activeTiles[0][0] = 0;
                        activeTiles[0][1] = 66 + (gateX/2);
                        activeTiles[0][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[0][3] = 33 + (gateX/2);
                        activeTiles[0][4] = 66 + (gateX/2);
                        activeTiles[0][5] = 1;
                        activeTimers[0] = 0; animCounters[0] = 0;

                        activeTiles[1][0] = 0;
                        activeTiles[1][1] = 132 + (gateX/2);
                        activeTiles[1][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[1][3] = 132 + (gateX/2);
                        activeTiles[1][4] = 153 + (gateX/2);
                        activeTiles[1][5] = 0;
                        activeTimers[1] = 0; animCounters[1] = 0;

                        activeTiles[2][0] = 0;
                        activeTiles[2][1] = 132 + (gateX/2);
                        activeTiles[2][2] = baseY + screenHeight + (80 - (enemyWidth/2)) + 10;
                        activeTiles[2][3] = 132 + (gateX/2);
                        activeTiles[2][4] = 153 + (gateX/2);
                        activeTiles[2][5] = 1;
                        activeTimers[2] = 0; animCounters[2] = 0;

                        activeTiles[3][0] = 2;
                        activeTiles[3][1] = 99 + (gateX/2);
                        activeTiles[3][2] = baseY + screenHeight + (160 - (enemyWidth/2)) + 10;
                        activeTiles[3][3] = 78 + (gateX/2);
                        activeTiles[3][4] = 99 + (gateX/2);
                        activeTiles[3][5] = 0;
                        activeTimers[3] = 0; animCounters[3] = 0;
                        backgroundScroll = 120;
                        groundY = baseY + screenHeight + 216;
                        lives = 6;
                        break;
                    case 4:
                        activeTiles[0][0] = 0;
                        activeTiles[0][1] = 0 + (gateX/2);
                        activeTiles[0][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[0][3] = 0 + (gateX/2);
                        activeTiles[0][4] = 33 + (gateX/2);
                        activeTiles[0][5] = 0;
                        activeTimers[0] = 0; animCounters[0] = 0;

                        activeTiles[1][0] = 0;
                        activeTiles[1][1] = 198 + (gateX/2);
                        activeTiles[1][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[1][3] = 165 + (gateX/2);
                        activeTiles[1][4] = 198 + (gateX/2);
                        activeTiles[1][5] = 1;
                        activeTimers[1] = 0; animCounters[1] = 0;

                        activeTiles[2][0] = 3;
                        activeTiles[2][1] = 99 + (gateX/2);
                        activeTiles[2][2] = baseY + screenHeight + (40 - (enemyWidth/2)) + 10;
                        activeTiles[2][3] = 66 + (gateX/2);
                        activeTiles[2][4] = 165 + (gateX/2);
                        activeTiles[2][5] = 1;
                        activeTimers[2] = 0; animCounters[2] = 0;

                        activeTiles[3][0] = 2;
                        activeTiles[3][1] = 99 + (gateX/2);
                        activeTiles[3][2] = baseY + screenHeight + (160 - (enemyWidth/2)) + 10;
                        activeTiles[3][3] = 66 + (gateX/2);
                        activeTiles[3][4] = 165 + (gateX/2);
                        activeTiles[3][5] = 0;
                        activeTimers[3] = 0; animCounters[3] = 0;

                        backgroundScroll = 120;
                        groundY = baseY + screenHeight + 240;
                        lives = 6;
                        break;
            
                    case 5:
                        activeTiles[0][0] = 0;
                        activeTiles[0][1] = 33 + (gateX/2);
                        activeTiles[0][2] = baseY + screenHeight + (20 - (enemyWidth/2)) + 10;
                        activeTiles[0][3] = 33 + (gateX/2);
                        activeTiles[0][4] = 165 + (gateX/2);
                        activeTiles[0][5] = 1;
                        activeTimers[0] = 0; animCounters[0] = 0;

                        activeTiles[1][0] = 3;
                        activeTiles[1][1] = 165 + (gateX/2);
                        activeTiles[1][2] = baseY + screenHeight + (40 + (enemyWidth/2)) + 10;
                        activeTiles[1][3] = 33 + (gateX/2);
                        activeTiles[1][4] = 165 + (gateX/2);
                        activeTiles[1][5] = 0;
                        activeTimers[1] = 0; animCounters[1] = 0;

                        activeTiles[2][0] = 2;
                        activeTiles[2][1] = 33 + (gateX/2);
                        activeTiles[2][2] = baseY + screenHeight + (160 - (enemyWidth/2)) + 10;
                        activeTiles[2][3] = 12 + (gateX/2);
                        activeTiles[2][4] = 54 + (gateX/2);
                        activeTiles[2][5] = 1;
                        activeTimers[2] = 0; animCounters[2] = 0;
			
						activeTiles[3][0] = 2;
                        activeTiles[3][1] = 165 + (gateX/2);
                        activeTiles[3][2] = baseY + screenHeight + (160 - (enemyWidth/2)) + 10;
                        activeTiles[3][3] = 144 + (gateX/2);
                        activeTiles[3][4] = 186 + (gateX/2);
                        activeTiles[3][5] = 0;
                        activeTimers[3] = 0; animCounters[3] = 0;
                        backgroundScroll = 120;
                        groundY = baseY + screenHeight + 216;
                        // The last layout starts with 10 lives, all the others with 6.
                        lives = 10;
                        break;
                }
    }
    
        /**
         * Record layout is 14 ints: maxScore, 6 bestTimes, 6 bestScores, one int that loadRecords
         * reads into deathCount (always saved as 0 here), then the bossDefeated flag as 1/0.
         * loadRecords must read in exactly this order.
         */
        private static void saveRecords() {
                RecordStore recordStore = null;
                ByteArrayOutputStream byteOut = null;
                DataOutputStream dataOut = null;
                try {
                    // Deleting first means the single addRecord lands in a fresh store, where the
                    // first record ID is 1, the ID loadRecords fetches. A missing store throws
                    // here and is ignored.
                    RecordStore.deleteRecordStore("SonicJump");
                } catch (RecordStoreException localRecordStoreException) {
                }
                try {				
                    recordStore = RecordStore.openRecordStore("SonicJump", true);
                    byteOut = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(byteOut);
                    dataOut.writeInt(maxScore);
                    for (int idx = 0; idx < 6; idx++) {
                            dataOut.writeInt(bestTimes[idx]);
                    }
                    for (int idx = 0; idx < 6; idx++) {
                            dataOut.writeInt(bestScores[idx]);
                    }
                    dataOut.writeInt(0);
                    if (bossDefeated) {
                            dataOut.writeInt(1);
                    } else {
                            dataOut.writeInt(0);
                    }
                    // Any exception is swallowed. Because the old store was already deleted, a
                    // failure here leaves no saved records.
                    recordStore.addRecord(byteOut.toByteArray(), 0, byteOut.size());
                } 
                catch (Exception ex)
                {
                }
                finally   
                {
                    try 
                    {
                        if (dataOut != null)
                        {
                            dataOut.close();
                        }
                        if (byteOut != null)
                        {
                            byteOut.close();
                        }
                        if (recordStore != null)
                        {
                            recordStore.closeRecordStore();
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
        }
    /**
     * Must mirror the field order written by saveRecords.
     */
    private static void loadRecords() {
            RecordStore recordStore = null;
            DataInputStream dataIn = null;
            ByteArrayInputStream byteIn = null;
            try {
                // Opening with create = true makes an empty store on first run. getRecord(1) then
                // throws, is caught, and every field keeps its current value.
                recordStore = RecordStore.openRecordStore("SonicJump", true);
                byte[] data = recordStore.getRecord(1);								
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                // Fields are assigned as they are read, so a short or corrupt record leaves the
                // earlier fields updated and the later ones unchanged.
                maxScore = dataIn.readInt();
                for (int idx = 0; idx < 6; idx++) {
                        bestTimes[idx] = dataIn.readInt();
                }
                for (int idx = 0; idx < 6; idx++) {
                        bestScores[idx] = dataIn.readInt();
                }
                deathCount = dataIn.readInt();
                if (dataIn.readInt() == 0) {
                        bossDefeated = false;
                } else {
                        bossDefeated = true;
                }
            } catch (Exception ex) {
            } finally {
                    try {
                            if (dataIn != null) {
                                    dataIn.close();
                            }
                            if (byteIn != null) {
                                    byteIn.close();
                            }
                            if (recordStore != null) {
                                    recordStore.closeRecordStore();
                            }
                    } catch (Exception localException1) {
                    }
            }
    }
    /**
     * menuState 1 lasts exactly one call: the next call drops it back to 0 and requests a repaint.
     */
    private static void handleMenuInput() {
        switch (menuState) {
                case 0:
                    if ((GameScreen.keyPressed & 0x300020) != 0) {
                            GameScreen.menuState = 1;
                            GameScreen.repaintNeeded = true;
                            pendingAction = -1;
                            if (((GameScreen.animFrame4[1] < 5) || (GameScreen.animFrame4[1] > 10)) && (musicMuted == false)) {

                                    return;
                            }
                            return;
                    } else if ((GameScreen.keyPressed & 0x400000) != 0) {
                        // Releases image slots 66..71 so they can be collected.
                        for (int idx = 66; idx < 72; idx++) {
                            if (GameScreen.images[idx] != null) {
                                GameScreen.images[idx] = null;
                            }
                        }
                        GameScreen.cursor = 4;
                        GameScreen.frameDelay = 1;
                        GameScreen.menuState = 1;
                        GameScreen.repaintNeeded = true;
                        GameScreen.setMessageLine(0, "\u786e\u5b9a");
                        GameScreen.setMessageLine(1, " ");

                        menuBusy = false;
                        return;
                    } else if ((keyPressed & 0x10000) != 0 ) {
                        // cursor wraps over the seven entries 0..6 in both directions.
                        if (--GameScreen.cursor < 0) {
                            GameScreen.cursor = 6;
                        }
                        GameScreen.repaintNeeded = true;
                        return;

                    } else if ((GameScreen.keyPressed & 0x40000) != 0) {
                        if (++GameScreen.cursor > 6) {
                            GameScreen.cursor = 0;
                        }
                        GameScreen.repaintNeeded = true;
                        return;
                    }
                    break;
                case 1:
                    GameScreen.menuState = 0;
                    GameScreen.repaintNeeded = true;
                    break;
                default:
        }
    }
    /**
     * itemSlots[0][3] is the target value and itemSlots[1][3] the shown value, which climbs toward
     * it one step per call.
     */
    private void updateCounter() {
        if ((keyPressed & 0x300020) != 0) {
                // A confirm press while still counting copies the whole row and finishes the count
                // at once. Only a press once the two match moves on.
                if (itemSlots[0][3] != itemSlots[1][3]) {
                        for (int idx = 0; idx < 4; idx++) {
                                itemSlots[1][idx] = itemSlots[0][idx];
                        }
                        if (musicMuted == false) {
                        }	
                } else {
                        // With bossDefeated set, the next level is loaded. Otherwise the screen
                        // goes to state 111 with deathCount forced to 3.
                        if (bossDefeated) {
                                GameScreen.setMessageLine(0, "\u8fdb\u5165");
                                GameScreen.setMessageLine(1, "");
                                loadLevel(levelNumber + 1);
                                pendingAction = 2;
                                animFrame3[0] = 3;
                                animActive[0] = true;
                                animFrame3[1] = 4;
                                animActive[1] = true;
                                repaintNeeded = true;
                                dirty = true;
                                menuState = 5;
                        } else {
                            gameOver = true;
                            deathCount = 3;
                            menuState = 111;
                            GameScreen.setMessageLine(0, "");
                            GameScreen.setMessageLine(1, "");
                        }
                }
        }
        if (itemSlots[1][0] == 0) {
            animFrame3[1] = 21;
            animActive[1] = true;
        }
        if (itemSlots[0][3] != itemSlots[1][3]) {
                // Steps are 1000 when the target exceeds 2000, else 100, e.g. target 2500 from 0
                // shows 1000, 2000, then 3000 clamped to 2500.
                if (itemSlots[0][3] > 2000) {
                        itemSlots[1][3] += 1000;
                } else {
                        itemSlots[1][3] += 100;
                }
                // Also covers a shown value already above the target: it is pulled straight down
                // to it.
                if (itemSlots[1][3] >= itemSlots[0][3]) {
                        itemSlots[1][3] = itemSlots[0][3];
                }
        }
    }

    /**
     * Handle selections.
     */
    private void handleSelect(int sizeView) 
    {
        if ((keyPressed & 0x100020) != 0) {
            // pendingAction -1 means no page transition is in progress. A press during one only
            // clears it, so a transition is never advanced twice by one press.
            if (pendingAction == -1) {
                // Last page reached (cursorX counts 0..levelCount - 1).
                if (cursorX >= (levelCount - 1)) {
                    if (levelNumber == 0 && menuState == 0) {
                        dirty = true;
                        cursor = 0;
                        menuState = 1;
                        frameDelay = 2;
                        startLevel(levelNumber);
                        animActive[0] = true;
                        animFrame3[0] = 18;
                        return;
                    } else if (sizeView == 6) {
                        menuState = 6;
                        animActive[0] = true;
                        animFrame3[0] = 33;
                        GameScreen.setMessageLine(1, "");
                        GameScreen.setMessageLine(0, "\u8fdb\u5165");
                        return;
                    }  else if (sizeView == 7) {
                        // Frees image slots 24..245 and the music, then runs gc before loading
                        // asset 37, so the old assets can be reclaimed before the new ones are
                        // allocated.
                        for (int idx = 24; idx < 246; idx++) {
                            if (GameScreen.images[idx] != null) {
                                GameScreen.images[idx] = null;
                            }
                        }
                        cursorX = 0;
                        GameScreen.releaseMusic();
                        System.gc();
                        GameScreen.loadAsset(37,1);
                        animFrame3[0] = 37;
                        animActive[0] = true;
                        GameScreen.loadAsset(97,0);
                        menuState = 8;
                        GameScreen.setMessageLine(1, "");
                        GameScreen.setMessageLine(0, "");
                    } else {
                        GameScreen.frameDelay = 1;
                        loadLevelAssets();
                        GameScreen.menuState = 2;
                        GameScreen.cursor = levelNumber + 1;
                        GameScreen.setMessageLine(1, "\u8fd4\u56de");						
                        GameScreen.setMessageLine(0, "\u786e\u5b9a");
                    }
                    GameScreen.dirty = true;
                    repaintNeeded = true;
                    return;
                }
                // Advancing a page arms pendingAction, so the next press is absorbed by the else
                // branch.
                cursorX++;
                pendingAction = 2;
                animFrame4[1] = 4;
                animActive[1] = true;
                // Some pages swap the default page animation 4 for a specific one, keyed by screen
                // and page number.
                switch (sizeView) {
                    case 0:
                        if (cursorX == 1) {
                            animFrame4[1] = 5;
                        }
                        if (cursorX == 11) {
                            animFrame4[1] = 6;
                        }
                        break;
                    case 1:
                        if (cursorX == 5) {
                            animFrame4[1] = 9;
                        }
                        break;
                    case 5:
                        if (cursorX == 4) {
                                animFrame4[1] = 9;
                        }
                        break;
                    case 6:
                        if (cursorX == 3) {
                                animFrame4[1] = 10;
                        }
                        break;
                }
                GameScreen.dirty = true;
                repaintNeeded = true;
					
            } else {
                pendingAction = -1;
                if (((GameScreen.animFrame4[1] < 5) || (GameScreen.animFrame4[1] > 10)) && (GameScreen.musicMuted == false)) {
                    return;
                }
            }
        } else if ((keyPressed & 0x200000) != 0) {
            if (levelNumber == 0 && menuState == 0) {
                GameScreen.dirty = true;
                GameScreen.cursor = 0;
                GameScreen.menuState = 1;
                GameScreen.frameDelay = 2;
                startLevel(levelNumber);
                animActive[0] = true;
                animFrame3[0] = 18;
                return;
            } else if (sizeView == 6) {
                GameScreen.menuState = 6;
                animActive[0] = true;
                animFrame3[0] = 33;
                GameScreen.setMessageLine(1, "");
                GameScreen.setMessageLine(0, "\u8fdb\u5165");
                return;
            } else if (sizeView == 7) {
                // Same release order as the paged path: images and music first, gc, then load.
                for (int idx = 24; idx < 246; idx++) {
                    if (GameScreen.images[idx] != null) {
                        GameScreen.images[idx] = null;
                    }
                }
                GameScreen.releaseMusic();
                cursorX = 0;
                System.gc();
                GameScreen.loadAsset(37,1);
                animFrame3[0] = 37;
                animActive[0] = true;
                GameScreen.loadAsset(97,0);
                GameScreen.menuState = 8;
                GameScreen.setMessageLine(1, "");
                GameScreen.setMessageLine(0, "");
            } else {
                GameScreen.frameDelay = 1;
                loadLevelAssets();
                GameScreen.menuState = 2;
                GameScreen.cursor = levelNumber + 1;
                GameScreen.setMessageLine(1, "\u8fd4\u56de");						
                GameScreen.setMessageLine(0, "\u786e\u5b9a");
            }
            GameScreen.dirty = true;
            GameScreen.repaintNeeded = true;
        }
    }

}
