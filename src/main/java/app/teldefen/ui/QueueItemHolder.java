/*
 * Holds one queue row's view; titleText starts null and is filled in by QueueAdapter after
 * inflation.
 */
package app.teldefen.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class QueueItemHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public QueueItemHolder(View view) {
        super(view);
    }
}
