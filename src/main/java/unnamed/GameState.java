package unnamed;

/**
 * Static state of the colour-group round (IntroScene) that MatchBoard reads and writes.
 */
public final class GameState {
	/** Sub-state: 4 drop-in, 5 appear, 6 play, 8 refill, 12 no more moves, 18 outro, 19 done */
	public static int state;

	/** Time played in the round (ms) */
	public static int elapsed;

	/** Progress of the current animation, 0..1000 */
	public static int transition;

	/** Particles flying from a cleared tile to the progress bar */
	public static ParticleEmitter flyer;

	/** Board files, indexed by temple - 1 */
	public static int[] levelFiles = { 65637, 65638, 65639, 65640, 65641,
			65642, 65643, 65644, 65645, 65646 };

	/**
	 * Set to true at the start of every round.
	 */
	public static boolean hintsAvailable;

	/** Added to the position of the cleared-tile particles */
	public static int particleOffset;

	public static void addPoints(int x, int y) {
	}

	/**
	 * Uses GameScene's random source, so every call here advances the same sequence as the rest of
	 * the game.
	 */
	public static int random(int bound) {
		return GameScene.randomInt(bound);
	}
}
