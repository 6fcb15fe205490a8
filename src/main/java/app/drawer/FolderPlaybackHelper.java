/*
 * Serves several roles, chosen by constructor, with kind recording which role an instance has and
 * target holding that role's data. Given a folder path, it looks for a cover image and decodes it
 * at reduced size into the shared static coverBitmap and coverPath. Given a file, it reads an M3U
 * playlist into a list of media paths. Built with an FPService as target, onTrackComplete decides
 * what plays after a track ends. It reads and rewrites the service's static playback state:
 * playlist maps, the recursive playlist, active path and index, and the play sequence. It calls
 * back into itself to skip entries that cannot be loaded.
 */
package app.drawer;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.PlaybackHistory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import player.CoverFilter;
import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.Track;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.TagsDatabaseHelper;
import util.Helpers;

public final class FolderPlaybackHelper {

    // Selects the role of this instance; target is interpreted according to it
    public final int kind;
    public final Object target;

    // Cover image of the last folder looked up
    public static Bitmap coverBitmap;
    /**
     * Set to the absolute path of the found image. When no image is found, only coverBitmap is
     * cleared and this keeps its previous value.
     */
    public static String coverPath = "";

    public FolderPlaybackHelper(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    public FolderPlaybackHelper(String folder)
    {
        // target becomes the file names to try, in order of preference.
        kind = 9;
        target = new String[]{
            "/folder.jpg", // 0
            "/folder.jpeg", // 1
            "/cover.jpg", // 2
            "/cover.jpeg", // 3
            "/folder.png", // 4
            "/cover.png" // 5
        };

        String name;
        // A null folder returns here and leaves both static cover fields unchanged.
        if (folder == null) {
            return;
        }
        File file = null;
        // Stops at the first readable name. For example, if folder.jpg and folder.jpeg are missing
        // but cover.jpg exists, it stops at index 2. If none match, file holds the last candidate,
        // which the next check rejects.
        for (int i = 0; i < 6; i++) {
            name = ((String[]) target)[i];
            File candidate = new File(Helpers.childPath(folder, name));
            file = candidate;
            if (candidate.exists() && candidate.canRead()) {
                break;
            }
        }
        // Falls back to the folder listing filtered by CoverFilter. File.listFiles returns null
        // when the folder is not a readable directory, and that case ends in the else branch.
        File[] files = file != null && file.exists() && file.canRead() ? new File[]{file} : new File(folder).listFiles(new CoverFilter(this));
        if (files != null && files.length > 0) {
            coverPath = files[0].getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass reads the image's dimensions without decoding its pixels, so the
            // sample size can be chosen before the full decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(coverPath, options);
            options.inSampleSize = computeSampleSize(options);
            options.inJustDecodeBounds = false;
            coverBitmap = BitmapFactory.decodeFile(coverPath, options);
        } else {
            coverBitmap = null;
        }
    }

    /**
     * Returns 1 when neither side exceeds 1024. Otherwise it doubles the sample size while both
     * halved sides, divided by it, stay at least 1024. For example, with a height of 4000 and a
     * width of 3000 the halves are 2000 and 1500: size 1 passes, size 2 gives 1000 and fails, so
     * it returns 2. For a height of 2048 and a width of 1000, the half width of 500 fails at once
     * and it returns 1.
     */
    public static int computeSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > 1024 || width > 1024) {
            for (int halfHeight = height / 2, halfWidth = width / 2; halfHeight / sampleSize >= 1024 && halfWidth / sampleSize >= 1024; sampleSize *= 2) {
            }
        }
        return sampleSize;
    }

    // Reads an M3U playlist into a list of paths relative to its folder
    public FolderPlaybackHelper(File file)
    {
        // target is the same list filled below, so if an IOException occurs it holds the lines
        // accepted before the error.
        kind = 10;
        ArrayList<String> paths = new ArrayList<>();
        target = paths;
        try {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        // The end of the file returns from the constructor, and try-with-resources
                        // closes the reader.
                        return;
                    }
                    // Each line is joined to the playlist's parent folder with a slash. For
                    // example, a line a/b.mp3 in /music/list.m3u becomes /music/a/b.mp3.
                    String path = file.getParent() + "/" + readLine;
                    // Lines starting with # are M3U comment or directive lines and are skipped.
                    // Other lines are kept only if the joined path passes isSupportedMedia.
                    if (!readLine.startsWith("#") && TeldeFen.isSupportedMedia(path)) {
                        paths.add(path.replace("\\", "/"));
                    }
                }
            }
        } catch (IOException e) {
            // A failure to open the file is also caught here, because FileNotFoundException is an
            // IOException.
            System.out.println("Can't read M3U");
        }
    }

    /**
     * Requires target to be the FPService. A non-empty queue is handed to processNextSong.
     * Otherwise it picks the next entry from the recursive playlist (folder or header entries) or
     * from the playlist map (other entries), according to playSequence. Entries whose Track path
     * is null are skipped by calling this method again.
     */
    public void onTrackComplete() {
        Log.d("TeldeFen", "FPS: TrackEndListener : OnComplete, playSequence = " + FPService.playSequence + " activeItemPath is " + FPService.activeItemPath);
        FPService service = (FPService) target;
        service.notifyStopped(false);
        // The position is reset before any next entry is chosen, so a new track starts from the
        // beginning.
        FPService.songPosition = 0L;
        Log.d("TeldeFen", "FPS: songpos reset 21");
        TeldeFen teldeFen = (TeldeFen) service.getApplicationContext();
        TeldeFenActivity.refreshPending = true;
        if (FPService.queue == null || FPService.queue.isEmpty()) {
            String savedPath = service.pathBeforeQueue;
            // The path saved before queue playback is restored once and then cleared, and
            // playingInPath follows it to that path's parent folder.
            if (savedPath != null) {
                FPService.activeItemPath = savedPath;
                service.pathBeforeQueue = null;
                FPService.playingInPath = new File(FPService.activeItemPath).getParent();
            }
            Log.d("TeldeFen", "FPS: activeitem set - vAI - oncomplete");
            LinkedHashMap<String, Track> items = FPService.playlistItems;
            // Stays empty unless the auto-advance search below finds a later folder.
            String nextFolderKey = "";
            // An empty active path or missing map skips to the end: it announces that all songs
            // completed, without saving state.
            if (!FPService.activeItemPath.isEmpty() && items != null) {
                // Folder and tagged entries play through playlist by playlistIndex. Other entries
                // step through items in key order.
                if (items.get(FPService.activeItemPath) != null && (items.get(FPService.activeItemPath).isDirectory || items.get(FPService.activeItemPath).isHeader)) {
                    // There is a next index to move to. For example, with 5 paths and index 3, 4
                    // is below 5 and play continues; at index 4 the else branch runs.
                    if (FPService.recursivePlaylist != null && !FPService.recursivePlaylist.isEmpty() && FPService.activeItemIndex + 1 < FPService.recursivePlaylist.size()) {
                        int sequence = FPService.playSequence;
                        // Sequences 2 and 3 keep the index, so the same path is loaded again.
                        if (sequence != 2 && sequence != 3) {
                            FPService.activeItemIndex++;
                        }
                        // Math.max turns an index of -1 into 0.
                        FPService.currentItem = new Track(FPService.recursivePlaylist.elementAt(Math.max(FPService.activeItemIndex, 0)), TeldeFen.tagsEnabled);
                        FPService.updateDurationBeforeActive();
                        if (FPService.currentItem.path == null) {
                            // For a header entry, the unresolved path's row is deleted from
                            // tagged_files in search.db.
                            if (items.get(FPService.activeItemPath).isHeader) {
                                SQLiteOpenHelper tagsDatabaseHelper = new TagsDatabaseHelper(teldeFen, "search.db", null, 2);
                                tagsDatabaseHelper.getWritableDatabase().delete("tagged_files", "tagged_file_path = ?", new String[]{FPService.recursivePlaylist.elementAt(FPService.activeItemIndex)});
                                tagsDatabaseHelper.close();
                            }
                            // Sequences 2 and 3 keep the index, so it is moved past the file here.
                            if (sequence == 2 || sequence == 3) {
                                FPService.activeItemIndex++;
                            }
                            // Each call moves past one failing path, so the recursion ends once
                            // the recursive playlist runs out and the else branch is taken.
                            onTrackComplete();
                            return;
                        }
                        // Sequence 3 plays nothing further: it only releases the wake lock and
                        // resets the position.
                        if (FPService.playSequence != 3) {
                            service.playSong(FPService.currentItem);
                        } else if (service.mWakeLock.isHeld()) {
                            service.mWakeLock.release();
                            Log.d("TeldeFen", "WL released, on complete A");
                            FPService.songPosition = 0L;
                            Log.d("TeldeFen", "songpos reset 22");
                        }
                    } else {
                        // The recursive playlist is exhausted, empty or null.
                        int sequence = FPService.playSequence;
                        // Sequence 0 stops playback and, for a folder entry, removes that folder
                        // from playbackHistory.
                        if (sequence == 0) {
                            CrossfadePlayer crossfadePlayer = FPService.mediaPlayer;
                            if (crossfadePlayer.playing) {
                                crossfadePlayer.stop(true);
                            } else {
                                FPService.currentItem = null;
                            }
                            if (items.get(FPService.activeItemPath).isDirectory) {
                                String folderPath = items.get(FPService.activeItemPath).path;
                                // Removes at most the first history entry whose folder_path
                                // matches.
                                if (FPService.playbackHistory != null) {
                                    int index = 0;
                                    while (true) {
                                        if (index >= FPService.playbackHistory.size()) {
                                            break;
                                        }
                                        if (((PlaybackHistory) FPService.playbackHistory.elementAt(index)).folder_path.equals(folderPath)) {
                                            FPService.playbackHistory.remove(index);
                                            break;
                                        }
                                        index++;
                                    }
                                }
                            }
                            service.announceCompletedAllSongs();
                            FPService.mediaPlayer.seekPending = true;
                            Log.d("TeldeFen", "NotifyWidget: FPS1");
                            CrossfadePlayer.updateWidgetPlayIcon(true);
                            if (Prefs.getBoolean("prefAutoPlayNextFolder")) {
                                Iterator<Map.Entry<String, Track>> iterator = items.entrySet().iterator();
                                boolean passedActive = false;
                                // Uses the items' insertion order: the first included folder
                                // after the active key wins.
                                while (iterator.hasNext() && nextFolderKey.isEmpty()) {
                                    Map.Entry<String, Track> entry = iterator.next();
                                    Track value = entry.getValue();
                                    String key = entry.getKey();
                                    if (key.equals(FPService.activeItemPath)) {
                                        passedActive = true;
                                    } else if (passedActive && value.isDirectory && TeldeFen.shouldIncludeFolder(key)) {
                                        nextFolderKey = key;
                                    }
                                }
                                // activeItemPath is set even when empty. No playback starts then,
                                // and the next completion takes the empty-path exit.
                                FPService.activeItemPath = nextFolderKey;
                                if (!nextFolderKey.isEmpty()) {
                                    TeldeFen.filePaths = new Vector<>();
                                    // filePaths is replaced and directoryCount zeroed before the
                                    // call, and filePaths is read afterwards as the new folder's
                                    // tracks. An exception is only logged, so whatever was
                                    // gathered is still used.
                                    try {
                                        TeldeFen.directoryCount = 0;
                                        TeldeFen.collectFilesInTree(FPService.activeItemPath, null);
                                    } catch (Exception e) {
                                        Log.d("TeldeFen", "InterruptedException for gFIDT" + e.getMessage());
                                    }
                                    Collections.reverse(TeldeFen.filePaths);
                                    // The copy is taken after reversing and before shuffling, so
                                    // unshuffledPlaylist keeps the reversed order whether or not
                                    // shuffle is on.
                                    FPService.unshuffledPlaylist = new Vector<>(TeldeFen.filePaths);
                                    if (TeldeFen.shuffleEnabled) {
                                        Collections.shuffle(TeldeFen.filePaths);
                                    }
                                    // Both names refer to the same Vector until TeldeFen.filePaths
                                    // is cleared below; recursivePlaylist keeps it.
                                    FPService.recursivePlaylist = TeldeFen.filePaths;
                                    if (!TeldeFen.filePaths.isEmpty()) {
                                        FPService.activeItemIndex = 0;
                                        FPService.currentItem = new Track(TeldeFen.filePaths.elementAt(FPService.activeItemIndex), TeldeFen.tagsEnabled);
                                        FPService.updateDurationBeforeActive();
                                        if (FPService.mediaPlayer.isPlaying()) {
                                            FPService.mediaPlayer.stop(false);
                                        }
                                        // A null first path starts nothing here, and no skip is
                                        // attempted.
                                        if (FPService.currentItem.path != null) {
                                            FPService.songPosition = 0L;
                                            TeldeFen.service.playSong(FPService.currentItem);
                                        }
                                    }
                                    TeldeFen.filePaths = null;
                                }
                            }
                        } else if (sequence != 2) {
                            FPService.activeItemIndex = 0;
                            if (FPService.recursivePlaylist.isEmpty()) {
                                // An empty list returns without saving state or announcing the
                                // song.
                                return;
                            }
                            FPService.currentItem = new Track(FPService.recursivePlaylist.elementAt(FPService.activeItemIndex), TeldeFen.tagsEnabled);
                            FPService.updateDurationBeforeActive();
                            if (FPService.currentItem.path == null) {
                                // After the skip call returns, the wake lock is released if held,
                                // and this call returns without saving state.
                                onTrackComplete();
                                if (service.mWakeLock.isHeld()) {
                                    service.mWakeLock.release();
                                    Log.d("TeldeFen", "WL released, on complete B");
                                    return;
                                }
                                return;
                            }
                            service.playSong(FPService.currentItem);
                        } else {
                            // Sequence 2 plays the current item again.
                            service.playSong(FPService.currentItem);
                        }
                    }
                } else {
                    // An empty nextKey is handled as there being no entry after the active one.
                    String nextKey = TeldeFen.getNextKey(FPService.activeItemPath, items);
                    CrossfadePlayer crossfadePlayer = FPService.mediaPlayer;
                    if (nextKey.isEmpty() && crossfadePlayer != null && crossfadePlayer.playing) {
                        crossfadePlayer.stop(false);
                    }
                    if (nextKey.isEmpty() && FPService.playSequence != 2) {
                        // Auto-advance also requires folderItems to be non-empty.
                        if (Prefs.getBoolean("prefAutoPlayNextFolder") && !FPService.folderItems.isEmpty()) {
                            String nextFolderPath = null;
                            try {
                                // Searches from the folder holding the active file. Any exception,
                                // including a missing entry, is logged and leaves the result null.
                                nextFolderPath = FPService.findPlayableFolder(items.get(FPService.activeItemPath).getFile().getParentFile(), false);
                            } catch (Exception e) {
                                TeldeFen.logMessage(e.getMessage());
                            }
                            if (nextFolderPath != null) {
                                FPService.folderItems = TeldeFen.getFolderItems(service.getApplicationContext(), nextFolderPath, TeldeFen.tagsEnabled, 15);
                                // clone gives a shallow copy: playlistItems gets its own map
                                // holding the same Track objects.
                                FPService.playlistItems = (LinkedHashMap) FPService.folderItems.clone();
                                service.getApplicationContext().sendBroadcast(new Intent(Helpers.concat(new StringBuilder(), TeldeFen.packageInfo.packageName, ".refreshUI")));
                                // An empty first key starts nothing. Either way this path returns
                                // without saving state.
                                FPService.activeItemPath = TeldeFen.getFirstKey(FPService.folderItems);
                                FPService.currentFolder = nextFolderPath;
                                FPService.playingInPath = nextFolderPath;
                                if (!FPService.activeItemPath.isEmpty()) {
                                    service.playSong(FPService.folderItems.get(FPService.activeItemPath));
                                }
                                return;
                            }
                        }
                        int sequence = FPService.playSequence;
                        // Sequences 0 and 3 end playback: the active path is cleared and the index
                        // set to -1 before notifying the stop.
                        if (sequence == 0 || sequence == 3) {
                            service.announceCompletedAllSongs();
                            Log.d("TeldeFen", "NotifyWidget: FPS2");
                            CrossfadePlayer.updateWidgetPlayIcon(true);
                            FPService.mediaPlayer.seekPending = true;
                            FPService.activeItemPath = "";
                            FPService.activeItemIndex = -1;
                            service.notifyStopped(true);
                        } else if (sequence == 1 && items != null) {
                            FPService.activeItemPath = TeldeFen.getFirstKey(items);
                            if (!items.isEmpty()) {
                                service.playSong(items.get(FPService.activeItemPath));
                            }
                        } else if (service.mWakeLock.isHeld()) {
                            service.mWakeLock.release();
                            Log.d("TeldeFen", "WL released, on complete D");
                        }
                    } else {
                        int sequence = FPService.playSequence;
                        // Only sequences 0 and 1 move to nextKey. Sequences 2 and 3 keep the
                        // active entry, so sequence 2 replays it.
                        if (sequence == 0 || sequence == 1) {
                            FPService.activeItemPath = nextKey;
                        }
                        Log.d("TeldeFen", "FPS: activeitem set to " + FPService.activeItemPath);
                        try {
                            // A null Track path moves to nextKey for every sequence and retries.
                            // With sequence 2 and no next key, the path becomes empty and the
                            // retry takes the empty-path exit.
                            if (items.get(FPService.activeItemPath).path == null) {
                                FPService.activeItemPath = nextKey;
                                onTrackComplete();
                                return;
                            } else if (FPService.playSequence != 3) {
                                service.playSong(items.get(FPService.activeItemPath));
                            } else if (service.mWakeLock.isHeld()) {
                                service.mWakeLock.release();
                                service.announceCompletedAllSongs();
                                Log.d("TeldeFen", "WL released, on complete C");
                            }
                        } catch (Exception e) {
                            Log.d("TeldeFen", "Error: " + e.getMessage());
                        }
                    }
                }
                // Reached by the branches that do not return early.
                service.saveFullState();
                service.announceCompletedSong();
                return;
            }
            Log.d("TeldeFen", "FPS: Empty path, exiting ...");
            service.announceCompletedAllSongs();
            return;
        }
        // Keeps the path from before the queue, unless prefContinueAfterLastQueueItem is set or
        // one is already saved. This lets the restore step above return to that path once the
        // queue is empty.
        if (service.pathBeforeQueue == null && !Prefs.getBoolean("prefContinueAfterLastQueueItem")) {
            service.pathBeforeQueue = FPService.activeItemPath;
        }
        service.processNextSong(false);
    }
}
