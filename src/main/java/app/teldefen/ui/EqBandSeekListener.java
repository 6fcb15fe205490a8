package app.teldefen.ui;

import android.media.audiofx.Equalizer;
import android.util.Log;
import android.widget.SeekBar;

import com.teldefen.FPEqualizer;
import com.teldefen.FPService;
import com.teldefen.TeldeFen;

/**
 * Pushes one band's seek bar value to the equalizers of both players and records it.
 */
public final class EqBandSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final short band;
    public final short minLevel;
    public final FPEqualizer equalizer;

    public EqBandSeekListener(FPEqualizer equalizer, short band, short minLevel) {
        this.equalizer = equalizer;
        this.band = band;
        this.minLevel = minLevel;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TeldeFen application = (TeldeFen) equalizer.getApplication();
        // Progress starts at zero, so minLevel shifts it into the band range, e.g. progress 1500 with
        // minLevel -1500 gives band level 0.
        short bandLevel = (short) (progress + minLevel);

        // The player pair and both equalizers are created on first use, and only while the service
        // exists. Otherwise nothing is applied or recorded in bandLevels.
        if (TeldeFen.service != null) {
            if (FPService.mediaPlayer == null)
                FPService.mediaPlayer = new CrossfadePlayer(application);
            if (TeldeFen.equalizer == null)
                TeldeFen.equalizer = new Equalizer(1001, FPService.mediaPlayer.player1.getAudioSessionId());
            if (TeldeFen.equalizer2 == null)
                TeldeFen.equalizer2 = new Equalizer(1001, FPService.mediaPlayer.player2.getAudioSessionId());

            // apply the level to the equalizers of both players
            TeldeFen.equalizer.setBandLevel(band, bandLevel);
            Log.d("TeldeFen", "Equalizer1: setEqBand " + band + " " + bandLevel);
            TeldeFen.equalizer.setEnabled(true);
            TeldeFen.equalizer2.setBandLevel(band, bandLevel);
            Log.d("TeldeFen", "Equalizer2: setEqBand " + band + " " + bandLevel);
            TeldeFen.equalizer2.setEnabled(true);
            TeldeFen.bandLevels.put(band, bandLevel);
        }

        // Once a band is touched, user edits are copied into customBandLevels and the spinner is reset to
        // entry 0, which EqPresetSelectListener treats as the custom levels. Bars that a preset
        // moves in code are not user edits.
        if (fromUser && equalizer.bandTouched) {
            TeldeFen.customBandLevels.putAll(TeldeFen.bandLevels);
            equalizer.presetSpinner.setSelection(0);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
