// Stand-in for the library's server, used by tests and the start command: a small HTTP server on
// 127.0.0.1 that keeps its state in memory (seeded from stubs/server/data.txt). This file holds
// start/reset, routing, the reply helpers and the login part (version, key, login, push key, today).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs one HTTP server per JVM on a random free local port with a single worker thread.
 * Query-string and form-body parameters are merged into one map, with a body value replacing a
 * query value of the same name, and each request is routed under LOCK by path prefix: handlers
 * registered in MOBILE or LEGACY, the catalog and notice areas, image paths, or /stub/reset. Any
 * exception becomes a plain-text 500 reply. Logging in needs two calls in order: userKey issues a
 * 16-character random key per user that lasts the whole run, and login then AES-decrypts the pwd
 * parameter with that key and compares it to the stored password. Most replies are XML built by X,
 * with resultCode 0 for success and 1 for failure.
 */
public final class StubServer {
    interface H { Reply run(Req r) throws Exception; }

    static final class Req {
        final Map<String, String> p;
        final String host;
        Req(Map<String, String> p, String host) { this.p = p; this.host = host; }
        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String base() { return "http://" + host; }
    }

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** XML reply builder: resultCode and resultMsg first, then fields and containers in order. */
    static final class X {
        private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        X(String code, String msg) { f("resultCode", code).f("resultMsg", msg); }
        X f(String tag, Object v) { b.append('<').append(tag).append('>').append(esc(v == null ? "" : String.valueOf(v))).append("</").append(tag).append('>'); return this; }
        X o(String tag) { b.append('<').append(tag).append('>'); return this; }
        X c(String tag) { b.append("</").append(tag).append('>'); return this; }
        Reply done() { return text(200, "text/xml; charset=utf-8", b.append("</response>").toString()); }
    }

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter YMDHM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final Object LOCK = new Object();
    private static final Map<String, H> MOBILE = new HashMap<>();
    private static final Map<String, H> LEGACY = new HashMap<>();
    /** Keys issued by /userKey.php, kept for the whole run (not reset) so stored passwords stay valid. */
    private static final Map<String, String> KEYS = new HashMap<>();
    private static HttpServer server;
    private static String base;
    static State st;

    static {
        MOBILE.put("/versionCheck.php", StubServer::versionCheck);
        MOBILE.put("/userKey.php", StubServer::userKey);
        MOBILE.put("/mLogin.php", StubServer::login);
        MOBILE.put("/pushKeyInsert.php", StubServer::pushKeyInsert);
        MOBILE.put("/todayAct.php", StubServer::todayAct);
        Rooms.register(MOBILE);
        Books.register(MOBILE, LEGACY);
        Memos.register(MOBILE);
    }

    private StubServer() {}

