/*
 * Two Gson-mapped reply shapes share one abstract parent, each holding a result flag and a data
 * payload typed as ProductPage.Interactive or ProductPage.Ptv. The caller picks the subclass to
 * deserialise into, and the payload type follows from that choice. Each subclass's equals checks
 * only for its own class, so an Interactive and a Ptv are never equal.
 */
package kr.co.sysavan.pinkfongid.membership.data.response;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.pinkfongid.membership.data.ProductPage;

public abstract class ProductPageResponse {
    public static final class Interactive extends ProductPageResponse {
        /**
         * Read from JSON but not exposed by a getter; it still counts in equals and hashCode.
         */
        @SerializedName(value = "result")
        private boolean result;
        @SerializedName(value = "data")
        private ProductPage.Interactive productPage;

        public final ProductPage.Interactive getProductPage() {
            return this.productPage;
        }

        public final int hashCode() {
            // productPage must be non-null. A true result adds 31, so a payload hash of 10 with
            // result true gives 41.
            return this.productPage.hashCode() + ((this.result ? 1 : 0) * 31);
        }

        public final boolean equals(Object obj) {
            boolean isEqual = true;
            if (this != obj) {
                // A Ptv with identical field values is still unequal, because this check rejects
                // the other subclass.
                if (!(obj instanceof ProductPageResponse.Interactive)) {
                    isEqual = false;
                } else {
                    ProductPageResponse.Interactive interactive = (ProductPageResponse.Interactive) obj;
                    if (this.result != interactive.result) {
                        isEqual = false;
                    } else if (!Intrinsics.areEqual(this.productPage, interactive.productPage)) {
                        isEqual = false;
                    }
                }
            }
            return isEqual;
        }

        public final String toString() {
            return "Interactive(result=" + this.result + ", productPage=" + this.productPage + ")";
        }
    }

    public static final class Ptv extends ProductPageResponse {
        /**
         * Same layout as Interactive, with a different payload type read from the same "data" key.
         */
        @SerializedName(value = "result")
        private boolean result;
        @SerializedName(value = "data")
        private ProductPage.Ptv productPage;

        public final ProductPage.Ptv getProductPage() {
            return this.productPage;
        }

        public final int hashCode() {
            // Same scheme as Interactive: the payload hash plus 31 when result is true, so a
            // payload hash of 5 with result false stays 5.
            return this.productPage.hashCode() + ((this.result ? 1 : 0) * 31);
        }

        public final boolean equals(Object obj) {
            boolean isEqual = true;
            if (this != obj) {
                if (!(obj instanceof ProductPageResponse.Ptv)) {
                    isEqual = false;
                } else {
                    ProductPageResponse.Ptv ptv = (ProductPageResponse.Ptv) obj;
                    if (this.result != ptv.result) {
                        isEqual = false;
                    } else if (!Intrinsics.areEqual(this.productPage, ptv.productPage)) {
                        isEqual = false;
                    }
                }
            }
            return isEqual;
        }

        public final String toString() {
            return "Ptv(result=" + this.result + ", productPage=" + this.productPage + ")";
        }
    }
}
