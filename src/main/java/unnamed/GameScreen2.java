/*
 * Runs one block-clearing puzzle level. The player moves a cursor and clicks blocks away; the
 * round is won when an idol (type 0) block lands with its middle bottom third on a type 1 block,
 * and lost when it reaches the floor line. update applies staged scene changes (0 build, 1 intro,
 * 2 play, 3 end, 4 leave), handles queued keys and paces logic into steps of 50 to 150 ms.
 * updateMovement moves the cursor and camera and steps the block simulation, and handleKey turns a
 * NUM5 press into a reaction that depends on the block's type. The board lives in static arrays
 * that every method shares: blocks holds one nine-field row per block and groups lists linked
 * block indexes, while probeBlock, pushNeighbours and resolveCollisions read and rewrite them.
 * Stage 0 reads levelData and cursorSprite, which page 0 of loadSprites fills in, so that page
 * must load before the first update.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The board is kept in static fields, so every instance shares one level's blocks, groups and
 * timers; instance fields hold the sprites, level bytes and effect slots.
 */
public final class GameScreen2 extends GameScene
{
    /**
     * Result of the last tryRetry call for key 14 or 15; in scene 3 only a true result moves on to
     * stage 4.
     */
    private boolean pressed = false;

    private static final int[] ARRAY1 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final int[] ARRAY2 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final int[] ARRAY3 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    // motion states (index 8 of a block) that the sweep can destroy
    private static boolean[] movableStates = {true, true, true, true, false, false, false, false};
    /**
     * Edge of one grid tile in pixels. Level coordinates are stored in half tiles, so a grid step
     * is 9 pixels, and block widths and heights are whole multiples of 18.
     */
    private static final int TILE_SIZE = 18;
    /**
     * Key and string ids: update answers pressedKey 36 and 9 directly, and scene 2 passes the same
     * numbers to GameScreen.showLabel.
     */
    private static final int ID_CLEAR_PARTICLES = 36;
    private static final int ID_SHOW_HELP = 9;
    private static final int ID_BONUS_DISPLAY = 11;
    /**
     * String id shown when the player first moves the cursor while hasBonus is set; a later click
     * clears the popup only while this message is still up.
     */
    private static final int ID_CATCH_MESSAGE = 68;

    /**
     * Endpoints of up to three zigzag trails, one per other member of the hovered block's group;
     * updateMovement fills them every 100 ms and drawTrails reads them.
     */
    private static int[] startX;
    private static int[] startY;
    private static int[] endX;
    private static int[] endY;
    /**
     * Block the trails start from. drawWorld sets it to the hovered block when that block is in a
     * group and to -1 otherwise, and -1 stops both trail rebuilding and drawing.
     */
    private static int targetBlock;
    /**
     * Five jittered points per trail, spaced evenly from the start point toward the end point.
     */
    private static int[][] trailX;
    private static int[][] trailY;
    /**
     * Number of trails built in the last rebuild; only that many rows are drawn.
     */
    private static int trailCount;
    /**
     * Milliseconds since the last trail rebuild; it is reset once it passes 100.
     */
    private static int trailTimer;
    /**
     * Resource ids of level byte data, indexed first by temple number minus one and then by the
     * level index TempleGame.adjustLevelIndex returns; updateLogic looks one up and loads its
     * bytes.
     */
    private static final int[][] TEMPLE_LEVEL_TILEIDS = {
        {65537, 65538, 65539, 65540, 65541, 65542, 65543, 65544, 65545, 65546},
        {65547, 65548, 65549, 65550, 65551, 65552, 65553, 65554, 65555, 65556},
        {65557, 65558, 65559, 65560, 65561, 65562, 65563, 65564, 65565, 65566},
        {65567, 65568, 65569, 65570, 65571, 65572, 65573, 65574, 65575, 65576},
        {65577, 65578, 65579, 65580, 65581, 65582, 65583, 65584, 65585, 65586},
        {65587, 65588, 65589, 65590, 65591, 65592, 65593, 65594, 65595, 65596},
        {65597, 65598, 65599, 65600, 65601, 65602, 65603, 65604, 65605, 65606},
        {65607, 65608, 65609, 65610, 65611, 65612, 65613, 65614, 65615, 65616},
        {65617, 65618, 65619, 65620, 65621, 65622, 65623, 65624, 65625, 65626, 65627},
        {65627, 65628, 65629, 65630, 65631, 65632, 65633, 65634, 65635, 65636}
    };

    /**
     * Row capacity of blocks. Rows past the level's own block count take the single-tile pieces
     * that are appended when a type 6 block splits.
     */
    private static int maxBlocks = 48;
    /**
     * Field layout of a block's flag byte: bit 0 turns the block a quarter turn, bits 1 to 3 hold
     * bonus type plus one, and bits 4 to 6 hold link group plus one. For flags 37, bit 0 is set,
     * the bonus is (4 >> 1) - 1 = 1 and the group is (32 >> 4) - 1 = 1.
     */
    private static int typeShift = 1;
    private static int groupShift = 4;
    private static int typeMask = 14;
    private static int groupMask = 112;
    // fixed-point shift used by drawThickLine
    private static int fixedShift = 10;

    /**
     * 0 while the idol is drawn normally, 1 while the crash animation replaces it after it hits
     * the floor, and 2 once that animation has finished; stage 0 resets it to 0.
     */
    private static int crashState;
    /**
     * Play clock wrapped into 0 to 3500 ms. Type 10 blocks are drawn only above 3000, that is for
     * the last 500 ms of each cycle, and the clock stands still while bonusTimer runs.
     */
    private static int blinkTime;
    /**
     * Milliseconds since the win sweep began in scene 3; updateSweep acts only while it is below
     * 3000.
     */
    private static int sweepTime;
    /**
     * Simulation state: 0 active, 1 settled, so updateBlocks skips play-time passes, and 2 meaning
     * something was just clicked or destroyed, which makes the current pass reset it to 0.
     */
    private static int state;
    /**
     * Count of consecutive passes in which every block was resting or gone; two in a row set state
     * to 1.
     */
    private static int settleCount = 0;

    /**
     * Rows of blocks in use, gone blocks included; a gone block keeps its row with motion state 6
     * and every loop skips it. Motion states in column 8 are: 0 falling one pixel per pass, 1
     * resting, 2 sliding left, 3 sliding right, 4 marked for removal, 5 triggered and marked, and
     * 6 gone.
     */
    private static int blockCount;
    // per block: x, y, type, variant, flags, angle, width, height, motion state
    private static int[][] blocks;

    /**
     * Raw level bytes loaded by updateLogic; stage 0 parses them and unloadSprites drops them.
     */
    private byte[] levelData;
    /**
     * Six link groups, each an int array of block indexes appended in level order; a block joins a
     * group through bits 4 to 6 of its flags.
     */
    private static int[][] groups;
    /**
     * Pool of 32 effect sprite slots. freeSlots is a permutation of 0 to 31: its first activeCount
     * entries are the slots in use and the rest are free. slotInfo holds x, y and kind for each
     * used slot.
     */
    private Sprite[] slotSprites;
    private int[][] slotInfo;
    private int[] freeSlots;
    private int activeCount;
    /**
     * Cursor position in world pixels, the same space as block coordinates; updateMovement clamps
     * it to the padded bounding box of the blocks.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Cursor sprite sequence wanted this frame: 1 over a clickable block, 0 otherwise.
     */
    private int currentFrame;

    private Sprite cursorSprite;
    /**
     * Countdown in ms, started at 5000 by clicking a bonus 1 block. While it is positive the block
     * simulation, the blink clock and trail rebuilds are held, and bonus 1 blocks show the seconds
     * left.
     */
    private static int bonusTimer;
    /**
     * Sprites indexed by block type and then variant; row 11 is drawn over a hovered or linked
     * block as a highlight.
     */
    private Sprite[][] blockSprites;
    /**
     * Indexed by the getBonusType result, 0 to 2.
     */
    private Sprite[] bonusMarkers;
    private Sprite indicatorSprite;
    /**
     * crashSprite plays over the idol after a floor landing; burstSprite and dustSprite are
     * templates, and each removed block gets a copy of each.
     */
    private Sprite crashSprite;
    private Sprite burstSprite;
    private Sprite dustSprite;

    /**
     * Starts with no scene and stage 0 requested, so the first update builds the board.
     */
    public GameScreen2()
    {
        sceneIndex = -1;
        setStage(0);
        initLevelData();
    }

