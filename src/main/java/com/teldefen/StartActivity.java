/*
 * Splash activity that starts the playback service and rebuilds the player's saved state before
 * the main screen takes over. onCreate shows the splash layout and records cacheDir. onStart loads
 * preferences, starts and binds FPService, and keeps the launching intent's data URI in static
 * fields; onDestroy unbinds the same connection. restoreState reads the "app" preferences and
 * playlist.dat into static fields of FPService and TeldeFen and into the service instance, then
 * lists the start folder, reporting each stage through setLoadingStatus. copyUriToCache is a
 * static helper that copies URI content into cacheDir.
 */
package com.teldefen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.teldefen.ui.FPServiceConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

import app.teldefen.ui.FolderWatcher;
import app.teldefen.ui.Track;
import app.teldefen.ui.MissingFileFilter;
import app.teldefen.ui.CrossfadePlayer;
import app.teldefen.ui.Prefs;

public class StartActivity extends Activity {
    /**
     * Static so copyUriToCache can use it without an instance; reassigned on every onCreate.
     */
    public static File cacheDir;
    /**
     * Path of the launching intent's data URI, set in onStart and reset to null when the intent
     * carries no data, so a path from an earlier launch is not kept.
     */
    public static String lastPath;
    /**
     * Raw data URI of the launching intent, kept alongside lastPath; null when the intent has
     * none.
     */
    public static Uri intentData;
    /**
     * Bound in onStart through the application context and unbound in onDestroy through that same
     * context, which is the context Android requires for the unbind.
     */
    public final FPServiceConnection serviceConnection = new FPServiceConnection(3, this);
    /**
     * Filled by restoreState from "folderItemPath"; a non-empty value becomes
     * FPService.currentItem.
     */
    public String folderPath;

