/*
 * Robolectric test of a first start from the launcher, with one WAV in a temporary storage folder.
 * The launcher opens UISelector, and choosing the third radio button and confirming must store 3
 * under prefUILayout in the "app" preferences. The TeldeFenActivity that follows must resolve
 * colorPrimary to that look's colour, and the toolbar's expanded search field must show white text
 * and hint.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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

        // The radio button is clicked before the confirm button, so the choice is already set when
        // the confirm click saves it.
        top.findViewById(R.id.radioButton3).performClick();
        top.findViewById(R.id.uiselectedbutton).performClick();
        Host.settle();
        // getInt defaults to 0 here, so a missing key fails the check rather than passing by
        // chance.
        assertEquals(3, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("prefUILayout", 0));
        top = Host.top();
        assertTrue(top instanceof TeldeFenActivity);
        TypedValue primary = new TypedValue();
        top.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xff1565c0, primary.data);

        // The toolbar is dark in every look: its search field's text and hint are light there too.
        MenuItem search = ((Toolbar) top.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        TextView field = search.getActionView().findViewById(R.id.search_src_text);
        assertEquals(0xffffffff, field.getCurrentTextColor());
        // OR-ing in 0xff000000 ignores the hint colour's alpha, so a translucent white hint also
        // passes; only its red, green and blue must be full.
        assertEquals(0xffffffff, field.getCurrentHintTextColor() | 0xff000000);
    }
}
