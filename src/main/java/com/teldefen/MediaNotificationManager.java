/*
 * Drives the foreground media-playback notification of FPService and receives the broadcasts its
 * buttons send. The constructor captures the session token and builds one immutable broadcast
 * PendingIntent per button action. start reads state and metadata from the session controller,
 * registers the session callback and this receiver, builds the notification with buildNotification
 * and moves the service to the foreground. Button taps come back through onReceive, which forwards
 * play, pause and skips to the transport controls, while dismissal and shutdown run stop. The
 * static isForeground flag is shared state that gates start, the ongoing flag and callback
 * re-registration in updateSessionToken.
 */
package com.teldefen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.google.android.material.color.MaterialColors;

import java.util.Locale;

import app.teldefen.ui.MediaSessionWatcher;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.Track;

import compat.ReceiverHelper;

/**
 * Acts as the BroadcastReceiver for its own notification actions; it is registered in start and
 * unregistered in stop, so button broadcasts arrive only between those calls.
 */
public class MediaNotificationManager extends BroadcastReceiver {

	public final FPService service;
	public MediaControllerCompat.TransportControls transportControls;
	public MediaSessionCompat.Token mediaSessionToken;
	/**
	 * start copies these from the session controller and buildNotification reads both, refusing to
	 * build while playbackState is null.
	 */
	public PlaybackStateCompat playbackState;
	public MediaMetadataCompat mediaMetadata;
	/**
	 * Indexes into the action list in the order buildNotification adds it. With both skips
	 * allowed, the order is prev 0, play/pause 1, next 2, shutdown 3, so {1, 2} shows play/pause
	 * and next. If the previous action is not allowed, every index shifts down by one, and
	 * buildNotification shows {0, 1}.
	 */
	public final int[] compactActionsDefault = {1, 2};
	/**
	 * Used when the rewind preference is on: with previous allowed, indexes 0 to 2 show previous,
	 * play/pause and next.
	 */
	public final int[] compactActionsRewind = {0, 1, 2};
	/**
	 * The same ID is passed to startForeground and to cancel, so cancel removes the foreground
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 2018;
	private static final int REQUEST_CODE = 100;
	/**
	 * Action strings matched by onReceive; all but ACTION_STOP_CAST back a PendingIntent below and
	 * an entry in start's IntentFilter.
	 */
	private static final String ACTION_PAUSE="com.teldefen.pause";
	private static final String ACTION_PLAY="com.teldefen.play";
	private static final String ACTION_PREV="com.teldefen.prev";
	private static final String ACTION_NEXT="com.teldefen.next";
	private static final String ACTION_STOP="com.teldefen.stop";
	private static final String ACTION_SHUTDOWN= "com.teldefen.shutdown";
	private static final String ACTION_STOP_CAST="com.teldefen.stop_cast";


	public final PendingIntent pausePendingIntent;
	public final PendingIntent playPendingIntent;
	public final PendingIntent prevPendingIntent;
	public final PendingIntent nextPendingIntent;
	public final PendingIntent stopPendingIntent;
	public final PendingIntent shutdownPendingIntent;
	/**
	 * Static, so its value is shared across instances; it is set true only after startForeground
	 * in start and cleared first thing in stop.
	 */
	public static boolean isForeground;
	public static NotificationManager notificationManager;

	public final MediaSessionWatcher mediaCallback =
			new MediaSessionWatcher(this);

	private static final String PACKAGE_NAME = "com.teldefen";

	/**
	 * updateSessionToken runs first to capture the token and transport controls, and its
	 * RemoteException propagates to the caller.
	 */
	public MediaNotificationManager(FPService service) throws RemoteException {
		this.service = service;

		updateSessionToken();
		MaterialColors.getColor(service, R.attr.colorPrimary, Color.DKGRAY);

		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

		// Android 31 (Snow Cone) and up requires explicit mention of FLAG_IMMUTABLE or FLAG_MUTABLE
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

		// All six intents share REQUEST_CODE but stay distinct because their actions differ;
		// FLAG_CANCEL_CURRENT replaces an earlier intent with the same action, and setPackage
		// limits delivery to this package.
		pausePendingIntent = PendingIntent.getBroadcast(service, REQUEST_CODE,
				new Intent(ACTION_PAUSE).setPackage(PACKAGE_NAME), flags);
		playPendingIntent = PendingIntent.getBroadcast(service, REQUEST_CODE,
				new Intent(ACTION_PLAY).setPackage(PACKAGE_NAME), flags);
		prevPendingIntent  = PendingIntent.getBroadcast(service, REQUEST_CODE,
				new Intent(ACTION_PREV).setPackage(PACKAGE_NAME), flags);
		nextPendingIntent  = PendingIntent.getBroadcast(service, REQUEST_CODE,
				new Intent(ACTION_NEXT).setPackage(PACKAGE_NAME), flags);

		stopPendingIntent = PendingIntent.getBroadcast(service, REQUEST_CODE,
					new Intent(ACTION_STOP).setPackage(PACKAGE_NAME), flags);

		shutdownPendingIntent = PendingIntent.getBroadcast(service, REQUEST_CODE,
				new Intent(ACTION_SHUTDOWN).setPackage(PACKAGE_NAME), flags);

		// Clears every notification this app has posted, so start begins from an empty slate.
		notificationManager.cancelAll();
	}

