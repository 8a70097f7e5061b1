package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.KEY_DOWN;
import static unnamed.HeadlessGame.KEY_FIRE;
import static unnamed.HeadlessGame.sleep;
import static unnamed.HeadlessGame.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The trial module (GameController), a licence check that must stay in force: off in the shipped settings, it is
 * switched on by the JAD (trial.jad: DCHOC-10 "nolink", DCHOC-11 a 2 s play-time limit). At start the trial check
 * (branch 53) shows the trial screen (41) before the main menu; when the play time runs out the game goes to the
 * trial-over screen (40) and play cannot go on. Real time (the game's own loop at 30 fps), run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {

    @BeforeClass
    public static void startWithTheTrialJad() {
        // The trial JAD switches the trial on. From here the game runs its own loop in real time.
        HeadlessGame.start("src/test/resources/trial.jad");
    }

    @Test
    public void a_trialCheckAtStartShowsTheTrialScreenBeforeTheMainMenu() {
        // At most 200 rounds of a key or a 50 ms wait.
        for (int i = 0; i < 200 && TempleGame.mCurrentState != 41; i++) {
            // Fire is pressed only on the intro or title (states 35 to 36) and while no move to
            // another node is pending. Otherwise the test waits.
            if (TempleGame.mCurrentState >= 35 && TempleGame.mCurrentState <= 36 && BranchPlayer.nextNode == -1) {
                key(KEY_FIRE); // skips the intro, then the title
            } else {
                sleep(50); // a move to another node loads
            }
        }
        assertEquals("trial screen", 41, TempleGame.mCurrentState);
        // Half a second with no key: the trial screen must not leave by itself.
        sleep(500);
        assertEquals("it waits for the player", 41, TempleGame.mCurrentState);
        key(KEY_FIRE);
        waitFor("main menu", 5000, () -> TempleGame.mCurrentState == 0);
        assertEquals("the buy item (slot 0) is shown", 0, MenuKeys.menu().getSelectedIndex());
    }

    @Test
    public void b_playTimeOverShowsTheTrialOverScreenAndPlayCannotGoOn() {
        key(KEY_DOWN); // to 开始游戏
        for (int i = 0; i < 10 && TempleGame.mCurrentState != 43; i++) {
            key(KEY_FIRE); // play, tutorial page, temple 1, level 1
        }
        assertEquals(43, TempleGame.mCurrentState);
        long start = System.currentTimeMillis();
        waitFor("trial over", 5000, () -> TempleGame.mCurrentState == 40);
        // 1800 ms leaves 200 ms of slack against the 2 s limit, measured from the moment state 43
        // was seen.
        assertTrue("after the 2 s limit", System.currentTimeMillis() - start >= 1800);
        // None of these keys may leave the trial-over screen.
        for (int k : new int[] {KEY_FIRE, HeadlessGame.SOFT_LEFT, KEY_DOWN, KEY_FIRE}) {
            key(k); // the right soft key (退出) would end the app
        }
        sleep(500);
        assertEquals("still trial over", 40, TempleGame.mCurrentState);
        assertNull("the level is dropped", TempleGame.mGameInstance);
    }

    /** A key pressed and released as a player would, while the game's loop runs. */
    private static void key(int code) {
        GameScreen.instance.keyPressed(code);
        // Held 120 ms, about four frames at 30 fps, so the loop sees both the press and the
        // release.
        sleep(120);
        GameScreen.instance.keyReleased(code);
        sleep(120);
    }
}
