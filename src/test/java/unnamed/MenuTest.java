package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.KEY_DOWN;
import static unnamed.HeadlessGame.KEY_FIRE;
import static unnamed.HeadlessGame.KEY_LEFT;
import static unnamed.HeadlessGame.KEY_RIGHT;
import static unnamed.HeadlessGame.SOFT_LEFT;
import static unnamed.HeadlessGame.SOFT_RIGHT;
import static unnamed.HeadlessGame.onEvent;
import static unnamed.HeadlessGame.tap;
import static unnamed.MenuKeys.menu;
import static unnamed.MenuKeys.select;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import app.pay.MBoxSession;

/**
 * The main menus, played by BranchPlayer from the menu script and driven by TempleGame, walked with keys
 * in fixed frames. Each test starts and ends on the main menu (node 0), whose items sit at slots 3 开始游戏,
 * 4 QQ社区, 5 积分榜单, 6 游戏设置, 7 成就, 8 游戏帮助, 9 精品游戏推荐, 11 QQ游戏中心, 13 退出游戏.
 * (The play path to a level is LevelTest's and IntroSceneTest's.)
 */
public class MenuTest {

    /**
     * Runs once for the class, so all tests share one game. Each test must end on the main menu,
     * since the next one starts there in any order.
     */
    @BeforeClass
    public static void startToTheMainMenu() {
        HeadlessGame.startWithFixedFrames();
    }

    /**
     * Options (4): the sound choice (event 52) switches the game's sound, and shows it again on the next visit. A
     * sound that another replaces, or that switching off stops, has its player closed.
     */
    @Test
    public void soundChoiceInOptionsSwitchesTheGameSound() {
        // open checks node 0 before it selects anything. A test that failed to get back to the
        // main menu makes the next test fail at this point.
        open(6, 4);
        tap(KEY_RIGHT);
        assertEquals(1, menu().getItemValue(0));
        assertTrue("sound on", GameScreen.getVolume() != 0);
        // Read right after sound is switched on. This same Player object is later expected to be
        // CLOSED, so it must be taken before the left key switches sound off.
        Player played = (Player) MenuKeys.field(GameScreen.class, null, "activePlayer");
        assertNotNull("the sound plays", played);
        tap(SOFT_RIGHT);
        // Reopening after 返回 checks that the item shows the game's stored setting, not the menu's
        // last position.
        open(6, 4);
        assertEquals("shows the game's setting", 1, menu().getItemValue(0));
        tap(KEY_LEFT);
        assertEquals("sound off", 0, GameScreen.getVolume());
        assertEquals("its player is closed", Player.CLOSED, played.getState());
        tap(SOFT_RIGHT);
        assertEquals(0, BranchPlayer.curNode);
    }

    /** Options → reset progress asks first (18); fire or 返回 cancel, only 确定 (event 56) erases the progress. */
    @Test
    public void resetProgressAsksAndErasesOnlyWhenConfirmed() {
        // Progress is set up first so the reset has something to erase. Temple 3 is the value the
        // cancel passes expect to be kept.
        onEvent(() -> {
            TempleGame.smHighestTemple = 3;
            TempleGame.smHighestLevel = 5;
            TempleGame.smLevelStars[0][0] = 3;
            GridMenu.cellEnabled[0] = true;
        });
        open(6, 4);
        select(4);
        // Each cancel key gets its own pass. Every pass opens the prompt again from node 4 and
        // must land back on node 4.
        for (int cancel : new int[] {KEY_FIRE, SOFT_RIGHT}) {
            tap(KEY_FIRE);
            assertEquals("asks", 18, BranchPlayer.curNode);
            tap(cancel);
            assertEquals(4, BranchPlayer.curNode);
            assertEquals("kept", 3, TempleGame.smHighestTemple);
        }
        // Checked before confirming, so the null afterwards shows an erased record and not one
        // that never existed.
        assertNotNull(savedProgress());
        tap(KEY_FIRE);
        tap(SOFT_LEFT); // 确定
        assertEquals(4, BranchPlayer.curNode);
        // A reset leaves temple and level at 1, not 0.
        assertEquals(1, TempleGame.smHighestTemple);
        assertEquals(1, TempleGame.smHighestLevel);
        assertEquals(0, TempleGame.smLevelStars[0][0]);
        assertFalse(GridMenu.cellEnabled[0]);
        assertNull("the saved progress is erased", savedProgress());
        tap(SOFT_RIGHT);
        assertEquals(0, BranchPlayer.curNode);
    }

