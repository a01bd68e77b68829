import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** Job 11: help and info scroll with 2 and 8 while there is more, and the back keys return. */
public class HelpInfoTest {
    @Test
    public void pagesScrollAndEachBackKeyReturns() {
        MenuCanvas menu = Phone.start(UiUtils.softKeyLeft);
        Phone.press(UiUtils.keyUp, UiUtils.keyUp, UiUtils.keyUp);
        scrolls(menu);
        Phone.press(UiUtils.keyDown);
        scrolls(menu);

        int[] onInfo = Phone.snapshot(menu);
        for (int key : new int[] {UiUtils.keyFire, UiUtils.softKeyLeft, UiUtils.softKeyRight, UiUtils.keyStar, UiUtils.keyHash}) {
            Phone.press(UiUtils.keyFire);
            assertFalse(Arrays.equals(onInfo, Phone.snapshot(menu)));
            Phone.press(key);
            assertArrayEquals(onInfo, Phone.snapshot(menu));
        }
    }

    /** Opens the highlighted page, scrolls it to its end and back, and leaves with 5. */
    private static void scrolls(MenuCanvas menu) {
        int[] entry = Phone.snapshot(menu);
        Phone.press(UiUtils.key5);
        int[] top = Phone.snapshot(menu);
        assertFalse(Arrays.equals(entry, top));
        Phone.press(UiUtils.key8);
        assertArrayEquals("nothing above the top", top, Phone.snapshot(menu));
        Phone.press(UiUtils.key2);
        assertFalse("2 scrolls down", Arrays.equals(top, Phone.snapshot(menu)));
        Phone.press(UiUtils.key8);
        assertArrayEquals("8 scrolls back", top, Phone.snapshot(menu));

        int[] page;
        int pages = 0;
        do {
            page = Phone.snapshot(menu);
            Phone.press(UiUtils.key2);
        } while (!Arrays.equals(page, Phone.snapshot(menu)) && ++pages < 40);
        assertFalse("scrolling stops at the end", pages == 40);
        Phone.press(UiUtils.key5);
        assertArrayEquals(entry, Phone.snapshot(menu));
    }
}
