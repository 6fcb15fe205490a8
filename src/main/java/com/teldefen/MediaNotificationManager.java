package com.teldefen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.h_2;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.a0_2;
import android.support.v4.media.session.m_2;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import d4.a_2;

import i0.f_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.MediaSessionWatcher;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.Track;

import app.tags.TagStore;

import w0.b_2;

import x0.c_2;
import x0.d_2;
import x0.i_2;
import x0.j_2;
import x0.k_2;
import x0.l_2;
import x0.q_2;

public class MediaNotificationManager extends BroadcastReceiver {

	public final FPService service;
	public m_2 mediaController;
	public MediaSessionCompat$Token mediaSessionToken;
	public PlaybackStateCompat playbackState;
	public MediaMetadataCompat mediaMetadata;
	/**
	 * Indexes into the action list in the order buildNotification adds it. With both skips
	 * allowed, the order is prev 0, play/pause 1, next 2, shutdown 3, so {1, 2} shows play/pause
	 * and next. If the previous action is not allowed, every index shifts down by one.
	 */
	public final int[] compactActionsDefault = {1, 2};
	/**
	 * Adds index 0, which is the previous-track button only while ACTION_SKIP_TO_PREVIOUS is
	 * allowed.
	 */
	public final int[] compactActionsRewind = {0, 1, 2};
	private static final int NOTIFICATION_ID = 2018;
	private static final int REQUEST_CODE = 100;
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
	 * Static, so the state is shared by every instance. start() posts only while it is false, and
	 * stop() clears it.
	 */
	public static boolean isForeground;
	public static NotificationManager notificationManager;

	public final MediaSessionWatcher mediaCallback =
			new MediaSessionWatcher(this);

	private static final String PACKAGE_NAME = "com.teldefen";

	public MediaNotificationManager(FPService service) {
		this.service = service;

		updateSessionToken();
		a_2.D(service, R.attr.colorPrimary, Color.DKGRAY);

		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

		// Android 31 (Snow Cone) and up requires explicit mention of FLAG_IMMUTABLE or FLAG_MUTABLE
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

		// All six broadcasts share REQUEST_CODE but stay distinct because their Intent actions
		// differ. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action, so
		// each new manager invalidates the previous manager's buttons.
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

		// Clears any notification this app left posted before this manager took over.
		notificationManager.cancelAll();
	}

