/*
 * Builds a folder's playlist, then decides between shuffled order, original order, or the order
 * remembered from the last visit, either through a dialog or from a preference. call() collects
 * the folder tree into TeldeFen.filePaths, keeps an unshuffled copy in
 * FPService.unshuffledPlaylist and starts the first track. doWork() shows the choice dialog or
 * applies the preferred order directly. applyOrder() rebuilds FPService.recursivePlaylist for the
 * chosen option, restarts playback and launches a new length scan. All shared state passes through
 * static fields of FPService and TeldeFen.
 */
package app.teldefen.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.PlaybackHistory;
import com.teldefen.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ShufflePromptTask extends BackgroundTask {
    private static final String TAG = "TeldeFen";

    public TeldeFenActivity activity;
    public String folderPath;
    public Long sourceId;
    /**
     * Any messages still queued on this handler are dropped when doWork() begins.
     */
    public FoundTracksHandler pendingHandler;
    public DialogCountdownHandler popupHandler;
    public AlertDialog shuffleDialog;
    /**
     * The entry matching folderPath; if none matches, it is the last entry the loop in doWork()
     * visited. applyOrder() reads it for option 2.
     */
    public PlaybackHistory history;
    /**
     * Order stored with the matching history entry; applyOrder() treats 1 as shuffled and 0 as
     * original order.
     */
    public int lastOrder;

    @Override
    public void doWork() {
        TeldeFenActivity activity = this.activity;
        Handler pending = this.pendingHandler;
        if (pending != null) pending.removeCallbacksAndMessages(null);
        if (ProgressDialogHelper.isDialogShowing()) {
            ProgressDialogHelper.dismissDialog();
        }

        CharSequence[] options = new CharSequence[]{
                activity.getResources().getString(R.string.popup_shuffle),
                activity.getResources().getString(R.string.popup_noshuffle)
        };

        // Three-entry variant; its third label is filled in only when the folder has a history
        // entry.
        CharSequence[] options2 = new CharSequence[]{
                activity.getResources().getString(R.string.popup_shuffle),
                activity.getResources().getString(R.string.popup_noshuffle),
                ""
        };

        if (FPService.playbackHistory == null) {
            FPService.playbackHistory = new Vector<PlaybackHistory>();
        }
        // The first entry whose folder_path equals folderPath wins.
        for (int i = 0; i < FPService.playbackHistory.size(); i++) {
            history = (PlaybackHistory) FPService.playbackHistory.elementAt(i);
            if (history.folder_path.equals(folderPath)) {
                options2[2] = activity.getResources().getString(R.string.popup_lastremembered);
                lastOrder = history.order;
                options = options2;
                break;
            }
        }

        // Preselects option 0 (shuffle) or 1 from the current shuffle flag.
        int selected = TeldeFen.shuffleEnabled ? 0 : 1;
        /* Select option 2 - Last Time option in case options2 list is used. */
        if ((options.length == 3) && TeldeFen.fromLastTimeOptionUsed) {
            applyOrder(2);
            selected = 2;
        }
        shuffleDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.closingin) + " 3")
                .setSingleChoiceItems(options, selected,
                        new ListPrefClickListener(2, this))
                .create();
        // The handler holds the dialog only through a weak reference.
        popupHandler = new DialogCountdownHandler(Looper.getMainLooper(), 0);
        popupHandler.ref = new WeakReference<>(shuffleDialog);
        popupHandler.extra = activity;
        String pref = Prefs.getString("prefShufflePopup");
        // Shuffle and NoShuffle apply an order without a dialog. Ask and AskLong show the dialog
        // and post message code 2 or 8 after 1 s. Any other value leaves the playlist as call()
        // built it.
        switch (pref) {
            case "Shuffle":
                applyOrder(0);
                break;
            case "NoShuffle":
                applyOrder(1);
                break;
            case "Ask":
                try {
                    shuffleDialog.show();
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                popupHandler.sendEmptyMessageDelayed(2, 1000);
                break;
            case "AskLong":
                try {
                    shuffleDialog.show();
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                popupHandler.sendEmptyMessageDelayed(8, 1000);
                break;
        }
        activity.refreshUI(null);
        // The active track is highlighted only when the folder on screen is the one playing.
        if (FPService.currentFolder.equals(FPService.playingInPath)) {
            int hlPos = TeldeFenActivity.playlistItems.indexOf(FPService.activeItemPath);
            TeldeFenActivity.showPositionOnUi(hlPos, activity);
        }
        Log.d(TAG, "notifyDataSetChanged, onPostExecute");
        FPService service = TeldeFen.service;
        if (service != null) {
            service.saveFullState();
        }
    }

    /**
     * which is 0 for shuffle, 1 for original order and 2 for the last remembered order. Options 0
     * and 1 restart from the first track at position 0. An empty result returns before playback is
     * touched.
     */
    public void applyOrder(int which) {
        Vector<String> order = FPService.getRecursivePlaylist();
        TeldeFen.fromLastTimeOptionUsed = (which == 2);
        TeldeFen.shuffleEnabled = (which == 0
                || (which == 2 && lastOrder == 1));
        if (which == 0) {
            Collections.shuffle(order);
            FPService.songPosition = 0L;
            Log.d(TAG, "songpos reset 8");
            FPService.activeItemIndex = 0;
            FPService.durationBeforeActive = 0;
        }
        if (which == 1 || (which == 2 && lastOrder == 0)) {
            // unshuffledPlaylist holds the unshuffled list saved by call(). A new Vector is built so
            // later changes to the playlist leave it intact.
            order = new Vector<String>(FPService.unshuffledPlaylist);
            FPService.songPosition = 0L;
            Log.d(TAG, "songpos reset 9");
            FPService.activeItemIndex = 0;
            FPService.durationBeforeActive = 0;
        }
        /* If the last remembered order was shuffled, apply the same shuffle order. */
        if (which == 2 && lastOrder == 1 && history != null
                && history.index != null && history.index.length == order.size()) {
            // Places each path at the slot holding its hash. Example: order [a, b, c] with index
            // [hash(c), hash(a), hash(b)] becomes [c, a, b]. Paths whose hash is absent are left
            // out, and unfilled slots become "". When the lengths differ, the order stays as
            // getRecursivePlaylist() returned it.
            Vector<String> orderedByList = new Vector<String>();
            orderedByList.setSize(history.index.length);
            for (int i = 0; i < order.size(); i++) {
                int index = indexOf(order.get(i), history.index);
                if (index >= 0) {
                    orderedByList.setElementAt(order.get(i), index);
                }
            }
            for (int i = 0; i < orderedByList.size(); i++) {
                if (orderedByList.get(i) == null) {
                    orderedByList.setElementAt("", i);
                }
            }
            order = orderedByList;
        }
        if (order.isEmpty()) {
            return;
        }

        // Starts from the first entry unless option 2 finds the remembered song below.
        FPService.currentItem = new Track(order.elementAt(0), TeldeFen.tagsEnabled);
        FPService.totalMinutes = 0;
        if (which == 2 && history != null) {
            // There is no break, so if the remembered path appears more than once, the last match
            // sets the index. The saved position is restored only when a player exists and the
            // position is not negative.
            for (int song = 0; song < order.size(); song++) {
                if (order.elementAt(song).equals(history.song_path)) {
                    FPService.currentItem = new Track(
                            order.elementAt(song), TeldeFen.tagsEnabled);
                    FPService.activeItemIndex = song;
                    FPService.updateDurationBeforeActive();
                    if (FPService.mediaPlayer != null && history.position >= 0) {
                        FPService.songPosition = history.position;
                    }
                }
            }
        }
        FPService.recursivePlaylist = order;

        // The current track is stopped without saving state before the new order plays.
        if (FPService.mediaPlayer != null && FPService.mediaPlayer.isPlaying()) {
            FPService.mediaPlayer.stop(false);
        }
        TeldeFen.service.playSong(FPService.currentItem);

        // The earlier length scan is only flagged as cancelled, and a fresh one runs on a new
        // cached thread pool.
        LengthScanTask previous = FPService.lengthScanTask;
        if (previous != null) previous.cancelled = true;
        FPService.lengthScanTask = new LengthScanTask();

        Handler handler = new Handler(Looper.getMainLooper());
        Executor executor = Executors.newCachedThreadPool();
        try {
            executor.execute(new BackgroundTaskRunner(handler, FPService.lengthScanTask, 5, false));
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }

        // Rebuilds the options menu now that the shuffle flag may have changed.
        activity.invalidateOptionsMenu();
    }

    // Position of the path's hash code in the remembered order, or -1.
    private static int indexOf(String path, int[] hashes) {
        // Matching is by hashCode alone, so paths with equal hashes resolve to the first such
        // slot.
        int hashCode = path.hashCode();
        for (int i = 0; i < hashes.length; i++) {
            if (hashCode == hashes[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object call() {
		try {
            TeldeFen.directoryCount = 0;
            TeldeFen.collectFilesInTree(folderPath, sourceId);
            Collections.reverse(TeldeFen.filePaths);
            FPService.unshuffledPlaylist = new Vector<String>(TeldeFen.filePaths);
            if (TeldeFen.shuffleEnabled) {
                Collections.shuffle(TeldeFen.filePaths);
                if (TeldeFen.directoryCount > 1) {
                    TeldeFen.filePaths =
                            TeldeFen.shuffleFolderGroups(TeldeFen.filePaths);
                }
            }
            FPService.recursivePlaylist = TeldeFen.filePaths;
            if (!TeldeFen.filePaths.isEmpty()) {
                FPService.activeItemIndex = 0;
                FPService.currentItem =
                        new Track(TeldeFen.filePaths.elementAt(FPService.activeItemIndex),
                                TeldeFen.tagsEnabled);
                FPService.updateDurationBeforeActive();
                if (FPService.mediaPlayer != null && FPService.mediaPlayer.isPlaying()) {
                    FPService.mediaPlayer.stop(false);
                }
                if (FPService.currentItem.path != null) {
                    TeldeFen.service.playSong(FPService.currentItem);
                }
            }
		} catch (InterruptedException e) {
            TeldeFen.logMessage(e.getMessage());
		}

		TeldeFen.filePaths = null;

		return null;
	}

}
