// Stand-in for the track search service, which can't be reached here: a small HTTP server on the JDK's
// com.sun.net.httpserver. It answers GET /search/tracks?q=...&client_id=...&limit=... from the catalog
// stubs/searchstub/catalog.tsv (id, title, uploader) and serves stubs/searchstub/artwork.png as each
// track's artwork. Run it from the project root: java -cp target/classes searchstub.SearchServer PORT
package searchstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {

    private static final Path DIR = Paths.get("stubs", "searchstub");

    /** The q of each search received, as it arrived. */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public SearchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search/tracks", this::search);
        server.createContext("/artwork.png", exchange ->
                send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("artwork.png"))));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        String q = params.getOrDefault("q", "");
        queries.add(q);
        if (params.getOrDefault("client_id", "").isEmpty()) {
            send(exchange, 401, "text/plain", "client_id required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int limit = Integer.parseInt(params.getOrDefault("limit", "50"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<String> wanted = words(URLDecoder.decode(q, "UTF-8"));
        StringBuilder json = new StringBuilder("{\"collection\":[");
        int found = 0;
        for (String line : Files.readAllLines(DIR.resolve("catalog.tsv"), StandardCharsets.UTF_8)) {
            String[] track = line.split("\t");
            if (found == limit || !words(track[1] + " " + track[2]).containsAll(wanted)) {
                continue;
            }
            json.append(found++ > 0 ? "," : "")
                    .append("{\"title\":").append(quote(track[1]))
                    .append(",\"artwork_url\":").append(quote(base + "/artwork.png"))
                    .append(",\"uri\":").append(quote(base + "/tracks/" + track[0]))
                    .append(",\"user\":{\"username\":").append(quote(track[2])).append("}}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SearchServer server = new SearchServer(Integer.parseInt(args[0]));
        System.out.println("Search stand-in at " + server.baseUrl());
    }
}
