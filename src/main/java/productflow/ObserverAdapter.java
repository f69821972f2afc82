/*
 * An Observer whose variant selects its behaviour. Variant 5 is the only one handled, and it
 * passes every value, null included, unchanged to the callback.
 */
package productflow;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/** Observers by case: 5 hands each value to a callback. */
public final class ObserverAdapter implements Observer<Object> {
    private final Function1<Object, ?> callback;
    private final int variant;

    @SuppressWarnings("unchecked")
    public ObserverAdapter(Function1<?, ?> callback, int variant) {
        this.callback = (Function1<Object, ?>) callback;
        this.variant = variant;
    }

    @Override
    public void onChanged(Object value) {
        // Any other variant is accepted at construction and throws on the first value it receives.
        if (variant != 5) {
            throw new IllegalArgumentException("observer " + variant);
        }
        callback.invoke(value);
    }
}
