/*
 * Stands in for the Android system around the app under Robolectric. storage and register make a
 * folder the external storage and feed ShadowMediaMetadataRetriever and ShadowMediaPlayer with
 * durations, bit rates and tags that jaudiotagger reads from the files. mediaStore, mediaSession
 * and widgets put in the media store, the session service and the widget service as the app
 * reaches them. launch and settle work on the static activities and services lists: start stacks
 * activities, startService keeps one instance per service class, and settle keeps running the main
 * looper and serving the app's start requests until several rounds in a row find nothing to do.
 * The nested classes are Robolectric shadows that tests switch on through @Config or
 * robolectric.properties.
 */
package com.teldefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.MediaStore;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/**
 * The Android host's part under Robolectric: a folder as the device's storage, what the media framework reports for
 * its audio files (read from the files themselves with jaudiotagger), and starting the services and activities that
 * the app asks for, as the system would, until the app has settled.
 */
public final class Host {

    /**
     * Every activity controller started here, oldest first. Controllers are never removed, so top
     * skips the ones that are finishing or destroyed.
     */
    public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The running service instances, at most one per class. startService adds to this list, and
     * BindCreates.bindService removes the services the app has stopped.
     */
    public static final List<Service> services = new ArrayList<>();

    private Host() {
    }

    /** Makes dir the device's external storage and tells the media framework about its audio files. */
    public static void storage(File dir) {
        // jaudiotagger logs whenever it meets a file it cannot read, and register and durationOf
        // try every file, so its logging is turned off.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        // Any player given a data source reports the length jaudiotagger reads from that file, or
        // -1 when the file cannot be read, with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(pathOf(source)), 0));
        // A player with no data source reports a duration of 0, as Android's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(ShadowMediaPlayer.class, shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0)));
        // Only files present now are registered; a file made after this call needs its own call of
        // register.
        register(dir);
    }

