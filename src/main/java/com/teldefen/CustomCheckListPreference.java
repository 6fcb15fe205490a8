/*
 * A ListPreference that builds its own AlertDialog when clicked, instead of the standard one. It
 * reads the entry and value arrays into fields and shows them through a PreferenceListAdapter with
 * a single OK button. When the arrays are missing or differ in length, the error is reported and
 * no dialog is shown.
 */
package com.teldefen;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.preference.ListPreference;

import java.util.ArrayList;

import util.Errors;

import app.teldefen.ui.ChoiceClickListener;
import app.teldefen.ui.DialogChoiceListener;
import app.teldefen.ui.PreferenceListAdapter;

public class CustomCheckListPreference extends ListPreference
{
	public final LayoutInflater inflater;
	public final ArrayList rowButtons;
	public CharSequence[] entries;
	public CharSequence[] entryValues;

	public CustomCheckListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = LayoutInflater.from(context);
		rowButtons = new ArrayList();
		context.getSharedPreferences(
				context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	// Shows the entries in a dialog of its own
	@Override
	public final void onClick() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setPositiveButton("OK", new ChoiceClickListener(3,this));

		entries = getEntries();
		entryValues = getEntryValues();

		// Each row pairs an entry with the value at the same index, so both arrays must exist and
		// have equal length.
		if (entries == null || entryValues == null || entries.length != entryValues.length ) {
			Errors.report("ListPreference requires an entries array and an entryValues array which are both the same length");
		}
		else {
			builder.setAdapter(new PreferenceListAdapter(this, 0),
					new DialogChoiceListener(0));

			AlertDialog dialog = builder.create();

			dialog.show();
		}
	}
}
