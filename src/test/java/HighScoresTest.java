/*
 * Starts the MIDlet, fills the high-score table through addScore, and checks its order, its ties,
 * the six-digit score format, and that a restart reads the same table back from the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: five names with six-digit scores, best first, kept between starts. */
public class HighScoresTest {
    @Test
    public void tableKeepsTheBestFiveInOrderBetweenStarts() {
        Phone.start(UiUtils.softKeyLeft);
        HighScoreTable table = MenuCanvas.getHighScores();
        assertArrayEquals(new String[] {"AAAAAAA", "AAAAAAA", "AAAAAAA", "AAAAAAA", "AAAAAAA"}, table.getNames());
        // Six scores go into five slots, so the 100 drops out. The second 1500, "b", goes above
        // the earlier "c".
        table.addScore(500, "e");
        table.addScore(1500, "c");
        table.addScore(2500, "a");
        table.addScore(1500, "b");
        table.addScore(700, "d");
        table.addScore(100, "x");
        String[] names = {"a", "b", "c", "d", "e"};
        int[] scores = {2500, 1500, 1500, 700, 500};
        assertArrayEquals("a tie goes above the equal score", names, table.getNames());
        assertArrayEquals(scores, table.getScores());
        // A score equal to the lowest entry, 500, still counts as a high score.
        assertTrue("a tie with the last entry counts", table.isHighScore(500));
        assertFalse(table.isHighScore(499));
        // formatDigits pads with zeros on the left to six digits.
        assertEquals("002500", NumberBox.formatDigits(2500));
        assertEquals("123456", NumberBox.formatDigits(123456));

        // restart destroys the MIDlet and launches it again, while the record stores stay in
        // place.
        Phone.restart(UiUtils.softKeyLeft);
        assertArrayEquals(names, MenuCanvas.getHighScores().getNames());
        assertArrayEquals(scores, MenuCanvas.getHighScores().getScores());
    }
}
