import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: a filled bottom row ends the game, then name entry for a high score, else the menu. */
public class GameOverTest {
    @Test
    public void filledBottomRowLeadsToNameEntryOrTheMenu() {
        Phone.start(UiUtils.softKeyLeft);
        GameCanvas game = Phone.continueSaved(0, 1, 0, new int[] {1, 5, 4, 15}, Phone.fullBoard());
        Phone.play(UiUtils.key5);
        Phone.waitFor("name entry", 20000, () -> Phone.current() instanceof NameEntryCanvas);
        assertEquals(0, game.getScore());

        for (int i = 0; i < 5; i++) MenuCanvas.getHighScores().addScore(100, "best");
        Phone.continueSaved(0, 1, 0, new int[] {1, 5, 4, 15}, Phone.fullBoard());
        Phone.play(UiUtils.key5);
        Phone.waitFor("the menu", 20000, () -> Phone.current() instanceof MenuCanvas);
    }
}
