/*
 * Gson-mapped shapes of a product page. Both read the same four JSON keys: a login prompt header,
 * introduce popups, notices and products. The two types differ only in the element type of their
 * product list and in which getters they expose. Both define value equality over all four fields
 * and build their hash codes the same way, so a change to one shape usually needs the same change
 * in the other.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProductPage {

    public static final class Interactive
    extends ProductPage {

        /**
         * The field names differ from the JSON keys, so the annotation value is what Gson matches
         * and must stay in step with the server payload.
         */
        @SerializedName(value="login_prompt_image_header")
        private LoginPromptImageHeader loginPopups;
        @SerializedName(value="introduce_popup")
        private List<ImageUrl> introducePopups;
        @SerializedName(value="notices")
        private List<Notice> notices;
        @SerializedName(value="products")
        private List<Product.Interactive> products;

        /**
         * Returns the list as Gson filled it, or null when the key is missing.
         */
        public final List getIntroducePopups() {
            return this.introducePopups;
        }

        public final LoginPromptImageHeader getLoginPopups() {
            return this.loginPopups;
        }

        public final List getNotices() {
            return this.notices;
        }

        public final List getProducts() {
            return this.products;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Interactive)) {
                return false;
            }
            Interactive interactive = (Interactive)object;
            // Compares products, notices, popups and the login header in that order with null-safe
            // equality, so two pages with every field null are equal.
            if (!Intrinsics.areEqual(this.products, interactive.products)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.notices, interactive.notices)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.introducePopups, interactive.introducePopups)) {
                return false;
            }
            return Intrinsics.areEqual(this.loginPopups, interactive.loginPopups);
        }

        @Override
        public final int hashCode() {
            List<Product.Interactive> products = this.products;
            // Null lists count as 0. Each step adds a field hash and multiplies by 31, and the
            // login header's hash is added last without a multiply.
            int result = (products == null ? 0 : products.hashCode()) * 31;
            List<Notice> notices = this.notices;
            result = (result + (notices == null ? 0 : notices.hashCode())) * 31;
            List<ImageUrl> introducePopups = this.introducePopups;
            result = (result + (introducePopups != null ? introducePopups.hashCode() : 0)) * 31;
            // With all lists null this returns the login header's hash alone. A products hash of 1
            // becomes 31, then 961, then 29791, which is added to the header's hash.
            return this.loginPopups.hashCode() + result;
        }

        @Override
        public final String toString() {
            String prefix = "Interactive(products=";
            Object products = this.products;
            String noticesLabel = ", notices=";
            Object notices = this.notices;
            String popupsLabel = ", introducePopups=";
            Object introducePopups = this.introducePopups;
            String loginLabel = ", loginPopups=";
            Object loginPopups = this.loginPopups;
            String suffix = ")";
            // Prints in equals order (products, notices, introducePopups, loginPopups), with null
            // fields shown as "null".
            return prefix + products + noticesLabel + notices + popupsLabel + introducePopups + loginLabel + loginPopups + suffix;
        }
    }

    /**
     * Same JSON layout as Interactive, but the products are Product.Ptv and no getters are
     * declared here.
     */
    public static final class Ptv
    extends ProductPage {

        @SerializedName(value="login_prompt_image_header")
        private LoginPromptImageHeader loginPopups;
        @SerializedName(value="introduce_popup")
        private List<ImageUrl> introducePopups;
        @SerializedName(value="notices")
        private List<Notice> notices;
        @SerializedName(value="products")
        private List<Product.Ptv> products;

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Ptv)) {
                return false;
            }
            Ptv ptv = (Ptv)object;
            if (!Intrinsics.areEqual(this.products, ptv.products)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.notices, ptv.notices)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.introducePopups, ptv.introducePopups)) {
                return false;
            }
            return Intrinsics.areEqual(this.loginPopups, ptv.loginPopups);
        }

        @Override
        public final int hashCode() {
            // Built like Interactive.hashCode, so equal Ptv pages hash alike.
            List<Product.Ptv> products = this.products;
            int result = (products == null ? 0 : products.hashCode()) * 31;
            List<Notice> notices = this.notices;
            result = (result + (notices == null ? 0 : notices.hashCode())) * 31;
            List<ImageUrl> introducePopups = this.introducePopups;
            result = (result + (introducePopups != null ? introducePopups.hashCode() : 0)) * 31;
            return this.loginPopups.hashCode() + result;
        }

        @Override
        public final String toString() {
            String prefix = "Ptv(products=";
            Object products = this.products;
            String noticesLabel = ", notices=";
            Object notices = this.notices;
            String popupsLabel = ", introducePopups=";
            Object introducePopups = this.introducePopups;
            String loginLabel = ", loginPopups=";
            Object loginPopups = this.loginPopups;
            String suffix = ")";
            return prefix + products + noticesLabel + notices + popupsLabel + introducePopups + loginLabel + loginPopups + suffix;
        }
    }
}
