/*
 * Top-level receipt envelope per store, holding its receipt data under the receipt_data key; the
 * Amazon variant adds a sandbox flag. Together with IAPReceiptData and IAPReceipt it forms a
 * three-level tree: envelope, then list holder, then individual receipts. getReceiptData lets
 * callers walk that tree without knowing the store.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public abstract class IAPReceipts {

	public abstract IAPReceiptData getReceiptData();

	public static final class Amazon extends IAPReceipts {
		/**
		 * Read from the key sandbox; it stays false when the JSON lacks that key.
		 */
		@SerializedName("sandbox")
		private boolean isSandBox;
		@SerializedName("receipt_data")
		private IAPReceiptData.Amazon receiptData;

		@Override
      public int hashCode() {
			// The flag adds 1 or 0 after the data hash is multiplied by 31. Two envelopes with
			// equal data therefore differ in hash by exactly 1 when only the flag differs.
			int result = this.receiptData.hashCode() * 31;
          	return result + (this.isSandBox ? 1 : 0);
       }

		@Override
		public String toString() {
			return "Amazon(receiptData=" + this.receiptData + ", isSandBox=" + this.isSandBox + ')';
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
          	} else if (!(other instanceof Amazon)) {
				return false;
          	} else {
				Amazon amazon = (Amazon)other;
		if (!Intrinsics.areEqual(this.receiptData, amazon.receiptData)) {
				return false;
          	} else {
				return this.isSandBox == amazon.isSandBox;
			}
		}
		}

		@Override
      public IAPReceiptData getReceiptData() {
		 return this.receiptData;
	 }
	}

	public static final class Google extends IAPReceipts {
		@SerializedName("receipt_data")
		private final IAPReceiptData.Google receiptData;

		@Override
      public int hashCode() {
			return this.receiptData.hashCode();
		}

		@Override
		public String toString() {
			return "Google(receiptData=" + this.receiptData + ')';
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
          	} else if (!(other instanceof Google)) {
				return false;
          	} else {
				Google google = (Google)other;
		if (!Intrinsics.areEqual(this.receiptData, google.receiptData)) {
				return false;
          	} else {
				return true;
			}
		}
		}

		@Override
      public IAPReceiptData getReceiptData() {
			return this.receiptData;
		}

		/**
		 * Google envelopes are built in code from already assembled receipt data, while the Amazon
		 * one has only the implicit default constructor.
		 */
		public Google(IAPReceiptData.Google receiptData) {
			super();
			this.receiptData = receiptData;
		}
	}
}
