// Stand-in for the game's patch and web-log servers, on LocalServer. It holds each app's files, latest
// version and events, and computes from them what the patcher asks for:
//   GET  /info?cms_id=&app_id=      {"version", "list": {"url", "md5", "file"}, "events": [{"id", "image", "link"}]}
//   GET  /list/<cms>/<app>          {"data": [{"url", "checksum"}], "remove": [names]}
//   GET  /files/<cms>/<app>/<name>  the file
//   POST /log                       the web log (form field data); answers 200, or logStatus
package stubs;

import android.net.Uri;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PatchServer {
    public static final class App {
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> eventLinks = new LinkedHashMap<>();
        public final List<String> removals = new ArrayList<>();
        public String version = "";
    }

    private static final Map<String, App> apps = new LinkedHashMap<>();
    public static volatile int logStatus = 200;

    public static App app(String cmsId, String appId) {
        synchronized (apps) {
            return apps.computeIfAbsent(cmsId + "/" + appId, k -> new App());
        }
    }

    /** Starts LocalServer with the patch and log paths; returns its base URL. */
    public static String start() throws Exception {
        String base = LocalServer.url();
        LocalServer.route("/info", r -> {
            Uri uri = r.queryParameters();
            String cms = uri.getQueryParameter("cms_id");
            String appId = uri.getQueryParameter("app_id");
            App app = app(cms, appId);
            String list = list(base, cms, appId).toString();
            String md5 = md5(list.getBytes(StandardCharsets.UTF_8));
            JSONArray events = new JSONArray();
            for (Map.Entry<String, String> e : app.eventLinks.entrySet()) {
                events.put(new JSONObject().put("id", e.getKey()).put("link", e.getValue())
                        .put("image", base + "/files/" + cms + "/" + appId + "/" + e.getKey()));
            }
            return LocalServer.Response.json(new JSONObject().put("version", app.version)
                    .put("list", new JSONObject().put("url", base + "/list/" + cms + "/" + appId)
                            .put("md5", md5).put("file", "list_" + md5 + ".json"))
                    .put("events", events).toString());
        });
        LocalServer.route("/list/", r -> {
            String[] parts = r.path.split("/");
            return LocalServer.Response.json(list(base, parts[2], parts[3]).toString());
        });
        LocalServer.route("/files/", r -> {
            String[] parts = r.path.split("/", 5);
            byte[] bytes = app(parts[2], parts[3]).files.get(parts[4]);
            return bytes == null ? LocalServer.Response.text(404, "no file")
                    : new LocalServer.Response(200, "application/octet-stream", bytes);
        });
        LocalServer.route("/log", r -> LocalServer.Response.text(logStatus, "ok"));
        return base;
    }

    private static JSONObject list(String base, String cms, String appId) throws Exception {
        App app = app(cms, appId);
        JSONArray data = new JSONArray();
        for (Map.Entry<String, byte[]> f : app.files.entrySet()) {
            if (!app.eventLinks.containsKey(f.getKey())) {
                data.put(new JSONObject().put("url", base + "/files/" + cms + "/" + appId + "/" + f.getKey())
                        .put("checksum", md5(f.getValue())));
            }
        }
        return new JSONObject().put("data", data).put("remove", new JSONArray(app.removals));
    }

    public static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    public static void reset() {
        synchronized (apps) {
            apps.clear();
        }
        logStatus = 200;
        LocalServer.stop();
    }

    private PatchServer() {
    }
}
