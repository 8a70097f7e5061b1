package unnamed;

import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * The README's start: MicroEmulator's window with unnamed.DCDorado. The game paces itself by the time its frames
 * take, as on a phone; MicroEmulator's application runs frames as fast as it can (only its applet reads a
 * "maxfps" setting), so the start sets that limit as the applet does.
 */
public final class MicroEmulatorStart {

    static final int MAX_FPS = 30;

    public static void main(String[] args) {
        // Set before Main.main starts the window and its frame loop, so the loop uses this limit
        // from its first frame.
        EventDispatcher.maxFps = MAX_FPS;
        Main.main(args);
    }
}
