/*
 * Timer task that, when its timer fires, passes the splash canvas it was built with to
 * SplashCanvas.dismiss.
 */
import java.util.TimerTask;

public final class SplashTimeoutTask extends TimerTask
{
  private SplashCanvas splash;

  SplashTimeoutTask(SplashCanvas splashCanvas)
  {
    splash = splashCanvas;
  }

  public final void run()
  {
    SplashCanvas.dismiss(splash);
  }
}
