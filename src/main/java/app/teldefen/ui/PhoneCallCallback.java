/*
 * Reacts to call-state changes by pausing the shared player when a call rings or is answered, and
 * restarting it when the line goes idle. All state it reads and writes is static on FPService and
 * TeldeFen, so other code sees the same flags. The instance keeps only the service, for announcing
 * and stop notices. An answered incoming call usually arrives as ringing then off-hook, and
 * off-hook acts only if the player still reports playing at that moment.
 */
package app.teldefen.ui;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;

/**
 * Pauses playback when a call rings or is answered and resumes it when the line goes idle.
 * FPService.resumeAfterDuck records that this listener did the pausing. Used from API 31 on, in
 * place of PhoneCallListener.
 */
public final class PhoneCallCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

    /**
     * The service is needed only for announceStartSong and notifyStopped; the player and the flags
     * are reached statically.
     */
    public PhoneCallCallback(FPService fpService) {
        service = fpService;
    }

    public final FPService service;

    @Override
    public void onCallStateChanged(int callState) {
        // Every call state is ignored while TeldeFen.lastSaveTime is still zero.
        if (TeldeFen.lastSaveTime!=0) {
            // Only the ringing and off-hook branches set inProgress; the idle branch writes false
            // to phoneCallInProgress directly.
            boolean inProgress = false;
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("TeldeFen", "Resuming after end of phone call (call_state_idle): prev phone_call_in_progress " + FPService.phoneCallInProgress);
                    // A player that is already playing, or a pause not marked by resumeAfterDuck,
                    // is left alone, so idle never starts playback the user did not have running.
                    if (FPService.mediaPlayer!=null && !FPService.mediaPlayer.playing &&  FPService.resumeAfterDuck) {
                        // Resumes only if a headset is plugged in or its state still equals the one
                        // saved at pause. Otherwise resumeAfterDuck stays true.
                        if ( TeldeFen.headsetState  > 0 || TeldeFen.headsetState == TeldeFen.headsetStateAtCall) {
                            FPService.mediaPlayer.start();
                            FPService.resumeAfterDuck = false;
                            Log.d("TeldeFen", "Starting per call_state_idle");
                            // The announcement is made only after start() has been called, so it
                            // follows a real resume.
                            service.announceStartSong();
                        }
                        Log.d("TeldeFen", "PhoneCallInProgress - false - 1");
                    } else {
                        Log.d("TeldeFen", "CALL_STATE_IDLE - no action");
                    }
                    // This is cleared on every idle event, whether or not playback resumed.
                    FPService.phoneCallInProgress = false;
                    // lastEventTime is refreshed only when no resume is still pending.
                    if (!FPService.resumeAfterDuck) {
                        FPService.lastEventTime = System.currentTimeMillis();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    inProgress = true;
                    Log.d("TeldeFen", "PhoneCallInProgress - "+ inProgress+" - ringing");
                    FPService.phoneCallInProgress = inProgress;
                    // When nothing is playing, nothing is paused and resumeAfterDuck keeps
                    // whatever value it already had.
                    if (FPService.mediaPlayer!=null && FPService.mediaPlayer.playing) {
                        // Saved so the idle branch can tell whether the headset state changed
                        // during the call.
                        TeldeFen.headsetStateAtCall = TeldeFen.headsetState;
                        FPService.mediaPlayer.pause(true);
                        FPService.resumeAfterDuck = true;
                        Log.d("TeldeFen", "Stopping per call_state_ringing");
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inProgress = true;
                    FPService.phoneCallInProgress = inProgress;
                    Log.d("TeldeFen", "PhoneCallInProgress - "+ inProgress+" - off hook");
                    if (FPService.mediaPlayer!=null && FPService.mediaPlayer.playing) {
                        TeldeFen.headsetStateAtCall = TeldeFen.headsetState;
                        // Unlike ringing, answering also stores the play position and reports the
                        // stop to the service.
                        FPService.songPosition = FPService.mediaPlayer.getPosition();
                        FPService.mediaPlayer.pause(true);
                        FPService.resumeAfterDuck = true;
                        // Ringing reports no stop to the service; only an answered call does.
                        service.notifyStopped(false);
                        Log.d("TeldeFen", "Stopping per call_state_offhook");
                    }
                    break;
            }
        }
    }
}
