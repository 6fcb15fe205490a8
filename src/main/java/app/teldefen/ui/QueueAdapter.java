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
    /**
     * Must be set before the adapter is used; getItemCount dereferences it.
     */
    public ArrayList items;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QueueItemHolder itemHolder = (QueueItemHolder) holder;
        ArrayList list = this.items;
        int i = position;
        // Shows "Album: Title", dropping ": " when the album is empty and using the artist when
        // the title is empty.
        if (TeldeFen.tagsEnabled) {
            itemHolder.titleText.setText(
                    ((Track) list.get(i)).album + (!((Track) list.get(i)).album.isEmpty() ? ": " : "")
                    + (((Track) list.get(i)).title.isEmpty() ? ((Track) list.get(i)).artist : ((Track) list.get(i)).title));
        } else {
            String fileName = ((Track) list.get(i)).getFile().getAbsolutePath();
            // Only the last extension is cut and the full path stays, e.g. /music/a.mp3
            // becomes /music/a. A dot before the last '/' is in a folder name and is kept.
            int i2 = fileName.lastIndexOf('.');
            Log.d("TeldeFen", "FNAME is " + fileName);
            String str = i2 > fileName.lastIndexOf('/') ? fileName.substring(0, i2) : fileName;
            itemHolder.titleText.setText(str);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_icon_text_queue, parent, false);
        QueueItemHolder holder = new QueueItemHolder(view);
        holder.titleText = view.findViewById(R.id.queue_item_text);
        return holder;
    }
}
