package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the qcfx SDK's backend (sign-in and billing service): its API calls on the
 * issue-game, issue-user, issue-charge and sdk-user hosts, answered from the state it keeps, and the
 * plain H5 pages of h5sdk. Settings: stubs/qcfx_backend.properties. The request sign is not checked
 * (it needs the service's private key).
 */
public class QcfxBackend {
    public static final Properties settings = new Properties();
    /** Paths asked for, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** The last SMS code sent to each phone (also printed, as a message gateway would send it). */
    public static final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<>());
    /** Accounts by name, token -> account, and what was posted: device reports, roles, orders. */
    public static final Map<String, Account> accounts = Collections.synchronizedMap(new HashMap<>());
    public static final Map<String, Account> tokens = Collections.synchronizedMap(new HashMap<>());
    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    public static final List<Map<String, Object>> orders = new CopyOnWriteArrayList<>();

    private static final Map<String, String> HOSTS = Map.of("v3/issue", "issue-game.", "v1/issue", "issue-user.",
            "v2/issue", "issue-charge.", "v1/sdk", "sdk-user.", "pages/standard/qc_sdk", "h5sdk.");
    private static final Map<String, String> PAGES = Map.of("user_agreement", "用户协议", "privacy_policy", "隐私政策",
            "qc_customer_service", "联系客服", "pay", "收银台");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Account implements Serializable {
        public final String userId;
        public String password;
        public String realName;
        public Boolean adult;   // null: no real name

        Account(String userId) {
            this.userId = userId;
        }
    }

    static {
        reset();
    }

    /** Reloads the settings file and forgets all state. */
    public static synchronized void reset() {
        settings.clear();
        settings.putAll(StandInServer.settings("qcfx_backend.properties"));
        for (List<?> list : List.of(calls, reports, roles, orders)) {
            list.clear();
        }
        smsCodes.clear();
        accounts.clear();
        tokens.clear();
    }

    /** Writes the accounts and signed-in tokens to file, for a later start's load(file). */
    public static synchronized void save(Path file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(new HashMap<>(accounts));
            out.writeObject(new HashMap<>(tokens));
        }
    }

    /** Adds the accounts and tokens that save(file) wrote, if it did. */
    @SuppressWarnings("unchecked")
    public static synchronized void load(Path file) throws IOException, ClassNotFoundException {
        if (!Files.isRegularFile(file)) return;
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            accounts.putAll((Map<String, Account>) in.readObject());
            tokens.putAll((Map<String, Account>) in.readObject());
        }
    }

    public static void mount(HttpServer server) {
        server.createContext("/", QcfxBackend::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String name = path.substring(path.lastIndexOf('/') + 1);
        String host = HOSTS.get(path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
        calls.add(path);
        Map<String, String> form = DevToolsBackend.form(exchange);
        if (host == null || !("" + exchange.getRequestHeaders().getFirst("Host")).startsWith(host)) {
            StandInServer.reply(exchange, 404, "not found");
        } else if (host.equals("h5sdk.")) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            StandInServer.reply(exchange, PAGES.containsKey(name) ? 200 : 404,
                    "<html><body><h1>" + PAGES.getOrDefault(name, "not found") + "</h1></body></html>");
        } else {
            String answer;
            try {
                answer = "{\"code\":200,\"msg\":\"\",\"data\":" + json(answer(name, form)) + "}";
            } catch (IllegalArgumentException refused) {
                answer = "{\"code\":400,\"msg\":" + json(refused.getMessage()) + ",\"data\":null}";
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            StandInServer.reply(exchange, 200, answer);
        }
    }

    private static Object answer(String call, Map<String, String> form) {
        switch (call) {
            case "init":
                if (!settings.getProperty("app_id").equals(form.get("app_id"))) {
                    throw new IllegalArgumentException("应用不存在");
                }
                if (!md5(settings.getProperty("app_package")).equals(form.get("repackage_code"))
                        || !settings.getProperty("app_sign").equals(form.get("repackage_sign"))) {
                    throw new IllegalArgumentException("禁止分包：安装包与登记的不符");
                }
                return map("login_mode", number("login_mode"), "cert_mode", number("cert_mode"),
                        "oc_params", map("param_info", settings.getProperty("param_info")));
            case "dataReport":
                reports.add(form);
                return map();
            case "getPackageInfo":
                return map("is_strong_update", settings.getProperty("is_strong_update"),
                        "internal_version", settings.getProperty("internal_version"));
            case "sendSms":
                if (!("" + form.get("phone")).matches("1\\d{10}")) {
                    throw new IllegalArgumentException("手机号格式错误");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(form.get("phone"), code);
                System.out.println("qcfx sms to " + form.get("phone") + ": 验证码 " + code);
                return map();
            case "sdkQuickLogin":
                if (form.get("phone_code") == null || !form.get("phone_code").equals(smsCodes.get(form.get("phone")))) {
                    throw new IllegalArgumentException("验证码错误");
                }
                smsCodes.remove(form.get("phone"));
                return login(account(form.get("phone"), true), null);
            case "sdkAccountLogin":
                Account account = account(form.get("account"), false);
                if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                    throw new IllegalArgumentException("账号或密码错误");
                }
                return login(account, null);
            case "autoLogin":
                return login(user(form), form.get("token"));
            case "platformSdkLogin":
                if (!Pattern.compile("\"token\"\\s*:\\s*\"\\w+\"").matcher("" + form.get("platform_data")).find()) {
                    throw new IllegalArgumentException("渠道登录验证失败");
                }
                Account player = account(settings.getProperty("channel_account"), true);
                if (Boolean.FALSE.equals(player.adult)) {
                    throw new IllegalArgumentException("根据国家防沉迷规定，未成年人当前不能登录游戏");
                }
                Map<String, Object> login = login(player, null);
                login.put("other_params", map("user_id", login.get("user_id")));
                login.put("channel_extend_params", "");
                return login;
            case "userRealName":
                Account real = user(form);
                if (("" + form.get("real_name")).trim().isEmpty()) {
                    throw new IllegalArgumentException("请输入真实姓名");
                }
                real.adult = adult(form.get("identify"));
                real.realName = form.get("real_name");
                return map("is_age", real.adult);
            case "userUploadRealName":
                Account channelUser = user(form);
                if (!"1".equals(form.get("type")) || !("" + form.get("value")).matches("\\d+")) {
                    throw new IllegalArgumentException("实名信息错误");
                }
                channelUser.adult = Integer.parseInt(form.get("value")) >= 18;
                channelUser.realName = "channel";
                return map();
            case "uploadRole":
                user(form);
                if (isEmpty(form.get("cp_role_id")) || isEmpty(form.get("cp_server_id"))) {
                    throw new IllegalArgumentException("角色信息不完整");
                }
                roles.add(form);
                return map("roleName", form.get("cp_role_name"), "charId", form.get("cp_role_id"), "level", form.get("cp_role_level"),
                        "power", form.get("cp_fighting_capacity"), "serverId", form.get("cp_server_id"), "serverName", form.get("cp_server_name"));
            case "createOrder":
                user(form);
                if (!("" + form.get("order_money")).matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(form.get("order_money")) <= 0) {
                    throw new IllegalArgumentException("订单金额错误");
                }
                String number = "QC" + System.currentTimeMillis() + orders.size();
                Map<String, Object> order = map("order_number", number, "recharge_type", number("recharge_type"),
                        "order_money", form.get("order_money"), "cp_order_number", form.get("cp_order_number"),
                        "cp_goods_name", form.get("cp_goods_name"), "status", "unpaid", "cpOrderId", number,
                        "serverId", form.get("cp_server_id"), "amount", form.get("order_money"), "charid", form.get("cp_role_id"),
                        "extinfo", form.get("cp_ext_info"));
                orders.add(order);
                return order;
            case "platformSdkCancel":
                if (tokens.remove(form.get("token")) == null) {
                    throw new IllegalArgumentException("登录已失效，请重新登录");
                }
                return "";
            default:
                throw new IllegalArgumentException("接口不存在");
        }
    }

    /** The account of that name; made when first used if create, or when the settings name it. */
    private static Account account(String name, boolean create) {
        String key = "account." + name + ".";
        Account account = accounts.get(name);
        if (account == null && name != null && (create || settings.getProperty(key + "password") != null)) {
            account = new Account(String.valueOf(100001 + accounts.size()));
            account.password = settings.getProperty(key + "password");
            if (settings.getProperty(key + "identify") != null) {
                account.adult = adult(settings.getProperty(key + "identify"));
                account.realName = name;
            }
            accounts.put(name, account);
        }
        return account;
    }

    /** The signed-in user of the token (and user_id, when sent). */
    private static Account user(Map<String, String> form) {
        Account account = tokens.get(form.get("token"));
        if (account == null || form.containsKey("user_id") && !account.userId.equals(form.get("user_id"))) {
            throw new IllegalArgumentException("登录已失效，请重新登录");
        }
        return account;
    }

    /** Signs the account in with a new token, or the one it has. */
    private static Map<String, Object> login(Account account, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, account);
        }
        return map("token", token, "user_id", account.userId, "is_real", account.adult != null,
                "is_age", Boolean.TRUE.equals(account.adult));
    }

    /** 18 and over on the birth date an 18-character ID number holds. */
    static boolean adult(String identify) {
        LocalDate birth = null;
        try {
            if (identify != null && identify.matches("\\d{17}[\\dXx]")) {
                birth = LocalDate.parse(identify.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            }
        } catch (DateTimeParseException e) {
            // not a date
        }
        if (birth == null) {
            throw new IllegalArgumentException("身份证号码格式错误");
        }
        return !birth.plusYears(18).isAfter(LocalDate.now());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Integer number(String setting) {
        return Integer.valueOf(settings.getProperty(setting).trim());
    }

    private static String md5(String text) {
        try {
            return DevToolsBackend.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof String) {
            Matcher m = Pattern.compile("[\"\\\\\\p{Cntrl}]").matcher((String) value);
            StringBuilder sb = new StringBuilder("\"");
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(String.format("\\u%04x", (int) m.group().charAt(0))));
            }
            return m.appendTail(sb).append('"').toString();
        }
        return String.valueOf(value);
    }
}
