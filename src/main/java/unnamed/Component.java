/*
 * Contract for a panel that is set up by init, setTitle, setItem and setKeyCode, then sized by
 * resize, stepped by update, painted at an offset and given keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Component {

    void init(int layout, int itemCount, int flags);

    void setTitle(String titleText, Image titleImage, int titleAlign);

    void setItem(int index, int kind, String text, Image[] images, int target);

    void setKeyCode(int keyCode, int slot);

    void resize(int width, int height);

    int[] update(int delta);

    void reset();

    void paint(Graphics graphics, int x, int y);

    void handleKey(int key, int kind);
}
