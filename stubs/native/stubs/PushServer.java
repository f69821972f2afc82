// Stand-in for the push side's servers, on LocalServer: the image host that a push's img_url names, and the
// SS push server that SSPush's client tells the device's FCM token and the push events:
//   GET  /push/img/<name>                                    the image bytes held under <name> (404 if none)
//   POST /push/token {app_id, token, push_enabled, foreground}   {success}: keeps the app's token and setting
//   POST /push/event {app_id, token, event}                  {success}: appends the event to the app's list
// (FCM itself is stood in for by the tests handing the message to the app's service as FCM would.)
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PushServer {
    /** Images by name, served under /push/img/. */
    public static final Map<String, byte[]> images = new HashMap<>();
    /** Each app's last token registration: app_id to the JSON it sent. */
    public static final Map<String, JSONObject> tokens = new HashMap<>();
    /** Each app's events, in order. */
    public static final Map<String, List<String>> events = new HashMap<>();

    /** Starts LocalServer with the push paths; returns its base URL for the push server (<base>/push). */
    public static String start() throws Exception {
        String base = LocalServer.url();
        LocalServer.route("/push/img/", r -> {
            byte[] image = images.get(r.path.substring("/push/img/".length()));
            return image == null ? LocalServer.Response.text(404, "no image") : new LocalServer.Response(200, "image/png", image);
        });
        LocalServer.route("/push/token", r -> {
            JSONObject body = new JSONObject(r.bodyText());
            if (body.optString("token").isEmpty()) {
                return LocalServer.Response.text(400, "no token");
            }
            synchronized (tokens) {
                tokens.put(body.getString("app_id"), body);
            }
            return LocalServer.Response.json("{\"success\":true}");
        });
        LocalServer.route("/push/event", r -> {
            JSONObject body = new JSONObject(r.bodyText());
            synchronized (events) {
                events.computeIfAbsent(body.getString("app_id"), k -> new ArrayList<>()).add(body.getString("event"));
            }
            return LocalServer.Response.json("{\"success\":true}");
        });
        return base + "/push";
    }

    public static List<String> events(String appId) {
        synchronized (events) {
            return new ArrayList<>(events.getOrDefault(appId, List.of()));
        }
    }

    private PushServer() {
    }
}
