/*
 * Closes the popup window of a QuickActionPopup when run, as DialogCountdownHandler schedules it
 * after a delay. Either mode dismisses the same popup field, so the mode does not change what
 * happens.
 */
package app.teldefen.ui;

import teldefen.actions.QuickActionPopup;

public final class DismissRunnable implements Runnable {
    public final int mode;
    public final QuickActionPopup dialog;

    public DismissRunnable(QuickActionPopup d, int m) {
        mode = m;
        dialog = d;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                dialog.popup.dismiss();
                break;
            default:
                dialog.popup.dismiss();
                break;
        }
    }
}
