package app.drawer;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.wearable.view.drawer.WearableActionDrawer;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.n0_2;
import androidx.lifecycle.q0_2;
import androidx.lifecycle.t0_2;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.internal.d0_2;
import com.google.android.material.internal.g0_2;
import com.google.android.material.internal.h0_2;
import com.google.android.material.navigationrail.NavigationRailView;

import compat.InsetsListener;
import compat.WindowInsetsData;
import compat.WindowInsetsImpl;

import graphics.InsetValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import action.ViewAction;

import player.CoverFilter;
import app.teldefen.ui.CrossfadePlayer;
import player.MusicFile;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.TagsDatabaseHelper;

import viewmodel.ModelExtras;
import viewmodel.ModelInitializer;

/**
 * One class serving several unrelated roles, chosen by kind; each method casts target to the type
 * its role needs, so calling it on an instance of another kind throws ClassCastException.
 */
public final class FolderPlaybackHelper implements g0_2, ViewAction, InsetsListener, t0_2 {

    // Selects the role of this instance; target is interpreted according to it
    public final int kind;
    public final Object target;

    // Cover image of the last folder looked up
    public static Bitmap coverBitmap;
    public static String coverPath = "";

    /**
     * Kind 5 maps fractions onto target, which starts as an empty Rect.
     */
    public FolderPlaybackHelper()
    {
        kind = 5;
        target = new Rect();
    }

