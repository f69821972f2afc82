/*
 * Holds the list of receipts for one store, and the Amazon variant also carries a user id.
 * getReceipts returns a raw List, so callers can read either store through the base type. Gson
 * maps the keys receipts and user_id. equals compares the lists element by element through each
 * receipt's own equals.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class IAPReceiptData {

	/**
	 * Returns the stored list itself, so changes made through it show in this object.
	 */
	public abstract List getReceipts();

	public static final class Amazon extends IAPReceiptData {
		@SerializedName("user_id")
		private String userId;
		@SerializedName("receipts")
		private List<IAPReceipt.Amazon> receipts;

		@Override
      public List getReceipts() {
			return this.receipts;
		}

		@Override
		public int hashCode() {
			// Requires non-null userId and receipts. For a user id hash h and list hash L the
			// result is h*31+L.
			return this.userId.hashCode() * 31 + this.receipts.hashCode();
		}

		@Override
		public String toString() {
			return "Amazon(userId=" + this.userId + ", receipts=" + this.receipts + ')';
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
          	} else if (!(other instanceof Amazon)) {
				return false;
          	} else {
				Amazon amazon = (Amazon)other;
		if (!Intrinsics.areEqual(this.userId, amazon.userId)) {
				return false;
          	} else {
				return Intrinsics.areEqual(this.receipts, amazon.receipts);
			}
		}
		}
	}

	public static final class Google extends IAPReceiptData {
		@SerializedName("receipts")
		private final List<IAPReceipt.Google> receipts;

		@Override
      public List getReceipts() {
			return this.receipts;
		}

		@Override
		public int hashCode() {
			return this.receipts.hashCode();
		}

		@Override
		public String toString() {
			return "Google(receipts=" + this.receipts + ')';
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
          	} else if (!(other instanceof Google)) {
				return false;
          	} else {
				Google google = (Google)other;
		if (!Intrinsics.areEqual(this.receipts, google.receipts)) {
				return false;
          	} else {
				return true;
			}
		}
		}
		
		/**
		 * Accepts a raw List; the element type IAPReceipt.Google is not checked at runtime because
		 * of generic erasure.
		 */
		public Google(List receipts) {
			super();
			this.receipts = receipts;
		}
	}
}
