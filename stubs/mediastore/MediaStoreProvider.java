/* Stand-in for the device's media store (host, cannot run here): the content provider behind
 * MediaStore.Audio.Media and MediaStore.Audio.Albums, authority "media", over rows that the start
 * or a test inserts. It is registered by them, never by the app's manifest. */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;

/**
 * Audio rows in an in-memory SQLite table, and the albums as a view grouping them by album id.
 * Queries run for real with the projection, selection and sort order the caller passes.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int ALBUMS = 2;

    private static final String AUDIO_TABLE = "audio";
    private static final String ALBUMS_VIEW = "audio_albums";

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI("media", "external/audio/media", MEDIA);
        matcher.addURI("media", "external/audio/albums", ALBUMS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Runs the query on the audio table or the albums view, exactly as the caller passes it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table;
        switch (matcher.match(uri)) {
            case MEDIA:
                table = AUDIO_TABLE;
                break;
            case ALBUMS:
                table = ALBUMS_VIEW;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * Stores an audio row. Without an album id, the row gets the id of the album of the same
     * name, or the next free id for a new name, as the real store does.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Media.ALBUM_ID)) {
            String album = row.getAsString(Media.ALBUM);
            row.put(Media.ALBUM_ID, DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL((SELECT " + Media.ALBUM_ID + " FROM " + AUDIO_TABLE
                            + " WHERE IFNULL(" + Media.ALBUM + ", '') = ? LIMIT 1), (SELECT IFNULL(MAX("
                            + Media.ALBUM_ID + "), 0) + 1 FROM " + AUDIO_TABLE + "))",
                    new String[]{album == null ? "" : album}));
        }
        long id = db.insert(AUDIO_TABLE, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Null for every URI in this stub, whereas the real media provider gives MIME types for its
     * audio URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes nothing and reports 0, unlike the real media store, which removes the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Changes nothing and reports 0, unlike the real media store, which updates the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * An in-memory database: the audio table, whose rows count as music and are dated now unless
     * told otherwise, and the albums view over its music rows (no album art is stored).
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null name keeps the database in memory, so rows last only as long as this helper,
            // unlike the device's store on disk.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + AUDIO_TABLE + " ("
                    + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Media.TITLE + " TEXT, "
                    + Media.ARTIST + " TEXT, "
                    + Media.ALBUM + " TEXT, "
                    + Media.ALBUM_ID + " INTEGER, "
                    + Media.DATA + " TEXT, "
                    + Media.DURATION + " INTEGER, "
                    + Media.DATE_ADDED + " INTEGER DEFAULT (strftime('%s', 'now')), "
                    + Media.IS_MUSIC + " INTEGER DEFAULT 1, "
                    + Media.SIZE + " INTEGER, "
                    + Media.YEAR + " INTEGER, "
                    + Media.MIME_TYPE + " TEXT)");
            db.execSQL("CREATE VIEW " + ALBUMS_VIEW + " AS SELECT "
                    + Media.ALBUM_ID + " AS " + Albums._ID + ", "
                    + "MIN(" + Media.ALBUM + ") AS " + Albums.ALBUM + ", "
                    + "MIN(" + Media.ARTIST + ") AS " + Albums.ARTIST + ", "
                    + "NULL AS " + Albums.ALBUM_ART + ", "
                    + "MIN(" + Media.YEAR + ") AS " + Albums.FIRST_YEAR + ", "
                    + "COUNT(*) AS " + Albums.NUMBER_OF_SONGS
                    + " FROM " + AUDIO_TABLE + " WHERE " + Media.IS_MUSIC + " = 1"
                    + " GROUP BY " + Media.ALBUM_ID);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
