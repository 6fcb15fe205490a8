/*
 * Plays audio through two MediaPlayer instances, one active and one standing by, so the next track
 * can be faded in or chained gaplessly while the current one ends. Callers prepare the active
 * player with prepare() and then call start(), which sets speed and starting volume, arms the
 * completion timers through scheduleOnComplete(), and updates audio focus, the media session and
 * the widgets. pause() and stop() undo that and store the resume position keyed by the path's hash
 * code. The standby player is loaded with setInactiveSource() and then prepareInactive(). Fade
 * timing lives in static fields that updateFadeSettings() recomputes from the crossfade offset
 * preference, and most shared playback state sits in static fields of FPService.
 */
package app.teldefen.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.session.PlaybackState;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;

import app.drawer.FolderPlaybackHelper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Timer;

public final class CrossfadePlayer {

	private static final String TAG = "TeldeFen";
	
	/**
	 * activePlayerId picks between these two: 2 selects player2 and any other value selects
	 * player1. getActivePlayer() creates the active one on demand if it is null.
	 */
	public MediaPlayer player1;
	public MediaPlayer player2;
	/**
	 * start() sets this to "cantplay" when the active player neither plays nor reports a usable
	 * duration.
	 */
	public String errorState = "";
	public short activePlayerId = 1;

	/**
	 * Number of volume steps in one fade. It is static, so all instances share it, and the
	 * constructor overwrites it from the crossfade offset.
	 */
	public static int fadeSteps = 20;
	/**
	 * Milliseconds per fade step, derived by updateFadeSettings(). A value of 0 marks crossfading
	 * as off.
	 */
	public static int fadeStep = 1;
	/**
	 * Duration as last computed by scheduleOnComplete(). getDuration() reads it to decide whether
	 * the long-track correction applies.
	 */
	public int durationMs;

	public int fadeInCounter = 0;
	public boolean completeScheduled;
	/**
	 * Volume change per fade step, as a fraction of the replay gain volume.
	 */
	public static float volumeStep = 1f;
	public int fadeOutCounter = 1;
	public boolean asyncPrepare = false;
	
	public boolean seekPending = false;
	/**
	 * Raised by prepare() and start() before the player itself reports playing, and cleared by
	 * pause() and stop(). stop() only records history while it is true.
	 */
	public boolean playing = false;

	/**
	 * Timer.cancel() discards a timer for good, so scheduleOnComplete() replaces completionTimer
	 * and fadeInStartTimer with new instances on every call.
	 */
	public Timer fadeOutTimer;
	public FadeTask fadeOutTask;
	public FadeTask fadeInTask;
	public Timer fadeInTimer;
	public Timer fadeInStartTimer;
	public Timer completionTimer;

	/**
	 * Each enhancer is bound to one player's audio session. initPlayer1() and initPlayer2()
	 * rebuild them.
	 */
	public LoudnessEnhancer enhancerA;
	public LoudnessEnhancer enhancerB;
	
	/**
	 * The balance preference is divided by 5. A positive value lowers the left side: pref 2 gives
	 * 0.4, so the factor is 0.6. Zero or negative values leave the left side at full. The result
	 * is replay gain times that factor, capped at 1; for example, gain 1.2 with pref 0 gives
	 * min(1.2, 1) = 1.
	 */
	public static float getLeftVolume() {
		float stereoBalance = Prefs.getInt("prefStereoBalance") / 5f;
		if (stereoBalance > 0) {
			stereoBalance = 1f - stereoBalance;
		} else {
			stereoBalance = 1f;
		}
		return Math.min(FPService.replayGainVolume * stereoBalance, 1f);
	}
	
	/**
	 * Mirror of getLeftVolume(). A negative balance lowers the right side: pref -2 gives 1 - 0.4 =
	 * 0.6. Zero or positive values leave the right side at full.
	 */
	public static float getRightVolume() {
		float stereoBalance = Prefs.getInt("prefStereoBalance") / 5f;
		if (stereoBalance < 0) {
			stereoBalance = 1 + stereoBalance;
		} else {
			stereoBalance = 1f;
		}
		return Math.min(FPService.replayGainVolume * stereoBalance, 1f);
	}
	
