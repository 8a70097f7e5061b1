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

    /**
     * MIDP key codes are the ASCII codes of the keypad digits 2, 4, 5, 6 and 8. FIRE is '5'.
     */
    static final int KEY_UP = 50, KEY_LEFT = 52, KEY_FIRE = 53, KEY_RIGHT = 54, KEY_DOWN = 56;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private HeadlessGame() {
    }

    /** Starts the MIDlet as the host does, with the app properties of the given JAD, past splash and loading. */
    static void start(String jad) {
        EventDispatcher.maxFps = MicroEmulatorStart.MAX_FPS;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad, "unnamed.DCDorado"});
        waitFor("splash and loading", 30000, () -> GameCanvas2.splashDone && BranchPlayer.curNode >= 0);
    }

    /** Starts the MIDlet as the host does and waits for the main menu. */
    static void startToMainMenu() {
        start("Dorado.jad");
        // The frame loop still runs in real time here, so each fire press is held and released 120
        // ms apart. At most 60 tries, about 14.4 s.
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
        // Runs on the event thread like every other call into the game. After this, frames run
        // only through frame().
        onEvent(() -> GameMidlet.instance.pauseApp()); // GameMidlet.run stops queueing itself
    }

    static void frame(int millis) {
        onEvent(() -> {
            // Queued keys are handled before the update, in the same order as GameMidlet.run.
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
        // Checked before each frame, so no frame runs when the condition already holds. 600 frames
        // are 30 s of game time.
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
        // Press and release go in separate event-thread calls, so the key is down for all count
        // frames.
        onEvent(() -> GameScreen.instance.keyPressed(key));
        frames(count);
        onEvent(() -> GameScreen.instance.keyReleased(key));
    }

    /** A key held for one frame, then the frames that a move to another menu node takes. */
    static void tap(int key) {
        hold(key, 1);
        // One frame after the release, then frames for as long as a node move is pending (nextNode
        // != -1), at most 50.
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

    /** Sets the progress as a saved game would (the given level is the frontier) and starts that level from the menus. */
    static void startLevel(int temple, int level) {
        // Set on the event thread, so no frame can run with the temple set and the level not yet
        // set.
        onEvent(() -> {
            TempleGame.smHighestTemple = TempleGame.smTempleToPlay = temple;
            TempleGame.smHighestLevel = TempleGame.smLevelToPlay = level;
        });
        fireUntilState(43); // play, (tutorial page,) temple, level(, hint)
    }

    /** Skips the puzzle level's view scrolling in, then wins with the game's cheat key '*' (TempleGame.smCheatUnlocked). */
    static void winWithTheCheat() {
        for (int i = 0; i < 40 && GameScene.sceneIndex != 2; i++) {
            tap(KEY_FIRE);
        }
        // 42 is the ASCII code of '*'.
        tap(42);
        assertTrue("won", GameScene.gameActive);
    }

    /**
     * Plays a round (IntroScene) of a cols x rows board until it ends: the refill is random, so a fixed cell need
     * not be in a group of 3; the player tries 5 on each cell in turn, along a row, one down, back along the next,
     * ..., then up. Returns the groups cleared.
     */
    static int playRound(int cols, int rows) {
        // Holds rows*(cols-1) sideways moves, rows vertical ones, then rows-2 more UP. For 8x6
        // that is 42 + 6 + 4 = 52, with 5 UPs at the end. Each row ends with a LEFT, so the cursor
        // ends on the top-left cell it started from. With rows < 2 the array is too short for the
        // loop.
        int[] scan = new int[rows * cols + rows - 2];
        int n = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 1; c < cols; c++) {
                scan[n++] = r % 2 == 0 ? KEY_RIGHT : KEY_LEFT;
            }
            scan[n++] = r < rows - 1 ? KEY_DOWN : KEY_UP;
        }
        while (n < scan.length) {
            scan[n++] = KEY_UP;
        }
        int clears = 0;
        // Fire is pressed only while in play (state 6). A fire that takes the state out of 6
        // counts as one cleared group. The scan advances only on play frames, and the loop ends
        // once a node move starts.
        for (int i = 0, move = 0; i < 1000 && BranchPlayer.nextNode == -1; i++) {
            if (GameState.state == 6) {
                press(KEY_FIRE);
                frame(50);
                clears += GameState.state != 6 ? 1 : 0;
                press(scan[move++ % scan.length]);
            }
            frame(50);
        }
        return clears;
    }

    /** Runs r on MicroEmulator's event thread, where the game runs, and waits for it. */
    static void onEvent(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        // A failure on the event thread is kept and rethrown here, so a failed assert inside r
        // fails the test instead of being lost.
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
        // Wall-clock time, polled every 20 ms. This is for the phases before the fixed frames take
        // over.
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
