package pid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

import kr.co.sysavan.sscore.GameContext;

import net.openid.appauth.AuthState;

/**
 * The kept Pinkfong ID auth state, as key-value rows that the sibling apps signed with the same key share through
 * their PIDAuthStateShareProvider (content://&lt;package&gt;.pidauthstate/keyvalue_v1).
 */
public final class AuthStateStore {
    public static final String[] COLUMNS = {"key", "value"};
    public static final String KEY_STATE = "auth_state";
    /** The action of each app's PIDAuthStateShareProvider$FilterActivity, by which siblings find each other. */
    public static final String ACTION_SHARE = "kr.co.sysavan.action.PIDAUTHSTATE";
    public static final Lazy<SharedPreferences> holder = LazyKt.lazy(AuthStateStore::prefs);

    private AuthStateStore() {
    }

    private static SharedPreferences prefs() {
        return GameContext.getApplication().getSharedPreferences("pid_auth_state", Context.MODE_PRIVATE);
    }

    public static String authorityFor(String packageName) {
        return packageName + ".pidauthstate";
    }

    /** This app, or an app signed with this app's key. */
    public static boolean isTrustedPackage(String packageName) {
        Context context = GameContext.getApplication();
        return context.getPackageName().equals(packageName)
                || context.getPackageManager().checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public static ContentValues loadValues() {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    /** Keeps the rows; with share, hands them to the trusted siblings too (not when they come from one). */
    public static void saveValues(ContentValues values, boolean share) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : values.keySet()) {
            editor.putString(key, values.getAsString(key));
        }
        editor.apply();
        if (!share) {
            return;
        }
        Context context = GameContext.getApplication();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(ACTION_SHARE), 0)) {
            String sibling = info.activityInfo.packageName;
            if (sibling.equals(context.getPackageName()) || !isTrustedPackage(sibling)) {
                continue;
            }
            try {
                context.getContentResolver().insert(Uri.parse("content://" + authorityFor(sibling) + "/keyvalue_v1"), values);
            } catch (RuntimeException e) {
                AuthManager.logger.warn("Sharing the auth state with " + sibling + " failed", e);
            }
        }
    }

    static void saveState(AuthState state, boolean share) {
        ContentValues values = new ContentValues();
        values.put(KEY_STATE, state.jsonSerializeString());
        saveValues(values, share);
    }
}
