/*
 * Turns a compound button's checked state into an "on" or "off" string preference, then reapplies
 * the equalizer settings through TeldeFen. Mode 0 writes prefEqBassEnable, and any other mode
 * writes prefEqVirtEnable.
 */
package app.teldefen.ui;

import android.widget.CompoundButton;

import com.teldefen.FPEqualizer;
import com.teldefen.TeldeFen;

public final class EqToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final FPEqualizer equalizer;

    public EqToggleListener(FPEqualizer equalizer, int mode) {
        this.mode = mode;
        this.equalizer = equalizer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                Prefs.setString("prefEqBassEnable", isChecked ? "on" : "off");
                TeldeFen.applyEqualizerSettings();
                break;
            // Any mode other than 0 lands here, so mode only chooses which of the two keys is
            // written.
            default:
                Prefs.setString("prefEqVirtEnable", isChecked ? "on" : "off");
                TeldeFen.applyEqualizerSettings();
                break;
        }
    }
}
