// Library code moved out of src/main/java/app/teldefen/ui/MediaSessionWatcher.java and kept out of the build: the
// parts of MediaControllerCompat.Callback (death recipient, message handler, stub) once held in that class, which
// now extends the real MediaControllerCompat.Callback.
package app.teldefen.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Watches a session binder; when it dies, message 8 goes to the current handler. Nothing is sent
 * while no handler is set.
 */
final class MediaSessionWatcherLibraryParts implements IBinder.DeathRecipient {
    public final android.support.v4.media.session.f_2 tokenCallback;
    public android.support.v4.media.session.g_2 handler;
    public android.support.v4.media.session.h_2 sessionCallback;
    MediaSessionWatcherLibraryParts() {
        tokenCallback = new android.support.v4.media.session.f_2(this);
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
