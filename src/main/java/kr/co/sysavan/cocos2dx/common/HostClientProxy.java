/*
 * Carries string key/value messages between a client side and native code. Incoming messages are
 * posted to a main-looper Handler, wrapped in a MessageRunnable. Outgoing ones are queued as
 * MessageTask on SharedGLQueue. forwardMessageFromClient instead calls the single registered
 * listener on the calling thread, and does nothing while no listener is set.
 */
package kr.co.sysavan.cocos2dx.common;

import android.os.Handler;
import android.os.Looper;

import kr.co.sysavan.ssgamelib.SharedGLQueue;

public final class HostClientProxy {
    public static final HostClientProxy INSTANCE;
    /**
     * Created on the main looper at class load; setGHandler replaces it, which changes where
     * onMessageFromClient posts its work.
     */
    private static Handler gHandler = new Handler(Looper.getMainLooper());
    public final native void nativeSendMessageToClient(String key, String value);

    public static void onMessageFromClient(final String key, final String value) {
        // The message is posted rather than handled here, so the work runs on the handler's looper
        // and not on the caller's thread.
        gHandler.post(new MessageRunnable(25, key, value));
    }

    public static final void sendMessageToClient(String key, String msg)
    {
        SharedGLQueue.INSTANCE.enqueue(new MessageTask(key, 1, msg));
    }

    public final Handler getGHandler() {
        return gHandler;
    }

    public final void setGHandler(Handler gHandler) {
        HostClientProxy.gHandler = gHandler;
    }

    private HostClientProxy() {
    }

    private static void handleMessageFromClient(final String key, final String value)
    {
        if (HostClientProxy.clientListener != null) {
            final OnMessageFromClientListener l = HostClientProxy.clientListener;
            l.onMessageFromClient(key, value);
        }
    }

    public static void forwardMessageFromClient(final String key, final String value)
    {
        handleMessageFromClient(key, value);
    }

    static {
        INSTANCE = new HostClientProxy();
    }

    public interface OnMessageFromClientListener {
        void onMessageFromClient(String key, String value);
    }

    /**
     * Only one listener is kept; setListener replaces the previous one, and passing null stops
     * delivery.
     */
    private static HostClientProxy.OnMessageFromClientListener clientListener;
    public final void setListener(HostClientProxy.OnMessageFromClientListener listener) {
        HostClientProxy.clientListener = listener;
    }
}
