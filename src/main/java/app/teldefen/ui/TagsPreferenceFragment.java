/*
 * Dialog preference for renaming tags. onCreateView inflates the tags settings layout.
 * onBindDialogView keeps the root view and adds one EditText per tag from TagStore's map.
 * onDialogClosed reads the map again and finds each field in that kept view by tag id. Fields are
 * matched purely by id, so each tag read at close needs a field created for the same id at bind
 * time.
 */
package app.teldefen.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.tags.TagStore;
import com.teldefen.TeldeFen;
import com.teldefen.R;
import util.Helpers;

/**
 * Builds one field per tag and, on a positive result, writes non-empty names back to the tags
 * table.
 */
public class TagsPreferenceFragment extends androidx.preference.PreferenceDialogFragmentCompat {
    public View contentView;

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        if (this.getDialog() != null) {
            this.getDialog().getWindow();
        }

        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_tags, container, false);
    }

    // One editable field per tag, its view id being the tag id
    @Override
    public final void onBindDialogView(View v) {
        int i;
        this.contentView = v;
        LinearLayout tagsSettings = (LinearLayout) v.findViewById(R.id.tagsSettings);
        TagStore tagDb = new TagStore(v.getContext());

        SparseArray tags = tagDb.getTagMap();
        TeldeFen app = (TeldeFen) this.getContext().getApplicationContext();

        for (i = 0; i < tags.size(); ++i) {
            int tagId = tags.keyAt(i);
            String tagName = (String) tags.valueAt(i);
            EditText edit = new EditText(app);
            // Each field fills the width, is indented by 54 pixels at its start edge, and draws
            // its text in white with alpha 0xd0.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMarginStart(54);
            edit.setLayoutParams(params);
            // Using the tag id as the view id is what lets onDialogClosed find this field again.
            edit.setId(tagId);
            edit.setText(tagName);
            edit.setTextColor(0xd0ffffff);
            tagsSettings.addView(edit);
        }

        super.onBindDialogView(v);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            TagStore tagStore = new TagStore(this.contentView.getContext());
            SparseArray tags = tagStore.getTagMap();

            for (int i = 0; i < tags.size(); ++i) {
                int tagId = tags.keyAt(i);
                EditText field = (EditText) this.contentView.findViewById(tagId);
                String tagName = field.getText().toString();
                // An emptied field is skipped, so that tag keeps its stored name rather than
                // getting an empty one.
                if (!tagName.isEmpty()) {
                    ContentValues newRowValues = new ContentValues();
                    SQLiteDatabase db = (SQLiteDatabase) tagStore.primary;
                    // The check runs for every changed row, because closeDatabase runs after each
                    // update and the next row must reopen the store.
                    if (db == null || !db.isOpen()) {
                        tagStore.openDatabase();
                    }

                    // Only the tag_name column of the tags row matching this tag id is written.
                    newRowValues.put("tag_name", tagName);
                    ((SQLiteDatabase) tagStore.primary).update("tags", newRowValues, Helpers.withPrefix(tagId, "_id="), null);
                    tagStore.closeDatabase();
                }
            }
        }
    }
}
