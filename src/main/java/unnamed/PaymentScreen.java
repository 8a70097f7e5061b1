/*
 * Drives a purchase screen and receives results from a payment task through the PayContext
 * callbacks. The constructor picks a PaymentStep from initialType and initializes it with the
 * running MIDlet. showMessage and showState build a MenuPanel and set mode. paintPage, called per
 * frame, draws that mode and also acts on GameCanvas2.pendingCommand, so painting doubles as input
 * handling. Each mode has two drawing paths: a plain canvas page when GameCanvas2.enabled is
 * false, and a TempleGame dialog otherwise. handleCommand turns a task result into mode 2, 3 or 4
 * and saves records.
 */
package unnamed;

import app.pay.AppParamReader;
import app.pay.ExtParamLoader;
import app.pay.FallbackTask;
import app.pay.FeeModeHandler;
import app.pay.InitTask;
import app.pay.NetParamLoader;
import app.pay.PayContext;
import app.pay.task.PaymentStep;
import app.pay.SmsSender;

import javax.microedition.lcdui.Graphics;

/**
 * Purchase/authorization UI screen.
 * <p>The screen selects and runs a <code>PaymentStep</code> implementation based on
 * an initial “fee mode”, renders status text through WrappedText / MenuPanel,
 * and forwards command actions to the current task.</p>
 */
public final class PaymentScreen implements PayContext {

    /** Payment task type chosen at startup. */
    private static int initialType = Config.GameConfig.freeVersion ? 0 : 3;

    /** The current payment flow task. */
    public static PaymentStep stateHandler;

    /** Dialog panel used to show states. */
    private static MenuPanel dialog;

    /** Full message text */
    private static String pendingMessage = "";

    //-------------------------------------------------
    // Text messages shown to the user
    //-------------------------------------------------

    /** Text used when SMS sending fails. */
    private String sendFailedText = "短信发送失败！";

    /** Text used to prompt user about remaining SMS parts. */
    private String sentText = "";

    /** Text used when SMS send succeeds. */
    private String successText = "";

    //-------------------------------------------------
    // UI state
    //-------------------------------------------------

    /** UI mode:
     * 0 -> callback message
     * 1 -> Sending Progress ("发送中 ..")
     * 2 -> Payment Successful
     * 3 -> Payment failed/try again prompt
     * 4 -> Partial message sent -> more SMS needed */
    private int mode = 0;

    /** Wrapped text renderer for the current prompt area. */
    private WrappedText infoBox = null;

    /** Offer buttons. */
    private static String[] successLines = {"原地复活，并", "赠送30条命。"};
    /**
     * Lines for option 1 in paintOptions; successLines holds the two lines for option 0.
     */
    private static String[] unlimitedLines = {"无限生命，轻", "松过关拿高分。"};

    /** Selected option index:
     * 0 -> First option
     * 1 -> Second option */
    private int selectedOption = 0;

    /** Dot animation counter for "发送中 ...". */
    private int dotCount = 0;

    //-------------------------------------------------
    // Construction / messaging
    //-------------------------------------------------

    /**
     * Creates a PaymentScreen and selects the initial pay task
     * based on the fee mode.
     */
    public PaymentScreen() {
        // initialType is 0 in the free version and 3 otherwise, so in practice a free build gets
        // SmsSender and a paid build gets FeeModeHandler; types 8 to 12 share the SmsSender
        // branch, and 4 and 5 both get FallbackTask.
        int type = initialType;
        PaymentStep task;
        switch (type) {
            case 0:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                task = new SmsSender(this);
                break;
            case 1:
                task = new InitTask(this);
                break;
            case 2:
                task = new AppParamReader(this);
                break;
            case 3:
                task = new FeeModeHandler(this);
                break;
            case 4:
                task = new FallbackTask(this);
                break;
            case 5:
                task = new FallbackTask(this);
                break;
            case 6:
                task = new NetParamLoader(this);
                break;
            case 7:
                task = new ExtParamLoader(this);
                break;
            default:
                task = null;
        }
        // stateHandler is static, so each new PaymentScreen replaces the task seen by every user
        // of the field; initialize receives the instance that the GameMidlet constructor stored.
        stateHandler = task;
        stateHandler.initialize(GameMidlet.instance);
    }

