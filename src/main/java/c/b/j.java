package c.b;

/**
 * Empty base of Trimmer.
 */
class j {
}
