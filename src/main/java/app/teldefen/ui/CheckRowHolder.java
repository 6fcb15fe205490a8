/*
 * Builds one checkbox row of a multi-select list preference. The label comes from the preference's
 * entries, and the checkbox gets its starting state. The checkbox also joins the preference's
 * rowButtons list and reports changes through a MenuCheckListener bound to this holder and
 * position.
 */
package app.teldefen.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldefen.CustomCheckListPreference;
import com.teldefen.R;

public final class CheckRowHolder {
    public CheckBox checkBox = null;
    public int position = 0;
    public final PreferenceListAdapter adapter;

    public CheckRowHolder(PreferenceListAdapter adapter, final View row, int position, boolean isChecked) {
        this.adapter = adapter;
        TextView label = row.findViewById(R.id.custom_list_view_row_text_view);
        final CustomCheckListPreference preference = (CustomCheckListPreference) adapter.preference;
        label.setText(preference.entries[position]);

        this.checkBox = row.findViewById(R.id.custom_list_view_row_checkbox_button);
        // The checkbox's view id becomes its entry index, so the third entry gets id 2.
        this.checkBox.setId(position);
        this.checkBox.setChecked(isChecked);

        this.position = position;

        // Each new row adds its checkbox to rowButtons. Rebuilding a row adds another entry.
        preference.rowButtons.add(checkBox);

        this.checkBox.setOnCheckedChangeListener(new MenuCheckListener(this, position));
    }
}
