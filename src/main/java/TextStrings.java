/**
 * Loads a fixed number of text lines from a byte resource into a static table, uppercasing each,
 * and returns them by index. loadStrings must run before getString, which returns null for any
 * index outside the table.
 */
public final class TextStrings {
	private static final int STRING_COUNT = 47;
    private static String[] strings;

    public static void loadStrings() {
		strings = new String[STRING_COUNT];
        byte[] all = ImageLoader.loadBytes(36);
        int idx = 0;

        for (int i = 0; i < STRING_COUNT; ++i) {
            StringBuffer line = new StringBuffer();

            // Each byte is read as one character, and a line ends at '\n'. Every one of the
            // STRING_COUNT lines, including the last, needs that terminator.
            while ((char)(all[idx] & 0xFF) != '\n') {
                // A backslash followed by 'n' becomes a line break
                if (line.length() != 0 && line.charAt(line.length() - 1) == '\\' &&
                        (char)(all[idx] & 0xFF) == 'n') {
                    line.setCharAt(line.length() - 1, '\n');
                } else {
                    line.append((char)(all[idx] & 0xFF));
                }
                ++idx;
            }

            ++idx;

            // Dropping a trailing '\r' lets files with CRLF line endings load the same as those
            // with plain LF.
            if (line.charAt(line.length() - 1) == '\r') {
                line.deleteCharAt(line.length() - 1);
            }

            strings[i] = line.toString().toUpperCase();
        }
    }

    public static String getString(int idx) {
        if (idx < strings.length && idx >= 0) {
            return strings[idx];
        } else {
            return null;
        }
    }
}
