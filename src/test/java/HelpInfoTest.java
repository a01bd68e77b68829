import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: help and info scroll with 2 and 8 while there is more, and the back keys return. */
public class HelpInfoTest {
    @BeforeClass
    public static void start() {
        Phone.start(UiUtils.softKeyLeft);
    }

    @Test
    public void pagesScrollAndEachBackKeyReturns() {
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
        Phone.press(UiUtils.key2);
        assertArrayEquals("nothing above the top", top, Phone.screen());
        Phone.press(UiUtils.key8);
        assertFalse("8 scrolls down", Arrays.equals(top, Phone.screen()));
        Phone.press(UiUtils.key2);
        assertArrayEquals("2 scrolls back", top, Phone.screen());

        int[] page;
        int pages = 0;
        do {
            page = Phone.screen();
            Phone.press(UiUtils.key8);
        } while (!Arrays.equals(page, Phone.screen()) && ++pages < 40);
        assertFalse("scrolling stops at the end", pages == 40);
        Phone.press(UiUtils.key5);
        assertArrayEquals(entry, Phone.screen());
    }

    /** The pages' centred text is drawn in capitals, a word wider than the page is split, and a character with no glyph is left out. */
    @Test
    public void centredTextShowsEveryWord() {
        assertArrayEquals(page("MAKE RINGS"), page("make rings"));
        String wide = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        assertFalse(Arrays.equals(page(""), page(wide)));
        assertFalse(Arrays.equals(page(wide), page(wide + " AND LINES")));
        assertFalse(Arrays.equals(page(""), page("100% ~ ICE")));
    }

    /** Draws the text centred between x 3 and 60, as the pages do, and returns the pixels. */
    private static int[] page(String text) {
        Image image = Image.createImage(UiUtils.screenWidth, UiUtils.screenHeight);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        UiUtils.drawPagedText(g, text, 3, 20, 60, UiUtils.screenHeight - 10, 1, 0, true);
        return Phone.pixels(image);
    }
}
