/*
 * Follows the menu highlight by comparing screen pixel snapshots. Down then up returns to New
 * game. Up from New game wraps to some other entry, and down comes back from there. Fire on the
 * second entry opens the high-score table, fire again returns to the menu, and 5 on New game
 * starts a GameCanvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** Job 2: the highlight moves and wraps, fire or 5 opens the entry. */
public class MenuTest {
    @Test
    public void highlightWrapsAndFireOrFiveOpens() {
        Phone.start(UiUtils.softKeyLeft);
        int[] newGame = Phone.screen();
        Phone.press(UiUtils.keyDown);
        int[] highScores = Phone.screen();
        assertFalse(Arrays.equals(newGame, highScores));
        Phone.press(UiUtils.keyUp);
        assertArrayEquals(newGame, Phone.screen());
        // Up from the first entry is expected to wrap rather than stay on New game.
        Phone.press(UiUtils.keyUp);
        assertFalse(Arrays.equals(newGame, Phone.screen()));
        Phone.press(UiUtils.keyDown);
        assertArrayEquals(newGame, Phone.screen());

        // Down from New game highlights the same entry as the highScores snapshot.
        Phone.press(UiUtils.keyDown, UiUtils.keyFire);
        int[] table = Phone.screen();
        assertFalse(Arrays.equals(highScores, table));
        Phone.press(UiUtils.keyFire);
        assertArrayEquals(highScores, Phone.screen());

        Phone.press(UiUtils.keyUp, UiUtils.key5);
        Phone.waitFor("a new game", 3000, () -> Phone.current() instanceof GameCanvas);
    }
}
