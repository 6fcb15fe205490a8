/*
 * One click handler for dialog buttons. The mode given at construction picks the behaviour, so
 * each dialog passes the number for its own action.
 */
package app.teldefen.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.teldefen.TeldeFen;
import util.Helpers;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogChoiceListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            // Mode 0 only logs which button was pressed.
            case 0:
                String msg = Helpers.withPrefix(which, "onclick ");
                Log.d("TeldeFen", msg);
                return;
            case 2: // Empty listener
            case 4:
                return;
            case 1:
                // Mode 1 records the installed version code and name as acknowledged and then
                // persists them with the rest of the service state.
                TeldeFen.ackVersion = TeldeFen.packageInfo.versionCode;
                TeldeFen.ackVersionName = TeldeFen.packageInfo.versionName;
                TeldeFen.service.saveFullState();
                return;
            case 3:
                dialog.cancel();
                return;
            // Modes 3, 5, 6 and 7, and any number not listed, cancel the dialog.
            case 5:
            case 6:
            case 7:
            default:
                dialog.cancel();
        }
    }
}
