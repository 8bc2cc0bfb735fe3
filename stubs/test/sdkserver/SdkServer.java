// Stand-in for the game's SDK server (sign-in and billing), for tests and local runs.
package sdkserver;

import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class SdkServer {
    record U(String id, String name, String pw, int age, String phone) {}

    static final String H = "http://h5.sdkhost.example/";
    public volatile int version = 0;
    public volatile boolean versionDown = false;
    public volatile boolean paySwitch = true;
    public volatile String noticeImage = "";
    public String secret = "secret1001";
    ServerSocket ss;
    SSLContext tls;
    volatile U last;
    Map<String, List<Map<String, String>>> log = new ConcurrentHashMap<>();
    Map<String, U> users = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
    Map<String, Boolean> orders = new ConcurrentHashMap<>();
    Map<String, byte[]> files = new ConcurrentHashMap<>();

    public SdkServer(int port, String keyFile) {
        add(new U("1001", "adult01", "pass01", 25, "13800000001"));
        add(new U("1002", "minor01", "pass02", 15, "13800000002"));
        add(new U("1003", "noprof01", "pass03", 0, ""));
        try {
            char[] pw = "changeit".toCharArray();
            var kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(KeyStore.getInstance(new File(keyFile), pw), pw);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] a) throws Exception {
        var s = new SdkServer(Integer.parseInt(a[0]), System.getProperty("sdkserver.key", "stubs/sdkserver.p12"));
        s.start();
        System.out.println("SdkServer on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public void start() {
        Thread t = new Thread(new FutureTask<>(() -> {
            try (Socket s = ss.accept()) {
                start();
                return answer(s);
            }
        }));
        t.setDaemon(true);
        t.start();
    }

    public int port() { return ss.getLocalPort(); }

    public void stop() { try { ss.close(); } catch (IOException e) { } }

    public List<Map<String, String>> requests(String path) { return log.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()); }

    public void markPaid(String orderNo) { orders.put(orderNo, true); }

    void add(U u) {
        users.put(u.name(), u);
        users.put(u.id(), u);
    }

    String line(InputStream in) throws IOException {
        var b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) > 0 && c != '\n'; ) b.write(c);
        return b.toString(UTF_8).trim();
    }

    Void answer(Socket c) throws Exception {
        var in = c.getInputStream();
        String req = line(in);
        Map<String, String> hd = new HashMap<>(), p = new HashMap<>();
        for (String l; !(l = line(in)).isEmpty(); ) hd.put(l.split(":")[0].toLowerCase(), l.replaceFirst(".*?:\\s*", ""));
        if (req.startsWith("CONNECT")) {
            c.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes());
            try (var t = (SSLSocket) tls.getSocketFactory().createSocket(c, null, c.getPort(), true)) {
                t.setUseClientMode(false);
                return answer(t);
            }
        }
        byte[] body = in.readNBytes(Integer.parseInt(hd.getOrDefault("content-length", "0"))), file = {};
        if (hd.containsKey("transfer-encoding")) {
            var b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(line(in), 16)) > 0; line(in)) b.write(in.readNBytes(n));
            while (!line(in).isEmpty()) ;
            body = b.toByteArray();
        }
        String t = req.replaceAll("^\\S+ (\\w+://[^/]*)?| \\S+$", ""), ct = "" + hd.get("content-type");
        String path = t.replaceAll("\\?.*", ""), query = t.replaceFirst("[^?]*\\??", "");
        String bs = new String(body, UTF_8);
        var m = Pattern.compile("\"(\\w*)\"\\s*:\\s*\"(.*?)\"").matcher(bs);
        while (m.find()) p.put(m.group(1), m.group(2));
        form(query, p);
        if (ct.contains("urlencoded")) form(bs, p);
        m = Pattern.compile("(?s)name=\"(.*?)\"(; filename=\"(.*?)\")?.*?\r\n\r\n(.*?)\r\n--" + ct.replaceAll(".*boundary=", ""))
            .matcher(ct.contains("multipart") ? new String(body, ISO_8859_1) : "");
        while (m.find()) {
            p.put(m.group(1), m.group(m.group(3) == null ? 4 : 3));
            if (m.group(3) != null) file = m.group(4).getBytes(ISO_8859_1);
        }
        String g = "" + p.get("game_id"), o = "" + p.get("order_no");
        U u = users.get("" + p.getOrDefault("user_id", p.get("login_name")));
        Object r = switch (path) {
            case "/box/sy/version" -> versionDown ? 503 : j("{'version_code':%s,'url':'http://api.h5.sdkhost.example/box/sy/app.apk'}", version);
            case "/box/sy/app.apk" -> ("APK v" + version + "\n").repeat(128).getBytes();
            case "/report/install", "/report/use", "/report/close" -> signed(p, signString(p, path.endsWith("install")), "");
            case "/platform/burial", "/platform/event", "/platform/logger" -> "ok";
            case "/vip/reward_count" -> last == null ? "0" : "2";
            case "/moments/hint" -> j("{'moments_hint_reply':%s,'moments_hint_praise':0,'moments_hint_good':0,'moments_hint_follow':0}", files.size());
            case "/sdk/items" -> j("[{'id':1,'title':'\u793c\u5305','url':'%sgame/%s/gift/list'},{'id':2,'title':'\u5ba2\u670d','url':'%sservice'}]", H, g, H);
            case "/auth/login" -> {
                String n = p.get("login_name"), tk = "";
                if (u == null || !u.pw().equals(p.get("password"))) u = new U("", n, "", 0, "");
                else tokens.put(tk = md5(n + tokens.size()), last = u);
                yield j("{'user_id':'%s','login_name':'%s','token':'%s'}", u.id(), n, tk);
            }
            case "/auth/submit" -> tokens.containsKey("" + p.get("token")) ? "success" : 401;
            case "/auth/trial" -> trial();
            case "/user/adult" -> u == null || u.age() == 0 ? "{\"age\":0}" : j("{'age':%s,'real_name':'%s','id_card':'110101%s0101001X'}",
                u.age(), u.name(), java.time.Year.now().getValue() - u.age());
            case "/profile/setup" -> j("{'login_phone':'%s'}", last == null ? "" : last.phone());
            case "/activity/page" -> j("[{'position':'%s','img_url':'%2$sfiles/banner%1$s.png','click_enter_url':'%2$sactivity/%1$s'}]", p.get("type"), H);
            case "/activity/popup" -> j("{'img_url':'%s','link_url':'%snotice','title':'\u516c\u544a'}", noticeImage, H);
            case "/config" -> j("{'':'share-%s','wechat_id':'wx%s','wechat_key':'%s','config_sw':%s}", g, md5(g).substring(0, 16), md5(g + secret), paySwitch);
            case "/upload" -> {
                String n = files.size() + 1 + "_" + p.get("file");
                files.put(n, file);
                yield H + "files/" + n;
            }
            case "/role/report" -> signed(p, query.replaceAll("&relevel=.*", "") + secret, "success");
            case "/pay" -> j("{'order_no':'%s','paid':%s}", o, orders.computeIfAbsent(o, k -> false));
            default -> {
                if (path.matches("/game/[^/]+/gift/count")) yield "2";
                if (path.matches("/game/[^/]+/gift/list")) yield j("[{'id':1,'name':'%s1','code':'%s'},{'id':2,'name':'%1$s2','code':'%s'}]",
                    "\u65b0\u624b\u793c\u5305", md5(path + 1), md5(path + 2));
                byte[] f = files.get(dec(path.replaceFirst("/files/", "")));
                yield f == null ? 404 : f;
            }
        };
        requests(path).add(p);
        byte[] b = r instanceof byte[] x ? x : r instanceof String s ? s.getBytes(UTF_8) : new byte[0];
        var os = c.getOutputStream();
        os.write(("HTTP/1.1 " + (r instanceof Integer ? r + " Error" : "200 OK") + "\r\nContent-Type: " + (r instanceof String ? "text/plain; charset=utf-8"
            : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream")
            + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes());
        os.write(b);
        return null;
    }

    String signString(Map<String, String> p, boolean enc) {
        for (var kv : String.valueOf(p.remove("data")).split("\t")) p.put(kv.replaceAll("=.*", ""), kv.replaceFirst("^[^=]*=?", ""));
        var m = new TreeMap<>(p);
        m.remove("sign");
        m.replaceAll((k, v) -> enc && k.matches("screen_size|application_name|mac|device_name") ? URLEncoder.encode(v, UTF_8) : v);
        return String.join("&", m.entrySet().stream().map(String::valueOf).toList());
    }

    String signed(Map<String, String> p, String s, String ok) throws Exception {
        p.put("sign_ok", "" + md5(s).equals(p.get("sign")));
        return p.get("sign_ok").equals("true") ? ok : "sign error";
    }

    synchronized String trial() throws Exception {
        String id = "" + (1001 + users.size() / 2), n = "trial" + id, pw = md5(n).substring(0, 8);
        add(new U(id, n, pw, 0, ""));
        return j("{'login_name':'%s','password':'%s'}", n, pw);
    }

    String j(String t, Object... a) { return String.format(t.replace('\'', '"'), a); }

    void form(String s, Map<String, String> p) {
        for (var kv : s.split("&")) if (!kv.isEmpty()) p.put(dec(kv.replaceAll("=.*", "")), dec(kv.replaceFirst("^[^=]*=?", "")));
    }

    String dec(String s) { return URLDecoder.decode(s.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), UTF_8); }

    String md5(String s) throws Exception { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))); }
}
