/*
 * Forwards every message a Handler receives, whatever its what or payload, to the activity's sleep
 * timer refresh, and reports each one as handled by returning true.
 */
package app.teldefen.ui;

import android.os.Handler;
import android.os.Message;

import com.teldefen.TeldeFenActivity;

public final class ActivityMessageCallback implements Handler.Callback {
    public final TeldeFenActivity activity;

    public ActivityMessageCallback(TeldeFenActivity a) {
        activity = a;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        activity.updateSleepTimer();
        return true;
    }
}
