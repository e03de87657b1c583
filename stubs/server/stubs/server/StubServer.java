/*
 * Stand-in for the app's server: its API hosts, the OSS bucket behind the STS token, the upgrade
 * download, the tracking pixel, the agreement page and WeChat's OAuth access_token endpoint (the
 * sign-in service's stand-in). Runs in-process on 127.0.0.1, port 0, on daemon threads, for the
 * tests and the start. It serves by path only (the app's HTTP layer swaps scheme, host and port of
 * every URL for baseUrl), and every answer comes from the in-memory state that earlier calls built;
 * the seed (channels, videos, banners, reward rules, copywriting, upgrade) is data.json beside it.
 * Errors are a non-2xx HTTP code with a body of the app's RequestErrorData shape
 * {status, code, message, error}; 20060 means an unknown token, or one a later login of its account ended.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** A tracking hit: the query of one GET /track/v6/va.gif, with ext decoded from Base64. */
    public static final class TrackHit {
        public final int cat;
        public final String video, ext;

        TrackHit(int cat, String video, String ext) {
            this.cat = cat;
            this.video = video;
            this.ext = ext;
        }

        @Override
        public String toString() { return "cat=" + cat + (video == null ? "" : " video=" + video) + " ext=" + ext; }
    }

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern PHONE_EXIST = Pattern.compile("/account/phone/([^/]+)/exist");
    private static final Pattern LIKE = Pattern.compile("/video/([^/]+)/like");
    private static final Pattern SHARE = Pattern.compile("/video/([^/]+)/share");
    private static final Pattern REWARD_INFO = Pattern.compile("/common/reward/([^/]+)/info");
    private static final Pattern REWARD = Pattern.compile("/common/reward/([^/]+)");
    private static final Pattern WATCH_INFO = Pattern.compile("/rewards/3001/?");
    private static final Pattern MEDIA = Pattern.compile("/media/(cover|banner|author|video)/(\\d+)\\.(png|mp4)");

    // ---- seed (data.json) ----
    static final class Data {
        List<Channel> channels;
        List<Video> videos;
        List<Banner> banners;
        List<Task> tasks;
        Rewards rewards;
        JsonObject copywriting;
        Upgrade upgrade;
        Map<String, Page> pages;
        String oss_bucket;
    }
    static final class Channel { int id; String name; List<String> tags; }
    static final class Banner { int id, width, height; }
    static final class Task { int id; String name, title, subhead, uri; }
    static final class Upgrade { int build; String currentVersion, versionDescription; boolean forceUpdate; }
    static final class Page { String title; List<String> paragraphs; }
    static final class Rewards {
        int new_user, watch_coin, watch_second, watch_times, share_coin, share_times;
        int invite_coin, invite_day_limit, contribution_percent;
        List<Integer> sign_levels;
    }
    static final class Video {
        int id, weight, like, share;
        String title, description, author, created_at;
        List<Integer> channels;
        transient int shares;
        transient Set<Integer> likers;
    }

    // ---- state ----
    static final class Account {
        int id, inviterId, coins, earned, streak;
        String phone, password, nickname, avatar, gender, birthday, mail, openid, wxName, inviteCode, lastSignDay;
        long createdAt;
        boolean redPack;
        final LinkedHashMap<Integer, Long> likes = new LinkedHashMap<>();   // video id -> time, in like order
    }
    /** One line of an account's coin history; from is the follower it came from (0: its own). */
    static final class Entry { int id, account, total, from; long createdAt; String day, kind, name; }
    static final class Sms {
        final String code, action;
        final long time = System.currentTimeMillis();

        Sms(String code, String action) {
            this.code = code;
            this.action = action;
        }
    }
    static final class Sts { String accessKeyId, token, dir; }
    static final class Obj { byte[] bytes; String type; }

    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int http, status;

        Fail(int http, int status, String message) {
            super(message);
            this.http = http;
            this.status = status;
        }
    }

    static final class Req {
        String method, path, token;
        Headers headers;
        byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? null : v.trim();
        }

        String need(String key) throws Fail {
            String v = p(key);
            if (v == null || v.isEmpty()) throw new Fail(400, 40001, "缺少参数 " + key);
            return v;
        }
    }

    static final class Resp {
        int code;
        String type;
        byte[] body;
        boolean ranged;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** "http://127.0.0.1:PORT", what the app's huoxbao.base.url setting should hold. */
    public final String baseUrl;
    private final int port;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Data data;
    private final Rewards rw;
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Entry> history = new ArrayList<>();
    private final Map<String, String[]> wxTokens = new HashMap<>();
    private final Set<String> wxCodesUsed = new HashSet<>();
    private final Map<String, Sts> sts = new HashMap<>();
    private final Map<String, Obj> objects = new HashMap<>();
    private int nextAccountId = 10001;
    private int nextEntryId = 1;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        port = http.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + port;
        InputStream in = StubServer.class.getResourceAsStream("/stubs/server/data.json");
        if (in == null) throw new IOException("/stubs/server/data.json is not on the class path");
        data = GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", baseUrl), Data.class);
        rw = data.rewards;
        List<Video> seed = new ArrayList<>(data.videos);
        Collections.sort(seed, (a, b) -> b.id - a.id);   // feed order: newest (highest id) first
        for (Video v : seed) {
            v.likers = new HashSet<>();
            videos.put(v.id, v);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 and a free port; its threads are daemons. */
    public static StubServer start() throws IOException {
        final StubServer server = new StubServer();
        // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(server.http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to phone (also printed on the console), or null. */
    public synchronized String lastSmsCode(String phone) { return lastCodes.get(phone); }

    /**
     * Creates an account directly (for tests) with the password the user types (stored as the app
     * sends it, see appPassword), invited by the account of inviterPhone when that is not null;
     * returns a token for it.
     */
    public synchronized String createAccount(String phone, String password, String inviterPhone) {
        if (byPhone(phone) != null) throw new IllegalStateException("account exists: " + phone);
        return newToken(newAccount(phone, appPassword(password), inviterPhone == null ? null : byPhone(inviterPhone)));
    }

    /** The password as the app sends it: MD5 hex of "xhb_" + password (StringUtilsKt.encodePwdWithMD5). */
    public static String appPassword(String password) { return Media.md5Hex(("xhb_" + password).getBytes(StandardCharsets.UTF_8)); }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            Resp resp;
            try {
                synchronized (this) {
                    resp = route(r);
                }
            } catch (Fail f) {
                resp = json(f.http, map("status", f.status, "code", f.status, "message", f.getMessage(), "error", f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                resp = json(500, map("status", 50000, "code", 50000, "message", "server error", "error", String.valueOf(e)));
            }
            send(ex, r, resp);
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        URI uri = ex.getRequestURI();
        r.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        r.headers = ex.getRequestHeaders();
        r.body = readAll(ex.getRequestBody());
        parseForm(uri.getRawQuery(), r.params);
        if (r.path.startsWith("/api/") || r.path.startsWith("/sns/")) {
            String body = new String(r.body, StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                try {
                    for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                        if (!e.getValue().isJsonNull()) {
                            r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                        }
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all: no body params
                }
            } else {
                parseForm(body, r.params);
            }
            String auth = r.headers.getFirst("Authorization");
            if (auth != null) {
                auth = auth.trim();
                if (auth.regionMatches(true, 0, "Bearer", 0, 6)) auth = auth.substring(6).trim();
                r.token = auth.isEmpty() || auth.equals("null") ? null : auth;
            }
        }
        return r;
    }

    private static void send(HttpExchange ex, Req r, Resp resp) throws IOException {
        byte[] body = resp.body;
        int code = resp.code;
        Headers h = ex.getResponseHeaders();
        for (Map.Entry<String, String> e : resp.headers.entrySet()) h.set(e.getKey(), e.getValue());
        if (resp.type != null) h.set("Content-Type", resp.type);
        String range = r.headers.getFirst("Range");
        if (resp.ranged) h.set("Accept-Ranges", "bytes");
        if (resp.ranged && range != null && range.startsWith("bytes=") && code == 200) {
            String[] se = range.substring(6).split("-", 2);
            try {   // "bytes=a-" or "bytes=a-b"
                int start = Integer.parseInt(se[0]);
                int end = se.length < 2 || se[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(se[1]));
                h.set("Content-Range", start > end ? "bytes */" + body.length : "bytes " + start + "-" + end + "/" + body.length);
                code = start > end ? 416 : 206;
                body = start > end ? new byte[0] : Arrays.copyOfRange(body, start, end + 1);
            } catch (NumberFormatException ignored) {
                // another form: answer the whole body
            }
        }
        if (r.method.equals("HEAD")) {
            h.set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static Resp json(int code, Object body) {
        Resp r = new Resp(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        r.headers.put("Cache-Control", "no-store");
        return r;
    }

    private Resp route(Req r) throws Fail {
        String p = r.path;
        if (p.equals("/track/v6/va.gif")) return track(r);
        if (p.startsWith("/media/")) return media(p);
        if (p.startsWith("/download/")) return download(p);
        if (p.startsWith("/online/")) return page(r);
        if (p.equals("/sns/oauth2/access_token")) return json(200, wxAccessToken(r));
        if (p.startsWith("/api/v2/")) return json(200, api(r, p.substring("/api/v2".length())));
        // Any PUT or POST to a path outside the routes above is stored as an object with its raw
        // body. OSS treats POST differently: it is a form upload whose file and fields come in a
        // multipart body.
        if (r.method.equals("PUT") || r.method.equals("POST")) return ossPut(r);
        return ossGet(r);
    }

    private Object api(Req r, String p) throws Fail {
        switch (p) {
            case "/homepage/channels": return channels();
            case "/homepage/banners": return banner();
            case "/videos": return videos(r);
            case "/common/sms": return sendSms(r);
            case "/account/register": return register(r);
            case "/passport/token": return login(r);
            case "/account/password": return resetPassword(r);
            case "/account/bind/phone": return bindPhone(r);
            case "/auth/wechat/login": return wechatLogin(r);
            case "/auth/bind/wechat": return bindWechat(r);
            case "/account/info":
                return r.method.equals("PUT") || r.method.equals("POST") ? updateInfo(r) : ok(info(auth(r, true)));
            case "/account/followers": return followers(r);
            case "/wallet/coin/history": return coinHistory(r);
            case "/common/invite/code": return inviteCode(r);
            case "/common/config/copywriting": return ok(data.copywriting);
            case "/homepage/giftpage": return giftPage(r);
            case "/oss/sts/token": return stsToken(r);
            case "/common/app/upgrade/info": return upgrade();
            default:
        }
        Matcher m;
        if ((m = PHONE_EXIST.matcher(p)).matches()) return map("status", 0, "message", "ok", "msg", "ok", "data", byPhone(m.group(1)) != null);
        if ((m = LIKE.matcher(p)).matches()) return like(r, video(m.group(1)));
        if ((m = SHARE.matcher(p)).matches()) return share(r, video(m.group(1)));
        if ((m = REWARD_INFO.matcher(p)).matches()) return rewardInfo(r, m.group(1));
        if ((m = REWARD.matcher(p)).matches()) return reward(r, m.group(1));
        if (WATCH_INFO.matcher(p).matches()) return watchInfo(r);
        throw new Fail(404, 40400, "接口不存在: " + r.path);
    }

    // ---- accounts ----

    private Account auth(Req r, boolean required) throws Fail {
        if (r.token == null) {
            if (required) throw new Fail(401, 20061, "请先登录");
            return null;
        }
        Integer id = tokens.get(r.token);
        if (id == null && required) throw new Fail(401, 20060, "登录已失效，请重新登录");
        return id == null ? null : accounts.get(id);
    }

    private Account find(Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) return a;
        }
        return null;
    }

    private Account byPhone(String phone) { return find(a -> phone != null && phone.equals(a.phone)); }

    private Account newAccount(String phone, String password, Account inviter) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.phone = phone;
        a.password = password;
        a.createdAt = System.currentTimeMillis();
        a.inviteCode = Integer.toString(a.id * 7919 + 1000000, 36).toUpperCase();
        accounts.put(a.id, a);
        if (inviter != null) {
            a.inviterId = inviter.id;
            if (countToday(inviter, "invite") < rw.invite_day_limit) credit(inviter, "invite", "邀请好友", rw.invite_coin, a.id);
        }
        return a;
    }

    private String newToken(Account a) {
        String token = randomHex(16);
        tokens.put(token, a.id);
        return token;
    }

    /** A login (with a password, WeChat, a new password) ends the account's earlier sessions, on any phone. */
    private Object loginAnswer(Account a) {
        tokens.values().removeIf(id -> id == a.id);
        String expire = TIME.format(Instant.now().plusSeconds(30L * 24 * 3600));
        return map("status", 0, "message", "ok", "data", map("access_token", newToken(a), "access_token_expire_at", expire));
    }

    private static String phone(String s) throws Fail {
        if (!s.matches("1\\d{10}")) throw new Fail(400, 40001, "手机号格式不正确");
        return s;
    }

    private Object sendSms(Req r) throws Fail {
        String phone = phone(r.need("mobile"));
        String action = r.need("action");
        Account a = byPhone(phone);
        if ((action.equals("register") || action.equals("bind_phone")) && a != null) {
            throw new Fail(400, 40003, "该手机号已注册");
        } else if (action.equals("reset_password") && a == null) {
            throw new Fail(400, 40004, "该手机号未注册");
        } else if (!Arrays.asList("register", "bind_phone", "reset_password").contains(action)) {
            throw new Fail(400, 40001, "不支持的短信类型 " + action);
        }
        Sms s = new Sms(String.format("%06d", RANDOM.nextInt(1000000)), action);
        sms.put(phone, s);
        lastCodes.put(phone, s.code);
        System.out.println("[stub-server] SMS code for " + phone + " (" + action + "): " + s.code);
        return map("status", 0, "message", "验证码已发送");
    }

    /** Checks and uses up the code last sent to phone for action (valid 10 minutes). */
    private void useCode(String phone, String action, String code) throws Fail {
        Sms s = sms.get(phone);
        if (s == null || !s.action.equals(action) || !s.code.equals(code)) throw new Fail(400, 40002, "验证码错误");
        sms.remove(phone);
        if (System.currentTimeMillis() - s.time > 10 * 60 * 1000) throw new Fail(400, 40002, "验证码已过期");
    }

    private Object register(Req r) throws Fail {
        String phone = phone(r.need("phone"));
        String code = r.need("code");
        String password = r.need("password");
        if (byPhone(phone) != null) throw new Fail(400, 40003, "该手机号已注册");
        useCode(phone, "register", code);
        String invite = r.p("invite_code");   // optional; the app does not send it
        return loginAnswer(newAccount(phone, password, find(a -> a.inviteCode.equalsIgnoreCase(invite))));
    }

    private Object login(Req r) throws Fail {
        Account a = byPhone(r.need("username"));
        String password = r.need("password");
        if (a == null) throw new Fail(400, 40004, "该手机号未注册");
        if (a.password == null || !a.password.equalsIgnoreCase(password)) throw new Fail(400, 40005, "密码错误");
        return loginAnswer(a);
    }

    private Object resetPassword(Req r) throws Fail {
        String phone = phone(r.need("phone"));
        Account a = byPhone(phone);
        if (a == null) throw new Fail(400, 40004, "该手机号未注册");
        useCode(phone, "reset_password", r.need("code"));
        a.password = r.need("password");
        return loginAnswer(a);
    }

    private Object bindPhone(Req r) throws Fail {
        Account a = auth(r, true);
        String phone = phone(r.need("phone"));
        Account other = byPhone(phone);
        if (other != null && other != a) throw new Fail(400, 40003, "该手机号已绑定其他账号");
        useCode(phone, "bind_phone", r.need("code"));
        a.phone = phone;
        a.password = r.need("password");
        return map("status", 0, "message", "绑定成功");
    }

    /** WeChat's OAuth token endpoint: a code (used once) becomes an access token and an openid. */
    private Object wxAccessToken(Req r) {
        // Real WeChat's /sns/oauth2/access_token also requires appid, secret and
        // grant_type=authorization_code, and answers an error when they are absent or wrong. This
        // stub ignores those and reads only code, from the query, from the body (this is a /sns/
        // path) or from a "code" request header.
        String code = r.p("code") != null ? r.p("code") : r.headers.getFirst("code");
        if (code == null || code.isEmpty()) return map("errcode", 41008, "errmsg", "missing code");
        // Real WeChat accepts only a code it issued to the app for a user's authorization, and
        // answers an invalid-code error for any other. Here any non-empty code not seen before is
        // accepted, and the user is made from the code's own text.
        if (!wxCodesUsed.add(code)) return map("errcode", 40163, "errmsg", "code been used");
        // The WeChat user is the part of the code before its first '-': "alice-1", "alice-2" are one user.
        String user = code.contains("-") ? code.substring(0, code.indexOf('-')) : code;
        String hash = Media.md5Hex(user.getBytes(StandardCharsets.UTF_8));
        String openid = "oWx" + hash.substring(0, 25);
        String token = randomHex(24);
        wxTokens.put(token, new String[]{openid, "微信用户" + (user.length() > 8 ? user.substring(0, 8) : user)});
        return map("access_token", token, "expires_in", 7200, "refresh_token", randomHex(24), "openid", openid,
                "scope", "snsapi_userinfo", "unionid", "uWx" + hash.substring(7, 32));
    }

    private String[] wxUser(Req r) throws Fail {
        String[] user = wxTokens.get(r.need("token"));
        if (user == null || !user[0].equals(r.need("openid"))) throw new Fail(400, 40008, "微信授权已失效，请重新授权");
        return user;
    }

    private Object wechatLogin(Req r) throws Fail {
        String[] user = wxUser(r);
        Account a = find(x -> user[0].equals(x.openid));
        if (a == null) {
            a = newAccount(null, null, null);
            a.openid = user[0];
            a.wxName = user[1];
            a.nickname = user[1];
        }
        return loginAnswer(a);
    }

    private Object bindWechat(Req r) throws Fail {
        Account a = auth(r, true);
        String[] user = wxUser(r);
        Account other = find(x -> user[0].equals(x.openid));
        if (other != null && other != a) throw new Fail(400, 40009, "该微信已绑定其他账号");
        a.openid = user[0];
        a.wxName = user[1];
        if (a.nickname == null) a.nickname = user[1];
        return map("status", 0, "message", "绑定成功", "data", map("nickname", user[1]));
    }

    private Map<String, Object> info(Account a) {
        List<Object> third = new ArrayList<>();
        if (a.openid != null) third.add(map("type", "wechat", "account", a.wxName));
        return map("id", a.id, "avatar", avatarUrl(a), "phone", a.phone, "nickname", a.nickname, "mail", a.mail,
                "gender", a.gender, "birthday", a.birthday, "coin", String.valueOf(a.coins), "cash", "0.00",
                "friend_count", String.valueOf(followersOf(a).size()), "reward_points", String.valueOf(a.earned),
                "collected_count", String.valueOf(a.likes.size()), "payments", new ArrayList<>(), "oauth_account", third);
    }

    private Object updateInfo(Req r) throws Fail {
        Account a = auth(r, true);
        String nickname = r.p("nickname");
        String gender = r.p("gender");
        String birthday = r.p("birthday");
        String avatar = r.p("avatar");
        if (nickname != null && (nickname.isEmpty() || nickname.length() > 20)) throw new Fail(400, 40001, "昵称应为1到20个字");
        if (gender != null && !gender.matches("[mf]?")) throw new Fail(400, 40001, "性别不正确");
        if (birthday != null && !birthday.isEmpty()) {
            try {
                if (!birthday.matches("\\d{8}") || LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now(ZONE))) {
                    throw new Fail(400, 40001, "生日不正确");
                }
            } catch (DateTimeParseException e) {
                throw new Fail(400, 40001, "生日不正确");
            }
        }
        if (avatar != null && avatar.startsWith(baseUrl + "/")) avatar = avatar.substring(baseUrl.length() + 1);
        if (avatar != null && !objects.containsKey(avatar)) throw new Fail(400, 40001, "头像未上传");
        if (nickname != null) a.nickname = nickname;
        if (gender != null && !gender.isEmpty()) a.gender = gender;
        if (birthday != null && !birthday.isEmpty()) a.birthday = birthday;
        if (avatar != null) a.avatar = avatar;
        return ok(info(a));
    }

    private String avatarUrl(Account a) { return a.avatar == null ? null : baseUrl + "/" + a.avatar; }

    private static String displayName(Account a) {
        if (a.nickname != null) return a.nickname;
        return a.phone == null ? "用户" + a.id : a.phone.substring(0, 3) + "****" + a.phone.substring(7);
    }

    // ---- videos ----

    private Object channels() {
        List<Object> list = new ArrayList<>();
        for (Channel c : data.channels) list.add(map("id", c.id, "name", c.name, "tags", c.tags));
        return ok(map("list", list));
    }

    private Object banner() {
        if (data.banners.isEmpty()) return ok(null);
        Banner b = data.banners.get(0);
        return ok(map("width", b.width, "height", b.height, "url", baseUrl + "/media/banner/" + b.id + ".png"));
    }

    private Video video(String id) throws Fail {
        Video v = id.matches("\\d{1,9}") ? videos.get(Integer.parseInt(id)) : null;
        if (v == null) throw new Fail(404, 40401, "视频不存在");
        return v;
    }

    private Object videos(Req r) throws Fail {
        Account a = auth(r, false);
        int size = Math.max(1, Math.min(50, intParam(r, "page_size", 10)));
        String last = r.p("last_id");
        boolean hasLast = last != null && !last.isEmpty();
        List<Video> list = new ArrayList<>();
        int start = 0;
        if ("true".equals(r.p("only_colleted")) || "true".equals(r.p("only_collected"))) {
            Account me = auth(r, true);
            for (int id : me.likes.keySet()) list.add(0, videos.get(id));   // latest like first
            if (hasLast) {
                start = list.size();
                for (int i = 0; i < list.size(); i++) {
                    if (String.valueOf(list.get(i).id).equals(last)) start = i + 1;
                }
            }
        } else {
            String related = r.p("related_id");
            Video rel = related == null || related.isEmpty() ? null : video(related);
            String channel = r.p("channel_id");
            int ch = channel == null || channel.isEmpty() ? 1 : channelId(channel);
            for (Video v : videos.values()) {
                boolean in = rel != null ? v != rel && !Collections.disjoint(v.channels, rel.channels)
                        : ch == 1 || v.channels.contains(ch);
                if (in) list.add(v);
            }
            int lastId = hasLast ? intParam(r, "last_id", Integer.MAX_VALUE) : Integer.MAX_VALUE;
            while (start < list.size() && list.get(start).id >= lastId) start++;
        }
        List<Object> page = new ArrayList<>();
        for (int i = start; i < Math.min(list.size(), start + size); i++) page.add(item(list.get(i), a));
        return ok(map("count", list.size(), "list", page));
    }

    private int channelId(String s) throws Fail {
        for (Channel c : data.channels) {
            if (String.valueOf(c.id).equals(s)) return c.id;
        }
        throw new Fail(404, 40402, "频道不存在");
    }

    private Object item(Video v, Account a) {
        boolean liked = a != null && a.likes.containsKey(v.id);
        return map("id", v.id, "title", v.title, "description", v.description, "created_at", v.created_at,
                "url", baseUrl + "/media/video/" + v.id + ".mp4", "preview", baseUrl + "/media/cover/" + v.id + ".png",
                "avatar", baseUrl + "/media/author/" + (v.author.hashCode() & 0xffff) + ".png",
                "like", String.valueOf(v.like + v.likers.size()), "share", v.share + v.shares,
                "hasLike", liked, "is_collected", liked, "is_online", true, "weight", v.weight, "type", 0, "author", v.author);
    }

    /** Toggles the like; liked videos are the account's collected list. data: liked now. */
    private Object like(Req r, Video v) throws Fail {
        Account a = auth(r, true);
        boolean liked = a.likes.remove(v.id) == null;
        if (liked) {
            a.likes.put(v.id, System.currentTimeMillis());
            v.likers.add(a.id);
        } else {
            v.likers.remove(a.id);
        }
        return map("status", 0, "message", liked ? "已收藏" : "已取消收藏", "data", liked);
    }

    private Object share(Req r, Video v) throws Fail {
        Account a = auth(r, true);
        v.shares++;
        int done = countToday(a, "share");
        int coin = 0;
        if (done < rw.share_times) {
            coin = rw.share_coin;
            credit(a, "share", "分享视频", coin, 0);
            done++;
        }
        return map("status", 0, "message", coin > 0 ? "分享成功" : "今日分享奖励已领完",
                "data", map("total", v.share + v.shares, "coin", coin, "continue", done < rw.share_times));
    }

    // ---- rewards and coins ----

    private String today() { return LocalDate.now(ZONE).toString(); }
    private String yesterday() { return LocalDate.now(ZONE).minusDays(1).toString(); }

    /** Adds coins to a and its history; a follower's own earnings give its inviter a share. */
    private void credit(Account a, String kind, String name, int coin, int from) {
        Entry e = new Entry();
        e.id = nextEntryId++;
        e.account = a.id;
        e.createdAt = System.currentTimeMillis();
        e.day = today();
        e.kind = kind;
        e.name = name;
        e.total = coin;
        e.from = from;
        history.add(e);
        a.coins += coin;
        a.earned += coin;
        Account inviter = accounts.get(a.inviterId);
        int share = coin * rw.contribution_percent / 100;
        if (from == 0 && inviter != null && share > 0) credit(inviter, "contribution", "好友贡献", share, a.id);
    }

    private int countToday(Account a, String kind) {
        int n = 0;
        for (Entry e : history) n += e.account == a.id && e.kind.equals(kind) && e.day.equals(today()) ? 1 : 0;
        return n;
    }

    /** Sum of a's history lines of kind (any kind when null), from followers only when fromFollowers. */
    private int sum(Account a, String kind, String day, boolean fromFollowers, int from) {
        int n = 0;
        for (Entry e : history) {
            if (e.account == a.id && (kind == null || e.kind.equals(kind)) && (day == null || e.day.equals(day))
                    && (!fromFollowers || e.from != 0) && (from == 0 || e.from == from)) {
                n += e.total;
            }
        }
        return n;
    }

    /** Whether the reward can still be received (by anyone when logged out) and its daily limit. */
    private Object rewardInfo(Req r, String id) throws Fail {
        Account a = auth(r, false);
        if (!Arrays.asList("10006", "2001", "3001").contains(id)) throw new Fail(404, 40403, "奖励不存在");
        boolean more = a == null || (id.equals("10006") ? !a.redPack
                : id.equals("2001") ? !today().equals(a.lastSignDay) : countToday(a, "watch") < rw.watch_times);
        return map("status", 0, "message", "ok", "data", map("continue", more, "limit", id.equals("3001") ? String.valueOf(rw.watch_times) : "1"));
    }

    private Object reward(Req r, String id) throws Fail {
        Account a = auth(r, true);
        int coin;
        boolean more = false;
        switch (id) {
            case "10006":
                if (a.redPack) throw new Fail(400, 40006, "已经领取过新人红包");
                a.redPack = true;
                coin = rw.new_user;
                credit(a, "new_user", "新人红包", coin, 0);
                break;
            case "2001":
                if (today().equals(a.lastSignDay)) throw new Fail(400, 40006, "今天已经签到过了");
                a.streak = yesterday().equals(a.lastSignDay) ? a.streak + 1 : 1;
                a.lastSignDay = today();
                coin = rw.sign_levels.get((a.streak - 1) % rw.sign_levels.size());
                credit(a, "sign", "每日签到", coin, 0);
                break;
            case "3001":
                video(r.need("video_id"));
                int done = countToday(a, "watch");
                if (done >= rw.watch_times) throw new Fail(400, 40007, "今日观看奖励已领完");
                coin = rw.watch_coin;
                credit(a, "watch", "观看视频", coin, 0);
                more = done + 1 < rw.watch_times;
                break;
            default:
                throw new Fail(404, 40403, "奖励不存在");
        }
        return map("status", 0, "message", "ok", "data", map("coin", coin, "cash", 0, "continue", more));
    }

    private Object watchInfo(Req r) throws Fail {
        Account a = auth(r, false);
        int done = a == null ? 0 : countToday(a, "watch");
        return ok(map("coin_day_limit", rw.watch_coin * rw.watch_times, "coin_total", a == null ? 0 : sum(a, "watch", today(), false, 0),
                "condition", map("watch_second", rw.watch_second), "remain_times", rw.watch_times - done,
                "total_times", rw.watch_times, "times", done));
    }

    private Object coinHistory(Req r) throws Fail {
        Account a = auth(r, true);
        int lastId = intParam(r, "last_id", Integer.MAX_VALUE);
        List<Object> list = new ArrayList<>();
        for (int i = history.size() - 1; i >= 0 && list.size() < 10; i--) {
            Entry e = history.get(i);
            if (e.account == a.id && e.id < lastId) list.add(map("id", e.id, "created_at", e.createdAt, "total", e.total, "name", e.name));
        }
        return map("status", 0, "message", "ok", "data", map("coin_total", a.coins, "cash_total", 0, "list", list));
    }

    private List<Account> followersOf(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account f : accounts.values()) {
            if (f.inviterId == a.id) list.add(0, f);   // newest first
        }
        return list;
    }

    private Object followers(Req r) throws Fail {
        Account a = auth(r, true);
        int lastId = intParam(r, "last_id", Integer.MAX_VALUE);
        List<Account> all = followersOf(a);
        List<Object> page = new ArrayList<>();
        for (Account f : all) {
            if (f.id < lastId && page.size() < 10) {
                page.add(map("id", f.id, "nickname", displayName(f), "time", TIME.format(Instant.ofEpochMilli(f.createdAt)),
                        "coin", sum(a, "contribution", null, true, f.id), "avatar", avatarUrl(f)));
            }
        }
        Map<String, Object> info = map("count", all.size(), "yesterday", sum(a, null, yesterday(), true, 0),
                "total_coin", sum(a, null, null, true, 0));
        return map("status", 0, "message", "ok", "data", map("info", info, "followers", page));
    }

    private Object inviteCode(Req r) throws Fail {
        Account a = auth(r, true);
        return map("status", 0, "message", "ok", "data", map("code", a.inviteCode, "url", baseUrl + "/online/invite.html?code=" + a.inviteCode));
    }

    private Object giftPage(Req r) throws Fail {
        Account a = auth(r, true);
        boolean signedToday = today().equals(a.lastSignDay);
        int days = signedToday || yesterday().equals(a.lastSignDay) ? a.streak : 0;
        List<String> levels = new ArrayList<>();
        for (int level : rw.sign_levels) levels.add(String.valueOf(level));
        List<Account> fs = followersOf(a);
        Collections.sort(fs, (x, y) -> sum(a, "contribution", null, true, y.id) - sum(a, "contribution", null, true, x.id));
        List<Object> top = new ArrayList<>();
        for (Account f : fs.subList(0, Math.min(3, fs.size()))) {
            top.add(map("id", f.id, "nickname", displayName(f), "avatar", avatarUrl(f), "time", f.createdAt,
                    "coin", String.valueOf(sum(a, "contribution", null, true, f.id))));
        }
        List<Object> tasks = new ArrayList<>();
        for (Task t : data.tasks) {
            boolean more = t.name.equals("invite") ? countToday(a, "invite") < rw.invite_day_limit
                    : t.name.equals("share") ? countToday(a, "share") < rw.share_times
                    : t.name.equals("watch_video") ? countToday(a, "watch") < rw.watch_times
                    : !a.redPack;
            tasks.add(map("id", t.id, "name", t.name, "title", t.title, "continue", more, "subhead", t.subhead, "uri", t.uri));
        }
        return ok(map("reward_points", a.earned,
                "sign_info", map("continue", !signedToday, "info", map("days", days), "levels", levels),
                "follower_count", fs.size(), "followers", top, "task_list", tasks,
                "bouns_config", map("invite", rw.invite_coin, "invite_day_limit", rw.invite_day_limit,
                        "watch_video_condition", rw.watch_second, "watch_video", rw.watch_coin,
                        "watch_video_day_limit", rw.watch_times, "share_video", rw.share_coin)));
    }

    private Object upgrade() {
        Upgrade u = data.upgrade;
        return map("status", 0, "message", "ok", "build", u.build, "currentVersion", u.currentVersion,
                "downloadUrl", baseUrl + "/download/huoxbao-" + u.currentVersion + ".apk",
                "forceUpdate", u.forceUpdate, "versionDescription", u.versionDescription);
    }

    // ---- OSS ----

    private Object stsToken(Req r) throws Fail {
        Account a = auth(r, true);
        Sts s = new Sts();
        s.accessKeyId = "STS." + randomHex(12);
        s.token = randomHex(32);
        s.dir = "avatar/" + a.id + "/";
        // Issued credentials never expire here: the map keeps each key id for the server's
        // lifetime, and ossPut checks no time. Real STS credentials carry an expiry, after which
        // OSS refuses them.
        sts.put(s.accessKeyId, s);
        // Not 127.0.0.1: for an IP endpoint the SDK goes path-style with a null Host header, which
        // its OkHttp rejects. For another host it puts to http://host:port/<object>.
        return ok(map("credits", map("accessKeyId", s.accessKeyId, "accessKeySecret", randomHex(20), "stsToken", s.token,
                "dir", s.dir, "region", "http://localhost:" + port, "bucket", data.oss_bucket)));
    }

    /** Object key from a virtual-host (/<object>) or path-style (/<bucket>/<object>) path. */
    private String objectKey(String path) {
        String key = path.substring(1);
        return key.startsWith(data.oss_bucket + "/") ? key.substring(data.oss_bucket.length() + 1) : key;
    }

    private Resp ossPut(Req r) {
        String auth = r.headers.getFirst("Authorization");
        int colon = auth == null ? -1 : auth.indexOf(':');
        // Real OSS checks the signature after the colon in "OSS keyId:signature" against one it
        // computes with the key secret, and answers SignatureDoesNotMatch when they differ. This
        // stub looks up only the key id before the colon and compares the security token. The
        // accessKeySecret handed out by stsToken is never stored, so any signature passes.
        Sts s = auth != null && auth.startsWith("OSS ") && colon > 4 ? sts.get(auth.substring(4, colon).trim()) : null;
        String key = objectKey(r.path);
        if (s == null || !s.token.equals(r.headers.getFirst("x-oss-security-token"))) {
            return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        if (!key.startsWith(s.dir) || key.length() == s.dir.length()) {
            return ossError(403, "AccessDenied", "You have no right to access this object.");
        }
        Obj o = new Obj();
        o.bytes = r.body;
        o.type = r.headers.getFirst("Content-Type") == null ? "application/octet-stream" : r.headers.getFirst("Content-Type");
        objects.put(key, o);
        Resp resp = new Resp(200, null, new byte[0]);
        resp.headers.put("ETag", "\"" + Media.md5Hex(r.body).toUpperCase() + "\"");
        resp.headers.put("x-oss-request-id", randomHex(12));
        return resp;
    }

    private Resp ossGet(Req r) throws Fail {
        Obj o = objects.get(objectKey(r.path));
        // A missing object answers 404 with the app's JSON error shape {status, code, message,
        // error}. Real OSS answers 404 with an XML Error document whose Code is NoSuchKey, as
        // ossError builds for the PUT failures.
        if (o == null) throw new Fail(404, 40400, "not found: " + r.path);
        Resp resp = new Resp(200, o.type, o.bytes);
        resp.headers.put("ETag", "\"" + Media.md5Hex(o.bytes).toUpperCase() + "\"");
        return resp;
    }

    private Resp ossError(int code, String ossCode, String message) {
        String id = randomHex(12);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + ossCode + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>localhost</HostId></Error>";
        Resp resp = new Resp(code, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        resp.headers.put("x-oss-request-id", id);
        return resp;
    }

    // ---- media, pages, tracking ----

    private Resp media(String path) throws Fail {
        Matcher m = MEDIA.matcher(path);
        if (!m.matches() || m.group(1).equals("video") != m.group(3).equals("mp4")) throw new Fail(404, 40400, "not found: " + path);
        int n = Integer.parseInt(m.group(2));
        byte[] bytes;
        switch (m.group(1)) {
            case "video": bytes = Media.MP4; break;
            case "banner": bytes = Media.png(138, 36, Media.colour(n + 500)); break;
            case "author": bytes = Media.png(16, 16, Media.colour(n + 1000)); break;
            default: bytes = Media.png(64, 36, Media.colour(n));
        }
        Resp resp = new Resp(200, m.group(3).equals("mp4") ? "video/mp4" : "image/png", bytes);
        resp.ranged = true;
        return resp;
    }

    private Resp download(String path) throws Fail {
        Upgrade u = data.upgrade;
        if (!path.equals("/download/huoxbao-" + u.currentVersion + ".apk")) throw new Fail(404, 40400, "not found: " + path);
        Resp resp = new Resp(200, "application/vnd.android.package-archive", Media.apk(u.currentVersion, u.build));
        resp.ranged = true;
        return resp;
    }

    /** The web pages of data.json "pages" (the agreement, the invite page shared to WeChat). */
    private Resp page(Req r) throws Fail {
        Page page = data.pages.get(r.path.substring("/online/".length()));
        if (page == null) throw new Fail(404, 40400, "not found: " + r.path);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(page.title)
                + "</title></head>\n<body><h1>" + escape(page.title) + "</h1>\n");
        for (String paragraph : page.paragraphs) html.append("<p>").append(escape(paragraph)).append("</p>\n");
        return new Resp(200, "text/html; charset=utf-8", html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private Resp track(Req r) {
        String ext = r.params.get("ext");
        String json = null;
        try {
            // a '+' sent unencoded arrives as a space
            json = ext == null ? null : new String(Base64.getMimeDecoder().decode(ext.replace(' ', '+').trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            json = ext;
        }
        TrackHit hit = new TrackHit(intParam(r, "cat", -1), r.params.get("video"), json);
        System.out.println("[stub-server] track " + hit);
        Resp resp = new Resp(200, "image/gif", Media.GIF);
        resp.headers.put("Cache-Control", "no-store");
        return resp;
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object data) { return map("status", 0, "message", "ok", "data", data); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int intParam(Req r, String key, int def) {
        String v = r.p(key);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
