/*
 * Runs the game's full-screen canvas as one shared instance with all-static state, and sits
 * between the platform and the midlet. Key callbacks record codes into small queues; flushInput
 * later drains them into midlet.handleKey, and paint hands keys latched in keyPressed over to
 * GameCanvas2 before choosing which screen to draw. Packed resource files are read through a
 * one-file byte cache and split into numbered entries, which feed strings, images and sound
 * players. Two on-screen labels, a left primary and a right secondary, are placed by rank from
 * entries registered in resourceCache. setMidlet must run before initResources, and initResources
 * before any resource, label or sound call, because they use instance, resourceCache and
 * playerCache.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements PlayerListener {
  public static boolean active = true;
  private static GameMidlet midlet;
  private static boolean paused;
  private static boolean resuming;
  private static int primaryId;
  private static String primaryLabel;
  private static Image primaryIcon;
  private static int primaryRank;
  private static int secondaryId;
  private static String secondaryLabel;
  private static Image secondaryIcon;
  private static int secondaryRank;
  /**
   * Keys carry a tag in their high byte on top of a label index: 0 holds the string id, 0x1000000
   * the resolved text, 0x2000000 the icon and 0x3000000 the rank, as written by putEntry.
   */
  private static Hashtable resourceCache;
  private static Font font;
  private static boolean painting;
  public static GameScreen instance;
  /**
   * Codes of keys currently held down; keyQueueSize is the index of the last entry, so -1 means
   * empty.
   */
  private static int[] keyQueue;
  private static int keyQueueSize;
  /**
   * Presses, releases and repeats waiting for flushInput; each holds at most five entries (indexes
   * 0 to 4), and a count of -1 means empty.
   */
  private static int[] pressQueue;
  private static int pressCount;
  private static int[] releaseQueue;
  private static int releaseCount;
  private static int[] repeatQueue;
  private static int repeatCount;
  private static boolean pendingPress = false;
  private static boolean pendingRelease = false;
  private static boolean pendingRepeat = false;
  private static int headerHeight;
  private static final String[] soundTypes = new String[] { "audio/midi", "audio/wav", "audio/amr", "audio/mpeg" };
  private static Hashtable playerCache;
  private static Player currentPlayer;
  private static Player activePlayer;
  private static int activeSoundId;
  private static int mode;
  private static int volume;
  private static int activeLoopCount;
  private static int fadeFrames;
  private static boolean soundLoaded = false;
  private static boolean musicMuted = false;
  private static boolean dirty = false;
  private static boolean lightsEnabled = true;
  private static String currentResourceKey;
  /**
   * Bytes of the one resource file now loaded, named by currentResourceKey; loading another file
   * replaces it.
   */
  private static byte[] resourceBytes;
  private static String[] fallbackStrings;
  /**
   * Twenty-five strings addressed 1-based through getTableString, filled by initResources.
   */
  private static String[] stringTable;
  private static String resourcePrefix = "";
  private static boolean writeLocked;
  private static Listener defaultScene;

  /**
   * GameCanvas is built with key events left on, so keyPressed, keyReleased and keyRepeated are
   * called.
   */
  public GameScreen() {
    super(false);
    this.setFullScreenMode(true);
    keyQueue = new int[5];
    pressQueue = new int[5];
    releaseQueue = new int[5];
    repeatQueue = new int[5];
    keyQueueSize = pressCount = releaseCount = repeatCount = -1;
  }

  public static int getRank(int id) {
    // Needs an entry registered by putEntry for id; otherwise the lookup yields null and unboxing
    // it throws NullPointerException.
    return ((Integer)resourceCache.get(new Integer(0x3000000 | id))).intValue();
  }

  private static int readInt(int offset) {
    // Reads four bytes big-endian as a signed int; bytes 00 00 01 02 give 258.
    return (resourceBytes[offset] & 0xFF) << 24 | (resourceBytes[offset + 1] & 0xFF) << 16 | (resourceBytes[offset + 2] & 0xFF) << 8 | resourceBytes[offset + 3] & 0xFF;
  }

  public static void stopSound() {
    if (activePlayer != null) {
      try {
        activePlayer.stop();
      } catch (Exception _ex) {
        // Ignore failures while stopping a sound player.
      }
    }
  }

  /**
   * Returns null when no player can be made: createPlayer then returns null, the getState call
   * throws, and the catch lets the null through.
   */
  private static Player startPlayer(int resourceId, int times) {
    Player player = null;
    try {
      // A cached player is reused unless it is missing or CLOSED (state 0); stopPlayer closes
      // players, so a stopped sound is rebuilt here.
      if ((player = (Player)playerCache.get(new Integer(resourceId))) == null || player.getState() == 0) {
        player = createPlayer(resourceId);
      }

      // State 300 is PREFETCHED, so prefetch runs only when the player is not yet ready to start.
      if (player.getState() != 300) {
        player.prefetch();
      }

      player.setLoopCount(times);
      player.start();
    } catch (Exception _ex) {
      // Ignore sound start failures and keep the game running.
    }
    return player;
  }

  /**
   * Pauses the midlet when the canvas goes out of view, unless the paused flag is set.
   */
  public final void hideNotify() {
    try {
      if (!paused) {
        midlet.pauseApp();
      }
    } catch (Throwable _t) {
      // Ignore errors while pausing the midlet.
    }
  }

  /**
   * Only one resource file is held at a time, so a request for a different file drops the cached
   * bytes and rereads the whole stream.
   */
  private static boolean loadResource(String name) {
    boolean loaded = false;

    if (name.equals(currentResourceKey)) {
      loaded = true;
    } else {
      GameMidlet.skipNextTiming();
      currentResourceKey = null;
      resourceBytes = null;

      try {
        resourceBytes = new byte[4];
        InputStream in;
        if ((in = instance.getClass().getResourceAsStream(new StringBuffer().append(resourcePrefix).append(name).toString())) != null) {
          // The first four bytes hold the total size of the resource.
          in.read(resourceBytes, 0, 4);
          int total;
          int offset = 4;
          // The size read from the header counts the four header bytes, so reading resumes at
          // offset 4; readEntry takes the file size from the array length.
          resourceBytes = new byte[total = readInt(0)];

          while (offset < total) {
            offset += in.read(resourceBytes, offset, total - offset);
          }

          in.close();
          currentResourceKey = name;
          loaded = true;
        }
      } catch (Exception _ex) {
        // Ignore missing or unreadable resources and fall back to defaults.
      }
    }

    return loaded;
  }

  public static Image createImage(int index) {
    Image image = null;

    if (index != -1) {
      byte[] data;
      image = Image.createImage(data = getResourceBytes(index), 0, data.length);
    }

    return image;
  }

  public static void releasePlayer() {
    stopPlayer(null);
    currentPlayer = null;
  }

  public static int getScreenWidth() {
    return instance.getWidth();
  }

  /**
   * Reads the table resource as pairs of one index byte and one UTF string until end of stream;
   * index n goes to slot n-1.
   */
  public static void initResources() {
    GameMidlet.skipNextTiming();
    stringTable = new String[25];

    if (!"null".equals("null")) {
      resourcePrefix = "null";
    }

    InputStream in;
    try {
      if ((in = instance.getClass().getResourceAsStream(new StringBuffer().append(resourcePrefix).append("p").toString())) != null) {
        DataInputStream data = new DataInputStream(in);

        try {
          byte index;
          while (true) {
            index = data.readByte();
            stringTable[index - 1] = data.readUTF();
          }
        } catch (EOFException _ex) {
          data.close();
        }
      }
    } catch (Exception _ex) {
      // Ignore missing table resources and continue with defaults.
    }

    // Application properties override entries read from the table resource.
    for (int i = 1; i <= 25; ++i) {
      String value;
      if ((value = GameMidlet.instance.getAppProperty(new StringBuffer().append("DCHOC-").append(i).toString())) != null) {
        stringTable[i - 1] = value;
      }
    }

    (fallbackStrings = new String[1])[0] = getString(1);
    resourceCache = new Hashtable();
    primaryId = secondaryId = -1;
    // Bold proportional small font; its height plus 6 pixels, e.g. 14 + 6 = 20, is what
    // getHeaderHeight reports.
    headerHeight = (font = Font.getFont(32, 1, 8)).getHeight() + 2 + 2 + 2;
    playerCache = new Hashtable();
  }

  /**
   * Counts matches of keyCode in the held-key queue while shifting later entries down by the
   * number found so far, then shrinks the queue by that count.
   */
  protected final void keyReleased(int keyCode) {
    int removed = 0;

    for (int i = 0; i <= keyQueueSize; ++i) {
      if (keyQueue[i] == keyCode) {
        ++removed;
      }

      if (i + removed <= keyQueueSize) {
        keyQueue[i] = keyQueue[i + removed];
      }
    }

    keyQueueSize -= removed;

    // The release is still flagged as pending when the queue is full, but its code is not stored.
    if (releaseCount < 4) {
      releaseQueue[++releaseCount] = keyCode;
    }

    pendingRelease = true;
  }

  /**
   * Does nothing at volume 0 or for id -1. The id and loop count are also kept so setVolume can
   * restart the same sound.
   */
  public static void playSound(int resourceId, int times) {
    if (volume != 0 && resourceId != -1) {
      stopPlayback();
      GameCanvas2.lastSoundId = resourceId;
      GameCanvas2.lastSoundLoops = times;
      activeLoopCount = times;
      activePlayer = startPlayer(resourceId, times);
      activeSoundId = resourceId;
    }
  }

  /**
   * With one value the first "%U" is replaced; with several, the first "%0U", "%1U" and so on,
   * e.g. "Score %0U of %1U" with {"3","5"} gives "Score 3 of 5". A null array throws inside the
   * try, and the template comes back unchanged.
   */
  public static String formatString(String template, String[] values) {
    try {
      if (values.length == 1) {
        template = replaceFirst(template, "%U", values[0]);
      } else {
        for (int i = 0; i < values.length; ++i) {
          template = replaceFirst(template, new StringBuffer().append("%").append(i).append("U").toString(), values[i]);
        }
      }
    } catch (Exception _ex) {
      // Ignore formatting failures and return the template as filled so far.
    }

    return template;
  }

  /**
   * -1 yields null and -2 an empty string. Any other index is looked up in a resource file and
   * decoded as one UTF string, with null returned on failure.
   */
  public static String getString(int index) {
    String value = null;

    if (index == -1) {
      return null;
    } else if (index == -2) {
      return "";
    } else {
      try {
        // The high 16 bits select the resource file, the low 16 bits the entry in it.
        int resId = index >>> 16;
        int entryIndex = index & 0xFFFF;
        // Index 0x00020005 loads file "l0_2" (after the prefix) and decodes entry 5.
        loadResource(new StringBuffer().append("l").append(0).append("_").append(resId).toString());
        byte[] entry = readEntry(entryIndex);
        DataInputStream stream;
        value = (stream = new DataInputStream(new ByteArrayInputStream(entry))).readUTF();
        stream.close();
      } catch (Exception _ex) {
        // Ignore bad string entries and return null.
      }

      return value;
    }
  }

  public final void playerUpdate(Player player, String event, Object data) {
  }

  /**
   * File layout: total size at byte 0, entry count at byte 4, then a 4-byte absolute offset per
   * entry from byte 8. Each entry ends where the next begins, and the last ends at the end of the
   * file.
   */
  private static byte[] readEntry(int index) {
    // The entry count is stored at byte 4, followed by a table of entry offsets.
    int total = resourceBytes.length;
    int count = readInt(4);
    // For entry 2 the offset sits at byte 8 + 2*4 = 16.
    int position = readInt(8 + (index << 2));
    int length;
    if (index == count - 1) {
      length = total - position;
    } else {
      length = readInt(8 + (index << 2) + 4) - position;
    }

    byte[] entry = new byte[length];
    System.arraycopy(resourceBytes, position, entry, 0, length);
    return entry;
  }

  /**
   * Delivers queued events to the midlet in the order presses, releases, repeats; handleKey gets
   * mode 0 for a press, 1 for a release, 2 for a repeat and 3 for a label id.
   */
  public static void flushInput() {
    if (pendingPress) {
      for (int i = 0; i <= pressCount; ++i) {
        updatePlayback(3);
        int action;
        // A press of -6 fires the left (primary) label's id and -7 the right (secondary) one's,
        // each only if that slot is set.
        if ((action = pressQueue[i]) == -6) {
          if (primaryId != -1) {
            midlet.handleKey(primaryId, 3);
          }
        } else if (action != -7) {
          midlet.handleKey(action, 0);
        } else if (secondaryId != -1) {
          midlet.handleKey(secondaryId, 3);
        }
      }

      pendingPress = false;
      pressCount = -1;
    }

    if (pendingRelease) {
      for (int i = 0; i <= releaseCount; ++i) {
        int keyCode = releaseQueue[i];
        int removed = 0;

        for (int j = 0; j <= keyQueueSize; ++j) {
          if (keyQueue[j] == keyCode) {
            ++removed;
          }

          if (j + removed <= keyQueueSize) {
            keyQueue[j] = keyQueue[j + removed];
          }
        }

        keyQueueSize -= removed;

        // The held-key queue is cleaned again here, but releases of -6 and -7 are not passed on,
        // so those keys only ever report presses.
        if (keyCode != -6 && keyCode != -7) {
          midlet.handleKey(keyCode, 1);
        }
      }

      pendingRelease = false;
      releaseCount = -1;
    }

    // keyRepeated never queues -6 or -7, so none reach here.
    if (pendingRepeat) {
      for (int i = 0; i <= repeatCount; ++i) {
        int keyCode = repeatQueue[i];
        midlet.handleKey(keyCode, 2);
      }

      pendingRepeat = false;
      repeatCount = -1;
    }
  }

  public static int getHeaderHeight() {
    return headerHeight;
  }

  /**
   * Index 0x00010003 loads file "r1" (after the prefix) and returns the bytes of entry 3, or null
   * for -1.
   */
  public static byte[] getResourceBytes(int index) {
    byte[] data = null;

    if (index != -1) {
      int resId = index >>> 16;
      int entryIndex = index & 0xFFFF;
      loadResource(new StringBuffer().append("r").append(resId).toString());
      data = readEntry(entryIndex);
    }

    return data;
  }

  protected final void keyRepeated(int keyCode) {
    if (keyCode != -6 && keyCode != -7) {
      if (repeatCount < 4) {
        repeatQueue[++repeatCount] = keyCode;
      }

      pendingRepeat = true;
    }
  }

  /**
   * Decodes the sound from its resource entry and registers this canvas as listener; returns null
   * if anything fails.
   */
  private static Player createPlayer(int resourceId) {
    try {
      ByteArrayInputStream in = new ByteArrayInputStream(getResourceBytes(resourceId));
      int typeIndex;
      // Resource 65653 is played as WAV, all others as MIDI.
      switch(resourceId) {
        case 65653:
          typeIndex = 1;
          break;
        default:
          typeIndex = 0;
      }

      Player player;
      (player = Manager.createPlayer(in, soundTypes[typeIndex])).addPlayerListener(instance);
      return player;
    } catch (Exception _ex) {
      // Ignore player creation failures and continue without audio.
      return null;
    }
  }

  /**
   * Each call first hands the latched key codes to GameCanvas2 and resets the latches to the same
   * sentinel, so a press latched by keyPressed is seen by one paint only.
   */
  public final void paint(Graphics g) {
    GameCanvas2.pendingCommand = GameCanvas2.commandKeyLatch;
    GameCanvas2.commandKeyLatch = 268435455;
    GameCanvas2.scrollKey = GameCanvas2.scrollKeyLatch;
    GameCanvas2.scrollKeyLatch = 268435455;
    GameCanvas2.unusedKeyLatch = 268435455;
    GameCanvas2.graphics = g;

    // Screens are picked in priority order: paused screen, ready rank screen, menu pages while the
    // game is active, first-time resource load, splash, then the game itself.
    if (GameCanvas2.pendingExit) {
      GameCanvas2.drawPausedScreen(GameCanvas2.graphics);
    } else if (GameCanvas2.instance != null && GameCanvas2.rankScreen != null && GameCanvas2.rankScreen.ready && GameCanvas2.hasPanel) {
      GameCanvas2.rankScreen.paint(g);
    } else {
      // Menu pages clear GameCanvas2's keys and return, so the label and rank-state overlays below
      // are not drawn over them.
      if (GameCanvas2.gameActive) {
        switch (GameCanvas2.menuState) {
          case 1:
            GameCanvas2.dialog.paintPage(g);
            break;
          case 2:
            GameCanvas2.instance.paintSlideshow(g);
            break;
          case 3:
            GameCanvas2.dialog.paintOptions(g);
            break;
          default:
        }

        GameCanvas2.clearKeys();
        return;
      }

      if (GameCanvas2.instance == null) {
        GameCanvas2.loadResources();
      }

      // The splash is drawn until splashDone is set; the next paint then falls through to the
      // game.
      if (GameCanvas2.initialized) {
        GameCanvas2.drawSplash(GameCanvas2.graphics);

        if (GameCanvas2.splashDone) {
          GameCanvas2.initialized = false;
        }

        return;
      }

      // The painting flag is true only inside repaintNow, so repaints the system asks for on its
      // own skip the midlet's drawing.
      if (painting) {
        midlet.paint(g);

        if (GameCanvas2.splashDone) {
          g.setClip(0, 0, instance.getWidth(), instance.getHeight());

          int width = instance.getWidth();
          // Labels sit on a baseline 2 pixels above the bottom edge; an icon is drawn top-left
          // anchored at bottom minus its height so that its bottom meets that line.
          int bottom = instance.getHeight() - 2;
          g.setFont(font);

          int x;
          int y;
          if (primaryId != -1) {
            if (primaryIcon != null) {
              // Text drawn in black at four 1-pixel offsets and then in white on top gives the
              // outline; anchor 36 is BOTTOM|LEFT.
              g.drawImage(primaryIcon, 2, bottom - primaryIcon.getHeight(), 20);
            } else {
              // Draw the label with a dark outline.
              y = bottom - 1;
              g.setColor(0);
              g.drawString(primaryLabel, 2, y, 36);
              g.drawString(primaryLabel, 3, y - 1, 36);
              g.drawString(primaryLabel, 4, y, 36);
              g.drawString(primaryLabel, 3, y + 1, 36);
              g.setColor(16777215);
              g.drawString(primaryLabel, 3, y, 36);
            }
          }

          if (secondaryId != -1) {
            if (secondaryIcon != null) {
              g.drawImage(secondaryIcon, width - 2 - secondaryIcon.getWidth(), bottom - secondaryIcon.getHeight(), 20);
            } else {
              // Anchor 40 is BOTTOM|RIGHT, so the right-hand label ends 2 pixels from the right
              // edge.
              x = width - 2;
              y = bottom - 1;
              g.setColor(0);
              g.drawString(secondaryLabel, x - 1, y, 40);
              g.drawString(secondaryLabel, x, y - 1, 40);
              g.drawString(secondaryLabel, x + 1, y, 40);
              g.drawString(secondaryLabel, x, y + 1, 40);
              g.setColor(16777215);
              g.drawString(secondaryLabel, x, y, 40);
            }
          }
        }
      }

      if (GameCanvas2.instance != null && GameCanvas2.rankScreen != null && GameCanvas2.hasPanel) {
        GameCanvas2.rankScreen.paintState(GameCanvas2.instance.focusIndex, GameCanvas2.graphics);
      }
    }
  }

  public static int getScreenHeight() {
    return instance.getHeight();
  }

  /**
   * Rewinds to time 0 before closing; a null player is ignored.
   */
  private static void stopPlayer(Player player) {
    if (player != null) {
      try {
        player.stop();
        player.setMediaTime(0L);
      } catch (Exception _ex) {
        // Ignore player shutdown failures.
      }
      player.close(); // a closed player (state 0) is made anew when it plays again
    }
  }

  /**
   * Creates the shared canvas on the first call only; later calls just change the midlet that
   * receives events.
   */
  public static void setMidlet(GameMidlet caller) {
    if (instance == null) {
      instance = new GameScreen();
    }

    midlet = caller;
  }

  /**
   * The listed codes map straight to digit, star or pound keys, and digit, star and pound codes
   * pass through unchanged. Other keys go through their game action, e.g. LEFT returns KEY_NUM4; a
   * key with no such action, or with another action, returns 0.
   */
  public static int mapKeyCode(int keyCode) {
    switch (keyCode) {
      case 98:
        return Canvas.KEY_NUM8;
      case 102:
        return Canvas.KEY_NUM4;
      case 103:
        return Canvas.KEY_NUM5;
      case 104:
        return Canvas.KEY_NUM6;
      case 106:
        return Canvas.KEY_POUND;
      case 109:
        return Canvas.KEY_NUM0;
      case 110:
        return Canvas.KEY_NUM9;
      case 114:
        return Canvas.KEY_NUM1;
      case 116:
        return Canvas.KEY_NUM2;
      case 117:
        return Canvas.KEY_STAR;
      case 118:
        return Canvas.KEY_NUM7;
      case 121:
        return Canvas.KEY_NUM3;
      default:
        if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND) {
          int action = 0;

          try {
            action = instance.getGameAction(keyCode);
          } catch (Exception _ex) {
            // Ignore action lookup failures; the key then maps to 0.
          }

          if (action != 0) {
            return action == Canvas.FIRE ? Canvas.KEY_NUM5 : (action == Canvas.UP ? Canvas.KEY_NUM2 : (action == Canvas.DOWN ? Canvas.KEY_NUM8 : (action == Canvas.LEFT ? Canvas.KEY_NUM4 : (action == Canvas.RIGHT ? Canvas.KEY_NUM6 : 0))));
          } else {
            return 0;
          }
        } else {
          return keyCode;
        }
    }
  }

  /**
   * Mode 0 reports every held key as released and empties the held-key queue.
   */
  public static void updatePlayback(int mode) {
    if (mode == 0) {
      for (int i = 0; i <= keyQueueSize; ++i) {
        midlet.handleKey(keyQueue[i], 1);
      }

      keyQueueSize = -1;
    }

    if (mode == 2 && activePlayer != null && activePlayer.getState() != 0) {
      activePlayer.getMediaTime();
    }
  }

  public static void setMode(int screenMode) {
    mode = screenMode;

    if (screenMode == 0) {
      releasePlayer();
    }
  }

  /**
   * The player is closed, not just paused, so playing again builds a new one.
   */
  public static void stopPlayback() {
    stopPlayer(activePlayer);
    activePlayer = null;
    activeSoundId = -1;
    fadeFrames = 10;
  }

  /**
   * Setting resuming makes the next showNotify skip startApp, because the game is already running.
   */
  public static void showCanvas(boolean value) {
    paused = false;
    resuming = true;
    Display.getDisplay(GameMidlet.instance).setCurrent(instance);
  }

  public static void clearLabels() {
    primaryIcon = null;
    primaryLabel = null;
    secondaryId = -1;
    secondaryIcon = null;
    secondaryLabel = null;
    primaryId = -1;
  }

  /**
   * serviceRepaints blocks until paint has run, so the flag is true for exactly this paint and
   * midlet.paint draws the frame.
   */
  public static void repaintNow() {
    painting = true;
    instance.repaint();
    instance.serviceRepaints();
    painting = false;
  }

  public static void flashLights() {
    if (lightsEnabled) {
      DeviceControl.setLights(0, 100);
    }
  }

  public static int getVolume() {
    return volume;
  }

  /**
   * Replaces only the first occurrence and returns value as it is when target is absent.
   */
  private static String replaceFirst(String value, String target, String replacement) {
    int start;
    return (start = value.indexOf(target)) >= 0 ? new StringBuffer().append(value.substring(0, start)).append(replacement).append(value.substring(start + target.length())).toString() : value;
  }

  public static void lockWrites(boolean value) {
    writeLocked = true;
  }

  /**
   * A nonzero volume stops the active player; stopPlayer closes it, so it reports state 0 and
   * startPlayer rebuilds it with the saved id and loop count.
   */
  public static void setVolume(int value) {
    volume = value;

    if (value == 0) {
      stopPlayback();
    } else {
      stopPlayer(activePlayer);

      if (volume == 0 || activePlayer == null) {
        return;
      }

      try {
        if (activePlayer.getState() == 0) {
          activePlayer = startPlayer(activeSoundId, activeLoopCount);
        } else {
          activePlayer.start();
        }
      } catch (Exception _ex) {
        // Ignore volume restore failures and keep the current player state.
      }
    }
  }

  /**
   * Mode 0 places the label by rank; mode 1 forces the primary slot and any other mode forces the
   * secondary. resourceId must be registered by putEntry, or the rank lookup throws.
   */
  public static void showLabel(int resourceId, int mode) {
    String text = (String)resourceCache.get(new Integer(0x1000000 | resourceId));
    Image image = (Image)resourceCache.get(new Integer(0x2000000 | resourceId));
    int rank = ((Integer)resourceCache.get(new Integer(0x3000000 | resourceId))).intValue();
    // A nonzero useSecondary sends the label to the primary (left) slot; 0 sends it to the
    // secondary (right) slot.
    byte useSecondary = 1;
    int replaceId = -1;
    if (mode == 0) {
      // Ranks 0 and 1 go to the primary slot; a lower rank than the current primary pushes that
      // one out. Other ranks go to the secondary slot if it is empty or its rank is lower.
      if (rank != 0 && rank != 1) {
        if (secondaryId == -1) {
          useSecondary = 0;
        } else if (rank > secondaryRank) {
          replaceId = secondaryId;
          useSecondary = 0;
        }
      } else if (primaryId != -1) {
        if (rank < primaryRank) {
          replaceId = primaryId;
        } else {
          useSecondary = 0;
        }
      } else if (secondaryId != -1) {
      }

      if (replaceId != -1) {
        // Both slots are cleared, then the displaced label is shown again in the slot the new one
        // does not take. For example, with a rank 1 primary and a new rank 0 label, the old one is
        // re-shown with mode 3 into the secondary slot, and any previous secondary is lost.
        clearLabels();

        if (useSecondary != 0) {
          showLabel(replaceId, 3);
        } else {
          showLabel(replaceId, 1);
        }
      }
    } else if (mode != 1) {
      // Any mode other than 0 or 1 forces the secondary slot.
      useSecondary = 0;
    }

    if (useSecondary != 0) {
      primaryId = resourceId;
      primaryIcon = image;
      primaryLabel = text;
      primaryRank = rank;
    } else {
      secondaryId = resourceId;
      secondaryIcon = image;
      secondaryLabel = text;
      secondaryRank = rank;
    }
  }

  /**
   * The key is latched for paint before any check, so the paused screen and dialogs still see it.
   */
  protected final void keyPressed(int keyCode) {
    GameCanvas2.commandKeyLatch = keyCode;
    GameCanvas2.scrollKeyLatch = keyCode;

    if (GameCanvas2.pendingExit) {
      return;
    }

    // While the game or a focused dialog is active, keys go to TempleGame.updateDialog and are not
    // queued.
    if (GameCanvas2.gameActive || GameCanvas2.instance.focusIndex > 0) {
      TempleGame.updateDialog(keyCode, 0);
      return;
    }

    // Keys pressed before the splash is done are dropped.
    if (!GameCanvas2.splashDone) {
      return;
    }

    // Grow the held-key queue by one slot when it is full.
    if (++keyQueueSize >= keyQueue.length) {
      int[] oldQueue;
      System.arraycopy(oldQueue = keyQueue, 0, keyQueue = new int[oldQueue.length + 1], 0, oldQueue.length);
    }

    keyQueue[keyQueueSize] = keyCode;

    // At most five presses wait per flush; later ones are not stored, though the held-key queue
    // still records them.
    if (pressCount < 4) {
      pressQueue[++pressCount] = keyCode;
    }

    pendingPress = true;
  }

  /**
   * Index is 1-based, from 1 to 25.
   */
  public static String getTableString(int index) {
    return stringTable[index - 1];
  }

  /**
   * When shown again by the system and not by showCanvas, the midlet is restarted. Once the splash
   * is done, the paused screen is then flagged unless TempleGame.mCurrentState is 43.
   */
  public final void showNotify() {
    if (resuming) {
      resuming = false;
    } else {
      try {
        midlet.startApp();

        if (TempleGame.mCurrentState != 43 && GameCanvas2.splashDone) {
          GameCanvas2.pendingExit = true;
        }
      } catch (Throwable _t) {
        // Ignore errors while resuming the midlet.
      }
    }
  }

  /**
   * Reads record 1 of the named store without creating it; returns null if the store or record is
   * missing.
   */
  public static byte[] readRecord(String name) {
    GameMidlet.skipNextTiming();
    byte[] data = null;

    try {
      RecordStore store;
      data = (store = RecordStore.openRecordStore(name, false)).getRecord(1);
      store.closeRecordStore();
    } catch (Exception _ex) {
      // Ignore missing record storage and return null.
    }

    return data;
  }

  /**
   * The index must stay below 0x1000000 so its bits don't reach the tag byte. The text is resolved
   * through getString once, here, and the icon is stored only when non-null.
   */
  public static void putEntry(int index, int entryId, Image icon, int rank) {
    resourceCache.put(new Integer(0 | index), new Integer(entryId));
    resourceCache.put(new Integer(0x1000000 | index), getString(entryId));

    if (icon != null) {
      resourceCache.put(new Integer(0x2000000 | index), icon);
    }

    resourceCache.put(new Integer(0x3000000 | index), new Integer(rank));
  }

  public static void writeRecord(String name, byte[] data, int value) {
    GameMidlet.skipNextTiming();

    // While writes are locked, only calls passing 1 get through.
    if (writeLocked && value != 1) {
      return;
    }

    try {
      // Null data deletes the whole store, and no new record is written.
      if (data == null) {
        RecordStore.deleteRecordStore(name);
      }
    } catch (Exception _ex) {
      // Ignore missing record storage during erase.
    }

    if (data != null) {
      try {
        // Record 1 is overwritten in place, so a failed write keeps the old save.
        RecordStore store;
        if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
          store.addRecord(data, 0, data.length);
        } else {
          store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
      } catch (Exception _ex) {
        // Ignore record write failures.
      }
    }
  }

  /**
   * Creates the GameController once and returns the same object afterwards.
   */
  public static Listener getScene() {
    if (defaultScene == null) {
      defaultScene = new GameController();
    }

    return defaultScene;
  }
}
