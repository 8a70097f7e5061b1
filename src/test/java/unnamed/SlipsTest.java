package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.frameUntil;
import static unnamed.HeadlessGame.frames;
import static unnamed.HeadlessGame.tap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Slips in the game's code, each seen through the game's own calls. The MIDlet starts headless with a fresh
 * in-memory record store, goes to the main menu, and then its loop is paused so that the tests drive frames
 * themselves with a fixed 50 ms delta. Methods run in name order: the first one needs a fresh game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlipsTest {

    /**
     * Short names for the two keys these tests press most.
     */
    private static final int FIRE = HeadlessGame.KEY_FIRE, DOWN = HeadlessGame.KEY_DOWN;

    @BeforeClass
    public static void startToMainMenu() {
        HeadlessGame.startWithFixedFrames();
    }

    /**
     * MenuPanel drew the list rows without the panel's origin, so the highlighted row stood a row above the
     * selected item. The main menu's third item is selected and the screen drawn: the selected row's colour
     * (generated art 65848) must lie behind the selected item's text (the yellow of DCDorado's title font).
     */
    @Test
    public void a0_theSelectedRowLiesBehindTheSelectedItem() {
        // Two downs select the third item. The two ups at the end put the cursor back for the
        // tests that follow.
        tap(DOWN);
        tap(DOWN);
        // Drawn into an off-screen image of screen size so the pixels can be read back.
        Image screen = Image.createImage(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        HeadlessGame.onEvent(() -> GameMidlet.instance.paint(screen.getGraphics()));
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int rowTop = -1, rowBottom = -1, textTop = -1, textBottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            int y = i / screen.getWidth();
            // Colours are compared without their alpha byte. The first and last rows of each
            // colour give the spans of the row and of the text.
            if ((pixels[i] & 0xFFFFFF) == 0xF0A030) {
                rowTop = rowTop < 0 ? y : rowTop;
                rowBottom = y;
            } else if ((pixels[i] & 0xFFFFFF) == 0xFFFF00) {
                textTop = textTop < 0 ? y : textTop;
                textBottom = y;
            }
        }
        // With no row pixels, rowBottom stays -1 and the check fails. With no text pixels, textTop
        // >= 0 fails.
        assertTrue("selected text " + textTop + ".." + textBottom + " on its row " + rowTop + ".." + rowBottom,
                textTop >= 0 && rowTop <= textTop && textBottom <= rowBottom);
        tap(HeadlessGame.KEY_UP);
        tap(HeadlessGame.KEY_UP);
    }

    /** Finishing a level ran GameScene.enableAllAchievements() (the cheat's unlock-all), which enabled all 30 achievements. */
    @Test
    public void a_finishingALevelGrantsOnlyTheAchievementsItsRulesGrant() {
        // State 0 with untouched progress holds only before any level is played, so this test must
        // run before the others that play, as name order makes it.
        assertEquals("a fresh game at the main menu", 0, TempleGame.mCurrentState);
        enterTemple1Level1();
        frameUntil("the level's intro", () -> GameScene.sceneIndex == 1);
        tap(FIRE);
        frameUntil("play", () -> GameScene.sceneIndex == 2);
        HeadlessGame.hold(DOWN, 7); // the cursor moves down onto the plain block under the idol
        tap(FIRE); // the block goes, the idol drops onto the pedestal
        frameUntil("the level won", () -> GameScene.sceneIndex == 3 && GameScene.gameActive);
        // Up to 20 presses with 10 frames after each, until level 2 is the next to play.
        for (int i = 0; i < 20 && TempleGame.smLevelToPlay == 1; i++) {
            tap(FIRE); // leaves the result; the level-end checks (achievements too) lead on to level 2
            frames(10);
        }
        assertEquals(2, TempleGame.smLevelToPlay);
        // TempleGame.evaluateBranch(64/67) rules: one level done, temple 1, one removal reach no threshold yet
        assertArrayEquals(new boolean[30], GridMenu.cellEnabled);
    }

    /**
     * ImageCache.updateSpriteUse counted the images of shared parts instead of inline ones, so every image had a
     * use count of 0 and any Sprite.release() evicted images that live sprites still draw. The generated art has
     * no image parts, so the sprite here is a one-part sprite in the game's format that draws the title picture.
     */
    @Test
    public void b_releasingASpriteKeepsThePictureAnotherSpriteStillDraws() throws Exception {
        // Two sprites read from the same data draw the same picture. After the first is released,
        // the second must still draw it.
        Sprite first = new Sprite(pictureSprite(), true);
        Sprite second = new Sprite(pictureSprite(), true);
        first.release();
        Image screen = Image.createImage(20, 20);
        second.draw(screen.getGraphics(), 0, 0);
        int[] pixel = new int[1];
        // Pixel 10,10 lies well inside the 20x20 picture area.
        screen.getRGB(pixel, 0, 1, 10, 10, 1, 1);
        assertEquals("the gold inside the title picture's frame", 0xFFFFD000, pixel[0]);
    }

    /**
     * GameScreen2.drawWorld shrank the tilt angle once for every block drawn, so later sliding blocks tilted less.
     * The generated levels give no easy slide, so every block of the level is set sliding and one frame is drawn.
     */
    @Test
    public void c_allSlidingBlocksTiltByTheSameAngle() throws Exception {
        // Reuses the level the earlier test left open. Otherwise it enters one.
        if (!(TempleGame.mGameInstance instanceof GameScreen2)) {
            enterTemple1Level1();
        }
        // The level's intro or its play both do, since only one frame is drawn.
        frameUntil("the level", () -> GameScene.sceneIndex == 1 || GameScene.sceneIndex == 2);
        GameScreen2 level = (GameScreen2) TempleGame.mGameInstance;
        int[][] blocks = (int[][]) MenuKeys.field(GameScreen2.class, null, "blocks");
        Sprite[][] sprites = (Sprite[][]) MenuKeys.field(GameScreen2.class, level, "blockSprites");
        int count = (Integer) MenuKeys.field(GameScreen2.class, null, "blockCount");
        assertTrue("several blocks", count >= 3);
        for (int i = 0; i < count; i++) {
            blocks[i][8] = 3; // sliding to the right
        }
        // One frame is drawn. Each block's sprite keeps the rotation it was last drawn with.
        level.paint(Image.createImage(GameScreen.getScreenWidth(), GameScreen.getScreenHeight()).getGraphics());
        int first = tiltDrawn(sprites[blocks[0][2]][blocks[0][3]]);
        assertNotEquals(0, first);
        for (int i = 1; i < count; i++) {
            // Bit 0 of field 4 adds 0, or 1 << 14 = 16384, to the expected angle.
            int upright = (blocks[i][4] & 1) << 14; // an upright block is drawn a quarter turn further
            assertEquals("tilt of block " + i, first + upright, tiltDrawn(sprites[blocks[i][2]][blocks[i][3]]));
        }
    }

    private static void enterTemple1Level1() {
        // Each of the four presses gets 40 frames for the next node to load.
        for (int i = 0; i < 4; i++) { // play, tutorial page, temple 1, level 1
            tap(FIRE);
            frames(40);
        }
        frameUntil("temple 1 level 1", () -> TempleGame.mGameInstance instanceof GameScreen2);
    }

    // ---------------------------------------------------------------- reading and feeding game data

    /** The rotation the sprite's current part was last drawn with (TransformCache keeps its draw parameters). */
    private static int tiltDrawn(Sprite sprite) throws ReflectiveOperationException {
        SpriteFrame sequence = (SpriteFrame) MenuKeys.field(Sprite.class, sprite, "sequence");
        int part = (Integer) MenuKeys.field(Sprite.class, sprite, "frameIndex");
        return sequence.getPart(part).getCache().getLastParams()[2];
    }

    /**
     * Reads a 20x20 sprite whose one inline part draws the title picture (PNG resource 65647) at its top left,
     * through SpriteFrame as ImageCache.createSprite does, from a resource file "r999" put in GameScreen's cache.
     */
    private static SpriteFrame pictureSprite() throws Exception {
        byte[] sprite = {
            0, 1, 0, 0, 0, 0, 20, 20,         // compact, 1 part, no events; anchor 0,0; 20x20
            (byte) 255, 100,                  // the part is inline; lasts 100 ms
            (byte) 0xFF, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0, // neutral colour; ignored byte
            0, 0, 1, 0, 0, 0, 20, 20,         // part header; one Frame (id 0, box)
            1, 1, 0, 0, 0, 0, 1, 0, 0x6F, (byte) 253 // one command: image at 0,0, resource 65647, PNG
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream file = new DataOutputStream(bytes);
        // The header is three ints, 12 bytes. The size counts them plus the 33 sprite bytes, 45 in
        // all, and entry 0 starts right after the header.
        file.writeInt(12 + sprite.length); // size
        file.writeInt(1);                  // entries
        file.writeInt(12);                 // entry 0 starts here
        file.write(sprite);
        // Both fields are static, so setField writes them with a null target.
        setField(GameScreen.class, "resourceBytes", bytes.toByteArray());
        setField(GameScreen.class, "currentResourceKey", "r999");
        // 999 << 16 puts file 999 in the high 16 bits and entry 0 in the low 16 bits.
        return ImageCache.createSprite(999 << 16, true);
    }

    private static void setField(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
