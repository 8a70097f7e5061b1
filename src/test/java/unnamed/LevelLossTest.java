package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.HeadlessGame.frameUntil;
import static unnamed.HeadlessGame.tap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Temple 1 level 2 stands the idol on a plank over the floor, beside its pedestal. Removing the plank
 * first (the cursor starts on it) drops the idol to the floor: the level is lost, the next level stays locked and
 * the level starts again.
 */
public class LevelLossTest {

    @BeforeClass
    public static void startLevelTwoOfTempleOne() {
        HeadlessGame.startWithFixedFrames();
        HeadlessGame.startLevel(1, 2); // play, temple 1, level 2
        frameUntil("the level's view scrolling in", () -> GameScene.sceneIndex == 1);
        tap(HeadlessGame.KEY_FIRE); // skips the level's intro
        assertEquals(2, GameScene.sceneIndex);
    }

    @Test
    public void wrongClickDropsTheIdolToTheFloorAndTheLevelStartsAgain() {
        tap(HeadlessGame.KEY_FIRE); // the plank under the idol goes
        frameUntil("the end of the level", () -> GameScene.sceneIndex == 3);
        assertFalse("lost", GameScene.gameActive);
        // This wait is wall-clock time, beside the fixed frames, so the banner's 2 s pass before
        // any further frame runs.
        HeadlessGame.sleep(2100); // the fail banner stays 2 s, then TempleGame.evaluateBranch(61) decides
        frameUntil("the level starting again", () -> GameScene.sceneIndex == 1);
        // startLevel set the frontier to 2, and a loss leaves it there.
        assertEquals("the next level stays locked", 2, TempleGame.smHighestLevel);
        assertEquals(43, BranchPlayer.curNode);
        assertEquals(2, TempleGame.smLevelToPlay);
        // Clicks go back to 0 when the level starts again.
        assertEquals("clicks", 0, GameScene.score);
    }
}
