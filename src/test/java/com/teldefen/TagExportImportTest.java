/*
 * Seeds the tags before start: song1 in Favorites, and the Rock folder plus blue.wav in Road.
 * Export from the Road row asks for a document with ACTION_CREATE_DOCUMENT. answerPicker plays the
 * system picker by returning a file URI, and the document then holds every tag, not just Road.
 * Road is then deleted, and the add-tag dialog's neutral button imports the document through
 * ACTION_OPEN_DOCUMENT. Road comes back with its paths, and Favorites is unchanged.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tags.TagStore;

/** Job 3 of the tags: export all tags to a document the user picks, import such a document back. */
@RunWith(RobolectricTestRunner.class)
public class TagExportImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The user picks document in the system's picker that activity asked for with action. */
    private static void answerPicker(TeldeFenActivity activity, String action, File document) {
        // Idling first lets the app make its picker request before the queues are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the system's: the host starts no activity of the app for it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Earlier for-result requests with other actions are dropped until the one carrying action
        // comes up.
        while (!action.equals(request.intent.getAction())) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        // RESULT_OK with the document's file URI as data is the answer a picker gives for a chosen
        // document.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        Host.settle();
    }

    @Test
    public void exportThenImportReplacesTheTags() throws Exception {
        File song = TagScreen.wav(tmp.getRoot(), "Rock/song1.wav");
        File jazz = TagScreen.wav(tmp.getRoot(), "Jazz/blue.wav");
        TagStore store = new TagStore(RuntimeEnvironment.getApplication());
        long road = store.insertTag("Road");
        store.addTaggedFile(song.getPath(), 1L);
        // A folder path can be tagged as well as a file.
        store.addTaggedFile(song.getParent(), road);
        store.addTaggedFile(jazz.getPath(), road);
        TeldeFenActivity activity = TagScreen.start(tmp.getRoot());

        File document = tmp.newFile("tags.txt");
        TagScreen.pick("Road", R.string.popup_actionitem_exporttag);
        answerPicker(activity, Intent.ACTION_CREATE_DOCUMENT, document);
        // Trace of the format: a tag's name on one line, then each of its paths on its own line in
        // the order they were added, with Favorites before Road.
        assertEquals(Arrays.asList("Favorites", song.getPath(), "Road", song.getParent(), jazz.getPath()),
                Files.readAllLines(document.toPath()));

        // Road goes; the add-tag dialog (one tag left, so no Pro needed) imports the document back.
        TagScreen.quickAction("Road", R.string.popup_actionitem_deletetag);
        assertFalse(TagScreen.titles().contains("Road"));
        shadowOf(activity).clickMenuItem(R.id.addtag);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        answerPicker(activity, Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(Arrays.asList("Favorites", "Road"), TagScreen.titles().subList(0, 2));
        // Road is looked up again by name, since the import may give it a new id.
        long imported = new TagStore(activity).getTagId("Road");
        // The paths come back in their exported order.
        assertEquals(Arrays.asList(song.getParent(), jazz.getPath()), new TagStore(activity).getTaggedFilePaths(imported));
        long favorites = new TagStore(activity).getTagId("Favorites");
        assertEquals(Collections.singletonList(song.getPath()), new TagStore(activity).getTaggedFilePaths(favorites));
    }
}