	public final Context context;
	public static FolderPlaybackHelper stateListener;

    /**
     * Offsets of 1000 ms or more get two steps per second; for example, 8000 ms gives 16 steps.
     * Shorter offsets use 10 steps. The listener fields are already assigned here, because Java
     * runs field initializers before the constructor body.
     */
    public CrossfadePlayer(Context context) {
		this.context = context;
		this.seekPending = false;
		fadeSteps = getCrossFadeOffset() > 999 ? getCrossFadeOffset() * 2 / 1000 : 10;
		initPlayer1();
		initPlayer2();
		updateFadeSettings();
	}

	/**
	 * True when fadeStep rounds down to 0, for example with offset 0, or offset 5 ms with 10
	 * steps.
	 */
	public static boolean crossFadeDisabled;

	public static int getCrossFadeOffset() {
		return Prefs.getInt("prefCrossFadeOffset");
	}

	/**
	 * Example: offset 5000 ms and 10 steps give fadeStep 500 ms and, at replay gain 1, volumeStep
	 * 0.095. Integer division makes fadeStep 0 for any offset below fadeSteps. The constructor and
	 * start() call this, so preference changes take effect at the next start.
	 */
	public static void updateFadeSettings() {
		fadeStep = getCrossFadeOffset() / fadeSteps;
		volumeStep = (FPService.replayGainVolume * 0.95f) / fadeSteps;
		crossFadeDisabled = (fadeStep == 0);
	}

	/**
	 * Creates a player only when the active slot's field is null, then returns the active one by
	 * activePlayerId.
	 */
	public MediaPlayer getActivePlayer() {
		if(activePlayerId == 1 && player1 == null) {
			initPlayer1();
		}
		if(activePlayerId == 2 && player2 == null) {
			initPlayer2();
		}		
		return (activePlayerId == 2) ? player2 : player1;
	}

