/*
 * Applies volume seek bar drags to the music stream and briefly shows the in-app volume overlay
 * with the level as a percentage.
 */
package app.teldefen.ui;

import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import com.teldefen.TeldeFenActivity;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TeldeFenActivity activity;
    public final AudioManager audioManager;

    public VolumeSeekListener(TeldeFenActivity activity, AudioManager audioManager) {
        this.activity = activity;
        this.audioManager = audioManager;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onProgressChanged(SeekBar seekBar, final int progressValue, boolean fromTouch) {
        TeldeFenActivity act = this.activity;
        final Handler handler = act.mainHandler;
        // Only user drags change the volume; programmatic progress changes and a missing
        // AudioManager are ignored.
        if (!fromTouch || this.audioManager == null) {
            return;
        }

        final AudioManager audioManager = this.audioManager;

        // Flag 0 shows no system volume panel. The progress is used directly as the stream's
        // volume index.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressValue, 0);
        // The volume is read back and multiplied by 100 before dividing, so integer division still
        // gives a percentage: index 7 of max 15 gives 700 / 15 = 46%.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100;
        act.volumeLabel.setText(currentVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%");
        act.internalVolumeView.setVisibility(View.VISIBLE);
        Runnable runnable = act.hideVolumeTask;
        // Removing the pending hide before reposting it keeps the overlay up until one second
        // after the last change.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1_000L);
    }
}
