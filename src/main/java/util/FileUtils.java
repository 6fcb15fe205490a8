package util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.IOException;

/**
 * Moves and copies one file for the row quick actions. The media store is told about both paths
 * afterwards, so the library and other players see the change.
 */
public final class FileUtils {

    /**
     * Returns false, doing nothing, when the target already exists; throws when the file system
     * refuses the move.
     */
    public static boolean moveFile(File source, File target, Context context) throws IOException {
        if (target.exists()) return false;
        org.apache.commons.io.FileUtils.moveFile(source, target);
        MediaScannerConnection.scanFile(context, new String[]{source.getPath(), target.getPath()}, null, null);
        return true;
    }

    /**
     * Returns false, doing nothing, when the target already exists; throws when the copy fails.
     */
    public static boolean copyFile(File source, File target, Context context) throws IOException {
        if (target.exists()) return false;
        org.apache.commons.io.FileUtils.copyFile(source, target);
        MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
        return true;
    }
}
