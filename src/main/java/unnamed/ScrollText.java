/*
 * Draws one line of text in a box. The text is centred when it fits; otherwise it scrolls left and
 * back as a marquee. The marquee is timed by a single static tick that advance moves forward and
 * reset sets to zero, so every marquee shares one clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {

    private static int tick;

    public static void drawMarquee(Graphics g, String text, TextStyle style, int x, int y, int w, int h) {
        int textW = style.getStringWidth(text);
        if (textW <= w) {
            // Anchor 17 is HCENTER|TOP. The text is centred vertically within h.
            style.drawText(g, text, x + (w >> 1), y + ((h - style.getTextHeight()) >> 1), 17);
        } else {
            int oldX = g.getClipX();
            int oldY = g.getClipY();
            int oldW = g.getClipWidth();
            int oldH = g.getClipHeight();
            // Clips only horizontally, since the height is the full screen. The previous clip is
            // restored once drawing is done.
            g.setClip(x, y, w, GameScreen.getScreenHeight());

            // Cycle: pause, scroll left, pause, scroll back.
            int overflow = textW - w;
            // Each pixel of scroll takes 40 time units, and each pause lasts 2000. With an
            // overflow of 50, scrolling ends at 4000, the pause at 6000 and the cycle at 8000. At
            // time 3000 the offset is -25, and at 7000 it is -(50 - 25) = -25.
            int scrollLeftEnd = 2000 + (overflow * 40);
            int pauseEnd = scrollLeftEnd + 2000;
            int cycle = pauseEnd + (overflow * 40);

            int time = tick % cycle;
            int offset;
            if (time < 2000) {
                offset = 0;
            } else if (time < scrollLeftEnd) {
                offset = -((time - 2000) / 40);
            } else if (time < pauseEnd) {
                offset = -overflow;
            } else {
                offset = -(overflow - ((time - pauseEnd) / 40));
            }

            // Anchor TOP|LEFT, so the offset shifts the text's left edge.
            style.drawText(g, text, x + offset, y + ((h - style.getTextHeight()) >> 1),
                    0x10 | 0x04);
            g.setClip(oldX, oldY, oldW, oldH);
        }
    }

    public static void advance(int delta) {
        tick += delta;
    }

    public static void reset() {
        tick = 0;
    }
}
