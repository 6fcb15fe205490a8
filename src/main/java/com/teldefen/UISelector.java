/*
 * Activity whose only work is to show the activity_uiselector layout; its options menu is shown
 * with no items.
 */
package com.teldefen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Activity hosting the UI layout selector.
 */
public class UISelector extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uiselector);
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
