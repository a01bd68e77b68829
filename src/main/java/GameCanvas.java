/*
 * Runs a puzzle on a board whose odd rows sit half a column to the right. A game thread paces
 * frames, turns the latest stored key into moves of the falling piece group, and repaints. The
 * falling group (currentLevel) is placed on the GemBoard when it lands; a type 0 group instead
 * marks its neighbours for removal. resolveMatches scores lines and triangles and queues ring
 * sprites in activeRings. Drawing changes game state: drawRings finishes a match by dropping gems
 * and rechecking for chains, drawStageText counts down the level-end banner and starts the next
 * level, and drawLevelPreview advances the falling group, so paint must run between updates.
 * Progress toward progressTarget steps through stageSequence, and the public getters and setters
 * let score, stage, board and pieces be saved and restored.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Game canvas: runs the game loop, handles input and draws the board. */
public final class GameCanvas
extends Canvas
implements Runnable {
    /**
     * Indexed by stage. In advanceStage and drawStageText, 1 adds a block kind, 0 raises speed and
     * 2 raises the PieceGroup level; 4 takes none of those branches. stage starts at 1, so the
     * first advance reads index 2. Once stage passes the last index, each advance only doubles
     * progressTarget.
     */
    private final int[] stageSequence = new int[]{4, 4, 2, 0, 1, 2, 0, 2, 0, 1, 2, 2, 0, 2, 2, 0};
    /**
     * Pixel lift of each speed-banner column is bannerLifts[i] * lift / 3, where lift grows to 7.
     * Example: the last column rises 13 * 7 / 3 = 30 pixels.
     */
    private final int[] bannerLifts = new int[]{1, 2, 3, 5, 8, 13};
    /**
     * Tile colors for the six columns of the speed-up banner, in the same order as bannerLifts.
     */
    private final int[] bannerColors = new int[]{3, 3, 1, 1, 2, 2};
    private ArcticBlueGamesMidlet midlet;
    /**
     * Gates frame work in run and input in keyPressed; drawGameOver clears it when the game ends.
     */
    private boolean running;
    private boolean quitRequested;
    /**
     * Set once the game-over sequence completes, so wantsExit then returns false.
     */
    private boolean finished;
    /**
     * run keeps looping only while this field still names the running thread, so nulling it or
     * replacing it ends the older loop.
     */
    private Thread gameThread;
    private SoundPlayer soundPlayer;
    private NumberBox scoreKeeper;
    private Image bottomBarImage;
    private Image tileImage;
    private Image ringImage;
    private Image cloudImage;
    private Image shadowImage;
    private Image arrowRightImage;
    private Image arrowLeftImage;
    private Image footerImage;
    private Image cornerImage;
    private Image emptyPegImage;
    private Image pegSpriteSheet;
    private Image scoreIcon;
    private Image comboIcon;
    private GemBoard board;
    /**
     * The group that is falling now; nextLevel is the one shown in the corner preview.
     */
    private PieceGroup currentLevel;
    private PieceGroup nextLevel;
    private boolean showingIntro;
    private Random random;
    private boolean levelEnding;
    /**
     * Frames left in the level-end banner; it starts at 20, and the value 20 also marks the first
     * banner frame, on which advanceStage runs.
     */
    private int endingTimer;
    /**
     * Ring sprites of a match or blast that is being animated. While it is non-empty, updateGame
     * ignores input and drawFrame draws rings instead of the falling group.
     */
    private Vector activeRings;
    private DisplayList effectPool;
    private int lastPoints;
    /**
     * Index into levelImageIds for bottomBarImage; advanceStage raises it at stages 5 and 10.
     */
    private int levelIndex;
    /**
     * Number of lines plus triangles needed to finish a level. It starts at 8 and is only ever
     * doubled.
     */
    private int progressTarget;
    /**
     * True from swapLevels until layoutLevel has computed preview positions for the new nextLevel.
     */
    private boolean layoutPending;
    /**
     * -1, 0 or 1: set by a left or right move in updateGame and reset to 0 after one drawn frame.
     */
    private int arrowDirection;
    private int frameCount;
    private int tickCount;
    /**
     * Each step shortens the target frame period in run by 10 ms.
     */
    private int speed;
    private int progress;
    private int totalProgress;
    /**
     * Upward drift, in pixels, of the score text over a match; it grows by 2 per frame and is
     * reset when the rings finish.
     */
    private int scrollOffset;
    private int comboCount;
    /**
     * Horizontal gap on each side that centres the board; the progress bars are drawn in it.
     */
    private static int sideMargin;
    private static int MAX_CLOUDS;
    private int[] cloudX;
    private int[] cloudY;
    private int[] cloudSpeed;
    private int cloudCount;
    /**
     * Image ids of the bottom bar for each level index, chosen in the constructor by screen width.
     */
    private static int[] levelImageIds;
    /**
     * Latest key code from keyPressed or keyRepeated, consumed and cleared by updateGame; a later
     * key overwrites an earlier one that was not yet handled.
     */
    private int pendingKey;
    /**
     * Set when the game ends. paint then runs drawGameOver, updateGame stops being called, and run
     * waits 50 ms per frame.
     */
    private boolean paused;
    /**
     * Height of the black bars that close in from the top and bottom in drawGameOver.
     */
    private int fadeHeight;
    private int stage;
    /**
     * True while a type 0 blast is animating; drawRings then draws no score text.
     */
    private boolean comboShowing;
    private long frameTime;
    private Image backgroundImage;
    /**
     * Preview pixel positions for up to four cells, filled by layoutLevel and read by drawPegs.
     */
    int[] xPositions;
    int[] yPositions;

    /**
     * Images must be loaded first: on narrow screens the tile strip sets the UiUtils grid metrics,
     * which boardRows, the peg size and sideMargin then depend on. The first group is built as
     * nextLevel, laid out for the corner preview, and then promoted by swapLevels.
     */
    public GameCanvas(ArcticBlueGamesMidlet midlet) {
        this.lastPoints = -1;
        this.levelIndex = -1;
        this.progressTarget = 0;
        this.layoutPending = true;
        this.fadeHeight = 0;
        this.xPositions = new int[4];
        this.yPositions = new int[4];
        this.midlet = midlet;
        this.running = true;
        this.finished = false;
        this.showingIntro = true;
        this.frameCount = 0;
        this.scoreKeeper = new NumberBox();
        this.levelEnding = false;
        this.endingTimer = 20;
        this.activeRings = new Vector();
        this.cloudX = new int[MAX_CLOUDS];
        this.cloudY = new int[MAX_CLOUDS];
        this.cloudSpeed = new int[MAX_CLOUDS];
        this.cloudCount = 0;
        for (int i = 0; i < MAX_CLOUDS; ++i) {
            this.cloudX[i] = 0;
            this.cloudY[i] = 0;
            this.cloudSpeed[i] = 0;
        }
        this.stage = 1;
        // Example: difficulty 3 gives speed 2, so run aims at 120 - 20 = 100 ms per frame.
        this.speed = midlet.getMenu().getSettings().getDifficulty() - 1;
        this.levelIndex = 0;
        this.progressTarget = 8;
        try {
            // On narrow screens the grid metrics come from the tile strip. The strip holds 7 cells
            // side by side. Example: an 84x12 strip gives cell width 12, cellHeight 12, rowSpacing 9
            // and rowOverlap 3.
            if (UiUtils.screenWidth < 176) {
                this.tileImage = ImageLoader.loadImage(12);
                UiUtils.cellWidth = this.tileImage.getWidth() / 7;
                UiUtils.columnWidth = UiUtils.cellWidth;
                UiUtils.columnOverlap = 0;
                UiUtils.cellHeight = this.tileImage.getHeight();
                UiUtils.rowSpacing = 3 * UiUtils.cellHeight / 4;
                UiUtils.rowOverlap = UiUtils.cellHeight - UiUtils.rowSpacing;
                this.ringImage = ImageLoader.loadImage(17);
                this.cloudImage = ImageLoader.loadImage(14);
                this.shadowImage = ImageLoader.loadImage(35);
                this.arrowLeftImage = ImageLoader.loadImage(33);
                this.arrowRightImage = ImageLoader.loadImage(34);
                this.footerImage = ImageLoader.loadImage(8);
                this.cornerImage = ImageLoader.loadImage(9);
                this.emptyPegImage = ImageLoader.loadImage(23);
                this.pegSpriteSheet = ImageLoader.loadImage(24);
                this.scoreIcon = ImageLoader.loadImage(27);
                this.comboIcon = ImageLoader.loadImage(28);
                levelImageIds = new int[]{1, 2, 4};
                this.bottomBarImage = ImageLoader.loadImage(levelImageIds[this.levelIndex]);
            } else {
                this.tileImage = ImageLoader.loadImage(11);
                this.ringImage = ImageLoader.loadImage(16);
                this.cloudImage = ImageLoader.loadImage(14);
                this.shadowImage = ImageLoader.loadImage(35);
                this.arrowLeftImage = ImageLoader.loadImage(33);
                this.arrowRightImage = ImageLoader.loadImage(34);
                this.footerImage = ImageLoader.loadImage(7);
                this.cornerImage = ImageLoader.loadImage(9);
                this.emptyPegImage = ImageLoader.loadImage(22);
                this.pegSpriteSheet = ImageLoader.loadImage(24);
                this.scoreIcon = ImageLoader.loadImage(27);
                this.comboIcon = ImageLoader.loadImage(28);
                levelImageIds = new int[]{1, 2, 3};
                this.bottomBarImage = ImageLoader.loadImage(levelImageIds[this.levelIndex]);
            }
        } catch (Exception ex) {
            UiUtils.showError(midlet.getDisplay(), "Could not create images. ", ex);
        }
        // Rounds up, so a partly visible last row still counts. Example: screenHeight 208 and
        // rowSpacing 9 give (208 + 8) / 9 = 24 rows.
        UiUtils.boardRows = (UiUtils.screenHeight + UiUtils.rowSpacing - 1) / UiUtils.rowSpacing;
        // The peg sprite sheet holds 7 frames side by side; pegWidth is one frame and is used by
        // layoutLevel and drawPegs.
        UiUtils.pegHeight = this.pegSpriteSheet.getHeight();
        UiUtils.pegWidth = this.pegSpriteSheet.getWidth() / 7;
        try {
            this.soundPlayer = new SoundPlayer(ImageLoader.loadSound(10), "audio/midi");
        } catch (Exception ex) {
            UiUtils.showError(midlet.getDisplay(), "Could not create sound player. ", ex);
        }
        ScreenMode.setFullScreen(this, true);
        // screen geometry calculations
        sideMargin = (UiUtils.screenWidth - (UiUtils.columnWidth * UiUtils.boardColumns + UiUtils.columnWidth / 2)) / 2;
        this.random = new Random(System.currentTimeMillis());
        this.effectPool = new DisplayList();
        this.board = new GemBoard();
        // The block-kind count and level in PieceGroup are static and are raised by advanceStage,
        // so they are reset here for a new game.
        PieceGroup.resetBlockKinds();
        PieceGroup.resetLevel();
        this.currentLevel = null;
        this.nextLevel = new PieceGroup(this.board);
        // Lays out nextLevel before swapLevels promotes it. The preview positions then belong to
        // currentLevel, which drawPegs shows while layoutPending is true.
        this.layoutLevel();
        this.swapLevels();
        this.scrollOffset = 0;
        this.comboCount = 0;
        this.pendingKey = 0;
        this.paused = false;
        this.comboShowing = false;
        int i = 0;
        // vertical gradient background, darker in the side margins
        int bgWidth = UiUtils.screenWidth;
        int bgHeight = UiUtils.screenHeight;
        // One RGB int per pixel; createRGBImage below is told there is no alpha.
        int[] bar = new int[bgWidth * bgHeight];
        for (int y = 0; y < bgHeight; ++y) {
            for (int x = 0; x < bgWidth; ++x) {
                if (sideMargin > 0 && (x < sideMargin || x >= bgWidth - sideMargin)) {
                    // Each channel runs linearly from its top value at y = 0 to its bottom value
                    // at y = bgHeight. Example: in the centre area the red channel at y = bgHeight
                    // / 2 is (3 + 179) / 2 = 91.
                    bar[y * bgWidth + x] = (3 * (bgHeight - y) + 157 * y) / bgHeight << 16 | (44 * (bgHeight - y) + 193 * y) / bgHeight << 8 | (199 * (bgHeight - y) + 227 * y) / bgHeight;
                    continue;
                }
                bar[y * bgWidth + x] = (3 * (bgHeight - y) + 179 * y) / bgHeight << 16 | (48 * (bgHeight - y) + 218 * y) / bgHeight << 8 | (215 * (bgHeight - y) + 248 * y) / bgHeight;
            }
        }
        this.backgroundImage = Image.createRGBImage(bar, bgWidth, bgHeight, false);
    }

    /**
     * The new nextLevel is not laid out here; layoutPending defers that to updateGame, so the
     * preview keeps showing the group that just began to fall.
     */
    private void swapLevels() {
        this.currentLevel = this.nextLevel;
        this.layoutPending = true;
        this.nextLevel = new PieceGroup(this.board);
    }

    /**
     * The music is started here only when the sound flag is 1; run also calls start on the sound
     * player on each active frame under the same condition.
     */
    public final void start() {
        this.running = true;
        this.quitRequested = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
        int soundMode = this.midlet.getMenu().getSettings().getSoundFlag();
        if (soundMode == 1 && this.soundPlayer != null) {
            try {
                this.soundPlayer.start();
            } catch (Exception e) {
                UiUtils.showError(this.midlet.getDisplay(), "Could not start sound player. ", e);
            }
        }
    }

    /**
     * Target frame period is 120 - 10 * speed ms. Example: speed 2 and a 30 ms frame wait 70 ms,
     * while a frame that takes 100 ms or more only yields. While paused, the loop repaints every
     * 50 ms, so drawGameOver keeps advancing.
     */
    @Override
    public final void run() {
        long startTime;
        Thread thread = Thread.currentThread();
        while (thread == this.gameThread) {
            startTime = System.currentTimeMillis();
            // A hidden canvas or a stopped game skips all work for this pass, with no wait before
            // the next check.
            if (!this.isShown() || !this.running) continue;
            if (this.soundPlayer != null && this.midlet.getMenu().getSettings().getSoundFlag() == 1) {
                try {
                    this.soundPlayer.start();
                } catch (Exception ex) {
                    UiUtils.showError(this.midlet.getDisplay(), "Could not start the sound. ", ex);
                }
            }
            ++this.frameCount;
            if (!this.paused) {
                this.updateGame();
            }
            this.repaint();
            // serviceRepaints blocks until paint has finished, so the state changes made while
            // drawing are done before the next updateGame, and frameTime includes drawing.
            this.serviceRepaints();
            if (!this.paused) {
                this.frameTime = System.currentTimeMillis() - startTime;
                int speedBonus = this.speed * 10;
                if (this.frameTime < 120 - speedBonus) {
                    // Nothing in this class calls notify, so this wait acts as a timed sleep.
                    synchronized (this) {
                        try {
                            this.wait(120 - speedBonus - this.frameTime);
                        } catch (InterruptedException interruptedException) {}
                        continue;
                    }
                }
                Thread.yield();
                continue;
            }
            synchronized (this) {
                try {
                    this.wait(50L);
                } catch (InterruptedException interruptedException) {
                }
            }
        }
    }

    /**
     * Handles one of three modes. During the level-end banner a key shortens it; on the intro
     * screen any key dismisses it; otherwise, when no rings are animating, the key moves the
     * group, gravity applies every fourth frame, and a landed group is resolved.
     */
    private void updateGame() {
        if (this.levelEnding) {
            if (this.pendingKey != 0) {
                // Skipping only works once the banner has been drawn at least twice. drawStageText
                // lowers the timer from 20 to 19 on the first frame, and a key at 19 is dropped;
                // from 18 down, a key sets the timer to 0 and the banner ends on its next draw.
                if (this.endingTimer < 19) {
                    this.endingTimer = 0;
                }
                this.pendingKey = 0;
            }
        } else if (this.showingIntro) {
            if (this.pendingKey != 0) {
                this.showingIntro = false;
                this.pendingKey = 0;
            }
        } else if (this.activeRings.size() == 0) {
            // Both the arrow keys and the numeric keys 4, 6, 8, 2 and 5 are accepted; fire was
            // mapped to keyFire in keyPressed.
            int key = this.pendingKey;
            if (key == UiUtils.keyLeft || key == UiUtils.key4) {
                this.currentLevel.moveLeft();
                this.arrowDirection = -1;
            }
            if (key == UiUtils.keyRight || key == UiUtils.key6) {
                this.currentLevel.moveRight();
                this.arrowDirection = 1;
            }
            if (key == UiUtils.keyDown || key == UiUtils.key8) {
                this.currentLevel.swapPositions();
            }
            if (key == UiUtils.keyUp || key == UiUtils.key2) {
                this.currentLevel.fall(1);
            }
            if (key == UiUtils.keyFire || key == UiUtils.key5) {
                this.currentLevel.drop();
            }
            this.pendingKey = 0;
            // Every fourth frame the piece gets the same fall(1) call the up key makes, with or
            // without input. That is also when the next preview layout is checked.
            if (this.frameCount % 4 == 0) {
                this.currentLevel.fall(1);
                // The preview is relaid on the first gravity tick after a swap on which the
                // group's last cell is still above the bottom two rows.
                if (this.layoutPending && this.currentLevel.getRow(this.currentLevel.getCount() - 1) < UiUtils.boardRows - 2) {
                    this.layoutLevel();
                }
            }
            // tickCount advances only on updates where every cell has stopped, so a group must be
            // reported stopped on four such updates before it is resolved.
            if (this.currentLevel.allStopped() && ++this.tickCount % 4 == 0) {
                this.tickCount = 0;
                // A type 0 group is not placed on the board. It marks up to seven cells around its
                // first cell for removal, and a ring sprite is added for each cell that was
                // marked.
                if (this.currentLevel.getType() == 0) {
                    AnimatedSprite cursor;
                    this.comboShowing = true;
                    int offset = 0;
                    // When the group's row leans right, the same-row neighbours sit half a column
                    // further right. The rows above and below then use no shift and the columns
                    // col and col + 1. Otherwise they use a half-column shift and the columns col
                    // - 1 and col.
                    if (this.currentLevel.isLeaningRight(0)) {
                        offset = UiUtils.columnWidth / 2;
                    }
                    if (this.board.markForRemoval(this.currentLevel.getColumn(0), this.currentLevel.getRow(0))) {
                        cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                        cursor.setPosition(offset + sideMargin + this.currentLevel.getColumn(0) * UiUtils.columnWidth, this.currentLevel.getRow(0) * UiUtils.rowSpacing);
                        this.effectPool.add(cursor);
                        this.activeRings.addElement(cursor);
                    }
                    if (this.board.markForRemoval(this.currentLevel.getColumn(0) - 1, this.currentLevel.getRow(0))) {
                        cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                        cursor.setPosition(offset + sideMargin + (this.currentLevel.getColumn(0) - 1) * UiUtils.columnWidth, this.currentLevel.getRow(0) * UiUtils.rowSpacing);
                        this.effectPool.add(cursor);
                        this.activeRings.addElement(cursor);
                    }
                    if (this.board.markForRemoval(this.currentLevel.getColumn(0) + 1, this.currentLevel.getRow(0))) {
                        cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                        cursor.setPosition(offset + sideMargin + (this.currentLevel.getColumn(0) + 1) * UiUtils.columnWidth, this.currentLevel.getRow(0) * UiUtils.rowSpacing);
                        this.effectPool.add(cursor);
                        this.activeRings.addElement(cursor);
                    }
                    int rowOffset = 0;
                    rowOffset = offset != 0 ? 0 : UiUtils.columnWidth / 2;
                    if (this.board.markForRemoval(this.currentLevel.getColumn(0), this.currentLevel.getRow(0) - 1)) {
                        cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                        cursor.setPosition(rowOffset + sideMargin + this.currentLevel.getColumn(0) * UiUtils.columnWidth, (this.currentLevel.getRow(0) - 1) * UiUtils.rowSpacing);
                        this.effectPool.add(cursor);
                        this.activeRings.addElement(cursor);
                    }
                    if (this.board.markForRemoval(this.currentLevel.getColumn(0), this.currentLevel.getRow(0) + 1)) {
                        cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                        cursor.setPosition(rowOffset + sideMargin + this.currentLevel.getColumn(0) * UiUtils.columnWidth, (this.currentLevel.getRow(0) + 1) * UiUtils.rowSpacing);
                        this.effectPool.add(cursor);
                        this.activeRings.addElement(cursor);
                    }
                    int step = 0;
                    step = rowOffset == 0 ? 1 : -1;
                    if (this.board.markForRemoval(this.currentLevel.getColumn(0) + step, this.currentLevel.getRow(0) - 1)) {
                        cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                        cursor.setPosition(rowOffset + sideMargin + (this.currentLevel.getColumn(0) + step) * UiUtils.columnWidth, (this.currentLevel.getRow(0) - 1) * UiUtils.rowSpacing);
                        this.effectPool.add(cursor);
                        this.activeRings.addElement(cursor);
                    }
                    if (this.board.markForRemoval(this.currentLevel.getColumn(0) + step, this.currentLevel.getRow(0) + 1)) {
                        cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                        cursor.setPosition(rowOffset + sideMargin + (this.currentLevel.getColumn(0) + step) * UiUtils.columnWidth, (this.currentLevel.getRow(0) + 1) * UiUtils.rowSpacing);
                        this.effectPool.add(cursor);
                        this.activeRings.addElement(cursor);
                    }
                } else {
                    // Cells still above the top edge (negative row) are dropped, not placed; the
                    // board is then checked for matches, game over or level end.
                    for (int i = 0; i < this.currentLevel.getCount(); ++i) {
                        if (this.currentLevel.getRow(i) < 0) continue;
                        this.board.placeGem(this.currentLevel.getColumn(i), this.currentLevel.getRow(i), this.currentLevel.getColor(i), this.currentLevel.getHalfOffsetX(i), this.currentLevel.getHalfOffsetY(i), this.currentLevel.getVelocityX(i), this.currentLevel.getVelocityX(i));
                    }
                    this.checkLevelState();
                }
                // Runs after both a blast and a placement, so a new group starts falling once the
                // old one is resolved.
                this.swapLevels();
            }
        }
    }

    /**
     * While paused, paint plays the game-over sequence. The intro appears only from the third frame
     * on, so the board is drawn first.
     */
    @Override
    protected final void paint(Graphics g) {
        if (!this.paused) {
            if (this.showingIntro && this.frameCount >= 3) {
                this.drawIntro(g);
                return;
            }
            // During the intro, frames 0 to 2 draw the game view instead.
            this.drawFrame(g);
            return;
        }
        this.drawGameOver(g);
    }

    /**
     * Draws the game area and finishes with exactly one of three layers: the falling group, the
     * stage banner, or the ring animation. Each of these changes state, so the order of calls here
     * matters.
     */
    private void drawFrame(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        // On a canvas larger than the game area, the drawing is translated to centre it and framed
        // with a white outline. The translation is applied only when the current offset differs
        // from the centring offset.
        if (this.getWidth() > UiUtils.screenWidth || this.getHeight() > UiUtils.screenHeight) {
            if (graphics.getTranslateX() != (this.getWidth() - UiUtils.screenWidth) / 2) {
                graphics.translate((this.getWidth() - UiUtils.screenWidth) / 2, 0);
            }
            if (graphics.getTranslateY() != (this.getHeight() - UiUtils.screenHeight) / 2) {
                graphics.translate(0, (this.getHeight() - UiUtils.screenHeight) / 2);
            }
            graphics.setColor(255, 255, 255);
            graphics.drawRect(-1, -1, UiUtils.screenWidth + 1, UiUtils.screenHeight + 1);
        }
        graphics.setClip(0, 0, UiUtils.screenWidth, UiUtils.screenHeight);
        graphics.setColor(9399870);
        // Two solid fills: one to the right of the bottom bar's width, and one in the strip to its
        // left.
        graphics.fillRect(this.bottomBarImage.getWidth(), 0, UiUtils.screenWidth, UiUtils.screenHeight);
        graphics.setColor(7121872);
        graphics.fillRect(0, 0, this.bottomBarImage.getWidth(), UiUtils.screenHeight);
        this.drawBackgroundImage(graphics);
        this.drawClouds(graphics);
        this.drawProgressBars(graphics);
        this.drawBottomBar(graphics);
        if (this.levelIndex == 2) {
            this.drawProgressBars(graphics);
        }
        this.drawFooter(graphics);
        this.drawPegs(graphics);
        this.drawBoard(graphics);
        if (this.activeRings.size() == 0 && !this.levelEnding) {
            this.drawLevelPreview(graphics);
        } else if (this.activeRings.size() == 0 && this.levelEnding) {
            // endingTimer is still 20 only on the first banner frame, so the stage advances once
            // per level end; drawStageText lowers the timer right after.
            if (this.endingTimer == 20) {
                this.advanceStage();
            }
            this.drawStageText(this.stage, graphics);
        } else {
            this.drawRings(graphics);
        }
    }

    /**
     * The bar image is swapped by advanceStage at stages 5 and 10; the clip is saved before
     * drawing and restored after.
     */
    private void drawBottomBar(Graphics graphics) {
        int clipY = graphics.getClipY();
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The bar is centred| BOTTOM: the bar is centred on the bottom edge.
        graphics.drawImage(this.bottomBarImage, UiUtils.screenWidth / 2, UiUtils.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Keeps up to MAX_CLOUDS clouds drifting right across the upper part of the screen. A new one
     * appears off the left edge with roughly a 1 in 120 chance per frame; one that reaches the
     * right edge is removed by shifting the later entries down.
     */
    private void drawClouds(Graphics graphics) {
        if (this.cloudCount < MAX_CLOUDS && this.random.nextInt() % 120 == 0) {
            this.cloudX[this.cloudCount] = 0 - this.cloudImage.getWidth();
            int y = 0;
            // pick a height that no other cloud uses
            do {
                // Example: a screen height of 208 gives 5 * 208 / 8 = 130, so y ranges from 0 to
                // 129.
                y = Math.abs(this.random.nextInt() % (5 * UiUtils.screenHeight / 8));
                if (this.cloudCount == 0) break;
            } while (this.cloudCount != 0 && (this.cloudCount < 1 || y >= this.cloudY[0] && y <= this.cloudY[0] || this.cloudCount >= 2 && y >= this.cloudY[1] && y <= this.cloudY[1]));
            this.cloudY[this.cloudCount] = y;
            // Any int % 1 is 0, so every cloud gets speed 2 and moves one pixel on each even
            // frame.
            this.cloudSpeed[this.cloudCount] = Math.abs(this.random.nextInt() % 1) + 2;
            ++this.cloudCount;
        }
        for (int i = 0; i < this.cloudCount; ++i) {
            if (this.cloudX[i] < UiUtils.screenWidth) {
                if (this.frameCount % this.cloudSpeed[i] == 0) {
                    this.cloudX[i] = this.cloudX[i] + 1;
                }
                graphics.drawImage(this.cloudImage, this.cloudX[i], this.cloudY[i], Graphics.TOP | Graphics.LEFT);
                continue;
            }
            // The --i below makes the loop recheck the same index, which now holds the next cloud
            // after the shift.
            this.cloudX[i] = 0;
            this.cloudY[i] = 0;
            this.cloudSpeed[i] = 0;
            for (int j = i; j < this.cloudCount - 1; ++j) {
                this.cloudX[j] = this.cloudX[j + 1];
                this.cloudY[j] = this.cloudY[j + 1];
                this.cloudSpeed[j] = this.cloudSpeed[j + 1];
            }
            --this.cloudCount;
            --i;
        }
    }

    /**
     * Draws every non-empty cell as one frame of the tile strip, with a shadow below it. Cells
     * listed by getMatched are left out, because rings are drawn over them. board.shuffle runs
     * after every board draw.
     */
    private void drawBoard(Graphics graphics) {
        int clipY = graphics.getClipY();
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        Vector vector = this.board.getMatched();
        for (int row = 0; row < UiUtils.boardRows; ++row) {
            int rowOffset = 0;
            if (row % 2 == 1) {
                rowOffset = UiUtils.cellWidth / 2;
            }
            for (int col = 0; col < UiUtils.boardColumns; ++col) {
                int color;
                // Colors start at 1 on the board and 0 means empty, so color here is the 0-based
                // frame index, and empty cells give -1 and are skipped.
                if ((color = this.board.getColor(col, row) - 1) < 0) continue;
                int matched = 0;
                for (int j = 0; j < vector.size(); ++j) {
                    // Matched cells are encoded as row * boardColumns + col. Example: with 10
                    // columns, 23 is row 2, column 3.
                    int matchedCol = (Integer)vector.elementAt(j) % UiUtils.boardColumns;
                    int matchedRow = ((Integer)vector.elementAt(j)).intValue() / UiUtils.boardColumns;
                    if (row != matchedRow || col != matchedCol) continue;
                    matched = 1;
                    break;
                }
                if (matched == 1) continue;
                int x = rowOffset + sideMargin + col * UiUtils.columnWidth + this.board.getOffsetX(col, row);
                int y = row * UiUtils.rowSpacing + this.board.getOffsetY(col, row);
                graphics.setClip(x, y, UiUtils.columnWidth + UiUtils.columnOverlap, UiUtils.screenHeight);
                // The clip is one frame wide, and the strip is shifted left by color frames so
                // that frame falls inside it. Example: color index 2 with a 16-pixel frame and no
                // overlap draws the strip 32 pixels left.
                graphics.drawImage(this.tileImage, x - color * (UiUtils.columnWidth + UiUtils.columnOverlap), y, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(x + (UiUtils.columnWidth + UiUtils.columnOverlap) / 2 - 1, y + (UiUtils.rowSpacing + UiUtils.rowOverlap), this.shadowImage.getWidth(), UiUtils.screenHeight);
                graphics.drawImage(this.shadowImage, x + (UiUtils.columnWidth + UiUtils.columnOverlap) / 2 - 2, y + (UiUtils.rowSpacing + UiUtils.rowOverlap), Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        this.board.shuffle();
    }

    /**
     * Steps each ring sprite one frame until it reaches its last frame, and shows the points for a
     * match. When any sprite has reached its last frame, gems drop, all rings are removed, and
     * checkLevelState runs again; new matches from the drop then start another ring round with a
     * higher comboCount.
     */
    private void drawRings(Graphics graphics) {
        if (this.activeRings.size() > 0) {
            int animationDone = 0;
            int first = 0;
            for (int i = this.activeRings.size() - 1; i >= 0; --i) {
                if (((AnimatedSprite)this.activeRings.elementAt(i)).getFrameIndex() != ((AnimatedSprite)this.activeRings.elementAt(i)).getFrameCount() - 1) {
                    ((AnimatedSprite)this.activeRings.elementAt(i)).nextFrame();
                } else {
                    animationDone = 1;
                }
                this.effectPool.paint(graphics, 0, 0);
            }
            graphics.setColor(0xffffff);
            // Score text follows the first ring and rises 2 pixels per frame. The combo line is
            // added only from the second match in a chain.
            if (!this.comboShowing) {
                first = 0;
                String points = String.valueOf(this.lastPoints);
                if (this.comboCount > 1) {
                    String comboText = "combo x" + this.comboCount;
                    graphics.drawImage(this.comboIcon, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosX() + 22, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosY() + 30 - this.scrollOffset + UiUtils.fontHeight(6) / 2, Graphics.HCENTER | Graphics.VCENTER);
                    UiUtils.drawCenteredText(graphics, comboText, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosX() - 15, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosY() + 30 - this.scrollOffset, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosX() + 60, 6, true);
                }
                graphics.drawImage(this.scoreIcon, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosX() + 22, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosY() + 15 - this.scrollOffset + UiUtils.fontHeight(6) / 2, Graphics.HCENTER | Graphics.VCENTER);
                UiUtils.drawCenteredText(graphics, points, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosX() - 15, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosY() + 15 - this.scrollOffset, ((AnimatedSprite)this.activeRings.elementAt(first)).getPosX() + 60, 6, true);
                this.scrollOffset += 2;
            }
            if (animationDone == 1) {
                this.comboShowing = false;
                // Gems fall only after the animation, so the rings cover the matched cells until
                // then; the recheck below is what finds chain matches.
                this.board.dropGems();
                this.scrollOffset = 0;
                for (int i = this.activeRings.size() - 1; i >= 0; --i) {
                    this.effectPool.remove((AnimatedSprite)this.activeRings.elementAt(i));
                    this.activeRings.removeElementAt(i);
                }
                this.checkLevelState();
            }
        }
    }

    /**
     * Draws the falling group, currentLevel, cell by cell from the tile strip with a shadow or a
     * move arrow under each cell. It then calls updateAll on the group, so the group advances once
     * per drawn frame.
     */
    private void drawLevelPreview(Graphics graphics) {
        int clipY = graphics.getClipY();
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int[] rows = new int[this.currentLevel.getCount()];
        int[] cols = new int[this.currentLevel.getCount()];
        int[] order = new int[this.currentLevel.getCount()];
        int offset = 0;
        for (int i = 0; i < this.currentLevel.getCount(); ++i) {
            rows[i] = this.currentLevel.getRow(i);
            cols[i] = this.currentLevel.getColumn(i);
            order[i] = i;
        }
        for (int i = 0; i < this.currentLevel.getCount(); ++i) {
            offset = 0;
            if (this.currentLevel.isLeaningRight(i)) {
                offset = UiUtils.cellWidth / 2;
            }
            int index = order[i];
            int drop = 0;
            if (!this.currentLevel.isDone() && this.currentLevel.hasMoved(order[i])) {
                // A cell that just moved slides down in quarter steps across the four-frame cycle. Example:
                // rowSpacing 12 gives offsets 12, 9, 6, 3.
                drop = UiUtils.rowSpacing - this.frameCount % 4 * UiUtils.rowSpacing / 4;
            }
            // Cells above the board or below its last row are not drawn.
            if (this.currentLevel.getRow(index) < 0 || this.currentLevel.getRow(index) >= UiUtils.boardRows) continue;
            if (this.currentLevel.getRow(index) >= UiUtils.boardRows - 2) {
                graphics.setClip(offset + sideMargin + this.currentLevel.getColumn(index) * UiUtils.columnWidth + this.currentLevel.getHalfOffsetX(index), this.currentLevel.getHalfOffsetY(index) + drop, UiUtils.columnWidth + UiUtils.columnOverlap, UiUtils.screenHeight - (this.currentLevel.getHalfOffsetY(index) + drop));
            } else {
                graphics.setClip(offset + sideMargin + this.currentLevel.getColumn(index) * UiUtils.columnWidth + this.currentLevel.getHalfOffsetX(index), this.currentLevel.getRow(index) * UiUtils.rowSpacing + this.currentLevel.getHalfOffsetY(index) + drop, UiUtils.columnWidth + UiUtils.columnOverlap, UiUtils.screenHeight);
            }
            graphics.drawImage(this.tileImage, offset + sideMargin + this.currentLevel.getColumn(index) * UiUtils.columnWidth - (this.currentLevel.getColor(i) - 1) * (UiUtils.columnWidth + UiUtils.columnOverlap) + this.currentLevel.getHalfOffsetX(index), this.currentLevel.getRow(index) * UiUtils.rowSpacing + this.currentLevel.getHalfOffsetY(index) + drop, Graphics.TOP | Graphics.LEFT);
            Image image = null;
            int arrowOffset = 0;
            // After a move the arrow replaces the shadow for one frame, because arrowDirection is
            // reset to 0 at the end of this method.
            if (this.arrowDirection == 0) {
                image = this.shadowImage;
                arrowOffset = image.getWidth() / 2 - 2;
            } else if (this.arrowDirection == -1) {
                image = this.arrowLeftImage;
                arrowOffset = 5;
            } else {
                image = this.arrowRightImage;
                arrowOffset = 5 - image.getWidth();
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.drawImage(image, offset + sideMargin + this.currentLevel.getColumn(index) * UiUtils.columnWidth + this.currentLevel.getHalfOffsetX(index) + (UiUtils.columnWidth + UiUtils.columnOverlap) / 2 + arrowOffset, this.currentLevel.getRow(index) * UiUtils.rowSpacing + this.currentLevel.getHalfOffsetY(index) + (UiUtils.rowSpacing + UiUtils.rowOverlap) + drop, Graphics.TOP | Graphics.HCENTER);
        }
        // This advances the group from the paint path, so it runs once per drawn frame while the
        // group is shown.
        this.currentLevel.updateAll();
        this.arrowDirection = 0;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * A black rounded box with a coloured box inset 5 pixels on each side, centred on the game
     * area. Example: 120 by 100 on a 176 by 208 screen puts the outer box at (28, 54) and the
     * inner one at (33, 59), 110 by 90.
     */
    private static void drawRoundRect(Graphics graphics, int width, int height) {
        graphics.setColor(0);
        graphics.fillRoundRect((UiUtils.screenWidth - width) / 2, (UiUtils.screenHeight - height) / 2, width, height, 10, 10);
        graphics.setColor(5801447);
        graphics.fillRoundRect((UiUtils.screenWidth - width + 10) / 2, (UiUtils.screenHeight - height + 10) / 2, width - 10, height - 10, 10, 10);
    }

    /**
     * Runs once per finished level and from restoreState. At stages 5 and 10 the bottom bar image
     * moves to the next level and the target doubles; a levelIndex past the array keeps the
     * current image. Example: a target of 8 becomes 16 after stage 5 and 32 after stage 10.
     */
    private void advanceStage() {
        if (this.stage == 5 || this.stage == 10) {
            ++this.levelIndex;
            if (this.levelIndex < levelImageIds.length) {
                this.bottomBarImage = ImageLoader.loadImage(levelImageIds[this.levelIndex]);
                this.progressTarget *= 2;
            }
        }
        ++this.stage;
        // Past the last stage nothing else changes, and every further level doubles the target.
        if (this.stage >= this.stageSequence.length) {
            this.progressTarget *= 2;
            return;
        }
        if (this.stageSequence[this.stage] == 1) {
            PieceGroup.incrementBlockKinds();
        } else if (this.stageSequence[this.stage] == 0) {
            ++this.speed;
        } else if (this.stageSequence[this.stage] == 2) {
            PieceGroup.incrementLevel();
        }
    }

    /**
     * The banner's title shows the unclamped stage number, while the clamped number picks the
     * banner art. At 0 frames left it ends the level: the banner closes, a fresh nextLevel is
     * built and the timer is reset to 20.
     */
    private void drawStageText(int stageNumber, Graphics graphics) {
        String title = TextStrings.getString(45) + " " + stageNumber;
        if (stageNumber >= this.stageSequence.length) {
            stageNumber = this.stageSequence.length - 1;
        }
        if (this.endingTimer > 0) {
            int clipY = graphics.getClipY();
            int clipX = graphics.getClipX();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            try {
                int boxWidth = 120;
                int boxHeight = 100;
                GameCanvas.drawRoundRect(graphics, boxWidth, boxHeight);
                UiUtils.drawCenteredText(graphics, title, (UiUtils.screenWidth - boxWidth) / 2, (UiUtils.screenHeight - boxHeight) / 2 + 10, (UiUtils.screenWidth + boxWidth) / 2, 2, true);
                // Block-kind banner: one tile per possible kind, coloured for kinds in use and
                // empty for the rest. The newest kind is raised 5 pixels and followed by an extra
                // 3-pixel gap.
                if (this.stageSequence[stageNumber] == 1) {
                    int kind = 0;
                    int x = UiUtils.screenWidth / 2 - 3 * UiUtils.cellWidth - 2;
                    int y = (UiUtils.screenHeight - boxHeight) / 2 + 40;
                    for (int i = 0; i < PieceGroup.getMaxKinds(); ++i) {
                        kind = i < PieceGroup.getBlockKinds() ? i : -1;
                        if (i == PieceGroup.getBlockKinds() - 1) {
                            this.drawPegColumn(graphics, kind, x + 2, y - 5);
                            x += 3;
                        } else {
                            this.drawPegColumn(graphics, kind, x, y);
                        }
                        x += UiUtils.cellWidth;
                    }
                } else if (this.stageSequence[stageNumber] == 0) {
                    // speedSteps counts the speed stages up to this one, so one more banner column
                    // lights up with each speed step.
                    int speedSteps = 0;
                    for (int i = 1; i <= stageNumber; ++i) {
                        if (this.stageSequence[i] != 0) continue;
                        ++speedSteps;
                    }
                    int lift = 0;
                    // lift grows by one per banner frame and stops at 7. Example: endingTimer 17
                    // gives lift 3, so column 5 rises 8 * 3 / 3 = 8 pixels.
                    if ((lift = 20 - this.endingTimer) > 7) {
                        lift = 7;
                    }
                    int x = UiUtils.screenWidth / 2 - 3 * UiUtils.cellWidth;
                    int y = (UiUtils.screenHeight - boxHeight) / 2 + 55;
                    for (int i = 0; i < this.bannerColors.length; ++i) {
                        this.drawPegColumn(graphics, i <= speedSteps ? this.bannerColors[i] : -1, x, y - this.bannerLifts[i] * lift / 3);
                        x += UiUtils.cellWidth;
                    }
                } else if (this.stageSequence[stageNumber] == 2) {
                    // Shape banner: builds a group at the new level without a board and draws its
                    // cells centred in the box. fillShape gives columns in half-column units,
                    // hence the columnWidth / 2 step.
                    PieceGroup shape = new PieceGroup(PieceGroup.getLevel(), null);
                    int[] cols = new int[shape.getCount()];
                    int[] rows = new int[shape.getCount()];
                    int shapeWidth = shape.fillShape(cols, rows);
                    int x = (UiUtils.screenWidth - shapeWidth / 2 * UiUtils.columnWidth) / 2;
                    int y = (UiUtils.screenHeight - (rows[rows.length - 1] + 1) * UiUtils.rowSpacing + this.shadowImage.getHeight()) / 2 - 5;
                    for (int i = 0; i < cols.length; ++i) {
                        this.drawPegColumn(graphics, 0, x + cols[i] * UiUtils.columnWidth / 2, y + rows[i] * UiUtils.rowSpacing);
                    }
                }
            } catch (Exception ex) {
                UiUtils.showError(this.midlet.getDisplay(), "Could not create image. ", ex);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            // Counts down here in paint, so the banner lasts 20 drawn frames unless a key shortens
            // it.
            this.endingTimer--;
        } else {
            this.levelEnding = false;
            this.nextLevel = new PieceGroup(this.board);
            this.endingTimer = 20;
        }
    }

    /**
     * Draws one tile at (x, y): frame color of the tile strip, 0-based, or the empty-peg image for
     * -1. A shadow goes below it, drawn with the clip reset to the full game area, not to the
     * caller's clip. Example: color 2 with columnWidth 16 draws the strip 32 pixels to the left.
     */
    private void drawPegColumn(Graphics graphics, int color, int x, int y) {
        graphics.setClip(x, y, UiUtils.cellWidth, UiUtils.screenHeight);
        if (color == -1) {
            graphics.drawImage(this.emptyPegImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.tileImage, x - color * UiUtils.columnWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, UiUtils.screenWidth, UiUtils.screenHeight);
        graphics.drawImage(this.shadowImage, x + UiUtils.columnWidth / 2, y + UiUtils.cellHeight, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawSplash(Graphics graphics) {
        try {
            GameCanvas.drawRoundRect(graphics, 120, 100);
            // Image 15 is shown under the same condition on which checkLevelState ends the game
            // without a loss; otherwise image 21 is shown.
            Image image = ImageLoader.loadImage(this.totalProgress >= 100000 && ScreenMode.fullScreenEnabled ? 15 : 21);
            graphics.drawImage(image, UiUtils.screenWidth / 2, UiUtils.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception ex) {
            UiUtils.showError(this.midlet.getDisplay(), "Could not create image. ", ex);
        }
    }

    /**
     * Each paused frame draws the game view and then one step of the sequence. The first frame
     * shows the splash and vibrates; the second waits three seconds inside paint, which also holds
     * the loop's serviceRepaints. The bars then grow 2 pixels per frame from the top and bottom.
     * Example: a screen height of 208 takes about 52 frames to close. Once closed, the game stops
     * and moves on to name entry or the menu.
     */
    private void drawGameOver(Graphics graphics) {
        // game over: show the result, then close the screen from top and bottom
        this.drawFrame(graphics);
        if (this.fadeHeight == 0) {
            this.drawSplash(graphics);
            if (this.midlet.getMenu().getSettings().isSoundOn() && this.soundPlayer != null) {
                this.soundPlayer.vibrate(this.midlet);
            }
            this.fadeHeight += 2;
            return;
        }
        if (this.fadeHeight == 2) {
            synchronized (this) {
                try {
                    this.wait(3000L);
                } catch (InterruptedException interruptedException) {
                }
            }
        }
        if (this.fadeHeight <= UiUtils.screenHeight / 2) {
            this.fadeHeight += 2;
            graphics.setColor(0);
            graphics.fillRect(0, 0, UiUtils.screenWidth, this.fadeHeight);
            graphics.fillRect(0, UiUtils.screenHeight - this.fadeHeight, UiUtils.screenWidth, this.fadeHeight);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, UiUtils.screenWidth, this.fadeHeight);
            graphics.fillRect(0, UiUtils.screenHeight - this.fadeHeight, UiUtils.screenWidth, this.fadeHeight);
            synchronized (this) {
                try {
                    this.wait(30L);
                } catch (InterruptedException interruptedException) {
                }
            }
            this.running = false;
            this.finished = true;
            if (this.soundPlayer != null) {
                this.soundPlayer.close();
            }
            // Only a score that qualifies for the high-score table leads to name entry; any other
            // score returns to the menu.
            if (MenuCanvas.getHighScores().isHighScore(this.scoreKeeper.getValue())) {
                NameEntryCanvas nameEntry = new NameEntryCanvas(this.midlet, this.midlet.getDisplay(), this.scoreKeeper);
                Display.getDisplay(this.midlet).setCurrent(nameEntry);
            } else {
                this.midlet.showMenu();
            }
        }
    }

    /**
     * True only when play was left by a quit key or by hiding the canvas, and not after a finished
     * game.
     */
    public final boolean wantsExit() {
        if (this.finished) {
            return false;
        }
        return this.quitRequested;
    }

    @Override
    protected final void keyPressed(int keyCode) {
        if (this.running && !this.paused) {
            if (keyCode == UiUtils.softKeyLeft || keyCode == UiUtils.softKeyRight || keyCode == UiUtils.keyStar || keyCode == UiUtils.keyHash) {
                this.quitRequested = true;
                this.stopMusic();
                this.midlet.showMenu();
                return;
            }
            // Only the latest key is kept for the next frame. Canvas.FIRE is mapped to keyFire
            // so every device's fire key behaves the same.
            if (keyCode != 0) {
                this.pendingKey = keyCode;
                // A key whose game action is FIRE is stored as keyFire, so updateGame's drop check
                // matches it.
                if (this.getGameAction(keyCode) == Canvas.FIRE) {
                    this.pendingKey = UiUtils.keyFire;
                }
            }
        }
    }

    @Override
    protected final void keyRepeated(int keyCode) {
        if (keyCode != 0) {
            this.pendingKey = keyCode;
            if (this.getGameAction(keyCode) == Canvas.FIRE) {
                this.pendingKey = UiUtils.keyFire;
            }
        }
    }

    /**
     * Stops more than the music: nulling gameThread ends the run loop, and quitRequested makes
     * wantsExit true until resume clears it.
     */
    private void stopMusic() {
        this.running = false;
        this.quitRequested = true;
        this.gameThread = null;
        if (this.soundPlayer != null) {
            try {
                this.soundPlayer.stop();
            } catch (Exception e) {
                UiUtils.showError(this.midlet.getDisplay(), "Could not stop the music. ", e);
            }
        }
    }

    /**
     * Starts a new loop thread; any older loop exits because its thread no longer matches
     * gameThread.
     */
    public final void resume() {
        this.gameThread = new Thread(this);
        this.running = true;
        this.quitRequested = false;
        this.gameThread.start();
    }

    /**
     * Hiding the canvas stops the loop and the music; showNotify starts a new loop.
     */
    @Override
    public final void hideNotify() {
        this.stopMusic();
    }

    @Override
    public final void showNotify() {
        this.resume();
    }

    /**
     * The score is drawn over the footer with insets chosen by screen width: 12 and 6 below 176
     * pixels wide, and 18 and 9 otherwise.
     */
    private void drawFooter(Graphics graphics) {
        int textX;
        graphics.drawImage(this.footerImage, 0, UiUtils.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        textX = 0;
        int textOffset = 0;
        if (UiUtils.screenWidth < 176) {
            textOffset = 12;
            textX = 6;
        } else {
            textOffset = 18;
            textX = 9;
        }
        UiUtils.drawCenteredText(graphics, NumberBox.formatDigits(this.scoreKeeper.getValue()), textX, UiUtils.screenHeight - textOffset, UiUtils.screenWidth, 3, false);
    }

    /**
     * Maps nextLevel's shape onto the corner preview, centred on cornerImage. Rows are pegHeight
     * - 2 apart and columns half a sprite width apart. Example: screen height 208, corner 40 high,
     * last row 1, pegHeight 14 give top = 208 - 20 - 12 = 176.
     */
    private void layoutLevel() {
        // fillShape writes grid coordinates into xPositions and yPositions, which the loop below
        // turns into pixels in place; running this twice for the same group would scale the pixels
        // again.
        int shapeWidth = this.nextLevel.fillShape(this.xPositions, this.yPositions);
        int rowHeight = UiUtils.pegHeight - 2;
        // The last cell's row is used as the shape's bottom row.
        int lastRow = this.yPositions[this.nextLevel.getCount() - 1];
        int top = UiUtils.screenHeight - this.cornerImage.getHeight() / 2 - (lastRow + 1) * rowHeight / 2;
        // Example: screen width 176, a corner image 48 wide, shapeWidth 3 and pegWidth 14 give 176
        // - 24 - 10 = 142.
        int left = UiUtils.screenWidth - this.cornerImage.getWidth() / 2 - shapeWidth * UiUtils.pegWidth / 4;
        for (int i = 0; i < this.nextLevel.getCount(); ++i) {
            this.yPositions[i] = top + this.yPositions[i] * rowHeight;
            this.xPositions[i] = left + this.xPositions[i] * UiUtils.pegWidth / 2;
        }
        this.layoutPending = false;
    }

    /**
     * Draws the corner panel and the preview cells as frames of the peg sprite sheet at the
     * positions from layoutLevel. While layoutPending is true, those positions still belong to
     * currentLevel, so its colours are used with them.
     */
    private void drawPegs(Graphics graphics) {
        graphics.drawImage(this.cornerImage, UiUtils.screenWidth, UiUtils.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        int clipY = graphics.getClipY();
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        PieceGroup group = this.nextLevel;
        if (this.layoutPending) {
            group = this.currentLevel;
        }
        for (int i = 0; i < group.getCount(); ++i) {
            graphics.setClip(this.xPositions[i], this.yPositions[i], UiUtils.pegWidth, UiUtils.screenHeight);
            graphics.drawImage(this.pegSpriteSheet, this.xPositions[i] - (group.getColor(i) - 1) * UiUtils.pegWidth, this.yPositions[i], Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawBackgroundImage(Graphics graphics) {
        graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Order matters. New matches come first and return at once, because the rings must play;
     * drawRings calls this again afterwards. A filled bottom row ends the game. Reaching the
     * progress threshold with nothing animating, in full-screen mode, ends it too. Otherwise,
     * reaching progressTarget resets progress and starts the level-end banner.
     */
    private void checkLevelState() {
        if (this.resolveMatches()) {
            return;
        }
        if (this.board.isBottomRowOccupied()) {
            this.paused = true;
            return;
        }
        if (ScreenMode.fullScreenEnabled && this.totalProgress >= 100000 && this.activeRings.size() == 0 && !this.levelEnding) {
            this.paused = true;
            return;
        }
        if (this.progress >= this.progressTarget) {
            this.progress = 0;
            this.levelEnding = true;
        }
    }

    /**
     * Counts line and triangle matches, queues a ring over each matched cell, and scores them,
     * with the chain length squared applied to lines. Example: 1 triangle, 2 lines, combo 2 and 13
     * matched gems give 1000 + 2 * 2 * 10 * 4 = 1160, plus 10 for the one gem beyond 6 + 6, so
     * 1170. A round with no match resets the combo to 0.
     */
    private boolean resolveMatches() {
        int lines = this.board.countLineMatches();
        int triangles = this.board.countTriangleMatches();
        if (lines != 0 || triangles != 0) {
            Vector vector = this.board.getMatched();
            for (int i = 0; i < vector.size(); ++i) {
                int col = (Integer)vector.elementAt(i) % UiUtils.boardColumns;
                int row = (Integer)vector.elementAt(i) / UiUtils.boardColumns;
                AnimatedSprite cursor = new AnimatedSprite(this.ringImage, UiUtils.cellWidth, UiUtils.cellHeight);
                int offset = 0;
                if (row % 2 == 1) {
                    offset = UiUtils.columnWidth / 2;
                }
                cursor.setPosition(offset + sideMargin + col * UiUtils.columnWidth, row * UiUtils.rowSpacing);
                this.effectPool.add(cursor);
                this.activeRings.addElement(cursor);
            }
            ++this.comboCount;
            int points = 1000 * triangles + 2 * lines * 10 * (this.comboCount * this.comboCount);
            int extraGems = vector.size() - 6 * triangles - 3 * lines;
            int bonus = 0;
            if (extraGems > 0) {
                bonus = extraGems * 10;
            }
            this.lastPoints = points + bonus;
            this.scoreKeeper.setValue(this.scoreKeeper.getValue() + this.lastPoints);
            this.progress += lines;
            this.progress += triangles;
            // totalProgress takes the current level's progress, which checkLevelState resets to 0
            // at each level end.
            this.totalProgress = this.progress;
            return true;
        }
        this.comboCount = 0;
        this.lastPoints = 0;
        return false;
    }

    /**
     * Bar height is progress as a share of the screen height, drawn in both side margins. Example:
     * 4 of 8 on a 208-high screen gives 104 pixels; with sideMargin 0 nothing shows.
     */
    private void drawProgressBars(Graphics graphics) {
        int barHeight = this.progress * UiUtils.screenHeight / this.progressTarget;
        int barWidth = sideMargin;
        graphics.setColor(16737637);
        graphics.fillRect(0, UiUtils.screenHeight - barHeight, barWidth, barHeight);
        graphics.fillRect(UiUtils.screenWidth - sideMargin, UiUtils.screenHeight - barHeight, barWidth, barHeight);
    }

    public final int getScore() {
        return this.scoreKeeper.getValue();
    }

    /**
     * Skips the intro and replays advanceStage from the current stage up to the saved one, so
     * speed, block kinds, shape level, progressTarget and bottom bar match. Example: a saved stage
     * 7 on a new canvas runs advanceStage 6 times. Stages past the sequence are clamped to its
     * last index.
     */
    public final void restoreState(int score, int stageNumber, int savedProgress) {
        this.scoreKeeper.setValue(score);
        this.progress = savedProgress;
        this.showingIntro = false;
        if (stageNumber >= this.stageSequence.length) {
            stageNumber = this.stageSequence.length - 1;
        }
        while (this.stage < stageNumber) {
            this.advanceStage();
        }
    }

    /**
     * Rebuilds a group from saved arrays, in the form the getCurrentPiece getters return.
     */
    public final void setCurrentPiece(int type, int[] colors, int[] columns, int[] rows) {
        this.currentLevel = new PieceGroup(type, colors, columns, rows, this.board);
    }

    public final void setNextPiece(int type, int[] colors, int[] columns, int[] rows) {
        this.nextLevel = new PieceGroup(type, colors, columns, rows, this.board);
    }

    /**
     * Expects at least boardRows rows of boardColumns, row-major, in the form getBoard
     * returns. Zero cells are left empty.
     */
    public final void loadBoard(int[][] cells) {
        for (int i = 0; i < UiUtils.boardRows; ++i) {
            for (int j = 0; j < UiUtils.boardColumns; ++j) {
                if (cells[i][j] == 0) continue;
                // Cells are placed with zero offsets and zero velocities.
                this.board.placeGem(j, i, cells[i][j], 0, 0, 0, 0);
            }
        }
    }

    /**
     * Row-major snapshot indexed [row][column], as loadBoard expects.
     */
    public final int[][] getBoard() {
        int[][] cells = new int[UiUtils.boardRows][UiUtils.boardColumns];
        for (int i = 0; i < UiUtils.boardRows; ++i) {
            for (int j = 0; j < UiUtils.boardColumns; ++j) {
                cells[i][j] = this.board.getColor(j, i);
            }
        }
        return cells;
    }

    public final int getStage() {
        return this.stage;
    }

    public final int getProgress() {
        return this.progress;
    }

    /**
     * This getter and those below copy the groups' type, count, colours, columns and rows into new
     * arrays, which setCurrentPiece and setNextPiece take back.
     */
    public final int getCurrentPieceType() {
        return this.currentLevel.getType();
    }

    public final int getCurrentPieceCount() {
        return this.currentLevel.getCount();
    }

    public final int[] getCurrentPieceColors() {
        int[] values = new int[this.currentLevel.getCount()];
        for (int i = 0; i < this.currentLevel.getCount(); ++i) {
            values[i] = this.currentLevel.getColor(i);
        }
        return values;
    }

    public final int[] getCurrentPieceColumns() {
        int[] values = new int[this.currentLevel.getCount()];
        for (int i = 0; i < this.currentLevel.getCount(); ++i) {
            values[i] = this.currentLevel.getColumn(i);
        }
        return values;
    }

    public final int[] getCurrentPieceRows() {
        int[] values = new int[this.currentLevel.getCount()];
        for (int i = 0; i < this.currentLevel.getCount(); ++i) {
            values[i] = this.currentLevel.getRow(i);
        }
        return values;
    }

    public final int getNextPieceType() {
        return this.nextLevel.getType();
    }

    public final int getNextPieceCount() {
        return this.nextLevel.getCount();
    }

    public final int[] getNextPieceColors() {
        int[] values = new int[this.nextLevel.getCount()];
        for (int i = 0; i < this.nextLevel.getCount(); ++i) {
            values[i] = this.nextLevel.getColor(i);
        }
        return values;
    }

    public final int[] getNextPieceColumns() {
        int[] values = new int[this.nextLevel.getCount()];
        for (int i = 0; i < this.nextLevel.getCount(); ++i) {
            values[i] = this.nextLevel.getColumn(i);
        }
        return values;
    }

    public final int[] getNextPieceRows() {
        int[] values = new int[this.nextLevel.getCount()];
        for (int i = 0; i < this.nextLevel.getCount(); ++i) {
            values[i] = this.nextLevel.getRow(i);
        }
        return values;
    }

    /**
     * Shows an example ring of seven tiles: two on top, three in the middle with a different
     * centre colour, and two below, staggered by half a column. On screens at least 160 pixels
     * high it also shows a row of three and a diagonal of three. The box height depends on the
     * screen: 152 or 80 pixels below 176 wide, 175 otherwise.
     */
    private void drawIntro(Graphics graphics) {
        int boxHeight = 175;
        if (UiUtils.screenWidth < 176 && UiUtils.screenHeight >= 160) {
            boxHeight = 152;
        } else if (UiUtils.screenWidth < 176) {
            boxHeight = 80;
        }
        GameCanvas.drawRoundRect(graphics, 120, boxHeight);
        int boxTop = (UiUtils.screenHeight - boxHeight) / 2;
        // The value returned by drawCenteredText is used as the y of the first tile row.
        int textBottom = UiUtils.drawCenteredText(graphics, "make rings", (UiUtils.screenWidth - 120) / 2, boxTop + 10, (UiUtils.screenWidth + 120) / 2, 2, true);
        int x = (UiUtils.screenWidth - 2 * UiUtils.columnWidth) / 2;
        int y = textBottom;
        this.drawPegColumn(graphics, 1, x, y);
        this.drawPegColumn(graphics, 1, x + UiUtils.cellWidth, y);
        int middleX = x - UiUtils.columnWidth / 2;
        this.drawPegColumn(graphics, 1, middleX, y += UiUtils.rowSpacing);
        this.drawPegColumn(graphics, 3, middleX + UiUtils.cellWidth, y);
        this.drawPegColumn(graphics, 1, middleX + UiUtils.cellWidth * 2, y);
        int bottomX = middleX + UiUtils.columnWidth / 2;
        this.drawPegColumn(graphics, 1, bottomX, y += UiUtils.rowSpacing);
        this.drawPegColumn(graphics, 1, bottomX + UiUtils.cellWidth, y);
        if (UiUtils.screenHeight >= 160) {
            y += UiUtils.rowSpacing + this.shadowImage.getHeight() + 10;
            int lineY = UiUtils.drawCenteredText(graphics, "and lines", (UiUtils.screenWidth - 120) / 2, y, (UiUtils.screenWidth + 120) / 2, 2, true);
            int lineX = UiUtils.screenWidth / 2 - 3 * UiUtils.columnWidth;
            this.drawPegColumn(graphics, 1, lineX, lineY += UiUtils.rowSpacing);
            this.drawPegColumn(graphics, 1, lineX + UiUtils.cellWidth, lineY);
            this.drawPegColumn(graphics, 1, lineX + UiUtils.cellWidth * 2, lineY);
            lineX = UiUtils.screenWidth / 2 + UiUtils.columnWidth;
            // The diagonal starts one row above the row of three and steps half a column right and
            // one row down for each of its three cells.
            this.drawPegColumn(graphics, 1, lineX, lineY -= UiUtils.rowSpacing);
            lineX += UiUtils.columnWidth / 2;
            this.drawPegColumn(graphics, 1, lineX, lineY += UiUtils.rowSpacing);
            this.drawPegColumn(graphics, 1, lineX + UiUtils.columnWidth / 2, lineY += UiUtils.rowSpacing);
        }
    }

    static {
        // Runs before any constructor, so each canvas has room for three clouds.
        MAX_CLOUDS = 3;
    }
}
