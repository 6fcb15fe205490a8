/*
 * List preference for the "prefCrossFadeStyle" key; the constructor sets the inherited
 * preferenceKey field, which getPreferenceKey returns.
 */
package com.teldefen;

import android.content.Context;
import android.util.AttributeSet;

public class XFStyleListPreference extends CustomListPreference {

    public XFStyleListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferenceKey = "prefCrossFadeStyle";
    }

    @Override
    public final String getPreferenceKey() {
        return preferenceKey;
    }

}
