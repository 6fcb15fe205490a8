package app.teldefen.ui;

import android.content.Context;

import com.teldefen.SearchResultsActivity;

import res.DrawableIds;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiInitializer implements androidx.emoji2.text.i_2 {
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

    @Override
    public void a(DrawableIds context) {
        ThreadFactory threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        BlockingQueue queue = new LinkedBlockingDeque();
        // At most one worker and none kept idle: with core threads allowed to time out, the thread
        // ends after 15 s without work.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, queue, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new androidx.car.app.utils.b_2(this, context, threadPoolExecutor, 2));
    }
}
