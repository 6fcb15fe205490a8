/*
 * Application subclass that keeps a media player's process-wide state in static fields and
 * provides the helpers the player's screens and service call. getStorageRoots finds and caches the
 * storage volume paths, which getFolderItems uses to turn a folder, or the list of volumes above
 * them, into an ordered map of Track entries, and which getDocumentFile uses to reach a file
 * through a document tree. collectFilesInTree gathers media paths recursively into filePaths, and
 * both listing methods share the static includeFolder flag with shouldIncludeFolder.
 * loadPreferences and loadPlaylistState fill FPService statics, partly from Base64 strings written
 * by serializeToBase64. setupEqualizer must create the audio effects for both players before
 * applyEqualizerSettings enables bass boost and the virtualizer.
 */
package com.teldefen;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import util.Helpers;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;
import app.teldefen.ui.BackgroundTaskRunner;
import app.teldefen.ui.FileDateComparator;

import app.tags.TagStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import app.teldefen.ui.LengthScanTask;
import app.teldefen.ui.NaturalFileComparator;
import app.teldefen.ui.FileNameComparator;
import app.teldefen.ui.PathToFile;
import app.teldefen.ui.Track;
import app.teldefen.ui.FileArrayFactory;
import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.StoragePaths;
import app.teldefen.ui.StringPref;
import app.teldefen.ui.Prefs;

public class TeldeFen extends Application {
	/**
	 * Set at the start of onCreate; collectFilesInTree passes it to TagStore as its context, so it
	 * must not be called before the application is created.
	 */
	public static TeldeFen instance;

	public static boolean fromLastTimeOptionUsed = false;

	public static int headsetState = -1;
	public static int headsetStateAtCall = -1;
	public static int sessionIndex = 0;

	public static long lastScanTime = 0;
	public static long lastPlayTime = 0;
	public static long lastSaveTime = 0;
	public static long lastLoadTime = 0;
	public static long lastTouchTime = 0;
	public static long lastRefreshTime = 0;

	public static boolean isOnTop = true;
	public static boolean shuffleEnabled = true;

	public static String orientation = "Portrait";
	public static String updateFullPath;
	public static String updatePath;
	public static Hashtable customBandLevels;

	public static File rootFolder;
	/**
	 * When null, getFolderItems only logs it, and loadPlaylistState skips installing the recursive
	 * playlist and starting the length scan.
	 */
	public static FPService service;

	/**
	 * The first set of effects is attached to player1's audio session and the second set to
	 * player2's, so that both players of the crossfade get the same settings.
	 */
	public static Equalizer equalizer;
	public static BassBoost bassBoost;
	public static Virtualizer virtualizer;

	public static Equalizer equalizer2;
	public static BassBoost bassBoost2;
	public static Virtualizer virtualizer2;

	/**
	 * Band index to level map. setupEqualizer reads indices 0 to size()-1 with a short index, so
	 * the keys must be Short objects for the lookups to match, and while this is null the
	 * equalizers are disabled instead of configured.
	 */
	public static Hashtable bandLevels;
	public static boolean tagsEnabled = true;
	public static boolean keepScreenUnlocked = false;

	public static boolean isSettingUp = false;
	public static boolean pendingPlay = false;
	public static boolean isLoading = true;

	public static TeldeFenActivity activity;
	/**
	 * Cache filled by getStorageRoots; null until its first call, and replaced whenever it is
	 * called with refresh set.
	 */
	public static String[] storageRoots;

	public static Integer ackVersion = 0;
	public static String ackVersionName = "";
	public static Integer startCounter = 0;

	public static long folderItemCount;
	/**
	 * Written by shouldIncludeFolder as a side effect and read by getFolderItems right after the
	 * call, which works only because getFolderItems is synchronized.
	 */
	public static boolean includeFolder;
	/**
	 * Counts directories entered by collectFilesInTree; while it is 0 a top-level call starts a
	 * fresh filePaths, so it must be reset to 0 to begin a new collection.
	 */
	public static int directoryCount;

	public static Vector<String> filePaths;
	/**
	 * getFolderItems and collectFilesInTree pick one of these by prefDefFileSort: 1 uses
	 * ascendingComparator, 2 descendingComparator, 3 keeps the listFiles order, and any other
	 * value sorts with nameComparator.
	 */
	public static final NaturalFileComparator nameComparator = new NaturalFileComparator();
	public static final FileNameComparator typeComparator = new FileNameComparator();
	public static final FileDateComparator ascendingComparator = new FileDateComparator(6);
	public static final FileDateComparator descendingComparator = new FileDateComparator(7);

	public static String lastPlayState = "pause";
	public static ImageView progressView;
	public static Bitmap progressBitmap;
	public static final int rowHeight = 60;
	public static PackageInfo packageInfo;
	public static boolean legacyM3uMode = false;

