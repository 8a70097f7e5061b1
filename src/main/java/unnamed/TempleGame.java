/*
 * Drives a menu-and-state game shell as its Controller. It answers the host's per-state callbacks:
 * `enterState` sets a state up, `updateState` reports a transition code, `paintState` and
 * `paintOverlay` draw, `handleTouch` routes input, `evaluateBranch` answers branch nodes and
 * `performCommand` runs menu commands. Sprite groups and loading steps are also built and freed
 * through it. Player progress lives in static fields and is written to and read back from the
 * "gamedata" record in one fixed field order: chosen and unlocked temple and level, per-level
 * stars, achievement cells and action statistics. Static helpers draw dialogs, tiled frames,
 * sprite rows and the scroll backdrop, and manage an eight-slot tween pool that the constructor
 * resets after loading progress.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TempleGame implements Controller {
	/**
	 * Temple chosen for play, 1-based; most lookups index arrays with `smTempleToPlay - 1`, so it
	 * must stay within 1..10.
	 */
	public static int smTempleToPlay = 1;

	public static int smLevelToPlay = 1;

	/**
	 * Highest unlocked temple; `evaluateBranch` node 61 raises it and it never goes above 10.
	 */
	public static int smHighestTemple = 1;

	/**
	 * Highest unlocked level inside `smHighestTemple`; entries after it in that temple are shown
	 * locked in the level list.
	 */
	public static int smHighestLevel = 1;

	/**
	 * Set by node 61 when finishing the frontier level unlocked a new temple; nodes 65/70 then
	 * move the selection to that temple's first entry.
	 */
	private boolean mLevelPreselected;

	/**
	 * True when the level just won was exactly the highest unlocked one; nodes 63/71 only advance
	 * the selection in that case.
	 */
	private boolean mFrontierLevel;

	/**
	 * Stars per temple (10) and level slot (12). Node 64/67 uses each value as an index into a
	 * 4-entry array, so values must stay 0..3.
	 */
	public static byte[][] smLevelStars = new byte[10][12];

	private boolean mHintsActive = true;

	private boolean mHintShown = false;

	private boolean mCompleted = false;

	private boolean mExiting;

	private boolean mTutorialPlayed = false;

	private boolean mContinueAvailable = true;

	/**
	 * String ids of temple names, indexed by temple minus one.
	 */
	public static final int[] smTempleName = new int[] { 181, 182, 183, 184,
			185, 186, 187, 188, 189, 190 };

	/**
	 * String ids of level names; `getLevelLabel` indexes it with level-1 for temple 1 and level-2
	 * for the others.
	 */
	private static int[] smLevelName = new int[] { 193, 194, 195, 196, 197,
			198, 199, 200, 201, 202, 203 };

	private Sprite mTemplePreviewSprite;

	/**
	 * Scene currently played. Command 30 replaces it, and releasing group 12, or group 2 unless
	 * the next group is 6, sets it to null.
	 */
	public static GameScene mGameInstance;

	private Sprite mIntroSprite;

	/**
	 * Countdown in milliseconds for the splash states; state 35 also ends early when its sprite
	 * finishes, and entering state 36 restarts it at 5000.
	 */
	private int mIntroTimer = 3800;

	private Image mTitleBgImage;

	private MenuPanel mActiveMenu;

	/**
	 * State last passed to `enterState`; `refreshGameState` and `updateState` compare it with the
	 * game states 43 and 51.
	 */
	public static int mCurrentState;

	/**
	 * Asks the next `updateState` to re-check a finished game scene and refresh the music; loading
	 * steps clear it.
	 */
	private boolean mDataDirty;

	/**
	 * Id of the music playing now, or -1; setting -1 makes the next `updateMusic` start its track
	 * again even if unchanged.
	 */
	private int mLastSoundId = -1;

	/**
	 * Key codes matched, oldest first, against the last seven keys typed in state 0.
	 */
	private static final int[] CHEAT_KEY_SEQUENCE = new int[] { '3', '6', '7',
			'2', '3', '6', '0' };

	/**
	 * Once set, `saveProgress` returns without writing for the rest of the session.
	 */
	private boolean mCheatEnabled;

	/**
	 * Ring buffer of the last seven mapped key codes; created on the first key press in state 0.
	 */
	private int[] mInputBuffer;

	/**
	 * Count of keys typed in state 0; taken modulo the sequence length it gives the next write
	 * slot in `mInputBuffer`.
	 */
	private int mInputPosition;

	private MenuPanel mOverlayMenu;

	/**
	 * Milliseconds left before `mOverlayMenu` is disposed by `updateState`.
	 */
	private int mOverlayTimer;

	/**
	 * True when table string 6 exists; it enables item 13 of the state 0 menu.
	 */
	private boolean mExtraReady;

	/**
	 * Set when the host scene kind is 4 or its tick returns 4; it swaps the label of item 0 in
	 * state 3.
	 */
	private boolean mContinuedGame = false;

	private Listener mMidlet;

	/**
	 * True while states 43/51 run a level; when false, `updateState` calls
	 * `GameMidlet.skipNextTiming` every frame.
	 */
	public static boolean smLoading;

	/**
	 * Result of asking the host scene with key 2 in phase 0 of group 3; phase 1 builds screens
	 * only when it is true.
	 */
	private boolean mProgressLoaded;

	private boolean mSkipUpdate;

	private TextStyle mSmallTextStyle;

	private boolean mInitialized;

	/**
	 * Set together with the logo frame in group 0; before that `paintBackground` draws only the
	 * flat fill.
	 */
	private boolean mBgRevealed;

	private Sprite mLogoFrame;

	public static boolean smCheatUnlocked;

	private Sprite[] mLoadingBar;

	private static Sprite[] mTextRow;

	public static Sprite[] mFrame;

	public static Sprite mTopLogo;

	public static Sprite mBottomLogo;

	/**
	 * Dialog built by `showDialogFull`; `enterState` clears it on every state change so a dialog
	 * never survives into the next state.
	 */
	public static MenuPanel mPopupMenu;

	private static Sprite mPopupIcon;

	private static String mPopupTitle;

	/**
	 * Popup rectangle below, grown by the frame corners and the title band so `paintDialog` can
	 * draw the frame around the menu.
	 */
	private static int mPopupX;

	private static int mPopupY;

	private static int mPopupW;

	private static int mPopupH;

	/**
	 * Per action type (0..25) count of qualifying actions, as filtered by `recordAction`;
	 * achievements 4..10 test entries 4..10.
	 */
	private static int[] mActionCounts = new int[26];

	/**
	 * Action types used during any completed level; `updateState` ORs in `mCurrentFrameActions`
	 * only when a level ends won.
	 */
	private static boolean[] mActionFlags = new boolean[26];

	/**
	 * Action types used in the level being played; `beginStreakTracking` allocates it and must run
	 * before `recordAction` or a level end.
	 */
	private static boolean[] mCurrentFrameActions;

	private static int mMaxFrameActions;

	private static int mFrameActionCount;

	private static int mTotalActions;

	/**
	 * First outcome of each level slot, indexed (temple-1)*12 + (level-1): 0 unplayed, 1 won, -1
	 * lost. Later results never overwrite it.
	 */
	private static byte[] mCompletionFlags = new byte[120];

	/**
	 * Incremented by `recordQuickWin` for each finish of 40 seconds or less; only command 56 and
	 * `loadProgress` set it otherwise.
	 */
	private static int mConsecutiveFast;

	private int mAchievementID;

	/**
	 * Indices into a 3x3 tile set stored row by row: 0 top-left, 2 top-right, 4 centre, 6
	 * bottom-left.
	 */
	private static int smFrameTopLeft = 0;

	private static int smFrameTopRight = 2;

	private static int smFrameCenter = 4;

	private static int smFrameBottomLeft = 6;

	/**
	 * Size of the framed loading panel, recomputed by `paintProgressBar` whenever the frame tiles
	 * exist.
	 */
	private static int smFrameAreaW;

	private static int smFrameAreaH;

	/**
	 * A quarter of the top-left frame tile's size, set in load phase 7 of group 4; dialogs and the
	 * loading panel use it as frame inset.
	 */
	public static int smFrameCornerW;

	public static int smFrameCornerH;

	/**
	 * Two 3x3 frame tile sets; `drawFrame` style 0 is used for the loading panel and style 1 for
	 * dialogs.
	 */
	private static Sprite[][] mFrameStyles;

	/**
	 * Eight panel sprites. Entries 0..2 and 3..5 are cap, body and cap of two rows for
	 * `drawSpriteRow`, and 6 and 7 are corner pieces.
	 */
	public static Sprite[] mPanelStyles;

	public static int smPanelSpriteH;

	private static Sprite[] mScrollSprites;

	/**
	 * Size of the tween pool; `resetSlots` and `allocateSlot` both rely on it.
	 */
	private static int mNumTweens = 8;

	private static int mNextTween;

	private static int[] mTweenQueue;

	/**
	 * Per slot: target, duration in steps, curve, direction (+1/-1) and steps done, in that order.
	 */
	private static int[][] mTweenData;

	/**
	 * Shares the three text styles with `GameScene` before anything draws. The saved record is
	 * loaded first, so every later branch and menu callback sees stored progress. The tween pool
	 * is reset and the instance is registered with `BranchPlayer`.
	 */
	public TempleGame(GameLoop aHost, TextStyle aTitleFont, TextStyle aHudFont, TextStyle aTextFont) {
		GameScene.titleFont = aTitleFont;
		GameScene.hudFont = aHudFont;
		GameScene.textFont = aTextFont;
		this.mExtraReady = GameScreen.getTableString(6) != null;
		mMidlet = GameScreen.getScene();
		this.mContinuedGame = mMidlet.getKind() == 4;
		try {
			// If the font cannot be made, `mSmallTextStyle` stays null and `applyMenuEffect`
			// passes null styles for states 7 and 8.
			Font f = Font.getFont(32, 0, 8);
			this.mSmallTextStyle = new TextStyle(f, 0, -1);
		} catch (Exception e) {
		}

		loadProgress();

		mLastSoundId = -1;
		resetSlots();

		BranchPlayer.game = this;
	}

	/**
	 * Entry count per temple: temple 1 has 10, temple 9 has 12, temple 10 has 1 and every other
	 * temple has 11; e.g. temple 5 gives 11.
	 */
	private static int levelsInTemple(int temple) {
		return temple == 1 ? 10 : temple == 9 ? 12 : temple == 10 ? 1 : 11;
	}

	/**
	 * All temples except 1 start with an extra first entry (string 204) before the numbered
	 * levels, which is why their level indexes are shifted by one more.
	 */
	private static boolean isStandardTemple(int temple) {
		return temple != 1;
	}

	/**
	 * Temple 3, level 4 gives 2; temple 1, level 4 gives 3.
	 */
	public static int adjustLevelIndex(int temple, int level) {
		return isStandardTemple(temple) ? level - 2 : level - 1;
	}

	/**
	 * Temple 1, level 3 maps to `smLevelName[2]`. Any other temple maps level 1 to string 204 and
	 * level n to `smLevelName[n-2]`, e.g. level 3 to `smLevelName[1]`.
	 */
	public static String getLevelLabel(int temple, int level) {
		if (!isStandardTemple(temple)) {
			return temple == 10 ? GameScreen.getString(207)
					: GameScreen.getString(smLevelName[level - 1]);
		}
		return level == 1 ? GameScreen.getString(204)
				: GameScreen.getString(smLevelName[level - 2]);
	}

	/**
	 * Called by the host when play resumes. If a game state is current and its scene has finished,
	 * the next `updateState` reports the follow-up state; clearing the sound id restarts the music
	 * there.
	 */
	public final void refreshGameState() {
		this.mDataDirty = ((mCurrentState == 43) || (mCurrentState == 51))
				&& (mGameInstance.isFinished() != false);
		mLastSoundId = -1;
	}

	/**
	 * Returns 0 for a skipped frame, a state number or a negative code from the cases below, and
	 * otherwise -1. Tweens advance even on skipped frames because `Tween.advance` runs first.
	 */
	public final int updateState(int aState, int aDelta) {
		Tween.advance(aDelta);

		if (!TempleGame.smLoading) {
			GameMidlet.skipNextTiming();
		}

		if (mSkipUpdate) {
			mSkipUpdate = false;
			return 0;
		}

		// A finished scene in 43 reports 32 and in 51 reports 43. Otherwise only the music is
		// refreshed and the normal update continues.
		if (this.mDataDirty) {
			this.mDataDirty = false;
			if ((mCurrentState == 43) && mGameInstance.isFinished()) {
				return 32;
			}
			if ((mCurrentState == 51) && mGameInstance.isFinished()) {
				return 43;
			}
			updateMusic(aState);
		}

		ScrollText.advance(aDelta);

		// The popup dialog updates in every state before the state's own logic.
		tickDialog(aDelta);

		switch (aState) {
		case 35:
			this.mIntroSprite.advance(aDelta);
			this.mIntroTimer -= aDelta;
			if ((this.mIntroSprite.isFinished()) || (this.mIntroTimer < 0)) {
				if (this.mIntroSprite.isFinished()) {
					System.out.println("finished!");
				}
				return -2;
			}
			break;
		case 36:
			this.mIntroTimer -= aDelta;
			if (this.mIntroTimer < 0) {
				return -2;
			}
			break;
		case 37:
		case 38:
		case 44:
		case 47:
			return -3;
		case 40:
		case 41:
		case 42:
		case 45:
		case 46: {
			int result;
			// Any nonzero tick result ends these states. State 42 reports -3 and the rest report
			// -2, and a result of 4 marks the game as continued for the state 3 menu label.
			if ((result = this.mMidlet.tick(aDelta)) != 0) {
				this.mContinuedGame = (result == 4);
				if (aState == 42) {
					return -3;
				}
				return -2;
			}
			break;
		}
		case 43: {
			int result;
			// Scene result 1 maps to 32, 300 to 34, and 2 ends the level.
			if ((result = mGameInstance.update(aDelta)) == 1) {
				return 32;
			}
			if (result == 300) {
				return 34;
			}
			if (result == 2) {
				// Outcomes are skipped for the first entry of temples 2..10. Example index: temple
				// 3, level 5 gives 2*12 + 4 = 28.
				if ((!isStandardTemple(smTempleToPlay))
						|| (smLevelToPlay > 1)) {
					boolean completed = GameScene.gameActive;
					int index = (smTempleToPlay - 1) * 12
							+ (smLevelToPlay - 1);
					if (mCompletionFlags[index] == 0) {
						mCompletionFlags[index] = ((byte) (completed ? 1
								: -1));
					}
					if (completed) {
						for (int i = 0; i < mActionFlags.length; i++) {
							mActionFlags[i] |= mCurrentFrameActions[i];
						}
					}
				}
				return -2;
			}
			break;
		}
		case 48: {
			int result;
			if ((result = GridMenu.update(aDelta)) == -2) {
				return 51;
			}
			if (result == -3) {
				return 50;
			}
			break;
		}
		case 49: {
			int result;
			if ((result = TextScreen.update(aDelta)) != -1) {
				return result;
			}
			break;
		}
		}

		// Only reached when no case above returned, so the overlay does not count down on frames
		// that report a transition.
		if (this.mOverlayTimer > 0) {
			this.mOverlayTimer -= aDelta;
			if ((this.mOverlayTimer <= 0) && (this.mOverlayMenu != null)) {
				this.mOverlayMenu.dispose();

				this.mOverlayMenu = null;
			}
		}

		return -1;
	}

	public final void paintState(int aState, Graphics g) {
		switch (aState) {
		case 35:
			g.setColor(16777215);
			g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
					.getScreenHeight());

			// Shifting by one halves the size, which centres the sprite on screen.
			this.mIntroSprite.draw(g, GameScreen.getScreenWidth() >> 1,
					GameScreen.getScreenHeight() >> 1);

			break;
		case 36:
			g.setColor(43520);
			g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
					.getScreenHeight());

			MenuPanel.fillGradient(g, 0, 0, GameScreen.getScreenWidth(),
					GameScreen.getScreenHeight(), 2115339, 4297238, 1);

			// Anchor 3 is HCENTER|VCENTER in MIDP, so the image is centred on the screen midpoint.
			g.drawImage(this.mTitleBgImage, GameScreen.getScreenWidth() >> 1,
					GameScreen.getScreenHeight() >> 1, 3);

			break;
		case 37:
		case 38:
		case 44:
		case 47:
			paintBackground(g);
			break;
		case 40:
		case 41:
		case 42:
		case 45:
		case 46:
			g.setColor(43520);
			g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
					.getScreenHeight());

			MenuPanel.fillGradient(g, 0, 0, GameScreen.getScreenWidth(),
					GameScreen.getScreenHeight(), 2115339, 4297238, 1);

			this.mMidlet.paint(g);
			break;
		case 43:
		case 51:
			mGameInstance.paint(g);
			break;
		case 48:
			paintBackground(g);
			GridMenu.paint(g);
			break;
		case 49:
			TextScreen.paint(g);
			break;
		// These states paint nothing of their own here.
		case 50:
		case 65537:
		case 65538:
			break;
		}
	}

	public final void enterState(int aLastState, int aState, MenuPanel aMenu) {
		// Marquee scrolling and any dialog are reset on every state change, before the
		// state-specific setup below.
		ScrollText.reset();
		mPopupMenu = null;
		mPopupIcon = null;
		switch (aState) {
		case 0:
			smLoading = false;
			this.mExiting = true;
			break;
		case 4:
		case 10:
		case 18:
		case 23:
			smLoading = false;
			break;
		case 19:
			this.mTutorialPlayed = true;
			break;
		case 20: {
			// Locked cells keep the blank cell sprite; the name and condition strings are fetched
			// the same way either way.
			int gridIndex = GridMenu.selectedIndex;
			String gridCat = GameScreen
					.getString(GridMenu.achievementNameIds[gridIndex]);
			String gridName = GameScreen
					.getString(GridMenu.achievementConditionIds[gridIndex]);
			Sprite gridSprite = GridMenu.blankCell;
			if (GridMenu.cellEnabled[gridIndex]) {
				gridCat = GameScreen.getString(GridMenu.achievementNameIds[gridIndex]);
				gridName = GameScreen.getString(GridMenu.achievementConditionIds[gridIndex]);
				gridSprite = GridMenu.cellSprites[gridIndex];
			}
			showDialog(aMenu, gridCat, gridName, gridSprite);
			break;
		}
		case 21: {
			// `mAchievementID` is the cell just unlocked by node 64/67; the message reads
			// "category: condition" under title string 103.
			int achievementIndex = this.mAchievementID;
			String achievementCat = GameScreen
					.getString(GridMenu.achievementNameIds[achievementIndex]);
			String achievementName = GameScreen
					.getString(GridMenu.achievementConditionIds[achievementIndex]);
			achievementName = achievementCat + ": " + achievementName;
			showDialog(aMenu, GameScreen.getString(103), achievementName,
					GridMenu.cellSprites[achievementIndex]);
			break;
		}
		case 22: {
			// One message id per temple, indexed by `smTempleToPlay - 1`; temples 1 and 2 share
			// 165. The preview sprite comes from group 10.
			int[] temple_message_ref = { 165, 165, 166, 167, 168, 169, 170, 171,
					172, 173 };
			showDialogWithHint(aMenu, GameScreen.getString(58),
					GameScreen.getString(temple_message_ref[smTempleToPlay - 1]),
					mTemplePreviewSprite,
					GameScreen.getString(smTempleName[smTempleToPlay - 1]));
			break;
		}
		case 24:
			this.mHintShown = true;
			showDialog(aMenu, GameScreen.getString(61), GameScreen
					.getString(60), null);
			break;
		case 36:
			this.mIntroTimer = 5000;
			break;
		case 43:
		case 51:
			smLoading = true;
			break;
		case 48:
			// Coming back from the achievement dialog (state 20) passes false, so the grid keeps
			// its position.
			GridMenu.reset(aLastState != 20);
			break;
		case 49:
			TextScreen.initScreen();
			break;
		case 65536:
			if (smHighestTemple == 2) {
				showDialog(aMenu, GameScreen.getString(-2), GameScreen
						.getString(-2), null);
			} else {
				showDialog(aMenu, GameScreen.getString(-2), GameScreen
						.getString(-2), null);
			}
			break;
		case 65537:
		case 65538:
			this.mExiting = false;
			break;
		}

		// Music is chosen before the new state is stored; for 43/51 it reads the scene's next
		// track, so `mGameInstance` must already exist.
		updateMusic(aState);
		this.mActiveMenu = aMenu;
		mCurrentState = aState;
		System.out
				.println("mCurrentMenu = " + this.mActiveMenu + "mCurrentState ="
						+ mCurrentState);
	}

	public final void handleTouch(int aState, int aKey, int aType) {

		// The dialog sees every key first, whatever the state.
		updateDialog(aKey, aType);

		int keyCode = GameScreen.mapKeyCode(aKey);
		// Confirm is a press (type 0) of key 5, or a type 3 event whose rank is 0.
		boolean confirmPressed = ((aType == 0) && (keyCode == Canvas.KEY_NUM5))
				|| ((aType == 3) && (GameScreen.getRank(aKey) == 0));
		switch (aState) {
		case 0:
			// Only active when table string 16 exists. Every key press in state 0 is taken here
			// and goes no further.
			if ((aType == 0) && (GameScreen.getTableString(16) != null)) {
				// the last keys are kept in a ring buffer and compared with the cheat sequence
				if (this.mInputBuffer == null) {
					this.mInputBuffer = new int[CHEAT_KEY_SEQUENCE.length];
				}
				// With position p the key is stored at p mod 7 and the check reads slots p+1 ..
				// p+7 mod 7, oldest first. After seven keys (p = 6) it reads slots 0..6 in order.
				this.mInputBuffer[(this.mInputPosition % CHEAT_KEY_SEQUENCE.length)] = keyCode;
				int mismatch = 0;
				for (int i = 0; (i < CHEAT_KEY_SEQUENCE.length)
						&& (mismatch == 0); i++) {
					int entered = this.mInputBuffer[((this.mInputPosition + i + 1) % CHEAT_KEY_SEQUENCE.length)];
					if (entered != CHEAT_KEY_SEQUENCE[i]) {
						mismatch = 1;
					}
				}
				if (mismatch == 0) {
					this.mCheatEnabled = true;
					smCheatUnlocked = true;
					GameScene.enableAllAchievements();
					// The confirmation box is 3/4 of the screen wide and 3/4 high minus the
					// header, centred, and `updateState` disposes it after 2000 ms.
					int w = GameScreen.getScreenWidth()
							- (GameScreen.getScreenWidth() >> 2);
					int h = GameScreen.getScreenHeight()
							- (GameScreen.getScreenHeight() >> 2)
							- GameScreen.getHeaderHeight();
					int anX = (GameScreen.getScreenWidth() - w) >> 1;
					int anY = (GameScreen.getScreenHeight() - h) >> 1;
					this.mOverlayTimer = 2000;
					this.mOverlayMenu = new MenuPanel();
					this.mOverlayMenu.init(1, 1, 3);
					this.mOverlayMenu.setItem(0, 1, GameScreen.getString(24),
							null, -1);
					this.mOverlayMenu.setKeyCode(1, 0);
					this.mOverlayMenu.setStyle(4);
					this.mOverlayMenu.setPosition(anX, anY, w, h);
				}
				this.mInputPosition += 1;
				return;
			}
			break;
		case 7:
			return;
		case 8:
		case 40:
		case 41:
		case 42:
		case 45:
		case 46:
			this.mMidlet.pointerEvent(aKey, aType);
			return;
		case 35:
		case 36:
			if (confirmPressed) {
				this.mIntroTimer = 0;
				return;
			}
			break;
		case 37:
		case 38:
		case 44:
		case 47:
			return;
		case 39:
		case 43:
		case 51:
			mGameInstance.handleKey(aKey, aType);
			return;
		case 48:
			GridMenu.handleKey(aKey, aType);
			break;
		case 49:
			TextScreen.handleKey(aKey, aType);
			return;
		}
	}

	/**
	 * Returns the yes/no answer for a branch node. Some nodes also change the selection or
	 * progress as a side effect, so each must be evaluated only once per pass.
	 */
	public final boolean evaluateBranch(int aNode) {
		switch (aNode) {
		case 52:
			return false;
		case 53:
			return this.mProgressLoaded;
		case 54:
			return true;
		case 55:
			return false;
		case 56:
			return this.mMidlet.handleKey(3);
		case 57:
			return this.mMidlet.handleKey(5);
		case 58:
			return false;
		case 59:
			return this.mHintsActive;
		case 60:
			// True when the chosen entry lies beyond what is unlocked. With highest temple 3,
			// level 4: temple 3 level 5 gives true, any level of temple 2 gives false.
			if ((smTempleToPlay <= smHighestTemple)
					&& ((smTempleToPlay != smHighestTemple) || (smLevelToPlay <= smHighestLevel))) {
				return false;
			}
			return true;
		case 61:
			// Only a won level (`GameScene.gameActive`) moves the frontier. In temple 1, finishing
			// level 2 unlocks level 4, level 4 unlocks 7, level 8 unlocks temple 2, and any other
			// level adds one.
			if (GameScene.gameActive) {
				this.mLevelPreselected = false;
				this.mFrontierLevel = ((smTempleToPlay == smHighestTemple) && (smLevelToPlay == smHighestLevel));
				if (this.mFrontierLevel) {
					int levels = levelsInTemple(smTempleToPlay);
					if (smTempleToPlay == 1) {
						if (smLevelToPlay == 2)
							smHighestLevel += 2;
						else if (smLevelToPlay == 4)
							smHighestLevel += 3;
						else if (smLevelToPlay == 8) {
							smHighestTemple += 1;
							smHighestLevel = 1;
							this.mLevelPreselected = true;
						} else {
							smHighestLevel += 1;
						}

					} else if (smHighestLevel < levels) {
						smHighestLevel += 1;
					} else if (smHighestTemple < 10) {
						smHighestTemple += 1;
						smHighestLevel = 1;
						this.mLevelPreselected = true;
					}
				}
				return true;
			}
			return false;
		case 62:
		case 69:
			if ((smTempleToPlay == 10)
					&& (smLevelToPlay == levelsInTemple(smTempleToPlay)))
				return true;
			return false;
		case 63:
		case 71:
			// The selection follows the new frontier. It answers false when a standard temple's
			// frontier is now 2, i.e. just past the intro entry, or when a new temple was
			// unlocked.
			if (this.mFrontierLevel) {
				smLevelToPlay = smHighestLevel;
				if (isStandardTemple(smTempleToPlay) && (smHighestLevel == 2)) {
					return false;
				}
				return !this.mLevelPreselected;
			}
			return false;
		case 64:
		case 67: {
			// Counts levels per star value; 120 slots in total, so cell 0 needs 90 three-star
			// levels.
			int[] cellStats = new int[4];
			for (int t = 0; t < smLevelStars.length; t++) {
				for (int l = 0; l < smLevelStars[t].length; l++) {
					cellStats[smLevelStars[t][l]] += 1;
				}
			}
			int levelsDone = 0;
			for (int i = 0; i < mCompletionFlags.length; i++) {
				if (mCompletionFlags[i] > 0) {
					levelsDone++;
				}
			}
			// Writes indices 0..29, so `GridMenu.cellEnabled` needs at least 30 entries.
			boolean[] progress = new boolean[GridMenu.cellEnabled.length];
			progress[0] = (cellStats[3] >= 90);
			progress[1] = (cellStats[3] >= 80);
			progress[2] = (cellStats[3] >= 70);
			progress[3] = (cellStats[3] >= 50);
			progress[4] = (mActionCounts[4] >= 12);
			progress[5] = (mActionCounts[5] >= 12);
			progress[6] = (mActionCounts[6] >= 15);
			progress[7] = (mActionCounts[7] >= 20);
			progress[8] = (mActionCounts[8] >= 15);
			progress[9] = (mActionCounts[9] >= 15);
			progress[10] = (mActionCounts[10] >= 20);
			progress[11] = (smHighestTemple >= 2);
			progress[12] = (smHighestTemple >= 3);
			progress[13] = (smHighestTemple >= 4);
			progress[14] = (smHighestTemple >= 5);
			progress[15] = (smHighestTemple >= 6);
			progress[16] = (smHighestTemple >= 7);
			progress[17] = (smHighestTemple >= 8);
			progress[18] = (smHighestTemple >= 9);
			progress[19] = (mTotalActions >= 6);
			progress[20] = (levelsDone >= 13);
			progress[21] = (levelsDone >= 23);
			progress[22] = (mActionFlags[4] && mActionFlags[5]
					&& mActionFlags[6] && mActionFlags[7]
					&& mActionFlags[8] && mActionFlags[9] && mActionFlags[10]);
			progress[23] = (mConsecutiveFast >= 2);
			progress[24] = (mConsecutiveFast >= 4);
			progress[25] = (mConsecutiveFast >= 6);
			progress[26] = (mConsecutiveFast >= 8);
			progress[27] = (mConsecutiveFast >= 9);
			progress[28] = (smHighestTemple >= 6);
			progress[29] = ((smHighestTemple == 10) && (smHighestLevel == levelsInTemple(smTempleToPlay)));
			// Unlocks just the first met-but-locked cell and stores it for state 21. Further ones
			// need another evaluation of this node.
			for (int i = 0; i < GridMenu.cellEnabled.length; i++) {
				if ((!GridMenu.cellEnabled[i]) && (progress[i])) {
					GridMenu.cellEnabled[i] = true;
					this.mAchievementID = i;
					return true;
				}
			}
			return false;
		}
		case 65:
		case 70:
			// Moves the selection to the first entry of the temple that node 61 just unlocked.
			if (this.mLevelPreselected) {
				smTempleToPlay = smHighestTemple;
				smLevelToPlay = 1;
			}

			return this.mLevelPreselected;
		case 66:
		case 65539:
			// True only while the chosen temple is the frontier and nothing past its first entry
			// is unlocked.
			if (smTempleToPlay == smHighestTemple) {
				return smHighestLevel < 2;
			}
			return false;
		case 68:
			if ((smTempleToPlay == 2) && (smLevelToPlay == 1)
					&& (!this.mHintShown))
				return true;
			return false;
		case 72:
		case 73:
			return this.mTutorialPlayed;
		case 74:
			return smTempleToPlay > smHighestTemple;
		case 75:
			return 0 < smHighestTemple - 1;
		case 76:
			return GameScene.gameActive;
		case 77:
			return this.mContinueAvailable;
		}
		return false;
	}

	public final void paintOverlay(int aState, Graphics g,
			MenuPanel aMenu) {
		// In state 23 the game scene stays visible behind a shade when a scene index is set; other
		// states paint the menu background.
		if (aState == 23) {
			if (GameScene.sceneIndex != -1) {
				mGameInstance.paint(g);
				drawShade(g, -2013265920, 0, 0,
						GameScreen.getScreenWidth(), GameScreen
								.getScreenHeight());
			}
		} else {
			paintBackground(g);
		}

		if (aState == 20) {
			GridMenu.paint(g);
			drawShade(g, -2013265920, 0, 0,
					GameScreen.getScreenWidth(), GameScreen
							.getScreenHeight());
		}

		if (aState == 18) {
			drawShade(g, -2013265920, 0, 0,
					GameScreen.getScreenWidth(), GameScreen
							.getScreenHeight());
		}

		// The menu, the popup dialog and the state 14/19 logo are drawn in that order, so later
		// items cover earlier ones.
		aMenu.paintAll(g);
		paintDialog(g);

		if ((mBottomLogo != null) && ((aState == 14) || (aState == 19))) {
			mBottomLogo.draw(g, 0, GameScreen.getScreenHeight());
		}
		if ((aState == 0) && (this.mOverlayMenu != null))
			this.mOverlayMenu.paintAll(g);
	}

	public final void paintBackground(Graphics g) {
		// White until group 4 is released (`mCompleted`), green afterwards.
		g.setColor(this.mCompleted ? 43520 : 16777215);

		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
				.getScreenHeight());
		if (this.mBgRevealed) {
			if (this.mLogoFrame != null) {
				// The logo frame is anchored at the bottom centre, with the scroll backdrop
				// centred on mid-height behind it.
				this.mLogoFrame.draw(g, GameScreen.getScreenWidth() >> 1,
						GameScreen.getScreenHeight());
				drawScrollBackground(g, GameScreen.getScreenHeight() >> 1);
			} else {
				// Without the logo the body gradient fills down to the header band, and a second
				// gradient fills a header-height strip at the bottom.
				MenuPanel.fillGradient(g, 0, 0, GameScreen.getScreenWidth(),
						GameScreen.getScreenHeight()
								- GameScreen.getHeaderHeight(), 162303,
						10218495, 1);

				MenuPanel.fillGradient(g, 0, GameScreen.getScreenHeight()
						- GameScreen.getHeaderHeight(), GameScreen
						.getScreenWidth(), GameScreen.getHeaderHeight(),
						4555291, 8247359, 1);
			}
		}
	}

	public final void performCommand(int aState, int aCommand) {
		// Commands 7..16 choose temple command-6 and 18..29 choose level command-17; e.g. 12 picks
		// temple 6 and 24 picks level 7.
		switch (aCommand) {
		case 6:
			this.mHintsActive = false;
			break;
		case 10:
			// Switching to another temple resets the level to 1; picking the current temple again
			// keeps the chosen level.
			if (smTempleToPlay != 4) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 4;
			break;
		case 8:
			if (smTempleToPlay != 2) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 2;
			break;
		case 9:
			if (smTempleToPlay != 3) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 3;
			break;
		case 18:
			smLevelToPlay = 1;
			break;
		case 20:
			smLevelToPlay = 3;
			break;
		case 19:
			smLevelToPlay = 2;
			break;
		case 24:
			smLevelToPlay = 7;
			break;
		case 25:
			smLevelToPlay = 8;
			break;
		case 26:
			smLevelToPlay = 9;
			break;
		case 23:
			smLevelToPlay = 6;
			break;
		case 12:
			if (smTempleToPlay != 6) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 6;
			break;
		case 16:
			if (smTempleToPlay != 10) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 10;
			break;
		case 15:
			if (smTempleToPlay != 9) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 9;
			break;
		case 21:
			smLevelToPlay = 4;
			break;
		case 22:
			smLevelToPlay = 5;
			break;
		case 28:
			smLevelToPlay = 11;
			break;
		case 27:
			smLevelToPlay = 10;
			break;
		case 29:
			smLevelToPlay = 12;
			break;
		case 11:
			if (smTempleToPlay != 5) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 5;
			break;
		case 14:
			if (smTempleToPlay != 8) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 8;
			break;
		case 13:
			if (smTempleToPlay != 7) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 7;
			break;
		case 7:
			if (smTempleToPlay != 1) {
				smLevelToPlay = 1;
			}
			smTempleToPlay = 1;
			break;
		case 30:
			// The old scene is dropped and collected before the new one is built, so two scenes
			// are not held at once. The first entry of temples 2..10 gets `IntroScene` unless
			// start mode is 2.
			mGameInstance = null;

			System.gc();

			if ((smLevelToPlay == 1) && (isStandardTemple(smTempleToPlay))
					&& (GameScene.startMode != 2)) {
				mGameInstance = new IntroScene();
			} else {
				mGameInstance = new GameScreen2();
			}

			mGameInstance.onShow();
			break;
		case 1:
		case 37:
		case 38:
		case 47:
		case 48:
		case 53:
		case 54:
			break;
		case 5:
		case 55:
		case 59:
			GameMidlet.instance.destroyRequested = true;
			break;
		case 39:
		case 49:
			mGameInstance.onResume();
			break;
		case 35:
		case 45:
			mGameInstance.onHide();

			break;
		case 2:
			GameScene.startMode = 0;
			break;
		case 3:
			GameScene.startMode = 1;
			break;
		case 4:
			// Start mode 2 then goes through command 30, so it always builds `GameScreen2`.
			GameScene.startMode = 2;
			performCommand(aState, 30);
			break;
		case 36:
		case 46:
		case 52:
			// Command 52 reads toggle item 0 of the active menu and 36/46 read item 1; any nonzero
			// value turns audio on.
			int itemIndex = aCommand == 52 ? 0 : 1;
			setAudioEnabled(this.mActiveMenu.getItemValue(itemIndex) != 0);

			GameScreen.playSound(65650, 1);
			if (aCommand == 36) {
				return;
			}
			break;
		case 56:
			// Resets all progress to a new game. The arrays are replaced with fresh ones of the
			// same lengths so that the record layout stays the same, and the record is written
			// with null data and mode 1.
			smHighestTemple = smHighestLevel = smTempleToPlay = smLevelToPlay = 1;
			this.mHintShown = false;
			this.mHintsActive = true;
			this.mTutorialPlayed = false;
			smLevelStars = new byte[10][12];
			GridMenu.cellEnabled = new boolean[GridMenu.cellEnabled.length];
			mActionCounts = new int[26];
			mActionFlags = new boolean[26];
			mCompletionFlags = new byte[mCompletionFlags.length];
			mConsecutiveFast = 0;
			mTotalActions = 0;
			GameScene.introShown = false;
			GameScene.tutorialShown = false;
			GameScene.keyUnlocked = new boolean[GameScene.keyUnlocked.length];
			GameScene.flagUnlocked = new boolean[GameScene.flagUnlocked.length];
			this.mContinueAvailable = true;
			GameScreen.writeRecord("gamedata", null, 1);
			break;
		case 57:
			setAudioEnabled(true);
			break;
		case 58:
			setAudioEnabled(false);
			break;
		}
	}

	public final String getMenuLabel(int aState, int aId, int aIndex) {
		// Item 0 of state 3 shows string 23 after a continued game.
		if (aState == 3) {
			if ((aIndex == 0) && (this.mContinuedGame)) {
				aId = 23;
			}

		} else if ((aState == 0)
				&& ((aIndex == 0) || (aIndex == 9) || (aIndex == 12))) {
			// In state 0, item 0 takes its text from the host scene, while items 9 and 12 get no
			// label.
			if (aIndex == 0) {
				return this.mMidlet.getHelpText();
			}

			return null;
		}

		return GameScreen.getString(aId);
	}

	public final void applyMenuEffect(int aState, MenuPanel aMenu,
			int aPhase) {
		switch (aPhase) {
		case 1:
			switch (aState) {
			case 8:
			case 7:
				aMenu.applyFonts(null, this.mSmallTextStyle,
						this.mSmallTextStyle);
			}

			break;
		case 0:
			break;
		case 2:
			// Phase 2 syncs the audio toggle to the current volume and scrolls the temple and
			// level lists to the current selection.
			int enabledInt = GameScreen.getVolume() == 0 ? 0 : 1;
			switch (aState) {
			case 4:
				aMenu.setItemValue(0, enabledInt);
				break;
			case 10:
				aMenu.setItemValue(1, enabledInt);
				break;
			case 15:
				aMenu.scrollToItem(smTempleToPlay - 1);
				System.out.println("smTempleToPlay=" + (smTempleToPlay - 1));
				aMenu.setDirty(true);
				break;
			case 16:
				aMenu.scrollToItem(smLevelToPlay - 1);
				System.out.println("smLevelToPlay=" + (smLevelToPlay - 1));
				aMenu.setDirty(true);
				break;
			case 29:
			}
		}
	}

	public final boolean buildsPanel(int aState) {
		return (aState != 8) && (aState != 9);
	}

	/**
	 * Screen 1 keeps groups 0 and 2 loaded and screen 11 keeps group 8; all other pairs answer
	 * false.
	 */
	public final boolean keepsGroup(int screenId, int otherScreenId) {
		if (screenId == 1) {
			return (otherScreenId == 0) || (otherScreenId == 2);
		}
		if (screenId == 11) {
			return otherScreenId == 8;
		}
		return false;
	}

	/**
	 * Number of load steps per group: group 4 gets 20, group 0 needs one step only until it is
	 * built, and the scene groups ask the scene for its page count.
	 */
	public final int getGroupLoadSteps(int screenId) {
		switch (screenId) {
		case 8:
			return Math.max(1, 0);
		case 12:
			return Math.max(0, mGameInstance.getLoadPageCount());
		case 4:
			return Math.max(20, 6);
		case 2:
			return mGameInstance.getLoadPageCount();
		case 10:
			return 1;
		case 6:
			return 30;
		case 3:
			return 4;
		case 0:
			return this.mInitialized ? 0 : 1;
		}
		return 0;
	}

	public final void loadMenuSprites(int screenId, int phase) {
		switch (screenId) {
		case 0:
			// The logo frame is rebuilt after each release of group 0, which clears
			// `mInitialized`. `mBgRevealed` is never cleared again.
			if (!this.mInitialized) {
				this.mLogoFrame = new Sprite(ImageCache
						.createSingleSprite(65791), false);
				this.mInitialized = true;
				this.mBgRevealed = true;
			}
			// Step 0 of groups 0, 2 and 8 writes the record before anything else loads.
			if (phase == 0) {
				this.saveProgress();
			}
			break;
			
		case 2:
			if (phase == 0) {
				this.saveProgress();
			}
			mGameInstance.loadSprites(phase);
			// Loading the scene clears the dirty flag so a stale finish is not reported.
			this.mDataDirty = false;
			break;
			
		case 3:
			if (phase == 0) {
				this.mProgressLoaded = this.mMidlet.handleKey(2);
			} else if (phase == 1) {
				if (this.mProgressLoaded)
					this.mMidlet.buildScreens();
			}
			break;
		case 4:
			// Phases 0..7 build the sprites below; `TextScreen` gets every phase.
			TextScreen.loadSpriteGroup(phase);

			if (phase == 0) {
				this.mIntroSprite = new Sprite(ImageCache.createSprite(66006,
						true), false);
			} else if (phase == 1) {
				if (this.mTitleBgImage == null) {
					this.mTitleBgImage = GameScreen.createImage(65647);
				}
			} else if (phase == 2) {
				mBottomLogo = new Sprite(ImageCache.createSingleSprite(65858),
						false);

				mTopLogo = new Sprite(ImageCache.createSingleSprite(65792),
						false);

				mTextRow = new Sprite[6];
				mTextRow[0] = new Sprite(ImageCache.createSingleSprite(65845),
						false);

				mTextRow[1] = new Sprite(ImageCache.createSingleSprite(65846),
						false);

				mTextRow[2] = new Sprite(ImageCache.createSingleSprite(65847),
						false);

				mTextRow[3] = new Sprite(ImageCache.createSingleSprite(65842),
						false);

				mTextRow[4] = new Sprite(ImageCache.createSingleSprite(65843),
						false);

				mTextRow[5] = new Sprite(ImageCache.createSingleSprite(65844),
						false);

				mFrame = new Sprite[3];
				mFrame[0] = new Sprite(ImageCache.createSingleSprite(65848),
						false);

				mFrame[1] = new Sprite(ImageCache.createSingleSprite(65849),
						false);

				mFrame[2] = new Sprite(ImageCache.createSingleSprite(65850),
						false);

			} else if (phase == 3) {
				// Both lists are ordered as the 3x3 tile grid that `drawFrame` indexes, row by
				// row.
				int[] frameA = { 65895, 65889, 65890, 65897, 65893, 65896,
						65892, 65894, 65891 };

				int[] frameB = { 65904, 65905, 65899, 65903, 65900, 65901,
						65898, 65902, 65906 };

				mFrameStyles = new Sprite[2][frameA.length];
				for (int j = 0; j < frameA.length; j++) {
					mFrameStyles[0][j] = new Sprite(ImageCache
							.createSingleSprite(frameA[j]), false);

					mFrameStyles[1][j] = new Sprite(ImageCache
							.createSingleSprite(frameB[j]), false);
				}

			} else if (phase == 4) {
				int[] styleIds = { 65886, 65887, 65888, 65881, 65882, 65883,
						65884, 65885 };

				mPanelStyles = new Sprite[styleIds.length];
				for (int j = 0; j < styleIds.length; j++) {
					mPanelStyles[j] = new Sprite(ImageCache
							.createSingleSprite(styleIds[j]), false);

				}
				// The band height of the panel title row, used for dialog and layout offsets.
				smPanelSpriteH = mPanelStyles[1].getHeight();
			} else if (phase == 5) {
				int[] barSpriteIDs = { 65928, 65929, 65930, 65925, 65926, 65927 };

				mLoadingBar = new Sprite[barSpriteIDs.length];
				for (int i = 0; i < barSpriteIDs.length; i++) {
					mLoadingBar[i] = new Sprite(ImageCache
							.createSingleSprite(barSpriteIDs[i]), false);
				}

			} else if (phase == 6) {
				mScrollSprites = new Sprite[3];
				mScrollSprites[0] = new Sprite(ImageCache
						.createSingleSprite(65788), false);
				mScrollSprites[1] = new Sprite(ImageCache
						.createSingleSprite(65789), false);
				mScrollSprites[2] = new Sprite(ImageCache
						.createSingleSprite(65790), false);
			} else if (phase == 7) {
				// Needs the frame tiles from phase 3; the corner insets are a quarter of the
				// top-left tile.
				if (mFrameStyles != null) {
					smFrameCornerW = mFrameStyles[0][smFrameTopLeft]
							.getWidth() >> 2;

					smFrameCornerH = mFrameStyles[0][smFrameTopLeft]
							.getHeight() >> 2;

				}
			}

			break;
		case 6:
			GridMenu.loadSprites(phase);
			break;
		case 8:
			if (phase == 0) {
				this.saveProgress();
			}
			break;
		case 12:
			mGameInstance.loadSprites(phase);
			break;
		case 10:
			// Preview sprite per highest temple, indexed by `smHighestTemple - 1`.
			int[] sprites = { 66007, 66012, 66013, 66011, 66009, 66010, 66015,
					66014, 66007, 66007, 66007 };

			this.mTemplePreviewSprite = new Sprite(ImageCache
					.createSingleSprite(sprites[smHighestTemple - 1]), true);
			break;
		}
	}

	public final void releaseMenuSprites(int screenId, int nextScreenId) {
		switch (screenId) {
		case 0:
			this.mInitialized = false;
			break;
		case 12:
			mGameInstance.unloadSprites();

			mGameInstance = null;
			break;
		case 4:
			this.mIntroSprite = null;

			this.mTitleBgImage = null;

			TextScreen.release();

			// From here on the background and loading bar use the green framed look.
			this.mCompleted = true;
			break;
		case 6:
			GridMenu.releaseSprites();
			break;
		case 8:

			break;
		case 2:
			mGameInstance.unloadSprites();

			// The scene is kept when the next group is 6.
			if (nextScreenId != 6) {
				mGameInstance = null;
			}
			break;
		case 10:
			this.mTemplePreviewSprite.release();

			this.mTemplePreviewSprite = null;
			break;
		}
	}

	public final int getNodeLoadSteps(int aState) {
		switch (aState) {
		case 43:
		case 51:
			// No loading is needed when the loaded scene already targets temple*10 + level; e.g.
			// temple 3, level 7 gives 37. Otherwise there are 5 steps.
			return mGameInstance.targetIndex == smTempleToPlay * 10
					+ smLevelToPlay ? 0 : 5;

		case 37:
		case 38:
		case 39:
		case 42:
			return 100;
		}

		return 0;
	}

	public final void setActive(boolean aActive) {
		// True stops and frees the player and forgets the track so it restarts later; false resets
		// the host timing.
		if (aActive) {
			GameScreen.stopPlayback();
			GameScreen.releasePlayer();
			mLastSoundId = -1;
			return;
		}
		GameMidlet.instance.resetTiming();
	}

	public final void loadNodeStep(int aState, int aStep) {
		switch (aState) {
		case 37:
		case 39:
		case 42:
			if (aStep == 1) {
				this.mMidlet.handleKey(4);
				this.mMidlet.buildScreens();
			}
			break;
		case 38:
			if (aStep == 1) {
				GameScreen.getString(-2);
			}
			break;
		case 43:
		case 51:
			// Step 1 saves the record and step 2 runs the scene's logic once; every step clears
			// the dirty flag.
			if (aStep == 1)
				saveProgress();
			else if (aStep == 2) {
				mGameInstance.updateLogic();
			}
			this.mDataDirty = false;
			break;
		}
	}

	private static void setAudioEnabled(boolean isOn) {
		// On gives mode and volume 3, off gives 0 for both.
		int mode = isOn ? 3 : 0;
		GameScreen.setMode(mode);
		GameScreen.setVolume(mode);
	}

	private void updateMusic(int aState) {
		// States 75 and 77 leave the music and `mLastSoundId` as they are.
		if ((aState == 75) || (aState == 77))
			return;
		int soundId = -1;
		switch (aState) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 14:
		case 15:
		case 16:
		case 17:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 26:
		case 28:
		case 33:
		case 34:
		case 48:
		case 50:
		case 65536:
		case 65537:
		case 65538:
			soundId = 65649;
			break;
		case 19:
		case 49:
			soundId = 65648;
			break;
		case 36:
			soundId = 65648;
			break;
		case 43:
		case 51:
			soundId = mGameInstance.getNextScene();
		}

		// A state with no track stops playback; the same track as before keeps playing without a
		// restart.
		if (soundId == -1) {
			GameScreen.stopPlayback();
		} else if (soundId != mLastSoundId) {
			GameScreen.playSound(soundId, -1);
		}

		mLastSoundId = soundId;
	}

	// record: version byte, flags, temple/level progress, stars, achievements, statistics
	private void saveProgress() {
		// Nothing is written once `mCheatEnabled` is set. The field order and array lengths must
		// match `loadProgress` exactly, because lengths are not stored.
		if (this.mCheatEnabled)
			return;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(buffer);
		try {
			data.write(0);
			data.writeBoolean(this.mHintsActive);
			data.writeBoolean(this.mHintShown);
			data.writeBoolean(this.mTutorialPlayed);
			data.writeInt(smTempleToPlay);
			data.writeInt(smHighestTemple);
			data.writeInt(smLevelToPlay);
			data.writeInt(smHighestLevel);
			for (int i = 0; i < smLevelStars.length; i++) {
				data.write(smLevelStars[i]);
			}
			for (int i = 0; i < GridMenu.cellEnabled.length; i++) {
				data.writeBoolean(GridMenu.cellEnabled[i]);
			}
			for (int i = 0; i < mActionFlags.length; i++) {
				data.writeBoolean(mActionFlags[i]);
			}
			for (int i = 0; i < mActionCounts.length; i++) {
				data.writeInt(mActionCounts[i]);
			}
			for (int i = 0; i < mCompletionFlags.length; i++) {
				data.writeByte(mCompletionFlags[i]);
			}
			data.writeInt(mConsecutiveFast);
			data.writeInt(mTotalActions);
			data.writeBoolean(GameScene.introShown);
			data.writeBoolean(GameScene.tutorialShown);
			for (int i = 0; i < GameScene.keyUnlocked.length; i++) {
				data.writeBoolean(GameScene.keyUnlocked[i]);
			}
			for (int i = 0; i < GameScene.flagUnlocked.length; i++) {
				data.writeBoolean(GameScene.flagUnlocked[i]);
			}
			data.close();
			GameScreen.writeRecord("gamedata", buffer.toByteArray(), 0);
		} catch (IOException e) {
		}
	}

	/**
	 * Reads fields in the same order as `saveProgress`; the leading byte is skipped. If the record
	 * is short, the `IOException` leaves the fields read so far updated and the rest unchanged.
	 */
	private void loadProgress() {
		byte[] rawData = GameScreen.readRecord("gamedata");
		if (rawData != null) {
			try {
				ByteArrayInputStream buffer = new ByteArrayInputStream(rawData);
				DataInputStream data = new DataInputStream(buffer);
				data.read();
				this.mHintsActive = data.readBoolean();
				this.mHintShown = data.readBoolean();
				this.mTutorialPlayed = data.readBoolean();
				smTempleToPlay = data.readInt();
				smHighestTemple = data.readInt();
				smLevelToPlay = data.readInt();
				smHighestLevel = data.readInt();
				for (int i = 0; i < smLevelStars.length; i++) {
					data.read(smLevelStars[i]);
				}
				for (int i = 0; i < GridMenu.cellEnabled.length; i++) {
					GridMenu.cellEnabled[i] = data.readBoolean();
				}
				for (int i = 0; i < mActionFlags.length; i++) {
					mActionFlags[i] = data.readBoolean();
				}
				for (int i = 0; i < mActionCounts.length; i++) {
					mActionCounts[i] = data.readInt();
				}
				for (int i = 0; i < mCompletionFlags.length; i++) {
					mCompletionFlags[i] = data.readByte();
				}
				mConsecutiveFast = data.readInt();
				mTotalActions = data.readInt();
				GameScene.introShown = data.readBoolean();
				GameScene.tutorialShown = data.readBoolean();
				for (int i = 0; i < GameScene.keyUnlocked.length; i++) {
					GameScene.keyUnlocked[i] = data.readBoolean();
				}
				for (int i = 0; i < GameScene.flagUnlocked.length; i++) {
					GameScene.flagUnlocked[i] = data.readBoolean();
				}
			} catch (IOException e) {
			}
		}
	}

	public final void requestSkipFrame() {
		// The next `updateState` returns 0 and does nothing else.
		this.mSkipUpdate = true;
	}

	private boolean isMenuItemEnabled(int aState, int anItem) {
		switch (aState) {
		// Level lists show 10 entries for temple 1, 11 for temples 2..8, 12 for temple 9 and just
		// the first for temple 10, which matches `levelsInTemple` for temples 1..9.
		case 16:
			if (smTempleToPlay == 1) {
				if ((anItem == 10) || (anItem == 11))
					return false;
			} else if ((smTempleToPlay >= 2) && (smTempleToPlay <= 8)) {
				if (anItem == 11)
					return false;
			} else if ((smTempleToPlay == 10) && (anItem != 0))
				return false;
			break;
		case 4:
			if (anItem == 0)
				return true;
			if (anItem == 1)
				return false;
			if (anItem == 2)
				return false;
			if (anItem == 3)
				return false;
			break;
		case 2:
			if (anItem == 1)
				return false;
			if (anItem == 4)
				return true;
			break;
		case 10:
			if (anItem == 1)
				return true;
			if (anItem == 2)
				return false;
			if (anItem == 3) {
				return GameCanvas2.hasPanel;
			}
			if (anItem == 3)
				return false;
			break;
		case 0:
			if (anItem == 4) {
				return GameCanvas2.hasPanel;
			}
			if (anItem == 5) {
				return GameCanvas2.hasPanel;
			}
			if (anItem == 9) {
				return true;
			}

			if (anItem == 13) {
				return this.mExtraReady;
			}
			if (anItem == 1)
				return false;
			if (anItem == 10)
				return false;
			if (anItem == 12)
				return false;
			if (anItem == 0) {
				if (this.mMidlet.getHelpText() != null) {
					return true;
				}
				return false;
			}
			if (anItem == 9)
				return false;
			if (anItem == 6)
				return true;
			if (anItem == 2)
				return false;
			if (anItem == 3)
				return true;
			if (anItem == 4)
				return false;
			if (anItem == 5) {
				return false;
			}
			break;
		}
		return true;
	}

	public final void initMenu(MenuPanel aMenu, int aLayout, int anItemCount,
			int flags) {
		aMenu.init(aLayout, anItemCount, flags);
	}

	public final void setMenuTitleSprite(MenuPanel aMenu, String text,
			Sprite icon, int flags) {
		// A sprite title replaces the text, which is dropped.
		aMenu.setTitleSprite(icon == null ? text : null, icon, flags);
	}

	public final void setMenuTitleImage(MenuPanel aMenu, String text,
			Image image, int flags) {
		aMenu.setTitle(image == null ? text : null, image, flags);
	}

	public final void setSoftKey(MenuPanel aMenu, int aSoftKey, int aSlot) {
		aMenu.setKeyCode(aSoftKey, aSlot);
	}

	public final void addMenuItem(int aState, MenuPanel aMenu, int anItem,
			int aKind, String label, Sprite sprite, Image[] image, int aTarget) {
		if (isMenuItemEnabled(aState, anItem)) {
			int stars;
			if (aState == 15) {
				// Temples past the highest unlocked one get kind -1 and the lock sprite.
				if (anItem > smHighestTemple - 1) {
					aKind = -1;
					sprite = new Sprite(ImageCache.createSprites(new int[] {
							65663, 65663 }), false);
				} else {
					sprite = new Sprite(ImageCache.createSprites(new int[] {
							65658, 65658 }), false);
				}
			} else if (aState == 16) {
				// Standard temples label item 0 with string 204 and item n with "label n"; temple
				// 1 labels item n as n+1.
				if ((anItem == 0) && (isStandardTemple(smTempleToPlay))) {
					label = GameScreen.getString(204);
				} else if (isStandardTemple(smTempleToPlay)) {
					label = label + " " + (anItem);
				} else if (smTempleToPlay < 10) {
					label = label + " " + (anItem + 1);
				} else {
					label = GameScreen.getString(207);
				}

				if ((smTempleToPlay == smHighestTemple)
						&& (anItem > smHighestLevel - 1)) {
					aKind = -1;
					sprite = new Sprite(ImageCache.createSprites(new int[] {
							65663, 65663 }), false);
				} else {
					// Star slot is the item for temple 1 and item-1 for the others, e.g. temple 4
					// item 3 reads `smLevelStars[3][2]`. The intro entry uses -1 and its own
					// sprite.
					if ((anItem == 0) && (isStandardTemple(smTempleToPlay))) {
						stars = -1;
					} else
						stars = smLevelStars[(smTempleToPlay - 1)][(anItem - (isStandardTemple(smTempleToPlay) ? 1
								: 0))];
					switch (stars) {
					case -1:
						sprite = new Sprite(ImageCache.createSprites(new int[] {
								65878, 65878 }), false);

						break;
					case 0:
						sprite = new Sprite(ImageCache.createSprites(new int[] {
								65797, 65797 }), false);

						break;
					case 1:
						sprite = new Sprite(ImageCache.createSprites(new int[] {
								66005, 66005 }), false);

						break;
					case 2:
						sprite = new Sprite(ImageCache.createSprites(new int[] {
								66004, 66004 }), false);

						break;
					case 3:
						sprite = new Sprite(ImageCache.createSprites(new int[] {
								66003, 66003 }), false);

					}

				}

			}

			if (sprite != null) {
				aMenu.setItemSprite(anItem, aKind, label, sprite, aTarget);
			} else
				aMenu.setItem(anItem, aKind, label, image, aTarget);
		}
	}

	public final void addOptionItem(int aState, MenuPanel aMenu,
			int anItem, String label, Sprite labelSprite, Image[] icon,
			String[] choices, Sprite choiceSprite, Image[] choiceImages, int aTarget) {
		if (isMenuItemEnabled(aState, anItem)) {
			// The sprite form is used when either sprite is given.
			if ((labelSprite != null) || (choiceSprite != null)) {
				aMenu.setItemValueSprites(anItem, label, labelSprite, choices,
						choiceSprite, aTarget);
			} else
				aMenu.setItemValues(anItem, label, icon, choices, choiceImages, aTarget);
		}
	}

	public final void addSliderItem(int aState, MenuPanel aMenu,
			int anItem, String label, Sprite sprite, Image[] images,
			int aValue, int aMaxValue, int aTarget) {
		if (isMenuItemEnabled(aState, anItem)) {
			if (sprite != null) {
				aMenu.setItemSliderSprite(anItem, label, sprite, aValue,
						aMaxValue, aTarget);
			} else
				aMenu.setItemSlider(anItem, label, images, aValue, aMaxValue, aTarget);
		}
	}

	public final void setMenuStyle(MenuPanel aMenu, int aStyle) {
		aMenu.setStyle(aStyle);
	}

	public final void layoutMenu(int aState, MenuPanel aMenu) {
		int width = GameScreen.getScreenWidth();
		int height = GameScreen.getScreenHeight();
		int x = 0;
		int y = 0;
		int logoW = 0;
		// In states 14 and 19 the bottom logo's visible width is reserved on the left.
		if ((mBottomLogo != null) && ((aState == 14) || (aState == 19))) {
			logoW = mBottomLogo.getWidth() - mBottomLogo.getOffsetX();
		}

		boolean framed = (aMenu.getStyle() == 4)
				|| (aMenu.getStyle() == 5);
		if (framed) {
			int availW = GameScreen.getScreenWidth() - logoW;
			// Height excludes the header and half the title band; it is never less than four HUD
			// text lines.
			int availH = GameScreen.getScreenHeight()
					- GameScreen.getHeaderHeight() - (smPanelSpriteH >> 1);
			boolean withLogo = (aState == 14) || (aState == 19);
			if (withLogo) {
				availH -= mPanelStyles[6].getOffsetY()
						+ mPanelStyles[7].getHeight();
			}
			if (availH < GameScene.hudFont.getTextHeight() << 2)
				availH = GameScene.hudFont.getTextHeight() << 2;
			width = aMenu.getPreferredWidth(availW);
			height = aMenu.getPreferredHeight(width, availH);
			if (height < GameScene.hudFont.getTextHeight() << 2)
				height = GameScene.hudFont.getTextHeight() << 2;
			int offsetX = availW - width >> 1;
			y = (availH - height >> 1) + (smPanelSpriteH >> 1);
			if (withLogo) {
				y += mPanelStyles[6].getHeight();
			}
			// without a side logo the panel keeps at least 7/8 of the screen width
			if ((logoW == 0)
					&& (width < GameScreen.getScreenWidth()
							- (GameScreen.getScreenWidth() >> 3))) {
				width = GameScreen.getScreenWidth()
						- (GameScreen.getScreenWidth() >> 3);
				offsetX = GameScreen.getScreenWidth() - width >> 1;
			}
			// Adding `logoW` shifts the centred panel right of the logo.
			x = offsetX + logoW;
		}
		aMenu.setPosition(x, y, width, height);
	}

	public final boolean isStackable(int aState) {
		switch (aState) {
		case 36:
		case 35:
		case 8:
		case 7:
			return false;
		}
		return true;
	}

	private static void drawShade(Graphics g, int aColor, int x, int y, int w,
			int h) {
		// One row of `w` pixels is built and, with scan length 0, repeated for all `h` rows. The
		// clip is left at (0, 0, w, h).
		int[] col = new int[w];
		for (int j = 0; j < col.length; j++) {
			col[j] = aColor;
		}
		g.setClip(0, 0, w, h);
		g.drawRGB(col, 0, 0, 0, 0, w, h, true);
	}

	/**
	 * Centres of `aCount` equal cells across `aSpace`; a count of 0 or 1 returns a single centre.
	 * For count 3 and space 90 the spacing is 30, the first centre is 15 and `scaleValue` spreads
	 * the rest over 60.
	 */
	public static int[] splitEvenly(int aCount, int aSpace) {
		if (aCount <= 1) {
			return new int[] { aSpace >> 1 };
		}

		int[] positions = new int[aCount];
		int spacing = aSpace / aCount;
		int half = spacing >> 1;
		int usableSpace = aSpace - spacing;
		for (int i = 0; i < aCount; i++) {
			positions[i] = (half + GameScene.scaleValue(i, aCount - 1,
					usableSpace));
		}
		return positions;
	}

	public final void paintProgressBar(Graphics g, int aProgress) {
		// After group 4 is released the loading bar is drawn in the framed panel; before that it
		// is a plain outlined bar.
		if (mCompleted) {
			g.setColor(43520);

			g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
					.getScreenHeight());

			MenuPanel.fillGradient(g, 0, 0, GameScreen.getScreenWidth(),
					GameScreen.getScreenHeight(), 2115339, 4297238, 1);

			int titleH = mPanelStyles[7].getOffsetY();
			int textH = GameScene.textFont.getTextHeight();
			int barH = mLoadingBar[1].getHeight();
			// The inner width is 75% of the screen; the height holds the title band, one text line
			// and the bar.
			int innerW = GameScene.scaleValue(75, 100, GameScreen
					.getScreenWidth());
			int innerH = textH + barH + titleH;
			if (mFrameStyles != null) {
				smFrameAreaW = innerW
						+ (mFrameStyles[0][smFrameTopLeft].getWidth()
								+ mFrameStyles[0][smFrameTopRight].getWidth() >> 1);
				smFrameAreaH = innerH
						+ (mFrameStyles[0][smFrameTopLeft].getHeight()
								+ mFrameStyles[0][smFrameBottomLeft].getHeight() >> 1);
			}

			int w = smFrameAreaW;
			int h = smFrameAreaH;

			int x = GameScreen.getScreenWidth() - w >> 1;
			int y = GameScreen.getScreenHeight() - h >> 1;

			drawScrollBackground(g, y + (h >> 1));

			drawFrame(g, 0, x, y, w, h);

			drawSpriteRow(g, 3, mPanelStyles, x + 4, y
					- (smPanelSpriteH >> 1), w - 8, smPanelSpriteH);

			mPanelStyles[6].draw(g, x + w, y);

			mPanelStyles[7].draw(g, x + w, y + h);

			int top = Math.max(smFrameCornerH, smPanelSpriteH >> 1);
			int contentX = x + smFrameCornerW;
			int contentY = y + top;
			int contentW = w - (smFrameCornerW << 1);
			int contentH = h - smFrameCornerH - top;
			int centerX = contentX + (contentW >> 1);
			int gap = (contentH - textH - barH) / 4;
			int textY = contentY + gap;
			GameScene.textFont.drawText(g, GameScreen.getString(30), centerX,
					textY, 17);

			int barY = textY + (textH + gap);
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			// The bar is inset 15% of the content width on each side.
			int barX = contentX + GameScene.scaleValue(15, 100, contentW);
			int barW = contentW - GameScene.scaleValue(30, 100, contentW);
			drawSpriteRow(g, 0, mLoadingBar, barX, barY, barW, barH);
			// the filled part is drawn clipped to the progress
			g.setClip(barX, barY, GameScene.scaleValue(aProgress, 100, barW),
					barH);
			drawSpriteRow(g, 3, mLoadingBar, barX, barY, barW, barH);
			g.setClip(clipX, clipY, clipW, clipH);
			return;
		}

		g.setColor(16777215);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen
				.getScreenHeight());

		// On a 176x208 screen this gives an 88x8 bar; the fill width is (88-4)*p/100, so 50% fills
		// 42 pixels.
		int w = GameScreen.getScreenWidth() * 88 / 176;
		int h = (GameScreen.getScreenHeight() << 3) / 208;
		if (h < 5)
			h = 5;
		int x = GameScreen.getScreenWidth() - w >> 1;
		int y = GameScreen.getScreenHeight() - h >> 1;
		int fillW = (w - 4) * aProgress / 100;
		g.setColor(0);
		g.drawRect(x, y, w - 1, h - 1);
		g.fillRect(x + 2, y + 2, fillW, h - 4);
	}

	/**
	 * Draws sprites `aFirstIndex`, +1 and +2 as left cap, repeated body and right cap, vertically
	 * centred in the row. The body is clipped between the caps and the caller's clip is restored
	 * before the right cap.
	 */
	public static void drawSpriteRow(Graphics g, int aFirstIndex, Sprite[] sprites,
			int x, int y, int aWidth, int aHeight) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int capW = sprites[aFirstIndex].getWidth()
				- sprites[aFirstIndex].getOffsetX();
		int bodyW = sprites[(aFirstIndex + 1)].getWidth();

		int cx = x + capW;
		int cy = y + (aHeight >> 1);
		sprites[aFirstIndex].draw(g, x, cy);

		// The body clip ends where the right cap begins and never widens the caller's clip.
		int right = cx + aWidth - capW - capW;
		int left = cx > clipX ? cx : clipX;
		int clipRight = clipX + clipW;
		if (clipRight > right) {
			clipRight = right;
		}
		g.setClip(left, clipY, clipRight - left, clipH);
		while (cx < x + aWidth - capW) {
			sprites[(aFirstIndex + 1)].draw(g, cx, cy);
			cx += bodyW;
		}

		g.setClip(clipX, clipY, clipW, clipH);
		sprites[(aFirstIndex + 2)].draw(g, x + aWidth - capW, cy);
	}

	private static void showDialog(MenuPanel target, String title, String msg,
			Sprite sprite) {
		showDialogWithHint(target, title, msg, sprite, null);
	}

	private static void showDialogWithHint(MenuPanel target, String title,
			String msg, Sprite sprite, String hint) {
		showDialogFull(target, title, msg, sprite, hint, 3);
	}

	/**
	 * Stores the icon and title for `paintDialog` and builds a three-slot menu: optional hint,
	 * optional icon, then the message. It sizes the menu, centres it above the header and copies
	 * the target's last keys.
	 */
	public static void showDialogFull(MenuPanel target, String title,
			String msg, Sprite sprite, String hint, int style) {
		mPopupIcon = sprite;
		mPopupTitle = title;
		if (title != null)
			target.setTitle(title, null, 0);
		mPopupMenu = new MenuPanel();
		mPopupMenu.init(1, 3, style);
		mPopupMenu.setStyle(2);
		int idx = 0;
		if (hint != null) {
			mPopupMenu.setItem(idx++, 1, hint, null, 0);
		}
		if (mPopupIcon != null) {
			mPopupMenu.setItemSprite(idx++, 1, null, mPopupIcon, 0);
		}
		mPopupMenu.setItem(idx, 1, msg, null, 0);
		// The border scales with width: 8 pixels at 240 wide and 5 at 176.
		int border = 8 * GameScreen.getScreenWidth() / 240;
		mPopupW = GameScreen.getScreenWidth() - smFrameCornerW - (border << 1);

		mPopupH = GameScreen.getScreenHeight()
				- GameScreen.getHeaderHeight()
				- (smFrameCornerH >> 1) - smPanelSpriteH - (border << 1);

		mPopupW = mPopupMenu.getPreferredWidth(mPopupW);
		mPopupH = mPopupMenu.getPreferredHeight(mPopupW, mPopupH);
		// The dialog is at least 3/4 of the screen wide and half of it high.
		if (mPopupW < GameScreen.getScreenWidth()
				- (GameScreen.getScreenWidth() >> 2)) {
			mPopupW = GameScreen.getScreenWidth()
					- (GameScreen.getScreenWidth() >> 2);
		}

		if (mPopupH < GameScreen.getScreenHeight()
				- (GameScreen.getScreenHeight() >> 1)) {
			mPopupH = GameScreen.getScreenHeight()
					- (GameScreen.getScreenHeight() >> 1);
		}

		mPopupX = GameScreen.getScreenWidth() - mPopupW >> 1;
		mPopupY = GameScreen.getScreenHeight()
				- GameScreen.getHeaderHeight() - mPopupH >> 1;

		mPopupMenu.setPosition(mPopupX, mPopupY, mPopupW, mPopupH);
		// grow the stored area by the frame and title band around the menu
		mPopupW += smFrameCornerW;
		mPopupH += (smFrameCornerH >> 1) + (smPanelSpriteH >> 1);

		mPopupX -= smFrameCornerW >> 1;
		mPopupY -= smPanelSpriteH >> 1;
		mPopupMenu.lastKeys = target.lastKeys;
	}

	public static void updateDialog(int aKey, int aType) {
		if (mPopupMenu != null)
			mPopupMenu.handleKey(aKey, aType);
	}

	public static void tickDialog(int aDelta) {
		if (mPopupMenu != null)
			mPopupMenu.update(aDelta);
	}

	public static void paintDialog(Graphics g) {
		if (mPopupMenu != null) {
			drawFrame(g, 1, mPopupX, mPopupY, mPopupW,
					mPopupH);

			if (mPopupTitle != null) {
				drawTitledPanel(g, mPopupTitle, mPopupX + 4, mPopupY
						- (smPanelSpriteH >> 1), mPopupW - 8, smPanelSpriteH);
			}

			mPopupMenu.paintAll(g);
		}
	}

	/**
	 * Starts a new level's tracking; `recordAction` and the level-end code in `updateState` need
	 * the array made here.
	 */
	public static void beginStreakTracking() {
		mMaxFrameActions = 0;
		mFrameActionCount = 0;
		mCurrentFrameActions = new boolean[26];
	}

	/**
	 * Keeps the longest run of actions seen so far and starts a new run.
	 */
	public static void endStreak() {
		if (mMaxFrameActions < mFrameActionCount) {
			mMaxFrameActions = mFrameActionCount;
		}
		mFrameActionCount = 0;
	}

	/**
	 * `aAction` must be 0..25. Action 6 with variant 0, action 9 with variant below 5 and action 8
	 * with variant above 0 are not counted, but still count toward the run, the level flags and
	 * the total.
	 */
	public static void recordAction(int aAction, int aVariant) {
		if (((aAction != 6) || (aVariant != 0))
				&& ((aAction != 9) || (aVariant >= 5))
				&& ((aAction != 8) || (aVariant <= 0))) {
			mActionCounts[aAction] += 1;
		}
		mFrameActionCount += 1;
		mCurrentFrameActions[aAction] = true;
		mTotalActions += 1;
	}

	public static void recordQuickWin(int millis) {
		// Integer division counts anything under 41 seconds; 40999 ms gives 40.
		if (millis / 1000 <= 40) {
			mConsecutiveFast += 1;
		}
	}

	/**
	 * Covers the area with ceil(w/tile) by ceil(h/tile) tiles. For w 50 and tile 16 that is 4
	 * columns, the last moved to offset 34 so it overlaps the third.
	 */
	public static void drawFrame(Graphics g, int style, int x, int y, int w,
			int h) {
		if (mFrameStyles == null)
			return;
		int rect_w = mFrameStyles[style][smFrameCenter].getWidth();
		int rect_h = mFrameStyles[style][smFrameCenter].getHeight();

		int extraW = w % rect_w != 0 ? 1 : 0;
		int extraH = h % rect_h != 0 ? 1 : 0;
		int cols = w / rect_w + extraW;
		int rows = h / rect_h + extraH;

		for (int iRow = 0; iRow < rows; iRow++) {
			for (int iCol = 0; iCol < cols; iCol++) {
				int anOffsetX = iCol * rect_w;
				int anOffsetY = iRow * rect_h;
				// Inner tiles are clipped where the last column and row start, so they never cover
				// the edge tiles.
				int clipW = x + w - rect_w;
				int clipH = y + h - rect_h;
				// tiles of the 3x3 frame grid, 4 being the centre
				int frameIndex = 4;
				if (iCol == 0)
					frameIndex--;
				else if (iCol == cols - 1) {
					frameIndex++;
					anOffsetX = w - rect_w;
					clipW = GameScreen.getScreenWidth();
				}
				if (iRow == 0)
					frameIndex -= 3;
				else if (iRow == rows - 1) {
					frameIndex += 3;
					anOffsetY = h - rect_h;
					clipH = GameScreen.getScreenHeight();
				}
				g.setClip(0, 0, clipW, clipH);
				mFrameStyles[style][frameIndex].draw(g, x + anOffsetX, y
						+ anOffsetY);
			}
		}
		// The clip is left at the full screen, not the caller's clip.
		g.setClip(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
	}

	public static void drawTitledPanel(Graphics aGraphics, String aTitle, int x,
			int y, int width, int height) {
		if (mPanelStyles != null) {
			drawSpriteRow(aGraphics, 0, mPanelStyles, x, y, width, height);
		}

		if (aTitle != null) {
			// The title scrolls as a marquee inset 6 pixels on each side of the row.
			ScrollText.drawMarquee(aGraphics, aTitle, GameScene.titleFont,
					x + 6, y, width - 12, height);
		}
	}

	/**
	 * Height of the diagonal strip: one frame height per body tile across the screen, less two,
	 * plus one tile height.
	 */
	public static int getScrollSpan() {
		int scrollH = mScrollSprites[1].getFrame(0).getHeight();

		int totalScroll = scrollH
				* (GameScreen.getScreenWidth()
						/ mScrollSprites[1].getWidth() - 2)
				+ mScrollSprites[1].getHeight();
		return totalScroll;
	}

	public static void drawScrollBackground(Graphics g, int aScrollOffset) {
		g.setClip(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
		int scrollH = mScrollSprites[1].getFrame(0).getHeight();

		int totalScroll = getScrollSpan();
		// Centres the strip vertically on `aScrollOffset`. The end piece sits at the right edge,
		// then body tiles step left, each one frame height lower, giving a staircase.
		aScrollOffset -= totalScroll >> 1;
		int anOffset = GameScreen.getScreenWidth();
		mScrollSprites[2].draw(g, anOffset, aScrollOffset);

		for (anOffset -= mScrollSprites[2].getOffsetX(); anOffset > 0; anOffset -= mScrollSprites[1]
				.getWidth()) {
			mScrollSprites[1].draw(g, anOffset, aScrollOffset);
			aScrollOffset += scrollH;
		}
	}

	/**
	 * Fills the queue with slot numbers 0..7 and clears their data; in this class only this method
	 * rewinds `mNextTween`.
	 */
	private static void resetSlots() {
		mNextTween = 0;
		mTweenQueue = new int[mNumTweens];
		for (int i = 0; i < mNumTweens; i++)
			mTweenQueue[i] = i;
		mTweenData = new int[mNumTweens][];
	}

	/**
	 * A negative `aSlot` takes the next free slot, or returns -1 once all eight are taken; a given
	 * slot is overwritten. Progress starts at 0.
	 */
	public static int allocateSlot(int aSlot, int target, int aDuration,
			boolean outward, int aCurve) {
		int slot = -1;
		if (aSlot < 0) {
			if (mNextTween < mNumTweens) {
				slot = mTweenQueue[(mNextTween++)];
			} else
				return -1;
		} else
			slot = aSlot;
		mTweenData[slot] = new int[5];
		mTweenData[slot][0] = target;
		mTweenData[slot][1] = aDuration;
		mTweenData[slot][2] = aCurve;
		mTweenData[slot][3] = (outward ? 1 : -1);
		return slot;
	}

	public static int getSlotValue(int aSlot) {
		int value = 0;

		int progress = mTweenData[aSlot][4];
		// Curve 0 is linear. Curve 1 maps progress to angles 64..128 and returns target minus the
		// sine share; curve 2 maps it to 0..64. Sines are scaled with 32768 as full scale.
		switch (mTweenData[aSlot][2]) {
		case 0:
			value = GameScene.scaleValue(progress, mTweenData[aSlot][1],
					mTweenData[aSlot][0]);
			break;
		case 1:
			int anAngle = 64;
			anAngle = GameScene.scaleValue(progress, mTweenData[aSlot][1],
					anAngle);
			anAngle += 64;
			int sine = ImageCache.sin(anAngle << 8);
			value = GameScene.scaleValue(sine, 32768, mTweenData[aSlot][0]);

			value = mTweenData[aSlot][0] - value;
			break;
		case 2:
			int angle = 64;
			angle = GameScene.scaleValue(progress, mTweenData[aSlot][1], angle);
			int offsetSine = ImageCache.sin(angle << 8);
			value = GameScene.scaleValue(offsetSine, 32768, mTweenData[aSlot][0]);
			break;
		}

		// Direction -1 mirrors the value against the target.
		if (mTweenData[aSlot][3] > 0) {
			return value;
		}
		return mTweenData[aSlot][0] - value;
	}

	/**
	 * Each call is one step, capped at the duration, so duration counts calls rather than
	 * milliseconds.
	 */
	public static void advanceSlot(int aSlot) {
		if (mTweenData[aSlot][4] < mTweenData[aSlot][1]) {
			mTweenData[aSlot][4] += 1;
		}
	}

	public static boolean isSlotDone(int aSlot) {
		return (mTweenData[aSlot][4] >= mTweenData[aSlot][1]);
	}

	/**
	 * Same 3x3 tiling as `drawFrame`, using the caller's nine tiles; a null array draws nothing.
	 */
	public static void tileSpriteArea(Graphics g, Sprite[] aTiles, int x,
			int y, int w, int h) {
		if (aTiles == null)
			return;
		int rect_w = aTiles[smFrameCenter].getWidth();
		int rect_h = aTiles[smFrameCenter].getHeight();

		int extraW = w % rect_w != 0 ? 1 : 0;
		int extraH = h % rect_h != 0 ? 1 : 0;
		int cols = w / rect_w + extraW;
		int rows = h / rect_h + extraH;

		for (int iRow = 0; iRow < rows; iRow++) {
			for (int iCol = 0; iCol < cols; iCol++) {
				int anOffsetX = iCol * rect_w;
				int anOffsetY = iRow * rect_h;
				int clipW = x + w - rect_w;
				int clipH = y + h - rect_h;
				int frameIndex = 4;
				if (iCol == 0)
					frameIndex--;
				else if (iCol == cols - 1) {
					frameIndex++;
					anOffsetX = w - rect_w;
					clipW = GameScreen.getScreenWidth();
				}
				if (iRow == 0)
					frameIndex -= 3;
				else if (iRow == rows - 1) {
					frameIndex += 3;
					anOffsetY = h - rect_h;
					clipH = GameScreen.getScreenHeight();
				}
				g.setClip(0, 0, clipW, clipH);
				aTiles[frameIndex].draw(g, x + anOffsetX, y
						+ anOffsetY);
			}
		}
		g.setClip(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
	}
}
