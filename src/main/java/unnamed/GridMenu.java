package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Grid-style menu.
 * <p>Displays a scrollable grid of cells with a cursor. Input is interpreted as
 * directional key presses to move the cursor; pressing the action key records a
 * selection. The control uses sprite assets indexed from a ImageCache.</p>
 */
public final class GridMenu {
    //-------------------------------------------------------
    // Constants & Geometry
    //-------------------------------------------------------

    /** Horizontal index of the selected column. */
    private static int cursorCol;
    /** Vertical index of the selected row. */
    private static int cursorRow;
    /** Scroll offset (rows above the top of the visible window). */
    private static int scrollOffset;

    /** X offset of the grid's left edge. */
    private static int gridX;
    /** Y coordinate where the page panel starts. */
    private static int panelY;
    /** Panel width in pixels. */
    private static int panelWidth;
    /** Panel height in pixels. */
    private static int panelHeight;

    /** Page header text. */
    private static String titleText;

    //-------------------------------------------------------
    // Sprites & Caching
    //-------------------------------------------------------

    /** Sprite drawn in an empty cell. */
    private static Sprite emptyCell;
    /** Sprite representing a locked/blank cell. */
    public static Sprite blankCell;
    /** Cursor sprite drawn over the selected cell. */
    private static Sprite cursorImage;

    /** Loaded sprites for each grid item. */
    public static Sprite[] cellSprites;

    /** Arrow sprites used to indicate left/right/up/down movement. */
    private static Sprite[] arrowSprites;

    /** Last key command captured for later update. */
    private static int pendingAction = -1;

    /** Cursor position in pixels. */
    private static int cursorX;
    private static int cursorY;

    /** Current selected item index. */
    public static int selectedIndex;

    /**
     * Flags for each item indicating whether it is selectable.
     */
    public static boolean[] cellEnabled = new boolean[30];

    /**
     * String table indices, one per grid item.
     */
    public static final int[] achievementNameIds = {104, 105, 106, 107, 108, 109, 110,
                                    111, 112, 113, 114, 115, 116, 117, 121,
                                    118, 119, 120, 122, 123, 124, 125, 126, 127,
                                    128, 129, 130, 131, 132, 133};

    /**
     * Second set of string table indices, one per grid item.
     */
    public static final int[] achievementConditionIds = {134, 135, 136, 137, 138, 139, 140,
                                    141, 142, 143, 144, 145, 146, 147, 151,
                                    148, 149, 150, 152, 153, 154, 155, 156, 157,
                                    158, 159, 160, 161, 162, 163};

    //-------------------------------------------------------
    // Sprite string table indices
    //-------------------------------------------------------
    /**
     * ImageCache indices of the sprite for each grid item.
     */
    private static int[] spriteIds = {65955, 65957, 65956, 65972, 65962, 65963,
                                      65964, 65961, 65965, 65966, 65959, 65986,
                                      65975, 65971, 65973, 65976, 65967, 65969,
                                      65968, 65984, 65983, 65985, 65977, 65982,
                                      65978, 65979, 65981, 65980, 65970, 65987};

    /** Records all created sprites so they can be released together. */
    private static Vector loadedSprites;

    /**
     * Loads the sprite for the specified slot.
     * <p>Slot 0 also allocates the sprite array, slot 1 loads the cell and
     * cursor sprites, slot 2 loads the arrow sprites.</p>
     *
     * @param slot Slot index to load.
     */
    public static void loadSprites(int slot) {

        // Slot 0 must be loaded first because it allocates cellSprites, and the store below runs
        // for every slot. Loading any other slot earlier throws.
        if (slot == 0) {
            cellSprites = new Sprite[30];
        } else if (slot == 1) {

            emptyCell = createSprite(65960, true);
            blankCell = createSprite(65958, true);
            cursorImage = createSprite(65974, true);

        } else if (slot == 2) {

            arrowSprites = new Sprite[4];
            arrowSprites[0] = createSprite(65679, true);
            arrowSprites[1] = createSprite(65681, true);
            arrowSprites[2] = createSprite(65673, true);
            arrowSprites[3] = createSprite(65676, true);

        }

        // Every slot, including 0 to 2, also loads its own grid sprite, so slots 0 to 29 cover all
        // 30 items.
        cellSprites[slot] = createSprite(spriteIds[slot], true);
    }

    /**
     * Releases all sprites.
     */
    public static void releaseSprites() {
        // Each registered sprite is released once and the list is dropped, so a later createSprite
        // starts a new list.
        if (loadedSprites != null) {
            for (int i = 0; i < loadedSprites.size(); i++) {
                ((Sprite) loadedSprites.elementAt(i)).release();
            }
            loadedSprites = null;
        }
        emptyCell = null;
        blankCell = null;
        cursorImage = null;
        arrowSprites = null;
        cellSprites = null;
    }

