// Stand-in for the app's API server: accounts, codes, tickets and profiles in memory, flat JSON as the beans read it.
package com.mitera.waterdrop.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String DATA_FILE = "stubs/server/com/mitera/waterdrop/server/operator.json";
    /** One endpoint: answers what was sent, for the user whose ticket came with it (null on open endpoints). */
    interface Api {
        Map<String, Object> call(User u, Map<String, String> p);
    }

    static class User {
        long userId;
        String phone;
        String password;
        String ticket;
        String secretKey;
        String pushToken;
        long companyId;
        String companyName;
        long industryId;
        String industryName;
    }

    private final HttpServer server;
    final Gson gson = new Gson();
    final JsonObject data;
    private final Map<String, Api> open = new HashMap<>();
    private final Map<String, Api> signed = new HashMap<>();
    private final Random random = new SecureRandom();
    final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byThirdId = new HashMap<>();
    final Map<String, User> byTicket = new HashMap<>();
    final Map<Long, User> byId = new HashMap<>();
    private int daysPassed;
    private final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> companies = new LinkedHashMap<>();
    /** Topics, posts, likes, votes and follows: the data that the areas' endpoints share. */
    final Forum forum;
    /** What was done to each user's posts, for their messages tab. */
    final Notices notices;
    public final Shares shares;
    /** The my tab's part, which also notes what each user has looked at. */
    final Mine mine;
    /** Comments on posts (the my tab lists the posts a user commented on). */
    final Comments comments;

    public StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("operator.json");
        if (in == null) {
            in = new FileInputStream(DATA_FILE);
        }
        try {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        comments = new Comments(this);
        open("/api/upgrade/get", (u, p) -> upgrade(p.get("v")));
        open("/api/config/get", (u, p) -> {
            Map<String, Object> r = ok("ok");
            r.put("industry", data.get("industry"));
            r.put("config_version", data.get("config_version"));
            return r;
        });
        open("/api/activecode/send", (u, p) -> sendCode(p.get("phone"), p.get("type")));
        open("/api/user/register", (u, p) -> register(p.get("account"), p.get("password"), p.get("phoneCode")));
        open("/api/user/login", (u, p) -> {
            User known = byPhone.get(p.get("account"));
            if (known == null || known.password == null || !known.password.equals(p.get("password"))) {
                return reply(0, "手机号或密码错误");
            }
            return login(known, "登录成功");
        });
        open("/api/user/forgetPassword", (u, p) -> resetPassword(p.get("account"), p.get("password"), p.get("phoneCode")));
        open("/api/user/thirdLogin", (u, p) -> {
            if (empty(p.get("code"))) {
                return reply(0, "授权失败");
            }
            // The stand-in WeChat's codes carry their user (openid) before the dot.
            return thirdLogin(p.get("type"), p.get("code").split("\\.")[0]);
        });
        open("/api/user/thirdOssLogin", (u, p) -> {
            if (empty(p.get("token")) || empty(p.get("userId"))) {
                return reply(0, "授权失败");
            }
            return thirdLogin(p.get("type"), p.get("userId"));
        });
        open("/api/company/getNameList", (u, p) -> companyNames(p.get("name")));
        signed("/api/xinge/updateToken", (u, p) -> {
            if (empty(p.get("token"))) {
                return reply(0, "token为空");
            }
            u.pushToken = p.get("token");
            return ok("ok");
        });
        signed("/api/user/updateIndustryCompany", (u, p) -> updateIndustryCompany(u, p.get("code"), p.get("name")));
        forum = new Forum(this);
        new CheckIns(this, new Uploads(this));
        notices = new Notices(this);
        shares = new Shares(this);
        mine = new Mine(this);
        new Barrage(this);
        new TopicAdmin(this);
        new TopicLists(this);
    }

    /** Adds an endpoint that answers anyone. */
    void open(String path, Api api) {
        open.put(path, api);
    }

    /** Adds an endpoint that answers a logged-in user only. */
    void signed(String path, Api api) {
        signed.put(path, api);
    }

    /** Serves the files of the folder beside the server that the path names (operator content such as the app's packages). */
    void files(String path) {
        server.createContext(path, ex -> {
            File file = new File(new File(DATA_FILE).getParentFile(), ex.getRequestURI().getPath());
            if (!file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
    }

    /** Serves what the handler writes under a path prefix (files made on the server rather than JSON answers). */
    void serve(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Moves the server's calendar on, as if the days had passed (check-ins count calendar days). */
    public synchronized void passDays(int days) {
        daysPassed += days;
    }

    /** The server's time: this machine's, plus the days passed. */
    long now() {
        return System.currentTimeMillis() + daysPassed * 86_400_000L;
    }

    public synchronized String lastCode(String phone, int type) {
        return codes.get(phone + "/" + type);
    }

    public synchronized String pushToken(long userId) {
        User u = byId.get(userId);
        return u == null ? null : u.pushToken;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> answer;
        try {
            answer = answer(ex.getRequestURI().getPath(), params(ex));
            if (answer == null) {
                status = 404;
                answer = reply(0, "no such API: " + ex.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = reply(0, e.toString());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && (type.startsWith("application/x-www-form-urlencoded") || type.startsWith("multipart/form-data"))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            if (type.startsWith("multipart/form-data")) {
                multipart(new String(buf.toByteArray(), StandardCharsets.ISO_8859_1), type.replaceAll(".*boundary=([^;]+).*", "$1"), p);
            } else {
                decode(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }

    /** Text parts become params; a file part's bytes go under its name, Base64-encoded. */
    private static void multipart(String body, String boundary, Map<String, String> p) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            p.put(name.group(1), part.substring(0, head).contains("filename=")
                    ? Base64.getEncoder().encodeToString(value) : new String(value, StandardCharsets.UTF_8));
        }
    }

    private static void decode(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> p) {
        if (open.containsKey(path)) {
            return open.get(path).call(byTicket.get(p.get("t")), p);
        }
        User u = byTicket.get(p.get("t"));
        if (u != null && !u.ticket.equals(p.get("t"))) {
            return reply(7, "您的账号已在其他设备登录");
        }
        if (!signed.containsKey(path)) {
            return null;
        }
        if (u == null) {
            return reply(0, "请先登录");
        }
        mine.looked(u, path, p);
        return signed.get(path).call(u, p);
    }

    /** Runs each "method=a/b&k=v" of batchMethodFeed as its own endpoint and answers it under "a.b". */
    Map<String, Object> batch(User u, Map<String, String> p) {
        Map<String, Object> r = ok("ok");
        for (JsonElement e : gson.fromJson(p.get("batchMethodFeed"), JsonArray.class)) {
            Map<String, String> call = new HashMap<>(p);
            call.remove("batchMethodFeed");
            try {
                decode(e.getAsString(), call);
            } catch (IOException x) {
                throw new IllegalArgumentException(x);
            }
            String method = call.remove("method");
            Map<String, Object> one = answer("/api/" + method, call);
            r.put(method.replace('/', '.'), one == null ? reply(0, "no such API: " + method) : one);
        }
        return r;
    }

    private Map<String, Object> upgrade(String v) {
        int upgrade = 0;
        String url = null;
        for (JsonElement e : data.getAsJsonArray("versions")) {
            JsonObject o = e.getAsJsonObject();
            if (v != null && v.matches("\\d+(\\.\\d+)*") && compareVersions(o.get("version").getAsString(), v) > 0) {
                upgrade = Math.max(upgrade, o.has("forced") && o.get("forced").getAsBoolean() ? 2 : 1);
            }
            if (o.has("upgradeUrl")) {
                url = baseUrl() + o.get("upgradeUrl").getAsString();
            }
        }
        Map<String, Object> r = ok("ok");
        r.put("appUpgrade", upgrade);
        if (upgrade > 0) {
            r.put("upgradeUrl", url);
        }
        r.put("config", data.get("config_version"));
        return r;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private Map<String, Object> sendCode(String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return reply(0, "手机号格式有误");
        }
        if (type == null || !type.matches("[012]")) {
            return reply(0, "验证码类型有误");
        }
        boolean known = byPhone.containsKey(phone);
        if (type.equals("1") != known) {
            return reply(0, known ? "该手机号已注册" : "该手机号未注册");
        }
        codes.put(phone + "/" + type, String.valueOf(100000 + random.nextInt(900000)));
        return ok("验证码已发送");
    }

    boolean useCode(String phone, String type, String code) {
        String key = phone + "/" + type;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private Map<String, Object> register(String phone, String password, String code) {
        if (phone == null || byPhone.containsKey(phone)) {
            return reply(0, "该手机号已注册");
        }
        if (empty(password)) {
            return reply(0, "请输入密码");
        }
        if (!useCode(phone, "0", code)) {
            return reply(0, "验证码错误");
        }
        User u = newUser();
        u.phone = phone;
        u.password = password;
        byPhone.put(phone, u);
        return login(u, "注册成功");
    }

    private Map<String, Object> resetPassword(String phone, String password, String code) {
        User u = phone == null ? null : byPhone.get(phone);
        if (u == null) {
            return reply(0, "该手机号未注册");
        }
        if (empty(password)) {
            return reply(0, "请输入密码");
        }
        if (!useCode(phone, "1", code)) {
            return reply(0, "验证码错误");
        }
        u.password = password;
        return login(u, "密码已重置");
    }

    private Map<String, Object> thirdLogin(String type, String thirdId) {
        if (!"8".equals(type) && !"1".equals(type)) {
            return reply(0, "登录类型有误");
        }
        User u = byThirdId.get(type + ":" + thirdId);
        if (u == null) {
            u = newUser();
            byThirdId.put(type + ":" + thirdId, u);
        }
        return login(u, "登录成功");
    }

    private User newUser() {
        User u = new User();
        u.userId = 10001 + byId.size();
        byId.put(u.userId, u);
        return u;
    }

    Map<String, Object> login(User u, String message) {
        u.ticket = UUID.randomUUID().toString().replace("-", "");
        u.secretKey = UUID.randomUUID().toString().replace("-", "");
        byTicket.put(u.ticket, u);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", u.userId);
        user.put("companyId", u.companyId);
        user.put("companyName", u.companyName);
        user.put("industryId", u.industryId);
        user.put("industryName", u.industryName);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ticket", u.ticket);
        result.put("secretKey", u.secretKey);
        result.put("phone", u.phone);
        result.put("user", user);
        Map<String, Object> r = ok(message);
        r.put("result", result);
        return r;
    }

    private Map<String, Object> updateIndustryCompany(User u, String code, String name) {
        String industry = industryName(data.getAsJsonArray("industry"), code, "");
        if (industry == null) {
            return reply(0, "请完善行业方向");
        }
        if (empty(name)) {
            return reply(0, "请完善所在公司");
        }
        long id = company(u, name);
        u.industryId = Long.parseLong(code);
        u.industryName = industry;
        Map<String, Object> r = ok("保存成功");
        r.put("companyId", id);
        return r;
    }

    /** Puts the user in the company of that name, which is registered on first use; returns its id. */
    long company(User u, String name) {
        name = name.trim();
        Long id = companies.get(name);
        if (id == null) {
            id = companies.size() + 1L;
            companies.put(name, id);
        }
        u.companyId = id;
        u.companyName = name;
        return id;
    }

    static String industryName(JsonArray list, String code, String prefix) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String name = prefix + o.get("name").getAsString();
            JsonArray sub = o.getAsJsonArray("subLevelModelList");
            if (sub == null || sub.size() == 0) {
                if (o.get("code").getAsString().equals(code)) {
                    return name;
                }
            } else {
                String found = industryName(sub, code, name + "-");
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Map<String, Object> companyNames(String name) {
        String q = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> c : companies.entrySet()) {
            if (!q.isEmpty() && c.getKey().toLowerCase(Locale.ROOT).contains(q)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", c.getKey());
                item.put("code", c.getValue());
                list.add(item);
            }
        }
        Map<String, Object> r = ok("ok");
        r.put("companyNameList", list);
        return r;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, Object> ok(String message) {
        return reply(1, message);
    }

    static Map<String, Object> reply(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }
}
