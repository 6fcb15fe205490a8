/*
 * Marks an FPEqualizer as touched by the user whenever one of its band controls is touched.
 */
package app.teldefen.ui;

import android.view.MotionEvent;
import android.view.View;

import com.teldefen.FPEqualizer;

/**
 * A touch listener by kind. Kind 2 is set on each band SeekBar of an
 * FPEqualizer (owner): a touch marks the bands as touched, so the band change that follows counts as the
 * user's own ("Custom") levels. It never consumes the touch.
 */
public final class EqBandTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public EqBandTouchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * kind is never read; owner is always cast to FPEqualizer, whatever the kind.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ((FPEqualizer) owner).bandTouched = true;
        // Returning false lets the SeekBar still handle the touch and move its thumb.
        return false;
    }
}
