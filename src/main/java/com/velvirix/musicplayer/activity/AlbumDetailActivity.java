/*
 * Shows one album passed in the launching intent: a header with its name, artist, description and
 * cover, a list of its songs read from the device's media store, a play-all button, a banner ad
 * and the shared mini player bar. onCreate runs a fixed chain: fields and typefaces, screen size,
 * sizes scaled from it, view binding, then loadAlbumData, which fills the header and starts
 * LoadSongsTask to fill the song list off the main thread. The list, adapter, bottom bar, player
 * bar and this activity sit in static fields so the static refreshPlayerBar and other screens can
 * reach the open instance; onDestroy releases them.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.QueueAdapter;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Album;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumDetailActivity extends SeekProgressActivity implements View.OnClickListener
{
    String tag = "AlbumDetailActivity";
    // Activity
    private static Activity activity;
    private Resources resources;

    // List data
    private ArrayList<Track> songs = new ArrayList<>();
    /**
     * Holds a blank Album from initFields until loadAlbumData replaces it with the intent's album,
     * whose id drives the song query.
     */
    private Album album;
    /**
     * Static because the static refreshPlayerBar hands the screen size to MiniPlayerBar;
     * readScreenSize fills both before any use.
     */
    private static int screenWidth;
    private static int screenHeight;

    // Typeface
    private Typeface titleTypeface, bodyTypeface;
    /**
     * Public and static so other screens can call notifyDataSetChanged on the open album's list;
     * it wraps the same songs list that LoadSongsTask fills, and onDestroy clears it.
     */
    public static QueueAdapter songAdapter;

    // Layout
    private ImageView backButton, coverImage;
    private TextView albumNameText, artistText, descText, alertText, playAllButton;
    private View shadowView;
    private LinearLayout headerLayout, headerBottomLayout, playLayout;
    /**
     * Static so the static refreshPlayerBar can change its padding.
     */
    private static RecyclerView songList;
    private Toolbar toolbar;
    private ProgressBar loadingProgress;

    // Ad layout
    private View adLayout;
    private static View bottomBar;
    private static MiniPlayerBar playerBar;

    // Dimensions
    private static int sidePadding, bottomBarHeight, extraListPadding;
    private int headerPadding, smallPadding, buttonSize, progressSize, textPadding, verticalPadding, shadowHeight, artHeight;

    // Ad helper
    private BannerAdHelper adHelper;

    // Intent Key
    public static String extraAlbumKey = "album";

    public static HomeActivity homeInstance;

    /**
     * Rebuilds the mini player bar on the stored bottom bar and shows it only while the music
     * service has a current song with a nonzero id. When shown, the list's bottom padding is the
     * bar's height plus extraListPadding so the last rows stay above the bar; when hidden, only
     * extraListPadding remains. It needs bindViews to have run, since it uses songList and
     * bottomBar.
     */
    public static void refreshPlayerBar (){
        playerBar = new MiniPlayerBar(screenHeight, screenWidth, activity, bottomBar, activity) {};

        // Set visibility
        if(MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getId() != 0){
            bottomBar.setVisibility(View.VISIBLE);
            // Add padding to Music List
            if(bottomBarHeight == 0){
                // bottomBarHeight is static and starts at 0, so the first time the bar is shown
                // its height is read in a posted Runnable, after layout has measured it; later
                // calls reuse the cached value.
                bottomBar.post(new Runnable() {
                    @Override
                    public void run() {
                        bottomBarHeight = bottomBar.getHeight();
                        songList.setPadding(sidePadding, 0, sidePadding, bottomBarHeight + extraListPadding);
                    }
                });
            } else {
                songList.setPadding(sidePadding, 0, sidePadding, bottomBarHeight + extraListPadding);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
            songList.setPadding(sidePadding, 0, sidePadding, extraListPadding);
        }

    }

    /**
     * Sets the static activity first because the typeface helpers and all later steps use it;
     * clears songs so the list starts empty.
     */
    private void initFields(){
        activity = this;
        resources = this.getResources();

        // Typeface
        titleTypeface = DialogUtils.getTitleTypeface(activity);
        bodyTypeface = DialogUtils.getBodyTypeface(activity);

        songs.clear();
        album = new Album();
    }

    /**
     * Uses Display.getSize from Jelly Bean on and the older getWidth and getHeight before it; both
     * give pixel sizes that computeDimensions scales.
     */
    private void readScreenSize(){
        // Size
        Display display = this.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        else
        {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Every size is a percentage of one screen side, cut to an int: vertical sizes scale with
     * screenHeight, horizontal paddings and square sizes with screenWidth. For 1080 by 1920
     * pixels, textPadding is 7, verticalPadding 39, shadowHeight 199, artHeight 800, headerPadding
     * 16, smallPadding 33, sidePadding 50, buttonSize 118 and progressSize 168.
     */
    private void computeDimensions(){
        textPadding = (int)((screenHeight * 0.416) / 100);
        verticalPadding = (int)((screenHeight * 2.083)/ 100);
        shadowHeight = (int)((screenHeight * 10.412)/ 100);
        artHeight = (int)((screenHeight * 41.667)/ 100);
        headerPadding = (int)((screenWidth * 1.563)/ 100);
        smallPadding = (int)((screenWidth * 3.125)/ 100);
        sidePadding = (int)((screenWidth * 4.688)/ 100);
        buttonSize = (int)((screenWidth * 10.938)/ 100);
        progressSize = (int)((screenWidth * 15.625)/ 100);
    }

    /**
     * Looks up each view and applies the computed sizes, so it must run after computeDimensions;
     * it also creates songAdapter over the still empty songs list, which LoadSongsTask later fills
     * in place.
     */
    private void bindViews() {

        // Header image
        coverImage = (ImageView) findViewById(R.id.img_icon);
        coverImage.getLayoutParams().height = artHeight;

        headerBottomLayout = (LinearLayout) findViewById(R.id.layout_header_bottom);
        headerBottomLayout.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);

        // Txt artist
        artistText = (TextView) findViewById(R.id.txt_artists);
        artistText.setTypeface(bodyTypeface);

        // Description
        descText = (TextView) findViewById(R.id.txt_desc);
        descText.setTypeface(bodyTypeface);
        descText.setPadding(0, textPadding, 0, 0);

        // Shadow
        shadowView = findViewById(R.id.view_shadow);
        shadowView.getLayoutParams().height = shadowHeight;

        // Header layout
        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        headerLayout.setPadding(headerPadding, verticalPadding, headerPadding, verticalPadding);

        // Back Button
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.getLayoutParams().width = buttonSize;
        backButton.getLayoutParams().height = buttonSize;
        backButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        backButton.setOnClickListener(this);

        // Txt Album Name
        albumNameText = (TextView) findViewById(R.id.txt_album_name);
        albumNameText.setTypeface(titleTypeface);
        albumNameText.setPadding(smallPadding, 0, smallPadding, 0);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Fits the back button plus vertical padding above and below: 118 + 2 × 39 = 196 pixels on
        // a 1080 by 1920 screen.
        toolbar.getLayoutParams().height = buttonSize + (2 * verticalPadding);

        // Play Layout
        playLayout = (LinearLayout) findViewById(R.id.layout_play);
        playLayout.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);

        // Play Button
        playAllButton = (TextView) findViewById(R.id.btn_play_all);
        playAllButton.setTypeface(titleTypeface);
        playAllButton.setPadding(smallPadding, textPadding, smallPadding, textPadding);
        playAllButton.setOnClickListener(this);

        // Loading Progress
        loadingProgress = (ProgressBar) findViewById(R.id.progress_loading);
        loadingProgress.getLayoutParams().height = progressSize;
        loadingProgress.getLayoutParams().width = progressSize;

        // Alert Text
        alertText = (TextView) findViewById(R.id.txt_alert);
        alertText.setPadding(sidePadding, 0, sidePadding, 0);
        alertText.setTypeface(bodyTypeface);
        alertText.setVisibility(View.GONE);

        // List View
        songList = (RecyclerView) findViewById(R.id.list_album_songs);
        // Bottom padding starts at 0; refreshPlayerBar sets it once the player bar's state is
        // known.
        songList.setPadding(sidePadding, 0, sidePadding, 0);
        songList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerItem = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItem.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        songList.addItemDecoration(dividerItem);

        songAdapter = new QueueAdapter(songs, activity, resources, screenHeight, screenWidth, titleTypeface, bodyTypeface, false, 1);
        songList.setAdapter(songAdapter);

        // Bottom Bar
        bottomBar = findViewById(R.id.layout_bottom);

        // Ad layout
        adLayout = findViewById(R.id.layout_ad);
        adHelper = new BannerAdHelper(
                activity, resources, adLayout);
    }

    /**
     * Shows only the progress spinner while loading; onPostExecute of LoadSongsTask decides which
     * of the list, play row and alert appear afterwards.
     */
    private void loadAlbumData(){
        songs.clear();
        loadingProgress.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
        songList.setVisibility(View.GONE);
        playLayout.setVisibility(View.INVISIBLE);

        // Get Intent data
        try{
            // A failed read is only printed, leaving album as the blank one from initFields.
            album = (Album) getIntent().getExtras().getSerializable(extraAlbumKey);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Update album info
        albumNameText.setText(album.getName());
        // A null or empty artist falls back to the unknown-artist string.
        artistText.setText((album.getArtist() != null && !album.getArtist().equals("")) ? album.getArtist() : resources.getString(R.string.artist_unknown));
        // A description gets a song-count suffix unless the count is 0, for example "Rock | 12
        // songs"; a null or empty description shows the unknown-artist string instead.
        descText.setText((album.getDescription() != null && !album.getDescription().equals(""))? (album.getDescription()
                + ((album.getSongCount() == 0) ? "" : (" | " + album.getSongCount() + " songs"))) : resources.getString(R.string.artist_unknown));

        // A null value, an empty one or the literal text null in any case counts as no art and
        // leads to the bundled placeholder image.
        if(album.getAlbumArt() != null && !album.getAlbumArt().equalsIgnoreCase("null") && !album.getAlbumArt().equalsIgnoreCase("")){
            ImageLoader.with(activity).load(album.getAlbumArt()).placeholder(R.drawable.large_no_image).into(coverImage);
        } else {
            coverImage.setImageResource(R.drawable.large_no_image);
        }

        // The task's background step appends to songs, the same list the adapter already holds.
        new LoadSongsTask().execute();
    }

    /**
     * The slide transition is set right after finish so this screen's exit uses it.
     */
    private void finishWithAnimation(){
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithAnimation();
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            finishWithAnimation();
        }
        // Does nothing when the list is empty. Otherwise starts the first song through
        // DialogUtils.playTrackAt, then sets a fresh Track built from it as the service's current
        // song and plays its path.
        if(v == playAllButton){
            if(songs.size() > 0){
                DialogUtils.playTrackAt(0, 1, songs, false);
                Track track = songs.get(0);
                MusicService.getInstance().setCurrentSong(new Track(track.getId(), track.getTitle(), track.getArtist(), track.getPath(), track.getAlbumArt(), 0, 3));
                MusicService.getInstance().playSource(track.getPath(), track.getId());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set content view
        setContentView(R.layout.activity_album_detail);

        // Order matters. Dimensions need the screen size, views need dimensions, the album load
        // needs bound views, and refreshPlayerBar needs songList and bottomBar.
        initFields();
        readScreenSize();
        computeDimensions();
        bindViews();
        loadAlbumData();
        refreshPlayerBar();
    }

    @Override
    public void onDestroy() {
        if(adHelper != null){
            adHelper.destroy();
        }
        // The statics let go of this screen, unless a newer one has taken them.
        if(activity == this){
            activity = null;
            songAdapter = null;
            songList = null;
            bottomBar = null;
            playerBar = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the album's music tracks from the external media store on a worker thread, then
     * updates the views on the main thread.
     */
    private class LoadSongsTask extends AsyncTask<Void, Track, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                // Selects only rows flagged as music whose album id equals this album's id, with
                // the id joined into the SQL text.
                String where = MediaStore.Audio.Media.IS_MUSIC + "= 1 AND " + MediaStore.Audio.Media.ALBUM_ID + " = " + album.getId();
                String[] projection = new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID };

                // Rows come back sorted by title, and each Track gets the album's art path because
                // the projection has no art column.
                cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, null, MediaStore.Audio.Media.TITLE + " ASC");

                if (cursor != null) {
                    if(cursor.moveToFirst()) {
                        do {
                            songs.add(new Track(Long.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))),
                                    Long.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))),
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                                    album.getAlbumArt()));
                        } while (cursor.moveToNext());
                        // Sorts again by Track's own compareTo after all rows are added.
                        Collections.sort(songs);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); } finally {
                // Closed in finally so a failed read still releases the cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A screen closed before its songs arrive has let go of its views.
            if(isDestroyed()){
                return;
            }
            // Runs on the main thread after every row is in, so the adapter learns of the whole
            // list in one change.
            songAdapter.notifyDataSetChanged();

            // An empty result, including one from a failed query, shows the alert text and hides
            // the play row.
            if(songs.size() > 0){
                songList.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            } else {
                alertText.setVisibility(View.VISIBLE);
                songList.setVisibility(View.GONE);
                playLayout.setVisibility(View.INVISIBLE);
            }
            loadingProgress.setVisibility(View.GONE);
        }
    }
}
