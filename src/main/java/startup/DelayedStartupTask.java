package startup;

import java.util.Calendar;

import org.acra.startup.StartupProcessorExecutor;

/**
 * Runnable that forwards the stored executor, start time and flag to one of two static entry
 * points.
 */
public final class DelayedStartupTask implements Runnable {

    public final int mode;
    public final StartupProcessorExecutor executor;
    public final Calendar calendar;

    public final boolean force;

    public DelayedStartupTask(StartupProcessorExecutor executor, Calendar calendar, boolean force, int mode) {
        this.mode = mode;
        this.executor = executor;
        this.calendar = calendar;
        this.force = force;
    }


    @Override
    public final void run() {
        // Mode 0 calls b and every other mode calls a; both get the same three values.
        switch (mode) {
            case 0:
                final StartupProcessorExecutor executor2 = executor;
                final Calendar startTime = calendar;
                final boolean checkReportsOnApplicationStart = force;
                StartupProcessorExecutor.b(executor2, startTime, checkReportsOnApplicationStart);
                return;
            default:
                final StartupProcessorExecutor executor3 = executor;
                final Calendar startTime2 = calendar;
                final boolean checkReportsOnApplicationStart2 = force;
                StartupProcessorExecutor.a(executor3, startTime2, checkReportsOnApplicationStart2);
                return;
        }
    }
}
