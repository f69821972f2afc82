package oa;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.co.sysavan.cocos2dx.common.KidsLockProxy;

/** The kids lock's answers for one request: variant 1 passed, variant 2 failed or cancelled. */
public final class IndexedTask implements Function0<Unit> {
    private final int id;
    private final int variant;

    public IndexedTask(int id, int variant) {
        this.id = id;
        this.variant = variant;
    }

    @Override
    public Unit invoke() {
        KidsLockProxy.INSTANCE.sendKidsLockResult(variant == 1, id);
        return Unit.INSTANCE;
    }
}
