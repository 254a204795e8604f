/*
 * Shows the tracks of one playlist, loaded from the playlist database on a background task, and
 * lets the user play them all, add tracks, drag rows to reorder them, or select and delete tracks.
 * onCreate reads the playlist id, type and name from the intent extras, then sets up fields,
 * sizes, views and the mini player bar in a fixed order. The songs list is shared by the adapter,
 * the drag callback and the delete handler, and each change to it is followed by an adapter
 * notification. When the music service's source is 2 with this playlist's id, edits are also
 * pushed into its queue. A normal header and a delete header swap places through fade animations
 * to enter and leave selection mode.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.SongAdapter;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.listener.ConfirmCallback;
import com.velvirix.musicplayer.listener.RecycleListener;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistSongsActivity extends SeekProgressActivity implements
        View.OnClickListener, RecycleListener {

    String logTag = "PlaylistSongsActivity";

    /**
     * Keys of the intent extras that onCreate reads: the playlist id and type as ints and the name
     * as a string.
     */
    public static String playlistIdExtra = "playlist_id", playlistTypeExtra = "playlist_type", playlistNameExtra = "playlist_name";

    /**
     * Set to the newest instance in initFields and cleared in onDestroy only while it still points
     * to that instance; the static refreshPlayerBar depends on it.
     */
    private static Activity activity;

    /**
     * Replaced by each new instance in bindViews and nulled in onDestroy under the same guard as
     * activity.
     */
    public static SongAdapter adapter;

    /**
     * When true, the next load task replaces the service's queue and shuffle queue with the loaded
     * tracks, but only if the service is playing from this playlist, and then clears the flag;
     * initFields resets it to false.
     */
    public static boolean shuffleOnLoad;

    /**
     * Used only to call showAdIfDue after the add and edit buttons; it is null-checked before each
     * use.
     */
    public static HomeActivity homeActivity;

    /**
     * Resources used for various info
     */
    private Resources resources;

    private PlaylistDatabase database;

    private Typeface titleFont, alertFont;
    /**
     * Static because the static refreshPlayerBar passes them to the player bar; filled by
     * readScreenSize before anything else reads them.
     */
    private static int screenWidth, screenHeight;
    private static View bottomLayout;
    private static MiniPlayerBar playerBar;
    /**
     * Pixel sizes derived in computeDimensions as percentages of the screen width or height.
     */
    private int buttonPaddingV, headerPaddingV, playAllPaddingV, listTopPadding, sideMargin, iconPadding, listPadding, iconSize, progressSize;

    /**
     * These stay 0, and the name stays empty, if the extras cannot be read; type 5 is the only
     * type that shows add and edit and allows drag reordering.
     */
    private int playlistId = 0, playlistType = 0;
    private String playlistName = "";

    /**
     * Keep track of songs in layout
     */
    private ArrayList<Track> songs = new ArrayList<>();

    /**
     * Reload adapter when returning to activity
     */
    private boolean reloadOnResume = false;

    // Keep reference to item touch helper for drag functionality
    private ItemTouchHelper itemTouchHelper = null;

    /**
     * Count of tracks whose checked flag is set in selection mode; the select-all box and the
     * delete loop both rely on it matching those flags.
     */
    private int selectedCount = 0;

    private FastScrollRecyclerView songList;
    private TextView alertText, totalSongsText, playlistNameText, playAllButton, selectedSongsText;
    private LinearLayout playAllLayout, header, deleteHeader;
    private ProgressBar loadingProgress;

    /**
     * Four separate animation objects, so the shared listener can tell them apart by identity even
     * though two pairs load the same resource.
     */
    private Animation fadeInHeader, fadeOutHeader, fadeInDelete, fadeOutDelete;

    private CheckBox selectAllCheck;

    private ImageView backButton, addButton, editButton, deleteButton;

    private View adLayout;
    private BannerAdHelper adController;

    /**
     * Builds a fresh player bar from the stored screen size, activity and bottom layout, so it
     * must run only after bindViews has set bottomLayout on a live instance.
     */
    public static void refreshPlayerBar() {

        playerBar = new MiniPlayerBar(screenHeight, screenWidth, activity, bottomLayout, activity) {
        };


        // show the bottom bar only while a song is loaded
        if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getId() != 0L) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so the screen-based sizes computed once in onCreate stay valid for
        // the life of the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_playlist_songs);

        // If the bundle is null, getInt throws here; the exception is ignored, and the id, type
        // and name keep their defaults.
        try {
            Bundle extras = getIntent().getExtras();
            playlistId = extras.getInt(playlistIdExtra);
            playlistType = extras.getInt(playlistTypeExtra);
            playlistName = extras.getString(playlistNameExtra);
        } catch (Exception e) {
        }

        // Order matters: initFields sets the static activity; readScreenSize must precede
        // computeDimensions; bindViews uses the dimensions and creates the adapter that loadSongs'
        // task notifies; refreshPlayerBar needs bottomLayout from bindViews.
        initFields();

        readScreenSize();

        computeDimensions();

        bindViews();

        loadSongs(true);

        refreshPlayerBar();
    }

    /**
     * Initialise fields and animations
     */
    private void initFields() {
        // Everything set here is needed by bindViews: the context, resources, database and the two
        // typefaces.
        activity = this;
        resources = getResources();

        database = new PlaylistDatabase(activity);

        titleFont = DialogUtils.getMediumBoldTypeface(activity);
        alertFont = DialogUtils.getRegularTypeface(activity);

        // Counters and flags are reset so a new instance does not inherit the static shuffleOnLoad
        // flag or any stale selection.
        songs.clear();
        reloadOnResume = false;
        shuffleOnLoad = false;
        selectedCount = 0;

        // fade animations
        fadeInHeader = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        // All four fades share one listener, which shows or hides the header views around them.
        fadeInHeader.setAnimationListener(animationListener);
        fadeOutHeader = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutHeader.setAnimationListener(animationListener);
        fadeInDelete = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeInDelete.setAnimationListener(animationListener);
        fadeOutDelete = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutDelete.setAnimationListener(animationListener);
    }

    /**
     * Load songs asynchronously
     */
    private void loadSongs(boolean showLoading) {
        // Cleared on the UI thread, and the adapter told, so the list is already empty before the
        // background task starts.
        songs.clear();
        // The adapter must already exist, so loadSongs only works after bindViews.
        adapter.notifyDataSetChanged();
        updateSelectedText();
        // With showLoading false, as when called from onResume, no spinner is shown and the list
        // views keep their current visibility until updateSongCount resets them.
        if (showLoading) {
            loadingProgress.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            playAllLayout.setVisibility(View.INVISIBLE);
        }

        // load all songs
        LoadSongsTask runner = new LoadSongsTask();
        // Results go into the same list the adapter holds, in onPostExecute on the UI thread, just
        // before the adapter is notified.
        runner.execute();
    }

    /**
     * Asynchronous loading of songs
     */
    private class LoadSongsTask extends AsyncTask<Void, Void, ArrayList<Track>> {
        /**
         * Runs off the UI thread; it only reads the database and talks to the service, and leaves
         * the views and the songs field alone.
         */
        @Override
        protected ArrayList<Track> doInBackground(Void... params) {
            ArrayList<Track> loaded = database.getPlaylistSongs(playlistId, playlistType);

            // The queue is replaced only when the service has a current song with a nonzero id and
            // its source is 2 with this playlist's id; the shuffle queue is then shuffled in
            // place.
            if (shuffleOnLoad && MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getId() != 0L && MusicService.getInstance().getSourceId() == 2 && MusicService.getInstance().getSourceListId() == playlistId) {
                MusicService.getInstance().setQueue(loaded);
                MusicService.getInstance().setShuffleQueue(loaded);
                Collections.shuffle(MusicService.getInstance().getShuffleQueue());
                shuffleOnLoad = false;
            }

            return loaded;
        }

        @Override
        protected void onPostExecute(ArrayList<Track> loaded) {
            // Runs on the UI thread, so the songs list and the views can be changed here.
            super.onPostExecute(loaded);
            // A screen closed before its songs arrive has let go of its views.
            if (isDestroyed()) {
                return;
            }

            // Clearing again before adding means that when two loads overlap, the last one to
            // finish sets the contents instead of both being appended.
            songs.clear();
            songs.addAll(loaded);
            adapter.notifyDataSetChanged();
            // Also switches between the list and the empty-playlist alert according to the new
            // count.
            updateSongCount();

            // hide progress bar
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Views are made visible as soon as a fade-in starts, and set to GONE only when a fade-out
     * ends, so each view stays visible for the whole fade-out.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // show views immediately before animation
            if (animation == fadeInHeader) {
                header.setVisibility(View.VISIBLE);
            }
            if (animation == fadeInDelete) {
                deleteHeader.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // hide views after animation
            if (animation == fadeOutHeader) {
                header.setVisibility(View.GONE);
            }
            if (animation == fadeOutDelete) {
                deleteHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Read the screen size
     */
    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        // Devices below Jelly Bean use the older getWidth and getHeight calls on the display
        // instead of getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Calculate UI element dimensions
     */
    private void computeDimensions() {
        // Each size is a percentage of the screen, truncated to int; on a 1080 by 1920 screen,
        // iconSize is 11.875 * 1080 / 100 = 128.25, so 128, headerPaddingV is 1.042 * 1920 / 100 =
        // 20.0064, so 20, and progressSize is 168.
        buttonPaddingV = (int) (0.416 * screenHeight / 100);
        headerPaddingV = (int) (1.042 * screenHeight / 100);
        playAllPaddingV = (int) (2.083 * screenHeight / 100);
        listTopPadding = (int) (4.166 * screenHeight / 100);
        sideMargin = (int) (1.563 * screenWidth / 100);
        iconPadding = (int) (3.125 * screenWidth / 100);
        listPadding = (int) (4.688 * screenWidth / 100);
        iconSize = (int) (11.875 * screenWidth / 100);
        progressSize = (int) (15.625 * screenWidth / 100);
    }

    /**
     * Prepare views and listeners
     */
    private void bindViews() {
        // header view, presented normally
        header = (LinearLayout) findViewById(R.id.layout_header);
        header.setPadding(sideMargin, headerPaddingV, 0, headerPaddingV);
        backButton = (ImageView) findViewById(R.id.img_back);
        // Each header icon is sized as an iconSize square, with iconPadding on every side.
        backButton.getLayoutParams().width = iconSize;
        backButton.getLayoutParams().height = iconSize;
        backButton.setPadding(iconPadding, iconPadding, iconPadding,
                iconPadding);
        backButton.setOnClickListener(this);
        playlistNameText = (TextView) findViewById(R.id.txt_playlist_name);
        playlistNameText.setPadding(iconPadding, 0, 0, 0);
        playlistNameText.setTypeface(titleFont);
        playlistNameText.setText(playlistName);
        addButton = (ImageView) findViewById(R.id.img_add);
        addButton.getLayoutParams().width = iconSize;
        addButton.getLayoutParams().height = iconSize;
        addButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        addButton.setOnClickListener(this);
        editButton = (ImageView) findViewById(R.id.img_edit);
        editButton.getLayoutParams().width = iconSize;
        editButton.getLayoutParams().height = iconSize;
        editButton.setPadding(iconPadding, iconPadding, iconPadding,
                iconPadding);
        editButton.setOnClickListener(this);

        // delete mode header, used to remove songs
        deleteHeader = (LinearLayout) findViewById(R.id.layout_header_delete);
        // The delete header lines up with the list, using listPadding on its left edge rather than
        // the sideMargin of the normal header.
        deleteHeader.setPadding(listPadding, headerPaddingV, 0, headerPaddingV);
        selectAllCheck = (CheckBox) findViewById(R.id.check_all_tracks);
        selectAllCheck.setOnClickListener(this);
        selectedSongsText = (TextView) findViewById(R.id.txt_selected_songs);
        selectedSongsText.setPadding(iconPadding, 0, 0, 0);
        selectedSongsText.setTypeface(titleFont);
        deleteButton = (ImageView) findViewById(R.id.img_delete);
        deleteButton.getLayoutParams().width = iconSize;
        deleteButton.getLayoutParams().height = iconSize;
        deleteButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        deleteButton.setOnClickListener(this);

        // layout with total songs and play all button
        playAllLayout = (LinearLayout) findViewById(R.id.layout_play_all);
        playAllLayout.setPadding(listPadding, playAllPaddingV, listPadding,
                playAllPaddingV);
        totalSongsText = (TextView) findViewById(R.id.txt_total_songs);
        totalSongsText.setTypeface(titleFont);
        playAllButton = (TextView) findViewById(R.id.btn_play_all);
        playAllButton.setTypeface(titleFont);
        playAllButton.setPadding(iconPadding, buttonPaddingV, iconPadding,
                buttonPaddingV);
        playAllButton.setOnClickListener(this);

        loadingProgress = (ProgressBar) findViewById(R.id.progress_loading);
        loadingProgress.getLayoutParams().height = progressSize;
        loadingProgress.getLayoutParams().width = progressSize;
        alertText = (TextView) findViewById(R.id.txt_alert);
        alertText.setPadding(listPadding, 0, listPadding, 0);
        alertText.setTypeface(alertFont);
        alertText.setVisibility(View.GONE);

        // song list
        songList = (FastScrollRecyclerView) findViewById(R.id.list_songs);
        songList.setPadding(listPadding, 0, listPadding, 0);
        // The fast scroller's top inset is twice listTopPadding, and its bottom inset is the
        // play-all padding.
        songList.setFastScrollPadding(sideMargin, listTopPadding * 2, sideMargin, playAllPaddingV);
        songList.setBubbleVisibility(false);
        songList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        songList.addItemDecoration(itemDecoration);
        // Receives the songs field itself, which the rest of this class edits in place and then
        // tells the adapter about.
        adapter = new SongAdapter(songs, activity, resources, screenHeight, screenWidth, titleFont, alertFont, 2, this, this);
        songList.setAdapter(adapter);

        // add reordering functionality if playlist allows it
        setupReorder();

        // find bottom bar views
        bottomLayout = findViewById(R.id.layout_bottom);

        // prepare ad layout
        adLayout = findViewById(R.id.layout_ad);
        // Destroyed in onDestroy.
        adController = new BannerAdHelper(activity, resources, adLayout);
    }

    /**
     * Drag and drop callback for swapping playlist song positions
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        // setupReorder attaches this callback only for type 5 playlists, so the type check inside
        // is a second guard; it returns true in every case.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                               RecyclerView.ViewHolder target) {
            // only playlists of type 5 can be reordered
            if (playlistType == 5) {
                // keep reference to starting values
                int sourceOrder = songs.get(source.getAdapterPosition()).getPlayOrder();
                int sourcePlaylistPos = source.getAdapterPosition();
                int sourcePosition = songs.get(source.getAdapterPosition()).getSongPosition();

                // keep reference to swapped positions
                int targetOrder = songs.get(target.getAdapterPosition()).getPlayOrder();
                int targetPlaylistPos = target.getAdapterPosition();
                int targetPosition = songs.get(target.getAdapterPosition()).getSongPosition();

                // update database - swap the positions of the tracks
                boolean sourceUpdated = database.updateSongPosition(sourceOrder,
                        targetPosition);
                if (sourceUpdated) {
                    boolean targetUpdated = database.updateSongPosition(targetOrder,
                            sourcePosition);
                    if (targetUpdated) {
                        // update displayed tracks if changed in database
                        songs.get(sourcePlaylistPos).setSongPosition(targetPosition);
                        // The in-memory song positions are swapped before the list itself, so each
                        // track keeps the position just written for it.
                        songs.get(targetPlaylistPos).setSongPosition(sourcePosition);

                        // update displayed positions
                        Collections.swap(songs, source.getAdapterPosition(), target.getAdapterPosition());
                        // The on-screen rows are moved only after both database writes have
                        // succeeded, so the list and the database agree.
                        adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());

                        // update current playback queue if necessary
                        if (MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getId() != 0L && MusicService.getInstance().getSourceId() == 2 && MusicService.getInstance().getSourceListId() == playlistId)
                            MusicService.getInstance().setQueue(songs);

                    } else {
                        // second update failed, change back to avoid duplicate
                        // positions
                        database.updateSongPosition(sourceOrder, sourcePosition);
                    }
                }
            }

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // do nothing
        }

        // No swipe directions are given, so onSwiped is never reached and only vertical drags are
        // handled.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // allow dragging up and down only
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        }
    };

    /**
     * Update text showing total number of songs
     */
    private void updateSongCount() {
        // toggle empty text
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            playAllLayout.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
        } else {
            alertText.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            playAllLayout.setVisibility(View.INVISIBLE);
        }

        // update song total text
        totalSongsText.setText(songs.size() + " "
                + resources.getString(R.string.tracks_title));
    }

    /**
     * A drag starts only when itemTouchHelper exists, which setupReorder creates for type 5
     * playlists alone.
     */
    @Override
    public void onHolderRecycled(RecyclerView.ViewHolder holder) {
        // start dragging the given item
        if (itemTouchHelper != null)
            itemTouchHelper.startDrag(holder);
    }

    /**
     * Finish the activity with an animation
     */
    private void finishWithAnimation() {
        // end the activity with transition animation
        activity.finish();
        // The slide transition is set after finish so that it applies to this screen closing.
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * Update text showing number of selected tracks
     */
    private void updateSelectedText() {
        // the text changes according to selected song total
        selectedSongsText
                .setText(selectedCount == 0 ? resources
                        .getString(R.string.header_select_tracks) : selectedCount
                        + " " + resources.getString(R.string.tracks_title));
    }

    /**
     * Keeps selectedCount in step with single check changes; with 5 songs and 4 checked, selecting
     * one more gives 5, which ticks the select-all box.
     */
    public void updateSelection(boolean select) {
        selectedCount = select ? selectedCount + 1 : selectedCount - 1;
        selectAllCheck.setChecked(selectedCount == songs.size());
        updateSelectedText();
    }

    /**
     * Hide the delete layout again with animation
     */
    private void hideSelectionMode() {
        // show header, hide delete layout
        header.startAnimation(fadeInHeader);
        deleteHeader.startAnimation(fadeOutDelete);
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Set up adapter to allow drag functionality if the playlist can be reordered
     */
    private void setupReorder() {
        // only allow drag and drop for playlists of type 5
        if (playlistType == 5) {
            addButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            deleteHeader.setVisibility(View.GONE);
            itemTouchHelper = new ItemTouchHelper(dragCallback);
            itemTouchHelper.attachToRecyclerView(songList);
        } else {
            addButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            deleteHeader.setVisibility(View.GONE);
        }
    }

    /**
     * In selection mode, back leaves selection mode instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (adapter.isSelectionMode()) {
            // hide delete layout on back press
            hideSelectionMode();
        } else {
            super.onBackPressed();
            // super already starts closing the screen; this adds the slide transition.
            finishWithAnimation();
        }
    }

    @Override
    public void onClick(View v) {

        // The button checks are separate ifs that compare the clicked view by identity, and only
        // one of them can match.
        if (v == addButton) {
            // go to add songs activity to add to this playlist
            adapter.setSelectionMode(false);
            // Makes onResume reload the songs after returning, so tracks added on the other screen
            // appear.
            reloadOnResume = true;

            Intent intent = new Intent(activity, AddToSongListActivity.class);
            intent
                    .putExtra(AddToSongListActivity.EXTRA_PLAYLIST_ID, playlistId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // Any exception from showing an ad is ignored, so it cannot interrupt opening the add
            // screen.
            try {
                if (homeActivity != null)
                    homeActivity.showAdIfDue();
            } catch (Exception ignored) {
            }
        }

        // Swaps the normal header out for the delete header and starts selection from zero checked
        // tracks.
        if (v == editButton) {
            // switch header out for delete header
            header.startAnimation(fadeOutHeader);
            deleteHeader.startAnimation(fadeInDelete);

            // The checked flag on each track serves as the selection mark while in selection
            // mode.
            adapter.setSelectionMode(true);

            // make sure no songs are selected
            for (int i = 0; i < songs.size(); i++)
                songs.get(i).setChecked(false);
            selectedCount = 0;
            updateSelectedText();

            adapter.notifyDataSetChanged();
            try {
                if (homeActivity != null)
                    homeActivity.showAdIfDue();
            } catch (Exception ignored) {
            }
        }

        // Nothing is removed until the user confirms the dialog.
        if (v == deleteButton) {
            // show alert - make sure user confirms delete
            String dialogMessage = resources
                    .getString(R.string.alert_delete_playlist_song);
            DialogUtils.showMessageDialog(activity, screenWidth,
                    screenHeight, titleFont, alertFont, dialogMessage,
                    new ConfirmCallback() {

                        @Override
                        public void onCancel() {
                            // cancel
                        }

                        @Override
                        public void onConfirm() {
                            // remove selected songs in database and displayed list
                            if (selectedCount > 0) {
                                int removed = 0;
                                for (int playlistPos = 0; playlistPos < songs.size(); playlistPos++) {
                                    if (songs.get(playlistPos).isChecked()) {
                                        database.removePlaylistSong(songs.get(
                                                playlistPos).getPlayOrder());
                                        songs.remove(playlistPos);
                                        playlistPos--;

                                        removed++;
                                    }
                                    if (removed == selectedCount)
                                        break;
                                }

                                // update current playback queue if necessary
                                if (MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getId() != 0L && MusicService.getInstance().getSourceId() == 2 && MusicService.getInstance().getSourceListId() == playlistId) {
                                    MusicService.getInstance().setQueue(songs);
                                    MusicService.getInstance().setShuffleQueue(songs);
                                    Collections.shuffle(MusicService.getInstance().getShuffleQueue());
                                }
                            }

                            // reset select values and display
                            selectedCount = 0;
                            selectAllCheck.setChecked(false);
                            updateSongCount();
                            hideSelectionMode();
                        }
                    });

        }

        // Play-all does nothing on an empty list.
        if (v == playAllButton) {
            // play all songs
            if (songs.size() > 0) {
                // start playing from the first song
                DialogUtils.playTrackAt(0, 2, songs, false);

                Track tmpSong = songs.get(0);
                // The service's current song is set to a new Track built from the first song's id,
                // title, artist, path and album art, followed by the values 0 and 3; then playback
                // starts from that path and id.
                MusicService.getInstance().setCurrentSong(new Track(tmpSong.getId(), tmpSong.getTitle(), tmpSong.getArtist(), tmpSong.getPath(), tmpSong.getAlbumArt(), 0, 3));//update current Song
                MusicService.getInstance().playSource(tmpSong.getPath(), tmpSong.getId());

            }
        }

        if (v == backButton) {
            // leave this activity with animation
            finishWithAnimation();
        }

        // The box's new state is copied to every track, and the count becomes either all songs or
        // zero.
        if (v == selectAllCheck) {
            // select or deselect all songs
            boolean change = selectAllCheck.isChecked();
            for (int i = 0; i < songs.size(); i++)
                songs.get(i).setChecked(change);
            if (change)
                selectedCount = songs.size();
            else
                selectedCount = 0;
            updateSelectedText();

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // clean up ads before destruction
        if (adController != null)
            adController.destroy();
        // The statics let go of this screen, unless a newer one has taken them.
        if (activity == this) {
            activity = null;
            adapter = null;
            bottomLayout = null;
            playerBar = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so one return from the add screen causes exactly
        // one reload, done without the spinner.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadSongs(false);
        }
    }

}
