/*
 * Keeps a table of decoded images in numbered slots, keyed by resource id, variant and scale
 * level, and builds them from raw resource bytes either at once or through a queue drained one
 * entry per call. queueImage finds or claims a slot and, when not immediate, appends a five-int
 * entry kept in resource-id order; runNextEvent then decodes entries in order, and evictUnused
 * clears slots whose use count, kept by updateSpriteUse, has fallen to zero. Pixel decoding
 * expands palette indices or RGB/RGBA bytes, scales by nearest neighbour and flips. The same class
 * also holds fixed-point sine and cosine, an antialiased line drawer, ARGB blending and bilinear
 * sampling.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {
    // Built on first use by sin(); 256 steps per turn, scaled by 32768.
    private static int[] SINE_TABLE;

    /**
     * Parallel tables: slot i's image is in slots, its key in slotIds, slotVariants and
     * slotLevels, and its reference count in useCounts; they must grow together, which queueImage
     * does by doubling. A slotId of -1 marks a freed slot that findSlot can hand out again.
     */
    private static Vector slots = new Vector(585, 585);
    private static short[] useCounts = new short[585];
    private static int[] slotIds = new int[585];
    private static byte[] slotVariants = new byte[585];
    private static short[] slotLevels = new short[585];
    /**
     * One ARGB table per palette, filled by loadPalettes; index 0 of each is forced to 0.
     */
    private static int[][] palettes;
    /**
     * Pending decodes, five ints per entry: slot index, resource id, variant, flip mode and scale
     * factor; eventCount counts entries and eventIndex is the next one runNextEvent takes.
     */
    private static int[] eventQueue;
    private static int eventCount;
    private static int eventIndex;
    /**
     * Reusable ARGB buffer for drawLine, kept between calls and replaced when a line needs more
     * room.
     */
    private static int[] scratchPixels;

    /**
     * Must run before any palette-based decode, since decodeImage indexes palettes by variant.
     */
    public static void loadPalettes() {
        byte[] data = GameScreen.getResourceBytes(1703949);

        // The list resource holds one big-endian four-byte resource id per palette, so a 12-byte
        // list gives three palettes; bytes past a multiple of four are ignored.
        int count = data.length >> 2;
        palettes = new int[count][];

        int pos = 0;
        for (int p = 0; p < count; p++) {
            int id = (data[pos++] << 24) | ((data[pos++] & 0xff) << 16) | ((data[pos++] & 0xff) << 8) | (data[pos++] & 0xff);

            byte[] raw = GameScreen.getResourceBytes(id);

            // Each palette resource is packed RGB, three bytes per colour; one or two leftover
            // bytes are dropped.
            int colorCount = raw.length / 3;
            palettes[p] = new int[colorCount];

            int i = colorCount;
            while (--i >= 0) {
                // The red byte is not masked, but any sign bits it spreads land only in the top
                // byte, which 0xff000000 sets anyway.
                palettes[p][i] = (raw[i * 3] << 16) | ((raw[i * 3 + 1] & 0xff) << 8) | (raw[i * 3 + 2] & 0xff) | 0xff000000;
            }
            // Colour 0 becomes fully transparent, so index 0 is the see-through colour in every
            // palette.
            palettes[p][0] = 0;
        }
    }

    /**
     * Restarts queue processing from the first entry without clearing the queue.
     */
    public static void resetEventIndex() {
        eventIndex = 0;
    }

    /**
     * Unless retainEvents is set, the queue read position restarts at zero before the frame is
     * built; the flag is also passed on to the SpriteFrame.
     */
    public static SpriteFrame createSprite(int index, boolean retainEvents) {
        if (!retainEvents) {
            eventIndex = 0;
        }

        return new SpriteFrame(index, retainEvents);
    }

    public static SpriteFrame createSingleSprite(int index) {
        return createSprite(index, false);
    }

    /**
     * Builds one frame per index in order, each with retainEvents false, so the queue read
     * position is reset before every frame.
     */
    public static SpriteFrame[] createSprites(int[] indices) {

        SpriteFrame[] frames = new SpriteFrame[indices.length];
        int i = 0;
        for (; i < indices.length; i++) {
            frames[i] = createSprite(indices[i], false);
        }
        return frames;
    }

    /**
     * Reads a small header resource that points at the real image: the high nibble of byte 0 plus
     * one is the scale factor (nibble 1 gives factor 2, scale 2048), bytes 1 to 4 are the
     * big-endian image id and byte 5 is passed to decodeImage as its variant. A resourceId of -1
     * yields null.
     */
    public static Image loadImage(int resourceId, int variant, int scale) {
        Image image = null;
        if (resourceId != -1) {
            byte[] data = GameScreen.getResourceBytes(resourceId);

            int scaleFactor = ((data[0] & 0xff) >> 4) + 1;

            int imageId = (data[1] << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff);

            int format = data[5] & 0xff;

            image = decodeImage(imageId, format, 0, scaleFactor * 1024);
        }
        return image;
    }

    // out[0] receives the slot index, out[1] receives the flip flags.
    public static void queueImage(int resourceId, int variant, int flipFlags, int scaleFactor, boolean immediate, int[] out) {
        out[1] = 0;
        // Scale factor minus one moved into the high byte, since subtraction binds before the
        // shift: factor 1 gives level 0, factor 2 gives 256. This is the key findSlot compares.
        int level = scaleFactor - 1 << 8;
        // An exact match on id, variant and level reuses that slot and skips decoding and
        // queueing.
        int index = findSlot(resourceId, variant, level);

        if (index == -1) {
            // Without a match, a freed slot (id -1) is preferred over growing the table.
            index = findSlot(-1, 0, 0);
            if (index == -1) {
                // New slots are appended at the end; when the key arrays are full they double,
                // e.g. 585 to 1170, copying old contents so existing indices stay valid.
                index = slots.size();

                if (index == slotIds.length) {
                    int newSize = index << 1;
                    int[] newSlotIds = new int[newSize];
                    byte[] newSlotVariants = new byte[newSize];
                    short[] newUseCounts = new short[newSize];
                    short[] newSlotLevels = new short[newSize];

                    System.arraycopy(slotIds, 0, newSlotIds, 0, index);
                    System.arraycopy(slotVariants, 0, newSlotVariants, 0, index);
                    System.arraycopy(useCounts, 0, newUseCounts, 0, index);
                    System.arraycopy(slotLevels, 0, newSlotLevels, 0, index);

                    slotIds = newSlotIds;
                    slotVariants = newSlotVariants;
                    useCounts = newUseCounts;
                    slotLevels = newSlotLevels;
                }
                // Only a freshly appended slot has its use count set to zero here.
                useCounts[index] = 0;
            }

            slotIds[index] = resourceId;
            slotVariants[index] = (byte) variant;
            slotLevels[index] = (short) level;

            // Appending a placeholder keeps the Vector as long as the slot index, so setElementAt
            // here and in runNextEvent stays in range.
            if (index == slots.size()) {
                slots.addElement(null);
            }

            if (immediate) {
                // Immediate decoding converts the factor to the 1024-based scale buildImage
                // expects, with no flip.
                Image image = decodeImage(resourceId, variant, 0, scaleFactor << 10);
                slots.setElementAt(image, index);
            } else {
                if (eventQueue == null) {
                    eventQueue = new int[2925];
                }

                // base is the first free int; when it reaches the array length the queue doubles
                // before the entry is written.
                int base = eventCount * 5;
                if (base == eventQueue.length) {
                    int[] expanded = new int[eventQueue.length << 1];
                    System.arraycopy(eventQueue, 0, expanded, 0, base);
                    eventQueue = expanded;
                }

                eventQueue[base] = index;
                eventQueue[base + 1] = resourceId;
                eventQueue[base + 2] = variant;
                eventQueue[base + 3] = 0;
                eventQueue[base + 4] = scaleFactor;
                eventCount++;

                // Keep the queue sorted by resource id.
                int pos = base;
                // The new entry is swapped five ints at a time toward the front while its resource
                // id is smaller than the previous entry's, so equal ids keep their queue order.
                while (pos > 0 && eventQueue[pos + 1] < eventQueue[pos + 1 - 5]) {
                    int count = 5;
                    int i = pos - 5;
                    int j = pos;
                    while (--count >= 0) {
                        int temp = eventQueue[j];
                        eventQueue[j] = eventQueue[i];
                        eventQueue[i] = temp;
                        j++;
                        i++;
                    }
                    pos -= 5;
                }
            }

            // The slot index is returned even though its image stays null until the queued entry
            // runs.
            out[0] = index;
            out[1] = flipFlags;
        } else {
            // A matching slot returns at once with the same index and flip flags.
            out[0] = index;
            out[1] = flipFlags;

        }
    }

    public static int eventCount() {
        return eventCount;
    }

    /**
     * Takes the entry at eventIndex; the queue must be non-empty with eventIndex below eventCount,
     * as eventQueue is null otherwise. A slot that already holds an image is not decoded again.
     */
    public static void runNextEvent() {
        int base = eventIndex * 5;
        int imageIndex = eventQueue[base++];

        Image image = getImage(imageIndex);
        if (image == null) {
            int resourceId = eventQueue[base++];
            int variant = eventQueue[base++];
            int flipMode = eventQueue[base++];
            int scaleFactor = eventQueue[base];

            image = decodeImage(resourceId, variant, flipMode, scaleFactor << 10);
            slots.setElementAt(image, imageIndex);
        }

        // After the last entry the queue array is dropped and both counters reset, so eventCount()
        // reads 0 and the next queued image allocates a new array.
        if (++eventIndex == eventCount) {
            eventQueue = null;
            eventIndex = 0;
            eventCount = 0;
        }
    }

    /**
     * Variant picks the source format: 253 hands the resource to GameScreen.createImage, lower
     * values select a palette for one-byte indexed pixels after a ten-byte header, 254 is
     * three-byte RGB and 255 four-byte RGBA after a two-byte header. The first two bytes give the
     * width; height comes from the data length, e.g. width 10 RGB with 302 bytes gives (302 - 2) /
     * 10 = 30, then 30 / 3 = 10 rows.
     */
    private static Image decodeImage(int resourceId, int variant, int flipMode, int scale) {
        if (variant == 253) {
            return GameScreen.createImage(resourceId);
        }

        byte[] data = GameScreen.getResourceBytes(resourceId);

        int stride = (data[0] << 8) | (data[1] & 0xff);

        if (variant < 254) {
            int count = (data.length - 10) / stride;
            return buildImage(palettes[variant], data, stride, count, -1, 10, flipMode, scale);
        } else {
            int count = (data.length - 2) / stride;
            int rows = (variant == 254) ? count / 3 : count >> 2;
            return buildImage(null, data, stride, rows, variant, 2, flipMode, scale);
        }
    }

    /**
     * Scales by a 1024-based factor, truncating, and never returns less than 1: 10 at scale 512
     * gives 5, and 1 at scale 512 gives 0, raised to 1.
     */
    private static int scaleDimension(int length, int scale) {
        int scaled = length * scale >> 10;
        return scaled > 0 ? scaled : 1;
    }

    private static Image buildImage(int[] palette, byte[] data, int width, int height, int mode, int offset, int flipMode, int scale) {

        // Mode -1 reads one palette index per pixel, 254 reads RGB and 255 from decodeImage reads
        // RGBA.
        int bytesPerPixel = 4;
        if (mode == -1) {
            bytesPerPixel = 1;
        } else if (mode == 254) {
            bytesPerPixel = 3;
        }

        int scaledWidth = scaleDimension(width, scale);
        int scaledHeight = scaleDimension(height, scale);

        int[] pixels = new int[scaledWidth * scaledHeight];
        int outIndex = 0;

        for (int y = 0; y < scaledHeight; y++) {
            // Nearest-neighbour mapping back to the source: at scale 2048 destination row 5 reads
            // source row (5 << 10) / 2048 = 2.
            int srcY = (scale == 1024) ? y : (y << 10) / scale;
            int offsetY = srcY * (width * bytesPerPixel);

            int rowStart = offsetY + offset;

            // Unscaled palette rows take a shorter loop that walks the row bytes directly.
            if (mode == -1 && scale == 1024) {
                int count = scaledWidth;
                while (--count >= 0) {
                    pixels[outIndex++] = palette[data[rowStart++] & 255];
                }
            } else {
                for (int x = 0; x < scaledWidth; x++) {
                    int srcX = (scale == 1024) ? x : (x << 10) / scale;
                    int srcIndex = rowStart + srcX * bytesPerPixel;

                    if (mode == -1) {
                        pixels[outIndex++] = palette[data[srcIndex] & 255];
                    } else {
                        int r = (data[srcIndex++] & 255) << 16;
                        int g = (data[srcIndex++] & 255) << 8;
                        int b = (data[srcIndex] & 255);

                        if (mode == 255) {
                            // The alpha byte follows blue, so RGBA data is laid out R, G, B, A.
                            int a = (data[++srcIndex] & 255) << 24;
                            pixels[outIndex++] = r | g | b | a;
                        } else {
                            pixels[outIndex++] = r | g | b | 0xff000000;
                        }
                    }
                }
            }
        }

        flipPixels(pixels, scaledWidth, scaledHeight, flipMode);

        int w = scaleDimension(width, scale);
        int h = scaleDimension(height, scale);

        // RGB images (mode 254) are created without alpha processing; palette and RGBA images keep
        // per-pixel alpha.
        return Image.createRGBImage(pixels, w, h, mode != 254);
    }

    /**
     * Flips an ARGB buffer in place: mode 0 leaves it alone, bit values 1 and 2 together rotate it
     * 180 degrees, bit value 1 alone mirrors each row left to right, and any other non-zero mode
     * mirrors it top to bottom.
     */
    public static void flipPixels(int[] pixels, int width, int height, int mode) {
        if (mode == 0) {
            return;
        }

        if ((mode & 3) == 3) {
            int start = 0;
            // Reversing the flat array is a horizontal plus vertical flip; for 5 pixels the loop
            // swaps 4 with 0, 3 with 1 and then 2 with itself.
            int pivot = (width * height) >> 1;
            int end = width * height - 1;

            while (end >= pivot) {
                int temp = pixels[end];
                pixels[end--] = pixels[start];
                pixels[start++] = temp;
            }
            return;
        }

        if ((mode & 1) != 0) {

            // Each row swaps its first width/2 pixels with their mirror; an odd middle pixel stays
            // put.
            int half = width >> 1;
            int row = 0;
            int rows = height;
            while (--rows >= 0) {
                int i = row;
                int j = row + width - 1;
                int end = row + half;
                while (i < end) {
                    int temp = pixels[i];
                    pixels[i++] = pixels[j];
                    pixels[j--] = temp;
                }
                row += width;
            }
        } else {
            // Each column swaps height/2 pairs, walking down from the top and up from the last row
            // one row per step.
            int topRow = (height - 1) * width;
            int half = (height >> 1) * width;
            int col = width;
            while (--col >= 0) {
                int top = col;
                int bottom = topRow + col;
                int end = top + half;
                while (top < end) {
                    int temp = pixels[top];
                    pixels[top] = pixels[bottom];
                    pixels[bottom] = temp;
                    top += width;
                    bottom -= width;
                }
            }
        }
    }

    /**
     * Adds delta to the use count of every slot referenced by the frame's inline parts; only type
     * 1 commands count, with the slot index in the low 16 bits of command[3]. Counts are clamped
     * at 0 so an extra release cannot go negative, and evictUnused frees slots left at 0. A null
     * frame is ignored.
     */
    public static void updateSpriteUse(SpriteFrame frame, int delta) {
        if (frame == null) {
            return;
        }

        int i = frame.getPartCount();
        while (--i >= 0) {
            if (frame.isPartInline(i)) {
                SpritePart part = frame.getPart(i);
                int[][] commands = part.getCommands();
                int j = commands.length;
                while (--j >= 0) {
                    int[] command = commands[j];
                    int type = command[0];
                    if (type == 1) {
                        int id = command[3] & 65535;

                        int count = useCounts[id] + delta;
                        if (count < 0) {
                            count = 0;
                        }
                        useCounts[id] = (short) count;
                    }
                }
            }
        }
    }

    /**
     * Scans from the last slot down, so the highest matching index wins. With resourceId -1 any
     * freed slot matches whatever its variant and level; otherwise variant, read unsigned, and
     * level must both match. Returns -1 when nothing matches.
     */
    private static int findSlot(int resourceId, int variant, int level) {
        int index = slots.size();
        while (--index >= 0) {
            if (slotIds[index] != resourceId) {
                continue;
            }
            if (resourceId == -1) {
                return index;
            }

            if (variant == (slotVariants[index] & 255) && level == slotLevels[index]) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Frees each slot with a use count of 0 that holds an image, nulling the image and marking its
     * id -1 for reuse; the Vector keeps its length so other indices stay valid.
     */
    public static void evictUnused() {
        int index = slots.size();
        while (--index >= 0) {
            if (useCounts[index] == 0 && getImage(index) != null) {
                slots.setElementAt(null, index);
                slotIds[index] = -1;
            }
        }
    }

    // Fixed-point sine: a full turn is 65536, the result is scaled by 32768.
    public static final int sin(int angle) {
        // Entries 0 to 63 come from a rotation recurrence starting at y=0, z=32768; entry 64 is
        // set to exactly 32768, entries 65 to 128 mirror the first quarter and 129 to 255 are the
        // negated entries 1 to 127.
        if (SINE_TABLE == null) {
            int n = 256;
            SINE_TABLE = new int[n];
            int y = 0;
            int z = 32768;

            int i = 0;
            while (i < (n >> 2)) {
                SINE_TABLE[i] = y;

                z -= (y * 804) >> 15;
                y += (z * 804) >> 15;
                i++;
            }
            SINE_TABLE[i++] = 32768;
            while (i <= (n >> 1)) {
                SINE_TABLE[i] = SINE_TABLE[(n >> 2) - (i - (n >> 2))];
                i++;
            }
            while (i < n) {
                SINE_TABLE[i] = -SINE_TABLE[i - (n >> 1)];
                i++;
            }
        }

        // The high bits select a table step and the low byte interpolates linearly toward the next
        // step, wrapping at 256: angle 16384 gives step 64 with fraction 0, i.e. 32768.
        int fraction = angle & 255;
        int i = angle >> 8;
        return (SINE_TABLE[(i + 1) & 255] * fraction + SINE_TABLE[i & 255] * (256 - fraction)) >> 8;
    }

    /**
     * A quarter turn ahead of sin, so cos(0) reads sin(16384) = 32768.
     */
    public static final int cos(int angle) {
        return sin(angle + 16384);
    }

    /**
     * Plots the line into a scratch ARGB buffer and blits it with drawRGB. Each step along the
     * longer axis writes two pixels across the shorter axis whose alphas split the colour's alpha
     * by the 16.16 fractional position; afterwards only the touched pixels are zeroed so the
     * buffer is blank for the next call.
     */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        int startX = x1;
        int startY = y1;

        int y = 0;
        int x = 0;

        // The buffer spans the bounding box plus 3 on each axis, with 20 percent spare when it has
        // to grow.
        int regionW = Math.abs(x2 - x1) + 3;
        int regionH = Math.abs(y2 - y1) + 3;
        int area = regionW * regionH;
        if (scratchPixels == null || area > scratchPixels.length) {
            scratchPixels = new int[area * 12 / 10];
        }

        int[] pixels = scratchPixels;

        // Opaque alpha 255 is raised to 256 so full coverage gives (65535 * 256) >> 16 = 255
        // rather than 254.
        int alpha = color >>> 24;
        if (alpha == 0xff) {
            alpha = 0x100;
        }

        color &= 0xffffff;

        // Mostly horizontal lines step along x; the endpoints are swapped so x always increases.
        if (regionW >= regionH) {
            regionW--;

            if (x2 < x1) {
                x1 = x2;
                x2 = startX;
                y1 = y2;
                y2 = startY;
                startX = x1;
                startY = y1;
            }

            int slope = 0;
            int width = x2 - x1;
            if (width != 0) {
                // Slope is the y change per x step in 16.16 fixed point: from (0,0) to (4,2) it is
                // (2 << 16) / 4 = 32768, half a pixel per step.
                slope = ((y2 - y1) << 16) / width;
            }

            int xCursor = 0;

            // A rising line starts near the bottom of the buffer so row indices stay inside it as
            // pos decreases; yCursor keeps that offset to place the blit.
            if (slope < 0) {
                y = regionH - 2;
            }

            int yCursor = y;
            int pos = y << 16;
            // The position starts one slope step in, except when the slope is 65536 or more.
            if (slope <= 65535) {
                pos += slope;
            }

            int startPos = pos;

            while (xCursor <= width) {
                int index = xCursor + (pos >> 16) * regionW;
                int frac = pos & 65535;

                // The main pixel gets coverage 1 - frac and the one below gets frac; a zero
                // fraction means the line sits exactly on a row, so only one pixel is written.
                pixels[index] = (((65535 - frac) * alpha >> 16) << 24) | color;

                if (frac != 0) {
                    pixels[index + regionW] = ((frac * alpha >> 16) << 24) | color;
                }

                pos += slope;
                xCursor++;
            }

            // Placed so buffer row yCursor lands on startY.
            g.drawRGB(pixels, 0, regionW, startX, startY - yCursor, regionW, regionH, true);

            // Replays the same positions to clear exactly the pixels written instead of the whole
            // buffer.
            pos = startPos;
            y = 0;
            while (y <= width) {
                int base = y + (pos >> 16) * regionW;
                pixels[base] = 0;
                pixels[base + regionW] = 0;
                pos += slope;
                y++;
            }

            return;
        }

        // Mostly vertical lines use the same scheme with axes swapped: the buffer is reallocated
        // to the exact box, y always increases and the cross-axis pixels sit at index and index +
        // 1.
        regionH--;

        area = regionW * regionH;
        pixels = scratchPixels = new int[area];

        if (y2 < y1) {
            x1 = x2;
            x2 = startX;
            y1 = y2;
            y2 = startY;
            startX = x1;
            startY = y1;
        }

        int slope = 0;
        int height = y2 - y1;
        if (height != 0) {
            slope = ((x2 - x1) << 16) / height;
        }

        int yCursor = 0;
        if (slope < 0) {
            x = regionW - 2;
        }

        int xCursor = x;
        int pos = x << 16;
        if (slope <= 65535) {
            pos += slope;
        }

        // yCursor advances a whole buffer row per step, so the loop covers height + 1 rows, both
        // endpoints included.
        int total = height * regionW;
        int startPos = pos;

        while (yCursor <= total) {
            int index = (pos >> 16) + yCursor;
            int frac = pos & 65535;

            pixels[index] = (((65535 - frac) * alpha >> 16) << 24) | color;

            if (frac != 0) {
                pixels[index + 1] = ((frac * alpha >> 16) << 24) | color;
            }
            pos += slope;
            yCursor += regionW;
        }

        g.drawRGB(pixels, 0, regionW, startX - xCursor, startY, regionW, regionH, true);

        pos = startPos;
        y = 0;
        while (y <= total) {
            int base = (pos >> 16) + y;
            pixels[base] = 0;
            pixels[base + 1] = 0;
            pos += slope;
            y += regionW;
        }
    }

    /**
     * Only the low 16 bits select the slot, so packed values such as command[3] can be passed
     * directly; an unfilled or evicted slot gives null.
     */
    public static Image getImage(int index) {
        return (Image) slots.elementAt(index & 65535);
    }

    /**
     * Interpolates each channel from top toward bottom by progress/total: progress 0 returns top
     * and progress equal to total returns bottom. Green is blended in place at bits 8 to 15 and
     * masked back there.
     */
    public static int blendArgb(int top, int bottom, int progress, int total) {
        int a = lerpChannel(top >>> 24, bottom >>> 24, progress, total);
        int r = lerpChannel((top >> 16) & 255, (bottom >> 16) & 255, progress, total);
        int g = lerpChannel(top & 65280, bottom & 65280, progress, total);
        int b = lerpChannel(top & 255, bottom & 255, progress, total);

        return (a << 24) | (r << 16) | (g & 65280) | b;
    }

    /**
     * Integer interpolation truncating toward zero; total must be non-zero. lerpChannel(0, 255, 1,
     * 2) gives 127.
     */
    public static int lerpChannel(int a, int b, int progress, int total) {
        return a + (b - a) * progress / total;
    }

    // Coordinates are 24.8 fixed point; -1 on an axis samples from the edge with the missing side made transparent.
    public static final int sampleBilinear(int[] pixels, int xFixed, int yFixed, int width, int height) {
        // The integer parts pick the top-left source pixel and the low 8 bits weight the blend, so
        // x 0x180 reads column 1 at fraction 128, halfway to column 2.
        int x = xFixed >> 8;
        int y = yFixed >> 8;

        int index = y * width + x;

        int topLeft;
        int topRight;
        int bottomRight;
        int bottomLeft;

        // Neighbours past the right or bottom edge are replaced by the nearest pixel with its
        // alpha cleared, so edges fade out instead of reading outside the array.
        if (x != -1 && y != -1) {
            topLeft = pixels[index];
            if (x < width - 1) {
                topRight = pixels[index + 1];
            } else {
                topRight = topLeft & 0xffffff;
            }
            bottomRight = topRight & 0xffffff;
            bottomLeft = topLeft & 0xffffff;
            if (y < height - 1) {
                int below = index + width;
                if (x < width - 1) {
                    bottomRight = pixels[below + 1];
                }
                bottomLeft = pixels[below];
            }
        } else if (x == -1) {
            index++;

            // Above and left: only pixel 0 is read and the other three corners are its transparent
            // copy.
            if (y == -1) {
                bottomRight = pixels[index + width];
                int clear = bottomRight & 0xffffff;
                bottomLeft = clear;
                topRight = clear;
                topLeft = clear;
            } else {
                topRight = pixels[index];
                topLeft = bottomRight = topRight & 0xffffff;
                if (y < height - 1) {
                    bottomRight = pixels[index + width];
                }
                bottomLeft = bottomRight & 0xffffff;
            }
        } else {
            // Above the image: the row below is read and the missing top row is its transparent
            // copy.
            int below = index + width;
            bottomLeft = pixels[below];
            topLeft = bottomRight = bottomLeft & 0xffffff;
            if (x < width - 1) {
                bottomRight = pixels[below + 1];
            }
            topRight = bottomRight & 0xffffff;
        }

        // Alpha, red-with-blue and green are interpolated separately, first down each side by fy
        // and then across by fx; red and blue are computed together in one int under the 0xff00ff
        // mask.
        int fy = yFixed & 0xff;
        int fx = xFixed & 0xff;

        int topLeftAlpha = topLeft >>> 24;
        int leftAlpha = topLeftAlpha + (((bottomLeft >>> 24) - topLeftAlpha) * fy >> 8);
        int topRightAlpha = topRight >>> 24;
        int rightAlpha = topRightAlpha + (((bottomRight >>> 24) - topRightAlpha) * fy >> 8);
        int alpha = (leftAlpha + ((rightAlpha - leftAlpha) * fx >> 8)) << 24;

        int topLeftRb = topLeft & 0xff00ff;
        int leftRb = (topLeftRb + (((bottomLeft & 0xff00ff) - topLeftRb) * fy >> 8)) & 0xff00ff;
        int topRightRb = topRight & 0xff00ff;
        int rightRb = (topRightRb + (((bottomRight & 0xff00ff) - topRightRb) * fy >> 8)) & 0xff00ff;
        int result = alpha | ((leftRb + ((rightRb - leftRb) * fx >> 8)) & 0xff00ff);

        int topLeftG = topLeft & 0xff00;
        int leftG = topLeftG + (((bottomLeft & 0xff00) - topLeftG) * fy >> 8);
        int topRightG = topRight & 0xff00;
        int rightG = topRightG + (((bottomRight & 0xff00) - topRightG) * fy >> 8);

        return result | ((leftG + ((rightG - leftG) * fx >> 8)) & 0xff00);
    }
}
