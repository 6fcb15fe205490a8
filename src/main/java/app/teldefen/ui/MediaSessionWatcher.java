package app.teldefen.ui;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFenActivity;
import com.teldefen.MediaNotificationManager;

/**
 * Watches a session binder; when it dies, message 8 goes to the current handler. Nothing is sent
 * while no handler is set.
 */
public final class MediaSessionWatcher implements IBinder.DeathRecipient {
    public final android.support.v4.media.session.f_2 tokenCallback;
    public final MediaNotificationManager notificationManager;
    public android.support.v4.media.session.g_2 handler;
    public android.support.v4.media.session.h_2 sessionCallback;
    
    public MediaSessionWatcher(MediaNotificationManager mediaNotificationManager) {
        notificationManager = mediaNotificationManager;
        tokenCallback = new android.support.v4.media.session.f_2(this);
    }
    
    /**
     * The state is stored on the manager first, so the rebuilt notification sees it. Values 0 and
     * 1 stop the notification. Any other value reposts it under id 2018, the same id the shutdown
     * path cancels.
     */
    public void applyPlaybackState(PlaybackStateCompat playbackStateCompat) {
        notificationManager.playbackState = playbackStateCompat;
        if (playbackStateCompat.a == 1 || playbackStateCompat.a == 0) {
            notificationManager.stop();
        }
        else {
            final Notification buildNotification = notificationManager.buildNotification(FPService.albumArt);
            // A null notification leaves whatever was posted before unchanged.
            if (buildNotification != null) {
                MediaNotificationManager.notificationManager.notify(2018, buildNotification);
            }
        }
    }
    
    public void onSessionDestroyed() {
        Log.d("TeldeFen", "Session was destroyed, resetting to the new session token");
        try {
            // There is no reconnect once shutdown has flagged the app to terminate. A failed
            // reconnect is only logged.
            if (!TeldeFenActivity.terminateApp) {
                notificationManager.getMediaController();
            }
        }
        catch (RemoteException ex2) {
            Log.d("TeldeFen", "could not connect media controller");
        }
    }
    
    @Override
    public void binderDied() {
        this.postMessage(8, null, null);
    }
    
    public void postMessage(int what, final Object obj, final Bundle data) {
        if (this.handler != null) {
            final Message obtainMessage = this.handler.obtainMessage(what, obj);
            obtainMessage.setData(data);
            obtainMessage.sendToTarget();
        }
    }
    
    public void setHandler(Handler handler) {
        // Clearing drops queued messages, so none reach the released handler.
        if (handler == null) {
            if (this.handler != null) {
                this.handler.a = false;
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
        }
        else {
            this.handler = new android.support.v4.media.session.g_2(this, handler.getLooper());
            this.handler.a = true;
        }
    }
}