    //-------------------------------------------------------
    // Input handling
    //-------------------------------------------------------

    /**
     * Handles a LCDUI key by translating it into menu navigation.
     *
     * @param keyCode Raw LCDUI keyCode.
     * @param kind Input type:
     *             0 -> move the cursor or select
     *             3 -> record the key as the pending action
     */
    public static void handleKey(int keyCode, int kind) {
        // Kind 3 stores the raw key code. update acts only on the values 0 (select) and 5 (exit),
        // and any other stored value is consumed without effect.
        if (kind == 3) {
            pendingAction = keyCode;
        }

        if (kind == 0) {
            // The cursor is clamped to 6 rows (0 to 5) and 5 columns (0 to 4) with no wrap-around,
            // which matches the 30-entry arrays.
            switch (GameScreen.mapKeyCode(keyCode)) {
                case Canvas.KEY_NUM5:
                    pendingAction = 0;
                    break;
                case Canvas.KEY_NUM2:
                    if (cursorRow > 0) {
                        --cursorRow;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    if (cursorRow < 5) {
                        ++cursorRow;
                    }
                    break;
                case Canvas.KEY_NUM4:
                    if (cursorCol > 0) {
                        --cursorCol;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    if (cursorCol < 4) {
                        ++cursorCol;
                    }
            }
        }
    }

    //-------------------------------------------------------
    // Initialization / Reset
    //-------------------------------------------------------

    /**
     * Resets the menu page layout and (optionally) the cursor/scroll state.
     *
     * @param clearSelection If true, reset cursorCol, cursorRow and scrollOffset.
     */
    public static void reset(boolean clearSelection) {

        // panelY and panelHeight both use three quarters of smPanelSpriteH (half plus quarter).
        // Example: with smPanelSpriteH = 40, panelY is 30 and gridX is 10.
        panelHeight = GameScreen.getScreenHeight() - GameScreen.getHeaderHeight()
                        - (TempleGame.smPanelSpriteH >> 1) - (TempleGame.smPanelSpriteH >> 2);

        panelY = (TempleGame.smPanelSpriteH >> 1) + (TempleGame.smPanelSpriteH >> 2);
        gridX = TempleGame.smPanelSpriteH >> 2;
        // The same gridX margin is taken from both sides, so the panel is horizontally centred.
        panelWidth = GameScreen.getScreenWidth() - (gridX << 1);
        titleText = GameScreen.getString(102);

        if (clearSelection) {
            cursorCol = 0;
            cursorRow = 0;
            scrollOffset = 0;
        }

        GameScreen.showLabel(0, 0);
        GameScreen.showLabel(5, 0);
        // Any key captured before the reset is discarded, so it cannot trigger a selection on the
        // new page.
        pendingAction = -1;
    }

    //-------------------------------------------------------
    // Update loop
    //-------------------------------------------------------

    /**
     * Advances animations and processes any pending action.
     *
     * @param dt Animation time delta
     * @return -2 if an item was selected, -3 if exit was requested, or -1 otherwise.
     */
    public static int update(int dt) {
        int action;
        // The pending action is consumed once. A select or exit returns before the animations
        // advance on that frame.
        if (pendingAction != -1) {

            action = pendingAction;
            pendingAction = -1;
            if (action == 0) {

                // Items are laid out row-major with 5 per row. Row 2, column 3 gives index 13.
                selectedIndex = cursorRow * 5 + cursorCol;
                return -2;

            } else if (action == 5) {

                return -3;

            }
        }
        // These sprites come from loadSprites slots 1 and 2, which must both be loaded before
        // update is called.
        cursorImage.advance(dt);
        arrowSprites[0].advance(dt);
        arrowSprites[1].advance(dt);
        arrowSprites[2].advance(dt);
        arrowSprites[3].advance(dt);
        return -1;
    }

    //-------------------------------------------------------
    // Rendering
    //-------------------------------------------------------

    /**
     * Draws the grid panel, cursor and navigation arrows.
     *
     * @param g LCDUI Graphics to render into.
     */
    public static void paint(Graphics g) {

        // paint recomputes selectedIndex as well, so it tracks cursor moves even when no selection
        // happens.
        selectedIndex = cursorRow * 5 + cursorCol;

        TempleGame.drawFrame(g, 0, gridX, panelY, panelWidth, panelHeight);

        TempleGame.drawTitledPanel(g, titleText, gridX + 4,
                                    panelY - (TempleGame.smPanelSpriteH >> 1), panelWidth - 8,
                                    TempleGame.smPanelSpriteH);

        // Grid content bounds
        int contentX   = gridX + (TempleGame.smFrameCornerW >> 1);
        // Content starts below half the title panel, since the titled panel is drawn straddling
        // panelY.
        int contentY   = panelY + (TempleGame.smFrameCornerH >> 1) + (TempleGame.smPanelSpriteH >> 1);
        int contentWidth   = panelWidth - TempleGame.smFrameCornerW;
        int contentHeight  = panelHeight - TempleGame.smFrameCornerH - (TempleGame.smPanelSpriteH >> 1);

        // Cell sprite extents, used to offset the arrows
        int cellWidth = emptyCell.getWidth();
        int cellHeight = emptyCell.getHeight();

        // Derive tile size & vertical center
        int[] colStops = TempleGame.splitEvenly(5, contentWidth);
        // The column step from the 5-way split is also used as the row step, so the spacing is the
        // same in both directions.
        int cellStepX = colStops[1] - colStops[0];
        // Only whole rows are shown. With a height of 210 and a step of 40, five rows fit.
        int visibleRows = contentHeight / cellStepX;

        // The leftover height is split evenly above and below. For 210 - 5 * 40 = 10, the padding
        // is 5.
        int topPadding    = (contentHeight - visibleRows * cellStepX) >> 1;
        int startY    = contentY + topPadding;
        int centerOffsetY    = cellStepX >> 1;

        int renderIdx = 0;

        // The window scrolls just enough to keep the cursor row visible. With 4 visible rows and
        // cursorRow 5, scrollOffset becomes 2, showing rows 2 to 5.
        if (scrollOffset > cursorRow) {
            scrollOffset = cursorRow;
        } else if (scrollOffset <= cursorRow - visibleRows) {
            scrollOffset = cursorRow - visibleRows + 1;
        }

        // Draw cells
        for (int r = 0; r < 6; r++) {
            // renderIdx counts only the rows actually drawn, so the first visible row lands at
            // startY.
            if (r < scrollOffset || r >= scrollOffset + visibleRows) continue;
            for (int c = 0; c < 5; c++) {
                int idx = r * 5 + c;
                // The empty cell is always drawn first. The item sprite or the blank sprite is
                // then drawn over it, depending on cellEnabled.
                emptyCell.draw(g, contentX + colStops[c], startY + centerOffsetY + renderIdx * cellStepX);
                if (cellEnabled[idx]) {
                    cellSprites[idx].draw(g, contentX + colStops[c], startY + centerOffsetY + renderIdx * cellStepX);
                } else {
                    blankCell.draw(g, contentX + colStops[c], startY + centerOffsetY + renderIdx * cellStepX);
                }

            }
            renderIdx++;
        }

        // Draw cursor + directional arrows
        cursorX = contentX + colStops[cursorCol];
        // The cursor y is measured from the first visible row, matching the row placement in the
        // loop above.
        cursorY = startY + centerOffsetY + (cursorRow - scrollOffset) * cellStepX;

        cursorImage.draw(g, cursorX, cursorY);

        // Arrows appear only in directions where handleKey still allows movement.
        if (cursorCol > 0) {
            arrowSprites[0].draw(g, cursorX - (cellWidth >> 1), cursorY);
        }
        if (cursorCol < 4) {
            arrowSprites[1].draw(g, cursorX + (cellWidth >> 1), cursorY);
        }
        if (cursorRow > 0) {
            arrowSprites[2].draw(g, cursorX, cursorY - (cellHeight >> 1));
        }
        if (cursorRow < 5) {
            arrowSprites[3].draw(g, cursorX, cursorY + (cellHeight >> 1));
        }
    }

    //-------------------------------------------------------
    // Cell enable/disable
    //-------------------------------------------------------

    /** Marks all cells enabled. */
    public static void enableAllCells() {
        for (int i = 0; i < cellEnabled.length; i++) {
            cellEnabled[i] = true;
        }
    }

    //-------------------------------------------------------
    // Sprite factory
    //-------------------------------------------------------

    /**
     * Creates a sprite from the string table and registers it for release.
     *
     * @param spriteId ImageCache index for the sprite name.
     * @param register Not used; every sprite is added to {@link #loadedSprites}.
     * @return The constructed Sprite.
     */
    private static Sprite createSprite(int spriteId, boolean register) {
        int[] ids = new int[1]; ids[0] = spriteId;
        // Every sprite is added to loadedSprites whatever the flag says, so releaseSprites frees
        // all of them. Loading a slot twice registers two sprites.
        Sprite sprite = new Sprite(ImageCache.createSprites(ids), true);
        if (loadedSprites == null) {
            loadedSprites = new Vector();
        }
        loadedSprites.addElement(sprite);
        return sprite;
    }
}
