/*
 * Holds a rectangle and an id, set once by the constructor and only read back by the getters.
 */
package unnamed;

public final class Frame {
  private int x;
  private int y;
  private int width;
  private int height;
  private int id;

  /**
   * Stores the arguments as given, so negative or zero sizes are kept unchanged.
   */
  public Frame(int x, int y, int width, int height, int id) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.id = id;
  }

  public final int getX() {
    return this.x;
  }

  public final int getY() {
    return this.y;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  public final int getId() {
    return this.id;
  }
}
