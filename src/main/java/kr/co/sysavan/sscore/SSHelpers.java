package kr.co.sysavan.sscore;

import injection.MembershipInjector;
import kr.co.sysavan.cocos2dx.common.MembershipHelper;

/** The membership helper the game's calls run on, made once from the app's repository. */
public final class SSHelpers {
    public static MembershipHelper helper;

    /**
     * Synchronized, so concurrent first calls still build a single helper.
     */
    public static synchronized void ensureInitialized() {
        if (helper == null) {
            helper = new MembershipHelper(MembershipInjector.provideRepository(GameContext.getApplication()));
        }
    }

    private SSHelpers() {
    }
}
