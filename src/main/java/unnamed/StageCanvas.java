/*
 * Runs one stage screen of a MIDP game as a state machine. The constructor reads the stage's
 * settings from StageData, loads every sprite and starts music. After that, runLoop reads
 * canvas.getKeyStates() once per pass, runs the logic of the current `state` at most once per 60
 * ms, and calls paintScene to draw and flush. During play, each round deals a random sequence into
 * answers, keypad entries fill playerAnswers through spawnToken, and the verdict of
 * checkStageResult changes score and combo. When a screen's fade completes, paintScene calls
 * endTransition, which grades the stage, saves through SaveStore, and picks the next state or sets
 * GameState.sceneId and exitRequested to leave.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import com.fenvinix.title.GameState;
import com.fenvinix.title.MainCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Not a Canvas subclass. All drawing goes into the supplied Graphics and is pushed out by
 * canvas.flushGraphics at the end of paintScene. The caller must invoke runLoop, which blocks
 * until exitRequested is set.
 */
public final class StageCanvas
{
    /**
     * Supplies key states, screen size, flushGraphics and requestRepaint. graphics is the single
     * Graphics that every paint helper in this class draws into.
     */
    private MainCanvas canvas;
    private Graphics graphics;

    /**
     * Ends the while loop in runLoop. It is set only by leaveStage and by the return-to-map branch
     * of endTransition, and both of those also set GameState.sceneId before the loop stops.
     */
    private boolean exitRequested; 
    /**
     * Origin added to every on-screen coordinate in this class. The constructor's width checks
     * copy it from MainCanvas.offsetX and offsetY.
     */
    private int baseX;
    private int baseY;
    
    /**
     * Per-pass timing. frameTime is the work time of one loop pass, and the loop then sleeps 30 -
     * frameTime ms when that is positive, so a pass takes at least about 30 ms.
     */
    private long frameStart = 0L, frameEnd = 0L, frameTime = 0L;
    
    /**
     * While true, the paint branch of the current state calls endTransition, which clears it again
     * at its very end. It is raised by a finished fader.fadeInMask, by clearFlag in state 4, or by
     * endRequested in state 11.
     */
    private boolean fadeRequested;
    /**
     * Used only in state 1. It is set once fader.fadeOutMask(2) reports completion, after which
     * paintScene moves to state 8 and clears it.
     */
    private boolean fadePending;
    private FadeTransition fader;
    /**
     * Screen mode read by both runLoop and paintScene. The values handled are: 1 fade-out, 2 play,
     * 3 stage intro panel, 4 target met at time out, 5 in-play menu, 6 target missed, 7 results, 8
     * and 12 tick timers only, 9 ending scene, 10 after-results menu, 11 tutorial note. The
     * constructor starts at 11 for stage 1 and at 3 otherwise.
     */
    private short state = 0;
    /**
     * Timestamp read after input handling on each pass. A state's logic runs when now -
     * lastFrameTick exceeds 60 ms. Otherwise most states call System.gc when now - lastGcTick
     * exceeds 100 ms.
     */
    private long now = 0L;
    private long lastFrameTick = 0L;
    private long lastGcTick = 0L;
    /**
     * Single source of randomness for round lengths, dealt card values, bubble animation ids,
     * result-screen animation speeds, and the ending scene's effect and balloon jitter.
     */
    private Random random = new Random();

    private int bonusA;
    private int bonusB;
       
    /**
     * bgm holds the current music track; playMusic replaces it and stopMusic or leaveStage
     * releases it. sfx holds the one-shot sound of a correct round and is stopped and replaced
     * before each new play, so only one exists at a time.
     */
    private SoundPlayer bgm, sfx;

    /**
     * One StageData per index 0..30. Every stage load reads the level, enemyTypes,
     * backgroundImage, timeLimit, tileSize, targetScore, spawnDelay, tileFlags and speed fields of
     * stages[stageIdx].
     */
    private StageData[] stages;

    private SaveStore save;

    /**
     * Result of slideNotes in state 11. The tutorial button is drawn, and a key can raise
     * endRequested, only once both notes have landed.
     */
    private boolean canTap;
    /**
     * Tutorial note pair for state 11. noteTeach starts just off the left edge, at baseX minus its
     * width, and slides right to (noteTargetX, noteTargetY). noteUnder0 starts at baseX + 240 and
     * slides left to (noteX, noteY).
     */
    private Sprite noteTeach;
    private int noteTargetX, noteTargetY;
    private Sprite noteUnder0;
    private int noteX, noteY;

    /**
     * Raised by confirmAction in state 11 once canTap holds. paintScene turns it into
     * fadeRequested, and endTransition clears it and enters state 3.
     */
    private boolean endRequested;
    private Sprite noteButton;
    /**
     * Blink counter for state 11, cycling 0..10. updateNoteButtonFrame shows frame 3 for values
     * 0..5 and frame 1 for 6..11.
     */
    private int noteFrame;

    /**
     * Ending-scene sprites. endTransition creates them only after the last stage is cleared with
     * menuIndex 0, and they are drawn only in state 9.
     */
    private Sprite mapBg;
    private Sprite mapBg2;
    
    /**
     * effects holds the three light animations for state 9, built by loadEffectSprites. effectDir
     * is the sway direction of ganeoven: 0 moves right and 1 moves left, turning 10 px either side
     * of ganeovenX.
     */
    private Sprite2[] effects;
    private int effectDir;
    private Sprite ganeoven;
    private int ganeovenX, ganeovenY;
    
    /**
     * Set by any confirmed key in state 9. paintScene then runs fader.fadeInMask until it
     * completes, and endTransition calls leaveStage.
     */
    private boolean ganeovenDone;
    /**
     * Three state 9 sprites, each jittering a pixel or two around its own rest position.
     */
    private Sprite[] balloons;

    /**
     * Art for the state 10 menu. menuChoose is the highlight that positionMenuChoose moves to the
     * row of menuIndex.
     */
    private Sprite menuGirl;
    private Sprite menuUnder;
    private Sprite menuChoose;

    /**
     * Three rows cut from menu_next.png, each a third of the image height and shown as frames 0, 1
     * and 2. Only the row matching menuIndex drifts right.
     */
    private Sprite[] menuNext;
    private int menuNextX, menuNextY;

    /**
     * Cursor of the state 10 menu, wrapping over 0..2. endTransition reads it as: 0 go to the next
     * stage (or the ending after the last), 1 return to the map in scene 9, 2 replay the stage
     * just cleared.
     */
    private int menuIndex;
    /**
     * Raised by the select key in state 10, or forced on every frame when stageIdx is 30.
     * paintScene then runs fadeInMask, and endTransition acts on menuIndex.
     */
    private boolean stageEnd;

    private Sprite noteUnder0b;
     
    /**
     * The digit scratch arrays below are refilled on every paint, most significant digit first.
     * For example, 12345 in an 8-slot array becomes 0,0,0,1,2,3,4,5.
     */
    private Sprite levelDigitSprite;
    private int[] levelDigits = new int[2];
    private Sprite bigDigitSprite;
    private int[] scoreDigits = new int[8];
    private int[] timeDigits = new int[3];    
    private Sprite startBg;
    private int hintX, hintY;
    private boolean hintDismissed;
    private Sprite startSprite;
    private int startX, startY;
    /**
     * State 3 counters. blinkCount counts logic ticks since entering state 3, and keys can dismiss
     * the panel only after it passes 20. idleCount cycles 0..10 to blink noteButton3 while the
     * panel shows. After dismissal, blinkTick cycles 0..10 to blink startSprite, and idleTicks
     * counts to 11 and then starts play.
     */
    private int blinkTick;
    private int blinkCount;
    private int idleTicks;
    private int idleCount;
    
    private Sprite noteButton3;
    private int noteBtnX, noteBtnY;
    
    private Sprite stageNote;
    private Sprite stageNoteBg;
    /**
     * tokenRound is true while a dealt sequence is on screen and keypad entries are accepted.
     * countdown counts logic ticks between rounds, and a new round is dealt when it reaches 10.
     */
    private boolean tokenRound;
    private int countdown;
    /**
     * Grade 0..3 computed in endTransition from the clearing score, where 3 is the highest band.
     * State 7 uses it to choose how many times each itemsC animation is drawn, and state 10 stores
     * 3 - medalLevel in stageResults.
     */
    private int medalLevel;
    /**
     * tokenArrived holds the landing state of the last token processed in the current tick; it
     * gates the correct and wrong outcomes. tokenFailed records that the last round ended wrong or
     * timed out, which selects the between-round animation.
     */
    private boolean tokenArrived;
    private boolean tokenFailed;
    /**
     * Counts every loop pass in state 2, not only the 60 ms ticks, and sets timeUp at 1000. Both
     * are reset when state 3 hands over to play.
     */
    private int totalTicks;
    
    private Sprite talkFrame;
    private int talkX, talkY;
    
    private Sprite moneyIcon;
    private int moneyIconX, moneyIconY;
    private Sprite moneyBarFill;
    /**
     * Index of the last money-bar column to draw. It is recomputed each play tick as score /
     * (targetScore / 100) and clamped to 90 by paintMoneyBar; for example, score 450 with target
     * 1000 gives 45.
     */
    private int moneyFill;
    
    /**
     * Per-slot landing flags. They are cleared at every deal and written by the drop loop in the
     * round logic.
     */
    private boolean[] tokenDone = new boolean[8];
    /**
     * Raised with each accepted keypad entry. It keeps the itemsB animation running until that
     * animation reaches its end, then drops back to false.
     */
    private boolean answerPending;
    /**
     * Ticks counted since the between-round phase began after a correct round. The bubble starts
     * sliding away from the fifth tick.
     */
    private int subTick;
    private Sprite moneyBar;
    private Sprite greenTime;
    private Sprite mapMenu1;
    /**
     * Cursor of the state 5 menu, wrapping over 0..2. Selecting 0 toggles the volume, 1 opens the
     * leave prompt by setting menuHidden, and 2 resumes play.
     */
    private int noteIdx;
    private Sprite menu0;
    private Sprite mapMenu0;
    private Sprite menuChoose2;
    /**
     * menuActive starts the fade after which endTransition leaves the stage. menuHidden is true
     * while the two-button leave prompt replaces the three-item menu.
     */
    private boolean menuActive;
    private boolean menuHidden;
    private Sprite exitNote0;
    private int exitX, exitY;
    private Sprite exitNote;
    private int exitX2, exitY2;
    private Sprite optionButtons;
    /**
     * Marks which prompt button is current. While menuHidden, releaseKey sets it true and pressKey
     * sets it false. Confirming with true sets menuActive; confirming with false closes the
     * prompt.
     */
    private boolean optionFlag;
    private Sprite successSprite;
    private int successX, successY;
    /**
     * State 4 counters. clearTick cycles 0..10 to blink successSprite. statusTick counts ticks and
     * sets clearFlag from the eleventh on, which makes paintScene request the fade into
     * endTransition.
     */
    private int clearTick;
    private boolean clearFlag;
    private int statusTick;
    private Sprite logo;
    /**
     * Sway direction of the state 7 logo. With 0 it moves left until x <= baseX + 47; with 1 it
     * moves right until x >= baseX + 57.
     */
    private int logoDir;
    private Sprite endUnder;
    private Sprite endBg;
    private int endBgX, endBgY;
    /**
     * Snapshots shown on the state 7 result screen, taken in endTransition when the stage is
     * graded. shownMoney is capped at 99999 there.
     */
    private int shownScore;
    private int[] moneyDigits = new int[8];
    private Sprite shownScoreSprite;
    private int shownMoney;
    private int[] moneyDigits2 = new int[8];
    private Sprite shownMoneySprite;
    private int shownStage;
    private int[] shownDigits = new int[2];
    private Sprite shownStageSprite;
    private Sprite rankSprite;
    /**
     * resultMode becomes 1 when a key is confirmed in state 7, but both values draw the same
     * panel. resultReady starts fadeInMask, after which endTransition moves to state 10.
     */
    private int resultMode;
    private boolean resultReady;
    private Sprite failUnder;
    private Sprite failBg;
    private int failBgX, failBgY;
    /**
     * Choice on the state 6 panel. true retries the same stage; false saves progress and leaves.
     * releaseKey sets it true and pressKey sets it false.
     */
    private boolean cursorOn = true;
    /**
     * Raised by the select key in state 6, starting the fade toward endTransition.
     */
    private boolean stageFailed;
    private Sprite retryButton;
    /**
     * Switches state 6 from the blinking banner to the retry panel after 11 ticks. failTick blinks
     * the banner and failTick2 counts the ticks.
     */
    private boolean failShown;
    private Sprite failSprite;
    private int failX, failY;
    private int failTick;
    private int failTick2;
    /**
     * Per-stage marks indexed by stage. The constructor replaces this array with the
     * MainCanvas.stageScores array itself, so writes here change that shared array. endTransition
     * writes 3 - medalLevel for a cleared stage and turns a -1 entry for the next stage into 4.
     */
    private int[] stageResults = new int[31];
    private boolean extraFlag;
    /**
     * Cycles 0..5, and only in state 8.
     */
    private int comboTick;
    /**
     * Current stage index. Each stage load maps it through stages[stageIdx].level before reading
     * the rest of that entry.
     */
    private int stageIdx;
    /**
     * Time shown as three digits. It drops by one every timeRate play passes, so with timeRate 20
     * it falls once per 20 passes of at least 30 ms each. Once it reaches 0, the next logic tick
     * ends play.
     */
    private int timeLeft;
    private String stageBg;
    private Sprite stageBgSprite;
    /**
     * Copied from the stage's tileSize field: the number of loop passes per step of timeLeft.
     */
    private int timeRate;
    private int timeTick;
    private Sprite[] timeSprites;
    /**
     * Score needed to clear the stage. It also scales the money bar, and switches the HUD digits
     * and bar to their full images once reached.
     */
    private int targetScore;
    private int[] scoreDigitsA = new int[8];
    private Sprite targetDigitsSprite;
    /**
     * Current stage score. It gains bonuses on correct rounds, loses 90 (floored at 0) on a wrong
     * or timed-out round, and is added to money when the stage is cleared.
     */
    private int score;
    private int[] scoreDigitsB = new int[8];
    private Sprite scoreDigitsSprite;
    /**
     * Normal and full image variants. They are swapped into moneyBarFill, targetDigitsSprite and
     * scoreDigitsSprite depending on whether score has reached targetScore.
     */
    private Image moneyBarImg;
    private Image moneyBarImgFull;
    private Image moneyNumImg;
    private Image moneyNumImgFull; 
    /**
     * Stored total loaded from save.stageMoney. Each cleared stage adds its score, and
     * saveProgress writes the total back.
     */
    private int money;

    /**
     * Per-round countdown in logic ticks, reset to 200 at each deal. A round still undecided is
     * failed on the tick the countdown drops below 0, which is 201 ticks after the deal.
     */
    private int timeFrames;
    /**
     * Copy of the stage's tileFlags. Entry i equal to 1 enables keypad token i and draws palette
     * icon i normally; any other value draws frame 13 in its place.
     */
    private int[] stageCfg;
    /**
     * answers holds the dealt sequence and playerAnswers the keypad entries. Both are sized by the
     * stage's speed, and 0 marks an unused or empty position.
     */
    private int[] answers;
    private int[] playerAnswers;
    /**
     * Screen positions of palette icons 0..12, laid out like a phone keypad. Index 0 repeats index
     * 1 and is never drawn, because the paint loops start at 1.
     */
    private int[][] tokenPos;
    /**
     * Last palette index entered; the key handlers write it just before calling spawnToken.
     */
    private int selectedIdx;

    /**
     * Upper bound for answerIdx, taken from the stage's enemyTypes; each deal draws answerIdx from
     * 2..maxIdx. answerIdx is the last position checkStageResult compares, so a round has
     * answerIdx + 1 positions to fill.
     */
    private int maxIdx;
    private int answerIdx;
    /**
     * comboCount counts consecutive correct rounds and is cleared on every tick that comboActive
     * is false. A correct round sets comboActive and a failed one clears it. comboTicks counts the
     * ticks of the current streak.
     */
    private int comboCount;
    private int comboTicks;
    private boolean comboActive;
   	
    /**
     * Combo overlay. comboNumber holds the digits 0..9 as frames, and comboDigits holds the tens
     * and ones of comboCount.
     */
    private Sprite comboNumber;
    private int[] comboDigits = new int[2];
    private Sprite comboSprite;
    private int comboX, comboY; 
    
    /**
     * One StatusIcon per entry of answers, zeros included. They are drawn as a column with the
     * single slotCard sprite, which is moved and repainted for each card.
     */
    private Vector cardsOut = new Vector();
    private Sprite slotCard;
    /**
     * One StatusIcon per entered position, in the same order as slots, so tokens.elementAt(i) is
     * shown by slots[i].
     */
    private Vector tokens = new Vector();
    private Sprite[] slots = new Sprite[8];
    /**
     * One StatusIcon per stageCfg entry, with type 100 + index. paintScene subtracts 100 to get
     * the sys03 frame, so palette icon i uses frame i.
     */
    private Vector comboTokens = new Vector();
       
    /**
     * Fourteen 62 by 41 sub-images of sys03.png; frame i is taken from x = 62 * i.
     */
    private Image[] sys03Frames = new Image[14];
    private Sprite sys03Sprite;
    /**
     * Holds the current round's bubble animation. Each deal replaces it with a single
     * SpriteAnimation whose id is 11..20.
     */
    private Vector bubbles = new Vector();
    
