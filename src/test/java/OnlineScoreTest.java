/*
 * Runs the score server from stubs/ as a separate Java process on a free port. It points the
 * score.server.url property at that server before the MIDlet starts, types a name on a
 * NameEntryCanvas holding a score of 4321, and submits it with #. The server's output lines show
 * what the request carried.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;

/** Job 6: a submitted score is posted to the score server, here the stand-in from stubs/. */
public class OnlineScoreTest {
    @Test
    public void submittedNameAndScoreReachTheServer() throws Exception {
        int port;
        // Binding port 0 gets a free port, and the socket is closed at once so the server can bind
        // the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The java launcher runs the single source file directly. Error output is merged into the
        // same stream that is read below.
        Process server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // This first line shows the server is listening before the MIDlet starts.
            assertEquals("score server listening on 127.0.0.1:" + port, out.readLine());
            // Phone.boot only sets its own default when this property is unset, so it has to be
            // set before start.
            System.setProperty("score.server.url", "http://127.0.0.1:" + port + "/rxapi.php");
            Phone.start(UiUtils.softKeyLeft);

            NumberBox score = new NumberBox();
            score.setValue(4321);
            Phone.midlet.getDisplay().setCurrent(new NameEntryCanvas(Phone.midlet, Phone.midlet.getDisplay(), score));
            Phone.waitFor("name entry", 3000, () -> Phone.current() instanceof NameEntryCanvas);
            // 22, 666, 22 spell bob, and the final 4 commits the last b.
            Phone.press(UiUtils.key2, UiUtils.key2, UiUtils.key6, UiUtils.key6, UiUtils.key6, UiUtils.key2, UiUtils.key2, UiUtils.key4);
            Phone.press(UiUtils.keyHash);

            assertEquals("score bob 4321 game 0", out.readLine());
            assertEquals("bob", MenuCanvas.getHighScores().getNames()[0]);
        } finally {
            // The server is destroyed in finally, so a failed assertion still ends the process.
            server.destroy();
        }
    }
}
