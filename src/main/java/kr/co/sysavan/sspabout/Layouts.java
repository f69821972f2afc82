/*
 * Names the two about layouts: the main screen and the parent page.
 */
package kr.co.sysavan.sspabout;

import kr.co.sysavan.ssgamelib.R;

/** The about screens' layouts. */
final class Layouts {
    static final int activityAbout = R.layout.ssp_about;
    static final int activityAboutParent = R.layout.ssp_about_parent;

    private Layouts() {
    }
}
