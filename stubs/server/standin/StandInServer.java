package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers this app talks to and that cannot be had here, one small program
 * on the JDK's own HTTP server. HTTP (port 80 when started on its own): the device-tools host's
 * server, mounted in http(). HTTPS, with the self-signed key of stubs/standin.jks: the performance
 * collection server and the crash config/report server in monitors() (443), the qcfx backend in
 * https() (8443). Tests start them in-process on free ports (http(0), monitors(0)). Each request's
 * path and fields are kept until received() is asked.
 */
public class StandInServer {
    private static final Queue<String> RECEIVED = new ConcurrentLinkedQueue<>();

    public static HttpServer http(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        DevToolsBackend.mount(server);
        server.start();
        return server;
    }

    /** The performance collection and crash config/report servers, over TLS. */
    public static HttpsServer monitors(int port) throws IOException, GeneralSecurityException {
        HttpsServer server = tls(port);
        PerfBackend.mount(server);
        CrashBackend.mount(server);
        server.start();
        return server;
    }

    /** The request's body; its path and fields (a form decoded, JSON as it is) go to the received lines. */
    static String body(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        RECEIVED.add(exchange.getRequestURI().getPath() + " " + (body.trim().startsWith("{") ? body.trim() : DevToolsBackend.form(body)));
        return body;
    }

    /** One line a request received since the last call: its path and fields. */
    public static List<String> received() {
        List<String> lines = new ArrayList<>();
        for (String line; (line = RECEIVED.poll()) != null; ) {
            lines.add(line);
        }
        return lines;
    }

    /** A settings file of stubs/. */
    static Properties settings(String name) {
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs", name)), StandardCharsets.UTF_8)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return settings;
    }

    static void reply(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static HttpsServer https(int port) throws IOException, GeneralSecurityException {
        HttpsServer server = tls(port);
        QcfxBackend.mount(server);
        server.start();
        return server;
    }

    // an HTTPS server with the stand-in's key, not yet started
    private static HttpsServer tls(int port) throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        return server;
    }

    /** The stand-in's self-signed key (alias standin), the JVM's trust store in tests and the start command. */
    static KeyStore keyStore() throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/standin.jks"))) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, "changeit".toCharArray());
            return ks;
        }
    }

    public static void main(String[] args) throws Exception {
        http(80);
        monitors(443);
        https(8443);
        System.out.println("stand-in servers up");
    }
}
