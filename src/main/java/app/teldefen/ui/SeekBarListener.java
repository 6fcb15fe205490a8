package app.teldefen.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.SeekBarPreference;

import com.teldefen.TeldeFen;

/**
 * Modes 0 and 1 store raw progress and reapply the equaliser on every change, including non-user
 * ones. Other modes do nothing (SeekBarPreference's own listener, merged in here, is in leftovers/).
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;

    public SeekBarListener(int m, Object t) {
        mode = m;
        target = t;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (mode) {
            case 0:
                Prefs.setInt("prefEqVirt", i);
                TeldeFen.applyEqualizerSettings();
                break;
            case 1:
                Prefs.setInt("prefEqBass", i);
                TeldeFen.applyEqualizerSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }
}
