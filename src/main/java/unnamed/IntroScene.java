/*
 * Plays one timed round on a MatchBoard by stepping GameState.state from the drop-in (4) through
 * appear (5), play (6) and refill after a clear (8) to the outro (18) and done (19). update turns
 * frame deltas into capped steps that move GameState.transition and drive the board, while paint
 * and handleKey read the same sub-state. Three extra load pages prepare the board and the particle
 * flyer.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Level 1 of temples 2-10: a timed round of clearing colour groups on a MatchBoard.
 */
public final class IntroScene extends GameScene {
	private static final int ID_MENU = 36;
	private static final int ID_PAUSE = 9;

	private MatchBoard board;

	public IntroScene() {
		sceneIndex = -1;
		hidden = true;
		initLevelData();
		board = new MatchBoard();
		setStage(0);
	}

	/**
	 * Returns 0 to continue, 1 for the pause key, 300 for the menu key and 2 when the outro ends;
	 * stage 0, set by the constructor and onShow, starts a fresh round first.
	 */
	public final int update(int delta) {
		if (stage == 0) {
			startRound();
			sceneIndex = 0;
			stage = -1;
			resetCursor();
		}

		// onShow and onHide set paused, so the labels are redrawn on the next update.
		if (paused) {
			showKeys();
			paused = false;
		}

		if (pressedKey != -1) {
			int key = pressedKey;
			resetCursor();
			if (key == ID_PAUSE) {
				return 1;
			} else if (key == ID_MENU) {
				ParticleSystem.clearParticles();
				return 300;
			}
		}

		// Work runs only once at least 50 ms of delta has summed, and a step is capped at 150:
		// deltas of 30 and 30 give a step of 60, while a delta of 400 gives 150.
		accumulatedTime += delta;
		if (accumulatedTime < 50) {
			return 0;
		}
		int step = accumulatedTime;
		if (step > 150) {
			step = 150;
		}
		accumulatedTime = 0;

		switch (GameState.state) {
		case 4:
			// the board drops in
			board.prepareBounce();
			GameState.transition += step;
			if (GameState.transition > 1000) {
				GameState.transition = 1000;
			}
			// Goes from -bounceStart at transition 0 to 0 at 1000; at 500 it is half of
			// -bounceStart.
			board.bounceOffset = -board.bounceStart * (1000 - GameState.transition) / 1000;
			if (GameState.transition == 1000) {
				GameState.state = 5;
				GameState.transition = 0;
				board.startAppear();
				board.startTimer();
			}
			break;
		case 5:
			// the tiles appear and the timer slides in
			GameState.transition += step;
			if (GameState.transition > 1000) {
				GameState.transition = 1000;
			}
			board.updateAppear(step, GameState.transition);
			if (GameState.transition == 1000) {
				GameState.state = 6;
				showKeys();
			}
			break;
		case 6:
			board.updateCursor(step);
			board.updateHint(step);
			// The board's calls above may set state 12 when no move is left; that or an expired
			// timer loses the round.
			if (GameState.state == 12 || board.updateTimer(step)) {
				endRound(false);
			}
			break;
		case 8:
			// a group was cleared: refill until nothing moves
			if (board.isComplete()) {
				endRound(true);
				break;
			}
			board.updateCursor(step);
			board.fillEmpty();
			// Play resumes only when no offset animates, nothing dropped and no tile slid; the
			// timer keeps running meanwhile.
			boolean busy = board.animateOffsets(step);
			if (board.dropTiles()) {
				busy = true;
			}
			if (!busy && !board.slideTiles()) {
				GameState.state = 6;
			}
			if (board.updateTimer(step)) {
				endRound(false);
			}
			break;
		case 18:
			// the board and the timer leave
			GameState.transition += step >> 1;
			if (GameState.transition > 1000) {
				GameState.transition = 1000;
			}
			board.bounceOffset = board.bounceStart * GameState.transition / 1000;
			if (GameState.transition == 1000) {
				GameState.state = 19;
				return 2;
			}
			break;
		}

		GameState.flyer.advance(step);
		ParticleSystem.updateParticles(step);
		return 0;
	}

