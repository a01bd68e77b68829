/*
 * Tests single Gem objects against an empty or partly filled GemBoard. settle lets a gem fall to
 * row 0, or onto a full row. moveLeft and moveRight shift a gem in two half-steps, tracked by
 * isLeaningRight, and stop at a neighbouring gem or at either edge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Gem's fall toward row 0 and its half-step sideways moves. */
public class GemTest {
    @Test
    public void gemFallsUntilItRestsOnRowZeroOrAnotherGem() {
        GemBoard board = new GemBoard();
        // The second and third arguments are the column and row, as getColumn and getRow read them
        // back.
        Gem gem = new Gem(1, 4, 6, 0, 0, 0, 0, board, false, false);
        gem.settle();
        assertEquals(0, gem.getRow());
        assertTrue(gem.isSettled());
        assertFalse(gem.canMoveDown());

        // With every cell of row 0 filled, the next gem has to stop in row 1.
        for (int column = 0; column < UiUtils.boardColumns; column++) board.placeGem(column, 0, 2, 0, 0, 0, 0);
        Gem upper = new Gem(1, 4, 6, 0, 0, 0, 0, board, false, false);
        upper.settle();
        assertEquals(1, upper.getRow());
        // A gem two rows above the board still reports that it can move down.
        assertTrue(new Gem(1, 4, UiUtils.boardRows + 2, 0, 0, 0, 0, board, false, false).canMoveDown());
    }

    @Test
    public void sidewaysMoveTakesTwoHalfSteps() {
        GemBoard board = new GemBoard();
        Gem gem = new Gem(1, 4, 3, 0, 0, 0, 0, board, false, false);
        // The first half-step left already moves the column from 4 to 3 and sets the lean. The
        // second step only clears the lean.
        gem.moveLeft();
        assertEquals(3, gem.getColumn());
        assertTrue(gem.isLeaningRight());
        gem.moveLeft();
        assertEquals(3, gem.getColumn());
        assertFalse(gem.isLeaningRight());
        gem.moveRight();
        gem.moveRight();
        assertEquals(4, gem.getColumn());
        assertFalse(gem.isLeaningRight());
    }

    @Test
    public void sidewaysMoveStopsAtAGemOrTheEdge() {
        GemBoard board = new GemBoard();
        // The gem at row 3, column 3 sits right beside the gem at column 4, so moveLeft leaves it
        // where it is.
        board.placeGem(3, 3, 2, 0, 0, 0, 0);
        Gem gem = new Gem(1, 4, 3, 0, 0, 0, 0, board, false, false);
        assertFalse(gem.canMoveLeft());
        gem.moveLeft();
        assertEquals(4, gem.getColumn());
        Gem edge = new Gem(1, 0, 3, 0, 0, 0, 0, board, false, false);
        assertFalse(edge.canMoveLeft());
        Gem right = new Gem(1, UiUtils.boardColumns - 1, 3, 0, 0, 0, 0, board, false, true);
        assertFalse(right.canMoveRight());
    }
}
