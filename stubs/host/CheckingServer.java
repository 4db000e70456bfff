// Stand-in for the checking server: HTTP on 127.0.0.1 at a free port. It scores a check's text
// from its words, and refuses guidance profiles it was not given.
package host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CheckingServer implements AutoCloseable {

    private final HttpServer server;
    private final List<String> guidanceProfileIds;

    public CheckingServer(String... guidanceProfileIds) throws IOException {
        this.guidanceProfileIds = Arrays.asList(guidanceProfileIds);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/check", this::check);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The share of words shorter than 10 letters, in percent. */
    public static int score(String text) {
        String[] words = StringUtils.split(text);
        return (int) (Arrays.stream(words).filter(word -> word.length() < 10).count() * 100 / Math.max(words.length, 1));
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<?, ?> check = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        boolean known = guidanceProfileIds.contains(check.get("guidanceProfileId"));
        byte[] answer = (known ? "{\"score\":" + score((String) check.get("content")) + "}" : "{\"error\":\"unknown guidance profile\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(known ? 200 : 400, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
