/*
 * Checks the album grid against a small library. The first test opens an album and checks its
 * header, its title-sorted songs, play-all and tapping a row, all through the MusicService
 * instance. The second test closes an album screen before its songs arrive and checks that the
 * static songAdapter is released afterwards.
 */
package com.velvirix.musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.AlbumDetailActivity;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.model.Track;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the album grid; an album opens its own songs, sorted, with its details, play-all and
 * tap-to-play.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    /**
     * A fresh folder for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumOpensItsSongsAndPlaysThem() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Blue Hour");
        Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        RecyclerView albums = home.findViewById(R.id.list_albums);

        // The grid's first album is First Light, the one with two songs, as the asserts below
        // show.
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_main).performClick();
        final AlbumDetailActivity album = Host.launchNext(home);
        // Songs load in the background; hiding the loading indicator marks the end.
        Host.waitFor(() -> album.findViewById(R.id.progress_loading).getVisibility() == View.GONE);

        assertEquals("First Light", text(album, R.id.txt_album_name));
        assertEquals("Ann Arbor", text(album, R.id.txt_artists));
        // The year is the one addAudioFile gives every row, followed by the album's song count.
        assertEquals("2020 | 2 songs", text(album, R.id.txt_desc));
        // Sorted by title, although the files were made in the other order.
        assertEquals(Arrays.asList("Blue Hour - Ann Arbor", "Morning Song - Ann Arbor"),
                AppStart.rows(album, R.id.list_album_songs));

        // Play-all queues the album's songs in shown order and starts the first; the wait is for
        // its play state.
        album.findViewById(R.id.btn_play_all).performClick();
        Host.waitFor(() -> MusicService.getInstance().getCurrentSong().getPlayState() == 1);
        MusicService service = MusicService.getInstance();
        assertEquals("Blue Hour", service.getCurrentSong().getTitle());
        assertEquals(Arrays.asList("Blue Hour", "Morning Song"), titles(service.getQueue()));
        assertEquals(1, service.getSourceId());

        // Waits through the tap's ripple delay and the new song's preparation before checking.
        Host.tapRow((RecyclerView) album.findViewById(R.id.list_album_songs), 1);
        assertEquals("Morning Song", service.getCurrentSong().getTitle());
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    /** A closed album screen is let go, even when its songs arrive after it closed. */
    @Test
    public void aClosedAlbumScreenIsLetGo() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        RecyclerView albums = home.findViewById(R.id.list_albums);
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_main).performClick();

        // Builds the screen from the intent the tap started, then creates and destroys it at once,
        // before its background load can finish.
        Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(home).getNextStartedActivity())
                .create().destroy();
        // Lets the load finish after the screen has closed.
        Host.idleFor(1000);
        // A non-null adapter here would keep the destroyed screen's views alive.
        assertNull(AlbumDetailActivity.songAdapter);
    }

    private static String text(AlbumDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }
}
