/*
 * STAND-IN for the app's web service (User.aspx, Address.aspx, Version.aspx), which can't be had here. Written from
 * the app's own callers (internet/** managers, the parsers in ui/ and fragment/, update/UpdateUtil), not from any
 * published source: users, SMS codes and records live in memory and every answer derives from what was sent.
 *
 * The app names http://service.example/Info/{User,Address}.aspx? and http://update.example/Info/Version.aspx?;
 * stubs/hosts maps those names to 127.0.0.1 (-Djdk.net.hosts.file=...) and this server listens on 127.0.0.1:80.
 * Requests are POST forms method=<name>&value=<URL-encoded JSON array of one object> (so: decoded twice); replies are
 * {"result_code": "100" | "101", "result_info": ...} except the bare arrays of Address.aspx (provinces and cities
 * from address.json beside this file) and Version.aspx's wrapped object. GET serves uploaded pictures (/Pictures/),
 * default avatars (/Photo/<i>.png), the update file (/Update.apk) and the share page (/Share.aspx).
 *
 * Alone (from the project directory): java -cp <gson-2.11.0.jar> stubs/service/ServiceStub.java
 * In-process: ServiceStub.start(); tests use lastCode, received, user, setVersion, reset.
 * It prints one line per call: the method and the decoded value (Version: deviceType; GET: the path).
 */
