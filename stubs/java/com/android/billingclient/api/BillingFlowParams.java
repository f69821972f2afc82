// Stand-in for Google Play Billing (com.android.billingclient:billing 6.x, which Maven Central does not serve):
// only the members the tree calls; the store behind it is PlayBillingService.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds with no SkuDetails; Play Billing throws instead.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
