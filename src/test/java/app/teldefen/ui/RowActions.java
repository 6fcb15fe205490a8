/*
 * Helpers for Robolectric UI tests. They build a music folder on disk, start the main screen with
 * that folder saved as the last one, and drive a row's play button and its quick-action popup.
 * Every action ends in settle(), which runs the main looper, takes the next activity the app asked
 * the system for, and then runs Host.settle. A test can then answer that picker or chooser itself.
 * The Scanner shadow replaces the media scanner, and its answers arrive on the main looper, so the
 * same settling delivers them.
 */
package app.teldefen.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.teldefen.FPService;
import com.teldefen.Host;
import com.teldefen.MainScreen;
import com.teldefen.R;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Opens the main screen on a folder made by the test, as a previous run left it, and uses a row's quick actions. */
final class RowActions {

    private RowActions() {
    }

    /** A silent WAV file of ten minutes (8-bit samples at 1 kHz), so that it plays on while a test runs. */
    static File wav(File dir, String name) throws IOException {
        // Taking the doc comment's figures, ten minutes at 1 kHz comes to 600,000 one-byte
        // samples.
        return MainScreen.wav(new File(dir, name), 600, 1000, 8, 0);
    }

    /** Launches the app from the launcher with storage and the folder a previous run saved; returns the main screen. */
    static TeldeFenActivity open(File storage, String path) {
        // The permissions are granted on the application before MainScreen.open creates the
        // activity, so any check made while it starts finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // The shuffle preferences are fixed in the saved state next to the folder. Folder playback
        // then runs unshuffled, whatever shuffle setting was left before.
        return MainScreen.open(storage, MainScreen.saved(path).putString("prefShufflePopup", "NoShuffle").putBoolean("isShuffle", false));
    }

    /** The list row of the item with this path, scrolled into view. */
    static View row(String path) {
        return MainScreen.row(path, 100);
    }

    /** Taps the folder row's play button and waits for the app's background reading of the tree before settling. */
    static void playFolder(String path) throws InterruptedException {
        row(path).findViewById(R.id.icon).performClick();
        // This polls at most 500 times with 10 ms sleeps, which is about five seconds. It waits
        // until the recursive playlist has entries and TeldeFen.filePaths is null again. On
        // timeout it falls through without failing and leaves the test's assertions to catch the
        // problem.
        for (int i = 0; i < 500 && (FPService.getRecursivePlaylist().isEmpty() || TeldeFen.filePaths != null); i++) {
            Thread.sleep(10);
        }
        // Runs the main-thread work that remains once the background reading is done.
        settle();
    }

    /** The texts of the popup's entries, one a line. */
    static String texts(ViewGroup menu) {
        // Each entry ends with '\n'. A menu with no children gives the empty string.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            s.append(MainScreen.entryText(menu.getChildAt(i))).append('\n');
        }
        return s.toString();
    }

    /**
     * Taps the quick action with this text on the row and lets the app settle; returns the activity it asked the
     * system for (a picker, a chooser), which the test answers in the system's place, or null.
     */
    static Intent tap(String path, String action) {
        ViewGroup menu = MainScreen.quickActions(row(path));
        // tapEntry returns false when no entry has this text, so the error below is thrown.
        if (MainScreen.tapEntry(menu, action)) {
            return settle();
        }
        // The message lists the entries that were present, which shows why the match failed.
        throw new AssertionError("no action " + action + " in\n" + texts(menu));
    }

    /** Lets the app settle; returns the activity it asked the system for meanwhile, or null. */
    static Intent settle() {
        // The looper runs first so that work posted by a click can start its activity. Only after
        // that is there something to take.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so a second settle returns null unless
        // another activity was started in the meantime.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Host.settle();
        return asked;
    }

    /** The media scanner: answers each scan on the main thread with the file's media-store URI, null for no file. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
            for (String path : paths) {
                // Each path gets its own posted callback. The listener therefore runs after
                // scanFile has returned, as with an asynchronous scanner, and only once the main
                // looper runs.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Masking with 0xffff keeps the id in 0..65535, and a path always maps to the
                    // same id. For example, a path whose hashCode is -1 gets id 65535. A path
                    // whose file is missing gets a null URI.
                    Uri uri = new File(path).exists() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path.hashCode() & 0xffff) : null;
                    // A caller that passes no listener still has its scans posted, but nothing is
                    // told.
                    if (listener != null) {
                        listener.onScanCompleted(path, uri);
                    }
                });
            }
        }
    }
}
