/*
 * Opens an app's page in one of several Android app stores, chosen by a Market value, and can fall
 * back to a web page when the store app cannot be started. findMarketByCmsId maps an identifier
 * string to a Market by the store key it contains, and getMarketName returns that key. launch
 * dispatches to a per-store method that builds an Intent and reports success only if startActivity
 * did not throw. Failures are logged under the tag ssmarket. For Google Play, Referrer holds UTM
 * fields that become a query string passed as the referrer parameter.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MarketLauncher {

    public static final MarketLauncher INSTANCE = new MarketLauncher();

    /**
     * Each constant carries the lowercase key that findMarketByCmsId searches for and
     * getMarketName returns.
     */
    public enum Market {
        GOOGLEPLAY("googlemarket"),
        SAMSUNG("ssapps"),
        AMAZON("amazon"),
        XIAOMI("xiaomi"),
        BAIDU("baidusoft"),
        QIHOO360("qihoo360"),
        UNKNOWN("unkown");

        private final String key;

        Market(String key) {
            this.key = key;
        }

        public final String getKey() {
            return key;
        }
    }

    public static final class Referrer {

        public static final Companion Companion = new Companion();

        public static final class Companion {
            private Companion() {
            }

            /**
             * Returns an empty string for a null referrer. Otherwise utm_source is always present
             * and falls back to getDefaultSource when the source is empty. medium and campaign are
             * added only when non-empty, and each value is URI-encoded. For example, an empty
             * source, medium banner and empty campaign on a package resolving to app_demo give
             * utm_source=app_demo&utm_medium=banner.
             */
            public final String buildQueryString(Context c, Referrer referrer) {
                Intrinsics.checkNotNullParameter(c, "c");
                if (referrer != null) {
                    String query = "utm_source=" + Uri.encode((referrer.getSource().length() > 0) ? referrer.getSource() : getDefaultSource(c));

                    if (referrer.getMedium().length() > 0) {
                        query += "&utm_medium=" + Uri.encode(referrer.getMedium());
                    }

                    if (referrer.getCampaign().length() > 0) {
                        query += "&utm_campaign=" + Uri.encode(referrer.getCampaign());
                    }

                    return query;
                }
                return "";
            }

            /**
             * Strips a leading kr.co.sysavan. and a trailing _android_googlemarket when present,
             * then prefixes app_. For example kr.co.sysavan.demo_android_googlemarket becomes
             * app_demo, while com.example.x matches neither rule and gives app_com.example.x.
             */
            public final String getDefaultSource(Context c) {
                Intrinsics.checkNotNullParameter(c, "c");
                String pkgName = c.getPackageName();
                if (pkgName.startsWith("kr.co.sysavan.")) {
                    pkgName = pkgName.substring("kr.co.sysavan.".length());
                }
                if (pkgName.endsWith("_android_googlemarket")) {
                    pkgName = pkgName.substring(0, pkgName.length() - "_android_googlemarket".length());
                }

                return "app_" + pkgName;
            }
        }

        /**
         * All three fields start empty and the setters reject null, so buildQueryString can call
         * length on them without a null check.
         */
        private String source = "";
        private String medium = "";
        private String campaign = "";

        public final String getSource() {
            return source;
        }

        public final void setSource(String source) {
            Intrinsics.checkNotNullParameter(source, "<set-?>");
            this.source = source;
        }

        public final String getMedium() {
            return medium;
        }

        public final void setMedium(String medium) {
            Intrinsics.checkNotNullParameter(medium, "<set-?>");
            this.medium = medium;
        }

        public final String getCampaign() {
            return campaign;
        }

        public final void setCampaign(String campaign) {
            Intrinsics.checkNotNullParameter(campaign, "<set-?>");
            this.campaign = campaign;
        }
    }

    private MarketLauncher() {
    }

    /**
     * Lowercases with Locale.US so the result does not depend on the device locale, then makes two
     * passes in declaration order. The first pass accepts a key only when it follows an
     * underscore; the second accepts it anywhere. The first match wins, and null means no key was
     * found. For example amazon_xiaomi gives XIAOMI in the first pass, although a plain search
     * would have stopped at AMAZON.
     */
    public static final Market findMarketByCmsId(String cmsId) {
        Intrinsics.checkNotNullParameter(cmsId, "cmsId");
        {
            String lowerCmsId = cmsId.toLowerCase(Locale.US);
            for (Market mkt : Market.values()) {
                if (StringsKt.contains(lowerCmsId, "_" + getMarketName(mkt), false)) {
                    return mkt;
                }
            }
            for (Market mkt : Market.values()) {
                if (StringsKt.contains(lowerCmsId, getMarketName(mkt), false)) {
                    return mkt;
                }
            }
        }
        return null;
    }

    /**
     * A null market yields the text unknown; otherwise the market's own key is returned.
     */
    public static final String getMarketName(Market market) {
        if (market != null) {
            String marketName = market.getKey();
            if (marketName != null) {
                return marketName;
            }
        }

        return "unknown";
    }

    /**
     * Returns true once some Intent was started without an exception, and UNKNOWN never opens a
     * store app. When the store attempt fails and marketWebEnabled is set, the web fallback is
     * tried. It only has pages for GOOGLEPLAY and AMAZON, so other markets still return false.
     */
    public final boolean launch(Context c, Market market, String appId, boolean isSubs, boolean marketWebEnabled, Referrer referrer) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(market, "market");
        Intrinsics.checkNotNullParameter(appId, "appId");

        boolean ok;

        switch (market) {
            case GOOGLEPLAY:
                ok = openGooglePlayApp(c, appId, isSubs, referrer);
                break;
            case SAMSUNG:
                ok = openSamsungApp(c, appId, isSubs);
                break;
            case AMAZON:
                ok = openAmazonApp(c, appId, isSubs);
                break;
            case XIAOMI:
                ok = openXiaomiApp(c, appId, isSubs);
                break;
            case BAIDU:
                ok = openBaiduApp(c, appId, isSubs);
                break;
            case QIHOO360:
                ok = openQihooApp(c, appId, isSubs);
                break;
            case UNKNOWN:
                ok = false;
                break;
            // Only reached by a Market constant not listed above; a null market is rejected
            // earlier by the parameter check.
            default:
                throw new NoWhenBranchMatchedException();
        }

        if (!ok && marketWebEnabled) {
            ok = openMarketWeb(c, market, appId);
        }

        return ok;
    }

    private boolean openGooglePlayApp(Context c, String appId, boolean isSubs, Referrer referrer) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets the store be started from a non-Activity Context such as
            // the application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The UTM query is encoded a second time as the value of referrer, so its ampersands
            // and equals signs stay inside that one parameter. A null referrer gives an empty
            // referrer value.
            i.setData(Uri.parse("market://details?id=" + appId + "&referrer=" + Uri.encode(Referrer.Companion.buildQueryString(c, referrer))));
            c.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("ssmarket", "", e);
        }
        return false;
    }

    private boolean openBaiduApp(Context c, String appId, boolean isSubs) {
        try {
            //Baidou App Store
            Intent i = new Intent();
            // Targets one named activity in the store package, so startActivity throws and the
            // method returns false when that package or activity is absent.
            i.setClassName("com.baidu.appsearch", "com.baidu.appsearch.UrlHandlerActivity");
            i.setData(Uri.parse("market://details?id=" + appId));
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("ssmarket", "", e);
        }
        return false;
    }

    private boolean openQihooApp(Context c, String appId, boolean isSubs) {
        try {
            //Qihoo360 App Store
            Intent i = new Intent();
            i.setClassName("com.qihoo.appstore", "com.qihoo.appstore.activities.SearchDistributionActivity");
            i.setData(Uri.parse("market://details?id=" + appId));
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("ssmarket", "", e);
        }
        return false;
    }

    private boolean openXiaomiApp(Context c, String appId, boolean isSubs) {
        try {
            String pkgXiaomi = "com.xiaomi.market";
            Intent i = new Intent();
            i.setClassName(pkgXiaomi, "com.xiaomi.market.ui.AppDetailActivity");
            i.setData(Uri.parse("market://details?id=" + appId));
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("ssmarket", "", e);
        }
        return false;
    }

    private boolean openSamsungApp(Context c, String appId, boolean isSubs) {
        try {
            Intent i = new Intent();
            // The intent sets no action, only a samsungapps URI carrying the app id in its path.
            i.setData(Uri.parse("samsungapps://ProductDetail/" + appId));
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("ssmarket", "", e);
        }
        return false;
    }

    private boolean openAmazonApp(Context c, String appId, boolean isSubs) {
        try {
            Intent i = new Intent();
            // An id containing a dot is taken as a package name and sent as p; otherwise it is
            // sent as asin. For example com.example.game gives ?p=com.example.game, and B00EXAMPLE
            // gives ?asin=B00EXAMPLE.
            if (appId.contains(".")) {
                i.setData(Uri.parse("amzn://apps/android?p=" + appId));
            } else {
                i.setData(Uri.parse("amzn://apps/android?asin=" + appId));
            }
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
            return true;
        } catch (Exception e) {
            Log.e("ssmarket", "", e);
        }
        return false;
    }

    private boolean openMarketWeb(Context c, Market market, String appId) {
        // Stays empty for markets without a web page, and the length check below then returns
        // false without starting anything.
        String url = "";
        switch (market) {
            case GOOGLEPLAY:
                url = "https://market.android.com/details?id=" + appId;
                break;
            case AMAZON:
                // The same dot rule as openAmazonApp chooses between the p and asin parameters.
                if (appId.contains(".")) {
                    url = "https://www.amazon.com/gp/mas/dl/android?p=" + appId;
                } else {
                    url = "https://www.amazon.com/gp/mas/dl/android?asin=" + appId;
                }
                break;
            default:
                break;
        }

        if (url.length() == 0) {
            return false;
        }

        try {
            // ACTION_VIEW on an https URL opens in whichever browser or app handles that link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("ssmarket", "", e);
        }
        return false;
    }
}
