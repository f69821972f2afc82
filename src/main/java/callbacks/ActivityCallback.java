/*
 * Runs as a one-argument callback for a ProductActivity: when a product page arrives, it asks the
 * activity to show the introduce popup, but only if the page has popups and the view model has not
 * yet spent its once-only introduction.
 */
package callbacks;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.sysavan.pinkfongid.membership.data.ProductPage;
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity;

/** Callbacks of an activity, by case: 10, a product page arrived: its introduce popup, once a page. */
public final class ActivityCallback implements Function1<Object, Unit> {
    private final int variant;
    private final Object activity;

    public ActivityCallback(int variant, Object activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object value) {
        // Only case 10 is handled; any other variant throws when the callback runs, not when it is
        // built.
        if (variant != 10) {
            throw new IllegalArgumentException("callback " + variant);
        }
        ProductActivity productActivity = (ProductActivity) activity;
        List<?> popups = value != null ? ((ProductPage.Interactive) value).getIntroducePopups() : null;
        // The && order matters: takeIntroduction runs only when popups exist, so a null value or
        // an empty list leaves the flag unspent for a later page.
        if (popups != null && !popups.isEmpty() && productActivity.getViewModel().takeIntroduction()) {
            productActivity.showPopup(true);
        }
        return Unit.INSTANCE;
    }
}