    /**
     * Set when totalTicks reaches 1000. Once set, the still-entering bubble action 0 is no longer
     * chosen.
     */
    private boolean timeUp;
    /**
     * Animation holders created once in the constructor. itemsA (id 42) plays after a correct
     * round, itemsB (id 44) after each entry, and itemsC (three of id 46) on the result screen.
     */
    private Vector itemsA = new Vector();
    private Vector itemsB = new Vector();
    private Vector itemsC = new Vector();

	/**
	 * isBroken becomes true after the last stage and is written through SaveStore.saveFlag.
	 * tokenPhase turns true at the first deal, enables the between-round animations, and is
	 * cleared when time runs out.
	 */
	private boolean isBroken;
	private boolean tokenPhase;
	private boolean unusedFlag = false;
	private Sprite paperSprite;
   
    
    /**
     * Builds everything for the given stage: layout, save data, stage settings, sprites,
     * animations and music, then selects the first state and asks for a repaint. Loader order
     * matters because loaders read fields set earlier: timeLeft for loadTimeSprites, stageCfg for
     * addComboTokens, stageIdx for loadStageNoteSprite, and the layout anchors for most positions.
     */
    public StageCanvas(MainCanvas c, Graphics g, int level)
    {
        canvas = c;
        graphics = g;
        canvas.setFullScreenMode(true);
        // The clip is opened to the whole canvas here; the paint branches for later states set
        // their own clip.
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        // Only screens at least 240 wide get the layout anchors below. Screens up to 176 wide take
        // only the offsets.
        if (MainCanvas.screenWidth >= 240)
        {
            baseX = MainCanvas.offsetX;
            baseY = MainCanvas.offsetY;
            // Palette cells sit in columns at +31, +93 and +156 and in rows at +134, +169, +204
            // and +234. Indices 10..12 form the top row and 1..3 the bottom row, mirroring a
            // keypad.
            tokenPos = (new int[][]{
                        {
                            baseX + 31, baseY + 234
                        }, {
                            baseX + 31, baseY + 234
                        }, {
                            baseX + 93, baseY + 234
                        }, {
                            baseX + 156, baseY + 234
                        }, {
                            baseX + 31, baseY + 204
                        }, {
                            baseX + 93, baseY + 204
                        }, {
                            baseX + 156, baseY + 204
                        }, {
                            baseX + 31, baseY + 169
                        }, {
                            baseX + 93, baseY + 169
                        }, {
                            baseX + 156, baseY + 169
                        }, {
                            baseX + 31, baseY + 134
                        }, {
                            baseX + 93, baseY + 134
                        }, {
                            baseX + 156, baseY + 134
                        }
                    });
            int rows[][] = {
                {
                    baseX + 253, baseY + 59
                }, {
                    baseX + 253, baseY + 59
                }, {
                    baseX + 253, baseY + 165
                }, {
                    baseX + 253, baseY + 271
                }, {
                    baseX + 253, baseY + 377
                }, {
                    baseX + 253, baseY + 483
                }, {
                    baseX + 147, baseY + 59
                }, {
                    baseX + 147, baseY + 165
                }, {
                    baseX + 147, baseY + 271
                }, {
                    baseX + 147, baseY + 377
                }, {
                    baseX + 147, baseY + 483
                }, {
                    baseX + 253, baseY + 59
                }, {
                    baseX + 253, baseY + 165
                }, {
                    baseX + 253, baseY + 271
                }, {
                    baseX + 253, baseY + 377
                }, {
                    baseX + 253, baseY + 483
                }, {
                    baseX + 147, baseY + 59
                }, {
                    baseX + 147, baseY + 165
                }, {
                    baseX + 147, baseY + 271
                }, {
                    baseX + 147, baseY + 377
                }, {
                    baseX + 147, baseY + 483
                }, {
                    baseX + 253, baseY + 59
                }, {
                    baseX + 253, baseY + 165
                }, {
                    baseX + 253, baseY + 271
                }, {
                    baseX + 253, baseY + 377
                }, {
                    baseX + 253, baseY + 483
                }, {
                    baseX + 147, baseY + 59
                }, {
                    baseX + 147, baseY + 165
                }, {
                    baseX + 147, baseY + 271
                }, {
                    baseX + 147, baseY + 377
                }, {
                    baseX + 147, baseY + 483
                }
            };
            // Anchor points for panels and HUD items, read by the loaders below and by paintScene.
            hintX = baseX + 48;
            hintY = baseY + 69;
            startX = baseX + 62;
            startY = baseY + 110;
            successX = baseX + 62;
            successY = baseY + 110;
            failBgX = baseX + 48;
            failBgY = baseY + 125;
            endBgX = baseX + 53;
            endBgY = baseY + 101;
            talkX = baseX - 2;
            talkY = baseY + 2;
            moneyIconX = baseX - 7;
            moneyIconY = baseY;
            comboX = baseX + 66;
            comboY = baseY + 118;
            menuNextX = baseX + 70;
            menuNextY = baseY + 118;
            noteBtnX = baseX + 111;
            noteBtnY = baseY + 205;
            ganeovenX = baseX + 36;
            ganeovenY = baseY + 30;
            int buttons[][] = {
                {
                    baseX + 111, baseY + 244
                }, {
                    baseX + 129, baseY + 244
                }, {
                    baseX + 147, baseY + 244
                }, {
                    baseX + 165, baseY + 244
                }, {
                    baseX + 183, baseY + 244
                }, {
                    baseX + 201, baseY + 244
                }, {
                    baseX + 219, baseY + 244
                }, {
                    baseX + 237, baseY + 244
                }
            };
            failX = baseX + 62;
            failY = baseY + 110;
            exitX2 = baseX + 48;
            exitY2 = baseY + 153;
            exitX = baseX + 33;
            exitY = baseY + 64;
            noteX = baseX + 37;
            noteY = baseY + 46;
            noteTargetX = baseX + 51;
            noteTargetY = baseY + 73;
            
        } else if (MainCanvas.screenWidth <= 176)
        {
            baseX = MainCanvas.offsetX;
            baseY = MainCanvas.offsetY;
        }
        // Loads save slot 1 before money is read from it.
        save = new SaveStore();
        save.loadStage(1);
        money = save.stageMoney;
        // Builds all 31 StageData entries up front, so retries and advances only index this array.
        stages = new StageData[31];
        for(int i = 0; i < stages.length; i++)
            stages[i] = new StageData(i);

        // The stage actually played is the level field of the requested entry, not the raw
        // argument.
        stageIdx = level;
        stageIdx = stages[stageIdx].level;
        maxIdx = stages[stageIdx].enemyTypes;
        stageBg = stages[stageIdx].backgroundImage;
        timeLeft = stages[stageIdx].timeLimit;
        timeRate = stages[stageIdx].tileSize;
        targetScore = stages[stageIdx].targetScore;
        moneyFill = 0;
        timeTick = 0;
        timeFrames = stages[stageIdx].spawnDelay;
        // Fresh copy of tileFlags, so the StageData array is not shared with this screen.
        stageCfg = new int[stages[stageIdx].tileFlags.length];
        for(int i = 0; i < stageCfg.length; i++)
            stageCfg[i] = stages[stageIdx].tileFlags[i];

        answers = new int[stages[stageIdx].speed];
        playerAnswers = new int[stages[stageIdx].speed];
        hintDismissed = false;
        clearFlag = false;
        stageFailed = false;
        score = 0;
        comboActive = false;
        comboCount = 0;
        comboTicks = 0;
        fader = new FadeTransition(canvas, graphics);
        // Must follow the settings above, because the time digits are set from timeLeft.
        loadTimeSprites();
        addComboTokens();
        loadStartBgSprite();
        loadStartSprite();
        loadNoteUnder0bSprite();
        loadSuccessSprite();
        loadMapMenu0Sprite();
        loadMenuChoose2Sprite();
        loadMenu0Sprite();
        loadMapMenu1Sprite();
        loadStageBackground();
        loadComboNumberSprite();
        loadScoreDigitsSprite();
        loadFailUnderSprite();
        loadNoteFailBgSprite();
        loadEndBgSprite();
        loadEndUnderSprite();
        loadNoteLogoSprite();
        loadMapLvSprite();
        loadShownScoreSprite();
        loadShownMoneySprite();
        loadShownStageSprite();
        loadTargetDigitsSprite();
        loadLevelDigitSprite();
        loadBigDigitSprite();
        loadTalkFrameSprite();
        loadMoneyIconSprite();
        loadMoneyBarFillSprite();
        loadMoneyBarSprite();
        loadGreenTimeSprite();
        loadMoneyBarImages();
        loadMoneyNumberImages();
        loadComboSprite();
        loadSys03Frames();
        loadSys03Sprite();
        loadSys04Sprite();
        loadRetryButtonSprite();
        loadMenuNextSprites();
        loadMenuGirlSprite();
        loadMenuUnderSprite();
        loadMenuChooseSprite();
        // itemsA is a new Vector at this point, so the size check always adds. The animation waits
        // hidden at baseX + 170, baseY + 17 until a correct round.
        if(itemsA.size() == 0) 
			itemsA.addElement(new SpriteAnimation(42));
		SpriteAnimation spriteanimation = (SpriteAnimation)itemsA.elementAt(0);
		spriteanimation.setOffset(baseX + 170, baseY + 17);
		spriteanimation.setVisible(false);
        loadNoteButton3Sprite();
        // itemsB is likewise filled here and hidden at baseX + 160, baseY until the first entry.
        if(itemsB.size() == 0) 
			itemsB.addElement(new SpriteAnimation(44));
		spriteanimation = (SpriteAnimation)itemsB.elementAt(0);
		spriteanimation.setVisible(false);
		spriteanimation.setOffset(baseX + 160, baseY);   
        loadStageNoteSprite();
        loadStageNoteBgSprite();
        loadFailSprite();
        loadSlotSprites();
        loadNoteExitSprite();
        loadNoteUnder1Sprite();
        loadOptionButtonsSprite();
        // Three itemsC animations; they are positioned only when the result screen draws them.
        if(itemsC.size() == 0) 
		{
			itemsC.addElement(new SpriteAnimation(46));
			itemsC.addElement(new SpriteAnimation(46));
			itemsC.addElement(new SpriteAnimation(46));
		}
        loadNoteTeachSprite();
        loadNoteUnder0Sprite();
        loadNoteButtonSprite();
        loadPaperSprite();
        extraFlag = false;
		// bgm is still null here, so stopMusic does nothing. playMusic(0) runs with state still 0,
		// so the in-game track loops.
		stopMusic();
        playMusic(0);
        // Shares the MainCanvas.stageScores array, so results written here outlive this screen.
        stageResults = MainCanvas.stageScores;
        // Stage 1 opens with the tutorial note in state 11; every other stage opens with the intro
        // panel in state 3.
        if(stageIdx == 1)
        {
            state = 11;
            c.requestRepaint();
            return;
        }
        state = 3;
        c.requestRepaint();
    }
	
	private void loadPaperSprite()
    {
    	try 
		{
    	    Image img = Image.createImage("/images/paper.png");
    	    paperSprite = new Sprite(img);
		} catch (IOException e) {}
		
    	paperSprite.setPosition(baseX + 15, baseY + 76);
	}
    
    private void loadNoteTeachSprite()
    {
    	try 
		{
    	    Image img = Image.createImage("/images/note_teach.png");
    	    // A single frame the size of the whole image.
    	    noteTeach = new Sprite(img, img.getWidth(), img.getHeight());
		} catch (IOException e) {}
		
    	// Starts fully off-screen on the left, already at its target row.
    	noteTeach.setPosition(baseX - noteTeach.getWidth(), noteTargetY);
    }
    
    private void loadNoteButtonSprite()
    {
        try
        {
            Image img = Image.createImage("/images/note_button.png");
            // note_button.png is a 2 by 2 grid, giving frames 0..3 in row order. The blink effects
            // alternate frames 1 and 3.
            noteButton = new Sprite(img, img.getWidth()/2, img.getHeight()/2);
        }catch(IOException ioe) { }
        noteButton.setPosition(baseX + 111, baseY + 206);
    }

    /**
     * Maps noteFrame 0..5 to frame 3 and 6..11 to frame 1. runLoop keeps noteFrame within 0..10.
     */
    private void updateNoteButtonFrame()
    {
        if(noteFrame >= 0 &&  noteFrame <= 5)
        {
            noteButton.setFrame(3);
            noteButton.setPosition(baseX + 111, baseY + 206);
        } else
        if(noteFrame >= 6 && noteFrame <= 11)
        {
            noteButton.setFrame(1);
            noteButton.setPosition(baseX + 111, baseY + 206);
        }
    }

    private void loadNoteUnder0Sprite()
    {
        try
        {
            Image img = Image.createImage("/images/note_under0.png");
            noteUnder0 = new Sprite(img,img.getWidth(),img.getHeight());
        }catch(IOException ioe) { }
		 
		 // Starts 240 px right of the origin, at the row it slides along.
		 noteUnder0.setPosition(baseX + 240 , noteY);
    }
    
    // Slides both notes toward their targets; true once both have arrived.
	private boolean slideNotes()
	{
		boolean flag = false;
		// noteUnder0 moves left 20 px per tick while more than 5 px away, then snaps into place.
		// From baseX + 240 to baseX + 37 that is 10 moves leaving 3 px, with the snap on the
		// eleventh tick.
		int i = noteUnder0.getX() - noteX;
		if(i > 5) 
		{
		    noteUnder0.move(-20, 0);
		} 
		else 
		{
		    // i and j are set to the target values only on snapping, so the final test passes only
		    // on a tick where both notes snapped.
		    i = noteX;
		    noteUnder0.setPosition(noteX, noteY);
		}
		// noteTeach mirrors the same rule, moving right 20 px per tick from its off-screen start.
		int j = noteTargetX - noteTeach.getX();
		if(j > 5) 
		{
		    noteTeach.move(20, 0);
		} 
		else 
		{
		    j = noteTargetX;
		    noteTeach.setPosition(noteTargetX, noteTargetY);
		}
		if(i == noteX && j == noteTargetX)
		    flag = true;
		
		return flag;
    }
    
    private void loadNoteUnder1Sprite()
    {
    	try 
		{
    	    Image img = Image.createImage("/images/note_under1.png");
    	    exitNote0 = new Sprite(img, img.getWidth(), img.getHeight());
		} catch (IOException e) {}
		
    	exitNote0.setPosition(exitX, exitY);
    }

    /**
     * Uses the same 2 by 2 button grid; the frame and position are set at each paint of the leave
     * prompt.
     */
    private void loadOptionButtonsSprite()
    {
        try
        {
            Image img = Image.createImage("/images/note_button.png");
            optionButtons = new Sprite(img, img.getWidth()/2, img.getHeight()/2);
        }catch(IOException ioe) { }
    }

    private void loadNoteExitSprite()
    {
    	try 
		{
    	    Image img = Image.createImage("/images/note_exit.png");
    	    exitNote = new Sprite(img, img.getWidth(), img.getHeight());
		} catch (IOException e) {}
		
    	exitNote.setPosition(exitX2, exitY2); 
    }
    private void loadFailSprite()
    {
    	try
    	{
            Image img = Image.createImage("/images/sys_note_fail.png");
            failSprite = new Sprite(img, img.getWidth(), img.getHeight());
        }
    	catch(IOException ioe){ }
        
    	failSprite.setPosition(failX, failY);
    }

