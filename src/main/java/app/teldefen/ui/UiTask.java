/*
 * Runs UI and startup work as Runnables, choosing the action by kind 13–20 and reading most state
 * from static fields of FPService, TeldeFen and TeldeFenActivity. Kind 14 diffs a new folder
 * listing into the track list adapter, and 13, 15, 16, 17 and 18 update single views. Kind 19
 * plays a track after a delay. Kind 20 finishes startup: it resolves a file opened from another
 * app, optionally starts playback through kind 19, then opens the main screen or the UI selector
 * and closes StartActivity.
 */
package app.teldefen.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;
import com.teldefen.SearchResultsActivity;
import com.teldefen.StartActivity;
import com.teldefen.UISelector;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Runs one of many unrelated tasks chosen by kind. target is cast to the type that kind expects, so a
 * mismatched pair fails with ClassCastException. A kind with no branch does nothing.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13:
                ((TeldeFenActivity) this.target).internalVolumeView.setVisibility(View.INVISIBLE);
                return;
            case 14: {
                LinkedHashMap newItems = (LinkedHashMap) this.target;
                // With any other adapter nothing changes, not even the shared folderItems.
                if (TeldeFenActivity.trackList.getAdapter() instanceof FolderListAdapter) {
                    // Scroll state is captured before any update and restored once dispatch is
                    // done.
                    Parcelable scrollState = TeldeFenActivity.trackList.getLayoutManager().onSaveInstanceState();
                    FolderListAdapter adapter = (FolderListAdapter) TeldeFenActivity.trackList.getAdapter();
                    // A null map means a full refresh. The current items are then compared with a
                    // copy of themselves.
                    boolean fullRefresh = newItems == null;
                    // On a first load the map is created empty, so every new key becomes an
                    // insertion.
                    if (FPService.folderItems == null) {
                        FPService.folderItems = new LinkedHashMap<>();
                    }
                    if (newItems == null) {
                        newItems = new LinkedHashMap<>(FPService.folderItems);
                    }
                    ArrayList oldKeys = new ArrayList<>(FPService.folderItems.keySet());
                    ArrayList newKeys = new ArrayList<>(newItems.keySet());
                    // The diff compares key lists only, and fullRefresh is handed to ItemMatcher.
                    // For a full refresh both lists hold the same keys.
                    ItemMatcher matcher = new ItemMatcher(oldKeys, newKeys, fullRefresh);
                    // calculateDiff detects moves by default, so reordered keys are dispatched as
                    // moves, not as remove plus insert.
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(matcher);
                    // The shared folder map and playlist are replaced before any update is
                    // dispatched.
                    FPService.folderItems = new LinkedHashMap<>(newItems);
                    TeldeFenActivity.playlistItems = new ArrayList<>(newItems.keySet());
                    diffResult.dispatchUpdatesTo(adapter);
                    TeldeFenActivity.trackList.getLayoutManager().onRestoreInstanceState(scrollState);
                    // Posted, not run, so the maintenance runs after this task and the restored
                    // scroll state.
                    TeldeFenActivity.trackList.post(new ServiceMaintenanceRunnable(1));
                }
                return;
            }
            case 15:
                ((ItemClickListener) this.target).adapter.notifyDataSetChanged();
                return;
            case 16: {
                FolderLoadTask task = (FolderLoadTask) this.target;
                // indexOf gives -1 when the active item is not in the playlist, and that value is
                // passed on unchanged.
                TeldeFenActivity.showPositionOnUi(TeldeFenActivity.playlistItems.indexOf(FPService.activeItemPath), task.activity);
                return;
            }
            case 17: {
                MusicProgressHandler handler = (MusicProgressHandler) this.target;
                // For example, while browsing a folder other than the one playing, no position is
                // shown.
                if (FPService.currentFolder.equals(FPService.playingInPath) && !FPService.activeItemPath.isEmpty()) {
                    // The weak reference can be cleared, so get() may return null here.
                    TeldeFenActivity.showPositionOnUi(TeldeFenActivity.playlistItems.indexOf(FPService.activeItemPath),
                            handler.activityRef.get());
                }
                return;
            }
            case 18: {
                SearchResultsActivity searchResultsActivity = ((SearchTask) this.target).activity;
                ((TextView) searchResultsActivity.findViewById(R.id.SearchTitle)).setText(R.string.search_title_initial);
                // titleResId keeps track of which title string the screen now shows.
                searchResultsActivity.titleResId = R.string.search_title_initial;
                return;
            }
            case 19: {
                Track track = (Track) this.target;
                try {
                    // Runs on its own thread, so the 2000 ms wait does not block the caller.
                    // Interruption and playback errors are only logged.
                    Thread.sleep(2000L);
                    // A null TeldeFen.service also throws here and ends in the logged catch.
                    TeldeFen.service.playSong(track);
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                return;
            }
            case 20: {
                // Kind 20 is handed an FPServiceConnection and works on the StartActivity it
                // holds.
                StartActivity startActivity = (StartActivity) ((FPServiceConnection) this.target).target;
                startActivity.restoreState();
                Intent intent = new Intent(startActivity, TeldeFenActivity.class);
                Intent intent2 = new Intent(startActivity, UISelector.class);
                // A layout preference of 0 sends the user to the UI selector instead.
                if (Prefs.getInt("prefUILayout").intValue() == 0) {
                    intent = intent2;
                }
                String message = new StringBuilder("UI selector?: ").append(Prefs.getInt("prefUILayout").intValue() == 0)
                        .toString();
                Log.d("TeldeFen", message);
                try {
                    Log.d("TeldeFen", "Preparing clickedFilePath: ");
                    Uri uri = StartActivity.intentData;
                    // Only content URIs are resolved. For any other URI, lastPath keeps whatever
                    // value it already held, and that value is used below.
                    if (uri != null && "content".equals(uri.getScheme())) {
                        Log.d("TeldeFen", "is content?: " + "content".equals(StartActivity.intentData.getScheme()));
                        TeldeFen application = (TeldeFen) startActivity.getApplication();
                        Uri data = StartActivity.intentData;
                        String path;
                        // Read the file path from the _data column. A missing row or a query error
                        // leaves it null.
                        if ("content".equalsIgnoreCase(data.getScheme())) {
                            String[] projection = {"_data"};
                            try (Cursor cursor = application.getContentResolver().query(data, projection, null, null, null)) {
                                // A missing _data column throws and a null cursor fails on this
                                // call. Both end in the catch with path null, and
                                // try-with-resources closes any open cursor.
                                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                                if (cursor.moveToFirst()) {
                                    path = cursor.getString(columnIndex);
                                } else {
                                    path = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                path = null;
                            }
                        } else {
                            path = null;
                        }
                        StartActivity.lastPath = path;
                        // If there is no usable path, the content is copied into the cache and
                        // that copy's path is used.
                        if (path == null || path.isEmpty()) {
                            StartActivity.lastPath = StartActivity.copyUriToCache(application, StartActivity.intentData);
                        }
                        Log.d("TeldeFen", "clickedFilePath: " + StartActivity.lastPath);
                    }
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                // A resolved file takes priority: auto-play is then skipped and isLoading is left
                // unchanged.
                if (StartActivity.lastPath != null) {
                    File file = new File(StartActivity.lastPath);
                    Log.d("TeldeFen", "clickedFilePath found: " + StartActivity.lastPath);
                    // Open the tapped file's folder and mark it as refreshing.
                    if (file.exists()) {
                        intent.putExtra("updatePath", file.getParent());
                        intent.putExtra("updateFullPath", StartActivity.lastPath);
                        FPService.currentFolder = file.getParent();
                        // The listing and playlist are filled here, before the next screen starts.
                        // pendingPlay is set only on this branch.
                        FPService.folderItems = TeldeFen.getFolderItems(startActivity.getApplicationContext(), FPService.currentFolder, TeldeFen.tagsEnabled, -1);
                        TeldeFenActivity.playlistItems = new ArrayList<>(FPService.folderItems.keySet());
                        TeldeFen.pendingPlay = true;
                    }
                } else if ((TeldeFen.isLoading && TeldeFen.lastPlayState.equals("play")) || Prefs.getBoolean("prefPlayOnStartEnable")) {
                    Log.d("TeldeFen", "Action on load");
                    File file2 = new File(FPService.activeItemPath);
                    if (file2.exists()) {
                        Track track2;
                        String folderPath;
                        // When the active item is a folder, the track is built from
                        // startActivity.folderPath. If folderPath is empty, nothing is played.
                        if (file2.isDirectory() && (folderPath = startActivity.folderPath) != null && !folderPath.isEmpty()) {
                            track2 = new Track(startActivity.folderPath, true);
                        } else if (!file2.isDirectory()) {
                            track2 = new Track(file2, true);
                        } else {
                            track2 = null;
                        }
                        if (track2 != null && TeldeFen.service != null) {
                            Log.d("TeldeFen", "Trying to start on boot: " + track2.path);
                            CrossfadePlayer player = FPService.mediaPlayer;
                            // Playback starts only if a player exists and is idle, on a background
                            // thread through kind 19.
                            if (player != null && !player.playing) {
                                // A new thread carries the 2 s wait of kind 19, so this thread
                                // goes on to open the next screen at once.
                                new Thread(new UiTask(19, track2)).start();
                            }
                        }
                    }
                    // Cleared so the auto-play check does not run again.
                    TeldeFen.isLoading = false;
                }
                ProgressDialogHelper.dismissDialog();
                startActivity.startActivityForResult(intent, 0);
                // finish removes StartActivity from the back stack, so back on the next screen
                // does not return to it.
                startActivity.finish();
                return;
            }
        }
    }
}
