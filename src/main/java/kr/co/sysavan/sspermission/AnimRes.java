package kr.co.sysavan.sspermission;

public final class AnimRes {
  public static final int enterAnim = 2130771992;
  public static final int exitAnim = 2130771993;
}
