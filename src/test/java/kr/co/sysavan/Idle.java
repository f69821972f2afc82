package kr.co.sysavan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.NativeCalls;

/** Runs the main looper until a condition holds, as the app's threads and the servers answer. */
public final class Idle {
    public static void until(BooleanSupplier done) throws InterruptedException {
        // the app's clock is Robolectric's, so the time-out counts rounds of 10 ms
        for (int round = 0; !done.getAsBoolean(); round++) {
            // At 10 ms a round, this gives up after about 15 seconds and lists every native call
            // seen so far.
            if (round > 1500) {
                throw new AssertionError("timed out; native calls: " + NativeCalls.all());
            }
            // Runs tasks already due on the main looper without moving its clock; the sleep lets
            // the app's own threads and the servers make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the n-th call of a native callback and returns it. */
    public static NativeCalls.Call nativeCall(String method, int n) throws InterruptedException {
        until(() -> count(method) >= n);
        NativeCalls.Call call = null;
        int seen = 0;
        for (NativeCalls.Call c : NativeCalls.all()) {
            // n counts matching calls in recorded order from 1; with n = 2 the second call to
            // method is returned.
            if (c.method.equals(method) && ++seen == n) {
                call = c;
            }
        }
        assertNotNull(call);
        return call;
    }

    public static int count(String method) {
        int n = 0;
        for (NativeCalls.Call c : NativeCalls.all()) {
            if (c.method.equals(method)) {
                n++;
            }
        }
        return n;
    }

    private Idle() {
    }
}
