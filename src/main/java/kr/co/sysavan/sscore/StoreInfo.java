package kr.co.sysavan.sscore;

import android.content.Context;
import android.os.Bundle;

/**
 * The game's identity at its store, read at app start (SSCore's initializer) from the manifest meta-data: its CMS id,
 * its app id at the store (the package name when unset) and the store it is published on (PublishStore).
 */
public final class StoreInfo {
    public static final String CMS_ID_KEY = "kr.co.sysavan.sscore.CMS_ID";
    public static final String STORE_APP_ID_KEY = "kr.co.sysavan.sscore.STORE_APP_ID";
    public static final String PUBLISH_STORE_KEY = "kr.co.sysavan.sscore.PUBLISH_STORE";
    private static String cmsId = "";
    public static String storeAppId;

    private StoreInfo() {
    }

    public static String getCmsId() {
        return cmsId;
    }

    static void load(Context context) {
        Bundle meta = GameContext.metaData(context);
        cmsId = meta.getString(CMS_ID_KEY, "");
        storeAppId = meta.getString(STORE_APP_ID_KEY, context.getPackageName());
        PublishStore.info = new PublishStore(meta.getString(PUBLISH_STORE_KEY, "googlemarket"));
    }
}
