/* Stand-in for the remote servers the app calls: the service API (invitation codes, prizes, collect,
 * login, feedback), the geocoder, the plugin policy service and file downloads, in one small HTTP
 * server on 127.0.0.1. Every answer is worked out from the request and what earlier requests left
 * behind. The app reaches it when the system property "magic.server" holds getBaseUrl().
 *
 * Start it alone: java -cp stubs/target/classes:<android-all jar> stubs.server.LocalServer PORT DIR
 * (org.json comes from android-all). */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {

    /** Days of use each prize level is worth; one level for each friend who used the device's code. */
    private static final int DAYS_PER_LEVEL = 7;
    private static final int MAX_LEVELS = 30;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File filesDir;

    // State left by earlier requests.
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private final Map<String, String> uploadedCodes = new HashMap<String, String>();   // device -> code it used
    private final Map<String, Integer> invitations = new HashMap<String, Integer>();   // code -> devices that used it
    private final Map<String, Long> claimedLevels = new HashMap<String, Long>();       // device -> levels claimed
    private final Map<String, Integer> collects = new HashMap<String, Integer>();      // device -> collects
    private final Set<String> feedbacks = new HashSet<String>();

    private LocalServer(HttpServer server, ExecutorService executor, File filesDir) {
        this.server = server;
        this.executor = executor;
        this.filesDir = filesDir;
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) serving downloads from filesDir. */
    public static LocalServer start(int port, File filesDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        final LocalServer local = new LocalServer(http, executor, filesDir);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    local.dispatch(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
        http.setExecutor(executor);
        http.start();
        return local;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** How many requests this server has answered on the path. */
    public synchronized int getRequestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        File dir = new File(args.length > 1 ? args[1] : ".");
        LocalServer server = start(port, dir);
        System.out.println("Serving " + dir.getAbsolutePath() + " at " + server.getBaseUrl());
        System.out.println("Point the app at it with -Dmagic.server=" + server.getBaseUrl());
    }

    private void dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requestCounts.put(path, getRequestCount(path) + 1);
        }
        if (path.startsWith("/activity/progress")) {
            progressPage(exchange);
        } else if (path.startsWith("/activity/")) {
            JSONObject answer = activity(path.substring("/activity/".length()), readJson(exchange), getBaseUrl());
            sendJson(exchange, answer);
        } else if (path.equals("/feedback/submit")) {
            sendJson(exchange, feedback(readJson(exchange)));
        } else if (path.equals("/api/coder/regeo")) {
            sendJson(exchange, regeo(query(exchange)));
        } else if (path.equals("/apull/policy")) {
            sendJson(exchange, policy(readJson(exchange)));
        } else {
            download(exchange, path);
        }
    }

    // ---- service API ----

    private synchronized JSONObject activity(String name, JSONObject request, String base) throws JSONException {
        if ("login".equals(name)) {
            String qid = request.optString("qid", "");
            if (qid.length() == 0) {
                return error(1001, "not logged in");
            }
            JSONObject share = new JSONObject();
            share.put("title", "Invite your friends");
            share.put("desc", "Invitation from user " + qid);
            share.put("icon", base + "/share/icon.png");
            share.put("webUrl", base + "/activity/progress?qid=" + qid);
            JSONObject data = new JSONObject();
            data.put("share", share);
            return ok(data);
        }

        String device = deviceKey(request);
        if (device == null) {
            return error(1, "no device info");
        }
        String ownCode = invitationCode(device);

        if ("upload".equals(name)) {
            String code = request.optString("invitation_code", "").trim().toUpperCase();
            if (!code.matches("[0-9A-Z]{8}")) {
                return error(2, "invalid invitation code");
            }
            if (code.equals(ownCode)) {
                return error(3, "own invitation code");
            }
            if (uploadedCodes.containsKey(device)) {
                return error(4, "invitation code already used on this device");
            }
            uploadedCodes.put(device, code);
            Integer count = invitations.get(code);
            invitations.put(code, count == null ? 1 : count + 1);
            return ok(null);
        }

        int levels = reachedLevels(ownCode);
        long claimed = claimedLevels.containsKey(device) ? claimedLevels.get(device) : 0L;

        if ("prize".equals(name)) {
            JSONArray prizes = new JSONArray();
            for (int level = 1; level <= levels; level++) {
                if ((claimed & (1L << (level - 1))) == 0) {
                    JSONObject prize = new JSONObject();
                    prize.put("prize_level", level);
                    prize.put("value", DAYS_PER_LEVEL);
                    prizes.put(prize);
                }
            }
            JSONObject data = new JSONObject();
            data.put("invitation_code", ownCode);
            data.put("banner_url", base + "/prize_banner.png");
            data.put("prize_url", base + "/activity/progress?code=" + ownCode);
            data.put("flag", 1);
            data.put("share_number", levels);
            data.put("prize_list", prizes);
            return ok(data);
        }
        if ("prizecb".equals(name)) {
            long level = request.optLong("prize_level", 0);
            long reached = (1L << levels) - 1;
            if (level <= 0 || (level & ~reached) != 0) {
                return error(2, "prize level not reached");
            }
            claimedLevels.put(device, claimed | level);
            return ok(null);
        }
        if ("collect".equals(name)) {
            Integer count = collects.get(device);
            collects.put(device, count == null ? 1 : count + 1);
            JSONObject data = new JSONObject();
            data.put("collect_count", collects.get(device));
            return ok(data);
        }
        return error(404, "unknown api " + name);
    }

    private int reachedLevels(String code) {
        Integer count = invitations.get(code);
        return count == null ? 0 : Math.min(count, MAX_LEVELS);
    }

    private synchronized void progressPage(HttpExchange exchange) throws IOException {
        String code = query(exchange).get("code");
        String text = code == null ? "No invitation code."
                : reachedLevels(code) + " friends used invitation code " + code + ".";
        send(exchange, 200, "text/html; charset=utf-8", ("<html><body><p>" + text + "</p></body></html>").getBytes("UTF-8"));
    }

    /** The device as the requests name it: its IMEI, MAC address and CPU serial together. */
    private static String deviceKey(JSONObject request) {
        String imei = request.optString("imei", "");
        String mac = request.optString("mac_addr", "");
        String cpu = request.optString("cpu_serial", "");
        if (imei.length() == 0 && mac.length() == 0 && cpu.length() == 0) {
            return null;
        }
        return imei + "|" + mac + "|" + cpu;
    }

    /** A device's own invitation code: the first 8 hex digits of the md5 of its key. */
    static String invitationCode(String device) {
        return md5(device).substring(0, 8).toUpperCase();
    }

    private synchronized JSONObject feedback(JSONObject request) throws JSONException {
        String content = request.optString("content", "").trim();
        if (content.length() < 5) {
            return error(1, "feedback is too short");
        }
        String key = request.optString("package", "") + "\n" + content;
        if (!feedbacks.add(key)) {
            return error(2, "this feedback was already submitted");
        }
        JSONObject data = new JSONObject();
        data.put("id", feedbacks.size());
        return ok(data);
    }

    // ---- geocoder ----

    /**
     * The area of a location: a six-digit code whose first two digits come from the whole degrees
     * of the latitude and the next two from those of the longitude (the last two "00").
     */
    private static JSONObject regeo(Map<String, String> query) throws JSONException {
        JSONObject answer = new JSONObject();
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("lng"));
        } catch (Exception e) {
            answer.put("status", "10001");
            answer.put("info", "missing or bad lat/lng");
            return answer;
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            answer.put("status", "10002");
            answer.put("info", "location out of range");
            return answer;
        }
        String adcode = String.format("%02d%02d00", (int) Math.abs(lat) % 100, (int) Math.abs(lng) % 100);
        JSONObject component = new JSONObject();
        component.put("adcode", adcode);
        component.put("lat", lat);
        component.put("lng", lng);
        JSONObject result = new JSONObject();
        result.put("addressComponent", component);
        answer.put("status", "10000");
        answer.put("result", result);
        return answer;
    }

    // ---- plugin policy ----

    /**
     * The client strategy for an "_upgradectrl" product: base64 of {"data": ...}, where data names the
     * client that asked and lists the plugin files this server offers (path, size, md5).
     */
    private JSONObject policy(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("req_id", request.optInt("req_id"));
        String product = request.optString("product", "");
        if (!"cli_stgy".equals(request.optString("combo")) || !product.endsWith("_upgradectrl")) {
            answer.put("error_code", 1);
            answer.put("error_msg", "unknown product or combo");
            return answer;
        }
        JSONObject query = new JSONObject();
        String encodedQuery = request.optString("client_strategy_query", "");
        if (encodedQuery.length() > 0) {
            query = new JSONObject(new String(Base64.getDecoder().decode(encodedQuery), "UTF-8"));
        }
        JSONObject data = new JSONObject();
        data.put("product", product);
        data.put("mid", request.optString("mid"));
        data.put("client_version", request.optString("client_version"));
        data.put("apull_sdk_version", query.optString("apull_sdk_version"));
        JSONArray plugins = new JSONArray();
        if (filesDir != null) {
            listApks(filesDir, "/", plugins);
        }
        data.put("plugins", plugins);
        JSONObject strategy = new JSONObject();
        strategy.put("data", data.toString());
        answer.put("error_code", 0);
        answer.put("client_strategy_result", Base64.getEncoder().encodeToString(strategy.toString().getBytes("UTF-8")));
        return answer;
    }

    /** Every .apk file under dir: its download path, size and md5. */
    private static void listApks(File dir, String path, JSONArray plugins) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listApks(file, path + file.getName() + "/", plugins);
            } else if (file.getName().endsWith(".apk")) {
                JSONObject plugin = new JSONObject();
                plugin.put("path", path + file.getName());
                plugin.put("size", file.length());
                plugin.put("md5", md5(readFile(file)));
                plugins.put(plugin);
            }
        }
    }

    // ---- downloads ----

    private void download(HttpExchange exchange, String path) throws IOException {
        File file = filesDir == null ? null : new File(filesDir, path);
        if (file == null || path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
            return;
        }
        byte[] bytes = readFile(file);
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : path.endsWith(".png") ? "image/png"
                : path.endsWith(".json") ? "application/json" : "application/octet-stream";
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        send(exchange, 200, type, bytes);
    }

    // ---- helpers ----

    private static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("error", 0);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("error", code);
        answer.put("msg", msg);
        return answer;
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
        return body.length() == 0 ? new JSONObject() : new JSONObject(body);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            return md5(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
