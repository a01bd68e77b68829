/*
 * Drives a full save cycle. A saved game is loaded through Continue and played until a piece
 * lands. The game is then quit, the app exited and relaunched. Continue must then rebuild an equal
 * game in a new canvas. The record must be empty after that one restore, and again after a New
 * game start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: exit with a quit game saves it; the next start's Continue restores it once. */
public class SaveRestoreTest {
    @Test
    public void quitGameIsSavedOnExitAndRestoredOnce() {
        Phone.start(UiUtils.softKeyLeft);
        // A one-row board holding colours 1 and 2 in columns 3 and 4 is passed to the saved game.
        int[][] rows = new int[1][UiUtils.boardColumns];
        rows[0][3] = 1;
        rows[0][4] = 2;
        GameCanvas game = Phone.continueSaved(1234, 3, 5, new int[] {1, 3, 6, 15}, rows);
        Phone.play(UiUtils.key5);
        // Three gems means one more than the two placed above, so something has landed before the
        // game is saved.
        Phone.waitFor("the piece to land", 3000, () -> Phone.gems(game) == 3);
        quitExitAndStartAgain();
        Phone.press(UiUtils.keyFire);
        Phone.waitFor("the restored game", 3000, () -> Phone.current() instanceof GameCanvas);
        GameCanvas restored = (GameCanvas) Phone.current();
        assertNotSame(game, restored);
        assertEquals(1234, restored.getScore());
        assertEquals(3, restored.getStage());
        assertEquals(5, restored.getProgress());
        assertArrayEquals(game.getBoard(), restored.getBoard());
        assertEquals(game.getCurrentPieceType(), restored.getCurrentPieceType());
        assertArrayEquals(game.getCurrentPieceColors(), restored.getCurrentPieceColors());
        assertArrayEquals(game.getCurrentPieceColumns(), restored.getCurrentPieceColumns());
        // The current piece's row may sit up to two below the first game's, while its type,
        // colours and columns must match exactly.
        assertTrue(restored.getCurrentPieceRows()[0] >= game.getCurrentPieceRows()[0] - 2);
        assertEquals(game.getNextPieceType(), restored.getNextPieceType());
        assertArrayEquals(game.getNextPieceColors(), restored.getNextPieceColors());
        assertArrayEquals(game.getNextPieceColumns(), restored.getNextPieceColumns());
        assertArrayEquals(game.getNextPieceRows(), restored.getNextPieceRows());
        // A new store on the same name reads what was written; it must be empty after the restore,
        // so Continue works once.
        assertFalse("restored once", new GameStateStore("savedGame").hasData());

        quitExitAndStartAgain();
        // Down and Phone.newGame start a fresh game, and that start alone must wipe the saved
        // record.
        Phone.press(UiUtils.keyDown);
        Phone.newGame();
        assertFalse("New game clears it", new GameStateStore("savedGame").hasData());
    }

    /** Quits the game, exits from the menu's last entry and starts again: the game is saved. */
    private static void quitExitAndStartAgain() {
        // The right soft key quits to the menu; Up then Fire picks the last entry, which exits the
        // app.
        Phone.press(UiUtils.softKeyRight);
        Phone.waitFor("the menu", 3000, () -> Phone.current() instanceof MenuCanvas);
        Phone.press(UiUtils.keyUp, UiUtils.keyFire);
        Phone.waitFor("the exit", 3000, Phone::exited);
        Phone.relaunch(UiUtils.softKeyLeft);
        // By the relaunch the exit must already have written the record.
        assertTrue(new GameStateStore("savedGame").hasData());
    }
}
