/*
 * Switches a given Canvas between full-screen and normal mode through setFullScreenMode.
 */
import javax.microedition.lcdui.Canvas;

public final class ScreenMode
{
  public static boolean fullScreenEnabled = false;

  public static void setFullScreen (Canvas canvas, boolean isFullScreen)
  {
    canvas.setFullScreenMode(isFullScreen);
  }
}
