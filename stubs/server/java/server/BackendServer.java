// Stands in for the app's backend: REST API, IM relay, RTC channel registry, OSS uploads and H5 pages on one local port.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves every request on one loopback HttpServer through serve, which chooses by path: object
 * uploads and downloads under the bucket prefix, IM relay and RTC registry calls, STS credentials,
 * generated PNG, HTML and APK bodies, and otherwise a handler from routes (filled by Api's
 * register), whose result or ApiError becomes a JSON envelope of code, msg and data. The State and
 * the relay, channel and object maps are guarded by locking on the current state object, which
 * reset replaces with a fresh load of the data file.
 */
public class BackendServer {
    static final int OK = 200;
    static final int LOGIN_LOST = 401;
    static final String BUCKET = "oss";

    interface Handler {
        Object handle(Req r);
    }

    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        State.User user;
        String device = "";

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        State.User me() {
            if (user == null) throw new ApiError(LOGIN_LOST, "Please log in again", null);
            return user;
        }
    }

    static class ImMessage {
        long message_id;
        String sender_id, target_id, object_name, content;
        int conversation_type;
        long sent_time;
    }

    static class Sts {
        String id, secret, token;
        long expires;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    State state;
    final Map<String, Handler> routes = new HashMap<>();
    final List<ImMessage> im = new ArrayList<>();
    final Map<String, Set<String>> chatRooms = new HashMap<>();
    final Map<String, String> imConnections = new HashMap<>();
    final Map<String, Set<Integer>> channels = new LinkedHashMap<>();
    final Map<String, Set<Integer>> audience = new LinkedHashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();
    final Map<String, Sts> sts = new HashMap<>();
    /** A path's next answer waits until its latch is counted down (at most 20 s): one slow answer, as on a slow network. */
    public final Map<String, CountDownLatch> slowAnswers = new ConcurrentHashMap<>();
    private long nextMessage = 1;
    private final int port;

    private BackendServer(int port) throws IOException {
        state = load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        new Api(this).register();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    private State load() throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(dataFile().toPath()), StandardCharsets.UTF_8)) {
            return new State(r, gson);
        }
    }

    /** Back to the seed state of the data file, for a run that starts anew (the tests: one a test). */
    public void reset() {
        try {
            State fresh = load();
            synchronized (state) {
                routes.clear();
                im.clear();
                chatRooms.clear();
                imConnections.clear();
                channels.clear();
                audience.clear();
                objects.clear();
                objectTypes.clear();
                sts.clear();
                slowAnswers.clear();
                state = fresh;
                new Api(this).register();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File dataFile() {
        String[] tries = {"stubs/server/data.json", "../stubs/server/data.json", "data.json"};
        for (String t : tries) {
            File f = new File(t);
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/data.json not found from " + new File("").getAbsolutePath());
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }

    String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path == null ? "" : path;
        return getBaseUrl() + path;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("PUT") && path.startsWith(BUCKET + "/")) {
                putObject(ex, path.substring(BUCKET.length() + 1), body);
                return;
            }
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            if (path.startsWith("im/") || path.startsWith("rtc/")) {
                synchronized (state) {
                    Object out = path.startsWith("im/") ? relay(path.substring(3), r) : registry(path.substring(4), r);
                    if (out == null) send(ex, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, "application/json", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("oss/sts")) {
                send(ex, 200, "application/json", gson.toJson(issueSts()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(BUCKET + "/")) {
                byte[] data;
                String type;
                synchronized (state) {
                    data = objects.get(path.substring(BUCKET.length() + 1));
                    type = objectTypes.get(path.substring(BUCKET.length() + 1));
                }
                if (data == null) send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type, data);
            } else if (path.startsWith("img/")) {
                send(ex, 200, "image/png", placeholder(path));
            } else if (path.startsWith("h5/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring(3), r.s("lang")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(9)));
            } else if (path.equals("billing/purchase")) {
                synchronized (state) {
                    state.purchases.put(r.s("purchase_token"), r.s("product_id"));
                }
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                Handler h = routes.get(path);
                if (h == null) {
                    send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                CountDownLatch slow = slowAnswers.remove(path);
                if (slow != null) slow.await(20, TimeUnit.SECONDS);
                Map<String, Object> env = new LinkedHashMap<>();
                synchronized (state) {
                    r.user = authenticate(ex, r);
                    String device = ex.getRequestHeaders().getFirst("device_id");
                    if (device != null) r.device = device;
                    if (r.user != null) r.user.last_active = State.now();
                    try {
                        Object data = h.handle(r);
                        env.put("code", OK);
                        env.put("msg", "success");
                        env.put("data", data);
                    } catch (ApiError e) {
                        env.put("code", e.code);
                        env.put("msg", e.getMessage());
                        env.put("data", e.data);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private State.User authenticate(HttpExchange ex, Req r) {
        List<String> candidates = new ArrayList<>();
        candidates.add(r.s("token"));
        for (List<String> values : ex.getRequestHeaders().values()) {
            for (String v : values) candidates.add(v.startsWith("Bearer ") ? v.substring(7) : v);
        }
        for (String c : candidates) {
            String id = state.tokens.get(c);
            if (id != null) return state.users.get(id);
        }
        return null;
    }

    private Object relay(String op, Req r) {
        String me = state.imTokens.get(r.s("token"));
        if (me == null) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        switch (op) {
            case "connect":
                if (!r.s("connection").isEmpty()) imConnections.put(me, r.s("connection"));
                out.put("user_id", me);
                return out;
            case "send": {
                ImMessage m = postMessage(me, r.s("target_id"), r.i("conversation_type", 1), r.s("object_name"), r.s("content"));
                out.put("message_id", m.message_id);
                out.put("sent_time", m.sent_time);
                return out;
            }
            case "poll": {
                String latest = imConnections.get(me);
                if (latest != null && !r.s("connection").isEmpty() && !latest.equals(r.s("connection"))) {
                    out.put("kicked", true);
                    return out;
                }
                long after = Long.parseLong(r.s("after").isEmpty() ? "0" : r.s("after"));
                List<ImMessage> list = new ArrayList<>();
                for (ImMessage m : im) {
                    if (m.message_id <= after || m.sender_id.equals(me)) continue;
                    boolean toMe = m.conversation_type != 4 && m.target_id.equals(me);
                    Set<String> members = chatRooms.get(m.target_id);
                    if (toMe || (m.conversation_type == 4 && members != null && members.contains(me))) list.add(m);
                }
                out.put("messages", list);
                return out;
            }
            case "chatroom/join":
                chatRooms.computeIfAbsent(r.s("room_id"), k -> new LinkedHashSet<>()).add(me);
                return out;
            case "chatroom/quit":
                Set<String> members = chatRooms.get(r.s("room_id"));
                if (members != null) members.remove(me);
                return out;
            default:
                return out;
        }
    }

    /** Puts a message on the IM relay, as a client's send does. */
    ImMessage postMessage(String from, String to, int conversationType, String objectName, String content) {
        ImMessage m = new ImMessage();
        m.message_id = nextMessage++;
        m.sender_id = from;
        m.target_id = to;
        m.conversation_type = conversationType;
        m.object_name = objectName;
        m.content = content;
        m.sent_time = System.currentTimeMillis();
        im.add(m);
        return m;
    }

    private Object registry(String op, Req r) {
        Set<Integer> users = channels.computeIfAbsent(r.s("channel"), k -> new LinkedHashSet<>());
        Set<Integer> watching = audience.computeIfAbsent(r.s("channel"), k -> new LinkedHashSet<>());
        if (op.equals("join")) {
            users.add(r.i("uid", 0));
            if (r.i("role", 1) == 2) watching.add(r.i("uid", 0));
            else watching.remove(r.i("uid", 0));
        }
        if (op.equals("leave")) {
            users.remove(r.i("uid", 0));
            watching.remove(r.i("uid", 0));
            return new LinkedHashMap<>();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        List<Integer> broadcasters = new ArrayList<>(users);
        broadcasters.removeAll(watching);
        out.put("users", broadcasters);
        return out;
    }

    private Map<String, Object> issueSts() {
        Sts s = new Sts();
        s.id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        s.secret = UUID.randomUUID().toString().replace("-", "");
        s.token = UUID.randomUUID().toString();
        s.expires = System.currentTimeMillis() + 3600_000L;
        synchronized (state) {
            sts.put(s.id, s);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("StatusCode", 200);
        out.put("AccessKeyId", s.id);
        out.put("AccessKeySecret", s.secret);
        out.put("SecurityToken", s.token);
        out.put("Expiration", f.format(new Date(s.expires)));
        return out;
    }

    private void putObject(HttpExchange ex, String key, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        // Only the key id between "OSS " and the first colon is read, then matched against an
        // issued STS entry, its token and its expiry; the signature after the colon is never
        // checked, unlike OSS, which rejects a request whose signature does not match.
        String id = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 0 ? auth.substring(4, auth.indexOf(':')) : "";
        Sts s;
        synchronized (state) {
            s = sts.get(id);
        }
        if (s == null || !s.token.equals(token) || s.expires < System.currentTimeMillis()) {
            ossError(ex, 403, "InvalidAccessKeyId", "The security token is not valid.");
            return;
        }
        byte[] md5 = md5(body);
        String contentMd5 = ex.getRequestHeaders().getFirst("Content-MD5");
        if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
            ossError(ex, 400, "InvalidDigest", "The Content-MD5 you specified was invalid.");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        synchronized (state) {
            objects.put(URLDecoder.decode(key, "UTF-8"), body);
            objectTypes.put(URLDecoder.decode(key, "UTF-8"), type == null ? "application/octet-stream" : type);
        }
        StringBuilder etag = new StringBuilder();
        for (byte b : md5) etag.append(String.format("%02X", b));
        ex.getResponseHeaders().add("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        send(ex, 200, "application/octet-stream", new byte[0]);
    }

    private void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String rid = UUID.randomUUID().toString();
        ex.getResponseHeaders().add("x-oss-request-id", rid);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + rid + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String page(String name, String lang) {
        String title = name.replace(".html", "").replace('_', ' ');
        title = title.isEmpty() ? "Page" : Character.toUpperCase(title.charAt(0)) + title.substring(1);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>This page stands in for the app's web page \"" + name + "\" (language " + (lang.isEmpty() ? "default" : lang)
                + ").</p></body></html>";
    }

    private byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("assets/version.txt");
            entry.setTime(0); // one file: every download gives the same bytes
            zip.putNextEntry(entry);
            zip.write((name + " " + state.seed.version.get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
