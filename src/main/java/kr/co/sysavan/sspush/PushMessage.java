/*
 * Parses one push payload into the fields the notifier reads. create packs its arguments into a
 * Bundle under the same keys fromBundle reads, so intent extras and direct calls share one parse
 * path. fromBundle fills defaults from the Bundle and PushManager settings, lets the optional
 * sspush_json object override them, then settles the title and rewrites color markup into HTML.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public String msgId = "";
    public int badgeCount = 0;
    public boolean colorText = false;
    public int iconResId = 0;
    public int color = 0;
    public int priority = -1;
	public String imageUrl = null;
	public String title = null;
    public String message = "";
    public String campaignId = "";
    /**
     * Zero or less disables the per-campaign show limit in PushNotifier.show.
     */
    public int maxShowCount = 0;
    public String linkedPopupEventIdPrefix = "";

    public static PushMessage create(Context context, String msgId, String title, String msg, String sspushJson) {
        PushMessage pushMessage = new PushMessage();

        Bundle bundle = new Bundle();
        bundle.putString("msg_id", msgId);
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("sspush_json", sspushJson);
        pushMessage.fromBundle(context, bundle);

		return pushMessage;
	}

	/**
	 * Returns true only when sspush_json is present and parses as a JSON object. An absent or
	 * malformed object still leaves the Bundle-based fields filled in.
	 */
	public boolean fromBundle(Context context, Bundle temp_bundle){
		boolean result = false;

		PackageManager pm = context.getPackageManager();

        msgId = temp_bundle.getString("msg_id");
        if (msgId == null) {
            msgId = "";
        }

		message = temp_bundle.getString("msg");
        if (message == null) {
            message = "";
        }

		title = temp_bundle.getString("title");

        iconResId = PushManager.getIconResId(context);
        // Both -1 and 0 mean no icon is configured, so the application's own icon is used.
        if (iconResId == -1 || iconResId == 0) {
            iconResId = context.getApplicationInfo().icon;
        }

        color = PushManager.getNotificationColor(context);
        priority = PushManager.getNotificationPriority(context);

		try {
			String badge = temp_bundle.getString("badge");
			if (badge != null && badge.length() > 0) {
				badgeCount = Integer.parseInt(badge);
			}
		} catch (Exception ex) {
		}
        String jsonStr = temp_bundle.getString("sspush_json");
        try {
            if (jsonStr != null) {
                JSONObject options = new JSONObject(jsonStr);
                // JSON values override the Bundle: badge_cnt wins over the badge extra, and title
                // and msg fall back to the Bundle values when their keys are missing.
                badgeCount = options.optInt("badge_cnt", badgeCount);
                imageUrl = options.optString("img_url", null);
                title = options.optString("title", title);
                message = options.optString("msg", message);
                campaignId = options.optString("campaign_id","").trim();
                maxShowCount = options.optInt("max_show_cnt",0);
                linkedPopupEventIdPrefix = options.optString("linked_popup_event_id_prefix","");
                result = true;
            }
        } catch (JSONException ex) {
            Log.e(PushManager.TAG, "", ex);
        }

        // A title still null after both sources becomes the application label, so title is never
        // null past this point; message was already made non-null above.
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(pm).toString();
        }
        title = title.trim();
        colorText = message.startsWith("#colortxt#");
        if (colorText) {
            message = applyColorTags(message);
        }

		return result;
	}

    /**
     * Strips the ten-character #colortxt# prefix and rewrites each [color]text[-] span, working
     * from the last [-] backward so indexes left of each rewrite stay valid. Example: "Hi
     * [ff0000]red[-]!" becomes "Hi <font color=#ff0000>red</font>!" on Android N and later, and
     * just "Hi red!" on older versions.
     */
    private String applyColorTags(final String originalContents) {
        String contents = originalContents.substring(10);
        int lastIndex = contents.lastIndexOf("[-]");
        while (lastIndex > -1) {
            int endBracketIdx = contents.lastIndexOf(']', lastIndex);
            int startBracketIdx = contents.lastIndexOf('[', endBracketIdx);
            // A difference of 7 means exactly six characters between the brackets. Other bracket
            // pairs are left as they are, and the search moves left past them.
            if (startBracketIdx > -1 && endBracketIdx > -1 && endBracketIdx - startBracketIdx == 7) {
                StringBuilder builder = new StringBuilder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.append(contents, 0, startBracketIdx);
                    builder.append("<font color=#");
                    builder.append(contents, startBracketIdx + 1, endBracketIdx);
                    builder.append(">");
                    builder.append(contents, endBracketIdx + 1, lastIndex);
                    builder.append("</font>");
                    if(contents.length() > lastIndex + 3){
                        builder.append(contents, lastIndex + 3, contents.length());
                    }
                } else {
                    builder.append(contents, 0, startBracketIdx);
                    builder.append(contents, endBracketIdx + 1, lastIndex);
                    if(contents.length() > lastIndex + 3){
                        builder.append(contents, lastIndex + 3, contents.length());
                    }
                }

                contents = builder.toString();
            }
            // Continues the search left of the opening bracket. When no bracket was found,
            // startBracketIdx is -1, the search returns -1 and the loop ends.
            lastIndex = contents.lastIndexOf("[-]", startBracketIdx);
        }
        return contents;
    }
}
