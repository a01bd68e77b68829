/*
 * Loads a bitmap font from a stream into one colored image per character, optionally scaled to a
 * fixed height, and then measures and draws text with it. The constructor reads a header with the
 * character list, then each glyph's width and alpha bytes, and stores each image at the index of
 * its character code. stringWidth and drawWrapped both count glyph widths plus the spacing gap.
 * drawWrapped lays text out line by line, breaking at newlines, before words that would pass the
 * width, and inside words too long for one line.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Glyphs are indexed by character code, so only characters below 256 are
 * supported.
 */
public final class BitmapFont {
    private Image[] glyphs;
    private int spacing;
    private int lineGap;
    private int lineHeight;
    private int spaceWidth;

    public BitmapFont(InputStream in, int spacing, int lineGap,
            int overrideHeight, int rgbColor) throws IOException {
        this.spacing = spacing;
        this.lineGap = lineGap;

        int width;
        int height;
        DataInputStream dis = new DataInputStream(in);

        // The stream holds one ignored byte, a short count, that many chars, a height byte, and
        // then, for each char, a width byte followed by width*height alpha bytes in row order.
        dis.readByte();
        char[] charMap = new char[dis.readShort()];

        for (int i = 0; i < charMap.length; ++i) {
            charMap[i] = dis.readChar();
        }

        height = dis.readByte();
        glyphs = new Image[256];

        for (int i = 0; i < charMap.length; ++i) {
            width = dis.readByte();

            byte[] data = new byte[width * height];

            dis.readFully(data);

            if (overrideHeight != 0 && overrideHeight != height) {
                // The width keeps the glyph's aspect ratio: a 6-wide glyph of height 12 scaled to
                // height 8 becomes 8*6/12 = 4 wide, the same width that resample computes.
                int newWidth = overrideHeight * width / height;

                data = resample(data, height, overrideHeight);
                glyphs[charMap[i]] = BitmapFont.createGlyph(newWidth,
                        overrideHeight, data, rgbColor);
            } else {
                glyphs[charMap[i]] = BitmapFont.createGlyph(width, height, data,
                        rgbColor);
            }
        }

        dis.close();
        lineHeight = (overrideHeight != 0 ? overrideHeight : height);
        // A space is drawn half the line height wide, so a 10-pixel font gets 5-pixel spaces.
        spaceWidth = lineHeight / 2;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int stringWidth(String str) {
        if (str.length() == 0) {
            return 0;
        }

        int acc = 0;

        for (int i = 0; i < str.length(); ++i) {
            acc += glyphWidth(str.charAt(i)) + spacing;
        }

        // Spacing is added after every character, so the trailing gap is taken off again: "AB"
        // with widths 4 and 5 and spacing 1 gives 4+1+5+1-1 = 10.
        return acc - spacing;
    }

    /**
     * Returns true if layout stopped because the next line would reach h, and false if the whole
     * string was laid out. w and h act as right and bottom edges, since they are compared with
     * absolute x and y. Lines before startLine are laid out and counted but not drawn, and they do
     * not move y, which lets a caller skip leading lines.
     */
    protected final boolean drawWrapped(Graphics g, String str, int x, int y,
            int w, int h, int startLine) {
        int line = 0;
        int x0 = x;

        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == ' ') {
                x += spaceWidth + spacing;

                // The next word ends at the nearer of the next space and the next newline, or at
                // the end of the string.
                int nextSpace = str.indexOf(' ', i + 1);
                int nextBreak = str.indexOf('\n', i + 1);

                if (nextSpace == -1 && nextBreak == -1) {
                    // A space at the very end of the string has no following word, so it needs no
                    // wrap check.
                    if (i + 1 == str.length()) {
                        continue;
                    }

                    nextSpace = str.length();
                } else if (nextSpace == -1) {
                    nextSpace = nextBreak;
                } else if (nextBreak != -1) {
                    nextSpace = nextSpace < nextBreak ? nextSpace : nextBreak;
                }

                // Wrap before the next word if it does not fit
                if (x + stringWidth(str.substring(i + 1, nextSpace)) > w) {
                    x = x0;

                    if (line >= startLine) {
                        y += lineHeight + lineGap * spacing;
                    }

                    ++line;

                    if (y + lineHeight >= h) {
                        return true;
                    }
                }
            } else if (str.charAt(i) == '\n') {
                x = x0;

                if (line >= startLine) {
                    y += lineHeight + lineGap * spacing;
                }

                ++line;

                if (y + lineHeight >= h) {
                    return true;
                }
            } else {
                if (glyphs[str.charAt(i)] != null &&
                        x + glyphs[str.charAt(i)].getWidth() > w) {
                    x = x0;

                    if (line >= startLine) {
                        y += lineHeight + lineGap * spacing;
                    }

                    ++line;
                    // Stepping i back makes the loop draw this same character again at the start
                    // of the new line.
                    --i;

                    if (y + lineHeight >= h) {
                        return true;
                    }
                } else {
                    Image img = glyphs[str.charAt(i)];
                    
                    if (img != null) {
                        if (line >= startLine) {
                            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                        }

                        x += img.getWidth() + spacing;
                    }
                }
            }
        }

        return false;
    }

    private final int glyphWidth(char c) {
        if (c == ' ') {
            return spaceWidth;
        } else if (glyphs[c] == null) {
            // A character with no glyph is skipped when drawn, so it takes no width.
            return 0;
        } else {
            return glyphs[c].getWidth();
        }
    }

    private static final Image createGlyph(int width, int height, byte[] data,
            int rgbColor) {
        int[] argbData = new int[width * height];

        // Each data byte is the alpha of a pixel in the given color
        for (int i = 0; i < argbData.length; ++i) {
            // Each data byte becomes the top alpha byte, added to the color: byte 0x80 with color
            // 0x0000FF gives 0x800000FF.
            argbData[i] = ((data[i] & 0xFF) << 24) + rgbColor;
        }

        return Image.createRGBImage(argbData, width, height, true);
    }

    /**
     * Uses nearest-neighbour scaling, where each new pixel copies the source pixel at the
     * proportional position. Scaling from height 12 to 8, new row 3 reads old row 3*12/8 = 4.
     */
    private static final byte[] resample(byte[] data, int originalHeight,
            int newHeight) {
        int originalWidth = data.length / originalHeight;
        int newWidth = newHeight * originalWidth / originalHeight;
        byte[] newData = new byte[newWidth * newHeight]; 

        for (int y = 0; y < newHeight; ++y) {
            int oldY = y * originalHeight / newHeight;

            for (int x = 0; x < newWidth; ++x) {
                int oldX = x * originalWidth / newWidth;

                newData[y * newWidth + x] = data[oldY * originalWidth + oldX];
            }
        }

        return newData;
    }
}
