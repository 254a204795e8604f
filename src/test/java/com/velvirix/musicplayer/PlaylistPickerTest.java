/*
 * Drives the add-to-playlist flow through the UI. It starts the app over a one-song library, plays
 * that song from the songs tab, and then opens the player and its picker twice through openPicker.
 * The first pass starts with no user playlist, creates one through the name dialog and taps it.
 * The second pass taps the same playlist again. The database is read directly after each tap to
 * confirm what the tap wrote.
 */
package com.velvirix.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.PlaylistDialogActivity;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the player's add-to-playlist picker creates a playlist, adds the current song to a tapped
 * one, and says when the song is already there.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPickerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickerCreatesAPlaylistAndAddsTheCurrentSongOnce() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        // Row 0 of the songs tab is an ad slot.
        Host.row((RecyclerView) home.findViewById(R.id.list_songs), 1).itemView.performClick();
        // Gives playback time to start, so MusicService reports the tapped song as current.
        Host.idleFor(1000);
        assertEquals("Morning Song", MusicService.getInstance().getCurrentSong().getTitle());

        PlaylistDialogActivity picker = openPicker(home);
        ListView list = picker.findViewById(R.id.lst_playlists);
        // With no user playlist yet, the picker shows its alert and hides the list.
        Host.waitFor(() -> picker.findViewById(R.id.txt_alert).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        picker.findViewById(R.id.img_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("Gym");
        dialog.findViewById(R.id.txt_ok).performClick();
        // The list shows once the reload has finished, not when its rows are filled in the background.
        assertTrue(Host.waitFor(() -> list.getVisibility() == View.VISIBLE));
        // Lets the list lay out its first row before the row is read.
        Host.idleFor(100);
        assertEquals("Gym", ((TextView) list.getChildAt(0).findViewById(R.id.txt_playlist_name)).getText().toString());

        shadowOf(list).performItemClick(0);
        assertEquals("Song added to the playlist", ShadowToast.getTextOfLatestToast());
        // A successful add also closes the picker, which is why a second picker must be opened
        // below.
        assertTrue(picker.isFinishing());
        PlaylistDatabase db = new PlaylistDatabase(home);
        // Only Gym was created, so the test takes the first entry of getPlaylists(false) as Gym
        // and keeps its id.
        int gym = db.getPlaylists(false).get(0).getId();
        assertEquals("Morning Song", db.getPlaylistSongs(gym, 5).get(0).getTitle());

        ListView again = openPicker(home).findViewById(R.id.lst_playlists);
        // The picker loads its rows in the background, so the test waits for the adapter to hold
        // Gym before tapping.
        Host.waitFor(() -> again.getAdapter().getCount() == 1);
        shadowOf(again).performItemClick(0);
        assertEquals("This song is already in the playlist", ShadowToast.getTextOfLatestToast());
        // The second tap wrote nothing: Gym still counts one song.
        assertEquals(1, db.getSongCount(gym, 5));
    }

    /** Opens the player from the mini player bar, and the picker from its add button. */
    private static PlaylistDialogActivity openPicker(HomeActivity home) {
        // The mini player bar opens the player. Each launchNext returns the activity that the
        // previous click started, so the calls must run in this order.
        home.findViewById(R.id.layout_bottom).performClick();
        Activity player = Host.launchNext(home);
        player.findViewById(R.id.img_add).performClick();
        return Host.launchNext(player);
    }
}
