/*
 * Two global static flags, both false until some code assigns them.
 */
package unnamed;

public class Config {

    public static class GameConfig {

        public static boolean feeMode;

        public static boolean freeVersion;
    }
}
