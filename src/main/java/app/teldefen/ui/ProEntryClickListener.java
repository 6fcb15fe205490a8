/*
 * Answers a tap on a Pro-only list entry with an upgrade notice and a cancel button, instead of
 * selecting the entry.
 */
package app.teldefen.ui;

import android.app.AlertDialog;
import android.view.View;

import com.teldefen.R;

/**
 * A click listener by kind. Kind 8 (owner a PreferenceListAdapter) serves
 * a Pro-only entry of a custom list preference: instead of selecting it, it shows the upgrade
 * notice.
 */
public final class ProEntryClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ProEntryClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is built on the tapped view's context, and its only button is the cancel
        // button, handled by DialogChoiceListener(2).
        new AlertDialog.Builder(view.getContext()).setMessage(R.string.popup_upgrade_pro).setNegativeButton(R.string.fd_cancel, new DialogChoiceListener(2)).show();
    }
}
