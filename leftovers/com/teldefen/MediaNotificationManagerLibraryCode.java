// Library code moved out of src/main/java/com/teldefen/MediaNotificationManager.java and kept out of the build:
// the inlined copies of NotificationCompat.Builder, MediaStyle, MediaMetadataCompat.Builder and
// MediaControllerCompat.getMetadata()/getPlaybackState(). That file now makes the real library calls instead.
package com.teldefen;

import android.support.v4.media.h_2;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.a0_2;
import i0.f_2;
import w0.b_2;
import x0.d_2;
import x0.i_2;
import x0.j_2;
import x0.k_2;
import x0.l_2;
import x0.q_2;

/**
 * Each blockN is a separate fragment. Together they follow the builder's use in order: construct,
 * add actions, style, large icon, text, ongoing flag, then build.
 */
final class MediaNotificationManagerLibraryCode {

	// Art scaling variable (NotificationCompat.Builder.reduceLargeIconSize)
	void block1() {
		// By default, selectedArt is the art argument passed to the function
		// It is replaced below by a scaled copy when the art is too large

		Bitmap selectedArt = art;
	}

	// MediaMetadataCompat.Builder
	void block2() {
				// Only title, artist, album artist and album are set; no duration or art is added
				// to this metadata.
				h_2 metaDataBuilder = new h_2(0);
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_TITLE, track.title);
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist());
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, track.albumArtist);
				metaDataBuilder.u(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album);
				mediaMetadata = new MediaMetadataCompat((Bundle) metaDataBuilder.b);
	}

	// NotificationCompat.Builder(Context, String)
	void block3() {
		// Every list is created non-null here, and block9 relies on that: it iterates b and c and
		// calls size() on d with no null check.
		j_2 mBuilder = new j_2();
		mBuilder.b = new ArrayList<>();
		mBuilder.c = new ArrayList<>();
		mBuilder.d = new ArrayList<>();
		mBuilder.i = true;
		mBuilder.o = 0;
		// The base Notification holds when, icon, deleteIntent and flags. block9 copies these onto
		// the platform builder rather than posting this object.
		Notification baseNotification = new Notification();
		mBuilder.r = baseNotification;
		mBuilder.a = service;
		mBuilder.p = MUSIC_CHANNEL_ID;
		baseNotification.when = System.currentTimeMillis();
		// -1 equals Notification.STREAM_DEFAULT, so no stream is forced.
		baseNotification.audioStreamType = -1;
		mBuilder.s = new ArrayList<>();
		mBuilder.q = true;
	}

	// NotificationCompat.Builder.addAction / setDeleteIntent / setProgress / setSmallIcon / setVisibility / setOnlyAlertOnce
	void block4() {
			// compactActions in block5 are indices into this list, so adding, removing or
			// reordering actions here changes which buttons the compact view shows.
			mBuilder.b.add(new i_2(R.drawable.ic_skip_previous_white_48dp, "Previous Track", prevPendingIntent));
		mBuilder.b.add(new i_2(playPauseIcon, playPause, playPauseIntent));
			mBuilder.b.add(new i_2(R.drawable.ic_skip_next_white_48dp, "Next Track", nextPendingIntent));
		mBuilder.b.add(new i_2(R.drawable.ic_shutdown, "Shutdown", shutdownPendingIntent));
		mBuilder.r.deleteIntent = stopPendingIntent;
		// These become setProgress(10, 3, true) in block9. With indeterminate true, the platform
		// draws an indeterminate bar, so max and progress have no visible effect.
		mBuilder.k = 10;
		mBuilder.l = 3;
		mBuilder.m = true;
		mBuilder.r.icon = R.drawable.musicfolder_notification;
		mBuilder.o = Notification.VISIBILITY_PUBLIC;
		// 8 is Notification.FLAG_ONLY_ALERT_ONCE. block9 tests it in n.flags, so repeated updates
		// of the same notification do not alert again.
		mBuilder.a(8, true);
	}

	// MediaStyle with compact actions and session token, NotificationCompat.Builder.setStyle
	void block5() {
		// b gets the compact action indices and c the session token. block9 casts them back to
		// int[] and MediaSessionCompat$Token, so values of other types would fail there with
		// ClassCastException.
		a0_2 mediaStyle = new a0_2();
		mediaStyle.b = compactActions;
		mediaStyle.c = mediaSessionToken;

		mBuilder.b(mediaStyle);
	}

	// NotificationCompat.Builder.setLargeIcon(Bitmap) with reduceLargeIconSize
	void block6() {
		IconCompat largeIcon;
		// A null art leaves the large icon null, which block9 passes on as no large icon.
		if (art == null) {
			largeIcon = null;
		} else {
			Context context = mBuilder.a;
			// Scaling happens only below API 27, and only when the art exceeds either limit. The
			// aspect ratio is kept by using the smaller ratio. For example, with 256x256 limits,
			// 1024x512 art gives scale = min(0.25, 0.5) = 0.25, so the icon is 256x128.
			// Math.max(1, ...) keeps a zero dimension out of the divisor.
			if (Build.VERSION.SDK_INT < 27) {
				Resources resources = context.getResources();
				// Both limits are read as pixel sizes from compat dimension resources, so they
				// depend on the device density.
				int maxWidth = resources.getDimensionPixelSize(b_2.compat_notification_large_icon_max_width);
				int maxHeight = resources.getDimensionPixelSize(b_2.compat_notification_large_icon_max_height);
				if (art.getWidth() > maxWidth || art.getHeight() > maxHeight) {
					double scale = Math.min((double) maxWidth / Math.max(1, art.getWidth()),
							(double) maxHeight / Math.max(1, art.getHeight()));
					// Math.ceil rounds up, so a tiny scale still yields at least one pixel.
					selectedArt = Bitmap.createScaledBitmap(art, (int) Math.ceil(art.getWidth() * scale),
							(int) Math.ceil(art.getHeight() * scale), true);
				}
			}
			// Bitmap icon
			largeIcon = new IconCompat(1);
			// selectedArt is the scaled copy when scaling ran; otherwise it is art itself.
			largeIcon.b = selectedArt;
		}
		mBuilder.h = largeIcon;
	}

	// NotificationCompat.Builder.setContentIntent / setContentTitle / setContentText (limitCharSequenceLength)
	void block7() {
			mBuilder.g = contentPendingIntent;
			// 5 * 1024 = 5120 characters. A 6000-character title keeps its first 5120, while null
			// or shorter text passes through unchanged.
			final int maxSize = 5 * 1024;
			mBuilder.e = description.b != null && description.b.length() > maxSize
					? description.b.subSequence(0, maxSize) : description.b;
			mBuilder.f = description.c != null && description.c.length() > maxSize
					? description.c.subSequence(0, maxSize) : description.c;
	}

	// NotificationCompat.Builder.setOngoing
	void block8() {
            // 2 is Notification.FLAG_ONGOING_EVENT, which block9 reads back from n.flags for
            // setOngoing.
            mBuilder.a(2, isPlaying);
            mBuilder.a(2, false);
	}

	// NotificationCompatBuilder and NotificationCompat.Builder.build(), with MediaStyle.apply
	void block9() {
		// showWhen and visibility come from block3 and block4; the other locals are fixed defaults
		// handed to the platform builder below.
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

		// This Notification.Builder constructor takes a channel id and needs API 26 or higher.
		Notification.Builder builder = new Notification.Builder(service, MUSIC_CHANNEL_ID);

		Notification n = mBuilder.r;
		// Flag bits set earlier through a(...) turn into setOngoing, setOnlyAlertOnce and
		// setAutoCancel here; only bits actually present in n.flags switch these on.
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

		// The icon is converted with the builder's context only when one was set.
		builder.setLargeIcon(mBuilder.h == null ? null : mBuilder.h.h(mBuilder.a));
		builder.setSubText(null).setUsesChronometer(false).setPriority(0);

		Iterator<i_2> actionIterator = mBuilder.b.iterator();

		// Buttons treated no different than notification actions
		while(actionIterator.hasNext()) {
			i_2 action = actionIterator.next();
			// An action made from a resource id gets its IconCompat here on first use. It is
			// stored back on the action, so the wear loop below finds it already built.
			if (action.b == null && action.e != 0) {
				action.b = IconCompat.b(action.e);
			}

			IconCompat iconCompat = action.b;
			boolean allowGeneratedReplies = action.c;
			Bundle extras1 = action.a;
			Notification.Action.Builder builder1 = new Notification.Action.Builder(iconCompat == null ? null : iconCompat.h(null), action.f, action.g);

			Bundle extras2;
			if (extras1 != null) {
				// The Bundle copy constructor keeps the keys written below out of action.a itself.
				extras2 = new Bundle(extras1);
			} else {
				extras2 = new Bundle();
			}

			extras2.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
			// allowGeneratedReplies always goes into the extras, and from API 24 it is also set on
			// the platform action.
			if (Build.VERSION.SDK_INT >= 24) {
				builder1.setAllowGeneratedReplies(allowGeneratedReplies);
			}

			extras2.putInt("android.support.action.semanticAction", 0);
			// The semantic action is written as 0 in the extras; each helper call below runs only
			// at or above its API level.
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
					// People keys are added before remote people, so they come first in the merged
					// list handed to addPerson.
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

			// The wrapped copy is taken before invisible_actions is written, and then both bundles
			// get the same actionExtrasMap.
			Bundle wearExtrasWrapped = new Bundle(wearExtras);
			Bundle actionExtrasMap = new Bundle();

			// Each wear action is stored under its index as a string key, "0", "1" and so on, in
			// actionExtrasMap.
			for(int i = 0; i < wearActions.size(); ++i) {
				String bundleKey = Integer.toString(i);
				i_2 action = wearActions.get(i);

				Bundle actionExtras1 = new Bundle();
				if (action.b == null && action.e != 0) {
					action.b = IconCompat.b(action.e);
				}

				// An action with no icon is written with icon 0.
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

		// mBuilder.n stays null unless extras were set earlier or the wear branch above created
		// it.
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

		// From API 28, people go in as Person objects through k_2; below that, they went in as
		// strings above, so never both ways.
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

		// When mBuilder.j is null, no media style is applied, and the notification is built as a
		// plain one.
		a0_2 mediaStyle1 = mBuilder.j;
		if (mediaStyle1 != null) {
			// Both branches pass the compact action indices and the session token. From API 34,
			// the style from c2.a_2.a() is first passed through c2.b_2.a with null, 0, null and
			// FALSE.
			if (Build.VERSION.SDK_INT >= 34) {
				c2.a_2.d(builder, c2.a_2.b(c2.b_2.a(c2.a_2.a(), null, 0, null, Boolean.FALSE), (int[]) mediaStyle1.b, (MediaSessionCompat$Token) mediaStyle1.c));
			} else {
				c2.a_2.d(builder, c2.a_2.b(c2.a_2.a(), (int[]) mediaStyle1.b, (MediaSessionCompat$Token) mediaStyle1.c));
			}
		}

		notification = builder.build();
	}

	// MediaControllerCompat.getMetadata() and getPlaybackState()
	void block10() {
				// Reads the metadata from the framework controller held by controller.impl; a null
				// result leaves mediaMetadata null.
				MediaMetadata metadata = ((android.support.v4.media.session.i_2) controller.impl).a.getMetadata();
				MediaMetadataCompat metadataCompat;
				if (metadata != null) {
					// Convert the framework metadata through a parcel
					Parcel parcel = Parcel.obtain();
					metadata.writeToParcel(parcel, 0);
					// The parcel must be rewound to position 0 after writing, or createFromParcel
					// would start reading at the end; recycle then returns it to the pool.
					parcel.setDataPosition(0);
					metadataCompat = MediaMetadataCompat.CREATOR.createFromParcel(parcel);
					parcel.recycle();
					// The framework object is kept on the compat copy after the parcel is
					// recycled.
					metadataCompat.b = metadata;
				} else {
					metadataCompat = null;
				}
				mediaMetadata = metadataCompat;

				android.support.v4.media.session.i_2 controllerImpl = (android.support.v4.media.session.i_2) controller.impl;
				MediaSessionCompat$Token sessionToken = controllerImpl.e;
				PlaybackStateCompat state;
				// Ask the session first, fall back to the framework controller
				fetchState: {
					// When sessionToken.a() is non-null, its answer is used, and break skips the
					// fallback. A RemoteException or a null a() falls through to the framework
					// controller, so state is assigned on every path.
					if (sessionToken.a() != null) {
						try {
							state = sessionToken.a().b();
							break fetchState;
						} catch (RemoteException e) {
							Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e);
						}
					}
					PlaybackState frameworkState = controllerImpl.a.getPlaybackState();
					// A null framework state stays null instead of being converted.
					state = frameworkState != null ? PlaybackStateCompat.a(frameworkState) : null;
				}
				playbackState = state;
	}
}
