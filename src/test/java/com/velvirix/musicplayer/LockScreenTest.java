/*
 * Drives the lock-screen player through Robolectric. Each test makes three audio files, starts the
 * app and taps a song so the service plays. It then sends a screen-on broadcast and picks up the
 * activity that follows. The helpers share the test's temporary folder and the static MusicService
 * instance, so playFirstSong must run before screenOn. Views are read inside layout_detail and
 * layout_controller, because the queue rows reuse the same ids.
 */
package com.velvirix.musicplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.LockScreenActivity;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the lock-screen player that MusicService opens when the screen comes on while a song
 * plays; its controls, favourite and queue, and the ways it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Holds the audio files made for each test; JUnit deletes the folder after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void screenOnWhilePlayingOpensTheLockScreenWhichControlsTheSong() throws Exception {
        // Titles sort as Blue Hour, Highway, Morning Song, so row 1 plays Blue Hour and the next
        // button lands on Highway.
        HomeActivity home = playFirstSong();
        MusicService service = MusicService.getInstance();
        // Read before any skip, so the favourite checks below use Blue Hour's id and not the id of
        // the song that follows.
        long songId = service.getCurrentSong().getId();

        LockScreenActivity lock = screenOn(home);

        assertFalse(lock.isFinishing());
        assertEquals("Blue Hour", text(lock, R.id.txt_song_name));
        assertEquals("Ann Arbor", text(lock, R.id.txt_artist));
        button(lock, R.id.img_favorite).performClick();
        assertTrue(new PlaylistDatabase(Host.app()).isFavorite(songId));
        button(lock, R.id.img_favorite).performClick();
        assertFalse(new PlaylistDatabase(Host.app()).isFavorite(songId));
        button(lock, R.id.img_play_next).performClick();
        // Waits until the next song's player runs, so the title below is read after the switch.
        Host.waitFor(() -> service.getMediaPlayer().isPlaying());
        assertEquals("Highway", text(lock, R.id.txt_song_name));

        // A swipe of 99 pixels to the right leaves the screen open and one of 100 closes it, so
        // the closing distance sits at exactly 100.
        swipe(lock, 99);
        assertFalse(lock.isFinishing());
        swipe(lock, 100);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void backClosesAnOpenQueueBeforeTheScreen() throws Exception {
        LockScreenActivity lock = screenOn(playFirstSong());
        View list = lock.findViewById(R.id.frame_list);
        assertEquals(View.INVISIBLE, list.getVisibility());

        button(lock, R.id.img_queue).performClick();
        // Gives the queue panel's change time to finish before its visibility is read.
        Host.idleFor(2000);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.layout_detail).getVisibility());
        // The queue holds all three songs of the library.
        assertEquals(3, ((RecyclerView) lock.findViewById(R.id.list_current_queue)).getAdapter().getItemCount());

        // The first back only folds the queue away and brings the song details back; only a second
        // back ends the screen.
        lock.onBackPressed();
        Host.idleFor(2000);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_detail).getVisibility());
        assertFalse(lock.isFinishing());
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void closesWhenNothingIsLoadedOrWithoutOverlayPermission() throws Exception {
        HomeActivity home = playFirstSong();
        LockScreenActivity lock = screenOn(home);
        // The notification's close button empties the player: the open screen closes, a new one at once.
        Host.app().sendBroadcast(new Intent("com.example.musicplayer.ACTION_CANCEL"));
        idle();
        assertTrue(lock.isFinishing());
        // With the player emptied, a lock screen built afresh finishes at once instead of showing
        // an empty player.
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());

        // Starts a song again, so the only reason left for closing is the overlay permission
        // turned off next.
        tapSong(home, 1);
        ShadowSettings.setCanDrawOverlays(false);
        LockScreenActivity refused = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle();
        assertTrue(refused.isFinishing());
    }

    /** Starts the app on three songs and taps the first row of the Songs tab. */
    private HomeActivity playFirstSong() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Blue Hour");
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        tapSong(home, 1);
        return home;
    }

    /** Taps a row of the Songs tab (row 0 is an ad slot) and lets the song start. */
    private static void tapSong(HomeActivity home, int position) {
        RecyclerView songs = (RecyclerView) home.findViewById(R.id.list_songs);
        songs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_main).performClick();
        // Lets the row's click settle before polling the service for a running player.
        Host.idleFor(500);
        assertTrue(Host.waitFor(() -> MusicService.getInstance().getMediaPlayer().isPlaying()));
    }

    /** The screen comes on: the system tells the service's receiver, which starts the lock screen. */
    private LockScreenActivity screenOn(HomeActivity home) {
        // The lock screen closes itself without overlay permission, so the permission is granted
        // before the broadcast.
        ShadowSettings.setCanDrawOverlays(true);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Picks up the activity that the service's screen-on handling asked to start.
        LockScreenActivity lock = Host.launchNext(home);
        idle();
        return lock;
    }

    /** A finger down at (200, 300) and up the given distance to the right, on the decor view. */
    private static void swipe(LockScreenActivity lock, int distance) {
        View decor = lock.getWindow().getDecorView();
        // The lock screen listens for touches on the whole window, so the events go straight to
        // that listener and skip normal dispatch.
        View.OnTouchListener listener = shadowOf(decor).getOnTouchListener();
        // Both events share y = 300 and are 10 ms apart, so only the horizontal distance varies
        // between calls.
        listener.onTouch(decor, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        listener.onTouch(decor, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200 + distance, 300, 0));
        idle();
    }

    private static void idle() {
        // Runs the main-thread work already queued, such as broadcast receipts and posted tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's own views, not the queue rows' views of the same ids. */
    private static String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(R.id.layout_detail).findViewById(id)).getText().toString();
    }

    private static View button(LockScreenActivity lock, int id) {
        // Control buttons are looked up inside the controller layout, for the same reason as the
        // text lookups.
        return lock.findViewById(R.id.layout_controller).findViewById(id);
    }
}
