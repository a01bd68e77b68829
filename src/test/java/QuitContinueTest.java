/*
 * Starts the phone and records the menu screen before any game exists. Then, for each of four quit
 * keys, it leaves the running game and checks that the game waits unchanged in the menu. It then
 * checks that Fire brings back the very same canvas with its score kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 7: the soft keys, * and # leave a game for the menu, where Continue resumes it. */
public class QuitContinueTest {
    @Test
    public void eachQuitKeyLeavesAndContinueResumesTheSameGame() {
        // This screen is the baseline without a Continue entry, taken before any game is started.
        Phone.start(UiUtils.softKeyLeft);
        int[] withoutContinue = Phone.screen();
        GameCanvas game = Phone.newGame();
        Phone.play(UiUtils.key1);

        for (int key : new int[] {UiUtils.softKeyLeft, UiUtils.softKeyRight, UiUtils.keyStar, UiUtils.keyHash}) {
            Phone.press(key);
            Phone.waitFor("the menu", 3000, () -> Phone.current() instanceof MenuCanvas);
            assertTrue(game.wantsExit());
            int row = game.getCurrentPieceRows()[0];
            int score = game.getScore();
            // If the game kept running in the menu, its piece would fall during these 700 ms and
            // the row would change.
            Phone.sleep(700);
            assertEquals("the game waits in the menu", row, game.getCurrentPieceRows()[0]);
            assertFalse("Continue is listed", Arrays.equals(withoutContinue, Phone.screen()));

            // Fire on the menu must return this same GameCanvas object, not a rebuilt one.
            Phone.press(UiUtils.keyFire);
            Phone.waitFor("the game", 3000, () -> Phone.current() instanceof GameCanvas);
            assertSame(game, Phone.current());
            assertFalse(game.wantsExit());
            assertEquals(score, game.getScore());
        }
    }
}
