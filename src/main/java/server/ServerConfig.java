package server;

import android.content.Context;

import kr.co.sysavan.sscore.GameContext;

/** The membership server (receipts, owned items, products): its base URL, from the manifest meta-data SERVER_URL_KEY. */
public final class ServerConfig {
    public static final String SERVER_URL_KEY = "kr.co.sysavan.pinkfongid.membership.SERVER_URL";
    public static final String DEFAULT_URL = "https://membership.studio.example/";

    public final String baseUrl;

    public ServerConfig(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static ServerConfig fromManifest(Context context) {
        return new ServerConfig(GameContext.metaData(context).getString(SERVER_URL_KEY, DEFAULT_URL));
    }
}
