/*
 * Runs a fixed group of three critters whose state is held in parallel static arrays indexed by
 * critter. init allocates the arrays and sprites and picks a first action for each critter, spawn
 * scatters them around GameScene.centerX, update advances each animation and moves walking
 * critters, and paint draws them. The touch handlers switch critters in range to action 2 or 3 and
 * set that animation going again. When an animation finishes, chooseAction picks the next action,
 * variant and facing. init must run before any other call, and release drops every array, so init
 * is needed again afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Small critter swarm encounter.
 */
public final class CritterSwarm {

	private static int[] xs;

	private static int[] ys;

	private static int[] actions;

	/**
	 * Number of variants for each action index, used as the bound when a variant is drawn at
	 * random.
	 */
	private static int[] actionCounts;

	private static int[] variants;

	private static int[] facings;

	/**
	 * Indexed by critter, action, variant and facing; only action 0 loads a second variant,
	 * matching actionCounts.
	 */
	private static Sprite[][][][] animations;

	/**
	 * Only its length is used; it sets the critter count for every loop.
	 */
	private static int[] states;

	public static void init() {
		states = new int[3];
		actions = new int[states.length];
		variants = new int[states.length];
		facings = new int[states.length];
		xs = new int[states.length];
		ys = new int[states.length];
		actionCounts = new int[4];
		actionCounts[0] = 2;
		actionCounts[1] = 1;
		actionCounts[2] = 1;
		actionCounts[3] = 1;
		animations = new Sprite[states.length][4][2][2];
		for (int i = 0; i < states.length; i++) {
			animations[i][0][0][0] = new Sprite(ImageCache.createSingleSprite(65864));
			animations[i][0][0][1] = new Sprite(ImageCache.createSingleSprite(65862));
			animations[i][0][1][0] = new Sprite(ImageCache.createSingleSprite(65865));
			animations[i][0][1][1] = new Sprite(ImageCache.createSingleSprite(65863));
			animations[i][1][0][0] = new Sprite(ImageCache.createSingleSprite(65869));
			animations[i][1][0][1] = new Sprite(ImageCache.createSingleSprite(65867));
			animations[i][2][0][0] = new Sprite(ImageCache.createSingleSprite(65868));
			animations[i][2][0][1] = new Sprite(ImageCache.createSingleSprite(65866));
			animations[i][3][0][0] = new Sprite(ImageCache.createSingleSprite(65871));
			animations[i][3][0][1] = new Sprite(ImageCache.createSingleSprite(65871));
			chooseAction(i, 0);
		}
	}

	/**
	 * In scene 3 every critter is forced to action 2 facing 0. Otherwise facing depends on
	 * distance from centerX: more than 90 units either way, the old facing flips when the roll
	 * exceeds 60; inside that band, a critter left of center gets facing 0 and one at or right of
	 * center gets facing 1.
	 */
	private static void chooseAction(int index, int previousFacing) {
		if (GameScene.sceneIndex == 3) {
			actions[index] = 2;
			variants[index] = 0;
			facings[index] = 0;
		}
		else {
			actions[index] = GameScene.randomInt(2);
			variants[index] = GameScene.randomInt(actionCounts[actions[index]]);
			int choice;
			if (xs[index] <= GameScene.centerX - 90 || xs[index] >= GameScene.centerX + 90) {
				choice = GameScene.randomInt(100);
				if (choice > 60) {
					if (previousFacing == 0) {
						facings[index] = 1;
					}
					else {
						facings[index] = 0;
					}
				}
				else {
					facings[index] = previousFacing;
				}
			}
			else {
				choice = xs[index] < GameScene.centerX ? 0 : 1;
				facings[index] = choice;
			}
		}

		animations[index][actions[index]][variants[index]][facings[index]].setSequence(0, 1, false);
	}

