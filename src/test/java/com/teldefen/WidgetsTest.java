/*
 * Robolectric test that places one widget of each provider class through ShadowAppWidgetManager,
 * plays "Alpha", and drives the widgets by clicking their inflated views. Each click is followed
 * by Host.settle, so service and widget updates land before the asserts. The steps depend on each
 * other: the skip makes b.wav current, the skip back returns to a.wav, and the final restart must
 * resume a.wav. The last part shuts playback down through a media-session custom action and checks
 * that a widget's play button brings it back.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widgets: each shows the song playing, its play button pauses and plays (STATUS_CHANGED), its skip
 * buttons skip, and once the app is shut down its play button starts the app and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ShadowAppWidgetManager widgets;

    @Test
    public void widgetsShowTheSongAndTheirButtonsPlay() throws Exception {
        Host.widgets();
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int reg41 = place(FPWidgetProvider41reg.class, R.layout.fpwidget41reg);
        int reg51 = place(FPWidgetProvider51reg.class, R.layout.fpwidget51reg);
        int bck51 = place(FPWidgetProvider51bck.class, R.layout.fpwidget51bck);
        int bck31 = place(FPWidgetProvider31bck.class, R.layout.fpwidget31bck);
        int old = place(FPWidgetProvider.class, R.layout.fpwidget);
        Playing.start(tmp.getRoot());
        Playing.play("Alpha");

        // bck31 and old are left out of the text check; bck31 is checked only by its play icon.
        for (int widget : new int[] {reg41, reg51, bck51}) {
            assertEquals("Artist A:\nAlpha", ((TextView) view(widget, R.id.song_info)).getText().toString());
        }
        assertNotNull(((ImageView) view(reg51, R.id.album_art)).getDrawable());
        // sameAs compares pixels, so the button must carry the same image as FPService's static
        // icons; while a song plays, it shows the pause icon.
        assertTrue(icon(bck31).sameAs(FPService.pauseIcon));

        click(bck31, R.id.play_button);
        assertFalse(Playing.playing());
        assertTrue(icon(reg41).sameAs(FPService.playIcon));
        // A different widget's button resumes the playback that bck31 paused, so every provider
        // must drive the same player.
        click(old, R.id.play_button);
        assertTrue(Playing.playing());
        assertTrue(icon(reg51).sameAs(FPService.pauseIcon));
        click(bck51, R.id.skip_button);
        assertEquals("b.wav", Playing.current());
        assertEquals("Artist B:\nBeta", ((TextView) view(reg41, R.id.song_info)).getText().toString());
        click(bck31, R.id.skipback_button);
        assertEquals("a.wav", Playing.current());

        // shut down from a car or the lock screen, the 4x1 widget's play button starts the app and plays
        FPService.mediaSession.getController().getTransportControls().sendCustomAction("com.teldefen.shutdown", null);
        Host.settle();
        // A null mediaPlayer shows that the shutdown finished before the restart click.
        assertNull(FPService.mediaPlayer);
        click(reg41, R.id.play_button);
        assertTrue(Playing.playing());
        assertEquals("a.wav", Playing.current());
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return widgets.createWidget(provider, layout);
    }

    private View view(int widget, int id) {
        return widgets.getViewFor(widget).findViewById(id);
    }

    /**
     * The casts expect the play button to be an ImageView holding a BitmapDrawable; any other
     * drawable throws ClassCastException.
     */
    private Bitmap icon(int widget) {
        return ((BitmapDrawable) ((ImageView) view(widget, R.id.play_button)).getDrawable()).getBitmap();
    }

    private void click(int widget, int id) {
        view(widget, id).performClick();
        Host.settle();
    }
}
