/*
 * Handles a choice in the sleep timer dialog. The chosen item index picks an entry from
 * timerValues, which is stored as prefSleepTimer and passed to the service. The activity's menu
 * and timer display are then refreshed.
 */
package app.teldefen.ui;

import android.content.DialogInterface;

import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

public final class SleepTimerClickListener implements DialogInterface.OnClickListener {

    public final TeldeFenActivity activity;
    public final int[] timerValues;

    public SleepTimerClickListener(TeldeFenActivity activity, int[] timerValues) {
        this.activity = activity;
        this.timerValues = timerValues;
    }

    public void onClick(DialogInterface dialog, int item) {
        // timerValues needs an entry for every dialog item, or this lookup throws.
        Prefs.setInt("prefSleepTimer", timerValues[item]);
        TeldeFen.service.setSleepTimer(timerValues[item], activity);

        activity.invalidateOptionsMenu();
        activity.updateSleepTimer();

        // Dismissal is handed to DelayedDismissTask on a new thread instead of being done here.
        new Thread(new DelayedDismissTask(dialog, 1)).start();
    }
}
