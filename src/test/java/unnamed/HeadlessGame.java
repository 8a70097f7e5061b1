package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts unnamed.DCDorado in MicroEmulator's headless host, in the test's own JVM, and plays it with keys. */
final class HeadlessGame {

    static final int KEY_UP = 50, KEY_LEFT = 52, KEY_FIRE = 53, KEY_RIGHT = 54, KEY_DOWN = 56;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private HeadlessGame() {
    }

    /** Starts the MIDlet as the host does and waits for the main menu. */
    static void startToMainMenu() {
        org.microemu.device.ui.EventDispatcher.maxFps = MicroEmulatorStart.MAX_FPS;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "Dorado.jad", "unnamed.DCDorado"});
        waitFor("splash and loading", 30000, () -> GameCanvas2.splashDone && BranchPlayer.curNode >= 0);
        for (int i = 0; i < 60 && TempleGame.mCurrentState != 0; i++) {
            press(KEY_FIRE);
        }
        waitForState(0);
    }

    static void press(int keyCode) {
        GameScreen.instance.keyPressed(keyCode);
        sleep(120);
        GameScreen.instance.keyReleased(keyCode);
        sleep(120);
    }

    static void waitForState(int state) {
        waitFor("state " + state + " (now " + TempleGame.mCurrentState + ")", 15000, () -> TempleGame.mCurrentState == state);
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
