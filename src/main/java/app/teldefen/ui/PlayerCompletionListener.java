/*
 * Logs the song, player and crossfade positions when a MediaPlayer reaches its end. It reports the
 * track as complete to the state listener only if no crossfade offset is set, an item path is
 * active, a listener is registered and the wrapping player is playing.
 */
package app.teldefen.ui;

import android.media.MediaPlayer;
import android.util.Log;

import com.teldefen.FPService;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CrossfadePlayer player;

    public PlayerCompletionListener(CrossfadePlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        String message = "Executing Native OCL - songpos: " + FPService.songPosition + " mp position: " + mp.getCurrentPosition() + " cmp position: " + this.player.getPosition();
        Log.d("TeldeFen", message);
        if (CrossfadePlayer.getCrossFadeOffset() == 0 && !FPService.activeItemPath.isEmpty() && CrossfadePlayer.stateListener != null && this.player.playing) {
            CrossfadePlayer.stateListener.onTrackComplete();
        }
    }
}