package stubs.service;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.management.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ServiceStub {
    public static final String SERVICE = "http://service.example", UPDATE = "http://update.example";
    public static final String DEFAULT_VERSION = "1.0";      // the app's own versionName: no update offered
    public static final String INITIAL_PASSWORD = "000000";
    static final String[] USER_KEYS = {"userID", "tel", "sex", "age", "weight", "name", "nickName", "country",
            "province", "city", "registerTime", "picturePath", "userStatus", "pwd"};
    static final int[] AVATAR_COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFD54F};
    static final int SHARE_GOAL = 10;

    /** What tests ask of the running service, in JDK types: Robolectric loads test classes once per sandbox
     *  class loader, so a second loader reaches the JVM's one server through this interface over JMX. */
    public interface Control {
        String lastCode(String phone);
        List<String> receivedJson(String method);
        Map<String, String> user(String userIdOrTel);
        void setVersion(String version);
        void reset();
    }

    private static ServiceStub running;
    private final Control control;

    private ServiceStub(Control control) { this.control = control; }

    /** Starts the service once per JVM on 127.0.0.1:80 and returns it; later calls return the running one. */
    public static synchronized ServiceStub start() {
        if (running != null) return running;
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("stubs.service:type=ServiceStub");
            if (mbs.isRegistered(name)) return running = new ServiceStub(JMX.newMBeanProxy(mbs, name, Control.class));
            State state = new State(load("address.json"));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", state::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {   // daemon threads: tests' JVMs may end
                Thread t = new Thread(r, "service-stub"); t.setDaemon(true); return t; }));
            server.start();
            mbs.registerMBean(new StandardMBean(state, Control.class), name);
            System.out.println("ServiceStub listening on 127.0.0.1:80 (service.example, update.example)");
            return running = new ServiceStub(state);
        } catch (Exception e) {
            throw new IllegalStateException("ServiceStub could not start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The last SMS code issued to that phone, or null. */
    public String lastCode(String phone) { return control.lastCode(phone); }

    /** The decoded value objects received for a method, in order (Version_GetVersion: {"deviceType": ...}). */
    public List<JsonObject> received(String method) {
        List<JsonObject> list = new ArrayList<>();
        for (String json : control.receivedJson(method)) list.add(JsonParser.parseString(json).getAsJsonObject());
        return list;
    }

    /** A copy of a stored user's fields (the login keys plus "password" and "ip") by userID or tel; null if none. */
    public Map<String, String> user(String userIdOrTel) { return control.user(userIdOrTel); }

    /** The version Version_GetVersion announces (default DEFAULT_VERSION). */
    public void setVersion(String version) { control.setVersion(version); }

    /** Forgets users, codes, pictures and records and sets the version back to the default. */
    public void reset() { control.reset(); }

    /** A data file of stubs/service/: -Dservice.stub.dir, else looked for from the working directory upwards. */
    static JsonObject load(String file) throws IOException {
        String dir = System.getProperty("service.stub.dir");
        for (Path p = Paths.get("").toAbsolutePath(); dir == null && p != null; p = p.getParent())
            if (Files.exists(p.resolve("stubs/service").resolve(file))) dir = p.resolve("stubs/service").toString();
        if (dir == null) throw new FileNotFoundException("stubs/service/" + file + " (run from the project dir)");
        return JsonParser.parseString(Files.readString(Paths.get(dir, file))).getAsJsonObject();
    }

    /** All state and the request handling; its methods hold the one lock of this instance. */
    static final class State implements Control {
        final JsonObject address;
        final Map<String, byte[]> files = new HashMap<>();     // GET path -> bytes (avatars, update file, uploads)
        final Map<String, Map<String, String>> users = new LinkedHashMap<>();
        final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();   // by phone
        final Map<String, List<String>> received = new HashMap<>();
        final Map<String, JsonObject> devices = new HashMap<>();
        final List<JsonObject> records = new ArrayList<>();
        final Random random = new Random();
        String version;
        int nextUserId, nextPicture;

        State(JsonObject address) throws IOException {
            this.address = address;
            for (int i = 0; i < AVATAR_COLOURS.length; i++)
                files.put("/Photo/" + (i + 1) + ".png", png(AVATAR_COLOURS[i]));
            byte[] apk = new byte[64 * 1024];
            new Random(720).nextBytes(apk);                    // the same "update file" on every run
            files.put("/Update.apk", apk);
            files.put("/Share.aspx", ("<html><body><h3>一起关注健康</h3><a href=\"" + UPDATE + "/Update.apk\">下载理疗仪</a>"
                    + "</body></html>").getBytes(UTF_8));   // the page the share URL opens
            reset();
        }

        void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath(), p = path.toLowerCase(Locale.ROOT);
                if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                    System.out.println("GET " + ex.getRequestURI());
                    byte[] body = file(path);
                    String type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : p.endsWith(".apk")
                            ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
                    if (body == null) send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF_8));
                    else send(ex, 200, type, body);
                    return;
                }
                Map<String, String> form = form(ex.getRequestURI().getRawQuery());
                form.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                String method = String.valueOf(form.get("method"));
                boolean version = p.equals("/info/version.aspx");  // form method + deviceType, no value
                JsonObject value = version ? object("deviceType", form.get("deviceType")) : value(form.get("value"));
                System.out.println(method + " " + (value == null ? "<malformed value> " + form.get("value")
                        : version ? "deviceType=" + form.get("deviceType") : shorten(value.toString())));
                if (value != null) remember(method, value);
                send(ex, value == null ? reply("101", "value 格式错误")
                        : version ? versionAspx(method, form.get("deviceType"))
                        : p.equals("/info/address.aspx") ? addressAspx(method, value)
                        : p.equals("/info/user.aspx") ? userAspx(method, value) : reply("101", "未知地址 " + path));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, reply("101", "请求无法处理: " + e));
            } finally {
                ex.close();
            }
        }

        /** User.aspx: each method answers from the value and the stored state. */
        synchronized String userAspx(String method, JsonObject v) {
            try {
                Map<String, String> u = users.get(str(v, "UserID"));
                switch (method) {
                    case "CreateCode": return createCode(str(v, "Tel"), str(v, "Type"));
                    case "UserLogin": return login(v);
                    case "UpdatePWD": {
                        if (u == null || !u.get("password").equals(str(v, "OldPWD"))) return reply("101", "原密码错误");
                        if (blank(str(v, "NewPWD"))) return reply("101", "新密码不能为空");
                        u.put("password", str(v, "NewPWD"));
                        u.put("pwd", "1");
                        return reply("100", "密码修改成功");
                    }
                    case "ChangePhone": {
                        String phone = str(v, "NewPhone"), code = codes.get(phone);
                        if (u == null) return reply("101", "用户不存在");
                        if (code == null || !code.equals(str(v, "Code"))) return reply("101", "验证码错误");
                        if (byTel(phone) != null && byTel(phone) != u) return reply("101", "该手机号已被其他用户使用");
                        u.put("tel", phone);
                        return reply("100", "手机号已改为 " + phone);
                    }
                    case "UpdateUserBaseInfo": return u == null ? reply("101", "用户不存在") : updateInfo(u, v);
                    case "UploadPictures": {
                        if (u == null) return reply("101", "用户不存在");
                        String b64 = String.valueOf(str(v, "Picture")).replaceAll("\\s", "");
                        byte[] bytes = Base64.getDecoder().decode(b64);
                        if (bytes.length == 0) return reply("101", "图片为空");
                        String path = "/Pictures/" + u.get("userID") + "_" + nextPicture++ + ".jpg";
                        files.put(path, bytes);
                        return reply("100", SERVICE + path);
                    }
                    case "GetPhoto": {
                        JsonArray icons = new JsonArray();
                        for (int i = 1; files.containsKey("/Photo/" + i + ".png"); i++)
                            icons.add(object("URL", SERVICE + "/Photo/" + i + ".png", "Describe", "默认头像" + i,
                                    "Type", "default"));
                        return reply("100", icons);
                    }
                    case "Partake": {
                        JsonObject share = object("Describe", "我在用理疗仪关注健康，一起来吧！|坚持理疗，分享健康生活"
                                + "|邀请好友一起守护健康", "URL", SERVICE + "/Share.aspx?from=app",
                                "DownloadURL", UPDATE + "/Update.apk");
                        share.addProperty("SumCount", SHARE_GOAL);
                        return reply("100", array(share));
                    }
                    case "Device": {
                        String code = str(v, "DeviceCode");
                        if (blank(code)) return reply("101", "缺少设备编号");
                        return reply("100", "设备 " + code + (devices.put(code, v) != null ? " 信息已更新" : " 已登记"));
                    }
                    case "InsertUserStateRecordInfo":
                        records.add(v);
                        return reply("100", "已保存第 " + records.size() + " 条记录");
                    default: return reply("101", "未知方法 " + method);
                }
            } catch (RuntimeException e) {                    // a key of the wrong shape, bad Base64, ...
                return reply("101", "参数错误: " + e.getMessage());
            }
        }

        private String createCode(String tel, String type) {
            if (blank(tel)) return reply("101", "缺少手机号");
            if ("1".equals(type)) {                            // step 1: a token for this phone
                String token = String.format("%08x", random.nextInt());
                tokens.put(tel, token);
                return reply("100", token + "_" + System.currentTimeMillis());
            }
            if (!"0".equals(type)) return reply("101", "未知类型 " + type);
            for (Map.Entry<String, String> e : tokens.entrySet())      // step 2: Tel is md5(phone + token)
                if (md5(e.getKey() + e.getValue()).equalsIgnoreCase(tel)) {
                    String code = String.valueOf(100000 + random.nextInt(900000));
                    codes.put(e.getKey(), code);
                    return reply("100", code);
                }
            return reply("101", "校验失败，请重新获取验证码");
        }

        private String login(JsonObject v) {
            String tel = str(v, "Tel"), code = str(v, "Code"), type = str(v, "Type");
            Map<String, String> u;
            if ("0".equals(type)) {                            // by phone + the last code issued to it
                if (tel == null || code == null || !code.equals(codes.get(tel))) return reply("101", "手机号或验证码错误");
                u = byTel(tel);
                if (u == null) {                               // a new phone registers
                    u = new LinkedHashMap<>();
                    for (String k : USER_KEYS) u.put(k, "null");
                    u.putAll(Map.of("userID", String.valueOf(nextUserId++), "tel", tel, "age", "0", "weight", "0",
                            "picturePath", "PicturePath", "userStatus", "0", "pwd", "0", "password", INITIAL_PASSWORD,
                            "registerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "ip", "null"));
                    users.put(u.get("userID"), u);
                }
            } else if ("1".equals(type)) {                     // by account: userID + password
                u = users.get(tel);
                if (u == null || !u.get("password").equals(code)) return reply("101", "用户名或密码错误");
            } else {
                return reply("101", "未知登录类型 " + type);
            }
            for (String[] p : new String[][] {{"Country", "country"}, {"Province", "province"}, {"City", "city"},
                    {"IP", "ip"}})                             // keep the place sent where the user has none
                if (blank(u.get(p[1])) && !blank(str(v, p[0]))) u.put(p[1], str(v, p[0]));
            JsonObject o = new JsonObject();
            for (String k : USER_KEYS) o.addProperty(k, u.get(k));
            return reply("100", array(o));
        }

        private String updateInfo(Map<String, String> u, JsonObject v) {
            for (String k : new String[] {"Name", "NickName", "Sex", "Age", "Weight", "Country", "Province", "City",
                    "PicturePath"}) {
                if (!v.has(k)) continue;
                String s = str(v, k), key = Character.toLowerCase(k.charAt(0)) + k.substring(1);   // Name -> name
                if (key.equals("age")) s = String.valueOf(blank(s) ? 0 : (int) Float.parseFloat(s.trim()));
                else if (key.equals("weight")) s = String.valueOf(blank(s) ? 0f : Float.parseFloat(s.trim()));
                else if (blank(s)) s = key.equals("picturePath") ? "PicturePath" : "null";
                u.put(key, s);
            }
            return reply("100", "资料已保存");
        }

        /** Address.aspx: bare arrays from address.json. */
        synchronized String addressAspx(String method, JsonObject v) {
            if ("GetProvince".equals(method)) return address.getAsJsonArray("provinces").toString();
            if (!"GetCity".equals(method)) return reply("101", "未知方法 " + method);
            String father = str(v, "Value");
            if (blank(father)) return reply("101", "缺少省份编号");
            JsonArray cities = new JsonArray();
            for (JsonElement c : address.getAsJsonArray("cities"))
                if (father.equals(str(c.getAsJsonObject(), "father"))) cities.add(c);
            return cities.toString();
        }

        /** Version.aspx: one object with one character before and after it (the app strips them). */
        synchronized String versionAspx(String method, String deviceType) {
            if (!"Version_GetVersion".equals(method)) return reply("101", "未知方法 " + method);
            if (!"apk".equals(deviceType)) return reply("101", "没有该设备类型的版本: " + deviceType);
            return "[" + object("Version_Type", deviceType, "Version_No", version,
                    "Version_Description", "理疗仪 " + version + " 版：优化蓝牙连接，修复已知问题。",
                    "Version_Update_Url", UPDATE + "/Update.apk") + "]";
        }

        synchronized byte[] file(String path) { return files.get(path); }
        synchronized void remember(String method, JsonObject value) {
            received.computeIfAbsent(method, k -> new ArrayList<>()).add(value.toString());
        }

        private Map<String, String> byTel(String tel) {
            for (Map<String, String> u : users.values()) if (u.get("tel").equals(tel)) return u;
            return null;
        }

        // Control
        public synchronized String lastCode(String phone) { return codes.get(phone); }
        public synchronized List<String> receivedJson(String method) {
            return new ArrayList<>(received.getOrDefault(method, List.of()));
        }

        public synchronized Map<String, String> user(String idOrTel) {
            Map<String, String> u = users.containsKey(idOrTel) ? users.get(idOrTel) : byTel(idOrTel);
            return u == null ? null : new LinkedHashMap<>(u);
        }

        public synchronized void setVersion(String version) { this.version = version; }
        public synchronized void reset() {
            users.clear(); tokens.clear(); codes.clear(); received.clear(); devices.clear(); records.clear();
            files.keySet().removeIf(path -> path.startsWith("/Pictures/"));
            version = DEFAULT_VERSION;
            nextUserId = 10001;
            nextPicture = 1;
        }
    }

    // ---- helpers ----

    static String reply(String code, Object info) {
        JsonObject o = object("result_code", code);
        if (info instanceof JsonElement) o.add("result_info", (JsonElement) info);
        else o.addProperty("result_info", String.valueOf(info));
        return o.toString();
    }

    static JsonObject object(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static JsonArray array(JsonElement... elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) a.add(e);
        return a;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return form;
    }

    /** The form value, once decoded, is URL-encoded "[{...}]": decoded again (unless already JSON); null if bad. */
    static JsonObject value(String once) {
        try {
            String s = once.trim();
            if (!s.startsWith("[") && !s.startsWith("{")) s = URLDecoder.decode(s, UTF_8).trim();
            JsonElement e = JsonParser.parseString(s);
            return (e.isJsonArray() ? e.getAsJsonArray().get(0) : e).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty() || "null".equals(s); }

    static String shorten(String s) { return s.length() <= 300 ? s : s.substring(0, 300) + "…(" + s.length() + ")"; }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);             // a plain solid square, no Graphics needed
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
