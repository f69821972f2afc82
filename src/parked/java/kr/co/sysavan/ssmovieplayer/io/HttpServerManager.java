/*
 * Manages one local HTTP server and builds the relative URLs that request assets and entries
 * inside npk files from it. start stops any earlier server, then tries ports upward from the given
 * one until an HttpServer can be created. The server reports its start through onHttpdStarted,
 * which on the main thread marks the manager running and notifies the listener. The Companion
 * holds the lazily created shared instance and the URL builders; the encrypted variant packs four
 * ints, encrypts them with a key made once when the class loads, and puts the result into the
 * path.
 */
package kr.co.sysavan.ssmovieplayer.io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import kr.co.sysavan.sspatcher.PasswordCipher;

public final class HttpServerManager implements HttpServer.StartListener {
    public interface Listener {
        void onReady();
    }

    /**
     * Set true only once the current server has reported its start; cleared by stop.
     */
    private volatile boolean running;
    private volatile HttpServer httpd;

    private Listener listener;
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public final static Companion Companion = new Companion();
    /**
     * Example: getAssetUrl("/img/a.png") gives "/asset/img/a.png", because only one leading slash
     * is removed.
     */
    public static int DEFAULT_PORT = 18080;

    public final static class Companion {
        private Companion() {}

        public static final HttpServerManager getServer(Companion companion) {
            return HttpServerManager.getInstance();
        }

        public final String getAssetUrl(String filePath) {
            if (filePath.startsWith("/")) {
                filePath = filePath.substring(1);
            }
            String url = String.format("/asset/%s", Arrays.copyOf(new Object[]{filePath}, 1));
            return url;
        }

        public final String getNpkUrl(String npkPath, String npkEntry) {
            // remove leading '/'
            if (npkPath.startsWith("/")) {
                npkPath = npkPath.substring(1);
            }
            // Example: ("/data/x.npk", "movie.mp4") gives "/file/data/x.npk@npk/movie.mp4".
            String url = String.format("/file/%s@npk/%s", Arrays.copyOf(new Object[]{npkPath, npkEntry}, 2));
            return url;
        }

        public final String getEncryptedNpkUrl(String npkPath, String npkEntry, int magicpass1, int magicpass2, int magicpass3, int magicpass4) {
            // The four ints fill exactly 16 bytes in ByteBuffer's default big-endian order before
            // being encrypted.
            ByteBuffer bb = ByteBuffer.allocate(16);
            bb.putInt(magicpass1);
            bb.putInt(magicpass2);
            bb.putInt(magicpass3);
            bb.putInt(magicpass4);
            bb.rewind();

            byte[] b = null;
            try {
                b = cipher.encryptBytes(key, bb.array());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // URL-safe Base64 without padding or line breaks keeps the token usable as one path
            // segment.
            String encrypted = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);


            // remove leading '/'
            if (npkPath.startsWith("/")) {
                npkPath = npkPath.substring(1);
            }

            // The token sits between "@npk@" and the entry name, e.g.
            // "/file/data/x.npk@npk@TOKEN/movie.mp4".
            String url = String.format("/file/%s@npk@%s/%s", Arrays.copyOf(new Object[]{npkPath, encrypted, npkEntry}, 3));

            return url;
        }

        public final HttpServerManager getInstance() {
            // Creates the shared manager on first request; later calls return the same instance.
            if (getServer(this) == null) {
                setInstance(new HttpServerManager());
            }
            HttpServerManager server = HttpServerManager.getInstance();
            if (server != null) {
                return server;
            }
            throw new IllegalStateException();
        }
    }

    public static final HttpServerManager getInstance() {
        return instance;
    }

    public static final Listener getListener(HttpServerManager $this) {
        return $this.listener;
    }

    public static final void setInstance(HttpServerManager manager) {
        instance = manager;
    }

    public static final void setRunning(HttpServerManager $this, boolean running) {
        $this.running = running;
    }

    static {
        // The key is sixteen bytes from generateBytes, Base64-encoded with default flags, made
        // once per class load and shared by every getEncryptedNpkUrl call.
        String encodedKey = Base64.encodeToString(PasswordCipher.aesHelper.generateBytes(16), 0);
        key = encodedKey;
    }


    private static HttpServerManager instance;
    public static PasswordCipher cipher = new PasswordCipher();
    public static String key;

    @Override
    public void onHttpdStarted(final HttpServer httpd) {
        synchronized (this) {
            // The callback may arrive on another thread; the listener is always notified on the
            // main looper.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (HttpServerManager.this) {
                        // A server replaced or stopped before this runs no longer matches httpd,
                        // so running stays false and onReady is skipped.
                        setRunning(HttpServerManager.this, getHttpd() == httpd);
                        if (isRunning()) {
                            Listener listener2 = HttpServerManager.getListener(HttpServerManager.this);
                            if (listener2 != null) {
                                listener2.onReady();
                            }
                        }
                    }
                }
            });
        }
    }

    public final String getBaseUrl() {
        int port = 0;
        HttpServer httpd = this.httpd;
        if (httpd != null)
            port = httpd.getPort();
        String url = String.format(Locale.US, "http://127.0.0.1:%d", Arrays.copyOf(new Object[]{Integer.valueOf(port)}, 1));
        return url;
    }

    public final HttpServer getHttpd() {
        return httpd;
    }

    public final synchronized boolean isStarted() {
        return httpd != null;
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    public final synchronized void start(Context context, int port, Listener listener) {
        // Any earlier server is stopped and running cleared before the new one is created.
        stop();
        this.listener = listener;
        // try the following ports until one can be opened
        boolean trying = true;
        while (trying) {
            try {
                this.httpd = new HttpServer(context, port, this);
                trying = false;
            } catch (IOException e) {
                // A port that fails to open is skipped, and the next higher one is tried.
                ++port;
            }
        }

    }

    public final synchronized void stop() {
        running = false;
        HttpServer httpd = this.httpd;
        if (httpd != null)
            httpd.stop();
        // Dropping the reference makes isStarted false, and any late start callback from the old
        // server fails the identity check.
        this.httpd = null;
    }
}
