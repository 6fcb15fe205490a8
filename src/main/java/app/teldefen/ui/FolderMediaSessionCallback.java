/*
 * Receives media session commands from the system, the notification and hardware buttons, and
 * drives the shared player, playlist and service. updatePlaybackState republishes the session
 * state after pause, seek, stop, shuffle and search, and stores the builder that the shutdown
 * action later reuses. onPause, onPlay and onSkipToNext share click-timing fields, so quick button
 * presses become skips or dropped plays. onPlay starts and binds the service through context and
 * serviceConnection, so both must be set before a play arrives while serviceBound is false.
 */
package app.teldefen.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.teldefen.FPService;
import com.teldefen.FPWidgetProvider41reg;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.MediaNotificationManager;
import com.teldefen.R;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Receives media session commands. Playback state lives in static fields on FPService and
 * TeldeFen, which every method reads and writes. Only the click-timing fields and the service
 * binding belong to this instance.
 */
public final class FolderMediaSessionCallback extends MediaSessionCompat.Callback {
    /**
     * Wall-clock millis of the last onSkipToNext(); a pause less than 500 ms later is handled as a
     * triple click.
     */
    public long lastSkipTime;
    /**
     * A play between 100 and 499 ms after this time is treated as a double click.
     */
    public long lastPauseTime;
    /**
     * Set by a search so the next play is not dropped by the double-click check in onPlay(); onPlay() clears
     * it once that check passes.
     */
    public boolean resumePending;
    /**
     * Passed to bindService() by onPlay() whenever serviceBound is false.
     */
    public FPServiceConnection serviceConnection;
    /**
     * Only read in this class; while it stays false, each onPlay() that reaches the bind step
     * starts and binds the service again.
     */
    public boolean serviceBound;
    /**
     * Used to start and bind the service, to reload folder items when shuffle is turned off, and
     * to check whether the activity still runs at shutdown.
     */
    public Context context;

