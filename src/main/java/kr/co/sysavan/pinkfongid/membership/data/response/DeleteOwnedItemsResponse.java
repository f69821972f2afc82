/*
 * Gson-mapped reply to an owned-item delete that wraps the nested count object found under its
 * JSON key; equality and hashing defer to that object.
 */
package kr.co.sysavan.pinkfongid.membership.data.response;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteOwnedItemsResponse {
  @SerializedName(value = "deleted_owneditem_count")
  private DeletedOwnedItemsCount deletedOwnedItemCount;

  /**
   * Equal when this is the same instance, or another response whose count objects are equal, with
   * a null count matching only another null count.
   */
  public final boolean equals(Object obj) {
    boolean isEqual = true;
    if (!(this == obj)) {
      if (!(obj instanceof DeleteOwnedItemsResponse)) {
        isEqual = false;
      } else if (!Intrinsics.areEqual(deletedOwnedItemCount, ((DeleteOwnedItemsResponse) obj).deletedOwnedItemCount)) {
        isEqual = false;
      }
    }
    return isEqual;
  }

  public final int hashCode() {
    // Needs a non-null count object, and the field stays null when the reply lacks the key.
    return deletedOwnedItemCount.hashCode();
  }

  public final String toString() {
    return "DeleteOwnedItemsResponse(deletedOwnedItemCount=" + deletedOwnedItemCount + ")";
  }
}
