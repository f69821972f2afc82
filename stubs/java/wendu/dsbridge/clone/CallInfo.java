// Stand-in for DSBridge-Android's CallInfo (see DWebView): one native call to the page, as the page reads it.
package wendu.dsbridge.clone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallInfo {
    private final int callbackId;
    private final Object[] args;

    public CallInfo(int callbackId, Object[] args) {
        this.callbackId = callbackId;
        this.args = args;
    }

    @Override
    public String toString() {
        try {
            // Unlike DSBridge's CallInfo, no "method" key is written here.
            return new JSONObject().put("callbackId", callbackId).put("data", new JSONArray(args).toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
