/*
 * Plays the device's part for the app under test, and nothing more. It registers a media-store
 * provider and inserts a row per audio file, grants or denies the storage permission, creates
 * MusicService, and launches whichever activity an activity started. It also tells Robolectric's
 * MediaPlayer about each file. The rest are timing helpers that drive the main looper: waitFor
 * polls a condition, idleFor advances the clock, and row and tapRow build on them. The usual
 * order, as in AppStart.startApp, is provider, then files, then permission, then service, then the
 * first activity.
 */
package com.velvirix.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velvirix.musicplayer.background.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the system do for the app, and no more: the media store stand-in with a row
 * for each audio file, the storage permission, the service the app starts, the activity it starts
 * next, and the MediaPlayer's knowledge of each file. Used by the start and by the tests.
 */
public final class Host {

    /**
     * The same duration goes into the media row and the MediaPlayer info, so the two agree.
     */
    public static final int DURATION_MS = 180000;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media store stand-in under the authority "media". */
    public static void installMediaStore() {
        // MediaStore's content URIs use this authority, so the app's queries reach the provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static void grantStorage(boolean granted) {
        if (granted) {
            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /** Writes a small file laid out as root/artist/album/title.mp3. */
    public static File makeFile(File root, String artist, String album, String title) throws IOException {
        // The Artist/Album/Title layout is the one addAudioFile parses back.
        File file = new File(root, artist + "/" + album + "/" + title + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 bytes, so the SIZE column records 2048.
            out.write(new byte[2048]);
        }
        return file;
    }

    /**
     * Puts a media-store row for a file laid out as Artist/Album/Title.ext, its date added from the
     * file's time, and tells Robolectric's MediaPlayer its duration. Returns the row's id.
     */
    public static long addAudioFile(File file) {
        String name = file.getName();
        // Strips only the last extension, e.g. "Blue Hour.mp3" gives "Blue Hour"; a name with no
        // dot is kept whole.
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        // The parent and grandparent folders give the album and the artist, so the file must sit
        // at least two folders deep.
        String album = file.getParentFile().getName();
        String artist = file.getParentFile().getParentFile().getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DURATION, DURATION_MS);
        // The file's time is in milliseconds; the column takes seconds.
        values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.YEAR, 2020);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        Uri row = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Without this info Robolectric's MediaPlayer does not know the path; a preparation delay
        // of 0 makes it prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        // The row id is the last segment of the URI the insert returns.
        return Long.parseLong(row.getLastPathSegment());
    }

    /**
     * Creates MusicService as the system does when the app starts it. A service left by an earlier
     * test belongs to that test's application and is replaced.
     */
    public static MusicService startService() {
        // Creating the service sets the instance, which is then returned.
        if (MusicService.getInstance() == null || MusicService.getInstance().getApplication() != app()) {
            Robolectric.buildService(MusicService.class).create().get();
        }
        return MusicService.getInstance();
    }

    /** As in a process whose service the system has not created yet. */
    public static void noService() throws ReflectiveOperationException {
        // Clears the static instance field through reflection.
        Field instance = MusicService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, and waits for background tasks, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Polls for up to ten seconds. Each pass idles the main looper and then sleeps 10 ms,
        // giving background threads time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        // Callers that ignore the result simply go on after the timeout.
        return false;
    }

    /**
     * Taps the row at this adapter position of a laid-out list, then lets the tap's delay pass
     * and waits until the song it started has prepared and plays.
     */
    public static void tapRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_main).performClick();
        // The tap's click is delayed by the ripple time held in a resource, so the clock is
        // advanced by that much first.
        idleFor(app().getResources().getInteger(R.integer.ripple_anim_delay));
        waitFor(() -> MusicService.getInstance().getCurrentSong().getPlayState() == 1);
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scrolls a list to a row and returns the row's view holder, laid out in the list. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // After scrolling, a short idle lets the list lay out the row; the holder is null if the
        // row is still not laid out.
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Pauses and resumes an activity, as when the user comes back to it from another screen. */
    public static void comeBack(Activity activity) {
        // Pauses and resumes through Instrumentation, then idles so work posted on resume runs.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) {
        // Looks at the given activity's started intents first, then at the application's, for
        // activities started from a non-activity context; it takes the last one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity's lifecycle through to resumed and visible, as a real launch
            // would.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
