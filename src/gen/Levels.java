/*
 * Turns text pictures of the puzzle levels and the round boards into the byte records the game
 * reads, and puts them into Gen's resource map under their ids. addTo drives it: defineLevels
 * fills the shared static LEVELS list through level(), and each entry is encoded by encodeLevel
 * and stored at levelId(temple, level). The list is then emptied, defineBoards fills BOARDS
 * through board(), and encodeBoard turns the boards of temples 1 to 10 into records at ids 65637
 * to 65646. A malformed picture, an unknown letter or a repeated level stops the build with an
 * exception that names the level or board.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The puzzle levels (ids 65537.., read by GameScreen2) and the round boards of the MatchBoard mini-game
 * (ids 65637.., read by MatchBoard.load).
 *
 * A puzzle level is drawn as a picture of the world seen from the front. One character is half a tile
 * (9 px) wide, one line is one tile (18 px) high, and the last line stands on the floor. Each block is a
 * rectangle of one character; touching blocks of the same kind use the upper- and the lower-case letter:
 *   I idol        P pedestal (3 or 5 tiles wide, on the floor or on something)
 *   B b plain     S s solid      X x explosive   F f fragile    D d splitter
 *   H h shrinker  G g grower     O o ghost       L l, M m, N n linked blocks of group 1, 2, 3
 * Block sizes: 1..5 tiles wide and 1 high, 2x2 or 4x2, or upright: 1 wide and 2..5 high, or 2 wide and 4 high.
 * A line "mark <row> <col> freeze|grow|plain" puts a marker on the block covering that character (row 0 is the
 * top line of the picture): freeze stops everything for 5 s, grow makes the idol 2x2, plain is only drawn.
 * "par" is the fewest clicks that win the level. The file stores par + 2: GameScene.thresholds are {2, 1, 0}
 * (3 stars up to the stored value - 2 clicks, 2 stars up to - 1, 1 star up to the stored value).
 * In one level of each temple (1-2, 2-5, 3-2, 4-10, 5-5, 6-6, 7-5, 8-3, 9-5) the idol stands over the floor beside
 * its pedestal: the right clicks slide or push it over, a wrong one drops it to the floor and the level is lost.
 *
 * A round board (MatchBoard, level 1 of temples 2..10) is drawn cell by cell, one character per cell, top row
 * first. Its file is one row after another: cols, rows, then one byte per cell (tile + 1, 0 = empty):
 *   R red  B blue  O orange  P purple  C light blue  G green  S slate  (matchable colours)
 *   g grey (matchable)   # stone (stays, the cursor jumps it)   X wall (no cell)   . empty
 * The board of temple t is GameState.levelFiles[t - 1] = id 65636 + t (IntroScene loads it for level 1).
 */
public class Levels {

