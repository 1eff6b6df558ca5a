/*
 * Encodes an outcome as a bare Object: a success is the value itself, and a failure is a Failure
 * holding its Throwable. success returns its argument unchanged, and isSuccess, isFailure and
 * exceptionOrNull tell the two cases apart with an instanceof check on Failure.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(Object obj) {
            // Two failures are equal when their exceptions are equal under Intrinsics.areEqual.
            return (obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    /**
     * Nothing is wrapped, so a success whose value is itself a Failure reads as a failure to the
     * checks below.
     */
    public static <T> Object success(Object value) {
        return value;
    }

    public static final Throwable exceptionOrNull(Object result) {
        if (result instanceof Failure) {
            return ((Failure) result).exception;
        }
        return null;
    }

    public static final boolean isFailure(Object result) {
        return result instanceof Failure;
    }

    public static final boolean isSuccess(Object result) {
        return !(result instanceof Failure);
    }
}
