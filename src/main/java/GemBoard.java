/*
 * Keeps a grid of Gem objects and finds same-colour patterns in it: straight lines of three and
 * six-cell rings, on a board whose odd and even rows are offset from each other. The find methods
 * do not clear anything themselves. They append flat cell indices, row * boardColumns + column, to
 * the matched vector. dropGems then clears those cells, empties the vector and lets every
 * remaining gem settle toward row 0. Each Gem holds a reference back to this board and calls
 * isEmptyAt while it moves, so the grid and the gems' own row and column must be kept in step.
 */
import java.util.Random;
import java.util.Vector;

public final class GemBoard
{
  /**
   * The array is indexed [row][column], while most public methods take (column, row).
   */
  private Gem [][] cells;			// cells are either null or contain a gem.
  private static Random random = new Random();
  /**
   * Holds Integer flat indices. With 12 columns, row 2 column 5 is stored as 29. Overlapping
   * matches can add the same index twice, which dropGems tolerates because clearing a cell twice
   * has no further effect.
   */
  private Vector matched;

  public GemBoard ()
  {
    cells = new Gem[UiUtils.boardRows][UiUtils.boardColumns];

    for (int row = 0; row < UiUtils.boardRows; ++row)
    {
      for (int col = 0; col < UiUtils.boardColumns; ++col)
      {
        cells[row][col] = null;
      }
    }

    matched = new Vector();
  }

