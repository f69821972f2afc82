package observers;

import android.view.View;

import androidx.lifecycle.Observer;

import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity;

/** Observers of an activity, by case: 8 shows ProductActivity's progress bar while its view model waits. */
public final class ActivityObserver implements Observer<Object> {
    private final int variant;
    private final Object activity;

    public ActivityObserver(int variant, Object activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        // Only case 8 is handled, and any other throws. A null or false value hides the bar.
        if (variant != 8) {
            throw new IllegalArgumentException("observer " + variant);
        }
        ((ProductActivity) activity).progressBar.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
    }
}