    /**
     * Clears queued keys, stores the text that mode 0 reads from pendingMessage, then switches to
     * mode 0.
     */
    public final void showMessage(String message) {

        GameCanvas2.clearKeys();
        pendingMessage = message;
        showState(0);

    }

    /**
     * Every call rebuilds the dialog as a one-item MenuPanel sized to the full screen before
     * setting mode, which paintPage branches on every frame.
     */
    public final void showState(int state) {

        if (dialog == null) {
            dialog = new MenuPanel();
        }
        (dialog = new MenuPanel()).init(1, 2, 0);
        dialog.setItem(0, 1, "", null, 0);
        dialog.resize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        mode = state;

        switch (mode) {
            case 0:
                // Only this mode creates infoBox; modes 2, 3 and 4 write into the same instance,
                // so they need mode 0 to have run first.
                if (infoBox == null) {
                    infoBox = new WrappedText();
                }
                infoBox.setText(pendingMessage);
                // The text area leaves a 20 px horizontal and 40 px vertical margin, plus a 10 px
                // scrollbar; on a 176x208 screen that wraps to 156x168.
                infoBox.wrapText(GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 40);
                infoBox.setScrollbarWidth(10);
                // With the dialog path enabled the text is also handed to TempleGame; otherwise
                // paintPage draws infoBox itself.
                if (GameCanvas2.enabled) {
                    dialog.setTitle("购买帮助", null, 1);
                    TempleGame.showDialogFull(dialog, "购买帮助", pendingMessage, null, null, 0);
                }
                break;

            case 1:
                if (GameCanvas2.enabled) {
                    dialog.setTitle("请等待", null, 1);
                    TempleGame.showDialogFull(dialog, "请等待", "发送中 ...", null, null, 0);
                }

                // Sending starts as soon as the waiting text is set up; paintPage handles no keys
                // in mode 1, so handleCommand is the path that moves the screen on to mode 2, 3 or
                // 4.
                GameCanvas2.sendPurchaseSms();
                break;

            case 2:
                successText = "谢谢您的支持，您已经激活成功。";
                infoBox.setText(successText);
                infoBox.wrapText(GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 40);
                infoBox.setScrollbarWidth(10);
                if (GameCanvas2.enabled) {
                    dialog.setTitle("购买成功", null, 1);
                    TempleGame.showDialogFull(dialog, "购买成功", "谢谢您的支持，您已经激活成功。", null, null, 0);
                }
                break;

            case 4:
                // Mode 4 shows a fixed message: one SMS sent, one more needed, 2 yuan each
                // excluding carrier charges.
                sentText = "您已发送1条，还需要发送1条短信，2元/条（不含通信费）";
                infoBox.setText(sentText);
                infoBox.wrapText(GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 40);
                infoBox.setScrollbarWidth(10);
                if (GameCanvas2.enabled) {
                    dialog.setTitle("发送成功", null, 1);
                    TempleGame.showDialogFull(dialog, "发送成功", "您已发送1条，还需要发送1条短信，2元/条（不含通信费）", null, null, 0);
                }
                break;

            case 3:
                // infoBox gets sendFailedText for the plain page, while the dialog path shows its
                // own failure sentence.
                infoBox.setText(sendFailedText);
                infoBox.wrapText(GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 40);
                infoBox.setScrollbarWidth(10);
                if (GameCanvas2.enabled) {
                    dialog.setTitle("购买失败", null, 1);
                    TempleGame.showDialogFull(dialog, "购买失败", "很抱歉购买失败了。", null, null, 0);
                }
        }
    }

