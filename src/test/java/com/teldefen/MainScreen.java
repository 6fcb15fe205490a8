package com.teldefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.teldefen.ui.TrackViewHolder;

/** Opens the main screen as a previous run left it (UI chosen, a folder saved), on a folder made by the test. */
final class MainScreen {

    private MainScreen() {
    }

    /** A silent WAV file of a minute: a header and 1000 8-bit samples a second. */
    static File wav(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        int n = 60 * 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Saves the preferences a previous run left (the UI chosen, the folder shown), then launches the app from the launcher. */
    static TeldeFenActivity open(File storage, String path) {
        Host.storage(storage);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("prefUILayout", 1).putString("path", path).commit();
        return (TeldeFenActivity) Host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The holder of the list row showing position, as last laid out. */
    static TrackViewHolder row(int position) {
        View view = TeldeFenActivity.trackList.getLayoutManager().findViewByPosition(position);
        return view == null ? null : (TrackViewHolder) view.getTag();
    }

    /** Runs the main looper for ms of its clock. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while the app's background work goes on, until done holds (at most a few seconds). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle(100);
        }
        idle(100);
    }

    /** The texts that view and the views in it show, one after the other. */
    static String texts(View view) {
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
