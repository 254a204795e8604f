/*
 * Drives the search screen over a three-song library. A single test types, clears and taps in
 * sequence, so each step starts from the state the one before left. Rows are read as "title -
 * artist" strings through AppStart.rows. The type helper waits for the filter to settle on the
 * exact expected list before it asserts, rather than reading the rows straight after setText.
 */
package com.velvirix.musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SearchSongsActivity;
import com.velvirix.musicplayer.background.MusicService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 5: the search screen narrows the songs as the text changes, clears, says when nothing
 * matches, and plays a tapped result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Held in a field so the type and rows helpers can reach the screen.
     */
    private SearchSongsActivity search;

    @Test
    public void typingNarrowsTheSongsAndATapPlays() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Blue Hour");
        Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        home.findViewById(R.id.img_search).performClick();
        search = Host.launchNext(home);
        Host.waitFor(() -> search.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        View clear = search.findViewById(R.id.img_search_text_clear);
        View list = search.findViewById(R.id.list_songs);
        TextView alert = search.findViewById(R.id.txt_alert);
        assertEquals(3, rows().size());

        // Titles or artists, case ignored.
        type("SONG", "Morning Song - Ann Arbor");
        // The clear button shows once the box holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        // "cole" matches only an artist, which shows that artists are searched as well as titles.
        type("cole", "Highway - Cole Dane");

        // With no expected rows, type waits for the list to empty.
        type("xyz");
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(search.getString(R.string.msg_no_search_results), alert.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        clear.performClick();
        // Clearing restores all three songs, empties the box and hides the clear button again.
        Host.waitFor(() -> rows().size() == 3);
        assertEquals("", ((EditText) search.findViewById(R.id.edt_search)).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        type("hour", "Blue Hour - Ann Arbor");
        Host.tapRow((RecyclerView) list, 0);
        assertEquals("Blue Hour", MusicService.getInstance().getCurrentSong().getTitle());
        // A tapped search result is queued alone, not with the whole library, and playback records
        // source 3.
        assertEquals(1, MusicService.getInstance().getQueue().size());
        assertEquals(3, MusicService.getInstance().getSourceId());
    }

    /** Types the text and waits for the filter to list the expected rows. */
    private void type(String text, String... expected) {
        ((EditText) search.findViewById(R.id.edt_search)).setText(text);
        Host.waitFor(() -> rows().equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), rows());
    }

    private List<String> rows() {
        return AppStart.rows(search, R.id.list_songs);
    }
}
