package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {

    private static int tick;

    public static void drawMarquee(Graphics g, String text, TextStyle style, int x, int y, int w, int h) {
        int textW = style.getStringWidth(text);
        if (textW <= w) {
            style.drawText(g, text, x + (w >> 1), y + ((h - style.getTextHeight()) >> 1), 17);
        } else {
            int oldX = g.getClipX();
            int oldY = g.getClipY();
            int oldW = g.getClipWidth();
            int oldH = g.getClipHeight();
            g.setClip(x, y, w, GameScreen.getScreenHeight());

            // Cycle: pause, scroll left, pause, scroll back.
            int overflow = textW - w;
            int scrollDuration = 2000 + (overflow * 40);
            int pause1 = scrollDuration;
            int scrollEnd = pause1 + 2000;
            scrollDuration = scrollEnd + (overflow * 40);

            int time = tick % scrollDuration;
            int offset;
            if (time < 2000) {
                offset = 0;
            } else if (time < pause1) {
                offset = -((time - 2000) / 40);
            } else if (time < scrollEnd) {
                offset = -overflow;
            } else {
                offset = -(overflow - ((time - scrollEnd) / 40));
            }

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
