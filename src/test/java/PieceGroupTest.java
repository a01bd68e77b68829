/*
 * Each test builds a PieceGroup over a new GemBoard and checks it only through its per-gem
 * getters. The class-wide reset clears the static block-kind and level state that PieceGroup
 * keeps, before any test constructs a piece.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** PieceGroup's moves, step, colour swap and drop. */
public class PieceGroupTest {
    @BeforeClass
    public static void reset() {
        PieceGroup.resetBlockKinds();
        PieceGroup.resetLevel();
    }

    /**
     * Reads the colour of each gem in index order, 0 to getCount()-1, so a swap's result can be
     * compared as one array.
     */
    private static int[] colours(PieceGroup piece) {
        int[] colours = new int[piece.getCount()];
        for (int i = 0; i < colours.length; i++) colours[i] = piece.getColor(i);
        return colours;
    }

    @Test
    public void movesStepAndStopAtTheEdge() {
        PieceGroup piece = new PieceGroup(1, new GemBoard());
        int column = piece.getColumn(0);
        int row = piece.getRow(0);
        // The expected row is one less after fall(1), so rows count down as a piece falls.
        piece.fall(1);
        assertEquals(row - 1, piece.getRow(0));
        // Two right moves give only one column, so the second move is refused at the right limit.
        piece.moveRight();
        piece.moveRight();
        assertEquals(column + 1, piece.getColumn(0));
        piece.moveLeft();
        piece.moveLeft();
        assertEquals(column, piece.getColumn(0));
        // Twenty left moves are more than needed and must leave the piece pinned at column 0,
        // never below it.
        for (int i = 0; i < 20; i++) piece.moveLeft();
        assertEquals(0, piece.getColumn(0));
    }

    @Test
    public void swapShiftsTheColoursAlongThePiece() {
        PieceGroup pair = new PieceGroup(2, new int[] {1, 2}, new int[] {4, 5}, new int[] {15, 15}, new GemBoard());
        pair.swapPositions();
        assertArrayEquals(new int[] {2, 1}, colours(pair));
        // With colours [1,2,3,4] the swap must give [2,4,1,3]: slot 0 takes slot 1's colour, 1
        // takes 3's, 2 takes 0's and 3 takes 2's, so it is not a plain reversal.
        PieceGroup diamond = new PieceGroup(9, new int[] {1, 2, 3, 4}, new int[] {4, 3, 4, 4},
                new int[] {15, 16, 16, 17}, new GemBoard());
        diamond.swapPositions();
        assertArrayEquals(new int[] {2, 4, 1, 3}, colours(diamond));
    }

    @Test
    public void dropSettlesThePieceOnTheBoard() {
        GemBoard board = new GemBoard();
        PieceGroup piece = new PieceGroup(4, board);
        // After drop() the piece must be stopped and done, and every gem's row must lie within 0
        // to boardRows-1.
        piece.drop();
        assertTrue(piece.allStopped());
        assertTrue(piece.isDone());
        for (int i = 0; i < piece.getCount(); i++) {
            assertTrue(piece.getRow(i) >= 0 && piece.getRow(i) < UiUtils.boardRows);
        }
    }
}
