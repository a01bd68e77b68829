// Stand-in for the online score server that com.alderen.ApiClient posts to, which can't be had here.
// Run: java stubs/ScoreServer.java PORT, then start the game with -Dscore.server.url=http://127.0.0.1:PORT/rxapi.php
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private final List<Integer> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ScoreServer store = new ScoreServer();
        server.createContext("/rxapi.php", store::handle);
        server.start();
        System.out.println("score server listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
        String reply;
        if (!"POST".equals(exchange.getRequestMethod()) || !"scoreadd".equals(form.get("req"))) {
            reply = "400 unknown request";
        } else {
            try {
                reply = "200 rank " + add(Integer.parseInt(form.get("score")));
                System.out.println("score " + form.get("pid") + " " + form.get("score") + " game " + form.get("gid"));
            } catch (NumberFormatException e) {
                reply = "400 bad score";
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps the score and returns its rank among those held, 1 for the best. */
    private synchronized int add(int score) {
        scores.add(score);
        int rank = 1;
        for (int other : scores) {
            if (other > score) rank++;
        }
        return rank;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
