package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.frame;
import static unnamed.HeadlessGame.onEvent;
import static unnamed.HeadlessGame.tap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A puzzle level (GameScreen2) is played to a win through its own key handling, from the level-select
 * menu, and rated with stars by clicks: the level's par byte is the fewest clicks + 2 and
 * GameScene.thresholds are {2, 1, 0} (GameScene.computeStars).
 */
public class LevelTest {

    @BeforeClass
    public static void startLevelOneOfTempleOneFromTheMenus() {
        HeadlessGame.startWithFixedFrames(); // fresh progress: temple 1, level 1
        HeadlessGame.fireUntilState(43); // play, tutorial page, temple 1, level 1
        assertTrue(TempleGame.mGameInstance instanceof GameScreen2);
    }

    @Test
    public void levelOneOfTempleOneWonWithTheFewestClicksEarnsThreeStarsAndStartsLevelTwo() {
        // temple 1 level 1: the idol on a plain block on the pedestal; the cursor starts a tile above the idol
        for (int i = 0; i < 5 && GameScene.sceneIndex != 1; i++) {
            frame(50);
        }
        assertEquals("the level's view scrolls in", 1, GameScene.sceneIndex);
        tap(HeadlessGame.KEY_FIRE); // skips it
        assertEquals(2, GameScene.sceneIndex);
        HeadlessGame.hold(HeadlessGame.KEY_DOWN, 7); // 6 px a frame: 42 px down, onto the plain block
        tap(HeadlessGame.KEY_FIRE); // the block goes, the idol falls onto the pedestal
        for (int i = 0; i < 40 && GameScene.sceneIndex != 3; i++) {
            frame(50);
        }
        assertEquals(3, GameScene.sceneIndex);
        assertTrue("won", GameScene.gameActive);
        assertEquals("clicks", 1, GameScene.score);
        assertEquals("par byte: 1 click + 2", 3, GameScene.elapsedTime);
        // 5 on the result screen shows the summary, then goes on (GameScene.tryRetry)
        for (int i = 0; i < 10 && TempleGame.smHighestLevel == 1; i++) {
            tap(HeadlessGame.KEY_FIRE);
        }
        // Stars are indexed [temple - 1][level - 1], so [0][0] is temple 1, level 1.
        assertEquals(3, TempleGame.smLevelStars[0][0]);
        assertEquals(2, TempleGame.smHighestLevel);
        assertEquals(43, BranchPlayer.curNode);
        assertEquals("the next level starts", 2, TempleGame.smLevelToPlay);
    }

    @Test
    public void starsDropByOneForEachClickOverTheFewestAndOnlyTheBestRatingIsKept() {
        onEvent(() -> {
            TempleGame.smTempleToPlay = 1;
            TempleGame.smLevelToPlay = 1;
            GameScene.elapsedTime = 3; // par byte of temple 1 level 1, won with 1 click
            GameScene.gameActive = true;
        });
        // Par byte 3 means a fewest of 1 click. Each click over it drops one star: 1 gives 3, 2
        // gives 2, 3 gives 1, 4 gives 0.
        assertEquals(3, rate(1, 0));
        assertEquals(2, rate(2, 0));
        assertEquals(1, rate(3, 0));
        assertEquals(0, rate(4, 0));
        // A run of 3 clicks earns 1 star, but the stored 3 is kept because only the best rating
        // stays.
        assertEquals("a worse run keeps the stars", 3, rate(3, 3));
        onEvent(() -> GameScene.gameActive = false);
        assertEquals("a lost run is not rated", 0, rate(1, 0));
    }

    /** The stars stored for temple 1 level 1 after a run of the given clicks, with the given stars stored before. */
    private static int rate(int clicks, int storedBefore) {
        onEvent(() -> {
            TempleGame.smLevelStars[0][0] = (byte) storedBefore;
            GameScene.score = clicks;
            TempleGame.mGameInstance.computeStars(false);
        });
        // Read here, after onEvent has waited for the event thread to finish the rating.
        return TempleGame.smLevelStars[0][0];
    }
}
