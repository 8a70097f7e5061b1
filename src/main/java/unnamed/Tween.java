package unnamed;

import java.util.Vector;

/**
 * A value that runs between 0 and a target in a number of steps, along one of four curves
 * (0 linear, 1 ease-in, 2 ease-out, 3 hop: out to the target and back).
 * Every started tween is stepped once per frame by {@link #advance(int)}.
 */
public final class Tween {

    /** Started tweens that have not reached their last step yet */
    private static Vector active = new Vector();

    /** Added to every value */
    public int origin;

    /** Whether the tween has been started */
    public boolean running;

    /** Direction given to start: true runs from 0 to the target, false from the target to 0 */
    public boolean forward;

    private int target;
    private int duration;
    private int curve;
    private int step;
    private boolean paused;

    /**
     * Sets step back to 0, so starting a tween that is already running begins it again from its
     * first step.
     */
    public final void start(int target, int duration, boolean forward, int curve, boolean flag) {
        this.target = target;
        this.duration = duration;
        this.forward = forward;
        this.curve = curve;
        step = 0;
        running = true;
        // The check keeps a restarted tween in the list once, so advance steps it only once per
        // frame.
        if (!active.contains(this)) {
            active.addElement(this);
        }
    }

    public final int getValue() {
        return valueAt(step);
    }

    /** The value the tween has at the given step */
    public final int valueAt(int step) {
        int value = 0;
        switch (curve) {
            case 0:
                value = GameScene.scaleValue(step, duration, target);
                break;
            case 1:
                // The sine index starts at 64 rather than 0, and the result is subtracted from
                // target below.
                int angle = GameScene.scaleValue(step, duration, 64) + 64;
                value = target - GameScene.scaleValue(ImageCache.sin(angle << 8), 32768, target);
                break;
            case 2:
                int quarter = GameScene.scaleValue(step, duration, 64);
                value = GameScene.scaleValue(ImageCache.sin(quarter << 8), 32768, target);
                break;
            case 3:
                int half = GameScene.scaleValue(step, duration, 128);
                value = GameScene.scaleValue(ImageCache.sin(half << 8), 32768, target);
                break;
        }
        // Flipping happens before origin is added, so origin is the value at the 0 end in either
        // direction.
        if (!forward) {
            value = target - value;
        }
        return origin + value;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isDone() {
        // A duration of 0 or less counts as done straight away.
        return step >= duration;
    }

    /** Jumps to the last step */
    public final void stop() {
        // Makes getValue return the last step's value and isDone return true.
        step = duration;
        active.removeElement(this);
    }

    /** Steps every started, unpaused tween once; called once per frame. */
    public static void advance(int delta) {
        // Counts down so that removeElementAt(i) does not skip the element after the removed one.
        for (int i = active.size(); --i >= 0;) {
            Tween tween = (Tween) active.elementAt(i);
            // A paused tween keeps its step but stays in the list.
            if (!tween.paused && tween.step < tween.duration) {
                tween.step++;
            }
            // This is checked after the increment, so a tween leaves the list in the frame it
            // reaches its last step. A paused tween that is already at its end is also removed.
            if (tween.step >= tween.duration) {
                active.removeElementAt(i);
            }
        }
    }
}
