package c.b;

import c.a.a.Preconditions;

class Trimmer extends j {
    /**
     * Scans from the front to the first non-whitespace char, then from the back. Empty or
     * all-whitespace input gives an empty subsequence.
     */
    public static CharSequence trim(CharSequence $receiver) {
        Preconditions.checkParameterIsNotNull($receiver, "receiver$0");
        int startIndex = 0;
        int endIndex = $receiver.length() - 1;
        boolean startFound = false;

        while (startIndex <= endIndex) {
            boolean match = WhitespaceChars.isWhitespace($receiver.charAt(!startFound ? startIndex : endIndex));
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else {
                if (!match) {
                    break;
                }

                --endIndex;
            }
        }

        // Example: "  ab " gives start 2 and end 3, so subSequence(2, 4) is "ab".
        return $receiver.subSequence(startIndex, endIndex + 1);
    }
}