    /**
     * Called each frame with the elapsed ms. It applies a requested stage first, then a queued
     * key, then runs game logic once at least 50 ms have built up. It returns 1 or 300 for keys 9
     * and 36, 2 when scene 4 ends, and 0 otherwise.
     */
    @Override
    public final int update(int elapsed)
    {
        // stage holds a requested transition. It is applied here once and then cleared to -1, and
        // sceneIndex takes its value.
        if (stage != -1)
        {
            switch (stage)
            {
                case 0:
                {
                    // Full reset: every field that play changes is rebuilt from levelData, so a
                    // retry starts from the same board. Refilling freeSlots with 0 to 31 and
                    // setting activeCount to 0 frees every effect slot.
                    resetState();
                    score = 0;
                    elapsedTime = 50;
                    gameActive = false;
                    bonusTimer = 0;
                    activeCount = 0;
                    freeSlots = new int[32];
                    for (int slot = 0; slot < 32; ++slot)
                    {
                        freeSlots[slot] = slot;
                    }

                    slotInfo = new int[32][];
                    slotSprites = new Sprite[32];

                    // groups is rebuilt empty before parsing because blocks are appended to it by
                    // index.
                    groups = new int[6][0];
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(levelData);
                    DataInputStream in = new DataInputStream(byteStream);

                    try
                    {
                        // Data layout: one block-count byte, then five bytes per block (grid x,
                        // grid y, type, variant, flags), then one byte for elapsedTime. Every byte
                        // is masked with 255, so values read as 0 to 255.
                        blockCount = in.readByte() & 255;
                        blocks = new int[maxBlocks][9];

                        for (int block = 0; block < blockCount; ++block)
                        {
                            int gridX = in.readByte() & 255;
                            int gridY = in.readByte() & 255;
                            int type = in.readByte() & 255;
                            int variant = in.readByte() & 255;
                            int flags = in.readByte() & 255;

                            // Grid units are half tiles: grid x 5 gives 5 * 18 / 2 = 45 pixels.
                            blocks[block][0] = gridX * TILE_SIZE / 2;
                            blocks[block][1] = gridY * TILE_SIZE / 2;
                            blocks[block][2] = type;
                            blocks[block][3] = variant;
                            blocks[block][4] = flags;

                            // A block with flag bit 0 gets a non-zero starting angle, which the
                            // size step below uses to swap width and height.
                            blocks[block][5] = (flags & 1) == 0 ? 0 : scaleValue(90, 360, 256);

                            int width = 0;
                            // Variants 0 to 4 are one tile high and 1 to 5 tiles wide, 5 is 2 by 2
                            // and 6 is 4 by 2; any other variant leaves the width at 0.
                            switch (variant)
                            {
                                case 0:
                                    width = 1;
                                    break;
                                case 1:
                                    width = 2;
                                    break;
                                case 2:
                                    width = 3;
                                    break;
                                case 3:
                                    width = 4;
                                    break;
                                case 4:
                                    width = 5;
                                    break;
                                case 5:
                                    width = 2;
                                    break;
                                case 6:
                                    width = 4;
                            }

                            width *= TILE_SIZE;

                            int height = 0;
                            switch (variant)
                            {
                                case 5:
                                case 6:
                                    height = 2;
                                    break;
                                default:
                                    height = 1;
                            }

                            height *= TILE_SIZE;
                            // For a turned block the box turns as well: variant 6 becomes 36 wide
                            // and 72 high instead of 72 by 36.
                            if (blocks[block][5] != 0)
                            {
                                int swap = width;
                                width = height;
                                height = swap;
                            }

                            blocks[block][6] = width;
                            blocks[block][7] = height;
                            // Every block starts resting; the first updateBlocks pass moves any
                            // unsupported block into falling.
                            blocks[block][8] = 1;

                            // A group value of 0 means unlinked; a value v from 1 upward selects
                            // groups[v - 1].
                            if ((flags & groupMask) != 0)
                            {
                                int group = ((flags & groupMask) >> groupShift) - 1;
                                groups[group] = appendInt(groups[group], block);
                            }
                        }

                        // Read after all blocks. If the data runs short, the exception ends
                        // parsing, elapsedTime stays at 50 and blinkTime keeps its old value.
                        elapsedTime = in.readByte() & 255;
                        blinkTime = 0;
                    }
                    catch (Exception e)
                    {
                    }

                    // initLayout reads the parsed blocks to find centerX and sets cameraX and
                    // baseY, so it must run before LayerScene.init receives cameraX.
                    state = 0;
                    initLayout();
                    LayerScene.init(cameraX);
                    exitStage();
                    TempleGame.beginStreakTracking();
                    // Trail buffers: three trails of five points each, plus one start and end
                    // point per trail.
                    trailX = new int[3][5];
                    trailY = new int[3][5];
                    startX = new int[3];
                    startY = new int[3];
                    endX = new int[3];
                    endY = new int[3];
                    targetBlock = -1;
                    trailCount = 0;
                    crashState = 0;
                    GameScreen.playSound(65651, -1);
                    break;
                }
                case 1:
                    enterPhase(true);
                    break;
                // Stage 3 ends the round: setBoardStage gets 1 for a win and 2 for a loss, and the
                // sound plays only on a win.
                case 3:
                    setBoardStage(gameActive ? 1 : 2);
                    enterPhase(false);
                    if (gameActive)
                    {
                        GameScreen.playSound(65652, -1);
                    }
                    break;
                case 4:
                    ParticleSystem.clearParticles();
                    resetTick();
            }

            // The cursor and labels are refreshed after every transition, so each scene shows its
            // own key labels.
            sceneIndex = stage;
            stage = -1;
            resetCursor();
            showLabels();
        }

        // paused is set by onShow and onHide, so labels are redrawn once after returning to this
        // screen.
        if (paused)
        {
            showLabels();
            paused = false;
        }

        // A queued key id is consumed here. Keys 9 and 36 leave at once with 1 and 300 and skip
        // this frame's logic, 23 restarts the level, and 14 and 15 act only in scenes 1 and 3.
        if (pressedKey != -1)
        {
            int key = pressedKey;
            resetCursor();

            if (key == ID_SHOW_HELP)
            {
                return 1;
            }
            else if (key == ID_CLEAR_PARTICLES)
            {
                ParticleSystem.clearParticles();
                return 300;
            }
            else if (key == 23)
            {
                tryRetry();
                setStage(0);
            }
            else if (key == 14 || key == 15)
            {
                // In the intro, key 14 or 15 skips straight to play; in the end scene it leaves
                // only when tryRetry returns true.
                if (sceneIndex == 1)
                {
                    pressed = tryRetry();
                    setStage(2);
                }
                else if (sceneIndex == 3)
                {
                    pressed = tryRetry();

                    if (pressed)
                    {
                        setStage(4);
                    }
                }
            }
        }

        // Logic is paced: below 50 ms nothing runs, and a long stall is cut to 150 ms. Two calls
        // of 30 ms give one step of 60, and a single 400 ms call gives a step of 150.
        accumulatedTime += elapsed;
        if (accumulatedTime < 50)
        {
            return 0;
        }
        else
        {
            int step = accumulatedTime;
            if (step > 150)
            {
                step = 150;
            }

            accumulatedTime = 0;

            // Scene 0 only hands over to the intro. Scene 1 plays the intro until updateAnimation
            // reports done, and 2 is play. Scene 3 runs the sweep only after a win and moves to 4
            // when its animation ends. Scene 4 requests stage 0 and returns 2.
            switch (sceneIndex)
            {
                case 0:
                    setStage(1);
                    break;
                case 1:
                    if (updateAnimation(step))
                    {
                        setStage(2);
                    }

                    updateMovement(step);
                    break;
                case 2:
                    updateAnimation(step);
                    updateMovement(step);
                    break;
                case 3:
                    if (gameActive)
                    {
                        updateSweep(step);
                    }

                    updateMovement(step);

                    if (updateAnimation(step))
                    {
                        setStage(4);
                    }
                    break;
                case 4:
                    setStage(0);
                    computeStars(false);
                    return 2;
            }

            tickResult();
            return 0;
        }
    }

    /**
     * Adds 18 pages to the base count: own page 0 for sprites and level data, pages 1 to 15 for
     * layers, and pages 16 and 17, which loadSprites passes over.
     */
    @Override
    public final int getLoadPageCount()
    {
        return super.getLoadPageCount() + 3 + 15;
    }

    /**
     * Pages below the base count go to the superclass; the remaining pages are numbered from 0
     * here.
     */
    @Override
    public final void loadSprites(int page)
    {
        if (page < super.getLoadPageCount())
        {
            super.loadSprites(page);
        }
        else
        {
            int ownPage;
            if ((ownPage = page - super.getLoadPageCount()) == 0)
            {
                // cursorSprite and levelData are needed by stage 0, so this page must load before
                // the first update.
                cursorSprite = loadSprite(new int[]{65793, 65872, 65873}, true);
                updateLogic();

                // Rows are block types 0 to 11 and columns are variants. Row 0 has two variants,
                // the second used after bonus 2 enlarges an idol. Row 1 has ids only at variants 2
                // and 4, the two that updateMovement advances each frame, and its -1 entries are
                // passed to loadSprite unchanged.
                int[][] spriteIds = new int[][]{{65683, 65684}, {-1, -1, 65685, -1, 65686}, {65688, 65689, 65692, 65693, 65694, 65690, 65691}, {65744, 65750, 65747, 65748, 65749, 65745, 65746}, {65716, 65719, 65718, 65717, 65722, 65721, 65720}, {65723, 65724, 65726, 65728, 65729, 65727, 65725}, {65695, 65696, 65698, 65700, 65701, 65697, 65699}, {65730, 65732, 65736, 65735, 65731, 65733, 65734}, {65709, 65710, 65711, 65713, 65712, 65714, 65715}, {65743, 65741, 65737, 65738, 65739, 65742, 65740}, {65702, 65708, 65704, 65705, 65706, 65707, 65703}, {65751, 65752, 65753, 65754, 65755, 65756, 65757}};

                bonusMarkers = new Sprite[3];
                bonusMarkers[0] = loadSprite(65800, true);
                bonusMarkers[1] = loadSprite(65798, true);
                bonusMarkers[2] = loadSprite(65799, true);

                crashSprite = loadSprite(65851, true);
                blockSprites = new Sprite[spriteIds.length][];
                indicatorSprite = loadSprite(65687, true);
                indicatorSprite.setSequence(0, -1, false);
                burstSprite = loadSprite(65795, false);
                dustSprite = loadSprite(65796, false);

                for (int type = 0; type < blockSprites.length; ++type)
                {
                    blockSprites[type] = new Sprite[spriteIds[type].length];

                    for (int variant = 0; variant < blockSprites[type].length; ++variant)
                    {
                        blockSprites[type][variant] = loadSprite(spriteIds[type][variant], true);
                        blockSprites[type][variant].setSequence(0, -1, true);
                    }
                }

                loadSparkles();
            }
            else if (ownPage > 0 && ownPage <= 15)
            {
                LayerScene.loadLayer(ownPage - 1);
            }
        }
    }

