/*
 * A scheduled job that does housekeeping while the playback service exists. It releases the
 * service's wake lock when neither player of the shared crossfade player is playing, then trims
 * the files under the "## Recent ###" tag to the last 100. All work runs synchronously inside
 * onStartJob, which returns false so the system treats the job as finished.
 */
package com.teldefen;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PowerManager;

import app.tags.TagStore;

import java.util.ArrayList;

import app.teldefen.ui.CrossfadePlayer;

public class FPJob extends JobService {

	@Override
	public final boolean onStartJob(JobParameters params) {

		// Without the service there is no wake lock or player to inspect, so the job ends here and
		// the tag trimming is skipped as well.
		if (TeldeFen.service == null) return false;

		final PowerManager.WakeLock wakeLock = TeldeFen.service.mWakeLock;
		final CrossfadePlayer player = FPService.mediaPlayer;
		if (wakeLock != null && wakeLock.isHeld()) {
			if(player == null ) {
				wakeLock.release();
			} else {
				if ((player.player1 == null) && (player.player2 == null)) {
					wakeLock.release();
				} else {
					// A missing player counts as stopped, so the lock is also released when one
					// player is null and the other is idle.
					boolean p1Stopped = true;
					if ((player.player1 != null) && (player.player1.isPlaying())) {
						p1Stopped = false;
					}
					boolean p2Stopped = true;
					if ((player.player2 != null) && (player.player2.isPlaying())) {
						p2Stopped = false;
					}
					if (p1Stopped && p2Stopped) {
						wakeLock.release();
					}
				}
			}
		}

		final TagStore tagStore =  new TagStore(getApplicationContext());

		final Long recentTagId = tagStore.getTagId("## Recent ###");

		if (recentTagId > 0) {
			final ArrayList<String> taggedFiles = tagStore.getTaggedFilePaths(recentTagId);
			// With 130 tagged files, tooMuch is -30, so the first 30 paths in the list are
			// removed.
			final int tooMuch = 100 - taggedFiles.size();
			if (tooMuch < 0) {
				// Keep only the last 100 recent files
				for (String toDrop : taggedFiles.subList(0,-tooMuch)) {
					tagStore.removeTaggedFile(recentTagId.intValue(), toDrop);
				}
			}
		}
		// All work is done by now, so the job is not kept running.
		return false;
	}

	@Override
	public final boolean onStopJob(JobParameters params) {
		// Returning true asks the system to reschedule the job if it is stopped before it
		// finishes.
		return true;
	}

}
