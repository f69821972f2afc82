/*
 * Stores a legacy Google receipt as a product and purchase-token pair and exposes only the token.
 * equals compares both fields null-safely, while hashCode dereferences both and so needs them
 * non-null.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import kotlin.jvm.internal.Intrinsics;

public abstract class OldReceipt {

	public static final class Google extends OldReceipt {
	  public static final Companion Companion = new Companion();
		private final String token;
		private final String product;

		public final String getToken() {
			return this.token;
		}

		@Override
		public int hashCode() {
			return this.product.hashCode() * 31 + this.token.hashCode();
		}

		@Override
		public String toString() {
			return "Google(product=" + this.product + ", token=" + this.token + ')';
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
          	} else {
				return Intrinsics.areEqual(this.token, google.token);
			}
		}
		}
		
		/**
		 * Both arguments are stored as given, with no null checks.
		 */
		public Google(String product, String token) {
			super();
			this.product = product;
			this.token = token;
		}

		public static final class Companion {
		}
	}
}