	/**
	 * Used with matches(), so the whole name must fit: "ABCD-1234" is accepted, while "ABCD-12345"
	 * or "ABCD-1234x" is not.
	 */
	public static final Pattern volumeIdPattern = Pattern.compile("^(\\w{4}-\\w{4})");
	/**
	 * Entries are lowercase because isSupportedMedia lowercases the name before comparing;
	 * onCreate may swap this array for legacyExtensions and rewrite its last entry.
	 */
	public static String[] supportedExtensions = {
			".opus", ".mid", ".mp2", ".mp3", ".ogg", ".oga", ".mp4", ".flac", ".m4a", ".aac", ".wav", ".mpga", ".mkv", ".awb", ".webm", ".m3u-pro"
	};
	public static final String[] legacyExtensions = {
			".opus", ".mid", ".mp2", ".mp3", ".ogg", ".oga", ".mp4", ".flac", ".wma", ".m4a", ".aac", ".wav", ".mpga", ".mkv", ".awb", ".webm", ".m3u-pro"
	};
	public static final HashMap tagCache = new HashMap();
	/**
	 * True only while getFolderItems is running, including when it ends through its catch.
	 */
	public static boolean isListingFolder = false;

	// The main screen's state kept across its instances: a mode change shows a toast once, the
	// width that progress messages are sent with, and the times of the last stop and start-song
	// events.
	public static boolean showModeToast = false;
	public static int screenWidth;
	public static long lastStopTime = 0;
	public static long lastStartSongTime = 0;

	/**
	 * Applies bass boost and virtualizer settings to the effects that setupEqualizer created; if
	 * they were never created, the resulting exception is caught and its message logged, which
	 * logs nothing when the message is null. Only the value "off" causes the early return, so any
	 * prefEqEnable value other than "on" or "off" reaches the else branches and turns both effects
	 * off.
	 */
	public static void applyEqualizerSettings() {
		if (Prefs.getBoolean("prefUseExternalEq") || Prefs.getString("prefEqEnable").equals("off")) {
			return;
		}
		try {
			if (Prefs.getString("prefEqBassEnable").equals("on") && Prefs.getString("prefEqEnable").equals("on")) {
				bassBoost.setEnabled(true);
				bassBoost2.setEnabled(true);
				// Prefs.getInt yields an Integer that is narrowed to short here, so a stored value
				// above 32767 wraps around.
				bassBoost.setStrength(Prefs.getInt("prefEqBass").shortValue());
				bassBoost2.setStrength(Prefs.getInt("prefEqBass").shortValue());
				Log.d("TeldeFen", " AudioEffects - BassBoost1 to " + (int) bassBoost2.getRoundedStrength());
			} else {
				bassBoost.setEnabled(false);
				if (bassBoost2.getEnabled()) {
					bassBoost2.setEnabled(false);
				}
			}
			if (Prefs.getString("prefEqVirtEnable").equals("on") && Prefs.getString("prefEqEnable").equals("on")) {
				virtualizer.setStrength(Prefs.getInt("prefEqVirt").shortValue());
				virtualizer.setEnabled(true);
				virtualizer2.setStrength(Prefs.getInt("prefEqVirt").shortValue());
				virtualizer2.setEnabled(true);
			} else {
				// The virtualizers are set to strength 0 as well as disabled, while the bass
				// boosts are only disabled.
				virtualizer.setStrength((short) 0);
				virtualizer.setEnabled(false);
				virtualizer2.setStrength((short) 0);
				virtualizer2.setEnabled(false);
			}
		} catch (Exception e) {
			logMessage(e.getMessage());
		}
	}

	/**
	 * Matches any supported extension case-insensitively: "Song.MP3" lowercases to "song.mp3" and
	 * is accepted, while "._song.mp3" is rejected by the case-sensitive prefix check even though
	 * its extension matches. A null name throws.
	 */
	public static boolean isSupportedMedia(String name) {
		String[] extensions = supportedExtensions;
		boolean supported = false;
		int i = 0;

		while (true) {
			if (i >= extensions.length) {
				break;
			}

			String extension = extensions[i];
			if (name.toLowerCase().endsWith(extension) && !name.startsWith("._") && !name.equals(".thumbnails")) {
				supported = true;
				break;
			}

			++i;
		}

		return supported;
	}

	/**
	 * Returns the key after the given one in iteration order, or "" when the key is absent or is
	 * the last. With keys a, b, c, "b" gives "c" and "c" gives "". The iterator is advanced only
	 * once per loop, except for the second next() that reads the following key.
	 */
	public static String getNextKey(String key, LinkedHashMap map) {
		Iterator iterator = map.entrySet().iterator();

		while (iterator.hasNext()) {
			if (((Map.Entry) iterator.next()).getKey().equals(key) && iterator.hasNext()) {
				return (String) ((Map.Entry) iterator.next()).getKey();
			}
		}

		return "";
	}

