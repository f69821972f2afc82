/*
 * Holds one OkHttpClient for the whole process and derives variants from it with different
 * timeouts.
 */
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
        return getSharedHttpClient();
    }

    /**
     * newBuilder shares the base client's connection pool and dispatcher, so derived clients reuse
     * its connections. Only the connect and write timeouts change, both in milliseconds, and
     * OkHttp treats zero as no timeout.
     */
    public static OkHttpClient createHttpClient(long connectTimeout, long writeTimeout) {
        return getHttpClient()
                .newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
    }
}
