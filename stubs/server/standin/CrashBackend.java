package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the crash monitor's server: crash/config answers a known app id's switches and a
 * COS session from its settings, crash/report and crash/error keep each posted body. Settings:
 * stubs/monitor_backend.properties, read by reset(); a test may change the fields.
 */
public class CrashBackend {
    public static final Set<String> appIds = new CopyOnWriteArraySet<>();
    public static volatile boolean crash, nativeCrash, anr, sdkReady;
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    public static final List<String> errors = new CopyOnWriteArrayList<>();

    static {
        reset();
    }

    public static void reset() {
        Properties s = StandInServer.settings("monitor_backend.properties");
        appIds.clear();
        appIds.addAll(List.of(s.getProperty("crash.app_ids").split(",")));
        crash = Boolean.parseBoolean(s.getProperty("crash.crash"));
        nativeCrash = Boolean.parseBoolean(s.getProperty("crash.native"));
        anr = Boolean.parseBoolean(s.getProperty("crash.anr"));
        sdkReady = Boolean.parseBoolean(s.getProperty("crash.sdk_ready"));
        reports.clear();
        errors.clear();
    }

    static void mount(HttpServer server) {
        server.createContext("/crash/", CrashBackend::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = StandInServer.body(exchange);
        String path = exchange.getRequestURI().getPath();
        String answer = "{\"code\":0}";
        if (path.equals("/crash/config")) {
            long now = System.currentTimeMillis() / 1000;
            answer = !appIds.contains(PerfBackend.field(body, "appid")) ? "{\"code\":1,\"msg\":\"unknown app\"}" : String.format(
                    "{\"code\":0,\"data\":{\"crash\":%b,\"native\":%b,\"anr\":%b,\"sdkReady\":%b,\"cos\":{\"bucket\":\"crash-standin\","
                            + "\"region\":\"ap-standin\",\"startTime\":%d,\"expiredTime\":%d,\"sessionToken\":\"%s\","
                            + "\"tmpSecretId\":\"%s\",\"tmpSecretKey\":\"%s\",\"session_id\":\"%s\"}}}",
                    crash, nativeCrash, anr, sdkReady, now, now + 1800, UUID.randomUUID(), UUID.randomUUID(),
                    UUID.randomUUID(), UUID.randomUUID());
        } else if (path.equals("/crash/report")) {
            reports.add(body);
        } else if (path.equals("/crash/error")) {
            errors.add(body);
        } else {
            StandInServer.reply(exchange, 404, "{\"code\":404}");
            return;
        }
        StandInServer.reply(exchange, 200, answer);
    }
}