    /** Registers the metadata of every audio file under dir, as the media framework would read it. */
    public static void register(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable folder, and that branch of the walk then
        // ends quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                register(file);
                continue;
            }
            // Files jaudiotagger cannot read, such as empty or non-audio files, get no metadata at
            // all, so the retriever knows nothing of them.
            AudioFile audio = read(file);
            if (audio == null) {
                continue;
            }
            String path = file.getAbsolutePath();
            // getPreciseTrackLength is in seconds and METADATA_KEY_DURATION is in milliseconds, so
            // a 10 s file is stored as "10000".
            long ms = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            // The header's bit rate is in kbit/s and the key's is in bit/s, so 64 is stored as
            // "64000".
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                    String.valueOf(audio.getAudioHeader().getBitRateAsNumber() * 1000));
            Tag tag = audio.getTag();
            // A file with no tag keeps only its duration and bit rate; title, artist and album
            // stay unset.
            if (tag != null) {
                addTag(path, tag, FieldKey.TITLE, MediaMetadataRetriever.METADATA_KEY_TITLE);
                addTag(path, tag, FieldKey.ARTIST, MediaMetadataRetriever.METADATA_KEY_ARTIST);
                addTag(path, tag, FieldKey.ALBUM, MediaMetadataRetriever.METADATA_KEY_ALBUM);
            }
        }
    }

    private static void addTag(String path, Tag tag, FieldKey key, int metadataKey) {
        String value = tag.getFirst(key);
        // Null and empty values are skipped, so the retriever returns nothing for that key rather
        // than an empty string.
        if (value != null && !value.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(path, metadataKey, value);
        }
    }

    private static AudioFile read(File file) {
        try {
            // Any failure to read, whatever its cause, counts as not audio and yields null.
            return AudioFileIO.read(file);
        } catch (Exception e) {
            return null;
        }
    }

    private static String pathOf(DataSource source) {
        try {
            // DataSource keeps the path the player was given in a private field, which is read
            // here by reflection; if the field is missing, the test fails with
            // IllegalStateException.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            // The field must be declared on target's own runtime class. One inherited from a
            // superclass is not found and fails with IllegalStateException.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int durationOf(String path) {
        AudioFile audio = path == null ? null : read(new File(path));
        // Returns milliseconds, or -1 when there is no path or the file is not readable audio; a
        // 2.5 s file gives 2500.
        return audio == null ? -1 : (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
    }

    /** Delivers intent to its activity as the system would and runs until the app has settled; returns the top activity. */
    public static Activity launch(Intent intent) {
        start(intent);
        // start only creates and resumes the activity. settle then runs its posted work and
        // whatever activities and services it starts, so top may answer with another activity than
        // the one intent names.
        settle();
        return top();
    }

    /** Starts the app as the launcher does, with its launch intent, and runs until it has settled; returns the top activity. */
    public static Activity launchFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is the one the package manager resolves for the app's own package, as a
        // launcher would use.
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The activity on top, the one most recently started that has not finished. */
    public static Activity top() {
        // Walks back from the newest controller, so an activity that has finished uncovers the one
        // started before it. Returns null when every activity is gone.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        try {
            // The intent must name its component explicitly. The class is loaded from that name,
            // and an unknown name fails with IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity previous = top();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Because the controller is added before setup, top already finds the new activity
            // while its lifecycle runs.
            activities.add(controller);
            if (previous != null) {
                // Follows Android's order: the activity below is paused before the new one is
                // created and resumed, and it is stopped only afterwards.
                controllerOf(previous).pause();
            }
            controller.setup();
            if (previous != null) {
                controllerOf(previous).stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Runs the main looper, the app's background work and what it asks the system to start, until nothing is left. */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long quiet = 0;
        // The loop runs at most 400 rounds of 100 ms looper time each, so at most 40 s of looper
        // time. It ends sooner once 6 rounds in a row have had nothing to do.
        for (int round = 0; round < 400 && quiet < 6; round++) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each round serves at most one started service and one started activity. A round that
            // serves either counts as busy, so a chain of starts keeps the loop going.
            Intent service = app.getNextStartedService();
            if (service != null) {
                startService(service);
                busy = true;
            }
            Intent activity = app.getNextStartedActivity();
            if (activity != null) {
                start(activity);
                busy = true;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity a = controller.get();
                // An activity that called finish is taken through pause, stop and destroy here.
                // The newest activity still alive below it is then restarted and resumed, as
                // Android would do.
                if (a.isFinishing() && !a.isDestroyed()) {
                    controller.pause().stop().destroy();
                    Activity below = top();
                    if (below != null && controllerOf(below) != null) {
                        controllerOf(below).restart().resume();
                    }
                    busy = true;
                }
            }
            // quiet counts rounds in a row with no work; any busy round sets it back to 0.
            quiet = busy ? 0 : quiet + 1;
            try {
                // A short real pause each round gives other threads time to run before the next
                // round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // A service that is already running receives the new intent through onStartCommand,
            // and no second instance is created.
            for (Service running : services) {
                if (running.getClass() == type) {
                    running.onStartCommand(intent, 0, services.size());
                    return;
                }
            }
            // A new service is created and given its first start command. It is then registered,
            // so that a later bindService with this intent connects to this instance and to the
            // binder its onBind returned.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            services.add(service);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(service, type), service.onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A bind that may create its service (BIND_AUTO_CREATE) creates it before the connection is told, as Android
     * does: the service is started here when it is not running yet; one that the app stopped is destroyed first, so
     * the bind creates it anew. On for every test (src/test/resources/robolectric.properties).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class BindCreates extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // First the stops the app has requested are carried out. Each running service of a
            // stopped class is removed and destroyed, so the check below treats it as not running
            // and a bind creates it anew.
            for (Intent stopped = app.getNextStoppedService(); stopped != null; stopped = app.getNextStoppedService()) {
                for (Service service : new ArrayList<>(services)) {
                    if (service.getClass().getName().equals(stopped.getComponent().getClassName())) {
                        services.remove(service);
                        service.onDestroy();
                    }
                }
            }
            ComponentName component = intent.getComponent();
            // This applies only with BIND_AUTO_CREATE and an explicit component. The service is
            // started before super.bindService, so the binding that startService registers is in
            // place when the connection is told.
            if ((flags & Context.BIND_AUTO_CREATE) != 0 && component != null
                    && services.stream().noneMatch(s -> s.getClass().getName().equals(component.getClassName()))) {
                Host.startService(intent);
            }
            return super.bindService(intent, connection, flags);
        }
    }

    /** The host's player keeps the playback speed it is given (Robolectric's MediaPlayer has no playback params). */
    @Implements(MediaPlayer.class)
    public static class Speeds extends ShadowMediaPlayer {
        /**
         * Starts at normal speed, 1x; later the same params object that was set is returned.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /**
     * Like launch, but as Android does when the activity finishes in onCreate: it is neither started nor resumed,
     * only destroyed (Robolectric's setup would go on to onResume).
     */
    @SuppressWarnings("unchecked")
    public static Activity launchFinishingInCreate(Intent intent) throws ClassNotFoundException {
        // Unlike start, this leaves the activity underneath neither paused nor stopped.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        activities.add(controller);
        // create runs only onCreate. The rest of the lifecycle follows only when onCreate did not
        // finish the activity, and settle then destroys one that is finishing.
        if (!controller.create().get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        settle();
        return top();
    }

    /**
     * Android's FileObserver takes any path, one that names no file too (the app watches a tag's "#id"); Robolectric's
     * needs a path with a parent folder. Tests that open a tag use it: @Config(shadows = Host.AnyPathObserver.class).
     */
    @Implements(FileObserver.class)
    public static class AnyPathObserver extends ShadowFileObserver {
        @Implementation
        protected void __constructor__(List<File> files, int mask) {
            // Each path is made absolute, so a bare name such as "#id" gets the working folder as
            // its parent.
            List<File> absolute = new ArrayList<>();
            for (File file : files) {
                absolute.add(file.getAbsoluteFile());
            }
            super.__constructor__(absolute, mask);
        }
    }

    /**
     * The media store as Android keeps it for the audio files under dir (MediaStore's "media" provider: _data, title
     * and artist as the media framework reads them, media_type 2), answering queries with the caller's selection.
     */
    public static void mediaStore(File dir) {
        // The database lives in memory, used only by the provider below. Each call builds a fresh
        // one from what dir holds at that moment.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, media_type INTEGER)");
        addMedia(db, dir);
        // The provider answers for the whole media store authority. query ignores the URI and
        // reads the files table with the caller's projection, selection and order, while insert,
        // delete and update change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return db.query("files", projection, selection, args, null, null, order);
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private static void addMedia(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        // An unreadable folder is walked as if it were empty.
        for (File file : files == null ? new File[0] : files) {
            // Folders are walked, readable audio files get a row, and other files are skipped.
            AudioFile audio = file.isDirectory() ? null : read(file);
            if (file.isDirectory()) {
                addMedia(db, file);
            } else if (audio != null) {
                Tag tag = audio.getTag();
                String title = tag == null ? "" : tag.getFirst(FieldKey.TITLE);
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                // Without a title tag the title is the file name without its last extension:
                // "a.wav" gives "a", "my.live.mp3" gives "my.live", and a name with no dot stays
                // as it is.
                row.put("title", title.isEmpty() ? file.getName().replaceFirst("[.][^.]*$", "") : title);
                // Artist is null only when the file has no tag at all.
                row.put("artist", tag == null ? null : tag.getFirst(FieldKey.ARTIST));
                row.put("media_type", 2);
                db.insert("files", null, row);
            }
        }
    }

    /**
     * The system's search manager: an activity's searchable is its own android.app.searchable meta-data, or that of
     * the activity its android.app.default_searchable names. Tests of the search use it: @Config(shadows = ...).
     */
    @Implements(SearchManager.class)
    public static class Searchables extends ShadowSearchManager {
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            try {
                Context context = RuntimeEnvironment.getApplication();
                PackageManager pm = context.getPackageManager();
                ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
                String target = info.metaData == null ? null : info.metaData.getString("android.app.default_searchable");
                // With android.app.default_searchable set, the searchable comes from the named
                // activity, resolved in the app's own package; otherwise it comes from the
                // activity itself.
                if (target != null) {
                    info = pm.getActivityInfo(new ComponentName(context, target), PackageManager.GET_META_DATA);
                }
                // A resource id of 0 means there is no android.app.searchable meta-data, so there
                // is no searchable.
                int xml = info.metaData == null ? 0 : info.metaData.getInt("android.app.searchable");
                // SearchableInfo.getActivityMetaData is reached by reflection; it parses the
                // searchable XML for the component of the activity whose meta-data held it.
                return xml == 0 ? null : ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ReflectionHelpers.ClassParameter.from(Context.class, context),
                        ReflectionHelpers.ClassParameter.from(XmlPullParser.class, context.getResources().getXml(xml)),
                        ReflectionHelpers.ClassParameter.from(ComponentName.class, new ComponentName(context, info.name)));
            } catch (PackageManager.NameNotFoundException e) {
                // A component the package manager does not know has no searchable.
                return null;
            }
        }
    }

    /**
     * The system's media session service: what a controller of the session sends (play, pause, skip, seek, a custom
     * action...) reaches the session's callback, as that service hands it on.
     */
    public static void mediaSession(MediaSessionCompat session) {
        // The support session wraps a framework MediaSession whose private binders are swapped
        // below. Controllers made from the token after this call go through the proxy.
        MediaSession framework = (MediaSession) session.getMediaSession();
        Object callback = getField(framework, "mCbStub");
        Object controller = getField(framework.getSessionToken(), "mBinder");
        Object binder = proxy("android.media.session.ISessionController", controller, (method, args) -> {
            // Controller calls are matched by name to the callback stub's methods starting with
            // "on": play goes to onPlay, and sendCustomAction goes to onCustomAction.
            String name = method.getName().equals("sendCustomAction") ? "CustomAction" : method.getName();
            for (Method target : callback.getClass().getMethods()) {
                // The stub's methods take this process's pid and uid after the first argument,
                // hence two more parameters; a call with (p, 5000) reaches the match as (p, pid,
                // uid, 5000).
                if (target.getName().equalsIgnoreCase("on" + name) && target.getParameterCount() == args.length + 2) {
                    Object[] all = new Object[args.length + 2];
                    all[0] = args[0];
                    all[1] = android.os.Process.myPid();
                    all[2] = android.os.Process.myUid();
                    System.arraycopy(args, 1, all, 3, args.length - 1);
                    target.invoke(callback, all);
                    return true;
                }
            }
            // Calls with no matching callback method go on to the real controller binder.
            return false;
        });
        // The token and the app's own controller both get the proxy, so calls through either of
        // them reach the callback.
        setField(framework.getSessionToken(), "mBinder", binder);
        MediaController own = (MediaController) session.getController().getMediaController();
        setField(own, "mSessionBinder", binder);
        // and what the session publishes reaches its controller and the controller's callbacks
        setField(framework, "mBinder", proxy("android.media.session.ISession", getField(framework, "mBinder"), (method, args) -> {
            // setMetadata still goes on to the real session binder, because false is returned;
            // before that, the controller's shadow takes the metadata and fires onMetadataChanged
            // on its callbacks.
            if (method.getName().equals("setMetadata")) {
                shadowOf(own).setMetadata((MediaMetadata) args[0]);
                shadowOf(own).executeOnMetadataChanged((MediaMetadata) args[0]);
            }
            return false;
        }));
    }

    /** The system's widget service: an update for a provider reaches each of its placed widgets. */
    public static void widgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Only updateAppWidgetProvider is served here: its views go to every widget id placed for
        // that provider, and all other calls reach the original service.
        setField(manager, "mService", proxy("com.android.internal.appwidget.IAppWidgetService", getField(manager, "mService"), (method, args) -> {
            if (!method.getName().equals("updateAppWidgetProvider")) {
                return false;
            }
            manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
            return true;
        }));
    }

    private interface Handled {
        /**
         * Returns true when it has dealt with the call, which is then not passed on.
         */
        boolean handle(Method method, Object[] args) throws Exception;
    }

    /** An implementation of a system interface that handles some calls and hands the others on to original. */
    private static Object proxy(String type, Object original, Handled handled) {
        try {
            Class<?> face = Class.forName(type);
            return Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[] {face}, (proxy, method, args) -> {
                // Calls without arguments always go to original. A handled call returns null, and
                // when there is no original every call returns null.
                if (args != null && handled.handle(method, args)) {
                    return null;
                }
                return original == null ? null : method.invoke(original, args);
            });
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getField(Object target, String name) {
        try {
            // As with setField, only fields declared on the runtime class itself are found.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
