package kr.co.sysavan.sscoupon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import kr.co.sysavan.Idle;
import kr.co.sysavan.sspatcher.NetworkClient;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the web view's engine does with the coupon page: shows it, sends its form, follows the answer. */
public final class CouponPage {
    /** The query of the page the web view loaded. */
    public static Uri loaded(SSCouponWebView webView) {
        return Uri.parse(shadowOf(webView).getLastLoadedUrl());
    }

    public static void redeem(SSCouponWebView webView, String couponCode) throws Exception {
        Uri page = loaded(webView);
        // Redirects are not followed, so the redeem answer's Location can be handed to the web
        // view.
        OkHttpClient client = NetworkClient.getHttpClient().newBuilder().followRedirects(false).build();
        try (Response shown = client.newCall(new Request.Builder().url(page.toString()).build()).execute()) {
            // The shown page must hold the redeem form before it is posted.
            assertTrue(shown.body().string().contains("<form method=\"post\" action=\"redeem\">"));
        }
        FormBody.Builder form = new FormBody.Builder().add("coupon_code", couponCode);
        // The page's query values go with the coupon code as form fields.
        for (String key : page.getQueryParameterNames()) {
            form.add(key, page.getQueryParameter(key));
        }
        // the form's action, "redeem", resolved against the page's address
        String path = page.buildUpon().clearQuery().build().toString();
        String redeemUrl = path.substring(0, path.lastIndexOf('/') + 1) + "redeem";
        try (Response answer = client.newCall(new Request.Builder().url(redeemUrl).post(form.build()).build()).execute()) {
            // The redirect target goes to the web view, as the engine would follow it.
            open(webView, answer.header("Location"));
        }
    }

    /** The page sends the web view to url (a link or a redirect). */
    public static void open(SSCouponWebView webView, String url) throws InterruptedException {
        // Only a URL the client does not take over is loaded into the web view.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
        // Lets the work that loading or handling queued run.
        Idle.until(() -> true);
    }

    private CouponPage() {
    }
}
