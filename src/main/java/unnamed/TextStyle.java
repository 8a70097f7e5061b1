/*
 * Wraps a MIDP Font with a text colour and an optional 1 px outline. The outline adds 2 px to the
 * reported width and height. drawText draws the outline as four copies offset by one pixel, then
 * the main text on top, and restores the previous colour afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextStyle {

    private Font font;
    private int color;
    private int outlineColor;
    private boolean hasOutline;

    public TextStyle(Font font, int color, int outlineColor) {
        this.font = font;
        this.color = color;
        this.outlineColor = outlineColor;
        // An outline colour of -1 means no outline.
        this.hasOutline = outlineColor != -1;
    }

    public final int getStringWidth(String text) {
        return font.stringWidth(text) + (hasOutline ? 2 : 0);
    }

    public final int getCharWidth(char ch) {
        return font.charWidth(ch);
    }

    public final int getOutlineWidth() {
        return hasOutline ? 2 : 0;
    }

    public final int getTextHeight() {
        return font.getHeight() + (hasOutline ? 2 : 0);
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        int oldColor = g.getColor();

        if (hasOutline) {
            // Moves the text one pixel inward from the anchored edge so the outline stays inside
            // the box that was measured.
            if ((anchor & Graphics.LEFT) != 0) {
                x++;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x--;
            }
            if ((anchor & Graphics.TOP) != 0) {
                y++;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y--;
            }
            g.setColor(outlineColor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
        }

        // Text equal to this one exact literal is always drawn in pure red instead of the style's
        // colour.
        if (text.equals("精品游戏推荐")) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(color);
        }
        g.drawString(text, x, y, anchor);
        g.setColor(oldColor);
    }

    public TextStyle() {
    }
}
