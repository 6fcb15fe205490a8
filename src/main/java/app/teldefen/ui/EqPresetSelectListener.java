package app.teldefen.ui;

import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.teldefen.FPEqualizer;
import com.teldefen.TeldeFen;

public final class EqPresetSelectListener implements AdapterView.OnItemSelectedListener {

    public final short minLevel;
    public final FPEqualizer equalizer;

    public EqPresetSelectListener(FPEqualizer equalizer, short minLevel) {
        this.equalizer = equalizer;
        this.minLevel = minLevel;
    }

    /**
     * Position 0 means the custom levels in customBandLevels, and position n applies preset n-1. The
     * stored prefEqPreset is position - 1, so 0 becomes -1.
     */
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Any exception, including a not-yet-created equalizer, is logged and the selection is
        // otherwise ignored.
        try {
            if (TeldeFen.equalizer.getNumberOfPresets() < 1)
                return;
            Prefs.setInt("prefEqPreset", position - 1);
            if (position > 0)
                TeldeFen.equalizer.usePreset((short) (position - 1));
            Equalizer.Settings properties = TeldeFen.equalizer.getProperties();
            short numEqualizerBands = properties.numBands;
            short[] bandLevels = properties.bandLevels;

            // Each band's seek bar has view id 365 plus the band index, e.g. band 2 at 367.
            // Progress is the band level minus minLevel.
            for (short i = 0; i < numEqualizerBands; i = (short) (i + 1)) {
                if (position == 0 /*use custom levels*/)
                    bandLevels[i] = (Short) TeldeFen.customBandLevels.get(i);
                SeekBar bandSeek = equalizer.findViewById(365 + i);
                int newProgress = bandLevels[i] - minLevel;
                bandSeek.setProgress(newProgress);
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }
}
