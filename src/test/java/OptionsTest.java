/*
 * Opens options from the menu and checks that difficulty changes with 4, 6, 5, left, right and
 * fire. Down moves to sound, and both choices survive a restart. The speed field of GameCanvas is
 * private and is read by reflection. It is expected to be -1 after a start answered with 1, and 0
 * after a start answered with the left soft key.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 10: difficulty and sound change with 4, 6, 5 or the joystick, are saved, and set the game. */
public class OptionsTest {
    @Test
    public void settingsChangeAreSavedAndSetTheSpeed() throws Exception {
        MenuCanvas menu = Phone.start(UiUtils.softKeyLeft);
        Phone.press(UiUtils.keyDown, UiUtils.keyDown, UiUtils.keyFire);
        int[] keys = {UiUtils.key4, UiUtils.key6, UiUtils.key5, UiUtils.keyLeft, UiUtils.keyRight, UiUtils.keyFire};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            // Over the six keys, difficulty is expected to go 0, 1, 0, 1, 0, 1.
            assertEquals(i % 2 == 0 ? 0 : 1, menu.getSettings().getDifficulty());
        }
        // 4 takes difficulty from 1 back to 0. Down moves to sound, and 6 is expected to leave its
        // flag at 0.
        Phone.press(UiUtils.key4, UiUtils.keyDown, UiUtils.key6);
        assertEquals(0, menu.getSettings().getDifficulty());
        assertEquals(0, menu.getSettings().getSoundFlag());
        Phone.press(UiUtils.keyHash);

        // Only the answer to the start-up question differs between the two restarts, and the saved
        // settings hold in both.
        menu = Phone.restart(UiUtils.key1);
        assertEquals(0, menu.getSettings().getDifficulty());
        assertEquals(0, menu.getSettings().getSoundFlag());
        assertEquals(-1, speedOf(Phone.newGame()));

        menu = Phone.restart(UiUtils.softKeyLeft);
        assertEquals(0, speedOf(Phone.newGame()));
    }

    private static int speedOf(GameCanvas game) throws Exception {
        Field speed = GameCanvas.class.getDeclaredField("speed");
        speed.setAccessible(true);
        return speed.getInt(game);
    }
}
