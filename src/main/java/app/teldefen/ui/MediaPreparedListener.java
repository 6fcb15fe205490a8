/*
 * Completes an asynchronous prepare of the CrossfadePlayer: it clears the preparing flag, starts
 * playback unless asyncPrepare is set, and restores the saved position.
 */
package app.teldefen.ui;

import android.media.MediaPlayer;

import com.teldefen.FPService;

/**
 * Starts the active player once it is prepared. The inactive player is prepared ahead for
 * gapless playback and is left alone here. With asyncPrepare (the Android Auto preload) the
 * track is only moved to the saved position, not started.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final CrossfadePlayer player;

    public MediaPreparedListener(CrossfadePlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // This is an identity check, so only the currently active underlying player passes.
        if (mp != this.player.getActivePlayer()) {
            return;
        }
        // The flag is cleared before start, even when the track is not started.
        this.player.preparing = false;
        if (!this.player.asyncPrepare) {
            this.player.start();
        }
        // A saved position of 0 means "from the start", so no seek is needed; the seek also runs
        // when the track was not started.
        if (FPService.songPosition > 0) {
            this.player.seekTo(FPService.songPosition, true);
        }
    }
}
