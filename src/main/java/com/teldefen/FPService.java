/*
 * Runs audio playback for the app as a media browser service. It picks the next or previous track
 * from an ordered playlist map, a flat recursive folder list or a user queue, and it preloads the
 * inactive half of a two-player crossfade engine. It keeps the media session, the notification,
 * four home-screen widgets and scrobbler broadcasts in step with the player. It reacts to audio
 * focus, Bluetooth and widget events, and it saves state to shared preferences and a private file.
 * Most state sits in static fields shared with the activity. onCreate must run before playSong,
 * because playSong uses the widget views, the icons and the media button filter that onCreate
 * builds.
 */
package com.teldefen;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import androidx.documentfile.provider.DocumentFile;
import androidx.media.MediaBrowserServiceCompat;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.TagField;
import compat.ReceiverHelper;
import app.drawer.FolderPlaybackHelper;
import app.teldefen.ui.BooleanPref;
import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.FadeTask;
import app.teldefen.ui.FolderMediaSessionCallback;
import app.teldefen.ui.FolderWatcher;
import app.teldefen.ui.IntPref;
import app.teldefen.ui.LengthScanTask;
import app.teldefen.ui.MediaScanListener;
import app.teldefen.ui.PhoneCallListener;
import app.teldefen.ui.PhoneCallCallback;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.StringPref;
import app.teldefen.ui.Track;
import app.teldefen.ui.VolumeKeyObserver;
import app.teldefen.ui.FPServiceConnection;
import app.tags.TagStore;
import util.Errors;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * Playback service that owns the crossfade player, the media session, the widgets, the wake lock
 * and audio focus handling. Most playback state lives in static fields shared with the activity.
 * TeldeFen.service points at the running instance and is reset to null in releaseResources;
 * other entry points check it before acting.
 */
public class FPService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener {
	public static String previousActiveItemPath = "";
	public HeadPhonesReceiver headsetReceiver;
	public BTConnectReceiver btReceiver;
	public IntentFilter mediaButtonFilter;
	/**
	 * Created lazily by playSong or onGetRoot. releaseResources releases both inner players and
	 * sets this to null, so a later call after release builds a fresh one.
	 */
	public static CrossfadePlayer mediaPlayer;
	public static LengthScanTask lengthScanTask;
	/**
	 * Ordered map from path to Track. Its insertion order is the play order: getNextKey,
	 * getFirstKey and the backward scan in playPreviousSong all walk it. It is set to null when
	 * the queue ends with prefStopOnQueueEnd on.
	 */
	public static LinkedHashMap<String, Track> playlistItems;
	/**
	 * A one-shot substitute for a folder scan. onLoadChildren uses it instead of calling
	 * getFolderItems, then clears it after sending the result, so only the next browse request
	 * sees it.
	 */
	public static LinkedHashMap cachedPlaylist;
	/**
	 * Items of the folder being browsed or played. When playlistItems is missing, it is rebuilt as
	 * a clone of this map.
	 */
	public static LinkedHashMap<String, Track> folderItems;
	public FolderWatcher fileObserver;
	/**
	 * Flat list of file paths played when the active entry of playlistItems is a directory or
	 * header. activeItemIndex points into it. saveFullState writes it to playlist.dat.
	 */
	public static Vector<String> recursivePlaylist;
	/**
	 * Sum of the itemDurations entries that come before activeItemIndex, kept by
	 * updateDurationBeforeActive.
	 */
	public static int durationBeforeActive;
	public static Vector itemDurations;
	public static Vector unshuffledPlaylist;
	/**
	 * Tracks to play before the regular playlist. processNextSong removes a file entry when it
	 * plays it. A directory entry stays at the head and is fed from folderQueue until its list
	 * runs out.
	 */
	public static Vector queue;
	public static Vector dirShortcuts;
	/**
	 * Maps a queued folder's path to a Vector of its remaining file paths. processNextSong takes
	 * paths from the front and drops the key once the Vector is empty.
	 */
	public static HashMap folderQueue;
	public static Vector playbackHistory;
	public static Vector deletedDirs;
	/**
	 * Playback position in milliseconds. The seeks in this class use it, and saveCoreState
	 * persists it as "songPos".
	 */
	public static long songPosition;
	public static int totalMinutes;
	public static String currentFolder;

	/**
	 * The value 1 makes a finished recursive playlist wrap to its first file, and makes a flat
	 * playlist go to its first key. Any other value plays in order and stops at the end.
	 */
	public static int playSequence;
	public static String activeItemPath;
	public static String lastMovedDir = "/";
	/**
	 * -1 means the active entry is not a directory or header being played through
	 * recursivePlaylist. Values of 0 or more index that list.
	 */
	public static int activeItemIndex = -1;
	public static Track currentItem;
	/**
	 * Counts consecutive entries that could not be played because they were missing or were
	 * directories. It caps the chain of processNextSong calls that playSong starts for such
	 * entries.
	 */
	public static int failedAttempts;
	public static String playingInPath;
	/**
	 * Linear gain factor taken from a replay gain tag in decibels. playSong sets it only while
	 * prefReplayGain is on.
	 */
	public static float replayGainVolume = 1;
	public static ArrayList scanPendingFiles;
	/**
	 * Set when focus is lost transiently while playing, and cleared when focus comes back.
	 */
	public static boolean phoneCallInProgress;
	/**
	 * Set only when a duckable focus loss paused playback, which happens when the duck volume is
	 * -1. On the next focus gain the player restarts only if this is set.
	 */
	public static boolean resumeAfterDuck;
	public static boolean isDucked;
	public SleepTimerHandler sleepHandler;
	/**
	 * Wall-clock time in milliseconds when the sleep timer ends. 0 means no timer is running.
	 */
	public static long sleepTimerEnd = 0;
	public static long lastEventTime;
	public static String artistName = "";
	public static String trackTitle = "";
	public static String albumName = "";
	public static AudioManager audioManager;
	public static RemoteViews widgetViews41, widgetViews51, widgetViews51Back, widgetViews31Back;
	public static ComponentName widget41Component, widget51Component;
	public static ComponentName widget51BackComponent, widget31BackComponent;
	public static AppWidgetManager appWidgetManager;
	public static Bitmap playIcon;
	public static Bitmap pauseIcon;
	public static Bitmap albumArt;
	public static MediaNotificationManager notificationManager;
	public static Timer progressTimer;
	public static MediaSessionCompat mediaSession;
	public static PlaybackStateCompat.Builder playbackStateBuilder;
	/**
	 * The session callback built in onCreate. The session routes media buttons and transport
	 * controls to it.
	 */
	public static FolderMediaSessionCallback playbackController;
	public WidgetReceiver widgetReceiver;
	public String widgetCommand;
	public int recursivePlaylistHash;
	public int durationSeconds = 0;
	public PowerManager.WakeLock mWakeLock = null;
	/**
	 * Milliseconds into a track beyond which "previous" restarts the track instead of moving back
	 * a track.
	 */
	public final int seekZeroThreshold = 3000;
	public int lastNotifiedIndex = -1;
	public float playbackSpeed;
	public VolumeKeyObserver volumeObserver;
	public AudioFocusRequest audioFocusRequest;
	/**
	 * Keys are Integer hash codes of paths. An entry is removed whenever a track is started over
	 * from zero, and saveFullState persists the map under "trackPositionHistoryLong".
	 */
	public LinkedHashMap trackPositionHistory;

	/**
	 * Used for call state below API level S; from S on, phoneStateCallback is registered instead.
	 */
	public final PhoneCallListener phoneListener = new PhoneCallListener(this);
	public PhoneCallCallback phoneStateCallback;
	public TelephonyManager telephonyManager;

	/**
	 * playSong installs this as CrossfadePlayer.stateListener. processNextSong also calls its
	 * onTrackComplete directly when it drops an exhausted folder from the queue.
	 */
	public final FolderPlaybackHelper completionListener = new FolderPlaybackHelper(8, this);

	public String pathBeforeQueue;

	public static void skipForward() {
		// Does nothing until a playlist exists and a player has been created.
		if (playlistItems == null || mediaPlayer == null) return;
		int existingPosition = mediaPlayer.getPosition();
		int totalDuration = mediaPlayer.getDuration();
		// The preference is in seconds, so the offset is converted to milliseconds. Example:
		// position 170000, duration 180000, a 30 s skip gives 200000, which is clamped to 180000.
		int skipMillis = Prefs.getInt("prefSkipSeconds")*1000;
		long proposedPosition = existingPosition + skipMillis;
		songPosition = proposedPosition > totalDuration ? totalDuration : proposedPosition;

		Log.d("TeldeFen", "SeekTo on Skip Sec");
		mediaPlayer.seekTo(songPosition, false);
	}

	public static void skipBackward() {
		if (playlistItems == null || mediaPlayer == null) return;
		int existingPosition = mediaPlayer.getPosition();
		int skipMillis = Prefs.getInt("prefSkipSeconds")*1000;
		// Example: position 10000 with a 30 s skip gives -20000, which is floored to 0 so the seek
		// never goes before the start.
		long proposedPosition = existingPosition - skipMillis;
		if (proposedPosition < 0) {
			songPosition = 0;
			Log.d("TeldeFen", "songpos reset 4");
		} else {
			songPosition = proposedPosition;
		}
		Log.d("TeldeFen", "SeekTo on Skip Back");
		mediaPlayer.seekTo(songPosition, false);
	}

