import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Blank placeholder art: every sprite is made of plain filled rectangles (no images), in the sprite format read
 * by SpriteFrame/SpritePart. Every part is stored inline, lasts at least 1 ms, carries the neutral colour 0xFF808080
 * and a Frame with id 0 (the bounding box unless given), so that the sprite code can loop, blend and size every part.
 * Sizes are in pixels for a 176x220 screen; anchors are the point the code draws at.
 */
class Art {

    // ---------------------------------------------------------------- sprite model and encoder

    /** One animation frame ("part"): its duration in ms, its Frame id 0 and its filled rectangles. */
    static final class Part {
        final int dur;
        int[] frame;                                 // Frame id 0: x, y, w, h (null = bounding box)
        final List<int[]> rects = new ArrayList<>(); // rgb, x, y, w, h, relative to the box's top left

        Part(int dur) {
            this.dur = dur;
        }

        Part fill(int rgb, int x, int y, int w, int h) {
            rects.add(new int[] {rgb, x, y, w, h});
            return this;
        }

        /** Filled rectangle with a 1-pixel darker border. */
        Part box(int rgb, int x, int y, int w, int h) {
            fill(dark(rgb), x, y, w, h);
            // A box of 2 pixels or less in either direction is only the dark border colour.
            return w > 2 && h > 2 ? fill(rgb, x + 1, y + 1, w - 2, h - 2) : this;
        }

        /** Rectangle outline of thickness t. */
        Part outline(int rgb, int t, int x, int y, int w, int h) {
            fill(rgb, x, y, w, t).fill(rgb, x, y + h - t, w, t);
            // Side bars run between the top and bottom bars, so no pixel is filled twice. h must
            // be at least 2t.
            return fill(rgb, x, y + t, t, h - 2 * t).fill(rgb, x + w - t, y + t, t, h - 2 * t);
        }

        Part frame(int x, int y, int w, int h) {
            frame = new int[] {x, y, w, h};
            return this;
        }
    }

    /** A sprite: bounding box w x h, drawn with its anchor (ax, ay) at the point the code passes. */
    static final class Spr {
        final int w, h, ax, ay;
        boolean loop;
        final List<Part> parts = new ArrayList<>();

        Spr(int w, int h, int ax, int ay) {
            this.w = w;
            this.h = h;
            this.ax = ax;
            this.ay = ay;
        }

        Part part(int dur) {
            Part p = new Part(dur);
            parts.add(p);
            return p;
        }

        Spr loop() {
            loop = true;
            return this;
        }
    }

    static Spr spr(int w, int h, int ax, int ay) {
        return new Spr(w, h, ax, ay);
    }

    /** A one-part sprite. */
    static Part one(int id, int w, int h, int ax, int ay) {
        // Every one-part sprite lasts 100 ms. The part is returned so callers keep drawing into it
        // after it is registered.
        Spr s = spr(w, h, ax, ay);
        Part p = s.part(100);
        put(id, s);
        return p;
    }

    static final Map<Integer, Spr> SPRITES = new LinkedHashMap<>();

    /** Registers a sprite; it is encoded at the end of addTo, so parts may still be added. */
    static void put(int id, Spr s) {
        // Ids must be unique across every group below. A second definition throws instead of
        // replacing the first.
        if (SPRITES.put(id, s) != null) {
            throw new IllegalStateException("sprite " + id + " defined twice");
        }
    }

