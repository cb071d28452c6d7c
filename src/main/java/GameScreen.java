import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Canvas that runs its own thread. Nearly all of its state is static, so every instance shares the
 * same fields.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	private LoadingScreen loadingScreen;
	private static boolean flag1 = true;
	private static boolean flag2 = false;
	private int value1;
	/**
	 * These starting sizes are replaced by 240 x 320 in the constructor before anything reads
	 * them.
	 */
	private static int screenHeight = 240;
	private static int screenWidth = 240;
	private Graphics graphics = getGraphics();
	private static int[] array1 = new int[180];
	private static int[] array2 = new int[45];
	private static int value2;
	private static int[] array3 = new int[2];
	private static int[] array4 = new int[2];
	private static boolean[] flags1 = new boolean[2];
	private static boolean flag3;
	private static int value3;
	private static int value4;
	private static boolean flag4;
	private static int[][] grid1 = new int[4][3];
	private static int[] array5 = new int[4];
	private static boolean flag5;
	private static boolean flag6;
	private static long time1;
	private static int[] array6 = new int[6];
	private static int[] array7 = new int[6];
	private static int[] array8 = new int[7];
	private static boolean flag7;
	private static boolean flag8;
	private static int value5;
	private static boolean flag9;
	private static int value6;
	private static int value7;
	private static int value8;
	private static int value9;
	private static int[][] grid2 = new int[2][4];
	private static int value10;
	private static boolean flag10;
	private static long time2;
	private static long time3;
	private static boolean[] flags2 = new boolean[4];
	private static int[] array9 = new int[4];
	private static int[] array10 = new int[4];
	private static int value11;
	private static int value12;
	private static int value13;
	private static int value14;
	private static int value15;
	private static int value16;
	private static int value17;
	private static int value18;
	private static int value19;
	private static long time4;
	private static boolean flag11;
	private static int value20;
	private static int value21;
	private static int value22;
	private static long time5;
	private static int value23;
	private static boolean flag12;
	private static boolean flag13;
	private static int value24;
	private static int value25;
	private static int value26;
	private static boolean flag14;
	private static int value27;
	private static int value28;
	private static boolean[] flags3 = new boolean[10];
	private static int[][] grid3 = new int[10][4];
	private static boolean[] flags4 = new boolean[10];
	private static int[][] grid4 = new int[10][3];
	private static boolean[] flags5 = new boolean[10];
	private static int[][] grid5 = new int[10][3];
	private static int[] array11 = new int[10];
	private static int[] array12 = new int[3];
	private static int[] array13 = new int[10];
	private static int value29;
	private static int value30;
	private static int[][] grid6 = new int[40][3];
	private static boolean[] flags6 = new boolean[40];
	private static boolean flag15;
	private static int value31;
	private static int value32;
	private static boolean flag16;
	private static boolean flag17;
	private static int value33;
	private static int value34;
	private static int value35;
	private static int value36;
	private static int value37;
	private static int value38;
	private static int value39;
	private static int value40;
	private static int value41;
	private static int value42;
	private static int value43;
	private static int value44;
	private static int value45;
	private static int value46;
	private static int value47;
	private static int value48;
	private static String[] texts = new String[2];
	private static int value49;
	private static int fontHeight;
	private static int value50;
	private static int value51;
	private static int value52;
	private static int value53;
	private static int value54;
	private static int value55;
	private static int value56;
	private static int value57;
	private static int value58;
	private static int value59;
	private static int value60;
	private static int value61;
	private static boolean flag18;
	private static long time6;
	private static int value62;
	private static boolean flag19;
	private static int value63;
	private static int value64;
	private static int[][] grid7 = new int[2][2];
	private static int[][] grid8 = new int[2][2];
	private static int[][] grid9 = new int[2][2];
	private static int[] array14 = new int[10];
	private static int value65;
	private static int value66;
	private static int value67;
	private static int value68;
	private static int[][] grid10 = new int[2][2];
	private static int[][] grid11 = new int[2][2];
	private static int[][] grid12 = new int[2][2];
	private static int[][] grid13 = new int[2][2];
	private static int[][] grid14 = new int[2][2];
	private static int[][] grid15 = new int[2][2];
	private static int[] array15 = new int[10];
	private static int value69;
	private static int value70;
	private static int value71;
	private static int value72;
	private static int value73;
	private static int value74;
	private static int value75;
	private static int value76;
	private static boolean[] flags7 = new boolean[10];
	private static int value77;
	private static long time7;
	private static long time8;
	private static long time9;
	private static long time10;
	private static boolean flag20;
	private static Random random = new Random();
	private static Image[] images = new Image[252];
	private static boolean flag21;
	private static boolean flag22;
	private static boolean flag23;
	private static String firstText = "";
	private static String secondText = "";
	/**
	 * Key mask read by the game; 0 means no key is down. Negative key codes add their bit to it,
	 * other listed codes replace it, and any release clears it.
	 */
	private static int keyState2 = 0;
	private boolean flag24 = false;
	private boolean flag25 = false;
	private static boolean flag26 = false;
	private static Player primaryPlayer;
	private static Player secondaryPlayer;
	private static boolean flag27 = true;
	private static int bGameBgmId;
	private static boolean flag28 = false;
	private static int value78 = 0;
	private static boolean flag29 = false;
	private static boolean flag30 = false;
	private static int value79;
	private static boolean flag31;
	private static boolean flag32 = false;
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
	private boolean flag33;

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
		value33 = -1;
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
}
