/*
 * Bridges native game code to the coupon web dialog and back, using static state. setActivity
 * stores the activity, gives its application to SSApi and initializes CouponManager. A register
 * call then builds CouponParams from the URL, a player key or device id, fixed flags and a JSON
 * condition, and posts an open task to the handler. Outcomes return through the shared listener as
 * runnables handed to the stored queue message, which call the native onSSGameCouponRegister.
 */
package kr.co.sysavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import kr.co.sysavan.sscoupon.CouponListener;
import kr.co.sysavan.sscoupon.CouponManager;
import kr.co.sysavan.sscoupon.CouponParams;
import kr.co.sysavan.sscoupon.SSCouponWebView;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.SSApi;
import kr.co.sysavan.sspatcher.UdidManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public final class SSGameCoupon {
    /**
     * This one listener is attached to every request. A failure sends CouponFailedRunnable and a
     * success sends the coupon's item id; if no queue message is set, the result is dropped.
     */
    private static final CouponListener mCouponListener = new CouponListener() {
        @Override
        public boolean onRegisterResultFailed(SSCouponWebView webView, String result, String nextUrl) {
            CommonGLQueueMessage commonGLQueueMessage = SSGameCoupon.queueMessage;
            if (commonGLQueueMessage != null) {
                commonGLQueueMessage.run(CouponFailedRunnable.INSTANCE);
            }
            return false;
        }

        @Override
        public boolean onRegisterResultSuccess(SSCouponWebView webView, CouponManager.Coupon coupon, String nextUrl) {
            String itemId = coupon.itemId;
            CommonGLQueueMessage commonGLQueueMessage = SSGameCoupon.queueMessage;
            if (commonGLQueueMessage != null) {
                commonGLQueueMessage.run(new CouponSuccessRunnable(itemId));
            }
            return false;
        }

        @Override
        public void onClose() {
        }
    };
    public static final SSGameCoupon INSTANCE = new SSGameCoupon();
    /**
     * Package-visible so the open tasks read it when they run, not when the page was requested.
     */
    static Activity activity = null;
    /**
     * Defaults to the main looper, so the dialog is opened there. setHandler replaces it for every
     * later request.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static CommonGLQueueMessage queueMessage = null;

    public interface SSGameCouponQueueMessage extends CommonGLQueueMessage {
    }

    /**
     * Implemented in native code; it receives false and an empty id on failure, or true and the
     * item id on success.
     */
    public static final native void onSSGameCouponRegister(boolean success, String itemId);

    private SSGameCoupon() {
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void setHandler(Handler handler) {
        SSGameCoupon.handler = handler;
    }

    /**
     * Call this before any register call. act must be non-null because its application and package
     * name are read, and the package name is passed for both CouponManager.init string arguments.
     */
    public final void setActivity(Activity act) {
        activity = act;
        SSApi.getInstance().setApplication(act.getApplication());
        CouponManager.init(act, act.getPackageName(), act.getPackageName());
    }

    public final void setQueueMessage(CommonGLQueueMessage q) {
        queueMessage = q;
    }

    public final void showRegisterPage(String receivedUrl, String... args) {
        String privateKey = SSApi.getInstance().getPrivateKey();
        CouponParams couponParams = new CouponParams();
        // A null or empty URL falls back to the built-in default address.
        couponParams.setUrl(receivedUrl == null || receivedUrl.isEmpty() ? "https://coupon.example/webview/v1/" : receivedUrl);
        couponParams.setPartner("YOUR_PARTNER_ID");
        boolean noPlayerKey = true;
        // A non-empty private key is sent as the player key. Otherwise a device id is sent, but
        // only when an activity is set, so with neither the request carries no identifier.
        if (privateKey.length() != 0) {
            noPlayerKey = false;
        }
        if (noPlayerKey) {
            Activity currentActivity = activity;
            if (currentActivity != null) {
                couponParams.setDeviceId(UdidManager.INSTANCE.getUdid(currentActivity));
            }
        } else {
            couponParams.setPlayerKey(privateKey);
        }
        couponParams.put("auto", "auto");
        couponParams.put("overview", "true");
        couponParams.put("overwriteuseragent", "false");
        couponParams.setResultListener(mCouponListener);
        // args are read as key/value pairs; a trailing unpaired key is ignored
        JSONObject condMap = new JSONObject();
        // If a put throws JSONException, the loop ends and the pairs already added stay. For
        // example, args "level","5","vip" yield {"level":"5"}, and no args yield "{}".
        int i = 0;
        try {
            int length = args.length;
            while (true) {
                if (i >= length) {
                    break;
                }
                int next = i + 1;
                if (next >= args.length) {
                    break;
                }
                condMap.put(args[i], args[next]);
                i += 2;
            }
        } catch (JSONException e) {
        }
        String condition = condMap.toString();
        couponParams.put("condition", condition);
        // Only the dialog opening waits for the handler; every parameter is fixed before posting.
        handler.post(new OpenCouponPageTask(couponParams));
    }

    /**
     * Builds the same request as showRegisterPage, adds a tz_offset entry taken as given, and
     * opens it through OpenCouponPageWithTimeZoneTask.
     */
    public final void showRegisterPageWithTimeZone(String receivedUrl, String timezoneOffset, String... args) {
        String privateKey = SSApi.getInstance().getPrivateKey();
        CouponParams couponParams = new CouponParams();
        couponParams.setUrl(receivedUrl == null || receivedUrl.isEmpty() ? "https://coupon.example/webview/v1/" : receivedUrl);
        couponParams.setPartner("YOUR_PARTNER_ID");
        boolean noPlayerKey = true;
        if (privateKey.length() != 0) {
            noPlayerKey = false;
        }
        if (noPlayerKey) {
            Activity currentActivity = activity;
            if (currentActivity != null) {
                couponParams.setDeviceId(UdidManager.INSTANCE.getUdid(currentActivity));
            }
        } else {
            couponParams.setPlayerKey(privateKey);
        }
        couponParams.put("auto", "auto");
        couponParams.put("overview", "true");
        couponParams.put("overwriteuseragent", "false");
        couponParams.setResultListener(mCouponListener);
        // args are read as key/value pairs; a trailing unpaired key is ignored
        JSONObject condMap = new JSONObject();
        int i = 0;
        try {
            int length = args.length;
            while (true) {
                if (i >= length) {
                    break;
                }
                int next = i + 1;
                if (next >= args.length) {
                    break;
                }
                condMap.put(args[i], args[next]);
                i += 2;
            }
        } catch (JSONException e) {
        }
        String condition = condMap.toString();
        couponParams.put("condition", condition);
        couponParams.put("tz_offset", timezoneOffset);
        handler.post(new OpenCouponPageWithTimeZoneTask(couponParams));
    }
}
