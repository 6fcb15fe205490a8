/*
 * RecyclerView adapter that shows the play queue, one text line per Track in items. items must be
 * set before the list asks for its size. With tags on, a row shows the album and the title; with
 * tags off, it shows the file path without its extension.
 */
package app.teldefen.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teldefen.TeldeFen;
import com.teldefen.R;

import java.util.ArrayList;

public final class QueueAdapter extends RecyclerView.Adapter {
    public ArrayList items;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QueueItemHolder itemHolder = (QueueItemHolder) holder;
        if (TeldeFen.tagsEnabled) {
            // The text is the album, then ": " only when there is an album, then the title, or the
            // artist when the title is empty. Album "A", empty title and artist "B" give "A: B";
            // no album and title "T" give "T".
            itemHolder.titleText.setText(
                    ((Track) items.get(position)).album + (!((Track) items.get(position)).album.isEmpty() ? ": " : "")
                    + (((Track) items.get(position)).title.isEmpty() ? ((Track) items.get(position)).artist : ((Track) items.get(position)).title));
        } else {
            String fileName = ((Track) items.get(position)).getFile().getAbsolutePath();
            // Only the last extension is cut and the full path stays, e.g. /music/a.mp3
            // becomes /music/a. A dot before the last '/' is in a folder name and is kept.
            int dotIndex = fileName.lastIndexOf('.');
            Log.d("TeldeFen", "FNAME is " + fileName);
            // With no dot, lastIndexOf gives -1, which is never greater than the slash index, so
            // /music/readme is shown whole.
            String shownPath = dotIndex > fileName.lastIndexOf('/') ? fileName.substring(0, dotIndex) : fileName;
            itemHolder.titleText.setText(shownPath);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_icon_text_queue, parent, false);
        QueueItemHolder holder = new QueueItemHolder(view);
        holder.titleText = view.findViewById(R.id.queue_item_text);
        return holder;
    }
}
