import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Canvas and game loop in one class. run() drives a state machine on frameDelay, for screens, and
 * menuState, for sub-steps. Almost all fields are static and so are shared by every instance.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	private LoadingScreen controller;
	private static boolean running = true, isPaused = false;
	private int tick;
	private static int screenHeight = 240, screenWidth = 240;
	private Graphics graphics = this.getGraphics();
	private static int[]
			mapTiles = new int[180], atanThresholds = new int[45];
	private static int frameTick;

	private static int[]
			animframe3 = new int[2],
			animframe4 = new int[2];
	private static boolean[] animActive = new boolean[2];
	private static boolean musicMuted;
	private static int elapsedTime, currentZone;
	private static boolean bossActive;
	private static int[][] decorations = new int[4][3];
	private static int[] decorationSpeeds = new int[4];
	private static boolean bounceDone;
	private static long pauseTimer;
	private static int[] bestTimes = new int[6];
	private static int[] bestScores = new int[6];
	private static boolean altHitbox;
	private static boolean bonusActive;
	private static int cursorIndex;
	private static boolean attractMode;
	private static int menuSelection;
	private static int fadeAlpha;
	private static int frame;
	private static int bonusTime;
	private static int[][] itemSlots = new int[2][4];
	private static int bonusCount;
	private static boolean isTransitioning;
	private static long bonusStart;
	private static int bgScrollX;
	private static int foregroundScroll;
	private static boolean falling;
	private static long frameCount;
	private static boolean bonusActive2;
	private static boolean finalStage;
	private static int jumpTimer;
	private static int ringsCollected, combo;
	private static boolean flagged;
	private static int recoverTicks, recoverLimit;
	private static boolean[] blockBroken = new boolean[10];
	private static int[][] blockRects = new int[10][4];
	private static boolean[] blockVisible = new boolean[10];
	private static int[][] blockPositions = new int[10][3];
	private static boolean[] coinCollected = new boolean[10];
	private static int[][] coinSlots = new int[10][3];
	private static int[] animCounters = new int[10];
	private static int cameraX;
	private static int[][] dropStates = new int[40][3];
	private static boolean[] dropActive = new boolean[40];
	private static boolean facingLeft;
	private static int playerState, blinkPhase;
	private static boolean repaintNeeded;
	private static boolean exitReached;
	private static int frameDelay;
	private static int damageTimer, keyPressed, keysPrevious,
			baseY, fadeLevel, dialogX, levelNumber, bossOffset, hitboxH, effectOffset,
			coinWidth, cursor, menuState, playerX, playerY;
	private static int bulletW, bulletH, altSpriteH, altSpriteW, bonusBlink, maxScore;
	private static boolean dead;
	private static int coins;
	private static boolean jumping;
	private static int airTime;

	private static int currentPlatform;

	private static int[][]
			hurtboxes = new int[2][2],
			activeTiles = new int[2][2];
	private static int[] activeTimers = new int[10];
	private static int
			enemyWidth, gateX, gateY, gateHeight;
	private static int[][]
			enemyData = new int[2][2],
			activeEnemies = new int[2][2],
			bounceAreas = new int[2][2],
			activeItems = new int[2][2],
			bulletData = new int[2][2],
			activeBullets = new int[2][2];
	private static int[] activeBulletTypes = new int[10];
	private static int coinTemplateCount, bulletCount, mapOffsetX, enemyCount, mapColumns;

	private static int enemyIndex, cameraMinX, bulletIndex;
	private static boolean[] hitFlags = new boolean[10];
	private static int pendingAction;
	private static long frameStartMillis, nowMillis, bonusStart2, bonusEnd;
	private static boolean isTimerPaused;

	private static Random random = new Random();

	private static boolean dirty;

	private static boolean hidden;

	private static boolean isSaveDirty;

	private static int keyState2 = 0;

	private boolean exitConfirm = false;
	private boolean promoConnectCursorX = false;

	private static boolean confirmPending = false;

	private static Player musicPlayer, sfxPlayer;
	private static boolean exitOnQuit = true;

	private static int currentBgmId;
	private static boolean isBgmLooping = false;
	private static int deathCount = 0;
	private static boolean bossDefeated = false;
	private static boolean gameOver = false;

	private static boolean hidden2 = false;

	private boolean frozen;

	@Override
	public final void run() {
		try {
			frameStartMillis = System.currentTimeMillis();
			while (true) {
				// Entering pause saves the current state in tick, unless the game is already
				// paused. This way a second pause cannot overwrite the saved state with 99, and
				// case 99 restores it. continue skips the sleep for this pass.
				if (isPaused) {
					isPaused = false;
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
					// This is edge detection: keyPressed keeps only the bits that are down now and
					// were up at the last step. A previous 0x20 and a current 0x30 give keyPressed
					// 0x10.
					keyPressed = ~keysPrevious & damageTimer;
					keysPrevious = damageTimer;
					stateSwitch: switch (frameDelay) {
						case -4:
							// 左右切换选项，确定键执行
							if ((keyPressed & 0x10010) != 0 || (keyPressed & 0x40040) != 0)
								promoConnectCursorX = !promoConnectCursorX;
							if ((keyPressed & 0x100020) != 0) {
								if (!promoConnectCursorX) {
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
							if ((keyPressed & 0x10010) != 0 || (keyPressed & 0x40040) != 0)
								exitConfirm = !exitConfirm;
							if ((keyPressed & 0x100020) != 0) {
								if (exitConfirm) {
									controller.loadFrame();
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
							switch (controller.tick()) {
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
							if (dialogX == -1 && (keyPressed & 0x400000) != 0) {
								if (!musicMuted && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
									try {
										musicPlayer.stop();
									} catch (MediaException me) {
									}
									musicPlayer.close();
								}
								// Exits the process with the state number as the status code,
								// after stopping the music.
								System.exit(20);
								musicMuted = true;
								jump.quit();
							}
							break;
						case 25:
							if (dialogX == -1 && (keyPressed & 0x400000) != 0) {
								if (!musicMuted && musicPlayer != null && musicPlayer.getState() != Player.CLOSED) {
									try {
										musicPlayer.stop();
									} catch (MediaException me) {
									}
									musicPlayer.close();
								}
								System.exit(25);
								musicMuted = true;
								jump.quit();
							}
							break;
						case 99:
							// 暂停中：确定键恢复之前的状态
							if ((keyPressed & 0x100000) == 0 && (keyPressed & 0x20) == 0 || frozen) {
								break;
							}
							loadAsset(currentBgmId, 1);
							frameDelay = tick;
							hidden2 = false;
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
							handleMenuInput();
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

									game.handleSelect(levelNumber);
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
										setMessageLine(0, "   \u6682\u505c");
										setMessageLine(1, "");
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
										keyPressed = 1048576;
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
										itemSlots[0][0] = ringsCollected + 10000;
										itemSlots[0][1] = coins * 100;
										itemSlots[0][2] = (180 - elapsedTime / 1000) * 100;
										if (itemSlots[0][2] < 0)
											itemSlots[0][2] = 0;
										itemSlots[1][0] = itemSlots[0][0];
										itemSlots[1][1] = itemSlots[0][1];
										itemSlots[1][2] = itemSlots[0][2];
										itemSlots[1][3] = 0;
										itemSlots[0][3] = itemSlots[0][0] + itemSlots[0][1] + itemSlots[0][2];
										menuState = 4;
										// The best record is replaced when the score is higher, or
										// when it is equal with a lower time. Records are saved at
										// once.
										if (bestScores[levelNumber] < itemSlots[0][3]
												|| bestScores[levelNumber] == itemSlots[0][3]
												&& elapsedTime < bestTimes[levelNumber]) {
											bestScores[levelNumber] = itemSlots[0][3];
											bestTimes[levelNumber] = elapsedTime;
										}
										saveRecords();
										animframe3[1] = 21;
										animActive[1] = true;
										setMessageLine(0, "\u8fdb\u5165");
										setMessageLine(1, "");
									} else {
										bonusTime -= 3;
										bgScrollX -= 2;
										foregroundScroll -= 3;
										menuSelection = Math
												.abs((random.nextInt()
														+ (int) System.currentTimeMillis()) % 58);
										fadeAlpha = Math
												.abs((random.nextInt()
														+ (int) System.currentTimeMillis())
														% 24);
										frame++;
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
													animframe3[1] = 23;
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

															animframe3[1] = 27;
														} else if (levelNumber == 1) {
															animframe3[1] = 36;
														} else {
															animframe3[1] = 26;
														}
													} else {
														animframe3[1] = 22;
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
									} else if ((keyPressed & 0x200000) != 0) {
										if (!attractMode) {
											menuState = 9;
											setMessageLine(1, "\u6807\u9898   ");
											setMessageLine(0, "   \u8fd4\u56de\u6e38\u620f");
											if (!musicMuted) {
												// Setting isBgmLooping before stopping keeps the
												// resume check at the end of the loop from
												// restarting music while the pause menu is open.
												isBgmLooping = true;
												stopMusic();
											}
											if (animframe4[0] == 18)
												animframe3[0] = 11 + levelNumber;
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
															+ effectOffset
															+ effectOffset / 2 < screenHeight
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
												if (screenHeight + bossOffset
														+ bossOffset / 2 < screenHeight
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
											playerY -= bonusBlink;
											bonusBlink = 0;
											playerState = 2;
											hitFlags = null;
											hitFlags = new boolean[10];
											if (hidden) {
												if (activeTiles[currentPlatform][0] == 3) {
													if (combo < 40) {
														combo = -40;
														animframe3[1] = 23;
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
																animframe3[1] = 27;
															} else if (levelNumber == 1) {
																animframe3[1] = 36;
															} else {
																animframe3[1] = 26;
															}
														} else {
															animframe3[1] = 22;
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
															// when bonusBlink lifts the player by one tile
															// thickness.
															playerState = 1;
															bonusBlink = enemyWidth;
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
																bounceOff(activeTiles[i][1] + activeTimers[i]);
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
																			animframe3[0] = 17;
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
																		animframe3[1] = 35;
																	} else if (bonusCount > 600) {
																		animframe3[1] = 30;
																	} else {
																		animframe3[1] = 29;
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
																	&& playerY + halfH >= screenHeight - activeBullets[i][2] + baseY - effectOffset / 2 + 10
																	&& playerY - halfH <= screenHeight - activeBullets[i][2] + baseY + effectOffset / 2 - 10) {
																if (jumping) {
																	coinCollected[i] = true;
																	coinSlots[i][0] = 0;
																	coinSlots[i][1] = activeBullets[i][1] + activeBulletTypes[i];
																	coinSlots[i][2] = activeBullets[i][2];
																	activeBullets[i][2] = 0;
																	activeBullets[i][1] = 0;
																	animframe3[1] = 25;
																	animActive[1] = true;
																} else {
																	bounceOff(activeBullets[i][1] + activeBulletTypes[i]);
																}
															}
														}
													}
												}
												// 金币
												if (activeItems[i][1] > 0 && playerX + bulletH / 2 >= activeItems[i][0] - hitboxH / 2
														&& playerX - bulletH / 2 <= activeItems[i][0] + hitboxH / 2
														&& playerY + bulletW / 2 >= screenHeight - activeItems[i][1] + baseY - bossOffset / 2
														&& playerY - bulletW / 2 <= screenHeight - activeItems[i][1] + baseY + bossOffset / 2) {
													coins++;
													dropActive[i] = true;
													dropStates[i][0] = 0;
													dropStates[i][1] = activeItems[i][0];
													dropStates[i][2] = activeItems[i][1];
													activeItems[i][1] = 0;
													activeItems[i][0] = 0;
													animframe3[1] = 24;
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
															// advanceSection runs each time baseY lands on a
															// multiple of 80.
															if (baseY % 10 < -fadeLevel) {
																baseY -= baseY % 10 + fadeLevel;
															} else {
																baseY += 10;
															}
															if (baseY % 80 == 0) {
																advanceSection(levelNumber);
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
										updatePlayerState();
										updateDebris();
										if (jumping) {
											airTime++;
										}
									}
									if (!finalStage && jumpTimer == 24) {
										// With bonusActive2 set, the stage update waits until
										// frameCount is above 10.
										if (!bonusActive2 || bonusActive2 && frameCount > 10) {
											updateStage(levelNumber);
										}
										updateEffects();
									}
									if (flagged && fadeLevel < 0) {
										recoverTicks++;
									}
									updateTimers();
									break;
								case 3:
									if ((keyPressed & 0x300020) != 0) {
										game.startLevel(levelNumber);
										menuState = 1;
										dirty = true;
										animActive[0] = true;
										animframe3[0] = 18;
									}
									if (keyPressed == 4194304) {
										frameDelay = 1;
										menuState = 0;
										game.loadLevelAssets();
										setMessageLine(1, " ");
										if (!musicMuted) {
											setMessageLine(0, "\u97f3\u4e50 \u5f00");
										} else {
											setMessageLine(0, "\u97f3\u4e50 \u5173");
										}
									}
									break;
								case 4:
									game.updateResult();
									break;
								case 5:
									if (pendingAction != -1) {
										pendingAction++;
									}
									game.handleSelect(levelNumber + 1);
									break;
								case 6:
									// Loads stage 7, then state 7 hands it to handleSelect on
									// every step.
									game.loadLevel(7);
									pendingAction = 2;
									animframe3[0] = 34;
									animActive[0] = true;
									animframe3[1] = 4;
									animActive[1] = true;
									repaintNeeded = true;
									dirty = true;
									menuState = 7;
									break;
								case 7:
									if (pendingAction != -1) {
										pendingAction++;
									}
									game.handleSelect(7);
									break;
								case 8:
									// Any newly pressed key returns to the title.
									if (keyPressed != 0) {
										frameDelay = 1;
										game.loadLevelAssets();
										menuState = 0;
										cursor = 0;
										setMessageLine(1, " ");
										if (!musicMuted) {
											setMessageLine(0, "\u97f3\u4e50 \u5f00");
										} else {
											setMessageLine(0, "\u97f3\u4e50 \u5173");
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
									if ((keyPressed & 0x100020) != 0
											|| confirmPending) {
										dirty = true;
										menuState = 1;
										repaintNeeded = true;
										setMessageLine(0, "\u786e\u5b9a");
										setMessageLine(1, " ");
										if (confirmPending) {
											dirty = false;
											confirmPending = false;
										}
										animframe3[1] = 2;
										animActive[1] = true;
									} else if ((keyPressed & 0x200000) != 0) {
										// 音乐开关
										if (!musicMuted) {
											stopMusic();
											musicMuted = true;
											setMessageLine(0, "\u97f3\u4e50 \u5173");
										} else {
											musicMuted = false;
											setMessageLine(0, "\u97f3\u4e50 \u5f00");
											animActive[0] = true;
										}
									} else if ((keyPressed & 0x400000) != 0
											&& !musicMuted) {
									}
									break;
								case 1:
									// (菜单画面)
									if ((keyPressed & 0x300020) != 0) {
										// Menu entries 0..5 wrap around, and entry 1 is skipped
										// while running is false.
										switch (cursor) {
											case 0:
												deathCount = 0;
												menuState = 2;
												dirty = true;
												repaintNeeded = true;
												animframe3[1] = 2;
												animActive[1] = true;
												setMessageLine(0, "\u786e\u5b9a");
												setMessageLine(1, "\u8fd4\u56de");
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
												setMessageLine(0, "");
												setMessageLine(1, "\u8fd4\u56de");
												break;
											case 3:
												frameDelay = 6;
												menuState = 0;
												cursor = 0;
												repaintNeeded = true;
												dirty = true;
												setMessageLine(0, "");
												setMessageLine(1, "\u8fd4\u56de");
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
												setMessageLine(0, "");
												setMessageLine(1, "\u8fd4\u56de");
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
									} else if ((keyPressed & 0x400000) != 0) {
										setMessageLine(1, " ");
									} else if ((keyPressed & 0x10010) != 0) {
										cursor--;
										if (!running && cursor == 1) {
											cursor--;
										}
										if (cursor < 0) {
											cursor = 5;
										}
										dirty = true;
										repaintNeeded = true;
										animframe3[1] = 1;
										animActive[1] = true;
									} else if ((keyPressed & 0x40040) != 0) {
										cursor++;
										if (!running && cursor == 1) {
											cursor++;
										}
										if (cursor > 5) {
											cursor = 0;
										}
										dirty = true;
										repaintNeeded = true;
										animframe3[1] = 1;
										animActive[1] = true;
									}
									break;
								case 2:
									// 选关画面光标上下
									if ((keyPressed & 0x20004) != 0) {
										cursor--;
										repaintNeeded = true;
										if (cursor < 0)
											cursor = maxScore; // 限制最大关
										dirty = true;
										animframe3[1] = 1;
										animActive[1] = true;
									} else if ((keyPressed & 0x80100) != 0) {
										cursor++;
										repaintNeeded = true;
										if (cursor > maxScore)
											cursor = 0; // 限制最大关
										dirty = true;
										animframe3[1] = 1;
										animActive[1] = true;
									} else if ((keyPressed & 0x300020) != 0) {
										menuState = 0;
										repaintNeeded = true;
										frameDelay = 2;
										levelNumber = cursor;
										cursor = 0;
										dirty = true;
										// Level 0 goes through loadLevel and the pendingAction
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
											animframe3[0] = 18;
										} else {
											setMessageLine(0, "\u8fdb\u5165");
											setMessageLine(1, "");
											game.loadLevel(0);
											pendingAction = 2;
											animframe3[1] = 5;
											animActive[1] = true;
											animframe3[0] = 3;
											animActive[0] = true;
										}
										// Resetting bonusEnd re-arms the 1.5 s countdown, and the
										// time and pass counters start over.
										bonusEnd = 0;
										elapsedTime = 0;
										currentZone = 0;
									} else if ((keyPressed & 0x400000) != 0) {
										cursor = 0;
										menuState = 1;
										dirty = true;
										repaintNeeded = true;
										setMessageLine(0, "\u786e\u5b9a");
										setMessageLine(1, " ");
									}
									break;
							}
							break;
						}
						case 0: {
							// 资源加载
							GameScreen game = this;
							setMessageLine(1, " ");
							if (!musicMuted) {
								setMessageLine(0, "\u97f3\u4e50 \u5f00");
							} else {
								setMessageLine(0, "\u97f3\u4e50 \u5173");
							}
							// The next state is set and a repaint requested before the slow loads,
							// so the following step runs the menu.
							frameDelay = 1;
							dirty = true;
							game.repaint();
							loadImages();

							loadRecords();
							// When LoadingScreen reports a purchase, bossDefeated is set and saved
							// at once.
							if (LoadingScreen.isBought()) {
								bossDefeated = true;
								saveRecords();
							}

							loadAsset(1, 1);
							animframe3[0] = 1;
							animframe3[1] = 1;
							animframe4[0] = 1;
							animframe4[1] = 1;
							game.loadLevelAssets();
							break;
						}
						case -1:
							// 按键交给 controller 处理
							switch (controller.update(
									(keyPressed & 0x100000) == 0 && (keyPressed & 0x20) == 0
											? ((keyPressed & 0x200000) != 0 ? 64
													: ((keyPressed & 0x400000) != 0 ? 128 : 0))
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
						if ((keyPressed & 0x200000) != 0)
							mcpKey = 32;
						else if ((keyPressed & 0x400000) != 0)
							mcpKey = 64;
						int purchaseResult = LoadingScreen.pollPurchase(mcpKey);
						switch (purchaseResult) {
							case 2:
								if (levelNumber < 5 && maxScore == levelNumber) {
									maxScore++;
								}
								bossDefeated = true;
								saveRecords();
								isPaused = false;
								if (!gameOver) {
									frameDelay = 1;
									menuState = 0;
									setMessageLine(1, " ");
									if (!musicMuted) {
										setMessageLine(0, "\u97f3\u4e50 \u5f00");
									} else {
										setMessageLine(0, "\u97f3\u4e50 \u5173");
									}
									loadLevelAssets();
									repaintNeeded = true;
									dirty = true;
								} else {
									// 进入下一关
									setMessageLine(0, "\u8fdb\u5165");
									setMessageLine(1, "");
									loadLevel(levelNumber + 1);
									pendingAction = 2;
									animframe3[0] = 3;
									animActive[0] = true;
									animframe3[1] = 4;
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
								setMessageLine(1, " ");
								if (!musicMuted) {
									setMessageLine(0, "\u97f3\u4e50 \u5f00");
								} else {
									setMessageLine(0, "\u97f3\u4e50 \u5173");
								}
								loadLevelAssets();
								repaintNeeded = true;
								dirty = true;
								break;
							default:
								break;
						}
					}

					// Music resumes only outside pause (99), the controller state (-1) and loading
					// (0), and only while hidden2 and isBgmLooping are both clear. When muted with
					// exitOnQuit set, it is stopped on every step.
					if (!musicMuted) {
						if (!isBgmLooping && frameDelay != 99
								&& !hidden2 && frameDelay != -1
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
}
