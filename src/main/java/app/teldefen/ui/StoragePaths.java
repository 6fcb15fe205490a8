/*
 * Gathers candidate storage directories. Regular expressions describe mount points, removable
 * volume names, secure or emulated paths and file system types, and knownExternalPaths lists fixed
 * paths to probe. addIfValidDir adds a path to the caller's collection only if it is an existing
 * directory that can be entered, is not already present, and has no secure, asec or emulated
 * segment.
 */
package app.teldefen.ui;

import java.io.File;
import java.util.AbstractCollection;
import java.util.regex.Pattern;
import util.Helpers;

public abstract class StoragePaths {
    /**
     * With matches(), any string starting with /mnt/ fits, as do /dev/fuse and /dev/block paths
     * containing "vold", such as "/dev/block/vold/public:179,1".
     */
    public final static Pattern mountPointPattern = Pattern.compile("/dev/(block/.*vold.*|fuse)|/mnt/.*");
    public final static Pattern removableVolumePattern = Pattern.compile("/(mnt|storage|external_sd|extsd|_ExternalSD|Removable|.*MicroSD).*", Pattern.CASE_INSENSITIVE);
    /**
     * The leading and trailing .* let the segment sit anywhere in the path. For example,
     * "/storage/emulated/0" matches and is rejected by addIfValidDir.
     */
    public final static Pattern secureStoragePattern = Pattern.compile(".*(/secure|/asec|/emulated).*");
    public final static Pattern fileSystemPattern = Pattern.compile(".*(fat|msdos|ntfs|ext[34]|fuse|sdcard|esdfs).*");
    public final static String androidDirName = Helpers.concat(new StringBuilder(), File.separator, "Android");
    public final static String[] knownExternalPaths = {
            "/mnt/Removable/MicroSD",
            "/storage/removable/sdcard1",
            "/Removable/MicroSD",
            "/removable/microsd",
            "/external_sd",
            "/_ExternalSD",
            "/storage/extSdCard",
            "/storage/extsdcard",
            "/mnt/extsd",
            "/storage/sdcard1",
            "/mnt/extSdCard",
            "/mnt/sdcard/external_sd",
            "/mnt/external_sd",
            "/storage/external_SD",
            "/storage/ext_sd",
            "/mnt/sdcard/_ExternalSD",
            "/mnt/sdcard-ext",
            "/sdcard2",
            "/sdcard1",
            "/mnt/media_rw/sdcard1",
            "/mnt/sdcard",
            "/sdcard",
            "/storage/sdcard0",
            "/emmc",
            "/mnt/emmc",
            "/sdcard/sd",
            "/mnt/sdcard/bpemmctest",
            "/mnt/external1",
            "/data/sdext4",
            "/data/sdext3",
            "/data/sdext2",
            "/data/sdext",
            "/storage/microsd"
    };

    public static void addIfValidDir(String path, java.util.Collection<File> storageDirectories) {
        if (path == null || path.isEmpty()) {
            return;
        }

        // add path if it is an accessible directory, not yet listed and not a secure storage path
        File file = new File(path);
        // contains relies on File.equals, which compares path names. Two names for the same
        // directory, such as a link and its target, can therefore both be added. On a directory,
        // canExecute tests permission to enter it.
        if (!storageDirectories.contains(file) &&
                !secureStoragePattern.matcher(path).matches() &&
                file.exists() &&
                file.isDirectory() &&
                file.canExecute()) {
            storageDirectories.add(file);
        }
    }
}
