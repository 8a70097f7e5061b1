/*
 * Plays one of a set of SpriteFrame sequences at a time, moving through its parts by elapsed time
 * with a loop count. A sprite is drawn either straight through sequence.paint or through a
 * per-part TransformCache when a tint, rotation, scale, blend or blur is active. The static fields
 * hold drawing settings shared by all sprites, and the draw methods overwrite them for one call
 * and then put them back. Setting frames registers each one with ImageCache, and release disposes
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private SpriteFrame[] frames;
    private SpriteFrame sequence;
    private int frameIndex;
    private int frameTime;
    private boolean holdCurrent;
    /**
     * -1 loops forever and 1 plays once. -2 is decided in reset: an animated sequence loops
     * forever and a still one plays once.
     */
    private int loopCount;
    /**
     * Counts down at each wrap of the sequence. 0 marks the sprite as finished.
     */
    private int remainingLoops;
    // 0xFF808080 means no tint override; the frame's own colour is used.
    private static int tintColor = 0xFF808080;
    private static int rotation = 0;
    private static int scaleX = 1024;
    private static int scaleY = 1024;
    private static int blendMode = 0;
    private static Image blendImage = null;
    private static int blurX = 0;
    private static int blurY = 0;
    private static boolean filtered = false;

    private Sprite(SpriteFrame[] frames) {
        setFrames(frames, -2);
    }

    public Sprite(SpriteFrame frame) {
        this(new SpriteFrame[]{frame});
    }

    public Sprite(SpriteFrame[] frames, boolean loop) {
        setFrames(frames, loop ? -1 : 1);
    }

    public Sprite(SpriteFrame frame, boolean loop) {
        this(new SpriteFrame[]{frame}, loop);
    }

    public Sprite() {
    }

    /**
     * Keeps the loop mode, but the copy starts again at sequence 0.
     */
    public final Sprite copy() {
        if (loopCount == -2) {
            return new Sprite(frames);
        }
        return new Sprite(frames, loopCount == -1);
    }

    /**
     * Releases any previous frames first. It then adds one use per frame in ImageCache and starts
     * sequence 0 with holdCurrent set.
     */
    private void setFrames(SpriteFrame[] frames, int loopCount) {
        if (this.frames != null) {
            release();
        }
        this.frames = frames;
        int i = frames.length;
        while (--i >= 0) {
            ImageCache.updateSpriteUse(frames[i], 1);
        }
        setSequence(0, loopCount, true);
    }

    public final int getSequenceLength() {
        return sequence.getPartCount();
    }

    public final int getTotalSpan() {
        return sequence.getTotalSpan();
    }

    /**
     * Time since the start of the current sequence: the offset of the current part plus the time
     * spent in it.
     */
    private int getElapsed() {
        return sequence.getPartOffset(frameIndex) + frameTime;
    }

    public final Frame getFrame(int index) {
        return sequence.getPart(frameIndex).findFrame(0);
    }

    /**
     * Uses up whole part durations, so a large delta can step past several parts. When holdCurrent
     * is set, time left over at a part boundary is thrown away. When the loops run out, the sprite
     * freezes on the last part at duration - 1. Parts 100 and 100, once, index 1, time 90, delta
     * 20: the index wraps, remaining becomes 0, and the sprite stays at index 1, time 99. It
     * relies on part widths being positive.
     */
    public final void advance(int delta) {
        int duration = sequence.getPartWidth(frameIndex);
        frameTime += delta;

        while (frameTime >= duration) {
            frameTime -= duration;
            if (holdCurrent) {
                frameTime = 0;
            }

            int partLength = sequence.getPartCount();
            frameIndex++;

            if (frameIndex >= partLength) {
                if (remainingLoops > 0) {
                    remainingLoops--;
                }
                frameIndex = 0;
                if (remainingLoops == 0) {
                    frameIndex = partLength - 1;
                    frameTime = duration - 1;
                    return;
                }
            }

            duration = sequence.getPartWidth(frameIndex);
        }
    }

    /**
     * Without a global tint, the tint comes from the part colours. The cache path is taken when
     * any setting differs from its default; otherwise the sequence is painted directly at the
     * elapsed time.
     */
    public final void draw(Graphics g, int x, int y) {
        int tint = tintColor;
        int rot = rotation;
        int sx = scaleX;
        int sy = scaleY;
        int anim = getElapsed();

        if (tint == 0xFF808080) {
            tint = interpolateFrame();
        }

        if (tint != 0xFF808080 || rot != 0 || sx != 1024 || sy != 1024 ||
                blendMode != 0 || blurX > 1 || blurY > 1) {
            int prevTint = tintColor;
            int prevRot = rotation;
            int prevSx = scaleX;
            int prevSy = scaleY;
            tintColor = tint;
            rotation = rot;
            setScale(sx, sy);
            drawFrame(g, x, y);
            tintColor = prevTint;
            rotation = prevRot;
            setScale(prevSy, prevSx);
        } else {
            sequence.paint(g, x, y, anim);
        }
    }

    /**
     * sequenceIndex must be a valid index into frames. Play restarts at part 0.
     */
    public final void setSequence(int sequenceIndex, int loopCount, boolean holdCurrent) {
        this.sequence = frames[sequenceIndex];
        this.loopCount = loopCount;
        this.holdCurrent = holdCurrent;
        reset(0);
    }

    /**
     * Compares by identity and assumes the current sequence is one of frames.
     */
    public final int indexOfSequence() {
        int i = 0;
        while (sequence != frames[i]) {
            i++;
        }
        return i;
    }

    public final int getSequenceCount() {
        return frames.length;
    }

    /**
     * Restarts timing at the given part and reloads the loop budget from loopCount.
     */
    public final void reset(int frameIndex) {
        this.frameIndex = frameIndex;
        remainingLoops = loopCount;

        if (loopCount == -2) {
            remainingLoops = 1;
            if (sequence.isAnimated()) {
                remainingLoops = -1;
            }
        }
        frameTime = 0;
    }

    public final boolean isFinished() {
        return remainingLoops == 0;
    }

    public final int getOffsetX() {
        return sequence.getOffsetX();
    }

    public final int getOffsetY() {
        return sequence.getOffsetY();
    }

    public final int getWidth() {
        return sequence.getSpanWidth();
    }

    public final int getHeight() {
        return sequence.getSpanHeight();
    }

    /**
     * Disposes each frame and then evicts unused images. frames becomes null, so a second call
     * does nothing.
     */
    public final void release() {
        if (frames != null) {
            int i = frames.length;
            while (--i >= 0) {
                frames[i].dispose();
            }
            ImageCache.evictUnused();
            frames = null;
        }
    }

    public static boolean isFiltered() {
        return filtered;
    }

    private void drawFrame(Graphics g, int x, int y) {
        // A tint with zero alpha is fully transparent, so nothing is drawn.
        if ((tintColor & 0xFF000000) == 0) {
            return;
        }

        SpritePart frame = sequence.getPart(frameIndex);
        TransformCache cache = frame.getCache();
        boolean hasCache = frame.hasCache();

        // The cache is built once per part. A part made of a single image command (type 1) uses
        // that image directly at its own offset; any other part is rendered into a w×h canvas at
        // the anchor.
        if (!hasCache) {
            int w = sequence.getWidth();
            int h = sequence.getHeight();
            int anchorX = sequence.getAnchorX();
            int anchorY = sequence.getAnchorY();
            Image img = null;

            // A single image command can be used directly instead of rendering to a canvas.
            int[][] entries = frame.getCommands();
            if (entries.length == 1) {
                int[] entry = entries[0];
                if (entry[0] == 1) {
                    anchorX -= entry[1];
                    anchorY -= entry[2];
                    img = ImageCache.getImage(entry[3]);
                    cache.setImage(img, anchorX, anchorY, entry[4]);
                }
            }

            if (img == null) {
                cache.createCanvas(w, h, anchorX, anchorY);
                int anim = getElapsed();
                sequence.paint(cache.getGraphics(), anchorX, anchorY, anim);
            }
        }

        // The tint is reapplied only when the cache is new or holds a different tint.
        if (!hasCache || cache.getTint() != tintColor) {
            cache.setTint(tintColor);
        }

        cache.setFiltered(filtered);
        cache.setRotation(rotation);
        cache.setScale(scaleX, scaleY);
        cache.setBlur(blurX, blurY);
        int mode = blendMode;
        // A blend mode without an image falls back to mode 0.
        if (blendImage == null) {
            mode = 0;
        }
        cache.setBlend(mode, blendImage);
        cache.draw(g, x, y);
    }

    /**
     * Blends the colour of the current part toward the next one by frameTime/duration. On the last
     * part it wraps to part 0 only if more loops remain; otherwise it blends toward itself and
     * returns the current colour.
     */
    private int interpolateFrame() {
        int nextIndex = frameIndex + 1;

        if (nextIndex == sequence.getPartCount()) {
            nextIndex = 0;
            boolean canLoop = remainingLoops != 0;
            if (canLoop && remainingLoops == 1) {
                canLoop = frameIndex != sequence.getPartCount() - 1;
            }
            if (!canLoop) {
                nextIndex = frameIndex;
            }
        }

        int color1 = sequence.getPartColor(frameIndex);
        int color2 = sequence.getPartColor(nextIndex);

        if (color1 == color2) {
            return color1;
        }

        int duration = sequence.getPartWidth(frameIndex);
        return ImageCache.blendArgb(color1, color2, frameTime, duration);
    }

    /**
     * Always goes through the cache with the given rotation, at a scale of 1024 (1.0) and with no
     * blend. The part colour is used even when a global tint is set.
     */
    public final void draw(Graphics g, int x, int y, int angle) {
        int tint = interpolateFrame();
        int prevTint = tintColor;
        int prevRot = rotation;
        int prevSx = scaleX;
        int prevSy = scaleY;
        int prevBlendMode = blendMode;
        Image prevBlendImage = blendImage;

        tintColor = tint;
        rotation = angle;
        setScale(1024, 1024);
        setBlend(0, null);
        drawFrame(g, x, y);

        tintColor = prevTint;
        rotation = prevRot;
        setScale(prevSy, prevSx);
        setBlend(prevBlendMode, prevBlendImage);
    }

    private static void setScale(int x, int y) {
        scaleX = x;
        scaleY = y;
    }

    private static void setBlend(int mode, Image image) {
        blendMode = mode;
        blendImage = image;
    }
}
