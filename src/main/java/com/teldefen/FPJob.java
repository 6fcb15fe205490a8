package com.teldefen;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PowerManager;

import app.tags.TagStore;

import java.util.ArrayList;

import app.teldefen.ui.CrossfadePlayer;

public class FPJob extends JobService {

	@Override
	public final boolean onStartJob(JobParameters p) {

		// Without a running service there is no wake lock or player to inspect.
		if (TeldeFen.service == null) return false;

		final PowerManager.WakeLock w = TeldeFen.service.mWakeLock;
		final CrossfadePlayer mp = FPService.mediaPlayer;
		// The wake lock is released only when no player exists or neither one is playing, so
		// playback never loses it.
		if (w != null && w.isHeld()) {
			if(mp == null ) {
				w.release();
			} else {
				if ((mp.player1 == null) && (mp.player2 == null)) {
					w.release();
				} else {
					boolean p1Stopped = true;
					if ((mp.player1 != null) && (mp.player1.isPlaying())) {
						p1Stopped = false;
					}
					boolean p2Stopped = true;
					if ((mp.player2 != null) && (mp.player2.isPlaying())) {
						p2Stopped = false;
					}
					if (p1Stopped && p2Stopped) {
						w.release();
					}
				}
			}
		}

		final TagStore ts =  new TagStore(getApplicationContext());

		final Long recentTagId = ts.getTagId("## Recent ###");

		if (recentTagId > 0) {
			final ArrayList<String> taggedFiles = ts.getTaggedFilePaths(recentTagId);
			// For example, 130 tagged files gives -30. The first 30 paths in the list are
			// untagged, which leaves 100.
			final int tooMuch = 100 - taggedFiles.size();
			if (tooMuch < 0) {
				// Keep only the last 100 recent files
				for (String toDrop : taggedFiles.subList(0,-tooMuch)) {
					ts.removeTaggedFile(recentTagId.intValue(), toDrop);
				}
			}
		}
		// All work is done by now, so the job is not kept running.
		return false;
	}

	@Override
	public final boolean onStopJob(JobParameters params) {
		return true;
	}

}
