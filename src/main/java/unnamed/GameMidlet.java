package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet for the game.
 *
 * <p>Handles screen and sound initialization, frame timing, and
 * repaints. It supports launching an external URL and renders a time-based game
 * loop.</p>
 */
public abstract class GameMidlet extends MIDlet implements Runnable {

    //-------------------------
    // Frame timing
    //-------------------------

    /** Timestamp of the previous frame (ms). */
    private long lastFrameTime;

    /** Index into frameTimes (8-entry ring buffer). */
    private int frameIndex;

    /** Ring buffer of recent frame deltas (ms). */
    private int[] frameTimes;

    /** Sum of frameTimes ring buffer (ms). */
    private int totalFrameTime;

    //-------------------------
    // MIDP screen bridge
    //-------------------------

    /** The running MIDlet instance. */
    public static GameMidlet instance;

    /** Display of this MIDlet. */
    public static Display display;

    /** Convenience alias to the active GameScreen instance. */
    public static GameScreen engine;

    /** Lifecycle state flags. */
    private boolean started;
    private boolean initialized;
    protected boolean destroyRequested;
    private boolean forceDestroy;
    private boolean paused;

    private boolean resumeRequested;

    /** Whether a callSerially run is currently queued. */
    private boolean repaintPending;

    /** Skip timing update for one frame. */
    private static boolean skipTiming;

    private boolean dirty = false;

    protected GameMidlet() {
        instance = this;
        GameScreen.setMidlet(this);
    }

    //-------------------------
    // Platform requests
    //-------------------------

