/*
 * Operations for drawing colored text, pausing, resuming, hiding, showing a menu and setting
 * focus, none returning a value.
 */
package unnamed;

public interface SoftKeyBar {

    void paint();

    void drawTextAt(String str, int color);

    void drawTextRightAt(String str, int color);

    void setSystemPaused(boolean paused);

    void onResume();

    void onHide();

    void onSaveAndHide();

    void showMenu();

    void setFocus(int index);
}
