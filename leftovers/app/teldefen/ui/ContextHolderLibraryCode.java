// Library code moved out of src/main/java/app/teldefen/ui/ContextHolder.java and kept out of the build: emoji2's
// EmojiCompatInitializer.BackgroundDefaultLoader.load (the MetadataRepoLoader that ContextHolder implemented as
// androidx.emoji2.text.i_2), which the program never calls. Lines are unchanged but for the callback's library type; this file
// does not compile on its own.
package app.teldefen.ui;

import androidx.emoji2.text.EmojiCompat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// the MetadataRepoLoader method
    @Override
    public void a(EmojiCompat.MetadataRepoLoaderCallback context) {
        ThreadFactory threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        BlockingQueue queue = new LinkedBlockingDeque();
        // At most one worker and none kept idle: with core threads allowed to time out, the thread
        // ends after 15 s without work.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, queue, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new androidx.car.app.utils.b_2(this, context, threadPoolExecutor, 2));
    }
