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

    private NativeCalls() {
    }
}
