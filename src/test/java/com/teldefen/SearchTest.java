/*
 * Checks search from the toolbar. The query runs in a search screen, which stores its results in
 * the "## Searched ###" tag and then returns to the main screen, where they are listed. A folder
 * result opens the folder and a song result plays it. A query that matches nothing leaves the tag
 * and the list empty. The search helper waits for the background search by queuing a marker on
 * AsyncTask's serial executor.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.tags.TagStore;

/** Job 5: search from the toolbar's search view, the results listed and kept in the searched tag, then tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AnyPathObserver.class, Host.Searchables.class})
public class SearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Types query into the toolbar's search view and submits it; returns the search screen that ran. */
    private static Activity search(TeldeFenActivity activity, String query) throws InterruptedException {
        // The search item is found through the toolbar's own menu, which holds the search view.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // The size before submitting is the index at which the search screen will be recorded.
        int started = Host.activities.size();
        Host.settle();
        // SearchTask runs on AsyncTask's serial executor: what comes after it there runs once it is done.
        CountDownLatch searched = new CountDownLatch(1);
        // The latch counts down only after the earlier search task has run; await returns after 20
        // s even if it has not.
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
        searched.await(20, TimeUnit.SECONDS);
        Host.settle();
        Activity search = Host.activities.get(started).get();
        // The later assertions read the screen at the recorded index, so it must be the search
        // screen.
        assertTrue(search instanceof SearchResultsActivity);
        return search;
    }

    @Test
    public void searchListsFoldersAndSongsThatOpenOrPlay() throws Exception {
        File song1 = TagScreen.wav(tmp.getRoot(), "Rock/song1.wav");
        File song2 = TagScreen.wav(tmp.getRoot(), "Rock/song2.wav");
        TagScreen.wav(tmp.getRoot(), "Jazz/blue.wav");
        Host.mediaStore(tmp.getRoot());
        TeldeFenActivity activity = TagScreen.start(tmp.getRoot());

        search(activity, "rock");
        // The search screen has closed itself, leaving the main screen on top.
        assertEquals(activity, Host.top());
        assertEquals(Arrays.asList("Rock", "song1.wav", "song2.wav"), TagScreen.titles());
        long searched = new TagStore(activity).getTagId("## Searched ###");
        // The Rock folder, then its two songs; Jazz/blue.wav does not match "rock".
        assertEquals(Arrays.asList(song1.getParent(), song1.getPath(), song2.getPath()), new TagStore(activity).getTaggedFilePaths(searched));
        assertEquals(1, new TagStore(activity).getTagMap().size()); // the searched tag stays out of the home listing

        TagScreen.row("song2.wav").findViewById(R.id.icon).performClick();
        Host.settle();
        assertEquals(song2.getPath(), FPService.activeItemPath);
        assertTrue(FPService.mediaPlayer.playing);
        // Tapping the folder result opens that folder as the current folder, listing its songs.
        TagScreen.row("Rock").performClick();
        Host.settle();
        assertEquals(song1.getParent(), FPService.currentFolder);
        assertEquals(Arrays.asList("song1.wav", "song2.wav"), TagScreen.titles());

        // Nothing found: the search screen showed its initial title, the list and the searched tag are empty.
        Activity none = search(activity, "zzz");
        // With no matches the title keeps its initial text; the earlier results are gone from the
        // list and from the tag.
        assertEquals(activity.getString(R.string.search_title_initial), ((TextView) none.findViewById(R.id.SearchTitle)).getText().toString());
        assertTrue(TagScreen.titles().isEmpty());
        assertTrue(new TagStore(activity).getTaggedFilePaths(searched).isEmpty());
    }
}
