/*
 * Marker interface with no members, implemented by ImageUrl and LoginPromptImageHeader.
 */
package kr.co.sysavan.pinkfongid.membership.data;

public interface Banner {
}
