/*
 * Tests the playlist screen against a three-song library and a user playlist, Mix, that setUp
 * fills. The file times in setUp give a known newest-first order. Each test reaches the screen the
 * way a user does, through open, which taps a card on the home playlists tab and waits for both
 * the card count and the loading spinner. Assertions read titles back from the screen's own rows.
 * Some of them also check the database or MusicService, to show that the screen's actions were
 * written through.
 */
package com.velvirix.musicplayer;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.PlaylistSongsActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.model.PlaylistEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 7: a playlist's screen lists and plays its songs in its own order; a user playlist's songs
 * are ticked and deleted, and reordered by dragging (adding them: AddSongsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSongsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HomeActivity home;
    private PlaylistDatabase db;
    private int mix;

    /** Library (by title): Blue Hour, Highway, Morning Song; newest file: Highway. "Mix" holds two. */
    @Before
    public void setUp() throws Exception {
        File root = folder.getRoot();
        // Modification times set the newest-first order that card 0 lists: Highway (5000000000),
        // Morning Song (3000000000), Blue Hour (1000000000).
        Host.makeFile(root, "Ann Arbor", "First Light", "Morning Song").setLastModified(3000000000L);
        Host.makeFile(root, "Ann Arbor", "First Light", "Blue Hour").setLastModified(1000000000L);
        Host.makeFile(root, "Cole Dane", "Night Drive", "Highway").setLastModified(5000000000L);
        home = AppStart.startApp(root, true);
        db = new PlaylistDatabase(home);
        mix = db.insertPlaylist(new PlaylistEntry("Mix", 5));
        // getTracks runs by title (Blue Hour, Highway, Morning Song), so index 2 is Morning Song
        // and index 0 is Blue Hour. Mix therefore holds Morning Song, then Blue Hour.
        db.addSongToPlaylist(GlobalApplication.getTracks().get(2), mix);
        db.addSongToPlaylist(GlobalApplication.getTracks().get(0), mix);
        // Mix was written straight to the database. Bringing the home page back makes it reload
        // its cards, so card 4 exists for open.
        Host.comeBack(home);
    }

    @Test
    public void userPlaylistListsAndPlaysItsSongsInOrder() {
        // Card 4 is the first card after the four defaults, which here is Mix.
        PlaylistSongsActivity screen = open(4);
        assertEquals(Arrays.asList("Morning Song", "Blue Hour"), titles(screen));
        assertEquals("2 Songs", text(screen, R.id.txt_total_songs));

        screen.findViewById(R.id.btn_play_all).performClick();
        MusicService service = MusicService.getInstance();
        assertEquals("Morning Song", service.getCurrentSong().getTitle());
        // Playing from this screen records source 2 and Mix's id as the origin of the queue.
        assertEquals(2, service.getSourceId());
        assertEquals(mix, service.getSourceListId());

        Host.row(screen.findViewById(R.id.list_songs), 1).itemView.performClick();
        // The clock is advanced before the current song is read, so the tap has time to switch
        // playback to row 1, Blue Hour.
        Host.idleFor(1000);
        assertEquals("Blue Hour", service.getCurrentSong().getTitle());
    }

    @Test
    public void tickedSongsAreDeletedAfterAConfirm() {
        PlaylistSongsActivity screen = open(4);
        RecyclerView list = screen.findViewById(R.id.list_songs);
        screen.findViewById(R.id.img_edit).performClick();
        Host.idleFor(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_header_delete).getVisibility());
        screen.findViewById(R.id.check_all_tracks).performClick();
        assertEquals("2 Songs", text(screen, R.id.txt_selected_songs));
        // Unticking row 0, Morning Song, leaves only Blue Hour ticked. That is why Morning Song
        // survives the delete below.
        Host.row(list, 0).itemView.findViewById(R.id.check_select).performClick();
        assertEquals("1 Songs", text(screen, R.id.txt_selected_songs));

        screen.findViewById(R.id.img_delete).performClick();
        // Cancel must leave both rows in place. Only OK in the second dialog deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        screen.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertEquals(Arrays.asList("Morning Song"), titles(screen));
        assertEquals("1 Songs", text(screen, R.id.txt_total_songs));
        // The delete reaches the database, not only the adapter.
        assertEquals(1, db.getPlaylistSongs(mix, 5).size());

        // Back leaves tick mode before it leaves the screen.
        screen.findViewById(R.id.img_edit).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Leaving tick mode hides each row's check box.
        assertEquals(View.GONE, Host.row(list, 0).itemView.findViewById(R.id.check_select).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** Three songs on a short screen: the list just scrolls, so the fast-scroll thumb shows beside the first row. */
    @Test
    @Config(qualifiers = "h400dp")
    public void draggingASongReordersThePlaylist() {
        // Index 1 is Highway, so Mix becomes Morning Song, Blue Hour, Highway.
        db.addSongToPlaylist(GlobalApplication.getTracks().get(1), mix);
        PlaylistSongsActivity screen = open(4);
        screen.findViewById(R.id.img_edit).performClick();
        RecyclerView list = screen.findViewById(R.id.list_songs);
        View row = Host.row(list, 0).itemView;
        View handle = row.findViewById(R.id.img_drag);
        // Touch coordinates are relative to the list. The row's offset plus the handle's offset
        // aims the press at the centre of the drag handle.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 0.15 of a row's height carry the finger 1.5 rows down over 200 ms of event
        // time. The looper is advanced after each move so the drag can follow it.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE,
                    x, y + step * row.getHeight() * 0.15f, 0));
            Host.idleFor(20);
        }
        // Releasing 1.5 rows below the start carries Morning Song past Blue Hour. The two swap,
        // and Highway stays last.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 300, MotionEvent.ACTION_UP,
                x, y + row.getHeight() * 1.5f, 0));
        Host.idleFor(500);
        assertEquals(Arrays.asList("Blue Hour", "Morning Song", "Highway"), titles(screen));

        screen.onBackPressed();
        // Reopening the screen reloads from the database, which shows the new order was saved.
        assertEquals(Arrays.asList("Blue Hour", "Morning Song", "Highway"), titles(open(4)));
    }

    @Test
    public void recentlyAddedListsEveryTrackNewestFirst() {
        PlaylistSongsActivity screen = open(0);
        assertEquals(Arrays.asList("Highway", "Morning Song", "Blue Hour"), titles(screen));
        // Card 0 is not editable, so the screen hides both the add and the edit buttons.
        assertEquals(View.GONE, screen.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.img_edit).getVisibility());
    }

    /** Taps a card of the playlists tab and returns the playlist screen, loaded. */
    private PlaylistSongsActivity open(int card) {
        RecyclerView cards = home.findViewById(R.id.list_playlists);
        // The count reaches five only after the tab has loaded the four defaults and Mix, so
        // tapping earlier could hit the wrong card or none.
        Host.waitFor(() -> cards.getAdapter().getItemCount() == 5);
        Host.row(cards, card).itemView.performClick();
        PlaylistSongsActivity screen = Host.launchNext(home);
        // Rows load in the background, and the spinner hides once they are in.
        Host.waitFor(() -> screen.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        return screen;
    }

    private static List<String> titles(PlaylistSongsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.list_songs);
        List<String> titles = new ArrayList<>();
        // Reads txt_song_name at every adapter position, in order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) Host.row(list, i).itemView.findViewById(R.id.txt_song_name)).getText().toString());
        }
        return titles;
    }

    private static String text(PlaylistSongsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