	private void startRound() {
		gameActive = false;
		board.resetBoard();
		board.resetMatches();
		board.prepareBounce();
		board.bounceOffset = -board.bounceStart;
		GameState.state = 4;
		GameState.transition = 0;
		GameState.elapsed = 0;
		GameState.hintsAvailable = true;
		GameState.flyer.clear();
		ParticleSystem.clearParticles();
		accumulatedTime = 0;
	}

	/**
	 * Only a win records the elapsed time; gameActive picks the outro text in paint.
	 */
	private void endRound(boolean won) {
		gameActive = won;
		if (won) {
			TempleGame.recordQuickWin(GameState.elapsed);
		}
		GameScreen.clearLabels();
		GameState.state = 18;
		GameState.transition = 0;
	}

	private void showKeys() {
		GameScreen.clearLabels();
		if (GameState.state == 6 || GameState.state == 8) {
			GameScreen.showLabel(ID_MENU, 1);
			GameScreen.showLabel(ID_PAUSE, 3);
		}
	}

	public final int getLoadPageCount() {
		return super.getLoadPageCount() + 3;
	}

	/**
	 * Pages below the base count go to GameScene; the three after it load board data, then board
	 * sprites and cursor, then the flyer that update and paint use.
	 */
	public final void loadSprites(int page) {
		if (page < super.getLoadPageCount()) {
			super.loadSprites(page);
			return;
		}
		switch (page - super.getLoadPageCount()) {
		case 0:
			updateLogic();
			break;
		case 1:
			board.loadSprites();
			board.loadBlockSprites();
			board.loadCursor();
			break;
		case 2:
			GameState.flyer = new ParticleEmitter(65936, 0);
			break;
		}
	}

	public final void unloadSprites() {
		super.unloadSprites();
		board.unload();
		GameState.flyer = null;
	}

	public final void paint(Graphics g) {
		int w = GameScreen.getScreenWidth();
		int h = GameScreen.getScreenHeight();
		g.setClip(0, 0, w, h);
		if (sceneIndex == -1) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		board.bg1.draw(g, w >> 1, h >> 1);
		board.drawTitle(g);
		board.title_match.draw(g, w >> 1, board.matchPanelCenter);
		board.drawBoard(g);
		if (GameState.state == 6 || GameState.state == 8) {
			board.drawCursor(g);
		}
		if (GameState.state >= 5) {
			board.drawTimer(g);
		}
		GameState.flyer.render(g, 0, 0, w, h);
		ParticleSystem.renderParticles(g, 0, 0);
		if (GameState.state >= 18) {
			TempleGame.drawScrollBackground(g, h >> 1);
			drawText(g, titleFont, GameScreen.getString(gameActive ? 52 : 59), w >> 1, h >> 1, 3);
		}
		g.setClip(0, 0, w, h);
	}

	public final void handleKey(int keyCode, int keyState) {
		super.handleKey(keyCode, keyState);
		int key = GameScreen.mapKeyCode(keyCode);
		// Board input takes only keyState 0; during refill keys move the cursor but 5 selects
		// nothing.
		if (keyState == 0 && (GameState.state == 6 || GameState.state == 8)) {
			if (key == Canvas.KEY_NUM5) {
				if (GameState.state == 6) {
					board.selectTile();
				}
			} else {
				board.moveCursor(key);
			}
		}
	}

	public final void updateLogic() {
		// Reloads only when the key temple * 10 + level changes: temple 2, level 1 gives 21.
		if (targetIndex != TempleGame.smTempleToPlay * 10 + TempleGame.smLevelToPlay) {
			board.load(null, TempleGame.smTempleToPlay - 1);
			targetIndex = TempleGame.smTempleToPlay * 10 + TempleGame.smLevelToPlay;
		}
	}

	public final void onShow() {
		paused = true;
		setStage(0);
	}

	public final void onHide() {
		resetCursor();
		paused = true;
		GameMidlet.instance.resetTiming();
	}

	public final void onResume() {
		onHide();
		// Restarts the round via onHide and onShow; sceneIndex -1 blanks paint until update starts
		// it.
		onShow();
		sceneIndex = -1;
	}

	public final int getNextScene() {
		return 65651;
	}

	public final boolean isFinished() {
		return true;
	}
}
