/*
 * Word-wraps a string to a pixel width, draws the lines that fit in the view with a scrollbar, and
 * scrolls one line per paint in response to a key. setText stores the raw text as a single line.
 * wrapText then joins the lines and strips '\0' markers through findBreaks, which records their
 * offsets and stores the stripped text. It then splits that text by width and newlines through
 * wrapLines. paint uses the shared font and graphics of GameCanvas2, switches the drawing colour
 * at each recorded marker, and reads GameCanvas2.scrollKey to move scrollIndex.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class WrappedText
{
    // Constants for text wrapping.

    private static final char NEWLINE_DELIMITER = '\n';

    // General fields.

    private int color;

    // Members for text wrapping.

    private int[] breaks;
    /**
     * Wrapped lines as produced by wrapText; after setText and before wrapping, the single element
     * holds the whole raw text.
     */
    private String[] lines;

    private int lineCount;
    private int scrollbarWidth = 8;
    /**
     * Text after findBreaks has removed every '\0' marker; wrapLines reads it, and the offsets in
     * breaks point into it.
     */
    private String text;

    // Members for rendering.

    private int wrapWidth;
    /**
     * Pixel height of the view; integer division by the fixed 18-pixel line height gives the
     * number of visible lines.
     */
    private int viewHeight;

    // Scrollbar-related.

    private int scrollIndex;
    private int markStart;
    private int markEnd;
    private int markCount;

    // Members for blinking effect.

    private int blinkState = 0;

    /**
     * Scratch vector shared by all instances for wrapLines; it is emptied and set to null after
     * each call, so the next call allocates a new one.
     */
    private static Vector wrapBuffer = null;

    /**
     * Resets the scroll position without splitting the text; wrapText must run before paint, which
     * reads breaks and the wrapped lines.
     */
    public final void setText(String text)
    {
        this.lineCount = 1;

        this.lines = new String[this.lineCount];

        this.lines[0] = text;

        this.scrollIndex = 0;
        this.markStart = 0;
        this.markEnd = 0;
        this.markCount = 0;
    }

    public final void resetColor(int color) {

        this.color = 0;
    }

    public final void setScrollbarWidth(int scrollbarWidth) {

        this.scrollbarWidth = scrollbarWidth;
    }

    /**
     * Requires lines to be non-null, as setText leaves it.
     */
    public final void wrapText(int maxWidth, int viewHeight) {

        String allText = "";

        for (int i = 0; i < this.lineCount; i++) {

            allText = new StringBuffer().append(allText).append(this.lines[i]).toString();
        }

        for (int i = 0; i < this.lines.length; i++) {

            this.lines[i] = null;
        }

        this.lines = null;

        System.gc();

        // findBreaks must run first because it sets this.text, which the next line wraps; for
        // example "ab\0cd" gives text "abcd" and breaks {2}.
        this.breaks = findBreaks(allText, '\0');
        this.lines = wrapLines(this.text, NEWLINE_DELIMITER, maxWidth);
        this.lineCount = this.lines.length;

        this.wrapWidth = maxWidth;
        this.viewHeight = viewHeight;
    }

    public final void paint(int x, int y, Object widget) {

        Object scrollbar = null;

        String[] lines = this.lines;
        int[] breaks = this.breaks;
        int align = 20;
        // Lines are 18 pixels high; the unused remainder of the view is split above and below.
        int padding = (this.viewHeight - ((this.viewHeight / 18) * 18)) >> 1;
        // With viewHeight 100, five lines fit in 90 pixels, so padding is 5 and the block is
        // centred vertically.
        int posY = y + padding;

        Graphics graphics = GameCanvas2.graphics;
        graphics.setFont(GameCanvas2.font);

        // Starting from state 0, the toggle selects this.color and flips the state, so text starts
        // in this.color and each marker switches between it and 0 (black).
        this.blinkState = 0;
        this.toggleBlink();

        // total_length counts the characters of earlier lines, which turns the global marker
        // offsets into offsets within line i; last_issued_break stops passed markers from being
        // checked again, and the colour state carries over into the next line.
        int total_length = 0;
        int last_issued_break = 0;

        for (int i = 0; i < lines.length; i++) {

            int break_start = 0;
            int lineWidth = GameCanvas2.font.stringWidth(lines[i]);

            // align is fixed at 20 (TOP|LEFT), so this offset is always zero.
            int lineX = x + (align == 17 ? -(lineWidth >> 1) : (align == 24 ? -lineWidth : 0));

            for (int j = last_issued_break; j < breaks.length && breaks[(breaks.length - 1)] >= total_length; ) {
                
                // A marker beyond this line's end belongs to a later line, so the loop stops and j
                // is kept for it.
                if (breaks[j] > total_length + lines[i].length())
                {
                    last_issued_break = j;

                    if ((i >= this.scrollIndex) && (i < (this.scrollIndex + this.viewHeight / 18))) // only show lines that can fit in view
                    {
                        graphics.drawString(lines[i].substring(break_start, lines[i].length()), lineX, posY + ((i - this.scrollIndex) * 18), 20);
                    }
                    break;
                }
                else {
                    
                    if ((i >= this.scrollIndex) && (i < (this.scrollIndex + this.viewHeight / 18))) {
                        graphics.drawString(lines[i].substring(break_start, breaks[j] - total_length), lineX, posY + ((i - this.scrollIndex) * 18), 20);
                    }

                    // The next segment starts where this one ended, in both pixels and characters,
                    // and the marker flips the colour.
                    lineX += GameCanvas2.font.stringWidth(lines[i].substring(break_start, breaks[j] - total_length));
                    break_start = breaks[j] - total_length;

                    this.toggleBlink();
                    last_issued_break = ++j;
                }

            }

            if ((i >= this.scrollIndex) && (i < (this.scrollIndex + this.viewHeight / 18))) {
                graphics.drawString(lines[i].substring(break_start), lineX, posY + ((i - this.scrollIndex) * 18), 20);
            }

            total_length += lines[i].length();
        }


        // The scrollbar and keys apply only when there are more lines than fit, which also keeps
        // num_lines minus the visible count above zero in the scrollTop division.
        if (this.lineCount > this.viewHeight / 18) {
            
            if(scrollbar == null) {

                graphics.setColor(this.color);
                int width = this.scrollbarWidth;
                int x1 = x + this.wrapWidth;
                int scroll_index = this.scrollIndex;
                int num_lines = this.lineCount;
                int height = this.viewHeight - (padding << 1);
                int y1 = y + padding;
                // Arrow height is width/2 rounded up, which is 4 for the default width of 8.
                int adjHeight = width / 2 + (width % 2);
                int scrollAreaHeight = height - (adjHeight << 1);
                int scrollHeight = scrollAreaHeight - 2;
                // The thumb is proportional to the visible share: with viewHeight 100, width 8 and
                // 20 lines, height is 90, scrollHeight is 80 and thumbHeight is 5*76/20 = 19, and
                // scrollTop runs from 0 to (76-19)*15/15 = 57.
                int thumbHeight = (this.viewHeight / 18) * (scrollHeight - 4) / num_lines;
                int scrollTop = (scrollHeight - 4 - thumbHeight) * scroll_index / (num_lines - (this.viewHeight / 18));

                // Each row narrows by one pixel per side, so the top rows form an upward triangle
                // above the track and the bottom rows a downward one below it.
                for (int i = 0; i < adjHeight; i++)
                {
                    int by1 = y1 + adjHeight - 1 - i;
                    int by2 = y1 + height - adjHeight + i;
                    int bx1 = x1 + i;
                    int bx2 = x1 + width - 1 - i;
                    
                    graphics.drawLine(bx1, by1, bx2, by1);
                    graphics.drawLine(bx1, by2, bx2, by2);
                }

                graphics.drawRect(x1, y1 + adjHeight + 1, width - 1, scrollHeight - 1); /* -1 to make height inclusive */
                graphics.fillRect(x1 + 2, y1 + adjHeight + 1 + 2 + scrollTop, width - 4, thumbHeight);

            }

            // Scrolling happens inside paint, one line per call while GameCanvas2.scrollKey is
            // set, and shows on the next paint; the index is clamped to the range from 0 to
            // lineCount minus the visible count.
            switch (GameCanvas2.scrollKey) {
                
                case -2:
                case Canvas.KEY_NUM8:
                    this.scrollIndex++;

                    if (this.scrollIndex + this.viewHeight / 18 >= this.lineCount) {
                        this.scrollIndex = (this.lineCount - this.viewHeight / 18);
                    }

                    break;

                case -1:
                case Canvas.KEY_NUM2:
                    this.scrollIndex--;

                    if (this.scrollIndex < 0) {
                        this.scrollIndex = 0;
                    }

                    break;
            }
        }
    }

    /**
     * Positions are found in the original string and then reduced by the number of earlier
     * markers, which makes them offsets into the stripped text stored in this.text; a string with
     * no markers yields an empty array.
     */
    private int[] findBreaks(String text, char delimiter) {

        Vector breakPositions = new Vector();

        StringBuffer out = new StringBuffer();
        int start = -1;

        int i = text.indexOf(delimiter, 0);

        while (i >= 0) {
            out.append(text.substring(start + 1, i));
            start = i;
            i = text.indexOf(delimiter, i + 1);

            breakPositions.addElement(start + "");
        }

        if (start < text.length()) {
            out.append(text.substring(start + 1, text.length()));
        }

        int[] breaks = new int[breakPositions.size()];

        for (i = 0; i < breaks.length; i++) {
            breaks[i] = Integer.parseInt((String) breakPositions.elementAt(i));
        }

        breakPositions.removeAllElements();
        this.text = out.toString();
        System.gc();

        for (i = 0; i < breaks.length; i++) {
            breaks[i] -= i;
        }

        return breaks;
    }

    private void toggleBlink() {

        GameCanvas2.graphics.setColor(this.blinkState == 0 ? this.color : 0);
        this.blinkState = (this.blinkState == 0 ? 1 : 0);
    }

    /**
     * Splits text greedily by width: a chunk starts at start_break characters and grows while the
     * chunk plus one more character fits max_width. Slot 0 holds the chunk count and slots 1 to
     * count hold the lengths, the last being whatever remains. start_break must be positive, and
     * since each earlier chunk has at least start_break characters, text_length / start_break + 2
     * slots suffice.
     */
    public static byte[] measureBreaks(String text, int max_width, int start_break) {

        int current_break = start_break;
        int break_index = 0;
        int text_length = text.length();
        int total_length = 0;

        byte[] breaks = new byte[text_length / start_break + 2];

        for (;;) {

            if (total_length + current_break >= text_length) {
                breaks[(++break_index)] = (byte) (text_length - total_length);
                breaks[0] = (byte) break_index;
                return breaks;
            }
            else {

                int width = GameCanvas2.font.substringWidth(text, total_length, current_break + 1);

                if (width > max_width) {
                    breaks[(++break_index)] = (byte) current_break;
                    total_length += current_break;
                    current_break = start_break;
                }
                else {
                    current_break++;
                }
            }
        }
    }

    /**
     * A line ends before a delimiter or '\n', which is dropped, or before the character that
     * pushes the summed charWidth past max_width, which then starts the next line; the final
     * segment is always added, so empty text gives one empty line.
     */
    public static String[] wrapLines(String text, char delimiter, int max_width) {

        int current_width = 0, next_break = 0, total_length = 0;

        int length = text.length();

        if (wrapBuffer == null) {
            wrapBuffer = new Vector();
        }

        wrapBuffer.removeAllElements();

        for (;;) {

            if (next_break >= length) {

                wrapBuffer.addElement(text.substring(total_length, next_break));
                break;
            }
            else {

                char c = text.charAt(next_break);

                current_width += GameCanvas2.font.charWidth(c);

                if ((c == delimiter) || (c == NEWLINE_DELIMITER)) {

                    wrapBuffer.addElement(text.substring(total_length, next_break));
                    total_length = ++next_break;
                    current_width = 0;
                }
                else {

                    if (current_width > max_width) {

                        wrapBuffer.addElement(text.substring(total_length, next_break));
                        total_length = (next_break++);
                        current_width = GameCanvas2.font.charWidth(c);
                    }
                    else {
                        next_break++;
                    }
                }
            }

        }

        String[] out = new String[wrapBuffer.size()];

        for (int k = 0; k < out.length; k++) {
            out[k] = ((String) wrapBuffer.elementAt(k));
        }

        wrapBuffer.removeAllElements();
        wrapBuffer = null;

        System.gc();

        return out;
    }

    /**
     * Splits at each occurrence of div and removes empty pieces, so "a,,b," with "," yields
     * {"a","b"}.
     */
    public static String[] splitString(String text, String div) {

        Vector vector = new Vector();
        vector.removeAllElements();

        int start = 0;

        for (int i = text.indexOf(div); i >= 0; i = text.indexOf(div, start)) {

            vector.addElement(text.substring(start, i));

            start = i + div.length();
        }

        if (start < text.length()) {
            vector.addElement(text.substring(start, text.length()));
        }

        for (int i = vector.size() - 1; i >= 0; i--) {

            if (((String) vector.elementAt(i)).equals("")) {
                vector.removeElementAt(i);
            }
        }

        String[] out = new String[vector.size()];

        for (int j = 0; j < out.length; j++) {
            out[j] = ((String) vector.elementAt(j));
        }

        return out;
    }
}
