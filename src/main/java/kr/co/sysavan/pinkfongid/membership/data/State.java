/*
 * Enumerates the outcome states that Result carries, each paired with a fixed integer code.
 * Result.fromException produces the network and HTTP states, while the purchase and store states
 * come from callers through the error factories.
 */
package kr.co.sysavan.pinkfongid.membership.data;

public enum State {
    Ok(10000),
    HttpBadRequest(40001),
    HttpRequestUnauthorized(40002),
    HttpRequestTimeout(40005),
    ServerError(40006),
    NotConnectedToInternet(40007),
    PidAccessTokenFreshFail(50002),
    PurchaseUnavailable(60001),
    PurchaseUserCanceled(60002),
    InvalidItem(60003),
    ItemAlreadyPurchased(60004),
    GoogleBillingUnavailable(61001),
    GoogleItemNotOwned(61002),
    AmazonBillingFailed(62001),
    AmazonBillingNotSupported(62002),
    AmazonBillingLoggedOut(62003),
    UnknownError(99999),
    RetryOver(2002);

    /**
     * Assigned in the static block below; the class has no members.
     */
    public static final Companion Companion;
    private final int code;

    static {
        Companion = new Companion();
    }

    State(int code) {
        this.code = code;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
