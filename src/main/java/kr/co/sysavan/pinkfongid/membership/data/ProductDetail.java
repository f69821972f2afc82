/*
 * Store-specific price details behind one interface of price, product id and subscription period,
 * with one subclass for Amazon and one for Google. attachDetails in ProductKt matches these
 * details to products through getProductId, so that id must equal the store's in-app product id.
 * Both subclasses define value equality over every field they declare, and their hash codes
 * combine the same fields in declaration order with a multiplier of 31.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProductDetail {

    /**
     * Returned as a String as the store provides it, for display rather than arithmetic.
     */
    public abstract String getPrice();

    public abstract String getProductId();

    /**
     * Returns a store-specific period string; each subclass declares its own SubscriptionPeriod
     * enum for the values it expects.
     */
    public abstract String getSubscriptionPeriod();

    /**
     * Amazon details also keep a type string that the shared interface does not expose; it still
     * takes part in equals, hashCode and toString.
     */
    public static final class Amazon
    extends ProductDetail {

        private String productId;
        private String price;
        private String type;
        private String subscriptionPeriod;

        @Override
        public final String getPrice() {
            return this.price;
        }

        @Override
        public final String getProductId() {
            return this.productId;
        }

        @Override
        public final String getSubscriptionPeriod() {
            return this.subscriptionPeriod;
        }

        /**
         * Compares all four fields null-safely in order: productId, price, type, then
         * subscriptionPeriod.
         */
        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Amazon)) {
                return false;
            }
            Amazon amazon = (Amazon)object;
            if (!Intrinsics.areEqual(this.productId, amazon.productId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.price, amazon.price)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.type, amazon.type)) {
                return false;
            }
            return Intrinsics.areEqual(this.subscriptionPeriod, amazon.subscriptionPeriod);
        }

        @Override
        public final int hashCode() {
            // Calls hashCode on each field directly, in the order productId, price, type,
            // subscriptionPeriod, each step multiplied by 31.
            return ((this.productId.hashCode() * 31 + this.price.hashCode()) * 31 + this.type.hashCode()) * 31 + this.subscriptionPeriod.hashCode();
        }

        @Override
        public final String toString() {
            String prefix = "Amazon(productId=";
            String productId = this.productId;
            String priceLabel = ", price=";
            String price = this.price;
            String typeLabel = ", type=";
            String type = this.type;
            String periodLabel = ", subscriptionPeriod=";
            String subscriptionPeriod = this.subscriptionPeriod;
            String suffix = ")";
            // Prints every field, including type, in the data-class form Amazon(productId=...,
            // price=..., type=..., subscriptionPeriod=...).
            return prefix + productId + priceLabel + price + typeLabel + type + periodLabel + subscriptionPeriod + suffix;
        }

        /**
         * Maps the period codes P1M and P1Y to the readable labels "Monthly" and "Annual",
         * returned by getPeriod.
         */
        public static enum SubscriptionPeriod {
            P1M("Monthly"),
            P1Y("Annual");

            private final String period;

            private SubscriptionPeriod(String period) {
                this.period = period;
            }

            public final String getPeriod() {
                return this.period;
            }
        }
    }

    /**
     * Google details add a numeric amount, a currency code and a title to the shared fields. All
     * seven are final and set once by the constructor.
     */
    public static final class Google
    extends ProductDetail {

        private final String price;
        /**
         * A long kept apart from the formatted price string, so callers can compare amounts
         * numerically through getPriceAmountMicros.
         */
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String productId;
        private final String subscriptionPeriod;
        private final String title;
        private final String type;

        @Override
        public final String getPrice() {
            return this.price;
        }

        @Override
        public final String getProductId() {
            return this.productId;
        }

        @Override
        public final String getSubscriptionPeriod() {
            return this.subscriptionPeriod;
        }

        public final long getPriceAmountMicros() {
            return this.priceAmountMicros;
        }

        /**
         * Value equality over all seven fields. The long amount is compared with != and the
         * strings with the null-safe areEqual.
         */
        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Google)) {
                return false;
            }
            Google google = (Google)object;
            if (!Intrinsics.areEqual(this.price, google.price)) {
                return false;
            }
            if (this.priceAmountMicros != google.priceAmountMicros) {
                return false;
            }
            if (!Intrinsics.areEqual(this.priceCurrencyCode, google.priceCurrencyCode)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.productId, google.productId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.subscriptionPeriod, google.subscriptionPeriod)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.title, google.title)) {
                return false;
            }
            return Intrinsics.areEqual(this.type, google.type);
        }

        @Override
        public final int hashCode() {
            // Folds the long amount into an int by xoring its two 32-bit halves, then chains all
            // seven field hashes in declaration order, each step multiplied by 31.
            return (((((this.price.hashCode() * 31 + (int) (this.priceAmountMicros ^ this.priceAmountMicros >>> 32)) * 31 + this.priceCurrencyCode.hashCode()) * 31 + this.productId.hashCode()) * 31 + this.subscriptionPeriod.hashCode()) * 31 + this.title.hashCode()) * 31 + this.type.hashCode();
        }

        @Override
        public final String toString() {
            String prefix = "Google(price=";
            String price = this.price;
            String microsLabel = ", priceAmountMicros=";
            long priceAmountMicros = this.priceAmountMicros;
            String currencyLabel = ", priceCurrencyCode=";
            String priceCurrencyCode = this.priceCurrencyCode;
            String productIdLabel = ", productId=";
            String productId = this.productId;
            String periodLabel = ", subscriptionPeriod=";
            String subscriptionPeriod = this.subscriptionPeriod;
            String titleLabel = ", title=";
            String title = this.title;
            String typeLabel = ", type=";
            String type = this.type;
            String suffix = ")";
            return prefix + price + microsLabel + priceAmountMicros + currencyLabel + priceCurrencyCode + productIdLabel + productId + periodLabel + subscriptionPeriod + titleLabel + title + typeLabel + type + suffix;
        }

        /**
         * Stores the arguments as given, with no null checks or validation.
         */
        public Google(String price, long priceAmountMicros, String priceCurrencyCode, String productId, String subscriptionPeriod, String title, String type) {

            this.price = price;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.productId = productId;
            this.subscriptionPeriod = subscriptionPeriod;
            this.title = title;
            this.type = type;
        }

        /**
         * Period codes written as ISO 8601 durations, from one week (P1W) up to one year (P1Y).
         */
        public static enum SubscriptionPeriod {
            P1W,
            P1M,
            P2M,
            P3M,
            P6M,
            P1Y;
        }
    }
}
