package com.teldefen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.Prefs;

import java.lang.ref.WeakReference;

/**
 * The sleep timer of FPService.setSleepTimer. Message 0 arrives half a minute before the timer
 * ends; from there the music fades out in one step a second (arg1 counts them), and at the end it
 * is paused, the timer is cleared and the activity, if still there, shows that.
 */
public class SleepTimerHandler extends Handler {
	private static final int FADE_STEPS = 30;

	public WeakReference<FPService> serviceRef;
	public WeakReference<TeldeFenActivity> activityRef;

	public SleepTimerHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0) {
			return;
		}
		FPService service = serviceRef == null ? null : serviceRef.get();
		CrossfadePlayer player = FPService.mediaPlayer;
		int step = msg.arg1 + 1;
		if (service != null && player != null && player.playing && step < FADE_STEPS) {
			float level = (float) (FADE_STEPS - step) / FADE_STEPS;
			player.getActivePlayer().setVolume(CrossfadePlayer.getLeftVolume() * level, CrossfadePlayer.getRightVolume() * level);
			sendMessageDelayed(obtainMessage(0, step, 0), 1000L);
			return;
		}
		if (service != null && player != null && player.playing) {
			player.pause(true);
			service.notifyStopped(true);
		}
		FPService.sleepTimerEnd = 0;
		Prefs.setInt("prefSleepTimer", 0);
		if (player != null) {
			player.setFullVolume("sleep timer");
		}
		TeldeFenActivity activity = activityRef == null ? null : activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			activity.invalidateOptionsMenu();
			activity.updateSleepTimer();
		}
	}
}
