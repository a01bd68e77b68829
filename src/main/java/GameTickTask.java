import java.util.TimerTask;

public final class GameTickTask extends TimerTask
{
  private SplashCanvas game;

  GameTickTask(SplashCanvas splashCanvas)
  {
    game = splashCanvas;
  }

  /**
   * Runs on the Timer's own thread, not the UI event thread.
   */
  public final void run()
  {
    SplashCanvas.dismiss(game);
  }
}
