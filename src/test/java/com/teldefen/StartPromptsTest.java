/*
 * Walks a first start without storage permission. The main screen opens on a folder holding the
 * subfolder Album and the file b.wav. The warning's positive button leads to a permission request
 * with code 3. The test answers it itself by granting the permissions and calling
 * onRequestPermissionsResult with the same code. It then times the two tip popups with idle steps:
 * each is gone 2.5 s after showing, and the second appears within 0.5 s after that.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.PopupWindow;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A first start without storage permission: the warning, the permission request, then the two tips. */
@RunWith(RobolectricTestRunner.class)
public class StartPromptsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void permissionPromptThenFirstStartTips() throws Exception {
        File root = tmp.getRoot();
        // The subfolder and the file give the list enough rows for the tips to point at.
        MainScreen.wav(new File(root, "Album"), "a.wav");
        MainScreen.wav(root, "b.wav");
        TeldeFenActivity act = MainScreen.open(root, root.getPath());

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("The player needs access to your music files"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        // Code 3 is the code the result is sent back with further down; the asserted value and the
        // one passed to onRequestPermissionsResult must agree.
        assertEquals(3, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains("android.permission.READ_MEDIA_AUDIO"));
        // Consumes the next started activity, if any, so that start is not left queued on the
        // shadow.
        shadowOf(act).getNextStartedActivity();

        // The system answers; on a first start two tips follow, over the second row's icon and then its title.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        act.onRequestPermissionsResult(3, request.requestedPermissions, granted);
        MainScreen.idle(100);
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(first.isShowing());
        // The expected popup text is the tip string followed by "|".
        assertEquals(act.getString(R.string.popup_actionitem_tips_playentire) + "|", MainScreen.texts(first.getContentView()));
        MainScreen.idle(2500);
        assertFalse(first.isShowing());
        MainScreen.idle(500);
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // assertNotSame makes sure the second tip is a new popup and not the first one shown
        // again.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertEquals(act.getString(R.string.popup_actionitem_tips_seecontents) + "|", MainScreen.texts(second.getContentView()));
        MainScreen.idle(2500);
        assertFalse(second.isShowing());
    }
}
