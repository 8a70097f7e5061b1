import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The menu script (resource 65536, r1 entry 0) that BranchPlayer plays, and the soft-key label table
 * (resource 1703968, r26 entry 32) that DCDorado loads into GameScreen.
 *
 * Byte format: as BranchPlayer.loadScript/process and DCDorado's loading step 4 read it.
 * Content: nodes = TempleGame states, events = TempleGame commands,
 * branch nodes = TempleGame.evaluateBranch cases. The texts of the string ids used here are in
 * menu-strings.txt (ids 23 and 102 are code-defined and live in strings.txt).
 */
public class MenuScript {

    public static final int SCRIPT_ID = 65536;
    public static final int LABELS_ID = 1703968;

    /** "none" for a soft-key label, an event or a group (byte FF). */
    static final int NONE = -1;

    // ---------------------------------------------------------------- soft-key label keys (table 1703968)
    static final int K_SELECT = 0;   // activates the selected list item
    static final int K_OK = 1;
    static final int K_BACK = 5;
    static final int K_EXIT = 6;
    static final int K_PAUSE = 9;    // in-game right key (GameScreen2)
    static final int K_SKIP = 14;    // TextScreen / GameScene
    static final int K_NEXT = 15;    // TextScreen / GameScene
    static final int K_RETRY = 23;   // GameScene
    static final int K_MENU = 36;    // in-game left key (GameScreen2)

    // ---------------------------------------------------------------- label ranks (GameScreen.showLabel/getRank)
    static final int RANK_CONFIRM = 0;   // left soft key; "confirm" in states 35 and 36
    static final int RANK_BACK = 2;      // right soft key; unhandled -> BranchPlayer goes back

    // ---------------------------------------------------------------- string ids (entries of l0_0)
    static final int S_SELECT = 2, S_OK = 3, S_BACK = 4, S_EXIT = 5, S_PAUSE = 6, S_SKIP = 7, S_NEXT = 8,
            S_RETRY = 9, S_MENU = 10;
    static final int S_PLAY = 12, S_OPTIONS = 13, S_HELP = 14, S_EXIT_GAME = 15, S_SOUND = 16, S_OFF = 17,
            S_ON = 18, S_RESTART = 19, S_TO_MAIN_MENU = 20, S_RESET = 21, S_RESET_ASK = 22;
    static final int S_RESUME = 23;          // code-defined (TempleGame.getMenuLabel), text in strings.txt
    static final int S_CHOOSE_TEMPLE = 25, S_CHOOSE_LEVEL = 26, S_LEVEL = 27, S_TUTORIAL = 28,
            S_TUTORIAL_TEXT = 29, S_GAME_COMPLETE = 31, S_GAME_COMPLETE_TEXT = 32;
    static final int S_ACHIEVEMENTS = 102;   // code-defined (GridMenu title), text in strings.txt
    static final int S_TEMPLE_1 = 181;       // 181..190, code-defined temple names (TempleGame.smTempleName)

    // ---------------------------------------------------------------- nodes (TempleGame states)
    static final int L = 25, I = 27, O = 21;  // local (panel) ids 0..24, inner 25..51, outer (branch) 52..72
    static final int N = L + I + O;

    static final int N_MAIN_MENU = 0, N_OPTIONS = 4, N_PAUSE = 10, N_GAME_COMPLETE = 14, N_TEMPLE_SELECT = 15,
            N_LEVEL_SELECT = 16, N_RESET_CONFIRM = 18, N_TUTORIAL = 19, N_ACHIEVEMENT_DETAIL = 20,
            N_ACHIEVEMENT_UNLOCKED = 21, N_NEW_TEMPLE = 22, N_HINT = 24;
    static final int N_INTRO = 35, N_TITLE = 36, N_MARKER_GAME_CENTRE = 38, N_TRIAL_OVER = 40,
            N_TRIAL_START = 41, N_TRIAL_BUY = 42, N_GAMEPLAY = 43, N_ACHIEVEMENTS = 48, N_HELP = 49,
            N_MARKER_RANKING = 50;
    static final int B_TRIAL_ACTIVE = 53, B_MARKER_COMMUNITY = 56, B_LEVEL_WON = 61, B_GAME_COMPLETE = 62,
            B_NEXT_LEVEL = 63, B_NEW_ACHIEVEMENT = 64, B_NEW_TEMPLE = 65, B_SHOW_HINT = 68,
            B_TUTORIAL_PLAYED = 72;