	@SuppressWarnings("UseBulkOperation")
	public static void updateDurationBeforeActive(){
		// When the index is negative or there is no duration list, the previous sum is left
		// unchanged.
		if(activeItemIndex>=0 && itemDurations!=null){
			durationBeforeActive=0;
			// The bound keeps the loop inside the list when the index is past its end. Example:
			// durations [120, 200, 90] with activeItemIndex 2 sum to 320; with index 7 all three
			// are summed, giving 410.
			final int limit = Math.min(activeItemIndex, itemDurations.size());
			for(int loop=0; loop<limit; loop += 1){
				durationBeforeActive += (Integer) itemDurations.get(loop);
			}
		}
	}

	/**
	 * Static so that receivers and the activity can call it. It uses TeldeFen.service as its
	 * context and does nothing once the service has been released. A RemoteException from creating
	 * or starting the manager is rethrown unchecked.
	 */
	public static void showNotification() {
		if (TeldeFen.service == null) {
			Log.d("TeldeFen", "Service is stopped, skipping notification creation");
			return;
		}
		try {
			// The manager is created once and reused. onCreate resets it to null, so a new service
			// instance gets a manager bound to itself.
			if (notificationManager == null) {
				Log.d("TeldeFen", "MediaNotificationManager is null, starting 2");
				notificationManager = new MediaNotificationManager(TeldeFen.service);
			}
			Log.d("TeldeFen", "startNotification - FPService");
			notificationManager.start();
		} catch (RemoteException e) {
			throw new IllegalStateException("Could not create a MediaNotificationManager", e);
		}
	}

	public static void removeFileFromPlaylist(File file, TeldeFenActivity a) {
		// The activity gets an edited copy of folderItems. folderItems itself is not changed here.
		LinkedHashMap newPlaylist = new LinkedHashMap(folderItems);
		if(newPlaylist.remove(file.getPath())!=null){
			a.refreshUI(newPlaylist);
			// move the active item to the next one
			if(file.getPath().equals(activeItemPath)){
				activeItemPath = TeldeFen.getNextKey(file.getPath(), playlistItems);
			}
			if(playlistItems!=null){
				playlistItems.remove(file.getPath());
			}
		}
	}

	public static String findPlayableFolder(File selectedFile, boolean searchFolders) {
		// Searching stops at a storage root, and null is returned there.
		for (int loop = 0; loop < TeldeFen.storageRoots.length; loop++) {
			if (selectedFile.getPath().equalsIgnoreCase(TeldeFen.storageRoots[loop])) return null;
		}
		File parent = selectedFile.getParentFile();
		if (parent != null && parent.exists()) {
			File[] children = parent.listFiles();
			// Sorting gives a stable alphabetical order, so "the next folder" is the same on each
			// call.
			Arrays.sort(children);
			for (File sibling : children) {
				// In search mode, a playable file directly in the parent makes the parent the
				// answer. Otherwise each included subfolder is checked for a playable file in its
				// own sorted contents.
				if (searchFolders) { // will scan folders
					if (!sibling.isDirectory() && TeldeFen.isSupportedMedia(sibling.getName())) {
						return parent.getPath();
					}
					if (!TeldeFen.shouldIncludeFolder(sibling.getPath())) continue;
					File[] grandchildren = sibling.listFiles();
					if (grandchildren == null) grandchildren = new File[0];
					Arrays.sort(grandchildren);
					for (File grandchild : grandchildren) {
						if (!grandchild.isDirectory() && TeldeFen.isSupportedMedia(grandchild.getName())) {
							return sibling.getPath();
						}
						// The first included sub-subfolder ends this search: the method recurses
						// with it, which rescans that sub-subfolder's parent in search mode, and
						// returns the result as is.
						if (TeldeFen.shouldIncludeFolder(grandchild.getPath())) {
							return findPlayableFolder(grandchild, true);
						}
					}
				} else {
					// start searching after the selected file
					if (sibling.getPath().equalsIgnoreCase(selectedFile.getPath())) {
						searchFolders = true;
					}
				}
			}
			// No match among the siblings, so the search moves up a level and looks at the
			// parent's later siblings. This gives a depth-first walk in sorted order that ends at
			// a storage root or at the top of the file system.
			return findPlayableFolder(parent, false);
		}
		return null;
	}

	public static Vector getRecursivePlaylist() {
		// Created on first use, so callers never get null.
		if (recursivePlaylist == null) {
			recursivePlaylist = new Vector();
		}
		return recursivePlaylist;
	}

	/**
	 * Loads the following track into the inactive player so it can start gaplessly or crossfade.
	 * Returns true when something was handed to that player. currentTrackPath must be empty or a
	 * key of playlistItems.
	 */
	public static boolean prepareNextSong(String currentTrackPath) {
		// A waiting queue comes before the playlist. Its head is preloaded, and true is returned
		// even if the preload threw.
		if (queue != null && !queue.isEmpty()) {
			try {
				Log.d("TeldeFen", "Preparing for queue");
				mediaPlayer.setInactiveSource(((Track) queue.elementAt(0)).path);
				mediaPlayer.prepareInactive(((Track) queue.elementAt(0)).path);
			} catch (Exception e) {
				TeldeFen.logMessage(e.getMessage());
			}
			return true;
		}
		if (!currentTrackPath.isEmpty()) {
			Log.d("TeldeFen", "prepareNextSong /" + playlistItems.get(currentTrackPath).isDirectory + "/" + activeItemIndex);
			// prepare recursive playlist items
			if (playlistItems.get(currentTrackPath).isDirectory || playlistItems.get(currentTrackPath).isHeader) {
				if (activeItemIndex >= 0) {
					if ((activeItemIndex + 1 < getRecursivePlaylist().size()) && currentItem.path != null) {
						try {
							mediaPlayer.setInactiveSource((String) getRecursivePlaylist().elementAt(activeItemIndex + 1));
							mediaPlayer.prepareInactive((String) getRecursivePlaylist().elementAt(activeItemIndex + 1));
						} catch (IOException e) {
							Log.d("TeldeFen", "(FPS->pNS 1) " + e.getMessage());
						}
						return true;
					}
					return false;
				}
			}
			// prepare regular playlist items
			Track nextTrack = playlistItems.get(TeldeFen.getNextKey(currentTrackPath, playlistItems));
			if (nextTrack != null && nextTrack.path != null) {
				try {
					if (nextTrack.isDirectory) {
						prepareNextSong(TeldeFen.getNextKey(currentTrackPath, playlistItems));
						return false;
					} else {
						mediaPlayer.setInactiveSource(nextTrack.path);
						mediaPlayer.prepareInactive(nextTrack.path);
						return true;
					}
				} catch (Exception e) {
					Log.d("TeldeFen", "(FPS->pNS 2) " + e.getMessage());
				}
			}
		}
		return false;
	}

	public static void saveCoreState(Context context) {
		// Everything here goes to the "app" preferences file. apply() writes asynchronously, so
		// the values may not be on disk yet when this returns.
		SharedPreferences.Editor editor = context.getSharedPreferences("app", MODE_PRIVATE).edit();
		editor.putInt("StartCounter", 1);
		editor.putString("orientation", TeldeFen.orientation);
		editor.putBoolean("isOnTop", TeldeFen.isOnTop);
		editor.putBoolean("isShuffle", TeldeFen.shuffleEnabled);
		editor.putBoolean("isFromLastTimeOptionUsed", TeldeFen.fromLastTimeOptionUsed);
		if (mediaPlayer != null) {
			editor.putLong("songPos", songPosition);
			Log.d("TeldeFen", "Saved SongPos: " + songPosition);
		}
		editor.putString("path", currentFolder);
		editor.putInt("playSequence", playSequence);
		editor.putString("activeItemPath", activeItemPath);
		editor.putString("playingInPath", playingInPath);
		editor.putString("lastMovedFileDir", lastMovedDir);
		// Stored as the strings "play" or "pause" rather than a boolean.
		editor.putString("lastPlayState", (mediaPlayer!=null && mediaPlayer.playing ? "play" : "pause"));
		editor.putInt("activeItemInFolder", activeItemIndex);
		// An empty string is stored when there is no current recursive item.
		editor.putString("folderItemPath", currentItem == null ? "" : currentItem.path);
		editor.putLong("songPos", songPosition);
		editor.putInt("prefEqPreset", Prefs.getInt("prefEqPreset"));
		editor.putInt("ackVersion", TeldeFen.ackVersion);
		editor.putString("ackVersionName", TeldeFen.ackVersionName);
		editor.apply();
		Log.d("TeldeFen", "saveCoreState() finished");
	}

