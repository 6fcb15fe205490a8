/*
 * Shows a progress dialog that reports the number of tracks found while tracks load, polling every
 * 100 ms on the main looper. Mode 1 counts FPService.folderItems, mode 2 counts the recursive
 * playlist, and any other mode reports 0. showProgressDialog changes nothing while a dialog is
 * already showing. So the count on screen is the one from the message that first opened the
 * dialog.
 */
package app.teldefen.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;

import java.lang.ref.WeakReference;

public final class FoundTracksHandler extends Handler {
    public final WeakReference activityRef;
    public final int mode;

    public FoundTracksHandler(Activity a, int m) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(a);
        mode = m;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
            // A message with a nonzero what starts the loop. Each reposted message has what 0 and
            // continues only while the dialog shows, so closing the dialog ends the polling.
            if (ProgressDialogHelper.isDialogShowing() || msg.what != 0) {
                int numberOfTracks = 0;
                switch (mode) {
                    case 1:
                        numberOfTracks = FPService.folderItems.size();
                        break;
                    case 2:
                        numberOfTracks = FPService.getRecursivePlaylist().size();
                        break;
                    default:
                        break;
                }

                ProgressDialogHelper.showProgressDialog((Context) activityRef.get(), "Found tracks: " + numberOfTracks);
                sendEmptyMessageDelayed(0, 100);
            }
        } catch (Exception ex) {
            TeldeFen.logMessage(ex.getMessage());
        }
    }
}
