package com.teldefen;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.preference.ListPreference;

import java.util.ArrayList;

import util.Errors;

import app.teldefen.ui.ListPrefClickListener;
import app.teldefen.ui.NoOpClickListener;
import app.teldefen.ui.PreferenceListAdapter;

public abstract class CustomListPreference extends ListPreference
{
	public final LayoutInflater inflater;
	public final ArrayList selectedItems;
	public CharSequence[] entries;
	public CharSequence[] entryValues;
	public String selectedValue;

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = LayoutInflater.from(context);
		selectedItems = new ArrayList();
		context.getSharedPreferences(
				context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Each subclass names the preference key it works with.
	 */
	public abstract String getPreferenceKey();

	// Shows the entries in a dialog of its own
	@Override
	public final void n() {

		AlertDialog.Builder builder = new AlertDialog.Builder(a);

		// OK and cancel use the same listener class. The first argument tells them apart: 0 for
		// OK, 1 for cancel.
		builder.setPositiveButton("OK", new ListPrefClickListener(0, this));
		builder.setNegativeButton(R.string.fd_cancel, new ListPrefClickListener(1, this));

		entries = T;
		entryValues = U;

		// Entries and values are paired by index. If either array is missing or the lengths
		// differ, the error is reported and no dialog opens.
		if (entries == null || entryValues == null || entries.length != entryValues.length ) {
			Errors.report("ListPreference requires an entries array and an entryValues array which are both the same length");
		}
		else {
			// Uses adapter mode 1, where the check-list preference uses mode 0.
			builder.setAdapter(new PreferenceListAdapter(this, 1),
					new NoOpClickListener(0));

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
