/*
 * Carries out quick-action menu choices for a row of the folder list, working mostly through
 * FPService's static playback state and the TeldeFenActivity. onItemClick dispatches by action id,
 * and the static helpers for replay, delete, share and queue also work on their own. A file is
 * deleted either through java.io.File, through a DocumentFile from a stored SD card grant, or from
 * API 30 through a media-store request. Move, copy and tag export launch activities for a result.
 * Every exception thrown by an action is caught and only logged in onItemClick.
 */
package app.teldefen.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.tags.TagStore;

import com.teldefen.FPService;
import com.teldefen.FileDialog;
import com.teldefen.R;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import teldefen.actions.QuickActionPopup;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Carries out the entry picked in a row's quick-action menu. position and path name the row;
 * anchor is the tapped button and row the row's view. The action ids are those ItemClickListener
 * gives its MenuAction entries: 3 move, 4 replay the playing folder, 5 delete the playing file,
 * 6 delete the folder, 7 delete the file, 8/9 share the file / the playing file, 10/16 tag the
 * row / the playing file, 11 delete the tag, 12 play and delete, 13/18 add to the queue, 14 remove
 * the folder shortcut, 15 copy, 17 export the tags; 0 does nothing.
 */
public final class MenuActionHandler implements QuickActionPopup.ItemListener {
    public final ItemClickListener owner;
    public final int position;
    public final View anchor;
    public final View row;
    public final String path;

    public MenuActionHandler(ItemClickListener owner, int position, View anchor, View row, String path) {
        this.owner = owner;
        this.position = position;
        this.anchor = anchor;
        this.row = row;
        this.path = path;
    }

