/*
 * Empty abstract subtype of LoggedBox, declaring no members of its own.
 */
package box;

public abstract class NectarBox extends LoggedBox {}
