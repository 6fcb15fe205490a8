/*
 * Helpers that read the main list the way a user sees it: a row's title is the text of its first
 * visible, non-empty TextView, found depth-first, and rows and quick-action entries are found by
 * matching that text. row and pick throw an AssertionError that names what was shown, so a missing
 * title stops the test at once. quickAction is pick followed by Host.settle.
 */
package com.teldefen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The tag and search tests' way to the main screen and its rows, as a user sees them. */
final class TagScreen {

    private TagScreen() {
    }

    /** A mono 16-bit WAV file of 10 s of silence. */
    static File wav(File dir, String name) throws IOException {
        return MainScreen.wav(new File(dir, name), 10, 8000, 16, 0);
    }

    /** Starts the app from the launcher on music as the storage and passes the UI selector. */
    static TeldeFenActivity start(File music) {
        return MainScreen.openPastSelector(music);
    }

    /** The titles of the rows the main list shows. */
    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < TeldeFenActivity.trackList.getChildCount(); i++) {
            titles.add(title(TeldeFenActivity.trackList.getChildAt(i)));
        }
        return titles;
    }

    /**
     * Searches depth-first: a hidden TextView counts as empty, so the search goes on to its
     * siblings, and a view that is neither a TextView nor a ViewGroup gives the empty string.
     */
    private static String title(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = title(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    /** The row whose title is title. */
    static View row(String title) {
        // indexOf takes the first match, so when titles repeat the upper row is returned; the
        // index fits getChildAt because titles walks the children in the same order.
        int i = titles().indexOf(title);
        if (i < 0) {
            throw new AssertionError(title + " not in " + titles());
        }
        return TeldeFenActivity.trackList.getChildAt(i);
    }

    /** Taps the quick-action button of the row titled title, then the entry with the text of entry. */
    static void quickAction(String title, int entry) {
        pick(title, entry);
        Host.settle();
    }

    /** As quickAction, without running the looper afterwards (the entry asks the system for a document). */
    static void pick(String title, int entry) {
        ViewGroup list = MainScreen.quickActions(row(title));
        String text = list.getContext().getString(entry);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Entries are matched by their shown text, resolved from the string resource entry,
            // not by view id.
            if (title(list.getChildAt(i)).equals(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not offered for " + title);
    }
}
