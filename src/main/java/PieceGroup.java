/*
 * Models the falling piece of a gem-dropping game: one to four Gem blocks created together in a
 * fixed shape above the board, moved sideways and down as a unit until they can't fall, then
 * settled block by block against the GemBoard. While falling freely, each move is an
 * all-or-nothing check over every Gem. Once settling starts, each block is briefly written to the
 * board so the others see it as an obstacle, then erased again, so the group is off the board
 * between calls. The static level and blockKinds are shared by all groups and pick the shape and
 * colour range of each new random group.
 */
import java.util.Random;

public final class PieceGroup
{
	private static Random random;
	/**
	 * Number of colours in play; new blocks get colours 1 to this value, and incrementBlockKinds
	 * caps it at 6.
	 */
	private static int blockKinds;
	/**
	 * Set when the level rises so the next random group is forced to the newest shape; that
	 * constructor clears it.
	 */
	private static boolean levelChanged;
	private static boolean blockKindsChanged;
	private static int level;
	private GemBoard board;
	private int blockCount;
	private Gem[] blocks;
	/**
	 * Per block, whether its last fall changed its row; read through hasMoved.
	 */
	private boolean[] moved;
	/**
	 * Set only by drop.
	 */
	private boolean finished;
	private int type;
	/**
	 * Once true it stays true; sideways moves and falls then go cell by cell through the board.
	 */
	private boolean settling;
	
	static
	{
		random = new Random();
		blockKinds = 0;
		levelChanged = false;
		blockKindsChanged = false;
		level = 0;
	}
	
	public PieceGroup(final GemBoard board) {
		this.settling = false;
		this.board = board;
		this.finished = false;
		// Picks a shape from 1 to level. Adding level before the second modulo keeps a negative
		// nextInt in range: with level 4, -7 % 4 = -3, +4 = 1, % 4 = 1, so type 2. Level must be
		// at least 1, so resetLevel or incrementLevel has to run before this constructor.
		int type = (random.nextInt() % PieceGroup.level + PieceGroup.level) % PieceGroup.level + 1;
		// Right after a level or colour increase the new group takes the highest unlocked shape;
		// otherwise about one group in 40 is the single-gem type 0.
		if (levelChanged || blockKindsChanged) {
			type = PieceGroup.level;
			levelChanged = false;
		}
		else if (random.nextInt() % 40 == 0) {
			type = 0;
		}
		this.setType(type);
		// Gives the first block the newest colour so it shows up at once.
		if (blockKindsChanged) {
			this.blocks[0].color = PieceGroup.blockKinds;
			blockKindsChanged = false;
		}
	}
	
	/**
	 * Builds a group of the given shape with random colours.
	 */
	public PieceGroup(final int type, final GemBoard board) {
		this.settling = false;
		this.board = board;
		this.finished = false;
		this.setType(type);
	}
	
	/**
	 * Builds a shape, then overwrites each block's colour and cell; each array needs at least as
	 * many entries as the shape has blocks.
	 */
	public PieceGroup(final int type, final int[] colors, final int[] columns, final int[] rows, final GemBoard board) {
		this.settling = false;
		this.board = board;
		this.finished = false;
		this.setType(type);
		for (int i = 0; i < this.blockCount; ++i) {
			this.blocks[i].color = colors[i];
			this.blocks[i].setColumn(columns[i]);
			this.blocks[i].setRow(rows[i]);
		}
	}
	
