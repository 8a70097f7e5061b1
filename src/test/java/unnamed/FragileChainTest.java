package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.frameUntil;
import static unnamed.HeadlessGame.tap;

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
    public static void startToMainMenu() {
        HeadlessGame.startWithFixedFrames();
    }

    @Test
    public void aChainOfTwoFragileBlocksBreaksAfterTheOneClickThatStartsIt() {
        // temple 3 level 3, from the top: idol, plain block, fragile block, fragile block, pedestal
        HeadlessGame.startLevel(3, 3); // play, temple 3, level 3
        frameUntil("the level's view scrolling in", () -> GameScene.sceneIndex == 1);
        tap(FIRE); // skips the level's intro
        assertEquals(2, GameScene.sceneIndex);
        // At 6 px a frame (see LevelTest), 2 frames move the cursor 12 px.
        HeadlessGame.hold(HeadlessGame.KEY_UP, 2); // from the upper fragile block 12 px up, onto the plain block
        tap(FIRE); // the plain block goes; the idol breaks both fragile blocks and lands on the pedestal
        // If the physics stop after the first fragile block, sceneIndex never reaches 3 and this
        // fails after 600 frames.
        frameUntil("the result", () -> GameScene.sceneIndex == 3);
        assertTrue("won", GameScene.gameActive);
        // A score of 1 shows the second block broke without another click.
        assertEquals("clicks", 1, GameScene.score);
        assertEquals("par byte: 1 click + 2", 3, GameScene.elapsedTime);
    }
}
