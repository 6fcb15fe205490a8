/*
 * Gives Stream.toArray(IntFunction) a File array of exactly the requested length.
 */
package app.teldefen.ui;

import java.io.File;
import java.util.function.IntFunction;

/**
 * Makes the File array that a stream of files is collected into.
 */
public final class FileArrayFactory implements IntFunction<File[]> {
    @Override
    public final File[] apply(int size) {
        return new File[size];
    }
}
