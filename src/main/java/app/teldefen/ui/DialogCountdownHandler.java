/*
 * Runs on the given looper and drives two timed UI effects. In mode 0, each message retitles a
 * showing alert dialog with the seconds left and reposts itself one second later with what reduced
 * by one. When what reaches zero, the dialog is cancelled, and a dialog that is gone or closed
 * ends the chain. Other modes anchor one of two QuickActionPopups to a track list row and schedule
 * its dismissal. ref and extra must be set before the first message is sent, because both are cast
 * on every message.
 */
package app.teldefen.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;

import teldefen.actions.QuickActionPopup;

import java.lang.ref.WeakReference;

/**
 * Mode 0 runs a dialog countdown: ref holds a WeakReference to an AlertDialog, extra holds a
 * Context and msg.what is seconds left. Other modes treat ref and extra as QuickActionPopups and
 * show a popup on a list row.
 */
public final class DialogCountdownHandler extends Handler {
    public final int mode;
    public Object ref;
    public Object extra;

    public DialogCountdownHandler(Looper looper, int mode) {
        super(looper);
        this.mode = mode;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (mode) {
            case 0:
                WeakReference dialog = (WeakReference) ref;
                Context context = (Context) extra;

                super.handleMessage(msg);
                // A null reference ends the countdown without rescheduling anything.
                if (dialog == null) {
                    return;
                }
                try {
                    if (dialog.get() != null && ((AlertDialog) dialog.get()).isShowing()) {
                        // Any progress dialog from ProgressDialogHelper is closed on each tick
                        // while the countdown dialog is showing.
                        if (ProgressDialogHelper.isDialogShowing()) {
                            ProgressDialogHelper.dismissDialog();
                        }
                        // Example: starting with what 3, the title ends in 3, then 2, then 1, and
                        // the message with what 0 cancels the dialog about three seconds after the
                        // first.
                        if (msg.what == 0) {
                            ((AlertDialog) dialog.get()).cancel();
                        } else {
                            // Without a context the title is left unchanged, but the countdown
                            // still continues.
                            if (context != null) {
                                ((AlertDialog) dialog.get()).setTitle(context.getResources().getString(R.string.closingin) + " " + msg.what);
                            }
                            sendEmptyMessageDelayed((msg.what - 1), 1000);
                        }
                    }
                } catch (Exception ex) {
                    TeldeFen.logMessage(ex.getMessage());
                }
                break;
            default:
                try {
                    View child;
                    // Row 1 is preferred, and row 0 is used when the list has no second child. An
                    // empty list throws on getTag, and the exception is only logged.
                    if (TeldeFenActivity.trackList.getChildAt(1) == null) {
                        child = TeldeFenActivity.trackList.getChildAt(0);
                    } else {
                        child = TeldeFenActivity.trackList.getChildAt(1);
                    }
                    ImageView imageView = ((TrackViewHolder) child.getTag()).thumbnail;
                    TextView textView = ((TrackViewHolder) child.getTag()).titleView;

                    // new Handler() binds to the current thread's looper, which is this handler's
                    // own looper because handleMessage runs there. Each popup is dismissed 2.5
                    // seconds after it is shown.
                    Handler h = new Handler();
                    Runnable r = new DismissRunnable((QuickActionPopup) ref, 0);
                    Runnable r2 = new DismissRunnable((QuickActionPopup) extra, 1);

                    // what 1 shows ref on the thumbnail and what 2 shows extra on the title. Any
                    // other value shows nothing.
                    switch (msg.what) {
                        case 1:
                            ((QuickActionPopup) ref).show(imageView);
                            h.postDelayed(r, 2500);
                            break;
                        case 2:
                            ((QuickActionPopup) extra).show(textView);
                            h.postDelayed(r2, 2500);
                            break;
                    }
                } catch (Exception ex) {
                    TeldeFen.logMessage(ex.getMessage());
                }
                break;
        }
    }

}
