package unnamed;

import static unnamed.HeadlessGame.*;
import org.junit.Test;

public class ScratchPayTest {
    static MenuPanel menu() {
        try {
            java.lang.reflect.Field f = TempleGame.class.getDeclaredField("mActiveMenu");
            f.setAccessible(true);
            return (MenuPanel) f.get(BranchPlayer.game);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }
    static Object popupTitle() {
        try {
            java.lang.reflect.Field f = TempleGame.class.getDeclaredField("mPopupTitle");
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }
    static void p(String s) { System.err.println("### " + s + " cur=" + BranchPlayer.curNode + " next=" + BranchPlayer.nextNode + " state=" + TempleGame.mCurrentState + " sel=" + (menu()==null? -9 : menu().getSelectedIndex())
        + " ga=" + GameCanvas2.gameActive + " ms=" + GameCanvas2.menuState + " music=" + GameCanvas2.musicOn + " sms=" + GameCanvas2.smsCount + " title=" + popupTitle() + " hl=" + TempleGame.smHighestLevel + " scene=" + GameScene.sceneIndex
        + " scroll=" + (TempleGame.mPopupMenu == null ? "-" : TempleGame.mPopupMenu.isScrolling() + "/" + TempleGame.mPopupMenu.contentHeight + "/" + TempleGame.mPopupMenu.viewHeight)); }
    static void pf() { onEvent(() -> { GameScreen.flushInput(); GameMidlet.instance.updateFrame(50); GameScreen.repaintNow(); }); }

    @Test
    public void walk() {
        HeadlessGame.startWithFixedFrames();
        onEvent(() -> {
            TempleGame.smHighestTemple = TempleGame.smTempleToPlay = 2;
            TempleGame.smHighestLevel = TempleGame.smLevelToPlay = 3;
            TempleGame.smCheatUnlocked = true;
        });
        fireUntilState(43);
        p("in level");
        for (int i = 0; i < 40 && GameScene.sceneIndex != 2; i++) { tap(KEY_FIRE); }
        p("playing");
        press(42); frames(3);
        p("after *");
        for (int i = 0; i < 20 && !GameCanvas2.gameActive; i++) { tap(KEY_FIRE); p("fire"); }
        for (int i = 0; i < 5; i++) { pf(); p("pf"); }
        press(SOFT_LEFT); pf(); p("ok");
        for (int i = 0; i < 30; i++) { press(KEY_DOWN); pf(); }
        p("scrolled");
        press(SOFT_LEFT); pf(); p("ok");
        pf(); p("pf");
        press(SOFT_LEFT); pf(); p("retry");
        pf(); p("pf");
        press(SOFT_RIGHT); pf(); p("back");
        for (int i = 0; i < 5; i++) { pf(); p("pf"); }
        tap(KEY_DOWN); p("down");
        tap(KEY_UP); p("up");
        app.pay.task.PaymentStep.paid = true;
        fireUntilState(43);
        for (int i = 0; i < 40 && GameScene.sceneIndex != 2; i++) { tap(KEY_FIRE); }
        press(42); frames(3);
        for (int i = 0; i < 20 && !GameCanvas2.gameActive; i++) { tap(KEY_FIRE); }
        p("prompt2");
        press(SOFT_LEFT); pf(); p("ok");
        pf(); p("pf");
        press(SOFT_LEFT); pf(); p("ok");
        pf(); p("pf");
        onEvent(() -> { try { javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("Dorado_QQ_v2.0.1", false); System.err.println("### rec0=" + rs.getRecord(1)[0] + " n=" + rs.getNumRecords()); rs.closeRecordStore(); } catch (Exception e) { throw new RuntimeException(e); } });
        press(SOFT_LEFT); pf(); p("continue");
        for (int i = 0; i < 10; i++) { pf(); p("pf"); }
        for (int i = 0; i < 8; i++) { tap(KEY_FIRE); p("fire"); }
    }
}
