/*
 * Full-screen activity that hosts the coupon web view. It reads a JSON config string from the
 * launching intent's "config" extra into CouponParams, sets up the web view with those params, and
 * finishes itself when the web view asks to close.
 */
package kr.co.sysavan.sscoupon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

public final class SSCouponActivity extends Activity {

    public SSCouponWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.COUPON_LAYOUT);
        CouponParams params = new CouponParams();

        try{
            String configStr = getIntent().getStringExtra("config");
            // A missing extra becomes an empty string, so new JSONObject throws and the catch only
            // logs. The params then hold no JSON values, and setup still runs.
            if( configStr == null ){
                configStr = "";
            }

            params.addJsonParams( new JSONObject(configStr) );
        } catch( Exception e ){
            Log.e("sscoupon", "", e);
        }

        View couponWebView = findViewById(R.id.coupon_webview);
        webView = (SSCouponWebView) couponWebView;

        webView.setup(params, new SSCouponWebView.CloseListener() {
            @Override
            public void onCloseRequested() {
                finish();
            }

            // The back-dismiss flag is ignored here, so the back key keeps the Activity's default
            // behaviour.
            @Override
            public void onBackDismissChanged(boolean goBack) {
                // do nothing
            }
        });
    }
}
