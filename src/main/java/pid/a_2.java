package pid;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/** The reload that PIDAuthStateShareProvider starts when a sibling hands in its auth state. */
public final class a_2 implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public a_2(Continuation<?> completion) {
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        AuthManager.reload();
        AuthManager.logger.debug("Auth state reloaded from a sibling app", null);
        return Unit.INSTANCE;
    }
}
