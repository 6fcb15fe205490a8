/*
 * Shows a fixed screen from the activity_android7_support_warning layout when created, with no
 * other logic or state.
 */
package com.teldefen;

import android.app.Activity;
import android.os.Bundle;

public class Android7SupportWarning extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, before the content view is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android7_support_warning);
    }
}
