package player;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

import app.drawer.FolderPlaybackHelper;

/**
 * Accepts the image files of a folder (.jpg, .jpeg or .png, in any case) when the cover lookup of
 * FolderPlaybackHelper finds none of its fixed cover names there.
 */
public final class CoverFilter implements FilenameFilter {

    // The cover lookup that lists the folder
    public final FolderPlaybackHelper helper;

    public CoverFilter(FolderPlaybackHelper helper)
    {
        this.helper = helper;
    }

    @Override
    public boolean accept(File dir, String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }
}
