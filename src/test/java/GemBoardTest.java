/*
 * Builds GemBoard instances directly, with no emulator, from row, column and colour triples, and
 * checks the two match counters and dropGems. Both counters fill the set that getMatched returns,
 * and dropGems empties that set while letting the remaining gems fall toward row 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** GemBoard's lines of three, rings of six and dropGems, on the staggered hex rows. */
public class GemBoardTest {
    /** A board with the given gems, each as row, column, colour. */
    private static GemBoard board(int[]... gems) {
        GemBoard board = new GemBoard();
        // placeGem takes the column before the row, so each triple's first two values are swapped
        // here.
        for (int[] gem : gems) board.placeGem(gem[1], gem[0], gem[2], 0, 0, 0, 0);
        return board;
    }

    @Test
    public void linesRunAcrossAndAlongBothDiagonalsFromEitherRow() {
        // Each case holds three gems of one colour. The first runs across row 4, and the others
        // step between staggered rows. On those rows the column either holds or shifts by one
        // depending on the row, which is why a diagonal can start from an even or an odd row.
        assertEquals(1, board(new int[] {4, 2, 1}, new int[] {4, 3, 1}, new int[] {4, 4, 1}).countLineMatches());
        assertEquals(1, board(new int[] {0, 2, 1}, new int[] {1, 2, 1}, new int[] {2, 3, 1}).countLineMatches());
        assertEquals(1, board(new int[] {1, 2, 1}, new int[] {2, 3, 1}, new int[] {3, 3, 1}).countLineMatches());
        assertEquals(1, board(new int[] {0, 3, 1}, new int[] {1, 2, 1}, new int[] {2, 2, 1}).countLineMatches());
        assertEquals(1, board(new int[] {1, 3, 1}, new int[] {2, 3, 1}, new int[] {3, 2, 1}).countLineMatches());
    }

    @Test
    public void runOfFourCountsOnceAndBrokenRunsDoNotCount() {
        GemBoard four = board(new int[] {2, 0, 3}, new int[] {2, 1, 3}, new int[] {2, 2, 3}, new int[] {2, 3, 3});
        // A run of four is one line, but all four gems are marked for clearing.
        assertEquals(1, four.countLineMatches());
        assertEquals(4, four.getMatched().size());
        // A different colour, a gap at column 2, and a diagonal that misses the stagger each break
        // the run of three.
        assertEquals(0, board(new int[] {2, 0, 3}, new int[] {2, 1, 3}, new int[] {2, 2, 4}).countLineMatches());
        assertEquals(0, board(new int[] {2, 0, 3}, new int[] {2, 1, 3}, new int[] {2, 3, 3}).countLineMatches());
        assertEquals(0, board(new int[] {0, 2, 1}, new int[] {1, 3, 1}, new int[] {2, 3, 1}).countLineMatches());
    }

    @Test
    public void ringsOfSixPointUpAndDown() {
        // The six gems surround the empty cell at row 1, column 3. The second set surrounds row 2,
        // column 3, so the ring points the other way.
        GemBoard up = board(new int[] {0, 3, 2}, new int[] {0, 4, 2}, new int[] {1, 2, 2}, new int[] {1, 4, 2},
                new int[] {2, 3, 2}, new int[] {2, 4, 2});
        assertEquals(1, up.countTriangleMatches());
        // The gems of a ring form no line of three, so the two counters stay separate.
        assertEquals(0, up.countLineMatches());
        assertEquals(6, up.getMatched().size());
        GemBoard down = board(new int[] {1, 2, 2}, new int[] {1, 3, 2}, new int[] {2, 2, 2}, new int[] {2, 4, 2},
                new int[] {3, 2, 2}, new int[] {3, 3, 2});
        assertEquals(1, down.countTriangleMatches());
        // One gem of colour 5 among the six is enough to stop the ring.
        GemBoard mixed = board(new int[] {0, 3, 2}, new int[] {0, 4, 2}, new int[] {1, 2, 2}, new int[] {1, 4, 5},
                new int[] {2, 3, 2}, new int[] {2, 4, 2});
        assertEquals(0, mixed.countTriangleMatches());
    }

    @Test
    public void dropGemsClearsTheMatchAndLetsGemsFallTowardRowZero() {
        // Colour 1 in row 0, columns 3 to 5, is the line. The colour 3 gem at row 1, column 2 sits
        // over it, and the colour 2 gem at row 5, column 5 has nothing beneath it.
        GemBoard board = board(new int[] {0, 2, 4}, new int[] {0, 3, 1}, new int[] {0, 4, 1}, new int[] {0, 5, 1},
                new int[] {0, 6, 4}, new int[] {1, 2, 3}, new int[] {5, 5, 2});
        assertEquals(1, board.countLineMatches());
        board.dropGems();
        assertEquals(0, board.getMatched().size());
        // getColor also takes the column first: (3, 0) is row 0, column 3, and (2, 1) is the cell
        // the gem left.
        assertEquals("the gem above falls into the only free cell below it", 3, board.getColor(3, 0));
        assertEquals(0, board.getColor(2, 1));
        // The loose gem may come to rest in row 0 or row 1, in any column, so both rows are
        // scanned for colour 2.
        int resting = 0;
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < UiUtils.boardColumns; column++) if (board.getColor(column, row) == 2) resting++;
        }
        assertEquals("the loose gem comes to rest", 1, resting);
    }
}
