/*
 * Describes one list entry. It is built from a File (optionally reading its tags through
 * MediaMetadataRetriever), as a tag header keyed "#" plus its id, or as a separator or placeholder
 * with an empty path. getFile turns the path back into a File only for real entries. readMetadata,
 * getDisplayArtist and loadAlbumArt all go through getFile, so headers and separators get no file,
 * and getArtist falls back to the file name only when one exists. Prefs settings decide the
 * artist/title swap, the parent-folder prefix and whether album art loads.
 */
package app.teldefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import app.drawer.FolderPlaybackHelper;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * One entry of a listing or playlist: a file, a folder, an .m3u playlist, a tag header or the
 * shortcut separator. Tracks are serialized (queue, playlist, folder shortcuts), so they hold no
 * bitmaps.
 */
public class Track implements Serializable {
    /**
     * Held fixed so serialized entries stay readable while the class changes compatibly.
     */
    private static final long serialVersionUID = 1L;

    // First signed decimal of a tag value, e.g. "-6.20" in "-6.20 dB"
    public static final Pattern numberPattern = Pattern.compile("[-+]?\\d*\\.?\\d+");

    // The map key of the entry: the file path, or "#" plus the tag id for a tag header
    public String path;

    public boolean isDirectory;
    public boolean isHeader;
    public boolean isPlaylist;
    public boolean isSeparator;
    // Set on folder shortcuts
    public boolean isSelected;

    // The row title: the artist tag once read, else the file or folder name
    public String artist = "";
    public String title = "";
    public String album = "";
    public String albumArtist = "";
    // Bitrate in kbps as text; empty until read, "0" when unknown
    public String durationText = "";
    // File size in MB
    public String sizeText = "";
    public int durationSeconds;
    // Tag id of a tag header
    public long trackId;
    // Cached ReplayGain factor; 0 until read
    public float volume;

    /**
     * The entry for the file at path. path stays null when the file does not exist, so callers
     * can skip missing files.
     */
    public Track(String path, boolean readTags) {
        // For a missing file the delegated constructor still runs. length() gives 0, so sizeText
        // is "0.0", and a requested tag read ends in the logged catch.
        this(new File(path), readTags);
        if (!new File(path).exists()) {
            this.path = null;
        }
    }

    /**
     * The entry for file; with readTags set, the tags of an audio file are read at once.
     */
    public Track(File file, boolean readTags) {
        path = file.getPath();
        isDirectory = file.isDirectory();
        // Locale.ROOT keeps the match independent of the device language, so "MIX.M3U" counts as a
        // playlist.
        isPlaylist = file.getName().toLowerCase(Locale.ROOT).endsWith(".m3u");
        artist = file.getName();
        // For example, 3670016 bytes / 1048576 = 3.5, giving "3.5". Locale.US keeps the decimal
        // point a dot.
        sizeText = String.format(Locale.US, "%.1f", file.length() / 1048576.0);
        if (readTags && !isDirectory && !isPlaylist) {
            readMetadata(null, true);
        }
    }

    /**
     * A tag header, keyed like its entry in the listing.
     */
    public Track(String tagName, int tagId) {
        isHeader = true;
        artist = tagName;
        trackId = tagId;
        // For example, tag id 7 gives the key "#7".
        path = "#" + tagId;
    }

    /**
     * The shortcut separator (true), or an empty placeholder row (false).
     */
    public Track(boolean separator) {
        isSeparator = separator;
        // The empty path makes getFile return null, so such rows never touch the disk.
        path = "";
    }

    /**
     * The file, or null for headers, separators and entries without a path.
     */
    public File getFile() {
        if (path == null || path.isEmpty() || isHeader || isSeparator) {
            return null;
        }
        return new File(path);
    }

    /**
     * Reads artist, title, album, album artist, duration and bitrate from the file. A null
     * retriever is replaced by a new one, which is released afterwards. The artist replaces the
     * file name only when its tag is not empty. Errors leave the fields as they are.
     */
    public void readMetadata(MediaMetadataRetriever retriever, boolean readTags) {
        File file = getFile();
        if (!readTags || file == null || isDirectory || isPlaylist) {
            return;
        }
        // A retriever passed in stays the caller's to reuse and release; only one created here is
        // released in finally.
        MediaMetadataRetriever mmr = retriever != null ? retriever : new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());
            String tagArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String tagTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // The swap happens before the emptiness check. With swapping on, an empty title tag
            // therefore leaves the file name as the artist.
            if (Prefs.getBoolean("prefSwapArtistTitle")) {
                String swap = tagArtist;
                tagArtist = tagTitle;
                tagTitle = swap;
            }
            if (tagArtist != null && !tagArtist.isEmpty()) {
                artist = tagArtist;
            }
            title = tagTitle != null ? tagTitle : "";
            String tagAlbum = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            album = tagAlbum != null ? tagAlbum : "";
            String tagAlbumArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            albumArtist = tagAlbumArtist != null ? tagAlbumArtist : "";
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // Integer division truncates: 215999 ms gives 215 seconds.
                durationSeconds = (int) (Long.parseLong(duration) / 1000);
            }
            String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // For example, 128000 bps gives "128". A parse failure here or above jumps to the
            // catch, and fields already assigned keep their new values.
            durationText = bitrate != null ? String.valueOf(Integer.parseInt(bitrate) / 1000) : "0";
        } catch (Exception e) {
            com.teldefen.TeldeFen.logMessage(e.getMessage());
        } finally {
            if (retriever == null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    com.teldefen.TeldeFen.logMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * The artist, or the album artist when the artist is empty, or the file name.
     */
    public String getArtist() {
        // artist starts as the file name for file entries, so the later fallbacks matter mainly
        // when a tag or caller has emptied it. A placeholder built with Track(false) ends with "".
        if (artist != null && !artist.isEmpty()) {
            return artist;
        }
        if (albumArtist != null && !albumArtist.isEmpty()) {
            return albumArtist;
        }
        File file = getFile();
        return file != null ? file.getName() : "";
    }

    /**
     * The artist for the player screens; with prefShowParentWithArtist the name of the folder
     * holding the file goes in front of it.
     */
    public String getDisplayArtist() {
        File file = getFile();
        if (Prefs.getBoolean("prefShowParentWithArtist") && file != null && file.getParentFile() != null) {
            // For example, /music/Jazz/a.mp3 with artist "X" gives "Jazz - X".
            return file.getParentFile().getName() + " - " + getArtist();
        }
        return getArtist();
    }

    /**
     * The picture embedded in the file, or else the cover image of its folder; null when album
     * art is turned off or none is found.
     */
    public Bitmap loadAlbumArt(Context context) {
        File file = getFile();
        if (file == null || !Prefs.getBoolean("prefUseAlbumArt")) {
            return null;
        }
        // The finally below releases this retriever even when the bitmap is returned, because
        // finally runs before the return completes.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());
            byte[] picture = mmr.getEmbeddedPicture();
            if (picture != null) {
                // Bytes that do not decode give null, and the search falls through to the folder
                // cover.
                Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
            com.teldefen.TeldeFen.logMessage(e.getMessage());
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                com.teldefen.TeldeFen.logMessage(e.getMessage());
            }
        }
        // coverBitmap is a static field read right after a helper is built for the parent folder,
        // so the result is whatever that field holds once the constructor returns.
        new FolderPlaybackHelper(file.getParent());
        return FolderPlaybackHelper.coverBitmap;
    }
}
