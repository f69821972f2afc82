package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Hands the kids lock's result to the game, on the GL thread. */
public final class KidsLockResultTask implements Function0<Unit> {
    private final int id;
    private final boolean success;

    public KidsLockResultTask(int id, boolean success) {
        this.id = id;
        this.success = success;
    }

    @Override
    public Unit invoke() {
        // The native call takes success first and the request id second, the reverse of this
        // constructor.
        KidsLockProxy.INSTANCE.nativeSendKidsLockResult(success, id);
        return Unit.INSTANCE;
    }
}
