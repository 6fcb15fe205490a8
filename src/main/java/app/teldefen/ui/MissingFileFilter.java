/*
 * Checks each path against the file system at call time, so the same list can give different
 * results on separate passes.
 */
package app.teldefen.ui;

import java.io.File;
import java.util.function.Predicate;

/**
 * Matches the paths whose file or folder no longer exists, so lists of paths can drop them.
 */
public final class MissingFileFilter implements Predicate<String> {
    @Override
    public final boolean test(String path) {
        return !new File(path).exists();
    }
}
