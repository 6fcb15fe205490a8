/*
 * Handles taps on rows of the folder list, with the action field choosing one of three behaviours.
 * Action 0 opens the tapped folder, playlist or tag header, or a file's parent folder in a "#" or
 * "###" view. It hands a loader task to TagStore, updates the path text and currentFolder, and
 * points the service's FolderWatcher at the new path. Action 1 builds a QuickActionPopup whose
 * items depend on the row type and gives it a MenuActionHandler. Any other action pauses, resumes
 * or starts playback, then records playingInPath and saves core state; all three share state
 * through static fields of FPService and TeldeFenActivity.
 */
package app.teldefen.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import app.tags.TagStore;
import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;
import com.teldefen.StartActivity;
import com.google.android.material.appbar.AppBarLayout;
import teldefen.actions.QuickActionPopup;
import teldefen.actions.MenuAction;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ItemClickListener implements View.OnClickListener {

    /**
     * Chooses the branch of onClick: 0 opens the tapped folder, playlist or tag header, 1 shows
     * the row's context menu, and any other value plays or pauses the tapped item.
     */
    public final int action;
    public final FolderListAdapter adapter;

    public ItemClickListener(FolderListAdapter adapter, int action) {
        this.action = action;
        this.adapter = adapter;
    }
    @Override
    public final void onClick(View view) {
        FolderListAdapter adapter = this.adapter;
        switch (action) {
            case 0: {
                TeldeFenActivity activity = adapter.activity;
                // Sets the cancelled flag on any refresh task still held in refreshTask before new
                // contents are loaded; the task is not waited for.
                RefreshUiTask loaderTask = TeldeFenActivity.refreshTask;
                if (loaderTask != null) {
                    loaderTask.cancelled = true;
                }
                // The app bar is expanded only when the layout contains one; findViewById returns
                // null otherwise.
                AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbarlayout);
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true);
                }
                // The row position comes from the TrackViewHolder stored as the row view's tag.
                int position = ((TrackViewHolder) view.getTag()).position;
                // A null list or a position past its end ignores the tap. playlistItems maps the
                // row position to a key of FPService.folderItems.
                if (TeldeFenActivity.playlistItems != null && position < TeldeFenActivity.playlistItems.size()) {
                    Track audioFileRecord = (Track) FPService.folderItems.get(TeldeFenActivity.playlistItems.get(position));
                    if (audioFileRecord != null) {
                        // Headers and playlists get no file, so they always take the else branch
                        // and open their own path.
                        File file = (audioFileRecord.isHeader || audioFileRecord.isPlaylist) ? null : audioFileRecord.getFile();
                        if (file != null && !file.isDirectory()) {
                            // A plain file opens only in a tag view (currentFolder starting with
                            // "#") or one ending in "###", and then its parent folder is opened.
                            // For example, "/music/a/b.mp3" tapped in "#Rock" sets openedPath to
                            // "/music/a". In any other folder the tap does nothing.
                            if (FPService.currentFolder.endsWith("###") || FPService.currentFolder.startsWith("#")) {
                                adapter.openedPath = audioFileRecord.getFile().getParent();
                                file = new File(adapter.openedPath);
                            } else {
                                return;
                            }
                        } else {
                            adapter.openedPath = audioFileRecord.path;
                            // Keeps the layout manager's saved state in tagCache under the folder
                            // being left.
                            TeldeFen.tagCache.put(FPService.currentFolder, TeldeFenActivity.trackList.getLayoutManager().onSaveInstanceState());
                        }
                        File folder = file;
                        // The handler receives message 1 after 1000 ms; it is also passed to
                        // whichever load task is dispatched below.
                        FoundTracksHandler foundTracksHandler = new FoundTracksHandler(activity, 1);
                        foundTracksHandler.sendEmptyMessageDelayed(1, 1000L);
                        TagStore databaseTaskExecutor = new TagStore(25);
                        // Folders and playlists clear returnHomeOnBack; a header sets it instead.
                        if ((folder != null && folder.isDirectory()) || audioFileRecord.isPlaylist) {
                            TeldeFenActivity.returnHomeOnBack = false;
                            if (!audioFileRecord.isPlaylist) {
                                String folderPath = adapter.openedPath;
                                // Folders load openedPath through FolderLoadTask; the path text
                                // shows the File's own path, and currentFolder is not changed in
                                // this method.
                                databaseTaskExecutor.dispatchCallback(new FolderLoadTask(activity,folderPath, foundTracksHandler));
                                String path = folder.getPath();
                                TeldeFenActivity.setPathText(activity.pathInfo, path);
                            } else {
                                // Playlists load through LoadFilesTask and, unlike folders, also
                                // move currentFolder to the playlist path here.
                                databaseTaskExecutor.dispatchCallback(new LoadFilesTask(activity,adapter.openedPath, foundTracksHandler));
                                String folderPath = adapter.openedPath;
                                TeldeFenActivity.setPathText(activity.pathInfo, folderPath);
                                FPService.currentFolder = adapter.openedPath;
                            }
                        } else if (audioFileRecord.isHeader) {
                            TeldeFenActivity.returnHomeOnBack = true;
                            // The header's trackId is kept in shownTagId and passed on as the
                            // task's tagId.
                            TeldeFenActivity.shownTagId = audioFileRecord.trackId;
                            // The tag view is named "#" plus the header's artist, for example
                            // "#Rock". That "#" prefix is what the file branch above checks, so a
                            // later file tap in this view opens the file's parent folder.
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("#");
                            stringBuilder.append(audioFileRecord.artist);
                            String tagPath = stringBuilder.toString();
                            // The task is filled field by field: its path is the header's trackId
                            // instead of a file path, and it gets a fresh empty itemsByPath map.
                            FolderLoadTask tagLoadTask = new FolderLoadTask();
                            tagLoadTask.activity = activity;
                            tagLoadTask.handler = foundTracksHandler;
                            tagLoadTask.path = TeldeFenActivity.shownTagId;
                            tagLoadTask.itemsByPath = new LinkedHashMap<>();
                            databaseTaskExecutor.dispatchCallback(tagLoadTask);
                            StringBuilder pathBuilder = new StringBuilder();
                            pathBuilder.append("#");
                            pathBuilder.append(audioFileRecord.artist);
                            // currentFolder gets the same "#artist" string as the path text.
                            FPService.currentFolder = pathBuilder.toString();
                            TeldeFenActivity.setPathText(activity.pathInfo, tagPath);
                        }
                        // openedPath has been set on every path that reaches here. The watcher
                        // therefore follows the newly opened folder, playlist or header path.
                        FPService fpService = TeldeFen.service;
                        String watchedPath = adapter.openedPath;
                        // Throws NullPointerException here if TeldeFen.service is null, before
                        // any watcher is created. The watcher of the folder left is stopped.
                        if (fpService.fileObserver != null) {
                            fpService.fileObserver.stopWatching();
                        }
                        // The new watcher gets the opened path as both of its path arguments,
                        // along with the service and activity.
                        fpService.fileObserver = new FolderWatcher(fpService, watchedPath, watchedPath, activity);
                        fpService.fileObserver.startWatching();
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                // The tapped view is a child of the row; the row's tag holds the TrackViewHolder
                // with the position and path the menu acts on.
                View container = (View) view.getParent();
                TrackViewHolder viewHolder = (TrackViewHolder) container.getTag();
                int itemPosition = viewHolder.position;
                String itemPath = viewHolder.path;
                try {
                    Context context = view.getContext();
                    Resources resources = context.getResources();
                    // Colors are static on QuickActionPopup, so they are set before the dialog is
                    // built.
                    QuickActionPopup.textColor = Color.DKGRAY;
                    QuickActionPopup.backgroundColor = Color.WHITE;
                    String noActionText = resources.getString(R.string.popup_actionitem_noaction);
                    // Each MenuAction takes an id, an icon and a label; noAction passes -1 where
                    // the others pass a drawable. Items sharing a label, such as add-to-queue 13
                    // and 18 or share 8 and 9, keep distinct ids.
                    MenuAction noActionItem = new MenuAction(0, -1, noActionText);
                    String moveFileText = resources.getString(R.string.popup_actionitem_movefile);
                    MenuAction moveFileItem = new MenuAction(3, R.drawable.menu_file_move, moveFileText);
                    String replayFolderText = resources.getString(R.string.popup_actionitem_replayfolder);
                    MenuAction replayFolderItem = new MenuAction(4, R.drawable.menu_restart, replayFolderText);
                    String deleteNowPlayingText = resources.getString(R.string.popup_actionitem_deleteplayingfile);
                    MenuAction deleteNowPlayingItem = new MenuAction(5, R.drawable.menu_delete, deleteNowPlayingText);
                    String deleteFolderText = resources.getString(R.string.popup_actionitem_deletefolder);
                    MenuAction deleteFolderItem = new MenuAction(6, R.drawable.menu_delete, deleteFolderText);
                    String deleteFileText = resources.getString(R.string.popup_actionitem_deletefile);
                    MenuAction deleteFileItem = new MenuAction(7, R.drawable.menu_delete, deleteFileText);
                    String shareFolderText = resources.getString(R.string.popup_actionitem_share);
                    MenuAction shareFolderItem = new MenuAction(8,R.drawable.menu_share,shareFolderText);
                    String shareNowFileText = resources.getString(R.string.popup_actionitem_share);
                    MenuAction shareNowFileItem = new MenuAction(9,R.drawable.menu_share,shareNowFileText);
                    String tagEditorText = resources.getString(R.string.popup_actionitem_tag);
                    MenuAction tagEditorItem = new MenuAction(10,R.drawable.menu_tag,tagEditorText);
                    String deleteTagText = resources.getString(R.string.popup_actionitem_deletetag);
                    MenuAction deleteTagItem = new MenuAction(11,R.drawable.menu_delete,deleteTagText);
                    String deleteArtistText = resources.getString(R.string.popup_actionitem_batchdelete);
                    MenuAction deleteArtistItem = new MenuAction(12,R.drawable.ic_action_play_and_delete,deleteArtistText);
                    String add2QueueText = resources.getString(R.string.popup_actionitem_add2queue);
                    MenuAction add2QueueItem = new MenuAction(13,R.drawable.menu_add2queue,add2QueueText);
                    String deleteShortcutText = resources.getString(R.string.popup_actionitem_deletefoldershortcut);
                    MenuAction deleteShortcutItem = new MenuAction(14,R.drawable.menu_delete,deleteShortcutText);
                    String copyFileText = resources.getString(R.string.popup_actionitem_copyfile);
                    MenuAction copyFileItem = new MenuAction(15,R.drawable.menu_file_copy,copyFileText);
                    String tagFileText = resources.getString(R.string.popup_actionitem_tag);
                    MenuAction tagFileItem = new MenuAction(16,R.drawable.menu_file_copy,tagFileText);
                    String exportTagText = resources.getString(R.string.popup_actionitem_exporttag);
                    MenuAction exportTagItem = new MenuAction(17,R.drawable.menu_exporttag,exportTagText);
                    String add2QueueAgainText = resources.getString(R.string.popup_actionitem_add2queue);
                    MenuAction add2QueueItemAgain = new MenuAction(18,R.drawable.menu_add2queue,add2QueueAgainText);
                    QuickActionPopup menuDialog = new QuickActionPopup(context, 1);
                    // The tapped row's Track decides which items are added; a null Track shows no
                    // menu.
                    Track item = (Track) FPService.folderItems.get(TeldeFenActivity.playlistItems.get(itemPosition));
                    if (item != null) {
                        if (item.isDirectory) {
                            // A folder that is the active item, while the shown folder is the one
                            // playing, gets the now-playing items.
                            if (item.path.equals(FPService.activeItemPath) && FPService.currentFolder.equals(FPService.playingInPath)) {
                                menuDialog.addItem(deleteNowPlayingItem);
                                menuDialog.addItem(shareNowFileItem);
                                menuDialog.addItem(replayFolderItem);
                                menuDialog.addItem(deleteArtistItem);
                                menuDialog.addItem(tagFileItem);
                            } else if (FPService.currentFolder.equals("/") && !item.isSelected) {
                                // At the root "/" an unselected folder gets only the no-action
                                // item; a selected folder, at any level, gets only
                                // delete-shortcut.
                                menuDialog.addItem(noActionItem);
                            } else if (item.isSelected) {
                                menuDialog.addItem(deleteShortcutItem);
                            } else {
                                menuDialog.addItem(deleteFolderItem);
                                menuDialog.addItem(add2QueueItemAgain);
                                menuDialog.addItem(tagEditorItem);
                            }
                        } else if (item.isHeader) {
                            // Headers get delete and export of the tag; playlists get only file
                            // delete.
                            menuDialog.addItem(deleteTagItem);
                            menuDialog.addItem(exportTagItem);
                        } else if (item.isPlaylist) {
                            menuDialog.addItem(deleteFileItem);
                        } else {
                            // Inside a view ending in ".m3u" a file gets only add-to-queue;
                            // elsewhere it also gets delete, share, move, copy and tag editing.
                            if (!FPService.currentFolder.endsWith(".m3u")) {
                                menuDialog.addItem(deleteFileItem);
                                menuDialog.addItem(shareFolderItem);
                                menuDialog.addItem(moveFileItem);
                                menuDialog.addItem(copyFileItem);
                                menuDialog.addItem(tagEditorItem);
                            }
                            menuDialog.addItem(add2QueueItem);
                        }
                        // The listener is attached after show; MenuActionHandler receives this
                        // listener, the row position, the tapped view twice and the row path.
                        menuDialog.show(view);
                        menuDialog.itemListener = new MenuActionHandler(this, itemPosition, view, view, itemPath);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Any exception in this branch is logged by message only; nothing else is
                    // done.
                    TeldeFen.logMessage(e.getMessage());
                    return;
                }
            }
            default: {
                TeldeFen instance = adapter.app;
                TeldeFenActivity mainActivity = adapter.activity;
                // With no folder items there is nothing to play, so StartActivity is started again
                // and TeldeFen.activity is cleared.
                if (FPService.folderItems.isEmpty()) {
                    Log.d("TeldeFen", "Restarting StatActivity - filelist is empty");
                    Intent intent = new Intent(adapter.context, StartActivity.class);
                    TeldeFen.activity = null;
                    adapter.context.startActivity(intent);
                } else {
                    View parentView = (View) view.getParent();
                    TrackViewHolder viewHolder = (TrackViewHolder) parentView.getTag();
                    // isSamePath is taken before activeItemPath changes; on a repeat tap of the
                    // same song it later keeps the current shuffle order.
                    boolean isSamePath = FPService.activeItemPath.equals(viewHolder.path);
                    // previousActiveItemPath keeps the previous activeItemPath. The rest of this branch
                    // compares the two to tell a repeat tap from a new one.
                    FPService.previousActiveItemPath = FPService.activeItemPath;
                    FPService.activeItemPath = viewHolder.path;
                    // The toggle bar and whereWasIButton are hidden on every play tap.
                    mainActivity.hideToggleBar();
                    View buttonView = mainActivity.whereWasIButton;
                    if (buttonView != null) {
                        buttonView.setVisibility(View.INVISIBLE);
                    }

                    // The Track is looked up by its path in folderItems. This local currentItem is
                    // the tapped row, distinct from FPService.currentItem, which this branch
                    // resumes or clears.
                    Track currentItem = (Track) FPService.folderItems.get(FPService.activeItemPath);
                    if (currentItem != null) {
                        boolean isDirectory = currentItem.isDirectory;
                        boolean isHeader = currentItem.isHeader;
                        // A new item triggers the animation. A repeat tap restores the row icon:
                        // currentFolderShortcutIcon for selected folders, otherwise folderIcon,
                        // tagIcon or playIcon.
                        if (!FPService.previousActiveItemPath.equals(FPService.activeItemPath)) {
                            TeldeFen.setAnimationState(true);
                            // UiTask 15 runs on the UI thread with this listener after the
                            // animation state is switched on.
                            mainActivity.runOnUiThread(new UiTask(15, this));
                        } else {
                            Bitmap icon = isDirectory
                                    ? (currentItem.isSelected ? mainActivity.currentFolderShortcutIcon : mainActivity.folderIcon)
                                    : (isHeader ? mainActivity.tagIcon : mainActivity.playIcon);
                            viewHolder.thumbnail.setImageBitmap(icon);
                        }

                        // The player and equalizer are created on first use only; later taps reuse
                        // the static player.
                        if (FPService.mediaPlayer == null) {
                            FPService.mediaPlayer = new CrossfadePlayer(adapter.context);
                            instance.setupEqualizer();
                            TeldeFen.applyEqualizerSettings();
                        }

                        Objects.requireNonNull(FPService.mediaPlayer);
                        // The completion listener is set on the static CrossfadePlayer field on
                        // every tap.
                        CrossfadePlayer.stateListener = TeldeFen.service.completionListener;
                        // The path hash is the key into trackPositionHistory below.
                        int pathHash = currentItem.path.hashCode();

                        // Pauses only when the player is playing, the same item is tapped again
                        // and the view shows where playback runs, meaning currentFolder or the
                        // path text equals playingInPath.
                        if (FPService.mediaPlayer.playing && (FPService.currentFolder.equals(FPService.playingInPath) || FPService.playingInPath.equals(mainActivity.pathInfo.getText().toString())) && FPService.previousActiveItemPath.equals(FPService.activeItemPath)) {
                            // Case 1: Pause current playing
                            Log.d("TeldeFen", "pausing in View");
                            FPService.mediaPlayer.pause(true);
                            TeldeFen.service.notifyStopped(true);
                        } else {
                            // songPosition resets on a new item, an empty previous path or another
                            // folder. A repeat tap in the playing folder keeps it, so tapping the
                            // paused song again in its own folder leaves the position as it was.
                            if (!FPService.previousActiveItemPath.equals(FPService.activeItemPath) || FPService.previousActiveItemPath.isEmpty() || !FPService.currentFolder.equals(FPService.playingInPath)) {
                                FPService.songPosition = 0L;
                            }

                            // Folders and tag headers start a playlist from their contents; any
                            // other item is played directly in the else branch.
                            if (isDirectory || isHeader || currentItem.path == null) {
                                if (isDirectory || isHeader) {
                                    // Case 3: Open Folder or Tag album
                                    FPService.activeItemPath = currentItem.path;
                                    // playlistItems becomes a shallow copy of folderItems, so keys
                                    // added to or removed from folderItems later do not change it.
                                    FPService.playlistItems = (LinkedHashMap) FPService.folderItems.clone();
                                    if (FPService.mediaPlayer == null) {
                                        FPService.mediaPlayer = new CrossfadePlayer(adapter.context);
                                        instance.setupEqualizer();
                                        TeldeFen.applyEqualizerSettings();
                                    }
                                    // Case 2: Continue Playing
                                    if (FPService.currentItem != null && FPService.currentItem.path != null && (FPService.currentItem.path.startsWith(currentItem.path) || isHeader) && FPService.currentFolder.equals(FPService.playingInPath) && FPService.previousActiveItemPath.equals(FPService.activeItemPath) && !FPService.mediaPlayer.playing) {
                                        // Resumes FPService.currentItem without a reload when all
                                        // of these hold: its path starts with the tapped folder's
                                        // path or a header was tapped, the folder is the playing
                                        // one, the same item was tapped again, and the player is
                                        // idle.
                                        TeldeFen.service.playSong(FPService.currentItem);
                                    } else {
                                        try {
                                            // The progress dialog is shown only on a live
                                            // activity; an error while showing it is logged and
                                            // the load still goes on.
                                            if (!mainActivity.isDestroyed()) {
                                                ProgressDialogHelper.showProgressDialog(mainActivity, "Reading Tree ...");
                                            }
                                        } catch (Exception e) {
                                            TeldeFen.logMessage(e.getMessage());
                                        }

                                        // treeHandler receives message 1 after 100 ms and is also
                                        // handed to ShufflePromptTask.
                                        FoundTracksHandler treeHandler = new FoundTracksHandler(mainActivity, 2);
                                        treeHandler.sendEmptyMessageDelayed(1, 100L);

                                        // Playback stops before the new tree is read.
                                        if (FPService.mediaPlayer != null && FPService.mediaPlayer.playing) {
                                            Log.d("TeldeFen", "stopping in dialog");
                                            FPService.mediaPlayer.stop(false);
                                            TeldeFen.service.notifyStopped(true);
                                        }

                                        // The recursive playlist, position and current item are
                                        // reset, so nothing of the previous playlist carries over
                                        // into the new load.
                                        FPService.recursivePlaylist = new Vector<>();
                                        FPService.songPosition = 0L;
                                        FPService.currentItem = null;
                                        // The task runs through BackgroundTaskRunner on a new
                                        // cached thread pool, made on each such tap; the handler
                                        // is bound to the main looper, so posts through it reach
                                        // the UI thread.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        Executor executor = Executors.newCachedThreadPool();
                                        // The task gets the folder path, the item's trackId as
                                        // sourceId and a lastOrder of 0.
                                        ShufflePromptTask shufflePromptTask = new ShufflePromptTask();
                                        shufflePromptTask.activity = mainActivity;
                                        shufflePromptTask.folderPath = currentItem.path;
                                        shufflePromptTask.lastOrder =0;
                                        shufflePromptTask.sourceId = currentItem.trackId;
                                        shufflePromptTask.pendingHandler = treeHandler;

                                        try {
                                            executor.execute(new BackgroundTaskRunner(handler, shufflePromptTask, 5, false));
                                        } catch (Exception e) {
                                            TeldeFen.logMessage(e.getMessage());
                                        }
                                    }
                                }
                            } else {
                                // Case 2: Song gets played
                                if (FPService.mediaPlayer.playing) {
                                    // A song tap stops any playing track first, then clears
                                    // FPService.currentItem before playSong.
                                    FPService.mediaPlayer.stop(false);
                                }

                                Log.d("TeldeFen", "activeItemPath set to (5)" + FPService.activeItemPath + " for songPos " + FPService.songPosition);
                                FPService.currentItem = null;

                                // The position history is created on first use.
                                if (TeldeFen.service.trackPositionHistory == null) {
                                    TeldeFen.service.trackPositionHistory = new LinkedHashMap<>();
                                }

                                // A saved position is used only when prefSaveTrackPosEnable is on
                                // and the path hash is stored. A negative entry is skipped, and
                                // zero keeps the songPosition set above. For example, a stored
                                // 45000 makes playback start at 45000.
                                if (Prefs.getBoolean("prefSaveTrackPosEnable") && TeldeFen.service.trackPositionHistory.containsKey(pathHash)) {
                                    Long savedPosition = (Long) TeldeFen.service.trackPositionHistory.get(pathHash);
                                    int comparison = savedPosition.compareTo(0L);
                                    if (comparison >= 0) {
                                        long recoveredPosition = (Long) TeldeFen.service.trackPositionHistory.get(pathHash);
                                        if (recoveredPosition > 0) {
                                            FPService.songPosition = recoveredPosition;
                                        }
                                        Log.d("TeldeFen", "recovering hash " + currentItem.path.hashCode() + " for " + currentItem.path + " with songPos " + FPService.songPosition);
                                    }
                                }

                                TeldeFen.service.playSong(currentItem);

                                // With shuffle on and a non-empty playlist, a new path is
                                // reshuffled by shuffleKeepingFirst, while a repeat tap of the
                                // same path keeps the current order. Otherwise the playlist is a
                                // plain copy of folderItems.
                                if (!isDirectory && TeldeFen.shuffleEnabled && !FPService.playlistItems.isEmpty()) {
                                    // Case 4: Song gets mixed
                                    if (!isSamePath) {
                                        FPService.playlistItems = TeldeFen.shuffleKeepingFirst(currentItem.path, FPService.folderItems);
                                    }
                                } else {
                                    // Case 5: Normal Playlist
                                    FPService.playlistItems = (LinkedHashMap) FPService.folderItems.clone();
                                }

                                FPService.activeItemIndex = -1;
                            }
                        }

                        // playingInPath is the path text when it is a tag view, so "#Rock" stays
                        // "#Rock", and otherwise currentFolder. The next tap compares against it
                        // to detect repeats in the playing folder.
                        FPService.playingInPath = mainActivity.pathInfo.getText().toString().startsWith("#") ? mainActivity.pathInfo.getText().toString() : FPService.currentFolder;
                        // The core state is saved after every play tap that found its Track.
                        FPService.saveCoreState(TeldeFen.instance);
                    }
                }
                return;
            }
        }
    }
}
