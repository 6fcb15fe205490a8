/*
 * Runs a library search off the main thread and turns the hits into the current playlist. It
 * matches songs in MediaStore whose artist, title or path contains every query word. It then finds
 * folders of audio files whose path contains the whole query. Both sets are written under the tag
 * ## Searched ### in TagStore and into FPService.folderItems. TeldeFenActivity.playlistItems is
 * rebuilt from folderItems before the search activity finishes.
 */
package app.teldefen.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import app.tags.TagStore;
import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.SearchResultsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

public final class SearchTask extends AsyncTask<Void, Void, Void> {
    public final String query;

    public final SearchResultsActivity context;
    public final SearchResultsActivity activity;

    public SearchTask(SearchResultsActivity activity,
               String query, SearchResultsActivity context) {
        // Keep the calling activity
        this.activity = activity;
        // Get the query
        this.query = query.trim();
        this.context = context;

        TeldeFen app = (TeldeFen)context.getApplicationContext();

    }

    @Override
    public Void doInBackground(Void... args) {
        activity.runOnUiThread(new UiTask(18, this));

        if(activity.resultsAdapter==null)activity.resultsAdapter=new ContextHolder(context);
        ContextHolder finder = activity.resultsAdapter;

        // songs whose artist, title or path contains every word of the query
        ArrayList<TextEntry> songs = new ArrayList<>();
        // Splits on runs of whitespace, so rock  live gives two words; a blank query gives one
        // empty word, whose pattern %% matches every row.
        String[] words = query.split("\\s+");
        String[] projection = {"_id", "artist", "title", "_data"};
        String selection = "(artist  LIKE ? OR  title LIKE ? OR _data LIKE ? )";
        for (int i = 1; i < words.length; i++) {
            selection = selection.concat(" AND (artist  LIKE ? OR  title LIKE ? OR _data LIKE ? )");
        }
        // Three arguments per word in placeholder order, so two words give six arguments for the
        // six question marks.
        String[] selectionArgs = new String[words.length * 3];
        for (int i = 0; i < words.length; i++) {
            int base = i * 3;
            // Words are bound as arguments rather than joined into the SQL, but a % or _ typed by
            // the user still acts as a LIKE wildcard.
            selectionArgs[base] = "%" + words[i] + "%";
            selectionArgs[base + 1] = "%" + words[i] + "%";
            selectionArgs[base + 2] = "%" + words[i] + "%";
        }
        Cursor cursor = finder.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        int limit = 500;
        // Stops after 500 songs; the limit is tested after moveToNext, so a 501st row is stepped
        // onto but not read.
        while (cursor.moveToNext() && limit > 0) {
            limit--;
            TextEntry entry = new TextEntry();
            entry.path = cursor.getString(3);
            // Takes the part after the last slash, so /music/a/b.mp3 gives b.mp3; a path without a
            // slash is kept whole.
            entry.fileName = cursor.getString(3).substring(cursor.getString(3).lastIndexOf('/') + 1, cursor.getString(3).length());
            entry.title = cursor.getString(2);
            entry.artist = cursor.getString(1);
            songs.add(entry);
        }
        cursor.close();
        activity.results = songs;

        // folders holding audio files whose path contains the query
        ContextHolder folderFinder = activity.resultsAdapter;
        ArrayList<String> folders = new ArrayList<>();
        // The set drops duplicate folders, since many audio files share a parent, and gives them
        // no fixed order.
        HashSet<String> dirs = new HashSet<>();
        String[] dataColumn = {"_data"};
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor dirCursor = null;
        try {
            // media_type=2 selects audio rows in the MediaStore files table.
            dirCursor = folderFinder.context.getContentResolver().query(contentUri, dataColumn, "media_type=2", null, null);
            if (dirCursor != null) {
                int dataIndex = dirCursor.getColumnIndexOrThrow("_data");
                while (dirCursor.moveToNext()) {
                    String path = dirCursor.getString(dataIndex);
                    if (path != null) {
                        File parentFile = new File(path).getParentFile();
                        if (parentFile != null) {
                            dirs.add(parentFile.getAbsolutePath());
                        }
                    }
                }
            }
        } finally {
            if (dirCursor != null) {
                dirCursor.close();
            }
        }
        String lowerQuery = query.toLowerCase();
        for (String dir : dirs) {
            // Folders must contain the whole trimmed query as one substring, unlike songs, which
            // match word by word.
            if (dir.toLowerCase().contains(lowerQuery)) {
                folders.add(dir);
            }
        }

        // recreate tag file
        TagStore tagstore = new TagStore(activity);
        long tagId = tagstore.getTagId("## Searched ###");
        // A positive id means the tag exists; its old file links are deleted, and the database is
        // opened first if it is closed.
        if(tagId > 0){
            SQLiteDatabase db = (SQLiteDatabase) tagstore.primary;
            if(db== null || !db.isOpen()){
                tagstore.openDatabase();
            }
            ((SQLiteDatabase) tagstore.primary).delete("tagged_files", "tag_id = " + tagId, null);
            tagstore.closeDatabase();
        }else {
            tagId = tagstore.insertTag("## Searched ###");
        }

        // The LinkedHashMap keeps insertion order, folders first and then songs; a song path
        // already present keeps its first position.
        FPService.folderItems = new LinkedHashMap<>();
        for (String file : folders) {
            File f = new File(file);
            if(f.exists()){
                tagstore.addTaggedFile(f.getPath(), tagId);
                FPService.folderItems.put(file, new Track(f,TeldeFen.tagsEnabled));
            }
        }
        for (TextEntry song : activity.results) {
            // Songs are tagged even if the file is gone, but only existing files become tracks.
            tagstore.addTaggedFile(song.path, tagId);
            File f = new File(song.path);
            if(f.exists()){
                FPService.folderItems.put(f.getPath(), new Track(f,TeldeFen.tagsEnabled));
            }
        }
        TeldeFenActivity.playlistItems = new ArrayList(FPService.folderItems.keySet());
        FPService.currentFolder = "/" + "### Searched ###";

        // Close activity
        activity.finish();
        return null;
    }
}
