/*
 * Shows the file sort choices as radio buttons. On a pick it saves the choice, closes itself and
 * reloads the current folder. The activity field must be set before the dialog is shown, because
 * onCreate reads its resources and builds views with it. names and values are parallel string
 * arrays from resources. Each value, parsed as an int, becomes its button's view id, and onClick
 * uses that id as an index into values to get the number stored under prefDefFileSort. For
 * example, with values 0, 1, 2, the button with id 2 stores values[2], which is 2.
 */
package app.teldefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;

public final class SortSelectorDialog extends Dialog implements View.OnClickListener {
    public TeldeFenActivity activity;
    public String[] names;
    public String[] values;

    public SortSelectorDialog(Context context) {
        super(context);
    }

    @Override
    public final void onClick(View v) {
        Prefs.setInt("prefDefFileSort", Integer.parseInt(values[v.getId()]));
        FPService.savePreferences(v.getContext());

        this.dismiss();
        // FPService.currentFolder is reloaded on the calling thread with the same arguments
        // LoadFilesTask mode 1 uses, after the preference is saved and the dialog is closed.
        activity.refreshUI(TeldeFen.getFolderItems(activity, FPService.currentFolder, TeldeFen.tagsEnabled, 15));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        names = activity.getResources().getStringArray(R.array.settingsFileSortNames);
        values = activity.getResources().getStringArray(R.array.settingsFileSortValues);

        setContentView(R.layout.sort_selector);

        LinearLayout layout = findViewById(R.id.sort_selector_layout);

        RadioGroup group = new RadioGroup(activity);

        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(Integer.parseInt(values[i]));
            button.setText(names[i]);
            button.setOnClickListener(this);
            // The button whose value equals the stored preference starts checked. When none
            // matches, no button is checked.
            if (Prefs.getInt("prefDefFileSort") == Integer.parseInt(values[i])) {
                button.setChecked(true);
            }
            group.addView(button);
        }

        layout.addView(group);

        Button btn = new Button(activity);
        btn.setText(R.string.fd_cancel);
        btn.setOnClickListener(new CloseClickListener(4, this));

        layout.addView(btn);
    }
}
