/*
 * Runs a stage-select map screen: it loads or creates per-stage progress through SaveStore, then
 * loops drawing six stage buttons per page over five pages, plus page-up, page-down and exit
 * buttons. The constructor loads sprites and progress and fixes layout offsets. Each pass of
 * runLoop then reads a key, moves the cursor or turns the page through moveCursor and
 * countPageOpen, redraws the whole screen, sleeps and flushes. All of this shares stageStates,
 * indexed as page*6 + slot: -1 marks a locked stage and 0 to 4 pick an icon frame. The loop ends
 * when a stage or exit is chosen, which sets GameState.sceneId and, for a stage, the MainCanvas
 * fields read by the next scene.
 */
package unnamed;

import com.fenvinix.title.GameState;
import com.fenvinix.title.GameUtil;
import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class StageMap {

  private MainCanvas canvas;
  private Graphics graphics;
  /**
   * Stages use indexes 1 to 30, as page*6 + slot for pages 0-4 and slots 1-6. Entry 0 is set to -1
   * on a first run, and among the reads here only countUnlocked looks at it.
   */
  private int[] stageStates = new int[31];
  /**
   * Number of entries among all 31 that are not -1, counted once in the constructor; a value above
   * 30 makes secretBackground visible.
   */
  private int unlockedCount;
  private int numberOffsetX;
  private int numberOffsetY;
  /**
   * Left edge of the first cloud tile; it drops by one pixel per frame and is reset to 0 once it
   * has moved far enough left.
   */
  private int scrollX;
  private Sprite pageUseSprite;
  private SaveStore saveData;
  private int playCount;
  private int screenWidth;
  private int screenHeight;
  private Sprite mapBackground;
  private Sprite cloudSprite;
  private Sprite mapButton;
  private Sprite levelCursor;
  private Sprite mapNote;
  private Sprite pageUpButton;
  private Sprite pageDownButton;
  private Sprite mapLevel;
  private boolean finished;
  private Sprite exitButton;
  private Sprite secretBackground;
  private Sprite mapNumber;
  private Sprite mapNumber2;
  private Sprite mapNumber3;
  /**
   * Holds only the last value returned by centerOffset; every call overwrites it.
   */
  private int centerResult;
  private int animTick;
  private long frameDelay = 100L;
  /**
   * Per-frame layout cache: buttonXs holds the three column x positions, buttonYs[0..2] the
   * top-row y and buttonYs[3..5] the bottom-row y. The button pass fills them and the page buttons
   * read them later in the same frame.
   */
  private int[] buttonXs = new int[3];
  private int[] buttonYs = new int[6];
  /**
   * Frames since the page was shown; slot k is drawn only once this exceeds k, and input opens at
   * 8.
   */
  private int moveDelay;
  private boolean inputReady;
  /**
   * Slot under the cursor: 1-3 top row, 4-6 bottom row, 7 page up, 9 page down. Value 8 only
   * appears briefly inside moveCursor before it is remapped.
   */
  private int cursorIndex = 1;
  private int page = 0;
  /**
   * Count of non-locked slots on the current page; countPageOpen only adds to it, so callers zero
   * it first.
   */
  private int pageOpenCount;

  public StageMap(MainCanvas canvas, Graphics graphics) {
    this.canvas = canvas;
    this.graphics = graphics;
    this.screenWidth = this.canvas.getWidth();
    this.screenHeight = this.canvas.getHeight();
    this.mapBackground = GameUtil.createSprite("/images/stagechoose/asys_mapbg.png", 1, 1);
    this.cloudSprite = GameUtil.createSprite("/images/stagechoose/cloud.png", 1, 1);
    this.mapButton = GameUtil.createSprite("/images/stagechoose/map_button.png", 3, 1);
    this.mapNote = GameUtil.createSprite("/images/stagechoose/map_note.png", 1, 2);
    this.pageUpButton = GameUtil.createSprite("/images/stagechoose/page_up.png", 2, 1);
    this.pageDownButton = GameUtil.createSprite("/images/stagechoose/page_down.png", 2, 1);
    this.mapLevel = GameUtil.createSprite("/images/stagechoose/map_lv.png", 5, 1);
    this.levelCursor = GameUtil.createSprite("/images/stagechoose/map_lv2.png", 1, 1);
    this.mapNumber = GameUtil.createSprite("/images/stagechoose/map_number.png", 10, 1);
    this.mapNumber2 = GameUtil.createSprite("/images/stagechoose/map_number2.png", 10, 1);
    this.mapNumber3 = GameUtil.createSprite("/images/stagechoose/map_number3.png", 10, 1);
    this.pageUseSprite = GameUtil.createSprite("/images/stagechoose/page_use.png", 1, 1);
    this.secretBackground = GameUtil.createSprite("/images/stagechoose/asys_mapbg2.png", 1, 1);
    this.exitButton = GameUtil.createSprite("/images/stagechoose/EXIT.png", 1, 1);
    // Order matters: loadProgress must fill stageStates before countPageOpen and countUnlocked
    // read it, and mapBackground is placed before mapNote and exitButton because both use its Y.
    loadProgress();
    countPageOpen();
    this.mapBackground.setPosition(centerOffset(this.screenWidth, this.mapBackground.getWidth()), centerOffset(this.screenHeight, this.mapBackground.getHeight()));
    this.mapNote.setPosition(centerOffset(this.screenWidth, this.mapNote.getWidth()), this.mapBackground.getY() + 10);
    this.exitButton.setPosition(this.canvas.getWidth() - this.exitButton.getWidth(), (this.mapBackground.getY() + this.mapBackground.getHeight()) - this.exitButton.getHeight());
    countUnlocked();
    this.pageUseSprite.setPosition(centerOffset(this.canvas.getWidth(), this.pageUseSprite.getWidth()), centerOffset(this.canvas.getHeight(), this.pageUseSprite.getHeight()) + 45);
    // Centres one digit frame on the button and shifts it 6 px right; a 60 px button with an 8 px
    // digit gives (60-8)/2+6 = 32.
    this.numberOffsetX = centerOffset(this.mapButton.getWidth(), this.mapNumber.getWidth()) + 6;
    // Puts digits 10 px above the button bottom; a 50 px button with 12 px digits gives 50-12-10 =
    // 28.
    this.numberOffsetY = (this.mapButton.getHeight() - this.mapNumber.getHeight()) - 10;
  }

  /**
   * Adds to unlockedCount without resetting it, so the result is right only after a single call,
   * which is what the constructor makes. Index 0 is counted too.
   */
  private void countUnlocked() {
    for (int i = 0; i < 31; i++) {
      if (this.stageStates[i] != -1) {
        this.unlockedCount++;
      }
    }
  }

  /**
   * A saved playCount of 0 marks a first run: only stage 1 gets state 4 and every other entry gets
   * -1. Otherwise the saved scores are copied in element by element, so a scores array longer than
   * 31 would throw ArrayIndexOutOfBoundsException.
   */
  private void loadProgress() {
    this.saveData = new SaveStore();
    this.playCount = this.saveData.readCounter("playCount");
    if (this.playCount == 0) {
      // First run: only stage 1 is open
      for (int i = 0; i < this.stageStates.length; i++) {
        if (i == 1) {
          this.stageStates[i] = 4;
        } else {
          this.stageStates[i] = -1;
        }
      }
      // Stores the initial layout so that later runs, which take the load branch, find scores to
      // read.
      this.saveData.saveScores(this.stageStates);
    } else {
      this.saveData.loadScores();
      for (int i = 0; i < this.saveData.scores.length; i++) {
        this.stageStates[i] = this.saveData.scores[i];
      }
      this.saveData.loadStage(1);
      System.out.println("不是第一次遊戲的開新遊戲");
    }
    // Raised on every construction, so any visit after the first takes the load branch.
    this.playCount++;
    this.saveData.writeCounter(this.playCount, "playCount");
  }

  /**
   * Integer division truncates: total 240 and size 200 give 20, and total 241 gives 20 as well.
   */
  private int centerOffset(int total, int size) {
    this.centerResult = (total - size) / 2;
    return this.centerResult;
  }

  private void drawStageIcon(int index, int x, int y) {
    // Locked stages draw nothing and leave mapLevel where it was. Otherwise the state is used
    // directly as the frame, so it must lie in 0-4 to match mapLevel's five frames.
    if (this.stageStates[index] != -1) {
      this.mapLevel.setFrame(this.stageStates[index] == -1 ? 4 : this.stageStates[index]);
      this.mapLevel.setPosition(x, y);
      this.mapLevel.paint(this.graphics);
    }
  }

  private void drawCursor(int i) {
    // Draws only on a stage in state 4, and takes its position from mapLevel. It must therefore
    // run right after drawStageIcon for the same slot.
    if (this.cursorIndex == i && this.stageStates[(this.page * 6) + i] == 4) {
      this.levelCursor.setPosition(this.mapLevel.getX(), this.mapLevel.getY());
      this.levelCursor.paint(this.graphics);
    }
  }

  private void updateButtonFrame(int i) {
    int frame;
    // Frame 2 marks the selected slot. Otherwise states 0-4 give frame 0, -1 gives frame 1 and any
    // other value gives frame 2, so state 3 shows frame 0 and a locked stage shows frame 1.
    if (this.cursorIndex == i) {
      frame = 2;
    } else {
      int state = this.stageStates[(this.page * 6) + i];
      frame = (state == 0 || state == 2 || state == 1 || state == 3 || state == 4) ? 0 : state == -1 ? 1 : 2;
    }
    this.mapButton.setFrame(frame);
  }

  private Sprite selectNumberSprite(int i) {
    // Digit set for the slot: mapNumber3 under the cursor, mapNumber2 for a locked stage and
    // mapNumber otherwise.
    if (this.cursorIndex == i) {
      return this.mapNumber3;
    }
    return this.stageStates[(this.page * 6) + i] == -1 ? this.mapNumber2 : this.mapNumber;
  }

  // Direction: 1 right, 2 left, 3 up, 4 down. Slots 1-6 are stages, 7 and 9 are page up/down.
  private void moveCursor(int i) {
    if (i == 1) {
      // These tables treat the first pageOpenCount slots as the reachable ones. With 0 or 1 open,
      // right only swaps between 7 and 9.
      int openCount = this.pageOpenCount;
      if (openCount == 0) {
        int cursor = this.cursorIndex;
        if (cursor == 9) {
          this.cursorIndex = 7;
        } else if (cursor == 7) {
          this.cursorIndex = 9;
        }
      } else if (openCount == 1) {
        int cursor = this.cursorIndex;
        if (cursor == 7) {
          this.cursorIndex = cursor + 2;
        } else if (cursor == 9) {
          this.cursorIndex = cursor - 2;
        }
      } else if (openCount == 2) {
        // Two open: 2 becomes 3, which wraps to 1; 7 becomes 8, mapped to 9; 9 becomes 10, mapped
        // to 7.
        int cursor = this.cursorIndex + 1;
        this.cursorIndex = cursor;
        if (cursor == 3) {
          this.cursorIndex = 1;
        } else if (cursor == 8) {
          this.cursorIndex = 9;
        } else if (cursor == 10) {
          this.cursorIndex = 7;
        }
      } else if (openCount == 3) {
        int cursor = this.cursorIndex + 1;
        this.cursorIndex = cursor;
        if (cursor == 4) {
          this.cursorIndex = 1;
        } else if (cursor == 8) {
          this.cursorIndex = 9;
        } else if (cursor == 10) {
          this.cursorIndex = 7;
        }
      } else if (openCount == 4) {
        // Four open: 3 wraps to 1, and 4 becomes 5, which is sent back to 4 because only slot 4 of
        // the bottom row is open.
        int cursor = this.cursorIndex + 1;
        this.cursorIndex = cursor;
        if (cursor == 4) {
          this.cursorIndex = 1;
        } else if (cursor == 10) {
          this.cursorIndex = 7;
        } else if (cursor == 8) {
          this.cursorIndex = 9;
        } else if (cursor == 5) {
          this.cursorIndex = 4;
        }
      } else if (openCount == 5) {
        // Five open: 5 becomes 6, which wraps back to 4 within the bottom row.
        int cursor = this.cursorIndex + 1;
        this.cursorIndex = cursor;
        if (cursor == 4) {
          this.cursorIndex = 1;
        } else if (cursor == 6) {
          this.cursorIndex = 4;
        } else if (cursor == 10) {
          this.cursorIndex = 7;
        } else if (cursor == 8) {
          this.cursorIndex = 9;
        }
      } else if (openCount == 6) {
        int cursor = this.cursorIndex + 1;
        this.cursorIndex = cursor;
        // Every row wraps through the %3 test: 3 gives 4 and then 1, 6 gives 7 and then 4, 9 gives
        // 10 and then 7. The 10 case is caught by the %3 test first.
        if (cursor % 3 == 1) {
          this.cursorIndex = cursor - 3;
        } else if (cursor == 8) {
          this.cursorIndex = 9;
        } else if (cursor == 10) {
          this.cursorIndex = 7;
        }
      }
    } else if (i == 2) {
      int openCount = this.pageOpenCount;
      if (openCount == 0) {
        int cursor = this.cursorIndex;
        if (cursor == 9) {
          this.cursorIndex = 7;
        } else if (cursor == 7) {
          this.cursorIndex = 9;
        }
      } else if (openCount == 1) {
        if (this.cursorIndex == 7) {
          this.cursorIndex = 9;
        } else if (this.cursorIndex == 9) {
          this.cursorIndex = 7;
        }
      } else if (openCount == 2) {
        // Two open: 1 gives 0 and then 2, 7 gives 6 and then 9, 9 gives 8 and then 7.
        int cursor = this.cursorIndex - 1;
        this.cursorIndex = cursor;
        if (cursor == 0) {
          this.cursorIndex = 2;
        }
        int current = this.cursorIndex;
        if (current == 6) {
          this.cursorIndex = 9;
        } else if (current == 8) {
          this.cursorIndex = 7;
        }
      } else if (openCount == 3) {
        int cursor = this.cursorIndex - 1;
        this.cursorIndex = cursor;
        if (cursor == 0) {
          this.cursorIndex = 3;
        } else if (cursor == 6) {
          this.cursorIndex = 9;
        } else if (cursor == 8) {
          this.cursorIndex = 7;
        }
      } else if (openCount == 4) {
        // Four open: 4 gives 3, which is sent back to 4, so the lone bottom slot keeps the cursor.
        int cursor = this.cursorIndex - 1;
        this.cursorIndex = cursor;
        if (cursor == 0) {
          this.cursorIndex = 3;
        } else if (cursor == 6) {
          this.cursorIndex = 9;
        } else if (cursor == 8) {
          this.cursorIndex = 7;
        } else if (cursor == 3) {
          this.cursorIndex = 4;
        }
      } else if (openCount == 5) {
        // Five open: 4 gives 3, which wraps to 5 at the right end of the open bottom row.
        int cursor = this.cursorIndex - 1;
        this.cursorIndex = cursor;
        if (cursor == 0) {
          this.cursorIndex = 3;
        } else if (cursor == 3) {
          this.cursorIndex = 5;
        } else if (cursor == 6) {
          this.cursorIndex = 9;
        } else if (cursor == 8) {
          this.cursorIndex = 7;
        }
      } else if (openCount == 6) {
        int cursor = this.cursorIndex - 1;
        this.cursorIndex = cursor;
        // 1 gives 0 and then 3, 4 gives 3 and then 6, 7 gives 6 and then 9.
        if (cursor % 3 == 0) {
          this.cursorIndex = cursor + 3;
        } else if (cursor == 6) {
          this.cursorIndex = 9;
        } else if (cursor == 8) {
          this.cursorIndex = 7;
        }
      }
    } else if (i == 3) {
      int openCount = this.pageOpenCount;
      // No branch handles 0 open, so up and down do nothing on a page with no open stage. With one
      // or two open, slot 1 and page up swap.
      if (openCount == 1) {
        int cursor = this.cursorIndex;
        if (cursor == 1) {
          this.cursorIndex = cursor + 6;
        } else if (cursor == 7) {
          this.cursorIndex = cursor - 6;
        }
      } else if (openCount == 2) {
        int cursor = this.cursorIndex;
        if (cursor == 7) {
          this.cursorIndex = cursor - 6;
        } else if (cursor == 1) {
          this.cursorIndex = cursor + 6;
        }
      } else if (openCount == 3) {
        int cursor = this.cursorIndex;
        // Three open: slot 2 stays put, 1 and 7 swap, and 3 and 9 swap.
        if (cursor != 2) {
          if (cursor == 7 || this.cursorIndex == 9) {
            this.cursorIndex -= 6;
          } else {
            this.cursorIndex += 6;
          }
        }
      } else if (openCount == 4) {
        // Four open, minus one row: 1 to 7, 2 stays 2, 3 to 9, 4 to 1, 7 to 4, and 9 gives 6, sent
        // to 3.
        int cursor = this.cursorIndex - 3;
        this.cursorIndex = cursor;
        if (cursor == -1) {
          this.cursorIndex = 2;
        } else if (cursor == 0) {
          this.cursorIndex = 9;
        } else if (cursor == -2) {
          this.cursorIndex = 7;
        } else if (cursor == 6) {
          this.cursorIndex = 3;
        }
      } else if (openCount == 5) {
        // Five open: 2 gives -1 and goes to 5, 9 gives 6 and goes to 3, and 7 gives 4.
        int cursor = this.cursorIndex - 3;
        this.cursorIndex = cursor;
        if (cursor == 6) {
          this.cursorIndex = cursor - 3;
        } else if (cursor == -2) {
          this.cursorIndex = 7;
        } else if (cursor == -1) {
          this.cursorIndex = 5;
        } else if (cursor == 0) {
          this.cursorIndex = 9;
        }
      } else if (openCount == 6) {
        // Six open: 1 to 7, 2 to 5, 3 to 9, 7 to 4, 9 to 6; 4-6 move straight up.
        int cursor = this.cursorIndex - 3;
        this.cursorIndex = cursor;
        if (cursor == -2) {
          this.cursorIndex = 7;
        } else if (cursor == -1) {
          this.cursorIndex = 5;
        } else if (cursor == 0) {
          this.cursorIndex = 9;
        }
      }
    } else if (i == 4) {
      int openCount = this.pageOpenCount;
      if (openCount == 1) {
        int cursor = this.cursorIndex;
        if (cursor == 1) {
          this.cursorIndex = cursor + 6;
        } else if (cursor == 7) {
          this.cursorIndex = cursor - 6;
        }
      } else if (openCount == 2) {
        int cursor = this.cursorIndex;
        if (cursor == 1) {
          this.cursorIndex = cursor + 6;
        } else if (cursor == 7) {
          this.cursorIndex = cursor - 6;
        }
      } else if (openCount == 3) {
        int cursor = this.cursorIndex;
        if (cursor == 1) {
          this.cursorIndex = cursor + 6;
        } else if (cursor == 7) {
          this.cursorIndex = cursor - 6;
        }
        // Reads the value after the first swap; that swap only ever yields 1 or 7, so 3 and 9 swap
        // without being undone.
        int current = this.cursorIndex;
        if (current == 3) {
          this.cursorIndex = current + 6;
        } else if (current == 9) {
          this.cursorIndex = current - 6;
        }
      } else if (openCount == 4) {
        // Four open, plus one row: 1 to 4, 2 gives 5 and returns to 2, 3 gives 6 and goes to 9, 7
        // gives 10 and goes to 1, 9 gives 12 and goes to 3.
        int cursor = this.cursorIndex + 3;
        this.cursorIndex = cursor;
        if (cursor == 10) {
          this.cursorIndex = 1;
        } else if (cursor == 12) {
          this.cursorIndex = 3;
        } else if (cursor == 6) {
          this.cursorIndex = 9;
        } else if (cursor == 5) {
          this.cursorIndex = 2;
        }
      } else if (openCount == 5) {
        // Five open: 5 gives 8 and goes to 2, and 3 gives 6 and goes to 9.
        int cursor = this.cursorIndex + 3;
        this.cursorIndex = cursor;
        if (cursor == 6) {
          this.cursorIndex = 9;
        } else if (cursor == 10) {
          this.cursorIndex = 1;
        } else if (cursor == 8) {
          this.cursorIndex = 2;
        } else if (cursor == 12) {
          this.cursorIndex = 3;
        }
      } else if (openCount == 6) {
        // Six open: 6 goes to 9 directly, 5 gives 8 and goes to 2, and 7 and 9 wrap to 1 and 3.
        int cursor = this.cursorIndex + 3;
        this.cursorIndex = cursor;
        if (cursor == 10) {
          this.cursorIndex = 1;
        } else if (cursor == 8) {
          this.cursorIndex = 2;
        } else if (cursor == 12) {
          this.cursorIndex = 3;
        }
      }
    }
  }

  /**
   * Checks slots 1-6 of the current page, at indexes page*6+1 to page*6+6, and adds each one that
   * is not locked.
   */
  private void countPageOpen() {
    for (int i = 0; i < 6; i++) {
      if (this.stageStates[(this.page * 6) + i + 1] != -1) {
        this.pageOpenCount++;
      }
    }
    System.out.println("isOpen:" + this.pageOpenCount);
  }

  /**
   * Blocks until finished is set. Each frame handles at most one key, then updates animation,
   * draws everything, sleeps and flushes.
   */
  public final void runLoop() {
    while (true) {
      if (this.finished) {
        break;
      }
      if (this.inputReady) {
        // Key codes are matched in pairs: -5 or 53 ('5') selects, -4/54 right, -3/52 left, -2/56
        // down, -1/50 up; -7 exits.
        switch (this.canvas.getKeyStates()) {
          case -7:
            // Exit goes to scene 8 and stops and drops any playing bgm.
            this.finished = true;
            GameState.sceneId = 8;
            if (MainCanvas.bgm != null) {
              MainCanvas.bgm.stop();
              MainCanvas.bgm = null;
              break;
            }
            break;
          case -5:
          case Canvas.KEY_NUM5:
            int i = this.cursorIndex;
            // Any slot other than the page buttons starts that stage.
            if (i != 7) {
              if (i != 9) {
                this.finished = true;
                GameState.sceneId = 4;
                if (MainCanvas.bgm != null) {
                  MainCanvas.bgm.stop();
                  MainCanvas.bgm = null;
                }
                // Page 2 with slot 3 gives stage 2*6+3 = 15.
                MainCanvas.nextStageIndex = (this.page * 6) + this.cursorIndex;
                // Hands over the array reference, so the next scene sees and changes this same
                // array.
                MainCanvas.stageScores = this.stageStates;
                break;
              } else if (this.page == 4) {
                this.inputReady = false;
                this.moveDelay = 0;
                this.pageOpenCount = 0;
                this.page = 0;
                countPageOpen();
                break;
              } else if (this.page < 4) {
                this.inputReady = false;
                this.moveDelay = 0;
                this.pageOpenCount = 0;
                this.page++;
                countPageOpen();
                break;
              } else {
                break;
              }
            } else if (this.page == 0) {
              this.inputReady = false;
              this.moveDelay = 0;
              this.pageOpenCount = 0;
              this.page = 4;
              countPageOpen();
              break;
            } else if (this.page > 0) {
              this.inputReady = false;
              this.moveDelay = 0;
              this.pageOpenCount = 0;
              this.page--;
              countPageOpen();
              break;
            } else {
              break;
            }
          case -4:
          case Canvas.KEY_NUM6:
            moveCursor(1);
            break;
          case -3:
          case Canvas.KEY_NUM4:
            moveCursor(2);
            break;
          case -2:
          case Canvas.KEY_NUM8:
            moveCursor(4);
            break;
          case -1:
          case Canvas.KEY_NUM2:
            moveCursor(3);
            break;
        }
      }
      // Blinks the note: ticks 1, 11 and 21 show frame 0, ticks 5 and 15 show frame 1, and above
      // 20 the counter restarts at 0.
      this.animTick++;
      if (this.animTick % 10 == 1) {
        this.mapNote.setFrame(0);
      }
      if (this.animTick % 10 == 5) {
        this.mapNote.setFrame(1);
      }
      if (this.animTick > 20) {
        this.animTick = 0;
      }
      // Clears the full canvas to black before anything is drawn.
      this.graphics.setColor(0, 0, 0);
      this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      this.mapBackground.paint(this.graphics);
      if (this.unlockedCount > 30) {
        this.secretBackground.setVisible(true);
      } else {
        this.secretBackground.setVisible(false);
      }
      // The y uses mapBackground's height alone, not its Y offset.
      this.secretBackground.setPosition(centerOffset(this.canvas.getWidth(), this.secretBackground.getWidth()), this.mapBackground.getHeight() - this.secretBackground.getHeight());
      this.secretBackground.paint(this.graphics);
      this.pageUseSprite.paint(this.graphics);
      // Shows the page count, 5, to the right of pageUseSprite and the current page (page+1) to
      // its left.
      ChunkFinder.drawNumber(this.graphics, this.mapNumber, 5, (this.pageUseSprite.getX() + this.pageUseSprite.getWidth()) + 3, this.pageUseSprite.getY(), 0, 0, true);
      ChunkFinder.drawNumber(this.graphics, this.mapNumber, this.page + 1, (this.pageUseSprite.getX() - this.pageUseSprite.getWidth()) - 3, this.pageUseSprite.getY(), 0, 0, true);
      this.scrollX--;
      // Resets once scrollX < -(screenWidth + 2*cloudWidth); a 240 px screen with 100 px clouds
      // resets when scrollX drops below -440.
      if (this.scrollX + this.cloudSprite.getWidth() < (-(this.screenWidth + this.cloudSprite.getWidth()))) {
        this.scrollX = 0;
      }
      int cloudX = this.scrollX;
      // Tiles clouds from scrollX to the right edge, so the strip has no gap as it scrolls.
      while (cloudX < this.screenWidth) {
        this.cloudSprite.setPosition(cloudX, this.mapBackground.getY());
        this.cloudSprite.paint(this.graphics);
        cloudX += this.cloudSprite.getWidth();
      }
      this.mapNote.paint(this.graphics);
      // Buttons appear one by one; input is accepted once all are shown
      if (this.moveDelay < 8) {
        // With one slot appearing per frame, slot 6 appears at moveDelay 7 and keys are accepted
        // from the frame after it reaches 8.
        this.moveDelay++;
      } else {
        this.inputReady = true;
      }
      for (int column = 0; column < 3; column++) {
        // Columns sit 17 px in with 4 px gaps; 60 px buttons give x = 17, 81, 145. The top row
        // sits 5 px under mapNote.
        this.mapButton.setPosition(17 + (this.mapButton.getWidth() * column) + (column * 4), this.mapNote.getY() + this.mapNote.getHeight() + 5);
        this.buttonXs[column] = this.mapButton.getX();
        this.buttonYs[column] = this.mapButton.getY();
        if (this.moveDelay > 1 && column == 0) {
          updateButtonFrame(1);
          this.mapButton.paint(this.graphics);
          // The label is the stage number page*6 + slot, so page 1 slot 1 shows 7.
          ChunkFinder.drawNumber(this.graphics, selectNumberSprite(1), (this.page * 6) + 1, this.buttonXs[column] + this.numberOffsetX, this.buttonYs[0] + this.numberOffsetY, -2, 0, true);
          // The icon is centred on the button and raised 5 px; drawCursor follows so it can reuse
          // that position.
          drawStageIcon((this.page * 6) + 1, this.buttonXs[column] + centerOffset(this.mapButton.getWidth(), this.mapLevel.getWidth()), this.buttonYs[0] + centerOffset(this.mapButton.getHeight(), this.mapLevel.getHeight()) - 5);
          drawCursor(1);
        }
        if (this.moveDelay > 2 && column == 1) {
          updateButtonFrame(2);
          this.mapButton.paint(this.graphics);
          ChunkFinder.drawNumber(this.graphics, selectNumberSprite(2), (this.page * 6) + 2, this.buttonXs[column] + this.numberOffsetX, this.buttonYs[0] + this.numberOffsetY, -2, 0, true);
          drawStageIcon((this.page * 6) + 2, this.buttonXs[column] + centerOffset(this.mapButton.getWidth(), this.mapLevel.getWidth()), this.buttonYs[0] + centerOffset(this.mapButton.getHeight(), this.mapLevel.getHeight()) - 5);
          drawCursor(2);
        }
        if (this.moveDelay > 3 && column == 2) {
          updateButtonFrame(3);
          this.mapButton.paint(this.graphics);
          ChunkFinder.drawNumber(this.graphics, selectNumberSprite(3), (this.page * 6) + 3, this.buttonXs[column] + this.numberOffsetX, this.buttonYs[0] + this.numberOffsetY, -2, 0, true);
          drawStageIcon((this.page * 6) + 3, this.buttonXs[column] + centerOffset(this.mapButton.getWidth(), this.mapLevel.getWidth()), this.buttonYs[0] + centerOffset(this.mapButton.getHeight(), this.mapLevel.getHeight()) - 5);
          drawCursor(3);
        }
        // The bottom row starts exactly one button height below the top row, with no gap.
        this.mapButton.setPosition(17 + (this.mapButton.getWidth() * column) + (column * 4), this.buttonYs[column] + this.mapButton.getHeight());
        this.buttonYs[column + 3] = this.mapButton.getY();
        if (this.moveDelay > 4 && column == 0) {
          updateButtonFrame(4);
          this.mapButton.paint(this.graphics);
          ChunkFinder.drawNumber(this.graphics, selectNumberSprite(4), (this.page * 6) + 4, this.buttonXs[column] + this.numberOffsetX, this.buttonYs[column + 3] + this.numberOffsetY, -2, 0, true);
          drawStageIcon((this.page * 6) + 4, this.buttonXs[column] + centerOffset(this.mapButton.getWidth(), this.mapLevel.getWidth()), this.buttonYs[3] + centerOffset(this.mapButton.getHeight(), this.mapLevel.getHeight()) - 5);
          drawCursor(4);
        }
        if (this.moveDelay > 5 && column == 1) {
          updateButtonFrame(5);
          this.mapButton.paint(this.graphics);
          ChunkFinder.drawNumber(this.graphics, selectNumberSprite(5), (this.page * 6) + 5, this.buttonXs[column] + this.numberOffsetX, this.buttonYs[column + 3] + this.numberOffsetY, -2, 0, true);
          drawStageIcon((this.page * 6) + 5, this.buttonXs[column] + centerOffset(this.mapButton.getWidth(), this.mapLevel.getWidth()), this.buttonYs[3] + centerOffset(this.mapButton.getHeight(), this.mapLevel.getHeight()) - 5);
          drawCursor(5);
        }
        if (this.moveDelay > 6 && column == 2) {
          updateButtonFrame(6);
          this.mapButton.paint(this.graphics);
          ChunkFinder.drawNumber(this.graphics, selectNumberSprite(6), (this.page * 6) + 6, this.buttonXs[column] + this.numberOffsetX, this.buttonYs[column + 3] + this.numberOffsetY, -2, 0, true);
          drawStageIcon((this.page * 6) + 6, this.buttonXs[column] + centerOffset(this.mapButton.getWidth(), this.mapLevel.getWidth()), this.buttonYs[3] + centerOffset(this.mapButton.getHeight(), this.mapLevel.getHeight()) - 5);
          drawCursor(6);
        }
      }
      // Frame 1 highlights a page button while the cursor is on it.
      if (this.cursorIndex == 7) {
        this.pageUpButton.setFrame(1);
      } else {
        this.pageUpButton.setFrame(0);
      }
      if (this.cursorIndex == 9) {
        this.pageDownButton.setFrame(1);
      } else {
        this.pageDownButton.setFrame(0);
      }
      // Both page buttons sit just below the bottom row, under columns 0 and 2, which matches
      // their place in the cursor tables.
      this.pageUpButton.setPosition(this.buttonXs[0], this.buttonYs[3] + this.mapButton.getHeight());
      this.pageUpButton.paint(this.graphics);
      this.pageDownButton.setPosition(this.buttonXs[2], this.buttonYs[3] + this.mapButton.getHeight());
      this.pageDownButton.paint(this.graphics);
      this.exitButton.paint(this.graphics);
      try {
        // Adds a fixed 100 ms on top of drawing time, so frames come at most ten per second; an
        // interrupt only cuts that pause short.
        Thread.sleep(this.frameDelay);
      } catch (InterruptedException unused) {
      }
      // Flushes after the sleep, so the finished frame appears only then.
      this.canvas.flushGraphics();
    }
  }
}
