/*
 * RecyclerView view holder that keeps references to a row's views, from the title and thumbnail to
 * the progress images and playback buttons. It also keeps the position, file path and selection
 * flag of the item shown. All fields are public and filled in from outside; the constructor only
 * passes the view to its base class.
 */
package app.teldefen.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TrackViewHolder extends RecyclerView.ViewHolder {
    public ImageView folderProgressView;
    public ImageView divider;
    public ImageView previousButton;
    public ImageView seekForwardButton;
    public ImageView nextButton;
    public ImageView seekBackButton;
    public ImageView addShortcutButton;
    public ImageView quickActionButton;

    public View row;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView thumbnail;
    public ImageView progressView;

    public int position;
    public String path;

    public boolean selected;

    public TrackViewHolder(View view) { super(view); }
}
