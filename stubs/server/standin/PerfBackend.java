package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the performance collection server: performance/init opens a session,
 * performance/check_switch and performance/extend answer from its settings, and
 * collect/performance_data.gif keeps each record. Settings: stubs/monitor_backend.properties, read
 * by reset(); a test may change the fields.
 */
public class PerfBackend {
    public static volatile boolean reporting;   // false: check_switch and init answer 7001
    public static volatile long maxDuration;    // seconds
    public static volatile int switchTimer;     // seconds, at least 5
    public static volatile int enable, interval, threshold; // screenshot settings
    public static volatile boolean exception;   // false: init answers without the screenshot settings
    public static final List<String> records = new CopyOnWriteArrayList<>();   // performance_data texts
    public static final Map<String, String> extend = new ConcurrentHashMap<>(); // session id -> extend data

    static {
        reset();
    }

    public static void reset() {
        Properties s = StandInServer.settings("monitor_backend.properties");
        reporting = Boolean.parseBoolean(s.getProperty("perf.reporting"));
        maxDuration = Long.parseLong(s.getProperty("perf.max_duration"));
        switchTimer = Integer.parseInt(s.getProperty("perf.switch_timer"));
        enable = Integer.parseInt(s.getProperty("perf.screenshot.enable"));
        interval = Integer.parseInt(s.getProperty("perf.screenshot.interval"));
        threshold = Integer.parseInt(s.getProperty("perf.screenshot.threshold"));
        exception = true;
        records.clear();
        extend.clear();
    }

    static void mount(HttpServer server) {
        server.createContext("/performance/", PerfBackend::handle);
        server.createContext("/collect/performance_data.gif", PerfBackend::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = StandInServer.body(exchange);
        String path = exchange.getRequestURI().getPath();
        String answer;
        int status = 200;
        if (path.endsWith("/init")) {
            long now = System.currentTimeMillis() / 1000;
            answer = !reporting ? "{\"code\":7001,\"msg\":\"reporting off\"}" : String.format(
                    "{\"code\":0,\"data\":{\"session_id\":\"%s\",\"min_duration\":0,\"max_duration\":%d,"
                            + "\"switch_request_timer\":%d,\"cos\":{\"bucket\":\"perf-standin\",\"region\":\"ap-standin\","
                            + "\"startTime\":%d,\"expiredTime\":%d,\"sessionToken\":\"%s\",\"tmpSecretId\":\"%s\","
                            + "\"tmpSecretKey\":\"%s\"},%s\"server_time\":\"%d\"}}",
                    UUID.randomUUID(), maxDuration, switchTimer, now, now + 1800, UUID.randomUUID(),
                    UUID.randomUUID(), UUID.randomUUID(), !exception ? "" : String.format(
                            "\"exception\":{\"enable\":%d,\"interval\":%d,\"threshold\":%d},", enable, interval, threshold), now);
        } else if (path.endsWith("/check_switch")) {
            answer = reporting ? "{\"code\":0}" : "{\"code\":7001}";
        } else if (path.endsWith("/extend")) {
            String old = extend.putIfAbsent(field(body, "sessionId"), field(body, "extendData"));
            answer = old == null ? "{\"code\":0}" : "{\"code\":7002,\"msg\":\"already reported\"}";
        } else if (path.endsWith("/performance_data.gif")) {
            records.add(field(body, "performance_data"));
            answer = "{\"code\":0}";
        } else {
            answer = "{\"code\":404}";
            status = 404;
        }
        StandInServer.reply(exchange, status, answer);
    }

    // a string field of a JSON body, or a field of a form body
    static String field(String body, String name) {
        Matcher json = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        if (body.trim().startsWith("{")) {
            return json.find() ? json.group(1) : "";
        }
        return DevToolsBackend.form(body).getOrDefault(name, "");
    }
}