	/**
	 * Uses the same lazy creation as getActivePlayer(), which covers only the active slot. The
	 * field returned here is not created by this method, so it may be null.
	 */
	public MediaPlayer getInactivePlayer() {
		if(activePlayerId == 1 && player1 == null) {
			initPlayer1();
		}
		if(activePlayerId == 2 && player2 == null) {
			initPlayer2();
		}
		return (activePlayerId == 2) ? player1 : player2;
	}
	public int getPosition() {
		return getActivePlayer().getCurrentPosition();
	}
	/**
	 * The playing flag counts too, so the state reads as playing from synchronous prepare() or
	 * start() onward, even before the player itself reports it.
	 */
	public boolean isPlaying() {
		// The playing flag counts too, so the state reads as playing from synchronous prepare()
		// or start() onward, even before the player itself reports it.
		if(getActivePlayer().isPlaying() || playing) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: a raw duration of 600000 ms, with durationMs above 540000, gains 600000*4/1200 =
	 * 2000 ms; at prefSpeed 150 the result is round(602000/1.5) = 401333. The correction test
	 * reads durationMs from the previous scheduleOnComplete(), not the value just read. A negative
	 * result falls back to 10000; MediaPlayer returns -1 when no duration is available.
	 */
	public int getDuration() {
		int duration =  getActivePlayer().getDuration();
		if(durationMs > 9 * 60 * 1000) { // small correction for tracks longer than 9 minutes
			duration += duration * 4 / 1200;
		}
		duration = Math.round(duration / (Prefs.getInt("prefSpeed") * 0.01f));
		if (duration < 0) {
			Log.d(TAG, "Negative duration - called in wrong state?");
			duration = 10000;
		}
		return duration;
	}

	/**
	 * Reuses an existing player, but always reattaches the three listeners and builds a new
	 * LoudnessEnhancer on its session. The boost target is 4000 millibels. Enhancer failures are
	 * only logged, and the player stays usable without boost.
	 */
	public void initPlayer1() {
		if(player1 == null) {
			player1 = new MediaPlayer();
		}
		player1.setOnPreparedListener(preparedListener);
		player1.setOnErrorListener(errorListener);
		player1.setOnCompletionListener(completionListener);
		try {
			enhancerA = new LoudnessEnhancer(player1.getAudioSessionId());
			if (Prefs.getBoolean("prefBoostVolume")) {
				enhancerA.setEnabled(true);
				enhancerA.setTargetGain(4000);
			} else {
				enhancerA.setEnabled(false);
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
	}
	
	/**
	 * Same as initPlayer1(), for the second slot and enhancerB.
	 */
	public void initPlayer2() {
		if(player2 == null) {
			player2 = new MediaPlayer();
		}
		player2.setOnPreparedListener(preparedListener);
		player2.setOnErrorListener(errorListener);
		player2.setOnCompletionListener(completionListener);
		try {
			enhancerB = new LoudnessEnhancer(player2.getAudioSessionId());
			if (Prefs.getBoolean("prefBoostVolume")) {
				enhancerB.setEnabled(true);
				enhancerB.setTargetGain(4000);
			} else {
				enhancerB.setEnabled(false);
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
	}

	/**
	 * reset() returns the standby player to the idle state, the only state in which
	 * setDataSource() is allowed. Call this before prepareInactive().
	 */
	public void setInactiveSource(String source) throws IOException {
		Log.d(TAG, "Setting source for inactive");
		getInactivePlayer().reset();
		getInactivePlayer().setDataSource(source);
	}

	public static int inactivePlayerId;
	public static String inactiveSource;

	/**
	 * Blocking prepare of the standby player. The static inactivePlayerId and inactiveSource are
	 * recorded only after it succeeds, so a thrown IOException leaves the previous values in
	 * place.
	 */
	public void prepareInactive(String source) throws IOException {
		getInactivePlayer().prepare();
		inactivePlayerId = (activePlayerId == 1) ? 2 : 1;
		inactiveSource = source;

		Log.d(TAG, "Preparing inactive: " + inactivePlayerId + " " + inactiveSource);
	}

	/**
	 * Always calls the blocking prepare() on the active player; asyncPrepare only decides whether
	 * playing is raised early and the screen flags refreshed. Returns false on any exception. The
	 * core state is saved in both cases, and preparing is set here but not cleared.
	 */
	public boolean prepare(String source, boolean asyncPrepare) {
		this.asyncPrepare = asyncPrepare;
		boolean ok = true;
		preparing = true;
		if (!asyncPrepare) {
			playing = true;
            TeldeFenActivity a = TeldeFen.activity;
            if (a != null) a.updateScreenFlags();
        }
		Log.d(TAG, "CMP.prepare() - async: " + activePlayerId + ", " + source + " songPos: " + FPService.songPosition);
		try {
			getActivePlayer().prepare();
		} catch (Exception x) {
            TeldeFen.logMessage(x.getMessage());
			ok = false;
		}
		FPService.saveCoreState(context);
		return ok;
	}

	/**
	 * SEEK_NEXT_SYNC lands on the sync frame at or after the position. songPosition is updated
	 * first because scheduleOnComplete() measures the remaining time from it. Timers are rearmed
	 * only while playing and when prepareEnabled is false.
	 */
	public void seekTo(long position, boolean prepareEnabled) {
		seekPending = false;
		FPService.songPosition = position;
		getActivePlayer().seekTo(position, MediaPlayer.SEEK_NEXT_SYNC);
		if (getActivePlayer().isPlaying() && !prepareEnabled) {
			scheduleOnComplete();
			Log.d(TAG, "CMP: seek to: " + position);
		}
	}

	/**
	 * Arms two timers: task type 1 on completionTimer after timerLeadTime, and task type 2 on
	 * fadeInStartTimer at once. Normally the lead time is the remaining time minus the offset; for
	 * example, 200000 ms left with offset 5000 gives 195000 ms. Returns at once when the offset is
	 * 0, which leaves the gapless path in start() in charge.
	 */
	public void scheduleOnComplete() {
        if (getCrossFadeOffset() == 0) return;
        completeScheduled = false;
        durationMs = getDuration();
        Log.d(TAG, "CMP: scheduleOnComplete");
        long remaining = durationMs - FPService.songPosition;
        long timerLeadTime = remaining - getCrossFadeOffset();
        // Under 10 s left, for example 8000 ms: the timer fires at the end (8000 ms) and
        // completeScheduled is set.
        if (remaining < 10000) {
            timerLeadTime = remaining;
            completeScheduled = true;
        } else if ((remaining < 100000 && timerLeadTime < 0)
                || remaining < 2L * getCrossFadeOffset()) {
            // Example: offset 8000 with 15000 ms left (below 2*8000): the timer fires at 15000 -
            // 7000 = 8000 ms.
            remaining -= 7000;
            timerLeadTime = remaining;
            completeScheduled = true;
        }
        // Once a completion is scheduled, the track plays out at full level unless audio is
        // ducked.
        if (completeScheduled && !FPService.isDucked) {
            setFullVolume("sOC");
        }
        TimerScheduleTask afterCompletion = new TimerScheduleTask(this, 1);
        TimerScheduleTask fadeInStart = new TimerScheduleTask(this, 2);
        // Old timers are cancelled, so only one completion and one fade-in start stay pending.
        if (completionTimer != null) {
            completionTimer.cancel();
        }
        if (fadeInStartTimer != null) {
            fadeInStartTimer.cancel();
        }
        completionTimer = new Timer();
        fadeInStartTimer = new Timer();
        // Timer.schedule() throws IllegalArgumentException on a negative delay, which occurs when
        // songPosition runs past the computed duration.
        if (timerLeadTime < 0) {
            timerLeadTime = 0;
        }
        completionTimer.schedule(afterCompletion, timerLeadTime);
        fadeInStartTimer.schedule(fadeInStart, 0);
    }

	/**
	 * Shared by both players through initPlayer1() and initPlayer2().
	 */
	public final PlayerCompletionListener completionListener = new PlayerCompletionListener(this);
	public final MediaPreparedListener preparedListener = new MediaPreparedListener(this);
	
	public boolean preparing = false;
	public final PlayerErrorListener errorListener = new PlayerErrorListener();
	public final TimerScheduleTask fadeTask = new TimerScheduleTask(this, 0);
	
	
	/**
	 * History is written before playing is cleared, because the save depends on that flag. Only
	 * positions more than 1000 ms from the end are kept, keyed by the path's hashCode. After that
	 * the session is marked paused, timers are cancelled, both players are stopped and the volume
	 * is reset.
	 */
	public void stop(boolean saveState) {
		
		if(FPService.audioManager != null && TeldeFen.service != null) {
			FPService.audioManager.abandonAudioFocus(TeldeFen.service);
		}
		if(TeldeFen.service != null && TeldeFen.service.trackPositionHistory == null) {
			TeldeFen.service.trackPositionHistory = new LinkedHashMap<>();
		}
		if(TeldeFen.service != null && (getDuration() - getPosition() > 1000)) {
			if(saveState && playing)
				TeldeFen.service.trackPositionHistory.put(FPService.activeItemPath.hashCode(), (long) getPosition());
			Log.d(TAG, "Save history for (2) " + FPService.activeItemPath);
		}		
		
		playing = false;
        TeldeFenActivity a = TeldeFen.activity;
        if (a != null) a.updateScreenFlags();
		if (TeldeFen.service != null && saveState && getPosition() >= 0) {
			FPService.songPosition = getPosition();
			TeldeFen.service.saveFullState();
		}
		if (FPService.mediaSession != null) {
			FPService.playbackStateBuilder.setState(PlaybackState.STATE_PAUSED, FPService.songPosition, 1);
			FPService.mediaSession.setPlaybackState(FPService.playbackStateBuilder.build());
		}
		if(completionTimer != null) {
			completionTimer.cancel();
		}
		if(fadeInStartTimer != null) {
			fadeInStartTimer.cancel();
		}
		// Both slots are checked because either one may be playing.
		if (player1.isPlaying()) { player1.stop(); Log.d(TAG, "mp1 stopped"); }
		if (player2.isPlaying()) { player2.stop(); Log.d(TAG, "mp2 stopped"); }
		setFullVolume("stop()");

		Log.d(TAG, "NotifyWidget: CMP3");
		updateWidgetPlayIcon(true);
	}

	/**
	 * play=true shows the play icon (the paused look) and false shows the pause icon. The same
	 * bitmap goes to all four widget layouts, then the notification is refreshed unless the app is
	 * terminating. Any failure is only logged.
	 */
	public static void updateWidgetPlayIcon(boolean play) {

		try {
			FPService.widgetViews41.setBitmap(R.id.play_button, "setImageBitmap", play ? FPService.playIcon : FPService.pauseIcon);
			FPService.widgetViews51.setBitmap(R.id.play_button, "setImageBitmap", play ? FPService.playIcon : FPService.pauseIcon);
			FPService.widgetViews51Back.setBitmap(R.id.play_button, "setImageBitmap", play ? FPService.playIcon : FPService.pauseIcon);
			FPService.widgetViews31Back.setBitmap(R.id.play_button, "setImageBitmap", play ? FPService.playIcon : FPService.pauseIcon);

			FPService.appWidgetManager.updateAppWidget(FPService.widget41Component, FPService.widgetViews41);
			FPService.appWidgetManager.updateAppWidget(FPService.widget51Component, FPService.widgetViews51);
			FPService.appWidgetManager.updateAppWidget(FPService.widget51BackComponent, FPService.widgetViews51Back);
			FPService.appWidgetManager.updateAppWidget(FPService.widget31BackComponent, FPService.widgetViews31Back);

			if(!TeldeFenActivity.terminateApp) {
				Log.d(TAG, "createNotification - CMP");
				FPService.showNotification();
			}
		} catch (Exception x) {
            TeldeFen.logMessage(x.getMessage());
		}
	}

	/**
	 * place is used only in the log line.
	 */
	public void setFullVolume(String place) {
		if (getActivePlayer() != null) {
			getActivePlayer().setVolume(getLeftVolume(), getRightVolume());
		}
		Log.d(TAG, "CMP: Full Volume " + getLeftVolume() + " " + getRightVolume() + " for " + place);
	}
	
	/**
	 * Volume and timers are set before the player starts, so a track that should fade in starts at
	 * the low level.
	 */
	public void start() {
		playing = true;
        TeldeFenActivity a = TeldeFen.activity;
        if (a != null) a.updateScreenFlags();
		updateFadeSettings();

		try {
			// prefSpeed is a percentage; 150 gives 1.5x. Setting params throws if the player
			// engine is not ready, and that case is only logged.
			float speedEffect = Prefs.getInt("prefSpeed") * 0.01f;
			getActivePlayer().setPlaybackParams(getActivePlayer().getPlaybackParams().setSpeed(speedEffect));
		} catch (Exception ise) {
			Log.d(TAG, "IllegalStateException， if the internal player engine has not been initialized or has been released.");
		}
		// With crossfading off, the standby player is stopped outright instead of faded.
		if (crossFadeDisabled && getInactivePlayer() != null && getInactivePlayer().isPlaying()) {
			getInactivePlayer().stop(); // stop inactive mp
		}
		if (!FPService.isDucked && !crossFadeDisabled) {
			getActivePlayer().setVolume(0.05f, 0.05f); // begin fade in at a low level for active MP
			Log.d(TAG, "CMP: start: Volume: Inactive Player to 0.05");
		} else {
			setFullVolume("start()");
		}
		this.seekPending = false;
		scheduleOnComplete();
		getActivePlayer().start();
		Log.d(TAG, "CMP: started playing active " + activePlayerId);
		if (FPService.audioManager != null && TeldeFen.service != null && TeldeFen.service.audioFocusRequest != null) {
			FPService.audioManager.requestAudioFocus(TeldeFen.service.audioFocusRequest);
		}
		if (FPService.mediaSession == null) {
			FPService.mediaSession = new MediaSessionCompat(context, "TeldeFen");
		}
		if (FPService.playbackStateBuilder == null) {
			FPService.playbackStateBuilder = new PlaybackStateCompat.Builder();
		}
		FPService.playbackStateBuilder.setState(PlaybackState.STATE_PLAYING, FPService.songPosition, 1);
		FPService.mediaSession.setPlaybackState(FPService.playbackStateBuilder.build());
		FPService.mediaSession.setActive(true);

		// The history entry is dropped because the track is playing again; pause() or stop()
		// writes a new one.
		if (TeldeFen.service.trackPositionHistory != null) {
			TeldeFen.service.trackPositionHistory.remove(FPService.activeItemPath.hashCode());
		}

			Log.d(TAG, "NotifyWidget: CMP1");
			updateWidgetPlayIcon(false);
			// Retries once from position 0 if playback did not begin, except in gapless mode.
			// Passing true to seekTo() keeps it from rearming the timers.
			if(!getActivePlayer().isPlaying() && !Prefs.getBoolean("prefGaplessEnable")) {
				Log.d(TAG, "Trying to Restart Player");
				seekTo(0, true);
				getActivePlayer().start();
			}
			// No playback together with a negative duration marks the source as unplayable.
			if(!getActivePlayer().isPlaying() && getActivePlayer().getDuration() < 0) {
				errorState = "cantplay";
			}
		// Gapless path: only with a zero offset (where scheduleOnComplete() does nothing), the
		// gapless preference on, and playSequence other than 3. setNextMediaPlayer() makes the
		// platform start the standby player as soon as the active one completes.
		if (getCrossFadeOffset() == 0 && FPService.playSequence != 3 && Prefs.getBoolean("prefGaplessEnable")) {
			Log.d(TAG, "Preparing gapless");
			try {
				getInactivePlayer().reset();
				boolean ok = FPService.prepareNextSong(FPService.activeItemPath);
				if (ok) {
					getActivePlayer().setNextMediaPlayer(getInactivePlayer());
				}
			} catch (Exception x) {
                TeldeFen.logMessage(x.getMessage());
			}
		}
	}
	/**
	 * pause=true abandons audio focus and saves songPosition and full state; false only halts
	 * playback and records history. Returns early when nothing is playing.
	 */
	public void pause(boolean pause) {
		if (FPService.audioManager != null && TeldeFen.service != null) {
			if(pause) { FPService.audioManager.abandonAudioFocus(TeldeFen.service); }
		}
		if (!playing && !player2.isPlaying() && !player1.isPlaying()) {
			return;
		}

			playing = false;
            TeldeFenActivity a = TeldeFen.activity;
            if (a != null) a.updateScreenFlags();
			if(completionTimer != null) {
				completionTimer.cancel();
			}
			if(fadeInStartTimer != null) {
				fadeInStartTimer.cancel();
			}
			if (player1.isPlaying()) { player1.pause(); Log.d(TAG, "mp1 Paused"); }
			if (player2.isPlaying()) { player2.pause(); Log.d(TAG, "mp2 Paused"); }
			// Volume is reset so a resumed track does not continue at a partial fade level.
			setFullVolume("pause");

		long pos = getPosition();
		if(TeldeFen.service != null && TeldeFen.service.trackPositionHistory == null) {
			TeldeFen.service.trackPositionHistory = new LinkedHashMap<>();
		}
		// Save history up to 1 second before track end.
		if(TeldeFen.service != null &&  ((getDuration() - pos) > 1000)) {
			TeldeFen.service.trackPositionHistory.put(FPService.activeItemPath.hashCode(), pos);
			Log.d(TAG, "Save history for (1) " + FPService.activeItemPath);
		}
		if (TeldeFen.service != null) {
			if (pause && pos >= 0) {
				FPService.songPosition = pos;
				TeldeFen.service.saveFullState();
			}
			if (FPService.mediaSession != null) {
				FPService.playbackStateBuilder.setState(PlaybackState.STATE_PAUSED, FPService.songPosition, 1);
				FPService.mediaSession.setPlaybackState(FPService.playbackStateBuilder.build());
			}
			Log.d(TAG, "set playback state on pause");
		}

		Log.d(TAG, "NotifyWidget: CMP2");
		updateWidgetPlayIcon(true);
	}

	/**
	 * Only the active player returns to idle; the standby player keeps its source.
	 */
	public void reset() {
		Log.d(TAG, "Resetting, active player is " + activePlayerId);
		getActivePlayer().reset();		
	}

}
