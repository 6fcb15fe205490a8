/*
 * Dialog click handler whose kind chooses both what owner is and what a click does. Kinds 0, 1 and
 * 2 each cast owner to FPEqualizer and finish it; any other kind treats owner as a
 * CustomCheckListPreference and saves the core state through its context.
 */
package app.teldefen.ui;

import android.content.DialogInterface;

import com.teldefen.CustomCheckListPreference;
import com.teldefen.FPEqualizer;
import com.teldefen.FPService;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public ChoiceClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored, and an owner whose type does not match kind fails
        // with a ClassCastException on click.
        switch(kind) {
            default:
                CustomCheckListPreference preference = (CustomCheckListPreference) owner;
                FPService.saveCoreState(preference.getContext());
                break;
                
            case 0:
                FPEqualizer eq = (FPEqualizer) owner;
                eq.finish();
                break;
            
            case 1:
                FPEqualizer eq1 = (FPEqualizer) owner;
                eq1.finish();
                break;
            
            case 2:
                FPEqualizer eq2 = (FPEqualizer) owner;
                eq2.finish();
                break;
        }
    }
}
