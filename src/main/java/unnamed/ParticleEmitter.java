/*
 * Keeps a fixed pool of 100 sprite particles, each a row of ints in slots, and moves them along
 * per-type motion paths. spawn fills the first inactive row with a start position, a lifetime
 * taken from the sprite's animation span and random per-type parameters. advance counts lifetimes
 * down and moves type 11 toward its target, and render works out each live particle's drawn
 * position from its age. Call setArea before spawning types 1 to 6, which place and move particles
 * within that rectangle. A row is live while its remaining time, column 8, is above zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleEmitter {

    /**
     * Row columns: 0-1 current position, 2-3 start position, 4-5 target, 6-7 sprite size, 8
     * remaining ms, 9 total lifetime, 10 per-type parameters, 11 type.
     */
    private int[][]  slots;
    private Sprite[] sprites = null;

    private int originX;
    private int originY;
    private int width;
    private int height;

    public ParticleEmitter(int imageIndex, int unused) {
        slots   = new int[100][17];
        sprites = new Sprite[100];
        for (int i = 0; i < sprites.length; i++) {
            // Each row gets its own sprite from the same image, so the animations advance
            // independently.
            sprites[i] = new Sprite(ImageCache.createSingleSprite(imageIndex), false);
            sprites[i].setSequence(0, -1, true);
            slots[i][8] = 0; // inactive
        }
        initSineTable();
        setTarget(0, 0);
    }

    public final void setArea(int x, int y, int w, int h) {
        originX = x;
        originY = y;
        width   = w;
        height  = h;
    }

    public final void setTarget(int targetX, int targetY) {
        for (int i = 0; i < slots.length; i++) {
            // Only type 11 rows take the target, inactive ones included; spawn leaves columns 4
            // and 5 untouched, so call this after spawning a type 11 particle.
            if (slots[i][11] == 11) {
                slots[i][4] = targetX;
                slots[i][5] = targetY;
            }
        }
    }

    // ── Sine table (256 steps per period, amplitude about 1024) ───────────────
    private static short[] sineTable = null;

    private static void initSineTable() {
        if (sineTable != null) return;
        sineTable = new short[256];
        // Incremental rotation: s tracks the cosine, x the sine
        int x = 0, s = 1024;
        for (int i = 0; i < 256; i++) {
            sineTable[i] = (short) x;
            s -= (x * 25) >> 10;
            x += (s * 25) >> 10;
        }
    }

    private static int sine(int angle256) {
        // Masking wraps any angle, negative ones too, into 0..255; callers shift results right by
        // 10 to treat 1024 as 1.0.
        return sineTable[angle256 & 0xFF];
    }

    // ── Render ────────────────────────────────────────────────────────────────
    public final void render(Graphics g, int cameraX, int cameraY, int frameW, int frameH) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][8] <= 0) continue;

            int rx = slots[i][0];
            int ry = slots[i][1];

            int type = slots[i][11];
            switch (type) {

                case 0: {
                    // t runs from 0 to 255 as the particle ages
                    int t = 255 * (slots[i][9] - slots[i][8]) / slots[i][9];
                    ry = slots[i][1] - ((frameH >> 2) * t / 255);
                    rx = slots[i][0];
                    break;
                }

                case 1:
                case 2: {
                    int t = 255 * (slots[i][9] - slots[i][8]) / slots[i][9];
                    // Column 10 packs spread in bits 8-15, wave speed in bits 16-23 and sway
                    // amplitude from bit 24 up; spread is cut to 8 bits here.
                    int spread  = (slots[i][10] >> 8)  & 0xFF;
                    int waveSpeed = (slots[i][10] >> 16) & 0xFF;
                    int waveAmplitude = slots[i][10] >>> 24;
                    int fallH   = height;
                    int fanOut  = (width >> 2) + spread;
                    // type 1 drifts left, type 2 drifts right
                    int dir = type == 1 ? -1 : 1;
                    ry = slots[i][1] + (fallH * t / 255);
                    // The sway term multiplies amplitude by a sine in 1024 units and shifts right
                    // by 10, so the amplitude byte is a pixel count.
                    rx = slots[i][0] + (dir * (fanOut * t / 255))
                                     + ((waveAmplitude * sine(waveSpeed * t)) >> 10);
                    break;
                }

                case 3:
                case 4: {
                    int t     = 255 * (slots[i][9] - slots[i][8]) / slots[i][9];
                    int fallH = height;
                    // Types 3 and 4 fall one area height over their life; type 4 also slides left
                    // by a quarter of that height.
                    int drift = type == 4 ? height >> 2 : 0;
                    ry = slots[i][1] + (fallH * t / 255);
                    rx = slots[i][0] - (drift * t / 255);
                    break;
                }

                case 5:
                case 6: {
                    // Falling with a sine-wave horizontal sway
                    int remaining = slots[i][8];
                    int t         = 255 * (slots[i][9] - remaining) / slots[i][9];
                    int fallH     = height + 50;
                    // With an area height of 160, type 5 sways 10 pixels each side once per life
                    // and type 6 sways 5 pixels at twice the frequency, and both fall 210 pixels.
                    int waveW     = type == 6 ? height >> 4 : height >> 3;
                    int amplitude = waveW / 2;

                    ry = slots[i][1] + (fallH * t / 255);
                    if (type == 6) {
                        t <<= 1;
                    }
                    rx = slots[i][0] + ((amplitude * sine(t)) >> 10);
                    break;
                }

                case 7: {
                    int t = 255 * (slots[i][9] - slots[i][8]) / slots[i][9];
                    int xoffset = frameW / 25;
                    int yoffset = frameH / 10;
                    ry = slots[i][1] - (yoffset * t / 255);
                    // The angle t * 1000 / 255 runs from 0 to 1000, about four sine periods, while
                    // the particle rises a tenth of frameH.
                    rx = slots[i][0] + ((xoffset * sine(t * 1000 / 255)) >> 10);
                    break;
                }

                case 9: {
                    // Ends once the sprite animation has played through
                    if (slots[i][9] - slots[i][8] >= sprites[i].getTotalSpan()) {
                        slots[i][8] = 0;
                    }
                    break;
                }

                case 10: {
                    // Once the animation span is reached, the particle is drawn at its spawn point
                    // with no offset.
                    if (slots[i][9] - slots[i][8] >= sprites[i].getTotalSpan()) break;
                    int t = 255 * (slots[i][9] - slots[i][8]) / slots[i][9];
                    // slots[i][10] selects one of eight directions
                    int accelX = frameW / 6;
                    int accelY = frameH / 6;
                    // Direction codes are 0 down, 1 right, 2 up, 3 left, 4 up-left, 5 down-left, 6
                    // up-right and 7 down-right; each moves up to a sixth of the frame per axis.
                    if (slots[i][10] == 3 || slots[i][10] == 4 || slots[i][10] == 5) {
                        rx -= accelX * t / 255;
                    } else if (slots[i][10] == 1 || slots[i][10] == 6 || slots[i][10] == 7) {
                        rx += accelX * t / 255;
                    }
                    if (slots[i][10] == 2 || slots[i][10] == 4 || slots[i][10] == 6) {
                        ry -= accelY * t / 255;
                    } else if (slots[i][10] == 0 || slots[i][10] == 5 || slots[i][10] == 7) {
                        ry += accelY * t / 255;
                    }
                    break;
                }

                default:
                    break;
            }

            if (sprites != null) {
                // Camera offsets move the computed position into screen space.
                sprites[i].draw(g, rx + cameraX, ry + cameraY);
            } else {
                g.setColor(0xFF0000);
                g.fillRect(rx + cameraX - 2, ry + cameraY - 2, 4, 4);
            }
        }
    }

    // ── Advance ───────────────────────────────────────────────────────────────
    public final int advance(int ms) {
        // Returns the highest index of a row that was already inactive when scanned, or -1 if none
        // was; rows that expire in this call only show up as free on the next one.
        int freeIndex = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][8] > 0) {
                if (sprites != null) sprites[i].advance(ms);
                // Remaining time can drop below zero, and any value at or below zero counts as
                // inactive.
                slots[i][8] -= ms;

                switch (slots[i][11]) {

                    case 11: {
                        // Linear move from the start point to the target point
                        int age   = slots[i][9] - slots[i][8];
                        int total = slots[i][9];
                        // Age over total gives the fraction of the way from start to target: start
                        // 0, target 100 and age 300 of 1000 put it at 30.
                        slots[i][0] = slots[i][2] + ((slots[i][4] - slots[i][2]) * age / total);
                        slots[i][1] = slots[i][3] + ((slots[i][5] - slots[i][3]) * (slots[i][9] - slots[i][8]) / slots[i][9]);
                        break;
                    }
                    default: break;
                }
            } else {
                freeIndex = i;
            }
        }
        return freeIndex;
    }

    public final boolean isFinished() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i][8] > 0) return false;
        }
        return true;
    }

    // ── Spawn ─────────────────────────────────────────────────────────────────
    public final void spawn(int type, int startX, int startY) {
        // A twelfth of the smaller screen side, such as 20 on a 240x320 screen, limits the random
        // vertical scatter of area spawns.
        int screenThreshold = GameScreen.getScreenWidth() > GameScreen.getScreenHeight()
                ? GameScreen.getScreenHeight() / 12
                : GameScreen.getScreenWidth() / 12;

        boolean spawned = false;
        // Uses the first inactive row; if all 100 rows are live, the call adds nothing.
        for (int i = 0; i < slots.length && !spawned; i++) {
            if (slots[i][8] > 0) continue;

            spawned   = true;
            slots[i][11] = type;

            // offsets
            if (sprites != null) {
                slots[i][6] = sprites[i].getWidth();
                slots[i][7] = sprites[i].getHeight();
            } else {
                slots[i][6] = 4;
                slots[i][7] = 4;
            }

            // duration
            if (sprites != null) {
                // The lifetime equals the sprite's animation span, so time-based paths end with
                // the animation.
                slots[i][8] = sprites[i].getTotalSpan();
            } else {
                slots[i][8] = 10000;
            }
            slots[i][9] = slots[i][8];

            switch (slots[i][11]) {

                case 1:
                case 2: {
                    int dir = slots[i][11] == 1 ? 1 : -1;
                    slots[i][0]  = originX + GameScene.randomInt(width) + (dir * (width >> 2));
                    slots[i][1]  = originY + GameScene.randomInt(screenThreshold);
                    slots[i][10] = (GameScene.randomInt(2)) | (GameScene.randomInt(width) << 8) | (GameScene.randomInt(8) << 16) | (GameScene.randomInt(3) << 24);
                    break;
                }

                case 3:
                case 4: {
                    slots[i][0]  = originX + GameScene.randomInt(width);
                    slots[i][1]  = originY - GameScene.randomInt(screenThreshold);
                    break;
                }

                case 5:
                case 6: {
                    slots[i][0]  = originX + GameScene.randomInt(width);
                    slots[i][1]  = originY - GameScene.randomInt(screenThreshold);
                    slots[i][10] = GameScene.randomInt(3);
                    break;
                }

                // Types with no case here, such as 0, 7, 9, 10 and 11, start at the given point;
                // only type 10 gets a random direction for render.
                default: {
                    slots[i][0]  = startX;
                    slots[i][1]  = startY;
                    slots[i][10] = type == 10 ? GameScene.randomInt(8) : Integer.MIN_VALUE;
                    break;
                }
            }

            // The start point is kept for type 11's interpolation in advance.
            slots[i][2] = slots[i][0];
            slots[i][3] = slots[i][1];
        }
    }

    public final void clear() {
        // Ends every row at once; positions and parameters stay until the row is spawned again.
        for (int i = 0; i < slots.length; i++) {
            slots[i][8] = 0;
        }
    }
}
