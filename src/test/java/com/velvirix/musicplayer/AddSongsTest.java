/*
 * Checks the add-songs screen against a three-song library. setUp creates one playlist through
 * home's create dialog; confirming it starts the add-songs screen. Each test launches that screen,
 * ticks rows, presses done, and reads the playlist's titles back from PlaylistDatabase. The fields
 * home and playlistId are set in setUp and used by every helper. reopen instead goes through the
 * playlists tab and the playlist's own screen, whose add button starts the add-songs screen again.
 */
package com.velvirix.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.model.Track;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: the add-songs screen, opened on a new playlist, adds the ticked songs of the library.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSongsTest {

    /**
     * A fresh folder for each test, so one test's files never reach another's library.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HomeActivity home;
    private int playlistId;
    private Activity screen;

    /** Library (by title): Blue Hour, Highway, Morning Song; a new playlist "Road Trip". */
    @Before
    public void setUp() throws Exception {
        // Made out of title order on purpose: the list sorts by title, giving row 0 Blue Hour, row
        // 1 Highway and row 2 Morning Song.
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Blue Hour");
        Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        // true grants the storage permission, so the library loads.
        home = AppStart.startApp(folder.getRoot(), true);
        home.findViewById(R.id.btn_create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("Road Trip");
        dialog.findViewById(R.id.txt_ok).performClick();
        // Every later read of the playlist's songs is keyed by this id.
        playlistId = new PlaylistDatabase(home).getPlaylists(false).get(0).getId();
    }

    @Test
    public void tickedSongsAreAddedAtTheEndInLibraryOrder() {
        // Launched from home, because confirming the dialog in setUp started this screen.
        AddToSongListActivity add = openNext(home);
        RecyclerView list = add.findViewById(R.id.list_songs);
        Host.row(list, 2).itemView.performClick();
        Host.row(list, 0).itemView.performClick();
        assertEquals("2 Songs", ((TextView) add.findViewById(R.id.txt_selected_songs)).getText().toString());
        add.findViewById(R.id.btn_done).performClick();
        // Done closes the screen after adding.
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("Blue Hour", "Morning Song"), playlist());
    }

    @Test
    public void selectAllAddsEverySong() {
        AddToSongListActivity add = openNext(home);
        // The select-all box ticks all three rows at once.
        add.findViewById(R.id.check_all_tracks).performClick();
        assertEquals("3 Songs", ((TextView) add.findViewById(R.id.txt_selected_songs)).getText().toString());
        add.findViewById(R.id.btn_done).performClick();
        assertEquals(Arrays.asList("Blue Hour", "Highway", "Morning Song"), playlist());
    }

    @Test
    public void ticksLeftWithBackAreDroppedAndDoneWithNoneJustCloses() {
        AddToSongListActivity add = openNext(home);
        Host.row(add.findViewById(R.id.list_songs), 0).itemView.performClick();
        // Leaving with back must drop the tick without adding anything.
        add.onBackPressed();

        add = reopen();
        // A new screen starts with no ticks, so the earlier tick was not kept.
        assertFalse(((CheckBox) Host.row(add.findViewById(R.id.list_songs), 0).itemView
                .findViewById(R.id.check_select)).isChecked());
        // Done with nothing ticked still closes the screen and leaves the playlist empty.
        add.findViewById(R.id.btn_done).performClick();
        assertTrue(add.isFinishing());
        assertEquals(0, playlist().size());

        add = reopen();
        // Row 2 is Morning Song, the only title expected afterwards.
        Host.row(add.findViewById(R.id.list_songs), 2).itemView.performClick();
        add.findViewById(R.id.btn_done).performClick();
        assertEquals(Arrays.asList("Morning Song"), playlist());
    }

    /** Launches the add-songs screen the given one started, loaded. */
    private static AddToSongListActivity openNext(Activity from) {
        AddToSongListActivity add = Host.launchNext(from);
        RecyclerView list = add.findViewById(R.id.list_songs);
        // The song list loads in the background, so this waits for all three rows.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);
        return add;
    }

    /** Opens the add-songs screen again from the playlist's own screen. */
    private AddToSongListActivity reopen() {
        RecyclerView cards = home.findViewById(R.id.list_playlists);
        // Taps the last of five playlist cards, at index 4, to open the playlist's screen.
        Host.waitFor(() -> cards.getAdapter().getItemCount() == 5);
        Host.row(cards, 4).itemView.performClick();
        // Kept in a field so the add-songs screen can be launched from it.
        screen = Host.launchNext(home);
        screen.findViewById(R.id.img_add).performClick();
        return openNext(screen);
    }

    private List<String> playlist() {
        List<String> titles = new ArrayList<>();
        // Titles come back in the order the database returns them, which the tests compare as the
        // playlist's order.
        for (Track track : new PlaylistDatabase(home).getPlaylistSongs(playlistId, 5)) {
            titles.add(track.getTitle());
        }
        return titles;
    }
}
