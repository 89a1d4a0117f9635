package b.e.a.b;

public final class NullChecks {
    /**
     * Returns obj unchanged, so the check can be used inline in an expression.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
