/*
 * Tests the home screen's songs tab on three library shapes: three songs, none, and twenty
 * lettered songs. Adapter positions count the ad slots, so each song row sits one or more places
 * after the song's index in the library. The fast-scroll test drives the thumb with raw touch
 * events near the list's right edge. It reads the section bubble by drawing the list onto a canvas
 * that records drawText calls. icon and playView read a row's play-state image.
 */
package com.velvirix.musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.background.MusicService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the songs tab lists every track behind a native-ad slot per eight songs, a tap plays
 * the song and marks its row, and the fast-scroll thumb moves the list and names the section.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tapOnASongPlaysItAndMarksItsRow() throws Exception {
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Morning Song");
        Host.makeFile(folder.getRoot(), "Ann Arbor", "First Light", "Blue Hour");
        Host.makeFile(folder.getRoot(), "Cole Dane", "Night Drive", "Highway");
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        RecyclerView list = home.findViewById(R.id.list_songs);
        // Row 0 is the ad slot, empty after the stand-in's no-fill answer.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.nativeAdLayout).getVisibility());

        // Position 2 is the second song by title (Blue Hour, Highway, Morning Song), which is
        // Highway.
        Host.tapRow(list, 2);

        MusicService service = MusicService.getInstance();
        assertEquals("Highway", service.getCurrentSong().getTitle());
        assertTrue(service.getMediaPlayer().isPlaying());
        // Playing from this tab queues the whole library and records source 0.
        assertEquals(3, service.getQueue().size());
        assertEquals(0, service.getSourceId());
        // The playing row loads the animation instead of the play icon; paused, it shows stop.
        Host.idleFor(100);
        // Row 1, Blue Hour, is not playing and keeps the plain play icon.
        assertEquals(R.drawable.row_play, icon(list, 1));
        // The animation loads asynchronously, so the test waits for the GifDrawable to appear.
        assertTrue(Host.waitFor(() -> playView(list, 2).getDrawable() instanceof GifDrawable));
        // The mini player bar's play button pauses the song.
        home.findViewById(R.id.layout_bottom).findViewById(R.id.img_play).performClick();
        Host.idleFor(100);
        assertEquals(R.drawable.play_stop, icon(list, 2));
    }

    @Test
    public void emptyLibrarySaysSoInPlaceOfTheLists() throws Exception {
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        // Each list's alert is a sibling under the same parent, so it is found through getParent.
        View songs = ((View) home.findViewById(R.id.list_songs).getParent()).findViewById(R.id.txt_alert);
        View albums = ((View) home.findViewById(R.id.list_albums).getParent()).findViewById(R.id.txt_alert);
        assertEquals(View.GONE, home.findViewById(R.id.list_songs).getVisibility());
        assertEquals(View.VISIBLE, songs.getVisibility());
        assertEquals(home.getString(R.string.msg_no_songs), ((TextView) songs).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.list_albums).getVisibility());
        assertEquals(View.VISIBLE, albums.getVisibility());
    }

    @Test
    public void fastScrollThumbMovesTheListAndNamesTheSection() throws Exception {
        for (char c = 'A'; c <= 'T'; c++) {
            Host.makeFile(folder.getRoot(), "Artist", "Album", c + " Song");
        }
        HomeActivity home = AppStart.startApp(folder.getRoot(), true);
        RecyclerView list = home.findViewById(R.id.list_songs);
        // 20 songs: ad slots at 0, 9 and 18.
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(18));
        assertEquals("A Song", topTitle(list));

        // The thumb rests at the top of its track; it is dragged to the middle, then to the end.
        float x = list.getWidth() - 4;
        // The press lands on the thumb, a sixth of the way down, at its resting place.
        touch(list, MotionEvent.ACTION_DOWN, x, list.getHeight() / 6f);
        touch(list, MotionEvent.ACTION_MOVE, x, list.getHeight() / 2f);
        // Halfway down the track brings I, the ninth of the twenty songs, to the top row.
        assertEquals("I Song", topTitle(list));
        assertEquals(Arrays.asList("I"), bubble(list));
        touch(list, MotionEvent.ACTION_MOVE, x, list.getHeight());
        // At the bottom of the track, the last item, 22, is visible, and the bubble names T, the
        // last song.
        assertEquals(22, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(Arrays.asList("T"), bubble(list));
        touch(list, MotionEvent.ACTION_UP, x, list.getHeight());
        // Lifting the finger hides the bubble, so nothing is drawn over the rows.
        assertEquals(0, bubble(list).size());
    }

    private static String topTitle(RecyclerView list) {
        // The child under y = 1 is the top visible row, even when that row is only partly shown.
        View row = list.findChildViewUnder(list.getWidth() / 2f, 1);
        return ((TextView) row.findViewById(R.id.txt_song_name)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Advances the looper 100 ms, so scrolling and the bubble settle before the next check.
        Host.idleFor(100);
    }

    /** The texts the list draws itself over its rows: the section bubble. */
    private static List<String> bubble(View list) {
        final List<String> texts = new ArrayList<>();
        // The Canvas subclass records drawText instead of painting. Only the String overload is
        // captured.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** The resource of a row's play-state icon, or 0 while none shows. */
    private static int icon(RecyclerView list, int position) {
        Drawable icon = playView(list, position).getDrawable();
        // getCreatedFromResId gives the resource the drawable was made from, so it can be compared
        // with R.drawable ids.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    private static ImageView playView(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_play);
    }
}
