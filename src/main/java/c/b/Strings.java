package c.b;

public final class Strings extends m {
    /**
     * Returns a subsequence of the input without leading or trailing whitespace.
     */
    public static CharSequence trim(CharSequence $receiver) {
        return Trimmer.trim($receiver);
    }
}