    static final int START_NODE = N_INTRO;

    // ---------------------------------------------------------------- groups (TempleGame.getGroupLoadSteps/loadMenuSprites)
    static final int G_MAIN = 0;        // saves progress
    static final int G_GAME = 2;        // the level's sprites
    static final int G_TRIAL = 3;       // trial check, GameController screens
    static final int G_SKIN = 4;        // intro, title, TextScreen and UI skin (20 steps)
    static final int G_GRID = 6;        // achievement grid (30 steps)
    static final int G_SAVE = 8;        // saves progress
    static final int G_PREVIEW = 10;    // new-temple preview sprite

    // ---------------------------------------------------------------- events (targets[] index = TempleGame command)
    static final int T = 80;
    static final int EV_TRIAL_OVER = 0;        // updateState after requestSkipFrame (trial time-out)
    static final int EV_MAIN_MENU = 1;
    static final int EV_QQ_COMMUNITY = 2;      // hooked in BranchPlayer: targets[2] == 56
    static final int EV_RANKING = 4;           // hooked: targets[4] == 50
    static final int EV_EXIT_MORE_GAMES = 5;   // hooked: more-games page whose right key exits
    static final int EV_TEMPLE_1 = 7;          // 7..16: choose temple 1..10
    static final int EV_PLAY = 17;
    static final int EV_LEVEL_1 = 18;          // 18..29: choose level 1..12
    static final int EV_START_LEVEL = 30;      // creates the scene
    static final int EV_LEVEL_END = 31;        // hooked: purchase checkpoint (targets[31] == 61)
    static final int EV_PAUSE = 32;
    static final int EV_OPTIONS = 33;
    static final int EV_IN_GAME_MENU = 34;
    static final int EV_RESET_ASK = 37;
    static final int EV_PAUSE_QQ = 38;         // hooked: targets[38] == -1
    static final int EV_HELP = 40;
    static final int EV_TRIAL_START = 41;
    static final int EV_TRIAL_BUY = 42;
    static final int EV_TEMPLE_SELECT = 44;
    static final int EV_RESUME = 45;           // onHide
    static final int EV_PAUSE_SOUND = 46;      // sound from item 1
    static final int EV_TUTORIAL = 47;
    static final int EV_ACHIEVEMENTS = 48;
    static final int EV_RESTART = 49;          // onResume
    static final int EV_GRID_BACK = 50;
    static final int EV_GRID_DETAIL = 51;
    static final int EV_OPTIONS_SOUND = 52;    // sound from item 0
    static final int EV_TITLE_DONE = 53;
    static final int EV_INTRO_DONE = 54;
    static final int EV_EXIT = 55;             // destroyRequested
    static final int EV_RESET = 56;            // erase all progress
    static final int EV_LEVEL_SELECT = 60;
    static final int EV_CHECK_GAME_COMPLETE = 62;
    static final int EV_CHECK_NEXT_LEVEL = 63;
    static final int EV_CHECK_ACHIEVEMENT = 64;
    static final int EV_CHECK_NEW_TEMPLE = 65;
    static final int EV_ACHIEVEMENT_UNLOCKED = 66;
    static final int EV_NEW_TEMPLE = 67;
    static final int EV_HINT = 70;
    static final int EV_GAME_COMPLETE = 71;
    static final int EV_MORE_GAMES = 72;       // hooked: targets[72] == 42
    static final int EV_GAME_CENTRE = 79;      // hooked: targets[79] == 38

