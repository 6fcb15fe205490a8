/*
 * Turns two quick same-direction music volume changes into a track skip through the media session.
 * Between callbacks it keeps the last volume, direction and change time in fields. service and
 * threshold are public and set after construction; while service is null every change is ignored.
 */
package app.teldefen.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.teldefen.FPService;

/**
 * Watches the system settings for music volume changes. With prefSkipByVolumeKey on and music
 * playing, two volume steps the same way within threshold ms skip a track: up goes to the next
 * one, down to the previous one, and the volume is put back where it was before the two steps.
 */
public final class VolumeKeyObserver extends ContentObserver {
    public long threshold;
    public FPService service;
    /**
     * Starts at 0, so the first change seen counts as an upward step unless the volume is 0.
     */
    public int lastVolume;
    public int lastDirection;
    public long lastChangeTime;

    public VolumeKeyObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (this.service == null) {
            return;
        }
        AudioManager audio = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return;
        }
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Other system settings change too; only a change of the music volume counts.
        int direction = Integer.signum(volume - this.lastVolume);
        if (direction == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Worked example: 5→6 records direction +1. Then 6→7 within threshold sets lastVolume to
        // 5, restores volume 5 and skips to the next track. The callback for that restore computes
        // signum(5−5) = 0 and is ignored.
        if (!"off".equals(Prefs.getString("prefSkipByVolumeKey")) && FPService.mediaPlayer != null && FPService.mediaPlayer.playing
                && FPService.mediaSession != null && direction == this.lastDirection && now - this.lastChangeTime < this.threshold) {
            // Back to the volume before the first of the two steps; its own change is then seen
            // as no change.
            this.lastVolume = volume - 2 * direction;
            // Resetting the direction makes a third step start a new pair, not another skip.
            this.lastDirection = 0;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, this.lastVolume, 0);
            if (direction > 0) {
                FPService.mediaSession.getController().getTransportControls().skipToNext();
            } else {
                FPService.mediaSession.getController().getTransportControls().skipToPrevious();
            }
            return;
        }
        // Any step that does not complete a pair starts a new one. For example, up then down
        // records only the down step.
        this.lastDirection = direction;
        this.lastChangeTime = now;
        this.lastVolume = volume;
    }
}
