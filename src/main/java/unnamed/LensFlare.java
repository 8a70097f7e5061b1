/*
 * Draws a flare of sprite frames placed along the vector from an origin toward an aimed point.
 * resetAt fixes the origin and clears the aim. aimAt turns the offset into a direction scaled to
 * length 256 and a length, and raises or lowers an intensity. draw places frames at fractions of
 * that vector. load must run before draw or release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LensFlare {
    private Sprite image;
    private int originX;
    private int originY;
    private int offsetX;
    private int offsetY;
    private int distance;
    private int radius;
    private int intensity;

    public final void load() {
        image = new Sprite(ImageCache.createSingleSprite(65852), true);
        resetAt(0, 0);
    }

    public final void release() {
        image.release();
    }

    public final void resetAt(int x, int y) {
        originX = x;
        originY = y;
        offsetX = 0;
        offsetY = 0;
        distance = 0;
        GameScreen.getScreenWidth();
        radius = GameScreen.getScreenHeight();
        intensity = 0;
    }

    public final void aimAt(int x, int y) {
        offsetX = x - originX;
        offsetY = y - originY;
        int sq = offsetX * offsetX + offsetY * offsetY;
        distance = 2;

        // integer square root by Newton's method; stop once the estimate reaches zero
        for (int it = 0; it < 10; it++) {
            if (distance == 0)
                break;
            // Example: offset (30, 40) gives sq 2500, and starting from 2 the estimate runs 626,
            // 314, 160, 87, 57, 49, ending at 49.
            distance = distance / 2 + sq / (distance * 2);
        }
        
        if (distance != 0) {
            // Continuing the example: 30*256/49 = 156 and 40*256/49 = 208, then distance becomes
            // 58.
            offsetX = (offsetX << 8) / distance;
            offsetY = (offsetY << 8) / distance;
        }
        distance *= 1.2F;
        // Within four fifths of the screen height the intensity grows; farther out it fades.
        if (distance <= radius - radius / 5)
            intensity += (distance << 8) / radius;
        else
            intensity -= (distance << 8) / radius;
        if (intensity > 0xf00) {
            intensity = 0xf00;
            return;
        }
        if (intensity < 0)
            intensity = 0;
    }

    public final void draw(Graphics g, int cornerX, int cornerY, boolean simple) {
        int cx = originX;
        int cy = cornerY + originY;
        int dx = offsetX * distance;
        int dy = offsetY * distance;
        if (simple) {
            image.reset(1);
            image.draw(g, cx, cy);
            return;
        }
        if (intensity >= 0) {
            image.reset(6);
            image.draw(g, cx + (dx >> 8), cy + (dy >> 8));
        }
        // Each divisor puts its paired frame that fraction of the way along the vector; negative
        // divisors mirror it past the origin. Example: dx 9048 gives 17 for divisor 2 and -18 for
        // -2.
        for (int i = DIVISORS.length - 1; i >= 0; i--) {
            int px = dx / DIVISORS[i] >> 8;
            int py = dy / DIVISORS[i] >> 8;
            image.reset(FRAMES[i]);
            image.draw(g, cx + px, cy + py);
        }
    }

    private static final int DIVISORS[] = { 2, 3, 4, 8, -2, -4 };
    private static final int FRAMES[] = { 4, 2, 0, 3, 5, 3 };
}
