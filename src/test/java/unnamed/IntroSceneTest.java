package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.frame;
import static unnamed.HeadlessGame.tap;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1 of temples 2-10 is a timed round of clearing colour groups (IntroScene on a MatchBoard),
 * started from the level-select menu; winning it unlocks level 2, losing it does not. The menus, TempleGame
 * and the round are driven with keys and fixed-length frames (HeadlessGame's fixed frames). The tests run in name order
 * on one round: it is lost and restarts, the restarted round is paused and resumed, then won.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntroSceneTest {

    @BeforeClass
    public static void startTheRoundOfTempleTwoFromTheLevelSelectMenu() {
        HeadlessGame.startWithFixedFrames();
        HeadlessGame.startLevel(2, 1); // play, tutorial page, temple 2, level 1 ("round"), hint dialog
        assertTrue(TempleGame.mGameInstance instanceof IntroScene);
    }

    @Test
    public void lostRoundTimesOutAfterSixtySecondsAndRestartsWithoutUnlockingLevelTwo() {
        // Counts only frames spent in play (state 6). At 150 ms each, 400 of them make the 60 s
        // limit. The cap of 500 allows 75 s.
        int playFrames = 0; // no key pressed
        for (int i = 0; i < 500 && BranchPlayer.nextNode == -1; i++) {
            frame(150);
            playFrames += GameState.state == 6 ? 1 : 0;
        }
        assertEquals("time in play", 60000, 150 * playFrames);
        frame(150); // TempleGame.evaluateBranch(61) decides: restart
        assertFalse(GameScene.gameActive);
        assertEquals(1, TempleGame.smHighestLevel);
        frame(150);
        // Back on node 43, where startLevel left the game.
        assertEquals(43, BranchPlayer.curNode);
        assertEquals("the round starts again", 4, GameState.state);
    }

    /** With no group left on the board, the hint's search (MatchBoard.findHint) ends the round as lost. */
    @Test
    public void noGroupLeftEndsTheRoundAsLostWhenTheHintLooksForOne() {
        untilPlaying();
        HeadlessGame.onEvent(() -> {
            // Both fields are read through their declaring class, because getDeclaredField does
            // not see inherited fields.
            Object board = MenuKeys.field(IntroScene.class, TempleGame.mGameInstance, "board");
            for (int[] column : (int[][]) MenuKeys.field(MatchBoard.class, board, "board")) {
                Arrays.fill(column, 24); // empty cells
            }
        });
        for (int i = 0; i < 40 && GameState.state == 6; i++) {
            // 40 frames of 150 ms are 6 s, which is more than the hint's 4 s.
            frame(150); // the hint looks again within 4 s
        }
        assertEquals("round over", 18, GameState.state);
        assertFalse(GameScene.gameActive);
        HeadlessGame.frameUntil("the round starts again", () -> GameState.state == 4);
        assertEquals(1, TempleGame.smHighestLevel);
    }

    @Test
    public void pauseKeyOpensThePauseMenuAndResumeContinuesTheRound() {
        untilPlaying();
        tap(HeadlessGame.SOFT_RIGHT); // labelled "pause" in the round
        // Node 10 is the pause menu. Fire on its first item returns to node 43 still in play.
        assertEquals(10, BranchPlayer.curNode);
        tap(HeadlessGame.KEY_FIRE); // "resume"
        assertEquals(43, BranchPlayer.curNode);
        assertEquals(6, GameState.state);
    }

    @Test
    public void wonRoundOfElevenClearsUnlocksLevelTwo() {
        untilPlaying();
        // On the 8x6 board, 11 groups cleared are what this round's win takes.
        assertEquals("groups cleared", 11, HeadlessGame.playRound(8, 6));
        assertTrue("won", GameScene.gameActive);
        frame(50); // TempleGame.evaluateBranch(61) decides: level 2 unlocked
        assertEquals(2, TempleGame.smHighestTemple);
        assertEquals(2, TempleGame.smHighestLevel);
        // past the new achievement, back to the level list, which now starts level 2
        for (int i = 0; i < 5 && BranchPlayer.curNode != 16; i++) {
            tap(HeadlessGame.KEY_FIRE);
        }
        assertEquals(16, BranchPlayer.curNode);
        tap(HeadlessGame.KEY_FIRE);
        assertEquals(43, BranchPlayer.curNode);
        assertEquals(2, TempleGame.smLevelToPlay);
        assertTrue(TempleGame.mGameInstance instanceof GameScreen2);
    }

    private static void untilPlaying() {
        // Waits up to 6 s of game time (40 frames of 150 ms) for the round to be in play.
        for (int i = 0; i < 40 && GameState.state != 6; i++) {
            frame(150);
        }
        assertEquals("round in play", 6, GameState.state);
    }
}
