/*
 * Checks the mini player bar from two screens. startAndPlayHighway fills the library and plays a
 * song through the home list. The bar on home or on an album screen is then read and clicked. The
 * static MusicService instance carries the current song between screens, so a skip pressed on the
 * album screen's bar also shows on home's bar. Icons are compared by the drawable resource each
 * image was created from.
 */
package com.velvirix.musicplayer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.background.MusicService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the mini player bar on the home, search, album and playlist screens shows the current
 * song, drives the service and opens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by startAndPlayHighway, which every test calls first.
     */
    private HomeActivity home;

    /** Starts the app on three songs (Blue Hour, Highway, Morning Song in title order) and plays Highway. */
    private void startAndPlayHighway() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Blue Hour");
        Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        home = AppStart.startApp(folder.getRoot(), true);
        // Before anything plays, the bar is hidden entirely.
        assertEquals(View.GONE, bar(home).getVisibility());
        // Position 2 lands on Highway, the second title, as the following asserts expect.
        Host.tapRow((RecyclerView) home.findViewById(R.id.list_songs), 2);
    }

    @Test
    public void barShowsTheSongDrivesTheServiceAndOpensThePlayer() throws Exception {
        startAndPlayHighway();
        View bar = bar(home);
        MusicService service = MusicService.getInstance();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Highway", text(bar, R.id.txt_song_name));
        assertEquals("Cole Dane", text(bar, R.id.txt_artist));
        // A playing song shows the pause icon; after the click below, the icon flips to play.
        assertEquals(R.drawable.row_pause, icon(bar));

        bar.findViewById(R.id.img_play).performClick();
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals(R.drawable.row_play, icon(bar));

        // Clicking the bar itself, outside its buttons, opens the player screen.
        bar.performClick();
        assertTrue(Host.launchNext(home) instanceof MusicDetailActivity);
    }

    @Test
    public void anotherScreensBarShowsTheSongAndItsChangeReachesHome() throws Exception {
        startAndPlayHighway();
        RecyclerView albums = home.findViewById(R.id.list_albums);
        // The album row at position 0 opens an album screen with its own bar.
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_main).performClick();
        Activity album = Host.launchNext(home);

        assertEquals(View.VISIBLE, bar(album).getVisibility());
        assertEquals("Highway", text(bar(album), R.id.txt_song_name));
        press(album, R.id.img_play_next);
        // Next from Highway gives Morning Song, the following title in the queue, and home's bar
        // shows the same change.
        assertEquals("Morning Song", text(bar(album), R.id.txt_song_name));
        assertEquals("Morning Song", text(bar(home), R.id.txt_song_name));
    }

    private static View bar(Activity activity) {
        return activity.findViewById(R.id.layout_bottom);
    }

    /** Presses a bar button that starts another song, and waits until it plays. */
    private static void press(Activity activity, int button) {
        // The wait ends only when the id differs from this one and the new song also reports play
        // state 1, so a changed id alone is not enough.
        final long before = MusicService.getInstance().getCurrentSong().getId();
        bar(activity).findViewById(button).performClick();
        Host.waitFor(() -> MusicService.getInstance().getCurrentSong().getId() != before
                && MusicService.getInstance().getCurrentSong().getPlayState() == 1);
    }

    private static String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    private static int icon(View bar) {
        // Reads which drawable resource the image was built from, so the icon can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) bar.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId();
    }
}