    // ---------------------------------------------------------------- panel constants
    static final int LIST = 0, TEXT_PAGE = 1;                  // A = MenuPanel layout
    static final int FLAGS_NONE = 0, FLAGS_CENTRED = 3;        // B = MenuPanel flags
    static final int STYLE_PLAIN = 2, STYLE_BOXED = 4;         // C = MenuPanel style
    static final int ALIGN_LEFT = 0, ALIGN_CENTRE = 1;

    static final int ITEM_ACTION = 0, ITEM_CHOICE = 1, ITEM_TEXT = 4;

    /**
     * Keys are the resource ids; Map.put replaces any earlier entry under either id.
     */
    public static void addTo(Map<Integer, byte[]> res) {
        res.put(SCRIPT_ID, script());
        res.put(LABELS_ID, labels());
    }

    // ================================================================ the script

    static short[] targets() {
        // Every event index must stay below T (80), which the header also writes as a u8; slots
        // not set below stay -1 and are written as FFFF.
        short[] t = new short[T];
        java.util.Arrays.fill(t, (short) NONE);
        t[EV_TRIAL_OVER] = N_TRIAL_OVER;
        t[EV_MAIN_MENU] = N_MAIN_MENU;
        t[EV_QQ_COMMUNITY] = B_MARKER_COMMUNITY;
        t[EV_RANKING] = N_MARKER_RANKING;
        for (int temple = 0; temple < 10; temple++)
            t[EV_TEMPLE_1 + temple] = N_LEVEL_SELECT;
        t[EV_PLAY] = B_TUTORIAL_PLAYED;
        for (int level = 0; level < 12; level++)
            t[EV_LEVEL_1 + level] = B_SHOW_HINT;
        t[EV_START_LEVEL] = N_GAMEPLAY;
        t[EV_LEVEL_END] = B_LEVEL_WON;
        t[EV_PAUSE] = N_PAUSE;
        t[EV_OPTIONS] = N_OPTIONS;
        t[EV_IN_GAME_MENU] = N_PAUSE;
        t[EV_RESET_ASK] = N_RESET_CONFIRM;
        t[EV_HELP] = N_HELP;
        t[EV_TRIAL_START] = N_TRIAL_START;
        t[EV_TRIAL_BUY] = N_TRIAL_BUY;
        t[EV_TEMPLE_SELECT] = N_TEMPLE_SELECT;
        t[EV_RESUME] = N_GAMEPLAY;
        t[EV_TUTORIAL] = N_TUTORIAL;
        t[EV_ACHIEVEMENTS] = N_ACHIEVEMENTS;
        t[EV_RESTART] = N_GAMEPLAY;
        t[EV_GRID_BACK] = N_MAIN_MENU;
        t[EV_GRID_DETAIL] = N_ACHIEVEMENT_DETAIL;
        t[EV_TITLE_DONE] = B_TRIAL_ACTIVE;
        t[EV_INTRO_DONE] = N_TITLE;
        t[EV_RESET] = N_OPTIONS;
        t[EV_LEVEL_SELECT] = N_LEVEL_SELECT;
        t[EV_CHECK_GAME_COMPLETE] = B_GAME_COMPLETE;
        t[EV_CHECK_NEXT_LEVEL] = B_NEXT_LEVEL;
        t[EV_CHECK_ACHIEVEMENT] = B_NEW_ACHIEVEMENT;
        t[EV_CHECK_NEW_TEMPLE] = B_NEW_TEMPLE;
        t[EV_ACHIEVEMENT_UNLOCKED] = N_ACHIEVEMENT_UNLOCKED;
        t[EV_NEW_TEMPLE] = N_NEW_TEMPLE;
        t[EV_HINT] = N_HINT;
        t[EV_GAME_COMPLETE] = N_GAME_COMPLETE;
        t[EV_MORE_GAMES] = N_TRIAL_BUY;          // the value the BranchPlayer hook tests, never entered
        t[EV_GAME_CENTRE] = N_MARKER_GAME_CENTRE; // the value the BranchPlayer hook tests, never entered
        // events 35, 36, 38, 39, 43, 46, 52, 55 and the unused ones stay -1 (command only, no navigation)
        return t;
    }

