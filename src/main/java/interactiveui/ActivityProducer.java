/*
 * Supplies either the activity's default view-model factory (case 0) or its view-model store (case
 * 1) as a no-argument producer, so one class can serve both lookups that viewModels() needs.
 */
package interactiveui;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/** Producers of viewModels(), by case: 0 the activity's view-model factory, 1 its view-model store. */
public final class ActivityProducer implements Function0<Object> {
    private final ComponentActivity activity;
    private final int variant;

    public ActivityProducer(ComponentActivity activity, int variant) {
        this.activity = activity;
        this.variant = variant;
    }

    @Override
    public Object invoke() {
        // Any other variant throws when invoked, not at construction.
        switch (variant) {
            case 0:
                return activity.getDefaultViewModelProviderFactory();
            case 1:
                return activity.getViewModelStore();
            default:
                throw new IllegalArgumentException("producer " + variant);
        }
    }
}
