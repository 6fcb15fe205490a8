package teldefen.actions;

import android.view.MotionEvent;
import android.view.View;

import app.teldefen.ui.CrossfadePlayer;

import com.teldefen.FPEqualizer;
import com.teldefen.FPService;
import com.teldefen.TeldeFen;

/**
 * A touch listener by kind. Kind 1 is set on FPEqualizer's preset spinner (owner): a
 * touch there means the next selection is the user's preset choice, so the bands no longer count as
 * touched and the spinner is not moved back to "Custom"; the touch is not consumed. Kind 2 is set on
 * the progress bar of the active row (owner FolderListAdapter): lifting the finger seeks to the
 * touched fraction of the track; the whole touch is consumed.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public TouchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 1:
                ((FPEqualizer) owner).bandTouched = false;
                return false;
            default:
                CrossfadePlayer player = FPService.mediaPlayer;
                if (event.getAction() == MotionEvent.ACTION_UP && player != null && view.getWidth() > 0) {
                    try {
                        // The touched x as a share of the bar width: a touch at 250 of 1000 px in
                        // a 200 s track seeks to 50 s.
                        long position = (long) (event.getX() / view.getWidth() * player.getDuration());
                        FPService.songPosition = position;
                        player.seekTo(position, false);
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                }
                return true;
        }
    }
}
