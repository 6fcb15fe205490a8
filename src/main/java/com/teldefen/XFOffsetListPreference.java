/*
 * List preference for the "prefCrossFadeOffset" key; the constructor sets the inherited
 * preferenceKey field, which getPreferenceKey returns.
 */
package com.teldefen;

import android.content.Context;
import android.util.AttributeSet;

public class XFOffsetListPreference extends CustomListPreference {

    public XFOffsetListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferenceKey = "prefCrossFadeOffset";
    }

    @Override
    public final String getPreferenceKey() {
        return preferenceKey;
    }

}
