/*
 * Runs a match-three board for one level. load reads the level's column and row counts and its
 * cell bytes into board, and builds a frame piece index for each cell in borderMap; resetBoard
 * later rebuilds board from the same bytes and collects the refill tile types. selectTile
 * flood-fills the same-coloured group under the cursor and clears it. dropTiles, slideTiles and
 * fillEmpty then move tiles into empty cells and record each moved tile's lag in dx and dy, which
 * animateOffsets counts down and drawBoard scales to cell size. load must run before
 * loadBlockSprites, and that before resetBoard, because each reads arrays the earlier one builds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MatchBoard {
	/**
	 * Refill pool built by resetBoard; fillEmpty draws only from its first uniqueCount entries.
	 */
	private int[] uniqueTiles;
	/**
	 * Indexed by tile type; dropTiles, slideTiles and animateOffsets only move tiles whose entry
	 * is true, and entries 11 and 12, never set in load, stay false.
	 */
	private boolean[] fallable;
	private int uniqueCount;
	
	public int x;
	public int y;
	public int cols;
	public int rows;
	public int cellSizeX;
	public int cellSizeY;
	private int screenW;
	private int screenH;
	/**
	 * Tile types indexed [column][row]; 24 marks an empty slot that falling tiles fill, and 23
	 * marks a wall cell that gets no frame piece.
	 */
	private int[][] board;
	/**
	 * Level bytes after the two header bytes, row-major, kept so resetBoard can rebuild the board
	 * without reading the file again.
	 */
	private byte[] cells;
	private Sprite	titleBar;
	public Sprite	bg1;
	private Sprite	bounceControl;
	/**
	 * Flood-fill marks: 0 unvisited, 1 visited, 2 part of a group that reached three.
	 */
	private int[][] mask;
	/**
	 * Running count for one floodFill; every caller sets it to 1 before the first call.
	 */
	public int	numInARow;
	/**
	 * Per-cell draw lag where 300 means one whole cell; drawBoard multiplies by cellW/300, so -300
	 * draws a tile one cell left of its slot.
	 */
	private int[][] dx;
	private int[][] dy;
	private Sprite[][] spr_matchedBlocks;
	private Sprite[] spr_blockHelps;
	private int help_x;
	private int help_y;
	/**
	 * Ring of the last three hint cells, written only when more than three candidates exist;
	 * rand_counter wraps from 3 back to 0.
	 */
	private int[] rand_x;
	private int[] rand_y;
	private int rand_counter;
	private int bounceStep;
	/**
	 * Countdown until updateHint may pick a new hint, reset to 500 plus a random amount on each
	 * findHint.
	 */
	private int nextBounceTick;
	public int matchPanelCenter;
	private int cellW;
	private int cellH;
	private int bgY;
	public int bounceOffset;
	public int bounceStart;
	/**
	 * True for columns left of the middle; with 7 columns, 7/2 = 3, so columns 0 to 2. slideTiles
	 * sends these tiles left first.
	 */
	private boolean leftHalf[];
	private int step;
	
	/**
	 * Round length per temple, indexed by smTempleToPlay - 1, in the same units as the delta
	 * passed to updateTimer.
	 */
	private static final int lvlTimes[] = { 60000, 60000, 60000, 55000, 
							55000, 55000, 53000, 53000, 53000, 53000 };
	private int timerWidth;
	private int barWidth;
	private int gameTimer;
	private int titleFrame;
	private int matches;
	public Sprite title_match;
	private Sprite maskBar;
	private Sprite timeBar;
	private Sprite timeFill;
	private Sprite[] spr_select_sq;
	private int[][] borderMap;
	private int drawX;
	private int drawY;
	private Sprite spr_select;
	public int sel_x;
	public int sel_y;
	private int sel_step;
	
	public final int getType() {
		return 3;
	}
	
	/**
	 * Header byte 0 is the column count and byte 1 the row count. With 9 columns and 8 rows,
	 * cellSizeX = 200 / 10 = 20 and cellSizeY = 160 / 8 = 20.
	 */
	public final void load(byte[] cells_in, int level) {
		int i;
		titleBar = new Sprite(ImageCache.createSingleSprite(65934), false);
		bg1 = new Sprite(ImageCache.createSingleSprite(65933), false);
		bg1.setSequence(0, -1, true);
		bounceControl = new Sprite(ImageCache.createSingleSprite(65937), false);
		cells = null;
		// Dropping the old cell bytes before reading lets the previous level's array be collected
		// before the new one is allocated.
		System.gc();
		byte[] data = GameScreen.getResourceBytes(GameState.levelFiles[level]);
		cols = data[0];
		rows = data[1];
		cells = new byte[data.length - 2];
		System.arraycopy(data, 2, cells, 0, cells.length);
		cellSizeX = 200 / (cols + 1);
		cellSizeY = 160 / rows;
		board = new int[cols][rows];
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < cols; ++x) {
				// Stored bytes are one above the tile type, so a stored 0 becomes -1 and is mapped
				// to the empty slot 24.
				board[x][y] = cells[y * cols + x];
				--board[x][y];
				if (board[x][y] == -1) {
					board[x][y] = 24;
				}
			}
		}
		screenW = GameScreen.getScreenWidth();
		screenH = GameScreen.getScreenHeight();
		setScreenSize(screenW, screenH);
		fallable = new boolean[26];
		fallable[0] = true;
		fallable[1] = true;
		fallable[2] = true;
		fallable[3] = false;
		fallable[4] = true;
		fallable[5] = true;
		fallable[6] = true;
		fallable[7] = true;
		fallable[8] = true;
		fallable[9] = true;
		fallable[10] = true;
		fallable[13] = true;
		fallable[14] = true;
		fallable[15] = true;
		fallable[16] = true;
		fallable[17] = true;
		fallable[18] = true;
		fallable[19] = true;
		fallable[20] = true;
		fallable[21] = true;
		fallable[22] = true;
		fallable[25] = false;
		fallable[23] = false;
		fallable[24] = false;/*empty tiles*/
		leftHalf = new boolean[cols];
		for (i = 0; i < cols; ++i) {
			leftHalf[i] = (cols / 2 > i);
		}
		int[] tileIDs = {
				65764,	65765,	65783,	65766,
				65784,	65767,	65781,	65763,
				65785,	65768,	65769,	65770,
				65786,	65771
		};
		spr_select_sq = new Sprite[tileIDs.length];
		for (i = 0; i < tileIDs.length; ++i) {
			spr_select_sq[i] = new Sprite(ImageCache.createSingleSprite(tileIDs[i]), false);
		}
		// cellW and cellH come from frame piece 6's image; tiles and the cursor step by these, not
		// by cellSizeX and cellSizeY.
		cellW = spr_select_sq[6].getWidth();
		cellH = spr_select_sq[6].getHeight();
		rand_x = new int[3];
		rand_y = new int[3];
		rand_counter = 0;
		bounceStep = 0;
		nextBounceTick = 500 + GameScene.randomInt(3500);
		mask = new int[cols][rows];
		// Derived from the matchPanelCenter that drawTitle last stored; prepareBounce later resets
		// bgY without the extra 18.
		bgY = matchPanelCenter - 80 - 18;
		// First pass copies only the wall cells, so the second pass can test neighbours against a
		// map that holds no piece indexes yet.
		borderMap = new int[cols][rows];
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				if (board[x][y] == 23) {
					borderMap[x][y] = 23;
				}
			}
		}
		// pick each cell's frame piece from which of its sides face the edge or a wall cell
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				if (borderMap[x][y] == 23) {
					continue;
				}
				boolean top = false;
				boolean right = false;
				boolean left = false;
				boolean bottom = false;
				// A side is exposed when it lies on the board edge or faces a wall cell.
				if (y == 0) {
					top = true;
				} else if (borderMap[x][y-1] == 23) {
						top = true;
				}
				if (x == cols - 1) {
					right = true;
				} else if (borderMap[x+1][y] == 23) {
						right = true;
				}
				if (x == 0) {
					left = true;
				} else if (borderMap[x-1][y] == 23) {
						left = true;
				}
				if (y == rows - 1) {
					bottom = true;
				} else if (borderMap[x][y+1] == 23) {
						bottom = true;
				}
				// A cell exposed on top and left gets piece 0, one exposed on no side gets piece
				// 6. The three combinations not listed (top and bottom only, left and right only,
				// all four) fall through to piece 7.
				if (top && left && !right && !bottom) {
					borderMap[x][y] = 0;
				} else if (top && !left && right && !bottom) {
						borderMap[x][y] = 3;
				} else if (!top && left && !right && bottom) {
						borderMap[x][y] = 10;
				} else if (!top && !left && right && bottom) {
						borderMap[x][y] = 13;
				} else if (top && !left && !right && !bottom) {
						borderMap[x][y] = 1;
				} else if (!top && !left && !right && bottom) {
						borderMap[x][y] = 11;
				} else if (!top && left && !right && !bottom) {
						borderMap[x][y] = 5;
				} else if (!top && !left && right && !bottom) {
						borderMap[x][y] = 9;
				} else if (top && left && right && !bottom) {
						borderMap[x][y] = 2;
				} else if (!top && left && right && bottom) {
						borderMap[x][y] = 12;
				} else if (top && left && !right && bottom) {
						borderMap[x][y] = 4;
				} else if (top && !left && right && bottom) {
						borderMap[x][y] = 8;
				} else if (!top && !left && !right && !bottom) {
						borderMap[x][y] = 6;
				} else {
					borderMap[x][y] = 7;
				}
			}
		}
	}
	
	public final void loadSprites() {
		title_match = new Sprite(ImageCache.createSingleSprite(65944), false);
		maskBar = new Sprite(ImageCache.createSingleSprite(65954), false);
		timeBar = new Sprite(ImageCache.createSingleSprite(65787), false);
		timeFill = new Sprite(ImageCache.createSingleSprite(65762), false);
		title_match.reset(0);
	}
	
	/**
	 * Only the top row is refilled; each empty top cell gets a random pool type and dy -300, so it
	 * is drawn one cell higher and slides into place as animateOffsets runs.
	 */
	public final void fillEmpty() {
		for (int j = 0; j < cols; ++j) {
			if (board[j][0] == 24) {
				board[j][0] = uniqueTiles[GameState.random(uniqueCount)];
				dy[j][0] = -300;
			}
		}
	}
	
	public final void setScreenSize(int width, int height) {
		screenW = width;
		screenH = height;
		// The shift binds after the subtraction, so a 240-wide screen gives (40 >> 1) - 6 = 14,
		// centring a 200-wide area slightly left.
		this.x = (screenW - 200 >> 1) - 6;
		this.y = (height - 160 >> 1) + TempleGame.mTopLogo.getHeight();
	}
	
	/**
	 * Runs floodFill without clearing from every clickable cell and keeps the cells whose group
	 * reaches three. A single group of three yields three candidates, so match counts cells, not
	 * groups. Fewer than three candidates means no move is left: hints are switched off, state
	 * becomes 12 and the loop exits.
	 */
	public final void findHint() {
		do {
			int[] cand_x = new int[cols * rows];
			int[] cand_y = new int[cols * rows];
			nextBounceTick = 500 + GameScene.randomInt(3500);
			int match = 0;
			for (int sx = 0; sx < cols; ++sx) {
				for (int sy = 0; sy < rows; ++sy) {
					if (GameScene.clickableTypes[board[sx][sy]]) {
						for (int j = 0; j < cols; ++j) {
							for (int k = 0; k < rows; ++k) {
								mask[j][k] = 0;
							}
						}
						numInARow = 1;
						if (floodFill(sx, sy, false, false)) {
							cand_x[match] = sx;
							cand_y[match] = sy;
							++match;
						}
					}
				}
			}
			// Candidates were only taken from clickable cells and the board is not changed here,
			// so after a pick the while test fails and the loop ends.
			if (match >= 3) {
				int pick = GameState.random(match);
				help_x = cand_x[pick];
				help_y = cand_y[pick];
				if (match > 3) {
					rand_x[rand_counter] = help_x;
					rand_y[rand_counter] = help_y;
					if (++rand_counter >= 3) rand_counter %= 3;
					bounceControl.setSequence(0, 1, true);
				}
			} else {
				GameState.hintsAvailable = false;
				GameState.state = 12;
				GameScreen.clearLabels();
				break;
			}
		} while (!GameScene.clickableTypes[board[help_x][help_y]]);
	}
	
	public final void updateHint(int delta) {
		bounceControl.advance(delta);
		nextBounceTick -= delta;
		// A new hint is chosen only after the current bounce has played out and the countdown has
		// expired.
		if (bounceControl.isFinished() && nextBounceTick <= 0) {
			findHint();
		}
	}
	
	public final void prepareBounce() {
		bgY = matchPanelCenter - 80;
		// Twice the screen height minus the board's pixel height; a 320-high screen with 8 rows of
		// 24 gives 640 - 192 = 448.
		bounceStart = (GameScreen.getScreenHeight() << 1) - rows * cellH;
	}
	
	public final void drawTitle(Graphics g) {
		// Recomputed on every draw from the board origin and row count. load and prepareBounce
		// derive bgY from whatever value this last stored.
		matchPanelCenter = this.y + spr_select_sq[6].getHeight() * (rows / 2) + spr_select_sq[6].getHeight() / 2 - (title_match.getHeight() >> 1);
		titleBar.draw(g, GameScreen.getScreenWidth() >> 1, matchPanelCenter);
	}
	
	public final void drawBoard(Graphics g) {
		// Frame pieces are drawn only while state is below 19, and tiles are drawn in every state.
		if (GameState.state < 19) {
			final int width = spr_select_sq[6].getWidth();
			final int height = spr_select_sq[6].getHeight();
			drawX = this.x;
			drawY = bgY;
			int offsetY = bounceOffset;
			// Outside state 18 the frame lags the tiles by three quarters of the screen and stops
			// at 0. On a 320-high screen, bounceOffset -400 gives -160, while -100 gives 140,
			// which is clamped to 0.
			if (GameState.state != 18 && (offsetY += GameScreen.getScreenHeight() * 3 / 4) > 0) {
				offsetY = 0;
			}
			for (int xx = 0; xx < cols; ++xx) {
				for (int yy = 0; yy < rows; ++yy) {
					if (borderMap[xx][yy] != 23) {
						spr_select_sq[borderMap[xx][yy]].draw(g, drawX + width * xx, drawY + height * yy + offsetY);
					}
				}
			}
		}
		for (int u = 0; u < cols; ++u) {
			for (int v = 0; v < rows; ++v) {
				final int fillColor = GameScene.levelColors[board[u][v]];
				// Cells whose type maps to either of these two colours are not drawn at all.
				if (fillColor == 0xffff00 || fillColor == 0x808080) {
					continue;
				}
				final int rx = dx[u][v] * cellW / 300;
				final int ry = dy[u][v] * cellH / 300;
				int by = bounceOffset;
				// In state 4 a negative bounce is raised by cellH for each column from the right
				// edge and a positive one is held at 0, so left columns come to rest first.
				if (by < 0 && GameState.state == 4) {
					by += cellH * (cols - u);
				}
				if (by > 0 && GameState.state == 4) {
					by = 0;
				}
				// The help sprite is shared by every cell of that type, so after the cursor cell
				// is drawn with frame 2 it is set back to frame 1 for the others.
				if (sel_x == u && sel_y == v && GameScene.clickableTypes[board[u][v]]) {
					if (GameState.state == 5 || GameState.state == 4) {
						spr_matchedBlocks[u][v].draw(g, this.x + u * cellW + rx, bgY + v * cellH + ry + by);
					} else {
						spr_blockHelps[board[u][v]].reset(2);
						spr_blockHelps[board[u][v]].draw(g, this.x + u * cellW + rx, bgY + v * cellH + ry + by);
						spr_blockHelps[board[u][v]].reset(1);
					}
				} else if (board[u][v] != 23) {
					if (GameState.state == 5 || GameState.state == 4) {
						spr_matchedBlocks[u][v].draw(g, this.x + u * cellW + rx, bgY + v * cellH + ry + by);
					} else {
						spr_blockHelps[board[u][v]].draw(g, this.x + u * cellW + rx, bgY + v * cellH + ry + by);
					}
				}
				// The bounce marker shows only in state 6, on the hint cell, while its sequence is
				// still running.
				if (GameState.state == 6 && help_x == u && help_y == v) {
					if (!bounceControl.isFinished()) {
						bounceControl.draw(g, this.x + u * cellW + rx, bgY + v * cellH + ry + by);
					}
				}
			}
		}
	}
	
	/**
	 * Scans row pairs from the bottom up and stops after the first row pair where any tile fell.
	 * One call therefore moves each column at most one row, and only tiles at rest, with both
	 * offsets zero, fall.
	 */
	public final boolean dropTiles() {
		boolean didSomething = false;
		int k = rows - 1;
		int xx, yy;
		while (k > 0 && !didSomething) {
			for (xx = cols - 1; xx >= 0; --xx) {
				yy = k - 1;
				if (board[xx][k] == 24 && fallable[board[xx][yy]] && dy[xx][yy] == 0 && dx[xx][yy] == 0) {
					didSomething = true;
					int tmp = board[xx][k];
					int tmp2 = dy[xx][k];
					board[xx][k] = board[xx][yy];
					dy[xx][k] = dy[xx][yy];
					dx[xx][k] = dx[xx][yy];
					board[xx][yy] = tmp;
					dy[xx][yy] = tmp2;
					// After the swap the fallen tile gets dy -300, so it is drawn in its old cell
					// and animates down into the new one.
					dy[xx][k] = -300;
					dx[xx][yy] = dx[xx][k];
				}
			}
			--k;
		}
		return didSomething;
	}
	
	public final boolean slideTiles() {
		boolean didSomething = false;
		// Works upward from the second-to-last row. At-rest fallable tiles move diagonally down
		// into an empty cell, left-half columns trying left first and right-half columns right
		// first, while edge columns only try inward. Rows above the first row that slid are not
		// tried.
		for (int k = this.rows - 2; k >= 0 && !didSomething; --k) {
			for (int xx = this.cols - 1; xx >= 0; --xx) {
				if (dx[xx][k] == 0 && dy[xx][k] == 0 && fallable[board[xx][k]]) {
					int nx = xx;
					boolean stuck = false;
					if (leftHalf[xx]) {
						if (xx > 0) {
							nx = xx - 1;
							if (board[nx][k + 1] != 24) {
								nx = xx + 1;
								if (board[nx][k + 1] != 24) {
									stuck = true;
								}
							}
						} else {
							nx = xx + 1;
							if (board[nx][k + 1] != 24) {
								stuck = true;
							}
						}
					} else if (xx < this.cols - 1) {
						nx = xx + 1;
						if (board[nx][k + 1] != 24) {
							nx = xx - 1;
							if (board[nx][k + 1] != 24) {
								stuck = true;
							}
						}
					} else {
						nx = xx - 1;
						if (board[nx][k + 1] != 24) {
							stuck = true;
						}
					}
					// A tile with both diagonal targets filled is left in place.
					if (stuck) continue;
					int otherTile = board[nx][k + 1];
					int otherDx = dx[nx][k + 1];
					int otherDy = dy[nx][k + 1];
					board[nx][k + 1] = board[xx][k];
					dx[nx][k + 1] = dx[xx][k];
					dy[nx][k + 1] = dy[xx][k];
					board[xx][k] = otherTile;
					dx[xx][k] = otherDx;
					dy[xx][k] = otherDy;
					// Moving one column right gives dx -300 and dy -300, so the tile is drawn at
					// its old cell and animates diagonally.
					dx[nx][k + 1] = (nx - xx) * -300;
					dy[nx][k + 1] = -300;
					didSomething = true;
				}
			}
			// Runs after every row, including the row that slid, so vertical falls and top-row
			// refills follow each slide pass.
			dropTiles();
			fillEmpty();
		}
		return didSomething;
	}
	
	/**
	 * Moves each nonzero offset toward 0 by delta and clamps it there. A tile at dy -300 with
	 * delta 50 needs six calls. Returns true while any fallable tile still moved, so callers can
	 * keep animating until false.
	 */
	public final boolean animateOffsets(int delta) {
		boolean ret = false;
		for (int v = 0; v < rows; ++v) {
			for (int u = 0; u < cols; ++u) {
				if (!fallable[board[u][v]]) {
					continue;
				}
				if (dx[u][v] > 0) {
					dx[u][v] -= delta;
					if (dx[u][v] < 0) {
						dx[u][v] = 0;
					}
					ret = true;
				} else if (dx[u][v] < 0) {
					dx[u][v] += delta;
					if (dx[u][v] > 0) {
						dx[u][v] = 0;
					}
					ret = true;
				}
				if (dy[u][v] > 0) {
					dy[u][v] -= delta;
					if (dy[u][v] < 0) {
						dy[u][v] = 0;
					}
					ret = true;
				} else if (dy[u][v] < 0) {
					dy[u][v] += delta;
					if (dy[u][v] > 0) {
						dy[u][v] = 0;
					}
					ret = true;
				}
			}
		}
		return ret;
	}
	
	public final boolean selectTile() {
		boolean didSomething = false;
		// A cursor on a non-clickable cell selects nothing and leaves the match count unchanged.
		if (!GameScene.clickableTypes[board[sel_x][sel_y]]) {
			return false;
		}
		mask = new int[cols][rows];
		for (int xx = 0; xx < cols; ++xx) {
			for (int yy = 0; yy < rows; ++yy) {
				mask[xx][yy] = 0;
			}
		}
		numInARow = 1;
		didSomething = floodFill(sel_x, sel_y, true, false);
		if (didSomething) {
			// Checked before the count rises, so this branch runs on the twelfth successful match,
			// after eleven have been counted.
			boolean barFull = isComplete();
			if (barFull) {
				GameScreen.clearLabels();
				GameScene.gameActive = true;
			} else {
				matches++;
				// Maps the count onto the title's frames; with a 12-frame sequence, 5 matches
				// gives 5 * 11 / 11 = frame 5.
				titleFrame = matches * (title_match.getSequenceLength() - 1) / 11;
				title_match.reset(titleFrame);
			}
			GameState.state = 8;
		}
		return didSomething;
	}
	
	/**
	 * Neighbours join when their types map to the same colour in levelColors, so two different
	 * types sharing a colour form one group.
	 */
	public final boolean floodFill(int x, int y, boolean clearTiles, boolean doPoints) {
		boolean didSomething = false;
		// Each cell is processed once per fill; callers must zero mask and set numInARow to 1
		// beforehand.
		if (mask[x][y] == 0) {
			mask[x][y] = 1;
			if (GameScene.clickableTypes[board[x][y]]) {
				// Unvisited same-coloured neighbours are counted before any recursion, so the
				// total rises before the deeper cells make their own check.
				if (y > 0 && mask[x][y - 1] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x][y - 1]]) {
					++numInARow;
				}
				if (y < rows - 1 && mask[x][y + 1] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x][y + 1]]) {
					++numInARow;
				}
				if (x > 0 && mask[x - 1][y] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x - 1][y]]) {
					++numInARow;
				}
				if (x < cols - 1 && mask[x + 1][y] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x + 1][y]]) {
					++numInARow;
				}
				if (y > 0 && mask[x][y - 1] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x][y - 1]]) {
					floodFill(x, y - 1, clearTiles, doPoints);
				}
				if (y < rows - 1 && mask[x][y + 1] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x][y + 1]]) {
					floodFill(x, y + 1, clearTiles, doPoints);
				}
				if (x > 0 && mask[x - 1][y] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x - 1][y]]) {
					floodFill(x - 1, y, clearTiles, doPoints);
				}
				if (x < cols - 1 && mask[x + 1][y] == 0 && GameScene.levelColors[board[x][y]] == GameScene.levelColors[board[x + 1][y]]) {
					floodFill(x + 1, y, clearTiles, doPoints);
				}
				// Compared against the count at the moment this cell's neighbours have all been
				// visited.
				if (numInARow >= 3) {
					mask[x][y] = 2;
					int bX = this.x + x * cellW;
					// Effects start one row above the cell.
					int bY = this.y + (y - 1) * cellH;
					if (doPoints) {
						GameState.addPoints(bX, bY);
					}
					if (clearTiles) {
						GameState.flyer.spawn(11, bX, bY);
						final int titleX = GameScreen.getScreenWidth() >> 1;
						final int titleY = this.matchPanelCenter;
						Frame p = title_match.getFrame(0);
						int x2 = titleX + p.getX();
						int y2 = titleY + p.getY();
						GameState.flyer.setTarget(x2, y2);
						GameScene.randomInt(3);
						ParticleSystem.setGravity(50);
						// The colour comes from the cursor cell. As the fill's starting cell, it
						// is cleared only after every cell reached from it, so it still holds the
						// group's type here.
						int clr = GameScene.levelColors[board[sel_x][sel_y]];

						// burst of particles in the tile's colour
						for (int j = 0; j < 20; ++j) {
							final int sz = 0x1 + GameScene.randomInt(3);
							ParticleSystem.spawnParticle(null, clr, bX + GameState.particleOffset, bY + GameState.particleOffset,
									-GameScene.randomInt(3000) + GameScene.randomInt(3000), -GameScene.randomInt(3000) + GameScene.randomInt(3000), 2,
									400 - GameScene.randomInt(200), -GameScene.randomInt(6) + GameScene.randomInt(6), sz, sz);
						}
						// Cleared only after the effects, which read this cell's position and the
						// cursor cell's colour.
						board[x][y] = 24;
					}
					didSomething = true;
				}
			}
		}
		return didSomething;
	}
	
	public final void loadBlockSprites() {
		// Indexed by tile type. The same table chooses both the shared per-type help sprites and
		// the per-cell appear sprites.
		int[] spritemap = {
				-1,	-1,	-1,	65782,
				65778,
				65935,
				65931,
				65774,
				65772,
				65776,
				65932,
				-1, -1, 65778,
				65935, 65931, 65774,
				65772, 65776,
				65932, 65761, 65761,
				65761, -1, -1, -1
		};
		spr_blockHelps = new Sprite[spritemap.length];
		for (int j = 0; j < spr_blockHelps.length; ++j) {
			spr_blockHelps[j] = new Sprite(ImageCache.createSingleSprite(spritemap[j]), false);
		}

		// One sprite per non-wall, non-empty cell of the board as load left it, so each cell can
		// animate on its own. Wall and empty cells stay null.
		spr_matchedBlocks = new Sprite[cols][rows];
		for (int x = 0; x < cols; ++x) {
			for (int y = 0; y < rows; ++y) {
				if (board[x][y] == 23 || board[x][y] == 24) continue;
				spr_matchedBlocks[x][y] = new Sprite(ImageCache.createSingleSprite(spritemap[board[x][y]]), false);
			}
		}
	}
	
	public final void resetBoard() {
		for (int v = 0; v < rows; ++v) {
			for (int u = 0; u < cols; ++u) {
				board[u][v] = cells[v * cols + u];
				--board[u][v];
				if (board[u][v] == -1) {
					board[u][v] = 24;
				}
			}
		}
		// Takes the first five distinct clickable types in column-major order; once five are
		// found, the remaining cells add nothing.
		uniqueCount = 0;
		uniqueTiles = new int[5]; // up to five distinct matchable tiles are used for refilling
		for (int a = 0; a < this.cols; ++a) {
			for (int b = 0; b < this.rows; ++b) {
				if (!GameScene.clickableTypes[board[a][b]]) continue;
				if (uniqueCount >= 5) break;
				boolean known = false;
				for (int j = 0; j <= uniqueCount; ++j) {
					if (uniqueTiles[j] == board[a][b]) {
						known = true;
					}
				}
				if (!known) {
					uniqueTiles[uniqueCount++] = board[a][b];
				}
			}
		}
		// Cursor starts at the centre; 7 columns and 8 rows give (3, 4).
		sel_x = cols >> 1;
		sel_y = rows >> 1;
		sel_step = 0;
		// The arrays are allocated only on the first call and zeroed on every call.
		if (dx == null) {
			dx = new int[cols][rows];
		}
		if (dy == null) {
			dy = new int[cols][rows];
		}
		for (int sx = 0; sx < cols; ++sx) {
			for (int sy = 0; sy < rows; ++sy) {
				dx[sx][sy] = 0;
				dy[sx][sy] = 0;
			}
		}
		for (int k2 = 0; k2 < spr_blockHelps.length; ++k2) {
			// Help sprites are set to their last frame, and each cell's appear sprite is set back
			// to frame 0 for startAppear.
			spr_blockHelps[k2].reset(spr_blockHelps[k2].getSequenceLength() - 1);
		}
		for (int sx = 0; sx < cols; ++sx) {
			for (int sy = 0; sy < rows; ++sy) {
				if (board[sx][sy] == 23 || board[sx][sy] == 24) continue;
				spr_matchedBlocks[sx][sy].reset(0);
			}
		}
	}
	
	public final void startAppear() {
		step = 0;
		for (int sx = 0; sx < cols; ++sx) {
			for (int sy = 0; sy < rows; ++sy) {
				if (board[sx][sy] == 23 || board[sx][sy] == 24) continue;
				spr_matchedBlocks[sx][sy].setSequence(0, 1, true);
			}
		}
	}
	
	/**
	 * Cell diagonal = sx + rows - sy, so the bottom-left cell is diagonal 1. With 7 columns and 8
	 * rows there are 14 diagonals; at step 500, reached = 7, so cells with sx + 8 - sy <= 7 are
	 * animating.
	 */
	public final void updateAppear(int delta, int step_in) {
		step += delta;
		int diagonals = rows + cols - 1;
		// tiles start animating diagonally, one diagonal at a time over 1000 ticks
		for (int sx = 0; sx < cols; ++sx) {
			for (int sy = 0; sy < rows; ++sy) {
				int diagonal = sx + (rows - sy);
				if (diagonal > sx) {
					int reached = step * diagonals / 1000;
					if (reached >= diagonal && board[sx][sy] != 23 && board[sx][sy] != 24) {
						spr_matchedBlocks[sx][sy].advance(delta);
					}
				}
			}
		}
	}
	
	/**
	 * Drops the references to the level arrays and sprites so their memory can be collected
	 * between levels.
	 */
	public final void unload() {
		uniqueTiles = null;
		fallable = null;
		cells = null;
		titleBar = null;
		bg1 = null;
		bounceControl = null;
		mask = null;
		dx = null;
		dy = null;
		spr_matchedBlocks = null;
		spr_blockHelps = null;
		maskBar = null;
		timeBar = null;
		timeFill = null;
		spr_select_sq = null;
		borderMap = null;
		title_match = null;
		spr_select = null;
	}
	
	public final void startTimer() {
		// smTempleToPlay counts from 1, hence the minus one.
		gameTimer = lvlTimes[TempleGame.smTempleToPlay - 1];
		barWidth = timeBar.getWidth();
		timerWidth = barWidth;
		GameState.elapsed = 0;
	}
	
	public final boolean updateTimer(int delta) {
		gameTimer -= delta;
		GameState.elapsed += delta;
		if (gameTimer < 0) {
			gameTimer = 0;
		}
		// Bar width shrinks in proportion to time left; 30000 of 60000 with a 120-wide bar gives
		// 60. Once the timer reaches zero, every later call returns true.
		timerWidth = gameTimer * barWidth / lvlTimes[TempleGame.smTempleToPlay - 1];
		
		if (gameTimer == 0) {
			return true;
		}
		return false;
	}
	
	public final void drawTimer(Graphics g) {
		int screenW = GameScreen.getScreenWidth(), screenH = GameScreen.getScreenHeight();
		int barX = screenW / 2 - barWidth * 5 / 6;
		int barY = bgY - timeBar.getHeight();
		// A fixed cap of 11% is always shown, and the remaining 89% scales with time left. With
		// barWidth 100 and timerWidth 50, 11 + 50 * 89 / 100 = 55.
		int capWidth = barWidth * 11 / 100;
		int barSizeX = capWidth + timerWidth * (barWidth * 89 / 100) / barWidth;
		// transition runs 0 to 1000. In state 5 the bar slides in from fully off the left edge,
		// and in state 18 it slides back out.
		if (GameState.state == 5) {
			barX += -(barX + barWidth) + (barX + barWidth) * GameState.transition / 1000;
		} else if (GameState.state == 18) {
			barX -= (barX + barWidth) * GameState.transition / 1000;
		}
		timeBar.draw(g, barX, barY);
		if (gameTimer > 0) {
			g.setClip(barX, barY - (timeFill.getHeight() >> 1), barSizeX, timeFill.getHeight());
			timeFill.draw(g, barX, barY);
		}
		// Clip is set back to the whole screen so the mask bar is drawn unclipped over the fill.
		g.setClip(0, 0, screenW, screenH);
		maskBar.draw(g, barX, barY);
	}
	
	public final void resetMatches() {
		titleFrame = 0;
		matches = 0;
		title_match.reset(0);
	}
	
	public final boolean isComplete() {
		boolean didSomething = false;
		if (matches >= 11) {
			didSomething = true;
		}
		return didSomething;
	}
	
	public final void loadCursor() {
		spr_select = new Sprite(ImageCache.createSprite(65780, false));
		spr_select.setSequence(0, -1, true);
	}
	
	/**
	 * sel_step wraps every 300 units.
	 */
	public final void updateCursor(int delta) {
		sel_step += delta;
		spr_select.advance(delta);
		sel_step %= 300;	
	}
	
	/**
	 * Moves the cursor to the adjacent clickable cell. Failing that, it hops over one tile of type
	 * 0 or 3 when the cell beyond is clickable; otherwise, and for any other key, it stays put.
	 */
	public final void moveCursor(int direction) {
		switch (direction) {
		case Canvas.KEY_NUM8: // down 8
			if (sel_y < rows - 1) {
				if (GameScene.clickableTypes[board[sel_x][sel_y + 1]]) {
					sel_y++;
				} else {
					// jump over a single tile of type 0 or 3
					if (sel_y < rows - 2
							&& (board[sel_x][sel_y + 1] == 3 || board[sel_x][sel_y + 1] == 0)
							&& GameScene.clickableTypes[board[sel_x][sel_y + 2]]) {
						sel_y += 2;
					}
				}
			}
			break;
		case Canvas.KEY_NUM2: // up 2
			if (sel_y > 0) {
				if (GameScene.clickableTypes[board[sel_x][sel_y - 1]]) {
					sel_y--;
				} else {
					// jump over a single tile of type 0 or 3
					if (sel_y > 1
							&& (board[sel_x][sel_y - 1] == 3 || board[sel_x][sel_y - 1] == 0)
							&& GameScene.clickableTypes[board[sel_x][sel_y - 2]]) {
						sel_y -= 2;
					}
				}
			}
			break;
		case Canvas.KEY_NUM6: // right 6
			if (sel_x < cols - 1) {
				if (GameScene.clickableTypes[board[sel_x + 1][sel_y]]) { 
					sel_x++;
				} else {
					// jump over a single tile of type 0 or 3
					if (sel_x < cols - 2
							&& (board[sel_x + 1][sel_y] == 3 || board[sel_x + 1][sel_y] == 0)
							&& GameScene.clickableTypes[board[sel_x + 2][sel_y]]) {
						sel_x += 2;
					}
				}
			}
			break;
		case Canvas.KEY_NUM4: // left 4
			if (sel_x > 0) {
				if (GameScene.clickableTypes[board[sel_x - 1][sel_y]]) {
					sel_x--;
				} else {
					// jump over a single tile of type 0 or 3
					if (sel_x > 1
							&& (board[sel_x - 1][sel_y] == 3 || board[sel_x - 1][sel_y] == 0)
							&& GameScene.clickableTypes[board[sel_x - 2][sel_y]]) {
						sel_x -= 2;
					}
				}
			}
			break;
		}
	}
	
	public final void drawCursor(Graphics g) {
		// Uses the same origin and cell step as the tiles but ignores their dx, dy and bounce
		// offsets.
		spr_select.draw(g, this.x + sel_x * cellW, bgY + sel_y * cellH);
	}
}