    @Override
    public final void onItemClick(int actionId) {
        final TeldeFenActivity activity = owner.adapter.activity;
        // item is null when no folder list is loaded or the path is not in it; actions 11, 13 and
        // 18 then do nothing.
        Track item = FPService.folderItems != null ? FPService.folderItems.get(path) : null;
        try {
            switch (actionId) {
                case 3:
                case 15: {
                    // The file is kept in rootFolder; the folder picked in the file dialog comes
                    // back to ActivityResultHandler kind 6 (move) or 7 (copy).
                    TeldeFen.rootFolder = new File(path);
                    Intent intent = new Intent(activity, FileDialog.class);
                    // The folder dialog opens at the last folder a file was moved to.
                    intent.putExtra("START_PATH", FPService.lastMovedDir);
                    if (actionId == 3) {
                        activity.moveFileLauncher.launch(intent);
                    } else {
                        activity.copyFileLauncher.launch(intent);
                    }
                    break;
                }
                case 4:
                    replayFolder(activity);
                    break;
                case 5:
                    deletePlayingFile(activity);
                    break;
                case 6:
                    deleteFolder(activity, new File(path));
                    break;
                case 7:
                    deleteFile(activity, new File(path));
                    break;
                case 8:
                    share(activity, new File(path));
                    break;
                case 9:
                    // Skipped when nothing is playing, so getFile is only called on a track that
                    // has a path.
                    if (FPService.currentItem != null && FPService.currentItem.path != null) {
                        share(activity, FPService.currentItem.getFile());
                    }
                    break;
                case 10:
                    showTagDialog(activity, path, actionId);
                    break;
                case 16:
                    if (FPService.currentItem != null && FPService.currentItem.path != null) {
                        showTagDialog(activity, FPService.currentItem.path, actionId);
                    }
                    break;
                case 11:
                    // A tag header keeps the tag id in trackId. The tagged files stay on disk.
                    if (item != null && item.isHeader) {
                        new TagStore(activity).deleteTag(item.trackId);
                        // Reloading the home folder drops the deleted tag's header from the list.
                        activity.loadFolder(Prefs.getString("prefHomeDir"), TeldeFen.tagsEnabled);
                    }
                    break;
                case 12:
                    // Play and delete: while the toggle bar shows, each track of the playing folder
                    // that is skipped is deleted (FPService.deleteCurrentFile); finished ones stay.
                    FPService.scanPendingFiles = null;
                    // The toggle bar is inflated only on first use; after that it is only shown
                    // and updated.
                    if (activity.toggleBar == null) {
                        activity.inflateToggleBar(owner.adapter);
                    }
                    activity.showToggleBar();
                    activity.updateToggleBar();
                    break;
                case 13:
                case 18:
                    if (item != null) addToQueue(activity, item);
                    break;
                case 14:
                    if (FPService.dirShortcuts != null) {
                        // Walking backwards keeps the indices still to visit valid after a
                        // removal; every shortcut with this path is removed, duplicates included.
                        for (int i = FPService.dirShortcuts.size() - 1; i >= 0; i--) {
                            if (path.equals(((Track) FPService.dirShortcuts.get(i)).path)) {
                                FPService.dirShortcuts.remove(i);
                            }
                        }
                        // The shortcut list is saved only when it exists, but the home folder is
                        // reloaded either way.
                        FPService.saveDirShortcuts(activity.getApplicationContext());
                    }
                    activity.loadFolder(Prefs.getString("prefHomeDir"), TeldeFen.tagsEnabled);
                    break;
                case 17: {
                    // The document is written by ActivityResultHandler kind 0.
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TITLE, "tags.txt");
                    activity.exportTagsLauncher.launch(intent);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // This also catches the InterruptedException that addToQueue declares.
            TeldeFen.logMessage(e.getMessage());
        }
    }

    /**
     * Starts the playing folder's list again from its first track.
     */
    public static void replayFolder(TeldeFenActivity activity) {
        Vector list = FPService.getRecursivePlaylist();
        // Nothing happens with an empty playlist, no player or no service.
        if (list.isEmpty() || FPService.mediaPlayer == null || TeldeFen.service == null) return;
        if (FPService.mediaPlayer.isPlaying()) {
            // A playing track is stopped before the index and position are reset.
            FPService.mediaPlayer.stop(false);
        }
        // Index 0 with position 0 makes playSong start the first entry from its beginning, since
        // MediaPreparedListener seeks only when songPosition is above 0.
        FPService.activeItemIndex = 0;
        FPService.songPosition = 0L;
        FPService.currentItem = new Track((String) list.elementAt(0), TeldeFen.tagsEnabled);
        // Recomputed for index 0; the progress bar's folder line adds this to the minutes played.
        FPService.updateDurationBeforeActive();
        TeldeFen.service.playSong(FPService.currentItem);
        // refreshPending makes MusicProgressHandler scroll the new active row into view on its
        // next tick.
        TeldeFenActivity.refreshPending = true;
        activity.refreshUI(null);
    }

    /**
     * Moves playback on to the next track of the playing folder, takes the file out of the
     * folder's list and deletes it.
     */
    public static void deletePlayingFile(TeldeFenActivity activity) {
        Track current = FPService.currentItem;
        if (current == null || current.path == null || TeldeFen.service == null) return;
        Vector list = FPService.getRecursivePlaylist();
        // The index is taken before the skip, while current.path is still the playing file.
        int index = list.indexOf(current.path);
        if (FPService.mediaPlayer != null && FPService.mediaPlayer.isPlaying()) {
            FPService.mediaPlayer.stop(false);
        }
        // Playback moves on before the file is deleted, so the player no longer uses it.
        TeldeFen.service.processNextSong(false);
        if (index >= 0) {
            list.remove(index);
            if (FPService.unshuffledPlaylist != null) {
                FPService.unshuffledPlaylist.remove(current.path);
            }
            // Entries after the removed one move down by one. For example, removing index 3 while
            // activeItemIndex is 4 gives 3, so the same track stays active.
            if (FPService.activeItemIndex > index) {
                FPService.activeItemIndex--;
            }
        }
        deleteFile(activity, current.getFile());
    }

    /**
     * Deletes one file: directly, else through the SD card's granted tree when one is stored, else
     * from API 30 through the media store, which asks the user and reports to
     * ActivityResultHandler kind 3 (as FPService.deleteCurrentFile does for the playing file).
     */
    public static void deleteFile(final TeldeFenActivity activity, File file) {
        // rootFolder names the file for the media-store result handled later.
        TeldeFen.rootFolder = file;
        boolean deleted = file.delete();
        // The SD card route is tried only when a tree grant is stored.
        if (!deleted && !Prefs.getString("prefExtCardPermSetFor").isEmpty()) {
            DocumentFile document = TeldeFen.getDocumentFile(activity.getApplicationContext(), file);
            deleted = document != null && document.delete();
        }
        if (deleted) {
            FPService.removeFileFromPlaylist(file, activity);
            // The playlist entry is removed first, then lengths are rescanned and the screen
            // refreshed.
            restartLengthScan();
            activity.refreshUI(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Scanning yields the file's media-store URI; a null URI means the media store cannot
            // delete it either.
            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String scannedPath, final Uri uri) {
                    // The scan callback may arrive off the UI thread, so the toast and the request
                    // go through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (uri == null) {
                                Toast.makeText(activity, "File NOT deleted", Toast.LENGTH_SHORT).show();
                            } else {
                                // The media-store request is made by MediaDeleteListener kind 1
                                // with the scanned URI.
                                new MediaDeleteListener(activity, 1).onScanCompleted(scannedPath, uri);
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(activity, "File NOT deleted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While a folder plays, its track lengths are read again after a file of it goes, as
     * ActivityResultHandler kind 3 does.
     */
    public static void restartLengthScan() {
        // No scan is started when nothing is playing.
        if (FPService.currentItem == null) return;
        if (FPService.lengthScanTask != null) {
            // The old scan is only flagged as cancelled before the new one replaces it in
            // lengthScanTask.
            FPService.lengthScanTask.cancelled = true;
        }
        FPService.lengthScanTask = new LengthScanTask();
        // Each restart creates a new cached pool; the runner then posts the scan's doWork to the
        // main looper.
        Executor executor = Executors.newCachedThreadPool();
        executor.execute(new BackgroundTaskRunner(new Handler(Looper.getMainLooper()), FPService.lengthScanTask, 5, false));
    }

    /**
     * Deletes a folder tree. From API 30 every file is also scanned; MediaDeleteListener collects
     * the scanned files (TeldeFenActivity.scanCount of them) into one media-store delete request
     * that ActivityResultHandler kind 2 finishes. On API 29 and lower a folder left over goes
     * through the SD card's granted tree when one is stored.
     */
    public static void deleteFolder(TeldeFenActivity activity, File dir) {
        TeldeFen.rootFolder = dir;
        // scanCount restarts at 0 before deleteRecursively counts the files it scans.
        TeldeFenActivity.scanCount = 0;
        FPService.scanPendingFiles = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the dialog stays up while the media-store request runs, unless the
            // folder is already gone below.
            ProgressDialogHelper.showProgressDialog(activity, "Deleting ...");
        }
        activity.deleteRecursively(dir);
        // A folder that still exists after deleteRecursively means something was left behind.
        if (dir.exists() && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            DocumentFile document = Prefs.getString("prefExtCardPermSetFor").isEmpty() ? null : TeldeFen.getDocumentFile(activity.getApplicationContext(), dir);
            if (document != null) {
                document.delete();
            }
            // Checked again after the DocumentFile attempt, because document.delete can fail too.
            if (dir.exists()) {
                Toast.makeText(activity, "Folder NOT deleted", Toast.LENGTH_SHORT).show();
            }
        }
        // Deleted without the media store (API 29 and lower, or files the app may delete itself)
        if (!dir.exists()) {
            ProgressDialogHelper.dismissDialog();
            // The current folder is reloaded so the deleted folder's row disappears.
            activity.loadFolder(FPService.currentFolder, TeldeFen.tagsEnabled);
        }
    }

    /**
     * Shares the file through the media store's content URI.
     */
    public static void share(final TeldeFenActivity activity, File file) {
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                // A file the scanner cannot index gets no URI, and the share then does nothing at
                // all.
                if (uri == null) return;
                final Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("audio/*");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the receiving app open the content URI.
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(Intent.createChooser(send, null));
                    }
                });
            }
        });
    }

    /**
     * One checkbox per tag, checked where the file already has the tag; TagCheckListener stores
     * each change.
     */
    public final void showTagDialog(TeldeFenActivity activity, String filePath, int actionId) {
        // The map of tag id to name gives one checkbox per tag, in map order; the checkbox id is
        // the tag id.
        SparseArray tags = new TagStore(activity).getTagMap();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(40, 20, 40, 20);
        for (int i = 0; i < tags.size(); i++) {
            int tagId = tags.keyAt(i);
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setId(tagId);
            checkBox.setText((String) tags.valueAt(i));
            // A new TagStore is made for each tag to read that tag's paths; the box is checked
            // only on an exact path match.
            checkBox.setChecked(new TagStore(activity).getTaggedFilePaths((long) tagId).contains(filePath));
            // The listener is set after setChecked, so the initial state is not stored as a
            // change.
            checkBox.setOnCheckedChangeListener(new TagCheckListener(owner, position, actionId, tags));
            list.addView(checkBox);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        // The dialog is kept on the adapter; OK is handled by DialogChoiceListener kind 2.
        owner.adapter.dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.popup_actionitem_tag)
                .setView(scrollView)
                .setPositiveButton("OK", new DialogChoiceListener(2))
                .show();
    }

    /**
     * Queues a file, or a folder with the files of its tree, which FPService plays one by one.
     */
    public static void addToQueue(TeldeFenActivity activity, Track track) throws InterruptedException {
        // The queue and the folder map are created on first use.
        if (FPService.queue == null) {
            FPService.queue = new Vector();
        }
        if (track.isDirectory) {
            if (FPService.folderQueue == null) {
                FPService.folderQueue = new HashMap();
            }
            // The shared static counters and list are reset because collectFilesInTree fills them.
            TeldeFen.directoryCount = 0;
            TeldeFen.filePaths = null;
            TeldeFen.collectFilesInTree(track.path, null);
            // Collected in reverse, like every caller of collectFilesInTree turns it back.
            Vector files = TeldeFen.filePaths != null ? new Vector(TeldeFen.filePaths) : new Vector();
            Collections.reverse(files);
            // The folder's file list is keyed by the folder path, and the folder Track itself
            // joins the queue; queuing the same folder again replaces its list.
            FPService.folderQueue.put(track.path, files);
            // Cleared after the copy, so the next collector starts from null.
            TeldeFen.filePaths = null;
        }
        FPService.queue.add(track);
        Toast.makeText(activity, "Added to queue", Toast.LENGTH_SHORT).show();
        activity.refreshUI(null);
    }
}