    /** Attempts to open the given URL. */
    public static boolean openUrl(String url) {
        boolean ok;
        try {
            ok = instance.platformRequest(url);
            // Exit is requested only when platformRequest returns true. If it throws, the method
            // returns false and the MIDlet keeps running.
            if (ok) instance.destroyApp(false);
            return true;
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Requests skipping the next timing update. */
    public static void skipNextTiming() {
        skipTiming = true;
    }

    //-------------------------
    // Frame timing
    //-------------------------

    /** Initializes the timing ring buffer and lastFrameTime. */
    public final void resetTiming() {
        lastFrameTime = System.currentTimeMillis();
        frameIndex = 0;
        // The eight slots are seeded at 40 ms each, so the sum starts at 8 * 40 = 320 and the
        // first average is 40 ms until real deltas replace the seeds.
        for (int i = 0; i < 8; i++) frameTimes[i] = 40;
        totalFrameTime = 320;
    }

    /**
     * Callback for each render frame after timing is updated.
     *
     * @param frameTime Averaged frame time in milliseconds.
     */
    public abstract void updateFrame(int frameTime);

    /**
     * Called when the canvas needs painting; implement in subclass to draw UI.
     *
     * @param g LCDUI Graphics to render into.
     */
    public abstract void paint(Graphics g);

    /**
     * Handles key events forwarded from the GameScreen.
     *
     * @param keyCode LCDUI keyCode.
     * @param kind Input event type.
     */
    public abstract void handleKey(int keyCode, int kind);

    /**
     * Called when the game transitions between states.
     * @param state A state code.
     */
    public abstract void onStateChange(int state);

    //-------------------------
    // MIDlet lifecycle
    //-------------------------

    /** Standard MIDlet startApp hook. */
    protected void startApp() {

        engine = GameScreen.instance;
        display = Display.getDisplay(this);

        if (started && paused) {
            // Restarting the clock here keeps the paused interval from being counted as one huge
            // frame delta after resume.
            lastFrameTime = System.currentTimeMillis();
            resumeRequested = true;
            // This pairs with the locked block in run's finally. Whichever side sees the other's
            // flags queues the run, so exactly one callSerially is pending after resume.
            synchronized (this) {
                if (paused && !repaintPending) {
                    repaintPending = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }
        } else if (!started) {
            // The canvas is shown before the first run is queued, so initialization in run()
            // happens with the screen already current.
            GameScreen.showCanvas(true);
            synchronized (this) {
                if (!repaintPending) {
                    repaintPending = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }

            // started is set only after queueing, and a later startApp without a pause in between
            // does nothing.
            started = true;
        }
    }

    /** Standard MIDlet pauseApp hook. */
    protected void pauseApp() {
        // The guard makes repeated pauseApp calls harmless: sound is released and onStateChange(0)
        // is sent once per pause.
        if (!paused) {

            GameScreen.stopSound();
            GameScreen.releasePlayer();
            onStateChange(0);
            GameScreen.updatePlayback(0);

            paused = true;
        }
    }

    /** Standard MIDlet destroyApp hook. */
    protected void destroyApp(boolean unconditional) {

        GameScreen.releasePlayer();
        GameScreen.stopPlayback();

        // If unconditional, cleanup and onStateChange(3) happen here and run() skips its own exit
        // path. Otherwise the next run() does the cleanup and calls notifyDestroyed.
        forceDestroy = unconditional;
        destroyRequested = true;

        if (unconditional) {

            onStateChange(3);

        }

    }

    //-------------------------
    // Main loop
    //-------------------------

    /** Runnable entry point; performs init, timing, input flush, update, paint. */
    public void run() {
        try {
            // Initialize engine if needed
            if (!initialized) {

                // frameTimes is allocated only here, so resetTiming must not run before the first
                // run(), or it writes into a null array.
                frameTimes = new int[8];
                resetTiming();
                GameScreen.initResources();
                onStateChange(2);

                initialized = true;
            }

            // Resume after pause
            if (resumeRequested) {

                onStateChange(1);
                GameScreen.updatePlayback(1);

                paused = false;
                resumeRequested = false;
                GameScreen.repaintNow();

            }

            // Main loop if not paused and no cleanup queued
            if (paused || destroyRequested) {

                // If paused/destroying, just yield-and the finally{} will choose exit route

            } else {

                long now = System.currentTimeMillis();
                int dt = (int) (now - lastFrameTime);
                lastFrameTime = now;

                // Update rolling average frame time (capped to 500 ms)
                totalFrameTime -= Math.min(frameTimes[frameIndex], 500);
                totalFrameTime += Math.min(dt, 500);
                // The raw delta is stored, and the same 500 ms cap is reapplied when the slot is
                // subtracted later, so the sum never drifts. Example: all slots at 40 (sum 320)
                // and dt = 3000 gives 320 - 40 + 500 = 780.
                frameTimes[frameIndex] = dt;
                // Addition binds tighter than &, so this is (frameIndex + 1) & 7, which wraps 7
                // back to 0.
                frameIndex = frameIndex + 1 & 7;

                // Dividing by eight gives the mean of the capped deltas. For a sum of 780 that is
                // 97 ms.
                int avgTime = totalFrameTime >> 3;

                if (!skipTiming) {
                    Listener scene = GameScreen.getScene();
                    int prev;
                    // prev is the slot written just above, so the scene receives this frame's
                    // uncapped delta rather than the average.
                    if ((prev = frameIndex - 1) < 0) prev = 7;
                    scene.addTime(frameTimes[prev]);
                }
                skipTiming = false;

                // Flush queued input to game logic
                GameScreen.flushInput();

                // Notify subclass to update
                updateFrame(avgTime);

                // Update sound/music queue then repaint
                GameScreen.updatePlayback(2);
                GameScreen.repaintNow();
                GameScreen.flashLights();
            }

            // Yield to other threads
            Thread.yield();

        } catch (Exception e) {
            // Exceptions are swallowed so the finally block can still requeue the loop; one
            // failing frame does not stop the game.
            e.printStackTrace();
        } finally {
            // Re-queue the runnable for the next frame unless we're leaving
            if (destroyRequested || paused) {
                // While paused or destroying, the loop stops requeuing itself. repaintPending
                // drops to false unless a resume is already waiting, which lets a later startApp
                // queue a fresh run.
                synchronized (this) {
                    // startApp leaves the requeue to this run if it asked to resume after paused was read
                    repaintPending = resumeRequested && !destroyRequested;
                    if (repaintPending) {
                        Display.getDisplay(this).callSerially(this);
                    }
                }
            } else {
                // Every frame requeues exactly one run, so frames are paced by the display's
                // serial queue rather than by a separate thread.
                Display.getDisplay(this).callSerially(this);
            }
        }

        // If we actually need to exit, do final cleanup + notifyDestroyed
        if (destroyRequested && !forceDestroy) {

            // This exit path is reached only for a non-unconditional destroy, such as from
            // openUrl. The unconditional case has already been handled in destroyApp.
            GameScreen.releasePlayer();
            GameScreen.stopPlayback();
            onStateChange(3);
            notifyDestroyed();
        }
    }

}
