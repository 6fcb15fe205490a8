/*
 * Loads the entries of a folder, a tag or a search into an ordered map from path to Track, then
 * updates the activity. The constructor with arguments selects mode 0, which gathers files through
 * FolderPlaybackHelper in call() and refreshes the UI in doWork(). The no-argument constructor
 * selects mode 1, which needs activity, path and handler assigned by the caller and refreshes the
 * UI from call() itself. In both modes doWork() stops FoundTracksHandler's polling, closes the
 * progress dialog and passes the active item's index to showPositionOnUi. It shows whereWasIButton
 * only when an item is active and the displayed folder differs from the playing one.
 */
package app.teldefen.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import app.drawer.FolderPlaybackHelper;
import app.tags.TagStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class LoadFilesTask extends BackgroundTask {
    public final int mode;
    /**
     * Insertion order keeps the file order produced by the loader, which the index lookups in
     * doWork depend on.
     */
    public LinkedHashMap<String, Track> entries;
    public TeldeFenActivity activity;
    public String path;
    public Handler handler;

    public LoadFilesTask() {
        this.mode = 1;
    }

    public LoadFilesTask(TeldeFenActivity a, String p, FoundTracksHandler h) {
        this.mode = 0;
        path = p;
        handler = h;
        activity = a;
        entries = new LinkedHashMap<>();
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                try {
                    FolderPlaybackHelper filesList;
                    filesList = new FolderPlaybackHelper(new File(path));
                    // Each path from the helper's target list serves as both the key and the
                    // source of its Track. A repeated path keeps its first position but holds the
                    // later Track.
                    for (int i = 0; i < ((ArrayList) filesList.target).size(); i++) {
                        entries.put((String) ((ArrayList) filesList.target).get(i), new Track((String) ((ArrayList) filesList.target).get(i), TeldeFen.tagsEnabled));
                    }
                } catch (Exception ex) {
                    // A failure part way through is logged, and the entries added before it are
                    // kept.
                    TeldeFen.logMessage(ex.getMessage());
                }
                break;
            default:
                try {
                    // Slashes are removed from a path containing the search marker. For example,
                    // "/## Searched ###" becomes "## Searched ###", which starts with '#' and so
                    // takes the tag branch below.
                    if (path.contains("## Searched ###")) {
                        path = path.replace("/", "");
                    }
                    if (path.startsWith("#")) {
                        TagStore tagStore;
                        tagStore = new TagStore(activity);
                        ArrayList<File> taggedFiles;
                        // The leading '#' is dropped to get the tag name, so "#Rock" looks up the
                        // tag "Rock".
                        taggedFiles = tagStore.getTaggedFiles(tagStore.getTagId(path.substring(1)));
                        entries = new LinkedHashMap<>();
                        for (File f : taggedFiles) {
                            entries.put(f.getPath(), new Track(f, TeldeFen.tagsEnabled));
                        }
                    } else {
                        entries = TeldeFen.getFolderItems(activity, path, TeldeFen.tagsEnabled, 15);
                    }
                } catch (Exception ex) {
                    TeldeFen.logMessage(ex.getMessage());
                }
                // refreshUI is called even when loading failed. In that case entries keeps its
                // earlier value, which is null if nothing was loaded.
                activity.refreshUI(entries);
                break;
        }
        return null;
    }

    @Override
    public final void doWork() {
        switch (mode) {
            case 0:
                // Removing all pending messages stops FoundTracksHandler's 100 ms reposting before
                // the dialog closes, so no queued message shows the dialog again.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (ProgressDialogHelper.isDialogShowing()) {
                    ProgressDialogHelper.dismissDialog();
                }
                activity.refreshUI(entries);
                try {
                    // The index is looked up only when the shown folder is the playing one. A null
                    // currentFolder throws here and is only logged.
                    if (FPService.currentFolder.equals(FPService.playingInPath)) {
                        TeldeFenActivity.showPositionOnUi(new ArrayList<>(entries.keySet()).indexOf(FPService.activeItemPath), activity);
                    }
                } catch (Exception ex) {
                    TeldeFen.logMessage(ex.getMessage());
                }
                // The button is visible only when an item is active and the displayed folder is
                // not the folder it plays in.
                if (FPService.currentFolder.equals(FPService.playingInPath) || FPService.activeItemPath.isEmpty()) {
                    activity.whereWasIButton.setVisibility(View.INVISIBLE);
                } else {
                    activity.whereWasIButton.setVisibility(View.VISIBLE);
                }
                Log.d("TeldeFen", "notifyDataSetChanged, onPostExecute, loadfiletask");
                break;
            default:
                try {
                    // Unlike mode 0, handler is not null-checked here. A null handler is caught
                    // and logged, and the dialog is then left as it is.
                    handler.removeCallbacksAndMessages(null);
                    if (ProgressDialogHelper.isDialogShowing()) {
                        ProgressDialogHelper.dismissDialog();
                    }
                } catch (Exception ex) {
                    TeldeFen.logMessage(ex.getMessage());
                }
                // Unlike mode 0, this runs whenever an item is active and the load gave entries,
                // even in another folder, where indexOf yields -1.
                if (entries != null && !FPService.activeItemPath.isEmpty()) {
                    TeldeFenActivity.showPositionOnUi(new ArrayList<>(entries.keySet()).indexOf(FPService.activeItemPath), activity);
                }
                if (FPService.currentFolder.equals(FPService.playingInPath) || FPService.activeItemPath.isEmpty()) {
                    activity.whereWasIButton.setVisibility(View.INVISIBLE);
                } else {
                    activity.whereWasIButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
