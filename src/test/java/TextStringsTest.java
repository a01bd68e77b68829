/*
 * Loads TextStrings in a separate class loader whose first search entry is a temp folder holding a
 * custom 36.txt, so that file is read and the static table is built afresh. The second test uses
 * the normal class with the shipped file. Lines are expected upper-cased, with \n escapes turned
 * into line breaks and CRLF trimmed, and out-of-range indexes give null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** TextStrings reads the strings file: one entry a line, \n escapes, CRLF endings, upper case. */
public class TextStringsTest {
    /** Loads the strings from the given file contents, read as the game's own resource 36. */
    private static Method load(String contents) throws Exception {
        Path dir = Files.createTempDirectory("strings");
        Files.write(dir.resolve("36.txt"), contents.getBytes(StandardCharsets.ISO_8859_1));
        // The temp folder comes first, then the locations of TextStrings and the lcdui Image
        // class, so the new copy finds its own dependencies.
        URL[] path = {dir.toUri().toURL(), TextStrings.class.getProtectionDomain().getCodeSource().getLocation(),
                Image.class.getProtectionDomain().getCodeSource().getLocation()};
        // With the platform loader as parent, the application loader cannot hand back its already
        // loaded TextStrings, so this copy has new static state.
        Class<?> strings = new URLClassLoader(path, ClassLoader.getPlatformClassLoader()).loadClass("TextStrings");
        // Reflection is needed because this TextStrings is a different class from the one the test
        // is compiled against.
        strings.getMethod("loadStrings").invoke(null);
        return strings.getMethod("getString", int.class);
    }

    @Test
    public void linesAreUpperCasedWithEscapesAndCrlfHandled() throws Exception {
        StringBuilder file = new StringBuilder("First line\r\nTwo\\nrows\nBack\\slash\n");
        for (int i = 3; i < 47; i++) file.append("line ").append(i).append('\n');
        Method get = load(file.toString());
        assertEquals("FIRST LINE", get.invoke(null, 0));
        assertEquals("TWO\nROWS", get.invoke(null, 1));
        assertEquals("BACK\\SLASH", get.invoke(null, 2));
        assertEquals("LINE 46", get.invoke(null, 46));
        assertNull(get.invoke(null, 47));
        assertNull(get.invoke(null, -1));
    }

    @Test
    public void shippedFileHoldsEveryEntry() {
        TextStrings.loadStrings();
        // A missing entry gives null and would throw here on isEmpty rather than fail the assert.
        for (int i = 0; i < 47; i++) assertFalse(TextStrings.getString(i).isEmpty());
        assertEquals("NEW GAME", TextStrings.getString(0));
    }
}
