/*
 * Drives two screens, a score leaderboard and a score-upload prompt, each with its own small state
 * machine: this.state for the leaderboard and mode for the upload screen. openRank and startUpload
 * hand CMD_RANK or CMD_UPLOAD to the shared menu. onCommand starts a screen, and its server
 * answers arrive through the StatusListener callbacks showResult and setLoading, which refill rows
 * and switch state or mode. paintState, given the screen id, draws the matching screen, reads
 * GameCanvas2.scrollKey to move scrollOffset and reacts to the soft-key codes -6 and -7 in
 * GameCanvas2.pendingCommand. paint separately draws a centred message overlay from message and
 * lineWidths while ready is set.
 */
package unnamed;

import app.pay.MBoxSession;
import app.pay.StatusListener;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class RankScreen implements StatusListener {

    /**
     * Used both as commands in onCommand and as the screen id passed to paintState.
     */
    static final int CMD_RANK = 60000;  // 排行榜
    static final int CMD_UPLOAD = 60001;// 上传积分

    /**
     * Supplied by the caller, so menu state is shared with the rest of the game rather than owned
     * here.
     */
    private SoftKeyBar menu = null;      // 控制菜单
    /**
     * Created in the constructor with this object as its StatusListener, so request results come
     * back into showResult and setLoading.
     */
    private MBoxSession service = null; // 排行榜服务类
    private String title = "";          // 当前标题
    /**
     * Holds either wrapped message lines (from loadRows) or leaderboard records split on "|#|"
     * (setState 2). In a record, the text before the first "|" is drawn as the score and the text
     * after it as the nickname.
     */
    private String[] rows = null;       // 排行榜信息的每一行
    /**
     * Index of the first visible display line. The leaderboard and the text lists share it.
     */
    private int scrollOffset = 0;       // 滚动偏移量
    /**
     * 0 waiting for the user, 1 uploading, 2 upload failed, 3 upload result shown.
     */
    private int mode = 0;               // 上传界面状态机
    private int score = 0;              // 上传的成绩
    /**
     * 1 fetching, 2 records in rows, 3 error text in rows; soft keys on the leaderboard are only
     * handled above 1.
     */
    private int state = 0;              // 排行榜状态机
    /**
     * Chooses the exit on the right soft key: 0 calls onHide, 1 calls onSaveAndHide.
     */
    private int pageIndex = 0;          // 页面索引
    private String message = "";        // 提示信息
    private byte[] lineWidths;          // [0] 为行数，其后为各行的字符数
    /**
     * Gates the overlay in paint. It is set when showResult receives an error for cmd 1 or 6, and
     * it is cleared when pendingCommand is -7.
     */
    public boolean ready = false;

    public static int pendingScore = 0;

    /**
     * 构造函数
     */
    public RankScreen(MIDlet midlet, Display display, Displayable parent, int leftSoftKey, int rightSoftKey, int screenWidth, int screenHeight, int gameId, int zoneId, SoftKeyBar menu) {
        // The session gets soft-key codes -6 and -7, the same codes paintState matches in
        // pendingCommand. title is still empty at this point.
        service = new MBoxSession(midlet, display, parent, -6, -7, screenWidth, screenHeight, this, 20, 0x40, title);
        this.menu = menu;
    }

    /**
     * 设置排行榜显示的文字
     */
    private void loadRows(String str, int maxWidth, int minLineChars) {
        WrappedText.measureBreaks(str, maxWidth, minLineChars);
        // rows is replaced as a whole, so whichever screen is drawn next shows the new lines;
        // minLineChars only reaches measureBreaks.
        rows = WrappedText.wrapLines(str, '\n', maxWidth);
    }

    /**
     * 绘制带滚动条的列表
     */
    private void drawScrollList(int x, int y, int maxWidth, int height, int anchor, int fontColor, int shadowColor) {
        // 计算当前高度能装载的行数
        int count = height / 20;

        // 处理按键上下
        switch (GameCanvas2.scrollKey) {
            // Down presses only call nextIndex while scrollOffset + count is below rows.length, so
            // the last page stays full instead of scrolling past the end.
            case -2: // 下键
            case Canvas.KEY_NUM8: // 数字键 8
                if (scrollOffset + count < rows.length) {
                    scrollOffset = GameCanvas2.nextIndex(scrollOffset, rows.length, false);
                }
                break;

            case -1: // 上键
            case Canvas.KEY_NUM2: // 数字键 2
                if (scrollOffset > 0) {
                    scrollOffset = GameCanvas2.prevIndex(scrollOffset, rows.length, false);
                }
                break;
        }

        // 绘制滚动条
        int pos_y = 55;
        // The scrollbar appears only when rows overflow. The thumb top is
        // scrollOffset*height/rows.length and its length is count*height/rows.length: with height
        // 200 (count 10), 20 rows and offset 5, the thumb sits 50 px down and is 100 px long.
        if (count < rows.length) {
            GameCanvas2.graphics.setColor(0x254A);
            GameCanvas2.graphics.drawRect(maxWidth, pos_y, 2, height);
            GameCanvas2.graphics.setColor(0xB607D);
            GameCanvas2.graphics.fillRect(maxWidth + 1, pos_y, 1, height);
            GameCanvas2.graphics.setColor(0x49F9FA);
            GameCanvas2.graphics.fillRect(maxWidth + 1, pos_y + scrollOffset * height / rows.length, 1, count * height / rows.length);
        }


        // 绘制文字
        GameCanvas2.graphics.setColor(0xFFFFFF);
        // Text starts at the fixed y of 55, the same top the scrollbar uses, just under the header
        // line drawn at 50.
        pos_y = 55;
        // Draws at most count lines, 20 px apart, starting from scrollOffset.
        for (int i = scrollOffset; i < scrollOffset + count && i < rows.length; i++) {
            GameCanvas2.drawShadowedString(rows[i], x, pos_y, anchor, fontColor, shadowColor);
            pos_y += 20;
        }
    }

    /**
     * 设置上传界面状态机
     * @param mode
     */
    private void setMode(int mode, String message) {
        // mode is stored before any text is loaded. Case 1 leaves rows untouched because the
        // uploading screen draws its own fixed text.
        this.mode = mode;
        switch (mode) {
            case 0: // 等待用户上传
            case 2: // 上传失败
            case 3: // 上传结果
                // Upload texts wrap to screenWidth - 30, narrower than the screenWidth - 10 used
                // for leaderboard errors.
                loadRows(message, GameCanvas2.screenWidth - 30, 6);
                break;

            case 1: // 正在上传...
                break;
        }
    }

    /**
     * 设置排行榜状态机
     * @param state
     */
    private void setState(int state, String message) {
        // rows is filled before state changes, so state 2 or 3 is never drawn against old data;
        // case 1 keeps the old rows, which the fetching screen does not draw.
        switch (state) {
            case 1:
                break;
            case 2:
                rows = WrappedText.splitString(message,"|#|");
                break;
            case 3:
                loadRows(message, GameCanvas2.screenWidth - 10, 6);
                break;
        }
        this.state = state;
    }

    /**
     * 回调函数集
     */
    public final void paint(Graphics g) {
        // Checked before ready, so the frame in which the right soft key arrives already draws no
        // overlay.
        if(GameCanvas2.pendingCommand == -7){
            lineWidths = null;
            ready = false;
            System.out.println("222222222222222222");
        }
        if(!ready){
            return;
        }
        menu.paint();
        g.setColor(0xFFFFFF);
        if(message.length() > 0){
            // Total block height is 20 px per line minus 2 and is centred vertically: 3 lines on a
            // 320 px screen give 58 px, starting at y 131.
            int height = 20 * lineWidths[0] - 2;
            int yOffset = (GameCanvas2.screenHeight - height) / 2;
            if(lineWidths[0] == 1){
                GameCanvas2.drawShadowedString(message, GameCanvas2.screenWidth >> 1, yOffset, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
            }else{
                // Line i starts at the sum of lineWidths[1..i] and takes lineWidths[i+1]
                // characters, and the last line runs to the end. With {3,5,4,6} and a 15-character
                // message the lines are [0,5), [5,9) and [9,15), with ends clamped to the message
                // length.
                int subStrIdx = 0;
                int nextIdx = 0;
                for(int i = 0; i < lineWidths[0]; ++i){
                    if(i == 0){
                        nextIdx = 0;
                    }else{
                        nextIdx += lineWidths[i];
                    }
                    if(i + 1 >= lineWidths[0]){
                        subStrIdx = message.length();
                    }else{
                        subStrIdx = nextIdx + lineWidths[i + 1];
                    }
                    if(subStrIdx >= message.length()){
                        subStrIdx = message.length();
                    }
                    GameCanvas2.drawShadowedString(message.substring(nextIdx, subStrIdx), GameCanvas2.screenWidth >> 1, yOffset + i * 20, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                }
            }
        }
    }

    /**
     * Session callback; the menu is un-paused with setSystemPaused(false) whether loading is true
     * or false.
     */
    public final void setLoading(boolean loading) {
        menu.setSystemPaused(false);
    }

    /**
     * Dispatches on the session command code. Errors go to upload mode 2, leaderboard state 3,
     * payment text in rows, or the overlay for codes 1 and 6. Success fills the leaderboard (3),
     * the upload result (2) or reopens the menu (4).
     */
    public final void showResult(int cmd, boolean bError, String result) {
        System.out.println("bError == " + bError +"   result = " +result);

        if (bError) {
            switch (cmd) {
                case 2:
                    setMode(2, "积分上传失败！");
                    break;

                case 3:
                    setState(3, result);
                    break;

                case 4:
                {
                    // q币支付失败
                    String prompt = "Q币支付失败：";
                    // Only rows changes here, with neither state nor mode, so the text appears on
                    // whichever screen currently draws rows.
                    loadRows(prompt + result, GameCanvas2.screenWidth - 10, 6);
                    System.out.println("Q币支付失败：" + result);
                }
                break;

                case 1:
                case 6:
                    message = result;
                    // lineWidths is measured with the same width paint centres against, and ready
                    // is set only after message and lineWidths are both assigned.
                    lineWidths = WrappedText.measureBreaks(this.message, GameCanvas2.screenWidth - 10, 6);
                    ready = true;
                    break;
            }

        } else {
            switch (cmd) {
                case 3:
                    // Both a Java null and the literal text "null" count as no data and show the
                    // fixed no-data message as an error screen.
                    if((result != null) && (!result.equals("null"))){
                        setState(2, result);
                    }else{
                        setState(3, "无排行榜数据");
                    }
                    return;

                case 2:
                    setMode(3, result);
                    return;

                case 4:
                    // A successful code 4 brings the menu back up.
                    menu.showMenu();
                    break;
            }
        }
    }

    /**
     * CMD_RANK enters state 1 before the request is sent, so paintState shows the fetching text
     * and polls checkTimeout until showResult arrives. CMD_UPLOAD builds the prompt from the score
     * stored by startUpload.
     */
    public final void onCommand(int cmd) {
        switch(cmd){
            case RankScreen.CMD_RANK:
                setState(1, "");
                service.requestRank();
                break;

            case RankScreen.CMD_UPLOAD:
                setMode(0, "本次获得积分为：" + score + "\n\n想做PK榜上的英雄吗？\n 想要赢取挑战大奖吗？\n每次挑战都能将自己的最佳成绩，免费上传到QQ游戏中心挑战手游PK台，只需手指轻动即可将自己的成绩上传至服务器与人火拼，赶快来验证你的实力吧！");
                break;
        }
    }

    /**
     * The state argument is a screen id (CMD_RANK or CMD_UPLOAD), unrelated to the this.state
     * field used inside.
     */
    public final void paintState(int state, Graphics g) {
        switch (state) {
            case CMD_RANK: // 排行榜
            {
                menu.paint();
                g.setColor(0xFF0000);
                GameCanvas2.drawShadowedString("积分排行榜", GameCanvas2.screenWidth >> 1, 16, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                g.setColor(0xFFFFFF);
                g.drawLine(0, 50, GameCanvas2.screenWidth, 50);
                g.setColor(0xFFFFFF);
                int yOffset;
                switch (this.state) {
                    case 1:
                        yOffset = 55;
                        GameCanvas2.drawShadowedString("正在获取积分...", GameCanvas2.screenWidth >> 1, yOffset, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                        // Polled on every paint while fetching, so a stalled request can end
                        // through the session.
                        service.checkTimeout();
                        break;

                    case 2: {
                        // With no records a notice is shown, and the break leaves the state switch
                        // before any list is drawn.
                        if(rows.length <= 0){
                            GameCanvas2.drawShadowedString("无积分数据", GameCanvas2.screenWidth >> 1, 55, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                            break;
                        }
                        // Height left below the 55 px header, minus 18 and 15 px at the bottom.
                        // count reserves one line for the column headings: a 320 px screen gives
                        // listHeight 232, count 10 and a scrollbar of 212 px.
                        int listHeight = GameCanvas2.screenHeight - 55 - 18 - 15;
                        int pos_x = GameCanvas2.screenWidth - 10;
                        yOffset = 55;

                        int pos_y = 75;
                        int count = listHeight / 20 - 1;

                        // 窄屏时每条记录占两行
                        boolean bShort = (GameCanvas2.screenWidth <= 176);
                        switch (GameCanvas2.scrollKey) {
                            case -2: // 下键
                            case Canvas.KEY_NUM8: // 数字键 8
                                if (scrollOffset + count <  rows.length * (bShort ? 2 : 1)) {
                                    scrollOffset = GameCanvas2.nextIndex(scrollOffset, rows.length  * (bShort ? 2 : 1), false);
                                }
                                break;

                            case -1: // 上键
                            case Canvas.KEY_NUM2: // 数字键 2
                                if (scrollOffset > 0) {
                                    scrollOffset = GameCanvas2.prevIndex(scrollOffset, rows.length  * (bShort ? 2 : 1), false);
                                }
                                break;
                        }

                        int pos_h = listHeight - 20;
                        if (count < rows.length  * (bShort ? 2 : 1)) {
                            GameCanvas2.graphics.setColor(0x254A);
                            GameCanvas2.graphics.drawRect(pos_x, yOffset + 20, 2, pos_h);
                            GameCanvas2.graphics.setColor(0xB607D);
                            GameCanvas2.graphics.fillRect(pos_x + 1, yOffset + 20, 1, pos_h);
                            GameCanvas2.graphics.setColor(0x49F9FA);
                            GameCanvas2.graphics.fillRect(pos_x + 1, yOffset + 20 + scrollOffset * pos_h / (rows.length  * (bShort ? 2 : 1)), 1, count * pos_h / (rows.length  * (bShort ? 2 : 1)));
                        }

                        // 绘制文字
                        GameCanvas2.graphics.setColor(0xFFFFFF);
                        if(bShort) {
                            // Column centres are chosen by exact screen width. Other widths fall
                            // back to 40 + (width - 40)/2; for example, 160 gives a score column
                            // at 100.
                            int nRankRight= GameCanvas2.screenWidth == 128 ? 15 : 20;
                            int nScoreRight= GameCanvas2.screenWidth == 240 ? 120 : GameCanvas2.screenWidth == 176 ? 100 :GameCanvas2.screenWidth == 208 ? 110 : GameCanvas2.screenWidth == 128 ? 64 : 40 + ((GameCanvas2.screenWidth - 40) / 2);

                            GameCanvas2.drawShadowedString("排名", nRankRight, yOffset, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                            GameCanvas2.drawShadowedString("分数", nScoreRight, yOffset, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                            for (int i = scrollOffset; i < scrollOffset + count && i < (rows.length << 1); i++) {
                                // A record without "|" after its first character is drawn whole,
                                // prefixed with its rank, left-aligned at x 10.
                                int index = rows[i >> 1].indexOf("|");
                                if((i % 2) == 0){
                                    if(index <= 0){
                                        GameCanvas2.drawShadowedString((i >> 1)+1+"."+rows[i>>1].substring(0,rows[i>>1].length()), 10, pos_y, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                    }else {
                                        GameCanvas2.drawShadowedString(""+((i >> 1)+1), nRankRight, pos_y, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                        GameCanvas2.drawShadowedString(rows[i>>1].substring(0,index), nScoreRight, pos_y, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                    }
                                }else {
                                    // When the record has no "|", index is -1, so the whole record
                                    // follows "QQ:".
                                    GameCanvas2.drawShadowedString("QQ:"+rows[i>>1].substring(index+1,rows[i>>1].length()), nRankRight, pos_y, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                }
                                pos_y += 20;
                            }

                        } else {
                            // The score is right-aligned and the nickname left-aligned around
                            // nScoreRight, leaving a 2*nNickOffSet gap. At width 240 scores end at
                            // x 105 and nicknames start at 135.
                            int nScoreRight = GameCanvas2.screenWidth == 240 ? 120 : GameCanvas2.screenWidth == 176 ? 100 : GameCanvas2.screenWidth == 208 ? 110 : GameCanvas2.screenWidth == 128 ? 64 : 40 + ((GameCanvas2.screenWidth - 40) / 2);
                            int nNickOffSet = GameCanvas2.screenWidth == 240 ? 15 : GameCanvas2.screenWidth == 176 ? 10 : 5;
                            GameCanvas2.drawShadowedString("排名", 20, yOffset, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                            GameCanvas2.drawShadowedString("分数", nScoreRight - nNickOffSet, yOffset, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                            GameCanvas2.drawShadowedString("QQ昵称", nScoreRight + nNickOffSet, yOffset, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);

                            for (int i = scrollOffset; i < scrollOffset + count && i < rows.length; i++) {
                                int index = 0;
                                if( (index =rows[i].indexOf("|")) <= 0 ){
                                    GameCanvas2.drawShadowedString((i+1)+"."+rows[i].substring(0,rows[i].length()), 10, pos_y, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                }else {
                                    GameCanvas2.drawShadowedString(""+(i+1), 20, pos_y, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                    GameCanvas2.drawShadowedString(rows[i].substring(0,index), nScoreRight - nNickOffSet, pos_y, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                    GameCanvas2.drawShadowedString(rows[i].substring(index+1,rows[i].length()), nScoreRight + nNickOffSet, pos_y, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                                }
                                pos_y += 20;
                            }
                        }
                    }
                    break;

                    case 3: // 错误提示
                        // The error text is drawn centred, with the list running to the bottom of
                        // the screen.
                        drawScrollList(GameCanvas2.screenWidth >> 1, 55, GameCanvas2.screenWidth - 10, GameCanvas2.screenHeight - 55, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                        break;
                }

                // 绘制软键

                if(this.state > 1){
                    menu.drawTextAt("QQ社区", 0xFFFFFF);
                    menu.drawTextRightAt("返回", 0xFFFFFF);
                    switch(GameCanvas2.pendingCommand){
                        case -7:
                            if(pageIndex == 0){
                                menu.onHide();
                            }else if(pageIndex == 1){
                                menu.onSaveAndHide();
                            }
                            break;
                        case -6:
                                service.startRankQuery();
                            break;
                    }
                }
            }
            break;

            /* 以下为上传积分****************************************************************************/
            case CMD_UPLOAD:
            {
                menu.paint();
                g.setColor(0xFFFFFF);
                GameCanvas2.drawShadowedString("上传积分", GameCanvas2.screenWidth >> 1, 16, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                g.setColor(0xFFFFFF);
                g.drawLine(0, 50, GameCanvas2.screenWidth, 50);
                g.setColor(0xFFFFFF);
                switch (mode) {
                    case 0: // 等待上传
                        // Unlike the failure and result screens, the waiting prompt leaves 20 px
                        // more at the bottom and is left-aligned at x 10.
                        drawScrollList(10, 55, GameCanvas2.screenWidth - 10, GameCanvas2.screenHeight - 55 - 20, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                        menu.drawTextAt("上传", 0xFFFFFF);
                        menu.drawTextRightAt("取消", 0xFFFFFF);

                        switch(GameCanvas2.pendingCommand){
                            case -7:
                                // 取消
                                menu.onResume();
                                service.client.getUserInfo();
                                break;

                            // Both -6 and -5 confirm the upload here, while the failure screen
                            // below accepts only -6.
                            case -6:
                            case -5:
                            {
                                // 上传分数
                                if (service.client.getUserInfo() != null && service.client.getUserInfo().status == 1)
                                    service.client.requestData(1002);
                                setMode(1, "正在上传...");
                                service.uploadScore(score, "");
                            }
                            break;
                            default:
                        }
                        return;

                    case 1: // 上传中
                        GameCanvas2.drawShadowedString("正在上传...", GameCanvas2.screenWidth >> 1, 55, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                        service.checkTimeout(); // the answer comes through showResult(2, ...)
                        return;

                    case 2: // 上传失败
                        drawScrollList( GameCanvas2.screenWidth >> 1, 55, GameCanvas2.screenWidth - 10, GameCanvas2.screenHeight - 55, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                        menu.drawTextAt("重新上传", 0xFFFFFF);
                        menu.drawTextRightAt("取消上传", 0xFFFFFF);
                        switch(GameCanvas2.pendingCommand){
                            case -7:
                                // 放弃上传
                                menu.onResume();
                                service.client.getUserInfo();
                                break;

                            case -6:
                            {
                                // 重新上传
                                if (service.client.getUserInfo() != null && service.client.getUserInfo().status == 1)
                                    service.client.requestData(1002);
                                // Same retry sequence as the first upload: an optional 1002
                                // request, then mode 1, then uploadScore with the stored score.
                                setMode(1, "");
                                service.uploadScore(score, "");
                            }
                            break;
                            default:
                        }
                        return;

                    case 3: // 上传结果
                        drawScrollList( GameCanvas2.screenWidth >> 1, 55, GameCanvas2.screenWidth - 10, GameCanvas2.screenHeight - 55, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
                        menu.drawTextAt("更多挑战", 0xFFFFFF);
                        menu.drawTextRightAt("返回游戏", 0xFFFFFF);
                        switch(GameCanvas2.pendingCommand){
                            case -7:
                                // 返回游戏
                                menu.onResume();
                                service.client.getUserInfo();
                                break;

                            case -6:
                                // 更多挑战
                                service.startRankQuery();
                                break;
                            default:
                        }
                        break;
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * startPolling runs for every index; only 0 and 1 go on to hide the menu, and 1 saves before
     * hiding.
     */
    public final void onSoftKey(int index) {
        service.startPolling();
        if(index == 0){
            menu.onHide();
        }
        if(index == 1){
            menu.onSaveAndHide();
        }
    }

    /**
     * The type argument does not affect anything here. pageIndex is reset to 0 so the right soft
     * key on the leaderboard uses onHide.
     */
    public final void openRank(int type) {
        pageIndex = 0;
        menu.setFocus(CMD_RANK);
    }

    /**
     * score is stored before focusing so the prompt built in onCommand and the later uploadScore
     * calls use this value.
     */
    public final void startUpload(int score) {
        this.score = score;
        menu.setFocus(CMD_UPLOAD);
    }
}
