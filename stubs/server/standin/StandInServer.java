package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers this app talks to and that cannot be had here, one small program
 * on the JDK's own HTTP server. HTTP (port 80 when started on its own): the performance collection
 * server, the crash config/report server and the device-tools host's server; each area's backend
 * mounts its paths in http(). Tests start it in-process on a free port (http(0)). HTTPS (8443): the
 * qcfx backend, with the self-signed key of stubs/standin.jks.
 */
public class StandInServer {

    public static HttpServer http(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        PerfBackend.mount(server);
        DevToolsBackend.mount(server);
        CrashBackend.mount(server);
        server.start();
        return server;
    }

    static void reply(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static HttpsServer https(int port) throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        QcfxBackend.mount(server);
        server.start();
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
        https(8443);
        System.out.println("stand-in servers up");
    }
}
