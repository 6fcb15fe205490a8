/*
 * Runs the main folder-browsing screen of the player and ties it to shared playback state held in
 * static fields of FPService and TeldeFen. onStart starts and binds the service. onCreate
 * registers result launchers, picks the theme and layout, builds the track list, and adds floating
 * buttons straight to the WindowManager; if the service or current folder is missing, it restarts
 * StartActivity instead. onResume re-registers the broadcast receivers, replays a pending play
 * request and refreshes the list. Navigation goes through loadFolder, goBack and handleIntent,
 * which hand items to refreshUI, and FPServiceReceiver turns service broadcasts into refreshes,
 * progress redraws and shutdown.
 */
package com.teldefen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import app.teldefen.ui.MusicProgressHandler;
import android.support.v4.media.session.MediaSessionCompat;
import app.teldefen.ui.TrackListScrollListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.teldefen.ui.UiTask;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import app.teldefen.ui.BackgroundTaskRunner;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import app.teldefen.ui.TrackListTouchListener;
import com.l4digital.fastscroll.FastScrollRecyclerView;

import app.teldefen.ui.FPServiceConnection;

import teldefen.actions.MenuAction;
import teldefen.actions.QuickActionPopup;

import androidx.core.view.ViewCompat;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.AfterPermissionGranted;

import util.FileUtils;
import app.tags.TagStore;
import com.google.android.material.color.MaterialColors;
import compat.ReceiverHelper;
import insets.WindowInsetsHandler;
import app.teldefen.ui.ActivityMessageCallback;
import app.teldefen.ui.ActivityResultHandler;
import app.teldefen.ui.DialogActionListener;
import app.teldefen.ui.DialogChoiceListener;
import app.teldefen.ui.DialogClickHandler;
import app.teldefen.ui.DialogCountdownHandler;
import app.teldefen.ui.FolderListAdapter;
import app.teldefen.ui.FolderLoadTask;
import app.teldefen.ui.FolderMediaSessionCallback;
import app.teldefen.ui.FoundTracksHandler;
import app.teldefen.ui.FullWidthClickListener;
import app.teldefen.ui.MenuRefreshListener;
import app.teldefen.ui.PlaybackClickListener;
import app.teldefen.ui.PlaybackModeDialog;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.QueueCountUpdater;
import app.teldefen.ui.RefreshUiTask;
import app.teldefen.ui.MediaDeleteListener;
import app.teldefen.ui.ScrollCenterRunnable;
import app.teldefen.ui.ServiceMaintenanceRunnable;
import app.teldefen.ui.SleepTimerClickListener;
import app.teldefen.ui.SortSelectorDialog;
import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.ActionClickListener;
import app.teldefen.ui.Track;
import app.teldefen.ui.UiUpdateRunnable;
import app.teldefen.ui.VolumeSeekListener;
import app.teldefen.ui.MainBackCallback;

/**
 * Static fields belong to the class, not to one instance, so an activity recreated after rotation
 * or a restart sees whatever the previous instance left in them.
 */
@SuppressLint("WorldWriteableFiles")
public class TeldeFenActivity extends AppCompatActivity {
    /**
     * onCreate looks up the active path here with indexOf to pick the row to scroll to. A miss
     * gives -1, which showPositionOnUi ignores.
     */
    public static ArrayList<String> playlistItems = new ArrayList<>();
    /**
     * Raised once for each file handed to the media scanner in deleteRecursively.
     */
    public static int scanCount;
    /**
     * Receives progress-bar redraw requests. The message code is the bar width in pixels, which is
     * the screen width minus 36 dp. onResume checks hasMessages for that same code so it doesn't
     * queue a second redraw.
     */
    public static MusicProgressHandler musicProgressHandler;
    /**
     * Set to true in onResume and when the service reports that all songs have completed.
     */
    public static boolean refreshPending;
    /**
     * Set to null whenever the shared progress bitmap is replaced or cleared here, so no canvas
     * stays tied to an old bitmap.
     */
    public static Canvas progressCanvas;
    /**
     * Scale used here to turn 36 dp and 32 dp into pixels in onConfigurationChanged, onCreate,
     * onResume and the receiver. It stays 1.0 unless assigned elsewhere. getProgressBitmap reads
     * the display density directly instead.
     */
    public static float densityScale = 1.0f;
    public static Paint progressPaint;
    /**
     * Assigned in onCreate from this screen's layout. refreshUI treats a null list, or one with no
     * adapter, as not ready yet.
     */
    public static FastScrollRecyclerView trackList;
    public static boolean skipNotify;
    /**
     * Set by shutdown. onStop and onDestroy do their teardown work (detaching views, releasing and
     * unbinding the service) only while it is true.
     */
    public static boolean terminateApp;
    /**
     * When true, Back at the root doesn't send the task to the background, and goBack reloads the
     * home folder.
     */
    public static boolean returnHomeOnBack;
    public static long shownTagId;
    /**
     * Records whether the toggle bar was last shown or hidden. onCreate and onResume read it to
     * restore that state on a new instance.
     */
    public static boolean toggleBarShown;
    /**
     * Starts true, becomes false in onPause and true again in onResume.
     */
    public static boolean isActivityResumed = true;
    public static int accentColor;
    /**
     * The most recent background tag refresh started by loadFolder. goBack and the home menu item
     * set its cancelled flag before they navigate.
     */
    public static RefreshUiTask refreshTask;
    /**
     * Static, unlike the other launchers. It is re-registered by each new instance in onCreate
     * with handler index 3.
     */
    public static ActivityResultLauncher<IntentSenderRequest> deleteFileLauncher;
    /**
     * The four text sizes are set in onResume from prefFontSize values 0, 1 and 2. Any other value
     * leaves them as they were, which is 0 on a new instance.
     */
    public float titleTextSize;
    public float subtitleTextSize;
    public float largeTitleTextSize;
    public float largeSubtitleTextSize;
    public TextView pathInfo;
    /**
     * Replaced on every resume and unregistered in onDestroy. powerReceiver follows the same
     * cycle.
     */
    public FPServiceReceiver serviceReceiver;
    public PowerConnectionReceiver powerReceiver;
    /**
     * Hosts the overlay views that onCreate adds outside the normal view tree. They must be
     * removed with detachView, or they stay on screen after the activity is gone.
     */
    public WindowManager windowManager;
    /**
     * Shown only when the folder being browsed differs from the one that is playing and an item is
     * active.
     */
    public Button whereWasIButton;
    public Button volumeUpButton;
    public SeekBar volumeSlider;
    public View internalVolumeView;
    public TextView volumeLabel;
    /**
     * Built in onCreate with code 13 and this activity.
     */
    public UiTask hideVolumeTask;
    public Button queueCounterButton;
    public LinearLayout toggleBar;
    public int primaryColor;
    public Bitmap folderIcon;
    public Bitmap currentFolderIcon;
    public Bitmap folderPauseIcon;
    /**
     * onResume sets this to 5 in landscape and to 0 otherwise.
     */
    public int orientationOffset = 0;
    /**
     * onStart skips startService and bindService while this is true.
     */
    public boolean isBound = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Once true, onResume skips the what's-new check for the rest of this instance's life.
     */
    public boolean whatsNewShown = false;
    /**
     * While true, goBack and the home menu item return at once, and refreshUI puts its update off
     * by 500 ms.
     */
    public boolean busy = false;
    /**
     * Carries message 0, which updateSleepTimer queues one second ahead to tick the countdown.
     * ActivityMessageCallback receives it with this activity.
     */
    public final Handler sleepTimerHandler = new Handler(Looper.getMainLooper(), new ActivityMessageCallback(this));
    /**
     * The same connection object is passed to bindService in onStart and to unbindService in
     * onDestroy.
     */
    public final FPServiceConnection serviceConnection = new FPServiceConnection(1, this);
    public Bitmap playIcon;
    public Bitmap folderShortcutIcon;
    public Bitmap rightIcon;
    public Bitmap leftIcon;
    public Bitmap quickActionIcon;
    public Bitmap pauseIcon;
    public Bitmap currentPlayIcon;
    public Bitmap currentQuickActionIcon;
    public Bitmap tagIcon;
    public Bitmap pausedFolderShortcutIcon;
    public Bitmap currentFolderShortcutIcon;
    public Bitmap seekForwardIcon;
    public Bitmap seekBackIcon;
    public Bitmap tagPauseIcon;
    public LinearLayout sleepTimerView;
    public ActivityResultLauncher<Intent> exportTagsLauncher;
    public ActivityResultLauncher<Intent> addShortcutLauncher;
    public ActivityResultLauncher<Intent> moveFileLauncher;
    public ActivityResultLauncher<Intent> copyFileLauncher;
    public ActivityResultLauncher<Intent> openTreeLauncher;
    public ActivityResultLauncher<IntentSenderRequest> deleteRequestLauncher;
    public ActivityResultLauncher<IntentSenderRequest> deleteFolderLauncher;
    public ActivityResultLauncher<Intent> openDocumentLauncher;

    /**
     * Static entry point to the private permission request, for callers that only hold an activity
     * reference.
     */
    public static void requestAllPermissions(TeldeFenActivity teldeFenActivity) {
        teldeFenActivity.processingAllPermissions();
    }

    /**
     * Ignored while a folder listing is in progress, for a negative position such as an indexOf
     * miss, or when there is no activity. The scroll goes through runOnUiThread, so any thread may
     * call this.
     */
    public static void showPositionOnUi(int position, TeldeFenActivity teldeFenActivity) {
        if (TeldeFen.isListingFolder || position < 0 || teldeFenActivity == null) return;
        teldeFenActivity.runOnUiThread(new ScrollCenterRunnable(teldeFenActivity, position, 1));
    }

