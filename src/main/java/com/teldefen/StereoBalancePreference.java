/*
 * Dialog preference that shows the settings_audio_balance layout with standard OK and Cancel
 * buttons and no dialog icon.
 */
package com.teldefen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class StereoBalancePreference extends DialogPreference {
    public StereoBalancePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.settings_audio_balance);

        setPositiveButtonText(getContext().getString(android.R.string.ok));
        setNegativeButtonText(getContext().getString(android.R.string.cancel));

        setDialogIcon(null);
    }
}
