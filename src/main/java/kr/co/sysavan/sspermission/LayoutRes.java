/*
 * Public constants naming the permission screens' layouts: the activity and dialog forms, the
 * optional and extra sections, and the section header and item rows.
 */
package kr.co.sysavan.sspermission;

import kr.co.sysavan.ssgamelib.R;

public final class LayoutRes {
  public static final int permissionActivity = R.layout.ss_permission_activity;
  public static final int permissionDialog = R.layout.ss_permission_dialog;
  public static final int optionalSection = R.layout.ss_permission_optional_section;
  public static final int extraSection = R.layout.ss_permission_extra_section;
  public static final int sectionItem = R.layout.ss_permission_section_item;
  public static final int sectionHeader = R.layout.ss_permission_section_header;
}
