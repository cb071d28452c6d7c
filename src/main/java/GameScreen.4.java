import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Runs a character's scripted movement in six phases (0..5). Every animation field is static, so
 * all instances share one state. Nothing here synchronizes access to that state.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private LoadingScreen controller;
   private static boolean running = true;

   private static int elapsedTime; // 已播放时间（毫秒）
   /**
    * The base pixel added to jumpState / 100 whenever a horizontal bound such as 40, 80, 120, 160
    * or 200 is checked.
    */
   private static int boyOffsetY;
   /**
    * The base pixel added to waitTicks / 100 in every vertical check against screenTop plus a
    * constant.
    */
   private static int boyAnchorY;
   private static int jumpState; // 横向位移（百分之一像素）
   private static int waitTicks; // 纵向位移（百分之一像素）
   private static int boyMode; // 行为模式（0~2）
   private static int jumpStepCount; // 当前路径段序号
   private static int pathStep; // 路径子步骤序号
   private static int spinAngleDeg; // 移动方向角度，0 表示需要重新计算
   private static long boyInteractTime; // 等待起始时间（毫秒），0 表示未开始
   /**
    * The origin of the vertical limits. For example, a limit of screenTop + 96 is met when
    * boyAnchorY + waitTicks / 100 reaches that pixel.
    */
   private static int screenTop;
   /**
    * Shared by every roll. Each roll also adds the low 32 bits of the clock, with int wraparound.
    */
   private static Random random = new Random();

   // 按阶段推进位移动画
   private static void updatePhase(int phase) {
      // Every exit from this labelled switch ends the call. A labelled break leaves the phase
      // switch, and a plain break inside an inner switch lands on a return. The two kinds are
      // interchangeable in effect, but not in which switch they leave.
      update:
      switch(phase) {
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
            // For example, with boyOffsetY 120, reaching 200 sets jumpState to 8000.
            if (jumpStepCount == 0) {
               if ((jumpState += 600) / 100 + boyOffsetY >= 200) {
                  jumpState = (200 - boyOffsetY) * 100;
                  jumpStepCount = 1;
                  return;
               }
               break;
            }

            if ((jumpState -= 600) / 100 + boyOffsetY <= 40) {
               jumpState = (40 - boyOffsetY) * 100;
               jumpStepCount = 0;
               return;
            }
            break;
         }

         if (boyInteractTime == 0L) {
            boyInteractTime = elapsedTime;
         }

         // Mode 1 waits 1000 ms, lowers waitTicks until the pixel reaches screenTop + 96, and then
         // raises it back to 0. Returning to mode 0 clears the timer, so the 5000 ms wait
         // restarts. pathStep is left at 1 and is zeroed again when the roll picks mode 1.
         if (elapsedTime - boyInteractTime > 1000L) {
            if (pathStep == 0) {
               if ((waitTicks -= 600) / 100 + boyAnchorY <= screenTop + 96) {
                  pathStep = 1;
                  waitTicks = (screenTop + 96 - boyAnchorY) * 100;
                  return;
               }
               break;
            }

            if ((waitTicks += 600) / 100 >= 0) {
               waitTicks = 0;
               boyMode = 0;
               boyInteractTime = 0L;
               return;
            }
         }
         break;
      case 1:
         // Phase 1 mode 0 is a zigzag of eight segments, indexed by jumpStepCount 0..7.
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
            jumpState -= stepX;
            waitTicks += stepY;
            int limitY;
            // Even segments check against screenTop + 272 and odd segments against screenTop +
            // 242.
            if (jumpStepCount % 2 == 0) {
               limitY = 272;
            } else {
               limitY = 242;
            }

            // targetX is reused from here on as the pixel x threshold that ends the segment. It is
            // compared with jumpState / 100 + boyOffsetY, not used as a delta.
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
               if (screenTop + limitY >= waitTicks / 100 + boyAnchorY) {
                  switch(jumpStepCount) {
                  case 0:
                  case 6:
                     if (targetX <= jumpState / 100 + boyOffsetY) {
                        spinAngleDeg = 0;
                        if (jumpStepCount == 0) {
                           jumpState = 4000;
                        } else {
                           jumpState = -4000;
                        }

                        jumpStepCount++;
                        waitTicks = -3000;
                        break;
                     }
                     break update;
                  case 2:
                  case 4:
                     if (targetX >= jumpState / 100 + boyOffsetY) {
                        spinAngleDeg = 0;
                        if (jumpStepCount == 2) {
                           jumpState = 4000;
                        } else {
                           jumpState = -4000;
                        }

                        jumpStepCount++;
                        waitTicks = -3000;
                     }
                     break update;
                  default:
                     break update;
                  }
               }
            } else if (screenTop + limitY <= waitTicks / 100 + boyAnchorY) {
               switch(jumpStepCount) {
               case 1:
               case 7:
                  if (targetX <= jumpState / 100 + boyOffsetY) {
                     spinAngleDeg = 0;
                     if (jumpStepCount == 1) {
                        jumpState = 8000;
                     } else {
                        jumpState = 0;
                     }

                     jumpStepCount++;
                     waitTicks = 0;
                     // After segment 7 the zigzag wraps to segment 0. This phase rolls its mode
                     // only after segment 5.
                     if (jumpStepCount > 7) {
                        jumpStepCount = 0;
                        break update;
                     }
                  }
                  break;
               case 3:
               case 5:
                  if (targetX >= jumpState / 100 + boyOffsetY) {
                     spinAngleDeg = 0;
                     if (jumpStepCount == 3) {
                        jumpState = 0;
                     } else {
                        jumpState = -8000;
                     }

                     jumpStepCount++;
                     waitTicks = 0;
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

         // After 1000 ms there are three legs: up to screenTop + 128, right to pixel 200, and down
         // to screenTop + 282. The zigzag then resumes at segment 2, not 0, with a fresh angle and
         // timer.
         if (elapsedTime - boyInteractTime > 1000L) {
            switch(pathStep) {
            case 0:
               waitTicks -= 600;
               if (boyAnchorY + waitTicks / 100 <= screenTop + 48 + 80) {
                  pathStep++;
                  waitTicks = (screenTop + 48 + 80 - boyAnchorY) * 100;
                  break update;
               }
               break;
            case 1:
               jumpState += 600;
               if (boyOffsetY + jumpState / 100 >= 200) {
                  pathStep++;
                  jumpState = (200 - boyOffsetY) * 100;
                  break update;
               }
               break;
            case 2:
               waitTicks += 600;
               if (boyAnchorY + waitTicks / 100 >= screenTop + 202 + 80) {
                  pathStep = 0;
                  boyMode = 0;
                  jumpStepCount = 2;
                  spinAngleDeg = 0;
                  waitTicks = 0;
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
            // but snap to -8000, 8000 and 0. These agree when boyOffsetY is 120. Vertical legs go
            // to -16800 (168 px) and back to 0.
            if (jumpStepCount == 0) {
               switch(pathStep) {
               case 0:
                  if ((jumpState -= 600) / 100 + boyOffsetY <= 40) {
                     jumpState = -8000;
                     pathStep++;
                     break update;
                  }
                  break;
               case 1:
                  if ((waitTicks -= 600) <= -16800) {
                     waitTicks = -16800;
                     pathStep++;
                     break update;
                  }
                  break;
               case 2:
                  if ((jumpState += 600) / 100 + boyOffsetY >= 200) {
                     jumpState = 8000;
                     pathStep++;
                     break update;
                  }
                  break;
               case 3:
                  if ((waitTicks += 600) >= 0) {
                     waitTicks = 0;
                     pathStep++;
                     break update;
                  }
                  break;
               case 4:
                  if ((jumpState -= 600) / 100 + boyOffsetY <= 120) {
                     // The roll is 0..99: below 25 gives mode 1, 25..49 gives mode 2, and the rest
                     // stays in mode 0. jumpStepCount is already 0 here, which modes 1 and 2 then
                     // use as their leg index.
                     jumpState = 0;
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
               if ((jumpState += 600) >= 8000) {
                  jumpState = 8000;
                  pathStep++;
                  break update;
               }
               break;
            case 1:
               if ((waitTicks -= 600) <= -16800) {
                  waitTicks = -16800;
                  pathStep++;
                  break update;
               }
               break;
            case 2:
               if ((jumpState -= 600) <= -8000) {
                  jumpState = -8000;
                  pathStep++;
                  break update;
               }
               break;
            case 3:
               if ((waitTicks += 600) >= 0) {
                  waitTicks = 0;
                  pathStep++;
                  break update;
               }
               break;
            case 4:
               if ((jumpState += 600) >= 0) {
                  jumpState = 0;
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
                  jumpState -= stepX;
                  waitTicks += stepY;
                  if (jumpState <= -8000 && waitTicks <= -9600) {
                     // Java integer division truncates toward zero, so this drops sub-pixel parts.
                     // For example, -8037 / 100 * 100 = -8000. Both axes must pass their targets
                     // before the leg ends. The axis that gets there first keeps moving, and its
                     // overshoot is only truncated, not clamped.
                     jumpState = jumpState / 100 * 100;
                     waitTicks = waitTicks / 100 * 100;
                     jumpStepCount++;
                  }

                  return;
               }

               if ((waitTicks += 600) >= 0) {
                  waitTicks = 0;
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
               jumpState += stepX;
               waitTicks += stepY;
               if (jumpState >= 8000 && waitTicks <= -9600) {
                  jumpState = jumpState / 100 * 100;
                  waitTicks = waitTicks / 100 * 100;
                  jumpStepCount++;
               }

               return;
            }

            if ((waitTicks += 600) >= 0) {
               waitTicks = 0;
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

               jumpState -= sin(spinAngleDeg) * 6 * 100 >> 7;
               waitTicks += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
               switch(pathStep) {
               case 0:
               case 4:
                  if (2400 <= waitTicks) {
                     if (pathStep == 0) {
                        if (-4000 >= jumpState) {
                           jumpState = -4000;
                           waitTicks = 2400;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     if (4000 <= jumpState) {
                        jumpState = 4000;
                        waitTicks = 2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                  }
                  break;
               case 1:
               case 5:
                  // Legs 1, 5, 2 and 6 end on screen-relative limits, screenTop + 296 and + 272,
                  // yet snap waitTicks to fixed offsets of 0 and -2400.
                  if (screenTop + 216 + 80 >= boyAnchorY + waitTicks / 100) {
                     if (pathStep == 1) {
                        if (-8000 >= jumpState) {
                           jumpState = -8000;
                           waitTicks = 0;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     if (8000 <= jumpState) {
                        jumpState = 8000;
                        waitTicks = 0;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                  }
                  break;
               case 2:
               case 6:
                  if (screenTop + 192 + 80 >= boyAnchorY + waitTicks / 100) {
                     if (pathStep == 2) {
                        if (-4000 <= jumpState) {
                           jumpState = -4000;
                           waitTicks = -2400;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     if (4000 >= jumpState) {
                        jumpState = 4000;
                        waitTicks = -2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                  }
                  break;
               case 3:
               case 7:
                  if (waitTicks >= 0) {
                     // waitTicks is zeroed as soon as it passes 0, even on calls where x has not
                     // reached its end yet. y then holds at 0 while x finishes the leg.
                     waitTicks = 0;
                     if (pathStep == 3) {
                        if (jumpState >= 0) {
                           jumpState = 0;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     // The roll is 25% mode 1, 25% mode 2 and 50% stay. Modes 1 and 2 start with
                     // jumpStepCount 0 as their leg index. Staying keeps jumpStepCount, so the
                     // same loop variant repeats.
                     if (jumpState <= 0) {
                        jumpState = 0;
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

            jumpState -= sin(spinAngleDeg) * 6 * 100 >> 7;
            waitTicks += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
            switch(pathStep) {
            case 0:
            case 4:
               if (-2400 >= waitTicks) {
                  if (pathStep == 0) {
                     if (4000 <= jumpState) {
                        jumpState = 4000;
                        waitTicks = -2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                     break;
                  }

                  if (-4000 >= jumpState) {
                     jumpState = -4000;
                     waitTicks = -2400;
                     pathStep++;
                     spinAngleDeg = 0;
                     break update;
                  }
               }
               break;
            case 1:
            case 5:
               if (waitTicks >= 0) {
                  if (pathStep == 1) {
                     if (8000 <= jumpState) {
                        jumpState = 8000;
                        waitTicks = 0;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                     break;
                  }

                  if (-8000 >= jumpState) {
                     jumpState = -8000;
                     waitTicks = 0;
                     pathStep++;
                     spinAngleDeg = 0;
                     break update;
                  }
               }
               break;
            case 2:
            case 6:
               if (2400 <= waitTicks) {
                  if (pathStep == 2) {
                     if (4000 >= jumpState) {
                        jumpState = 4000;
                        waitTicks = 2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                     break;
                  }

                  if (-4000 <= jumpState) {
                     jumpState = -4000;
                     waitTicks = 2400;
                     pathStep++;
                     spinAngleDeg = 0;
                     break update;
                  }
               }
               break;
            case 3:
            case 7:
               if (waitTicks <= 0) {
                  // Same as the other loop: y is pinned at 0 from the first call it passes, while
                  // x completes the leg.
                  waitTicks = 0;
                  if (pathStep == 3) {
                     if (jumpState <= 0) {
                        jumpState = 0;
                        spinAngleDeg = 0;
                        pathStep++;
                        break update;
                     }
                     break;
                  }

                  if (jumpState >= 0) {
                     jumpState = 0;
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

               jumpState -= sin(spinAngleDeg) * 6 * 100 >> 7;
               waitTicks += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
               switch(jumpStepCount) {
               case 0:
                  if (-9600 >= waitTicks && -8000 >= jumpState) {
                     jumpState = -8000;
                     waitTicks = -9600;
                     spinAngleDeg = 0;
                     jumpStepCount++;
                     break update;
                  }
                  break;
               case 1:
                  if (-19200 >= waitTicks && jumpState >= 0) {
                     jumpState = 0;
                     waitTicks = -19200;
                     spinAngleDeg = 0;
                     jumpStepCount++;
                     break update;
                  }
                  break;
               case 2:
                  if (-9600 <= waitTicks && 8000 <= jumpState) {
                     jumpState = 8000;
                     waitTicks = -9600;
                     spinAngleDeg = 0;
                     jumpStepCount++;
                     break update;
                  }
                  break;
               case 3:
                  if (waitTicks >= 0 && jumpState <= 0) {
                     jumpState = 0;
                     waitTicks = 0;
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

            jumpState -= sin(spinAngleDeg) * 6 * 100 >> 7;
            waitTicks += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
            switch(jumpStepCount) {
            case 0:
               if (-9600 >= waitTicks && 8000 <= jumpState) {
                  jumpState = 8000;
                  waitTicks = -9600;
                  spinAngleDeg = 0;
                  jumpStepCount++;
                  break update;
               }
               break;
            case 1:
               if (-19200 >= waitTicks && jumpState <= 0) {
                  jumpState = 0;
                  waitTicks = -19200;
                  spinAngleDeg = 0;
                  jumpStepCount++;
                  break update;
               }
               break;
            case 2:
               if (-9600 <= waitTicks && -8000 >= jumpState) {
                  jumpState = -8000;
                  waitTicks = -9600;
                  spinAngleDeg = 0;
                  jumpStepCount++;
                  break update;
               }
               break;
            case 3:
               if (waitTicks >= 0 && jumpState >= 0) {
                  jumpState = 0;
                  waitTicks = 0;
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
         // This is the phase 1 zigzag with 4800 (48 px) vertical deltas and limits of screenTop +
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
            jumpState -= stepX;
            waitTicks += stepY;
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
               if (screenTop + limitY >= waitTicks / 100 + boyAnchorY) {
                  switch(jumpStepCount) {
                  case 0:
                  case 6:
                     if (targetX <= jumpState / 100 + boyOffsetY) {
                        spinAngleDeg = 0;
                        if (jumpStepCount == 0) {
                           jumpState = 4000;
                        } else {
                           jumpState = -4000;
                        }

                        jumpStepCount++;
                        waitTicks = -4800;
                        break;
                     }
                     break update;
                  case 2:
                  case 4:
                     if (targetX >= jumpState / 100 + boyOffsetY) {
                        spinAngleDeg = 0;
                        if (jumpStepCount == 2) {
                           jumpState = 4000;
                        } else {
                           jumpState = -4000;
                        }

                        jumpStepCount++;
                        waitTicks = -4800;
                     }
                     break update;
                  default:
                     break update;
                  }
               }
            } else if (screenTop + limitY <= waitTicks / 100 + boyAnchorY) {
               switch(jumpStepCount) {
               case 1:
               case 7:
                  if (targetX <= jumpState / 100 + boyOffsetY) {
                     spinAngleDeg = 0;
                     if (jumpStepCount == 1) {
                        jumpState = 8000;
                     } else {
                        jumpState = 0;
                     }

                     jumpStepCount++;
                     waitTicks = 0;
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
                  if (targetX >= jumpState / 100 + boyOffsetY) {
                     spinAngleDeg = 0;
                     if (jumpStepCount == 3) {
                        jumpState = 0;
                     } else {
                        jumpState = -8000;
                     }

                     jumpStepCount++;
                     waitTicks = 0;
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
                  jumpState -= 600;
                  if (-8000 >= jumpState) {
                     jumpStepCount++;
                     jumpState = -8000;
                     break update;
                  }
                  break;
               case 1:
                  waitTicks -= 600;
                  if (-16800 >= waitTicks) {
                     jumpStepCount++;
                     waitTicks = -16800;
                     break update;
                  }
                  break;
               case 2:
                  jumpState += 600;
                  if (8000 <= jumpState) {
                     jumpStepCount++;
                     jumpState = 8000;
                     break update;
                  }
                  break;
               case 3:
                  waitTicks += 600;
                  if (waitTicks >= 0) {
                     jumpStepCount++;
                     waitTicks = 0;
                     break update;
                  }
                  break;
               case 4:
                  jumpState -= 600;
                  if (jumpState <= 0) {
                     jumpState = 0;
                     boyMode = 0;
                     jumpStepCount = 4;
                     waitTicks = 0;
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
               jumpState += 600;
               if (8000 <= jumpState) {
                  jumpStepCount++;
                  jumpState = 8000;
                  break update;
               }
               break;
            case 1:
               waitTicks -= 600;
               if (-16800 >= waitTicks) {
                  jumpStepCount++;
                  waitTicks = -16800;
                  break update;
               }
               break;
            case 2:
               jumpState -= 600;
               if (-8000 >= jumpState) {
                  jumpStepCount++;
                  jumpState = -8000;
                  break update;
               }
               break;
            case 3:
               waitTicks += 600;
               if (waitTicks >= 0) {
                  jumpStepCount++;
                  waitTicks = 0;
                  break update;
               }
               break;
            case 4:
               jumpState += 600;
               if (jumpState >= 0) {
                  jumpState = 0;
                  boyMode = 0;
                  jumpStepCount = 0;
                  waitTicks = 0;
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
            // phase 3.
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

               jumpState -= sin(spinAngleDeg) * 6 * 100 >> 7;
               waitTicks += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
               switch(pathStep) {
               case 0:
               case 4:
                  if (2400 <= waitTicks) {
                     if (pathStep == 0) {
                        if (-4000 >= jumpState) {
                           jumpState = -4000;
                           waitTicks = 2400;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     if (4000 <= jumpState) {
                        jumpState = 4000;
                        waitTicks = 2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                  }
                  break;
               case 1:
               case 5:
                  if (screenTop + 216 + 80 >= boyAnchorY + waitTicks / 100) {
                     if (pathStep == 1) {
                        if (-8000 >= jumpState) {
                           jumpState = -8000;
                           waitTicks = 0;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     if (8000 <= jumpState) {
                        jumpState = 8000;
                        waitTicks = 0;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                  }
                  break;
               case 2:
               case 6:
                  if (screenTop + 192 + 80 >= boyAnchorY + waitTicks / 100) {
                     if (pathStep == 2) {
                        if (-4000 <= jumpState) {
                           jumpState = -4000;
                           waitTicks = -2400;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     if (4000 >= jumpState) {
                        jumpState = 4000;
                        waitTicks = -2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                  }
                  break;
               case 3:
               case 7:
                  if (waitTicks >= 0) {
                     waitTicks = 0;
                     if (pathStep == 3) {
                        if (jumpState >= 0) {
                           jumpState = 0;
                           pathStep++;
                           spinAngleDeg = 0;
                           break update;
                        }
                        break;
                     }

                     if (jumpState <= 0) {
                        jumpState = 0;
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

            jumpState -= sin(spinAngleDeg) * 6 * 100 >> 7;
            waitTicks += sin(spinAngleDeg + 180) * 6 * 100 >> 7;
            switch(pathStep) {
            case 0:
            case 4:
               if (-2400 >= waitTicks) {
                  if (pathStep == 0) {
                     if (4000 <= jumpState) {
                        jumpState = 4000;
                        waitTicks = -2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                     break;
                  }

                  if (-4000 >= jumpState) {
                     jumpState = -4000;
                     waitTicks = -2400;
                     pathStep++;
                     spinAngleDeg = 0;
                     break update;
                  }
               }
               break;
            case 1:
            case 5:
               if (waitTicks >= 0) {
                  if (pathStep == 1) {
                     if (8000 <= jumpState) {
                        jumpState = 8000;
                        waitTicks = 0;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                     break;
                  }

                  if (-8000 >= jumpState) {
                     jumpState = -8000;
                     waitTicks = 0;
                     pathStep++;
                     spinAngleDeg = 0;
                     break update;
                  }
               }
               break;
            case 2:
            case 6:
               if (2400 <= waitTicks) {
                  if (pathStep == 2) {
                     if (4000 >= jumpState) {
                        jumpState = 4000;
                        waitTicks = 2400;
                        pathStep++;
                        spinAngleDeg = 0;
                        break update;
                     }
                     break;
                  }

                  if (-4000 <= jumpState) {
                     jumpState = -4000;
                     waitTicks = 2400;
                     pathStep++;
                     spinAngleDeg = 0;
                     break update;
                  }
               }
               break;
            case 3:
            case 7:
               if (waitTicks <= 0) {
                  waitTicks = 0;
                  if (pathStep == 3) {
                     if (jumpState <= 0) {
                        jumpState = 0;
                        spinAngleDeg = 0;
                        pathStep++;
                        break update;
                     }
                     break;
                  }

                  if (jumpState >= 0) {
                     jumpState = 0;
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
               jumpState = sin(spinAngleDeg) * 8000 >> 7;
               waitTicks = (sin(spinAngleDeg + 180) * 8000 >> 7) - 8000;
               // The angle steps by 12 per call modulo 720, so a run lasts 720 / 12 = 60 calls.
               // Mode 0 zeroes spinAngleDeg before the roll, so every run starts at 0 and stops
               // when the angle wraps back to 0. That also leaves 0, the "compute the direction"
               // state mode 0 expects.
               if ((spinAngleDeg = (spinAngleDeg + 12) % 720) == 0) {
                  boyMode = 0;
                  jumpStepCount = 0;
                  boyInteractTime = 0L;
                  pathStep = 0;
                  jumpState = 0;
                  waitTicks = 0;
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
            jumpState = -(sin(spinAngleDeg) * 8000 >> 7);
            waitTicks = (sin(spinAngleDeg + 180) * 8000 >> 7) - 8000;
            if ((spinAngleDeg = (spinAngleDeg + 12) % 720) == 0) {
               boyMode = 0;
               jumpStepCount = 0;
               boyInteractTime = 0L;
               pathStep = 0;
               jumpState = 0;
               waitTicks = 0;
            }
         }
         break;
      default:
         break;
      }

   }
}