	/**
	 * Maps a local file onto the document tree whose URI is stored in prefExtCardPermSetFor,
	 * creating missing folders and the final file on the way. For root "/storage/ABCD-1234" and
	 * file "/storage/ABCD-1234/Music/a.mp3", the relative path "Music/a.mp3" is walked as "Music"
	 * and then "a.mp3". Returns null if no root prefixes the canonical path or the canonical path
	 * cannot be read.
	 */
	public static DocumentFile getDocumentFile(Context context, File file) {
		String[] roots = getStorageRoots(false);
		String baseFolder = null;

		int i;
		try {
			int rootCount = roots.length;

			for (i = 0; i < rootCount; ++i) {
				String root = roots[i];
				// A plain string prefix test, so the first matching root in getStorageRoots order
				// wins.
				if (file.getCanonicalPath().startsWith(root)) {
					baseFolder = root;
					break;
				}
			}
		} catch (IOException e) {
		}

		Log.d("TeldeFen", "baseFolder " + baseFolder);
		if (baseFolder == null) {
			return null;
		} else {
			String relativePath;
			try {
				// The +1 skips the separator after the root, so the relative path has no leading
				// slash.
				relativePath = file.getCanonicalPath().substring(baseFolder.length() + 1);
				Log.d("TeldeFen", "relativePath " + relativePath);
			} catch (IOException e) {
				return null;
			}

			// The same tree URI is used whichever root matched.
			Uri treeUri = Uri.parse(Prefs.getString("prefExtCardPermSetFor"));
			Log.d("TeldeFen", "My Uri " + treeUri.toString());
			DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
			Log.d("TeldeFen", "TreeUri: " + treeUri);
			String[] parts = relativePath.split("/");

			// Each existing segment is descended into; a missing segment other than the last is
			// created as a directory, and a missing last segment is created as a file with MIME
			// type "image".
			for (i = 0; i < parts.length; ++i) {
				DocumentFile child = document.findFile(parts[i]);
				Log.d("TeldeFen", "parts[i] " + parts[i]);
				if (child == null) {
					if (i < parts.length - 1) {
						document = document.createDirectory(parts[i]);
					} else {
						String name = parts[i];
						document = document.createFile("image", name);
					}
				} else {
					document = child;
				}
			}

			return document;
		}
	}

	/**
	 * Builds the ordered entries shown for one folder: at the home folder, tag entries first, then
	 * listed files and folders, then directory shortcuts and an "isShortcut" marker. Any exception
	 * is logged and whatever was added so far is returned. A null path is treated as "/".
	 */
	public static synchronized LinkedHashMap getFolderItems(Context context, String path, boolean readTags, int tagCount) {
		isListingFolder = true;
		LinkedHashMap items = new LinkedHashMap();

		try {
			String[] roots = getStorageRoots(false);
			if (path == null) {
				path = "/";
			}

			int rootCount = roots.length;
			boolean aboveRoots = false;

			int i;
			// The path counts as above the volumes when it is a proper string prefix of some root,
			// e.g. "/storage" for root "/storage/ABCD-1234" or "/" for any root; a path equal to a
			// root is listed normally.
			for (i = 0; i < rootCount; ++i) {
				String root = roots[i];
				if (root.startsWith(path) && !path.equals(root)) {
					aboveRoots = true;
					break;
				}
			}

			File[] files;
			if (aboveRoots) {
				// Above the storage volumes: list the volumes themselves
				roots = getStorageRoots(true);
				files = new File[roots.length];

				for (int r = 0; r < roots.length; ++r) {
					files[r] = new File(roots[r]);
				}

				path = "/";
			} else {
				// listFiles returns null for an unreadable folder; the sort below then throws, and
				// the catch returns an empty map.
				files = (new File(path)).listFiles();
			}

			int sortMode = Prefs.getInt("prefDefFileSort");
			if (sortMode != 1) {
				if (sortMode != 2) {
					if (sortMode != 3) {
						Arrays.sort(files, nameComparator);
					}
				} else {
					Arrays.sort(files, descendingComparator);
				}
			} else {
				Arrays.sort(files, ascendingComparator);
			}

			if (service == null) {
				Log.d("TeldeFen", "gFID: mService is null");
			}

			// The folder becomes the shown path only when FPService.currentFolder was already set;
			// otherwise it is reset to "/".
			String currentFolder;
			if (FPService.currentFolder != null) {
				currentFolder = path;
			} else {
				currentFolder = "/";
			}

			FPService.currentFolder = currentFolder;
			Log.d("TeldeFen", "gFID: mService.currentFolder: " + FPService.currentFolder);
			if (path.equals(Prefs.getString("prefHomeDir"))) {
				Log.d("TeldeFen", "gFID: updating FPTags");

				// Tag keys get a "#" prefix so they cannot clash with file path keys in the same
				// map.
				SparseArray tagMap = (new TagStore(context)).getTagMap();

				for (i = 0; i < tagMap.size(); ++i) {
					items.put("#" + tagMap.keyAt(i), new Track((String) tagMap.valueAt(i), tagMap.keyAt(i)));
				}
			}

			// Move playlist files to the end of the listing
			int lastFree = files.length - 1;

			// Scanning backwards, each playlist is shifted to the last free slot. For [a.m3u, b,
			// c.m3u, d] the result is [b, d, a.m3u, c.m3u]. Only the exact suffixes ".m3u" and
			// ".M3U" are moved.
			for (i = files.length - 1; i >= 0; --i) {
				if ((files[i].getName().endsWith(".m3u") || files[i].getName().endsWith(".M3U")) && lastFree != i) {
					File playlistFile = files[i];

					for (int j = i; j < lastFree; ++j) {
						files[j] = files[j + 1];
					}

					files[lastFree] = playlistFile;
					--lastFree;
				}
			}

			// The entries are added from the end of the array, so the map order is the reverse of
			// the sorted order and the moved playlists come first.
			for (i = files.length - 1; i >= 0; --i) {
				String name = files[i].getName();
				// Reset for each entry because shouldIncludeFolder returns early for hidden paths
				// without writing includeFolder, and its return value is ignored here.
				includeFolder = false;
				if (files[i].isDirectory()) {
					if (!aboveRoots) {
						shouldIncludeFolder(files[i].getPath());
					} else {
						includeFolder = true;
					}
				}

				// && binds tighter than ||, so an entry is kept when it is an included directory
				// or, whatever its type, has a supported media name.
				if (files[i].isDirectory() && includeFolder || isSupportedMedia(name)) {
					int count = tagCount;
					if (tagCount == 0) {
						count = files.length;
					}

					boolean withTags;
					// Tags are read for the last count entries of the sorted array. For 10 files
					// with tagCount 3, indices 7 to 9 get tags, and tagCount 0 covers every entry.
					// No tags are read unless readTags is set.
					if (i >= files.length - count && readTags) {
						withTags = true;
					} else {
						withTags = false;
					}

					items.put(files[i].getPath(), new Track(files[i], withTags));
				}
			}

			// Shortcuts are keyed by path, so a shortcut whose path is already listed replaces
			// that Track but keeps its earlier position in the map.
			if (path.equals(Prefs.getString("prefHomeDir"))) {
				if (FPService.dirShortcuts == null) {
					FPService.dirShortcuts = new Vector();
				}

				Iterator iterator = FPService.dirShortcuts.iterator();

				while (iterator.hasNext()) {
					Track shortcut = (Track) iterator.next();
					items.put(shortcut.path, shortcut);
				}

				items.put("isShortcut", new Track(true));
			}
		} catch (Exception e) {
			Log.d("TeldeFen", "EX in gFID:" + e.getMessage());
		}

		// Reached after the catch too, so both flags are cleared even when listing fails.
		includeFolder = false;
		isListingFolder = false;
		return items;
	}

