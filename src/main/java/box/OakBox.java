/*
 * Empty abstract subtype of Box, declaring no members of its own.
 */
package box;

public abstract class OakBox extends Box {}
