package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.frame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * GameScene's uses of Tween, stepped once a frame by Tween.advance (TempleGame.updateState). When a
 * level starts, the camera (GameScene.cameraX) runs in from 500 px + a screen width to the left: at a constant
 * speed while the scroll tween is paused, then eased (curve 2) over the tween's 32 steps onto the level.
 */
public class TweenTest {

    @Test
    public void cameraEasesOntoTheLevelOverTheScrollTweensThirtyTwoSteps() {
        HeadlessGame.startWithFixedFrames();
        HeadlessGame.fireUntilState(43); // play, tutorial page, temple 1, level 1
        // The game is stepped in fixed 50 ms frames. The first one sets the level up with the
        // camera on it.
        frame(50); // the level is set up, the camera on it
        assertEquals(0, GameScene.sceneIndex);
        int onLevel = GameScene.cameraX;
        // The eased part starts one screen width left of the level.
        int start = onLevel - GameScreen.getScreenWidth(); // where the eased part of the scroll starts
        List<Integer> camera = new ArrayList<>();
        // Only frames of the scroll (scene 1) are recorded. At most 200 frames are taken.
        for (int i = 0; i < 200 && GameScene.sceneIndex != 2; i++) {
            frame(50);
            if (GameScene.sceneIndex == 1) {
                camera.add(GameScene.cameraX);
            }
        }
        assertEquals("the level starts after the scroll", 2, GameScene.sceneIndex);

        // The first two samples give the constant speed of the linear part.
        int step = camera.get(1) - camera.get(0);
        assertTrue("scrolls right", step > 0);
        int lastLinear = 0;
        // The linear part ends at the first sample at or past start. The sample after it is the
        // tween's first step.
        while (camera.get(lastLinear) < start) {
            assertEquals("constant speed while the tween waits", step, camera.get(lastLinear + 1) - camera.get(lastLinear));
            lastLinear++;
        }
        List<Integer> eased = camera.subList(lastLinear + 1, camera.size());
        assertEquals("one step a frame, none taken while paused", 32, eased.size());
        assertEquals("the tween's first step is the speed before it", start + step, (int) eased.get(0));
        assertEquals("ends on the level", onLevel, (int) eased.get(31));
        for (int i = 1; i < 32; i++) {
            assertTrue("never back", eased.get(i) >= eased.get(i - 1));
        }
        // Steps 0 to 7 against steps 23 to 31: easing out means the first quarter covers more than
        // three times the last.
        int firstQuarter = eased.get(7) - start;
        int lastQuarter = eased.get(31) - eased.get(23);
        assertTrue("eases out: " + eased, firstQuarter > 3 * lastQuarter);
    }
}