    // Shared records: unused nodes of each kind point at one filler record.
    static final byte[] EMPTY_PANEL = panel(TEXT_PAGE, FLAGS_NONE, STYLE_PLAIN, NONE, ALIGN_LEFT, NONE, NONE, NONE, NONE);
    /**
     * These fillers are shared by reference: script() writes each array once and points every node
     * holding it at that one offset.
     */
    static final byte[] INNER_EMPTY = inner();
    static final byte[] INNER_MAIN = inner(EV_MAIN_MENU);
    static final byte[] OUTER_NONE = branch(NONE, NONE);

    static byte[][] nodeRecords() {
        byte[][] r = new byte[N][];
        // Fill every slot first so no node is left null; the assignments below override only the
        // nodes in use.
        for (int n = 0; n < L; n++)
            r[n] = EMPTY_PANEL;
        for (int n = L; n < L + I; n++)
            r[n] = INNER_EMPTY;
        for (int n = L + I; n < N; n++)
            r[n] = OUTER_NONE;

        // ---- main menu. Slots 1, 2, 10, 12 are always hidden by TempleGame; BranchPlayer relabels items 4, 5,
        // 9 and 13 and puts script items 11 and 13 into each other's slot (13 and 11).
        r[N_MAIN_MENU] = panel(LIST, FLAGS_NONE, STYLE_BOXED, NONE, ALIGN_LEFT, K_SELECT, NONE, K_EXIT, EV_EXIT,
                action(NONE, EV_TRIAL_BUY),          // 0  "buy full version" (GameController label), trial only
                action(NONE, NONE),                  // 1  hidden
                action(NONE, NONE),                  // 2  hidden
                action(S_PLAY, EV_PLAY),             // 3  play
                action(NONE, EV_QQ_COMMUNITY),       // 4  relabelled "QQ community"
                action(NONE, EV_RANKING),            // 5  relabelled "ranking"
                action(S_OPTIONS, EV_OPTIONS),       // 6  options
                action(S_ACHIEVEMENTS, EV_ACHIEVEMENTS), // 7 achievements
                action(S_HELP, EV_HELP),             // 8  help
                action(NONE, EV_MORE_GAMES),         // 9  relabelled "more games"
                action(NONE, NONE),                  // 10 hidden
                action(S_EXIT_GAME, EV_EXIT_MORE_GAMES), // 11 exit (shown at slot 13, when p entry 6 exists)
                action(NONE, NONE),                  // 12 hidden
                action(NONE, EV_GAME_CENTRE));       // 13 relabelled "QQ game centre" (shown at slot 11)

        // ---- options. Slots 1-3 are always hidden by TempleGame; the sound value is set on entry.
        r[N_OPTIONS] = panel(LIST, FLAGS_NONE, STYLE_BOXED, S_OPTIONS, ALIGN_CENTRE, K_SELECT, NONE, K_BACK, EV_MAIN_MENU,
                choice(S_SOUND, EV_OPTIONS_SOUND, S_OFF, S_ON), // 0 sound off/on
                action(NONE, NONE),                  // 1 hidden
                action(NONE, NONE),                  // 2 hidden
                action(NONE, NONE),                  // 3 hidden
                action(S_RESET, EV_RESET_ASK));      // 4 reset progress

        // ---- pause menu. TempleGame reads the sound value from item 1; BranchPlayer relabels choice item 3.
        r[N_PAUSE] = panel(LIST, FLAGS_NONE, STYLE_BOXED, S_PAUSE, ALIGN_CENTRE, K_SELECT, NONE, K_BACK, EV_RESUME,
                action(S_RESUME, EV_RESUME),         // 0 resume
                choice(S_SOUND, EV_PAUSE_SOUND, S_OFF, S_ON), // 1 sound off/on
                action(NONE, NONE),                  // 2 hidden
                choice(NONE, EV_PAUSE_QQ, NONE, NONE), // 3 relabelled "QQ community" (only with the QQ panel)
                action(S_RESTART, EV_RESTART),       // 4 restart the level
                action(S_TO_MAIN_MENU, EV_MAIN_MENU)); // 5 back to the main menu

        r[N_GAME_COMPLETE] = panel(TEXT_PAGE, FLAGS_CENTRED, STYLE_BOXED, S_GAME_COMPLETE, ALIGN_CENTRE,
                K_OK, EV_MAIN_MENU, NONE, NONE,
                line(S_GAME_COMPLETE_TEXT));

        // ---- temple select: TempleGame adds lock / unlocked icons.
        byte[][] temples = new byte[10][];
        // Temple t (0..9) gets name id 181 + t and event 7 + t, so the third temple is id 183 with
        // event 9.
        for (int t = 0; t < 10; t++)
            temples[t] = action(S_TEMPLE_1 + t, EV_TEMPLE_1 + t);
        r[N_TEMPLE_SELECT] = panel(LIST, FLAGS_NONE, STYLE_BOXED, S_CHOOSE_TEMPLE, ALIGN_CENTRE,
                K_SELECT, NONE, K_BACK, EV_MAIN_MENU, temples);

        // ---- level select: TempleGame sets labels, locks and stars per temple (the "level" text must be non-null).
        byte[][] levels = new byte[12][];
        // Level l (0..11) dispatches event 18 + l; all twelve share the S_LEVEL text.
        for (int l = 0; l < 12; l++)
            levels[l] = action(S_LEVEL, EV_LEVEL_1 + l);
        r[N_LEVEL_SELECT] = panel(LIST, FLAGS_NONE, STYLE_BOXED, S_CHOOSE_LEVEL, ALIGN_CENTRE,
                K_SELECT, NONE, K_BACK, EV_TEMPLE_SELECT, levels);

        // ---- reset confirmation: fire = slot 0 = cancel; "OK" (rank 0) shows on the left soft key.
        r[N_RESET_CONFIRM] = panel(TEXT_PAGE, FLAGS_CENTRED, STYLE_BOXED, S_RESET, ALIGN_CENTRE,
                K_BACK, EV_OPTIONS, K_OK, EV_RESET,
                line(S_RESET_ASK));

        r[N_TUTORIAL] = panel(TEXT_PAGE, FLAGS_CENTRED, STYLE_BOXED, S_TUTORIAL, ALIGN_CENTRE,
                K_NEXT, EV_TEMPLE_SELECT, NONE, NONE,
                line(S_TUTORIAL_TEXT));

        // ---- dialog hosts: TempleGame.enterState shows the dialog itself.
        r[N_ACHIEVEMENT_DETAIL] = dialogHost(EV_ACHIEVEMENTS);
        r[N_ACHIEVEMENT_UNLOCKED] = dialogHost(EV_CHECK_ACHIEVEMENT);
        r[N_NEW_TEMPLE] = dialogHost(EV_LEVEL_SELECT);
        r[N_HINT] = dialogHost(EV_START_LEVEL);

        // ---- inner nodes: only choice 0 is used, when updateState returns -2.
        r[N_INTRO] = inner(EV_INTRO_DONE);
        r[N_TITLE] = inner(EV_TITLE_DONE);
        r[N_TRIAL_OVER] = INNER_MAIN;     // never taken: screen 1 only ends the app
        r[N_TRIAL_START] = INNER_MAIN;
        r[N_GAMEPLAY] = inner(EV_LEVEL_END);
        r[N_HELP] = INNER_MAIN;
        // 42 (returns -3) and 48 (returns events 50 / 51) keep INNER_EMPTY

        // ---- branches: (event if true, event if false) on TempleGame.evaluateBranch(node).
        r[B_TRIAL_ACTIVE] = branch(EV_TRIAL_START, EV_MAIN_MENU);
        r[B_MARKER_COMMUNITY] = branch(EV_MAIN_MENU, EV_MAIN_MENU);
        r[B_LEVEL_WON] = branch(EV_CHECK_ACHIEVEMENT, EV_RESTART);
        r[B_GAME_COMPLETE] = branch(EV_GAME_COMPLETE, EV_CHECK_NEW_TEMPLE);
        r[B_NEXT_LEVEL] = branch(EV_START_LEVEL, EV_LEVEL_SELECT);
        r[B_NEW_ACHIEVEMENT] = branch(EV_ACHIEVEMENT_UNLOCKED, EV_CHECK_GAME_COMPLETE);
        r[B_NEW_TEMPLE] = branch(EV_NEW_TEMPLE, EV_CHECK_NEXT_LEVEL);
        r[B_SHOW_HINT] = branch(EV_HINT, EV_START_LEVEL);
        r[B_TUTORIAL_PLAYED] = branch(EV_TEMPLE_SELECT, EV_TUTORIAL);
        return r;
    }