    /**
     * pendingCommand is read during painting: -6 pairs with the left label and -7 with the right
     * label drawn on the same page.
     */
    public final void paintPage(Graphics g) {
        switch (mode) {
            case 0:

                if (!GameCanvas2.enabled) {
                    // Callback message

                    GameCanvas2.drawBackground(g);
                    GameCanvas2.drawOutlinedString(g, "资费页面", GameCanvas2.screenWidth >> 1, 5, 17, 0xFFFFFF, 0x000000);
                    infoBox.resetColor(0x000000);
                    infoBox.paint(5, 22, null);
                    // Confirm starts sending through mode 1; back sets BranchPlayer.nextNode to
                    // 0x10 (16) and clears gameActive to leave the screen.
                    switch (GameCanvas2.pendingCommand) {

                        case -6:
                            showState(1);
                            break;
                        case -7:
                            BranchPlayer.nextNode = 0x10;
                            GameCanvas2.gameActive = false;
                            break;

                    }

                    GameCanvas2.drawLeftText("确定", 0xFFFFFF, 0, g);
                    GameCanvas2.drawRightText("返回", 0xFFFFFF, 0, g);
                } else {
                    // With dialog

                    BranchPlayer.game.paintBackground(g);
                    TempleGame.paintDialog(g);
                    TempleGame.tickDialog(70);
                    switch (GameCanvas2.pendingCommand) {

                        case -6:
                            // Confirm is ignored while the popup reports scrolling and its content
                            // is at least as tall as its view; the same test below hides the left
                            // label, so a key with no label does nothing.
                            if ((TempleGame.mPopupMenu.isScrolling()) && (TempleGame.mPopupMenu.contentHeight >= TempleGame.mPopupMenu.viewHeight)) {
                                break;
                            }

                            showState(1);
                            break;
                        case -7:
                            BranchPlayer.nextNode = 16;
                            GameCanvas2.gameActive = false;
                            break;

                    }

                    if (!TempleGame.mPopupMenu.isScrolling() || TempleGame.mPopupMenu.contentHeight < TempleGame.mPopupMenu.viewHeight) {

                        GameCanvas2.drawLeftText("确定", 0xFFFFFF, 0, g);

                    }

                    GameCanvas2.drawRightText("返回", 0xFFFFFF, 0, g);
                }
                break;

            case 1:
                if (!GameCanvas2.enabled) {
                    // Sending animation

                    GameCanvas2.drawBackground(g);
                    g.setColor(0xFFFFFF);
                    g.setFont(GameCanvas2.font);

                    String text = "发送中";
                    int k = 0;
                    // dotCount steps 0, 2, 4, 6, 8, 10, then 12 exceeds 10 and wraps to 0, so
                    // dotCount / 2 gives 0 to 5 dots, one more each frame.
                    while (k < dotCount / 2) {
                        text = new StringBuffer().append(text).append(".").toString();
                        ++k;
                    }
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the text starts 36 px left of
                    // centre and 18 px above the middle, drawn white (16777215) with a black
                    // outline.
                    GameCanvas2.drawOutlinedString(g, text, (GameCanvas2.screenWidth >> 1) - 36, GameCanvas2.screenHeight / 2 - 18, 20, 16777215, 0);
                    dotCount += 2;
                    if (dotCount > 10) {
                        dotCount = 0;
                    }
                } else {

                    BranchPlayer.game.paintBackground(g);
                    TempleGame.paintDialog(g);
                    TempleGame.tickDialog(70);

                }
                break;
            case 2:
                if (!GameCanvas2.enabled) {
                    // Success confirmation

                    GameCanvas2.drawBackground(g);
                    GameCanvas2.drawOutlinedString(g, "资费页面", GameCanvas2.screenWidth >> 1, 5, 17, 0xFFFFFF, 0x000000);
                    if (infoBox != null) {
                        infoBox.resetColor(0x000000);
                        infoBox.paint(5, 22, null);
                    }

                    GameCanvas2.drawLeftText("继续游戏", 16777215, 0, g);
                    // On success, confirm only clears gameActive and leaves nextNode as it was,
                    // unlike the back paths, which set it to 16.
                    switch (GameCanvas2.pendingCommand) {
                        case -6:
                            GameCanvas2.gameActive = false;
                            break;

                    }
                } else {

                    BranchPlayer.game.paintBackground(g);
                    TempleGame.paintDialog(g);
                    TempleGame.tickDialog(70);

                    GameCanvas2.drawLeftText("继续游戏", 16777215, 0, g);
                    switch (GameCanvas2.pendingCommand) {
                        case -6:
                            GameCanvas2.gameActive = false;
                            break;

                    }

                }
                break;
            case 3:

                if (!GameCanvas2.enabled) {
                    // Failure/retry

                    GameCanvas2.drawBackground(g);
                    infoBox.resetColor(0x000000);
                    infoBox.paint(5, 22, null);
                    GameCanvas2.drawLeftText("重试", 0xFFFFFF, 0, g);
                    GameCanvas2.drawRightText("返回", 0xFFFFFF, 0, g);

                    // On failure, back leaves with nextNode 0x10, while confirm (retry) goes
                    // through handleBack to re-show the prompt for the current purchaseOption.
                    switch (GameCanvas2.pendingCommand) {
                        case -7:
                            BranchPlayer.nextNode = 0x10;
                            GameCanvas2.gameActive = false;
                            break;

                        case -6:
                            handleBack();
                            break;
                    }
                } else {

                    BranchPlayer.game.paintBackground(g);
                    TempleGame.paintDialog(g);
                    TempleGame.tickDialog(70);

                    GameCanvas2.drawLeftText("重试", 0xFFFFFF, 0, g);
                    GameCanvas2.drawRightText("返回", 0xFFFFFF, 0, g);

                    switch (GameCanvas2.pendingCommand) {
                        case -7:
                            BranchPlayer.nextNode = 0x10;
                            GameCanvas2.gameActive = false;
                            break;

                        case -6:
                            handleBack();
                            break;
                    }
                }
                break;
            case 4:
                if (!GameCanvas2.enabled) {
                    // Partial message sent, more SMS needed

                    GameCanvas2.drawBackground(g);
                    g.setColor(0xFFFFFF);
                    g.setFont(GameCanvas2.font);
                    GameCanvas2.drawOutlinedString(g, "资费提示", GameCanvas2.screenWidth >> 1, 5, 17, 0xFFFFFF, 0x000000);
                    infoBox.paint(12, 28, null);
                    // Restores a full-screen clip after infoBox paints and before the soft-key
                    // labels are drawn.
                    g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                    switch (GameCanvas2.pendingCommand) {

                        case -6:
                            showState(1);
                            break;
                        case -7:
                            BranchPlayer.nextNode = 16;
                            GameCanvas2.gameActive = false;
                            break;

                    }

                    GameCanvas2.drawLeftText("确定", 16777215, 0, g);
                    GameCanvas2.drawRightText("返回", 16777215, 0, g);
                } else {

                    BranchPlayer.game.paintBackground(g);
                    TempleGame.paintDialog(g);
                    TempleGame.tickDialog(70);

                    g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                    switch (GameCanvas2.pendingCommand) {
                        case -6:
                            if ((TempleGame.mPopupMenu.isScrolling()) && (TempleGame.mPopupMenu.contentHeight >= TempleGame.mPopupMenu.viewHeight)) {
                                break;
                            }

                            showState(1);
                            break;
                        case -7:
                            BranchPlayer.nextNode = 16;
                            GameCanvas2.gameActive = false;
                            break;

                    }

                    GameCanvas2.drawLeftText("确定", 16777215, 0, g);
                    GameCanvas2.drawRightText("返回", 16777215, 0, g);
                }
                break;
        }
    }