  /**
   * Off-board cells report not empty, so gems treat the board edges and the floor below row 0 as
   * walls.
   */
  public final boolean isEmptyAt (int column, int row)
  {
    if (column < 0 || column >= UiUtils.boardColumns || row < 0 || row >= UiUtils.boardRows)
    {
      return false;
    }
    else
    {
      if (cells [row][column] == null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Each call appends to matched again, so calling this twice before dropGems queues the same
   * cells twice.
   */
  public final int countLineMatches ()
  {
    return findLineMatches();
  }

  public final int countTriangleMatches ()
  {
    return findTriangleMatches();
  }

  /**
   * Finds rings of six cells of one colour. Upward rings are checked from even rows and downward
   * rings from odd rows, because the half-cell row shift changes which columns touch. Each ring
   * found adds six indices and counts as one match.
   */
  private int findTriangleMatches ()
  {
    //  col     0 1 2 3 4 5 6 7 8 9 10 11
    //  row
    //           ___   ___   ___   ___
    //  0       /   \ /   \ /   \ /   \
    //  1      + - ^ + - ^ + - ^ + - ^ +
    //  2       \ / \ / \ / \ / \ / \ /
    //  3      + - ^ + - ^ + - ^ + - ^ +
    //  4       \ / \ / \ / \ / \ /
    //  5      + - v + - v + - v + - v +

    int matchCount = 0;

    //  Check for upward pointing triangle matches
    for (int row = 0; row < UiUtils.boardRows - 2; ++row)
    {
      // col starts at 1 because col - 1 is read on the middle row, and stops before the last
      // column because col + 1 is read.
      for (int col = 1; col < UiUtils.boardColumns - 1; ++col)
      {
        if (row % 2 != 0) continue;
        if (cells [row][col] != null &&
            cells [row][col + 1] != null &&
            cells [row + 1][col - 1] != null &&
            cells [row + 1][col + 1] != null &&
            cells [row + 2][col] != null &&
            cells [row + 2][col + 1] != null &&
            cells [row][col].color == cells [row][col + 1].color &&
            cells [row][col].color == cells [row + 1][col - 1].color &&
            cells [row][col].color == cells [row + 1][col + 1].color &&
            cells [row][col].color == cells [row + 2][col].color &&
            cells [row][col].color == cells [row + 2][col + 1].color)
        {
          //  Upward pointing triangle
          matched.addElement(new Integer(row * UiUtils.boardColumns + col));
          matched.addElement(new Integer(row * UiUtils.boardColumns + col + 1));
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col - 1));
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col + 1));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col + 1));
          ++matchCount;
        }
      }
    }

    //  Check for downward pointing triangle matches
    for (int row = 0; row < UiUtils.boardRows - 2; ++row)
    {
      // The middle row reads col + 2, so col stops two short of the last column.
      for (int col = 0; col < UiUtils.boardColumns - 2; ++col)
      {
        if (row % 2 != 1) continue;
        if (cells [row][col] != null &&
            cells [row][col + 1] != null &&
            cells [row + 1][col] != null &&
            cells [row + 1][col + 2] != null &&
            cells [row + 2][col] != null &&
            cells [row + 2][col + 1] != null &&
            cells [row][col].color == cells [row][col + 1].color &&
            cells [row][col].color == cells [row + 1][col].color &&
            cells [row][col].color == cells [row + 1][col + 2].color &&
            cells [row][col].color == cells [row + 2][col].color &&
            cells [row][col].color == cells [row + 2][col + 1].color)
        {
          //  Downward pointing triangle
          matched.addElement(new Integer(row * UiUtils.boardColumns + col));
          matched.addElement(new Integer(row * UiUtils.boardColumns + col + 1));
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col));
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col + 2));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col + 1));
          ++matchCount;
        }
      }
    }

    // This is the number of rings, not the number of cells; each ring queued six indices.
    return matchCount;
  }

  /**
   * Takes (row, column), the reverse of isEmptyAt. Out-of-range cells count as unoccupied, which
   * lets the fourth-cell checks below probe past the edge without failing.
   */
  private boolean isOccupied (int row, int column)
  {
    if (row >= UiUtils.boardRows || column >= UiUtils.boardColumns || row < 0 || column < 0)
    {
      return false;
    }
    else
    {
      if (cells [row][column] != null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * For each run of three, the start cell is always queued. If the fourth cell in the same
   * direction matches too, the loop moves on and leaves the rest to the next start. Colours A A A
   * A in columns 0 to 3: column 0 queues 0 and continues, column 1 queues 1, finds column 4
   * differs, queues 2 and 3, and counts 1. A run of any length therefore queues every cell once
   * and counts once.
   */
  private int findLineMatches ()
  {
    //        forward
    //       <-------
    //  col     0 1 2 3 4 5 6 7 8 9 10 11
    //  row
    //  0       + + + + + + + + + + + +
    //  1        + + + + + + + + + + +
    //  2       + + + + + + + + + + + +
    //  3        + + + + + + + + + + +
    //  4       + + + + + + + + + + + +
    //  5        + + + + + + + + + + +

    int matchCount = 0;

    //  Forward horizontal matches
    for (int row = 0; row < UiUtils.boardRows; ++row)
    {
      // Stops two columns short because col + 1 and col + 2 are read.
      for (int col = 0; col < UiUtils.boardColumns - 2; ++col)
      {
        if (cells [row][col] != null && cells [row][col + 1] != null && cells [row][col + 2] != null &&
            cells [row][col].color == cells [row][col + 1].color &&
            cells [row][col].color == cells [row][col + 2].color)
        {
          matched.addElement(new Integer(row * UiUtils.boardColumns + col));

          // isOccupied runs first so the colour read never touches a null or off-board cell.
          if (isOccupied(row, col + 3) && cells [row][col].color == cells [row][col + 3].color)
          {
            continue;
          }
          matched.addElement(new Integer(row * UiUtils.boardColumns + col + 1));
          matched.addElement(new Integer(row * UiUtils.boardColumns + col + 2));
          ++matchCount;
        }
      }
    }

    //        up/left
    //          <
    //           <
    //          <
    //           <
    //          <
    //           <
    //  Forward up/left diagonal matches
    for (int row = 0; row < UiUtils.boardRows - 2; ++row)
    {
      for (int col = 0; col < UiUtils.boardColumns - 1; ++col)
      {
        // Diagonals step into a different column depending on row parity, so each direction is
        // only started from the rows where its offsets hold.
        if (row % 2 != 0) continue;
        if (cells [row][col] != null && cells [row + 1][col] != null && cells [row + 2][col + 1] != null &&
            cells [row][col].color == cells [row + 1][col].color &&
            cells [row][col].color == cells [row + 2][col + 1].color)
        {
          matched.addElement(new Integer(row * UiUtils.boardColumns + col));

          // The fourth cell three rows up may be past the last row; isOccupied then returns false
          // and the run is treated as ending here.
          if (isOccupied(row + 3, col + 1) && cells [row][col].color == cells [row + 3][col + 1].color)
          {
            continue;
          }
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col + 1));
          ++matchCount;
        }
      }
    }

    //  up/right
    //   >
    //  >
    //   >
    //  >
    //   >
    //  >
    //  Forward up/right diagonal matches
    for (int row = 0; row < UiUtils.boardRows - 2; ++row)
    {
      for (int col = 0; col < UiUtils.boardColumns - 1; ++col)
      {
        // The up/right diagonal starts from odd rows, where the next row's cell is col + 1.
        if (row % 2 != 1) continue;
        if (cells [row][col] != null && cells [row + 1][col + 1] != null && cells [row + 2][col + 1] != null &&
            cells [row][col].color == cells [row + 1][col + 1].color &&
            cells [row][col].color == cells [row + 2][col + 1].color)
        {
          matched.addElement(new Integer(row * UiUtils.boardColumns + col));

          if (isOccupied(row + 3, col + 2) && cells [row][col].color == cells [row + 3][col + 2].color)
          {
            continue;
          }
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col + 1));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col + 1));
          ++matchCount;
        }
      }
    }

    //  down/right
    //   <
    //  <
    //   <
    //  <
    //   <
    //  <
    //  Forward down/right diagonal matches
    for (int row = 0; row < UiUtils.boardRows - 2; ++row)
    {
      // Scans right to left because this diagonal moves toward lower columns; it stops at 1 since
      // col - 1 is read.
      for (int col = UiUtils.boardColumns - 1; col >= 1; --col)
      {
        if (row % 2 != 1) continue;
        if (cells [row][col] != null && cells [row + 1][col] != null && cells [row + 2][col - 1] != null &&
            cells [row][col].color == cells [row + 1][col].color &&
            cells [row][col].color == cells [row + 2][col - 1].color)
        {
          matched.addElement(new Integer(row * UiUtils.boardColumns + col));

          if (isOccupied(row + 3, col - 1) && cells [row][col].color == cells [row + 3][col - 1].color)
          {
            continue;
          }
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col - 1));
          ++matchCount;
        }
      }
    }

    //  down/left
    //           <
    //            <
    //           <
    //            <
    //           <
    //            <
    //  Forward down/left diagonal matches
    for (int row = 0; row < UiUtils.boardRows - 2; ++row)
    {
      // This diagonal starts from even rows, and the fourth-cell check reaches col - 2.
      for (int col = UiUtils.boardColumns - 1; col >= 1; --col)
      {
        if (row % 2 != 0) continue;
        if (cells [row][col] != null && cells [row + 1][col - 1] != null && cells [row + 2][col - 1] != null &&
            cells [row][col].color == cells [row + 1][col - 1].color &&
            cells [row][col].color == cells [row + 2][col - 1].color)
        {
          matched.addElement(new Integer(row * UiUtils.boardColumns + col));

          if (isOccupied(row + 3, col - 2) && cells [row][col].color == cells [row + 3][col - 2].color)
          {
            continue;
          }
          matched.addElement(new Integer((row + 1) * UiUtils.boardColumns + col - 1));
          matched.addElement(new Integer((row + 2) * UiUtils.boardColumns + col - 1));
          ++matchCount;
        }
      }
    }

    return matchCount;
  }

  /**
   * Returns 0 both for off-board cells and for empty ones.
   */
  public final int getColor (int column, int row)
  {
    if (column < 0 || column >= UiUtils.boardColumns || row < 0 || row >= UiUtils.boardRows)
    {
      return 0;
    }
    else if (cells [row][column] != null)
    {
      return cells [row][column].color;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Lean follows row parity: even rows lean left and odd rows lean right. Out-of-range cells are
   * ignored, and any gem already in the cell is replaced. The new gem starts settled.
   */
  public final void placeGem (int column, int row, int color, int offX, int offY, int velX, int velY)
  {
    if (column < 0 || column >= UiUtils.boardColumns || row < 0 || row >= UiUtils.boardRows)
    {
      return;
    }
    boolean leaningRight = true;
    if (row % 2 == 0) leaningRight = false;

    cells [row][column] = new Gem(color, column, row, offX, offY, velX, velY, this, true, leaningRight);
  }

  /**
   * Same as the method above, but the caller chooses the lean instead of it being derived from the
   * row.
   */
  public final void placeGem (int column, int row, int color, int offX, int offY, int velX, int velY, boolean leaningRight)
  {
    if (column >= 0 && column < UiUtils.boardColumns && row >= 0 && row < UiUtils.boardRows)
    {
      cells [row][column] = new Gem(color, column, row, offX, offY, velX, velY, this, true, leaningRight);
    }
  }

  public final void removeGem (int column, int row)
  {
    if (column < 0 || column >= UiUtils.boardColumns || row < 0 || row >= UiUtils.boardRows)
    {
      return;
    }
    if (cells [row][column] != null)
    {
      cells [row][column] = null;
    }
  }

  /**
   * Only queues the cell. The gem stays until dropGems runs, and the return value tells whether a
   * gem was there to mark.
   */
  public final boolean markForRemoval (int column, int row)
  {
    if (column < 0 || column >= UiUtils.boardColumns || row < 0 || row >= UiUtils.boardRows)
    {
      return false;
    }
    if (cells [row][column] != null)
    {
      matched.addElement(new Integer(row * UiUtils.boardColumns + column));
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * The first loop clears every queued cell. The second scans from row 0 upward, so lower gems
   * settle into their final cells before the gems above them test for space. settle updates only
   * the gem's own row and column, so the grid entry is moved afterwards.
   */
  public final void dropGems ()
  {
    int rowCol, column, row;
    for (int i = matched.size() - 1; i >= 0; --i)
    {
      rowCol = ((Integer) matched.elementAt(i)).intValue();
      // Decodes the flat index; with 12 columns, 29 gives column 5, row 2.
      column = rowCol % UiUtils.boardColumns;
      row = rowCol / UiUtils.boardColumns;
      this.cells [row][column] = null;
    }
    // Emptied so the next round of find calls starts from a clean list.
    matched.removeAllElements();

    for (int logicalRow = 0; logicalRow < UiUtils.boardRows; ++logicalRow)
    {
      for (int logicalCol = 0; logicalCol < UiUtils.boardColumns; ++logicalCol)
      {
        if (this.cells [logicalRow][logicalCol] != null)
        {
          this.cells [logicalRow][logicalCol].settle();
          if (this.cells [logicalRow][logicalCol].getColumn() != logicalCol ||
              this.cells [logicalRow][logicalCol].getRow() != logicalRow)
          {
            int newCol = this.cells [logicalRow][logicalCol].getColumn();
            int newRow = this.cells [logicalRow][logicalCol].getRow();
            // A gem that shifted sideways to a later column in the same row is met again by the
            // scan and settled once more.
            this.cells [newRow][newCol] = this.cells [logicalRow][logicalCol];
            this.cells [logicalRow][logicalCol] = null;
          }
        }
      }
    }
  }

  /**
   * Returns the board's own vector, so changes made by the caller affect what dropGems clears.
   */
  public final Vector getMatched ()
  {
    return matched;
  }

  public final int getOffsetX (int column, int row)
  {
    if (column < 0 || column >= UiUtils.boardColumns || row < 0 || row >= UiUtils.boardRows)
    {
      return 0;
    }
    if (this.cells [row][column] != null)
    {
      return this.cells [row][column].offsetX;
    }
    return 0;
  }

  public final int getOffsetY (int column, int row)
  {
    if (column < 0 || column >= UiUtils.boardColumns || row < 0 || row >= UiUtils.boardRows)
    {
      return 0;
    }
    if (this.cells [row][column] != null)
    {
      return this.cells [row][column].offsetY;
    }
    return 0;
  }

  /**
   * Spends a budget of ten updateMotion calls per call. Every gem that is displaced or moving is
   * updated first, each using one unit of the budget. Any budget left goes to random cells. With
   * more than ten moving gems the count goes negative and the random pass is skipped.
   */
  public final void shuffle ()
  {
    int row, col;
    int shuffleCount = 10;

    //  First, update all gems that are offset from their normal location
    //  or still in motion
    for (row = 0; row < UiUtils.boardRows; ++row)
    {
      for (col = 0; col < UiUtils.boardColumns; ++col)
      {
        // Halving truncates toward zero, so an offset of 1 or -1 counts as at rest unless a
        // velocity is set.
        if (this.cells [row][col] != null &&
            (this.cells [row][col].getHalfOffsetX() != 0 ||
             this.cells [row][col].getVelocityX() != 0 ||
             this.cells [row][col].getHalfOffsetY() != 0 ||
             this.cells [row][col].getVelocityY() != 0))
        {
          this.cells [row][col].updateMotion();
          --shuffleCount;
        }
      }
    }

    //  Second, update randomly picked cells for the rest of the ten.
    for (int i = 0; i < shuffleCount; ++i)
    {
      // nextInt can be negative, and Java's % keeps the sign, so the row count is added and %
      // applied again. With 6 rows, -13 gives -1, then 5. An empty cell picked here still uses up
      // one turn.
      row = (random.nextInt() % UiUtils.boardRows + UiUtils.boardRows) % (UiUtils.boardRows);
      col = (random.nextInt() % UiUtils.boardColumns + UiUtils.boardColumns) % (UiUtils.boardColumns);

      if (this.cells [row][col] != null)
      {
        this.cells [row][col].updateMotion();
      }
    }
  }

  /**
   * Rows fill from row 0 upward, so a gem in the highest index row means the pile has reached the
   * last row.
   */
  public final boolean isBottomRowOccupied ()
  {
    for (int col = 0; col < UiUtils.boardColumns; ++col)
    {
      if (this.cells [UiUtils.boardRows - 1][col] != null) return true;
    }

    return false;
  }
}
