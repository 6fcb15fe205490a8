/*
 * Marks the main screen busy from the scroll state the track list reports.
 */
package app.teldefen.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.teldefen.TeldeFenActivity;

/**
 * The track list's scroll listener (kind 3, owner the main screen): while the list moves, the
 * screen counts as busy, so list refreshes wait and back and home do nothing until it rests.
 */
public final class TrackListScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final TeldeFenActivity activity;

    public TrackListScrollListener(int kind, TeldeFenActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Dragging and settling both set busy; only reaching idle clears it.
        activity.busy = newState != RecyclerView.SCROLL_STATE_IDLE;
    }
}
