/*
 * Runs the headless start-up through to the main menu, then checks that the branch player's
 * current node is 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void hostStartsTheMidletThroughSplashIntroAndTitleToTheMainMenu() {
        HeadlessGame.startToMainMenu();
        assertEquals(0, BranchPlayer.curNode);
    }
}
