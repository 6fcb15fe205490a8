/*
 * Starts one stage of a CrossfadePlayer fade from a timer thread by scheduling a FadeTask on a new
 * java.util.Timer. Any timer already held in the player slot being used is cancelled first. Each
 * FadeTask repeats every CrossfadePlayer.fadeStep milliseconds with no initial delay, and nothing
 * is scheduled when fadeStep is zero or negative. Mode 1 always reports track completion first,
 * but modes 1 and 2 schedule nothing once the player's completeScheduled flag is set.
 */
package app.teldefen.ui;

import android.os.Looper;

import com.teldefen.TeldeFen;

import java.util.Timer;
import java.util.TimerTask;

/**
 * mode 0 starts FadeTask 0 on fadeOutTimer. mode 1 reports completion, then starts FadeTask 1 on
 * fadeOutTimer. Other modes start FadeTask 2 on fadeInTimer.
 */
public final class TimerScheduleTask extends TimerTask {
    public final CrossfadePlayer player;
    public final int mode;

    public TimerScheduleTask(final CrossfadePlayer player, final int mode) {
        super();
        this.mode = mode;
        this.player = player;
    }

    public static int count = 1;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Looper.prepare throws if the thread already has a Looper, hence the check; a
                // Timer's thread starts without one.
                if (Looper.myLooper() == null)
                    Looper.prepare();

                final FadeTask task = new FadeTask(0, this);

                // The old timer is cancelled before being replaced, so two tasks never run on
                // fadeOutTimer at once.
                if (player.fadeOutTimer != null)
                    player.fadeOutTimer.cancel();
                final Timer timer = player.fadeOutTimer = new Timer();
                if (CrossfadePlayer.fadeStep > 0)
                    timer.schedule(task, 0, CrossfadePlayer.fadeStep);
                break;
            }
            case 1: {
                if (Looper.myLooper() == null)
                    Looper.prepare();

                // The listener is told about completion before the completeScheduled check, so it
                // runs even when no fade-out follows.
                if (null != CrossfadePlayer.stateListener)
                    CrossfadePlayer.stateListener.onTrackComplete();
                if (!player.completeScheduled) {
                    player.fadeOutTask = new FadeTask(1, this);

                    // Each new fade-out run restarts its counter at 1, and each fade-in restarts
                    // at 0.
                    player.fadeOutCounter = 1;

                    if (player.fadeOutTimer != null)
                        player.fadeOutTimer.cancel();
                    final Timer timer = player.fadeOutTimer = new Timer();
                    if (CrossfadePlayer.fadeStep > 0)
                        timer.schedule(player.fadeOutTask, 0,
                                CrossfadePlayer.fadeStep);
                }
                break;
            }
            default:
                if (Looper.myLooper() == null)
                    Looper.prepare();

                if (!player.completeScheduled) {
                    player.fadeInTask = new FadeTask(2, this);

                    player.fadeInCounter = 0;
                    Timer timer;
                    if (null != player.fadeInTimer) {
                        player.fadeInTimer.cancel();
                        // Purging removes the cancelled tasks from the old timer's queue.
                        player.fadeInTimer.purge();
                    }
                    player.fadeInTimer = new Timer();
                    timer = player.fadeInTimer;
                    try {
                        if (CrossfadePlayer.fadeStep > 0)
                            if (!player.completeScheduled)
                                timer.schedule(player.fadeInTask, 0,
                                        CrossfadePlayer.fadeStep);
                    } catch (IllegalStateException e) {
                        // schedule throws IllegalStateException when the timer or task is already
                        // cancelled, or the task was already scheduled; that case is only logged.
                        TeldeFen.logMessage(e.getMessage());
                    }

                }

                break;
        }
    }
}
