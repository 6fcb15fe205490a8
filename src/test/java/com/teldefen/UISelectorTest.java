package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UI selector of a first start: the layout picked is stored in prefUILayout and themes the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UISelectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedLayoutIsStoredAndThemesTheMainScreen() throws Exception {
        File music = tmp.newFolder("music");
        LauncherStartTest.wav(new File(music, "a.wav"));
        Host.storage(music);
        Context context = RuntimeEnvironment.getApplication();
        Activity top = Host.launchFromLauncher();
        assertTrue(top instanceof UISelector);

        top.findViewById(R.id.radioButton3).performClick();
        top.findViewById(R.id.uiselectedbutton).performClick();
        Host.settle();
        assertEquals(3, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("prefUILayout", 0));
        top = Host.top();
        assertTrue(top instanceof TeldeFenActivity);
        TypedValue primary = new TypedValue();
        top.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xff1565c0, primary.data);
    }
}
