/*
 * Gson-mapped reply listing owned items together with an offline expiry value stored as a long.
 * Only getters are exposed, and equality and hashing cover both fields.
 */
package kr.co.sysavan.pinkfongid.membership.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem;

public final class OwnedItemResponse {
    @SerializedName(value = "offline_expires_date")
    private long offlineExpiresDate;
    @SerializedName(value = "owned_items")
    private List<OwnedItem> ownedItems;

    public final long getOfflineExpiresDate() {
        return this.offlineExpiresDate;
    }

    public final List<OwnedItem> getOwnedItems() {
        return this.ownedItems;
    }

    public final int hashCode() {
        // Folds the long into an int by XOR of its halves, so 0x100000002 gives 2 ^ 1 = 3. That
        // result times 31 is added to the list's hash, which requires a non-null list.
        return this.ownedItems.hashCode() + ((int) (this.offlineExpiresDate ^ (this.offlineExpiresDate >>> 32)) * 31);
    }

    public final boolean equals(Object obj) {
        boolean isEqual = true;
        if (this != obj) {
            if (!(obj instanceof OwnedItemResponse)) {
                isEqual = false;
            } else {
                OwnedItemResponse ownedItemResponse = (OwnedItemResponse) obj;
                // The cheap primitive compare runs first, and the list comparison runs only when
                // the expiry values match.
                if (this.offlineExpiresDate != ownedItemResponse.offlineExpiresDate) {
                    isEqual = false;
                } else if (!Intrinsics.areEqual(this.ownedItems, ownedItemResponse.ownedItems)) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    public final String toString() {
        return "OwnedItemResponse(offlineExpiresDate=" + this.offlineExpiresDate + ", ownedItems=" + this.ownedItems + ")";
    }
}
