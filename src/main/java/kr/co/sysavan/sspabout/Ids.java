/*
 * Gathers the about screens' view ids as short package-private constants. The bottom bar has a
 * separate id for portrait, and each of the four tabs has its own.
 */
package kr.co.sysavan.sspabout;

import kr.co.sysavan.ssgamelib.R;

/** The about screens' view ids. */
final class Ids {
    static final int bottomLayout = R.id.ssp_about_bottom;
    static final int bottomLayoutPort = R.id.ssp_about_bottom_port;
    static final int recommendTab = R.id.ssp_about_tab_recommend;
    static final int noticeTab = R.id.ssp_about_tab_notice;
    static final int staffTab = R.id.ssp_about_tab_staff;
    static final int ssbooksTab = R.id.ssp_about_tab_ssbooks;
    static final int contentLayout = R.id.ssp_about_content;
    static final int overlayView = R.id.ssp_about_overlay;
    static final int topView = R.id.ssp_about_top;
    static final int webView = R.id.ssp_about_webview;
    static final int closeButton = R.id.ssp_about_close;
    static final int titleImage = R.id.ssp_about_title;
    static final int headerImage = R.id.ssp_about_header;

    /**
     * Holds only constants and cannot be created.
     */
    private Ids() {
    }
}
