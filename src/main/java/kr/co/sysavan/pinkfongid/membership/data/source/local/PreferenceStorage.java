/*
 * Keeps membership and product cache values in one private SharedPreferences file and serves them
 * through Storage. Reads return at once. Writes use apply(), so they show in memory right away and
 * reach disk later. The keys come from MembershipCacheImpl and ProductCache, so those classes and
 * this one must agree on key names.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.MembershipCacheImpl;
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCache;

public final class PreferenceStorage implements Storage {
    private final Context context;
    private final SharedPreferences pref;

    public PreferenceStorage(final Context context) {
        this.context = context;

        // The preferences come from the application context, so the handle does not depend on the
        // lifetime of the passed context. MODE_PRIVATE limits the file to this app.
        this.pref = context.getApplicationContext().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(final String key) {
        // Returns null when the key is absent, and callers treat null as "no value".
        return pref.getString(key, null);
    }

    @Override
    public void putString2(final String key, final String value) {
        // In SharedPreferences, putting a null value removes the key, so callers can clear a
        // string by passing null.
        pref.edit().putString(key, value).apply();
    }

    @Override
    public void setPreLiveMode(final boolean preLiveMode) {
        pref.edit().putBoolean(ProductCache.PRE_LIVE_MODE, preLiveMode).apply();
    }

    @Override
    public boolean isPreLiveMode() {
        // Defaults to false when the flag was never stored.
        return pref.getBoolean(ProductCache.PRE_LIVE_MODE, false);
    }

    /// Offline expiry time in epoch seconds, or -1 when unset.
    @Override
    public long getOfflineExpiresDate() {
        return pref.getLong(MembershipCacheImpl.OFFLINE_EXPIRES_DATE, -1);
    }

    @Override
    public void setOfflineExpiresDate(final long date) {
        // Storing -1 makes getOfflineExpiresDate report the value as unset.
        pref.edit().putLong(MembershipCacheImpl.OFFLINE_EXPIRES_DATE, date).apply();
    }

    // region companion
    private static final String STORAGE_NAME = "awesome_membership_storage";

    /**
     * The companion is empty and holds no state.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
    // endregion
}
