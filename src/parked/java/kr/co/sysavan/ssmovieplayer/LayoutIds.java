/*
 * Supplies the layout resource id that the test activity passes to setContentView.
 */
package kr.co.sysavan.ssmovieplayer;

public final class LayoutIds {
    public static final int activityLayout;

    static {
        activityLayout = 2131427388;
    }
}
