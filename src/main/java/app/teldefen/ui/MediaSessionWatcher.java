package app.teldefen.ui;

import android.app.Notification;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFenActivity;
import com.teldefen.MediaNotificationManager;

/**
 * Keeps the media notification in step with the session it watches: each new playback state
 * rebuilds or removes the notification, and a destroyed session is replaced by the new one.
 */
public final class MediaSessionWatcher extends MediaControllerCompat.Callback {
    public final MediaNotificationManager notificationManager;
    
    public MediaSessionWatcher(MediaNotificationManager mediaNotificationManager) {
        notificationManager = mediaNotificationManager;
    }
    
    /**
     * The state is stored on the manager first, so the rebuilt notification sees it. STATE_NONE and
     * STATE_STOPPED stop the notification. Any other value reposts it under id 2018, the same id the shutdown
     * path cancels.
     */
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
        notificationManager.playbackState = playbackStateCompat;
        if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_STOPPED || playbackStateCompat.getState() == PlaybackStateCompat.STATE_NONE) {
            notificationManager.stop();
        }
        else {
            final Notification notification = notificationManager.buildNotification(FPService.albumArt);
            // A null notification leaves whatever was posted before unchanged.
            if (notification != null) {
                MediaNotificationManager.notificationManager.notify(2018, notification);
            }
        }
    }
    
    /**
     * A new song's metadata is stored on the manager, and a posted notification is rebuilt with it.
     */
    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        notificationManager.mediaMetadata = metadata;
        final Notification notification = notificationManager.buildNotification(FPService.albumArt);
        if (notification != null && notificationManager.isForeground) {
            MediaNotificationManager.notificationManager.notify(2018, notification);
        }
    }

    @Override
    public void onSessionDestroyed() {
        Log.d("TeldeFen", "Session was destroyed, resetting to the new session token");
        try {
            // There is no reconnect once shutdown has flagged the app to terminate. A failed
            // reconnect is only logged.
            if (!TeldeFenActivity.terminateApp) {
                notificationManager.updateSessionToken();
            }
        }
        catch (RemoteException ex) {
            Log.d("TeldeFen", "could not connect media controller");
        }
    }
}