    /**
     * Drops sprite and board references. Stage 0 cannot run again until loadSprites page 0 has
     * reloaded levelData and the sprites.
     */
    @Override
    public final void unloadSprites()
    {
        bonusRunning = false;
        super.unloadSprites();
        GameScene.releaseSparkles();
        blockSprites = null;
        indicatorSprite = null;
        burstSprite = null;
        dustSprite = null;
        bonusMarkers = null;
        crashSprite = null;
        levelData = null;
        groups = null;
        freeSlots = null;
        slotInfo = null;
        slotSprites = null;
    }

    /**
     * Scene 1 and a won scene 3 show hints, and scene 2 shows labels for keys 36 and 9; any other
     * scene is left with no labels.
     */
    private void showLabels()
    {
        GameScreen.clearLabels();
        switch (sceneIndex)
        {
            case 1:
                showHints();
                return;
            case 2:
                GameScreen.showLabel(ID_CLEAR_PARTICLES, 1);
                GameScreen.showLabel(ID_SHOW_HELP, 3);
                break;
            case 3:
                if (gameActive)
                {
                    showHints();
                    return;
                }
                break;
        }
    }

    /**
     * Draws only in scenes 1 to 3, and scenes 1 and 3 add the overlay over the world. The clip is
     * set to the full screen before and after drawing.
     */
    public final void paint(Graphics g)
    {
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight();
        g.setClip(0, 0, width, height);
        switch (sceneIndex)
        {
            case 1:
                drawWorld(g);
                drawOverlay(g, true);
                break;
            case 2:
                drawWorld(g);
                break;
            case 3:
                drawWorld(g);
                drawOverlay(g, true);
                break;
        }
        g.setClip(0, 0, width, height);
    }

    /**
     * Per-step update of moving parts. In play it moves the cursor and camera, rebuilds trails and
     * steps the blocks; in the end scene it keeps blocks moving and plays the crash. Both paths
     * then advance shared sprites, effect slots and layers.
     */
    private void updateMovement(int delta)
    {
        int i;
        ParticleSystem.updateParticles(delta);
        if (sceneIndex == 2)
        {
            updateButtons(delta);
            cursorSprite.advance(delta);
            // The bounds start at the type 1 block's centre and grow to cover each block's left
            // edge, right edge and top edge; block bottoms are not included.
            int minX = centerX;
            int maxX = centerX;
            int minY = centerY;
            int maxY = centerY;

            for (int block = 0; block < blockCount; ++block)
            {
                int left = blocks[block][0];
                int top = blocks[block][1];
                if (minX > left)
                {
                    minX = left;
                }

                int right = blocks[block][0] + blocks[block][6];
                if (maxX < right)
                {
                    maxX = right;
                }

                if (minY > top)
                {
                    minY = top;
                }

                if (maxY < top)
                {
                    maxY = top;
                }
            }

            // Horizontal padding of half a screen width lets the cursor go past the outer blocks;
            // vertical padding is one tile.
            minX -= GameScreen.getScreenWidth() >> 1;
            maxX += GameScreen.getScreenWidth() >> 1;
            minY -= TILE_SIZE;
            maxY += TILE_SIZE;

            int screenY;
            // keyMask bits are 1 left, 2 right, 4 up and 8 down, each moving 6 pixels per step.
            // The bound test uses the value before the move, so the cursor can step past a bound
            // and is pulled back by the clamps below.
            if ((keyMask & 1) != 0 && cursorX >= minX)
            {
                cursorX -= 6;
            }

            if ((keyMask & 2) != 0 && cursorX <= maxX)
            {
                cursorX += 6;
            }

            // screenY is the cursor's screen row under the current scroll; 198 is the floor line
            // that isOnFloor also uses.
            screenY = cursorY - 198 - offsetY + baseY;

            if ((keyMask & 4) != 0 && cursorY >= minY)
            {
                cursorY -= 6;
                // Scrolls up while the cursor is in the top third of the screen (2h / 6) and down
                // while it is below mid-screen; offsetY is clamped to at most 0.
                if (screenY < (GameScreen.getScreenHeight() << 1) / 6 && cursorY > 0)
                {
                    offsetY -= 6;
                }
            }

            if ((keyMask & 8) != 0 && cursorY <= maxY)
            {
                cursorY += 6;
                if (screenY > GameScreen.getScreenHeight() / 2 && cursorY < 198)
                {
                    offsetY += 6;
                }

                if (offsetY > 0)
                {
                    offsetY = 0;
                }
            }

            if (cursorX < minX)
            {
                cursorX = minX;
            }

            if (cursorX > maxX)
            {
                cursorX = maxX;
            }

            if (cursorY < minY)
            {
                cursorY = minY;
            }

            if (cursorY > maxY)
            {
                cursorY = maxY;
            }

            // In a level that starts with hasBonus, the first cursor move shows the catch message
            // once, and bonusIndex records the directions used.
            if ((keyMask & 15) != 0)
            {
                bonusIndex |= keyMask;
                if (hasBonus)
                {
                    bonusActive = true;
                    showMessage(ID_CATCH_MESSAGE, -1);
                }

                hasBonus = false;
            }

            // While the bonus timer runs, it counts down and all the play logic in the other
            // branch waits.
            if (bonusTimer > 0)
            {
                bonusTimer -= delta;
            }
            else
            {
                blinkTime += delta;

                // Trails are rebuilt at most every 100 ms while a grouped block is hovered; the +=
                // inside the test advances trailTimer only while targetBlock is set.
                if (targetBlock != -1 && (trailTimer += delta) > 100)
                {
                    trailTimer = 0;
                    int group = -1;
                    trailCount = 0;

                    // Finds the hovered block's group; this search has no break, so the last
                    // matching group wins.
                    for (int index = 0; index < groups.length; ++index)
                    {
                        for (int pos = 0; pos < groups[index].length; ++pos)
                        {
                            if (groups[index][pos] == targetBlock)
                            {
                                group = index;
                            }
                        }
                    }

                    if (group >= 0)
                    {
                        for (int pos = 0; pos < groups[group].length; ++pos)
                        {
                            int member = groups[group][pos];
                            if (targetBlock != member)
                            {
                                int trail = trailCount;
                                int fromX = blocks[targetBlock][0] + blocks[targetBlock][6] / 2;
                                int fromY = blocks[targetBlock][1] + blocks[targetBlock][7] / 2;
                                int toX = blocks[member][0] + blocks[member][6] / 2;
                                int toY = blocks[member][1] + blocks[member][7] / 2;
                                startX[trail] = fromX;
                                startY[trail] = fromY;
                                endX[trail] = toX;
                                endY[trail] = toY;
                                int dx = toX - fromX;
                                int dy = toY - fromY;

                                // Points sit at fifths of the way along the line. Even points are
                                // pushed by random amounts one way and odd points the other way,
                                // so the trail zigzags; with a 100 pixel gap in x, point 2 lies
                                // near fromX + 40 plus a random offset.
                                for (int point = 0; point < 5; ++point)
                                {
                                    trailX[trail][point] = fromX + dx * point / 5;
                                    trailY[trail][point] = fromY + dy * point / 5;
                                    if (point % 2 == 0)
                                    {
                                        trailX[trail][point] += randomInt(9);
                                        trailY[trail][point] += randomInt(9);
                                    }
                                    else
                                    {
                                        trailX[trail][point] -= randomInt(9);
                                        trailY[trail][point] -= randomInt(9);
                                    }
                                }

                                ++trailCount;
                            }
                        }
                    }
                }

                if (blinkTime > 3500)
                {
                    blinkTime %= 3500;
                }

                // Block passes run once per 8 ms after the first 8: a 50 ms step gives passes with
                // 8, 16 up to 48, six in all, and a step of 8 ms or less gives none. Each pass
                // moves a falling block one pixel, so fall speed follows step length.
                for (int step = 8; step < delta; step += 8)
                {
                    updateBlocks(step);
                }
            }
        }
        else if (sceneIndex == 3)
        {
            // The end scene keeps running block passes, so blocks still in motion finish their
            // movement.
            for (i = 8; i < delta; i += 8)
            {
                updateBlocks(i);
            }

            // The crash animation advances until it finishes, then crashState 2 stops advancing
            // it; from then on drawWorld draws neither the crash nor the idol.
            if (crashState == 1)
            {
                crashSprite.advance(delta);
                if (crashSprite.isFinished())
                {
                    crashState = 2;
                }
            }
        }

        if (sceneIndex == 2)
        {
            // + binds before >>, so the camera moves halfway to the cursor and is then kept within
            // a third of the screen width of it. With width 240, cursor 300 and camera 100,
            // halfway gives 200; 300 - 200 = 100 exceeds 80, so the camera becomes 220.
            cameraX = cursorX + cameraX >> 1;
            if (cursorX - cameraX > GameScreen.getScreenWidth() / 3)
            {
                cameraX = cursorX - GameScreen.getScreenWidth() / 3;
            }

            if (cursorX - cameraX < -(GameScreen.getScreenWidth() / 3))
            {
                cameraX = cursorX + GameScreen.getScreenWidth() / 3;
            }
        }

        // Shared animated sprites are advanced once per step for every block that draws them.
        indicatorSprite.advance(delta);
        blockSprites[1][2].advance(delta);
        blockSprites[1][4].advance(delta);

        // Finished kind 0 effects are freed. freeSlot moves the last active slot into position i,
        // so i steps back to visit that slot.
        for (i = 0; i < activeCount; ++i)
        {
            int slot = freeSlots[i];
            switch (slotInfo[slot][2])
            {
                case 0:
                    if (slotSprites[slot].isFinished())
                    {
                        freeSlot(slot);
                        --i;
                    }
                    else
                    {
                        slotSprites[slot].advance(delta);
                    }
            }
        }

        LayerScene.update(delta, cameraX, offsetY);
        tick(delta);
    }