    /**
     * Achievements: the grid (48) opens the detail (20) of the cell under the cursor, with its icon if earned and
     * the blank cell if not; back from the detail keeps the cursor, back from the grid goes to the menu.
     */
    @Test
    public void achievementGridShowsTheDetailOfTheCellUnderTheCursor() {
        // Only cell 6 is earned, so its neighbour cell 5 serves as the unearned case. From cell 0,
        // one right and one down land on 6, so a grid row holds five cells.
        onEvent(() -> GridMenu.cellEnabled[6] = true);
        open(7, 48);
        tap(KEY_RIGHT);
        tap(KEY_DOWN);
        tap(KEY_FIRE);
        assertEquals(20, BranchPlayer.curNode);
        assertEquals(6, GridMenu.selectedIndex);
        assertSame("earned: its icon", GridMenu.cellSprites[6], MenuKeys.field(TempleGame.class, null, "mPopupIcon"));
        // Fire closes the detail. The cursor must still be on 6, so one left reaches 5.
        tap(KEY_FIRE);
        assertEquals(48, BranchPlayer.curNode);
        tap(KEY_LEFT);
        tap(KEY_FIRE);
        assertEquals("the cursor was kept", 5, GridMenu.selectedIndex);
        assertSame("not earned: blank", GridMenu.blankCell, MenuKeys.field(TempleGame.class, null, "mPopupIcon"));
        tap(KEY_FIRE);
        tap(SOFT_RIGHT);
        assertEquals(0, BranchPlayer.curNode);
        // A second visit must start the cursor at cell 0 again.
        open(7, 48);
        tap(KEY_FIRE);
        assertEquals("a new visit starts at the first cell", 0, GridMenu.selectedIndex);
        tap(KEY_FIRE);
        tap(SOFT_RIGHT);
        assertEquals(0, BranchPlayer.curNode);
    }

    /** Help (49): fire turns the five pages and returns to the menu after the last; 跳过 leaves at once. */
    @Test
    public void helpHasFivePagesAndSkipLeaves() {
        open(8, 49);
        // Four presses turn from page 1 to page 5. The next press leaves Help.
        for (int page = 1; page < 5; page++) {
            tap(KEY_FIRE);
        }
        assertEquals("on page 5", 49, BranchPlayer.curNode);
        tap(KEY_FIRE);
        assertEquals(0, BranchPlayer.curNode);
        open(8, 49);
        tap(SOFT_RIGHT);
        assertEquals(0, BranchPlayer.curNode);
    }

    /**
     * Pause menu (10) in a level: it shows the sound setting and its sound choice (event 46, item 1) switches it;
     * 重新开始 (event 49) restarts the same level; 返回主菜单 leaves it and drops the scene.
     */
    @Test
    public void pauseMenuSwitchesSoundRestartsTheLevelAndLeavesToTheMenu() {
        select(3);
        // Fires until state 43 whatever screens come between, because the tutorial page may or may
        // not show.
        HeadlessGame.fireUntilState(43); // play, (tutorial,) temple, level
        GameScene level = TempleGame.mGameInstance;
        // The pause key works only in play (scene 2), so the level's scroll-in is skipped first.
        untilPlaying();
        tap(SOFT_RIGHT);
        assertEquals(10, BranchPlayer.curNode);
        // The expected value follows the current volume, because tests in this class run in no
        // fixed order and may leave sound either way.
        assertEquals(GameScreen.getVolume() != 0 ? 1 : 0, menu().getItemValue(1));
        select(1);
        boolean wasOn = GameScreen.getVolume() != 0;
        tap(KEY_RIGHT);
        assertEquals("sound switched", !wasOn, GameScreen.getVolume() != 0);
        select(4);
        tap(KEY_FIRE);
        assertEquals(43, BranchPlayer.curNode);
        // A restart keeps the same scene object and rewinds its scene index to -1.
        assertSame(level, TempleGame.mGameInstance);
        assertEquals("the level starts over", -1, GameScene.sceneIndex);
        untilPlaying();
        tap(SOFT_RIGHT);
        select(5);
        tap(KEY_FIRE);
        assertEquals(0, BranchPlayer.curNode);
        assertNull(TempleGame.mGameInstance);
    }

