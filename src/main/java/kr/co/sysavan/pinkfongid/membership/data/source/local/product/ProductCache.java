/*
 * Declares product cache keys and pre-live flag accessors. Each key appears twice with the same
 * value, once at interface level and once in Companion, so a rename must change both.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.product;

public interface ProductCache {
    String INTERACTIVE_PRODUCT_PAGE = "interactive_page_v4";
    /**
     * PreferenceStorage reads and writes the pre-live flag under this key.
     */
    String PRE_LIVE_MODE = "pre_live_mode_v3";
    String PTV_PRODUCT_PAGE = "ptv_page_v4";
    Companion COMPANION = Companion.INSTANCE;

    boolean isPreLiveMode();
    void setPreLiveMode(final boolean preLiveMode);

    void clear();

    final class Companion {
        static final Companion INSTANCE = new Companion();

        public static final String PTV_PRODUCT_PAGE = "ptv_page_v4";
        public static final String INTERACTIVE_PRODUCT_PAGE = "interactive_page_v4";

        public static final String PRE_LIVE_MODE = "pre_live_mode_v3";
    }
}
