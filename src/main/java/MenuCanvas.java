/*
 * Runs the game's front end as one canvas whose screenState picks what paint draws: the main list,
 * info, help, high scores, options or a loading message. The constructor opens the high-score,
 * settings and saved-game record stores and builds the main list. Each keyPressed call moves a
 * cursor, changes a setting or switches screens, then repaints synchronously. Choosing an entry
 * hands the display to a GameCanvas that is new, resumed, or rebuilt from savedGame. Exit first
 * copies a paused session into savedGame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends LogoCanvas {

	private ArcticBlueGamesMidlet midlet;
	/**
	 * Game currently or last played; stays null until startNewGame or continueGame creates one,
	 * and the menu-building and exit paths check it for null first.
	 */
	GameCanvas session;

	private String[] mainMenuLabels;
	private String[] difficultyLabels;
	private String[] volumeLabels;
	private GameSettingsStore settings;
	private int optionCursor; // selected option row in the options screen
	private int menuCursor; // selected item index in the main menu list

	/**
	 * Item ids from top to bottom, 7 (continue) down to 1 (exit); id k is highlighted when
	 * menuCursor equals 7 - k, so paint, keyPressed and activateSelected share one numbering.
	 */
	private int[] menuItemIds;

	private static HighScoreTable highScores;

	/**
	 * Holds one of the SCREEN_ constants below; paint and keyPressed both switch on it.
	 */
	private int screenState;

	private static final int SCREEN_BOOTING = 1, SCREEN_COMMANDS = 2, SCREEN_INFO = 3, SCREEN_HELP = 4,
			SCREEN_HIGH_SCORES = 5, SCREEN_OPTIONS = 6, SCREEN_CONTINUE = 7;

	// info screen, help screen
	private int scrollIndex;
	private boolean moreAvailable;
	private int rowHeight;

	private boolean demoExpired = false;

	private GameStateStore savedGame;

	public MenuCanvas(ArcticBlueGamesMidlet midlet) {
		super(midlet.getDisplay());
		this.midlet = midlet;
		// Load failures are reported on screen through UiUtils.showError instead of being thrown
		// out of the constructor.
		try {
			// highScores is static, so each new MenuCanvas replaces the table that getHighScores
			// hands out.
			highScores = new HighScoreTable("highScore");
			settings = new GameSettingsStore("settings");
			settings.reload();
			savedGame = new GameStateStore("savedGame");
			savedGame.reload();
		} catch (Exception e) {
			UiUtils.showError(display, "Failed to load data from record store. ", e);
		}
		screenState = SCREEN_COMMANDS;
		// item ids count down from the top entry; item id 7 (continue) only exists when a game can be resumed
		if ((null != session && session.wantsExit()) || savedGame.hasData()) {
			this.menuItemIds = new int[7];
			menuItemIds[0] = 7;
			menuItemIds[1] = 6;
			menuItemIds[2] = 5;
			menuItemIds[3] = 4;
			menuItemIds[4] = 3;
			menuItemIds[5] = 2;
			menuItemIds[6] = 1;
		} else {
			this.menuItemIds = new int[6];
			menuItemIds[0] = 6;
			menuItemIds[1] = 5;
			menuItemIds[2] = 4;
			menuItemIds[3] = 3;
			menuItemIds[4] = 2;
			menuItemIds[5] = 1;
		}
		// The cursor starts on the first visible entry: 0 (continue) with seven items, 1 (new
		// game) with six, because 7 - length is the cursor's lower bound.
		this.menuCursor = 7 - this.menuItemIds.length;

		// The options screen only cycles rows 1 (difficulty) and 2 (sound), so it opens on row 1.
		optionCursor = 1;

		mainMenuLabels = new String[3];
		mainMenuLabels[0] = TextStrings.getString(31);
		mainMenuLabels[1] = TextStrings.getString(32);
		mainMenuLabels[2] = TextStrings.getString(33);

		// difficultyLabels is indexed by getDifficulty() and volumeLabels by getSoundFlag();
		// adjustSetting keeps both values at 0 or 1.
		difficultyLabels = new String[2];
		difficultyLabels[0] = TextStrings.getString(34);
		difficultyLabels[1] = TextStrings.getString(35);

		volumeLabels = new String[2];
		volumeLabels[0] = TextStrings.getString(36);
		volumeLabels[1] = TextStrings.getString(37);

		scrollIndex = 0;
		moreAvailable = false;
	}

	protected final void paint(Graphics g) { // this function handles all the
												// painting for the menu screens

		// demo builds expire one week after the saved time
		if (ScreenMode.fullScreenEnabled && System.currentTimeMillis() - settings.getSavedTime() > 7 * 24 * 3600 * 1000
				&& !demoExpired) {
			// 7 * 24 * 3600 * 1000 is 604,800,000 ms, which fits in an int; demoExpired makes the
			// error show only once, and keyPressed then asks the midlet to close.
			UiUtils.showError(display, "Demo has expired. ", null);
			demoExpired = true;
		}

		// for having different menu layout based on screen width of the device
		int gap;
		// gap is the extra space in pixels added below each main-menu entry: 1 on screens under
		// 176 px wide, 3 otherwise.
		if (UiUtils.screenWidth < 176) {
			this.rowHeight = 35;
			gap = 1;
		} else {
			this.rowHeight = 60;
			gap = 3;
		}
		// Each drawCenteredText call below returns the next y, which is stored back in topY so
		// entries stack downward from where drawFrame left off.
		int topY = drawFrame(g);

		// Screens 128 px tall or less lift the seven-entry list by 6 px to make room for the extra
		// continue row.
		if (UiUtils.screenHeight <= 128 && this.menuItemIds.length == 7) {
			topY -= 6;
		}

		switch (screenState) {
		case SCREEN_BOOTING:
			int centerY = UiUtils.screenHeight / 2;
			UiUtils.drawCenteredText(g, TextStrings.getString(39), 0, centerY, UiUtils.screenWidth,
					2, true);
			break;
		case SCREEN_CONTINUE:
		// SCREEN_CONTINUE draws the same list as the main menu.
		case SCREEN_COMMANDS:
			int x =0;
			// Each id is drawn in style 4 when selected and style 2 otherwise; with six items and
			// menuCursor 1, id 6 (new game) is the highlighted one.
			for (int i = 0; i < this.menuItemIds.length; ++i) {
				switch (menuItemIds[i]) {
				case 1: // exit
					if (menuCursor == 6) {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(6), x,
								topY, UiUtils.screenWidth, 4, true)
								+ gap;
						break;
					} else {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(6), x,
								topY, UiUtils.screenWidth, 2, true)
								+ gap;
						break;
					}
				case 2: // info
					if (menuCursor == 5) {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(5), x,
								topY, UiUtils.screenWidth, 4, true)
								+ gap;
						break;
					} else {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(5), x,
								topY, UiUtils.screenWidth, 2, true)
								+ gap;
						break;
					}
				case 3: // help
					if (menuCursor == 4) {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(4), x,
								topY, UiUtils.screenWidth, 4, true)
								+ gap;
						break;
					} else {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(4), x,
								topY, UiUtils.screenWidth, 2, true)
								+ gap;
						break;
					}
				case 4: // options
					if (menuCursor == 3) {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(3), x,
								topY, UiUtils.screenWidth, 4, true)
								+ gap;
						break;
					} else {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(3), x,
								topY, UiUtils.screenWidth, 2, true)
								+ gap;
						break;
					}
				case 5: // high scores
					if (menuCursor == 2) {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(2), x,
								topY, UiUtils.screenWidth, 4, true)
								+ gap;
						break;
					} else {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(2), x,
								topY, UiUtils.screenWidth, 2, true)
								+ gap;
						break;
					}
				case 6: // new game
					if (menuCursor == 1) {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(0), x,
								topY, UiUtils.screenWidth, 4, true)
								+ gap;
						break;
					} else {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(0), x,
								topY, UiUtils.screenWidth, 2, true)
								+ gap;
						break;
					}
				case 7: // continue
					if (menuCursor == 0) {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(1), x,
								topY, UiUtils.screenWidth, 4, true)
								+ gap;
						break;
					} else {
						topY = UiUtils.drawCenteredText(g, TextStrings.getString(1), x,
								topY, UiUtils.screenWidth, 2, true)
								+ gap;
						break;
					}
				}
			}
			break;
		case SCREEN_INFO:
			drawFooter(g, TextStrings.getString(12));
			topY = UiUtils.drawCenteredText(g, TextStrings.getString(10), 0, topY,
					UiUtils.screenWidth, 2, true);
			topY += 7; // add a bit of spacing
			// drawPagedText reports whether text remains past this page; keyPressed only scrolls
			// down while that flag is true.
			moreAvailable = UiUtils.drawPagedText(g, TextStrings.getString(11), 3, topY, 
					UiUtils.screenWidth, UiUtils.screenHeight - 10, 1, scrollIndex, true);
			break;
		case SCREEN_HELP:
			// Help text is inset 9 px from the left and narrowed by the same amount.
			x = 9;
			int w = UiUtils.screenWidth - 9;
			drawFooter(g, TextStrings.getString(15));
			topY = UiUtils.drawCenteredText(g, TextStrings.getString(13), 0, topY,
					UiUtils.screenWidth, 2, true);
			topY += 7; // add a bit of spacing
			moreAvailable = UiUtils.drawPagedText(g, TextStrings.getString(14), x,
					topY, w, UiUtils.screenHeight - 10, 1, scrollIndex,
					true);
			break;
		case SCREEN_HIGH_SCORES:
			drawFooter(g, TextStrings.getString(17));

			topY = UiUtils.drawCenteredText(g, TextStrings.getString(16), 0, topY,
					UiUtils.screenWidth, 2, true);
			topY += 4; // add a bit of spacing

			String[] names = highScores.getNames();
			int[] scores = highScores.getScores();
			// names and scores are parallel arrays, so scores must be at least as long as names.
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				// Centers a block as wide as UiUtils.maxNameLength "W" glyphs plus spacing and scoreDigits
				// + 1 digit widths, so every row lines up.
				int scoreTextX = (UiUtils.screenWidth
						- (UiUtils.maxNameLength * UiUtils.textWidth("W", 1) + UiUtils.maxNameLength
								+ (UiUtils.scoreDigits + 1) + (UiUtils.scoreDigits + 1) * UiUtils
								.textWidth("0", 1))) / 2;
				UiUtils
						.drawCenteredText(g, name, scoreTextX, topY, UiUtils.screenWidth, 1, false);
				// The score column starts past the widest possible name, one digit width and
				// UiUtils.maxNameLength + 1 px.
				scoreTextX += UiUtils.maxNameLength * UiUtils.textWidth("W", 1) + 1 * UiUtils.textWidth("0", 1)
						+ UiUtils.maxNameLength + 1;
				String scoreString = NumberBox.formatDigits(scores[i]);
				// Only the score call's returned y is kept, so a name and its score share one row
				// and the next pair starts below it.
				topY = UiUtils.drawCenteredText(g, scoreString, scoreTextX, topY, UiUtils.screenWidth,
						1, false);
			}
			break;
		case SCREEN_OPTIONS:
			drawFooter(g, TextStrings.getString(38));
			topY = UiUtils.drawCenteredText(g, TextStrings.getString(27), 0, topY,
					UiUtils.screenWidth, 2, true);
			topY += 4; // add a bit of spacing
			x = 0;
			// Row 1 shows the difficulty label chosen by getDifficulty() and row 2 the sound label; the
			// selected row uses style 5.
			if (this.optionCursor == 1) {
				// getDifficulty() must be 0 or 1 to index difficultyLabels; adjustSetting wraps it with
				// % 2.
				topY = UiUtils.drawCenteredText(g, TextStrings.getString(29)+" "+difficultyLabels[settings.getDifficulty()],
						0, topY, UiUtils.screenWidth, 5, true)
						+ 5;
			} else {
					topY = UiUtils.drawCenteredText(g, TextStrings.getString(29)+" "+difficultyLabels[settings.getDifficulty()],
							0, topY, UiUtils.screenWidth, 1, true)
							+ 5;
			}
			
			// The sound row is the last one, so its returned y is not needed.
			if (this.optionCursor == 2) {
				UiUtils.drawCenteredText(g, TextStrings.getString(30)+" "+volumeLabels[settings.getSoundFlag()],0, topY,
						UiUtils.screenWidth, 5, true);
			} else {
					UiUtils.drawCenteredText(g, TextStrings.getString(30)+" "+volumeLabels[settings.getSoundFlag()],0, topY,
							UiUtils.screenWidth, 1, true);
			}
			break;
		}
	}

	/**
	 * Right-aligns text 3 px from the right edge and lineHeight + 2 px above the bottom, in style
	 * 1 without centering.
	 */
	private static void drawFooter(Graphics g, String text) {
		UiUtils.drawCenteredText(g, text, UiUtils.screenWidth
				- UiUtils.textWidth(text, 1) - 3, UiUtils.screenHeight
				- UiUtils.lineHeight - 2, UiUtils.screenWidth, 1, false);
	}

	protected final void keyPressed(int keyCode) {

		if (demoExpired) {
			midlet.destroyApp(true);
		}

		// The main list reads keys through getGameAction and Canvas.KEY_NUM codes; the other
		// screens compare raw codes against UiUtils key fields.
		switch (screenState) {

		case SCREEN_COMMANDS:
			
			if (getGameAction(keyCode) == UP || keyCode == Canvas.KEY_NUM2) {
				// Up from the first visible entry wraps to 6 (exit) and down from 6 wraps back to
				// 7 - length; with six items, up from 1 gives 0, which is below the bound, so the
				// cursor becomes 6.
				if (menuCursor - 1 >= 7 - menuItemIds.length) {
					--menuCursor;
				} else {
					menuCursor = 6;
				}
			} else if (getGameAction(keyCode) == DOWN || keyCode == Canvas.KEY_NUM8) {
				if (menuCursor + 1 < 7) {
					++menuCursor;
				} else {
					menuCursor = 7 - menuItemIds.length;
				}
			} else if ((getGameAction(keyCode) == FIRE) || (keyCode == Canvas.KEY_NUM5)) {
				activateSelected();
			}
			break;

		case SCREEN_INFO:
		case SCREEN_HELP:
			// Scrolling down needs the moreAvailable flag from the last paint, and scrolling up
			// stops at 0.
			if (moreAvailable && (keyCode == UiUtils.keyDown || keyCode == UiUtils.key8)) {
				++scrollIndex;
			}
			if (scrollIndex > 0 && (keyCode == UiUtils.keyUp || keyCode == UiUtils.key2)) {
				--scrollIndex;
			}
			// Any of these keys returns to the main list; activateSelected resets the scroll
			// position when either screen is opened again.
			if (keyCode == UiUtils.key5 || keyCode == UiUtils.softKeyLeft || keyCode == UiUtils.softKeyRight
					|| keyCode == UiUtils.keyStar || keyCode == UiUtils.keyHash || getGameAction(keyCode) == FIRE) {
				screenState = SCREEN_COMMANDS;
			}
			break;
		case SCREEN_HIGH_SCORES:
			if (keyCode == UiUtils.key5 || keyCode == UiUtils.softKeyLeft || keyCode == UiUtils.softKeyRight
					|| keyCode == UiUtils.keyStar || keyCode == UiUtils.keyHash || getGameAction(keyCode) == FIRE) {
				screenState = SCREEN_COMMANDS;
			}
			break;
		case SCREEN_OPTIONS:
			// Up and down cycle rows 1 and 2, left subtracts one from the selected setting, 5,
			// right, 6 or fire add one, and the soft keys, star or hash go back to the main list.
			if ((keyCode == UiUtils.keyUp) || (keyCode == UiUtils.key2)) {
				if (optionCursor - 1 >= 1) {
					--optionCursor;
				} else {
					optionCursor = 2;
				}
			} else if (keyCode == UiUtils.keyDown || keyCode == UiUtils.key8) {
					if (optionCursor + 1 < 3) {
						++optionCursor;
					} else {
					optionCursor = 1;
				}
			} else if (keyCode == UiUtils.keyLeft || keyCode == UiUtils.key4) {
				adjustSetting(-1);
			} else if (keyCode == UiUtils.softKeyLeft || keyCode == UiUtils.softKeyRight || keyCode == UiUtils.keyStar
					|| keyCode == UiUtils.keyHash) {
				optionCursor = 1;
				screenState = SCREEN_COMMANDS;
			} else if (keyCode == UiUtils.key5 || keyCode == UiUtils.keyRight || keyCode == UiUtils.key6
					|| getGameAction(keyCode) == FIRE) {
				adjustSetting(1);
			}
			break;
		}
		// serviceRepaints blocks until paint has run, so moreAvailable matches the new page before
		// the next key arrives.
		repaint();
		serviceRepaints();
	}

	private void activateSelected() {
		// menuCursor values 0 to 6 map to continue, new game, high scores, options, help, info and
		// exit, matching item id 7 - menuCursor.
		switch (menuCursor) {
		case 0:
			continueGame();
			break;
		case 1:
			startNewGame();
			break;
		case 2:
			screenState = SCREEN_HIGH_SCORES;
			break;
		case 3:
			screenState = SCREEN_OPTIONS;
			break;
		case 4:
			// Text screens open on their first page with scrolling down blocked until paint sets
			// moreAvailable.
			moreAvailable = false;
			scrollIndex = 0;
			screenState = SCREEN_HELP;
			break;
		case 5:
			moreAvailable = false;
			scrollIndex = 0;
			screenState = SCREEN_INFO;
			break;
		case 6:
			// A live session that reports wantsExit has its score, board, stage, progress and both
			// pieces copied into savedGame, so continueGame can rebuild it later.
			if (null != session && session.wantsExit()) {
				int score = this.session.getScore();
				int[][] board = this.session.getBoard();
				int stage = this.session.getStage();
				int progress = this.session.getProgress();
				int currentPieceType = this.session.getCurrentPieceType();
				int currentPieceCount = this.session.getCurrentPieceCount();
				int[] currentColors = this.session.getCurrentPieceColors();
				int[] currentColumns = this.session.getCurrentPieceColumns();
				int[] currentRows = this.session.getCurrentPieceRows();
				int nextPieceType = this.session.getNextPieceType();
				int nextPieceCount = this.session.getNextPieceCount();
				int[] nextColors = this.session.getNextPieceColors();
				int[] nextColumns = this.session.getNextPieceColumns();
				int[] nextRows = this.session.getNextPieceRows();

				this.savedGame.setState(score, stage, progress, currentPieceType, currentPieceCount, currentColors, currentColumns, currentRows,
						nextPieceType, nextPieceCount, nextColors, nextColumns, nextRows, board);
			}
			midlet.destroyApp(true);
			break;
		}
	}

	/**
	 * Adds the modulus before % so that stepping down from 0 wraps instead of going negative; with
	 * difficulty 0 and delta -1, (0 - 1 + 2) % 2 = 1.
	 */
	private void adjustSetting(int delta) {
		if (optionCursor == 0) {
			settings.setState((settings.getLevel() + delta + 3) % 3, settings.getDifficulty(), settings.getSoundFlag());
		} else if (optionCursor == 1) {
			settings.setState(settings.getLevel(), (settings.getDifficulty() + delta + 2) % 2, settings.getSoundFlag());
		} else if (optionCursor == 2) {
			settings.setState(settings.getLevel(), settings.getDifficulty(), (settings.getSoundFlag() + delta + 2) % 2);
		}
	}

	private void startNewGame() {
		// The loading screen is painted through serviceRepaints before the store is written and
		// the GameCanvas is built, so it stays visible during that work.
		screenState = SCREEN_BOOTING;
		repaint();
		serviceRepaints();
		savedGame.resetAndSave();

		this.session = new GameCanvas(this.midlet);
		this.session.start();
		this.midlet.getDisplay().setCurrent(this.session);
	}

	private void continueGame() {
		// Continue takes a live session that reports wantsExit and resumes it in place; otherwise
		// it rebuilds one from savedGame.
		if (null != session && session.wantsExit()) {
			// continue existing
			screenState = SCREEN_CONTINUE;
			session.resume();
		} else if (savedGame.hasData()) {
			// restore the game from the record store
			screenState = SCREEN_BOOTING;
			repaint();
			serviceRepaints();
			this.session = new GameCanvas(this.midlet);

			// Score, stage, progress, current piece, next piece and board are all read from
			// savedGame before resetAndSave is called on it, then the session is started.
			this.session.restoreState(savedGame.getScore(), savedGame.getStage(), savedGame.getProgress());
			this.session.setCurrentPiece(savedGame.getPieceType(), savedGame.getPieceColors(), savedGame.getPieceColumns(), savedGame
					.getPieceRows());
			this.session.setNextPiece(savedGame.getNextPieceType(), savedGame.getNextPieceColors(), savedGame.getNextPieceColumns(),
					savedGame.getNextPieceRows());
			this.session.loadBoard(savedGame.getGrid());

			savedGame.resetAndSave();

			session.start();
		}
		// Both branches end by making the session the current display.
		this.midlet.getDisplay().setCurrent(this.session);
	}

	/**
	 * Static so other classes can reach the table without a reference to this canvas.
	 */
	public static HighScoreTable getHighScores() {
		return highScores;
	}

	public final GameSettingsStore getSettings() {
		return settings;
	}

	/**
	 * Repeats the constructor's list setup, so the continue entry appears only when a live session
	 * reports wantsExit or savedGame has data, and the cursor returns to the first visible entry.
	 */
	public final void resetMenu() {
		screenState = SCREEN_COMMANDS;
		if ((null != session && session.wantsExit()) || savedGame.hasData()) {
			this.menuItemIds = new int[7];
			menuItemIds[0] = 7;
			menuItemIds[1] = 6;
			menuItemIds[2] = 5;
			menuItemIds[3] = 4;
			menuItemIds[4] = 3;
			menuItemIds[5] = 2;
			menuItemIds[6] = 1;
		} else {
			this.menuItemIds = new int[6];
			menuItemIds[0] = 6;
			menuItemIds[1] = 5;
			menuItemIds[2] = 4;
			menuItemIds[3] = 3;
			menuItemIds[4] = 2;
			menuItemIds[5] = 1;
		}
		this.menuCursor = 7 - this.menuItemIds.length;
	}
}
