// Stand-in for the app's web servers (horoscope-app.example, pm25data.example, push.example): one small
// HTTP server that the app reaches as the JVM's HTTP proxy, so the app's addresses stay as written.
// HTTPS addresses reach it as the HTTPS proxy: a CONNECT tunnel to the same handler over TLS, with
// the self-signed certificate for horoscope-app.example in stub.p12, which this JVM is made to trust.
// It serves <root>/<host>/<path> with its Content-Length, 404 when missing, and records each push
// registration (push.example/horoscope/addgcmpush.php), the latest per token, answering OK.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** The folder served when no other is given: the setting stubserver.root, else stubs/www. */
    public static final File ROOT = new File(System.getProperty("stubserver.root", "stubs/www"));

    /** The key and certificate of the HTTPS side, also this JVM's trust store once a server is a proxy. */
    public static final File KEYSTORE = new File("stubs/stubserver/stub.p12");
    private static final String PASSWORD = "stubserver";

    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    private final File root;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;

    public StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptTunnels);
        accept.setDaemon(true);
        accept.start();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Points this JVM's HTTP and HTTPS proxies at the server and has it trust the server's certificate. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** Answers each CONNECT and then relays its bytes both ways to the HTTPS side. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            Socket client = null;
            try {
                client = tunnel.accept();
                InputStream in = client.getInputStream();
                // skips the CONNECT request up to the blank line that ends it
                for (int c, matched = 0; matched < 4 && (c = in.read()) != -1; ) {
                    matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                Socket side = new Socket("127.0.0.1", tlsServer.getAddress().getPort());
                relay(in, side.getOutputStream(), client, side);
                relay(side.getInputStream(), client.getOutputStream(), client, side);
            } catch (IOException e) {
                // a tunnel that can't be set up is closed, so the app's fetch fails at once
                try {
                    if (client != null) {
                        client.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void relay(InputStream from, OutputStream to, Socket a, Socket b) {
        Thread t = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException ignored) {
            }
            try {
                a.close();
                b.close();
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        byte[] body = new byte[0];
        int status = 404;
        if ("push.example".equals(host) && "/horoscope/addgcmpush.php".equals(uri.getPath())) {
            Map<String, String> params = query(uri.getRawQuery());
            registrations.put(params.get("token"), params);
            body = "OK".getBytes();
            status = 200;
        } else {
            File file = new File(root, host + uri.getPath());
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
