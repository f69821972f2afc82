/*
 * Abstracts a key-value store for strings, a pre-live flag and an offline expiry timestamp shared
 * by the local caches.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local;

/**
 * 로컬 저장소.
 */
public interface Storage {

    String getString(final String key);
    void putString2(final String key, final String value);

    void setPreLiveMode(final boolean preLiveMode);
    boolean isPreLiveMode();

    long getOfflineExpiresDate();
    void setOfflineExpiresDate(final long date);
}
