/*
 * Runs a timed number-matching fighting game on a full-screen canvas, drawn inside a fixed 96×65
 * area centred on the screen. A background thread repeats one state step, a repaint and a 90 ms
 * sleep. Each step advances an integer `mode` through stage intro, round intro, prompts,
 * exchanges, round and stage results, and game end, and paint picks what to draw from the same
 * `mode`. In each exchange a target mark appears on the left or right side, and the player must
 * press the matching number key before a per-stage step budget runs out. The result changes the
 * two gauges, the score and the round wins. startGame or resumeGame starts the thread; soft keys
 * or hiding the canvas stop it and hand control back to the owning game object.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run() executes on a thread created by startThread while paint runs on the UI thread; both read
 * mode and chmode, which are volatile so each thread sees the other's writes.
 */
public class BattleCanvas extends FullCanvas
    implements Runnable {

  private RapiddoBattle game = null;
  private Thread thread = null;
  /**
   * Loop flag for run(); cleared by stopRunning, endRun and finishGame, and set again by
   * startThread.
   */
  private boolean running = true;
  /**
   * Logical play-area size; every draw coordinate is relative to this 96×65 box and passes through
   * toScreenX/toScreenY.
   */
  private int WIDTH = 96;
  private int HEIGHT = 65;
  private int screenWidth;
  private int screenHeight;
  /**
   * x and y are the screen offsets of the play area's top-left corner; mx and my are its right and
   * bottom edges, so mx - x is always WIDTH.
   */
  private int x;
  private int mx;
  private int y;
  private int my;
  /**
   * Last key read by the answer states through getKey.
   */
  private int key;
  private int softKey;
  /**
   * keyPressed and keyRepeated hold the per-prompt key codes and are cleared in mode 6; the prev*
   * copies keep the last code until a soft key is handled, so getLatchedKey sees soft keys pressed
   * in any mode.
   */
  private int keyPressed;
  private int prevKeyPressed;
  private int keyRepeated;
  private int prevKeyRepeated;
  /**
   * Player's gauge (left side), set to 100 each round; reduceGauge can take it below zero, and the
   * bonus tally counts it down to zero.
   */
  private int lhp;
  /**
   * Opponent's gauge (right side), also reset to 100 each round and lowered only by right-side
   * hits.
   */
  private int rhp;
  /**
   * Round clock: 99000 at the start of each round, lowered by 100 per step by tickTimer and
   * floored at 0; drawTimeLeft shows timer / 1000, so 99 at the start.
   */
  private int timer;
  /**
   * Seconds left when the round ended, copied from timer; the bonus tally in modes 17, 19 and 21
   * counts it down by 10.
   */
  private int sec;
  private int score;
  /**
   * Rounds won in the current stage: lwin by the player, rwin by the opponent; both are cleared by
   * resetWins when a stage starts.
   */
  private int lwin;
  private int rwin;
  /**
   * True when the player took the last decided round; set by decideWinner and read by drawResult
   * and the bonus tally.
   */
  private boolean ryuWon;
  /**
   * Correct choice for the current prompt: 0..5 before stage 4, 0..6 from stage 4; key answer n
   * matches target n - 1.
   */
  private int target;
  /**
   * Prompt position 0..5: 0 to 2 put the mark on the left at heights 20, 37 and 53 and lead to
   * modes 8–11; 3 to 5 put it on the right and lead to modes 12–15.
   */
  private int stance;
  /**
   * Key choice 1..7 for the current prompt, or 0 when no key was taken.
   */
  private int answer;
  /**
   * Consecutive right-side hits; cleared by any left-side exchange and by a wrong right-side key.
   */
  private int combo;
  private int dec2;
  /**
   * Set by checkAnswer: true exactly when the exchange just resolved lowers a gauge, that is, a
   * wrong or missing left-side answer or a right-side match.
   */
  private boolean fail;
  /**
   * Stage 1..8; it selects the step budget, damage and opponent image.
   */
  private int stage;
  /**
   * Round 1..3 within a stage; a stage is best of three.
   */
  private int round;
  /**
   * Row of opponentOrders chosen once per game in initGame.
   */
  private int opponentOrder;
  private int opponentId;
  private Font fnt;
  private Random rnd;
  /**
   * Scratch string shared by the draw methods and loadOpponentImage.
   */
  private String str;
  /**
   * State number driving both stepState and paint; 0 shows the loading screen until initGame sets
   * it to 1.
   */
  private volatile int mode;
  /**
   * Pose selector for drawChoices: 11, 15 or 27. It keeps its value after an exchange, so the
   * result and stage screens redraw the last exchange's pose.
   */
  private volatile int chmode;
  /**
   * Flips between 0 and 1 each step in modes 11 and 15 to shake the struck sprite; the result
   * modes reuse it as a two-phase flag.
   */
  private int blink_on;
  /**
   * Step countdown for the current state, set by setFrameTicks and lowered by tickFrame.
   */
  private int delay;
  private BattleHud hud;
  private Image bgi;
  private Image dmg;
  private Image targetImage;
  private Image body_img;
  private Image chr;
  private Image winMark;
  private Image unmarked;
  /**
   * Best score read when a game starts; static, so it is shared by every instance.
   */
  private static int hi;
  // Opponent image numbers for the eight stages; one row is picked at random per game.
  private static int opponentOrders[][] = { {
    3, 4, 1, 7, 6, 2, 5, 8}, {
    1, 3, 5, 6, 4, 2, 7, 8}, {
      6, 1, 5, 4, 2, 7, 3, 8}, {
        7, 6, 4, 5, 3, 1, 2, 8}, {
          2, 6, 1, 4, 5, 3, 7, 8}, {
            6, 4, 3, 2, 5, 7, 1, 8}, {
              6, 2, 1, 5, 3, 4, 7, 8}, {
                1, 4, 5, 6, 7, 2, 3, 8}, {
                  7, 3, 2, 6, 1, 4, 5, 8}, {
                    6, 2, 3, 5, 1, 4, 7, 8}
  };

  /**
   * Centres the play area, clamping the offsets to 0 on screens smaller than 96×65, and paints the
   * loading screen (mode 0) before loading the images.
   */
  public BattleCanvas(RapiddoBattle game) {
    this.game = game;
    hud = createHud();
    fnt = RapiddoBattle.smallFont;
    rnd = new Random();
    mode = 0;
    keyPressed = 0;
    keyRepeated = 0;
    prevKeyPressed = 0;
    prevKeyRepeated = 0;
    screenWidth = getWidth();
    screenHeight = getHeight();
    x = (screenWidth - WIDTH) / 2;
    if(x < 0) {
      x = 0;
    }
    mx = WIDTH + x;
    y = (screenHeight - HEIGHT) / 2;
    if(y < 0) {
      y = 0;
    }
    my = HEIGHT + y;
    // serviceRepaints forces the loading screen to be drawn now, before the image loads below run
    // on this thread.
    repaint(0, 0, screenWidth, screenHeight);
    serviceRepaints();
    loadImages();
  }

  /**
   * A new thread is created for each start; resumeGame relies on the fields keeping their values,
   * so play continues from the current mode.
   */
  private void startThread() {
    running = true;
    thread = new Thread(this);
    thread.start();
  }

  /**
   * initGame must run before the thread starts so its first step sees mode 1.
   */
  public final void startGame() {
    initGame();
    startThread();
  }

  public final void resumeGame() {
    startThread();
  }

  /**
   * Stops the loop after its current step and hands control back with game.showMenuWithContinue().
   * It is used for soft keys and when the canvas is hidden.
   */
  private void stopRunning() {
    if(running) {
      running = false;
    }
    game.showMenuWithContinue();
  }

  /**
   * Like stopRunning(), but calls game.exitGameToTitle(). The end-of-game states use it after the
   * images have been released.
   */
  private void endRun() {
    if(running) {
      running = false;
    }
    game.exitGameToTitle();
  }

  /**
   * Stops the loop and saves the score only if it beats the best read at game start.
   */
  public final void finishGame(boolean win) {
    running = false;
    if(score > hi) {
      game.recordScore(score);
    }
  }

  /**
   * Called at the top of every loop step, in any mode.
   */
  private void handleSoftKey() {
    softKey = getLatchedKey();
    // -6 and -7 are the codes FullCanvas reports for its first two soft keys.
    if(softKey == -6 || softKey == -7) {
      if(hud != null) {
        hud.stopSounds();
      }
      if(hud != null) {
        hud.stopVibration();
      }
      stopRunning();
      // The latched codes are cleared so that after resumeGame the same soft key does not stop the
      // loop again on its first step.
      prevKeyPressed = 0;
      prevKeyRepeated = 0;
    }
  }

  /**
   * Picks one of the ten rows of opponentOrders, so the order of opponents is fixed for the whole
   * game. `hi` is cached so drawScore and the save checks can compare against it.
   */
  private void initGame() {
    opponentOrder = randomBelow(10);
    hi = game.getHiScore();
    mode = 1;
  }

  /**
   * Any exception, including an interrupt during the sleep, ends the loop silently.
   */
  public final void run() {
    try {
      while(running) {
        handleSoftKey();
        stepState();
        // Skips the repaint once a soft key or an end state has stopped the loop during this step.
        if(running) {
          repaint(0, 0, screenWidth, screenHeight);
        }
        Thread.sleep(90L);
      }
    } catch(Exception _ex) {
    }
  }

  /**
   * Advances the game by one step. Each case does a little work and usually sets the next mode;
   * most timed states count delay down with tickFrame. An exception aborts the rest of the step,
   * including the clock tick.
   */
  private void stepState() {
    try {
      switch(mode) {
        // Mode 1: a new game starts at stage 1.
        case 1:
          stage = 1;
          mode = 2;
          break;

        // Mode 2 starts a stage: round 1, no wins, and the image for this stage's opponent; the
        // stage title then shows for 13 steps in mode 3.
        case 2:
          round = 1;
          resetWins();
          resetTimer();
          loadOpponentImage();
          setFrameTicks(13);
          mode = 3;
          break;

        case 3:
          if(tickFrame()) {
            mode = 4;
          }
          break;

        // Mode 4 starts a round: full gauges and clock, streak cleared, and 13 steps of round
        // title in mode 5.
        case 4:
          lhp = 100;
          rhp = 100;
          resetTimer();
          combo = 0;
          blink_on = 0;
          setFrameTicks(13);
          mode = 5;
          break;

        case 5:
          if(tickFrame()) {
            mode = 6;
          }
          break;

        // Mode 6 sits between exchanges; clearing the keys here drops anything pressed during
        // titles or the previous outcome.
        case 6:
          mode = 7;
          keyPressed = 0;
          keyRepeated = 0;
          break;

        // Mode 7 picks a new target and side, or ends the round by time. Modes 8–11 handle the
        // left side and 12–15 the right.
        case 7:
          if(isTimeUp()) {
            mode = 26;
            break;
          }
          answer = 0;
          pickCorrectChoice();
          pickStance();
          mode = nextStateFromStance();
          break;

        // Mode 8 arms the per-stage step budget for the left-side prompt.
        case 8:
          if(isTimeUp()) {
            mode = 26;
            break;
          }
          setFrameTicks(answerTicks());
          mode = 9;
          break;

        // Keys 1, 4, 7, 3, 6, 9 and 5 give answer 1 to 7, compared later with target + 1. Key '5'
        // (answer 7) is accepted only from stage 4, the first stage where target can be 6. The
        // tick still runs after a valid key, so the steps taken that addScore gets count one step
        // more than when the key arrived.
        case 9:
          key = getKey();
          if(key == KEY_NUM1) {
            answer = 1;
            mode = 10;
          } else if(key == KEY_NUM4) {
            answer = 2;
            mode = 10;
          } else if(key == KEY_NUM7) {
            answer = 3;
            mode = 10;
          } else if(key == KEY_NUM3) {
            answer = 4;
            mode = 10;
          } else if(key == KEY_NUM6) {
            answer = 5;
            mode = 10;
          } else if(key == KEY_NUM9) {
            answer = 6;
            mode = 10;
          } else if(key == KEY_NUM5 && stage > 3) {
            answer = 7;
            mode = 10;
          }
          // A time-out overrides a key taken in the same step, so the answer is dropped and the
          // round goes to the time-up screen.
          if(isTimeUp()) {
            mode = 26;
            break;
          }
          // With no key, the budget running out also leads to mode 10 with answer 0, which
          // checkAnswer treats as wrong.
          if(tickFrame()) {
            mode = 10;
          }
          break;

        // Mode 10 resolves a left-side prompt: a match scores by speed and leaves the gauge alone;
        // anything else, including no key, costs the player gauge points. Then 5 steps of outcome
        // display follow in mode 11.
        case 10:
          checkAnswer();
          notifyHudFeedback();
          reduceGauge();
          updateStreak();
          // answerTicks() - getFrameTicks() is the number of steps used so far for this prompt.
          addScore(answerTicks() - getFrameTicks());
          // Runs after reduceGauge so a gauge that just reached zero counts as a round win for the
          // other side.
          recordRoundResult();
          blink_on = 0;
          setFrameTicks(5);
          notifyHudAnswered();
          mode = 11;
          chmode = 11;
          break;

        // Mode 11 shakes the outcome for 5 steps, then either returns to mode 6 for another prompt
        // or resolves the round: next round (16), stage cleared (18), final stage won (20) or
        // stage lost (23).
        case 11:
          blink_on = Math.abs(blink_on - 1);
          if(tickFrame()) {
            if(isRoundOver()) {
              decideWinner();
              // sec keeps the seconds left for the bonus tally; the clock itself stops counting
              // outside modes 6–15.
              sec = timer / 1000;
              if(isStageDecided()) {
                if(isStageLost()) {
                  mode = 23;
                } else if(isFinalStage()) {
                  mode = 20;
                } else {
                  stage++;
                  mode = 18;
                }
              } else {
                round++;
                mode = 16;
              }
            } else {
              mode = 6;
            }
          }
          break;

        // Modes 12–15 mirror 8–11 for the right side, where a match lowers the opponent's gauge.
        case 12:
          if(isTimeUp()) {
            mode = 26;
            break;
          }
          setFrameTicks(answerTicks());
          mode = 13;
          break;

        case 13:
          key = getKey();
          if(key == KEY_NUM1) {
            answer = 1;
            mode = 14;
          } else if(key == KEY_NUM4) {
            answer = 2;
            mode = 14;
          } else if(key == KEY_NUM7) {
            answer = 3;
            mode = 14;
          } else if(key == KEY_NUM3) {
            answer = 4;
            mode = 14;
          } else if(key == KEY_NUM6) {
            answer = 5;
            mode = 14;
          } else if(key == KEY_NUM9) {
            answer = 6;
            mode = 14;
          } else if(key == KEY_NUM5 && stage > 3) {
            answer = 7;
            mode = 14;
          }
          if(isTimeUp()) {
            mode = 26;
            break;
          }
          if(tickFrame()) {
            mode = 14;
          }
          break;

        // If no key was pressed in time on this side, the exchange is skipped: no damage, no score
        // and no streak change. The `answer` test ignores `fail`.
        case 14:
          checkAnswer();
          notifyHudFeedback();
          if(!hasAnswer()) {
            setFrameTicks(0);
            mode = 6;
            break;
          }
          reduceGauge();
          // updateStreak must run before addScore: the streak bonus uses the combo value that
          // already counts this hit.
          updateStreak();
          addScore(answerTicks() - getFrameTicks());
          recordRoundResult();
          blink_on = 0;
          setFrameTicks(5);
          mode = 15;
          chmode = 15;
          break;

        // Same round resolution as mode 11, reached from the right side.
        case 15:
          blink_on = Math.abs(blink_on - 1);
          if(tickFrame()) {
            if(isRoundOver()) {
              decideWinner();
              sec = timer / 1000;
              if(isStageDecided()) {
                if(isStageLost()) {
                  mode = 23;
                } else if(isFinalStage()) {
                  mode = 20;
                } else {
                  stage++;
                  mode = 18;
                }
              } else {
                round++;
                mode = 16;
              }
            } else {
              mode = 6;
            }
          }
          break;

        // Modes 16–17 show the round result before the next round; 18–19 and 20–21 do the same
        // after a stage is cleared and after the last stage.
        case 16:
          blink_on = 0;
          setFrameTicks(7);
          mode = 17;
          break;

        case 17:
          if(tickFrame()) {
            // Phase 0 runs 7 steps, then blink_on becomes 1 and another 7 steps run before mode 4
            // starts the next round.
            if(blink_on == 0) {
              setFrameTicks(7);
              blink_on = 1;
            } else {
              mode = 4;
            }
            break;
          }
          // Bonus tally, only when the player won: each step turns 10 seconds, then 10 gauge
          // points, into 100 score and resets the countdown to 7, so the phase lasts until both
          // reach 0. For example sec 35 and lhp 60 take 4 + 6 steps and add 1000. The gauge shows
          // the lowered lhp.
          if(blink_on == 1 && ryuWon && (sec > 0 || lhp > 0)) {
            setFrameTicks(7);
            if(sec > 0) {
              sec -= 10;
              if(sec < 0) {
                sec = 0;
              }
              score += 100;
            } else if(lhp > 0) {
              lhp -= 10;
              if(lhp < 0) {
                lhp = 0;
              }
              score += 100;
            }
          }
          break;

        case 18:
          blink_on = 0;
          setFrameTicks(7);
          mode = 19;
          break;

        // Mode 19 tallies the same bonus; stage was already raised, so mode 2 loads the next
        // opponent.
        case 19:
          if(tickFrame()) {
            if(blink_on == 0) {
              setFrameTicks(7);
              blink_on = 1;
            } else {
              mode = 2;
            }
            break;
          }
          if(blink_on == 1 && ryuWon && (sec > 0 || lhp > 0)) {
            setFrameTicks(7);
            if(sec > 0) {
              sec -= 10;
              if(sec < 0) {
                sec = 0;
              }
              score += 100;
            } else if(lhp > 0) {
              lhp -= 10;
              if(lhp < 0) {
                lhp = 0;
              }
              score += 100;
            }
          }
          break;

        case 20:
          blink_on = 0;
          setFrameTicks(7);
          mode = 21;
          break;

        // On the final stage, after the tally, the completion screen shows for 20 steps in mode
        // 25.
        case 21:
          if(tickFrame()) {
            if(blink_on == 0) {
              setFrameTicks(7);
              blink_on = 1;
            } else {
              setFrameTicks(20);
              mode = 25;
            }
            break;
          }
          if(blink_on == 1 && ryuWon && (sec > 0 || lhp > 0)) {
            setFrameTicks(7);
            if(sec > 0) {
              sec -= 10;
              if(sec < 0) {
                sec = 0;
              }
              score += 100;
            } else if(lhp > 0) {
              lhp -= 10;
              if(lhp < 0) {
                lhp = 0;
              }
              score += 100;
            }
          }
          break;

        // Mode 22 ends a lost game after 20 steps of the game-over screen: the score is saved only
        // above the old best, the HUD stops, images are released and control returns to the title.
        case 22:
          if(tickFrame()) {
            if(score > hi) {
              game.recordScore(score);
            }
            if(hud != null) {
              hud.stopSounds();
            }
            if(hud != null) {
              hud.stopVibration();
            }
            // reset drops hud and all images; endRun then clears running, so run() skips the
            // repaint and exits.
            reset();
            endRun();
          }
          break;

        // Modes 23–24 show 7 steps of the round result, then 20 steps of game over in mode 22.
        case 23:
          setFrameTicks(7);
          mode = 24;
          break;

        case 24:
          if(tickFrame()) {
            setFrameTicks(20);
            mode = 22;
          }
          break;

        // Mode 25 ends a completed game the same way as mode 22.
        case 25:
          if(tickFrame()) {
            if(score > hi) {
              game.recordScore(score);
            }
            if(hud != null) {
              hud.stopSounds();
            }
            if(hud != null) {
              hud.stopVibration();
            }
            reset();
            endRun();
          }
          break;

        // Mode 26: the clock reached 0; the time-up screen shows for 8 steps.
        case 26:
          chmode = 27;
          mode = 27;
          setFrameTicks(8);
          break;

        case 27:
          if(tickFrame()) {
            // With the clock at 0 and both gauges above 0, recordRoundResult gives the round to
            // the higher gauge and a tie to the opponent; the round logic after it matches mode
            // 11.
            recordRoundResult();
            if(isRoundOver()) {
              decideWinner();
              sec = timer / 1000;
              if(isStageDecided()) {
                if(isStageLost()) {
                  mode = 23;
                } else if(isFinalStage()) {
                  mode = 20;
                } else {
                  stage++;
                  mode = 18;
                }
              } else {
                round++;
                mode = 16;
              }
            } else {
              mode = 6;
            }
          }
          break;
      }
      // Runs after the switch, so it tests the mode this step ends in: the step from mode 5 to 6
      // already lowers the clock.
      tickTimer();
    } catch(Exception _ex) {
    }
  }

  /**
   * Draws the play area for the current mode, layering background, fighters, clock, score, gauges,
   * win marks and then an overlay. Modes with no case (1, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 23,
   * 26) last one step and draw nothing. Exceptions, such as drawing a null image after reset, end
   * the frame quietly.
   */
  public final void paint(Graphics gc) {
    try {
      switch(mode) {
        case 3:
          drawBackground(gc);
          drawIdle(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawStageTitle(gc);
          break;

        case 5:
          drawBackground(gc);
          drawIdle(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawRoundTitle(gc);
          break;

        case 7:
          drawBackground(gc);
          drawIdle(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          break;

        case 11:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          break;

        case 15:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          break;

        case 17:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawSecondsLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawResult(gc);
          break;

        case 21:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawSecondsLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawResult(gc);
          break;

        case 25:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawSecondsLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawGameComplete(gc);
          break;

        case 22:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawSecondsLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawGameOver(gc);
          break;

        case 19:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawSecondsLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawStageCleared(gc);
          break;

        case 24:
          drawBackground(gc);
          drawChoices(gc);
          drawEmpty(gc);
          drawSecondsLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawResult(gc);
          break;

        case 27:
          drawBackground(gc);
          drawIdle(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawTimesUp(gc);
          break;

        case 0:
          drawLoading(gc);
          break;

        case 9:
          drawBackground(gc);
          drawIdle(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawTarget(gc);
          break;

        case 13:
          drawBackground(gc);
          drawIdle(gc);
          drawTimeLeft(gc);
          drawScore(gc);
          drawGauges(gc);
          drawWinMarks(gc);
          drawTarget(gc);
          break;
      }
    } catch(Exception _ex) {
    }
  }

  protected final void showNotify() {
  }

  /**
   * When the canvas is hidden mid-game the loop stops through stopRunning; showNotify does
   * nothing, so play restarts only through resumeGame.
   */
  protected final void hideNotify() {
    try {
      if(running) {
        stopRunning();
      }
    } catch(Exception _ex) {
    }
  }

  /**
   * Same box as drawTimeLeft but shows sec, the value counted down by the bonus tally, on the
   * result screens.
   */
  private void drawSecondsLeft(Graphics gc) {
    int lfont_hight = fnt.getHeight();
    str = "Time: " + sec;
    int box_wid = fnt.stringWidth(str) + fnt.stringWidth("00");
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(2), toScreenY(1), box_wid, lfont_hight);
    gc.setFont(fnt);
    gc.setColor(255, 255, 255);
    gc.drawString(str, toScreenX(4), toScreenY(1), Graphics.LEFT | Graphics.TOP);
  }

  /**
   * The black box is the text width plus the width of "00", drawn under the text at the top left.
   */
  private void drawTimeLeft(Graphics gc) {
    int lfont_hight = fnt.getHeight();
    str = "Time: " + timer / 1000;
    int box_wid = fnt.stringWidth(str) + fnt.stringWidth("00");
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(2), toScreenY(1), box_wid, lfont_hight);
    gc.setFont(fnt);
    gc.setColor(255, 255, 255);
    gc.drawString(str, toScreenX(3), toScreenY(1), Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Right-aligns the score 3 pixels from the play area's right edge on a black box, in red once it
   * reaches the best score.
   */
  private void drawScore(Graphics gc) {
    gc.setFont(fnt);
    str = String.valueOf(score);
    int lfont_width = fnt.stringWidth(str);
    int lfont_hight = fnt.getHeight();
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(WIDTH - lfont_width - 4), toScreenY(1), lfont_width,
                lfont_hight);
    gc.setColor(0xffffff);
    if(hi <= score) {
      gc.setColor(0xff0000);
    }
    gc.drawString(str, toScreenX(WIDTH - lfont_width - 3), toScreenY(1),
                  Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Two marks per side: `winMark` for each win so far, `unmarked` for the rest. lwin fills from the
   * left edge inward, rwin from the right edge inward.
   */
  private void drawWinMarks(Graphics gc) {
    // Marks sit one pixel below the gauges, which start at 1 + font height and are 4 pixels tall.
    int top = 1 + fnt.getHeight();
    byte hdd = 4;
    int dis = 1;
    top = top + hdd + dis;
    if(lwin >= 1) {
      gc.drawImage(winMark, toScreenX(4), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      if(lwin == 2) {
        gc.drawImage(winMark, toScreenX(10), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      } else {
        gc.drawImage(unmarked, toScreenX(10), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      }
    } else {
      gc.drawImage(unmarked, toScreenX(4), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      gc.drawImage(unmarked, toScreenX(10), toScreenY(top), Graphics.LEFT | Graphics.TOP);
    }
    if(rwin >= 1) {
      gc.drawImage(winMark, toScreenX(87), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      if(rwin == 2) {
        gc.drawImage(winMark, toScreenX(81), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      } else {
        gc.drawImage(unmarked, toScreenX(81), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      }
    } else {
      gc.drawImage(unmarked, toScreenX(87), toScreenY(top), Graphics.LEFT | Graphics.TOP);
      gc.drawImage(unmarked, toScreenX(81), toScreenY(top), Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * Each gauge is a 40×4 white frame with a 38×2 black inside, one line below the clock text. The
   * fill is hp / 3 pixels wide and grows from the centre: the left fill hangs from its frame's
   * right end, the right fill from its left end.
   */
  private void drawGauges(Graphics gc) {
    byte hdd1 = 40;
    byte hdd2 = 4;
    byte dis1 = 2;
    byte dis2 = 2;
    byte dis3 = 1;
    int top = 1 + fnt.getHeight();
    gc.setColor(255, 255, 255);
    gc.fillRect(toScreenX(4), toScreenY(top + 0), hdd1, hdd2);
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(4 + dis3), toScreenY(top + dis3), (hdd1 - dis1), dis2);
    gc.setColor(255, 255, 0);
    // Turns red at 20 or below.
    if(lhp <= 20) {
      gc.setColor(255, 0, 0);
    }
    // 100 / 3 is only 33, so a full gauge is drawn as the whole 38 pixels. Below that, lhp 60
    // gives a 20-pixel fill starting at x 4 + 1 + 38 - 20 = 23.
    if(lhp == 100) {
      gc.fillRect(toScreenX(4 + dis3), toScreenY(top + dis3), (hdd1 - dis1),
                  dis2);
    } else {
      gc.fillRect(toScreenX(4 + dis3 + (hdd1 - dis1) - (lhp / 3)),
                  toScreenY(top + dis3), lhp / 3, dis2);
    }
    gc.setColor(255, 255, 255);
    gc.fillRect(toScreenX((WIDTH - hdd1) - 4), toScreenY(top + 0), hdd1, hdd2);
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(((WIDTH - hdd1) - 4) + dis3),
                toScreenY(top + dis3), (hdd1 - dis1), dis2);
    gc.setColor(255, 255, 0);
    if(rhp <= 20) {
      gc.setColor(255, 0, 0);
    }
    if(rhp == 100) {
      gc.fillRect(toScreenX(((WIDTH - hdd1) - 4) + dis3),
                  toScreenY(top + dis3), (hdd1 - dis1), dis2);
    } else {
      gc.fillRect(toScreenX(((WIDTH - hdd1) - 4) + dis3),
                  toScreenY(top + dis3), rhp / 3, dis2);
    }
  }

  private void drawEmpty(Graphics gc) {
  }

  /**
   * chmode selects the pose: 11 is the left-side outcome, 15 the right-side outcome, 27 idle.
   * `fail` picks hit versus miss frames, and `stance` picks the height (top, middle, low).
   */
  private void drawChoices(Graphics gc) {
    byte centerY = 0;
    byte top = 0;
    switch(chmode) {
      case 27:
        drawSpriteSheet(gc, 0, toScreenX(12), toScreenY(25));
        drawOpponentSprite(gc, 0, toScreenX(4 + centerY), toScreenY(9 + top));
        break;

      case 11:
        if(stance == 0) {
          drawOpponentSprite(gc, 1, toScreenX(4 + centerY), toScreenY(9 + top));
        } else if(stance == 1) {
          drawOpponentSprite(gc, 2, toScreenX(4 + centerY), toScreenY(9 + top));
        } else if(stance == 2) {
          drawOpponentSprite(gc, 3, toScreenX(4 + centerY), toScreenY(9 + top));
        }
        if(!fail) {
          byte centerX = 10;
          byte let = 26;
          drawSpriteSheet(gc, 4, toScreenX(centerX), toScreenY(let));
          if(stance == 0) {
            byte centerX1 = 22;
            byte hd = 15;
            drawHitFrame(gc, 1, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 1) {
            byte centerX1 = 22;
            byte hd = 35;
            drawHitFrame(gc, 1, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 2) {
            byte centerX1 = 22;
            byte hd = 52;
            drawHitFrame(gc, 1, toScreenX(centerX1), toScreenY(hd));
          }
        } else {
          // While blink_on is 1 the struck sprite is drawn 2 pixels left, so toggling blink_on in
          // modes 11 and 15 makes it shake.
          int shake = blink_on != 0 ? -2 : 0;
          drawSpriteSheet(gc, 5, toScreenX(8 + shake), toScreenY(27));
          if(stance == 0) {
            byte centerX1 = 12;
            byte hd = 18;
            drawHitFrame(gc, 0, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 1) {
            byte centerX1 = 12;
            byte hd = 38;
            drawHitFrame(gc, 0, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 2) {
            byte centerX1 = 12;
            byte hd = 49;
            drawHitFrame(gc, 0, toScreenX(centerX1), toScreenY(hd));
          }
        }
        break;

      case 15:
        if(stance == 3) {
          byte centerX = 12;
          byte let = 25;
          drawSpriteSheet(gc, 1, toScreenX(centerX), toScreenY(let));
        } else if(stance == 4) {
          byte centerX = 12;
          byte let = 25;
          drawSpriteSheet(gc, 2, toScreenX(centerX), toScreenY(let));
        } else if(stance == 5) {
          byte centerX = 12;
          byte let = 25;
          drawSpriteSheet(gc, 3, toScreenX(centerX), toScreenY(let));
        }
        if(!fail) {
          drawOpponentSprite(gc, 4, toScreenX(4 + centerY), toScreenY(9 + top));
          if(stance == 3) {
            byte centerX1 = 80;
            byte hd = 15;
            drawHitFrame(gc, 1, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 4) {
            byte centerX1 = 80;
            byte hd = 35;
            drawHitFrame(gc, 1, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 5) {
            byte centerX1 = 80;
            byte hd = 52;
            drawHitFrame(gc, 1, toScreenX(centerX1), toScreenY(hd));
          }
        } else {
          int shake = blink_on != 0 ? -2 : 0;
          drawOpponentSprite(gc, 5, toScreenX(8 + shake + centerY),
                             toScreenY(9 + top));
          if(stance == 3) {
            byte centerX1 = 80;
            byte hd = 18;
            drawHitFrame(gc, 0, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 4) {
            byte centerX1 = 80;
            byte hd = 38;
            drawHitFrame(gc, 0, toScreenX(centerX1), toScreenY(hd));
          } else if(stance == 5) {
            byte centerX1 = 80;
            byte hd = 49;
            drawHitFrame(gc, 0, toScreenX(centerX1), toScreenY(hd));
          }
        }
        break;
    }
  }

  private void drawTimesUp(Graphics gc) {
    byte bw = 4;
    byte bh = 4;
    int dia = fnt.getHeight() + bh;
    str = "Time's up";
    int cx = WIDTH / 2;
    int cy = HEIGHT / 2;
    int dial = fnt.stringWidth(str) + bw;
    gc.setColor(0, 0, 0);
    // The box is text width + 4 wide and font height + 4 tall, from cy - font height to cy + 4.
    // With a 10-pixel font, cy 32 gives a box from y 22 to 36.
    gc.fillRect(toScreenX(cx - (dial / 2)), toScreenY((cy - dia) + bh), dial,
                dia);
    gc.setColor(255, 255, 255);
    gc.setFont(fnt);
    // The text hangs from its baseline, so the box above is placed to end just below it.
    gc.drawString(str, toScreenX(cx), toScreenY(cy), Graphics.HCENTER | Graphics.BASELINE);
  }

  /**
   * Same centred box as drawTimesUp, for the stage intro in mode 3.
   */
  private void drawStageTitle(Graphics gc) {
    byte bw = 4;
    byte bh = 4;
    int dia = fnt.getHeight() + bh;
    str = "Stage " + stage + " of 8";
    int cx = WIDTH / 2;
    int cy = HEIGHT / 2;
    int dial = fnt.stringWidth(str) + bw;
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(cx - (dial / 2)), toScreenY((cy - dia) + bh), dial,
                dia);
    gc.setColor(255, 255, 255);
    gc.setFont(fnt);
    gc.drawString(str, toScreenX(cx), toScreenY(cy), Graphics.HCENTER | Graphics.BASELINE);
  }

  /**
   * Same centred box, for the round intro in mode 5.
   */
  private void drawRoundTitle(Graphics gc) {
    byte bw = 4;
    byte bh = 4;
    int dia = fnt.getHeight() + bh;
    str = "Round " + round;
    int cx = WIDTH / 2;
    int cy = HEIGHT / 2;
    int dial = fnt.stringWidth(str) + bw;
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(cx - (dial / 2)), toScreenY((cy - dia) + bh), dial,
                dia);
    gc.setColor(255, 255, 255);
    gc.setFont(fnt);
    gc.drawString(str, toScreenX(cx), toScreenY(cy), Graphics.HCENTER | Graphics.BASELINE);
  }

  /**
   * Places the target mark at one of six spots: left column x 0 and right column x 82, each at
   * heights 20, 37 and 53. Frame `target` is taken from the marks sheet.
   */
  private void drawTarget(Graphics gc) {
    switch(stance) {
      case 0:
        byte x = 0;
        byte y = 20;
        drawMarks(gc, target, toScreenX(x), toScreenY(y));
        break;

      case 1:
        byte x1 = 0;
        byte y1 = 37;
        drawMarks(gc, target, toScreenX(x1), toScreenY(y1));
        break;

      case 2:
        byte x2 = 0;
        byte y2 = 53;
        drawMarks(gc, target, toScreenX(x2), toScreenY(y2));
        break;

      case 3:
        byte x3 = 82;
        byte y3 = 20;
        drawMarks(gc, target, toScreenX(x3), toScreenY(y3));
        break;

      case 4:
        byte x4 = 82;
        byte y4 = 37;
        drawMarks(gc, target, toScreenX(x4), toScreenY(y4));
        break;

      case 5:
        byte x5 = 82;
        byte y5 = 53;
        drawMarks(gc, target, toScreenX(x5), toScreenY(y5));
        break;
    }
  }

  /**
   * Both fighters in frame 0, used by the intro, prompt and time-up screens.
   */
  private void drawIdle(Graphics gc) {
    byte let = 25;
    byte centerX = 12;
    drawSpriteSheet(gc, 0, toScreenX(centerX), toScreenY(let));
    byte centerY = 0;
    byte top = 0;
    drawOpponentSprite(gc, 0, toScreenX(4 + centerY), toScreenY(9 + top));
  }

  /**
   * Frames are 93×54, six per row; frame n is at column n % 6, row n / 6. The clip limits drawing
   * to one frame and the image is shifted so that frame lands at (xx, yy); for n 4 the image is
   * drawn 372 pixels left. The clip is then reset to the whole screen for later draws.
   */
  private void drawOpponentSprite(Graphics gc, int n, int xx, int yy) {
    byte w = 93;
    byte h = 54;
    int xdis = n % 6 * w;
    int ydis = n / 6 * h;
    gc.setClip(xx, yy, w, h);
    gc.drawImage(body_img, xx - xdis, yy - ydis, Graphics.LEFT | Graphics.TOP);
    gc.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Same frame cutting for the 43×38 frames of the player sheet, six per row.
   */
  private void drawSpriteSheet(Graphics gc, int n, int xx, int yy) {
    byte w = 43;
    byte h = 38;
    int xdis = n % 6 * w;
    int ydis = n / 6 * h;
    gc.setClip(xx, yy, w, h);
    gc.drawImage(chr, xx - xdis, yy - ydis, Graphics.LEFT | Graphics.TOP);
    gc.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * This sheet has 7 frames per row, enough for all target values 0-6 in one row.
   */
  private void drawMarks(Graphics gc, int n, int xx, int yy) {
    byte w = 12;
    byte h = 12;
    int xdis = n % 7 * w;
    int ydis = n / 7 * h;
    gc.setClip(xx, yy, w, h);
    gc.drawImage(targetImage, xx - xdis, yy - ydis, Graphics.LEFT | Graphics.TOP);
    gc.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Same cutting for the 20×22 hit frames, two per row: frame 0 is drawn when a gauge was lowered,
   * frame 1 otherwise.
   */
  private void drawHitFrame(Graphics gc, int n, int xx, int yy) {
    byte w = 20;
    byte h = 22;
    int xdis = n % 2 * w;
    int ydis = n / 2 * h;
    gc.setClip(xx, yy, w, h);
    gc.drawImage(dmg, xx - xdis, yy - ydis, Graphics.LEFT | Graphics.TOP);
    gc.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * One frame per row: n % 1 is always 0, so frame n is the nth 94×31 strip down the sheet.
   */
  private void drawBackgroundSprite(Graphics gc, int n, int xx, int yy) {
    byte w = 94;
    byte h = 31;
    int xdis = n % 1 * w;
    int ydis = n / 1 * h;
    gc.setClip(xx, yy, w, h);
    gc.drawImage(bgi, xx - xdis, yy - ydis, Graphics.LEFT | Graphics.TOP);
    gc.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Same centred box, shown in mode 19.
   */
  private void drawStageCleared(Graphics gc) {
    byte bw = 4;
    byte bh = 4;
    int dia = fnt.getHeight() + bh;
    str = "Stage cleared!";
    int cx = WIDTH / 2;
    int cy = HEIGHT / 2;
    int dial = fnt.stringWidth(str) + bw;
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(cx - (dial / 2)), toScreenY((cy - dia) + bh), dial,
                dia);
    gc.setColor(255, 255, 255);
    gc.setFont(fnt);
    gc.drawString(str, toScreenX(cx), toScreenY(cy), Graphics.HCENTER | Graphics.BASELINE);
  }

  /**
   * Three-line box, 3 font heights + 6 tall and 8 pixels narrower than the play area, centred.
   */
  private void drawGameComplete(Graphics gc) {
    int cx = WIDTH / 2;
    int cy = HEIGHT / 2;
    int boxW = WIDTH - 8;
    int fh = fnt.getHeight();
    byte padY = 3;
    int boxH = fh * padY + 6;
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(cx - (boxW / 2)), toScreenY(cy - (boxH / 2)), boxW,
                boxH);
    gc.setColor(255, 255, 255);
    gc.setFont(fnt);
    str = "Congratulation!";
    int yy = cy - (boxH / 2) + 2;
    // The lines are stacked with fh+2 spacing inside the box.
    gc.drawString(str, toScreenX(cx), toScreenY(yy), Graphics.HCENTER | Graphics.TOP);
    str = "You've completed";
    yy = yy + fh + 2;
    gc.drawString(str, toScreenX(cx), toScreenY(yy), Graphics.HCENTER | Graphics.TOP);
    str = "all the stages.";
    yy = yy + fh + 2;
    gc.drawString(str, toScreenX(cx), toScreenY(yy), Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Four-line box, 4 font heights + 8 tall, with the heading in red.
   */
  private void drawGameOver(Graphics gc) {
    int cx = WIDTH / 2;
    int cy = HEIGHT / 2;
    int boxW = WIDTH - 8;
    int fh = fnt.getHeight();
    byte padY = 4;
    int boxH = fh * padY + 8;
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(cx - (boxW / 2)), toScreenY(cy - (boxH / 2)), boxW,
                boxH);
    gc.setFont(fnt);
    gc.setColor(255, 0, 0);
    str = "GAME OVER";
    int yy = cy - (boxH / 2) + 2;
    gc.drawString(str, toScreenX(cx), toScreenY(yy), Graphics.HCENTER | Graphics.TOP);
    gc.setColor(255, 255, 255);
    str = "Defeated!";
    yy = yy + fh + 2;
    gc.drawString(str, toScreenX(cx), toScreenY(yy), Graphics.HCENTER | Graphics.TOP);
    str = "You're just not";
    yy = yy + fh + 2;
    gc.drawString(str, toScreenX(cx), toScreenY(yy), Graphics.HCENTER | Graphics.TOP);
    str = "good enough...";
    yy = yy + fh + 2;
    gc.drawString(str, toScreenX(cx), toScreenY(yy), Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Wider margin (10) than the other single-line boxes; used in modes 17, 21 and 24.
   */
  private void drawResult(Graphics gc) {
    byte bw = 10;
    byte bh = 4;
    int dia = fnt.getHeight() + bh;
    // ryuWon is true when lwin took the round (see decideWinner).
    if(ryuWon) {
      str = "Ryu won!";
    } else {
      str = "Ryu lost!";
    }
    int cx = WIDTH / 2;
    int cy = HEIGHT / 2;
    int dial = fnt.stringWidth(str) + bw;
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(cx - (dial / 2)), toScreenY((cy - dia) + bh), dial,
                dia);
    gc.setColor(255, 255, 255);
    gc.setFont(fnt);
    gc.drawString(str, toScreenX(cx), toScreenY(cy), Graphics.HCENTER | Graphics.BASELINE);
  }

  /**
   * Clears the play area to black, then stacks four 8-pixel blue bands from y 15 to 47, the
   * background strip from y 19, and three 6-pixel grey bands from 47 to 65, the bottom edge, which
   * cover the strip's lower part. It leaves the font and white colour set for later text.
   */
  private void drawBackground(Graphics gc) {
    int hd = 15;
    int sizy = 8;
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(0), toScreenY(0), WIDTH, HEIGHT);
    gc.setColor(0, 0, 105);
    gc.fillRect(toScreenX(0), toScreenY(hd + 0), mx - x, sizy);
    gc.setColor(0, 0, 95);
    gc.fillRect(toScreenX(0), toScreenY(hd + sizy), mx - x, sizy);
    gc.setColor(0, 0, 85);
    gc.fillRect(toScreenX(0), toScreenY(hd + sizy * 2), mx - x, sizy);
    gc.setColor(0, 0, 65);
    gc.fillRect(toScreenX(0), toScreenY(hd + sizy * 3), mx - x, sizy);
    drawBackgroundSprite(gc, 0, toScreenX(0), toScreenY(hd + 4));
    gc.setColor(50, 50, 50);
    gc.fillRect(toScreenX(0), toScreenY(hd + sizy * 4), mx - x, 6);
    gc.setColor(76, 76, 76);
    gc.fillRect(toScreenX(0), toScreenY(hd + sizy * 4 + 6), mx - x, 6);
    gc.setColor(97, 96, 96);
    gc.fillRect(toScreenX(0), toScreenY(hd + sizy * 4 + 6 * 2), mx - x, 6);
    gc.setFont(fnt);
    gc.setColor(255, 255, 255);
  }

  /**
   * The parameter shadows the field, so this.x is the offset.
   */
  private int toScreenX(int x) {
    return this.x + x;
  }

  private int toScreenY(int y) {
    return this.y + y;
  }

  /**
   * Shown in mode 0; it draws no images, so it works before loadImages.
   */
  private void drawLoading(Graphics gc) {
    gc.setColor(0, 0, 0);
    gc.fillRect(toScreenX(0), toScreenY(0), WIDTH, HEIGHT);
    gc.setFont(fnt);
    gc.setColor(255, 255, 255);
    gc.drawString("Loading game...", toScreenX(WIDTH / 2), toScreenY(HEIGHT / 2),
                  Graphics.HCENTER | Graphics.BASELINE);
  }

  /**
   * Runs on the UI thread; the loop reads these codes on its next step.
   */
  public final void keyPressed(int keyCode) {
    keyPressed = keyCode;
    prevKeyPressed = keyCode;
  }

  public final void keyRepeated(int keyCode) {
    keyRepeated = keyCode;
    prevKeyRepeated = keyCode;
  }

  /**
   * A repeat code takes precedence over a press; both are cleared in mode 6.
   */
  private int getKey() {
    if(keyRepeated != 0) {
      return keyRepeated;
    }
    return keyPressed;
  }

  /**
   * Returns the last code seen in any mode, keeping a repeat code over a press.
   */
  private int getLatchedKey() {
    if(prevKeyRepeated != 0) {
      return prevKeyRepeated;
    } else {
      return prevKeyPressed;
    }
  }

  /**
   * 99000 is shown as 99 and lasts 990 clock steps.
   */
  private void resetTimer() {
    timer = 99000;
  }

  private void resetWins() {
    rwin = 0;
    lwin = 0;
  }

  /**
   * After this, hud is null and the images are gone. Drawing or setHudVibration/setHudSound would
   * need loadImages() and a new HUD first.
   */
  public final void reset() {
    releaseHud();
    releaseImages();
  }

  public final void setHudVibration(boolean flag) {
    if(flag) {
      hud.enableVibration();
    } else {
      hud.disableVibration();
    }
  }

  public final void setHudSound(boolean flag) {
    if(flag) {
      hud.enableSound();
    } else {
      hud.disableSound();
    }
  }

  /**
   * A collection is requested right after dropping the reference so the memory can be reclaimed.
   */
  private void releaseHud() {
    hud = null;
    System.gc();
  }

  private void releaseImages() {
    bgi = null;
    dmg = null;
    chr = null;
    targetImage = null;
    body_img = null;
    winMark = null;
    unmarked = null;
    System.gc();
  }

  /**
   * Unlike releaseImages, keeps the opponent image and the HUD.
   */
  public final void releaseSprites() {
    bgi = null;
    dmg = null;
    chr = null;
    targetImage = null;
    winMark = null;
    unmarked = null;
    System.gc();
  }

  /**
   * Loads the six shared sheets; the opponent sheet is loaded per stage. Each field is cleared and
   * a collection requested before its reload so old and new copies need not exist together. On a
   * failure the loads after it are skipped and the failed field stays null.
   */
  public final void loadImages() {
    try {
      chr = null;
      System.gc();
      chr = Image.createImage("/0.png");
      bgi = null;
      System.gc();
      bgi = Image.createImage("/bg.png");
      dmg = null;
      System.gc();
      dmg = Image.createImage("/hit_blk.png");
      targetImage = null;
      System.gc();
      targetImage = Image.createImage("/targets.png");
      winMark = null;
      System.gc();
      winMark = Image.createImage("/w.png");
      unmarked = null;
      System.gc();
      unmarked = Image.createImage("/d.png");
    } catch(Exception _ex) {
    }
  }

  private void loadOpponentImage() {
    try {
      // stage runs 1..8, so stage - 1 indexes the row's eight entries; the opponent number becomes
      // the resource name, such as /3.png.
      opponentId = opponentOrders[opponentOrder][stage - 1];
      str = "/" + opponentId + ".png";
      body_img = null;
      System.gc();
      body_img = Image.createImage(str);
    } catch(Exception _ex) {
    }
  }

  /**
   * Step budget for one prompt: 24 in stage 1, 18 in stages 2–3, 14 in 4–5, 11 in stage 6 and in
   * round 1 of stage 7, and 9 otherwise. With a 90 ms sleep per step, 24 steps last a little over
   * two seconds.
   */
  private int answerTicks() {
    if(stage == 1) {
      return 24;
    }
    if(stage == 2 || stage == 3) {
      return 18;
    }
    if(stage == 4 || stage == 5) {
      return 14;
    }
    if(stage == 6) {
      return 11;
    }
    if(stage == 7 && round == 1) {
      return 11;
    } else {
      return 9;
    }
  }

  private void setFrameTicks(int ticks) {
    delay = ticks;
  }

  /**
   * From stage 4 a seventh choice, matched by key 5, is possible.
   */
  private void pickCorrectChoice() {
    if(stage < 4) {
      target = randomBelow(6);
    } else {
      target = randomBelow(7);
    }
  }

  private void pickStance() {
    stance = randomBelow(6);
  }

  private boolean isTimeUp() {
    if(timer <= 0) {
      return true;
    } else {
      return false;
    }
  }

  // Counts the round clock down while a round is in play.
  private void tickTimer() {
    // The list covers every state from mode 6 to mode 15, so the clock runs during prompts and
    // outcomes but not on titles, results or the time-up screen.
    if(mode == 6 || mode == 7 || mode == 8 || mode == 9 || mode == 12 || mode == 13
       || mode == 10 || mode == 11 || mode == 14 || mode == 15) {
      timer -= 100;
      if(timer <= 0) {
        timer = 0;
      }
    }
  }

  private int getFrameTicks() {
    return delay;
  }

  /**
   * Lowers the countdown first, so setFrameTicks(n) returns true on the nth call; a count of 0 or
   * less is done on the first call.
   */
  private boolean tickFrame() {
    delay--;
    if(delay <= 0) {
      return true;
    }
    return false;
  }

  /**
   * The opponent took the stage: 2-0 after round 2 or 2-1 after round 3, counted as rwin-lwin.
   */
  private boolean isStageLost() {
    boolean overall = false;
    if(round == 2) {
      if(rwin == 2 && lwin == 0) {
        overall = true;
      }
    } else if(round == 3 && rwin == 2 && lwin == 1) {
      overall = true;
    }
    return overall;
  }

  private boolean isFinalStage() {
    boolean last = false;
    if(stage == 8) {
      last = true;
    }
    return last;
  }

  /**
   * Done at 2-0 either way after round 2, or 2-1 either way after round 3; 1-1 after round 2 means
   * a third round.
   */
  private boolean isStageDecided() {
    boolean done = false;
    if(round == 2) {
      if((rwin == 2 && lwin == 0) || (rwin == 0 && lwin == 2)) {
        done = true;
      }
    } else if(round == 3) {
      if((rwin == 2 && lwin == 1) || (rwin == 1 && lwin == 2)) {
        done = true;
      }
    }
    return done;
  }

  /**
   * Sets ryuWon by which side took the current round. At 1-1 in round 2, the round-1 winner is
   * known, so the other side must have won this round.
   */
  private void decideWinner() {
    if(round == 1) {
      if(rwin == 1 && lwin == 0) {
        ryuWon = false;
      } else if(rwin == 0 && lwin == 1) {
        ryuWon = true;
      }
    } else if(round == 2) {
      if(rwin == 2 && lwin == 0) {
        ryuWon = false;
      } else if(rwin == 0 && lwin == 2) {
        ryuWon = true;
      } else if(rwin == 1 && lwin == 1) {
        ryuWon = ryuWon ? false : true;
      }
    } else if(round == 3) {
      if(rwin == 2 && lwin == 1) {
        ryuWon = false;
      } else if(rwin == 1 && lwin == 2) {
        ryuWon = true;
      }
    }
  }

  /**
   * True once the current round has a winner: round 1 needs one win in total, round 2 two, round 3
   * three, with neither side above 2.
   */
  private boolean isRoundOver() {
    boolean f = false;
    if(round == 1) {
      if((rwin == 1 && lwin == 0) || (rwin == 0 && lwin == 1)) {
        f = true;
      }
    } else if(round == 2) {
      if((rwin == 1 && lwin == 1) || (rwin == 2 && lwin == 0) || (rwin == 0 &&
         lwin == 2)) {
        f = true;
      }
    } else if(round == 3 && ((rwin == 2 && lwin == 1) || (rwin == 1 && lwin == 2))) {
      f = true;
    }
    return f;
  }

  /**
   * Gives a win to the opponent if the player's gauge is at or below 0, otherwise to the player if
   * the opponent's is; if neither, and the clock is at 0, the higher gauge wins and a tie goes to
   * the opponent. With both gauges above 0 and time left it does nothing.
   */
  private void recordRoundResult() {
    if(lhp <= 0) {
      rwin++;
    } else if(rhp <= 0) {
      lwin++;
    } else if(timer <= 0) {
      if(lhp <= rhp) {
        rwin++;
      } else {
        lwin++;
      }
    }
  }

  /**
   * Faster answers score more: 100 minus the steps taken. For example, 24 steps allowed with 20
   * left gives 96. A right-side hit also adds 100*(combo-1), which is 0 for the first hit in a row
   * and 100 for the second. The score is capped at 9999999.
   */
  private void addScore(int delay) {
    switch(mode) {
      case 10:
        if(!fail) {
          score += 100 - delay;
        }
        break;

      case 14:
        if(fail) {
          // For example stage 4 (14 steps), answered with 10 left, on a third hit in a row: 100 -
          // 4 + 200 = 296.
          score += 100 - delay;
          score += 100 * (combo - 1);
        }
        break;
    }
    if(score >= 9999999) {
      score = 9999999;
    }
  }

  /**
   * Only a right-side hit extends the streak; every other resolved exchange, left or right, resets
   * it.
   */
  private void updateStreak() {
    if(mode == 14 && fail) {
      combo++;
      dec2 = 0;
    } else {
      combo = 0;
    }
  }

  /**
   * A wrong left-side answer costs the player 40 in stages 1–6 or 50 in stages 7–8, 5 more in
   * round 2; three 40-point losses take a full gauge to -20. A right-side hit costs the opponent
   * 16 (stages 1–2), 14 (3), 12 (4–6) or 10 (7–8), so 7 to 10 hits end a round.
   */
  private void reduceGauge() {
    switch(mode) {
      case 10:
        if(!fail) {
          return;
        }
        int baseDamage;
        if(stage >= 7) {
          baseDamage = round == 2 ? 55 : 50;
        } else {
          baseDamage = round == 2 ? 45 : 40;
        }
        lhp -= baseDamage;
        break;

      case 14:
        if(!fail) {
          return;
        }
        int damage;
        if(stage <= 2) {
          damage = 16;
        } else if(stage <= 3) {
          damage = 14;
        } else if(stage <= 5) {
          damage = 12;
        } else if(stage <= 6) {
          damage = 12;
        } else {
          damage = 10;
        }
        rhp -= damage;
        break;
    }
  }

  private boolean hasAnswer() {
    if(answer == 0) {
      return false;
    }
    return true;
  }

  /**
   * Vibrates only when the player's gauge was just lowered on the left side.
   */
  private void notifyHudAnswered() {
    if(fail && mode == 10 && hud != null) {
      hud.vibrate();
    }
  }

  /**
   * Sound one for a right-side hit, two for a left-side match, three for a left-side miss
   * (including no key) or a wrong right-side key; a right-side prompt with no key plays nothing.
   */
  private void notifyHudFeedback() {
    if(fail && mode == 14) {
      if(hud != null) {
        hud.playSoundOne();
      }
    } else if(!fail && mode == 10) {
      if(hud != null) {
        hud.playSoundTwo();
      }
    } else if(fail || hasAnswer()) {
      if(hud != null) {
        hud.playSoundThree();
      }
    }
  }

  /**
   * answer - 1 maps keys 1..7 to targets 0..6, and answer 0 never matches. On the left side a
   * match clears fail; on the right side a match sets it.
   */
  private void checkAnswer() {
    if(mode == 10) {
      if(target == answer - 1) {
        fail = false;
      } else {
        fail = true;
      }
    } else if(target == answer - 1) {
      fail = true;
    } else {
      fail = false;
    }
  }

  /**
   * Stances 3..5 go to the right-side states (12), 0..2 to the left (8).
   */
  private int nextStateFromStance() {
    if(stance >= 3) {
      return 12;
    }
    return 8;
  }

  /**
   * nextInt % bound lies between -(bound - 1) and bound - 1, and abs folds it into 0..bound - 1.
   */
  private int randomBelow(int bound) {
    return Math.abs(rnd.nextInt() % bound);
  }

  /**
   * Uses the shared BattleHud instance rather than creating one.
   */
  private BattleHud createHud() {
    return BattleHud.getInstance();
  }
}
