/*
 * Caches membership state in Storage. The registration token and token hash are stored as raw
 * strings, and owned items as a Gson JSON list guarded by an offline expiry time. getOwnedItems
 * checks expiry first, then parses, then filters. It rewrites or wipes the stored JSON when the
 * result differs from what is stored. The list is only returned while a stored expiry is set and
 * not yet passed, so setOwnedItems alone is not enough to make items readable.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.membership;

import kotlin.ResultKt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;


import kr.co.sysavan.pinkfongid.membership.data.OwnedItem;
import kr.co.sysavan.pinkfongid.membership.data.OwnedItemKt;
import kr.co.sysavan.pinkfongid.membership.data.source.local.PreferenceStorage;
import kr.co.sysavan.pinkfongid.membership.data.source.local.Storage;

import kr.co.sysavan.sscore.Logger;

public final class MembershipCacheImpl implements MembershipCache {
    private final Storage storage;

    private final Gson gson;

    /**
     * Takes the concrete PreferenceStorage but keeps it as Storage, so only the interface methods
     * are used afterwards.
     */
    public MembershipCacheImpl(final PreferenceStorage storage) {
        this.storage = storage;

        this.gson = new Gson();
    }

    public String getRgToken() {
        return this.storage.getString(RG_TOKEN);
    }

    @Override
    public void setRgToken(final String rgToken) {
        this.storage.putString2(RG_TOKEN, rgToken);
    }

    @Override
    public void setOfflineExpiresDate(final long date) {
        this.storage.setOfflineExpiresDate(date);
    }

    @Override
    public ArrayList<OwnedItem> getOwnedItems() {
        // The time is in epoch seconds, the same unit as the stored expiry. Example: with now at
        // 1000, an expiry of 999 is expired, and 1000 is not, because the test is strict.
        final long now = System.currentTimeMillis() / 1000;
        final long offlineExpiresDate = this.storage.getOfflineExpiresDate();
        final boolean isExpired;
        // The -1 sentinel means no expiry was ever stored (or clear() reset it), and that is
        // treated as expired.
        if (offlineExpiresDate == -1) {
            isExpired = true;

            try {
                // Each log call is wrapped in a try, and the failure value is discarded, so a
                // logging error never changes the result.
                Logger.getLogger(TAG).debug("[Is expired owned] null", null);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        } else {
            isExpired = (offlineExpiresDate < now);
            try {
                Logger.getLogger(TAG).debug("[Is expired owned] owned item is expired? " + isExpired, null);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }

        if (isExpired) {
            // Wiping the stored list means extending the expiry later cannot bring back stale
            // items.
            this.storage.putString2(OWNED_ITEM, null);
            return null;
        }

        final String localOwnedItemString = this.storage.getString(OWNED_ITEM);

        if (localOwnedItemString == null) {
            try {
                Logger.getLogger(TAG).debug("[Local owned item] is null", null);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            return null;
        }

        // List<OwnedItem> as a parameterized type
        java.lang.reflect.Type listType = TypeToken.getParameterized(List.class, OwnedItem.class).getType();

        List<OwnedItem> ownedItems;
        try {
            // Parsing with the parameterized type yields OwnedItem elements. Malformed JSON throws
            // and goes to the catch below.
            ownedItems =  this.gson.fromJson(localOwnedItemString, listType);

            try {
                Logger.getLogger(TAG).debug("[Local owned item] " + ownedItems, null);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Unreadable data is erased so the next read does not fail the same way again.
            this.storage.putString2(OWNED_ITEM, null);
            return null;
        }

        ArrayList<OwnedItem> filtered = OwnedItemKt.filterValid(ownedItems);

        // Example: 3 stored items, 1 dropped by filterValid, leaves 2. The sizes differ, so the
        // filtered list is written back and later reads skip the dropped one.
        if (ownedItems.size() != filtered.size()) {
            this.storage.putString2(OWNED_ITEM, this.gson.toJson(filtered));
        }

        return filtered;
    }

    @Override
    public void setOwnedItems(final ArrayList<OwnedItem> ownedItems) {
        // Gson turns a null list into the JSON text "null", which is stored as a string rather
        // than removing the key.
        this.storage.putString2(OWNED_ITEM, this.gson.toJson(ownedItems));
    }

    @Override
    public void setTokenHash(final String tokenHash) {
        this.storage.putString2(TOKEN_HASH, tokenHash);
    }

    @Override
    public void clear() {
        // This also sets the expiry to -1, so even if an owned item string remained, getOwnedItems
        // would treat it as expired and return null.
        setOwnedItems(null);
        setOfflineExpiresDate(-1);
        setRgToken(null);
        setTokenHash(null);
    }

    private static final String TAG = "Membership";

    /**
     * These keys name values already on devices. Renaming one orphans existing data.
     * OFFLINE_EXPIRES_DATE is read directly by PreferenceStorage.
     */
    public static final String RG_TOKEN = "rg_token_v2";
    public static final String OWNED_ITEM = "owned_item_v2";
    public static final String OFFLINE_EXPIRES_DATE = "offline_expires_date_v2";
    public static final String TOKEN_HASH = "token_hash_v2";

    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
}
