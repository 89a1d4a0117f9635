package c;

/**
 * Internal error thrown by Preconditions.throwInternal.
 */
public class a_2 extends RuntimeException {
    public a_2() {
        super();
    }
}
