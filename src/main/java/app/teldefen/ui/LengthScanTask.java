/*
 * Scans the recursive playlist and records each track's length in whole minutes in
 * FPService.itemDurations, with their sum in totalMinutes. The scan runs in call(), and doWork is
 * empty. Setting cancelled stops it before the next file.
 */
package app.teldefen.ui;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;

import java.util.Iterator;
import java.util.Vector;

public final class LengthScanTask extends BackgroundTask {
    public boolean cancelled = false;

    @Override
    public final void doWork() {
    }

    @Override
    public final Object call() {
        // When cancelled before starting, the previous durations and total stay untouched.
        if (this.cancelled) {
            return null;
        } else {
            // A fresh list and a zero total are set first, so a rescan does not add to old
            // results.
            FPService.itemDurations = new Vector<>();
            FPService.totalMinutes = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            Iterator it = FPService.recursivePlaylist.iterator();
            while (it.hasNext()) {
                String item = (String) it.next();
                if (this.cancelled) {
                    // A cancel mid-scan keeps what was measured so far.
                    break;
                } else {
                    try {
                        retriever.setDataSource(item);
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Milliseconds are truncated to minutes, so 185000 ms gives 3. A file
                        // whose duration can't be read throws, is logged and is skipped. As a
                        // result, itemDurations can hold fewer entries than the playlist, and its
                        // indices need not match.
                        int durationInMins = Integer.parseInt(duration) / 60000;
                        FPService.itemDurations.add(durationInMins);
                        FPService.totalMinutes += durationInMins;
                    } catch (Exception e) {
                        String msg = "FPS:LTS: " + e.getMessage();
                        Log.d("TeldeFen", msg);
                    }
                }
            }
            try {
                // The retriever is released once, after the loop, including when the scan was
                // cancelled.
                retriever.release();
            } catch (Exception e) {
                Log.d("TeldeFen", "FPS:LTS: " + e.getMessage());
            }

            return null;
        }
    }
}
