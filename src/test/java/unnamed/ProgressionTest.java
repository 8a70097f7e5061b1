package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.KEY_FIRE;
import static unnamed.HeadlessGame.frame;
import static unnamed.HeadlessGame.onEvent;
import static unnamed.HeadlessGame.press;
import static unnamed.HeadlessGame.tap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level-end rules (TempleGame.isCommandEnabled 61-65, menu nodes 21, 22, 14): the last level of a temple unlocks the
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
        onEvent(() -> TempleGame.smCheatUnlocked = true); // the game's cheat: '*' wins the level in play
    }

    /** Temple 1 runs 1, 2, 4, 7, 8: level 8 won unlocks temple 2 (achievement 21, new temple 22, its levels 16). */
    @Test
    public void a_lastLevelOfTempleOneUnlocksTempleTwoAndShowsItsLevels() {
        play(1, 8);
        winWithTheCheat();
        assertEquals(Arrays.asList(21, 22, 16), fireTo(16));
        assertEquals(2, TempleGame.smHighestTemple);
        assertEquals(1, TempleGame.smHighestLevel);
        assertEquals("the list of temple 2", 2, TempleGame.smTempleToPlay);
        assertEquals(0, MenuKeys.menu().getSelectedIndex());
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
        play(9, 12);
        winWithTheCheat();
        assertEquals(Arrays.asList(21, 22, 16), fireTo(16));
        assertEquals(10, TempleGame.smHighestTemple);
        assertEquals(10, TempleGame.smTempleToPlay);
        tap(KEY_FIRE);
        assertTrue("temple 10's round", TempleGame.mGameInstance instanceof IntroScene);
        winTheRound(10, 8); // temple 10's board is 10 x 8
        assertEquals(Arrays.asList(21, 14, 0), fireTo(0));
        assertTrue(GridMenu.cellEnabled[29]); // "game completed"
        assertFalse(GameCanvas2.musicOn);
    }

    /** Sets the saved progress to the given level and starts it from the main menu. */
    private static void play(int temple, int level) {
        assertEquals(0, BranchPlayer.curNode);
        onEvent(() -> {
            TempleGame.smHighestTemple = TempleGame.smTempleToPlay = temple;
            TempleGame.smHighestLevel = TempleGame.smLevelToPlay = level;
        });
        HeadlessGame.fireUntilState(43); // play, (tutorial,) temple, level
    }

    private static void winWithTheCheat() {
        for (int i = 0; i < 40 && GameScene.sceneIndex != 2; i++) {
            tap(KEY_FIRE); // skips the level's view scrolling in
        }
        tap(42);
        assertTrue("won", GameScene.gameActive);
    }

    /** Fire until the node is reached: the nodes passed, each once in a row. */
    private static List<Integer> fireTo(int node) {
        List<Integer> nodes = new ArrayList<>();
        for (int i = 0; i < 20 && BranchPlayer.curNode != node; i++) {
            tap(KEY_FIRE);
            if (BranchPlayer.curNode != 43 && (nodes.isEmpty() || nodes.get(nodes.size() - 1) != BranchPlayer.curNode)) {
                nodes.add(BranchPlayer.curNode);
            }
        }
        return nodes;
    }

    /** Plays the round with keys as IntroSceneTest does: 5 on each cell of the board in turn, until it ends. */
    private static void winTheRound(int cols, int rows) {
        List<Integer> scan = new ArrayList<>(); // along a row, one down, back along the next, ..., then up
        for (int r = 0; r < rows; r++) {
            for (int c = 1; c < cols; c++) {
                scan.add(r % 2 == 0 ? HeadlessGame.KEY_RIGHT : HeadlessGame.KEY_LEFT);
            }
            scan.add(r < rows - 1 ? HeadlessGame.KEY_DOWN : HeadlessGame.KEY_UP);
        }
        scan.addAll(Collections.nCopies(rows - 2, HeadlessGame.KEY_UP));
        for (int i = 0, move = 0; i < 1000 && BranchPlayer.nextNode == -1; i++) {
            if (GameState.state == 6) {
                press(KEY_FIRE);
                frame(50);
                press(scan.get(move++ % scan.size()));
            }
            frame(50);
        }
        assertTrue("won", GameScene.gameActive);
    }
}