	/**
	 * Appends media paths depth-first to filePaths, either from a folder tree or, for a non-zero
	 * tagId, from TagStore's tagged paths (where no .nomedia check is made). Recursion reenters
	 * the synchronized method on the same thread, and exceptions are swallowed, which ends the
	 * scan of the current folder.
	 */
	public static synchronized void collectFilesInTree(String dirPath, Long tagId) throws InterruptedException {

		if (filePaths == null || directoryCount == 0) {
			filePaths = new Vector();
		}

		try {
			Log.d("TeldeFen", "FP:getFilesInDirectoryTree:" + dirPath);
			File[] files;
			if (tagId != null && tagId != 0L) {
				files = (File[]) new TagStore(instance).getTaggedFilePaths(tagId)
						.stream().map(new PathToFile()).toArray(new FileArrayFactory());
			} else {
				// A folder holding .nomedia is skipped together with its subfolders unless
				// prefIgnoreNomedia is set.
				if ((new File(dirPath + "/.nomedia")).exists() && !Prefs.getBoolean("prefIgnoreNomedia")) {
					return;
				}

				files = (new File(dirPath)).listFiles();
				int sortMode = Prefs.getInt("prefDefFileSort");
				if (sortMode != 1) {
					if (sortMode != 2) {
						if (sortMode != 3) {
							Arrays.sort(files, nameComparator);
						}
					} else {
						Arrays.sort(files, descendingComparator);
					}
				} else {
					Arrays.sort(files, ascendingComparator);
				}
			}

			for (File file : files) {
				// A file is kept when its extension is supported, its name does not start with
				// ".", and it is not an .m3u in any letter case; otherwise, if it is a directory,
				// it is descended into.
				if (isSupportedMedia(file.getName()) && !file.getName().startsWith(".") && !file.getName().toLowerCase().endsWith(".m3u")) {
					filePaths.addElement(file.getAbsolutePath());
				} else if (file.isDirectory()) {
					// Incremented before the recursive call so that the nested call sees a
					// non-zero count and keeps appending to the same filePaths.
					++directoryCount;
					collectFilesInTree(file.getPath(), null);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Throws on an empty map and returns "" for a null first key; the key must be a String.
	 */
	public static String getFirstKey(LinkedHashMap map) {
		String key = (String) ((Map.Entry) map.entrySet().iterator().next()).getKey();
		String result;
		if (key == null) {
			result = "";
		} else {
			result = key;
		}
		return result;
	}

	/**
	 * Reads the saved state into FPService and this class, then lets each registered StringPref
	 * load its own key. The Prefs checks after the loop therefore see stored values. Any exception
	 * stops the remaining assignments and is logged.
	 */
	public static void loadPreferences(SharedPreferences preferences) {
		try {
			FPService.currentFolder = preferences.getString("path", "/");
			FPService.playSequence = preferences.getInt("playSequence", 0);
			FPService.activeItemPath = preferences.getString("activeItemPath", "");
			FPService.playingInPath = preferences.getString("playingInPath", "");
			FPService.lastMovedDir = preferences.getString("lastMovedFileDir", "/");
			orientation = preferences.getString("orientation", "Portrait");
			ackVersion = preferences.getInt("ackVersion", 0);
			ackVersionName = preferences.getString("ackVersionName", "");
			isOnTop = preferences.getBoolean("isOnTop", true);
			shuffleEnabled = preferences.getBoolean("isShuffle", true);
			fromLastTimeOptionUsed = preferences.getBoolean("isFromLastTimeOptionUsed", true);
			startCounter = preferences.getInt("StartCounter", 0);
			Iterator iterator = Prefs.prefs.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				((StringPref) entry.getValue()).loadValue(preferences, (String) entry.getKey());
			}

			// Large font mode overrides whatever font size was stored.
			if (Prefs.getBoolean("prefLargeFontEnable")) {
				Prefs.setInt("prefFontSize", 2);
			}

			tagsEnabled = Prefs.getString("prefTagsEnable").equals("on");
			lastPlayState = preferences.getString("lastPlayState", "pause");
			String shortcuts = preferences.getString("dirShortcuts", "");
			// Set to an empty Vector first, but a failed decode assigns null, because
			// deserializeFromBase64 returns null instead of throwing; getFolderItems replaces a
			// null with an empty Vector.
			FPService.dirShortcuts = new Vector();
			if (!shortcuts.isEmpty()) {
				try {
					FPService.dirShortcuts = (Vector) deserializeFromBase64(shortcuts);
				} catch (Exception e) {
					logMessage(e.getMessage());
				}
			}
		} catch (Exception e) {
			logMessage(e.getMessage());
		}
	}

	/**
	 * Collects candidate volume paths from environment variables, /proc/mounts, known paths and
	 * the primary storage, drops emulated ones, adds /storage entries that look like volume IDs,
	 * removes duplicates and caches the result. With refresh false, a cached array is returned as
	 * is.
	 */
	public static String[] getStorageRoots(boolean refresh) {
		Log.d("TeldeFen", "SECONDARY_STORAGE: " + System.getenv("SECONDARY_STORAGE"));
		String[] cachedRoots = storageRoots;
		if (cachedRoots != null && !refresh) {
			return cachedRoots;
		}

		ArrayList<String> roots = new ArrayList<>();
		// LinkedHashSet keeps insertion order and ignores equal File entries.
		Set<File> volumes = new LinkedHashSet<>();
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(secondaryStorage)) {
			StoragePaths.addIfValidDir(secondaryStorage, volumes);
		}

		String externalSdStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
		if (!TextUtils.isEmpty(externalSdStorage)) {
			StoragePaths.addIfValidDir(externalSdStorage, volumes);
		}

		ArrayList<File> mountedVolumes = new ArrayList<>();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));

			while (true) {
				String mountLine = reader.readLine();
				if (mountLine == null) {
					break;
				}

				// A /proc/mounts line is space separated; its first three fields are the device,
				// the mount point and the file system type.
				String[] parts = mountLine.split(" ");
				String device = parts[0];
				String mountPoint = parts[1];
				String fileSystem = parts[2];
				// A mount is kept only when its device, mount point and file system all match the
				// StoragePaths patterns, the device is not an mtdblock, and the mount point does
				// not match secureStoragePattern.
				if (StoragePaths.mountPointPattern.matcher(device).matches() && StoragePaths.removableVolumePattern.matcher(mountPoint).matches() && StoragePaths.fileSystemPattern.matcher(fileSystem).matches() && !device.contains("mtdblock") && !StoragePaths.secureStoragePattern.matcher(mountPoint).matches()) {
					StoragePaths.addIfValidDir(mountPoint, mountedVolumes);
				}
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		if (!mountedVolumes.isEmpty()) {
			File[] mountedFiles = mountedVolumes.toArray(new File[mountedVolumes.size()]);

			for (int i = mountedFiles.length - 1; i >= 0; --i) {
				File mountedFile = mountedFiles[i];
				String volumePath;
				if (mountedFile == null) {
					volumePath = null;
				} else {
					volumePath = mountedFile.getAbsolutePath();
					// Keeps only the part of the path before the first occurrence of
					// StoragePaths.androidDirName.
					int index = volumePath.indexOf(StoragePaths.androidDirName);
					if (index != -1) {
						volumePath = volumePath.substring(0, index);
					}
				}

				StoragePaths.addIfValidDir(volumePath, volumes);
			}
		}

		for (String knownPath : StoragePaths.knownExternalPaths) {
			StoragePaths.addIfValidDir(knownPath, volumes);
		}

		String primaryPath = null;
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (externalStorageDirectory != null) {
			primaryPath = externalStorageDirectory.getAbsolutePath();
			int index = primaryPath.indexOf(StoragePaths.androidDirName);
			if (index != -1) {
				primaryPath = primaryPath.substring(0, index);
			}
		}

		StoragePaths.addIfValidDir(primaryPath, volumes);
		StoragePaths.addIfValidDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile().getAbsolutePath(), volumes);
		String externalStorage = System.getenv("EXTERNAL_STORAGE");
		if (!TextUtils.isEmpty(externalStorage)) {
			StoragePaths.addIfValidDir(externalStorage, volumes);
		}

		if (!volumes.isEmpty()) {
			Iterator<File> iterator = volumes.iterator();

			// isExternalStorageRemovable and isExternalStorageEmulated throw
			// IllegalArgumentException for a path that is not on a known volume; such a volume is
			// kept. Emulated volumes are removed through the iterator, so the iteration continues.
			while (iterator.hasNext()) {
				File volume = iterator.next();

				try {
					if (Environment.isExternalStorageRemovable(volume)) {
						StoragePaths.addIfValidDir(volume.getAbsolutePath(), volumes);
						continue;
					}
					if (Environment.isExternalStorageEmulated(volume)) {
						iterator.remove();
					}
				} catch (IllegalArgumentException e) {
				}
			}

			File primaryStorage = Environment.getExternalStorageDirectory();
			if (Environment.isExternalStorageRemovable()) {
				if (volumes.contains(primaryStorage)) {
					StoragePaths.addIfValidDir(primaryStorage.getAbsolutePath(), volumes);
				}
			} else if (Environment.isExternalStorageEmulated()) {
				volumes.remove(primaryStorage);
			}
		}

		for (File volume : volumes) {
			roots.add(volume.getAbsolutePath());
		}

		Log.d("TeldeFen", "Loading Manual Roots");
		File storageDir = new File("/storage");
		File[] storageEntries;
		if (storageDir.exists()) {
			storageEntries = storageDir.listFiles();
		} else {
			storageEntries = new File[0];
		}

		// These IDs can repeat roots already added; the de-duplication below removes them.
		if (storageEntries != null) {
			for (File entry : storageEntries) {
				if (volumeIdPattern.matcher(entry.getName()).matches()) {
					roots.add(entry.getAbsolutePath());
				}
			}
		}

		if (!TextUtils.isEmpty(System.getenv("EXTERNAL_STORAGE"))) {
			roots.add(System.getenv("EXTERNAL_STORAGE"));
		}

		// The emulated path is removed only when there are other roots, and only its first
		// occurrence.
		if (roots.size() > 1) {
			roots.remove("/storage/emulated/0");
		}

		// Drop duplicates by moving the last entry into the duplicate's slot
		String[] rootArray = roots.toArray(new String[0]);
		int count = rootArray.length;

		// Each duplicate is overwritten by the last live entry and j is rechecked.
		// ["a","b","a","c"] becomes ["a","b","c"]; order among later entries can change.
		for (int i = 0; i < count; ++i) {
			for (int j = i + 1; j < count; ++j) {
				if (rootArray[i].equals(rootArray[j])) {
					rootArray[j] = rootArray[count - 1];
					--count;
					--j;
				}
			}
		}

		String[] uniqueRoots = new String[count];
		System.arraycopy(rootArray, 0, uniqueRoots, 0, count);
		storageRoots = uniqueRoots;
		return uniqueRoots;
	}

