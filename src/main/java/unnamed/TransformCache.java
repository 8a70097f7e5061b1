/*
 * Transforms a sprite's ARGB pixels (tint, rotation with scale, plain scale, box blur, additive or
 * subtractive blending) and caches each stage in the layers arrays, so an unchanged sprite is
 * redrawn without recomputing. Source pixels come either from setImage, which copies an image into
 * layer 8, or from an offscreen canvas made by createCanvas, whose contents setTint copies into
 * layer 8 with the key color made transparent. Setters write params, and draw compares params with
 * lastParams to decide whether to rebuild the rotated, scaled and blurred layers before blitting.
 * params[5] is a version counter that setImage, createCanvas, setTint and setBlur bump. The tint
 * is applied at once in setTint; the other transforms are applied in draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance owns its layer arrays and offscreen buffer; only keyColor is shared by all
 * instances.
 */
public final class TransformCache // Applies and caches pixel transformations on sprites
{
    // Layers can hold:
    // 0      - Color transformation
    // 1      - Rotation or scale
    // 2      - Blend buffer
    // 3      - Blur result
    // 4      - Red channel summed area table
    // 5      - Green channel summed area table
    // 6      - Blue channel summed area table
    // 7      - Alpha summed area table
    // 8      - Base data
    private Image buffer; // Drawing surface in canvas mode
    /**
     * Graphics of buffer, handed out by getGraphics so callers can draw the canvas content; null
     * until createCanvas runs and again after clear.
     */
    private Graphics bufferGraphics;
    /**
     * True after setImage and false after createCanvas; it selects how setTint fills the base
     * layer and how it treats the tint alpha.
     */
    private boolean imageMode;
    /**
     * Indexed as listed above; ensureLayer grows each array and draws reuse it, so an array may be
     * longer than the pixel count in use.
     */
    private int[][] layers = new int[9][];
    /**
     * Size of the base pixels in layer 8 and the anchor point within them, in unscaled source
     * pixels.
     */
    private int anchorX, anchorY, width, height;
    /**
     * Every entry starts at zero, so until setTint runs getPixels returns layer 0, which is still
     * null, and until setScale runs the scale is 0 and draw produces a 1 by 1 result. setRotation,
     * setScale and setFiltered only store values, which draw notices by comparing all six entries.
     */
    private int[] params        = new int[6]; // 0 tint, 1 filtered, 2 rotation, 3/4 scale (1024 = 1.0), 5 content version
    /**
     * Copy of params taken at the end of the previous draw; it is null before the first draw and
     * after clear, which makes draw rebuild everything.
     */
    private int[] lastParams;
    /**
     * Size of the rotated image in layer 1; kept between draws because draw needs it to map the
     * anchor even when nothing is rebuilt.
     */
    private int rotWidth, rotHeight;
    /**
     * Corner positions of the scaled, rotated rectangle, allocated on the first rotation and used
     * only within draw.
     */
    private int[] cornersX, cornersY;
    /**
     * Box radii: the averaging window spans 2 * radius + 1 pixels on each axis, and values of 1 or
     * less on both axes turn blurring off.
     */
    private int blurX, blurY;
    /**
     * 0 draws straight with alpha, 1 adds the alpha-weighted sprite onto blendImage, and any other
     * value subtracts it.
     */
    private int blendMode;
    /**
     * Image read under the sprite in the blend modes; its pixels at the draw position are what the
     * sprite is added to or subtracted from.
     */
    private Image blendImage;

    /**
     * Shared by all instances: the magenta key color as getRGB returns it, created by the first
     * createCanvas.
     */
    private static int[] keyColor;

    /**
     * Grows a layer only when it is missing or too small, so a shrinking sprite keeps its larger
     * array. With scale set, the new array gets 20 percent extra (1000 pixels allocates 1200) to
     * absorb small size changes between draws. Returns true when a new array was made.
     */
    private boolean ensureLayer(int index, int size, boolean scale)
    {
        if (layers[index] == null || size > layers[index].length) // Size changed, reallocate buffer
        {
            layers[index] = new int[scale ? size * 120 / 100 : size]; // Add slight padding
            return true;
        }
        return false;
    }

    /**
     * Copies the image's ARGB pixels into layer 8 with scanlength width, then lets
     * ImageCache.flipPixels apply mode in place; bumping params[5] makes the next draw rebuild.
     * The tint is not reapplied here, so layer 0 keeps the old tinted pixels until setTint runs.
     */
    public final void setImage(Image image, int anchorX, int anchorY, int mode)
    {
        imageMode = true;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        width = image.getWidth();
        height = image.getHeight();
        ensureLayer(8, width * height, false);
        image.getRGB(layers[8], 0, width, 0, 0, width, height);
        ImageCache.flipPixels(layers[8], width, height, mode);
        params[5]++;
    }

