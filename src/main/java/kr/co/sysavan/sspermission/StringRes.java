package kr.co.sysavan.sspermission;

/**
 * Resource ids for the settings dialog's message and its two button labels.
 */
public final class StringRes {
  public static final int negativeButtonText = 2131492962;
  public static final int positiveButtonText = 2131492963;
  public static final int dialogMessage = 2131492964;
}
