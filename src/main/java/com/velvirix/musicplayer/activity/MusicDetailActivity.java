/*
 * Shows the track MusicService is playing, with its art, title, artist and progress, plus controls
 * for play, skip, seek, shuffle, repeat, favorite, volume, equalizer, playlists and the queue.
 * onCreate starts the service when there is no instance and polls until one exists, then runs
 * handleViewIntent, bindViews and bindCurrentSong in that order; onNewIntent repeats the same
 * three calls. Changes reach the screen in two ways: a PlaybackListener registered with the
 * service rebinds or refreshes the views on each state change, and a background ProgressTask ticks
 * once per second to move the seek bar. closeScreen clears both. onDestroy stops the task, clears
 * the listener while its type is still 1, and releases the banner and native ad objects; the
 * native ad container is shown or hidden as the play state changes.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.QueueAdapter;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.listener.PlaybackListener;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.settings.PlaySettings;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;
import com.velvirix.musicplayer.widget.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
 * Activity is used to show the current song with all the controls required
 * to play music and to change shuffle, repeat mode
 */
public class MusicDetailActivity extends Activity implements OnClickListener,
        OnSeekBarChangeListener {

    /**
     * The same object as this, kept so inner classes and helper calls can pass the screen as a
     * Context or Activity.
     */
    private Activity activity;

    //layouts
    private LinearLayout headerLayout, detailLayout, songDetailLayout,
            actionLayout, bottomLayout, controllerLayout, volumeLayout;

    private FrameLayout queueFrame;

    //header
    private ImageView backButton, equalizerButton, infoButton, addButton;
    private TextView headerText;

    //song detail
    private ImageView songIcon;
    private TextView songNameText, artistText, seekStartText, seekEndText;
    private SeekBar seekBar;

    //action
    private ImageView queueButton, favoriteButton, volumeButton;
    private SeekBar volumeSeekBar;
    private TextView volumeText;

    //playing controller
    private ImageView shuffleButton, prevButton, playButton, nextButton,
            repeatButton;

    //queue detail
    private FastScrollRecyclerView queueList;
    private QueueAdapter queueAdapter;

    private PlaySettings playerPrefs;
    private PlaylistDatabase favoriteStore;

    /**
     * Set to the screen being created in initialize, so a newer screen overwrites it.
     */
    private static MusicDetailActivity instance = null;
    /**
     * Static link set from outside this class. The info button copies it to SongDetailActivity and
     * asks it to show an ad when one is due. It may be null, which that button checks.
     */
    public static HomeActivity homeActivity = null;
    private Resources resources;

    private ProgressTask progressTask;
    /**
     * Stop flag shared with the background loop in ProgressTask. cancelProgressTask sets it, and
     * bindCurrentSong clears it before starting a fresh task.
     */
    private boolean progressStopped = false;

    /**
     * Id of the track last bound by bindCurrentSong, 0 until one is bound. The playback listener
     * compares it with the service's current id to choose between a full rebind and an icon
     * refresh, and the info button sends it to the detail screen.
     */
    private long currentSongId = 0;

    /**
     * Filled in pixels by readScreenSize before computeSizes, which derives every spacing and
     * button size from them.
     */
    private int screenWidth, screenHeight;
    private Typeface titleFont, bodyFont;

    private View adLayout;
    private BannerAdHelper bannerAdController;
    /**
     * Replaced on each loadNativeAd call. The earlier instance is destroyed first.
     */
    private NativeAd nativeAd;

    private Animation fadeIn, fadeOut, fadeInSlow, fadeOutSlow,
            growIn, growOut;

    private AudioManager audioManager;

    //computed size
    private int smallSpacing, iconPadding, sidePadding, largePadding,
            headerButtonSize, iconSize, playButtonSize, tinySpacing,
            smallVerticalSpace, verticalSpacing, largeVerticalSpacing;

    //track queue list status
    private boolean queueShown = false;
    /**
     * True once the native ad container has been revealed after a pause. The next play state 1
     * hides the container, requests a fresh ad and clears this flag.
     */
    private boolean nativeAdShown = false;

    private LinearLayout nativeAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_music_detail);

        // initialize loads the fonts, animations and audio manager that bindViews uses. The screen
        // size is then read, and sizes computed from it, before any view is bound.
        initialize();

        readScreenSize();
        computeSizes();

        // bindViews builds the queue adapter from the service's queue, so the three binding calls
        // run only after MusicService.getInstance() returns an object.
        if (MusicService.getInstance() == null) {
            try {
                if (MusicService.getInstance() == null) {
                    Intent musicServiceIntent = new Intent(activity, MusicService.class);
                    // Any exception from starting the service is swallowed. The delayed check
                    // below keeps looking for an instance regardless.
                    activity.startService(musicServiceIntent);
                }
            } catch (Exception e) {
            }
            // give the service time to start before binding the views, waiting on while it is not
            // created yet
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Re-posts this same Runnable every 500 ms while there is no instance. It
                    // stops once the screen is finishing, so a closed screen never binds.
                    if (MusicService.getInstance() == null) {
                        if (!isFinishing()) {
                            new Handler().postDelayed(this, 500);
                        }
                        return;
                    }
                    // Same order as the else branch: the opened file becomes the current song
                    // first, so bindCurrentSong shows that file rather than the track that was
                    // playing before.
                    handleViewIntent();
                    bindViews();
                    bindCurrentSong();
                }
            }, 500);
        } else {
            handleViewIntent();
            bindViews();
            bindCurrentSong();
        }
    }

    private void initialize() {

        activity = MusicDetailActivity.this;
        instance = MusicDetailActivity.this;
        resources = getResources();

        playerPrefs = new PlaySettings(activity);
        favoriteStore = new PlaylistDatabase(activity);

        titleFont = DialogUtils.getTitleTypeface(activity);
        bodyFont = DialogUtils.getBodyTypeface(activity);

        // The six animations are shared objects, and animationListener tells them apart by
        // identity, so each must stay its own instance.
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeInSlow = AnimationUtils.loadAnimation(activity, R.anim.fade_in_slow);
        fadeOutSlow = AnimationUtils.loadAnimation(activity, R.anim.fade_out_slow);
        growIn = AnimationUtils.loadAnimation(activity, R.anim.grow_in);
        growOut = AnimationUtils.loadAnimation(activity, R.anim.grow_out);

        progressStopped = false;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        queueShown = false;
    }

    /**
     * Runs when this screen, already open, receives another intent. It repeats the whole binding
     * sequence of onCreate, calling the service directly without the polling wait.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleViewIntent reads getIntent(): the new intent replaces the one the screen was
        // opened with, so a later open (the notification's) does not replay an opened file.
        setIntent(intent);

        handleViewIntent();
        bindViews();
        bindCurrentSong();
    }

    /*
     * Play the audio file this activity was opened with
     */
    private void handleViewIntent() {

        try {
            // Only ACTION_VIEW intents do anything here. For any other action the method returns
            // without touching playback.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

                // Limits the lookup to rows MediaStore marks as music. A file at that path without
                // the music mark matches nothing and ends in the error toast below.
                String selection = MediaStore.Audio.Media.IS_MUSIC + "= 1";

                final String[] columns = new String[]{
                        BaseColumns._ID, // index 0
                        MediaStore.Audio.AudioColumns.TITLE, // index 1
                        MediaStore.Audio.AudioColumns.ARTIST, // index 2
                        MediaStore.Audio.AudioColumns.DATA, // index 3
                        MediaStore.Audio.AudioColumns.DURATION, // index 4
                        MediaStore.Audio.AudioColumns.ALBUM_ID, // index 5
                        MediaStore.Audio.AudioColumns.DATE_ADDED}; // index 6

                String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC";
                Track newTrack = null;

                Cursor cursor = null;
                try {
                    // Looks for the row whose DATA column equals the path part of the intent's
                    // URI, passed as a selection argument. An intent with no data throws here, and
                    // the catch leaves newTrack null, so the user sees the error toast.
                    cursor = activity.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            columns,
                            selection + " AND " + MediaStore.Audio.AudioColumns.DATA + " = ?",
                            new String[]{getIntent().getData().getPath()},
                            sortOrder);

                    if (cursor != null && cursor.moveToFirst()) {

                        // ALBUM_ID is read as a string and parsed into a long. It keys the second
                        // query, into the albums table.
                        long albumId = Long.valueOf(cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                        // Looks up the album's art by the numeric id. When no album row is found,
                        // albumArt stays empty and bindCurrentSong later shows the placeholder
                        // image.
                        Cursor albumCoverCursor = activity.getContentResolver().query(
                                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Audio.Media._ID,
                                        MediaStore.Audio.Albums.ALBUM_ART,
                                        MediaStore.Audio.Albums.ALBUM},
                                MediaStore.Audio.Media._ID + "=" + albumId,
                                null,
                                null);
                        String albumArt = "";
                        if (albumCoverCursor != null && albumCoverCursor.moveToFirst()) {
                            albumArt = albumCoverCursor.getString(albumCoverCursor.
                                    getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
                        }
                        if (albumCoverCursor != null) {
                            albumCoverCursor.close();
                        }
                        long dateAdded = Long.valueOf(cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));

                        // Built from the first matching row only. With the title sort, that is the
                        // alphabetically first title when several rows share the path.
                        newTrack = new Track(
                                Long.valueOf(cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID))),
                                Long.valueOf(cursor
                                .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))),
                                cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                                cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                                cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                                cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                                albumArt, dateAdded);
                    }
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                // The track goes through the normal play path as a one-item list: index 0, playAll
                // off, source id 3. The same source id 3 is given to the Track set as current
                // below.
                if (newTrack != null) {

                    ArrayList<Track> tracks = new ArrayList<Track>();
                    tracks.add(newTrack);

                    int playIndex = 0;
                    boolean playAll = false;
                    int sourceId = 3;
                    DialogUtils.playTrackAt(playIndex, sourceId, tracks, playAll);

                    //update queue
                    MusicService.getInstance().setCurrentSong(new Track(
                            newTrack.getId(),
                            newTrack.getTitle(),
                            newTrack.getArtist(),
                            newTrack.getPath(),
                            newTrack.getAlbumArt(),
                            0, 3));
                    // The current song is set before playSource, so later reads of getCurrentSong
                    // see the opened file.
                    MusicService.getInstance().playSource(newTrack.getPath(), newTrack.getId());
                } else {
                    // Reached when no row matched the path or the query threw.
                    Toast.makeText(activity, resources
                            .getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a null MusicService instance when the current song is
            // set, is printed and swallowed, so the binding calls after this still run.
            e.printStackTrace();
        }
    }

    /*
     * Bind the views and bind the various listener
     */
    private void bindViews() {

        // Finds each view and sizes it from the computed fields, so computeSizes must have run
        // first. It runs again on every new intent, finding the same views again and replacing the
        // adapter, the banner helper and the native ad.
        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        headerLayout.setPadding(smallSpacing, smallVerticalSpace,
                smallSpacing, smallVerticalSpace);

        /////header
        backButton = (ImageView) findViewById(R.id.img_back);
        // Header buttons are square, with width and height both headerButtonSize. On a 1080 px
        // wide screen that is 128 px, with 33 px of padding on each side.
        backButton.getLayoutParams().width = headerButtonSize;
        backButton.getLayoutParams().height = headerButtonSize;
        backButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        backButton.setOnClickListener(this);

        headerText = (TextView) findViewById(R.id.txt_header);
        headerText.setTypeface(titleFont);
        headerText.setPadding(smallSpacing, 0, 0, 0);

        equalizerButton = (ImageView) findViewById(R.id.img_equalizer);
        equalizerButton.getLayoutParams().width = headerButtonSize;
        equalizerButton.getLayoutParams().height = headerButtonSize;
        equalizerButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        equalizerButton.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.img_add);
        addButton.getLayoutParams().width = headerButtonSize;
        addButton.getLayoutParams().height = headerButtonSize;
        addButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        addButton.setOnClickListener(this);

        infoButton = (ImageView) findViewById(R.id.img_info);
        infoButton.getLayoutParams().width = headerButtonSize;
        infoButton.getLayoutParams().height = headerButtonSize;
        infoButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        infoButton.setOnClickListener(this);

        /////details
        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);

        songDetailLayout = (LinearLayout) findViewById(R.id.layout_song_detail);
        songDetailLayout.setPadding(largePadding, 0, largePadding, 0);

        songIcon = (ImageView) findViewById(R.id.img_icon);
        songNameText = (TextView) findViewById(R.id.txt_song_name);
        songNameText.setTypeface(titleFont);
        songNameText.setPadding(0, smallVerticalSpace, 0, tinySpacing);

        artistText = (TextView) findViewById(R.id.txt_artist);
        artistText.setTypeface(bodyFont);
        artistText.setPadding(0, 0, 0, tinySpacing);

        actionLayout = (LinearLayout) findViewById(R.id.layout_action);
        actionLayout.setPadding(sidePadding, 0, sidePadding, 0);

        queueButton = (ImageView) findViewById(R.id.img_queue);
        queueButton.getLayoutParams().width = iconSize;
        queueButton.getLayoutParams().height = iconSize;
        queueButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        queueButton.setOnClickListener(this);

        favoriteButton = (ImageView) findViewById(R.id.img_favorite);
        favoriteButton.getLayoutParams().width = iconSize;
        favoriteButton.getLayoutParams().height = iconSize;
        favoriteButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        favoriteButton.setOnClickListener(this);

        volumeButton = (ImageView) findViewById(R.id.img_volume);
        volumeButton.getLayoutParams().width = iconSize;
        volumeButton.getLayoutParams().height = iconSize;
        volumeButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        volumeButton.setOnClickListener(this);

        volumeLayout = (LinearLayout) findViewById(R.id.layout_volume);
        volumeLayout.getLayoutParams().height = iconSize;
        // The volume strip fills the row beside the volume icon. With a 1080 px width: 1080 - 135
        // - 50 - 33 = 862 px.
        volumeLayout.getLayoutParams().width = screenWidth - iconSize
                - sidePadding - iconPadding;

        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
        // The bar's range is the music stream's own maximum step count, so a progress value can be
        // passed straight to setStreamVolume.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(this);

        volumeText = (TextView) findViewById(R.id.txt_volume);
        volumeText.setTypeface(titleFont);
        volumeText.setPadding(sidePadding, 0, largePadding, 0);
        volumeText.setText("" + volumeSeekBar.getProgress());

        // A volume of 0 or less shows the muted icon. syncVolume and onProgressChanged repeat this
        // same rule.
        if (volumeSeekBar.getProgress() <= 0) {
            volumeButton.setImageResource(R.drawable.volume_off);
        } else {
            volumeButton.setImageResource(R.drawable.volume);
        }

        /////bottom controller
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        bottomLayout.setPadding(sidePadding, verticalSpacing, sidePadding, 0);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        seekStartText = (TextView) findViewById(R.id.seek_start);
        seekStartText.setTypeface(bodyFont);
        seekStartText.setPadding(iconPadding, smallVerticalSpace, 0, 0);

        seekEndText = (TextView) findViewById(R.id.seek_end);
        seekEndText.setTypeface(bodyFont);
        seekEndText.setPadding(0, smallVerticalSpace, iconPadding, 0);

        controllerLayout = (LinearLayout) findViewById(R.id.layout_controller);
        controllerLayout.setPadding(sidePadding, verticalSpacing - smallVerticalSpace,
                sidePadding, largeVerticalSpacing * 2);

        shuffleButton = (ImageView) findViewById(R.id.img_shuffle);
        // Shuffle and repeat are drawn smallSpacing pixels smaller than the skip buttons. The play
        // button uses the larger playButtonSize, minus the same amount.
        shuffleButton.getLayoutParams().width = iconSize - smallSpacing;
        shuffleButton.getLayoutParams().height = iconSize - smallSpacing;
        shuffleButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        shuffleButton.setOnClickListener(this);

        prevButton = (ImageView) findViewById(R.id.img_play_prev);
        prevButton.getLayoutParams().width = iconSize;
        prevButton.getLayoutParams().height = iconSize;
        prevButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        prevButton.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.img_play);
        playButton.getLayoutParams().width = playButtonSize - smallSpacing;
        playButton.getLayoutParams().height = playButtonSize - smallSpacing;
        playButton.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
        playButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.img_play_next);
        nextButton.getLayoutParams().width = iconSize;
        nextButton.getLayoutParams().height = iconSize;
        nextButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        nextButton.setOnClickListener(this);

        repeatButton = (ImageView) findViewById(R.id.img_repeat);
        repeatButton.getLayoutParams().width = iconSize - smallSpacing;
        repeatButton.getLayoutParams().height = iconSize - smallSpacing;
        repeatButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        repeatButton.setOnClickListener(this);

        /////queue list
        queueFrame = (FrameLayout) findViewById(R.id.frame_list);

        queueList = (FastScrollRecyclerView) findViewById(R.id.list_current_queue);
        queueList.setPadding(sidePadding, 0, sidePadding, 0);
        queueList.setFastScrollPadding(smallSpacing, largeVerticalSpacing * 2,
                smallSpacing, smallVerticalSpace * 2);
        queueList.setBubbleVisibility(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        queueList.setLayoutManager(layoutManager);

        DividerItemDecoration recycleDivider = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        recycleDivider.setDrawable(ContextCompat.getDrawable(activity,
                R.drawable.recycle_divider));
        // A new intent binds the views again, and the list keeps its first divider.
        if (queueList.getItemDecorationCount() == 0) {
            queueList.addItemDecoration(recycleDivider);
        }

        //adapter
        queueAdapter = new QueueAdapter(MusicService.getInstance().getQueue(),
                activity, resources, screenHeight, screenWidth,
                titleFont, bodyFont, true, MusicService.getInstance().getSourceId());
        queueList.setAdapter(queueAdapter);

        // Each bind starts with the details showing and the queue hidden, so queueShown is reset
        // to match.
        queueFrame.setVisibility(View.INVISIBLE);
        queueShown = false;

        // One shared listener handles all six animations and switches visibility at their start or
        // end.
        fadeIn.setAnimationListener(animationListener);
        fadeOut.setAnimationListener(animationListener);
        fadeInSlow.setAnimationListener(animationListener);
        fadeOutSlow.setAnimationListener(animationListener);
        growIn.setAnimationListener(animationListener);
        growOut.setAnimationListener(animationListener);

        ////ad
        adLayout = findViewById(R.id.layout_ad);
        // The earlier banner helper is destroyed before a new one takes over the same layout, so a
        // rebind leaves only the newest helper.
        if (bannerAdController != null) {
            bannerAdController.destroy();
        }
        bannerAdController = new BannerAdHelper(activity,
                resources, adLayout);

        // Every bind clears the shown flag and requests a new native ad.
        nativeAdShown = false;
        loadNativeAd();

        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
    }

    /*
     * Update the play button as per the state
     */
    private void updatePlayIcon(boolean fromStateChange) {
        // Play state 1 shows the pause icon and hides the ad container. States 2 and 3 show the
        // play icon, and any other state leaves both the button and the container as they are. The
        // container is revealed only when fromStateChange is true, so a plain rebind never reveals
        // it. After a reveal, the next state 1 requests a replacement ad and clears the flag, so
        // each reveal is followed by one new request.
        switch (MusicService.getInstance().getCurrentSong().getPlayState()) {

            case 1:
                playButton.setImageResource(R.drawable.row_pause);
                nativeAdContainer.setVisibility(View.GONE);
                if (nativeAdShown) {
                    loadNativeAd();
                    nativeAdShown = false;
                }
                break;
            case 2:
            case 3:
                playButton.setImageResource(R.drawable.row_play);
                if (fromStateChange) {
                    nativeAdShown = true;
                    nativeAdContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Fade-ins make their view visible at the start and fade-outs hide it only at the end, so the
     * view stays on screen for the whole animation. growIn also removes the volume strip. growOut
     * leaves the queue INVISIBLE rather than GONE, the same state bindViews sets.
     */
    AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == fadeIn) {
                volumeLayout.setVisibility(View.VISIBLE);
            }
            if (animation == fadeInSlow) {
                detailLayout.setVisibility(View.VISIBLE);
            }
            if (animation == growIn) {
                queueFrame.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == fadeOut) {
                volumeLayout.setVisibility(View.GONE);
            }
            if (animation == fadeOutSlow) {
                detailLayout.setVisibility(View.GONE);
            }
            if (animation == growOut) {
                queueFrame.setVisibility(View.INVISIBLE);
            }
        }
    };

    ///change icon image and colour
    @SuppressWarnings("deprecation")
    private void setFavoriteIcon(boolean isFavorite) {
        // Each branch sets the image and the tint together, so the icon never keeps the color of
        // the other state.
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.favorite_fill);
            favoriteButton.setColorFilter(resources.getColor(R.color.colorimageblue), PorterDuff.Mode.SRC_ATOP);
        } else {
            favoriteButton.setImageResource(R.drawable.favorite);
            favoriteButton.setColorFilter(resources.getColor(R.color.colorimage), PorterDuff.Mode.SRC_ATOP);
        }
    }

    ///update sizes as per the screen width and height
    /// for better view on table to mobile(small and large)
    @SuppressWarnings("deprecation")
    private void readScreenSize() {
        // Reads the display size in pixels, using Display.getSize on API 16 and above and the
        // deprecated getters below that.
        Display display = getWindowManager().getDefaultDisplay();
        int deviceVersion = Build.VERSION.SDK_INT;
        if (deviceVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    private void computeSizes() {
        // Each size is a fixed percentage of the screen, truncated to int: vertical values come
        // from the height, horizontal ones from the width. For 1080 x 1920 this gives tinySpacing
        // 7, smallVerticalSpace 20, verticalSpacing 60, largeVerticalSpacing 79, smallSpacing 16,
        // iconPadding 33, sidePadding 50, largePadding 84, headerButtonSize 128, iconSize 135 and
        // playButtonSize 202.
        tinySpacing = (int) (screenHeight * 0.416 / 100);
        smallVerticalSpace = (int) (screenHeight * 1.042 / 100);
        verticalSpacing = (int) (screenHeight * 3.125 / 100);
        largeVerticalSpacing = (int) (screenHeight * 4.166 / 100);
        smallSpacing = (int) (screenWidth * 1.563 / 100);
        iconPadding = (int) (screenWidth * 3.125 / 100);
        sidePadding = (int) (screenWidth * 4.688 / 100);
        largePadding = (int) (screenWidth * 7.813 / 100);
        headerButtonSize = (int) (screenWidth * 11.875 / 100);
        iconSize = (int) (screenWidth * 12.5 / 100);
        playButtonSize = (int) (screenWidth * 18.75 / 100);
    }

    //Update the UI as per the response from the music service
    PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onStateChanged(int state) {

            // State 0 closes the screen only when nothing is left to show: no service, no current
            // song, or an id of 0. State 0 with a valid song falls through to the refresh branch.
            // Exceptions from closing are swallowed.
            if (state == 0 && (MusicService.getInstance() == null
                    || MusicService.getInstance().getCurrentSong() == null
                    || MusicService.getInstance().getCurrentSong().getId() == 0)) {
                try {
                    closeScreen();
                } catch (Exception e) {
                }
            } else {
                // A new track id triggers a full rebind, which resets the progress, icons and
                // task. The same id only refreshes the play icon, passing true so that a pause can
                // reveal the ad container.
                if (currentSongId != MusicService.getInstance().getCurrentSong().getId()) {
                    bindCurrentSong();
                } else {
                    updatePlayIcon(true);
                }

                // The queue list is refreshed for every state that does not close the screen.
                queueAdapter.notifyDataSetChanged();

                // States 1 and 2 also show an error toast after the refresh. Other states show
                // none.
                switch (state) {
                    case 1:
                        Toast.makeText(activity, resources
                                .getString(R.string.msg_error_while_playing_song), Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(activity, resources
                                .getString(R.string.msg_error_no_song), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    /*
     * Bind the current song view
     */
    private void bindCurrentSong() {

        // Needs a service, a current song and a non-zero id. Without them the screen closes
        // instead.
        if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null
                &&
                MusicService.getInstance().getCurrentSong().getId() != 0) {

            // Stored first so the playback listener can tell this track apart from the next one.
            currentSongId = MusicService.getInstance().getCurrentSong().getId();

            // Progress and times start at zero. ProgressTask fills in real values on its first
            // tick.
            seekBar.setProgress(0);
            seekStartText.setText("00:00");
            seekEndText.setText("00:00");

            // Registers this screen's listener with type 1 on every bind. onDestroy removes it
            // only while the service still reports type 1.
            MusicService.getInstance().setPlaybackListener(playbackListener, 1);

            // A null, empty or literal "null" art path falls back to the placeholder. Otherwise
            // the image loader shows the placeholder while the art loads.
            if (MusicService.getInstance().getCurrentSong().getAlbumArt() != null && !MusicService.getInstance()
                    .getCurrentSong().getAlbumArt().equalsIgnoreCase("null") && !MusicService.getInstance()
                    .getCurrentSong().getAlbumArt().equalsIgnoreCase("")) {

                ImageLoader.with(activity)
                        .load(MusicService.getInstance().getCurrentSong().getAlbumArt())
                        .placeholder(R.drawable.large_no_image)
                        .into(songIcon);
            } else {
                songIcon.setImageResource(R.drawable.large_no_image);
            }
            songNameText.setText(MusicService.getInstance().getCurrentSong().getTitle());
            // Marquee scrolling needs the view selected and single-line, so a long title scrolls
            // instead of being cut off.
            songNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            songNameText.setSelected(true);
            songNameText.setSingleLine(true);

            // A null or empty artist is shown as the artist_unknown string.
            artistText.setText((MusicService.getInstance().getCurrentSong().getArtist() != null
                    && !MusicService.getInstance().getCurrentSong().getArtist().equals("")) ?
                    MusicService.getInstance().getCurrentSong().getArtist()
                    : resources.getString(R.string.artist_unknown));

            // Passes false, so binding never reveals the ad container; only a later state change
            // can.
            updatePlayIcon(false);

            ////update icon
            updateShuffleIcon();
            updateRepeatIcon();
            // The favorite state is read from the database by track id, so the icon matches the
            // newly bound track.
            setFavoriteIcon(favoriteStore.isFavorite(MusicService.getInstance().getCurrentSong().getId()));

            //////progress task
            cancelProgressTask();
            // cancelProgressTask, just above, sets the flag. It is cleared only after that call,
            // because a new task would otherwise stop at its first check.
            progressStopped = false;
            progressTask = new ProgressTask();
            // Runs on the thread pool executor, in parallel, rather than queued behind other
            // AsyncTasks on the default serial executor.
            progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            closeScreen();
        }
    }

    private void updateShuffleIcon() {
        if (playerPrefs.isShuffle()) {
            shuffleButton.setImageResource(R.drawable.shuffle);
        } else {
            shuffleButton.setImageResource(R.drawable.shuffle_off);
        }
    }

    private void updateRepeatIcon() {
        // Modes 2 and 3 each have their own icon. Mode 1, and any other value, shows repeat_off.
        switch (playerPrefs.getRepeatMode()) {
            case 2:
                repeatButton.setImageResource(R.drawable.repeat_on);
                break;
            case 3:
                repeatButton.setImageResource(R.drawable.repeat_single);
                break;
            default:
                repeatButton.setImageResource(R.drawable.repeat_off);
                break;
        }
    }

    /**
     * Clears the listener field and the service's listener, then stops the progress loop before
     * finishing with the fade and slide-out transition. It calls MusicService.getInstance()
     * directly, so a service instance must exist.
     */
    private void closeScreen() {
        playbackListener = null;
        MusicService.getInstance().setPlaybackListener(null, 1);
        cancelProgressTask();
        activity.finish();
        activity.overridePendingTransition(
                R.anim.fade_in_slow,
                R.anim.slide_out_bottom);
    }

    /**
     * Sets the flag first, so the loop ends even when there is no task object or it has already
     * finished. cancel(true) also interrupts a sleeping worker; sleepMillis swallows that
     * interruption and leaves the loop check to stop it.
     */
    private void cancelProgressTask() {
        progressStopped = true;
        try {
            if (progressTask != null &&
                    progressTask.getStatus() != AsyncTask.Status.FINISHED) {
                progressTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Read the progress of the current playing track
     */
    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        /**
         * Ticks once per second until the shared flag or cancellation stops it. It only publishes;
         * every read of the player happens in onProgressUpdate on the UI thread.
         */
        protected Void doInBackground(Void... params) {
            while (!progressStopped && !isCancelled()) {
                publishProgress();
                sleepMillis(1000);
            }
            return null;
        }

        void sleepMillis(int millis) {
            try {
                Thread.sleep(millis);
            } catch (Exception ex) {
            }
        }

        /**
         * Re-reads the duration and position on every tick, so a new track's length is picked up
         * without restarting the task. The bar's max is the duration in ms. For example, 225500 ms
         * gives 225500 / 60000 = 3 minutes and 225 % 60 = 45 seconds, shown as 03:45; minutes are
         * taken modulo 60. Any exception, including a missing service, is swallowed and that tick
         * is skipped.
         */
        protected void onProgressUpdate(Void... values) {
            try {
                if (MusicService.getInstance().getMediaPlayer() != null) {
                    seekBar.setMax(MusicService.getInstance().getMediaPlayer().getDuration());
                    int endMinutes = MusicService.getInstance().getMediaPlayer().getDuration() / 60000 % 60;
                    int endSeconds = (MusicService.getInstance().getMediaPlayer().getDuration() / 1000) % 60;

                    seekEndText.setText(new DecimalFormat("00").format(endMinutes) +
                            ":" + new DecimalFormat("00").format(endSeconds));

                    seekBar.setProgress(MusicService.getInstance().getMediaPlayer().getCurrentPosition());
                    int startMinutes = MusicService.getInstance().getMediaPlayer().getCurrentPosition() / 60000 % 60;
                    int startSeconds = (MusicService.getInstance().getMediaPlayer().getCurrentPosition() / 1000) % 60;

                    seekStartText.setText(new DecimalFormat("00").format(startMinutes) +
                            ":" + new DecimalFormat("00").format(startSeconds));
                }

            } catch (Exception e) {

            }
        }
    }

    /*
     * Handle back button press
     */
    @Override
    public void onBackPressed() {

        // With the queue open, back plays the reverse animations and stays on this screen. Only a
        // press with the queue hidden leaves.
        if (queueShown) {
            queueFrame.startAnimation(growOut);
            detailLayout.startAnimation(fadeInSlow);
            queueShown = false;
        } else {
            super.onBackPressed();
            closeScreen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys are left unconsumed by returning false, so the default handling still
        // changes the stream volume. syncVolume reads the new level back into the bar and label
        // 500 ms later.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            try {
                volumeSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncVolume();
                    }
                }, 500);
            } catch (Exception e) {
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the music stream volume into the bar and label. setProgress here arrives in
     * onProgressChanged with fromUser false, so the value is not written back to the stream.
     */
    private void syncVolume() {
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeText.setText("" + volumeSeekBar.getProgress());

        if (volumeSeekBar.getProgress() <= 0) {
            volumeButton.setImageResource(R.drawable.volume_off);
        } else {
            volumeButton.setImageResource(R.drawable.volume);
        }
    }

    /*
     * Handle the click on header and play settings button
     */

    @Override
    public void onClick(View v) {

        // The clicked view is compared by identity against each button field in turn.
        if (v == backButton) {
            closeScreen();
        }

        if (v == equalizerButton) {
            try {
                // Opens the system audio effect panel for the player's audio session. If no app
                // handles the intent, a toast says so; any exception, such as a missing media
                // player, shows the generic error instead.
                Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                        MusicService.getInstance().getMediaPlayer().getAudioSessionId());
                i.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(i, 1);
                } else {
                    Toast.makeText(activity, resources.getString(R.string.msg_no_equalizer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(activity, resources.getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
            }
        }
        if (v == addButton) {
            Intent intent = new Intent(activity, PlaylistDialogActivity.class);
            // The current Track object itself is sent as the extra for the playlist dialog.
            intent.putExtra(PlaylistDialogActivity.EXTRA_SONG_KEY, MusicService.getInstance().getCurrentSong());
            activity.startActivity(intent);
        }
        if (v == infoButton) {

            // The static link is copied to the detail screen before it opens.
            SongDetailActivity.homeActivity = homeActivity;
            try {
                if (homeActivity != null) {
                    homeActivity.showAdIfDue();
                }
            } catch (Exception e) {

            }

            Intent infoIntent = new Intent(activity, SongDetailActivity.class);
            // Sends currentSongId, the last bound track, rather than a fresh read from the
            // service.
            infoIntent.putExtra(SongDetailActivity.songIdExtra,
                    currentSongId);
            activity.startActivity(infoIntent);
            activity.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
        if (v == queueButton) {
            // The reverse of the back-press branch: the queue grows in while the details fade out.
            queueShown = true;
            queueFrame.startAnimation(growIn);
            detailLayout.startAnimation(fadeOutSlow);
        }
        if (v == favoriteButton) {

            long songId = MusicService.getInstance().getCurrentSong().getId();

            // addFavorite's result becomes the icon state directly. removeFavorite's result is
            // inverted, so a successful removal shows the outline icon and a failed one keeps it
            // filled.
            if (!favoriteStore.isFavorite(songId)) {
                setFavoriteIcon(favoriteStore.addFavorite(MusicService.getInstance().getCurrentSong()));
            } else {
                setFavoriteIcon(!favoriteStore.removeFavorite(songId));
            }
        }
        if (v == volumeButton) {
            // Only a hidden strip is faded in; a click while it is showing does nothing. Each
            // strip that is shown fades out 5 seconds later, whatever the user does with it.
            if (volumeLayout.getVisibility() != View.VISIBLE) {
                volumeLayout.startAnimation(fadeIn);
                volumeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumeLayout.startAnimation(fadeOut);
                    }
                }, 5000);
            }
        }
        if (v == shuffleButton) {
            // Only the stored preference flips, and the icon is redrawn from it.
            playerPrefs.setShuffle(!playerPrefs.isShuffle());
            updateShuffleIcon();
        }
        if (v == prevButton) {
            // skipTrack's first argument picks the direction: false here for previous, true below
            // for next. Both buttons pass false as the second argument.
            MusicService.getInstance().skipTrack(false, false);
        }
        if (v == playButton) {
            MusicService.getInstance().togglePlayPause();
        }
        if (v == nextButton) {
            MusicService.getInstance().skipTrack(true, false);
        }
        if (v == repeatButton) {
            //repeat mode change OFF->ALL->ONE->OFF
            if (playerPrefs.getRepeatMode() == 1) {
                playerPrefs.setRepeatMode(2);
            } else if (playerPrefs.getRepeatMode() == 2) {
                playerPrefs.setRepeatMode(3);
            } else if (playerPrefs.getRepeatMode() == 3) {
                playerPrefs.setRepeatMode(1);
            }

            // A mode outside 1 to 3 is left unchanged by the click, and updateRepeatIcon shows
            // repeat_off for it.
            updateRepeatIcon();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this callback and are told apart by identity. Only user drags act:
        // setProgress calls from the progress task and from syncVolume arrive with fromUser false,
        // so those updates never seek or change the volume.
        if (seekBar == this.seekBar) {
            if (fromUser) {
                if (MusicService.getInstance().getMediaPlayer() != null) {
                    // The bar's max is the duration in ms, so its progress is a position in ms
                    // that seekTo can take directly.
                    MusicService.getInstance().getMediaPlayer().seekTo(seekBar.getProgress());
                }
            }
        } else if (seekBar == this.volumeSeekBar) { ///update sound level
            if (fromUser) {
                // Flags of 0 change the level without showing the system volume UI or playing a
                // sound.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, progress, 0);

                if (volumeText != null) {
                    volumeText.setText("" + progress);
                }

                if (progress <= 0) {
                    volumeButton.setImageResource(R.drawable.volume_off);
                } else {
                    volumeButton.setImageResource(R.drawable.volume);
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        // A valid current track whose play state is not 1 is rebound on return. The listener is
        // registered again whether or not the rebind happens, and any exception is swallowed.
        super.onResume();

        try {
            if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null
                    && MusicService.getInstance().getCurrentSong().getId() != 0) {
                if (MusicService.getInstance().getCurrentSong().getPlayState() != 1) {
                    bindCurrentSong();
                }
                MusicService.getInstance().setPlaybackListener(playbackListener, 1);
                queueAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Both ad objects are released before the progress task and the listener are dealt with.
        if (bannerAdController != null) {
            bannerAdController.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The progress loop and the service's listener slot end with the screen.
        cancelProgressTask();
        // Removes the listener only while the service reports type 1, the type this screen
        // registers with, so a listener registered with another type stays in place.
        if (MusicService.getInstance() != null && MusicService.getInstance().getListenerType() == 1) {
            MusicService.getInstance().setPlaybackListener(null, 1);
        }
        super.onDestroy();
    }

    private void loadNativeAd() {

        // Each call releases the earlier ad and replaces nativeAd with a new request; onDestroy
        // releases the latest one.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The placement id is read from string resources.
        nativeAd = new NativeAd(activity, resources.
                getString(R.string.FB_NATIVE_PLACEMENT_ID));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflate Native Ad into Container
                View adView = NativeAdView.render(
                        activity, nativeAd, NativeAdView.Type.HEIGHT_300);
                // The container is emptied before the new view is added, so repeated loads leave a
                // single ad view. Whether the container shows is left to updatePlayIcon.
                nativeAdContainer.removeAllViews();
                // Add the Ad view into the ad container.
                nativeAdContainer.addView(adView);
                nativeAdContainer.setBackgroundResource(R.drawable.ad_bg);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }
}