    /**
     * Builds a new state each call, with shuffle and exit custom actions and either an error or a
     * play/pause state. It stores the builder on FPService, publishes it to the session if one
     * exists, and starts the notification, creating the notification manager on first use. A null
     * errorMessage means a normal state.
     */
    public static void updatePlaybackState(String errorMessage) {
        Log.d("TeldeFen", "updatePlaybackState");
        final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        // One of two fixed action masks, picked by prefNoPrevInNotification.
        playbackStateBuilder.setActions((long)(Prefs.getBoolean("prefNoPrevInNotification") ? 3879 : 3895));
        // The checks on literal action strings always pass. Only an empty resource title sends
        // control to a throwing branch, and then no state is published.
        if (!TextUtils.isEmpty("com.teldefen.shuffle")) {
            // TeldeFen.service is read without a check, so the service must exist before any call.
            final String shuffleTitle = TeldeFen.service.getApplicationContext().getResources().getString(R.string.actionbar_shuffle_title);
            int shuffleIcon;
            // Black icon when shuffle is on, white when off; onCustomAction() flips the flag
            // before calling, so the button shows the new value.
            if (TeldeFen.shuffleEnabled) {
                shuffleIcon = R.drawable.ic_shuffle_black;
            }
            else {
                shuffleIcon = R.drawable.ic_shuffle_white;
            }
            if (!TextUtils.isEmpty(shuffleTitle)) {
                playbackStateBuilder.addCustomAction("com.teldefen.shuffle", shuffleTitle, shuffleIcon);
                final String exitTitle = TeldeFen.service.getApplicationContext().getResources().getString(R.string.menu_exit);
                if (!TextUtils.isEmpty("com.teldefen.shutdown")) {
                    if (!TextUtils.isEmpty(exitTitle)) {
                        playbackStateBuilder.addCustomAction("com.teldefen.shutdown", exitTitle, R.drawable.ic_shutdown);
                        // With an error, STATE_ERROR is set at position 0, stamped with the current
                        // elapsed-realtime clock and rate 1.0.
                        if (errorMessage != null) {
                            playbackStateBuilder.setErrorMessage(errorMessage);
                            playbackStateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0, 1.0f);
                        }
                        else {
                            final CrossfadePlayer player = FPService.mediaPlayer;
                            // STATE_PLAYING while the player plays, STATE_PAUSED otherwise, both at the saved song
                            // position.
                            int state = PlaybackStateCompat.STATE_PAUSED;
                            if (player != null && FPService.mediaPlayer.playing) {
                                state = PlaybackStateCompat.STATE_PLAYING;
                            }
                            playbackStateBuilder.setState(state, FPService.songPosition, 1.0f);
                        }
                        // A failure to create the manager is only logged; the null check below
                        // then skips starting the notification.
                        if (FPService.notificationManager == null) {
                            try {
                                Log.d("TeldeFen", "MediaNotificationManager is null, starting 3");
                                FPService.notificationManager = new MediaNotificationManager(TeldeFen.service);
                            }
                            catch (RemoteException ex) {
                                TeldeFen.logMessage(ex.getMessage());
                            }
                        }
                        // The shutdown path in onCustomAction() reuses this builder, so updatePlaybackState
                        // must have run at least once before it.
                        FPService.playbackStateBuilder = playbackStateBuilder;
                        final MediaSessionCompat mediaSession = FPService.mediaSession;
                        // Without a session the builder is still stored and the notification still
                        // started.
                        if (mediaSession != null) {
                            mediaSession.setPlaybackState(playbackStateBuilder.build());
                        }
                        Log.d("TeldeFen", "StartNotification - updatePlaybackState");
                        if (FPService.notificationManager != null) {
                            FPService.notificationManager.start();
                        }
                        return;
                    }
                    throw new IllegalArgumentException("You must specify a name to build a CustomAction");
                }
                else {
                    throw new IllegalArgumentException("You must specify an action to build a CustomAction");
                }
            }
            else {
                throw new IllegalArgumentException("You must specify a name to build a CustomAction");
            }
        }
        else {
            throw new IllegalArgumentException("You must specify an action to build a CustomAction");
        }
    }

    /**
     * Only logs; no command is handled and cb is never answered.
     */
    @Override
    public void onCommand(final String command, final Bundle extras, final ResultReceiver cb) {
        Log.d("TeldeFen", "onCommand");
    }

    @Override
    public void onCustomAction(final String action, final Bundle extras) {
        final Context context = this.context;
        Log.d("TeldeFen", "MSC.onCustom");
        // Toggling shuffle on a folder rescans it. unshuffledPlaylist keeps the unshuffled order before
        // the list is shuffled, and the first file becomes current at index 0.
        if (action.equals("com.teldefen.shuffle")) {
            // Flipped before the rebuild, so both the playlist work below and the republished
            // state use the new value.
            TeldeFen.shuffleEnabled ^= true;
            // A directory path is rescanned. Otherwise, turning shuffle on reshuffles
            // playlistItems while keeping activeItemPath first, and turning it off reloads the
            // items of playingInPath, but only when context is set.
            if (TeldeFen.service != null && FPService.activeItemPath != null && new File(FPService.activeItemPath).isDirectory()) {
                try {
                    TeldeFen.directoryCount = 0;
                    TeldeFen.collectFilesInTree(FPService.activeItemPath, null);
                    // Reversed before the copy, so unshuffledPlaylist keeps the reversed
                    // collection order and only filePaths is shuffled.
                    Collections.reverse(TeldeFen.filePaths);
                    FPService.unshuffledPlaylist = new Vector<String>(TeldeFen.filePaths);
                    if (TeldeFen.shuffleEnabled) {
                        Collections.shuffle(TeldeFen.filePaths);
                    }
                    if (!TeldeFen.filePaths.isEmpty()) {
                        FPService.activeItemIndex = 0;
                        FPService.currentItem = new Track((String) TeldeFen.filePaths.elementAt(0), TeldeFen.tagsEnabled);
                    }
                }
                catch (InterruptedException e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                // Cleared after use even when the scan was interrupted, so filePaths holds data
                // only during this rescan.
                TeldeFen.filePaths = null;
            }
            else if (TeldeFen.shuffleEnabled) {
                FPService.playlistItems = TeldeFen.shuffleKeepingFirst(FPService.activeItemPath, FPService.playlistItems);
            }
            else if (context != null) {
                FPService.playlistItems = TeldeFen.getFolderItems(context, FPService.playingInPath, TeldeFen.tagsEnabled, 15);
            }
            updatePlaybackState(null);
        }
        // Any other action, shuffle included, returns here; only an action ending in .shutdown
        // reaches the teardown.
        if (!action.endsWith(".shutdown")) {
            return;
        }
        // The player is stopped if playing, both inner players are released and the static
        // reference is cleared, so later calls see no player.
        if (FPService.mediaPlayer != null) {
            final CrossfadePlayer player = FPService.mediaPlayer;
            if (player.playing) {
                player.stop(false);
                TeldeFen.service.notifyStopped(true);
            }
            if (FPService.mediaPlayer.player1 != null) {
                FPService.mediaPlayer.player1.release();
            }
            if (FPService.mediaPlayer.player2 != null) {
                FPService.mediaPlayer.player2.release();
            }
            FPService.mediaPlayer = null;
        }
        // State is saved while the service still exists, before the teardown below.
        if (TeldeFen.service != null) {
            FPService.saveCoreState(TeldeFen.service);
        }
        Log.d("TeldeFen", "Shutdown action");
        // True only when no activity runs; MediaSessionWatcher reads it and then skips renewing
        // the session token when the session is destroyed.
        TeldeFenActivity.terminateApp = !TeldeFen.isActivityRunning(context);
        final FPService instance = TeldeFen.service;
        // Points the widget play button at the START_FP_AND_PLAY broadcast to
        // FPWidgetProvider41reg, since the service is about to stop.
        Intent intent = new Intent(instance, FPWidgetProvider41reg.class);
        intent.setAction("com.teldefen.widget.START_FP_AND_PLAY");
        PendingIntent broadcast = PendingIntent.getBroadcast(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        FPService.widgetViews41.setOnClickPendingIntent(R.id.play_button, broadcast);
        FPService.appWidgetManager.updateAppWidget(FPService.widget41Component, FPService.widgetViews41);
        final MediaSessionCompat mediaSession = FPService.mediaSession;
        final PlaybackStateCompat.Builder playbackStateBuilder = FPService.playbackStateBuilder;
        // Publishes STATE_NONE at position 0 before the notification is removed.
        playbackStateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
        final NotificationManager notificationManager = (NotificationManager)instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failed cancel is ignored so the shutdown goes on.
        try {
            notificationManager.cancel(2018);
        }
        catch (IllegalArgumentException ex) {}
        // A running activity is finished and its static reference cleared.
        if (TeldeFen.activity != null) {
            TeldeFen.activity.finish();
            TeldeFen.activity = null;
        }
        // Foreground status and its notification are dropped first; a failure while releasing
        // resources or stopping the service is only logged.
        instance.stopForeground(true);
        try {
            Log.d("TeldeFen", "Action Shutdown: release resources");
            instance.releaseResources();
            Log.d("TeldeFen", "STOPSELF - MediaSCb");
            instance.stopService(new Intent(instance.getApplicationContext(), FPService.class));
        }
        catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }

    @Override
    public boolean onMediaButtonEvent(final Intent intent) {
        Log.d("TeldeFen", "onMediaButtonEvent");
        // The intent must carry a KEY_EVENT extra, since the key event is used without a check.
        final KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        // Only ACTION_DOWN events are handled; other actions return false. KEYCODE_MEDIA_STOP goes to onPause() and
        // KEYCODE_MEDIA_PLAY to onPlay(); other keys fall through to the default handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyEvent.getKeyCode()) {
                default: {
                    return super.onMediaButtonEvent(intent);
                }
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    this.onPause();
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    Log.d("TeldeFen", "MSC: oMBE: onPlay()");
                    this.onPlay();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // The two skips back follow the onSkipToNext() of the earlier presses. lastPauseTime is
        // not updated on this path.
        if (System.currentTimeMillis() - lastSkipTime < 500) {
            Log.d("TeldeFen", "Triple click detected");
            this.onSkipToPrevious();
            this.onSkipToPrevious();
        } else {
            Log.d("TeldeFen", "MSC.onPause");

            // Only a playing player is paused and the state republished; otherwise nothing is
            // published.
            if (FPService.mediaPlayer != null && FPService.mediaPlayer.playing) {
                FPService.mediaPlayer.pause(true);
                updatePlaybackState(null);

                if (TeldeFen.service != null) {
                    TeldeFen.service.notifyStopped(true);
                }
            }

            // Recorded even when nothing was playing, so onPlay() can detect a quick pause followed by
            // play.
            lastPauseTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPlay() {
        final Context context = this.context;
        // Does nothing while a song is already playing.
        if (FPService.mediaPlayer == null || !FPService.mediaPlayer.playing) {
            Log.d("TeldeFen", "OnPlay");
            // The service is started in the foreground, bound and its notification shown before
            // the checks below, so a play that is then dropped still leaves the service running.
            if (!this.serviceBound) {

                final Intent service = new Intent(context, FPService.class);
                service.setAction("android.media.browse.MediaBrowserService");
                context.startForegroundService(service);
                context.bindService(service, this.serviceConnection, Context.BIND_AUTO_CREATE);
                FPService.showNotification();
                Log.d("TeldeFen", "createNotification - OnPlay");
            }
            // A play within 15 s of FPService.lastEventTime is dropped, e.g. after 14999 ms it
            // returns and after 15000 ms it goes on.
            if (System.currentTimeMillis() - FPService.lastEventTime < 15000) {
                Log.d("TeldeFen", "Abandoning playback due to short interval of " + (System.currentTimeMillis() - FPService.lastEventTime));
                return;
            }
            Log.d("TeldeFen", "MSC.onPlay1");
            // For example, 300 ms after a pause the play is dropped unless a search set
            // resumePending, while 50 ms or 600 ms goes on.
            if (System.currentTimeMillis() - this.lastPauseTime < 500 && System.currentTimeMillis() - this.lastPauseTime > 99) {
                Log.d("TeldeFen", "DOUBLEclickdetected: " + (System.currentTimeMillis() - this.lastPauseTime));
                if (!this.resumePending) {
                    return;
                }
            }
            // Also reset when no double click was seen, so the flag lasts for a single play that
            // reaches this point.
            this.resumePending = false;
            // With no active path nothing plays. Otherwise the current Track is reused, or a new
            // one is built from activeItemPath when currentItem is null, as after a media id or a
            // search.
            if (FPService.activeItemPath != null) {
                final FPService instance = TeldeFen.service;
                final Track currentItem = FPService.currentItem;
                Track itemToPlay;
                if (currentItem == null) {
                    itemToPlay = new Track(new File(FPService.activeItemPath), TeldeFen.tagsEnabled);
                }
                else {
                    itemToPlay = currentItem;
                }
                instance.playSong(itemToPlay);
            }
        }
    }

    @Override
    public void onPlayFromMediaId(final String mediaId, final Bundle extras) {
        // Starts the requested id from its beginning. playlistItems is rebuilt from folderItems,
        // either shuffled with mediaId kept first or as a shallow clone, so later changes to the
        // playlist map leave folderItems as it was.
        FPService.songPosition = 0;
        Log.d("TeldeFen", "songpos reset ms1");
        Log.d("TeldeFen", "MSC.onPlayFromMediaId");
        if (TeldeFen.shuffleEnabled) {
            FPService.playlistItems = TeldeFen.shuffleKeepingFirst(mediaId, FPService.folderItems);
        }
        else {
            FPService.playlistItems = (LinkedHashMap<String, Track>)FPService.folderItems.clone();
        }
        FPService.activeItemPath = mediaId;
        FPService.currentItem = null;
        // With the index reset and currentItem cleared, playSong() gets a new Track that passes
        // true rather than TeldeFen.tagsEnabled.
        FPService.activeItemIndex = -1;
        TeldeFen.service.playSong(new Track(new File(FPService.activeItemPath), true));
    }

    @Override
    public void onPlayFromSearch(final String query, final Bundle bundle) {
        Log.d("TeldeFen", "MSC.onPlayFromSearch");
        updatePlaybackState("Searching ...");
        String artist = null;

        boolean searchAll = false;
        // An empty query matches everything: the first 100 rows by _id.
        if (TextUtils.isEmpty(query)) {
            searchAll = true;
        }
        else if (bundle != null) {
            // Only the artist extra is kept, for the album, artist and audio focuses; a genre
            // focus leaves artist null.
            String focus = bundle.getString("android.intent.extra.focus");
            if (TextUtils.equals(focus, "vnd.android.cursor.item/genre")) {
                TextUtils.isEmpty(bundle.getString("android.intent.extra.genre"));
            }
            else if (TextUtils.equals(focus, "vnd.android.cursor.item/artist")) {
                bundle.getString("android.intent.extra.genre");
                artist = bundle.getString("android.intent.extra.artist");
            }
            else if (TextUtils.equals(focus, "vnd.android.cursor.item/album")) {
                bundle.getString("android.intent.extra.album");
                bundle.getString("android.intent.extra.genre");
                artist = bundle.getString("android.intent.extra.artist");
            }
            else if (TextUtils.equals(focus, "vnd.android.cursor.item/audio")) {
                bundle.getString("android.intent.extra.title");
                bundle.getString("android.intent.extra.album");
                bundle.getString("android.intent.extra.genre");
                artist = bundle.getString("android.intent.extra.artist");
            }
        }

        Cursor cursor;
        if (searchAll) {
            cursor = TeldeFen.service.getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "artist", "title", "_data" }, null, null, "_id limit 100");

        } else {
            // Removes filler words from the lowercased query. replace() removes every "the", also
            // inside words, e.g. "weather" becomes "wear".
            String searchTerm = query.toLowerCase().replace("the", "");
            // Order matters: "on a folder" is turned into "on folder" first, so the longer phrases
            // below match it.
            searchTerm = searchTerm.replace("on a folder", "on folder");
            searchTerm = searchTerm.replace("on folder player pro", "");
            searchTerm = searchTerm.replace("on folder player", "");
            searchTerm = searchTerm.replace("folder player pro", "");
            searchTerm = searchTerm.replace("folder player on", "").trim();
            // A non-null artist extra replaces the cleaned query entirely.
            if (artist != null) {
                searchTerm = artist.toLowerCase();
            }
            Log.d("TeldeFen", "... searching for " + searchTerm);
            String[] projection = new String[] { "_id", "artist", "title", "_data" };
            String selection = "artist LIKE ? OR title LIKE ?";
            // The term is matched as a substring of artist or title, e.g. "beat" is sent as
            // "%beat%" for both.
            String[] selectionArgs = new String[] { "%" + searchTerm + "%", "%" + searchTerm + "%" };
            String sortOrder = null;
            cursor = TeldeFen.service.getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        }
        Log.d("TeldeFen", "Android Auto: found how many? " + cursor.getCount());

        // The cursor is closed in finally on every branch.
        try {
            if (cursor.getCount() == 0) {
                // no media found for entire query
                updatePlaybackState("Could not find music");
            } else {
                // Rows are added to the existing playlist, which is created if absent. Keys are
                // file paths, so a path already present is replaced, not added again.
                if (FPService.playlistItems == null) {
                    FPService.playlistItems = new LinkedHashMap<String, Track>();
                }
                // The first row becomes the active item; column 3 is _data in both projections.
                if (cursor.moveToNext()) {
                    // Remember active item
                    FPService.activeItemPath = cursor.getString(3);
                    resumePending = true;  // lets onPlay pass the double-click check
                    // Add it to player
                    FPService.playlistItems.put(cursor.getString(3), new Track(cursor.getString(3), true));
                    Log.d("TeldeFen", "MSC: oPFS: onPlay()");
                    // Cleared so that onPlay() builds its Track from the new activeItemPath.
                    FPService.currentItem = null;
                    // onPlay() does nothing while a song plays, so the song found is started here.
                    if (FPService.mediaPlayer != null && FPService.mediaPlayer.playing) {
                        TeldeFen.service.playSong(new Track(new File(FPService.activeItemPath), TeldeFen.tagsEnabled));
                    } else {
                        onPlay();
                    }
                }
                // Runs after the first song has been handed over, so the remaining rows join the
                // playlist only after playback is started.
                while (cursor.moveToNext()) {
                    // Add rest of items to playlist
                    FPService.playlistItems.put(cursor.getString(3), new Track(cursor.getString(3), true));
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onPrepare() {
        Log.d("TeldeFen", "onPrepare");
    }

    @Override
    public void onSeekTo(final long position) {
        Log.d("TeldeFen", "MSC.onSeekTo");
        // Seeks only when both the service and the player exist, then republishes the state.
        if (TeldeFen.service != null && FPService.mediaPlayer != null) {
            FPService.mediaPlayer.seekTo(position, true);
            updatePlaybackState(null);
        }
    }

    @Override
    public void onSkipToNext() {
        Log.d("TeldeFen", "MSC.onSkip");
        // With crossfade active, prefCrossFadeSkip 1 pauses before the skip, and 0 runs the fade
        // task after it.
        if (CrossfadePlayer.getCrossFadeOffset() > 0 && Prefs.getInt("prefCrossFadeSkip") == 1 && FPService.mediaPlayer != null) {
            FPService.mediaPlayer.pause(false);
        }
        if (TeldeFen.service != null && FPService.mediaPlayer != null) {
            // deleteCurrentFile(true) is called before the skip is chosen.
            TeldeFen.service.deleteCurrentFile(true);
            // playSequence 2 and 3 skip within the sequence. Otherwise prefSkipByDefault 0 calls
            // onTrackComplete() and any other value calls skipForward().
            if (FPService.playSequence != 3 && FPService.playSequence != 2) {
                if (Prefs.getInt("prefSkipByDefault") == 0) {
                    TeldeFen.service.completionListener.onTrackComplete();
                }
                else {
                    FPService.skipForward();
                }
            }
            else {
                TeldeFen.service.processNextSong(true);
            }
        }
        // Stored even when nothing was skipped; onPause() uses it to detect the triple click.
        this.lastSkipTime = System.currentTimeMillis();
        if (CrossfadePlayer.getCrossFadeOffset() > 0 && Prefs.getInt("prefCrossFadeSkip") == 0 && FPService.mediaPlayer != null) {
            // run() is called directly, so the fade task runs on this thread before the method
            // returns.
            FPService.mediaPlayer.fadeTask.run();
        }
    }

    @Override
    public void onSkipToPrevious() {
        Log.d("TeldeFen", "MSC.onSkipToPrev");
        // prefSkipByDefault 0 goes through the service; any other value goes through the static
        // skipBackward().
        if (Prefs.getInt("prefSkipByDefault") == 0) {
            TeldeFen.service.playPreviousSong();
        }
        else {
            FPService.skipBackward();
        }
    }

    @Override
    public void onSkipToQueueItem(final long id) {
        Log.d("TeldeFen", "onSkipToQueueItem");
    }

    @Override
    public void onStop() {
        // The player is paused rather than released. With no player the republished state is
        // STATE_PAUSED.
        if (FPService.mediaPlayer != null) {
            FPService.mediaPlayer.pause(true);
        }
        Log.d("TeldeFen", "MSC.onStop");
        updatePlaybackState(null);
        // TeldeFen.service is used without a check, so the service must exist.
        TeldeFen.service.notifyStopped(true);
    }
}
