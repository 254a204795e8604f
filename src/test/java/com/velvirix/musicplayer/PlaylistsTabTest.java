/*
 * Takes one user playlist through its whole life on the home playlists tab. Creation goes through
 * the name dialog, which also starts AddToSongListActivity with the new playlist's id. The test
 * keeps that id to write a song straight to the database and to check the rows after deletion.
 * Rename and delete go through a card's popup menu via chooseOption. After each change the home
 * page is brought back, and the test waits for the cards to reload before it asserts.
 */
package com.velvirix.musicplayer;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.database.PlaylistDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the playlists tab lists the default and user playlists with their counts; a playlist is
 * created (an empty name refused), renamed and deleted from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createRenameAndDeleteAUserPlaylist() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        RecyclerView list = home.findViewById(R.id.list_playlists);

        home.findViewById(R.id.btn_create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("  ");
        dialog.findViewById(R.id.txt_ok).performClick();
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("Road Trip");
        dialog.findViewById(R.id.txt_ok).performClick();

        assertFalse(dialog.isShowing());
        Intent addSongs = shadowOf(home).getNextStartedActivity();
        assertEquals(AddToSongListActivity.class.getName(), addSongs.getComponent().getClassName());
        // The new playlist's id travels to the add-songs screen as an extra. The test uses it
        // below to add a song directly.
        int id = addSongs.getIntExtra(AddToSongListActivity.EXTRA_PLAYLIST_ID, 0);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The new card comes at index 4, after the four defaults, and is labelled as name, a dash
        // and its song count.
        assertEquals("Road Trip - 0 Songs", AppStart.rows(home, R.id.list_playlists).get(4));

        // A song added elsewhere shows in the count when the page comes back.
        PlaylistDatabase db = new PlaylistDatabase(home);
        db.addSongToPlaylist(GlobalApplication.getTracks().get(0), id);
        Host.comeBack(home);
        Host.waitFor(() -> AppStart.rows(home, R.id.list_playlists).get(4).equals("Road Trip - 1 Songs"));
        assertEquals("Road Trip - 1 Songs", AppStart.rows(home, R.id.list_playlists).get(4));
        // Card 3 is a default playlist and offers no options button.
        assertEquals(View.GONE, Host.row(list, 3).itemView.findViewById(R.id.img_options).getVisibility());

        // Menu item 0 renames. Its dialog opens with the current name filled in.
        chooseOption(list, 4, 0);
        dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_name);
        assertEquals("Road Trip", name.getText().toString());
        name.setText("Long Road");
        dialog.findViewById(R.id.txt_ok).performClick();
        Host.comeBack(home);
        Host.waitFor(() -> AppStart.rows(home, R.id.list_playlists).get(4).equals("Long Road - 1 Songs"));
        assertEquals("Long Road - 1 Songs", AppStart.rows(home, R.id.list_playlists).get(4));

        // Menu item 1 deletes, once the confirm dialog's OK is pressed.
        chooseOption(list, 4, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        Host.comeBack(home);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Only the defaults remain. Recently Added counts both library files.
        assertEquals(Arrays.asList("Recently Added - 2 Songs", "Recently Played - 0 Songs",
                "Most Played - 0 Songs", "Favourites - 0 Songs"), AppStart.rows(home, R.id.list_playlists));
        // Its songs went with it.
        assertEquals(0, db.getSongCount(id, 5));
    }

    /** Opens a card's options menu and picks the given item. */
    private static void chooseOption(RecyclerView list, int card, int item) {
        // Calls the popup's listener directly with the chosen item, as a tap on that item would.
        Host.row(list, card).itemView.findViewById(R.id.img_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }
}