    /**
     * One signed byte per node; -1 means the node belongs to no group.
     */
    static int[] groups() {
        int[] g = new int[N];
        java.util.Arrays.fill(g, NONE);
        g[N_MAIN_MENU] = G_MAIN;
        g[N_OPTIONS] = G_MAIN;
        g[N_GAME_COMPLETE] = G_MAIN;
        g[N_RESET_CONFIRM] = G_MAIN;
        g[N_TUTORIAL] = G_MAIN;
        g[B_TUTORIAL_PLAYED] = G_MAIN;
        g[N_PAUSE] = G_GAME;
        g[N_GAMEPLAY] = G_GAME;
        g[B_LEVEL_WON] = G_GAME;
        g[B_TRIAL_ACTIVE] = G_TRIAL;
        g[N_TRIAL_START] = G_TRIAL;
        g[N_INTRO] = G_SKIN;
        g[N_TITLE] = G_SKIN;
        g[N_HELP] = G_SKIN;
        g[N_ACHIEVEMENTS] = G_GRID;
        g[N_ACHIEVEMENT_DETAIL] = G_GRID;
        g[N_ACHIEVEMENT_UNLOCKED] = G_GRID;
        g[N_LEVEL_SELECT] = G_SAVE;
        g[N_NEW_TEMPLE] = G_PREVIEW;
        // temple select (15), hint (24), trial over / buy (40, 42) and the level-end branches stay -1
        return g;
    }

