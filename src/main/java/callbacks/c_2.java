package callbacks;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.co.sysavan.moreapps.MoreAppsActivity;

/** R8's merged lambdas, by case: 3 closes the more-apps screen. */
public final class c_2 implements Function0<Unit> {
    private final int variant;
    private final Object target;

    public c_2(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        if (variant == 3) {
            Activity activity = (Activity) target;
            activity.setResult(MoreAppsActivity.RESULT_NONE);
            activity.finish();
        }
        return Unit.INSTANCE;
    }
}