    private void loadStageNoteBgSprite()
    {
    	try 
		{
    	    Image img = Image.createImage("/images/note_start_bg2.png");
    	    stageNoteBg = new Sprite(img);
		} catch (IOException e) {}
		
    	stageNoteBg.setPosition(baseX + 63, baseY + 126);		
    }
    /**
     * Loads the extra hint image only for stages 4, 7, 9, 13, 15, 18, 23 and 25, the same list
     * paintScene checks before drawing it. For any other stage, stageNote keeps its previous
     * sprite.
     */
    private void loadStageNoteSprite()
    {
    	if(stageIdx == 4)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note1.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}
		else if(stageIdx == 7)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note2.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}
		else if(stageIdx == 9)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note3.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}
		else if(stageIdx == 13)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note4.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}
		else if(stageIdx == 15)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note5.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}

		else if(stageIdx == 18)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note6.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}
		else if(stageIdx == 23)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note8.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}
		else if(stageIdx == 25)
		{
			try 
			{
		    	Image img = Image.createImage("/images/new/note7.png");
		    	stageNote = new Sprite(img, img.getWidth(), img.getHeight());
		    	stageNote.setPosition(baseX + 112, baseY + 129);
			} catch (IOException e) {}
		}		
	}
	/**
	 * Creates three independent light animations from the effect_light sprite set, each on action
	 * 0. State 9 re-places an effect whenever it reaches its last frame.
	 */
	private void loadEffectSprites()
	{
        effects = new Sprite2[3];
        for(int i = 0; i < effects.length; i++)
        {
            effects[i] = Sprite2.loadSprite("effect_light", "/newsprite/");
            effects[i].setAction(0);
        }
    }

	private void loadNoteButton3Sprite()
	{
		try 
		{
	   	    Image img = Image.createImage("/images/note_button.png");
	   	    noteButton3 = new Sprite(img, img.getWidth()/2, img.getHeight()/2);
		} catch (IOException e) {}
			
		noteButton3.setPosition(noteBtnX, noteBtnY);   
   }

	private void loadMenuChooseSprite()
	{
    	try 
		{
    	    Image img = Image.createImage("/images/menu_choose.png");
    	    menuChoose = new Sprite(img);
		} catch (IOException e) {}
    }
    
    /**
     * Moves the state 10 highlight to the row of menuIndex. A value outside 0..2 leaves the
     * highlight where it was.
     */
    private void positionMenuChoose()
    {
        if(menuIndex == 0)
            menuChoose.setPosition(baseX + 51, baseY + 125);
        else
        if(menuIndex == 1)
            menuChoose.setPosition(baseX + 68, baseY + 164);
        else
        if(menuIndex == 2)
            menuChoose.setPosition(baseX + 51, baseY + 204);
    }

    private void loadMenuUnderSprite()
    {
    	try 
		{
    	    Image img = Image.createImage("/images/note_under0.png");
    	    menuUnder = new Sprite(img);
		} catch (IOException e) {}
		
		menuUnder.setPosition(baseX + 34, baseY + 46);   
    }
    
    private void loadMenuGirlSprite()
    {
    	try 
		{
    	    Image img = Image.createImage("/images/menu_girl.png");
    	    menuGirl = new Sprite(img);
		} catch (IOException e) {}
		
		menuGirl.setPosition(baseX + 46, baseY + 46);    	
    }
    
    private void loadMenuNextSprites()
    {
    	menuNext = new Sprite[3];
    	try 
		{
    		Image img = Image.createImage("/images/menu_next.png");
            menuNext[0] = new Sprite(img, img.getWidth(), img.getHeight() / 3);
            menuNext[1] = new Sprite(img, img.getWidth(), img.getHeight() / 3);
            menuNext[2] = new Sprite(img, img.getWidth(), img.getHeight() / 3);
    	} catch(IOException ioe) { }
    	
    	menuNext[0].setFrame(0);		
    	menuNext[0].setPosition(menuNextX, menuNextY);
    	menuNext[1].setFrame(1);
    	menuNext[1].setPosition(baseX + 70, baseY + 155);
    	menuNext[2].setFrame(2);
    	menuNext[2].setPosition(baseX + 70, baseY + 193);  
    	
    }
    
    /**
     * Drifts the selected row 1 px right per tick and snaps it back after 10 px, giving a 10-tick
     * loop. Rows no longer selected stay where they last stopped.
     */
    private void animateMenuNext()
    {
        if(menuIndex == 0)
        {
            menuNext[0].move(1, 0);
            if(menuNext[0].getX() >= menuNextX + 10)
                menuNext[0].setPosition(menuNextX, menuNextY);
        } else
        if(menuIndex == 1)
        {
            menuNext[1].move(1, 0);
            if(menuNext[1].getX() >= baseX + 70 + 10)
                menuNext[1].setPosition(baseX + 70, baseY + 155);
        } else
        if(menuIndex == 2)
        {
            menuNext[2].move(1, 0);
            if(menuNext[2].getX() >= baseX + 70 + 10)
                menuNext[2].setPosition(baseX + 70, baseY + 193);
        }
    }
    
  
    /**
     * Each of the 8 slots gets its own Sprite cut into 13 frames across sys04.png. Slots stay
     * hidden until spawnToken shows one.
     */
    private void loadSlotSprites()
    {
        for(int i = 0; i < slots.length; i++)
        {
            try
            {
                Image img = Image.createImage("/images/sys04.png");
                slots[i] = new Sprite(img, img.getWidth() / 13, img.getHeight());
            }catch(IOException ioe) { }
            slots[i].setVisible(false);
        }
    }

    private void loadRetryButtonSprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/note_button.png");
    		retryButton = new Sprite(img, img.getWidth()/2, img.getHeight()/2);
        } catch(IOException ioe) { }
    }
   
    private void loadShownStageSprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/sys_end_number01.png");
    		shownStageSprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
    	} catch(IOException ioe) { }		
    }
    
    private void loadSys04Sprite()
    {
        try
        {
            Image slotImg = Image.createImage("/images/sys04.png");
            // slotCard uses the same 13-frame strip as the slots, so a card's type and a token's
            // type share frame numbers.
            slotCard = new Sprite(slotImg, slotImg.getWidth() / 13, slotImg.getHeight());
        }catch(IOException ioe) { }
    }

    private void loadSys03Sprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/sys03.png");
    		// A 14-frame strip; frame 13 is drawn for disabled palette cells.
    		sys03Sprite = new Sprite(img, img.getWidth() / 14, img.getHeight());
    	} catch(IOException ioe) { }	
    }
    
    private void loadSys03Frames()
    {
        try
        {
            Image img = Image.createImage("/images/sys03.png");
            // Frame i is cut from x = 62 * i, so the 14 frames span 868 px of the strip.
            for(int i = 0; i < sys03Frames.length; i++)
                sys03Frames[i] = Image.createImage(img, i * 62, 0, 62, 41, 0);

        }catch(IOException ioe) { }
    }

    private void loadComboSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/combo.png");
    		 comboSprite = new Sprite(img, img.getWidth(), img.getHeight());
     	} catch(IOException ioe) { }		
    	comboSprite.setPosition(comboX, comboY);		
    }
    
    private void paintComboSprite()
    {
    	comboSprite.paint(graphics);
    }

    private void loadMoneyBarImages()
    {
        try
        {
            moneyBarImg = Image.createImage("/images/moneybar02.png");
            moneyBarImgFull = Image.createImage("/images/moneybar03.png");
        }catch(IOException ioe) { }
    }
    
    private void loadMoneyNumberImages()
    {
    	try
        {
            moneyNumImgFull = Image.createImage("/images/money_number02.png");
            moneyNumImg = Image.createImage("/images/money_number01.png");
        }catch(IOException ioe) { }    	
    }

    private void loadMoneyBarSprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/moneybar01.png");
    		moneyBar = new Sprite(img);
    	} catch(IOException ioe) { }		
    	moneyBar.setPosition(baseX - 6, baseY + 1);		
    }
    private void loadGreenTimeSprite()
    {
    	try
        {
            Image img = Image.createImage("/images/green_time.png");
            greenTime = new Sprite(img);
      } catch(IOException ioe) { }     	
    	greenTime.setPosition(baseX + 89, baseY + 3);
    }
    private void loadMoneyBarFillSprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/moneybar01.png");
    		moneyBarFill = new Sprite(img, img.getWidth() / 91, img.getHeight());
    	} catch(IOException ioe) { }		
    }
    
    /**
     * Below the target, the bar is drawn one column at a time: moneyBarImg is cut into 91 frames,
     * and frame i is placed at baseX - 5 + i for i = 0..moneyFill, so moneyFill 45 paints 46
     * columns. At or above the target, the full image is drawn once as a single frame.
     */
    private void paintMoneyBar()
    {
        if(score < targetScore)
        {
            moneyBarFill.setImage(moneyBarImg, moneyBarImg.getWidth() / 91, moneyBarImg.getHeight());
            // Keeps the frame index within the 91 frames, 0..90.
            if(moneyFill >= 91)
                moneyFill = 90;
            for(int i = 0; i <= moneyFill; i++)
            {
                moneyBarFill.setFrame(i);
                moneyBarFill.setPosition(baseX - 5 + i, baseY + 1);
                moneyBarFill.paint(graphics);
            }

        } else
        {
            moneyBarFill.setImage(moneyBarImgFull, moneyBarImgFull.getWidth(), moneyBarImgFull.getHeight());
            moneyBarFill.setPosition(baseX - 5, baseY + 1);
            moneyBarFill.paint(graphics);
        }
    }

    private void loadMoneyIconSprite()
    {
    	try 
		{
    		  Image img = Image.createImage("/images/moneyicon.png");
    		  moneyIcon = new Sprite(img, img.getWidth() , img.getHeight());
     	} catch(IOException ioe) { }				 
    	moneyIcon.setPosition(moneyIconX, moneyIconY);	    	
    }
    
    private void loadTalkFrameSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/talkframe.png");
    		 talkFrame = new Sprite(img, img.getWidth(), img.getHeight());
    	} catch(IOException ioe) { }		
    	talkFrame.setVisible(false);
    	talkFrame.setPosition(talkX, talkY);
    	
    }
    
    private void loadBigDigitSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/sys_end_number03.png");
    		 bigDigitSprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
    	} catch(IOException ioe) { }		
    	
    }
    
    private void loadLevelDigitSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/sys_end_number01.png");
    		 levelDigitSprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
    	} catch(IOException ioe) { }		    	
    }
    
    private void loadTargetDigitsSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/money_number01.png");
    		 targetDigitsSprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
    	} catch(IOException ioe) { }		    	
    }
    
    /**
     * Draws targetScore right-aligned, from its ones digit leftward in 6 px steps, switching to
     * the full digit image once score reaches it. The ones digit sits at baseX + 65, or at baseX +
     * 75 for 4- and 5-digit values; for 1500 the digits 0, 0, 5, 1 land at +75, +69, +63 and +57.
     */
    private void paintMoneyScore()
    {
    	// Splits the value into 8 decimal digits, most significant first.
    	scoreDigitsA[0] = targetScore / 10000000;
    	scoreDigitsA[1] = targetScore % 10000000 / 1000000;
    	scoreDigitsA[2] = targetScore % 10000000 % 1000000 / 100000;
    	scoreDigitsA[3] = targetScore % 10000000 % 1000000 % 100000 / 10000;
    	scoreDigitsA[4] = targetScore % 10000000 % 1000000 % 100000 % 10000 / 1000;
    	scoreDigitsA[5] = targetScore % 10000000 % 1000000 % 100000 % 10000 % 1000 / 100;
    	scoreDigitsA[6] = targetScore % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
    	scoreDigitsA[7] = targetScore % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
    	if(score < targetScore)
    	{
    		targetDigitsSprite.setImage(moneyNumImg, moneyNumImg.getWidth() / 10, moneyNumImg.getHeight());
    	}else
    	targetDigitsSprite.setImage(moneyNumImgFull, moneyNumImgFull.getWidth() / 10, moneyNumImgFull.getHeight());
    	// Each branch draws only as many low digits as the value has, so no leading zeros appear.
    	if(targetScore < 10)
    	{
    		targetDigitsSprite.setFrame(scoreDigitsA[7]);
    		targetDigitsSprite.setPosition(baseX + 65, baseY + 13);
    		targetDigitsSprite.paint(graphics);
    	}else
    	if(targetScore < 100)
    	{
    		int j = 0;
    		for(int i = 7; i > 5; i--)
    		{
    			targetDigitsSprite.setFrame(scoreDigitsA[i]);
    			targetDigitsSprite.setPosition(baseX + 65 - j * 6, baseY + 13);
    			targetDigitsSprite.paint(graphics);
    			j++;
    		}

    	}else
    	if(targetScore < 1000)
    	{
    		int j = 0;
    		for(int i = 7; i > 4; i--)
    		{
    			targetDigitsSprite.setFrame(scoreDigitsA[i]);
    			targetDigitsSprite.setPosition(baseX + 65 - j * 6, baseY + 13);
    			targetDigitsSprite.paint(graphics);
    			j++;
    		}

    	}else
    	if(targetScore < 10000)
    	{
    		int j = 0;
    		for(int i = 7; i > 3; i--)
    		{
    			targetDigitsSprite.setFrame(scoreDigitsA[i]);
    			targetDigitsSprite.setPosition(baseX + 75 - j * 6, baseY + 13);
    			targetDigitsSprite.paint(graphics);
    			j++;
    		}

    	}else
    	if(targetScore < 100000)
    	{
    		int j = 0;
    		for(int i = 7; i > 2; i--)
    		{
    			targetDigitsSprite.setFrame(scoreDigitsA[i]);
    			targetDigitsSprite.setPosition(baseX + 75 - j * 6, baseY + 13);
    			targetDigitsSprite.paint(graphics);
    			j++;
    		}

    	}else
    	if(targetScore < 1000000)
    	{
    		int j = 0;
    		for(int i = 7; i > 1; i--)
    		{
    			targetDigitsSprite.setFrame(scoreDigitsA[i]);
    			targetDigitsSprite.setPosition(baseX + 65 - j * 6, baseY + 13);
    			targetDigitsSprite.paint(graphics);
    			j++;
    		}

    	}else
    	if(targetScore < 10000000)
    	{
    		int j = 0;
    		for(int i = 7; i > 0; i--)
    		{
    			targetDigitsSprite.setFrame(scoreDigitsA[i]);
    			targetDigitsSprite.setPosition(baseX + 65 - j * 6, baseY + 13);
    			targetDigitsSprite.paint(graphics);
    			j++;
    		}

    	}else
    	{
    		int j = 0;
    		for(int i = 7; i >= 0; i--)
    		{
    			targetDigitsSprite.setFrame(scoreDigitsA[i]);
    			targetDigitsSprite.setPosition(baseX + 65 - j * 6, baseY + 13);
    			targetDigitsSprite.paint(graphics);
    			j++;
    		}

    	}
    }
    
    private void loadShownMoneySprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/sys_end_number03.png");
    		 shownMoneySprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
    	} catch(IOException ioe) { }				
    }
    
    private void loadShownScoreSprite()
    {
    	try 
		{
   		 Image img = Image.createImage("/images/sys_end_number03.png");
   		 shownScoreSprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
    	} catch(IOException ioe) { }				    	
    }
    
    private void loadMapLvSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/map_lv.png");
    		 rankSprite = new Sprite(img, img.getWidth()  / 5, img.getHeight());
    	} catch(IOException ioe) { }		
    	rankSprite.setPosition(baseX + 153, baseY + 114);		
    }
    
    private void loadEndBgSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/note_end_bg.png");
    		 endBg = new Sprite(img);
    	} catch(IOException ioe) { }		
    	endBg.setPosition(endBgX, endBgY); 
    }
    
    private void loadNoteLogoSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/note_logo.png");
    		 logo = new Sprite(img);
    	} catch(IOException ioe) { }		
    	logo.setPosition(baseX + 52, baseY + 50);
    }
    
    private void loadEndUnderSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/note_under0.png");
    		 endUnder = new Sprite(img);
    	} catch(IOException ioe) { }		
    	 endUnder.setPosition(baseX + 34, baseY + 47);
    }
    
    private void loadFailUnderSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/note_under1.png");
    		 failUnder = new Sprite(img, img.getWidth(), img.getHeight());
    	} catch(IOException ioe) { }		
    	 failUnder.setPosition(baseX + 33, baseY + 48);
    }
    
    private void loadNoteFailBgSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/note_fail_bg.png");
    		 failBg = new Sprite(img, img.getWidth(), img.getHeight());
    	} catch(IOException ioe) { }		
    	 failBg.setPosition(failBgX, failBgY);
    }
  
    private void loadScoreDigitsSprite()
    {
        try
        {
            Image img = Image.createImage("/images/money_number01.png");
            scoreDigitsSprite = new Sprite(img, img.getWidth() / 10,img.getHeight());
        }catch(IOException ioe)
        {
            System.err.println("Failed loading images moneySprLoad()!");
        }
    }

    /**
     * Same right-aligned layout for score, with the ones digit at baseX + 37 (baseX + 40 for
     * 5-digit scores). For 250 it draws 0 at +37, 5 at +31 and 2 at +25.
     */
    private void paintScore()
    {
    	scoreDigitsB[0] = score / 10000000;
    	scoreDigitsB[1] = score % 10000000 / 1000000;
    	scoreDigitsB[2] = score % 10000000 % 1000000 / 100000;
    	scoreDigitsB[3] = score % 10000000 % 1000000 % 100000 / 10000;
    	scoreDigitsB[4] = score % 10000000 % 1000000 % 100000 % 10000 / 1000;
    	scoreDigitsB[5] = score % 10000000 % 1000000 % 100000 % 10000 % 1000 / 100;
    	scoreDigitsB[6] = score % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
    	scoreDigitsB[7] = score % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
    	if(score < targetScore){
    		scoreDigitsSprite.setImage(moneyNumImg, moneyNumImg.getWidth() / 10, moneyNumImg.getHeight());
    	}
    	else{
    		scoreDigitsSprite.setImage(moneyNumImgFull, moneyNumImgFull.getWidth() / 10, moneyNumImgFull.getHeight());
    	}
    	if(score < 10){
    		scoreDigitsSprite.setFrame(scoreDigitsB[7]);
    		scoreDigitsSprite.setPosition(baseX + 37, baseY + 7);
    		scoreDigitsSprite.paint(graphics);
    	}
    	else if(score < 100){
    		int j = 0;
    		for(int i = 7; i > 5; i--)
    		{
    			scoreDigitsSprite.setFrame(scoreDigitsB[i]);
    			scoreDigitsSprite.setPosition(baseX + 37 - j * 6, baseY + 7);
    			scoreDigitsSprite.paint(graphics);
    			j++;
    		}
    	}
    	else if(score < 1000){
    		int j = 0;
    		for(int i = 7; i > 4; i--)
    		{
    			scoreDigitsSprite.setFrame(scoreDigitsB[i]);
    			scoreDigitsSprite.setPosition(baseX + 37 - j * 6, baseY + 7);
    			scoreDigitsSprite.paint(graphics);
    			j++;
    		}
    	}
    	else if(score < 10000){
    		int j = 0;
    		for(int i = 7; i > 3; i--)
    		{
    			scoreDigitsSprite.setFrame(scoreDigitsB[i]);
    			scoreDigitsSprite.setPosition(baseX + 37 - j * 6, baseY + 7);
    			scoreDigitsSprite.paint(graphics);
    			j++;
    		}
    	}
    	else if(score < 100000){
    		int j = 0;
    		for(int i = 7; i > 2; i--)
    		{
    			scoreDigitsSprite.setFrame(scoreDigitsB[i]);
    			scoreDigitsSprite.setPosition(baseX + 40 - j * 6, baseY + 7);
    			scoreDigitsSprite.paint(graphics);
    			j++;
    		}
    	}
    	else if(score < 1000000){
    		int j = 0;
    		for(int i = 7; i > 1; i--)
    		{
    			scoreDigitsSprite.setFrame(scoreDigitsB[i]);
    			scoreDigitsSprite.setPosition(baseX + 37 - j * 6, baseY + 7);
    			scoreDigitsSprite.paint(graphics);
    			j++;
    		}
    	}
    	else if(score < 10000000){
    		int j = 0;
    		for(int i = 7; i > 0; i--)
    		{
    			scoreDigitsSprite.setFrame(scoreDigitsB[i]);
    			scoreDigitsSprite.setPosition(baseX + 37 - j * 6, baseY + 7);
    			scoreDigitsSprite.paint(graphics);
    			j++;
    		}
    	}
    	else{
    		int j = 0;
    		for(int i = 7; i >= 0; i--)
    		{
    			scoreDigitsSprite.setFrame(scoreDigitsB[i]);
    			scoreDigitsSprite.setPosition(baseX + 37 - j * 6, baseY + 7);
    			scoreDigitsSprite.paint(graphics);
    			j++;
    		}
    	}  	
    }    
    
    private void loadComboNumberSprite()
    {
        try
        {
            Image img = Image.createImage("/images/combo_number.png");
            comboNumber = new Sprite(img, img.getWidth() / 10, img.getHeight());
        }catch(IOException ioe)
        {
            System.err.println("Failed loading images comboSprLoad()!");
        }
    }

    /**
     * Below 10, one digit is drawn at baseX + 138; otherwise the tens go there and the ones at
     * baseX + 165. A count reaching 30 is reset to 1 in the same tick, so two digits always
     * suffice.
     */
    private void paintComboNumber()
    {
        comboDigits[0] = comboCount / 10;
        comboDigits[1] = comboCount % 10;
        if(comboCount < 10)
        {
            comboNumber.setFrame(comboDigits[1]);
            comboNumber.setPosition(baseX + 138, baseY + 108);
            comboNumber.paint(graphics);
        } else
        {
            comboNumber.setFrame(comboDigits[0]);
            comboNumber.setPosition(baseX + 138, baseY + 108);
            comboNumber.paint(graphics);
            comboNumber.setFrame(comboDigits[1]);
            comboNumber.setPosition(baseX + 165, baseY + 108);
            comboNumber.paint(graphics);
        }
    }
    
    private void loadStageBackground()
    {
        try
        {
        	// The path is built from the stage's backgroundImage. This method runs again whenever
        	// another stage loads.
        	Image img = Image.createImage("/images/" + stageBg);
            stageBgSprite = new Sprite(img);
        }catch(IOException ioe)
        {
            System.err.println("Failed loading images stageBackSprLoad()!");
        }
		stageBgSprite.setPosition(baseX, baseY);

    }
    
    private void loadMenuChoose2Sprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/menu_choose.png");
    		 menuChoose2 = new Sprite(img);
    	} catch(IOException ioe) { }		
    	menuChoose2.setPosition(baseX + 81, baseY + 120);
    	
    }
    
    private void loadMapMenu0Sprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/map_menu0.png");
    		mapMenu0 = new Sprite(img);
    	} catch(IOException ioe) { }		
    	mapMenu0.setPosition(baseX + 59, baseY + 95);
    }
    
    private void loadMenu0Sprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/menu0.png");
    		menu0 = new Sprite(img);
    	} catch(IOException ioe) { }		
    	menu0.setPosition(baseX,baseY +257 );
    }
     
    
    private void loadMapMenu1Sprite()
    {
    	try 
		{
    		Image img = Image.createImage("/images/map_menu1.png");
    		mapMenu1 = new Sprite(img);
    	} catch(IOException ioe) { }		
    	mapMenu1.setPosition(baseX + 97, baseY + 111);
    }

	private void loadSuccessSprite()
    {
    	try
        {
            Image img = Image.createImage("/images/sys_note_success.png");
            successSprite = new Sprite(img, img.getWidth(), img.getHeight());
            successSprite.setPosition(successX, successY);
        }catch(IOException ioe)
        {
            System.err.println("Failed loading images passSprLoad()!");
        }
    }
    
    private void loadNoteUnder0bSprite()
    {
    	try 
		{
    		 Image img = Image.createImage("/images/note_under0.png");
    		 noteUnder0b = new Sprite(img);
    	} catch(IOException ioe) { }		
    	 noteUnder0b.setPosition(baseX + 37, baseY + 47);
    }
    
    
    private void loadStartSprite()
    {
    	try
        {
            Image img = Image.createImage("/images/sys_note_start.png");
            startSprite = new Sprite(img);
            startSprite.setPosition(startX, startY);
        }catch(IOException ioe)
        {
            System.err.println("Failed loading images gameStartSprLoad()!");
        }
        startSprite.setVisible(false);
    }

    private void loadStartBgSprite()
    {
        try
        {
            Image img = Image.createImage("/images/note_start_bg.png");
            startBg = new Sprite(img);
            startBg.setPosition(hintX, hintY);

        }catch(IOException ioe)
        {
            System.err.println("Failed loading images gameHintSprLoad()!");
        }
    }
    
    /**
     * Appends one palette entry per stageCfg index. Callers clear comboTokens first when reloading
     * a stage; otherwise the entries would pile up.
     */
    private void addComboTokens()
    {
        for(int i = 0; i < stageCfg.length; i++)
            comboTokens.addElement(new StatusIcon(100 + i, (byte)0));

    }

    /**
     * Three sprites share the 0..9 digits of timenumber.png and show the hundreds, tens and ones
     * of timeLeft. For example, 125 shows 1, 2 and 5 at x +105, +125 and +145.
     */
    private void loadTimeSprites()
    {
        timeSprites = new Sprite[3];
        try
        {
            Image img = Image.createImage("/images/timenumber.png");
            timeSprites[0] = new Sprite(img, img.getWidth() / 10, img.getHeight());
            timeSprites[1] = new Sprite(img, img.getWidth() / 10, img.getHeight());
            timeSprites[2] = new Sprite(img, img.getWidth() / 10, img.getHeight());
            // Requests a collection after the image is decoded.
            System.gc();
        }catch(IOException ioe)
        {
            System.err.println("Failed loading images timeSprLoad()!");
        }
        timeSprites[0].setFrame(timeLeft / 100);
        timeSprites[1].setFrame(timeLeft % 100 / 10);
        timeSprites[2].setFrame(timeLeft % 100 % 10);
        timeSprites[0].setPosition(baseX + 105, baseY);
        timeSprites[1].setPosition(baseX + 125, baseY);
        timeSprites[2].setPosition(baseX + 145, baseY);
    }

    /**
     * Blocks until exitRequested is set. Each pass handles one key value, runs the current state's
     * logic if more than 60 ms have passed since the last logic tick, paints, and sleeps to fill
     * out 30 ms.
     */
    public final void runLoop()
    {
    	while(!exitRequested)
    	{
    		frameStart = System.currentTimeMillis();
    		// The value is matched against exact codes: the negative codes and the Canvas KEY_
    		// constants. Any other value, including 0, reaches default and does nothing. Every
    		// matched case ends with confirmAction.
    		int keyStates = canvas.getKeyStates();
			switch(keyStates) {
				case -7:
					confirmAction();
					break;
				// From play, this opens the in-play menu (state 5). confirmAction has no branch
				// for state 5.
				case -6:
					if(state == 2)
						state = 5;
					confirmAction();
					break;
				// Select key, ignored in state 8. In state 3 it dismisses the panel after 20
				// ticks; in state 5 it acts on noteIdx or on the prompt; in states 6 and 10 it
				// raises the flag that starts the fade.
				case -5:
					if(state != 8)
					{
						if(state == 3)
						{
							if(!hintDismissed && blinkCount > 20)
							{
								hintDismissed = true;
								bubbles.removeAllElements();
							}
						}else
						if(state == 5)
						{
							if(!menuHidden){
								if(noteIdx == 2){
									state = 2;
								}
								else if(noteIdx == 0){
									// Toggles the volume between 0 and 100 on MainCanvas, bgm and
									// sfx when present. The same action on KEY_NUM5 restores 70
									// instead.
									if(MainCanvas.getVolume() != 0)
									{
										MainCanvas.setVolume(0);
										bgm.setVolume(0);
										if(sfx != null)
											sfx.setVolume(0);
									}
									else{
										if(MainCanvas.getVolume() == 0)
										{
											MainCanvas.setVolume(100);
											bgm.setVolume(100);
											if(sfx != null)
												sfx.setVolume(100);
										}
									}									
								}
								else if(noteIdx == 1)
									menuHidden = true;								
							}else{
								if(optionFlag){
									menuActive = true;
								}
								else{
									menuHidden = false;	
								}
							}
						}else
						if(state == 6){
							stageFailed = true;
						}else
						if(state == 10){
							stageEnd = true;
						}						
					}
					confirmAction();
					break;
				// -4 and -3 flip the two-button choice of states 5 and 6 through pressKey and
				// releaseKey.
				case -4:
					pressKey();
					confirmAction();
					break;
				case -3:
					releaseKey();
					confirmAction();
					break;
				// -2 and -1 step the menu cursor forward and back in states 5 and 10, wrapping
				// over 0..2. noteIdx does not move while the leave prompt shows.
				case -2:
					if(state == 5){
						if(!menuHidden){
							noteIdx++;
							if(noteIdx > 2)
								noteIdx = 0;
						}
					}
					else if(state == 10){
						menuIndex++;
						if(menuIndex > 2)
							menuIndex = 0;
					}
					confirmAction();
					break;
				case -1:
					if(state == 5){
						if(!menuHidden){
							noteIdx--;
							if(noteIdx < 0)
								noteIdx = 2;
						}
					}
					else if(state == 10){
						menuIndex--;
						if(menuIndex < 0)
							menuIndex = 2;
					}
					confirmAction();
					break;
				// Keypad entry. Each key maps to the palette cell in the same place as on a phone
				// pad: # to 3, * to 1, 0 to 2, 1..3 to 10..12, 4..6 to 7..9, 7..9 to 4..6. An
				// entry needs state 2, a live round, and that cell enabled in stageCfg.
				case Canvas.KEY_POUND:
					if(state == 2 && tokenRound && stageCfg[3] == 1)
					{
						selectedIdx = 3;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					confirmAction();
					break;
				case Canvas.KEY_STAR:
					if(state == 2 && tokenRound && stageCfg[1] == 1)
					{
						selectedIdx = 1;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					confirmAction();
					break;
				case Canvas.KEY_NUM0:
					if(state == 2 && tokenRound && stageCfg[2] == 1)
					{
						selectedIdx = 2;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					confirmAction();
					break;
				case Canvas.KEY_NUM1:
					if(state == 2 && tokenRound && stageCfg[10] == 1)
					{
						selectedIdx = 10;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					confirmAction();
					break;
				// KEY_NUM2 and KEY_NUM8 also move the state 5 and state 10 cursors, like -1 and
				// -2.
				case Canvas.KEY_NUM2:
					if(state == 2)
					{
						if(tokenRound && stageCfg[11] == 1)
						{
							selectedIdx = 11;
							spawnToken(selectedIdx);
							answerPending = true;
						}
					}
					else if(state == 5){
						if(!menuHidden){
							noteIdx--;
							if(noteIdx < 0)
								noteIdx = 2;
						}
					}
					else if(state == 10){
						menuIndex--;
						if(menuIndex < 0)
							menuIndex = 2;
					}
					confirmAction();
					break;
				case Canvas.KEY_NUM3:
					if(state == 2 && tokenRound && stageCfg[12] == 1)
					{
						selectedIdx = 12;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					confirmAction();
					break;
				// KEY_NUM4 and KEY_NUM6 also call releaseKey and pressKey, doubling as the choice
				// keys of states 5 and 6.
				case Canvas.KEY_NUM4:
					if(state == 2 && tokenRound && stageCfg[7] == 1)
					{
						selectedIdx = 7;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					releaseKey();
					confirmAction();
					break;
				// KEY_NUM5 doubles as the select key for states 3, 5, 6 and 10.
				case Canvas.KEY_NUM5:
					if(state == 2)
					{
						if(tokenRound && stageCfg[8] == 1)
						{
							selectedIdx = 8;
							spawnToken(selectedIdx);
							answerPending = true;
						}
					}else
					if(state == 3)
					{
						if(!hintDismissed && blinkCount > 20)
						{
							hintDismissed = true;
							bubbles.removeAllElements();
						}
					}else
					if(state == 6){
						stageFailed = true;
					}else
					if(state == 10){
						stageEnd = true;
					}else
					if(state == 5)
					{
						if(!menuHidden){
							if(noteIdx == 2){
								state = 2;
							}
							else if(noteIdx == 0){
								if(MainCanvas.getVolume() != 0)
								{
									MainCanvas.setVolume(0);
									bgm.setVolume(0);
									if(sfx != null)
										sfx.setVolume(0);
								}
								else{
									if(MainCanvas.getVolume() == 0)
									{
										MainCanvas.setVolume(70);
										bgm.setVolume(70);
										if(sfx != null)
											sfx.setVolume(70);
									}
								}									
							}
							else if(noteIdx == 1)
								menuHidden = true;								
						}else{
							if(optionFlag){
								menuActive = true;
							}
							else{
								menuHidden = false;	
							}
						}
					}
					confirmAction();
					break;						
				case Canvas.KEY_NUM6:
					if(state == 2 && tokenRound && stageCfg[9] == 1)
					{
						selectedIdx = 9;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					pressKey();
					confirmAction();
					break;
				case Canvas.KEY_NUM7:
					if(state == 2 && tokenRound && stageCfg[4] == 1)
					{
						selectedIdx = 4;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					confirmAction();
					break;
				case Canvas.KEY_NUM8:
					if(state == 2)
					{
						if(tokenRound && stageCfg[5] == 1)
						{
							selectedIdx = 5;
							spawnToken(selectedIdx);
							answerPending = true;
						}
					}else if(state == 5){
						if(!menuHidden){
							noteIdx++;
							if(noteIdx > 2)
								noteIdx = 0;
						}
					}
					else if(state == 10){
						menuIndex++;
						if(menuIndex > 2)
							menuIndex = 0;
					}
					confirmAction();
					break;
				case Canvas.KEY_NUM9:
					if(state == 2 && tokenRound && stageCfg[6] == 1)
					{
						selectedIdx = 6;
						spawnToken(selectedIdx);
						answerPending = true;
					}
					confirmAction();
					break;	
				default:
					break;
			}
    		now = System.currentTimeMillis();
    		if(state == 1)
			{
    			if(now - lastFrameTick > 60L)
				{
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 2)
			{
				// timeTick advances on every loop pass, not only on logic ticks. timeLeft drops
				// whenever timeTick is a multiple of timeRate.
				timeTick++;
				if(timeTick % timeRate == 0)
					timeLeft--;
				// The time digits freeze once timeLeft goes negative.
				if(timeLeft >= 0)
				{
					timeSprites[0].setFrame(timeLeft / 100);
					timeSprites[1].setFrame(timeLeft % 100 / 10);
					timeSprites[2].setFrame(timeLeft % 100 % 10);
				}
				totalTicks++;
				if(totalTicks >= 1000)
					timeUp = true;
				if(now - lastFrameTick > 60L)
				{
					// Time out clears the round and moves to state 4 with the win track if the
					// target is met, otherwise to state 6 with the lose track. countdown is reset
					// and tokenRound cleared, so the between-round block that still runs in this
					// tick cannot deal a new round.
					if(timeLeft <= 0)
					{
						tokens.removeAllElements();
						for(int i = 0; i < slots.length; i++)
							slots[i].setVisible(false);

						cardsOut.removeAllElements();
						System.gc();
						if(score >= targetScore)
						{
							tokenRound = false;
							countdown = 0;
							tokenPhase = false;
							state = 4;
							stopMusic();
							playMusic(1);
						} else
						if(score < targetScore)
						{
							tokenRound = false;
							countdown = 0;
							tokenPhase = false;
							state = 6;
							stopMusic();
							playMusic(2);
						}
					}
					// Between rounds, the entry column is hidden and ticks are counted toward the
					// next deal.
					if(!tokenRound)
					{
						slotCard.setVisible(false);
						for(int i = 0; i < slots.length; i++)
							slots[i].setVisible(false);

						countdown++;
						// After a failed round, the bubble slides left 30 px per tick on action 1
						// while the hidden slots move right.
						if(tokenFailed && tokenPhase)
						{
							for(int i = 0; i < tokens.size(); i++)
							{
								StatusIcon v = (StatusIcon)tokens.elementAt(i);
								slots[i].setFrame(v.getType());
								slots[i].move(30, 0);
							}

							for(int i = 0; i < bubbles.size(); i++)
							{
								SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
								spriteanimation.moveBy(-30, 0);
								spriteanimation.advance(1, 100);
							}

						} else
						if(!tokenFailed && tokenPhase)
						{
							subTick++;
							if(subTick >= 5)
							{
								for(int i = 0; i < bubbles.size(); i++)
								{
									SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
									spriteanimation.moveBy(-30, 0);
									spriteanimation.advance(2, 100);
								}

							}
							for(int i = 0; i < itemsA.size(); i++)
							{
								SpriteAnimation spriteanimation = (SpriteAnimation)itemsA.elementAt(i);
								if(!spriteanimation.reachedEnd)
								{
									spriteanimation.runToEnd(false, 0, 100);
									spriteanimation.setVisible(true);
								}
							}

						}
						if(countdown >= 10)
						{
							// Deal on the tenth tick. It rewinds the one-shot animations and
							// landing flags, creates a fresh bubble with a random id 11..20,
							// clears the previous cards and tokens, and gives the round 200 ticks.
							subTick = 0;
							tokenPhase = true;
							for(int i = 0; i < itemsA.size(); i++)
							{
								SpriteAnimation spriteanimation = (SpriteAnimation)itemsA.elementAt(i);
								spriteanimation.reachedEnd = false;
							}

							for(int i = 0; i < tokenDone.length; i++)
								tokenDone[i] = false;

							bubbles.removeAllElements();
							bubbles.addElement(new SpriteAnimation(random.nextInt(10) + 11));
							for(int i = 0; i < bubbles.size(); i++)
							{
								SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
								spriteanimation.setOffset(baseX + 67, baseY - 10);
							}

							tokenFailed = false;
							cardsOut.removeAllElements();
							tokens.removeAllElements();
							countdown = 0;
							tokenRound = true;
							timeFrames = 200;
							// Two sequence shapes, each chosen half the time. Shape 0 fills
							// positions 0..k: position 0 from {1}, {1,2} or {1,2,3} by stage band,
							// the rest from 4 upward with more values on later stages, and zeros
							// after k. With stage 5 and k = 3 the result is 1, x, y, z, 0... with
							// x, y, z in 4..6.
							int i = random.nextInt(2);
							if(i == 0)
							{
								int k = 0;
								// Redraws from 0..maxIdx until k lies in 2..maxIdx. The start
								// value 0 fails the test, so at least one draw always happens.
								for(; k < 2 || k > maxIdx; k = random.nextInt(maxIdx + 1));
								answerIdx = k;
								for(int j = 0; j <= k; j++)
									if(j == 0)
									{
										if(stageIdx > 0 && stageIdx <= 6)
											answers[j] = 1;
										else if(stageIdx >= 7 && stageIdx <= 14)
										{
											int choices[] = {
												1, 2
											};
											answers[j] = choices[random.nextInt(choices.length)];
										}else if(stageIdx >= 15 && stageIdx <= 30)
										{
											int choices[] = {
												1, 2, 3
											};
											answers[j] = choices[random.nextInt(choices.length)];
										}
									} else
									if(stageIdx > 0 && stageIdx <= 3)
									{
										int choices[] = {
											4, 5
										};
										answers[j] = choices[random.nextInt(choices.length)];
									} else
									if(stageIdx >= 4 && stageIdx <= 12)
									{
										int choices[] = {
											4, 5, 6
										};
										answers[j] = choices[random.nextInt(choices.length)];
									} else
									if(stageIdx >= 13 && stageIdx <= 17)
									{
										int choices[] = {
											4, 5, 6, 7
										};
										answers[j] = choices[random.nextInt(choices.length)];
									} else
									if(stageIdx >= 18 && stageIdx <= 22)
									{
										int choices[] = {
											4, 5, 6, 7, 8
										};
										answers[j] = choices[random.nextInt(choices.length)];
									} else
									if(stageIdx >= 23 && stageIdx <= 30)
									{
										int choices[] = {
											4, 5, 6, 7, 8, 9
										};
										answers[j] = choices[random.nextInt(choices.length)];
									}

								for(int j = k + 1; j < answers.length; j++)
									answers[j] = 0;

							} else
							if(i == 1)
							{
								// Shape 1 fills positions 0..k-1 the same way, then places a value
								// from {10}, {10,11} or {10,11,12} by stage band at position k,
								// with zeros after. With stage 10 and k = 2 this gives 1 or 2,
								// then 4..6, then 10 or 11.
								int k = 0;
								for(; k < 2 || k > maxIdx; k = random.nextInt(maxIdx + 1));
								answerIdx = k;
								for(int j = 0; j < k; j++)
									if(j == 0)
									{
										if(stageIdx > 0 && stageIdx <= 6)
											answers[j] = 1;
										else if(stageIdx >= 7 && stageIdx <= 14)
										{
											int choices[] = {
												1, 2
											};
											answers[j] = choices[random.nextInt(choices.length)];
										}else if(stageIdx >= 15 && stageIdx <= 30)
										{
											int choices[] = {
												1, 2, 3
											};
											answers[j] = choices[random.nextInt(choices.length)];
										}
									} else
									if(j != 0)
									{
										if(stageIdx > 0 && stageIdx <= 3)
										{
											int choices[] = {
												4, 5
											};
											answers[j] = choices[random.nextInt(choices.length)];
										} else
										if(stageIdx >= 4 && stageIdx <= 12)
										{
											int choices[] = {
												4, 5, 6
											};
											answers[j] = choices[random.nextInt(choices.length)];
										} else
										if(stageIdx >= 13 && stageIdx <= 17)
										{
											int choices[] = {
												4, 5, 6, 7
											};
											answers[j] = choices[random.nextInt(choices.length)];
										} else
										if(stageIdx >= 18 && stageIdx <= 22)
										{
											int choices[] = {
												4, 5, 6, 7, 8
											};
											answers[j] = choices[random.nextInt(choices.length)];
										} else
										if(stageIdx >= 23 && stageIdx <= 30)
										{
											int choices[] = {
												4, 5, 6, 7, 8, 9
											};
											answers[j] = choices[random.nextInt(choices.length)];
										}
									}

								for(int j = k; j < answers.length; j++)
									if(j == k)
									{
										if(stageIdx > 0 && stageIdx <= 8)
											answers[j] = 10;
										else if(stageIdx >= 9 && stageIdx <= 24)
										{
											int choices[] = {
												10, 11
											};
											answers[j] = choices[random.nextInt(choices.length)];
										}else if(stageIdx >= 25 && stageIdx <= 30)
										{
											int choices[] = {
												10, 11, 12
											};
											answers[j] = choices[random.nextInt(choices.length)];
										}
									} else
									{
										answers[j] = 0;
									}

							}
							// One card per answers entry, zeros included, so the card column is as
							// long as the stage's speed.
							for(int j = 0; j < answers.length; j++)
								cardsOut.addElement(new StatusIcon(answers[j]));

						}
					} else
					if(tokenRound)
					{
						// itemsB plays once per entry. When no entry is pending, it is rewound to
						// action 1 and hidden.
						if(answerPending)
						{
							SpriteAnimation spriteanimation = (SpriteAnimation)itemsB.elementAt(0);
							if(!spriteanimation.reachedEnd)
							{
								spriteanimation.runToEnd(false, 1, 100);
								spriteanimation.setVisible(true);
							} else
							{
								answerPending = false;
							}
						} else
						{
							SpriteAnimation spriteanimation = (SpriteAnimation)itemsB.elementAt(0);
							spriteanimation.reachedEnd = false;
							spriteanimation.setAction(1);
							spriteanimation.setVisible(false);
						}
						slotCard.setVisible(true);
						// Drop each entered token toward its stack position.
						for(int i = 0; i < tokens.size(); i++)
						{
							// New tokens appear at baseY + 26 and fall 20 px per tick toward baseY
							// + 92 - 10 * i, snapping once less than 20 px remain. Token 0 has 66
							// px to go, so it moves three times to 86 and snaps on the fourth
							// tick.
							int y = slots[i].getY();
							int targetX = baseX + 166;
							int targetY = baseY + 92 - i * 10;
							boolean arrived = false;
							if(targetY - y >= 20)
								slots[i].move(0, 20);
							else
							{
								slots[i].setPosition(targetX, targetY);
								arrived = true;
							}
							// Overwritten for each token, so after the loop it reflects only the
							// last entered token.
							tokenArrived = arrived;
							tokenDone[i] = tokenArrived;
						}

						// Chooses the bubble reaction: action 0 while entries are incomplete with
						// time left and timeUp unset, 2 once a correct final token has landed, and
						// 1 for a landed wrong token or when the round time has run out.
						if(checkStageResult() == 0 && timeFrames > 0 && !timeUp)
						{
							for(int i = 0; i < bubbles.size(); i++)
							{
								SpriteAnimation bubble = (SpriteAnimation)bubbles.elementAt(i);
								bubble.setAction(0);
							}

						} else
						if(checkStageResult() == 1 && tokenArrived)
						{
							for(int i = 0; i < bubbles.size(); i++)
							{
								SpriteAnimation bubble = (SpriteAnimation)bubbles.elementAt(i);
								bubble.setAction(2);
							}

						} else
						if(checkStageResult() == 2 && tokenArrived || timeFrames <= 0)
						{
							for(int i = 0; i < bubbles.size(); i++)
							{
								SpriteAnimation bubble = (SpriteAnimation)bubbles.elementAt(i);
								bubble.setAction(1);
							}

						}
						// Resolution runs once the sequence is decided or the countdown falls
						// below 0. A decided sequence waits until its last token has landed.
						timeFrames--;
						if(checkStageResult() != 0 || timeFrames < 0)
						{
							// On a correct round, the combo bonus is paid only when the count
							// lands exactly on 3, 5, 8, 10, 15, 18 or 25 (50 up to 800), and
							// reaching 30 pays 1000 and restarts the count at 1. The length bonus
							// is 50 * answerIdx up to 5, then 350, 450 and 550 for 6, 7 and 8.
							// With answerIdx 3 on the fifth success in a row, the round earns 100
							// + 150 = 250.
							if(checkStageResult() == 1 && tokenArrived)
							{
								comboActive = true;
								comboCount++;
								if(comboCount == 3)
									score += 50;
								else
								if(comboCount == 5)
									score += 100;
								else
								if(comboCount == 8)
									score += 150;
								else
								if(comboCount == 10)
									score += 250;
								else
								if(comboCount == 15)
									score += 350;
								else
								if(comboCount == 18)
									score += 550;
								else
								if(comboCount == 25)
									score += 800;
								else
								if(comboCount >= 30)
								{
									score += 1000;
									comboCount = 1;
								}
								if(answerIdx == 6)
									score = (answerIdx + 1) * 50 + score;
								else
								if(answerIdx == 7)
									score = (answerIdx + 2) * 50 + score;
								else
								if(answerIdx == 8)
									score = (answerIdx + 3) * 50 + score;
								else
								if(answerIdx <= 5)
									score = answerIdx * 50 + score;
								tokenRound = false;
								for(int i = 0; i < playerAnswers.length; i++)
									playerAnswers[i] = 0;

								timeFrames = 0;
								tokenFailed = false;
								// The previous sound player is stopped and dropped before a new
								// one is created and played.
								if(sfx != null)
								{
									sfx.stop();
									sfx = null;
									System.gc();
								}
								sfx = new SoundPlayer("/sounds/new_money.mid", "audio/midi");
								sfx.setLooping(false);
								sfx.setVolume(MainCanvas.getVolume());
								sfx.play(1);
							} else
							if(checkStageResult() == 2 && tokenArrived)
							{
								// A landed wrong token breaks the combo, costs 90 points floored
								// at 0, and marks the round failed.
								comboActive = false;
								score -= 90;
								if(score < 0)
									score = 0;
								tokenRound = false;
								for(int i = 0; i < playerAnswers.length; i++)
									playerAnswers[i] = 0;

								timeFrames = 0;
								tokenFailed = true;
							} else
							if(checkStageResult() == 0 && timeFrames <= 0)
							{
								// A time out with entries still incomplete gets the same penalty
								// as a wrong answer.
								comboActive = false;
								score -= 90;
								if(score < 0)
									score = 0;
								tokenRound = false;
								for(int i = 0; i < playerAnswers.length; i++)
									playerAnswers[i] = 0;

								timeFrames = 0;
								tokenFailed = true;
							}
						}
						// comboCount survives between rounds, because only a failed round clears
						// comboActive.
						if(comboActive)
							comboTicks++;
						else
						{
							comboCount = 0;
							comboActive = false;
							comboTicks = 0;
						}
					}
					// Recomputed every tick with integer division; target 1000 gives one column
					// per 10 points.
					moneyFill = score / (targetScore / 100);
					if(tokenRound)
						talkFrame.setVisible(true);
					else
						talkFrame.setVisible(false);					
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
					lastGcTick = System.currentTimeMillis();
			} else
			if(state == 3)
			{
				if(now - lastFrameTick > 60L)
				{
					// blinkCount wraps at 50000; it starts from 0 on every entry into state 3.
					blinkCount++;
					if(blinkCount >= 50000)
						blinkCount = 0;
					if(hintDismissed)
					{
						blinkTick++;
						if(blinkTick >= 11)
							blinkTick = 0;
						if(blinkTick >= 0 && blinkTick <= 5)
							startSprite.setVisible(true);
						else
						if(blinkTick >= 6 && blinkTick <= 10)
							startSprite.setVisible(false);
						// After 11 ticks of blinking, the counters, timeUp and bubbles are reset
						// and play starts.
						idleTicks++;
						if(idleTicks >= 11)
						{
							idleTicks = 0;
							blinkCount = 0;
							blinkTick = 0;
							totalTicks = 0;
							timeUp = false;
							bubbles.removeAllElements();
							state = 2;
						}
					} else
					{
						idleCount++;
						if(idleCount >= 11)
							idleCount = 0;
						startSprite.setVisible(false);
					}
					// itemsA is rewound and hidden on every intro tick, so it can play again after
					// the first correct round.
					for(int i = 0; i < itemsA.size(); i++)
					{
						SpriteAnimation spriteanimation = (SpriteAnimation)itemsA.elementAt(i);
						spriteanimation.reachedEnd = false;
						spriteanimation.setVisible(false);
					}

					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 4)
			{
				if(now - lastFrameTick > 60L)
				{
					statusTick++;
					if(statusTick >= 1000)
						statusTick = 0;
					clearTick++;
					if(clearTick >= 11)
						clearTick = 0;
					// From the eleventh tick on, clearFlag stays set, and paintScene turns it into
					// a fade request.
					if(statusTick >= 11)
						clearFlag = true;
					if(clearTick >= 0 && clearTick <= 5)
						successSprite.setVisible(true);
					else
					if(clearTick >= 6 && clearTick <= 11)
						successSprite.setVisible(false);
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 5)
			{
				if(now - lastFrameTick > 60L)
				{
					// Moves the highlight to rows at +120, +152 and +184 for noteIdx 0, 1 and 2.
					if(noteIdx == 0)
						menuChoose2.setPosition(baseX + 81, baseY + 120);
					else
					if(noteIdx == 1)
						menuChoose2.setPosition(baseX + 81, baseY + 152);
					else
					if(noteIdx == 2)
						menuChoose2.setPosition(baseX + 81, baseY + 184);
					// mapMenu1 is shown only while the volume is 0.
					if(MainCanvas.getVolume() == 0)
						mapMenu1.setVisible(true);
					else
					if(MainCanvas.getVolume() != 0)
						mapMenu1.setVisible(false);
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 6)
			{
				if(now - lastFrameTick > 60L)
				{
					// The bubble keeps animating on action 1 without moving.
					for(int i = 0; i < bubbles.size(); i++)
					{
						SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
						spriteanimation.moveBy(0, 0);
						spriteanimation.advance(1, 100);
					}

					// The banner blinks for 11 ticks, after which failShown switches the screen to
					// the retry panel.
					if(!failShown)
					{
						failTick++;
						if(failTick >= 11)
							failTick = 0;
						if(failTick >= 0 && failTick <= 5)
							failSprite.setVisible(true);
						else
						if(failTick >= 6 && failTick <= 11)
							failSprite.setVisible(false);
						failTick2++;
						if(failTick2 >= 11)
							failShown = true;
					} else
					{
						failTick = 0;
						failTick2 = 0;
					}
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 7)
			{
				if(now - lastFrameTick > 60L)
				{
					// Each tick randomly picks one of three speed sets for the three itemsC
					// animations.
					int i = random.nextInt(3);
					if(i == 0)
					{
						((SpriteAnimation)itemsC.elementAt(0)).playFrames(true, 0, 30);
						((SpriteAnimation)itemsC.elementAt(1)).playFrames(true, 1, 60);
						((SpriteAnimation)itemsC.elementAt(2)).playFrames(true, 2, 100);
					} else
					if(i == 1)
					{
						((SpriteAnimation)itemsC.elementAt(0)).playFrames(true, 0, 60);
						((SpriteAnimation)itemsC.elementAt(1)).playFrames(true, 1, 30);
						((SpriteAnimation)itemsC.elementAt(2)).playFrames(true, 2, 10);
					} else
					if(i == 2)
					{
						((SpriteAnimation)itemsC.elementAt(0)).playFrames(true, 0, 100);
						((SpriteAnimation)itemsC.elementAt(1)).playFrames(true, 1, 100);
						((SpriteAnimation)itemsC.elementAt(2)).playFrames(true, 2, 100);
					}
					if(logoDir == 0)
					{
						logo.move(-1, 0);
						if(logo.getX() <= baseX + 47)
							logoDir = 1;
					} else
					if(logoDir == 1)
					{
						logo.move(1, 0);
						if(logo.getX() >= baseX + 57)
							logoDir = 0;
					}
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 8)
			{
				if(now - lastFrameTick > 60L)
				{
					comboTick++;
					if(comboTick >= 6)
						comboTick = 0;
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 9)
			{
				if(now - lastFrameTick > 60L)
				{
					// ganeoven sways 1 px per tick and reverses 10 px either side of ganeovenX.
					if(effectDir == 0)
					{
						ganeoven.move(1, 0);
						if(ganeoven.getX() >= ganeovenX + 10)
							effectDir = 1;
					} else
					if(effectDir == 1)
					{
						ganeoven.move(-1, 0);
						if(ganeoven.getX() <= ganeovenX - 10)
							effectDir = 0;
					}
					// Candidate offsets fall in -36..172 horizontally and -40..66 vertically. An
					// effect takes its new spot only while on its last frame, becoming visible
					// with chance 1 in 5, 2 in 5 or 3 in 5 for effects 0, 1 and 2. Each effect
					// then advances by 20..99.
					int x0 = random.nextInt(209) - 36;
					int y0 = random.nextInt(107) - 40;
					int x1 = random.nextInt(209) - 36;
					int y1 = random.nextInt(107) - 40;
					int x2 = random.nextInt(209) - 36;
					int y2 = random.nextInt(107) - 40;
					for(int i = 0; i < effects.length; i++)
						if(i == 0)
						{
							if(effects[i].getFrameIndex() == effects[i].getFrameCount() - 1)
							{
								effects[i].setOffset(x0, y0);
								if(random.nextInt(5) > 3)
									effects[i].setVisible(true);
								else
									effects[i].setVisible(false);
							}
							effects[i].advanceTime(random.nextInt(80) + 20);
						} else
						if(i == 1)
						{
							if(effects[i].getFrameIndex() == effects[i].getFrameCount() - 1)
							{
								effects[i].setOffset(x1, y1);
								if(random.nextInt(5) > 2)
									effects[i].setVisible(true);
								else
									effects[i].setVisible(false);
							}
							effects[i].advanceTime(random.nextInt(80) + 20);
						} else
						if(i == 2)
						{
							if(effects[i].getFrameIndex() == effects[i].getFrameCount() - 1)
							{
								effects[i].setOffset(x2, y2);
								if(random.nextInt(5) > 1)
									effects[i].setVisible(true);
								else
									effects[i].setVisible(false);
							}
							effects[i].advanceTime(random.nextInt(80) + 20);
						}
					
					// Each balloon moves one pixel up or down with a 1 in 20 chance each per tick,
					// and snaps home instead of moving further out. Relative to baseY, balloon 0
					// stays within 198..202, balloon 1 within 82..84 and balloon 2 within
					// 162..164.
					for(int j = 0; j < balloons.length; j++)
						if(j == 0)
						{
							int k = random.nextInt(20);
							if(k == 0)
							{
								if(balloons[0].getY() < baseY + 199)
									balloons[0].setPosition(baseX + 54, baseY + 201);
								else
									balloons[0].move(0, -1);
							} else
							if(k == 1)
								if(balloons[0].getY() > baseY + 201)
									balloons[0].setPosition(baseX + 54, baseY + 201);
								else
									balloons[0].move(0, 1);
						} else
						if(j == 1)
						{
							int k = random.nextInt(20);
							if(k == 0)
							{
								if(balloons[1].getY() < baseY + 83)
									balloons[1].setPosition(baseX + 80, baseY + 83);
								else
									balloons[1].move(0, -1);
							} else
							if(k == 1)
								if(balloons[1].getY() > baseY + 83)
									balloons[1].setPosition(baseX + 80, baseY + 83);
								else
									balloons[1].move(0, 1);
						} else
						if(j == 2)
						{
							int k = random.nextInt(20);
							if(k == 0)
							{
								if(balloons[2].getY() < baseY + 163)
									balloons[2].setPosition(baseX + 150, baseY + 163);
								else
									balloons[2].move(0, -1);
							} else
							if(k == 1)
								if(balloons[2].getY() > baseY + 163)
									balloons[2].setPosition(baseX + 150, baseY + 163);
								else
									balloons[2].move(0, 1);
						}

					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 10)
			{
				if(now - lastFrameTick > 60L)
				{
					animateMenuNext();
					positionMenuChoose();
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 11)
			{
				if(now - lastFrameTick > 60L)
				{
					// The button starts blinking only after both notes have landed.
					canTap = slideNotes();
					if(canTap)
					{
						noteFrame++;
						if(noteFrame >= 11)
							noteFrame = 0;
						updateNoteButtonFrame();
					}
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			} else
			if(state == 12)
			{
				if(now - lastFrameTick > 60L)
				{
					System.gc();
					lastFrameTick = System.currentTimeMillis();
				} else
				if(now - lastGcTick > 100L)
				{
					System.gc();
					lastGcTick = System.currentTimeMillis();
				}
			}
    		// Paints on every pass, whether or not a logic tick ran.
    		paintScene(graphics);
    		frameEnd = System.currentTimeMillis();
    		frameTime = frameEnd - frameStart;
    		try
    		{
    			// Sleeps the rest of a 30 ms frame; longer passes do not sleep.
    			if(frameTime < 30L)
    				Thread.sleep(30L - frameTime);
    		}
    		catch(Exception exception)
    		{
    			exception.printStackTrace();
    		}
    		
    	}
	}
    
    /**
     * Places entry i in the first empty position up to answerIdx, then shows its slot at the top
     * of the stack column so the round logic can drop it. Once all answerIdx + 1 positions are
     * filled, further entries are ignored, though the caller still raises answerPending.
     */
    private void spawnToken(int i)
    {
        for(int j = 0; j < playerAnswers.length; j++)
        {
            if(playerAnswers[j] == 0 && j <= answerIdx)
            {
                playerAnswers[j] = i;
                tokens.addElement(new StatusIcon(playerAnswers[j]));
                StatusIcon v = (StatusIcon)tokens.elementAt(j);
                slots[j].setFrame(v.getType());
                slots[j].setPosition(baseX + 166, baseY + 26);
                slots[j].setVisible(true);
                break;
            }
        }
    }
    /**
     * Moves the two-button choice to its false side: cursorOn in state 6, or optionFlag while the
     * state 5 prompt shows.
     */
    private void pressKey()
    {
    	if(state == 6)
    	{
			if(cursorOn)
				cursorOn = false;
    	}else if(state == 5){
    		if(menuHidden)
    		{
    			optionFlag = false;
    		}
    	}
    }

    /**
     * Moves the same two-button choices back to their true side.
     */
    private void releaseKey()
    {
    	if(state == 6)
    	{
			if(!cursorOn)
				cursorOn = true;
    	}else if(state == 5){
    		if(menuHidden)
    		{
    			optionFlag = true;
    		}
    	}	
    }

    /**
     * Runs after every matched key. It dismisses the state 3 panel after 20 ticks, arms the result
     * fade in state 7, ends the ending scene in state 9, and closes the tutorial in state 11 once
     * the notes have landed.
     */
    private void confirmAction()
    {
        if(state == 3)
        {
            if(!hintDismissed && blinkCount > 20)
            {
                hintDismissed = true;
                bubbles.removeAllElements();
            }
        } else
        if(state == 7)
        {
            resultMode = 1;
            resultReady = true;
        } else
        if(state == 9)
        {
            ganeovenDone = true;
        } else
        if(state == 11 && canTap)
            endRequested = true;
    }

    // 0 = still entering, 1 = all correct, 2 = a wrong token was entered.
    private int checkStageResult()
    {
    	int i = 0;
    	// Walks positions 0..answerIdx and stops at the first empty or mismatched one. With
    	// answers 1, 5, 4 and answerIdx 2, the entries 1, 5 give 0; 1, 6 give 2; and 1, 5, 4 give
    	// 1. It changes no state, so repeated calls within a tick agree.
    	for(int j = 0; j < answerIdx + 1; j++)
		{
			if(playerAnswers[j] == 0)
			{
				i = 0;
				break;
			}
			if(playerAnswers[j] != 0)
			{
				if(answers[j] != playerAnswers[j])
				{
					i = 2;
					break;
				}
				if(answers[j] == playerAnswers[j])
				{
				    if(j == answerIdx)
				        i = 1;
				    else
					if(j != answerIdx)
				        i = 0;
				}
			}
		}

    	return i;
    }

    /**
     * Draws the current state's screen, then flushes. Every state except play clears and flushes
     * the whole canvas; play clears and flushes only the area up to baseX + 360 by baseY + 367.
     * Fades and endTransition are triggered from here, so state changes made by endTransition are
     * drawn from the next pass.
     */
    private void paintScene(Graphics g)
    {
        if(state != 2)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        } else
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, baseX + 360, baseY + 367);
        }
        if(state == 1)
        {
            if(fader.fadeOutMask(2))
                fadePending = true;
            if(fadePending)
            {
                canvas.requestRepaint();
                if(state == 1)
                    state = 8;
                fadePending = false;
            }
        } else
        if(state == 2)
        {
            graphics.setClip(0, 0, baseX + 360, baseY + 367);
            // Drawn back to front: background, bubble, paper, HUD, entered tokens, combo, palette,
            // cards, then the item animations.
            stageBgSprite.paint(graphics);
            for(int i = 0; i < bubbles.size(); i++)
            {
                SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
                spriteanimation.draw(graphics);
            }

            paperSprite.paint(graphics); 
            greenTime.paint(graphics);
            timeSprites[0].paint(graphics);
            timeSprites[1].paint(graphics);
            timeSprites[2].paint(graphics);
            talkFrame.paint(graphics);
            moneyBar.paint(graphics);
            paintMoneyBar();
            paintMoneyScore();
            moneyIcon.paint(graphics);
            paintScore();
            menu0.paint(graphics);
            for(int i = 0; i < tokens.size(); i++)
            {
                StatusIcon v = (StatusIcon)tokens.elementAt(i);
                slots[i].setFrame(v.getType());
                slots[i].paint(graphics);
            }

            if(comboActive)
            {
                paintComboNumber();
                paintComboSprite();
            }
            // Palette icons from index 1 (index 0 is skipped). A disabled cell shows frame 13 of
            // sys03 in place of its own icon.
            for(int i = 1; i < comboTokens.size(); i++)
            {
                StatusIcon tk = (StatusIcon)comboTokens.elementAt(i);
                sys03Sprite.setFrame(tk.getType() - 100);
                sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                if(stageCfg[i] == 1)
                    sys03Sprite.paint(graphics);
                else
                {
                    sys03Sprite.setFrame(13);
                    sys03Sprite.paint(graphics);
                }
            }

            // Dealt cards stack upward from baseY + 92, 10 px per position, near the left edge.
            for(int i = 0; i < cardsOut.size(); i++)
            {
                StatusIcon v2 = (StatusIcon)cardsOut.elementAt(i);
                slotCard.setFrame(v2.getType());
                slotCard.setPosition(baseX + 8, baseY + 92 - i * 10);
                slotCard.paint(graphics);
            }

            for(int i = 0; i < itemsA.size(); i++)
            {
                SpriteAnimation spriteanimation = (SpriteAnimation)itemsA.elementAt(i);
                spriteanimation.draw(graphics);
            }

            for(int i = 0; i < itemsB.size(); i++)
            {
                SpriteAnimation spriteanimation = (SpriteAnimation)itemsB.elementAt(i);
                spriteanimation.draw(graphics);
            }

            graphics.setClip(0, 0, baseX + 360, baseY + 367);
            if(fadeRequested)
                endTransition();
        } else
        if(state == 3)
        {
            stageBgSprite.paint(graphics);
            timeSprites[0].paint(graphics);
            timeSprites[1].paint(graphics);
            timeSprites[2].paint(graphics);
            paintMoneyBar();
            paintMoneyScore();
            moneyIcon.paint(graphics);
            paintScore();
            for(int i = 1; i < comboTokens.size(); i++)
            {
                StatusIcon tk = (StatusIcon)comboTokens.elementAt(i);
                sys03Sprite.setFrame(tk.getType() - 100);
                sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                if(stageCfg[i] == 1)
                    sys03Sprite.paint(graphics);
                else
                {
                    sys03Sprite.setFrame(13);
                    sys03Sprite.paint(graphics);
                }
            }
            talkFrame.paint(graphics);
            // Intro panel: stage number, target score and time in the large digits, spaced 16 px
            // apart (j << 4).
            if(!hintDismissed)
            {
                noteUnder0b.paint(graphics);
                startBg.paint(graphics);
                
                levelDigits[0] = stageIdx / 10;
                levelDigits[1] = stageIdx % 10;
                if(stageIdx < 10)
                {
                    levelDigitSprite.setFrame(levelDigits[1]);
                    levelDigitSprite.setPosition(baseX + 115, baseY + 105);
                    levelDigitSprite.paint(graphics);
                } else
                if(stageIdx < 100)
                {
                    levelDigitSprite.setFrame(levelDigits[0]);
                    levelDigitSprite.setPosition(baseX + 115, baseY + 105);
                    levelDigitSprite.paint(graphics);
                    levelDigitSprite.setFrame(levelDigits[1]);
                    levelDigitSprite.setPosition(baseX + 129, baseY + 105);
                    levelDigitSprite.paint(graphics);
                } 
                scoreDigits[0] = targetScore / 10000000;
                scoreDigits[1] = targetScore % 10000000 / 1000000;
                scoreDigits[2] = targetScore % 10000000 % 1000000 / 100000;
                scoreDigits[3] = targetScore % 10000000 % 1000000 % 100000 / 10000;
                scoreDigits[4] = targetScore % 10000000 % 1000000 % 100000 % 10000 / 1000;
                scoreDigits[5] = targetScore % 10000000 % 1000000 % 100000 % 10000 % 1000 / 100;
                scoreDigits[6] = targetScore % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
                scoreDigits[7] = targetScore % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
                // For targetScore 800, the loop draws 8, 0 and 0 at +126, +142 and +158. The
                // 5-digit case starts 4 px further left.
                if(targetScore < 10)
                {
                    bigDigitSprite.setFrame(scoreDigits[7]);
                    bigDigitSprite.setPosition(baseX + 126, baseY + 150);
                    bigDigitSprite.paint(graphics);
                } else
                if(targetScore < 100)
                {
                    int j = 0;
                    for(int i = 6; i < 8; i++)
                    {
                        bigDigitSprite.setFrame(scoreDigits[i]);
                        bigDigitSprite.setPosition(baseX + 126 + (j << 4), baseY + 150);
                        bigDigitSprite.paint(graphics);
                        j++;
                    }

                } else
                if(targetScore < 1000)
                {
                    int j = 0;
                    for(int i = 5; i < 8; i++)
                    {
                        bigDigitSprite.setFrame(scoreDigits[i]);
                        bigDigitSprite.setPosition(baseX + 126 + (j << 4), baseY + 150);
                        bigDigitSprite.paint(graphics);
                        j++;
                    }

                } else
                if(targetScore < 10000)
                {
                    int j = 0;
                    for(int i = 4; i < 8; i++)
                    {
                        bigDigitSprite.setFrame(scoreDigits[i]);
                        bigDigitSprite.setPosition(baseX + 126 + (j << 4), baseY + 150);
                        bigDigitSprite.paint(graphics);
                        j++;
                    }

                } else
                if(targetScore < 100000)
                {
                    int j = 0;
                    for(int i = 3; i < 8; i++)
                    {
                        bigDigitSprite.setFrame(scoreDigits[i]);
                        bigDigitSprite.setPosition(baseX + 122 + (j << 4), baseY + 150);
                        bigDigitSprite.paint(graphics);
                        j++;
                    }

                } else
                if(targetScore < 1000000)
                {
                    int j = 0;
                    for(int i = 2; i < 8; i++)
                    {
                        bigDigitSprite.setFrame(scoreDigits[i]);
                        bigDigitSprite.setPosition(baseX + 126 + (j << 4), baseY + 150);
                        bigDigitSprite.paint(graphics);
                        j++;
                    }

                } else
                if(targetScore < 10000000)
                {
                    int j = 0;
                    for(int i = 1; i < 8; i++)
                    {
                        bigDigitSprite.setFrame(scoreDigits[i]);
                        bigDigitSprite.setPosition(baseX + 126 + (j << 4), baseY + 150);
                        bigDigitSprite.paint(graphics);
                        j++;
                    }

                } else
                {
                    int j = 0;
                    for(int i = 0; i < 8; i++)
                    {
                        bigDigitSprite.setFrame(scoreDigits[i]);
                        bigDigitSprite.setPosition(baseX + 126 + (j << 4), baseY + 150);
                        bigDigitSprite.paint(graphics);
                        j++;
                    }
                }
                timeDigits[0] = timeLeft / 100;
                timeDigits[1] = timeLeft % 100 / 10;
                timeDigits[2] = timeLeft % 100 % 10;
                if(timeLeft < 10)
                {
                    bigDigitSprite.setFrame(timeDigits[2]);
                    bigDigitSprite.setPosition(baseX + 126, baseY + 180);
                    bigDigitSprite.paint(graphics);
                } else
                if(timeLeft < 100)
                {
                    bigDigitSprite.setFrame(timeDigits[1]);
                    bigDigitSprite.setPosition(baseX + 126, baseY + 180);
                    bigDigitSprite.paint(graphics);
                    bigDigitSprite.setFrame(timeDigits[2]);
                    bigDigitSprite.setPosition(baseX + 142, baseY + 180);
                    bigDigitSprite.paint(graphics);
                } else
                if(timeLeft < 1000)
                {
                    bigDigitSprite.setFrame(timeDigits[0]);
                    bigDigitSprite.setPosition(baseX + 126, baseY + 180);
                    bigDigitSprite.paint(graphics);
                    bigDigitSprite.setFrame(timeDigits[1]);
                    bigDigitSprite.setPosition(baseX + 142, baseY + 180);
                    bigDigitSprite.paint(graphics);
                    bigDigitSprite.setFrame(timeDigits[2]);
                    bigDigitSprite.setPosition(baseX + 158, baseY + 180);
                    bigDigitSprite.paint(graphics);
                }
                // The same stage list as loadStageNoteSprite, so stageNote has been loaded for the
                // current stage before it is drawn.
                if(stageIdx == 4 || stageIdx == 7 || stageIdx == 9 || stageIdx == 13 || stageIdx == 15 || stageIdx == 18 || stageIdx == 23 || stageIdx == 25)
                {
                	stageNoteBg.paint(graphics);
                	stageNote.paint(graphics);
                }
             
                // The continue button blinks only once keys can dismiss the panel (blinkCount >
                // 20).
                if(blinkCount > 20)
                {
                    if(idleCount >= 0 && idleCount <= 5)
                        noteButton3.setFrame(3);
                    else
                    if(idleCount >= 6 && idleCount <= 11)
                        noteButton3.setFrame(1);
                    noteButton3.paint(graphics);
                }
            } else
            {
                startSprite.paint(graphics);
            }
            moneyIcon.paint(graphics);
            menu0.paint(graphics);
            if(fadeRequested)
                endTransition();
        } else
        if(state == 4)
        {
        	graphics.setClip(0, 0, baseX + 360, baseY + 640);
            stageBgSprite.paint(graphics);
            for(int i = 0; i < bubbles.size(); i++)
            {
                SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
                spriteanimation.draw(graphics);
            }

            paperSprite.paint(graphics);
            greenTime.paint(graphics);
            timeSprites[0].paint(graphics);
            timeSprites[1].paint(graphics);
            timeSprites[2].paint(graphics);
            paintMoneyBar();
            moneyIcon.paint(graphics);
            paintScore();
            paintMoneyScore();
            talkFrame.paint(graphics);
            for(int i = 1; i < comboTokens.size(); i++)
            {
                StatusIcon v1 = (StatusIcon)comboTokens.elementAt(i);
                sys03Sprite.setFrame(v1.getType() - 100);
                sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                if(stageCfg[i] == 1)
                    sys03Sprite.paint(graphics);
                else
                {
                    sys03Sprite.setFrame(13);
                    sys03Sprite.paint(graphics);
                }
            }
            for(int i = 0; i < cardsOut.size(); i++)
            {
                StatusIcon v2 = (StatusIcon)cardsOut.elementAt(i);
                slotCard.setFrame(v2.getType());
                slotCard.setPosition(baseX + 4, baseY + 106 - i * 10);
                slotCard.paint(graphics);
            }

            for(int i = 0; i < tokens.size(); i++)
            {
                StatusIcon v = (StatusIcon)tokens.elementAt(i);
                slots[i].setFrame(v.getType());
                slots[i].paint(graphics);
            }
            
            successSprite.paint(graphics);
            menu0.paint(graphics);
         
            // After state 4's eleventh tick, clearFlag is set and the transition into grading
            // begins.
            if(clearFlag)
                fadeRequested = true;
            if(fadeRequested)
                endTransition();
        } else
        if(state == 5)
        {
        	graphics.setClip(0, 0, baseX + 360, baseY + 640);
            stageBgSprite.paint(graphics);
            paintMoneyBar();
            paintMoneyScore();
            moneyIcon.paint(graphics);
            paintScore();
            if(comboActive)
            {
                paintComboNumber();
                paintComboSprite();
            }
            for(int i = 0; i < bubbles.size(); i++)
            {
                SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
                spriteanimation.draw(graphics);
            }

            paperSprite.paint(graphics);
            timeSprites[0].paint(graphics);
            timeSprites[1].paint(graphics);
            timeSprites[2].paint(graphics);
            greenTime.paint(graphics);
            for(int i = 1; i < comboTokens.size(); i++)
            {
                StatusIcon v1 = (StatusIcon)comboTokens.elementAt(i);
                sys03Sprite.setFrame(v1.getType() - 100);
                sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                if(stageCfg[i] == 1)
                    sys03Sprite.paint(graphics);
                else
                {
                    sys03Sprite.setFrame(13);
                    sys03Sprite.paint(graphics);
                }
            }
            
            // While the leave prompt shows, its two panels replace the three-item menu.
            if(menuHidden)
            	exitNote0.paint(graphics);
           
            if(menuHidden)
            	exitNote.paint(graphics);
 
            if(!menuHidden)
            {
            	mapMenu0.paint(graphics);            	
                menuChoose2.paint(graphics);
                mapMenu1.paint(graphics);      
            }
            
            if(menuHidden)
            {
               	// The two buttons swap frames with optionFlag: true shows frames 1 and 2, false
               	// shows frames 3 and 0.
               	if(optionFlag)
            	{
            		optionButtons.setFrame(1);
            		optionButtons.setPosition(baseX + 85, baseY + 223);
                    optionButtons.paint(graphics);
                    optionButtons.setFrame(2);
            		optionButtons.setPosition(baseX + 138, baseY + 223);
                    optionButtons.paint(graphics);
            	}
            	else
            	{                    
            		optionButtons.setFrame(3);
            		optionButtons.setPosition(baseX + 85, baseY + 223);
                    optionButtons.paint(graphics);
                    optionButtons.setFrame(0);
            		optionButtons.setPosition(baseX + 138, baseY + 223);
                    optionButtons.paint(graphics);
            	}              
            }
            
            // Confirming the prompt's leave side fades out, and endTransition then calls
            // leaveStage.
            if(menuActive)
            	if(fader.fadeInMask(2, true))
            		fadeRequested = true;

            if(fadeRequested)
                endTransition();
        } else
        if(state == 6)
        {
        	graphics.setClip(0, 0, baseX + 360, baseY + 640);
            stageBgSprite.paint(graphics);
            for(int i = 0; i < bubbles.size(); i++)
            {
                SpriteAnimation spriteanimation = (SpriteAnimation)bubbles.elementAt(i);
                spriteanimation.draw(graphics);
            }

            paperSprite.paint(graphics);  
            greenTime.paint(graphics);
            timeSprites[0].paint(graphics);
            timeSprites[1].paint(graphics);
            timeSprites[2].paint(graphics);
            paintMoneyScore();
            paintScore();
            talkFrame.paint(graphics);
            for(int i = 0; i < cardsOut.size(); i++)
            {
                StatusIcon v1 = (StatusIcon)cardsOut.elementAt(i);
                slotCard.setFrame(v1.getType());
                slotCard.setPosition(baseX + 4, baseY + 106 - i * 10);
                slotCard.paint(graphics);
            }

            for(int i = 0; i < tokens.size(); i++)
            {
                StatusIcon v = (StatusIcon)tokens.elementAt(i);
                slots[i].setFrame(v.getType());
                slots[i].paint(graphics);
            }
            
            for(int i = 1; i < comboTokens.size(); i++)
            {
                StatusIcon v1 = (StatusIcon)comboTokens.elementAt(i);
                sys03Sprite.setFrame(v1.getType() - 100);
                sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                if(stageCfg[i] == 1)
                    sys03Sprite.paint(graphics);
                else
                {
                    sys03Sprite.setFrame(13);
                    sys03Sprite.paint(graphics);
                }
            }

            // Once the banner has blinked, the retry panel appears; cursorOn selects frames 1 and
            // 2, or 3 and 0, for its buttons.
            if(failShown)
            {
            	failUnder.paint(graphics);
            	failBg.paint(graphics);            
            	if(cursorOn)
            	{
            		retryButton.setFrame(1);
                    retryButton.setPosition(baseX + 83, baseY + 204);
                    retryButton.paint(graphics);
                    retryButton.setFrame(2);
                    retryButton.setPosition(baseX + 135, baseY + 204);
                    retryButton.paint(graphics);
            	}else
            	{
            		retryButton.setFrame(3);
                    retryButton.setPosition(baseX + 83, baseY + 204);
                    retryButton.paint(graphics);
                    retryButton.setFrame(0);
                    retryButton.setPosition(baseX + 135, baseY + 204);
                    retryButton.paint(graphics);
            	}
            }else failSprite.paint(graphics);
            menu0.paint(graphics);

            if(stageFailed)
            	if(fader.fadeInMask(2, true))
            		fadeRequested = true;
            if(fadeRequested)
                endTransition();
        } else
        if(state == 7)
        {
            stageBgSprite.paint(graphics);
            for(int i = 1; i < comboTokens.size(); i++)
            {
                StatusIcon v1 = (StatusIcon)comboTokens.elementAt(i);
                sys03Sprite.setFrame(v1.getType() - 100);
                sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                if(stageCfg[i] == 1)
                    sys03Sprite.paint(graphics);
                else
                {
                    sys03Sprite.setFrame(13);
                    sys03Sprite.paint(graphics);
                }
            }
            // Both result modes draw the same panel.
            if(resultMode == 0)
            {
                endUnder.paint(graphics);
                logo.paint(graphics);
                endBg.paint(graphics);
            } else
            if(resultMode == 1)
            {
                endUnder.paint(graphics);
                logo.paint(graphics);
                endBg.paint(graphics);
            }
            rankSprite.paint(graphics);
            // Money and score use the same big digits laid out left to right, 16 px apart from
            // baseX + 120.
            moneyDigits2[0] = shownMoney / 10000000;
            moneyDigits2[1] = shownMoney % 10000000 / 1000000;
            moneyDigits2[2] = shownMoney % 10000000 % 1000000 / 100000;
            moneyDigits2[3] = shownMoney % 10000000 % 1000000 % 100000 / 10000;
            moneyDigits2[4] = shownMoney % 10000000 % 1000000 % 100000 % 10000 / 1000;
            moneyDigits2[5] = shownMoney % 10000000 % 1000000 % 100000 % 10000 % 1000 / 100;
            moneyDigits2[6] = shownMoney % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
            moneyDigits2[7] = shownMoney % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
            if(shownMoney < 10)
            {
                shownMoneySprite.setFrame(moneyDigits2[7]);
                shownMoneySprite.setPosition(baseX + 120, baseY + 183);
                shownMoneySprite.paint(graphics);
            } else
            if(shownMoney < 100)
            {
                int j = 0;
                for(int i = 6; i <= 7; i++)
                {
                    shownMoneySprite.setFrame(moneyDigits2[i]);
                    shownMoneySprite.setPosition(baseX + 120 + (j << 4), baseY + 183);
                    shownMoneySprite.paint(graphics);
                    j++;
                }
            } else
            if(shownMoney < 1000)
            {
                int j = 0;
                for(int i = 5; i <= 7; i++)
                {
                    shownMoneySprite.setFrame(moneyDigits2[i]);
                    shownMoneySprite.setPosition(baseX + 120 + (j << 4), baseY + 183);
                    shownMoneySprite.paint(graphics);
                    j++;
                }
            } else
            if(shownMoney < 10000)
            {
                int j = 0;
                for(int i = 4; i <= 7; i++)
                {
                    shownMoneySprite.setFrame(moneyDigits2[i]);
                    shownMoneySprite.setPosition(baseX + 120 + (j << 4), baseY + 183);
                    shownMoneySprite.paint(graphics);
                    j++;
                }
            } else
            if(shownMoney < 100000)
            {
                int j = 0;
                for(int i = 3; i <= 7; i++)
                {
                    shownMoneySprite.setFrame(moneyDigits2[i]);
                    shownMoneySprite.setPosition(baseX + 120 + (j << 4), baseY + 183);
                    shownMoneySprite.paint(graphics);
                    j++;
                }
            } else
            if(shownMoney < 1000000)
            {
                int j = 0;
                for(int i = 2; i <= 7; i++)
                {
                    shownMoneySprite.setFrame(moneyDigits2[i]);
                    shownMoneySprite.setPosition(baseX + 120 + (j << 4), baseY + 183);
                    shownMoneySprite.paint(graphics);
                    j++;
                }
            } else
            if(shownMoney < 10000000)
            {
                int j = 0;
                for(int i = 1; i <= 7; i++)
                {
                    shownMoneySprite.setFrame(moneyDigits2[i]);
                    shownMoneySprite.setPosition(baseX + 120 + (j << 4), baseY + 183);
                    shownMoneySprite.paint(graphics);
                    j++;
                }
            } else
            {
                int j = 0;
                for(int i = 0; i <= 7; i++)
                {
                    shownMoneySprite.setFrame(moneyDigits2[i]);
                    shownMoneySprite.setPosition(baseX + 120 + (j << 4), baseY + 183);
                    shownMoneySprite.paint(graphics);
                    j++;
                }
            }
            moneyDigits[0] = shownScore / 10000000;
            moneyDigits[1] = shownScore % 10000000 / 1000000;
            moneyDigits[2] = shownScore % 10000000 % 1000000 / 100000;
            moneyDigits[3] = shownScore % 10000000 % 1000000 % 100000 / 10000;
            moneyDigits[4] = shownScore % 10000000 % 1000000 % 100000 % 10000 / 1000;
            moneyDigits[5] = shownScore % 10000000 % 1000000 % 100000 % 10000 % 1000 / 100;
            moneyDigits[6] = shownScore % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
            moneyDigits[7] = shownScore % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
            if(shownScore < 10)
            {
                shownScoreSprite.setFrame(moneyDigits[7]);
                shownScoreSprite.setPosition(baseX + 120, baseY + 152);
                shownScoreSprite.paint(graphics);
            } else
            if(shownScore < 100)
            {
                int j = 0;
                for(int i = 6; i <= 7; i++)
                {
                    shownScoreSprite.setFrame(moneyDigits[i]);
                    shownScoreSprite.setPosition(baseX + 120 + (j << 4), baseY + 152);
                    shownScoreSprite.paint(graphics);
                    j++;
                }
            } else
            if(shownScore < 1000)
            {
                int j = 0;
                for(int i = 5; i <= 7; i++)
                {
                    shownScoreSprite.setFrame(moneyDigits[i]);
                    shownScoreSprite.setPosition(baseX + 120 + (j << 4), baseY + 152);
                    shownScoreSprite.paint(graphics);
                    j++;
                }
            } else
            if(shownScore < 10000)
            {
                int j = 0;
                for(int i = 4; i <= 7; i++)
                {
                    shownScoreSprite.setFrame(moneyDigits[i]);
                    shownScoreSprite.setPosition(baseX + 120 + (j << 4), baseY + 152);
                    shownScoreSprite.paint(graphics);
                    j++;
                }
            } else
            if(shownScore < 100000)
            {
                int j = 0;
                for(int i = 3; i <= 7; i++)
                {
                    shownScoreSprite.setFrame(moneyDigits[i]);
                    shownScoreSprite.setPosition(baseX + 120 + (j << 4), baseY + 152);
                    shownScoreSprite.paint(graphics);
                    j++;
                }
            } else
            if(shownScore < 1000000)
            {
                int j = 0;
                for(int i = 2; i <= 7; i++)
                {
                    shownScoreSprite.setFrame(moneyDigits[i]);
                    shownScoreSprite.setPosition(baseX + 120 + (j << 4), baseY + 152);
                    shownScoreSprite.paint(graphics);
                    j++;
                }
            } else
            if(shownScore < 10000000)
            {
                int j = 0;
                for(int i = 1; i <= 7; i++)
                {
                    shownScoreSprite.setFrame(moneyDigits[i]);
                    shownScoreSprite.setPosition(baseX + 120 + (j << 4), baseY + 152);
                    shownScoreSprite.paint(graphics);
                    j++;
                }
            } else
            {
                int j = 0;
                for(int i = 0; i <= 7; i++)
                {
                    shownScoreSprite.setFrame(moneyDigits[i]);
                    shownScoreSprite.setPosition(baseX + 120 + (j << 4), baseY + 152);
                    shownScoreSprite.paint(graphics);
                    j++;
                }
            }
            shownDigits[0] = shownStage / 10;
            shownDigits[1] = shownStage % 10;
            if(shownStage < 10)
            {
                shownStageSprite.setFrame(shownDigits[1]);
                shownStageSprite.setPosition(baseX + 84, baseY + 96);
                shownStageSprite.paint(graphics);
            } else
            if(shownStage < 100)
            {
                shownStageSprite.setFrame(shownDigits[0]);
                shownStageSprite.setPosition(baseX + 84, baseY + 96);
                shownStageSprite.paint(graphics);
                shownStageSprite.setFrame(shownDigits[1]);
                shownStageSprite.setPosition(baseX + 84 + 17, baseY + 96);
                shownStageSprite.paint(graphics);
            }
            paintMoneyBar();
            paintMoneyScore();
            moneyIcon.paint(graphics);
            paintScore();
            menu0.paint(graphics);
            // Medal sparkle: each itemsC animation is drawn four, three or one time at the same
            // spot for medal levels 3, 2 and 1, and not at all for level 0.
            if(medalLevel == 3)
            {
                for(int i = 0; i < itemsC.size(); i++)
                {
                    SpriteAnimation spriteanimation = (SpriteAnimation)itemsC.elementAt(i);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                }
            } else
            if(medalLevel == 2)
            {
                for(int i = 0; i < itemsC.size(); i++)
                {
                    SpriteAnimation spriteanimation = (SpriteAnimation)itemsC.elementAt(i);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                }
            } else
            if(medalLevel == 1)
            {
                for(int i = 0; i < itemsC.size(); i++)
                {
                    SpriteAnimation spriteanimation = (SpriteAnimation)itemsC.elementAt(i);
                    spriteanimation.setOffset(baseX + 135, baseY + 93);
                    spriteanimation.draw(graphics);
                }
            }
            if(resultReady)
                if(fader.fadeInMask(2, false))
                    fadeRequested = true;
            if(fadeRequested)
                endTransition();
        } else
        if(state == 8)
        {
            if(fadeRequested)
                endTransition();
        } else
        if(state == 9)
        {
            mapBg.paint(graphics);
            mapBg2.paint(graphics);
            ganeoven.paint(graphics);      
            for(int i = 0; i < effects.length; i++)
            {
                effects[i].draw(graphics);
            }
            for(int j = 0; j < balloons.length; j++)
            {
                balloons[j].paint(graphics);
            }      
            if(ganeovenDone)
                if(fader.fadeInMask(2, false))
                    fadeRequested = true;
            if(fadeRequested)
                endTransition();
        } else
        if(state == 10)
        {
            // After stage 30 the menu is skipped. stageEnd is forced with menuIndex 0, so the fade
            // leads straight to the ending branch of endTransition.
            if(stageIdx == 30)
            {
                stageEnd = true;
                menuIndex = 0;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            } else
            {
                stageBgSprite.paint(graphics);
                paperSprite.paint(graphics);
                for(int i = 1; i < comboTokens.size(); i++)
                {
                    StatusIcon v = (StatusIcon)comboTokens.elementAt(i);
                    sys03Sprite.setFrame(v.getType() - 100);
                    sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                    if(stageCfg[i] == 1)
                        sys03Sprite.paint(graphics);
                    else
                    {
                        sys03Sprite.setFrame(13);
                        sys03Sprite.paint(graphics);
                    }
                }
                paintMoneyBar();
                paintMoneyScore();
                moneyIcon.paint(graphics);
                paintScore();
                menuUnder.paint(graphics);
                menuGirl.paint(graphics);
                for(int i = 0; i < menuNext.length; i++)
                    menuNext[i].paint(graphics);

                menuChoose.paint(graphics);
                menu0.paint(graphics);
            }
            if(stageEnd)
                if(fader.fadeInMask(2, true))
                    fadeRequested = true;
            if(fadeRequested)
                endTransition();
        } else
        if(state == 11)
        {
            stageBgSprite.paint(graphics);
            paperSprite.paint(graphics);
            timeSprites[0].paint(graphics);
            timeSprites[1].paint(graphics);
            timeSprites[2].paint(graphics);
            paintMoneyBar();
            paintMoneyScore();
            moneyIcon.paint(graphics);  
            paintScore();
            for(int i = 1; i < comboTokens.size(); i++)
            {
                StatusIcon v = (StatusIcon)comboTokens.elementAt(i);
                sys03Sprite.setFrame(v.getType() - 100);
                sys03Sprite.setPosition(tokenPos[i][0], tokenPos[i][1]);
                if(stageCfg[i] == 1)
                    sys03Sprite.paint(graphics);
                else
                {
                    sys03Sprite.setFrame(13);
                    sys03Sprite.paint(graphics);
                }
            }
            moneyIcon.paint(graphics);
            menu0.paint(graphics);

            noteUnder0.paint(graphics);
            noteTeach.paint(graphics);
            if(canTap)
                noteButton.paint(graphics);
         
            if(endRequested)
                fadeRequested = true;
            if(fadeRequested)
                endTransition();
        } else
        if(state == 12)
        	graphics.setClip(0, 0, baseX + 360, baseY + 640);
        // Play flushes only its region; every other state flushes the whole canvas.
        if(state != 2)
            canvas.flushGraphics();
        else
            canvas.flushGraphics(baseX, baseY, baseX + 360, baseY + 367); 
    }
  
    // Handles the transition that follows the current screen.
    private void endTransition()
    {
        // Blanks the screen before switching, so the new state starts from black.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0,  canvas.getWidth(), canvas.getHeight());

        canvas.requestRepaint();
        // Play (state 2) has no transition of its own; its request is simply cleared at the end.
        if(state != 2)
        {
            if(state == 4)
            {
                clearTick = 0;
                statusTick = 0;

                successSprite.setVisible(true);

                // Money is credited before grading. The grade bands sit at the target, +10 %, +25
                // % and +50 %, using integer division. For target 1000: 1000..1099 is medal 0
                // (rank frame 3), 1100..1249 medal 1, 1250..1499 medal 2, and 1500 or more medal
                // 3.
                money += score;
                int tgt = targetScore;
                int tgtsec1 = targetScore + targetScore / 10;
                int tgtsec2 = targetScore + targetScore / 4;
                int tgtsec3 = targetScore + targetScore / 2;
                if(score >= tgt && score < tgtsec1)
                {
                    medalLevel = 0;
                    rankSprite.setFrame(3);
                } else
                if(score >= tgtsec1 && score < tgtsec2)
                {
                    medalLevel = 1;
                    rankSprite.setFrame(2);
                } else
                if(score >= tgtsec2 && score < tgtsec3)
                {
                    medalLevel = 2;
                    rankSprite.setFrame(1);
                } else
                if(score >= tgtsec3)
                {
                    medalLevel = 3;
                    rankSprite.setFrame(0);
                }
                shownStage = stageIdx;
                shownScore = score;
                shownMoney = money;
                // Capped to fit the five digits shown.
                if(shownMoney >= 100000)
                    shownMoney = 99999;
                state = 7;
                bonusA = 0;
                bonusB = 0;
                MainCanvas.resultA = 0;
                MainCanvas.resultB = 0;
            } else
            if(state == 6)
            {
            	// Retry reloads the same stage's settings and palette; the extra hint sprite is
            	// kept from before.
            	if(cursorOn)
            	{
					stageIdx = stages[stageIdx].level;
	                maxIdx = stages[stageIdx].enemyTypes;
	                stageBg = stages[stageIdx].backgroundImage;
	                timeLeft = stages[stageIdx].timeLimit;
	                timeRate = stages[stageIdx].tileSize;
	                targetScore = stages[stageIdx].targetScore;
	                moneyFill = 0;
	                timeTick = 0;
	                timeFrames = stages[stageIdx].spawnDelay;
	                stageCfg = new int[stages[stageIdx].tileFlags.length];
	                for(int i = 0; i < stageCfg.length; i++)
	                    stageCfg[i] = stages[stageIdx].tileFlags[i];
	
	                answers = new int[stages[stageIdx].speed];
	                playerAnswers = new int[stages[stageIdx].speed];
	                loadStageBackground();
	                comboTokens.removeAllElements();
	                addComboTokens();
	                hintDismissed = false;
	                stageFailed = false;
	                score = 0;
	                comboActive = false;
	                comboCount = 0;
	                comboTicks = 0;
	                failShown = false;
	                stopMusic();
					playMusic(0);
	                state = 3; 
            	}
            	else
            	{
            		// Leaving from the fail panel saves the current stage and money first, then
            		// goes to scene 8.
            		failShown=false;
					saveProgress();
					System.out.println("要去選關類別了!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");						
					leaveStage();						
            	}
            } else
            if(state == 7)
            {
                // playMusic runs while state is still 7, so this in-game track starts without
                // looping.
                stopMusic();
                playMusic(0);
                state = 10;
                resultReady = false;
                resultMode = 0;
            } else
            if(state == 10)
            {
                comboTokens.removeAllElements();
                // stageResults stores the inverse of medalLevel: the best grade, 3, is saved as 0,
                // and grade 0 as 3.
                if(medalLevel == 0)
                    stageResults[stageIdx] = 3;
                else
                if(medalLevel == 1)
                    stageResults[stageIdx] = 2;
                else
                if(medalLevel == 2)
                    stageResults[stageIdx] = 1;
                else
                if(medalLevel == 3)
                    stageResults[stageIdx] = 0;
                save.saveScores(stageResults);
                // stageIdx is advanced before saveProgress, so the saved stage is the next one.
                stageIdx++;
                saveProgress();               
                if(menuIndex == 1)
                {
                	// Back to the map: the next stage is unlocked by turning -1 into 4, results
                	// are saved, the music stops, and runLoop exits to scene 9.
                	System.out.println("回大地圖流程test stageLv: " + stageIdx);
                	if(stageIdx < 31)
                	{
                		if(stageResults[stageIdx] == -1)
                			stageResults[stageIdx] = 4;
                	}
					System.out.println("到選關類別!!!!!!!!!!!!!!!!!!!");            	
					for(int i = 0; i < stageResults.length; i++)
					 	System.out.println("mapArr[i]: " + stageResults[i]);
					save.saveScores(stageResults);		
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0,  canvas.getWidth(), canvas.getHeight());
					if(bgm != null)
					{
						bgm.stop();
						bgm = null;
					}
					exitRequested = true;
					GameState.sceneId = 9;
					System.gc();
                }
                else if(menuIndex == 2)
                {
                	System.out.println("再玩一次test stageLv: " + stageIdx);
                	if(stageIdx < 31)
                	{
                		if(stageResults[stageIdx] == -1)
                			stageResults[stageIdx] = 4;
                	}
                    // Replay steps stageIdx back to the stage just cleared and reloads it into the
                    // intro state.
                    stageIdx--;
                    stageIdx = stages[stageIdx].level;
                    maxIdx = stages[stageIdx].enemyTypes;
                    stageBg = stages[stageIdx].backgroundImage;
                    timeLeft = stages[stageIdx].timeLimit;
                    timeRate = stages[stageIdx].tileSize;
                    targetScore = stages[stageIdx].targetScore;
                    moneyFill = 0;
                    timeTick = 0;
                    timeFrames = stages[stageIdx].spawnDelay;
                    stageCfg = new int[stages[stageIdx].tileFlags.length];
                    for(int i = 0; i < stageCfg.length; i++)
                        stageCfg[i] = stages[stageIdx].tileFlags[i];

                    answers = new int[stages[stageIdx].speed];
                    playerAnswers = new int[stages[stageIdx].speed];
                    loadStageBackground();
                    addComboTokens();
                    loadStageNoteSprite();
                    loadStageNoteBgSprite();
                    hintDismissed = false;
                    clearFlag = false;
                    stageFailed = false;
                    score = 0;
                    comboActive = false;
                    comboCount = 0;
                    comboTicks = 0;
                	stopMusic();
					playMusic(0);
                    state = 3;
                }
                else if(menuIndex == 0)
                {
                	// Only clearing stage 30 pushes stageIdx to 31. In that case the break flag is
                	// saved, the ending scene's sprites load, and state 9 begins.
                	if(stageIdx >= 31)
            		{  
            			isBroken = true;
            			save = new SaveStore(isBroken);
            			System.out.println("save isBroken: " + isBroken);            	    		
            			save.saveFlag(2, isBroken);
            			balloons = new Sprite[3];
            			try {
                			Image i7 = Image.createImage("/images/baloon01.png");
                			Image i8 = Image.createImage("/images/baloon02.png");
                			Image i9 = Image.createImage("/images/baloon03.png");
                			
                			balloons[0] = new Sprite(i7);
                			balloons[1] = new Sprite(i8);
                			balloons[2] = new Sprite(i9);
                			
                		} catch (IOException e) {}
                		balloons[0].setPosition(baseX + 54, baseY + 201);
                		balloons[1].setPosition(baseX + 80, baseY + 83);
                		balloons[2].setPosition(baseX + 150, baseY + 163);
                		try {
            				Image img2 = Image.createImage("/images/stagechoose/asys_mapbg2.png");
            				mapBg2 = new Sprite(img2); 
            	     	} catch (IOException e) {}
            	        mapBg2.setPosition(baseX + 86, baseY + 134);
            	        
            	        try {
            				Image img1 = Image.createImage("/images/stagechoose/asys_mapbg.png");	
            				mapBg = new Sprite(img1);
            	     	} catch (IOException e) {}		
            	        mapBg.setPosition(baseX, baseY);
            	        
            	        try 
        		  		{
        		  		     Image ganeovenimg = Image.createImage("/images/ganeoven.png");
        		  		     ganeoven = new Sprite(ganeovenimg, ganeovenimg.getWidth(), ganeovenimg.getHeight());           
        		  		} catch(IOException ioe) { }  
        		  		          
        		  		ganeoven.setPosition(ganeovenX, ganeovenY);
        		  		
        		  		loadEffectSprites();
        		  		state = 9;  
            		}
                	else
                	{
                		System.out.println("下一關1");
                    	System.out.println("mapArr[stageLv]: " + stageResults[stageIdx]);
                    	System.out.println("test stageLv: " + stageIdx);
                    	// The stage being entered is unlocked with 4 if it had no mark, then saved
                    	// before its settings load.
                    	if(stageResults[stageIdx] == -1)
                    	{
                    		System.out.println("下一關2");
                    		stageResults[stageIdx] = 4;                        					
                    	}
                    	save.saveScores(stageResults); 
                        stageIdx = stages[stageIdx].level;
                        maxIdx = stages[stageIdx].enemyTypes;
                        stageBg = stages[stageIdx].backgroundImage;
                        timeLeft = stages[stageIdx].timeLimit;
                        timeRate = stages[stageIdx].tileSize;
                        targetScore = stages[stageIdx].targetScore;
                        moneyFill = 0;
                        timeTick = 0;
                        timeFrames = stages[stageIdx].spawnDelay;
                        stageCfg = new int[stages[stageIdx].tileFlags.length];
                        for(int i = 0; i < stageCfg.length; i++)
                            stageCfg[i] = stages[stageIdx].tileFlags[i];

                        answers = new int[stages[stageIdx].speed];
                        playerAnswers = new int[stages[stageIdx].speed];
                        loadStageBackground();
                        addComboTokens();
                        loadStageNoteSprite();
                        loadStageNoteBgSprite();
                        hintDismissed = false;
                        clearFlag = false;
                        stageFailed = false;
                        score = 0;
                        comboActive = false;
                        comboCount = 0;
                        comboTicks = 0;
                    	stopMusic();
						playMusic(0);
                        state = 3;

                	}	
                }
                // Reset for the next time state 10 is reached.
                stageEnd = false;
                menuIndex = 0;
            } else 
            if(state == 5)
            	leaveStage();
            else
            if(state == 9)
            	leaveStage();
            else
            if(state == 11)
            {
                endRequested = false;
                noteFrame = 0;
                state = 3;
            }
        }
        // Cleared last, so each request triggers exactly one transition.
        fadeRequested = false;
    }
    
    /**
     * Records stageIdx and money in save slot 1 through a new SaveStore.
     */
    private void saveProgress()
    {
        save = new SaveStore(stageIdx,money);
        System.out.println("save stageLv: " + stageIdx);
        save.saveStage(1, stageIdx,money);     
    }
    
    /**
     * Starts one of three tracks: 0 in-game, 1 win, 2 lose, clamping a negative volume to 0. Only
     * the in-game track loops, and only when state is not 7. Every caller runs stopMusic first, so
     * bgm is replaced rather than doubled.
     */
    private void playMusic(int index)
	{
		if(index == 0)
		{
			if(state == 7)
			{
				bgm = new SoundPlayer("/sounds/new_in_game.mid", "audio/midi");
				bgm.setLooping(false);
				int currentVolume = MainCanvas.getVolume();
				if(currentVolume < 0)
					currentVolume = 0;
				bgm.setVolume(currentVolume);
				bgm.play(1);
			} else
			{
				bgm = new SoundPlayer("/sounds/new_in_game.mid", "audio/midi");
				bgm.setLooping(true);
				int currentVolume = MainCanvas.getVolume();
				if(currentVolume < 0)
					currentVolume = 0;
				bgm.setVolume(currentVolume);
				bgm.play(1);
			}
		} else
		if(index == 1)
		{
			if(state == 4)
			{
				bgm = new SoundPlayer("/sounds/new_win.mid", "audio/midi");
				bgm.setLooping(false);
				int currentVolume = MainCanvas.getVolume();
				if(currentVolume < 0)
					currentVolume = 0;
				bgm.setVolume(currentVolume);
				bgm.play(1);
			} else
			{
				bgm = new SoundPlayer("/sounds/new_win.mid", "audio/midi");
				bgm.setLooping(false);
				int currentVolume = MainCanvas.getVolume();
				if(currentVolume < 0)
					currentVolume = 0;
				bgm.setVolume(currentVolume);
				bgm.play(1);
			}
		} else
		if(index == 2)
		{
			if(state == 6)
			{
				bgm = new SoundPlayer("/sounds/new_lose.mid", "audio/midi");
				bgm.setLooping(false);
				int currentVolume = MainCanvas.getVolume();
				if(currentVolume < 0)
					currentVolume = 0;
				bgm.setVolume(currentVolume);
				bgm.play(1);
			} else
			{
				bgm = new SoundPlayer("/sounds/new_lose.mid", "audio/midi");
				bgm.setLooping(false);
				int currentVolume = MainCanvas.getVolume();
				if(currentVolume < 0)
					currentVolume = 0;
				bgm.setVolume(currentVolume);
				bgm.play(1);
			}
		}
	}
    
	/**
	 * Stops and releases bgm when one exists; does nothing when bgm is null.
	 */
	private void stopMusic()
	{	
		if(bgm != null)
		{
			bgm.stop();
			bgm = null;
			System.gc();
		}
	}
	/**
	 * Blanks the screen, stops the music, and ends runLoop with GameState.sceneId set to 8.
	 */
	private void leaveStage()
	{
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0,  canvas.getWidth(), canvas.getHeight());
		if(bgm != null)
		{
		  bgm.stop();
		  bgm = null;
		}
		exitRequested = true;
		GameState.sceneId = 8;
		System.gc();
	}

}
