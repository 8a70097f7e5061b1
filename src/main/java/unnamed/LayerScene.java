/*
 * Builds and draws a layered parallax background for the temple chosen by
 * TempleGame.smTempleToPlay. loadLayer is called once per value of which, from 0 to 14, and each
 * call loads one piece. Value 1 allocates the layers array, so it must come before 2–9, and 11
 * must come before 12. init needs layers[6] and the lens flare already loaded. update moves
 * animations and tile drift each frame. render draws either the backdrop pass or the foreground
 * pass. Every sprite made by createLayer is recorded so that release can free them all.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LayerScene {

    private static Sprite tileSprite;
    private static int[][] tilePositions;
    private static int[] tileSpeeds;
    private static int[] tileOffsets;
    private static int[] tileScrolls;
    private static int tileWidth;
    private static LensFlare lensFlare;
    private static Sprite[] layers;
    private static Sprite extraLayer;
    private static Sprite[] overlays;
    private static int layerHeight;
    private static int scrollX;
    private static int scrollY;
    private static int layerBaseX;
    public static boolean overlayVisible;
    /**
     * Maps a temple index (smTempleToPlay - 1, from 0 to 9) to one of four themes, 0 to 3. The
     * theme indexes layerIds, tileIds and both colour tables. For example, temple 2 is index 1,
     * which is theme 3.
     */
    private static final int[] layerMap = {0, 3, 1, 1, 3, 1, 0, 1, 0, 0};
    private static final int[] backgroundColors = {1285842, 19420, 1394061, 16312837};
    private static final int[] foregroundColors = {9419267, 7314691, 5734659, 3891715};
    private static Vector createdSprites;

    public static void loadLayer(int which) {
        if (which == 0) {
            CritterSwarm.init();
            return;
        }
        int level = TempleGame.smTempleToPlay - 1;
        // One row per theme. The first six ids are shared by all themes, and only columns 6 to 8
        // differ.
        int[][] layerIds = {
                {65819, 65820, 65821, 65822, 65823, 65817, 65818, 65813, 65809},
                {65819, 65820, 65821, 65822, 65823, 65817, 65825, 65814, 65811},
                {65819, 65820, 65821, 65822, 65823, 65817, 65826, 65816, 65812},
                {65819, 65820, 65821, 65822, 65823, 65817, 65824, 65815, 65810}
        };

        if (which == 1) {
            layers = new Sprite[9];
            layers[0] = createLayer(layerIds[layerMap[level]][0], false);
        } else if (which == 2) {
            layers[1] = createLayer(layerIds[layerMap[level]][1], false);
        } else if (which == 3) {
            layers[2] = createLayer(layerIds[layerMap[level]][2], false);
        } else if (which == 4) {
            layers[3] = createLayer(layerIds[layerMap[level]][3], false);
        } else if (which == 5) {
            layers[4] = createLayer(layerIds[layerMap[level]][4], false);
        } else if (which == 6) {
            layers[5] = createLayer(layerIds[layerMap[level]][5], false);
        } else if (which == 7) {
            layers[6] = createLayer(layerIds[layerMap[level]][6], false);
        } else if (which == 8) {
            layers[7] = createLayer(layerIds[layerMap[level]][7], false);
        } else if (which == 9) {
            layers[8] = createLayer(layerIds[layerMap[level]][8], false);
        } else if (which == 10) {
            // Indexed by temple number directly rather than by theme.
            int[] extraLayerIds = {65829, 65828, 65831, 65834, 65836, 65833, 65835, 65832, 65829, 65829, 65829};
            extraLayer = createLayer(extraLayerIds[TempleGame.smTempleToPlay - 1], true);
        } else if (which == 11) {
            overlays = new Sprite[2];
            overlays[0] = createLayer(65760, false);
        } else if (which == 12) {
            overlays[1] = createLayer(65759, false);
        } else if (which == 13) {
            int[] tileIds = {65805, 65807, 65808, 65806};
            tileSprite = createLayer(tileIds[layerMap[TempleGame.smTempleToPlay - 1]], false);
        } else if (which == 14) {
            // The lens flare is created only once and is kept until release clears it.
            if (lensFlare == null) {
                lensFlare = new LensFlare();
                lensFlare.load();
            }
        }
    }

    /**
     * Releases every tracked sprite and then drops all references. After this, render skips both
     * layer passes because tilePositions is null, until loading and init run again.
     */
    public static void release() {
        if (createdSprites != null) {
            for (int i = 0; i < createdSprites.size(); i++) {
                Sprite sprite = (Sprite) createdSprites.elementAt(i);
                sprite.release();
            }
            createdSprites = null;
        }
        tileSprite = null;
        tilePositions = null;
        tileSpeeds = null;
        tileOffsets = null;
        tileScrolls = null;
        if (lensFlare != null) {
            lensFlare.release();
            lensFlare = null;
        }
        layers = null;
        extraLayer = null;
        overlays = null;
    }

    /**
     * Reports the height of layers[1], so layer 2 must have been loaded.
     */
    public static int getLayerHeight() {
        return layers[1].getHeight();
    }

    /**
     * Resets the scroll and drift state. Tiles drift across a strip twice the screen width, and
     * tile i is placed at a random x and inside vertical band i, each band being layerHeight/8
     * tall. At height 320, tile 1 gets y = 40 + randomInt(40).
     */
    public static void init(int startScrollX) {
        scrollX = startScrollX;
        scrollY = 0;
        layerHeight = GameScreen.getScreenHeight();
        overlayVisible = false;
        tilePositions = new int[3][2];
        tileWidth = GameScreen.getScreenWidth() << 1;
        layerBaseX = scrollX + (GameScreen.getScreenWidth() >> 1);
        tileScrolls = new int[3];
        tileOffsets = new int[3];
        for (int i = 0; i < 3; i++) {
            tilePositions[i][0] = GameScene.randomInt(tileWidth);
            tilePositions[i][1] = (layerHeight / 8) * i + GameScene.randomInt(layerHeight / 8);
            tileScrolls[i] = 0;
            tileOffsets[i] = 0;
        }
        // Period of each tile's drift across one tileWidth, in deltaTime units. The loops only use
        // indices 0 to 2.
        tileSpeeds = new int[]{240000, 200000, 160000, 120000};
        // Places the lens flare at the right edge of layer 6, at a height taken from that layer's
        // offset and height.
        lensFlare.resetAt(layers[6].getOffsetX() + layers[6].getWidth(),
                layerHeight - layers[6].getOffsetY() + layers[6].getHeight() / 2 + layers[6].getHeight() / 5);
    }

    public static void update(int deltaTime, int x, int y) {
        scrollX = x;
        scrollY = y;
        layerHeight = GameScreen.getScreenHeight();
        extraLayer.advance(deltaTime);
        CritterSwarm.update(deltaTime);
        tileSprite.advance(deltaTime);
        // The scroll wraps at the period, so the offset stays below tileWidth. With a period of
        // 240000, a tileWidth of 480 and a scroll of 60000, the offset is 60000*480/240000 = 120.
        for (int i = 0; i < 3; i++) {
            tileScrolls[i] += deltaTime;
            tileScrolls[i] = tileScrolls[i] % tileSpeeds[i];
            tileOffsets[i] = (tileScrolls[i] * tileWidth) / tileSpeeds[i];
        }
        lensFlare.aimAt(GameScreen.getScreenWidth() >> 1, GameScreen.getScreenHeight() >> 1);
    }

    public static void render(Graphics g, boolean backdrop) {
        // Parallax: farther layers scroll by a smaller fraction of the camera.
        int s0 = -scrollX << 1;
        int s1 = -scrollX;
        int s2 = -scrollX / 2;
        int s3 = -scrollX / 3;
        int s4 = -scrollX / 4;
        int s5 = -scrollX / 5;

        // The backdrop pass draws the sky, the far layers, the drifting tiles and the mid layers,
        // from back to front. The other pass draws the game overlay, the critters, the nearest
        // layer and the overlays.
        if (backdrop) {
            if (tilePositions != null) {
                g.setColor(backgroundColors[layerMap[TempleGame.smTempleToPlay - 1]]);
                g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                g.setColor(foregroundColors[layerMap[TempleGame.smTempleToPlay - 1]]);
                g.fillRect(0, -scrollY, 0, -scrollY);
                drawTiled(g, layers[8], 0, -scrollY + layerHeight, 0);
                layers[6].draw(g, 0, -scrollY + layerHeight + layers[6].getHeight() / 5);
                drawTiled(g, layers[7], 0, -scrollY + layerHeight, 0);

                // The lens flare is drawn only for theme 0, here and in the foreground pass.
                if (layerMap[TempleGame.smTempleToPlay - 1] == 0) {
                    lensFlare.draw(g, 0, -scrollY, true);
                }

                for (int i = 0; i < 3; i++) {
                    // A tile that has drifted more than half a strip off the left side wraps
                    // forward by tileWidth. With width 480, position 100 and offset 400: tx =
                    // -300, which is below -240, so it becomes 180 and is drawn at 180 - 240 =
                    // -60.
                    int tx = tilePositions[i][0] - tileOffsets[i];
                    if (tx < -(tileWidth >> 1)) {
                        tx += tileWidth;
                    }
                    tileSprite.draw(g, tx - (tileWidth >> 1), -scrollY + tilePositions[i][1]);
                }

                drawTiled(g, layers[5], s5, -scrollY + layerHeight, 0);
                drawTiled(g, layers[4], s4, -scrollY + layerHeight, 0);
                // The extra layer is anchored at layerBaseX and scrolls at the same one-third rate
                // as layer 3.
                extraLayer.draw(g, s3 + layerBaseX, -scrollY + layerHeight);
                drawTiled(g, layers[3], s3, -scrollY + layerHeight, 0);
                drawTiled(g, layers[2], s2, -scrollY + layerHeight, 0);
                drawTiled(g, layers[1], s1, -scrollY + layerHeight, 0);
            }
        } else {
            TempleGame.mGameInstance.drawOverlay(g, false);
            CritterSwarm.paint(g, -GameScene.cameraX + GameScene.cameraOffset, -scrollY + layerHeight);

            if (tilePositions != null) {
                drawTiled(g, layers[0], s0, -scrollY + layerHeight, 0);
                if (layerMap[TempleGame.smTempleToPlay - 1] == 0) {
                    lensFlare.draw(g, 0, -scrollY, false);
                }
                if (overlayVisible) {
                    drawTiled(g, overlays[0], 0, 0, 0);
                    drawTiled(g, overlays[1], 0, GameScreen.getScreenHeight(), 0);
                }
            }
        }
    }

    /**
     * Moves x to the first position at or past the right edge of the screen, then draws copies
     * leftwards until the whole width is covered. Screen 240, width 100, x = -30: x moves to 270,
     * and copies are drawn at 270, 170, 70 and -30. A width of 0 or less would never end the
     * loops.
     */
    private static void drawTiled(Graphics g, Sprite sprite, int x, int y, int step) {
        int width = sprite.getWidth();
        Frame f = sprite.getFrame(0);
        if (f != null) {
            width = f.getWidth();
        }
        while (x > GameScreen.getScreenWidth()) {
            x -= width;
        }
        while (x < GameScreen.getScreenWidth()) {
            x += width;
        }
        while (x > -width) {
            sprite.draw(g, x, y);
            x -= width;
        }
    }

    /**
     * Wraps one resource as a single-sequence sprite and records it so release can free it.
     */
    private static Sprite createLayer(int spriteIndex, boolean loop) {
        SpriteFrame[] frames = ImageCache.createSprites(new int[]{spriteIndex});
        Sprite sprite = new Sprite(frames, loop);
        if (createdSprites == null) {
            createdSprites = new Vector();
        }
        createdSprites.addElement(sprite);
        return sprite;
    }
}
