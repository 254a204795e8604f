package com.velvirix.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirix.musicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.adapter.AlbumAdapter;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.dialog.DialogUtils;
import com.velvirix.musicplayer.model.Album;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * A class which holds the view which shows the list of available albums in the device
 */
public class AlbumsFragment extends Fragment {

    // List of albums shown in the grid
    private ArrayList<Album> albums = new ArrayList<>();

    private AlbumAdapter adapter;

    private Resources resources;

    private FastScrollRecyclerView albumList;

    private ProgressBar loadingIndicator;

    private Activity activity;
    private TextView alertText;

    // Fonts to be used for various elements of the UI
    private Typeface fastScrollTypeface;
    private Typeface typeface;

    // Various screen dimensions and paddings used to programmatically size the on screen elements
    private int height;
    private int width;
    private int bottomPadding;
    private int topPadding;
    private int sidePadding;
    private int alertPadding;
    private int progressSize;

    // Reference to the parent Activity
    private HomeActivity homeActivity;

    /**
     * With this constructor, width, height and homeActivity keep their defaults. Every size from
     * computeSizes is then 0, and the adapter receives a null homeActivity.
     */
    public AlbumsFragment() {
    }

    @SuppressLint("ValidFragment")
    public AlbumsFragment(int width, int height, HomeActivity homeActivity) {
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
        return new AlbumsFragment(width, height, homeActivity);
    }

    // A method which computes various sizes in the XML files used, it calculates the sizes and Pixels
    // Values to be used programmatically in places where it is difficult to specify these sizes using XML.
    private void computeSizes() {
        // Values are truncated to whole pixels. For a screen 1920 high and 1080 wide this gives
        // bottom 39, top 79, side 16, alert 50 and progress 168.
        bottomPadding = (int) (height * 2.083 / 100);
        topPadding = (int) (height * 4.166 / 100);
        sidePadding = (int) (width * 1.563 / 100);
        alertPadding = (int) (width * 4.688 / 100);
        progressSize = (int) (width * 15.625 / 100);
    }

    // Load all the albums
    private void loadAlbums(){
        // The list is emptied and refilled in place rather than reassigned. This keeps the
        // instance handed to the adapter in bindViews as the one that receives the albums.
        albums.clear();
        loadingIndicator.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        // This must run after bindViews, because onPostExecute uses the adapter and the views set
        // up there.
        new LoadAlbumsTask().execute();
    }

    // Binds the various views in the XML using their ids to establish a link between the Views
    // in the xml with the views we have here
    private void bindViews(View v){
        loadingIndicator = (ProgressBar) v.findViewById(R.id.progress_loading);

        loadingIndicator.getLayoutParams().height = progressSize;
        loadingIndicator.getLayoutParams().width = progressSize;

        alertText = (TextView) v.findViewById(R.id.txt_alert);
        alertText.setPadding(alertPadding, 0, alertPadding, 0);
        alertText.setTypeface(typeface);
        alertText.setVisibility(View.GONE);

        albumList = (FastScrollRecyclerView) v.findViewById(R.id.list_albums);
        albumList.setPadding(sidePadding, 0, sidePadding, 0);
        albumList.setFastScrollPadding(sidePadding, topPadding*2, sidePadding, bottomPadding);
        albumList.setBubbleOffset(3 * alertPadding, 3 * alertPadding);
        albumList.setBubbleTextTypeface(fastScrollTypeface);

        // Three albums per row.
        albumList.setLayoutManager(new GridLayoutManager(activity, 3));

        adapter = new AlbumAdapter(albums, activity, resources, height,
                width, fastScrollTypeface, typeface, homeActivity);
        albumList.setAdapter(adapter);
    }

    // Initialises the various variables used in this Fragment
    private void initResources(){
        // The host activity of this fragment
        activity = getActivity();
        resources = activity.getResources();

        fastScrollTypeface = DialogUtils.getMediumBoldTypeface(activity);
        typeface = DialogUtils.getRegularTypeface(activity);
        albums.clear();
    }

    // Creates the view of this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_albums, container, false);

        // Order matters here. bindViews needs the activity, resources and typefaces from
        // initResources and the sizes from computeSizes. loadAlbums needs the bound views.
        initResources();
        computeSizes();
        bindViews(v);
        loadAlbums();

        return v;
    }

    // An AsyncTask is used to load the albums as it is a background task and must not cause UI hangs
    private class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The list is cleared again here, so a repeated load replaces the contents instead of
            // appending to them.
            albums.clear();
            albums.addAll(GlobalApplication.getAlbums());
            return null;
        }

        // Refreshes the list and shows either the albums or the alert text
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter.notifyDataSetChanged();

            // If no albums are found, the alert text is shown in place of the grid.
            if(albums.size()>0){
                albumList.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            } else{
                alertText.setVisibility(View.VISIBLE);
                albumList.setVisibility(View.GONE);
            }

            // The indicator is hidden whether or not any albums were found.
            loadingIndicator.setVisibility(View.GONE);
        }
    }

}
