/*
 * Collects key/value arguments in a static table. sendLog sends them as one JSON string, together
 * with an event id and a timestamp, through the web log client's queue. It then clears the table
 * so each event starts empty, even when building the JSON failed.
 */
package kr.co.sysavan;

import java.util.Hashtable;
import java.util.Map;

import kr.co.sysavan.sspatcher.WebLogClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class SSGameWebLog {
    public static final SSGameWebLog INSTANCE = new SSGameWebLog();
    private SSGameWebLog() {}

    /**
     * All callers share this table; Hashtable rejects null keys and values by throwing.
     */
    private static final Hashtable<String, String> mapLogs = new Hashtable<>();

    public static final void addLogArgs (final String k, final String v) {
        mapLogs.put(k, v);
    }

    public static final void sendLog (final String evtId) {
        // build log jsonobject using cached log args
        try {
            final JSONObject jo = new JSONObject();

            jo.put("event",evtId);
            jo.put("time", WebLogClient.Companion.getTimestamp());

            final Hashtable<String, String> table = SSGameWebLog.mapLogs;
            if (!table.isEmpty()) {
                // Arguments named event or time replace those two fields, because put overwrites
                // existing keys.
                for (final Map.Entry<String, String> entry: table.entrySet()) {
                    jo.put(entry.getKey(), entry.getValue());
                }
            }

            final WebLogClient wlc = WebLogClient.Companion.getInstance();
            wlc.enqueue(jo.toString());

        } catch (final JSONException jex) {
            jex.printStackTrace();
        }
        mapLogs.clear();
    }

}