	public static void saveDirShortcuts(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("app", MODE_PRIVATE).edit();
		try {
			if (dirShortcuts != null) {
				// The Vector is serialized and Base64-encoded into one string. If serialization
				// fails, the editor is still applied, with nothing changed.
				editor.putString("dirShortcuts", TeldeFen.serializeToBase64(dirShortcuts));
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		editor.apply();
	}

	public static void savePreferences(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("app", MODE_PRIVATE).edit();
		Log.d("TeldeFen", "Preparing saving hashmap:");
		for (Map.Entry e : (Set<Map.Entry>) Prefs.prefs.entrySet()) {
			// kind selects the typed setter: 0 string, 1 int, 2 boolean. A null value falls back
			// to the preference's default.
			switch (((StringPref) e.getValue()).kind) {
				case 0: {
					StringPref pref = (StringPref) e.getValue();
					editor.putString((String) e.getKey(), pref.value == null ? pref.defaultValue : pref.value);
					break;
				}
				case 1: {
					IntPref pref = (IntPref) e.getValue();
					editor.putInt((String) e.getKey(), pref.intValue == null ? pref.defaultIntValue : pref.intValue);
					break;
				}
				case 2: {
					BooleanPref pref = (BooleanPref) e.getValue();
					editor.putBoolean((String) e.getKey(), pref.booleanValue == null ? pref.defaultBooleanValue : pref.booleanValue);
					break;
				}
				case 3:
					// this preference type cannot be stored here
					Errors.unsupportedType();
					// Returning here skips editor.apply(), so none of the entries put so far in
					// this call are saved.
					return;
			}
		}
		editor.apply();
	}

	public void setSleepTimer(Integer timeout, TeldeFenActivity teldeFenActivity) {
		// One handler is reused for the life of the service. Its activity reference is set only
		// when it is first created.
		if (sleepHandler == null) {
			SleepTimerHandler handler = new SleepTimerHandler();
			handler.serviceRef = new WeakReference<>(this);
			handler.activityRef = new WeakReference<>(teldeFenActivity);
			sleepHandler = handler;
		} else {
			sleepHandler.removeMessages(0);
		}
		// timeout is in minutes; 0 cancels the timer.
		if (timeout != 0) {
			// fire half a minute before the timer ends
			long adjTimeout = timeout * 60000 - 30000;
			sleepHandler.sendEmptyMessageDelayed(0, adjTimeout);
			sleepTimerEnd = System.currentTimeMillis() + (timeout * 60000);
		} else {
			sleepTimerEnd = 0;
			// Cancelling also undoes any volume fade the timer had started.
			sleepHandler.removeCallbacksAndMessages(null);
			if (mediaPlayer != null) {
				mediaPlayer.setFullVolume("sleep timer");
			}
		}
	}

	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
		Log.d("TeldeFen", "onLoadChildren: " + parentId);

		// This id is returned by onGetRoot to the system UI and Bluetooth clients. They get an
		// empty list.
		if (parentId.equals("__EMPTY_ROOT__")) {
			Log.d("TeldeFen", "AAuto: Root, leaving");
			result.sendResult(new ArrayList<>());
			return;
		}

		Context context = getApplicationContext();
		ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
		Bitmap playAlbumArt = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.control_play);

		// The top level is a list of shortcuts and storage roots only when the home directory is
		// "/". Otherwise __ROOT__ is treated as a browse of the home directory.
		if ("__ROOT__".equals(parentId) && Prefs.getString("prefHomeDir").equals("/")) {
			String[] rootPaths = TeldeFen.getStorageRoots(false);
			if (dirShortcuts == null) {
				dirShortcuts = new Vector();
			}
			for (Object dirShortcutObj : dirShortcuts) {
				Track dirShortcutFile = (Track) dirShortcutObj;
				MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(dirShortcutFile.path).setTitle(dirShortcutFile.path).setDescription("Dir Shortcut").build();
				mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			for (String aPath : rootPaths) {
				// A root path containing "-" is labelled external and others internal. Example:
				// "/storage/XXXX-XXXX" becomes "External /storage/XXXX-XXXX".
				String tag = aPath.contains("-")?"Ex":"In";
				String id = aPath;
				String title = tag + "ternal " + aPath;
				MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).setDescription("Root Folder").build();
				mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
			SparseArray tags = new TagStore(context).getTagMap();
			for (int counter = 0; counter < tags.size(); counter++) {
				// Tag ids get a "#" prefix so that a later request for them can be told apart from
				// a folder path.
				String id = "#" + tags.keyAt(counter);
				String title = (String) tags.valueAt(counter);
				MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).setDescription("Favorite Tag").build();
				mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
			}
		} else {
			String path = parentId;
			if ("__ROOT__".equals(parentId) && !Prefs.getString("prefHomeDir").equals("/")) {
				path = Prefs.getString("prefHomeDir");
			}
			// Browsing replaces the static folderItems shared with playback, and it also rebuilds
			// the activity's key list.
			if (cachedPlaylist == null) {
				folderItems = TeldeFen.getFolderItems(context, path, true, 55);
			} else {
				folderItems = cachedPlaylist;
			}
			TeldeFenActivity.playlistItems = new ArrayList(folderItems.keySet());
			if (parentId.startsWith("#")) {
				// files carrying the selected tag
				long selectedTagId = Integer.parseInt(parentId.substring(1));
				TagStore tagStore = new TagStore(context);
				ArrayList subList = tagStore.getTaggedFiles(selectedTagId);

				// sort
				switch (Prefs.getInt("prefDefFileSort")) {
				case 1:
					subList.sort(TeldeFen.ascendingComparator);
					break;
				case 2:
					subList.sort(TeldeFen.descendingComparator);
					break;
				case 3:
					break;
				default:
					subList.sort(TeldeFen.typeComparator);
				}

				// add files to track list
				for (Object fileObj : subList) {
					File file = (File) fileObj;
					folderItems.put(file.getPath(), new Track(file, TeldeFen.tagsEnabled));
				}
				TeldeFenActivity.playlistItems = new ArrayList(folderItems.keySet());
			}

			int total = 0;
			Bitmap folderAlbumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_player_folderbutton);
			Bitmap itemArt;
			String subtitle = null;

			for (Object o : folderItems.values()) {
				Track track = (Track) o;
				String title;

				// Playlists, headers and separators are left out, so the isPlaylist and isHeader
				// checks below only ever apply to directories.
				if (track.isPlaylist || track.isHeader || track.isSeparator) continue;

				if (track.isDirectory || track.isPlaylist) {
					itemArt = folderAlbumArt;
					title = track.artist;
					subtitle = null;
				} else {
					itemArt = playAlbumArt;
					title = track.title;
					// The duration is shown as minutes:seconds. Example: 245 s is 4 whole minutes
					// and 245 - 240 = 5 seconds, giving "04:05".
					subtitle = String.format(Locale.US, "%s %02d:%02d %s kbps ", track.artist, (int) Math.floor((double) track.durationSeconds * 1.0D / 60.0D), (int) ((double) track.durationSeconds - Math.floor((double) track.durationSeconds / 60.0D) * 60.0D), track.durationText);
				}

				Bundle extras = new Bundle();
				// "position" counts only the items actually sent, so skipped entries leave no gaps
				// in the numbering.
				extras.putLong("position", total);
				MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(track.path).setTitle(title).setSubtitle(subtitle).setDescription("Media Item").setIconBitmap(itemArt).setExtras(extras).build();
				mediaItems.add(new MediaBrowserCompat.MediaItem(description,
						(track.isDirectory || track.isPlaylist || track.isHeader) ? MediaBrowserCompat.MediaItem.FLAG_BROWSABLE : MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
				total += 1;
			}
		}
		result.sendResult(mediaItems);
		// The cached map is used once; later requests scan the folder again.
		if (cachedPlaylist != null) {
			cachedPlaylist = null;
		}
	}

	@Override
	public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
		Log.d("TeldeFen", "OnGetRoot: clientPackageName=" + clientPackageName + "; clientUid=" + clientUid + " ; rootHints=");
		// Only this one client package makes the service load saved state and prepare the current
		// track at connect time, before any activity has run.
		if ("com.google.android.projection.gearhead".equals(clientPackageName)){
			SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
			TeldeFen.loadPreferences(prefs);
			try {
				TeldeFen.loadPlaylistState(prefs, openFileInput("playlist.dat"));
			} catch (FileNotFoundException e){
				Log.d("TeldeFen", "Failed to load playlist - file not found");
				TeldeFen.logMessage(e.getMessage());
			}
			try {
				// The maps are built from the saved playing folder only when either one is
				// missing; otherwise the state already in memory is kept.
				final boolean notLoadedYet = playlistItems == null || folderItems == null;
				if (notLoadedYet) {
					folderItems = TeldeFen.getFolderItems(getApplicationContext(), playingInPath, TeldeFen.tagsEnabled, 15);
					TeldeFenActivity.playlistItems = new ArrayList(folderItems.keySet());
					playlistItems = (LinkedHashMap) folderItems.clone();
				}
			} catch (Exception e) {
				TeldeFen.logMessage(e.getMessage());
			}
			if (mediaPlayer == null) {
				Log.d("TeldeFen", "mMediaPlayer is null, creating ...");
				mediaPlayer = new CrossfadePlayer(this);
			}
			// A prepare already in progress is not interrupted. The current recursive item takes
			// priority over activeItemPath.
			if (!mediaPlayer.preparing && (currentItem != null || activeItemPath != null)) {
				String path = currentItem != null ? currentItem.path : activeItemPath;
				mediaPlayer.reset();
				try {
					mediaPlayer.getActivePlayer().setDataSource(path);
					mediaPlayer.prepare(path, true);
				} catch(IOException e){
					TeldeFen.logMessage(e.getMessage());
				}
			}
		}
		// The system UI and Bluetooth get a root with no children, so they cannot browse the
		// library.
		if (clientPackageName.equals("com.android.systemui")) {
			return new BrowserRoot("__EMPTY_ROOT__", null);
		}
		if (clientPackageName.equals("com.android.bluetooth")) {
			return new BrowserRoot("__EMPTY_ROOT__", null);
		}
		Log.d("TeldeFen", "FPS-oGR: Starting foreground for Android Auto...");
		return new BrowserRoot("__ROOT__", null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("TeldeFen", "FPService: onBind");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		Log.d("TeldeFen", "FPService: OnCreate started");
		// Shared objects survive service restarts as statics, so they are created only when
		// missing.
		if (lengthScanTask == null) lengthScanTask = new LengthScanTask();
		if (itemDurations == null) itemDurations = new Vector();
		// Set before super.onCreate() so that code reached during creation, including
		// showNotification at the end, finds the running instance.
		TeldeFen.service=this;
		// prefSpeed is a percentage; 100 gives a rate of 1.0, which is reported to the media
		// session.
		playbackSpeed=Prefs.getInt("prefSpeed")*0.01f;
		super.onCreate();
		notificationManager = null;
		if (TeldeFen.service == null) {
			TeldeFen.service = this;
		}
		Handler handler = new Handler();
		volumeObserver = new VolumeKeyObserver(handler);
		// volumeObserver watches every change under system settings, starting from the current
		// music volume.
		volumeObserver.threshold=1900L;
		volumeObserver.service=this;
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeObserver.lastVolume=audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);
		btReceiver = new BTConnectReceiver();
		// These three filters cover Bluetooth headset and A2DP state. BTConnectReceiver acts only
		// on the A2DP connection change.
		ReceiverHelper.register(getBaseContext(), btReceiver, new IntentFilter("android.bluetooth.headset.action.STATE_CHANGED"));
		ReceiverHelper.register(getBaseContext(), btReceiver, new IntentFilter("android.bluetooth.headset.action.AUDIO_STATE_CHANGED"));
		ReceiverHelper.register(getBaseContext(), btReceiver, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
		widgetReceiver = new WidgetReceiver();
		ReceiverHelper.register(getBaseContext(), widgetReceiver, new IntentFilter("com.teldefen.widget.STATUS_CHANGED"));
		ReceiverHelper.register(getBaseContext(), widgetReceiver, new IntentFilter("com.teldefen.widget.FF_PRESSED"));
		ReceiverHelper.register(getBaseContext(), widgetReceiver, new IntentFilter("com.teldefen.widget.FB_PRESSED"));
		ReceiverHelper.register(getBaseContext(), widgetReceiver, new IntentFilter("com.teldefen.widget.NOTIFICATION_CLOSE"));

		playIcon = BitmapFactory.decodeResource(this.getBaseContext().getResources(), R.drawable.control_play);
		pauseIcon = BitmapFactory.decodeResource(this.getBaseContext().getResources(), R.drawable.control_pause_glow);

		widgetViews41 = new RemoteViews(getBaseContext().getPackageName(), R.layout.fpwidget41reg);
		widgetViews51 = new RemoteViews(getBaseContext().getPackageName(), R.layout.fpwidget51reg);
		widgetViews51Back = new RemoteViews(getBaseContext().getPackageName(), R.layout.fpwidget51bck);
		widgetViews31Back = new RemoteViews(getBaseContext().getPackageName(), R.layout.fpwidget31bck);

		widget41Component = new ComponentName(getBaseContext(), FPWidgetProvider41reg.class);
		widget51Component = new ComponentName(getBaseContext(), FPWidgetProvider51reg.class);
		widget51BackComponent = new ComponentName(getBaseContext(), FPWidgetProvider51bck.class);
		widget31BackComponent = new ComponentName(getBaseContext(), FPWidgetProvider31bck.class);
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested as soon as the service is created, and abandoned in releaseResources.
		audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setWillPauseWhenDucked(true).setOnAudioFocusChangeListener(this).build();
		if (audioManager != null) {
			audioManager.requestAudioFocus(audioFocusRequest);
		}

		// Register phone call listener
		telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			try {
				// From API level S on, a telephony callback is registered on the main executor;
				// older versions use the deprecated listener. Either one is removed in
				// releaseResources.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
					phoneStateCallback = new PhoneCallCallback(this);
					telephonyManager.registerTelephonyCallback(getApplicationContext().getMainExecutor(), this.phoneStateCallback);
				} else {
					telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
				}
			} catch (Exception e) {
				TeldeFen.logMessage(e.getMessage());
			}
		}