	public static void spawn() {
		int xRange = GameScene.randomInt(180) + 1;
		for (int i = 0; i < states.length; i++) {
			// xRange is at least 1, so the doubled range is never zero; with xRange 50 each x
			// lands within 50 units either side of centerX.
			xs[i] = GameScene.centerX + GameScene.randomInt(xRange << 1) - xRange;
			// Rows step by 13 divided by the count in integer math, so three critters get y of
			// -13, -9 and -5.
			ys[i] = -13 + i * 13 / states.length;
		}
	}

	public static void onTouchPress(int x, int y) {
		// The two lines reduce to baseY - 189, so a touch at y 0 is tested at baseY - 189 in
		// critter coordinates, and the 180 by 180 box centered there catches any critter within 90
		// units.
		int offsetY = GameScreen.getScreenHeight() - (GameScreen.getScreenHeight() - GameScene.baseY) + 9;
		offsetY -= 198;
		int convertedY = y + offsetY;
		for (int i = 0; i < states.length; i++) {
			if (GameScene.overlaps(x - 90, convertedY - 90, 180, 180, xs[i], ys[i], 1, 1)) {
				// Facing 0 moves left in update, so a critter touched from its right heads left,
				// away from the touch; scene 3 always uses facing 0.
				if (x > xs[i] || GameScene.sceneIndex == 3) {
					facings[i] = 0;
				}
				else {
					facings[i] = 1;
				}
				// Critters already in action 2 keep their current animation instead of having it
				// set again on each press.
				if (actions[i] != 2) {
					actions[i] = 2;
					variants[i] = GameScene.randomInt(actionCounts[actions[i]]);
					animations[i][actions[i]][variants[i]][facings[i]].setSequence(0, 1, false);
				}
			}
		}
	}

	public static void onTouchHit(int x, int y) {
		for (int i = 0; i < states.length; i++) {
			// Tests a 36 by 36 box around the touch against a point 18 units above the critter;
			// action 3 is set only once per critter, so repeated hits do not set its animation
			// again.
			if (GameScene.overlaps(x - 18, y - 18, 36, 36, xs[i], ys[i] - 18, 1, 1) && actions[i] != 3) {
				actions[i] = 3;
				variants[i] = GameScene.randomInt(actionCounts[actions[i]]);
				animations[i][actions[i]][variants[i]][facings[i]].setSequence(0, 1, false);
			}
		}
	}

	public static void update(int deltaTime) {
		int moveSpeed = 18;
		for (int i = 0; i < states.length; i++) {
			animations[i][actions[i]][variants[i]][facings[i]].advance(deltaTime);
			// A finished animation hands over to chooseAction with the current facing, which may
			// then flip.
			if (animations[i][actions[i]][variants[i]][facings[i]].isFinished()) {
				chooseAction(i, facings[i]);
			}
			if (actions[i] == 1 || actions[i] == 2) {
				int distance = deltaTime * moveSpeed / 75;
				// With deltaTime 50 the base is 50 * 18 / 75 = 12, giving 3 plus a random amount
				// bounded by 6.
				distance = distance / 4 + GameScene.randomInt(distance / 2);
				if (facings[i] == 0) {
					xs[i] -= distance;
					// Critters turn around once they pass 0 or 288, except in scene 3, where they
					// keep walking left.
					if (xs[i] < 0 && GameScene.sceneIndex != 3) {
						facings[i] = 1;
					}
				}
				else {
					xs[i] += distance;
					if (xs[i] > 288 && GameScene.sceneIndex != 3) {
						facings[i] = 0;
					}
				}
			}
		}
	}

	public static void paint(Graphics g, int xOffset, int yOffset) {
		for (int i = 0; i < states.length; i++) {
			animations[i][actions[i]][variants[i]][facings[i]].draw(g, xOffset + xs[i], yOffset + ys[i]);
		}
	}

	/**
	 * After this, every other method dereferences null until init runs again.
	 */
	public static void release() {
		states = null;
		actions = null;
		actionCounts = null;
		variants = null;
		facings = null;
		animations = null;
		xs = null;
		ys = null;
	}
}
