/*
 * Declares an empty public class with no fields or methods.
 */
package dim.fix;

public class FixHolder {
}
