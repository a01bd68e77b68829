/*
 * Drives whole games through Phone. Each test writes a saved game with a chosen score, stage,
 * progress, single-gem piece and board rows, restarts the MIDlet into it, presses 5, and then
 * polls the live GameCanvas until the expected score, stage or board shows up. One MIDlet is
 * started before all the tests, and every playFrom restarts it from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The score, combo, stage and special-piece rules of a game, reached through play. */
public class GameRulesTest {
    /**
     * These are type, colour, column and row, in the order that continueSaved reads them.
     */
    private static final int[] PIECE = {1, 5, 7, 15};

    @BeforeClass
    public static void start() {
        Phone.start(UiUtils.softKeyLeft);
    }

    /**
     * Returns as soon as 5 has been handled, before the piece has landed, so each caller waits for
     * the outcome itself.
     */
    private static GameCanvas playFrom(int score, int stage, int progress, int[] piece, int[]... rows) {
        GameCanvas game = Phone.continueSaved(score, stage, progress, piece, rows);
        Phone.play(UiUtils.key5);
        return game;
    }

    @Test
    public void lineScoresAndTheChainedLineScoresMore() {
        // Row 0 holds colour 1 in columns 1 to 3 and colour 2 in columns 4 and 5, with one more 2
        // above column 3. A score of 100 with progress 2 means both lines were counted, and the
        // second wait checks that they clear one after the other.
        GameCanvas game = playFrom(0, 1, 0, PIECE, new int[] {0, 1, 1, 1, 2, 2, 0, 0, 0}, new int[] {0, 0, 0, 2, 0, 0, 0, 0, 0});
        Phone.waitFor("both lines", 8000, () -> game.getScore() == 100);
        assertEquals(2, game.getProgress());
        Phone.waitFor("the second line to clear", 3000, () -> game.getBoard()[0][4] == 0);
        for (int column = 1; column < 6; column++) assertEquals(0, game.getBoard()[0][column]);
    }

    @Test
    public void ringOfSixScoresAThousand() {
        GameCanvas game = playFrom(0, 1, 0, PIECE, new int[] {0, 0, 0, 1, 1, 0, 0, 0, 0},
                new int[] {0, 0, 1, 0, 1, 0, 0, 0, 0}, new int[] {0, 0, 0, 1, 1, 0, 0, 0, 0});
        // A single ring adds 1 to progress, against 2 for the two lines above. Once it clears, at
        // most one gem may be left on the board.
        Phone.waitFor("the ring", 8000, () -> game.getScore() == 1000);
        assertEquals(1, game.getProgress());
        Phone.waitFor("the ring to clear", 3000, () -> Phone.gems(game) <= 1);
    }

    @Test
    public void stageEndsAndBringsANewShapeOrColour() {
        int[] line = {1, 1, 1, 0, 0, 0, 0, 0, 0};
        // From progress 7, one line is expected to finish stage 1 and reset progress to 0.
        GameCanvas game = playFrom(0, 1, 7, PIECE, line);
        Phone.waitFor("stage 2", 8000, () -> game.getStage() == 2);
        assertEquals(0, game.getProgress());
        assertEquals("stage 2 brings a new piece shape", 5, PieceGroup.getLevel());

        // Stage 3 still has 4 block kinds, and reaching stage 4 raises it to 5.
        GameCanvas later = playFrom(0, 3, 7, PIECE, line);
        assertEquals(4, PieceGroup.getBlockKinds());
        Phone.waitFor("stage 4", 8000, () -> later.getStage() == 4);
        assertEquals("stage 4 brings a new colour", 5, PieceGroup.getBlockKinds());
    }

    @Test
    public void specialPieceClearsTheGemsAroundIt() {
        // Type 0 is the special piece. Of the five gems in row 0, the test expects some but not
        // all to clear, and no score.
        GameCanvas game = playFrom(0, 1, 0, new int[] {0, 7, 4, 15}, new int[] {0, 0, 1, 2, 3, 1, 2, 0, 0});
        Phone.waitFor("the gems around it to clear", 8000, () -> Phone.gems(game) <= 3);
        assertTrue(Phone.gems(game) >= 1);
        assertEquals(0, game.getScore());
    }
}
