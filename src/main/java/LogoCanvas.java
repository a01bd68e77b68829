/*
 * Base for full-screen canvases that share a logo backdrop. The constructor loads a logo chosen by
 * UiUtils.screenWidth, and subclasses call drawFrame first when painting. drawFrame blacks out the
 * canvas and centres a UiUtils.screenWidth by UiUtils.screenHeight area inside larger canvases. It
 * fills that area with a gradient and the logo, then returns the y where subclass content can
 * begin.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class LogoCanvas extends Canvas {
  	/**
  	 * Static, so every instance draws the same image, which each construction loads again.
  	 */
  	protected static Image logoImage;
  	protected Display display;  	
	
	public LogoCanvas(Display display) {
  		try {
  			//Select an appropriate logo image for the screen size
			if (UiUtils.screenWidth < 176)
				// smaller screen layout
				logoImage = ImageLoader.loadImage(6);		
			else
				// bigger screen layout
				logoImage = ImageLoader.loadImage(5);
		} catch (Exception error) {
			UiUtils.showError(display,"Failed to load the image. ",error);
		}
		this.display = display;
		ScreenMode.setFullScreen(this, true);
	}
	
	protected final int drawFrame(Graphics graphics) {
  		int lineY = 0;
		graphics.setColor(0x000000);
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.fillRect(0, 0, getWidth(), getHeight());
		// For devices with larger display than screen size set the draw area..
		if(getWidth() > UiUtils.screenWidth || getHeight() > UiUtils.screenHeight) {
	        // translate adds to the current offset, so the shift is applied only when the offset
	        // is not already that value; e.g. a 240-wide canvas and a 176-wide screen give 32.
	        if (graphics.getTranslateX() != (getWidth()-UiUtils.screenWidth)/2)
				graphics.translate((getWidth()-UiUtils.screenWidth)/2, 0);
			if(graphics.getTranslateY() != (getHeight()-UiUtils.screenHeight)/2)
            	graphics.translate(0, (getHeight()-UiUtils.screenHeight)/2);
			graphics.setColor(0xFFFFFF);
			graphics.drawRect(-1, -1, UiUtils.screenWidth+1, UiUtils.screenHeight+1);						
	    }
		graphics.setClip(0,0,UiUtils.screenWidth,UiUtils.screenHeight);
		graphics.setColor(UiUtils.colorDark);
		graphics.fillRect(0,0,UiUtils.screenWidth,UiUtils.screenHeight);
		drawGradient(graphics);		
		graphics.drawImage(logoImage, UiUtils.screenWidth/2, 0, Graphics.HCENTER | Graphics.TOP);
        if (UiUtils.screenWidth < 176)
			lineY = 48;
		else 
			lineY = 76;
		// Returns 59 on narrow screens and 87 on wider ones, just below the logo.
		lineY += 11;
		return lineY;
	}

	// Vertical gradient from dark blue at the top to light blue at the bottom
	private static void drawGradient(Graphics g) {
        for (int i = 0; i < UiUtils.screenHeight; i++) {
            g.setColor((3 * (UiUtils.screenHeight - i) + 179 * i) / UiUtils.screenHeight,(48 * (UiUtils.screenHeight - i) + 218 * i) / UiUtils.screenHeight,(215 * (UiUtils.screenHeight - i) + 248 * i) / UiUtils.screenHeight);
            g.drawRect(0, i, UiUtils.screenWidth, 1);
        }
    }
	
}
