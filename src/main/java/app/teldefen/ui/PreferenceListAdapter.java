/*
 * Supplies the rows of a list preference dialog. With kind 0 it shows checkbox rows for a
 * CustomCheckListPreference, reading each state from a Prefs flag. Any other kind shows radio rows
 * for a CustomListPreference, checked when the entry's value equals the current value. Each newly
 * inflated row carries a holder as its tag and a click listener bound to its position.
 */
package app.teldefen.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.teldefen.CustomCheckListPreference;
import com.teldefen.CustomListPreference;
import com.teldefen.TeldeFen;
import com.teldefen.R;

public final class PreferenceListAdapter extends BaseAdapter {
	/**
	 * Must be the subclass that kind expects; the casts below throw ClassCastException otherwise.
	 */
	public final ListPreference preference;
	public final int kind;

	public PreferenceListAdapter(ListPreference preference, int kind) {
		this.kind = kind;//0 = checkbox rows, otherwise radio button rows
		this.preference = preference;
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The row count is the number of entries in whichever preference subclass kind selects.
		switch (kind) {
			default:
				return ((CustomListPreference) preference).entries.length;
			case 0:
				return ((CustomCheckListPreference) preference).entries.length;
		}
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Both kinds return null; no item object exists for a row.
		switch (kind) {
			default:
				return null;
			case 0:
				return null;
		}
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		switch (kind) {
			default:
				return position;
			case 0:
				return position;
		}
	}

	/**
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		switch (kind) {
			default:
				CustomListPreference pref = (CustomListPreference) this.preference;
				// A recycled row is reused only for the same position; otherwise a new row is inflated.
				if (contentView != null && ((RadioRowHolder) contentView.getTag()).position != position)
					contentView = null;

				if (contentView == null) {
					// check if this is the selected item
					contentView = pref.inflater.inflate(R.layout.custom_list_preference_row_radio, parent, false);
					// The row is checked when the preference's value equals this entry's value.
					boolean isChecked = pref.getValue().contentEquals(pref.entryValues[position]);

					contentView.setTag(new RadioRowHolder(this, contentView, position, isChecked));

					contentView.setClickable(true);
					// Outside legacyM3uMode, an entry whose label ends in (Pro) gets white text at
					// alpha 0x60, about 38 percent opaque. It also gets a ProEntryClickListener
					// instead of the selecting listener.
					if (!TeldeFen.legacyM3uMode && pref.entries[position].toString().endsWith("(Pro)")) {
						//dim the text of Pro options
						((TextView) contentView.findViewById(R.id.custom_list_view_row_text_view)).setTextColor(0x60ffffff);
						contentView.setOnClickListener(new ProEntryClickListener(8, this));
					} else contentView.setOnClickListener(new ExclusiveCheckListener(this, position, 1));
				}
				return contentView;
			case 0:
				CustomCheckListPreference cpref = (CustomCheckListPreference) this.preference;

				// Same reuse rule as the radio rows, read from the CheckRowHolder tag.
				if (contentView != null && ((CheckRowHolder) contentView.getTag()).position != position)
					contentView = null;
				if (contentView == null) {
					// check if this is the selected item

					contentView = cpref.inflater.inflate(R.layout.custom_list_preference_row_checkbox, parent, false);
					String thisEntryValue = cpref.entryValues[position].toString();

					boolean isChecked;
					// Maps an entry value to its menu flag, e.g. shuffle reads prefMenuReqShuffle;
					// an unknown value starts unchecked.
					switch (thisEntryValue) {
						case "sort":
							isChecked = Prefs.getBoolean("prefMenuReqSort");
							break;
						case "shuffle":
							isChecked = Prefs.getBoolean("prefMenuReqShuffle");
							break;
						case "repeat":
							isChecked = Prefs.getBoolean("prefMenuReqRepeat");
							break;
						case "home":
							isChecked = Prefs.getBoolean("prefMenuReqHome");
							break;
						case "stopstart":
							isChecked = Prefs.getBoolean("prefMenuReqStopStart");
							break;
						case "equalizer":
							isChecked = Prefs.getBoolean("prefMenuReqEq");
							break;
						case "speed":
							isChecked = Prefs.getBoolean("prefMenuReqSpeed");
							break;
						case "sleep":
							isChecked = Prefs.getBoolean("prefMenuReqSleep");
							break;
						default:
							isChecked = false;
							break;
					}

					// Creating the holder also adds the checkbox to the preference's rowButtons,
					// so this runs once for each newly inflated row.
					contentView.setTag(new CheckRowHolder(this, contentView, position, isChecked));

					contentView.setClickable(true);
					contentView.setOnClickListener(new ExclusiveCheckListener(this, position, 0));
				}

				return contentView;
		}

	}
}
