// Stand-in for the studio's web pages that the about screens and the more-apps screen show, on LocalServer:
//   GET /pages/moreapps       the more-apps page (DSBridge): one entry per app in `apps`, each calling
//                             install({"package", "url"}), a close button calling close(), and _dsb.dsinit on load
//   GET /pages/<name>?...     any other page: its name, its query and the contact links (mailto:, tel:, sms:)
package stubs;

import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WebPages {
    private static final String CONTACT = "<a href=\"mailto:help@studio.example?subject=About\">mail</a>"
            + "<a href=\"tel:+8220000000\">call</a><a href=\"sms:+8220000001\">text</a>";
    /** The apps the more-apps page lists: package name to title. */
    public static final Map<String, String> apps = new LinkedHashMap<>();

    /** Starts LocalServer with the pages; returns the base of their URLs (ending in /pages/). */
    public static String start() throws Exception {
        LocalServer.route("/pages/", r -> {
            String name = r.path.substring("/pages/".length());
            StringBuilder html = new StringBuilder("<html><head><title>").append(TextUtils.htmlEncode(name)).append("</title>");
            if (name.equals("moreapps")) {
                html.append("<script>function ds(m, a) { return window._dsbridge.call(m, JSON.stringify({data: a})); }</script>")
                        .append("</head><body onload='ds(\"_dsb.dsinit\", null)'><ul>");
                for (Map.Entry<String, String> app : apps.entrySet()) {
                    String arg = "{\"package\":\"" + app.getKey() + "\",\"url\":\"market://details?id=" + app.getKey() + "\"}";
                    html.append("<li><a onclick='ds(\"install\", ").append(arg).append(")'>")
                            .append(TextUtils.htmlEncode(app.getValue())).append("</a></li>");
                }
                html.append("</ul><button onclick='ds(\"close\", null)'>close</button>");
            } else {
                Uri query = r.queryParameters();
                html.append("</head><body><h1>").append(TextUtils.htmlEncode(name)).append("</h1>");
                for (String key : query.getQueryParameterNames()) {
                    html.append("<p>").append(TextUtils.htmlEncode(key)).append(": ")
                            .append(TextUtils.htmlEncode(query.getQueryParameter(key))).append("</p>");
                }
                html.append(CONTACT);
            }
            return new LocalServer.Response(200, "text/html; charset=utf-8",
                    html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        return LocalServer.url() + "/pages/";
    }

    private WebPages() {
    }
}
