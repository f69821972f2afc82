/*
 * Marker interface with no members, implemented by every request class here.
 */
package kr.co.sysavan.pinkfongid.membership.data.request;

public interface Request {
}
