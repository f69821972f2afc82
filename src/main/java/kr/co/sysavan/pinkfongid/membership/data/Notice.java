/*
 * Holds one notice parsed from JSON: an id, title, description, last-update string, status and
 * sequence number. Only the id, title and description have getters. equals and hashCode cover all
 * six fields, with strings compared null-safely in equals.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Notice {
   public static final Companion Companion = new Companion();
   @SerializedName("id")
   private int id;
   @SerializedName("title")
   private String title;
   @SerializedName("description")
   private String description;
   /**
    * Kept as the raw JSON string; no date parsing happens here.
    */
   @SerializedName("latest_update_date")
   private String latestUpdate;
   @SerializedName("status")
   private String status;
   /**
    * Read from the key seq. It is compared and hashed as a plain int, and stays 0 when the key is
    * absent.
    */
   @SerializedName("seq")
   private int sequence;

	public final int getId() {
      return this.id;
	}

	public final String getTitle() {
      return this.title;
	}

	public final String getDescription() {
      return this.description;
	}

	@Override
	public int hashCode() {
      // The two ints enter as plain values while the four strings are dereferenced, so hashing
      // needs every string non-null. For id 1 the first step gives 31 before the title hash is
      // added.
      int result = this.id * 31;
          	result = (result + this.title.hashCode()) * 31;
          	result = (result + this.description.hashCode()) * 31;
          	result = (result + this.latestUpdate.hashCode()) * 31;
          	return (result + this.status.hashCode()) * 31 + this.sequence;
       }

	@Override
	public boolean equals(Object other) {
      if (this == other) {
			return true;
		} else if (!(other instanceof Notice)) {
			return false;
		} else {
			Notice notice = (Notice)other;
	  	if (this.id != notice.id) {
			return false;
		} else if (!Intrinsics.areEqual(this.title, notice.title)) {
			return false;
		} else if (!Intrinsics.areEqual(this.description, notice.description)) {
			return false;
		} else if (!Intrinsics.areEqual(this.latestUpdate, notice.latestUpdate)) {
			return false;
		} else if (!Intrinsics.areEqual(this.status, notice.status)) {
			return false;
		} else {
			return this.sequence == notice.sequence;
		}
		}
	}

	@Override
	public String toString() {
      return "Notice(id=" + this.id + ", title=" + this.title + ", description=" + this.description + ", latestUpdate=" + this.latestUpdate + ", status=" + this.status + ", sequence=" + this.sequence + ')';
	}

	public static final class Companion {
	}
}
