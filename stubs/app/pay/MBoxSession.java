// Stand-in for the QQ app.pay SDK (ranking / QQ community), which cannot be had: the leaderboard answers
// with an error, uploads fail, nobody is signed in. No network.
package app.pay;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MBoxSession {

    public static class UserInfo {

        public int status = 0;
    }

    public static class Client {

        public UserInfo getUserInfo() {
            return new UserInfo();
        }

        public void requestData(int id) {
        }
    }

    public Client client = new Client();

    private StatusListener listener;

    public MBoxSession(MIDlet midlet, Display display, Displayable parent, int lsk, int rsk, int width, int height, StatusListener listener, int gameId, int zoneId, String title) {
        this.listener = listener;
    }

    public void requestRank() {
        listener.showResult(3, true, "无法连接QQ游戏中心");
    }

    public void checkTimeout() {
    }

    public void startRankQuery() {
    }

    public void startPolling() {
    }

    public void uploadScore(int score, String extra) {
        listener.showResult(2, true, "无法连接QQ游戏中心");
    }
}
