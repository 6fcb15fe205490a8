/*
 * Rebuilds the activity's options menu each time the dialog it is attached to is dismissed. Both
 * mode branches call invalidateOptionsMenu, which makes Android prepare the menu again.
 */
package app.teldefen.ui;

import android.content.DialogInterface;

import com.teldefen.TeldeFenActivity;

public final class MenuRefreshListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final TeldeFenActivity activity;

    public MenuRefreshListener(int mode, TeldeFenActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0:
                activity.invalidateOptionsMenu();
                break;
            default:
                activity.invalidateOptionsMenu();
                break;
        }
    }
}
