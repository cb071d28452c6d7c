import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is static and shared by every instance. toImage paints one frame according to mystate.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private LoadingScreen parent;
    // Keep running.
    private static boolean keepRunning = true;
    // Screen size.
    private static int screenHeight=240;
    private static int screenWidth=240;
    private static int courseLength;
    // Elapsed play time in milliseconds.
    private static int playTime;
    private static int[][] lifts = new int[4][3];
    private static boolean touch;
    private static boolean screen;
    private static int explosionOffsetX;
    private static int explosionOffsetY;
    private static int explosionFrame;
    // Result table shown on the score screen.
    private static int[][] results = new int[2][4];
    private static int bonusCounter;
    private static boolean jump;
    private static long lastStamp;
    private static long buffer;
    private static boolean[] sparkleActive = new boolean[4];
    private static int[] sparkleX = new int[4];
    private static int[] sparkleY = new int[4];
    private static int sparkleTimer;
    // Player state and position.
    private static int playerX;
    private static int playerY;
    /**
     * Player offsets are in hundredths of a pixel.
     */
    private static int playerOffsetX;
    private static int playerOffsetY;
    private static int spriteWidth;
    private static int spriteHeight;
    private static long frame;
    private static int shakeMode;
    private static boolean menu;
    private static int duetoryo;
    private static boolean[] hitEffectActive = new boolean[10];
    private static int[][] hitEffects = new int[10][4];
    private static boolean[] enemyDeathActive = new boolean[10];
    private static int[][] enemyDeaths = new int[10][3];
    private static boolean[] burstActive = new boolean[10];
    private static int[][] bursts = new int[10][3];
    private static int[] flyerFrame = new int[10];
    private static int[] enemyFrameCounts = new int[3];
    private static int[] enemyAnim = new int[10];
    private static int bulletFrame;
    private static int[][] bulletHits = new int[40][3];
    private static boolean[] bulletHitActive = new boolean[40];
    private static boolean playerFlipped;
    private static int playerPose;
    private static int poseCounter;
    private static boolean gameOverHidden;
    private static int loadTimer;
    private static int fallAcceleration;
    private static int ground;
    private static int loadStage;
    private static int loadProgress;
    private static int loadin;
    private static int bulletHeight;
    private static int flyerHeight;
    private static int fontHeight;
    private static int mystate;
    private static int playerScreenX;
    private static int playerScreenY;
    private static int enemyBounce;
    private static int scroll;
    private static boolean invincible;
    private static int coinCount;
    private static int[][] enemies = new int[2][2];
    private static int[] enemyShakeX = new int[10];
    private static int enemyHeight;
    private static int[][] pipes = new int[2][2];
    private static int[][] bullets = new int[2][2];
    private static int[][] flyers = new int[2][2];
    private static int[] flyerShakeX = new int[10];
    private static boolean[] enemyBouncing = new boolean[10];
    // Preloaded images.
    private static Image[] loadinb=new Image[252];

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
            loadStage=0;
            loadTimer=0;

        }
    }

    // Draws an image horizontally mirrored.
    private static void drawDirectImage(Graphics graphics, Image image, int imageX, int imageY) {
        // 8192 is DirectGraphics.FLIP_HORIZONTAL. Anchor 20 is TOP|LEFT, so imageX is the left
        // edge of the mirrored image.
        DirectGraphics directGraphics;
        (directGraphics = DirectUtils.getDirectGraphics(graphics)).drawImage(image, imageX, imageY, 20, 8192);
    }

    private static void toImage(Graphics graphics) {
        // 0, 5 and 7 draw a panel, 1 and 2 draw the game scene, 3 and 9 draw the scene with an
        // overlay, 4 draws the results, and 6 draws nothing.
        switch(mystate) {
            case 0:
                drawPanel(loadin,graphics);
                return;

            case 1:
            case 2:
            {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                Graphics g = graphics;
                if(loadin==2) {
                    // The colour changes every 300 ms and cycles A, B, C, B, since cases 1 and 3
                    // share a colour. A negative playTime falls to default and keeps the previous
                    // colour.
                    switch(playTime/300%4) {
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

                if(loadin==4) {
                    switch(playTime/300%4) {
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

                if(loadin!=1) {
                    // The 80-pixel tiles start one tile above the top so scrolling never leaves a
                    // gap. tileY lies in -159..-1, and screenHeight/80+2 rows (5 on a 240 screen)
                    // reach at least pixel 241. Background images sit two slots apart per loadin.
                    int tileY = ground % 80 - scroll % 80 - 80;

                    for(int row=0; row<screenHeight/80+ 2; ++row) {
                        g.drawImage(loadinb[157 + (loadin << 1)], screenWidth/2 - 120, tileY+row*80, 20);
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
                        if(enemies[index][0]<5&&enemyBouncing[index]) {
                            bounce = enemyBounce;
                        }

                        int enemyImage = 0;
                        switch(loadin) {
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
                        if(enemies[index][0]!=0) {
                            for(int state = 0; state<enemies[index][0]; ++state) {
                                enemyImage += enemyFrameCounts[state];
                            }
                        }

                        // State 2 animates at half rate: enemyAnim counts draw passes and the
                        // frame is enemyAnim/2. With three frames, counts 0 to 5 show 0,0,1,1,2,2,
                        // and a count of 6 wraps to 0.
                        if(enemies[index][0]==2) {
                            ++enemyAnim[index];
                            if(enemyAnim[index] /2>=enemyFrameCounts[2]) {
                                enemyAnim[index] = 0;
                            }

                            enemyImage += enemyAnim[index] /2;
                        }

                        if(enemies[index][0]==3) {
                            // State 3 uses an absolute image index that does not depend on loadin,
                            // so the per-course base computed above is discarded.
                            enemyImage = 174+enemyAnim[index];
                        }

                        // World heights map to the screen as screenHeight - height + ground -
                        // scroll. With height 100 and ground and scroll both 0, this gives y 140
                        // on a 240 screen. A height of 0 means the slot is not drawn.
                        if(enemies[index][2]>0) {
                            g.drawImage(loadinb[enemyImage], enemies[index][1]-21+ enemyShakeX[index],screenHeight-(enemies[index][2] + enemyHeight/2)+ground+bounce-scroll,20);
                        }

                        // The increment comes after the draw, so each pass shows the frame from
                        // before the step. It only runs once enemyAnim is already above 1.
                        if(enemies[index][0]==3&&enemyAnim[index]>1) {
                            ++enemyAnim[index];
                        }

                        if(enemyDeathActive[index]) {
                            // When ss is 1, the effect plays three frames in place. When ss is 0,
                            // a single image falls off the screen.
                            int deathImage=0,ss = 0;
                            switch(loadin) {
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
                                g.drawImage(loadinb[deathImage + enemyDeaths[index][0]], enemyDeaths[index][1]-21,screenHeight-(enemyDeaths[index][2]+ enemyHeight/2)+ground+bounce-scroll,20);
                                ++enemyDeaths[index][0];
                                if(enemyDeaths[index][0]>2){
                                    enemyDeathActive[index]=false;
                                    enemyDeaths[index][0]=0;
                                    enemyDeaths[index][1]=0;
                                    enemyDeaths[index][2]=0;

                                }

                            }else{
                                // The defeated enemy falls off the screen.
                                enemyDeaths[index][0]+=enemyDeaths[index][0]+fallAcceleration;
                                // Each pass, the offset in slot 0 becomes twice itself plus
                                // fallAcceleration. With an acceleration of 1 it runs 1, 3, 7, 15,
                                // 31, 63, 127, 255, so the slot is freed on the eighth pass.
                                if(enemyDeaths[index][0]>240){
                                    enemyDeathActive[index]=false;
                                    enemyDeaths[index][0]=0;
                                    enemyDeaths[index][1]=0;
                                    enemyDeaths[index][2]=0;
                                }
                                g.drawImage(loadinb[deathImage], enemyDeaths[index][1]-21,screenHeight-(enemyDeaths[index][2]+ enemyHeight/2)+ground+bounce-scroll+enemyDeaths[index][0],20);
                            }
                        }

                        if(pipes[index][2]>0) {
                            if(pipes[index][0]==0){
                                g.drawImage(loadinb[220], pipes[index][1]-loadinb[220].getWidth()/2,screenHeight-pipes[index][2]+ground-scroll,20);
                            }else if(pipes[index][0]==1) {
                                g.drawImage(loadinb[225], pipes[index][1]- loadinb[225].getWidth()/2,screenHeight-pipes[index][2]+ground-scroll,20);
                            }
                        }

                        if(hitEffectActive[index]) {
                            int hitImage=0;

                            // Only kinds 0 and 1 pick an effect image; any other kind leaves the
                            // base at image 0.
                            if(hitEffects[index][3]==0){
                                hitImage=221;
                            }else if(hitEffects[index][3]==1){
                                hitImage=226;
                            }
                            g.drawImage(loadinb[hitImage + hitEffects[index][0]], hitEffects[index][1]-loadinb[hitImage + hitEffects[index][0]].getWidth()/2,screenHeight-(hitEffects[index][2]+ enemyHeight/2)+ground+bounce-scroll,20);
                            ++hitEffects[index][0];
                            if(hitEffects[index][0]>2){
                                hitEffectActive[index]=false;
                                hitEffects[index][0]=0;
                                hitEffects[index][1]=0;
                                hitEffects[index][2]=0;
                                hitEffects[index][3]=0;
                            }
                        }

                        if(flyers[index][2]>0) {
                            // Flyers have two frames. The counter runs 0..2*frameDelay-1 and the
                            // frame is counter/frameDelay, so a delay of 3 gives 0,0,0,1,1,1.
                            int frameDelay = 1;
                            if(loadin==1||loadin==2) {
                                frameDelay = 3;
                            }

                            // A value of 0 in slot 5 draws the flyer mirrored, centred on its x by
                            // the image width. Other values draw it unmirrored with a fixed
                            // 18-pixel offset.
                            if(flyers[index][5]==0) {
                                drawDirectImage(g, loadinb[139 + flyerFrame[index]/frameDelay + (loadin << 1)], flyers[index][1]-loadinb[139 + flyerFrame[index]/frameDelay + (loadin << 1)].getWidth()/2+ flyerShakeX[index],screenHeight-flyers[index][2]+ground-flyerHeight/2-scroll);
                            }else{
                                g.drawImage(loadinb[139 + flyerFrame[index]/frameDelay + (loadin << 1)],flyers[index][1]-18+ flyerShakeX[index],screenHeight-flyers[index][2]+ground-flyerHeight/2-scroll,20);
                            }

                            ++flyerFrame[index];
                            if(flyerFrame[index]>(frameDelay << 1)-1) {
                                flyerFrame[index] = 0;
                            }
                        }

                        if(burstActive[index]) {
                            g.drawImage(loadinb[119 + bursts[index][0]], bursts[index][1]-loadinb[119 + bursts[index][0]].getWidth()/2,screenHeight-bursts[index][2]+ground-flyerHeight/2-scroll,20);
                            ++bursts[index][0];
                            if(bursts[index][0]>3){
                                burstActive[index]=false;
                                bursts[index][0]=0;
                                bursts[index][1]=0;
                                bursts[index][2]=0;
                            }
                        }
                    }

                    // Bullets store x in slot 0 and height in slot 1, unlike enemies, pipes and
                    // flyers, which use slot 1 for x and slot 2 for height.
                    if(bullets[index][1]>0) {
                        g.drawImage(loadinb[114+bulletFrame], bullets[index][0]-8,screenHeight-bullets[index][1]+ground-bulletHeight/2-scroll,20);
                    }

                    if(bulletHitActive[index]) {
                        g.drawImage(loadinb[229 + bulletHits[index][0]], bulletHits[index][1]-8,screenHeight-bulletHits[index][2]+ground-bulletHeight/2-scroll,20);
                        ++bulletHits[index][0];
                        if(bulletHits[index][0]>3){
                            bulletHitActive[index]=false;
                            bulletHits[index][0]=0;
                            bulletHits[index][1]=0;
                            bulletHits[index][2]=0;
                        }
                    }
                }

                // A single bullet frame is shared by all bullets and cycles 0..3 once per draw
                // pass.
                if(++bulletFrame>3) {
                    bulletFrame = 0;
                }

                g.setColor(255, 255, 255);
                if(screen) {
                    graphics.drawImage(loadinb[151 + loadin], playerX-spriteWidth/2, playerY-spriteHeight/2-scroll,20);
                    g.drawImage(loadinb[119 + explosionFrame%4], playerX-29+ explosionOffsetX-18,playerY-12+ explosionOffsetY-18-scroll,20);
                }else if (menu || !menu && duetoryo==24){
                    int shakeY=0;
                    int shakeX=0;
                    // Modes 1 to 4 shake the sprite 2 pixels vertically and modes 5 to 8 shake it
                    // 2 pixels horizontally. Any other mode draws it unshaken.
                    switch(shakeMode){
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

                    if(frame%2L==0L){
                        // playerOffsetX and playerOffsetY are in hundredths of a pixel, so 250
                        // moves the sprite 2 pixels. Drawing only on even frames makes the sprite
                        // flicker.
                        g.drawImage(loadinb[151 + loadin],playerX + playerOffsetX/100- spriteWidth/2 + shakeX,screenHeight- ( playerY +playerOffsetY/100)+ground-spriteHeight/2-scroll + shakeY,20);
                    }
                }

                for(int sparkle=0; sparkle<4; ++sparkle) {
                    if(sparkleActive[sparkle]) {
                        // The frame advances every two timer ticks and is shown only on even
                        // ticks. For example, timer 6 shows frame 3.
                        int sparkleImage = sparkleTimer/2%4;
                        if(sparkleTimer%2==0) {
                            g.drawImage(loadinb[sparkleImage + 114], sparkleX[sparkle],screenHeight-sparkleY[sparkle]+ground,20);
                        }
                    }
                }

                int poseImage=0;
                int effectImage=0;
                switch(playerPose) {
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
                        if(touch) {
                            // While touch is held, the counter toggles every pass, alternating
                            // effects 236 and 237.
                            poseCounter = (poseCounter + 1) % 2;
                            if(poseCounter == 0) {
                                effectImage = 236;
                            } else if(poseCounter == 1) {
                                effectImage = 237;
                            }
                        }
                        break;

                    case 4:
                        poseImage = 102;
                        if(touch) {
                            poseCounter = (poseCounter + 1) % 2;
                            if(poseCounter == 0) {
                                effectImage = 236;
                            } else if(poseCounter == 1) {
                                effectImage = 237;
                            }
                        }
                        break;

                    case 5:
                        // Restarts the counter, then shares the frame of pose 7.
                        poseCounter = 0;
                    case 7:
                        poseImage = 103;
                        if(touch && poseCounter == 0) {
                            effectImage = 238;
                        }
                        break;

                    case 6:
                        // The image uses poseCounter before the increment and the effect uses it
                        // after. Counter 0 gives image 104 with effect 239, 1 gives 105 with 240,
                        // and 2 gives 106 with 241. From 3 on, no effect is drawn, while %3 keeps
                        // the image in 104..106.
                        poseImage = 104+ poseCounter%3;
                        ++poseCounter;
                        if(touch) {
                            switch(poseCounter) {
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
                if(!invincible||playTime/100%2!=0) {
                    if(playerFlipped){
                        drawDirectImage(g, loadinb[poseImage], playerScreenX-18,playerScreenY-21-3);
                    }else{
                        g.drawImage(loadinb[poseImage],playerScreenX-18,playerScreenY-21-3,20);
                    }
                }
                if(effectImage>0) {
                    g.drawImage(loadinb[effectImage], playerScreenX-loadinb[effectImage].getWidth()/2, playerScreenY-loadinb[effectImage].getHeight()/2-3,20);
                }

                // Poses 3 and 8 last exactly one pass: once drawn, they step to 4 and 9.
                if(playerPose==3||playerPose==8) {
                    ++playerPose;
                }

                graphics.setColor(255, 255, 255);
                if(screen&&!gameOverHidden) {
                    // Anchor 17 is TOP|HCENTER, so x is the image's centre.
                    graphics.drawImage(loadinb[129 + loadin], screenWidth/2, screenHeight/2-20-5,17);
                    graphics.drawImage(loadinb[137], screenWidth/2+3,screenHeight/2+5,17);
                }

                // This second pipe pass runs after the player has been drawn, so these pipe images
                // cover the player. The first pass drew the parts that lie behind the player.
                for(int index=0; index<10; ++index) {
                    if(pipes[index][2]>0) {
                        if(pipes[index][0]==0) {
                            g.drawImage(loadinb[219], pipes[index][1]-33,screenHeight-pipes[index][2]+ground-scroll,20);
                        } else if(pipes[index][0]==1) {
                            g.drawImage(loadinb[224], pipes[index][1]-33,screenHeight-pipes[index][2]+ground-scroll,20);
                        }
                    }
                }

                g.setColor(255, 255, 255);
                // Lifts are drawn only for loadin 1 or 3, and only when the player branch above
                // did not require duetoryo==24 without menu.
                if((loadin==1||loadin==3)&&(menu||duetoryo!=24)) {
                    for(int lift=0; lift<4; ++lift) {
                        // Slot 2 picks one of three layouts of image 243: two copies, or three
                        // copies offset right or left. Slot 0 is x and slot 1 is height.
                        switch(lifts[lift][2]) {
                            case 0:
                                g.drawImage(loadinb[243], lifts[lift][0]-65,screenHeight-(lifts[lift][1]+15)+(ground-scroll),20);
                                g.drawImage(loadinb[243], lifts[lift][0]-65+15,screenHeight-(lifts[lift][1]+15)+(ground-scroll+4),20);
                                break;

                            case 1:
                                g.drawImage(loadinb[243], lifts[lift][0]-65,screenHeight-(lifts[lift][1]+15)+(ground-scroll),20);
                                g.drawImage(loadinb[243], lifts[lift][0]-65+21,screenHeight-(lifts[lift][1]+15)+(ground-scroll+8),20);
                                g.drawImage(loadinb[243], lifts[lift][0]-65+52,screenHeight-(lifts[lift][1]+15)+(ground-scroll+28),20);
                                break;

                            case 2:
                                g.drawImage(loadinb[243], lifts[lift][0]-65,screenHeight-(lifts[lift][1]+15)+(ground-scroll),20);
                                g.drawImage(loadinb[243], lifts[lift][0]-65-41,screenHeight-(lifts[lift][1]+15)+(ground-scroll+10),20);
                                g.drawImage(loadinb[243], lifts[lift][0]-65-21,screenHeight-(lifts[lift][1]+15)+(ground-scroll+20),20);
                                break;

                            default:
                                break;
                        }
                    }
                }

                // Bonus points, shown for 1.5 seconds.
                if(jump) {
                    // Only a bonus of exactly 1000 gets four digits. Any other value shows its
                    // last three digits, e.g. 200 shows 2,0,0 and 1500 shows 5,0,0.
                    int digitCount;
                    int divisor;
                    if(bonusCounter==1000) {
                        digitCount = 4;
                        divisor=1000;
                    } else {
                        digitCount = 3;
                        divisor=100;
                    }

                    for(int digit=0; digit<digitCount; ++digit) {
                        // The digits are 12 pixels apart and centred on the screen: three digits
                        // on a 240-wide screen sit at x 102, 114 and 126.
                        g.drawImage(loadinb[11 + bonusCounter/divisor%10],screenWidth/2-digitCount*12/2+digit*12,118,20);
                        divisor/=10;
                    }

                    g.drawImage(loadinb[234], screenWidth/2+12,106,17);
                    lastStamp=System.currentTimeMillis();
                    // The 1.5-second window starts at the first frame drawn after jump is set, not
                    // when the bonus was earned. Clearing buffer to 0 re-arms it for the next
                    // bonus.
                    if(buffer ==0L){
                        buffer = lastStamp;
                    }
                    if(lastStamp - buffer >1500L){
                        jump=false;
                        lastStamp=0L;
                        buffer =0L;
                        bonusCounter=0;
                    }
                }

                g.drawImage(loadinb[118],3,2,20);
                // The coin count shows only its last three digits, so 1234 shows 234. Image 11 + d
                // draws digit d.
                int digit = coinCount/100%10;
                g.drawImage(loadinb[digit+11], 30,4,20);
                digit = coinCount/10%10;
                g.drawImage(loadinb[digit+11], 40,4,20);
                digit = coinCount%10;
                g.drawImage(loadinb[digit+11],50,4,20);
                g.drawImage(loadinb[9], 138,4,20);
                // playTime is shown as mm:ss:cc. For example, 83456 ms shows 01:23:45. The minutes
                // wrap after 99.
                digit = playTime/1000/60/10%10;
                g.drawImage(loadinb[digit+11], 167,4,20);
                digit=playTime/1000/60%10;
                g.drawImage(loadinb[digit+11],177,4,20);
                g.drawImage(loadinb[22],184,3,20);
                digit = playTime/1000%60/10%10;
                g.drawImage(loadinb[digit+11],191,4,20);
                digit = playTime/1000%60%10;
                g.drawImage(loadinb[digit+11],201,4,20);
                g.drawImage(loadinb[22],208,3,20);
                digit=playTime/100%10;
                g.drawImage(loadinb[digit+11], 215,4,20);
                digit=playTime/10%10;
                g.drawImage(loadinb[digit+11], 225,4,20);
                // Course progress gauge.
                if(courseLength>ground){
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
                    int filled=ground/step;
                    g.fillRect(232,125-filled,3,filled);
                    g.drawImage(loadinb[242],227,(125-filled)-loadinb[242].getHeight()/2,20);
                    g.drawImage(loadinb[236],228,17,20);
                    g.drawImage(loadinb[237],228,125,20);
                }

                if(mystate==1) {
                    // Positions are scaled from a 240-pixel layout, so they keep their relative
                    // place on other screen sizes.
                    graphics.drawImage(loadinb[135], 76*screenWidth/240+8, 94*screenHeight/240,20);
                    graphics.drawImage(loadinb[123 + loadin], 149*screenWidth/240+3-10, 95*screenHeight/240,20);
                    graphics.drawImage(loadinb[129 + loadin], screenWidth/2, 121*screenHeight/240,17);
                    return;
                }
                break;
            }
            case 3:
                // The scene is drawn by re-entering with mystate 2, so the state-1 overlay at the
                // end of that branch is skipped. mystate is restored before this state's own image
                // goes on top. The scene's animation counters still advance during this pass.
                mystate=2;
                toImage(graphics);
                mystate=3;
                graphics.drawImage(loadinb[138], screenWidth/2,110,17);
                return;

            case 4:
            {
                Graphics g = graphics;
                graphics.setColor(0, 200, 240);
                g.fillRect(22, 88, 197, 93);
                g.drawImage(loadinb[0], 6, 60,20);
                g.drawImage(loadinb[1], 219, 60,20);
                g.drawImage(loadinb[2], 6, 181,20);
                g.drawImage(loadinb[3], 219, 181,20);

                // Fifty 4-pixel tiles run along the top and bottom edges from x 22. Twenty-four
                // tiles run down each side from y 88, matching the 93-pixel inner fill.
                for(int tile=0; tile<50; ++tile) {
                    g.drawImage(loadinb[4], 22+tile*4, 60,20);
                    g.drawImage(loadinb[5], 22+tile*4, 181,20);
                    if(tile<24) {
                        g.drawImage(loadinb[6], 6, 88+tile*4,20);
                        g.drawImage(loadinb[7], 219, 88+tile*4,20);
                    }
                }

                g.drawImage(loadinb[43 + loadin], 51, 67,20);
                g.drawImage(loadinb[8], 109, 96,20);
                // Each number is right-aligned with its ones digit at x 204 and each higher digit
                // 10 pixels further left, without leading zeros. 4520 draws at x 174, 184, 194 and
                // 204, and up to eight digits fit.
                if(results[1][0] >= 10000000) {
                    g.drawImage(loadinb[11 + results[1][0]/10000000%10],134, 95,20);
                }
                if(results[1][0] >= 1000000) {
                    g.drawImage(loadinb[11 + results[1][0]/1000000%10],  144, 95,20);
                }
                if(results[1][0] >= 100000) {
                    g.drawImage(loadinb[11 + results[1][0]/100000%10],  154, 95,20);
                }
                if(results[1][0] >= 10000) {
                    g.drawImage(loadinb[11 + results[1][0]/10000%10],  164, 95,20);
                }
                if(results[1][0] >= 1000) {
                    g.drawImage(loadinb[11 + results[1][0]/1000%10],  174, 95,20);
                }
                if(results[1][0] >= 100) {
                    g.drawImage(loadinb[11 + results[1][0]/100%10],  184, 95,20);
                }
                if(results[1][0] >= 10) {
                    g.drawImage(loadinb[11 + results[1][0]/10%10],  194, 95,20);
                }

                g.drawImage(loadinb[11 + results[1][0]%10], 204, 95,20);
                g.drawImage(loadinb[118], 80, 114,20);
                int coinHundreds = coinCount/100%10;
                g.drawImage(loadinb[coinHundreds + 11], 107, 116,20);
                int coinTens = coinCount/10%10;
                g.drawImage(loadinb[coinTens + 11], 117, 116,20);
                int coinOnes = coinCount%10;
                g.drawImage(loadinb[coinOnes+ 11], 127, 116,20);
                if(results[1][1] >= 10000000) {
                    g.drawImage(loadinb[11 + results[1][1]/10000000%10],  134, 116,20);
                }
                if(results[1][1] >= 1000000) {
                    g.drawImage(loadinb[11 + results[1][1]/1000000%10],  144, 116,20);
                }
                if(results[1][1] >= 100000) {
                    g.drawImage(loadinb[11 + results[1][1]/100000%10],  154, 116,20);
                }
                if(results[1][1] >= 10000) {
                    g.drawImage(loadinb[11 + results[1][1]/10000%10],  164, 116,20);
                }
                if(results[1][1] >= 1000) {
                    g.drawImage(loadinb[11 + results[1][1]/1000%10],  174, 116,20);
                }
                if(results[1][1] >= 100) {
                    g.drawImage(loadinb[11 + results[1][1]/100%10],  184, 116,20);
                }
                if(results[1][1] >= 10) {
                    g.drawImage(loadinb[11 + results[1][1]/10%10],  194, 116,20);
                }
                g.drawImage(loadinb[11 + results[1][1]%10], 204, 116,20);
                g.drawImage(loadinb[9], 39, 137,20);
                int minuteTens = playTime/1000/60/10%10;
                g.drawImage(loadinb[minuteTens + 11], 69, 137,20);
                int minuteOnes = playTime/1000/60%10;
                g.drawImage(loadinb[minuteOnes + 11], 79, 137,20);
                g.drawImage(loadinb[22], 86, 136,20);
                int secondTens = playTime/1000%60/10%10;
                g.drawImage(loadinb[secondTens + 11], 93, 137,20);
                int secondOnes = playTime/1000%60%10;
                g.drawImage(loadinb[secondOnes + 11], 103, 137,20);
                g.drawImage(loadinb[22], 110, 136,20);
                int tenths = playTime/100%10;
                g.drawImage(loadinb[tenths + 11], 117, 137,20);
                int hundredths = playTime/10%10;
                g.drawImage(loadinb[hundredths + 11], 127, 137,20);
                // This row has room for only five digits, because the time fills the left side.
                if(results[1][2]>=10000) {
                    g.drawImage(loadinb[11 + results[1][2]/10000%10],  164, 137,20);
                }
                if(results[1][2]>=1000) {
                    g.drawImage(loadinb[11 + results[1][2]/1000%10],  174, 137,20);
                }
                if(results[1][2]>=100) {
                    g.drawImage(loadinb[11 + results[1][2]/100%10],  184, 137,20);
                }
                if(results[1][2]>=10) {
                    g.drawImage(loadinb[11 + results[1][2]/10%10],  194, 137,20);
                }
                g.drawImage(loadinb[11 + results[1][2]%10], 204, 137,20);
                g.drawImage(loadinb[10], 77, 159,20);
                g.drawImage(loadinb[8], 109, 159,20);
                if(results[1][3] >= 10000000) {
                    g.drawImage(loadinb[11 + results[1][3]/10000000%10],  134, 158,20);
                }
                if(results[1][3] >= 1000000) {
                    g.drawImage(loadinb[11 + results[1][3]/1000000%10],  144, 158,20);
                }
                if(results[1][3] >= 100000) {
                    g.drawImage(loadinb[11 + results[1][3]/100000%10],  154, 158,20);
                }
                if(results[1][3] >= 10000) {
                    g.drawImage(loadinb[11 + results[1][3]/10000%10],  164, 158,20);
                }
                if(results[1][3] >= 1000) {
                    g.drawImage(loadinb[11 + results[1][3]/1000%10],  174, 158,20);
                }
                if(results[1][3] >= 100) {
                    g.drawImage(loadinb[11 + results[1][3]/100%10],  184, 158,20);
                }
                if(results[1][3] >= 10) {
                    g.drawImage(loadinb[11 + results[1][3]/10%10],  194, 158,20);
                }
                g.drawImage(loadinb[11 + results[1][3]%10], 204, 158,20);
                return;
            }

            case 5:
                drawPanel(loadin + 1, graphics);
                return;

            case 6:
                return;

            case 7:
                drawPanel(7, graphics);
                return;

            case 8:
                graphics.drawImage(loadinb[97], screenWidth/2-loadinb[97].getWidth()/2,screenHeight/2-loadinb[97].getHeight()/2,20);
                return;

            case 9:
                // This is the same re-entry as state 3: draw the running scene as state 2, restore
                // mystate, then centre image 235 horizontally, ten pixels above mid-screen.
                mystate=2;
                toImage(graphics);
                mystate=9;
                graphics.drawImage(loadinb[235],screenWidth/2-loadinb[235].getWidth()/2,screenHeight/2-10,20);
                break;

            default:
                break;
        }
    }
}
