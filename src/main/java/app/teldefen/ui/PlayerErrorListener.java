/*
 * Logs the error codes of a MediaPlayer. Returning false marks the error as unhandled, so the
 * player then calls its completion listener.
 */
package app.teldefen.ui;

import android.media.MediaPlayer;
import android.util.Log;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        String message = "CMP: Error Registered: what: " + what + " extra: " + extra;
        Log.d("TeldeFen", message);
        return false;
    }
}
