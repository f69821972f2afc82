package kr.co.sysavan.sspermission;

public final class DrawableRes {
  public static final int headerIcon = 2130837504;
  public static final int itemIcon = 2130837505;
}
