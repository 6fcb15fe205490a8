/*
 * Long-press handler for the same controls, with mode picking the action. Every case returns true,
 * so the press is consumed and no ordinary click follows. Modes 0 (back) and 1 (forward) use
 * whichever method the tap does not use under prefSkipByDefault. Any other mode restarts the
 * pressed row from its beginning.
 */
package app.teldefen.ui;

import android.util.Log;
import android.view.View;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;

public final class ModeLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final FolderListAdapter owner;

    public ModeLongClickListener(FolderListAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                if (Prefs.getInt("prefSkipByDefault") == 0) {
                    FolderListAdapter.rewind();
                } else {
                    FolderListAdapter.restartTrack(owner.activity);
                }
                return true;
            case 1:
                if (Prefs.getInt("prefSkipByDefault") == 0) {
                    FolderListAdapter.fastForward();
                } else {
                    FolderListAdapter.skipTrack(owner.activity);
                }
                return true;
            default: {
                // The row's holder is read from the tag of the pressed view's parent, so the view
                // must sit directly inside the row layout.
                TrackViewHolder holder = (TrackViewHolder) ((View) view.getParent()).getTag();
                if (FPService.mediaPlayer != null && FPService.mediaPlayer.isPlaying()) {
                    Log.d("TeldeFen", "stopping at long click");
                    FPService.mediaPlayer.stop(false);
                    TeldeFen.service.notifyStopped(true);
                }
                // The position is reset before the play click so playback starts at zero. For a
                // row that is already selected, currentItem is also cleared before the same view
                // is passed to the play click handler.
                FPService.songPosition = 0L;
                Log.d("TeldeFen", "songpos reset 12");
                if (holder.selected) {
                    FPService.currentItem = null;
                }
                owner.playClickListener.onClick(view);
                return true;
            }
        }
    }
}
