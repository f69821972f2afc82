package kr.co.sysavan.cocos2dx.common;

/** The end of a sign-in flow, as MembershipProxy.authenticationResult reports it. */
public final class AuthResult {
    /**
     * This is the only field. No token or error travels with the result.
     */
    public final boolean authorized;

    public AuthResult(boolean authorized) {
        this.authorized = authorized;
    }
}
