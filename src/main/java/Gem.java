import java.util.Random;

public final class Gem
{
  private static Random random = new Random();

  /**
   * Logical position of the gem on the board.
   */
  private int column;
  private int row;

  /**
   * You can programatically offset where on screen a gem appears.  This is the
   * amount to 'shift' the gem.
   */
  public int offsetX;
  public int offsetY;

  /**
   * Velocity of the gem in motion.
   */
  private int velocityX;
  private int velocityY;

  public int color;

  private GemBoard board;

  private boolean leaningRight;
  private boolean settled;

  public Gem (int color, int column, int row, int xOffset, int yOffset, int vX, int vY, GemBoard board, boolean settled, boolean leaningRight)
  {
    this.color = color;
    this.column = column;
    this.row = row;
    this.offsetX = xOffset;
    this.offsetY = yOffset;
    this.velocityX = vX;
    this.velocityY = vY;
    this.leaningRight = leaningRight;
    this.board = board;
    this.settled = settled;
  }

  public final int getColumn ()
  {
    return column;
  }

  public final int getRow ()
  {
    return row;
  }

  public final void setColumn (int column)
  {
    this.column = column;
  }

  public final void setRow (int startRow)
  {
    row = startRow;
  }

  public final int getVelocityX ()
  {
    return velocityX;
  }

  public final int getVelocityY ()
  {
    return velocityY;
  }

  /**
   * Integer division truncates toward zero, so an offset of 1 or -1 reads as 0. shuffle then
   * treats such a gem as at rest when its velocity is also 0.
   */
  public final int getHalfOffsetX ()
  {
    return offsetX / 2;
  }

  public final int getHalfOffsetY ()
  {
    return offsetY / 2;
  }

  /**
   * At a zero offset there is roughly a one-in-ten chance per axis of a new velocity. Otherwise
   * the offset moves one unit per call.
   */
  public final void updateMotion ()
  {
    if (offsetX == 0 && random.nextInt() % 10 == 0)
    {
      // % keeps the sign of nextInt(), so velocityX ranges from -13 to 13 and velocityY from -7 to
      // 7.
      velocityX = random.nextInt() % 14;
    }
    else
    {
      if (offsetX > 0 && velocityX == 0)
      {
        --offsetX;
      }
      if (offsetX < 0 && velocityX == 0)
      {
        ++offsetX;
      }
      if (velocityX > 0)
      {
        ++offsetX;
        if (offsetX >= velocityX)
        {
          velocityX = 0;
        }
      }
      if (velocityX < 0)
      {
        --offsetX;
        if (offsetX <= velocityX) velocityX = 0;
      }
    }

    if (offsetY == 0 && random.nextInt() % 10 == 0)
    {
      velocityY = random.nextInt() % 8;
    }
    else
    {
      if (offsetY > 0 && velocityY == 0)
      {
        --offsetY;
      }
      if (offsetY < 0 && velocityY == 0)
      {
        ++offsetY;
      }
      if (velocityY > 0)
      {
        ++offsetY;
        if (offsetY >= velocityY) velocityY = 0;
      }
      if (velocityY < 0)
      {
        --offsetY;
        if (offsetY <= velocityY)
        {
          velocityY = 0;
        }
      }
    }
  }

  public final void moveDown()
  {
    if (canMoveDown())
    {
      --row;
      settled = false;
    }
  }

