/*
 * Gets the Player the game creates by reading the emulator's private players list through
 * reflection, and watches its state. It is started during a game, stopped after the left soft key,
 * started again on fire, and then star leads to the menu. Once sound is switched off in options, a
 * new game makes a different player that is still not STARTED a second later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: the music plays during a game while sound is on and stops when the game is left. */
public class MusicTest {
    @Test
    public void musicPlaysWithSoundOnAndStopsWhenTheGameIsLeft() throws Exception {
        Phone.start(UiUtils.softKeyLeft);
        Phone.newGame();
        Player music = lastPlayer();
        Phone.waitFor("the music", 3000, () -> music.getState() == Player.STARTED);
        Phone.press(UiUtils.softKeyLeft);
        Phone.waitFor("the music to stop", 3000, () -> music.getState() != Player.STARTED);

        Phone.press(UiUtils.keyFire);
        Phone.waitFor("the music again", 3000, () -> music.getState() == Player.STARTED);
        Phone.press(UiUtils.keyStar);
        Phone.waitFor("the menu", 3000, () -> Phone.current() instanceof MenuCanvas);

        // This key sequence is expected to go through options and leave them with the sound flag
        // at 0.
        Phone.press(UiUtils.keyDown, UiUtils.keyDown, UiUtils.keyDown, UiUtils.keyFire, UiUtils.keyDown, UiUtils.key5, UiUtils.keyHash);
        assertEquals(0, Phone.midlet.getMenu().getSettings().getSoundFlag());
        // Two presses of up bring the highlight back to New game, where Phone.newGame presses
        // fire.
        Phone.press(UiUtils.keyUp, UiUtils.keyUp);
        Phone.newGame();
        Player silent = lastPlayer();
        assertNotEquals(music, silent);
        Phone.sleep(1000);
        assertNotEquals(Player.STARTED, silent.getState());
    }

    /** The newest player that the emulator holds. */
    private static Player lastPlayer() throws Exception {
        // The list is a private static field, and the newest player is its last element.
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        List<?> all = (List<?>) players.get(null);
        return (Player) all.get(all.size() - 1);
    }
}
