/*
 * Hides the main screen's volume slider when the track list is touched.
 */
package app.teldefen.ui;

import android.view.MotionEvent;
import android.view.View;

import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

/**
 * The track list's touch listener (kind 1): a touch on the list closes the volume slider that the
 * volume button opened over it. The touch itself goes on to the list.
 */
public final class TrackListTouchListener implements View.OnTouchListener {
    public final int kind;

    public TrackListTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The activity comes from a static field and may be null, so the check comes first.
        TeldeFenActivity activity = TeldeFen.activity;
        // Only ACTION_DOWN is tested, so a gesture hides the slider once, at its start. INVISIBLE
        // keeps the slider's layout space.
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity != null && activity.volumeSlider != null
                && activity.volumeSlider.getVisibility() == View.VISIBLE) {
            activity.volumeSlider.setVisibility(View.INVISIBLE);
        }
        return false;
    }
}
