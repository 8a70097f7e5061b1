package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts unnamed.DCDorado in MicroEmulator's headless host, in the test's own JVM, with a record store in memory
 * (fresh progress), and plays it with keys: in real time, or, after startWithFixedFrames, in frames of a fixed
 * length run as GameMidlet.run runs them (queued keys, then DCDorado.updateFrame) on the event thread, so that a
 * test is deterministic and does not wait in real time.
 */
final class HeadlessGame {

    static final int KEY_UP = 50, KEY_LEFT = 52, KEY_FIRE = 53, KEY_RIGHT = 54, KEY_DOWN = 56;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private HeadlessGame() {
    }

    /** Starts the MIDlet as the host does and waits for the main menu. */
    static void startToMainMenu() {
        EventDispatcher.maxFps = MicroEmulatorStart.MAX_FPS;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "Dorado.jad", "unnamed.DCDorado"});
        waitFor("splash and loading", 30000, () -> GameCanvas2.splashDone && BranchPlayer.curNode >= 0);
        for (int i = 0; i < 60 && TempleGame.mCurrentState != 0; i++) {
            GameScreen.instance.keyPressed(KEY_FIRE);
            sleep(120);
            GameScreen.instance.keyReleased(KEY_FIRE);
            sleep(120);
        }
        waitFor("state 0", 15000, () -> TempleGame.mCurrentState == 0);
    }

    /** Starts to the main menu, then stops the frame loop: the test runs the frames. */
    static void startWithFixedFrames() {
        startToMainMenu();
        onEvent(() -> GameMidlet.instance.pauseApp()); // GameMidlet.run stops queueing itself
    }

    static void frame(int millis) {
        onEvent(() -> {
            GameScreen.flushInput();
            GameMidlet.instance.updateFrame(millis);
        });
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame(50);
        }
    }

    /** Frames of 50 ms until the condition holds, at most 600. */
    static void frameUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            frame(50);
        }
        assertTrue("reached " + what, condition.getAsBoolean());
    }

    /** Queues a key press and its release for the next frame. */
    static void press(int key) {
        onEvent(() -> {
            GameScreen.instance.keyPressed(key);
            GameScreen.instance.keyReleased(key);
        });
    }

    /** Holds a key down for the given number of frames. */
    static void hold(int key, int count) {
        onEvent(() -> GameScreen.instance.keyPressed(key));
        frames(count);
        onEvent(() -> GameScreen.instance.keyReleased(key));
    }

    /** A key held for one frame, then the frames that a move to another menu node takes. */
    static void tap(int key) {
        hold(key, 1);
        frame(50);
        for (int i = 0; i < 50 && BranchPlayer.nextNode != -1; i++) {
            frame(50);
        }
    }

    static void fireUntilState(int state) {
        for (int i = 0; i < 10 && TempleGame.mCurrentState != state; i++) {
            tap(KEY_FIRE);
        }
        assertEquals(state, TempleGame.mCurrentState);
    }

    /** Runs r on MicroEmulator's event thread, where the game runs, and waits for it. */
    static void onEvent(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(GameMidlet.instance).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread answers", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
