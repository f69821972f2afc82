/*
 * Models in-app purchase receipts for two stores, each giving its purchase token through getToken.
 * Gson annotations map the serialized keys. Fields marked transient are skipped by Gson's default
 * settings, so Amazon's purchase date and Google's order id, purchase time and payload exist only
 * in memory. Each variant has value-style equals, hashCode and toString over all its fields,
 * transient ones included.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public abstract class IAPReceipt {

	/**
	 * Returns the store's token field: receipt_id for Amazon, token for Google.
	 */
	public abstract String getToken();

	/**
	 * Has no explicit constructor, so its fields are filled by Gson or reflection rather than by
	 * callers.
	 */
	public static final class Amazon extends IAPReceipt {
		@SerializedName("product_id")
		private String product;
		@SerializedName("receipt_id")
		private String token;
		/**
		 * Transient, so default Gson settings neither write nor read it.
		 */
		private transient Date purchaseDate;

		@Override
      public String getToken() {
			return this.token;
		}

		@Override
		public int hashCode() {
			// Dereferences product, token and purchaseDate directly, so hashing requires all three
			// to be non-null. equals compares them null-safely.
			int result = this.product.hashCode() * 31;
			result = (result + this.token.hashCode()) * 31;
         return result + this.purchaseDate.hashCode();
		}

		@Override
		public String toString() {
			return "Amazon(product=" + this.product + ", " + "token=" + this.token + ", purchaseDate=" + this.purchaseDate + ')';
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
          	} else if (!(other instanceof Amazon)) {
				return false;
          	} else {
				Amazon amazon = (Amazon)other;
		if (!Intrinsics.areEqual(this.product, amazon.product)) {
				return false;
          	} else if (!Intrinsics.areEqual(this.token, amazon.token)) {
				return false;
          	} else {
				return Intrinsics.areEqual(this.purchaseDate, amazon.purchaseDate);
			}
		}
		}
	}

	public static final class Google extends IAPReceipt {
		@SerializedName("iap_id")
		private final String product;
		@SerializedName("token")
		private final String token;
		/**
		 * Serialized under the key "type"; the constructor rejects a null value for it.
		 */
		@SerializedName("type")
		private final String productType;
		/**
		 * These three transient fields are carried in memory only; they are compared and hashed
		 * but not part of the JSON.
		 */
		private final transient String orderId;
		private final transient Long purchaseTime;
		private final transient String developerPayload;

		@Override
      public String getToken() {
			return this.token;
		}

		@Override
		public int hashCode() {
			// product, token and productType must be non-null here. The three nullable fields
			// count as 0, so with all of them null the last steps only multiply the running value
			// by 31 twice more.
			int result = this.product.hashCode() * 31;
          	result = (result + this.token.hashCode()) * 31;
          	result = (result + this.productType.hashCode()) * 31;
          	String order = this.orderId;
          	result = (result + (order == null ? 0 : order.hashCode())) * 31;
          	Long time = this.purchaseTime;
          	result = (result + (time == null ? 0 : time.hashCode())) * 31;
          	String payload = this.developerPayload;
	  	return result + (payload != null ? payload.hashCode() : 0);
       }

		@Override
		public String toString() {
			return "Google(product=" + this.product + ", token=" + this.token + ", " + "productType=" + this.productType + ", " + "orderId=" + this.orderId + ", " + "purchaseTime=" + this.purchaseTime + ", " + "developerPayload=" + this.developerPayload + ')';
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
          	} else if (!(other instanceof Google)) {
				return false;
          	} else {
				Google google = (Google)other;
		if (!Intrinsics.areEqual(this.product, google.product)) {
				return false;
          	} else if (!Intrinsics.areEqual(this.token, google.token)) {
				return false;
          	} else if (!Intrinsics.areEqual(this.productType, google.productType)) {
				return false;
          	} else if (!Intrinsics.areEqual(this.orderId, google.orderId)) {
				return false;
          	} else if (!Intrinsics.areEqual(this.purchaseTime, google.purchaseTime)) {
				return false;
          	} else {
				return Intrinsics.areEqual(this.developerPayload, google.developerPayload);
			}
		}
		}
		
		/**
		 * Only productType is null-checked and throws on null; every other argument is stored as
		 * given.
		 */
		public Google(String product, String token, String productType, String orderId, Long purchaseTime, String developerPayload) {
			super();
			Intrinsics.checkNotNullParameter(productType, "productType");
			this.product = product;
			this.token = token;
			this.productType = productType;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}
}
