// Stand-in for Google Play Billing (com.android.billingclient:billing 6.x, which Maven Central does not serve):
// only the members the tree calls; the store behind it is PlayBillingService.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even with no token; Play Billing throws when it is unset.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
