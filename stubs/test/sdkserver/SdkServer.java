// Stand-in for the game's SDK server with its sign-in and billing, for tests and local runs.
package sdkserver;

import java.io.*;
import java.net.*;
import java.security.*;
import java.time.Year;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class SdkServer {
    record U(String id, String name, String pw, int age, String phone) {}

    static final String H = "http://h5.sdkhost.example/", GIFTS[] = {"\u65b0\u624b\u793c\u5305", "\u6bcf\u65e5\u793c\u5305"};
    public volatile int version = 0;
    public volatile boolean versionDown = false;
    public volatile boolean paySwitch = true;
    public volatile String noticeImage = "";
    public String secret = "secret1001";
    final int port0;
    final String key;
    ServerSocket ss;
    SSLSocketFactory tls;
    volatile U last;
    final AtomicInteger seq = new AtomicInteger();
    final Map<String, List<Map<String, String>>> log = new ConcurrentHashMap<>();
    final Map<String, U> names = new ConcurrentHashMap<>(), ids = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
    final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public SdkServer(int port, String keyFile) {
        port0 = port;
        key = keyFile;
        add(new U("1001", "adult01", "pass01", 25, "13800000001"));
        add(new U("1002", "minor01", "pass02", 15, "13800000002"));
        add(new U("1003", "noprof01", "pass03", 0, ""));
    }

    public static void main(String[] a) throws Exception {
        SdkServer s = new SdkServer(Integer.parseInt(a[0]), System.getProperty("sdkserver.key", "stubs/sdkserver.p12"));
        s.start();
        System.out.println("SdkServer on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(KeyStore.getInstance(new File(key), pw), pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        ss = new ServerSocket(port0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket s = ss.accept();
                daemon(() -> serve(s));
            }
        });
    }

    public int port() {
        return ss.getLocalPort();
    }

    public void stop() throws IOException {
        ss.close();
    }

    public List<Map<String, String>> requests(String path) {
        return log.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    public void markPaid(String orderNo) {
        orders.put(orderNo, true);
    }

    void add(U u) {
        names.put(u.name(), u);
        ids.put(u.id(), u);
    }

    static void daemon(Callable<?> c) {
        Thread t = new Thread(new FutureTask<>(c));
        t.setDaemon(true);
        t.start();
    }

    Void serve(Socket s) throws Exception {
        try (s) {
            String r = line(s.getInputStream());
            if (!r.startsWith("CONNECT")) return answer(s, r);
            while (!line(s.getInputStream()).isEmpty()) ;
            s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes());
            SSLSocket t = (SSLSocket) tls.createSocket(s, null, 0, true);
            t.setUseClientMode(false);
            try (t) {
                return answer(t, line(t.getInputStream()));
            }
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; b.write(c)) {
            if (c < 0) throw new EOFException();
        }
        return b.toString(UTF_8).trim();
    }

    Void answer(Socket c, String req) throws Exception {
        InputStream in = c.getInputStream();
        Map<String, String> hd = new HashMap<>(), p = new LinkedHashMap<>();
        for (String l; !(l = line(in)).isEmpty(); ) hd.put(l.replaceAll(":.*", "").toLowerCase(), l.replaceAll("^[^:]*:\\s*", ""));
        byte[] body = in.readNBytes(Integer.parseInt(hd.getOrDefault("content-length", "0"))), file = null;
        if (hd.containsKey("transfer-encoding")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(line(in).replaceAll(";.*", ""), 16)) > 0; line(in)) b.write(in.readNBytes(n));
            while (!line(in).isEmpty()) ;
            body = b.toByteArray();
        }
        String t = req.split(" ")[1].replaceFirst("^\\w+://[^/]*", ""), ct = hd.getOrDefault("content-type", "");
        String path = t.replaceAll("\\?.*", ""), query = t.substring(path.length()).replaceFirst("\\?", ""), fname = "";
        form(query, p);
        if (ct.contains("urlencoded")) {
            form(new String(body, UTF_8), p);
        } else if (ct.contains("multipart")) {
            Matcher m = Pattern.compile("name=\"(.*?)\"(; filename=\"(.*?)\")?.*?\r\n\r\n(.*?)\r\n--"
                + Pattern.quote(ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1")), Pattern.DOTALL).matcher(new String(body, ISO_8859_1));
            while (m.find()) {
                p.put(m.group(1), new String(m.group(m.group(3) == null ? 4 : 3).getBytes(ISO_8859_1), UTF_8));
                if (m.group(3) != null) {
                    fname = p.get(m.group(1));
                    file = m.group(4).getBytes(ISO_8859_1);
                }
            }
        } else {
            Matcher m = Pattern.compile("\"(\\w*)\"\\s*:\\s*\"(.*?)\"").matcher(new String(body, UTF_8));
            while (m.find()) p.put(m.group(1), m.group(2));
        }
        String g = p.getOrDefault("game_id", ""), y = p.getOrDefault("type", ""), o = p.getOrDefault("order_no", "");
        U u = path.equals("/user/adult") ? ids.get(p.getOrDefault("user_id", "")) : names.get(p.getOrDefault("login_name", ""));
        Matcher gm = Pattern.compile("/game/([^/]+)/gift/(count|list)").matcher(path);
        Object r = switch (path) {
            case "/box/sy/version" -> versionDown ? 503
                : "{\"version_code\":" + version + ",\"url\":\"http://api.h5.sdkhost.example/box/sy/app.apk\"}";
            case "/box/sy/app.apk" -> ("APK v" + version + "\n").repeat(128).getBytes();
            case "/report/install", "/report/use", "/report/close" -> report(p, path.endsWith("l")) ? "" : "sign error";
            case "/platform/burial", "/platform/event", "/platform/logger" -> "ok";
            case "/vip/reward_count" -> last == null ? "0" : "" + GIFTS.length;
            case "/moments/hint" -> "{\"moments_hint_reply\":" + files.size()
                + ",\"moments_hint_praise\":0,\"moments_hint_good\":0,\"moments_hint_follow\":0}";
            case "/sdk/items" -> "[{\"id\":1,\"title\":\"\u793c\u5305\",\"url\":\"" + H + "game/" + g
                + "/gift/list\"},{\"id\":2,\"title\":\"\u5ba2\u670d\",\"url\":\"" + H + "service\"}]";
            case "/auth/login" -> {
                String n = p.get("login_name"), tk = "";
                if (u == null || !u.pw().equals(p.get("password"))) u = new U("", n, "", 0, "");
                else tokens.put(tk = md5(n + seq.incrementAndGet()), last = u);
                yield "{\"user_id\":\"" + u.id() + "\",\"login_name\":\"" + n + "\",\"token\":\"" + tk + "\"}";
            }
            case "/auth/submit" -> tokens.containsKey(p.getOrDefault("token", "")) ? "success" : 401;
            case "/auth/trial" -> trial();
            case "/user/adult" -> u == null || u.age() == 0 ? "{\"age\":0}" : "{\"age\":" + u.age() + ",\"real_name\":\"" + u.name()
                + "\",\"id_card\":\"110101" + (Year.now().getValue() - u.age()) + "0101001X\"}";
            case "/profile/setup" -> "{\"login_phone\":\"" + (last == null ? "" : last.phone()) + "\"}";
            case "/activity/page" -> "[{\"position\":\"" + y + "\",\"img_url\":\"" + H + "files/banner" + y
                + ".png\",\"click_enter_url\":\"" + H + "activity/" + y + "\"}]";
            case "/activity/popup" -> "{\"img_url\":\"" + noticeImage + "\",\"link_url\":\"" + H + "notice\",\"title\":\"\u516c\u544a\"}";
            case "/config" -> "{\"\":\"share-" + g + "\",\"wechat_id\":\"wx" + md5(g).substring(0, 16) + "\",\"wechat_key\":\""
                + md5(g + secret) + "\",\"config_sw\":" + paySwitch + "}";
            case "/upload" -> {
                if (file == null) yield 400;
                files.put(fname = seq.incrementAndGet() + "_" + fname, file);
                yield H + "files/" + fname;
            }
            case "/role/report" -> {
                String sp = query.replaceAll("&relevel=.*", ""), s = p.getOrDefault("sign", "");
                p.put("sign_ok", "" + (s.equals(md5(sp + secret)) || s.equals(md5(dec(sp) + secret))));
                yield p.get("sign_ok").equals("true") ? "success" : "sign error";
            }
            case "/pay" -> {
                orders.putIfAbsent(o, false);
                yield "{\"order_no\":\"" + o + "\",\"paid\":" + orders.get(o) + "}";
            }
            default -> {
                if (gm.matches()) yield gm.group(2).equals("list") ? gifts(gm.group(1)) : "" + GIFTS.length;
                byte[] f = path.startsWith("/files/") ? files.get(dec(path.substring(7))) : null;
                yield f == null ? 404 : f;
            }
        };
        requests(path).add(p);
        int code = r instanceof Integer i ? i : 200;
        byte[] b = r instanceof byte[] x ? x : r instanceof String s ? s.getBytes(UTF_8) : new byte[0];
        String type = r instanceof byte[] ? "application/" + (path.endsWith(".apk") ? "vnd.android.package-archive" : "octet-stream")
            : ("{[".indexOf(b.length > 0 ? b[0] : 0) < 0 ? "text/plain" : "application/json") + "; charset=utf-8";
        OutputStream os = c.getOutputStream();
        os.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
            + b.length + "\r\nConnection: close\r\n\r\n").getBytes());
        os.write(b);
        os.flush();
        return null;
    }

    boolean report(Map<String, String> p, boolean enc) throws Exception {
        String data = p.remove("data");
        Map<String, String> m = new TreeMap<>();
        for (String kv : data == null ? new String[0] : data.split("\t")) {
            int i = kv.indexOf('=');
            if (i >= 0) (kv.startsWith("sign=") ? p : m).put(kv.substring(0, i), kv.substring(i + 1));
        }
        p.putAll(m);
        StringJoiner j = new StringJoiner("&");
        m.forEach((k, v) -> j.add(k + "=" + (enc && k.matches("screen_size|application_name|mac|device_name") ? URLEncoder.encode(v, UTF_8) : v)));
        boolean ok = md5(j.toString()).equals(p.get("sign"));
        p.put("sign_ok", "" + ok);
        return ok;
    }

    synchronized String trial() throws Exception {
        String id = "" + (1001 + ids.size()), n = "trial" + id, pw = md5(n).substring(0, 8);
        add(new U(id, n, pw, 0, ""));
        return "{\"login_name\":\"" + n + "\",\"password\":\"" + pw + "\"}";
    }

    static String gifts(String g) throws Exception {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (int i = 1; i <= GIFTS.length; i++) {
            j.add("{\"id\":" + i + ",\"name\":\"" + GIFTS[i - 1] + "\",\"code\":\"" + md5(g + "-" + i).substring(0, 12) + "\"}");
        }
        return j.toString();
    }

    static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (!kv.isEmpty()) p.put(dec(kv.replaceAll("=.*", "")), dec(kv.replaceFirst("^[^=]*=?", "")));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (RuntimeException e) {
            return s;
        }
    }

    static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
    }
}
