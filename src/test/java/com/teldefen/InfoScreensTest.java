/*
 * Opens two small activities through Host.launch and checks the texts they show, as
 * MainScreen.texts collects them. The direct-permissions screen is expected to leave
 * prefDirectActivated off and to finish when Next is clicked. The warning screen shows only its
 * message.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.teldefen.ui.Prefs;

/** The two small screens: the direct-permissions screen with its Next button, and the old-Android warning. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private static Activity open(Class<? extends Activity> screen) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(context, screen.getName());
        // The screen must be declared in the manifest for the intent to resolve.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        return Host.launch(intent);
    }

    @Test
    public void directPermissionsAndAndroid7Warning() {
        Activity direct = open(RequestDirectPermissionsActivity.class);
        // The expected string holds the screen's texts in order, each followed by "|": the
        // message, then the button's label.
        assertEquals(direct.getString(R.string.directpermissions_text) + "|" + direct.getString(R.string.directpermissions_next) + "|",
                MainScreen.texts(direct.findViewById(android.R.id.content)));
        // Without the Pro package installed the direct mode stays off.
        assertFalse(Prefs.getBoolean("prefDirectActivated"));
        direct.findViewById(R.id.button_next).performClick();
        assertTrue(direct.isFinishing());

        Activity warning = open(Android7SupportWarning.class);
        assertEquals(warning.getString(R.string.android7_support_warning) + "|", MainScreen.texts(warning.findViewById(android.R.id.content)));
    }
}