    /**
     * Sets up an offscreen surface of the given size filled with the key color; the caller draws
     * on it through getGraphics, and a later setTint copies it into layer 8.
     */
    public final void createCanvas(int width, int height, int anchorX, int anchorY)
    {
        imageMode = false;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.width  = width;
        this.height = height;
        int bufWidth = 0, bufHeight = 0;
        if (buffer != null)
        {
            bufWidth  = buffer.getWidth();
            bufHeight = buffer.getHeight();
        }
        // The buffer is only ever enlarged, so it may be bigger than width by height; only its
        // top-left width by height area is filled and later read.
        if (width > bufWidth || height > bufHeight) // Canvas larger than the current buffer, make a new one
        {
            buffer = Image.createImage(width, height);
            bufferGraphics = buffer.getGraphics();
        }
        ensureLayer(8, width * height, false);
        // Writing 0xffff00ff through a 1 by 1 RGB image and reading it back stores the value the
        // platform actually keeps for that color, so the equality test in setTint matches pixels
        // read from the buffer with getRGB.
        if (keyColor == null)
        {
            keyColor = new int[1];
            keyColor[0] = 0xffff00ff;
            Image image = Image.createRGBImage(keyColor, 1, 1, false);
            image.getRGB(keyColor, 0, 1, 0, 0, 1, 1);
        }
        bufferGraphics.setColor(keyColor[0]); // #ff00ff as default color key for canvas
        // Only the canvas area is cleared, because pixels outside it are never read.
        bufferGraphics.fillRect(0, 0, width, height);
        params[5]++;
    }

    /**
     * Stores the tint, in canvas mode refreshes the base layer from the buffer, then writes the
     * tinted pixels into layer 0. Each tint channel is an offset from 0x80: the offset is doubled
     * and added to each pixel channel with clamping. A red of 0xC0 adds 128, 0x40 subtracts 128,
     * and 0x00 subtracts 256, which turns any red to 0.
     */
    public final void setTint(int color)
    {
        params[0] = color;
        int[] original = layers[8]; // Base pixel data
        // The canvas is copied only when params[5] differs from the value seen by the last draw.
        // Drawing through getGraphics alone does not bump it, so new canvas drawing reaches layer
        // 8 only if createCanvas or another setter has bumped the version since the last draw.
        if (!imageMode && (lastParams == null || params[5] != lastParams[5])) // Canvas changed since last draw, copy it into the base layer
        {
            buffer.getRGB(original, 0, width, 0, 0, width, height);
            int length = width * height;
            while (--length >= 0) // Convert color key to alpha
            {
                if (original[length] == keyColor[0]) original[length] = 0;
            }
        }
        // With the default grey, layer 0 is not written and getPixels falls back to layer 8.
        if (color != 0xff808080) // Grey is the default tint and represents no change, so do nothing
        {
            ensureLayer(0, width * height, false);
            int[] current = layers[0];
            int alpha = color & 0xff000000, red, green, blue, i = width * height;
            // Example: a channel of 0xff gives (0x7f << 1) = 0xfe, which is raised to 0xff so a
            // full tint can push any value to 255.
            if ((red   = (color & 0x00ff0000) - 0x00800000 << 1) == 0x00fe0000) red   = 0x00ff0000; // Offset from grey, doubled; full intensity reaches 255
            if ((green = (color & 0x0000ff00) - 0x00008000 << 1) == 0x0000fe00) green = 0x0000ff00;
            if ((blue  = (color & 0x000000ff) - 0x00000080 << 1) == 0x000000fe) blue  = 0x000000ff;
            if (!imageMode)
            {
                while (--i >= 0) // Tint alpha replaces the opacity of visible pixels
                {
                    int pixel = original[i], newRed, newGreen, newBlue;
                    if ((pixel & 0xff000000) == 0) // Input already transparent, skip
                    {
                        current[i] = 0;
                    }
                    else
                    {
                        // Each channel stays in its own bit position, so adding the offset and
                        // clamping to 0 or the channel mask needs no shifting. A tint red of 0xE0
                        // gives offset 0xC0, and a pixel red of 0x60 plus 0xC0 is clamped to 0xff.
                        if ((newRed   = (pixel & 0x00ff0000) + red)   > 0x00ff0000) newRed   = 0x00ff0000; else if (newRed   < 0) newRed   = 0;
                        if ((newGreen = (pixel & 0x0000ff00) + green) > 0x0000ff00) newGreen = 0x0000ff00; else if (newGreen < 0) newGreen = 0;
                        if ((newBlue  = (pixel & 0x000000ff) + blue)  > 0x000000ff) newBlue  = 0x000000ff; else if (newBlue  < 0) newBlue  = 0;
                        current[i] = alpha | newRed | newGreen | newBlue;
                    }
                }
            }
            else
            {
                // A tint alpha of 255 is treated as 256 so a fully opaque tint leaves pixel alpha
                // unchanged. With opacityMult = opacity << 16, transparency * opacityMult masked
                // to the top byte equals (transparency * opacity) >> 8 in the alpha position; 255
                // and 128 give 127.
                int opacity = color >>> 24;
                if (opacity == 255) opacity = 256;
                int opacityMult = opacity << 16;
                while (--i >= 0) // Tint alpha scales the opacity of each pixel
                {
                    int pixel = original[i], transparency = pixel >>> 24, newRed, newGreen, newBlue;
                    if ((newRed   = (pixel & 0x00ff0000) + red)   > 0x00ff0000) newRed   = 0x00ff0000; else if (newRed   < 0) newRed   = 0;
                    if ((newGreen = (pixel & 0x0000ff00) + green) > 0x0000ff00) newGreen = 0x0000ff00; else if (newGreen < 0) newGreen = 0;
                    if ((newBlue  = (pixel & 0x000000ff) + blue)  > 0x000000ff) newBlue  = 0x000000ff; else if (newBlue  < 0) newBlue  = 0;
                    current[i] = transparency * opacityMult & 0xff000000 | newRed | newGreen | newBlue;
                }
            }
        }
        // Bumped so the next draw rebuilds; in canvas mode it also makes a further setTint before
        // that draw refresh the canvas copy.
        params[5]++;
    }

