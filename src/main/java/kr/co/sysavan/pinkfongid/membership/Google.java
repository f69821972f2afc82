/*
 * Holds a class reference to the Google billing manager type.
 */
package kr.co.sysavan.pinkfongid.membership;

import kr.co.sysavan.pinkfongid.membership_google.GoogleBillingManager;

public final class Google {
	public final Class<?> billingManagerClass = GoogleBillingManager.class;
}
