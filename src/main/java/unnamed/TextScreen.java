/*
 * Runs a paged text screen of five pages, each a title sprite above wrapped text whose lines are
 * revealed one character per tick, drawn inside a panel tiled from frame sprites over a gradient.
 * loadSpriteGroup must have loaded group 5 before initScreen and title groups 0 to 4 before paint,
 * since both read those arrays. Input from handleKey waits in pendingCommand until update consumes
 * it: command 15 turns the page, and 14, or 15 on the last page, makes update return -2; otherwise
 * it returns -1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextScreen {
    private static final int ID_PAGE_TITLE_0 = 65988;
    private static final int ID_PAGE_TITLE_1 = 65989;
    private static final int ID_PAGE_TITLE_2 = 65990;
    private static final int ID_PAGE_TITLE_3 = 65991;
    private static final int ID_PAGE_TITLE_4 = 65992;

    private static final int FRAME_DELAY = 50;
    private static TextStyle font;
    private static Sprite[] titleSprites;
    private static Sprite[] frameSprites;
    /**
     * One array of wrapped lines per page.
     */
    private static String[][] lines;
    /**
     * -1 means no command waiting; update clears it after reading.
     */
    private static int pendingCommand = -1;
    /**
     * Characters shown so far for each line of the current page; replaced when the page changes.
     */
    private static int[] revealCounts;
    /**
     * Sprites from loadSprite, kept so release() can release each one.
     */
    private static Vector loadedSprites;
    private static int startX;
    private static int startY;
    private static int panelHeight;
    private static int panelWidth;
    private static int page;
    private static int frameTimer;

    /**
     * Group 0 creates the title array, so it must come before groups 1 to 4; group 5 builds ten
     * frame sprites, 0 to 8 tiling the panel and 9 drawn down its left side. Other values do
     * nothing.
     */
    public static void loadSpriteGroup(int group) {
        if (group == 0) {
            titleSprites = new Sprite[5];
            titleSprites[0] = loadSprite(ID_PAGE_TITLE_0, true);
        } else if (group == 1) {
            titleSprites[1] = loadSprite(ID_PAGE_TITLE_1, true);
        } else if (group == 2) {
            titleSprites[2] = loadSprite(ID_PAGE_TITLE_2, true);
        } else if (group == 3) {
            titleSprites[3] = loadSprite(ID_PAGE_TITLE_3, true);
        } else if (group == 4) {
            titleSprites[4] = loadSprite(ID_PAGE_TITLE_4, true);
        } else if (group == 5) {
            int[] ids = { 65993, 65994, 65995, 65996, 65997, 65998, 65999, 66000, 66001, 66002 };
            frameSprites = new Sprite[ids.length];
            for (int k = 0; k < ids.length; k++) {
                frameSprites[k] = new Sprite(ImageCache.createSingleSprite(ids[k]), false);
            }
        }
    }

    /**
     * Releases sprites loaded through loadSprite and drops the title, text and font references;
     * frameSprites is kept.
     */
    public static void release() {
        if (loadedSprites != null) {
            for (int i = 0; i < loadedSprites.size(); i++) {
                Sprite sprite = (Sprite) loadedSprites.elementAt(i);
                sprite.release();
            }
            loadedSprites = null;
        }
        titleSprites = null;
        lines = null;
        font = null;
    }

    /**
     * Type 3 delivers a command id directly; type 0 maps a raw key and turns the 5 key into
     * command 15. A later event before update overwrites an earlier one.
     */
    public static void handleKey(int key, int type) {
        if (type == 3) {
            pendingCommand = key;
        }
        if (type == 0) {
            int mappedKey = GameScreen.mapKeyCode(key);
            if (mappedKey == Canvas.KEY_NUM5) {
                pendingCommand = 15;
            }
        }
    }

    public static void initScreen() {
        GameScreen.clearLabels();
        GameScreen.showLabel(15, 1);
        GameScreen.showLabel(14, 3);
        pendingCommand = -1;

        // The panel sits 3 pixels in from the left, top and right, and its height leaves room for
        // the header plus 3 pixels.
        panelHeight = (GameScreen.getScreenHeight() - GameScreen.getHeaderHeight()) - 3;
        startX = startY = 3;
        panelWidth = GameScreen.getScreenWidth() - (startX << 1);
        page = 0;
        font = GameScene.textFont;

        // Text is wrapped to the panel width less one and a half frame tiles, the same width paint
        // centres it in.
        int marginX = frameSprites[4].getWidth() + (frameSprites[4].getWidth() >> 1);
        int textWidth = panelWidth - marginX;

        lines = new String[][] { MenuPanel.wrapText(GameScreen.getString(0xaf), font, textWidth),
                MenuPanel.wrapText(GameScreen.getString(0xb0), font, textWidth), MenuPanel.wrapText(GameScreen.getString(0xb1), font, textWidth),
                MenuPanel.wrapText(GameScreen.getString(0xb2), font, textWidth), MenuPanel.wrapText(GameScreen.getString(0xb3), font, textWidth) };

        revealCounts = new int[lines[page].length];
    }

    /**
     * Commands take effect even while the timer runs; the reveal advances at most once per
     * FRAME_DELAY of accumulated delta.
     */
    public static int update(int delta) {
        if (pendingCommand != -1) {
            int command = pendingCommand;
            pendingCommand = -1;

            if (command == 14) {
                return -2;
            } else if (command == 15) {
                if (page >= 4) {
                    return -2;
                }
                page++;
                revealCounts = new int[lines[page].length];
            }
        }

        frameTimer -= delta;
        if (frameTimer > 0) {
            return -1;
        }
        frameTimer = FRAME_DELAY;

        // Only the first incomplete line gains a character, so lines appear one after another.
        for (int i = 0; i < revealCounts.length; i++) {
            if (revealCounts[i] >= lines[page][i].length()) {
                continue;
            }
            revealCounts[i]++;
            break;
        }
        return -1;
    }

    public static void paint(Graphics g) {
        g.setColor(43520);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        MenuPanel.fillGradient(g, 0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight(), 2693381, 6504192, 1);

        paintPanel(g, startX, startY, panelWidth, panelHeight);

        // Sprite 9 is drawn at each returned offset, half a tile in from the panel's left and top.
        int[] offsets = TempleGame.splitEvenly(panelHeight / frameSprites[4].getHeight(),
                                               panelHeight - frameSprites[4].getHeight());
        for (int i = 0; i < offsets.length; i++) {
            frameSprites[9].draw(g, startX + (frameSprites[4].getWidth() >> 1),
                                  (startY + (frameSprites[4].getHeight() >> 1)) + offsets[i]);
        }

        int contentX = startX + frameSprites[4].getWidth();
        int contentY = startY + (frameSprites[4].getHeight() >> 2);
        int contentWidth = panelWidth - frameSprites[4].getWidth() - (frameSprites[4].getWidth() >> 1);
        int contentHeight = panelHeight - (frameSprites[4].getHeight() >> 1);

        int centerX = contentX + (contentWidth >> 1);
        int marginY = titleSprites[0].getHeight();

        // Lines fitting below the title, capped at the longest page so short text is not spread
        // over the whole panel.
        int maxLines = (contentHeight - marginY) / font.getTextHeight();

        int requiredLines = 0;
        for (int i = 0; i < lines.length; i++) {
            if (requiredLines < lines[i].length) {
                requiredLines = lines[i].length;
            }
        }
        if (maxLines > requiredLines) {
            maxLines = requiredLines;
        }

        int textBlockHeight = maxLines * font.getTextHeight();
        // Leftover height is split in three: above the title, between title and text, and below.
        int spacing = (contentHeight - (marginY + textBlockHeight)) / 3;

        int y = contentY + spacing;
        titleSprites[page].draw(g, centerX, y + titleSprites[page].getOffsetY());

        y = y + (titleSprites[page].getHeight() + spacing);
        int baseY = y;

        int visibleCount = 0;
        for (int i = 0; i < revealCounts.length; i++) {
            if (revealCounts[i] != 0) {
                visibleCount++;
            }
        }

        // When more lines are revealed than fit, y moves up by the whole number of excess lines
        // and the loop skips lines above baseY, keeping the newest line in view.
        int overflow = (y + (visibleCount * font.getTextHeight())) - (y + textBlockHeight);
        if (overflow > 0) {
            y -= (overflow / font.getTextHeight()) * font.getTextHeight();
        }

        for (int i = 0; i < lines[page].length; i++) {
            if (y < baseY) {
                y += font.getTextHeight();
                continue;
            }

            int revealCount = revealCounts[i];
            if (revealCount == 0) {
                // Lines reveal in order, so the first empty one ends drawing.
                break;
            }

            String line = lines[page][i];
            int x = centerX - (font.getStringWidth(line) >> 1);

            // A partly revealed line is cut to its revealed length and ends the loop; x came from
            // the full width, so the text grows in place instead of re-centring.
            if (revealCount < line.length()) {
                line = line.substring(0, revealCount);
                i = lines[page].length;
            }

            font.drawText(g, line, x, y, 20);

            y += font.getTextHeight();
        }
    }

    // Tiles the panel frame from frameSprites[0..8]: corners, edges and the centre tile.
    private static void paintPanel(Graphics g, int x, int y, int width, int height) {
        int tileWidth = frameSprites[4].getWidth();
        int tileHeight = frameSprites[4].getHeight();

        // Tile counts round up so the panel is covered; the last column and row are pulled back to
        // end exactly at the panel edge, overlapping the tile before.
        int cols = width / tileWidth;
        if (width % tileWidth != 0) {
            cols++;
        }
        int rows = height / tileHeight;
        if (height % tileHeight != 0) {
            rows++;
        }

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int dx = col * tileWidth;
                int dy = row * tileHeight;
                int clipWidth = x + width - tileWidth;
                int clipHeight = y + height - tileHeight;
                // Starting from centre tile 4, one column left or right and three rows up or down
                // pick edges and corners: top-left is 4 - 1 - 3 = 0, bottom-right 4 + 1 + 3 = 8.
                int tile = 4;
                if (col == 0) {
                    tile--;
                } else if (col == cols - 1) {
                    tile++;
                    dx = width - tileWidth;
                    clipWidth = GameScreen.getScreenWidth();
                }
                if (row == 0) {
                    tile -= 3;
                } else if (row == rows - 1) {
                    tile += 3;
                    dy = height - tileHeight;
                    clipHeight = GameScreen.getScreenHeight();
                }
                // Inner tiles are clipped a tile short of the panel's right and bottom so they
                // cannot spill past the edge tiles; edge tiles are clipped only by the screen.
                g.setClip(0, 0, clipWidth, clipHeight);
                frameSprites[tile].draw(g, x + dx, y + dy);
            }
        }
        // The clip is reset to the full screen for later drawing.
        g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    }

    /**
     * Builds a sprite from one frame and records it in loadedSprites so release() can free it.
     */
    private static Sprite loadSprite(int id, boolean immediate) {
        int[] ids = { id };
        Sprite sprite = new Sprite(ImageCache.createSprites(ids), true);

        if (loadedSprites == null) {
            loadedSprites = new Vector();
        }
        loadedSprites.addElement(sprite);
        return sprite;
    }
}
