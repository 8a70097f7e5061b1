/*
 * Runs the MIDlet's frame loop. updateFrame first spreads a six-step load over successive frames:
 * palettes, fonts, menu arrow sprites, the first screen, a table of resource entries, and queued
 * events. After that it hands each frame to the current BranchPlayer. paint follows the same
 * state: during loading it fills the first half of a progress bar, then the screen's own progress
 * fills the second half, and the screen itself is drawn once that progress reads -1. Key and
 * state-change events are dropped while loading and otherwise go to the current screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCDorado extends GameMidlet implements GameLoop {

    /**
     * Screen built in load step 3. It becomes nextScreen only when every load step has finished.
     */
    private BranchPlayer pendingScreen;
    /**
     * Screen that receives process, draw and key calls. It is replaced by nextScreen at the top of
     * a logic frame.
     */
    private static BranchPlayer currentScreen;
    private BranchPlayer nextScreen;
    /**
     * loaded turns true when loading ends and stays true. loading is true from the first frame
     * until then.
     */
    private boolean loaded;
    private boolean loading;
    private int totalSteps;
    private int step;
    /**
     * Last progress reported by the current screen. Once it reads -1 it is never polled again, and
     * paint draws the screen from then on.
     */
    private int screenProgress;
    private TextStyle normalFont;
    private TextStyle highlightFont;
    private TextStyle titleFont;

    public final void updateFrame(int deltaMs) {
        try {
            if (!this.loaded) {
                // Loading runs one step per frame before the first screen is shown.
                if (!this.loading) {
                    // The first call only arms the loader and returns, so the next paint shows 0%.
                    // totalSteps must equal the number of cases below (0 to 5).
                    totalSteps = 6;
                    step = 0;
                    loading = true;
                    return;
                }
                if (step < totalSteps) {
                    switch (step) {
                        case 0:
                            ImageCache.loadPalettes();
                            break;
                        case 1:
                            loadFonts();
                            break;
                        case 2:
                            // The menu up and down arrows each use three frames and loop forever.
                            SpriteFrame[] upFrames = ImageCache.createSprites(new int[]{65673, 65675, 65674});
                            SpriteFrame[] downFrames = ImageCache.createSprites(new int[]{65676, 65678, 65677});
                            Sprite upSprite = new Sprite(upFrames, true);
                            Sprite downSprite = new Sprite(downFrames, true);
                            MenuPanel.setArrows(upSprite, downSprite);
                            SpriteFrame[] leftFrames = ImageCache.createSprites(new int[]{65679, 65680});
                            SpriteFrame[] rightFrames = ImageCache.createSprites(new int[]{65681, 65682});
                            new Sprite(leftFrames, true);
                            new Sprite(rightFrames, true);
                            break;
                        case 3:
                            // Depends on step 1, because the fonts passed here are only set by
                            // loadFonts.
                            BranchPlayer scene = new BranchPlayer(65536, new TempleGame(this, titleFont, normalFont, highlightFont));
                            pendingScreen = scene;
                            break;
                        case 4:
                            // Byte 0 is the entry count. Each entry then takes 10 bytes: a key
                            // byte, a 4-byte id, a 4-byte image id and a rank byte. With a count
                            // of 2, bytes 1 to 20 are read. Because the count is a signed byte,
                            // values above 127 read as negative and no entries are stored.
                            byte[] data = GameScreen.getResourceBytes(1703968);
                            int entries = data[0];
                            int idx = 1;
                            while (entries > 0) {
                                byte key = data[idx++];
                                int id = BranchPlayer.readInt(data, idx);
                                idx += 4;
                                int imageId = BranchPlayer.readInt(data, idx);
                                idx += 4;
                                byte rank = data[idx++];
                                Image img = null;
                                // An image id of -1 stores a null image. Otherwise ImageCache is
                                // tried first and GameScreen.createImage is used when the cache
                                // returns null.
                                if (imageId != -1) {
                                    img = ImageCache.loadImage(imageId, 0, 1024);
                                    if (img == null) {
                                        img = GameScreen.createImage(imageId);
                                    }
                                }
                                GameScreen.putEntry(key, id, img, rank);
                                entries--;
                            }
                            break;
                        case 5:
                            // eventCount() is read again on every pass, so the number of events
                            // run follows the count as it changes.
                            for (int i = 0; i < ImageCache.eventCount(); i++) {
                                ImageCache.runNextEvent();
                            }
                            break;
                    }
                    // step advances once per frame. With 6 steps, paint shows step*50/6, which
                    // runs from 0% up to 50%.
                    step++;
                    return;
                }
                // This runs on the frame after step reaches totalSteps. The new screen is
                // installed on the following frame, through the nextScreen check below.
                loaded = true;
                loading = false;
                nextScreen = pendingScreen;
                resetTiming();
                return;
            }
            // The screen is swapped only at the start of a logic frame, so process never changes
            // screens halfway through.
            if (nextScreen != currentScreen) {
                currentScreen = nextScreen;
            }
            if (currentScreen != null) {
                currentScreen.process(deltaMs);
                if (screenProgress != -1) {
                    screenProgress = currentScreen.getProgress();
                }
            }
        } catch (Exception e) {
            System.out.println("*** logic Exception ***");
            e.printStackTrace();
        }
    }

    private void loadFonts() {
        try {
            // The arguments are MIDP Font constants: face 32 is proportional, style 0 is plain,
            // style 1 is bold, size 8 is small and size 0 is medium.
            Font normal = Font.getFont(32, 0, 8);
            Font bold = Font.getFont(32, 1, 8);
            Font title = Font.getFont(32, 1, 0);
            // An outline of -1 means no outline. Highlight text is white and title text is yellow,
            // both with a black outline.
            normalFont = new TextStyle(normal, 0, -1);
            highlightFont = new TextStyle(bold, 0xFFFFFF, 0);
            titleFont = new TextStyle(title, 0xFFFF00, 0);
            MenuPanel.setFonts(titleFont, normalFont, highlightFont);
        } catch (Exception ignored) {
        }
    }

    public final void paint(Graphics g) {
        try {
            if (loading) {
                // Loading fills 0–50% of the bar. At step 3 of 6 that gives 3*50/6 = 25.
                drawProgress(g, step * 50 / totalSteps);
            } else if (currentScreen != null) {
                if (screenProgress != -1) {
                    // Screen progress from 0 to 100 maps onto 50–100% of the bar. For example, 40
                    // shows as 70.
                    drawProgress(g, 50 + screenProgress / 2);
                } else {
                    currentScreen.draw(g);
                }
            }
        } catch (Exception e) {
            System.out.println("*** render Exception ***");
            e.printStackTrace();
        }
    }

    public final void handleKey(int keyCode, int kind) {
        try {
            if (loading) {
                return;
            }
            if (currentScreen != null) {
                currentScreen.handleKey(keyCode, kind);
            }
        } catch (Exception e) {
            System.out.println("*** keyEventOccurred Exception ***");
            e.printStackTrace();
        }
    }

    public final void onStateChange(int newState) {
        if (loading) return;
        if (currentScreen != null) {
            // State 1 refreshes the screen's game state and resets the menu scroll mode. State 5
            // asks the screen to skip a frame. Other states are ignored.
            if (newState == 1) {
                currentScreen.refreshGameState();
                MenuPanel.scrollMode = 0;
            } else if (newState == 5) {
                currentScreen.requestSkipFrame();
            }
        }
    }

    private static void drawProgress(Graphics g, int percent) {
        g.setColor(16777215);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        // The bar is sized against a 176×208 reference: half the screen width and 8/208 of its
        // height, at least 5 px. On a 240×320 screen this gives 120×12.
        int barWidth = GameScreen.getScreenWidth() * 88 / 176;
        int barHeight = (GameScreen.getScreenHeight() * 8) / 208;
        if (barHeight < 5) barHeight = 5;
        int x = (GameScreen.getScreenWidth() - barWidth) >> 1;
        int y = (GameScreen.getScreenHeight() - barHeight) >> 1;
        // The fill sits 2 px inside the outline. At 50% on a 120 px bar it is (116*50)/100 = 58 px
        // wide.
        int fillWidth = (barWidth - 4) * percent / 100;
        g.setColor(0);
        g.drawRect(x, y, barWidth - 1, barHeight - 1);
        g.fillRect(x + 2, y + 2, fillWidth, barHeight - 4);
    }
}
