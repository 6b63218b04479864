// A stand-in for the game's record server, for the window run and the tests: it keeps the
// records sent to it in memory and answers each with its rank among them.
// Start: java stubs/RecordServer.java PORT   (binds 127.0.0.1 only)
// Request: POST of the form name=ID&team=T&score=S&mode=M (mode 3 points, 4 times).
// Answer (text/plain): "OK" or "NO" on the first line, then the message.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordServer {
    // Scores per mode; 3 = points (higher is better), 4 = times in tenths (lower is better).
    private static final Map<Integer, List<Integer>> SCORES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", RecordServer::handle);
        server.start();
        System.out.println("record server on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String answer;
        if (!"POST".equals(ex.getRequestMethod())) {
            answer = "NO\nSend a record";
        } else {
            answer = submit(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized String submit(String form) {
        Map<String, Integer> f = new HashMap<>();
        for (String pair : form.trim().split("&")) {
            int eq = pair.indexOf('=');
            try {
                f.put(pair.substring(0, eq), Integer.valueOf(pair.substring(eq + 1)));
            } catch (RuntimeException e) {
                return "NO\nMalformed record";
            }
        }
        Integer mode = f.get("mode"), score = f.get("score"), team = f.get("team"), name = f.get("name");
        if (mode == null || score == null || team == null || name == null || (mode != 3 && mode != 4)) {
            return "NO\nMalformed record";
        }
        // The game keeps 16 bits; no goal takes under two seconds, no run ends without points.
        if (score > 65535 || team < 0 || team > 65535 || (mode == 3 ? score < 1 : score < 20)) {
            return "NO\nScore not possible";
        }
        List<Integer> list = SCORES.computeIfAbsent(mode, k -> new ArrayList<>());
        list.add(score);
        int rank = 1;
        for (int other : list) {
            if (mode == 3 ? other > score : other < score) {
                rank++;
            }
        }
        return "OK\nRank " + rank + " of " + list.size();
    }
}