    /**
     * Only stored here; a nonzero angle sends draw down the rotation path, which passes the angle
     * straight to ImageCache.sin and cos.
     */
    public final void setRotation(int rotation)
    {
        params[2] = rotation;
    }

    private int[] getPixels() // Tinted layer if a tint is set, else base data
    {
        if (params[0] != 0xff808080) return layers[0];
        return layers[8];
    }

    /**
     * Only a real change bumps params[5], so setting the same radii on every frame keeps the
     * cached blur.
     */
    public final void setBlur(int blurX, int blurY) // Fast properties applied at draw time
    {
        if (blurX != this.blurX || blurY != this.blurY)
        {
            this.blurX = blurX;
            this.blurY = blurY;
            params[5]++;
        }
    }

    /**
     * Rebuilds cached layers only when params differ from lastParams: first rotation or scale,
     * then blur, then it draws the result, optionally blended. The anchor is mapped through the
     * same transforms so that the anchor point lands at x, y.
     */
    public final void draw(Graphics g, int x, int y) // Applies pending transforms and draws the result anchored at x, y
    {
        // On the first draw every stage counts as changed, and lastParams is allocated for the
        // copy made at the end.
        boolean changed = true;
        if (lastParams != null) // Not first run - check for changed params
        {
            changed = false;
            for (int i = 5; i >= 0; i--)
            {
                if (lastParams[i] != params[i])
                {
                    changed = true;
                    break;
                }
            }
        }
        else lastParams = new int[6];
        int[] pixels = getPixels(); // Image cache chain
        int drawWidth = width, drawHeight = height; // Size of the pixels to draw
        // Scale uses 10 fractional bits: a width of 100 at scale 512 gives 50, and a result of 0
        // is raised to 1.
        int newWidth  = width  * params[3] >> 10; // Scale
        if (newWidth  <= 0) newWidth  = 1;
        int newHeight = height * params[4] >> 10;
        if (newHeight <= 0) newHeight = 1;
        int srcX = anchorX, srcY = anchorY; // Need to scale source anchor too if no rotation applied afterwards
        int angle = params[2];
        if (angle != 0) // Need to arbitrarily rotate (requires reverse transform to avoid source holes)
        {
            if (changed)
            {
                int scaleY = params[4];
                // The square side covers the larger scaled dimension times 362/256, about the
                // diagonal, so any angle fits. A 100 by 60 sprite at scale 1024 gives 100 * 362 >>
                // 8 = 141, plus 2 makes 143, so layer 1 holds at least 143 * 143 pixels plus
                // padding.
                int maxDim = width  * params[3] >> 10; // Square buffer to avoid post-rotation clipping
                if ((height * scaleY >> 10) > maxDim) maxDim = height * scaleY >> 10;
                maxDim = (maxDim * 362 >> 8) + 2; // Diagonal (about sqrt 2) plus a little extra
                ensureLayer(1, maxDim * maxDim, true);
                if (cornersY == null) // Allocate corner arrays once
                {
                    cornersX = new int[4];
                    cornersY = new int[4];
                }
                pixels = getPixels();
                int[] sourceImage = pixels, destImage = layers[1];
                int sine = ImageCache.sin(angle), cosine = ImageCache.cos(angle), border = 0;
                if (params[1] == 1) border = -0x00008000; // Filtered sampling allows one pixel beyond the near edges
                // Coordinates are doubled and centred on the image middle: left to right spans
                // twice the scaled width. The corner products are shifted down by 16 below to get
                // the bounding box.
                int left = -width  * params[3] >> 10, right  = left + ((width  << 1) * params[3] >> 10);
                int top  = -height * scaleY    >> 10, bottom = top  + ((height << 1) * scaleY    >> 10);
                cornersX[0] = left  * cosine - top    * sine; cornersY[0] = top    * cosine + left  * sine; // Top-left
                cornersX[1] = right * cosine - top    * sine; cornersY[1] = top    * cosine + right * sine; // Top-right
                cornersX[2] = right * cosine - bottom * sine; cornersY[2] = bottom * cosine + right * sine; // Bottom-right
                cornersX[3] = left  * cosine - bottom * sine; cornersY[3] = bottom * cosine + left  * sine; // Bottom-left
                int maxX = Integer.MIN_VALUE, minX = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE, minY = Integer.MAX_VALUE; // Cache bounding box
                int i = 4;
                while (--i >= 0)
                {
                    if (cornersX[i] > maxX) maxX = cornersX[i];
                    if (cornersX[i] < minX) minX = cornersX[i];
                    if (cornersY[i] > maxY) maxY = cornersY[i];
                    if (cornersY[i] < minY) minY = cornersY[i];
                }
                // Rounding both edges down and then adding one to the far edges makes the box
                // cover the whole rotated rectangle.
                minX >>= 16; minY >>= 16; maxX >>= 16; maxY >>= 16;
                maxX++; maxY++; // Round far edges up
                if ((rotWidth  = maxX - minX) == 0) rotWidth  = 1; // Can happen if scale = 0
                if ((rotHeight = maxY - minY) == 0) rotHeight = 1; // Ditto
                int offset = 0;
                int dx = rotWidth;
                int dy = rotHeight;
                sine = ImageCache.sin(-angle); // Invert for reverse transform
                cosine = ImageCache.cos(-angle);
                // With a scale of 2048 the source step per destination pixel halves, so each
                // destination pixel advances half a source pixel.
                int sineX   = (sine   << 10) / params[3]; // Apply scale directly rather than as separate step for efficiency
                int sineY   = (sine   << 10) / scaleY;
                int cosineX = (cosine << 10) / params[3];
                int cosineY = (cosine << 10) / scaleY;
                // width << 14 is half the width at 15 fractional bits, which moves the centred
                // origin back to the image's top-left; source positions use 15 fractional bits
                // throughout, matching the width << 15 limits below.
                int integralX = minX * cosineX - minY * sineX + (width  << 14); // Source position of the first line, 15 bit fixed point
                int integralY = minY * cosineY + minX * sineY + (height << 14);
                // A rotated rectangle is convex, so its visible rows form one block, and an empty
                // row after visible ones ends the output.
                int run = 0; // Set once a line with visible pixels was written
                while (--dy >= 0)
                {
                    int srcPosX = integralX, srcPosY = integralY, skipStart = 0, skipEnd = 0; // Source position at start of line, pixels to skip at start and end
                    integralX -= sineX; integralY += cosineY; // Step
                    for (int j = 0; j < 2; j++) // Find pixels to skip so the source stays inside the image, for x then y
                    {
                        // For x the source moves by cosineX per destination pixel and for y by
                        // sineY; limit is the image size at 15 fractional bits.
                        int axisStart = 0, axisEnd = 0, pos = srcPosX, step = cosineX, limit = width << 15;
                        if (j == 1)
                        {
                            pos  = srcPosY;
                            step = sineY;
                            limit = height << 15;
                        }
                        // If the line starts below the lower bound, axisStart is the number of
                        // steps needed to reach it, rounded up by the check after the division. If
                        // the step does not move inward, the line never enters and is skipped
                        // whole. Example: pos -0x10000, step 0x8000 and border 0 give 2 steps.
                        if (pos < border)
                        {
                            axisStart = rotWidth;
                            if (step > 0)
                            {
                                axisStart = -(pos - border) / step;
                                if (pos + axisStart * step < border) axisStart++;
                            }
                        }
                        else if (pos >= limit)
                        {
                            axisStart = rotWidth;
                            if (step < 0)
                            {
                                axisStart = (pos - limit) / -step;
                                if (pos + axisStart * step >= limit) axisStart++;
                            }
                        }
                        // pos now points at the last pixel of the line, so axisEnd counts pixels
                        // inward from the end in the same way.
                        pos += step * rotWidth - step; // Position at end of line
                        if (pos < border)
                        {
                            axisEnd = rotWidth;
                            if (step < 0)
                            {
                                axisEnd = (pos - border) / step;
                                if (pos - axisEnd * step < border) axisEnd++;
                            }
                        }
                        else if (pos >= limit)
                        {
                            axisEnd = rotWidth;
                            if (step > 0)
                            {
                                axisEnd = (pos - limit) / step;
                                if (pos - axisEnd * step >= limit) axisEnd++;
                            }
                        }
                        if (axisEnd > skipEnd) // Take max of start and end for both x and y
                        {
                            if ((skipEnd = axisEnd) >= rotWidth) // When clipping in a direction, no need to check other option
                            {
                                skipEnd = rotWidth;
                                break;
                            }
                        }
                        if (axisStart > skipStart)
                        {
                            if ((skipStart = axisStart) >= rotWidth)
                            {
                                skipStart = rotWidth;
                                break;
                            }
                        }
                    }
                    if (skipStart + skipEnd >= rotWidth) // Whole line is transparent
                    {
                        // offset is not advanced, so the next written line moves up into this
                        // line's place.
                        if (run == 0) rotHeight--; // Drop empty lines at the top
                        else
                        {
                            // dy has already been decremented, so dy + 1 counts this line and
                            // every line below it.
                            rotHeight -= dy + 1; // Drop this and all remaining lines
                            break;
                        }
                    }
                    else
                    {
                        run = 1;
                        if (skipStart != 0) // Can skip some space at start
                        {
                            srcPosX += skipStart * cosineX;
                            srcPosY += skipStart * sineY;
                        }
                        // Each output line is dx pixels: skipStart transparent pixels, the sampled
                        // middle, then skipEnd transparent pixels up to endWrite.
                        int endWrite = offset + dx;
                        int endBlack = offset + skipStart;
                        int startBlack = endWrite - skipEnd;
                        while (offset < endBlack) destImage[offset++] = 0;
                        if (border == 0) // Unfiltered
                        {
                            while (offset < startBlack)
                            {
                                // The integer parts of the 15 bit positions select the nearest
                                // source pixel.
                                destImage[offset++] = sourceImage[(srcPosX >> 15) + (srcPosY >> 15) * width];
                                srcPosX += cosineX;
                                srcPosY += sineY;
                            }
                        }
                        else
                        {
                            while (offset < startBlack) // Bilinear
                            {
                                // Shifting by 7 leaves 8 fractional bits, the same precision the
                                // scale path passes to sampleBilinear.
                                destImage[offset++] = ImageCache.sampleBilinear(sourceImage, srcPosX >> 7, srcPosY >> 7, width, height);
                                srcPosX += cosineX;
                                srcPosY += sineY;
                            }
                        }
                        while (offset < endWrite) destImage[offset++] = 0;
                    }
                }
            }
            // Runs on every draw, cached or not, and maps the anchor into the rotated image. An
            // anchor at the exact centre gives a scaled anchor of 0, so srcX = (rotWidth << 15) >>
            // 16, half the rotated width.
            int rawCos = ImageCache.cos(angle), rawSin = ImageCache.sin(angle);
            int scaledAnchorX = anchorX << 1, scaledAnchorY = anchorY << 1;
            scaledAnchorX -= width;
            scaledAnchorY -= height;
            scaledAnchorX = scaledAnchorX * params[3] >> 10; // Account for scale
            scaledAnchorY = scaledAnchorY * params[4] >> 10;
            srcX = (scaledAnchorX * rawCos - scaledAnchorY * rawSin + (rotWidth  << 15)) >> 16;
            srcY = (scaledAnchorY * rawCos + scaledAnchorX * rawSin + (rotHeight << 15)) >> 16;
            drawWidth  = rotWidth;
            drawHeight = rotHeight;
            pixels = layers[1];
        }
        else if (params[3] != 1024 || params[4] != 1024) // Just scale
        {
            // Layer 1 is shared with the rotation path; the scale path runs only when the angle is
            // 0, so the two never need it in the same draw.
            ensureLayer(1, newWidth * newHeight, true);
            int[] scaled = layers[1];
            if (changed)
            {
                // Example: scaling a width of 100 to a newWidth of 50 gives 2048, which is two
                // source pixels per destination pixel at 10 fractional bits.
                int srcWidth  = (width  << 10) / newWidth; // Source step per destination pixel
                int srcHeight = (height << 10) / newHeight;
                int dx = 0, dy = 0;
                int index = 0, row = newHeight, pos, i;
                if (params[1] == 0) // Nearest-neighbor
                {
                    while (--row >= 0)
                    {
                        // pos starts at the first pixel of source row dy >> 10 with 10 fractional
                        // bits, and only the column part advances along the row.
                        pos = (dy >> 10) * width << 10;
                        i = newWidth;
                        while (--i >= 0)
                        {
                            scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                            // Counting check: with a newWidth of 20 the passes write 1+8, 1+8, 1
                            // and 1 pixels, so i reaches -1 exactly after 20 pixels.
                            if (i > 8) // Unrolled: eight more pixels per pass
                            {
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                scaled[index++] = pixels[pos >> 10]; pos += srcWidth;
                                i -= 8;
                            }
                        }
                        dy += srcHeight;
                    }
                }
                else
                {
                    while (--row >= 0) // Bi-linear
                    {
                        i = newWidth;
                        dx = 0;
                        while (--i >= 0)
                        {
                            // dx and dy carry 10 fractional bits, and shifting by 2 gives the 8
                            // bits that sampleBilinear is passed.
                            scaled[index++] = ImageCache.sampleBilinear(pixels, dx >> 2, dy >> 2, width, height);
                            dx += srcWidth;
                        }
                        dy += srcHeight;
                    }
                }
            }
            pixels = scaled;
            drawWidth = newWidth;
            drawHeight = newHeight;
            // Without rotation the anchor only scales: an anchor of 40 at scale 512 becomes 20.
            srcX = srcX * params[3] >> 10;
            srcY = srcY * params[4] >> 10;
        }
        // The blur is recomputed only when something changed; otherwise the branch below reuses
        // layer 3 from an earlier draw.
        if (changed && (blurX > 1 || blurY > 1))
        {
            // Build summed area tables of each channel for fast box averaging
            // A[x][y] = i[x][y] + A[x-1][y] + A[x][y-1] - A[x-1][y-1] where i, A are input and summed area tables
            int blurWidth  = blurX;
            int blurHeight = blurY;
            int b;
            // A radius below 1 on one axis still averages over 3 pixels on that axis.
            if (blurX < 1) blurWidth  = 1;
            if (blurY < 1) blurHeight = 1;
            // These locals shadow the fields, so the blur works on the size of the transformed
            // pixels.
            int width = drawWidth, height = drawHeight;
            ensureLayer(3, width * height, true);
            ensureLayer(7, width * height, true);
            ensureLayer( 4, width * height, true);
            ensureLayer( 5, width * height, true);
            ensureLayer( 6, width * height, true);
            // Each table entry holds the channel sum over the rectangle from the top-left corner
            // to that pixel; b keeps running across rows, so it indexes the row-major arrays
            // directly.
            int[] summed = layers[7], shifted; // Generate alpha summed area
            summed[0] = pixels[0] >>> 24;
            for (b = 1; b < width; b++) summed[b] = (pixels[b] >>> 24) + summed[b - 1];
            for (int i = height; --i >= 1;) // Remaining rows, first column from the row above
            {
                summed[b] = (pixels[b] >>> 24) + summed[b - width]; b++;
                for (int j = b + width - 1; b < j; b++) summed[b] = (pixels[b] >>> 24) + summed[b - 1] - summed[b - width - 1] + summed[b - width];
            }
            // j = 1 uses shift 8 into layer 5 and j = 2 uses shift 16 into layer 4, matching the
            // layer list above.
            for (int j = 1; j <= 2; j++) // Green, then red
            {
                int shift = j << 3;
                shifted = layers[4];
                if (j == 1) shifted = layers[5];
                shifted[0] = pixels[0] >>> shift & 0xff;
                for (b = 1; b < width; b++) shifted[b] = (pixels[b] >>> shift & 0xff) + shifted[b - 1];
                for (int i = height; --i >= 1;)
                {
                    shifted[b] = (pixels[b] >>> shift & 0xff) + shifted[b - width]; b++;
                    for (int k = b + width - 1; b < k; b++) shifted[b] = (pixels[b] >>> shift & 0xff) + shifted[b - 1] - shifted[b - width - 1] + shifted[b - width];
                }
            }
            shifted = layers[6];
            shifted[0] = pixels[0] & 0xff;
            for (b = 1; b < width; b++) shifted[b] = (pixels[b] & 0xff) + shifted[b - 1];
            for (int i = height; --i >= 1;)
            {
                shifted[b] = (pixels[b] & 0xff) + shifted[b - width]; b++;
                for (int j = b + width - 1; b < j; b++) shifted[b] = (pixels[b] & 0xff) + shifted[b - 1] - shifted[b - width - 1] + shifted[b - width];
            }
            int[] result = layers[3];
            // 16 bit reciprocal of the window area: radii of 2 and 2 give 65536 / 5 / 5 = 2621, so
            // a sum times this value shifted right by 16 approximates sum / 25.
            int fixedAverage = 0x00010000 / ((blurWidth << 1) + 1) / ((blurHeight << 1) + 1); // Pre-compute quotient
            int[] red = layers[4], green = layers[5], blue = layers[6];
            int top, bottom, left, right, k = 0, bottomRight, topLeft, bottomLeft, topRight;
            for (int j = 0; j < height; j++)
            {
                // Window rows and columns are clamped to the image so that edge pixels read inside
                // the tables.
                if ((top = j - blurHeight) < 0) top = 0;
                if ((bottom = j + blurHeight) >= height) bottom = height - 1;
                top *= width;
                bottom *= width;
                for (int i = 0; i < width; i++)
                {
                    if ((left = i - blurWidth) < 0) left = 0;
                    if ((right = i + blurWidth) >= width) right = width - 1;
                    bottomRight = right + bottom;
                    topLeft = left + top;
                    bottomLeft = left + bottom;
                    topRight = right + top;
                    // The four corner lookups give the channel sum over the window. Red's product
                    // already has its average in bits 16 to 23, so it is masked instead of
                    // shifted.
                    result[k] = (summed[bottomRight] + summed[topLeft] - summed[bottomLeft] - summed[topRight]) * fixedAverage >> 16 << 24; // Alpha
                    result[k] |= ((red[bottomRight] + red[topLeft] - red[bottomLeft] - red[topRight]) * fixedAverage & 0x00ff0000); // Red (already shifted)
                    result[k] |= ((green[bottomRight] + green[topLeft] - green[bottomLeft] - green[topRight]) * fixedAverage >> 16 << 8); // Green
                    result[k++] |= ((blue[bottomRight] + blue[topLeft] - blue[bottomLeft] - blue[topRight]) * fixedAverage >> 16); // Blue
                }
            }
            pixels = result;
        }
        else if (blurX > 1 || blurY > 1) pixels = layers[3]; // Unchanged since the last draw: the cached blur
        int w = drawWidth, h = drawHeight; // Visible part of the blit
        // srcX and srcY become the screen position of the result's top-left, which places the
        // mapped anchor at x, y.
        srcX = x - srcX;
        srcY = y - srcY;
        if (srcX < g.getClipX() + g.getClipWidth() && srcY < g.getClipY() + g.getClipHeight() && srcX + drawWidth > g.getClipX() && srcY + drawHeight > g.getClipY()) // Draw only if visible in the clip
        {
            int destX = srcX, destY = srcY;
            int startX = 0, startY = 0;
            // Right and bottom are cropped at the clip edge; left and top are cropped at 0, with
            // startX and startY as offsets into pixels.
            if (srcX      + w > g.getClipX() + g.getClipWidth())  w -= srcX + w - (g.getClipX() + g.getClipWidth()); // Cropping width
            if (srcY      + h > g.getClipY() + g.getClipHeight()) h -= srcY + h - (g.getClipY() + g.getClipHeight());
            if (srcX      < 0)
            {
                startX = 0 - srcX;
                w += srcX;
                destX = 0;
            }
            if (srcY      < 0)
            {
                startY = 0 - srcY;
                h += srcY;
                destY = 0;
            }
            // The offset and scanlength drawWidth select the cropped window within the row-major
            // pixels, and processAlpha true uses each pixel's alpha.
            if (blendMode == 0) g.drawRGB(pixels, startX + startY * drawWidth, drawWidth, destX, destY, w, h, true);
            else    // Requires blend with target
            {
                // currentPixels uses the same layout as pixels, so index i pairs each target pixel
                // with the sprite pixel at the same place.
                int i = drawWidth * drawHeight;
                ensureLayer(2, i, true);
                int[] currentPixels = layers[2];
                blendImage.getRGB(currentPixels, startX + startY * drawWidth, drawWidth, destX, destY, w, h); // Read the area under the sprite from the blend image
                if (blendMode == 1) // Add
                {
                    int source, red, green, blue;
                    while (--i >= 0) // Alpha blend
                    {
                        int input = currentPixels[i];
                        // Red and blue are weighted by alpha in one multiply because they sit in
                        // separate bytes. Alpha 128 and red 200 add 100 to the target red, clamped
                        // at 255.
                        int alpha = (source = pixels[i]) >>> 24, redBlue = (source & 0x00ff00ff) * alpha >> 8;
                        if ((red = (input & 0x00ff0000) + (redBlue & 0x00ff0000)) > 0x00ff0000) red = 0x00ff0000;
                        if ((green = (input & 0x0000ff00) + ((source & 0x0000ff00) * alpha >> 8 & 0x0000ff00)) > 0x0000ff00) green = 0x0000ff00;
                        if ((blue = (input & 0x000000ff) + (redBlue & 0x000000ff)) > 0x000000ff) blue = 0x000000ff;
                        currentPixels[i] = red | green | blue;
                    }
                }
                else // Subtract
                {
                    int source, red, green, blue;
                    while (--i >= 0) // Alpha blend
                    {
                        int input = currentPixels[i];
                        int alpha = (source = pixels[i]) >>> 24, redBlue = (source & 0x00ff00ff) * alpha >> 8;
                        // Same weighting as the add path, but each channel is clamped at 0 instead
                        // of 255.
                        if ((red = (input & 0x00ff0000) - (redBlue & 0x00ff0000)) < 0x00000000) red = 0x00000000;
                        if ((green = (input & 0x0000ff00) - ((source & 0x0000ff00) * alpha >> 8 & 0x0000ff00)) < 0x00000000) green = 0x00000000;
                        if ((blue = (input & 0x000000ff) - (redBlue & 0x000000ff)) < 0x00000000) blue = 0x00000000;
                        currentPixels[i] = red | green | blue;
                    }
                }
                // processAlpha false draws the blended pixels opaque even though their alpha byte
                // is 0.
                g.drawRGB(currentPixels, startX + startY * drawWidth, drawWidth, destX, destY, w, h, false);
            }
        }
        // Recorded after drawing, so the next draw and setTint compare against the state of this
        // draw.
        for (int i = 5; i >= 0; i--) lastParams[i] = params[i];
    }

