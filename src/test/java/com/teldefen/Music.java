package com.teldefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.teldefen.ui.TrackViewHolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Audio files made by the tests, and the main screen started on one of their folders as a previous run left it. */
final class Music {

    private Music() {
    }

    /** Writes a silent 8-bit mono WAV file of the given length at a low sample rate. */
    static File wav(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        int rate = 200;
        int size = rate * seconds;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeInt(Integer.reverseBytes(0x00010001));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(0x00080001));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        return file;
    }

    /** The app's saved state of a previous run: the UI chosen, the folder shown, no shuffle. */
    static SharedPreferences.Editor saved(File folder) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("prefUILayout", 1)
                .putString("path", folder.getPath()).putBoolean("isShuffle", false);
    }

    /** Starts the app from the launcher on storage root, showing folder; returns the main screen. */
    static TeldeFenActivity start(File root, SharedPreferences.Editor saved) {
        saved.commit();
        Host.storage(root);
        Context context = RuntimeEnvironment.getApplication();
        return (TeldeFenActivity) Host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The list row showing file, scrolled into view as the user would. */
    static View row(File file) {
        RecyclerView list = TeldeFenActivity.trackList;
        list.scrollToPosition(TeldeFenActivity.playlistItems.indexOf(file.getPath()));
        idle(20);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (file.getPath().equals(((TrackViewHolder) row.getTag()).path)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + file);
    }

    /** Taps the view id of file's row, as the user would, and lets the app settle. */
    static void tap(File file, int id) {
        row(file).findViewById(id).performClick();
        Host.settle();
    }

    /** Opens the quick-action menu of file's row and taps the entry titled with the string text. */
    static void quickAction(File file, int text) {
        row(file).findViewById(R.id.iconCtrl).performClick();
        ViewGroup entries = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < entries.getChildCount(); i++) {
            ViewGroup entry = (ViewGroup) entries.getChildAt(i);
            TextView title = (TextView) entry.getChildAt(entry.getChildCount() - 1);
            if (title.getText().toString().equals(title.getResources().getString(text))) {
                entry.performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + RuntimeEnvironment.getApplication().getString(text));
    }

    /** Runs the main looper and lets the app's background work go on until done holds (at most 5 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** The state of the player that plays now. */
    static ShadowMediaPlayer.State state() {
        return shadowOf(FPService.mediaPlayer.getActivePlayer()).getState();
    }

    /** Lets time pass on the main looper (the players' clock). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
