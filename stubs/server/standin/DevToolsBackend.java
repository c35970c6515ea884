package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device-tools host's server (rhsdk): the device string for a signed device map
 * (POST /device/dev_str) and a package's OAID certificate (GET /oaid/cert?package=).
 */
public class DevToolsBackend {

    /** The key the host's signer and this server share. */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    static void mount(HttpServer server) {
        server.createContext("/device/dev_str", DevToolsBackend::devStr);
        server.createContext("/oaid/cert", DevToolsBackend::cert);
    }

    /** Answers one device string per device (its android id, serial and mac); refuses a bad sign. */
    static void devStr(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange);
        if (!verify(params)) {
            StandInServer.reply(exchange, 200, "{\"code\":1001,\"message\":\"sign error\"}");
            return;
        }
        String devStr = hex(sha256(params.get("android_id") + "|" + params.get("serial_id") + "|" + params.get("mac"))).substring(0, 32);
        StandInServer.reply(exchange, 200, "{\"code\":0,\"message\":\"ok\",\"data\":{\"dev_str\":\"" + devStr
                + "\",\"multi_simulator_id\":\"\",\"multi_simulator_number\":0}}");
    }

    /** The fields of a form body. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return form(StandInServer.body(exchange));
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * The sign must be HMAC-SHA256 (hex) over "k=v&..." of the other keys in order, URL-encoded
     * with %20 for spaces and "*" and "~" as they are.
     */
    public static boolean verify(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                if (!e.getKey().equals("sign")) {
                    String value = e.getValue() == null ? "" : e.getValue();
                    sb.append(sb.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(value));
                }
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8))).equals(params.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The stand-in's own certificate (stubs/standin.jks) serves as every package's certificate. */
    static void cert(HttpExchange exchange) throws IOException {
        try {
            String body = Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(StandInServer.keyStore().getCertificate("standin").getEncoded());
            StandInServer.reply(exchange, 200, "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n");
        } catch (Exception e) {
            StandInServer.reply(exchange, 500, e.toString());
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%7E", "~");
    }

    private static byte[] sha256(String s) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
