package pid;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kr.co.sysavan.cocos2dx.common.AuthResult;
import kr.co.sysavan.cocos2dx.common.AuthState;
import kr.co.sysavan.cocos2dx.common.MembershipProxy;

/** The reload that PIDAuthStateShareProvider starts when a sibling hands in its auth state; the game is told (1, token, authorized). */
public final class SiblingStateReloadTask implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * The completion is not kept.
     */
    public SiblingStateReloadTask(Continuation<?> completion) {
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // The reload must come before isAuthorized is read. Otherwise the game would be told the
        // state from before the sibling's update.
        AuthManager.reload();
        AuthManager.logger.debug("Auth state reloaded from a sibling app", null);
        MembershipProxy.INSTANCE.authenticationResult(new AuthResult(AuthState.isAuthorized()));
        // Returns Unit directly and never suspends.
        return Unit.INSTANCE;
    }
}
