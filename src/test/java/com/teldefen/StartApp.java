/*
 * Launches the app in Robolectric for a manual look and reports what it shows. The device storage
 * is pointed at the music folder, and the start intent is built. Host launches the intent, and
 * each -Dtap id is clicked in order. The resulting top activity is reported by walking its view
 * tree with findList and texts, and its decor view is drawn into a bitmap.
 */
package com.teldefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as Android would, on the folder given as -Dmusic=DIR as the device's
 * storage, prints the resumed activity and the rows its list shows, and writes a PNG of the screen to target/ (a
 * phone's xxhdpi screen).
 * -Dopen=FILE delivers a VIEW intent for that file instead of the launcher intent; -Dtap=ID[,ID...] then taps the
 * views with those ids, one after the other, as the user would (e.g. uiselectedbutton, the UI selector's start button).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without -Dmusic, a folder named music under the working directory is used. It is made
        // absolute so the storage gets a full path.
        File music = new File(System.getProperty("music", "music")).getAbsoluteFile();
        Host.storage(music);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String open = System.getProperty("open");
        if (open != null && !open.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(new File(open).getAbsoluteFile()), "audio/*")
                    .setClassName(context, StartActivity.class.getName());
        }
        Activity top = Host.launch(intent);
        // An absent -Dtap gives "", which splits into one empty string that the isEmpty check
        // skips.
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.isEmpty() && top != null) {
                System.out.println("Tap " + tap + " on " + top.getClass().getName());
                // getIdentifier turns the name into the app package's id at run time, so ids are
                // given by their resource names.
                top.findViewById(top.getResources().getIdentifier(tap, "id", top.getPackageName())).performClick();
                Host.settle();
                // The top activity is read again after each tap because the tap may have opened
                // another screen; the next id is looked up there.
                top = Host.top();
            }
        }
        System.out.println("Resumed activity: " + (top == null ? "none" : top.getClass().getName()));
        if (top == null) {
            return;
        }
        View root = top.getWindow().getDecorView();
        ViewGroup list = findList(root);
        if (list != null) {
            System.out.println("Its list shows " + list.getChildCount() + " rows:");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + texts(list.getChildAt(i)).trim());
            }
        }
        File png = new File("target/start-screen.png");
        // Math.max(1, …) keeps the bitmap size positive when the decor view reports 0 width or
        // height, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * A depth-first search in child-index order that returns the first RecyclerView or AbsListView
     * it meets, or null when the tree has none.
     */
    private static ViewGroup findList(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins the texts of visible, non-empty TextViews in tree order, each followed by " | ". For
     * example, a row with title "a.wav" and a hidden subtitle gives "a.wav | ", which the caller
     * trims to "a.wav |".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 || view.getVisibility() != View.VISIBLE ? "" : text + " | ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
