import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Starts the MIDlet the way the host does and drives it with the phone's keys. */
final class Phone {
    static ArcticBlueGamesMidlet midlet;

    /** Starts the MIDlet and answers the start-up question with the given key. */
    static MenuCanvas start(int answer) {
        boot();
        return toMenu(answer);
    }

    static void boot() {
        if (System.getProperty("score.server.url") == null) {
            // Nothing listens there, so a submitted score fails at once on this machine.
            System.setProperty("score.server.url", "http://127.0.0.1:9/rxapi.php");
        }
        Headless.main(new String[] {"--appclassloader", "system", "ArcticBlueGamesMidlet"});
        midlet = (ArcticBlueGamesMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Ends the MIDlet as the menu's exit does and starts it again; the record stores stay. */
    static MenuCanvas restart(int answer) {
        midlet.destroyApp(true);
        return relaunch(answer);
    }

    /** Starts the MIDlet again after it has ended. */
    static MenuCanvas relaunch(int answer) {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return toMenu(answer);
    }

    static MenuCanvas toMenu(int answer) {
        midlet = (ArcticBlueGamesMidlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the title splash", 8000, () -> current() instanceof SplashCanvas && !((SplashCanvas) current()).inputBlocked);
        press(answer);
        waitFor("the menu", 2000, () -> current() instanceof MenuCanvas);
        return midlet.getMenu();
    }

    /** Opens New game from the menu. */
    static GameCanvas newGame() {
        press(UiUtils.keyFire);
        waitFor("a new game", 3000, () -> current() instanceof GameCanvas);
        return (GameCanvas) current();
    }

    /** True once the MIDlet has ended and the host has moved on. */
    static boolean exited() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    static Displayable current() {
        return midlet.getDisplay().getCurrent();
    }

    /** Sends the keys through the emulator and returns once its event thread has handled them. */
    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        }
        CountDownLatch done = new CountDownLatch(1);
        midlet.getDisplay().callSerially(done::countDown);
        waitFor("the keys", 10000, () -> done.getCount() == 0 || exited());
    }

    /** Presses each key in its own game frame, since the game reads one key a frame. */
    static void play(int... keys) {
        for (int key : keys) {
            press(key);
            sleep(300);
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the phone's screen shows, as pixels, read on the host's event thread right after it paints. */
    static int[] screen() {
        int[][] pixels = new int[1][];
        midlet.getDisplay().callSerially(() -> {
            DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            display.repaint();
            display.serviceRepaints();
            pixels[0] = pixels(((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage());
        });
        waitFor("the screen", 5000, () -> pixels[0] != null);
        return pixels[0];
    }

    static int[] pixels(Image image) {
        int[] read = new int[image.getWidth() * image.getHeight()];
        image.getRGB(read, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return read;
    }

    /**
     * Restarts with the saved game that the menu's exit writes and continues it: score, stage,
     * progress, a current single-gem piece (type, colour, column, row), the board's top rows and a
     * next piece far below.
     */
    static GameCanvas continueSaved(int score, int stage, int progress, int[] piece, int[][] rows) {
        int[][] grid = new int[20][UiUtils.boardColumns];
        for (int i = 0; i < rows.length; i++) grid[i] = rows[i].clone();
        new GameStateStore("savedGame").setState(score, stage, progress, piece[0], 1, new int[] {piece[1]},
                new int[] {piece[2]}, new int[] {piece[3]}, 1, 1, new int[] {6}, new int[] {0}, new int[] {19}, grid);
        restart(UiUtils.softKeyLeft);
        press(UiUtils.keyFire);
        waitFor("the restored game", 3000, () -> current() instanceof GameCanvas);
        return (GameCanvas) current();
    }

    /** Rows 0 to 13 full, with no two neighbours alike, so the next piece lands on the bottom row. */
    static int[][] fullBoard() {
        int[][] rows = new int[UiUtils.boardRows - 1][UiUtils.boardColumns];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < UiUtils.boardColumns; c++) rows[r][c] = (c + 2 * r) % 4 + 1;
        }
        return rows;
    }

    static int gems(GameCanvas game) {
        int count = 0;
        for (int[] row : game.getBoard()) {
            for (int cell : row) if (cell != 0) count++;
        }
        return count;
    }
}
