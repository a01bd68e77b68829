import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the intro box waits for a key, then the piece rises and the keys move, swap, step and drop it. */
public class NewGameTest {
    @Test
    public void pieceRisesAndAnswersTheKeys() {
        Phone.start(UiUtils.softKeyLeft);
        GameCanvas game = Phone.newGame();
        int row = game.getCurrentLevelValues()[0];
        Phone.sleep(1000);
        assertEquals("the intro box holds the piece", row, game.getCurrentLevelValues()[0]);

        Phone.play(UiUtils.key1);
        Phone.waitFor("the piece to rise", 3000, () -> game.getCurrentLevelValues()[0] < row);
        int column = game.getCurrentLevelTypes()[0];
        Phone.play(UiUtils.key4, UiUtils.key4);
        assertEquals(column - 1, game.getCurrentLevelTypes()[0]);
        Phone.play(UiUtils.key6, UiUtils.key6);
        assertEquals(column, game.getCurrentLevelTypes()[0]);

        int[] colours = game.getCurrentLevelBoundaries();
        Phone.play(UiUtils.key8);
        int[] swapped = game.getCurrentLevelBoundaries();
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[(i + 1) % colours.length], swapped[i]);
        }

        int before = game.getCurrentLevelValues()[0];
        Phone.play(UiUtils.key2, UiUtils.key2, UiUtils.key2);
        assertTrue("2 steps faster than the rise", game.getCurrentLevelValues()[0] <= before - 3);

        Phone.play(UiUtils.key5);
        Phone.waitFor("the piece to land", 3000, () -> Phone.gems(game) > 0);
        assertTrue(game.getCurrentLevelValues()[0] >= UiUtils.savedRowLimit);
    }
}
