package kr.co.sysavan.sspermission;

/**
 * Resource id of the theme used to build the settings AlertDialog.
 */
public final class StyleRes {
  public static final int dialogTheme = 2131558670;
}