    /**
     * Copies the content behind the URI into cacheDir, named after the last segment of the URI
     * path. Returns null when the URI is null or yields no file name, when the resolver gives no
     * stream, or when the copy fails. cacheDir must already be set by onCreate.
     */
    public static String copyUriToCache(TeldeFen app, Uri uri) {
        String fileName = null;
        if (uri != null) {
            String path = uri.getPath();
            int idx = path.lastIndexOf('/');
            if (idx != -1) {
                fileName = path.substring(idx + 1);
            }
        }
        // A path ending in '/' yields an empty name, and a path with no '/' leaves the name null;
        // both end here without touching the cache.
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        // FileOutputStream truncates an existing file, so a second copy of a URI with the same
        // last segment overwrites the earlier one.
        File outFile = new File(cacheDir, fileName);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = app.getContentResolver().openInputStream(uri);
            if (is != null) {
                os = new FileOutputStream(outFile);
                byte[] buffer = new byte[4 * 1024]; // or other buffer size
                int read;
                // read returns the count actually filled, which can be less than the buffer, so
                // only that many bytes are written; -1 marks the end of the stream.
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }

                // Closing inside the try lets a failing flush on close surface as IOException and
                // return null; closeQuietly in finally still releases both streams when the copy
                // stops part way.
                is.close();

                os.close();
            }
        } catch (IOException e) {
            Log.d("TeldeFen", "(524)" + e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }

        // is stays non-null after a successful copy because it is never reset after closing, so a
        // null here means only that the resolver returned no stream.
        return is == null ? null : outFile.getAbsolutePath();
    }

    /**
     * Rebuilds static playback state from the "app" shared preferences and playlist.dat, then
     * lists the start folder. The whole load is skipped when TeldeFenActivity is the top
     * activity of any app task, so a running UI keeps its in-memory state.
     */
    public final void restoreState() {
        Log.d("TeldeFen", "Starting ...");
        setLoadingStatus("Starting ...");
        TeldeFen theApp = (TeldeFen) getApplication();
        // Only updates the status text; whether the load runs is decided by mainActivityRunning
        // below.
        if (TeldeFen.service != null && FPService.getRecursivePlaylist() != null && !FPService.getRecursivePlaylist().isEmpty() && FPService.folderItems != null) {
            setLoadingStatus("Already initialized!");
        }

        Log.d("TeldeFen", "SA: Getting preferences");

        boolean mainActivityRunning = TeldeFen.isActivityRunning(this);

        if (!mainActivityRunning) {  // only load state if TeldeFenActivity is not already loaded
            Log.d("TeldeFen", "SA: No FPA exists. Loading state");
            // Same preference file that onStart passes to TeldeFen.loadPreferences.
            SharedPreferences prefs = this.getSharedPreferences("app", MODE_PRIVATE);
            InputStream is;
            String historyData, deletedDirsData, queueData, folderQueueData;
            // getString throws ClassCastException when a key holds a non-string value; this outer
            // catch then logs it and skips the rest of the preference-based restore.
            try {
                // Load history
                historyData = prefs.getString("history", "");
                deletedDirsData = prefs.getString("deletedDirs", "");

                queueData = prefs.getString("queue", "");
                folderQueueData = prefs.getString("folderqueue", "");

                String positionsData, longPositionsData, eqData, customEqData;
                positionsData = prefs.getString("trackPositionHistory", "");
                longPositionsData = prefs.getString("trackPositionHistoryLong", "");
                eqData = prefs.getString("EqSettings", "");
                customEqData = prefs.getString("EqSettingsCustom", "");


                // Reset before decoding so an absent or undecodable queue leaves an empty queue
                // instead of the previous one. folderQueue is replaced only when both queue and
                // folder-queue data are present.
                FPService.queue = new Vector<>();

                // Load queue
                if (!queueData.isEmpty()) {
                    try {
                        Log.d("TeldeFen", "Loading Queue");
                        FPService.queue = (Vector<Track>) TeldeFen.deserializeFromBase64(queueData);
                        if (!folderQueueData.isEmpty()) {
                            FPService.folderQueue = (HashMap<Track, Integer>) TeldeFen.deserializeFromBase64(folderQueueData);
                        }
                        Log.d("TeldeFen", "Loaded " + FPService.queue.size());
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                }

                setLoadingStatus("Loading History");
                // Same pattern as the queue: empty history unless the stored data decodes.
                FPService.playbackHistory = new Vector<>();
                if (!historyData.isEmpty()) {
                    try {
                        FPService.playbackHistory = (Vector<Track>) TeldeFen.deserializeFromBase64(historyData);
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                }
                Log.d("TeldeFen", "Loaded history size: " + FPService.playbackHistory.size());


                // Reset first, so a failed decode leaves an empty list rather than stale entries.
                FPService.deletedDirs = new Vector<>();
                if (!deletedDirsData.isEmpty()) {
                    try {
                        FPService.deletedDirs = (Vector<String>) TeldeFen.deserializeFromBase64(deletedDirsData);

                        // Entries matched by MissingFileFilter are removed before the size cap, so
                        // the cap counts only what is left.
                        FPService.deletedDirs.removeIf(new MissingFileFilter());

                        // limit to 100, drop the earliest entries
                        int excess = FPService.deletedDirs.size() - 100;
                        // For example, 130 remaining entries give excess 30, and clearing
                        // subList(0, 30) removes indexes 0 to 29, leaving 100.
                        if (excess > 0) {
                            FPService.deletedDirs.subList(0, excess).clear();
                        }
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                }

                setLoadingStatus("Setting Equalizer");
                // Both maps start empty, so applyEqualizerSettings later sees empty maps when
                // nothing was saved or decoding failed.
                TeldeFen.bandLevels = new Hashtable<>();
                // customBandLevels receives the EqSettingsCustom data, the band levels keyed by band
                // index that FPEqualizer keeps as its custom preset.
                TeldeFen.customBandLevels = new Hashtable<>();

                if (!eqData.isEmpty()) {
                    try {
                        TeldeFen.bandLevels = (Hashtable<String, short[]>) TeldeFen.deserializeFromBase64(eqData);
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                }
                if (!customEqData.isEmpty()) {
                    try {
                        TeldeFen.customBandLevels = (Hashtable<String, short[]>) TeldeFen.deserializeFromBase64(customEqData);
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                }

                setLoadingStatus("Building track positions");

                // The Integer-valued key takes priority; the Long-valued key is read only when the
                // Integer one is empty, and only that branch trims the map.
                if (!positionsData.isEmpty()) {
                    try {
                        LinkedHashMap<Integer, Integer> positions = (LinkedHashMap<Integer, Integer>) TeldeFen.deserializeFromBase64(positionsData);
                        // Needs TeldeFen.service to be set; if it is null, the exception is caught
                        // and logged below and no positions are restored. A LinkedHashMap keeps
                        // the stored key order.
                        TeldeFen.service.trackPositionHistory = new LinkedHashMap<>();
                        // Stored values are Integer; convert them to Long
                        for (Map.Entry<Integer, Integer> e : positions.entrySet()) {
                            TeldeFen.service.trackPositionHistory.put(e.getKey(), Long.valueOf(e.getValue()));
                        }

                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                } else if (!longPositionsData.isEmpty()) {
                    try {
                        TeldeFen.service.trackPositionHistory = (LinkedHashMap<Integer, Long>) TeldeFen.deserializeFromBase64(longPositionsData);

                        // Trimming starts only above 250 entries and removes keys from the front
                        // in insertion order until 200 remain; for example, 260 entries lose their
                        // first 60. Sizes from 201 to 250 are left as they are.
                        if (TeldeFen.service.trackPositionHistory != null && TeldeFen.service.trackPositionHistory.size() > 250) {
                            Iterator<Integer> keys = TeldeFen.service.trackPositionHistory.keySet().iterator();
                            while (keys.hasNext() && (TeldeFen.service.trackPositionHistory.size() > 200)) {
                                keys.next();
                                keys.remove();
                            }
                        }
                    } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                    }
                }
            } catch (Exception e) {
                TeldeFen.logMessage(e.getMessage());
            }

            setLoadingStatus("Loading playlist ...");
            Log.d("TeldeFen", "SA: Loading playlist ...");

            try {
                is = openFileInput("playlist.dat");
                TeldeFen.loadPlaylistState(prefs, is);
            } catch (FileNotFoundException e) {
                Log.d("TeldeFen", "Failed to load playlist - file not found (SA)");
                TeldeFen.logMessage(e.getMessage());
            }

            folderPath = prefs.getString("folderItemPath", "");
            if (!folderPath.isEmpty()) {
                // The saved index defaults to 0 when the key is absent.
                FPService.activeItemIndex = prefs.getInt("activeItemInFolder", 0);
                FPService.currentItem = new Track(folderPath, TeldeFen.tagsEnabled);
            }

            Log.d("TeldeFen", "Configuring Media Player ...");

            setLoadingStatus("Configuring Media Player ...");
            // The player and equalizer are created once per process, so on a later call the
            // equalizer settings loaded above are not applied again here.
            if (FPService.mediaPlayer == null) {
                // The player is marked playing and then paused, so it starts in the paused state.
                FPService.mediaPlayer = new CrossfadePlayer(this);
                FPService.mediaPlayer.playing = true;
                FPService.mediaPlayer.pause(false);

                setLoadingStatus("Configuring Equalizer ...");
                theApp.setupEqualizer();
                TeldeFen.applyEqualizerSettings();
            }

            Log.d("TeldeFen", "Media Player config done");

            try {
                // getLong throws ClassCastException when "songPos" was stored as an int; the
                // fallback then reads it as an int.
                FPService.songPosition = prefs.getLong("songPos", 0);
            } catch (Exception e) {
                FPService.songPosition = prefs.getInt("songPos", 0);
            }
            Log.d("TeldeFen", "Loading SongPos: " + FPService.songPosition);


            setLoadingStatus("Loading song position ...");

            // Make sure we have a valid start directory
            if ((FPService.currentFolder == null) || (FPService.currentFolder.isEmpty())) {
                FPService.currentFolder = "/";
            }

            if (Prefs.getString("prefStartInHomeDir").equals("on")) {
                FPService.currentFolder = Prefs.getString("prefHomeDir");
                Log.d("TeldeFen", "SA: Setting home dir as starting");
            }

            File file = new File(FPService.currentFolder);
            if (!file.exists() || !file.isDirectory()) {
                FPService.currentFolder = "/";
            }

            String tagsLoadInfo = "Loading track list ("+(TeldeFen.tagsEnabled ? "with" : "no") + " tags) ...";
            setLoadingStatus(tagsLoadInfo);
            try {
                // The listing is keyed by item path, as the lookup by activeItemPath below shows.
                // It is stored before the watcher is created, so a failure in the watcher step
                // still leaves folderItems and the UI list filled.
                FPService.folderItems = TeldeFen.getFolderItems(theApp, FPService.currentFolder, TeldeFen.tagsEnabled, 15);

                // Initialize UI playlist items
                TeldeFenActivity.playlistItems = new ArrayList<>(FPService.folderItems.keySet());

                // Watch the start folder for changes
                TeldeFen.service.fileObserver = new FolderWatcher(TeldeFen.service, FPService.currentFolder, FPService.currentFolder, null);

                TeldeFen.service.fileObserver.startWatching();

                Log.d("TeldeFen", "SA: loaded filelist size:" + FPService.folderItems.size());
            } catch (Exception e) {
                TeldeFen.logMessage(e.getMessage());
            }

            if (!TeldeFen.shuffleEnabled) {
                // clone is shallow: the playlist map is new, but the Track objects are shared with
                // folderItems.
                FPService.playlistItems = (LinkedHashMap<String, Track>) FPService.folderItems.clone();
            }

            try {
                // The saved item is used only when it is a playable track, not a directory or
                // header. Shuffling around it happens only when no position within the track was
                // saved, so a resumed track keeps the folder order.
                if (!FPService.activeItemPath.isEmpty()) {
                    Track activeTrack = FPService.folderItems.get(FPService.activeItemPath);
                    if (activeTrack != null && !activeTrack.isDirectory && !activeTrack.isHeader) {
                        // Only shuffle when there is no saved position in the track
                        if (TeldeFen.shuffleEnabled && (FPService.songPosition == 0)) {
                            FPService.playlistItems = TeldeFen.shuffleKeepingFirst(FPService.activeItemPath, FPService.folderItems);
                        }
                        FPService.activeItemIndex = -1;
                    }
                }
            } catch (Exception e) {
                Log.d("TeldeFen", "(329)" + e.getMessage());
            }

            setLoadingStatus("Playlist initialized, opening tracks ...");

        } else {
            Log.d("TeldeFen", "SA: FPA exists, skipping restoring state");
        }
    }

    public final void setLoadingStatus(String status) {
        // Works only after onCreate has set the splash layout, and, like any view update, must run
        // on the UI thread.
        TextView loadingView = findViewById(R.id.loadingStatus);
        loadingView.setText(status);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Cleared on every creation of this activity.
        TeldeFenActivity.terminateApp = false;
        Intent intent = getIntent();
        // finish() only schedules the close; the rest of onCreate still runs, and Android requires
        // super.onCreate in any case.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // Must run before any call to copyUriToCache, which builds its target file from this
        // directory.
        cacheDir = getCacheDir();
    }

    @Override
    public final void onDestroy() {
        try {
            // Throws when no binding exists, for example after a failed bind, so the error is
            // logged instead of stopping the destroy.
            getApplicationContext().unbindService(serviceConnection);
        } catch (Exception e) {
            Log.d("TeldeFen", "(438) " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Language codes ru and uk switch on legacyM3uMode; the flag is never cleared here, so it
        // stays on for the rest of the process.
        if (this.getResources().getConfiguration().locale.getLanguage().equals("ru")
                || this.getResources().getConfiguration().locale.getLanguage().equals("uk")) {
            TeldeFen.legacyM3uMode = true;
        }
        // TeldeFen.onCreate ran before the rule above, so its .m3u rewrite is made here.
        if (TeldeFen.legacyM3uMode) Collections.replaceAll(Arrays.asList(TeldeFen.supportedExtensions), ".m3u-pro", ".m3u");

        // load preferences
        TeldeFen.loadPreferences(this.getSharedPreferences("app", MODE_PRIVATE));

        // init service
        Intent startIntent = new Intent(this, FPService.class);
        // Tags the intent with the media browser service action. With startForegroundService, the
        // platform expects FPService to call startForeground soon after it starts.
        startIntent.setAction("android.media.browse.MediaBrowserService");
        Log.d("TeldeFen", "SA: Starting service...");
        startForegroundService(startIntent);

        Log.d("TeldeFen", "FPSA: Binding service...");
        // bind to service
        getApplicationContext().bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);

        Log.d("TeldeFen", "FPSA: OnStart finished");

        Intent i = getIntent();
        if (i != null) {
            Log.d("TeldeFen", "> SA: Got intent : " + i);
            Log.d("TeldeFen", "> SA: Getdatastring : " + i.getDataString());

            intentData = i.getData();
            if (intentData != null) {
                lastPath = intentData.getPath();
                Toast.makeText(this, lastPath, Toast.LENGTH_LONG).show();
            } else {
                lastPath = null;
            }
        }

        // Both update paths are cleared on every start.
        TeldeFen.updateFullPath = null;
        TeldeFen.updatePath = null;
    }

}
