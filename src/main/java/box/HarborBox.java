/*
 * Abstract LoggedBox subtype whose only member is DEFAULT_VALUE, fixed at zero.
 */
package box;

public abstract class HarborBox extends LoggedBox {
    public final static int DEFAULT_VALUE = 0;
}
