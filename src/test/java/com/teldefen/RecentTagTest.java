/*
 * Checks the recent tag. Playing a track from the tag-browsing screen records its path under "##
 * Recent ###". The home listing shows the recents entry only while prefEnableRecent is on. The
 * periodic job registered with JobScheduler trims the tag to its newest entries. The job's service
 * class is read from the pending JobInfo and built through Robolectric, so the test runs it
 * without naming it.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import app.tags.TagStore;
import app.teldefen.ui.Prefs;

/** Job 4 of the tags: a played track goes to the recent tag, shown by prefEnableRecent; FPJob keeps the last 100. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AnyPathObserver.class)
public class RecentTagTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playedTracksGoToRecentAndTheJobKeepsTheLast100() throws Exception {
        File song = TagScreen.wav(tmp.getRoot(), "Rock/song1.wav");
        TeldeFenActivity activity = TagScreen.start(tmp.getRoot());
        // Enters the storage root, then the Rock folder, then taps the song's icon to play it;
        // each tap is settled before the next row is looked up.
        TagScreen.row("Internal " + tmp.getRoot().getName() + " (tap here to enter)").performClick();
        Host.settle();
        TagScreen.row("Rock").performClick();
        Host.settle();
        TagScreen.row("song1.wav").findViewById(R.id.icon).performClick();
        Host.settle();
        long recent = new TagStore(activity).getTagId("## Recent ###");
        // One play yields exactly one recent path.
        assertEquals(Collections.singletonList(song.getPath()), new TagStore(activity).getTaggedFilePaths(recent));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.homedir));
        Host.settle();
        // R.id.homedir rebuilds the home listing, so the recents entry is checked after each
        // rebuild.
        assertTrue(TagScreen.titles().contains(activity.getString(R.string.recents_tagname)));
        Prefs.setBoolean("prefEnableRecent", false);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.homedir));
        Host.settle();
        assertFalse(TagScreen.titles().contains(activity.getString(R.string.recents_tagname)));

        // 104 more plays; the hourly job that FPService scheduled, run as the system runs it, drops the 5 oldest.
        List<String> played = new ArrayList<>(Collections.singletonList(song.getPath()));
        // These 104 paths go straight into the tag through TagStore without being played, giving
        // 105 entries with song1 first.
        for (int i = 0; i < 104; i++) {
            File file = tmp.newFile("t" + i + ".wav");
            new TagStore(activity).addTaggedFile(file.getPath(), recent);
            played.add(file.getPath());
        }
        // Index 0 is taken as the one pending job.
        JobInfo job = ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        // 3,600,000 ms is one hour.
        assertEquals(3600000, job.getIntervalMillis());
        JobService service = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        assertFalse(service.onStartJob(null)); // its work is done when it returns
        // 105 minus 100 drops indices 0 to 4, so the survivors are indices 5 to 104 in insertion
        // order.
        assertEquals(played.subList(5, 105), new TagStore(activity).getTaggedFilePaths(recent));
    }
}
