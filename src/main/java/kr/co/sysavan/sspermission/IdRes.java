/*
 * Public constants naming the permission screens' view ids: the root, close button, list, header,
 * and the screen's and each item's thumbnail.
 */
package kr.co.sysavan.sspermission;

import kr.co.sysavan.ssgamelib.R;

public final class IdRes {
  public static final int layoutRoot = R.id.ss_permission_layout_root;
  public static final int closeButton = R.id.ss_permission_close_button;
  public static final int recyclerView = R.id.ss_permission_recycler_view;
  public static final int thumbnail = R.id.ss_permission_thumbnail;
  public static final int header = R.id.ss_permission_header;
  public static final int itemThumbnail = R.id.ss_permission_item_thumbnail;
}
