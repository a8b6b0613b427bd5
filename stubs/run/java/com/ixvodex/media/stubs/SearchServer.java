// Stand-in for the maker's YouTube search server (not served here), for runs and tests only. It answers
// GET <baseUrl()>/android/apps/parse_html/search.php?q=<query> with the ResultYoutubeV3 JSON
// {"search":[{video_id, name, time, thumbnail, thumbnail_disc}, ...]}: the entries of the made-up catalogue
// search_catalogue.json (stubs/run/resources) whose name contains the query, ignoring case. It listens on
// 127.0.0.1; a run points the app's config list_host at baseUrl().
package com.ixvodex.media.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchServer {
    private static final String HOST = "127.0.0.1";
    private final Gson gson = new Gson();
    private final List<Map<String, String>> catalogue;
    private final HttpServer server;

    /** port 0 picks a free port. */
    public SearchServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(
                SearchServer.class.getResourceAsStream("/search_catalogue.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> data = gson.fromJson(reader,
                    new TypeToken<Map<String, List<Map<String, String>>>>() {
                    }.getType());
            catalogue = data.get("search");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/android/apps/parse_html/search.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = gson.toJson(Collections.singletonMap("search", search(query(exchange))))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** For example http://127.0.0.1:41234, the value a run gives the app's list_host. */
    public String baseUrl() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    private static String query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith("q="))
                    return URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private List<Map<String, String>> search(String query) {
        String wanted = query.toLowerCase(Locale.ROOT);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> entry : catalogue) {
            if (entry.get("name").toLowerCase(Locale.ROOT).contains(wanted))
                found.add(entry);
        }
        return found;
    }
}
