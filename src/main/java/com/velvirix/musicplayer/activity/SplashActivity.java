/*
 * Launch screen that sizes its views from the screen dimensions, waits one second and checks that
 * audio storage may be read. It then scans the device media store on a background thread before
 * opening HomeActivity. The scan hands album and track lists and the newest track's cover to
 * GlobalApplication and asks PlaylistDatabase to clean up. The scan starts either from the delayed
 * check posted in onStart, when the permission is already granted, or from
 * onRequestPermissionsResult once it is granted. The finished flag and the app-wide splash-visible
 * flag keep it from starting while the splash is hidden or more than once.
 */
package com.velvirix.musicplayer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Album;
import com.velvirix.musicplayer.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {
    /**
     * Milliseconds between the views being set up and the permission check that leads to the scan.
     */
    private static int splashDelay = 1000;
    String tag = "SplashActivity";
    private TextView txt_title1, txt_title2;
    private ImageView img_icon;
    private ProgressBar progress_loading;

    private int screen_width, screen_height, vertical_padding, progress_size, icon_size;
    private Activity activity;

    /**
     * Set once loading starts or the activity is closing; the delayed check does nothing while it
     * is true.
     */
    private boolean finished = false;

    private PlaylistDatabase playlistDatabase;
    private Typeface typeface;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
        finished = false;
        initFields();

        readScreenSize();
        computeDimensions();
        try {
            // Starts the playback service only when no instance exists; failures are ignored and
            // the splash carries on.
            if (MusicService.getInstance() == null) {
                Intent intent = new Intent(activity, MusicService.class);
                activity.startService(intent);
            }
        } catch (Exception e) {
        }
    }

    protected void onStart() {
        super.onStart();
        // Paired with onStop so the delayed check posted by initViews can tell whether the splash
        // is still on screen when it fires.
        GlobalApplication.setSplashVisible(true);
        // Called on every start, so each return to the splash posts a fresh delayed check.
        initViews();
    }

    protected void onStop() {
        super.onStop();
        GlobalApplication.setSplashVisible(false);
    }

    private void initFields() {
        activity = this;
        typeface = DialogUtils.getMediumBoldTypeface(activity);
        playlistDatabase = new PlaylistDatabase(activity);
    }

    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screen_width = size.x;
            screen_height = size.y;
        } else {
            screen_width = display.getWidth(); // deprecated
            screen_height = display.getHeight(); // deprecated
        }
    }

    private void computeDimensions() {
        // Sizes scale with the screen. On a 1080 x 1920 screen the padding is (int)(1920 * 4.166 /
        // 100) = 79, the spinner (int)(1080 * 15.625 / 100) = 168 and the icon 1080 * 25 / 100 =
        // 270 pixels.
        vertical_padding = (int) (screen_height * 4.166 / 100);
        progress_size = (int) (screen_width * 15.625 / 100);
        icon_size = screen_width * 25 / 100;
    }

    private void initViews() {
        img_icon = (ImageView) findViewById(R.id.img_icon);
        img_icon.getLayoutParams().width = icon_size;
        // The height includes the top padding set below, leaving icon_size pixels for the image
        // itself.
        img_icon.getLayoutParams().height = icon_size + vertical_padding;
        img_icon.setPadding(0, vertical_padding, 0, 0);

        txt_title1 = (TextView) findViewById(R.id.txt_title1);
        txt_title1.setTypeface(typeface);
        txt_title1.setPadding(0, (vertical_padding / 2), 0, vertical_padding);
        txt_title2 = (TextView) findViewById(R.id.txt_title2);
        txt_title2.setTypeface(typeface);
        txt_title2.setPadding(0, (vertical_padding / 2), 0, vertical_padding);

        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        progress_loading.getLayoutParams().height = progress_size;
        progress_loading.getLayoutParams().width = progress_size;
        // Kept invisible, while still taking up its space, until startLoading shows it.
        progress_loading.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            // Using handler with postDelayed called runnable run method
            @Override
            public void run() {
                // Does nothing if the splash was stopped within the delay or loading already
                // began; onStart posts a new check when the splash comes back.
                if (GlobalApplication.isSplashVisible()) {
                    if (!finished) {
                        // When the permission is missing this sends the request and returns false;
                        // the scan then starts from onRequestPermissionsResult instead.
                        if (checkStoragePermission()) {
                            startLoading();
                        }
                    }
                }
            }
        }, splashDelay);
    }

    private void startLoading() {
        // A restart during the load posts the check again, and must not start a second load.
        finished = true;
        progress_loading.setVisibility(View.VISIBLE);
        new LoadLibraryTask().execute();
    }

    private void finishActivity() {
        // Also stops a delayed check that is still pending from starting a scan after the user has
        // left.
        finished = true;
        try {
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkStoragePermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 21 is the value onRequestPermissionsResult matches to recognise this
            // request.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 21);
            return false;
        } else {
            return true;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 21) {
            Map<String, Integer> permissionsRequest = new HashMap<String, Integer>();
            // Initialize the map with permissions
            permissionsRequest.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An empty result, as when the request is interrupted, changes nothing and leaves the
            // splash waiting.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    permissionsRequest.put(permissions[i], grantResults[i]);
                if (permissionsRequest.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        startLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                            .show();
                    // Closing sets finished, so no later delayed check can start a scan without
                    // the permission.
                    finishActivity();
                }
            }
        }
    }

    private class LoadLibraryTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            ArrayList<Album> albums = new ArrayList<Album>();
            ArrayList<Album> albumsWithArt = new ArrayList<Album>();
            Cursor c = null;
            final String[] albumCursorColumns = new String[]{
                    MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.FIRST_YEAR,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS};
            try {
                c = activity.getContentResolver().query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        albumCursorColumns, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            final String albumArt = c.getString(c
                                    .getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                            final long albumId = Long.valueOf(c.getString(c
                                    .getColumnIndex(MediaStore.Audio.Albums._ID)));
                            final String album = c.getString(c
                                    .getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
                            final String artist = c.getString(c
                                    .getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
                            final String minyear = c.getString(c
                                    .getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR));
                            final int numSongs = Integer.valueOf(c.getString(c
                                    .getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));

                            albums.add(new Album(albumId, album, albumArt, artist, minyear, numSongs));

                            // Only albums whose art path is non-null, not the text null and not
                            // empty go into the lookup list, each paired with its art.
                            if (albumArt != null && !albumArt.equalsIgnoreCase("null") && !albumArt.equalsIgnoreCase("")) {
                                albumsWithArt.add(new Album(albumId, albumArt));
                            }

                        } while (c.moveToNext());

                        Collections.sort(albums);
                    }
                }
            } catch (Exception e) {
                // A bad row, such as a value that does not parse as a number, ends the scan;
                // albums read so far are still published below and the cursor is closed.
                e.printStackTrace();
            } finally {
                if (c != null)
                {
                    c.close();
                }
            }

            GlobalApplication.setAlbums(albums);

            // Sorted by id with the same comparator the binary search below uses, because that
            // search needs this order.
            Collections.sort(albumsWithArt, new AlbumIdComparator()); // Sort

            ArrayList<Track> tracks = new ArrayList<>();
            String trackCursorColumns[] = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATE_ADDED};
            // Hold the newest DATE_ADDED seen and that track's cover; both are replaced only by a
            // strictly larger date.
            long lastAddedDateAdded = 0;
            String lastAddedArt = "";
            try {
                c = activity.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        trackCursorColumns,
                        "is_music= 1",
                        null,
                        MediaStore.Audio.Media.TITLE + " ASC");
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {

                            final long trackId = Long.valueOf(c.getString(c
                                    .getColumnIndex(MediaStore.Audio.Media._ID)));
                            final long albumId = Long.valueOf(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                            String trackArt = "";
                            // Finds the album's art by id. With lookup ids 3, 7 and 12, album 7
                            // gives index 1 and its art, while album 5 gives a negative index and
                            // the track keeps an empty art string.
                            int index = Collections.binarySearch(albumsWithArt, new Album(albumId, ""), new AlbumIdComparator());
                            if (index >= 0 && index < albumsWithArt.size()) {
                                trackArt = albumsWithArt.get(index).getAlbumArt();
                            }

                            final long dateAdded = Long.valueOf(c.getString(c
                                    .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));

                            tracks.add(new Track(
                                    trackId,
                                    albumId,

                                    c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),

                                    c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),

                                    c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),

                                    c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                                    trackArt, dateAdded
                            ));

                            // With dates 100, 250 and 250 in title order, the first track dated
                            // 250 supplies the cover, because a tie does not replace it.
                            if (dateAdded > lastAddedDateAdded) {
                                lastAddedDateAdded = dateAdded;
                                lastAddedArt = trackArt;
                            }

                        } while (c.moveToNext());

                        Collections.sort(tracks);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }
            // Published even when a query failed, so later screens get whatever was collected,
            // possibly empty lists.
            GlobalApplication.setRecentlyAddedCover(lastAddedArt);
            GlobalApplication.setTracks(tracks);

            // Runs here on the background thread, before onPostExecute opens the home screen.
            playlistDatabase.cleanMissingFiles();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The user left with back while the library loaded.
            if (activity.isFinishing()) {
                return;
            }

            // Finishing the splash after starting HomeActivity means back from the home screen
            // does not return here.
            progress_loading.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            activity.finish();
        }
    }

    class AlbumIdComparator implements Comparator<Album> {
        @Override
        public int compare(Album album1, Album album2) {
            // Orders albums by ascending id; equal ids compare as 0, which is how binarySearch
            // reports a match.
            return (int) (album1.getId() - album2.getId());
        }
    }
}
