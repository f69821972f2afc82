/*
 * Product cache backed by Storage. Pre-live mode passes straight through to storage, and clear()
 * resets the interactive product page entry.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.product;

import com.google.gson.Gson;

import kr.co.sysavan.pinkfongid.membership.data.source.local.PreferenceStorage;
import kr.co.sysavan.pinkfongid.membership.data.source.local.Storage;

import server.ServerConfig;

public final class ProductCacheImpl implements ProductCache {
    private final Storage storage;
    private final ServerConfig server;

    private final Gson gson;

    public ProductCacheImpl(final PreferenceStorage storage, final ServerConfig server) {
        this.storage = storage;
        this.server = server;

        this.gson = new Gson();
    }

    @Override
    public boolean isPreLiveMode() {
        return this.storage.isPreLiveMode();
    }

    @Override
    public void setPreLiveMode(final boolean preLiveMode) {
        this.storage.setPreLiveMode(preLiveMode);
    }

    public void clear() {
        // Casting to Object picks Gson's Object overload, which gives the text "null". The key
        // then holds the JSON null literal instead of being removed. The PTV page key and the
        // pre-live flag are left unchanged.
        this.storage.putString2(INTERACTIVE_PRODUCT_PAGE, this.gson.toJson((Object) null));
    }
}
