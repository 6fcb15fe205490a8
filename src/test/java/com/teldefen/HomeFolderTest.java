/*
 * Drives the home-folder preference end to end. It opens Settings and taps the preference to bring
 * up FileDialog, then walks a temporary folder tree by clicking rows, selects a folder and hands
 * the picker's result back to Settings by hand. The checks follow the chosen path from the
 * picker's list and path line into Prefs. Once Settings has finished, they follow it into the
 * "app" shared preferences, so each step runs Host.settle before the next one looks at the screen.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import app.teldefen.ui.Prefs;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home folder setting opens the folder picker, which walks the storage and returns the folder that Settings keeps. */
@RunWith(RobolectricTestRunner.class)
public class HomeFolderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps the picker's row for path. */
    static void enter(FileDialog picker, String path) {
        // The row number is the index of path in itemPaths, so path has to be one of the entries
        // the picker lists. The same number serves as ListView child index, position and id, which
        // matches while the list shows its rows from the first one.
        int row = picker.itemPaths.indexOf(path);
        ListView list = picker.getListView();
        list.performItemClick(list.getChildAt(row), row, row);
        // Settling lets the picker rebuild itemPaths and its rows for the folder just entered
        // before the caller checks them.
        Host.settle();
    }

    @Test
    public void pickedFolderBecomesHome() throws Exception {
        File rock = tmp.newFolder("Rock");
        File live = tmp.newFolder("Rock", "Live");
        tmp.newFile("Rock/song.wav");
        Activity main = SettingsTest.start(tmp.getRoot());
        Settings.SettingsFragment settings = SettingsTest.open(main, R.id.prefs);
        SettingsTest.tap(settings, "prefHomeDir");
        Host.settle();
        // Settings starts the picker through the system, so after settle it is found as the top
        // activity.
        FileDialog picker = (FileDialog) Host.top();

        // Entering the root first puts the picker on a known folder, whichever folder it opened
        // on.
        enter(picker, tmp.getRoot().getPath());
        enter(picker, rock.getPath());
        // In Rock the first entry leads up to the root and is shown as "../", then comes the
        // subfolder; the plain file song.wav gets no row.
        assertEquals(Arrays.asList(tmp.getRoot().getPath(), live.getPath()), picker.itemPaths);
        assertEquals(Arrays.asList("../", "Live"), Arrays.asList(rowText(picker, 0), rowText(picker, 1)));
        enter(picker, live.getPath());
        // Live has no subfolders, so its only entry is the way back up to Rock.
        assertEquals(Arrays.asList(rock.getPath()), picker.itemPaths);
        enter(picker, rock.getPath());
        assertEquals(picker.getString(R.string.fd_path) + ": " + rock.getPath(), picker.pathView.getText().toString());
        // Select sets the picker's result, which the next step reads from the picker's shadow.
        picker.findViewById(R.id.fdButtonSelect).performClick();

        // The system hands the picker's result back to Settings.
        shadowOf(settings.getActivity()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.settle();
        // Prefs holds the value as soon as the result is received. The shared preferences file is
        // checked only after Settings has finished, and it is then that the value is found written
        // there.
        assertEquals(rock.getPath(), Prefs.getString("prefHomeDir"));
        settings.getActivity().finish();
        Host.settle();
        assertEquals(rock.getPath(), main.getSharedPreferences("app", Context.MODE_PRIVATE).getString("prefHomeDir", null));
    }

    static String rowText(FileDialog picker, int row) {
        return ((android.widget.TextView) picker.getListView().getChildAt(row).findViewById(R.id.fdrowtext)).getText().toString();
    }
}