	/**
	 * Sets blockCount and the blocks for a shape number. Type 0 is one gem of colour 7 placed at
	 * row boardRows - 1, one row below where other shapes start. Types 1 to 11 are built from
	 * per-block column and row offsets around a shared start column.
	 */
	private void setType(final int type) {
		this.type = type;
		if (this.type == 0) {
			this.blockCount = 1;
			this.blocks = new Gem[this.blockCount];
			this.moved = new boolean[this.blockCount];
			this.moved[0] = true;
			this.blocks[0] = new Gem(7, (UiUtils.boardColumns - 1) / 2, UiUtils.boardRows - 1, 0, 0, 0, 0, this.board, false, false);
			return;
		}
		int[] columnOffsets = { 0 };
		int[] rowOffsets = { 0 };
		int centreShift = 0;
		if (type == 1) {
			this.blockCount = 1;
			columnOffsets = new int[] { 0 };
			rowOffsets = new int[] { 0 };
		}
		else if (type == 2) {
			this.blockCount = 2;
			columnOffsets = new int[] { 0, 1 };
			rowOffsets = new int[] { 0, 0 };
			centreShift = 1;
		}
		else if (type == 2) {
			this.blockCount = 2;
			columnOffsets = new int[] { 0, 1 };
			rowOffsets = new int[] { 0, 0 };
			centreShift = 1;
		}
		else if (type == 4) {
			this.blockCount = 2;
			columnOffsets = new int[] { 0, 0 };
			rowOffsets = new int[] { 0, 1 };
		}
		else if (type == 3) {
			this.blockCount = 2;
			columnOffsets = new int[] { 1, 0 };
			rowOffsets = new int[] { 0, 1 };
			centreShift = 1;
		}
		else if (type == 5) {
			this.blockCount = 3;
			columnOffsets = new int[] { 1, 0, 1 };
			rowOffsets = new int[] { 0, 1, 1 };
			centreShift = 1;
		}
		else if (type == 6) {
			this.blockCount = 3;
			columnOffsets = new int[] { 0, 1, 0 };
			rowOffsets = new int[] { 0, 0, 1 };
			centreShift = 1;
		}
		else if (type == 7) {
			this.blockCount = 3;
			columnOffsets = new int[] { 0, 0, 1 };
			rowOffsets = new int[] { 0, 1, 2 };
			centreShift = 1;
		}
		else if (type == 8) {
			this.blockCount = 3;
			columnOffsets = new int[] { 1, 0, 0 };
			rowOffsets = new int[] { 0, 1, 2 };
			centreShift = 1;
		}
		else if (type == 9) {
			this.blockCount = 4;
			columnOffsets = new int[] { 1, 0, 1, 1 };
			rowOffsets = new int[] { 0, 1, 1, 2 };
			centreShift = 1;
		}
		else if (type == 10) {
			this.blockCount = 4;
			columnOffsets = new int[] { 0, 1, 2, 3 };
			rowOffsets = new int[] { 0, 0, 0, 0 };
			centreShift = 1;
		}
		else if (type == 11) {
			this.blockCount = 4;
			columnOffsets = new int[] { 0, 0, 0, 0 };
			rowOffsets = new int[] { 0, 1, 2, 3 };
			centreShift = 1;
		}
		this.blocks = new Gem[this.blockCount];
		this.moved = new boolean[this.blockCount];
		for (int i = 0; i < this.blockCount; ++i) {
			this.moved[i] = true;
		}
		// Centres the shape: with 8 columns and centreShift 1, (8 - 1 - 1) / 2 = 3, so a two-wide
		// piece takes columns 3 and 4.
		final int startColumn = (UiUtils.boardColumns - 1 - centreShift) / 2;
		for (int j = 0; j < this.blockCount; ++j) {
			// Each block gets a random colour from 1 to blockKinds, using the same negative-safe
			// modulo as the constructor. It starts at row boardRows plus its row offset. Its last
			// argument is true only at odd row offsets, and fillShape reads that flag back through
			// isLeaningRight.
			this.blocks[j] = new Gem((random.nextInt() % PieceGroup.blockKinds + PieceGroup.blockKinds) % PieceGroup.blockKinds + 1, startColumn + columnOffsets[j], UiUtils.boardRows + rowOffsets[j], 0, 0, 0, 0, this.board, false, rowOffsets[j] % 2 == 1);
		}
	}
	
	/**
	 * While falling freely, the group moves only if every block can, so the shape never splits.
	 */
	public final void moveLeft() {
		if (!this.settling) {
			for (int i = 0; i < this.blockCount; ++i) {
				if (!this.blocks[i].canMoveLeft()) {
					return;
				}
			}
			for (int j = 0; j < this.blockCount; ++j) {
				this.blocks[j].moveLeft();
			}
			return;
		}
		// During settling, blocks step one at a time from the lowest index up. Each is written to
		// the board right after its step, so blocks to its right see the new cell as filled.
		for (int k = 0; k < UiUtils.boardRows; ++k) {
			for (int l = 0; l < this.blockCount; ++l) {
				if (this.blocks[l].getColumn() == k) {
					this.blocks[l].stepLeft();
					this.board.placeGem(this.blocks[l].getColumn(), this.blocks[l].getRow(), this.blocks[l].color, this.blocks[l].getHalfOffsetX(), this.blocks[l].getHalfOffsetY(), this.blocks[l].getVelocityX(), this.blocks[l].getVelocityY(), this.blocks[l].isLeaningRight());
				}
			}
		}
		// Erases every block again so the board holds only the other gems between calls.
		for (int n = 0; n < this.blockCount; ++n) {
			this.board.removeGem(this.blocks[n].getColumn(), this.blocks[n].getRow());
		}
	}
	
