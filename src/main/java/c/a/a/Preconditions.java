package c.a.a;

import java.util.Arrays;
import java.util.List;

public class Preconditions {

    private Preconditions() {
    }

    private static <T extends Throwable> T trimStackTrace(T throwable) {
        return trimStackTrace(throwable, Preconditions.class.getName());
    }

    /**
     * Drops every frame up to and including the last one from invokerName, so the trace begins at
     * the caller. With no match, nextReport stays -1 and the whole trace is kept.
     */
    static <T extends Throwable> T trimStackTrace(T throwable, String invokerName) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int size = trace.length;
        int nextReport = -1;

        // Find the last occurrence of the element in the stack trace
        for (int i = 0; i < size; i++) {
            if (invokerName.equals(trace[i].getClassName())) {
                nextReport = i;
            }
        }

        // Example: size 5 with the last match at index 2 keeps frames 3 and 4, an array of length
        // 2.
        throwable.setStackTrace(Arrays.asList(trace)
                .subList(nextReport + 1, size)
                .toArray(new StackTraceElement[size - (nextReport + 1)]));

        return throwable;
    }

    /**
     * Throws a {@link c.a_2} whose stack trace starts at the caller.
     */
    public static void throwInternal() {
        throw Preconditions.trimStackTrace(new c.a_2());
    }

    public static void checkNotNull(Object ref, String name) {
        if (ref == null) {
            IllegalStateException e = new IllegalStateException(name + " must not be null");
            // trimStackTrace edits e in place, so its return value need not be used.
            Preconditions.trimStackTrace(e);
            throw e;
        }
    }

    private static void throwParameterNotNull(String parameterName) {
        // Counting getStackTrace, this method and checkParameterIsNotNull as frames 0 to 2, frame
        // 3 is the method that received the null.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();

        IllegalArgumentException e = new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + parameterName);
        Preconditions.trimStackTrace(e);
        throw e;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param value         an object reference
     * @param parameterName the name of the parameter that is being checked
     * @throws IllegalArgumentException if value is null
     */
    public static void checkParameterIsNotNull(Object value, String parameterName) {
        if (value == null) {
            Preconditions.throwParameterNotNull(parameterName);
        }
    }
}
