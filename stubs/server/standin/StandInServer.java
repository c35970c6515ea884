package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside servers this app talks to and that cannot be had here, one small program
 * on the JDK's own HTTP server. HTTP (port 80 when started on its own): the performance collection
 * server, the crash config/report server and the device-tools host's server; each area's backend
 * mounts its paths in http(). Tests start it in-process on a free port (http(0)).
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

    public static void main(String[] args) throws IOException {
        http(80);
        System.out.println("stand-in servers up");
    }
}
