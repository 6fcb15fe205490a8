/*
 * Tags and untags from a row's quick action, with Host.AnyPathObserver shadowing. It starts on a
 * Rock folder holding song1.wav, adds Road through TagStore, and enters the storage root row. The
 * tag quick action shows a dialog with one check box per tag; box finds a box by its label. The
 * test reads the results back through a fresh TagStore, with 1L as the id of Favorites, the seeded
 * tag. The run goes folder, then file, then the Favorites listing, then deleting Road from home.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tags.TagStore;

/** Job 2 of the tags: tag and untag a folder or file from its row's quick action, delete a tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AnyPathObserver.class)
public class TagAssignTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The box of the tag named tag in the check-box dialog that is showing. */
    private static CheckBox box(String tag) {
        // The latest alert dialog is taken as the one showing. Its view is a ScrollView whose only
        // child is a LinearLayout holding just CheckBoxes.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout boxes = (LinearLayout) ((ScrollView) org.robolectric.Shadows.shadowOf(dialog).getView()).getChildAt(0);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (((CheckBox) boxes.getChildAt(i)).getText().toString().equals(tag)) {
                return (CheckBox) boxes.getChildAt(i);
            }
        }
        // A missing label fails the test, with the tag name as the message.
        throw new AssertionError(tag);
    }

    @Test
    public void tagUntagFromQuickActionAndDeleteTag() throws Exception {
        File song = TagScreen.wav(tmp.getRoot(), "Rock/song1.wav");
        File rock = song.getParentFile();
        TeldeFenActivity activity = TagScreen.start(tmp.getRoot());
        long road = new TagStore(activity).insertTag("Road");
        // The root row reads "Internal " plus the temporary folder's name and the hint; tapping it
        // enters the folder.
        TagScreen.row("Internal " + tmp.getRoot().getName() + " (tap here to enter)").performClick();
        Host.settle();

        // A folder: one box per tag; checking Road tags it.
        TagScreen.quickAction("Rock", R.string.popup_actionitem_tag);
        assertFalse(box("Road").isChecked());
        box("Road").setChecked(true);
        // This reads the store right after the box changes, without settling, so the tag must be
        // stored at once.
        assertEquals(Collections.singletonList(rock.getPath()), new TagStore(activity).getTaggedFilePaths(road));

        // A file inside the folder gets Favorites.
        TagScreen.row("Rock").performClick();
        Host.settle();
        TagScreen.quickAction("song1.wav", R.string.popup_actionitem_tag);
        box("Favorites").setChecked(true);
        Host.settle();
        // 1L is the id of Favorites.
        assertEquals(Collections.singletonList(song.getPath()), new TagStore(activity).getTaggedFilePaths(1L));

        // Untagged inside the tag's own listing, the file drops out of it.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.homedir));
        Host.settle();
        TagScreen.row("Favorites").performClick();
        Host.settle();
        assertEquals(Collections.singletonList("song1.wav"), TagScreen.titles());
        TagScreen.quickAction("song1.wav", R.string.popup_actionitem_tag);
        assertTrue(box("Favorites").isChecked());
        box("Favorites").setChecked(false);
        Host.settle();
        // The tag's own listing is refreshed after the untag, so the file drops out without being
        // reopened.
        assertTrue(TagScreen.titles().isEmpty());
        assertTrue(new TagStore(activity).getTaggedFilePaths(1L).isEmpty());

        // Deleting Road takes its tagged paths along; the folder stays on disk.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.homedir));
        Host.settle();
        TagScreen.quickAction("Road", R.string.popup_actionitem_deletetag);
        // After the delete, Favorites still heads the listing.
        assertEquals(Arrays.asList("Favorites"), TagScreen.titles().subList(0, 1));
        assertFalse(TagScreen.titles().contains("Road"));
        assertTrue(new TagStore(activity).getTaggedFilePaths(road).isEmpty());
        assertTrue(rock.isDirectory());
    }
}
