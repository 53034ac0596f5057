// Stand-in for the stats server (http://stats.example:8086/), which can't be had here: a small working
// replacement on the JDK's HTTP server that keeps readers' counts and votes in memory. The app keeps its
// URL; a run points the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=this server's
// port) at it, and it routes the requests by path.
package stats;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatsServer {

    private static class Reader {
        String uniqueId;
        long nbView;
        String country;
        String os;
    }

    private static class Vote {
        String siteId;
        boolean up;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Reader> readers = new HashMap<>();
    /** One vote per reader and article, by "itemId uniqueId". */
    private final Map<String, Vote> votes = new HashMap<>();

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stats", exchange -> answer(exchange, stat(form(exchange))));
        server.createContext("/rank", exchange -> answer(exchange, rank(form(exchange))));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Records the reader's latest count and answers the top 100 readers, most read first. */
    private synchronized List<Reader> stat(Map<String, String> form) {
        Reader reader = new Reader();
        reader.uniqueId = form.get("uniqueId");
        reader.nbView = Long.parseLong(form.get("nbView"));
        reader.country = form.get("country");
        reader.os = form.get("os");
        readers.put(reader.uniqueId, reader);
        List<Reader> top = new ArrayList<>(readers.values());
        top.sort(Comparator.comparingLong((Reader r) -> r.nbView).reversed());
        return top.subList(0, Math.min(100, top.size()));
    }

    /** Records the reader's vote on the article, replacing an earlier one, and answers its site's rank. */
    private synchronized Map<String, Object> rank(Map<String, String> form) {
        Vote vote = new Vote();
        vote.siteId = form.get("siteId");
        vote.up = Boolean.parseBoolean(form.get("isUp"));
        votes.put(form.get("itemId") + " " + form.get("uniqueId"), vote);
        return rankOf(vote.siteId);
    }

    /** The site's counts of up and down votes. */
    public synchronized Map<String, Object> rankOf(String siteId) {
        int up = 0;
        int down = 0;
        for (Vote vote : votes.values()) {
            if (vote.siteId.equals(siteId)) {
                if (vote.up) {
                    up++;
                } else {
                    down++;
                }
            }
        }
        Map<String, Object> rank = new LinkedHashMap<>();
        rank.put("siteId", siteId);
        rank.put("up", up);
        rank.put("down", down);
        return rank;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] json = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