    // block types of GameScreen2 (blocks[i][2])
    private static final String KINDS = "IPBSXFDHGOLMN";
    /**
     * Parallel to KINDS: a letter's index there picks its type number here. H, G and O get 8, 9
     * and 10, while L, M and N all get 7 and differ only by the group number encodeLevel adds to
     * the flags, so 'M' (index 11) becomes type 7 with group 2.
     */
    private static final int[] KIND_TYPE = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 7, 7, 7};

    /**
     * Id of temple 1 level 1; every puzzle level id is this plus the offset levelId computes.
     */
    private static final int FIRST_LEVEL_ID = 65537;
    /**
     * Boards of temples 1 to 10 take 65637 to 65646, above the highest level id defined here
     * (65627, temple 9 level 12), so none of these levels shares an id with a board.
     */
    private static final int FIRST_BOARD_ID = 65637;
    // GameScene.thresholds[t][l][0]: the stored par is this many clicks above the fewest, so those earn 3 stars
    private static final int THREE_STAR_MARGIN = 2;

    // board characters and the cell byte they stand for
    private static final String BOARD_CHARS = ".g#RBOPCGSX";
    /**
     * Parallel to BOARD_CHARS: a cell character's index there picks its byte here, so 'R' (index
     * 3) is written as 5 and 'X' (index 10) as 24.
     */
    private static final int[] BOARD_VALUES = {0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 24};

    /** one puzzle level: temple, level, par, picture */
    private static final List<Object[]> LEVELS = new ArrayList<>();

    /** the round boards by temple */
    private static final String[] BOARDS = new String[11];

    /**
     * Only queues a level; nothing is checked or encoded until addTo walks LEVELS, so an error in
     * a picture surfaces there, named by temple and level.
     */
    private static void level(int temple, int level, int par, String picture) {
        LEVELS.add(new Object[] {temple, level, par, picture});
    }

    /** the resource id of a level: TEMPLE_LEVEL_TILEIDS[temple-1][adjustLevelIndex(temple, level)] */
    static int levelId(int temple, int level) {
        // Temple 1 numbers its levels from 1 with no gap: level 1 is 65537 and level 8 is 65544.
        if (temple == 1) {
            return FIRST_LEVEL_ID + level - 1;
        }
        // Other temples get ten ids each, starting at their level 2: temple 2 level 2 is 65537 +
        // 10 + 0 = 65547, temple 2 level 11 is 65556, temple 3 level 2 is 65557, and temple 9
        // level 12 is 65537 + 80 + 10 = 65627.
        return FIRST_LEVEL_ID + 10 * (temple - 1) + level - 2;
    }

    /**
     * Each loop below reads a static list that the define call just before it fills, so
     * defineLevels must run before the level loop and defineBoards before the board loop.
     */
    public static void addTo(Map<Integer, byte[]> res) {
        defineLevels();
        for (Object[] l : LEVELS) {
            int temple = (Integer) l[0];
            int level = (Integer) l[1];
            int id = levelId(temple, level);
            // Two level() calls with the same temple and level map to one id and are rejected
            // here, before Gen.add compares the ids with those of the other sources.
            if (res.put(id, encodeLevel((Integer) l[2], (String) l[3], "temple " + temple + " level " + level)) != null) {
                throw new IllegalStateException("level defined twice: temple " + temple + " level " + level);
            }
        }
        // Emptying the list lets a later call of addTo, which runs defineLevels again, encode each
        // level once; without it the second call would meet every level twice and throw at the
        // duplicate check.
        LEVELS.clear();
        defineBoards();
        // BOARDS has eleven slots indexed by temple; slot 0 is never filled or read.
        for (int temple = 1; temple <= 10; temple++) {
            // Temple t's board goes to 65636 + t, so temple 1 is 65637 and temple 10 is 65646;
            // each temple writes a different id.
            res.put(FIRST_BOARD_ID + temple - 1, encodeBoard(BOARDS[temple], "board of temple " + temple));
        }
    }

    /**
     * A second call for the same temple replaces the earlier picture.
     */
    private static void board(int temple, String picture) {
        BOARDS[temple] = picture;
    }

    /** the board format of MatchBoard.load: cols, rows, then the cells row by row */
    static byte[] encodeBoard(String picture, String name) {
        // Blank lines, such as the empty last line of a text block, are dropped, and each row is
        // stripped of surrounding spaces, so a board's indentation never shifts its cells.
        List<String> rows = new ArrayList<>();
        for (String line : picture.split("\n")) {
            if (!line.isBlank()) {
                rows.add(line.strip());
            }
        }
        // The first row fixes the column count and every later row must match it; a picture with
        // no non-blank line leaves the list empty and get(0) throws.
        int cols = rows.get(0).length();
        // Two header bytes, then one byte per cell: the 8x6 board of temple 2 gives 2 + 48 = 50
        // bytes, starting 8, 6.
        byte[] out = new byte[2 + cols * rows.size()];
        out[0] = (byte) cols;
        out[1] = (byte) rows.size();
        int i = 2;
        for (String r : rows) {
            if (r.length() != cols) {
                throw new IllegalArgumentException(name + ": rows of different length");
            }
            for (char c : r.toCharArray()) {
                // Any character outside BOARD_CHARS is rejected, including a space inside a row,
                // so '.' is the way to leave a cell empty.
                int k = BOARD_CHARS.indexOf(c);
                if (k < 0) {
                    throw new IllegalArgumentException(name + ": unknown cell '" + c + "'");
                }
                out[i++] = (byte) BOARD_VALUES[k];
            }
        }
        return out;
    }

    /** the level format of GameScreen2: count, then x y type variant flags per block, then par */
    static byte[] encodeLevel(int par, String picture, String name) {
        // Mark lines may sit anywhere in the text; they are collected apart from the picture lines
        // and applied once all blocks exist.
        List<String> rows = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        // The -1 limit keeps trailing empty strings so they can be trimmed below. Blank lines are
        // skipped while no row has been kept, but a blank line between rows stays as an empty
        // picture line. A mark line is recognised only when 'mark ' begins the line once the text
        // block's indentation is removed.
        for (String line : picture.split("\n", -1)) {
            if (line.startsWith("mark ")) {
                marks.add(line);
            } else if (!line.isBlank() || !rows.isEmpty()) {
                rows.add(line);
            }
        }
        // Trailing blank lines are removed, so the last kept line is the floor line; the text
        // block's final newline would otherwise add an empty floor.
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isBlank()) {
            rows.remove(rows.size() - 1);
        }
        int height = rows.size();
        // Eleven lines is the most the y coordinate allows: a block in the top line of an 11-line
        // picture gets y = 22 - 2*11 = 0, and a twelfth line would make it negative.
        if (height > 11) {
            throw new IllegalArgumentException(name + ": more than 11 lines");
        }
        // Picture lines keep their own lengths, so the widest line sets the grid width and shorter
        // lines are padded with spaces. Columns count from the text block's common indentation, so
        // leading spaces move a block to the right.
        int width = 0;
        for (String r : rows) {
            width = Math.max(width, r.length());
        }
        char[][] grid = new char[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grid[y][x] = x < rows.get(y).length() ? rows.get(y).charAt(x) : ' ';
            }
        }
        // 0 marks a free cell; any other value n means the cell belongs to blocks.get(n - 1),
        // which is how mark lines find the block under a character.
        int[][] owner = new int[height][width];
        List<int[]> blocks = new ArrayList<>(); // x, y, type, variant, flags (file units)
        // blocks in reading order from the bottom line up, the pedestal first
        for (int pass = 0; pass < 2; pass++) {
            for (int y = height - 1; y >= 0; y--) {
                for (int x = 0; x < width; x++) {
                    char c = grid[y][x];
                    // Spaces and '.' are empty, and owned cells were claimed by an earlier block.
                    // The last test lets pass 0 see only 'P' and pass 1 everything else, which
                    // puts the pedestal at index 0.
                    if (c == ' ' || c == '.' || owner[y][x] != 0 || (pass == 0) != (c == 'P')) {
                        continue;
                    }
                    // Upper- and lower-case forms share a kind, so 'b' and 'B' are both plain;
                    // case only keeps touching blocks apart.
                    int kind = KINDS.indexOf(Character.toUpperCase(c));
                    if (kind < 0) {
                        throw new IllegalArgumentException(name + ": unknown block '" + c + "'");
                    }
                    // the rectangle of c whose bottom-left corner is here
                    int x1 = x;
                    // The scan runs from the bottom line up and left to right, so the first
                    // unowned cell of a block it meets is the block's bottom-left corner: the
                    // block extends right along this line and up along this column.
                    while (x1 + 1 < width && grid[y][x1 + 1] == c) {
                        x1++;
                    }
                    int y0 = y;
                    while (y0 - 1 >= 0 && grid[y0 - 1][x] == c) {
                        y0--;
                    }
                    // Each cell of the rectangle must hold the same character and be unclaimed,
                    // else the picture is rejected: a bottom line 'BBBB' under a shorter 'BB'
                    // gives a rectangle four characters wide and two lines high, and the upper
                    // line's two missing cells fail this test.
                    for (int yy = y0; yy <= y; yy++) {
                        for (int xx = x; xx <= x1; xx++) {
                            if (grid[yy][xx] != c || owner[yy][xx] != 0) {
                                throw new IllegalArgumentException(name + ": block '" + c + "' at line " + y + " is not a rectangle");
                            }
                            // Block numbers are stored one-based so 0 can mean free.
                            owner[yy][xx] = blocks.size() + 1;
                        }
                    }
                    // The same letter just left or right of the bottom line, or just under the
                    // left corner, is a second block touching this one. Runs of one letter merge
                    // into one rectangle, so neighbouring blocks of one kind must alternate case:
                    // 'BBbb' is two blocks, while 'BBBB' is one.
                    if (x > 0 && grid[y][x - 1] == c || x1 + 1 < width && grid[y][x1 + 1] == c
                            || y + 1 < height && grid[y + 1][x] == c) {
                        throw new IllegalArgumentException(name + ": block '" + c + "' at line " + y + " touches a twin");
                    }
                    // Two characters make one tile, so an odd run such as 'BBB' cannot be placed.
                    int chars = x1 - x + 1;
                    if ((chars & 1) != 0) {
                        throw new IllegalArgumentException(name + ": block '" + c + "' at line " + y + " is not whole tiles wide");
                    }
                    int w = chars / 2;
                    int h = y - y0 + 1;
                    int variant;
                    int flags = 0;
                    // A flat run of 1..5 tiles is variant w - 1 ('BBBBBB' is 3 tiles, variant 2),
                    // 2x2 is variant 5 and 4x2 is variant 6. The 1x1 block falls in this first
                    // case, without the upright flag; a 5x2 or any other size not listed throws
                    // below.
                    if (h == 1 && w <= 5) {
                        variant = w - 1;
                    } else if (w == 2 && h == 2) {
                        variant = 5;
                    } else if (w == 4 && h == 2) {
                        variant = 6;
                    } else if (w == 1 && h <= 5) {
                        variant = h - 1;
                        flags = 1;
                    } else if (w == 2 && h == 4) {
                        variant = 6;
                        flags = 1;
                    } else {
                        throw new IllegalArgumentException(name + ": block '" + c + "' has no shape " + w + "x" + h);
                    }
                    int type = KIND_TYPE[kind];
                    if (type == 7) {
                        // Linked blocks keep their group in bits 4 and up: L and l give 1 << 4 =
                        // 16, M and m give 32, N and n give 48.
                        flags |= (kind - KINDS.indexOf('L') + 1) << 4;
                    }
                    if (type == 0 && (w != 1 || h != 1)) {
                        throw new IllegalArgumentException(name + ": the idol is 1x1");
                    }
                    // The idol must be one line of two characters, and the pedestal one line of
                    // six or ten characters ('PPPPPP' or 'PPPPPPPPPP').
                    if (type == 1 && (h != 1 || w != 3 && w != 5)) {
                        throw new IllegalArgumentException(name + ": a pedestal is 3 or 5 tiles wide");
                    }
                    blocks.add(new int[] {x, 22 - 2 * (height - y0), type, variant, flags});
                }
            }
        }
        for (String m : marks) {
            // 'mark 1 4 freeze' splits into the word mark, row 1, column 4 and the marker name;
            // the column is a character position in the picture lines as kept above.
            String[] p = m.trim().split("\\s+");
            int y = Integer.parseInt(p[1]);
            int x = Integer.parseInt(p[2]);
            // The list order gives plain 0, freeze 1 and grow 2; any other word yields -1.
            int marker = List.of("plain", "freeze", "grow").indexOf(p[3]);
            // A mark on a space or '.' finds no owner and is rejected, as is an unknown marker
            // word.
            if (marker < 0 || owner[y][x] == 0) {
                throw new IllegalArgumentException(name + ": bad " + m);
            }
            // The marker goes into bits 1 and 2 as marker + 1, so plain adds 2, freeze 4 and grow
            // 6; or-ing keeps the upright flag and the link group.
            blocks.get(owner[y][x] - 1)[4] |= (marker + 1) << 1;
        }
        int idols = 0;
        int pedestals = 0;
        int slots = 0; // GameScreen2 holds 48 blocks, including the pieces a splitter breaks into
        for (int[] b : blocks) {
            idols += b[2] == 0 ? 1 : 0;
            pedestals += b[2] == 1 ? 1 : 0;
            // A splitter with variant v counts 1 plus entry v of the table, and any other block
            // counts 1: 'DDDDDD' is flat, 3 tiles, variant 2, and counts 1 + 3 = 4; a one-tile
            // splitter (variant 0) counts 1.
            slots += b[2] == 6 && b[3] != 0 ? 1 + new int[] {1, 2, 3, 4, 5, 4, 8}[b[3]] : 1;
        }
        // Exactly one idol and exactly one pedestal must be found, whatever else the picture
        // holds.
        if (idols != 1 || pedestals != 1) {
            throw new IllegalArgumentException(name + ": needs one idol and one pedestal");
        }
        if (slots > 48) {
            throw new IllegalArgumentException(name + ": more than 48 blocks with the splitter pieces");
        }
        // Level 1-1 has 3 blocks, so its record is 1 + 15 + 1 = 17 bytes, the first of them 3.
        byte[] out = new byte[1 + 5 * blocks.size() + 1];
        out[0] = (byte) blocks.size();
        int i = 1;
        for (int[] b : blocks) {
            for (int v : b) {
                out[i++] = (byte) v;
            }
        }
        // Level 1-1 has par 1 and stores 3.
        out[i] = (byte) (par + THREE_STAR_MARGIN);
        return out;
    }

    /**
     * Each call only queues a picture through level(); the order of the calls sets no id, because
     * levelId derives the id from temple and level. Temple 1 queues levels 1, 2, 4, 7 and 8 only.
     */
    private static void defineLevels() {
        // ---------------------------------------------------------------- temple 1 (tutorial: levels 1 2 4 7 8)
        level(1, 1, 1, """
                  II
                BBBBBB
                PPPPPP
                """);
        // The idol over characters 4-5 rests on the plain block spanning 2-7, while the pedestal
        // on the floor spans 6-11. 'SS' on two lines is one upright 1x2 solid, and 'bb' is lower
        // case so that it stays apart from the plain block above it.
        level(1, 2, 2, """
                    II
                  BBBBBB
                  SS  bb
                  SS  PPPPPP
                """);
        level(1, 4, 2, """
                    II
                  SSbbSS
                  BBBBBB
                  PPPPPP
                """);
        // Blocks come out as the pedestal, the two floor solids left to right, the S b S line, the
        // plain block and the idol: 8 blocks, so 1 + 40 + 1 = 42 bytes at id 65543.
        level(1, 7, 2, """
                      II
                    BBBBBB
                    SSbbSS
                  SSPPPPPPSS
                """);
        level(1, 8, 3, """
                      II
                      bb
                    BBBBBB
                  bbbbbbbbbb
                    PPPPPP
                """);

        // ---------------------------------------------------------------- temple 2: explosive blocks
        level(2, 2, 1, """
                      II
                    XXbbbbbb
                    XXBBBBBB
                    SSPPPPPP
                """);
        level(2, 3, 1, """
                    II
                  BBBBBB
                  XXXXXX
                  bbbbbb
                  PPPPPP
                """);
        level(2, 4, 1, """
                    II
                  BBBBBB
                  XXXXXX
                  xxxxxx
                  bbbbbb
                  PPPPPP
                """);
        level(2, 5, 2, """
                    II
                  XXXXXX
                  SS  bb
                  SS  PPPPPP
                """);
        level(2, 6, 2, """
                    II
                  BBBBBB
                  XXXXXX
                  bbbbbb
                  BBBBBB
                  xxxxxx
                  bbbbbb
                  PPPPPP
                """);
        // The plain layers alternate 'B' and 'b' because two stacked 'BBBBBB' lines would merge
        // into a 3x2 block, a shape encodeLevel rejects. The 'XX' pair and the 'xx' pair are each
        // upright 1x2 blocks.
        level(2, 7, 2, """
                        II
                    XXBBBBBB
                    XXbbbbbb
                    SSBBBBBBxx
                    SSbbbbbbxx
                    SSPPPPPPss
                """);
        level(2, 8, 2, """
                    II
                  XXXXXX
                  BBBBBB
                  bbbbbb
                  xxxxxx
                  PPPPPP
                """);
        level(2, 9, 2, """
                        II
                      BBBBBB
                    XXXXXXXXXX
                    bbbbbbbbbb
                    BBBBBBBBBB
                    xxxxxxxxxx
                    PPPPPPPPPP
                """);
        // The left 'SS' column runs five lines, the tallest upright shape: variant 4 with flags 1.
        // The floor 'ss' under it is lower case, so the twin check does not reject it.
        level(2, 10, 4, """
                        II
                      BBBBBB
                    SSbbbbbbXX
                    SSBBBBBBXX
                    SSbbbbbbSS
                    SSBBBBBBxx
                    SSbbbbbbxx
                    ssPPPPPPss
                """);
        level(2, 11, 5, """
                          II
                        BBBBBB
                      XXbbbbbbSS
                      SSBBBBBBSS
                    xxbbbbbbbbbbss
                    SSBBBBBBBBBBSS
                    SSPPPPPPPPPPSS
                """);

        // ---------------------------------------------------------------- temple 3: fragile blocks
        level(3, 2, 1, """
                    II
                  FFFFFF
                  SS  bb
                  SS  PPPPPP
                """);
        level(3, 3, 1, """
                    II
                  BBBBBB
                  FFFFFF
                  ffffff
                  PPPPPP
                """);
        level(3, 4, 2, """
                    II
                  BBBBBB
                  FFFFFF
                  bbbbbb
                  PPPPPP
                """);
        level(3, 5, 2, """
                      II
                    BBBBBB
                    bbbbbb
                  SSFFFFFFSS
                  SSffffffSS
                  SSPPPPPPSS
                """);
        level(3, 6, 2, """
                      II
                      FF
                    BBBBBB
                  SSbbbbbbSS
                  SSFFFFFFSS
                  SSPPPPPPSS
                """);
        level(3, 7, 3, """
                      II
                    BBBBBB
                    FFFFFF
                    bbbbbb
                    ffffff
                    BBBBBB
                    PPPPPP
                """);
        level(3, 8, 3, """
                          II
                        FFFFFF
                      BBBBBBBBBB
                      xxffffffSS
                      SSbbbbbbSS
                      SSFFFFFFSS
                      SSBBBBBBSS
                      ssPPPPPPss
                """);
        level(3, 9, 4, """
                        II
                      BBBBBB
                    XXbbbbbb
                    SSFFFFFF
                    SSBBBBBB
                    SSbbbbbb
                    SSPPPPPP
                """);
        // The ten-character pedestal is the 5-tile one the pedestal check allows, and with 9 lines
        // the idol's top edge is 22 - 2*9 = 4.
        level(3, 10, 4, """
                        II
                      BBBBBB
                      FFFFFF
                    bbbbbbbbbb
                    ffffffffff
                    BBBBBBBBBB
                    FFFFFFFFFF
                    bbbbbbbbbb
                    PPPPPPPPPP
                """);
        level(3, 11, 5, """
                          II
                        BBBBBB
                        bbbbbb
                      SSFFFFFFSS
                      SSBBBBBBSS
                      SSbbbbbbSS
                      SSffffffSS
                      SSBBBBBBSS
                      ssPPPPPPss
                """);

        // ---------------------------------------------------------------- temple 4: splitting blocks
        level(4, 2, 2, """
                      II
                    DDDDDD
                    SS  ss
                    SSPPPPPP
                """);
        // The 5-tile splitter is variant 4 and takes 1 + 5 = 6 of the 48 slots; each 'SS' and 'ss'
        // column is an upright 1x3.
        level(4, 3, 2, """
                        II
                    DDDDDDDDDD
                    SS      ss
                    SS      ss
                    SSPPPPPPss
                """);
        level(4, 4, 2, """
                      II
                    DDDDDD
                    FFFFFF
                    PPPPPP
                """);
        level(4, 5, 2, """
                        II
                      DDDDDD
                    SSss  SSss
                    SSssFFSSss
                    SSPPPPPPss
                """);
        level(4, 6, 3, """
                      II
                    BBBBBB
                    DDDDDD
                    SS  ss
                    SSPPPPPP
                """);
        level(4, 7, 3, """
                        II
                      DDDDDD
                    SSBBBBBBSS
                    SSdd  ddSS
                    SSPPPPPPSS
                """);
        level(4, 8, 3, """
                        II
                      DDDDDD
                      bb  bb
                    BBBBBBBBBB
                    SS      SS
                    SSPPPPPPSS
                """);
        level(4, 9, 3, """
                          II
                        DDDDDD
                        bbbbbb
                      SSXXXXXXSS
                      SSdd  ddSS
                      SSBBBBBBSS
                      SSPPPPPPSS
                """);
        // 'DDDD' is a 2-tile splitter, variant 1, counted 1 + 2 = 3 slots, so the whole level uses
        // 7 of the 48.
        level(4, 10, 4, """
                    II
                  BBBBBB
                  SS  DDDD
                  SS  PPPPPP
                """);
        level(4, 11, 5, """
                          II
                      DDDDDDDDDD
                      SS  BB  ss
                      SS  dd  ss
                      SSffffffss
                      SSbbbbbbss
                      SSPPPPPPss
                """);

        // ---------------------------------------------------------------- temple 5: linked blocks
        level(5, 2, 1, """
                        II
                      LLLLLL
                      llllll
                  LL  PPPPPP
                """);
        // Every L and l here, including the lone 'll' beside the pedestal on the floor, carries
        // group 1 (flags 16); the case only keeps the stacked layers apart.
        level(5, 3, 1, """
                      II
                    LLLLLL
                    llllll
                    LLLLLL
                    PPPPPP  ll
                """);
        level(5, 4, 2, """
                      II
                    LLLLLL
                    MMMMMM
                    llllll
                    mmmmmm
                    PPPPPP
                """);
        level(5, 5, 2, """
                    II
                  LLLLLL
                  SS  bb
                  SS  PPPPPP  ll
                """);
        level(5, 6, 2, """
                        II
                      LLLLLL
                    MMllllllMM
                    SSBBBBBBSS
                    SSPPPPPPSS
                """);
        level(5, 7, 2, """
                        II
                      LLLLLL
                      MMMMMM
                      mmmmmm
                      llllll
                      PPPPPP
                """);
        level(5, 8, 2, """
                        II
                      LLLLLL
                      XXXXXX
                      MMMMMM
                      llllll
                      mmmmmm
                      PPPPPP
                """);
        level(5, 9, 2, """
                          II
                        LLLLLL
                      SSFFFFFFSS
                      SSMMMMMMSS
                      SSllllllSS
                      SSmmmmmmSS
                      SSPPPPPPSS
                """);
        // Three link groups are in play: L and l give flags 16, M and m 32, N and n 48. Each layer
        // is 3 tiles by 1, variant 2.
        level(5, 10, 3, """
                        II
                      LLLLLL
                      MMMMMM
                      NNNNNN
                      llllll
                      mmmmmm
                      nnnnnn
                      PPPPPP
                """);
        level(5, 11, 4, """
                          II
                        LLLLLL
                        MMMMMM
                      SSBBBBBBSS
                      SSNNNNNNSS
                      SSllllllSS
                      SSmmmmmmSS
                      ssnnnnnnss
                      ssPPPPPPss
                """);

        // ---------------------------------------------------------------- temple 6: shrinking blocks
        level(6, 2, 1, """
                  II
                HHHHHHHHHH
                SSPPPPPPss
                """);
        level(6, 3, 1, """
                      II
                    HHHHHHHHHH
                    SS  bb  SS
                    SS  bb  SS
                    SS  bb  SS
                    SSPPPPPPSS
                """);
        // The three stacked 'HH' lines form one upright 1x3 shrinker (type 8, variant 2, flags 1)
        // between the idol and the pedestal.
        level(6, 4, 2, """
                      II
                      HH
                      HH
                      HH
                    PPPPPP
                """);
        level(6, 5, 2, """
                    II
                HHHHHHHHHH
                SS      ss
                SSPPPPPPss
                """);
        level(6, 6, 3, """
                    II
                  BBBBBB
                  SS  HH
                  SS  HH
                  SS  PPPPPP
                """);
        // The two 'HHHH' lines make one 2x2 shrinker, variant 5.
        level(6, 7, 3, """
                          II
                        HHHH
                        HHHH
                      bbbbbb
                      XXXXXX
                      BBBBBB
                      hhhhhh
                      PPPPPP
                """);
        level(6, 8, 5, """
                        II
                      HHHHHH
                      bbbbbb
                      hhhhhh
                      PPPPPP
                """);
        level(6, 9, 5, """
                            II
                        HHHHHHHHHH
                        SS  FF  SS
                        SS  BB  SS
                        SS  hh  SS
                        SS  hh  SS
                        SSPPPPPPSS
                """);
        level(6, 10, 6, """
                          II
                        HHHHHH
                      SS  bb  SS
                      SS  hh  SS
                      SS  hh  SS
                      ssBBBBBBss
                      ssPPPPPPss
                """);
        level(6, 11, 6, """
                        II
                    hhhhhhhhhh
                    SS  HH  SS
                    SS  HH  SS
                    SS  LL  SS
                    ss  bb  ss
                    ss  ll  ss
                    ssPPPPPPss
                """);

        // ---------------------------------------------------------------- temple 7: growing blocks
        level(7, 2, 1, """
                    ggggII
                  SSSSSSSS
                  SSSSSSSSPPPPPP
                """);
        level(7, 3, 1, """
                          IIgggg
                          SSSSSSSS
                    PPPPPPssssssss
                """);
        level(7, 4, 1, """
                      GGGGBBII
                    SSSSSSSSSS
                    ssssssssssPPPPPP
                """);
        level(7, 5, 1, """
                        IIgggg
                        bbSSSS
                  PPPPPPbbssss
                """);
        // 'GG' and 'gg' are two one-tile growers side by side. The two 'SSSSSSSS' lines merge into
        // one 4x2 solid, variant 6, whose top edge is 22 - 2*(3 - 1) = 18.
        level(7, 6, 2, """
                    GGggII
                  SSSSSSSS
                  SSSSSSSSPPPPPP
                """);
        // The two upper-case solid lines form one 4x2 block and the two lower-case lines another,
        // so the left side is just two blocks.
        level(7, 7, 2, """
                      ggggII
                    SSSSSSSS
                    SSSSSSSS
                    ssssssssBBBBBB
                    ssssssssPPPPPP
                """);
        level(7, 8, 3, """
                            IIgggg
                          BBSSSSSS
                      bbbbbbssssss
                      PPPPPPSSSSSS
                """);
        level(7, 9, 3, """
                      GGggII
                    SSSSSSSS
                    SSSSSSSSFFFFFF
                    ssssssssBBBBBB
                    ssssssssPPPPPP
                """);
        level(7, 10, 4, """
                        GGggII
                      SSSSSSSS
                      SSSSSSSS
                      ssssssssXXXXXX
                      ssssssssbbbbbb
                      SSSSSSSSBBBBBB
                      SSSSSSSSPPPPPP
                """);
        level(7, 11, 4, """
                        GGggBBII
                    SSSSSSSSssss
                    SSSSSSSSssssLLLLLL
                    ssssssssSSSSBBBBBB
                    ssssssssSSSSllllll
                    SSSSSSSSssssPPPPPP
                """);

        // ---------------------------------------------------------------- temple 8: ghost blocks
        level(8, 2, 1, """
                      II
                    OOOOOO
                    PPPPPP
                """);
        level(8, 3, 2, """
                    II
                  OOOOOO
                  SS  bb
                  SS  PPPPPP
                """);
        level(8, 4, 2, """
                        II
                      OOOOOO
                      XXXXXX
                      BBBBBB
                      oooooo
                      PPPPPP
                """);
        level(8, 5, 2, """
                        II
                      OOOOOO
                    SSooooooSS
                    SSFFFFFFSS
                    SSPPPPPPSS
                """);
        level(8, 6, 3, """
                        II
                      LLLLLL
                      OOOOOO
                      llllll
                      oooooo
                      PPPPPP
                """);
        level(8, 7, 3, """
                        II
                      OOOOOO
                      DDDDDD
                      SS  ss
                      SSPPPPPP
                """);
        // The five-tile solid layers alternate case because two stacked 'SSSSSSSSSS' lines would
        // form a 5x2 block, which has no shape.
        level(8, 8, 3, """
                        ggggooII
                      SSSSSSSSSS
                      ssssssssssOOOOOO
                      SSSSSSSSSSBBBBBB
                      ssssssssssPPPPPP
                """);
        level(8, 9, 4, """
                          II
                        OOOOOO
                        LLLLLL
                      SSooooooSS
                      SSXXXXXXSS
                      SSBBBBBBSS
                      SSllllllSS
                      ssOOOOOOss
                      ssPPPPPPss
                """);
        level(8, 10, 5, """
                          II
                        OOOOOO
                      SSFFFFFFSS
                      SSooooooSS
                      SSHHHHHHSS
                      SSOOOOOOSS
                      SSPPPPPPSS
                """);
        level(8, 11, 6, """
                        II
                      OOOOOO
                      HHHHHH
                      oooooo
                      hhhhhh
                      PPPPPP
                """);

        // ---------------------------------------------------------------- temple 9: everything, and markers
        level(9, 2, 1, """
                      II
                    BBBBBB
                    PPPPPP
                mark 1 4 freeze
                """);
        // Row 1, column 4 is the first character of the plain block, so its flags become 6 (grow).
        level(9, 3, 1, """
                      II
                    BBBBBB
                    PPPPPP
                mark 1 4 grow
                """);
        level(9, 4, 2, """
                        II
                      XXXXXX
                      OOOOOO
                      FFFFFF
                      bbbbbb
                      PPPPPP
                mark 1 6 freeze
                """);
        // Row 2, column 6 is the ghost block 'oo', which gets flags 4 (freeze). The 'll' on the
        // floor right of the pedestal is in link group 1, like the 'LLLLLL' above.
        level(9, 5, 2, """
                    II
                  LLLLLL
                  SS  oo
                  SS  PPPPPP  ll
                mark 2 6 freeze
                """);
        level(9, 6, 3, """
                        II
                      LLLLLL
                    SSBBBBBBSS
                    SSllllllSS
                    SSooooooSS
                    SSPPPPPPSS
                mark 2 6 grow
                """);
        level(9, 7, 3, """
                        II
                      LLLLLL
                      XXXXXX
                      OOOOOO
                      llllll
                      FFFFFF
                      BBBBBB
                      PPPPPP
                mark 3 6 freeze
                """);
        level(9, 8, 3, """
                          II
                        BBBBBB
                        LLLLLL
                      SSXXXXXXSS
                      SSFFFFFFSS
                      SSooooooSS
                      SSllllllSS
                      ssBBBBBBss
                      ssPPPPPPss
                mark 1 8 grow
                """);
        level(9, 9, 4, """
                      GGggII
                    SSSSSSSS
                    SSSSSSSSHHHHHH
                    ssssssssbbbbbb
                    ssssssssPPPPPP
                """);
        // With 10 lines, one under the limit, the idol's top edge is 22 - 2*10 = 2. Each 'SS'
        // column spans five lines, an upright variant 4, and the 'ss' pairs under them are upright
        // 1x2.
        level(9, 10, 4, """
                          II
                        BBBBBB
                        XXXXXX
                      SSOOOOOOSS
                      SSHHHHHHSS
                      SSLLLLLLSS
                      SSFFFFFFSS
                      SSllllllSS
                      ssbbbbbbss
                      ssPPPPPPss
                mark 1 8 freeze
                """);
        // The single 'DD' is a one-tile splitter, variant 0, which counts as one slot.
        level(9, 11, 5, """
                          II
                      HHHHHHHHHH
                      SS  DD  ss
                      SS  bb  ss
                      SS  OO  ss
                      SSPPPPPPss
                """);
        // Temple 9 level 12 gets id 65627, the highest level id this class writes.
        level(9, 12, 5, """
                          II
                        OOOOOO
                        HHHHHH
                      SSFFFFFFSS
                      SSLLLLLLSS
                      SSBBBBBBSS
                      SSllllllSS
                      SSPPPPPPSS
                mark 2 8 freeze
                """);
    }

    /**
     * Board lines are stripped by encodeBoard, so unlike the level pictures their indentation has
     * no effect; each board must still have rows of equal length.
     */
    private static void defineBoards() {
        // temple 1 has no round (its level 1 is a puzzle); its entry is a copy of temple 2's board
        board(1, """
                RRBBGGRR
                RBBGGRRB
                GGRRBBGG
                GRRBBGGR
                BBGGRRBB
                BGGRRBBG
                """);
        board(2, """
                RRBBGGRR
                RBBGGRRB
                GGRRBBGG
                GRRBBGGR
                BBGGRRBB
                BGGRRBBG
                """);
        board(3, """
                OOOCCBBB
                OCCCBBOO
                CCBBBOOC
                BBBOOCCC
                BOOOCCBB
                OOCCCBBO
                """);
        // 8 columns by 7 rows gives 2 + 56 = 58 bytes; the two '#' corners of the last row are
        // written as 4.
        board(4, """
                RRGGPPRR
                RGGPPRRG
                PPRRGGPP
                GGPPRRGG
                GRRGGPPG
                PPGGRRPP
                #RRPPGG#
                """);
        // 9 columns by 7 rows gives 2 + 63 = 65 bytes, starting 9, 7; the 'X' at each end of the
        // bottom row becomes 24.
        board(5, """
                CCOOGGCCO
                CGGOOCCGO
                OOCCGGOOC
                GGOOCCGGC
                PPGGOOPPG
                PPCCOOPPG
                XCCPPGGCX
                """);
        board(6, """
                BBRRSSBBR
                BSSRRBBRR
                RRBBSSRRS
                SRRBBSSBB
                SSPPRRBBS
                PPSSBBPPS
                #PP#RR#PP
                """);
        board(7, """
                GGOOPPGGO
                GPPOOGGOO
                OOGGPPOOG
                PPOOGGBBG
                PBBGGOOBB
                BBPPOOGGP
                #BBPP#GG#
                """);
        // 10 columns by 8 rows gives 2 + 80 = 82 bytes; both the 'X' corners and the '#' stones
        // keep their cells in the count, since every character writes one byte.
        board(8, """
                XRRCCBBRRX
                RRCCBBRRCC
                CCBBRRCCBB
                BBRRCCBBRR
                RCCBBRRCCB
                CCRRBBCCRR
                #BBCC#RRBB
                XX#RRBB#XX
                """);
        board(9, """
                GGPPOOGGPP
                GPPOOGGPPO
                OOGGPPOOGG
                PPOOSSGGPP
                SSPPGGOOSS
                OSSGGPPSSO
                #OOSS#GGPP
                XX#GGOO#XX
                """);
        // Temple 10's board is stored at id 65646, the last board id.
        board(10, """
                RRBBGGOOPP
                RBBGGOOPPR
                BBGGOOPPRR
                GGOOPPRRBB
                GOOPPRRBBG
                OOPPRRBBGG
                #PPRR#BBGG
                XX#BBGG#XX
                """);
    }
}
