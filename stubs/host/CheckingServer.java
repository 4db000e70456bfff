// Stand-in for the checking server on 127.0.0.1: scores the share of short words; knows two profiles.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CheckingServer implements AutoCloseable {

    private final HttpServer server;

    public CheckingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/check", this::check);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static int score(String text) {
        String[] words = StringUtils.split(text);
        // Ignores the profile, unlike a real checker: percentage of words under ten characters,
        // rounded down.
        return (int) (Arrays.stream(words).filter(word -> word.length() < 10).count() * 100 / Math.max(words.length, 1));
    }

    private void check(HttpExchange exchange) throws IOException {
        // Only two profiles known; others get 400 with text.
        boolean known = List.of("standard", "technical").contains(StringUtils.substringAfter(exchange.getRequestURI().getQuery(), "guidanceProfileId="));
        byte[] answer = (known ? String.valueOf(score(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                : "Unknown guidance profile").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(known ? 200 : 400, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
