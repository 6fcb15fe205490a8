// Library code moved out of src/main/java/com/teldefen/FPService.java and kept out of the build:
// androidx.media's MediaBrowserServiceCompat.setSessionToken, MediaSessionCompat.setCallback/setFlags,
// PlaybackStateCompat.CustomAction.Builder's checks, MediaMetadataCompat.Builder.putLong/putBitmap and
// MediaSessionCompat.release written out inline. FPService now calls those methods.
package com.teldefen;

import android.support.v4.media.session.t_2;
import browser.BrowserServiceImpl;

// onCreate: session token, callback and flags
		MediaSessionCompat.Token token = ((t_2) mediaSession.a).c;
		// The session token can be set only once. Each early return below leaves the rest of
		// onCreate undone, including the custom actions, the notification and the periodic job.
		if (token == null) {
			// With a null token, f is never assigned, so a later call can still set a token.
			android.support.v4.media.session.a_2.w("Session token may not be null");
			return;
		}
		/**
		 * Once f holds a token from an earlier pass, the new token is refused, and neither the
		 * browser service nor the session callback is touched again.
		 */
		if (f != null) {
			Errors.illegalState("The session token has already been set");
			return;
		}
		f = token;
		BrowserServiceImpl browserImpl = a;
		((MediaBrowserServiceCompat) browserImpl.service).e.a(new androidx.recyclerview.widget.a0_2(browserImpl, 1, token));
		t_2 sessionImpl = (t_2) mediaSession.a;
		/**
		 * A null playbackController clears both the callback and its handler; otherwise new
		 * Handler() binds the callback to the calling thread's Looper.
		 */
		if (playbackController == null) {
			sessionImpl.c(null, null);
		} else {
			sessionImpl.c(playbackController, new Handler());
		}
		((t_2) mediaSession.a).a.setFlags(3);

// onCreate: CustomAction.Builder checks
		if (TextUtils.isEmpty(shuffleAction)) {
			// TextUtils.isEmpty treats null and "" alike, so either value stops onCreate before
			// any custom action is built.
			android.support.v4.media.session.a_2.w("You must specify an action to build a CustomAction");
			return;
		}
		if (TextUtils.isEmpty(shuffleTitle)) {
			android.support.v4.media.session.a_2.w("You must specify a name to build a CustomAction");
			return;
		}
		/**
		 * The shutdown pair is checked only after both shuffle fields pass, so the first failing
		 * field decides the message.
		 */
		if (TextUtils.isEmpty(shutdownAction)) {
			android.support.v4.media.session.a_2.w("You must specify an action to build a CustomAction");
			return;
		}
		if (TextUtils.isEmpty(shutdownTitle)) {
			android.support.v4.media.session.a_2.w("You must specify a name to build a CustomAction");
			return;
		}

// updateMediaSession: MediaMetadataCompat.Builder internals
				Bundle metadataBundle = (Bundle) newMetadata.b;
				// This is the same type check the metadata builder applies before storing a long
				// duration. The value is then put straight into the bundle.
				if (MediaMetadataCompat.d.containsKey("android.media.metadata.DURATION")
						&& ((Integer) MediaMetadataCompat.d.get("android.media.metadata.DURATION")).intValue() != 0) {
					// A key found in d with any number other than the one tested throws, which
					// ends updateMediaSession. A key absent from d is never checked.
					throw new IllegalArgumentException("The android.media.metadata.DURATION key cannot be used to put a long");
				}
				/**
				 * duration is stored as given; zero or negative values are not filtered.
				 */
				metadataBundle.putLong("android.media.metadata.DURATION", duration);
				if (MediaMetadataCompat.d.containsKey("android.media.metadata.ALBUM_ART")
						&& ((Integer) MediaMetadataCompat.d.get("android.media.metadata.ALBUM_ART")).intValue() != 2) {
					throw new IllegalArgumentException("The android.media.metadata.ALBUM_ART key cannot be used to put a Bitmap");
				}
				/**
				 * art is stored as given, so a null art leaves a null album art entry.
				 */
				metadataBundle.putParcelable("android.media.metadata.ALBUM_ART", art);

// releaseResources: MediaSessionCompat.release
			t_2 tmpMediaSessionCompatToken = (t_2) mediaSession.a;
			/**
			 * The framework session is read out before the kill call because every step after it
			 * still needs that object.
			 */
			MediaSession tmpMediaSession = tmpMediaSessionCompatToken.a;
			tmpMediaSessionCompatToken.e.kill();

			// on API 27 the framework session keeps its callback handler; clear it explicitly
			if (android.os.Build.VERSION.SDK_INT == 27) {
				// Any failure here, such as a missing field or a value that is not a Handler, is
				// logged, and the release still goes on.
				try {
					Field field = tmpMediaSession.getClass().getDeclaredField("mCallback");
					field.setAccessible(true);
					Handler handler = (Handler) field.get(tmpMediaSession);
					if (handler != null) {
						// Passing null removes every pending callback and message from that
						// handler.
						handler.removeCallbacksAndMessages(null);
					}
				} catch (Exception e) {
					Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
				}
			}

			// The callback is cleared before release so no late session callback reaches this
			// service.
			tmpMediaSession.setCallback(null);
			tmpMediaSessionCompatToken.b.d.set(null);
			/**
			 * Release comes last, after the callback and the reference above are cleared; the
			 * framework session must not be used after it.
			 */
			tmpMediaSession.release();
