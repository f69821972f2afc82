/*
 * Describes the outcome of consuming a purchase. The Google variant is an immutable value holding
 * the purchase token, a numeric response code and a debug message. Its equals, hashCode and
 * toString cover all three fields.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import kotlin.jvm.internal.Intrinsics;

public abstract class ConsumeResult {

	public static final class Google extends ConsumeResult {
		private final String purchaseToken;
		private final int responseCode;
		private final String debugMessage;

		@Override
		public String toString() {
			return "Google(purchaseToken=" + this.purchaseToken + ", responseCode=" + this.responseCode + ", debugMessage=" + this.debugMessage + ')';
		}

		@Override
		public int hashCode() {
			String token = this.purchaseToken;
			// Uses the 31-multiplier pattern and counts a null string as 0. For example, a null
			// token with code 0 gives (0*31+0)*31 = 0, and only the message hash is then added.
			int result = ((token == null ? 0 : token.hashCode()) * 31 + this.responseCode) * 31;
			String message = this.debugMessage;
			return result + (message != null ? message.hashCode() : 0);
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
          	} else if (!(other instanceof Google)) {
				return false;
          	} else {
				Google google = (Google)other;
		// Intrinsics.areEqual treats two nulls as equal, so the nullable token and message compare
		// without separate null checks.
		if (!Intrinsics.areEqual(this.purchaseToken, google.purchaseToken)) {
				return false;
          	} else if (this.responseCode != google.responseCode) {
				return false;
          	} else {
				return Intrinsics.areEqual(this.debugMessage, google.debugMessage);
			}
		}
		}

		public Google(String purchaseToken, int responseCode, String debugMessage) {
			this.purchaseToken = purchaseToken;
			this.responseCode = responseCode;
			this.debugMessage = debugMessage;
		}
	}
}
