import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        assertEquals(0, menu.getSettings().getLives());

        menu = Phone.restart(UiUtils.keyStar);
        assertEquals(1, menu.getSettings().getLives());
        menu = Phone.restart(UiUtils.keyHash);
        assertEquals(0, menu.getSettings().getLives());
        menu = Phone.restart(UiUtils.softKeyLeft);
        assertEquals(1, menu.getSettings().getLives());
    }
}
