/*
 * Plays the part of a media browsing client, such as a car head unit, against FPService. The test
 * writes two tagged songs and tags one as Favorites. It then binds the service through the browse
 * intent and sends early transport commands before anything plays. Next it checks the root given
 * to each caller and subscribes to the root, folders and the tag, checking the media ids and
 * descriptions returned. Last, it plays a file by media id. Results of subscriptions reach the
 * loaded map through callbacks, and each step settles the looper before reading them.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaControllerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tags.TagStore;
import app.teldefen.ui.Prefs;

/** A car or another browsing client: the root per caller, folders, files and tags under a media id, play-from-media-id. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Children delivered by each subscription, keyed by parent id. load reads them back after
     * settling.
     */
    private final Map<String, List<MediaItem>> loaded = new HashMap<>();

    @Test
    public void aClientBrowsesFoldersFilesAndTagsAndPlaysTheChosenSong() throws Exception {
        File music = tmp.getRoot();
        File live = new File(music, "Live");
        live.mkdirs();
        Playing.wav(new File(music, "a.wav"), "Alpha", "Artist A");
        Playing.wav(new File(live, "c.wav"), "Gamma", "Artist C");
        Host.storage(music);
        Context context = RuntimeEnvironment.getApplication();
        TagStore tags = new TagStore(context);
        // The tag's numeric id, prefixed with "#", is the media id under which the tag is browsed.
        long favorites = tags.getTagId("Favorites");
        tags.addTaggedFile(new File(live, "c.wav").getPath(), favorites);

        // the system binds the client to the service
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setClassName(context, FPService.class.getName());
        // The service is built with the browse action, and its binder is registered for that
        // intent so MediaBrowserCompat's bind reaches this instance.
        FPService service = Robolectric.buildService(FPService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        Host.mediaSession(FPService.mediaSession);

        // a Bluetooth controller's skips (with crossfade on) and shuffle, before anything has played
        MediaControllerCompat.TransportControls early = new MediaControllerCompat(context, service.getSessionToken()).getTransportControls();
        // Skips with a crossfade offset and each crossfade-skip setting, sent while nothing has
        // played, must not break the session. The offset is then reset to 0.
        Prefs.setInt("prefCrossFadeOffset", 2000);
        for (int skip : new int[] {1, 0}) {
            Prefs.setInt("prefCrossFadeSkip", skip);
            early.skipToNext();
            Host.settle();
        }
        Prefs.setInt("prefCrossFadeOffset", 0);
        // The value is read first because the shuffle action toggles it rather than setting it.
        boolean shuffle = TeldeFen.shuffleEnabled;
        early.sendCustomAction("com.teldefen.shuffle", null);
        Host.settle();
        assertEquals(!shuffle, TeldeFen.shuffleEnabled);

        // System UI and Bluetooth callers get the empty root. The car projection package gets the
        // full root.
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.android.systemui", 1000, null).getRootId());
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.android.bluetooth", 1002, null).getRootId());
        assertEquals("__ROOT__", service.onGetRoot("com.google.android.projection.gearhead", 10100, null).getRootId());

        MediaBrowserCompat browser = new MediaBrowserCompat(context, bind.getComponent(), new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        Host.settle();
        assertEquals("__ROOT__", browser.getRoot());
        // Storages come first and tags last, as "#" and the tag id.
        String root = ids(load(browser, "__ROOT__")); // the storages, then the tags
        assertTrue(root, root.startsWith("[" + music.getPath() + ", ") && root.endsWith(", #" + favorites + "]"));
        assertEquals("[]", ids(load(browser, "__EMPTY_ROOT__")));

        List<MediaItem> folder = load(browser, music.getPath());
        // The subfolder is listed before the file, and the media id of each item is its full path.
        assertEquals("[" + live.getPath() + ", " + new File(music, "a.wav").getPath() + "]", ids(folder));
        assertTrue(folder.get(0).isBrowsable());
        assertTrue(folder.get(1).isPlayable());
        assertEquals("Alpha", folder.get(1).getDescription().getTitle().toString());
        // The subtitle begins with the artist and then the duration.
        assertTrue(folder.get(1).getDescription().getSubtitle().toString().startsWith("Artist A 05:00"));
        assertEquals("[" + new File(live, "c.wav").getPath() + "]", ids(load(browser, live.getPath())));
        assertEquals("[" + new File(live, "c.wav").getPath() + "]", ids(load(browser, "#" + favorites)));

        new MediaControllerCompat(context, service.getSessionToken()).getTransportControls().playFromMediaId(new File(live, "c.wav").getPath(), null);
        Host.settle();
        assertTrue(Playing.playing());
        assertEquals("c.wav", Playing.current());
    }

    private List<MediaItem> load(MediaBrowserCompat browser, String id) {
        // Children arrive on the looper, so settle runs before reading. The result is null if
        // nothing was delivered for the id.
        browser.subscribe(id, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaItem> children) {
                loaded.put(parentId, children);
            }
        });
        Host.settle();
        return loaded.get(id);
    }

    /**
     * Formats ids as List.toString does, e.g. "[x, y]", so whole lists compare as one string.
     */
    private static String ids(List<MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids.toString();
    }
}
