/*
 * Models one owned item read from JSON by Gson through the @SerializedName keys, and decides
 * whether the item still counts as active. isActive treats any item whose kind equals the NcItem
 * wire string as active. Otherwise an explicit available=false rules the item out. An item with an
 * end date stays active until the current time in seconds passes that date, and an item without
 * one is inactive. Equality and hashing use only the id and the origin market, so two records that
 * differ in dates, status or token still compare equal.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class OwnedItem {

    /**
     * Holds no members; it only mirrors the companion slot that other classes here expose.
     */
    public static final Companion Companion = new Companion();

    /**
     * Identity key together with originMarket; equals and hashCode read only these two fields.
     */
    @SerializedName("vsku")
    private String id;
    @SerializedName("kind")
    private String kind;
    /**
     * Stays null when the JSON omits "included_vskus"; toSkuGroups then uses an empty list in its
     * place.
     */
    @SerializedName("included_vskus")
    private List<String> included;
    @SerializedName("subs_level")
    private Integer level;
    @SerializedName("begin_date")
    private Long beginDate;
    /**
     * Epoch seconds, not milliseconds, since isActive compares it against the current time divided
     * by 1000.
     */
    @SerializedName("end_date")
    private Long endDate;
    @SerializedName("cancel_date")
    private Long cancelDate;
    @SerializedName("status")
    private Integer status;
    @SerializedName("is_trial_period")
    private Boolean isTrialPeriod;
    @SerializedName("is_discount_period")
    private Boolean isDiscountPeriod;
    @SerializedName("origin_market")
    private String originMarket;
    @SerializedName("origin_bundle_or_pkg")
    private String originIdentifier;
    @SerializedName("origin_inapp_id")
    private String originProduct;
    @SerializedName("origin_purchase_token")
    private String originPurchaseToken;
    @SerializedName("owner_uid")
    private Long ownerUid;
    /**
     * A Boolean rather than a boolean so that an absent key (null) can be told apart from an
     * explicit false; only false blocks activity.
     */
    @SerializedName("available")
    private Boolean available;

    public final String getId() {
        return this.id;
    }

    public final List getIncluded() {
        return this.included;
    }

    public final String getOriginPurchaseToken() {
        return this.originPurchaseToken;
    }

    /**
     * The checks run in a fixed order: the nc-item test, then availability, then the end date. An
     * nc-item marked unavailable or already expired still returns true.
     */
    public final boolean isActive() {
        if (this.isNcItem()) {
            return true;
        }
        Boolean available = this.available;
        // A null value passes this check and falls through to the date test.
        if (available != null && !available.booleanValue()) {
            return false;
        }
        // endDate is compared in seconds
        long nowSeconds = System.currentTimeMillis() / 1000;
        Long endDate = this.endDate;
        if (endDate != null) {
            return nowSeconds <= endDate;
        }
        // A non-nc item with no end date is treated as inactive even when available is true.
        return false;
    }

    public final boolean isNcItem() {
        // areEqual is null-safe, so a null kind returns false here and in isSubs instead of
        // throwing.
        return Intrinsics.areEqual(this.kind, OwnedItem.Kind.NcItem.getValue());
    }

    public final boolean isSubs() {
        return Intrinsics.areEqual(this.kind, OwnedItem.Kind.Subs.getValue());
    }

    @Override
    public final boolean equals(Object any) {
        boolean result = false;
        if (any != null && (any instanceof OwnedItem)) {
            OwnedItem item = (OwnedItem) any;
            // Compares only id and originMarket, null-safely; kind, dates, status and token play
            // no part.
            if (Intrinsics.areEqual(this.id, item.id) && Intrinsics.areEqual(this.originMarket, item.originMarket)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so items that are equal get equal
        // hashes.
        return this.originMarket.hashCode() * 31 + this.id.hashCode() * 31;
    }

    @Override
    public final String toString() {
        String id = this.id;
        String kind = this.kind;
        List included = this.included;
        Integer level = this.level;
        Long beginDate = this.beginDate;
        Long endDate = this.endDate;
        Long cancelDate = this.cancelDate;
        Integer status = this.status;
        Boolean isTrialPeriod = this.isTrialPeriod;
        Boolean isDiscountPeriod = this.isDiscountPeriod;
        String originMarket = this.originMarket;
        String originIdentifier = this.originIdentifier;
        String originProduct = this.originProduct;
        String originPurchaseToken = this.originPurchaseToken;
        Long ownerUid = this.ownerUid;
        Boolean available = this.available;
        String prefix = "OwnedItem(id=";
        String kindLabel = ", kind=";
        String includedLabel = ", included=";
        String levelLabel = ", level=";
        String beginDateLabel = ", beginDate=";
        String endDateLabel = ", endDate=";
        String cancelDateLabel = ", cancelDate=";
        String statusLabel = ", status=";
        String trialLabel = ", isTrialPeriod=";
        String discountLabel = ", isDiscountPeriod=";
        String marketLabel = ", originMarket=";
        String identifierLabel = ", originIdentifier=";
        String productLabel = ", originProduct=";
        String tokenLabel = ", originPurchaseToken=";
        String ownerLabel = ", ownerUid=";
        String availableLabel = ", available=";
        String suffix = ")";
        return prefix + id + kindLabel + kind + includedLabel + included + levelLabel + level + beginDateLabel + beginDate + endDateLabel + endDate + cancelDateLabel + cancelDate + statusLabel + status + trialLabel + isTrialPeriod + discountLabel + isDiscountPeriod + marketLabel + originMarket + identifierLabel + originIdentifier + productLabel + originProduct + tokenLabel + originPurchaseToken + ownerLabel + ownerUid + availableLabel + available + suffix;
    }

    public static final class Companion {
    }

    /**
     * Pairs each status name with a fixed numeric code, while the status field holds the raw
     * Integer from JSON.
     */
    public static enum OwnedItemStatus {
        OK(0),
        PAYMENT_ERROR(1),
        CANCEL_READY(2),
        REFUND(3),
        ETC_CANCEL(4),
        ETC_ERROR(99);

        private final int code;

        private OwnedItemStatus(int code) {
            this.code = code;
        }
    }

    /**
     * Carries the exact "kind" strings that isNcItem and isSubs compare against, so renaming a
     * value changes which items match.
     */
    public static enum Kind {
        NcItem("nc-item"),
        Subs("subs");

        private final String value;

        private Kind(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }
}
