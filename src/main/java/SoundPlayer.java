/*
 * Wraps a Mobile Media API Player built from a stream and content type and set to loop endlessly.
 * Start and stop act only when the player isn't already in that state. A vibrate helper goes
 * through the midlet's display.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
	private Player player;
	
	public SoundPlayer(final InputStream inputStream, final String type) throws Exception {
		this.createPlayer(inputStream, type);
	}
	
	private void createPlayer(final InputStream inputStream, final String type) throws Exception {
		this.player = Manager.createPlayer(inputStream, type);
		// The game loop plays the music for the whole game, so it repeats instead of ending.
		this.player.setLoopCount(-1);
	}
	
	public final void start() throws Exception {
		if (this.player != null && this.player.getState() != Player.STARTED) {
			this.player.start();
		}
	}
	
	public final void stop() throws Exception {
		if (this.player != null && this.player.getState() == Player.STARTED) {
			this.player.stop();
		}
	}
	
	public final void close() {
		if (this.player != null) {
			this.player.close();
		}
	}
	
	/**
	 * Independent of the player: vibrates the device for UiUtils.vibrationDuration.
	 */
	public final void vibrate(ArcticBlueGamesMidlet midlet) {
		midlet.getDisplay().vibrate(UiUtils.vibrationDuration);
	}
}
