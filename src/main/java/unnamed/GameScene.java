/*
 * Abstract base for the game's scenes: it builds the shared level tables, loads and frees sprites
 * page by page, and draws the in-game HUD with a two-digit score, a combo marker and sliding text
 * messages. It also runs the end-of-level sequence as a phase machine: camera scroll, star rating,
 * light burst, rating panel and retry hints. The expected order is initLevelData once, then
 * loadSprites for every page below getLoadPageCount before resetState or enterPhase, which touch
 * those sprites. Each frame a subclass calls tick and drawHud, plus updateAnimation, drawOverlay
 * and drawBurst during results. Camera, centre and sprite state is held in static fields, so every
 * scene instance shares it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply the per-scene update, paint and lifecycle methods. They drive the shared HUD
 * and result helpers defined here through the protected final methods.
 */
public abstract class GameScene {

    public static int startMode;
    /**
     * Bit set built by handleKey: 1 for key 4, 2 for key 6, 4 for key 2, 8 for key 8 and 16 for
     * key 5. A bit stays set from its press event until its release event.
     */
    protected int keyMask;
    /**
     * Raw key code from the last type 3 event, or -1 when none is waiting; resetCursor puts it
     * back to -1.
     */
    protected int pressedKey = -1;
    public static int sceneIndex;
    protected int stage;
    protected boolean paused;
    protected int accumulatedTime;
    public static TextStyle titleFont;
    public static TextStyle hudFont;
    public static TextStyle textFont;
    /**
     * Indexed by element type, 26 entries. Indexes 11 and 12 are never assigned, so they keep the
     * array default of false.
     */
    public static boolean[] clickableTypes;
    /**
     * RGB colour per element type, same indexing as clickableTypes; indexes 11 and 12 stay 0.
     */
    public static int[] levelColors;
    /**
     * Player count compared with the star limits in computeStars. drawHud shows only its last two
     * digits.
     */
    public static int score;
    /**
     * Par value the star limits are derived from: each limit is elapsedTime minus an entry of
     * thresholds.
     */
    public static int elapsedTime;
    /**
     * When false, computeStars leaves starCount and the saved stars untouched, and enterPhase goes
     * to the no-rating branch (phase 52).
     */
    public static boolean gameActive;
    /**
     * Indexed [temple - 1][adjustLevelIndex(temple, level)][rating]; entry 0 gives the 3-star
     * limit, 1 the 2-star limit and 2 the 1-star limit.
     */
    public static int[][][] thresholds;

    protected abstract void updateLogic();

    /**
     * Must run before computeStars, loadResultData or the phase 57 tip text, because those index
     * thresholds without a null check.
     */
    public static void initLevelData() {
        clickableTypes = new boolean[26];
        clickableTypes[0] = false;
        clickableTypes[1] = false;
        clickableTypes[2] = true;
        clickableTypes[3] = false;
        clickableTypes[4] = true;
        clickableTypes[5] = true;
        clickableTypes[6] = true;
        clickableTypes[7] = true;
        clickableTypes[8] = true;
        clickableTypes[9] = true;
        clickableTypes[10] = true;
        clickableTypes[13] = true;
        clickableTypes[14] = true;
        clickableTypes[15] = true;
        clickableTypes[16] = true;
        clickableTypes[17] = true;
        clickableTypes[18] = true;
        clickableTypes[19] = true;
        clickableTypes[20] = false;
        clickableTypes[21] = false;
        clickableTypes[22] = false;
        clickableTypes[23] = false;
        clickableTypes[24] = false;
        clickableTypes[25] = false;

        levelColors = new int[26];
        levelColors[0] = 0xFF00DB;
        levelColors[1] = 0xFFD800;
        levelColors[2] = 0x808080;
        levelColors[3] = 0x232323;
        levelColors[4] = 0xDE2223;
        levelColors[5] = 0x2E86F7;
        levelColors[7] = 0x9F32AA;
        levelColors[6] = 0xF38634;
        levelColors[10] = 0x678998;
        levelColors[8] = 0x31BCFD;
        levelColors[9] = 0x31C93A;
        levelColors[13] = 0xDE2223;
        levelColors[14] = 0x2E86F7;
        levelColors[16] = 0x9F32AA;
        levelColors[15] = 0xF38634;
        levelColors[19] = 0x678998;
        levelColors[17] = 0x31BCFD;
        levelColors[18] = 0x31C93A;
        levelColors[20] = 0x928451;
        levelColors[21] = 0x928451;
        levelColors[22] = 0x928451;
        levelColors[23] = 0xFFFF00;
        levelColors[24] = 0x808080;
        levelColors[25] = 0xFF00DB;

        // star limits are par minus these: 3 stars up to par - 2 clicks, 2 up to par - 1, 1 up to par
        thresholds = new int[10][12][];
        // Covers 10 temples with 12 levels each. Any temple or adjusted level index outside these
        // ranges throws ArrayIndexOutOfBoundsException when the limits are read.
        for (int t = 0; t < 10; t++) {
            for (int l = 0; l < 12; l++) {
                thresholds[t][l] = new int[] {2, 1, 0};
            }
        }
    }

    /**
     * Restarts the stage without replaying the opening messages and drops any queued unlock
     * messages. boardSprite must already be loaded (page 2) because enterStage reads its frames.
     */
    protected final void resetState() {
        enterStage(false);
        pendingKey = -1;
        pendingFlag = -1;
    }

    /**
     * A hidden scene has no load pages; otherwise the loader walks pages 0 to 10, which match the
     * branches in loadSprites.
     */
    public int getLoadPageCount() {
        if (hidden) {
            return 0;
        }
        return 11;
    }

