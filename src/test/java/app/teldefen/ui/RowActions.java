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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldefen.FPService;
import com.teldefen.Host;
import com.teldefen.R;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Opens the main screen on a folder made by the test, as a previous run left it, and uses a row's quick actions. */
final class RowActions {

    private RowActions() {
    }

    /** A silent WAV file of ten minutes (8-bit samples at 1 kHz), so that it plays on while a test runs. */
    static File wav(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        int n = 1000 * 600;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Launches the app from the launcher with storage and the folder a previous run saved; returns the main screen. */
    static TeldeFenActivity open(File storage, String path) {
        Host.storage(storage);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("prefUILayout", 1).putString("path", path)
                .putString("prefShufflePopup", "NoShuffle").putBoolean("isShuffle", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        return (TeldeFenActivity) Host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The list row of the item with this path, scrolled into view. */
    static View row(String path) {
        RecyclerView list = TeldeFenActivity.trackList;
        int position = TeldeFenActivity.playlistItems.indexOf(path);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Taps the folder row's play button and waits for the app's background reading of the tree before settling. */
    static void playFolder(String path) throws InterruptedException {
        row(path).findViewById(R.id.icon).performClick();
        for (int i = 0; i < 500 && (FPService.getRecursivePlaylist().isEmpty() || TeldeFen.filePaths != null); i++) {
            Thread.sleep(10);
        }
        settle();
    }

    /** Taps the row's quick-action button and returns the popup's entries. */
    static ViewGroup menu(String path) {
        row(path).findViewById(R.id.iconCtrl).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ViewGroup) popup.getContentView();
    }

    /** The texts of the popup's entries, one a line. */
    static String texts(ViewGroup menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup entry = (ViewGroup) menu.getChildAt(i);
            s.append(((TextView) entry.getChildAt(entry.getChildCount() - 1)).getText()).append('\n');
        }
        return s.toString();
    }

    /**
     * Taps the quick action with this text on the row and lets the app settle; returns the activity it asked the
     * system for (a picker, a chooser), which the test answers in the system's place, or null.
     */
    static Intent tap(String path, String action) {
        ViewGroup menu = menu(path);
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup entry = (ViewGroup) menu.getChildAt(i);
            if (((TextView) entry.getChildAt(entry.getChildCount() - 1)).getText().toString().equals(action)) {
                entry.performClick();
                return settle();
            }
        }
        throw new AssertionError("no action " + action + " in\n" + texts(menu));
    }

    /** Lets the app settle; returns the activity it asked the system for meanwhile, or null. */
    static Intent settle() {
        shadowOf(Looper.getMainLooper()).idle();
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
                new Handler(Looper.getMainLooper()).post(() -> {
                    Uri uri = new File(path).exists() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path.hashCode() & 0xffff) : null;
                    if (listener != null) {
                        listener.onScanCompleted(path, uri);
                    }
                });
            }
        }
    }
}
