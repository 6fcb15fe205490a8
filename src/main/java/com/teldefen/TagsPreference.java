/*
 * Dialog preference showing the settings_tags layout that registers itself as its own change
 * listener.
 */
package com.teldefen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

public class TagsPreference extends DialogPreference implements Preference.OnPreferenceChangeListener {

    public TagsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.settings_tags);

        setOnPreferenceChangeListener(this);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // value has changed, applied automatically if returning true
        return true;
    }
}
