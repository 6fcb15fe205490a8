/*
 * Runs a BackgroundTask in two stages: call() on whatever thread runs this runnable, then doWork()
 * on the handler's thread. doWork() therefore sees call()'s finished work, and the two stages
 * never overlap.
 */
package app.teldefen.ui;

import android.os.Handler;

import com.teldefen.TeldeFen;

/**
 * The app's task runnable, run on a background executor: it calls the task's call() there and then
 * posts its doWork() to the handler, normally the main looper's. kind and flag do not change what
 * it does.
 */
public final class BackgroundTaskRunner implements Runnable {
    public final Handler handler;
    public final BackgroundTask task;
    public final int kind;
    public final boolean flag;

    public BackgroundTaskRunner(Handler handler, BackgroundTask task, int kind, boolean flag) {
        this.handler = handler;
        this.task = task;
        this.kind = kind;
        this.flag = flag;
    }

    /**
     * An exception thrown by call() is only logged, and doWork() is then not posted.
     */
    @Override
    public final void run() {
        final BackgroundTask task = this.task;
        try {
            // doWork is posted only when call() returns normally, so a failed call() leaves the
            // handler side untouched.
            task.call();
            // The handler picks the thread for doWork(); with the main looper's handler it may
            // safely touch views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.doWork();
                }
            });
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }
}
