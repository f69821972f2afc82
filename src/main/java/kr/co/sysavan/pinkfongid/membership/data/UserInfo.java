package kr.co.sysavan.pinkfongid.membership.data;

/** What is known of the signed-in user. */
public abstract class UserInfo {
}
