/*
 * Plays a1 from a folder of two 60 s tracks and works its row controls in sequence: the play icon,
 * a seek on the progress bar, short skips, next and previous, the skip-by-default setting, and
 * deletion. NATIVE graphics mode is set so that progressBitmap holds real pixels that played() can
 * count. Each step reads the position from FPService.mediaPlayer after Host.settle or
 * MainScreen.idle, so each expected number follows from the position the previous step left.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.teldefen.ui.Prefs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Play: a tapped track plays, its row shows it and its progress, and the row and menu control it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aTappedTrackPlaysAndItsRowControlsIt() throws Exception {
        File folder = tmp.newFolder("A");
        File a1 = Music.wav(new File(folder, "a1.wav"), 60);
        File a2 = Music.wav(new File(folder, "a2.wav"), 60);
        TeldeFenActivity main = MainScreen.open(tmp.getRoot(), Music.saved(folder));

        Music.tap(a1, R.id.icon);
        assertEquals(a1.getPath(), FPService.activeItemPath);
        assertEquals(State.STARTED, Music.state());
        View row = Music.row(a1);
        // The icon's bitmap is compared by identity with the activity's pauseIcon, which shows the
        // row switched to its playing look.
        assertSame(main.pauseIcon, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pbar).getVisibility());
        int played = played(TeldeFen.progressBitmap);
        MainScreen.idle(20000);
        // After 20 s of a 60 s track about a third of the bar is coloured, and requiring more than
        // a quarter beyond the start leaves room for drawing granularity.
        assertTrue(played(TeldeFen.progressBitmap) > played + TeldeFen.progressBitmap.getWidth() / 4);

        shadowOf(main).clickMenuItem(R.id.stopstart);
        Host.settle();
        int paused = position();
        assertFalse(FPService.mediaPlayer.isPlaying());
        MainScreen.idle(5000);
        // Five idle seconds must not move the position while paused.
        assertEquals(paused, position());
        shadowOf(main).clickMenuItem(R.id.stopstart);
        Host.settle();
        assertEquals(State.STARTED, Music.state());
        // Resuming continues from the paused position, with under 2 s of drift allowed.
        assertTrue(position() >= paused && position() < paused + 2000);

        View bar = Music.row(a1).findViewById(R.id.pbar);
        long now = SystemClock.uptimeMillis();
        // A press and release at half the bar's width seeks to about 30 s of the 60 s track, and
        // the 800 ms band around 30700 absorbs the time played since.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 4, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 4, 0));
        Host.settle();
        assertEquals(30700, position(), 800);

        Music.tap(a1, R.id.iconSSF);
        // From about 30700, iconSSF must land near 46400 and iconSSB then near 32100, each within
        // 800 ms.
        assertEquals(46400, position(), 800);
        Music.tap(a1, R.id.iconSSB);
        assertEquals(32100, position(), 800);

        // the next song is the button drawn with the right-hand art
        assertSame(main.rightIcon, ((BitmapDrawable) ((ImageView) Music.row(a1).findViewById(R.id.iconFF)).getDrawable()).getBitmap());
        Music.tap(a1, R.id.iconFF);
        assertEquals(a2.getPath(), FPService.activeItemPath);
        assertTrue(position() < 2000);
        Music.tap(a2, R.id.iconFB);
        // Early in a2, iconFB goes back to a1, but after 4 s of a1 pressing it again restarts a1
        // from the start.
        assertEquals(a1.getPath(), FPService.activeItemPath);
        MainScreen.idle(4000);
        Music.tap(a1, R.id.iconFB);
        assertEquals(a1.getPath(), FPService.activeItemPath);
        assertTrue(position() < 2000);

        // With prefSkipByDefault at 1, iconFF jumps about 15 s inside the track, and only a long
        // click moves on to the next track.
        Prefs.setInt("prefSkipByDefault", 1);
        int before = position();
        Music.tap(a1, R.id.iconFF);
        assertEquals(a1.getPath(), FPService.activeItemPath);
        assertEquals(before + 15000, position(), 1500);
        Music.row(a1).findViewById(R.id.iconFF).performLongClick();
        Host.settle();
        assertEquals(a2.getPath(), FPService.activeItemPath);

        // the active track deleted from its row: the next one becomes active
        Music.tap(a1, R.id.icon);
        Music.quickAction(a1, R.string.popup_actionitem_deletefile);
        assertFalse(a1.exists());
        assertEquals(a2.getPath(), FPService.activeItemPath);
    }

    private static int position() {
        return FPService.mediaPlayer.getPosition();
    }

    /** The width of the played part of the progress bar, in pixels of the accent colour. */
    private static int played(Bitmap bar) {
        int count = 0;
        for (int x = 0; x < bar.getWidth(); x++) {
            // One pixel row is sampled, one pixel below a quarter of the bitmap's height, and only
            // exact matches with accentColor are counted.
            if (bar.getPixel(x, (int) (bar.getHeight() * 0.25f) + 1) == TeldeFenActivity.accentColor) {
                count++;
            }
        }
        return count;
    }
}
