// Stand-in for the game's player server (SSApi), on LocalServer. It makes keys at register and keeps each
// player's meta, the counters and the events' applications, and answers from them:
//   POST /player/register/ {realm, device_id}, /player/connect/{facebook|kakao}/register/ {realm, user_id, ...}
//                                         {public_key, private_key, name, realm, new}
//   POST /player/set_meta/ {value, private_key, key, getkey, _tag}   {success, <getkey>: {<getkey>: value}, _tag}
//   GET  /player/get_meta?public_key=&key=                           {<key>: value}
//   POST /player/clear_meta/ {private_key, key}                      {success}
//   POST /player/connect/{facebook|kakao}/meta/ {key, user_id, _tag} {<key>: value, _tag}
//   POST /player/connect/kakao/payment/ {user_id, price, ...}        {success}: a known user, a numeric price
//   GET|POST /counter/<key> {value}                                  {value}
//   GET  /event/?public_key=&realm=                                  [{id, allow_multiple, applied_count}]
//   GET  /event/apply/?private_key=&event_id=                        {success, count}
package stubs;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerServer {
    static final class Player {
        String publicKey, privateKey, name, realm;
        final Map<String, String> meta = new HashMap<>();
        final Map<Integer, Integer> applied = new HashMap<>();
    }

    /** Players by "device/<realm>/<device_id>" or "<facebook|kakao>/<user_id>". */
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static final Map<String, Integer> counters = new HashMap<>();
    /** The events of each realm: id to allow_multiple. */
    public static final Map<String, Map<Integer, Boolean>> events = new HashMap<>();

    /** Starts LocalServer with the player server's paths; returns its base URL. */
    public static String start() throws Exception {
        String base = LocalServer.url();
        LocalServer.route("/player/register/", r -> register("device/" + form(r, "realm") + "/" + form(r, "device_id"), form(r, "realm")));
        LocalServer.route("/player/connect/", r -> {
            String[] parts = r.path.split("/");
            String kind = parts[3];
            if (parts[4].equals("register")) {
                return register(kind + "/" + form(r, "user_id"), form(r, "realm"));
            }
            Player player = players.get(kind + "/" + form(r, "user_id"));
            if (parts[4].equals("payment")) {
                return json(new JSONObject().put("success", player != null && form(r, "price").matches("[0-9.]+")));
            }
            if (player == null) {
                return LocalServer.Response.text(404, "no such user");
            }
            String key = form(r, "key");
            return json(new JSONObject().put(key, player.meta.get(key)).put("_tag", form(r, "_tag")));
        });
        LocalServer.route("/player/set_meta/", r -> {
            Player player = byKey(form(r, "private_key"), false);
            if (player == null) {
                return json(new JSONObject().put("success", false));
            }
            player.meta.put(form(r, "key"), form(r, "value"));
            String getKey = form(r, "getkey");
            return json(new JSONObject().put("success", true).put("_tag", form(r, "_tag"))
                    .put(getKey, new JSONObject().put(getKey, player.meta.get(getKey))));
        });
        LocalServer.route("/player/get_meta", r -> {
            Player player = byKey(query(r, "public_key"), true);
            String key = query(r, "key");
            return player == null ? LocalServer.Response.text(404, "no such player")
                    : json(new JSONObject().put(key, player.meta.get(key)));
        });
        LocalServer.route("/player/clear_meta/", r -> {
            Player player = byKey(form(r, "private_key"), false);
            return json(new JSONObject().put("success", player != null && player.meta.remove(form(r, "key")) != null));
        });
        LocalServer.route("/counter/", r -> {
            String key = Uri.decode(r.path.substring("/counter/".length()));
            synchronized (counters) {
                if (r.method.equals("POST")) {
                    counters.merge(key, Integer.parseInt(form(r, "value")), Integer::sum);
                }
                return json(new JSONObject().put("value", counters.getOrDefault(key, 0)));
            }
        });
        LocalServer.route("/event/", r -> {
            Player player = byKey(query(r, "public_key"), true);
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Boolean> e : events.getOrDefault(query(r, "realm"), Map.of()).entrySet()) {
                list.put(new JSONObject().put("id", e.getKey()).put("allow_multiple", e.getValue())
                        .put("applied_count", player == null ? 0 : player.applied.getOrDefault(e.getKey(), 0)));
            }
            return json(list);
        });
        LocalServer.route("/event/apply/", r -> {
            Player player = byKey(query(r, "private_key"), false);
            int id = Integer.parseInt(query(r, "event_id"));
            Boolean multiple = player == null ? null : events.getOrDefault(player.realm, Map.of()).get(id);
            if (multiple == null || (!multiple && player.applied.containsKey(id))) {
                return json(new JSONObject().put("success", false));
            }
            return json(new JSONObject().put("success", true).put("count", player.applied.merge(id, 1, Integer::sum)));
        });
        return base;
    }

    private static synchronized LocalServer.Response register(String id, String realm) throws Exception {
        if (realm == null || realm.isEmpty()) {
            return LocalServer.Response.text(400, "no realm");
        }
        boolean isNew = !players.containsKey(id);
        Player player = players.computeIfAbsent(id, k -> new Player());
        if (isNew) {
            int n = players.size();
            player.publicKey = "pub" + n;
            player.privateKey = "priv" + n;
            player.name = "player" + n;
            player.realm = realm;
        }
        return json(new JSONObject().put("public_key", player.publicKey).put("private_key", player.privateKey)
                .put("name", player.name).put("realm", player.realm).put("new", isNew));
    }

    private static synchronized Player byKey(String key, boolean isPublic) {
        for (Player p : players.values()) {
            if ((isPublic ? p.publicKey : p.privateKey).equals(key)) {
                return p;
            }
        }
        return null;
    }

    private static String form(LocalServer.Request r, String name) {
        String value = r.formParameters().getQueryParameter(name);
        return value == null ? "" : value;
    }

    private static String query(LocalServer.Request r, String name) {
        return r.queryParameters().getQueryParameter(name);
    }

    private static LocalServer.Response json(Object json) {
        return LocalServer.Response.json(json.toString());
    }

    public static synchronized void reset() {
        players.clear();
        counters.clear();
        events.clear();
        LocalServer.stop();
    }

    private PlayerServer() {
    }
}
