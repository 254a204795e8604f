/*
 * Builds SongDetailActivity directly with Robolectric, against a media store that Host installs.
 * It reads the rows back by binding each adapter position into a fresh view holder. One test adds
 * a real file to the media store and passes its id. One passes no id at all. One calls the size
 * and path formatters directly.
 */
package com.velvirix.musicplayer;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvirix.musicplayer.activity.SongDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: the song details screen, opened with a song's media-store id (the player's info
 * button), lists the song's metadata as label and value rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SongDetailTest {

    @Test
    public void detailsListTheSongsMetadata() throws Exception {
        Host.installMediaStore();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The file sits in external storage's Music folder, which the path row shows under /My
        // Device.
        long id = Host.addAudioFile(Host.makeFile(music, "Ann Arbor", "First Light", "Morning Song"));

        SongDetailActivity details = open(new Intent().putExtra(SongDetailActivity.songIdExtra, id));

        // Fields the song has no value for still get a row, with an empty value.
        assertEquals(Arrays.asList("Artist: Ann Arbor", "Album artist: ", "Title: Morning Song",
                "Album: First Light", "Track length: 3:00", "Genre: ", "Year: 2020", "Track number: ",
                "Format: audio/mpeg", "Size: 2 KB", "Path: /My Device/Music/Ann Arbor/First Light/Morning Song.mp3"),
                rows(details));
    }

    @Test
    public void withoutASongItSaysSomethingWentWrong() {
        Host.installMediaStore();

        SongDetailActivity details = open(new Intent());

        // With no id extra, the screen shows the error toast and lists no rows.
        assertEquals(details.getString(R.string.msg_something_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(details).isEmpty());
    }

    @Test
    public void sizesAndStorageRootsAreShortened() {
        Host.installMediaStore();
        // The formatters need no song, so an empty intent is enough to get an instance.
        SongDetailActivity details = open(new Intent());

        // 1024 stays in bytes, so KB starts above 1024. 1536 / 1024 gives 1.5 KB, and 5242880 /
        // 1048576 gives 5 MB with no decimal part.
        assertEquals("1024 B", details.formatSize(1024));
        assertEquals("1.5 KB", details.formatSize(1536));
        assertEquals("5 MB", details.formatSize(5242880));
        // A volume named like 1A2B-03cd becomes /SD Card. /storage/emulated is left as it is.
        assertEquals("/SD Card/Music/a.mp3", SongDetailActivity.shortenPath("/storage/1A2B-03cd/Music/a.mp3"));
        assertEquals("/storage/emulated/a.mp3", SongDetailActivity.shortenPath("/storage/emulated/a.mp3"));
    }

    private static SongDetailActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its rows are loaded when
        // it returns.
        return Robolectric.buildActivity(SongDetailActivity.class,
                intent.setClass(Host.app(), SongDetailActivity.class)).setup().get();
    }

    /** Each row as "label: value", as the adapter binds it. */
    private static List<String> rows(SongDetailActivity details) {
        RecyclerView.Adapter adapter = ((RecyclerView) details.findViewById(R.id.list_detail)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own holder under a detached FrameLayout, so rows are read
            // even if the list never laid them out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(details), 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.txt_label)).getText() + ": "
                    + ((TextView) holder.itemView.findViewById(R.id.txt_value)).getText());
        }
        return rows;
    }
}
