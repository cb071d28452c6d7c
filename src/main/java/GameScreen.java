/*
 * Runs a vertical platform-jumping game on a MIDP canvas, from the opening controller and menus
 * through story pages, play, boss arenas, results and pause. The constructor starts a thread on
 * run, which polls every 20 ms and runs one logic step at most every 100 ms. Each step turns
 * keyMask into held and newly pressed bits and then dispatches on gameState and, inside it,
 * menuState. Nearly all state is static and shared with paint, which draws from the same fields
 * and uses frameRequested as the hand-off between the two. Levels are read by loadLevelData into
 * full tables, and play works on fixed windows of 10 platforms, gates and enemies plus 40 rings,
 * refilled as scrollY grows, while images, MIDI players and saved records are reached by index
 * through loadAsset, saveRecords and loadRecords.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * GameCanvas supplies the canvas and its graphics, and Runnable lets the constructor hand this
 * object to a thread. Every static field below is shared by that thread's logic steps and by
 * paint, so a value one of them writes is what the other reads next.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	/**
	 * Created in the constructor with the fixed 240 x 320 size. run passes it key codes while
	 * gameState is -1 and ticks its exit logo in state -2, and paint hands drawing to it in those
	 * two states.
	 */
	private LoadingScreen loadingScreen;
	/**
	 * When false, state -2 returns to the menu at once, and moving the main-menu cursor steps over
	 * entry 1.
	 */
	private static boolean running = true;
	/**
	 * Raised by hideNotify and consumed at the top of the next loop pass, which turns it into the
	 * pause state 99. A successful purchase also clears it.
	 */
	private static boolean wasHidden = false;
	/**
	 * The gameState in force when the pause began. State 99 writes it back when the resume key is
	 * pressed.
	 */
	private int stateBeforePause;
	/**
	 * Both sizes start at 240, but the constructor sets 240 x 320 before any drawing. Many drawing
	 * coordinates in paint are fixed numbers for that portrait size rather than derived from these
	 * fields.
	 */
	private static int screenHeight = 240;
	private static int screenWidth = 240;
	/**
	 * The canvas graphics, taken once at construction. hideNotify and the loaders pass it straight
	 * to paint so a frame is drawn from the calling thread while a long load runs.
	 */
	private Graphics graphics = getGraphics();
	/**
	 * A quarter-wave sine table in 180 steps, read as signed bytes from resourceNames[22] by
	 * startLevel. Callers multiply an entry by a length and shift right by 7, so each entry counts
	 * in 128ths of that length.
	 */
	private static int[] sinTable = new int[180];
	/**
	 * Forty-five thresholds read as big-endian 16-bit values right after sinTable. atan2Angle
	 * walks them in order and compares a 15-bit fixed-point ratio against each.
	 */
	private static int[] atanThresholds = new int[45];
	/**
	 * The largest field 2 found while loadLevelData reads gateTable. The play screen's progress
	 * gauge is drawn while scrollY is below it.
	 */
	private static int courseLength;
	/**
	 * Two sound request channels. Index 0 receives level, story and jingle track ids and index 1
	 * the short effects, and each id pairs with the flag at the same index in soundRequested.
	 */
	private static int[] soundIds = new int[2];
	private static int[] animFrame4 = new int[2];
	private static boolean[] soundRequested = new boolean[2];
	private static boolean musicMuted;
	/**
	 * Play time in milliseconds. It grows by at least 100 per logic step while the boss is not
	 * beaten, and the play and result screens show it as minutes, seconds and hundredths.
	 */
	private static int elapsedTime;
	/**
	 * Counts outer-loop passes during play. Each play step folds loopPasses % 10 * 10 extra
	 * milliseconds into elapsedTime and then resets it to 0.
	 */
	private static int loopPasses;
	private static boolean bossActive;
	/**
	 * Four drifting decorations used on levels 1 and 3. [0] is a screen x, [1] a world height, and
	 * [2] a shape 0..2 that sets how many copies paint draws and where; cloudSpeeds holds each
	 * one's drift per step.
	 */
	private static int[][] clouds = new int[4][3];
	private static int[] cloudSpeeds = new int[4];
	private static boolean steerLocked;
	private static boolean menuBusy;
	/**
	 * It is 0 until the first play step, which sets it to 1 and injects a fire press so the level
	 * opens without a key. The countdown's end resets it to 0 for the next level.
	 */
	private static long autoJumpDone;
	/**
	 * Per-level bests indexed 0..5 by levelNumber; bestTimes is in milliseconds. A new result
	 * replaces both entries together when its score is higher, or equal with a lower time.
	 */
	private static int[] bestTimes = new int[6];
	private static int[] bestScores = new int[6];
	private static int[] levelProgress = new int[7];
	private static boolean jumpKeyHeld;
	private static boolean highJump;
	private static int speedX;
	private static boolean bossBeaten;
	private static int explosionOffsetX;
	private static int explosionOffsetY;
	private static int explosionFrame;
	private static int bossExitY;
	/**
	 * Result tallies. Row 0 holds the final gate, ring, time and total values; row 1 holds what
	 * the result screen shows, whose total counts up toward row 0 in updateResultScreen.
	 */
	private static int[][] results = new int[2][4];
	/**
	 * gateBonus holds the last gate award and gateBonusShown asks paint to show it. paint stamps
	 * gateBonusShownAt on its first frame of the display and clears all three after 1.5 s.
	 */
	private static int gateBonus;
	private static boolean gateBonusShown;
	private static long lastStamp;
	private static long gateBonusShownAt;
	/**
	 * Up to four rings scattered by hurtPlayer. x is in screen pixels, y is a world height, and
	 * lostRingTimer counts the ticks since the scatter.
	 */
	private static boolean[] lostRingActive = new boolean[4];
	private static int[] lostRingX = new int[4];
	private static int[] lostRingY = new int[4];
	private static int lostRingTimer;
	/**
	 * bossX is a screen x and bossY a world height in pixels, both set by setupBossArena.
	 * bossOffsetX and bossOffsetY add a motion offset in hundredths of a pixel, so 600 per call
	 * moves 6 pixels.
	 */
	private static int bossX;
	private static int bossY;
	private static int bossOffsetX;
	private static int bossOffsetY;
	/**
	 * Movement state read by updateBossMovement. bossMode picks the pattern, and bossSegment and
	 * bossLeg index its steps, with roles that differ between levels. bossHeading caches a
	 * direction 0..719, where 0 means recompute, and bossWaitStart is an elapsedTime stamp, where
	 * 0 means unset.
	 */
	private static int bossMode;
	private static int bossSegment;
	private static int bossLeg;
	private static int bossHeading;
	private static long bossWaitStart;
	private static boolean knockedBack;
	/**
	 * Hits left before the boss is beaten: 6 on most arenas and 10 on the last. Each rolling hit
	 * in checkBossCollision takes one.
	 */
	private static int bossLives;
	private static int bossWidth;
	private static int bossHeight;
	private static long bossHitTicks;
	private static int bossShakeFrame;
	private static boolean bossHit;
	/**
	 * arenaScrolling is true while the arena slides into view. arenaScrollStep counts those
	 * 10-pixel steps and rests at 24 once done, and that resting value with arenaScrolling false
	 * is what switches on boss movement and collision.
	 */
	private static boolean arenaScrolling;
	private static int arenaScrollStep;
	/**
	 * Sum of gate bonuses for the current level. The result screen adds 10000 to it as the first
	 * score part.
	 */
	private static int gateScore;
	/**
	 * A launch velocity queued by a jump or an automatic bounce. The next landing resolution moves
	 * it into speedY; negative values go up.
	 */
	private static int launchSpeed;
	/**
	 * Set when the player reaches a type 2 gate's height. markerRiseTicks counts upward steps
	 * after that and markerRiseSteps is the length of the forced rise; setupBossArena clears the
	 * flag.
	 */
	private static boolean bossMarkerReached;
	private static int markerRiseTicks;
	private static int markerRiseSteps;
	/**
	 * Short-lived effects, one slot per window index: a vanishing gate (frame, x, height, gate
	 * kind), a breaking platform (frame or fall offset, x, height) and an enemy burst (frame, x,
	 * height). Each flag is set when its object leaves the window, and paint clears it when the
	 * animation ends.
	 */
	private static boolean[] gateVanishActive = new boolean[10];
	private static int[][] gateVanish = new int[10][4];
	private static boolean[] platformBreakActive = new boolean[10];
	private static int[][] platformBreaks = new int[10][3];
	private static boolean[] enemyBurstActive = new boolean[10];
	private static int[][] enemyBursts = new int[10][3];
	private static int[] enemyFrames = new int[10];
	/**
	 * Frames per platform kind 0..2 for the current level. paint adds these counts to find the
	 * first image of a given kind.
	 */
	private static int[] platformFrameCounts = new int[3];
	/**
	 * Per-slot platform animation counter. For kind 2 it counts draw passes; for kind 3 it holds
	 * the bounce frame.
	 */
	private static int[] platformAnims = new int[10];
	/**
	 * Highest world height of the player's feet since the last jump, landing or gate boost.
	 */
	private static int peakHeight;
	private static int ringFrame;
	/**
	 * Pickup sparkles for each of the 40 ring slots, as frame, x and world height.
	 */
	private static int[][] ringPickups = new int[40][3];
	private static boolean[] ringPickupActive = new boolean[40];
	private static boolean facingLeft;
	/**
	 * Player pose code 0..11. paint maps it to images 98..110, and the logic treats values above 2
	 * as airborne.
	 */
	private static int playerState;
	private static int poseFrame;
	/**
	 * Asks paint to redraw panels that are not redrawn every frame, such as the main-menu box, the
	 * level list and story pages. The drawing code clears it once drawn.
	 */
	private static boolean redrawPanel;
	/**
	 * Set by checkFall once the player drops below the screen. While set, collision is skipped and
	 * pending landings are cleared each step.
	 */
	private static boolean fellOut;
	/**
	 * The top-level screen. -4 and -3 are the yes/no prompts, -2 the exit logo, -1 the start
	 * controller, 0 the first load and 1 the menus. 2 is play, 3 records, 4 the music toggle, 5
	 * and 6 the two scrolling text screens, 7 a one-step hop to -3, 20 and 25 the loading bars and
	 * 99 pause.
	 */
	private static int gameState;
	/**
	 * heldKeys is the mask sampled at the start of each logic step and pressedKeys the bits that
	 * went down since the previous step; keysPrevious keeps the previous sample.
	 */
	private static int heldKeys;
	private static int pressedKeys;
	private static int keysPrevious;
	/**
	 * Gravity added to speedY on each physics step. startLevel sets it to 6 and the title loader
	 * resets it to 0.
	 */
	private static int fallAcceleration;
	/**
	 * How far the world has scrolled up, in pixels. A world height h is drawn at screen y =
	 * screenHeight - h + scrollY, so a larger scrollY moves every object down the screen.
	 */
	private static int scrollY;
	/**
	 * Change of playerY per step; negative values move up.
	 */
	private static int speedY;
	/**
	 * Loading-bar state read by drawLoadProgress. Status 1 draws the bar, -1 draws a text notice
	 * and 0 draws nothing; progress counts steps out of loadTotal.
	 */
	private static int loadStatus;
	private static int loadProgress;
	private static int loadTotal;
	/**
	 * Current level index 0..5, taken from the level-select cursor.
	 */
	private static int levelNumber;
	/**
	 * Number of '|'-terminated pages in the loaded story text.
	 */
	private static int storyPageCount;
	private static int ringHeight;
	private static int ringWidth;
	private static int enemyHeight;
	private static int enemyWidth;
	/**
	 * Story pages parsed by loadStory. drawStoryPage splits each one on commas into four rows.
	 */
	private static String[] storyPages = new String[2];
	/**
	 * Selection or scroll position shared by every screen. It holds a menu entry (0..5 or -2010),
	 * a level, a records page 0..6, or the first text line shown.
	 */
	private static int cursor;
	private static int fontHeight;
	/**
	 * Sub-state inside gameState. In play: 0 the story before level 0, 1 countdown, 2 running, 3
	 * fallen, 4 results, 5 to 7 story screens, 8 the final image and 9 pause; 111 is the purchase
	 * screen. In menus: 0 title, 1 main menu, 2 level select.
	 */
	private static int menuState;
	private static int playerX;
	private static int playerY;
	private static int playerHeight;
	private static int playerWidth;
	/**
	 * Collision size used in place of the normal one while a held-jump roll shows pose frames 1 to
	 * 3.
	 */
	private static int altSpriteH;
	private static int altSpriteW;
	/**
	 * One platform thickness, added to playerY at a landing and taken off when the bounce is
	 * resolved, so the player dips with the platform for one step.
	 */
	private static int landingDip;
	/**
	 * Highest unlocked level index. Level select wraps at it, and results or a purchase raise it
	 * by one while it is below 5.
	 */
	private static int maxScore;
	/**
	 * Extra camera shift used once the player has fallen off. paint subtracts it from the y of
	 * every world object, so the scene moves up as it grows.
	 */
	private static int cameraY;
	/**
	 * Index of the story page on screen.
	 */
	private static int storyPage;
	/**
	 * Shared blink and cursor counter for the menu screens.
	 */
	private static int menuAnimFrame;
	private static boolean hurt;
	/**
	 * Steps into the current hurt sequence. updateTimers ends the sequence once it passes 15.
	 */
	private static long hurtTimer;
	/**
	 * Rings carried this level. Each hurt takes 10, and the result screen scores 100 for each.
	 */
	private static int heldRings;
	private static boolean rolling;
	/**
	 * Steps since the current roll began. updateJump ends the roll after 6 steps, or 10 on a high
	 * jump.
	 */
	private static int rollTime;
	/**
	 * Window slot of the platform last landed on. The jump code reads its kind to choose launch
	 * speed and sound.
	 */
	private static int currentPlatform;
	/**
	 * Full tables from loadLevelData (platformTable, gateTable, ringTable, enemyTable) and the
	 * active windows the play logic reads (platforms, gates, rings, enemies). Platform, gate and
	 * enemy rows are [kind, x, height, low x, high x, direction]; ring rows are [x, height]. A
	 * height of 0 marks an empty slot. The 2 x 2 starting arrays are replaced when a level loads.
	 */
	private static int[][] platformTable = new int[2][2];
	private static int[][] platforms = new int[2][2];
	/**
	 * Two portrait codes per story page, from the high and low nibble of one map byte; 0 means no
	 * portrait.
	 */
	private static int[][] storyPortraits = new int[2][2];
	/**
	 * Horizontal offset of each moving platform from its base x, changed by 2 per step.
	 */
	private static int[] platformOffsets = new int[10];
	private static int platformHeight;
	private static int platformWidth;
	private static int gateHeight;
	private static int gateWidth;
	private static int[][] gateTable = new int[2][2];
	private static int[][] gates = new int[2][2];
	private static int[][] ringTable = new int[2][2];
	private static int[][] rings = new int[2][2];
	private static int[][] enemyTable = new int[2][2];
	private static int[][] enemies = new int[2][2];
	private static int[] enemyOffsets = new int[10];
	/**
	 * Record counts of the four tables. Below them, nextPlatform and its siblings index the next
	 * table record to copy into a freed window slot.
	 */
	private static int ringCount;
	private static int enemyCount;
	private static int platformCount;
	private static int gateCount;
	private static int nextPlatform;
	private static int nextGate;
	private static int nextRing;
	private static int nextEnemy;
	/**
	 * Marks the platform just landed on. The next step resolves the bounce from it and replaces
	 * the array with a fresh one.
	 */
	private static boolean[] landingPending = new boolean[10];
	/**
	 * Typing position on the current story page. -1 means the whole page is shown; otherwise it is
	 * the character count drawn so far, advanced by one per step.
	 */
	private static int storyTypePos;
	/**
	 * Time of the last logic step; nowMillis is the sample that tested it.
	 */
	private static long frameStartMillis;
	private static long nowMillis;
	/**
	 * Countdown before play. countdownEnd 0 means not armed, and the waiting state arms it 1500 ms
	 * ahead of countdownNow.
	 */
	private static long countdownNow;
	private static long countdownEnd;
	/**
	 * Hand-off between the logic thread and paint. The loop, loaders and notifications set it to
	 * ask for a frame; paint returns at once unless it is set, and clears it when done.
	 */
	private static volatile boolean frameRequested;
	private static Random random = new Random();
	/**
	 * Image slots 0..245 come from resourceNames[i + 23]. Slots 246..251 are six extra files
	 * loaded by loadMenuImages.
	 */
	private static Image[] images = new Image[252];
	/**
	 * Asks the next paint to fill the screen black first; paint clears it.
	 */
	private static boolean clearScreen;
	/**
	 * Set when a landing is detected and cleared once no landing is pending. While set, the bounce
	 * uses the weaker automatic launch.
	 */
	private static boolean justLanded;
	/**
	 * False until the first jump of a level. Before that the player neither steers nor scrolls the
	 * world.
	 */
	private static boolean playStarted;
	/**
	 * Soft-key labels drawn in the bottom bar; setText writes them.
	 */
	private static String leftSoftText = "";
	private static String rightSoftText = "";
	/**
	 * Bit mask of keys down, written by the key callbacks and cleared by showNotify. run samples
	 * it once per logic step.
	 */
	private static int keyMask = 0;
	/**
	 * Choices shown by the two yes/no prompts; a left or right key flips them.
	 */
	private boolean exitConfirm = false;
	private boolean connectSelected = false;
	private static boolean enterMenuPending = false;
	/**
	 * musicPlayer is the player last started. preparedPlayer is the one loadAsset built and
	 * resumeMusic starts next.
	 */
	private static Player musicPlayer;
	private static Player preparedPlayer;
	/**
	 * Whether music was last started. When muted, run calls stopMusic while this is set.
	 */
	private static boolean musicStarted = true;
	/**
	 * Track id last prepared by loadAsset, used to prepare it again when the pause ends.
	 */
	private static int currentBgmId;
	/**
	 * Set while the pause menu holds the music. It keeps run from resuming music and from
	 * requesting frames.
	 */
	private static boolean musicHeldByPause = false;
	/**
	 * Falls counted by checkFall while bossDefeated is clear. The third one opens the purchase
	 * state 111.
	 */
	private static int deathCount = 0;
	/**
	 * Set when LoadingScreen.isBought reports true or a purchase poll returns 2, and saved with
	 * the records. While set, falls are not counted in deathCount and a finished level goes
	 * straight to the next story.
	 */
	private static boolean bossDefeated = false;
	/**
	 * Chooses what a completed purchase does next. updateResultScreen sets it so the next story
	 * follows; onFall clears it so the title follows.
	 */
	private static boolean gameOver = false;
	/**
	 * Menu sub-state and mute flag saved by hideNotify and restored by showNotify.
	 */
	private static int savedMenuState;
	private static boolean savedMusicMuted;
	/**
	 * Set by hideNotify and cleared when the pause ends. While set, run does not resume music.
	 */
	private static boolean interrupted = false;
	/**
	 * Text for gameState 6, shown eleven lines at a time from cursor. With 23 lines, cursor runs
	 * from 0 to 12.
	 */
	private static final String[] creditLines = new String[] { "", "官方合作网站：", "http://www.mmarket.com", "wap.mmarket.com", "",
			"MM-音速小子 大跳跃", "MM版本1.0", "© EXAMPLE SOFT", "", " 开发商:", "示例软件公司", "", "客服电话:", "010-55500000-000", "",
			"客服邮箱:", "service@vendor.example", "", " 感谢您的支持！", "",
			"本软件使用 DynaFont", "DynaFont是 DynaComware", "Taiwan Inc.的注册商标." };
	/**
	 * Text for gameState 5. Its 78 lines with eleven shown at once give the scroll limit of 67 in
	 * updateHelpScreen.
	 */
	private static final String[] helpLines = new String[] { "", "-游戏概述-", "", "玩家控制索尼克，以最快", "速度向顶点冲刺，并且尽", "可能收集更多的金环。", "",
			"-故事背景-", "", "讲述了音速小子索尼克和",
			"塔尔斯、纳克鲁兹一帮伙", "伴们共同粉碎蛋头博士",
			"企图控制世界野心的故事！", "", "-基本操作-", "",
			"左右键/46键：移动方向", "",
			"进入游戏，索尼克开始在", "原地跳跃。按左右键使其",
			"跳到邻近的平台。", "每一个平台都像蹦床一样",
			"帮助索尼克不停地跳跃，", "直至冲向终点。", "", "-更多技巧-", "",
			"-攻击-", "在跳跃时的刺球状态，", "索尼克可以击毁敌人。", "", "-受伤-",
			"除了在刺球状态之外", "碰到敌人都算受伤，", "会损失10个金环。", "", "-高跳-",
			"在踩到平台的一瞬间", "按确认键/5键，", "可以跳得更高！",
			"此时会发现一些近路，", "和通常得不到的金环。", "", "-四种平台-", "一般平台；",
			"踩过后会消失的平台；", "下方接触会受伤的平台；", "弹跳得更高的特殊平台。", "",
			"-得分奖励-", "", "-金环-", "收集浮在空中的金环，",
			"过关后可换作得分奖励。", "", "-环状门-", "根据通过的环状门所在",
			"位置的不同，", "给予200到1000点不等的", "得分奖励。", "", "-加速环-",
			"可以使索尼克的速度达到", "极限！", "得分奖励同普通环状门，",
			"通过后均会自动消失。", "", "-过关条件-", "", "游戏共有六关，",
			"到达每一关的最上层，", "打倒蛋头博士操纵的", "机器人后过关！", "",
			"-失败条件-", "", "若索尼克不慎掉出画面外",
			"则游戏失败。" };
	/**
	 * Resource names by index: 0..5 level data, 6..13 story text, 14..21 portrait maps, 22 the
	 * sine and arctangent table, 23..268 images (image slot i uses i + 23), and music from 269 on
	 * (track id n uses n + 269).
	 */
	private static String[] resourceNames = new String[] { "stage1data", "stage2data", "stage3data", "stage4data",
			"stage5data", "stage6data", "opening.txt", "stage1.txt", "stage2.txt", "stage3.txt",
			"stage4.txt", "stage5.txt", "stage6.txt", "ending.txt",
			"opening", "stage1", "stage2", "stage3", "stage4", "stage5", "stage6", "ending", "data.dat", "waku1_a.png",
			"waku1_b.png", "waku1_c.png", "waku1_d.png", "waku1_e.png", "waku1_f.png", "waku1_g.png", "waku1_h.png",
			"r_score.png", "r_time.png", "r_total.png", "0.png", "1.png", "2.png", "3.png", "4.png", "5.png", "6.png",
			"7.png", "8.png", "9.png", "h.png", "ten.png", "batsu.png", "title.png", "title_bg.png", "copy.png",
			"start.png", "menu.png", "game.png", "ranking.png", "cursol_a1.png", "cursol_a2.png", "cursol_b1.png",
			"cursol_b2.png", "cursol_b3.png", "s_bg.png", "bar_1.png", "bar_2.png", "bar_3.png", "bar_4.png",
			"select_t.png", "ranking_t.png", "zone_name1.png", "zone_name2.png", "zone_name3.png",
			"zone_name4.png", "zone_name5.png", "zone_name6.png", "zone_s1.png", "zone_s2.png", "zone_s3.png",
			"zone_s4.png", "zone_s5.png", "zone_s6.png", "zone_3.png", "zone_4.png", "thumb_1.png", "thumb_2.png",
			"thumb_3.png", "thumb_4.png", "thumb_5.png", "thumb_6.png", "thumb_b.png", "hatena1.png", "hatena2.png",
			"waku2_a.png", "waku2_b.png", "waku2_c.png", "waku2_d.png", "waku2_e.png", "waku2_f.png",
			"d_sonic_a.png", "d_sonic_b.png", "d_sonic_c.png", "d_sonic_d.png", "d_tails_a.png", "d_tails_c.png",
			"d_tails_d.png", "d_knuckles_a.png", "d_knuckles_b.png", "d_knuckles_c.png", "d_knuckles_d.png",
			"d_eggman_a.png", "d_eggman_b.png", "d_bg1.png", "d_bg2.png", "d_bg3.png", "d_bg4.png", "d_bg5.png",
			"d_bg6.png", "d_bg7.png", "d_bg8.png", "cut_1.png", "cut_2.png", "cut_3.png", "cut_4.png", "ending.png",
			"sonic_stan.png", "sonic_shagami1.png", "sonic_shagami2.png", "sonic_up1.png", "sonic_up2.png",
			"sonic_roll1.png", "sonic_roll2.png", "sonic_roll3.png", "sonic_roll4.png", "sonic_down1.png",
			"sonic_down2.png", "sonic_damage1.png", "sonic_damage2.png", "sonic_dead1.png", "sonic_dead2.png",
			"sonic_dead3.png", "ring_1.png", "ring_2.png", "ring_3.png", "ring_4.png", "ring_x.png", "bomb_1.png",
			"bomb_2.png", "bomb_3.png", "bomb_4.png", "op_s1.png", "op_s2.png", "op_s3.png", "op_s4.png", "op_s5.png",
			"op_s6.png", "op_zone1.png", "op_zone2.png", "op_zone3.png", "op_zone4.png", "op_zone5.png",
			"op_zone6.png", "zone_5.png", "all.png", "comp.png", "go.png", "enemy_1a.png", "enemy_1b.png",
			"enemy_2a.png", "enemy_2b.png", "enemy_3a.png", "enemy_3b.png", "enemy_4a.png", "enemy_4b.png",
			"enemy_5a.png", "enemy_5b.png", "enemy_6a.png", "enemy_6b.png", "enemy_b1.png", "enemy_b2.png",
			"enemy_b3.png", "enemy_b4.png", "enemy_b5.png", "enemy_b6.png", "p_bg_1.png", "p_bg_1r.png", "p_bg_2.png",
			"p_bg_2r.png", "p_bg_3.png", "p_bg_3r.png", "p_bg_4.png", "p_bg_4r.png", "p_bg_5.png", "p_bg_5r.png",
			"p_bg_6.png", "p_bg_6r.png", "block_1aa.png", "block_1ba.png", "block_1bb.png", "block_1bc.png",
			"block_1ca.png", "block_1da.png", "block_1db.png", "block_1dc.png", "block_2a.png", "block_2ba.png",
			"block_2bb.png", "block_2bc.png", "block_2ca.png", "block_2cb.png", "block_2cc.png", "block_2da.png",
			"block_2db.png", "block_2dc.png", "block_3a.png", "block_3b.png", "block_3ca.png", "block_3cb.png",
			"block_3cc.png", "block_3da.png", "block_3db.png", "block_3dc.png", "block_4a.png", "block_4ba.png",
			"block_4bb.png", "block_4bc.png", "block_4c.png", "block_4da.png", "block_4db.png", "block_4dc.png",
			"block_5a.png", "block_5ba.png", "block_5bb.png", "block_5bc.png", "block_5c.png", "block_5da.png",
			"block_5db.png", "block_5dc.png", "block_6a.png", "block_6b.png", "block_6ca.png", "block_6cb.png",
			"block_6cc.png", "block_6da.png", "block_6db.png", "block_6dc.png", "gate1_a.png", "gate1_b.png",
			"gate1_dis1.png", "gate1_dis2.png", "gate1_dis3.png", "gate2_a.png", "gate2_b.png", "gate2_dis1.png",
			"gate2_dis2.png", "gate2_dis3.png", "ring_dis_1.png", "ring_dis_2.png", "ring_dis_3.png", "ring_dis_4.png",
			"d_eggman_c.png", "bonus.png", "pause.png", "g.png", "s.png", "sonic_roll1h.png", "sonic_roll2h.png",
			"sonic_roll3h.png", "sonic_roll4h.png", "cursol_c.png", "kumo.png", "hatena3.png", "segalogo.png",
			"title.mid", "se01.mid", "se02.mid", "story.mid", "se03.mid", "evse0_1.mid", "evse0_2.mid", "evse1_1.mid",
			"evse4_1.mid", "evse5_1.mid", "evse6_1.mid", "bgm1.mid", "bgm2.mid", "bgm3.mid", "bgm4.mid", "bgm5.mid",
			"bgm6.mid", "boss.mid", "start.mid", "result.mid", "gameover.mid", "se05.mid", "se07.mid", "se08.mid",
			"se09.mid", "se10.mid", "se11.mid", "se12.mid", "se13.mid", "se14.mid", "se15.mid", "se17.mid", "se18.mid",
			"staff.mid", "end.mid", "se16.mid", "se19.mid", "end_jingle.mid" };
	/**
	 * Set by sizeChanged when the screen is wider than tall. While it is set, the pause cannot be
	 * left and the pause screen shows the rotation notice.
	 */
	private boolean landscape;

	public GameScreen() {
		// Passing false keeps key events flowing to keyPressed and keyReleased, which are the only
		// writers of keyMask.
		super(false);
		// The small proportional font's height spaces the text rows of the two scrolling text
		// screens, the story box and the loading notice.
		fontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		setFullScreenMode(true);
		screenWidth = 240;
		screenHeight = 320;
		// State -1 hands the first steps to loadingScreen until its update answers 3.
		gameState = -1;
		loadingScreen = new LoadingScreen(screenWidth, screenHeight);
		// run starts on its own thread at once, so every field it reads must already be set when
		// this line runs.
		new Thread(this).start();
	}

	/**
	 * Index 0 selects leftSoftText; any other index, including negative ones, writes rightSoftText.
	 */
	private static void setText(int index, String text) {
		if (index == 0) {
			leftSoftText = text;
			return;
		}
		rightSoftText = text;
	}

	// Digit keys set bits 0..9; the directions, fire and the soft keys use the bits from 0x10000 up.
	public final void keyPressed(int key) {
		switch (key) {
			// Key codes -1 to -7 are OR-ed in, so several can be held together. The digit codes
			// and codes 1, 2, 5, 6 and 8 replace the whole mask, dropping anything else held.
			case -7:
				keyMask |= 0x400000;
				break;
			case -6:
				keyMask |= 0x200000;
				return;
			case -5:
				keyMask |= 0x100000;
				return;
			case -4:
				keyMask |= 0x40000;
				return;
			case -3:
				keyMask |= 0x10000;
				return;
			case -2:
				keyMask |= 0x80000;
				return;
			case -1:
				keyMask |= 0x20000;
				return;
			// Codes 1, 2, 5, 6 and 8 set the same bits as -1, -3, -4, -2 and -5, so they act as
			// those keys everywhere the masks are tested.
			case 1:
				keyMask = 131072;
				return;
			case 2:
				keyMask = 65536;
				return;
			case 5:
				keyMask = 262144;
				return;
			case 6:
				keyMask = 524288;
				return;
			case 8:
				keyMask = 1048576;
				return;
			// '#' and '*' are accepted but set nothing.
			case 35:
				return;
			case 42:
				return;
			// Digits '0' to '9' set bits 0x1 to 0x200. The game pairs '2', '4', '5', '6' and '8'
			// (0x4, 0x10, 0x20, 0x40, 0x100) with bits from the key codes above, as in the masks
			// 0x20004, 0x10010, 0x100020, 0x40040 and 0x80100.
			case 48:
				keyMask = 1;
				return;
			case 49:
				keyMask = 2;
				return;
			case 50:
				keyMask = 4;
				return;
			case 51:
				keyMask = 8;
				return;
			case 52:
				keyMask = 16;
				return;
			case 53:
				keyMask = 32;
				return;
			case 54:
				keyMask = 64;
				return;
			case 55:
				keyMask = 128;
				return;
			case 56:
				keyMask = 256;
				return;
			case 57:
				keyMask = 512;
				return;
			default:
				break;
		}
	}

	public final void keyReleased(int key) {
		// Any release clears every bit, so letting go of one key also drops others still held.
		keyMask = 0;
	}

	// The outline is always black and the anchor always TOP | HCENTER; the anchor and outlineColor arguments are not used.
	private static void drawOutlinedText(Graphics gr, String text, int x, int y, int anchor, int outlineColor, int fillColor) {
		// Four copies offset one pixel diagonally form the outline, and the fill colour is drawn
		// last on top at the exact position.
		gr.setColor(0);
		gr.drawString(text, x - 1, y - 1, 17);
		gr.drawString(text, x - 1, y + 1, 17);
		gr.drawString(text, x + 1, y - 1, 17);
		gr.drawString(text, x + 1, y + 1, 17);
		gr.setColor(fillColor);
		gr.drawString(text, x, y, 17);
	}

	@Override
	public final void run() {
		try {
			// Seeding the step timer here makes the first logic step wait a full 100 ms.
			frameStartMillis = System.currentTimeMillis();
			// The loop has no exit condition. An exception, caught at the bottom, is the one way
			// out, and it ends all game logic.
			while (true) {
				// Entering pause saves the current state in stateBeforePause, unless the game is already
				// paused. This way a second pause cannot overwrite the saved state with 99, and
				// case 99 restores it. continue skips the sleep for this pass.
				if (wasHidden) {
					wasHidden = false;
					if (gameState != 99) {
						stateBeforePause = gameState;
					}
					gameState = 99;
					continue;
				}
				// 关卡进行中统计循环次数，用于补偿计时
				if (menuState == 2 && gameState == 2)
					loopPasses++;

				// Game logic advances at most once per 100 ms, and only while frameRequested is
				// false. The outer loop itself polls every 20 ms. This method only ever sets
				// frameRequested to true and never clears it.
				if (!frameRequested
						&& (nowMillis = System.currentTimeMillis())
								- frameStartMillis >= 100) {
					// The step start is stamped before the work, so the 100 ms spacing is measured
					// from one step start to the next.
					frameStartMillis = nowMillis;
					// 按住的键、新按下的键、上一次的键
					heldKeys = keyMask;
					// This is edge detection: pressedKeys keeps only the bits that are down now and
					// were up at the last step. A previous 0x20 and a current 0x30 give pressedKeys
					// 0x10.
					pressedKeys = ~keysPrevious & heldKeys;
					keysPrevious = heldKeys;
					// The label lets the exit-logo switch nested in case -2 leave this whole
					// switch, skipping the return-to-menu lines after it.
					stateSwitch: switch (gameState) {
						case -4:
							// 左右切换选项，确定键执行
							if ((pressedKeys & 0x10010) != 0 || (pressedKeys & 0x40040) != 0)
								connectSelected = !connectSelected;
							// 0x100020 is fire or '5'. With the choice off, the main menu reopens
							// with cursor -2010, the entry that leads back here. With it on, the
							// platform request is made and the app is asked to quit.
							if ((pressedKeys & 0x100020) != 0) {
								if (!connectSelected) {
									gameState = 1;
									menuState = 1;
									cursor = -2010;
								} else {
									LoadingScreen.enablePlatformRequest();
									LoadingScreen.openPlatformUrl(jump.app);
									jump.quit();
									musicMuted = true;
									break;
								}
							}
							break;
						case -3:
							// 左右切换选项，确定键执行
							if ((pressedKeys & 0x10010) != 0 || (pressedKeys & 0x40040) != 0)
								exitConfirm = !exitConfirm;
							if ((pressedKeys & 0x100020) != 0) {
								// Yes starts the exit logo in state -2 and mutes music; no returns
								// to the main menu with cursor 5, the entry that leads here.
								if (exitConfirm) {
									loadingScreen.loadExitLogo();
									gameState = -2;
									musicMuted = true;
									break;
								} else {
									gameState = 1;
									menuState = 1;
									cursor = 5;
								}
							}
							break;
						case -2:
							if (!running) {
								gameState = 1;
								menuState = 1;
								redrawPanel = true;
								jump.quit();
								break;
							}
							// tickExitLogo's answer steers the exit. 0 finishes, 1 makes the
							// platform request first and then finishes, and any other value keeps
							// the logo on screen for another step.
							switch (loadingScreen.tickExitLogo()) {
								default:
									break stateSwitch;

								case 0:
									break;

								case 1:
									LoadingScreen.enablePlatformRequest();
									LoadingScreen.openPlatformUrl(jump.app);
									break;
							}
							gameState = 1;
							menuState = 1;
							redrawPanel = true;
							jump.quit();
							break;
						// The main menu's entry 5 lands here for one step before the yes/no prompt
						// of state -3.
						case 7:
							gameState = -3;
							break;
						case 20:
							// During a loading bar whose status has become -1, the right soft key
							// stops and closes the music player, mutes and asks the app to quit.
							if (loadStatus == -1 && (pressedKeys & 0x400000) != 0) {
								if (!musicMuted && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
									try {
										musicPlayer.stop();
									} catch (MediaException me) {
									}
									musicPlayer.close();
								}
								musicMuted = true;
								jump.quit();
							}
							break;
						case 25:
							if (loadStatus == -1 && (pressedKeys & 0x400000) != 0) {
								if (!musicMuted && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
									try {
										musicPlayer.stop();
									} catch (MediaException me) {
									}
									musicPlayer.close();
								}
								musicMuted = true;
								jump.quit();
							}
							break;
						case 99:
							// 暂停中：确定键恢复之前的状态
							if ((pressedKeys & 0x100000) == 0 && (pressedKeys & 0x20) == 0 || landscape) {
								break;
							}
							// hideNotify closed and dropped both players, so the current track is
							// prepared again before play resumes, and frameRequested pushes out a
							// frame.
							loadAsset(currentBgmId, 1);
							gameState = stateBeforePause;
							interrupted = false;
							frameRequested = true;
							break;
						case 6:
							updateAboutScreen();
							break;
						case 5:
							updateHelpScreen();
							break;
						case 4:
							updateSettingsScreen();
							break;
						case 3:
							updateRecordsScreen();
							break;
						case 2: {
							// 游戏中
							switch (menuState) {
								default:
									break;
								case 0:
									// 载入关卡
									if (storyTypePos != -1) {
										storyTypePos++;
									}

									updateStoryScreen(levelNumber);
									break;
								case 1:
									// 等待1.5秒后开始
									countdownNow = System.currentTimeMillis();
									// countdownEnd 0 means the countdown is not armed. The first pass
									// arms it 1500 ms ahead, and play begins once that time
									// passes.
									if (countdownEnd == 0) {
										countdownEnd = (countdownNow = System.currentTimeMillis()) + 1500;
									} else if (countdownEnd - countdownNow <= 0) {
										menuState = 2;
										countdownEnd = countdownNow = System.currentTimeMillis();
										autoJumpDone = 0;
										// The soft-key labels switch to the in-play set as the
										// countdown ends.
										setText(0, "   \u6682\u505c");
										setText(1, "");
									}
									break;
								case 2:
									// 游戏中的计时
									if (!bossBeaten) {
										// Each step adds 100 ms plus a correction of loopPasses %
										// 10 * 10. For example, 23 passes since the last step add
										// 30 ms, for 130 in all.
										elapsedTime += 100;
										elapsedTime += loopPasses % 10 * 10;
										loopPasses = 0;
									}

									// The first step of play injects 0x100000 into both key sets.
									// The jump check below sees it, so the level starts with a
									// jump and no key press. A beaten boss skips that check.
									if (autoJumpDone == 0) {
										autoJumpDone = 1;
										pressedKeys = 1048576;
										heldKeys = 1048576;
									}

									// The clock stops at 3599990 ms, which the timer display shows
									// as 59:59:99.
									if (elapsedTime / 10 > 359999) {
										elapsedTime = 3599990;
									}

									// 评价画面的分数数字滚动
									if (bossBeaten) if (bossExitY < -50 && musicMuted || bossExitY < -200 && !musicMuted) {
										// The score has three parts: gate points plus 10000, 100 per
										// ring, and 100 for each second left of 180, never below
										// 0. For example, 2500 gate points, 12 rings and 95000 ms give
										// 12500 + 1200 + 8500 = 22200.
										results[0][0] = gateScore + 10000;
										results[0][1] = heldRings * 100;
										results[0][2] = (180 - elapsedTime / 1000) * 100;
										if (results[0][2] < 0)
											results[0][2] = 0;
										// Row 1 copies the parts but starts its total at 0, so the
										// result screen counts the total up from zero.
										results[1][0] = results[0][0];
										results[1][1] = results[0][1];
										results[1][2] = results[0][2];
										results[1][3] = 0;
										results[0][3] = results[0][0] + results[0][1] + results[0][2];
										menuState = 4;
										// A higher score replaces the record, and an equal score
										// replaces it only with a faster time. The save runs in
										// either case.
										if (bestScores[levelNumber] < results[0][3]
												|| bestScores[levelNumber] == results[0][3]
												&& elapsedTime < bestTimes[levelNumber]) {
											bestScores[levelNumber] = results[0][3];
											bestTimes[levelNumber] = elapsedTime;
										}
										saveRecords();
										soundIds[1] = 21;
										soundRequested[1] = true;
										setText(0, "\u8fdb\u5165");
										setText(1, "");
									} else {
										// Until the threshold is reached, the beaten boss drifts
										// up and left and an explosion is drawn at a random spot
										// inside 58 x 24 pixels. bossExitY falls 3 per step, so
										// from screen y 100 it passes -50 after 51 steps when
										// muted and -200 after 101 otherwise.
										bossExitY -= 3;
										bossX -= 2;
										bossY -= 3;
										explosionOffsetX = Math
												.abs((random.nextInt()
														+ (int) System.currentTimeMillis()) % 58);
										explosionOffsetY = Math
												.abs((random.nextInt()
														+ (int) System.currentTimeMillis())
														% 24);
										explosionFrame++;
									}

									// 确定键起跳
									if ((heldKeys & 0x100020) != 0 && !bossBeaten) {
										// jumpKeyHeld latches the jump bits. It is set here and
										// cleared only once those bits are released, so holding
										// the key does not jump again.
										if ((justLanded || !playStarted || playerState < 3) && !jumpKeyHeld) {
											jumpKeyHeld = true;
											justLanded = false;
											// The very first jump only starts play. No launch
											// speed is queued, so the player drops under gravity
											// until a landing, and the bounce follows from there.
											if (!playStarted) {
												peakHeight = 0;
												rolling = false;
												rollTime = 0;
											} else if (platforms[currentPlatform][0] == 3) {
												// A pressed jump queues -44 from a type 3 platform
												// and -32 from any other, and marks a high jump,
												// which lengthens the roll and adds effect sprites.
												if (launchSpeed < 44) {
													launchSpeed = -44;
													soundIds[1] = 23;
													soundRequested[1] = true;
													highJump = true;
												}
												peakHeight = 0;
												rolling = false;
												rollTime = 0;
											} else {
												if (launchSpeed < 32) {
													launchSpeed = -32;
													highJump = true;
													// Type 1 platforms play a level-dependent effect;
													// every other kind uses effect 22.
													if (platforms[currentPlatform][0] == 1) {
														if (levelNumber == 2
																|| levelNumber == 5) {

															soundIds[1] = 27;
														} else if (levelNumber == 1) {
															soundIds[1] = 36;
														} else {
															soundIds[1] = 26;
														}
													} else {
														soundIds[1] = 22;
													}
													soundRequested[1] = true;
												}
												peakHeight = 0;
												rolling = false;
												rollTime = 0;
												// A type 1 platform jumped from is copied into the
												// platform break arrays and removed from its slot.
												// Height 0 marks a slot as empty.
												if (platforms[currentPlatform][0] == 1) {
													platformBreakActive[currentPlatform] = true;
													platformBreaks[currentPlatform][0] = 0;
													platformBreaks[currentPlatform][1] = platforms[currentPlatform][1]
															+ platformOffsets[currentPlatform];
													platformBreaks[currentPlatform][2] = platforms[currentPlatform][2];
													platforms[currentPlatform][2] = 0;
													platforms[currentPlatform][1] = 0;
													platformAnims[currentPlatform] = 0;
												}
											}
											playStarted = true;
										}
									} else if ((pressedKeys & 0x200000) != 0) {
										// The left soft key opens the pause menu (menuState 9),
										// stopping music while it is on. With the boss beaten that
										// is skipped, but a redraw is still forced.
										if (!bossBeaten) {
											menuState = 9;
											setText(1, "\u6807\u9898   ");
											setText(0, "   \u8fd4\u56de\u6e38\u620f");
											if (!musicMuted) {
												// Setting musicHeldByPause before stopping keeps the
												// resume check at the end of the loop from
												// restarting music while the pause menu is open.
												musicHeldByPause = true;
												stopMusic();
											}
											if (animFrame4[0] == 18)
												soundIds[0] = 11 + levelNumber;
										}
										frameRequested = true;
										repaint();
									} else if ((heldKeys & 0x100020) == 0)
										jumpKeyHeld = false;

									// Steering needs play started, no recent boss bounce
									// (steerLocked), no knockback and an airborne pose.
									if (playStarted && !steerLocked && !knockedBack
											&& playerState > 2) {
										// 左右移动
										if ((heldKeys & 0x40040) != 0) {
											// Pressing toward a direction doubles the speed and
											// adds 4: 0 becomes 4, then 12, which is clamped to
											// 10. Pressing against the current motion first stops
											// it. This key also sets facingLeft, which makes paint
											// mirror the sprite.
											if (playerState == 0 && bossBeaten) {
											} else if (speedX < 0) {
												speedX = 0;
											} else if ((speedX += speedX + 4) > 10) {
												speedX = 10;
											}
											facingLeft = true;
										}
										if ((heldKeys & 0x10010) != 0) {
											if (playerState == 0 && bossBeaten) {
											} else if (speedX > 0) {
												speedX = 0;
											} else if ((speedX += speedX - 4) < -10) {
												speedX = -10;
											}
											facingLeft = false;
										}
									}

									playerX += speedX;
									// Friction pulls speedX 2 toward zero per step, so 10 reaches
									// 0 after five steps.
									if (speedX < 0) {
										speedX += 2;
									}
									if (speedX > 0) {
										speedX -= 2;
									}
									// steerLocked, set by a boss bounce at speed 11, lifts once
									// the speed drops below 10.
									if (Math.abs(speedX) < 10) {
										steerLocked = false;
									}

									if (playStarted) {
										// 处理移动出界
										if (playerX - playerWidth / 2 < 0) {
											playerX = playerWidth / 2;
										}
										if (playerX + playerWidth / 2 > screenWidth) {
											playerX = screenWidth - playerWidth
													/ 2;
										}

										// 卷动时补充新的对象
										if (!bossBeaten
												&& (arenaScrolling || arenaScrollStep != 24)) {
											// A slot is refilled once its object lies more than
											// one and a half thicknesses below the screen bottom.
											// With a 12-pixel platform, that is when its height
											// plus 18 is below scrollY. Emptied slots have height
											// 0 and pass as soon as scrollY exceeds the margin, so
											// freed slots take the next table records.
											for (int i = 0; i < 40; i++) {
												if (i < 10) {
													if (screenHeight
															+ platformHeight
															+ platformHeight / 2 < screenHeight
															- platforms[i][2]
															+ scrollY) {
														// When the table is used up the slot is zeroed
														// instead, and from then on it stays empty.
														if (nextPlatform < platformCount) {
															platforms[i][0] = platformTable[nextPlatform][0];
															platforms[i][1] = platformTable[nextPlatform][1];
															platforms[i][2] = platformTable[nextPlatform][2];
															platforms[i][3] = platformTable[nextPlatform][3];
															platforms[i][4] = platformTable[nextPlatform][4];
															platforms[i][5] = platformTable[nextPlatform][5];
															platformOffsets[i] = 0;
															platformAnims[i] = 0;
															nextPlatform++;
														} else if (platforms[i][2] != 0) {
															platforms[i][0] = 0;
															platforms[i][1] = 0;
															platforms[i][2] = 0;
															platforms[i][3] = 0;
															platforms[i][4] = 0;
															platforms[i][5] = 0;
															platformOffsets[i] = 0;
															platformAnims[i] = 0;
														}
													}
													if (screenHeight + gateHeight + gateHeight
															/ 2 < screenHeight
															- gates[i][2] + scrollY) {
														if (nextGate < gateCount) {
															gates[i][0] = gateTable[nextGate][0];
															gates[i][1] = gateTable[nextGate][1];
															gates[i][2] = gateTable[nextGate][2];
															gates[i][3] = gateTable[nextGate][3];
															gates[i][4] = gateTable[nextGate][4];
															gates[i][5] = gateTable[nextGate][5];
															nextGate++;
														} else if (gates[i][2] != 0) {
															gates[i][0] = 0;
															gates[i][1] = 0;
															gates[i][2] = 0;
															gates[i][3] = 0;
															gates[i][4] = 0;
															gates[i][5] = 0;
														}
													}
													if (screenHeight
															+ enemyHeight
															+ enemyHeight / 2 < screenHeight
															- enemies[i][2] + scrollY) {
														if (nextEnemy < enemyCount) {
															enemies[i][0] = enemyTable[nextEnemy][0];
															enemies[i][1] = enemyTable[nextEnemy][1];
															enemies[i][2] = enemyTable[nextEnemy][2];
															enemies[i][3] = enemyTable[nextEnemy][3];
															enemies[i][4] = enemyTable[nextEnemy][4];
															enemies[i][5] = enemyTable[nextEnemy][5];
															enemyOffsets[i] = 0;
															nextEnemy++;
														} else if (enemies[i][2] != 0) {
															enemies[i][0] = 0;
															enemies[i][1] = 0;
															enemies[i][2] = 0;
															enemies[i][3] = 0;
															enemies[i][4] = 0;
															enemies[i][5] = 0;
															enemyOffsets[i] = 0;
														}
													}
												}
												// Rings keep their height in slot 1, so the same
												// test reads rings[i][1] and uses the ring
												// thickness.
												if (screenHeight + ringHeight
														+ ringHeight / 2 < screenHeight
														- rings[i][1] + scrollY) {
													if (nextRing < ringCount) {
														rings[i][0] = ringTable[nextRing][0];
														rings[i][1] = ringTable[nextRing][1];
														nextRing++;
													} else if (rings[i][1] != 0) {
														rings[i][0] = 0;
														rings[i][1] = 0;
													}
												}
											}
										}

										// 第1、3关的装饰物横向漂移
										if ((levelNumber == 1 || levelNumber == 3)
												&& !bossMarkerReached && !bossActive) {

											for (int i = 0; i < 4; i++) {
												// A respawned decoration gets x in -120..99, y from
												// screenHeight - 10 above scrollY plus 120 per index
												// plus 0..89, type 0..2 and speed 1..3. Taking
												// Math.abs of the remainder keeps each draw in
												// 0..n-1.
												if (screenHeight + 15 < screenHeight
														- clouds[i][1] + scrollY) {
													clouds[i][0] = Math
															.abs((random.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 220)
															- 120;
													clouds[i][1] = scrollY
															+ screenHeight
															- 10
															+ i
															* 120
															+ Math.abs((random
																	.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 90);
													clouds[i][2] = Math
															.abs((random.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 3);
													cloudSpeeds[i] = Math
															.abs((random.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 3) + 1;
													// This reads gateTable[gateCount - 1], so it needs
													// at least one enemy template. Decorations above
													// that template's height are parked at 0.
													if (clouds[i][1] > gateTable[gateCount - 1][2]) {
														clouds[i][1] = 0;
													}
												} else {
													// Between respawns each decoration drifts right by
													// its speed and wraps to a negative x once it has
													// passed the screen's right edge. The wrap point and
													// restart x depend on the shape, because wider
													// shapes extend further.
													clouds[i][0] += cloudSpeeds[i];
													switch (clouds[i][2]) {
														case 0:
															if (clouds[i][0] - 65 > screenWidth)
																clouds[i][0] = -80;
															break;
														case 1:
															if (clouds[i][0] - 65 > screenWidth) {
																clouds[i][0] = -117;
															}
															break;
														case 2:
															if (clouds[i][0] - 65 - 41 > screenWidth) {
																clouds[i][0] = -65;
															}
															break;
														default:
															break;
													}
												}
											}
										}

										// 左右往返移动的平台
										if (!arenaScrolling && !bossBeaten) {
											for (int i = 0; i < 10; i++) {
												// Equal bounds [3] and [4] mean a fixed platform.
												// Otherwise the offset moves 2 per step and flips
												// direction ([5]) at a bound. A centre of 100 with
												// bounds 80..140 gives offsets from -20 to 40.
												if (platforms[i][3] != platforms[i][4]) {
													if (platforms[i][5] == 0) {
														platformOffsets[i] += 2;
														if (platformOffsets[i] + platforms[i][1] > platforms[i][4]) {
															platformOffsets[i] = platforms[i][4]
																	- platforms[i][1];
															platforms[i][5] = 1;
														}
													}

													else {
														platformOffsets[i] -= 2;
														if (platformOffsets[i] + platforms[i][1] < platforms[i][3]) {
															platformOffsets[i] = platforms[i][3]
																	- platforms[i][1];
															platforms[i][5] = 0;
														}
													}
												}

												// 移动物
												if (enemies[i][3] != enemies[i][4]) {
													if (enemies[i][5] == 0) {
														enemyOffsets[i] += 2;
														if (enemyOffsets[i]
																+ enemies[i][1] > enemies[i][4]) {
															enemyOffsets[i] = enemies[i][4]
																	- enemies[i][1];
															enemies[i][5] = 1;
														}

													} else {
														enemyOffsets[i] -= 2;
														if (enemyOffsets[i]
																+ enemies[i][1] < enemies[i][3]) {
															enemyOffsets[i] = enemies[i][3]
																	- enemies[i][1];
															enemies[i][5] = 0;
														}
													}
												}
											}
										}

										// After a fall, pending landings are dropped so no bounce
										// is resolved below the screen.
										if (fellOut) {
											landingPending = null;
											landingPending = new boolean[10];
										}

										// A landing recorded by the collision pass in the previous
										// step is resolved here, before that pass runs again.
										// While justLanded is still set, the player bounces on their
										// own with -40 or -28. That is weaker than the -44 or -32
										// of a pressed jump.
										if (landingPending[0] || landingPending[1] || landingPending[2]
												|| landingPending[3] || landingPending[4] || landingPending[5]
												|| landingPending[6] || landingPending[7]
												|| landingPending[8] || landingPending[9]) {
											// Taking landingDip off playerY undoes the dip added
											// at the landing, and the bounce pose 2 is set.
											playerY -= landingDip;
											landingDip = 0;
											playerState = 2;
											landingPending = null;
											landingPending = new boolean[10];
											if (justLanded) {
												if (platforms[currentPlatform][0] == 3) {
													if (launchSpeed < 40) {
														launchSpeed = -40;
														soundIds[1] = 23;
														soundRequested[1] = true;
													}
													peakHeight = 0;
													rolling = false;
													rollTime = 0;
												} else {
													if (launchSpeed < 28) {
														launchSpeed = -28;
														if (platforms[currentPlatform][0] == 1) {
															if (levelNumber == 2
																	|| levelNumber == 5) {
																soundIds[1] = 27;
															} else if (levelNumber == 1) {
																soundIds[1] = 36;
															} else {
																soundIds[1] = 26;
															}
														} else {
															soundIds[1] = 22;
														}
														soundRequested[1] = true;

													}
													peakHeight = 0;
													rolling = false;
													rollTime = 0;
													if (platforms[currentPlatform][0] == 1) {
														platformBreakActive[currentPlatform] = true;
														platformBreaks[currentPlatform][0] = 0;
														platformBreaks[currentPlatform][1] = platforms[currentPlatform][1]
																+ platformOffsets[currentPlatform];
														platformBreaks[currentPlatform][2] = platforms[currentPlatform][2];
														platforms[currentPlatform][2] = 0;
														platforms[currentPlatform][1] = 0;
													}
												}
											}

											// A type 3 platform's frame counter advances one more
											// step here while its bounce animation runs.
											if (platforms[currentPlatform][0] == 3
													&& platformAnims[currentPlatform] > 0) {
												platformAnims[currentPlatform]++;
											}

											// launchSpeed carries the launch velocity into speedY,
											// the per-step vertical change, where negative values
											// move up the screen. A beaten boss cancels it.
											if (launchSpeed != 0) {
												speedY = launchSpeed;
												if (bossBeaten)
													speedY = 0;
												launchSpeed = 0;
											}
										}

										// peakHeight holds the highest world height the player's feet
										// have reached since the last jump or landing, both of
										// which reset it to 0. A platform accepts a landing only once
										// this reaches the platform's height minus half its thickness.
										// So the player must have climbed to a platform's level
										// before landing on it.
										if (peakHeight < scrollY + (screenHeight
												- (playerY + playerHeight / 2))) {
											peakHeight = scrollY + (screenHeight
													- (playerY + playerHeight / 2));
										}

										// 碰撞检测
										if (!fellOut && !arenaScrolling && !bossMarkerReached) {

											for (int i = 0; i < 40; i++) {
												if (i < 10) {
													// A type 3 platform is set to 1 when landed on, counts
													// up each step and resets after passing 2.
													if (platforms[i][0] == 3
															&& platformAnims[i] > 2)
														platformAnims[i] = 0;

													if (!justLanded && !knockedBack) {
														// 落到平台上
														if (speedY > 0 && platforms[i][2] > 0
																&& playerX + playerWidth / 2 > platforms[i][1] - platformWidth / 2 + platformOffsets[i]
																&& playerX - playerWidth / 2 < platforms[i][1] + platformWidth / 2 + platformOffsets[i]
																&& playerY + playerHeight / 2 >= screenHeight - (platforms[i][2] + platformHeight / 2) + scrollY
																&& playerY + playerHeight / 2 <= screenHeight - (platforms[i][2] - platformHeight / 2) + scrollY + platformHeight
																&& peakHeight >= platforms[i][2] - platformHeight / 2) {
															// A landing needs the player to be falling, to
															// overlap the platform horizontally and to have their
															// feet inside the platform's band. Once the boss is beaten the
															// player is placed half a platform higher and the pass
															// stops at this platform.
															justLanded = true;
															rolling = false;
															rollTime = 0;
															speedY = 0;
															currentPlatform = i;
															playerY = screenHeight - (platforms[i][2] + platformHeight) + scrollY;
															playerState = 0;
															speedX = 0;
															if (bossBeaten) {
																playerY = screenHeight - (platforms[i][2] + platformHeight) + scrollY - platformHeight / 2;
																break;
															}
															if (platforms[i][0] == 3) {
																platformAnims[i] = 1;
															}
															peakHeight = 0;
															// landingPending[i] defers the bounce to the next step,
															// when landingDip lifts the player by one platform
															// thickness.
															playerState = 1;
															landingDip = platformHeight;
															landingPending[i] = true;
															highJump = false;
														}
														// A rising player, with speedY 0 or less, is hurt by
														// the underside of a type 2 platform. The box is
														// inset 11 pixels on each side, the band reaches 30
														// pixels below, and the platform last landed on is
														// excluded. The player is pushed to just below it.
														if (speedY <= 0) {
															if (platforms[i][2] > 0 && platforms[i][0] == 2
																	&& playerX + playerWidth / 2 >= platforms[i][1] - platformWidth / 2 + platformOffsets[i] + 11
																	&& playerX - playerWidth / 2 <= platforms[i][1] + platformWidth / 2 + platformOffsets[i] - 11
																	&& playerY - playerHeight / 2 >= screenHeight - (platforms[i][2] + platformHeight / 2 + 30) + scrollY
																	&& playerY - playerHeight / 2 <= screenHeight - (platforms[i][2] - platformHeight / 2) + scrollY + platformHeight
																	&& currentPlatform != i) {
																playerY = playerHeight / 2 + (screenHeight - (platforms[i][2] - platformHeight / 2) + scrollY);
																hurtPlayer(platforms[i][1] + platformOffsets[i]);
															}
															if (gates[i][2] > 0) {
																// Reaching a type 2 gate's height starts the
																// rise to the boss arena. The 10-step upward push is set
																// only on the first trigger, and markerRiseTicks counts
																// it down at the end of the step.
																if (gates[i][0] == 2) {
																	if (playerY <= screenHeight - gates[i][2] + scrollY) {
																		highJump = false;
																		if (!bossMarkerReached) {
																			speedY = -10;
																			markerRiseSteps = 10;
																			markerRiseTicks = 0;
																		}
																		bossActive = true;
																		bossMarkerReached = true;
																		playerState = 6;
																		if (levelNumber == 5) {
																			soundIds[0] = 17;
																			soundRequested[0] = true;
																		}
																	}
																} else if (playerX >= gates[i][1] - gateWidth / 2
																		&& playerX <= gates[i][1] + gateWidth / 2
																		&& playerY + playerHeight / 2 >= screenHeight - gates[i][2] + scrollY - gateHeight / 2
																		&& playerY - playerHeight / 2 <= screenHeight - gates[i][2] + scrollY + gateHeight / 2) {
																	// Other gate kinds need the player's centre x within
																	// half a gate width and the body overlapping the
																	// gate's band.
																	highJump = false;
																	if (gates[i][0] == 0) {
																		// 越靠近中心得分越高
																		if ((gateBonus = 1000
																				- Math.abs(playerX - gates[i][1]) / 7 * 200)
																				> 1000) {
																			gateBonus = 1000;
																		}
																		// The bonus is 1000 minus 200 for every full 7
																		// pixels between the player and the gate centre, so
																		// 10 pixels off gives 800. Within the ±33 pixels a
																		// 66-wide gate allows, it does not drop below 200.
																		gateScore += gateBonus;
																		gateBonusShown = true;
																		gateBonusShownAt = 0;
																	} else if (speedY > -58) {
																		// Other gate kinds boost the player to speedY -58,
																		// unless already faster, and restart the climb with
																		// a fresh roll. The bonus is scored only when that
																		// boost happens.
																		speedY = -58;
																		if ((gateBonus = 1000
																				- Math.abs(playerX - gates[i][1]) / 7 * 200)
																				> 1000) {
																			gateBonus = 1000;
																		}
																		gateScore += gateBonus;
																		gateBonusShown = true;
																		gateBonusShownAt = 0;
																		playerState = 3;
																		peakHeight = 0;
																		rolling = false;
																		rollTime = 0;
																	}
																	// Whatever the kind, the gate moves into its vanish
																	// effect and leaves the window. The effect id
																	// follows the bonus: 35 for 1000, 30 above 600 and
																	// 29 otherwise.
																	gateVanishActive[i] = true;
																	gateVanish[i][0] = 0;
																	gateVanish[i][1] = gates[i][1];
																	gateVanish[i][2] = gates[i][2];
																	gateVanish[i][3] = gates[i][0];
																	gates[i][2] = 0;
																	gates[i][1] = 0;
																	if (gateBonus == 1000) {
																		soundIds[1] = 35;
																	} else if (gateBonus > 600) {
																		soundIds[1] = 30;
																	} else {
																		soundIds[1] = 29;
																	}
																	soundRequested[1] = true;
																}
															}
														}
														if (!hurt && enemies[i][2] > 0) {
															int halfW = playerWidth / 2;
															int halfH = playerHeight / 2;
															// While the jump key is still held in a roll, in
															// pose frames 1 to 3, the alternate sprite size is
															// used.
															if (jumpKeyHeld && rolling && poseFrame < 4 && poseFrame > 0) {
																halfW = altSpriteW / 2;
																halfH = altSpriteH / 2;
															}
															// The enemy box is inset 6 pixels on each side and
															// 10 at top and bottom, and moves with the enemy's
															// offset. A rolling player destroys the enemy into a
															// burst; otherwise the player is hurt.
															if (playerX + halfW >= enemies[i][1] - enemyWidth / 2 + enemyOffsets[i] + 6
																	&& playerX - halfW <= enemies[i][1] + enemyWidth / 2 + enemyOffsets[i] - 6
																	&& playerY + halfH >= screenHeight - enemies[i][2] + scrollY - enemyHeight / 2 + 10
																	&& playerY - halfH <= screenHeight - enemies[i][2] + scrollY + enemyHeight / 2 - 10) {
																if (rolling) {
																	enemyBurstActive[i] = true;
																	enemyBursts[i][0] = 0;
																	enemyBursts[i][1] = enemies[i][1] + enemyOffsets[i];
																	enemyBursts[i][2] = enemies[i][2];
																	enemies[i][2] = 0;
																	enemies[i][1] = 0;
																	soundIds[1] = 25;
																	soundRequested[1] = true;
																} else {
																	hurtPlayer(enemies[i][1] + enemyOffsets[i]);
																}
															}
														}
													}
												}
												// 金币
												if (rings[i][1] > 0 && playerX + playerWidth / 2 >= rings[i][0] - ringWidth / 2
														&& playerX - playerWidth / 2 <= rings[i][0] + ringWidth / 2
														&& playerY + playerHeight / 2 >= screenHeight - rings[i][1] + scrollY - ringHeight / 2
														&& playerY - playerHeight / 2 <= screenHeight - rings[i][1] + scrollY + ringHeight / 2) {
													// Ring pickup tests the player's full box against a
													// 24 x 24 ring. Zeroing the slot lets the refill
													// logic reuse it for the next ring record.
													heldRings++;
													ringPickupActive[i] = true;
													ringPickups[i][0] = 0;
													ringPickups[i][1] = rings[i][0];
													ringPickups[i][2] = rings[i][1];
													rings[i][1] = 0;
													rings[i][0] = 0;
													soundIds[1] = 24;
													soundRequested[1] = true;
												}
											}
										}

										// 下落与卷动
										if (!landingPending[0] && !landingPending[1] && !landingPending[2] && !landingPending[3]
												&& !landingPending[4] && !landingPending[5] && !landingPending[6]
												&& !landingPending[7] && !landingPending[8] && !landingPending[9]) {
											// With no landing pending, the automatic-bounce flag
											// is cleared and vertical motion is applied, either to
											// the player or to the world scroll.
											justLanded = false;
											// On precedence: in the stage-end case (arenaScrollStep 24),
											// or when the player stays at or below line 100, or
											// when the rise to the arena is aligned to 80, the player
											// just moves by speedY. Everything else scrolls.
											// Both halves need arenaScrolling to be false.
											if (!arenaScrolling && arenaScrollStep == 24
													|| (playerY + speedY >= 100
															|| bossMarkerReached && markerRiseTicks >= markerRiseSteps && scrollY % 80 == 0)
															&& !arenaScrolling) {
												if (playerState == 2) {
													playerState = 3;
												}
												playerY += speedY;
												bossActive = false;
											} else {
												if (playerState == 2) {
													playerState = 3;
												}
												// The final stage scrolls 10 pixels per step. Once
												// arenaScrollStep passes 24 it is held at 24 and
												// arenaScrolling ends.
												if (arenaScrolling) {
													arenaScrollStep++;
													scrollY += 10;
													if (arenaScrollStep > 24) {
														arenaScrollStep = 24;
														arenaScrolling = false;
													}
												} else if (markerRiseTicks < markerRiseSteps || !bossMarkerReached) {
													// The player is held at screen line 100 and the
													// world scrolls instead. playerY 110 with speedY
													// -20 would reach 90, so scrollDelta is 10, playerY
													// becomes 100 and scrollY grows by 10.
													int scrollDelta;
													if (bossMarkerReached) {
														scrollDelta = 100 - playerY;
													} else {
														scrollDelta = 100 - (playerY + speedY);
													}
													playerY = 100;
													if (scrollDelta == 0) {
														if (bossMarkerReached && markerRiseTicks < markerRiseSteps) {
															// During the rise this snaps scrollY up to the next
															// multiple of 10. With scrollY 123 and speedY -10,
															// 3 < 10, so scrollY drops by 3 - 10 and becomes 130.
															// setupBossArena runs each time scrollY lands on a
															// multiple of 80.
															if (scrollY % 10 < -speedY) {
																scrollY -= scrollY % 10 + speedY;
															} else {
																scrollY += 10;
															}
															if (scrollY % 80 == 0) {
																setupBossArena(levelNumber);
															}
														} else {
															scrollY -= speedY;
														}
													} else if (scrollDelta > 0 && (!bossMarkerReached || markerRiseTicks >= markerRiseSteps)) {
														scrollY += scrollDelta;
													}
												}
											}
										}
										// These run in this order after movement: jump physics and
										// roll state, the fall-out check, then the scattered
										// rings.
										updateJump();
										checkFall();
										updateLostRings();
										if (rolling) {
											rollTime++;
										}
									}
									// Once the arena has scrolled in (step 24 and not scrolling),
									// the boss moves and is tested for contact on every step.
									// After a hit, its movement pauses until the blink passes 10
									// ticks.
									if (!arenaScrolling && arenaScrollStep == 24) {
										// With bossHit set, the stage update waits until
										// bossHitTicks is above 10.
										if (!bossHit || bossHit && bossHitTicks > 10) {
											updateBossMovement(levelNumber);
										}
										checkBossCollision();
									}
									// The rise toward the arena counts its upward steps here, at
									// the end of the step.
									if (bossMarkerReached && speedY < 0) {
										markerRiseTicks++;
									}
									// updateTimers runs on every running-play step, also before
									// the first jump.
									updateTimers();
									break;
								case 3:
									// On the fall screen, the left soft key, fire or '5' reloads
									// the level and restarts the countdown with the start jingle.
									if ((pressedKeys & 0x300020) != 0) {
										startLevel(levelNumber);
										menuState = 1;
										clearScreen = true;
										soundRequested[0] = true;
										soundIds[0] = 18;
									}
									// The right soft key alone, with no other bit, returns to the
									// title.
									if (pressedKeys == 4194304) {
										gameState = 1;
										menuState = 0;
										loadTitleAssets();
										setText(1, " ");
										if (!musicMuted) {
											setText(0, "\u97f3\u4e50 \u5f00");
										} else {
											setText(0, "\u97f3\u4e50 \u5173");
										}
									}
									break;
								case 4:
									updateResultScreen();
									break;
								case 5:
									if (storyTypePos != -1) {
										storyTypePos++;
									}
									updateStoryScreen(levelNumber + 1);
									break;
								case 6:
									// Loads stage 7, then state 7 hands it to updateStoryScreen on
									// every step.
									loadStory(7);
									storyTypePos = 2;
									soundIds[0] = 34;
									soundRequested[0] = true;
									soundIds[1] = 4;
									soundRequested[1] = true;
									redrawPanel = true;
									clearScreen = true;
									menuState = 7;
									break;
								case 7:
									if (storyTypePos != -1) {
										storyTypePos++;
									}
									updateStoryScreen(7);
									break;
								case 8:
									// Any newly pressed key on the final image returns to the
									// title.
									if (pressedKeys != 0) {
										gameState = 1;
										loadTitleAssets();
										menuState = 0;
										cursor = 0;
										setText(1, " ");
										if (!musicMuted) {
											setText(0, "\u97f3\u4e50 \u5f00");
										} else {
											setText(0, "\u97f3\u4e50 \u5173");
										}
										clearScreen = true;
										redrawPanel = true;
									}
									break;
								case 9:
									handlePauseMenu();
									break;
							}
							break;
						}
						case 1: {
							// 菜单
							switch (menuState) {
								default:
									break;
								case 0:
									// (标题画面)
									// 游戏开始
									if ((pressedKeys & 0x100020) != 0
											|| enterMenuPending) {
										// Fire or '5' opens the main menu. enterMenuPending, left
										// set by the music screen, does the same without a key and
										// without clearing the screen.
										clearScreen = true;
										menuState = 1;
										redrawPanel = true;
										setText(0, "\u786e\u5b9a");
										setText(1, " ");
										if (enterMenuPending) {
											clearScreen = false;
											enterMenuPending = false;
										}
										soundIds[1] = 2;
										soundRequested[1] = true;
									} else if ((pressedKeys & 0x200000) != 0) {
										// 音乐开关
										if (!musicMuted) {
											// The left soft key toggles music. Muting stops it;
											// unmuting raises channel 0's request again.
											stopMusic();
											musicMuted = true;
											setText(0, "\u97f3\u4e50 \u5173");
										} else {
											musicMuted = false;
											setText(0, "\u97f3\u4e50 \u5f00");
											soundRequested[0] = true;
										}
									} else if ((pressedKeys & 0x400000) != 0
											&& !musicMuted) {
									}
									break;
								case 1:
									// (菜单画面)
									if ((pressedKeys & 0x300020) != 0) {
										// Entries: 0 level select, 1 the music toggle, 2 the
										// helpLines screen, 3 the creditLines screen, 4 records, 5
										// the exit prompt. -2010 is the network prompt, whose
										// cursor value is set by the no answer of state -4.
										switch (cursor) {
											case 0:
												deathCount = 0;
												menuState = 2;
												clearScreen = true;
												redrawPanel = true;
												soundIds[1] = 2;
												soundRequested[1] = true;
												setText(0, "\u786e\u5b9a");
												setText(1, "\u8fd4\u56de");
												break;
											case 1:
												gameState = 4;
												menuState = 0;
												cursor = 0;
												redrawPanel = true;
												clearScreen = false;
												break;
											case 2:
												gameState = 5;
												menuState = 0;
												cursor = 0;
												redrawPanel = true;
												clearScreen = true;
												setText(0, "");
												setText(1, "\u8fd4\u56de");
												break;
											case 3:
												gameState = 6;
												menuState = 0;
												cursor = 0;
												redrawPanel = true;
												clearScreen = true;
												setText(0, "");
												setText(1, "\u8fd4\u56de");
												break;
											case 4:
												// The records screen needs images 66..71, which the
												// title loader frees, so they are loaded first.
												for (int i = 66; i < 72; i++) {
													loadAsset(i, 0);
												}
												gameState = 3;
												menuState = 0;
												cursor = 0;
												redrawPanel = true;
												clearScreen = true;
												setText(0, "");
												setText(1, "\u8fd4\u56de");
												break;
											case 5:
												gameState = 7;
												menuState = 0;
												cursor = 0;
												redrawPanel = true;
												break;
											case -2010:
												gameState = -4;
												menuState = 0;
												cursor = 0;
												redrawPanel = true;
												break;
											default:
												break;
										}
									} else if ((pressedKeys & 0x400000) != 0) {
										setText(1, " ");
									} else if ((pressedKeys & 0x10010) != 0) {
										// Moving left or right wraps between 0 and 5, and steps
										// over entry 1 when running is false.
										cursor--;
										if (!running && cursor == 1) {
											cursor--;
										}
										if (cursor < 0) {
											cursor = 5;
										}
										clearScreen = true;
										redrawPanel = true;
										soundIds[1] = 1;
										soundRequested[1] = true;
									} else if ((pressedKeys & 0x40040) != 0) {
										cursor++;
										if (!running && cursor == 1) {
											cursor++;
										}
										if (cursor > 5) {
											cursor = 0;
										}
										clearScreen = true;
										redrawPanel = true;
										soundIds[1] = 1;
										soundRequested[1] = true;
									}
									break;
								case 2:
									// 选关画面光标上下
									if ((pressedKeys & 0x20004) != 0) {
										// Up and down move through levels 0..maxScore and wrap, so
										// a level above maxScore cannot be chosen.
										cursor--;
										redrawPanel = true;
										if (cursor < 0)
											cursor = maxScore; // 限制最大关
										clearScreen = true;
										soundIds[1] = 1;
										soundRequested[1] = true;
									} else if ((pressedKeys & 0x80100) != 0) {
										cursor++;
										redrawPanel = true;
										if (cursor > maxScore)
											cursor = 0; // 限制最大关
										clearScreen = true;
										soundIds[1] = 1;
										soundRequested[1] = true;
									} else if ((pressedKeys & 0x300020) != 0) {
										menuState = 0;
										redrawPanel = true;
										gameState = 2;
										levelNumber = cursor;
										cursor = 0;
										clearScreen = true;
										// Level 0 goes through loadStory and the storyTypePos
										// sequence; every other level starts directly.
										if (levelNumber != 0) {
											storyTypePos = 0;
											clearScreen = true;
											cursor = 0;
											menuState = 1;
											gameState = 2;
											clearScreen = true;
											startLevel(levelNumber);
											soundRequested[0] = true;
											soundIds[0] = 18;
										} else {
											setText(0, "\u8fdb\u5165");
											setText(1, "");
											loadStory(0);
											storyTypePos = 2;
											soundIds[1] = 5;
											soundRequested[1] = true;
											soundIds[0] = 3;
											soundRequested[0] = true;
										}
										// Resetting countdownEnd re-arms the 1.5 s countdown, and the
										// time and pass counters start over.
										countdownEnd = 0;
										elapsedTime = 0;
										loopPasses = 0;
									} else if ((pressedKeys & 0x400000) != 0) {
										// The right soft key returns to the main menu.
										cursor = 0;
										menuState = 1;
										clearScreen = true;
										redrawPanel = true;
										setText(0, "\u786e\u5b9a");
										setText(1, " ");
									}
									break;
							}
							break;
						}
						case 0: {
							// 资源加载
							setText(1, " ");
							if (!musicMuted) {
								setText(0, "\u97f3\u4e50 \u5f00");
							} else {
								setText(0, "\u97f3\u4e50 \u5173");
							}
							// gameState moves to 1 before the loads below, so the title logic runs
							// on the next step after they finish.
							gameState = 1;
							clearScreen = true;
							repaint();
							loadMenuImages();

							loadRecords();
							// A purchase already reported by LoadingScreen is stored as
							// bossDefeated and saved at once.
							if (LoadingScreen.isBought()) {
								bossDefeated = true;
								saveRecords();
							}

							loadAsset(1, 1);
							soundIds[0] = 1;
							soundIds[1] = 1;
							animFrame4[0] = 1;
							animFrame4[1] = 1;
							loadTitleAssets();
							break;
						}
						// The start controller receives 16 for fire or '5', 64 for the left soft
						// key, 128 for the right one and 0 otherwise. It answers 1 or 2 to set
						// music on or off and 3 to begin the first load.
						case -1:
							// 按键交给 controller 处理
							switch (loadingScreen.update(
									(pressedKeys & 0x100000) == 0 && (pressedKeys & 0x20) == 0
											? ((pressedKeys & 0x200000) != 0 ? 64
													: ((pressedKeys & 0x400000) != 0 ? 128 : 0))
											: 16)) {
								default:
									break;
								case 1:
									musicMuted = false;
									break;
								case 2:
									musicMuted = true;
									break;
								case 3:
									gameState = 0;
									break;
							}
							break;
						default:
							break;
					}

					// 购买确认页
					if (menuState == 111) {
						// While the purchase screen is open, each step stops and drops both music
						// players and passes 32 or 64 for the soft keys to the purchase poll. A
						// result of 2 unlocks the next level when the current one is the highest
						// and below 5, and marks bossDefeated; a result of 1 returns to the title.
						int mcpKey = 0;
						stopMusic();
						if (musicPlayer != null) {
							musicPlayer.close();
						}
						musicPlayer = null;
						preparedPlayer = null;
						if ((pressedKeys & 0x200000) != 0)
							mcpKey = 32;
						else if ((pressedKeys & 0x400000) != 0)
							mcpKey = 64;
						int purchaseResult = LoadingScreen.pollPurchase(mcpKey);
						switch (purchaseResult) {
							case 2:
								if (levelNumber < 5 && maxScore == levelNumber) {
									maxScore++;
								}
								bossDefeated = true;
								saveRecords();
								wasHidden = false;
								if (!gameOver) {
									gameState = 1;
									menuState = 0;
									setText(1, " ");
									if (!musicMuted) {
										setText(0, "\u97f3\u4e50 \u5f00");
									} else {
										setText(0, "\u97f3\u4e50 \u5173");
									}
									loadTitleAssets();
									redrawPanel = true;
									clearScreen = true;
								} else {
									// 进入下一关
									setText(0, "\u8fdb\u5165");
									setText(1, "");
									loadStory(levelNumber + 1);
									storyTypePos = 2;
									soundIds[0] = 3;
									soundRequested[0] = true;
									soundIds[1] = 4;
									soundRequested[1] = true;
									redrawPanel = true;
									clearScreen = true;
									menuState = 5;
								}
								gameOver = false;
								break;
							case 1:
								gameState = 1;
								menuState = 0;
								setText(1, " ");
								if (!musicMuted) {
									setText(0, "\u97f3\u4e50 \u5f00");
								} else {
									setText(0, "\u97f3\u4e50 \u5173");
								}
								loadTitleAssets();
								redrawPanel = true;
								clearScreen = true;
								break;
							default:
								break;
						}
					}

					// Music resumes only outside pause (99), the controller state (-1) and loading
					// (0), and only while interrupted and musicHeldByPause are both clear. When muted with
					// musicStarted set, it is stopped once, as stopMusic clears musicStarted.
					if (!musicMuted) {
						if (!musicHeldByPause && gameState != 99
								&& !interrupted && gameState != -1
								&& gameState != 0) {
							resumeMusic();
						}
					} else if (musicStarted) {
						stopMusic();
					}

					// In the pause menu no frame is requested here, so the paused picture stays
					// until the pause handler itself asks for one.
					if (!musicHeldByPause) {
						frameRequested = true;
					}
					this.repaint();
					Thread.sleep(20);
				}
			}
		} catch (Exception error) {
			// Any exception ends run and so stops all logic and the regular redraw requests.
			error.printStackTrace();
			System.out.println(error.getMessage());
		}
	}

	/**
	 * Input for the creditLines screen. Confirm triggers a redraw, the right soft key returns to
	 * main-menu entry 3, and up or down scroll cursor within 0..12, which is 23 lines less the 11
	 * shown.
	 */
	private static void updateAboutScreen() {
		switch (menuState) {
			case 0:
				// Confirm switches to sub-state 1, which the next step turns back to 0 with a
				// redraw.
				if ((pressedKeys & 0x300020) != 0) {
					menuState = 1;
					redrawPanel = true;
					return;
				}
				// This key leaves the screen: cursor 3 is handed on, and menuBusy is cleared.
				if ((pressedKeys & 0x400000) != 0) {
					cursor = 3;
					gameState = 1;
					menuState = 1;
					redrawPanel = true;
					setText(0, "\u786e\u5b9a");
					setText(1, " ");
					menuBusy = false;
					return;
				}
				if ((pressedKeys & 0x20004) != 0) {
					// scroll up, clamped at the first line
					if (--cursor < 0) {
						cursor = 0;
					}
					redrawPanel = true;
					return;
				}
				if ((pressedKeys & 0x80100) != 0) {
					// scroll down, keeping the last page of lines in view
					if (++cursor > creditLines.length - 11) {
						cursor = creditLines.length - 11;
					}
					redrawPanel = true;
					return;
				}
				break;

			case 1:
				menuState = 0;
				redrawPanel = true;
				break;

			default:
				break;
		}
	}

	/**
	 * Same handling as the credits screen, but the exit returns to main-menu entry 2 and scrolling
	 * is capped at 67, which is helpLines.length minus the 11 rows shown.
	 */
	private static void updateHelpScreen() {
		switch (menuState) {
			case 0:
				if ((pressedKeys & 0x300020) != 0) {
					menuState = 1;
					redrawPanel = true;
					return;
				}
				if ((pressedKeys & 0x400000) != 0) {
					cursor = 2;
					gameState = 1;
					menuState = 1;
					redrawPanel = true;
					setText(0, "\u786e\u5b9a");
					setText(1, " ");
					menuBusy = false;
					return;
				}
				if ((pressedKeys & 0x20004) != 0) {
					if (--cursor < 0) {
						cursor = 0;
					}
					redrawPanel = true;
					return;
				}
				if ((pressedKeys & 0x80100) != 0) {
					if (++cursor > 67) {
						cursor = 67;
					}
					redrawPanel = true;
					return;
				}
				break;

			case 1:
				menuState = 0;
				redrawPanel = true;
				break;

			default:
				break;
		}
	}

	/**
	 * Entering this state flips musicMuted at once, returns to main-menu entry 1 and sets
	 * enterMenuPending, which the title sub-state acts on when it next runs. In the same step, key
	 * bit 0x10000 or 0x40000 flips the flag again and moves cursor within 0..1.
	 */
	private static void updateSettingsScreen() {
		switch (menuState) {
			case 0:
				cursor = 1;
				if (musicMuted) {
					musicMuted = false;
				} else {
					musicMuted = true;
				}
				gameState = 1;
				menuState = 1;
				redrawPanel = true;
				enterMenuPending = true;
				setText(0, "\u786e\u5b9a");
				setText(1, " ");
				if ((pressedKeys & 0x10000) != 0) {
					if (--cursor < 0) {
						cursor = 1;
					}
					if (musicMuted) {
						musicMuted = false;
					} else {
						musicMuted = true;
					}
					gameState = 1;
					menuState = 1;
					redrawPanel = true;
					return;
				}
				if ((pressedKeys & 0x40000) != 0) {
					if (++cursor > 1) {
						cursor = 0;
					}
					if (musicMuted) {
						musicMuted = false;
					} else {
						musicMuted = true;
					}
					gameState = 1;
					menuState = 1;
					redrawPanel = true;
					return;
				}
				break;

			case 1:
				// Sub-state 1 leaves gameState as it is and clears redrawPanel.
				menuState = 1;
				redrawPanel = false;
				break;

			default:
				break;
		}
	}

	/**
	 * Stops a live player but leaves it open. Clearing musicStarted tells run the stop has
	 * happened, so a muted game calls this once.
	 */
	private static void stopMusic() {
		if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
			try {
				musicPlayer.stop();
			} catch (MediaException me) {
			}
		}
		musicStarted = false;
	}

	/**
	 * Adopts the prepared player, realizes it, sets volume 30 and starts it, ignoring each
	 * failure. musicStarted is set even when there was nothing to start. run calls this on every
	 * step while music should play.
	 */
	private static void resumeMusic() {
		try {
			musicPlayer = preparedPlayer;
			if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
				try {
					musicPlayer.realize();
				} catch (Exception e) {
				}
				try {
					((VolumeControl) musicPlayer.getControl("VolumeControl")).setLevel(30);
				} catch (Exception e) {
				}
				try {
					musicPlayer.start();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		musicStarted = true;
	}

	// type 0 loads an image; type 1 prepares a MIDI player for the allowed track indices
	private static void loadAsset(int index, int type) {
		// A gameState of 20 skips all loading, for images and music alike.
		if (gameState == 20) {
			return;
		}
		try {
			if (type == 0) {
				images[index] = Image.createImage("/" + resourceNames[index + 23]);
			}
			if (type != 1) {
				return;
			}
			// Only track ids 0, 3 and 11..16 are prepared. The player for id n reads
			// resourceNames[n + 269] from the app's resources.
			if (index != 0 && (index < 11 | index > 16) && index != 3) {
				return;
			}
			currentBgmId = index;
			// The old prepared player is closed before a new one is built, so at most one prepared
			// player is held at a time.
			if (preparedPlayer != null) {
				preparedPlayer.close();
				preparedPlayer = null;
				System.gc();
			}
			InputStream is = jump.app.getClass().getResourceAsStream(resourceNames[currentBgmId + 23 + 246]);
			preparedPlayer = Manager.createPlayer(is, "audio/midi");
			// Track 0 plays once; every other prepared track loops without end (loop count -1).
			if (index != 0) {
				preparedPlayer.setLoopCount(-1);
				return;
			}
			preparedPlayer.setLoopCount(1);
		} catch (Exception e) {
			System.out.println("Img[" + index + "] = is null");
			System.out.println("Img[" + index + "] =" + resourceNames[index + 23]);
		}
	}

	/**
	 * Stops, closes and drops the current player when music is on. When muted, the player is left
	 * as it is.
	 */
	private static void releaseMusic() {
		if (musicMuted || musicPlayer == null || musicPlayer.getState() == Player.CLOSED) {
			return;
		}
		try {
			musicPlayer.stop();
			musicPlayer.close();
			musicPlayer = null;
			System.gc();
		} catch (MediaException me) {
		}
	}

	// 按阶段推进位移动画
	private static void updateBossMovement(int level) {
		// Every exit from this labelled switch ends the call. A labelled break leaves the level
		// switch, and a plain break inside an inner switch lands on a return. The two kinds are
		// interchangeable in effect, but not in which switch they leave.
		update:
		switch(level) {
		// Level 0 paces left and right and, now and then, dives toward the player's level and
		// back.
		case 0:
			if (bossWaitStart == 0L) {
				bossWaitStart = elapsedTime;
			}

			if (bossMode == 0) {
				// After 5000 ms of pacing a roll runs on every call. Each roll has a 70% chance to
				// keep pacing and a 30% chance to start the dive of mode 1, which also clears the
				// timer so the dive's own 1000 ms wait starts fresh.
				if (elapsedTime - bossWaitStart > 5000L) {
					int roll;
					if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 70) {
						bossMode = 0;
					} else {
						bossMode = 1;
						bossWaitStart = 0L;
						bossLeg = 0;
					}
				}

				// Mode 0 paces between pixel 40 and pixel 200 at 600 hundredths (6 px) per call.
				// bossSegment 0 heads toward 200 and 1 toward 40. At a bound, x snaps exactly to it.
				// For example, with bossX 120, reaching 200 sets bossOffsetX to 8000.
				if (bossSegment == 0) {
					if ((bossOffsetX += 600) / 100 + bossX >= 200) {
						bossOffsetX = (200 - bossX) * 100;
						bossSegment = 1;
						return;
					}
					break;
				}

				if ((bossOffsetX -= 600) / 100 + bossX <= 40) {
					bossOffsetX = (40 - bossX) * 100;
					bossSegment = 0;
					return;
				}
				break;
			}

			// Mode 1 arms its own timer here on its first call.
			if (bossWaitStart == 0L) {
				bossWaitStart = elapsedTime;
			}

			// Mode 1 waits 1000 ms, lowers bossOffsetY until the pixel reaches scrollY + 96, and then
			// raises it back to 0. Returning to mode 0 clears the timer, so the 5000 ms wait
			// restarts. bossLeg is left at 1 and is zeroed again when the roll picks mode 1.
			if (elapsedTime - bossWaitStart > 1000L) {
				if (bossLeg == 0) {
					if ((bossOffsetY -= 600) / 100 + bossY <= scrollY + 96) {
						bossLeg = 1;
						bossOffsetY = (scrollY + 96 - bossY) * 100;
						return;
					}
					break;
				}

				if ((bossOffsetY += 600) / 100 >= 0) {
					bossOffsetY = 0;
					bossMode = 0;
					bossWaitStart = 0L;
					return;
				}
			}
			break;
		case 1:
			// Level 1 mode 0 is a zigzag of eight segments, indexed by bossSegment 0..7.
			if (bossMode == 0) {
				int targetX = 0;
				// A bossHeading of 0 means "compute the direction". The direction is derived once per
				// segment from a delta of ±4000 across and ±3000 vertically, then kept until the
				// segment end sets bossHeading back to 0.
				if (bossHeading == 0) {
					int dy;
					if (bossSegment % 2 == 0) {
						dy = 3000;
					} else {
						dy = -3000;
					}

					switch(bossSegment) {
					case 0:
						targetX = -4000;
						break;
					case 1:
						targetX = -4000;
						break;
					case 2:
						targetX = 4000;
						break;
					case 3:
						targetX = 4000;
						break;
					case 4:
						targetX = 4000;
						break;
					case 5:
						targetX = 4000;
						break;
					case 6:
						targetX = -4000;
						break;
					case 7:
						targetX = -4000;
						break;
					default:
						break;
					}

					bossHeading = atan2Angle(targetX, dy);
				}

				// The step is 6 pixels along the cached heading, in hundredths: a table entry of
				// 127 gives 127 * 600 >> 7 = 595. x moves by minus the sine, and y by the sine a
				// quarter turn further on, which is the cosine.
				int stepX = sin(bossHeading) * 6 * 100 >> 7;
				int stepY = sin(bossHeading + 180) * 6 * 100 >> 7;
				bossOffsetX -= stepX;
				bossOffsetY += stepY;
				int limitY;
				// Even segments check against scrollY + 272 and odd segments against scrollY +
				// 242.
				if (bossSegment % 2 == 0) {
					limitY = 272;
				} else {
					limitY = 242;
				}

				// targetX is reused from here on as the pixel x threshold that ends the segment. It is
				// compared with bossOffsetX / 100 + bossX, not used as a delta.
				switch(bossSegment) {
				case 0:
				case 2:
					targetX = 160;
					break;
				case 1:
					targetX = 200;
					break;
				case 3:
				case 7:
					targetX = 120;
					break;
				case 4:
				case 6:
					targetX = 80;
					break;
				case 5:
					targetX = 40;
					break;
				default:
					break;
				}

				if (bossSegment % 2 == 0) {
					// An even segment ends once the boss is at or below the limit height and x has
					// passed its threshold. The offsets then snap to fixed values and the next
					// segment starts from the opposite vertical offset.
					if (scrollY + limitY >= bossOffsetY / 100 + bossY) {
						switch(bossSegment) {
						case 0:
						case 6:
							if (targetX <= bossOffsetX / 100 + bossX) {
								bossHeading = 0;
								if (bossSegment == 0) {
									bossOffsetX = 4000;
								} else {
									bossOffsetX = -4000;
								}

								bossSegment++;
								bossOffsetY = -3000;
								break;
							}
							break update;
						case 2:
						case 4:
							if (targetX >= bossOffsetX / 100 + bossX) {
								bossHeading = 0;
								if (bossSegment == 2) {
									bossOffsetX = 4000;
								} else {
									bossOffsetX = -4000;
								}

								bossSegment++;
								bossOffsetY = -3000;
							}
							break update;
						default:
							break update;
						}
					}
				} else if (scrollY + limitY <= bossOffsetY / 100 + bossY) {
					switch(bossSegment) {
					case 1:
					case 7:
						if (targetX <= bossOffsetX / 100 + bossX) {
							bossHeading = 0;
							if (bossSegment == 1) {
								bossOffsetX = 8000;
							} else {
								bossOffsetX = 0;
							}

							bossSegment++;
							bossOffsetY = 0;
							// After segment 7 the zigzag wraps to segment 0. This pattern rolls its mode
							// only after segment 5.
							if (bossSegment > 7) {
								bossSegment = 0;
								break update;
							}
						}
						break;
					case 3:
					case 5:
						if (targetX >= bossOffsetX / 100 + bossX) {
							bossHeading = 0;
							if (bossSegment == 3) {
								bossOffsetX = 0;
							} else {
								bossOffsetX = -8000;
							}

							bossSegment++;
							bossOffsetY = 0;
							// abs of a remainder by 2 gives bossMode 0 or 1. The timer is cleared first,
							// so mode 1 waits a full 1000 ms. On 0 the zigzag carries on with segment 6.
							if (bossSegment == 6) {
								bossWaitStart = 0L;
								if ((bossMode = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 2)) == 1) {
									bossSegment = 0;
								}
							}
						}
						break;
					default:
						break;
					}
				}

				return;
			}

			if (bossWaitStart == 0L) {
				bossWaitStart = elapsedTime;
			}

			// After 1000 ms there are three legs: up to scrollY + 128, right to pixel 200, and down
			// to scrollY + 282. The zigzag then resumes at segment 2, not 0, with a fresh angle and
			// timer.
			if (elapsedTime - bossWaitStart > 1000L) {
				switch(bossLeg) {
				case 0:
					bossOffsetY -= 600;
					if (bossY + bossOffsetY / 100 <= scrollY + 48 + 80) {
						bossLeg++;
						bossOffsetY = (scrollY + 48 + 80 - bossY) * 100;
						break update;
					}
					break;
				case 1:
					bossOffsetX += 600;
					if (bossX + bossOffsetX / 100 >= 200) {
						bossLeg++;
						bossOffsetX = (200 - bossX) * 100;
						break update;
					}
					break;
				case 2:
					bossOffsetY += 600;
					if (bossY + bossOffsetY / 100 >= scrollY + 202 + 80) {
						bossLeg = 0;
						bossMode = 0;
						bossSegment = 2;
						bossHeading = 0;
						bossOffsetY = 0;
						bossWaitStart = 0L;
					}
					break;
				default:
					break;
				}

				return;
			}
			break;
		case 2:
			if (bossMode == 0) {
				// There are two five-leg rectangles, chosen by bossSegment and indexed by bossLeg.
				// In the bossSegment 0 variant, the horizontal legs stop at pixels 40, 200 and 120
				// but snap to -8000, 8000 and 0. These agree when bossX is 120. Vertical legs go
				// to -16800 (168 px) and back to 0.
				if (bossSegment == 0) {
					switch(bossLeg) {
					case 0:
						if ((bossOffsetX -= 600) / 100 + bossX <= 40) {
							bossOffsetX = -8000;
							bossLeg++;
							break update;
						}
						break;
					case 1:
						if ((bossOffsetY -= 600) <= -16800) {
							bossOffsetY = -16800;
							bossLeg++;
							break update;
						}
						break;
					case 2:
						if ((bossOffsetX += 600) / 100 + bossX >= 200) {
							bossOffsetX = 8000;
							bossLeg++;
							break update;
						}
						break;
					case 3:
						if ((bossOffsetY += 600) >= 0) {
							bossOffsetY = 0;
							bossLeg++;
							break update;
						}
						break;
					case 4:
						if ((bossOffsetX -= 600) / 100 + bossX <= 120) {
							// The roll is 0..99: below 25 gives mode 1, 25..49 gives mode 2, and the rest
							// stays in mode 0. bossSegment is already 0 here, which modes 1 and 2 then
							// use as their leg index.
							bossOffsetX = 0;
							bossLeg = 0;
							bossMode = 0;
							bossWaitStart = 0L;
							int roll;
							if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
								bossMode = 1;
								break update;
							}

							if (roll < 50) {
								bossMode = 2;
							}
						}
						break;
					default:
						break;
					}

					return;
				}

				// Variant bossSegment 1 traces the rectangle the other way round, with offset
				// bounds: right to 8000, up to -16800, left to -8000, down to 0, then back to x 0.
				switch(bossLeg) {
				case 0:
					if ((bossOffsetX += 600) >= 8000) {
						bossOffsetX = 8000;
						bossLeg++;
						break update;
					}
					break;
				case 1:
					if ((bossOffsetY -= 600) <= -16800) {
						bossOffsetY = -16800;
						bossLeg++;
						break update;
					}
					break;
				case 2:
					if ((bossOffsetX -= 600) <= -8000) {
						bossOffsetX = -8000;
						bossLeg++;
						break update;
					}
					break;
				case 3:
					if ((bossOffsetY += 600) >= 0) {
						bossOffsetY = 0;
						bossLeg++;
						break update;
					}
					break;
				case 4:
					if ((bossOffsetX += 600) >= 0) {
						bossOffsetX = 0;
						bossLeg = 0;
						bossMode = 0;
						bossWaitStart = 0L;
						// Clearing bossSegment makes the next rectangle the pixel-bounded variant. It
						// also gives modes 1 and 2 leg index 0.
						bossSegment = 0;
						int roll;
						if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
							bossMode = 1;
							break update;
						}

						if (roll < 50) {
							bossMode = 2;
						}
					}
					break;
				default:
					break;
				}

				return;
			}

			if (bossMode == 1) {
				if (bossWaitStart == 0L) {
					bossWaitStart = elapsedTime;
				}

				if (elapsedTime - bossWaitStart > 1000L) {
					// Leg 0 is a diagonal at the fixed 6 px step toward x -8000 and y -9600. The angle
					// is recomputed each call rather than cached. Leg 1 returns y to 0. Mode 0 is then
					// resumed at bossLeg 4 with bossSegment 1, whose last leg brings x from -8000
					// back to 0.
					if (bossSegment == 0) {
						int angle;
						int stepX = sin(angle = atan2Angle(8000, 9600)) * 6 * 100 >> 7;
						int stepY = sin(angle + 180) * 6 * 100 >> 7;
						bossOffsetX -= stepX;
						bossOffsetY += stepY;
						if (bossOffsetX <= -8000 && bossOffsetY <= -9600) {
							bossOffsetX = bossOffsetX / 100 * 100;
							bossOffsetY = bossOffsetY / 100 * 100;
							bossSegment++;
						}

						return;
					}

					if ((bossOffsetY += 600) >= 0) {
						bossOffsetY = 0;
						bossSegment = 1;
						bossMode = 0;
						bossLeg = 4;
						return;
					}
				}
				break;
			}

			if (bossWaitStart == 0L) {
				bossWaitStart = elapsedTime;
			}

			// This mirrors mode 1 with x heading to +8000. It hands back at bossLeg 4 with
			// bossSegment 0, whose last leg moves x down until the pixel is 120 and snaps it to 0.
			if (elapsedTime - bossWaitStart > 1000L) {
				if (bossSegment == 0) {
					int angle;
					int stepX = sin(angle = atan2Angle(8000, 9600)) * 6 * 100 >> 7;
					int stepY = sin(angle + 180) * 6 * 100 >> 7;
					bossOffsetX += stepX;
					bossOffsetY += stepY;
					if (bossOffsetX >= 8000 && bossOffsetY <= -9600) {
						bossOffsetX = bossOffsetX / 100 * 100;
						bossOffsetY = bossOffsetY / 100 * 100;
						bossSegment++;
					}

					return;
				}

				if ((bossOffsetY += 600) >= 0) {
					bossOffsetY = 0;
					bossSegment = 0;
					bossMode = 0;
					bossLeg = 4;
					return;
				}
			}
			break;
		case 3:
			if (bossMode == 0) {
				// Two mirrored eight-leg loops are chosen by bossSegment (0 or not) and indexed by
				// bossLeg. Each leg aims with a ±4000 x and ±2400 y delta. The direction is cached in
				// bossHeading until the leg ends. In variant 0, legs end at x -4000, -8000, -4000, 0,
				// 4000, 8000, 4000, 0, with y alternating 2400, 0, -2400, 0.
				if (bossSegment == 0) {
					int dx = 0;
					int dy = 0;
					if (bossHeading == 0) {
						switch(bossLeg) {
						case 0:
						case 4:
							dy = -2400;
							break;
						case 1:
						case 5:
							dy = 2400;
							break;
						case 2:
						case 6:
							dy = 2400;
							break;
						case 3:
						case 7:
							dy = -2400;
							break;
						default:
							break;
						}

						switch(bossLeg) {
						case 0:
							dx = 4000;
							break;
						case 1:
							dx = 4000;
							break;
						case 2:
							dx = -4000;
							break;
						case 3:
							dx = -4000;
							break;
						case 4:
							dx = -4000;
							break;
						case 5:
							dx = -4000;
							break;
						case 6:
							dx = 4000;
							break;
						case 7:
							dx = 4000;
							break;
						default:
							break;
						}

						bossHeading = atan2Angle(dx, dy);
					}

					bossOffsetX -= sin(bossHeading) * 6 * 100 >> 7;
					bossOffsetY += sin(bossHeading + 180) * 6 * 100 >> 7;
					switch(bossLeg) {
					case 0:
					case 4:
						if (2400 <= bossOffsetY) {
							if (bossLeg == 0) {
								if (-4000 >= bossOffsetX) {
									bossOffsetX = -4000;
									bossOffsetY = 2400;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							if (4000 <= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = 2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
						}
						break;
					case 1:
					case 5:
						// Legs 1, 5, 2 and 6 end on screen-relative limits, scrollY + 296 and + 272,
						// yet snap bossOffsetY to fixed offsets of 0 and -2400.
						if (scrollY + 216 + 80 >= bossY + bossOffsetY / 100) {
							if (bossLeg == 1) {
								if (-8000 >= bossOffsetX) {
									bossOffsetX = -8000;
									bossOffsetY = 0;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							if (8000 <= bossOffsetX) {
								bossOffsetX = 8000;
								bossOffsetY = 0;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
						}
						break;
					case 2:
					case 6:
						if (scrollY + 192 + 80 >= bossY + bossOffsetY / 100) {
							if (bossLeg == 2) {
								if (-4000 <= bossOffsetX) {
									bossOffsetX = -4000;
									bossOffsetY = -2400;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							if (4000 >= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = -2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
						}
						break;
					case 3:
					case 7:
						if (bossOffsetY >= 0) {
							// bossOffsetY is zeroed as soon as it passes 0, even on calls where x has not
							// reached its end yet. y then holds at 0 while x finishes the leg.
							bossOffsetY = 0;
							if (bossLeg == 3) {
								if (bossOffsetX >= 0) {
									bossOffsetX = 0;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							// The roll is 25% mode 1, 25% mode 2 and 50% stay. Modes 1 and 2 start with
							// bossSegment 0 as their leg index. Staying keeps bossSegment, so the
							// same loop variant repeats.
							if (bossOffsetX <= 0) {
								bossOffsetX = 0;
								bossLeg = 0;
								bossWaitStart = 0L;
								bossHeading = 0;
								int roll;
								if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
									bossMode = 1;
									bossSegment = 0;
									break update;
								}

								if (roll < 50) {
									bossMode = 2;
									bossSegment = 0;
									break update;
								}

								bossMode = 0;
							}
						}
						break;
					default:
						break;
					}

					return;
				}

				// Variant 1 mirrors variant 0: the same eight legs with the x and y deltas
				// negated. It ends each leg on fixed offsets instead of screen-relative limits.
				int dx = 0;
				int dy = 0;
				if (bossHeading == 0) {
					switch(bossLeg) {
					case 0:
					case 4:
						dy = 2400;
						break;
					case 1:
					case 5:
						dy = -2400;
						break;
					case 2:
					case 6:
						dy = -2400;
						break;
					case 3:
					case 7:
						dy = 2400;
						break;
					default:
						break;
					}

					switch(bossLeg) {
					case 0:
						dx = -4000;
						break;
					case 1:
						dx = -4000;
						break;
					case 2:
						dx = 4000;
						break;
					case 3:
						dx = 4000;
						break;
					case 4:
						dx = 4000;
						break;
					case 5:
						dx = 4000;
						break;
					case 6:
						dx = -4000;
						break;
					case 7:
						dx = -4000;
						break;
					default:
						break;
					}

					bossHeading = atan2Angle(dx, dy);
				}

				bossOffsetX -= sin(bossHeading) * 6 * 100 >> 7;
				bossOffsetY += sin(bossHeading + 180) * 6 * 100 >> 7;
				switch(bossLeg) {
				case 0:
				case 4:
					if (-2400 >= bossOffsetY) {
						if (bossLeg == 0) {
							if (4000 <= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = -2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
							break;
						}

						if (-4000 >= bossOffsetX) {
							bossOffsetX = -4000;
							bossOffsetY = -2400;
							bossLeg++;
							bossHeading = 0;
							break update;
						}
					}
					break;
				case 1:
				case 5:
					if (bossOffsetY >= 0) {
						if (bossLeg == 1) {
							if (8000 <= bossOffsetX) {
								bossOffsetX = 8000;
								bossOffsetY = 0;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
							break;
						}

						if (-8000 >= bossOffsetX) {
							bossOffsetX = -8000;
							bossOffsetY = 0;
							bossLeg++;
							bossHeading = 0;
							break update;
						}
					}
					break;
				case 2:
				case 6:
					if (2400 <= bossOffsetY) {
						if (bossLeg == 2) {
							if (4000 >= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = 2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
							break;
						}

						if (-4000 <= bossOffsetX) {
							bossOffsetX = -4000;
							bossOffsetY = 2400;
							bossLeg++;
							bossHeading = 0;
							break update;
						}
					}
					break;
				case 3:
				case 7:
					if (bossOffsetY <= 0) {
						bossOffsetY = 0;
						if (bossLeg == 3) {
							if (bossOffsetX <= 0) {
								bossOffsetX = 0;
								bossHeading = 0;
								bossLeg++;
								break update;
							}
							break;
						}

						if (bossOffsetX >= 0) {
							bossOffsetX = 0;
							bossLeg = 0;
							bossHeading = 0;
							bossWaitStart = 0L;
							int roll;
							if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
								bossMode = 1;
								bossSegment = 0;
								break update;
							}

							if (roll < 50) {
								bossMode = 2;
								bossSegment = 0;
								break update;
							}

							bossMode = 0;
						}
					}
					break;
				default:
					break;
				}

				return;
			}

			// Mode 1 is a four-leg diamond through (-8000, -9600), (0, -19200), (8000, -9600) and
			// back to (0, 0). It ends with bossSegment 0, while mode 2 ends with 1. The next mode-0
			// loop is therefore variant 0 after mode 1 and variant 1 after mode 2.
			if (bossMode == 1) {
				if (bossWaitStart == 0L) {
					bossWaitStart = elapsedTime;
				}

				if (elapsedTime - bossWaitStart > 1000L) {
					int dx = 0;
					int dy = 0;
					if (bossHeading == 0) {
						switch(bossSegment) {
						case 0:
							dy = 9600;
							dx = 8000;
							break;
						case 1:
							dy = 9600;
							dx = -8000;
							break;
						case 2:
							dy = -9600;
							dx = -8000;
							break;
						case 3:
							dy = -9600;
							dx = 8000;
							break;
						default:
							break;
						}

						bossHeading = atan2Angle(dx, dy);
					}

					bossOffsetX -= sin(bossHeading) * 6 * 100 >> 7;
					bossOffsetY += sin(bossHeading + 180) * 6 * 100 >> 7;
					switch(bossSegment) {
					case 0:
						if (-9600 >= bossOffsetY && -8000 >= bossOffsetX) {
							bossOffsetX = -8000;
							bossOffsetY = -9600;
							bossHeading = 0;
							bossSegment++;
							break update;
						}
						break;
					case 1:
						if (-19200 >= bossOffsetY && bossOffsetX >= 0) {
							bossOffsetX = 0;
							bossOffsetY = -19200;
							bossHeading = 0;
							bossSegment++;
							break update;
						}
						break;
					case 2:
						if (-9600 <= bossOffsetY && 8000 <= bossOffsetX) {
							bossOffsetX = 8000;
							bossOffsetY = -9600;
							bossHeading = 0;
							bossSegment++;
							break update;
						}
						break;
					case 3:
						if (bossOffsetY >= 0 && bossOffsetX <= 0) {
							bossOffsetX = 0;
							bossOffsetY = 0;
							bossHeading = 0;
							bossSegment = 0;
							bossMode = 0;
							bossLeg = 0;
						}
						break;
					default:
						break;
					}

					return;
				}
				break;
			}

			if (bossWaitStart == 0L) {
				bossWaitStart = elapsedTime;
			}

			// Mode 2 traces the same diamond with x mirrored: (8000, -9600), (0, -19200), (-8000,
			// -9600), and back to (0, 0).
			if (elapsedTime - bossWaitStart > 1000L) {
				int dx = 0;
				int dy = 0;
				if (bossHeading == 0) {
					switch(bossSegment) {
					case 0:
						dy = 9600;
						dx = -8000;
						break;
					case 1:
						dy = 9600;
						dx = 8000;
						break;
					case 2:
						dy = -9600;
						dx = 8000;
						break;
					case 3:
						dy = -9600;
						dx = -8000;
						break;
					default:
						break;
					}

					bossHeading = atan2Angle(dx, dy);
				}

				bossOffsetX -= sin(bossHeading) * 6 * 100 >> 7;
				bossOffsetY += sin(bossHeading + 180) * 6 * 100 >> 7;
				switch(bossSegment) {
				case 0:
					if (-9600 >= bossOffsetY && 8000 <= bossOffsetX) {
						bossOffsetX = 8000;
						bossOffsetY = -9600;
						bossHeading = 0;
						bossSegment++;
						break update;
					}
					break;
				case 1:
					if (-19200 >= bossOffsetY && bossOffsetX <= 0) {
						bossOffsetX = 0;
						bossOffsetY = -19200;
						bossHeading = 0;
						bossSegment++;
						break update;
					}
					break;
				case 2:
					if (-9600 <= bossOffsetY && -8000 >= bossOffsetX) {
						bossOffsetX = -8000;
						bossOffsetY = -9600;
						bossHeading = 0;
						bossSegment++;
						break update;
					}
					break;
				case 3:
					if (bossOffsetY >= 0 && bossOffsetX >= 0) {
						bossOffsetX = 0;
						bossOffsetY = 0;
						bossHeading = 0;
						bossSegment = 1;
						bossMode = 0;
						bossLeg = 0;
					}
					break;
				default:
					break;
				}

				return;
			}
			break;
		case 4:
			// This is the level 1 zigzag with 4800 (48 px) vertical deltas and limits of scrollY +
			// 320 and + 272. The mode roll happens only after segment 7, not after segment 5.
			if (bossMode == 0) {
				int targetX = 0;
				if (bossHeading == 0) {
					int dy;
					if (bossSegment % 2 == 0) {
						dy = 4800;
					} else {
						dy = -4800;
					}

					switch(bossSegment) {
					case 0:
						targetX = -4000;
						break;
					case 1:
						targetX = -4000;
						break;
					case 2:
						targetX = 4000;
						break;
					case 3:
						targetX = 4000;
						break;
					case 4:
						targetX = 4000;
						break;
					case 5:
						targetX = 4000;
						break;
					case 6:
						targetX = -4000;
						break;
					case 7:
						targetX = -4000;
						break;
					default:
						break;
					}

					bossHeading = atan2Angle(targetX, dy);
				}

				int stepX = sin(bossHeading) * 6 * 100 >> 7;
				int stepY = sin(bossHeading + 180) * 6 * 100 >> 7;
				bossOffsetX -= stepX;
				bossOffsetY += stepY;
				int limitY;
				if (bossSegment % 2 == 0) {
					limitY = 320;
				} else {
					limitY = 272;
				}

				switch(bossSegment) {
				case 0:
				case 2:
					targetX = 160;
					break;
				case 1:
					targetX = 200;
					break;
				case 3:
				case 7:
					targetX = 120;
					break;
				case 4:
				case 6:
					targetX = 80;
					break;
				case 5:
					targetX = 40;
					break;
				default:
					break;
				}

				if (bossSegment % 2 == 0) {
					if (scrollY + limitY >= bossOffsetY / 100 + bossY) {
						switch(bossSegment) {
						case 0:
						case 6:
							if (targetX <= bossOffsetX / 100 + bossX) {
								bossHeading = 0;
								if (bossSegment == 0) {
									bossOffsetX = 4000;
								} else {
									bossOffsetX = -4000;
								}

								bossSegment++;
								bossOffsetY = -4800;
								break;
							}
							break update;
						case 2:
						case 4:
							if (targetX >= bossOffsetX / 100 + bossX) {
								bossHeading = 0;
								if (bossSegment == 2) {
									bossOffsetX = 4000;
								} else {
									bossOffsetX = -4000;
								}

								bossSegment++;
								bossOffsetY = -4800;
							}
							break update;
						default:
							break update;
						}
					}
				} else if (scrollY + limitY <= bossOffsetY / 100 + bossY) {
					switch(bossSegment) {
					case 1:
					case 7:
						if (targetX <= bossOffsetX / 100 + bossX) {
							bossHeading = 0;
							if (bossSegment == 1) {
								bossOffsetX = 8000;
							} else {
								bossOffsetX = 0;
							}

							bossSegment++;
							bossOffsetY = 0;
							if (bossSegment > 7) {
								bossSegment = 0;
								bossWaitStart = 0L;
								int roll;
								// The roll is 25/25/50 as elsewhere. bossSegment has just wrapped to 0,
								// which mode 1 and 2 use as their leg index.
								if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
									bossMode = 1;
									break;
								}

								if (roll < 50) {
									bossMode = 2;
								}
								break update;
							}
						}
						break;
					case 3:
					case 5:
						if (targetX >= bossOffsetX / 100 + bossX) {
							bossHeading = 0;
							if (bossSegment == 3) {
								bossOffsetX = 0;
							} else {
								bossOffsetX = -8000;
							}

							bossSegment++;
							bossOffsetY = 0;
						}
						break;
					default:
						break;
					}
				}

				return;
			}

			// After 1000 ms, mode 1 is a fixed rectangle: left to -8000, up to -16800, right to
			// 8000, down to 0 and back to x 0. It returns to the zigzag at segment 4; mode 2
			// returns at segment 0.
			if (bossMode == 1) {
				if (bossWaitStart == 0L) {
					bossWaitStart = elapsedTime;
				}

				if (elapsedTime - bossWaitStart > 1000L) {
					switch(bossSegment) {
					case 0:
						bossOffsetX -= 600;
						if (-8000 >= bossOffsetX) {
							bossSegment++;
							bossOffsetX = -8000;
							break update;
						}
						break;
					case 1:
						bossOffsetY -= 600;
						if (-16800 >= bossOffsetY) {
							bossSegment++;
							bossOffsetY = -16800;
							break update;
						}
						break;
					case 2:
						bossOffsetX += 600;
						if (8000 <= bossOffsetX) {
							bossSegment++;
							bossOffsetX = 8000;
							break update;
						}
						break;
					case 3:
						bossOffsetY += 600;
						if (bossOffsetY >= 0) {
							bossSegment++;
							bossOffsetY = 0;
							break update;
						}
						break;
					case 4:
						bossOffsetX -= 600;
						if (bossOffsetX <= 0) {
							bossOffsetX = 0;
							bossMode = 0;
							bossSegment = 4;
							bossOffsetY = 0;
							bossHeading = 0;
						}
						break;
					default:
						break;
					}

					return;
				}
				break;
			}

			if (bossWaitStart == 0L) {
				bossWaitStart = elapsedTime;
			}

			if (elapsedTime - bossWaitStart > 1000L) {
				switch(bossSegment) {
				case 0:
					bossOffsetX += 600;
					if (8000 <= bossOffsetX) {
						bossSegment++;
						bossOffsetX = 8000;
						break update;
					}
					break;
				case 1:
					bossOffsetY -= 600;
					if (-16800 >= bossOffsetY) {
						bossSegment++;
						bossOffsetY = -16800;
						break update;
					}
					break;
				case 2:
					bossOffsetX -= 600;
					if (-8000 >= bossOffsetX) {
						bossSegment++;
						bossOffsetX = -8000;
						break update;
					}
					break;
				case 3:
					bossOffsetY += 600;
					if (bossOffsetY >= 0) {
						bossSegment++;
						bossOffsetY = 0;
						break update;
					}
					break;
				case 4:
					bossOffsetX += 600;
					if (bossOffsetX >= 0) {
						bossOffsetX = 0;
						bossMode = 0;
						bossSegment = 0;
						bossOffsetY = 0;
						bossHeading = 0;
					}
					break;
				default:
					break;
				}

				return;
			}
			break;
		case 5:
			if (bossMode == 0) {
				// This uses the same two mirrored eight-leg loops and the same end-of-lap roll as
				// level 3.
				if (bossSegment == 0) {
					int dx = 0;
					int dy = 0;
					if (bossHeading == 0) {
						switch(bossLeg) {
						case 0:
						case 4:
							dy = -2400;
							break;
						case 1:
						case 5:
							dy = 2400;
							break;
						case 2:
						case 6:
							dy = 2400;
							break;
						case 3:
						case 7:
							dy = -2400;
							break;
						default:
							break;
						}

						switch(bossLeg) {
						case 0:
							dx = 4000;
							break;
						case 1:
							dx = 4000;
							break;
						case 2:
							dx = -4000;
							break;
						case 3:
							dx = -4000;
							break;
						case 4:
							dx = -4000;
							break;
						case 5:
							dx = -4000;
							break;
						case 6:
							dx = 4000;
							break;
						case 7:
							dx = 4000;
							break;
						default:
							break;
						}

						bossHeading = atan2Angle(dx, dy);
					}

					bossOffsetX -= sin(bossHeading) * 6 * 100 >> 7;
					bossOffsetY += sin(bossHeading + 180) * 6 * 100 >> 7;
					switch(bossLeg) {
					case 0:
					case 4:
						if (2400 <= bossOffsetY) {
							if (bossLeg == 0) {
								if (-4000 >= bossOffsetX) {
									bossOffsetX = -4000;
									bossOffsetY = 2400;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							if (4000 <= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = 2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
						}
						break;
					case 1:
					case 5:
						if (scrollY + 216 + 80 >= bossY + bossOffsetY / 100) {
							if (bossLeg == 1) {
								if (-8000 >= bossOffsetX) {
									bossOffsetX = -8000;
									bossOffsetY = 0;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							if (8000 <= bossOffsetX) {
								bossOffsetX = 8000;
								bossOffsetY = 0;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
						}
						break;
					case 2:
					case 6:
						if (scrollY + 192 + 80 >= bossY + bossOffsetY / 100) {
							if (bossLeg == 2) {
								if (-4000 <= bossOffsetX) {
									bossOffsetX = -4000;
									bossOffsetY = -2400;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							if (4000 >= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = -2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
						}
						break;
					case 3:
					case 7:
						if (bossOffsetY >= 0) {
							bossOffsetY = 0;
							if (bossLeg == 3) {
								if (bossOffsetX >= 0) {
									bossOffsetX = 0;
									bossLeg++;
									bossHeading = 0;
									break update;
								}
								break;
							}

							if (bossOffsetX <= 0) {
								bossOffsetX = 0;
								bossLeg = 0;
								bossWaitStart = 0L;
								bossHeading = 0;
								int roll;
								if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
									bossMode = 1;
									bossSegment = 0;
									break update;
								}

								if (roll < 50) {
									bossMode = 2;
									bossSegment = 0;
									break update;
								}

								bossMode = 0;
							}
						}
						break;
					default:
						break;
					}

					return;
				}

				int dx = 0;
				int dy = 0;
				if (bossHeading == 0) {
					switch(bossLeg) {
					case 0:
					case 4:
						dy = 2400;
						break;
					case 1:
					case 5:
						dy = -2400;
						break;
					case 2:
					case 6:
						dy = -2400;
						break;
					case 3:
					case 7:
						dy = 2400;
						break;
					default:
						break;
					}

					switch(bossLeg) {
					case 0:
						dx = -4000;
						break;
					case 1:
						dx = -4000;
						break;
					case 2:
						dx = 4000;
						break;
					case 3:
						dx = 4000;
						break;
					case 4:
						dx = 4000;
						break;
					case 5:
						dx = 4000;
						break;
					case 6:
						dx = -4000;
						break;
					case 7:
						dx = -4000;
						break;
					default:
						break;
					}

					bossHeading = atan2Angle(dx, dy);
				}

				bossOffsetX -= sin(bossHeading) * 6 * 100 >> 7;
				bossOffsetY += sin(bossHeading + 180) * 6 * 100 >> 7;
				switch(bossLeg) {
				case 0:
				case 4:
					if (-2400 >= bossOffsetY) {
						if (bossLeg == 0) {
							if (4000 <= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = -2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
							break;
						}

						if (-4000 >= bossOffsetX) {
							bossOffsetX = -4000;
							bossOffsetY = -2400;
							bossLeg++;
							bossHeading = 0;
							break update;
						}
					}
					break;
				case 1:
				case 5:
					if (bossOffsetY >= 0) {
						if (bossLeg == 1) {
							if (8000 <= bossOffsetX) {
								bossOffsetX = 8000;
								bossOffsetY = 0;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
							break;
						}

						if (-8000 >= bossOffsetX) {
							bossOffsetX = -8000;
							bossOffsetY = 0;
							bossLeg++;
							bossHeading = 0;
							break update;
						}
					}
					break;
				case 2:
				case 6:
					if (2400 <= bossOffsetY) {
						if (bossLeg == 2) {
							if (4000 >= bossOffsetX) {
								bossOffsetX = 4000;
								bossOffsetY = 2400;
								bossLeg++;
								bossHeading = 0;
								break update;
							}
							break;
						}

						if (-4000 <= bossOffsetX) {
							bossOffsetX = -4000;
							bossOffsetY = 2400;
							bossLeg++;
							bossHeading = 0;
							break update;
						}
					}
					break;
				case 3:
				case 7:
					if (bossOffsetY <= 0) {
						bossOffsetY = 0;
						if (bossLeg == 3) {
							if (bossOffsetX <= 0) {
								bossOffsetX = 0;
								bossHeading = 0;
								bossLeg++;
								break update;
							}
							break;
						}

						if (bossOffsetX >= 0) {
							bossOffsetX = 0;
							bossLeg = 0;
							bossHeading = 0;
							bossWaitStart = 0L;
							int roll;
							if ((roll = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
								bossMode = 1;
								bossSegment = 0;
								break update;
							}

							if (roll < 50) {
								bossMode = 2;
								bossSegment = 0;
								break update;
							}

							bossMode = 0;
						}
					}
					break;
				default:
					break;
				}

				return;
			}

			if (bossMode == 1) {
				if (bossWaitStart == 0L) {
					bossWaitStart = elapsedTime;
				}

				if (elapsedTime - bossWaitStart > 1000L) {
					// 沿圆周运动，角度转满一圈后复位
					bossOffsetX = sin(bossHeading) * 8000 >> 7;
					bossOffsetY = (sin(bossHeading + 180) * 8000 >> 7) - 8000;
					// The angle steps by 12 per call modulo 720, so a run lasts 720 / 12 = 60 calls.
					// Mode 0 zeroes bossHeading before the roll, so every run starts at 0 and stops
					// when the angle wraps back to 0. That also leaves 0, the "compute the direction"
					// state mode 0 expects.
					if ((bossHeading = (bossHeading + 12) % 720) == 0) {
						bossMode = 0;
						bossSegment = 0;
						bossWaitStart = 0L;
						bossLeg = 0;
						bossOffsetX = 0;
						bossOffsetY = 0;
					}

					return;
				}
				break;
			}

			if (bossWaitStart == 0L) {
				bossWaitStart = elapsedTime;
			}

			// Mode 2 runs the same 60-call circle with x mirrored.
			if (elapsedTime - bossWaitStart > 1000L) {
				bossOffsetX = -(sin(bossHeading) * 8000 >> 7);
				bossOffsetY = (sin(bossHeading + 180) * 8000 >> 7) - 8000;
				if ((bossHeading = (bossHeading + 12) % 720) == 0) {
					bossMode = 0;
					bossSegment = 0;
					bossWaitStart = 0L;
					bossLeg = 0;
					bossOffsetX = 0;
					bossOffsetY = 0;
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * angle ~ [0 -> 719]
	 */
	private static int sin(int angle) {
		int sinIndex;
		// Angles run 0..719, two units per degree, and sinTable holds only the first quarter wave
		// (180 entries), so the other three quarters are mirrored or negated out of it. A negative
		// angle keeps its sign under Java's %, gives a negative index and throws.
		if ((sinIndex = angle % 720) < 180) {            
			return sinTable[sinIndex];
		}
		//180..359
		if (sinIndex < 360) {
			// Angle 200 reads entry 359 - 200 = 159. Angle 400 gives -sinTable[40], and angle 600
			// gives -sinTable[539 + 180 - 600] = -sinTable[119].
			return sinTable[359 - sinIndex];
		}
		//360..539
		if (sinIndex < 540) {
			sinIndex -= 360;
			return -sinTable[sinIndex];
		}
		//540..719
		sinIndex = 540 - 1 + 180 - sinIndex;
		return -sinTable[sinIndex];
	}

	/**
	 * return ATan2 angle [0 -> 719]
	 */
	private static int atan2Angle(int x, int y) {
		// Shifting by 15 gives both magnitudes 15 fraction bits so the division below keeps
		// precision. Magnitudes up to 65535 stay within int range; the callers here pass at most
		// 9600.
		int xP = Math.abs(x) << 15, yP = Math.abs(y) << 15;
		//Vertical direction.
		if ((xP >> 15) == 0)
		{
			// 0 points along negative y and 360 along positive y; 180 and 540 point along positive
			// and negative x.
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
		// ratio is the smaller magnitude over the larger as a 15-bit fraction from 0 to 32768, so
		// the angle found is at most 45 degrees from the larger axis.
		if (xP > yP) {
			ratio = yP / (xP >> 15);
			xLarger = 1;
		} 
		else {
			ratio = xP / (yP >> 15);
			xLarger = 0;
		}
		//Find angle in 1st quadrant
		int masterAngle;
		// The loop stops at the first threshold above ratio. A ratio at or above all 45 thresholds
		// leaves 45.
		for (masterAngle=0; masterAngle<45; masterAngle++) {
			if (ratio < atanThresholds[masterAngle]) {
				break;
			}
		}
		// When x is larger, the angle is measured from the other axis, hence 90 minus it. The y
		// and x mirrors then place it in one of four quarters of 0..360, and doubling gives the
		// 720-step scale that sin uses.
		if (xLarger == 1) {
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
	 * Sets up the boss arena: resets the boss state, then places the arena platforms for layout
	 * levelIndex (0..5). Any other index only gets the reset. Each row: [0] is a kind, [1] a start x, [2] a y, and [1] always
	 * lies within [3]..[4]. Every x is shifted by platformWidth/2.
	 */
	private static void setupBossArena(int levelIndex) {
		// arenaScrolling starts the 24-step slide in run, 10 pixels per step for 240 pixels in
		// all. Clearing bossMarkerReached ends the forced rise that led here.
		arenaScrolling = true;
		bossMarkerReached = false;
		bossOffsetX = 0;
		bossOffsetY = 0;
		bossMode = 0;
		bossSegment = 0;
		bossWaitStart = 0;
		bossLeg = 0;             
		bossHeading = 0;
		arenaScrollStep = 0;
				switch(levelIndex)
				{
					case 0:
						platforms[0][0] = 0;
						platforms[0][1] = 33 + (platformWidth/2);
						// y is scrollY + screenHeight + offset - platformHeight/2 + 10, e.g. offset 20
						// and platformHeight 20 give scrollY + screenHeight + 20.
						platforms[0][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[0][3] = 33 + (platformWidth/2);
						platforms[0][4] = 33 + (platformWidth/2);
						platforms[0][5] = 0;
						platformOffsets[0] = 0; platformAnims[0] = 0;

						platforms[1][0] = 0;
						platforms[1][1] = 165 + (platformWidth/2);
						platforms[1][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[1][3] = 165 + (platformWidth/2);
						platforms[1][4] = 165 + (platformWidth/2);
						platforms[1][5] = 0;
						platformOffsets[1] = 0; platformAnims[1] = 0;

						platforms[2][0] = 0;
						platforms[2][1] = 99 + (platformWidth/2);
						platforms[2][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[2][3] = 99 + (platformWidth/2);
						platforms[2][4] = 99 + (platformWidth/2);
						platforms[2][5] = 0;
						platformOffsets[2] = 0; platformAnims[2] = 0;

						platforms[3][0] = 0;
						platforms[3][1] = 99 + (platformWidth/2);
						platforms[3][2] = scrollY + screenHeight + (80 - (platformHeight/2)) + 10;
						platforms[3][3] = 57 + (platformWidth/2);
						platforms[3][4] = 141 + (platformWidth/2);
						platforms[3][5] = 0;
						platformOffsets[3] = 0; platformAnims[3] = 0;

						// After the 240-pixel slide, a boss at scrollY + screenHeight + 192 is
						// centred at screen y 320 - (S + 512) + S + 240 = 48. A row at offset 20,
						// height S + 344 with 12-pixel platforms, is drawn at y 210.
						bossX = 120;
						bossY = scrollY + screenHeight + 192;
						bossLives = 6;
						break;
					case 1:
						// Four platforms 66 apart: x = 0, 66, 132, 198 before the platformWidth/2 shift.
						for(int i=0; i<4; i++)
						{
							platforms[i][0] = 1;
							platforms[i][1] = (i*66) + (platformWidth/2);
							platforms[i][2] = scrollY + screenHeight + 20 - (platformHeight/2) + 10;
							platforms[i][3] = (i*66) + (platformWidth/2);
							platforms[i][4] = (i*66) + (platformWidth/2);
							platforms[i][5] = 0;
							platformOffsets[i] = 0; platformAnims[i] = 0;
						}
						platforms[4][0] = 0;
						platforms[4][1] = 33 + (platformWidth/2);
						platforms[4][2] = scrollY + screenHeight + 50 - (platformHeight/2) + 10;
						platforms[4][3] = 33 + (platformWidth/2);
						platforms[4][4] = 165 + (platformWidth/2);
						platforms[4][5] = 0;
						platformOffsets[4] = 0; platformAnims[4] = 0;

						platforms[5][0] = 0;
						platforms[5][1] = 132 + (platformWidth/2);
						platforms[5][2] = scrollY + screenHeight + (80 - (platformHeight/2)) + 10;
						platforms[5][3] = 66 + (platformWidth/2);
						platforms[5][4] = 132 + (platformWidth/2);
						// Slot 5 starts with direction 1, so its offset first shrinks by 2 per
						// step toward the low bound.
						platforms[5][5] = 1;
						platformOffsets[5] = 0; platformAnims[5] = 0; 
						bossX = 120;
						bossY = scrollY + screenHeight + 202;
						bossLives = 6;
						break;

					case 2:
						platforms[0][0] = 0;
						platforms[0][1] = 99 + (platformWidth/2);
						platforms[0][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[0][3] = 99 + (platformWidth/2);
						platforms[0][4] = 99 + (platformWidth/2);
						platforms[0][5] = 0;
						platformOffsets[0] = 0; platformAnims[0] = 0;

						platforms[1][0] = 0;
						platforms[1][1] = platformWidth/2;
						platforms[1][2] = scrollY + screenHeight + (50 - (platformHeight/2)) + 10;
						platforms[1][3] = platformWidth/2;
						platforms[1][4] = 33 + (platformWidth/2);
						platforms[1][5] = 0;
						platformOffsets[1] = 0; platformAnims[1] = 0;

						platforms[2][0] = 3;
						platforms[2][1] = 198 + (platformWidth/2);
						platforms[2][2] = scrollY + screenHeight + (50 - (platformHeight/2)) + 10;
						platforms[2][3] = 165 + (platformWidth/2);
						platforms[2][4] = 198 + (platformWidth/2);
						platforms[2][5] = 1;
						platformOffsets[2] = 0; platformAnims[2] = 0;

						bossX = 120;
						bossY = scrollY + screenHeight + 192;
						bossLives = 6;
						break;
					case 3:
						platforms[0][0] = 0;
						platforms[0][1] = 66 + (platformWidth/2);
						platforms[0][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[0][3] = 33 + (platformWidth/2);
						platforms[0][4] = 66 + (platformWidth/2);
						platforms[0][5] = 1;
						platformOffsets[0] = 0; platformAnims[0] = 0;

						platforms[1][0] = 0;
						platforms[1][1] = 132 + (platformWidth/2);
						platforms[1][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[1][3] = 132 + (platformWidth/2);
						platforms[1][4] = 153 + (platformWidth/2);
						platforms[1][5] = 0;
						platformOffsets[1] = 0; platformAnims[1] = 0;

						platforms[2][0] = 0;
						platforms[2][1] = 132 + (platformWidth/2);
						platforms[2][2] = scrollY + screenHeight + (80 - (platformHeight/2)) + 10;
						platforms[2][3] = 132 + (platformWidth/2);
						platforms[2][4] = 153 + (platformWidth/2);
						platforms[2][5] = 1;
						platformOffsets[2] = 0; platformAnims[2] = 0;

						platforms[3][0] = 2;
						platforms[3][1] = 99 + (platformWidth/2);
						platforms[3][2] = scrollY + screenHeight + (160 - (platformHeight/2)) + 10;
						platforms[3][3] = 78 + (platformWidth/2);
						platforms[3][4] = 99 + (platformWidth/2);
						platforms[3][5] = 0;
						platformOffsets[3] = 0; platformAnims[3] = 0;
						bossX = 120;
						bossY = scrollY + screenHeight + 216;
						bossLives = 6;
						break;
					case 4:
						platforms[0][0] = 0;
						platforms[0][1] = 0 + (platformWidth/2);
						platforms[0][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[0][3] = 0 + (platformWidth/2);
						platforms[0][4] = 33 + (platformWidth/2);
						platforms[0][5] = 0;
						platformOffsets[0] = 0; platformAnims[0] = 0;

						platforms[1][0] = 0;
						platforms[1][1] = 198 + (platformWidth/2);
						platforms[1][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[1][3] = 165 + (platformWidth/2);
						platforms[1][4] = 198 + (platformWidth/2);
						platforms[1][5] = 1;
						platformOffsets[1] = 0; platformAnims[1] = 0;

						platforms[2][0] = 3;
						platforms[2][1] = 99 + (platformWidth/2);
						platforms[2][2] = scrollY + screenHeight + (40 - (platformHeight/2)) + 10;
						platforms[2][3] = 66 + (platformWidth/2);
						platforms[2][4] = 165 + (platformWidth/2);
						platforms[2][5] = 1;
						platformOffsets[2] = 0; platformAnims[2] = 0;

						platforms[3][0] = 2;
						platforms[3][1] = 99 + (platformWidth/2);
						platforms[3][2] = scrollY + screenHeight + (160 - (platformHeight/2)) + 10;
						platforms[3][3] = 66 + (platformWidth/2);
						platforms[3][4] = 165 + (platformWidth/2);
						platforms[3][5] = 0;
						platformOffsets[3] = 0; platformAnims[3] = 0;

						bossX = 120;
						bossY = scrollY + screenHeight + 240;
						bossLives = 6;
						break;
			
					case 5:
						platforms[0][0] = 0;
						platforms[0][1] = 33 + (platformWidth/2);
						platforms[0][2] = scrollY + screenHeight + (20 - (platformHeight/2)) + 10;
						platforms[0][3] = 33 + (platformWidth/2);
						platforms[0][4] = 165 + (platformWidth/2);
						platforms[0][5] = 1;
						platformOffsets[0] = 0; platformAnims[0] = 0;

						platforms[1][0] = 3;
						platforms[1][1] = 165 + (platformWidth/2);
						platforms[1][2] = scrollY + screenHeight + (40 - (platformHeight/2)) + 10;
						platforms[1][3] = 33 + (platformWidth/2);
						platforms[1][4] = 165 + (platformWidth/2);
						platforms[1][5] = 0;
						platformOffsets[1] = 0; platformAnims[1] = 0;

						platforms[2][0] = 2;
						platforms[2][1] = 33 + (platformWidth/2);
						platforms[2][2] = scrollY + screenHeight + (160 - (platformHeight/2)) + 10;
						platforms[2][3] = 12 + (platformWidth/2);
						platforms[2][4] = 54 + (platformWidth/2);
						platforms[2][5] = 1;
						platformOffsets[2] = 0; platformAnims[2] = 0;
			
						platforms[3][0] = 2;
						platforms[3][1] = 165 + (platformWidth/2);
						platforms[3][2] = scrollY + screenHeight + (160 - (platformHeight/2)) + 10;
						platforms[3][3] = 144 + (platformWidth/2);
						platforms[3][4] = 186 + (platformWidth/2);
						platforms[3][5] = 0;
						platformOffsets[3] = 0; platformAnims[3] = 0;
						bossX = 120;
						bossY = scrollY + screenHeight + 216;
						// The last arena gives the boss 10 lives instead of 6.
						bossLives = 10;
						break;
				}
	}

		/**
		 * Record layout is 15 ints: maxScore, 6 bestTimes, 6 bestScores, one int that loadRecords
		 * reads into deathCount (always saved as 0 here), then the bossDefeated flag as 1/0.
		 * loadRecords must read in exactly this order.
		 */
		private static void saveRecords() {
				RecordStore recordStore = null;
				ByteArrayOutputStream byteOut = null;
				DataOutputStream dataOut = null;
				try {
					// Deleting the store first leaves a single record, which addRecord creates as
					// id 1 in the new store, the id loadRecords reads back.
					RecordStore.deleteRecordStore("SonicJump");
				} catch (RecordStoreException ignored) {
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

	private static void loadRecords() {
			RecordStore recordStore = null;
			DataInputStream dataIn = null;
			ByteArrayInputStream byteIn = null;
			try {
				recordStore = RecordStore.openRecordStore("SonicJump", true);
				// A missing store is created empty, so getRecord(1) throws and the catch leaves
				// every field at its current value.
				byte[] data = recordStore.getRecord(1);								
				byteIn = new ByteArrayInputStream(data);
				dataIn = new DataInputStream(byteIn);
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
					} catch (Exception ignored) {
					}
			}
	}

	/**
	 * Records input. Confirm triggers a redraw, and the right soft key frees the level banners
	 * 66..71 and returns to main-menu entry 4. Key bits 0x10000 and 0x40000 page cursor through
	 * 0..6 with wrap: 0 is the total over all levels and 1..6 the single levels.
	 */
	private static void updateRecordsScreen() {
		switch (menuState) {
				case 0:
					if ((pressedKeys & 0x300020) != 0) {
							menuState = 1;
							redrawPanel = true;
							storyTypePos = -1;
							return;
					} else if ((pressedKeys & 0x400000) != 0) {
						for (int idx = 66; idx < 72; idx++) {
							if (images[idx] != null) {
								images[idx] = null;
							}
						}
						cursor = 4;
						gameState = 1;
						menuState = 1;
						redrawPanel = true;
						setText(0, "\u786e\u5b9a");
						setText(1, " ");

						menuBusy = false;
						return;
					} else if ((pressedKeys & 0x10000) != 0 ) {
						if (--cursor < 0) {
							cursor = 6;
						}
						redrawPanel = true;
						return;

					} else if ((pressedKeys & 0x40000) != 0) {
						if (++cursor > 6) {
							cursor = 0;
						}
						redrawPanel = true;
						return;
					}
					break;
				case 1:
					menuState = 0;
					redrawPanel = true;
					break;
				default:
		}
	}

	/**
	 * results[0][3] is the target value and results[1][3] the shown value, which climbs toward
	 * it one step per call.
	 */
	private void updateResultScreen() {
		// A first press finishes the count-up at once; a press once the total is fully shown moves
		// on.
		if ((pressedKeys & 0x300020) != 0) {
				if (results[0][3] != results[1][3]) {
						for (int idx = 0; idx < 4; idx++) {
								results[1][idx] = results[0][idx];
						}
				} else {
						// With bossDefeated set, the next level is unlocked and loaded, as after a
						// purchase. Otherwise the screen goes to state 111 with deathCount forced to 3.
						if (bossDefeated) {
								if (levelNumber < 5 && maxScore == levelNumber) {
									maxScore++;
									saveRecords();
								}
								setText(0, "\u8fdb\u5165");
								setText(1, "");
								loadStory(levelNumber + 1);
								storyTypePos = 2;
								soundIds[0] = 3;
								soundRequested[0] = true;
								soundIds[1] = 4;
								soundRequested[1] = true;
								redrawPanel = true;
								clearScreen = true;
								menuState = 5;
						} else {
							gameOver = true;
							deathCount = 3;
							menuState = 111;
							GameScreen.setText(0, "");
							GameScreen.setText(1, "");
						}
				}
		}
		if (results[1][0] == 0) {
			soundIds[1] = 21;
			soundRequested[1] = true;
		}
		// The shown total climbs 1000 per step when the target is above 2000, else 100, and is
		// clamped at the target. A total of 22200 takes 23 steps.
		if (results[0][3] != results[1][3]) {
				if (results[0][3] > 2000) {
						results[1][3] += 1000;
				} else {
						results[1][3] += 100;
				}
				if (results[1][3] >= results[0][3]) {
						results[1][3] = results[0][3];
				}
		}
	}

	/**
	 * Story screen: fire or '5' turns the page, and the last page or left soft leaves the story.
	 */
	private void updateStoryScreen(int storyIndex) 
	{
		if ((pressedKeys & 0x100020) != 0) {
			// storyTypePos -1 means no page transition is in progress. A press during one only
			// clears it, so a transition is never advanced twice by one press.
			if (storyTypePos == -1) {
				// Last page reached (storyPage counts 0..storyPageCount - 1).
				if (storyPage >= (storyPageCount - 1)) {
					// After the last page, the level 0 intro starts level 0, and story 6 hands
					// over to menuState 6, which loads story 7. Story 7 frees the art, switches
					// music and shows image 97 in menuState 8. Any other story returns to level
					// select with the next level under the cursor.
					if (levelNumber == 0 && menuState == 0) {
						clearScreen = true;
						cursor = 0;
						menuState = 1;
						gameState = 2;
						startLevel(levelNumber);
						soundRequested[0] = true;
						soundIds[0] = 18;
						return;
					} else if (storyIndex == 6) {
						menuState = 6;
						soundRequested[0] = true;
						soundIds[0] = 33;
						setText(1, "");
						setText(0, "\u8fdb\u5165");
						return;
					}  else if (storyIndex == 7) {
						for (int idx = 24; idx < 246; idx++) {
							if (images[idx] != null) {
								images[idx] = null;
							}
						}
						storyPage = 0;
						releaseMusic();
						System.gc();
						loadAsset(37,1);
						soundIds[0] = 37;
						soundRequested[0] = true;
						loadAsset(97,0);
						menuState = 8;
						setText(1, "");
						setText(0, "");
					} else {
						gameState = 1;
						loadTitleAssets();
						menuState = 2;
						cursor = levelNumber + 1;
						setText(1, "\u8fd4\u56de");						
						setText(0, "\u786e\u5b9a");
					}
					clearScreen = true;
					redrawPanel = true;
					return;
				}
				// Advancing a page arms storyTypePos, so the next press is absorbed by the else
				// branch.
				storyPage++;
				storyTypePos = 2;
				animFrame4[1] = 4;
				soundRequested[1] = true;
				// animFrame4[1] takes 4, or a page-specific value on some pages of stories 0, 1, 5
				// and 6, and the effect channel's request flag is raised.
				switch (storyIndex) {
					case 0:
						if (storyPage == 1) {
							animFrame4[1] = 5;
						}
						if (storyPage == 11) {
							animFrame4[1] = 6;
						}
						break;
					case 1:
						if (storyPage == 5) {
							animFrame4[1] = 9;
						}
						break;
					case 5:
						if (storyPage == 4) {
								animFrame4[1] = 9;
						}
						break;
					case 6:
						if (storyPage == 3) {
								animFrame4[1] = 10;
						}
						break;
				}
				clearScreen = true;
				redrawPanel = true;
					
			} else {
				storyTypePos = -1;
			}
		} else if ((pressedKeys & 0x200000) != 0) {
			// The left soft key skips the rest of the story and takes the same exit as the last
			// page.
			if (levelNumber == 0 && menuState == 0) {
				clearScreen = true;
				cursor = 0;
				menuState = 1;
				gameState = 2;
				startLevel(levelNumber);
				soundRequested[0] = true;
				soundIds[0] = 18;
				return;
			} else if (storyIndex == 6) {
				menuState = 6;
				soundRequested[0] = true;
				soundIds[0] = 33;
				setText(1, "");
				setText(0, "\u8fdb\u5165");
				return;
			} else if (storyIndex == 7) {
				for (int idx = 24; idx < 246; idx++) {
					if (images[idx] != null) {
						images[idx] = null;
					}
				}
				releaseMusic();
				storyPage = 0;
				System.gc();
				loadAsset(37,1);
				soundIds[0] = 37;
				soundRequested[0] = true;
				loadAsset(97,0);
				menuState = 8;
				setText(1, "");
				setText(0, "");
			} else {
				gameState = 1;
				loadTitleAssets();
				menuState = 2;
				cursor = levelNumber + 1;
				setText(1, "\u8fd4\u56de");						
				setText(0, "\u786e\u5b9a");
			}
			clearScreen = true;
			redrawPanel = true;
		}
	}

	private static void checkBossCollision() {
		int halfW = playerWidth / 2;
		int halfH = playerHeight / 2;
		if(jumpKeyHeld && rolling && poseFrame < 4 && poseFrame > 0) {
			halfW = altSpriteW / 2;
			halfH = altSpriteH / 2;
		}

		// The boss centre is x = bossX + bossOffsetX/100, y = screenHeight - (bossY
		// + bossOffsetY/100) + scrollY. The fine values are in hundredths of a pixel, so bossOffsetX 250
		// adds 2 pixels. The boss box reaches 14 pixels either side of the centre horizontally
		// and 12 vertically.
		if(playerX + halfW >= bossX - 14 + bossOffsetX / 100 && playerX - halfW <= bossX + 14 + bossOffsetX / 100 && playerY + halfH >= screenHeight - (bossY + bossOffsetY / 100) + scrollY - 12 && playerY - halfH <= screenHeight - (bossY + bossOffsetY / 100) + scrollY + 12) {
			// The larger of the horizontal and vertical distances picks the side. A side hit
			// pushes the player one pixel clear of the boss's 14-pixel half-width, and a top or
			// bottom hit clears its 12-pixel half-height. From above the player bounces at -15,
			// and from below speedY becomes 1. For example, dx 10 and dy 5 count as a side hit.
			// steerLocked then keeps the keys from cancelling the sideways 11.
			if(Math.abs(bossX + bossOffsetX / 100 - playerX) >= Math.abs(screenHeight - (bossY + bossOffsetY / 100) + scrollY - playerY)) {
				if(playerY > screenHeight - (bossY + bossOffsetY / 100) + scrollY) {
					speedY = 1;
					if(playerState < 6) {
						playerState = 8;
					}
				} else {
					speedY = -15;
				}

				if(bossX + bossOffsetX / 100 > playerX) {
					playerX = bossX + bossOffsetX / 100 - 14 - playerWidth / 2 - 1;
					speedX = -11;
				} else {
					playerX = bossX + bossOffsetX / 100 + 14 + playerWidth / 2 + 1;
					speedX = 11;
				}
			} else {
				if(playerY > screenHeight - (bossY + bossOffsetY / 100) + scrollY) {
					playerY = screenHeight - (bossY + bossOffsetY / 100) + scrollY + 12 + playerHeight / 2 + 1;
					speedY = 1;
					if(playerState < 6) {
						playerState = 8;
					}
				} else {
					playerY = screenHeight - (bossY + bossOffsetY / 100) + scrollY - 12 - playerHeight / 2 - 1;
					speedY = -15;
				}

				if(bossX + bossOffsetX / 100 > playerX) {
					speedX = -11;
				} else {
					speedX = 11;
				}
			}

			// Hits are ignored while hurt or while the post-hit blink (bossHit) runs.
			steerLocked = true;
			if(!hurt && !bossHit) {
				if(rolling) {
					bossLives--;
					bossHit = true;
					bossHitTicks = 0L;
					if(bossLives <= 0) {
						bossBeaten = true;
						bossX += bossOffsetX / 100;
						// On the last life the boss's current position is frozen into bossX and
						// bossY for its defeat.
						bossExitY = bossY = screenHeight - (bossY + bossOffsetY / 100) + scrollY;
						explosionFrame = 0;
						soundIds[1] = 32;
						soundRequested[1] = true;
						setText(0, "");
						setText(1, "");
						return;
					}
					soundIds[1] = 31;
					soundRequested[1] = true;
					return;
				}
				// Touching the boss when not rolling knocks the player down instead of costing it a
				// life.
				hurtPlayer(bossX + bossOffsetX / 100);
			}
		}
	}

	private static void updateLostRings() {
		for(int i = 0; i < 4; ++i) {
			// lostRingTimer counts ticks since hurtPlayer reset it. After 20 ticks every lost ring is
			// cleared.
			if(lostRingTimer > 20) {
				lostRingActive[i] = false;
			} else if(lostRingActive[i]) {
				switch(i) {
				case 0:
					// Rings 0 and 1 drift one pixel per tick, and 2 and 3 drift three. Even indices
					// move right and odd ones move left.
					++lostRingX[i];
					break;
				case 1:
					--lostRingX[i];
					break;
				case 2:
					lostRingX[i] += 3;
					break;
				case 3:
					lostRingX[i] -= 3;
					break;
				default:
					break;
				}

				// For ticks 0-3 lostRingY grows by 4 (or 1), then it shrinks by 14 per tick. lostRingY runs
				// opposite to playerY (see hurtPlayer), so this traces an arc.
				if(lostRingTimer < 4) {
					if(i < 2) {
						lostRingY[i] += 4;
					} else {
						++lostRingY[i];
					}
				} else {
					lostRingY[i] -= 14;
				}
			}
		}

		// The timer advances on every play step after the first jump, whether or not rings are
		// out.
		++lostRingTimer;
	}

	private static void updateTimers() {
		if(hurt) {
			// The hurt sequence takes 16 ticks. Ticks 1-5 flip playerState between 10 and 11. Ticks
			// 6-15 hold the frame and clear knockedBack. Tick 16 ends it in state 8.
			if((hurtTimer += 1L) > 5L) {
				if(hurtTimer > 15L) {
					hurtTimer = 0L;
					hurt = false;
					playerState = 8;
					poseFrame = 0;
				}

				knockedBack = false;
			} else if(playerState == 10) {
				playerState = 11;
			} else if(playerState == 11) {
				playerState = 10;
			}
		}

		// The post-hit blink lasts 20 ticks. For ticks 1-10 bossShakeFrame cycles 1-8; for ticks 11-20
		// it is held at 0.
		if(bossHit) {
			if((bossHitTicks += 1L) > 20L) {
				bossHit = false;
				bossHitTicks = 0L;
				return;
			}

			if(bossHitTicks > 10L) {
				bossShakeFrame = 0;
				return;
			}

			if(++bossShakeFrame > 8) {
				bossShakeFrame = 1;
			}
		}
	}

	/**
	 * Knocks the player down away from sourceX and scatters up to four of the rings lost.
	 */
	private static void hurtPlayer(int sourceX) {
		highJump = false;
		if(!hurt && heldRings > 0) {
			soundIds[1] = 28;
			soundRequested[1] = true;
		}

		// Only a fresh hit sets the knockback direction, away from sourceX at speed 10. A hit
		// while already hurt keeps the current speedX but restarts the hurt sequence.
		if(!hurt) {
			if(playerX < sourceX) {
				speedX = -10;
			} else {
				speedX = 10;
			}
		}

		hurt = true;
		knockedBack = true;
		speedY = -15;
		rolling = false;
		rollTime = 0;
		hurtTimer = 0L;
		playerState = 10;

		for(int i = 0; i < 4; ++i) {
			lostRingActive[i] = false;
		}

		// One lost ring is spawned per ring held, capped at four. For example, heldRings = 2 spawns
		// two and heldRings = 7 spawns four.
		int count = 0;
		if(heldRings > 3) {
			count = 4;
		} else if(heldRings > 2) {
			count = 3;
		} else if(heldRings > 1) {
			count = 2;
		} else if(heldRings > 0) {
			count = 1;
		}

		if(count > 0) {
			for(int i = 0; i < count; ++i) {
				lostRingActive[i] = true;
				lostRingX[i] = playerX;
				// Each lost ring starts at the player's world height, scrollY + screenHeight -
				// playerY, the inverse of the screen mapping.
				lostRingY[i] = scrollY + screenHeight - playerY;
			}
		}

		// Each knock-down costs 10 rings, clamped at zero. For example, heldRings = 7 becomes 0.
		if((heldRings -= 10) < 0) {
			heldRings = 0;
		}

		lostRingTimer = 0;
		// facingLeft is set when the source lies to the right of the player, and cleared
		// otherwise.
		if(playerX < sourceX) {
			facingLeft = true;
			return;
		}

		facingLeft = false;
	}

	private static void updateJump() {
		// Physics runs only when all ten landingPending are clear and the player has either not reached
		// the boss marker or risen past markerRiseSteps.
		if(!landingPending[0] && !landingPending[1] && !landingPending[2] && !landingPending[3] && !landingPending[4] && !landingPending[5] && !landingPending[6] && !landingPending[7] && !landingPending[8] && !landingPending[9] && (!bossMarkerReached || bossMarkerReached && markerRiseTicks > markerRiseSteps)) {
			// speedY works as vertical speed, with fallAcceleration added each tick as gravity. It is
			// added only while speedY is at most 16, so it tops out at 16 + fallAcceleration.
			if(speedY <= 16) {
				// With fallAcceleration 6, a -32 jump gives speedY -26, -20, -14, -8, -2 and then
				// 4: six rising steps before the fall.
				speedY += fallAcceleration;
			}

			if(!rolling && !knockedBack) {
				// The roll starts only while speedY is between -15 and -1, or between -25 and
				// -1 during a high jump.
				if((speedY >= -15 && !highJump || speedY >= -25 && highJump) && speedY < 0) {
					if(playerState != 0) {
						poseFrame = 0;
					}

					playerState = 6;
					if(!hurt) {
						rolling = true;
					}
				}
			} else if((!bossMarkerReached || markerRiseTicks >= 24) && (rollTime > 6 && !highJump || rollTime > 10 && highJump)) {
				// A roll ends after 6 steps, or 10 on a high jump. Once the boss marker is reached
				// it can end only from the 24th rise step on. While bossActive is clear the pose
				// becomes 7.
				if(!bossActive) {
					playerState = 7;
				}

				rolling = false;
				highJump = false;
			}

			// Pose 4 becomes 5 once the climb slows past -21.
			if(speedY > -21 && playerState == 4) {
				playerState = 5;
			}

			// rollTime is not cleared when the roll ends, so a roll that ended with pose 7 turns
			// into pose 8 in the same step.
			if(rollTime > 6 && playerState == 7) {
				playerState = 8;
				rollTime = 0;
			}
		}
	}

	private static void checkFall() {
		// Fires once the player is 2 * platformHeight below the screen bottom.
		if(playerY >= screenHeight + (platformHeight << 1)) {
			// cameraY roughly doubles each tick, plus twice the current speed. For example, cameraY
			// 100 with speedY 10 becomes 220. Reaching 4000 therefore takes only a few ticks.
			cameraY += cameraY + (speedY << 1);
			fellOut = true;
			// When cameraY reaches 4000 the fall is final. Without a purchase a death is counted
			// and the third opens the purchase screen. Otherwise the fall screen (menuState 3)
			// offers a retry or the title.
			if(cameraY >= 4000) {
				if(!bossDefeated) {
					++deathCount;
					onFall();
				}

				if(deathCount >= 3 && !bossDefeated) {
					menuState = 111;
					setText(0, "");
					setText(1, "");
					return;
				}

				setText(1, "标题   ");
				setText(0, "   重玩");
				menuState = 3;
				soundIds[0] = 20;
				soundRequested[0] = true;
			}
		}
	}

	/**
	 * A fall in the trial. The purchase that the third fall opens is not the one a cleared stage
	 * opens (updateResultScreen sets gameOver for that), so a completed purchase returns to the title.
	 */
	private static void onFall() {
		gameOver = false;
	}

	private void handlePauseMenu() {
		// Soft key bit masks
		if((pressedKeys & 0x200000) != 0) {
			// The left soft key resumes play. Clearing musicHeldByPause lets run restart the music
			// and request frames again.
			menuState = 2;
			soundRequested[0] = true;
			musicHeldByPause = false;
			setText(1, "");
			setText(0, "   暂停");
			return;
		}

		if((pressedKeys & 0x400000) != 0) {
			musicHeldByPause = false;
			// The right soft key abandons the level and reloads the title.
			gameState = 1;
			menuState = 0;
			setText(1, " ");
			if(!musicMuted) {
				setText(0, "音乐 开");
			} else {
				setText(0, "音乐 关");
			}

			this.loadTitleAssets();
			redrawPanel = true;
			clearScreen = true;
		}
	}

	public final void showNotify() {
		// Keys are cleared so nothing held across the interruption counts as pressed. After a 100
		// ms wait a full redraw is requested and the saved sub-state and mute flag return;
		// gameState stays 99 until the resume key.
		keyMask = 0;

		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}

		frameRequested = true;
		redrawPanel = true;
		clearScreen = true;
		this.repaint();
		menuState = savedMenuState;
		musicMuted = savedMusicMuted;
	}

	public final void hideNotify() {
		wasHidden = true;
		// The sub-state is saved before play's 2 is rewritten to pause 9, so showNotify brings back
		// 2.
		savedMenuState = menuState;
		savedMusicMuted = musicMuted;
		if(menuState == 2) {
			menuState = 9;
		}

		// The players are closed and dropped rather than paused, so the end of the pause has to
		// prepare the track again. The frame is then painted at once.
		interrupted = true;
		stopMusic();
		if(musicPlayer != null) {
			musicPlayer.close();
		}

		musicPlayer = null;
		preparedPlayer = null;
		frameRequested = true;
		this.paint(graphics);
	}

	private static void loadMenuImages() {
		// Slots 0..22 hold the frame pieces, digits and marks used across the menus. The six named
		// files go into slots 246..251, which have no entry in resourceNames.
		for(int i = 0; i < 23; ++i) {
			loadAsset(i, 0);
		}

		try {
			images[246] = Image.createImage("/musicon.png");
			images[247] = Image.createImage("/musicoff.png");
			images[248] = Image.createImage("/about.png");
			images[249] = Image.createImage("/help.png");
			images[250] = Image.createImage("/exit.png");
			images[251] = Image.createImage("/moregame.png");
		} catch (IOException ex) {
		}
	}

	private void loadTitleAssets() {
		fallAcceleration = 0;
		scrollY = 0;

		// Every level and story image (24..245) is dropped and music released before the title
		// images are loaded.
		for(int i = 24; i < 246; ++i) {
			if(images[i] != null) {
				images[i] = null;
			}
		}

		releaseMusic();
		System.gc();
		int savedState = gameState;
		// gameState is raised to 25 during loading. It is restored only when loadStatus is not -1.
		gameState = 25;
		// The bar counts 39 title images, two more images and three track preparations, 44 steps
		// in all, and then jumps to the full 45.
		loadTotal = 45;
		loadProgress = 0;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		this.repaint();

		for(int i = 25; i < 66; ++i) {
			if(i != 26 && i != 36) {
				loadAsset(i, 0);
			}

			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		}

		loadAsset(136, 0);
		++loadProgress;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		this.repaint();
		loadAsset(244, 0);
		++loadProgress;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		this.repaint();

		for(int i = 0; i < 3; ++i) {
			loadAsset(i, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		}

		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}

		if(loadStatus != -1) {
			loadProgress = loadTotal;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.paint(graphics);

			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
			}

			this.repaint();
			gameState = savedState;
		}

		// Ends by requesting channel 0's title tune (id 0).
		animFrame4[0] = 0;
		animFrame4[1] = 2;
		soundIds[0] = 0;
		soundRequested[0] = true;
	}

	private void loadStory(int storyIndex) {
		for(int i = 24; i < 246; ++i) {
			if(images[i] != null) {
				images[i] = null;
			}
		}

		releaseMusic();
		storyPage = 0;
		System.gc();
		int savedState = gameState;
		gameState = 25;
		loadTotal = 45;
		loadProgress = 0;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		this.repaint();
		// Story text files sit at resourceNames[storyIndex + 6], and their portrait maps at storyIndex + 14.
		int textIndex = storyIndex + 6;
		storyPageCount = 0;

		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream in = this.getClass().getResourceAsStream(resourceNames[textIndex]);
			int read;
			while((read = in.read()) != -1) {
				buffer.write(read);
			}

			String text = new String(buffer.toByteArray(), "UTF-8");
			// Count '|'-terminated entries
			int searchFrom = 0;
			// Counting stops at 100 pages.
			for(int n = 0; n < 100; ++n) {
				int separator = text.indexOf('|', searchFrom);
				searchFrom = separator + 1;
				if(separator < 0) {
					break;
				}

				++storyPageCount;
			}

			int start = 0;
			storyPages = null;
			System.gc();
			storyPages = new String[storyPageCount];

			// Each page is the text between separators; anything after the last '|' is dropped.
			for(int line = 0; line < storyPageCount; ++line) {
				int separator = text.indexOf('|', start);
				storyPages[line] = text.substring(start, separator);
				start = separator + 1;
			}

			in.close();
		} catch (Exception ex) {
			System.out.println(ex);
		}

		++loadProgress;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		this.repaint();
		// Must run after the text is parsed, because storyPageCount sets the number of map rows.
		this.loadStoryPortraits(storyIndex);
		++loadProgress;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		this.repaint();

		for(int i = 66; i < 72; ++i) {
			loadAsset(i, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		}

		// Load only the tile images referenced by the map
		for(int tile = 0; tile < 14; ++tile) {
			for(int row = 0; row < storyPageCount; ++row) {
				// Code c loads image c + 71 (tile + 72), and code 14 loads 233, the same mapping
				// drawStoryPage uses. The break loads each image once even when several pages use
				// it.
				if(storyPortraits[row][0] == tile + 1 || storyPortraits[row][1] == tile + 1) {
					if(tile + 1 == 14) {
						loadAsset(233, 0);
					} else {
						loadAsset(tile + 72, 0);
					}

					++loadProgress;
					loadStatus = 1;
					clearScreen = true;
					frameRequested = true;
					this.repaint();
					break;
				}
			}
		}

		if(storyIndex == 0) {
			loadAsset(85, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			loadAsset(86, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		} else if(storyIndex == 7) {
			loadAsset(86, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		} else {
			// Levels other than 0 and 7 use the image at storyIndex + 85.
			loadAsset(storyIndex + 85, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		}

		switch(storyIndex) {
		case 1:
			loadAsset(93, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			break;
		case 5:
		case 6:
			loadAsset(storyIndex + 90, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			break;
		case 7:
			loadAsset(97, 0);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			break;
		default:
			break;
		}

		// Stories other than 7 prepare track 3; story 7 asks for id 34.
		if(storyIndex != 7) {
			loadAsset(3, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		} else {
			loadAsset(34, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
		}

		loadAsset(4, 1);
		++loadProgress;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		this.repaint();
		switch(storyIndex) {
		case 0:
			loadAsset(5, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			loadAsset(6, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			break;
		case 1:
			loadAsset(9, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			break;
		case 5:
			loadAsset(9, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			break;
		case 6:
			loadAsset(10, 1);
			++loadProgress;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.repaint();
			break;
		default:
			break;
		}

		if(loadStatus != -1) {
			loadProgress = loadTotal;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			this.paint(graphics);

			try {
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
			}

			this.repaint();
			gameState = savedState;
		}
	}

	/**
	 * Fills storyPortraits with storyPageCount rows of two cells each, from the map resource.
	 */
	private void loadStoryPortraits(int mapIndex) {
		mapIndex += 14;
		storyPortraits = null;
		System.gc();
		storyPortraits = new int[storyPageCount][2];

		try {
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(resourceNames[mapIndex]));

			// Each byte packs two cells: high nibble and low nibble
			for(int row = 0; row < storyPageCount; ++row) {
				// At the end of the stream read returns -1, which unpacks to 15 in both cells.
				int read = in.read();
				storyPortraits[row][0] = read >> 4 & 0xf;
				storyPortraits[row][1] = read & 0xf;
			}

			in.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Resets per-level state, loads the art and data for levelNumber, and advances the loading bar
	 * once per step. The asset id arithmetic assumes levelNumber is 0 to 5: ids 123, 129 and 151
	 * start groups spaced six apart, one slot per level, and 157 a group of two slots per level.
	 * variant picks the asset loaded as variant + 11 and the extra assets in the switch below.
	 */
	private void startLevel(int stage) {
		// Every image above the menu range is dropped, and each effect, pending landing and hurt
		// or bonus state is reset before loading.
		for (int index = 24; index < 246; index = index + 1) {
			if (images[index] != null) {
				images[index] = null;
			}
		}
		for (int index = 0; index < 40; index = index + 1) {
			ringPickupActive[index] = false;
			if (index < 10) {
				gateVanishActive[index] = false;
				platformBreakActive[index] = false;
				enemyBurstActive[index] = false;
				landingPending[index] = false;
			}
		}
		jumpKeyHeld = false;
		highJump = false;
		gateBonusShown = false;
		knockedBack = false;
		bossHit = false;
		hurt = false;
		justLanded = false;
		bossExitY = 0;
		gateBonus = 0;
		lastStamp = 0;
		gateBonusShownAt = 0;
		for (int index = 0; index < 4; index = index + 1) {
			lostRingX[index] = 0;
			lostRingY[index] = 0;
		}
		lostRingTimer = 0;
		bossHitTicks = 0;
		bossShakeFrame = 0;
		launchSpeed = 0;
		peakHeight = 0;
		hurtTimer = 0;
		currentPlatform = 0;
		releaseMusic();
		System.gc();
		// Loading runs with gameState forced to 25. The caller's value is restored near the end,
		// but only if loadStatus is still not -1 at that point.
		int savedState = gameState;
		gameState = 25;
		// Loading bar: loadTotal is the full length and loadProgress the steps done so far. Every
		// loadAsset below is followed by one step and a repaint so the bar advances as each asset
		// arrives.
		loadTotal = 99;
		loadProgress = 0;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		// Image 43 + levelNumber is also drawn by the level-select and result screens.
		loadAsset(43 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		// Shared play images 98..122, skipping 111..113.
		for (int index = 98; index < 123; index = index + 1) {
			if (index != 111 && index != 112 && index != 113) {
				loadAsset(index, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				clearScreen = true;
				frameRequested = true;
				repaint();
			}
		}
		loadAsset(123 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(129 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(135, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(137, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(138, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(139 + (levelNumber << 1), 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(140 + (levelNumber << 1), 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(151 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		// Stage 1 skips the background tile because paintPlayScreen fills level 1 with a flat
		// colour instead of tiles.
		if (stage != 1) {
			loadAsset(157 + (levelNumber << 1), 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			repaint();
		}

		// Besides loading level-specific art, each case sets platformFrameCounts. Levels 1 and 3 also
		// load shared asset 243. A levelNumber outside 0 to 5 loads nothing here and leaves
		// platformFrameCounts unchanged.
		switch (levelNumber) {
			case 0:
				for (int index = 0; index < 4; index = index + 1) {
					loadAsset(index + 169, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					clearScreen = true;
					frameRequested = true;
					repaint();
				}
				platformFrameCounts[0] = 1;
				platformFrameCounts[1] = 3;
				platformFrameCounts[2] = 1;
				break;
			case 1:
				for (int index = 0; index < 4; index = index + 1) {
					loadAsset(index + 177, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					clearScreen = true;
					frameRequested = true;
					repaint();
				}
				platformFrameCounts[0] = 1;
				platformFrameCounts[1] = 3;
				platformFrameCounts[2] = 3;
				loadAsset(243, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				clearScreen = true;
				frameRequested = true;
				repaint();
				break;
			case 2:
				loadAsset(187, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				clearScreen = true;
				frameRequested = true;
				repaint();
				platformFrameCounts[0] = 1;
				platformFrameCounts[1] = 1;
				platformFrameCounts[2] = 3;
				break;
			case 3:
				for (int index = 0; index < 5; index = index + 1) {
					loadAsset(index + 195, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					clearScreen = true;
					frameRequested = true;
					repaint();
				}
				platformFrameCounts[0] = 1;
				platformFrameCounts[1] = 3;
				platformFrameCounts[2] = 1;
				loadAsset(243, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				clearScreen = true;
				frameRequested = true;
				repaint();
				break;
			case 4:
				for (int index = 0; index < 5; index = index + 1) {
					loadAsset(index + 203, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					clearScreen = true;
					frameRequested = true;
					repaint();
				}
				platformFrameCounts[0] = 1;
				platformFrameCounts[1] = 3;
				platformFrameCounts[2] = 1;
				break;
			case 5:
				for (int index = 0; index < 5; index = index + 1) {
					loadAsset(index + 211, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					clearScreen = true;
					frameRequested = true;
					repaint();
				}
				platformFrameCounts[0] = 1;
				platformFrameCounts[1] = 1;
				platformFrameCounts[2] = 3;
				break;
		}
		// Images 174..176 for type 3 platforms, shared by every level.
		for (int index = 0; index < 3; index = index + 1) {
			loadAsset(index + 174, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			repaint();
		}
		for (int index = 219; index < 229; index = index + 1) {
			loadAsset(index, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			repaint();
		}
		for (int index = 229; index < 233; index = index + 1) {
			loadAsset(index, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			repaint();
		}
		for (int index = 236; index < 242; index = index + 1) {
			loadAsset(index, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			repaint();
		}

		loadAsset(236, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(237, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(242, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		// Track 11 + stage is the level tune; loadAsset accepts it for stages 0..5.
		loadAsset(stage + 11, 1);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();

		// Variant 5 has no break, so it loads 17 and then also 27. Variants 0, 3 and 4 share 26.
		// Any stage other than 0 to 5 loads nothing here, but the bar below still advances one
		// step.
		switch (stage) {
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

		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		// Ids 26 and 27 are skipped because the switch above has already chosen one of them per
		// stage.
		for (int index = 18; index < 33; index = index + 1) {
			if (index != 26 && index != 27) {
				loadAsset(index, 1);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				clearScreen = true;
				frameRequested = true;
				repaint();
			}
		}
		loadAsset(234, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(235, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		loadAsset(35, 1);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		soundIds[1] = 22;
		animFrame4[1] = 22;
		// Collision sizes in pixels. They are set before the tables are read and copied, and the
		// refill, collision and drawing code all read them.
		platformHeight = 12;
		platformWidth = 42;
		gateHeight = 12;
		gateWidth = 66;
		playerWidth = 18;
		playerHeight = 36;
		ringWidth = 24;
		ringHeight = 24;
		enemyWidth = 36;
		enemyHeight = 36;
		bossWidth = 72;
		bossHeight = 36;
		altSpriteW = 24;
		altSpriteH = 46;
		loadLevelData(levelNumber);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();
		gateScore = 0;
		bossActive = false;
		speedX = 0;
		bossBeaten = false;
		explosionFrame = 0;
		lostRingActive[0] = false;
		lostRingActive[1] = false;
		lostRingActive[2] = false;
		lostRingActive[3] = false;
		try {
			// 180 signed bytes followed by 45 big-endian 16-bit values
			DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourceNames[22]));
			for (int index = 0; index < 180; index = index + 1) {
				sinTable[index] = (byte) dataInputStream.read(); // -128 to 127
			}
			for (int index = 0; index < 45; index = index + 1) {
				atanThresholds[index] = dataInputStream.read();
				atanThresholds[index] = atanThresholds[index] << 8 | dataInputStream.read();
			}
			dataInputStream.close();
		} catch (Exception ex) {
		}
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();

		arenaScrolling = false;
		arenaScrollStep = 0;
		markerRiseSteps = 0;
		// The player starts at x 58 and y 284 on the 320-pixel screen with no speed; the automatic
		// jump of the first play step starts play.
		playerY = 284;
		playerX = 58;
		speedY = 0;
		rolling = false;
		rollTime = 0;
		cameraY = 0;
		playStarted = false;
		playerState = 0;
		poseFrame = 0;
		bossMarkerReached = false;
		heldRings = 0;
		fellOut = false;
		scrollY = 0;
		fallAcceleration = 6;
		elapsedTime = 0;
		loopPasses = 0;
		countdownNow = 0;
		countdownEnd = 0;
		nextPlatform = 0;
		nextGate = 0;
		nextRing = 0;
		nextEnemy = 0;
		platformOffsets = null;
		System.gc();
		platformOffsets = new int[10];
		enemyOffsets = null;
		System.gc();
		enemyOffsets = new int[10];
		facingLeft = true;

		for (int index = 0; index < 4; index = index + 1) {
			clouds[index][0] = 0;
			clouds[index][1] = 0;
			clouds[index][2] = 0;
			cloudSpeeds[index] = 0;
		}

		// Only levels 1 and 3 get clouds. On every other level they stay zeroed.
		if (levelNumber == 1 || levelNumber == 3) {
			for (int index = 0; index < 4; index = index + 1) {
				clouds[index][0] = (random.nextInt() + (int) System.currentTimeMillis()) % 220;
				clouds[index][0] = Math.abs(clouds[index][0]) - 120;
				// With scrollY 0 and screenHeight 320, cloud 0 starts at y 310 to 399 and each
				// later one is 120 lower: 430 to 519, and so on.
				clouds[index][1] = scrollY + screenHeight - 10 + index * 120;
				clouds[index][1] += Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 90);
				clouds[index][2] = (random.nextInt() + (int) System.currentTimeMillis()) % 3;
				clouds[index][2] = Math.abs(clouds[index][2]);
				cloudSpeeds[index] = Math.abs((random.nextInt() + (int) System.currentTimeMillis()) % 3) + 1;
				if (clouds[index][1] > gateTable[gateCount - 1][2]) {
					clouds[index][1] = 0;
				}
			}
		}

		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();

		// Rebuilds the sliding windows from the start of each table, because the counters were set
		// back to 0 above. Platform copies sit outside any try, so the level needs at least 10
		// platform records. Gate and enemy copies stop quietly once their tables run out: the index then
		// stays at the record count, and later slots keep whatever values they held.
		for (int index = 0; index < 10; index = index + 1) {
			platforms[index][0] = platformTable[nextPlatform][0];
			platforms[index][1] = platformTable[nextPlatform][1];
			platforms[index][2] = platformTable[nextPlatform][2];
			platforms[index][3] = platformTable[nextPlatform][3];
			platforms[index][4] = platformTable[nextPlatform][4];
			platforms[index][5] = platformTable[nextPlatform][5];
			platformOffsets[index] = 0;
			platformAnims[index] = 0;
			nextPlatform = nextPlatform + 1;
			try {
				gates[index][0] = gateTable[nextGate][0];
				gates[index][1] = gateTable[nextGate][1];
				gates[index][2] = gateTable[nextGate][2];
				nextGate = nextGate + 1;
			} catch (Exception ex) {
			}
			try {
				enemyFrames[index] = 0;
				enemies[index][0] = enemyTable[nextEnemy][0];
				enemies[index][1] = enemyTable[nextEnemy][1];
				enemies[index][2] = enemyTable[nextEnemy][2];
				enemies[index][3] = enemyTable[nextEnemy][3];
				enemies[index][4] = enemyTable[nextEnemy][4];
				enemies[index][5] = enemyTable[nextEnemy][5];
				nextEnemy = nextEnemy + 1;
			} catch (Exception ex) {
			}
		}
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		repaint();

		// Needs at least 40 ring records. nextRing ends at 40 and marks the next record
		// to bring in.
		for (int index = 0; index < 40; index = index + 1) {
			rings[index][0] = ringTable[nextRing][0];
			rings[index][1] = ringTable[nextRing][1];

			nextRing = nextRing + 1;
		}

		loadProgress = loadProgress + 1;
		loadStatus = 1;
		clearScreen = true;
		frameRequested = true;
		paint(graphics);
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) { }
		repaint();

		// The countdown is disarmed so the waiting state arms a fresh 1500 ms.
		countdownNow = 0;
		countdownEnd = 0;
		setText(0, "");
		setText(1, "");
		if (loadStatus != -1) {
			loadProgress = loadTotal;
			loadStatus = 1;
			clearScreen = true;
			frameRequested = true;
			paint(graphics);
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) { }
			repaint();

			gameState = savedState;
		}
		// scrollY is zeroed again, and channel 0 gets the level tune 11 + levelNumber.
		scrollY = 0;
		soundIds[0] = 11 + levelNumber;
	}

	/**
	 * Reads level file resourceNames[levelIndex] and then fills the active windows. Header: a byte
	 * record count for platformTable, a byte for gateTable, a signed short for ringTable, and a byte
	 * for enemyTable (5 bytes). Each table is then stored field by field, all records for field 0
	 * first, then field 1, and so on. Field 2 of platformTable, gateTable and enemyTable is a signed short;
	 * the other fields are unsigned bytes. For example, 20 platforms, 3 gates, 50 rings
	 * and 4 enemies make 5 + 20*7 + 3*7 + 50*3 + 4*7 = 344 bytes.
	 */
	private void loadLevelData(int levelIndex) {
		try {
			platformTable = null;
			System.gc();
			ringTable = null;
			System.gc();
			gateTable = null;
			System.gc();
			enemyTable = null;
			System.gc();
			DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(resourceNames[levelIndex]));
			platformCount = dataInputStream.read();
			gateCount = dataInputStream.read();
			// The ring count is a signed 16-bit value, so more than 255 rings fit; the other
			// counts are single unsigned bytes.
			ringCount = dataInputStream.readShort();
			enemyCount = dataInputStream.read();
			platformTable = new int[platformCount][6];
			gateTable = new int[gateCount][6];
			ringTable = new int[ringCount][2];
			enemyTable = new int[enemyCount][6];
			for (int index = 0; index < platformCount; index = index + 1) {
				platformTable[index][0] = dataInputStream.read();
			}
			for (int index = 0; index < platformCount; index = index + 1) {
				platformTable[index][1] = dataInputStream.read();
			}
			for (int index = 0; index < platformCount; index = index + 1) {
				platformTable[index][2] = dataInputStream.readShort();
			}
			for (int index = 0; index < platformCount; index = index + 1) {
				platformTable[index][3] = dataInputStream.read();
			}
			for (int index = 0; index < platformCount; index = index + 1) {
				platformTable[index][4] = dataInputStream.read();
			}
			for (int index = 0; index < platformCount; index = index + 1) {
				platformTable[index][5] = dataInputStream.read();
			}
			for (int index = 0; index < gateCount; index = index + 1) {
				gateTable[index][0] = dataInputStream.read();
			}
			for (int index = 0; index < gateCount; index = index + 1) {
				gateTable[index][1] = dataInputStream.read();
			}
			courseLength = 0;
			// courseLength ends as the largest enemy field 2. Because it starts at 0, it is never
			// below 0 even when every value is negative.
			for (int index = 0; index < gateCount; index = index + 1) {
				gateTable[index][2] = dataInputStream.readShort();
				if (courseLength < gateTable[index][2]) {
					courseLength = gateTable[index][2];
				}
			}
			for (int index = 0; index < gateCount; index = index + 1) {
				gateTable[index][3] = dataInputStream.read();
			}
			for (int index = 0; index < gateCount; index = index + 1) {
				gateTable[index][4] = dataInputStream.read();
			}
			for (int index = 0; index < gateCount; index = index + 1) {
				gateTable[index][5] = dataInputStream.read();
			}
			for (int index = 0; index < ringCount; index = index + 1) {
				ringTable[index][0] = dataInputStream.read();
			}
			for (int index = 0; index < ringCount; index = index + 1) {
				ringTable[index][1] = dataInputStream.readShort();
			}
			for (int index = 0; index < enemyCount; index = index + 1) {
				enemyTable[index][0] = dataInputStream.read();
			}
			for (int index = 0; index < enemyCount; index = index + 1) {
				enemyTable[index][1] = dataInputStream.read();
			}
			for (int index = 0; index < enemyCount; index = index + 1) {
				enemyTable[index][2] = dataInputStream.readShort();
			}
			for (int index = 0; index < enemyCount; index = index + 1) {
				enemyTable[index][3] = dataInputStream.read();
			}
			for (int index = 0; index < enemyCount; index = index + 1) {
				enemyTable[index][4] = dataInputStream.read();
			}
			for (int index = 0; index < enemyCount; index = index + 1) {
				enemyTable[index][5] = dataInputStream.read();
			}
			// A read failure is swallowed, and the tables keep whatever was read before it.
			dataInputStream.close();
		} catch (Exception ex) {
		}
		// The active windows have fixed sizes: 10 platforms, 10 gates, 10 enemies and 40 rings,
		// whatever the table lengths.
		platforms = null;
		System.gc();
		platforms = new int[10][6];
		gates = null;
		System.gc();
		gates = new int[10][6];
		rings = null;
		System.gc();
		rings = new int[40][2];
		enemies = null;
		System.gc();
		enemies = new int[10][6];
		nextPlatform = 0;
		nextGate = 0;
		nextRing = 0;
		nextEnemy = 0;

		// Platform copies are unguarded, so fewer than 10 platform records throws out of this method.
		// Gate and enemy copies are guarded and simply stop advancing their index when the table
		// runs out.
		for (int index = 0; index < 10; index = index + 1) {
			platforms[index][0] = platformTable[nextPlatform][0];
			platforms[index][1] = platformTable[nextPlatform][1];
			platforms[index][2] = platformTable[nextPlatform][2];
			platforms[index][3] = platformTable[nextPlatform][3];
			platforms[index][4] = platformTable[nextPlatform][4];
			platforms[index][5] = platformTable[nextPlatform][5];
			nextPlatform = nextPlatform + 1;
			try {
				gates[index][0] = gateTable[nextGate][0];
				gates[index][1] = gateTable[nextGate][1];
				gates[index][2] = gateTable[nextGate][2];
				nextGate = nextGate + 1;
			} catch (Exception ex) {
			}
			try {
				enemies[index][0] = enemyTable[nextEnemy][0];
				enemies[index][1] = enemyTable[nextEnemy][1];
				enemies[index][2] = enemyTable[nextEnemy][2];
				enemies[index][3] = enemyTable[nextEnemy][3];
				enemies[index][4] = enemyTable[nextEnemy][4];
				enemies[index][5] = enemyTable[nextEnemy][5];
				nextEnemy = nextEnemy + 1;
			} catch (Exception ex) {
			}
		}
		// Requires at least 40 ring records. This loop is not guarded.
		for (int index = 0; index < 40; index = index + 1) {
			rings[index][0] = ringTable[nextRing][0];
			rings[index][1] = ringTable[nextRing][1];

			nextRing = nextRing + 1;
		}
	}

	public final void paint(Graphics g) {

				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		// Nothing is drawn unless a frame has been requested; the font is set first in any case.
		if (!frameRequested)
			return;

				if(clearScreen) {
						clearScreen=false;
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
				}
		switch (gameState) {
			case 3:
				g.setColor(0x0000FF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Records screen. The box is built from corner pieces 0..3 and 4-pixel edge tiles
				// 4..7, the same kit the other boxes use.
				g.drawImage(images[42], 5, 11, 20);
				g.setColor(0x00C8F0);
				g.fillRect(22, 75, 194, 26);

				g.drawImage(images[0], 6, 47, 20);
				g.drawImage(images[1], 216, 47, 20);
				g.drawImage(images[2], 6, 101, 20);
				g.drawImage(images[3], 216, 101, 20);

				for (int i = 0; i < 49; ++i) {
					g.drawImage(images[4], 22 + (i * 4), 47, 20);
					g.drawImage(images[5], 22 + (i * 4), 101, 20);

					if (i < 7) {
						g.drawImage(images[6], 6, 75 + (i * 4), 20);
						g.drawImage(images[7], 216, 75 + (i * 4), 20);
					}
				}

				// blink the selection markers
				if (++menuAnimFrame > 5) {
					// After the increment, menuAnimFrame values 1..5 show the markers and 6..10 hide
					// them, with a reset at 10. That gives a 10-frame blink, visible for half of
					// it.
					if (menuAnimFrame >= 10) {
						menuAnimFrame = 0;
					}
				} else {
					g.drawImage(images[31], 27, 53, 20);
					g.drawImage(images[32], 204, 53, 20);
				}
				// Cursor 0 shows the sum of all six best times and scores, and does so once level
				// 5 has a score. Cursors 1..6 show that level's record, dashes, or a locked
				// placeholder.
				switch (cursor) {
					case 0:
						g.drawImage(images[10], 46, 53, 20);
						g.drawImage(images[136], 101, 54, 20);

						if (bestScores[5] != 0) {
							int totalMs = 0;
							int totalScore = 0;
							for (int k = 0; k < 6; ++k) {
								totalMs += bestTimes[k];
								totalScore += bestScores[k];
							}
							// The total is capped at 3599990 ms, shown as 59:59.99.
							if (totalMs > 3599990) {
								totalMs = 3599990;
							}
							// The time is split into digits: 83456 ms gives minutes 0 and 1,
							// seconds 2 and 3, then hundreds of ms 4 and tens 5.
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

							// Leading zeros are left out by drawing a place only when the value
							// reaches it, so 4500 draws 4, 5, 0 and 0 at x 167 to 197.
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
							// Image 21 stands in for each digit place when there is no record.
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
						// A level counts as unlocked when maxScore is at least its index.
						if (maxScore >= (cursor - 1)) {
							g.drawImage(images[(43 + (cursor - 1))], 47, 54, 20);
							if (bestScores[cursor - 1] != 0) {

								int levelMinTens = (bestTimes[cursor - 1] / 1000 / 60 / 10) % 10;
								g.drawImage(images[levelMinTens + 11], 32, 81, 20);
								int levelMinOnes = (bestTimes[cursor - 1] / 1000 / 60) % 10;
								g.drawImage(images[levelMinOnes + 11], 42, 81, 20);

								g.drawImage(images[22], 49, 80, 20);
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
					g.setColor(0x0A0369);
				}
				break;
			case 1:
				// Sub-screens of gameState 1, chosen by menuState.
				switch (menuState) {
					case 0:
						g.drawImage(images[25], 0, 0, 20);
						// Same 10-frame blink as on the record screen. It shares the menuAnimFrame
						// counter, so switching screens can start mid-cycle.
						if (++menuAnimFrame > 5) {
							if (menuAnimFrame >= 10) {
								menuAnimFrame = 0;
							}
						} else {
							g.drawImage(images[27], screenWidth / 2 - images[27].getWidth() / 2, 254, 20);
						}
						break;
					case 1:
						// This panel is drawn only when redrawPanel is set and is cleared right
						// after. Later paints leave it as it is until the flag is set again.
						if (redrawPanel) {
							redrawPanel = false;

							// The main-menu box is drawn only on redraw requests. The entry image
							// and the two markers around it depend on cursor, and entry 1 shows
							// the music on or off image.
							g.drawImage(images[25], screenWidth / 2 - 120, screenHeight / 2 - 160, 20);
							g.setColor(0x00C8F0);
							g.fillRect(71, 154, 107, 45);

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

							int leftMarkerX = 0, rightMarkerX = 0, markerY 
								= 0;
							switch (cursor) {
								case 1:
									g.setColor(0x00C8F0);
									if (musicMuted == false) {
										g.drawImage(images[246], screenWidth / 2 + 3, 166, 17);
									} else {
										g.drawImage(images[247], screenWidth / 2 + 3, 166, 17);
									}
									leftMarkerX = 81;
									rightMarkerX = 158;
									markerY = 166;
									break;
								case 3:
									g.drawImage(images[248], screenWidth / 2 + 1, (166), 17);
									leftMarkerX = 90;
									rightMarkerX = 145;
									markerY = (166);
									break;
								case 2:
									g.drawImage(images[249], screenWidth / 2 + 1, (166), 17);
									leftMarkerX = 90;
									rightMarkerX = 145;
									markerY = (166);
									break;
								case 5:
							  	  g.drawImage(images[250], screenWidth / 2 + 1, (166), 17);
								  leftMarkerX = 90;
								  rightMarkerX = 145;
								  markerY = (166);
									break;
								case -2010:
									g.drawImage(images[251], (screenWidth / 2) + 1, 166, 17);
									leftMarkerX = 81;
									rightMarkerX = 158;
									markerY = 166;
									break;
								case 0:
									g.drawImage(images[29], screenWidth / 2 + 2, 166, 17);
									leftMarkerX = 78;
									rightMarkerX = 159;
									markerY = 166;
									break;
								case 4:
									g.drawImage(images[30], screenWidth / 2 + 4, 166, 17);
									leftMarkerX = 87;
									rightMarkerX = 154;
									markerY = 166;
									break;
								default:
									break;
							}
							g.drawImage(images[31], leftMarkerX, markerY, 20);
							g.drawImage(images[32], rightMarkerX, markerY, 20);
						}
						break;
					case 2:
						int i, j;
						if (redrawPanel) {
							redrawPanel = false;

							// Level select has one 30-pixel row per level in two alternating
							// styles. Unlocked rows show their images; locked rows show
							// placeholder tiles.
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

								if (maxScore >= i) {
									g.drawImage(images[i + 49], 52, (48 + i * 30) + 30 + 1, 20);
									g.drawImage(images[i + 57], 214, (44 + i * 30) + 30, 20);
								} else {
									g.drawImage(images[63], 214, (44 + i * 30) + 30, 20);
								}
							}
						}
						// The cursor art cycles through images 33..35, one per frame, on top of
						// the cached rows.
						if (menuAnimFrame > 2) {
							menuAnimFrame = 0;
						}
						g.drawImage(images[(33 + menuAnimFrame)], screenWidth / 2, (41 + cursor * 30) + 30, 17);
						menuAnimFrame++;

						break;
					default:
						break;
				}
				break;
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

				// The prompt draws its title and the yes or no answer with drawOutlinedText, and
				// the markers flank the answer.
				drawOutlinedText(g,"连接网络", screenWidth / 2, 130, 17, 0, 0xFFFFFF);
				if (connectSelected) {
						drawOutlinedText(g,"是", screenWidth / 2, 166, 17, 0, 0xFFFFFF);
				}
				else {
				drawOutlinedText(g,"否", screenWidth / 2, 166, 17, 0, 0xFFFFFF);
				}
				
		 		g.drawImage(images[31], screenWidth / 2 - 20, 166, 24);
				g.drawImage(images[32], screenWidth / 2 + 20, 166, 20);
				break;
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
				loadingScreen.paintExitLogo(g);
				break;
				
			case -1:
				loadingScreen.paint(g);
				break;
				
			// 25 uses loadTotal for the third argument, while 20 passes a fixed 26.
			case 25:
				drawLoadProgress(loadStatus, loadProgress, loadTotal, true, g);
				break;
			case 20:
				drawLoadProgress(loadStatus, loadProgress, 26, false, g);
				break;
			case 2:
				paintPlayScreen(g);
				break;
			case 5:
			{

				g.setColor(0x0000FF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0x00C8F0);
				g.fillRect(2, 2, screenWidth - 2, 320 - 34);

				g.drawImage(images[0], 0, (0), 20);
				g.drawImage(images[1], (screenWidth), (0), 24);
				g.drawImage(images[2], 0, 290, 18 + 18);
				g.drawImage(images[3], (screenWidth), (288 + 2), 22 + 18);

				for (int i = 0; i < 54; ++i) {
					g.drawImage(images[4], (10 + (i * 4)), (0), 20);
					g.drawImage(images[5], (10 + (i * 4)), (288 + 2), 18 + 18);
				}
				for (int i = 0; i < 63; ++i) {
					g.drawImage(images[6], (0), (24 + (i * 4)), 20);
					g.drawImage(images[7], (screenWidth), (24 + (i * 4)), 24);
				}

				g.drawImage(images[249], (screenWidth / 2), (5), 17);

				g.setColor(0x000000);
																// Eleven rows from cursor, spaced by fontHeight;
																// rows past the end of the text are skipped.
																for (int i=0; i<11; i++ ) {
					if(0 <=i+cursor && i+cursor < helpLines.length)
											g.drawString(helpLines[i+cursor], (screenWidth / 2), 26+fontHeight*i+5, 17);
																}
																g.setColor(0xFFFFFF);
				// scroll indicators
				if(cursor>0) {
					// Small triangles at top and bottom show that more text lies above or below.
					for(int i=0;i<3;i++)
						g.drawLine((120-1)-i, 24+i, 120+i, 24+i);
				}
				if(cursor<67) {
					for(int i=0;i<3;i++)
						g.drawLine((120-1)-i, 277-i, 120+i, 277-i);
				}
				break;
			}
			// Same frame and scrolling as the help screen, with the text taken from creditLines.
			case 6:
			{

				g.setColor(0x0000FF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0x00C8F0);
				g.fillRect(2, 2, screenWidth - 2, 320 - 34);

				g.drawImage(images[0], 0, (0), 20);
				g.drawImage(images[1], (screenWidth), (0), 24);
				g.drawImage(images[2], 0, 290, 18 + 18);
				g.drawImage(images[3], (screenWidth), (288 + 2), 22 + 18);

				for (int i = 0; i < 54; ++i) {
					g.drawImage(images[4], (10 + (i * 4)), (0), 20);
					g.drawImage(images[5], (10 + (i * 4)), (288 + 2), 18 + 18);
				}
				for (int i = 0; i < 63; ++i) {
					g.drawImage(images[6], (0), (24 + (i * 4)), 20);
					g.drawImage(images[7], (screenWidth), (24 + (i * 4)), 24);
				}

				g.drawImage(images[248], (screenWidth / 2), (5), 17);

				g.setColor(0x000000);
																for (int i=0; i<11; i++ ) {
					if(0 <=i+cursor && i+cursor < creditLines.length)
											g.drawString(creditLines[i+cursor], (screenWidth / 2), 26+fontHeight*i+5, 17);
																}
																g.setColor(0xFFFFFF);
				// scroll indicators
				if(cursor>0) {
					for(int i=0;i<3;i++)
						g.drawLine((120-1)-i, 24+i, 120+i, 24+i);
				}
				// The limit here is creditLines.length - 11, the last start that still fills all
				// eleven rows.
				if(cursor<creditLines.length-11) {
					for(int i=0;i<3;i++)
						g.drawLine((120-1)-i, 277-i, 120+i, 277-i);
				}
				break;
			}
			case 99:
			{	
				// In landscape, a fixed 320 x 240 layout centred at x 160 is drawn, independent of
				// screenWidth and screenHeight.
				if(landscape) {
					g.setColor(0);
					g.fillRect(0, 0, 320, 240);
					g.setColor(16777215);
					g.drawString("应用程序不支持该画面方向的显示，", 160, 105, 17);
					g.drawString("请旋转您的手机至正确方向。", 160, 135, 17);
					break;
				}
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(16777215);
					g.drawString("请按确认键返回游戏", screenWidth / 2, screenHeight / 2, 17);
					break;
				
			}
			default:
				break;
		}
				// With menuState 111, LoadingScreen paints the purchase screen after, and over, the
				// screen drawn above.
				if(menuState==111)
					LoadingScreen.paintPurchaseScreen(g);
				// status bar with a dark shadow under the text
				if(gameState!=20 && gameState!=25 && gameState!=99 && gameState>0) {
					// The soft-key bar appears on positive states other than loading and pause.
					// Each label gets a dark shadow a pixel down-left with white text on top, and
					// the right label is right-aligned by its width.
					g.setColor(0x000000);
					// == compares references, so the black strip is drawn only while rightSoftText
					// is the same object as the "" literal, as it is at field init, and menuState
					// is 0.
					if (rightSoftText=="" && menuState==0) {
						g.fillRect(0, screenHeight-28,screenWidth, screenHeight);
					}
					
					g.setColor(0x000055);
					g.drawString(leftSoftText, 2, screenHeight-25-1,20);
					g.drawString(leftSoftText, 2-1, (screenHeight-25-1)+1,20);
					g.drawString(rightSoftText, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(rightSoftText)-1)+1, screenHeight-25-1,20);
					g.drawString(rightSoftText, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(rightSoftText)-1), (screenHeight-25-1)+1,20);
					g.setColor(0xFFFFFF);
					g.drawString(leftSoftText, 1, screenHeight-25-1,20);
					g.drawString(rightSoftText, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(rightSoftText)-1), screenHeight-25-1,20);
				}

		// Clearing the flag completes the hand-off, so the next paint waits for the logic loop or
		// a loader to request a frame.
		frameRequested = false;

		g.setColor(0xFF0000);
				g.drawString("", 10, 10, 0);
	}

	/**
	 * Status 1 clears the screen and draws a text line plus a 159-pixel bar at x screenWidth/2-80
	 * (40 on a 240 screen). Status -1 only draws centred text. Other statuses draw nothing.
	 */
	private static void drawLoadProgress(int status,int progress, int total, boolean loading, Graphics graphics) {
		if(status==1){


			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth+12, screenHeight+12);

			graphics.setColor(255, 255, 255);
			String text;
			if(!loading){
				text = "下载中";
			}
			else{
				text = "载入中";
			}
			// The text is centred by subtracting half its width with anchor TOP|LEFT.
			graphics.drawString(text, screenWidth/2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text)/2, 132, 20);
			graphics.setColor(128, 0, 0);
			graphics.fillRect(screenWidth/2 - 80, screenHeight/2 - 5, 159, 9);
			graphics.setColor(255, 0, 0);
			if(progress<26){
				// The red part grows 6 pixels per step, so 10 steps fill 60 of the 159 pixels;
				// from 26 steps on it is full.
				graphics.fillRect(screenWidth/2 - 80, screenHeight/2 - 5, progress*6, 9);
			}
			else{
				graphics.fillRect(screenWidth/2 - 80, screenHeight/2 - 5, 159, 9);
			}
			graphics.setColor(255, 255, 255);
			graphics.drawRect(screenWidth/2 - 80, screenHeight/2 - 5, 159, 9);
		}
		if(status==-1){
			String text = "\uff2e\uff2f\u3000\uff24\uff21\uff34\uff21";
			graphics.drawString(text, screenWidth/2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text)/2, screenHeight/2 +  fontHeight/2, 20);

		}
		// The counters reset only in status 1 and only after the final frame has been drawn. Status -1
		// never resets them.
		if(progress==total&&status==1){
			loadProgress=0;
			loadStatus=0;
			heldKeys=0;

		}
	}

	// Draws an image horizontally mirrored.
	private static void drawMirrored(Graphics graphics, Image image, int imageX, int imageY) {
		// Anchor 20 is TOP|LEFT, so imageX is the left edge of the mirrored image.
		DirectUtils.getDirectGraphics(graphics).drawImage(image, imageX, imageY, 20, DirectGraphics.FLIP_HORIZONTAL);
	}

	private static void paintPlayScreen(Graphics g) {
		switch(menuState) {
			case 0:
				// The story shown before level 0.
				drawStoryPage(levelNumber,g);
				return;

			case 1:
			case 2:
			{
				g.setClip(0, 0, screenWidth, screenHeight);
				// Levels 2 and 4 flash their background colour; level 1 uses a flat colour and no
				// tiles.
				if(levelNumber==2) {
					// The colour changes every 300 ms and cycles A, B, C, B, since cases 1 and 3
					// share a colour. A negative elapsedTime falls to default and keeps the previous
					// colour.
					switch(elapsedTime/300%4) {
						case 0:
							g.setColor(0, 120, 150);
							break;
						case 1:
						case 3:
							g.setColor(0, 150, 99);
							break;
						case 2:
							g.setColor(9, 199, 0);
							break;
						default:
							break;
					}

					g.fillRect(0, 0, screenWidth, screenHeight);
				}

				if(levelNumber==4) {
					switch(elapsedTime/300%4) {
						case 0:
							g.setColor(121, 121, 121);
							break;
						case 1:
						case 3:
							g.setColor(255, 51, 0);
							break;
						case 2:
							g.setColor(255, 204, 0);
							break;
						default:
							break;
					}

					g.fillRect(0, 0, screenWidth, screenHeight);
				}

				if(levelNumber!=1) {
					// The 80-pixel tiles start one tile above the top so scrolling never leaves a
					// gap. tileY lies in -159..-1, and screenHeight/80+2 rows (6 on the 320 screen)
					// reach at least pixel 321. Background images sit two slots apart per levelNumber.
					int tileY = scrollY % 80 - cameraY % 80 - 80;

					for(int row=0; row<screenHeight/80+ 2; ++row) {
						g.drawImage(images[157 + (levelNumber << 1)], screenWidth/2 - 120, tileY+row*80, 20);
					}
				} else {
					g.setColor(0, 120, 253);
					g.fillRect(0, 0, screenWidth, screenHeight);
				}

				// The loop runs to 40 for the ring slots. Platforms, gates, gate effects, enemies and
				// bursts are handled only for the first 10 indices.
				for(int index=0; index<40; ++index) {
					if(index<10) {
						int bounce = 0;
						if(platforms[index][0]<5&&landingPending[index]) {
							bounce = landingDip;
						}

						// Image base per level: the first kind-0 platform image of that level's
						// group.
						int platformImage = 0;
						switch(levelNumber) {
							case 0:
								platformImage = 169;
								break;

							case 1:
								platformImage = 177;
								break;

							case 2:
								platformImage = 187;
								break;

							case 3:
								platformImage = 195;
								break;

							case 4:
								platformImage = 203;
								break;

							case 5:
								platformImage = 211;
								break;

							default:
								break;
						}

						// Skip the frames of the preceding platform kinds.
						if(platforms[index][0]!=0) {
							// Kind k starts after the frames of kinds 0..k-1, so on level 0 kind 2
							// starts at 169 + 1 + 3 = 173.
							for(int state = 0; state<platforms[index][0]; ++state) {
								platformImage += platformFrameCounts[state];
							}
						}

						// State 2 animates at half rate: platformAnims counts draw passes and the
						// frame is platformAnims/2. With three frames, counts 0 to 5 show 0,0,1,1,2,2,
						// and a count of 6 wraps to 0.
						if(platforms[index][0]==2) {
							++platformAnims[index];
							if(platformAnims[index] /2>=platformFrameCounts[2]) {
								platformAnims[index] = 0;
							}

							platformImage += platformAnims[index] /2;
						}

						if(platforms[index][0]==3) {
							// State 3 uses an absolute image index that does not depend on levelNumber,
							// so the per-course base computed above is discarded.
							platformImage = 174+platformAnims[index];
						}

						// World heights map to the screen as screenHeight - (height + platformHeight/2)
						// + scrollY + bounce - cameraY. With height 100 and the rest 0, this gives y 214
						// on the 320 screen. A height of 0 means the slot is not drawn.
						if(platforms[index][2]>0) {
							g.drawImage(images[platformImage], platforms[index][1]-21+ platformOffsets[index],screenHeight-(platforms[index][2] + platformHeight/2)+scrollY+bounce-cameraY,20);
						}

						// The increment comes after the draw, so each pass shows the frame from
						// before the step. It only runs once platformAnims is already above 1.
						if(platforms[index][0]==3&&platformAnims[index]>1) {
							++platformAnims[index];
						}

						// A broken platform crumbles through three frames from its level's image,
						// or on levels 2 and 5 falls away instead.
						if(platformBreakActive[index]) {
							int brokenImage=0,ss = 0;
							switch(levelNumber) {
								case 0:
									brokenImage = 170;
									ss=1;
									break;
								case 1:
									brokenImage = 178;
									ss=1;
									break;
								case 2:
									brokenImage = 188;
									ss=0;
									break;
								case 3:
									brokenImage = 196;
									ss=1;
									break;
								case 4:
									brokenImage = 204;
									ss=1;
									break;
								case 5:

									brokenImage = 212;
									ss=0;
									break;
								default:
									break;
							}
							if(ss==1){
								g.drawImage(images[brokenImage + platformBreaks[index][0]], platformBreaks[index][1]-21,screenHeight-(platformBreaks[index][2]+ platformHeight/2)+scrollY+bounce-cameraY,20);
								++platformBreaks[index][0];
								if(platformBreaks[index][0]>2){
									platformBreakActive[index]=false;
									platformBreaks[index][0]=0;
									platformBreaks[index][1]=0;
									platformBreaks[index][2]=0;

								}

							}else{
								// The broken platform falls off the screen.
								platformBreaks[index][0]+=platformBreaks[index][0]+fallAcceleration;
								// The fall offset doubles and adds gravity each frame: 0, 6, 18,
								// 42, 90, 186, 378. It is cleared once it passes 240, after six
								// frames.
								if(platformBreaks[index][0]>240){
									platformBreakActive[index]=false;
									platformBreaks[index][0]=0;
									platformBreaks[index][1]=0;
									platformBreaks[index][2]=0;
								}
								g.drawImage(images[brokenImage], platformBreaks[index][1]-21,screenHeight-(platformBreaks[index][2]+ platformHeight/2)+scrollY+bounce-cameraY+platformBreaks[index][0],20);
							}
						}

						// First gate pass: the back part of each gate, behind the player. The
						// front part is drawn later.
						if(gates[index][2]>0) {
							if(gates[index][0]==0){
								g.drawImage(images[220], gates[index][1]-images[220].getWidth()/2,screenHeight-gates[index][2]+scrollY-cameraY,20);
							}else if(gates[index][0]==1) {
								g.drawImage(images[225], gates[index][1]- images[225].getWidth()/2,screenHeight-gates[index][2]+scrollY-cameraY,20);
							}
						}

						// The vanish effect plays three frames from image 221 or 226, chosen by
						// gate kind, then clears its slot.
						if(gateVanishActive[index]) {
							int gateEffectImage=0;

							if(gateVanish[index][3]==0){
								gateEffectImage=221;
							}else if(gateVanish[index][3]==1){
								gateEffectImage=226;
							}
							g.drawImage(images[gateEffectImage + gateVanish[index][0]], gateVanish[index][1]-images[gateEffectImage + gateVanish[index][0]].getWidth()/2,screenHeight-(gateVanish[index][2]+ platformHeight/2)+scrollY+bounce-cameraY,20);
							++gateVanish[index][0];
							if(gateVanish[index][0]>2){
								gateVanishActive[index]=false;
								gateVanish[index][0]=0;
								gateVanish[index][1]=0;
								gateVanish[index][2]=0;
								gateVanish[index][3]=0;
							}
						}

						if(enemies[index][2]>0) {
							// Enemies have two frames. The counter runs 0..2*ticksPerFrame-1 and the
							// frame is counter/ticksPerFrame, so a delay of 3 gives 0,0,0,1,1,1.
							int ticksPerFrame = 1;
							if(levelNumber==1||levelNumber==2) {
								ticksPerFrame = 3;
							}

							// A value of 0 in slot 5 draws the enemy mirrored, centred on its x by
							// the image width. Other values draw it unmirrored with a fixed
							// 18-pixel offset.
							if(enemies[index][5]==0) {
								drawMirrored(g, images[139 + enemyFrames[index]/ticksPerFrame + (levelNumber << 1)], enemies[index][1]-images[139 + enemyFrames[index]/ticksPerFrame + (levelNumber << 1)].getWidth()/2+ enemyOffsets[index],screenHeight-enemies[index][2]+scrollY-enemyHeight/2-cameraY);
							}else{
								g.drawImage(images[139 + enemyFrames[index]/ticksPerFrame + (levelNumber << 1)],enemies[index][1]-18+ enemyOffsets[index],screenHeight-enemies[index][2]+scrollY-enemyHeight/2-cameraY,20);
							}

							++enemyFrames[index];
							if(enemyFrames[index]>(ticksPerFrame << 1)-1) {
								enemyFrames[index] = 0;
							}
						}

						// Enemy bursts show four frames from image 119, then clear their slot.
						if(enemyBurstActive[index]) {
							g.drawImage(images[119 + enemyBursts[index][0]], enemyBursts[index][1]-images[119 + enemyBursts[index][0]].getWidth()/2,screenHeight-enemyBursts[index][2]+scrollY-enemyHeight/2-cameraY,20);
							++enemyBursts[index][0];
							if(enemyBursts[index][0]>3){
								enemyBurstActive[index]=false;
								enemyBursts[index][0]=0;
								enemyBursts[index][1]=0;
								enemyBursts[index][2]=0;
							}
						}
					}

					// Rings store x in slot 0 and height in slot 1, unlike platforms, gates and
					// enemies, which use slot 1 for x and slot 2 for height.
					if(rings[index][1]>0) {
						g.drawImage(images[114+ringFrame], rings[index][0]-8,screenHeight-rings[index][1]+scrollY-ringHeight/2-cameraY,20);
					}

					// Ring pickup sparkles show four frames from image 229, then clear their slot.
					if(ringPickupActive[index]) {
						g.drawImage(images[229 + ringPickups[index][0]], ringPickups[index][1]-8,screenHeight-ringPickups[index][2]+scrollY-ringHeight/2-cameraY,20);
						++ringPickups[index][0];
						if(ringPickups[index][0]>3){
							ringPickupActive[index]=false;
							ringPickups[index][0]=0;
							ringPickups[index][1]=0;
							ringPickups[index][2]=0;
						}
					}
				}

				// A single ring frame is shared by all rings and cycles 0..3 once per draw
				// pass.
				if(++ringFrame>3) {
					ringFrame = 0;
				}

				g.setColor(255, 255, 255);
				// A beaten boss is drawn at its frozen screen position with a cycling explosion.
				// Otherwise it is drawn while the arena scrolls in and after, shaken by
				// bossShakeFrame.
				if(bossBeaten) {
					g.drawImage(images[151 + levelNumber], bossX-bossWidth/2, bossY-bossHeight/2-cameraY,20);
					g.drawImage(images[119 + explosionFrame%4], bossX-29+ explosionOffsetX-18,bossY-12+ explosionOffsetY-18-cameraY,20);
				}else if (arenaScrolling || !arenaScrolling && arenaScrollStep==24){
					int shakeY=0;
					int shakeX=0;
					switch(bossShakeFrame){
						case 1:
						case 3:
							shakeY=2;
							break;
						case 2:
						case 4:
							shakeY=-2;
							break;
						case 5:
						case 7:
							shakeX=2;
							break;
						case 6:
						case 8:
							shakeX=-2;
							break;
						default:
							break;
					}

					if(bossHitTicks%2L==0L){
						// bossOffsetX and bossOffsetY are in hundredths of a pixel, so 250
						// moves the sprite 2 pixels. Drawing only on even bossHitTicks makes the boss
						// flicker after a hit.
						g.drawImage(images[151 + levelNumber],bossX + bossOffsetX/100- bossWidth/2 + shakeX,screenHeight- ( bossY +bossOffsetY/100)+scrollY-bossHeight/2-cameraY + shakeY,20);
					}
				}

				// Scattered rings blink: they are drawn on even timer ticks, with a ring frame
				// that changes every two ticks.
				for(int sparkle=0; sparkle<4; ++sparkle) {
					if(lostRingActive[sparkle]) {
						int sparkleImage = lostRingTimer/2%4;
						if(lostRingTimer%2==0) {
							g.drawImage(images[sparkleImage + 114], lostRingX[sparkle],screenHeight-lostRingY[sparkle]+scrollY,20);
						}
					}
				}

				// Pose images run from 98 to 110 by playerState. Effect images 236..241 are extra
				// sprites drawn over the player during a high jump.
				int poseImage=0;
				int effectImage=0;
				switch(playerState) {
					case 0:
						poseImage = 98;
						break;

					case 1:
						poseImage = 99;
						break;

					case 2:
						poseImage = 100;
						break;

					case 3:
						poseImage = 101;
						if(highJump) {
							// During a high jump, the counter toggles every pass, alternating
							// effects 236 and 237.
							poseFrame = (poseFrame + 1) % 2;
							if(poseFrame == 0) {
								effectImage = 236;
							} else if(poseFrame == 1) {
								effectImage = 237;
							}
						}
						break;

					case 4:
						poseImage = 102;
						if(highJump) {
							poseFrame = (poseFrame + 1) % 2;
							if(poseFrame == 0) {
								effectImage = 236;
							} else if(poseFrame == 1) {
								effectImage = 237;
							}
						}
						break;

					case 5:
						// Restarts the counter, then shares the frame of pose 7.
						poseFrame = 0;
					case 7:
						poseImage = 103;
						if(highJump && poseFrame == 0) {
							effectImage = 238;
						}
						break;

					case 6:
						// The image uses poseFrame before the increment and the effect uses it
						// after. Counter 0 gives image 104 with effect 239, 1 gives 105 with 240,
						// and 2 gives 106 with 241. From 3 on, no effect is drawn, while %3 keeps
						// the image in 104..106.
						poseImage = 104+ poseFrame%3;
						++poseFrame;
						if(highJump) {
							switch(poseFrame) {
								case 1:
									effectImage = 239;
									break;
								case 2:
									effectImage = 240;
									break;
								case 3:
									effectImage = 241;
									break;
								default:
									break;
							}
						}
						break;
					case 8:
						poseImage = 107;
						break;
					case 9:
						poseImage = 108;
						break;
					case 10:
						poseImage = 109;
						break;
					case 11:
						poseImage = 110;
						break;
					default:
						break;
				}
				// While hurt the player blinks.
				if(!hurt||elapsedTime/100%2!=0) {
					if(facingLeft){
						// The sprite's top-left corner is 18 pixels left of and 24 above the
						// player's centre.
						drawMirrored(g, images[poseImage], playerX-18,playerY-21-3);
					}else{
						g.drawImage(images[poseImage],playerX-18,playerY-21-3,20);
					}
				}
				if(effectImage>0) {
					g.drawImage(images[effectImage], playerX-images[effectImage].getWidth()/2, playerY-images[effectImage].getHeight()/2-3,20);
				}

				// Poses 3 and 8 last one frame: after drawing they advance to 4 and 9.
				if(playerState==3||playerState==8) {
					++playerState;
				}

				g.setColor(255, 255, 255);
				// Once the boss is beaten and the player has not fallen, two banners are shown
				// centred.
				if(bossBeaten&&!fellOut) {
					g.drawImage(images[129 + levelNumber], screenWidth/2, screenHeight/2-20-5,17);
					g.drawImage(images[137], screenWidth/2+3,screenHeight/2+5,17);
				}

				// This second gate pass runs after the player has been drawn, so these gate images
				// cover the player. The first pass drew the parts that lie behind the player.
				for(int index=0; index<10; ++index) {
					if(gates[index][2]>0) {
						if(gates[index][0]==0) {
							g.drawImage(images[219], gates[index][1]-33,screenHeight-gates[index][2]+scrollY-cameraY,20);
						} else if(gates[index][0]==1) {
							g.drawImage(images[224], gates[index][1]-33,screenHeight-gates[index][2]+scrollY-cameraY,20);
						}
					}
				}

				g.setColor(255, 255, 255);
				// Clouds are drawn only for levelNumber 1 or 3, and only when the boss branch above
				// did not require arenaScrollStep==24 without arenaScrolling.
				if((levelNumber==1||levelNumber==3)&&(arenaScrolling||arenaScrollStep!=24)) {
					for(int lift=0; lift<4; ++lift) {
						switch(clouds[lift][2]) {
							case 0:
								g.drawImage(images[243], clouds[lift][0]-65,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY),20);
								g.drawImage(images[243], clouds[lift][0]-65+15,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY+4),20);
								break;

							case 1:
								g.drawImage(images[243], clouds[lift][0]-65,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY),20);
								g.drawImage(images[243], clouds[lift][0]-65+21,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY+8),20);
								g.drawImage(images[243], clouds[lift][0]-65+52,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY+28),20);
								break;

							case 2:
								g.drawImage(images[243], clouds[lift][0]-65,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY),20);
								g.drawImage(images[243], clouds[lift][0]-65-41,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY+10),20);
								g.drawImage(images[243], clouds[lift][0]-65-21,screenHeight-(clouds[lift][1]+15)+(scrollY-cameraY+20),20);
								break;

							default:
								break;
						}
					}
				}

				// Bonus points, shown for 1.5 seconds.
				if(gateBonusShown) {
					// The bonus shows 4 digits for 1000 and 3 otherwise, centred with 12 pixels
					// per digit.
					int digitCount;
					int divisor;
					if(gateBonus==1000) {
						digitCount = 4;
						divisor=1000;
					} else {
						digitCount = 3;
						divisor=100;
					}

					for(int digit=0; digit<digitCount; ++digit) {
						g.drawImage(images[11 + gateBonus/divisor%10],screenWidth/2-digitCount*12/2+digit*12,118,20);
						divisor/=10;
					}

					g.drawImage(images[234], screenWidth/2+12,106,17);
					lastStamp=System.currentTimeMillis();
					// The 1.5-second window starts at the first frame drawn after gateBonusShown is set, not
					// when the bonus was earned. Clearing gateBonusShownAt to 0 re-arms it for the next
					// bonus.
					if(gateBonusShownAt ==0L){
						gateBonusShownAt = lastStamp;
					}
					if(lastStamp - gateBonusShownAt >1500L){
						gateBonusShown=false;
						lastStamp=0L;
						gateBonusShownAt =0L;
						gateBonus=0;
					}
				}

				g.drawImage(images[118],3,2,20);
				// The ring count shows only its last three digits, so 1234 shows 234. Image 11 + d
				// draws digit d.
				int digit = heldRings/100%10;
				g.drawImage(images[digit+11], 30,4,20);
				digit = heldRings/10%10;
				g.drawImage(images[digit+11], 40,4,20);
				digit = heldRings%10;
				g.drawImage(images[digit+11],50,4,20);
				g.drawImage(images[9], 138,4,20);
				// elapsedTime is shown as mm:ss:cc. For example, 83456 ms shows 01:23:45. The minutes
				// wrap after 99.
				digit = elapsedTime/1000/60/10%10;
				g.drawImage(images[digit+11], 167,4,20);
				digit=elapsedTime/1000/60%10;
				g.drawImage(images[digit+11],177,4,20);
				g.drawImage(images[22],184,3,20);
				digit = elapsedTime/1000%60/10%10;
				g.drawImage(images[digit+11],191,4,20);
				digit = elapsedTime/1000%60%10;
				g.drawImage(images[digit+11],201,4,20);
				g.drawImage(images[22],208,3,20);
				digit=elapsedTime/100%10;
				g.drawImage(images[digit+11], 215,4,20);
				digit=elapsedTime/10%10;
				g.drawImage(images[digit+11], 225,4,20);
				// Course progress gauge.
				if(courseLength>scrollY){
					g.setColor(0, 0, 0);
					g.fillRect(230,24,7,104);
					g.setColor(255, 0, 0);
					g.fillRect(232,25,3,100);
					g.setColor(0, 210, 255);
					// The gauge fills with scrollY: step = courseLength / 100 and filled = scrollY
					// / step. For example, courseLength 5000 and scrollY 1200 fill 24 of the 100
					// pixels, and the marker image sits at the top of the fill.
					int step=courseLength/100;
					int filled=scrollY/step;
					g.fillRect(232,125-filled,3,filled);
					g.drawImage(images[242],227,(125-filled)-images[242].getHeight()/2,20);
					g.drawImage(images[236],228,17,20);
					g.drawImage(images[237],228,125,20);
				}

				// During the countdown the level banners are drawn over the scene.
				if(menuState==1) {
					g.drawImage(images[135], 76*screenWidth/240+8, 94*screenHeight/240,20);
					g.drawImage(images[123 + levelNumber], 149*screenWidth/240+3-10, 95*screenHeight/240,20);
					g.drawImage(images[129 + levelNumber], screenWidth/2, 121*screenHeight/240,17);
					return;
				}
				break;
			}
			case 3:
				// The scene is drawn by re-entering with menuState 2, so the state-1 overlay at the
				// end of that branch is skipped. menuState is restored before this state's own image
				// goes on top. The scene's animation counters still advance during this pass.
				menuState=2;
				paintPlayScreen(g);
				menuState=3;
				g.drawImage(images[138], screenWidth/2,110,17);
				return;

			case 4:
			{
				// Result box: gate points, ring count and ring points, time and time points, then
				// the counting total. Each number is right-aligned at x 204 with leading zeros
				// left out.
				g.setColor(0, 200, 240);
				g.fillRect(22, 88, 197, 93);
				g.drawImage(images[0], 6, 60,20);
				g.drawImage(images[1], 219, 60,20);
				g.drawImage(images[2], 6, 181,20);
				g.drawImage(images[3], 219, 181,20);

				for(int tile=0; tile<50; ++tile) {
					g.drawImage(images[4], 22+tile*4, 60,20);
					g.drawImage(images[5], 22+tile*4, 181,20);
					if(tile<24) {
						g.drawImage(images[6], 6, 88+tile*4,20);
						g.drawImage(images[7], 219, 88+tile*4,20);
					}
				}

				g.drawImage(images[43 + levelNumber], 51, 67,20);
				g.drawImage(images[8], 109, 96,20);
				if(results[1][0] >= 10000000) {
					g.drawImage(images[11 + results[1][0]/10000000%10],134, 95,20);
				}
				if(results[1][0] >= 1000000) {
					g.drawImage(images[11 + results[1][0]/1000000%10],  144, 95,20);
				}
				if(results[1][0] >= 100000) {
					g.drawImage(images[11 + results[1][0]/100000%10],  154, 95,20);
				}
				if(results[1][0] >= 10000) {
					g.drawImage(images[11 + results[1][0]/10000%10],  164, 95,20);
				}
				if(results[1][0] >= 1000) {
					g.drawImage(images[11 + results[1][0]/1000%10],  174, 95,20);
				}
				if(results[1][0] >= 100) {
					g.drawImage(images[11 + results[1][0]/100%10],  184, 95,20);
				}
				if(results[1][0] >= 10) {
					g.drawImage(images[11 + results[1][0]/10%10],  194, 95,20);
				}

				g.drawImage(images[11 + results[1][0]%10], 204, 95,20);
				g.drawImage(images[118], 80, 114,20);
				int coinHundreds = heldRings/100%10;
				g.drawImage(images[coinHundreds + 11], 107, 116,20);
				int coinTens = heldRings/10%10;
				g.drawImage(images[coinTens + 11], 117, 116,20);
				int coinOnes = heldRings%10;
				g.drawImage(images[coinOnes+ 11], 127, 116,20);
				if(results[1][1] >= 10000000) {
					g.drawImage(images[11 + results[1][1]/10000000%10],  134, 116,20);
				}
				if(results[1][1] >= 1000000) {
					g.drawImage(images[11 + results[1][1]/1000000%10],  144, 116,20);
				}
				if(results[1][1] >= 100000) {
					g.drawImage(images[11 + results[1][1]/100000%10],  154, 116,20);
				}
				if(results[1][1] >= 10000) {
					g.drawImage(images[11 + results[1][1]/10000%10],  164, 116,20);
				}
				if(results[1][1] >= 1000) {
					g.drawImage(images[11 + results[1][1]/1000%10],  174, 116,20);
				}
				if(results[1][1] >= 100) {
					g.drawImage(images[11 + results[1][1]/100%10],  184, 116,20);
				}
				if(results[1][1] >= 10) {
					g.drawImage(images[11 + results[1][1]/10%10],  194, 116,20);
				}
				g.drawImage(images[11 + results[1][1]%10], 204, 116,20);
				g.drawImage(images[9], 39, 137,20);
				int minuteTens = elapsedTime/1000/60/10%10;
				g.drawImage(images[minuteTens + 11], 69, 137,20);
				int minuteOnes = elapsedTime/1000/60%10;
				g.drawImage(images[minuteOnes + 11], 79, 137,20);
				g.drawImage(images[22], 86, 136,20);
				int secondTens = elapsedTime/1000%60/10%10;
				g.drawImage(images[secondTens + 11], 93, 137,20);
				int secondOnes = elapsedTime/1000%60%10;
				g.drawImage(images[secondOnes + 11], 103, 137,20);
				g.drawImage(images[22], 110, 136,20);
				int tenths = elapsedTime/100%10;
				g.drawImage(images[tenths + 11], 117, 137,20);
				int hundredths = elapsedTime/10%10;
				g.drawImage(images[hundredths + 11], 127, 137,20);
				if(results[1][2]>=10000) {
					g.drawImage(images[11 + results[1][2]/10000%10],  164, 137,20);
				}
				if(results[1][2]>=1000) {
					g.drawImage(images[11 + results[1][2]/1000%10],  174, 137,20);
				}
				if(results[1][2]>=100) {
					g.drawImage(images[11 + results[1][2]/100%10],  184, 137,20);
				}
				if(results[1][2]>=10) {
					g.drawImage(images[11 + results[1][2]/10%10],  194, 137,20);
				}
				g.drawImage(images[11 + results[1][2]%10], 204, 137,20);
				g.drawImage(images[10], 77, 159,20);
				g.drawImage(images[8], 109, 159,20);
				if(results[1][3] >= 10000000) {
					g.drawImage(images[11 + results[1][3]/10000000%10],  134, 158,20);
				}
				if(results[1][3] >= 1000000) {
					g.drawImage(images[11 + results[1][3]/1000000%10],  144, 158,20);
				}
				if(results[1][3] >= 100000) {
					g.drawImage(images[11 + results[1][3]/100000%10],  154, 158,20);
				}
				if(results[1][3] >= 10000) {
					g.drawImage(images[11 + results[1][3]/10000%10],  164, 158,20);
				}
				if(results[1][3] >= 1000) {
					g.drawImage(images[11 + results[1][3]/1000%10],  174, 158,20);
				}
				if(results[1][3] >= 100) {
					g.drawImage(images[11 + results[1][3]/100%10],  184, 158,20);
				}
				if(results[1][3] >= 10) {
					g.drawImage(images[11 + results[1][3]/10%10],  194, 158,20);
				}
				g.drawImage(images[11 + results[1][3]%10], 204, 158,20);
				return;
			}

			case 5:
				// The story after a level, for the next level's index.
				drawStoryPage(levelNumber + 1, g);
				return;

			// menuState 6 draws nothing; its logic step loads story 7 straight away.
			case 6:
				return;

			case 7:
				drawStoryPage(7, g);
				return;

			// The final image, centred on the screen.
			case 8:
				g.drawImage(images[97], screenWidth/2-images[97].getWidth()/2,screenHeight/2-images[97].getHeight()/2,20);
				return;

			case 9:
				// This is the same re-entry as state 3: draw the running scene as state 2, restore
				// menuState, then centre image 235 horizontally, ten pixels above mid-screen.
				menuState=2;
				paintPlayScreen(g);
				menuState=9;
				g.drawImage(images[235],screenWidth/2-images[235].getWidth()/2,screenHeight/2-10,20);
				break;

			default:
				break;
		}
	}

	protected final void sizeChanged(int w, int h) {
		System.out.println("sizechanged");
		// A landscape size runs the hide path and blocks the resume key; a portrait size runs the
		// show path.
		if (w > h) {
			landscape = true;
			hideNotify();
		} else {
			landscape = false;
			showNotify();
		}

	}

	/**
	 *
	 * @param p selects the panel image to draw
	 * @param g graphics object
	 */
	private static void drawStoryPage(int story, Graphics g) {
		int panelImage = 0;
		// Story 0 uses panel 85 on its first four pages, then 86 on even pages (except page 12)
		// and 85 on odd ones. Story 7 reuses 86.
		switch (story) {
			case 0: {
				if (storyPage < 4) {
					panelImage = 85;
				} else if (storyPage % 2 == 0) {
					panelImage = 86;
					if (storyPage == 12) {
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

		if (redrawPanel) {
			redrawPanel = false;
			g.drawImage(images[panelImage], screenWidth / 2 - (images[panelImage].getWidth() / 2), 30, Graphics.LEFT | Graphics.TOP);

			// Two equal codes of 10 or more mean one image covering both portraits, 83 + code, so
			// code 10 gives 93.
			if (storyPortraits[storyPage][0] != 0 && storyPortraits[storyPage][0] == storyPortraits[storyPage][1]) {

				int pairImage = 0;
				if (storyPortraits[storyPage][0] >= 10) {
					pairImage = 83 + storyPortraits[storyPage][0];
				}

				if (pairImage != 0) {
					g.drawImage(images[pairImage], 65, 60, Graphics.LEFT | Graphics.TOP);
				}

			} else {
				int leftPortraitImage = 0;
				int rightPortraitImage = 0;
				if (storyPortraits[storyPage][0] == 14) {
					leftPortraitImage = 233;
				} else {
					if (storyPortraits[storyPage][0] != 0) {
						leftPortraitImage = storyPortraits[storyPage][0] + 71;
					}
				}

				if (storyPortraits[storyPage][1] == 14) {
					rightPortraitImage = 233;
				} else {
					if (storyPortraits[storyPage][1] != 0) {
						rightPortraitImage = storyPortraits[storyPage][1] + 71;
					}
				}


				// The left portrait is drawn mirrored from its top-left 128 x 84 area at x 0, and
				// the right one unmirrored at x 112. In story 0 each first redraws a panel behind
				// it.
				if (storyPortraits[storyPage][0] != 0) {
					if (story == 0) {
						g.drawImage(images[85], screenWidth / 2 - (images[panelImage].getWidth() / 2), 30,
								Graphics.LEFT | Graphics.TOP);
					}
					g.drawRegion(images[leftPortraitImage], 0, 0, 128, 84, Sprite.TRANS_MIRROR, 0, 86,
							Graphics.LEFT | Graphics.TOP);
				}
				if (storyPortraits[storyPage][1] != 0) {
					if (story == 0) {
						g.drawImage(images[86], screenWidth / 2 - (images[panelImage].getWidth() / 2), 30,
								Graphics.LEFT | Graphics.TOP);

					}
					g.drawImage(images[rightPortraitImage], 112, 86, Graphics.LEFT | Graphics.TOP);

				}
			}

			// text box background and frame
			g.setColor(255, 186, 23);
			g.fillRect(16, 186, 208, 68);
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
		String text = storyPages[storyPage];
		int currentPos = storyTypePos;

		int rowCount = 4;
		int textY = 167;
		int textX = 24;
		int[] position = new int[rowCount];

		// Row ends are the first four commas, each searched from the previous one, and the first
		// character is skipped. For ",ab,cd,ef,gh," the rows are ab, cd, ef and gh.
		int lastPos = 0;
		for (int i = 0; i < rowCount; i++) {
			position[i] = text.indexOf(',', lastPos + 1);
			lastPos = position[i];
		}

		// A finished page draws all four rows.
		if (currentPos < 0) {
			for (int i = 0; i < rowCount; i++) {

				if (i == 0) {
					g.drawString(text.substring(1, position[0]), textX, textY, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawString(text.substring(position[i - 1] + 1, position[i]), textX, textY + fontHeight * i, Graphics.LEFT | Graphics.TOP);
				}

			}
		}

		if (currentPos >= 1) {
			// Only the line containing the typed position is drawn. A position of 0 draws nothing,
			// since typing starts past the lead character.
			for (int i = 0; i < rowCount; i++) {
				if (i == 0) {

					if (currentPos <= position[i]) {
						g.drawString(text.substring(1, currentPos), textX, textY, Graphics.LEFT | Graphics.TOP);
						break;
					}

				} else {

					if (currentPos <= position[i]) {

						g.drawString(text.substring(position[i - 1] + 1, currentPos), textX, textY + fontHeight * i, Graphics.LEFT | Graphics.TOP);
						break;
					}

				}
			}
			// Typing finishes when the position reaches the fourth comma, which sets storyTypePos
			// back to -1.
			if (position[rowCount - 1] <= currentPos) {
				storyTypePos = -1;
			}
		}

	}
}
