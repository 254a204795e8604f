/*
 * Stores playlists, their songs and a play history in a local SQLite database, and builds the
 * playlist and song lists from them. Each playlist row has a type: 1 takes its songs from the
 * application's in-memory track list, 2 and 3 read the history table by recency or by play count,
 * 4 is the favourites playlist whose id is kept in PlaySettings, and other types read their own
 * song rows. Each method that opens a connection stores it in the shared database field and closes
 * it before returning. So a method that needs another query's result runs that query before
 * opening its own connection, or only after its own cursor is fully read. The two delete methods
 * that take a SQLiteDatabase argument leave it open, so they can run in the middle of a cursor
 * loop.
 */
package com.velvirix.musicplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.model.PlaylistEntry;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.settings.PlaySettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaylistDatabase extends SQLiteOpenHelper {

    static String TAG = "DBHelper";
    Context context;
    /**
     * Shared by every method. Each method reassigns it from getWritableDatabase() and closes it in
     * finally, so a nested call ends whatever connection the caller was holding.
     */
    SQLiteDatabase database;
    /**
     * Holds the favourites playlist id. insertPlaylist writes it, and addFavorite, removeFavorite
     * and isFavorite read it at call time.
     */
    PlaySettings prefs;

    public PlaylistDatabase(Context context) {
        // The database file is music_db at schema version 1. onUpgrade runs only when this number
        // is raised above the version already stored on the device.
        super(context, "music_db", null, 1);
        this.context = context;
        prefs = new PlaySettings(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // playlist_type holds the small integer type codes used across this class. created_at and
        // updated_at hold System.currentTimeMillis() values.
        String sqlCommand = "CREATE Table IF NOT EXISTS tbl_playlist ( "
                + "playlist_id integer PRIMARY KEY AUTOINCREMENT,"
                + "playlist_name text ,"
                + "playlist_type integer(1) ,"
                + "created_at long ,"
                + "updated_at long )";
        db.execSQL(sqlCommand);

        // Each row copies a track's title, artist and art, so a list can be shown without the
        // media store. data_path receives Track.getPath(), and cleanMissingFiles checks it as a
        // file path.
        sqlCommand = "CREATE Table IF NOT EXISTS tbl_playlist_song ( "
                + "playlist_song_id integer PRIMARY KEY AUTOINCREMENT,"
                + "playlist_id integer ,"
                + "song_id long ,"
                + "title text ,"
                + "artist text ,"
                + "data_path text ,"
                + "song_image text ,"
                + "song_position integer DEFAULT 0 ,"
                + "added_at long ,"
                + "updated_at long ,"
                + " FOREIGN KEY(playlist_id) REFERENCES tbl_playlist(playlist_id) ON DELETE CASCADE)";
        db.execSQL(sqlCommand);

        // Play history, with one row per song. no_of_times_views counts plays and viewed_at is the
        // last play time. Recently Played and Most Played are queries over this table, not rows in
        // tbl_playlist_song.
        sqlCommand = "CREATE Table IF NOT EXISTS tbl_playlist_recent ( "
                + "playlist_recent_id integer PRIMARY KEY AUTOINCREMENT,"
                + "song_id long ,"
                + "title text ,"
                + "artist text ,"
                + "data_path text ,"
                + "song_image text ,"
                + "no_of_times_views integer ,"
                + "viewed_at long ,"
                + "added_at long ,"
                + "updated_at long )";
        db.execSQL(sqlCommand);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            // SQLite leaves foreign keys off by default. Turning them on is what lets
            // deletePlaylist's removal of a tbl_playlist row cascade to its tbl_playlist_song
            // rows. A failure here is ignored and the connection still opens.
            db.execSQL("PRAGMA foreign_keys=ON;");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("Drop table IF EXISTS tbl_playlist");
    }

    public ArrayList<PlaylistEntry> getAllPlaylists() {
        return getPlaylists(true);
    }

    /**
     * When the flag is false, only type 5 playlists are returned. Type 1 takes its count from the
     * application's track list and its cover from GlobalApplication.getRecentlyAddedCover(). Other
     * types query their own rows.
     */
    public ArrayList<PlaylistEntry> getPlaylists(boolean allTypes) {
        ArrayList<PlaylistEntry> playlists = new ArrayList<>();
        String SQL_COMMAND = "SELECT * FROM tbl_playlist";

        if (!allTypes) {
            SQL_COMMAND = SQL_COMMAND + " WHERE playlist_type = 5";
        }

        Cursor cursor = null;
        // There is no catch here, so a query failure reaches the caller after finally has closed
        // the cursor and the connection.
        try {
            database = getWritableDatabase();
            cursor = database.rawQuery(SQL_COMMAND, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PlaylistEntry playlist = new PlaylistEntry();
                playlist.setId(cursor.getInt(cursor.getColumnIndex("playlist_id")));
                playlist.setName(cursor.getString(cursor.getColumnIndex("playlist_name")));
                playlist.setType(cursor.getInt(cursor.getColumnIndex("playlist_type")));
                playlist.setTimestamp(cursor.getLong(cursor.getColumnIndex("created_at")));
                playlists.add(playlist);
                cursor.moveToNext();
            }
            // The count and cover lookups close the shared connection, so they run only once every
            // row of this cursor has been read.
            for (PlaylistEntry playlist : playlists) {
                // Example: a type 5 playlist with id 7 and three song rows gets count 3 from
                // getSongCount(7, 5). A type 1 playlist gets the size of the application's track
                // list.
                playlist.setCount(playlist.getType() == 1 ? GlobalApplication.getTracks().size() : getSongCount(playlist.getId(), playlist.getType()));
                playlist.setCoverPath(playlist.getType() == 1 ? GlobalApplication.getRecentlyAddedCover() : getPlaylistImage(playlist.getId(), playlist.getType()));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // When the lookup loop ran, the field now holds the connection the last lookup opened
            // and already closed, so isOpen is false. Otherwise this closes the connection opened
            // above.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return playlists;
    }

    /**
     * Returns one song_image to use as a playlist cover. Type 2 takes the last played history row,
     * type 3 the top Most Played row, type 5 the lowest position, and other types any row. Returns
     * an empty string when no row matches or the query fails.
     */
    public String getPlaylistImage(int id, int type) {
        String image = "";
        // Used for type 4 and any type not matched below. Without ORDER BY, SQLite decides which
        // row comes back first.
        String SQL_COMMAND = "SELECT song_image FROM tbl_playlist_song WHERE playlist_id = " + id + " LIMIT 0,1";

        if (type == 2) {
            SQL_COMMAND = "SELECT song_image FROM tbl_playlist_recent ORDER BY viewed_at DESC LIMIT 0, 1";
        } else if (type == 3) {
            // Uses the same threshold and ranking as the Most Played list in getPlaylistSongs, so
            // the cover is that list's first song.
            SQL_COMMAND = "SELECT song_image FROM tbl_playlist_recent WHERE no_of_times_views >= 5" + " ORDER BY no_of_times_views DESC , viewed_at DESC LIMIT 0, 1";
        } else if (type == 5) {
            SQL_COMMAND = "SELECT song_image FROM tbl_playlist_song WHERE playlist_id = " + id +
                    " ORDER BY song_position ASC LIMIT 0,1";
        }

        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(SQL_COMMAND, null);
            if (cursor.moveToFirst()) {
                image = cursor.getString(cursor.getColumnIndex("song_image"));
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return image;
    }

    /**
     * Returns the new playlist id, or 0 on failure. SQLiteDatabase.insert reports failure as -1,
     * and the id > 0 check leaves such a result at 0, as it does for a thrown exception.
     */
    public int insertPlaylist(PlaylistEntry playlist) {
        int playlistId = 0;
        try {
            database = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("playlist_name", playlist.getName());
            contentValues.put("playlist_type", playlist.getType());
            contentValues.put("created_at", System.currentTimeMillis());
            contentValues.put("updated_at", System.currentTimeMillis());
            long id = database.insert("tbl_playlist", null, contentValues);

            if (id > 0) {
                playlistId = (int) id;
                // The favourites id lives in preferences. addFavorite, removeFavorite and
                // isFavorite all act on whatever id is stored there.
                if (playlist.getType() == 4) {
                    prefs.setFavouritePlaylistId(playlistId);
                }
            }

        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return playlistId;
    }

    /**
     * Because onOpen enables foreign keys, the playlist's rows in tbl_playlist_song are removed
     * with it. Returns false when no row had that id or the delete threw.
     */
    public boolean deletePlaylist(int playlistID) {
        boolean deleteSuccessfull = false;
        try {
            database = getWritableDatabase();
            long rowsAffected = database.delete("tbl_playlist", "playlist_id = ?",
                    new String[]{String.valueOf(playlistID)});

            if (rowsAffected > 0) {
                deleteSuccessfull = true;
            }

        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return deleteSuccessfull;
    }

    /**
     * True when at least one song row links this song id to the playlist. addSongToPlaylist
     * inserts without this check, so a song can have several rows in one playlist.
     */
    public boolean isSongInPlaylist(int playlistId, long songId) {
        boolean result;
        String SQL_COMMAND = "SELECT * FROM tbl_playlist_song"
                + " WHERE playlist_id = " + playlistId + " AND song_id = " + songId;
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(SQL_COMMAND, null);
            result = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            result = false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return result;
    }

    /**
     * Works on the caller's open connection and never closes it. This lets cleanMissingFiles
     * delete rows while its cursor over the same table is still open. Returns false when no row
     * matched or the delete threw.
     */
    public boolean deletePlaylistSong(int playlistSongId, SQLiteDatabase db) {
        boolean deleteSuccessfull = false;
        try {
            long rowsAffected = db.delete("tbl_playlist_song", "playlist_song_id = ? ",
                    new String[]{String.valueOf(playlistSongId)});

            if (rowsAffected > 0) {
                deleteSuccessfull = true;
            }

        } catch (Exception ignored) {
        }
        return deleteSuccessfull;
    }

    /**
     * Changes only the name and updated_at. Returns false when no playlist has that id or the
     * update threw.
     */
    public boolean renamePlaylist(int playlistID, String playlistName) {
        boolean renameSuccessfull = false;
        try {
            database = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("playlist_name", playlistName);
            contentValues.put("updated_at", System.currentTimeMillis());

            long rowsAffected = database.update("tbl_playlist", contentValues, "playlist_id = ?",
                    new String[]{String.valueOf(playlistID)});

            if (rowsAffected > 0) {
                renameSuccessfull = true;
            }

        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return renameSuccessfull;
    }

    /**
     * Deletes every row for this song in the favourites playlist. Returns false when the song was
     * not a favourite.
     */
    public boolean removeFavorite(long songId) {
        boolean removeSuccessfull = false;
        try {
            database = getWritableDatabase();

            long rowsAffected = database.delete("tbl_playlist_song", "song_id = ? AND playlist_id = " + prefs.getFavouritePlaylistId(),
                    new String[]{String.valueOf(songId)});

            if (rowsAffected > 0) {
                removeSuccessfull = true;
            }

        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return removeSuccessfull;
    }

    /**
     * Returns true at once for a song that is already a favourite, so a repeated add creates no
     * second row. isFavorite runs before this method opens a connection, because it closes the
     * shared one when it finishes.
     */
    public boolean addFavorite(Track song) {

        boolean isAdded = false;
        if (isFavorite(song.getId())) {
            return true;
        }

        try {
            database = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // No song_position is written, so favourite rows keep the column default of 0.
            contentValues.put("playlist_id", prefs.getFavouritePlaylistId());
            contentValues.put("song_id", song.getId());
            contentValues.put("title", song.getTitle());
            contentValues.put("artist", song.getArtist());
            contentValues.put("data_path", song.getPath());
            contentValues.put("song_image", song.getAlbumArt());
            contentValues.put("added_at", System.currentTimeMillis());
            contentValues.put("updated_at", System.currentTimeMillis());

            long rowId = database.insert("tbl_playlist_song", null, contentValues);
            if (rowId > 0) {
                isAdded = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return isAdded;
    }

    /**
     * Appends the song after the playlist's current highest position. Example: positions 1, 2 and
     * 5 give a max of 5, so the new row gets 6. An empty playlist gives 0, so its first song gets
     * 1.
     */
    public boolean addSongToPlaylist(Track song, int playlistID) {
        boolean isAdded = false;

        // Read before the connection below is opened, because getMaxSongPosition closes the shared
        // connection when it returns.
        int maxPosition = getMaxSongPosition(playlistID);

        try {
            database = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("playlist_id", playlistID);
            contentValues.put("song_id", song.getId());
            contentValues.put("title", song.getTitle());
            contentValues.put("artist", song.getArtist());
            contentValues.put("data_path", song.getPath());
            contentValues.put("song_image", song.getAlbumArt());
            contentValues.put("song_position", maxPosition + 1);
            contentValues.put("added_at", System.currentTimeMillis());
            contentValues.put("updated_at", System.currentTimeMillis());

            long rowId = database.insert("tbl_playlist_song", null, contentValues);
            if (rowId > 0) {
                isAdded = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return isAdded;
    }

    /**
     * Returns the highest song_position in the playlist, or 0 when it has no songs or the query
     * fails.
     */
    public int getMaxSongPosition(int playlistId) {
        int result = 0;
        String SQL_COMMAND = "SELECT song_position FROM " +
                "tbl_playlist_song WHERE playlist_id = " + playlistId + " ORDER BY "
                + "song_position DESC LIMIT 0,1";

        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(SQL_COMMAND, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("song_position"));
            }
            cursor.close();

        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return result;
    }

    /**
     * Counts the playlist's rows in tbl_playlist_song, or the history rows for types 2 and 3.
     * Returns 0 on failure.
     */
    public int getSongCount(int id, int type) {
        String SQL_COMMAND = "SELECT COUNT(*) FROM tbl_playlist_song"
                + " WHERE playlist_id = " + id;

        if (type == 2) {
            // The LIMIT applies to the single COUNT row, not to the rows being counted. So the
            // full history size comes back: for example 120 rows gives 120, and the cap below
            // turns it into 50.
            SQL_COMMAND = "SELECT COUNT(*) FROM tbl_playlist_recent ORDER BY viewed_at DESC LIMIT 0, 50";
        } else if (type == 3) {
            SQL_COMMAND = "SELECT COUNT(*) FROM tbl_playlist_recent WHERE no_of_times_views >= 5" + " ORDER BY no_of_times_views DESC , viewed_at DESC LIMIT 0, 50";
        }

        int result = 0;
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(SQL_COMMAND, null);
            if (cursor.moveToFirst()) {
                // Recent and Most Played list at most 50 songs, and count no more.
                result = type == 2 || type == 3 ? Math.min(cursor.getInt(0), 50) : cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return result;
    }

    /**
     * True when tbl_playlist has any row at all, of any type. False on error.
     */
    public boolean hasPlaylists() {
        boolean result;
        String SQL_COMMAND = "SELECT * FROM tbl_playlist";
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(SQL_COMMAND, null);
            result = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            result = false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return result;
    }

    /**
     * Like deletePlaylistSong, it uses the caller's open connection and leaves it open. Errors are
     * printed and reported as false, not thrown.
     */
    public boolean deleteRecentSong(int recentPlaylistId, SQLiteDatabase db) {
        boolean deleteSuccessfull = false;
        try {
            long rowsAffected = db.delete("tbl_playlist_recent", "playlist_recent_id = ? ",
                    new String[]{String.valueOf(recentPlaylistId)});
            if (rowsAffected > 0) {
                deleteSuccessfull = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteSuccessfull;
    }

    /**
     * Checks only whether a matching row exists in the playlist whose id PlaySettings holds now.
     * If no favourites playlist was ever inserted, that id matches nothing here.
     */
    public boolean isFavorite(long songId) {
        boolean result;
        String SQL_COMMAND = "SELECT * FROM tbl_playlist_song"
                + " WHERE playlist_id = " + prefs.getFavouritePlaylistId() + " AND song_id = " + songId;
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(SQL_COMMAND, null);
            result = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            result = false;
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return result;
    }

    /**
     * Records one play of a track. A first play inserts a history row with the track's details and
     * count 1, and later plays update that row's count and times. Example: a song at 4 plays moves
     * to 5 and so enters Most Played.
     */
    public boolean addToRecent(Track track) {
        // Read before opening the connection, because getPlayCount closes the shared one. A result
        // of 0 also stands for a song with no history row.
        int playCount = getPlayCount(track.getId());
        boolean isAdded = false;
        try {
            database = getWritableDatabase();

            long rowId = 0;
            ContentValues contentValues = new ContentValues();

            // A song already in the recent table only gets its counters updated
            if (playCount <= 0) {
                contentValues.put("song_id", track.getId());
                contentValues.put("title", track.getTitle());
                contentValues.put("artist", track.getArtist());
                contentValues.put("data_path", track.getPath());
                contentValues.put("song_image", track.getAlbumArt());
                contentValues.put("added_at", System.currentTimeMillis());
            }

            contentValues.put("no_of_times_views", playCount + 1);
            contentValues.put("viewed_at", System.currentTimeMillis());
            contentValues.put("updated_at", System.currentTimeMillis());

            if (playCount > 0) {
                // update returns the number of rows changed, not a row id, so the single > 0 test
                // below covers both branches.
                rowId = database.update("tbl_playlist_recent", contentValues, "song_id = ? ",
                        new String[]{String.valueOf(track.getId())});
            } else {
                rowId = database.insert("tbl_playlist_recent", null, contentValues);
            }

            if (rowId > 0) {
                isAdded = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return isAdded;
    }

    /**
     * Returns 0 both for a song never played and when the query fails, and addToRecent treats
     * either as a first play.
     */
    public int getPlayCount(long songId) {
        int result = 0;
        String SQL_COMMAND = "SELECT no_of_times_views FROM tbl_playlist_recent WHERE song_id = " + songId;
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(SQL_COMMAND, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("no_of_times_views"));
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return result;
    }

    /**
     * Inserts the four built-in playlists, types 1 to 4, each as a new row. Inserting Favourites
     * also stores its new id in PlaySettings through insertPlaylist.
     */
    public void createDefaultPlaylists() {
        insertPlaylist(new PlaylistEntry("Recently Added", 1));
        insertPlaylist(new PlaylistEntry("Recently Played", 2));
        insertPlaylist(new PlaylistEntry("Most Played", 3));
        insertPlaylist(new PlaylistEntry("Favourites", 4));
    }

    /**
     * Deletes one song row by playlist_song_id, the id getPlaylistSongs puts in a track's play
     * order for non-history types. Unlike deletePlaylistSong, it opens and closes its own
     * connection.
     */
    public boolean removePlaylistSong(int playlistSongId) {
        boolean deleteSuccessfull = false;
        try {
            database = getWritableDatabase();
            long rowsAffected = database.delete("tbl_playlist_song", "playlist_song_id = ? ",
                    new String[]{String.valueOf(playlistSongId)});

            if (rowsAffected > 0) {
                deleteSuccessfull = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return deleteSuccessfull;
    }

    /**
     * Only the given row changes, and no other row in the playlist is shifted to make room.
     * Returns false when no row had that id or the update threw.
     */
    public boolean updateSongPosition(int playlistSongId, int position) {
        boolean updateSuccessfull = false;
        try {
            database = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("song_position", position);
            contentValues.put("updated_at", System.currentTimeMillis());
            long rowsAffected = database.update("tbl_playlist_song", contentValues, "playlist_song_id = ? ",
                    new String[]{String.valueOf(playlistSongId)});

            if (rowsAffected > 0) {
                updateSuccessfull = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return updateSuccessfull;
    }

    /**
     * Builds Track objects for one playlist. Type 1 comes from the application's track list, types
     * 2 and 3 from the history table capped at 50, and other types from the playlist's song rows.
     */
    public ArrayList<Track> getPlaylistSongs(int playlistId, int playlistType) {
        ArrayList<Track> songs = new ArrayList<Track>();

        // Type 1 lists all tracks of the application instead of stored rows
        if (playlistType == 1) {
            // Copying into a new list means the sort below reorders only this result, not the
            // application's own list.
            songs.addAll(GlobalApplication.getTracks());
            // Newest first. Example: tracks added at 200 and 300 sort as 300, then 200.
            Collections.sort(songs, new Comparator<Track>() {
                public int compareByDateAdded(Track a, Track b) {
                    return (b.getDateAdded() > a.getDateAdded() ? 1 : (b.getDateAdded() < a.getDateAdded() ? -1 : 0));
                }

                @Override
                public int compare(Track o1, Track o2) {
                    return compareByDateAdded(o1, o2);
                }
            });

            return songs;
        }

        String SQL_COMMAND;

        if (playlistType == 2) {
            SQL_COMMAND = "SELECT * FROM tbl_playlist_recent ORDER BY viewed_at DESC LIMIT 0, 50";
        } else if (playlistType == 3) {
            SQL_COMMAND = "SELECT * FROM tbl_playlist_recent WHERE no_of_times_views >= 5" + " ORDER BY "
                    + "no_of_times_views DESC , viewed_at DESC LIMIT 0, 50";
        } else if (playlistType == 4) {
            // Favourites carry no positions (addFavorite never sets one), so no ORDER BY is applied.
            SQL_COMMAND = "SELECT * FROM tbl_playlist_song WHERE playlist_id = " + playlistId;
        } else {
            SQL_COMMAND = "SELECT * FROM tbl_playlist_song WHERE playlist_id = " + playlistId +
                    " ORDER BY song_position ASC";
        }

        Cursor cursor = null;
        try {
            database = getWritableDatabase();
            cursor = database.rawQuery(SQL_COMMAND, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Track track = new Track();
                // Play order holds the source row id: playlist_recent_id for history types and
                // playlist_song_id otherwise. These are the ids that deleteRecentSong and
                // removePlaylistSong take.
                track.setPlayOrder(playlistType == 2 || playlistType == 3 ? cursor.getInt(cursor.getColumnIndex("playlist_recent_id")) : cursor.getInt(cursor.getColumnIndex("playlist_song_id")));
                // The playlist id passed in is stored in the track's album id field. For history
                // types this is still the caller's id, since those rows have no playlist_id.
                track.setAlbumId(playlistId);
                track.setId(cursor.getLong(cursor.getColumnIndex("song_id")));
                track.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                track.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                track.setPath(cursor.getString(cursor.getColumnIndex("data_path")));
                track.setAlbumArt(cursor.getString(cursor.getColumnIndex("song_image")));

                if (playlistType == 5) {
                    // For user playlists, song_position is the value that updateSongPosition changes.
                    track.setSongPosition(cursor.getInt(cursor.getColumnIndex("song_position")));
                }

                songs.add(track);
                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return songs;
    }

    public void cleanMissingFiles() {
        Cursor cursor = null;
        try {
            database = getWritableDatabase();
            String selectQuery = "SELECT * FROM tbl_playlist_recent";
            cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("playlist_recent_id"));
                String path = cursor.getString(cursor.getColumnIndex("data_path"));
                boolean exists = !path.equals("") && new File(path.replace("file://", "")).exists();

                if (!exists) {
                    // Deletes through the connection this loop already holds, so the open cursor
                    // keeps working. A delete method that closed the connection would end the scan
                    // here.
                    deleteRecentSong(id, database);
                }

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                database.close();
            }
        }

        // The second pass opens a fresh connection, because the first pass closed its connection
        // in finally.
        try {
            cursor = null;
            database = getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM tbl_playlist_song", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("playlist_song_id"));
                String path = cursor.getString(cursor.getColumnIndex("data_path"));
                boolean exists = !path.equals("") && new File(path.replace("file://", "")).exists();

                if (!exists) {
                    deletePlaylistSong(id, database);
                }

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }
}
