/*
 * A GL-thread task that delivers a membership result to the game through MembershipProxy's native
 * calls. When which is 1 it sends a token string; for any other value it sends a list of sku
 * strings.
 */
package kr.co.sysavan.cocos2dx.common;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** MembershipProxy's results on the GL thread: 1 nativeSendMembershipResult(type, token, ok), 2 nativeSendOwnedItems(type, skus, ok). */
public final class SendResultTask implements Function0<Unit> {
    private final int type;
    /**
     * Must be a String when which is 1 and an ArrayList of String otherwise; a mismatch fails with
     * a cast exception when the task runs.
     */
    private final Object value;
    private final boolean ok;
    private final int which;

    public SendResultTask(int type, Object value, boolean ok, int which) {
        this.type = type;
        this.value = value;
        this.ok = ok;
        this.which = which;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke() {
        if (which == 1) {
            MembershipProxy.INSTANCE.nativeSendMembershipResult(type, (String) value, ok);
        } else {
            MembershipProxy.INSTANCE.nativeSendOwnedItems(type, (ArrayList<String>) value, ok);
        }
        return Unit.INSTANCE;
    }
}
