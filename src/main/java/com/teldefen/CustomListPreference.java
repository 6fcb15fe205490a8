package com.teldefen;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;

import androidx.preference.ListPreference;

import java.util.ArrayList;

import util.Errors;

import app.teldefen.ui.ListPrefClickListener;
import app.teldefen.ui.DialogChoiceListener;
import app.teldefen.ui.PreferenceListAdapter;

public abstract class CustomListPreference extends ListPreference
{
	public final LayoutInflater inflater;
	public final ArrayList rowButtons;
	public CharSequence[] entries;
	public CharSequence[] entryValues;
	public String preferenceKey;
	/**
	 * Value of the row tapped in the open dialog; the OK button stores it, Cancel drops it.
	 */
	public String pendingValue;

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = LayoutInflater.from(context);
		rowButtons = new ArrayList();
		context.getSharedPreferences(
				context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Each subclass names the preference key it works with.
	 */
	public abstract String getPreferenceKey();

	/**
	 * Remembers the tapped value and checks the radio button of its entry, whose id is the entry
	 * index.
	 */
	public final void selectValue(String value) {
		pendingValue = value;
		int index = findIndexOfValue(value);
		for (Object item : rowButtons) {
			RadioButton radioButton = (RadioButton) item;
			if (radioButton.getId() == index) radioButton.setChecked(true);
		}
	}

	// Shows the entries in a dialog of its own
	@Override
	public final void onClick() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// OK and cancel use the same listener class. The first argument tells them apart: 0 for
		// OK, 1 for cancel.
		builder.setPositiveButton("OK", new ListPrefClickListener(0, this));
		builder.setNegativeButton(R.string.fd_cancel, new ListPrefClickListener(1, this));

		entries = getEntries();
		entryValues = getEntryValues();

		// Entries and values are paired by index. If either array is missing or the lengths
		// differ, the error is reported and no dialog opens.
		if (entries == null || entryValues == null || entries.length != entryValues.length ) {
			Errors.report("ListPreference requires an entries array and an entryValues array which are both the same length");
		}
		else {
			// Uses adapter mode 1, where the check-list preference uses mode 0.
			builder.setAdapter(new PreferenceListAdapter(this, 1),
					new DialogChoiceListener(0));

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
