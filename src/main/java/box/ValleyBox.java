/*
 * Empty abstract subtype of IntermediateBox, declaring no members of its own.
 */
package box;

public abstract class ValleyBox extends IntermediateBox {}
