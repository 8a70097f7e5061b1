/*
 * Drives a three-panel prompt built from MenuPanel screens, gated by a link string, an optional
 * time limit and an optional attempt counter. The constructor reads table strings 10 to 12 and,
 * when an attempt limit is set, adds one to the counter stored in record "pc". tick builds the
 * panels on first use with buildScreens, shows the one at screenIndex, and maps the code that a
 * panel's update returns to a response, a URL open or app shutdown. handleKey and addTime only
 * move screenIndex, and the next tick swaps that panel in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameController implements Runnable, Listener {

    private Component   screen;
    private Component[] screens;
    private String      linkUrl;
    private int         screenIndex   = 0;
    private int         elapsed;
    private int         timeLimit;
    private boolean     waiting;
    private int         attempts;
    private int         maxAttempts;
    private boolean     linkEnabled;
    private boolean     enabled;
    private boolean     finished;

    public GameController() {
        linkUrl     = GameScreen.getTableString(10);
        // A missing link string disables the whole controller: tick returns 2, paint and pointer
        // input do nothing, and getKind reports 2 instead of 4.
        enabled     = linkUrl != null;
        linkEnabled = !"nolink".equals(linkUrl);

        String raw = GameScreen.getTableString(11);
        if (raw != null) {
            // The table value is in seconds, so "30" gives a 30000 ms limit that addTime compares
            // against elapsed; left at 0, addTime ignores time.
            timeLimit = Integer.parseInt(raw) * 1000;
        }

        // parse max attempts
        raw = GameScreen.getTableString(12);
        if (raw != null) {
            maxAttempts = Integer.parseInt(raw);
            // A limit of 0, or no string at all, means unlimited: the stored counter is neither
            // read nor written and attempts stays 0.
            if (maxAttempts != 0) {
                // read current attempt count from persistent storage
                byte[] data = GameScreen.readRecord("pc");
                if (data != null) {
                    // The count is stored in a single byte, so it comes back as a signed byte
                    // value.
                    attempts = data[0];
                } else {
                    data = new byte[1];
                }

                // increment and save
                attempts++;
                data[0] = (byte) attempts;
                GameScreen.writeRecord("pc", data, 1);

                // over the limit: start on screen 1
                if (attempts > maxAttempts) {
                    // With a limit of 3, the fourth construction reads 3, stores 4 and starts on
                    // panel 1 instead of panel 0.
                    screenIndex = 1;
                }
            }
        }
    }

    public final boolean handleKey(int key) {
        if (!enabled) {
            return false;
        }

        // Key 2 turns record writes back on and selects the panel that fits the attempt count;
        // tick swaps it in later because it no longer matches screen.
        if (key == 2) {
            GameScreen.lockWrites(false);

            if (attempts > maxAttempts) {
                screenIndex = 1;
            } else {
                screenIndex = 0;
            }
            return true;
        }

        // Key 4 stops the timeout and shows panel 2.
        if (key == 4) {
            waiting     = false;
            screenIndex = 2;
            return true;
        }

        return false;
    }

    public final int tick(int delta) {
        if (!enabled) {
            return 2;
        }
        if (finished) {
            return 0;
        }

        int response = 0;
        // Panels are built on first use and again after every nonzero response, so their text
        // picks up the current attempt count.
        if (screens == null) {
            buildScreens();
        }

        // A newly selected panel is only reset on this tick and is first updated on the next one.
        if (screen != null && screen == screens[screenIndex]) {
            int[] result = screen.update(delta);

            if (result != null) {
                // Codes 1 and 5 both start the timeout and report 4, 24 opens the link, and 6 ends
                // without a response; these are the key codes that buildScreens registers on the
                // panels.
                if (result[1] == 1) {
                    waiting  = true;
                    response = 4;
                } else if (result[1] == 24) {
                    GameMidlet.openUrl(linkUrl);
                    finished = true;
                } else if (result[1] == 5) {
                    waiting  = true;
                    response = 4;
                } else if (result[1] == 6) {
                    finished = true;
                }
            }
        } else {
            // switch to the correct screen for the current index
            screen = screens[screenIndex];
            screen.reset();
        }

        // After a response the panels are dropped and the index goes back to 0, so the next tick
        // rebuilds them and shows panel 0.
        if (response != 0) {
            screenIndex = 0;
            GameScreen.clearLabels();
            screen = null;
            screens = null;
        }

        if (finished) {
            // Shutdown failures are swallowed; finished still makes every later tick return 0.
            try {
                GameMidlet.instance.destroyApp(false);
            } catch (Exception e) {
            }
        }
        return response;
    }

    public final void paint(Graphics g) {
        if (!enabled) {
            return;
        }
        if (screen != null) {
            screen.paint(g, 0, 0);
        }
    }

    public final void pointerEvent(int px, int py) {
        if (!enabled || finished) {
            return;
        }
        if (screen != null) {
            // Pointer coordinates are forwarded to the panel's handleKey.
            screen.handleKey(px, py);
        }
    }

    public final void run() {}

    public final void buildScreens() {
        String title = GameScreen.getString(210);

        String mainBody;
        String subBody;

        // The remaining count is maxAttempts - attempts + 1: with a limit of 3 and attempts at 1
        // it shows 3, and once attempts passes the limit it shows 0 or less.
        if (maxAttempts > 0) {
            // append remaining attempts line
            mainBody = title + "\\n";
            mainBody = mainBody + GameScreen.formatString(GameScreen.getString(211), new String[]{
                "" + (maxAttempts - attempts + 1)
            });

            if (attempts > maxAttempts) {
                subBody = GameScreen.getString(212);
            } else {
                // still have attempts
                subBody = GameScreen.getString(213);
            }
        } else {
            // unlimited attempts
            mainBody = title;
            subBody  = GameScreen.getString(213);
        }

        // texts for screens 1 and 2, depending on whether a link is present
        String label;
        String link;

        // With a link, code 24 is registered through putEntry and panels 1 and 2 offer it; with
        // "nolink", string 217 takes the place of the link text on both panels.
        if (linkEnabled) {
            GameScreen.putEntry(24, 214, null, 0);
            label = subBody + "\\n" + GameScreen.getString(215);
            link  = GameScreen.getString(216);
        } else {
            link  = GameScreen.getString(217);
            label = subBody + "\\n" + link;
        }

        screens = new Component[3];

        String titleLabel = GameScreen.getString(218);

        screens[0] = new MenuPanel();
        screens[0].init(1, 2, 0);
        screens[0].setTitle(titleLabel, null, 1);
        screens[0].setItem(1, 1, mainBody, null, 0);
        screens[0].setKeyCode(1, 0);
        screens[0].resize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // shown when the attempt limit is exceeded or the time limit ran out
        screens[1] = new MenuPanel();
        screens[1].init(1, 2, 0);
        screens[1].setTitle(titleLabel, null, 1);
        screens[1].setItem(1, 1, label, null, 0);

        if (linkEnabled) {
            screens[1].setKeyCode(24, 0);
        }

        // Panel 1 always offers code 6, which makes tick finish and close the app.
        screens[1].setKeyCode(6, 1);
        screens[1].resize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        // shown after key 4
        screens[2] = new MenuPanel();
        screens[2].init(1, 2, 0);
        screens[2].setTitle(titleLabel, null, 1);
        screens[2].setItem(1, 1, link, null, 0);

        if (linkEnabled) {
            screens[2].setKeyCode(24, 0);
        }

        // Past the attempt limit, panel 2 can only finish with code 6; otherwise code 5 makes tick
        // start the timeout and report 4.
        if (attempts > maxAttempts) {
            screens[2].setKeyCode(6, 1);
        } else {
            screens[2].setKeyCode(5, 1);
        }

        screens[2].resize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    }

    public final void addTime(int delta) {
        // Time counts only while waiting, which runs from a code 1 or 5 response until key 4 or
        // the timeout; clearing waiting makes state change 5 fire just once.
        if (!waiting || timeLimit == 0) {
            return;
        }

        elapsed += delta;
        if (elapsed > timeLimit) {
            screenIndex = 1;
            waiting     = false;
            GameMidlet.instance.onStateChange(5);
        }
    }

    public final String getHelpText() {
        if (!enabled) {
            return null;
        }
        return GameScreen.getString(44);
    }

    public final int getKind() {
        return enabled ? 4 : 2;
    }
}
