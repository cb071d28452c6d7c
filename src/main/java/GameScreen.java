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
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas that runs its own thread. Nearly all of its state is static, so every instance shares the
 * same fields.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	private LoadingScreen loadingScreen;
	private static boolean running = true;
	private static boolean wasHidden = false;
	private int tick;
	/**
	 * These starting sizes are replaced by 240 x 320 in the constructor before anything reads
	 * them.
	 */
	private static int screenHeight = 240;
	private static int screenWidth = 240;
	private Graphics graphics = getGraphics();
	private static int[] mapTiles = new int[180];
	private static int[] atanThresholds = new int[45];
	private static int courseLength;
	private static int[] animFrame3 = new int[2];
	private static int[] animFrame4 = new int[2];
	private static boolean[] animActive = new boolean[2];
	private static boolean musicMuted;
	private static int elapsedTime;
	private static int currentZone;
	private static boolean bossActive;
	private static int[][] decorations = new int[4][3];
	private static int[] decorationSpeeds = new int[4];
	private static boolean bounceDone;
	private static boolean menuBusy;
	private static long pauseTimer;
	private static int[] bestTimes = new int[6];
	private static int[] bestScores = new int[6];
	private static int[] levelProgress = new int[7];
	private static boolean altHitbox;
	private static boolean bonusActive;
	private static int cursorIndex;
	private static boolean attractMode;
	private static int explosionOffsetX;
	private static int explosionOffsetY;
	private static int explosionFrame;
	private static int bonusTime;
	private static int[][] results = new int[2][4];
	private static int bonusCount;
	private static boolean isTransitioning;
	private static long lastStamp;
	private static long bonusStart;
	private static boolean[] sparkleActive = new boolean[4];
	private static int[] sparkleX = new int[4];
	private static int[] sparkleY = new int[4];
	private static int sparkleTimer;
	private static int bgScrollX;
	private static int boyAnchorY;
	private static int bgScrollFine;
	private static int playerOffsetY;
	private static int boyMode;
	private static int jumpStepCount;
	private static int pathStep;
	private static int spinAngleDeg;
	private static long boyInteractTime;
	private static boolean falling;
	private static int lives;
	private static int spriteWidth;
	private static int spriteHeight;
	private static long frameCount;
	private static int blinkFrame;
	private static boolean bonusActive2;
	private static boolean finalStage;
	private static int jumpTimer;
	private static int ringsCollected;
	private static int combo;
	private static boolean flagged;
	private static int recoverTicks;
	private static int recoverLimit;
	private static boolean[] blockBroken = new boolean[10];
	private static int[][] blockRects = new int[10][4];
	private static boolean[] blockVisible = new boolean[10];
	private static int[][] blockPositions = new int[10][3];
	private static boolean[] coinCollected = new boolean[10];
	private static int[][] coinSlots = new int[10][3];
	private static int[] flyerFrame = new int[10];
	private static int[] enemyFrameCounts = new int[3];
	private static int[] animCounters = new int[10];
	private static int cameraX;
	private static int bulletFrame;
	private static int[][] dropStates = new int[40][3];
	private static boolean[] dropActive = new boolean[40];
	private static boolean facingLeft;
	private static int playerState;
	private static int blinkPhase;
	private static boolean repaintNeeded;
	private static boolean exitReached;
	private static int frameDelay;
	private static int damageTimer;
	private static int pressedKeys;
	private static int keysPrevious;
	private static int fallAcceleration;
	private static int baseY;
	private static int fadeLevel;
	private static int loadStatus;
	private static int loadProgress;
	private static int loadTotal;
	private static int levelNumber;
	private static int lineCount;
	private static int bulletHeight;
	private static int hitboxH;
	private static int flyerHeight;
	private static int coinWidth;
	private static String[] levelLines = new String[2];
	private static int cursor;
	private static int fontHeight;
	private static int menuState;
	private static int playerX;
	private static int playerY;
	private static int bulletW;
	private static int bulletH;
	private static int altSpriteH;
	private static int altSpriteW;
	private static int enemyBounce;
	private static int maxScore;
	private static int cameraY;
	private static int cursorX;
	private static int animFrame2;
	private static boolean dead;
	private static long deadTimer;
	private static int coins;
	private static boolean jumping;
	private static int airTime;
	private static int currentPlatform;
	private static int[][] hurtboxes = new int[2][2];
	private static int[][] activeTiles = new int[2][2];
	private static int[][] mapCells = new int[2][2];
	private static int[] activeTimers = new int[10];
	private static int enemyWidth;
	private static int gateX;
	private static int gateY;
	private static int gateHeight;
	private static int[][] enemyData = new int[2][2];
	private static int[][] activeEnemies = new int[2][2];
	private static int[][] bounceAreas = new int[2][2];
	private static int[][] activeItems = new int[2][2];
	private static int[][] bulletData = new int[2][2];
	private static int[][] activeBullets = new int[2][2];
	private static int[] activeBulletTypes = new int[10];
	private static int coinTemplateCount;
	private static int bulletCount;
	private static int mapOffsetX;
	private static int enemyCount;
	private static int mapColumns;
	private static int enemyIndex;
	private static int cameraMinX;
	private static int bulletIndex;
	private static boolean[] hitFlags = new boolean[10];
	private static int pendingAction;
	private static long frameStartMillis;
	private static long nowMillis;
	private static long bonusStart2;
	private static long bonusEnd;
	private static volatile boolean isTimerPaused;
	private static Random random = new Random();
	private static Image[] images = new Image[252];
	private static boolean dirty;
	private static boolean hidden;
	private static boolean isSaveDirty;
	private static String firstText = "";
	private static String secondText = "";
	/**
	 * Key mask read by the game; 0 means no key is down. Negative key codes add their bit to it,
	 * other listed codes replace it, and any release clears it.
	 */
	private static int keyState2 = 0;
	private boolean exitConfirm = false;
	private boolean connectSelected = false;
	private static boolean confirmPending = false;
	private static Player musicPlayer;
	private static Player sfxPlayer;
	private static boolean exitOnQuit = true;
	private static int currentBgmId;
	private static boolean isBgmLooping = false;
	private static int deathCount = 0;
	private static boolean bossDefeated = false;
	private static boolean gameOver = false;
	private static int savedMenuState;
	private static boolean savedMusicMuted;
	private static boolean interrupted = false;
	private static final String[] creditLines = new String[] { "", "官方合作网站：", "http://www.mmarket.com", "wap.mmarket.com", "",
			"MM-音速小子 大跳跃", "MM版本1.0", "© EXAMPLE SOFT", "", " 开发商:", "示例软件公司", "", "客服电话:", "010-55500000-000", "",
			"客服邮箱:", "service@vendor.example", "", " 感谢您的支持！", "",
			"本软件使用 DynaFont", "DynaFont是 DynaComware", "Taiwan Inc.的注册商标." };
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
	private boolean frozen;

	public GameScreen() {
		// Passing false keeps key events flowing to keyPressed and keyReleased, which are the only
		// writers of keyState2.
		super(false);
		// Measured once here; every later use of fontHeight assumes the small plain proportional
		// font.
		fontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		setFullScreenMode(true);
		// The size is fixed at 240 x 320 whatever the display reports. It must be set before the
		// LoadingScreen below, which is built from these values.
		screenWidth = 240;
		screenHeight = 320;
		// Set before the thread starts, so run() never sees the default 0.
		frameDelay = -1;
		loadingScreen = new LoadingScreen(screenWidth, screenHeight);
		// Started last so that run() finds loadingScreen and the sizes above already set.
		new Thread(this).start();
	}

	/**
	 * Index 0 selects firstText; any other index, including negative ones, writes secondText.
	 */
	private static void setText(int index, String text) {
		if (index == 0) {
			firstText = text;
			return;
		}
		secondText = text;
	}

	// Digit keys set bits 0..9; the directions, fire and the soft keys use the bits from 0x10000 up.
	public final void keyPressed(int key) {
		// Negative codes OR their bit in, so several of them can be held at once. Positive codes
		// overwrite the whole mask and drop any key still held.
		switch (key) {
			// Uses break rather than return, which ends the method the same way.
			case -7:
				keyState2 |= 0x400000;
				break;
			case -6:
				keyState2 |= 0x200000;
				return;
			case -5:
				keyState2 |= 0x100000;
				return;
			case -4:
				keyState2 |= 0x40000;
				return;
			case -3:
				keyState2 |= 0x10000;
				return;
			case -2:
				keyState2 |= 0x80000;
				return;
			case -1:
				keyState2 |= 0x20000;
				return;
			// Codes 1, 2, 5, 6 and 8 set the same bits as -1, -3, -4, -2 and -5, but they clear
			// every other bit.
			case 1:
				keyState2 = 131072;
				return;
			case 2:
				keyState2 = 65536;
				return;
			case 5:
				keyState2 = 262144;
				return;
			case 6:
				keyState2 = 524288;
				return;
			case 8:
				keyState2 = 1048576;
				return;
			// '#' (35) and '*' (42) are ignored and leave the mask as it was.
			case 35:
				return;
			case 42:
				return;
			// Codes 48..57 are the characters '0'..'9', and each sets bit (key - 48). For example,
			// '5' (53) gives 1 << 5 = 32.
			case 48:
				keyState2 = 1;
				return;
			case 49:
				keyState2 = 2;
				return;
			case 50:
				keyState2 = 4;
				return;
			case 51:
				keyState2 = 8;
				return;
			case 52:
				keyState2 = 16;
				return;
			case 53:
				keyState2 = 32;
				return;
			case 54:
				keyState2 = 64;
				return;
			case 55:
				keyState2 = 128;
				return;
			case 56:
				keyState2 = 256;
				return;
			case 57:
				keyState2 = 512;
				return;
			// Any code not listed leaves the mask unchanged.
			default:
				break;
		}
	}

	public final void keyReleased(int key) {
		// Releasing any single key clears every bit, including bits that other negative-code keys
		// still hold.
		keyState2 = 0;
	}

	// The outline is always black and the anchor always TOP | HCENTER; the anchor and outlineColor arguments are not used.
	private static void drawOutlinedText(Graphics gr, String text, int x, int y, int anchor, int outlineColor, int fillColor) {
		// The four diagonal copies are drawn first, so the fill drawn last sits on top. The
		// 1-pixel offsets make the text 2 pixels wider and taller overall. The Graphics color is
		// left at fillColor when this returns.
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
			frameStartMillis = System.currentTimeMillis();
			while (true) {
				// Entering pause saves the current state in tick, unless the game is already
				// paused. This way a second pause cannot overwrite the saved state with 99, and
				// case 99 restores it. continue skips the sleep for this pass.
				if (wasHidden) {
					wasHidden = false;
					if (frameDelay != 99) {
						tick = frameDelay;
					}
					frameDelay = 99;
					continue;
				}
				// 关卡进行中统计循环次数，用于补偿计时
				if (menuState == 2 && frameDelay == 2)
					currentZone++;

				// Game logic advances at most once per 100 ms, and only while isTimerPaused is
				// false. The outer loop itself polls every 20 ms. This method only ever sets
				// isTimerPaused to true and never clears it.
				if (!isTimerPaused
						&& (nowMillis = System.currentTimeMillis())
								- frameStartMillis >= 100) {
					frameStartMillis = nowMillis;
					// 按住的键、新按下的键、上一次的键
					damageTimer = keyState2;
					// This is edge detection: pressedKeys keeps only the bits that are down now and
					// were up at the last step. A previous 0x20 and a current 0x30 give pressedKeys
					// 0x10.
					pressedKeys = ~keysPrevious & damageTimer;
					keysPrevious = damageTimer;
					stateSwitch: switch (frameDelay) {
						case -4:
							// 左右切换选项，确定键执行
							if ((pressedKeys & 0x10010) != 0 || (pressedKeys & 0x40040) != 0)
								connectSelected = !connectSelected;
							if ((pressedKeys & 0x100020) != 0) {
								if (!connectSelected) {
									frameDelay = 1;
									menuState = 1;
									// -2010 is outside the menu range 0..5. Confirming in the menu
									// with this cursor leads straight back to state -4.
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
								if (exitConfirm) {
									loadingScreen.loadFrame();
									frameDelay = -2;
									musicMuted = true;
									break;
								} else {
									frameDelay = 1;
									menuState = 1;
									// Cursor 5 is the menu entry that leads back here through
									// state 7.
									cursor = 5;
								}
							}
							break;
						case -2:
							if (!running) {
								frameDelay = 1;
								menuState = 1;
								repaintNeeded = true;
								jump.quit();
								break;
							}
							// Results 0 and 1 end this screen, and 1 opens the platform URL first.
							// Any other result keeps polling on the next step.
							switch (loadingScreen.tick()) {
								default:
									break stateSwitch;

								case 0:
									break;

								case 1:
									LoadingScreen.enablePlatformRequest();
									LoadingScreen.openPlatformUrl(jump.app);
									break;
							}
							frameDelay = 1;
							menuState = 1;
							repaintNeeded = true;
							jump.quit();
							break;
						case 7:
							frameDelay = -3;
							break;
						case 20:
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
							if ((pressedKeys & 0x100000) == 0 && (pressedKeys & 0x20) == 0 || frozen) {
								break;
							}
							loadAsset(currentBgmId, 1);
							frameDelay = tick;
							interrupted = false;
							isTimerPaused = true;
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
							GameScreen game = this;
							switch (menuState) {
								default:
									break;
								case 0:
									// 载入关卡
									if (pendingAction != -1) {
										pendingAction++;
									}

									game.updateStoryScreen(levelNumber);
									break;
								case 1:
									// 等待1.5秒后开始
									bonusStart2 = System.currentTimeMillis();
									// bonusEnd 0 means the countdown is not armed. The first pass
									// arms it 1500 ms ahead, and play begins once that time
									// passes.
									if (bonusEnd == 0) {
										bonusEnd = (bonusStart2 = System.currentTimeMillis()) + 1500;
									} else if (bonusEnd - bonusStart2 <= 0) {
										menuState = 2;
										bonusEnd = bonusStart2 = System.currentTimeMillis();
										pauseTimer = 0;
										setText(0, "   \u6682\u505c");
										setText(1, "");
									}
									break;
								case 2:
									// 游戏中的计时
									if (!attractMode) {
										elapsedTime += 100;
										// Adds 10 ms for each outer-loop pass counted since the
										// last step, modulo 10, on top of the flat 100. Five
										// passes make the step add 100 + 50 = 150, while ten
										// passes add only 100.
										elapsedTime += currentZone % 10 * 10;
										currentZone = 0;
									}

									// The first step of play injects 0x100000 into both key sets.
									// The jump check below sees it, so the level starts with a
									// jump and no key press. Attract mode skips that check.
									if (pauseTimer == 0) {
										pauseTimer = 1;
										pressedKeys = 1048576;
										damageTimer = 1048576;
									}

									// Once elapsedTime reaches 3,600,000 it is held at 3,599,990
									// ms, just under one hour.
									if (elapsedTime / 10 > 359999) {
										elapsedTime = 3599990;
									}

									// 评价画面的分数数字滚动
									if (attractMode) if (bonusTime < -50 && musicMuted || bonusTime < -200 && !musicMuted) {
										// The score has three parts: rings plus 10000, 100 per
										// coin, and 100 for each second left of 180, never below
										// 0. For example, 2500 rings, 12 coins and 95000 ms give
										// 12500 + 1200 + 8500 = 22200.
										results[0][0] = ringsCollected + 10000;
										results[0][1] = coins * 100;
										results[0][2] = (180 - elapsedTime / 1000) * 100;
										if (results[0][2] < 0)
											results[0][2] = 0;
										results[1][0] = results[0][0];
										results[1][1] = results[0][1];
										results[1][2] = results[0][2];
										results[1][3] = 0;
										results[0][3] = results[0][0] + results[0][1] + results[0][2];
										menuState = 4;
										// The best record is replaced when the score is higher, or
										// when it is equal with a lower time. Records are saved at
										// once.
										if (bestScores[levelNumber] < results[0][3]
												|| bestScores[levelNumber] == results[0][3]
												&& elapsedTime < bestTimes[levelNumber]) {
											bestScores[levelNumber] = results[0][3];
											bestTimes[levelNumber] = elapsedTime;
										}
										saveRecords();
										animFrame3[1] = 21;
										animActive[1] = true;
										setText(0, "\u8fdb\u5165");
										setText(1, "");
									} else {
										bonusTime -= 3;
										bgScrollX -= 2;
										boyAnchorY -= 3;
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
									if ((damageTimer & 0x100020) != 0 && !attractMode) {
										// altHitbox latches the jump bits. It is set here and
										// cleared only once those bits are released, so holding
										// the key does not jump again.
										if ((hidden || !isSaveDirty || playerState < 3) && !altHitbox) {
											altHitbox = true;
											hidden = false;
											if (!isSaveDirty) {
												cameraX = 0;
												jumping = false;
												airTime = 0;
											} else if (activeTiles[currentPlatform][0] == 3) {
												if (combo < 44) {
													combo = -44;
													animFrame3[1] = 23;
													animActive[1] = true;
													bonusActive = true;
												}
												cameraX = 0;
												jumping = false;
												airTime = 0;
											} else {
												if (combo < 32) {
													combo = -32;
													bonusActive = true;
													if (activeTiles[currentPlatform][0] == 1) {
														if (levelNumber == 2
																|| levelNumber == 5) {

															animFrame3[1] = 27;
														} else if (levelNumber == 1) {
															animFrame3[1] = 36;
														} else {
															animFrame3[1] = 26;
														}
													} else {
														animFrame3[1] = 22;
													}
													animActive[1] = true;
												}
												cameraX = 0;
												jumping = false;
												airTime = 0;
												// A type 1 tile jumped from is copied into the
												// falling block arrays and removed from its slot.
												// Height 0 marks a slot as empty.
												if (activeTiles[currentPlatform][0] == 1) {
													blockVisible[currentPlatform] = true;
													blockPositions[currentPlatform][0] = 0;
													blockPositions[currentPlatform][1] = activeTiles[currentPlatform][1]
															+ activeTimers[currentPlatform];
													blockPositions[currentPlatform][2] = activeTiles[currentPlatform][2];
													activeTiles[currentPlatform][2] = 0;
													activeTiles[currentPlatform][1] = 0;
													animCounters[currentPlatform] = 0;
												}
											}
											isSaveDirty = true;
										}
									} else if ((pressedKeys & 0x200000) != 0) {
										if (!attractMode) {
											menuState = 9;
											setText(1, "\u6807\u9898   ");
											setText(0, "   \u8fd4\u56de\u6e38\u620f");
											if (!musicMuted) {
												// Setting isBgmLooping before stopping keeps the
												// resume check at the end of the loop from
												// restarting music while the pause menu is open.
												isBgmLooping = true;
												stopMusic();
											}
											if (animFrame4[0] == 18)
												animFrame3[0] = 11 + levelNumber;
										}
										isTimerPaused = true;
										game.repaint();
									} else if ((damageTimer & 0x100020) == 0)
										altHitbox = false;

									if (isSaveDirty && !bounceDone && !falling
											&& playerState > 2) {
										// 左右移动
										if ((damageTimer & 0x40040) != 0) {
											if (playerState == 0 && attractMode) {
											} else if (cursorIndex < 0) {
												cursorIndex = 0;
											} else if ((cursorIndex += cursorIndex + 4) > 10) {
												cursorIndex = 10;
											}
											facingLeft = true;
										}
										if ((damageTimer & 0x10010) != 0) {
											if (playerState == 0 && attractMode) {
											} else if (cursorIndex > 0) {
												cursorIndex = 0;
											} else if ((cursorIndex += cursorIndex - 4) < -10) {
												cursorIndex = -10;
											}
											facingLeft = false;
										}
									}

									// Speed is applied first, then eased 2 toward 0. Released at
									// 10, the player drifts 10 + 8 + 6 + 4 + 2 = 30 pixels.
									playerX += cursorIndex;
									if (cursorIndex < 0) {
										cursorIndex += 2;
									}
									if (cursorIndex > 0) {
										cursorIndex -= 2;
									}
									if (Math.abs(cursorIndex) < 10) {
										bounceDone = false;
									}

									if (isSaveDirty) {
										// 处理移动出界
										if (playerX - bulletH / 2 < 0) {
											playerX = bulletH / 2;
										}
										if (playerX + bulletH / 2 > screenWidth) {
											playerX = screenWidth - bulletH
													/ 2;
										}

										// 卷动时补充新的对象
										if (!attractMode
												&& (finalStage || jumpTimer != 24)) {
											for (int i = 0; i < 40; i++) {
												if (i < 10) {
													if (screenHeight
															+ enemyWidth
															+ enemyWidth / 2 < screenHeight
															- activeTiles[i][2]
															+ baseY) {
														if (mapColumns < mapOffsetX) {
															activeTiles[i][0] = hurtboxes[mapColumns][0];
															activeTiles[i][1] = hurtboxes[mapColumns][1];
															activeTiles[i][2] = hurtboxes[mapColumns][2];
															activeTiles[i][3] = hurtboxes[mapColumns][3];
															activeTiles[i][4] = hurtboxes[mapColumns][4];
															activeTiles[i][5] = hurtboxes[mapColumns][5];
															activeTimers[i] = 0;
															animCounters[i] = 0;
															mapColumns++;
														} else if (activeTiles[i][2] != 0) {
															activeTiles[i][0] = 0;
															activeTiles[i][1] = 0;
															activeTiles[i][2] = 0;
															activeTiles[i][3] = 0;
															activeTiles[i][4] = 0;
															activeTiles[i][5] = 0;
															activeTimers[i] = 0;
															animCounters[i] = 0;
														}
													}
													if (screenHeight + gateY + gateY
															/ 2 < screenHeight
															- activeEnemies[i][2] + baseY) {
														if (enemyIndex < enemyCount) {
															activeEnemies[i][0] = enemyData[enemyIndex][0];
															activeEnemies[i][1] = enemyData[enemyIndex][1];
															activeEnemies[i][2] = enemyData[enemyIndex][2];
															activeEnemies[i][3] = enemyData[enemyIndex][3];
															activeEnemies[i][4] = enemyData[enemyIndex][4];
															activeEnemies[i][5] = enemyData[enemyIndex][5];
															enemyIndex++;
														} else if (activeEnemies[i][2] != 0) {
															activeEnemies[i][0] = 0;
															activeEnemies[i][1] = 0;
															activeEnemies[i][2] = 0;
															activeEnemies[i][3] = 0;
															activeEnemies[i][4] = 0;
															activeEnemies[i][5] = 0;
														}
													}
													if (screenHeight
															+ flyerHeight
															+ flyerHeight / 2 < screenHeight
															- activeBullets[i][2] + baseY) {
														if (bulletIndex < bulletCount) {
															activeBullets[i][0] = bulletData[bulletIndex][0];
															activeBullets[i][1] = bulletData[bulletIndex][1];
															activeBullets[i][2] = bulletData[bulletIndex][2];
															activeBullets[i][3] = bulletData[bulletIndex][3];
															activeBullets[i][4] = bulletData[bulletIndex][4];
															activeBullets[i][5] = bulletData[bulletIndex][5];
															activeBulletTypes[i] = 0;
															bulletIndex++;
														} else if (activeBullets[i][2] != 0) {
															activeBullets[i][0] = 0;
															activeBullets[i][1] = 0;
															activeBullets[i][2] = 0;
															activeBullets[i][3] = 0;
															activeBullets[i][4] = 0;
															activeBullets[i][5] = 0;
															activeBulletTypes[i] = 0;
														}
													}
												}
												if (screenHeight + bulletHeight
														+ bulletHeight / 2 < screenHeight
														- activeItems[i][1] + baseY) {
													if (cameraMinX < coinTemplateCount) {
														activeItems[i][0] = bounceAreas[cameraMinX][0];
														activeItems[i][1] = bounceAreas[cameraMinX][1];
														cameraMinX++;
													} else if (activeItems[i][1] != 0) {
														activeItems[i][0] = 0;
														activeItems[i][1] = 0;
													}
												}
											}
										}

										// 第1、3关的装饰物横向漂移
										if ((levelNumber == 1 || levelNumber == 3)
												&& !flagged && !bossActive) {

											for (int i = 0; i < 4; i++) {
												// A respawned decoration gets x in -120..99, y from
												// screenHeight - 10 above baseY plus 120 per index
												// plus 0..89, type 0..2 and speed 1..3. Taking
												// Math.abs of the remainder keeps each draw in
												// 0..n-1.
												if (screenHeight + 15 < screenHeight
														- decorations[i][1] + baseY) {
													decorations[i][0] = Math
															.abs((random.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 220)
															- 120;
													decorations[i][1] = baseY
															+ screenHeight
															- 10
															+ i
															* 120
															+ Math.abs((random
																	.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 90);
													decorations[i][2] = Math
															.abs((random.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 3);
													decorationSpeeds[i] = Math
															.abs((random.nextInt()
																	+ (int) System
																			.currentTimeMillis()) % 3) + 1;
													// This reads enemyData[enemyCount - 1], so it needs
													// at least one enemy template. Decorations above
													// that template's height are parked at 0.
													if (decorations[i][1] > enemyData[enemyCount - 1][2]) {
														decorations[i][1] = 0;
													}
												} else {
													decorations[i][0] += decorationSpeeds[i];
													switch (decorations[i][2]) {
														case 0:
															if (decorations[i][0] - 65 > screenWidth)
																decorations[i][0] = -80;
															break;
														case 1:
															if (decorations[i][0] - 65 > screenWidth) {
																decorations[i][0] = -117;
															}
															break;
														case 2:
															if (decorations[i][0] - 65 - 41 > screenWidth) {
																decorations[i][0] = -65;
															}
															break;
														default:
															break;
													}
												}
											}
										}

										// 左右往返移动的平台
										if (!finalStage && !attractMode) {
											for (int i = 0; i < 10; i++) {
												// Equal bounds [3] and [4] mean a fixed tile.
												// Otherwise the offset moves 2 per step and flips
												// direction ([5]) at a bound. A centre of 100 with
												// bounds 80..140 gives offsets from -20 to 40.
												if (activeTiles[i][3] != activeTiles[i][4]) {
													if (activeTiles[i][5] == 0) {
														activeTimers[i] += 2;
														if (activeTimers[i] + activeTiles[i][1] > activeTiles[i][4]) {
															activeTimers[i] = activeTiles[i][4]
																	- activeTiles[i][1];
															activeTiles[i][5] = 1;
														}
													}

													else {
														activeTimers[i] -= 2;
														if (activeTimers[i] + activeTiles[i][1] < activeTiles[i][3]) {
															activeTimers[i] = activeTiles[i][3]
																	- activeTiles[i][1];
															activeTiles[i][5] = 0;
														}
													}
												}

												// 移动物
												if (activeBullets[i][3] != activeBullets[i][4]) {
													if (activeBullets[i][5] == 0) {
														activeBulletTypes[i] += 2;
														if (activeBulletTypes[i]
																+ activeBullets[i][1] > activeBullets[i][4]) {
															activeBulletTypes[i] = activeBullets[i][4]
																	- activeBullets[i][1];
															activeBullets[i][5] = 1;
														}

													} else {
														activeBulletTypes[i] -= 2;
														if (activeBulletTypes[i]
																+ activeBullets[i][1] < activeBullets[i][3]) {
															activeBulletTypes[i] = activeBullets[i][3]
																	- activeBullets[i][1];
															activeBullets[i][5] = 0;
														}
													}
												}
											}
										}

										if (exitReached) {
											// Reaching the exit drops any landings still pending.
											hitFlags = null;
											hitFlags = new boolean[10];
										}

										// A landing recorded by the collision pass in the previous
										// step is resolved here, before that pass runs again.
										// While hidden is still set, the player bounces on their
										// own with -40 or -28. That is weaker than the -44 or -32
										// of a pressed jump.
										if (hitFlags[0] || hitFlags[1] || hitFlags[2]
												|| hitFlags[3] || hitFlags[4] || hitFlags[5]
												|| hitFlags[6] || hitFlags[7]
												|| hitFlags[8] || hitFlags[9]) {
											playerY -= enemyBounce;
											enemyBounce = 0;
											playerState = 2;
											hitFlags = null;
											hitFlags = new boolean[10];
											if (hidden) {
												if (activeTiles[currentPlatform][0] == 3) {
													if (combo < 40) {
														combo = -40;
														animFrame3[1] = 23;
														animActive[1] = true;
													}
													cameraX = 0;
													jumping = false;
													airTime = 0;
												} else {
													if (combo < 28) {
														combo = -28;
														if (activeTiles[currentPlatform][0] == 1) {
															if (levelNumber == 2
																	|| levelNumber == 5) {
																animFrame3[1] = 27;
															} else if (levelNumber == 1) {
																animFrame3[1] = 36;
															} else {
																animFrame3[1] = 26;
															}
														} else {
															animFrame3[1] = 22;
														}
														animActive[1] = true;

													}
													cameraX = 0;
													jumping = false;
													airTime = 0;
													if (activeTiles[currentPlatform][0] == 1) {
														blockVisible[currentPlatform] = true;
														blockPositions[currentPlatform][0] = 0;
														blockPositions[currentPlatform][1] = activeTiles[currentPlatform][1]
																+ activeTimers[currentPlatform];
														blockPositions[currentPlatform][2] = activeTiles[currentPlatform][2];
														activeTiles[currentPlatform][2] = 0;
														activeTiles[currentPlatform][1] = 0;
													}
												}
											}

											if (activeTiles[currentPlatform][0] == 3
													&& animCounters[currentPlatform] > 0) {
												animCounters[currentPlatform]++;
											}

											// combo carries the launch velocity into fadeLevel,
											// the per-step vertical change, where negative values
											// move up the screen. Attract mode cancels it.
											if (combo != 0) {
												fadeLevel = combo;
												if (attractMode)
													fadeLevel = 0;
												combo = 0;
											}
										}

										// cameraX holds the highest world height the player's feet
										// have reached since the last jump or landing, both of
										// which reset it to 0. A tile accepts a landing only once
										// this reaches the tile's height minus half its thickness.
										// So the player must have climbed to a platform's level
										// before landing on it.
										if (cameraX < baseY + (screenHeight
												- (playerY + bulletW / 2))) {
											cameraX = baseY + (screenHeight
													- (playerY + bulletW / 2));
										}

										// 碰撞检测
										if (!exitReached && !finalStage && !flagged) {

											for (int i = 0; i < 40; i++) {
												if (i < 10) {
													// A type 3 tile is set to 1 when landed on, counts
													// up each step and resets after passing 2.
													if (activeTiles[i][0] == 3
															&& animCounters[i] > 2)
														animCounters[i] = 0;

													if (!hidden && !falling) {
														// 落到平台上
														if (fadeLevel > 0 && activeTiles[i][2] > 0
																&& playerX + bulletH / 2 > activeTiles[i][1] - gateX / 2 + activeTimers[i]
																&& playerX - bulletH / 2 < activeTiles[i][1] + gateX / 2 + activeTimers[i]
																&& playerY + bulletW / 2 >= screenHeight - (activeTiles[i][2] + enemyWidth / 2) + baseY
																&& playerY + bulletW / 2 <= screenHeight - (activeTiles[i][2] - enemyWidth / 2) + baseY + enemyWidth
																&& cameraX >= activeTiles[i][2] - enemyWidth / 2) {
															// A landing needs the player to be falling, to
															// overlap the tile horizontally and to have their
															// feet inside the tile's band. In attract mode the
															// player is placed half a tile higher and the pass
															// stops at this tile.
															hidden = true;
															jumping = false;
															airTime = 0;
															fadeLevel = 0;
															currentPlatform = i;
															playerY = screenHeight - (activeTiles[i][2] + enemyWidth) + baseY;
															playerState = 0;
															cursorIndex = 0;
															if (attractMode) {
																playerY = screenHeight - (activeTiles[i][2] + enemyWidth) + baseY - enemyWidth / 2;
																break;
															}
															if (activeTiles[i][0] == 3) {
																animCounters[i] = 1;
															}
															cameraX = 0;
															// hitFlags[i] defers the bounce to the next step,
															// when enemyBounce lifts the player by one tile
															// thickness.
															playerState = 1;
															enemyBounce = enemyWidth;
															hitFlags[i] = true;
															bonusActive = false;
														}
														if (fadeLevel <= 0) {
															if (activeTiles[i][2] > 0 && activeTiles[i][0] == 2
																	&& playerX + bulletH / 2 >= activeTiles[i][1] - gateX / 2 + activeTimers[i] + 11
																	&& playerX - bulletH / 2 <= activeTiles[i][1] + gateX / 2 + activeTimers[i] - 11
																	&& playerY - bulletW / 2 >= screenHeight - (activeTiles[i][2] + enemyWidth / 2 + 30) + baseY
																	&& playerY - bulletW / 2 <= screenHeight - (activeTiles[i][2] - enemyWidth / 2) + baseY + enemyWidth
																	&& currentPlatform != i) {
																playerY = bulletW / 2 + (screenHeight - (activeTiles[i][2] - enemyWidth / 2) + baseY);
																hurtPlayer(activeTiles[i][1] + activeTimers[i]);
															}
															if (activeEnemies[i][2] > 0) {
																// Reaching a type 2 enemy's height starts the
																// flagged sequence. The 10-step upward push is set
																// only on the first trigger, and recoverTicks counts
																// it down at the end of the step.
																if (activeEnemies[i][0] == 2) {
																	if (playerY <= screenHeight - activeEnemies[i][2] + baseY) {
																		bonusActive = false;
																		if (!flagged) {
																			fadeLevel = -10;
																			recoverLimit = 10;
																			recoverTicks = 0;
																		}
																		bossActive = true;
																		flagged = true;
																		playerState = 6;
																		if (levelNumber == 5) {
																			animFrame3[0] = 17;
																			animActive[0] = true;
																		}
																	}
																} else if (playerX >= activeEnemies[i][1] - gateHeight / 2
																		&& playerX <= activeEnemies[i][1] + gateHeight / 2
																		&& playerY + bulletW / 2 >= screenHeight - activeEnemies[i][2] + baseY - gateY / 2
																		&& playerY - bulletW / 2 <= screenHeight - activeEnemies[i][2] + baseY + gateY / 2) {
																	bonusActive = false;
																	if (activeEnemies[i][0] == 0) {
																		// 越靠近中心得分越高
																		if ((bonusCount = 1000
																				- Math.abs(playerX - activeEnemies[i][1]) / 7 * 200)
																				> 1000) {
																			bonusCount = 1000;
																		}
																		ringsCollected += bonusCount;
																		isTransitioning = true;
																		bonusStart = 0;
																	} else if (fadeLevel > -58) {
																		fadeLevel = -58;
																		if ((bonusCount = 1000
																				- Math.abs(playerX - activeEnemies[i][1]) / 7 * 200)
																				> 1000) {
																			bonusCount = 1000;
																		}
																		ringsCollected += bonusCount;
																		isTransitioning = true;
																		bonusStart = 0;
																		playerState = 3;
																		cameraX = 0;
																		jumping = false;
																		airTime = 0;
																	}
																	blockBroken[i] = true;
																	blockRects[i][0] = 0;
																	blockRects[i][1] = activeEnemies[i][1];
																	blockRects[i][2] = activeEnemies[i][2];
																	blockRects[i][3] = activeEnemies[i][0];
																	activeEnemies[i][2] = 0;
																	activeEnemies[i][1] = 0;
																	// Only exactly 1000 gets id 35, and only the 800
																	// band gets 30, because 600 is not above 600.
																	if (bonusCount == 1000) {
																		animFrame3[1] = 35;
																	} else if (bonusCount > 600) {
																		animFrame3[1] = 30;
																	} else {
																		animFrame3[1] = 29;
																	}
																	animActive[1] = true;
																}
															}
														}
														if (!dead && activeBullets[i][2] > 0) {
															int halfW = bulletH / 2;
															int halfH = bulletW / 2;
															// While the alternate hitbox is active mid-jump in
															// blink phases 1 to 3, the alternate sprite size is
															// used.
															if (altHitbox && jumping && blinkPhase < 4 && blinkPhase > 0) {
																halfW = altSpriteW / 2;
																halfH = altSpriteH / 2;
															}
															// The hit area is 6 pixels narrower on each side and
															// 10 pixels shorter at top and bottom than the
															// object's size.
															if (playerX + halfW >= activeBullets[i][1] - coinWidth / 2 + activeBulletTypes[i] + 6
																	&& playerX - halfW <= activeBullets[i][1] + coinWidth / 2 + activeBulletTypes[i] - 6
																	&& playerY + halfH >= screenHeight - activeBullets[i][2] + baseY - flyerHeight / 2 + 10
																	&& playerY - halfH <= screenHeight - activeBullets[i][2] + baseY + flyerHeight / 2 - 10) {
																if (jumping) {
																	coinCollected[i] = true;
																	coinSlots[i][0] = 0;
																	coinSlots[i][1] = activeBullets[i][1] + activeBulletTypes[i];
																	coinSlots[i][2] = activeBullets[i][2];
																	activeBullets[i][2] = 0;
																	activeBullets[i][1] = 0;
																	animFrame3[1] = 25;
																	animActive[1] = true;
																} else {
																	hurtPlayer(activeBullets[i][1] + activeBulletTypes[i]);
																}
															}
														}
													}
												}
												// 金币
												if (activeItems[i][1] > 0 && playerX + bulletH / 2 >= activeItems[i][0] - hitboxH / 2
														&& playerX - bulletH / 2 <= activeItems[i][0] + hitboxH / 2
														&& playerY + bulletW / 2 >= screenHeight - activeItems[i][1] + baseY - bulletHeight / 2
														&& playerY - bulletW / 2 <= screenHeight - activeItems[i][1] + baseY + bulletHeight / 2) {
													coins++;
													dropActive[i] = true;
													dropStates[i][0] = 0;
													dropStates[i][1] = activeItems[i][0];
													dropStates[i][2] = activeItems[i][1];
													activeItems[i][1] = 0;
													activeItems[i][0] = 0;
													animFrame3[1] = 24;
													animActive[1] = true;
												}
											}
										}

										// 下落与卷动
										if (!hitFlags[0] && !hitFlags[1] && !hitFlags[2] && !hitFlags[3]
												&& !hitFlags[4] && !hitFlags[5] && !hitFlags[6]
												&& !hitFlags[7] && !hitFlags[8] && !hitFlags[9]) {
											hidden = false;
											// On precedence: in the stage-end case (jumpTimer 24),
											// or when the player stays at or below line 100, or
											// when a flagged section is aligned to 80, the player
											// just moves by fadeLevel. Everything else scrolls.
											// Both halves need finalStage to be false.
											if (!finalStage && jumpTimer == 24
													|| (playerY + fadeLevel >= 100
															|| flagged && recoverTicks >= recoverLimit && baseY % 80 == 0)
															&& !finalStage) {
												if (playerState == 2) {
													playerState = 3;
												}
												playerY += fadeLevel;
												bossActive = false;
											} else {
												if (playerState == 2) {
													playerState = 3;
												}
												// The final stage scrolls 10 pixels per step. Once
												// jumpTimer passes 24 it is held at 24 and
												// finalStage ends.
												if (finalStage) {
													jumpTimer++;
													baseY += 10;
													if (jumpTimer > 24) {
														jumpTimer = 24;
														finalStage = false;
													}
												} else if (recoverTicks < recoverLimit || !flagged) {
													// The player is held at screen line 100 and the
													// world scrolls instead. playerY 110 with fadeLevel
													// -20 would reach 90, so scrollDelta is 10, playerY
													// becomes 100 and baseY grows by 10.
													int scrollDelta;
													if (flagged) {
														scrollDelta = 100 - playerY;
													} else {
														scrollDelta = 100 - (playerY + fadeLevel);
													}
													playerY = 100;
													if (scrollDelta == 0) {
														if (flagged && recoverTicks < recoverLimit) {
															// In flagged mode this snaps baseY up to the next
															// multiple of 10. With baseY 123 and fadeLevel -10,
															// 3 < 10, so baseY drops by 3 - 10 and becomes 130.
															// setupBossArena runs each time baseY lands on a
															// multiple of 80.
															if (baseY % 10 < -fadeLevel) {
																baseY -= baseY % 10 + fadeLevel;
															} else {
																baseY += 10;
															}
															if (baseY % 80 == 0) {
																setupBossArena(levelNumber);
															}
														} else {
															baseY -= fadeLevel;
														}
													} else if (scrollDelta > 0 && (!flagged || recoverTicks >= recoverLimit)) {
														baseY += scrollDelta;
													}
												}
											}
										}
										updateJump();
										checkFall();
										updateLostRings();
										if (jumping) {
											airTime++;
										}
									}
									if (!finalStage && jumpTimer == 24) {
										// With bonusActive2 set, the stage update waits until
										// frameCount is above 10.
										if (!bonusActive2 || bonusActive2 && frameCount > 10) {
											updateBossMovement(levelNumber);
										}
										checkBossCollision();
									}
									if (flagged && fadeLevel < 0) {
										recoverTicks++;
									}
									updateTimers();
									break;
								case 3:
									if ((pressedKeys & 0x300020) != 0) {
										game.startLevel(levelNumber);
										menuState = 1;
										dirty = true;
										animActive[0] = true;
										animFrame3[0] = 18;
									}
									if (pressedKeys == 4194304) {
										frameDelay = 1;
										menuState = 0;
										game.loadTitleAssets();
										setText(1, " ");
										if (!musicMuted) {
											setText(0, "\u97f3\u4e50 \u5f00");
										} else {
											setText(0, "\u97f3\u4e50 \u5173");
										}
									}
									break;
								case 4:
									game.updateResultScreen();
									break;
								case 5:
									if (pendingAction != -1) {
										pendingAction++;
									}
									game.updateStoryScreen(levelNumber + 1);
									break;
								case 6:
									// Loads stage 7, then state 7 hands it to updateStoryScreen on
									// every step.
									game.loadStory(7);
									pendingAction = 2;
									animFrame3[0] = 34;
									animActive[0] = true;
									animFrame3[1] = 4;
									animActive[1] = true;
									repaintNeeded = true;
									dirty = true;
									menuState = 7;
									break;
								case 7:
									if (pendingAction != -1) {
										pendingAction++;
									}
									game.updateStoryScreen(7);
									break;
								case 8:
									// Any newly pressed key returns to the title.
									if (pressedKeys != 0) {
										frameDelay = 1;
										game.loadTitleAssets();
										menuState = 0;
										cursor = 0;
										setText(1, " ");
										if (!musicMuted) {
											setText(0, "\u97f3\u4e50 \u5f00");
										} else {
											setText(0, "\u97f3\u4e50 \u5173");
										}
										dirty = true;
										repaintNeeded = true;
									}
									break;
								case 9:
									game.handlePauseMenu();
									break;
							}
							break;
						}
						case 1: {
							// 菜单
							GameScreen game = this;
							switch (menuState) {
								default:
									break;
								case 0:
									// (标题画面)
									// 游戏开始
									if ((pressedKeys & 0x100020) != 0
											|| confirmPending) {
										dirty = true;
										menuState = 1;
										repaintNeeded = true;
										setText(0, "\u786e\u5b9a");
										setText(1, " ");
										if (confirmPending) {
											dirty = false;
											confirmPending = false;
										}
										animFrame3[1] = 2;
										animActive[1] = true;
									} else if ((pressedKeys & 0x200000) != 0) {
										// 音乐开关
										if (!musicMuted) {
											stopMusic();
											musicMuted = true;
											setText(0, "\u97f3\u4e50 \u5173");
										} else {
											musicMuted = false;
											setText(0, "\u97f3\u4e50 \u5f00");
											animActive[0] = true;
										}
									} else if ((pressedKeys & 0x400000) != 0
											&& !musicMuted) {
									}
									break;
								case 1:
									// (菜单画面)
									if ((pressedKeys & 0x300020) != 0) {
										// Menu entries 0..5 wrap around, and entry 1 is skipped
										// while running is false.
										switch (cursor) {
											case 0:
												deathCount = 0;
												menuState = 2;
												dirty = true;
												repaintNeeded = true;
												animFrame3[1] = 2;
												animActive[1] = true;
												setText(0, "\u786e\u5b9a");
												setText(1, "\u8fd4\u56de");
												break;
											case 1:
												frameDelay = 4;
												menuState = 0;
												cursor = 0;
												repaintNeeded = true;
												dirty = false;
												break;
											case 2:
												frameDelay = 5;
												menuState = 0;
												cursor = 0;
												repaintNeeded = true;
												dirty = true;
												setText(0, "");
												setText(1, "\u8fd4\u56de");
												break;
											case 3:
												frameDelay = 6;
												menuState = 0;
												cursor = 0;
												repaintNeeded = true;
												dirty = true;
												setText(0, "");
												setText(1, "\u8fd4\u56de");
												break;
											case 4:
												// Entry 4 loads assets 66 to 71 before switching to
												// state 3.
												for (int i = 66; i < 72; i++) {
													loadAsset(i, 0);
												}
												frameDelay = 3;
												menuState = 0;
												cursor = 0;
												repaintNeeded = true;
												dirty = true;
												setText(0, "");
												setText(1, "\u8fd4\u56de");
												break;
											case 5:
												frameDelay = 7;
												menuState = 0;
												cursor = 0;
												repaintNeeded = true;
												break;
											case -2010:
												frameDelay = -4;
												menuState = 0;
												cursor = 0;
												repaintNeeded = true;
												break;
											default:
												break;
										}
									} else if ((pressedKeys & 0x400000) != 0) {
										setText(1, " ");
									} else if ((pressedKeys & 0x10010) != 0) {
										cursor--;
										if (!running && cursor == 1) {
											cursor--;
										}
										if (cursor < 0) {
											cursor = 5;
										}
										dirty = true;
										repaintNeeded = true;
										animFrame3[1] = 1;
										animActive[1] = true;
									} else if ((pressedKeys & 0x40040) != 0) {
										cursor++;
										if (!running && cursor == 1) {
											cursor++;
										}
										if (cursor > 5) {
											cursor = 0;
										}
										dirty = true;
										repaintNeeded = true;
										animFrame3[1] = 1;
										animActive[1] = true;
									}
									break;
								case 2:
									// 选关画面光标上下
									if ((pressedKeys & 0x20004) != 0) {
										cursor--;
										repaintNeeded = true;
										if (cursor < 0)
											cursor = maxScore; // 限制最大关
										dirty = true;
										animFrame3[1] = 1;
										animActive[1] = true;
									} else if ((pressedKeys & 0x80100) != 0) {
										cursor++;
										repaintNeeded = true;
										if (cursor > maxScore)
											cursor = 0; // 限制最大关
										dirty = true;
										animFrame3[1] = 1;
										animActive[1] = true;
									} else if ((pressedKeys & 0x300020) != 0) {
										menuState = 0;
										repaintNeeded = true;
										frameDelay = 2;
										levelNumber = cursor;
										cursor = 0;
										dirty = true;
										// Level 0 goes through loadStory and the pendingAction
										// sequence; every other level starts directly.
										if (levelNumber != 0) {
											pendingAction = 0;
											dirty = true;
											cursor = 0;
											menuState = 1;
											frameDelay = 2;
											dirty = true;
											game.startLevel(levelNumber);
											animActive[0] = true;
											animFrame3[0] = 18;
										} else {
											setText(0, "\u8fdb\u5165");
											setText(1, "");
											game.loadStory(0);
											pendingAction = 2;
											animFrame3[1] = 5;
											animActive[1] = true;
											animFrame3[0] = 3;
											animActive[0] = true;
										}
										// Resetting bonusEnd re-arms the 1.5 s countdown, and the
										// time and pass counters start over.
										bonusEnd = 0;
										elapsedTime = 0;
										currentZone = 0;
									} else if ((pressedKeys & 0x400000) != 0) {
										cursor = 0;
										menuState = 1;
										dirty = true;
										repaintNeeded = true;
										setText(0, "\u786e\u5b9a");
										setText(1, " ");
									}
									break;
							}
							break;
						}
						case 0: {
							// 资源加载
							GameScreen game = this;
							setText(1, " ");
							if (!musicMuted) {
								setText(0, "\u97f3\u4e50 \u5f00");
							} else {
								setText(0, "\u97f3\u4e50 \u5173");
							}
							// The next state is set and a repaint requested before the slow loads,
							// so the following step runs the menu.
							frameDelay = 1;
							dirty = true;
							game.repaint();
							loadMenuImages();

							loadRecords();
							// When LoadingScreen reports a purchase, bossDefeated is set and saved
							// at once.
							if (LoadingScreen.isBought()) {
								bossDefeated = true;
								saveRecords();
							}

							loadAsset(1, 1);
							animFrame3[0] = 1;
							animFrame3[1] = 1;
							animFrame4[0] = 1;
							animFrame4[1] = 1;
							game.loadTitleAssets();
							break;
						}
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
									frameDelay = 0;
									break;
							}
							break;
						default:
							break;
					}

					// 购买确认页
					if (menuState == 111) {
						int mcpKey = 0;
						stopMusic();
						if (musicPlayer != null) {
							musicPlayer.close();
						}
						musicPlayer = null;
						sfxPlayer = null;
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
									frameDelay = 1;
									menuState = 0;
									setText(1, " ");
									if (!musicMuted) {
										setText(0, "\u97f3\u4e50 \u5f00");
									} else {
										setText(0, "\u97f3\u4e50 \u5173");
									}
									loadTitleAssets();
									repaintNeeded = true;
									dirty = true;
								} else {
									// 进入下一关
									setText(0, "\u8fdb\u5165");
									setText(1, "");
									loadStory(levelNumber + 1);
									pendingAction = 2;
									animFrame3[0] = 3;
									animActive[0] = true;
									animFrame3[1] = 4;
									animActive[1] = true;
									repaintNeeded = true;
									dirty = true;
									menuState = 5;
								}
								gameOver = false;
								break;
							case 1:
								frameDelay = 1;
								menuState = 0;
								setText(1, " ");
								if (!musicMuted) {
									setText(0, "\u97f3\u4e50 \u5f00");
								} else {
									setText(0, "\u97f3\u4e50 \u5173");
								}
								loadTitleAssets();
								repaintNeeded = true;
								dirty = true;
								break;
							default:
								break;
						}
					}

					// Music resumes only outside pause (99), the controller state (-1) and loading
					// (0), and only while interrupted and isBgmLooping are both clear. When muted with
					// exitOnQuit set, it is stopped on every step.
					if (!musicMuted) {
						if (!isBgmLooping && frameDelay != 99
								&& !interrupted && frameDelay != -1
								&& frameDelay != 0) {
							resumeMusic();
						}
					} else if (exitOnQuit) {
						stopMusic();
					}

					if (!isBgmLooping) {
						isTimerPaused = true;
					}
					this.repaint();
					Thread.currentThread();
					// The 20 ms sleep sets the polling rate; the logic rate comes from the 100 ms
					// check.
					Thread.sleep(20);
				}
			}
		} catch (Exception error) {
			// Any exception ends the loop for good after it is printed.
			Throwable e = error;
			error.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

	private static void updateAboutScreen() {
		switch (menuState) {
			case 0:
				if ((pressedKeys & 0x300020) != 0) {
					menuState = 1;
					repaintNeeded = true;
					return;
				}
				// This key leaves the screen: cursor 3 is handed on, and menuBusy is cleared with
				// a one-frame delay.
				if ((pressedKeys & 0x400000) != 0) {
					cursor = 3;
					frameDelay = 1;
					menuState = 1;
					repaintNeeded = true;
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
					repaintNeeded = true;
					return;
				}
				if ((pressedKeys & 0x80100) != 0) {
					// scroll down, keeping the last page of lines in view
					if (++cursor > creditLines.length - 11) {
						cursor = creditLines.length - 11;
					}
					repaintNeeded = true;
					return;
				}
				break;

			// State 1 lasts one update and then returns to state 0.
			case 1:
				menuState = 0;
				repaintNeeded = true;
				break;

			default:
				break;
		}
	}

	private static void updateHelpScreen() {
		switch (menuState) {
			case 0:
				if ((pressedKeys & 0x300020) != 0) {
					menuState = 1;
					repaintNeeded = true;
					return;
				}
				if ((pressedKeys & 0x400000) != 0) {
					cursor = 2;
					frameDelay = 1;
					menuState = 1;
					repaintNeeded = true;
					setText(0, "\u786e\u5b9a");
					setText(1, " ");
					menuBusy = false;
					return;
				}
				if ((pressedKeys & 0x20004) != 0) {
					if (--cursor < 0) {
						cursor = 0;
					}
					repaintNeeded = true;
					return;
				}
				if ((pressedKeys & 0x80100) != 0) {
					// The cursor stays within 0 to 67.
					if (++cursor > 67) {
						cursor = 67;
					}
					repaintNeeded = true;
					return;
				}
				break;

			case 1:
				menuState = 0;
				repaintNeeded = true;
				break;

			default:
				break;
		}
	}

	private static void updateSettingsScreen() {
		switch (menuState) {
			case 0:
				cursor = 1;
				if (musicMuted) {
					musicMuted = false;
				} else {
					musicMuted = true;
				}
				frameDelay = 1;
				menuState = 1;
				repaintNeeded = true;
				confirmPending = true;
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
					frameDelay = 1;
					menuState = 1;
					repaintNeeded = true;
					return;
				}
				if ((pressedKeys & 0x40000) != 0) {
					// The cursor wraps between 0 and 1 in either direction.
					if (++cursor > 1) {
						cursor = 0;
					}
					if (musicMuted) {
						musicMuted = false;
					} else {
						musicMuted = true;
					}
					frameDelay = 1;
					menuState = 1;
					repaintNeeded = true;
					return;
				}
				break;

			// State 1 is final here; it stays 1 and no longer asks for a repaint.
			case 1:
				menuState = 1;
				repaintNeeded = false;
				break;

			default:
				break;
		}
	}

	private static void stopMusic() {
		if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
			try {
				// The player is stopped but not closed, so it can still be restarted.
				musicPlayer.stop();
			} catch (MediaException me) {
			}
		}
		exitOnQuit = false;
	}

	private static void resumeMusic() {
		try {
			// Whatever loadAsset last prepared becomes the playing player.
			musicPlayer = sfxPlayer;
			if (musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
				// Realize, volume and start each have their own catch, so a failure in one still
				// lets the later steps run.
				try {
					musicPlayer.realize();
				} catch (Exception e) {
				}
				try {
					((VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl")).setLevel(30);
				} catch (Exception e) {
				}
				try {
					musicPlayer.start();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		exitOnQuit = true;
	}

	// type 0 loads an image; type 1 prepares a MIDI player for the allowed track indices
	private static void loadAsset(int index, int type) {
		// A frameDelay of 20 skips all loading, for images and music alike.
		if (frameDelay == 20) {
			return;
		}
		try {
			if (type == 0) {
				images[index] = Image.createImage("/" + resourceNames[index + 23]);
			}
			if (type != 1) {
				return;
			}
			// Only track indices 0, 3 and 11 to 16 get a player; any other index returns here
			// without touching the current one.
			if (index != 0 && (index < 11 | index > 16) && index != 3) {
				return;
			}
			currentBgmId = index;
			// The old player is closed and dropped before the next is created, so at most one
			// prepared track is held at a time.
			if (sfxPlayer != null) {
				sfxPlayer.close();
				sfxPlayer = null;
				System.gc();
			}
			// Music names sit 246 entries after the image names, so track 11 reads
			// resourceNames[11 + 23 + 246], entry 280.
			InputStream is = jump.app.getClass().getResourceAsStream(resourceNames[currentBgmId + 23 + 246]);
			sfxPlayer = Manager.createPlayer(is, "audio/midi");
			// Track 0 plays once; every other allowed track loops forever (loop count -1).
			if (index != 0) {
				sfxPlayer.setLoopCount(-1);
				return;
			}
			sfxPlayer.setLoopCount(1);
		} catch (Exception e) {
			System.out.println("Img[" + index + "] = is null");
			System.out.println("Img[" + index + "] =" + resourceNames[index + 23]);
		}
	}

	private static void releaseMusic() {
		// Nothing is released while music is muted.
		if (musicMuted || musicPlayer == null || musicPlayer.getState() == Player.CLOSED) {
			return;
		}
		try {
			musicPlayer.stop();
			musicPlayer.close();
			// Nulling the field makes the later null checks in stopMusic and releaseMusic skip the
			// closed player.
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
		case 0:
			// Zero means no wait has started, so the first call stores the current time. While
			// elapsedTime is itself 0, the store repeats on every call.
			if (boyInteractTime == 0L) {
				boyInteractTime = elapsedTime;
			}

			// The 5000 ms check runs before the pacing code. The call that switches to mode 1
			// therefore still takes one horizontal step, and mode 1 starts its own 1000 ms wait on
			// the next call.
			if (boyMode == 0) {
				if (elapsedTime - boyInteractTime > 5000L) {
					int abs;
					// The remainder is taken before abs, so the roll stays in 0..99 even when the int
					// sum overflows or is negative. Below 70 keeps mode 0. The wait start is not
					// cleared when mode 0 stays, so once 5000 ms have passed the 30% roll repeats on
					// every later call until it hits.
					if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 70) {
						boyMode = 0;
					} else {
						boyMode = 1;
						boyInteractTime = 0L;
						pathStep = 0;
					}
				}

				// Mode 0 paces between pixel 40 and pixel 200 at 600 hundredths (6 px) per call.
				// jumpStepCount 0 heads toward 200 and 1 toward 40. At a bound, x snaps exactly to it.
				// For example, with bgScrollX 120, reaching 200 sets bgScrollFine to 8000.
				if (jumpStepCount == 0) {
					if ((bgScrollFine += 600) / 100 + bgScrollX >= 200) {
						bgScrollFine = (200 - bgScrollX) * 100;
						jumpStepCount = 1;
						return;
					}
					break;
				}

				if ((bgScrollFine -= 600) / 100 + bgScrollX <= 40) {
					bgScrollFine = (40 - bgScrollX) * 100;
					jumpStepCount = 0;
					return;
				}
				break;
			}

			if (boyInteractTime == 0L) {
				boyInteractTime = elapsedTime;
			}

			// Mode 1 waits 1000 ms, lowers playerOffsetY until the pixel reaches baseY + 96, and then
			// raises it back to 0. Returning to mode 0 clears the timer, so the 5000 ms wait
			// restarts. pathStep is left at 1 and is zeroed again when the roll picks mode 1.
			if (elapsedTime - boyInteractTime > 1000L) {
				if (pathStep == 0) {
					if ((playerOffsetY -= 600) / 100 + boyAnchorY <= baseY + 96) {
						pathStep = 1;
						playerOffsetY = (baseY + 96 - boyAnchorY) * 100;
						return;
					}
					break;
				}

				if ((playerOffsetY += 600) / 100 >= 0) {
					playerOffsetY = 0;
					boyMode = 0;
					boyInteractTime = 0L;
					return;
				}
			}
			break;
		case 1:
			// Level 1 mode 0 is a zigzag of eight segments, indexed by jumpStepCount 0..7.
			if (boyMode == 0) {
				int targetX = 0;
				// A spinAngleDeg of 0 means "compute the direction". The direction is derived once per
				// segment from a delta of ±4000 across and ±3000 vertically, then kept until the
				// segment end sets spinAngleDeg back to 0.
				if (spinAngleDeg == 0) {
					int dy;
					if (jumpStepCount % 2 == 0) {
						dy = 3000;
					} else {
						dy = -3000;
					}

					switch(jumpStepCount) {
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

					spinAngleDeg = atan2Angle(targetX, dy);
				}

				// The shift applies to the whole product, because >> binds looser than *, so this is
				// (sin * 600) >> 7. That divides by 128 and rounds toward negative infinity. For
				// example, a sine of 64 gives 64 * 600 >> 7 = 300 hundredths, or 3 px per call.
				int stepX = sin(spinAngleDeg) * 6 * 100 >> 7;
				int stepY = sin(spinAngleDeg + 180) * 6 * 100 >> 7;
				bgScrollFine -= stepX;
				playerOffsetY += stepY;
				int limitY;
				// Even segments check against baseY + 272 and odd segments against baseY +
				// 242.
				if (jumpStepCount % 2 == 0) {
					limitY = 272;
				} else {
					limitY = 242;
				}

				// targetX is reused from here on as the pixel x threshold that ends the segment. It is
				// compared with bgScrollFine / 100 + bgScrollX, not used as a delta.
				switch(jumpStepCount) {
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

				// A segment ends only when both the y limit and the x threshold have been passed. Then
				// x and y snap to fixed end values, so rounding in the angle steps never carries into
				// the next segment. The x end values for segments 0..7 are 4000, 8000, 4000, 0, -4000,
				// -8000, -4000, 0. The y end value is -3000 after even segments and 0 after odd ones.
				if (jumpStepCount % 2 == 0) {
					if (baseY + limitY >= playerOffsetY / 100 + boyAnchorY) {
						switch(jumpStepCount) {
						case 0:
						case 6:
							if (targetX <= bgScrollFine / 100 + bgScrollX) {
								spinAngleDeg = 0;
								if (jumpStepCount == 0) {
									bgScrollFine = 4000;
								} else {
									bgScrollFine = -4000;
								}

								jumpStepCount++;
								playerOffsetY = -3000;
								break;
							}
							break update;
						case 2:
						case 4:
							if (targetX >= bgScrollFine / 100 + bgScrollX) {
								spinAngleDeg = 0;
								if (jumpStepCount == 2) {
									bgScrollFine = 4000;
								} else {
									bgScrollFine = -4000;
								}

								jumpStepCount++;
								playerOffsetY = -3000;
							}
							break update;
						default:
							break update;
						}
					}
				} else if (baseY + limitY <= playerOffsetY / 100 + boyAnchorY) {
					switch(jumpStepCount) {
					case 1:
					case 7:
						if (targetX <= bgScrollFine / 100 + bgScrollX) {
							spinAngleDeg = 0;
							if (jumpStepCount == 1) {
								bgScrollFine = 8000;
							} else {
								bgScrollFine = 0;
							}

							jumpStepCount++;
							playerOffsetY = 0;
							// After segment 7 the zigzag wraps to segment 0. This pattern rolls its mode
							// only after segment 5.
							if (jumpStepCount > 7) {
								jumpStepCount = 0;
								break update;
							}
						}
						break;
					case 3:
					case 5:
						if (targetX >= bgScrollFine / 100 + bgScrollX) {
							spinAngleDeg = 0;
							if (jumpStepCount == 3) {
								bgScrollFine = 0;
							} else {
								bgScrollFine = -8000;
							}

							jumpStepCount++;
							playerOffsetY = 0;
							// abs of a remainder by 2 gives boyMode 0 or 1. The timer is cleared first,
							// so mode 1 waits a full 1000 ms. On 0 the zigzag carries on with segment 6.
							if (jumpStepCount == 6) {
								boyInteractTime = 0L;
								if ((boyMode = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 2)) == 1) {
									jumpStepCount = 0;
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

			if (boyInteractTime == 0L) {
				boyInteractTime = elapsedTime;
			}

			// After 1000 ms there are three legs: up to baseY + 128, right to pixel 200, and down
			// to baseY + 282. The zigzag then resumes at segment 2, not 0, with a fresh angle and
			// timer.
			if (elapsedTime - boyInteractTime > 1000L) {
				switch(pathStep) {
				case 0:
					playerOffsetY -= 600;
					if (boyAnchorY + playerOffsetY / 100 <= baseY + 48 + 80) {
						pathStep++;
						playerOffsetY = (baseY + 48 + 80 - boyAnchorY) * 100;
						break update;
					}
					break;
				case 1:
					bgScrollFine += 600;
					if (bgScrollX + bgScrollFine / 100 >= 200) {
						pathStep++;
						bgScrollFine = (200 - bgScrollX) * 100;
						break update;
					}
					break;
				case 2:
					playerOffsetY += 600;
					if (boyAnchorY + playerOffsetY / 100 >= baseY + 202 + 80) {
						pathStep = 0;
						boyMode = 0;
						jumpStepCount = 2;
						spinAngleDeg = 0;
						playerOffsetY = 0;
						boyInteractTime = 0L;
					}
					break;
				default:
					break;
				}

				return;
			}
			break;
		case 2:
			if (boyMode == 0) {
				// There are two five-leg rectangles, chosen by jumpStepCount and indexed by pathStep.
				// In the jumpStepCount 0 variant, the horizontal legs stop at pixels 40, 200 and 120
				// but snap to -8000, 8000 and 0. These agree when bgScrollX is 120. Vertical legs go
				// to -16800 (168 px) and back to 0.
				if (jumpStepCount == 0) {
					switch(pathStep) {
					case 0:
						if ((bgScrollFine -= 600) / 100 + bgScrollX <= 40) {
							bgScrollFine = -8000;
							pathStep++;
							break update;
						}
						break;
					case 1:
						if ((playerOffsetY -= 600) <= -16800) {
							playerOffsetY = -16800;
							pathStep++;
							break update;
						}
						break;
					case 2:
						if ((bgScrollFine += 600) / 100 + bgScrollX >= 200) {
							bgScrollFine = 8000;
							pathStep++;
							break update;
						}
						break;
					case 3:
						if ((playerOffsetY += 600) >= 0) {
							playerOffsetY = 0;
							pathStep++;
							break update;
						}
						break;
					case 4:
						if ((bgScrollFine -= 600) / 100 + bgScrollX <= 120) {
							// The roll is 0..99: below 25 gives mode 1, 25..49 gives mode 2, and the rest
							// stays in mode 0. jumpStepCount is already 0 here, which modes 1 and 2 then
							// use as their leg index.
							bgScrollFine = 0;
							pathStep = 0;
							boyMode = 0;
							boyInteractTime = 0L;
							int abs;
							if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
								boyMode = 1;
								break update;
							}

							if (abs < 50) {
								boyMode = 2;
							}
						}
						break;
					default:
						break;
					}

					return;
				}

				switch(pathStep) {
				case 0:
					if ((bgScrollFine += 600) >= 8000) {
						bgScrollFine = 8000;
						pathStep++;
						break update;
					}
					break;
				case 1:
					if ((playerOffsetY -= 600) <= -16800) {
						playerOffsetY = -16800;
						pathStep++;
						break update;
					}
					break;
				case 2:
					if ((bgScrollFine -= 600) <= -8000) {
						bgScrollFine = -8000;
						pathStep++;
						break update;
					}
					break;
				case 3:
					if ((playerOffsetY += 600) >= 0) {
						playerOffsetY = 0;
						pathStep++;
						break update;
					}
					break;
				case 4:
					if ((bgScrollFine += 600) >= 0) {
						bgScrollFine = 0;
						pathStep = 0;
						boyMode = 0;
						boyInteractTime = 0L;
						// Clearing jumpStepCount makes the next rectangle the pixel-bounded variant. It
						// also gives modes 1 and 2 leg index 0.
						jumpStepCount = 0;
						int abs;
						if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
							boyMode = 1;
							break update;
						}

						if (abs < 50) {
							boyMode = 2;
						}
					}
					break;
				default:
					break;
				}

				return;
			}

			if (boyMode == 1) {
				if (boyInteractTime == 0L) {
					boyInteractTime = elapsedTime;
				}

				if (elapsedTime - boyInteractTime > 1000L) {
					// Leg 0 is a diagonal at the fixed 6 px step toward x -8000 and y -9600. The angle
					// is recomputed each call rather than cached. Leg 1 returns y to 0. Mode 0 is then
					// resumed at pathStep 4 with jumpStepCount 1, whose last leg brings x from -8000
					// back to 0.
					if (jumpStepCount == 0) {
						int angle;
						int stepX = sin(angle = atan2Angle(8000, 9600)) * 6 * 100 >> 7;
						int stepY = sin(angle + 180) * 6 * 100 >> 7;
						bgScrollFine -= stepX;
						playerOffsetY += stepY;
						if (bgScrollFine <= -8000 && playerOffsetY <= -9600) {
							// Java integer division truncates toward zero, so this drops sub-pixel parts.
							// For example, -8037 / 100 * 100 = -8000. Both axes must pass their targets
							// before the leg ends. The axis that gets there first keeps moving, and its
							// overshoot is only truncated, not clamped.
							bgScrollFine = bgScrollFine / 100 * 100;
							playerOffsetY = playerOffsetY / 100 * 100;
							jumpStepCount++;
						}

						return;
					}

					if ((playerOffsetY += 600) >= 0) {
						playerOffsetY = 0;
						jumpStepCount = 1;
						boyMode = 0;
						pathStep = 4;
						return;
					}
				}
				break;
			}

			if (boyInteractTime == 0L) {
				boyInteractTime = elapsedTime;
			}

			// This mirrors mode 1 with x heading to +8000. It hands back at pathStep 4 with
			// jumpStepCount 0, whose last leg moves x down until the pixel is 120 and snaps it to 0.
			if (elapsedTime - boyInteractTime > 1000L) {
				if (jumpStepCount == 0) {
					int angle;
					int stepX = sin(angle = atan2Angle(8000, 9600)) * 6 * 100 >> 7;
					int stepY = sin(angle + 180) * 6 * 100 >> 7;
					bgScrollFine += stepX;
					playerOffsetY += stepY;
					if (bgScrollFine >= 8000 && playerOffsetY <= -9600) {
						bgScrollFine = bgScrollFine / 100 * 100;
						playerOffsetY = playerOffsetY / 100 * 100;
						jumpStepCount++;
					}

					return;
				}

				if ((playerOffsetY += 600) >= 0) {
					playerOffsetY = 0;
					jumpStepCount = 0;
					boyMode = 0;
					pathStep = 4;
					return;
				}
			}
			break;
		case 3:
			if (boyMode == 0) {
				// Two mirrored eight-leg loops are chosen by jumpStepCount (0 or not) and indexed by
				// pathStep. Each leg aims with a ±4000 x and ±2400 y delta. The direction is cached in
				// spinAngleDeg until the leg ends. In variant 0, legs end at x -4000, -8000, -4000, 0,
				// 4000, 8000, 4000, 0, with y alternating 2400, 0, -2400, 0.
				if (jumpStepCount == 0) {
					int dx = 0;
					int dy = 0;
					if (spinAngleDeg == 0) {
						switch(pathStep) {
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

						switch(pathStep) {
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

						spinAngleDeg = atan2Angle(dx, dy);
					}

					bgScrollFine -= sin(spinAngleDeg) * 6 * 100 >> 7;
					playerOffsetY += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
					switch(pathStep) {
					case 0:
					case 4:
						if (2400 <= playerOffsetY) {
							if (pathStep == 0) {
								if (-4000 >= bgScrollFine) {
									bgScrollFine = -4000;
									playerOffsetY = 2400;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							if (4000 <= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = 2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
						}
						break;
					case 1:
					case 5:
						// Legs 1, 5, 2 and 6 end on screen-relative limits, baseY + 296 and + 272,
						// yet snap playerOffsetY to fixed offsets of 0 and -2400.
						if (baseY + 216 + 80 >= boyAnchorY + playerOffsetY / 100) {
							if (pathStep == 1) {
								if (-8000 >= bgScrollFine) {
									bgScrollFine = -8000;
									playerOffsetY = 0;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							if (8000 <= bgScrollFine) {
								bgScrollFine = 8000;
								playerOffsetY = 0;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
						}
						break;
					case 2:
					case 6:
						if (baseY + 192 + 80 >= boyAnchorY + playerOffsetY / 100) {
							if (pathStep == 2) {
								if (-4000 <= bgScrollFine) {
									bgScrollFine = -4000;
									playerOffsetY = -2400;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							if (4000 >= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = -2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
						}
						break;
					case 3:
					case 7:
						if (playerOffsetY >= 0) {
							// playerOffsetY is zeroed as soon as it passes 0, even on calls where x has not
							// reached its end yet. y then holds at 0 while x finishes the leg.
							playerOffsetY = 0;
							if (pathStep == 3) {
								if (bgScrollFine >= 0) {
									bgScrollFine = 0;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							// The roll is 25% mode 1, 25% mode 2 and 50% stay. Modes 1 and 2 start with
							// jumpStepCount 0 as their leg index. Staying keeps jumpStepCount, so the
							// same loop variant repeats.
							if (bgScrollFine <= 0) {
								bgScrollFine = 0;
								pathStep = 0;
								boyInteractTime = 0L;
								spinAngleDeg = 0;
								int abs;
								if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
									boyMode = 1;
									jumpStepCount = 0;
									break update;
								}

								if (abs < 50) {
									boyMode = 2;
									jumpStepCount = 0;
									break update;
								}

								boyMode = 0;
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
				if (spinAngleDeg == 0) {
					switch(pathStep) {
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

					switch(pathStep) {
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

					spinAngleDeg = atan2Angle(dx, dy);
				}

				bgScrollFine -= sin(spinAngleDeg) * 6 * 100 >> 7;
				playerOffsetY += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
				switch(pathStep) {
				case 0:
				case 4:
					if (-2400 >= playerOffsetY) {
						if (pathStep == 0) {
							if (4000 <= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = -2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
							break;
						}

						if (-4000 >= bgScrollFine) {
							bgScrollFine = -4000;
							playerOffsetY = -2400;
							pathStep++;
							spinAngleDeg = 0;
							break update;
						}
					}
					break;
				case 1:
				case 5:
					if (playerOffsetY >= 0) {
						if (pathStep == 1) {
							if (8000 <= bgScrollFine) {
								bgScrollFine = 8000;
								playerOffsetY = 0;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
							break;
						}

						if (-8000 >= bgScrollFine) {
							bgScrollFine = -8000;
							playerOffsetY = 0;
							pathStep++;
							spinAngleDeg = 0;
							break update;
						}
					}
					break;
				case 2:
				case 6:
					if (2400 <= playerOffsetY) {
						if (pathStep == 2) {
							if (4000 >= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = 2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
							break;
						}

						if (-4000 <= bgScrollFine) {
							bgScrollFine = -4000;
							playerOffsetY = 2400;
							pathStep++;
							spinAngleDeg = 0;
							break update;
						}
					}
					break;
				case 3:
				case 7:
					if (playerOffsetY <= 0) {
						// Same as the other loop: y is pinned at 0 from the first call it passes, while
						// x completes the leg.
						playerOffsetY = 0;
						if (pathStep == 3) {
							if (bgScrollFine <= 0) {
								bgScrollFine = 0;
								spinAngleDeg = 0;
								pathStep++;
								break update;
							}
							break;
						}

						if (bgScrollFine >= 0) {
							bgScrollFine = 0;
							pathStep = 0;
							spinAngleDeg = 0;
							boyInteractTime = 0L;
							int abs;
							if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
								boyMode = 1;
								jumpStepCount = 0;
								break update;
							}

							if (abs < 50) {
								boyMode = 2;
								jumpStepCount = 0;
								break update;
							}

							boyMode = 0;
						}
					}
					break;
				default:
					break;
				}

				return;
			}

			// Mode 1 is a four-leg diamond through (-8000, -9600), (0, -19200), (8000, -9600) and
			// back to (0, 0). It ends with jumpStepCount 0, while mode 2 ends with 1. The next mode-0
			// loop is therefore variant 0 after mode 1 and variant 1 after mode 2.
			if (boyMode == 1) {
				if (boyInteractTime == 0L) {
					boyInteractTime = elapsedTime;
				}

				if (elapsedTime - boyInteractTime > 1000L) {
					int dx = 0;
					int dy = 0;
					if (spinAngleDeg == 0) {
						switch(jumpStepCount) {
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

						spinAngleDeg = atan2Angle(dx, dy);
					}

					bgScrollFine -= sin(spinAngleDeg) * 6 * 100 >> 7;
					playerOffsetY += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
					switch(jumpStepCount) {
					case 0:
						if (-9600 >= playerOffsetY && -8000 >= bgScrollFine) {
							bgScrollFine = -8000;
							playerOffsetY = -9600;
							spinAngleDeg = 0;
							jumpStepCount++;
							break update;
						}
						break;
					case 1:
						if (-19200 >= playerOffsetY && bgScrollFine >= 0) {
							bgScrollFine = 0;
							playerOffsetY = -19200;
							spinAngleDeg = 0;
							jumpStepCount++;
							break update;
						}
						break;
					case 2:
						if (-9600 <= playerOffsetY && 8000 <= bgScrollFine) {
							bgScrollFine = 8000;
							playerOffsetY = -9600;
							spinAngleDeg = 0;
							jumpStepCount++;
							break update;
						}
						break;
					case 3:
						if (playerOffsetY >= 0 && bgScrollFine <= 0) {
							bgScrollFine = 0;
							playerOffsetY = 0;
							spinAngleDeg = 0;
							jumpStepCount = 0;
							boyMode = 0;
							pathStep = 0;
						}
						break;
					default:
						break;
					}

					return;
				}
				break;
			}

			if (boyInteractTime == 0L) {
				boyInteractTime = elapsedTime;
			}

			// This mirrors mode 1's diamond on x. Legs still snap to exact vertices, so rounding does
			// not build up over a lap.
			if (elapsedTime - boyInteractTime > 1000L) {
				int dx = 0;
				int dy = 0;
				if (spinAngleDeg == 0) {
					switch(jumpStepCount) {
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

					spinAngleDeg = atan2Angle(dx, dy);
				}

				bgScrollFine -= sin(spinAngleDeg) * 6 * 100 >> 7;
				playerOffsetY += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
				switch(jumpStepCount) {
				case 0:
					if (-9600 >= playerOffsetY && 8000 <= bgScrollFine) {
						bgScrollFine = 8000;
						playerOffsetY = -9600;
						spinAngleDeg = 0;
						jumpStepCount++;
						break update;
					}
					break;
				case 1:
					if (-19200 >= playerOffsetY && bgScrollFine <= 0) {
						bgScrollFine = 0;
						playerOffsetY = -19200;
						spinAngleDeg = 0;
						jumpStepCount++;
						break update;
					}
					break;
				case 2:
					if (-9600 <= playerOffsetY && -8000 >= bgScrollFine) {
						bgScrollFine = -8000;
						playerOffsetY = -9600;
						spinAngleDeg = 0;
						jumpStepCount++;
						break update;
					}
					break;
				case 3:
					if (playerOffsetY >= 0 && bgScrollFine >= 0) {
						bgScrollFine = 0;
						playerOffsetY = 0;
						spinAngleDeg = 0;
						jumpStepCount = 1;
						boyMode = 0;
						pathStep = 0;
					}
					break;
				default:
					break;
				}

				return;
			}
			break;
		case 4:
			// This is the level 1 zigzag with 4800 (48 px) vertical deltas and limits of baseY +
			// 320 and + 272. The mode roll happens only after segment 7, not after segment 5.
			if (boyMode == 0) {
				int targetX = 0;
				if (spinAngleDeg == 0) {
					int dy;
					if (jumpStepCount % 2 == 0) {
						dy = 4800;
					} else {
						dy = -4800;
					}

					switch(jumpStepCount) {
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

					spinAngleDeg = atan2Angle(targetX, dy);
				}

				int stepX = sin(spinAngleDeg) * 6 * 100 >> 7;
				int stepY = sin(spinAngleDeg + 180) * 6 * 100 >> 7;
				bgScrollFine -= stepX;
				playerOffsetY += stepY;
				int limitY;
				if (jumpStepCount % 2 == 0) {
					limitY = 320;
				} else {
					limitY = 272;
				}

				switch(jumpStepCount) {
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

				if (jumpStepCount % 2 == 0) {
					if (baseY + limitY >= playerOffsetY / 100 + boyAnchorY) {
						switch(jumpStepCount) {
						case 0:
						case 6:
							if (targetX <= bgScrollFine / 100 + bgScrollX) {
								spinAngleDeg = 0;
								if (jumpStepCount == 0) {
									bgScrollFine = 4000;
								} else {
									bgScrollFine = -4000;
								}

								jumpStepCount++;
								playerOffsetY = -4800;
								break;
							}
							break update;
						case 2:
						case 4:
							if (targetX >= bgScrollFine / 100 + bgScrollX) {
								spinAngleDeg = 0;
								if (jumpStepCount == 2) {
									bgScrollFine = 4000;
								} else {
									bgScrollFine = -4000;
								}

								jumpStepCount++;
								playerOffsetY = -4800;
							}
							break update;
						default:
							break update;
						}
					}
				} else if (baseY + limitY <= playerOffsetY / 100 + boyAnchorY) {
					switch(jumpStepCount) {
					case 1:
					case 7:
						if (targetX <= bgScrollFine / 100 + bgScrollX) {
							spinAngleDeg = 0;
							if (jumpStepCount == 1) {
								bgScrollFine = 8000;
							} else {
								bgScrollFine = 0;
							}

							jumpStepCount++;
							playerOffsetY = 0;
							if (jumpStepCount > 7) {
								jumpStepCount = 0;
								boyInteractTime = 0L;
								int abs;
								// The roll is 25/25/50 as elsewhere. jumpStepCount has just wrapped to 0,
								// which mode 1 and 2 use as their leg index.
								if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
									boyMode = 1;
									break;
								}

								if (abs < 50) {
									boyMode = 2;
								}
								break update;
							}
						}
						break;
					case 3:
					case 5:
						if (targetX >= bgScrollFine / 100 + bgScrollX) {
							spinAngleDeg = 0;
							if (jumpStepCount == 3) {
								bgScrollFine = 0;
							} else {
								bgScrollFine = -8000;
							}

							jumpStepCount++;
							playerOffsetY = 0;
						}
						break;
					default:
						break;
					}
				}

				return;
			}

			if (boyMode == 1) {
				if (boyInteractTime == 0L) {
					boyInteractTime = elapsedTime;
				}

				if (elapsedTime - boyInteractTime > 1000L) {
					// Mode 1 is a rectangle: left to -8000, up to -16800, right to 8000, down to 0,
					// then back to x 0. It ends at (0, 0), where segment 4 starts, so the zigzag
					// resumes there.
					switch(jumpStepCount) {
					case 0:
						bgScrollFine -= 600;
						if (-8000 >= bgScrollFine) {
							jumpStepCount++;
							bgScrollFine = -8000;
							break update;
						}
						break;
					case 1:
						playerOffsetY -= 600;
						if (-16800 >= playerOffsetY) {
							jumpStepCount++;
							playerOffsetY = -16800;
							break update;
						}
						break;
					case 2:
						bgScrollFine += 600;
						if (8000 <= bgScrollFine) {
							jumpStepCount++;
							bgScrollFine = 8000;
							break update;
						}
						break;
					case 3:
						playerOffsetY += 600;
						if (playerOffsetY >= 0) {
							jumpStepCount++;
							playerOffsetY = 0;
							break update;
						}
						break;
					case 4:
						bgScrollFine -= 600;
						if (bgScrollFine <= 0) {
							bgScrollFine = 0;
							boyMode = 0;
							jumpStepCount = 4;
							playerOffsetY = 0;
							spinAngleDeg = 0;
						}
						break;
					default:
						break;
					}

					return;
				}
				break;
			}

			if (boyInteractTime == 0L) {
				boyInteractTime = elapsedTime;
			}

			if (elapsedTime - boyInteractTime > 1000L) {
				// This mirrors mode 1's rectangle. It ends at (0, 0) and resumes the zigzag at segment
				// 0, which also starts from there.
				switch(jumpStepCount) {
				case 0:
					bgScrollFine += 600;
					if (8000 <= bgScrollFine) {
						jumpStepCount++;
						bgScrollFine = 8000;
						break update;
					}
					break;
				case 1:
					playerOffsetY -= 600;
					if (-16800 >= playerOffsetY) {
						jumpStepCount++;
						playerOffsetY = -16800;
						break update;
					}
					break;
				case 2:
					bgScrollFine -= 600;
					if (-8000 >= bgScrollFine) {
						jumpStepCount++;
						bgScrollFine = -8000;
						break update;
					}
					break;
				case 3:
					playerOffsetY += 600;
					if (playerOffsetY >= 0) {
						jumpStepCount++;
						playerOffsetY = 0;
						break update;
					}
					break;
				case 4:
					bgScrollFine += 600;
					if (bgScrollFine >= 0) {
						bgScrollFine = 0;
						boyMode = 0;
						jumpStepCount = 0;
						playerOffsetY = 0;
						spinAngleDeg = 0;
					}
					break;
				default:
					break;
				}

				return;
			}
			break;
		case 5:
			if (boyMode == 0) {
				// This uses the same two mirrored eight-leg loops and the same end-of-lap roll as
				// level 3.
				if (jumpStepCount == 0) {
					int dx = 0;
					int dy = 0;
					if (spinAngleDeg == 0) {
						switch(pathStep) {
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

						switch(pathStep) {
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

						spinAngleDeg = atan2Angle(dx, dy);
					}

					bgScrollFine -= sin(spinAngleDeg) * 6 * 100 >> 7;
					playerOffsetY += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
					switch(pathStep) {
					case 0:
					case 4:
						if (2400 <= playerOffsetY) {
							if (pathStep == 0) {
								if (-4000 >= bgScrollFine) {
									bgScrollFine = -4000;
									playerOffsetY = 2400;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							if (4000 <= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = 2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
						}
						break;
					case 1:
					case 5:
						if (baseY + 216 + 80 >= boyAnchorY + playerOffsetY / 100) {
							if (pathStep == 1) {
								if (-8000 >= bgScrollFine) {
									bgScrollFine = -8000;
									playerOffsetY = 0;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							if (8000 <= bgScrollFine) {
								bgScrollFine = 8000;
								playerOffsetY = 0;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
						}
						break;
					case 2:
					case 6:
						if (baseY + 192 + 80 >= boyAnchorY + playerOffsetY / 100) {
							if (pathStep == 2) {
								if (-4000 <= bgScrollFine) {
									bgScrollFine = -4000;
									playerOffsetY = -2400;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							if (4000 >= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = -2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
						}
						break;
					case 3:
					case 7:
						if (playerOffsetY >= 0) {
							playerOffsetY = 0;
							if (pathStep == 3) {
								if (bgScrollFine >= 0) {
									bgScrollFine = 0;
									pathStep++;
									spinAngleDeg = 0;
									break update;
								}
								break;
							}

							if (bgScrollFine <= 0) {
								bgScrollFine = 0;
								pathStep = 0;
								boyInteractTime = 0L;
								spinAngleDeg = 0;
								int abs;
								if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
									boyMode = 1;
									jumpStepCount = 0;
									break update;
								}

								if (abs < 50) {
									boyMode = 2;
									jumpStepCount = 0;
									break update;
								}

								boyMode = 0;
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
				if (spinAngleDeg == 0) {
					switch(pathStep) {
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

					switch(pathStep) {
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

					spinAngleDeg = atan2Angle(dx, dy);
				}

				bgScrollFine -= sin(spinAngleDeg) * 6 * 100 >> 7;
				playerOffsetY += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
				switch(pathStep) {
				case 0:
				case 4:
					if (-2400 >= playerOffsetY) {
						if (pathStep == 0) {
							if (4000 <= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = -2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
							break;
						}

						if (-4000 >= bgScrollFine) {
							bgScrollFine = -4000;
							playerOffsetY = -2400;
							pathStep++;
							spinAngleDeg = 0;
							break update;
						}
					}
					break;
				case 1:
				case 5:
					if (playerOffsetY >= 0) {
						if (pathStep == 1) {
							if (8000 <= bgScrollFine) {
								bgScrollFine = 8000;
								playerOffsetY = 0;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
							break;
						}

						if (-8000 >= bgScrollFine) {
							bgScrollFine = -8000;
							playerOffsetY = 0;
							pathStep++;
							spinAngleDeg = 0;
							break update;
						}
					}
					break;
				case 2:
				case 6:
					if (2400 <= playerOffsetY) {
						if (pathStep == 2) {
							if (4000 >= bgScrollFine) {
								bgScrollFine = 4000;
								playerOffsetY = 2400;
								pathStep++;
								spinAngleDeg = 0;
								break update;
							}
							break;
						}

						if (-4000 <= bgScrollFine) {
							bgScrollFine = -4000;
							playerOffsetY = 2400;
							pathStep++;
							spinAngleDeg = 0;
							break update;
						}
					}
					break;
				case 3:
				case 7:
					if (playerOffsetY <= 0) {
						playerOffsetY = 0;
						if (pathStep == 3) {
							if (bgScrollFine <= 0) {
								bgScrollFine = 0;
								spinAngleDeg = 0;
								pathStep++;
								break update;
							}
							break;
						}

						if (bgScrollFine >= 0) {
							bgScrollFine = 0;
							pathStep = 0;
							spinAngleDeg = 0;
							boyInteractTime = 0L;
							int abs;
							if ((abs = Math.abs((random.nextInt() + (int)System.currentTimeMillis()) % 100)) < 25) {
								boyMode = 1;
								jumpStepCount = 0;
								break update;
							}

							if (abs < 50) {
								boyMode = 2;
								jumpStepCount = 0;
								break update;
							}

							boyMode = 0;
						}
					}
					break;
				default:
					break;
				}

				return;
			}

			if (boyMode == 1) {
				if (boyInteractTime == 0L) {
					boyInteractTime = elapsedTime;
				}

				if (elapsedTime - boyInteractTime > 1000L) {
					// 沿圆周运动，角度转满一圈后复位
					bgScrollFine = sin(spinAngleDeg) * 8000 >> 7;
					playerOffsetY = (sin(spinAngleDeg + 180) * 8000 >> 7) - 8000;
					// The angle steps by 12 per call modulo 720, so a run lasts 720 / 12 = 60 calls.
					// Mode 0 zeroes spinAngleDeg before the roll, so every run starts at 0 and stops
					// when the angle wraps back to 0. That also leaves 0, the "compute the direction"
					// state mode 0 expects.
					if ((spinAngleDeg = (spinAngleDeg + 12) % 720) == 0) {
						boyMode = 0;
						jumpStepCount = 0;
						boyInteractTime = 0L;
						pathStep = 0;
						bgScrollFine = 0;
						playerOffsetY = 0;
					}

					return;
				}
				break;
			}

			if (boyInteractTime == 0L) {
				boyInteractTime = elapsedTime;
			}

			if (elapsedTime - boyInteractTime > 1000L) {
				// This mirrors mode 1 with x negated. The same 60-call cycle applies, and it resets to
				// (0, 0) when the angle wraps.
				bgScrollFine = -(sin(spinAngleDeg) * 8000 >> 7);
				playerOffsetY = (sin(spinAngleDeg + 180) * 8000 >> 7) - 8000;
				if ((spinAngleDeg = (spinAngleDeg + 12) % 720) == 0) {
					boyMode = 0;
					jumpStepCount = 0;
					boyInteractTime = 0L;
					pathStep = 0;
					bgScrollFine = 0;
					playerOffsetY = 0;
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
	private static void setupBossArena(int levelIndex) {
		finalStage = true;
		flagged = false;
		bgScrollFine = 0;
		playerOffsetY = 0;
		boyMode = 0;
		jumpStepCount = 0;
		boyInteractTime = 0;
		pathStep = 0;             
		spinAngleDeg = 0;
		jumpTimer = 0;
				switch(levelIndex)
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

						bgScrollX = 120;
						boyAnchorY = baseY + screenHeight + 192;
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
						bgScrollX = 120;
						boyAnchorY = baseY + screenHeight + 202;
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

						bgScrollX = 120;
						boyAnchorY = baseY + screenHeight + 192;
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
						bgScrollX = 120;
						boyAnchorY = baseY + screenHeight + 216;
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

						bgScrollX = 120;
						boyAnchorY = baseY + screenHeight + 240;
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
						activeTiles[1][2] = baseY + screenHeight + (40 - (enemyWidth/2)) + 10;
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
						bgScrollX = 120;
						boyAnchorY = baseY + screenHeight + 216;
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
	private static void updateRecordsScreen() {
		switch (menuState) {
				case 0:
					if ((GameScreen.pressedKeys & 0x300020) != 0) {
							GameScreen.menuState = 1;
							GameScreen.repaintNeeded = true;
							pendingAction = -1;
							if (((GameScreen.animFrame4[1] < 5) || (GameScreen.animFrame4[1] > 10)) && (musicMuted == false)) {

									return;
							}
							return;
					} else if ((GameScreen.pressedKeys & 0x400000) != 0) {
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
						GameScreen.setText(0, "\u786e\u5b9a");
						GameScreen.setText(1, " ");

						menuBusy = false;
						return;
					} else if ((pressedKeys & 0x10000) != 0 ) {
						// cursor wraps over the seven entries 0..6 in both directions.
						if (--GameScreen.cursor < 0) {
							GameScreen.cursor = 6;
						}
						GameScreen.repaintNeeded = true;
						return;

					} else if ((GameScreen.pressedKeys & 0x40000) != 0) {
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
	 * results[0][3] is the target value and results[1][3] the shown value, which climbs toward
	 * it one step per call.
	 */
	private void updateResultScreen() {
		if ((pressedKeys & 0x300020) != 0) {
				// A confirm press while still counting copies the whole row and finishes the count
				// at once. Only a press once the two match moves on.
				if (results[0][3] != results[1][3]) {
						for (int idx = 0; idx < 4; idx++) {
								results[1][idx] = results[0][idx];
						}
						if (musicMuted == false) {
						}	
				} else {
						// With bossDefeated set, the next level is unlocked and loaded, as after a
						// purchase. Otherwise the screen goes to state 111 with deathCount forced to 3.
						if (bossDefeated) {
								if (levelNumber < 5 && maxScore == levelNumber) {
									maxScore++;
									saveRecords();
								}
								GameScreen.setText(0, "\u8fdb\u5165");
								GameScreen.setText(1, "");
								loadStory(levelNumber + 1);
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
							GameScreen.setText(0, "");
							GameScreen.setText(1, "");
						}
				}
		}
		if (results[1][0] == 0) {
			animFrame3[1] = 21;
			animActive[1] = true;
		}
		if (results[0][3] != results[1][3]) {
				// Steps are 1000 when the target exceeds 2000, else 100, e.g. target 2500 from 0
				// shows 1000, 2000, then 3000 clamped to 2500.
				if (results[0][3] > 2000) {
						results[1][3] += 1000;
				} else {
						results[1][3] += 100;
				}
				// Also covers a shown value already above the target: it is pulled straight down
				// to it.
				if (results[1][3] >= results[0][3]) {
						results[1][3] = results[0][3];
				}
		}
	}

	/**
	 * Handle selections.
	 */
	private void updateStoryScreen(int storyIndex) 
	{
		if ((pressedKeys & 0x100020) != 0) {
			// pendingAction -1 means no page transition is in progress. A press during one only
			// clears it, so a transition is never advanced twice by one press.
			if (pendingAction == -1) {
				// Last page reached (cursorX counts 0..lineCount - 1).
				if (cursorX >= (lineCount - 1)) {
					if (levelNumber == 0 && menuState == 0) {
						dirty = true;
						cursor = 0;
						menuState = 1;
						frameDelay = 2;
						startLevel(levelNumber);
						animActive[0] = true;
						animFrame3[0] = 18;
						return;
					} else if (storyIndex == 6) {
						menuState = 6;
						animActive[0] = true;
						animFrame3[0] = 33;
						GameScreen.setText(1, "");
						GameScreen.setText(0, "\u8fdb\u5165");
						return;
					}  else if (storyIndex == 7) {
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
						GameScreen.setText(1, "");
						GameScreen.setText(0, "");
					} else {
						GameScreen.frameDelay = 1;
						loadTitleAssets();
						GameScreen.menuState = 2;
						GameScreen.cursor = levelNumber + 1;
						GameScreen.setText(1, "\u8fd4\u56de");						
						GameScreen.setText(0, "\u786e\u5b9a");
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
				switch (storyIndex) {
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
		} else if ((pressedKeys & 0x200000) != 0) {
			if (levelNumber == 0 && menuState == 0) {
				GameScreen.dirty = true;
				GameScreen.cursor = 0;
				GameScreen.menuState = 1;
				GameScreen.frameDelay = 2;
				startLevel(levelNumber);
				animActive[0] = true;
				animFrame3[0] = 18;
				return;
			} else if (storyIndex == 6) {
				GameScreen.menuState = 6;
				animActive[0] = true;
				animFrame3[0] = 33;
				GameScreen.setText(1, "");
				GameScreen.setText(0, "\u8fdb\u5165");
				return;
			} else if (storyIndex == 7) {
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
				GameScreen.setText(1, "");
				GameScreen.setText(0, "");
			} else {
				GameScreen.frameDelay = 1;
				loadTitleAssets();
				GameScreen.menuState = 2;
				GameScreen.cursor = levelNumber + 1;
				GameScreen.setText(1, "\u8fd4\u56de");						
				GameScreen.setText(0, "\u786e\u5b9a");
			}
			GameScreen.dirty = true;
			GameScreen.repaintNeeded = true;
		}
	}

	private static void checkBossCollision() {
		int halfW = bulletH / 2;
		int halfH = bulletW / 2;
		if(altHitbox && jumping && blinkPhase < 4 && blinkPhase > 0) {
			halfW = altSpriteW / 2;
			halfH = altSpriteH / 2;
		}

		// The obstacle centre is x = bgScrollX + bgScrollFine/100, y = screenHeight - (boyAnchorY
		// + playerOffsetY/100) + baseY. The fine values are in hundredths of a pixel, so bgScrollFine 250
		// adds 2 pixels. The obstacle box reaches 14 pixels either side of the centre horizontally
		// and 12 vertically.
		if(playerX + halfW >= bgScrollX - 14 + bgScrollFine / 100 && playerX - halfW <= bgScrollX + 14 + bgScrollFine / 100 && playerY + halfH >= screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY - 12 && playerY - halfH <= screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY + 12) {
			// The axis with the larger centre-to-centre distance decides the push-out direction. A
			// mostly sideways overlap pushes the player sideways; otherwise it pushes vertically.
			if(Math.abs(bgScrollX + bgScrollFine / 100 - playerX) >= Math.abs(screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY - playerY)) {
				if(playerY > screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY) {
					fadeLevel = 1;
					if(playerState < 6) {
						playerState = 8;
					}
				} else {
					fadeLevel = -15;
				}

				if(bgScrollX + bgScrollFine / 100 > playerX) {
					// The player is placed one pixel clear of the box edge, so the same contact is not
					// detected again next tick.
					playerX = bgScrollX + bgScrollFine / 100 - 14 - bulletH / 2 - 1;
					cursorIndex = -11;
				} else {
					playerX = bgScrollX + bgScrollFine / 100 + 14 + bulletH / 2 + 1;
					cursorIndex = 11;
				}
			} else {
				if(playerY > screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY) {
					playerY = screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY + 12 + bulletW / 2 + 1;
					fadeLevel = 1;
					if(playerState < 6) {
						playerState = 8;
					}
				} else {
					playerY = screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY - 12 - bulletW / 2 - 1;
					fadeLevel = -15;
				}

				if(bgScrollX + bgScrollFine / 100 > playerX) {
					cursorIndex = -11;
				} else {
					cursorIndex = 11;
				}
			}

			// Hits are ignored while dead or while the post-hit blink (bonusActive2) runs.
			bounceDone = true;
			if(!dead && !bonusActive2) {
				if(jumping) {
					lives--;
					bonusActive2 = true;
					frameCount = 0L;
					if(lives <= 0) {
						attractMode = true;
						bgScrollX += bgScrollFine / 100;
						// On the last life the obstacle's current position is frozen into bgScrollX and
						// boyAnchorY for the game-over sequence.
						bonusTime = boyAnchorY = screenHeight - (boyAnchorY + playerOffsetY / 100) + baseY;
						explosionFrame = 0;
						animFrame3[1] = 32;
						animActive[1] = true;
						setText(0, "");
						setText(1, "");
						return;
					}
					animFrame3[1] = 31;
					animActive[1] = true;
					return;
				}
				// Touching the obstacle when not jumping knocks the player down instead of costing a
				// life.
				hurtPlayer(bgScrollX + bgScrollFine / 100);
			}
		}
	}

	private static void updateLostRings() {
		for(int i = 0; i < 4; ++i) {
			// sparkleTimer counts ticks since jump() reset it. After 20 ticks every spawned enemy is
			// cleared.
			if(sparkleTimer > 20) {
				sparkleActive[i] = false;
			} else if(sparkleActive[i]) {
				switch(i) {
				case 0:
					// Enemies 0 and 1 drift one pixel per tick, and 2 and 3 drift three. Even indices
					// move right and odd ones move left.
					++sparkleX[i];
					break;
				case 1:
					--sparkleX[i];
					break;
				case 2:
					sparkleX[i] += 3;
					break;
				case 3:
					sparkleX[i] -= 3;
					break;
				default:
					break;
				}

				// For ticks 0-3 sparkleY grows by 4 (or 1), then it shrinks by 14 per tick. sparkleY runs
				// opposite to playerY (see jump), so this traces an arc.
				if(sparkleTimer < 4) {
					if(i < 2) {
						sparkleY[i] += 4;
					} else {
						++sparkleY[i];
					}
				} else {
					sparkleY[i] -= 14;
				}
			}
		}

		++sparkleTimer;
	}

	private static void updateTimers() {
		if(dead) {
			// The death sequence takes 16 ticks. Ticks 1-5 flip playerState between 10 and 11. Ticks
			// 6-15 hold the frame and clear falling. Tick 16 revives the player in state 8.
			if((deadTimer += 1L) > 5L) {
				if(deadTimer > 15L) {
					deadTimer = 0L;
					dead = false;
					playerState = 8;
					blinkPhase = 0;
				}

				falling = false;
			} else if(playerState == 10) {
				playerState = 11;
			} else if(playerState == 11) {
				playerState = 10;
			}
		}

		// The post-hit blink lasts 20 ticks. For ticks 1-10 blinkFrame cycles 1-8; for ticks 11-20
		// it is held at 0.
		if(bonusActive2) {
			if((frameCount += 1L) > 20L) {
				bonusActive2 = false;
				frameCount = 0L;
				return;
			}

			if(frameCount > 10L) {
				blinkFrame = 0;
				return;
			}

			if(++blinkFrame > 8) {
				blinkFrame = 1;
			}
		}
	}

	/**
	 * Knocks the player down away from xLine and scatters up to four enemies from the coins lost.
	 */
	private static void hurtPlayer(int sourceX) {
		bonusActive = false;
		if(!dead && coins > 0) {
			animFrame3[1] = 28;
			animActive[1] = true;
		}

		if(!dead) {
			if(playerX < sourceX) {
				cursorIndex = -10;
			} else {
				cursorIndex = 10;
			}
		}

		dead = true;
		falling = true;
		fadeLevel = -15;
		jumping = false;
		airTime = 0;
		deadTimer = 0L;
		playerState = 10;

		for(int i = 0; i < 4; ++i) {
			sparkleActive[i] = false;
		}

		// One enemy is spawned per coin, capped at four. For example, coins = 2 spawns two and coins
		// = 7 spawns four.
		int count = 0;
		if(coins > 3) {
			count = 4;
		} else if(coins > 2) {
			count = 3;
		} else if(coins > 1) {
			count = 2;
		} else if(coins > 0) {
			count = 1;
		}

		if(count > 0) {
			for(int i = 0; i < count; ++i) {
				sparkleActive[i] = true;
				sparkleX[i] = playerX;
				// Stored in flipped vertical coordinates relative to playerY.
				sparkleY[i] = baseY + screenHeight - playerY;
			}
		}

		// Each knock-down costs 10 coins, clamped at zero. For example, coins = 7 becomes 0.
		if((coins -= 10) < 0) {
			coins = 0;
		}

		sparkleTimer = 0;
		if(playerX < sourceX) {
			facingLeft = true;
			return;
		}

		facingLeft = false;
	}

	private static void updateJump() {
		// Physics runs only when all ten hitFlags are clear and the player is either unflagged or
		// has recovered past recoverLimit.
		if(!hitFlags[0] && !hitFlags[1] && !hitFlags[2] && !hitFlags[3] && !hitFlags[4] && !hitFlags[5] && !hitFlags[6] && !hitFlags[7] && !hitFlags[8] && !hitFlags[9] && (!flagged || flagged && recoverTicks > recoverLimit)) {
			// fadeLevel works as vertical speed, with fallAcceleration added each tick as gravity. It is
			// added only while fadeLevel is at most 16, so it tops out at 16 + fallAcceleration.
			if(fadeLevel <= 16) {
				fadeLevel += fallAcceleration;
			}

			if(!jumping && !falling) {
				// Take-off is allowed only while fadeLevel is between -15 and -1, or between -25 and
				// -1 during a bonus jump.
				if((fadeLevel >= -15 && !bonusActive || fadeLevel >= -25 && bonusActive) && fadeLevel < 0) {
					if(playerState != 0) {
						blinkPhase = 0;
					}

					playerState = 6;
					if(!dead) {
						jumping = true;
					}
				}
			} else if((!flagged || recoverTicks >= 24) && (airTime > 6 && !bonusActive || airTime > 10 && bonusActive)) {
				if(!bossActive) {
					playerState = 7;
				}

				jumping = false;
				bonusActive = false;
			}

			if(fadeLevel > -21 && playerState == 4) {
				playerState = 5;
			}

			if(airTime > 6 && playerState == 7) {
				playerState = 8;
				airTime = 0;
			}
		}
	}

	private static void checkFall() {
		// Fires once the player is 2 * enemyWidth below the screen bottom.
		if(playerY >= screenHeight + (enemyWidth << 1)) {
			// cameraY roughly doubles each tick, plus twice the current speed. For example, cameraY
			// 100 with fadeLevel 10 becomes 220. Reaching 4000 therefore takes only a few ticks.
			cameraY += cameraY + (fadeLevel << 1);
			exitReached = true;
			if(cameraY >= 4000) {
				if(!bossDefeated) {
					++deathCount;
					onFall();
				}

				// The third fall before the boss is beaten leads to state 111 instead of the retry
				// prompt.
				if(deathCount >= 3 && !bossDefeated) {
					menuState = 111;
					setText(0, "");
					setText(1, "");
					return;
				}

				setText(1, "标题   ");
				setText(0, "   重玩");
				menuState = 3;
				animFrame3[0] = 20;
				animActive[0] = true;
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
			// The pause key is checked first and returns, so it wins when both bits are set.
			menuState = 2;
			animActive[0] = true;
			isBgmLooping = false;
			setText(1, "");
			setText(0, "   暂停");
			return;
		}

		if((pressedKeys & 0x400000) != 0) {
			isBgmLooping = false;
			frameDelay = 1;
			menuState = 0;
			setText(1, " ");
			if(!musicMuted) {
				setText(0, "音乐 开");
			} else {
				setText(0, "音乐 关");
			}

			// Reloads the level images and resets selection and animation state for the menu.
			this.loadTitleAssets();
			repaintNeeded = true;
			dirty = true;
		}
	}

	public final void showNotify() {
		keyState2 = 0;

		try {
			Thread.currentThread();
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}

		isTimerPaused = true;
		repaintNeeded = true;
		dirty = true;
		this.repaint();
		// State saved by hideNotify is restored after the redraw has been requested.
		menuState = savedMenuState;
		musicMuted = savedMusicMuted;
	}

	public final void hideNotify() {
		wasHidden = true;
		// The state is saved before the pause state 2 is rewritten to 9, so showNotify brings back
		// 2.
		savedMenuState = menuState;
		savedMusicMuted = musicMuted;
		if(menuState == 2) {
			menuState = 9;
		}

		interrupted = true;
		stopMusic();
		if(musicPlayer != null) {
			musicPlayer.close();
		}

		// Both players are dropped, so sound has to be set up again after the screen returns.
		musicPlayer = null;
		sfxPlayer = null;
		isTimerPaused = true;
		// Paints synchronously instead of queuing a repaint.
		this.paint(graphics);
	}

	private static void loadMenuImages() {
		for(int i = 0; i < 23; ++i) {
			loadAsset(i, 0);
		}

		// One IOException skips every image after the failing one.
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
		baseY = 0;

		// Frees level images before the reload to lower peak heap use. Slots 0-23 and 246 and above
		// are kept.
		for(int i = 24; i < 246; ++i) {
			if(images[i] != null) {
				images[i] = null;
			}
		}

		releaseMusic();
		System.gc();
		int savedDelay = frameDelay;
		// frameDelay is raised to 25 during loading. It is restored only when loadStatus is not -1.
		frameDelay = 25;
		loadTotal = 45;
		loadProgress = 0;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		this.repaint();

		for(int i = 25; i < 66; ++i) {
			// Slots 26 and 36 are not loaded here.
			if(i != 26 && i != 36) {
				loadAsset(i, 0);
			}

			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		}

		loadAsset(136, 0);
		++loadProgress;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		this.repaint();
		loadAsset(244, 0);
		++loadProgress;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		this.repaint();

		for(int i = 0; i < 3; ++i) {
			loadAsset(i, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		}

		try {
			Thread.currentThread();
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}

		if(loadStatus != -1) {
			// The step counts need not add up to loadTotal, so the bar is snapped to full.
			loadProgress = loadTotal;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.paint(graphics);

			try {
				Thread.currentThread();
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
			}

			this.repaint();
			frameDelay = savedDelay;
		}

		animFrame4[0] = 0;
		animFrame4[1] = 2;
		animFrame3[0] = 0;
		animActive[0] = true;
	}

	private void loadStory(int storyIndex) {
		for(int i = 24; i < 246; ++i) {
			if(images[i] != null) {
				images[i] = null;
			}
		}

		releaseMusic();
		cursorX = 0;
		System.gc();
		int savedDelay = frameDelay;
		frameDelay = 25;
		loadTotal = 45;
		loadProgress = 0;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		this.repaint();
		// Story text files sit at resourceNames[storyIndex + 6], and their portrait maps at storyIndex + 14.
		int textIndex = storyIndex + 6;
		lineCount = 0;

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
			// Counts at most 100 entries. Any text after the last '|' is not part of any entry.
			for(int n = 0; n < 100; ++n) {
				int separator = text.indexOf('|', searchFrom);
				searchFrom = separator + 1;
				if(separator < 0) {
					break;
				}

				++lineCount;
			}

			int start = 0;
			// The old array is released before the new one is allocated, to lower peak memory.
			levelLines = null;
			System.gc();
			levelLines = new String[lineCount];

			for(int line = 0; line < lineCount; ++line) {
				int separator = text.indexOf('|', start);
				levelLines[line] = text.substring(start, separator);
				start = separator + 1;
			}

			in.close();
		} catch (Exception ex) {
			System.out.println(ex);
		}

		++loadProgress;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		this.repaint();
		// Must run after the text is parsed, because lineCount sets the number of map rows.
		this.loadStoryPortraits(storyIndex);
		++loadProgress;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		this.repaint();

		for(int i = 66; i < 72; ++i) {
			loadAsset(i, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		}

		// Load only the tile images referenced by the map
		for(int tile = 0; tile < 14; ++tile) {
			for(int row = 0; row < lineCount; ++row) {
				// Cell value 0 loads nothing. Values 1-13 load image tile + 72, and 14 loads image
				// 233. The break loads each tile image at most once, however many rows use it.
				if(mapCells[row][0] == tile + 1 || mapCells[row][1] == tile + 1) {
					if(tile + 1 == 14) {
						loadAsset(233, 0);
					} else {
						loadAsset(tile + 72, 0);
					}

					++loadProgress;
					loadStatus = 1;
					dirty = true;
					isTimerPaused = true;
					this.repaint();
					break;
				}
			}
		}

		if(storyIndex == 0) {
			loadAsset(85, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			loadAsset(86, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		} else if(storyIndex == 7) {
			loadAsset(86, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		} else {
			// Levels other than 0 and 7 use the image at storyIndex + 85.
			loadAsset(storyIndex + 85, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		}

		switch(storyIndex) {
		case 1:
			loadAsset(93, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			break;
		case 5:
		case 6:
			loadAsset(storyIndex + 90, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			break;
		case 7:
			loadAsset(97, 0);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			break;
		default:
			break;
		}

		if(storyIndex != 7) {
			loadAsset(3, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		} else {
			loadAsset(34, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
		}

		loadAsset(4, 1);
		++loadProgress;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		this.repaint();
		switch(storyIndex) {
		case 0:
			loadAsset(5, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			loadAsset(6, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			break;
		case 1:
			loadAsset(9, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			break;
		case 5:
			loadAsset(9, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			break;
		case 6:
			loadAsset(10, 1);
			++loadProgress;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.repaint();
			break;
		default:
			break;
		}

		if(loadStatus != -1) {
			loadProgress = loadTotal;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			this.paint(graphics);

			try {
				Thread.currentThread();
				Thread.sleep(100L);
			} catch (InterruptedException ex) {
			}

			this.repaint();
			frameDelay = savedDelay;
		}
	}

	/**
	 * Fills mapCells with lineCount rows of two cells each, from the map resource.
	 */
	private void loadStoryPortraits(int mapIndex) {
		mapIndex += 14;
		// Releases the old map before allocating, to lower peak memory.
		mapCells = null;
		System.gc();
		mapCells = new int[lineCount][2];

		try {
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(resourceNames[mapIndex]));

			// Each byte packs two cells: high nibble and low nibble
			for(int row = 0; row < lineCount; ++row) {
				int read = in.read();
				// The high nibble is the first cell and the low nibble the second. For example, 0x3A
				// gives 3 and 10. If the stream ends early, read returns -1 and both cells become 15,
				// which no tile image uses.
				mapCells[row][0] = read >> 4 & 0xf;
				mapCells[row][1] = read & 0xf;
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
		lastStamp = 0;
		bonusStart = 0;
		for (int index = 0; index < 4; index = index + 1) {
			sparkleX[index] = 0;
			sparkleY[index] = 0;
		}
		sparkleTimer = 0;
		frameCount = 0;
		blinkFrame = 0;
		combo = 0;
		cameraX = 0;
		deadTimer = 0;
		currentPlatform = 0;
		releaseMusic();
		System.gc();
		// Loading runs with frameDelay forced to 25. The caller's value is restored near the end,
		// but only if loadStatus is still not -1 at that point.
		int savedFrameDelay = frameDelay;
		frameDelay = 25;
		// Loading bar: loadTotal is the full length and loadProgress the steps done so far. Every
		// loadAsset below is followed by one step and a repaint so the bar advances as each asset
		// arrives.
		loadTotal = 99;
		loadProgress = 0;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(43 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		// Loads ids 98 to 122 except 111, 112 and 113, so this loop takes 22 steps.
		for (int index = 98; index < 123; index = index + 1) {
			if (index != 111 && index != 112 && index != 113) {
				loadAsset(index, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				dirty = true;
				isTimerPaused = true;
				repaint();
			}
		}
		loadAsset(123 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(129 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(135, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(137, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(138, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		// Each level owns two consecutive ids from 139 on. For example, level 2 loads 143 here and
		// 144 on the next call.
		loadAsset(139 + (levelNumber << 1), 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(140 + (levelNumber << 1), 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(151 + levelNumber, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		// Variant 1 skips this asset, so its loading bar moves one step fewer.
		if (stage != 1) {
			loadAsset(157 + (levelNumber << 1), 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			repaint();
		}

		// Besides loading level-specific art, each case sets enemyFrameCounts. Levels 1 and 3 also
		// load shared asset 243. A levelNumber outside 0 to 5 loads nothing here and leaves
		// enemyFrameCounts unchanged.
		switch (levelNumber) {
			case 0:
				for (int index = 0; index < 4; index = index + 1) {
					loadAsset(index + 169, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					dirty = true;
					isTimerPaused = true;
					repaint();
				}
				enemyFrameCounts[0] = 1;
				enemyFrameCounts[1] = 3;
				enemyFrameCounts[2] = 1;
				break;
			case 1:
				for (int index = 0; index < 4; index = index + 1) {
					loadAsset(index + 177, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					dirty = true;
					isTimerPaused = true;
					repaint();
				}
				enemyFrameCounts[0] = 1;
				enemyFrameCounts[1] = 3;
				enemyFrameCounts[2] = 3;
				loadAsset(243, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				dirty = true;
				isTimerPaused = true;
				repaint();
				break;
			case 2:
				loadAsset(187, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				dirty = true;
				isTimerPaused = true;
				repaint();
				enemyFrameCounts[0] = 1;
				enemyFrameCounts[1] = 1;
				enemyFrameCounts[2] = 3;
				break;
			case 3:
				for (int index = 0; index < 5; index = index + 1) {
					loadAsset(index + 195, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					dirty = true;
					isTimerPaused = true;
					repaint();
				}
				enemyFrameCounts[0] = 1;
				enemyFrameCounts[1] = 3;
				enemyFrameCounts[2] = 1;
				loadAsset(243, 0);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				dirty = true;
				isTimerPaused = true;
				repaint();
				break;
			case 4:
				for (int index = 0; index < 5; index = index + 1) {
					loadAsset(index + 203, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					dirty = true;
					isTimerPaused = true;
					repaint();
				}
				enemyFrameCounts[0] = 1;
				enemyFrameCounts[1] = 3;
				enemyFrameCounts[2] = 1;
				break;
			case 5:
				for (int index = 0; index < 5; index = index + 1) {
					loadAsset(index + 211, 0);
					loadProgress = loadProgress + 1;
					loadStatus = 1;
					dirty = true;
					isTimerPaused = true;
					repaint();
				}
				enemyFrameCounts[0] = 1;
				enemyFrameCounts[1] = 1;
				enemyFrameCounts[2] = 3;
				break;
		}
		for (int index = 0; index < 3; index = index + 1) {
			loadAsset(index + 174, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			repaint();
		}
		for (int index = 219; index < 229; index = index + 1) {
			loadAsset(index, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			repaint();
		}
		for (int index = 229; index < 233; index = index + 1) {
			loadAsset(index, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			repaint();
		}
		for (int index = 236; index < 242; index = index + 1) {
			loadAsset(index, 0);
			loadProgress = loadProgress + 1;
			loadStatus = 1;
			dirty = true;
			isTimerPaused = true;
			repaint();
		}

		loadAsset(236, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(237, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(242, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(stage + 11, 1);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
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
		dirty = true;
		isTimerPaused = true;
		repaint();
		// Ids 26 and 27 are skipped because the switch above has already chosen one of them per
		// stage.
		for (int index = 18; index < 33; index = index + 1) {
			if (index != 26 && index != 27) {
				loadAsset(index, 1);
				loadProgress = loadProgress + 1;
				loadStatus = 1;
				dirty = true;
				isTimerPaused = true;
				repaint();
			}
		}
		loadAsset(234, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(235, 0);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		loadAsset(35, 1);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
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
		bulletHeight = 24;
		coinWidth = 36;
		flyerHeight = 36;
		spriteWidth = 72;
		spriteHeight = 36;
		altSpriteW = 24;
		altSpriteH = 46;
		// This also fills the 10-slot and 40-slot active windows from the start of each table. The
		// same windows are rebuilt again further down.
		loadLevelData(levelNumber);
		loadProgress = loadProgress + 1;
		loadStatus = 1;
		dirty = true;
		isTimerPaused = true;
		repaint();
		ringsCollected = 0;
		bossActive = false;
		cursorIndex = 0;
		attractMode = false;
		explosionFrame = 0;
		sparkleActive[0] = false;
		sparkleActive[1] = false;
		sparkleActive[2] = false;
		sparkleActive[3] = false;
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
		loadProgress = loadProgress + 1;
		loadStatus = 1;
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
		fallAcceleration = 6;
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

		loadProgress = loadProgress + 1;
		loadStatus = 1;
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
				flyerFrame[index] = 0;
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
		loadProgress = loadProgress + 1;
		loadStatus = 1;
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

		loadProgress = loadProgress + 1;
		loadStatus = 1;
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
		setText(0, "");
		setText(1, "");
		if (loadStatus != -1) {
			// Jump the bar to full length however many steps were actually taken.
			loadProgress = loadTotal;
			loadStatus = 1;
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
			courseLength = 0;
			// courseLength ends as the largest enemy field 2. Because it starts at 0, it is never
			// below 0 even when every value is negative.
			for (int index = 0; index < enemyCount; index = index + 1) {
				enemyData[index][2] = dataInputStream.readShort();
				if (courseLength < enemyData[index][2]) {
					courseLength = enemyData[index][2];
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
				loadingScreen.paintFrame(graphics);
				break;
				
			case -1:
				loadingScreen.paint(graphics);
				break;
				
			// 25 uses loadTotal for the third argument, while 20 passes a fixed 26.
			case 25:
				drawLoadProgress(loadStatus, loadProgress, loadTotal, true, graphics);
				break;
			case 20:
				drawLoadProgress(loadStatus, loadProgress, 26, false, graphics);
				break;
			case 2:
				paintPlayScreen(graphics);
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
			// Same frame and scrolling as the help screen, with the text taken from creditLines.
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
					if(0 <=i+cursor && i+cursor < creditLines.length)
											gfx.drawString(creditLines[i+cursor], (screenWidth / 2), 26+fontHeight*i+5, 17);
																}
																gfx.setColor(0xFFFFFF);
				// scroll indicators
				if(cursor>0) {
					for(int i=0;i<3;i++)
						gfx.drawLine((120-1)-i, 24+i, 120+i, 24+i);
				}
				// The limit here is creditLines.length - 11, the last start that still fills all
				// eleven rows.
				if(cursor<creditLines.length-11) {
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
					// == compares references, so the black strip is drawn only while secondText
					// is the same object as the "" literal, as it is at field init, and menuState
					// is 0.
					if (secondText=="" && menuState==0) {
						g.fillRect(0, screenHeight-28,screenWidth, screenHeight);
					}
					
					// Each text is drawn twice in dark blue, one pixel right and one pixel down,
					// and then once in white. The white pass must come last to sit on top of the
					// shadow.
					g.setColor(0x000055);
					g.drawString(firstText, 2, screenHeight-25-1,20);
					g.drawString(firstText, 2-1, (screenHeight-25-1)+1,20);
					// Right-aligned: x = screenWidth - text width - 1, plus 1 for the shadow pass.
					// The width comes from the same small proportional font set at the start of
					// paint.
					g.drawString(secondText, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(secondText)-1)+1, screenHeight-25-1,20);
					g.drawString(secondText, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(secondText)-1), (screenHeight-25-1)+1,20);
					g.setColor(0xFFFFFF);
					g.drawString(firstText, 1, screenHeight-25-1,20);
					g.drawString(secondText, (screenWidth-Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL).stringWidth(secondText)-1), screenHeight-25-1,20);
				}

		// Clearing the flag here makes each request produce exactly one drawn frame.
		isTimerPaused = false;

		graphics.setColor(0xFF0000);
				graphics.drawString("", 10, 10, 0);
	}

	/**
	 * Mode 1 clears the screen and draws a text line plus a 159-pixel bar at x screenWidth/2-80
	 * (40 on a 240 screen). Mode -1 only draws centred text. Other modes draw nothing.
	 */
	private static void drawLoadProgress(int mode,int progress, int total, boolean loading, Graphics graphics) {
		if(mode==1){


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
			// Font.getFont(64, 0, 8) is a proportional, plain, small font. The text is centred by
			// subtracting half its width with anchor TOP|LEFT.
			graphics.drawString(text, screenWidth/2 - Font.getFont(64, 0, 8).stringWidth(text)/2, 132, 20);
			graphics.setColor(128, 0, 0);
			graphics.fillRect(screenWidth/2 - 80, screenHeight/2 - 5, 159, 9);
			graphics.setColor(255, 0, 0);
			// Each progress unit is 6 pixels, so 25 gives 150. From 26 on, the full 159-pixel bar
			// is filled.
			if(progress<26){
				graphics.fillRect(screenWidth/2 - 80, screenHeight/2 - 5, progress*6, 9);
			}
			else{
				graphics.fillRect(screenWidth/2 - 80, screenHeight/2 - 5, 159, 9);
			}
			graphics.setColor(255, 255, 255);
			graphics.drawRect(screenWidth/2 - 80, screenHeight/2 - 5, 159, 9);
		}
		if(mode==-1){
			String text = "\uff2e\uff2f\u3000\uff24\uff21\uff34\uff21";
			graphics.drawString(text, screenWidth/2 - Font.getFont(64, 0, 8).stringWidth(text)/2, screenHeight/2 +  fontHeight/2, 20);

		}
		// The counters reset only in mode 1 and only after the final frame has been drawn. Mode -1
		// never resets them.
		if(progress==total&&mode==1){
			loadProgress=0;
			loadStatus=0;
			damageTimer=0;

		}
	}

	// Draws an image horizontally mirrored.
	private static void drawMirrored(Graphics graphics, Image image, int imageX, int imageY) {
		// 8192 is DirectGraphics.FLIP_HORIZONTAL. Anchor 20 is TOP|LEFT, so imageX is the left
		// edge of the mirrored image.
		DirectGraphics directGraphics;
		(directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(image, imageX, imageY, 20, 8192);
	}

	private static void paintPlayScreen(Graphics graphics) {
		// 0, 5 and 7 draw a panel, 1 and 2 draw the game scene, 3 and 9 draw the scene with an
		// overlay, 4 draws the results, and 6 draws nothing.
		switch(menuState) {
			case 0:
				drawStoryPage(levelNumber,graphics);
				return;

			case 1:
			case 2:
			{
				graphics.setClip(0, 0, screenWidth, screenHeight);
				Graphics g = graphics;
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
					// gap. tileY lies in -159..-1, and screenHeight/80+2 rows (5 on a 240 screen)
					// reach at least pixel 241. Background images sit two slots apart per levelNumber.
					int tileY = baseY % 80 - cameraY % 80 - 80;

					for(int row=0; row<screenHeight/80+ 2; ++row) {
						g.drawImage(images[157 + (levelNumber << 1)], screenWidth/2 - 120, tileY+row*80, 20);
					}
				} else {
					g.setColor(0, 120, 253);
					g.fillRect(0, 0, screenWidth, screenHeight);
				}

				// The loop runs to 40 for the bullet slots. Enemies, pipes, hits, flyers and
				// bursts are handled only for the first 10 indices.
				for(int index=0; index<40; ++index) {
					if(index<10) {
						int bounce = 0;
						if(activeTiles[index][0]<5&&hitFlags[index]) {
							bounce = enemyBounce;
						}

						int enemyImage = 0;
						switch(levelNumber) {
							case 0:
								enemyImage = 169;
								break;

							case 1:
								enemyImage = 177;
								break;

							case 2:
								enemyImage = 187;
								break;

							case 3:
								enemyImage = 195;
								break;

							case 4:
								enemyImage = 203;
								break;

							case 5:
								enemyImage = 211;
								break;

							default:
								break;
						}

						// Skip the frames of the preceding enemy states.
						if(activeTiles[index][0]!=0) {
							for(int state = 0; state<activeTiles[index][0]; ++state) {
								enemyImage += enemyFrameCounts[state];
							}
						}

						// State 2 animates at half rate: animCounters counts draw passes and the
						// frame is animCounters/2. With three frames, counts 0 to 5 show 0,0,1,1,2,2,
						// and a count of 6 wraps to 0.
						if(activeTiles[index][0]==2) {
							++animCounters[index];
							if(animCounters[index] /2>=enemyFrameCounts[2]) {
								animCounters[index] = 0;
							}

							enemyImage += animCounters[index] /2;
						}

						if(activeTiles[index][0]==3) {
							// State 3 uses an absolute image index that does not depend on levelNumber,
							// so the per-course base computed above is discarded.
							enemyImage = 174+animCounters[index];
						}

						// World heights map to the screen as screenHeight - height + ground -
						// scroll. With height 100 and ground and scroll both 0, this gives y 140
						// on a 240 screen. A height of 0 means the slot is not drawn.
						if(activeTiles[index][2]>0) {
							g.drawImage(images[enemyImage], activeTiles[index][1]-21+ activeTimers[index],screenHeight-(activeTiles[index][2] + enemyWidth/2)+baseY+bounce-cameraY,20);
						}

						// The increment comes after the draw, so each pass shows the frame from
						// before the step. It only runs once animCounters is already above 1.
						if(activeTiles[index][0]==3&&animCounters[index]>1) {
							++animCounters[index];
						}

						if(blockVisible[index]) {
							// When ss is 1, the effect plays three frames in place. When ss is 0,
							// a single image falls off the screen.
							int deathImage=0,ss = 0;
							switch(levelNumber) {
								case 0:
									deathImage = 170;
									ss=1;
									break;
								case 1:
									deathImage = 178;
									ss=1;
									break;
								case 2:
									deathImage = 188;
									ss=0;
									break;
								case 3:
									deathImage = 196;
									ss=1;
									break;
								case 4:
									deathImage = 204;
									ss=1;
									break;
								case 5:

									deathImage = 212;
									ss=0;
									break;
								default:
									break;
							}
							if(ss==1){
								g.drawImage(images[deathImage + blockPositions[index][0]], blockPositions[index][1]-21,screenHeight-(blockPositions[index][2]+ enemyWidth/2)+baseY+bounce-cameraY,20);
								++blockPositions[index][0];
								if(blockPositions[index][0]>2){
									blockVisible[index]=false;
									blockPositions[index][0]=0;
									blockPositions[index][1]=0;
									blockPositions[index][2]=0;

								}

							}else{
								// The defeated enemy falls off the screen.
								blockPositions[index][0]+=blockPositions[index][0]+fallAcceleration;
								// Each pass, the offset in slot 0 becomes twice itself plus
								// fallAcceleration. With an acceleration of 1 it runs 1, 3, 7, 15,
								// 31, 63, 127, 255, so the slot is freed on the eighth pass.
								if(blockPositions[index][0]>240){
									blockVisible[index]=false;
									blockPositions[index][0]=0;
									blockPositions[index][1]=0;
									blockPositions[index][2]=0;
								}
								g.drawImage(images[deathImage], blockPositions[index][1]-21,screenHeight-(blockPositions[index][2]+ enemyWidth/2)+baseY+bounce-cameraY+blockPositions[index][0],20);
							}
						}

						if(activeEnemies[index][2]>0) {
							if(activeEnemies[index][0]==0){
								g.drawImage(images[220], activeEnemies[index][1]-images[220].getWidth()/2,screenHeight-activeEnemies[index][2]+baseY-cameraY,20);
							}else if(activeEnemies[index][0]==1) {
								g.drawImage(images[225], activeEnemies[index][1]- images[225].getWidth()/2,screenHeight-activeEnemies[index][2]+baseY-cameraY,20);
							}
						}

						if(blockBroken[index]) {
							int hitImage=0;

							// Only kinds 0 and 1 pick an effect image; any other kind leaves the
							// base at image 0.
							if(blockRects[index][3]==0){
								hitImage=221;
							}else if(blockRects[index][3]==1){
								hitImage=226;
							}
							g.drawImage(images[hitImage + blockRects[index][0]], blockRects[index][1]-images[hitImage + blockRects[index][0]].getWidth()/2,screenHeight-(blockRects[index][2]+ enemyWidth/2)+baseY+bounce-cameraY,20);
							++blockRects[index][0];
							if(blockRects[index][0]>2){
								blockBroken[index]=false;
								blockRects[index][0]=0;
								blockRects[index][1]=0;
								blockRects[index][2]=0;
								blockRects[index][3]=0;
							}
						}

						if(activeBullets[index][2]>0) {
							// Flyers have two frames. The counter runs 0..2*frameDelay-1 and the
							// frame is counter/frameDelay, so a delay of 3 gives 0,0,0,1,1,1.
							int frameDelay = 1;
							if(levelNumber==1||levelNumber==2) {
								frameDelay = 3;
							}

							// A value of 0 in slot 5 draws the flyer mirrored, centred on its x by
							// the image width. Other values draw it unmirrored with a fixed
							// 18-pixel offset.
							if(activeBullets[index][5]==0) {
								drawMirrored(g, images[139 + flyerFrame[index]/frameDelay + (levelNumber << 1)], activeBullets[index][1]-images[139 + flyerFrame[index]/frameDelay + (levelNumber << 1)].getWidth()/2+ activeBulletTypes[index],screenHeight-activeBullets[index][2]+baseY-flyerHeight/2-cameraY);
							}else{
								g.drawImage(images[139 + flyerFrame[index]/frameDelay + (levelNumber << 1)],activeBullets[index][1]-18+ activeBulletTypes[index],screenHeight-activeBullets[index][2]+baseY-flyerHeight/2-cameraY,20);
							}

							++flyerFrame[index];
							if(flyerFrame[index]>(frameDelay << 1)-1) {
								flyerFrame[index] = 0;
							}
						}

						if(coinCollected[index]) {
							g.drawImage(images[119 + coinSlots[index][0]], coinSlots[index][1]-images[119 + coinSlots[index][0]].getWidth()/2,screenHeight-coinSlots[index][2]+baseY-flyerHeight/2-cameraY,20);
							++coinSlots[index][0];
							if(coinSlots[index][0]>3){
								coinCollected[index]=false;
								coinSlots[index][0]=0;
								coinSlots[index][1]=0;
								coinSlots[index][2]=0;
							}
						}
					}

					// Bullets store x in slot 0 and height in slot 1, unlike enemies, pipes and
					// flyers, which use slot 1 for x and slot 2 for height.
					if(activeItems[index][1]>0) {
						g.drawImage(images[114+bulletFrame], activeItems[index][0]-8,screenHeight-activeItems[index][1]+baseY-bulletHeight/2-cameraY,20);
					}

					if(dropActive[index]) {
						g.drawImage(images[229 + dropStates[index][0]], dropStates[index][1]-8,screenHeight-dropStates[index][2]+baseY-bulletHeight/2-cameraY,20);
						++dropStates[index][0];
						if(dropStates[index][0]>3){
							dropActive[index]=false;
							dropStates[index][0]=0;
							dropStates[index][1]=0;
							dropStates[index][2]=0;
						}
					}
				}

				// A single bullet frame is shared by all bullets and cycles 0..3 once per draw
				// pass.
				if(++bulletFrame>3) {
					bulletFrame = 0;
				}

				g.setColor(255, 255, 255);
				if(attractMode) {
					graphics.drawImage(images[151 + levelNumber], bgScrollX-spriteWidth/2, boyAnchorY-spriteHeight/2-cameraY,20);
					g.drawImage(images[119 + explosionFrame%4], bgScrollX-29+ explosionOffsetX-18,boyAnchorY-12+ explosionOffsetY-18-cameraY,20);
				}else if (finalStage || !finalStage && jumpTimer==24){
					int shakeY=0;
					int shakeX=0;
					// Modes 1 to 4 shake the sprite 2 pixels vertically and modes 5 to 8 shake it
					// 2 pixels horizontally. Any other mode draws it unshaken.
					switch(blinkFrame){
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

					if(frameCount%2L==0L){
						// bgScrollFine and playerOffsetY are in hundredths of a pixel, so 250
						// moves the sprite 2 pixels. Drawing only on even frames makes the sprite
						// flicker.
						g.drawImage(images[151 + levelNumber],bgScrollX + bgScrollFine/100- spriteWidth/2 + shakeX,screenHeight- ( boyAnchorY +playerOffsetY/100)+baseY-spriteHeight/2-cameraY + shakeY,20);
					}
				}

				for(int sparkle=0; sparkle<4; ++sparkle) {
					if(sparkleActive[sparkle]) {
						// The frame advances every two timer ticks and is shown only on even
						// ticks. For example, timer 6 shows frame 3.
						int sparkleImage = sparkleTimer/2%4;
						if(sparkleTimer%2==0) {
							g.drawImage(images[sparkleImage + 114], sparkleX[sparkle],screenHeight-sparkleY[sparkle]+baseY,20);
						}
					}
				}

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
						if(bonusActive) {
							// While touch is held, the counter toggles every pass, alternating
							// effects 236 and 237.
							blinkPhase = (blinkPhase + 1) % 2;
							if(blinkPhase == 0) {
								effectImage = 236;
							} else if(blinkPhase == 1) {
								effectImage = 237;
							}
						}
						break;

					case 4:
						poseImage = 102;
						if(bonusActive) {
							blinkPhase = (blinkPhase + 1) % 2;
							if(blinkPhase == 0) {
								effectImage = 236;
							} else if(blinkPhase == 1) {
								effectImage = 237;
							}
						}
						break;

					case 5:
						// Restarts the counter, then shares the frame of pose 7.
						blinkPhase = 0;
					case 7:
						poseImage = 103;
						if(bonusActive && blinkPhase == 0) {
							effectImage = 238;
						}
						break;

					case 6:
						// The image uses blinkPhase before the increment and the effect uses it
						// after. Counter 0 gives image 104 with effect 239, 1 gives 105 with 240,
						// and 2 gives 106 with 241. From 3 on, no effect is drawn, while %3 keeps
						// the image in 104..106.
						poseImage = 104+ blinkPhase%3;
						++blinkPhase;
						if(bonusActive) {
							switch(blinkPhase) {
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
				// While invincible the player blinks.
				if(!dead||elapsedTime/100%2!=0) {
					if(facingLeft){
						drawMirrored(g, images[poseImage], playerX-18,playerY-21-3);
					}else{
						g.drawImage(images[poseImage],playerX-18,playerY-21-3,20);
					}
				}
				if(effectImage>0) {
					g.drawImage(images[effectImage], playerX-images[effectImage].getWidth()/2, playerY-images[effectImage].getHeight()/2-3,20);
				}

				// Poses 3 and 8 last exactly one pass: once drawn, they step to 4 and 9.
				if(playerState==3||playerState==8) {
					++playerState;
				}

				graphics.setColor(255, 255, 255);
				if(attractMode&&!exitReached) {
					// Anchor 17 is TOP|HCENTER, so x is the image's centre.
					graphics.drawImage(images[129 + levelNumber], screenWidth/2, screenHeight/2-20-5,17);
					graphics.drawImage(images[137], screenWidth/2+3,screenHeight/2+5,17);
				}

				// This second pipe pass runs after the player has been drawn, so these pipe images
				// cover the player. The first pass drew the parts that lie behind the player.
				for(int index=0; index<10; ++index) {
					if(activeEnemies[index][2]>0) {
						if(activeEnemies[index][0]==0) {
							g.drawImage(images[219], activeEnemies[index][1]-33,screenHeight-activeEnemies[index][2]+baseY-cameraY,20);
						} else if(activeEnemies[index][0]==1) {
							g.drawImage(images[224], activeEnemies[index][1]-33,screenHeight-activeEnemies[index][2]+baseY-cameraY,20);
						}
					}
				}

				g.setColor(255, 255, 255);
				// Lifts are drawn only for levelNumber 1 or 3, and only when the player branch above
				// did not require jumpTimer==24 without finalStage.
				if((levelNumber==1||levelNumber==3)&&(finalStage||jumpTimer!=24)) {
					for(int lift=0; lift<4; ++lift) {
						// Slot 2 picks one of three layouts of image 243: two copies, or three
						// copies offset right or left. Slot 0 is x and slot 1 is height.
						switch(decorations[lift][2]) {
							case 0:
								g.drawImage(images[243], decorations[lift][0]-65,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY),20);
								g.drawImage(images[243], decorations[lift][0]-65+15,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY+4),20);
								break;

							case 1:
								g.drawImage(images[243], decorations[lift][0]-65,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY),20);
								g.drawImage(images[243], decorations[lift][0]-65+21,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY+8),20);
								g.drawImage(images[243], decorations[lift][0]-65+52,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY+28),20);
								break;

							case 2:
								g.drawImage(images[243], decorations[lift][0]-65,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY),20);
								g.drawImage(images[243], decorations[lift][0]-65-41,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY+10),20);
								g.drawImage(images[243], decorations[lift][0]-65-21,screenHeight-(decorations[lift][1]+15)+(baseY-cameraY+20),20);
								break;

							default:
								break;
						}
					}
				}

				// Bonus points, shown for 1.5 seconds.
				if(isTransitioning) {
					// Only a bonus of exactly 1000 gets four digits. Any other value shows its
					// last three digits, e.g. 200 shows 2,0,0 and 1500 shows 5,0,0.
					int digitCount;
					int divisor;
					if(bonusCount==1000) {
						digitCount = 4;
						divisor=1000;
					} else {
						digitCount = 3;
						divisor=100;
					}

					for(int digit=0; digit<digitCount; ++digit) {
						// The digits are 12 pixels apart and centred on the screen: three digits
						// on a 240-wide screen sit at x 102, 114 and 126.
						g.drawImage(images[11 + bonusCount/divisor%10],screenWidth/2-digitCount*12/2+digit*12,118,20);
						divisor/=10;
					}

					g.drawImage(images[234], screenWidth/2+12,106,17);
					lastStamp=System.currentTimeMillis();
					// The 1.5-second window starts at the first frame drawn after isTransitioning is set, not
					// when the bonus was earned. Clearing bonusStart to 0 re-arms it for the next
					// bonus.
					if(bonusStart ==0L){
						bonusStart = lastStamp;
					}
					if(lastStamp - bonusStart >1500L){
						isTransitioning=false;
						lastStamp=0L;
						bonusStart =0L;
						bonusCount=0;
					}
				}

				g.drawImage(images[118],3,2,20);
				// The coin count shows only its last three digits, so 1234 shows 234. Image 11 + d
				// draws digit d.
				int digit = coins/100%10;
				g.drawImage(images[digit+11], 30,4,20);
				digit = coins/10%10;
				g.drawImage(images[digit+11], 40,4,20);
				digit = coins%10;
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
				if(courseLength>baseY){
					g.setColor(0, 0, 0);
					g.fillRect(230,24,7,104);
					g.setColor(255, 0, 0);
					g.fillRect(232,25,3,100);
					g.setColor(0, 210, 255);
					// courseLength must be at least 100, or step is 0 and the division throws.
					// With courseLength 5000 and ground 1250, step is 50 and filled is 25, so the
					// blue bar rises from y 125 to 100. Since ground < courseLength here, filled
					// stays in 0..99.
					int step=courseLength/100;
					int filled=baseY/step;
					g.fillRect(232,125-filled,3,filled);
					g.drawImage(images[242],227,(125-filled)-images[242].getHeight()/2,20);
					g.drawImage(images[236],228,17,20);
					g.drawImage(images[237],228,125,20);
				}

				if(menuState==1) {
					// Positions are scaled from a 240-pixel layout, so they keep their relative
					// place on other screen sizes.
					graphics.drawImage(images[135], 76*screenWidth/240+8, 94*screenHeight/240,20);
					graphics.drawImage(images[123 + levelNumber], 149*screenWidth/240+3-10, 95*screenHeight/240,20);
					graphics.drawImage(images[129 + levelNumber], screenWidth/2, 121*screenHeight/240,17);
					return;
				}
				break;
			}
			case 3:
				// The scene is drawn by re-entering with menuState 2, so the state-1 overlay at the
				// end of that branch is skipped. menuState is restored before this state's own image
				// goes on top. The scene's animation counters still advance during this pass.
				menuState=2;
				paintPlayScreen(graphics);
				menuState=3;
				graphics.drawImage(images[138], screenWidth/2,110,17);
				return;

			case 4:
			{
				Graphics g = graphics;
				graphics.setColor(0, 200, 240);
				g.fillRect(22, 88, 197, 93);
				g.drawImage(images[0], 6, 60,20);
				g.drawImage(images[1], 219, 60,20);
				g.drawImage(images[2], 6, 181,20);
				g.drawImage(images[3], 219, 181,20);

				// Fifty 4-pixel tiles run along the top and bottom edges from x 22. Twenty-four
				// tiles run down each side from y 88, matching the 93-pixel inner fill.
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
				// Each number is right-aligned with its ones digit at x 204 and each higher digit
				// 10 pixels further left, without leading zeros. 4520 draws at x 174, 184, 194 and
				// 204, and up to eight digits fit.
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
				int coinHundreds = coins/100%10;
				g.drawImage(images[coinHundreds + 11], 107, 116,20);
				int coinTens = coins/10%10;
				g.drawImage(images[coinTens + 11], 117, 116,20);
				int coinOnes = coins%10;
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
				// This row has room for only five digits, because the time fills the left side.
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
				drawStoryPage(levelNumber + 1, graphics);
				return;

			case 6:
				return;

			case 7:
				drawStoryPage(7, graphics);
				return;

			case 8:
				graphics.drawImage(images[97], screenWidth/2-images[97].getWidth()/2,screenHeight/2-images[97].getHeight()/2,20);
				return;

			case 9:
				// This is the same re-entry as state 3: draw the running scene as state 2, restore
				// menuState, then centre image 235 horizontally, ten pixels above mid-screen.
				menuState=2;
				paintPlayScreen(graphics);
				menuState=9;
				graphics.drawImage(images[235],screenWidth/2-images[235].getWidth()/2,screenHeight/2-10,20);
				break;

			default:
				break;
		}
	}

	/**
	 * A landscape size (wider than tall) is handled like the canvas being hidden, and a portrait
	 * size like it being shown again.
	 */
	protected final void sizeChanged(int w, int h) {
		System.out.println("sizechanged");
		if (w > h) {
			frozen = true;
			hideNotify();
		} else {
			frozen = false;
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
		switch (story) {
			case 0: {
				if (cursorX < 4) {
					panelImage = 85;
				} else if (cursorX % 2 == 0) {
					panelImage = 86;
					if (cursorX == 12) {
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
			if (mapCells[cursorX][0] != 0 && mapCells[cursorX][0] == mapCells[cursorX][1]) {

				int confirmdigit = 0;
				if (mapCells[cursorX][0] >= 10) {
					confirmdigit = 83 + mapCells[cursorX][0];
				}

				if (confirmdigit != 0) {
					g.drawImage(images[confirmdigit], 65, 60, Graphics.LEFT | Graphics.TOP);
				}

			} else {
				int movingLeftUpLedge = 0;
				int movingLeftDownLedge = 0;
				// Each slot maps on its own: 14 goes to image 233 and any other nonzero value to
				// value + 71, so 3 gives 74. Zero draws nothing.
				if (mapCells[cursorX][0] == 14) {
					movingLeftUpLedge = 233;
				} else {
					if (mapCells[cursorX][0] != 0) {
						movingLeftUpLedge = mapCells[cursorX][0] + 71;
					}
				}

				if (mapCells[cursorX][1] == 14) {
					movingLeftDownLedge = 233;
				} else {
					if (mapCells[cursorX][1] != 0) {
						movingLeftDownLedge = mapCells[cursorX][1] + 71;
					}
				}


				if (mapCells[cursorX][0] != 0) {
					// Panel 0 redraws its base image beneath each side's overlay.
					if (story == 0) {
						g.drawImage(images[85], screenWidth / 2 - (images[panelImage].getWidth() / 2), 30,
								Graphics.LEFT | Graphics.TOP);
					}
					// The left overlay is the mirrored 128x84 top-left region of the image.
					g.drawRegion(images[movingLeftUpLedge], 0, 0, 128, 84, Sprite.TRANS_MIRROR, 0, 86,
							Graphics.LEFT | Graphics.TOP);
				}
				if (mapCells[cursorX][1] != 0) {
					if (story == 0) {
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
		String infoLine = levelLines[cursorX];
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

		if (currentPos >= 1) {
			// Only the line containing the typed position is drawn. A position of 0 draws nothing,
			// since typing starts past the lead character.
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
