/*
 * Fills one row of a CustomListPreference: the label is the preference's entry at the row's
 * position, the radio button takes that position as its id and the given checked state, and the
 * button is added to the preference's shared rowButtons list.
 */
package app.teldefen.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldefen.CustomListPreference;
import com.teldefen.R;

/**
 * Holds one radio row of a CustomListPreference and registers its radio button with the
 * preference.
 */
public final class RadioRowHolder {
    public RadioButton radioButton = null;
    public int position = 0;
    public final PreferenceListAdapter adapter;

    public RadioRowHolder(PreferenceListAdapter adapter, final View row, int position, boolean isChecked) {
        this.adapter = adapter;
        TextView label = row.findViewById(R.id.custom_list_view_row_text_view);
        // adapter.preference must be a CustomListPreference or this cast throws
        // ClassCastException.
        final CustomListPreference preference = (CustomListPreference) adapter.preference;
        // position must be a valid index into entries. For example, row 2 shows entries[2].
        label.setText(preference.entries[position]);

        this.radioButton = row.findViewById(R.id.custom_list_view_row_radio_button);
        // The button id is set to the row position, which ExclusiveCheckListener relies on. The
        // button itself takes no taps (see the row layout), so the row's listener gets them.
        this.radioButton.setId(position);
        this.radioButton.setChecked(isChecked);

        this.position = position;

        // Each new row adds its button to rowButtons. Rebuilding a row adds another entry.
        preference.rowButtons.add(radioButton);
    }
}
