package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

/**
 * Menu helpers on top of HeadlessGame's fixed frames: the MenuPanel shown, moving its cursor, and frames that
 * also paint, as GameMidlet.run does (the payment and ranking screens read their soft keys while painting).
 */
final class MenuKeys {

    private MenuKeys() {
    }

    /** The MenuPanel TempleGame shows (TempleGame.mActiveMenu). */
    static MenuPanel menu() {
        // Private field read by reflection from the TempleGame that BranchPlayer.game holds.
        return (MenuPanel) field(TempleGame.class, BranchPlayer.game, "mActiveMenu");
    }

    /** Moves the menu cursor down to the given item slot. */
    static void select(int slot) {
        // Only down is pressed, at most 15 times. The assert fails if the slot is not reached.
        for (int i = 0; i < 15 && menu().getSelectedIndex() != slot; i++) {
            HeadlessGame.tap(HeadlessGame.KEY_DOWN);
        }
        assertEquals("selected slot", slot, menu().getSelectedIndex());
    }

    /** A 50 ms frame followed by a paint, as GameMidlet.run runs it. */
    static void paintedFrame() {
        HeadlessGame.onEvent(() -> {
            GameScreen.flushInput();
            GameMidlet.instance.updateFrame(50);
            // The paint comes after the update, so a screen that reads its soft keys while
            // painting sees this frame's keys.
            GameScreen.repaintNow();
        });
    }

    /** A key pressed and released, then a painted frame. */
    static void paintedPress(int key) {
        HeadlessGame.press(key);
        paintedFrame();
    }

    static Object field(Class<?> owner, Object instance, String name) {
        try {
            // getDeclaredField finds only fields declared on owner itself, which is why callers
            // pass the declaring class.
            Field f = owner.getDeclaredField(name);
            // Needed because the fields read are private.
            f.setAccessible(true);
            return f.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