	public final void moveRight() {
		if (!this.settling) {
			for (int i = 0; i < this.blockCount; ++i) {
				if (!this.blocks[i].canMoveRight()) {
					return;
				}
			}
			for (int j = 0; j < this.blockCount; ++j) {
				this.blocks[j].moveRight();
			}
			return;
		}
		// Mirror of moveLeft: the highest index goes first, so the rightmost block clears room
		// before its neighbours step.
		for (int k = UiUtils.boardRows - 1; k >= 0; --k) {
			for (int l = 0; l < this.blockCount; ++l) {
				if (this.blocks[l].getColumn() == k) {
					this.blocks[l].stepRight();
					this.board.placeGem(this.blocks[l].getColumn(), this.blocks[l].getRow(), this.blocks[l].color, this.blocks[l].getHalfOffsetX(), this.blocks[l].getHalfOffsetY(), this.blocks[l].getVelocityX(), this.blocks[l].getVelocityY(), this.blocks[l].isLeaningRight());
				}
			}
		}
		for (int n = 0; n < this.blockCount; ++n) {
			this.board.removeGem(this.blocks[n].getColumn(), this.blocks[n].getRow());
		}
	}
	
	private boolean canFall() {
		for (int i = 0; i < this.blockCount; ++i) {
			if (!this.blocks[i].canMoveDown()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Falls one row as a unit while possible. The first time the shape can't fall, the group
	 * switches to settling for good, and each block then drops up to rows cells on its own.
	 */
	public final void fall(final int rows) {
		if (!this.settling && this.canFall()) {
			for (int i = 0; i < this.blockCount; ++i) {
				this.blocks[i].moveDown();
				this.moved[i] = true;
			}
			return;
		}
		this.settling = true;
		// All blocks go on the board first so each sees the others as obstacles.
		for (int j = 0; j < this.blockCount; ++j) {
			this.board.placeGem(this.blocks[j].getColumn(), this.blocks[j].getRow(), this.blocks[j].color, this.blocks[j].getHalfOffsetX(), this.blocks[j].getHalfOffsetY(), this.blocks[j].getVelocityX(), this.blocks[j].getVelocityY(), this.blocks[j].isLeaningRight());
		}
		for (int k = 0; k < this.blockCount; ++k) {
			// Each block lifts itself off before moving so it doesn't block its own path, then
			// goes back on for the blocks after it.
			this.board.removeGem(this.blocks[k].getColumn(), this.blocks[k].getRow());
			final int row = this.blocks[k].getRow();
			this.blocks[k].tryMoveDownBy(rows);
			this.board.placeGem(this.blocks[k].getColumn(), this.blocks[k].getRow(), this.blocks[k].color, this.blocks[k].getHalfOffsetX(), this.blocks[k].getHalfOffsetY(), this.blocks[k].getVelocityX(), this.blocks[k].getVelocityY(), this.blocks[k].isLeaningRight());
			this.moved[k] = (row != this.blocks[k].getRow());
		}
		// Takes the group off the board again; callers draw it from the block getters instead.
		for (int l = 0; l < this.blockCount; ++l) {
			this.board.removeGem(this.blocks[l].getColumn(), this.blocks[l].getRow());
		}
	}
	
	/**
	 * Hard drop: repeats one-row falls until every block reports settled, then marks the group
	 * done.
	 */
	public final void drop() {
		while (!this.allStopped()) {
			this.fall(1);
		}
		this.finished = true;
	}
	
	public final boolean allStopped() {
		for (int i = 0; i < this.blockCount; ++i) {
			if (!this.blocks[i].isSettled()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Cycles colours one step. For most types the adjacent swaps move every colour down one index
	 * and the first to the end, so A,B,C becomes B,C,A.
	 */
	public final void swapPositions() {
		if (this.type != 9) {
			for (int i = 0; i < this.blockCount - 1; ++i) {
				final int color = this.blocks[i].color;
				this.blocks[i].color = this.blocks[i + 1].color;
				this.blocks[i + 1].color = color;
			}
			return;
		}
		// Type 9 uses a fixed cycle over its four cells instead of index order: A,B,C,D at indexes
		// 0 to 3 becomes B,D,A,C.
		final int color2 = this.blocks[0].color;
		this.blocks[0].color = this.blocks[1].color;
		this.blocks[1].color = this.blocks[3].color;
		this.blocks[3].color = this.blocks[2].color;
		this.blocks[2].color = color2;
	}
	
	/**
	 * Unlike the other per-block getters, an out-of-range index gives 0 instead of an exception.
	 */
	public final int getColor(final int n) {
		if (n < 0 || n >= this.blockCount) {
			return 0;
		}
		return this.blocks[n].color;
	}
	
	public final int getColumn(final int n) {
		return this.blocks[n].getColumn();
	}
	
	public final int getRow(final int n) {
		return this.blocks[n].getRow();
	}
	
	public final int getHalfOffsetX(final int n) {
		return this.blocks[n].getHalfOffsetX();
	}
	
	public final int getHalfOffsetY(final int n) {
		return this.blocks[n].getHalfOffsetY();
	}
	
	public final int getVelocityX(final int n) {
		return this.blocks[n].getVelocityX();
	}
	
	public final void updateAll() {
		for (int i = 0; i < this.blockCount; ++i) {
			this.blocks[i].updateMotion();
		}
	}
	
	public final int getCount() {
		return this.blockCount;
	}
	
	public final boolean isDone() {
		return this.finished;
	}
	
	public final int getType() {
		return this.type;
	}
	
	/**
	 * Writes the shape in half-column units: each column is doubled, plus one when the block leans
	 * right, then shifted so the leftmost is 0, and rows are made relative to block 0. Returns the
	 * width in half-columns, or 0 if either array is shorter than the block count. For blocks at
	 * columns 3 and 4, not leaning: 6 and 8 become 0 and 2, and the width is 8 - 6 + 2 = 4.
	 */
	public final int fillShape(final int[] columns, final int[] rows) {
		if (columns.length < this.blockCount || rows.length < this.blockCount) {
			return 0;
		}
		int minColumn = 100;
		int maxColumn = -100;
		for (int i = 0; i < this.blockCount; ++i) {
			columns[i] = 2 * this.blocks[i].getColumn();
			if (this.blocks[i].isLeaningRight()) {
				++columns[i];
			}
			if (columns[i] < minColumn) {
				minColumn = columns[i];
			}
			if (columns[i] > maxColumn) {
				maxColumn = columns[i];
			}
			rows[i] = this.blocks[i].getRow() - this.blocks[0].getRow();
		}
		for (int j = 0; j < this.blockCount; ++j) {
			columns[j] -= minColumn;
		}
		return maxColumn - minColumn + 2;
	}
	
	public final boolean hasMoved(final int n) {
		return this.moved[n];
	}
	
	public final boolean isLeaningRight(final int n) {
		return this.blocks[n].isLeaningRight();
	}
	
	/**
	 * The cap of 6 matches getMaxKinds; the flag makes the next random group show the new colour.
	 */
	public static void incrementBlockKinds() {
		if (PieceGroup.blockKinds < 6) {
			++PieceGroup.blockKinds;
			blockKindsChanged = true;
		}
	}
	
	/**
	 * The cap of 11 is the highest shape setType builds.
	 */
	public static void incrementLevel() {
		if (PieceGroup.level < 11) {
			++PieceGroup.level;
			levelChanged = true;
		}
	}
	
	public static int getBlockKinds() {
		return PieceGroup.blockKinds;
	}
	
	public static int getMaxKinds() {
		return 6;
	}
	
	public static int getLevel() {
		return PieceGroup.level;
	}
	
	/**
	 * Restores 4 colours; unlike the increments, it sets no flag.
	 */
	public static void resetBlockKinds() {
		PieceGroup.blockKinds = 4;
	}
	
	public static void resetLevel() {
		PieceGroup.level = 4;
	}
}
