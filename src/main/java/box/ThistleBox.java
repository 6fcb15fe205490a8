/*
 * Empty abstract subtype of ExtendedBox, declaring no members of its own.
 */
package box;

public abstract class ThistleBox extends ExtendedBox {}
