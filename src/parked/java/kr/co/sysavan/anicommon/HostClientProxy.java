/*
 * Relays keyed string messages between native code and a Java listener. Messages to the client are
 * handed to the shared queueMessage, which calls the native send, and are dropped if no queue is
 * set. Messages from the client are posted to the main-thread handler and delivered to the
 * registered listener, or dropped if none is set. The setters are instance methods on INSTANCE but
 * store into static fields, so one queue and one listener serve the whole process.
 */
package kr.co.sysavan.anicommon;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

@SuppressWarnings("unused")
public final class HostClientProxy {

    private static Handler gHandler = new Handler(Looper.getMainLooper());

    private static CommonGLQueueMessage queueMessage;
    private static OnMessageFromClientListener clientListener;

    public static final HostClientProxy INSTANCE = new HostClientProxy();
    private HostClientProxy() {}

    public final Handler getGHandler() {
        return gHandler;
    }

    public final void setGHandler(Handler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "<set-?>");
        HostClientProxy.gHandler = handler;
    }

    /**
     * The listener is read when the posted task runs, not when it is posted, so a listener set in
     * between still receives the message.
     */
    private static final void onMessageFromClient(final String key, final String msg) {
        gHandler.post(new Runnable() {
            public final void run() {
                if (clientListener != null) {
                    clientListener.onMessageFromClient(key, msg);
                }
            }
        });
    }

    public final void setListener(OnMessageFromClientListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        clientListener = listener;
    }

    public final void setQueueMessage(CommonGLQueueMessage glQueue) {
        Intrinsics.checkParameterIsNotNull(glQueue, "glQueue");
        queueMessage = glQueue;
    }

    public static final void sendMessageToClient(final String key, final String msg) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(msg, "msg");

        if (queueMessage != null) {
            queueMessage.run(new Runnable() {
                public final void run() {
                    INSTANCE.nativeSendMessageToClient(key, msg);
                }
            });
        }
    }

    private final native void nativeSendMessageToClient(String key, String msg);

    public interface OnMessageFromClientListener {
        void onMessageFromClient(String key, String msg);
    }
}
