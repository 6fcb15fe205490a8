/*
 * Holds one Context for later use: either a lazily created shared instance that keeps the
 * application context, or a separate instance that keeps a SearchResultsActivity itself.
 */
package app.teldefen.ui;

import android.content.Context;

import com.teldefen.SearchResultsActivity;

public final class ContextHolder {
    /**
     * Only getInstance fills this; it stays set for the life of the process.
     */
    public static ContextHolder instance;

    public final Context context;

    // Lazily created shared instance
    public static ContextHolder getInstance(Context context) {
        // Locking on the class makes concurrent first calls create one instance only; any context
        // passed after the first call is ignored.
        synchronized (ContextHolder.class) {
            if (instance == null) {
                instance = new ContextHolder(context, 0);
            }
            return instance;
        }
    }

    /**
     * Both kinds keep the application context, so the instance made by getInstance holds no
     * activity.
     */
    public ContextHolder(Context context, int kind) {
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
    public ContextHolder(SearchResultsActivity searchResultsActivity) {
        this.context = searchResultsActivity;
    }
}
