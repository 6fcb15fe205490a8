/*
 * Maps clicks on playback controls to actions by mode. Mode 0 switches between stopping and
 * playing the current item, 1 opens QueueActivity, 2 rewinds, and any other mode fast-forwards
 * through FolderListAdapter's static methods. The listener keeps no state besides the mode and
 * works through static fields of FPService and TeldeFen.
 */
package app.teldefen.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.QueueActivity;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int mode;

    public PlaybackClickListener(FolderListAdapter owner, int mode) {
        this.mode = mode;
    }

    public PlaybackClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Does nothing when no player exists; otherwise relies on TeldeFen.service
                // being set.
                if (FPService.mediaPlayer != null) {
                    if (FPService.mediaPlayer.playing) {
                        Log.d("TeldeFen", "stopping for batchdelete");
                        FPService.mediaPlayer.stop(true);
                        TeldeFen.service.notifyStopped(true);
                    } else {
                        // When the player is not playing, FPService.currentItem is played through
                        // the service rather than through the player object directly.
                        TeldeFen.service.playSong(FPService.currentItem);
                    }
                }
                break;
            case 1:
                Intent intent = new Intent(v.getContext(), QueueActivity.class);
                v.getContext().startActivity(intent);
                break;
            case 2:
                FolderListAdapter.rewind();
                break;
            default:
                FolderListAdapter.fastForward();
                break;
        }
    }
}
