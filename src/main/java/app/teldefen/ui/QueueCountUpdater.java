/*
 * Keeps the activity's queue counter button in step with FPService.queue, reading the queue itself
 * rather than the adapter. Only whole-data changes are handled here; item-range callbacks keep the
 * base class's empty behaviour.
 */
package app.teldefen.ui;

import android.view.View;

import com.teldefen.FPService;
import com.teldefen.TeldeFenActivity;

import java.util.Vector;

public final class QueueCountUpdater extends androidx.recyclerview.widget.RecyclerView.AdapterDataObserver {
    public final TeldeFenActivity activity;

    public QueueCountUpdater(final TeldeFenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        Vector queue = FPService.queue;
        TeldeFenActivity act = this.activity;
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (queue == null || queue.isEmpty()) {
            act.queueCounterButton.setVisibility(View.INVISIBLE);
        } else { // Display number of pending tracks
            act.queueCounterButton.setText(Integer.toString(FPService.queue.size()));
            act.queueCounterButton.setVisibility(View.VISIBLE);
        }
    }
}