    /** Header, then the records: each kind's shared filler first, then the others in node order. */
    static byte[] script() {
        short[] targets = targets();
        int[] groups = groups();
        byte[][] records = nodeRecords();

        List<byte[]> order = new ArrayList<>();
        // Arrays hash by identity, so each shared record instance maps to exactly one offset.
        Map<byte[], Integer> offsets = new IdentityHashMap<>();
        // Half-open id ranges per kind: locals [0, 25), inners [25, 52), branches [52, 73).
        int[][] kinds = { { 0, L }, { L, L + I }, { L + I, N } };
        byte[][] fillers = { EMPTY_PANEL, INNER_EMPTY, OUTER_NONE };
        // Header: T, pad, 2T target bytes, pad, L, I, O, N group bytes, 2N offset bytes, start
        // node. With T = 80 and N = 73 that is 7 + 160 + 219 = 386.
        int header = 7 + 2 * T + 3 * N;
        int pos = header;
        for (int k = 0; k < 3; k++) {
            List<byte[]> kindOrder = new ArrayList<>();
            // The filler goes first, so it takes the lowest offset of its kind, even when no node
            // of that kind uses it.
            kindOrder.add(fillers[k]);
            // contains() compares arrays by identity, so only the same instance is merged; two
            // equal but separate arrays are both written.
            for (int n = kinds[k][0]; n < kinds[k][1]; n++)
                if (!kindOrder.contains(records[n]))
                    kindOrder.add(records[n]);
            for (byte[] rec : kindOrder) {
                offsets.put(rec, pos);
                order.add(rec);
                pos += rec.length;
            }
        }
        // Offsets are written as u16 and capped here at 0x7fff. u16 itself does not range-check
        // and keeps only the low 16 bits.
        if (pos > 0x7fff)
            throw new IllegalStateException("menu script too large for 16-bit offsets: " + pos);

        Out o = new Out();
        // The field order below must match the sum in header; the length check at the end catches
        // any drift.
        o.u8(T);
        o.u8(0);                       // ignored
        // NONE (-1) goes out as FFFF.
        for (short t : targets)
            o.u16(t & 0xffff);
        o.u8(0);                       // ignored
        o.u8(L);
        o.u8(I);
        o.u8(O);
        // s8 writes -1 as FF.
        for (int g : groups)
            o.s8(g);
        // Nodes sharing a record instance get the same offset.
        for (int n = 0; n < N; n++)
            o.u16(offsets.get(records[n]));
        o.u8(START_NODE);
        for (byte[] rec : order)
            o.bytes(rec);
        byte[] out = o.toByteArray();
        // Fails when the header arithmetic and the bytes actually written disagree.
        if (out.length != pos)
            throw new IllegalStateException("menu script size " + out.length + " != " + pos);
        return out;
    }

