/*
 * Shared helpers for the Robolectric tests. They write silent PCM WAV files byte by byte, save the
 * preferences a previous run would leave, point the host at a test folder and launch the app. They
 * also find list rows and quick-action entries, and drive the main looper. Most tests call wav,
 * then open or openPastSelector, then row, until or idle, and check static state on the activity
 * and service. Because open commits preferences before launching, any extra settings must go into
 * the editor it is given.
 */
package com.teldefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.teldefen.ui.TrackViewHolder;

/**
 * Opens the main screen as a previous run left it (UI chosen, a folder saved), or past the UI selector, on a folder
 * made by the test; the audio files, rows, quick actions and waits the helpers of all the tests share.
 */
public final class MainScreen {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private MainScreen() {
    }

    /** A silent WAV file of a minute: a header and 1000 8-bit samples a second. */
    static File wav(File dir, String name) throws IOException {
        // 60 s × 1000 samples × 8 bits / 8 gives 60000 data bytes, all 0.
        return wav(new File(dir, name), 60, 1000, 8, 0);
    }

    /**
     * A mono PCM WAV file of seconds, rate samples a second of bits (8 or 16) each, every byte of them sample; the
     * chunks given (e.g. a LIST of tags) follow the data.
     */
    public static File wav(File file, int seconds, int rate, int bits, int sample, byte[]... chunks) throws IOException {
        // Creates missing folders such as Album so the stream can open, and ignores whether they
        // already exist.
        file.getParentFile().mkdirs();
        // Data size in bytes: for example 5 s at 8000 Hz and 16 bits is 5 × 8000 × 16 / 8 = 80000.
        byte[] data = new byte[seconds * rate * bits / 8];
        Arrays.fill(data, (byte) sample);
        // The 16-byte fmt body in WAV order: PCM format 1, one channel, sample rate, byte rate
        // (rate × bits / 8), block align (bits / 8) and bits per sample, all little-endian.
        ByteBuffer format = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * bits / 8).putShort((short) (bits / 8)).putShort((short) bits);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The RIFF body is "WAVE", then the fmt, data and extra chunks, with the extras joined
            // by an empty-id chunk that adds no header.
            out.write(chunk("RIFF", "WAVE".getBytes(StandardCharsets.US_ASCII), chunk("fmt ", format.array()), chunk("data", data),
                    chunk("", chunks)));
        }
        return file;
    }

    /** A RIFF chunk: its id, the size of parts, the parts one after the other and a pad byte to an even size; an empty id, the parts alone. */
    public static byte[] chunk(String id, byte[]... parts) {
        int size = Arrays.stream(parts).mapToInt(part -> part.length).sum();
        // A header is 8 bytes plus one pad byte when size is odd, e.g. a 3-byte part gives 8 + 3 +
        // 1 = 12, and the pad stays 0. With an empty id, the buffer is just the parts.
        ByteBuffer out = ByteBuffer.allocate(id.isEmpty() ? size : 8 + size + size % 2).order(ByteOrder.LITTLE_ENDIAN);
        if (!id.isEmpty()) {
            // The id is written as ASCII bytes, and the size covers the parts only, excluding
            // header and pad.
            out.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(size);
        }
        for (byte[] part : parts) {
            out.put(part);
        }
        return out.array();
    }

    /** The preferences a previous run left: the UI chosen, the folder shown. */
    public static SharedPreferences.Editor saved(String path) {
        Context context = RuntimeEnvironment.getApplication();
        // Returned uncommitted so callers can add more settings. prefUILayout 1 skips the UI
        // selector and path is the folder reopened.
        return context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("prefUILayout", 1).putString("path", path);
    }

    /** Saves the preferences a previous run left (the UI chosen, the folder shown), then launches the app from the launcher. */
    static TeldeFenActivity open(File storage, String path) {
        return open(storage, saved(path));
    }

    /** Saves the preferences saved, makes storage the device's storage and launches the app from the launcher; returns the main screen. */
    public static TeldeFenActivity open(File storage, SharedPreferences.Editor saved) {
        // commit writes synchronously, so the activity sees the settings when it starts.
        saved.commit();
        Host.storage(storage);
        return (TeldeFenActivity) Host.launchFromLauncher();
    }

    /** Launches the app from the launcher on storage as on a first run and passes the UI selector; returns the main screen. */
    static TeldeFenActivity openPastSelector(File storage) {
        Host.storage(storage);
        // Without saved preferences the UI selector comes first, and its button leads on to the
        // main screen, which Host.top returns after settling.
        Host.launchFromLauncher().findViewById(R.id.uiselectedbutton).performClick();
        Host.settle();
        return (TeldeFenActivity) Host.top();
    }

    /** The holder of the list row showing position, as last laid out. */
    static TrackViewHolder row(int position) {
        // findViewByPosition gives null for a row not laid out, so callers must have scrolled it
        // into view. The holder is read from the view's tag.
        View view = TeldeFenActivity.trackList.getLayoutManager().findViewByPosition(position);
        return view == null ? null : (TrackViewHolder) view.getTag();
    }

    /** The list row of the item with this path, scrolled into view as the user would, after ms of the main looper; null when none shows. */
    public static View row(String path, long ms) {
        RecyclerView list = TeldeFenActivity.trackList;
        int position = TeldeFenActivity.playlistItems.indexOf(path);
        // Scrolling lays out only as the looper runs, so the holder is looked up after idle.
        list.scrollToPosition(position);
        idle(ms);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Taps the quick-action button of row; returns the entries of the menu it opens. */
    public static ViewGroup quickActions(View row) {
        row.findViewById(R.id.iconCtrl).performClick();
        // The menu is a popup window, so its content is read from the latest one the application
        // shows.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The text of a quick-action menu's entry (its last view). */
    public static String entryText(View entry) {
        ViewGroup views = (ViewGroup) entry;
        // Relies on the entry's text being its last child view.
        return ((TextView) views.getChildAt(views.getChildCount() - 1)).getText().toString();
    }

    /** Taps the entry of the quick-action menu that shows text; false when none does. */
    public static boolean tapEntry(ViewGroup entries, String text) {
        // Only the first entry with matching text is tapped.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (entryText(entries.getChildAt(i)).equals(text)) {
                entries.getChildAt(i).performClick();
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        // Moves the looper clock on by ms, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while the app's background work goes on, until done holds (at most a few seconds). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 30 ms sleep and 100 ms of looper time, so about 3 s of real time.
        // The extra idle runs work posted by the step that made done true.
        until(done, 100, 30, 100);
        idle(100);
    }

    /** Until done holds, at most tries times: lets the app's background work go on for sleep ms, then runs the main looper for ms. */
    static void until(BooleanSupplier done, int tries, long sleep, long ms) throws InterruptedException {
        // done is tested before each round, so nothing runs if it already holds. Running out of
        // tries is not an error, and the caller's assertions decide.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(sleep);
            idle(ms);
        }
    }

    /** The texts that view and the views in it show, one after the other. */
    static String texts(View view) {
        // Each text ends with "|", so a group holding "a" and "b" gives "a|b|". Views that are
        // neither text nor groups add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
