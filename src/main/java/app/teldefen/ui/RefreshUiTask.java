/*
 * Background task that works in call(), while doWork does nothing. For maps of 15 or more tracks,
 * it reads the metadata of each track from the 15th on, then hands the copied map to the
 * activity's refreshUI. Setting cancelled stops the reading and skips the refresh.
 */
package app.teldefen.ui;

import android.util.Log;

import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class RefreshUiTask extends BackgroundTask {
    public final TeldeFenActivity activity;
    public final LinkedHashMap map;
    public boolean cancelled;

    public RefreshUiTask(TeldeFenActivity activity, LinkedHashMap map) {
        this.activity = activity;
        this.cancelled = false;
        this.map = map;
    }

    @Override
    public final void doWork() {
    }

    @Override
    public final Object call() {
        LinkedHashMap map = this.map;
        // A null map or one with fewer than 15 entries leads to no reading and no refresh.
        if (map != null && map.size() >= 15) {
            try {
                // The copy is shallow: iteration is shielded from later changes to the map, but
                // the Track objects are the same ones the original map holds.
                LinkedHashMap copy = new LinkedHashMap(map);
                Iterator trackIterator = copy.values().iterator();
                int count = 0;
                // Tags are read only for the items from the 15th on
                while (trackIterator.hasNext()) {
                    Track track = (Track) trackIterator.next();
                    count++;
                    if (count >= 15) {
                        if (this.cancelled) {

                            return null;
                        }
                        if (copy.size() >= count) {
                            track.readMetadata(null, TeldeFen.tagsEnabled);
                        }
                    }
                }
                Log.d("TeldeFen", "RefreshUI - FP");
                this.activity.refreshUI(copy);
            } catch (Exception e) {
                TeldeFen.logMessage(e.getMessage());
                return null;
            }
        }
        return null;
    }
}
