import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the numbered resources: images N.png, bitmap fonts N.fnt, the MIDI music N.mid and the
 * strings file N.txt, all at the root of the jar.
 */
public final class ImageLoader
{
	/**
	 * The images that getImage returns: the splash images and the soft-key icons.
	 */
	private static final int[] PRELOADED = { 0, 25, 26, 29, 30, 31, 32 };
	private static Image[] images = new Image[33];

	public static void loadImages() throws IOException
	{
		for (int i = 0; i < PRELOADED.length; i++)
		{
			images[PRELOADED[i]] = Image.createImage("/" + PRELOADED[i] + ".png");
		}
	}

	public static Image getImage(int id)
	{
		return images[id];
	}

	/**
	 * A missing image is thrown as an unchecked exception, since some callers load outside a try.
	 */
	public static Image loadImage(int id)
	{
		try
		{
			return Image.createImage("/" + id + ".png");
		}
		catch (IOException e)
		{
			throw new RuntimeException("Could not load image " + id + ": " + e);
		}
	}

	public static InputStream load(int id)
	{
		return open(id + ".fnt");
	}

	public static InputStream loadSound(int id)
	{
		return open(id + ".mid");
	}

	public static byte[] loadBytes(int id)
	{
		InputStream in = open(id + ".txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		try
		{
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
			}
			in.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Could not read resource " + id + ": " + e);
		}
		return out.toByteArray();
	}

	private static InputStream open(String name)
	{
		InputStream in = ImageLoader.class.getResourceAsStream("/" + name);
		if (in == null)
		{
			throw new RuntimeException("Missing resource " + name);
		}
		return in;
	}
}
