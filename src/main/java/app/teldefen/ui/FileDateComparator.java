/*
 * Orders files by their last-modified time, with kind 7 reversing the order.
 */
package app.teldefen.ui;

import java.io.File;
import java.util.Comparator;

/**
 * The file comparators by date of last change: kind 6 sorts the oldest first (prefDefFileSort 1,
 * ascending), kind 7 the newest first (prefDefFileSort 2, descending).
 */
public final class FileDateComparator implements Comparator<File> {
    public final int kind;

    public FileDateComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(File first, File second) {
        // A null on either side compares as equal.
        if (first == null || second == null) {
            return 0;
        }
        // lastModified returns 0 for a file that does not exist, so a missing file sorts as the
        // oldest.
        int result = Long.compare(first.lastModified(), second.lastModified());
        // Every kind but 7 sorts ascending: times 100 and 200 give -1, and kind 7 turns that into
        // 1.
        return kind == 7 ? -result : result;
    }
}
