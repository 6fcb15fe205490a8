/*
 * Handles the buttons of two dialogs. For a CustomListPreference, the tapped value waits in
 * pendingValue until OK stores it or Cancel drops it. For a ShufflePromptTask, the chosen order is
 * applied at once and its timed close is stopped.
 */
package app.teldefen.ui;

import android.content.DialogInterface;

import com.teldefen.CustomListPreference;
import com.teldefen.FPService;

/**
 * kind fixes the type of owner: 0 (OK) and 1 (Cancel) serve a CustomListPreference dialog, 2 the
 * order choice of a ShufflePromptTask.
 */
public final class ListPrefClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public ListPrefClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Stores the tapped value as an int under the preference's key and shows it.
                CustomListPreference preference = (CustomListPreference) owner;
                String value = preference.pendingValue;
                // With no tap since the dialog opened, pendingValue is null and OK changes
                // nothing.
                if (value != null) {
                    // parseInt throws NumberFormatException for a non-numeric entry value, and
                    // that exception leaves this method.
                    Prefs.setInt(preference.getPreferenceKey(), Integer.parseInt(value));
                    preference.setValue(value);
                    // Saving comes after both the Prefs int and the shown value are set.
                    FPService.savePreferences(preference.getContext());
                    // Cleared so that a later OK without a new tap stores nothing.
                    preference.pendingValue = null;
                }
                break;
            case 1:
                // Cancel drops the tapped value.
                ((CustomListPreference) owner).pendingValue = null;
                dialog.dismiss();
                break;
            default:
                // which is 0 to shuffle, 1 for plain order, 2 for the remembered order. The
                // countdown that would close the dialog stops.
                ShufflePromptTask task = (ShufflePromptTask) owner;
                // A null token removes every pending callback and message of popupHandler, so the
                // timed close cannot fire after the user's choice.
                task.popupHandler.removeCallbacksAndMessages(null);
                task.applyOrder(which);
                dialog.dismiss();
                break;
        }
    }
}
