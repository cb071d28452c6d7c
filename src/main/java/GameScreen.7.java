import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that also runs as a thread. Nearly all state is static, so it is shared by every
 * instance and outlives a single level; startLevel resets the per-level part of it.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private LoadingScreen controller;
    private static boolean running = true;
    private static int screenHeight = 240, screenWidth = 240;
    private Graphics graphics = getGraphics();

    /**
     * Filled from resource 22 by startLevel: 180 signed values in the range -128 to 127.
     */
    private static int[] mapTiles = new int[180];
    /**
     * Filled from resource 22 after mapTiles: 45 unsigned 16-bit values in the range 0 to 65535.
     */
    private static int[] atanThresholds = new int[45];
    private static int frameTick;

    private static int[] animFrame3 = new int[2], animFrame4 = new int[2];

    private static int elapsedTime, currentZone;
    private static boolean bossActive;
    private static int[][] decorations = new int[4][3];
    private static int[] decorationSpeeds = new int[4];
    private static boolean altHitbox;
    private static boolean bonusActive;
    private static int cursorIndex;
    private static boolean attractMode;
    private static int frame;
    private static int bonusTime;
    private static int bonusCount;
    private static boolean isTransitioning;
    private static long lastTick;
    private static long bonusStart;
    private static boolean[] enemyAlive = new boolean[4];
    private static int[] enemyX = new int[4], enemyY = new int[4];
    private static int keyState;
    private static boolean falling;
    private static int loadProgress;
    private static int imageIndex;
    private static long frameCount;
    private static int blinkFrame;
    private static boolean bonusActive2;
    private static boolean finalStage;
    private static int jumpTimer;
    private static int ringsCollected;
    private static int combo;
    private static boolean flagged;
    private static int recoverLimit;
    private static boolean[] blockBroken = new boolean[10];
    private static boolean[] blockVisible = new boolean[10];
    private static boolean[] coinCollected = new boolean[10];
    private static int[] animFrames = new int[10];
    private static int[] cameraPosition = new int[3];
    private static int[] animCounters = new int[10];
    private static int bannerFrame;
    private static boolean[] dropActive = new boolean[40];
    private static boolean facingLeft;
    private static int playerState;
    private static int blinkPhase;
    private static boolean exitReached;
    private static int frameDelay;
    private static int animFrame;
    private static int baseY;
    private static int fadeLevel, dialogX, dialogY, dialogSize, levelNumber;
    private static int bossOffset, hitboxH, effectOffset, coinWidth;
    private static int playerX, playerY, bulletW, bulletH, altSpriteH, altSpriteW;
    private static int cameraY;
    private static boolean dead;
    private static long deadTimer;
    private static int coins;
    private static boolean jumping;
    private static int airTime, currentPlatform;
    private static int[][] hurtboxes = new int[2][2];
    private static int[][] activeTiles = new int[2][2];
    private static int[] activeTimers = new int[10];
    private static int enemyWidth, gateX;
    private static int gateY, gateHeight;
    private static int[][] enemyData = new int[2][2];
    private static int[][] activeEnemies = new int[2][2];
    private static int[][] bounceAreas = new int[2][2];
    private static int[][] activeItems = new int[2][2];
    private static int[][] bulletData = new int[2][2];
    private static int[][] activeBullets = new int[2][2];
    private static int[] activeBulletTypes = new int[10];
    private static int coinTemplateCount, bulletCount, mapOffsetX, enemyCount, mapColumns, enemyIndex, cameraMinX, bulletIndex;
    private static boolean[] hitFlags = new boolean[10];
    private static long bonusStart2, bonusEnd;
    private static boolean isTimerPaused;
    private static Random random = new Random();
    /**
     * Image slots 24 to 245 hold per-level art and are nulled at the start of every level; slots
     * below 24 and from 246 up are kept across levels.
     */
    private static Image[] images = new Image[252];
    private static boolean dirty;
    private static boolean hidden;
    private static boolean isSaveDirty;

    /**
     * Resets per-level state, loads the art and data for levelNumber, and advances the loading bar
     * once per step. The asset id arithmetic assumes levelNumber is 0 to 5: ids 123, 129, 151 and
     * 157 start groups spaced six apart, one slot per level. variant picks the asset loaded as
     * variant + 11 and the extra assets in the switch below.
     */
    private void startLevel(int variant) {
        // Drop the previous level's images before loading new ones so both sets are never held in
        // memory at once.
        for (int index = 24; index < 246; index = index + 1) {
            if (images[index] != null) {
                images[index] = null;
            }
        }
        for (int index = 0; index < 40; index = index + 1) {
            dropActive[index] = false;
            if (index < 10) {
                blockBroken[index] = false;
                blockVisible[index] = false;
                coinCollected[index] = false;
                hitFlags[index] = false;
            }
        }
        altHitbox = false;
        bonusActive = false;
        isTransitioning = false;
        falling = false;
        bonusActive2 = false;
        dead = false;
        hidden = false;
        bonusTime = 0;
        bonusCount = 0;
        lastTick = 0;
        bonusStart = 0;
        for (int index = 0; index < 4; index = index + 1) {
            enemyX[index] = 0;
            enemyY[index] = 0;
        }
        keyState = 0;
        frameCount = 0;
        blinkFrame = 0;
        combo = 0;
        bannerFrame = 0;
        deadTimer = 0;
        currentPlatform = 0;
        releaseMusic();
        System.gc();
        // Loading runs with frameDelay forced to 25. The caller's value is restored near the end,
        // but only if dialogX is still not -1 at that point.
        int savedFrameDelay = frameDelay;
        frameDelay = 25;
        // Loading bar: dialogSize is the full length and dialogY the steps done so far. Every
        // loadAsset below is followed by one step and a repaint so the bar advances as each asset
        // arrives.
        dialogSize = 99;
        dialogY = 0;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(43 + levelNumber, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        // Loads ids 98 to 122 except 111, 112 and 113, so this loop takes 22 steps.
        for (int index = 98; index < 123; index = index + 1) {
            if (index != 111 && index != 112 && index != 113) {
                loadAsset(index, 0);
                dialogY = dialogY + 1;
                dialogX = 1;
                dirty = true;
                isTimerPaused = true;
                repaint();
            }
        }
        loadAsset(123 + levelNumber, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(129 + levelNumber, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(135, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(137, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(138, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        // Each level owns two consecutive ids from 139 on. For example, level 2 loads 143 here and
        // 144 on the next call.
        loadAsset(139 + (levelNumber << 1), 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(140 + (levelNumber << 1), 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(151 + levelNumber, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        // Variant 1 skips this asset, so its loading bar moves one step fewer.
        if (variant != 1) {
            loadAsset(157 + (levelNumber << 1), 0);
            dialogY = dialogY + 1;
            dialogX = 1;
            dirty = true;
            isTimerPaused = true;
            repaint();
        }

        // Besides loading level-specific art, each case sets cameraPosition. Levels 1 and 3 also
        // load shared asset 243. A levelNumber outside 0 to 5 loads nothing here and leaves
        // cameraPosition unchanged.
        switch (levelNumber) {
            case 0:
                for (int index = 0; index < 4; index = index + 1) {
                    loadAsset(index + 169, 0);
                    dialogY = dialogY + 1;
                    dialogX = 1;
                    dirty = true;
                    isTimerPaused = true;
                    repaint();
                }
                cameraPosition[0] = 1;
                cameraPosition[1] = 3;
                cameraPosition[2] = 1;
                break;
            case 1:
                for (int index = 0; index < 4; index = index + 1) {
                    loadAsset(index + 177, 0);
                    dialogY = dialogY + 1;
                    dialogX = 1;
                    dirty = true;
                    isTimerPaused = true;
                    repaint();
                }
                cameraPosition[0] = 1;
                cameraPosition[1] = 3;
                cameraPosition[2] = 3;
                loadAsset(243, 0);
                dialogY = dialogY + 1;
                dialogX = 1;
                dirty = true;
                isTimerPaused = true;
                repaint();
                break;
            case 2:
                loadAsset(187, 0);
                dialogY = dialogY + 1;
                dialogX = 1;
                dirty = true;
                isTimerPaused = true;
                repaint();
                cameraPosition[0] = 1;
                cameraPosition[1] = 1;
                cameraPosition[2] = 3;
                break;
            case 3:
                for (int index = 0; index < 5; index = index + 1) {
                    loadAsset(index + 195, 0);
                    dialogY = dialogY + 1;
                    dialogX = 1;
                    dirty = true;
                    isTimerPaused = true;
                    repaint();
                }
                cameraPosition[0] = 1;
                cameraPosition[1] = 3;
                cameraPosition[2] = 1;
                loadAsset(243, 0);
                dialogY = dialogY + 1;
                dialogX = 1;
                dirty = true;
                isTimerPaused = true;
                repaint();
                break;
            case 4:
                for (int index = 0; index < 5; index = index + 1) {
                    loadAsset(index + 203, 0);
                    dialogY = dialogY + 1;
                    dialogX = 1;
                    dirty = true;
                    isTimerPaused = true;
                    repaint();
                }
                cameraPosition[0] = 1;
                cameraPosition[1] = 3;
                cameraPosition[2] = 1;
                break;
            case 5:
                for (int index = 0; index < 5; index = index + 1) {
                    loadAsset(index + 211, 0);
                    dialogY = dialogY + 1;
                    dialogX = 1;
                    dirty = true;
                    isTimerPaused = true;
                    repaint();
                }
                cameraPosition[0] = 1;
                cameraPosition[1] = 1;
                cameraPosition[2] = 3;
                break;
        }
        for (int index = 0; index < 3; index = index + 1) {
            loadAsset(index + 174, 0);
            dialogY = dialogY + 1;
            dialogX = 1;
            dirty = true;
            isTimerPaused = true;
            repaint();
        }
        for (int index = 219; index < 229; index = index + 1) {
            loadAsset(index, 0);
            dialogY = dialogY + 1;
            dialogX = 1;
            dirty = true;
            isTimerPaused = true;
            repaint();
        }
        for (int index = 229; index < 233; index = index + 1) {
            loadAsset(index, 0);
            dialogY = dialogY + 1;
            dialogX = 1;
            dirty = true;
            isTimerPaused = true;
            repaint();
        }
        for (int index = 236; index < 242; index = index + 1) {
            loadAsset(index, 0);
            dialogY = dialogY + 1;
            dialogX = 1;
            dirty = true;
            isTimerPaused = true;
            repaint();
        }

        loadAsset(236, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(237, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(242, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(variant + 11, 1);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();

        // Variant 5 has no break, so it loads 17 and then also 27. Variants 0, 3 and 4 share 26.
        // Any variant other than 0 to 5 loads nothing here, but the bar below still advances one
        // step.
        switch (variant) {
            case 0:
            case 3:
            case 4:
                loadAsset(26, 1);
                break;
            case 1:
                loadAsset(36, 1);
                break;
            case 5:
                loadAsset(17, 1);
            case 2:
                loadAsset(27, 1);
                break;
        }

        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        // Ids 26 and 27 are skipped because the switch above has already chosen one of them per
        // variant.
        for (int index = 18; index < 33; index = index + 1) {
            if (index != 26 && index != 27) {
                loadAsset(index, 1);
                dialogY = dialogY + 1;
                dialogX = 1;
                dirty = true;
                isTimerPaused = true;
                repaint();
            }
        }
        loadAsset(234, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(235, 0);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        loadAsset(35, 1);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        animFrame3[1] = 22;
        animFrame4[1] = 22;
        enemyWidth = 12;
        gateX = 42;
        gateY = 12;
        gateHeight = 66;
        bulletH = 18;
        bulletW = 36;
        hitboxH = 24;
        bossOffset = 24;
        coinWidth = 36;
        effectOffset = 36;
        loadProgress = 72;
        imageIndex = 36;
        altSpriteW = 24;
        altSpriteH = 46;
        // This also fills the 10-slot and 40-slot active windows from the start of each table. The
        // same windows are rebuilt again further down.
        loadLevelData(levelNumber);
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();
        ringsCollected = 0;
        bossActive = false;
        cursorIndex = 0;
        attractMode = false;
        frame = 0;
        enemyAlive[0] = false;
        enemyAlive[1] = false;
        enemyAlive[2] = false;
        enemyAlive[3] = false;
        try {
            // 180 signed bytes followed by 45 big-endian 16-bit values
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourceNames[22]));
            // The byte cast makes values 128 to 255 negative, giving -128 to 127.
            for (int index = 0; index < 180; index = index + 1) {
                mapTiles[index] = (byte) dataInputStream.read(); // -128 to 127
            }
            for (int index = 0; index < 45; index = index + 1) {
                // Joins two unsigned reads, high byte first. For example, bytes 0x01 0x2C give
                // 300. At end of stream read returns -1, and the value becomes -1.
                atanThresholds[index] = dataInputStream.read();
                atanThresholds[index] = atanThresholds[index] << 8 | dataInputStream.read();
            }
            dataInputStream.close();
        } catch (Exception ex) {
        }
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();

        finalStage = false;
        jumpTimer = 0;
        recoverLimit = 0;
        playerY = 284;
        playerX = 58;
        fadeLevel = 0;
        jumping = false;
        airTime = 0;
        cameraY = 0;
        isSaveDirty = false;
        playerState = 0;
        blinkPhase = 0;
        flagged = false;
        coins = 0;
        exitReached = false;
        baseY = 0;
        animFrame = 6;
        elapsedTime = 0;
        currentZone = 0;
        bonusStart2 = 0;
        bonusEnd = 0;
        mapColumns = 0;
        enemyIndex = 0;
        cameraMinX = 0;
        bulletIndex = 0;
        // Each array is released before its replacement is allocated, so the old and new arrays
        // never need to be held at the same time.
        activeTimers = null;
        System.gc();
        activeTimers = new int[10];
        activeBulletTypes = null;
        System.gc();
        activeBulletTypes = new int[10];
        facingLeft = true;

        for (int index = 0; index < 4; index = index + 1) {
            decorations[index][0] = 0;
            decorations[index][1] = 0;
            decorations[index][2] = 0;
            decorationSpeeds[index] = 0;
        }

        // Only levels 1 and 3 get decorations. On every other level they stay zeroed.
        if (levelNumber == 1 || levelNumber == 3) {
            for (int index = 0; index < 4; index = index + 1) {
                // The remainder lies in -219 to 219. After abs and the -120 shift, x falls in -120
                // to 99.
                decorations[index][0] = (random.nextInt() + (int) System.currentTimeMillis()) % 220;
                decorations[index][0] = Math.abs(decorations[index][0]) - 120;
                // With baseY 0 and screenHeight 240, decoration 0 starts at y 230 to 319 and each
                // later one is 120 lower: 350 to 439, and so on.
                decorations[index][1] = baseY + screenHeight - 10 + index * 120;
                decorations[index][1] += Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 90);
                decorations[index][2] = (random.nextInt() + (int) System.currentTimeMillis()) % 3;
                decorations[index][2] = Math.abs(decorations[index][2]);
                decorationSpeeds[index] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3) + 1;
                // Needs at least one enemy record. A decoration past the last enemy's field 2 is
                // placed at 0.
                if (decorations[index][1] > enemyData[enemyCount - 1][2]) {
                    decorations[index][1] = 0;
                }
            }
        }

        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();

        // Rebuilds the sliding windows from the start of each table, because the counters were set
        // back to 0 above. Tile copies sit outside any try, so the level needs at least 10 hurtbox
        // records. Enemy and bullet copies stop quietly once their tables run out: the index then
        // stays at the record count, and later slots keep whatever values they held.
        for (int index = 0; index < 10; index = index + 1) {
            activeTiles[index][0] = hurtboxes[mapColumns][0];
            activeTiles[index][1] = hurtboxes[mapColumns][1];
            activeTiles[index][2] = hurtboxes[mapColumns][2];
            activeTiles[index][3] = hurtboxes[mapColumns][3];
            activeTiles[index][4] = hurtboxes[mapColumns][4];
            activeTiles[index][5] = hurtboxes[mapColumns][5];
            activeTimers[index] = 0;
            animCounters[index] = 0;
            mapColumns = mapColumns + 1;
            try {
                activeEnemies[index][0] = enemyData[enemyIndex][0];
                activeEnemies[index][1] = enemyData[enemyIndex][1];
                activeEnemies[index][2] = enemyData[enemyIndex][2];
                enemyIndex = enemyIndex + 1;
            } catch (Exception ex) {
            }
            try {
                animFrames[index] = 0;
                activeBullets[index][0] = bulletData[bulletIndex][0];
                activeBullets[index][1] = bulletData[bulletIndex][1];
                activeBullets[index][2] = bulletData[bulletIndex][2];
                activeBullets[index][3] = bulletData[bulletIndex][3];
                activeBullets[index][4] = bulletData[bulletIndex][4];
                activeBullets[index][5] = bulletData[bulletIndex][5];
                bulletIndex = bulletIndex + 1;
            } catch (Exception ex) {
            }
        }
        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        repaint();

        // Needs at least 40 bounce-area records. cameraMinX ends at 40 and marks the next record
        // to bring in.
        for (int index = 0; index < 40; index = index + 1) {
            activeItems[index][0] = bounceAreas[cameraMinX][0];
            activeItems[index][1] = bounceAreas[cameraMinX][1];

            cameraMinX = cameraMinX + 1;
        }

        dialogY = dialogY + 1;
        dialogX = 1;
        dirty = true;
        isTimerPaused = true;
        // paint is called directly so this frame is drawn now rather than only requested, as
        // repaint does. The 100 ms sleep gives it time to appear before loading continues.
        paint(graphics);
        try {
            Thread.currentThread().sleep(100);
        } catch (InterruptedException ex) { }
        repaint();

        bonusStart2 = 0;
        bonusEnd = 0;
        setMessageLine(0, "");
        setMessageLine(1, "");
        if (dialogX != -1) {
            // Jump the bar to full length however many steps were actually taken.
            dialogY = dialogSize;
            dialogX = 1;
            dirty = true;
            isTimerPaused = true;
            paint(graphics);
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException ex) { }
            repaint();

            frameDelay = savedFrameDelay;
        }
        baseY = 0;
        animFrame3[0] = 11 + levelNumber;
    }

    /**
     * Reads level file resourceNames[levelIndex] and then fills the active windows. Header: a byte
     * record count for hurtboxes, a byte for enemies, a signed short for bounce areas, and a byte
     * for bullets (5 bytes). Each table is then stored field by field, all records for field 0
     * first, then field 1, and so on. Field 2 of hurtboxes, enemies and bullets is a signed short;
     * the other fields are unsigned bytes. For example, 20 hurtboxes, 3 enemies, 50 bounce areas
     * and 4 bullets make 5 + 20*7 + 3*7 + 50*3 + 4*7 = 344 bytes.
     */
    private void loadLevelData(int levelIndex) {
        try {
            // Old tables are released before the new ones are read so that both copies are never
            // resident together.
            hurtboxes = null;
            System.gc();
            bounceAreas = null;
            System.gc();
            enemyData = null;
            System.gc();
            bulletData = null;
            System.gc();
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourceNames[levelIndex]));
            mapOffsetX = dataInputStream.read();
            enemyCount = dataInputStream.read();
            // readShort is signed, so a count of 32768 or more comes out negative. Allocating with
            // it then throws, and the catch below swallows the exception.
            coinTemplateCount = dataInputStream.readShort();
            bulletCount = dataInputStream.read();
            hurtboxes = new int[mapOffsetX][6];
            enemyData = new int[enemyCount][6];
            bounceAreas = new int[coinTemplateCount][2];
            bulletData = new int[bulletCount][6];
            for (int index = 0; index < mapOffsetX; index = index + 1) {
                hurtboxes[index][0] = dataInputStream.read();
            }
            for (int index = 0; index < mapOffsetX; index = index + 1) {
                hurtboxes[index][1] = dataInputStream.read();
            }
            for (int index = 0; index < mapOffsetX; index = index + 1) {
                hurtboxes[index][2] = dataInputStream.readShort();
            }
            for (int index = 0; index < mapOffsetX; index = index + 1) {
                hurtboxes[index][3] = dataInputStream.read();
            }
            for (int index = 0; index < mapOffsetX; index = index + 1) {
                hurtboxes[index][4] = dataInputStream.read();
            }
            for (int index = 0; index < mapOffsetX; index = index + 1) {
                hurtboxes[index][5] = dataInputStream.read();
            }
            for (int index = 0; index < enemyCount; index = index + 1) {
                enemyData[index][0] = dataInputStream.read();
            }
            for (int index = 0; index < enemyCount; index = index + 1) {
                enemyData[index][1] = dataInputStream.read();
            }
            frameTick = 0;
            // frameTick ends as the largest enemy field 2. Because it starts at 0, it is never
            // below 0 even when every value is negative.
            for (int index = 0; index < enemyCount; index = index + 1) {
                enemyData[index][2] = dataInputStream.readShort();
                if (frameTick < enemyData[index][2]) {
                    frameTick = enemyData[index][2];
                }
            }
            for (int index = 0; index < enemyCount; index = index + 1) {
                enemyData[index][3] = dataInputStream.read();
            }
            for (int index = 0; index < enemyCount; index = index + 1) {
                enemyData[index][4] = dataInputStream.read();
            }
            for (int index = 0; index < enemyCount; index = index + 1) {
                enemyData[index][5] = dataInputStream.read();
            }
            for (int index = 0; index < coinTemplateCount; index = index + 1) {
                bounceAreas[index][0] = dataInputStream.read();
            }
            for (int index = 0; index < coinTemplateCount; index = index + 1) {
                bounceAreas[index][1] = dataInputStream.readShort();
            }
            for (int index = 0; index < bulletCount; index = index + 1) {
                bulletData[index][0] = dataInputStream.read();
            }
            for (int index = 0; index < bulletCount; index = index + 1) {
                bulletData[index][1] = dataInputStream.read();
            }
            for (int index = 0; index < bulletCount; index = index + 1) {
                bulletData[index][2] = dataInputStream.readShort();
            }
            for (int index = 0; index < bulletCount; index = index + 1) {
                bulletData[index][3] = dataInputStream.read();
            }
            for (int index = 0; index < bulletCount; index = index + 1) {
                bulletData[index][4] = dataInputStream.read();
            }
            for (int index = 0; index < bulletCount; index = index + 1) {
                bulletData[index][5] = dataInputStream.read();
            }
            dataInputStream.close();
        } catch (Exception ex) {
        }
        // The active windows have fixed sizes: 10 tiles, 10 enemies, 10 bullets and 40 items,
        // whatever the table lengths.
        activeTiles = null;
        System.gc();
        activeTiles = new int[10][6];
        activeEnemies = null;
        System.gc();
        activeEnemies = new int[10][6];
        activeItems = null;
        System.gc();
        activeItems = new int[40][2];
        activeBullets = null;
        System.gc();
        activeBullets = new int[10][6];
        mapColumns = 0;
        enemyIndex = 0;
        cameraMinX = 0;
        bulletIndex = 0;

        // Tile copies are unguarded, so fewer than 10 hurtbox records throws out of this method.
        // Enemy and bullet copies are guarded and simply stop advancing their index when the table
        // runs out.
        for (int index = 0; index < 10; index = index + 1) {
            activeTiles[index][0] = hurtboxes[mapColumns][0];
            activeTiles[index][1] = hurtboxes[mapColumns][1];
            activeTiles[index][2] = hurtboxes[mapColumns][2];
            activeTiles[index][3] = hurtboxes[mapColumns][3];
            activeTiles[index][4] = hurtboxes[mapColumns][4];
            activeTiles[index][5] = hurtboxes[mapColumns][5];
            mapColumns = mapColumns + 1;
            try {
                activeEnemies[index][0] = enemyData[enemyIndex][0];
                activeEnemies[index][1] = enemyData[enemyIndex][1];
                activeEnemies[index][2] = enemyData[enemyIndex][2];
                enemyIndex = enemyIndex + 1;
            } catch (Exception ex) {
            }
            try {
                activeBullets[index][0] = bulletData[bulletIndex][0];
                activeBullets[index][1] = bulletData[bulletIndex][1];
                activeBullets[index][2] = bulletData[bulletIndex][2];
                activeBullets[index][3] = bulletData[bulletIndex][3];
                activeBullets[index][4] = bulletData[bulletIndex][4];
                activeBullets[index][5] = bulletData[bulletIndex][5];
                bulletIndex = bulletIndex + 1;
            } catch (Exception ex) {
            }
        }
        // Requires at least 40 bounce-area records. This loop is not guarded.
        for (int index = 0; index < 40; index = index + 1) {
            activeItems[index][0] = bounceAreas[cameraMinX][0];
            activeItems[index][1] = bounceAreas[cameraMinX][1];

            cameraMinX = cameraMinX + 1;
        }
    }
}
