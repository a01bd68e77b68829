/*
 * Tests multi-tap name entry in two ways. The first test reaches NameEntryCanvas by losing a
 * restored game on a full board. The others build their own canvas around a NumberBox score and
 * call keyPressed directly. The resulting name is looked up by score, and distinct large scores
 * keep each call's entry apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: multi-tap name entry after a high score; the table is updated and saved. */
public class NameEntryTest {
    /**
     * No key code equals this value, so enter can treat it as a 1.5 s pause that commits the
     * letter still being cycled.
     */
    private static final int PAUSE = Integer.MIN_VALUE;

    @BeforeClass
    public static void start() {
        Phone.start(UiUtils.softKeyLeft);
    }

    @Test
    public void nameTypedAfterGameOverStandsInTheSavedTable() {
        Phone.continueSaved(0, 1, 0, new int[] {1, 5, 4, 15}, Phone.fullBoard());
        Phone.play(UiUtils.key5);
        Phone.waitFor("name entry", 20000, () -> Phone.current() instanceof NameEntryCanvas);
        int[] empty = Phone.screen();
        // 2, 2 puts up a pending letter, and the 1.5 s sleep commits it as b.
        Phone.press(UiUtils.key2, UiUtils.key2);
        assertFalse("the letter shows", Arrays.equals(empty, Phone.screen()));
        Phone.sleep(1500);
        // 666 gives o and 22 gives b. Star then cancels the pending 9, which leaves "bob".
        Phone.press(UiUtils.key6, UiUtils.key6, UiUtils.key6, UiUtils.key2, UiUtils.key2, UiUtils.key9, UiUtils.keyStar);
        Phone.press(UiUtils.softKeyRight);
        Phone.waitFor("the menu", 3000, () -> Phone.current() instanceof MenuCanvas);
        assertEquals("bob", nameOf(MenuCanvas.getHighScores(), 0));
        // A new HighScoreTable over the "highScore" store shows that the name was saved, not only
        // held in memory.
        assertEquals("bob", nameOf(new HighScoreTable("highScore"), 0));
    }

    /** Types on a name entry screen of its own and returns the name that # submits for that score. */
    private static String enter(int score, int... keys) {
        NumberBox box = new NumberBox();
        box.setValue(score);
        // The canvas is never made current; keys go straight into keyPressed.
        NameEntryCanvas screen = new NameEntryCanvas(Phone.midlet, Phone.midlet.getDisplay(), box);
        for (int key : keys) {
            if (key == PAUSE) {
                Phone.sleep(1500);
            } else {
                screen.keyPressed(key);
            }
        }
        screen.keyPressed(UiUtils.keyHash);
        return nameOf(MenuCanvas.getHighScores(), score);
    }

    /** The name of the first entry with that score: a new score goes above equal ones. */
    private static String nameOf(HighScoreTable table, int score) {
        for (int i = 0; i < table.getScores().length; i++) {
            if (table.getScores()[i] == score) return table.getNames()[i];
        }
        throw new AssertionError("score " + score + " is not in the table");
    }

    @Test
    public void multiTapCyclesAndCommitsOnAnotherKeyOrAPause() {
        // Three taps on 2 reach c, and pressing 3 commits it.
        assertEquals("c", enter(900001, UiUtils.key2, UiUtils.key2, UiUtils.key2, UiUtils.key3));
        // Five taps on 2 cycle back round to a.
        assertEquals("a", enter(900002, UiUtils.key2, UiUtils.key2, UiUtils.key2, UiUtils.key2, UiUtils.key2, PAUSE));
        assertEquals("10", enter(900003, UiUtils.key1, UiUtils.key1, UiUtils.key0, PAUSE));
        // Each new key commits the previous letter, so 7 gives p and 9 gives w.
        assertEquals("pw", enter(900004, UiUtils.key7, UiUtils.key9, PAUSE));
    }

    @Test
    public void nameStopsAtTheLimitAndDeleteCancelsThenErases() {
        // Nine letters are typed, but only the first seven are kept.
        assertEquals("adadada", enter(800001, UiUtils.key2, UiUtils.key3, UiUtils.key2, UiUtils.key3, UiUtils.key2,
                UiUtils.key3, UiUtils.key2, UiUtils.key3, UiUtils.key2, PAUSE));
        // After a and d are committed, star erases d. The pending 4 does not reach the submitted
        // name.
        assertEquals("a", enter(800002, UiUtils.key2, PAUSE, UiUtils.key3, PAUSE, UiUtils.keyStar, UiUtils.key4,
                UiUtils.softKeyLeft));
        // With a committed, the first star erases it and the second finds nothing left to erase.
        assertEquals("", enter(800003, UiUtils.key2, PAUSE, UiUtils.keyStar, UiUtils.keyStar));
    }
}
