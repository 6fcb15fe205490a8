package app.teldefen.ui;

import android.content.Context;

import com.teldefen.SearchResultsActivity;

public final class EmojiInitializer {
    public static EmojiInitializer instance;

    public final Context context;

    // Lazily created shared instance
    public static EmojiInitializer getInstance(Context context) {
        synchronized (EmojiInitializer.class) {
            if (instance == null) {
                instance = new EmojiInitializer(context, 0);
            }
            return instance;
        }
    }

    /**
     * Both kinds keep the application context, so the instance made by getInstance holds no
     * activity.
     */
    public EmojiInitializer(Context context, int kind) {
        switch (kind) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    /**
     * Keeps the activity itself, not its application context.
     */
    public EmojiInitializer(SearchResultsActivity searchResultsActivity) {
        this.context = searchResultsActivity;
    }
}
