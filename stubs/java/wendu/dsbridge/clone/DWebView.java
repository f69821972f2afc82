// Stand-in for DSBridge-Android's DWebView (wendux/DSBridge-Android, vendored by the app as wendu.dsbridge.clone; no
// registry serves it). Only what the more-apps page uses: the page calls the Java objects added with
// addJavascriptObject through "_dsbridge" (call("[namespace.]method", {"data": arg}) -> {"code": 0, "data": result});
// native calls to the page wait in callInfoList until the page calls "_dsb.dsinit", then go out as
// window._handleMessageFromNative(<CallInfo>).
package wendu.dsbridge.clone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    public int callID;
    public ArrayList<CallInfo> callInfoList;
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
        // DSBridge's own "_dsb" object also answers hasNativeMethod, returnValue and closePage;
        // this stub answers only dsinit.
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public void dsinit(Object ignored) {
                dispatchStartupQueue();
            }
        }, "_dsb");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    @Override
    public void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            synchronized (this) {
                callInfoList = new ArrayList<>();
            }
        }
        runOnMainThread(() -> super.loadUrl(url));
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private synchronized void dispatchStartupQueue() {
        if (callInfoList != null) {
            for (CallInfo call : callInfoList) {
                runOnMainThread(new EvaluateJavascriptTask(this, String.format("window._handleMessageFromNative(%s)", call)));
            }
            callInfoList = null;
        }
    }

    /** What the page's script reaches as window._dsbridge. */
    public final class Bridge {
        @JavascriptInterface
        public String call(String name, String argStr) throws Exception {
            int dot = name.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : name.substring(0, dot));
            String methodName = name.substring(dot + 1);
            Object arg = argStr == null ? null : new JSONObject(argStr).opt("data");
            JSONObject ret = new JSONObject().put("code", -1);
            for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
                // Only one-argument methods are found; DSBridge also calls two-argument
                // asynchronous ones taking a CompletionHandler.
                if (method.getName().equals(methodName) && method.getParameterCount() == 1
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    ret.put("code", 0).put("data", method.invoke(target, arg));
                }
            }
            return ret.toString();
        }
    }
}