    // ---------------------------------------------------------------- record builders

    /** Local-node record: a MenuPanel with its soft keys; itemCount = items.length. */
    static byte[] panel(int layout, int flags, int style, int title, int titleAlign,
            int leftKey, int leftEvent, int rightKey, int rightEvent, byte[]... items) {
        // Count, layout, flags and style take 1 byte each, then the s32 title, one empty resource
        // (5), align, and the left and right key and event: 18 bytes before the items. The main
        // menu is 18 + 14 × 21 = 312 bytes.
        Out o = new Out();
        // More than 127 items makes s8 throw.
        o.s8(items.length);
        o.s8(layout);
        o.s8(flags);
        o.s8(style);
        o.s32(title);
        o.noResources(1);              // title sprite / image
        o.s8(titleAlign);
        o.s8(leftKey);
        o.event(leftEvent);
        o.s8(rightKey);
        o.event(rightEvent);
        for (byte[] item : items)
            o.bytes(item);
        return o.toByteArray();
    }

    /** Dialog host: no items, no title (TempleGame draws the dialog), one soft key "OK". */
    static byte[] dialogHost(int okEvent) {
        return panel(TEXT_PAGE, FLAGS_NONE, STYLE_PLAIN, NONE, ALIGN_LEFT, K_OK, okEvent, NONE, NONE);
    }

    /** Item type 0: a selectable action that dispatches event (none = FF). 21 bytes. */
    static byte[] action(int text, int event) {
        // 1 type + 4 text + 3 × 5 empty resources + 1 event = 21.
        Out o = new Out();
        o.s8(ITEM_ACTION);
        o.s32(text);
        o.noResources(3);
        o.event(event);
        return o.toByteArray();
    }

    /** Item type 1: a choice with values choiceTexts[0..K-1]; changing it dispatches event. 27 + 9K bytes. */
    static byte[] choice(int text, int event, int... choiceTexts) {
        // 1 + 4 + 4 × 5 + 1 count + 4K texts + 5K images + 1 event. Two values give 27 + 18 = 45
        // bytes.
        Out o = new Out();
        o.s8(ITEM_CHOICE);
        o.s32(text);
        o.noResources(4);              // label images
        // More than 127 values makes s8 throw.
        o.s8(choiceTexts.length);
        for (int c : choiceTexts)
            o.s32(c);
        o.noResources(choiceTexts.length); // value images
        o.event(event);
        return o.toByteArray();
    }

