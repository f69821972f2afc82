/*
 * Lists three logout outcomes, each with a fixed integer code from 0 to 2 returned by getValue.
 */
package kr.co.sysavan.pinkfongid.membership.data;

public enum LogoutResult {
   Ok(0),
   Failure(1),
   Cancel(2);

   private final int value;

   private LogoutResult(int value) {
      this.value = value;
   }

	public final int getValue() {
      return this.value;
	}
}
