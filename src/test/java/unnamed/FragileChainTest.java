package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GameScreen2.updateBlocks stopped the physics once two passes had seen everything at rest, counting passes that
 * were not in a row: when the idol broke through one fragile block and landed on a second one, the second was
 * marked to break but the world stopped in that pass, until the player clicked again. The game starts headless
 * at the main menu, its loop is paused, and the test drives frames itself with a fixed 50 ms delta.
 */
public class FragileChainTest {

    private static final int FIRE = HeadlessGame.KEY_FIRE;

    @BeforeClass
    public static void startToMainMenuAndPauseTheLoop() throws InterruptedException {
        HeadlessGame.startToMainMenu();
        final boolean[] paused = new boolean[1];
        Display.getDisplay(GameMidlet.instance).callSerially(() -> {
            GameMidlet.instance.pauseApp(); // GameMidlet.run stops queueing itself
            synchronized (paused) {
                paused[0] = true;
                paused.notifyAll();
            }
        });
        synchronized (paused) {
            while (!paused[0]) {
                paused.wait();
            }
        }
        Thread.sleep(100); // lets a frame that was already queued finish
    }

    @Test
    public void aChainOfTwoFragileBlocksBreaksAfterTheOneClickThatStartsIt() {
        // temple 3 level 3, from the top: idol, plain block, fragile block, fragile block, pedestal
        TempleGame.smHighestTemple = TempleGame.smTempleToPlay = 3;
        TempleGame.smHighestLevel = TempleGame.smLevelToPlay = 3;
        for (int i = 0; i < 6 && !(TempleGame.mGameInstance instanceof GameScreen2); i++) {
            key(FIRE); // play, temple 3, level 3
            frames(40);
        }
        frames(10, 1);
        key(FIRE); // skips the level's intro
        assertEquals(2, GameScene.sceneIndex);
        GameScreen.instance.keyPressed(HeadlessGame.KEY_UP); // the cursor starts on the upper fragile block:
        frames(2);                                             // 12 px up, onto the plain block
        GameScreen.instance.keyReleased(HeadlessGame.KEY_UP);
        key(FIRE); // the plain block goes; the idol breaks both fragile blocks and lands on the pedestal
        frames(100, 3);
        assertTrue("won", GameScene.gameActive);
        assertEquals("clicks", 1, GameScene.score);
        assertEquals("par byte: 1 click + 2", 3, GameScene.elapsedTime);
    }

    /** One frame as GameMidlet.run makes it, with a fixed delta. */
    private static void frame() {
        GameScreen.flushInput();
        GameMidlet.instance.updateFrame(50);
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Up to n frames, until GameScene.sceneIndex is the given scene. */
    private static void frames(int n, int scene) {
        for (int i = 0; i < n && GameScene.sceneIndex != scene; i++) {
            frame();
        }
        assertEquals("scene", scene, GameScene.sceneIndex);
    }

    private static void key(int keyCode) {
        GameScreen.instance.keyPressed(keyCode);
        frame();
        GameScreen.instance.keyReleased(keyCode);
        frame();
    }
}
