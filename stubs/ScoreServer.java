/*
 * Stand-in for the game operator's score server, which is not rebuilt. Start it with
 *   java stubs/ScoreServer.java [port]
 * It listens on localhost (port 8765 unless given, the port the manifest's Score-URL names),
 * prints one line per submission with the score and the achievement ids and answers 200; a
 * request without a numeric score gets 400.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            int status = 400;
            String score = query.get("score");
            if (score != null && score.matches("-?\\d+")) {
                status = 200;
                System.out.println("score=" + score + " ids=" + query.getOrDefault("ids", ""));
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("score server on http://localhost:" + port + "/score");
    }
}