    /**
     * Loads one group of sprites per call so the caller can spread loading over several frames.
     * Every sprite goes through loadSprite and is recorded for unloadSprites. A page number
     * outside 0 to 10 loads nothing.
     */
    public void loadSprites(int page) {
        // Set before the hidden check, so hidden scenes still get the size used by the slide-in
        // slots.
        screenSize = Math.max(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        if (hidden) {
            return;
        }
        // Page 0 holds the time icon and star-row strip that drawResult needs.
        if (page == 0) {
            timeIcon = loadSprite(65797, false);
            starRowSprite = loadSprite(65837, false);
            return;
        }
        if (page >= 1 && page <= 4) {
            switch (page) {
                case 1:
                    leftBorder = loadSprite(65803, false);
                    tileSprite = loadSprite(65804, false);
                    edgeSprite = loadSprite(65802, false);
                    return;
                case 2:
                    boardSprite = loadSprite(new int[]{65859, 65860, 65861}, false);
                    return;
                case 3:
                    timerIcon = loadSprite(65801, false);
                    digitSprite = loadSprite(65794, false);
                    comboSprite = loadSprite(65857, true);
                    return;
                case 4:
                    // The order of these ids fixes which piece lands at each hudSprites index.
                    // Index 4 is later used as the box margin and padding.
                    int[] indices = new int[]{65924, 65923, 65917, 65921, 65916, 65922, 65920, 65918, 65919};
                    hudSprites = new Sprite[indices.length];
                    for (int i = 0; i < indices.length; i++) {
                        hudSprites[i] = loadSprite(indices[i], false);
                    }
                    return;
                default:
                    return;
            }
        } else if (page == 5) {
            panelSprite = loadSprite(new int[]{65867, 65879, 65866, 65862, 65863, 65869}, true);
        } else if (page == 6) {
            mascotSprite = loadSprite(65683, false);
            panelBg = loadSprite(65880, false);
            coinSprite = loadSprite(65758, true);
        } else if (page == 7) {
            buttonSprites = new Sprite[4];
            buttonSprites[0] = loadSprite(65877, true);
            buttonSprites[1] = loadSprite(65876, true);
            buttonSprites[2] = loadSprite(65874, true);
            buttonSprites[3] = loadSprite(65875, true);
        } else if (page == 8) {
            pageSprite = loadSprite(65841, true);
            pageLabel = loadSprite(65853, true);
            // The bonus welcome message is only armed on the very first play: temple 1 level 1
            // while both highest-reached values are still 1.
            hasBonus = TempleGame.smTempleToPlay == 1 && TempleGame.smLevelToPlay == 1
                    && TempleGame.smHighestTemple == 1 && TempleGame.smHighestLevel == 1;
            bonusActive = false;
            bonusReady = false;
            // With a bonus, bonusIndex starts at 0; otherwise -1 marks it unused.
            bonusIndex = hasBonus ? 0 : -1;
        } else if (page == 9) {
            starSprites = new Sprite[3];
            starSprites[0] = loadSprite(65840, true);
            starSprites[1] = loadSprite(65839, true);
            starSprites[2] = loadSprite(65838, true);
        } else if (page == 10) {
            shineSprite = loadSprite(65952, true);
        }
    }

    /**
     * Releases every sprite created through loadSprite by any instance, since the registry is
     * static. Then it clears this scene's references so stale sprites are not drawn. Sparkle
     * sprites from loadSparkles are not in the registry and are handled separately by
     * releaseSparkles.
     */
    public void unloadSprites() {
        if (pendingSprites != null) {
            for (int i = 0; i < pendingSprites.size(); i++) {
                ((Sprite) pendingSprites.elementAt(i)).release();
            }
            // Dropping the list lets the next loadSprite start a new registry.
            pendingSprites = null;
        }
        timeIcon = null;
        leftBorder = null;
        tileSprite = null;
        edgeSprite = null;
        boardSprite = null;
        timerIcon = null;
        digitSprite = null;
        comboSprite = null;
        hudSprites = null;
        panelSprite = null;
        mascotSprite = null;
        panelBg = null;
        coinSprite = null;
        buttonSprites = null;
        pageSprite = null;
        pageLabel = null;
        starSprites = null;
        shineSprite = null;
        CritterSwarm.release();
        LayerScene.release();
    }

    /**
     * Forgets any stored key code and clears every direction bit, so held keys are not carried
     * into the next state.
     */
    protected final void resetCursor() {
        pressedKey = -1;
        keyMask = 0;
    }

    protected final void setStage(int stage) {
        this.stage = stage;
    }

    public abstract int update(int delta);

    public abstract void paint(Graphics g);

    /**
     * Handles a key event. Type 0 sets the key's bit in the key mask,
     * type 1 clears it and type 3 stores the raw key code.
     */
    public void handleKey(int key, int type) {
        // Only press (0) and release (1) events touch the mask. Keys other than 2, 4, 5, 6 and 8
        // map to 0, so they leave it unchanged.
        if (type == 0 || type == 1) {
            int mask = 0;
            switch (GameScreen.mapKeyCode(key)) {
                case Canvas.KEY_NUM2: mask = 4; break;
                case Canvas.KEY_NUM4: mask = 1; break;
                case Canvas.KEY_NUM5: mask = 16; break;
                case Canvas.KEY_NUM6: mask = 2; break;
                case Canvas.KEY_NUM8: mask = 8; break;
                default: break;
            }
            // For example, releasing key 6 clears bit 2 and keeps any other held direction bits.
            if (type != 0) {
                keyMask &= ~mask;
            } else {
                keyMask |= mask;
            }
        } else if (type == 3) {
            // Type 3 keeps the unmapped raw code. Any other type is ignored.
            pressedKey = key;
        }
    }

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onResume();

    public abstract int getNextScene();

    public abstract boolean isFinished();

    public static void enableAllAchievements() {
        GridMenu.enableAllCells();
    }

    // ==================== Shared Gameplay State ====================

    private static int hudSlot = -1;

    /** Larger of screen width and height */
    private int screenSize;

    public int targetIndex = -1;
    protected boolean finished = false;
    private boolean initialized = false;

    /** Whether the HUD is running */
    private boolean active;

    private Sprite leftBorder;
    private Sprite tileSprite;
    private Sprite edgeSprite;

    private Sprite timerIcon;

    private Sprite digitSprite;

    private Sprite comboSprite;

    /** Countdown while the combo sprite is shown */
    private int comboTimer;

    /** Flash accumulator: 0 = idle, otherwise the score blinks */
    private int flashTimer;

    private Sprite boardSprite;

    /** Nine pieces of the message box */
    private Sprite[] hudSprites;

    /** Current message text, null = no message displayed */
    private String popupText;
    /**
     * Anchor of the popup box, taken from board frame 0 in enterStage; the box slides left of this
     * point by the tween value.
     */
    private int popupX;
    private int popupY;

    /** Remaining time for current message display */
    private int popupTimeLeft;

    /** ID of the last shown message */
    protected int messageId;

    /** Whether message 69 has been shown */
    public static boolean introShown;

    /** Whether the tutorial message has been shown */
    public static boolean tutorialShown;

    /** Popup slide animation */
    private Tween popupTimer;

    private Sprite timeIcon;
    private Sprite starRowSprite;

    /** Start the current stage (board, popup and slide-in slot) */
    private void enterStage(boolean resetAll) {
        wrappedLines = null;
        wrappedFont = null;
        popupTimer = new Tween();
        // Sequence 0 is set first so that frame 0 can be read for the popup anchor: x of the
        // frame, y at half its height.
        boardSprite.setSequence(0, 1, true);
        Frame bg0 = boardSprite.getFrame(0);
        popupX = bg0.getX();
        popupY = bg0.getY() + (bg0.getHeight() >> 1);
        setBoardStage(0);
        popupText = null;
        // Opening messages play only on a full entry; a restart through resetState skips them.
        if (resetAll) {
            if (hasBonus) {
                showMessage(67, -1);
            }
            if (TempleGame.smTempleToPlay == 1 && TempleGame.smLevelToPlay == 4 && !tutorialShown) {
                showMessage(70, 0);
                tutorialShown = true;
            }
        }
        // The slot travels over a quarter of the larger screen side. drawHud subtracts that same
        // quarter, so the HUD moves in from above until the slot finishes.
        hudSlot = TempleGame.allocateSlot(hudSlot, screenSize >> 2, 20, resetAll, 0);
        comboTimer = 0;
        active = true;
        flashTimer = 0;
    }

    /**
     * Stop the current stage.
     */
    protected final void exitStage() {
        // With popupTimer null, showMessage returns at once until the next enterStage. tick and
        // drawHud stop because active is false.
        popupTimer = null;
        popupText = null;
        comboTimer = 0;
        active = false;
        flashTimer = 0;
    }

    /**
     * Change the background animation stage.
     */
    protected final void setBoardStage(int stage) {
        // Restarts the board animation on the given sequence with -1 as the second argument, as
        // done after enterStage's frame read.
        boardSprite.setSequence(stage, -1, true);
    }

    /**
     * Display a message for the given duration (millis), extended by the text length.
     * <p>
     * Message 69 is only shown once.
     *
     * @param id       message ID (index into string table)
     * @param duration display time (negative = practically forever, 0 = 3 seconds)
     */
    protected final void showMessage(int id, int duration) {
        // Messages are ignored while the stage is stopped, because the slide tween does not exist
        // then.
        if (popupTimer == null) {
            return;
        }
        // Once introShown is set, every later request for message 69 is dropped, for every scene,
        // because the flag is static.
        if (id == 69) {
            if (introShown) {
                return;
            }
            introShown = true;
        }
        messageId = id;
        if (duration < 0) {
            duration = 100000000;
        } else if (duration == 0) {
            duration = 3000;
        }
        popupText = GameScreen.getString(id);
        // Each character adds 50 ms. For example, a 20-character text with duration 0 stays 3000 +
        // 1000 = 4000 ms. A negative duration uses 100000000 ms, so that message effectively stays
        // until replaced or cleared.
        popupTimeLeft = duration + popupText.length() * 50;
        // Started with false as the third argument; tick later tests forward to tell this entry
        // run from the exit run.
        popupTimer.start(GameScreen.getScreenWidth(), 12, false, 2, false);
    }

    protected final void clearPopup() {
        popupText = null;
    }

    /**
     * Advances the HUD by delta ms: slot, combo and board animations, combo countdown, popup
     * lifetime and score flashing. It does nothing while the stage is stopped.
     */
    protected final void tick(int delta) {
        if (!active) {
            return;
        }
        TempleGame.advanceSlot(hudSlot);
        comboSprite.advance(delta);
        if (comboTimer > 0) {
            comboTimer -= delta;
        }
        boardSprite.advance(delta);
        // The popup slide is held until the HUD slot has finished moving in, so a message does not
        // slide in over a HUD that is still moving.
        popupTimer.setPaused(!TempleGame.isSlotDone(hudSlot));
        // When the display time runs out, a popup that is still on its entry run is restarted with
        // true as the third argument to slide out. Otherwise it is cleared once its run is done.
        if (popupTimeLeft > 0 && (popupTimeLeft -= delta) <= 0) {
            if (popupTimer.running && !popupTimer.forward) {
                popupTimer.start(GameScreen.getScreenWidth(), 12, true, 1, false);
            } else if (popupTimer.running && popupTimer.isDone()) {
                popupText = null;
            }
        }
        // A finished forward (exit) run removes the text even when the countdown branch above did
        // not fire.
        if (popupTimer.running && popupTimer.isDone() && popupTimer.forward) {
            popupText = null;
        }
        // Flashing starts when phase 54 sets flashTimer to 1; from then on it grows by delta each
        // tick and drawHud blinks from it.
        if (flashTimer != 0) {
            flashTimer += delta;
        }
    }

    /**
     * Draws the HUD strip, score digits, combo marker, board and any popup. slotOffset moves all
     * of it vertically while the HUD slot is still sliding in.
     */
    protected final void drawHud(Graphics g) {
        if (!active) {
            return;
        }
        int slotOffset = 0;
        boolean slotActive = !TempleGame.isSlotDone(hudSlot);

        if (slotActive) {
            // The slot value minus a quarter of screenSize gives a negative offset that shrinks to
            // 0 as the slot finishes.
            slotOffset = TempleGame.getSlotValue(hudSlot) - (screenSize >> 2);
        }

        int borderWidth = leftBorder.getWidth();
        // Tiles start a quarter of the border width inside the border and step by three quarters
        // of their own width, so they overlap. For example, a 40 px tile steps 30 px until the
        // screen width is reached.
        int tileX = borderWidth - (borderWidth >> 2);
        int tileWidth = tileSprite.getWidth();
        int tileStep = tileWidth - (tileWidth >> 2);
        while (tileX < GameScreen.getScreenWidth()) {
            tileSprite.draw(g, tileX, slotOffset);
            tileX += tileStep;
        }
        leftBorder.draw(g, 0, slotOffset);
        edgeSprite.draw(g, GameScreen.getScreenWidth(), slotOffset);

        // while flashing, the score is hidden every other half second
        if (flashTimer == 0 || flashTimer % 1000 < 500) {
            timerIcon.draw(g, GameScreen.getScreenWidth(), slotOffset);
            // Only the last two digits are drawn and a negative score shows as 00. For example, a
            // score of 137 draws 3 then 7.
            int remainder = score % 100;
            if (remainder < 0) {
                remainder = 0;
            }
            digitSprite.reset(remainder / 10);
            digitSprite.draw(g, GameScreen.getScreenWidth(), slotOffset);
            int digitWidth = digitSprite.getFrame(0).getWidth();
            // The combo marker is drawn only while comboTimer is positive, at the units digit
            // position and before that digit.
            if (comboTimer > 0) {
                comboSprite.draw(g, GameScreen.getScreenWidth() + digitWidth, slotOffset);
            }
            digitSprite.reset(remainder % 10);
            digitSprite.draw(g, GameScreen.getScreenWidth() + digitWidth, slotOffset);
        }

        boardSprite.draw(g, 0, slotOffset);

        if (popupText != null) {
            // The box width is the widest wrapped line plus both margins. The wrap width leaves
            // room for both margins right of popupX.
            int margin = hudSprites[4].getWidth();
            int bothMargins = margin << 1;
            int maxTextWidth = GameScreen.getScreenWidth() - bothMargins - popupX;
            int textBoxWidth = 0;
            String[] lines = MenuPanel.wrapText(popupText, textFont, maxTextWidth);
            for (int i = 0; i < lines.length; i++) {
                int lineWidth = textFont.getStringWidth(lines[i]) + bothMargins;
                if (textBoxWidth < lineWidth) {
                    textBoxWidth = lineWidth;
                }
            }
            // Height is one text line per wrapped line plus one margin-piece height, half above
            // and half below the text.
            int textBoxHeight = textFont.getTextHeight() * lines.length + hudSprites[4].getHeight();
            // The tween value moves the box left of its anchor, giving the slide motion.
            int offsetX = popupTimer.getValue();
            int boxX = popupX - offsetX;
            int boxY = popupY - textFont.getTextHeight();
            TempleGame.tileSpriteArea(g, hudSprites, boxX, boxY + slotOffset, textBoxWidth, textBoxHeight);
            int currentY = boxY + (hudSprites[4].getHeight() >> 1);
            for (int i = 0; i < lines.length; i++) {
                // Anchor 17 is the MIDP HCENTER|TOP combination, so each line is centred in the
                // box.
                textFont.drawText(g, lines[i], boxX + (textBoxWidth >> 1), currentY + slotOffset, 17);
                currentY += textFont.getTextHeight();
            }
        }
    }

    // ==================== Scene Transition UI ====================

    /** Slot reference for scene transition animation */
    private static int resultHandle = -1;

    /** Whether scene transition UI is active */
    private boolean resultVisible;

    private TextStyle resultFont = null;

    private String stageTitle;

    private String stageName;
    private String star1Label;
    private String star2Label;
    private String star3Label;

    /**
     * Only used for its width, to space the columns of the result rows.
     */
    private static String widthSample = "= xxx";
    private static String labelPrefix = "= ";
    private static String countSuffix = "x";

    /**
     * Rating from computeStars, 0 to 3. It indexes the hint strings and, minus one, starSprites.
     */
    private int starCount;
    protected boolean hasBonus;
    protected boolean bonusActive;
    protected boolean bonusReady;
    protected int bonusIndex;

    protected Sprite[] buttonSprites;

    protected Sprite pageSprite;
    protected Sprite pageLabel;

    /**
     * Unlock event waiting to be announced by updateButtons, or -1 for none.
     */
    private int pendingKey;
    private int pendingFlag;

    /**
     * Per key id, whether its unlock message has been shown; static so each message appears once
     * per run of the program.
     */
    public static boolean[] keyUnlocked = new boolean[26];

    public static boolean[] flagUnlocked = new boolean[6];

    /**
     * Result sequence state: 0 to 3 scroll in the result card, 4 and 52 wait on the hint, 50 to 57
     * run the rating, 58 waits for input, and 100 means idle.
     */
    private int phase;

    /**
     * Camera x at the start of the result scroll; the scroll ends at this value minus the screen
     * width.
     */
    private int savedX;
    private int scrollStep;
    private Tween scrollTween = new Tween();

    private boolean canRetry;

    private static boolean showPanel;
    private Sprite panelSprite;
    private int panelX;
    private static boolean showSummary;
    private Sprite mascotSprite;

    /**
     * Rest position of the mascot, used when its tweens are not running.
     */
    private int targetX;
    private int targetY;
    private Tween targetTweenX;
    private Tween targetTweenY;
    private Sprite panelBg;
    /**
     * x of panelBg during phase 54; it starts at the screen width and drops each update.
     */
    private int panelSlide;

    /**
     * Offset of the coin sprite from the camera-relative left edge during the scroll phases.
     */
    private int labelOffset;
    private Sprite coinSprite;
    private boolean coinsVisible;
    private boolean coinsMoving;
    private int coinX;

    private String hintText;
    private Tween hintTween;
    public static boolean bonusRunning;

    private static Sprite[] starSprites;

    private Tween hintSlide;
    /**
     * World coordinates shared with subclasses. A world x is drawn at x - cameraX + cameraOffset,
     * the conversion used throughout this class.
     */
    protected static int centerX;
    protected static int centerY;
    protected static boolean isAnimating;
    protected static int cameraOffset;
    protected static int baseY;
    protected static int cameraX;
    protected static int offsetY;

    private static Sprite shineSprite;
    /**
     * Burst timer in ms, then the width and inner inset of the light bars drawn by drawBurst.
     */
    private static int burstCount;
    private static int burstWidth;
    private static int burstOffset;

    private static Sprite sparkleA;
    private static Sprite sparkleB;
    private static Sprite sparkleC;

    /**
     * Wall-clock time used by phase 52 (and 4) to wait 2 s, and by phase 50.
     */
    private static long lastTickTime;
    /**
     * State of randomInt's generator, seeded from the clock.
     */
    private static long randomSeed = System.currentTimeMillis();

    /**
     * Every sprite created through loadSprite, so unloadSprites can release all of them.
     */
    private static Vector pendingSprites;

    /**
     * Tip text wrapped by wrapText and drawn in phase 58. enterStage clears it.
     */
    private static String[] wrappedLines;
    private static int wrappedWidth;
    private static int wrappedHeight;
    private static TextStyle wrappedFont;

    /**
     * Claims the result card slot, then builds the title, level name and the three limit labels.
     * Needs the title font and initLevelData.
     */
    private void loadResultData(boolean resetAll) {
        resultHandle = TempleGame.allocateSlot(resultHandle, screenSize, 32, resetAll, 2);
        resultVisible = true;
        resultFont = titleFont;
        // The temple value is 1-based, so 1 is subtracted before indexing the name table.
        stageTitle = GameScreen.getString(TempleGame.smTempleName[TempleGame.smTempleToPlay - 1]);
        stageName = TempleGame.getLevelLabel(TempleGame.smTempleToPlay, TempleGame.smLevelToPlay);
        int templeIndex = TempleGame.smTempleToPlay - 1;
        int levelIndex = TempleGame.adjustLevelIndex(TempleGame.smTempleToPlay, TempleGame.smLevelToPlay);
        // With elapsedTime 10 and limits {2, 1, 0}, the labels read the prefix plus 8, 9 and 10,
        // each followed by the suffix.
        star1Label = labelPrefix + (elapsedTime - thresholds[templeIndex][levelIndex][0]) + countSuffix;
        star2Label = labelPrefix + (elapsedTime - thresholds[templeIndex][levelIndex][1]) + countSuffix;
        star3Label = labelPrefix + (elapsedTime - thresholds[templeIndex][levelIndex][2]) + countSuffix;
    }

    /**
     * Advances the result card slide only while the card is shown.
     */
    public final void tickResult() {
        if (resultVisible) {
            TempleGame.advanceSlot(resultHandle);
        }
    }

    /**
     * Draws the result card: scroll background and title, then three rows, each with a star frame,
     * a limit label, the time icon and a reward. Everything is moved by the card's slide offset,
     * which reaches 0 when the slot value equals screenSize.
     */
    public final void drawResult(Graphics g) {
        if (!resultVisible) {
            return;
        }
        int titleHeight = TempleGame.getScrollSpan();
        int top = GameScreen.getScreenHeight() / 3;
        int lineHeight = Math.max(timeIcon.getHeight(), textFont.getTextHeight());
        int rowHeight = Math.max(starRowSprite.getHeight(), lineHeight);
        int columnX = GameScreen.getScreenWidth() / 3;
        // The first row sits half a title span plus half a row below the top third of the screen.
        // Each later row is one rowHeight lower.
        int firstRowY = top + (titleHeight >> 1) + (rowHeight >> 1);
        int slide = TempleGame.getSlotValue(resultHandle) - screenSize;
        int rowY = firstRowY + slide;
        int titleY = top + slide;
        TempleGame.drawScrollBackground(g, titleY);
        drawText(g, resultFont, stageTitle, GameScreen.getScreenWidth() >> 1, titleY, 33);
        // For temple 1, levels 4, 7 and 8 get fixed subtitles in place of the level name.
        if (TempleGame.smTempleToPlay == 1) {
            if (TempleGame.smLevelToPlay == 4) {
                drawText(g, textFont, "\u573a\u666f 3", GameScreen.getScreenWidth() >> 1, titleY, 17);
            } else if (TempleGame.smLevelToPlay == 7) {
                drawText(g, textFont, "\u573a\u666f 4", GameScreen.getScreenWidth() >> 1, titleY, 17);
            } else if (TempleGame.smLevelToPlay == 8) {
                drawText(g, textFont, "\u573a\u666f 5", GameScreen.getScreenWidth() >> 1, titleY, 17);
            } else {
                drawText(g, textFont, stageName, GameScreen.getScreenWidth() >> 1, titleY, 17);
            }
        } else {
            drawText(g, textFont, stageName, GameScreen.getScreenWidth() >> 1, titleY, 17);
        }
        int sampleWidth = textFont.getStringWidth(widthSample);
        int starWidth = starRowSprite.getWidth();
        int iconWidth = timeIcon.getWidth();
        int templeIndex = TempleGame.smTempleToPlay - 1;
        GameCanvas2.needRedraw = false;

        // one row per star rating: star frame, time label, icon and reward
        timeIcon.draw(g, columnX + (sampleWidth >> 1) + (iconWidth >> 1), rowY);
        drawText(g, textFont, star1Label, columnX, rowY, 3);
        starRowSprite.reset(0);
        starRowSprite.draw(g, columnX - (sampleWidth >> 1) - (starWidth >> 1), rowY);
        // The reward columns are placed at fixed pixel offsets from the sum of the three widths,
        // for example 25 px before the reward text for the prefix.
        drawText(g, textFont, "= ", columnX + sampleWidth + iconWidth + starWidth - 25, rowY, 3);
        drawText(g, textFont, Integer.toString(GameCanvas2.stageRewards[templeIndex][0]) + " x",
                columnX + sampleWidth + iconWidth + starWidth, rowY, 3);
        // Anchor 3 is the MIDP HCENTER|VCENTER combination, centring the mark on the row.
        g.drawImage(GameCanvas2.markImage, columnX + sampleWidth + iconWidth + starWidth + 40, rowY, 3);

        // Rows 2 and 3 repeat row 1 with star frame and reward index 1 and 2, matching labels 2
        // and 3.
        rowY += rowHeight;
        timeIcon.draw(g, columnX + (sampleWidth >> 1) + (iconWidth >> 1), rowY);
        drawText(g, textFont, star2Label, columnX, rowY, 3);
        starRowSprite.reset(1);
        starRowSprite.draw(g, columnX - (sampleWidth >> 1) - (starWidth >> 1), rowY);
        drawText(g, textFont, "= ", columnX + sampleWidth + iconWidth + starWidth - 25, rowY, 3);
        drawText(g, textFont, Integer.toString(GameCanvas2.stageRewards[templeIndex][1]) + " x",
                columnX + sampleWidth + iconWidth + starWidth, rowY, 3);
        g.drawImage(GameCanvas2.markImage, columnX + sampleWidth + iconWidth + starWidth + 40, rowY, 3);

        rowY += rowHeight;
        timeIcon.draw(g, columnX + (sampleWidth >> 1) + (iconWidth >> 1), rowY);
        drawText(g, textFont, star3Label, columnX, rowY, 3);
        starRowSprite.reset(2);
        starRowSprite.draw(g, columnX - (sampleWidth >> 1) - (starWidth >> 1), rowY);
        drawText(g, textFont, "= ", columnX + sampleWidth + iconWidth + starWidth - 25, rowY, 3);
        drawText(g, textFont, Integer.toString(GameCanvas2.stageRewards[templeIndex][2]) + " x",
                columnX + sampleWidth + iconWidth + starWidth, rowY, 3);
        g.drawImage(GameCanvas2.markImage, columnX + sampleWidth + iconWidth + starWidth + 40, rowY, 3);
    }

    /** Rates the run with 0 to 3 stars; unless skipSave is set the best rating is stored. */
    protected final void computeStars(boolean skipSave) {
        if (!gameActive) {
            return;
        }
        // The previous best is read before any write, so the stored rating can only stay the same
        // or rise.
        byte best = TempleGame.smLevelStars[TempleGame.smTempleToPlay - 1][TempleGame.adjustLevelIndex(TempleGame.smTempleToPlay, TempleGame.smLevelToPlay)];
        int templeIndex = TempleGame.smTempleToPlay - 1;
        int levelIndex = TempleGame.adjustLevelIndex(TempleGame.smTempleToPlay, TempleGame.smLevelToPlay);
        starCount = 0;
        if (gameActive) {
            // With elapsedTime 10 and limits {2, 1, 0}: a score of 8 gives 3 stars, 9 gives 2, 10
            // gives 1 and 11 gives 0.
            if (score <= elapsedTime - thresholds[templeIndex][levelIndex][0]) {
                starCount = 3;
            } else if (score <= elapsedTime - thresholds[templeIndex][levelIndex][1]) {
                starCount = 2;
            } else if (score <= elapsedTime - thresholds[templeIndex][levelIndex][2]) {
                starCount = 1;
            }
        }
        if (!skipSave) {
            TempleGame.smLevelStars[templeIndex][levelIndex] = (byte) Math.max(starCount, best);
        }
    }

    /**
     * Queues unlock messages. updateButtons shows them, one key message and any matching flag
     * message.
     */
    protected final void setPendingKeys(int pendingKey, int pendingFlag) {
        this.pendingKey = pendingKey;
        this.pendingFlag = pendingFlag;
    }

    /**
     * Choice 0 shows message 74 or 75 at random, choice 1 message 76 or 77; any other value shows
     * nothing.
     */
    protected final void triggerChoice(int choice) {
        if (choice == 0) {
            int[] messageIds = new int[] {74, 75};
            showMessage(messageIds[randomInt(2)], 0);
        } else if (choice == 1) {
            int[] messageIds = new int[] {76, 77};
            showMessage(messageIds[randomInt(2)], 0);
        }
    }

    /**
     * Advances the four button animations and the page sprites. It then announces at most one new
     * key unlock from the pending queue. Each unlock is shown only once because of keyUnlocked.
     */
    protected final void updateButtons(int delta) {
        buttonSprites[0].advance(delta);
        buttonSprites[1].advance(delta);
        buttonSprites[2].advance(delta);
        buttonSprites[3].advance(delta);
        pageSprite.advance(delta);
        pageLabel.advance(delta);

        if (pendingKey >= 0) {
            // Pairs of key id and message id. For example, a pending key 9 shows message 80.
            int[] keyUnlockData = {4, 78, 5, 79, 9, 80, 6, 81, 7, 82, 8, 83, 10, 84};
            for (int i = 0; i < keyUnlockData.length; i += 2) {
                // A key that is already unlocked, or not in the table, keeps pendingKey set, so no
                // message is shown for it.
                if (pendingKey == keyUnlockData[i] && !keyUnlocked[pendingKey]) {
                    keyUnlocked[pendingKey] = true;
                    showMessage(keyUnlockData[i + 1], 0);
                    pendingKey = -1;
                    break;
                }
            }
        }
        if (pendingFlag >= 0) {
            // Pairs of flag id and message id: flag 1 shows 72, flag 2 shows 73.
            int[] flagUnlockData = {1, 72, 2, 73};
            for (int i = 0; i < flagUnlockData.length; i += 2) {
                if (pendingFlag == flagUnlockData[i] && !flagUnlocked[pendingFlag]) {
                    flagUnlocked[pendingFlag] = true;
                    showMessage(flagUnlockData[i + 1], 0);
                    pendingFlag = -1;
                }
            }
        }
    }

    /**
     * Starts the result sequence. fromResult begins the camera scroll at phase 0; otherwise the
     * rating starts at phase 50. When the game was not played to a result, it goes to the plain
     * hint at phase 52. New tweens are created here because later phases start and stop them.
     */
    protected final void enterPhase(boolean fromResult) {
        if (!fromResult) {
            TempleGame.smLoading = false;
        }
        LayerScene.overlayVisible = false;
        showPanel = false;
        showSummary = false;
        bonusRunning = false;
        coinsVisible = false;
        canRetry = false;
        targetTweenX = new Tween();
        targetTweenY = new Tween();
        hintTween = new Tween();
        hintSlide = new Tween();

        // Phase 0 for the result scroll, 50 for a rating. The else branch below overrides this
        // with 52.
        phase = fromResult ? 0 : 50;
        if (fromResult) {
            LayerScene.overlayVisible = true;
            loadResultData(true);
        } else if (gameActive) {
            hintText = GameScreen.getString(54);
        } else {
            phase = 52;
            hintText = GameScreen.getString(53);
            // The hint banner starts sliding in over screenSize. Phase 52 waits for it before
            // moving on.
            hintTween.start(screenSize, 16, true, 2, false);
        }
        // Phase 52 compares against this time to wait 2 s.
        lastTickTime = System.currentTimeMillis();
        // Runs the first step at once, so phase 0 sets up its scroll or phase 50 moves to 51 in
        // this same call.
        updateAnimation(0);
    }

    /**
     * Called on input during the result sequence. The first call in a rating skips straight to the
     * rating text and returns false. Later calls close the result UI and return true.
     */
    protected final boolean tryRetry() {
        // The skip applies only once (canRetry false), only in rating phases (50 or above) other
        // than 58, and only for a played level.
        if (!canRetry && phase >= 50 && phase != 58 && gameActive) {
            phase = 56;
            GameScreen.clearLabels();
            canRetry = true;
            panelSprite.setSequence(3, -1, true);
            // The panel is placed half its width right of the screen's left edge in world terms,
            // the rest spot phase 57 slides toward.
            panelX = (panelSprite.getWidth() >> 1) + cameraX - cameraOffset;
            showSummary = false;
            coinsMoving = false;
            isAnimating = false;
            return false;
        }

        LayerScene.overlayVisible = false;
        resultVisible = false;
        // Opening messages are replayed only if the retry interrupts the scroll phases (below 50).
        enterStage(phase < 50);
        coinsVisible = false;
        showPanel = false;
        showSummary = false;
        // Phase 100 makes updateAnimation and drawOverlay do nothing until enterPhase runs again.
        phase = 100;
        targetTweenX = new Tween();
        targetTweenY = new Tween();
        return true;
    }

    /**
     * Before the rating finishes, only label 14 is shown. Once retry is possible, label 15 is
     * shown, and label 23 as well when fewer than 3 stars were earned.
     */
    protected final void showHints() {
        GameScreen.clearLabels();
        if (phase < 50 || !canRetry) {
            GameScreen.showLabel(14, 3);
        }
        if (phase >= 50 && canRetry) {
            GameScreen.showLabel(15, 1);
            if (starCount < 3) {
                GameScreen.showLabel(23, 3);
            }
        }
    }

    /**
     * Advances the result phase machine one step and returns true only when a sequence ends: from
     * phase 2 into 3, or from 4 or 52 into 58. Star and coin animations advance whenever their
     * flags are on, whatever the phase.
     */
    protected final boolean updateAnimation(int delta) {
        if (bonusRunning) {
            starSprites[0].advance(delta);
            starSprites[1].advance(delta);
            starSprites[2].advance(delta);
        }
        if (coinsMoving) {
            coinSprite.advance(delta);
        }
        switch (phase) {
            case 0:
                // Remembers the camera, then prepares a paused tween whose first step sets a
                // constant scroll speed.
                savedX = cameraX;
                phase = 1;
                scrollTween.start(GameScreen.getScreenWidth(), 32, true, 2, true);
                scrollTween.setPaused(true);
                scrollStep = scrollTween.valueAt(1) - scrollTween.valueAt(0);
                // The camera starts 500 px plus one screen width left of its saved spot.
                cameraX = savedX - 500 - GameScreen.getScreenWidth();
                labelOffset = -coinSprite.getWidth();
                coinsMoving = true;
                coinsVisible = true;
                coinX = cameraX - cameraOffset + labelOffset;
                break;

            case 1:
                // Moves a fixed scrollStep per call. For example, with a step of 10 the 500 px gap
                // is covered in 50 calls. The coin offset grows by 2 per call up to a quarter of
                // the screen width.
                cameraX += scrollStep;
                coinX = cameraX - cameraOffset + labelOffset;
                if (labelOffset < GameScreen.getScreenWidth() >> 2) {
                    labelOffset += 2;
                }
                // Once the gap is covered, the tween is unpaused, the result card is built and the
                // stage is entered with its opening messages.
                if (cameraX >= savedX - GameScreen.getScreenWidth()) {
                    phase = 2;
                    scrollTween.setPaused(false);
                    LayerScene.overlayVisible = false;
                    loadResultData(false);
                    enterStage(true);
                }
                break;

            case 2:
                // The camera now follows the tween value from one screen left of the saved spot
                // back to it.
                cameraX = savedX - GameScreen.getScreenWidth() + scrollTween.getValue();
                coinX = cameraX - cameraOffset + labelOffset;
                labelOffset += scrollStep;
                if (scrollTween.isDone()) {
                    phase = 3;
                    return true;
                }
                break;

            case 3:
                // Coins keep moving right by scrollStep until they leave the screen; then the
                // sequence goes idle at phase 100.
                if (coinsVisible) {
                    coinX = cameraX - cameraOffset + labelOffset;
                    if (coinX < GameScreen.getScreenWidth()) {
                        labelOffset += scrollStep;
                    } else {
                        coinsVisible = false;
                        phase = 100;
                    }
                }
                break;

            case 4:
            case 52:
                // Waits at least 2000 ms since lastTickTime and for the hint slide to end before
                // reporting completion.
                int diff = (int) (System.currentTimeMillis() - lastTickTime);
                if (diff > 2000 && hintTween.isDone()) {
                    phase = 58;
                    return true;
                }
                break;
            // Phases 58 and 100 wait for tryRetry or enterPhase.
            case 58:
                return false;

            case 100:
                return false;

            // Restarts the clock, then on the next call moves to the burst.
            case 50:
                phase = 51;
                lastTickTime = System.currentTimeMillis();
                break;

            case 51:
                // Resets the burst, queues message 54, and puts the panel one panel-width left of
                // the screen edge in world terms, with the coins at the right side.
                burstCount = 0;
                burstWidth = 0;
                burstOffset = 0;
                phase = 53;
                showMessage(54, 0);
                showSummary = false;
                panelX = cameraX - cameraOffset - panelSprite.getWidth();
                panelSprite.setSequence(0, -1, true);
                showPanel = true;
                coinX = cameraX + cameraOffset;
                coinsMoving = true;
                coinsVisible = true;
                break;

            case 53:
                burstCount += delta;
                shineSprite.advance(delta);
                // Burst timing, in ms: grow over 0 to 250, hold 250 to 300, shrink 300 to 500,
                // then clamp. Particles are spawned on every call during the first 300 ms.
                if (burstCount > 500) {
                    burstCount = 500;
                    burstOffset = 0;
                    burstWidth = 0;
                } else if (burstCount < 250) {
                    // For example, at 125 ms the width is 125 * 89 / 250 = 44 and the inset is 125
                    // * 17 / 250 = 8.
                    burstWidth = (burstCount * 89) / 250;
                    burstOffset = (burstCount * 17) / 250;
                    flashBurst();
                } else if (burstCount < 300) {
                    burstWidth = 89;
                    burstOffset = 17;
                    flashBurst();
                } else {
                    // Shrinks over the last 200 ms. At 400 ms the width is 100 * 89 / 200 = 44 and
                    // the inset is 8.
                    burstWidth = ((500 - burstCount) * 89) / 200;
                    burstOffset = ((500 - burstCount) * 17) / 200;
                }
                panelSprite.advance(delta);
                // Each call moves the panel 3 px right and the coin 3 px left, until the coin is
                // within 54 px right of centerX.
                panelX += 3;
                if (coinX > centerX + 54) {
                    coinX -= 3;
                } else {
                    coinsMoving = false;
                }
                // When the panel reaches centre, its sequence shows the rating: 1 for three stars,
                // 2 otherwise.
                if (panelX >= centerX) {
                    phase = 54;
                    panelSlide = GameScreen.getScreenWidth();
                    if (starCount < 3) {
                        panelSprite.setSequence(2, -1, true);
                    } else {
                        panelSprite.setSequence(1, -1, true);
                    }
                    isAnimating = false;
                }
                break;

            case 54:
                panelSprite.advance(delta);
                // Moves panelBg left by an eighth of the screen width per call.
                panelSlide -= GameScreen.getScreenWidth() >> 3;
                // Only a 3-star rating waits for panelBg to pass its own width off the left edge.
                // For example, with a 240 px screen and a 60 px background, that takes 11 calls.
                // Lower ratings continue on the first call.
                if (starCount >= 3 && panelSlide >= -panelBg.getWidth()) {
                    break;
                } else {
                    phase = 56;
                    panelSprite.setSequence(5, -1, true);
                    targetX = panelX;
                    targetY = baseY - panelSprite.getHeight();
                    // The mascot tween runs from the panel to the coin centre in x, with a -32 px
                    // arc in y. Flashing of the HUD score starts at 1.
                    targetTweenX.start(coinX + (coinSprite.getWidth() >> 1) - targetX, 32, true, 0, true);
                    targetTweenX.origin = targetX;
                    targetTweenY.start(-32, 32, true, 3, true);
                    targetTweenY.origin = targetY;
                    showSummary = true;
                    flashTimer = 1;
                }
                break;
            case 56:
                phase = 57;
                bonusRunning = true;
                // Hint string by rating: 0 stars uses 52, 1 uses 57, 2 uses 56 and 3 uses 55.
                hintText = GameScreen.getString(new int[] {52, 57, 56, 55}[starCount]);
                hintTween.start(screenSize, 16, true, 2, false);
                hintSlide.start(screenSize, 32, true, 2, false);
                // After a tryRetry skip, the slides and the mascot tween are stopped so the text
                // and panel appear without animation.
                if (canRetry) {
                    hintTween.stop();
                    hintSlide.stop();
                    targetTweenX.stop();
                }
                break;

            case 57:
                panelSprite.advance(delta);
                // The panel slides left 3 px per call until its screen x is at most half its
                // width.
                if (panelX - cameraX + cameraOffset > panelSprite.getWidth() >> 1) {
                    panelX -= 3;
                }
                boolean atCenter = panelX - cameraX + cameraOffset <= panelSprite.getWidth() >> 1;
                // The mascot is shown only while its tween is still running.
                showSummary = !targetTweenX.isDone();
                if (hintTween.isDone() && !showSummary && atCenter) {
                    phase = 58;
                    panelSprite.setSequence(3, -1, true);
                    if (starCount < 3) {
                        // For fewer than 3 stars, a random template (85, 86 or 87) gets the 3-star
                        // limit inserted and is wrapped for display in phase 58.
                        String template = GameScreen.getString(new int[] {85, 86, 87}[randomInt(3)]);
                        int templeIndex = TempleGame.smTempleToPlay - 1;
                        int levelIndex = TempleGame.adjustLevelIndex(TempleGame.smTempleToPlay, TempleGame.smLevelToPlay);
                        String text = GameScreen.formatString(template, new String[] {
                                "" + (elapsedTime - thresholds[templeIndex][levelIndex][0])
                        });
                        wrapText(textFont, text, GameScreen.getScreenWidth() - (panelSprite.getWidth() << 1));
                    }
                    // From here tryRetry returns true and the retry hint labels are shown.
                    canRetry = true;
                    showHints();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Draws the result layers. isMainScene false draws the world-space panel, mascot, coins and
     * sliding star. isMainScene true draws the phase 54 background, hint banner, reward and tip.
     * It draws nothing once the sequence is idle.
     */
    public final void drawOverlay(Graphics g, boolean isMainScene) {
        if (phase == 100) {
            return;
        }
        if (!isMainScene) {
            if (showPanel) {
                panelSprite.draw(g, panelX - cameraX + cameraOffset, baseY);
            }
            if (showSummary) {
                int drawX = targetX;
                int drawY = targetY;
                // While the mascot tweens run, their values replace the rest position.
                if (targetTweenX.running) {
                    drawX = targetTweenX.getValue();
                    drawY = targetTweenY.getValue();
                }
                if (mascotSprite != null) {
                    mascotSprite.draw(g, drawX - cameraX + cameraOffset, drawY);
                }
            }
            if (coinsVisible) {
                coinSprite.draw(g, coinX - cameraX + cameraOffset, GameScreen.getScreenHeight());
            }
            // The star for the rating is drawn centred, lifted by the slide offset until hintTween
            // is done. The return skips nothing further on this branch.
            if (bonusRunning && starCount > 0) {
                boolean sliding = !hintTween.isDone();
                int offset = sliding ? hintSlide.getValue() - screenSize : 0;
                starSprites[starCount - 1].draw(g, GameScreen.getScreenWidth() >> 1, (GameScreen.getScreenHeight() >> 1) + offset);
                return;
            }
        } else {
            // The clip is reset to the full screen before panelBg slides across it.
            if (phase == 54) {
                g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                panelBg.draw(g, panelSlide, GameScreen.getScreenHeight());
                panelSprite.draw(g, panelX - cameraX + cameraOffset, baseY);
            }
            if (hintTween != null && hintTween.running) {
                boolean sliding = !hintTween.isDone();
                // While sliding, the banner sits hintTween's value minus screenSize below centre,
                // and reaches centre when the tween is done.
                int offset = sliding ? hintTween.getValue() - screenSize : 0;
                TempleGame.drawScrollBackground(g, (GameScreen.getScreenHeight() >> 1) + offset);
                if (bonusRunning && starCount > 0) {
                    starSprites[starCount - 1].draw(g, GameScreen.getScreenWidth() >> 1, (GameScreen.getScreenHeight() >> 1) + offset);

                    if (starCount == 3) {
                        // Drawing the banner also records the reward for the rating in
                        // RankScreen.pendingScore: index 0 for 3 stars, 1 for 2 and 2 for 1, and 0
                        // when no star was earned.
                        RankScreen.pendingScore = GameCanvas2.stageRewards[TempleGame.smTempleToPlay - 1][0];
                        drawText(g, titleFont, "积分：" + GameCanvas2.stageRewards[TempleGame.smTempleToPlay - 1][0], (GameScreen.getScreenWidth() >> 1), (GameScreen.getScreenHeight() >> 1) + offset + 50, 3);
                    } else if (starCount == 2) {
                        RankScreen.pendingScore = GameCanvas2.stageRewards[TempleGame.smTempleToPlay - 1][1];
                        drawText(g, titleFont, "积分：" + GameCanvas2.stageRewards[TempleGame.smTempleToPlay - 1][1], (GameScreen.getScreenWidth() >> 1), (GameScreen.getScreenHeight() >> 1) + offset + 50, 3);
                    } else if (starCount == 1) {
                        RankScreen.pendingScore = GameCanvas2.stageRewards[TempleGame.smTempleToPlay - 1][2];
                        drawText(g, titleFont, "积分：" + GameCanvas2.stageRewards[TempleGame.smTempleToPlay - 1][2], (GameScreen.getScreenWidth() >> 1), (GameScreen.getScreenHeight() >> 1) + offset + 50, 3);
                    } else {
                        RankScreen.pendingScore = 0;
                    }
                }
                drawText(g, titleFont, hintText, GameScreen.getScreenWidth() >> 1, (GameScreen.getScreenHeight() >> 1) + offset, 3);
            }
            // The wrapped tip is drawn above the header area at the bottom of the screen.
            if (phase == 58 && wrappedLines != null) {
                drawWrappedText(g, 32, GameScreen.getScreenHeight() - GameScreen.getHeaderHeight() - wrappedHeight);
            }
        }
    }

    /**
     * Spawns 10 light particles per call from the centre at baseY: half to the left, half to the
     * right. Horizontal speeds are 1500 to 3999 in size and vertical speeds -4500 to -10499, under
     * gravity 150.
     */
    private static void flashBurst() {
        ParticleSystem.setGravity(150);
        int px = centerX + cameraOffset - cameraX;
        int py = baseY;
        int i = 0;
        int depth = shineSprite.getTotalSpan();
        while (i < 5) {
            ParticleSystem.spawnParticle(shineSprite, 0xFFFFFF, px, py, -1500 - randomInt(2500), -4500 - randomInt(6000), 2, depth, 2 + randomInt(3), 0, 0);
            ParticleSystem.spawnParticle(shineSprite, 0xFFFFFF, px, py, 1500 + randomInt(2500), -4500 - randomInt(6000), 2, depth, 2 + randomInt(3), 0, 0);
            i++;
        }
    }

    /**
     * Draws two bars centred on centerX from the top to baseY. The inner bar is inset by
     * burstOffset on each side. They appear only during phases 51 and 53.
     */
    public final void drawBurst(Graphics g) {
        if (phase != 51 && phase != 53) {
            return;
        }
        g.setColor(0xAABBEEFF);
        g.fillRect(centerX - (burstWidth >> 1) - cameraX + cameraOffset, 0, burstWidth, baseY);
        g.setColor(0x99FFFFFF);
        g.fillRect(centerX - (burstWidth >> 1) + burstOffset - cameraX + cameraOffset, 0, burstWidth - (burstOffset << 1), baseY);
    }

    /**
     * These sprites are built directly, not through loadSprite, so unloadSprites does not release
     * them; releaseSparkles drops them.
     */
    protected static void loadSparkles() {
        sparkleA = new Sprite(ImageCache.createSingleSprite(65856), true);
        sparkleB = new Sprite(ImageCache.createSingleSprite(65854), true);
        sparkleC = new Sprite(ImageCache.createSingleSprite(65855), true);
        sparkleA.setSequence(0, -1, true);
        sparkleB.setSequence(0, -1, true);
        sparkleC.setSequence(0, -1, true);
    }

    /**
     * Spawns 30 particles per call, 10 from each sparkle sprite, at world point (x, y) converted
     * to screen space. Lifetimes come from shineSprite, so page 10 must be loaded first.
     */
    protected static void drawSparkles(int x, int y) {
        ParticleSystem.setGravity(150);
        int px = x + cameraOffset - cameraX;
        int py = y - offsetY + baseY;
        int i = 0;
        int interval = shineSprite.getTotalSpan();
        while (i < 5) {
            ParticleSystem.spawnParticle(sparkleA, -1, px, py, -750 - randomInt(1250), -2250 - randomInt(3000), 2, interval, 2 + randomInt(3), 0, 0);
            ParticleSystem.spawnParticle(sparkleA, -1, px, py, 750 + randomInt(1250), -2250 - randomInt(3000), 2, interval, 2 + randomInt(3), 0, 0);
            ParticleSystem.spawnParticle(sparkleB, -1, px, py, -750 - randomInt(1250), -2250 - randomInt(3000), 2, interval, 2 + randomInt(3), 0, 0);
            ParticleSystem.spawnParticle(sparkleB, -1, px, py, 750 + randomInt(1250), -2250 - randomInt(3000), 2, interval, 2 + randomInt(3), 0, 0);
            ParticleSystem.spawnParticle(sparkleC, -1, px, py, -750 - randomInt(1250), -2250 - randomInt(3000), 2, interval, 2 + randomInt(3), 0, 0);
            ParticleSystem.spawnParticle(sparkleC, -1, px, py, 750 + randomInt(1250), -2250 - randomInt(3000), 2, interval, 2 + randomInt(3), 0, 0);
            i++;
        }
    }

    /**
     * Clears the sparkle references set by loadSparkles.
     */
    protected static void releaseSparkles() {
        sparkleA = null;
        sparkleB = null;
        sparkleC = null;
    }

    /**
     * Restarts the 2 s wait clock used by phases 52 and 4.
     */
    public static void resetTick() {
        lastTickTime = System.currentTimeMillis();
    }

    /**
     * Returns a value in 0 to bound - 1 from a 48-bit linear congruential step. bound must be
     * positive; 0 throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        // A zero seed is replaced from the clock before stepping.
        if (randomSeed == 0L) {
            randomSeed = System.currentTimeMillis();
        }
        randomSeed = (randomSeed * 25214903917L + 11L) & 0xFFFFFFFFFFFFL;
        // The upper 32 of the 48 bits are taken as an int and made non-negative before the modulo.
        return Math.abs((int) (randomSeed >>> 16)) % bound;
    }

    /**
     * Multiplies before dividing to keep precision. For example, scaleValue(30, 240, 320) = 40.
     * baseScale 0 throws, and large products overflow int.
     */
    public static int scaleValue(int value, int baseScale, int newScale) {
        return (value * newScale) / baseScale;
    }

    /**
     * Strict comparisons, so rectangles that only touch do not overlap. For example, (0,0,10,10)
     * and (10,0,5,5) give 10 < 10, which is false.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x2 < x1 + w1 && x2 + w2 > x1 && y2 < y1 + h1 && y2 + h2 > y1;
    }

    /**
     * Returns a new array one longer with value last; the input array is left as it was.
     */
    public static int[] appendInt(int[] array, int value) {
        int[] result = new int[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = value;
        return result;
    }

    /**
     * Draws aligned text. If alignment has VCENTER bit set (&2), clear it,
     * add TOP bit (&0x10), and offset y upward by half text height.
     */
    public static void drawText(Graphics g, TextStyle font, String text, int x, int y, int alignment) {
        // The VCENTER flag is replaced by TOP with y raised by half the text height. For example,
        // anchor 3 (HCENTER|VCENTER) becomes 17 (HCENTER|TOP).
        if ((alignment & 2) != 0) {
            alignment &= ~2;
            alignment |= 0x10;
            y -= font.getTextHeight() >> 1;
        }
        font.drawText(g, text, x, y, alignment);
    }

    /**
     * Records every created sprite in the static registry so unloadSprites can release it later.
     */
    protected static Sprite loadSprite(int[] spriteIds, boolean loop) {
        Sprite sprite = new Sprite(ImageCache.createSprites(spriteIds), loop);
        if (pendingSprites == null) {
            pendingSprites = new Vector();
        }
        pendingSprites.addElement(sprite);
        return sprite;
    }

    /**
     * Single-id form; builds a one-element id array for the method above.
     */
    protected static Sprite loadSprite(int spriteId, boolean loop) {
        return loadSprite(new int[] { spriteId }, loop);
    }

    /**
     * Wraps text to maxWidth minus one margin piece and keeps the lines in static fields for
     * drawWrappedText. Width is the widest line plus padding; height is the lines plus one
     * margin-piece height.
     */
    private void wrapText(TextStyle font, String text, int maxWidth) {
        int padding = hudSprites[4].getWidth();
        wrappedWidth = 0;
        wrappedLines = MenuPanel.wrapText(text, font, maxWidth - padding);
        for (int i = 0; i < wrappedLines.length; i++) {
            int lineWidth = font.getStringWidth(wrappedLines[i]) + padding;
            if (wrappedWidth < lineWidth) {
                wrappedWidth = lineWidth;
            }
        }
        wrappedHeight = font.getTextHeight() * wrappedLines.length + hudSprites[4].getHeight();
        wrappedFont = font;
    }

    /**
     * Draws the box from hudSprites at x 32 and centres each line across the stored width,
     * starting half a margin piece below the box top.
     */
    private void drawWrappedText(Graphics g, int x, int y) {
        TempleGame.tileSpriteArea(g, hudSprites, 32, y, wrappedWidth, wrappedHeight);
        int currentY = y + (hudSprites[4].getHeight() >> 1);
        for (int i = 0; i < wrappedLines.length; i++) {
            wrappedFont.drawText(g, wrappedLines[i], 32 + (wrappedWidth >> 1), currentY, 17);
            currentY += wrappedFont.getTextHeight();
        }
    }

    /**
     * When true, the scene has no load pages and loadSprites only records screenSize.
     */
    protected boolean hidden;
}
