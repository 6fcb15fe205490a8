/*
 * Closes the owner when a button is clicked: kind 4 dismisses a Dialog, and every other kind
 * finishes an Activity.
 */
package app.teldefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * A button listener by kind. Kind 4 is the Cancel button of the sort
 * selector (owner the dialog), which closes it; kind 5 is the Next button of
 * RequestDirectPermissionsActivity (owner the activity), which leaves that screen.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public CloseClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4:
                ((Dialog) owner).dismiss();
                break;
            // Every kind other than 4 casts owner to Activity, so an owner of another type throws
            // ClassCastException here.
            default:
                ((Activity) owner).finish();
                break;
        }
    }
}