    /**
     * Removes a slot from the active part of freeSlots by swapping it with the last active entry
     * and shrinking activeCount, so the freed id lands just past the active part. A slot that is
     * not active is ignored.
     */
    private void freeSlot(int slot)
    {
        for (int i = 0; i < activeCount; ++i)
        {
            if (freeSlots[i] == slot)
            {
                freeSlots[i] = freeSlots[--activeCount];
                freeSlots[activeCount] = slot;
                slotInfo[slot] = null;
                slotSprites[slot] = null;
                break;
            }
        }
    }

    /**
     * Draws the back layer, block bodies, hover highlights, group highlights, effects, front
     * layer, HUD and trails, then the cursor during play. It also writes hover results
     * (targetBlock, currentFrame, bonusReady) that later updates read, and moves the idol during
     * scene 3.
     */
    private void drawWorld(Graphics g)
    {
        int tilt = 20;
        LayerScene.render(g, true);
        drawBurst(g);

        // World to screen: x - cameraX + cameraOffset, where cameraOffset is half the screen
        // width, and y - 198 - offsetY + baseY.
        int originX = -cameraX + cameraOffset;
        int originY = -198 - offsetY + baseY;

        for (int block = 0; block < blockCount; ++block)
        {
            int x = blocks[block][0] + originX + blocks[block][6] / 2;
            int y = blocks[block][1] + originY + blocks[block][7] / 2;
            if (blocks[block][2] == 0)
            {
                // After a win, the idol's centre halves its distance to centerX each frame. With
                // width 18, left 100 and centerX 60, (100 - 9 + 60) >> 1 = 75, which moves the
                // centre from 109 to 84.
                if (sceneIndex == 3 && blocks[block][0] + (blocks[block][6] >> 1) != centerX && gameActive)
                {
                    blocks[block][0] = blocks[block][0] - (blocks[block][6] >> 1) + centerX >> 1;
                }

                // isAnimating false hides the idol.
                if (!isAnimating)
                {
                    continue;
                }

                if (crashState == 1)
                {
                    crashSprite.draw(g, blocks[block][0] + originX + (blocks[block][6] >> 1), blocks[block][1] + originY + (blocks[block][7] >> 1));
                    continue;
                }
            }

            // A block is drawn only if it is not gone, a type 10 block only inside the blink
            // window, and the idol only while crashState is 0.
            if (blocks[block][8] != 6 && (blocks[block][2] != 10 || blocks[block][2] == 10 && blinkTime > 3000) && (blocks[block][2] != 0 || blocks[block][2] == 0 && crashState == 0))
            {
                // tilt is (20 << 8) / 360 = 14. Sliding right (3) draws with tilt and sliding left
                // (2) with 256 - tilt = 242, and a turned block adds 64 to either. Resting blocks
                // draw flat, or with 64 << 8 = 16384 when turned, and turned sprites are drawn one
                // pixel to the left.
                tilt = (20 << 8) / 360;
                if (blocks[block][8] == 3)
                {
                    if ((blocks[block][4] & 1) == 0)
                    {
                        blockSprites[blocks[block][2]][blocks[block][3]].draw(g, x, y, tilt << 8);
                    }
                    else
                    {
                        blockSprites[blocks[block][2]][blocks[block][3]].draw(g, x - 1, y, tilt + 64 << 8);
                    }
                }
                else if (blocks[block][8] == 2)
                {
                    if ((blocks[block][4] & 1) == 0)
                    {
                        blockSprites[blocks[block][2]][blocks[block][3]].draw(g, x, y, 256 - tilt << 8);
                    }
                    else
                    {
                        blockSprites[blocks[block][2]][blocks[block][3]].draw(g, x - 1, y, 64 - tilt << 8);
                    }
                }
                else if ((blocks[block][4] & 1) == 0)
                {
                    blockSprites[blocks[block][2]][blocks[block][3]].draw(g, x, y);
                }
                else
                {
                    blockSprites[blocks[block][2]][blocks[block][3]].draw(g, x - 1, y, 16384);
                }

                // The bonus 1 marker is drawn twice while its timer runs, under the seconds shown
                // as bonusTimer / 1000 + 1; 4200 ms and 4000 ms both show 5.
                int bonus;
                if ((bonus = getBonusType(blocks[block][4])) >= 0)
                {
                    bonusMarkers[bonus].draw(g, x, y);
                    if (bonus == 1 && bonusTimer > 0)
                    {
                        bonusMarkers[bonus].draw(g, x, y);
                        drawText(g, titleFont, "" + (bonusTimer / 1000 + 1), x, y, 3);
                    }
                }
            }
        }

        // These hover results are reset every frame and then set by the hover pass.
        currentFrame = 0;
        int hovered = -1;
        boolean linkedHovered = false;
        bonusReady = false;
        int hintBlock = -1;

        int i;
        int x;
        int y;
        // Type 1 blocks get the indicator sprite, and hintBlock keeps the last type 2 block for
        // the page hint.
        for (i = 0; i < blockCount; ++i)
        {
            x = blocks[i][0] + originX + (blocks[i][6] >> 1);
            y = blocks[i][1] + originY + (blocks[i][7] >> 1);
            if (blocks[i][2] == 1)
            {
                indicatorSprite.draw(g, x, y);
            }
            else if (blocks[i][2] == 2)
            {
                hintBlock = i;
            }
        }

        // Hover pass, treating the cursor as a 1 by 1 box. A clickable block under it is redrawn
        // with a row 11 highlight and its bonus marker; a type 3 block under it shows message 69
        // instead. If several blocks overlap the cursor, each is highlighted and hovered ends as
        // the last one.
        for (i = 0; i < blockCount; ++i)
        {
            x = blocks[i][0] + originX + (blocks[i][6] >> 1);
            y = blocks[i][1] + originY + (blocks[i][7] >> 1);
            if (blocks[i][8] != 6 && overlaps(cursorX, cursorY, 1, 1, blocks[i][0], blocks[i][1], blocks[i][6], blocks[i][7]))
            {
                setPendingKeys(blocks[i][2], getBonusType(blocks[i][4]));
                if (clickableTypes[blocks[i][2]])
                {
                    hovered = i;
                    currentFrame = 1;
                    tilt = (20 << 8) / 360;
                    if (blocks[i][8] == 3)
                    {
                        if ((blocks[i][4] & 1) == 0)
                        {
                            blockSprites[blocks[i][2]][blocks[i][3]].draw(g, x, y, tilt << 8);
                        }
                        else
                        {
                            blockSprites[blocks[i][2]][blocks[i][3]].draw(g, x - 1, y, tilt + 64 << 8);
                        }
                    }
                    else if (blocks[i][8] == 2)
                    {
                        if ((blocks[i][4] & 1) == 0)
                        {
                            blockSprites[blocks[i][2]][blocks[i][3]].draw(g, x, y, 256 - tilt << 8);
                        }
                        else
                        {
                            blockSprites[blocks[i][2]][blocks[i][3]].draw(g, x - 1, y, 64 - tilt << 8);
                        }
                    }
                    else if ((blocks[i][4] & 1) == 0)
                    {
                        blockSprites[blocks[i][2]][blocks[i][3]].draw(g, x, y);
                    }
                    else
                    {
                        blockSprites[blocks[i][2]][blocks[i][3]].draw(g, x - 1, y, 16384);
                    }

                    if (blocks[hovered][2] == 7)
                    {
                        linkedHovered = true;
                    }

                    if ((blocks[i][4] & 1) == 0)
                    {
                        blockSprites[11][blocks[i][3]].draw(g, x, y);
                    }
                    else
                    {
                        blockSprites[11][blocks[i][3]].draw(g, x - 1, y, 16384);
                    }

                    if (bonusActive && blocks[i][2] == 2)
                    {
                        bonusReady = true;
                    }

                    int bonus;
                    if ((bonus = getBonusType(blocks[hovered][4])) >= 0)
                    {
                        bonusMarkers[bonus].draw(g, x, y);
                        if (bonus == 1 && bonusTimer > 0)
                        {
                            bonusMarkers[bonus].draw(g, x, y);
                            drawText(g, titleFont, "" + (bonusTimer / 1000 + 1), x, y, 3);
                        }
                    }
                }
                else if (blocks[i][2] == 3)
                {
                    showMessage(69, 0);
                }
            }
        }

        // While the bonus is active and the cursor is not on a type 2 block, the page sprite marks
        // the hint block unless that block is gone.
        if (bonusActive && !bonusReady && blocks[hintBlock][8] != 6)
        {
            pageSprite.draw(g, blocks[hintBlock][0] + originX + blocks[hintBlock][6] / 2, blocks[hintBlock][1] + originY + blocks[hintBlock][7] / 2);
        }

        // Only a hovered type 7 block looks up its group; the search stops at the first match by
        // pushing index past the end.
        int group = -1;
        if (hovered >= 0 && linkedHovered)
        {
            for (int index = 0; index < groups.length; ++index)
            {
                for (int pos = 0; pos < groups[index].length; ++pos)
                {
                    if (groups[index][pos] == hovered)
                    {
                        group = index;
                        index = groups.length;
                        break;
                    }
                }
            }
        }

        // Every group member, the hovered block included, gets the row 11 highlight in the same
        // pose as its body. targetBlock is set here and read by the trail rebuild.
        if (group >= 0)
        {
            targetBlock = hovered;
            for (int pos = 0; pos < groups[group].length; ++pos)
            {
                int member = groups[group][pos];
                tilt = (20 << 8) / 360;
                int memberX = blocks[member][0] + originX + blocks[member][6] / 2;
                int memberY = blocks[member][1] + originY + blocks[member][7] / 2;
                if (blocks[member][8] == 3)
                {
                    if ((blocks[member][4] & 1) == 0)
                    {
                        blockSprites[11][blocks[member][3]].draw(g, memberX, memberY, tilt << 8);
                    }
                    else
                    {
                        blockSprites[11][blocks[member][3]].draw(g, memberX - 1, memberY, tilt + 64 << 8);
                    }
                }
                else if (blocks[member][8] == 2)
                {
                    if ((blocks[member][4] & 1) == 0)
                    {
                        blockSprites[11][blocks[member][3]].draw(g, memberX, memberY, 256 - tilt << 8);
                    }
                    else
                    {
                        blockSprites[11][blocks[member][3]].draw(g, memberX - 1, memberY, 64 - tilt << 8);
                    }
                }
                else if ((blocks[member][4] & 1) == 0)
                {
                    blockSprites[11][blocks[member][3]].draw(g, memberX, memberY);
                }
                else
                {
                    blockSprites[11][blocks[member][3]].draw(g, memberX - 1, memberY, 16384);
                }
            }
        }
        else
        {
            targetBlock = -1;
        }

        // Drawing order: particles, effect slots, front layer, HUD, then trails, so the trails lie
        // over the HUD.
        ParticleSystem.renderParticles(g, 0, 0);
        drawSprites(g);
        LayerScene.render(g, false);
        drawHud(g);
        drawTrails(g, originX, originY);

        if (sceneIndex == 2)
        {
            // The sequence is set only when it changes, so the running cursor animation does not
            // restart every frame.
            if (currentFrame != cursorSprite.indexOfSequence())
            {
                cursorSprite.setSequence(currentFrame, -1, true);
            }

            int screenX = cursorX - cameraX + cameraOffset;
            int screenY = cursorY - 198 - offsetY + baseY;
            cursorSprite.draw(g, screenX, screenY);
            if (bonusReady)
            {
                pageLabel.draw(g, screenX, screenY);
                drawText(g, titleFont, GameScreen.getString(ID_BONUS_DISPLAY), screenX, screenY, 3);
            }

            // The button sprites stay at the cursor until the first move clears hasBonus.
            if (hasBonus)
            {
                buttonSprites[0].draw(g, screenX, screenY);
                buttonSprites[1].draw(g, screenX, screenY);
                buttonSprites[2].draw(g, screenX, screenY);
                buttonSprites[3].draw(g, screenX, screenY);
            }
        }

        drawResult(g);
    }

