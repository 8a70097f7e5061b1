/*
 * Holds one sprite part: a list of id-tagged frame rectangles and a list of drawing commands, both
 * parsed from a byte buffer by read. Image commands register their images with ImageCache while
 * parsing and keep the two ints it returns, which draw later uses to fetch and flip the image.
 * Line and rectangle commands keep an opaque color and four coordinates. A TransformCache is
 * created lazily and can be dropped again with clearCache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpritePart {
  private Frame[] frames;
  private int[][] commands;
  private TransformCache cache;

  /**
   * Passing true gives empty arrays, so draw and findFrame work before read; false leaves both
   * null until read is called.
   */
  public SpritePart(boolean initialize) {
    if (initialize) {
      this.frames = new Frame[0];
      this.commands = new int[0][];
    }
  }

  /**
   * Parses a part starting at offset and returns the offset just past it, so a caller can read
   * several parts from one buffer in sequence.
   */
  public final int read(byte[] data, int offset, boolean compact, boolean immediate) {
    // Skip the header: two bytes in compact form, four otherwise.
    if (compact) {
      ++offset;
      ++offset;
    } else {
      ++offset;
      ++offset;
      ++offset;
      ++offset;
    }

    int frameCount = data[offset++] & 0xFF;
    this.frames = new Frame[frameCount];

    int id;
    for(int i = 0; i < frameCount; ++i) {
      id = data[offset++] & 0xFF;
      short x;
      short y;
      int width;
      int height;
      // Compact frames use signed bytes for x and y and unsigned bytes for the size; full frames
      // use big-endian 16-bit signed values, e.g. bytes FF FE give -2.
      if (compact) {
        x = data[offset++];
        y = data[offset++];
        width = data[offset++] & 0xFF;
        height = data[offset++] & 0xFF;
      } else {
        x = (short) (data[offset++] << 8 | data[offset++] & 0xFF);
        y = (short) (data[offset++] << 8 | data[offset++] & 0xFF);
        width = (short) (data[offset++] << 8 | data[offset++] & 0xFF);
        height = (short) (data[offset++] << 8 | data[offset++] & 0xFF);
      }

      this.frames[i] = new Frame(x, y, width, height, id);
    }

    int commandCount = data[offset++] & 0xFF;
    this.commands = new int[commandCount][];
    int[] imageRef = new int[2];

    for(int i = 0; i < commandCount; ++i) {
      byte cmdType;
      int[] command;
      // Type 1 is an image placed at an offset; every other type is a colored shape with four
      // coordinates.
      if ((cmdType = data[offset++]) == 1) {
        command = new int[5];
        if (compact) {
          command[1] = data[offset++];
          command[2] = data[offset++];
        } else {
          command[1] = (short) (data[offset++] << 8 | data[offset++] & 0xFF);
          command[2] = (short) (data[offset++] << 8 | data[offset++] & 0xFF);
        }

        int flags = data[offset++] & 0xFF;
        int resourceId = (data[offset++] << 24) | (data[offset++] & 0xFF) << 16 | (data[offset++] & 0xFF) << 8 | data[offset++] & 0xFF;
        int variant = data[offset++] & 0xFF;
        // The high nibble plus one is passed as the scale step and the low nibble as a separate
        // parameter, e.g. flags 0x23 passes 3 and 3.
        int scaleStep = flags >> 4;
        ImageCache.queueImage(resourceId, variant, flags & 15, scaleStep + 1, immediate, imageRef);
        command[3] = imageRef[0];
        command[4] = imageRef[1];
      } else {
        // Alpha is forced to 0xFF, so every shape color is opaque.
        int color = 0xFF000000 | (data[offset++] & 0xFF) << 16 | (data[offset++] & 0xFF) << 8 | data[offset++] & 0xFF;
        command = new int[6];
        if (compact) {
          command[2] = data[offset++];
          command[3] = data[offset++];
          // In compact form a line (type 4) keeps signed endpoints, while other shapes read their
          // last two values unsigned as a size.
          if (cmdType == 4) {
            command[4] = data[offset++];
            command[5] = data[offset++];
          } else {
            command[4] = data[offset++] & 255;
            command[5] = data[offset++] & 255;
          }
        } else {
          for(int j = 0; j < 4; ++j) {
            command[j + 2] = (short) (data[offset++] << 8 | data[offset++] & 0xFF);
          }
        }

        command[1] = color;
      }

      command[0] = cmdType;
      this.commands[i] = command;
    }

    return offset;
  }

  /**
   * Draws each command offset by (x, y) in list order, so later commands cover earlier ones.
   */
  public final void draw(Graphics g, int x, int y) {
    int count = this.commands.length;

    for(int i = 0; i < count; ++i) {
      int[] command;
      int type;
      if ((type = (command = this.commands[i])[0]) == 1) {
        int x1 = command[1] + x;
        int y1 = command[2] + y;
        int imageId = command[3];
        int flags = command[4];
        Image image = ImageCache.getImage(imageId);
        // Flags 1 give transform 2 (mirror), flags 2 give 1 (mirror rotated 180°, a vertical
        // flip), and flags 3 give 3, a 180° rotation.
        if (flags != 0) {
          // Bit 0 mirrors horizontally, bit 1 vertically.
          int transform = 0;
          if ((flags & 1) != 0) {
            transform = 2;
          }

          if ((flags & 2) != 0) {
            transform |= 1;
          }

          g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x1, y1, 20);
        } else {
          g.drawImage(image, x1, y1, 20);
        }
      } else {
        g.setColor(command[1]);
        // Type 4 draws a line and type 2 a filled rectangle; other types only set the color.
        if (type == 4) {
          if (!Sprite.isFiltered()) {
            g.drawLine(x + command[2], y + command[3], x + command[4], y + command[5]);
          } else {
            ImageCache.drawLine(g, x + command[2], y + command[3], x + command[4], y + command[5], command[1]);
          }
        } else if (type == 2) {
          g.fillRect(x + command[2], y + command[3], command[4], command[5]);
        }
      }
    }
  }

  /**
   * Searches from the end, so with duplicate ids the last frame wins; returns null when none
   * matches.
   */
  public final Frame findFrame(int id) {
    int i = this.frames.length;

    while(--i >= 0) {
      if (this.frames[i].getId() == id) {
        return this.frames[i];
      }
    }

    return null;
  }

  public final int[][] getCommands() {
    return this.commands;
  }

  public final TransformCache getCache() {
    if (this.cache == null) {
      this.cache = new TransformCache();
    }

    return this.cache;
  }

  /**
   * True only when a cache exists and holds last parameters.
   */
  public final boolean hasCache() {
    if (this.cache != null && this.cache.getLastParams() != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clears the cache before dropping it; a later getCache builds a new one.
   */
  public final void clearCache() {
    if (this.cache != null) {
      this.cache.clear();
      this.cache = null;
    }

  }
}
