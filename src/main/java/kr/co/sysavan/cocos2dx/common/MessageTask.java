/*
 * A GL-thread task that passes one key and message from the host to the game's client side through
 * HostClientProxy's native call.
 */
package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** GL-thread tasks by case: 1 hands a host message to the game's client side (nativeSendMessageToClient). */
public final class MessageTask implements Function0<Unit> {
    private final String key;
    private final int variant;
    private final String message;

    public MessageTask(String key, int variant, String message) {
        this.key = key;
        this.variant = variant;
        this.message = message;
    }

    @Override
    public Unit invoke() {
        // Only variant 1 is handled; any other value throws when the task runs, not when it is
        // built.
        if (variant != 1) {
            throw new IllegalArgumentException("task " + variant);
        }
        HostClientProxy.INSTANCE.nativeSendMessageToClient(key, message);
        return Unit.INSTANCE;
    }
}