    public FolderPlaybackHelper(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Looks up a cover image for folder and stores it in the shared static fields, so each lookup
     * replaces the previous one.
     */
    public FolderPlaybackHelper(String folder)
    {
        kind = 9;
        target = new String[]{
            "/folder.jpg", // 0
            "/folder.jpeg", // 1
            "/cover.jpg", // 2
            "/cover.jpg", // 3
            "folder.png", // 4
            "cover.png" // 5
        };

        String name;
        // A null folder leaves the previous cover and path unchanged.
        if (folder == null) {
            return;
        }
        File file = null;
        // Stops at the first candidate that exists and is readable; if none does, file ends as the
        // last candidate, and the check below falls back to listing the folder with CoverFilter.
        for (int i = 0; i < 6; i++) {
            name = ((String[]) target)[i];
            File candidate = new File(android.support.v4.media.g_2.h(folder, name));
            file = candidate;
            if (candidate.exists() && candidate.canRead()) {
                break;
            }
        }
        File[] files = file != null && file.exists() && file.canRead() ? new File[]{file} : new File(folder).listFiles(new CoverFilter(this));
        // listFiles returns null when the folder can't be listed; that case and an empty result
        // both clear coverBitmap.
        if (files != null && files.length > 0) {
            coverPath = files[0].getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the sample size is chosen before a full
            // bitmap is allocated.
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
     * Returns a power of two that keeps both decoded sides at or above 1024 where possible. For
     * 4096x4096 the halves are 2048: 2048/1 and 2048/2 both reach 1024, 2048/4 does not, so the
     * result is 4 and the decoded image is 1024x1024. For 3000x2000 the half width is 1000, so the
     * result is 1.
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
        // target is set before reading, so the list exists even when the file can't be read; on
        // IOException it keeps the lines read so far.
        kind = 10;
        ArrayList<String> paths = new ArrayList<>();
        target = paths;
        try {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        return;
                    }
                    String path = file.getParent() + "/" + readLine;
                    // Lines starting with '#' are skipped. The media check runs on the joined path
                    // before backslashes become slashes.
                    if (!readLine.startsWith("#") && TeldeFen.isSupportedMedia(path)) {
                        paths.add(path.replace("\\", "/"));
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("Can't read M3U");
        }
    }

    /**
     * Picks and starts the next item after a track ends, following the queue first, then the
     * playlist or folder order, according to playSequence.
     */
    public void onTrackComplete() {
        Log.d("TeldeFen", "FPS: TrackEndListener : OnComplete, playSequence = " + FPService.playSequence + " activeItemPath is " + FPService.activeItemPath);
        FPService service = (FPService) target;
        service.updatePlayState(false);
        FPService.songPosition = 0L;
        Log.d("TeldeFen", "FPS: songpos reset 21");
        TeldeFen teldeFen = (TeldeFen) service.getApplicationContext();
        TeldeFenActivity.refreshPending = true;
        // With the queue drained, the path saved before queue playback is restored once and then
        // cleared, so playback resumes where it was.
        if (FPService.queue == null || FPService.queue.isEmpty()) {
            String savedPath = service.pathBeforeQueue;
            if (savedPath != null) {
                FPService.activeItemPath = savedPath;
                service.pathBeforeQueue = null;
                FPService.activeFolder = new File(FPService.activeItemPath).getParent();
            }
            Log.d("TeldeFen", "FPS: activeitem set - vAI - oncomplete");
            LinkedHashMap<String, MusicFile> items = FPService.folderItems;
            String nextFolderKey = "";
            // With no active item, only the widget is refreshed and no state is saved.
            if (!FPService.activeItemPath.isEmpty() && items != null) {
                // Folder and tagged entries play through playlist by playlistIndex. Other entries
                // step through folderItems in key order.
                if (FPService.folderItems.get(FPService.activeItemPath) != null && (FPService.folderItems.get(FPService.activeItemPath).isFolder || FPService.folderItems.get(FPService.activeItemPath).isTagged)) {
                    if (FPService.playlist != null && !FPService.playlist.isEmpty() && FPService.playlistIndex + 1 < FPService.playlist.size()) {
                        int sequence = FPService.playSequence;
                        // Sequences 2 and 3 keep the current index.
                        if (sequence != 2 && sequence != 3) {
                            FPService.playlistIndex++;
                        }
                        // Math.max guards against playlistIndex being -1, which the stop path
                        // sets.
                        FPService.currentFile = new MusicFile(FPService.playlist.elementAt(Math.max(FPService.playlistIndex, 0)), TeldeFen.itemOptions);
                        FPService.loadCurrentFile();
                        // A file that can't be loaded is dropped from the tags database if it came
                        // from a tagged entry, and the recursive call moves on past it.
                        if (FPService.currentFile.path == null) {
                            if (FPService.folderItems.get(FPService.activeItemPath).isTagged) {
                                SQLiteOpenHelper tagsDatabaseHelper = new TagsDatabaseHelper(teldeFen, "search.db", null, 2);
                                tagsDatabaseHelper.getWritableDatabase().delete("tagged_files", "tagged_file_path = ?", new String[]{FPService.playlist.elementAt(FPService.playlistIndex)});
                                tagsDatabaseHelper.close();
                            }
                            onTrackComplete();
                            return;
                        }
                        // Sequence 3 plays nothing further; it only releases the wake lock.
                        if (FPService.playSequence != 3) {
                            service.play(FPService.currentFile);
                        } else if (service.wakeLock.isHeld()) {
                            service.wakeLock.release();
                            Log.d("TeldeFen", "WL released, on complete A");
                            FPService.songPosition = 0L;
                            Log.d("TeldeFen", "songpos reset 22");
                        }
                    } else {
                        int sequence = FPService.playSequence;
                        // At the end of the playlist, sequence 0 stops, removes the finished
                        // folder's first history entry, and may move on to the next folder.
                        if (sequence == 0) {
                            CrossfadePlayer crossfadePlayer = FPService.player;
                            if (crossfadePlayer.playing) {
                                crossfadePlayer.stop2(true);
                            } else {
                                FPService.currentFile = null;
                            }
                            if (FPService.folderItems.get(FPService.activeItemPath).isFolder) {
                                String folderPath = FPService.folderItems.get(FPService.activeItemPath).path;
                                if (FPService.history != null) {
                                    int index = 0;
                                    while (true) {
                                        if (index >= FPService.history.size()) {
                                            break;
                                        }
                                        if (FPService.history.elementAt(index).folder_path.equals(folderPath)) {
                                            FPService.history.remove(index);
                                            break;
                                        }
                                        index++;
                                    }
                                }
                            }
                            service.updateWidget();
                            FPService.player.seekPending = true;
                            Log.d("TeldeFen", "NotifyWidget: FPS1");
                            CrossfadePlayer.updateWidgets(true);
                            if (Prefs.getBoolean("prefAutoPlayNextFolder")) {
                                Iterator<Map.Entry<String, MusicFile>> iterator = FPService.folderItems.entrySet().iterator();
                                boolean passedActive = false;
                                // Uses folderItems' insertion order: the first included folder
                                // after the active key wins.
                                while (iterator.hasNext() && nextFolderKey.isEmpty()) {
                                    Map.Entry<String, MusicFile> entry = iterator.next();
                                    MusicFile value = entry.getValue();
                                    String key = entry.getKey();
                                    if (key.equals(FPService.activeItemPath)) {
                                        passedActive = true;
                                    } else if (passedActive && value.isFolder && TeldeFen.shouldIncludeFolder(key)) {
                                        nextFolderKey = key;
                                    }
                                }
                                // Set even when empty, so a later completion takes the empty-path
                                // exit.
                                FPService.activeItemPath = nextFolderKey;
                                if (!nextFolderKey.isEmpty()) {
                                    TeldeFen.filePaths = new Vector<>();
                                    try {
                                        TeldeFen.directoryCount = 0;
                                        TeldeFen.collectFilesInTree(FPService.activeItemPath, null);
                                    } catch (InterruptedException e) {
                                        Log.d("TeldeFen", "InterruptedException for gFIDT" + e.getMessage());
                                    }
                                    // Reversed before the copy, so orderedPlaylist and playlist
                                    // start in the same order; shuffling then applies to playlist
                                    // only.
                                    Collections.reverse(TeldeFen.filePaths);
                                    FPService.orderedPlaylist = new Vector<>(TeldeFen.filePaths);
                                    if (TeldeFen.shuffleEnabled) {
                                        Collections.shuffle(TeldeFen.filePaths);
                                    }
                                    FPService.playlist = TeldeFen.filePaths;
                                    if (!TeldeFen.filePaths.isEmpty()) {
                                        FPService.playlistIndex = 0;
                                        FPService.currentFile = new MusicFile(TeldeFen.filePaths.elementAt(FPService.playlistIndex), TeldeFen.itemOptions);
                                        FPService.loadCurrentFile();
                                        if (FPService.player.isPlaying2()) {
                                            FPService.player.stop2(false);
                                        }
                                        if (FPService.currentFile.path != null) {
                                            FPService.songPosition = 0L;
                                            TeldeFen.service.play(FPService.currentFile);
                                        }
                                    }
                                    TeldeFen.filePaths = null;
                                }
                            }
                        } else if (sequence != 2) {
                            FPService.playlistIndex = 0;
                            if (FPService.playlist.isEmpty()) {
                                return;
                            }
                            FPService.currentFile = new MusicFile(FPService.playlist.elementAt(FPService.playlistIndex), TeldeFen.itemOptions);
                            FPService.loadCurrentFile();
                            if (FPService.currentFile.path == null) {
                                onTrackComplete();
                                if (service.wakeLock.isHeld()) {
                                    service.wakeLock.release();
                                    Log.d("TeldeFen", "WL released, on complete B");
                                    return;
                                }
                                return;
                            }
                            service.play(FPService.currentFile);
                        } else {
                            service.play(FPService.currentFile);
                        }
                    }
                } else {
                    String nextKey = TeldeFen.getNextKey(FPService.activeItemPath, items);
                    CrossfadePlayer crossfadePlayer = FPService.player;
                    // No next key means the folder has ended, so the player is stopped before
                    // deciding what follows.
                    if (nextKey.isEmpty() && crossfadePlayer != null && crossfadePlayer.playing) {
                        crossfadePlayer.stop2(false);
                    }
                    if (nextKey.isEmpty() && FPService.playSequence != 2) {
                        // Moves on to the next folder found from the current file's parent,
                        // reloads its items, tells the UI to refresh, and plays its first item.
                        if (Prefs.getBoolean("prefAutoPlayNextFolder") && !FPService.folderItems.isEmpty()) {
                            String nextFolderPath = null;
                            try {
                                nextFolderPath = FPService.findNextFolder(FPService.folderItems.get(FPService.activeItemPath).getFile().getParentFile(), false);
                            } catch (Exception e) {
                                TeldeFen.logMessage(e.getMessage());
                            }
                            if (nextFolderPath != null) {
                                FPService.folderItems = TeldeFen.getFolderItems(service.getApplicationContext(), nextFolderPath, TeldeFen.itemOptions, 15);
                                service.getApplicationContext().sendBroadcast(new Intent(android.support.v4.media.g_2.j(new StringBuilder(), TeldeFen.packageInfo.packageName, ".refreshUI")));
                                FPService.activeItemPath = TeldeFen.getFirstKey(FPService.folderItems);
                                FPService.browseFolder = nextFolderPath;
                                FPService.activeFolder = nextFolderPath;
                                if (!FPService.activeItemPath.isEmpty()) {
                                    service.play(FPService.folderItems.get(FPService.activeItemPath));
                                }
                                return;
                            }
                        }
                        int sequence = FPService.playSequence;
                        // Sequences 0 and 3 clear the active item and set playlistIndex to -1;
                        // sequence 1 wraps to the first key.
                        if (sequence == 0 || sequence == 3) {
                            service.updateWidget();
                            Log.d("TeldeFen", "NotifyWidget: FPS2");
                            CrossfadePlayer.updateWidgets(true);
                            FPService.player.seekPending = true;
                            FPService.activeItemPath = "";
                            FPService.playlistIndex = -1;
                            service.stopPlayback();
                        } else if (sequence == 1 && FPService.folderItems != null) {
                            FPService.activeItemPath = TeldeFen.getFirstKey(FPService.folderItems);
                            if (!FPService.folderItems.isEmpty()) {
                                service.play(FPService.folderItems.get(FPService.activeItemPath));
                            }
                        } else if (service.wakeLock.isHeld()) {
                            service.wakeLock.release();
                            Log.d("TeldeFen", "WL released, on complete D");
                        }
                    } else {
                        int sequence = FPService.playSequence;
                        // Only sequences 0 and 1 advance; 2 and 3 keep the current item.
                        if (sequence == 0 || sequence == 1) {
                            FPService.activeItemPath = nextKey;
                        }
                        Log.d("TeldeFen", "FPS: activeitem set to " + FPService.activeItemPath);
                        try {
                            // An entry without a path is skipped by recursing to the next one.
                            if (FPService.folderItems.get(FPService.activeItemPath).path == null) {
                                onTrackComplete();
                                return;
                            } else if (FPService.playSequence != 3) {
                                service.play(FPService.folderItems.get(FPService.activeItemPath));
                            } else if (service.wakeLock.isHeld()) {
                                service.wakeLock.release();
                                service.updateWidget();
                                Log.d("TeldeFen", "WL released, on complete C");
                            }
                        } catch (Exception e) {
                            Log.d("TeldeFen", "Error: " + e.getMessage());
                        }
                    }
                }
                // State is saved before the broadcast, so listeners read the new state.
                service.saveState();
                service.sendStateBroadcast();
                return;
            }
            Log.d("TeldeFen", "FPS: Empty path, exiting ...");
            service.updateWidget();
            return;
        }
        // Remembers where playback was before the queue took over, unless it should carry on from
        // the last queue item.
        if (service.pathBeforeQueue == null && !Prefs.getBoolean("prefContinueAfterLastQueueItem")) {
            service.pathBeforeQueue = FPService.activeItemPath;
        }
        service.playNextInQueue(false);
    }

   @Override
    public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        WindowInsetsImpl impl = insets.impl;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
        // Insets are stored and a layout is requested only when they change.
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            coordinatorLayout.o = insets.getTopInset() > 0;
            // Drawing stays enabled while the top inset is positive or a background is set.
            coordinatorLayout.setWillNotDraw(!coordinatorLayout.o && coordinatorLayout.getBackground() == null);
            if (!impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = coordinatorLayout.getChildAt(index);
                    if (childAt.getFitsSystemWindows() && ((androidx.coordinatorlayout.widget.c_2) childAt.getLayoutParams()).a != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
     }

    @Override
    public WindowInsetsData c(View view, WindowInsetsData insets, h0_2 padding) {
        InsetValues insetValues = insets.impl.getInsets(519);
        NavigationRailView navigationRailView = (NavigationRailView) target;
        // Each side uses its explicit setting when one is set, otherwise the view's
        // fitsSystemWindows.
        boolean booleanValue = navigationRailView.g != null
                ? ((Boolean) navigationRailView.g).booleanValue()
                : navigationRailView.getFitsSystemWindows();
        if (booleanValue) {
            padding.b += insetValues.top;
        }
        boolean booleanValue2 = navigationRailView.h != null
                ? ((Boolean) navigationRailView.h).booleanValue()
                : navigationRailView.getFitsSystemWindows();
        if (booleanValue2) {
            padding.d += insetValues.bottom;
        }
        boolean booleanValue3 = navigationRailView.i != null
                ? ((Boolean) navigationRailView.i).booleanValue()
                : navigationRailView.getFitsSystemWindows();
        if (booleanValue3) {
            // Only the start side takes a horizontal inset; the end padding is left as it was.
            padding.a = d0_2.i(view) ? padding.a + insetValues.right : padding.a + insetValues.left;
        }
        int start = padding.a;
        int top = padding.b;
        int end = padding.c;
        int bottom = padding.d;
        view.setPaddingRelative(start, top, end, bottom);
        return insets;
    }

    @Override
    public boolean swipeDismiss(View view) {
        switch (this.kind) {
            case 6: {
                DrawerLayout drawerLayout = (DrawerLayout) target;
                // Kind 6 closes the drawer with animation unless its lock mode from g is 2.
                if (DrawerLayout.k(view) && drawerLayout.g(view) != 2) {
                    drawerLayout.b(view, true);
                    return true;
                }
                return false;
            }
            default: {
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) target;
                if (swipeDismissBehavior.w(view)) {
                    boolean isRtl = view.getLayoutDirection() == 1;
                    int direction = swipeDismissBehavior.d;
                    int width = view.getWidth();
                    // The sign sets the exit side. In left-to-right layout direction 1 slides
                    // left; in right-to-left layout direction 0 does. For a 300px-wide view the
                    // offset is -300 or +300.
                    if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) {
                        width = -width;
                    }
                    view.offsetLeftAndRight(width);
                    // The view is moved a full width off its place and hidden before dismissal is
                    // reported.
                    view.setAlpha(0.0f);
                    return true;
                }
                return false;
            }
        }
    }

    public void mapRect(Rect rect, RectF rectF) {
        rect.set(scaleX(rectF.left), scaleY(rectF.top), scaleX(rectF.right), scaleY(rectF.bottom));
    }

    /**
     * Maps a fraction of target's width to a pixel x. For left 100 and width 200, 0.25 gives
     * round(50 + 100) = 150.
     */
    public int scaleX(float fraction) {
        Rect rect = (Rect) target;
        return Math.round((rect.width() * fraction) + rect.left);
    }

    public int scaleY(float fraction) {
        Rect rect = (Rect) target;
        return Math.round((rect.height() * fraction) + rect.top);
    }

    @Override
    public q0_2 f(Class cls, ModelExtras extras) {
        n0_2 viewModel = null;
        for (ModelInitializer initializer : (ModelInitializer[]) target) {
            if (initializer.modelClass.equals(cls)) {
                viewModel = new n0_2();
            }
        }
        // When no initializer's modelClass equals cls, w is called and null is returned.
        if (viewModel != null) {
            return viewModel;
        }
        android.support.v4.media.session.a_2.w("No initializer set for given class " + cls.getName());
        return null;
    }

    public void onItemRemoved(DrawerMenuItem item) {
        DrawerMenu menu = (DrawerMenu) target;
        ArrayList items = menu.items;
        for (int index = 0; index < items.size(); index++) {
            // Matches by identity, not equals, and tells the adapter that one row at that index
            // changed.
            if (items.get(index) == item) {
                WearableActionDrawer wearableActionDrawer = (WearableActionDrawer) menu.listener.target;
                androidx.recyclerview.widget.q0_2 adapter = wearableActionDrawer.z;
                if (adapter != null) {
                    adapter.a.d(index, 1, null);
                }
                if (index == 0) {
                    WearableActionDrawer.i(wearableActionDrawer);
                }
            }
        }
    }
}
