/*
 * Runs a local HttpServer on a free port that answers each request to /rxapi.php with status 200
 * and whatever body the test has set. A system property points the game at that server. The test
 * then checks ApiClient.state after three replies: a leading 200 gives state 1 and the text after
 * the code, while an empty body or a 400 gives state 0.
 */
import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.alderen.ApiClient;
import com.alderen.ScoreReporter;
import com.sun.net.httpserver.HttpServer;

/** Job 6: a posted score counts as sent only when the server's reply says so. */
public class ScoreReplyTest {
    /**
     * The handler runs on the server's thread while the test thread sets this, hence volatile.
     */
    private static volatile String reply;

    @Test
    public void emptyReplyOrErrorStatusIsNoSuccess() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back below with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rxapi.php", exchange -> {
            requests.incrementAndGet();
            byte[] body = reply.getBytes(StandardCharsets.ISO_8859_1);
            // For HttpServer a length of -1 means no body follows, which is how the empty reply is
            // sent; 0 would mean a chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("score.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/rxapi.php");
            Phone.start(UiUtils.softKeyLeft);
            post("200 rank 1", 1);
            assertEquals("rank 1", ApiClient.lastResponse);
            post("", 0);
            post("400 bad score", 0);
            // Three requests show that every post reached the server, so each state 0 came from
            // the reply, not from a failed send.
            assertEquals(3, requests.get());
        } finally {
            server.stop(0);
        }
    }

    /** Submits a score that the server answers with the given reply, and waits for the client's state. */
    private static void post(String answer, int state) {
        reply = answer;
        ScoreReporter.submitScore("bob", 100, "100");
        // Polls for up to 5 seconds instead of reading the state at once.
        Phone.waitFor("state " + state + " after the reply '" + answer + "'", 5000, () -> ApiClient.state == state);
    }
}
