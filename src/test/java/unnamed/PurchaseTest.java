package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessGame.KEY_DOWN;
import static unnamed.HeadlessGame.KEY_FIRE;
import static unnamed.HeadlessGame.SOFT_LEFT;
import static unnamed.HeadlessGame.SOFT_RIGHT;
import static unnamed.HeadlessGame.frames;
import static unnamed.HeadlessGame.onEvent;
import static unnamed.HeadlessGame.tap;
import static unnamed.MenuKeys.paintedPress;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.pay.task.PaymentStep;

/**
 * The purchase checkpoint (a licence check that must stay in force): when temple 2 level 3 ends (event 31 → node
 * 61) and the full game is not activated (GameCanvas2.musicOn), BranchPlayer holds the level end and opens the
 * payment screen (PaymentScreen, SMS through the billing stand-in). Unpaid, the player cannot pass it; paid, the
 * game is activated for good and the level end goes on. The tests run in name order: unpaid, then paid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

    @BeforeClass
    public static void startTempleTwoLevelThree() {
        HeadlessGame.startWithFixedFrames();
        onEvent(() -> TempleGame.smCheatUnlocked = true); // the game's cheat: '*' wins the level in play
        // Both tests share this level. The paid test restarts it from the level list the unpaid
        // test ends on.
        HeadlessGame.startLevel(2, 3); // play, tutorial page, temple 2, level 3
    }

    @Test
    public void billingUnpaidKeepsThePlayerAtTheCheckpointAndLevelFourLocked() {
        winTheLevelToThePaymentScreen();
        // Frames let the payment screen settle. Fire must not get past it: the next node stays 61
        // and the current node 43.
        frames(20);
        tap(KEY_FIRE);
        assertEquals("held at the level end", 61, BranchPlayer.nextNode);
        assertEquals(43, BranchPlayer.curNode);
        paintedPress(SOFT_LEFT); // 确定: the SMS is sent, billing answers unpaid
        assertEquals("购买失败", popupTitle());
        paintedPress(SOFT_LEFT); // 重试 shows the prompt again
        assertEquals("购买帮助", popupTitle());
        paintedPress(SOFT_LEFT);
        assertEquals("购买失败", popupTitle());
        paintedPress(SOFT_RIGHT); // 返回
        HeadlessGame.frameUntil("level select", () -> BranchPlayer.curNode == 16);
        assertFalse(GameCanvas2.musicOn);
        assertEquals("level 4 stays locked", 3, TempleGame.smHighestLevel);
        // The level list still selects level 3 (index 2). Down skips the locked level 4 and goes
        // to index 0.
        assertEquals(2, MenuKeys.menu().getSelectedIndex());
        tap(KEY_DOWN);
        assertEquals("level 4 cannot be chosen", 0, MenuKeys.menu().getSelectedIndex());
    }

    @Test
    public void purchasePaidActivatesTheGameForGoodAndTheLevelEndGoesOn() {
        // Stays set after this test. This is why the paid test must run after the unpaid one, as
        // name order makes it.
        PaymentStep.paid = true;
        MenuKeys.select(2); // level 3
        HeadlessGame.fireUntilState(43);
        winTheLevelToThePaymentScreen();
        // At most three confirmations. The assertion after the loop catches a fee mode that asks
        // for more.
        for (int i = 0; i < 3 && !"购买成功".equals(popupTitle()); i++) {
            paintedPress(SOFT_LEFT); // 确定, for each SMS the fee mode asks for
        }
        assertEquals("购买成功", popupTitle());
        assertTrue(GameCanvas2.musicOn);
        assertEquals("activation saved (record byte 0)", 1, savedActivation());
        paintedPress(SOFT_LEFT); // 继续游戏
        // The payment screen closes before the held level end goes on.
        assertFalse(GameCanvas2.gameActive);
        HeadlessGame.frameUntil("level end", () -> BranchPlayer.curNode != 43);
        assertEquals("level 4 unlocked", 4, TempleGame.smHighestLevel);
    }

    /** Plays the level to a win (the cheat key) and past its result screen, to the payment screen. */
    private static void winTheLevelToThePaymentScreen() {
        HeadlessGame.winWithTheCheat();
        // Up to ten presses to get through the result screen to the payment screen.
        for (int i = 0; i < 10 && !GameCanvas2.gameActive; i++) {
            tap(KEY_FIRE);
        }
        assertTrue("payment screen", GameCanvas2.gameActive);
        assertEquals(1, GameCanvas2.menuState);
        assertEquals("购买帮助", popupTitle());
    }

    private static Object popupTitle() {
        return MenuKeys.field(TempleGame.class, null, "mPopupTitle");
    }

    /** Byte 0 of the record GameCanvas2.loadRecords reads at start. */
    private static int savedActivation() {
        // A one-element array carries the byte out of the lambda.
        int[] value = new int[1];
        onEvent(() -> {
            try {
                // false means the store must already exist. A missing store throws, and the error
                // fails the test. MIDP gives the first record of a store ID 1.
                RecordStore store = RecordStore.openRecordStore("Dorado_QQ_v2.0.1", false);
                value[0] = store.getRecord(1)[0];
                store.closeRecordStore();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return value[0];
    }
}
