/*
 * Checks the internal volume overlay and the queue counter on a main screen opened on a temporary
 * folder holding one track. The volume controls appear only because prefEnableInternalVolume is
 * committed before the screen opens. The volume part drives the slider with real touch events and
 * follows the badge's timing with idle steps. The queue part queues the track through its row's
 * quick-action popup, then follows the counter to QueueActivity.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The overlays over the list: the internal volume button, slider and badge; the queue counter. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void volumeSliderAndQueueCounter() throws Exception {
        File root = tmp.getRoot();
        MainScreen.wav(root, "a.wav");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("prefEnableInternalVolume", true).commit();
        TeldeFenActivity act = MainScreen.open(root, root.getPath());

        // The volume button opens the slider; dragging it sets the music volume and shows the percentage for a second.
        assertEquals(View.VISIBLE, act.volumeUpButton.getVisibility());
        act.volumeUpButton.performClick();
        SeekBar slider = act.volumeSlider;
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Lets the slider lay out first, because the touch position below is computed from its
        // width and padding.
        MainScreen.idle(100);
        long now = SystemClock.uptimeMillis();
        // Maps step 7 to an x inside the padded track: left padding plus track width times 7 over
        // max, so with max 15 and a 300 px track x lands 140 px past the padding.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 7f / slider.getMax();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        AudioManager audio = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The stream volume is compared with the progress the touch produced, so the check holds
        // even if the touch point rounds to a neighbouring step.
        assertEquals(slider.getProgress(), volume);
        assertEquals(View.VISIBLE, act.internalVolumeView.getVisibility());
        // The badge shows the integer percent of the maximum, e.g. volume 7 of 15 gives 700 / 15 =
        // 46%.
        assertEquals(volume * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%", act.volumeLabel.getText().toString());
        // At 900 ms the badge is still shown and 200 ms later it is hidden, which brackets its
        // one-second display.
        MainScreen.idle(900);
        assertEquals(View.VISIBLE, act.internalVolumeView.getVisibility());
        MainScreen.idle(200);
        assertEquals(View.INVISIBLE, act.internalVolumeView.getVisibility());

        // A track queued from its row's quick actions shows the counter; tapping it opens the queue.
        assertEquals(View.INVISIBLE, act.queueCounterButton.getVisibility());
        MainScreen.row(0).quickActionButton.performClick();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) actions.getContentView();
        // The last entry of the quick-action popup is the one that queues the track, so adding an
        // entry after it would change what this tap does.
        items.getChildAt(items.getChildCount() - 1).performClick();
        MainScreen.idle(200);
        assertEquals(View.VISIBLE, act.queueCounterButton.getVisibility());
        assertEquals("1", act.queueCounterButton.getText().toString());
        act.queueCounterButton.performClick();
        assertEquals(QueueActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