    /**
     * Usable only after createCanvas; drawing through it does not by itself mark the content as
     * changed.
     */
    public final Graphics getGraphics()
    {
        return bufferGraphics;
    }

    /**
     * Returns the stored value as set, which is 0 before any setTint.
     */
    public final int getTint()
    {
        return params[0];
    }

    /**
     * Each axis uses 10 fractional bits, with 1024 meaning unchanged; draw picks up changes by
     * comparing params, without a version bump.
     */
    public final void setScale(int x, int y)
    {
        params[3] = x;
        params[4] = y;
    }

    /**
     * Chooses bilinear sampling instead of the nearest pixel, in both the rotation and the scale
     * path.
     */
    public final void setFiltered(boolean filtered)
    {
        params[1] = filtered ? 1 : 0;
    }

    /**
     * Applied on every draw and never cached, so changing it needs no rebuild.
     */
    public final void setBlend(int mode, Image image)
    {
        blendMode  = mode;
        blendImage = image;
    }

    /**
     * Frees every layer and the canvas but keeps params and keyColor. With lastParams null the
     * next draw rebuilds everything, but layer 8 stays empty until setImage or createCanvas runs
     * again.
     */
    public final void clear()
    {
        int length = layers.length;
        while (--length >= 0) layers[length] = null;
        lastParams     = null;
        buffer         = null;
        bufferGraphics = null;
    }

    /**
     * Returns the internal array itself, so its contents change with every draw; it is null before
     * the first draw and after clear.
     */
    public final int[] getLastParams()
    {
        return lastParams;
    }
}
