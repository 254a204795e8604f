/*
 * Lets the user tick tracks from the application's full track list and add them to one playlist.
 * onCreate reads the screen size, derives pixel paddings from it and wires the views. It then
 * starts a background task that refills the shared songs list and clears every tick; when the task
 * ends, the list or an empty-list alert replaces the spinner. updateSelectionState counts single
 * ticks and unticks, and the activity hands itself to the adapter as its last argument. The header
 * box ticks or unticks everything, and Done writes the ticked tracks to the playlist database
 * before closing with a slide transition.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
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
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.SelectableSongAdapter;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.database.PlaylistDatabase;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

public class AddToSongListActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key for the target playlist id; when the extra is absent the id stays 0.
     */
    public static String EXTRA_PLAYLIST_ID = "playlist_id";
    String TAG = "AddToSongActivity";
    private Activity activity;
    private Resources resources;
    private PlaylistDatabase playlistDatabase;
    private int screenWidth, screenHeight;

    // Fonts
    private Typeface titleTypeface, alertTypeface;

    // UI Components
    private TextView selectedCountText, doneButton, alertText;
    private LinearLayout headerLayout;
    private CheckBox selectAllCheckBox;
    private ProgressBar progressBar;
    private FastScrollRecyclerView songList;

    // Padding and size variables for resizing
    private int listSidePadding, headerSidePadding, sidePadding;
    private int headerVerticalPadding, buttonVerticalPadding;
    private int topSpacing;
    private int progressSize, checkBoxSize;

    private SelectableSongAdapter songAdapter;
    private int playlistId = 0;
    /**
     * The same list object is handed to the adapter and is refilled in place with clear and
     * addAll, never reassigned.
     */
    private ArrayList<Track> songs = new ArrayList<>();
    /**
     * Must equal the number of songs whose checked flag is set. The done button relies on this to
     * stop early.
     */
    private int selectedCount = 0;

    // Declarations for Ads
    private View adLayout;
    private BannerAdHelper adController;

    /**
     * Must run first in onCreate: initViews reads the resources and typefaces set here, and the
     * tick count and songs list start empty.
     */
    private void initFields() {
        activity = this;
        resources = getResources();
        playlistDatabase = new PlaylistDatabase(activity);
        titleTypeface = DialogUtils.getMediumBoldTypeface(activity);
        alertTypeface = DialogUtils.getRegularTypeface(activity);
        songs.clear();
        selectedCount = 0;
    }

    /**
     * Uses getSize from API 16 (JELLY_BEAN) on and the older getWidth/getHeight below it; must run
     * before computeSizes, which reads both fields.
     */
    private void readScreenSize() {
        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            //noinspection deprecation
            screenWidth = display.getWidth();
            //noinspection deprecation
            screenHeight = display.getHeight();
        }
    }

    /**
     * Turns screen percentages into pixel sizes, truncating through the int cast: on a 1080 x 1920
     * screen, headerVerticalPadding is 1920 * 1.042 / 100 = 20.006 -> 20, topSpacing 79.99 -> 79,
     * sidePadding 1080 * 4.688 / 100 = 50.63 -> 50 and checkBoxSize 128.25 -> 128.
     */
    private void computeSizes() {
        headerVerticalPadding = (int) (screenHeight * 1.042 / 100);
        buttonVerticalPadding = (int) (screenHeight * 2.083 / 100);
        topSpacing = (int) (screenHeight * 4.166 / 100);

        listSidePadding = (int) (screenWidth * 1.563 / 100);
        headerSidePadding = (int) (screenWidth * 3.125 / 100);
        sidePadding = (int) (screenWidth * 4.688 / 100);
        checkBoxSize = (int) (screenWidth * 11.875 / 100);
        progressSize = (int) (screenWidth * 15.625 / 100);
    }

    private void initViews() {
        headerLayout = findViewById(R.id.layout_header);
        headerLayout.setPadding(sidePadding, headerVerticalPadding, 0, headerVerticalPadding);
        selectAllCheckBox = findViewById(R.id.check_all_tracks);
        selectAllCheckBox.getLayoutParams().height = checkBoxSize;
        selectAllCheckBox.setOnClickListener(this);
        selectedCountText = findViewById(R.id.txt_selected_songs);
        selectedCountText.setPadding(headerSidePadding, 0, 0, 0);
        selectedCountText.setTypeface(titleTypeface);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setPadding(sidePadding, buttonVerticalPadding, sidePadding, buttonVerticalPadding);
        doneButton.setTypeface(titleTypeface);
        doneButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = progressSize;
        progressBar.getLayoutParams().width = progressSize;
        alertText = findViewById(R.id.txt_alert);
        alertText.setPadding(sidePadding, 0, sidePadding, 0);
        alertText.setTypeface(alertTypeface);
        alertText.setVisibility(View.GONE);
        songList = findViewById(R.id.list_songs);
        songList.setPadding(sidePadding, 0, sidePadding, 0);
        // The fast-scroll track gets twice the top spacing above it, 158 px on a 1920 px tall
        // screen.
        songList.setFastScrollPadding(listSidePadding, topSpacing * 2, listSidePadding, buttonVerticalPadding);
        songList.setBubbleOffset(sidePadding * 3, sidePadding * 3);
        songList.setBubbleTextTypeface(titleTypeface);
        songList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        songList.addItemDecoration(dividerItemDecoration);
        // Receives the activity itself as the last argument, along with the songs list that the
        // load task fills later.
        songAdapter = new SelectableSongAdapter(songs, activity, resources, screenHeight, screenWidth,
                titleTypeface, alertTypeface, this);
        songList.setAdapter(songAdapter);

        adLayout = findViewById(R.id.layout_ad);
        adController = new BannerAdHelper(activity, resources, adLayout);
    }

    private void loadSongs() {
        // A missing extras bundle throws here and is swallowed, leaving playlistId at 0; a bundle
        // without the key also gives 0 from getInt.
        try {
            playlistId = getIntent().getExtras().getInt(EXTRA_PLAYLIST_ID);
        } catch (Exception e) {
            // No extra received
        }

        // Only the prompt header and the spinner show until LoadSongsTask posts its result.
        songs.clear();
        updateSelectedText();
        progressBar.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
        songList.setVisibility(View.GONE);

        new LoadSongsTask().execute();
    }

    private void updateSelectedText() {
        String songText;
        // With no ticks the header shows the prompt string; otherwise the count is followed by the
        // tracks title, so 3 ticks give "3 " and that title.
        if (selectedCount == 0) {
            songText = resources.getString(R.string.header_select_tracks);
        } else {
            songText = selectedCount + " " + resources.getString(R.string.tracks_title);
        }
        selectedCountText.setText(songText);
    }

    private void finishWithTransition() {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Steps the count by one per call, so each tick and untick must be reported exactly once. The
     * header box is checked only while the count equals the list size: with 4 songs and 3 ticked,
     * one more tick makes 4 == 4 and checks it, and a later untick unchecks it.
     */
    public void updateSelectionState(boolean selected) {
        if (selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        selectAllCheckBox.setChecked(selectedCount == songs.size());
        updateSelectedText();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithTransition();
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            if (selectedCount > 0) {
                // Walks the list in order, writes each ticked track to the playlist and clears
                // every flag it passes, then stops once songsAdded reaches selectedCount. With
                // ticks at indices 1 and 3 out of 5 songs, the loop visits 0 to 3 and never
                // reaches 4.
                int songsAdded = 0;
                for (int i = 0; i < songs.size(); i++) {
                    // The checked flag is what marks a track as ticked on this screen.
                    if (songs.get(i).isChecked()) {
                        playlistDatabase.addSongToPlaylist(songs.get(i), playlistId);
                        songsAdded++;
                    }
                    // Deselect track
                    songs.get(i).setChecked(false);

                    if (songsAdded == selectedCount) {
                        break;
                    }
                }

                // Set only when selectedCount was above zero; Done closes the screen either way.
                PlaylistSongsActivity.shuffleOnLoad = true;
            }
            finishWithTransition();
        }

        if (v == selectAllCheckBox) {
            boolean isChecked = selectAllCheckBox.isChecked();

            // Applies the box's new state to every track, then sets the count outright instead of
            // stepping it, so it matches the number of flags set.
            for (int i = 0; i < songs.size(); i++) {
                songs.get(i).setChecked(isChecked);
            }

            selectedCount = isChecked ? songs.size() : 0;
            updateSelectedText();
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_add_to_song_list);

        // Order matters: fields and typefaces first, then the screen size, then the sizes derived
        // from it, then the views that use both. The load comes last because it touches the
        // progress bar and the list views.
        initFields();
        readScreenSize();
        computeSizes();
        initViews();
        loadSongs();
    }

    @Override
    public void onDestroy() {
        // Releases the banner ad helper before the activity's own teardown.
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }

    /**
     * Refills the list off the UI thread, then swaps the spinner for the result on the UI thread.
     */
    private class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so that a reload replaces the tracks instead of appending duplicates.
            songs.clear();
            songs.addAll(GlobalApplication.getTracks());

            // Get playlist songs
            ArrayList<Track> playlistSongs = playlistDatabase.getPlaylistSongs(playlistId, 5);

            // Flag songs that are already in the playlist
            for (int i = 0; i < songs.size(); i++) {
                // The tracks are the application's own: a tick left by a visit that ended without
                // Done is cleared, so the ticks start at 0 like selectedCount.
                songs.get(i).setChecked(false);
                // Each playlist entry is removed once matched, so later tracks search a shrinking
                // list and one entry matches at most one track.
                for (int j = 0; j < playlistSongs.size(); j++) {
                    if (songs.get(i).getId() == playlistSongs.get(j).getId()) {
                        songs.get(i).setSelected(false);
                        playlistSongs.remove(j);
                        break;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Update the songs list view
            songAdapter.notifyDataSetChanged();

            // An empty track list shows the alert text in place of the list.
            if (songs.size() > 0) {
                songList.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            } else {
                alertText.setVisibility(View.VISIBLE);
                songList.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
