/*
 * Builds a two-track storage in a folder and drives the app through its first start onto the main
 * screen. It then hands FPService's media session to Host so tests can send it commands. start
 * must run first, because play, tap, playing and current all read the list and FPService state it
 * sets up. Rows are found by any text they show. When no row matches, the failure lists every
 * visible row's texts, so a missing title can be seen in the message.
 */
package com.teldefen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app as a user starts it on a storage of two tagged audio files (a.wav "Alpha" by "Artist A", b.wav "Beta" by
 * "Artist B", 5 minutes each) with a folder cover: launched, the main screen chosen, the storage opened, a file's
 * play icon tapped. Its media session is then served as the system's session service would.
 */
final class Playing {

    /** Kept, so the level set by Host.storage holds. */
    private static final java.util.logging.Logger TAGS = java.util.logging.Logger.getLogger("org.jaudiotagger");

    private Playing() {
    }

    /** Makes the storage in dir and starts the app on it; returns the main screen showing the storage's files. */
    static Activity start(File dir) throws IOException {
        wav(new File(dir, "a.wav"), "Alpha", "Artist A");
        wav(new File(dir, "b.wav"), "Beta", "Artist B");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "folder.jpg"))) {
            // A 64 × 64 solid red bitmap is saved as the JPEG folder.jpg, which gives the storage
            // its folder cover.
            Bitmap cover = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            cover.eraseColor(Color.RED);
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Taps the selector row labelled "Internal " followed by the folder's name, and the id 0
        // makes tap click the row itself.
        tap(MainScreen.openPastSelector(dir), "Internal " + dir.getName(), 0);
        Host.mediaSession(FPService.mediaSession);
        return Host.top();
    }

    /** Taps the play icon of the row showing the song's title. */
    static void play(String title) {
        tap(Host.top(), title, R.id.icon);
    }

    /** Taps the row of the list that shows text, or the view id in it, and lets the app settle. */
    static void tap(Activity activity, String text, int id) {
        RecyclerView list = activity.findViewById(R.id.tracklist);
        StringBuilder rows = new StringBuilder();
        // Only the rows the RecyclerView has laid out are searched, so a row scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (MainScreen.texts(row).contains(text)) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                Host.settle();
                return;
            }
            rows.append(" [").append(MainScreen.texts(row)).append(']');
        }
        throw new AssertionError("no row shows " + text + ":" + rows);
    }

    static boolean playing() {
        // Answers false, with no exception, when FPService has no player yet.
        return FPService.mediaPlayer != null && FPService.mediaPlayer.playing;
    }

    /** The name of the file playing, or paused. */
    static String current() {
        // Returns only the file name, e.g. a.wav, so tests compare names without the storage path.
        return FPService.activeItemPath == null ? null : new File(FPService.activeItemPath).getName();
    }

    /** A silent WAV file of 5 minutes (8-bit mono at 1 kHz) with its title and artist in an INFO list. */
    static void wav(File file, String title, String artist) throws IOException {
        // The RIFF INFO list carries INAM for the title and IART for the artist, nested as chunks
        // inside a LIST chunk of type INFO.
        MainScreen.wav(file, 300, 1000, 8, 128, MainScreen.chunk("LIST", "INFO".getBytes(StandardCharsets.US_ASCII),
                MainScreen.chunk("INAM", title.getBytes(StandardCharsets.US_ASCII)), MainScreen.chunk("IART", artist.getBytes(StandardCharsets.US_ASCII))));
    }
}
