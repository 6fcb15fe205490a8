/*
 * Pauses playback when a call rings or is answered, and resumes it when the line goes idle, using
 * shared flags in FPService and TeldeFen. resumeAfterDuck marks that this listener paused the
 * player. headsetStateAtCall holds the headset state from the moment of the pause.
 * phoneCallInProgress tracks whether a call is active.
 */
package app.teldefen.ui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;

/**
 * The call-state listener used below API 31; PhoneCallCallback does the same from API 31 on.
 */
public final class PhoneCallListener extends PhoneStateListener {
    public final FPService service;

    public PhoneCallListener(FPService service) {
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        // All call states are ignored while TeldeFen.lastSaveTime is 0, so no flags change then.
        if (TeldeFen.lastSaveTime == 0L) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("TeldeFen", "Resuming after end of phone call (call_state_idle): prev phone_call_in_progress " + FPService.phoneCallInProgress);
                // Nothing is resumed when there is no player, when it already plays, or when this
                // listener did not pause it.
                if (FPService.mediaPlayer == null || FPService.mediaPlayer.playing || !FPService.resumeAfterDuck) {
                    Log.d("TeldeFen", "CALL_STATE_IDLE - no action");
                } else {
                    // Resume only if a headset is plugged in or the headset state is still the one
                    // saved when the call began.
                    if (TeldeFen.headsetState > 0 || TeldeFen.headsetState == TeldeFen.headsetStateAtCall) {
                        FPService.mediaPlayer.start();
                        FPService.resumeAfterDuck = false;
                        Log.d("TeldeFen", "Starting per call_state_idle");
                        service.announceStartSong();
                    }
                    // Reached whether or not playback resumed. When the headset check failed,
                    // resumeAfterDuck is still true and the player stays paused.
                    Log.d("TeldeFen", "PhoneCallInProgress - false - 1");
                }
                // The call flag clears on every idle state, whether or not playback resumed.
                FPService.phoneCallInProgress = false;
                // lastEventTime is stamped only when no resume is still pending: either playback
                // resumed or none was needed.
                if (!FPService.resumeAfterDuck) {
                    FPService.lastEventTime = System.currentTimeMillis();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("TeldeFen", "PhoneCallInProgress - true - ringing");
                FPService.phoneCallInProgress = true;
                if (FPService.mediaPlayer != null && FPService.mediaPlayer.playing) {
                    // The headset state is saved before pausing so the idle case can compare
                    // against it. resumeAfterDuck marks this pause as one to undo.
                    TeldeFen.headsetStateAtCall = TeldeFen.headsetState;
                    FPService.mediaPlayer.pause(true);
                    FPService.resumeAfterDuck = true;
                    Log.d("TeldeFen", "Stopping per call_state_ringing");
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                FPService.phoneCallInProgress = true;
                Log.d("TeldeFen", "PhoneCallInProgress - true - offhook");
                if (FPService.mediaPlayer != null && FPService.mediaPlayer.playing) {
                    TeldeFen.headsetStateAtCall = TeldeFen.headsetState;
                    // Unlike ringing, answering also saves the playback position into songPosition
                    // and calls notifyStopped with false.
                    FPService.songPosition = FPService.mediaPlayer.getPosition();
                    FPService.mediaPlayer.pause(true);
                    FPService.resumeAfterDuck = true;
                    service.notifyStopped(false);
                    Log.d("TeldeFen", "Stopping per call_state_offhook");
                }
                break;
        }
    }
}
