package res;

/**
 * Resolves the drawable that a resource id stands for. Every drawable of the program is its own
 * resource, so the id is returned as it is.
 */
public class DrawableIds {
    public static int resolve(int id) {
        return id;
    }
}
