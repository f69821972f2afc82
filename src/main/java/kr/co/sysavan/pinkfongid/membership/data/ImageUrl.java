/*
 * Describes one image given as an id plus small, medium and large URLs, filled from the JSON keys
 * image_id, small, medium and large, and usable as a Banner. Only the id and the medium URL have
 * getters.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ImageUrl implements Banner {
   @SerializedName("image_id")
   private String imageId;
   @SerializedName("small")
   private String small;
   @SerializedName("medium")
   private String medium;
   @SerializedName("large")
   private String large;

	public final String getImageId() {
      return this.imageId;
	}

	public final String getMedium() {
      return this.medium;
	}

	@Override
	public int hashCode() {
      // All four fields are dereferenced, so hashing needs every one non-null, while equals
      // tolerates nulls. The large hash is added last, after the other three have been folded in
      // with 31.
      int result = this.imageId.hashCode() * 31;
      result = (result + this.small.hashCode()) * 31;
      result = (result + this.medium.hashCode()) * 31;
        return this.large.hashCode() + result;
    }

	@Override
	public String toString() {
      return "ImageUrl(imageId=" + this.imageId + ", " + "small=" + this.small + ", " + "medium=" + this.medium + ", " + "large=" + this.large + ')';
    }

	@Override
	public boolean equals(Object other) {
      if (this == other) {
			return true;
		} else if (!(other instanceof ImageUrl)) {
			return false;
		} else {
			ImageUrl url = (ImageUrl)other;
	  	if (!Intrinsics.areEqual(this.imageId, url.imageId)) {
			return false;
		} else if (!Intrinsics.areEqual(this.small, url.small)) {
			return false;
		} else if (!Intrinsics.areEqual(this.medium, url.medium)) {
			return false;
		} else {
			return Intrinsics.areEqual(this.large, url.large);
		}
		}
	}
}
