/*
 * Declares an empty class with no fields or methods.
 */
package kr.co.sysavan.pinkfongid.membership.data;

public final class IAPReceiptsKt {

}
