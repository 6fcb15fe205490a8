/*
 * Checks the rows of the main list. Tapping a track's icon plays it, and that row alone shows the
 * pause icon, progress and its buttons. The row's seek, next, previous and long-tap controls each
 * move playback. Where-was-I returns to the playing folder after browsing away. Dragging the
 * fast-scroll thumb draws the reached section's title. MainScreen.until polls for conditions that
 * the player or list reach later, so most checks follow a wait rather than a fixed delay.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.teldefen.ui.TrackViewHolder;

/** The list rows: play from a row, the playing row marked and expanded, its buttons, where-was-I, fast-scroll titles. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int positionMs() {
        // Reads the active player directly, in milliseconds.
        return FPService.mediaPlayer.getActivePlayer().getCurrentPosition();
    }

    @Test
    public void playingRowAndItsButtons() throws Exception {
        File root = tmp.getRoot();
        File sub = new File(root, "Sub");
        MainScreen.wav(sub, "s.wav");
        File a = MainScreen.wav(root, "a.wav");
        File b = MainScreen.wav(root, "b.wav");
        // Thirty more tracks, x10 to x39, make the list long enough for fast scroll and end it in
        // an "x" section.
        for (int i = 10; i < 40; i++) {
            MainScreen.wav(root, "x" + i + ".wav");
        }
        // Next and previous follow the folder's order with shuffle off.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("isShuffle", false).commit();
        TeldeFenActivity act = MainScreen.open(root, root.getPath());
        // Index 0 is the Sub folder, so a.wav is index 1.
        assertEquals(a.getPath(), TeldeFenActivity.playlistItems.get(1));

        // Tapping a track's icon plays it.
        // The new playing row first expands (its text hidden while it grows), then shows as marked.
        MainScreen.row(1).thumbnail.performClick();
        // skipNotify is set as soon as the tap starts playback and is clear again once the playing
        // row is shown.
        assertTrue(TeldeFenActivity.skipNotify);
        MainScreen.until(() -> FPService.mediaPlayer != null && FPService.mediaPlayer.playing);
        TrackViewHolder row = MainScreen.row(1);
        assertEquals(a.getPath(), FPService.activeItemPath);
        // The thumbnail holds the activity's own pause bitmap, the same instance.
        assertSame(act.pauseIcon, ((BitmapDrawable) row.thumbnail.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, row.progressView.getVisibility());
        assertEquals(View.VISIBLE, row.nextButton.getVisibility());
        assertTrue(row.subtitleView.getText().toString().contains(" kbps, "));
        assertFalse(TeldeFenActivity.skipNotify);
        // Row 2, b.wav, is not playing, so its buttons stay hidden.
        assertEquals(View.GONE, MainScreen.row(2).nextButton.getVisibility());

        // Seconds forward and back, next track, previous track, and a long tap restarting another row.
        MainScreen.idle(2000);
        int before = positionMs();
        row.seekForwardButton.performClick();
        MainScreen.idle(100);
        assertEquals("+ 15 sec", ShadowToast.getTextOfLatestToast());
        // A jump of at least 15000 ms; the back jump must then land within 1000 ms of where it
        // started.
        assertTrue(positionMs() >= before + 15000);
        row.seekBackButton.performClick();
        MainScreen.idle(100);
        assertEquals("- 15 sec", ShadowToast.getTextOfLatestToast());
        assertTrue(positionMs() < before + 1000);
        row.nextButton.performClick();
        // The wait includes row 2's progress because the previous button used next is only shown
        // on the expanded playing row.
        MainScreen.until(() -> b.getPath().equals(FPService.activeItemPath) && MainScreen.row(2).progressView.getVisibility() == View.VISIBLE);
        assertEquals(b.getPath(), FPService.activeItemPath);
        MainScreen.row(2).previousButton.performClick();
        MainScreen.until(() -> a.getPath().equals(FPService.activeItemPath));
        assertEquals(a.getPath(), FPService.activeItemPath);
        // Row 2 can be missing while the list rebinds after the track change.
        MainScreen.until(() -> MainScreen.row(2) != null);
        MainScreen.row(2).thumbnail.performLongClick();
        MainScreen.until(() -> b.getPath().equals(FPService.activeItemPath));
        assertEquals(b.getPath(), FPService.activeItemPath);
        assertTrue(FPService.mediaPlayer.playing);

        // Away from the playing folder, where-was-I brings it back.
        MainScreen.row(0).row.performClick();
        // Row 0 enters Sub, whose listing has its one track.
        MainScreen.until(() -> TeldeFenActivity.playlistItems.size() == 1);
        assertEquals(View.VISIBLE, act.whereWasIButton.getVisibility());
        act.whereWasIButton.performClick();
        MainScreen.until(() -> TeldeFenActivity.playlistItems.contains(b.getPath()));
        // The playing folder is restored, and the button hides once there.
        assertEquals(root.getPath(), FPService.currentFolder);
        assertEquals(View.INVISIBLE, act.whereWasIButton.getVisibility());

        // Dragging the fast-scroll thumb shows the title of the section reached.
        MainScreen.idle(1000);
        View list = TeldeFenActivity.trackList;
        long now = SystemClock.uptimeMillis();
        // A press 4 px from the right edge at 95% of the height lands on the fast-scroll track
        // near the list's end.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 4, list.getHeight() * 0.95f, 0));
        List<String> drawn = new ArrayList<>();
        // This Canvas keeps every string passed to drawText, so the list's draw pass reports the
        // titles it paints.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, list.getWidth() - 4, list.getHeight() * 0.95f, 0));
        // Only the section title "x" is drawn while the thumb is held.
        assertEquals(List.of("x"), drawn);
    }
}
