/*
 * Keeps a fixed pool of 128 particles in parallel static arrays, and a slot is live while its life
 * is above 0. spawnParticle claims the first free slot. updateParticles moves live particles in
 * 10-bit fixed point and applies gravity. renderParticles draws each one as its sprite or as a
 * coloured rectangle. clearParticles frees every slot at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {

    /**
     * Shared by all particles. It multiplies each particle's own acceleration on every update.
     */
    private static int gravity = 5;
    private static int[] life = new int[128];
    private static int[] accel = new int[128];
    private static Sprite[] sprites = new Sprite[128];
    private static int[] particleX = new int[128];
    private static int[] particleY = new int[128];
    private static int[] fixedX = new int[128];
    private static int[] fixedY = new int[128];
    private static int[] velX = new int[128];
    private static int[] velY = new int[128];
    private static int[] particleWidth = new int[128];
    private static int[] particleHeight = new int[128];
    private static int[] shift = new int[128];
    private static int[] particleColor = new int[128];

    public static void setGravity(int g) {
        gravity = g;
    }

    public static int spawnParticle(Sprite sprite, int color, int x, int y,
                                    int vx, int vy, int unused, int duration,
                                    int accelVal, int w, int h) {
        // Linear scan for the first free slot. Returns -1 when all 128 are live. A duration of 0
        // or less leaves the slot free again straight away.
        int idx = 0;
        while (idx < 128 && life[idx] > 0) {
            idx++;
        }
        if (idx == 128) {
            return -1;
        }
        life[idx] = duration;
        particleX[idx] = x;
        particleY[idx] = y;
        // Positions are kept in fixed point with 10 fractional bits.
        fixedX[idx] = x << 10;
        fixedY[idx] = y << 10;
        velX[idx] = vx;
        velY[idx] = vy;
        particleWidth[idx] = w;
        particleHeight[idx] = h;
        shift[idx] = 2;
        accel[idx] = accelVal;
        sprites[idx] = sprite;
        particleColor[idx] = color;
        return idx;
    }

    public static void updateParticles(int delta) {
        for (int i = 0; i < 128; i++) {
            if (life[i] > 0) {
                // A particle still moves on the update in which its life runs out. It simply stops
                // being drawn afterwards.
                life[i] -= delta;
                // A velocity counts 1/1024-pixel steps per 16 time units. vx = 1024 with delta =
                // 16 moves the particle exactly 1 px.
                fixedX[i] += (velX[i] * delta) >> 4;
                fixedY[i] += (velY[i] * delta) >> 4;
                // Vertical velocity grows by gravity*accel*delta/16. With gravity 5, accel 2 and
                // delta 32, vy rises by 20.
                velY[i] += (gravity * accel[i] * delta) >> 4;
                if (sprites[i] != null) {
                    sprites[i].advance(delta);
                }
            }
        }
    }

    public static void renderParticles(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < 128; i++) {
            if (life[i] > 0) {
                g.setColor(particleColor[i]);
                // The arithmetic shift rounds toward negative infinity, so -0.5 px draws at -1.
                int drawX = (fixedX[i] >> 10) + offsetX;
                int drawY = (fixedY[i] >> 10) + offsetY;
                if (sprites[i] != null) {
                    sprites[i].draw(g, drawX, drawY);
                } else {
                    g.fillRect(drawX, drawY, particleWidth[i], particleHeight[i]);
                }
            }
        }
    }

    public static void clearParticles() {
        for (int i = 0; i < 128; i++) {
            life[i] = 0;
        }
    }
}