	// Builds the media notification for the current playback state
	public final Notification buildNotification(Bitmap _art) {
		// Notification channels are necessary on Android Oreo (API 26) and above
		String MUSIC_CHANNEL_ID = "com.teldefen.MUSIC_CHANNEL_ID";

		// By default, selectedArt is the _art argument passed to the function
		// It is replaced below by a scaled copy when the art is too large

		Bitmap selectedArt = _art;

		// Without a playback state nothing is built. start() then skips startForeground and leaves
		// isForeground false.
		if (playbackState == null) {
			Log.d("TeldeFen", "No mPlaybackState");
			return null;
		}

		// Rebuild basic metadata from the active item when none is available
		if((mediaMetadata==null))
			if(FPService.activeItemPath != null) {
				Track track = new Track(FPService.activeItemPath, true);
				h_2 metaDataBuilder = new h_2(0);
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_TITLE, track.title);
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist());
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, track.albumArtist);
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album);
				mediaMetadata = new MediaMetadataCompat((Bundle) metaDataBuilder.b);
			}

		// If manager for creating notification is null, get hold of it
		if (notificationManager == null) {
			notificationManager = (NotificationManager) TeldeFen.service.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Creates the channel only once. The channel keeps whatever settings it was first created
		// with.
		if (notificationManager.getNotificationChannel(MUSIC_CHANNEL_ID) == null) {
			// The user-visible name of the channel.
			CharSequence name = "TeldeFen background playback";
			// The user-visible description of the channel.
			String description = "Folder Player's one and only notification channel";
			// Low importance keeps the channel silent.
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(MUSIC_CHANNEL_ID, name, importance);

			// Configure the notification channel.
			mChannel.setDescription(description);
			mChannel.setShowBadge(false);

			notificationManager.createNotificationChannel(mChannel);
		}

		// Begin creating the notification

		j_2 mBuilder = new j_2();
		mBuilder.b = new ArrayList<>();
		mBuilder.c = new ArrayList<>();
		mBuilder.d = new ArrayList<>();
		mBuilder.i = true;
		mBuilder.o = 0;
		Notification baseNotification = new Notification();
		mBuilder.r = baseNotification;
		mBuilder.a = service;
		mBuilder.p = MUSIC_CHANNEL_ID;
		baseNotification.when = System.currentTimeMillis();
		baseNotification.audioStreamType = -1;
		mBuilder.s = new ArrayList<>();
		mBuilder.q = true;

		// Previous and next buttons are added only when the state's action bitmask allows them,
		// which shifts the compact-view indexes.
		if ((playbackState.e & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
			mBuilder.b.add(new i_2(R.drawable.ic_skip_previous_white_48dp, "Previous Track", prevPendingIntent));

		String playPause;
		int playPauseIcon;
		PendingIntent playPauseIntent;
		if (playbackState.a == PlaybackStateCompat.STATE_PLAYING){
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
			if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) {
				Toast.makeText(service.getApplicationContext(),
						"state " + playPause, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {TeldeFen.logMessage(e.getMessage());}

		// Play/pause is always added, so it is index 1 when previous is present and index 0
		// otherwise.
		mBuilder.b.add(new i_2(playPauseIcon, playPause, playPauseIntent));

		if ((playbackState.e & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
			mBuilder.b.add(new i_2(R.drawable.ic_skip_next_white_48dp, "Next Track", nextPendingIntent));

		// Shutdown is always added last.
		mBuilder.b.add(new i_2(R.drawable.ic_shutdown, "Shutdown", shutdownPendingIntent));

		// Sent when the notification is dismissed
		mBuilder.r.deleteIntent = stopPendingIntent;

		// Values passed to setProgress below
		mBuilder.k = 10;
		mBuilder.l = 3;
		mBuilder.m = true;

		mBuilder.r.icon = R.drawable.musicfolder_notification;
		mBuilder.o = Notification.VISIBILITY_PUBLIC;

		// Only alert once
		mBuilder.a(8, true);

		PendingIntent contentPendingIntent;

		// Actions shown in the compact view
		Boolean btnClicked = Prefs.getBoolean("prefRewindInNotification");
		// Selects which action indexes the collapsed media view shows.
		int[] compactActions;
		if(btnClicked)
			compactActions = compactActionsRewind;
		else
			compactActions = compactActionsDefault;

		a0_2 mediaStyle = new a0_2();
		mediaStyle.b = compactActions;
		mediaStyle.c = mediaSessionToken;

		mBuilder.b(mediaStyle);

		// Set album art, scaled down on older Android versions when too large
		IconCompat largeIcon;
		if (_art == null) {
			largeIcon = null;
		} else {
			Context context = mBuilder.a;
			// Scaling happens only below API 27, and only when the art exceeds either limit. The
			// aspect ratio is kept by using the smaller ratio. For example, with 256x256 limits,
			// 1024x512 art gives scale = min(0.25, 0.5) = 0.25, so the icon is 256x128.
			// Math.max(1, ...) keeps a zero dimension out of the divisor.
			if (Build.VERSION.SDK_INT < 27) {
				Resources resources = context.getResources();
				int maxWidth = resources.getDimensionPixelSize(b_2.compat_notification_large_icon_max_width);
				int maxHeight = resources.getDimensionPixelSize(b_2.compat_notification_large_icon_max_height);
				if (_art.getWidth() > maxWidth || _art.getHeight() > maxHeight) {
					double scale = Math.min((double) maxWidth / Math.max(1, _art.getWidth()),
							(double) maxHeight / Math.max(1, _art.getHeight()));
					// Math.ceil rounds up, so a tiny scale still yields at least one pixel.
					selectedArt = Bitmap.createScaledBitmap(_art, (int) Math.ceil(_art.getWidth() * scale),
							(int) Math.ceil(_art.getHeight() * scale), true);
				}
			}
			// Bitmap icon
			largeIcon = new IconCompat(1);
			largeIcon.b = selectedArt;
		}
		mBuilder.h = largeIcon;

		if(mediaMetadata != null) {
			MediaDescriptionCompat description = mediaMetadata.getDescription();

			Intent intent = new Intent(service, TeldeFenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			contentPendingIntent = PendingIntent.getActivity(service, REQUEST_CODE, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			mBuilder.g = contentPendingIntent;

			// Title and text are cut to 5 * 1024 = 5120 characters. A null description field stays
			// null.
			final int maxSize = 5 * 1024;
			mBuilder.e = description.b != null && description.b.length() > maxSize
					? description.b.subSequence(0, maxSize) : description.b;
			mBuilder.f = description.c != null && description.c.length() > maxSize
					? description.c.subSequence(0, maxSize) : description.c;
		}

		// Keep the notification ongoing while the player is playing
        if (playbackState != null && isForeground) {
      		// Requires the player itself to be playing as well as the session state, so a session
      		// that still reports playing after the player stopped does not keep the notification
      		// ongoing.
      		boolean isPlaying = (playbackState.a == PlaybackStateCompat.STATE_PLAYING &&
                      		(FPService.mediaPlayer != null) &&
                      		FPService.mediaPlayer.playing);
			
            mBuilder.a(2, isPlaying);
		} else {
            mBuilder.a(2, false);
        }

		boolean showWhen = mBuilder.i;
		boolean localOnly = false;

		String lowPriorityGroupKey = null;
		String sortKeyKey = null;
		boolean groupAlertSummary = false;

		int color = 0;
		int visibility = mBuilder.o;

		int badgeIcon = 0;
		String shortcutId = null;

		long timeoutAfter = 0;
		int groupAlertBehavior = Notification.GROUP_ALERT_ALL;
		Bundle extras = new Bundle();

		Notification notification;

		// people and wearActions are the empty lists created above. As a result, no person is
		// added, and the car extensions block is skipped.
		ArrayList<String> remotePeople = mBuilder.s;
		ArrayList<i_2> wearActions = mBuilder.d;
		ArrayList<q_2> people = mBuilder.c;

		Notification.Builder builder = new Notification.Builder(service, MUSIC_CHANNEL_ID);

		Notification n = mBuilder.r;
		builder.setWhen(n.when)
				.setSmallIcon(n.icon, n.iconLevel)
				.setContent(n.contentView)
				.setTicker(n.tickerText, null)
				.setVibrate(n.vibrate)
				.setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
				.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
				.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setDefaults(n.defaults)
				.setContentTitle(mBuilder.e)
				.setContentText(mBuilder.f)
				.setContentInfo(null)
				.setContentIntent(mBuilder.g)
				.setDeleteIntent(n.deleteIntent)
				.setFullScreenIntent(null, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
				.setNumber(0)
				.setProgress(mBuilder.k, mBuilder.l, mBuilder.m);

		builder.setLargeIcon(mBuilder.h == null ? null : mBuilder.h.h(mBuilder.a));
		builder.setSubText(null).setUsesChronometer(false).setPriority(0);

		Iterator<i_2> actionIterator = mBuilder.b.iterator();

		// Buttons treated no different than notification actions
		while(actionIterator.hasNext()) {
			i_2 action = actionIterator.next();
			if (action.b == null && action.e != 0) {
				action.b = IconCompat.b(action.e);
			}

			IconCompat iconCompat = action.b;
			boolean allowGeneratedReplies = action.c;
			Bundle extras1 = action.a;
			Notification.Action.Builder builder1 = new Notification.Action.Builder(iconCompat == null ? null : iconCompat.h(null), action.f, action.g);

			Bundle extras2;
			if (extras1 != null) {
				extras2 = new Bundle(extras1);
			} else {
				extras2 = new Bundle();
			}

			extras2.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
			if (Build.VERSION.SDK_INT >= 24) {
				builder1.setAllowGeneratedReplies(allowGeneratedReplies);
			}

			extras2.putInt("android.support.action.semanticAction", 0);
			if (Build.VERSION.SDK_INT >= 28) {
				k_2.b(builder1);
			}

			if (Build.VERSION.SDK_INT >= 29) {
				d_2.d(builder1);
			}

			if (Build.VERSION.SDK_INT >= 31) {
				l_2.a(builder1);
			}

			extras2.putBoolean("android.support.action.showsUserInterface", action.d);
			builder1.addExtras(extras2);
			builder.addAction(builder1.build());
		}

		if (mBuilder.n != null) {
			extras.putAll(mBuilder.n);
		}

		builder.setShowWhen(showWhen);
		builder.setLocalOnly(localOnly);
		builder.setGroup(lowPriorityGroupKey);
		builder.setSortKey(sortKeyKey);
		builder.setGroupSummary(groupAlertSummary);
		builder.setCategory(null);
		builder.setColor(color);
		builder.setVisibility(visibility);
		builder.setPublicVersion(null);
		builder.setSound(n.sound, n.audioAttributes);

		// Before Android P, people are passed as strings merged with the remote people
		if (Build.VERSION.SDK_INT < 28) {
			ArrayList<String> peopleKeys;
			if (people == null) {
				peopleKeys = null;
			} else {
				peopleKeys = new ArrayList<>(people.size());
				for (q_2 person : people) {
					String key = person.c;
					if (key == null) {
						if (person.a != null) {
							key = "name:" + person.a;
						} else {
							key = "";
						}
					}
					peopleKeys.add(key);
				}
			}

			if (peopleKeys != null) {
				if (remotePeople == null) {
					remotePeople = peopleKeys;
				} else {
					f_2 mergedPeople = new f_2(remotePeople.size() + peopleKeys.size());
					mergedPeople.addAll(peopleKeys);
					mergedPeople.addAll(remotePeople);
					remotePeople = new ArrayList<>(mergedPeople);
				}
			}
		}

		if (remotePeople != null && !remotePeople.isEmpty()) {
			for (String person : remotePeople) {
				builder.addPerson(person);
			}
		}

		if (wearActions.size() > 0) {
			if (mBuilder.n == null) {
				mBuilder.n = new Bundle();
			}

			Bundle wearExtras = mBuilder.n.getBundle("android.car.EXTENSIONS");
			if (wearExtras == null) {
				wearExtras = new Bundle();
			}

			Bundle wearExtrasWrapped = new Bundle(wearExtras);
			Bundle actionExtrasMap = new Bundle();

			for(int i = 0; i < wearActions.size(); ++i) {
				String bundleKey = Integer.toString(i);
				i_2 action = wearActions.get(i);

				Bundle actionExtras1 = new Bundle();
				if (action.b == null && action.e != 0) {
					action.b = IconCompat.b(action.e);
				}

				actionExtras1.putInt("icon", action.b != null ? action.b.c() : 0);
				actionExtras1.putCharSequence("title", action.f);
				actionExtras1.putParcelable("actionIntent", action.g);
				Bundle actionExtras2;
				if (action.a != null) {
					actionExtras2 = new Bundle(action.a);
				} else {
					actionExtras2 = new Bundle();
				}

				actionExtras2.putBoolean("android.support.allowGeneratedReplies", action.c);
				actionExtras1.putBundle("extras", actionExtras2);
				actionExtras1.putParcelableArray("remoteInputs", null);
				actionExtras1.putBoolean("showsUserInterface", action.d);
				actionExtras1.putInt("semanticAction", 0);
				actionExtrasMap.putBundle(bundleKey, actionExtras1);
			}

			wearExtras.putBundle("invisible_actions", actionExtrasMap);
			wearExtrasWrapped.putBundle("invisible_actions", actionExtrasMap);

			if (mBuilder.n == null) {
				mBuilder.n = new Bundle();
			}

			mBuilder.n.putBundle("android.car.EXTENSIONS", wearExtras);
			extras.putBundle("android.car.EXTENSIONS", wearExtrasWrapped);
		}

		builder.setExtras(mBuilder.n);
		builder.setRemoteInputHistory((CharSequence[])null);
		builder.setBadgeIconType(badgeIcon);
		builder.setSettingsText(null);
		builder.setShortcutId(shortcutId);
		builder.setTimeoutAfter(timeoutAfter);
		builder.setGroupAlertBehavior(groupAlertBehavior);

		// The channel id is a non-empty constant, so this always runs. Sound, lights and vibration
		// are left to the channel.
		if (!TextUtils.isEmpty(MUSIC_CHANNEL_ID)) {
			builder.setSound((Uri)null).setDefaults(0).setLights(0, 0, 0).setVibrate((long[])null);
		}

		if (Build.VERSION.SDK_INT >= 28) {
			for (q_2 person1 : people) {
				k_2.a(builder, k_2.c(person1));
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			d_2.b(builder, mBuilder.q);
			d_2.c(builder);
		}

		if (Build.VERSION.SDK_INT >= 36) {
			x0.m_2.a(builder);
		}

		a0_2 mediaStyle1 = mBuilder.j;
		if (mediaStyle1 != null) {
			if (Build.VERSION.SDK_INT >= 34) {
				c2.a_2.d(builder, c2.a_2.b(c2.b_2.a(c2.a_2.a(), null, 0, null, Boolean.FALSE), (int[]) mediaStyle1.b, (MediaSessionCompat$Token) mediaStyle1.c));
			} else {
				c2.a_2.d(builder, c2.a_2.b(c2.a_2.a(), (int[]) mediaStyle1.b, (MediaSessionCompat$Token) mediaStyle1.c));
			}
		}

		notification = builder.build();

		return notification;
	}

	/**
	 * Posts the notification and starts tracking the session to keep it
	 * updated.
	 */
	public final void start() {
		// Does nothing without a media session. It runs when not yet in the foreground, and on
		// Huawei devices it always runs, rebuilding and re-posting the notification.
		if (FPService.mediaSession != null) {
			TagStore mediaSession = (TagStore) FPService.mediaSession.b;
			if (!isForeground || Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) {

				MediaMetadata metadata = ((android.support.v4.media.session.i_2) mediaSession.impl).a.getMetadata();
				MediaMetadataCompat metadataCompat;
				if (metadata != null) {
					// Convert the framework metadata through a parcel
					Parcel parcel = Parcel.obtain();
					metadata.writeToParcel(parcel, 0);
					parcel.setDataPosition(0);
					metadataCompat = MediaMetadataCompat.CREATOR.createFromParcel(parcel);
					parcel.recycle();
					metadataCompat.b = metadata;
				} else {
					metadataCompat = null;
				}
				mediaMetadata = metadataCompat;

				android.support.v4.media.session.i_2 controllerImpl = (android.support.v4.media.session.i_2) mediaSession.impl;
				MediaSessionCompat$Token sessionToken = controllerImpl.e;
				PlaybackStateCompat state;
				// Ask the session first, fall back to the framework controller
				fetchState: {
					if (sessionToken.a() != null) {
						try {
							state = sessionToken.a().b();
							break fetchState;
						} catch (RemoteException e) {
							Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e);
						}
					}
					PlaybackState frameworkState = controllerImpl.a.getPlaybackState();
					state = frameworkState != null ? PlaybackStateCompat.a(frameworkState) : null;
				}
				playbackState = state;

				Log.d("TeldeFen", "not mStarted OR Huawei");

				// Registered before the first build, so later session changes reach mediaCallback.
				mediaSession.registerCallback(mediaCallback);

				final Notification nowPlaying = buildNotification(FPService.albumArt);

				if (nowPlaying != null) {
					// ACTION_STOP is not listed here. It is used only as the notification's delete
					// intent.
					final IntentFilter filter = new IntentFilter();
					filter.addAction(ACTION_NEXT);
					filter.addAction(ACTION_PAUSE);
					filter.addAction(ACTION_PLAY);
					filter.addAction(ACTION_PREV);
					filter.addAction(ACTION_SHUTDOWN);

					// The receiver is registered before startForeground, so buttons work as soon
					// as the notification appears.
					c_2.h(service.getApplicationContext(),
							this, filter);

					service.startForeground(NOTIFICATION_ID, nowPlaying);
					Log.d("TeldeFen", "NotificationMgr: Started Foreground");

					// Set only after a successful startForeground, so a null notification leaves
					// start() able to retry.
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

		// Cleared first, so updateSessionToken does not re-register the callback during or after
		// stopping.
		isForeground = false;

		TagStore mediaSession = FPService.mediaSession != null ? (TagStore) FPService.mediaSession.b : null;

		if (mediaSession != null) {
			mediaSession.unregisterCallback(mediaCallback);
		}

		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
		// Cancel runs before it, so the notification is removed either way.
		try {
			notificationManager.cancel(NOTIFICATION_ID);
			service.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {}

		 if(service != null)
			 service.stopForeground(true);

		if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) {
			try {
				notificationManager.cancel(NOTIFICATION_ID);
			} catch (IllegalArgumentException e) {
				Log.d("TeldeFen",  "IllegalArgumentException in MNM ");
			}
		}
	}

	public final void updateSessionToken() {
		MediaSessionCompat$Token freshToken = this.service.sessionToken;
        	MediaSessionCompat$Token token = mediaSessionToken;
        	TagStore mediaSession = FPService.mediaSession != null ? (TagStore) FPService.mediaSession.b : null;

		// True whenever the token changes, including a change from a token to null. When both
		// tokens are null, or both are equal, nothing happens.
		if ((token == null && freshToken != null) || (token != null && !token.equals(freshToken))) {
			if (mediaSession != null)
				mediaSession.unregisterCallback(mediaCallback);

			mediaSessionToken = freshToken;
			Log.d("TeldeFen", "New session token setup");

			// A null fresh token leaves mediaController as it was.
			if (mediaSessionToken != null) {
			    mediaController = mediaSession.getTransportControls2();

			    // While not in the foreground, start() registers the callback later.
			    if(isForeground) // Only re-register while the notification is shown
			    	mediaSession.registerCallback(mediaCallback);

			}
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the actions in the IntentFilter from start() arrive here.
		final String action = intent.getAction();
		Log.d("TeldeFen", "Received intent with action " + action);

		switch (action) {
			case ACTION_PAUSE:
				// Relies on mediaController having been set by updateSessionToken with a non-null
				// token.
				mediaController.a.pause();
				break;

			case ACTION_PLAY:
				mediaController.a.play();
				break;

			case ACTION_NEXT:
				mediaController.a.skipToNext();
				break;

			case ACTION_PREV:
				mediaController.a.skipToPrevious();
				break;

			case ACTION_SHUTDOWN:
				// Points the widget's play button at a broadcast that starts the player and plays,
				// so the widget can bring the app back after shutdown.
				Intent widgetIntent = new Intent(this.service, FPWidgetProvider41reg.class);
				widgetIntent.setAction("com.teldefen.widget.START_FP_AND_PLAY");

				PendingIntent pPlayIntent = PendingIntent.getBroadcast(service, 0, widgetIntent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				FPService.widgetViews41.setOnClickPendingIntent(R.id.play_button, pPlayIntent);
				FPService.appWidgetManager.updateAppWidget(FPService.widget41Component, FPService.widgetViews41);

				// Stops playback and notifies listeners before releasing both underlying players.
				// The static player reference is then cleared so nothing else reuses the released
				// players.
				if (FPService.mediaPlayer != null){
					if (FPService.mediaPlayer.playing) {
						Log.d("TeldeFen", "MNM: stop on shutdown");
						FPService.mediaPlayer.stop2(true);
						TeldeFen.service.notifyStopped(true);
					}
					if (FPService.mediaPlayer.player1 != null)
						FPService.mediaPlayer.player1.release();
					if (FPService.mediaPlayer.player2 != null)
						FPService.mediaPlayer.player2.release();
					FPService.mediaPlayer = null;
				}

				// Removes the notification and receiver before the service releases its resources
				// and is stopped.
				stop();

				try {
					TeldeFen.service.releaseResources();

					Log.d("TeldeFen", "Action Shutdown: release resources");

					Intent restartService = new Intent(service.getApplicationContext(),
							FPService.class);
					TeldeFen.service.stopService(restartService);

					Log.d("TeldeFen", "STOPSELF - MediaNMgr");

				} catch (Exception e) {
					TeldeFen.logMessage(e.getMessage());
				}

			// The shutdown case falls through to here, which only breaks.
			case ACTION_STOP_CAST:
				break;

			default:
				Log.d("TeldeFen", "Unknown intent ignored. ");
				break;
		}
	}
}
