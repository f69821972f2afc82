package kr.co.sysavan.sspermission;

/**
 * Image resource ids passed to PermissionDialog sections as header icons.
 */
public final class SectionIconRes {
  public static final int optionalIcon = 2131165387;
  public static final int requiredIcon = 2131165389;
}
