/*
 * Checks that GameSettingsStore and GameStateStore persist to record stores that a second object
 * on the same name reads back. Settings begin at their defaults and keep set values. A saved game
 * keeps every field but drops grid rows at or past boardRows. Phone.start runs once before both
 * tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The save and load of the settings and saved-game record stores. */
public class StoresTest {
    @BeforeClass
    public static void start() {
        Phone.start(UiUtils.softKeyLeft);
    }

    @Test
    public void settingsStartAtTheDefaultsAndKeepWhatIsSet() {
        GameSettingsStore settings = new GameSettingsStore("testSettings");
        // Expected values on first use: level 0, difficulty 1 and sound on.
        assertEquals(0, settings.getLevel());
        assertEquals(1, settings.getDifficulty());
        assertTrue(settings.isSoundOn());
        // The saved time is read first because setState must leave it unchanged.
        long saved = settings.getSavedTime();
        // The reads below fix the order as level 2, difficulty 0 and sound 0, which turns sound
        // off.
        settings.setState(2, 0, 0);

        GameSettingsStore again = new GameSettingsStore("testSettings");
        assertEquals(2, again.getLevel());
        assertEquals(0, again.getDifficulty());
        assertFalse(again.isSoundOn());
        assertEquals(saved, again.getSavedTime());
    }

    @Test
    public void savedGameKeepsItsFieldsAndBoardRowsAboveTheLimit() {
        GameStateStore store = new GameStateStore("testGame");
        assertFalse(store.hasData());
        // Twenty rows exceeds boardRows, so row boardRows can hold a gem that the save must not
        // keep.
        int[][] grid = new int[20][UiUtils.boardColumns];
        grid[0][4] = 3;
        grid[UiUtils.boardRows - 1][8] = 6;
        grid[UiUtils.boardRows][0] = 2;
        // The reads below show the order: score, stage and progress. Then come the current and
        // next piece, each as a type, one further number, colours, columns and rows. The grid
        // comes last.
        store.setState(150, 2, 5, 4, 2, new int[] {1, 2}, new int[] {4, 4}, new int[] {15, 16}, 3, 2,
                new int[] {3, 1}, new int[] {5, 4}, new int[] {15, 16}, grid);

        GameStateStore again = new GameStateStore("testGame");
        assertTrue(again.hasData());
        assertEquals(150, again.getScore());
        assertEquals(2, again.getStage());
        assertEquals(5, again.getProgress());
        assertEquals(4, again.getPieceType());
        assertArrayEquals(new int[] {1, 2}, again.getPieceColors());
        assertArrayEquals(new int[] {4, 4}, again.getPieceColumns());
        assertArrayEquals(new int[] {15, 16}, again.getPieceRows());
        assertEquals(3, again.getNextPieceType());
        assertArrayEquals(new int[] {3, 1}, again.getNextPieceColors());
        assertArrayEquals(new int[] {5, 4}, again.getNextPieceColumns());
        assertArrayEquals(new int[] {15, 16}, again.getNextPieceRows());
        assertEquals(3, again.getGrid()[0][4]);
        assertEquals(6, again.getGrid()[UiUtils.boardRows - 1][8]);
        assertEquals("rows past the board are not kept", 0, again.getGrid()[UiUtils.boardRows][0]);

        // resetAndSave must clear the stored record itself, as seen through a new store.
        again.resetAndSave();
        assertFalse(new GameStateStore("testGame").hasData());
    }
}
