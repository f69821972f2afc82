/*
 * Outcome wrapper. Success carries data and an optional State, and Error carries a required State
 * and an optional causing exception. The static methods on Result forward to Companion, whose
 * fromException turns a network or HTTP failure into an Error with a specific State. Callers tell
 * the two outcomes apart by subclass and then read getData or getError.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import kotlin.jvm.internal.Intrinsics;

public abstract class Result<T> {

    public static final Companion Companion = new Companion();

    /** The Kotlin callers' form of the companion's factories. */
    public static <T> Result<T> createSuccess(T data) {
        // The state is always left null; no factory in this class builds a Success with a state.
        return new Success<>(data, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> fromException(Exception exception) {
        // Always yields an Error, returned under the caller's type parameter.
        return Companion.fromException(exception);
    }

    /**
     * Builds an Error with no cause, for failures that carry no exception.
     */
    public static Error createStateError(State state) {
        return Companion.createError(state, null);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The companion argument is ignored and only state is used.
         */
        public static Error createErrorWithoutCause(Companion companion, State state) {
            return createError(state, null);
        }

        /**
         * UnknownHostException becomes NotConnectedToInternet and keeps the exception as its
         * cause. SocketTimeoutException becomes HttpRequestTimeout without a cause. HTTP 400, 401
         * and 408 map to their own states, other codes from 400 to 599 become ServerError, and all
         * of these drop the exception. Anything else becomes UnknownError with the exception
         * attached. For example, code 503 gives ServerError and code 302 gives UnknownError.
         */
        public static Error fromException(Exception exception) {
            State state;
            if (exception instanceof UnknownHostException) {
                state = State.NotConnectedToInternet;
            } else {
                if (exception instanceof HttpException) {
                    try {
                        int code = ((HttpException) exception).code();
                        State httpState;
                        if (code == 400) {
                            httpState = State.HttpBadRequest;
                        } else if (code == 401) {
                            httpState = State.HttpRequestUnauthorized;
                        } else if (code == 408) {
                            httpState = State.HttpRequestTimeout;
                        } else {
                            // codes outside 400..599 end up as an unknown error carrying this exception as its cause
                            if (!(400 <= code && code < 600)) {
                                throw new IllegalArgumentException(exception);
                            }
                            httpState = State.ServerError;
                        }
                        return createError(httpState, null);
                    } catch (Exception e) {
                        // Swaps in the caught exception, so for an out-of-range code the recorded
                        // cause is the IllegalArgumentException that wraps the HttpException, not
                        // the HttpException itself.
                        exception = e;
                    }
                } else if (exception instanceof SocketTimeoutException) {
                    return createError(State.HttpRequestTimeout, null);
                }
                state = State.UnknownError;
            }
            return createError(state, exception);
        }

        /**
         * A null state throws a NullPointerException; a null exception is allowed.
         */
        public static Error createError(State state, Exception exception) {
            Intrinsics.checkNotNullParameter(state, "error");
            return new Result.Error(state, exception);
        }

        public static Success createSuccess(Companion companion, Object data) {
            return new Result.Success<>(data, null);
        }
    }

    public static final class Error
    extends Result {

        /**
         * Null whenever the Error was built without a cause, which includes every mapped HTTP
         * failure.
         */
        private final Exception e;
        private final State error;

        public final State getError() {
            return this.error;
        }

        public Error(State state, Exception exception) {
            super();
            Intrinsics.checkNotNullParameter(state, "error");
            this.error = state;
            this.e = exception;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Error)) {
                return false;
            }
            Error error = (Error)object;
            // Compares enum constants by identity, then compares the causes null-safely; two
            // different exception objects make the Errors unequal.
            if (this.error != error.error) {
                return false;
            }
            return Intrinsics.areEqual(this.e, error.e);
        }

        @Override
        public final int hashCode() {
            int exceptionHash;
            int errorHash = this.error.hashCode();
            Exception exception = this.e;
            if (exception == null) {
                exceptionHash = 0;
            } else {
                exceptionHash = exception.hashCode();
            }
            return errorHash * 31 + exceptionHash;
        }

        @Override
        public final String toString() {
            String prefix = "Error(error=";
            State state = this.error;
            String exceptionLabel = ", e=";
            Exception exception = this.e;
            String suffix = ")";
            return prefix + state + exceptionLabel + exception + suffix;
        }
    }

    public static final class Success<T>
    extends Result<T> {

        private final T data;
        private final State state;

        /**
         * Returns Object even though the field is typed T, so callers cast the result.
         */
        public final Object getData() {
            return this.data;
        }

        public final State getState() {
            return this.state;
        }

        public Success(T data, State state) {
            this.data = data;
            this.state = state;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Success)) {
                return false;
            }
            Success success = (Success)object;
            if (!Intrinsics.areEqual(this.data, success.data)) {
                return false;
            }
            // Also compares the states by identity, so two Successes with equal data and both
            // states null are equal.
            return this.state == success.state;
        }

        @Override
        public final int hashCode() {
            int dataHash;
            T data = this.data;
            if (data == null) {
                dataHash = 0;
            } else {
                dataHash = data.hashCode();
            }
            State state = this.state;
            return dataHash * 31 + (state != null ? state.hashCode() : 0);
        }

        @Override
        public final String toString() {
            String prefix = "Success(data=";
            T data = this.data;
            String stateLabel = ", state=";
            State state = this.state;
            String suffix = ")";
            return prefix + data + stateLabel + state + suffix;
        }
    }
}
