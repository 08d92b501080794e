package stubserver;

// Stand-in for the app's backend hosts (api.*, admin.*, media.example, tools.audio-convert.example), answering from
// stubs/server/data.json. The converter does not transcode: it stores the uploaded file and serves it as it came.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {
    private static final String PASSWORD = "backend";
    private static final String MEDIA = "http://media.example/public";
    private static boolean started;
    /** Set by a caller for a slow network: each answer waits this many milliseconds. */
    public static volatile long delay;
    /** Set by a caller for a backend that is down: connections are dropped unanswered. */
    public static volatile boolean down;

    private final JSONObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, Map<String, String>> tokens = new HashMap<>();

    BackendServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the server once; if the ports are taken, another instance is taken to serve. */
    public static synchronized void ensureRunning() throws Exception {
        if (started) return;
        final Exception[] failure = new Exception[1];
        // started from a daemon thread, so the server threads are daemons and never keep a JVM alive
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        t.join();
        if (failure[0] instanceof java.net.BindException) {
            System.out.println("BackendServer: ports 80/443 taken, using the server already running");
        } else if (failure[0] != null) {
            throw failure[0];
        }
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("BackendServer: listening on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.sleep(Long.MAX_VALUE);
    }

    /** The token last reported for a doctor and telephone_style ("1" Huawei, "2" Xiaomi), or null. */
    public static String token(String doctorId, String style) {
        synchronized (tokens) {
            Map<String, String> m = tokens.get(doctorId);
            return m == null ? null : m.get(style);
        }
    }

    private static void start() throws Exception {
        BackendServer handler = new BackendServer(new JSONObject(
                new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", handler);
        https.createContext("/", handler);
        // answers run side by side on daemon threads, so a delayed answer holds up no other
        Executor executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if (down) {
            ex.close();
            return;
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            if (path.startsWith("/public/")) {
                serveFile(ex, path);
                return;
            }
            // the api hosts take their forms (user names, passwords, ids) over https only
            if (!(ex instanceof HttpsExchange) && !path.equals("/convert")) {
                send(ex, 403, "text/plain; charset=utf-8", "请使用 https".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String reply;
            synchronized (this) {
                if (path.equals("/convert")) {
                    reply = convert(body);
                } else if (path.equals("/answer/submit")) {
                    reply = submit(form(body));
                } else {
                    reply = service(form(body));
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String service(Map<String, String> f) throws JSONException {
        String service = String.valueOf(f.get("service"));
        String id = f.get("id");
        switch (service) {
            case "App.DoctorApp.Login": {
                JSONObject d = find("doctors", "username", f.get("username"));
                if (d == null || !d.getString("password").equals(f.get("password"))) {
                    return fail("用户名或密码错误");
                }
                return ok(pick(d, "userName", "userId", "avatar", "wgQrcode", "title", "position"));
            }
            case "App.DoctorApp.Info": {
                JSONObject d = find("doctors", "userId", id);
                if (d == null) return fail("用户不存在");
                JSONObject r = pick(d, "money", "moneyGot", "picket_money");
                r.put("toQuesCount", String.valueOf(questions(id, "1").length()));
                r.put("attenCount", String.valueOf(of("fans", "doctorId", id).length()));
                r.put("newsCount", String.valueOf(of("articles", "doctorId", id).length()));
                return ok(r);
            }
            case "App.DoctorApp.Influence": {
                if (find("doctors", "userId", id) == null) return fail("用户不存在");
                int answered = questions(id, "2").length();
                int fans = of("fans", "doctorId", id).length();
                JSONObject r = new JSONObject();
                r.put("doctorCount", answered * 20);
                r.put("newsCount", of("articles", "doctorId", id).length() * 8);
                r.put("fansCount", fans * 4);
                r.put("activityCount", (questions(id, null).length() + of("topics", "doctorId", id).length()) * 5);
                r.put("greetedCount", fans * 3 + answered * 5);
                return ok(r);
            }
            case "App.DoctorApp.QuestionList":
                return ok(list(questions(id, null), "id", "askerAvatar", "askerUserName", "money", "content",
                        "createTime", "state", "imgList"));
            case "App.DoctorApp.Question": {
                JSONObject q = find("questions", "id", f.get("questionId"));
                if (q == null) return fail("问题不存在");
                return ok(pick(q, "askerAvatar", "askerUserName", "createTime", "content", "state", "answer", "imgList"));
            }
            case "App.DoctorApp.TopicList": {
                JSONArray r = new JSONArray();
                JSONArray topics = page(of("topics", "doctorId", f.get("doctor_id")), f);
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject t = topics.getJSONObject(i);
                    JSONObject o = pick(t, "id", "title", "content", "img", "is_free", "status");
                    o.put("ids", join(t.getJSONArray("questions")));
                    r.put(o);
                }
                return ok(r);
            }
            case "App.DoctorApp.TopicQuestionList": {
                JSONObject t = find("topics", "id", f.get("topic_id"));
                if (t == null) return fail("专题不存在");
                JSONArray r = new JSONArray();
                JSONArray qs = t.getJSONArray("questions");
                for (int i = 0; i < qs.length(); i++) {
                    JSONObject q = find("questions", "id", qs.getString(i));
                    JSONObject o = pick(q, "askerAvatar", "askerUserName", "money", "content", "createTime", "state",
                            "imgList");
                    o.put("id", t.getString("id") + "_" + q.getString("id"));
                    o.put("questionId", q.getString("id"));
                    r.put(o);
                }
                return ok(r);
            }
            case "App.DoctorApp.AccountDetail":
                return ok(list(of("accounts", "user_id", id), "id", "user_id", "account_type", "money",
                        "picket_money", "amount", "add_up_time", "drop_reason"));
            case "App.DoctorApp.HotQuestion":
                return ok(data.getJSONArray("hot"));
            case "App.DoctorApp.FansList":
                return ok(list(page(of("fans", "doctorId", id), f), "userId", "avatar", "mobileNum", "userName"));
            case "App.DoctorApp.ArticleList": {
                JSONArray items = list(page(of("articles", "doctorId", f.get("doctorId")), f), "id", "content", "author",
                        "createTime", "rights", "image", "smallImage", "title");
                return ok(new JSONObject().put("items", items));
            }
            case "App.DoctorApp.Token": {
                synchronized (tokens) {
                    Map<String, String> m = tokens.get(f.get("doctor_id"));
                    if (m == null) tokens.put(f.get("doctor_id"), m = new HashMap<>());
                    m.put(value(f.get("telephone_style"), ""), value(f.get("access_token"), ""));
                }
                return ok(new JSONObject());
            }
            default:
                return fail("未知接口: " + service);
        }
    }

    /** SUBMIT: the question becomes answered with the uploaded audio's url. */
    private String submit(Map<String, String> f) throws JSONException {
        JSONObject q = find("questions", "id", f.get("question_id"));
        if (q == null || f.get("url") == null) {
            return new JSONObject().put("code", "0").put("msg", "问题不存在").toString();
        }
        q.put("state", "2");
        q.put("answer", f.get("url"));
        return new JSONObject().put("code", "1").toString();
    }

    /** Converter: keeps the "source" part as it came and answers the url it is served at. */
    private String convert(byte[] body) throws JSONException {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int start = s.indexOf("name=\"source\"");
        if (!s.startsWith("--") || start < 0) {
            return new JSONObject().put("msg", "缺少文件").toString();
        }
        String delimiter = "\r\n" + s.substring(0, s.indexOf("\r\n"));
        int content = s.indexOf("\r\n\r\n", start) + 4;
        int end = s.indexOf(delimiter, content);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(s.substring(start, content));
        String name = m.find() && !m.group(1).isEmpty() ? m.group(1) : "source";
        String path = "/public/upload/" + (uploads.size() + 1) + "_" + name;
        uploads.put(path, Arrays.copyOfRange(body, content, end));
        return new JSONObject().put("mp3", MEDIA + path.substring("/public".length())).toString();
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(path);
        }
        Path file = Paths.get("stubs/server", path);
        if (bytes == null && !path.contains("..") && Files.isRegularFile(file)) {
            bytes = Files.readAllBytes(file);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav"
                : path.endsWith(".amr") ? "audio/amr" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    private JSONArray of(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        JSONArray r = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) r.put(rows.getJSONObject(i));
        }
        return r;
    }

    /** A doctor's questions, all of them when state is null. */
    private JSONArray questions(String doctorId, String state) throws JSONException {
        JSONArray all = of("questions", "doctorId", doctorId);
        JSONArray r = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (state == null || all.getJSONObject(i).getString("state").equals(state)) r.put(all.getJSONObject(i));
        }
        return r;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    private static JSONArray list(JSONArray rows, String... keys) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = 0; i < rows.length(); i++) r.put(pick(rows.getJSONObject(i), keys));
        return r;
    }

    private static String join(JSONArray a) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) sb.append(i > 0 ? "," : "").append(a.getString(i));
        return sb.toString();
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("ret", "200").put("msg", "").put("data", data).toString();
    }

    private static String fail(String msg) throws JSONException {
        return new JSONObject().put("ret", "400").put("msg", msg).put("data", new JSONArray()).toString();
    }

    /** The rows of the asked page ("page" from 1, "perpage" rows each; 1 and 10 when not asked). */
    private static JSONArray page(JSONArray rows, Map<String, String> f) throws JSONException {
        int page = Integer.parseInt(value(f.get("page"), "1"));
        int per = Integer.parseInt(value(f.get("perpage"), "10"));
        JSONArray r = new JSONArray();
        for (int i = (page - 1) * per; i >= 0 && i < rows.length() && i < page * per; i++) {
            r.put(rows.get(i));
        }
        return r;
    }

    private static String value(String v, String otherwise) {
        return v == null || v.isEmpty() ? otherwise : v;
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