	// Builds the media notification for the current playback state
	public final Notification buildNotification(Bitmap art) {
		// Notification channels are necessary on Android Oreo (API 26) and above
		String MUSIC_CHANNEL_ID = "com.teldefen.MUSIC_CHANNEL_ID";


		// Without a state the play/pause button cannot be chosen, so callers get null and start
		// then skips the foreground call.
		if (playbackState == null) {
			Log.d("TeldeFen", "No mPlaybackState");
			return null;
		}

		// Rebuild basic metadata from the active item when none is available
		if((mediaMetadata==null))
			if(FPService.activeItemPath != null) {
				// Fills only title, artist, album artist and album; with no active item
				// mediaMetadata stays null, and the content intent and texts below are skipped.
				Track track = new Track(FPService.activeItemPath, true);
				mediaMetadata = new MediaMetadataCompat.Builder()
						.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
						.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist())
						.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, track.albumArtist)
						.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album)
						.build();
			}

		// If manager for creating notification is null, get hold of it
		if (notificationManager == null) {
			notificationManager = (NotificationManager) TeldeFen.service.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// The channel is created once and found on later builds; IMPORTANCE_LOW posts without
		// sound and setShowBadge(false) keeps the launcher icon free of a dot.
		if (notificationManager.getNotificationChannel(MUSIC_CHANNEL_ID) == null) {
			// The user-visible name of the channel.
			CharSequence name = "TeldeFen background playback";
			// The user-visible description of the channel.
			String description = "Folder Player's one and only notification channel";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(MUSIC_CHANNEL_ID, name, importance);

			// Configure the notification channel.
			channel.setDescription(description);
			channel.setShowBadge(false);

			notificationManager.createNotificationChannel(channel);
		}

		// Begin creating the notification

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service, MUSIC_CHANNEL_ID);

		// Button order fixes the compact-view indexes: previous is added only when the state
		// allows it, so play/pause sits at 1 with it and at 0 without.
		if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
			mBuilder.addAction(R.drawable.ic_skip_previous_white_48dp, "Previous Track", prevPendingIntent);

		String playPause;
		int playPauseIcon;
		PendingIntent playPauseIntent;
		// Any state other than STATE_PLAYING, such as buffering or stopped, shows Play.
		if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING){
			playPause = "Pause";
			playPauseIcon = R.drawable.ic_pause_white_48dp;
			playPauseIntent = pausePendingIntent;
		}
		else {
			playPause = "Play";
			playPauseIcon = R.drawable.ic_play_arrow_white_48dp;
			playPauseIntent = playPendingIntent;
		}

		try {
			// On Huawei devices each build also shows a short toast with the play/pause label; any
			// exception is logged instead of failing the build.
			if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) {
				Toast.makeText(service.getApplicationContext(),
						"state " + playPause, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {TeldeFen.logMessage(e.getMessage());}

		mBuilder.addAction(playPauseIcon, playPause, playPauseIntent);

		if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
			mBuilder.addAction(R.drawable.ic_skip_next_white_48dp, "Next Track", nextPendingIntent);

		// Shutdown is always added last, so with both skips it sits at index 3 and never appears
		// in the default compact view.
		mBuilder.addAction(R.drawable.ic_shutdown, "Shutdown", shutdownPendingIntent);

		// Sent when the notification is dismissed
		mBuilder.setDeleteIntent(stopPendingIntent);

		// Values passed to setProgress below
		mBuilder.setProgress(10, 3, true);

		mBuilder.setSmallIcon(R.drawable.musicfolder_notification);
		mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

		// Only alert once
		mBuilder.setOnlyAlertOnce(true);

		PendingIntent contentPendingIntent;

		// Actions shown in the compact view
		Boolean showRewind = Prefs.getBoolean("prefRewindInNotification");
		int[] compactActions;
		// Worked cases: rewind off with previous allowed gives {1, 2}, play/pause and next; rewind
		// on gives {0, 1, 2}. Without previous both become {0, 1}, which is play/pause and next,
		// or play/pause and shutdown when next is also not allowed.
		if(showRewind)
			compactActions = compactActionsRewind;
		else
			compactActions = compactActionsDefault;
		// Without the previous button, play/pause and next are at 0 and 1.
		if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0)
			compactActions = new int[] {0, 1};

		// setMediaSession ties the style to the stored session token so the system can show media
		// controls for that session.
		mBuilder.setStyle(new MediaStyle().setShowActionsInCompactView(compactActions).setMediaSession(mediaSessionToken));

		// Set album art, scaled down on older Android versions when too large
		mBuilder.setLargeIcon(art);

		// Tapping the notification opens TeldeFenActivity; SINGLE_TOP reuses it when it is already
		// on top instead of stacking a new copy.
		if(mediaMetadata != null) {
			MediaDescriptionCompat description = mediaMetadata.getDescription();

			Intent intent = new Intent(service, TeldeFenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			contentPendingIntent = PendingIntent.getActivity(service, REQUEST_CODE, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			mBuilder.setContentIntent(contentPendingIntent);

			mBuilder.setContentTitle(description.getTitle());
			mBuilder.setContentText(description.getSubtitle());
		}

		// Keep the notification ongoing while the player is playing
        if (playbackState != null && isForeground) {
      		// Ongoing only while foreground, with the session reporting playing and the player
      		// itself playing; otherwise the user can swipe it away, which fires stopPendingIntent
      		// and so stop. start sets isForeground only after building, so the notification built
      		// there is not ongoing.
      		boolean isPlaying = (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING &&
                      		(FPService.mediaPlayer != null) &&
                      		FPService.mediaPlayer.playing);
			
            mBuilder.setOngoing(isPlaying);
		} else {
            mBuilder.setOngoing(false);
        }

		Notification notification = mBuilder.build();

		return notification;
	}

	/**
	 * Posts the notification and starts tracking the session to keep it
	 * updated.
	 */
	public final void start() {
		// Runs only with a live session and only once per foreground period, except on Huawei
		// devices, where every call rereads state, registers the callback and receiver again and
		// reposts.
		if (FPService.mediaSession != null) {
			MediaControllerCompat controller = FPService.mediaSession.getController();
			if (!isForeground || Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) {

				mediaMetadata = controller.getMetadata();
				playbackState = controller.getPlaybackState();

				Log.d("TeldeFen", "not mStarted OR Huawei");

				// Registered before building so later session changes reach mediaCallback.
				controller.registerCallback(mediaCallback);

				final Notification nowPlaying = buildNotification(FPService.albumArt);

				if (nowPlaying != null) {
					// ACTION_STOP is the notification's delete intent.
					final IntentFilter filter = new IntentFilter();
					filter.addAction(ACTION_NEXT);
					filter.addAction(ACTION_PAUSE);
					filter.addAction(ACTION_PLAY);
					filter.addAction(ACTION_PREV);
					filter.addAction(ACTION_SHUTDOWN);
					filter.addAction(ACTION_STOP);

					// Registered on the application context, the same context stop unregisters
					// from.
					ReceiverHelper.register(service.getApplicationContext(),
							this, filter);

					// startForeground posts the notification under NOTIFICATION_ID and keeps the
					// service in the foreground.
					service.startForeground(NOTIFICATION_ID, nowPlaying);
					Log.d("TeldeFen", "NotificationMgr: Started Foreground");

					isForeground = true;
				}

				else{
					Log.d("TeldeFen", "Notification is null");
				}
			}
		}
	}

	/**
	 * Removes the notification and stops tracking the session.
	 */
	public final void stop() {
	    final FPService service = this.service;

        	final String msg = "Stopping Notification ..." + isForeground;
		Log.d("TeldeFen", msg);

		// Cleared before anything else, so a later updateSessionToken does not re-register the
		// callback.
		isForeground = false;

		MediaControllerCompat controller = FPService.mediaSession != null ? FPService.mediaSession.getController() : null;

		if (controller != null) {
			controller.unregisterCallback(mediaCallback);
		}

		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// as on a second stop; the empty catch lets stop carry on to stopForeground.
		try {
			notificationManager.cancel(NOTIFICATION_ID);
			service.getApplicationContext().unregisterReceiver(this);
		} catch (IllegalArgumentException e) {}

		 // stopForeground(true) also removes the notification.
		 if(service != null)
			 service.stopForeground(true);

		// Huawei devices get one more cancel after stopForeground.
		if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) {
			try {
				notificationManager.cancel(NOTIFICATION_ID);
			} catch (IllegalArgumentException e) {
				Log.d("TeldeFen",  "IllegalArgumentException in MNM ");
			}
		}
	}

	/**
	 * Takes the service's current token when it differs from the stored one: null to non-null, or
	 * non-null to anything unequal, null included. Equal tokens, or null to null, leave everything
	 * untouched.
	 */
	public final void updateSessionToken() throws RemoteException {
		MediaSessionCompat.Token freshToken = this.service.getSessionToken();
        	MediaSessionCompat.Token token = mediaSessionToken;
        	MediaControllerCompat controller = FPService.mediaSession != null ? FPService.mediaSession.getController() : null;

		if ((token == null && freshToken != null) || (token != null && !token.equals(freshToken))) {
			if (controller != null)
				controller.unregisterCallback(mediaCallback);

			mediaSessionToken = freshToken;
			Log.d("TeldeFen", "New session token setup");

			// A null fresh token leaves transportControls as it was.
			if (mediaSessionToken != null) {
			    // The controls come from FPService.mediaSession's controller rather than from the
			    // new token, so they follow whichever session FPService holds.
			    transportControls = controller.getTransportControls();

			    if(isForeground) // Only re-register while the notification is shown
			    	controller.registerCallback(mediaCallback);

			}
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// While registered, only the actions in start's filter arrive here, each mapped to one
		// branch.
		final String action = intent.getAction();
		Log.d("TeldeFen", "Received intent with action " + action);

		switch (action) {
			case ACTION_STOP:
				// The notification was dismissed.
				stop();
				break;

			case ACTION_PAUSE:
				// Relies on transportControls having been set by updateSessionToken with a non-null
				// token.
				transportControls.pause();
				break;

			case ACTION_PLAY:
				transportControls.play();
				break;

			case ACTION_NEXT:
				transportControls.skipToNext();
				break;

			case ACTION_PREV:
				transportControls.skipToPrevious();
				break;

			case ACTION_SHUTDOWN:
				// Points the widget's play button at a START_FP_AND_PLAY broadcast to
				// FPWidgetProvider41reg, so the widget still has a working play action after the
				// service is stopped.
				Intent widgetIntent = new Intent(this.service, FPWidgetProvider41reg.class);
				widgetIntent.setAction("com.teldefen.widget.START_FP_AND_PLAY");

				PendingIntent playIntent = PendingIntent.getBroadcast(service, 0, widgetIntent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				FPService.widgetViews41.setOnClickPendingIntent(R.id.play_button, playIntent);
				FPService.appWidgetManager.updateAppWidget(FPService.widget41Component, FPService.widgetViews41);

				// Playback is stopped and reported only when playing, but once a player object
				// exists both players are released and mediaPlayer is cleared in every case.
				if (FPService.mediaPlayer != null){
					if (FPService.mediaPlayer.playing) {
						Log.d("TeldeFen", "MNM: stop on shutdown");
						FPService.mediaPlayer.stop(true);
						TeldeFen.service.notifyStopped(true);
					}
					if (FPService.mediaPlayer.player1 != null)
						FPService.mediaPlayer.player1.release();
					if (FPService.mediaPlayer.player2 != null)
						FPService.mediaPlayer.player2.release();
					FPService.mediaPlayer = null;
				}

				// stop runs before the service is stopped, so the receiver, callback and
				// foreground state are gone first.
				stop();

				// Exceptions from releasing resources or stopping the service are logged rather
				// than thrown out of onReceive.
				try {
					TeldeFen.service.releaseResources();

					Log.d("TeldeFen", "Action Shutdown: release resources");

					Intent serviceIntent = new Intent(service.getApplicationContext(),
							FPService.class);
					TeldeFen.service.stopService(serviceIntent);

					Log.d("TeldeFen", "STOPSELF - MediaNMgr");

				} catch (Exception e) {
					TeldeFen.logMessage(e.getMessage());
				}

			// The shutdown branch has no break and falls through to here, which ends the switch.
			case ACTION_STOP_CAST:
				break;

			default:
				Log.d("TeldeFen", "Unknown intent ignored. ");
				break;
		}
	}
}
