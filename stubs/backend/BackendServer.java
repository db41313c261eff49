/*
 * Stand-in for the app's backend (Constants.BASE_URL): a small HTTP server on 127.0.0.1 that answers every
 * endpoint the app reaches through util/PostUtil, in the app's envelope {"status":"200","msg":…,"data":…}.
 * Accounts, sessions (uid + token), captcha and SMS codes, wallet, bindings and orders live in memory; the
 * lists it serves come from data.json beside this file. Codes that an SMS gateway would deliver are written to
 * its log (stdout and log()), as "sms to=<phone or uid:N> code=<code>"; captchas as "captcha key=<k> code=<c>".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    /** Where the lists come from: -Dbackend.data=<file>, else stubs/backend/data.json under the working dir. */
    public static final String DATA_FILE = System.getProperty("backend.data", "stubs/backend/data.json");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    // 3x5 dot patterns of the digits 0-9, drawn into the captcha image (no fonts needed in headless mode)
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();

    private final Map<String, Account> accounts = new HashMap<>();  // by uid
    private final Map<String, Account> logins = new HashMap<>();    // "phone:", "guest:", "qq:", "wx:" + id
    private final Map<String, String> captchas = new HashMap<>();   // image key -> code
    private final Map<String, String> smsCodes = new HashMap<>();   // phone or "uid:N" -> code
    private final Map<String, Long> cronTimes = new HashMap<>();    // device -> last report
    private final Map<String, JsonObject> orders = new HashMap<>(); // oid -> order
    private int nextUid = 10001;
    private int nextId = 1;

    private static class Account {
        String uid, token, login, name, avatar, phone, password, realName, idNumber;
        BigDecimal balance, coins;
        JsonObject alipay;
        JsonArray details = new JsonArray(), withdrawals = new JsonArray(), tickets, goods, vouchers;
        Map<String, String> cdks = new HashMap<>();
    }

    private static class Reply {
        final String status, msg;
        final JsonElement data;

        Reply(String status, String msg, JsonElement data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    private static class Fail extends RuntimeException {
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private interface Handler {
        Reply handle(Map<String, String> p, Account user) throws Exception;
    }

    private static class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on " + server.url());
    }

    private BackendServer(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        // sign-in
        on("/mobile/activation/getLoginBtn", false, (p, u) -> ok(obj("btns", data.get("loginBtns"))));
        on("/mobile/activation/index", false, (p, u) -> msg("激活成功"));
        on("/mobile/?ct=Activation&ac=cron", false, this::cron);
        on("/mobile/login/anyLogin", false, this::anyLogin);
        on("/?ct=azregister&ac=index", false, this::thirdLogin);
        on("/mobile/login/phoneOneClickLogin", false, this::oneClickLogin);
        on("/?ct=azlogin&ac=index", false, this::phoneLogin);
        on("/mobile/?ct=user&ac=appReg", false, this::register);
        on("/mobile/?ct=captcha", false, this::captcha);
        on("/mobile/?ct=captcha&ac=checkCode", false, (p, u) -> {
            checkCaptcha(p.get("imgKey"), p.get("code"));
            return msg("验证通过");
        });
        on("/mobile/?ct=sendCode&ac=sendMobileCode", false, (p, u) -> sendPhoneCode(p, "该手机号已注册"));
        on("/mobile/?ct=sendCode&ac=bindPhoneSendCode", false, (p, u) -> sendPhoneCode(p, "该手机号已被绑定"));
        on("/mobile/any/bindPhoneAccount", true, this::bindPhone);
        on("/?ct=azmember&ac=getMemberInfo", true, (p, u) -> ok(obj("bindPhone", new JsonPrimitive(u.phone != null ? 1 : 0))));
        on("/?ct=azmember&ac=bindId", true, this::bindId);
        // game, lists
        on("/?ct=azgame&ac=getLoginGameUrl", true, (p, u) -> ok(obj("gameLoginUrl",
                new JsonPrimitive(str(data, "gameUrl").replace("{gid}", p.getOrDefault("gid", ""))))));
        on("/?ct=azindex&ac=index", false, (p, u) -> ok(data.get("launch")));
        on("/?ct=azgame&ac=getCustomerService", false, (p, u) -> ok(data.get("customerService")));
        on("/?ct=azgame&ac=getGoSVipUrl", true, (p, u) -> ok(new JsonPrimitive(str(data, "svipUrl"))));
        on("/?ct=aznews&ac=getNewsPageList", false, (p, u) -> {
            JsonElement list = data.getAsJsonObject("news").get(p.getOrDefault("type", ""));
            return ok(list != null ? list : obj("list", new JsonArray()));
        });
        on("/?ct=azlb&ac=getLbList", false, (p, u) -> ok(data.get("gifts")));
        on("/?ct=azlb&ac=receiveLb", true, this::receiveGift);
        // pay
        on("/?ct=azpay&ac=getPaymentList", true, this::paymentList);
        on("/?ct=azpay&ac=getPaymentInfo", true, this::pay);
        on("/mobile/AppGame/applicationTreasurePayOrder", true, this::midasOrder);
        on("/mobile/Callback/applicationTreasureCallback", true, this::midasCallback);
        // wallet, Alipay, bag
        on("/?ct=azmember&ac=getMoney", true, (p, u) -> ok(new JsonPrimitive(plain(u.balance))));
        on("/?ct=azmember&ac=exchange", true, this::exchange);
        on("/?ct=azmember&ac=withdraw", true, this::withdraw);
        on("/?ct=azmember&ac=getWalletList", true, (p, u) -> ok(obj("list", u.withdrawals)));
        on("/?ct=azmember&ac=getWalletDetailList", true, (p, u) -> ok(obj("list", u.details)));
        on("/?ct=azmember&ac=myActivityTicketList", true, (p, u) -> ok(obj("list", u.tickets)));
        on("/?ct=azmember&ac=myIntegralGoodsList", true, (p, u) -> ok(obj("list", u.goods)));
        on("/?ct=azmember&ac=getUserBindAlipayInfo", true, (p, u) -> {
            if (u.alipay == null) {
                throw new Fail("400", "未绑定支付宝");
            }
            return ok(u.alipay);
        });
        on("/?ct=azmember&ac=bindAlipaySendCode", true, this::alipayCode);
        on("/?ct=azmember&ac=bindAlipay", true, (p, u) -> bindAlipay(p, u, false));
        on("/?ct=azmember&ac=editBindAlipay", true, (p, u) -> bindAlipay(p, u, true));
        on("/?ct=azmember&ac=operaOrder", true, this::goodsAddress);
        on("/?ct=shop&ac=exchangeGoods", true, this::goodsToCoins);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every line logged so far: requests ("> POST /path k=v …"), answers ("< status msg"), codes, accounts. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** The loaded data file; a test may change it (e.g. the login buttons) before the app asks. */
    public JsonObject data() {
        return data;
    }

    /** The orders by oid; "paid" records the payment behind one. */
    public Map<String, JsonObject> orders() {
        return orders;
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void on(String appPath, boolean login, Handler handler) {
        URI uri = URI.create(appPath);
        Map<String, String> q = form(uri.getRawQuery());
        routes.put(key(uri.getPath(), q), new Route(login, handler));
    }

    private static String key(String path, Map<String, String> query) {
        String key = path == null ? "" : path.replaceAll("/+$", "");
        if (query.containsKey("ct")) {
            key += "?ct=" + query.get("ct").toLowerCase() + "&ac=" + query.getOrDefault("ac", "").toLowerCase();
        }
        return key;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(k, v); // PostUtil may send its common fields twice: the first one counts
        }
        return map;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> p = form(uri.getRawQuery());
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(p::putIfAbsent);
            StringBuilder line = new StringBuilder("> " + ex.getRequestMethod() + " " + uri);
            p.forEach((k, v) -> line.append(' ').append(k).append('=').append("token".equals(k) ? "***" : v));
            synchronized (this) {
                log(line.toString());
                Route route = routes.get(key(uri.getPath(), p));
                if (route == null) {
                    servePage(ex, uri.getPath());
                    return;
                }
                Reply reply;
                try {
                    reply = route.handler.handle(p, route.login ? user(p) : null);
                } catch (Fail f) {
                    reply = new Reply(f.status, f.getMessage(), null);
                } catch (Exception e) {
                    reply = new Reply("500", "服务器错误: " + e, null);
                }
                log("< " + reply.status + " " + reply.msg);
                JsonObject envelope = new JsonObject();
                envelope.addProperty("status", reply.status);
                envelope.addProperty("msg", reply.msg);
                envelope.add("data", reply.data);
                send(ex, 200, "application/json; charset=utf-8", base(GSON.toJson(envelope)).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** The data file's pages (agreement, game, svip, …) and a generated picture for any /img/… path. */
    private void servePage(HttpExchange ex, String path) throws IOException {
        JsonElement page = data.getAsJsonObject("pages").get(path);
        if (page != null) {
            send(ex, 200, "text/html; charset=utf-8", base(page.getAsString()).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(path.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            send(ex, 200, "image/png", image(img, "png"));
        } else {
            log("< 404 " + path);
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String base(String text) {
        return text.replace("{base}", url());
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok(JsonElement data) {
        return new Reply("200", "success", data);
    }

    private static Reply msg(String msg) {
        return new Reply("200", msg, null);
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal d = new BigDecimal(s);
            if (d.signum() > 0) {
                return d;
            }
        } catch (RuntimeException ignored) {
        }
        throw new Fail("400", "金额错误");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    static String md5(String text) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static byte[] image(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static void need(boolean condition, String msg) {
        if (!condition) {
            throw new Fail("400", msg);
        }
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean isIdNumber(String s) {
        return s != null && s.matches("\\d{17}[\\dXx]");
    }

    private JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts and sessions

    private Account user(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("uid", ""));
        if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
            throw new Fail("301", "登录已过期");
        }
        return a;
    }

    private Account account(String login, String name, String avatar) {
        Account a = logins.get(login);
        if (a != null) {
            return a;
        }
        JsonObject start = data.getAsJsonObject("newAccount");
        a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.login = login;
        a.name = name == null || name.isEmpty() ? "玩家" + a.uid : name;
        a.avatar = avatar == null || avatar.isEmpty() ? str(data, "defaultAvatar") : avatar;
        a.balance = new BigDecimal(str(start, "balance"));
        a.coins = new BigDecimal(str(start, "coins"));
        a.tickets = start.getAsJsonArray("tickets").deepCopy();
        a.goods = start.getAsJsonArray("goods").deepCopy();
        a.vouchers = start.getAsJsonArray("vouchers").deepCopy();
        accounts.put(a.uid, a);
        logins.put(login, a);
        log("account uid=" + a.uid + " login=" + login);
        return a;
    }

    /** A new token per login; the data file's "banned" list (phones, device accounts, openids, uids) is refused. */
    private Reply session(Account a) {
        for (JsonElement b : data.getAsJsonArray("banned")) {
            String id = b.getAsString();
            if (id.equals(a.uid) || id.equals(a.phone) || a.login.endsWith(":" + id)) {
                throw new Fail("403", "该账号已被封禁,如有疑问请联系客服");
            }
        }
        a.token = hex(16);
        JsonObject d = new JsonObject();
        d.addProperty("uid", a.uid);
        d.addProperty("token", a.token);
        d.addProperty("show_name", a.name);
        d.addProperty("avatar", a.avatar);
        d.addProperty("time", data.get("bindPhoneCheckSeconds").getAsInt());
        log("login uid=" + a.uid);
        return new Reply("200", "登录成功", d);
    }

    /** Guest: the sign is md5(account + mid + password + gid + ts + key), lower-case, as SplashActivity makes it. */
    private Reply anyLogin(Map<String, String> p, Account u) throws Exception {
        String account = p.getOrDefault("account", "");
        String password = p.getOrDefault("password", "");
        need(!account.isEmpty(), "设备信息获取失败");
        String sign = md5(account + p.getOrDefault("mid", "") + password + p.getOrDefault("gid", "")
                + p.getOrDefault("ts", "") + str(data, "signKey"));
        need(sign.equals(p.get("sign")), "签名错误");
        need(account.length() > 7 && password.equals(account.substring(0, 7)), "密码错误");
        return session(account("guest:" + account, null, null));
    }

    /** QQ (regType 4) and WeChat (regType 3): account is the profile (model UserInfoWx) as JSON. */
    private Reply thirdLogin(Map<String, String> p, Account u) {
        String type = "3".equals(p.get("regType")) ? "wx" : "4".equals(p.get("regType")) ? "qq" : null;
        need(type != null, "登录方式错误");
        JsonObject info;
        try {
            info = JsonParser.parseString(p.getOrDefault("account", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("400", "授权信息错误");
        }
        need(!str(info, "openId").isEmpty(), "授权信息错误");
        return session(account(type + ":" + str(info, "openId"), str(info, "nickName"), str(info, "pictureMiddle")));
    }

    /** The carrier's token ("<number>:<nonce>", base64url) stands for the SIM's number: that number's account. */
    private Reply oneClickLogin(Map<String, String> p, Account u) {
        String phone;
        try {
            phone = new String(Base64.getUrlDecoder().decode(p.getOrDefault("loginToken", "")),
                    StandardCharsets.UTF_8).split(":")[0];
        } catch (IllegalArgumentException e) {
            phone = "";
        }
        need(isPhone(phone), "一键登录失败,请使用其他方式登录");
        return session(phoneAccount(phone));
    }

    private Account phoneAccount(String phone) {
        Account a = account("phone:" + phone, phone.substring(0, 3) + "****" + phone.substring(7), null);
        a.phone = phone;
        return a;
    }

    private Reply phoneLogin(Map<String, String> p, Account u) {
        Account a = logins.get("phone:" + p.get("account"));
        need(a != null, "账号不存在");
        need(p.getOrDefault("password", "").equals(a.password), "密码错误");
        return session(a);
    }

    private Reply register(Map<String, String> p, Account u) {
        String phone = p.getOrDefault("account", "");
        String password = p.getOrDefault("password", "");
        need(isPhone(phone), "手机号码格式错误");
        need(password.length() >= 6 && password.length() <= 20, "密码位数不得小于6位或大于20位");
        checkCaptcha(p.get("img_key"), p.get("img_code"));
        checkSms(phone, p.get("vcode"));
        need(!logins.containsKey("phone:" + phone), "该手机号已注册");
        Account a = phoneAccount(phone);
        a.password = password;
        smsCodes.remove(phone);
        captchas.remove(p.get("img_key"));
        return session(a);
    }

    private Reply bindPhone(Map<String, String> p, Account u) {
        String phone = p.getOrDefault("mobile", "");
        String password = p.getOrDefault("pwd", "");
        need(u.phone == null, "该账号已绑定手机");
        need(isPhone(phone), "请输入正确的手机号码");
        need(password.length() >= 6 && password.length() <= 20, "密码位数不得小于6位或大于20位");
        checkSms(phone, p.get("vcode"));
        need(!logins.containsKey("phone:" + phone), "该手机号已被绑定");
        u.phone = phone;
        u.password = password;
        logins.put("phone:" + phone, u);
        smsCodes.remove(phone);
        return msg("绑定成功");
    }

    private Reply bindId(Map<String, String> p, Account u) {
        need(!p.getOrDefault("realname", "").isEmpty(), "请输入姓名");
        need(isIdNumber(p.get("idNumber")), "身份证号码格式错误");
        u.realName = p.get("realname");
        u.idNumber = p.get("idNumber");
        return msg("认证成功");
    }

    /** Device reports: a device that reported less than cronIntervalMinutes ago gets 404 + minutes to wait. */
    private Reply cron(Map<String, String> p, Account u) {
        String device = p.get("first") + "|" + p.get("OAID") + "|" + p.get("MAC");
        long interval = data.get("cronIntervalMinutes").getAsLong() * 60000;
        long now = System.currentTimeMillis();
        Long last = cronTimes.get(device);
        if (last != null && now - last < interval) {
            throw new Fail("404", String.valueOf((interval - (now - last) + 59999) / 60000));
        }
        cronTimes.put(device, now);
        return msg("上报成功");
    }

    // ---------------------------------------------------------------- codes

    private Reply captcha(Map<String, String> p, Account u) throws IOException {
        String code = digits(4);
        String key = hex(8);
        captchas.put(key, code);
        log("captcha key=" + key + " code=" + code);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0F0));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        for (int i = 0; i < code.length(); i++) {
            String dots = DIGITS[code.charAt(i) - '0'];
            int x0 = 10 + i * 22 + random.nextInt(4), y0 = 5 + random.nextInt(6);
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            for (int d = 0; d < 15; d++) {
                if (dots.charAt(d) == '1') {
                    g.fillRect(x0 + d % 3 * 5, y0 + d / 3 * 5, 5, 5);
                }
            }
        }
        g.dispose();
        JsonObject d = new JsonObject();
        d.addProperty("imgkey", key);
        d.addProperty("base64img", "data:image/jpg;base64," + Base64.getEncoder().encodeToString(image(img, "jpg")));
        return ok(d);
    }

    /** A captcha stays valid until the registration that used it succeeds (check, SMS and register all send it). */
    private void checkCaptcha(String key, String code) {
        String expected = key == null ? null : captchas.get(key);
        need(expected != null, "图形验证码已失效,请重新获取");
        need(code != null && expected.equalsIgnoreCase(code.trim()), "图形验证码错误");
    }

    private void sendSms(String to) {
        String code = digits(6);
        smsCodes.put(to, code);
        log("sms to=" + to + " code=" + code);
    }

    private void checkSms(String to, String code) {
        need(code != null && code.equals(smsCodes.get(to)), "短信验证码错误");
    }

    private Reply sendPhoneCode(Map<String, String> p, String takenMsg) {
        String phone = p.getOrDefault("mobile", "");
        need(isPhone(phone), "手机号码格式错误");
        checkCaptcha(p.get("img_code_key"), p.get("img_code"));
        need(!logins.containsKey("phone:" + phone), takenMsg);
        sendSms(phone);
        return msg("验证码已发送");
    }

    private String smsTarget(Account u) {
        return u.phone != null ? u.phone : "uid:" + u.uid;
    }

    // ---------------------------------------------------------------- gifts

    private Reply receiveGift(Map<String, String> p, Account u) {
        String id = p.getOrDefault("id", "");
        boolean known = false;
        for (JsonElement group : data.getAsJsonArray("gifts")) {
            known |= find(group.getAsJsonObject().getAsJsonArray("list"), "id", id) != null;
        }
        need(known, "礼包不存在");
        String code = u.cdks.computeIfAbsent(id, k -> hex(6).toUpperCase());
        return ok(obj("cdkCode", new JsonPrimitive(code)));
    }

    // ---------------------------------------------------------------- pay

    private Reply paymentList(Map<String, String> p, Account u) {
        JsonArray methods = data.getAsJsonArray("paymentMethods").deepCopy();
        for (JsonElement m : methods) {
            if (m.getAsJsonObject().get("id").getAsInt() == 3) {
                m.getAsJsonObject().addProperty("total", plain(u.coins));
            }
        }
        JsonArray vouchers = new JsonArray();
        for (JsonElement v : u.vouchers) {
            if (v.getAsJsonObject().get("used").getAsInt() == 0) {
                vouchers.add(v);
            }
        }
        JsonObject list = new JsonObject();
        list.add("paymentMethodList", methods);
        list.add("voucherList", vouchers);
        list.add("welfareStampsList", data.get("welfareStamps"));
        return ok(obj("list", list));
    }

    private JsonObject order(Account u, BigDecimal amount, String payType, Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("oid", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++));
        o.addProperty("uid", u.uid);
        o.addProperty("amount", plain(amount));
        o.addProperty("payType", payType);
        o.addProperty("ticket_id", p.getOrDefault("ticket_id", ""));
        o.addProperty("extinfo", p.getOrDefault("extinfo", ""));
        o.addProperty("paid", false);
        orders.put(o.get("oid").getAsString(), o);
        log("order " + o);
        return o;
    }

    /** payType 1 WeChat, 2 Alipay (both unpaid orders for the pay apps), 3 platform coins, 4 voucher. */
    private Reply pay(Map<String, String> p, Account u) throws Exception {
        BigDecimal amount = amount(p.get("amount"));
        String payType = p.getOrDefault("payType", "");
        switch (payType) {
            case "3": {
                need(u.coins.compareTo(amount) >= 0, "平台币余额不足");
                u.coins = u.coins.subtract(amount);
                order(u, amount, payType, p).addProperty("paid", true);
                return msg("支付成功");
            }
            case "4": {
                JsonObject v = find(u.vouchers, "id", p.getOrDefault("ticket_id", ""));
                need(v != null && v.get("used").getAsInt() == 0, "优惠券不可用");
                need(new BigDecimal(str(v, "amount")).compareTo(amount) >= 0, "优惠券金额不足");
                v.addProperty("used", 1);
                order(u, amount, payType, p).addProperty("paid", true);
                return msg("支付成功");
            }
            case "1": {
                String oid = order(u, amount, payType, p).get("oid").getAsString();
                JsonObject w = new JsonObject();
                w.addProperty("appid", str(data, "wxAppId"));
                w.addProperty("partnerid", str(data, "wxPartnerId"));
                // WeChat Pay issues real prepay ids from its own order API and builds its sign
                // from the sorted key=value fields and the merchant key. In this stub the prepay
                // id is "wx" plus the local oid, and the sign is the MD5 of this object's JSON
                // text.
                w.addProperty("prepayid", "wx" + oid);
                w.addProperty("packageX", "Sign=WXPay");
                w.addProperty("noncestr", hex(16));
                w.addProperty("timestamp", System.currentTimeMillis() / 1000);
                w.addProperty("sign", md5(w.toString()).toUpperCase());
                return ok(obj("payment", w));
            }
            case "2": {
                String oid = order(u, amount, payType, p).get("oid").getAsString();
                // An Alipay app-pay order string normally carries a method, a biz_content and an
                // RSA signature. This stub sends only four plain fields and no signature.
                return ok(obj("payment", new JsonPrimitive("app_id=" + str(data, "alipayAppId")
                        + "&out_trade_no=" + oid + "&total_amount=" + plain(amount) + "&subject=" + oid)));
            }
            default:
                throw new Fail("400", "请选择支付方式");
        }
    }

    private Reply midasOrder(Map<String, String> p, Account u) {
        BigDecimal money = amount(p.get("money"));
        JsonObject o = order(u, money, "midas", p);
        JsonObject d = new JsonObject();
        d.addProperty("oid", o.get("oid").getAsString());
        d.addProperty("zoneId", str(data, "midasZoneId"));
        d.addProperty("money", plain(money));
        d.addProperty("callback_url", "{base}/mobile/Callback/applicationTreasureCallback");
        return ok(d);
    }

    /**
     * Polled after Midas reports the payment: ret "0" once a payment for the order is recorded (its "paid"; the
     * Midas stand-in answers unpaid, so nothing here records one), "1" not credited yet, "1004" an unknown order.
     */
    private Reply midasCallback(Map<String, String> p, Account u) {
        JsonObject o = orders.get(p.getOrDefault("oid", ""));
        if (o == null || !u.uid.equals(str(o, "uid"))) {
            return ok(obj("ret", new JsonPrimitive("1004")));
        }
        return ok(obj("ret", new JsonPrimitive(o.get("paid").getAsBoolean() ? "0" : "1")));
    }

    // ---------------------------------------------------------------- wallet and Alipay

    private void detail(Account u, String title, String money) {
        JsonObject d = new JsonObject();
        d.addProperty("title", title);
        d.addProperty("money", money);
        d.addProperty("add_time", now());
        u.details.add(d);
    }

    /** Balance to platform coins at 1.5 per unit, rounded as the app's confirmation shows it. */
    private Reply exchange(Map<String, String> p, Account u) {
        need(u.balance.signum() > 0, "您的余额不足");
        BigDecimal coins = u.balance.multiply(new BigDecimal("1.5")).setScale(0, RoundingMode.HALF_EVEN);
        u.coins = u.coins.add(coins);
        detail(u, "兑换平台币 " + plain(coins), "-" + plain(u.balance));
        u.balance = BigDecimal.ZERO;
        return msg("兑换成功");
    }

    /** A withdrawal to an account in invalidAlipayAccounts fails review and asks for another account (is_edit 1). */
    private void review(JsonObject record, Account u) {
        boolean invalid = data.getAsJsonArray("invalidAlipayAccounts").contains(u.alipay.get("account"));
        record.addProperty("status_name", invalid ? "支付宝账号有误" : "审核中");
        record.addProperty("is_edit", invalid ? 1 : 0);
    }

    private Reply withdraw(Map<String, String> p, Account u) {
        need(u.alipay != null, "请先绑定支付宝");
        need(u.balance.signum() > 0, "您的余额不足");
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("money", plain(u.balance));
        r.addProperty("add_time", now());
        review(r, u);
        u.withdrawals.add(r);
        detail(u, "提现", "-" + plain(u.balance));
        u.balance = BigDecimal.ZERO;
        return msg("提现发起成功");
    }

    private Reply alipayCode(Map<String, String> p, Account u) {
        need(!p.getOrDefault("name", "").isEmpty() && !p.getOrDefault("idcard", "").isEmpty()
                && !p.getOrDefault("account", "").isEmpty(), "请填写完整信息");
        need(u.alipay == null || "1".equals(p.get("type")), "已绑定支付宝");
        sendSms(smsTarget(u));
        return msg("验证码已发送");
    }

    private Reply bindAlipay(Map<String, String> p, Account u, boolean edit) {
        need(!p.getOrDefault("name", "").isEmpty() && !p.getOrDefault("account", "").isEmpty(), "请填写完整信息");
        need(isIdNumber(p.get("idcard")), "身份证号码格式错误");
        checkSms(smsTarget(u), p.get("code"));
        JsonObject record = null;
        if (edit) {
            record = find(u.withdrawals, "id", p.getOrDefault("wallet_to_cash_record_id", ""));
            need(record != null && record.get("is_edit").getAsInt() == 1, "提现记录不可修改");
        } else {
            need(u.alipay == null, "已绑定支付宝");
        }
        u.alipay = new JsonObject();
        u.alipay.addProperty("account", p.get("account"));
        u.alipay.addProperty("real_name", p.get("name"));
        u.alipay.addProperty("idcard", p.get("idcard"));
        smsCodes.remove(smsTarget(u));
        if (record != null) {
            review(record, u);
        }
        return msg(edit ? "修改成功" : "绑定成功");
    }

    // ---------------------------------------------------------------- bag

    /** A physical prize under review (审核中/审核失败) takes a delivery address and then waits for shipping. */
    private JsonObject openGoods(Account u, String id) {
        JsonObject g = find(u.goods, "id", id == null ? "" : id);
        need(g != null, "订单不存在");
        String state = str(g, "order_type_name");
        need(g.get("goods_type").getAsInt() == 1 && g.get("is_exchange_coin").getAsInt() == 0
                && ("审核中".equals(state) || "审核失败".equals(state)), "该订单不可操作");
        return g;
    }

    private Reply goodsAddress(Map<String, String> p, Account u) {
        JsonObject g = openGoods(u, p.get("id"));
        need(!p.getOrDefault("consignee", "").isEmpty() && !p.getOrDefault("contact", "").isEmpty()
                && !p.getOrDefault("address", "").isEmpty(), "请填写完整收货信息");
        if (g.get("address_id").getAsInt() == 0) {
            g.addProperty("address_id", nextId++);
        }
        g.addProperty("consignee", p.get("consignee"));
        g.addProperty("contact", p.get("contact"));
        g.addProperty("address", p.get("address"));
        g.addProperty("order_type_name", "待发货");
        return msg("申请成功");
    }

    private Reply goodsToCoins(Map<String, String> p, Account u) {
        JsonObject g = openGoods(u, p.get("order_id"));
        need(g.get("is_exchange_goods").getAsInt() == 1, "该商品不可兑换平台币");
        u.coins = u.coins.add(new BigDecimal(str(g, "goods_coin")));
        g.addProperty("is_exchange_coin", 1);
        g.addProperty("order_type_name", "已完成");
        return msg("兑换成功");
    }
}