    /**
     * EasyPermissions calls this method again once every permission asked for with request code 3
     * is granted. On that second run hasPermissions is true, so nothing is requested twice.
     */
    @AfterPermissionGranted(3)
    private void processingAllPermissions() {
        String[] permissions;
        // API 33 and up split storage reading into image, audio and video permissions. API 31 and
        // up add BLUETOOTH_CONNECT. Older releases get storage and phone state only.
        if (Build.VERSION.SDK_INT >= 33)
            permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH_CONNECT"};
        else if (Build.VERSION.SDK_INT >= 31)
            permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH_CONNECT"};
        else
            permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Asks only when at least one permission in the set is missing. The request code 3 ties
        // the answer back to the annotation above.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Need permissions to access files, Bluetooth, and pause during phone calls", 3, permissions);
        }
    }

    @AfterPermissionGranted(1)
    private void processingBluetoothPermission() {
        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older releases have
        // nothing to ask for.
        if (Build.VERSION.SDK_INT < 31) return;
        String[] permissions = {"android.permission.BLUETOOTH_CONNECT"};
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Next screen: allow Bluetooth Events", 1, permissions);
        }
    }

    @AfterPermissionGranted(2)
    private void processingPhonePermission() {
        // Request code 2 matches the annotation, so a grant runs this method again and it finds
        // the permission held.
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "Next screen: allow autopause during phone calls", 2, permissions);
        }
    }

    /**
     * At the root, shows a version banner made from versionName and versionCode. Elsewhere, it
     * strips one storage prefix: "/storage/1A2B-3C4D/Music/Rock" becomes "/Music/Rock", and
     * "/sdcard/Music" becomes "/Music". A null view is ignored.
     */
    public static void setPathText(TextView textView, String path) {
        if (textView == null) return;
        if (path.equals("/")) {
            textView.setText("/ Folder Player " + TeldeFen.packageInfo.versionName + "." + TeldeFen.packageInfo.versionCode + "  Free  ");
        } else {
            // The first pattern matches a volume name of two four-character word groups joined by
            // a dash. The second only matches a path that starts with /sdcard/. Each replaces its
            // first match only.
            textView.setText(path.replaceFirst("/storage/\\w{4}-\\w{4}/", "/").replaceFirst("^/sdcard/", "/"));
        }
    }

    /**
     * Depth-first: the children of a directory are deleted before the directory itself, so it is
     * empty when its own delete call runs.
     */
    public final void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        } else if (Build.VERSION.SDK_INT >= 30) {
            // Each scan request raises scanCount. The matching listener is expected to
            // lower it. Directories are not scanned, only files, and only on API 30 and up.
            scanCount++;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaDeleteListener(this, 0));
        }
        // Runs for directories and files alike. A failed delete is only logged, so callers get no
        // sign of it.
        if (!file.delete()) {
            Log.d("TeldeFen", "NOT deleted");
        }
    }

    /**
     * Reads the folder's items on the calling thread, passing the tags flag and 15, and shows them
     * at once. When asked, it then starts a RefreshUiTask on a pool thread, with a main-looper
     * handler for its results. The task is kept in refreshTask so navigation can cancel it. Any
     * exception is logged, and the path text then stays unchanged.
     */
    public final void loadFolder(String path, boolean refreshInBackground) {
        try {
            LinkedHashMap items = TeldeFen.getFolderItems(this, path, TeldeFen.tagsEnabled, 15);
            refreshUI(items);
            if (refreshInBackground) {
                refreshTask = new RefreshUiTask(this, items);
                Handler handler = new Handler(Looper.getMainLooper());
                // Each call with a background refresh creates a new cached thread pool for that
                // one task.
                Executor newCachedThreadPool = Executors.newCachedThreadPool();
                RefreshUiTask refreshUiTask = refreshTask;
                try {
                    Objects.requireNonNull(refreshUiTask);
                    // BackgroundTaskRunner gets the main-thread handler, the task, the code 5 and
                    // false.
                    newCachedThreadPool.execute(new BackgroundTaskRunner(handler, refreshUiTask, 5, false));
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
            }
            // Runs after the list update, so a folder that fails to load leaves the old path
            // showing.
            setPathText(this.pathInfo, path);
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }

    /**
     * removeViewImmediate takes the view out of the window at once. The isAttachedToWindow check
     * skips views that were never added or were already removed. Other errors are logged rather
     * than thrown, so onStop and onDestroy can call this for each overlay in turn.
     */
    public final void detachView(View view) {
        try {
            if (view != null && this.windowManager != null && view.isAttachedToWindow()) {
                this.windowManager.removeViewImmediate(view);
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }

    /**
     * Builds the shared progress bitmap on the first call and returns the same one after that.
     * onConfigurationChanged replaces it when the screen width changes.
     */
    public final Bitmap getProgressBitmap() {
        if (TeldeFen.progressBitmap == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float screenDensity = getResources().getDisplayMetrics().density;
            // Created once and shared through TeldeFen. The width leaves 36 dp for margins and
            // the height is 32 dp. On a 1080 px screen at density 3 that is 972 x 96 px, and
            // 373,248 bytes in ARGB_8888.
            int width = displayMetrics.widthPixels - ((int) (36.0f * screenDensity));
            TeldeFen.progressBitmap = Bitmap.createBitmap(width, (int) (32.0f * screenDensity), Bitmap.Config.ARGB_8888);
            Log.d("TeldeFen", "Creating new pbar: width: " + width + "bytes: " + TeldeFen.progressBitmap.getByteCount());
        }
        return TeldeFen.progressBitmap;
    }

    /**
     * The flag is cleared before the window call, so it records the hide request even when
     * removeView throws.
     */
    public final void hideToggleBar() {
        View view = this.toggleBar;
        if (view == null) return;
        toggleBarShown = false;
        view.setVisibility(View.INVISIBLE);
        try {
            if (this.toggleBar.isAttachedToWindow()) {
                this.windowManager.removeView(this.toggleBar);
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }

    /**
     * Moves the browser one folder up, or leaves the screen when it can't. The order of checks
     * matters: busy returns at once. A pending tag refresh is cancelled even when a listing is in
     * progress. finishNow ends the screen, the root moves the task to the background, and a path
     * containing the package name finishes. Anything else loads the parent. For example,
     * "/storage/emulated/0/Music/Rock" loads ".../Music" on a pool thread.
     */
    public final void goBack(boolean finishNow) {
        if (busy) return;
        if (refreshTask != null) {
            refreshTask.cancelled = true;
        }
        // The cancel above still takes effect when this returns during a listing.
        if (TeldeFen.isListingFolder) return;
        try {
            TextView textView = (TextView) findViewById(R.id.warning);
            if (textView.getVisibility() != View.GONE) {
                textView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }


        FPService service = TeldeFen.service;
        if (service != null) {
            // Setting -1 clears the record of the last notified row.
            service.lastNotifiedIndex = -1;
        }
        File file = new File(FPService.currentFolder);
        if (finishNow) {
            Log.d("TeldeFen", "Back Button: finish FPA");
            finish();
            return;
        }

        // moveTaskToBack keeps this activity and playback alive rather than destroying the screen.
        if (FPService.currentFolder.equals("/") && !returnHomeOnBack) {
            moveTaskToBack(true);
            return;
        }
        // A folder whose path contains the package name isn't navigated up from. The cache
        // directory is emptied and removed, playback stops without the true flag, and the activity
        // finishes. Errors while cleaning are swallowed.
        if (file.getPath().contains("com.teldefen")) {
            File cacheDir = getCacheDir();
            if (cacheDir != null) {
                try {
                    if (cacheDir.isDirectory()) {
                        org.apache.commons.io.FileUtils.cleanDirectory(cacheDir);
                    }
                } catch (Exception ignored) {
                }
                try {
                    cacheDir.delete();
                } catch (Exception ignored) {
                }
            }
            if (FPService.mediaPlayer.playing) {
                FPService.mediaPlayer.stop(false);
            }
            Log.d("TeldeFen", "back button 2: finish FPA");
            finish();
            return;
        }
        File parentFile = file.getParentFile();
        // With no parent, the home folder preference becomes the current folder instead.
        FPService.currentFolder = parentFile != null ? parentFile.getPath() : Prefs.getString("prefHomeDir");
        try {
            // With returnHomeOnBack set, this background load is skipped for an existing parent,
            // and only the home reload below runs, on this thread.
            if (parentFile == null || (!returnHomeOnBack && parentFile.isDirectory())) {
                FoundTracksHandler foundTracksHandler = new FoundTracksHandler(this, 1);
                // Message 1 is queued on the handler for one second later, and the same handler is
                // passed to FolderLoadTask.
                foundTracksHandler.sendEmptyMessageDelayed(1, 1000L);
                Handler handler = new Handler(Looper.getMainLooper());
                Executor newCachedThreadPool = Executors.newCachedThreadPool();
                FolderLoadTask folderLoadTask = new FolderLoadTask(this, FPService.currentFolder, foundTracksHandler);
                try {
                    newCachedThreadPool.execute(new BackgroundTaskRunner(handler, folderLoadTask, 5, false));
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                setPathText(this.pathInfo, FPService.currentFolder);
            }
            if (returnHomeOnBack) {
                loadFolder(Prefs.getString("prefHomeDir"), TeldeFen.tagsEnabled);
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
        // Same visibility rule as the home menu item: hidden when the browsed folder is the
        // playing one or nothing is active.
        if (FPService.currentFolder.equals(FPService.playingInPath) || FPService.activeItemPath.isEmpty()) {
            this.whereWasIButton.setVisibility(View.INVISIBLE);
        } else {
            this.whereWasIButton.setVisibility(View.VISIBLE);
        }
        hideToggleBar();
    }

    /**
     * Opens the folder and row named by the intent extras updatePath and updateFullPath. Each
     * value is read only while still null, so a value stored earlier in TeldeFen wins over the
     * intent. onCreate calls this before trackList is assigned, and onNewIntent calls it for later
     * intents.
     */
    public final void handleIntent() {
        Intent intent = getIntent();
        invalidateOptionsMenu();
        Log.d("TeldeFen", "FPA: New Intent");
        if (TeldeFen.updatePath == null) {
            TeldeFen.updatePath = intent.getStringExtra("updatePath");
        }
        if (TeldeFen.updateFullPath == null) {
            TeldeFen.updateFullPath = intent.getStringExtra("updateFullPath");
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        String updatePath = TeldeFen.updatePath;
        if (updatePath == null || updatePath.isEmpty()) {
            return;
        }
        try {
            // The background tag refresh runs only when no play request is pending and tags are
            // on.
            loadFolder(TeldeFen.updatePath, !TeldeFen.pendingPlay && TeldeFen.tagsEnabled);
            // Finds the row whose track path equals updateFullPath. With items a, b, c and target
            // c, the loop stops at i = 2.
            Iterator it = FPService.folderItems.values().iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    // When no path matches, the row becomes 0, so the scroll goes to the top and
                    // lastNotifiedIndex is 0.
                    i = 0;
                    break;
                }
                String path = ((Track) it.next()).path;
                if (path != null && path.equals(TeldeFen.updateFullPath)) {
                    break;
                } else {
                    i++;
                }
            }
            // Delayed by 500 ms so the list has its new items before scrolling to the row. Posted on
            // this screen's own list, which onCreate has not yet stored in trackList.
            findViewById(R.id.tracklist).postDelayed(new ScrollCenterRunnable(this, i, 0), 500L);
            FPService.currentFolder = TeldeFen.updatePath;
            // If the service is null this throws, the exception is logged, and currentFolder has
            // already changed. refreshUI below still runs.
            TeldeFen.service.lastNotifiedIndex = i;
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
        refreshUI(null);
        Log.d("TeldeFen", "notifyDataSetChanged, onNewIntent");
    }

    /**
     * Puts the app fully out of use. The widget play buttons are pointed at a broadcast to
     * FPWidgetProvider41reg, so a tap goes to that provider once the activity and service are
     * gone. Playback stops and both players are released, then the notification and service are
     * stopped. Finally the task is removed from recents and terminateApp is set, which onStop and
     * onDestroy check to do their full teardown.
     */
    public final void shutdown() {
        try {
            Intent intent = new Intent(getBaseContext(), FPWidgetProvider41reg.class);
            intent.setAction("com.teldefen.widget.START_FP_AND_PLAY");
            // FLAG_IMMUTABLE is required for PendingIntents from API 31. FLAG_UPDATE_CURRENT
            // replaces the extras of a matching PendingIntent that already exists. One
            // PendingIntent serves all four widget layouts.
            PendingIntent startAndPlayIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            FPService.widgetViews41.setOnClickPendingIntent(R.id.play_button, startAndPlayIntent);
            FPService.widgetViews51.setOnClickPendingIntent(R.id.play_button, startAndPlayIntent);
            FPService.widgetViews51Back.setOnClickPendingIntent(R.id.play_button, startAndPlayIntent);
            FPService.widgetViews31Back.setOnClickPendingIntent(R.id.play_button, startAndPlayIntent);
            FPService.appWidgetManager.updateAppWidget(FPService.widget41Component, FPService.widgetViews41);
            FPService.appWidgetManager.updateAppWidget(FPService.widget51Component, FPService.widgetViews51);
            FPService.appWidgetManager.updateAppWidget(FPService.widget51BackComponent, FPService.widgetViews51Back);
            // Any failure while updating widgets is logged, and the shutdown goes on.
            FPService.appWidgetManager.updateAppWidget(FPService.widget31BackComponent, FPService.widgetViews31Back);
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
        // Stops playback and releases both media players before dropping the player. Code that
        // finds FPService.mediaPlayer null must treat the app as shut down.
        if (FPService.mediaPlayer != null) {
            if (FPService.mediaPlayer.playing) {
                Log.d("TeldeFen", "Stopping for shutdown");
                // stop(true) and notifyStopped(true) run only when something is playing. The two
                // players are released either way.
                FPService.mediaPlayer.stop(true);
                TeldeFen.service.notifyStopped(true);
            }
            CrossfadePlayer crossfadePlayer = FPService.mediaPlayer;
            MediaPlayer mediaPlayer = crossfadePlayer.player1;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            MediaPlayer nextMediaPlayer = crossfadePlayer.player2;
            if (nextMediaPlayer != null) {
                nextMediaPlayer.release();
            }
            FPService.mediaPlayer = null;
        }
        Log.d("TeldeFen", "Unregistering Service Receiver ...");
        // Runs before the service is stopped and whether or not a player existed.
        FPService.notificationManager.stop();
        Context context = TeldeFen.service;
        if (context != null) {
            // Called only when a service instance is known. The intent names FPService directly.
            context.stopService(new Intent(this, FPService.class));
        }
        Log.d("TeldeFen", "stopping Service");
        finishAndRemoveTask();
        Log.d("TeldeFen", "finish and remove");
        // Set after finishAndRemoveTask, but before control returns to the main loop where onStop
        // and onDestroy then run.
        terminateApp = true;
    }

    /**
     * Ticks the sleep-timer overlay once per second while the end time is still in the future.
     * Each call removes any queued message 0 before queuing a new one, so only one tick is pending
     * at a time. Once the end time has passed, the overlay is hidden and no tick is queued.
     */
    public final void updateSleepTimer() {
        if (FPService.sleepTimerEnd > System.currentTimeMillis()) {
            Handler handler = this.sleepTimerHandler;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000L);
            TextView timeView = (TextView) this.sleepTimerView.findViewById(R.id.stTime);
            // Integer division drops the milliseconds: 125,900 ms left gives 125 s, shown as "2:05
            // sec".
            long seconds = (FPService.sleepTimerEnd - System.currentTimeMillis()) / 1000L;
            timeView.setText(String.format("%d:%02d sec", Integer.valueOf((int) (seconds / 60L)), Integer.valueOf((int) (seconds % 60L))));
            this.sleepTimerView.setVisibility(View.VISIBLE);
            return;
        }
        if (this.sleepTimerView.isShown()) {
            this.sleepTimerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hands list updates to UiUpdateRunnable on the list's message queue. While busy it tries
     * again 500 ms later with mode 0. Otherwise it posts mode 1 if the list has an adapter, or
     * logs and drops the update. Most callers pass null items, and loadFolder passes the loaded
     * map.
     */
    public final void refreshUI(LinkedHashMap items) {
        if (busy) {
            trackList.postDelayed(new UiUpdateRunnable(this, items, 0), 500L);
            return;
        }
        RecyclerView recyclerView = trackList;
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            Log.d("TeldeFen", "refreshUI: tracklist not initialized");
        } else {
            trackList.post(new UiUpdateRunnable(this, items, 1));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels - ((int) (densityScale * 36.0f));
        Bitmap bitmap = TeldeFen.progressBitmap;
        if (bitmap == null || bitmap.getWidth() != width) {
            TeldeFen.progressBitmap = Bitmap.createBitmap(width, (int) (densityScale * 32.0f), Bitmap.Config.ARGB_8888);
            TeldeFen.progressBitmap.eraseColor(Color.TRANSPARENT);
            // The old canvas drew into the replaced bitmap, so it is dropped with it.
            progressCanvas = null;
            Handler handler = musicProgressHandler;
            // Posts a redraw after 500 ms with the same width-minus-36-dp code the other senders
            // use. The bitmap is built at that width too, as in getProgressBitmap.
            handler.sendMessageDelayed(Message.obtain(handler, width, 0, 0, null), 500L);
            refreshUI(null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses go through MainBackCallback, which the dispatcher removes when this
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new MainBackCallback(this));

        // Activity result launchers must be registered before the activity reaches STARTED, so all
        // nine are registered first. Each gets its own ActivityResultHandler index, from 0 to 8,
        // which tells the handler which request returned.
        this.exportTagsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(0, this));

        this.deleteRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultHandler(1, this));

        this.deleteFolderLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultHandler(2, this));

        deleteFileLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultHandler(3, this));

        this.addShortcutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(4, this));

        this.openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(5, this));

        this.moveFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(6, this));

        this.copyFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(7, this));

        this.openTreeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(8, this));


        // The theme has to be set before setContentView so the views are inflated with it.
        // prefUILayout 3 picks the white theme, 4 the red one, and any other value the default.
        // The high-contrast preference switches to the matching HC variant.
        if (Prefs.getBoolean("prefIsHighContrast")) {
            int layout = Prefs.getInt("prefUILayout");
            if (layout != 3) {
                if (layout != 4) {
                    setTheme(R.style.AppThemeHCBlack);
                } else {
                    setTheme(R.style.AppThemeHCRed);
                }
            } else {
                setTheme(R.style.AppThemeHCWhite);
            }
        } else {
            int layout = Prefs.getInt("prefUILayout");
            if (layout != 3) {
                if (layout != 4) {
                    setTheme(R.style.AppTheme);
                } else {
                    setTheme(R.style.AppThemeRed);
                }
            } else {
                setTheme(R.style.AppThemeWhite);
            }
        }

        // Read after setTheme, so both colors come from the chosen theme, with dark gray and
        // yellow as fallbacks.
        this.primaryColor = MaterialColors.getColor(this, R.attr.colorPrimary, Color.DKGRAY);
        accentColor = MaterialColors.getColor(this, R.attr.colorAccent, Color.YELLOW);
        // The bottom-menu layout wins over the fixed-top layout when both preferences are on.
        setContentView(Prefs.getBoolean("prefMenuBottomEnable").booleanValue() ? R.layout.fpactivitybottom : Prefs.getBoolean("prefMenuTopFixed").booleanValue() ? R.layout.fpactivity_topfixed : R.layout.fpactivity);
        // Runs right after setContentView, so the list it scrolls belongs to this new layout.
        handleIntent();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        trackList = (FastScrollRecyclerView) findViewById(R.id.tracklist);
        this.pathInfo = (TextView) findViewById(R.id.pathinfo);
        trackList.setHasFixedSize(false);
        // With no item animator and no prefetch, row changes are drawn directly without animation.
        trackList.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setItemPrefetchEnabled(false);

        trackList.setLayoutManager(linearLayoutManager);

        View rootView = trackList.getRootView();
        WindowInsetsHandler insetsListener = new WindowInsetsHandler(11);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
        // Publishes this instance in TeldeFen.activity. The restart branch below and onDestroy
        // during termination set it back to null.
        TeldeFen.activity = this;
        // Below API 30, with deleting enabled and no card permission recorded yet, the user is
        // asked to pick the external card root in a system window.
        if (Build.VERSION.SDK_INT < 30) {
            String[] externalDirs = TeldeFen.getStorageRoots(false);
            if (externalDirs.length >= 1) {
                if (Prefs.getString("prefAllowDeleting").equals("on")) {
                    if (Prefs.getString("prefExtCardPermSetFor").isEmpty()) {
                        new AlertDialog.Builder(this).setTitle("Need External Card Permissions").setMessage("New (system) window will open where you need to navigate to External SD Card root folder").setPositiveButton("Find External Card Root", new DialogClickHandler(0, this)).setNegativeButton(R.string.fd_cancel, new DialogChoiceListener(2)).show();
                    }
                }
            }
        }
        if (!Prefs.getString("prefKeepScreenUnlocked").equals("none")) {
            // show over the lock screen and dismiss the keyguard
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Both service and current folder must exist for the list and overlays to be built.
        // Otherwise the code falls through to the restart branch.
        if (TeldeFen.service != null && FPService.currentFolder != null) {
            FolderListAdapter folderListAdapter = new FolderListAdapter(this, this);
            trackList.setAdapter(folderListAdapter);
            trackList.addOnScrollListener(new TrackListScrollListener(3, this));
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setSubtitle("free");
                setPathText(this.pathInfo, FPService.currentFolder);
                supportActionBar.setBackgroundDrawable(new ColorDrawable(-14540237));
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
            this.windowManager = (WindowManager) getSystemService("window");
            // These overlays are inflated without a parent and attached further down through the
            // WindowManager, not the layout.
            this.whereWasIButton = (Button) View.inflate(this, R.layout.button_wherewasi, null);
            this.whereWasIButton.setOnClickListener(folderListAdapter.whereWasIListener);
            this.whereWasIButton.setVisibility(View.INVISIBLE);
            this.volumeUpButton = (Button) View.inflate(this, R.layout.button_volumeup, null);
            this.internalVolumeView = View.inflate(this, R.layout.button_internalvolume, null);
            this.volumeLabel = (TextView) this.internalVolumeView.findViewById(R.id.centerSquare);
            this.volumeSlider = (SeekBar) findViewById(R.id.volume_slider);
            this.volumeUpButton.setOnClickListener(new ActionClickListener(0, this));
            this.internalVolumeView.setVisibility(View.INVISIBLE);
            this.volumeSlider.setVisibility(View.INVISIBLE);
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            if (audioManager != null) {
                this.volumeSlider.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                this.volumeSlider.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            this.volumeSlider.setOnSeekBarChangeListener(new VolumeSeekListener(this, audioManager));
            this.queueCounterButton = (Button) View.inflate(this, R.layout.button_qcounter, null);
            this.queueCounterButton.setOnClickListener(folderListAdapter.queueCounterListener);
            this.sleepTimerView = (LinearLayout) View.inflate(this, R.layout.sleeptimer, null);
            this.sleepTimerView.findViewById(R.id.stCancel).setOnClickListener(new ActionClickListener(1, this));
            this.sleepTimerView.setVisibility(View.INVISIBLE);
            Vector queue = FPService.queue;
            // Hidden only when the queue exists and is empty. onResume also hides it when the
            // queue is null.
            if (queue != null && queue.isEmpty()) {
                this.queueCounterButton.setVisibility(View.INVISIBLE);
            }
            this.whereWasIButton.setText(R.string.popup_wherewasi);
            // One params object is reused for all five overlays, with gravity, margins and width
            // changed before each addView. The margins are fractions of the screen size, so 0.15
            // puts the where-was-I button 15% of the width from the left.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With the menu at the bottom, this button sits at the bottom-left with a 0.006
            // vertical margin. Otherwise it sits at the top-left with 0.039.
            layoutParams.gravity = (Prefs.getBoolean("prefMenuBottomEnable").booleanValue() ? Gravity.BOTTOM : Gravity.TOP) | Gravity.LEFT;
            layoutParams.verticalMargin = Prefs.getBoolean("prefMenuBottomEnable").booleanValue() ? 0.006f : 0.039f;
            layoutParams.horizontalMargin = 0.15f;
            this.windowManager.addView(this.whereWasIButton, layoutParams);
            // The queue counter goes on the opposite edge to the where-was-I button, keeping the
            // same margins.
            layoutParams.gravity = Prefs.getBoolean("prefMenuBottomEnable").booleanValue() ? Gravity.TOP : Gravity.BOTTOM;
            layoutParams.gravity |= Gravity.LEFT;
            this.windowManager.addView(this.queueCounterButton, layoutParams);
            layoutParams.verticalMargin = 0.0f;
            layoutParams.horizontalMargin = 0.0f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The sleep timer spans the full width with no margins, at the same edge as the queue
            // counter.
            this.windowManager.addView(this.sleepTimerView, layoutParams);
            layoutParams.horizontalMargin = 0.07f;
            layoutParams.verticalMargin = 0.1f;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // The volume-up button sits at the bottom-right, 7% of the width and 10% of the height
            // from those edges.
            this.windowManager.addView(this.volumeUpButton, layoutParams);
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.horizontalMargin = 0.0f;
            layoutParams.verticalMargin = 0.0f;
            this.windowManager.addView(this.internalVolumeView, layoutParams);
            QueueCountUpdater queueCountUpdater = new QueueCountUpdater(this);
            // Registered on the adapter, so every adapter data change reaches QueueCountUpdater.
            folderListAdapter.registerAdapterDataObserver(queueCountUpdater);
            inflateToggleBar(folderListAdapter);
            // The static flag carries the bar's shown or hidden state over from an earlier
            // instance.
            if (!toggleBarShown) {
                hideToggleBar();
            }
            this.hideVolumeTask = new UiTask(13, this);
            trackList.setOnTouchListener(new TrackListTouchListener(1));
            try {
                // Scrolls to the playing row only when the browsed folder is the playing one and
                // something is active.
                if (FPService.currentFolder.equals(FPService.playingInPath) && !FPService.activeItemPath.isEmpty()) {
                    showPositionOnUi(playlistItems.indexOf(FPService.activeItemPath), this);
                }
            } catch (Exception e) {
                TeldeFen.logMessage(e.getMessage());
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
            TeldeFen.progressBitmap = getProgressBitmap();
            // Cleared so the bar starts empty until the queued redraw runs.
            TeldeFen.progressBitmap.eraseColor(Color.TRANSPARENT);
            if (FPService.activeItemPath != null && !FPService.activeItemPath.isEmpty()) {
                progressCanvas = null;
                Handler handler = musicProgressHandler;

                // The message code is the width in pixels minus 36 dp. At the default densityScale
                // of 1.0 on a 1080 px screen it is 1044, and at 3 it is 972.
                handler.sendMessageDelayed(Message.obtain(handler, displayMetrics.widthPixels - ((int) (densityScale * 36.0f)), 0, 0, null), 500L);
            }
            // "Auto" follows the sensor, "Landscape" locks landscape, and any other value locks
            // portrait.
            switch (TeldeFen.orientation) {
                case "Auto":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case "Landscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
            Log.d("TeldeFen", "OnCreate: Reg Receivers");
            // checkSelfPermission returns 0 when the permission is granted, so each non-zero
            // result below means it was denied.
            int readStorage = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            int writeStorage = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int phoneState = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
            int sdkInt = Build.VERSION.SDK_INT;
            int readAudio = 0;
            if (sdkInt >= 33) {
                ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES");
                ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO");
                readAudio = ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO");
            }
            // Stays 0, counted as granted, on API 30 and lower and on builds the checks below rule
            // out.
            int bluetoothConnect = 0;
            // the Bluetooth permission is only checked on real devices, not on emulators
            if (sdkInt >= 31
                    && (!Build.BRAND.startsWith("generic") || !Build.DEVICE.startsWith("generic"))
                    && !Build.FINGERPRINT.startsWith("generic") && !Build.FINGERPRINT.startsWith("unknown")
                    && !Build.HARDWARE.contains("goldfish") && !Build.HARDWARE.contains("ranchu")
                    && !Build.MODEL.contains("google_sdk") && !Build.MODEL.contains("Emulator")
                    && !Build.MODEL.contains("Android SDK built for x86") && !Build.MANUFACTURER.contains("Genymotion")
                    && !Build.PRODUCT.contains("sdk_google") && !Build.PRODUCT.contains("google_sdk") && !Build.PRODUCT.contains("sdk")
                    && !Build.PRODUCT.contains("sdk_x86") && !Build.PRODUCT.contains("sdk_gphone64_arm64") && !Build.PRODUCT.contains("vbox86p")
                    && !Build.PRODUCT.contains("emulator") && !Build.PRODUCT.contains("simulator")) {
                bluetoothConnect = ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT");
            }
            // Storage read denials matter up to API 32, write denials up to API 31. readAudio stays
            // 0 below API 33, so that part only applies on newer releases. A blocking warning takes
            // priority. Bluetooth and phone prompts follow only when storage and audio are granted.
            if (sdkInt <= 32 && readStorage != 0 || sdkInt <= 31 && writeStorage != 0 || readAudio != 0) {
                new AlertDialog.Builder(this).setMessage(Html.fromHtml(getResources().getString(R.string.popup_permissions_warning), Html.FROM_HTML_MODE_LEGACY)).setPositiveButton(getResources().getString(R.string.popup_permissions_warning_button), new DialogClickHandler(1, this)).show();
            } else if (bluetoothConnect != 0 || phoneState != 0) {
                // Both helpers run, and each one asks only for its own permission if still
                // missing.
                processingBluetoothPermission();
                processingPhonePermission();
            }
            FPService.updateDurationBeforeActive();
            return;
        }

        // Restart branch: with no service or no current folder, StartActivity runs again. A toast
        // adds a battery hint when the app isn't exempt from battery optimisation.
        Intent intent = new Intent(this, StartActivity.class);
        TeldeFen.activity = null;
        Log.d("TeldeFen", "Restarting SA - service or current folder is null");
        String batteryHint = !((PowerManager) getSystemService("power")).isIgnoringBatteryOptimizations(getApplicationContext().getPackageName()) ? " Check Menu -> Battery Use ?" : "";
        Toast.makeText(getApplicationContext(), "Restarted by the System. " + batteryHint, Toast.LENGTH_LONG).show();
        startActivity(intent);
        Log.d("TeldeFen", "onCreate: finish FPA");
        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(TeldeFen.legacyM3uMode ? R.menu.list_menu_pro : R.menu.list_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService("search");
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        FullWidthClickListener fullWidthClickListener = new FullWidthClickListener();
        fullWidthClickListener.widened = false;
        searchView.setOnSearchClickListener(fullWidthClickListener);
        Configuration configuration = getResources().getConfiguration();
        // Menu items are addressed by position, so these indexes follow the order of items in the
        // menu resource. The preference lines
        // below set the final value for each item.
        menu.getItem(5).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        int screenWidthDp = configuration.screenWidthDp;
        if (screenWidthDp < 370) {
            menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        int sleepAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
        menu.getItem(0).setShowAsAction(Prefs.getBoolean("prefMenuReqHome").booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(3).setShowAsAction(Prefs.getBoolean("prefMenuReqRepeat").booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(1).setShowAsAction(Prefs.getBoolean("prefMenuReqShuffle").booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(2).setShowAsAction(Prefs.getBoolean("prefMenuReqStopStart").booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(5).setShowAsAction(Prefs.getBoolean("prefMenuReqEq").booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(6).setShowAsAction(Prefs.getBoolean("prefMenuReqSort").booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(7).setShowAsAction(Prefs.getBoolean("prefMenuReqSpeed").booleanValue() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem item = menu.getItem(9);
        if (!Prefs.getBoolean("prefMenuReqSleep").booleanValue()) {
            sleepAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        }
        item.setShowAsAction(sleepAction);
        // The battery menu item is hidden once the app is already exempt from battery
        // optimisation.
        if (((PowerManager) getSystemService("power")).isIgnoringBatteryOptimizations(getApplicationContext().getPackageName())) {
            menu.findItem(R.id.battery).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        detachView(this.whereWasIButton);
        detachView(this.internalVolumeView);
        detachView(this.volumeUpButton);
        detachView(this.queueCounterButton);
        detachView(this.sleepTimerView);
        detachView(this.volumeSlider);
        detachView(this.toggleBar);
        String message = "onDestroy: Destroying process, terminateApp is " + terminateApp;
        Log.d("TeldeFen", message);
        try {
            Log.d("TeldeFen", "onDestroy: ... unregistering ...");
            unregisterReceiver(this.serviceReceiver);
            unregisterReceiver(this.powerReceiver);
        } catch (Exception ignored) {
        }
        FPServiceConnection connection = this.serviceConnection;
        if (connection != null) {
            try {
                // A recreated activity leaves the service bound and running. Only termination
                // releases and stops it.
                if (terminateApp) {
                    FPService service = TeldeFen.service;
                    if (service != null) {
                        service.releaseResources();
                    }
                    unbindService(connection);
                    Log.d("TeldeFen", "onDestroy: Unbinding FPA");
                    Context context = TeldeFen.service;
                    if (context != null) {
                        context.stopService(new Intent(getApplicationContext(), FPService.class));
                        Log.d("TeldeFen", "StopService service");
                    }
                    TeldeFen.activity = null;
                }
            } catch (Exception e) {
                TeldeFen.logMessage(e.getMessage());
            }
        }
        super.onDestroy();
        // new Handler() takes this thread's looper, so ServiceMaintenanceRunnable runs on the main
        // thread one second after destruction.
        new Handler().postDelayed(new ServiceMaintenanceRunnable(0), 1000L);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                this.whereWasIButton.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                TeldeFen.logMessage(e.getMessage());
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        TeldeFen application = (TeldeFen) getApplication();
        PackageInfo packageInfo = TeldeFen.packageInfo;
        int id = menuItem.getItemId();
        int index = 0;
        switch (id) {
            case android.R.id.home:
                // The up arrow moves one folder up rather than finishing the screen.
                goBack(false);
                return true;
            case R.id.about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("OK", new DialogChoiceListener(2));
                builder.create();
                View aboutView = View.inflate(this, R.layout.tips_layout, null);
                builder.setView(aboutView);
                ((TextView) aboutView.findViewById(R.id.fpversion)).setText("Ver: " + packageInfo.versionName + " Build " + packageInfo.versionCode);
                ((Button) aboutView.findViewById(R.id.email_button)).setOnClickListener(new ActionClickListener(3, this));
                builder.show();
                return true;
            case R.id.addtag:
                SparseArray tags = new TagStore(application).getTagMap();
                // The tag dialog opens in legacyM3uMode or while fewer than two tags exist.
                // Otherwise an upgrade message with a store link is shown.
                if (TeldeFen.legacyM3uMode || tags.size() < 2) {
                    EditText editText = new EditText(this);
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.menu_addtag_pro)
                            .setView(editText)
                            .setNeutralButton("Import", new DialogClickHandler(3, this))
                            .setPositiveButton("Ok", new DialogActionListener(this, editText, application, 2))
                            .setNegativeButton(R.string.fd_cancel, new DialogChoiceListener(2)).show();
                } else {
                    TextView textView = (TextView) new AlertDialog.Builder(this).setMessage(Html.fromHtml(getResources().getString(R.string.popup_upgrade_pro) + " <a href=\"https://play.google.com/store/apps/details?id=com.folderplayerpro\"> Folder Player Pro</a>", Html.FROM_HTML_MODE_LEGACY)).setNegativeButton(R.string.fd_cancel, new DialogChoiceListener(2)).show().findViewById(android.R.id.message);
                    // The message view exists only once the dialog is shown, so its links become
                    // clickable after show().
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return true;
            case R.id.battery:
                AlertDialog.Builder batteryBuilder = new AlertDialog.Builder(this);
                batteryBuilder.setPositiveButton("OK", new DialogChoiceListener(2));
                batteryBuilder.setNeutralButton("Open Settings", new DialogClickHandler(2, this));
                batteryBuilder.create();
                batteryBuilder.setView(View.inflate(this, R.layout.battery_optim, null));
                batteryBuilder.show();
                return true;
            case R.id.donate:
                String donateText = getResources().getString(R.string.popup_donate);
                SpannableString spannableString = new SpannableString(donateText);
                // Linkify.ALL turns web addresses, e-mail addresses and phone numbers in the text
                // into links.
                Linkify.addLinks(spannableString, Linkify.ALL);
                AlertDialog.Builder donateBuilder = new AlertDialog.Builder(this);
                donateBuilder.setPositiveButton("OK", new DialogChoiceListener(2));
                AlertDialog donateDialog = donateBuilder.create();
                donateDialog.setMessage(spannableString);
                donateDialog.show();
                TextView messageView = (TextView) donateDialog.findViewById(android.R.id.message);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                return true;
            case R.id.equalizer:
                try {
                    startActivity(new Intent(getBaseContext(), FPEqualizer.class));
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                return true;
            case R.id.exit:
                Log.d("TeldeFen", "Menu Shutdown");
                FPService service = TeldeFen.service;
                if (service != null) {
                    // State is saved before shutdown releases the players and stops the service.
                    service.saveFullState();
                }
                shutdown();
                return true;
            case R.id.gopro:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.folderplayerpro"));
                startActivity(intent);
                return true;
            case R.id.header_button_repeat:
                // Makes the next onPrepareOptionsMenu show a toast for the mode. The dismiss
                // listener then refreshes the menu.
                TeldeFen.showModeToast = true;
                Dialog playbackModeDialog = new PlaybackModeDialog(this);
                playbackModeDialog.setOnDismissListener(new MenuRefreshListener(0, this));
                playbackModeDialog.show();
                return true;
            // Switches shuffle on or off. recursiveOrder starts as a copy of the saved unshuffled
            // order. If none is saved, it is built by sorting the recursive playlist, and that
            // sorted copy is kept for later. playlistItems is then either restored from
            // folderItems or reordered around the active path. The recursive order is replaced,
            // and the flag is flipped last.
            case R.id.header_button_shuffle:
                TeldeFen.showModeToast = true;
                // Copied, so shuffling recursiveOrder leaves the saved unshuffled list as it was.
                Vector recursiveOrder = FPService.unshuffledPlaylist != null ? new Vector(FPService.unshuffledPlaylist) : null;
                if (recursiveOrder == null) {
                    recursiveOrder = new Vector(FPService.getRecursivePlaylist());
                    Collections.sort(recursiveOrder);
                    FPService.unshuffledPlaylist = new Vector(recursiveOrder);
                }
                // shuffleEnabled is still the old value here, so true means shuffle is being turned
                // off. Play order is restored from the folder's own order.
                if (TeldeFen.shuffleEnabled) {
                    FPService.playlistItems = (LinkedHashMap) FPService.folderItems.clone();
                    if (TeldeFen.showModeToast) {
                        Toast.makeText(getApplicationContext(), R.string.popup_shuffleoff, Toast.LENGTH_SHORT).show();
                    }
                } else if (FPService.playlistItems.get(FPService.activeItemPath) != null) {
                    // The playlist is shuffled only when the active item is playable. playlistItems is
                    // reordered around the active path either way.
                    if (FPService.playlistItems.get(FPService.activeItemPath).isDirectory) {
                        Collections.shuffle(recursiveOrder);
                    }
                    FPService.playlistItems = TeldeFen.shuffleKeepingFirst(FPService.activeItemPath, FPService.playlistItems);
                    if (TeldeFen.showModeToast) {
                        Toast.makeText(getApplicationContext(), R.string.popup_shuffleon, Toast.LENGTH_SHORT).show();
                    }
                }
                // Finds the active track in the reordered list, so activeItemIndex and the playback
                // state point at the same file.
                if (FPService.currentItem != null && FPService.playlistItems.get(FPService.activeItemPath) != null && FPService.playlistItems.get(FPService.activeItemPath).isDirectory) {
                    // The loop doesn't stop at a match, so if a path occurs twice the later index
                    // wins. For [a, b, c] with b current, activeItemIndex becomes 1.
                    while (index < recursiveOrder.size()) {
                        if (((String) recursiveOrder.elementAt(index)).equals(FPService.currentItem.path)) {
                            FPService.currentItem = new Track((String) recursiveOrder.elementAt(index), TeldeFen.tagsEnabled);
                            FPService.activeItemIndex = index;
                            FPService.updateDurationBeforeActive();
                        }
                        index++;
                    }
                }
                FPService.recursivePlaylist = recursiveOrder;
                // Flipped only after the branches above have read the old value.
                TeldeFen.shuffleEnabled = !TeldeFen.shuffleEnabled;
                TeldeFen.showModeToast = false;
                refreshUI(null);
                if (FPService.playbackController != null) {
                    // The media session state is refreshed only when a playback controller exists.
                    FolderMediaSessionCallback.updatePlaybackState(null);
                }
                invalidateOptionsMenu();
                return true;
            case R.id.homedir:
                // Same guards as goBack: busy returns at once, a pending tag refresh is cancelled,
                // and nothing happens during a listing.
                if (busy) return true;
                if (refreshTask != null) {
                    refreshTask.cancelled = true;
                }
                if (TeldeFen.isListingFolder) return true;
                FPService.currentFolder = Prefs.getString("prefHomeDir");
                loadFolder(FPService.currentFolder, TeldeFen.tagsEnabled);
                if (FPService.currentFolder.equals(FPService.playingInPath) || FPService.activeItemPath.isEmpty()) {
                    this.whereWasIButton.setVisibility(View.INVISIBLE);
                } else {
                    this.whereWasIButton.setVisibility(View.VISIBLE);
                }
                hideToggleBar();
                return true;
            case R.id.prefs:
                try {
                    startActivity(new Intent(getBaseContext(), Settings.class));
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                return true;
            case R.id.review:
                Intent reviewIntent = new Intent("android.intent.action.VIEW");
                reviewIntent.setData(Uri.parse("market://details?id=com.teldefen"));
                startActivity(reviewIntent);
                return true;
            case R.id.search:
                onSearchRequested();
                return true;
            case R.id.sleep:
                String[] sleepNames = getResources().getStringArray(R.array.settingsSleepTimerNames);
                int[] sleepValues = getResources().getIntArray(R.array.settingsSleepTimerValues);
                AlertDialog.Builder sleepBuilder = new AlertDialog.Builder(this);
                sleepBuilder.setTitle(R.string.settings_SleepTimerPref_title);
                // -1 leaves no choice preselected.
                sleepBuilder.setSingleChoiceItems(sleepNames, -1, new SleepTimerClickListener(this, sleepValues));
                sleepBuilder.create().show();
                return true;
            case R.id.sort:
                SortSelectorDialog sortSelectorDialog = new SortSelectorDialog(this);
                sortSelectorDialog.activity = this;
                sortSelectorDialog.setOnDismissListener(new MenuRefreshListener(1, this));
                sortSelectorDialog.show();
                return true;
            case R.id.speed:
                String[] speedNames = getResources().getStringArray(R.array.settingsSpeedNames);
                int[] speedValues = getResources().getIntArray(R.array.settingsSpeedValues);
                // A positive custom speed replaces the last entry. For example, 125 shows "Custom
                // (x 1.25)" with value 125.
                if (Prefs.getInt("prefSpeedCustom").intValue() > 0) {
                    speedNames[speedValues.length - 1] = String.format("Custom (x %.2f)", Float.valueOf(Prefs.getInt("prefSpeedCustom").intValue() / 100.0f));
                    speedValues[speedValues.length - 1] = Prefs.getInt("prefSpeedCustom");
                }
                AlertDialog.Builder speedBuilder = new AlertDialog.Builder(this);
                speedBuilder.setTitle(R.string.menu_speed);
                int currentSpeed = Prefs.getInt("prefSpeed");
                int checkedIndex = -1;
                // Preselects the entry whose value equals prefSpeed. With no match, checkedIndex
                // stays -1 and nothing is preselected.
                for (int i = 0; i < speedValues.length; i++) {
                    if (currentSpeed == speedValues[i]) {
                        checkedIndex = i;
                        break;
                    }
                }
                speedBuilder.setSingleChoiceItems(speedNames, checkedIndex, new DialogActionListener(this, speedNames, speedValues, 1));
                speedBuilder.create().show();
                return true;
            case R.id.stopstart:
                // With no player nothing is toggled, but the list is still refreshed below.
                if (FPService.mediaPlayer != null) {
                    if (FPService.mediaPlayer.isPlaying()) {
                        FPService.mediaPlayer.pause(true);
                        TeldeFen.service.notifyStopped(true);
                    } else {
                        FPService playbackService = TeldeFen.service;
                        Track track = FPService.currentItem;
                        if (track == null) {
                            // With no current track, one is built from the active path.
                            track = new Track(new File(FPService.activeItemPath), TeldeFen.tagsEnabled);
                        }
                        playbackService.playSong(track);
                    }
                }
                refreshUI(null);
                Log.d("TeldeFen", "notifyDataSetChanged, stopstart");
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Lets code outside the activity tell that it is no longer in the foreground.
        isActivityResumed = false;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.header_button_shuffle).setIcon(TeldeFen.shuffleEnabled ? R.drawable.ic_action_shuffle_on : R.drawable.ic_action_shuffle_off);
        menu.findItem(R.id.sleep).setIcon(Prefs.getInt("prefSleepTimer").intValue() != 0 ? R.drawable.ic_action_sleep : R.drawable.ic_action_sleep_off);
        menu.findItem(R.id.search).collapseActionView();
        int repeatMode = FPService.playSequence;
        if (repeatMode == 0) {
            menu.findItem(R.id.header_button_repeat).setIcon(R.drawable.ic_action_repeat_next);
            if (TeldeFen.showModeToast) {
                Toast.makeText(getApplicationContext(), R.string.actionbar_repeat_regular, Toast.LENGTH_SHORT).show();
            }
        } else if (repeatMode != 1) {
            if (repeatMode != 2) {
                if (repeatMode == 3) {
                    menu.findItem(R.id.header_button_repeat).setIcon(R.drawable.ic_action_repeat_stop);
                    if (TeldeFen.showModeToast) {
                        Toast.makeText(getApplicationContext(), R.string.actionbar_repeat_stop, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                menu.findItem(R.id.header_button_repeat).setIcon(R.drawable.ic_action_repeat_one);
                if (TeldeFen.showModeToast) {
                    Toast.makeText(getApplicationContext(), R.string.actionbar_repeat_one, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            menu.findItem(R.id.header_button_repeat).setIcon(R.drawable.ic_action_repeat_all);
            if (TeldeFen.showModeToast) {
                Toast.makeText(getApplicationContext(), R.string.actionbar_repeat_all, Toast.LENGTH_SHORT).show();
            }
        }
        TeldeFen.showModeToast = false;
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (TeldeFen.startCounter.intValue() == 0) {
            DialogCountdownHandler dialogCountdownHandler = new DialogCountdownHandler(Looper.getMainLooper(), 1);
            MenuAction playEntireItem = new MenuAction(7, -1, getResources().getString(R.string.popup_actionitem_tips_playentire));
            MenuAction seeContentsItem = new MenuAction(7, -1, getResources().getString(R.string.popup_actionitem_tips_seecontents));
            dialogCountdownHandler.ref = new QuickActionPopup(this, 0);
            ((QuickActionPopup) dialogCountdownHandler.ref).addItem(playEntireItem);
            dialogCountdownHandler.extra = new QuickActionPopup(this, 0);
            ((QuickActionPopup) dialogCountdownHandler.extra).addItem(seeContentsItem);
            dialogCountdownHandler.sendEmptyMessageDelayed(1, 0L);
            dialogCountdownHandler.sendEmptyMessageDelayed(2, 3000L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        this.volumeUpButton.setVisibility(Prefs.getBoolean("prefEnableInternalVolume").booleanValue() ? View.VISIBLE : View.INVISIBLE);
        this.volumeSlider.setVisibility(View.INVISIBLE);
        TeldeFen teldeFen = (TeldeFen) getApplication();
        updateSleepTimer();
        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MediaSessionCompat mediaSession = FPService.mediaSession;
        if (mediaSession != null && !mediaSession.isActive()) {
            FPService.mediaSession.setActive(true);
            Log.d("TeldeFen", "FPA: activating msession");
        }
        isActivityResumed = true;
        updateScreenFlags();
        Log.d("TeldeFen", "FPA: OnResume started");
        // A fresh receiver is registered on every resume, in place of the one the last resume
        // registered. Each package action and the scrobbler status come through the same instance.
        if (this.serviceReceiver != null) {
            unregisterReceiver(this.serviceReceiver);
            unregisterReceiver(this.powerReceiver);
        }
        this.serviceReceiver = new FPServiceReceiver();
        IntentFilter refreshFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".refresh");
        IntentFilter refreshUiFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".refreshUI");
        IntentFilter screenOnFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".screenON");
        IntentFilter screenOffFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".screenOFF");
        IntentFilter startSongFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".service.action.startsong");
        IntentFilter completedSongFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".service.action.completedsong");
        IntentFilter completedAllSongsFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".service.action.completedallsongs");
        IntentFilter scrobblerFilter = new IntentFilter("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        IntentFilter shutdownFilter = new IntentFilter(TeldeFen.packageInfo.packageName + ".shutdown");
        // Every filter is registered with the same receiver instance, which tells the actions
        // apart by name in onReceive.
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, refreshFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, refreshUiFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, screenOnFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, screenOffFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, startSongFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, completedSongFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, completedAllSongsFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, scrobblerFilter);
        ReceiverHelper.register(getBaseContext(), this.serviceReceiver, shutdownFilter);
        Log.d("TeldeFen", "Registering" + TeldeFen.packageInfo.packageName + ".shutdown");
        this.powerReceiver = new PowerConnectionReceiver();
        IntentFilter powerConnectedFilter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
        IntentFilter powerDisconnectedFilter = new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED");
        registerReceiver(this.powerReceiver, powerConnectedFilter);
        registerReceiver(this.powerReceiver, powerDisconnectedFilter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TeldeFen.tagsEnabled = Prefs.getString("prefTagsEnable").equals("on");
        // Without a current folder or folder items the list can't be built, so StartActivity runs
        // again and this instance finishes.
        if (FPService.currentFolder == null || FPService.folderItems == null) {
            Log.d("TeldeFen", "Data is missing, rerun StartActivity " + (FPService.currentFolder == null ? "currentFolder is null" : ""));
            Intent intent = new Intent(this, StartActivity.class);
            TeldeFen.activity = null;
            startActivity(intent);
            finish();
            return;
        }
        // A paused or stopped player is moved to the saved songPosition, so it matches the stored
        // state on resume.
        if (FPService.mediaPlayer != null && !FPService.mediaPlayer.isPlaying()) {
            Log.d("TeldeFen", "SeekTo on Resume: " + FPService.songPosition + " for duration " + FPService.mediaPlayer.getDuration());
            FPService.mediaPlayer.seekTo(FPService.songPosition, false);
        }
        // The same width-minus-36-dp code marks the redraw message. With screenWidth 1080 and
        // densityScale 3, the code is 972, and a second one isn't queued while the first is
        // pending.
        if (!musicProgressHandler.hasMessages(TeldeFen.screenWidth - ((int) (densityScale * 36.0f)))) {
            musicProgressHandler.sendEmptyMessage(TeldeFen.screenWidth - ((int) (densityScale * 36.0f)));
            Log.d("TeldeFen", "musicProgressHandler onResume " + TeldeFen.screenWidth + " density " + getResources().getDisplayMetrics().density);
        }
        Log.d("TeldeFen", "Setting Orientation");
        switch (TeldeFen.orientation) {
            case "Auto":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                this.orientationOffset = 0;
                break;
            case "Landscape":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.orientationOffset = 5;
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.orientationOffset = 0;
                break;
        }
        // Sizes per preference: 0 gives 15/12 and 20/16, 1 gives 19/16 and 24/20, and 2 gives
        // 25/22 and 30/26.
        int fontSize = Prefs.getInt("prefFontSize");
        if (fontSize != 0) {
            if (fontSize != 1) {
                if (fontSize == 2) {
                    this.titleTextSize = 25.0f;
                    this.subtitleTextSize = 22.0f;
                    this.largeTitleTextSize = 30.0f;
                    this.largeSubtitleTextSize = 26.0f;
                }
            } else {
                this.titleTextSize = 19.0f;
                this.subtitleTextSize = 16.0f;
                this.largeTitleTextSize = 24.0f;
                this.largeSubtitleTextSize = 20.0f;
            }
        } else {
            this.titleTextSize = 15.0f;
            this.subtitleTextSize = 12.0f;
            this.largeTitleTextSize = 20.0f;
            this.largeSubtitleTextSize = 16.0f;
        }
        // Handles a play request that arrived before the activity was ready. The folder becomes
        // the active folder, playlistItems is rebuilt from it, and the named file starts from position
        // 0. If any step throws, pendingPlay stays true and this block runs again on the next
        // resume.
        if (TeldeFen.pendingPlay && FPService.mediaPlayer != null) {
            Intent startIntent = getIntent();
            if (TeldeFen.updatePath == null) {
                TeldeFen.updatePath = startIntent.getStringExtra("updatePath");
            }
            if (TeldeFen.updateFullPath == null) {
                TeldeFen.updateFullPath = startIntent.getStringExtra("updateFullPath");
            }
            String updatePath = TeldeFen.updatePath;
            if (updatePath != null && !updatePath.isEmpty()) {
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
                    // pendingPlay is still true here, so the background tag refresh is skipped.
                    loadFolder(TeldeFen.updatePath, !TeldeFen.pendingPlay && TeldeFen.tagsEnabled);
                    FPService.currentFolder = TeldeFen.updatePath;
                    FPService.activeItemPath = TeldeFen.updateFullPath;
                    Log.d("TeldeFen", "activeItemPath set to (2)" + FPService.activeItemPath);
                    FPService.playingInPath = TeldeFen.updatePath;
                    // playlistItems gets its own copy, so reshuffling it does not reorder folderItems,
                    // which backs the list.
                    FPService.playlistItems = (LinkedHashMap) FPService.folderItems.clone();
                    if (TeldeFen.shuffleEnabled) {
                        FPService.playlistItems = TeldeFen.shuffleKeepingFirst(FPService.activeItemPath, FPService.playlistItems);
                    }
                    Log.d("TeldeFen", "activeitem set - vAI - FPA1");
                    if (FPService.mediaPlayer.playing) {
                        FPService.mediaPlayer.stop(false);
                    }
                    FPService.songPosition = 0L;
                    Log.d("TeldeFen", "songpos reset 3");
                    TeldeFen.service.playSong(new Track(FPService.activeItemPath, TeldeFen.tagsEnabled));
                    TeldeFen.service.updateMediaSession();
                    // Cleared only after playback starts, so a failure above keeps the request for
                    // the next resume.
                    TeldeFen.pendingPlay = false;
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                refreshUI(null);
            }
        }
        Objects.requireNonNull(teldeFen);
        refreshPending = true;
        if (FPService.activeItemPath == null) {
            // A null path becomes "", so the isEmpty checks below don't throw.
            FPService.activeItemPath = "";
        }
        if (FPService.currentFolder.equals(FPService.playingInPath) || FPService.playingInPath == null || FPService.activeItemPath.isEmpty() || FPService.playingInPath.isEmpty()) {
            this.whereWasIButton.setVisibility(View.INVISIBLE);
        } else {
            this.whereWasIButton.setVisibility(View.VISIBLE);
        }
        Vector queue = FPService.queue;
        if (queue == null || queue.isEmpty()) {
            this.queueCounterButton.setVisibility(View.INVISIBLE);
        } else {
            // Shows the queue length, for example "4" for four queued items.
            this.queueCounterButton.setText("" + FPService.queue.size());
            this.queueCounterButton.setVisibility(View.VISIBLE);
        }
        refreshUI(null);
        if (toggleBarShown) {
            if (this.toggleBar == null) {
                // A bar that should be visible but was never inflated is inflated first, using the
                // list's adapter.
                inflateToggleBar((FolderListAdapter) trackList.getAdapter());
            }
            showToggleBar();
            updateToggleBar();
        } else {
            hideToggleBar();
        }
        // On the first run, the current version is stored as acknowledged and saved if the service
        // exists.
        if (TeldeFen.ackVersion.intValue() == 0) {
            PackageInfo packageInfo = TeldeFen.packageInfo;
            if (packageInfo != null) {
                TeldeFen.ackVersion = packageInfo.versionCode;
                TeldeFen.ackVersionName = TeldeFen.packageInfo.versionName;
                if (TeldeFen.service != null) {
                    FPService.saveCoreState(this);
                }
            }
        }
        if (whatsNewShown) {
            return;
        }
        PackageInfo currentPackageInfo = TeldeFen.packageInfo;
        // On a first run, TeldeFen.ackVersion is 0, so the block above has just stored the current
        // name. The names then match and no dialog appears. It appears only after an upgrade, and
        // only if the whatsnew text is not empty.
        if (currentPackageInfo != null && !currentPackageInfo.versionName.equals(TeldeFen.ackVersionName) && !getResources().getString(R.string.whatsnew).isEmpty()) {
            whatsNewShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("OK", new DialogChoiceListener(1));
            builder.setTitle("Folder Player was updated");
            View whatsNewView = builder.create().getLayoutInflater().inflate(R.layout.whatsnew, null);
            ((TextView) whatsNewView.findViewById(R.id.wn_message)).setText(Html.fromHtml(getResources().getString(R.string.whatsnew), Html.FROM_HTML_MODE_LEGACY));
            builder.setView(whatsNewView);
            builder.show();
            ((TextView) whatsNewView.findViewById(R.id.wn_message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public final void onStart() {
        Log.d("TeldeFen", "FPA: OnStart");
        super.onStart();
        if (!this.isBound) {
            Intent intent = new Intent(this, FPService.class);
            intent.setAction("android.media.browse.MediaBrowserService");
            Log.d("TeldeFen", "FPA: Requesting starting service");
            startService(intent);
            Log.d("TeldeFen", "FPA: binding service ...");
            // BIND_AUTO_CREATE creates the service if it is not already running.
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d("TeldeFen", "createNotification - FPA");
            FPService.showNotification();
            return;
        }
        Log.d("TeldeFen", "FPA, skipping binding service - already bound");
    }

    @Override
    public final void onStop() {
        try {
            if (terminateApp) {
                if (System.currentTimeMillis() - TeldeFen.lastStopTime > 1000) {
                    TeldeFen.lastStopTime = System.currentTimeMillis();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (FPService.getRecursivePlaylist() == null) {
                        Log.d("TeldeFen", "oPM: finishFPA");
                        TeldeFen.activity = null;
                        finish();
                    } else {
                        Log.d("TeldeFen", "FPA: onPauseMy");
                    }
                }
                Log.d("TeldeFen", "Detaching views ...");
                detachView(this.whereWasIButton);
                detachView(this.internalVolumeView);
                detachView(this.volumeUpButton);
                detachView(this.volumeSlider);
                detachView(this.queueCounterButton);
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
        super.onStop();
        Log.d("TeldeFen", "FP Activity: onStop: Bound=" + this.isBound);
    }

    /**
     * Keeps the screen on only while something is playing. With prefKeepScreenUnlocked set to
     * "any" this applies at all times, and with "on" only while charging over USB or AC. The
     * charging state is also broadcast through TeldeFen.
     */
    public final void updateScreenFlags() {
        boolean keepWhileCharging;
        try {
            // Registering a null receiver for the sticky battery broadcast returns its last value
            // without subscribing to updates.
            Intent batteryStatus = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            // With no battery intent, AC power is assumed. Wireless or other plug types count as
            // not charging, since only USB and AC are compared.
            int plugged = batteryStatus != null ? batteryStatus.getIntExtra("plugged", -1) : BatteryManager.BATTERY_PLUGGED_AC;
            boolean usbPlugged = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC;
            TeldeFen.sendScreenStateBroadcast(this, usbPlugged || acPlugged);
            boolean keepAlways = Prefs.getString("prefKeepScreenUnlocked").equals("any");
            if ((usbPlugged || acPlugged) && Prefs.getString("prefKeepScreenUnlocked").equals("on")) {
                keepWhileCharging = true;
            } else {
                keepWhileCharging = false;
            }
            if (keepAlways || keepWhileCharging) {
                if (FPService.mediaPlayer != null && FPService.mediaPlayer.playing) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }

    /**
     * Reuses the adapter's next and long-press listeners, so the bar's skip button acts like the
     * list's. The bar isn't attached to the window until showToggleBar.
     */
    public final void inflateToggleBar(FolderListAdapter folderListAdapter) {
        this.toggleBar = (LinearLayout) View.inflate(this, R.layout.play_delete_toggle, null);
        this.toggleBar.findViewById(R.id.icon).setOnClickListener(new PlaybackClickListener(0));
        this.toggleBar.findViewById(R.id.iconFF).setOnClickListener(folderListAdapter.nextListener);
        this.toggleBar.findViewById(R.id.iconFF).setOnLongClickListener(folderListAdapter.nextLongListener);
        this.toggleBar.findViewById(R.id.batch_delete_cancel_btn).setOnClickListener(new ActionClickListener(2, this));
    }

    /**
     * Adds the bar at the top centre, 10% of the screen height down. If it is already attached,
     * addView throws and the error is only logged, so the bar stays where it was.
     */
    public final void showToggleBar() {
        View view = this.toggleBar;
        if (view == null) return;
        toggleBarShown = true;
        view.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGB_888);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.verticalMargin = 0.1f;
        try {
            this.windowManager.addView(this.toggleBar, layoutParams);
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }

    public final void updateToggleBar() {
        View view = this.toggleBar;
        // Needs both the bar and a current track. Without them, the texts and icon keep their old
        // values.
        if (view == null || FPService.currentItem == null) return;
        ((TextView) view.findViewById(R.id.text)).setText(FPService.currentItem.title);
        if (FPService.mediaPlayer != null && FPService.mediaPlayer.playing) {
            ((ImageView) this.toggleBar.findViewById(R.id.icon)).setImageBitmap(this.pauseIcon);
        } else {
            ((ImageView) this.toggleBar.findViewById(R.id.icon)).setImageBitmap(this.playIcon);
        }

        // activeItemIndex is 0-based. For example, index 2 of 12 shows "(3/12) ".
        String counter = "(" + (FPService.activeItemIndex + 1) + "/" + FPService.getRecursivePlaylist().size() + ") ";
        ((TextView) this.toggleBar.findViewById(R.id.foldercounter)).setText(counter);
        // This path replaces the title set above, so the text field ends up showing the path.
        String activeItemPath = FPService.activeItemPath;
        ((TextView) this.toggleBar.findViewById(R.id.text)).setText(activeItemPath);
        Track track = FPService.currentItem;
        String artist = track != null ? track.artist : "";
        String title = track != null ? track.title : "";
        // The artist is appended when present and different from the title: "Song" by "Band" shows
        // "Song : Band".
        if (artist != null && !artist.isEmpty() && !title.equals(artist)) {
            title = title + " : " + artist;
        }
        ((TextView) this.toggleBar.findViewById(R.id.text2)).setText(title);
    }

    /**
     * An inner class, so it reaches the activity's views and methods through
     * TeldeFenActivity.this. It is registered for the package's service actions, the scrobbler
     * status and shutdown.
     */
    public class FPServiceReceiver extends BroadcastReceiver {
        public FPServiceReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The toggle bar is updated first for every action. refresh, refreshUI and the screen
            // flags fall through the checks, while the later actions return once handled.
            TeldeFenActivity teldeFenActivity = TeldeFenActivity.this;
            teldeFenActivity.updateToggleBar();
            TeldeFen teldeFen = (TeldeFen) teldeFenActivity.getApplication();
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".refresh")) {
                teldeFenActivity.loadFolder(FPService.currentFolder, TeldeFen.tagsEnabled);
            }
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".refreshUI")) {
                teldeFenActivity.refreshUI(null);
            }
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".screenON")) {
                teldeFenActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".screenOFF")) {
                teldeFenActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".service.action.startsong")) {
                long currentTimeMillis = System.currentTimeMillis();
                // Drops a start-song broadcast that arrives within 300 ms of the previous one.
                // With events at 1000 ms and 1200 ms, the second is ignored.
                if (currentTimeMillis - TeldeFen.lastStartSongTime < 300) {
                    return;
                }
                TeldeFen.lastStartSongTime = currentTimeMillis;
                Log.d("TeldeFen", "Received com.teldefen.service.action.startsong");
                int activeItem = intent.getIntExtra("ActiveItem", -1);
                int activeItemInFolder = intent.getIntExtra("ActiveItemInFolder", 0);
                View currentFocus = teldeFenActivity.getCurrentFocus();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) teldeFenActivity.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
                if (currentFocus != null) {
                    // The bar width follows the focused view when there is one, else the full
                    // display width.
                    TeldeFen.screenWidth = currentFocus.getWidth();
                } else {
                    TeldeFen.screenWidth = displayMetrics.widthPixels;
                }
                RecyclerView recyclerView = TeldeFenActivity.trackList;
                // The redraw is sent only when the active row index is within the adapter's item
                // count. arg1 carries that index and arg2 the index within the folder.
                if (recyclerView != null && recyclerView.getAdapter() != null && activeItem < TeldeFenActivity.trackList.getAdapter().getItemCount()) {
                    Handler handler = TeldeFenActivity.musicProgressHandler;
                    handler.sendMessage(Message.obtain(handler, TeldeFen.screenWidth - ((int) (TeldeFenActivity.densityScale * 36.0f)), activeItem, activeItemInFolder, null));
                }
                // At the root, the version banner is left in place rather than rewritten.
                if (!FPService.currentFolder.equals("/")) {
                    TeldeFenActivity.setPathText(teldeFenActivity.pathInfo, FPService.currentFolder);
                }
                // While skipNotify is set, start-song updates skip the list refresh but still
                // update the progress.
                if (TeldeFenActivity.skipNotify) return;
                teldeFenActivity.refreshUI(null);
                Log.d("TeldeFen", "notifyDataSetChanged, BroadcastReceiver");
                return;
            }
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".service.action.completedallsongs")) {
                Objects.requireNonNull(teldeFen);
                // Besides the refresh, the app bar is expanded so the toolbar is fully visible.
                TeldeFen.setAnimationState(true);
                TeldeFenActivity.refreshPending = true;
                AppBarLayout appBarLayout = (AppBarLayout) teldeFenActivity.findViewById(R.id.appbarlayout);
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true);
                }
                teldeFenActivity.refreshUI(null);
                Log.d("TeldeFen", "notifyDataSetChanged, completedallsongs");
                return;
            }
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".service.action.completedsong")) {
                TeldeFenActivity.setPathText(teldeFenActivity.pathInfo, FPService.currentFolder);
                teldeFenActivity.refreshUI(null);
                Log.d("TeldeFen", "notifyDataSetChanged, completedsong");
                return;
            }
            if (intent.getAction().equals("net.jjc1138.android.scrobbler.action.MUSIC_STATUS")) {
                // The playing extra defaults to true, so the list refreshes only when a broadcast
                // says playback stopped.
                if (!intent.getBooleanExtra("playing", true)) {
                    teldeFenActivity.refreshUI(null);
                    Log.d("TeldeFen", "UI: scrobbler.action: notifyDataSetChanged, notifyStopped");
                    return;
                }
                return;
            }
            if (intent.getAction().equals(TeldeFen.packageInfo.packageName + ".shutdown")) {
                Log.d("TeldeFen", "request to shutdown");
                FPService service = TeldeFen.service;
                if (service != null) {
                    // State is saved before shutdown, as with the exit menu item.
                    service.saveFullState();
                }
                teldeFenActivity.shutdown();
            }
        }
    }
}