    /**
     * Loads this level's bytes by temple and level and sets targetIndex to temple * 10 + level, so
     * temple 2 level 3 gives 23.
     */
    public final void updateLogic()
    {
        levelData = null;
        if (levelData == null)
        {
            levelData = GameScreen.getResourceBytes(TEMPLE_LEVEL_TILEIDS[TempleGame.smTempleToPlay - 1][TempleGame.adjustLevelIndex(TempleGame.smTempleToPlay, TempleGame.smLevelToPlay)]);
            targetIndex = TempleGame.smTempleToPlay * 10 + TempleGame.smLevelToPlay;
        }
    }

    /**
     * Requests stage 0, so showing the screen always rebuilds the level.
     */
    public final void onShow()
    {
        paused = true;
        setStage(0);
    }

    public final void onHide()
    {
        resetCursor();
        paused = true;
        GameMidlet.instance.resetTiming();
    }

    /**
     * Runs the hide and show steps, then clears sceneIndex so that no scene logic or drawing runs
     * until update applies stage 0.
     */
    public final void onResume()
    {
        onHide();
        onShow();
        sceneIndex = -1;
    }

    /**
     * Superclass handling runs first, and the rest acts only when keyState is 0. In play, NUM5
     * clicks the block under the cursor; in the intro or after a win, it queues key 14 for update.
     */
    @Override
    public final void handleKey(int keyCode, int keyState)
    {
        super.handleKey(keyCode, keyState);
        int key = GameScreen.mapKeyCode(keyCode);
        if (keyState == 0)
        {
            if (sceneIndex == 2)
            {
                if (key == Canvas.KEY_NUM5)
                {
                    boolean hit = false;

                    // Only the first clickable, non-gone block containing the cursor is clicked.
                    // The bounds are half-open, so a cursor on a block's right or bottom edge
                    // misses it.
                    for (int block = 0; block < blockCount && !hit; ++block)
                    {
                        if (blocks[block][8] != 6 && clickableTypes[blocks[block][2]] && cursorX >= blocks[block][0] && cursorX < blocks[block][0] + blocks[block][6] && cursorY >= blocks[block][1] && cursorY < blocks[block][1] + blocks[block][7])
                        {
                            int bonus;
                            // Bonus 1 starts a 5 second freeze. Bonus 2 enlarges each idol that is
                            // one tile wide, keeping its bottom edge and horizontal centre:
                            // neighbours are first pushed 9 left, 9 right and 18 up out of the new
                            // area, then the box moves 9 left and 18 up, grows by 18 each way and
                            // takes variant 1.
                            if ((bonus = getBonusType(blocks[block][4])) == 1)
                            {
                                bonusTimer = 5000;
                            }
                            else if (bonus == 2)
                            {
                                for (int idol = 0; idol < blockCount; ++idol)
                                {
                                    if (blocks[idol][2] == 0 && blocks[idol][6] == TILE_SIZE)
                                    {
                                        resolveCollisions(-9, 0, idol, blocks[idol][0] - 9, blocks[idol][1] - 18, 9, 36);
                                        resolveCollisions(9, 0, idol, blocks[idol][0] + blocks[idol][6], blocks[idol][1] - 18, 9, 36);
                                        resolveCollisions(0, -18, idol, blocks[idol][0], blocks[idol][1] - 18, 18, 18);
                                        blocks[idol][0] -= 9;
                                        blocks[idol][1] -= 18;
                                        blocks[idol][6] += 18;
                                        blocks[idol][7] += 18;
                                        blocks[idol][3] = 1;
                                    }
                                }
                            }

                            if (messageId == ID_CATCH_MESSAGE)
                            {
                                clearPopup();
                            }

                            // The group value minus 4 goes to triggerChoice: group bits of 5 give
                            // 5 - 1 - 3 = 1, and an unlinked block gives -4.
                            triggerChoice(((blocks[block][4] & groupMask) >> groupShift) - 1 - 3);
                            TempleGame.endStreak();
                            // Reactions by type: 4 triggers, 6 splits when its variant is
                            // non-zero, 7 removes its whole group, 8 shrinks and then breaks, 9
                            // grows twice and then breaks, and every other type breaks at once.
                            // State 4 leaves the actual removal to the next updateBlocks pass.
                            switch (blocks[block][2])
                            {
                                case 4:
                                    triggerBlock(block);
                                    break;
                                case 6:
                                    if (blocks[block][3] != 0)
                                    {
                                        // The original is marked for removal and its area is
                                        // refilled with resting one-tile blocks that keep its type
                                        // and flags, appended after blockCount. A 72 by 36 block
                                        // gives 4 columns by 2 rows, so 8 new rows.
                                        blocks[block][8] = 4;
                                        int columns = blocks[block][6] / TILE_SIZE;
                                        int rows = blocks[block][7] / TILE_SIZE;
                                        int left = blocks[block][0];
                                        int top = blocks[block][1];

                                        // split into single-tile blocks
                                        for (int column = 0; column < columns; ++column)
                                        {
                                            for (int row = 0; row < rows; ++row)
                                            {
                                                blocks[blockCount][0] = left + column * TILE_SIZE;
                                                blocks[blockCount][1] = top + row * TILE_SIZE;
                                                blocks[blockCount][2] = blocks[block][2];
                                                blocks[blockCount][3] = 0;
                                                blocks[blockCount][4] = blocks[block][4];
                                                blocks[blockCount][5] = blocks[block][5];
                                                blocks[blockCount][6] = TILE_SIZE;
                                                blocks[blockCount][7] = TILE_SIZE;
                                                blocks[blockCount][8] = 1;
                                                ++blockCount;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        blocks[block][8] = 4;
                                    }
                                    break;
                                case 7:
                                    int group = -1;

                                    for (int index = 0; index < groups.length; ++index)
                                    {
                                        for (int pos = 0; pos < groups[index].length; ++pos)
                                        {
                                            if (groups[index][pos] == block)
                                            {
                                                group = index;
                                                index = groups.length;
                                                break;
                                            }
                                        }
                                    }

                                    // A type 7 block in no group removes only itself.
                                    if (group >= 0)
                                    {
                                        for (int pos = 0; pos < groups[group].length; ++pos)
                                        {
                                            int member = groups[group][pos];
                                            blocks[member][8] = 4;
                                        }
                                    }

                                    blocks[block][8] = 4;
                                    break;
                                case 8:
                                    // The first click shrinks the block to one tile at its bottom
                                    // centre: a 54 by 36 block moves 18 right and 18 down, becomes
                                    // 18 by 18 and takes variant 0. A second click breaks it.
                                    if (blocks[block][3] != 0)
                                    {
                                        blocks[block][0] += (blocks[block][6] - TILE_SIZE) / 2;
                                        blocks[block][6] = TILE_SIZE;
                                        blocks[block][1] += blocks[block][7] - TILE_SIZE;
                                        blocks[block][7] = TILE_SIZE;
                                        blocks[block][3] = 0;
                                    }
                                    else
                                    {
                                        blocks[block][8] = 4;
                                    }
                                    break;
                                case 9:
                                    // Variant 0 grows into variant 5 and variant 1 into variant 6.
                                    // Both sizes double about the horizontal centre with the
                                    // bottom edge fixed, after neighbours are shoved half a width
                                    // sideways and one height upward. An 18 by 18 block at (100,
                                    // 50) becomes 36 by 36 at (91, 32); any other variant breaks.
                                    if (blocks[block][3] == 0)
                                    {
                                        blocks[block][3] = 5;
                                        resolveCollisions(-(blocks[block][6] / 2), 0, block, blocks[block][0] - blocks[block][6] / 2, blocks[block][1], blocks[block][6] / 2, blocks[block][7]);
                                        resolveCollisions(blocks[block][6] / 2, 0, block, blocks[block][0] + blocks[block][6], blocks[block][1], blocks[block][6] / 2, blocks[block][7]);
                                        resolveCollisions(0, -blocks[block][7], block, blocks[block][0] - blocks[block][6] / 2, blocks[block][1] - blocks[block][7], blocks[block][6] << 1, blocks[block][7]);
                                        blocks[block][0] -= blocks[block][6] / 2;
                                        blocks[block][6] += blocks[block][6];
                                        blocks[block][1] -= blocks[block][7];
                                        blocks[block][7] += blocks[block][7];
                                    }
                                    else if (blocks[block][3] == 1)
                                    {
                                        blocks[block][3] = 6;
                                        if ((blocks[block][4] & 1) == 0)
                                        {
                                            resolveCollisions(-(blocks[block][6] / 2), 0, block, blocks[block][0] - blocks[block][6] / 2, blocks[block][1], blocks[block][6] / 2, blocks[block][7]);
                                            resolveCollisions(blocks[block][6] / 2, 0, block, blocks[block][0] + blocks[block][6], blocks[block][1], blocks[block][6] / 2, blocks[block][7]);
                                            resolveCollisions(0, -blocks[block][7], block, blocks[block][0] - blocks[block][6] / 2, blocks[block][1] - blocks[block][7], blocks[block][6] << 1, blocks[block][7]);
                                            blocks[block][0] -= blocks[block][6] / 2;
                                            blocks[block][6] += blocks[block][6];
                                            blocks[block][1] -= blocks[block][7];
                                            blocks[block][7] += blocks[block][7];
                                        }
                                        else
                                        {
                                            resolveCollisions(-(blocks[block][6] / 2), 0, block, blocks[block][0] - blocks[block][6] / 2, blocks[block][1], blocks[block][6] / 2, blocks[block][7]);
                                            resolveCollisions(blocks[block][6] / 2, 0, block, blocks[block][0] + blocks[block][6], blocks[block][1], blocks[block][6] / 2, blocks[block][7]);
                                            resolveCollisions(0, -blocks[block][7], block, blocks[block][0] - blocks[block][6] / 2, blocks[block][1] - blocks[block][7], blocks[block][6] << 1, blocks[block][7]);
                                            blocks[block][0] -= blocks[block][6] / 2;
                                            blocks[block][6] += blocks[block][6];
                                            blocks[block][1] -= blocks[block][7];
                                            blocks[block][7] += blocks[block][7];
                                        }
                                    }
                                    else
                                    {
                                        blocks[block][8] = 4;
                                    }
                                    break;
                                default:
                                    blocks[block][8] = 4;
                            }

                            // state 2 restarts settling so the board reacts, and score counts
                            // presses that hit a block.
                            state = 2;
                            ++score;
                            hit = true;
                        }
                    }

                    // The swarm hears about every NUM5 press, hit or not, with the cursor y
                    // shifted by baseY - 198.
                    CritterSwarm.onTouchHit(cursorX, cursorY + baseY - 198);
                }

                // With the cheat unlocked, the star key wins the level at once.
                if (TempleGame.smCheatUnlocked && keyCode == Canvas.KEY_STAR)
                {
                    gameActive = true;
                    computeStars(true);
                    setStage(3);
                    return;
                }
            }
            else if ((sceneIndex == 1 || sceneIndex == 3 && gameActive) && key == Canvas.KEY_NUM5)
            {
                pressedKey = 14;
            }
        }
    }

    /**
     * Returns 65652 in scene 3 and 65651 otherwise, the same ids that a won stage 3 and stage 0
     * pass to GameScreen.playSound.
     */
    public final int getNextScene()
    {
        return sceneIndex == 3 ? 65652 : 65651;
    }

    public final boolean isFinished()
    {
        return true;
    }

    /**
     * Sets the screen anchors, finds the type 1 block's centre and places the cursor and camera
     * for a new round. It needs the blocks parsed and cursorSprite loaded.
     */
    private void initLayout()
    {
        cameraOffset = GameScreen.getScreenWidth() >> 1;
        baseY = GameScreen.getScreenHeight() - LayerScene.getLayerHeight();
        CritterSwarm.spawn();

        // The last type 1 block sets centerX and centerY; if there is none, they keep their
        // earlier values.
        for (int block = 0; block < blockCount; ++block)
        {
            if (blocks[block][2] == 1)
            {
                centerX = blocks[block][0] + blocks[block][6] / 2;
                centerY = blocks[block][1] + blocks[block][7] / 2;
            }
        }

        int minX = centerX;
        int maxX = centerX;
        int minY = centerY;
        int maxY = centerY;

        for (int block = 0; block < blockCount; ++block)
        {
            int left = blocks[block][0];
            int top = blocks[block][1];
            if (minX > left)
            {
                minX = left;
            }

            int right = blocks[block][0] + blocks[block][6];
            if (maxX < right)
            {
                maxX = right;
            }

            if (minY > top)
            {
                minY = top;
            }

            if (maxY < top)
            {
                maxY = top;
            }
        }

        cursorX = (minX + maxX) / 2;
        // On temple 1 level 1 the cursor starts one tile above the highest block top; elsewhere it
        // starts midway between the highest and lowest tops.
        cursorY = TempleGame.smTempleToPlay == 1 && TempleGame.smLevelToPlay == 1 ? minY - TILE_SIZE : (minY + maxY) / 2;

        currentFrame = 0;
        cursorSprite.setSequence(currentFrame, -1, true);
        // The move prompt appears only on temple 1 level 1 while the highest progress is also
        // temple 1 level 1; bonusIndex is then 0, and -1 otherwise.
        hasBonus = TempleGame.smTempleToPlay == 1 && TempleGame.smLevelToPlay == 1 && TempleGame.smHighestTemple == 1 && TempleGame.smHighestLevel == 1;
        bonusActive = false;
        bonusReady = false;
        bonusIndex = hasBonus ? 0 : -1;
        cameraX = cursorX;
        offsetY = 0;
        isAnimating = true;
    }

    /**
     * One simulation pass over all blocks. It always runs in the end scene, and during play unless
     * the board has settled (state 1). Each block's motion state changes from probes of the
     * one-pixel strips around it, and the pass ends by checking whether every block is resting or
     * gone.
     */
    private void updateBlocks(int delta)
    {
        boolean settled = true;

        if (sceneIndex == 3 || state != 1)
        {
            for (int block = 0; block < blockCount; ++block)
            {
                // supported is true when something lies under the full bottom edge or the block
                // reaches the floor line.
                int below = probeBlock(block, 3);
                boolean supported = below != 24 || isOnFloor(block);
                if (blocks[block][2] == 0)
                {
                    blockSprites[blocks[block][2]][blocks[block][3]].advance(delta);
                }

                switch (blocks[block][8])
                {
                    // Falling: each unsupported pass moves the block down one pixel. On landing,
                    // an idol on the floor ends the round as a loss and starts the crash
                    // animation, while an idol whose middle bottom third rests on a type 1 block
                    // during play wins and starts the sweep. A type 5 block breaks when it reaches
                    // the floor.
                    case 0:
                    {
                        int belowMiddle = probeBlock(block, 1);
                        if (supported)
                        {
                            blocks[block][8] = 1;
                            if (blocks[block][2] == 0)
                            {
                                if (isOnFloor(block))
                                {
                                    gameActive = false;
                                    crashSprite.setSequence(0, 1, true);
                                    crashState = 1;
                                    setStage(3);
                                }
                                else if (belowMiddle == 1 && sceneIndex == 2)
                                {
                                    gameActive = true;
                                    state = 0;
                                    sweepTime = 0;
                                    computeStars(true);
                                    setStage(3);
                                }
                            }
                            else if (blocks[block][2] == 5 && isOnFloor(block))
                            {
                                blocks[block][8] = 4;
                            }
                        }
                        else
                        {
                            ++blocks[block][1];
                        }
                        break;
                    }
                    // Resting: a block held only under its left third slides right (state 3) if
                    // its right side and the pixel below its right corner are clear, and the
                    // mirror case slides left (state 2). The full-bottom probe that follows can
                    // set it back to resting when two blocks hold it up, and only a block still
                    // sliding passes the slide to blocks on top. Losing support starts a fall.
                    case 1:
                    {
                        int belowMiddle = probeBlock(block, 1);
                        int belowLeft = probeBlock(block, 0);
                        int belowRight = probeBlock(block, 2);
                        boolean onLeft = belowLeft != 24;
                        boolean onRight = belowRight != 24;
                        boolean onMiddle = belowMiddle != 24;
                        if (supported)
                        {
                            if (onLeft && !onMiddle && !onRight)
                            {
                                if (probeBlock(block, 7) == 24 && probeBlock(block, 5) == 24)
                                {
                                    blocks[block][8] = 3;
                                    probeBlock(block, 3);
                                    if (blocks[block][8] == 3)
                                    {
                                        pushNeighbours(block);
                                    }
                                }
                                else
                                {
                                    blocks[block][8] = 1;
                                }
                            }
                            else if (onRight && !onMiddle && !onLeft)
                            {
                                if (probeBlock(block, 6) == 24 && probeBlock(block, 4) == 24)
                                {
                                    blocks[block][8] = 2;
                                    probeBlock(block, 3);
                                    if (blocks[block][8] == 2)
                                    {
                                        pushNeighbours(block);
                                    }
                                }
                                else
                                {
                                    blocks[block][8] = 1;
                                }
                            }
                        }
                        else
                        {
                            blocks[block][8] = 0;
                        }
                        break;
                    }
                    // Sliding: the block moves one pixel per pass toward its free side and steps
                    // its angle with it, until the side probe meets a block; losing support turns
                    // the slide into a fall.
                    case 2:
                    {
                        boolean blocked = probeBlock(block, 6) != 24;
                        if (supported)
                        {
                            if (blocked)
                            {
                                blocks[block][8] = 1;
                            }
                            else
                            {
                                --blocks[block][0];
                                --blocks[block][5];
                            }
                        }
                        else
                        {
                            blocks[block][8] = 0;
                        }
                        break;
                    }
                    case 3:
                    {
                        boolean blocked = probeBlock(block, 7) != 24;
                        if (supported)
                        {
                            if (blocked)
                            {
                                blocks[block][8] = 1;
                            }
                            else
                            {
                                ++blocks[block][0];
                                ++blocks[block][5];
                            }
                        }
                        else
                        {
                            blocks[block][8] = 0;
                        }
                        break;
                    }
                    // Marked blocks (states 4 and 5) spawn burst and dust effects at their centre
                    // in slot coordinates (y minus 198), report to the swarm and become gone.
                    // Outside a win, each removal is recorded with its type and variant.
                    case 4:
                    case 5:
                    {
                        int x = blocks[block][0] + blocks[block][6] / 2;
                        int y = blocks[block][1] + blocks[block][7] / 2 - 198;
                        addSprite(x, y, 0, burstSprite.copy());
                        CritterSwarm.onTouchPress(x, y);
                        if (!gameActive)
                        {
                            TempleGame.recordAction(blocks[block][2], blocks[block][3]);
                        }

                        addSprite(x, y, 0, dustSprite.copy());
                        drawSparkles(x, y);
                        blocks[block][8] = 6;
                        state = 2;
                        break;
                    }
                }

                // Only resting and gone blocks count as settled.
                if (blocks[block][8] != 1 && blocks[block][8] != 6)
                {
                    settled = false;
                }
            }

            // A click or removal during this pass restarts settling from zero.
            if (state == 2)
            {
                state = 0;
                return;
            }

            // Two fully settled passes in a row are needed before state 1 stops the simulation;
            // any block still in motion resets the count.
            if (!settled)
            {
                settleCount = 0;
            }
            else if (++settleCount > 1)
            {
                settleCount = 0;
                state = 1;
            }
        }
    }

    /**
     * After a win, a band centred on centerX widens from 0 to 576 pixels over 3000 ms, spanning y
     * from 0 to the screen height. It marks for removal every falling, resting or sliding block it
     * touches, except types 0 and 1. At 1500 ms the band is 288 wide, reaching 144 pixels to
     * either side.
     */
    private static void updateSweep(int delta)
    {
        sweepTime += delta;
        if (sweepTime < 3000)
        {
            int width = sweepTime * 576 / 3000;

            for (int block = 0; block < blockCount; ++block)
            {
                if (movableStates[blocks[block][8]] && blocks[block][2] != 1 && blocks[block][2] != 0 && overlaps(blocks[block][0], blocks[block][1], blocks[block][6], blocks[block][7], centerX - (width >> 1), 0, width, GameScreen.getScreenHeight()))
                {
                    blocks[block][8] = 4;
                }
            }
        }
    }

    /**
     * True once the block's bottom edge reaches y 198.
     */
    private static boolean isOnFloor(int block)
    {
        return blocks[block][1] + blocks[block][7] >= 198;
    }

    /**
     * Returns the type of a non-gone block that overlaps a one-pixel strip next to the given
     * block, or 24 when none does. Blocks are scanned from the highest index down, so with several
     * hits the lowest index decides. Probing can also change motion states, as the branches below
     * show.
     */
    private int probeBlock(int block, int direction)
    {
        int x = blocks[block][0];
        int y = blocks[block][1];
        int width = 1;
        int height = 1;
        int blockWidth = blocks[block][6];
        int blockHeight = blocks[block][7];
        int third = blockWidth / 3;
        int hitType = 24;
        int hits = 0;

        // probe area relative to the block
        switch (direction)
        {
            // Directions 0, 1 and 2 are the left, middle and right thirds under the bottom edge,
            // and 3 is the whole bottom. 4 and 5 are single pixels below the left and right
            // corners, and 6 and 7 are strips along the left and right sides. 8, 9 and 10 are the
            // middle, left and right thirds above the top, and 11 is the whole top. A 54 wide
            // block has thirds of 18.
            case 0:
                y += blockHeight;
                width = third;
                break;
            case 1:
                x += third;
                y += blockHeight;
                width = third;
                break;
            case 2:
                x += blockWidth - third;
                y += blockHeight;
                width = third;
                break;
            case 3:
                y += blockHeight;
                width = blockWidth;
                break;
            case 4:
                --x;
                y += blockHeight;
                break;
            case 5:
                x += blockWidth;
                y += blockHeight;
                break;
            case 6:
                --x;
                height = blockHeight;
                break;
            case 7:
                x += blockWidth;
                height = blockHeight;
                break;
            case 8:
                x += third;
                width = third;
                --y;
                break;
            case 9:
                width = third;
                --y;
                break;
            case 10:
                x += blockWidth - third;
                width = third;
                --y;
                break;
            case 11:
                width = blockWidth;
                --y;
        }

        // Both boxes are tested as half-open, so blocks that only touch do not count as
        // overlapping.
        for (int other = blockCount - 1; other >= 0; --other)
        {
            if (blocks[other][8] != 6)
            {
                int start = blocks[other][1];
                int length = blocks[other][7];
                if (start < y + height && start + length > y)
                {
                    start = blocks[other][0];
                    length = blocks[other][6];
                    if (start < x + width && start + length > x)
                    {
                        // A sliding block probed under its full edge stops (state 1) once two
                        // blocks lie beneath it.
                        if (direction == 3 && (blocks[block][8] == 2 || blocks[block][8] == 3))
                        {
                            ++hits;
                            if (hits > 1)
                            {
                                blocks[block][8] = 1;
                            }
                        }
                        else if (direction == 3 && blocks[block][8] == 0 && (blocks[other][8] == 2 || blocks[other][8] == 3))
                        {
                            // A falling block that lands on a sliding block passes that slide to
                            // whatever rests on the slider.
                            pushNeighbours(other);
                        }

                        int otherType = hitType = blocks[other][2];
                        // When a falling block lands on a resting or sliding block and either of
                        // the two is type 5, each type 5 block among them is marked for removal.
                        if ((hitType == 5 || blocks[block][2] == 5) && (blocks[other][8] == 1 || blocks[other][8] == 3 || blocks[other][8] == 2) && direction == 3 && blocks[block][8] == 0)
                        {
                            if (otherType == 5)
                            {
                                blocks[other][8] = 4;
                            }

                            if (blocks[block][2] == 5)
                            {
                                blocks[block][8] = 4;
                            }
                        }
                        else if (clickableTypes[otherType])
                        {
                            // A type 4 block in state 5 triggers any resting clickable block that
                            // its probes touch, so triggers spread in a chain through
                            // triggerBlock.
                            if (blocks[other][8] == 1 && blocks[block][2] == 4 && blocks[block][8] == 5)
                            {
                                triggerBlock(other);
                            }
                        }
                    }
                }
            }
        }

        return hitType;
    }

    /**
     * Marks the block as triggered. A type 4 block then probes its top thirds, both sides and its
     * full bottom, and each probe triggers resting clickable neighbours. Blocks already in state 5
     * fail the resting test, so a chain cannot revisit them.
     */
    private void triggerBlock(int block)
    {
        blocks[block][8] = 5;
        if (blocks[block][2] == 4)
        {
            probeBlock(block, 9);
            probeBlock(block, 8);
            probeBlock(block, 10);
            probeBlock(block, 6);
            probeBlock(block, 7);
            probeBlock(block, 3);
        }
    }

    /**
     * Gives this block's slide state to each non-gone block touching the strip one pixel above its
     * top, provided that block's leading side is clear and more than 66 percent of its width lies
     * over this block. Carried blocks pass the slide upward recursively.
     */
    private void pushNeighbours(int block)
    {
        int overlap;
        int percent;
        int x = blocks[block][0];
        int y = blocks[block][1] - 1;
        int width = blocks[block][6];

        for (int other = 0; other < blockCount; ++other)
        {
            boolean resting;
            if (blocks[other][8] != 6 && other != block && overlaps(blocks[other][0], blocks[other][1], blocks[other][6], blocks[other][7], x, y, width, 1))
            {
                resting = blocks[block][8] == 2 && probeBlock(other, 6) == 24 || blocks[block][8] == 3 && probeBlock(other, 7) == 24;
            }
            else
            {
                resting = false;
            }

            if (resting)
            {
                // overlap is the other block's width minus the parts sticking out past either end
                // of this block: width 36 hanging 9 pixels past an edge gives 27, which is 75
                // percent, so the block is carried.
                overlap = blocks[other][6];
                if (blocks[other][0] < blocks[block][0])
                {
                    overlap -= blocks[block][0] - blocks[other][0];
                }

                if (blocks[other][0] + blocks[other][6] > blocks[block][0] + blocks[block][6])
                {
                    overlap -= blocks[other][0] + blocks[other][6] - (blocks[block][0] + blocks[block][6]);
                }

                // carried along only when resting mostly on this block
                percent = overlap * 100 / blocks[other][6];
                if (percent > 66)
                {
                    blocks[other][8] = blocks[block][8];
                    // The bottom probe may stop the carried block again if it rests on two blocks;
                    // the slide passes further upward only if it survives.
                    probeBlock(other, 3);
                    if (blocks[other][8] == blocks[block][8])
                    {
                        pushNeighbours(other);
                    }
                }
            }
        }
    }

    /**
     * Shoves by (dx, dy) every non-gone block other than pusher that overlaps the box, and each
     * shoved block in turn shoves whatever overlaps its new place. Passes repeat until nothing
     * overlaps the box: with dx -9, a block overlapping the box moves 9 pixels left per pass until
     * it no longer overlaps. The loop exits only after a pass with no move, so it returns false.
     */
    private boolean resolveCollisions(int dx, int dy, int pusher, int x, int y, int width, int height)
    {
        boolean moved;

        do
        {
            moved = false;

            for (int other = 0; other < blockCount; ++other)
            {
                if (other != pusher && blocks[other][8] != 6 && overlaps(x, y, width, height, blocks[other][0], blocks[other][1], blocks[other][6], blocks[other][7]))
                {
                    moved = true;
                    blocks[other][0] += dx;
                    blocks[other][1] += dy;
                    resolveCollisions(dx, dy, other, blocks[other][0], blocks[other][1], blocks[other][6], blocks[other][7]);
                }
            }
        }
        while (moved);

        return moved;
    }

    /**
     * Takes the next free slot and stores the position and kind; returns the slot, or -1 when all
     * 32 are in use, in which case the effect is not shown.
     */
    private int addSprite(int x, int y, int kind, Sprite sprite)
    {
        if (activeCount >= 32)
        {
            return -1;
        }
        else
        {
            int slot = freeSlots[activeCount++];
            slotInfo[slot] = new int[3];
            slotInfo[slot][0] = x;
            slotInfo[slot][1] = y;
            slotInfo[slot][2] = kind;
            slotSprites[slot] = sprite;
            return slot;
        }
    }

    /**
     * Slot x is in world pixels and slot y is already shifted by -198, so only the camera and
     * baseY offsets are applied.
     */
    private void drawSprites(Graphics g)
    {
        for (int i = 0; i < activeCount; ++i)
        {
            int slot = freeSlots[i];
            slotSprites[slot].draw(g, slotInfo[slot][0] - cameraX + cameraOffset, slotInfo[slot][1] - offsetY + baseY);
        }
    }

    /**
     * flags 6 gives (6 >> 1) - 1 = 2, and flags without bits 1 to 3 give -1, meaning no bonus.
     */
    private static int getBonusType(int flags)
    {
        return ((flags & typeMask) >> typeShift) - 1;
    }

    /**
     * Each trail is drawn as four segments through its five points, plus a last segment from point
     * 4 to the exact end point.
     */
    private static void drawTrails(Graphics g, int originX, int originY)
    {
        if (targetBlock != -1)
        {
            for (int trail = 0; trail < trailCount; ++trail)
            {
                for (int point = 1; point < 5; ++point)
                {
                    drawThickLine(g, trailX[trail][point - 1] + originX, trailY[trail][point - 1] + originY, trailX[trail][point] + originX, trailY[trail][point] + originY, 6, 2, 16777215, 10079470);
                }

                drawThickLine(g, trailX[trail][4] + originX, trailY[trail][4] + originY, endX[trail] + originX, endY[trail] + originY, 6, 2, 16777215, 10079470);
            }
        }
    }

    /**
     * Draws a band by repeating the from-to line at each point of a short segment that crosses it
     * at right angles. The first two and the last point of that segment use edgeColor and the rest
     * use color.
     */
    private static void drawThickLine(Graphics g, int fromX, int fromY, int toX, int toY, int width, int border, int color, int edgeColor)
    {
        int dx = toX - fromX;
        int dy = toY - fromY;
        int normalX = -dy;
        int normalY = dx;
        int lengthSq = dx * dx + dy * dy;
        int fixedLength;

        // fixed-point square root by Newton iteration
        if (lengthSq == 0)
        {
            fixedLength = 0;
        }
        else
        {
            // fixedSq holds lengthSq with 10 fraction bits, and each Newton step truncates the
            // quotient before shifting. For dx 30 and dy 40, lengthSq is 2500 and root rises
            // toward 51200 from below, ending at 51166 after ten steps, so length is 49. lengthSq
            // must stay below 2^21 for the shift to fit an int.
            int fixedSq = lengthSq << fixedShift;
            int root = fixedSq >> 1;
            if (root == 0)
            {
                root = 1 << fixedShift;
            }

            for (int i = 0; i < 10; ++i)
            {
                root = root + (fixedSq / root << fixedShift) >> 1;
            }

            fixedLength = root;
        }

        int length = fixedLength >> fixedShift;
        if (length != 0)
        {
            // The normal (-dy, dx) is scaled to unit length with 10 fraction bits: with length 49,
            // dx 30 and dy 40, normalX = -40960 / 49 = -835 and normalY = 30720 / 49 = 626.
            normalX = (normalX << fixedShift) / length;
            normalY = (dx << fixedShift) / length;
        }

        // Bresenham walk across the line, perpendicular to it
        int x0 = fromX + (normalX * -3 >> fixedShift);
        // The crossing segment runs from -3 to +3 normal lengths around the start point, with
        // shifts rounding toward minus infinity. With normal (-835, 626), x0 = fromX + 2 and y0 =
        // fromY - 2, then x1 = x0 - 5 and y1 = y0 + 3.
        int y0 = fromY + (normalY * -3 >> fixedShift);
        int x1 = x0 + (normalX * 6 >> fixedShift);
        int y1 = y0 + (normalY * 6 >> fixedShift);
        // Bresenham setup: a steep segment is walked along y by swapping the axes, and the ends
        // are ordered so that x rises.
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        int swap;
        if (steep)
        {
            swap = y0;
            y0 = x0;
            x0 = swap;
            swap = y1;
            y1 = x1;
            x1 = swap;
        }

        if (x0 > x1)
        {
            swap = x1;
            x1 = x0;
            x0 = swap;
            swap = y1;
            y1 = y0;
            y0 = swap;
        }

        int spanX = x1 - x0;
        int spanY = Math.abs(y1 - y0);
        // + binds before >>, so error starts at -((spanX + 1) >> 1).
        int error = -(spanX + 1 >> 1);
        int yStep = -1;
        int y = y0;
        if (y0 < y1)
        {
            yStep = 1;
        }

        // Each step draws two copies of the from-to line one pixel apart, so the band has no gaps;
        // steps x0, x0 + 1 and x1 - 1 use edgeColor.
        for (int x = x0; x < x1; ++x)
        {
            if (x >= x0 + 2 && x <= x1 - 2)
            {
                g.setColor(color);
            }
            else
            {
                g.setColor(edgeColor);
            }

            // In steep mode the walked coordinate is screen y, so the axes are swapped back when
            // drawing.
            if (steep)
            {
                g.drawLine(y, x, y + dx, x + dy);
                g.drawLine(y, x + 1, y + dx, x + 1 + dy);
            }
            else
            {
                g.drawLine(x, y, x + dx, y + dy);
                g.drawLine(x, y + 1, x + dx, y + 1 + dy);
            }

            error += spanY;
            if (error >= 0)
            {
                y += yStep;
                error -= spanX;
            }
        }
    }
}
