/*
 * Resource ids of string arrays; SSPermissionManager reads requiredPermissions through
 * getStringArray.
 */
package kr.co.sysavan.sspermission;

public final class ArrayRes {
  public static final int optionalPermissions = 2130837504;
  public static final int requiredPermissions = 2130837505;
}
