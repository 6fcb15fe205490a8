/*
 * Makes a row of buttons in a custom list preference act as a single choice: a click unchecks
 * every other button in the preference's rowButtons. The adapter must be a PreferenceListAdapter
 * whose preference matches kind. Kind 0 expects a check-list preference holding CheckBoxes, and
 * any other kind expects a list preference holding RadioButtons.
 */
package app.teldefen.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.teldefen.CustomCheckListPreference;
import com.teldefen.CustomListPreference;

import java.util.Iterator;

public final class ExclusiveCheckListener implements View.OnClickListener {
    public final BaseAdapter adapter;
    public final int checkedId;
    public final int kind;

    public ExclusiveCheckListener(BaseAdapter adapter, int checkedId, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.checkedId = checkedId;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // Besides unchecking the others, the radio-button path stores the chosen value. The
            // clicked button's own checked state is not touched here.
            default:
                CustomListPreference listPreference = (CustomListPreference) ((PreferenceListAdapter) this.adapter).preference;
                Iterator<Object> it = listPreference.rowButtons.iterator();
                while (it.hasNext()) {
                    RadioButton radioButton = (RadioButton) it.next();
                    if (radioButton.getId() != this.checkedId) {
                        radioButton.setChecked(false);
                    }
                }
                CharSequence[] values = listPreference.entryValues;
                if (values != null) {
                    // checkedId is both the clicked view's id and the index into entryValues, so
                    // each row button's id must equal its position. With id 2, the third entry
                    // value is selected. When entryValues is null, only the buttons change.
                    listPreference.selectValue(values[this.checkedId].toString());
                }
                return;
            // The check-box path only clears the other boxes and selects no value.
            case 0:
                CustomCheckListPreference checkListPreference = (CustomCheckListPreference) ((PreferenceListAdapter) this.adapter).preference;
                Iterator<Object> it2 = checkListPreference.rowButtons.iterator();
                while (it2.hasNext()) {
                    CheckBox checkBox = (CheckBox) it2.next();
                    if (checkBox.getId() != this.checkedId) {
                        checkBox.setChecked(false);
                    }
                }
        }
    }
}
