package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.frame;
import static unnamed.HeadlessGame.onEvent;
import static unnamed.HeadlessGame.press;
import static unnamed.HeadlessGame.tap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 5: level 1 of temples 2-10 is a timed round of clearing colour groups (IntroScene on a MatchBoard),
 * started from the level-select menu; winning it unlocks level 2, losing it does not. The menus, TempleGame
 * and the round are driven with keys and fixed-length frames (HeadlessGame's fixed frames). The tests run in name order
 * on one round: it is lost and restarts, the restarted round is paused and resumed, then won.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IntroSceneTest {

    @BeforeClass
    public static void startTheRoundOfTempleTwoFromTheLevelSelectMenu() {
        HeadlessGame.startWithFixedFrames();
        onEvent(() -> {
            // temple 2 is the frontier; the temple and level lists open at temple 2 and its level 1
            TempleGame.smHighestTemple = TempleGame.smTempleToPlay = 2;
            TempleGame.smHighestLevel = TempleGame.smLevelToPlay = 1;
        });
        HeadlessGame.fireUntilState(43); // play, tutorial page, temple 2, level 1 ("round"), hint dialog
        assertTrue(TempleGame.mGameInstance instanceof IntroScene);
    }

    @Test
    public void lostRoundTimesOutAfterSixtySecondsAndRestartsWithoutUnlockingLevelTwo() {
        int playFrames = 0; // no key pressed
        for (int i = 0; i < 500 && BranchPlayer.nextNode == -1; i++) {
            frame(150);
            playFrames += GameState.state == 6 ? 1 : 0;
        }
        assertEquals("time in play", 60000, 150 * playFrames);
        frame(150); // TempleGame.isCommandEnabled(61) decides: restart
        assertFalse(GameScene.gameActive);
        assertEquals(1, TempleGame.smHighestLevel);
        frame(150);
        assertEquals(43, BranchPlayer.curNode);
        assertEquals("the round starts again", 4, GameState.state);
    }

    @Test
    public void pauseKeyOpensThePauseMenuAndResumeContinuesTheRound() {
        untilPlaying();
        tap(HeadlessGame.SOFT_RIGHT); // labelled "pause" in the round
        assertEquals(10, BranchPlayer.curNode);
        tap(HeadlessGame.KEY_FIRE); // "resume"
        assertEquals(43, BranchPlayer.curNode);
        assertEquals(6, GameState.state);
    }

    @Test
    public void wonRoundOfElevenClearsUnlocksLevelTwo() {
        untilPlaying();
        // the refill is random, so a fixed cell need not be in a group of 3: the player tries 5 on each cell of
        // the 8 x 6 board in turn, row by row, until a group clears
        int[] scan = scan(8, 6);
        int moves = 0;
        int clears = 0;
        for (int i = 0; i < 1000 && BranchPlayer.nextNode == -1; i++) {
            if (GameState.state == 6) {
                press(HeadlessGame.KEY_FIRE);
                frame(50);
                clears += GameState.state != 6 ? 1 : 0;
                press(scan[moves++ % scan.length]);
            }
            frame(50);
        }
        assertEquals("groups cleared", 11, clears);
        assertTrue("won", GameScene.gameActive);
        frame(50); // TempleGame.isCommandEnabled(61) decides: level 2 unlocked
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

    /** Moves that visit every cell of a cols x rows board: along a row, one down, back along the next, ..., up. */
    private static int[] scan(int cols, int rows) {
        int[] moves = new int[rows * cols + rows - 2];
        int n = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 1; c < cols; c++) {
                moves[n++] = r % 2 == 0 ? HeadlessGame.KEY_RIGHT : HeadlessGame.KEY_LEFT;
            }
            moves[n++] = r < rows - 1 ? HeadlessGame.KEY_DOWN : HeadlessGame.KEY_UP;
        }
        while (n < moves.length) {
            moves[n++] = HeadlessGame.KEY_UP;
        }
        return moves;
    }

    private static void untilPlaying() {
        for (int i = 0; i < 40 && GameState.state != 6; i++) {
            frame(150);
        }
        assertEquals("round in play", 6, GameState.state);
    }
}
