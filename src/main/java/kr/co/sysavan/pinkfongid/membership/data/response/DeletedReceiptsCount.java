/*
 * Gson-mapped holder for a single integer count read from the literal
 * "iapreceipt.GooglemarketReceipt" JSON key, with value-based equality.
 */
package kr.co.sysavan.pinkfongid.membership.data.response;

import com.google.gson.annotations.SerializedName;

public final class DeletedReceiptsCount {
  @SerializedName(value = "iapreceipt.GooglemarketReceipt")
  private int deletedCount;

  public final boolean equals(Object obj) {
    boolean isEqual = true;
    if (this != obj) {
      if (obj instanceof DeletedReceiptsCount) {
        if (deletedCount != ((DeletedReceiptsCount) obj).deletedCount) {
          isEqual = false;
        }
      } else {
        isEqual = false;
      }
    }
    return isEqual;
  }

  public final int hashCode() {
    // The count serves as the hash directly, so a count of 7 hashes to 7.
    return deletedCount;
  }

  public final String toString() {
    return "DeletedReceiptsCount(deletedCount=" + deletedCount + ")";
  }
}
