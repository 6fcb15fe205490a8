/*
 * Runnable that carries a StartupProcessorExecutor, a start Calendar and an ACRA-enabled flag, and
 * when run passes all three to one static executor method picked by mode: b for mode 0, a for any
 * other value, including negatives.
 */
package startup;

import java.util.Calendar;

import org.acra.startup.StartupProcessorExecutor;

public final class DelayedStartupTask implements Runnable {

    public final int mode;
    public final StartupProcessorExecutor executor;
    public final Calendar startTime;

    public final boolean acraEnabled;

    public DelayedStartupTask(StartupProcessorExecutor executor, Calendar startTime, boolean acraEnabled, int mode) {
        this.mode = mode;
        this.executor = executor;
        this.startTime = startTime;
        this.acraEnabled = acraEnabled;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                StartupProcessorExecutor.b(executor, startTime, acraEnabled);
                return;
            default:
                StartupProcessorExecutor.a(executor, startTime, acraEnabled);
                return;
        }
    }
}
