import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Game canvas that keeps nearly all game state in static fields, so the state is shared by every
 * instance and survives a hide/show cycle.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private LoadingScreen loadingScreen;
   private static boolean firstLaunch = true;
   private static boolean wasHidden = false;
   private int tickCount;
   private static int screenHeight = 240;
   private static int screenWidth = 240;
   private Graphics canvasGraphics = getGraphics();
   private static int[] animFrame3 = new int[2];
   private static int[] selection = new int[2];
   private static boolean[] animActive = new boolean[2];
   private static boolean musicMuted;
   private static int optionIndex;
   private static int pageIndex;
   private static boolean bossActive;
   private static int[][] effectSlots = new int[4][3];
   private static boolean bounceDone;
   private static boolean altHitbox;
   private static boolean bonusActive;
   private static int cursorIndex;
   private static boolean attractMode;
   private static int frame;
   private static int bonusTime;
   private static boolean[] enemyAlive = new boolean[4];
   private static int[] enemyX = new int[4];
   private static int[] enemyY = new int[4];
   private static int keyState;
   private static int bgScrollX;
   private static int landingCount;
   private static int bgScrollFine;
   private static int hitTimer;
   private static boolean falling;
   private static int lives;
   private static long frameCount;
   private static int blinkFrame;
   private static boolean bonusActive2;
   private static boolean flagged;
   private static int recoverTicks;
   private static int recoverLimit;
   private static boolean facingLeft;
   private static int playerState;
   private static int blinkPhase;
   private static boolean repaintNeeded;
   private static boolean exitReached;
   private static int frameDelay;
   private static int pressedKeys;
   private static int animFrame;
   private static int baseY;
   private static int fadeLevel;
   private static int loadStatus;
   private static int loadProgress;
   private static int loadTotal;
   private static int lineCount;
   private static String[] levelLines = new String[2];
   private static int menuState;
   private static int playerX;
   private static int playerY;
   private static int bulletW;
   private static int bulletH;
   private static int altSpriteH;
   private static int altSpriteW;
   private static int cameraY;
   private static int levelTimer;
   private static boolean dead;
   private static long deadTimer;
   private static int coins;
   private static boolean jumping;
   private static int airTime;
   private static int[][] mapCells = new int[2][2];
   private static int enemyWidth;
   private static boolean[] hitFlags = new boolean[10];
   private static boolean fullRedraw;
   /**
    * Slots 0-22 and 246-251 hold menu images. Level loads clear only slots 24-245, so the menu
    * images stay loaded across levels.
    */
   private static Image[] images = new Image[252];
   private static boolean screenDirty;
   private static int inputState = 0;
   private static Player musicPlayer;
   private static Player sfxPlayer;
   private static boolean isBgmLooping = false;
   private static int deathCount = 0;
   private static boolean bossDefeated = false;
   private static int savedMenuState;
   private static boolean savedMusicMuted;
   private static boolean interrupted = false;

   private static void checkObstacleCollision() {
      int halfW = bulletH / 2;
      int halfH = bulletW / 2;
      if(altHitbox && jumping && blinkPhase < 4 && blinkPhase > 0) {
         halfW = altSpriteW / 2;
         halfH = altSpriteH / 2;
      }

      // The obstacle centre is x = bgScrollX + bgScrollFine/100, y = screenHeight - (landingCount
      // + hitTimer/100) + baseY. The fine values are in hundredths of a pixel, so bgScrollFine 250
      // adds 2 pixels. The obstacle box reaches 14 pixels either side of the centre horizontally
      // and 12 vertically.
      if(playerX + halfW >= bgScrollX - 14 + bgScrollFine / 100 && playerX - halfW <= bgScrollX + 14 + bgScrollFine / 100 && playerY + halfH >= screenHeight - (landingCount + hitTimer / 100) + baseY - 12 && playerY - halfH <= screenHeight - (landingCount + hitTimer / 100) + baseY + 12) {
         // The axis with the larger centre-to-centre distance decides the push-out direction. A
         // mostly sideways overlap pushes the player sideways; otherwise it pushes vertically.
         if(Math.abs(bgScrollX + bgScrollFine / 100 - playerX) >= Math.abs(screenHeight - (landingCount + hitTimer / 100) + baseY - playerY)) {
            if(playerY > screenHeight - (landingCount + hitTimer / 100) + baseY) {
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
            if(playerY > screenHeight - (landingCount + hitTimer / 100) + baseY) {
               playerY = screenHeight - (landingCount + hitTimer / 100) + baseY + 12 + bulletW / 2 + 1;
               fadeLevel = 1;
               if(playerState < 6) {
                  playerState = 8;
               }
            } else {
               playerY = screenHeight - (landingCount + hitTimer / 100) + baseY - 12 - bulletW / 2 - 1;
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
                  // landingCount for the game-over sequence.
                  bonusTime = landingCount = screenHeight - (landingCount + hitTimer / 100) + baseY;
                  frame = 0;
                  animFrame3[1] = 32;
                  animActive[1] = true;
                  setMessageLine(0, "");
                  setMessageLine(1, "");
                  return;
               }
               animFrame3[1] = 31;
               animActive[1] = true;
               return;
            }
            // Touching the obstacle when not jumping knocks the player down instead of costing a
            // life.
            jump(bgScrollX + bgScrollFine / 100);
         }
      }
   }

   private static void updateEnemies() {
      for(int i = 0; i < 4; ++i) {
         // keyState counts ticks since jump() reset it. After 20 ticks every spawned enemy is
         // cleared.
         if(keyState > 20) {
            enemyAlive[i] = false;
         } else if(enemyAlive[i]) {
            switch(i) {
            case 0:
               // Enemies 0 and 1 drift one pixel per tick, and 2 and 3 drift three. Even indices
               // move right and odd ones move left.
               ++enemyX[i];
               break;
            case 1:
               --enemyX[i];
               break;
            case 2:
               enemyX[i] += 3;
               break;
            case 3:
               enemyX[i] -= 3;
               break;
            default:
               break;
            }

            // For ticks 0-3 enemyY grows by 4 (or 1), then it shrinks by 14 per tick. enemyY runs
            // opposite to playerY (see jump), so this traces an arc.
            if(keyState < 4) {
               if(i < 2) {
                  enemyY[i] += 4;
               } else {
                  ++enemyY[i];
               }
            } else {
               enemyY[i] -= 14;
            }
         }
      }

      ++keyState;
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
   private static void jump(int xLine) {
      bonusActive = false;
      if(!dead && coins > 0) {
         animFrame3[1] = 28;
         animActive[1] = true;
      }

      if(!dead) {
         if(playerX < xLine) {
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
         enemyAlive[i] = false;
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
            enemyAlive[i] = true;
            enemyX[i] = playerX;
            // Stored in flipped vertical coordinates relative to playerY.
            enemyY[i] = baseY + screenHeight - playerY;
         }
      }

      // Each knock-down costs 10 coins, clamped at zero. For example, coins = 7 becomes 0.
      if((coins -= 10) < 0) {
         coins = 0;
      }

      keyState = 0;
      if(playerX < xLine) {
         facingLeft = true;
         return;
      }

      facingLeft = false;
   }

   private static void updateJump() {
      // Physics runs only when all ten hitFlags are clear and the player is either unflagged or
      // has recovered past recoverLimit.
      if(!hitFlags[0] && !hitFlags[1] && !hitFlags[2] && !hitFlags[3] && !hitFlags[4] && !hitFlags[5] && !hitFlags[6] && !hitFlags[7] && !hitFlags[8] && !hitFlags[9] && (!flagged || flagged && recoverTicks > recoverLimit)) {
         // fadeLevel works as vertical speed, with animFrame added each tick as gravity. It is
         // added only while fadeLevel is at most 16, so it tops out at 16 + animFrame.
         if(fadeLevel <= 16) {
            fadeLevel += animFrame;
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
               setMessageLine(0, "");
               setMessageLine(1, "");
               return;
            }

            setMessageLine(1, "标题   ");
            setMessageLine(0, "   重玩");
            menuState = 3;
            animFrame3[0] = 20;
            animActive[0] = true;
         }
      }
   }

   private void handleMenuKeys() {
      // Soft key bit masks
      if((pressedKeys & 0x200000) != 0) {
         // The pause key is checked first and returns, so it wins when both bits are set.
         menuState = 2;
         animActive[0] = true;
         isBgmLooping = false;
         setMessageLine(1, "");
         setMessageLine(0, "   暂停");
         return;
      }

      if((pressedKeys & 0x400000) != 0) {
         isBgmLooping = false;
         frameDelay = 1;
         menuState = 0;
         setMessageLine(1, " ");
         if(!musicMuted) {
            setMessageLine(0, "音乐 开");
         } else {
            setMessageLine(0, "音乐 关");
         }

         // Reloads the level images and resets selection and animation state for the menu.
         this.loadLevelAssets();
         repaintNeeded = true;
         screenDirty = true;
      }
   }

   public final void showNotify() {
      inputState = 0;

      try {
         Thread.currentThread();
         Thread.sleep(100L);
      } catch (InterruptedException ex) {
      }

      fullRedraw = true;
      repaintNeeded = true;
      screenDirty = true;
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
      stopSounds();
      if(musicPlayer != null) {
         musicPlayer.close();
      }

      // Both players are dropped, so sound has to be set up again after the screen returns.
      musicPlayer = null;
      sfxPlayer = null;
      fullRedraw = true;
      // Paints synchronously instead of queuing a repaint.
      this.paint(canvasGraphics);
   }

   private static void loadMenuImages() {
      for(int i = 0; i < 23; ++i) {
         loadImage(i, 0);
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

   private void loadLevelAssets() {
      animFrame = 0;
      baseY = 0;

      // Frees level images before the reload to lower peak heap use. Slots 0-23 and 246 and above
      // are kept.
      for(int i = 24; i < 246; ++i) {
         if(images[i] != null) {
            images[i] = null;
         }
      }

      releaseResources();
      System.gc();
      int savedDelay = frameDelay;
      // frameDelay is raised to 25 during loading. It is restored only when loadStatus is not -1.
      frameDelay = 25;
      loadTotal = 45;
      loadProgress = 0;
      loadStatus = 1;
      screenDirty = true;
      fullRedraw = true;
      this.repaint();

      for(int i = 25; i < 66; ++i) {
         // Slots 26 and 36 are not loaded here.
         if(i != 26 && i != 36) {
            loadImage(i, 0);
         }

         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
      }

      loadImage(136, 0);
      ++loadProgress;
      loadStatus = 1;
      screenDirty = true;
      fullRedraw = true;
      this.repaint();
      loadImage(244, 0);
      ++loadProgress;
      loadStatus = 1;
      screenDirty = true;
      fullRedraw = true;
      this.repaint();

      for(int i = 0; i < 3; ++i) {
         loadImage(i, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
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
         screenDirty = true;
         fullRedraw = true;
         this.paint(canvasGraphics);

         try {
            Thread.currentThread();
            Thread.sleep(100L);
         } catch (InterruptedException ex) {
         }

         this.repaint();
         frameDelay = savedDelay;
      }

      selection[0] = 0;
      selection[1] = 2;
      animFrame3[0] = 0;
      animActive[0] = true;
   }

   private void loadLevel(int levelIndex) {
      for(int i = 24; i < 246; ++i) {
         if(images[i] != null) {
            images[i] = null;
         }
      }

      releaseResources();
      levelTimer = 0;
      System.gc();
      int savedDelay = frameDelay;
      frameDelay = 25;
      loadTotal = 45;
      loadProgress = 0;
      loadStatus = 1;
      screenDirty = true;
      fullRedraw = true;
      this.repaint();
      // Level text files sit at resourcePaths[levelIndex + 6], and level maps at levelIndex + 14.
      int textIndex = levelIndex + 6;
      lineCount = 0;

      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         InputStream in = this.getClass().getResourceAsStream(resourcePaths[textIndex]);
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
      screenDirty = true;
      fullRedraw = true;
      this.repaint();
      // Must run after the text is parsed, because lineCount sets the number of map rows.
      this.loadLevelMap(levelIndex);
      ++loadProgress;
      loadStatus = 1;
      screenDirty = true;
      fullRedraw = true;
      this.repaint();

      for(int i = 66; i < 72; ++i) {
         loadImage(i, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
      }

      // Load only the tile images referenced by the map
      for(int tile = 0; tile < 14; ++tile) {
         for(int row = 0; row < lineCount; ++row) {
            // Cell value 0 loads nothing. Values 1-13 load image tile + 72, and 14 loads image
            // 233. The break loads each tile image at most once, however many rows use it.
            if(mapCells[row][0] == tile + 1 || mapCells[row][1] == tile + 1) {
               if(tile + 1 == 14) {
                  loadImage(233, 0);
               } else {
                  loadImage(tile + 72, 0);
               }

               ++loadProgress;
               loadStatus = 1;
               screenDirty = true;
               fullRedraw = true;
               this.repaint();
               break;
            }
         }
      }

      if(levelIndex == 0) {
         loadImage(85, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         loadImage(86, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
      } else if(levelIndex == 7) {
         loadImage(86, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
      } else {
         // Levels other than 0 and 7 use the image at levelIndex + 85.
         loadImage(levelIndex + 85, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
      }

      switch(levelIndex) {
      case 1:
         loadImage(93, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         break;
      case 5:
      case 6:
         loadImage(levelIndex + 90, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         break;
      case 7:
         loadImage(97, 0);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         break;
      default:
         break;
      }

      if(levelIndex != 7) {
         loadImage(3, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
      } else {
         loadImage(34, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
      }

      loadImage(4, 1);
      ++loadProgress;
      loadStatus = 1;
      screenDirty = true;
      fullRedraw = true;
      this.repaint();
      switch(levelIndex) {
      case 0:
         loadImage(5, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         loadImage(6, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         break;
      case 1:
         loadImage(9, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         break;
      case 5:
         loadImage(9, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         break;
      case 6:
         loadImage(10, 1);
         ++loadProgress;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.repaint();
         break;
      default:
         break;
      }

      if(loadStatus != -1) {
         loadProgress = loadTotal;
         loadStatus = 1;
         screenDirty = true;
         fullRedraw = true;
         this.paint(canvasGraphics);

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
   private void loadLevelMap(int mapIndex) {
      mapIndex += 14;
      // Releases the old map before allocating, to lower peak memory.
      mapCells = null;
      System.gc();
      mapCells = new int[lineCount][2];

      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(resourcePaths[mapIndex]));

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
}
