/*
 * Gson-mapped reply holding owned items, owned items tied to receipts, an offline expiry, a result
 * flag, an optional retry flag, an error message and an rg token. Getters expose only the expiry,
 * owned items, result and token. The remaining fields take part solely in equals, hashCode and
 * toString.
 */
package kr.co.sysavan.pinkfongid.membership.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem;

public final class RegisterResponse {
    @SerializedName(value = "offline_expires_date")
    private long offlineExpiresDate;
    @SerializedName(value = "owned_items_of_receipts")
    private List<OwnedItem> ownedItemsOfReceipts;
    @SerializedName(value = "owned_items")
    private List<OwnedItem> ownedItems;
    @SerializedName(value = "result")
    private boolean result;
    /**
     * Boxed, so an absent key leaves null rather than false, and equals and hashCode handle that
     * null.
     */
    @SerializedName(value = "retryable")
    private Boolean retryable;
    @SerializedName(value = "error_msg")
    private String errorMsg;
    @SerializedName(value = "rg_token")
    private String rgToken;

    public final long getOfflineExpiresDate() {
        return this.offlineExpiresDate;
    }

    public final List<OwnedItem> getOwnedItems() {
        return this.ownedItems;
    }

    public final boolean getResult() {
        return this.result;
    }

    public final String getRgToken() {
        return this.rgToken;
    }

    public final int hashCode() {
        // Starts from the XOR fold of the long's halves, then multiplies by 31 and adds each field
        // in declaration order. Both lists must be non-null, while retryable, errorMsg and rgToken
        // add 0 when null. For example, expiry 0, two empty lists (each hashing 1 under the List
        // contract), result true and three nulls give 1, 32, 993, 30783, 954273 and finally
        // 29582463.
        int hash = (int) (this.offlineExpiresDate ^ (this.offlineExpiresDate >>> 32));
        hash = hash * 31 + this.ownedItemsOfReceipts.hashCode();
        hash = hash * 31 + this.ownedItems.hashCode();
        hash = hash * 31 + (this.result ? 1 : 0);
        hash = hash * 31 + (this.retryable == null ? 0 : this.retryable.hashCode());
        hash = hash * 31 + (this.errorMsg == null ? 0 : this.errorMsg.hashCode());
        return hash * 31 + (this.rgToken == null ? 0 : this.rgToken.hashCode());
    }

    /**
     * Compares the fields in declaration order and stops at the first mismatch; the nullable
     * fields compare equal only when both sides are null or equal.
     */
    public final boolean equals(Object obj) {
        boolean isEqual = true;
        if (this != obj) {
            if (!(obj instanceof RegisterResponse)) {
                isEqual = false;
            } else {
                RegisterResponse registerResponse = (RegisterResponse) obj;
                if (this.offlineExpiresDate != registerResponse.offlineExpiresDate) {
                    isEqual = false;
                } else if (!Intrinsics.areEqual(this.ownedItemsOfReceipts, registerResponse.ownedItemsOfReceipts)) {
                    isEqual = false;
                } else if (!Intrinsics.areEqual(this.ownedItems, registerResponse.ownedItems)) {
                    isEqual = false;
                } else if (this.result != registerResponse.result) {
                    isEqual = false;
                } else if (!Intrinsics.areEqual(this.retryable, registerResponse.retryable)) {
                    isEqual = false;
                } else if (!Intrinsics.areEqual(this.errorMsg, registerResponse.errorMsg)) {
                    isEqual = false;
                } else if (!Intrinsics.areEqual(this.rgToken, registerResponse.rgToken)) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    public final String toString() {
        return "RegisterResponse(offlineExpiresDate=" + this.offlineExpiresDate + ", ownedItemsOfReceipts=" + this.ownedItemsOfReceipts + ", ownedItems=" + this.ownedItems + ", " +
                "result=" + this.result + ", retryable=" + this.retryable + ", errorMsg=" + this.errorMsg + ", " +
                "rgToken=" + this.rgToken + ")";
    }
}
