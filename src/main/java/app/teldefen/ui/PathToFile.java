/*
 * Builds a File from a path string for mapping streams of paths; nothing is checked on disk.
 */
package app.teldefen.ui;

import java.io.File;
import java.util.function.Function;

/**
 * Turns a path into its File, for streams of paths.
 */
public final class PathToFile implements Function<String, File> {
    @Override
    public final File apply(String path) {
        return new File(path);
    }
}
