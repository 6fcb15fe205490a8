/*
 * Helpers the playback tests share. They write short silent tracks, seed the saved preferences a
 * folder is opened with, find a file's list row, and tap that row or one of its quick actions.
 * After each tap they let the app settle before the test reads its state. Each helper hands its
 * work to MainScreen or Host. When a row or entry can't be found, the helper fails with an
 * AssertionError naming the file or entry, so the test stops at the missing view and not on a null
 * later.
 */
package com.teldefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Audio files made by the tests, and the main screen started on one of their folders as a previous run left it. */
final class Music {

    private Music() {
    }

    /** Writes a silent 8-bit mono WAV file of the given length at a low sample rate. */
    static File wav(File file, int seconds) throws Exception {
        return MainScreen.wav(file, seconds, 200, 8, 0);
    }

    /** The app's saved state of a previous run: the UI chosen, the folder shown, no shuffle. */
    static SharedPreferences.Editor saved(File folder) {
        // Shuffle is forced off so that play order follows the list, and tests that assert which
        // track comes next get the same answer on every run.
        return MainScreen.saved(folder.getPath()).putBoolean("isShuffle", false);
    }

    /** The list row showing file, scrolled into view as the user would. */
    static View row(File file) {
        View row = MainScreen.row(file.getPath(), 20);
        if (row == null) {
            throw new AssertionError("no row for " + file);
        }
        return row;
    }

    /** Taps the view id of file's row, as the user would, and lets the app settle. */
    static void tap(File file, int id) {
        row(file).findViewById(id).performClick();
        Host.settle();
    }

    /** Opens the quick-action menu of file's row and taps the entry titled with the string text. */
    static void quickAction(File file, int text) {
        // The entry is matched by its localized title, so the string id is resolved through the
        // application's resources both for the tap and for the failure message.
        if (!MainScreen.tapEntry(MainScreen.quickActions(row(file)), RuntimeEnvironment.getApplication().getString(text))) {
            throw new AssertionError("no entry " + RuntimeEnvironment.getApplication().getString(text));
        }
        Host.settle();
    }

    /** Runs the main looper and lets the app's background work go on until done holds (at most 5 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        MainScreen.until(done, 250, 20, 20);
    }

    /** The state of the player that plays now. */
    static ShadowMediaPlayer.State state() {
        // Reads the shadow's state rather than isPlaying, so a test can tell STARTED apart from
        // the other states the shadow reports.
        return shadowOf(FPService.mediaPlayer.getActivePlayer()).getState();
    }
}
