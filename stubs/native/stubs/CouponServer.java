// Stand-in for the game's coupon page (the server behind SSCouponWebView), on LocalServer. It holds the coupons
// (code -> item) and who redeemed each, and answers from them:
//   GET  /coupon/?<query>         the page: a form posting the query's values and coupon_code to redeem
//   POST /coupon/redeem           302 to sscoupon://result?success=&coupon_code=&item_id=|reason=&next=<result page>,
//                                 which the web view reads; a coupon is redeemed once per device_id/player_key
//   GET  /coupon/result?...       the result page, with a link to sscoupon://close
package stubs;

import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CouponServer {
    /** The coupons the page knows: code (upper case, no dashes or spaces) to item id. */
    public static final Map<String, String> coupons = new HashMap<>();
    private static final Set<String> redeemed = new HashSet<>();

    /** Starts LocalServer with the coupon page's paths; returns the page's URL. */
    public static String start() throws Exception {
        String page = LocalServer.url() + "/coupon/";
        LocalServer.route("/coupon/", r -> {
            if (r.path.equals("/coupon/redeem")) {
                return redeem(page, r);
            }
            Uri query = r.queryParameters();
            if (r.path.equals("/coupon/result")) {
                return html("<p>" + TextUtils.htmlEncode(query.getQueryParameter("message")) + "</p><a href=\"sscoupon://close\">close</a>");
            }
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"redeem\">");
            for (String key : query.getQueryParameterNames()) {
                if (!key.equals("coupon_code")) {
                    form.append("<input type=\"hidden\" name=\"").append(TextUtils.htmlEncode(key)).append("\" value=\"")
                            .append(TextUtils.htmlEncode(query.getQueryParameter(key))).append("\">");
                }
            }
            String code = query.getQueryParameter("coupon_code");
            form.append("<input name=\"coupon_code\" value=\"").append(code == null ? "" : TextUtils.htmlEncode(code))
                    .append("\"><button>redeem</button></form>");
            return html(form.toString());
        });
        return page;
    }

    public static void reset() {
        coupons.clear();
        redeemed.clear();
        LocalServer.stop();
    }

    private static LocalServer.Response redeem(String page, LocalServer.Request r) {
        Uri form = r.formParameters();
        String code = form.getQueryParameter("coupon_code");
        String player = form.getQueryParameter("player_key") != null ? form.getQueryParameter("player_key") : form.getQueryParameter("device_id");
        Uri.Builder result = Uri.parse("sscoupon://result").buildUpon().appendQueryParameter("coupon_code", code);
        String normalized = code == null ? "" : code.replaceAll("[\\s-]", "").toUpperCase(Locale.US);
        String item = coupons.get(normalized);
        String message;
        if (item == null || form.getQueryParameter("app_id") == null || player == null) {
            message = item == null ? "invalid" : "missing app_id or player";
            result.appendQueryParameter("success", "false").appendQueryParameter("reason", message);
        } else if (!redeemed.add(normalized + "/" + player)) {
            message = "used";
            result.appendQueryParameter("success", "false").appendQueryParameter("reason", message);
        } else {
            message = "registered " + item;
            result.appendQueryParameter("success", "true").appendQueryParameter("item_id", item);
        }
        result.appendQueryParameter("next", page + "result?message=" + Uri.encode(message));
        LocalServer.Response answer = new LocalServer.Response(302, "text/plain; charset=utf-8", new byte[0]);
        answer.headers.put("Location", result.build().toString());
        return answer;
    }

    private static LocalServer.Response html(String body) {
        return new LocalServer.Response(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private CouponServer() {
    }
}
