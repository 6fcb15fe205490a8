/*
 * Empty abstract subtype of BaseBox, declaring no members of its own.
 */
package box;

public abstract class CopperBox extends BaseBox {}
