package drawables;

/**
 * The same resolver as res.DrawableIds, under the name that this package's callers use.
 */
public final class DrawableIds extends res.DrawableIds {
}