    /**
     * Starts the server once per JVM on a free port of 127.0.0.1 and sets library.api,
     * library.legacy, library.catalog and library.notice. A server started by another class loader
     * (its port is in the system property stub.port) is reused. Returns http://127.0.0.1:PORT.
     */
    public static synchronized String start() {
        if (base == null) {
            String port = System.getProperty("stub.port");
            if (port == null) {
                try {
                    st = State.load();
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                    server.createContext("/", StubServer::handle);
                    server.setExecutor(Executors.newSingleThreadExecutor());
                    server.start();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                port = String.valueOf(server.getAddress().getPort());
                System.setProperty("stub.port", port);
            }
            base = "http://127.0.0.1:" + port;
        }
        System.setProperty("library.api", base + "/mobile");
        System.setProperty("library.legacy", base + "/API");
        System.setProperty("library.catalog", base);
        System.setProperty("library.notice", base);
        return base;
    }

    /**
     * Re-seeds the whole state from data.txt (issued keys stay). The state lives with the class
     * loader that started the server; from any other loader this asks the running server over HTTP
     * (/stub/reset), so it works in Robolectric's sandbox and the plain loader alike.
     */
    public static synchronized void reset() {
        start();
        if (server != null) {
            synchronized (LOCK) {
                st = State.load();
            }
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/stub/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IllegalStateException("reset failed: " + c.getResponseCode());
            c.getInputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            Req req = new Req(p, host == null ? base.substring(7) : host);
            synchronized (LOCK) {
                r = route(ex.getRequestURI().getPath(), req);
            }
        } catch (Exception e) {
            r = text(500, "text/plain; charset=utf-8", "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(r.status, r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    private static Reply route(String path, Req r) throws Exception {
        H h = null;
        if (path.startsWith("/mobile/MA/")) {
            String name = path.substring("/mobile/MA".length()).trim();
            if (name.startsWith("/img/")) return Memos.image(name.substring(5));
            h = MOBILE.get(name);
        } else if (path.startsWith("/API/")) {
            h = LEGACY.get(path.substring("/API".length()).trim());
        } else if (path.startsWith("/pyxis-api/1/")) {
            return Books.catalog(path.substring("/pyxis-api/1".length()), r);
        } else if (path.startsWith("/bbs/")) {
            return Memos.notice(path.substring(4), r);
        } else if (path.equals("/stub/reset")) {
            st = State.load();
            return text(200, "text/plain; charset=utf-8", "reset");
        }
        return h == null ? notFound() : h.run(r);
    }

    // ---- login and basics ----

    private static Reply versionCheck(Req r) {
        String held = st.settings.get("version");
        if (compareVersions(r.p("appVersion"), held) < 0) {
            return new X("1", "새 버전(" + held + ")이 있습니다. 업데이트 후 이용해 주세요.").done();
        }
        return new X("0", "최신 버전입니다.").done();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static Reply userKey(Req r) {
        State.User u = st.users.get(r.p("userID"));
        if (u == null) return new X("1", "등록되지 않은 사용자입니다.").done();
        String key = KEYS.get(u.id);
        if (key == null) {
            String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom rnd = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
            KEYS.put(u.id, key = sb.toString());
        }
        return new X("0", "정상 처리되었습니다.").f("secKey", key).done();
    }

    private static Reply login(Req r) {
        State.User u = st.users.get(r.p("userID"));
        if (u == null) return new X("1", "등록되지 않은 사용자입니다.").done();
        String key = KEYS.get(u.id);
        if (key == null) return new X("1", "인증키가 발급되지 않았습니다. 다시 로그인해 주세요.").done();
        if (!u.pw.equals(decrypt(r.p("pwd"), key))) return new X("1", "비밀번호가 일치하지 않습니다.").done();
        return new X("0", "로그인되었습니다.").f("userID", u.id).f("userName", u.name).done();
    }

    /** AES/ECB/PKCS5Padding, key = the secKey's UTF-8 bytes, input = Base64 of the ciphertext. Null if it does not decrypt. */
    static String decrypt(String base64, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Reply pushKeyInsert(Req r) {
        State.User u = st.users.get(r.p("userID"));
        if (u == null) return new X("1", "등록되지 않은 사용자입니다.").done();
        if (r.p("pushKey").isEmpty()) return new X("1", "푸시 키가 없습니다.").done();
        u.pushKey = r.p("pushKey");
        return new X("0", "등록되었습니다.").done();
    }

    private static Reply todayAct(Req r) {
        State.User u = st.users.get(r.p("userID"));
        if (u == null) return new X("1", "등록되지 않은 사용자입니다.").done();
        int[] t = st.today.get(u.id);
        long minutes = t == null ? 0 : t[1];
        State.SeatUse s = st.seats.get(u.id);
        if (s != null) minutes += Rooms.usedMinutes(s);
        return new X("0", "조회되었습니다.")
                .f("studyTm", dur(minutes))
                .f("loanCnt", Books.currentLoans(u.id).size())
                .f("visitCnt", t == null ? 0 : t[0]).done();
    }

    /** Adds study minutes to the user's today and this month's records. */
    static void addStudy(String user, long minutes) {
        int[] t = st.today.get(user);
        if (t == null) st.today.put(user, t = new int[2]);
        t[1] += minutes;
        String k = user + "|" + YearMonth.now();
        Integer m = st.study.get(k);
        st.study.put(k, (m == null ? 0 : m) + (int) minutes);
    }

    // ---- helpers shared by the areas ----

    static State.User user(Req r) { return st.users.get(r.p("userID")); }

    static Reply noUser() { return new X("1", "등록되지 않은 사용자입니다.").done(); }

    static Reply ok(String msg) { return new X("0", msg).done(); }

    static Reply fail(String msg) { return new X("1", msg).done(); }

    static Reply notFound() { return text(404, "text/plain; charset=utf-8", "not found"); }

    static Reply text(int status, String type, String s) { return new Reply(status, type, s.getBytes(StandardCharsets.UTF_8)); }

    static Reply json(Object o) { return text(200, "application/json; charset=utf-8", toJson(o)); }

    static Reply html(String title, String body) {
        return text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:8px}button{margin:2px;min-width:44px;height:36px}"
                + "button:disabled{background:#ccc}table{border-collapse:collapse}td{border:1px solid #999;padding:4px}</style>"
                + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object x : (List<?>) o) {
                if (b.length() > 1) b.append(',');
                b.append(toJson(x));
            }
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    /** Escapes text for XML and HTML. */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Escapes a double-quoted HTML attribute holding JavaScript (single quotes stay readable). */
    static String attr(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** A JavaScript string literal in single quotes. */
    static String js(String s) { return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'"; }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** yyyyMMdd or yyyy-MM-dd; null if neither. */
    static LocalDate ymd(String s) {
        try {
            return s.length() == 8 ? LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE) : LocalDate.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    /** Minutes of the day to HH:mm. */
    static String clock(int m) { return String.format("%02d:%02d", m / 60, m % 60); }

    /** A duration in minutes to HH:mm (hours may pass 24). */
    static String dur(long m) { return String.format("%02d:%02d", m / 60, m % 60); }

    static long minutesUntil(LocalDateTime t) { return Math.max(0, Duration.between(LocalDateTime.now(), t).toMinutes()); }

    static <T> List<T> page(List<T> all, Req r) {
        int page = Math.max(1, num(r.p("page").isEmpty() ? r.p("Page") : r.p("page")));
        int rows = num(r.p("rows"));
        if (rows <= 0) rows = 100;
        int from = Math.min(all.size(), (page - 1) * rows);
        return all.subList(from, Math.min(all.size(), from + rows));
    }

    static String pageNo(Req r) {
        int page = num(r.p("page").isEmpty() ? r.p("Page") : r.p("page"));
        return String.valueOf(Math.max(1, page));
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
