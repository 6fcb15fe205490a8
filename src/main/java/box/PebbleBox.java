/*
 * Empty abstract subtype of LoggedGroupBox, declaring no members of its own.
 */
package box;

public abstract class PebbleBox extends LoggedGroupBox {}
