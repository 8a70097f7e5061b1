package unnamed;

import static unnamed.HeadlessGame.*;
import org.junit.Test;

public class ScratchMenuTest {
    static MenuPanel menu() {
        try {
            java.lang.reflect.Field f = TempleGame.class.getDeclaredField("mActiveMenu");
            f.setAccessible(true);
            return (MenuPanel) f.get(BranchPlayer.game);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }
    static void p(String s) { System.err.println("### " + s + " cur=" + BranchPlayer.curNode + " next=" + BranchPlayer.nextNode + " state=" + TempleGame.mCurrentState + " sel=" + (menu()==null? -9 : menu().getSelectedIndex()) + " val=" + val() + " vol=" + GameScreen.getVolume()
      + " ht=" + TempleGame.smHighestTemple + " hl=" + TempleGame.smHighestLevel + " grid=" + GridMenu.selectedIndex + " popup=" + (TempleGame.mPopupMenu != null) + " focus=" + GameCanvas2.instance.focusIndex + " scene=" + GameScene.sceneIndex + " inst=" + TempleGame.mGameInstance); }
    static String val() { try { return "" + menu().getItemValue(0) + "," + menu().getItemValue(1); } catch (Throwable t) { return "-"; } }
    static void pf() { onEvent(() -> { GameScreen.flushInput(); GameMidlet.instance.updateFrame(50); GameScreen.repaintNow(); }); }
    static void sel(int slot) { for (int i = 0; i < 15 && menu().getSelectedIndex() != slot; i++) tap(KEY_DOWN); }

    @Test
    public void walk() {
        HeadlessGame.startWithFixedFrames();
        p("start");
        sel(6); tap(KEY_FIRE); p("options");
        tap(KEY_RIGHT); p("right");
        tap(KEY_RIGHT); p("right");
        tap(KEY_LEFT); p("left");
        tap(KEY_FIRE); p("fire on choice");
        sel(4); p("sel4");
        onEvent(() -> { TempleGame.smHighestTemple = 3; TempleGame.smHighestLevel = 5; TempleGame.smLevelStars[0][0] = 3; GridMenu.cellEnabled[0] = true; });
        tap(KEY_FIRE); p("reset?");
        tap(KEY_FIRE); p("fire (cancel)");
        tap(KEY_FIRE); p("reset?");
        tap(SOFT_RIGHT); p("soft right");
        tap(KEY_FIRE); p("reset?");
        tap(SOFT_LEFT); p("soft left");
        System.err.println("### stars " + TempleGame.smLevelStars[0][0] + " cell0 " + GridMenu.cellEnabled[0]);
        tap(SOFT_RIGHT); p("back");
        sel(7); tap(KEY_FIRE); p("ach");
        frames(5); p("ach+5");
        tap(KEY_RIGHT); tap(KEY_DOWN); p("moved");
        tap(KEY_FIRE); p("detail");
        tap(KEY_FIRE); p("back to grid");
        tap(SOFT_RIGHT); p("back to menu");
        sel(8); tap(KEY_FIRE); p("help");
        for (int i = 0; i < 6; i++) { tap(KEY_FIRE); p("help fire"); }
        tap(KEY_FIRE); p("help again");
        tap(SOFT_RIGHT); p("help skip");
        sel(5); tap(KEY_FIRE); p("rank");
        for (int i = 0; i < 3; i++) { pf(); p("pf"); }
        press(SOFT_RIGHT); pf(); p("rank back");
        pf(); p("pf");
        tap(KEY_DOWN); p("down");
        sel(3); fireUntilState(43); p("level");
        for (int i = 0; i < 40 && GameScene.sceneIndex != 2; i++) tap(KEY_FIRE);
        p("playing");
        tap(SOFT_RIGHT); p("pause");
        tap(KEY_DOWN); p("d"); tap(KEY_RIGHT); p("r"); 
        tap(KEY_DOWN); p("d"); tap(KEY_DOWN); p("d");
        tap(KEY_FIRE); p("restart");
        for (int i = 0; i < 40 && GameScene.sceneIndex != 2; i++) tap(KEY_FIRE);
        p("playing");
        tap(SOFT_RIGHT); p("pause");
        sel(5); tap(KEY_FIRE); p("main menu");
    }
}
