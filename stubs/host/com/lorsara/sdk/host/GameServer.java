// Stand-in for the game's server (not rebuilt): a plain in-process HTTP server on 127.0.0.1 that
// answers the requests UserManager and PayApi send, from accounts, tokens, codes, login logs and
// orders kept in memory. Every reply is HTTP 200 with BaseResponse's envelope
// {"code":1000,"msg":"success","data":{...}}, or another code with a message. Codes mailed or
// texted to a player are printed instead, and a test can read them with codeFor.
package com.lorsara.sdk.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    /** A refusal: the envelope's code and message. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Account {
        String userId, username, password, email, mobile, channel;
        boolean emailBound, phoneBound;
        int realNameState = 1; // 1 not submitted, 2 refused, 0 done
        int realType;
        String realName, idNumber;
        final List<JsonObject> logs = new ArrayList<>();
    }

    private static class Order {
        String orderId, productId, userId, token;
        double price;
        boolean verified;
        YearMonth month;
    }

    private final int port;
    private HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private final Map<String, Account> visitors = new HashMap<>();
    private final Map<String, Account> oauth = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUserId = 10001;
    private int nextOrderId = 1;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        this.port = server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        GameServer gameServer = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        gameServer.start();
        System.out.println("game server on " + gameServer.baseUrl());
    }

    /** Starts serving; after stop, starts again on the same port with the same state. */
    public void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::handle);
        }
        server.start();
    }

    public void stop() {
        server.stop(0);
        server = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The last code sent to this email or mobile number, or null. */
    public synchronized String codeFor(String emailOrMobile) {
        return codes.get(emailOrMobile);
    }

    /** Expires every access token issued so far: the next auth call answers 1007. */
    public synchronized void expireAccessTokens() {
        expiredTokens.addAll(accessTokens.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        JsonObject body;
        if ("GET".equals(exchange.getRequestMethod())) {
            body = new JsonObject();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    body.addProperty(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        } else {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;

        JsonObject reply = new JsonObject();
        try {
            JsonObject data;
            synchronized (this) {
                data = route(path, body, token);
            }
            reply.addProperty("code", 1000);
            reply.addProperty("msg", "success");
            reply.add("data", data);
        } catch (Refusal refusal) {
            reply.addProperty("code", refusal.code);
            reply.addProperty("msg", refusal.getMessage());
        }
        System.out.println("[game-server] " + path + " -> " + reply);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, JsonObject body, String token) throws Refusal {
        String region = str(body, "region");
        switch (path) {
            case "api/v1/code":
                return sendCode(str(body, "email"));
            case "api/v1/mobile_code":
                return sendCode(str(body, "mobile"));
            case "api/v1/signup":
                return signUp(body);
            case "api/v1/login":
                return login(body, region);
            case "api/v1/visitor":
                return visitor(body, region);
            case "api/v1/oauth/google":
            case "api/v1/oauth/facebook":
                return oauth(path.substring(path.lastIndexOf('/') + 1), body, region);
            case "api/v1/verify":
                return gate(new JsonObject(), user(token), region);
            case "api/v1/refresh":
                return refresh(body, region);
            case "api/v1/password":
                return changePassword(body, user(token));
            case "api/v2/forget":
                return forget(body);
            case "api/v1/bind/email":
                return bindEmail(body, user(token));
            case "api/v1/bind/mobile":
                return bindMobile(body, user(token));
            case "api/v1/anti/realName":
                return realName(body, user(token));
            case "api/v1/anti/getRealNameInfo":
                return realNameInfo(user(token));
            case "api/v1/login_log":
                return loginLog(user(token));
            case "api/v1/agreement_policy":
                return agreementPolicy();
            case "api/v1/pay/google/order":
                return createOrder(body, user(token));
            case "api/v1/pay/google/verify":
                return verifyOrder(body);
            default:
                throw new Refusal(1404, "no such api: " + path);
        }
    }

    private static String str(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private Account user(String token) throws Refusal {
        if (token != null && expiredTokens.contains(token)) {
            throw new Refusal(1007, "login expired");
        }
        Account account = token == null ? null : accessTokens.get(token);
        if (account == null) {
            throw new Refusal(1006, "need login");
        }
        return account;
    }

    private Account find(String name) {
        for (Account account : accounts) {
            if (name.equals(account.username) || name.equals(account.email) || name.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private Account create(String username, String password, String channel) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.username = username;
        account.password = password;
        account.channel = channel;
        accounts.add(account);
        return account;
    }

    private void checkCode(String to, String code) throws Refusal {
        if (to.isEmpty() || !code.equals(codes.get(to))) {
            throw new Refusal(1003, "wrong verify code");
        }
    }

    private JsonObject sendCode(String to) throws Refusal {
        if (to.isEmpty()) {
            throw new Refusal(1009, "nowhere to send the code");
        }
        String code = digits(6);
        codes.put(to, code);
        System.out.println("[game-server] verify code " + code + " sent to " + to);
        return new JsonObject();
    }

    private JsonObject signUp(JsonObject body) throws Refusal {
        String email = str(body, "email");
        String mobile = str(body, "mobile");
        String username = str(body, "username").isEmpty() ? email : str(body, "username");
        String password = str(body, "password");
        if (username.isEmpty() || password.isEmpty()) {
            throw new Refusal(1010, "username and password are required");
        }
        if (!password.equals(str(body, "re_password"))) {
            throw new Refusal(1011, "passwords differ");
        }
        if (find(username) != null) {
            throw new Refusal(1002, "username exists");
        }
        String code = str(body, "code");
        if (!code.isEmpty()) {
            checkCode(email, code);
        }
        Account account = create(username, password, username.equals(mobile) ? "phone" : "account");
        account.email = email.isEmpty() ? null : email;
        account.emailBound = !code.isEmpty();
        account.mobile = mobile.isEmpty() ? null : mobile;
        JsonObject data = new JsonObject();
        data.addProperty("user_id", account.userId);
        data.addProperty("username", account.username);
        return data;
    }

    /** The user payload with new tokens, and a login log entry. */
    /** A new access and refresh token for the account, put into data. */
    private void issueTokens(Account account, JsonObject data) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        data.addProperty("access_token", access);
        data.addProperty("refresh_token", refresh);
    }

    private JsonObject session(Account account, JsonObject body, String region, boolean register) {
        JsonObject log = new JsonObject();
        log.addProperty("device_name", str(body, "device_name"));
        log.addProperty("device_id", str(body, "device_id"));
        log.addProperty("log_time", System.currentTimeMillis() / 1000);
        account.logs.add(0, log);

        JsonObject data = new JsonObject();
        data.addProperty("user_id", account.userId);
        data.addProperty("username", account.username);
        data.addProperty("channel", account.channel);
        issueTokens(account, data);
        data.addProperty("register", register);
        data.addProperty("need_bind", !account.emailBound);
        data.addProperty("email_bound", account.emailBound);
        data.addProperty("phone_bound", account.phoneBound);
        return gate(data, account, region);
    }

    /** can_login and the real-name fields: "cn" accounts must have given a real name. */
    private JsonObject gate(JsonObject data, Account account, String region) {
        boolean mustGiveName = "cn".equals(region) && account.realNameState != 0;
        data.addProperty("can_login", !mustGiveName);
        data.addProperty("real_name_state", "cn".equals(region) ? account.realNameState : 0);
        data.addProperty("real_type", account.realType);
        data.addProperty("anti_message", mustGiveName ? "Please complete the real-name check first." : "");
        return data;
    }

    private JsonObject login(JsonObject body, String region) throws Refusal {
        Account account = find(str(body, "username"));
        if (account == null || !account.password.equals(str(body, "password"))) {
            throw new Refusal(1004, "wrong username or password");
        }
        return session(account, body, region, false);
    }

    private JsonObject visitor(JsonObject body, String region) {
        String device = str(body, "device_id");
        Account account = visitors.get(device);
        if (account != null) {
            return session(account, body, region, false);
        }
        account = create("guest" + digits(8), digits(8), "guest");
        visitors.put(device, account);
        JsonObject data = session(account, body, region, true);
        data.addProperty("password", account.password);
        return data;
    }

    private JsonObject oauth(String provider, JsonObject body, String region) throws Refusal {
        String idToken = str(body, "id_token");
        if (idToken.isEmpty()) {
            throw new Refusal(1012, "id_token is required");
        }
        Account account = oauth.get(provider + ":" + idToken);
        boolean register = account == null;
        if (register) {
            account = create(provider + "_" + digits(6), newToken(), provider);
            oauth.put(provider + ":" + idToken, account);
        }
        return session(account, body, region, register);
    }

    private JsonObject refresh(JsonObject body, String region) throws Refusal {
        Account account = refreshTokens.remove(str(body, "refresh_token"));
        if (account == null) {
            throw new Refusal(1006, "need login");
        }
        String oldAccess = str(body, "access_token");
        accessTokens.remove(oldAccess);
        expiredTokens.remove(oldAccess);
        JsonObject data = new JsonObject();
        issueTokens(account, data);
        return gate(data, account, region);
    }

    private JsonObject changePassword(JsonObject body, Account account) throws Refusal {
        if (!account.password.equals(str(body, "old_password"))) {
            throw new Refusal(1004, "wrong password");
        }
        account.password = str(body, "new_password");
        return new JsonObject();
    }

    private JsonObject forget(JsonObject body) throws Refusal {
        Account account = find(str(body, "username"));
        if (account == null) {
            throw new Refusal(1015, "no such account");
        }
        String email = str(body, "email");
        if (!email.equals(account.email)) {
            throw new Refusal(1013, "email does not match");
        }
        checkCode(email, str(body, "code"));
        account.password = str(body, "new_password");
        return new JsonObject();
    }

    private JsonObject bindEmail(JsonObject body, Account account) throws Refusal {
        String email = str(body, "email");
        checkCode(email, str(body, "code"));
        Account holder = find(email);
        if (holder != null && holder != account) {
            throw new Refusal(1016, "email already bound");
        }
        account.email = email;
        account.emailBound = true;
        return new JsonObject();
    }

    private JsonObject bindMobile(JsonObject body, Account account) throws Refusal {
        String mobile = str(body, "mobile");
        checkCode(mobile, str(body, "code"));
        Account holder = find(mobile);
        if (holder != null && holder != account) {
            throw new Refusal(1032, "phone already bound");
        }
        account.mobile = mobile;
        account.phoneBound = true;
        return new JsonObject();
    }

    private JsonObject realName(JsonObject body, Account account) {
        String idNumber = str(body, "id_number");
        account.realName = str(body, "real_name");
        account.idNumber = idNumber;
        JsonObject data = new JsonObject();
        LocalDate birth = null;
        if (idNumber.length() == 18) {
            try {
                birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (DateTimeParseException e) {
                birth = null;
            }
        }
        if (birth == null || birth.isAfter(LocalDate.now())) {
            account.realNameState = 2;
            data.addProperty("real_name_state", 2);
            return data;
        }
        int age = Period.between(birth, LocalDate.now()).getYears();
        account.realNameState = 0;
        account.realType = age < 8 ? 31 : age < 16 ? 32 : age < 18 ? 33 : 0;
        data.addProperty("real_name_state", 0);
        data.addProperty("can_login", true);
        data.addProperty("real_type", account.realType);
        data.addProperty("anti_message", "");
        return data;
    }

    private JsonObject realNameInfo(Account account) throws Refusal {
        if (account.realName == null) {
            throw new Refusal(1020, "no real name given");
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", account.realName);
        data.addProperty("id_number", account.idNumber);
        return data;
    }

    private JsonObject loginLog(Account account) {
        JsonObject data = new JsonObject();
        data.add("logs", gson.toJsonTree(account.logs));
        return data;
    }

    private JsonObject agreementPolicy() {
        JsonObject data = new JsonObject();
        data.addProperty("agreement", "<h3>User agreement</h3><p>Play fair and keep your account safe.</p>");
        data.addProperty("policy", "<h3>Privacy policy</h3><p>We keep only what your account needs.</p>");
        return data;
    }

    private JsonObject createOrder(JsonObject body, Account account) throws Refusal {
        double price;
        try {
            price = Double.parseDouble(str(body, "price"));
        } catch (NumberFormatException e) {
            throw new Refusal(1031, "bad price");
        }
        double once = account.realType == 31 ? 0 : account.realType == 32 ? 50 : 100;
        double month = account.realType == 31 ? 0 : account.realType == 32 ? 200 : 400;
        double spent = 0;
        for (Order order : orders.values()) {
            if (order.verified && order.userId.equals(account.userId) && YearMonth.now().equals(order.month)) {
                spent += order.price;
            }
        }
        JsonObject data = new JsonObject();
        boolean minor = account.realType == 31 || account.realType == 32 || account.realType == 33;
        if (minor && (account.realType == 31 || price > once || spent + price > month)) {
            data.addProperty("can_pay", false);
            data.addProperty("real_type", account.realType);
            data.addProperty("price", price);
            data.addProperty("once_quota", once);
            data.addProperty("month_quota", month);
            data.addProperty("remaining_quota", Math.max(0, month - spent));
            return data;
        }
        Order order = new Order();
        order.orderId = "LS" + (nextOrderId++);
        order.productId = str(body, "product_id");
        order.userId = account.userId;
        order.price = price;
        orders.put(order.orderId, order);
        data.addProperty("can_pay", true);
        data.addProperty("order_id", order.orderId);
        data.addProperty("server_id", str(body, "server_id"));
        data.addProperty("role_id", str(body, "role_id"));
        return data;
    }

    private JsonObject verifyOrder(JsonObject body) throws Refusal {
        Order order = orders.get(str(body, "order_id"));
        if (order == null || !order.productId.equals(str(body, "product_id"))) {
            throw new Refusal(1030, "no such order");
        }
        if (order.verified) {
            throw new Refusal(1029, "order already verified");
        }
        order.verified = true;
        order.token = str(body, "token");
        order.month = YearMonth.now();
        JsonObject data = new JsonObject();
        data.addProperty("order_id", order.orderId);
        return data;
    }
}
