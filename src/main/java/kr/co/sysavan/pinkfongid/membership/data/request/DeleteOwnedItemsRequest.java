/*
 * Describes a request to delete the items owned by one owner, carrying that owner's numeric id and
 * an rgToken string. Two store-specific variants, Google and Amazon, hold the same two values and
 * differ only in type. Callers choose the store by subclass and read the fields through the shared
 * abstract getters.
 */
package kr.co.sysavan.pinkfongid.membership.data.request;

import kotlin.jvm.internal.Intrinsics;

public abstract class DeleteOwnedItemsRequest implements Request {
  public abstract long getOwnerId();

  public abstract String getRgToken();

  /**
   * Equality checks instanceof Google, so a Google request and an Amazon request with the same id
   * and token never compare equal.
   */
  public static final class Google extends DeleteOwnedItemsRequest {
    private final long ownerId;
    private String rgToken;

    public Google(long ownerId, String rgToken) {
      super();
      this.ownerId = ownerId;
      this.rgToken = rgToken;
    }

    @Override
    public final long getOwnerId() {
      return ownerId;
    }

    @Override
    public final String getRgToken() {
      return rgToken;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Google)) {
        return false;
      }
      Google other = (Google) o;
      if (!Intrinsics.areEqual(rgToken, other.rgToken)) {
        return false;
      }
      return ownerId == other.ownerId;
    }

    @Override
    public final int hashCode() {
      // A null rgToken contributes 0, and the long id is folded to an int by xoring its high and
      // low halves; e.g. ownerId 1L<<32 with a null token gives 0 + (int) 0x100000001 = 1.
      int result = (rgToken == null ? 0 : rgToken.hashCode()) * 31;
      return result + (int) (ownerId ^ (ownerId >>> 32));
    }

    @Override
    public final String toString() {
      return "Google(rgToken=" + rgToken + ", ownerId=" + ownerId + ")";
    }
  }

  public static final class Amazon extends DeleteOwnedItemsRequest {
    private final long ownerId;
    private String rgToken;

    public Amazon(long ownerId, String rgToken) {
      super();
      this.ownerId = ownerId;
      this.rgToken = rgToken;
    }

    @Override
    public final long getOwnerId() {
      return ownerId;
    }

    @Override
    public final String getRgToken() {
      return rgToken;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Amazon)) {
        return false;
      }
      Amazon other = (Amazon) o;
      if (!Intrinsics.areEqual(rgToken, other.rgToken)) {
        return false;
      }
      return ownerId == other.ownerId;
    }

    @Override
    public final int hashCode() {
      int result = (rgToken == null ? 0 : rgToken.hashCode()) * 31;
      return result + (int) (ownerId ^ (ownerId >>> 32));
    }

    @Override
    public final String toString() {
      return "Amazon(rgToken=" + rgToken + ", ownerId=" + ownerId + ")";
    }
  }
}
