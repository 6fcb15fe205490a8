/*
 * Robolectric test of the SD-card access flow below API 30. It forces SDK_INT to 29, turns
 * deleting on in the app's preferences and opens the main screen on a folder holding one song. It
 * then expects a dialog asking for card permissions. Accepting that dialog must start the system's
 * document-tree picker. The test returns a tree URI with read, write and persistable grants as the
 * picker's result. The URI must then appear among the persisted permissions and be stored both in
 * Prefs and in the "app" shared preferences.
 */
package app.teldefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.teldefen.TeldeFenActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a device below API 30 with deleting allowed, the main screen asks for the SD card's document tree; the tree the
 * user picks (the test picks it in the user's place) is kept with a persistable permission and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardAccessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesTheCardTreeThePickerReturns() throws Exception {
        // Set before the activity is created, so its start already sees API 29.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the preference before the launch, so the setting is present when the app
        // starts.
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("prefAllowDeleting", "on").commit();
        File music = new File(tmp.getRoot(), "Music");
        RowActions.wav(music, "a.wav");
        TeldeFenActivity activity = RowActions.open(tmp.getRoot(), music.getPath());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need External Card Permissions", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The intent the positive button caused to be started, taken by settle.
        Intent picker = RowActions.settle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // The result carries the grant flags that a picker's answer would carry, along with the
        // tree URI as its data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        RowActions.settle();

        // get(0) expects exactly the one permission this test caused. With none persisted, the
        // call fails with an index error.
        assertEquals(tree, context.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(tree.toString(), Prefs.getString("prefExtCardPermSetFor"));
        // The "" default makes a missing key fail the comparison, not pass it.
        assertEquals(tree.toString(), context.getSharedPreferences("app", Context.MODE_PRIVATE).getString("prefExtCardPermSetFor", ""));
    }
}
