/*
 * Holds a permission result code, a shared Ref.BooleanRef and a rationale flag, and passes them to
 * SSGamePermission's native callback when invoked.
 */
package requests;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import kr.co.sysavan.SSGamePermission;

/** GL 스레드에서 게임에 퍼미션 결과를 알린다. */
public final class PermissionResultTask implements Function0<Unit> {
    private final int resultCode;
    private final Ref.BooleanRef state;
    private final boolean showRationale;

    public PermissionResultTask(int resultCode, Ref.BooleanRef state) {
        this(resultCode, state, false);
    }

    public PermissionResultTask(int resultCode, Ref.BooleanRef state, boolean showRationale) {
        this.resultCode = resultCode;
        this.state = state;
        this.showRationale = showRationale;
    }

    @Override
    public Unit invoke() {
        // The ref is read when the task is invoked, so a change made after construction reaches
        // the game.
        SSGamePermission.INSTANCE.nativeRequestPermissionResult(resultCode, state.element, showRationale);
        return Unit.INSTANCE;
    }
}
