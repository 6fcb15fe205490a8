/*
 * Watches a folder for newly created files. On each creation it shows the current folder listing
 * plus the new file, then tells the service a song completed. The observed path goes to
 * FileObserver, while folderPath builds the entries' keys. FileObserver delivers events on its own
 * thread.
 */
package app.teldefen.ui;

import android.os.FileObserver;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.util.LinkedHashMap;

// Adds files created in the watched folder to the shown track list
public final class FolderWatcher extends FileObserver {

    public final FPService service;
    public final String path;
    public final TeldeFenActivity activity;

    public FolderWatcher(FPService service, String observedPath, String folderPath, TeldeFenActivity activity) {
        super(observedPath);
        this.service = service;
        this.path = folderPath;
        this.activity = activity;
    }

    @Override
    public final void onEvent(final int ev, final String arg) {
        if (ev == FileObserver.CREATE) {
            if (FPService.folderItems != null) {
                // The shared folderItems map is copied, and only the copy gets the new entry, so
                // the service's map stays unchanged. A file already listed keeps its place,
                // because a LinkedHashMap keeps the insertion order when a key is put again.
                LinkedHashMap tempFolderItems = new LinkedHashMap<>(FPService.folderItems);
                tempFolderItems.put(this.path + "/" + arg, new Track(this.path + "/" + arg, TeldeFen.tagsEnabled));
                if (this.activity != null) {
                    this.activity.refreshUI(tempFolderItems);
                }
            }
            // Runs for every creation event, even when there is no listing or no activity.
            this.service.announceCompletedSong();
        }
    }
}
