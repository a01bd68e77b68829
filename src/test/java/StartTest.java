import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Job 1: the logo splash, then the title splash whose soft keys answer the start-up question. */
public class StartTest {
    @Test
    public void logoIgnoresKeysThenTheAnswerIsStoredAndTheMenuShows() {
        long started = System.currentTimeMillis();
        Phone.boot();
        Phone.waitFor("the logo", 2000, () -> Phone.current() instanceof SplashCanvas);
        SplashCanvas logo = (SplashCanvas) Phone.current();
        assertTrue(logo.inputBlocked);
        Phone.press(UiUtils.keyFire, UiUtils.softKeyRight);
        assertSame(logo, Phone.current());

        MenuCanvas menu = Phone.toMenu(UiUtils.softKeyRight);
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(0, menu.getSettings().getDifficulty());

        menu = Phone.restart(UiUtils.keyStar);
        assertEquals(1, menu.getSettings().getDifficulty());
        menu = Phone.restart(UiUtils.keyHash);
        assertEquals(0, menu.getSettings().getDifficulty());
        menu = Phone.restart(UiUtils.softKeyLeft);
        assertEquals(1, menu.getSettings().getDifficulty());

        // On a phone that names its soft keys only among other codes, a later code with no
        // readable name leaves the soft keys found.
        UiUtils.readKeyCodes(new Canvas() {
            protected void paint(Graphics g) {
            }

            public String getKeyName(int code) {
                if (code > 0) throw new IllegalArgumentException();
                return code == -30 ? "SOFT1" : code == -31 ? "SOFT2" : "KEY";
            }
        });
        assertEquals(-30, UiUtils.softKeyLeft);
        assertEquals(-31, UiUtils.softKeyRight);
    }
}
