/*
 * Stand-in for the game's levels server, which can't be had here. It serves, on this machine only,
 * fd/getfdlevels.php: a JSON array with one {"OrgImage": address} a level, slashes escaped as PHP
 * writes them, built from the levels whose files lie in its art folder; and each level's files,
 * address + "_a.jpg" (the original) and address + "_diff.png" (the overlay of the differences).
 * The addresses point back at this server, on whatever port it runs.
 * Alone: mvn -q compile && java -cp target/classes levels.LevelsServer [port]
 */
package levels;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LevelsServer {

    public static final File ART = new File("stubs/levels/art");
    private static final String LIST = "getfdlevels.php";
    private static final String ORIGINAL = "_a.jpg";

    private final HttpServer server;
    private final File art;

    /** Starts serving the levels in art on port, or on a free port when port is 0. */
    public LevelsServer(int port, File art) throws IOException {
        this.art = art;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fd/", this::handle);
        server.start();
    }

    /** The address of the levels list. */
    public String url() {
        return base() + LIST;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fd/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/fd/".length());
        File file = new File(art, name);
        byte[] body = null;
        if (name.equals(LIST)) {
            body = levelList().getBytes(StandardCharsets.UTF_8);
        } else if (!name.contains("/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String levelList() {
        List<Integer> levels = new ArrayList<>();
        String[] names = art.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+" + ORIGINAL)) {
                levels.add(Integer.parseInt(name.substring(0, name.length() - ORIGINAL.length())));
            }
        }
        Collections.sort(levels);
        StringBuilder json = new StringBuilder("[");
        for (int level : levels) {
            json.append(json.length() > 1 ? "," : "").append("{\"OrgImage\":\"").append(base()).append(level).append("\"}");
        }
        return json.append("]").toString().replace("/", "\\/");
    }

    public static void main(String[] args) throws IOException {
        LevelsServer server = new LevelsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, ART);
        System.out.println("Levels list at " + server.url());
    }
}
