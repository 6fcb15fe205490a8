/*
 * Runs as a timer task that moves one fade forward by one volume step per run. The step counter
 * advances on each run until it exceeds CrossfadePlayer.fadeSteps, which ends the fade. Mode 0
 * keeps its count in the shared static TimerScheduleTask.count, while modes 1 and 2 use counters
 * on the player and also cancel that player's own timer when they finish. Target is a
 * TimerScheduleTask for modes 0 to 2 and an FPService for any other mode.
 */
package app.teldefen.ui;

import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;

import java.util.TimerTask;

public final class FadeTask extends TimerTask {
    public final int mode;
    public final Object target;

    public FadeTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // Modes 0 and 1 fade the inactive player out, mode 2 fades the active player in,
    // any other mode refreshes the media session of the service.
    @Override
    public final void run() {
        int stepCount;
        CrossfadePlayer player;
        switch (mode) {
            case 0:
                player = ((TimerScheduleTask) target).player;
                stepCount = TimerScheduleTask.count;
                // Past the last step the shared counter goes back to 0 for the next fade, and the
                // inactive player is stopped if it is still playing.
                if (stepCount > CrossfadePlayer.fadeSteps) {
                    TimerScheduleTask.count = 0;
                    try {
                        if (player.getInactivePlayer().isPlaying()) {
                            player.getInactivePlayer().stop();
                        }
                    } catch (IllegalStateException e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                } else {
                    try {
                        // Volume is lowered only while crossfade is enabled, the service is not
                        // ducked and the style preference is neither 1 nor 3, but the counter
                        // advances in every case.
                        if (!CrossfadePlayer.crossFadeDisabled && !FPService.isDucked && Prefs.getInt("prefCrossFadeStyle") != 1 && Prefs.getInt("prefCrossFadeStyle") != 3) {
                            // Say replayGainVolume is 1.0 and volumeStep is 0.1; at count 5 the
                            // volume is (1.0 - 0.5)^2 / 1.0 = 0.25, and dividing by the gain keeps
                            // step 0 at the gain itself.
                            float log1 = (float) Math.pow((double) (FPService.replayGainVolume - (float) TimerScheduleTask.count * CrossfadePlayer.volumeStep), 2.0D) / FPService.replayGainVolume;
                            player.getInactivePlayer().setVolume(log1, log1);
                        }
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }

                    ++TimerScheduleTask.count;
                }

                return;
            case 1:
                player = ((TimerScheduleTask) target).player;
                stepCount = player.fadeOutCounter;
                if (stepCount > CrossfadePlayer.fadeSteps) {
                    // The counter restarts at 1, so the first step of the next fade-out is already
                    // one step below the gain.
                    player.fadeOutCounter = 1;
                    player.fadeOutTimer.cancel();

                    if (player.getInactivePlayer().isPlaying()) {
                        player.getInactivePlayer().stop();
                    }
                } else {
                    // While a seek is pending the volume is left alone, but the counter still
                    // advances, so the fade ends after the same number of runs.
                    if (!player.seekPending) {
                        try {
                            if (!CrossfadePlayer.crossFadeDisabled && !FPService.isDucked && Prefs.getInt("prefCrossFadeStyle") != 1 && Prefs.getInt("prefCrossFadeStyle") != 3) {
                                float log2 = (float) Math.pow((double) (FPService.replayGainVolume - (float) player.fadeOutCounter * CrossfadePlayer.volumeStep), 2.0D) / FPService.replayGainVolume;
                                player.getInactivePlayer().setVolume(log2, log2);
                            }
                        } catch (Exception e) {
                            TeldeFen.logMessage(e.getMessage());
                        }
                    }

                    ++player.fadeOutCounter;
                }

                return;
            case 2:
                player = ((TimerScheduleTask) target).player;
                stepCount = player.fadeInCounter;
                // The fade-in is finished: the counter goes back to 0, the timer stops, and the
                // active player goes to full volume unless the service is ducked.
                if (stepCount > CrossfadePlayer.fadeSteps) {
                    player.fadeInCounter = 0;
                    player.fadeInTimer.cancel();

                    try {
                        if (!FPService.isDucked) {
                            player.setFullVolume("fadingUp");
                        }
                    } catch (IllegalStateException e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                } else {
                    if (!player.seekPending) {
                        try {
                            if (!FPService.isDucked) {
                                // Ramps the active player only while the inactive one still plays
                                // and the style is neither 2 nor 3; otherwise it jumps straight to
                                // full volume.
                                if (!CrossfadePlayer.crossFadeDisabled && player.getInactivePlayer().isPlaying() && Prefs.getInt("prefCrossFadeStyle") != 3 && Prefs.getInt("prefCrossFadeStyle") != 2) {
                                    // With volumeStep 0.1 at counter 5 this gives (0.5 + 0.05)^2 =
                                    // 0.3025, and the added 0.05 keeps step 0 at 0.0025 rather
                                    // than silence.
                                    float log3 = (float) Math.pow((double) ((float) player.fadeInCounter * CrossfadePlayer.volumeStep + 0.05F), 2.0D);
                                    player.getActivePlayer().setVolume(log3, log3);
                                } else {
                                    player.setFullVolume("fadingUp 2");
                                    Log.d("TeldeFen", "CMP:sOC:Active Player to max volume");
                                }
                            }
                        } catch (Exception e) {
                            TeldeFen.logMessage(e.getMessage());
                        }
                    }

                    ++player.fadeInCounter;
                }

                return;
            default:
                // Treats target as the FPService and refreshes its media session only while the
                // shared player exists and is playing.
                player = FPService.mediaPlayer;
                if (player != null && player.playing) {
                    ((FPService) target).updateMediaSession();
                }

        }
    }
}
