package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.KEY_FIRE;
import static unnamed.HeadlessGame.onEvent;
import static unnamed.HeadlessGame.tap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level-end rules (TempleGame.evaluateBranch 61-65, menu nodes 21, 22, 14): the last level of a temple unlocks the
 * next temple and shows it (22), then its level list (16); temple 10's one level ends the game (14 → main menu).
 * The progress is set as a saved game would set it, past temple 2 level 3, so the purchase checkpoint (which only
 * that level's end meets) is never met and the game stays unbought (GameCanvas2.musicOn false). The tests run in
 * name order, each from the main menu; puzzle levels are won with the game's cheat key '*'.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressionTest {

    @BeforeClass
    public static void startToTheMainMenu() {
        HeadlessGame.startWithFixedFrames();
        // Set once for the class. startLevel and winWithTheCheat need it to win levels in play.
        onEvent(() -> TempleGame.smCheatUnlocked = true); // the game's cheat: '*' wins the level in play
    }

    /** Temple 1 runs 1, 2, 4, 7, 8: level 8 won unlocks temple 2 (achievement 21, new temple 22, its levels 16). */
    @Test
    public void a_lastLevelOfTempleOneUnlocksTempleTwoAndShowsItsLevels() {
        assertEquals(0, BranchPlayer.curNode);
        // Level 8 is the last of temple 1, whose levels run 1, 2, 4, 7, 8.
        HeadlessGame.startLevel(1, 8); // play, (tutorial,) temple, level
        HeadlessGame.winWithTheCheat();
        // fireTo drops repeats and node 43, so the list is exactly the path the level end takes.
        assertEquals(Arrays.asList(21, 22, 16), fireTo(16));
        assertEquals(2, TempleGame.smHighestTemple);
        assertEquals(1, TempleGame.smHighestLevel);
        assertEquals("the list of temple 2", 2, TempleGame.smTempleToPlay);
        // The new temple's level list opens with its first level selected.
        assertEquals(0, MenuKeys.menu().getSelectedIndex());
        // Two 返回 presses lead from this level list back to the main menu.
        tap(HeadlessGame.SOFT_RIGHT);
        tap(HeadlessGame.SOFT_RIGHT);
        assertEquals(0, BranchPlayer.curNode);
    }

    /**
     * Temple 9's last level (12) unlocks temple 10, whose one level is a round (IntroScene); winning it completes
     * the game: achievement 29, the game-complete screen (14), then the main menu.
     */
    @Test
    public void b_lastLevelOfTempleNineOpensTempleTenWhoseRoundCompletesTheGame() {
        assertEquals(0, BranchPlayer.curNode);
        HeadlessGame.startLevel(9, 12); // play, (tutorial,) temple, level
        HeadlessGame.winWithTheCheat();
        assertEquals(Arrays.asList(21, 22, 16), fireTo(16));
        assertEquals(10, TempleGame.smHighestTemple);
        assertEquals(10, TempleGame.smTempleToPlay);
        tap(KEY_FIRE);
        assertTrue("temple 10's round", TempleGame.mGameInstance instanceof IntroScene);
        HeadlessGame.playRound(10, 8); // temple 10's board is 10 x 8
        assertTrue("won", GameScene.gameActive);
        assertEquals(Arrays.asList(21, 14, 0), fireTo(0));
        assertTrue(GridMenu.cellEnabled[29]); // "game completed"
        // This progress never meets the purchase checkpoint, so the game must still be unbought.
        assertFalse(GameCanvas2.musicOn);
    }

    /** Fire until the node is reached: the nodes passed, each once in a row. */
    private static List<Integer> fireTo(int node) {
        List<Integer> nodes = new ArrayList<>();
        // At most 20 presses. Callers compare the returned path, which shows where it stopped.
        for (int i = 0; i < 20 && BranchPlayer.curNode != node; i++) {
            tap(KEY_FIRE);
            // Node 43 is left out, and so is a node already seen on the previous press, so each
            // screen appears once.
            if (BranchPlayer.curNode != 43 && (nodes.isEmpty() || nodes.get(nodes.size() - 1) != BranchPlayer.curNode)) {
                nodes.add(BranchPlayer.curNode);
            }
        }
        return nodes;
    }
}
