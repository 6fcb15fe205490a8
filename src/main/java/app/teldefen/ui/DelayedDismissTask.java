/*
 * Runnable meant for its own thread: it waits 500 ms and then dismisses the given dialog.
 * DialogActionListener starts it with kind 0 after a preset speed is picked.
 */
package app.teldefen.ui;

import android.content.DialogInterface;

import com.teldefen.TeldeFen;

public final class DelayedDismissTask implements Runnable {
    public final int kind;
    public final DialogInterface dialog;

    public DelayedDismissTask(DialogInterface dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Every kind takes the same path. A failing dismiss is logged by its message; an
        // interrupted sleep is logged too and skips the dismiss.
        switch(kind) {
            default:
            
            
                try {
                    Thread.sleep(500);  // wait for a bit then dismiss
                    dialog.dismiss();
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
            
            
                break;
                
                
            case 0:
            
                try {
                    Thread.sleep(500);  // wait for a bit then dismiss
                    dialog.dismiss();
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }
            
            
                break;
        }
    }
}
