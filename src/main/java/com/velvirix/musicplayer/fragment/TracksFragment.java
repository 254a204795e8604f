package com.velvirix.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.adapter.SongAdapter2;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Track;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * A class which holds the view which shows the list of available tracks in the device
 */
public class TracksFragment extends Fragment {

    // List of tracks shown in the list
    private ArrayList<Track> tracks = new ArrayList<>();

    /**
     * This is static, so it always refers to the adapter built by the most recent bindViews of any
     * TracksFragment instance.
     */
    public static SongAdapter2 adapter;

    private Resources resources;

    private FastScrollRecyclerView trackList;

    private ProgressBar loadingIndicator;

    private Activity activity;

    private TextView alertText;

    // Fonts to be used for various elements of the UI
    private Typeface fastScrollTypeface;
    private Typeface typeface;

    // Various screen dimensions and paddings used to programmatically size the on screen elements
    private int height;
    private int width;
    private int sidePadding;
    private int topPadding;
    private int bottomPadding;
    private int alertPadding;
    private int progressSize;

    // Reference to the parent Activity
    private HomeActivity homeActivity;

    /**
     * With this constructor, width and height stay 0, so every computed padding and the progress
     * size are 0.
     */
    public TracksFragment() {
    }

    @SuppressLint("ValidFragment")
    public TracksFragment(int width, int height, HomeActivity homeActivity) {
        this.height = height;
        this.width = width;
        this.homeActivity = homeActivity;
    }

    /**
     * Creates an instance of the fragment with the screens width and height and a reference to the parent Activity.
     *
     * @param width width of the screen
     * @param height height of the screen
     * @param homeActivity the parent Activity
     * @return an instance of this class for use in the ViewPager
     */
    public static Fragment newInstance(int width, int height, HomeActivity homeActivity) {
        return new TracksFragment(width, height, homeActivity);
    }

    // A method which computes various sizes in the XML files used, it calculates the sizes and Pixels
    // Values to be used programmatically in places where it is difficult to specify these sizes using XML.
    private void computeSizes() {
        // Results are truncated to whole pixels. At 1920 by 1080 this gives bottom 39, top 79,
        // side 16, alert 50 and progress 168.
        bottomPadding = (int) (height * 2.083 / 100);
        topPadding = (int) (height * 4.166 / 100);
        sidePadding = (int) (width * 1.563 / 100);
        alertPadding = (int) (width * 4.688 / 100);
        progressSize = (int) (width * 15.625 / 100);
    }

    // Load all the tracks
    private void loadTracks() {
        // The list is filled in place, never reassigned, because the same instance was given to
        // SongAdapter2 in bindViews.
        tracks.clear();
        loadingIndicator.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
        trackList.setVisibility(View.GONE);
        // This is started only after bindViews, since onPostExecute touches the adapter, list,
        // alert text and indicator.
        new LoadTracksTask().execute();
    }

    // Binds the various views in the XML using their ids to establish a link between the Views
    // in the xml with the views we have here
    private void bindViews(View v) {
        loadingIndicator = (ProgressBar) v.findViewById(R.id.progress_loading);

        loadingIndicator.getLayoutParams().height = progressSize;
        loadingIndicator.getLayoutParams().width = progressSize;

        alertText = (TextView) v.findViewById(R.id.txt_alert);
        alertText.setPadding(alertPadding, 0, alertPadding, 0);
        alertText.setTypeface(typeface);
        alertText.setVisibility(View.GONE);

        trackList = (FastScrollRecyclerView) v.findViewById(R.id.list_songs);
        // Horizontal padding here is alertPadding, which is 50 on a 1080 wide screen. sidePadding
        // (16) goes to the call below.
        trackList.setPadding(alertPadding, 0, alertPadding, 0);
        trackList.setFastScrollPadding(sidePadding, topPadding * 2, sidePadding, bottomPadding);
        trackList.setBubbleOffset(3 * alertPadding, 3 * alertPadding);
        trackList.setBubbleTextTypeface(fastScrollTypeface);

        // A single vertical column, unlike the three column album grid.
        trackList.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        trackList.addItemDecoration(dividerItemDecoration);

        adapter = new SongAdapter2(tracks, activity, resources, height,
                width, fastScrollTypeface, typeface, 0);
        trackList.setAdapter(adapter);
    }

    // Initialises the various variables used in this Fragment
    private void initResources() {
        // The host activity of this fragment
        activity = getActivity();
        resources = activity.getResources();

        fastScrollTypeface = DialogUtils.getMediumBoldTypeface(activity);
        typeface = DialogUtils.getRegularTypeface(activity);

        tracks.clear();

    }

    // Creates the view of this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_all_tracks, container, false);

        // bindViews depends on the activity and typefaces from initResources and on the sizes from
        // computeSizes. loadTracks depends on the bound views, so this order must hold.
        initResources();
        computeSizes();
        bindViews(v);
        loadTracks();

        return v;
    }

    // An AsyncTask is used to load the tracks as it is a background task and must not cause UI hangs
    private class LoadTracksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Clearing first means a second run replaces the tracks rather than duplicating them.
            tracks.clear();
            tracks.addAll(GlobalApplication.getTracks());
            return null;
        }

        // Refreshes the list and shows either the tracks or the alert text
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Through the list, as the static adapter is let go once this fragment is destroyed.
            trackList.getAdapter().notifyDataSetChanged();

            // With zero tracks, the alert text takes the place of the list.
            if (tracks.size() > 0) {
                trackList.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            } else {
                alertText.setVisibility(View.VISIBLE);
                trackList.setVisibility(View.GONE);
            }

            // The indicator is hidden in both outcomes.
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    // Lets go of the static adapter when it is this fragment's, so it does not keep the activity
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (trackList != null && trackList.getAdapter() == adapter) {
            adapter = null;
        }
    }


}
