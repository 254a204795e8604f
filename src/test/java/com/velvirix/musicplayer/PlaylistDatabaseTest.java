/*
 * Tests PlaylistDatabase directly, with no screen. Each test builds Track objects backed by real
 * files in a temporary folder, writes them through the database's add methods, and reads them back
 * through getPlaylistSongs and getAllPlaylists. The db field is created once per test instance
 * from the application, so the rows each test inserts sit beside whatever the application already
 * holds.
 */
package com.velvirix.musicplayer;

import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.model.PlaylistEntry;
import com.velvirix.musicplayer.model.Track;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the playlist jobs rest on: positions and covers, and the clean-up of rows whose
 * files are gone. The application has created the four default playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PlaylistDatabase db = new PlaylistDatabase(Host.app());

    @Test
    public void songsGoAfterTheLastPositionAndTheFirstGivesTheCover() throws Exception {
        int mix = db.insertPlaylist(new PlaylistEntry("Mix", 5));
        db.addSongToPlaylist(song(1, "One"), mix);
        db.addSongToPlaylist(song(2, "Two"), mix);
        // The first row is One. Its getPlayOrder value is passed to removePlaylistSong, which
        // leaves Two alone in Mix.
        db.removePlaylistSong(db.getPlaylistSongs(mix, 5).get(0).getPlayOrder());
        db.addSongToPlaylist(song(3, "Three"), mix);

        List<Track> songs = db.getPlaylistSongs(mix, 5);
        assertEquals(Arrays.asList("Two", "Three"), titles(songs));
        // One took position 1 and Two took 2. After One is removed, the highest position left is
        // 2, so Three gets 3. The count plus one would have given 2.
        assertEquals(3, songs.get(1).getSongPosition());
        assertEquals(2, playlist(5).getCount());
        // The cover follows the first remaining song, so removing One moved it from One's art to
        // Two's.
        assertEquals("/art/Two.jpg", playlist(5).getCoverPath());
    }

    @Test
    public void cleanMissingFilesDropsRowsOfGoneFiles() throws Exception {
        Track kept = song(1, "Kept");
        Track gone = song(2, "Gone");
        int mix = db.insertPlaylist(new PlaylistEntry("Mix", 5));
        for (Track song : Arrays.asList(kept, gone)) {
            db.addSongToPlaylist(song, mix);
            db.addFavorite(song);
            db.addToRecent(song);
        }
        // Only the file is deleted. The rows that the loop wrote for Gone stay in the database
        // until cleanMissingFiles compares them with the disk.
        assertTrue(new File(gone.getPath()).delete());

        db.cleanMissingFiles();

        // Gone was added to three lists: Mix, and the lists read back as type 4 (through its tab
        // entry's id) and type 2 (id 0). All three must keep only Kept.
        assertEquals(Arrays.asList("Kept"), titles(db.getPlaylistSongs(mix, 5)));
        assertEquals(Arrays.asList("Kept"), titles(db.getPlaylistSongs(playlist(4).getId(), 4)));
        assertEquals(Arrays.asList("Kept"), titles(db.getPlaylistSongs(0, 2)));
    }

    /** A song with a real file (its path held in album, as the app keeps it) and an art path. */
    private Track song(long id, String title) throws IOException {
        File file = Host.makeFile(folder.getRoot(), "Artist", "Album", title);
        return new Track(id, title, "Artist", file.getAbsolutePath(), "/art/" + title + ".jpg", 0, 3);
    }

    /** The tab's entry of the first playlist of the given type. */
    private PlaylistEntry playlist(int type) {
        // Walks getAllPlaylists in its order and returns the first match. The AssertionError fails
        // the test when no playlist has the type.
        for (PlaylistEntry entry : db.getAllPlaylists()) {
            if (entry.getType() == type) {
                return entry;
            }
        }
        throw new AssertionError("no playlist of type " + type);
    }

    /**
     * Keeps the list's order, so the assertions check order as well as membership.
     */
    private static List<String> titles(List<Track> songs) {
        List<String> titles = new ArrayList<>();
        for (Track song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