	/**
	 * Returns false for any path containing "/." anywhere, without writing includeFolder.
	 * Otherwise it sets includeFolder to false when a .nomedia file is honoured or the exact path
	 * string is in FPService.deletedDirs, else to true, and returns it.
	 */
	public static boolean shouldIncludeFolder(String path) {
		if (path.contains("/.")) {
			return false;
		}

		File nomedia = new File(path.concat("/.nomedia"));
		if (nomedia.exists() && !Prefs.getBoolean("prefIgnoreNomedia")) {
			Log.d("TeldeFen", "Found " + nomedia.getPath());
			includeFolder = false;
		} else {
			includeFolder = true;
		}

		if (FPService.deletedDirs != null && FPService.deletedDirs.contains(path)) {
			includeFolder = false;
		}

		return includeFolder;
	}

	public static boolean isCarModeActive(Context context) {
		// SDK levels above R ask the car app connection provider; a non-zero CarConnectionState
		// counts as connected, and a missing column, an empty cursor or any exception gives false.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			Uri uri = (new Uri.Builder()).scheme("content").authority("androidx.car.app.connection").build();

			try {
				Cursor cursor = context.getContentResolver().query(uri, new String[]{"CarConnectionState"}, null, null, null);
				if (cursor != null && cursor.getCount() >= 1) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex("CarConnectionState");
						if (columnIndex < 0) {
							cursor.close();
							return false;
						}

						boolean connected;
						if (cursor.getInt(columnIndex) == 0) {
							connected = false;
						} else {
							connected = true;
						}

						cursor.close();
						return connected;
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				return false;
			} catch (Exception e) {
				logMessage(e.getMessage());
				return false;
			}
		} else {
			// R itself and lower levels take this branch and use the UI mode instead.
			UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
			// LG devices at API 29 or lower are always treated as being in car mode.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("lg")) {
				return true;
			} else {
				return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
			}
		}
	}

	/**
	 * Restores two things: playlistItems from the Base64 "afPlaylist" preference, and the
	 * recursive playlist Vector serialized in the stream. If the stream cannot be read, the
	 * playlist stays an empty Vector; a failed decode leaves playlistItems null. Both streams are
	 * closed either way.
	 */
	public static void loadPlaylistState(SharedPreferences preferences, java.io.InputStream stream) {
		Vector playlist = new Vector();
		String savedPlaylist = preferences.getString("afPlaylist", "");
		FPService.playlistItems = new LinkedHashMap();
		if (!savedPlaylist.isEmpty()) {
			try {
				FPService.playlistItems = (LinkedHashMap) deserializeFromBase64(savedPlaylist);
			} catch (Exception e) {
				logMessage(e.getMessage());
			}
		}

		ObjectInputStream objectStream = null;

		try {
			objectStream = new ObjectInputStream(stream);
			playlist = (Vector) objectStream.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (objectStream != null) {
					objectStream.close();
				}

				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				logMessage(e.getMessage());
			}
		}

		if (service != null) {
			FPService.recursivePlaylist = playlist;
			// Vector.hashCode depends on the elements, so the same playlist contents give the same
			// stored hash.
			service.recursivePlaylistHash = playlist.hashCode();
			// The previous length scan is flagged cancelled before the new task replaces it in
			// lengthScanTask.
			LengthScanTask previousTask = FPService.lengthScanTask;
			if (previousTask != null) {
				previousTask.cancelled = true;
			}

			FPService.lengthScanTask = new LengthScanTask();
			Handler handler = new Handler(Looper.getMainLooper());
			// A new cached thread pool is created on each call; the task's result is delivered
			// through a handler on the main looper.
			Executor executor = Executors.newCachedThreadPool();
			LengthScanTask task = FPService.lengthScanTask;

			try {
				executor.execute(new BackgroundTaskRunner(handler, task, 5, false));
			} catch (Exception e) {
				logMessage(e.getMessage());
			}
		}

	}

	/**
	 * Null messages are dropped, so callers can pass e.getMessage() directly.
	 */
	public static void logMessage(String message) {
		if (message != null) {
			Log.d("TeldeFen", message);
		}

	}

	/**
	 * True when TeldeFenActivity is the top activity of any of the app's tasks.
	 */
	public static boolean isActivityRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			for (ActivityManager.AppTask at : am.getAppTasks()) {
				ActivityManager.RecentTaskInfo ti = at.getTaskInfo();
				// The class name is compared exactly, so a subclass of TeldeFenActivity at the top
				// does not count.
				if (ti.topActivity != null && ti.topActivity.getClassName().equals(TeldeFenActivity.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Serializes the object with Java serialization and encodes it as URL-safe Base64, the flags
	 * deserializeFromBase64 expects. Any IOException, including a non-serializable field inside
	 * the object, is logged and null is returned.
	 */
	public static String serializeToBase64(Serializable object) {
		ByteArrayOutputStream objectBytes = new ByteArrayOutputStream();
		try {
			new ObjectOutputStream(objectBytes).writeObject(object);
			byte[] bytes = objectBytes.toByteArray();
			objectBytes.close();
			ByteArrayOutputStream encoded = new ByteArrayOutputStream();
			Base64OutputStream base64Stream = new Base64OutputStream(encoded, Base64.URL_SAFE);
			base64Stream.write(bytes);
			// Closing the Base64 stream writes its last buffered bytes, so it must close before
			// encoded is read.
			base64Stream.close();
			encoded.close();
			return encoded.toString();
		} catch (IOException e) {
			logMessage(e.getMessage());
			return null;
		}
	}

	public static void sendScreenStateBroadcast(Context context, boolean charging) {
		boolean keepUnlocked;
		// Exactly one broadcast is sent: screenON while charging with the option set to "on" or
		// "any", and screenOFF otherwise.
		if (charging && (Prefs.getString("prefKeepScreenUnlocked").equals("on") || Prefs.getString("prefKeepScreenUnlocked").equals("any"))) {
			keepUnlocked = true;
		} else {
			keepUnlocked = false;
		}

		keepScreenUnlocked = keepUnlocked;
		if (keepUnlocked) {
			// packageInfo must be set before this call; the action is the package name with
			// ".screenON" or ".screenOFF" appended.
			context.sendBroadcast(new Intent(Helpers.concat(new StringBuilder(), packageInfo.packageName, ".screenON")));
		}

		if (!keepScreenUnlocked) {
			context.sendBroadcast(new Intent(Helpers.concat(new StringBuilder(), packageInfo.packageName, ".screenOFF")));
		}

	}

	/**
	 * With animations off, skipNotify keeps its previous value.
	 */
	public static void setAnimationState(boolean skip) {
		if (Prefs.getString("prefAnimEnable").equals("on")) {
			TeldeFenActivity.skipNotify = skip;
		}

	}

	/**
	 * Shuffles the map's keys and swaps firstKey into first place; for the shuffled keys [c, a, b]
	 * and firstKey b, the result order is b, a, c. The values come from FPService.folderItems, not
	 * from map, so a key missing there maps to null. An absent firstKey leaves a plain shuffle.
	 */
	public static LinkedHashMap shuffleKeepingFirst(String firstKey, LinkedHashMap map) {
		ArrayList keys = new ArrayList(map.keySet());
		Collections.shuffle(keys);
		if (firstKey != null && !keys.isEmpty()) {
			int index = keys.indexOf(firstKey);
			String first = (String) keys.get(0);
			if (index >= 0) {
				keys.set(0, firstKey);
				keys.set(index, first);
			}
		}

		LinkedHashMap shuffled = new LinkedHashMap();
		Iterator iterator = keys.iterator();

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			shuffled.put(key, (Track) FPService.folderItems.get(key));
		}

		return shuffled;
	}

	/**
	 * The Base64 flags must match the ones used in serializeToBase64. Any failure returns null, so
	 * callers get null rather than an exception.
	 */
	public static Object deserializeFromBase64(String encoded) {
		Object result;
		try {
			result = (new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(encoded.getBytes()), Base64.URL_SAFE))).readObject();
		} catch (Exception e) {
			logMessage(e.getMessage());
			result = null;
		}

		return result;
	}

	/**
	 * Lists of fewer than 20 paths are returned unchanged. Otherwise the first path of each run
	 * sharing a parent folder keeps its order, and every other path is shuffled and appended.
	 * [/a/1, /a/2, /b/1, /b/2] becomes /a/1, /b/1, then /a/2 and /b/2 in random order. Each
	 * non-null path must contain '/'.
	 */
	public static Vector shuffleFolderGroups(Vector paths) {
		if (paths.size() < 20) {
			return paths;
		} else {
			Vector leaders = new Vector();
			Vector followers = new Vector();
			String path = (String) paths.get(0);
			leaders.add(path);
			String groupStart = path;

			for (int i = 1; i < paths.size(); ++i) {
				path = (String) paths.get(i);
				if (groupStart != null && path != null && path.substring(0, path.lastIndexOf('/')).equals(groupStart.substring(0, groupStart.lastIndexOf('/')))) {
					followers.add(path);
				} else {
					leaders.add(path);
					groupStart = path;
				}
			}

			Collections.shuffle(followers);
			leaders.addAll(followers);
			return leaders;
		}
	}

	@Override
	public final void attachBaseContext(Context context) {
		super.attachBaseContext(context);
	}

	/**
	 * Makes sure the shared player exists, then either hands player1's session to an external
	 * equalizer or creates each effect once and applies bandLevels to both equalizers. Effects
	 * created earlier are reused and stay tied to the sessions they were created for. The bass
	 * boosts and virtualizers are only created here; applyEqualizerSettings enables them.
	 */
	public final void setupEqualizer() {
		if (FPService.mediaPlayer == null) {
			FPService.mediaPlayer = new CrossfadePlayer(this);
		}

		if (bandLevels != null && !Prefs.getString("prefEqEnable").equals("off")) {
			Log.d("TeldeFen", "Setup Equalizer; FP, session ID1 is " + FPService.mediaPlayer.player1.getAudioSessionId());

			try {
				if (Prefs.getBoolean("prefUseExternalEq")) {
					// These strings are the platform's audio effect control-session action and its
					// session and package extras; only player1's session is sent.
					Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
					intent.putExtra("android.media.extra.AUDIO_SESSION", FPService.mediaPlayer.player1.getAudioSessionId());
					intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
					this.sendBroadcast(intent);
					Log.d("TeldeFen", "Setup Equalizer - configuring external");
					return;
				}

				if (equalizer == null) {
					equalizer = new Equalizer(2147483646, FPService.mediaPlayer.player1.getAudioSessionId());
					Log.d("TeldeFen", "New Equalizer created, FP for " + FPService.mediaPlayer.player1.getAudioSessionId());
				}

				if (equalizer2 == null) {
					equalizer2 = new Equalizer(2147483646, FPService.mediaPlayer.player2.getAudioSessionId());
				}

				if (bassBoost == null) {
					bassBoost = new BassBoost(2147483646, FPService.mediaPlayer.player1.getAudioSessionId());
				}

				if (virtualizer == null) {
					virtualizer = new Virtualizer(2147483646, FPService.mediaPlayer.player1.getAudioSessionId());
				}

				if (bassBoost2 == null) {
					bassBoost2 = new BassBoost(2147483646, FPService.mediaPlayer.player2.getAudioSessionId());
				}

				if (virtualizer2 == null) {
					virtualizer2 = new Virtualizer(2147483646, FPService.mediaPlayer.player2.getAudioSessionId());
				}

				// bandLevels.get(band) boxes the short index to Short, so an entry stored under an
				// Integer key is not found, and unboxing the null throws; the catch below then
				// logs the failure.
				for (short band = 0; band < bandLevels.size(); ++band) {
					equalizer.setBandLevel(band, (Short) bandLevels.get(band));
					equalizer2.setBandLevel(band, (Short) bandLevels.get(band));
				}

				if (equalizer != null && !equalizer.getEnabled()) {
					equalizer.setEnabled(true);
				}

				Log.d("TeldeFen", "Equalizer enabled: " + Prefs.getString("prefEqEnable").equals("on") + " has Control? " + equalizer.hasControl());
				if (equalizer2 != null && !equalizer2.getEnabled()) {
					equalizer2.setEnabled(true);
				}
			} catch (Exception e) {
				Log.d("TeldeFen", "Setup Equalizer: failed");
				logMessage(e.getMessage());
			}
		} else {
			if (equalizer != null) {
				equalizer.setEnabled(false);
			}

			if (equalizer2 != null) {
				equalizer2.setEnabled(false);
			}

			Log.d("TeldeFen", "Equalizer disabled, ignore");
		}

	}

	@Override
	public final void onCreate() {
		// Set before super.onCreate so the static instance is available as early as possible.
		instance = this;
		super.onCreate();
		// Below R the list also accepts ".wma".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			supportedExtensions = legacyExtensions;
		}

		// The rewrite changes whichever array is current in place, so below R it alters the
		// legacyExtensions array itself.
		if (legacyM3uMode) {
			for (int i = 0; i < supportedExtensions.length; ++i) {
				if (supportedExtensions[i].equals(".m3u-pro")) {
					supportedExtensions[i] = ".m3u";
				}
			}
		}

	}


}
