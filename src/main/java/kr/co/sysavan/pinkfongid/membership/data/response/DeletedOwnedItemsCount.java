/*
 * Gson-mapped holder for a single integer count read from the literal "appservice.OwnedItem" JSON
 * key, with value-based equality.
 */
package kr.co.sysavan.pinkfongid.membership.data.response;

import com.google.gson.annotations.SerializedName;

public final class DeletedOwnedItemsCount {
  @SerializedName(value = "appservice.OwnedItem")
  private int deletedCount;

  public final boolean equals(Object obj) {
    boolean isEqual = true;
    if (this != obj) {
      if (obj instanceof DeletedOwnedItemsCount) {
        if (deletedCount != ((DeletedOwnedItemsCount) obj).deletedCount) {
          isEqual = false;
        }
      } else {
        isEqual = false;
      }
    }
    return isEqual;
  }

  public final int hashCode() {
    // The count is its own hash, so a count of 3 hashes to 3.
    return deletedCount;
  }

  public final String toString() {
    return "DeletedOwnedItemsCount(deletedCount=" + deletedCount + ")";
  }
}
