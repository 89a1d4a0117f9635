package c.b;

/**
 * Empty base of Strings.
 */
public class m {
}
