/*
 * Pauses or resumes the shared FPService player on headset plug broadcasts, according to
 * preferences. TeldeFen.headsetState holds the last reported state, so each broadcast is compared
 * with it to tell a plug from an unplug. While the service or player is not up, only the state is
 * recorded.
 */
package com.teldefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.teldefen.ui.Prefs;

public class HeadPhonesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TeldeFen appState = ((TeldeFen)context.getApplicationContext());
		Log.d("TeldeFen", "HPR: Headphone Receiver");
		String action = intent.getAction();
		if (action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0) { // if event on Headset jack
			// The state extra is 0 when unplugged and non-zero when plugged; a missing extra reads
			// as 0.
			int headSetState = intent.getIntExtra("state", 0);
			int headPhoneHasMicrophone = intent.getIntExtra("microphone", 0); // useless for us
			if (TeldeFen.service == null || FPService.mediaPlayer == null) {
				TeldeFen.headsetState = headSetState;
				return;
			}
			// headsetState still holds the previous headset state, so this branch fires
			// on unplugging after a plug.
			if ((TeldeFen.headsetState == 2 || TeldeFen.headsetState == 1) &&
					headSetState == 0 &&
					Prefs.getBoolean("prefStopOnHeadphonesConnect")
					&& FPService.mediaPlayer.isPlaying()) {
				FPService.songPosition = FPService.mediaPlayer.getPosition();
				FPService.mediaPlayer.pause(true);
				TeldeFen.service.notifyStopped(true);
			} else if (TeldeFen.headsetState == 0 &&
				headSetState > 0 &&
				Prefs.getBoolean("prefStopOnHeadphonesConnect")
				&& FPService.mediaPlayer.isPlaying()) {
				// This branch is tested before the play branch, so with both preferences on,
				// plugging in pauses and never starts playback.
				FPService.songPosition = FPService.mediaPlayer.getPosition();
				FPService.mediaPlayer.pause(true);
				TeldeFen.service.notifyStopped(true);
			} else if (TeldeFen.headsetState == 0 && headSetState > 0
					&& Prefs.getBoolean("prefPlayOnHeadphonesConnect")
					&& !FPService.mediaPlayer.isPlaying() && !FPService.phoneCallInProgress) {
				Log.d("TeldeFen", "Playing on Headset connect when Phone Call NOT in Progress");
				try {
					// A saved position is kept; only when none is saved (0) is the current
					// position recorded.
					if (FPService.songPosition == 0) {
						FPService.songPosition = FPService.mediaPlayer
								.getPosition();
					}
					FPService.mediaPlayer.start();
					TeldeFen.service.announceStartSong();
					TeldeFen.service.acquireWakeLock();
					// If acquireWakeLock left the lock free, it is taken directly with a timeout
					// of 21600 * 1000 ms, six hours.
					if (!TeldeFen.service.mWakeLock.isHeld()) {
						TeldeFen.service.mWakeLock.acquire(21600 * 1000);
						Log.d("TeldeFen", "Acquiring WL for headphone receiver");
					}
					Log.d("TeldeFen", "Continue playback on inserting headphones");
				} catch (Exception e1) {
					// A failure is only logged; the new state is still recorded below.
					TeldeFen.logMessage(e1.getMessage());
				}
			}
			// Recorded whether or not a branch ran, and by the early return above.
			TeldeFen.headsetState = headSetState;
		}
	}
}
