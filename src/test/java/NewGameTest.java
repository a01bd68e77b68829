/*
 * Starts a new game and follows the current piece through GameCanvas's getters. The intro box
 * holds it until a key is pressed, and then it rises. Each pair of 4 or 6 presses moves it one
 * column, 8 rotates its colours by one place, 2 steps it faster, and 5 drops it. After the drop
 * the board keeps its gems, unless it was the special type 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 3: the intro box waits for a key, then the piece rises and the keys move, swap, step and drop it. */
public class NewGameTest {
    @Test
    public void pieceRisesAndAnswersTheKeys() {
        Phone.start(UiUtils.softKeyLeft);
        GameCanvas game = Phone.newGame();
        // Rows count down toward row 0, so rising lowers the row number.
        int row = game.getCurrentPieceRows()[0];
        Phone.sleep(1000);
        assertEquals("the intro box holds the piece", row, game.getCurrentPieceRows()[0]);

        Phone.play(UiUtils.key1);
        Phone.waitFor("the piece to rise onto the board", 5000,
                () -> Arrays.stream(game.getCurrentPieceRows()).allMatch(r -> r < UiUtils.boardRows));
        int column = game.getCurrentPieceColumns()[0];
        // Each column takes two half-steps, which means two presses.
        Phone.play(UiUtils.key4, UiUtils.key4);
        assertEquals(column - 1, game.getCurrentPieceColumns()[0]);
        Phone.play(UiUtils.key6, UiUtils.key6);
        assertEquals(column, game.getCurrentPieceColumns()[0]);

        int[] colours = game.getCurrentPieceColors();
        Phone.play(UiUtils.key8);
        int[] swapped = game.getCurrentPieceColors();
        for (int i = 0; i < colours.length; i++) {
            // After 8, each position holds the colour that was one place further on before the
            // swap.
            assertEquals(colours[(i + 1) % colours.length], swapped[i]);
        }

        int before = game.getCurrentPieceRows()[0];
        Phone.play(UiUtils.key2, UiUtils.key2, UiUtils.key2);
        // Phone.play spaces the presses 300 ms apart, and three presses of 2 are expected to lower
        // the row by at least 3.
        assertTrue("2 steps faster than the rise", game.getCurrentPieceRows()[0] <= before - 3);

        int dropped = game.getCurrentPieceRows()[0];
        // The count is taken before the drop, because a type 0 piece clears itself and leaves no
        // gems.
        int count = game.getCurrentPieceType() == 0 ? 0 : game.getCurrentPieceCount();
        Phone.play(UiUtils.key5);
        // The next piece starts higher up, at a larger row number than the dropped piece reached.
        Phone.waitFor("the next piece", 3000, () -> game.getCurrentPieceRows()[0] > dropped);
        assertEquals("the dropped piece stays on the board, the special one clears", count, Phone.gems(game));
    }
}
