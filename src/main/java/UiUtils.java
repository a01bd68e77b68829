/*
 * Holds shared layout numbers, colors, key codes and fonts as static fields, with helpers that
 * fill them and draw text. updateScreenSize must run before loadFonts and initFonts, which choose
 * fonts by the clamped screen size; readKeyCodes needs a Canvas. The text helpers pick one of six
 * fonts by a textType number through fontFor and always draw upper-cased text. showError prints
 * each error and shows an Alert only when given a Display.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class UiUtils 
{

	public static short boardColumns = 9;
	public static int boardRows = 15;
	public static int columnWidth = 15;
	public static int cellWidth = 15;

	public static int cellHeight = 20;
	/**
	 * Fixed once when the class loads, from cellHeight at that moment: 3 * 20 / 4 = 15. Changing
	 * cellHeight later does not update it.
	 */
	public static int rowSpacing = 3 * cellHeight / 4;
	public static int pegHeight = 7;
	public static int pegWidth = 5;

	/**
	 * 0 with the defaults; like rowSpacing it is computed once at class load.
	 */
	public static int columnOverlap = cellWidth-columnWidth;
	/**
	 * 20 - 15 = 5 with the defaults. Like rowSpacing, it is fixed at class load.
	 */
	public static int rowOverlap = cellHeight-rowSpacing;
	public static int colorDark = 0x4caedb;
	public static int pauseMillis = 20000;
	public static int colorLight = 0x4caedb;
	public static int messageDelay = 3500;
	public static int colorWhite = 0xffffff;
	public static int scoreDigits = 6;
	public static int vibrationDuration = 1000;
	public static int maxNameLength = 7;
	public static int highScoreCount = 5;
	public static int[] charWidths = new int[] { 6, 6, 5, 6, 5, 5, 5, 5, 4, 5, 5, 4, 6, 5, 5, 5, 6, 6, 5, 4, 5, 5, 6, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2,6,6,0 };
	public static int lineHeight = 9;


	public static int screenWidth=0;
	public static int screenHeight=0;
	
	/**
	 * 0 until detectSoftKeys sets them; when every name reads and none holds "SOFT", both stay 0.
	 */
	public static int softKeyLeft=0;
	public static int softKeyRight=0;
	/**
	 * 0 means not found; readKeyCodes fills only fields still 0, so a second call keeps the first
	 * results, and a code of 0 looks the same as none.
	 */
	public static int keyFire=0;
	public static int key0 = 0;
	public static int key1 = 0;
	public static int key2 = 0;
	public static int key3 = 0;
	public static int key4 = 0;
	public static int key5 = 0;
	public static int key6 = 0;
	public static int key7 = 0;
	public static int key8 = 0;
	public static int key9 = 0;
	public static int keyHash = 0;
	public static int keyStar = 0; 
	public static int keyLeft=0;
	public static int keyRight=0; 
	public static int keyUp=0;
	public static int keyDown=0; 
	
	// Reads the key codes of the game actions and number keys
	public static void readKeyCodes(Canvas canvas)
	{
		// Codes are tried from -255 to 254 in rising order, so each field gets the lowest matching
		// code; getGameAction throws for codes the device lacks, and the empty catch skips those.
		for (int i = -255; i < 255; i++)
		{
			try {

				// The branches are chained, so a code matched to a
				// game action is not also tested as a digit: if '2' is the first code for UP,
				// keyUp takes it and key2 stays 0.
				if ((canvas.getGameAction(i) == Canvas.FIRE) && (keyFire == 0))
				{
					keyFire = i;
				}
				else if ((canvas.getGameAction(i) == Canvas.LEFT) && (keyLeft == 0))
				{
					keyLeft = i;
				}
				else if ((canvas.getGameAction(i) == Canvas.RIGHT) && (keyRight == 0))
				{
					keyRight = i;
				}
				else if ((canvas.getGameAction(i) == Canvas.UP) && (keyUp == 0))
				{
					keyUp = i;
				}
				else if ((canvas.getGameAction(i) == Canvas.DOWN) && (keyDown == 0))
				{
					keyDown = i;
				}
				else if ((i == '0') && (key0 == 0))
				{
					key0 = i;
				}
				else if ((i == '1') && (key1 == 0))
				{
					key1 = i;
				}
				else if ((i == '2') && (key2 == 0))
				{
					key2 = i;
				}
				else if ((i == '3') && (key3 == 0))
				{
					key3 = i;
				}
				else if ((i == '4') && (key4 == 0))
				{
					key4 = i;
				}
				else if ((i == '5') && (key5 == 0))
				{
					key5 = i;
				}
				else if ((i == '6') && (key6 == 0))
				{
					key6 = i;
				}
				else if ((i == '7') && (key7 == 0))
				{
					key7 = i;
				}
				else if ((i == '8') && (key8 == 0))
				{
					key8 = i;
				}
				else if ((i == '9') && (key9 == 0))
				{
					key9 = i;
				}
				else if ((i == '#') && (keyHash == 0))
				{
					keyHash = i;
				}
				else if ((i == '*') && (keyStar == 0))
				{
					keyStar = i;
				}
			}
			catch (Exception e)
			{
			}
		}
		detectSoftKeys(canvas);
	}

	// Detects the softkeys (either via keyname or static int codes)
	private static void detectSoftKeys(Canvas canvas)
	{
		try
		{
			// The first class that loads decides: here the pair is -1 and -4 with no further
			// checks.
			Class.forName("com.siemens.mp.game.Light");
			softKeyLeft=-1;
			softKeyRight=-4;
			return;
		}
		catch (ClassNotFoundException ex)
		{
		}

		try
		{
			Class.forName("com.motorola.phonebook.PhoneBookRecord");
			if (canvas.getKeyName(-21).toUpperCase().indexOf("SOFT")>=0)
			{
				softKeyLeft=-21;
				softKeyRight=-22;
			}
			else
			{
				softKeyLeft=21;
				softKeyRight=22;
			}
			return;
		}
		catch (Exception ex)
		{
			// No such class, or no key at -21: the checks below go on.
		}

		boolean containsSoft = false;

		try
		{
			// Both tests share one try, so if reading the name of 21 throws, -6 is never tried.
			// When both match, -6 and -7 win because they are set last.
			if (canvas.getKeyName(21).toUpperCase().indexOf("SOFT")>=0)
			{
				softKeyLeft=21;
				softKeyRight=22;
				containsSoft=true;
			}
			if (canvas.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0)
			{
				softKeyLeft=-6;
				softKeyRight=-7;
				containsSoft=true;
			}
		}
		catch (Exception e)
		{

		}

		if (containsSoft==true) return;

		// A code named with "SOFT" and "1" becomes left, and one with "2" becomes right. A code
		// whose name cannot be read gives -6 and -7 to a soft key not found yet. Matches at
		// higher codes can still set them again.
		for (int i = -255; i < 255; i++)
		{
			try {

				if (canvas.getKeyName(i).toUpperCase().indexOf("SOFT")>=0)
				{
					 // This digit test reads the name as returned, not upper-cased; a name holding
					 // both "1" and "2" counts as left.
					 if (canvas.getKeyName(i).indexOf("1")>=0)
					{
						softKeyLeft=i;
					}
					 else if (canvas.getKeyName(i).indexOf("2")>=0)
					{
						softKeyRight=i; 
					}
				}

			

			}
			catch (Exception e) {
				if (softKeyLeft == 0) softKeyLeft=-6;
				if (softKeyRight == 0) softKeyRight=-7;
			}
		}
		return;
	}
	
	// Fonts	
	private static BitmapFont fontDefault;
	private static BitmapFont fontAccent;
	private static BitmapFont fontTitle;
	private static BitmapFont fontSelected;
	private static BitmapFont fontSmall;
	private static BitmapFont fontHint;

	/**
	 * Picks image 18 when screenHeight is at most 128, else 19; with screenHeight still 0 it picks
	 * 18. It replaces fonts already set, while initFonts fills them only when null, so calling
	 * this first keeps its choice.
	 */
	public static void loadFonts()
	{
		try
		{
			if (UiUtils.screenHeight<=128)
			{
				fontTitle = new BitmapFont(ImageLoader.load(18), 1, 3, 0, 0xF1F1F1);
				fontSelected = new BitmapFont(ImageLoader.load(18), 1, 3, 0, 0xFFFF00);
			}
			else
			{
				fontTitle = new BitmapFont(ImageLoader.load(19), 1, 3, 0, 0xF1F1F1);
				fontSelected = new BitmapFont(ImageLoader.load(19), 1, 3, 0, 0xFFFF00);
			}
				

		}
		catch (Exception e)
		{
			System.out.println("could not create font " + e);
		}
	}

	/**
	 * Fills each font that is still null. After updateScreenSize the width is 176, 128 or below
	 * 128, so only 176 gets image 18 and every smaller width gets 20. fontAccent is made again on
	 * every call.
	 */
	public static void initFonts()
	{
		try
		{
			if (fontSmall==null)
			{
				
				if ((UiUtils.screenWidth<176))
					fontSmall = new BitmapFont(ImageLoader.load(20), 1, 3, 0, 0x90);
				else
					fontSmall = new BitmapFont(ImageLoader.load(18), 1, 3, 0, 0x90);
			}

			if (fontHint == null)
			{

				fontHint = new BitmapFont(ImageLoader.load(19), 1, 3, 0, 0x90);
			}
				

			if (fontDefault==null)
			{
			
				if  ((UiUtils.screenWidth<176))
					fontDefault = new BitmapFont(ImageLoader.load(20), 1, 3, 0, 0xffffff);
				else
					fontDefault = new BitmapFont(ImageLoader.load(18), 1, 3, 0, 0xffffff);
			}

			
			if  ((UiUtils.screenWidth<176))
				fontAccent = new BitmapFont(ImageLoader.load(20), 1, 3, 0, 0xFFFF00);
			else
				fontAccent = new BitmapFont(ImageLoader.load(18), 1, 3, 0, 0xFFFF00);

			
			if (fontTitle == null)
			{
				fontTitle = new BitmapFont(ImageLoader.load(19), 1, 3, 0, 0xF1F1F1);
			}
				

			if (fontSelected == null)
			{

				fontSelected = new BitmapFont(ImageLoader.load(19), 1, 3, 0, 0xFFFF00);
			}

		}
		catch (Exception e)
		{
			System.out.println("could not create font " + e);
		}
	}

	// Draws aligned and wrapped text
	public static boolean drawPagedText(Graphics g, String text, int leftX, int topY, int rightX, int bottomY, int textType, int lineOfSet, boolean centered)
	{
		// Draws text between leftX and rightX from topY down to bottomY, skipping the first
		// lineOfSet lines. Returns true when text remains below bottomY. The text is drawn
		// upper-cased. With centered set, lines are built word by word here and each is centered.
		// Otherwise the font wraps the text itself.
		String text1 = text.toUpperCase();
		int x = leftX;

		BitmapFont font = fontFor(textType);
		
		boolean isContinued = false;
			
		if (centered == true)
		{
			

			int line = 0;
			int y = topY;

			String bufferedText = text1;
			// Each pass builds and draws one line and leaves in bufferedText what is not yet
			// placed.
			while (bufferedText.length() > 0)
			{
				String buffered="";
				// c walks to the next space, newline or last character; tempS is the line so far
				// plus the text before that point, or through it at the last character.
				for (int c = 0; c < bufferedText.length(); c++)
				{

					if ((bufferedText.charAt(c) == ' ') || (bufferedText.charAt(c)=='\n') || (c == bufferedText.length() - 1))
					{
						String tempS;
						if (bufferedText.charAt(c) == '\n')
						{
							if (c == 0) 
								tempS = buffered +bufferedText.substring(0, 0);
							else
								tempS = buffered + bufferedText.substring(0, c);
						}
						else
						{
							if (c < bufferedText.length() - 1)
								tempS = buffered + bufferedText.substring(0, c);
							else
								tempS = buffered + bufferedText.substring(0, c + 1);
						}


						int stringWidth = textWidth(tempS, textType);

						if (stringWidth > (rightX - leftX))
						{
							// A word wider than the whole line is split: the line takes as many of
							// its characters as fit, at least one, and the rest waits for the next.
							if (buffered.length() == 0)
							{
								int fit = 1;
								while (fit < bufferedText.length() && textWidth(bufferedText.substring(0, fit + 1), textType) <= (rightX - leftX)) fit++;
								buffered = bufferedText.substring(0, fit);
								bufferedText = bufferedText.substring(fit, bufferedText.length());
							}
							x = leftX + ((rightX - leftX) - textWidth(buffered, textType)) / 2;

							if (line >= lineOfSet)
							{
								font.drawWrapped(g, buffered, x, y, rightX, bottomY, 0);
							}
							break;
						}

						

						// A newline or the end of the text closes the line: it is drawn and
						// bufferedText moves past the newline, or becomes empty at the end.
						if ((bufferedText.charAt(c) == '\n') || (c >= bufferedText.length() - 1))
						{
							String tempS2;
							if (c < bufferedText.length() - 1)
								tempS2 = buffered + bufferedText.substring(0, c);
							else
								tempS2 = buffered + bufferedText.substring(0, c + 1);

							bufferedText = bufferedText.substring(c + 1, bufferedText.length());
							x = leftX + ((rightX - leftX) - textWidth(tempS2, textType)) / 2;

							if (line >= lineOfSet)
							{
								font.drawWrapped(g, tempS2, x, y, rightX, bottomY, 0);
							}
							break;
						}
						// The word joins the line without the space at c, which stays at the front
						// of bufferedText, so the next word is measured with it. Resetting c to 0
						// restarts the scan, and the loop's c++ moves past that space.
						buffered = buffered + bufferedText.substring(0, c);
						bufferedText = bufferedText.substring(c, bufferedText.length());
						c = 0;
					}

				}
				// y grows only for drawn lines, so skipped lines take no room. With bottomY 200
				// and a line height of 9, the loop stops once y passes 190.
				if (line >= lineOfSet)
				{
					y += font.getLineHeight() + 2;
					if (y > bottomY - (font.getLineHeight()+1))
					{
						break;
					}
				}
				line++;
			}
			isContinued = bufferedText.length() > 0 && y > bottomY - (font.getLineHeight() + 1);

		}
		else
		{
			isContinued = font.drawWrapped(g, text1, x, topY, rightX, bottomY, lineOfSet);
		}

		// Arrow pointing down: more text follows
		if (isContinued == true)
		{
			// Drawn at the screen bottom, not at bottomY: five rows narrowing from 11 pixels wide
			// at screenHeight - 10 to 3 at screenHeight - 6.
			g.setColor(0xffffff);
			g.drawLine(screenWidth / 2 - 5, screenHeight - 10, (screenWidth / 2) + 5, screenHeight - 10);
			g.drawLine(screenWidth / 2 - 4, screenHeight - 9, (screenWidth / 2) + 4, screenHeight - 9);
			g.drawLine(screenWidth / 2 - 3, screenHeight - 8, (screenWidth / 2) + 3, screenHeight - 8);
			g.drawLine(screenWidth / 2 - 2, screenHeight - 7, (screenWidth / 2) + 2, screenHeight - 7);
			g.drawLine(screenWidth / 2 - 1, screenHeight - 6, (screenWidth / 2) + 1, screenHeight - 6);
		}


		// Arrow pointing up: lines were skipped above
		if (lineOfSet != 0)
		{
			g.setColor(0xffffff);
			// Tip at topY - 9 and base at topY - 5, so it needs 9 pixels of room above the text.
			g.drawLine(screenWidth / 2 - 5, topY - 5, (screenWidth / 2) + 5, topY - 5);
			g.drawLine(screenWidth / 2 - 4, topY - 6, (screenWidth / 2) + 4, topY - 6);
			g.drawLine(screenWidth / 2 - 3, topY - 7, (screenWidth / 2) + 3, topY - 7);
			g.drawLine(screenWidth / 2 - 2, topY - 8, (screenWidth / 2) + 2, topY - 8);
			g.drawLine(screenWidth / 2 - 1, topY - 9, (screenWidth / 2) + 1, topY - 9);
		}

		return isContinued;
	}

	/**
	 * Draws the text in one call bounded by rightX and the screen bottom, and returns the y for
	 * the next line: topY plus the line height plus 2. When centered is false the text starts at
	 * leftX.
	 */
	public static int drawCenteredText(Graphics g, String text, int leftX, int topY, int rightX, int textType, boolean centered)
	{
		String text1 = text.toUpperCase();
		int x = leftX;

		BitmapFont font = fontFor(textType);

		if (centered == true)
		{
			x += ((rightX - leftX) - font.stringWidth(text1)) / 2;
		}

		font.drawWrapped(g, text1, x, topY, rightX, UiUtils.screenHeight, 0);
		topY += font.getLineHeight() + 2;

		return topY;
	}

	/**
	 * textType 2, 3, 4, 5 and 6 give title, small, selected, accent and hint; any other value,
	 * such as 0 or 1, gives the default font. A font not yet created comes back as null.
	 */
	private static BitmapFont fontFor(int textType)
	{
		if (textType == 2) return fontTitle;
		else if (textType == 4) return fontSelected;
		else if (textType == 3) return fontSmall;
		else if (textType == 6) return fontHint;
		else if (textType == 5) return fontAccent;

		
		return fontDefault;
	}


	public static int textWidth(String text,int textType)
	{
		// Upper-cased so the width matches the text the draw methods render.
		text = text.toUpperCase();
		return fontFor(textType).stringWidth(text);	
	}
	
	public static int fontHeight(int textType)
	{
		return fontFor(textType).getLineHeight();
	}
	
	/**
	 * The width snaps down to a step: 240 becomes 176, 150 becomes 128, and 120 stays 120. The
	 * height is only capped, so 320 becomes 220.
	 */
	public static void updateScreenSize(Canvas canvas)
	{
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();

		if (screenWidth >= 176)
			screenWidth = 176;
		else if (screenWidth >= 128)
			screenWidth = 128;
		

		// Cap height at 220
		if (screenHeight >= 220)
			screenHeight = 220;



		
		
	}

	/**
	 * The message gets the exception appended and its stack trace printed; the Alert stays until
	 * dismissed. GameStateStore passes null each time, so its errors only reach the console.
	 */
	public static void showError(Display disp, String message, Exception e)
	{
		// Log exception
		if (e!=null)
		{
			message = message + " " + e;
			System.out.println(message);
			e.printStackTrace();
		}
		else
		{
			System.out.println(message);
		}

		// Show error
		if (disp!=null)
		{
			Alert error = new Alert("Error"); error.setString(message); error.setType(AlertType.ERROR);
			error.setTimeout(Alert.FOREVER);
			disp.setCurrent(error);
		}
	}

}
