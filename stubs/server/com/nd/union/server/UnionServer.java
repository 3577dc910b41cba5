// Stand-in for the union sign-in and billing server (test scope; started in-process by the tests
// and the start run with UnionServer.start(), ended with stop()). It serves, on
// http://localhost:19960, the V3 API the union request layer calls
// (/v3/{channel}/app/{uniAppId}/{api}: POST JSON, answered with {code, message, data}, code 1 =
// success) and the two legacy form posts /legacy/loginLimit and /legacy/pushOrder (no store is
// here to verify a purchase, so a push of a known order is refused unless a test switched that on).
// Answers are computed from the requests and the server's memory: device sessions (dsid and
// access secret per device), union tokens and refresh tokens, orders and game roles.
// Request checksums are checked and answer checksums made with the client's rules:
// request: MD5 of the ASCII-sorted "k=v&..." of the non-empty fields (text URL-encoded) + "&key=" + secret;
// answer: the same over the data fields without URL-encoding (order answers of multi/ and amazon/
// leave msgTemp out). Error codes: -7 not logged in, 4801 token expired/unknown, 4803 refresh token
// invalid, 4812 token of another device, 4001 checksum invalid, 40xx other request faults.
package com.nd.union.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnionServer {
    public static final int PORT = 19960;
    /** The keys the client SDK builds in: AES (EncryptTool), DES for order push (EncryptTool), DES for login limit (DesHelper). */
    static final String AES_KEY = "nDuNiOnAesKey#16";
    static final String ORDER_DES_KEY = "nDoRdEr8";
    static final String LIMIT_DES_KEY = "uNlImIt8";
    /** Private half of the key pair whose public half the client SDK encrypts signs with (RSAHelper). */
    static final String RSA_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgCKYqBCUGSONeyVzR3Uww/nYB1TIm5YGw3l4SP25RHgY6uA7vQs2WSQkh9De20/aN/7sKul/tAL1Asomcsfx5vGlxOgRXjeRR3VjE2haexjo+mZiDRbwW+3PFjcC0Jq6uraaoeICcaut92zfxbxW5aCeTOKxEIwsyv2SpYOX8uB+SwBKTU8VgRGGAXHqSSDePPW3Xu3Cu0r97hq33Qx4qHx3m6FSQqDKGIh3toIIRy0hR8sF7TJsH29ObcaVEE0yNC0dUhGpjkcJxAVNwku/1qBw21yO+P83+dZV08P52UUkMCqXE5mzUNEtdsnl8uVhEbFmue5UNyJPQzrmllfn8eRE1SyapdgUyWdmA8kyAGBQNV6MEa9F6aFsSwIKV4/n0E5VFT8sBLcSL1Cu4QqLPSWWIUGfZKi7gnxRXBunWnHqBZpAH3sW2Q4TFjMrwTiB/OFECB5MtKaKZA7NeYdLtFieSOsApEdO/N6WzGP/PGP94cdm+k3CB0m+LCM2LV3saSNgnFryS06/73Ghpz7EfMf4eOhZuRU17XTrdxfdCA2lHeZieeFGlAL6moVcurm5Vna67UNwHTmkkUAWGqyAYtD9SzaLSVdCtbUGwYZ27q9BHYAloIxyPYZN7pgT+XqrQdLy/Gosi5FD4FCROTfoFrGM3UIDMJYCRtKYrtQqpjivCgXjwQdxpB9ksLjigOrG6LIhfNgRawCRoSCXstMId1Rh/GGLwJ8Kh0z9WR47aV706jW1NVnSPDMSlKVQQIRB8Nk9SogZOXndjPDf/L8pWAXIDH8PtHLY64Qhc==";
    /**
     * Only reported to the client as expireIn. No clock ever expires a token here: a token counts
     * as expired only after expireTokens has marked it, whereas the announced lifetime would end
     * it on a server that enforces it.
     */
    static final String TOKEN_LIFETIME_SECONDS = "7200";
    private static final Pattern V3_PATH = Pattern.compile("^/v3/([^/]*)/app/([^/]+)/(.+)$");
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String SHARED_KEY = "union.server.listener";
    private static HttpServer server;
    /**
     * Sessions, tokens, orders, roles and platforms live only in these in-memory maps, which
     * belong to this copy of the class. They are gone when the JVM ends. A copy that takes over
     * the listener in start() begins with empty maps, so a dsid issued before the takeover is
     * answered 4811, unlike a sign-in server that keeps its sessions.
     */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private static final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final Map<String, JSONArray> roles = new ConcurrentHashMap<>();
    private static final Map<String, Integer> platforms = new ConcurrentHashMap<>();
    private static final Set<String> limitedAccounts = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger orderSeq = new AtomicInteger();
    private static volatile boolean breakNextChecksum;
    private static volatile long nextDelayMs;
    private static volatile boolean purchaseVerified;

    private static final class Session {
        String dsid;
        String secret;
    }

    private static final class Token {
        String token;
        String refreshToken;
        String accountId;
        String dsid;
        volatile boolean expired;
    }

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private UnionServer() {
    }

    /**
     * Listens on the port, or takes over the listener another copy of this class (another
     * Robolectric sandbox in the same JVM) left running.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Object running = System.getProperties().get(SHARED_KEY);
        if (running instanceof HttpServer) {
            server = (HttpServer) running;
            server.removeContext("/");
        } else {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (IOException e) {
                throw new IllegalStateException("union server cannot listen on " + PORT, e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.getProperties().put(SHARED_KEY, server);
        }
        server.createContext("/", UnionServer::handle);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(SHARED_KEY);
            server = null;
        }
    }

    // ---- switches for tests: each makes the server behave as a real one does in that case ----

    /** Every union token issued so far expires; with refreshTokensToo their refresh tokens as well. */
    public static void expireTokens(boolean refreshTokensToo) {
        for (Token t : tokens.values()) {
            t.expired = true;
        }
        if (refreshTokensToo) {
            refreshTokens.clear();
        }
    }

    /** The next signed answer carries a checksum that does not match (a tampered answer). */
    public static void breakNextChecksum() {
        breakNextChecksum = true;
    }

    /** The next request is answered only after the given delay (a slow network). */
    public static void delayNextResponse(long millis) {
        nextDelayMs = millis;
    }

    /** The risk check flags this account on the login-limit post. */
    public static void limitAccount(String accountId) {
        limitedAccounts.add(accountId);
    }

    /**
     * No store is here to verify a pushed purchase, so every push is refused; a test that needs
     * the accepted path switches this on (off by default, and only tests set it).
     */
    public static void setPurchaseVerified(boolean verified) {
        purchaseVerified = verified;
    }

    /** Gives the account count game roles (r1..rN on server 1). */
    public static void addRoles(String accountId, int count) {
        JSONArray list = roles.computeIfAbsent(accountId, k -> new JSONArray());
        for (int i = 1; i <= count; i++) {
            list.put(new JSONObject(map("roleId", "r" + (list.length() + 1), "roleName", accountId + "-" + i, "serverId", "1")));
        }
    }

    // ---- transport ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            long delay = nextDelayMs;
            if (delay > 0) {
                nextDelayMs = 0;
                Thread.sleep(delay);
            }
            String path = ex.getRequestURI().getPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "method not allowed", null);
            } else if ("/legacy/loginLimit".equals(path)) {
                send(ex, 200, loginLimit(parseForm(body)).toString(), null);
            } else if ("/legacy/pushOrder".equals(path)) {
                send(ex, 200, pushOrder(parseForm(body)).toString(), null);
            } else {
                Matcher m = V3_PATH.matcher(path);
                JSONObject data;
                try {
                    data = m.matches() ? v3(m.group(2), m.group(3), new JSONObject(body), ex.getRequestHeaders()) : null;
                } catch (ApiError e) {
                    JSONObject env = new JSONObject(map("code", e.code, "message", e.getMessage()));
                    send(ex, 200, env.toString(), e.code > 1 ? String.valueOf(e.code) : null);
                    return;
                }
                if (data == null) {
                    send(ex, 404, "no such api: " + path, null);
                } else {
                    send(ex, 200, new JSONObject(map("code", 1, "message", "success", "data", data)).toString(), null);
                }
            }
        } catch (Exception e) {
            try {
                send(ex, 500, String.valueOf(e), null);
            } catch (IOException ignore) {
                // the client has gone (timed out)
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String text, String errorCode) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        if (errorCode != null) {
            ex.getResponseHeaders().set("x-err-code", errorCode);
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- V3 API ----

    private static JSONObject v3(String appId, String api, JSONObject req, Headers headers) throws Exception {
        if (!appId.equals(req.optString("appId"))) {
            throw new ApiError(4002, "appId does not match the app in the path");
        }
        if ("init".equals(api)) {
            return init(appId, req);
        }
        if ("config/load".equals(api)) {
            return loadConfig(appId, req);
        }
        Session s = sessions.get(req.optString("dsid"));
        if (s == null) {
            throw new ApiError(4811, "unknown device session, init first");
        }
        checkRequest(req, s.secret, null);
        switch (api) {
            case "user/login":
                return login(req, s);
            case "user/token/verify":
                return sign(new JSONObject(map("accountId", valid(tokens.get(req.optString("token")), s).accountId)), s.secret, null);
            case "user/token/refresh_token":
                return refresh(req, s);
            case "user/token/getcode":
                return oneTimeCode(req, auth(headers, s, true));
            case "order/create":
            case "multi/order/create":
            case "amazon/order/create":
                return createOrder(api, req, auth(headers, s, true), s);
            case "act/detail":
                if (req.optString("actCode").isEmpty()) {
                    throw new ApiError(4007, "activity not found");
                }
                auth(headers, s, false);
                return new JSONObject(map("actCode", req.optString("actCode"), "businessRule", req.optString("businessRule"),
                        "accountId", req.optString("accountId"), "status", "open"));
            case "act/order/create":
                return createActivityOrder(req, auth(headers, s, true));
            case "customer/generate-login-data": {
                Token t = auth(headers, s, true);
                String ticket = md5(t.token + req.optString("roleId") + req.optString("serverCode") + req.optString("ts"));
                // The returned URLs point back at this server, which answers every non-POST
                // request with 405. Opening one in a browser therefore shows no customer-center
                // page.
                return new JSONObject(map("url", "http://localhost:" + PORT + "/customer/center?ticket=" + ticket,
                        "accountId", t.accountId, "roleId", req.optString("roleId"), "serverCode", req.optString("serverCode")));
            }
            case "customer/generate-not-login-data":
                return new JSONObject(map("url", "http://localhost:" + PORT + "/customer/guest?ticket=" + md5(s.dsid + req.optString("ts"))));
            case "customer/file-provider": {
                Token t = auth(headers, s, false);
                long now = System.currentTimeMillis() / 1000;
                // The storage credentials name no real bucket account. accessKeyId is "ak-" plus
                // the dsid, and securityToken is MD5 of the secret and the current second. Nothing
                // behind them accepts an upload.
                return new JSONObject(map("bucket", "customer-files", "dir", appId + "/" + (t == null ? "guest" : t.accountId),
                        "accessKeyId", "ak-" + s.dsid, "securityToken", md5(s.secret + now), "expiration", now + 3600));
            }
            case "roles":
                return rolePage(appId, req, auth(headers, s, true), s);
            default:
                return null;
        }
    }

    private static JSONObject init(String appId, JSONObject req) throws Exception {
        String unidid = req.optString("unidid");
        if (unidid.isEmpty()) {
            throw new ApiError(4003, "unidid required");
        }
        Session s = sessions.get(req.optString("dsid"));
        if (s != null) {
            checkRequest(req, s.secret, null);
        } else {
            s = new Session();
            s.dsid = "ds" + random(20);
            s.secret = random(16);
            sessions.put(s.dsid, s);
        }
        return new JSONObject(map("dsid", s.dsid, "accessSecret", s.secret,
                "deviceIdentifier", md5(appId + unidid).substring(0, 16), "region", "local"));
    }

    private static JSONObject loadConfig(String appId, JSONObject req) throws Exception {
        String secret;
        try {
            secret = new String(crypt("AES", Cipher.DECRYPT_MODE, AES_KEY, Base64.getDecoder().decode(req.optString("secret"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(4001, "secret unreadable");
        }
        checkRequest(req, secret, "secret");
        platforms.put(appId, req.optInt("platformId"));
        return sign(new JSONObject(map("appId", appId, "channel", req.optString("channel"), "platformId", req.optInt("platformId"),
                "orderV3", true, "uploadTraceroute", false, "serverTime", System.currentTimeMillis() / 1000)), secret, null);
    }

    private static JSONObject login(JSONObject req, Session s) throws Exception {
        JSONObject token3;
        try {
            token3 = new JSONObject(req.optString("token3"));
        } catch (Exception e) {
            token3 = new JSONObject();
        }
        // The third-party sign-in in token3 is never checked with an account service. Any
        // non-empty uid with a non-empty token (or accessToken) is accepted, and that uid becomes
        // the union account id.
        String uid = token3.optString("uid");
        if (uid.isEmpty() || token3.optString("token", token3.optString("accessToken")).isEmpty()) {
            throw new ApiError(4804, "account sign-in missing");
        }
        Token t = issue(uid, s.dsid);
        return new JSONObject(map("token", t.token, "refreshToken", t.refreshToken, "expireIn", TOKEN_LIFETIME_SECONDS,
                "uid3", uid, "userName", "", "thirdToken", token3.optString("token")));
    }

    private static JSONObject refresh(JSONObject req, Session s) throws Exception {
        Token old = refreshTokens.remove(req.optString("refreshToken"));
        if (old == null || !old.dsid.equals(s.dsid)) {
            throw new ApiError(4803, "refresh token invalid, please log in again");
        }
        tokens.remove(old.token);
        Token t = issue(old.accountId, s.dsid);
        return new JSONObject(map("token", t.token, "refreshToken", t.refreshToken, "expireIn", TOKEN_LIFETIME_SECONDS));
    }

    private static JSONObject oneTimeCode(JSONObject req, Token t) throws Exception {
        if (req.optString("accountId").isEmpty()) {
            throw new ApiError(4005, "target accountId required");
        }
        // The access code is not stored anywhere, so no later request here can redeem or check it.
        // Only its shape, an MD5 hex string, matches what a client expects.
        return new JSONObject(map("accessCode", md5(t.accountId + "|" + req.optString("accountId") + "|" + req.optString("roleId") + "|"
                + req.optString("serverCode") + "|" + random(8))));
    }

    private static JSONObject createOrder(String api, JSONObject req, Token t, Session s) throws Exception {
        boolean multi = api.startsWith("multi/");
        String product = req.optString(multi ? "productList" : "productId");
        if (product.isEmpty()) {
            throw new ApiError(4006, "product required");
        }
        String orderCode = newOrder(t.accountId, product, req.optString("orderAmount"), 1);
        JSONObject data = new JSONObject(map("orderCode", orderCode, "productId", product, "orderAmount", req.optString("orderAmount")));
        if (!"order/create".equals(api)) {
            data.put("msgTemp", "order " + orderCode + " created");
        }
        return sign(data, s.secret, "order/create".equals(api) ? null : "msgTemp");
    }

    private static JSONObject createActivityOrder(JSONObject req, Token t) throws Exception {
        if (req.optString("productId").isEmpty() || req.optString("actCode").isEmpty()) {
            throw new ApiError(4006, "activity item required");
        }
        return new JSONObject(map("orderCode", newOrder(t.accountId, req.optString("productId"), req.optString("orderAmount"), 2),
                "actCode", req.optString("actCode")));
    }

    private static String newOrder(String accountId, String product, String amount, int itemType) {
        // Order codes come from the local clock plus a counter that starts at 1 in each copy of
        // the class. For example, the first order at 12:00:00 on some day gets that timestamp
        // followed by 00001.
        String code = "UO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", orderSeq.incrementAndGet());
        orders.put(code, new JSONObject(map("orderCode", code, "accountId", accountId, "product", product, "amount", amount, "itemType", itemType)));
        return code;
    }

    private static JSONObject rolePage(String appId, JSONObject req, Token t, Session s) throws Exception {
        int pageNum = Math.max(1, req.optInt("pageNum", 1));
        int pageSize = Math.max(1, req.optInt("pageSize", 10));
        JSONArray all = roles.getOrDefault(t.accountId, new JSONArray());
        JSONArray page = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.length(), pageNum * pageSize); i++) {
            page.put(all.get(i));
        }
        // GameId is not looked up but derived from the appId hash: the low 15 bits plus one give
        // 1..32768. PlatformId is whatever the last config/load for this app sent, or 0 before
        // any.
        JSONObject payload = new JSONObject(map("GameId", (appId.hashCode() & 0x7fff) + 1, "AppId", appId, "AccountId", t.accountId,
                "PlatformId", platforms.getOrDefault(appId, 0), "Roles", page));
        String result = Base64.getEncoder().encodeToString(crypt("AES", Cipher.ENCRYPT_MODE, s.secret, payload.toString().getBytes(StandardCharsets.UTF_8)));
        return new JSONObject(map("result", result, "count", all.length()));
    }

    private static Token issue(String accountId, String dsid) {
        Token t = new Token();
        t.token = random(32);
        t.refreshToken = random(32);
        t.accountId = accountId;
        t.dsid = dsid;
        tokens.put(t.token, t);
        refreshTokens.put(t.refreshToken, t);
        return t;
    }

    /** The token of the Authorization header ("Basic <token>"); none: -7 when required. */
    private static Token auth(Headers headers, Session s, boolean required) throws ApiError {
        String value = headers.getFirst("Authorization");
        String token = value != null && value.startsWith("Basic ") ? value.substring(6).trim() : "";
        if (token.isEmpty() || "null".equals(token)) {
            if (required) {
                throw new ApiError(-7, "not logged in");
            }
            return null;
        }
        return valid(tokens.get(token), s);
    }

    private static Token valid(Token t, Session s) throws ApiError {
        if (t == null || t.expired) {
            throw new ApiError(4801, "login expired, please log in again");
        }
        if (!t.dsid.equals(s.dsid)) {
            throw new ApiError(4812, "this login belongs to another device");
        }
        return t;
    }

    // ---- checksums ----

    private static void checkRequest(JSONObject req, String secret, String leaveOut) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = req.get(key);
            if ("checksum".equals(key) || key.equals(leaveOut) || (value instanceof String && ((String) value).isEmpty())) {
                continue;
            }
            fields.put(key, value instanceof String
                    ? URLEncoder.encode((String) value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
                    : String.valueOf(value));
        }
        if (!md5(join(fields) + "&key=" + secret).equals(req.optString("checksum"))) {
            throw new ApiError(4001, "checksum invalid");
        }
    }

    private static JSONObject sign(JSONObject data, String secret, String leaveOut) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals(leaveOut)) {
                fields.put(key, String.valueOf(data.get(key)));
            }
        }
        String checksum = md5(join(fields) + "&key=" + secret);
        if (breakNextChecksum) {
            breakNextChecksum = false;
            checksum = md5(checksum);
        }
        data.put("checksum", checksum);
        return data;
    }

    private static String join(TreeMap<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    // ---- legacy form posts ----

    private static JSONObject loginLimit(Map<String, String> form) throws Exception {
        JSONObject params = new JSONObject(new String(crypt("DES", Cipher.DECRYPT_MODE, LIMIT_DES_KEY,
                Base64.getDecoder().decode(form.getOrDefault("info", ""))), StandardCharsets.UTF_8));
        String sign = (String) params.remove("sign");
        TreeMap<String, String> fields = new TreeMap<>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!params.optString(key).isEmpty()) {
                fields.put(key, params.optString(key));
            }
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY))));
        String signed;
        try {
            signed = new String(rsa.doFinal(Base64.getDecoder().decode(sign == null ? "" : sign)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            signed = "";
        }
        if (!signed.equals(md5(join(fields)))) {
            return new JSONObject(map("code", 4001, "msg", "sign invalid"));
        }
        // No risk rule is applied. riskyResult is 2 only for accounts passed to limitAccount and 0
        // for every other account.
        int risky = limitedAccounts.contains(params.optString("accountId")) ? 2 : 0;
        return new JSONObject(map("code", 1, "msg", "ok", "data", new JSONObject(map("riskyResult", risky))));
    }

    private static JSONObject pushOrder(Map<String, String> form) throws Exception {
        String info = URLDecoder.decode(form.getOrDefault("Info", ""), "UTF-8");
        JSONObject push = new JSONObject(new String(crypt("DES", Cipher.DECRYPT_MODE, ORDER_DES_KEY, Base64.getDecoder().decode(info)),
                StandardCharsets.UTF_8));
        if (push.optString("DataSignature").isEmpty()) {
            return new JSONObject(map("Result", "2", "Msg", "purchase signature missing"));
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(push.optString("PurchaseData"));
        } catch (Exception e) {
            purchase = new JSONObject();
        }
        JSONObject order = orders.get(purchase.optString("orderId"));
        if (order == null) {
            return new JSONObject(map("Result", "1", "Msg", "order not found"));
        }
        if (!purchaseVerified) {
            return new JSONObject(map("Result", "3", "Msg", "the purchase could not be verified"));
        }
        return new JSONObject(map("Result", "0", "ItemType", order.optInt("itemType"), "Msg", "ok"));
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] crypt(String algorithm, int mode, String key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return cipher.doFinal(input);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
