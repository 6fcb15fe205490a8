/*
 * Launches the app after the device finishes booting when play-on-boot is enabled.
 */
package com.teldefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.teldefen.ui.Prefs;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// After the device starts, the app is started as the launcher does, only if the preference
		// is set. The saved play state is set to "play" so that the start plays the saved song.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
			// Stored settings are loaded first, so Prefs reflects saved values before the
			// preference check.
			TeldeFen.loadPreferences(prefs);
			if (Prefs.getBoolean("prefPlayOnBootEnable")) {
				// commit writes synchronously, so the saved "play" state is on disk before the app
				// is launched.
				prefs.edit().putString("lastPlayState", "play").commit();
				Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				// NEW_TASK is required to start an activity from a receiver's context, which has
				// no task.
				context.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}
}
