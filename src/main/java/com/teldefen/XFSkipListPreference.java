/*
 * List preference for the "prefCrossFadeSkip" key; the constructor sets the inherited
 * preferenceKey field, which getPreferenceKey returns.
 */
package com.teldefen;

import android.content.Context;
import android.util.AttributeSet;

public class XFSkipListPreference extends CustomListPreference {

    public XFSkipListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferenceKey = "prefCrossFadeSkip";
    }

    @Override
    public final String getPreferenceKey() {
        return preferenceKey;
    }

}
