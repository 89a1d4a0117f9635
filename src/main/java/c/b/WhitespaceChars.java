package c.b;

class WhitespaceChars {

    /**
     * Also counts Unicode space characters such as no-break space, which Character.isWhitespace
     * rejects.
     */
    public final static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
