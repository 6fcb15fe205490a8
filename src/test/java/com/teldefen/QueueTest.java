/*
 * Exercises the play queue on a Robolectric-hosted main screen. It builds a folder of WAV files
 * with a subfolder, plays one track, and queues a track and the subfolder through row quick
 * actions. It then opens the queue screen, removes an entry with a synthetic swipe from swipeLeft,
 * and follows playback through the queued folder and back into the folder's own order. Last, it
 * toggles the two end-of-queue preferences and checks whether playback stops or goes on after the
 * last queued track.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.teldefen.ui.Prefs;
import app.teldefen.ui.Track;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queue: tracks and folders added from a row's quick action play before the folder goes on. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuedItemsPlayFirstAndTheQueueScreenRemovesThem() throws Exception {
        File folder = tmp.newFolder("A");
        // a1 is given 60 against the others' 3, so it keeps playing while the queue is built; each
        // 3-long track ends within one of the 3000 ms idles below.
        File a1 = Music.wav(new File(folder, "a1.wav"), 60);
        File a2 = Music.wav(new File(folder, "a2.wav"), 3);
        File a3 = Music.wav(new File(folder, "a3.wav"), 3);
        File a4 = Music.wav(new File(folder, "a4.wav"), 3);
        File sub = new File(folder, "sub");
        File s1 = Music.wav(new File(sub, "s1.wav"), 3);
        File s2 = Music.wav(new File(sub, "s2.wav"), 3);
        TeldeFenActivity main = MainScreen.open(tmp.getRoot(), Music.saved(folder));

        Music.tap(a1, R.id.icon);
        Music.quickAction(a3, R.string.popup_actionitem_add2queue);
        Music.quickAction(sub, R.string.popup_actionitem_add2queue);
        // Two entries: the queued folder counts as one, not as its two tracks.
        assertEquals("2", main.queueCounterButton.getText().toString());
        assertEquals(View.VISIBLE, main.queueCounterButton.getVisibility());

        main.queueCounterButton.performClick();
        Host.settle();
        QueueActivity queue = (QueueActivity) Host.top();
        RecyclerView list = queue.recyclerView;
        // Rows follow insertion order, so a3, queued first, is row 0.
        assertEquals(2, list.getChildCount());
        assertEquals(a3.getName(), ((TextView) list.getChildAt(0)).getText().toString());
        // The swipe must remove the entry from both the adapter and FPService.queue, leaving only
        // the folder's path.
        swipeLeft(list, list.getChildAt(0));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, FPService.queue.size());
        assertEquals(sub.getPath(), ((Track) FPService.queue.get(0)).path);
        queue.finish();
        Host.settle();
        // The counter on the main screen is refreshed from the shortened queue once the queue
        // screen closes.
        assertEquals("1", main.queueCounterButton.getText().toString());

        // the queued folder's tracks in order, then the folder goes on after the track that played
        Music.tap(a1, R.id.iconFF);
        // Skipping forward from a1 goes to the queued folder's first track, not to a2.
        assertEquals(s1.getPath(), FPService.activeItemPath);
        MainScreen.idle(3000);
        assertEquals(s2.getPath(), FPService.activeItemPath);
        MainScreen.idle(3000);
        // With the queue used up, play returns to the folder after the track that was playing, a1,
        // so a2 is next and the counter hides.
        assertEquals(a2.getPath(), FPService.activeItemPath);
        assertEquals(View.INVISIBLE, main.queueCounterButton.getVisibility());

        // at the queue's end: stop there, or carry on after the last queued track
        Prefs.setBoolean("prefStopOnQueueEnd", true);
        // a3 is queued while a2 plays, so it starts when a2 ends; with prefStopOnQueueEnd the
        // player is then stopped instead of going on.
        Music.quickAction(a3, R.string.popup_actionitem_add2queue);
        MainScreen.idle(3000);
        assertEquals(a3.getPath(), FPService.activeItemPath);
        MainScreen.idle(3000);
        assertFalse(FPService.mediaPlayer.isPlaying());
        Prefs.setBoolean("prefStopOnQueueEnd", false);
        // The stop preference is cleared first so only the continue preference decides what
        // follows a3.
        Prefs.setBoolean("prefContinueAfterLastQueueItem", true);
        Music.tap(a2, R.id.icon);
        Music.quickAction(a3, R.string.popup_actionitem_add2queue);
        MainScreen.idle(3000);
        assertEquals(a3.getPath(), FPService.activeItemPath);
        MainScreen.idle(3000);
        // Playback carries on in folder order after the last queued track, a3, which gives a4.
        assertEquals(a4.getPath(), FPService.activeItemPath);
    }

    /** Drags a row of the list to the left across its width, as a finger would. */
    private static void swipeLeft(RecyclerView list, View row) {
        // All events share this down time; each event time is offset from it.
        long start = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture starts 10 px inside the row's right edge, at its vertical centre.
        float x = row.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            MainScreen.idle(16);
            // Ten moves, 16 ms apart, each one tenth of the row width further left; the main
            // looper is idled between them so the list sees a paced drag.
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        // The release comes at 176 ms (10 × 16 plus one more frame), a full row width left of the
        // start.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 176, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        // Idling lets the dismiss animation finish and the removal reach the adapter before the
        // caller asserts.
        MainScreen.idle(1000);
    }
}
