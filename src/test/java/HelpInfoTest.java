import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** Job 11: help and info scroll with 2 and 8 while there is more, and the back keys return. */
public class HelpInfoTest {
    @Test
    public void pagesScrollAndEachBackKeyReturns() {
        Phone.start(UiUtils.softKeyLeft);
        Phone.press(UiUtils.keyUp, UiUtils.keyUp, UiUtils.keyUp);
        scrolls();
        Phone.press(UiUtils.keyDown);
        scrolls();

        int[] onInfo = Phone.screen();
        for (int key : new int[] {UiUtils.keyFire, UiUtils.softKeyLeft, UiUtils.softKeyRight, UiUtils.keyStar, UiUtils.keyHash}) {
            Phone.press(UiUtils.keyFire);
            assertFalse(Arrays.equals(onInfo, Phone.screen()));
            Phone.press(key);
            assertArrayEquals(onInfo, Phone.screen());
        }
    }

    /** Opens the highlighted page, scrolls it to its end and back, and leaves with 5. */
    private static void scrolls() {
        int[] entry = Phone.screen();
        Phone.press(UiUtils.key5);
        int[] top = Phone.screen();
        assertFalse(Arrays.equals(entry, top));
        Phone.press(UiUtils.key8);
        assertArrayEquals("nothing above the top", top, Phone.screen());
        Phone.press(UiUtils.key2);
        assertFalse("2 scrolls down", Arrays.equals(top, Phone.screen()));
        Phone.press(UiUtils.key8);
        assertArrayEquals("8 scrolls back", top, Phone.screen());

        int[] page;
        int pages = 0;
        do {
            page = Phone.screen();
            Phone.press(UiUtils.key2);
        } while (!Arrays.equals(page, Phone.screen()) && ++pages < 40);
        assertFalse("scrolling stops at the end", pages == 40);
        Phone.press(UiUtils.key5);
        assertArrayEquals(entry, Phone.screen());
    }
}