		// Register for headset plug/unplug events
		mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonFilter.setPriority(11000);
		headsetReceiver = new HeadPhonesReceiver();
		// Registered on the application context, and releaseResources unregisters it on the same
		// context.
		getApplicationContext().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		acquireWakeLock();
		try {
			Intent statusIntent = new Intent("com.teldefen.widget.STATUS_CHANGED");
			// FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
			// FLAG_UPDATE_CURRENT keeps request code 0 mapped to the same broadcast.
			PendingIntent statusPendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, statusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			widgetViews41.setOnClickPendingIntent(R.id.play_button, statusPendingIntent);
			widgetViews51.setOnClickPendingIntent(R.id.play_button, statusPendingIntent);
			widgetViews51Back.setOnClickPendingIntent(R.id.play_button, statusPendingIntent);
			widgetViews31Back.setOnClickPendingIntent(R.id.play_button, statusPendingIntent);
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		if (audioManager != null && audioManager.isWiredHeadsetOn()) {
			TeldeFen.headsetState = 1;
		}
		Log.d("TeldeFen", "Creating MediaSession");
		mediaSession = new MediaSessionCompat(this, "TeldeFen");
		Context context = getApplicationContext();
		FolderMediaSessionCallback callback = new FolderMediaSessionCallback();
		// The callback starts with no pending pause or skip, no resume pending and not bound.
		callback.lastPauseTime=0;
		callback.lastSkipTime=0;
		callback.resumePending=false;
		callback.serviceBound=false;
		callback.serviceConnection= new FPServiceConnection(2, callback);
		callback.context=context;
		playbackController=callback;
		// hand the session token to the browser service
		setSessionToken(mediaSession.getSessionToken());
		mediaSession.setCallback(playbackController, new Handler());
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		playbackStateBuilder = new PlaybackStateCompat.Builder();
		// Which of the two action masks is used depends only on prefNoPrevInNotification; each is
		// passed unchanged to setActions.
		long transportActions = Prefs.getBoolean("prefNoPrevInNotification") ? 3879 : 3895;
		playbackStateBuilder.setActions(transportActions);
		String shuffleAction = "com.teldefen.shuffle";
		String shuffleTitle = getResources().getString(R.string.actionbar_shuffle_title);
		// The shuffle icon shows the shuffle state at the time the service is created.
		int shuffleIcon = TeldeFen.shuffleEnabled ? R.drawable.ic_shuffle_black : R.drawable.ic_shuffle_white;
		playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(shuffleAction, shuffleTitle, shuffleIcon).build());
		String shutdownAction = "com.teldefen.shutdown";
		String shutdownTitle = TeldeFen.service.getApplicationContext().getResources().getString(R.string.menu_exit);
		playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(shutdownAction, shutdownTitle, R.drawable.ic_shutdown).build());
		// Activating the session lets it receive media buttons.
		mediaSession.setActive(true);
		albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.musicfolder_appicon_blue);
		try {
			TeldeFen.packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			Log.d("TeldeFen", "createNotification: FPService = oC()");
			TeldeFen.service = this;
			showNotification();
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		ComponentName serviceComponent = new ComponentName(this, FPJob.class);
		// Job id 1 is fixed, and scheduling a job with an id that already exists replaces it, so
		// each service start leaves one hourly job.
		JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
		builder.setPeriodic(3600000); //1H
		JobInfo jobInfo = builder.build();
		JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(jobInfo);
	}

	@Override
	public void onDestroy() {
		Log.d("TeldeFen", "Destroying service");
		// Foreground state and its notification are dropped before the resources they rely on are
		// released.
		stopForeground(true);
		releaseResources();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent,
	                          int flags, int startId) {

		// A manager created here starts with isForeground false.
		if (notificationManager == null) {
			try {
				notificationManager = new MediaNotificationManager(this);
				MediaNotificationManager.isForeground = false;
				notificationManager.start();
			} catch (RemoteException e) {
				throw new IllegalStateException("Could not create a MediaNotificationManager", e);
			}
		}
		Log.d("TeldeFen", "FPS-oSC: Starting foreground ...");
		acquireWakeLock();
		// START_FLAG_REDELIVERY marks a redelivered start, so preferences are loaded again.
		boolean restart = (flags & START_FLAG_REDELIVERY) != 0;
		Log.d("TeldeFen", "FPService: started service");
		if (restart) {
			Log.d("TeldeFen", "SERVICE RESTARTED ...");
			SharedPreferences prefs = getSharedPreferences("app",
					MODE_PRIVATE);
			TeldeFen.loadPreferences(prefs);
		}
		try {
			if (playlistItems != null && !playlistItems.isEmpty()) {
				// The widget leaves a one-shot command in its own preferences. The command is
				// cleared before it is acted on, so a later start cannot replay it.
				SharedPreferences widgetPrefs = getSharedPreferences("fpWidget", MODE_PRIVATE);
				widgetCommand = widgetPrefs.getString("widgetCommand", "");
				SharedPreferences.Editor widgetPrefsEdit = widgetPrefs.edit();
				widgetPrefsEdit.putString("widgetCommand", "");
				widgetPrefsEdit.apply();

				Log.d("TeldeFen", "Checking Widget preferences. widgetCommand=" + widgetCommand);
				if (widgetCommand.equals("play")) {
					if (!activeItemPath.isEmpty()) {
						processCurrentSong();
					}
				}
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}

		try {
			Log.d("TeldeFen", "createNotification: FPService - oSC()");
			TeldeFen.service = this;
			showNotification();
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * The wake lock is released only when releaseWakeLock is true and the player has actually stopped.
	 */
	public void notifyStopped(boolean releaseWakeLock) {
		Log.d("TeldeFen", "notifyStopped");

		if (mediaPlayer != null && releaseWakeLock) {
			if (mWakeLock!=null && mWakeLock.isHeld()) {
				if (!mediaPlayer.playing) {
					mWakeLock.release();
					Log.d("TeldeFen", "Releasing WL (notifyStopped)");
				}
			}
		}

		// This broadcast goes out on every call, whether or not the wake lock was released.
		Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
		intent.putExtra("playing", false);

		sendBroadcast(intent);
	}

	public void playSong(Track currentFile) {
		Log.d("TeldeFen", "FPS: activeitemPath is ... " + activeItemPath);
		// With nothing to play, the wake lock taken for playback is given up.
		if (currentFile == null) {
			if (mWakeLock!=null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			return;
		}
		if (playlistItems == null) {
			playlistItems = new LinkedHashMap();
		}
		// Missing files and directories are skipped by moving on. After 1000 failures in a row the
		// counter resets and the chain stops, so a playlist with no playable files cannot recurse
		// without end.
		if (currentFile.isDirectory || currentFile.getFile() == null || !currentFile.getFile().exists()) {
			failedAttempts++;
			if (failedAttempts < 1000) {
				processNextSong(false);
			} else {
				failedAttempts = 0;
			}
			return;
		} else {
			failedAttempts = 0;
		}

		if (Prefs.getBoolean("prefReplayGain")) {
			float volume = currentFile.volume;
			// A gain already worked out is cached on the Track, so the tags are read once per
			// track. 0.5 is used when no gain tag is found.
			if (!(volume > 0.0f)) {
				volume = 0.5f;

				// read the track gain from the file's tags
				try {
					Iterator fields = AudioFileIO.read(currentFile.getFile()).getTag().getFields();
					while (fields.hasNext()) {
						TagField tag = (TagField) fields.next();
						if ((tag.getId() + tag.toString()).contains("replaygain_track_gain")) {
							Matcher m = Track.numberPattern.matcher(tag.toString());
							m.find();
							// Decibels are turned into linear gain as 10^(dB/20). Example: -6 dB
							// gives about 0.501 and +3 dB about 1.413.
							volume = (float) Math.pow(10, Float.parseFloat(m.group()) / 20);
							currentFile.volume = volume;
							break;
						}
					}
				} catch (Exception e) {
					TeldeFen.logMessage(e.getMessage());
				}
			}
			replayGainVolume = volume;
		}
		TeldeFen application = (TeldeFen) getApplicationContext();
		if (mediaPlayer == null) {
			Log.d("TeldeFen", "mMediaPlayer is null, creating ...");
			mediaPlayer = new CrossfadePlayer(this);
		}

		// With gapless or crossfade on, the active player alternates: 2 becomes 1 and anything
		// else becomes 2. Otherwise player 1 is always used.
		mediaPlayer.activePlayerId = Prefs.getBoolean("prefGaplessEnable") || Prefs.getInt("prefCrossFadeOffset")!=0 ? mediaPlayer.activePlayerId == 2 ? (short) 1 : (short) 2 : (short) 1;

		String newArtistName = currentFile.getDisplayArtist();
		if (!artistName.equals(newArtistName)) {
			artistName = newArtistName;
		}
		String newTrackTitle = currentFile.title;
		if (!trackTitle.equals(newTrackTitle)) {
			trackTitle = newTrackTitle;
		}
		String newAlbumName = currentFile.album;
		if (!albumName.equals(newAlbumName)) {
			albumName = newAlbumName;
		}

		try {
			Log.d("TeldeFen", "FPS: Should prepare?: " + CrossfadePlayer.inactivePlayerId + "="+(int) mediaPlayer.activePlayerId+", "+CrossfadePlayer.inactiveSource+"="+currentFile.path);
			// A full reset and prepare is needed unless the inactive player is the one now made
			// active and already holds this path, as set up by prepareNextSong. A null inactive
			// source with matching ids also counts as preloaded.
			if (CrossfadePlayer.inactivePlayerId != mediaPlayer.activePlayerId || CrossfadePlayer.inactiveSource != null && !CrossfadePlayer.inactiveSource.equals(currentFile.path)) {
				Log.d("TeldeFen", "FPS: Executing prepare ...");
				mediaPlayer.reset();
				mediaPlayer.getActivePlayer().setDataSource(currentFile.getFile().getAbsolutePath());
				mediaPlayer.prepare(currentFile.path, false);
				Log.d("TeldeFen", "FPS: Prepared");
			} else { // the inactive player already holds this track
				Log.d("TeldeFen", "FPS: Starting Prepared (gapless)");
				// When prepare returns false the player is started here, and a saved position
				// above 0 is restored.
				if (!mediaPlayer.prepare(currentFile.path, false)) {
					mediaPlayer.start();
					if(songPosition > 0) mediaPlayer.seekTo(songPosition, true);
				}
				Log.d("TeldeFen", "FPS: Started (gapless)");
			}

			// acquireWakeLock only creates the lock; it is taken here. Being
			// non-reference-counted, it is acquired once however many tracks play.
			acquireWakeLock();
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
				Log.d("TeldeFen", "Acquiring WL");
			}
			albumArt = currentFile.loadAlbumArt(this);
			// mediaButtonFilter was created in onCreate, so playSong relies on onCreate having
			// run.
			mediaButtonFilter.setPriority(999);
			if (TeldeFen.progressBitmap != null) {
				TeldeFen.progressBitmap.eraseColor(0);
			}
			CrossfadePlayer.stateListener = completionListener;
			Log.d("TeldeFen", "playing: " + currentFile.getFile().getAbsolutePath() + " at activeItemPath " + activeItemPath);
		} catch (IllegalArgumentException | IOException | IllegalStateException e) {
			// On a failed prepare the maps are rebuilt if lost, this file is made the active item,
			// and setDataSource and prepare are tried once more.
			TeldeFen.logMessage(e.getMessage());
			mediaPlayer.reset();
			// rebuild the playlist maps if they were lost
			if (folderItems == null) {
				TeldeFen.loadPreferences(this.getSharedPreferences("app", MODE_PRIVATE));
				// "/" is not a usable playing folder, so the file's own directory is used instead.
				if (currentFolder.equals("/")) currentFolder = currentFile.getFile().getParent();
				folderItems = TeldeFen.getFolderItems(application, currentFolder, TeldeFen.tagsEnabled, 15);
				TeldeFenActivity.playlistItems = new ArrayList(folderItems.keySet());
			}
			if (playlistItems == null) {
				playlistItems = (LinkedHashMap) folderItems.clone();
			}
			// The playlist never stays empty once a track has played; the track itself becomes its
			// single entry.
			if (playlistItems.isEmpty()) {
				playlistItems.put(currentFile.path, currentFile);
			}
			activeItemPath = currentFile.path;
			Log.d("TeldeFen", "FPService.activeItemPath set to (FPS) " + activeItemPath);
			Log.d("TeldeFen", "Retrying setDataSource ...");
			try {
				mediaPlayer.getActivePlayer().setDataSource(currentFile.getFile().getAbsolutePath());
				Log.d("TeldeFen", "Retrying prepare ...");
				mediaPlayer.prepare(currentFile.path, false);
			} catch (IllegalArgumentException | IOException | IllegalStateException ex) {
				TeldeFen.logMessage(ex.getMessage());
			}
		}

		if (playlistItems.isEmpty()) {
			playlistItems.put(currentFile.path, currentFile);
		}
		try {
			if (notificationManager == null) {
				Log.d("TeldeFen", "MediaNotificationManager is null, starting 1");
				notificationManager = new MediaNotificationManager(this);
			}
		} catch (RemoteException e) {
			throw new IllegalStateException("Could not create a MediaNotificationManager", e);
		}
		// The player reports milliseconds, and whole seconds are kept.
		durationSeconds = mediaPlayer != null ? mediaPlayer.getDuration() / 1000 : 0;
		notifyScrobblerStart();
		String text;
		if (!currentFile.artist.isEmpty()) text = currentFile.artist;
		else text = currentFile.getFile().getName();
		// Example: artist "A" and title "T" give "A:\nT". With no artist the file name comes
		// first.
		text += !currentFile.title.isEmpty() ? ":\n" + currentFile.title : "";
		Log.d("TeldeFen", "Announce we start from playsong with " + text);
		widgetViews41.setTextViewText(R.id.song_info, text);
		widgetViews51.setTextViewText(R.id.song_info, text);
		widgetViews51Back.setTextViewText(R.id.song_info, text);
		try {
			appWidgetManager.updateAppWidget(widget41Component, widgetViews41);
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			appWidgetManager.updateAppWidget(widget51Component, widgetViews51);
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			appWidgetManager.updateAppWidget(widget51BackComponent, widgetViews51Back);
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			appWidgetManager.updateAppWidget(widget31BackComponent, widgetViews31Back);
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		// This bitmap goes into the 5x1 view after the widget updates above, so it appears at that
		// widget's next update. Art 300 px wide or more is scaled to 200x200.
		if (albumArt != null) {
			if (albumArt.getWidth() < 300) {
				widgetViews51.setImageViewBitmap(R.id.album_art, albumArt);
			} else {
				widgetViews51.setImageViewBitmap(R.id.album_art, Bitmap.createScaledBitmap(albumArt, 200, 200, true));
			}
		}
		announceStartSong();

		// remember the track under the "recent" tag
		TagStore tagStore = new TagStore(getApplicationContext());
		long tagId = tagStore.getTagId("## Recent ###");
		// getTagId returns 0 when the tag does not exist; in that case the tag is created first.
		if (tagId == 0) {
			tagId = tagStore.insertTag("## Recent ###");
		}
		tagStore.addTaggedFile(currentFile.path, tagId);

		// The player marks a track it cannot play. The mark is cleared before skipping, so the
		// next track does not inherit it.
		if (mediaPlayer.errorState.equals("cantplay")) {
			mediaPlayer.errorState = "";
			Log.d("TeldeFen", "Can't play");
			processNextSong(false);
		}
	}

	public void updateMediaSession() {
		String albumPrefix = "";
		if (activeItemIndex>=0) {
			// Example: activeItemIndex 2 in a 12-file recursive list gives "3/12 in " before the
			// album name.
			albumPrefix = (activeItemIndex + 1) + "/" + getRecursivePlaylist().size() + " in ";
		}

		if (mediaSession!=null) {
			try {
				MediaMetadataCompat.Builder newMetadata = new MediaMetadataCompat.Builder();
				newMetadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitle);
				newMetadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName);
				newMetadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artistName);
				newMetadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumPrefix + albumName);
				long duration = durationSeconds * 1000L;
				newMetadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
				Bitmap art = albumArt;
				newMetadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
				mediaSession.setMetadata(newMetadata.build());
			} catch (Exception e) {
				TeldeFen.logMessage(e.getMessage());
			}
			// If no player exists, the position reported is the track's full length.
			int pos = durationSeconds * 1000;
			try {
				if (mediaPlayer != null) {
					pos = mediaPlayer.getPosition();
				}
				// The state is always reported as playing; announceCompletedAllSongs sets it to
				// paused.
				playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, pos, playbackSpeed);
				mediaSession.setPlaybackState(playbackStateBuilder.build());
			} catch (Exception e){
				TeldeFen.logMessage(e.getMessage());
			}
		}
		// A cancelled Timer cannot take new tasks, so the old one is cancelled and a new one is
		// created for each update. Only the newest FadeTask runs, 6 s later.
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer.purge();
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		Timer timer = progressTimer = new Timer();
		try {
			timer.schedule(new FadeTask(3, this), 6000L);
		} catch (IllegalStateException e) {
			TeldeFen.logMessage(e.getMessage());
		}
	}

	public void processCurrentSong() {
		Log.d("TeldeFen", "process Current Song");

		// activeItemPath must be a key of playlistItems, since its entry is read without a null
		// check.
		if (playlistItems.get(activeItemPath).isDirectory) {
			if (activeItemIndex >= 0) {
				// An index past the end of the recursive list plays nothing, and the method
				// returns.
				if ((activeItemIndex < getRecursivePlaylist().size())) {
					currentItem = new Track((String) getRecursivePlaylist().elementAt(activeItemIndex),TeldeFen.tagsEnabled);
					if (currentItem.path!=null) {
						if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop(false);
						}
						Log.d("TeldeFen", "play: in processCurrentSong");
						playSong(currentItem);
					} else {
						processNextSong(true);
					}
				}
				return;
			}
		}
		//current song
		try {
			if (!playlistItems.get(activeItemPath).isDirectory) {
				if (mediaPlayer!=null && mediaPlayer.playing) {
					mediaPlayer.stop(false);
				}
				playSong(playlistItems.get(activeItemPath));
			} else {
				processNextSong(true);
			}
		} catch (Exception ex) {
			TeldeFen.logMessage(ex.getMessage());
		}
	}

	public void processNextSong(boolean delete) {
		Log.d("TeldeFen","STARTING PROCESS NEXT, QUEUE: ");
		if (queue!=null && !queue.isEmpty()) {
			if(mediaPlayer!=null && mediaPlayer.playing){
				songPosition = 0;
				Log.d("TeldeFen", "songpos reset 20");
				// With no crossfade offset the current track is stopped now. With an offset it
				// keeps playing, so the queued track can overlap it.
				if (CrossfadePlayer.getCrossFadeOffset()==0) {
					mediaPlayer.stop(false);
				}
			}
			if (folderQueue == null) {
				folderQueue = new HashMap();
			}
			Track item;
			if (!((Track) queue.get(0)).isDirectory) {
				item = (Track) queue.remove(0);
				// prefStopOnQueueEnd drops the playlist once the last queued file is taken, so
				// nothing follows the queue.
				if (queue.isEmpty() && Prefs.getBoolean("prefStopOnQueueEnd")) {
					pathBeforeQueue = null;
					playlistItems = null;
				}
				// With this preference, each queued file makes its own folder the new playlist, so
				// playback carries on there after the queue.
				if (Prefs.getBoolean("prefContinueAfterLastQueueItem")) {
					playlistItems = (LinkedHashMap) (TeldeFen.getFolderItems(getApplicationContext(), item.getFile().getParent(), TeldeFen.tagsEnabled, 15)).clone();
				}
			} else {
				// queued folder: take its next file, or drop it once it is exhausted
				if (!folderQueue.containsKey(((Track) queue.get(0)).path) || ((Vector) folderQueue.get(((Track) queue.get(0)).path)).isEmpty()) {
					folderQueue.remove(((Track) queue.get(0)).path);
					queue.remove(0);
					if (queue.isEmpty() && Prefs.getBoolean("prefStopOnQueueEnd")) {
						pathBeforeQueue = null;
						playlistItems = null;
					}
					completionListener.onTrackComplete();
					return;
				}
				Vector folderFiles = (Vector) folderQueue.get(((Track) queue.get(0)).path);
				item = new Track((String) folderFiles.remove(0), true);
				// The shortened Vector is put back under the same key, so the next call takes the
				// following file.
				folderQueue.put(((Track) queue.get(0)).path, folderFiles);
			}
			if (trackPositionHistory != null) {
				// The saved position for this path is dropped, so queued tracks always start from
				// zero.
				trackPositionHistory.remove(Integer.valueOf(item.path.hashCode()));
			}
			songPosition = 0;
			playSong(item);
			// activeItemPath is set after playSong returns.
			activeItemPath = item.path;
			Log.d("TeldeFen","FPService.activeItemPath set to " + activeItemPath);
			playingInPath = item.getFile().getParent();
			announceCompletedSong();
			return;
		}
		Log.d("TeldeFen", "activeitem set - vAI - processNextSong");
		if (activeItemPath.isEmpty() || playlistItems.isEmpty()) {
			Log.d("TeldeFen", "Nothing to play next");
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			return;
		}
		if (playlistItems.get(activeItemPath) != null && (playlistItems.get(activeItemPath).isDirectory || playlistItems.get(activeItemPath).isHeader)) {
			if (activeItemIndex >= 0) {
				Track finishedItem = currentItem;
				// The track that is left is deleted before the index moves on to the next one.
				deleteCurrentFile(delete);
				if ((activeItemIndex + 1 < getRecursivePlaylist().size())) {
					activeItemIndex++;
					currentItem = new Track((String) getRecursivePlaylist().elementAt(activeItemIndex),TeldeFen.tagsEnabled);
					if (currentItem.path!=null) {
						if (delete && mediaPlayer!=null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop(false);
						}
						songPosition = 0;
						Log.d("TeldeFen", "songpos reset 23");
						playSong(currentItem);
					} else processNextSong(delete);
				} else if (playSequence == 1 && !getRecursivePlaylist().isEmpty()) {
					activeItemIndex = 0;
					currentItem = new Track((String) getRecursivePlaylist().elementAt(activeItemIndex),TeldeFen.tagsEnabled);
					songPosition = 0;
					Log.d("TeldeFen", "songpos reset 24");
					if (currentItem.path!=null) {
						playSong(currentItem);
					}
				} else {
					// end of the recursive playlist: move to the end of the current track
					if (mediaPlayer!=null && mediaPlayer.playing) {
						mediaPlayer.seekTo((finishedItem!=null ? finishedItem.durationSeconds : 0)*1000L, true);
					}
				}
				return;
			}
		}
		if (playSequence != 1) { // sequential
			// activeItemPath moves to the next key before playing. A directory key is passed over
			// by recursing.
			String nextPath = activeItemPath = TeldeFen.getNextKey(activeItemPath, playlistItems);
			try {
				if (!playlistItems.get(nextPath).isDirectory) {
					if (delete && mediaPlayer!=null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop(false);
					}
					songPosition = 0;
					Log.d("TeldeFen", "songpos reset 25");
					playSong(playlistItems.get(activeItemPath));
				} else processNextSong(delete);
			} catch(Exception ex) {
				TeldeFen.logMessage(ex.getMessage());
			}
			// An empty next key means the end of the playlist. Completion is announced and the
			// player is moved to the end of the current track.
			if (activeItemPath.isEmpty()) {
				announceCompletedAllSongs();
				int pos = mediaPlayer.getDuration();
				mediaPlayer.seekTo(pos, true);
			}
		} else {
			// With playSequence 1 the next entry of a flat playlist is always its first key.
			activeItemPath = TeldeFen.getFirstKey(playlistItems);
			songPosition = 0;
			Log.d("TeldeFen", "songpos reset 26");
			if (!activeItemPath.isEmpty()) {
				playSong(playlistItems.get(activeItemPath));
			}
		}
	}

	/**
	 * Deletes the current file only while TeldeFenActivity.toggleBarShown is set. A plain
	 * File.delete() is tried first, then the storage access framework through the file's document.
	 */
	public void deleteCurrentFile(boolean delete) {
		if(currentItem!=null && delete) {
			try {
				// A file already gone (a skip deletes it before processNextSong) is not taken out twice.
				if (TeldeFenActivity.toggleBarShown && currentItem.getFile().exists()) {
					boolean deleteResult = currentItem.getFile().delete();
					Log.d("TeldeFen", "Deleting " + currentItem.title);
					if (!deleteResult) {
						DocumentFile document = TeldeFen.getDocumentFile(getApplicationContext(), currentItem.getFile());
						Log.d("TeldeFen", "Trying SAF to delete file ...");
						if (document != null) {
							try {
								deleteResult = document.delete();
							} catch (Exception e) {
								deleteResult = false;
							}
						} else {
							deleteResult = false;
						}
					}
					if (!deleteResult) {
						Log.d("TeldeFen", "Error deleting regular way");
						// From API level 30 on, a file that could not be deleted by either route
						// is rescanned with the media scanner.
						if (android.os.Build.VERSION.SDK_INT >= 30) {
							if (scanPendingFiles == null) {
								scanPendingFiles = new ArrayList<>();
							}
							MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{currentItem.getFile().getAbsolutePath()}, null, new MediaScanListener());
						}
					}
					if (activeItemIndex >= 0) {
						Vector playlist = getRecursivePlaylist();
						Vector unshuffled = unshuffledPlaylist;
						if(unshuffled!=null){
							// The same path is removed from the unshuffled copy, so turning
							// shuffle off later does not bring it back.
							unshuffled.removeElement(playlist.elementAt(activeItemIndex));
						}
						playlist.remove(activeItemIndex);
						recursivePlaylist = playlist;
						unshuffledPlaylist = unshuffled;
						activeItemIndex--;
					}
				}
			} catch (Exception e) {
				TeldeFen.logMessage(e.getMessage());
			}
		}
	}

	// Creates the partial wake lock that keeps the device running while playing.
	public void acquireWakeLock() {
		if (mWakeLock == null) {
			mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			// Non-reference-counted: a single release frees the lock however many times it was
			// acquired.
			mWakeLock.setReferenceCounted(false);
		}
	}

	public void notifyScrobblerStart() {
		Log.d("TeldeFen", "notifyScrobbler, starts playing");
		// send an update intent to Scrobble Droid
		Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
		intent.putExtra("playing", true);
		intent.putExtra("artist", artistName);
		intent.putExtra("album", albumName);
		intent.putExtra("track", trackTitle);
		// durationSeconds was set by playSong from the player's duration, so it belongs to the
		// track just started.
		intent.putExtra("secs", durationSeconds);
		intent.putExtra("source", "P");

		sendBroadcast(intent);
	}

	public void announceCompletedSong() {
		// packageInfo is filled in onCreate, so these package-prefixed actions need the service to
		// have been created.
		sendBroadcast(new Intent(TeldeFen.packageInfo.packageName + ".service.action.completedsong"));
	}

	public void announceCompletedAllSongs() {
		if(mediaPlayer!=null){
			// Clearing the flag makes the player count as stopped for the checks that test
			// playing.
			mediaPlayer.playing=false;
		}
		sendBroadcast(new Intent(TeldeFen.packageInfo.packageName + ".service.action.completedallsongs"));
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
			Log.d("TeldeFen", "Releasing WL (annCompletedAll)");
		}
		Log.d("TeldeFen", "announceCompletedAllSongs");

		TeldeFen.setAnimationState(false);

		if (mediaSession != null) {
			// The position reported is songPosition, as last stored, not read from the player.
			playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, songPosition, playbackSpeed);
			mediaSession.setPlaybackState(playbackStateBuilder.build());
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// The preference string is read on each focus change. -1 means pause, 1 means leave the
		// volume alone, and any other value of 0 or more is set on both players. Example: "0.2"
		// plays at 20%.
		float duckVol = Float.parseFloat(Prefs.getString("prefDuckNavVoice"));
		Log.d("TeldeFen", "on AFChange");
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// Regaining focus ends the call state and restores full volume. The player
				// restarts only when a duck-triggered pause is pending.
				if (mediaPlayer != null && phoneCallInProgress) {
					phoneCallInProgress = false;
					Log.d("TeldeFen", "PhoneCallInProgress - false - 3");
				}
				try {
					if (mediaPlayer != null) {
						mediaPlayer.setFullVolume("AF change");
					}
				} catch (Exception e) {
					TeldeFen.logMessage(e.getMessage());
				}
				isDucked = false;
				if (resumeAfterDuck && mediaPlayer != null && !mediaPlayer.playing) {
					mediaPlayer.start();
				}
				resumeAfterDuck = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// a duck volume of -1 means pause instead of ducking
				if (duckVol == -1.0f) {
					if (mediaPlayer != null && mediaPlayer.playing) {
						mediaPlayer.pause(false);
						resumeAfterDuck = true;
					}
				}
				Log.d("TeldeFen", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				if (duckVol != 1.0f) {
					try {
						CrossfadePlayer player = mediaPlayer;
						if (duckVol >= 0.0f) {
							MediaPlayer first = player.player1;
							if (first != null) {
								first.setVolume(duckVol, duckVol);
							}
							MediaPlayer second = player.player2;
							if (second != null) {
								second.setVolume(duckVol, duckVol);
							}
						}
						isDucked = true;
					} catch (Exception e) {
						TeldeFen.logMessage(e.getMessage());
					}
				}
				break;
			// A transient loss while playing records the position and marks a call in progress,
			// but only lowers the volume; the player is not paused here.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					songPosition = mediaPlayer.getPosition();
					phoneCallInProgress = true;
					Log.d("TeldeFen", "PhoneCallInProgress - true");
					if (duckVol != 1.0f) {
						try {
							CrossfadePlayer player = mediaPlayer;
							if (duckVol >= 0.0f) {
								MediaPlayer first = player.player1;
								if (first != null) {
									first.setVolume(duckVol, duckVol);
								}
								MediaPlayer second = player.player2;
								if (second != null) {
									second.setVolume(duckVol, duckVol);
								}
							}
							isDucked = true;
						} catch (Exception e) {
							TeldeFen.logMessage(e.getMessage());
						}
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				// A permanent loss pauses only in car mode or with prefPauseOnAFLoss. Otherwise
				// playback continues after losing focus.
				if (TeldeFen.isCarModeActive(getApplicationContext()) || Prefs.getBoolean("prefPauseOnAFLoss")) {
					if (mediaPlayer != null && mediaPlayer.playing) {
						mediaPlayer.pause(true);
						notifyStopped(true);
						Log.d("TeldeFen", "Stopping on AudioFocus Loss");
					}
				}
		}
	}

	public void releaseResources() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			Log.d("TeldeFen", "Releasing WL (on releaseResources)");
		}

		try {
			// Each receiver is unregistered in its own try, so one failure does not leave the rest
			// registered.
			if (headsetReceiver != null) {
				getApplicationContext().unregisterReceiver(headsetReceiver);
			}
			headsetReceiver = null;
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			if (btReceiver != null) {
				unregisterReceiver(btReceiver);
			}
			btReceiver = null;
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			if (widgetReceiver != null) {
				unregisterReceiver(widgetReceiver);
			}
			widgetReceiver = null;
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}

		try {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(this);
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			// Whichever of the two phone listeners onCreate registered is removed.
			if (phoneStateCallback != null) {
				telephonyManager.unregisterTelephonyCallback(phoneStateCallback);
			} else if (telephonyManager != null) {
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}

		if (mediaSession!=null) {
			mediaSession.release();
			Log.d("TeldeFen", "MediaSession release");
			mediaSession=null;
		}
		if (fileObserver != null) {
			fileObserver.stopWatching();
			fileObserver = null;
		}
		if (sleepHandler != null) {
			sleepHandler.removeCallbacksAndMessages(null);
			sleepHandler = null;
		}
		if (progressTimer!=null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		// The reference is cleared only when the lock was held. A lock that was not held stays in
		// the field and is reused by acquireWakeLock.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
		try {
			getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			// The widgets' play buttons now point at the widget provider's start action, so a tap
			// after shutdown can start the service again instead of targeting the WidgetReceiver
			// that is gone.
			Intent startAndPlayIntent = new Intent(this.getBaseContext(), FPWidgetProvider41reg.class);
			startAndPlayIntent.setAction("com.teldefen.widget.START_FP_AND_PLAY");
			PendingIntent pStartAndPlayIntent = PendingIntent.getBroadcast(this.getBaseContext(), 0, startAndPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);
			widgetViews41.setOnClickPendingIntent(R.id.play_button, pStartAndPlayIntent);
			widgetViews51.setOnClickPendingIntent(R.id.play_button, pStartAndPlayIntent);
			widgetViews51Back.setOnClickPendingIntent(R.id.play_button, pStartAndPlayIntent);
			widgetViews31Back.setOnClickPendingIntent(R.id.play_button, pStartAndPlayIntent);
			appWidgetManager.updateAppWidget(widget41Component, widgetViews41);
			appWidgetManager.updateAppWidget(widget51Component, widgetViews51);
			appWidgetManager.updateAppWidget(widget51BackComponent, widgetViews51Back);
			appWidgetManager.updateAppWidget(widget31BackComponent, widgetViews31Back);
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			Log.d("TeldeFen", "Releasing WL (on Destroy)");
		}
		// Service is being killed, so make sure we release our resources
		TeldeFen.service = null;
		if (mediaPlayer != null) {
			mediaPlayer.player1.release();
			mediaPlayer.player2.release();
		}
		// The shared collections are dropped, so the next service instance rebuilds them from
		// saved state.
		mediaPlayer = null;
		playlistItems = null;
		folderItems = null;
		queue = null;
		dirShortcuts = null;
		playbackHistory = null;
		deletedDirs = null;
		trackPositionHistory = null;
		scanPendingFiles = null;
	}

	/**
	 * Saves the playback and playlist state.
	 */
	public void saveFullState() {
		Log.d("TeldeFen", "Saving full state ...");
		// Saves are throttled. A call within 9 seconds of the previous save returns without
		// writing anything. TeldeFen.lastSaveTime holds the time of that last save in
		// milliseconds.
		if (System.currentTimeMillis() - TeldeFen.lastSaveTime < 9000) {
			Log.d("TeldeFen", "Excessive save, exiting ...");
			return;
		}
		TeldeFen.lastSaveTime = System.currentTimeMillis();
		saveCoreState(getApplicationContext());

		// One history entry is kept per folder: the old entry for activeItemPath is removed and
		// the new one is added at the end, so the newest is always last.
		if (currentItem != null) {
			String dirName = activeItemPath;
			String trackName = currentItem.path;
			int trackPos = mediaPlayer != null ? mediaPlayer.getPosition() : 0;
			int shuffle = TeldeFen.shuffleEnabled ? 1 : 0;
			PlaybackHistory history = new PlaybackHistory(dirName, trackName, trackPos, shuffle, getRecursivePlaylist());
			if (playbackHistory == null) {
				playbackHistory = new Vector();
			}
			// Entries are removed from the front while the list holds more than the loop bound
			// allows. Example: 21 entries lose one, leaving 20 before the new entry is added.
			for (int loop = 20; loop < playbackHistory.size(); loop += 1) {
				playbackHistory.remove(playbackHistory.firstElement());
			}
			for (int index = 0; index < playbackHistory.size(); index += 1) {
				if (((PlaybackHistory) playbackHistory.elementAt(index)).folder_path.equals(activeItemPath)) {
					playbackHistory.remove(index);
					break;
				}
			}
			playbackHistory.add(history);
		}

		SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (recursivePlaylist == null) {
			recursivePlaylist = new Vector();
			Log.d("TeldeFen", "playlist_recursive is NULL");
		}
		// Vector.hashCode depends on its contents, so playlist.dat is rewritten only when the list
		// of paths has changed since the last write by this instance.
		if (recursivePlaylist.hashCode() != recursivePlaylistHash) {
			Log.d("TeldeFen", "saving subtree playlist ...");
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = openFileOutput("playlist.dat", MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(recursivePlaylist);
			} catch (Exception e) {
				TeldeFen.logMessage(e.getMessage());
			} finally {
				try {
					if (oos != null) {
						oos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					TeldeFen.logMessage(e.getMessage());
				}
			}
			recursivePlaylistHash = recursivePlaylist.hashCode();
		}
		try {
			if(playlistItems != null && !playlistItems.isEmpty()) {
				editor.putString("afPlaylist", TeldeFen.serializeToBase64(playlistItems));
			}
		} catch (Exception e){
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			if (playbackHistory != null && !playbackHistory.isEmpty()) {
				editor.putString("history", TeldeFen.serializeToBase64(playbackHistory));
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			if (deletedDirs != null && !deletedDirs.isEmpty()) {
				editor.putString("deletedDirs", TeldeFen.serializeToBase64(deletedDirs));
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			if (queue != null) {
				editor.putString("queue", TeldeFen.serializeToBase64(queue));
				if (folderQueue != null) {
					editor.putString("folderqueue", TeldeFen.serializeToBase64(folderQueue));
				}
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		try {
			// The old key is blanked, and the map is stored only under the "Long" key.
			editor.putString("trackPositionHistory", "");
			if (trackPositionHistory != null && !trackPositionHistory.isEmpty()) {
				editor.putString("trackPositionHistoryLong", TeldeFen.serializeToBase64(trackPositionHistory));
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		//Saving EQ Settings
		try {
			if (TeldeFen.bandLevels != null && !TeldeFen.bandLevels.isEmpty()) {
				editor.putString("EqSettings", TeldeFen.serializeToBase64(TeldeFen.bandLevels));
			}
			if (TeldeFen.customBandLevels != null && !TeldeFen.customBandLevels.isEmpty()) {
				editor.putString("EqSettingsCustom", TeldeFen.serializeToBase64(TeldeFen.customBandLevels));
			}
		} catch (Exception e) {
			TeldeFen.logMessage(e.getMessage());
		}
		editor.apply();
		Log.d("TeldeFen", "saveState() finished");
	}

	public class BTConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (TeldeFen.service == null) {
				Log.d("TeldeFen", "Service is stopped, ignoring Bluetooth event");
				return;
			}
			String action = intent.getAction();
			Log.d("TeldeFen","BTAction: "+action);
			if (action != null) {
				try {
					if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
						// Only the A2DP connection state is acted on. The headset actions
						// registered in onCreate are logged only.
						int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
						Log.d("TeldeFen", "extraData - " + connectionState);
						if (connectionState == BluetoothProfile.STATE_CONNECTED) {
							Log.d("TeldeFen", "Headset State: Connected");
							// With prefPlayOnBTHeadphonesConnect on, connecting resumes a paused
							// player, provided the playlist is not empty.
							if (Prefs.getBoolean("prefPlayOnBTHeadphonesConnect") && !mediaPlayer.playing && !playlistItems.isEmpty()) {
								mediaPlayer.start();
								announceStartSong();
							}
						} else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
							Log.d("TeldeFen", "OnReceive: Action: "+action);
							if (mediaPlayer.playing && Prefs.getBoolean("prefStopOnBTHeadphonesDisconnect")) {
								mediaPlayer.pause(true);
								notifyStopped(true);
								Log.d("TeldeFen", "Stopping on disconnection");
							}
						}
					}
				} catch (Exception e) {
					TeldeFen.logMessage(e.getMessage());
				}
			}
		}
	}


	public class WidgetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (mediaPlayer!=null) {
				// STATUS_CHANGED toggles playback. Pausing sets the play icon on all four widgets;
				// starting plays the current recursive item, or a Track built from activeItemPath.
				if (intent.getAction().equals("com.teldefen.widget.STATUS_CHANGED")) {
					if (mediaPlayer.playing) {
						widgetViews41.setBitmap(R.id.play_button, "setImageBitmap", playIcon);
						widgetViews51.setBitmap(R.id.play_button, "setImageBitmap", playIcon);
						widgetViews51Back.setBitmap(R.id.play_button, "setImageBitmap", playIcon);
						widgetViews31Back.setBitmap(R.id.play_button, "setImageBitmap", playIcon);
						mediaPlayer.pause(true);
						notifyStopped(true);
						Log.d("TeldeFen", "Stopping per widget command");
					} else {
						Log.d("TeldeFen", "Starting per widget command, for activeItemPath " + activeItemPath);
						Track playTrack = currentItem;
						if(playTrack==null) playTrack = new Track(new File(activeItemPath),TeldeFen.tagsEnabled);
						playSong(playTrack);
					}
				}
				// Skips go through the session's transport controls, so widget skips take the same
				// path as media buttons.
				if (intent.getAction().equals("com.teldefen.widget.FF_PRESSED")) {
					mediaSession.getController().getTransportControls().skipToNext();
				}
				if (intent.getAction().equals("com.teldefen.widget.FB_PRESSED")) {
					mediaSession.getController().getTransportControls().skipToPrevious();
				}
			}
		}
	}

	public void playPreviousSong() {
		songPosition = 0;
		FPService service = TeldeFen.service;
		// Example: at 5000 ms, which is past the 3000 ms threshold, the track restarts and its
		// saved position is dropped. At 2000 ms playback moves back a track.
		if (service!=null && mediaPlayer!=null && service.seekZeroThreshold < mediaPlayer.getPosition()) {
			Log.d("TeldeFen", "SeekTo Zero");
			mediaPlayer.seekTo(songPosition, false);
			if (trackPositionHistory != null) {
				trackPositionHistory.remove(Integer.valueOf(activeItemPath.hashCode()));
			}
			return;
		}
		if (!activeItemPath.isEmpty()) {
			if (playlistItems != null && playlistItems.get(activeItemPath) != null && (playlistItems.get(activeItemPath).isDirectory || playlistItems.get(activeItemPath).isHeader)) {
				// In a recursive list, nothing happens at index 0. An entry without a path is
				// passed over by recursing.
				if (activeItemIndex > 0 && activeItemIndex - 1 < getRecursivePlaylist().size()) {
					activeItemIndex--;
					currentItem = new Track((String) getRecursivePlaylist().elementAt(activeItemIndex),TeldeFen.tagsEnabled);
					if (currentItem.path!=null) {
						if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop(false);
						}
						songPosition = 0;
						Log.d("TeldeFen", "songpos reset 27");
						playSong(currentItem);
					} else playPreviousSong();
				}
			} else if (playlistItems != null) {
				if (mediaPlayer!=null && mediaPlayer.playing) {
					mediaPlayer.stop(false);
				}

				// find the key preceding the active item
				String activePath = activeItemPath;
				Map.Entry lastEntry = null, precedingEntry = null;
				for (Iterator it = playlistItems.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry pair = (Map.Entry) it.next();
					// A linear scan finds the key just before the active one. The first key has no
					// predecessor, so on the first entry the current track is played again from
					// zero.
					if (lastEntry != null) {
						if (activePath.equals(pair.getKey())) {
							precedingEntry = lastEntry;
							break;
						}
					}
					lastEntry = pair;
				}
				String precedingKey = precedingEntry != null ? (String) precedingEntry.getKey() : "";
				if (!precedingKey.isEmpty()) activeItemPath = precedingKey;
				songPosition = 0;
				Log.d("TeldeFen", "songpos reset 28");
				playSong(playlistItems.get(activeItemPath));
			}
		}
	}


	public void announceStartSong() {
		// The session is updated first, so it stays current even when packageInfo is not yet set
		// and no broadcast goes out.
		updateMediaSession();

		if (TeldeFen.packageInfo == null) {
			return;
		}

		final Intent intent = new Intent(TeldeFen.packageInfo.packageName + ".service.action.startsong");
		intent.putExtra("ActiveItemPath", activeItemPath);
		intent.putExtra("ActiveItemInFolder", activeItemIndex);
		sendBroadcast(intent);
	}

}
