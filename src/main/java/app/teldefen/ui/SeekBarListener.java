/*
 * Writes each position of an equaliser slider through Prefs, under prefEqVirt for mode 0 and
 * prefEqBass for mode 1. It calls TeldeFen.applyEqualizerSettings after each write, so the
 * settings are reapplied at every step of a drag. Touch start and stop leave everything unchanged
 * in every mode.
 */
package app.teldefen.ui;

import android.widget.SeekBar;

import com.teldefen.TeldeFen;

/**
 * Modes 0 and 1 store raw progress and reapply the equaliser on every change, including non-user
 * ones. Other modes do nothing.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;

    public SeekBarListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                Prefs.setInt("prefEqVirt", progress);
                TeldeFen.applyEqualizerSettings();
                break;
            case 1:
                Prefs.setInt("prefEqBass", progress);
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