    /** Sprite resource, as SpriteFrame and SpritePart.read read it. Compact (8-bit) when every value fits, else wide (16-bit). */
    static byte[] encode(Spr s) {
        // Wide is chosen once for the whole sprite. X and y values must fit a signed byte and
        // widths and heights an unsigned one, so a single anchor of 128 or a single 256-pixel
        // rectangle switches every number in the resource to two bytes.
        boolean wide = !fits8(s.ax, s.ay) || s.w > 255 || s.h > 255;
        boolean dur16 = false;
        for (Part p : s.parts) {
            // A part without its own Frame gets the bounding box, both in this size check and when
            // it is written.
            int[] f = p.frame != null ? p.frame : new int[] {0, 0, s.w, s.h};
            wide |= !fits8(f[0], f[1]) || f[2] > 255 || f[3] > 255;
            for (int[] r : p.rects) {
                wide |= !fits8(r[1], r[2]) || r[3] > 255 || r[4] > 255;
            }
            // One duration above 255 makes every duration two bytes wide, high byte first.
            dur16 |= p.dur > 255;
            if (p.dur < 1 || p.dur > 65535) {
                throw new IllegalStateException("duration " + p.dur);
            }
        }
        int n = s.parts.size();
        // The count must fit in one byte and stay below 255, the value written into each part's
        // slot below.
        if (n < 1 || n > 254) {
            throw new IllegalStateException("part count " + n);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Flag byte: bit 0 means wide numbers, bit 1 means 16-bit durations.
        o.write((wide ? 1 : 0) | (dur16 ? 2 : 0));
        o.write(n);
        o.write(s.loop ? 1 : 0);
        // The fourth header byte is always 0.
        o.write(0);
        num(o, wide, s.ax, s.ay, s.w, s.h);
        for (int i = 0; i < n; i++) {
            o.write(255);                      // every part inline
        }
        for (Part p : s.parts) {
            if (dur16) {
                o.write(p.dur >> 8);
            }
            o.write(p.dur);
        }
        for (int i = 0; i < n; i++) {
            o.writeBytes(new byte[] {(byte) 0xFF, (byte) 0x80, (byte) 0x80, (byte) 0x80}); // neutral, no tint
        }
        o.write(0);                            // ignored byte
        for (Part p : s.parts) {
            o.writeBytes(new byte[wide ? 4 : 2]); // ignored part header
            int[] f = p.frame != null ? p.frame : new int[] {0, 0, s.w, s.h};
            o.write(1);
            o.write(0);                        // Frame id 0
            num(o, wide, f[0], f[1], f[2], f[3]);
            if (p.rects.size() > 255) {
                throw new IllegalStateException("too many rectangles");
            }
            o.write(p.rects.size());
            for (int[] r : p.rects) {
                o.write(2);                    // fillRect
                // Only the low 24 bits of rgb are written, red first.
                o.write(r[0] >> 16);
                o.write(r[0] >> 8);
                o.write(r[0]);
                num(o, wide, r[1], r[2], r[3], r[4]);
            }
        }
        return o.toByteArray();
    }

    static boolean fits8(int a, int b) {
        return a >= -128 && a <= 127 && b >= -128 && b <= 127;
    }

    /**
     * Numbers are big-endian. write(int) keeps only the low 8 bits, so in compact form -4 is
     * written as 0xFC, and in wide form 300 becomes 0x01 0x2C.
     */
    static void num(ByteArrayOutputStream o, boolean wide, int... v) {
        for (int x : v) {
            if (wide) {
                o.write(x >> 8);
            }
            o.write(x);
        }
    }

    static int dark(int rgb) {
        // Halves each channel, and the mask drops the bit that shifts down from the channel above.
        // Example: 0xFFD000 gives 0x7F6800.
        return ((rgb >> 1) & 0x7F7F7F);
    }

    static int light(int rgb) {
        // Sets bit 6 of each channel, so channels that already have it set do not change. Example:
        // 0x208020 gives 0x60C060.
        return rgb | 0x404040;
    }

    // ---------------------------------------------------------------- colours

    static final int GOLD = 0xFFD000, BROWN = 0x6A4A20, PAPER = 0xF0E0B0, WHITE = 0xFFFFFF, BLACK = 0x000000,
            GREY = 0x808080, GREEN = 0x30B030, RED = 0xD02020, SKIN = 0xF0C090;

    /** Colour of temples 1..8 (9 and 10 reuse temple 1's pictures), their preview and their landmark sprite ids. */
    static final int[] TEMPLE_RGB = {0x208020, 0xC0A060, 0x607080, 0xA06030, 0xB02010, 0x3080C0, 0xD0E8F0, 0x5050A0};
    static final int[] PREVIEW_IDS = {66007, 66012, 66013, 66011, 66009, 66010, 66015, 66014};
    static final int[] LANDMARK_IDS = {65829, 65828, 65831, 65834, 65836, 65833, 65835, 65832};

    // ---------------------------------------------------------------- all sprites

    static void addTo(Map<Integer, byte[]> res) {
        // SPRITES is static, so it is emptied first. Without this a second call would throw on the
        // first id.
        SPRITES.clear();
        menus();
        hud();
        puzzle();
        scenery();
        achievements();
        helpPages();
        matchBoard();
        // Encoding waits until every group has run, so parts and loop flags set after put still
        // reach the resource. The map keeps definition order.
        for (Map.Entry<Integer, Spr> e : SPRITES.entrySet()) {
            res.put(e.getKey(), encode(e.getValue()));
        }
        res.put(65647, png(160, 96, new int[][] {   // title screen picture (state 36), a PNG entry
            {BROWN, 0, 0, 160, 96}, {GOLD, 4, 4, 152, 88}, {0xB08000, 50, 60, 60, 28}, {0xC09000, 60, 44, 40, 16},
            {0xD0A000, 70, 32, 20, 12}, {BLACK, 75, 70, 10, 18}}));
        res.put(1703949, new byte[0]);         // palette list: no palettes (no palettised images are used)
    }

    /** Menu skin, loading bars, logos and menu icons (TempleGame group 4, DCDorado). */
    static void menus() {
        // intro animation (state 35): drawn at the screen centre, played once; a logo plate that grows
        Spr intro = spr(96, 48, 48, 24);
        // Plate k is 32k by 16k and centred on 48,24, so part 3 fills the 96x48 box. Its white
        // inner rectangle is a quarter of its width and height.
        for (int k = 1; k <= 3; k++) {
            intro.part(600).box(0xE08020, 48 - 16 * k, 24 - 8 * k, 32 * k, 16 * k).fill(WHITE, 48 - 4 * k, 24 - 2 * k, 8 * k, 4 * k);
        }
        put(66006, intro);

        one(65791, 176, 30, 88, 30).fill(0x208020, 0, 18, 176, 12).box(0xC09000, 68, 0, 40, 18); // main menu ground and temple
        one(65792, 150, 22, 75, 0).box(0x207020, 0, 0, 150, 22).fill(GOLD, 2, 18, 146, 2);         // title banner (top)
        one(65858, 32, 56, 0, 56).box(0x906030, 4, 0, 24, 56).fill(GOLD, 10, 10, 4, 4).fill(GOLD, 18, 10, 4, 4); // side totem
        int[] textRows = {65845, 65846, 65847, 65842, 65843, 65844};  // loaded, never drawn
        for (int i = 0; i < textRows.length; i++) {
            // The first three rows use PAPER and the last three a darker paper tone.
            one(textRows[i], 140, 16, 70, 8).box(i < 3 ? PAPER : 0xE0C890, 0, 0, 140, 16);
        }
        one(65848, 140, 20, 70, 10).box(0xF0A030, 0, 0, 140, 20);   // list row: selected
        one(65849, 140, 20, 70, 10).box(0xF8ECC8, 0, 0, 140, 20);   // list row: even
        one(65850, 140, 20, 70, 10).box(0xEAD8A8, 0, 0, 140, 20);   // list row: odd

        // 3x3 tile sets (TL, T, TR, L, centre, R, BL, B, BR): menu panels and popup dialogs
        ninePiece(new int[] {65895, 65889, 65890, 65897, 65893, 65896, 65892, 65894, 65891}, 16, 4, PAPER, BROWN);
        ninePiece(new int[] {65904, 65905, 65899, 65903, 65900, 65901, 65898, 65902, 65906}, 16, 4, 0xD8E0F0, 0x203060);

        // rows drawn by TempleGame.drawSpriteRow: left cap, repeated body, right cap (anchor: left, vertical middle)
        capRow(65886, 65887, 65888, 6, 8, 18, 0x902020);     // title band
        capRow(65881, 65882, 65883, 4, 8, 6, 0xC09030);      // band along a panel's top edge
        one(65884, 10, 10, 5, 5).box(GOLD, 0, 0, 10, 10);    // corner ornaments
        one(65885, 10, 10, 5, 5).box(GOLD, 0, 0, 10, 10);
        capRow(65928, 65929, 65930, 4, 8, 10, 0x404040);     // loading bar, empty
        capRow(65925, 65926, 65927, 4, 8, 10, GREEN);        // loading bar, full

        // paper band behind titles and results (drawScrollBackground): Frame 0 height 0 keeps it level
        one(65788, 8, 44, 0, 0).box(0xC0A070, 0, 0, 8, 44);
        one(65789, 16, 44, 16, 0).fill(BROWN, 0, 0, 16, 3).fill(PAPER, 0, 3, 16, 38).fill(BROWN, 0, 41, 16, 3).frame(0, 0, 16, 0);
        one(65790, 8, 44, 8, 0).box(0xC0A070, 0, 0, 8, 44);

        // scroll arrows: up {idle, pressed, scrolling}, down {...}, left/right {idle, pressed}
        int[] arrowRgb = {0x806040, WHITE, GOLD};
        int[][] arrows = {{65673, 65675, 65674}, {65676, 65678, 65677}, {65679, 65680}, {65681, 65682}};
        for (int d = 0; d < 4; d++) {
            for (int k = 0; k < arrows[d].length; k++) {
                // Up and down arrows are 9x5 and left and right arrows 5x9, all anchored at their
                // centre.
                Spr a = d < 2 ? spr(9, 5, 4, 2) : spr(5, 9, 2, 4);
                arrow(a.part(400), d, arrowRgb[k]);
                if (k == 2) {
                    a.loop().part(200);           // scrolling: blinks
                }
                put(arrows[d][k], a);
            }
        }

        // level select icons (drawn beside the items)
        one(65663, 14, 14, 7, 7).box(GREY, 0, 4, 14, 10).outline(GREY, 2, 3, 0, 8, 6).fill(BLACK, 6, 7, 2, 4); // locked
        one(65658, 14, 14, 7, 7).fill(0xC09000, 0, 0, 14, 4).fill(0xC09000, 1, 5, 3, 7).fill(0xC09000, 10, 5, 3, 7)
                .fill(0xC09000, 0, 12, 14, 2);                                                          // temple
        one(65878, 14, 14, 7, 7).box(0xDE2223, 0, 0, 7, 7).box(0x2E86F7, 7, 0, 7, 7).box(0x31C93A, 0, 7, 7, 7)
                .box(0xF38634, 7, 7, 7, 7);                                                             // temple entrance (gems)
        int[] starIcons = {65797, 66005, 66004, 66003};              // 0..3 stars earned
        for (int n = 0; n < 4; n++) {
            // n gold stars out of three, so index n of starIcons is the icon for n stars.
            put(starIcons[n], stars(spr(28, 8, 14, 4), n, 3, 8));
        }

        // temple previews, by highest temple (new temple dialog)
        for (int t = 0; t < TEMPLE_RGB.length; t++) {
            one(PREVIEW_IDS[t], 48, 40, 24, 20).box(TEMPLE_RGB[t], 4, 28, 40, 12).box(TEMPLE_RGB[t], 10, 16, 28, 12)
                    .box(TEMPLE_RGB[t], 16, 4, 16, 12).fill(BLACK, 20, 30, 8, 10);
        }
    }

    /** The level's HUD, result screen, messages and characters (GameScene). */
    static void hud() {
        int bar = 0x5A3A1A;
        one(65803, 24, 20, 0, 0).fill(bar, 0, 0, 24, 20).fill(GOLD, 0, 18, 24, 2);       // HUD left end
        one(65804, 16, 20, 0, 0).fill(bar, 0, 0, 16, 20).fill(GOLD, 0, 18, 16, 2);       // HUD tile
        one(65802, 48, 20, 48, 0).fill(0x3A2410, 0, 0, 48, 20).fill(GOLD, 0, 0, 2, 20).fill(GOLD, 0, 18, 48, 2); // score plate
        one(65801, 10, 12, 44, -4).box(WHITE, 0, 0, 10, 12).fill(BLACK, 3, 4, 4, 4);     // click-count icon
        Spr digits = spr(9, 12, 30, -4);
        for (int d = 0; d < 10; d++) {
            // The part index equals the digit. The 9-pixel Frame 0 gives each 7-pixel digit 2
            // pixels of spacing.
            digit(digits.part(100), d, 0xFFE060).frame(0, 0, 9, 12);   // advance width 9
        }
        put(65794, digits);
        one(65857, 8, 8, 30, -4).box(RED, 0, 0, 8, 8);

        // level plaque at the top left: normal, won, lost. Frame 0 places the message popup under the HUD.
        int[][] boards = {{65859, GOLD}, {65860, GREEN}, {65861, RED}};
        for (int[] b : boards) {
            one(b[0], 18, 18, -2, -1).box(b[1], 0, 0, 18, 18).fill(BLACK, 4, 5, 3, 3).fill(BLACK, 11, 5, 3, 3)
                    .fill(BLACK, 5, 12, 8, 2).frame(4, 28, 0, 20);
        }
        ninePiece(new int[] {65924, 65923, 65917, 65921, 65916, 65922, 65920, 65918, 65919}, 8, 2, 0xFFF4D0, BROWN);

        // explorer characters: result panel sequences and the critters walking at the bottom
        int[][] people = {{65867, 0xA08040}, {65879, GREEN}, {65866, 0x8080A0}, {65862, 0xA08040}, {65863, 0xA08040},
            {65869, 0xC06020}, {65864, 0x907050}, {65865, 0x907050}, {65868, 0xB07040}, {65871, RED}};
        for (int[] p : people) {
            Spr s = spr(12, 20, 6, 20).loop();
            for (int k = 0; k < 2; k++) {
                // The second part shifts each leg one pixel outward, giving the looping figure a
                // two-step walk.
                s.part(200).fill(SKIN, 3, 0, 6, 6).fill(p[1], 1, 6, 10, 8).fill(BROWN, k == 0 ? 2 : 1, 14, 3, 6)
                        .fill(BROWN, k == 0 ? 7 : 8, 14, 3, 6);
            }
            put(p[0], s);
        }

        one(65880, 176, 48, 0, 48).fill(0xFFF0A0, 0, 0, 176, 48).fill(0xFFE070, 0, 16, 176, 16);  // 3-star sweep
        Spr coin = spr(12, 12, 6, 12).loop();
        coin.part(300).fill(GOLD, 2, 0, 8, 12).fill(GOLD, 0, 2, 12, 8).fill(WHITE, 3, 3, 2, 2);
        coin.part(300).fill(GOLD, 2, 0, 8, 12).fill(GOLD, 0, 2, 12, 8);
        put(65758, coin);

        // tutorial: four direction hints around the cursor, the target block marker and the cursor bubble
        int[][] hints = {{65877, 0}, {65876, 1}, {65874, 2}, {65875, 3}};    // up, down, left, right
        for (int[] h : hints) {
            // The anchor offset places each hint beside the point. ay 16 draws the up arrow 16
            // pixels above it, and ay -12 draws the down arrow 12 pixels below. Left and right
            // work the same way on x.
            Spr s = h[1] < 2 ? spr(9, 5, 4, h[1] == 0 ? 16 : -12) : spr(5, 9, h[1] == 2 ? 16 : -12, 4);
            arrow(s.loop().part(400), h[1], WHITE);
            s.part(200);                                                  // blinks
            put(h[0], s);
        }
        Spr mark = spr(9, 5, 4, 24).loop();
        // ay 24 draws the marker arrow 24 pixels above the point it is given.
        arrow(mark.part(400), 1, GOLD);
        mark.part(200);
        put(65841, mark);
        one(65853, 60, 18, 30, 9).box(WHITE, 0, 0, 60, 18);

        int[][] banners = {{65840, 1}, {65839, 2}, {65838, 3}};            // star banners for 1, 2, 3 stars
        for (int[] b : banners) {
            put(b[0], stars(spr(56, 16, 28, 8).loop(), b[1], 3, 16));
        }
        Spr row = spr(28, 8, 14, 4);                                      // star rows: 3, 2, 1 stars
        for (int n = 3; n >= 1; n--) {
            // Parts run from 3 stars down to 1, so part 0 shows three.
            starsPart(row.part(100), n, 3, 8);
        }
        put(65837, row);

        Spr shine = spr(4, 4, 2, 2).loop();                               // light particles (life = 800 ms)
        shine.part(400).fill(0xFFFFC0, 0, 0, 4, 4);
        shine.part(400).fill(GOLD, 1, 1, 2, 2);
        put(65952, shine);
        int[][] sparkles = {{65856, WHITE}, {65854, GOLD}, {65855, 0xF08020}};
        for (int[] sp : sparkles) {
            one(sp[0], 3, 3, 1, 1).fill(sp[1], 0, 0, 3, 3);
        }
    }

    /** Block sprites of GameScreen2 (type x shape, the spriteIds table in GameScreen2.loadSprites), cursor, markers and effects. */
    static final int[][] BLOCK_IDS = {{65683, 65684}, {-1, -1, 65685, -1, 65686},
        {65688, 65689, 65692, 65693, 65694, 65690, 65691}, {65744, 65750, 65747, 65748, 65749, 65745, 65746},
        {65716, 65719, 65718, 65717, 65722, 65721, 65720}, {65723, 65724, 65726, 65728, 65729, 65727, 65725},
        {65695, 65696, 65698, 65700, 65701, 65697, 65699}, {65730, 65732, 65736, 65735, 65731, 65733, 65734},
        {65709, 65710, 65711, 65713, 65712, 65714, 65715}, {65743, 65741, 65737, 65738, 65739, 65742, 65740},
        {65702, 65708, 65704, 65705, 65706, 65707, 65703}, {65751, 65752, 65753, 65754, 65755, 65756, 65757}};
    /** Shape (variant) to size in 18-pixel tiles. */
    static final int[][] SHAPES = {{1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {2, 2}, {4, 2}};
    /** Type to colour: idol, pedestal, plain, solid, explosive, fragile, splitter, linked, shrinker, grower, ghost, hover. */
    static final int[] BLOCK_RGB = {GOLD, 0x8050C0, 0xC8A068, 0x4A4A4A, 0xDE2223, 0x2E86F7, 0xF38634, 0x9F32AA,
        0x31BCFD, 0x31C93A, 0xA8C0C8, 0xFFFF40};

    static void puzzle() {
        for (int type = 0; type < BLOCK_IDS.length; type++) {
            for (int v = 0; v < BLOCK_IDS[type].length; v++) {
                if (BLOCK_IDS[type][v] != -1) {
                    // The variant is the shape index, except for the grown idol, which takes the
                    // 2x2 shape. -1 marks a type and shape with no sprite. Example: variant 6 is
                    // 4x2 tiles, a 72x36 sprite anchored at 36,18.
                    int shape = type == 0 && v == 1 ? 5 : v;              // the grown idol (variant 1) is 2x2
                    int w = 18 * SHAPES[shape][0], h = 18 * SHAPES[shape][1];
                    Spr s = spr(w, h, w / 2, h / 2).loop();
                    block(s.part(1000), type, w, h);
                    put(BLOCK_IDS[type][v], s);
                }
            }
        }

        int[][] cursors = {{65793, WHITE}, {65872, 0x40FF40}, {65873, GREY}};  // normal, over a removable block, unused
        for (int[] c : cursors) {
            one(c[0], 13, 13, 6, 6).fill(BLACK, 0, 5, 13, 3).fill(BLACK, 5, 0, 3, 13).fill(c[1], 1, 6, 11, 1)
                    .fill(c[1], 6, 1, 1, 11);
        }
        int[][] markers = {{65800, WHITE}, {65798, 0x40E0FF}, {65799, 0xFF40FF}};  // block markers 0 (plain), 1 (freeze), 2 (grow)
        for (int[] m : markers) {
            one(m[0], 8, 8, 4, 4).box(m[1], 0, 0, 8, 8).fill(BLACK, 3, 3, 2, 2);
        }
        Spr target = spr(20, 3, 10, 10).loop();                          // glowing spot on top of the pedestal
        target.part(600).fill(WHITE, 0, 0, 20, 3);
        target.part(300).fill(GOLD, 2, 1, 16, 1);
        put(65687, target);

        Spr crash = spr(36, 36, 18, 18);                                  // idol breaks into four pieces
        for (int k = 0; k < 4; k++) {
            int d = 4 * k;
            // Each part moves the four 8-pixel pieces 4 more pixels out from the centre along both
            // axes. At k = 3 they start 12 pixels further out than at k = 0.
            crash.part(150).box(GOLD, 9 - d, 9 - d, 8, 8).box(GOLD, 19 + d, 9 - d, 8, 8).box(GOLD, 9 - d, 19 + d, 8, 8)
                    .box(GOLD, 19 + d, 19 + d, 8, 8);
        }
        put(65851, crash);
        Spr burst = spr(24, 24, 12, 12);                                  // block destroyed: expanding ring
        for (int k = 1; k <= 3; k++) {
            // Ring k is 8k pixels square and centred on 12,12, so the third ring fills the whole
            // 24x24 box.
            burst.part(80).outline(0xFFA020, 2, 12 - 4 * k, 12 - 4 * k, 8 * k, 8 * k);
        }
        put(65795, burst);
        Spr dust = spr(24, 24, 12, 12);                                   // and dust
        for (int k = 0; k < 3; k++) {
            dust.part(120).fill(0xA09080, 8 - 3 * k, 14 - k, 4, 4).fill(0xA09080, 12 + 3 * k, 14 - k, 4, 4)
                    .fill(0xA09080, 10, 10 - 3 * k, 4, 4);
        }
        put(65796, dust);
    }

    /** One block: a box of the type's colour with a mark that tells the special types apart. */
    static void block(Part p, int type, int w, int h) {
        int rgb = BLOCK_RGB[type];
        // Returns before the base box, so the hover sprite is only a 2-pixel outline over whatever
        // lies beneath.
        if (type == 11) {                                                // hover highlight over a block
            p.outline(rgb, 2, 0, 0, w, h);
            return;
        }
        p.box(rgb, 0, 0, w, h);
        int cx = w / 2, cy = h / 2;
        switch (type) {
            case 0:                                                      // idol: a face
                p.fill(BLACK, w / 4 - 1, h / 3, w / 6, h / 6).fill(BLACK, w - w / 4 - w / 6 + 1, h / 3, w / 6, h / 6)
                        .fill(BLACK, w / 3, h * 2 / 3, w / 3, 2);
                break;
            case 1:                                                      // pedestal: a light top slab
                p.fill(light(rgb), 1, 1, w - 2, 4);
                break;
            case 2:
            case 3:
                p.fill(light(rgb), 1, 1, w - 2, 2);
                break;
            case 4:                                                      // explosive: a fuse
                p.fill(BLACK, cx - 3, cy - 3, 6, 6).fill(GOLD, cx - 1, cy - 1, 2, 2);
                break;
            case 5:                                                      // fragile: cracks
                p.fill(WHITE, cx - 5, cy - 1, 4, 1).fill(WHITE, cx - 2, cy, 4, 1).fill(WHITE, cx + 1, cy + 1, 4, 1);
                break;
            case 6:                                                      // splitter: tile seams
                // Seams are 9 pixels apart, half an 18-pixel tile, so an 18x18 block gets one seam
                // each way.
                for (int x = 9; x < w; x += 9) {
                    p.fill(dark(rgb), x, 1, 1, h - 2);
                }
                for (int y = 9; y < h; y += 9) {
                    p.fill(dark(rgb), 1, y, w - 2, 1);
                }
                break;
            case 7:                                                      // linked: chain links
                p.outline(WHITE, 1, cx - 6, cy - 2, 6, 4).outline(WHITE, 1, cx, cy - 2, 6, 4);
                break;
            case 8:                                                      // shrinker: a small square inside
                p.outline(WHITE, 1, cx - 4, cy - 4, 8, 8);
                break;
            case 9:                                                      // grower: a plus
                p.fill(WHITE, cx - 4, cy - 1, 8, 2).fill(WHITE, cx - 1, cy - 4, 2, 8);
                break;
            // Only type 10 reaches here, since type 11 returned above.
            default:                                                     // ghost: pale with a hollow
                p.fill(WHITE, cx - 3, cy - 3, 6, 6);
                break;
        }
    }

    /** Parallax scenery (LayerScene), critter-free: layers are anchored at their bottom left and tiled. */
    static void scenery() {
        one(65819, 32, 10, 0, 10).fill(0x105010, 0, 4, 32, 6).fill(0x105010, 4, 0, 3, 4).fill(0x105010, 20, 1, 4, 3);
        one(65820, 32, 24, 0, 24).fill(0x6B4A2A, 0, 0, 32, 24).fill(0x30A030, 0, 0, 32, 4); // ground: its height is the floor line
        one(65821, 48, 34, 0, 34).fill(0x1F6A2A, 0, 14, 48, 20).fill(0x1F6A2A, 6, 4, 16, 10).fill(0x1F6A2A, 30, 8, 12, 6);
        one(65822, 64, 60, 0, 60).fill(0x5A3A1A, 14, 30, 6, 30).fill(0x2E8040, 4, 6, 26, 26).fill(0x5A3A1A, 46, 40, 4, 20)
                .fill(0x2E8040, 38, 24, 20, 18);
        one(65823, 80, 80, 0, 80).fill(0x4A9A60, 0, 50, 80, 30).fill(0x4A9A60, 10, 20, 22, 30).fill(0x4A9A60, 48, 34, 20, 16);
        one(65817, 96, 100, 0, 100).fill(0x6AAA80, 0, 70, 96, 30).fill(0x6AAA80, 20, 50, 40, 20);

        // per scenery set (TempleGame temple -> LayerScene.layerMap row): backdrop, tiled ridge, far band, clouds
        int[][] sets = {{65818, 65813, 65809, 65805, 0x708860}, {65825, 65814, 65811, 65807, 0x304070},
            {65826, 65816, 65812, 65808, 0x705060}, {65824, 65815, 65810, 65806, 0xC0A060}};
        for (int[] s : sets) {
            // The ridge uses c lightened once and the far band c lightened twice.
            int c = s[4];
            one(s[0], 100, 90, 0, 90).fill(c, 0, 72, 100, 18).fill(c, 12, 54, 76, 18).fill(c, 24, 36, 52, 18)
                    .fill(c, 36, 18, 28, 18).fill(c, 44, 6, 12, 12);                 // stepped pyramid
            one(s[1], 64, 50, 0, 50).fill(light(c), 0, 30, 64, 20).fill(light(c), 16, 18, 24, 12);
            one(s[2], 64, 70, 0, 70).fill(light(light(c)), 0, 40, 64, 30).fill(light(light(c)), 30, 20, 20, 20);
            one(s[3], 28, 8, 0, 0).fill(WHITE, 0, 3, 28, 5).fill(WHITE, 6, 0, 12, 3);
        }

        // the temple of each level (looping), drawn once on the ground
        for (int t = 0; t < TEMPLE_RGB.length; t++) {
            Spr s = spr(60, 50, 30, 50).loop();
            s.part(1000).box(TEMPLE_RGB[t], 0, 30, 60, 20).box(TEMPLE_RGB[t], 8, 14, 44, 16).box(TEMPLE_RGB[t], 18, 0, 24, 14)
                    .fill(BLACK, 24, 36, 12, 14);
            put(LANDMARK_IDS[t], s);
        }
        one(65760, 32, 14, 0, 0).fill(BLACK, 0, 0, 32, 14);         // cinema bars, top and bottom
        one(65759, 32, 14, 0, 14).fill(BLACK, 0, 0, 32, 14);

        Spr flare = spr(16, 16, 8, 8).loop();                             // lens flare pieces 0..6 (6 = the sun)
        int[] sizes = {4, 6, 3, 8, 5, 2, 16};
        for (int sz : sizes) {
            // Every piece is centred on 8,8, so the 16-pixel sun fills the sprite.
            flare.part(100).fill(sz == 16 ? 0xFFF8C0 : 0xFFFFE0, 8 - sz / 2, 8 - sz / 2, sz, sz);
        }
        put(65852, flare);
    }

    /** Achievement grid (GridMenu): 30 icons, cell frame, locked cell and cursor. */
    static final int[] ACHIEVEMENT_IDS = {65955, 65957, 65956, 65972, 65962, 65963, 65964, 65961, 65965, 65966, 65959,
        65986, 65975, 65971, 65973, 65976, 65967, 65969, 65968, 65984, 65983, 65985, 65977, 65982, 65978, 65979, 65981,
        65980, 65970, 65987};

    static void achievements() {
        for (int i = 0; i < 30; i++) {
            // Colour by index range: 0..3 gold, 4..10 the block type of the same index, 11..18 and
            // 28 green, 19..22 blue, 23..27 orange, 29 pale.
            int rgb = i < 4 ? GOLD : i < 11 ? BLOCK_RGB[i] : i < 19 || i == 28 ? 0x40A040 : i < 23 ? 0x4080E0 : i < 28 ? 0xE06020 : 0xFFE890;
            Part p = one(ACHIEVEMENT_IDS[i], 20, 20, 10, 10).box(rgb, 0, 0, 20, 20);
            // Pip count by index range: 0..3 get 4 down to 1, 4..10 get 1, 11..18 get 2..9, 19..22
            // get 1..4, 23..27 get 2..6, and 28 and 29 get none.
            int n = i < 4 ? 4 - i : i < 11 ? 1 : i < 19 ? i - 9 : i < 23 ? i - 18 : i < 28 ? i - 21 : 0;
            for (int k = 0; k < n; k++) {                               // pips: how hard or how far
                // Pips go four to a row on a 4-pixel pitch. Pip 5 sits at 7,7, and nine pips need
                // three rows.
                p.fill(WHITE, 3 + (k % 4) * 4, 3 + (k / 4) * 4, 2, 2);
            }
        }
        one(65960, 24, 24, 12, 12).box(0x302010, 0, 0, 24, 24);     // empty cell
        one(65958, 20, 20, 10, 10).box(0x606060, 0, 0, 20, 20).fill(0x404040, 8, 5, 4, 7).fill(0x404040, 8, 14, 4, 2); // locked
        Spr cur = spr(28, 28, 14, 14).loop();
        cur.part(400).outline(GOLD, 2, 0, 0, 28, 28);
        cur.part(200).outline(WHITE, 1, 1, 1, 26, 26);
        put(65974, cur);
    }

    /** Help pages (TextScreen): page title banners and the 3x3 panel frame plus its side decoration. */
    static void helpPages() {
        int[] pageRgb = {0xC04020, 0x2070C0, 0x20A040, 0xA040C0, 0xD0A000};
        for (int i = 0; i < 5; i++) {
            one(65988 + i, 110, 18, 55, 0).box(pageRgb[i], 0, 0, 110, 18).fill(WHITE, 8, 7, 94, 4);
        }
        ninePiece(new int[] {65993, 65994, 65995, 65996, 65997, 65998, 65999, 66000, 66001}, 12, 3, PAPER, 0x503010);
        one(66002, 6, 6, 3, 3).box(GOLD, 0, 0, 6, 6);
    }

    /** Temple entrance gem game (MatchBoard): 20x20 cells, frame pieces, gems, cursor, timer and progress bar. */
    static void matchBoard() {
        int cell = 20;
        // frame piece per border code 0..13 (MatchBoard.load): which sides face the board edge (T, L, R, B)
        int[] pieceIds = {65764, 65765, 65783, 65766, 65784, 65767, 65781, 65763, 65785, 65768, 65769, 65770, 65786, 65771};
        String[] sides = {"TL", "T", "TLR", "TR", "TLB", "L", "", "TLRB", "TRB", "R", "LB", "B", "LRB", "RB"};
        for (int i = 0; i < 14; i++) {
            Part p = one(pieceIds[i], cell, cell, 0, 0).fill(0x2A1A0A, 0, 0, cell, cell);
            String s = sides[i];
            // One 2-pixel edge per letter. Piece 6, with no letters, has no edge.
            if (s.contains("T")) p.fill(0xC09030, 0, 0, cell, 2);
            if (s.contains("B")) p.fill(0xC09030, 0, cell - 2, cell, 2);
            if (s.contains("L")) p.fill(0xC09030, 0, 0, 2, cell);
            if (s.contains("R")) p.fill(0xC09030, cell - 2, 0, 2, cell);
        }
        // gems by tile type: stone (3), colours (4..10 and 13..19), falling rock (20..22).
        // Parts: 0 appearing, 1 normal, 2 selected, 3 normal (the last part is the resting look)
        int[][] gems = {{65782, 0x606060}, {65778, 0xDE2223}, {65935, 0x2E86F7}, {65931, 0xF38634}, {65774, 0x9F32AA},
            {65772, 0x31BCFD}, {65776, 0x31C93A}, {65932, 0x678998}, {65761, 0x928451}};
        for (int[] g : gems) {
            Spr s = spr(cell, cell, 0, 0);
            s.part(100).box(g[1], 6, 6, 8, 8);
            s.part(100).box(g[1], 2, 2, 16, 16);
            s.part(100).outline(WHITE, 2, 0, 0, cell, cell).box(g[1], 2, 2, 16, 16);
            s.part(100).box(g[1], 2, 2, 16, 16);
            put(g[0], s);
        }
        Spr cur = spr(cell, cell, 0, 0).loop();
        cur.part(300).outline(WHITE, 2, 0, 0, cell, cell);
        cur.part(300).outline(GOLD, 2, 0, 0, cell, cell);
        put(65780, cur);
        Spr hint = spr(cell, cell, 0, 0);                                // hint bounce, played once
        for (int k = 0; k < 4; k++) {
            hint.part(100).outline(k % 2 == 0 ? WHITE : GOLD, 1 + k % 2, 0, 0, cell, cell);
        }
        put(65937, hint);

        one(65934, 176, 18, 88, 112).box(0x603010, 0, 0, 176, 18);  // title band above the board
        one(65933, 176, 220, 88, 110).fill(0x103818, 0, 0, 176, 220).outline(0x205830, 4, 0, 0, 176, 220); // backdrop
        Spr flyer = spr(6, 6, 3, 3).loop();                               // gem flying to the progress bar (life 500 ms)
        flyer.part(250).box(GOLD, 0, 0, 6, 6);
        flyer.part(250).fill(WHITE, 1, 1, 4, 4);
        put(65936, flyer);
        Spr progress = spr(100, 8, 50, 107);                              // 12 parts: cleared groups; Frame 0 = its middle
        for (int k = 0; k < 12; k++) {
            Part p = progress.part(100).box(0x302010, 0, 0, 100, 8).frame(0, -103, 100, 8);
            if (k > 0) {
                // The inner fill grows with k up to the full 98 pixels at k = 11. Part 0 shows the
                // empty bar, and part 1 is 8 pixels wide.
                p.fill(GOLD, 1, 1, 98 * k / 11, 6);
            }
        }
        put(65944, progress);
        one(65787, 120, 8, 0, 4).fill(0x402010, 0, 0, 120, 8);     // timer: background, fill, frame
        one(65762, 120, 8, 0, 4).fill(0x40D040, 0, 0, 120, 8);
        one(65954, 120, 8, 0, 4).outline(WHITE, 1, 0, 0, 120, 8);
    }

    // ---------------------------------------------------------------- shape helpers

    /** Nine same-size tiles anchored at their top left: TL, T, TR, L, centre, R, BL, B, BR. */
    static void ninePiece(int[] ids, int tile, int bw, int fill, int border) {
        for (int k = 0; k < 9; k++) {
            Part p = one(ids[k], tile, tile, 0, 0).fill(fill, 0, 0, tile, tile);
            // Row and column of tile k in the 3x3 grid. Edge tiles get the border on their outer
            // side only, corners on two sides, and the centre on none.
            int row = k / 3, col = k % 3;
            if (row == 0) p.fill(border, 0, 0, tile, bw);
            if (row == 2) p.fill(border, 0, tile - bw, tile, bw);
            if (col == 0) p.fill(border, 0, 0, bw, tile);
            if (col == 2) p.fill(border, tile - bw, 0, bw, tile);
        }
    }

    /** Left cap, body and right cap of a horizontal band, anchored at their left edge and vertical middle. */
    static void capRow(int left, int body, int right, int capW, int bodyW, int h, int rgb) {
        // The outer column skips its top and bottom pixels, so those two corner pixels stay
        // unfilled.
        one(left, capW, h, 0, h / 2).fill(dark(rgb), 0, 1, 1, h - 2).fill(rgb, 1, 0, capW - 1, h).fill(dark(rgb), 1, 0, capW - 1, 1)
                .fill(dark(rgb), 1, h - 1, capW - 1, 1);
        one(body, bodyW, h, 0, h / 2).fill(rgb, 0, 0, bodyW, h).fill(dark(rgb), 0, 0, bodyW, 1).fill(dark(rgb), 0, h - 1, bodyW, 1);
        // Mirror of the left cap: the dark side column is the last one, and its two corner pixels
        // stay unfilled.
        one(right, capW, h, 0, h / 2).fill(rgb, 0, 0, capW - 1, h).fill(dark(rgb), capW - 1, 1, 1, h - 2)
                .fill(dark(rgb), 0, 0, capW - 1, 1).fill(dark(rgb), 0, h - 1, capW - 1, 1);
    }

    /** Triangle pointing up (0), down (1), left (2) or right (3) in a 9x5 or 5x9 box. */
    static Part arrow(Part p, int dir, int rgb) {
        for (int i = 0; i < 5; i++) {
            // Row i is 1 + 2i pixels long and centred on pixel 4. Row 0 is the 1-pixel tip and row
            // 4 spans all 9 pixels. pos puts the tip at the top or left for directions 0 and 2,
            // and at the bottom or right for 1 and 3.
            int len = 1 + 2 * i, pos = dir == 0 || dir == 2 ? i : 4 - i;
            if (dir < 2) {
                p.fill(rgb, 4 - i, pos, len, 1);
            } else {
                p.fill(rgb, pos, 4 - i, 1, len);
            }
        }
        return p;
    }

    /** A row of `count` star squares of size `size` (2 px apart), the first `n` gold. */
    static Spr stars(Spr s, int n, int count, int size) {
        starsPart(s.part(100), n, count, size);
        return s;
    }

    static void starsPart(Part p, int n, int count, int size) {
        for (int k = 0; k < count; k++) {
            if (k < n) {
                // Stars sit size + 2 apart. Three 8-pixel stars start at 0, 10 and 20 and end at
                // 28, the width of the star sprites. Three 16-pixel stars end at 52, inside the
                // 56-pixel banners.
                p.box(GOLD, k * (size + 2), 0, size, size);
            } else {
                p.outline(0x806040, 1, k * (size + 2), 0, size, size);
            }
        }
    }

    /** Seven-segment digit, 7x12. */
    static Part digit(Part p, int d, int rgb) {
        int[][] seg = {{1, 0, 5, 2}, {5, 1, 2, 5}, {5, 6, 2, 5}, {1, 10, 5, 2}, {0, 6, 2, 5}, {0, 1, 2, 5}, {1, 5, 5, 2}};
        // on[d] lists the lit segments of digit d, so d must be 0..9.
        String[] on = {"abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"};
        for (char c : on[d].toCharArray()) {
            // The letters a..g select rows of seg in order: a top, b upper right, c lower right, d
            // bottom, e lower left, f upper left, g middle.
            int[] r = seg[c - 'a'];
            p.fill(rgb, r[0], r[1], r[2], r[3]);
        }
        return p;
    }

    // ---------------------------------------------------------------- PNG files read by absolute path

    /** Opaque PNG of filled rectangles {rgb, x, y, w, h}, painted in order. */
    static byte[] png(int w, int h, int[][] rects) {
        // TYPE_INT_RGB has no alpha, so the PNG is opaque. Rectangles are painted in order, later
        // ones over earlier ones. Any rectangle reaching outside the image makes setRGB throw.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int[] r : rects) {
            for (int y = r[2]; y < r[2] + r[4]; y++) {
                for (int x = r[1]; x < r[1] + r[3]; x++) {
                    img.setRGB(x, y, r[0]);
                }
            }
        }
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            return b.toByteArray();
        } catch (IOException e) {
            // The checked exception is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** 3x5 pixel glyphs "1 2 3 4 5 / 6 7 8 9" in 4-pixel cells (the more-games page counter "1/3"). */
    static byte[] glyphStrip() {
        String[] g = {"010110010010111", "111001111100111", "111001111001111", "101101111001001", "111100111001111",
            "001001010100100", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        List<int[]> r = new ArrayList<>();
        // The background covers the whole strip, and glyph pixels are painted over it.
        r.add(new int[] {0x333333, 0, 0, 40, 5});
        for (int i = 0; i < g.length; i++) {
            for (int p = 0; p < 15; p++) {
                if (g[i].charAt(p) == '1') {
                    // Each glyph string is 3 columns by 5 rows, read row by row. Character p lands
                    // at column p % 3 and row p / 3 of cell i, and cells are 4 pixels wide. Ten
                    // cells make the strip 40 pixels.
                    r.add(new int[] {WHITE, 4 * i + p % 3, p / 3, 1, 1});
                }
            }
        }
        return png(40, 5, r.toArray(new int[0][]));
    }

    static Map<String, byte[]> pngFiles() {
        Map<String, byte[]> f = new LinkedHashMap<>();
        f.put("logo_12.png", png(120, 60, new int[][] {{WHITE, 0, 0, 120, 60}, {0xFF8F00, 8, 8, 104, 44}, {WHITE, 40, 20, 40, 20}}));
        f.put("logo_3.png", png(120, 60, new int[][] {{0x1060C0, 0, 0, 120, 60}, {WHITE, 8, 8, 104, 44}, {0x1060C0, 40, 20, 40, 20}}));
        f.put("Wall2_QQ_smsBG.png", png(168, 160, new int[][] {{0x506070, 0, 0, 168, 160}, {0x30404C, 4, 4, 160, 152}}));
        f.put("QQ/Mark_vh.png", png(12, 12, new int[][] {{0xE0A000, 0, 0, 12, 12}, {GOLD, 1, 1, 10, 10}, {0xE0A000, 4, 3, 4, 6}}));
        f.put("moregame/0000.png", png(8, 12, new int[][] {{0x666666, 0, 0, 8, 12}, {WHITE, 0, 5, 2, 2}, {WHITE, 2, 3, 2, 6}, {WHITE, 4, 1, 2, 10},
            {WHITE, 6, 0, 2, 12}}));                                          // arrow pointing left
        f.put("moregame/0001.png", png(8, 8, new int[][] {{GREY, 0, 0, 8, 8}}));
        f.put("moregame/0002.png", png(16, 32, new int[][] {{WHITE, 0, 0, 16, 16}, {GREY, 0, 16, 16, 16}})); // blinking halves
        f.put("moregame/0003.png", glyphStrip());
        f.put("moregame/0004.png", png(120, 50, new int[][] {{0xC04020, 0, 0, 120, 50}, {GOLD, 10, 10, 30, 30}}));
        f.put("moregame/0005.png", png(120, 50, new int[][] {{0x2070C0, 0, 0, 120, 50}, {WHITE, 45, 10, 30, 30}}));
        f.put("moregame/0006.png", png(120, 50, new int[][] {{0x20A040, 0, 0, 120, 50}, {GOLD, 80, 10, 30, 30}}));
        f.put("moregame/0007.png", png(64, 16, new int[][] {{0x2070C0, 0, 0, 32, 16}, {0xC04020, 32, 0, 32, 16}})); // soft-key halves
        f.put("moregame/0008.png", png(5, 4, new int[][] {{0xFF4040, 0, 0, 5, 4}}));
        f.put("moregame/0009.png", png(120, 12, new int[][] {{GOLD, 0, 0, 120, 12}, {0xC04020, 0, 4, 120, 4}}));
        return f;
    }
}