    /** Item type 4: a text line (not selectable). 10 bytes. */
    static byte[] line(int text) {
        Out o = new Out();
        o.s8(ITEM_TEXT);
        o.s32(text);
        o.noResources(1);
        return o.toByteArray();
    }

    /** Inner-node record: K choices; choice 0 is dispatched when updateState returns -2. */
    static byte[] inner(int... events) {
        // 1 + K bytes. With no events this is the one-byte record 00 used by INNER_EMPTY.
        Out o = new Out();
        o.u8(events.length);
        for (int e : events)
            o.event(e);
        return o.toByteArray();
    }

    /** Outer-node (branch) record: event if evaluateBranch(node) is true, event if false. */
    static byte[] branch(int ifTrue, int ifFalse) {
        // Always exactly 2 bytes, filler included.
        Out o = new Out();
        o.event(ifTrue);
        o.event(ifFalse);
        return o.toByteArray();
    }

    // ================================================================ the soft-key label table

    static byte[] labels() {
        // Each row is key, text id, rank; the image id is always NONE here.
        int[][] table = {
                // key, text, rank
                { K_SELECT, S_SELECT, RANK_CONFIRM },
                { K_OK, S_OK, RANK_CONFIRM },
                { K_BACK, S_BACK, RANK_BACK },
                { K_EXIT, S_EXIT, RANK_BACK },
                { K_PAUSE, S_PAUSE, RANK_BACK },
                { K_SKIP, S_SKIP, RANK_BACK },
                { K_NEXT, S_NEXT, RANK_CONFIRM },
                { K_RETRY, S_RETRY, RANK_BACK },
                { K_MENU, S_MENU, RANK_CONFIRM },
        };
        Out o = new Out();
        // Count as s8, then 10 bytes per row: 9 rows give 91 bytes.
        o.s8(table.length);
        for (int[] rec : table)
            label(o, rec[0], rec[1], NONE, rec[2]);
        return o.toByteArray();
    }

    /** Label record: s8 key, s32 text id, s32 image descriptor id (-1 = none), s8 rank. 10 bytes. */
    static void label(Out o, int key, int text, int image, int rank) {
        o.s8(key);
        o.s32(text);
        o.s32(image);
        o.s8(rank);
    }

    // ================================================================ big-endian writer

    static final class Out extends ByteArrayOutputStream {
        /**
         * Multi-byte values are big-endian. u8, s8 and event throw on out-of-range values; u16 and
         * s32 keep only the low bits.
         */
        void u8(int v) {
            if (v < 0 || v > 255)
                throw new IllegalArgumentException("u8 " + v);
            write(v);
        }

        void s8(int v) {
            if (v < -128 || v > 127)
                throw new IllegalArgumentException("s8 " + v);
            // The mask turns -1 into 255.
            write(v & 0xff);
        }

        void u16(int v) {
            write(v >>> 8 & 0xff);
            write(v & 0xff);
        }

        void s32(int v) {
            // write(int) keeps only the low 8 bits, so the top byte needs no mask.
            write(v >>> 24);
            write(v >>> 16 & 0xff);
            write(v >>> 8 & 0xff);
            write(v & 0xff);
        }

        /** An event byte: 0..254, or NONE written as 255. */
        void event(int e) {
            // 255 stands for NONE, so a real event must be 0..254; any other negative value throws
            // in u8.
            u8(e == NONE ? 255 : e);
        }

        /** count resource entries meaning "none": s32 -1, u8 kind 0. */
        void noResources(int count) {
            for (int i = 0; i < count; i++) {
                // Each empty entry is 5 bytes: FFFFFFFF, then 00.
                s32(-1);
                u8(0);
            }
        }

        void bytes(byte[] b) {
            write(b, 0, b.length);
        }
    }
}
