/*
 * Names the about screens' single text, shown when the network is unavailable.
 */
package kr.co.sysavan.sspabout;

import kr.co.sysavan.ssgamelib.R;

/** The about screens' texts. */
final class Strings {
    static final int networkUnavailable = R.string.ssp_about_network_unavailable;

    private Strings() {
    }
}
