package server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The membership server (receipts, owned items, products): its base URL, from the manifest meta-data SERVER_URL_KEY. */
public final class ServerConfig {
    public static final String SERVER_URL_KEY = "kr.co.sysavan.pinkfongid.membership.SERVER_URL";
    public static final String DEFAULT_URL = "https://membership.studio.example/";

    public final String baseUrl;

    public ServerConfig(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static ServerConfig fromManifest(Context context) {
        String url = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            url = metaData != null ? metaData.getString(SERVER_URL_KEY) : null;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new ServerConfig(url != null ? url : DEFAULT_URL);
    }
}