    /**
     * 积分榜单: the ranking page (RankScreen) opens over the menu, which then takes no keys, shows the billing
     * stand-in's error, and 返回 gives the menu back.
     */
    @Test
    public void rankingShowsTheStandInErrorAndBackReturnsToTheMenu() {
        select(5);
        tap(KEY_FIRE);
        assertEquals(RankScreen.CMD_RANK, GameCanvas2.instance.focusIndex);
        // While the ranking page has focus the menu must not move, so the selection stays on slot
        // 5.
        MenuKeys.paintedPress(KEY_DOWN);
        assertEquals("the menu waits", 5, menu().getSelectedIndex());
        assertEquals("error page", 3, MenuKeys.field(RankScreen.class, GameCanvas2.rankScreen, "state"));
        String[] rows = (String[]) MenuKeys.field(RankScreen.class, GameCanvas2.rankScreen, "rows");
        // The rows are joined and trimmed, so the message matches however it is split over rows.
        assertEquals("无法连接QQ游戏中心", String.join("", rows).trim());
        MenuKeys.paintedPress(SOFT_RIGHT);
        assertEquals(-1, GameCanvas2.instance.focusIndex);
        // After 返回 the menu takes keys again: down moves from slot 5 to slot 6.
        tap(KEY_DOWN);
        assertEquals(0, BranchPlayer.curNode);
        assertEquals(6, menu().getSelectedIndex());
    }

    /**
     * The score upload page (RankScreen, opened by a level won in the activated game): 上传 waits on "正在上传..."
     * until the service answers; an error answer shows the failure page, whose 取消上传 closes it.
     */
    @Test
    public void scoreUploadWaitsForTheServiceAndAnErrorShowsTheFailurePage() throws ReflectiveOperationException {
        // The page's session is swapped for one whose upload never answers, so the test decides
        // when the answer comes. The old session is put back before the page closes.
        RankScreen rank = GameCanvas2.rankScreen;
        Field service = RankScreen.class.getDeclaredField("service");
        service.setAccessible(true);
        Object offline = service.get(rank);
        service.set(rank, new MBoxSession(null, null, null, -6, -7, 240, 320, rank, 20, 0x40, "") {
            @Override
            public void uploadScore(int score, String extra) {
                // the answer comes later
            }
        });
        onEvent(() -> {
            rank.startUpload(1000);
            rank.onCommand(GameCanvas2.instance.focusIndex);
        });
        MenuKeys.paintedPress(SOFT_LEFT); // 上传
        // One more frame so the upload state is in place before mode is read.
        MenuKeys.paintedFrame();
        assertEquals("uploading", 1, MenuKeys.field(RankScreen.class, rank, "mode"));
        // The answer the service would give, sent by hand as an error.
        onEvent(() -> rank.showResult(2, true, "无法连接QQ游戏中心"));
        assertEquals("failure page", 2, MenuKeys.field(RankScreen.class, rank, "mode"));
        service.set(rank, offline);
        MenuKeys.paintedPress(SOFT_RIGHT); // 取消上传
        assertEquals(-1, GameCanvas2.instance.focusIndex);
        tap(KEY_DOWN);
        assertEquals(0, BranchPlayer.curNode);
    }

    /** Selects a main-menu slot and fires it: the node it opens. */
    private static void open(int slot, int node) {
        // Checked before and after, so a menu script with moved slots or nodes fails here and not
        // later.
        assertEquals(0, BranchPlayer.curNode);
        select(slot);
        tap(KEY_FIRE);
        assertEquals(node, BranchPlayer.curNode);
    }

    private static byte[] savedProgress() {
        // A one-element array carries the record out of the lambda. It stays null when no record
        // exists, which is what the erase check expects.
        byte[][] data = new byte[1][];
        onEvent(() -> data[0] = GameScreen.readRecord("gamedata"));
        return data[0];
    }

    private static void untilPlaying() {
        // At most 40 presses. The assertion after the loop reports a level that never reaches
        // play.
        for (int i = 0; i < 40 && GameScene.sceneIndex != 2; i++) {
            tap(KEY_FIRE); // skips the level's view scrolling in
        }
        assertEquals(2, GameScene.sceneIndex);
    }
}
