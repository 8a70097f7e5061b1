package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameScene
{
    private boolean pressed = false;

    private static final int[] ARRAY1 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final int[] ARRAY2 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final int[] ARRAY3 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    // motion states (index 8 of a block) that the sweep can destroy
    private static boolean[] movableStates = {true, true, true, true, false, false, false, false};
    private static final int TILE_SIZE = 18;
    private static final int ID_CLEAR_PARTICLES = 36;
    private static final int ID_SHOW_HELP = 9;
    private static final int ID_BONUS_DISPLAY = 11;
    private static final int ID_CATCH_MESSAGE = 68;

    private static int[] startX;
    private static int[] startY;
    private static int[] endX;
    private static int[] endY;
    private static int targetBlock;
    private static int[][] trailX;
    private static int[][] trailY;
    private static int trailCount;
    private static int trailTimer;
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

    private static int maxBlocks = 48;
    private static int typeShift = 1;
    private static int groupShift = 4;
    private static int typeMask = 14;
    private static int groupMask = 112;
    // fixed-point shift used by drawThickLine
    private static int fixedShift = 10;

    private static int crashState;
    private static int elapsedTime2;
    private static int sweepTime;
    private static int state;
    private static int settleCount = 0;

    private static int blockCount;
    // per block: x, y, type, variant, flags, angle, width, height, motion state
    private static int[][] blocks;

    private byte[] levelData;
    private static int[][] groups;
    private Sprite[] slotSprites;
    private int[][] slotInfo;
    private int[] freeSlots;
    private int activeCount;
    private int cursorX;
    private int cursorY;
    private int currentFrame;

    private Sprite player;
    private static int bonusTimer;
    private Sprite[][] blockSprites;
    private Sprite[] bonusMarkers;
    private Sprite indicatorSprite;
    private Sprite crashSprite;
    private Sprite burstSprite;
    private Sprite dustSprite;

    public GameScreen2()
    {
        sceneIndex = -1;
        setScrollOffset(0);
        initLevelData();
    }

    @Override
    public final int getIndexAt(int var1)
    {
        if (stage != -1)
        {
            switch (stage)
            {
                case 0:
                {
                    resetState();
                    score = 0;
                    elapsedTime = 50;
                    gameActive = false;
                    bonusTimer = 0;
                    activeCount = 0;
                    freeSlots = new int[32];
                    for (int var2 = 0; var2 < 32; ++var2)
                    {
                        freeSlots[var2] = var2;
                    }

                    slotInfo = new int[32][];
                    slotSprites = new Sprite[32];

                    groups = new int[6][0];
                    ByteArrayInputStream var6 = new ByteArrayInputStream(levelData);
                    DataInputStream var3 = new DataInputStream(var6);

                    try
                    {
                        blockCount = var3.readByte() & 255;
                        blocks = new int[maxBlocks][9];

                        for (int var4 = 0; var4 < blockCount; ++var4)
                        {
                            int var11 = var3.readByte() & 255;
                            int var7 = var3.readByte() & 255;
                            int var8 = var3.readByte() & 255;
                            int var9 = var3.readByte() & 255;
                            int var10 = var3.readByte() & 255;

                            blocks[var4][0] = var11 * TILE_SIZE / 2;
                            blocks[var4][1] = var7 * TILE_SIZE / 2;
                            blocks[var4][2] = var8;
                            blocks[var4][3] = var9;
                            blocks[var4][4] = var10;

                            blocks[var4][5] = (var10 & 1) == 0 ? 0 : scaleValue(90, 360, 256);

                            int var12 = 0;
                            switch (var9)
                            {
                                case 0:
                                    var12 = 1;
                                    break;
                                case 1:
                                    var12 = 2;
                                    break;
                                case 2:
                                    var12 = 3;
                                    break;
                                case 3:
                                    var12 = 4;
                                    break;
                                case 4:
                                    var12 = 5;
                                    break;
                                case 5:
                                    var12 = 2;
                                    break;
                                case 6:
                                    var12 = 4;
                            }

                            var12 *= TILE_SIZE;

                            int var13 = 0;
                            switch (var9)
                            {
                                case 5:
                                case 6:
                                    var13 = 2;
                                    break;
                                default:
                                    var13 = 1;
                            }

                            var13 *= TILE_SIZE;
                            if (blocks[var4][5] != 0)
                            {
                                int var14 = var12;
                                var12 = var13;
                                var13 = var14;
                            }

                            blocks[var4][6] = var12;
                            blocks[var4][7] = var13;
                            blocks[var4][8] = 1;

                            if ((var10 & groupMask) != 0)
                            {
                                int var15 = ((var10 & groupMask) >> groupShift) - 1;
                                groups[var15] = appendInt(groups[var15], var4);
                            }
                        }

                        elapsedTime = var3.readByte() & 255;
                        elapsedTime2 = 0;
                    }
                    catch (Exception var16)
                    {
                    }

                    state = 0;
                    initLayout();
                    LayerScene.init(cameraX);
                    exitStage();
                    TempleGame.beginStreakTracking();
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

            sceneIndex = stage;
            stage = -1;
            resetCursor();
            flashBurst();
        }

        if (paused)
        {
            flashBurst();
            paused = false;
        }

        int var17;
        if (pressedKey != -1)
        {
            var17 = pressedKey;
            resetCursor();

            if (var17 == ID_SHOW_HELP)
            {
                return 1;
            }
            else if (var17 == ID_CLEAR_PARTICLES)
            {
                ParticleSystem.clearParticles();
                return 300;
            }
            else if (var17 == 23)
            {
                tryRetry();
                setScrollOffset(0);
            }
            else if (var17 == 14 || var17 == 15)
            {
                if (sceneIndex == 1)
                {
                    pressed = tryRetry();
                    setScrollOffset(2);
                }
                else if (sceneIndex == 3)
                {
                    pressed = tryRetry();

                    if (pressed)
                    {
                        setScrollOffset(4);
                    }
                }
            }
        }

        lastResult += var1;
        if (lastResult < 50)
        {
            return 0;
        }
        else
        {
            var17 = lastResult;
            if (var17 > 150)
            {
                var17 = 150;
            }

            lastResult = 0;

            switch (sceneIndex)
            {
                case 0:
                    setScrollOffset(1);
                    break;
                case 1:
                    if (updateAnimation(var17))
                    {
                        setScrollOffset(2);
                    }

                    updateMovement(var17);
                    break;
                case 2:
                    updateAnimation(var17);
                    updateMovement(var17);
                    break;
                case 3:
                    if (gameActive)
                    {
                        updateShake(var17);
                    }

                    updateMovement(var17);

                    if (updateAnimation(var17))
                    {
                        setScrollOffset(4);
                    }
                    break;
                case 4:
                    setScrollOffset(0);
                    computeStars(false);
                    return 2;
            }

            tickResult();
            return 0;
        }
    }

    @Override
    public final int getPanelHeight()
    {
        return super.getPanelHeight() + 3 + 15;
    }

    @Override
    public final void loadSprites(int var1)
    {
        if (var1 < super.getPanelHeight())
        {
            super.loadSprites(var1);
        }
        else
        {
            int var2;
            if ((var2 = var1 - super.getPanelHeight()) == 0)
            {
                player = loadSprite(new int[]{65793, 65872, 65873}, true);
                updateLogic();

                int[][] var3 = new int[][]{{65683, 65684}, {-1, -1, 65685, -1, 65686}, {65688, 65689, 65692, 65693, 65694, 65690, 65691}, {65744, 65750, 65747, 65748, 65749, 65745, 65746}, {65716, 65719, 65718, 65717, 65722, 65721, 65720}, {65723, 65724, 65726, 65728, 65729, 65727, 65725}, {65695, 65696, 65698, 65700, 65701, 65697, 65699}, {65730, 65732, 65736, 65735, 65731, 65733, 65734}, {65709, 65710, 65711, 65713, 65712, 65714, 65715}, {65743, 65741, 65737, 65738, 65739, 65742, 65740}, {65702, 65708, 65704, 65705, 65706, 65707, 65703}, {65751, 65752, 65753, 65754, 65755, 65756, 65757}};

                bonusMarkers = new Sprite[3];
                bonusMarkers[0] = loadSprite(65800, true);
                bonusMarkers[1] = loadSprite(65798, true);
                bonusMarkers[2] = loadSprite(65799, true);

                crashSprite = loadSprite(65851, true);
                blockSprites = new Sprite[var3.length][];
                indicatorSprite = loadSprite(65687, true);
                indicatorSprite.setSequence(0, -1, false);
                burstSprite = loadSprite(65795, false);
                dustSprite = loadSprite(65796, false);

                for (int var4 = 0; var4 < blockSprites.length; ++var4)
                {
                    blockSprites[var4] = new Sprite[var3[var4].length];

                    for (int var5 = 0; var5 < blockSprites[var4].length; ++var5)
                    {
                        blockSprites[var4][var5] = loadSprite(var3[var4][var5], true);
                        blockSprites[var4][var5].setSequence(0, -1, true);
                    }
                }

                loadSparkles();
            }
            else if (var2 > 0 && var2 <= 15)
            {
                LayerScene.loadLayer(var2 - 1);
            }
        }
    }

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

    private void flashBurst()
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

    public final void paint(Graphics var1)
    {
        int var2 = GameScreen.getScreenWidth();
        int var3 = GameScreen.getScreenHeight();
        var1.setClip(0, 0, var2, var3);
        switch (sceneIndex)
        {
            case 1:
                drawWorld(var1);
                drawOverlay(var1, true);
                break;
            case 2:
                drawWorld(var1);
                break;
            case 3:
                drawWorld(var1);
                drawOverlay(var1, true);
                break;
        }
        var1.setClip(0, 0, var2, var3);
    }

    private void updateMovement(int var1)
    {
        int var8;
        ParticleSystem.updateParticles(var1);
        if (sceneIndex == 2)
        {
            updateButtons(var1);
            player.advance(var1);
            int var2 = centerX;
            int var3 = centerX;
            int var4 = lastX;
            int var5 = lastX;

            for (int var6 = 0; var6 < blockCount; ++var6)
            {
                int var9 = blocks[var6][0];
                int var7 = blocks[var6][1];
                if (var2 > var9)
                {
                    var2 = var9;
                }

                var8 = blocks[var6][0] + blocks[var6][6];
                if (var3 < var8)
                {
                    var3 = var8;
                }

                if (var4 > var7)
                {
                    var4 = var7;
                }

                if (var5 < var7)
                {
                    var5 = var7;
                }
            }

            var2 -= GameScreen.getScreenWidth() >> 1;
            var3 += GameScreen.getScreenWidth() >> 1;
            var4 -= TILE_SIZE;
            var5 += TILE_SIZE;

            int var10;
            if ((keyMask & 1) != 0 && cursorX >= var2)
            {
                cursorX -= 6;
            }

            if ((keyMask & 2) != 0 && cursorX <= var3)
            {
                cursorX += 6;
            }

            var10 = cursorY - 198 - offsetY + baseY;

            if ((keyMask & 4) != 0 && cursorY >= var4)
            {
                cursorY -= 6;
                if (var10 < (GameScreen.getScreenHeight() << 1) / 6 && cursorY > 0)
                {
                    offsetY -= 6;
                }
            }

            if ((keyMask & 8) != 0 && cursorY <= var5)
            {
                cursorY += 6;
                if (var10 > GameScreen.getScreenHeight() / 2 && cursorY < 198)
                {
                    offsetY += 6;
                }

                if (offsetY > 0)
                {
                    offsetY = 0;
                }
            }

            if (cursorX < var2)
            {
                cursorX = var2;
            }

            if (cursorX > var3)
            {
                cursorX = var3;
            }

            if (cursorY < var4)
            {
                cursorY = var4;
            }

            if (cursorY > var5)
            {
                cursorY = var5;
            }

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

            if (bonusTimer > 0)
            {
                bonusTimer -= var1;
            }
            else
            {
                elapsedTime2 += var1;

                int var14;
                if (targetBlock != -1 && (trailTimer += var1) > 100)
                {
                    trailTimer = 0;
                    var14 = -1;
                    trailCount = 0;

                    int var11;
                    int var12;
                    int var13;
                    for (var11 = 0; var11 < groups.length; ++var11)
                    {
                        for (var12 = 0; var12 < groups[var11].length; ++var12)
                        {
                            if (groups[var11][var12] == targetBlock)
                            {
                                var14 = var11;
                            }
                        }
                    }

                    if (var14 >= 0)
                    {
                        for (var11 = 0; var11 < groups[var14].length; ++var11)
                        {
                            var12 = groups[var14][var11];
                            if (targetBlock != var12)
                            {
                                var13 = trailCount;
                                int var15 = blocks[targetBlock][0] + blocks[targetBlock][6] / 2;
                                int var16 = blocks[targetBlock][1] + blocks[targetBlock][7] / 2;
                                int var17 = blocks[var12][0] + blocks[var12][6] / 2;
                                int var18 = blocks[var12][1] + blocks[var12][7] / 2;
                                startX[var13] = var15;
                                startY[var13] = var16;
                                endX[var13] = var17;
                                endY[var13] = var18;
                                int var19 = var17 - var15;
                                int var20 = var18 - var16;

                                for (int var21 = 0; var21 < 5; ++var21)
                                {
                                    trailX[var13][var21] = var15 + var19 * var21 / 5;
                                    trailY[var13][var21] = var16 + var20 * var21 / 5;
                                    if (var21 % 2 == 0)
                                    {
                                        trailX[var13][var21] += randomInt(9);
                                        trailY[var13][var21] += randomInt(9);
                                    }
                                    else
                                    {
                                        trailX[var13][var21] -= randomInt(9);
                                        trailY[var13][var21] -= randomInt(9);
                                    }
                                }

                                ++trailCount;
                            }
                        }
                    }
                }

                if (elapsedTime2 > 3500)
                {
                    elapsedTime2 %= 3500;
                }

                for (var14 = 8; var14 < var1; var14 += 8)
                {
                    updateBlocks(var14);
                }
            }
        }
        else if (sceneIndex == 3)
        {
            for (var8 = 8; var8 < var1; var8 += 8)
            {
                updateBlocks(var8);
            }

            if (crashState == 1)
            {
                crashSprite.advance(var1);
                if (crashSprite.isFinished())
                {
                    crashState = 2;
                }
            }
        }

        if (sceneIndex == 2)
        {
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

        indicatorSprite.advance(var1);
        blockSprites[1][2].advance(var1);
        blockSprites[1][4].advance(var1);

        for (var8 = 0; var8 < activeCount; ++var8)
        {
            int var22 = freeSlots[var8];
            switch (slotInfo[var22][2])
            {
                case 0:
                    if (slotSprites[var22].isFinished())
                    {
                        freeSlot(var22);
                        --var8;
                    }
                    else
                    {
                        slotSprites[var22].advance(var1);
                    }
            }
        }

        LayerScene.update(var1, cameraX, offsetY);
        tick(var1);
    }

    private void freeSlot(int var1)
    {
        for (int var2 = 0; var2 < activeCount; ++var2)
        {
            if (freeSlots[var2] == var1)
            {
                freeSlots[var2] = freeSlots[--activeCount];
                freeSlots[activeCount] = var1;
                slotInfo[var1] = null;
                slotSprites[var1] = null;
                break;
            }
        }
    }

    private void drawWorld(Graphics var1)
    {
        int var26 = 20;
        LayerScene.render(var1, true);
        drawBurst(var1);

        int var2 = -cameraX + cameraOffset;
        int var3 = -198 - offsetY + baseY;

        for (int var4 = 0; var4 < blockCount; ++var4)
        {
            int var5 = blocks[var4][0] + var2 + blocks[var4][6] / 2;
            int var6 = blocks[var4][1] + var3 + blocks[var4][7] / 2;
            if (blocks[var4][2] == 0)
            {
                if (sceneIndex == 3 && blocks[var4][0] + (blocks[var4][6] >> 1) != centerX && gameActive)
                {
                    blocks[var4][0] = blocks[var4][0] - (blocks[var4][6] >> 1) + centerX >> 1;
                }

                if (!isAnimating)
                {
                    continue;
                }

                if (crashState == 1)
                {
                    crashSprite.draw(var1, blocks[var4][0] + var2 + (blocks[var4][6] >> 1), blocks[var4][1] + var3 + (blocks[var4][7] >> 1));
                    continue;
                }
            }

            if (blocks[var4][8] != 6 && (blocks[var4][2] != 10 || blocks[var4][2] == 10 && elapsedTime2 > 3000) && (blocks[var4][2] != 0 || blocks[var4][2] == 0 && crashState == 0))
            {
                var26 = (20 << 8) / 360;
                if (blocks[var4][8] == 3)
                {
                    if ((blocks[var4][4] & 1) == 0)
                    {
                        blockSprites[blocks[var4][2]][blocks[var4][3]].draw(var1, var5, var6, var26 << 8);
                    }
                    else
                    {
                        blockSprites[blocks[var4][2]][blocks[var4][3]].draw(var1, var5 - 1, var6, var26 + 64 << 8);
                    }
                }
                else if (blocks[var4][8] == 2)
                {
                    if ((blocks[var4][4] & 1) == 0)
                    {
                        blockSprites[blocks[var4][2]][blocks[var4][3]].draw(var1, var5, var6, 256 - var26 << 8);
                    }
                    else
                    {
                        blockSprites[blocks[var4][2]][blocks[var4][3]].draw(var1, var5 - 1, var6, 64 - var26 << 8);
                    }
                }
                else if ((blocks[var4][4] & 1) == 0)
                {
                    blockSprites[blocks[var4][2]][blocks[var4][3]].draw(var1, var5, var6);
                }
                else
                {
                    blockSprites[blocks[var4][2]][blocks[var4][3]].draw(var1, var5 - 1, var6, 16384);
                }

                int var7;
                if ((var7 = getBlockType(blocks[var4][4])) >= 0)
                {
                    bonusMarkers[var7].draw(var1, var5, var6);
                    if (var7 == 1 && bonusTimer > 0)
                    {
                        bonusMarkers[var7].draw(var1, var5, var6);
                        drawText(var1, titleFont, "" + (bonusTimer / 1000 + 1), var5, var6, 3);
                    }
                }
            }
        }

        currentFrame = 0;
        int var4 = -1;
        boolean var22 = false;
        bonusReady = false;
        int var23 = -1;

        int var8;
        int var9;
        int var10;
        for (var8 = 0; var8 < blockCount; ++var8)
        {
            var9 = blocks[var8][0] + var2 + (blocks[var8][6] >> 1);
            var10 = blocks[var8][1] + var3 + (blocks[var8][7] >> 1);
            if (blocks[var8][2] == 1)
            {
                indicatorSprite.draw(var1, var9, var10);
            }
            else if (blocks[var8][2] == 2)
            {
                var23 = var8;
            }
        }

        for (var8 = 0; var8 < blockCount; ++var8)
        {
            var9 = blocks[var8][0] + var2 + (blocks[var8][6] >> 1);
            var10 = blocks[var8][1] + var3 + (blocks[var8][7] >> 1);
            if (blocks[var8][8] != 6 && overlaps(cursorX, cursorY, 1, 1, blocks[var8][0], blocks[var8][1], blocks[var8][6], blocks[var8][7]))
            {
                setPendingKeys(blocks[var8][2], getBlockType(blocks[var8][4]));
                if (levelUnlocked[blocks[var8][2]])
                {
                    var4 = var8;
                    currentFrame = 1;
                    var26 = (20 << 8) / 360;
                    if (blocks[var8][8] == 3)
                    {
                        if ((blocks[var8][4] & 1) == 0)
                        {
                            blockSprites[blocks[var8][2]][blocks[var8][3]].draw(var1, var9, var10, var26 << 8);
                        }
                        else
                        {
                            blockSprites[blocks[var8][2]][blocks[var8][3]].draw(var1, var9 - 1, var10, var26 + 64 << 8);
                        }
                    }
                    else if (blocks[var8][8] == 2)
                    {
                        if ((blocks[var8][4] & 1) == 0)
                        {
                            blockSprites[blocks[var8][2]][blocks[var8][3]].draw(var1, var9, var10, 256 - var26 << 8);
                        }
                        else
                        {
                            blockSprites[blocks[var8][2]][blocks[var8][3]].draw(var1, var9 - 1, var10, 64 - var26 << 8);
                        }
                    }
                    else if ((blocks[var8][4] & 1) == 0)
                    {
                        blockSprites[blocks[var8][2]][blocks[var8][3]].draw(var1, var9, var10);
                    }
                    else
                    {
                        blockSprites[blocks[var8][2]][blocks[var8][3]].draw(var1, var9 - 1, var10, 16384);
                    }

                    if (blocks[var4][2] == 7)
                    {
                        var22 = true;
                    }

                    if ((blocks[var8][4] & 1) == 0)
                    {
                        blockSprites[11][blocks[var8][3]].draw(var1, var9, var10);
                    }
                    else
                    {
                        blockSprites[11][blocks[var8][3]].draw(var1, var9 - 1, var10, 16384);
                    }

                    if (bonusActive && blocks[var8][2] == 2)
                    {
                        bonusReady = true;
                    }

                    int var25;
                    if ((var25 = getBlockType(blocks[var4][4])) >= 0)
                    {
                        bonusMarkers[var25].draw(var1, var9, var10);
                        if (var25 == 1 && bonusTimer > 0)
                        {
                            bonusMarkers[var25].draw(var1, var9, var10);
                            drawText(var1, titleFont, "" + (bonusTimer / 1000 + 1), var9, var10, 3);
                        }
                    }
                }
                else if (blocks[var8][2] == 3)
                {
                    showMessage(69, 0);
                }
            }
        }

        if (bonusActive && !bonusReady && blocks[var23][8] != 6)
        {
            pageSprite.draw(var1, blocks[var23][0] + var2 + blocks[var23][6] / 2, blocks[var23][1] + var3 + blocks[var23][7] / 2);
        }

        var8 = -1;
        if (var4 >= 0 && var22)
        {
            for (var9 = 0; var9 < groups.length; ++var9)
            {
                for (var10 = 0; var10 < groups[var9].length; ++var10)
                {
                    if (groups[var9][var10] == var4)
                    {
                        var8 = var9;
                        var9 = groups.length;
                        break;
                    }
                }
            }
        }

        if (var8 >= 0)
        {
            targetBlock = var4;
            for (var9 = 0; var9 < groups[var8].length; ++var9)
            {
                var10 = groups[var8][var9];
                var26 = (20 << 8) / 360;
                int var24 = blocks[var10][0] + var2 + blocks[var10][6] / 2;
                int var12 = blocks[var10][1] + var3 + blocks[var10][7] / 2;
                if (blocks[var10][8] == 3)
                {
                    if ((blocks[var10][4] & 1) == 0)
                    {
                        blockSprites[11][blocks[var10][3]].draw(var1, var24, var12, var26 << 8);
                    }
                    else
                    {
                        blockSprites[11][blocks[var10][3]].draw(var1, var24 - 1, var12, var26 + 64 << 8);
                    }
                }
                else if (blocks[var10][8] == 2)
                {
                    if ((blocks[var10][4] & 1) == 0)
                    {
                        blockSprites[11][blocks[var10][3]].draw(var1, var24, var12, 256 - var26 << 8);
                    }
                    else
                    {
                        blockSprites[11][blocks[var10][3]].draw(var1, var24 - 1, var12, 64 - var26 << 8);
                    }
                }
                else if ((blocks[var10][4] & 1) == 0)
                {
                    blockSprites[11][blocks[var10][3]].draw(var1, var24, var12);
                }
                else
                {
                    blockSprites[11][blocks[var10][3]].draw(var1, var24 - 1, var12, 16384);
                }
            }
        }
        else
        {
            targetBlock = -1;
        }

        ParticleSystem.renderParticles(var1, 0, 0);
        drawSprites(var1);
        LayerScene.render(var1, false);
        drawHud(var1);
        drawWrappedText(var1, var2, var3);

        if (sceneIndex == 2)
        {
            if (currentFrame != player.indexOfSequence())
            {
                player.setSequence(currentFrame, -1, true);
            }

            int var11 = cursorX - cameraX + cameraOffset;
            int var13 = cursorY - 198 - offsetY + baseY;
            player.draw(var1, var11, var13);
            if (bonusReady)
            {
                pageLabel.draw(var1, var11, var13);
                drawText(var1, titleFont, GameScreen.getString(ID_BONUS_DISPLAY), var11, var13, 3);
            }

            if (hasBonus)
            {
                buttonSprites[0].draw(var1, var11, var13);
                buttonSprites[1].draw(var1, var11, var13);
                buttonSprites[2].draw(var1, var11, var13);
                buttonSprites[3].draw(var1, var11, var13);
            }
        }

        drawResult(var1);
    }

    public final void updateLogic()
    {
        levelData = null;
        if (levelData == null)
        {
            levelData = GameScreen.getResourceBytes(TEMPLE_LEVEL_TILEIDS[TempleGame.smTempleToPlay - 1][TempleGame.adjustLevelIndex(TempleGame.smTempleToPlay, TempleGame.smLevelToPlay)]);
            targetIndex = TempleGame.smTempleToPlay * 10 + TempleGame.smLevelToPlay;
        }
    }

    public final void onShow()
    {
        paused = true;
        setScrollOffset(0);
    }

    public final void onHide()
    {
        resetCursor();
        paused = true;
        GameMidlet.instance.resetTiming();
    }

    public final void onResume()
    {
        onHide();
        onShow();
        sceneIndex = -1;
    }

    @Override
    public final void handleKey(int keyCode, int keyState)
    {
        super.handleKey(keyCode, keyState);
        int var3 = GameScreen.mapKeyCode(keyCode);
        if (keyState == 0)
        {
            if (sceneIndex == 2)
            {
                if (var3 == 53)
                {
                    int var11 = cursorX;
                    int var10 = cursorY;
                    boolean var4 = false;

                    for (int var5 = 0; var5 < blockCount && !var4; ++var5)
                    {
                        if (blocks[var5][8] != 6 && levelUnlocked[blocks[var5][2]] && var11 >= blocks[var5][0] && var11 < blocks[var5][0] + blocks[var5][6] && var10 >= blocks[var5][1] && var10 < blocks[var5][1] + blocks[var5][7])
                        {
                            int var6;
                            if ((var6 = getBlockType(blocks[var5][4])) == 1)
                            {
                                bonusTimer = 5000;
                            }
                            else if (var6 == 2)
                            {
                                for (int var7 = 0; var7 < blockCount; ++var7)
                                {
                                    if (blocks[var7][2] == 0 && blocks[var7][6] == TILE_SIZE)
                                    {
                                        resolveCollisions(-9, 0, var7, blocks[var7][0] - 9, blocks[var7][1] - 18, 9, 36);
                                        resolveCollisions(9, 0, var7, blocks[var7][0] + blocks[var7][6], blocks[var7][1] - 18, 9, 36);
                                        resolveCollisions(0, -18, var7, blocks[var7][0], blocks[var7][1] - 18, 18, 18);
                                        blocks[var7][0] -= 9;
                                        blocks[var7][1] -= 18;
                                        blocks[var7][6] += 18;
                                        blocks[var7][7] += 18;
                                        blocks[var7][3] = 1;
                                    }
                                }
                            }

                            if (messageId == 68)
                            {
                                clearPopup();
                            }

                            triggerChoice(((blocks[var5][4] & groupMask) >> groupShift) - 1 - 3);
                            TempleGame.endStreak();
                            switch (blocks[var5][2])
                            {
                                case 4:
                                    triggerBlock(var5);
                                    break;
                                case 6:
                                    if (blocks[var5][3] != 0)
                                    {
                                        blocks[var5][8] = 4;
                                        var6 = blocks[var5][6] / 18;
                                        int var13 = blocks[var5][7] / 18;
                                        int var8 = blocks[var5][0];
                                        int var9 = blocks[var5][1];

                                        // split into single-tile blocks
                                        for (int var14 = 0; var14 < var6; ++var14)
                                        {
                                            for (int var12 = 0; var12 < var13; ++var12)
                                            {
                                                blocks[blockCount][0] = var8 + var14 * TILE_SIZE;
                                                blocks[blockCount][1] = var9 + var12 * TILE_SIZE;
                                                blocks[blockCount][2] = blocks[var5][2];
                                                blocks[blockCount][3] = 0;
                                                blocks[blockCount][4] = blocks[var5][4];
                                                blocks[blockCount][5] = blocks[var5][5];
                                                blocks[blockCount][6] = TILE_SIZE;
                                                blocks[blockCount][7] = TILE_SIZE;
                                                blocks[blockCount][8] = 1;
                                                ++blockCount;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        blocks[var5][8] = 4;
                                    }
                                    break;
                                case 7:
                                    var6 = -1;

                                    for (int var14 = 0; var14 < groups.length; ++var14)
                                    {
                                        for (int var12 = 0; var12 < groups[var14].length; ++var12)
                                        {
                                            if (groups[var14][var12] == var5)
                                            {
                                                var6 = var14;
                                                var14 = groups.length;
                                                break;
                                            }
                                        }
                                    }

                                    if (var6 >= 0)
                                    {
                                        for (int var15 = 0; var15 < groups[var6].length; ++var15)
                                        {
                                            int var16 = groups[var6][var15];
                                            blocks[var16][8] = 4;
                                        }
                                    }

                                    blocks[var5][8] = 4;
                                    break;
                                case 8:
                                    if (blocks[var5][3] != 0)
                                    {
                                        blocks[var5][0] += (blocks[var5][6] - TILE_SIZE) / 2;
                                        blocks[var5][6] = TILE_SIZE;
                                        blocks[var5][1] += blocks[var5][7] - TILE_SIZE;
                                        blocks[var5][7] = TILE_SIZE;
                                        blocks[var5][3] = 0;
                                    }
                                    else
                                    {
                                        blocks[var5][8] = 4;
                                    }
                                    break;
                                case 9:
                                    if (blocks[var5][3] == 0)
                                    {
                                        blocks[var5][3] = 5;
                                        resolveCollisions(-(blocks[var5][6] / 2), 0, var5, blocks[var5][0] - blocks[var5][6] / 2, blocks[var5][1], blocks[var5][6] / 2, blocks[var5][7]);
                                        resolveCollisions(blocks[var5][6] / 2, 0, var5, blocks[var5][0] + blocks[var5][6], blocks[var5][1], blocks[var5][6] / 2, blocks[var5][7]);
                                        resolveCollisions(0, -blocks[var5][7], var5, blocks[var5][0] - blocks[var5][6] / 2, blocks[var5][1] - blocks[var5][7], blocks[var5][6] << 1, blocks[var5][7]);
                                        blocks[var5][0] -= blocks[var5][6] / 2;
                                        blocks[var5][6] += blocks[var5][6];
                                        blocks[var5][1] -= blocks[var5][7];
                                        blocks[var5][7] += blocks[var5][7];
                                    }
                                    else if (blocks[var5][3] == 1)
                                    {
                                        blocks[var5][3] = 6;
                                        if ((blocks[var5][4] & 1) == 0)
                                        {
                                            resolveCollisions(-(blocks[var5][6] / 2), 0, var5, blocks[var5][0] - blocks[var5][6] / 2, blocks[var5][1], blocks[var5][6] / 2, blocks[var5][7]);
                                            resolveCollisions(blocks[var5][6] / 2, 0, var5, blocks[var5][0] + blocks[var5][6], blocks[var5][1], blocks[var5][6] / 2, blocks[var5][7]);
                                            resolveCollisions(0, -blocks[var5][7], var5, blocks[var5][0] - blocks[var5][6] / 2, blocks[var5][1] - blocks[var5][7], blocks[var5][6] << 1, blocks[var5][7]);
                                            blocks[var5][0] -= blocks[var5][6] / 2;
                                            blocks[var5][6] += blocks[var5][6];
                                            blocks[var5][1] -= blocks[var5][7];
                                            blocks[var5][7] += blocks[var5][7];
                                        }
                                        else
                                        {
                                            resolveCollisions(-(blocks[var5][6] / 2), 0, var5, blocks[var5][0] - blocks[var5][6] / 2, blocks[var5][1], blocks[var5][6] / 2, blocks[var5][7]);
                                            resolveCollisions(blocks[var5][6] / 2, 0, var5, blocks[var5][0] + blocks[var5][6], blocks[var5][1], blocks[var5][6] / 2, blocks[var5][7]);
                                            resolveCollisions(0, -blocks[var5][7], var5, blocks[var5][0] - blocks[var5][6] / 2, blocks[var5][1] - blocks[var5][7], blocks[var5][6] << 1, blocks[var5][7]);
                                            blocks[var5][0] -= blocks[var5][6] / 2;
                                            blocks[var5][6] += blocks[var5][6];
                                            blocks[var5][1] -= blocks[var5][7];
                                            blocks[var5][7] += blocks[var5][7];
                                        }
                                    }
                                    else
                                    {
                                        blocks[var5][8] = 4;
                                    }
                                    break;
                                default:
                                    blocks[var5][8] = 4;
                            }

                            state = 2;
                            ++score;
                            var4 = true;
                        }
                    }

                    CritterSwarm.onTouchHit(cursorX, cursorY + baseY - 198);
                }

                if (TempleGame.smCheatUnlocked && keyCode == 42)
                {
                    gameActive = true;
                    computeStars(true);
                    setScrollOffset(3);
                    return;
                }
            }
            else if ((sceneIndex == 1 || sceneIndex == 3 && gameActive) && var3 == 53)
            {
                pressedKey = 14;
            }
        }
    }

    public final int getNextScene()
    {
        return sceneIndex == 3 ? 65652 : 65651;
    }

    public final boolean isFinished()
    {
        return true;
    }

    private void initLayout()
    {
        cameraOffset = GameScreen.getScreenWidth() >> 1;
        baseY = GameScreen.getScreenHeight() - LayerScene.getLayerHeight();
        CritterSwarm.spawn();

        for (int var1 = 0; var1 < blockCount; ++var1)
        {
            if (blocks[var1][2] == 1)
            {
                centerX = blocks[var1][0] + blocks[var1][6] / 2;
                lastX = blocks[var1][1] + blocks[var1][7] / 2;
            }
        }

        int var1 = centerX;
        int var2 = centerX;
        int var3 = lastX;
        int var4 = lastX;

        for (int var6 = 0; var6 < blockCount; ++var6)
        {
            int var7 = blocks[var6][0];
            int var8 = blocks[var6][1];
            if (var1 > var7)
            {
                var1 = var7;
            }

            var7 = blocks[var6][0] + blocks[var6][6];
            if (var2 < var7)
            {
                var2 = var7;
            }

            if (var3 > var8)
            {
                var3 = var8;
            }

            if (var4 < var8)
            {
                var4 = var8;
            }
        }

        cursorX = (var1 + var2) / 2;
        cursorY = TempleGame.smTempleToPlay == 1 && TempleGame.smLevelToPlay == 1 ? var3 - TILE_SIZE : (var3 + var4) / 2;

        currentFrame = 0;
        player.setSequence(currentFrame, -1, true);
        hasBonus = TempleGame.smTempleToPlay == 1 && TempleGame.smLevelToPlay == 1 && TempleGame.smHighestTemple == 1 && TempleGame.smHighestLevel == 1;
        bonusActive = false;
        bonusReady = false;
        bonusIndex = hasBonus ? 0 : -1;
        cameraX = cursorX;
        offsetY = 0;
        isAnimating = true;
    }

    private void updateBlocks(int var1)
    {
        boolean var9 = true;

        if (sceneIndex == 3 || state != 1)
        {
            for (int var8 = 0; var8 < blockCount; ++var8)
            {
                int var17 = probeBlock(var8, 3);
                boolean var18 = var17 != 24 || isOnFloor(var8);
                if (blocks[var8][2] == 0)
                {
                    blockSprites[blocks[var8][2]][blocks[var8][3]].advance(var1);
                }

                switch (blocks[var8][8])
                {
                    case 0:
                    {
                        int var5 = probeBlock(var8, 1);
                        if (var18)
                        {
                            blocks[var8][8] = 1;
                            if (blocks[var8][2] == 0)
                            {
                                if (isOnFloor(var8))
                                {
                                    gameActive = false;
                                    crashSprite.setSequence(0, 1, true);
                                    crashState = 1;
                                    setScrollOffset(3);
                                }
                                else if (var5 == 1 && sceneIndex == 2)
                                {
                                    gameActive = true;
                                    state = 0;
                                    sweepTime = 0;
                                    computeStars(true);
                                    setScrollOffset(3);
                                }
                            }
                            else if (blocks[var8][2] == 5 && isOnFloor(var8))
                            {
                                blocks[var8][8] = 4;
                            }
                        }
                        else
                        {
                            ++blocks[var8][1];
                        }
                        break;
                    }
                    case 1:
                    {
                        int var5 = probeBlock(var8, 1);
                        int var4 = probeBlock(var8, 0);
                        int var6 = probeBlock(var8, 2);
                        boolean var15 = var4 != 24;
                        boolean var16 = var6 != 24;
                        boolean var2 = var5 != 24;
                        if (var18)
                        {
                            if (var15 && !var2 && !var16)
                            {
                                if (probeBlock(var8, 7) == 24 && probeBlock(var8, 5) == 24)
                                {
                                    blocks[var8][8] = 3;
                                    probeBlock(var8, 3);
                                    if (blocks[var8][8] == 3)
                                    {
                                        pushNeighbours(var8);
                                    }
                                }
                                else
                                {
                                    blocks[var8][8] = 1;
                                }
                            }
                            else if (var16 && !var2 && !var15)
                            {
                                if (probeBlock(var8, 6) == 24 && probeBlock(var8, 4) == 24)
                                {
                                    blocks[var8][8] = 2;
                                    probeBlock(var8, 3);
                                    if (blocks[var8][8] == 2)
                                    {
                                        pushNeighbours(var8);
                                    }
                                }
                                else
                                {
                                    blocks[var8][8] = 1;
                                }
                            }
                        }
                        else
                        {
                            blocks[var8][8] = 0;
                        }
                        break;
                    }
                    case 2:
                    {
                        boolean var12 = probeBlock(var8, 6) != 24;
                        if (var18)
                        {
                            if (var12)
                            {
                                blocks[var8][8] = 1;
                            }
                            else
                            {
                                --blocks[var8][0];
                                --blocks[var8][5];
                            }
                        }
                        else
                        {
                            blocks[var8][8] = 0;
                        }
                        break;
                    }
                    case 3:
                    {
                        boolean var2 = probeBlock(var8, 7) != 24;
                        if (var18)
                        {
                            if (var2)
                            {
                                blocks[var8][8] = 1;
                            }
                            else
                            {
                                ++blocks[var8][0];
                                ++blocks[var8][5];
                            }
                        }
                        else
                        {
                            blocks[var8][8] = 0;
                        }
                        break;
                    }
                    case 4:
                    case 5:
                    {
                        int var13 = blocks[var8][0] + blocks[var8][6] / 2;
                        int var14 = blocks[var8][1] + blocks[var8][7] / 2 - 198;
                        addSprite(var13, var14, 0, burstSprite.copy());
                        CritterSwarm.onTouchPress(var13, var14);
                        if (!gameActive)
                        {
                            TempleGame.recordAction(blocks[var8][2], blocks[var8][3]);
                        }

                        addSprite(var13, var14, 0, dustSprite.copy());
                        drawSparkles(var13, var14);
                        blocks[var8][8] = 6;
                        state = 2;
                        break;
                    }
                }

                if (blocks[var8][8] != 1 && blocks[var8][8] != 6)
                {
                    var9 = false;
                }
            }

            if (state == 2)
            {
                state = 0;
                return;
            }

            if (!var9)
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

    private static void updateShake(int var1)
    {
        sweepTime += var1;
        if (sweepTime < 3000)
        {
            int var3 = sweepTime * 576 / 3000;

            for (int var2 = 0; var2 < blockCount; ++var2)
            {
                if (movableStates[blocks[var2][8]] && blocks[var2][2] != 1 && blocks[var2][2] != 0 && overlaps(blocks[var2][0], blocks[var2][1], blocks[var2][6], blocks[var2][7], centerX - (var3 >> 1), 0, var3, GameScreen.getScreenHeight()))
                {
                    blocks[var2][8] = 4;
                }
            }
        }
    }

    private static boolean isOnFloor(int var1)
    {
        return blocks[var1][1] + blocks[var1][7] >= 198;
    }

    private int probeBlock(int var1, int var2)
    {
        int var3 = blocks[var1][0];
        int var4 = blocks[var1][1];
        int var5 = 1;
        int var6 = 1;
        int var7 = blocks[var1][6];
        int var8 = blocks[var1][7];
        int var9 = var7 / 3;
        int var11 = 24;
        int var12 = 0;

        // probe area relative to the block
        switch (var2)
        {
            case 0:
                var4 += var8;
                var5 = var9;
                break;
            case 1:
                var3 += var9;
                var4 += var8;
                var5 = var9;
                break;
            case 2:
                var3 += var7 - var9;
                var4 += var8;
                var5 = var9;
                break;
            case 3:
                var4 += var8;
                var5 = var7;
                break;
            case 4:
                --var3;
                var4 += var8;
                break;
            case 5:
                var3 += var7;
                var4 += var8;
                break;
            case 6:
                --var3;
                var6 = var8;
                break;
            case 7:
                var3 += var7;
                var6 = var8;
                break;
            case 8:
                var3 += var9;
                var5 = var9;
                --var4;
                break;
            case 9:
                var5 = var9;
                --var4;
                break;
            case 10:
                var3 += var7 - var9;
                var5 = var9;
                --var4;
                break;
            case 11:
                var5 = var7;
                --var4;
        }

        for (int var13 = blockCount - 1; var13 >= 0; --var13)
        {
            if (blocks[var13][8] != 6)
            {
                int var10 = blocks[var13][1];
                int var14 = blocks[var13][7];
                if (var10 < var4 + var6 && var10 + var14 > var4)
                {
                    var10 = blocks[var13][0];
                    var14 = blocks[var13][6];
                    if (var10 < var3 + var5 && var10 + var14 > var3)
                    {
                        if (var2 == 3 && (blocks[var1][8] == 2 || blocks[var1][8] == 3))
                        {
                            ++var12;
                            if (var12 > 1)
                            {
                                blocks[var1][8] = 1;
                            }
                        }
                        else if (var2 == 3 && blocks[var1][8] == 0 && (blocks[var13][8] == 2 || blocks[var13][8] == 3))
                        {
                            pushNeighbours(var13);
                        }

                        var11 = var10 = blocks[var13][2];
                        if ((var11 == 5 || blocks[var1][2] == 5) && (blocks[var13][8] == 1 || blocks[var13][8] == 3 || blocks[var13][8] == 2) && var2 == 3 && blocks[var1][8] == 0)
                        {
                            if (var10 == 5)
                            {
                                blocks[var13][8] = 4;
                            }

                            if (blocks[var1][2] == 5)
                            {
                                blocks[var1][8] = 4;
                            }
                        }
                        else if (levelUnlocked[var10])
                        {
                            if (blocks[var13][8] == 1 && blocks[var1][2] == 4 && blocks[var1][8] == 5)
                            {
                                triggerBlock(var13);
                            }
                        }
                    }
                }
            }
        }

        return var11;
    }

    private void triggerBlock(int var1)
    {
        blocks[var1][8] = 5;
        if (blocks[var1][2] == 4)
        {
            probeBlock(var1, 9);
            probeBlock(var1, 8);
            probeBlock(var1, 10);
            probeBlock(var1, 6);
            probeBlock(var1, 7);
            probeBlock(var1, 3);
        }
    }

    private void pushNeighbours(int var1)
    {
        int var3;
        int var4;
        int var6 = blocks[var1][0];
        int var7 = blocks[var1][1] - 1;
        int var8 = blocks[var1][6];

        for (int var12 = 0; var12 < blockCount; ++var12)
        {
            boolean var2;
            if (blocks[var12][8] != 6 && var12 != var1 && overlaps(blocks[var12][0], blocks[var12][1], blocks[var12][6], blocks[var12][7], var6, var7, var8, 1))
            {
                var2 = blocks[var1][8] == 2 && probeBlock(var12, 6) == 24 || blocks[var1][8] == 3 && probeBlock(var12, 7) == 24;
            }
            else
            {
                var2 = false;
            }

            if (var2)
            {
                var3 = blocks[var12][6];
                if (blocks[var12][0] < blocks[var1][0])
                {
                    var3 -= blocks[var1][0] - blocks[var12][0];
                }

                if (blocks[var12][0] + blocks[var12][6] > blocks[var1][0] + blocks[var1][6])
                {
                    var3 -= blocks[var12][0] + blocks[var12][6] - (blocks[var1][0] + blocks[var1][6]);
                }

                // carried along only when resting mostly on this block
                var4 = var3 * 100 / blocks[var12][6];
                if (var4 > 66)
                {
                    blocks[var12][8] = blocks[var1][8];
                    probeBlock(var12, 3);
                    if (blocks[var12][8] == blocks[var1][8])
                    {
                        pushNeighbours(var12);
                    }
                }
            }
        }
    }

    private boolean resolveCollisions(int var1, int var2, int var3, int var4, int var5, int var6, int var7)
    {
        boolean var8;

        do
        {
            var8 = false;

            for (int var10 = 0; var10 < blockCount; ++var10)
            {
                if (var10 != var3 && blocks[var10][8] != 6 && overlaps(var4, var5, var6, var7, blocks[var10][0], blocks[var10][1], blocks[var10][6], blocks[var10][7]))
                {
                    var8 = true;
                    blocks[var10][0] += var1;
                    blocks[var10][1] += var2;
                    resolveCollisions(var1, var2, var10, blocks[var10][0], blocks[var10][1], blocks[var10][6], blocks[var10][7]);
                }
            }
        }
        while (var8);

        return var8;
    }

    private int addSprite(int var1, int var2, int var3, Sprite var4)
    {
        if (activeCount >= 32)
        {
            return -1;
        }
        else
        {
            int var6 = freeSlots[activeCount++];
            slotInfo[var6] = new int[3];
            slotInfo[var6][0] = var1;
            slotInfo[var6][1] = var2;
            slotInfo[var6][2] = var3;
            slotSprites[var6] = var4;
            return var6;
        }
    }

    private void drawSprites(Graphics var1)
    {
        for (int var3 = 0; var3 < activeCount; ++var3)
        {
            int var4 = freeSlots[var3];
            slotSprites[var4].draw(var1, slotInfo[var4][0] - cameraX + cameraOffset, slotInfo[var4][1] - offsetY + baseY);
        }
    }

    private static int getBlockType(int var0)
    {
        return ((var0 & typeMask) >> typeShift) - 1;
    }

    private static void drawWrappedText(Graphics var0, int var1, int var2)
    {
        if (targetBlock != -1)
        {
            for (int var3 = 0; var3 < trailCount; ++var3)
            {
                for (int var4 = 1; var4 < 5; ++var4)
                {
                    drawThickLine(var0, trailX[var3][var4 - 1] + var1, trailY[var3][var4 - 1] + var2, trailX[var3][var4] + var1, trailY[var3][var4] + var2, 6, 2, 16777215, 10079470);
                }

                drawThickLine(var0, trailX[var3][4] + var1, trailY[var3][4] + var2, endX[var3] + var1, endY[var3] + var2, 6, 2, 16777215, 10079470);
            }
        }
    }

    private static void drawThickLine(Graphics var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8)
    {
        int var10 = var3 - var1;
        int var11 = var4 - var2;
        int var16 = -var11;
        int var17 = var10;
        int var12 = var10 * var10 + var11 * var11;
        int var18;

        // fixed-point square root by Newton iteration
        if (var12 == 0)
        {
            var18 = 0;
        }
        else
        {
            int var22 = var12 << fixedShift;
            int var19 = var22 >> 1;
            if (var19 == 0)
            {
                var19 = 1 << fixedShift;
            }

            for (int var9 = 0; var9 < 10; ++var9)
            {
                var19 = var19 + (var22 / var19 << fixedShift) >> 1;
            }

            var18 = var19;
        }

        int var14 = var18 >> fixedShift;
        if (var14 != 0)
        {
            var16 = (var16 << fixedShift) / var14;
            var17 = (var10 << fixedShift) / var14;
        }

        // Bresenham walk across the line, perpendicular to it
        int var15 = var1 + (var16 * -3 >> fixedShift);
        int var13 = var2 + (var17 * -3 >> fixedShift);
        int var20 = var15 + (var16 * 6 >> fixedShift);
        int var21 = var13 + (var17 * 6 >> fixedShift);
        boolean var23 = Math.abs(var21 - var13) > Math.abs(var20 - var15);
        int var24;
        if (var23)
        {
            var24 = var13;
            var13 = var15;
            var15 = var24;
            var24 = var21;
            var21 = var20;
            var20 = var24;
        }

        if (var15 > var20)
        {
            var24 = var20;
            var20 = var15;
            var15 = var24;
            var24 = var21;
            var21 = var13;
            var13 = var24;
        }

        int var25 = var20 - var15;
        int var26 = Math.abs(var21 - var13);
        int var27 = -(var25 + 1 >> 1);
        int var28 = -1;
        int var29 = var13;
        if (var13 < var21)
        {
            var28 = 1;
        }

        for (int var30 = var15; var30 < var20; ++var30)
        {
            if (var30 >= var15 + 2 && var30 <= var20 - 2)
            {
                var0.setColor(var7);
            }
            else
            {
                var0.setColor(var8);
            }

            if (var23)
            {
                var0.drawLine(var29, var30, var29 + var10, var30 + var11);
                var0.drawLine(var29, var30 + 1, var29 + var10, var30 + 1 + var11);
            }
            else
            {
                var0.drawLine(var30, var29, var30 + var10, var29 + var11);
                var0.drawLine(var30, var29 + 1, var30 + var10, var29 + 1 + var11);
            }

            var27 += var26;
            if (var27 >= 0)
            {
                var29 += var28;
                var27 -= var25;
            }
        }
    }
}
