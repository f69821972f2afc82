package kr.co.sysavan.sspermission;

import kr.co.sysavan.ssgamelib.R;

// 0x7F010018 / 0x7F010019 in the original build; Debian's aapt keeps type 0x01 for attr, so anim takes R's ids.
public final class AnimRes {
  /**
   * Applied as the pending transition pair in PermissionActivity.onPause.
   */
  public static final int enterAnim = R.anim.ss_permission_enter;
  public static final int exitAnim = R.anim.ss_permission_exit;
}
