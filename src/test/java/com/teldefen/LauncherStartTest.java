/*
 * Runs the app twice from its launcher intent over a temporary music folder holding two WAV files
 * and a subfolder. The first run goes through the UI selector into the main screen, plays a.wav,
 * sets the service's static state to known values and exits from the menu. The second run checks
 * that the same values come back, that the main screen opens straight on the saved folder and that
 * playback resumes by itself. The static fields of FPService and TeldeFen are where the two runs
 * meet, and each action is followed by Host.settle before anything is checked.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.teldefen.ui.Track;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting the app from the launcher, and a second start that restores what the first one saved on exit. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsFromLauncherAndASecondStartRestoresWhatTheFirstSaved() throws Exception {
        File music = tmp.newFolder("music");
        new File(music, "Album").mkdir();
        String a = wav(new File(music, "a.wav"));
        String b = wav(new File(music, "b.wav"));
        // A folder outside the music storage, used only as an entry of deletedDirs.
        String hidden = tmp.newFolder("hidden").getPath();
        // Storage is set up before the first launch, so the app finds the files and their
        // durations from the start.
        Host.storage(music);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // First start: the service runs and is bound, and prefUILayout 0 puts the UI selector first.
        Activity top = Host.launch(launcher);
        // On a fresh start the launcher lands on the UI selector, and by then settle has started
        // and bound the service.
        assertTrue(top instanceof UISelector);
        assertNotNull(TeldeFen.service);
        top.findViewById(R.id.uiselectedbutton).performClick();
        Host.settle();
        // The selector's button has started the main screen, which is now the top activity.
        top = Host.top();
        // The main screen opens at "/", where the storage is a single row to tap.
        assertEquals("/", FPService.currentFolder);
        row(top, "Internal music (tap here to enter)").performClick();
        Host.settle();
        assertEquals(Arrays.asList("Album", "a.wav", "b.wav"), titles(top));
        // Tapping the row's icon, not the row itself, starts playing a.wav.
        row(top, "a.wav").findViewById(R.id.icon).performClick();
        Host.settle();
        assertTrue(FPService.mediaPlayer.playing);

        // State that other jobs keep, then the menu's exit, which saves it and shuts the app down.
        FPService.queue.add(new Track(new File(b), false));
        FPService.folderQueue = new HashMap<>();
        FPService.folderQueue.put(music.getPath(), new Vector<>(Arrays.asList(b)));
        FPService.playbackHistory.add(new PlaybackHistory(music.getPath(), a, 1200, 0, new Vector<>(Arrays.asList(a, b))));
        FPService.deletedDirs.add(hidden);
        TeldeFen.bandLevels.put((short) 0, (short) 300);
        TeldeFen.service.trackPositionHistory.put(7, 1500L);
        FPService.recursivePlaylist.add(a);
        // 3000 ms is the position the second start must report, whatever position a.wav had
        // reached.
        FPService.songPosition = 3000;
        TeldeFen.fromLastTimeOptionUsed = true;
        TeldeFen.shuffleEnabled = false;
        // After this exit through the menu and a settle, no activity is left and the service
        // reference is cleared.
        shadowOf(top).clickMenuItem(R.id.exit);
        Host.settle();
        assertNull(Host.top());
        assertNull(TeldeFen.service);

        // Second start: straight to the main screen on the saved folder, with the saved state.
        top = Host.launch(launcher);
        // This time the saved state skips the selector and the main screen opens on the saved
        // folder.
        assertTrue(top instanceof TeldeFenActivity);
        assertEquals(Arrays.asList("Album", "a.wav", "b.wav"), titles(top));
        assertEquals(a, FPService.activeItemPath);
        assertEquals(music.getPath(), FPService.playingInPath);
        assertEquals(3000, FPService.songPosition);
        assertEquals(b, ((Track) FPService.queue.get(0)).path);
        assertEquals(Arrays.asList(b), FPService.folderQueue.get(music.getPath()));
        assertEquals(1200, ((PlaybackHistory) FPService.playbackHistory.get(0)).position);
        assertEquals(Arrays.asList(hidden), FPService.deletedDirs);
        assertEquals((short) 300, TeldeFen.bandLevels.get((short) 0));
        assertEquals(1500L, TeldeFen.service.trackPositionHistory.get(7));
        assertEquals(Arrays.asList(a), FPService.recursivePlaylist);
        assertTrue(TeldeFen.fromLastTimeOptionUsed);
        assertFalse(TeldeFen.shuffleEnabled);
        // It was playing when it exited, so it plays again 2 s after the start.
        assertFalse(FPService.mediaPlayer.playing);
        // 2.1 s of real time passes beyond the 2 s delay, and settle then runs what has come due.
        Thread.sleep(2100);
        Host.settle();
        assertTrue(FPService.mediaPlayer.playing);
    }

    /** The titles of the rows that the main screen's list shows. */
    static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.tracklist);
        List<String> titles = new ArrayList<>();
        // Only rows that carry an R.id.text view are counted, in the order the list holds them;
        // rows the RecyclerView has not laid out are not children and are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.tracklist);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        // The error lists the titles that are shown, to tell a missing row from a wrongly named
        // one.
        throw new AssertionError("no row " + title + " in " + titles(activity));
    }

    /** Writes 10 s of silence as a WAV file (8 kHz, 8-bit mono) and returns its path. */
    static String wav(File file) throws IOException {
        return MainScreen.wav(file, 10, 8000, 8, 0).getPath();
    }
}
