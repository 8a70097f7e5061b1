/*
 * Callback contract for key and pointer input, timed ticks, painting, screen setup and help text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Listener {

    boolean handleKey(int key);

    int tick(int delta);

    void paint(Graphics g);

    void pointerEvent(int px, int py);

    void buildScreens();

    void addTime(int delta);

    String getHelpText();

    int getKind();
}
