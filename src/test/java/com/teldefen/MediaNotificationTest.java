/*
 * Checks the media notification FPService posts while playing: the song's title, artist and art,
 * the MediaStyle template, the session token, the buttons and which of them show in compact view.
 * Each button is pressed through its PendingIntent, with settling in between, and the test checks
 * the player and the rebuilt notification. Preference changes show up in the next notification.
 * Dismissal removes it from the foreground until the next play, and Shutdown clears the player,
 * the notification and the service.
 */
package com.teldefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.teldefen.ui.Prefs;

/** The media notification while playing, its buttons and its dismissal. */
@RunWith(RobolectricTestRunner.class)
public class MediaNotificationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheSongWhilePlayingAndEachButtonDoesItsWork() throws Exception {
        Playing.start(tmp.getRoot());
        Playing.play("Alpha");

        Notification shown = shown();
        assertEquals("Alpha", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist A", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.getLargeIcon());
        assertEquals(Notification.MediaStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(FPService.mediaSession.getSessionToken().getToken(), shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertEquals(Arrays.asList("Previous Track", "Pause", "Next Track", "Shutdown"), titles(shown));
        // Indexes 1 and 2 are Pause and Next Track in compact view.
        assertArrayEquals(new int[] {1, 2}, shown.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        send("Pause");
        assertFalse(Playing.playing());
        Thread.sleep(500); // a play within half a second of a pause counts as a double click
        send("Play");
        assertTrue(Playing.playing());
        send("Next Track");
        assertEquals("b.wav", Playing.current());
        assertEquals("Beta", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        send("Previous Track");
        assertEquals("a.wav", Playing.current());
        assertTrue(Playing.playing());

        // previous hidden and the rewind layout chosen: the next notification follows them
        Prefs.setBoolean("prefNoPrevInNotification", true);
        Prefs.setBoolean("prefRewindInNotification", true);
        Thread.sleep(500); // a pause within half a second of a skip counts as a triple click
        send("Pause");
        // With previous hidden, the list starts at Play, so compact indexes 0 and 1 are Play and
        // Next Track.
        assertEquals(Arrays.asList("Play", "Next Track", "Shutdown"), titles(shown()));
        assertArrayEquals(new int[] {0, 1}, shown().extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));

        // dismissed, it is gone and the service leaves the foreground, until the next play
        FPService service = TeldeFen.service;
        // deleteIntent is what the system sends when the user swipes the notification away.
        shown().deleteIntent.send();
        Host.settle();
        assertNull(shown());
        assertTrue(shadowOf(service).isForegroundStopped());
        Playing.play("Alpha");
        assertNotNull(shown());

        // Shutdown must clear the player, the notification and the static service reference
        // together.
        send("Shutdown");
        assertNull(FPService.mediaPlayer);
        assertNull(shown());
        assertNull(TeldeFen.service);
    }

    /**
     * The newest notification state is the only one kept per id, so the first entry is the current
     * one, or null when none shows.
     */
    private static Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<String> titles(Notification notification) {
        return Arrays.stream(notification.actions).map(action -> action.title.toString()).toList();
    }

    /**
     * Presses the button with this exact title and settles. It throws if the current notification
     * has no such button.
     */
    private static void send(String title) throws PendingIntent.CanceledException {
        for (Notification.Action action : shown().actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }
}
