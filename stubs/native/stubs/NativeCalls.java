// Stand-in for the game's native (C++) side: each Robolectric shadow of a class that declares the game's
// native callbacks records here the calls the Java side makes, in one log that tests and the start read.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
    public static final class Call {
        public final String className;
        public final String method;
        public final List<Object> args;

        Call(String className, String method, Object[] args) {
            this.className = className;
            this.method = method;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return className + "." + method + args;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    public static void record(Class<?> declaring, String method, Object... args) {
        Call call = new Call(declaring.getSimpleName(), method, args);
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        System.out.println("native <- " + call);
    }

    public static List<Call> all() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }

    /** Waits up to timeoutMs for the n-th (from 1) call of method; null if it does not come. */
    public static Call await(String method, int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (calls) {
            while (true) {
                int seen = 0;
                for (Call c : calls) {
                    if (c.method.equals(method) && ++seen == n) {
                        return c;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                calls.wait(left);
            }
        }
    }

    public static Call await(String method) throws InterruptedException {
        return await(method, 1, 5000);
    }

    private NativeCalls() {
    }
}
