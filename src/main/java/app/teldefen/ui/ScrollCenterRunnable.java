/*
 * Runnable posted to move the track list. Mode 0 hands the position to
 * TeldeFenActivity.showPositionOnUi. Any other mode scrolls the shared trackList so the item sits
 * near the middle of the screen. That scroll is skipped when the list or its adapter is missing,
 * and it relies on the list's layout manager being a LinearLayoutManager.
 */
package app.teldefen.ui;

import android.util.DisplayMetrics;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.util.Objects;

public final class ScrollCenterRunnable implements Runnable {
    public final TeldeFenActivity activity;
    public final int position;
    public final int mode;

    public ScrollCenterRunnable(TeldeFenActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int position = this.position;
        TeldeFenActivity activity = this.activity;
        switch (mode) {
            case 0:
                TeldeFenActivity.showPositionOnUi(position, activity);
                return;
            default:
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                if (TeldeFenActivity.trackList != null && TeldeFenActivity.trackList.getAdapter() != null) {
                    int itemCount = TeldeFenActivity.trackList.getAdapter().getItemCount();
                    // A negative bound means the list is empty
                    if (Math.min(position, itemCount - 1) < 0) {
                        Log.d("TeldeFen", "scrollCenter: Position " + position + " is out of bounds. Item count: " + itemCount);

                        return;
                    } else {
                        RecyclerView.LayoutManager lManager = TeldeFenActivity.trackList.getLayoutManager();
                        // Throws NullPointerException when no layout manager is attached, before
                        // the cast is tried.
                        Objects.requireNonNull(lManager);
                        LinearLayoutManager lMan = (LinearLayoutManager) lManager;
                        // Puts the item near the vertical middle of the screen
                        lMan.scrollToPositionWithOffset(position, dm.heightPixels / 2 - 2 * TeldeFen.rowHeight);
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
