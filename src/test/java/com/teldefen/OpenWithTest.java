/*
 * Checks that a VIEW intent naming an audio file opens it: StartActivity receives a file: URI or a
 * content: URI, and the app shows the track's folder and plays it. The four launches run in order
 * on shared static state in FPService and TeldeFen, so each step's asserts depend on what the step
 * before left active. The file: launch sets the active path, the content: launch replaces it with
 * a cached copy, and the last two launches must leave that copy active. OtherApp serves the
 * content: URIs.
 */
package com.teldefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening an audio file tapped in another app: a VIEW intent on StartActivity, as a file: path and as a content: URI. */
@RunWith(RobolectricTestRunner.class)
public class OpenWithTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Another app's files: each has a display name, but no _data column with a path. */
    public static class OtherApp extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a WAV type, so the app treats each content: URI served here as
            // audio.
            return "audio/x-wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void opensTheFileFolderAndPlaysIt() throws Exception {
        File music = tmp.newFolder("music");
        new File(music, "Album").mkdir();
        // c.wav sorts ahead of d.wav in the folder, so d sits at index 1, which is why
        // lastNotifiedIndex must be 1 below.
        LauncherStartTest.wav(new File(music, "Album/c.wav"));
        String d = LauncherStartTest.wav(new File(music, "Album/d.wav"));
        Host.storage(music);
        Context context = RuntimeEnvironment.getApplication();

        // A file: path, on a first start: through the UI selector, which hands the file on; its row is the one notified.
        Activity top = Host.launch(view(context, Uri.fromFile(new File(d))));
        // On a first start the launch lands on the UI selector, and tapping its button must carry
        // the intent's file on to the main screen.
        top.findViewById(R.id.uiselectedbutton).performClick();
        Host.settle();
        // The selector has been replaced by the main screen, so the top activity is fetched again
        // before its list is read.
        top = Host.top();
        assertEquals(Arrays.asList("c.wav", "d.wav"), LauncherStartTest.titles(top));
        assertEquals(d, FPService.activeItemPath);
        assertTrue(FPService.mediaPlayer.playing);
        assertEquals(1, TeldeFen.service.lastNotifiedIndex);

        // A content: URI with no path behind it: the file is copied to the cache and played from there.
        Uri content = Uri.parse("content://com.other.files/item/song.wav");
        // The provider must be registered before the launch so the app's display-name query finds
        // it, and the stream registered next is what the app reads to make its copy.
        Robolectric.setupContentProvider(OtherApp.class, "com.other.files");
        byte[] bytes = Files.readAllBytes(new File(d).toPath());
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(bytes));
        top = Host.launch(view(context, content));
        // The copy is expected directly under the cache directory, named after the display name,
        // and byte for byte equal to the source.
        File copy = new File(context.getCacheDir(), "song.wav");
        assertEquals(Arrays.asList("song.wav"), LauncherStartTest.titles(top));
        assertEquals(copy.getPath(), FPService.activeItemPath);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertTrue(FPService.mediaPlayer.playing);

        // A URI with no file name opens nothing new: the main screen comes back as it was.
        top = Host.launch(view(context, Uri.parse("content://com.other.files/")));
        // The app stays on TeldeFenActivity with the earlier copy still active, and pendingPlay
        // being false shows that no play was left waiting.
        assertTrue(top instanceof TeldeFenActivity);
        assertEquals(Arrays.asList("song.wav"), LauncherStartTest.titles(top));
        assertEquals(copy.getPath(), FPService.activeItemPath);
        assertFalse(TeldeFen.pendingPlay);

        // A content: URI whose copy fails opens nothing new either: no empty or partial copy is played.
        Uri broken = Uri.parse("content://com.other.files/item/broken.wav");
        // Every read throws, so the copy fails on its very first byte.
        shadowOf(context.getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        top = Host.launch(view(context, broken));
        assertEquals(Arrays.asList("song.wav"), LauncherStartTest.titles(top));
        assertEquals(copy.getPath(), FPService.activeItemPath);
    }

    private static Intent view(Context context, Uri uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*").setClassName(context, StartActivity.class.getName());
    }
}