  /**
   * Falling means moving toward row 0. Any row at or above boardRows can always drop, and row
   * 0 never can.
   */
  public final boolean canMoveDown ()
  {
    if (row - 1 >= UiUtils.boardRows)
    {
      return true;
    }

    if (row - 1 < 0) return false;

    //  Is this gem shifted to the right?
    if ((!leaningRight && row % 2 == 1) || (leaningRight && row % 2 == 0))
    {
      return board.isEmptyAt(this.column, row - 1);
    }
    else
    {
      //  Gem is shifted to the left.
      int rightCol = this.column;
      int leftCol = this.column;

      if (leaningRight)
      {
        rightCol = this.column + 1;
        if (rightCol >= UiUtils.boardColumns)
        {
          rightCol = UiUtils.boardColumns - 1;
        }
      }
      else
      {
        leftCol = this.column - 1;
        if (leftCol < 0)
        {
          leftCol = 0;
        }
      }

      // A straddling gem needs both cells below to be free. At a board edge the column is clamped,
      // so the same cell is checked twice.
      if (board.isEmptyAt(leftCol, row - 1) && board.isEmptyAt(rightCol, row - 1))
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
   * Tries straight below first, then either neighbour below, then a sideways shift in the same row
   * that flips the lean. When nothing fits, settled is set, which ends settle().
   */
  public final boolean tryMoveDownBy (int n)
  {
    //  Candidate columns beside the gem, depending on which way it leans.
    int rightCol = this.column;
    int leftCol = this.column;
    settled = false;

    if (leaningRight)
    {
      rightCol = this.column + 1;
      if (rightCol >= UiUtils.boardColumns)
      {
        rightCol = UiUtils.boardColumns - 1;
      }
    }
    else
    {
      leftCol = this.column - 1;
      if (leftCol < 0)
      {
        leftCol = 0;
      }
    }

    if ((!leaningRight && row % 2 == 1) || (leaningRight && row % 2 == 0))
    {
      if (canOccupy(this.column, row - n))
      {
        row -= n;
        return true;
      }
      if (tryPlaceAt(this.column - 1, this.column + 1, row - n))
      {
        return true;
      }

      if (tryPlaceAt(leftCol, rightCol, row))
      {
        leaningRight = !leaningRight;
        return true;
      }
      settled = true;
      return false;
    }
    else
    {
      if (tryPlaceAt(leftCol, rightCol, row - n))
      {
        leaningRight = !leaningRight;
        return true;
      }
      // Returns true here although nothing moved; settle() relies on settled, not on the result.
      settled = true;
      return true;
    }
  }

  private boolean tryPlaceAt (int leftCol, int rightCol, int targetRow)
  {
    boolean leftOk = canOccupy(leftCol, targetRow);
    boolean rightOk = canOccupy(rightCol, targetRow);

    if (leftOk || rightOk)
    {
      row = targetRow;
      if (leftOk)
      {
        if (rightOk)
        {
          // (x % 2 + 2) % 2 turns a negative remainder into 0 or 1, making the pick a coin toss.
          if ((random.nextInt() % 2 + 2) % 2 == 1)
          {
            this.column = leftCol;
          }
          else
          {
            this.column = rightCol;
          }
        }
        else
        {
          this.column = leftCol;
        }
      }
      else
      {
        this.column = rightCol;
      }
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * A right-leaning gem can always move left just by changing its lean, without needing the cell
   * to the left.
   */
  public final boolean canMoveLeft ()
  {
    if (row < UiUtils.boardRows && (canOccupy(column - 1, row) || leaningRight)) return true;
    return false;
  }

  /**
   * A left move takes two half steps. A right-leaning gem only turns to lean left; a left-leaning
   * gem moves one column left and leans right.
   */
  public final void moveLeft ()
  {
    if (!leaningRight)
    {
      if (!canOccupy(column - 1, row))
      {
        return;
      }
      --column;
      leaningRight = true;
    }
    else
    {
      leaningRight = false;
    }
    this.settled = false;
  }

  public final void stepLeft ()
  {
    if (canOccupy(column - 1, row))
    {
      settled = false;
      --column;
    }
  }

  public final boolean canMoveRight ()
  {
    if (row < UiUtils.boardRows && (canOccupy(column + 1, row) || !leaningRight)) return true;
    return false;
  }

  /**
   * Mirror of moveLeft: turning to lean right never needs a free cell.
   */
  public final void moveRight ()
  {
    if (!leaningRight)
    {
      leaningRight = true;
    }
    else
    {
      if (!canOccupy(column + 1, row))
      {
        return;
      }
      ++column;
      leaningRight = false;
    }
    settled = false;
  }

  public final void stepRight ()
  {
    if (canOccupy(column + 1, row))
    {
      ++column;
      settled = false;
    }
  }

  public final boolean isLeaningRight()
  {
    return leaningRight;
  }

  /**
   * Cells at or above boardRows always count as free; off-board columns and negative rows
   * never do.
   */
  private boolean canOccupy (int column, int row)
  {
    if (row < UiUtils.boardRows && !this.board.isEmptyAt(column, row)) return false;
    return true;
  }

  /**
   * settled is set when the last downward step found no room, so true means the gem has come to
   * rest.
   */
  public final boolean isSettled ()
  {
    return settled;
  }

  /**
   * Drops one row at a time until a step finds no room.
   */
  public final void settle ()
  {
    settled = false;
    while (!isSettled()) tryMoveDownBy(1);
  }
}
