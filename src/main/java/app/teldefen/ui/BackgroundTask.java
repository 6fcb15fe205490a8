/*
 * Base type for background jobs: a Callable that also declares a separate no-argument doWork
 * method.
 */
package app.teldefen.ui;

import java.util.concurrent.Callable;

public abstract class BackgroundTask implements Callable {
    public abstract void doWork();
}
