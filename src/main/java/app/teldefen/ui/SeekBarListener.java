package app.teldefen.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.SeekBarPreference;

import com.teldefen.TeldeFen;

/**
 * Modes 0 and 1 store raw progress and reapply the equaliser on every change, including non-user
 * ones. Other modes drive the SeekBarPreference in target.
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

                SeekBarPreference preference = (SeekBarPreference) target;
                // Touch changes go to A() only when W is set or com.teldefen.R is false;
                // otherwise only the label updates.
                if (b && (preference.W || !com.teldefen.R)) {
                    preference.A(seekBar);
                } else {
                    // Label shows progress plus O, e.g. progress 5 with O = 10 shows 15.
                    int newValue = i + preference.O;
                    TextView monitorBox = preference.T;
                    if (monitorBox != null) {
                        monitorBox.setText(String.valueOf(newValue));
                    }
                }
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
                ((SeekBarPreference) target).R = true;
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
                SeekBarPreference preference = (SeekBarPreference) target;
                com.teldefen.R = false;
                // On release, A() runs only if progress plus O differs from N.
                if (seekBar.getProgress() + preference.O != preference.N) {
                    preference.A(seekBar);
                }
                break;
        }
    }
}
