package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Component {

    void init(int layout, int n, int n2);

    void setTitle(String titleText, Image titleImage, int titleAlign);

    void setItem(int n, int n2, String s, Image[] array, int n3);

    void setKeyCode(int n, int n2);

    void resize(int n, int n2);

    int[] update(int n);

    void reset();

    void paint(Graphics graphics, int n, int n2);

    void handleKey(int key, int n);
}
