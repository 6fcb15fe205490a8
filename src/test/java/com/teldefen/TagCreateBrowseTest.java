/*
 * Creates Road through the add-tag dialog, under Host.AnyPathObserver shadowing, then checks that
 * a third tag is refused without Pro. It tags songs from two folders to Road directly through
 * TagStore and opens Road. Opening a tag row sets FPService.currentFolder to "#" plus the tag name
 * and lists the tagged files. Tapping the row's icon from home instead plays the whole tag,
 * through a recursive playlist of both files.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tags.TagStore;

/** Job 1 of the tags: create a tag from the menu (the Pro gate), list it at home, open it and play it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AnyPathObserver.class)
public class TagCreateBrowseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addTagFromMenuThenOpenAndPlayIt() throws Exception {
        File rock = TagScreen.wav(tmp.getRoot(), "Rock/song1.wav");
        File jazz = TagScreen.wav(tmp.getRoot(), "Jazz/blue.wav");
        TeldeFenActivity activity = TagScreen.start(tmp.getRoot());

        shadowOf(activity).clickMenuItem(R.id.addtag);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Road");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Tags head the home listing, with seeded Favorites first; subList(0, 2) ignores the
        // folder rows after them.
        assertEquals(Arrays.asList("Favorites", "Road"), TagScreen.titles().subList(0, 2));

        // Two tags (the seeded Favorites and Road): without Pro a third is refused with the upgrade message.
        shadowOf(activity).clickMenuItem(R.id.addtag);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(activity.getString(R.string.popup_upgrade_pro)));
        // The count is still 2, so the refused attempt stored no tag.
        assertEquals(2, new TagStore(activity).getTagMap().size());

        TagStore store = new TagStore(activity);
        long road = store.getTagId("Road");
        store.addTaggedFile(rock.getPath(), road);
        store.addTaggedFile(jazz.getPath(), road);
        TagScreen.row("Road").performClick();
        Host.settle();
        assertEquals("#Road", FPService.currentFolder);
        // blue.wav comes before song1.wav even though it was tagged second, so the listing is in
        // name order.
        assertEquals(Arrays.asList("blue.wav", "song1.wav"), TagScreen.titles());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.homedir));
        Host.settle();
        // Tapping the icon rather than the row plays the tag instead of opening it.
        TagScreen.row("Road").findViewById(R.id.icon).performClick();
        Host.settle();
        assertEquals(2, FPService.getRecursivePlaylist().size());
        assertTrue(FPService.getRecursivePlaylist().contains(FPService.currentItem.path));
        assertTrue(FPService.mediaPlayer.playing);
    }
}
