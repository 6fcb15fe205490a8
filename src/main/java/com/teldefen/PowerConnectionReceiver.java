/*
 * Pauses or starts the FPService player when power is removed or connected, each behind its own
 * preference, and passes the charging state to TeldeFen.sendScreenStateBroadcast for every action
 * received.
 */
package com.teldefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.teldefen.ui.Prefs;

public class PowerConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
			if (Prefs.getBoolean("prefStopOnPowerLoss") && TeldeFen.service != null && FPService.mediaPlayer != null) {
				FPService.mediaPlayer.pause(true);
				TeldeFen.service.notifyStopped(true);
			}
		// True only for ACTION_POWER_CONNECTED; any other action, disconnect included, is passed
		// on as not charging.
		boolean isCharging = intent.getAction().equals(
				Intent.ACTION_POWER_CONNECTED);
		if (isCharging) {
			if (Prefs.getBoolean("prefStartOnPowerOn") && TeldeFen.service != null && !FPService.phoneCallInProgress && FPService.mediaPlayer != null) {
				FPService.mediaPlayer.start();
				TeldeFen.service.announceStartSong();
			}
		}
		TeldeFen.sendScreenStateBroadcast(context, isCharging);
	}
}
