// Stand-in for the QQ app.pay SDK (ranking / QQ community), which cannot be had: there is no service to answer.
package app.pay;

import javax.microedition.lcdui.Graphics;

public interface StatusListener {

    void paint(Graphics g);

    void setLoading(boolean loading);

    void showResult(int cmd, boolean bError, String result);
}
