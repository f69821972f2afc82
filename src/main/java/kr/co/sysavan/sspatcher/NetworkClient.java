package kr.co.sysavan.sspatcher;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class NetworkClient {

    public static final NetworkClient INSTANCE = new NetworkClient();

    private static final OkHttpClient httpClient = new OkHttpClient();

    private NetworkClient() {
    }

    public static final OkHttpClient getSharedHttpClient() {
        return httpClient;
    }

    public static OkHttpClient getHttpClient() {
        OkHttpClient httpClient = getSharedHttpClient();
        return httpClient;
    }

    public static OkHttpClient createHttpClient(long connectTimeout, long writeTimeout) {
        OkHttpClient httpClient = getHttpClient();

        OkHttpClient client = httpClient
                .newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
        return client;
    }
}