    //-------------------------------------------------
    // Options page
    //-------------------------------------------------
    public final void paintOptions(Graphics g) {
        // Draws two offers, the selected one in red and the other in black, and handles this
        // page's keys in the same call.
        GameCanvas2.drawBackground(g);
        GameCanvas2.drawOutlinedString(g, "资费页面", GameCanvas2.screenWidth >> 1, 5, 17, 0xFFFFFF, 0x000000);


        if (selectedOption == 0) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0x000000);
        }

        // Screens wider than 128 px centre each line (anchor 17, TOP | HCENTER) at half height
        // -40, -20, +20 and +40, e.g. y 64, 84, 124 and 144 on a 208 px tall screen; narrower
        // screens left-align at x 2 with y 20, 40, 60 and 80.
        g.drawString(successLines[0], GameCanvas2.screenWidth > 128 ? GameCanvas2.screenWidth >> 1 : 2, GameCanvas2.screenWidth > 128 ? GameCanvas2.screenHeight / 2 - 40 : 20, GameCanvas2.screenWidth > 128 ? 17 : 20);
        g.drawString(successLines[1], GameCanvas2.screenWidth > 128 ? GameCanvas2.screenWidth >> 1 : 2, GameCanvas2.screenWidth > 128 ? GameCanvas2.screenHeight / 2 - 20 : 40, GameCanvas2.screenWidth > 128 ? 17 : 20);
        if (selectedOption == 1) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0x000000);
        }
        g.drawString(unlimitedLines[0], GameCanvas2.screenWidth > 128 ? GameCanvas2.screenWidth >> 1 : 2, GameCanvas2.screenWidth > 128 ? GameCanvas2.screenHeight / 2 + 20 : 60, GameCanvas2.screenWidth > 128 ? 17 : 20);
        g.drawString(unlimitedLines[1], GameCanvas2.screenWidth > 128 ? GameCanvas2.screenWidth >> 1 : 2, GameCanvas2.screenWidth > 128 ? GameCanvas2.screenHeight / 2 + 40 : 80, GameCanvas2.screenWidth > 128 ? 17 : 20);

        // 50 and 56 are the key codes of Canvas.KEY_NUM2 and KEY_NUM8; together with -1 and -2
        // they move selectedOption among two choices, while -6 opens pay prompt 4 for option 0 and
        // 3 for option 1.
        switch (GameCanvas2.pendingCommand) {
            case -7:

                GameCanvas2.gameActive = false;
                BranchPlayer.nextNode = 0;
                break;
            case -1:
            case 50:
                selectedOption = GameCanvas2.nextIndex(selectedOption, 2, true);
                break;
            case -2:
            case 56:
                selectedOption = GameCanvas2.prevIndex(selectedOption, 2, true);
                break;
            case -6:

                GameCanvas2.showPayPrompt(selectedOption == 0 ? 4 : 3);
                break;
        }
        GameCanvas2.drawLeftText("确定", 16777215, 0, g);
        GameCanvas2.drawRightText("返回", 16777215, 0, g);
    }

    /**
     * Re-opens the pay prompt that matches purchaseOption for values 1 to 4; any other value
     * leaves the screen unchanged.
     */
    private static void handleBack() {
        switch (GameCanvas2.purchaseOption) {
            case 4:
                GameCanvas2.showPayPrompt(4);
                break;
            case 3:
                GameCanvas2.showPayPrompt(3);
                break;
            case 2:
                GameCanvas2.showPayPrompt(2);
                break;
            case 1:
                GameCanvas2.showPayPrompt(1);
        }
    }

    //-------------------------------------------------
    // PayContext callbacks
    //-------------------------------------------------
    public final void handleCommand(int cancel) {
        // A result of -1 shows the failure page and 1 is treated as a success; other values are
        // ignored. For purchaseOption 1 each success adds one to smsCount and shows success once
        // it reaches GameCanvas2.mode: with mode 2, the first success gives count 1 and page 4,
        // and the second gives count 2 and page 2. In the free version one success is always
        // enough.
        switch (cancel) {
            case -1:
                showState(3);
                break;
            case 1:
                switch (GameCanvas2.purchaseOption) {
                    case 1:
                        ++GameCanvas2.smsCount;
                        if (Config.GameConfig.freeVersion
                            || GameCanvas2.smsCount >= GameCanvas2.mode) {
                            showState(2);
                            // musicOn is set only after a full purchase, not after the partial
                            // step.
                            GameCanvas2.musicOn = true;
                        } else {
                            showState(4);
                        }
                        break;
                    case 2:
                        GameCanvas2.vibrateOn = true;
                        break;
                }
                // Runs for every success result, whatever purchaseOption is, including the partial
                // step.
                GameCanvas2.saveRecords();
        }
    }

}
