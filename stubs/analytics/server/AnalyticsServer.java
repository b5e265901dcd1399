// Replacement for the analytics servers the library talks to, which cannot be reached here. On
// loopback it takes event uploads and decodes them back to events, keeps and prints them, serves
// the remote config it is given, answers the debug-session query and hands out SIDs.
package analytics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class AnalyticsServer {
    private static final String QUERY = "/event-analysis-server/query/filter/";

    private final HttpServer server;
    private final String secretKey;
    /** Every event received, in order. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    /** The number of events in each upload. */
    public final List<Integer> batches = Collections.synchronizedList(new ArrayList<>());
    /** The form of every config request. */
    public final List<Map<String, String>> configRequests = Collections.synchronizedList(new ArrayList<>());
    /** The SIDs handed out. */
    public final List<String> sids = Collections.synchronizedList(new ArrayList<>());
    /** Debug sessions the server knows. */
    public final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
    /** The config data served, and the code it is served with; no config gives code 0. */
    public volatile JSONObject config = null;
    public volatile int configCode = 1;
    public volatile boolean print = false;

    public AnalyticsServer(int port, String secretKey) throws IOException {
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public AnalyticsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            if (path.equals("/upload")) {
                reply.put("code", 1).put("count", upload(form(body)));
            } else if (path.equals("/config")) {
                configRequests.add(form(body));
                reply.put("code", config == null ? 0 : configCode);
                if (config != null) {
                    reply.put("data", config);
                }
            } else if (path.startsWith(QUERY) && exchange.getRequestMethod().equals("PUT")) {
                reply.put("code", query(path.substring(QUERY.length()), form(body)));
            } else if (path.equals("/cg/sdk/getSid")) {
                new JSONObject(new String(body, StandardCharsets.UTF_8));
                String sid = UUID.randomUUID().toString();
                sids.add(sid);
                reply.put("code", 1).put("sid", sid);
            } else {
                status = 404;
                reply.put("code", 0).put("msg", "no such path");
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject(Map.of("code", 0, "msg", String.valueOf(e)));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** data_list is Base64 of the JSON array of events, gzipped when gzip is 1. */
    private int upload(Map<String, String> form) throws Exception {
        byte[] data = Base64.getDecoder().decode(form.get("data_list"));
        if ("1".equals(form.get("gzip"))) {
            data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
        }
        JSONArray list = new JSONArray(new String(data, StandardCharsets.UTF_8));
        batches.add(list.length());
        for (int i = 0; i < list.length(); i++) {
            JSONObject event = list.getJSONObject(i);
            events.add(event);
            if (print) {
                System.out.println("server received: " + event);
            }
        }
        return list.length();
    }

    /** 100 for a known session asked with a valid token, 403 for a bad token, 404 otherwise. */
    private int query(String session, Map<String, String> form) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>(form);
        String token = fields.remove("token");
        fields.put("secretkey", secretKey);
        StringBuilder text = new StringBuilder();
        fields.values().forEach(text::append);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(token)) {
            return 403;
        }
        return sessions.contains(session) ? 100 : 404;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Arguments: port (default 8080), secret key, then debug sessions it knows. */
    public static void main(String[] args) throws Exception {
        AnalyticsServer server = new AnalyticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "YOUR_SECRET_KEY");
        for (int i = 2; i < args.length; i++) {
            server.sessions.add(args[i]);
        }
        server.print = true;
        server.start();
        System.out.println("analytics server on " + server.url());
    }
}
