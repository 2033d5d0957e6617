// Stand-in for the app's web servers (horoscope-app.example, pm25data.example, push.example): one small
// HTTP server that the app reaches as the JVM's HTTP proxy, so the app's addresses stay as written.
// It serves <root>/<host>/<path> with its Content-Length, 404 when missing, and records each push
// registration (push.example/horoscope/addgcmpush.php), the latest per token, answering OK.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** The folder served when no other is given: the setting stubserver.root, else stubs/www. */
    public static final File ROOT = new File(System.getProperty("stubserver.root", "stubs/www"));

    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    private final File root;
    private final HttpServer server;

    public StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points this JVM's HTTP proxy at the server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        byte[] body = new byte[0];
        int status = 404;
        if ("push.example".equals(uri.getHost()) && "/horoscope/addgcmpush.php".equals(uri.getPath())) {
            Map<String, String> params = query(uri.getRawQuery());
            registrations.put(params.get("token"), params);
            body = "OK".getBytes();
            status = 200;
        } else {
            File file = new File(root, uri.getHost() + uri.getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
