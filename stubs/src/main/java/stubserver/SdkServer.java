/*
 * Stand-in for the SDK's server (config, protocol texts, union sign-in, account info, TDS session,
 * bindings). Clients reach it through the http.proxyHost/http.proxyPort properties, so requests
 * arrive in absolute form and are routed by path; the Host header carries the original host.
 * State lives in memory; the config comes from stubserver/config.json on the classpath.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SdkServer {

    /** A signed request's ts may differ from the server clock by at most this many seconds. */
    private static final long MAX_CLOCK_SKEW_SECONDS = 300;
    private static final Pattern MAC_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static JsonObject data;

    /** Accounts by "type:token" of each bound login, by user id, and access tokens by kid. */
    private static final Map<String, Account> accountsByLogin = new HashMap<>();
    private static final Map<String, Account> accountsById = new HashMap<>();
    private static final Map<String, AccessToken> tokensByKid = new HashMap<>();
    private static long nextUserId = 100001;

    private SdkServer() {
    }

    public static synchronized int start() {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try (InputStream in = SdkServer.class.getResourceAsStream("/stubserver/config.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/config.json is not on the classpath");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in SDK server could not start", e);
        }
        server.createContext("/", SdkServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and forgets its accounts and tokens. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accountsByLogin.clear();
        accountsById.clear();
        tokensByKid.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            URI uri = exchange.getRequestURI();
            String route = exchange.getRequestMethod().toUpperCase() + " " + uri.getRawPath();
            synchronized (SdkServer.class) {
                if (route.equals("GET /api/init/v1/config")) {
                    reply = config(query(uri.getRawQuery()));
                } else if (route.equals("GET /ucenter/init/v1/protocol/template")) {
                    reply = protocolTemplate(query(uri.getRawQuery()));
                } else if (route.equals("POST /api/login/v1/union")) {
                    reply = union(body(exchange));
                } else if (route.equals("GET /api/account/v1/info")
                        || route.equals("POST /api/login/v1/syn")
                        || route.equals("GET /api/account/v1/bind/list")
                        || route.equals("POST /api/account/v1/bind")
                        || route.equals("POST /api/account/v1/unbind")) {
                    AccessToken token = authorize(exchange);
                    Account account = token == null ? null : accountsById.get(token.userId);
                    if (account == null) {
                        reply = error(401, "登录已失效，请重新登录");
                    } else {
                        reply = account(route, account, exchange);
                    }
                } else {
                    reply = notFound("接口不存在");
                }
            }
        } catch (RuntimeException e) {
            reply = error(500, "服务器错误: " + e.getMessage());
        }
        if (reply.has("httpStatus")) {
            status = reply.remove("httpStatus").getAsInt();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- init

    private static JsonObject config(Map<String, String> query) {
        if (!data.get("clientId").getAsString().equals(query.get("clientId"))) {
            return notFound("未知的 clientId");
        }
        JsonObject result = new JsonObject();
        result.add("configs", configs().deepCopy());
        return ok(result);
    }

    private static JsonObject protocolTemplate(Map<String, String> query) {
        String keys = query.get("protocolKeys");
        if (keys == null || keys.isEmpty()) {
            return notFound("缺少协议");
        }
        StringBuilder names = new StringBuilder();
        for (String key : keys.split("_")) {
            String name = null;
            for (JsonElement protocol : configs().getAsJsonArray("protocolLinkGroup")) {
                if (key.equals(protocol.getAsJsonObject().get("key").getAsString())) {
                    name = protocol.getAsJsonObject().get("name").getAsString();
                }
            }
            if (name == null) {
                return notFound("未知的协议: " + key);
            }
            names.append(names.length() == 0 ? "" : "和").append("《").append(name).append("》");
        }
        boolean isUpdate = Boolean.parseBoolean(query.get("isUpdate"));
        JsonObject result = new JsonObject();
        if (isUpdate) {
            result.addProperty("title", "协议更新提示");
            result.addProperty("content", "为了更好地保护你的权益，我们更新了相关协议，请你仔细阅读更新后的条款。");
            result.addProperty("linkTip", "请阅读更新后的" + names + "，点击“同意”即表示你已阅读并同意更新后的全部条款。");
        } else {
            result.addProperty("title", "欢迎来到" + configs().get("gameName").getAsString());
            result.addProperty("content", "在开始游戏前，请你仔细阅读并充分理解相关协议的条款。");
            result.addProperty("linkTip", "请阅读" + names + "，点击“同意”即表示你已阅读并同意全部条款。");
        }
        result.addProperty("notAgree", "你需要同意" + names + "才能继续游戏。");
        return ok(result);
    }

    // ---------------------------------------------------------------- sign-in and account

    private static JsonObject union(JsonObject body) {
        int type = body.has("type") ? body.get("type").getAsInt() : -1;
        String token = body.has("token") ? body.get("token").getAsString() : "";
        String entryName = entryName(type);
        if (entryName == null || !contains(configs().getAsJsonArray("androidLoginEntries"), entryName)) {
            return error(400, "不支持的登录方式");
        }
        if (token.isEmpty()) {
            return error(400, "缺少登录凭证");
        }
        Account account = accountsByLogin.get(type + ":" + token);
        if (account == null) {
            account = new Account(String.valueOf(nextUserId++));
            account.name = ("Guest".equals(entryName) ? "游客" : entryName + "玩家") + account.id;
            account.sessionToken = randomHex(16);
            account.logins.put(type, new Login(token));
            accountsById.put(account.id, account);
            accountsByLogin.put(type + ":" + token, account);
        }
        AccessToken accessToken = new AccessToken(randomHex(16), randomHex(20), account.id);
        tokensByKid.put(accessToken.kid, accessToken);
        JsonObject result = new JsonObject();
        result.addProperty("kid", accessToken.kid);
        result.addProperty("macKey", accessToken.macKey);
        return ok(result);
    }

    private static JsonObject account(String route, Account account, HttpExchange exchange) throws IOException {
        JsonObject result = new JsonObject();
        if (route.equals("GET /api/account/v1/info")) {
            JsonArray provider = new JsonArray();
            for (Integer type : account.logins.keySet()) {
                provider.add(entryName(type));
            }
            result.addProperty("userId", account.id);
            result.addProperty("username", account.name);
            result.add("provider", provider);
            return ok(result);
        } else if (route.equals("POST /api/login/v1/syn")) {
            result.addProperty("sessionToken", account.sessionToken);
            return ok(result);
        } else if (route.equals("GET /api/account/v1/bind/list")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Login> entry : account.logins.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("loginType", entry.getKey());
                item.addProperty("loginName", entryName(entry.getKey()));
                item.addProperty("nickName", account.name);
                item.addProperty("bindDate", entry.getValue().bindDate);
                item.addProperty("status", 1);
                list.add(item);
            }
            return ok(list);
        } else if (route.equals("POST /api/account/v1/bind")) {
            result.addProperty("status", bind(account, body(exchange)));
            return ok(result);
        } else {
            result.addProperty("status", unbind(account, body(exchange)));
            return ok(result);
        }
    }

    /** Binds the login unless its entry cannot be bound, it is another account's, or the type is taken. */
    private static boolean bind(Account account, JsonObject body) {
        int type = body.has("type") ? body.get("type").getAsInt() : -1;
        String token = body.has("token") ? body.get("token").getAsString() : "";
        if (token.isEmpty() || !entryAllows(type, "canBind")) {
            return false;
        }
        Account owner = accountsByLogin.get(type + ":" + token);
        if (owner != null) {
            return owner == account;
        }
        if (account.logins.containsKey(type)) {
            return false;
        }
        account.logins.put(type, new Login(token));
        accountsByLogin.put(type + ":" + token, account);
        return true;
    }

    /** Unbinds a bound login whose entry allows it; unbinding Guest deletes the account. */
    private static boolean unbind(Account account, JsonObject body) {
        int type = body.has("type") ? body.get("type").getAsInt() : -1;
        Login login = account.logins.get(type);
        if (login == null || !entryAllows(type, "canUnbind")) {
            return false;
        }
        if ("Guest".equals(entryName(type))) {
            for (Map.Entry<Integer, Login> entry : account.logins.entrySet()) {
                accountsByLogin.remove(entry.getKey() + ":" + entry.getValue().token);
            }
            accountsById.remove(account.id);
            Iterator<AccessToken> tokens = tokensByKid.values().iterator();
            while (tokens.hasNext()) {
                if (tokens.next().userId.equals(account.id)) {
                    tokens.remove();
                }
            }
        } else {
            account.logins.remove(type);
            accountsByLogin.remove(type + ":" + login.token);
        }
        return true;
    }

    /**
     * Checks the MAC Authorization: id, ts, nonce and mac present, ts within the allowed skew, and
     * mac equal to HMAC-SHA1 (key macKey) over ts, nonce, method, path?query as sent, host, port.
     */
    private static AccessToken authorize(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        if (header == null || !header.startsWith("MAC ") || hostHeader == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        Matcher matcher = MAC_PARAM.matcher(header.substring(4));
        while (matcher.find()) {
            params.put(matcher.group(1), matcher.group(2));
        }
        AccessToken token = tokensByKid.get(params.get("id"));
        String ts = params.get("ts");
        String nonce = params.get("nonce");
        String mac = params.get("mac");
        if (token == null || ts == null || nonce == null || mac == null) {
            return null;
        }
        try {
            if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) > MAX_CLOCK_SKEW_SECONDS) {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        String host = hostHeader;
        String port = "80";
        int colon = hostHeader.lastIndexOf(':');
        if (colon > 0 && !hostHeader.endsWith("]")) {
            host = hostHeader.substring(0, colon);
            port = hostHeader.substring(colon + 1);
        }
        URI uri = exchange.getRequestURI();
        String pathAndQuery = uri.getRawQuery() == null ? uri.getRawPath() : uri.getRawPath() + "?" + uri.getRawQuery();
        String normalized = ts + "\n" + nonce + "\n" + exchange.getRequestMethod().toUpperCase() + "\n"
                + pathAndQuery + "\n" + host + "\n" + port + "\n" + "\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(token.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8));
            byte[] given = Base64.getDecoder().decode(mac);
            return MessageDigest.isEqual(expected, given) ? token : null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject configs() {
        return data.getAsJsonObject("configs");
    }

    /** LoginEntryType names by type. */
    private static String entryName(int type) {
        switch (type) {
            case -1:
                return "Default";
            case 0:
                return "Guest";
            case 1:
                return "Apple";
            case 2:
                return "TapTap";
            default:
                return null;
        }
    }

    /** True when the entry is in bindEntries and its bindEntriesConfig flag is 1. */
    private static boolean entryAllows(int type, String flag) {
        String name = entryName(type);
        if (name == null || !contains(configs().getAsJsonArray("bindEntries"), name)) {
            return false;
        }
        for (JsonElement element : configs().getAsJsonArray("bindEntriesConfig")) {
            JsonObject entryConfig = element.getAsJsonObject();
            if (name.equalsIgnoreCase(entryConfig.get("entryName").getAsString())) {
                return entryConfig.has(flag) && entryConfig.get(flag).getAsInt() == 1;
            }
        }
        return false;
    }

    private static boolean contains(JsonArray array, String name) {
        for (JsonElement element : array) {
            if (name.equalsIgnoreCase(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "");
        reply.add("data", result);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** HTTP 404 (unknown path; the config and protocol calls go through a client that checks no codes). */
    private static JsonObject notFound(String msg) {
        JsonObject reply = error(404, msg);
        reply.addProperty("httpStatus", 404);
        return reply;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(key, value);
        }
        return map;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonElement element = bytes.length == 0 ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        StringBuilder builder = new StringBuilder(byteCount * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static final class Account {
        final String id;
        String name;
        String sessionToken;
        /** Bound logins by type, in the order they were bound. */
        final Map<Integer, Login> logins = new LinkedHashMap<>();

        Account(String id) {
            this.id = id;
        }
    }

    private static final class Login {
        final String token;
        final String bindDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        Login(String token) {
            this.token = token;
        }
    }

    private static final class AccessToken {
        final String kid;
        final String macKey;
        final String userId;

        AccessToken(String kid, String macKey, String userId) {
            this.kid = kid;
            this.macKey = macKey;
            this.userId = userId;
        }
    }
}
